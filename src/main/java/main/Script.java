/*
 * Keeps two parallel queues, one of dialog texts and one of their types. add fills both and marks
 * the script running. Each step hands the oldest pair to the canvas; once the queues are empty,
 * step clears running and tells GameState that the script has ended.
 */
package main;

import java.util.Vector;

/**
 * A queue of dialog texts shown one after another through the canvas's dialog box.
 */
final class Script {

    boolean running;
    private GameState logic;
    private Vector texts = new Vector();
    private Vector types = new Vector();

    Script(GameState logic) {
        this.logic = logic;
    }

    /**
     * Queues text as a dialog of type (a GameCanvas dialogType: 18 with a portrait, -9 yes/no).
     */
    void add(String text, int type) {
        this.texts.addElement(text);
        this.types.addElement(new Integer(type));
        this.running = true;
    }

    /**
     * Opens the next queued text, or ends the script when none is left: then the game hears of
     * the last dialog's type, so a -9 answer is read once its text has closed.
     */
    void step() {
        if (this.texts.isEmpty()) {
            this.running = false;
            this.logic.scriptEnded();
            return;
        }

        // texts and types always grow and shrink together, so index 0 of each belongs to the same
        // entry.
        String text = (String) this.texts.elementAt(0);
        int type = ((Integer) this.types.elementAt(0)).intValue();
        this.texts.removeElementAt(0);
        this.types.removeElementAt(0);
        this.logic.canvas.startDialog(text, (byte) type);
        this.logic.canvas.finishRequested = true;
    }

    void resume() {
        // Resuming does the same as advancing: it opens the next queued text, or ends the script
        // if none is left.
        this.step();
    }
}
