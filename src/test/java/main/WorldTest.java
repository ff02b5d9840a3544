/*
 * Plays through the world by holding or tapping keys on a canvas from TestGame.play, moved where
 * needed with to(), which places the hero and calls enterPlay. Hints are found by running ticks
 * until showHint shows the wanted hintType and target. Battles are entered by walking in a field
 * and are often forced by setting stats, enemies or the mode directly. Many results are checked
 * against Player.damage, so a change to that formula moves the numbers expected here as well.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.InputHandler;

/**
 * The world as a player meets it: walking, exits, doors, the inn, battles, rewards, objectives.
 */
public class WorldTest {

    /**
     * Holds key (4 or 6) until a hint of type over target shows; returns whether a door hint
     * named building 1 showed on the way.
     */
    private static boolean walkTo(GameCanvas canvas, char key, int type, int target) {
        boolean shop = false;
        // The key is held across ticks, which TestGame.key cannot do because it releases before
        // its tick.
        InputHandler.keyPressed(key);
        // Gives up after 400 ticks; the assertTrue below checks only that some hint is showing.
        for (int tick = 0; tick < 400 && !(canvas.showHint && canvas.logic.hintType == type && canvas.hintTextIndex == target); ++tick) {
            TestGame.run(canvas, 1);
            // With |= a door hint for building 1 that shows and goes away on the way still counts.
            shop |= canvas.showHint && canvas.logic.hintType == 3 && canvas.hintTextIndex == 1;
        }
        InputHandler.keyReleased(key);
        assertTrue(canvas.showHint);
        return shop;
    }

    /**
     * Holds key in a field until a battle starts and its fade is over.
     */
    private static void fight(GameCanvas canvas, char key) {
        // Waits up to 200 ticks for mode 8, then runs 5 more so the fade-in is over before the
        // assertions.
        InputHandler.keyPressed(key);
        TestGame.runUntil(canvas, 8, 200);
        InputHandler.keyReleased(key);
        TestGame.run(canvas, 5);
        assertEquals(8, canvas.logic.mode);
        assertFalse(canvas.logic.fadeActive);
    }

    /**
     * The hero at the left end of location, its name bar closed.
     */
    private static GameCanvas to(GameCanvas canvas, int location) {
        canvas.logic.location = location;
        // x is set before enterPlay, which may still move the hero when arrivalHint is set (see
        // the village layout test). Clearing messageShown skips the 15 ticks the name bar would
        // take.
        canvas.logic.player.hero.x = 20;
        canvas.logic.enterPlay();
        canvas.logic.messageShown = false;
        return canvas;
    }

    @Test
    public void villageExitLeadsIntoTheForestThroughAFadeWithItsName() throws Exception {
        GameCanvas canvas = TestGame.play();
        // The walk right to exit 24 also passes door 1, so the result must be true.
        assertTrue(walkTo(canvas, '6', 0, 24));
        assertEquals(6, canvas.logic.mode);
        // '5' on the exit starts the transition and fade. After 5 ticks the location is 24 with
        // the hero at x 200, and after 5 more the transition is over and the name bar shows with
        // messageId -1.
        TestGame.key(canvas, '5');
        assertTrue(canvas.logic.map.transitioning);
        assertTrue(canvas.logic.fadeActive);
        TestGame.run(canvas, 5);
        assertEquals(24, canvas.logic.location);
        assertEquals(200, canvas.logic.player.hero.x);
        TestGame.run(canvas, 5);
        assertFalse(canvas.logic.map.transitioning);
        assertTrue(canvas.logic.messageShown);
        assertEquals(-1, canvas.logic.messageId);
    }

