/*
 * Stores objects in a preallocated array whose used part is items[0] to items[size - 1]. add
 * refuses an item when the list is full instead of growing, and remove closes the gap so the used
 * part stays contiguous.
 */
package unnamed;

/**
 * A fixed-capacity list: items.length is the capacity and size the number in use.
 */
public final class ItemList {

    public int size;
    public Object[] items;

    public ItemList(int capacity) {
        this.items = new Object[capacity];
    }

    public Object get(int index) {
        // Checks only the array bounds, not size, so an index at or past size reads an unused
        // slot.
        return this.items[index];
    }

    /**
     * Appends item, or returns false when the list is full: a list of capacity 2 takes two items
     * and refuses the third.
     */
    public boolean add(Object item) {
        if (this.size >= this.items.length) {
            return false;
        }

        this.items[this.size++] = item;
        return true;
    }

    /**
     * Removes the entry at index and shifts the rest down: removing 1 from {a, b, c} leaves
     * {a, c}.
     */
    public void remove(int index) {
        System.arraycopy(this.items, index + 1, this.items, index, this.size - index - 1);
        this.items[--this.size] = null;
    }
}
