/*
 * Paints the location backdrop: fills the 320 by 240 screen with dark blue, then draws sceneImage
 * with its bottom centre (anchor 33) at 160, 240.
 */
package main;

/**
 * The backdrop of the current location, behind the story scene (mode 3) and battles (mode 8).
 */
final class Scene {

    private GameState logic;

    Scene(GameState logic) {
        this.logic = logic;
    }

    void draw() {
        this.logic.canvas.graphics.setColor(0x20304A);
        this.logic.canvas.graphics.fillRect(0, 0, 320, 240);
        this.logic.canvas.renderer.drawImage(this.logic.sceneImage, 160, 240, 0, 33);
    }
}
