/*
 * Drives the game through TestGame key presses and ticks to check the SMS purchase flow. The tests
 * cover which super-shop entries open which offer mode and smsItem, how a send moves through
 * smsState values while a background thread works, what a paid send grants, and where each offer
 * leads when refused or finished. The static accepting flag on the SMS Connection decides whether
 * a send succeeds, and the @After hook resets it so a paid setting never carries into the next
 * test.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import unnamed.InputHandler;

/**
 * SMS billing: the super shop, the offers, sending through the gateway stand-in (unpaid unless a
 * test makes it accept), the revive offer and the trial gates.
 */
public class BillingTest {

    @After
    public void unpaidAgain() {
        org.microemu.cldc.sms.Connection.accepting = false;
    }

    /**
     * A new game in play, through the game menu's first entry into the super shop (34).
     */
    private static GameCanvas superShop() throws Exception {
        // LEFT_SOFT opens the game menu, and 5 picks its first entry.
        GameCanvas canvas = TestGame.play();
        TestGame.key(canvas, TestGame.LEFT_SOFT);
        TestGame.key(canvas, '5');
        assertEquals(34, canvas.logic.mode);
        return canvas;
    }

    /**
     * Runs ticks, letting the send thread work, until the screen shows mode and smsState.
     */
    private static void waitFor(GameCanvas canvas, int mode, int state) throws Exception {
        // Gives up after 200 rounds of 20 ms (about four seconds) and leaves the asserts to report
        // the state reached.
        for (int wait = 0; wait < 200 && (canvas.logic.mode != mode || canvas.logic.smsState != state); ++wait) {
            Thread.sleep(20);
            TestGame.run(canvas, 1);
        }
        assertEquals(mode, canvas.logic.mode);
        assertEquals(state, canvas.logic.smsState);
    }

    /**
     * Presses the right soft key and waits for the answer on screen mode: state.
     */
    private static void send(GameCanvas canvas, int mode, int state) throws Exception {
        TestGame.key(canvas, TestGame.RIGHT_SOFT);
        waitFor(canvas, mode, state);
    }

    @Test
    public void superShopEntriesLeadToTheirOffersOrMessages() throws Exception {
        GameCanvas canvas = superShop();
        GameState logic = canvas.logic;
        // Entry 0 opens mode 31 with smsItem 3, and LEFT_SOFT backs out to the shop.
        TestGame.key(canvas, '5');
        assertEquals(31, logic.mode);
        assertEquals(3, logic.smsItem);
        TestGame.key(canvas, TestGame.LEFT_SOFT);
        assertEquals(34, logic.mode);

        // Entry 1 depends on weapon level: at the starting level it shows message 18, at level 7
        // message 21, and at level 5 it opens smsItem 4. The 15 ticks let each message pass before
        // the next press.
        TestGame.key(canvas, '8');
        TestGame.key(canvas, '5');
        assertTrue(logic.messageShown);
        assertEquals(18, logic.messageId);
        TestGame.run(canvas, 15);
        logic.player.weaponLevel = 7;
        TestGame.key(canvas, '5');
        assertEquals(21, logic.messageId);
        TestGame.run(canvas, 15);
        logic.player.weaponLevel = 5;
        TestGame.key(canvas, '5');
        assertEquals(31, logic.mode);
        assertEquals(4, logic.smsItem);
        TestGame.key(canvas, TestGame.LEFT_SOFT);

        // Entries 2 and 3 open smsItem 5 in mode 31 and smsItem 6 in mode 32.
        TestGame.key(canvas, '8');
        TestGame.key(canvas, '5');
        assertEquals(5, logic.smsItem);
        TestGame.key(canvas, TestGame.LEFT_SOFT);
        TestGame.key(canvas, '8');
        TestGame.key(canvas, '5');
        assertEquals(32, logic.mode);
        assertEquals(6, logic.smsItem);
        TestGame.key(canvas, TestGame.LEFT_SOFT);
        // One more 8 after the last entry wraps the cursor back to 0.
        TestGame.key(canvas, '8');
        assertEquals(0, logic.shopCursor);

        // bought once, entry 0 offers nothing more
        logic.setPurchaseBit(3);
        TestGame.key(canvas, '5');
        assertEquals(34, logic.mode);
        // RIGHT_SOFT leaves the super shop for the game menu (12).
        TestGame.key(canvas, TestGame.RIGHT_SOFT);
        assertEquals(12, logic.mode);
    }

