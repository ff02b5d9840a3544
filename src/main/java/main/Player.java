/*
 * Keeps the hero's Actor, weapon level and seven sockets, and turns them into stats through
 * computeStats, which updateStats applies to the hero. updateStats must run again whenever
 * weaponLevel, gemSlots or the boost counts change, because stats is not refreshed anywhere else
 * here. A battle starts with startBattle; then each tick calls updateBattle, while attack and
 * special react to keys and both pass through hit and damage. Combo, its timer and the spark list
 * are shared by hit, updateBattle and drawEffects. All drawing goes through the GameState's canvas
 * and camera.
 */
package main;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The hero with the weapon, its sockets and stats, and the drawing of actors, effects,
 * animations and the world map.
 */
final class Player {

    Actor hero = new Actor();
    int weaponLevel;
    int weaponExp;
    /**
     * attack, defence, crit %, life, drop %, fewer encounters %, money %, rage %.
     */
    int[] stats = new int[8];
    /**
     * Indexes 8-11: crit, defence, life and attack % from hero stones.
     */
    int[] bonusStats = new int[12];
    /**
     * Seven sockets of {type, level, value}; type -1 is empty.
     */
    short[][] gemSlots = new short[7][3];
    /**
     * Per weapon level: [3] attack, [4] defence, [5] crit %, [6] life, [7] rage, [12] slot layout.
     */
    int[][] weaponTable = new int[11][13];
    /**
     * drawWorldMap reads indexes 4, 8 and 9.
     */
    Image[] mapIcons = new Image[10];
    /**
     * Rows x, y and location of each teleport circle on the 640 x 480 world map: the towns 0, 5
     * and 11 and the fields 23-48.
     */
    int[][] teleportPoints = {
        {80, 350, 560, 60, 150, 230, 290, 300, 420, 420, 490, 600, 560, 490, 410, 30, 90, 150, 130, 180, 220, 270,
            320, 330, 280, 220, 160, 100, 50},
        {420, 330, 190, 340, 440, 420, 370, 290, 390, 280, 240, 250, 120, 80, 50, 250, 260, 280, 220, 180, 130, 110,
            140, 80, 50, 40, 60, 100, 150},
        {0, 5, 11, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46,
            47, 48}
    };
    /**
     * Potions of types 22 and 23 used: each adds 50 to the most hp or rage.
     */
    int lifeBoosts;
    int rageBoosts;
    private GameState logic;

    /**
     * Fills weaponTable: level l has attack 10 + 8l, defence 5 + 4l, crit 5 + l, life 100 + 30l
     * and rage 100 + 10l, so level 2 has 26, 13, 7, 160 and 120. Layouts: levels 0-1 use 0, 2 to
     * 5 use 1 to 4, 6 and up use 5.
     */
    Player(GameState logic) {
        this.logic = logic;
        for (int level = 0; level < 11; ++level) {
            this.weaponTable[level][3] = 10 + 8 * level;
            this.weaponTable[level][4] = 5 + 4 * level;
            this.weaponTable[level][5] = 5 + level;
            this.weaponTable[level][6] = 100 + 30 * level;
            this.weaponTable[level][7] = 100 + 10 * level;
            this.weaponTable[level][12] = level < 2 ? 0 : Math.min(level - 1, 5);
        }

        for (int slot = 0; slot < 7; ++slot) {
            // Only the type is marked empty; level and value stay 0. computeStats skips a slot on
            // its negative type alone.
            this.gemSlots[slot][0] = -1;
        }
    }

