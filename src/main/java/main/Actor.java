/*
 * Plain data record shared by the hero and the enemies; it has no methods, and GameState, Player
 * and the canvas read and write its fields directly.
 */
package main;

/**
 * A fighter or walker: the hero or an enemy. x, y are world pixels with y at the feet; screenY is
 * the top of its image on screen, set when it is drawn.
 */
final class Actor {

    int x;
    int y;
    int screenY;
    int hp;
    int maxHp;
    int rage;
    int maxRage;
    /**
     * True while facing right.
     */
    boolean facing = true;
    int vy;
    int attack;
    int defence;
    /**
     * What the actor is doing and for how many ticks more; the world and battle rules set them.
     */
    int state;
    int timer;
}