    @Test
    public void sendingUnpaidConnectsSendsFailsThenAgainAndBack() throws Exception {
        GameCanvas canvas = superShop();
        GameState logic = canvas.logic;
        // Two downs select entry 2, which is smsItem 5.
        TestGame.key(canvas, '8');
        TestGame.key(canvas, '8');
        TestGame.key(canvas, '5');
        assertEquals(5, logic.smsItem);
        // RIGHT_SOFT starts the send: mode 36 first, then smsState 1 and 2 once back in mode 31.
        TestGame.key(canvas, TestGame.RIGHT_SOFT);
        assertEquals(36, logic.mode);
        waitFor(canvas, 31, 1);
        waitFor(canvas, 31, 2);
        // With accepting false, a second send also ends in state 2, no payment is counted, and
        // money stays at the starting 500.
        send(canvas, 31, 2);
        assertEquals(0, logic.smsPaid[5]);
        assertEquals(500, logic.money);
        TestGame.key(canvas, TestGame.LEFT_SOFT);
        assertEquals(34, logic.mode);
    }

    @Test
    public void fallenHeroGetsTheReviveOfferAndBackLeadsToTheTitle() throws Exception {
        GameCanvas canvas = TestGame.title();
        // Puts the game in battle mode 8 before the fall; one paint then shows the revive offer,
        // smsItem 7.
        canvas.logic.mode = 8;
        canvas.logic.onHeroFallen();
        TestGame.paint(canvas);
        assertEquals(31, canvas.logic.mode);
        assertEquals(7, canvas.logic.smsItem);
        // Refusing the offer leads to the title, mode 5.
        TestGame.key(canvas, TestGame.LEFT_SOFT);
        assertEquals(5, canvas.logic.mode);
    }

    @Test
    public void continuePastTheFirstObjectiveMeetsGateZeroAndRefusalLeadsToTheTitle() throws Exception {
        GameCanvas canvas = TestGame.title();
        GameState logic = canvas.logic;
        // A save made with quest 1 makes continue run into gate 0 (mode 33, smsItem 0).
        logic.quest = 1;
        logic.saveGame();
        logic.enterTitle();
        logic.titleMenuShown = true;
        // 4 moves the title cursor back from new game to continue (index 4).
        TestGame.key(canvas, '4');
        TestGame.run(canvas, 8);
        assertEquals(4, logic.menuIndex);
        TestGame.key(canvas, '5');
        assertEquals(33, logic.mode);
        assertEquals(0, logic.smsItem);
        TestGame.key(canvas, TestGame.LEFT_SOFT);
        assertEquals(5, logic.mode);

        // its offer turns its pages with 4/6 within the page count (two pages, as a phone's
        // font makes of it) and, refused, leads to the title too
        logic.openGate(0);
        TestGame.key(canvas, TestGame.RIGHT_SOFT);
        assertEquals(31, logic.mode);
        // Forcing two page ranges fixes the page count at 2, whatever the font measures.
        canvas.pageRanges = new int[2][4];
        int[] turns = {'4', '6', '6', '4'};
        int[] pages = {0, 1, 1, 0};
        // Keys go straight through InputHandler and handleInput without a paint, so only the page
        // turn is checked: 4 on page 0 stays at 0, 6 moves to 1 and stops there, and 4 returns to
        // 0.
        for (int index = 0; index < turns.length; ++index) {
            InputHandler.keyPressed(turns[index]);
            InputHandler.keyReleased(turns[index]);
            logic.handleInput();
            assertEquals(pages[index], canvas.pageIndex);
        }
        TestGame.key(canvas, TestGame.LEFT_SOFT);
        assertEquals(5, logic.mode);

        // a new game then starts at the village's left end, not at the save point continue chose
        logic.titleMenuShown = true;
        TestGame.key(canvas, '5');
        TestGame.key(canvas, '5');
        TestGame.runUntil(canvas, 3, 25);
        TestGame.key(canvas, '0');
        assertEquals(20, logic.player.hero.x);
    }

    @Test
    public void gatesStandUntilBought() throws Exception {
        GameState logic = TestGame.title().logic;
        // Gate 0 stands only once quest reaches 1, gate 1 stands from the start, and each falls
        // when its purchase bit is set.
        assertFalse(logic.gateStands(0));
        assertTrue(logic.gateStands(1));
        logic.quest = 1;
        assertTrue(logic.gateStands(0));
        logic.setPurchaseBit(0);
        logic.setPurchaseBit(1);
        assertFalse(logic.gateStands(0));
        assertFalse(logic.gateStands(1));
    }

