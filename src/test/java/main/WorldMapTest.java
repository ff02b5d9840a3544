/*
 * Drives the world map from a started game: the map is opened with '0', the cursor is moved by
 * pressing direction keys one tick at a time, and '5' picks the point under it. The outcome is
 * checked through mode, location, money and messageId. From the village, travel goes straight into
 * mode 7, while from a field it first asks for confirmation and costs 115. The cursor paths follow
 * from the coordinates in the class comment and a step of 10 per key.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The world map (mode 21): opening it from play, moving the cursor over the teleport points and
 * travelling between opened circles. Village 0 is at 80, 420 on the map, field 23 at 60, 340,
 * field 24 at 150, 440.
 */
public class WorldMapTest {

    /**
     * A new game in play (mode 6) at location, its name message closed.
     */
    private static GameCanvas play(int location) throws Exception {
        GameCanvas c = TestGame.play();
        // Only the location field is set here; the 15 ticks match those TestGame.play gives its
        // name bar.
        c.logic.location = location;
        TestGame.run(c, 15);
        return c;
    }

    /**
     * Opens the map with 0 in play.
     */
    private static void open(GameCanvas c) {
        // '0' also closes the map again, as the scroll test shows.
        TestGame.key(c, '0');
    }

    private static void move(GameCanvas c, char key, int times) {
        for (int index = 0; index < times; ++index) {
            TestGame.key(c, key);
        }
    }

    @Test
    public void travelsFromTheVillageToAnOpenedCircle() throws Exception {
        GameCanvas c = play(0);
        // Without this, '5' on circle 23 gives message 9, as a closed circle does in the next
        // test.
        c.logic.circlesOpen[23] = true;
        open(c);
        assertEquals(21, c.logic.mode);
        // the icons loaded at the start survive the new game's new hero
        assertNotNull(c.logic.player.mapIcons[9]);
        // From the village at 80, 420 to field 23 at 60, 340 is 20 left and 80 up: 2 presses of
        // '4' and 8 of '2' at 10 each.
        move(c, '4', 2);
        move(c, '2', 8);
        assertTrue(c.logic.showTeleportInfo);
        // No confirmation is asked from the village, and money stays at the starting 500.
        TestGame.key(c, '5');
        assertEquals(7, c.logic.mode);
        assertTrue(TestGame.runUntil(c, 6, 30));
        assertEquals(23, c.logic.location);
        assertEquals(500, c.logic.money);
    }

    @Test
    public void refusesTheCurrentPlaceAndAClosedCircle() throws Exception {
        GameCanvas c = play(0);
        open(c);
        // The cursor opens on the current place, and '5' there gives message 10.
        TestGame.key(c, '5');
        assertEquals(10, c.logic.messageId);
        assertTrue(c.logic.messageShown);
        TestGame.run(c, 15);
        // From 80, 420 to field 24 at 150, 440 is 70 right and 20 down: 7 presses of '6' and 2 of
        // '8'. Field 24 is closed, so the answer is message 9 and nothing moves.
        move(c, '6', 7);
        move(c, '8', 2);
        TestGame.key(c, '5');
        assertEquals(9, c.logic.messageId);
        assertEquals(21, c.logic.mode);
        assertEquals(0, c.logic.location);
    }

    @Test
    public void paysAfterYesFromAField() throws Exception {
        GameCanvas c = play(23);
        c.logic.circlesOpen[0] = true;
        open(c);
        // From field 23 at 60, 340 back to the village at 80, 420 is 2 presses right and 8 down.
        move(c, '6', 2);
        move(c, '8', 8);
        TestGame.key(c, '5');
        assertTrue(c.logic.confirmTeleport);
        // The right soft key says no and leaves the map open; '5' again then the left soft key
        // says yes and charges 115.
        TestGame.key(c, TestGame.RIGHT_SOFT);
        assertFalse(c.logic.confirmTeleport);
        assertEquals(21, c.logic.mode);
        TestGame.key(c, '5');
        TestGame.key(c, TestGame.LEFT_SOFT);
        assertEquals(500 - 115, c.logic.money);
        assertTrue(TestGame.runUntil(c, 6, 30));
        assertEquals(0, c.logic.location);
    }

    @Test
    public void tooLittleMoneyStaysOnTheMap() throws Exception {
        GameCanvas c = play(23);
        c.logic.circlesOpen[0] = true;
        c.logic.money = 100;
        open(c);
        move(c, '6', 2);
        move(c, '8', 8);
        // With 100, which is less than the 115 fare, the two presses end on message 16 with money
        // and place unchanged.
        TestGame.key(c, '5');
        TestGame.key(c, '5');
        assertEquals(16, c.logic.messageId);
        assertEquals(100, c.logic.money);
        assertEquals(21, c.logic.mode);
        assertEquals(23, c.logic.location);
    }

    @Test
    public void doesNotOpenInTheDarkSpace() throws Exception {
        // In location 21, '0' keeps play (mode 6) and answers with message 8.
        GameCanvas c = play(21);
        open(c);
        assertEquals(6, c.logic.mode);
        assertEquals(8, c.logic.messageId);

        // nor at 40, where 5 on the circle still opens it, and says so
        c.logic.location = 40;
        // As arrivalHint 2 does for type 2 in WorldTest, this places the hero on the type-1 point,
        // where '5' opens the circle.
        c.logic.arrivalHint = 1;
        c.logic.enterPlay();
        TestGame.run(c, 15);
        TestGame.key(c, '5');
        assertTrue(c.logic.circlesOpen[40]);
        assertEquals(7, c.logic.messageId);
        assertEquals(6, c.logic.mode);
    }

    /**
     * The map scrolls with the cursor; right soft or 0 goes back with the camera of play.
     */
    @Test
    public void scrollsAndGoesBackWithThePlayCamera() throws Exception {
        int[] keys = {TestGame.RIGHT_SOFT, '0'};
        for (int index = 0; index < keys.length; ++index) {
            GameCanvas c = play(0);
            open(c);
            // Opening the map moves the play camera to 340. Eight steps up move it 70 more, and
            // mapCamera matches it.
            assertEquals(340, c.logic.camera.y);
            move(c, '2', 8);
            assertEquals(270, c.logic.camera.y);
            assertEquals(270, c.logic.mapCamera.y);
            TestGame.key(c, keys[index]);
            assertEquals(6, c.logic.mode);
            // Either closing key brings back mode 6 with the play camera at y 0.
            assertEquals(0, c.logic.camera.y);
        }
    }
}
