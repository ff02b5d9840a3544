package main;

/**
 * The walkable map of the current location, drawn on the map screen (mode 6).
 */
final class Map {

    boolean transitioning;
    private GameState logic;

    Map(GameState logic) {
        this.logic = logic;
    }

    /**
     * Draws the ground under the camera.
     */
    void render() {
        this.logic.canvas.graphics.setColor(0x2E4A2E);
        this.logic.canvas.graphics.fillRect(0, 0, 320, 240);
    }
}