    @Test
    public void battlesAreWonBy5AndBySpecialsAndGiveRewards() throws Exception {
        GameCanvas canvas = to(TestGame.play(), 24);
        GameState logic = canvas.logic;
        // stats[0] is the attack passed to Player.damage below; at 1000 each strike defeats the
        // enemies.
        logic.player.stats[0] = 1000;
        fight(canvas, '6');
        int money = logic.money;
        for (int tick = 0; tick < 100 && logic.mode == 8; ++tick) {
            TestGame.key(canvas, '5');
        }
        assertEquals(30, logic.mode);
        // Row 0 of rewards holds the location and the money won. The backpack starts empty, so
        // every other row must become one item.
        assertEquals(24, logic.rewards[0][0]);
        assertEquals(money + logic.rewards[0][1], logic.money);
        assertEquals(logic.rewards.length - 1, logic.backpack.size);
        TestGame.key(canvas, '5');
        assertEquals(6, logic.mode);
        // out of his strike pose
        assertEquals(0, logic.player.hero.timer);

        // won by 7 in its fade-in: the fade ends with the battle
        InputHandler.keyPressed('4');
        TestGame.runUntil(canvas, 8, 200);
        InputHandler.keyReleased('4');
        assertTrue(logic.fadeActive);
        // 30 rage is exactly what '7' costs (100 to 70 in the specials test), and the enemies
        // stand at 120, 130 and on, where the special wins at once.
        logic.player.hero.rage = 30;
        logic.player.hero.facing = true;
        for (int index = 0; index < logic.player.enemies.length; ++index) {
            logic.player.enemies[index].x = 120 + index * 10;
        }
        TestGame.key(canvas, '7');
        assertEquals(30, logic.mode);
        TestGame.key(canvas, '5');
        assertFalse(logic.fadeActive);
    }

    @Test
    public void aDoorOpensTheHouseDialogWithThePortrait() throws Exception {
        GameCanvas canvas = TestGame.play();
        // The door hint for building 3 opens a script whose dialog shows the same face image
        // object; two presses end it and clear dialogImage.
        walkTo(canvas, '6', 3, 3);
        TestGame.key(canvas, '5');
        assertTrue(canvas.logic.script.running);
        assertEquals(18, canvas.dialogType);
        assertSame(canvas.logic.faceImage, canvas.dialogImage);
        TestGame.key(canvas, '5');
        TestGame.key(canvas, '5');
        assertFalse(canvas.logic.script.running);
        assertNull(canvas.dialogImage);
    }

    @Test
    public void theInnOfTheSnowTownAsksAndYesRests() throws Exception {
        GameCanvas canvas = to(TestGame.play(), 5);
        canvas.logic.player.hero.hp = 1;
        // In location 5, building 6 is the inn, which asks with dialogType -9. '5' answers yes,
        // restoring hp and rage in full and showing message 17.
        walkTo(canvas, '6', 3, 6);
        TestGame.key(canvas, '5');
        assertEquals(-9, canvas.dialogType);
        TestGame.key(canvas, '5');
        assertFalse(canvas.logic.script.running);
        assertEquals(canvas.logic.player.hero.maxHp, canvas.logic.player.hero.hp);
        assertEquals(canvas.logic.player.hero.maxRage, canvas.logic.player.hero.rage);
        assertEquals(17, canvas.logic.messageId);

        canvas.logic.player.hero.hp = 1;
        // 15 ticks close message 17. This time '6' moves to the other answer before '5', so hp
        // stays at 1.
        TestGame.run(canvas, 15);
        TestGame.key(canvas, '5');
        TestGame.key(canvas, '6');
        TestGame.key(canvas, '5');
        assertFalse(canvas.logic.script.running);
        assertEquals(1, canvas.logic.player.hero.hp);
    }

    @Test
    public void reachingTheSilentCastleCompletesTheFirstObjective() throws Exception {
        GameCanvas canvas = to(TestGame.play(), 24);
        canvas.logic.player.stats[5] = 1000;
        // enterPlay runs again after stats[5] changes, before the walk to exit 25.
        canvas.logic.enterPlay();
        walkTo(canvas, '6', 0, 25);
        TestGame.key(canvas, '5');
        // The 10 ticks cover both halves of the transition seen in the first test.
        TestGame.run(canvas, 10);
        assertEquals(25, canvas.logic.location);
        assertEquals(1, canvas.logic.quest);
        // the first trial gate stands once quest 0 is done, the castle's name bar closed
        assertEquals(33, canvas.logic.mode);
        assertFalse(canvas.logic.messageShown);
    }

