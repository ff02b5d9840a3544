/*
 * Checks item handling through the GameState that a new game builds: status tabs, gem inlay and
 * removal, potions, the discard screen, the item and gem shops, the save point with continue, and
 * weapon fusion and upgrade. It then checks the stat arithmetic, inlay refusals, shop stock and
 * fusion pricing. Assertions read modes, message ids, money and backpack contents straight from
 * GameState after each key.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Items and the weapon as a player meets them: status, sockets, inlay, backpack, shops, save
 * point and fusion; then the stats, inlay, shop and fusion rules.
 */
public class ItemsTest {

    /**
     * A new game, on the map with its location name closed.
     */
    private static GameState play() throws Exception {
        return TestGame.play().logic;
    }

    /**
     * Presses keys one by one (L left soft, R right soft), closing the message of the key before.
     */
    private static void keys(GameState logic, String keys) {
        for (int index = 0; index < keys.length(); ++index) {
            char key = keys.charAt(index);
            // Clearing the flag before every key means a message left open by the previous key
            // never takes this one.
            logic.messageShown = false;
            TestGame.key(logic.canvas, key == 'L' ? TestGame.LEFT_SOFT : key == 'R' ? TestGame.RIGHT_SOFT : key);
        }
    }

    private static void fill(GameState logic, int type, int level) {
        // The loop body is empty on purpose: add does the work, and its false result at capacity
        // ends the loop.
        while (logic.backpack.add(new Item(type, level))) {
        }
    }

    @Test
    public void statusTabsTurnWith4And6AndGoBack() throws Exception {
        GameState logic = play();
        logic.openStatus();
        assertEquals(11, logic.mode);
        // Tabs wrap at three: 6 from 0 gives 1, two more 6 presses wrap through 2 to 0, and 4 from
        // 0 wraps to 2.
        keys(logic, "6");
        assertEquals(1, logic.statusPanel.tab);
        keys(logic, "66");
        assertEquals(0, logic.statusPanel.tab);
        keys(logic, "4");
        assertEquals(2, logic.statusPanel.tab);
        // RIGHT_SOFT leaves the status screen for the map (6).
        keys(logic, "R");
        assertEquals(6, logic.mode);
    }

    @Test
    public void gemIsInlaidForTwentyFiveAndTakenOutWith7() throws Exception {
        GameState logic = play();
        logic.backpack.add(new Item(0, 2));
        logic.openStatus();
        // 6 then 5 picks a slot on the gem tab (mode 16); 5 again previews the first backpack gem
        // (mode 20).
        keys(logic, "65");
        assertEquals(16, logic.mode);
        keys(logic, "5");
        assertEquals(20, logic.mode);
        // A level 2 gem of type 0 raises stat 0 from 10 to 18 in the preview only, while the real
        // stat stays at 10.
        assertEquals(18, logic.previewStats[0]);
        assertEquals(10, logic.player.stats[0]);
        // Confirming inlays the gem after some ticks: money goes from 500 to 475 and the gem
        // leaves the backpack.
        keys(logic, "5");
        TestGame.run(logic.canvas, 10);
        assertEquals(11, logic.mode);
        assertEquals(0, logic.player.gemSlots[0][0]);
        assertEquals(18, logic.player.stats[0]);
        assertEquals(475, logic.money);
        assertEquals(0, logic.backpack.size);
        // 7 takes the gem back out: the slot returns to -1, the gem goes back to the backpack and
        // stat 0 drops to 10.
        keys(logic, "7");
        assertEquals(-1, logic.player.gemSlots[0][0]);
        assertEquals(1, logic.backpack.size);
        assertEquals(10, logic.player.stats[0]);
    }

    @Test
    public void stoneIsRefusedInAGemSlot() throws Exception {
        GameState logic = play();
        logic.backpack.add(new Item(4, 1));
        logic.openStatus();
        // An item of type 4 chosen for gem slot 0 gives inlayError 1, and the screen stays in mode
        // 16.
        keys(logic, "655");
        assertEquals(16, logic.mode);
        assertEquals(1, logic.inlayError);
        keys(logic, "R");
        assertEquals(11, logic.mode);
        assertEquals(-1, logic.player.gemSlots[0][0]);
    }

