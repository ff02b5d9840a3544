/*
 * Boots one MIDlet per JVM in a headless MicroEmulator, then hands each test a new GameCanvas
 * whose thread is stopped; run steps it in the game loop's order. The midlet field, the record
 * store and InputHandler's static keys are shared by every test, so start clears the records and
 * keys each time. title and play are built on start from fixed tick counts and keys, so a change
 * to the opening's timing can break every test that uses them.
 */
package main;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import unnamed.InputHandler;

/**
 * Starts the game's MIDlet once in a headless MicroEmulator, then gives each test a new canvas
 * whose loop is stopped, to drive by hand: keys, handleInput, update and paint.
 */
final class TestGame {

    /**
     * These key codes are the ones the tests send as the left and right soft keys.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    /**
     * This is set once by the first start and never reset, so all later tests reuse the same
     * MIDlet.
     */
    private static GameMIDlet midlet;

    /**
     * The game's MIDlet, but a stopped loop does not destroy it, so the next test can run.
     */
    public static class Midlet extends GameMIDlet {
        public void destroyApp(boolean unconditional) {
        }
    }

    /**
     * A fresh game with no save and no purchases, its loop stopped, on the splash screen.
     */
    static synchronized GameCanvas start() throws Exception {
        if (midlet == null) {
            System.setProperty("java.awt.headless", "true");
            // The system class loader makes the MIDlet's GameMIDlet and GameCanvas the same
            // classes the tests cast to, so the instanceof check below can succeed.
            Headless.main(new String[] {"--appclassloader", "system", "main.TestGame$Midlet"});
            // Polls every 100 ms, for at most about 10 seconds, until the MIDlet and its canvas
            // exist. If they never appear, midlet.canvas below throws NullPointerException.
            for (int wait = 0; wait < 100 && (midlet == null || midlet.canvas == null); ++wait) {
                Thread.sleep(100);
                Object current = MIDletBridge.getCurrentMIDlet();
                midlet = current instanceof GameMIDlet ? (GameMIDlet) current : null;
            }
            // Stops the MIDlet's own canvas so its loop does not run alongside the canvases the
            // tests drive.
            midlet.canvas.stop();
        }

        // Every game starts with no save, which the title menu test relies on: without one,
        // continue is left out of the menu.
        GameState.deleteRecord("save");
        GameState.deleteRecord("purchase");
        GameCanvas canvas = new GameCanvas(midlet);
        canvas.stop();
        Thread.sleep(250);
        // tick and mode are reset after the wait, whatever the canvas did before it was stopped.
        canvas.logic.tick = 0;
        canvas.logic.mode = 0;
        // Clears InputHandler's static key state, because every canvas and test shares it.
        InputHandler.releaseAll();
        InputHandler.clear();
        return canvas;
    }

    /**
     * A fresh game on the title screen with its menu shown, music off.
     */
    static GameCanvas title() throws Exception {
        GameCanvas canvas = start();
        // Within 25 ticks the music question is up (OpeningTest reaches mode 2 within 30). The
        // right soft key answers it, and '0' follows in the intro. titleMenuShown is then forced
        // to true rather than waited for.
        run(canvas, 25);
        key(canvas, RIGHT_SOFT);
        key(canvas, '0');
        canvas.logic.titleMenuShown = true;
        return canvas;
    }

    /**
     * A new game, story scene skipped: the hero in the village (0) on the map, its name bar
     * closed.
     */
    static GameCanvas play() throws Exception {
        GameCanvas canvas = title();
        // '5' on entry 0 starts a new game. The helper then waits up to 40 ticks for mode 3,
        // presses '0', and gives 15 ticks to the name bar.
        key(canvas, '5');
        runUntil(canvas, 3, 40);
        key(canvas, '0');
        run(canvas, 15);
        return canvas;
    }

    /**
     * Presses and releases keyCode, then runs one tick.
     */
    static void key(GameCanvas canvas, int keyCode) {
        // Press and release both happen before the tick, so the key is never held during an
        // update; tests that need a held key call keyPressed themselves.
        InputHandler.keyPressed(keyCode);
        InputHandler.keyReleased(keyCode);
        run(canvas, 1);
    }

    /**
     * Runs ticks as the loop does: input, update, paint.
     */
    static void run(GameCanvas canvas, int ticks) {
        for (int index = 0; index < ticks; ++index) {
            canvas.logic.handleInput();
            // handleInput and paint run on every tick, but update is skipped while paused, which
            // is what keeps tick still in the pause test.
            if (!canvas.paused) {
                canvas.logic.update();
            }
            paint(canvas);
        }
    }

    static Image paint(GameCanvas canvas) {
        // A new 320x240 image each time means the returned image holds only this frame.
        Image image = Image.createImage(320, 240);
        canvas.paint(image.getGraphics());
        return image;
    }

    /**
     * Runs ticks until mode is reached, at most limit; returns whether it was.
     */
    static boolean runUntil(GameCanvas canvas, int mode, int limit) {
        // Mode is checked before each tick, so if the mode is already reached, nothing runs and
        // true is returned.
        for (int index = 0; index < limit && canvas.logic.mode != mode; ++index) {
            run(canvas, 1);
        }
        return canvas.logic.mode == mode;
    }
}