    /**
     * Works out stats and bonus from the weapon level and sockets. Base = weaponTable columns 3
     * to 6 plus the values of socketed gems (types 0-3, to attack, defence, crit, life). Hero
     * stones add to bonus: types 4/5 crit (8), 6/7 defence (9), 8/9 life (10), 10/11 attack
     * (11); each stat is base x (100 + its bonus) / 100. God stones 12-19 add their value to
     * stats 4-7 in pairs; life gets 50 more for each type 22 used, so the status page's most life
     * is the hero's. Example: level 0 (attack 10) with a level 2 attack gem (8) and a type 11
     * stone (10 %) gives attack 18 x 110 / 100 = 19.
     */
    void computeStats(short[][] slots, int[] stats, int[] bonus) {
        // base starts from the weapon level's row, so weaponLevel must be 0-10 or the lookup
        // throws.
        int[] base = new int[4];
        for (int index = 0; index < 4; ++index) {
            base[index] = this.weaponTable[this.weaponLevel][3 + index];
        }

        // Both outputs are cleared first because the socket loop adds into them with +=; without
        // this a second call would add the stones twice.
        for (int index = 0; index < stats.length; ++index) {
            stats[index] = 0;
        }

        for (int index = 0; index < bonus.length; ++index) {
            bonus[index] = 0;
        }

        for (int slot = 0; slot < slots.length; ++slot) {
            int type = slots[slot][0];
            if (type < 0) {
                continue;
            }

            if (type < 4) {
                base[type] += slots[slot][2];
            } else if (type < 12) {
                // (type - 4) / 2 pairs the types: 4 and 5 go to index 8, and 10 and 11 go to index
                // 11.
                bonus[8 + (type - 4) / 2] += slots[slot][2];
            } else if (type < 20) {
                // Types 12-13 land in stats[4] and 18-19 in stats[7]. Potions (20 and up) match no
                // branch and add nothing.
                stats[4 + (type - 12) / 2] += slots[slot][2];
            }
        }

        // Only indexes 0-3 are written here; 4-7 keep the god stone sums from the loop.
        stats[0] = base[0] * (100 + bonus[11]) / 100;
        stats[1] = base[1] * (100 + bonus[9]) / 100;
        stats[2] = base[2] * (100 + bonus[8]) / 100;
        stats[3] = base[3] * (100 + bonus[10]) / 100 + 50 * this.lifeBoosts;
    }

    /**
     * Recomputes the hero's stats from the sockets: the most hp is stats[3] (with its 50 a life
     * potion, type 22, used), the most rage the level's rage plus 50 a type 23 used; hp and rage
     * are cut down to them.
     */
    void updateStats() {
        this.computeStats(this.gemSlots, this.stats, this.bonusStats);
        this.hero.maxHp = this.stats[3];
        this.hero.maxRage = this.weaponTable[this.weaponLevel][7] + 50 * this.rageBoosts;
        // The clamp only lowers hp and rage: raising the maximum leaves the current values where
        // they were.
        this.hero.hp = Math.min(this.hero.hp, this.hero.maxHp);
        this.hero.rage = Math.min(this.hero.rage, this.hero.maxRage);
    }

    /**
     * Draws animation frame frame: offsets[frame] holds pieces {clip, dx, dy}, each clip is
     * {image, x, y, width, height} of images. Pieces go at camera-relative x + dx, y + dy; with
     * facing false the frame is mirrored about x, so a piece at dx 10 and 20 wide lands at x - 30.
     */
    void drawAnimation(Image[] images, int[][] clips, int[][] offsets, int x, int y, int frame, boolean facing) {
        int[] pieces = offsets[frame];
        // Stepping by three with index + 2 < length ignores a trailing incomplete piece.
        for (int index = 0; index + 2 < pieces.length; index += 3) {
            int[] clip = clips[pieces[index]];
            Image image = images[clip[0]];
            // A clip whose image is not loaded is skipped rather than drawn.
            if (image == null) {
                continue;
            }

            int left = facing ? x + pieces[index + 1] : x - pieces[index + 1] - clip[3];
            // Anchor 20 is Graphics.TOP | LEFT, so left and the piece's y give its top-left corner
            // on screen.
            this.logic.canvas.graphics.drawRegion(image, clip[1], clip[2], clip[3], clip[4],
                facing ? Sprite.TRANS_NONE : Sprite.TRANS_MIRROR,
                this.logic.camera.toScreenX(left), this.logic.camera.toScreenY(y + pieces[index + 2]), 20);
        }
    }

    // ---- world and battle ----

    /**
     * The enemies of the current battle; one with hp 0 is beaten.
     */
    Actor[] enemies = new Actor[0];
    /**
     * Hits in a row; a blow taken or 10 ticks without a hit end the row.
     */
    int combo;
    int comboTimer;
    /**
     * Hit sparks {x, y, ticks left}.
     */
    java.util.Vector effects = new java.util.Vector();