    @Test
    public void villageLayoutArrivalAndRunning() throws Exception {
        GameCanvas canvas = TestGame.play();
        Map map = canvas.logic.map;
        // exit 23, doors 1-4, circle, save point, exit 24
        assertEquals(8, map.points.length);
        // find takes a point type and a target, with -1 matching any. Index 1 of its result is the
        // target and index 2 is x, so the first exit leads to 23 and exit 24 stands at x 2400.
        assertEquals(23, map.find(0, -1)[1]);
        assertEquals(2400, map.find(0, 24)[2]);
        canvas.logic.arrivalHint = 2;
        // arrivalHint 2 places the hero on the first type-2 point and is reset to -1, so it
        // applies once.
        canvas.logic.enterPlay();
        assertEquals(map.find(2, -1)[2], canvas.logic.player.hero.x);
        assertEquals(-1, canvas.logic.arrivalHint);

        int x = canvas.logic.player.hero.x;
        TestGame.run(canvas, 15);
        // The first tap moves 10, and the next moves 20 more, for 30 in all.
        TestGame.key(canvas, '6');
        assertEquals(x + 10, canvas.logic.player.hero.x);
        TestGame.key(canvas, '6');
        assertEquals(x + 30, canvas.logic.player.hero.x);

        // Walking left to the circle hint (type 1, target 0) and pressing '5' opens circle 0 with
        // message 7.
        walkTo(canvas, '4', 1, 0);
        TestGame.key(canvas, '5');
        assertTrue(canvas.logic.circlesOpen[0]);
        assertEquals(7, canvas.logic.messageId);
    }

    @Test
    public void damageCritsBlocksAndTheFallenHero() throws Exception {
        // Worked cases: 10 against 4 gives 8, a crit doubles it to 16, and 3 against 100 still
        // gives 1.
        assertEquals(8, Player.damage(10, 4, false));
        assertEquals(16, Player.damage(10, 4, true));
        assertEquals(1, Player.damage(3, 100, false));

        GameCanvas canvas = to(TestGame.play(), 24);
        GameState logic = canvas.logic;
        Player player = logic.player;
        // One enemy at location 24 with attack 8 and 40 hp; setting the mode by hand skips the
        // fade.
        player.startBattle(1, 24);
        logic.mode = 8;
        Actor enemy = player.enemies[0];
        assertEquals(8, enemy.attack);
        enemy.x = 100;
        // With stats[2] at 100, the hit takes twice the plain damage, as a crit does above. Each
        // hit adds 2 rage.
        player.stats[2] = 100;
        TestGame.key(canvas, '5');
        assertEquals(40 - 2 * Player.damage(player.stats[0], 4, false), enemy.hp);
        assertEquals(2, player.hero.rage);

        TestGame.run(canvas, 1);
        assertTrue(canvas.showCursor);
        // Holding '4' for five ticks, even right after the strike, leaves hp full.
        InputHandler.keyPressed('4');
        TestGame.run(canvas, 5);
        InputHandler.keyReleased('4');
        assertEquals(player.hero.maxHp, player.hero.hp);
        player.hero.x = 60;
        // With the hero at x 60, 20 ticks let the enemy land one hit of damage(8, stats[1]), so
        // stats[1] acts as the hero's defence.
        TestGame.run(canvas, 20);
        assertEquals(player.hero.maxHp - Player.damage(8, player.stats[1], false), player.hero.hp);

        player.hero.hp = 1;
        // Falling at 1 hp leads to mode 31 with smsItem 7.
        TestGame.run(canvas, 20);
        assertEquals(31, logic.mode);
        assertEquals(7, logic.smsItem);
    }

