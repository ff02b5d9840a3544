/*
 * Paints a fixed-position panel. The constructor keeps its rectangle and tab count, and draw
 * paints it offset by dx, dy, reading the package-visible tab field to mark the chosen head.
 */
package main;

import javax.microedition.lcdui.Graphics;

/**
 * A framed box behind a screen's text, with optional tab heads on its top edge.
 */
final class Panel {

    int tab;
    private int x;
    private int y;
    private int width;
    private int height;
    private int tabs;

    Panel(int x, int y, int width, int height, int tabs) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.tabs = tabs;
    }

    /**
     * Fills and borders the box moved by dx, dy. With n tabs the top edge carries n heads of
     * width / n, and head tab is filled brighter: a 300-wide panel with 3 tabs has heads of 100,
     * the marked one at x + 100 when tab is 1.
     */
    void draw(Graphics g, int dx, int dy) {
        int left = this.x + dx;
        int top = this.y + dy;
        g.setColor(0x1B2340);
        g.fillRect(left, top, this.width, this.height);
        g.setColor(0xC8A050);
        // In MIDP drawRect covers width + 1 pixels, so the minus one keeps the border inside the
        // filled area.
        g.drawRect(left, top, this.width - 1, this.height - 1);
        // With tabs 0 the loop never runs, so the width / tabs division is never reached.
        for (int index = 0; index < this.tabs; ++index) {
            int headWidth = this.width / this.tabs;
            g.setColor(index == this.tab ? 0x6A5420 : 0x2B3350);
            g.fillRect(left + index * headWidth + 2, top + 2, headWidth - 4, 16);
            g.setColor(0xC8A050);
            // The outline is one pixel narrower and shorter than the 16-high fill before it, so it
            // traces the fill's own edge.
            g.drawRect(left + index * headWidth + 2, top + 2, headWidth - 5, 15);
        }
    }
}
