/*
 * Plays looping MIDI background music through an MMAPI player that is created on first play and
 * gated by GameState's musicSetting. stop halts the player. Any media exception drops the player,
 * so the next play builds a new one.
 */
package main;

import javax.microedition.media.Manager;

/**
 * The background music. The bundled /music.mid is a silent placeholder.
 */
final class Sound {

    private GameState logic;
    private javax.microedition.media.Player player;

    Sound(GameState logic) {
        this.logic = logic;
    }

    /**
     * Loops the music while musicSetting is 0 (on). A media error leaves the game silent.
     */
    void play() {
        if (this.logic.musicSetting != 0) {
            return;
        }

        try {
            if (this.player == null) {
                this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/music.mid"), "audio/midi");
                // A loop count of -1 makes the player repeat without end until it is stopped.
                this.player.setLoopCount(-1);
            }

            this.player.start();
        } catch (Exception error) {
            this.player = null;
        }
    }

    void stop() {
        try {
            if (this.player != null) {
                this.player.stop();
            }
        } catch (Exception error) {
            this.player = null;
        }
    }
}