    @Test
    public void specialsCostRageAndNeedWeaponLevels() throws Exception {
        GameCanvas canvas = to(TestGame.play(), 24);
        Player player = canvas.logic.player;
        player.startBattle(1, 24);
        canvas.logic.mode = 8;
        player.enemies[0].x = 290;
        player.stats[2] = 0;
        player.hero.rage = 100;
        // At the starting weaponLevel, '8' and '9' spend nothing. '7' costs 30 and carries the
        // hero to x 160.
        TestGame.key(canvas, '8');
        TestGame.key(canvas, '9');
        assertEquals(100, player.hero.rage);
        TestGame.key(canvas, '7');
        assertEquals(70, player.hero.rage);
        assertEquals(160, player.hero.x);

        player.weaponLevel = 6;
        player.enemies[0].x = 270;
        // At weaponLevel 6, '8' costs 48 (70 to 22) and strikes three times without a crit, since
        // stats[2] is 0.
        TestGame.key(canvas, '8');
        assertEquals(22, player.hero.rage);
        assertEquals(40 - 3 * Player.damage(player.stats[0], 4, false), player.enemies[0].hp);
        player.hero.rage = 29;
        // 29 is one short of the 30 '7' costs, so nothing happens.
        TestGame.key(canvas, '7');
        assertEquals(29, player.hero.rage);
        player.hero.rage = 80;
        // With 80 rage, '9' wins the battle outright.
        TestGame.key(canvas, '9');
        assertEquals(30, canvas.logic.mode);
    }

    @Test
    public void aFullBackpackKeepsTheDropsWaiting() throws Exception {
        GameCanvas canvas = to(TestGame.play(), 24);
        GameState logic = canvas.logic;
        // With stats[4] at 100 this enemy leaves two drops.
        logic.player.stats[4] = 100;
        logic.player.stats[0] = 1000;
        for (int index = 0; index < 19; ++index) {
            // 19 items leave room for one more: the first drop fills the backpack to 20, so the
            // second has to wait.
            logic.backpack.add(new Item(20, 0));
        }
        fight(canvas, '6');
        logic.player.enemies[0].x = 80;
        // Only the first enemy is kept, placed at 80, so one '5' wins.
        logic.player.enemies = new Actor[] {logic.player.enemies[0]};
        TestGame.key(canvas, '5');
        assertEquals(30, logic.mode);
        assertEquals(3, logic.rewards.length);
        assertEquals(30, logic.rewards[0][1]);
        assertTrue(logic.backpackFull);
        TestGame.key(canvas, '5');
        assertEquals(17, logic.mode);
        // Freeing one slot on the backpack screen (mode 17) lets the waiting drop in when the
        // right soft key returns to mode 30.
        logic.backpack.remove(0);
        TestGame.key(canvas, TestGame.RIGHT_SOFT);
        assertEquals(30, logic.mode);
        assertEquals(20, logic.backpack.size);
        assertFalse(logic.backpackFull);
        TestGame.key(canvas, '5');
        assertEquals(6, logic.mode);
    }

    @Test
    public void objectivesCompleteByBattleAndByBuilding() throws Exception {
        GameCanvas canvas = to(TestGame.play(), 25);
        GameState logic = canvas.logic;
        // Quest 2 in location 25 is completed by winning a battle there; leaving the rewards moves
        // it to 3 and goes to mode 7.
        logic.quest = 2;
        logic.player.stats[0] = 1000;
        fight(canvas, '6');
        for (int tick = 0; tick < 100 && logic.mode == 8; ++tick) {
            TestGame.key(canvas, '5');
        }
        TestGame.key(canvas, '5');
        assertEquals(3, logic.quest);
        assertEquals(7, logic.mode);

        // Quest 18 is completed by entering building 6 in location 5, and its script does not stay
        // running.
        logic.quest = 18;
        to(canvas, 5);
        walkTo(canvas, '6', 3, 6);
        TestGame.key(canvas, '5');
        assertEquals(19, logic.quest);
        assertFalse(logic.script.running);
    }
}