    /**
     * A battle with count enemies on a 320 px field: the hero at x 60 facing right, the enemies
     * from x 200 on, 40 apart. They grow with location: at 24 (k = 2) each has 20 + 10k = 40 hp,
     * attack 4 + 2k = 8 and defence 2k = 4.
     */
    void startBattle(int count, int location) {
        // k counts places past location 22, so location 22 gives 20 hp, attack 4 and defence 0.
        int k = location - 22;
        this.enemies = new Actor[count];
        for (int index = 0; index < count; ++index) {
            Actor enemy = new Actor();
            // Three enemies stand at 200, 240 and 280.
            enemy.x = 200 + 40 * index;
            enemy.y = Map.GROUND;
            enemy.hp = enemy.maxHp = 20 + 10 * k;
            enemy.attack = 4 + 2 * k;
            enemy.defence = 2 * k;
            this.enemies[index] = enemy;
        }

        this.hero.x = 60;
        this.hero.y = Map.GROUND;
        this.hero.vy = 0;
        this.hero.facing = true;
        // Clearing the hero's timer, the combo and the sparks keeps a strike pose, a combo count
        // or old sparks from the last fight out of this one.
        this.hero.timer = 0;
        this.combo = 0;
        this.effects.removeAllElements();
    }

    /**
     * A blow's damage: attack - defence / 2, at least 1, doubled on a crit. Attack 10 against
     * defence 4 does 8, 16 on a crit; attack 3 against defence 100 does 1.
     */
    static int damage(int attack, int defence, boolean crit) {
        // defence / 2 rounds down, so defence 5 removes only 2.
        return Math.max(1, attack - defence / 2) * (crit ? 2 : 1);
    }

    /**
     * The hero hits enemy times over (a crit at stats[2] % doubles it); each hit gives
     * 2 x (100 + stats[7]) / 100 rage up to the most, counts in the combo and leaves a spark.
     */
    void hit(Actor enemy, int times) {
        // The crit is rolled once per call, so every blow of a multi-hit shares it.
        boolean crit = this.logic.random.nextInt(100) < this.stats[2];
        enemy.hp = Math.max(0, enemy.hp - damage(this.stats[0], enemy.defence, crit) * times);
        // With stats[7] at 50, each hit gives 2 x 150 / 100 = 3 rage; at 0 it gives 2.
        this.hero.rage = Math.min(this.hero.maxRage, this.hero.rage + 2 * (100 + this.stats[7]) / 100);
        ++this.combo;
        this.comboTimer = 10;
        // The spark lives 3 ticks and sits 25 px above the enemy's feet.
        this.effects.addElement(new int[] {enemy.x, enemy.y - 25, 3});
    }

    /**
     * A blow with 5 (again 3 ticks later while held): the hero turns to the nearest standing
     * enemy within 50 px and hits it.
     */
    void attack() {
        // The timer is set even on a miss, so the strike image shows whether or not anything is
        // hit.
        this.hero.timer = 3;
        Actor target = null;
        for (int index = 0; index < this.enemies.length; ++index) {
            Actor enemy = this.enemies[index];
            int distance = Math.abs(enemy.x - this.hero.x);
            // The strict < keeps the earlier enemy on a tie, and beaten enemies are never targets.
            if (enemy.hp > 0 && distance <= 50 && (target == null || distance < Math.abs(target.x - this.hero.x))) {
                target = enemy;
            }
        }

        if (target != null) {
            this.hero.facing = target.x >= this.hero.x;
            this.hit(target, 1);
        }
    }

