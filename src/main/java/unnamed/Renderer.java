/*
 * Draws full images through a Graphics and a Camera that are set from outside before use.
 * drawImage passes the whole image as one region, so a Sprite transform can mirror or turn it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws whole images through the Graphics of the current paint.
 */
public final class Renderer {

    public Graphics graphics;
    public Camera camera;

    /**
     * Draws image at x, y turned by transform, a Sprite.TRANS_* value. anchor 0 stands for
     * TOP | LEFT, so drawImage(image, 15, 40, 2, 0) draws the image mirrored with its top-left
     * corner at 15, 40. A null image draws nothing.
     */
    public void drawImage(Image image, int x, int y, int transform, int anchor) {
        if (image == null) {
            return;
        }

        // The source region always spans the whole image, from 0, 0 to its width and height.
        this.graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y,
            anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }
}
