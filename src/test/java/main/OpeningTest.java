/*
 * Steps a fresh headless game by hand through TestGame and checks fields of the canvas and its
 * logic after each key or batch of ticks. Each test builds its own canvas from TestGame.start or
 * TestGame.title, so only the one shared MIDlet carries over between tests. The tick limits given
 * to runUntil and run are part of what is tested: if a screen takes longer to arrive, the
 * assertion after it fails.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The opening as a player meets it: splash, loading, music question, intro, title, exit, pause.
 */
public class OpeningTest {

    @Test
    public void splashLoadsTheArtThenAsksForMusic() throws Exception {
        GameCanvas canvas = TestGame.start();
        // runUntil returns false if mode 1 is not reached within 12 ticks, so the art must start
        // loading that quickly.
        assertTrue(TestGame.runUntil(canvas, 1, 12));
        assertNotNull(canvas.bgImage);
        assertTrue(TestGame.runUntil(canvas, 2, 12));
        // uiImages[31] and weaponSequence are checked only as signs that loading has finished by
        // the time mode 2 is reached.
        assertNotNull(canvas.logic.uiImages[31]);
        assertNotNull(canvas.logic.weaponSequence);
        // The left soft key at the question gives musicSetting 0 and mode 4; the next test shows
        // that the right soft key gives 1.
        TestGame.key(canvas, TestGame.LEFT_SOFT);
        assertEquals(4, canvas.logic.mode);
        assertEquals(0, canvas.logic.musicSetting);
    }

    @Test
    public void introTurnsFourPagesThenShowsTheTitle() throws Exception {
        GameCanvas canvas = TestGame.start();
        // The result is ignored here: if mode 2 is not reached in 30 ticks, the asserts that
        // follow fail instead.
        TestGame.runUntil(canvas, 2, 30);
        TestGame.key(canvas, TestGame.RIGHT_SOFT);
        assertEquals(1, canvas.logic.musicSetting);
        TestGame.run(canvas, 100);
        assertEquals(1, canvas.logic.introPage);
        // Up to 400 more ticks are allowed for the remaining pages, and introTimer must be back to
        // 0 when mode 5 arrives.
        assertTrue(TestGame.runUntil(canvas, 5, 400));
        assertEquals(0, canvas.logic.introTimer);
        TestGame.run(canvas, 20);
        assertTrue(canvas.logic.titleMenuShown);
    }

    @Test
    public void titleMenuSlidesAndWrapsOverTheEntriesShown() throws Exception {
        GameCanvas canvas = TestGame.title();
        // The key tick itself starts the slide, and 8 more ticks end it, so a slide takes at most
        // 9 ticks in all.
        TestGame.key(canvas, '4');
        assertTrue(canvas.logic.menuSliding);
        TestGame.run(canvas, 8);
        assertFalse(canvas.logic.menuSliding);
        // without a save, continue (4) is left out: back from 0 is exit (3)
        assertEquals(3, canvas.logic.menuIndex);
        TestGame.key(canvas, '6');
        // forward, the entry shown leaves to the left: the gap behind it moves left
        int gap = menuGap(canvas);
        TestGame.run(canvas, 1);
        assertTrue(menuGap(canvas) < gap);
        // The key tick plus 1 plus 7 makes the same 9 ticks, and forward from exit (3) wraps to 0.
        TestGame.run(canvas, 7);
        assertEquals(0, canvas.logic.menuIndex);
    }

    /**
     * The first backdrop (white) column of the title menu's slot, from its left edge at 118.
     */
    private static int menuGap(GameCanvas canvas) {
        // getRGB copies one row at y 200, 84 pixels wide from x 118, into row with scan length 84.
        // Masking with 0xFFFFFF drops the alpha byte. The result is 84 when no white pixel is
        // found. Painting here draws one extra frame without running update.
        int[] row = new int[84];
        TestGame.paint(canvas).getRGB(row, 0, 84, 118, 200, 84, 1);
        int x = 0;
        while (x < 84 && (row[x] & 0xFFFFFF) != 0xFFFFFF) {
            ++x;
        }
        return x;
    }

    @Test
    public void exitEntryStopsTheGame() throws Exception {
        GameCanvas canvas = TestGame.title();
        // Setting the index directly skips the slide that keys would start.
        canvas.logic.menuIndex = 3;
        TestGame.key(canvas, '5');
        // stopped is read by reflection because the test cannot reach it otherwise. If the field
        // is renamed, getDeclaredField throws and the test fails.
        java.lang.reflect.Field stopped = GameCanvas.class.getDeclaredField("stopped");
        stopped.setAccessible(true);
        assertTrue(stopped.getBoolean(canvas));
    }

    @Test
    public void losingTheScreenPausesUntilTheRightSoftKey() throws Exception {
        GameCanvas canvas = TestGame.title();
        int frame = canvas.logic.tick;
        // hideNotify is the platform's callback for a canvas losing the screen, so calling it by
        // hand stands in for another app taking over.
        canvas.hideNotify();
        // '5' does not unpause the game, and because TestGame.run skips update while paused, tick
        // stays where it was.
        TestGame.key(canvas, '5');
        TestGame.run(canvas, 3);
        assertTrue(canvas.paused);
        assertEquals(frame, canvas.logic.tick);
        // Only the right soft key resumes play, and the title mode (5) is kept.
        TestGame.key(canvas, TestGame.RIGHT_SOFT);
        assertFalse(canvas.paused);
        assertEquals(5, canvas.logic.mode);
    }
}