    @Test
    public void potionIsUsedFromTheBackpack() throws Exception {
        GameState logic = play();
        logic.player.hero.hp = 10;
        logic.backpack.add(new Item(21, 1));
        logic.openStatus();
        // 4 from tab 0 wraps to the backpack tab, where 5 sets discardMode 1; 5 again uses the
        // type 21 potion, which restores half of maxHp.
        keys(logic, "45");
        assertEquals(1, logic.discardMode);
        keys(logic, "5");
        assertEquals(10 + logic.player.hero.maxHp / 2, logic.player.hero.hp);
        assertEquals(-3, logic.messageId);
        assertEquals(0, logic.backpack.size);
    }

    @Test
    public void discardScreenDropsAnItemAndGoesBackToTheRewards() throws Exception {
        GameState logic = play();
        // With the backpack full, the discard screen opened from mode 30 drops one item (message
        // 12), leaving 19 of 20, and RIGHT_SOFT returns to mode 30.
        fill(logic, 20, 1);
        logic.mode = 30;
        logic.openDiscard();
        keys(logic, "56L");
        assertEquals(12, logic.messageId);
        assertEquals(19, logic.backpack.size);
        keys(logic, "R");
        assertEquals(30, logic.mode);
    }

    @Test
    public void itemShopBuysSellsAndRefuses() throws Exception {
        GameState logic = play();
        // Shop 7 opens mode 10; buying the first entry takes money from 500 to 450 (message 1).
        logic.openShop(7);
        assertEquals(10, logic.mode);
        keys(logic, "5");
        assertEquals(1, logic.messageId);
        assertEquals(450, logic.money);
        logic.money = 100;
        // At 100 money, the next entry is refused with message 3.
        keys(logic, "85");
        assertEquals(3, logic.messageId);
        assertEquals(1, logic.backpack.size);
        // 6 switches to selling; selling the bought item gives 25, which also counts in
        // saleIncome.
        keys(logic, "655");
        assertEquals(4, logic.messageId);
        assertEquals(125, logic.money);
        assertEquals(25, logic.saleIncome);
        fill(logic, 20, 1);
        // With the backpack full, a purchase is refused with message 2.
        keys(logic, "45");
        assertEquals(2, logic.messageId);
        keys(logic, "R");
        assertEquals(6, logic.mode);
    }

    @Test
    public void gemShopSellsItsLevelsAndKeepsKeyItems() throws Exception {
        GameState logic = play();
        logic.backpack.add(new Item(10, 1));
        // Shop 8 opens the gem shop (mode 18); 5 buys a level 4 gem for 400, which lands behind
        // the key item already held.
        logic.openShop(8);
        assertEquals(18, logic.mode);
        keys(logic, "5");
        assertEquals(100, logic.money);
        assertEquals(4, ((Item) logic.backpack.get(1)).level);
        // Selling the type 10 item is refused with message 5, and both items stay.
        keys(logic, "65L");
        assertEquals(5, logic.messageId);
        assertEquals(2, logic.backpack.size);
        // Selling the bought gem brings money from 100 to 300.
        keys(logic, "855");
        assertEquals(300, logic.money);
        assertEquals(1, logic.backpack.size);
    }

    @Test
    public void savePointSavesAndTheTitleContinuesFromIt() throws Exception {
        GameState logic = play();
        logic.money = 1234;
        logic.backpack.add(new Item(3, 2));
        logic.openSaveMenu();
        // The save point's second entry starts saving; after some ticks, message 6 shows and
        // saveExists is 1.
        keys(logic, "85");
        assertTrue(logic.saving);
        TestGame.run(logic.canvas, 10);
        assertEquals(6, logic.messageId);
        assertEquals(1, logic.saveExists);
        // R leaves the save menu, L opens the game menu, 2 wraps to its last entry (the title),
        // and 5 takes it.
        keys(logic, "RL25");
        assertEquals(5, logic.mode);
        // Money is zeroed so that continue must restore 1234 from the save.
        logic.money = 0;
        TestGame.run(logic.canvas, 20);
        keys(logic, "4");
        TestGame.run(logic.canvas, 8);
        assertEquals(4, logic.menuIndex);
        keys(logic, "5");
        assertTrue(TestGame.runUntil(logic.canvas, 6, 30));
        assertEquals(1234, logic.money);
        assertEquals(3, ((Item) logic.backpack.get(0)).type);
    }

