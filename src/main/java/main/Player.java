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
            this.gemSlots[slot][0] = -1;
        }
    }

    /**
     * Works out stats and bonus from the weapon level and sockets. Base = weaponTable columns 3
     * to 6 plus the values of socketed gems (types 0-3, to attack, defence, crit, life). Hero
     * stones add to bonus: types 4/5 crit (8), 6/7 defence (9), 8/9 life (10), 10/11 attack
     * (11); each stat is base x (100 + its bonus) / 100. God stones 12-19 add their value to
     * stats 4-7 in pairs. Example: level 0 (attack 10) with a level 2 attack gem (8) and a type 11
     * stone (10 %) gives attack 18 x 110 / 100 = 19.
     */
    void computeStats(short[][] slots, int[] stats, int[] bonus) {
        int[] base = new int[4];
        for (int index = 0; index < 4; ++index) {
            base[index] = this.weaponTable[this.weaponLevel][3 + index];
        }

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
                bonus[8 + (type - 4) / 2] += slots[slot][2];
            } else if (type < 20) {
                stats[4 + (type - 12) / 2] += slots[slot][2];
            }
        }

        stats[0] = base[0] * (100 + bonus[11]) / 100;
        stats[1] = base[1] * (100 + bonus[9]) / 100;
        stats[2] = base[2] * (100 + bonus[8]) / 100;
        stats[3] = base[3] * (100 + bonus[10]) / 100;
    }

    /**
     * Recomputes the hero's stats from the sockets: the most hp is stats[3] plus 50 a life potion
     * (type 22) used, the most rage the level's rage plus 50 a type 23 used; hp and rage are cut
     * down to them.
     */
    void updateStats() {
        this.computeStats(this.gemSlots, this.stats, this.bonusStats);
        this.hero.maxHp = this.stats[3] + 50 * this.lifeBoosts;
        this.hero.maxRage = this.weaponTable[this.weaponLevel][7] + 50 * this.rageBoosts;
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
        for (int index = 0; index + 2 < pieces.length; index += 3) {
            int[] clip = clips[pieces[index]];
            Image image = images[clip[0]];
            if (image == null) {
                continue;
            }

            int left = facing ? x + pieces[index + 1] : x - pieces[index + 1] - clip[3];
            this.logic.canvas.graphics.drawRegion(image, clip[1], clip[2], clip[3], clip[4],
                facing ? Sprite.TRANS_NONE : Sprite.TRANS_MIRROR,
                this.logic.camera.toScreenX(left), this.logic.camera.toScreenY(y + pieces[index + 2]), 20);
        }
    }

    // ---- world and battle (issue 4) ----

    /**
     * Draws the hero and, in a battle, the enemies.
     */
    void drawActors() {
    }

    void drawEffects() {
    }

    // ---- world map (issue 6) ----

    private Image worldMap;

    /**
     * Draws the world map (loaded the first time) scrolled by the camera and, centred on each
     * teleport point, its mark: mapIcons 4 the current place, 9 an opened circle, 8 a closed one.
     * With the camera at 240, 200 the point at 420, 280 is marked at 180, 80.
     */
    void drawWorldMap() {
        if (this.worldMap == null) {
            this.worldMap = unnamed.ImageLoader.load("/worldmap.png");
        }

        unnamed.Camera camera = this.logic.camera;
        unnamed.Renderer renderer = this.logic.canvas.renderer;
        renderer.drawImage(this.worldMap, -camera.x, -camera.y, 0, 0);
        for (int index = 0; index < this.teleportPoints[0].length; ++index) {
            int place = this.teleportPoints[2][index];
            renderer.drawImage(this.mapIcons[place == this.logic.location ? 4 : this.logic.circlesOpen[place] ? 9 : 8],
                camera.toScreenX(this.teleportPoints[0][index]), camera.toScreenY(this.teleportPoints[1][index]), 0, 3);
        }
    }
}
