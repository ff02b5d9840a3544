/*
 * Walks the title and menu screens through TestGame key presses and ticks. A new game passes the
 * loading screen (7) with a random tip, the story scene (3) with its first dialog and fades, and
 * then reaches the map (6). The tests also cover restarting over a save, continuing, the game
 * menu's five entries, help paging, and the settings and about screens. runUntil reports whether a
 * mode was reached within the given number of ticks.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Title choices, the loading screen, the story scene, the game menu, help, settings and about.
 */
public class MenuTest {

    @Test
    public void newGameLoadsWithATipThenShowsTheObjectiveThenTheMap() throws Exception {
        GameCanvas canvas = TestGame.title();
        TestGame.key(canvas, '5');
        assertEquals(7, canvas.logic.mode);
        assertTrue(canvas.tipIndex >= 0 && canvas.tipIndex < canvas.tips.length);
        assertTrue(TestGame.runUntil(canvas, 3, 25));
        // The story scene holds dialogs[0] as its pending message, and after ten ticks fadeInAlpha
        // stands at 160.
        assertEquals(canvas.dialogs[0], canvas.pendingMessage);
        TestGame.run(canvas, 10);
        assertEquals(160, canvas.fadeInAlpha);
        assertEquals(0, canvas.fadeOutAlpha);
        assertTrue(TestGame.runUntil(canvas, 6, 45));
        // By the time the map is reached, the pending message has been consumed.
        assertNull(canvas.pendingMessage);
    }

    @Test
    public void zeroSkipsTheStoryScene() throws Exception {
        GameCanvas canvas = TestGame.title();
        TestGame.key(canvas, '5');
        TestGame.runUntil(canvas, 3, 25);
        // 0 skips straight to the map with no pending message left.
        TestGame.key(canvas, '0');
        assertEquals(6, canvas.logic.mode);
        assertNull(canvas.pendingMessage);
    }

    @Test
    public void newGameOverASaveAsksBeforeDeletingIt() throws Exception {
        GameCanvas canvas = TestGame.title();
        canvas.logic.saveGame();
        canvas.logic.enterTitle();
        canvas.logic.titleMenuShown = true;
        TestGame.key(canvas, '5');
        // With a save present, new game asks first. RIGHT_SOFT declines and stays on the title,
        // while LEFT_SOFT accepts, deletes the save record and starts loading (7).
        assertTrue(canvas.logic.confirmRestart);
        TestGame.key(canvas, TestGame.RIGHT_SOFT);
        assertFalse(canvas.logic.confirmRestart);
        assertEquals(5, canvas.logic.mode);
        TestGame.key(canvas, '5');
        TestGame.key(canvas, TestGame.LEFT_SOFT);
        assertEquals(7, canvas.logic.mode);
        assertNull(GameState.readRecord("save"));
    }

    @Test
    public void continueIsOfferedWithASaveAndLoadsIt() throws Exception {
        GameCanvas canvas = TestGame.title();
        canvas.logic.money = 1234;
        canvas.logic.location = 5;
        canvas.logic.saveGame();
        canvas.logic.money = 0;
        canvas.logic.enterTitle();
        canvas.logic.titleMenuShown = true;
        // with a save, back from new game (0) comes continue (4)
        TestGame.key(canvas, '4');
        TestGame.run(canvas, 8);
        assertEquals(4, canvas.logic.menuIndex);
        TestGame.key(canvas, '5');
        // Continue goes through the loading screen with money and location already restored from
        // the save.
        assertEquals(7, canvas.logic.mode);
        assertEquals(1234, canvas.logic.money);
        assertEquals(5, canvas.logic.location);
    }

    @Test
    public void gameMenuEntriesGoWhereTheySay() throws Exception {
        GameCanvas canvas = TestGame.play();
        // targets[n] is the mode that game-menu entry n leads to: super shop 34, map 6, help 13,
        // settings 14 and title 5.
        int[] targets = {34, 6, 13, 14, 5};
        for (int entry = 0; entry < targets.length; ++entry) {
            // Each round resets to the map, because every entry leaves the menu for a different
            // screen.
            canvas.logic.mode = 6;
            TestGame.key(canvas, TestGame.LEFT_SOFT);
            assertEquals(12, canvas.logic.mode);
            for (int step = 0; step < entry; ++step) {
                TestGame.key(canvas, '8');
            }
            TestGame.key(canvas, '5');
            assertEquals(targets[entry], canvas.logic.mode);
        }

        canvas.logic.mode = 6;
        TestGame.key(canvas, TestGame.LEFT_SOFT);
        // RIGHT_SOFT closes the game menu back to the map.
        TestGame.key(canvas, TestGame.RIGHT_SOFT);
        assertEquals(6, canvas.logic.mode);
    }

    @Test
    public void helpScrollsTurnsPagesAndReturnsWhereItCameFrom() throws Exception {
        GameCanvas canvas = TestGame.title();
        canvas.logic.menuIndex = 1;
        TestGame.key(canvas, '5');
        assertEquals(13, canvas.logic.mode);
        TestGame.key(canvas, '2');
        assertEquals(0, canvas.scrollLine);
        TestGame.key(canvas, '8');
        assertEquals(1, canvas.scrollLine);
        TestGame.key(canvas, '4');
        assertEquals(canvas.helpText.length - 1, canvas.logic.helpPage);
        assertEquals(0, canvas.scrollLine);
        TestGame.key(canvas, '6');
        assertEquals(0, canvas.logic.helpPage);
        // Help opened from the title returns to the title.
        TestGame.key(canvas, TestGame.RIGHT_SOFT);
        assertEquals(5, canvas.logic.mode);
    }

    @Test
    public void settingsSwitchTheMusicAndAboutReturnsToTheTitle() throws Exception {
        GameCanvas canvas = TestGame.title();
        canvas.logic.mode = 14;
        // In settings (14), 6 sets musicSetting 0, which Sound reads as music on, and 4 sets it to
        // 1; RIGHT_SOFT goes to the game menu (12).
        TestGame.key(canvas, '6');
        assertEquals(0, canvas.logic.musicSetting);
        TestGame.key(canvas, '4');
        assertEquals(1, canvas.logic.musicSetting);
        TestGame.key(canvas, TestGame.RIGHT_SOFT);
        assertEquals(12, canvas.logic.mode);
        canvas.logic.enterTitle();
        canvas.logic.titleMenuShown = true;
        // Title entry 2 opens about (15), and RIGHT_SOFT returns to the title.
        canvas.logic.menuIndex = 2;
        TestGame.key(canvas, '5');
        assertEquals(15, canvas.logic.mode);
        TestGame.key(canvas, TestGame.RIGHT_SOFT);
        assertEquals(5, canvas.logic.mode);
    }
}