    /**
     * Special key 7, 8 or 9, when the weapon level (0, 3, 6) and rage (30, 50, 80) allow it:
     * 7 dashes 100 px ahead hitting all on the way (30 px reach) twice over; 8 hits all within
     * 120 px three times over; 9 hits all four times over. The rage is spent first.
     */
    void special(int key) {
        // key must be 7-9; any other value throws ArrayIndexOutOfBoundsException on these lookups.
        int cost = new int[] {30, 50, 80}[key - 7];
        if (this.hero.rage < cost || this.weaponLevel < new int[] {0, 3, 6}[key - 7]) {
            return;
        }

        // Rage is taken before the hits, and each hit then adds its own rage back.
        this.hero.rage -= cost;
        int from = this.hero.x;
        int reach = key == 7 ? 30 : key == 8 ? 120 : 1000;
        if (key == 7) {
            // The dash is kept within x 20-300: from 60 facing right it ends at 160.
            this.hero.x = Math.max(20, Math.min(300, from + (this.hero.facing ? 100 : -100)));
        }

        for (int index = 0; index < this.enemies.length; ++index) {
            Actor enemy = this.enemies[index];
            // The hit span runs from the start to the end of the move, widened by reach on each
            // side. The dash from 60 to 160 hits enemies at x 30 to 190, and a reach of 1000
            // covers the whole field.
            if (enemy.hp > 0 && enemy.x >= Math.min(from, this.hero.x) - reach && enemy.x <= Math.max(from, this.hero.x) + reach) {
                // key - 5 gives 2, 3 or 4 blows.
                this.hit(enemy, key - 5);
            }
        }
    }

    /**
     * One battle tick. Each standing enemy walks 4 px a tick to within 40 px of the hero, winds up
     * 5 ticks (showCursor marks it), strikes and rests 10 ticks. Its blow hits within 50 px for
     * damage(attack, stats[1]) and ends the combo, unless the hero holds the key pointing away
     * from it (4 when it stands to his right). Returns whether the enemies are all beaten.
     */
    boolean updateBattle() {
        if (this.hero.timer > 0) {
            --this.hero.timer;
        }

        // hit resets the timer to 10, so the combo lasts until 10 ticks pass with no hit.
        if (this.comboTimer > 0 && --this.comboTimer == 0) {
            this.combo = 0;
        }

        // Walking backward lets removeElementAt drop an expired spark without skipping the next
        // one.
        for (int index = this.effects.size() - 1; index >= 0; --index) {
            if (--((int[]) this.effects.elementAt(index))[2] <= 0) {
                this.effects.removeElementAt(index);
            }
        }

        // cleared stays true when no enemy is standing, including when the array is empty.
        boolean cleared = true;
        boolean winding = false;
        for (int index = 0; index < this.enemies.length; ++index) {
            Actor enemy = this.enemies[index];
            if (enemy.hp <= 0) {
                continue;
            }

            cleared = false;
            int dx = this.hero.x - enemy.x;
            enemy.facing = dx > 0;
            // The timer is decremented inside the test, so a rest (state 2) that reaches 0 falls
            // to the else branch and picks its next state in the same tick.
            if (enemy.timer > 0 && --enemy.timer == 0 && enemy.state == 1) {
                // dx < 0 means the enemy stands to the hero's right, so holding key 4 blocks it. A
                // blocked blow still sends the enemy into its 10-tick rest.
                if (Math.abs(dx) <= 50 && !unnamed.InputHandler.isHeld(dx < 0 ? 4 : 6)) {
                    this.hero.hp = Math.max(0, this.hero.hp - damage(enemy.attack, this.stats[1], false));
                    this.combo = 0;
                }
                enemy.state = 2;
                enemy.timer = 10;
            } else if (enemy.timer == 0) {
                // State 0 keeps timer 0 and so decides again every tick. State 1 sets a 5-tick
                // wind-up that ends in the strike above.
                enemy.state = Math.abs(dx) > 40 ? 0 : 1;
                enemy.timer = enemy.state * 5;
                // An enemy at 200 facing a hero at 60 (dx -140) steps left 4 px a tick until it is
                // within 40 px.
                enemy.x += enemy.state == 0 ? (dx > 0 ? 4 : -4) : 0;
            }

            winding |= enemy.state == 1;
        }

        this.logic.canvas.showCursor = winding;
        this.logic.canvas.selectedIcon = 1;
        return cleared;
    }

