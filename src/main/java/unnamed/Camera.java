/*
 * Converts world coordinates to screen coordinates by subtracting the camera position, and also
 * carries a Renderer reference.
 */
package unnamed;

/**
 * The view onto the world: x, y is the world position drawn at the screen's top-left corner.
 */
public final class Camera {

    public int x;
    public int y;
    public Renderer renderer;

    /**
     * World x to screen x. With the camera at x 300, a point at world x 460 is drawn at 160.
     */
    public int toScreenX(int worldX) {
        return worldX - this.x;
    }

    /**
     * World y to screen y, as toScreenX: camera y 40 puts world y 100 at screen y 60.
     */
    public int toScreenY(int worldY) {
        return worldY - this.y;
    }
}
