/*
 * Loads images from the application's resources with a static helper, turning an I/O failure into
 * a printed message and a null result, which Renderer.drawImage skips.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageLoader {

    /**
     * Loads the image resource at path, such as "/menu.png". A missing or broken resource prints
     * the error and gives null.
     */
    public static Image load(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException error) {
            System.out.println(path + ": " + error);
            return null;
        }
    }
}
