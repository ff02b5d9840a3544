/*
 * Turns raw key codes into game-key numbers and keeps two bit sets of them. keyPressed and
 * keyReleased update the sets from the event side, and the game loop reads them with poll and
 * isHeld. Every method is synchronized on the class, so the sets stay consistent between the event
 * and loop threads. pressed latches a press until poll clears it, so a quick press and release
 * between two polls is still seen once.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Records key events for the game loop. Each game key has a number: the digits 0 to 9, STAR,
 * POUND, LEFT_SOFT and RIGHT_SOFT. The arrows count as 2, 8, 4 and 6 and fire as 5, so pressing
 * the up arrow reads as key 2.
 */
public final class InputHandler {

    public static final int STAR = 10;
    public static final int POUND = 11;
    public static final int LEFT_SOFT = 12;
    public static final int RIGHT_SOFT = 13;
    /**
     * Keys pressed since the last poll, one bit per game key.
     */
    private static int pressed;
    /**
     * Keys down now, one bit per game key.
     */
    private static int held;

    /**
     * The game key of a key code, or -1: 53 ('5') and -5 (fire) both give 5, -6 gives LEFT_SOFT.
     */
    static int gameKey(int keyCode) {
        // This relies on KEY_NUM0 to KEY_NUM9 being consecutive codes ('0' to '9'), so '7' gives
        // 7.
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            return keyCode - Canvas.KEY_NUM0;
        }

        switch (keyCode) {
            case Canvas.KEY_STAR:
                return STAR;
            case Canvas.KEY_POUND:
                return POUND;
            // Only -6, -7 and -1 to -5 are mapped among the negative codes; any other code falls
            // to the default and gives -1.
            case -6:
                return LEFT_SOFT;
            case -7:
                return RIGHT_SOFT;
            case -1:
                return 2;
            case -2:
                return 8;
            case -3:
                return 4;
            case -4:
                return 6;
            case -5:
                return 5;
            default:
                return -1;
        }
    }

    public static synchronized void keyPressed(int keyCode) {
        int key = gameKey(keyCode);
        if (key >= 0) {
            // The largest key is RIGHT_SOFT (13), so both sets fit in the low 14 bits of an int.
            pressed |= 1 << key;
            held |= 1 << key;
        }
    }

    public static synchronized void keyReleased(int keyCode) {
        int key = gameKey(keyCode);
        if (key >= 0) {
            // Only held is cleared: a press not yet polled stays in pressed and is still reported.
            held &= ~(1 << key);
        }
    }

    /**
     * Drops every held key, as if all were released.
     */
    public static synchronized void releaseAll() {
        held = 0;
    }

    /**
     * Drops the keys pressed but not yet read.
     */
    public static synchronized void clear() {
        pressed = 0;
    }

    /**
     * Returns the keys pressed since the last poll as bits and forgets them: after presses of 5
     * and 0 it returns (1 << 5) | (1 << 0), and 0 on the next call.
     */
    public static synchronized int poll() {
        int keys = pressed;
        pressed = 0;
        return keys;
    }

    public static synchronized boolean isHeld(int key) {
        return (held >> key & 1) != 0;
    }
}
