/*
 * Entry point driven by the device's MIDlet lifecycle. startApp builds a single full-screen
 * GameCanvas that is handed this MIDlet and makes it the current display. pauseApp does nothing,
 * and destroyApp only reports the exit to the application manager.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The program's start: the emulator or phone runs this MIDlet, which shows one GameCanvas.
 */
public class GameMIDlet extends MIDlet {

    /**
     * Null until the first startApp; it is kept afterwards, so the game's state survives a pause.
     */
    GameCanvas canvas;

    /**
     * Creates the canvas on the first call only; a resume after pauseApp shows the same game again.
     */
    protected void startApp() {
        if (this.canvas == null) {
            this.canvas = new GameCanvas(this);
            this.canvas.setFullScreenMode(true);
        }

        Display.getDisplay(this).setCurrent(this.canvas);
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        this.notifyDestroyed();
    }
}