    @Test
    public void itemZeroTakesTheFreeMessageThenTwoPaidOnesAndKeepsItsBitApart() throws Exception {
        GameCanvas canvas = TestGame.title();
        GameState logic = canvas.logic;
        // Gate 0 takes three accepted sends. The first counts in smsFreeSent, the second brings
        // smsPaid[0] to 2 with the gate still standing, and the third ends in state 4 and sets
        // purchase bit 0.
        logic.quest = 1;
        logic.openGate(0);
        TestGame.key(canvas, TestGame.RIGHT_SOFT);
        org.microemu.cldc.sms.Connection.accepting = true;
        send(canvas, 31, 3);
        assertEquals(1, logic.smsFreeSent[0]);
        assertEquals(0, logic.smsPaid[0]);
        send(canvas, 31, 3);
        assertEquals(2, logic.smsPaid[0]);
        assertTrue(logic.gateStands(0));
        send(canvas, 31, 4);
        assertEquals(1, logic.purchaseFlags);
        // The purchase record is written at once while no save record appears, so the bit is
        // stored apart from the save.
        assertEquals(1, GameState.readRecord("purchase")[0]);
        assertNull(GameState.readRecord("save"));
        assertFalse(logic.gateStands(0));
        // Confirming goes to the loading screen (7) with the story scene (3) queued in
        // waitingMode.
        TestGame.key(canvas, TestGame.RIGHT_SOFT);
        assertEquals(7, logic.mode);
        assertEquals(3, logic.waitingMode);
    }

    @Test
    public void itemSixTakesTwoMessagesForTwentyThousand() throws Exception {
        GameCanvas canvas = superShop();
        GameState logic = canvas.logic;
        // Cursor 3 selects smsItem 6, shown in mode 32.
        logic.shopCursor = 3;
        TestGame.key(canvas, '5');
        org.microemu.cldc.sms.Connection.accepting = true;
        // Money is added only after the second accepted message: 500 plus 20000 gives 20500.
        send(canvas, 32, 3);
        assertEquals(1, logic.smsProgress[6]);
        assertEquals(500, logic.money);
        send(canvas, 32, 3);
        assertEquals(2, logic.smsProgress[6]);
        assertEquals(20500, logic.money);
        // Leaving for the shop resets smsProgress[6] to 0.
        TestGame.key(canvas, TestGame.RIGHT_SOFT);
        assertEquals(34, logic.mode);
        assertEquals(0, logic.smsProgress[6]);
    }

    @Test
    public void gateOneSendsFromTheGateAndReturnsToPlay() throws Exception {
        GameCanvas canvas = TestGame.play();
        GameState logic = canvas.logic;
        // Gate 1 opened during play: an unpaid send ends in state 2, and refusing returns to the
        // map (6).
        logic.openGate(1);
        send(canvas, 33, 2);
        TestGame.key(canvas, TestGame.LEFT_SOFT);
        assertEquals(6, logic.mode);

        logic.openGate(1);
        org.microemu.cldc.sms.Connection.accepting = true;
        // A paid send sets purchase bit 1, so purchaseFlags becomes 2.
        send(canvas, 33, 3);
        assertEquals(2, logic.purchaseFlags);
        TestGame.key(canvas, TestGame.RIGHT_SOFT);
        assertEquals(6, logic.mode);
    }

    @Test
    public void paidReviveGoesOnWithTheBattle() throws Exception {
        GameCanvas canvas = TestGame.play();
        // With the hero at 0 hp in a battle, the revive offer opens; after a paid send, RIGHT_SOFT
        // resumes battle mode 8.
        canvas.logic.player.startBattle(1, 24);
        canvas.logic.player.hero.hp = 0;
        canvas.logic.onHeroFallen();
        org.microemu.cldc.sms.Connection.accepting = true;
        send(canvas, 31, 4);
        TestGame.key(canvas, TestGame.RIGHT_SOFT);
        assertEquals(8, canvas.logic.mode);
    }

    @Test
    public void levelCapOfferGoesBackToFusion() throws Exception {
        GameCanvas canvas = TestGame.title();
        // smsItem 2 is the level-cap offer that fusion opens, so refusing it returns to fusion
        // (mode 9).
        canvas.logic.startSms(2);
        TestGame.key(canvas, TestGame.LEFT_SOFT);
        assertEquals(9, canvas.logic.mode);
    }
}