    @Test
    public void fusionFillsTheExpThenTheWeaponLevelsUp() throws Exception {
        GameState logic = play();
        logic.upgradeWeapon(1, 6);
        logic.backpack.add(new Item(0, 5));
        logic.backpack.add(new Item(20, 1));
        logic.backpack.add(new Item(1, 5));
        logic.openStatus();
        keys(logic, "488R");
        logic.openSaveMenu();
        // The save point's first entry opens fusion (mode 9), which lists only the two gems among
        // the three items.
        keys(logic, "5");
        assertEquals(9, logic.mode);
        assertEquals(2, logic.gemList.size);
        // Fusing the first gem adds 100 exp after some ticks, and the next gem adds another 100.
        keys(logic, "5");
        TestGame.run(logic.canvas, 10);
        assertEquals(100, logic.player.weaponExp);
        assertEquals(2, logic.backpack.size);
        keys(logic, "5");
        TestGame.run(logic.canvas, 10);
        assertEquals(200, logic.player.weaponExp);
        // At 200 exp, 5 asks to confirm the upgrade. Confirming goes to mode 24 with weapon level
        // 2, costs 30 (500 to 470) and resets exp to 0.
        keys(logic, "5");
        assertTrue(logic.confirmUpgrade);
        keys(logic, "5");
        assertEquals(24, logic.mode);
        assertEquals(2, logic.player.weaponLevel);
        assertEquals(470, logic.money);
        assertEquals(0, logic.player.weaponExp);
        // The screen then reaches mode 22 by itself, and 5 returns to fusion.
        assertTrue(TestGame.runUntil(logic.canvas, 22, 40));
        keys(logic, "5");
        assertEquals(9, logic.mode);
    }

    @Test
    public void statsAddGemsThenStonePercentsAndPotionBoosts() throws Exception {
        GameState logic = play();
        Player player = logic.player;
        player.weaponLevel = 2;
        logic.setSlot(0, new Item(0, 2));
        logic.setSlot(4, new Item(11, 1));
        logic.setSlot(5, new Item(8, 1));
        logic.setSlot(6, new Item(19, 1));
        player.updateStats();
        // attack (26 + 8) x 110 %, life 160 x 105 %, rage +10 %
        assertEquals(37, player.stats[0]);
        assertEquals(168, player.stats[3]);
        assertEquals(10, player.stats[7]);
        // At full hp, item type 20 is refused with message 15 and stays in the backpack.
        player.hero.hp = player.hero.maxHp;
        logic.backpack.add(new Item(20, 1));
        logic.useItem(0);
        assertEquals(15, logic.messageId);
        assertEquals(1, logic.backpack.size);
        logic.backpack.add(new Item(22, 1));
        logic.backpack.add(new Item(23, 1));
        // Calling useItem(1) twice works because using type 22 shifts type 23 into index 1. Type
        // 22 raises maxHp, and stat 3 with it, from 168 to 218 (message 13); type 23 raises
        // maxRage to 170 (message 14).
        logic.useItem(1);
        assertEquals(13, logic.messageId);
        assertEquals(218, player.hero.maxHp);
        assertEquals(218, player.stats[3]);
        logic.useItem(1);
        assertEquals(14, logic.messageId);
        assertEquals(170, player.hero.maxRage);
    }