    /**
     * Draws the hero (heroImages[1] while striking) and, in a battle, the standing enemies
     * (actorImages[1] while winding up), feet at y, mirrored when facing left, each with an hp bar
     * (red) and the hero's rage (blue) above.
     */
    void drawActors() {
        // hero.timer, set to 3 by attack, picks the strike image for those ticks.
        this.drawActor(this.hero, this.logic.heroImages[this.hero.timer > 0 ? 1 : 0]);
        // The mode test sits in the loop condition, so enemies are drawn only while mode is 8.
        for (int index = 0; this.logic.mode == 8 && index < this.enemies.length; ++index) {
            Actor enemy = this.enemies[index];
            if (enemy.hp > 0) {
                this.drawActor(enemy, this.logic.actorImages[enemy.state == 1 ? 1 : 0]);
            }
        }

        // the name over a door hint is drawn in the colour left set
        this.logic.canvas.graphics.setColor(0xFFFFFF);
    }

    private void drawActor(Actor actor, Image image) {
        javax.microedition.lcdui.Graphics graphics = this.logic.canvas.graphics;
        int x = this.logic.camera.toScreenX(actor.x);
        // screenY keeps the image's top on screen, and the bars are placed from it, 8 and 4 px
        // above.
        actor.screenY = this.logic.camera.toScreenY(actor.y) - image.getHeight();
        this.logic.canvas.renderer.drawImage(image, x, this.logic.camera.toScreenY(actor.y), actor.facing ? Sprite.TRANS_NONE : Sprite.TRANS_MIRROR, 33);
        graphics.setColor(0xFF0000);
        // The bar is 30 px at full hp and shrinks in proportion: 20 of 40 hp draws 15 px.
        graphics.fillRect(x - 15, actor.screenY - 8, 30 * actor.hp / actor.maxHp, 3);
        if (actor == this.hero) {
            graphics.setColor(0x3070FF);
            graphics.fillRect(x - 15, actor.screenY - 4, 30 * actor.rage / actor.maxRage, 3);
        }
    }

    /**
     * Draws the hit sparks and, from 2 hits in a row, the combo count in the digit strip.
     */
    void drawEffects() {
        javax.microedition.lcdui.Graphics graphics = this.logic.canvas.graphics;
        graphics.setColor(0xFFFF40);
        for (int index = 0; index < this.effects.size(); ++index) {
            int[] spark = (int[]) this.effects.elementAt(index);
            // Sparks grow as they age: 16 px with 2 ticks left and 20 px with 1 left. updateBattle
            // removes them at 0.
            int size = 24 - spark[2] * 4;
            graphics.fillArc(this.logic.camera.toScreenX(spark[0]) - size / 2, this.logic.camera.toScreenY(spark[1]) - size / 2, size, size, 0, 360);
        }

        if (this.combo >= 2) {
            this.logic.canvas.drawNumber(this.combo, GameCanvas.digitCount(this.combo), 230, 80, 0, 0, this.logic.digitImage, 3, 0);
            graphics.setColor(0xFFFFFF);
            graphics.drawString("\u8fde\u51fb", 300, 110, 24);
        }
    }

    // ---- world map ----

    private Image worldMap;

    /**
     * Draws the world map (loaded the first time) scrolled by the camera and, centred on each
     * teleport point, its mark: mapIcons 4 the current place, 9 an opened circle, 8 a closed one.
     * With the camera at 240, 200 the point at 420, 280 is marked at 180, 80.
     */
    void drawWorldMap() {
        // The image is loaded on the first call and reused after that.
        if (this.worldMap == null) {
            this.worldMap = unnamed.ImageLoader.load("/worldmap.png");
        }

        unnamed.Camera camera = this.logic.camera;
        unnamed.Renderer renderer = this.logic.canvas.renderer;
        renderer.drawImage(this.worldMap, -camera.x, -camera.y, 0, 0);
        for (int index = 0; index < this.teleportPoints[0].length; ++index) {
            int place = this.teleportPoints[2][index];
            // circlesOpen is indexed by the location number itself, up to 48.
            renderer.drawImage(this.mapIcons[place == this.logic.location ? 4 : this.logic.circlesOpen[place] ? 9 : 8],
                camera.toScreenX(this.teleportPoints[0][index]), camera.toScreenY(this.teleportPoints[1][index]), 0, 3);
        }
    }
}
