/*
 * Turns the fixed LINKS list into the row of points for one location, then serves lookups and
 * drawing from that row. build must run before find or render, since both read points and width.
 * Each call replaces the previous array. find hands back the stored point arrays themselves, so a
 * caller that changes one changes the map.
 */
package main;

/**
 * The walkable map of the current location, drawn on the map screen (mode 6): a row of points
 * 320 px apart, point i at x 320 i + 160, the hero walking on the ground at y GROUND.
 */
final class Map {

    static final int GROUND = 200;
    /**
     * World links, both ways, in the order a map lays out its exits; 22-40 to 22-48 follow.
     */
    static final int[] LINKS = {
        0, 23, 0, 24, 24, 25, 25, 26, 26, 5, 5, 27, 5, 28, 5, 29, 29, 30, 30, 11, 11, 31, 11, 32, 32, 33, 33, 34,
        23, 21, 21, 35, 21, 36, 21, 37, 21, 38, 21, 39, 39, 22
    };

    boolean transitioning;
    /**
     * The points {hintType, target, x}: target is the location of an exit or the building of a
     * door.
     */
    int[][] points;
    int width;
    private GameState logic;

    Map(GameState logic) {
        this.logic = logic;
    }

    /**
     * Lays out location: its first exit at the left end, then the doors of a town (0: 1-4, 5: 6-10,
     * 11: 12-16), a teleport circle (towns and 23-48), a save point, then the other exits. The
     * village (0) is exit 23, doors 1-4, circle, save point, exit 24: 8 points, 2560 px wide.
     */
    void build(int location) {
        int[][] found = new int[20][];
        int count = 0;
        // The loop runs 18 past the end of LINKS to make nine more pairs without storing them:
        // index 42 yields 22-40 and index 58 yields 22-48.
        for (int index = 0; index < LINKS.length + 18; index += 2) {
            int from = index < LINKS.length ? LINKS[index] : 22;
            int to = index < LINKS.length ? LINKS[index + 1] : 40 + (index - LINKS.length) / 2;
            if (from == location || to == location) {
                // Each point starts with x 0; the layout pass below sets x once the order is
                // final.
                found[count++] = new int[] {0, from == location ? to : from, 0};
                // Doors, circle and save point are inserted right after the first exit found, so
                // that exit alone sits at the left end and the other exits follow them.
                if (count == 1) {
                    int first = location == 0 ? 1 : location == 5 ? 6 : location == 11 ? 12 : 0;
                    // For a location that is not a town, first is 0 and the door > 0 test ends the
                    // loop at once.
                    for (int door = first; door > 0 && door < first + (location == 0 ? 4 : 5); ++door) {
                        found[count++] = new int[] {3, door, 0};
                    }

                    // Location 21 gets neither doors nor a circle: exit 23, save point, then exits
                    // 35 to 39, which makes seven points and 2240 px.
                    if (first > 0 || location >= 23) {
                        found[count++] = new int[] {1, location, 0};
                    }

                    found[count++] = new int[] {2, location, 0};
                }
            }
        }

        this.points = new int[count][];
        for (int index = 0; index < count; ++index) {
            this.points[index] = found[index];
            // Point 2 lands at x 800. A location with no links keeps no points and has width 0.
            found[index][2] = 320 * index + 160;
        }

        this.width = 320 * count;
    }

    /**
     * The first point of hintType type and target target (-1: any target), or null.
     */
    int[] find(int type, int target) {
        for (int index = 0; index < this.points.length; ++index) {
            if (this.points[index][0] == type && (target < 0 || this.points[index][1] == target)) {
                return this.points[index];
            }
        }

        return null;
    }

    /**
     * Points the camera at the hero, kept within the map (camera x 0 up to width - 320), then
     * draws the sky, the ground from y GROUND and a marker at each point: a yellow post for an
     * exit, cyan for a circle, magenta for a save point and a brown house for a door.
     */
    void render() {
        javax.microedition.lcdui.Graphics graphics = this.logic.canvas.graphics;
        unnamed.Camera camera = this.logic.camera;
        // With width 2560, a hero at 2500 gives min(2340, 2240) = 2240 and a hero at 100 gives 0.
        camera.x = Math.max(0, Math.min(this.logic.player.hero.x - 160, this.width - 320));
        camera.y = 0;
        graphics.setColor(0x2E4A6E);
        graphics.fillRect(0, 0, 320, 240);
        graphics.setColor(0x2E4A2E);
        graphics.fillRect(0, camera.toScreenY(GROUND), 320, 240 - GROUND);
        for (int index = 0; index < this.points.length; ++index) {
            int[] point = this.points[index];
            // hintType indexes the colour list directly: 0 exit, 1 circle, 2 save point, 3 door.
            graphics.setColor(new int[] {0xFFFF00, 0x00FFFF, 0xFF00FF, 0x8B5A2B}[point[0]]);
            int size = point[0] == 3 ? 50 : 10;
            // The marker's top is 40 + size / 2 above the ground line and its height is the same,
            // so every marker stands on the ground. A door is 50 wide and 65 tall.
            graphics.fillRect(camera.toScreenX(point[2]) - size / 2, camera.toScreenY(GROUND) - 40 - size / 2, size, 40 + size / 2);
        }
    }
}