    @Test
    public void checkInlayAndItsRefusals() throws Exception {
        GameState logic = play();
        // A list of capacity 1 left empty gives inlayError 3.
        logic.inlayList = new unnamed.ItemList(1);
        logic.checkInlay();
        assertEquals(3, logic.inlayError);
        // Each case lists item type, slot and expected error: type 22 in slot 0 gives 2, type 1 in
        // slot 4 gives 0, type 12 in slot 0 gives 1, and type 12 in slot 4 or type 1 in slot 0
        // gives -1.
        int[][] cases = {{22, 0, 2}, {1, 4, 0}, {12, 0, 1}, {12, 4, -1}, {1, 0, -1}};
        for (int index = 0; index < cases.length; ++index) {
            // The item is written into the array and size is set by hand, bypassing add.
            logic.inlayList.items[0] = new Item(cases[index][0], 1);
            logic.inlayList.size = 1;
            logic.selectedSlot = cases[index][1];
            logic.checkInlay();
            assertEquals(cases[index][2], logic.inlayError);
        }

        // With 24 money, one short of the 25 the inlay takes, confirming shows message 16 and
        // starts no inlay.
        logic.money = 24;
        logic.mode = 20;
        keys(logic, "5");
        assertEquals(16, logic.messageId);
        assertFalse(logic.inlaying);
        // With a gem inlaid and the backpack full, 7 cannot remove it: message 11 shows and the
        // slot keeps the gem.
        logic.setSlot(0, new Item(0, 1));
        fill(logic, 20, 1);
        logic.openStatus();
        keys(logic, "67");
        assertEquals(11, logic.messageId);
        assertEquals(0, logic.player.gemSlots[0][0]);
    }

    @Test
    public void shopStocksAndTheScrollingList() throws Exception {
        GameState logic = play();
        // Shop 13 stocks type 23 as its fourth entry; shop 14 stocks 12 gems, the last of type 3
        // and level 9.
        logic.openShop(13);
        assertEquals(23, ((Item) logic.itemStock.get(3)).type);
        logic.openShop(14);
        assertEquals(12, logic.gemStock.size);
        Item last = (Item) logic.gemStock.get(11);
        assertEquals(3, last.type);
        assertEquals(9, last.level);
        // Five downs reach item 5 on cursor row 3, so the list has scrolled two rows, stored as
        // -2. Four ups then leave row 0 with the scroll at -1.
        keys(logic, "88888");
        assertEquals(5, logic.selectedItem);
        assertEquals(3, logic.cursorRow);
        assertEquals(-2, logic.listScroll);
        keys(logic, "2222");
        assertEquals(0, logic.cursorRow);
        assertEquals(-1, logic.listScroll);
    }

    @Test
    public void fusionPriceTripleExpLevelCapAndTheSmsOffer() throws Exception {
        GameState logic = play();
        logic.upgradeWeapon(4, 9);
        logic.player.weaponExp = GameState.expForLevel(4);
        // At level 4, 479 money is one short of the 480 fusion price (message 16); at 480 the
        // weapon reaches level 5 and money drops to 0.
        logic.money = 479;
        logic.openSaveMenu();
        keys(logic, "55L");
        assertEquals(16, logic.messageId);
        assertEquals(4, logic.player.weaponLevel);
        logic.money = 480;
        keys(logic, "55");
        assertEquals(5, logic.player.weaponLevel);
        assertEquals(0, logic.money);
        // canUpgrade is true, yet fusing opens the level-cap offer (smsItem 2) instead. Once
        // purchase bits 2 and 3 are set, the same fusion goes ahead.
        logic.mode = 9;
        logic.player.weaponExp = 500;
        logic.backpack.add(new Item(0, 9));
        logic.gemList.add(logic.backpack.get(0));
        TestGame.paint(logic.canvas);
        assertTrue(logic.canvas.canUpgrade);
        keys(logic, "5");
        assertFalse(logic.fusing);
        assertEquals(31, logic.mode);
        assertEquals(2, logic.smsItem);
        keys(logic, "L");
        assertEquals(9, logic.mode);
        logic.setPurchaseBit(2);
        logic.setPurchaseBit(3);
        keys(logic, "5");
        TestGame.run(logic.canvas, 10);
        // a level 9 gem gives a level 5 weapon 9 x 20, three times over
        assertEquals(1040, logic.player.weaponExp);
        // With the weapon at level 10, the same fusion steps end in message 23.
        logic.upgradeWeapon(10, 9);
        keys(logic, "555");
        assertEquals(23, logic.messageId);
    }
}
