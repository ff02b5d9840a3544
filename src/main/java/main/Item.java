/*
 * Builds an item's numbers from its type and level alone. The constructor picks the value and buy
 * price by type range, and always derives the sell price from the buy price.
 */
package main;

/**
 * One item: types 0-3 are gems, 4-11 hero stones, 12-19 god stones, 20-23 potions.
 */
final class Item {

    short type;
    short level;
    int value;
    int buyPrice;
    int sellPrice;

    /**
     * Sets the value and prices of type at level. Gems give 4, 3, 1 or 20 per level (attack,
     * defence, crit, life) and cost 100 per level: a level 3 defence gem (type 1) is worth 9 and
     * costs 300. Stones give 5 (even type) or 10 (odd) and cost 500. Potions: 20 gives 20 and costs
     * 50, 21 gives 50 and costs 120, 22 and 23 give 50 and cost 1000. Selling pays half the price.
     */
    Item(int type, int level) {
        this.type = (short) type;
        this.level = (short) level;
        if (type < 4) {
            // Indexing the literal by type picks the per-level gain. The type < 4 test above keeps
            // the index within the four entries.
            this.value = new int[] {4, 3, 1, 20}[type] * level;
            this.buyPrice = 100 * level;
        } else if (type < 20) {
            this.value = type % 2 == 0 ? 5 : 10;
            this.buyPrice = 500;
        } else if (type == 20) {
            this.value = 20;
            this.buyPrice = 50;
        } else if (type == 21) {
            this.value = 50;
            this.buyPrice = 120;
        } else {
            this.value = 50;
            this.buyPrice = 1000;
        }

        // Integer halving rounds down, but every buy price set above is even, so each sells for
        // exactly half: 120 sells for 60.
        this.sellPrice = this.buyPrice / 2;
    }
}
