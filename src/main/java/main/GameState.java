/*
 * Holds the whole game's state and runs its rules as a mode machine. The mode field picks which
 * input branch and which tick branch run, and most methods only set mode plus the fields that the
 * next screen reads. Player, Map, Scene and Script are built with this object and share its
 * fields; the canvas draws from them and calls back into scriptEnded and the checks at the end.
 * Saves and purchase bits live in two separate record stores. An SMS purchase sends one message on
 * its own thread, and update polls the volatile answer it leaves behind.
 */
package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import unnamed.Camera;
import unnamed.ImageLoader;
import unnamed.InputHandler;
import unnamed.ItemList;

/**
 * The game's state and rules. GameCanvas draws from these fields; handleInput reads the keys for
 * the current mode and update advances one 100 ms tick.
 */
final class GameState {

    GameCanvas canvas;
    Camera camera;
    Camera mapCamera = new Camera();
    Random random = new Random();
    /**
     * Current screen, which handleInput and update switch on. The values used here are: 0 first
     * wait, 1 image loading, 2 music choice, 3 story scene, 4 intro, 5 title, 6 map play, 7
     * loading screen, 8 battle, 9 fusion, 10 item shop, 11 status, 12 game menu, 13 help, 14 music
     * setting, 15 about, 16 inlay choice, 17 discard, 18 gem shop, 20 inlay confirm, 21 world map,
     * 22 new weapon, 23 save point menu, 24 weapon animation, 30 rewards, and 31-34 and 36
     * billing.
     */
    int mode;
    /**
     * Counts every update call; mode 0 waits for it to reach 10, and inputWorld compares it with
     * tapTick to detect a quick second press.
     */
    int tick;
    /**
     * Progress of the loading screens and bars: 0 to 10, or 0 to 20 on the loading screen.
     */
    int loadStep;
    /**
     * The mode the loading screen (7) goes on to.
     */
    int waitingMode;
    Sound sound = new Sound(this);
    /**
     * 0 music on, 1 off.
     */
    int musicSetting = 1;

    boolean messageShown;
    int messageId;
    /**
     * Ticks since showMessage; update closes the message when this reaches 15.
     */
    int messageTimer;
    /**
     * ARGB pixels set to 0x80000000 in the constructor, which is black at alpha 128, half
     * transparent.
     */
    int[] messageBuffer = new int[306 * 68];
    boolean fadeActive;
    /**
     * Runs from 0 to 255 in steps of 51, so a full fade takes 5 ticks; exits count it up and then
     * down, and battles start it at 255 and count it down.
     */
    int fadeAlpha;
    int[] fadeBuffer;
    /**
     * One int for each pixel of the 320 x 240 screen, filled with the same half-transparent black
     * as messageBuffer.
     */
    int[] shadeBuffer = new int[320 * 240];

    /**
     * These arrays are filled by loadGroup during mode 1; each array's length decides how many
     * numbered files are read from its folder.
     */
    Image[] uiImages = new Image[32];
    Image[] hudImages = new Image[12];
    Image[] iconImages = new Image[6];
    Image[] labelImages = new Image[29];
    Image[] itemImages = new Image[24];
    Image[] heroImages = new Image[2];
    /**
     * Title menu entries: 0 new game, 1 help, 2 about, 3 exit, 4 continue.
     */
    Image[] menuItemImages = new Image[5];
    Image arrowImage;
    Image loadingBar;
    Image sceneImage;
    Image faceImage;
    Image digitImage;
    /**
     * Loaded at step 9 of loadGroup, together with the player's map icons.
     */
    Image[] actorImages = new Image[2];

    /**
     * Each animation is a set of images, clips holding {0, 0, 0, width, height}, per-frame offsets
     * and a sequence. loadGroup builds each from one still image, so every sequence entry is 0.
     * The sequence length alone sets how long the animation runs: 1 for the intro, 20 for the
     * title, 40 for the weapon.
     */
    Image[] introImages;
    int[][] introClips;
    int[][] introOffsets;
    int[] introSequence;
    Image[] titleImages;
    int[][] titleClips;
    int[][] titleOffsets;
    int[] titleSequence;
    Image[] weaponImages;
    int[][] weaponClips;
    int[][] weaponOffsets;
    int[] weaponSequence;

    int introFrame;
    /**
     * Counts 0 to 3 while the intro runs; each page lasts 100 ticks of introTimer.
     */
    int introPage;
    int introTimer;
    int titleFrame;
    boolean titleMenuShown;
    int menuIndex;
    boolean menuSliding;
    boolean slideForward;
    /**
     * Counts down from canvas.slideSteps while an entry slides; slideForward says which way it
     * goes.
     */
    int slideStep;
    /**
     * 1 when a "save" record exists; enterTitle and saveGame set it.
     */
    int saveExists;
    /**
     * Set when new game is chosen while a save exists, so the next keys answer whether to
     * overwrite it.
     */
    boolean confirmRestart;
    /**
     * Ticks the story scene has run.
     */
    int sceneTimer;
    /**
     * helpText page, and the mode help returns to.
     */
    int helpPage;
    int helpReturn;
    /**
     * The play mode (6 or 8) the game menu returns to.
     */
    int playMode = 6;

    /**
     * The last constructor argument is 2 for the shop panel and 3 for the status panel, matching
     * the tab ranges their input code cycles through (0-1 and 0-2).
     */
    Panel backgroundPanel = new Panel(5, 5, 310, 230, 0);
    Panel confirmPanel = new Panel(20, 70, 280, 80, 0);
    Panel choicePanel = new Panel(50, 80, 220, 70, 0);
    Panel dialogPanel = new Panel(0, 179, 320, 61, 0);
    Panel discardPanel = new Panel(5, 5, 310, 230, 0);
    Panel fusionPanel = new Panel(5, 5, 310, 230, 0);
    Panel infoPanel = new Panel(0, 0, 180, 45, 0);
    Panel inlayPanel = new Panel(5, 5, 310, 230, 0);
    Panel messagePanel = new Panel(20, 62, 284, 68, 0);
    Panel noticePanel = new Panel(0, 85, 320, 50, 0);
    Panel rewardPanel = new Panel(5, 5, 310, 230, 0);
    Panel shopPanel = new Panel(5, 5, 310, 230, 2);
    Panel smsPanel = new Panel(5, 5, 310, 230, 0);
    Panel statusPanel = new Panel(5, 5, 310, 230, 3);

    /**
     * resetPlayer replaces this on a new game or a load, so other code should read the field each
     * time rather than keep the Player it once held.
     */
    Player player = new Player(this);
    Map map = new Map(this);
    Scene scene = new Scene(this);
    Script script = new Script(this);
    /**
     * What scriptEnded does when the current script ends (0 nothing).
     */
    int scriptAction;
    /**
     * Where enterPlay puts the hero: the first map point of this hintType, or -1 for the default.
     */
    int arrivalHint = -1;
    /**
     * Index of the current place, 0 to 48 as circlesOpen's size allows; 0 is where a new game
     * starts, 23 and up are fields with battles, and 21, 22 and 35 up have no world map.
     */
    int location;
    /**
     * Opened teleport circles, by location.
     */
    boolean[] circlesOpen = new boolean[49];
    /**
     * Index into questTargets and into canvas.dialogs, whose entry is the current objective's
     * text.
     */
    int quest;
    /**
     * The place of each quest; -1 after the last.
     */
    int[] questTargets = {
        25, 0, 25, 24, 24, 0, 23, 23, 0, 0, 0, 25, 25, 25, 25, 25, 26, 5, 6, 29, 5, 5, 5, 5, 5, 26, 5, 5, 9, 9,
        27, 27, 9, 5, 29, 5, 9, 28, 28, 9, 29, 29, 30, 11, 12, 31, 31, 11, 32, 32, 33, 34, 34, 34, 34, 34, 23,
        21, 37, 36, 36, 35, 35, 38, 38, 39, 39, 39, 22, -1
    };
    /**
     * 0 exit, 1 teleport circle, 2 save point, 3 door.
     */
    int hintType;
    int money;

    /**
     * The backpack holds 20 items. The other lists are rebuilt on demand: the stocks by openShop,
     * gemList by the save menu's fusion entry, and inlayList by status tab 1. The last two take
     * the backpack's own Item objects, which removeFromBackpack later finds by identity.
     */
    ItemList backpack = new ItemList(20);
    ItemList itemStock = new ItemList(4);
    ItemList gemStock = new ItemList(12);
    ItemList gemList = new ItemList(20);
    ItemList inlayList = new ItemList(20);
    /**
     * List cursor: selectedItem is the entry, cursorRow its row on screen, listScroll the rows
     * the list is moved by (0 or less).
     */
    int listScroll;
    int cursorRow;
    int selectedItem;

    /**
     * Socket index 0-6: checkInlay treats 0-3 as gem sockets and 4-6 as stone sockets.
     */
    int selectedSlot;
    /**
     * confirmDiscard opens the backpack question; discardMode 1 means the item is a potion or
     * boost (type 20 and up) that can be used; choiceIndex 0 is use and 1 is discard.
     */
    boolean confirmDiscard;
    int discardMode;
    int choiceIndex;
    /**
     * Indexed by weaponTable[level][12]; each row lists the socket indices open at that layout,
     * from slots 0 and 4 up to all seven. Slot 0 is in every row.
     */
    int[][] slotLayouts = {{0, 4}, {0, 1, 4}, {0, 1, 4, 5}, {0, 1, 2, 4, 5}, {0, 1, 2, 4, 5, 6}, {0, 1, 2, 3, 4, 5, 6}};
    /**
     * Stats and bonuses that computeStats gives for the weapon with the chosen item inlaid, shown
     * on the confirm screen (20) before anything changes.
     */
    int[] previewStats = new int[8];
    int[] previewBonus = new int[12];
    int inlayError = -1;

    /**
     * Entries are {type, level}, and entry 0 is {24, gold}; the array starts empty and win fills
     * it.
     */
    short[][] rewards = new short[0][];
    int rewardTimer;
    boolean backpackFull;

    boolean confirmSell;
    /**
     * The price of the last item sold; inputShop sets it and the money together.
     */
    int saleIncome;
    boolean fusing;
    boolean confirmUpgrade;
    boolean saving;
    boolean inlaying;
    int saveMenuIndex;
    int weaponFrame;

    /**
     * World map cursor in map pixels, clamped to 0-630 by 0-470.
     */
    int cursorX;
    int cursorY;
    int teleportIndex;
    boolean showTeleportInfo;
    boolean confirmTeleport;

    /**
     * Game menu cursor.
     */
    int menuCursor;
    /**
     * Super shop cursor over its four entries, 0-3.
     */
    int shopCursor;
    /**
     * Yes (0) or no (1) in a -9 dialog.
     */
    int choiceCursor;

    int smsItem;
    int smsState;
    /**
     * These arrays are indexed by SMS item 0-7. Each delivered message adds smsPrice to smsPaid
     * until smsTotal is reached. smsHasFree marks an item whose first message is free (only item
     * 0), smsFreeSent records that it went, and smsProgress counts the paid messages.
     */
    int[] smsPrice = {2, 2, 2, 2, 2, 2, 2, 2};
    int[] smsTotal = {4, 2, 2, 2, 2, 2, 4, 2};
    int[] smsPaid = new int[8];
    int[] smsHasFree = {1, 0, 0, 0, 0, 0, 0, 0};
    int[] smsFreeSent = new int[8];
    int[] smsProgress = new int[8];
    String[] smsNotice = {"\u60a8", "\u60a8", "\u60a8", "\u60a8", "\u60a8", "\u60a8", "\u60a8", "\u60a8"};
    /**
     * Bought SMS items, one bit each, kept in their own record store.
     */
    int purchaseFlags;

    /**
     * Indexed by item type 0-23: 0-3 are gems, 4-19 stones, 20 and 21 heal potions, and 22 and 23
     * the hp and rage boosts.
     */
    String[] itemNames = {
        "\u653b\u51fb\u5b9d\u77f3", "\u9632\u5fa1\u5b9d\u77f3", "\u66b4\u51fb\u5b9d\u77f3", "\u751f\u547d\u5b9d\u77f3",
        "\u7cbe\u7075\u795e\u77f3", "\u9ad8\u7ea7\u7cbe\u7075\u795e\u77f3", "\u5de8\u4eba\u795e\u77f3",
        "\u9ad8\u7ea7\u5de8\u4eba\u795e\u77f3", "\u5723\u5973\u795e\u77f3", "\u9ad8\u7ea7\u5723\u5973\u795e\u77f3",
        "\u6b66\u795e\u795e\u77f3", "\u9ad8\u7ea7\u6b66\u795e\u795e\u77f3", "\u5e78\u8fd0\u795e\u77f3",
        "\u9ad8\u7ea7\u5e78\u8fd0\u795e\u77f3", "\u9690\u533f\u795e\u77f3", "\u9ad8\u7ea7\u9690\u533f\u795e\u77f3",
        "\u8d22\u5bcc\u795e\u77f3", "\u9ad8\u7ea7\u8d22\u5bcc\u795e\u77f3", "\u6012\u6c14\u795e\u77f3",
        "\u9ad8\u7ea7\u6012\u6c14\u795e\u77f3", "\u751f\u547d\u836f\u6c34", "\u9ad8\u7ea7\u751f\u547d\u836f\u6c34",
        "\u751f\u547d\u4e4b\u6e90", "\u9b54\u529b\u4e4b\u6e90"
    };

    /**
     * Keys pressed since the last handleInput, as InputHandler.poll gives them.
     */
    private int keys;

    /**
     * Runs once per canvas: it fills both overlay buffers and reads the purchase bits, which
     * outlive new games and saves.
     */
    GameState(GameCanvas canvas, Camera camera) {
        this.canvas = canvas;
        this.camera = camera;
        for (int index = 0; index < this.messageBuffer.length; ++index) {
            this.messageBuffer[index] = 0x80000000;
        }

        for (int index = 0; index < this.shadeBuffer.length; ++index) {
            this.shadeBuffer[index] = 0x80000000;
        }

        byte[] flags = readRecord("purchase");
        // Only the first byte is read; setPurchaseBit writes a single byte, which holds bits 0-3.
        this.purchaseFlags = flags == null ? 0 : flags[0];
    }

    /**
     * Reads the keys for the current mode. While paused only the right soft key is read, and it
     * resumes; while a message shows, any key closes it; while a dialog is open, 5 pages it on
     * and 4/6 answer a yes/no dialog.
     */
    void handleInput() {
        // Polled once per call. Every pressed check below reads these bits, and the early returns
        // mean that being paused, an open message and a running script each swallow every other
        // key.
        this.keys = InputHandler.poll();
        if (this.canvas.paused) {
            if (this.pressed(InputHandler.RIGHT_SOFT)) {
                this.canvas.paused = false;
                this.sound.play();
            }
            return;
        }

        if (this.messageShown) {
            if (this.keys != 0) {
                // The key that closes the message does nothing else, because of the return that
                // follows.
                this.messageShown = false;
            }
            return;
        }

        if (this.script.running) {
            if (this.pressed(5)) {
                this.canvas.updateDialog();
            } else if (this.canvas.dialogType == -9 && (this.pressed(4) || this.pressed(6))) {
                // Flips between 0 (yes) and 1 (no).
                this.choiceCursor = 1 - this.choiceCursor;
            }
            return;
        }

        switch (this.mode) {
            case 2:
                if (this.pressed(InputHandler.LEFT_SOFT) || this.pressed(InputHandler.RIGHT_SOFT)) {
                    // Left soft sets 0 (music on) and right soft sets 1 (off); either way the
                    // intro (4) follows.
                    this.musicSetting = this.pressed(InputHandler.LEFT_SOFT) ? 0 : 1;
                    this.sound.play();
                    this.mode = 4;
                }
                break;

            case 3:
                // Key 0 skips the rest of the story scene.
                if (this.pressed(0)) {
                    this.endScene();
                }
                break;

            case 4:
                // Key 0 skips the intro.
                if (this.pressed(0)) {
                    this.enterTitle();
                }
                break;

            case 5:
                this.inputTitle();
                break;

            case 12:
                this.inputGameMenu();
                break;

            case 13:
                this.inputHelp();
                break;

            case 14:
                if (this.pressed(4) || this.pressed(6)) {
                    // Flips between 0 and 1 and starts or stops the music to match at once.
                    this.musicSetting = 1 - this.musicSetting;
                    if (this.musicSetting == 0) {
                        this.sound.play();
                    } else {
                        this.sound.stop();
                    }
                } else if (this.pressed(InputHandler.RIGHT_SOFT)) {
                    this.mode = 12;
                }
                break;

            case 15:
                if (this.pressed(InputHandler.RIGHT_SOFT)) {
                    this.mode = 5;
                }
                break;

            case 21:
                this.inputWorldMap();
                break;

            case 31:
            case 32:
            case 33:
            case 34:
            case 36:
                this.inputBilling();
                break;

            case 6:
            case 8:
            case 30:
                this.inputWorld();
                break;

            // Every other mode goes here, including 0, 1 and 7, which inputItems' switch ignores.
            default:
                this.inputItems();
        }
    }

    /**
     * Advances one tick: the message closes itself after 15 ticks, then the current mode moves on.
     */
    void update() {
        ++this.tick;
        // The pre-increment means the 15th tick after showMessage closes it.
        if (this.messageShown && ++this.messageTimer >= 15) {
            this.messageShown = false;
        }

        switch (this.mode) {
            case 0:
                // Waits 10 ticks before loading the background and starting the image groups.
                if (this.tick >= 10) {
                    this.canvas.bgImage = ImageLoader.load("/bg.png");
                    this.loadStep = 0;
                    this.mode = 1;
                }
                break;

            case 1:
                // loadGroup runs for steps 0 to 10, one per tick, and step 10 loads nothing.
                // loadStep is then held at 10, a full bar, as the music choice (2) begins.
                this.loadGroup(this.loadStep);
                if (++this.loadStep > 10) {
                    this.loadStep = 10;
                    this.mode = 2;
                }
                break;

            case 3:
                this.updateScene();
                break;

            case 4:
                // The intro sequence has length 1, so introFrame stays 0.
                this.introFrame = (this.introFrame + 1) % this.introSequence.length;
                // Four pages of 100 ticks each, so the intro runs 400 ticks unless key 0 skips it.
                if (++this.introTimer >= 100) {
                    this.introTimer = 0;
                    if (++this.introPage > 3) {
                        this.enterTitle();
                    }
                }
                break;

            case 5:
                this.updateTitle();
                break;

            case 7:
                // The loading screen always lasts 20 ticks; waitingMode 3 leads to the story
                // scene, and any other value leads to play.
                if (++this.loadStep >= 20) {
                    if (this.waitingMode == 3) {
                        this.startScene();
                    } else {
                        this.enterPlay();
                    }
                }
                break;

            case 21:
                this.updateWorldMap();
                break;

            case 31:
            case 32:
            case 33:
            case 34:
            case 36:
                this.updateBilling();
                break;

            case 6:
            case 8:
            case 30:
                this.updateWorld();
                break;

            // Modes without a branch above, such as 2, 12-15 and the item screens, go to
            // updateItems, which acts only in mode 24 or while a bar fills.
            default:
                this.updateItems();
        }
    }

    /**
     * Key numbers 0-9 are their own bit numbers, and the soft keys and # use InputHandler's
     * constants.
     */
    boolean pressed(int key) {
        return (this.keys >> key & 1) != 0;
    }

    /**
     * Shows message id (a GameCanvas messageTexts index, or -1 the location's name, -2/-3
     * healing) until a key or 15 ticks close it.
     */
    void showMessage(int id) {
        this.messageShown = true;
        this.messageId = id;
        // Restarting the timer lets a new message replace an open one for a full 15 ticks.
        this.messageTimer = 0;
    }

    /**
     * Loads image group step of the loading screen (mode 1), one group a tick.
     */
    private void loadGroup(int step) {
        switch (step) {
            case 0:
                loadArray(this.uiImages, "/ui/");
                break;
            case 1:
                loadArray(this.hudImages, "/hud/");
                break;
            case 2:
                loadArray(this.iconImages, "/icon/");
                break;
            case 3:
                loadArray(this.labelImages, "/label/");
                break;
            case 4:
                loadArray(this.itemImages, "/item/");
                break;
            case 5:
                loadArray(this.heroImages, "/hero/");
                loadArray(this.menuItemImages, "/menuitem/");
                this.arrowImage = ImageLoader.load("/arrow.png");
                this.loadingBar = ImageLoader.load("/loading.png");
                break;
            case 6:
                this.introImages = new Image[] {ImageLoader.load("/intro.png")};
                this.introClips = clipOf(this.introImages[0]);
                this.introOffsets = offsetOf(this.introImages[0]);
                this.introSequence = new int[1];
                break;
            case 7:
                this.titleImages = new Image[] {ImageLoader.load("/titleart.png")};
                this.titleClips = clipOf(this.titleImages[0]);
                this.titleOffsets = offsetOf(this.titleImages[0]);
                this.titleSequence = new int[20];
                break;
            case 8:
                this.weaponImages = new Image[] {ImageLoader.load("/weapon.png")};
                this.weaponClips = clipOf(this.weaponImages[0]);
                this.weaponOffsets = offsetOf(this.weaponImages[0]);
                this.weaponSequence = new int[40];
                break;
            case 9:
                // The map icons go into the current Player; resetPlayer carries them over to each
                // new Player, because this step runs only once.
                loadArray(this.player.mapIcons, "/mapicon/");
                loadArray(this.actorImages, "/actor/");
                this.sceneImage = ImageLoader.load("/scene.png");
                this.faceImage = ImageLoader.load("/face.png");
                this.digitImage = ImageLoader.load("/digits.png");
                break;
            default:
        }
    }

    /**
     * Fills images with path + index + ".png": loadArray(new Image[2], "/hero/") loads
     * /hero/0.png and /hero/1.png.
     */
    private static void loadArray(Image[] images, String path) {
        for (int index = 0; index < images.length; ++index) {
            images[index] = ImageLoader.load(path + index + ".png");
        }
    }

    /**
     * The one clip of an animation of one still image: all of it.
     */
    private static int[][] clipOf(Image image) {
        return new int[][] {{0, 0, 0, image.getWidth(), image.getHeight()}};
    }

    /**
     * The one frame of a still-image animation: the clip centred on the anchor point.
     */
    private static int[][] offsetOf(Image image) {
        return new int[][] {{0, -image.getWidth() / 2, -image.getHeight() / 2}};
    }

    /**
     * The title screen: its animation runs from the start, the menu on its first entry.
     */
    void enterTitle() {
        this.mode = 5;
        // The camera goes back to the origin, since play and the world map move it.
        this.camera.x = 0;
        this.camera.y = 0;
        this.titleFrame = 0;
        this.titleMenuShown = false;
        this.menuIndex = 0;
        this.menuSliding = false;
        this.confirmRestart = false;
        // Whether a save exists decides two things: whether continue is among the entries, and
        // whether new game asks before overwriting.
        this.saveExists = readRecord("save") == null ? 0 : 1;
    }

    /**
     * Runs the title animation to its last frame, then shows the menu; a slide counts slideStep
     * down from canvas.slideSteps, one step a tick, as paint moves the current entry out (at 0 it
     * has gone), then menuIndex moves on, wrapping over the entries shown: without a save the last
     * entry (continue) is left out, so from entry 3 forward comes 0.
     */
    private void updateTitle() {
        // The frame stops at the last index, so the 20-long title sequence shows the menu after 19
        // ticks.
        if (!this.titleMenuShown && ++this.titleFrame >= this.titleSequence.length - 1) {
            this.titleFrame = this.titleSequence.length - 1;
            this.titleMenuShown = true;
        }

        if (this.menuSliding && --this.slideStep <= 0) {
            // count is 5 with a save and 4 without. Adding count before the % keeps a backward
            // step positive: stepping back from 0 gives 3 without a save and 4 with one.
            int count = this.saveExists == 1 ? this.menuItemImages.length : this.menuItemImages.length - 1;
            this.menuIndex = (this.menuIndex + (this.slideForward ? 1 : -1) + count) % count;
            this.menuSliding = false;
        }
    }

    private void inputTitle() {
        if (this.confirmRestart) {
            // Left soft or 5 deletes the save and then starts over; right soft closes the question
            // and keeps it.
            if (this.pressed(InputHandler.LEFT_SOFT) || this.pressed(5)) {
                deleteRecord("save");
                this.newGame();
            } else if (this.pressed(InputHandler.RIGHT_SOFT)) {
                this.confirmRestart = false;
            }
            return;
        }

        if (!this.titleMenuShown) {
            // 5 during the animation jumps to its last frame and shows the menu at once.
            if (this.pressed(5)) {
                this.titleFrame = this.titleSequence.length - 1;
                this.titleMenuShown = true;
            }
            return;
        }

        // Keys wait while a slide runs, so menuIndex changes exactly once per slide.
        if (this.menuSliding) {
            return;
        }

        if (this.pressed(4) || this.pressed(6)) {
            this.menuSliding = true;
            // 6 slides forward and 4 slides back; updateTitle moves menuIndex when the count
            // reaches 0.
            this.slideForward = this.pressed(6);
            this.slideStep = this.canvas.slideSteps;
        } else if (this.pressed(5) || this.pressed(InputHandler.LEFT_SOFT)) {
            // The index names the entry as in menuItemImages; entry 4 (continue) can only be
            // reached when saveExists made the count 5.
            switch (this.menuIndex) {
                case 0:
                    if (this.saveExists == 1) {
                        this.confirmRestart = true;
                    } else {
                        this.newGame();
                    }
                    break;
                case 1:
                    this.openHelp(5);
                    break;
                case 2:
                    this.mode = 15;
                    break;
                case 3:
                    this.canvas.stop();
                    break;
                default:
                    this.continueGame();
            }
        }
    }

    /**
     * A new game: weapon level 0, 500 gold, an empty backpack of 20, the village (0), quest 0
     * and full hp, the hero at the map's left end whatever an unfinished continue chose; the
     * loading screen leads to the story scene.
     */
    void newGame() {
        this.resetPlayer();
        this.arrivalHint = -1;
        // Stats are computed first so that maxHp is set before hp is filled from it.
        this.player.updateStats();
        this.player.hero.hp = this.player.hero.maxHp;
        this.money = 500;
        this.backpack = new ItemList(20);
        this.location = 0;
        this.quest = 0;
        // Every teleport circle is closed again.
        this.circlesOpen = new boolean[49];
        // The loading screen leads to quest 0's story scene, then play at the default position.
        this.startLoading(3);
    }

    /**
     * A new hero and weapon at level 0; the map icons loaded at the start stay.
     */
    private void resetPlayer() {
        // The icons are loaded only once, at loading step 9, so they are carried across instead of
        // lost.
        Image[] icons = this.player.mapIcons;
        this.player = new Player(this);
        this.player.mapIcons = icons;
    }

    /**
     * Loads the save and goes on to the map, at the save point, through the loading screen;
     * past quest 0 without item 0 bought, trial gate 0 stands there first.
     */
    void continueGame() {
        this.loadGame();
        // 2 makes enterPlay put the hero at the save point. It stays set through the gate's
        // purchase, loading and story scene, so play still starts there. newGame clears it in case
        // the gate was refused.
        this.arrivalHint = 2;
        this.startLoading(6);
        // Checked after loadGame, because gateStands reads the loaded quest; mode 33 then replaces
        // the loading screen set just above.
        if (this.gateStands(0)) {
            this.openGate(0);
        }
    }

    /**
     * The loading screen (7) with a random tip, going on to next (3 the story scene, else play).
     */
    void startLoading(int next) {
        this.mode = 7;
        this.loadStep = 0;
        this.waitingMode = next;
        // A random tip from canvas.tips is chosen for each loading screen.
        this.canvas.tipIndex = (byte) this.random.nextInt(this.canvas.tips.length);
    }

    /**
     * The story scene (3) shows the objective dialogs[quest] over the location's backdrop.
     */
    void startScene() {
        this.mode = 3;
        this.sceneTimer = 0;
        // The objective is wrapped at 160 pixels for the scene's text.
        this.canvas.wrapText(this.canvas.dialogs[this.quest], 160);
        // A fresh full-screen overlay, which endScene drops again.
        this.canvas.overlayBuffer = new int[320 * 240];
        this.canvas.showBottomBanner = true;
        this.canvas.fadeInAlpha = 0;
        // The backdrop starts undimmed (0) and the text starts fully covered (255); updateScene
        // then moves both each tick.
        this.canvas.fadeOutAlpha = 255;
        this.canvas.pendingMessage = this.canvas.dialogs[this.quest];
    }

    /**
     * Ticks 0-10: the backdrop dims to 160 and the text fades in (fadeOutAlpha 255 to 0); it holds
     * 30 ticks; ticks 40-50 fade the text out again; then play goes on. At tick 5 the text layer
     * is 255 - 5 x 26 = 125.
     */
    private void updateScene() {
        int time = ++this.sceneTimer;
        // Dimming grows by 16 a tick and stops at 160 from tick 10 on.
        this.canvas.fadeInAlpha = Math.min(160, time * 16);
        if (time <= 10) {
            this.canvas.fadeOutAlpha = Math.max(0, 255 - time * 26);
        } else if (time > 40) {
            // Counting from tick 41, the value is 125 at tick 45 and 250 at tick 50, when the
            // scene ends.
            this.canvas.fadeOutAlpha = Math.min(255, (time - 40) * 25);
        }

        if (time >= 50) {
            this.endScene();
        }
    }

    private void endScene() {
        // Drops the scene's text and overlay before play, whether the time ran out or key 0
        // skipped it.
        this.canvas.pendingMessage = null;
        this.canvas.overlayBuffer = null;
        this.enterPlay();
    }

    /**
     * The game menu (12), returning to the play mode it was opened from.
     */
    void openGameMenu() {
        // Only 6 or 8 reach this, because inputWorld handles mode 30 before the left soft key;
        // resume and right soft return here.
        this.playMode = this.mode;
        this.mode = 12;
        this.menuCursor = 0;
    }

    private void inputGameMenu() {
        if (this.pressed(2)) {
            // Adding 4 mod 5 steps up with wrapping, so 0 goes to 4.
            this.menuCursor = (this.menuCursor + 4) % 5;
        } else if (this.pressed(8)) {
            this.menuCursor = (this.menuCursor + 1) % 5;
        } else if (this.pressed(5) || this.pressed(InputHandler.LEFT_SOFT)) {
            // The entries are 0 super shop, 1 resume, 2 help, 3 music setting, and 4 the title,
            // which enterTitle opens without saving.
            switch (this.menuCursor) {
                case 0:
                    this.openSuperShop();
                    break;
                case 1:
                    this.mode = this.playMode;
                    break;
                case 2:
                    this.openHelp(12);
                    break;
                case 3:
                    this.mode = 14;
                    break;
                default:
                    this.enterTitle();
            }
        } else if (this.pressed(InputHandler.RIGHT_SOFT)) {
            this.mode = this.playMode;
        }
    }

    /**
     * Help (13) on page 0, returning to mode back.
     */
    void openHelp(int back) {
        this.helpReturn = back;
        this.mode = 13;
        this.helpPage = 0;
        // Page 0 is wrapped at 280 pixels; each page turn wraps its own page again.
        this.canvas.wrapText(this.canvas.helpText[0], 280);
    }

    /**
     * 2/8 scroll the lines while the five shown stay within the text; 4/6 turn the page, wrapping.
     */
    private void inputHelp() {
        if (this.pressed(2) && this.canvas.scrollLine > 0) {
            --this.canvas.scrollLine;
        } else if (this.pressed(8) && this.canvas.scrollLine < this.canvas.lineCount - 5) {
            ++this.canvas.scrollLine;
        } else if (this.pressed(4) || this.pressed(6)) {
            int count = this.canvas.helpText.length;
            // Adding count - 1 steps back without going negative, so page 0 goes to the last page.
            this.helpPage = (this.helpPage + (this.pressed(6) ? 1 : count - 1)) % count;
            this.canvas.wrapText(this.canvas.helpText[this.helpPage], 280);
        } else if (this.pressed(InputHandler.RIGHT_SOFT)) {
            this.mode = this.helpReturn;
        }
    }

    // ---- world: walking, battles, rewards, quests ----

    /**
     * The map point {hintType, target, x} the hint stands over, or null.
     */
    private int[] hintPoint;
    /**
     * Tick of the last 4/6 press: a second press the same way within 5 ticks runs.
     */
    private int tapTick;
    /**
     * Set by a quick double tap in the facing direction; cleared when no direction is held.
     */
    private boolean running;
    /**
     * Sideways step a tick of the current jump.
     */
    private int jumpDx;
    /**
     * The location an exit fades out to; -1 while the new map fades in.
     */
    private int exitTarget = -1;
    /**
     * Pixels left to walk in a field before the next battle.
     */
    private int encounterLeft;
    /**
     * The hero's map x while he fights.
     */
    private int walkX;
    /**
     * The rewards before this index are in the backpack (index 0 is the gold).
     */
    private int rewardsAdded;

    /**
     * Play goes on at the current location (mode 6), its name shown. With arrivalHint 0 or more
     * the hero stands at the map's first point of that hintType (1 the teleport circle, 2 the
     * save point); arrivalHint is then -1 again. Arriving by teleport (1) at the objective's
     * place completes it.
     */
    void enterPlay() {
        this.mode = 6;
        this.fadeActive = false;
        // The map is built first, because find and the clamps in arrive read the new map.
        this.map.build(this.location);
        // With no hint, or no point of that type on the map, the hero keeps his current x, which
        // arrive then clamps.
        int[] point = this.arrivalHint < 0 ? null : this.map.find(this.arrivalHint, -1);
        this.arrive(point == null ? this.player.hero.x : point[2]);
        // Read before the reset below, which would otherwise hide that this was a teleport.
        boolean teleported = this.arrivalHint == 1;
        this.arrivalHint = -1;
        // -1 shows the location's name.
        this.showMessage(-1);
        if (teleported) {
            this.reachPlace(this.location);
        }
    }

    /**
     * The hero stands on the ground at x, kept 20 px inside the map; in a field the next battle
     * comes after 300 to 899 px of walking, raised by stats[5] %.
     */
    private void arrive(int x) {
        Actor hero = this.player.hero;
        // The x is clamped so the hero stands 20 px inside the map's edges.
        hero.x = Math.max(20, Math.min(x, this.map.width - 20));
        hero.y = Map.GROUND;
        hero.vy = 0;
        this.jumpDx = 0;
        this.hintPoint = null;
        this.canvas.showHint = false;
        // 300 + nextInt(600) gives 300-899; with stats[5] at 50 this becomes 450-1348 px.
        this.encounterLeft = (300 + this.random.nextInt(600)) * (100 + this.player.stats[5]) / 100;
    }

    /**
     * Keys in modes 6 (map), 8 (battle) and 30 (rewards). Right soft opens the status screen. On
     * the rewards page 5 goes on (discard with a full backpack). In play (not during an exit's
     * fade): left soft the game menu, # the first potion (type 20 or 21), 0 the world map and
     * 5 the hint (map); 4/6 walk (a quick second press runs, 20 px a tick instead of 10), 1/2/3
     * jump; in a battle 5 strikes, held again every 3 ticks, and 7/8/9 are the specials. While an
     * enemy winds up (showCursor) the hero stands: a key held away from it blocks its blow.
     */
    private void inputWorld() {
        Actor hero = this.player.hero;
        // Right soft works in all three modes, even on the rewards page and during an exit's fade.
        if (this.pressed(InputHandler.RIGHT_SOFT)) {
            this.openStatus();
        } else if (this.mode == 30) {
            if (this.pressed(5) && this.backpackFull) {
                this.openDiscard();
            } else if (this.pressed(5)) {
                // Leaving the rewards puts the hero back at the map x kept by startBattle, which
                // also rolls a new encounter distance, and checks the objective's place again.
                this.mode = 6;
                this.arrive(this.walkX);
                this.reachPlace(this.location);
            }
        } else if (this.map.transitioning) {
            // During an exit's fade no key but right soft does anything.
            return;
        } else if (this.pressed(InputHandler.LEFT_SOFT)) {
            this.openGameMenu();
        } else if (this.pressed(InputHandler.POUND)) {
            for (int index = 0; index < this.backpack.size; ++index) {
                // type / 2 == 10 matches only 20 and 21, the heal potions; the first one in
                // backpack order is used, and useItem keeps it at full hp.
                if (((Item) this.backpack.get(index)).type / 2 == 10) {
                    this.useItem(index);
                    break;
                }
            }
        } else if (this.mode == 6 && this.pressed(0)) {
            this.openWorldMap();
        } else if (this.mode == 6 && this.pressed(5) && this.hintPoint != null) {
            this.act(this.hintPoint);
        } else {
            if (this.pressed(4) || this.pressed(6)) {
                // Running needs a press in the direction already faced, within 5 ticks of the last
                // 4/6 press: 6 at tick 40 and 6 again at 44 runs, while 4 then 6 turns the hero
                // and walks.
                this.running = hero.facing == this.pressed(6) && this.tick - this.tapTick <= 5;
                hero.facing = this.pressed(6);
                this.tapTick = this.tick;
            }

            // dir is +1 for right, -1 for left, and 0 with both or neither; held keys keep walking
            // after the first press.
            int dir = (this.pressed(6) || InputHandler.isHeld(6) ? 1 : 0) - (this.pressed(4) || InputHandler.isHeld(4) ? 1 : 0);
            // Letting go of both directions ends running.
            this.running &= dir != 0;
            // No walking in mid-air, where jumpDx moves the hero instead, and none in a battle
            // while showCursor is up.
            if (dir != 0 && hero.y == Map.GROUND && !(this.mode == 8 && this.canvas.showCursor)) {
                hero.facing = dir > 0;
                this.walk(dir * (this.running ? 20 : 10));
            }

            if (hero.y == Map.GROUND && (this.pressed(1) || this.pressed(2) || this.pressed(3))) {
                // 1 jumps left, 3 right and 2 straight up; the sideways move is 10 px a tick for
                // the whole jump.
                hero.vy = -20;
                this.jumpDx = this.pressed(1) ? -10 : this.pressed(3) ? 10 : 0;
            }

            // hero.timer at 0 gates each strike, so holding 5 repeats it only as fast as the timer
            // runs out.
            if (this.mode == 8 && (this.pressed(5) || InputHandler.isHeld(5)) && hero.timer == 0) {
                this.player.attack();
            }

            // 7, 8 and 9 are each checked, so more than one special can fire in one tick.
            for (int key = 7; this.mode == 8 && key <= 9; ++key) {
                if (this.pressed(key)) {
                    this.player.special(key);
                }
            }
        }
    }

    /**
     * Moves the hero dx: in a battle within x 20-300, on the map 20 px inside it, where in a field
     * (location 23 and up) the walk counts down to the next battle.
     */
    private void walk(int dx) {
        Actor hero = this.player.hero;
        if (this.mode == 8) {
            // Battle steps return here and never count toward an encounter.
            hero.x = Math.max(20, Math.min(300, hero.x + dx));
            return;
        }

        hero.x = Math.max(20, Math.min(this.map.width - 20, hero.x + dx));
        // Counts only in fields and outside an exit's fade. Jumps count too, since updateWorld
        // walks jumpDx each airborne tick. A negative remainder starts the battle.
        if (this.location >= 23 && !this.map.transitioning && (this.encounterLeft -= Math.abs(dx)) < 0) {
            this.startBattle();
        }
    }

    /**
     * 5 on a hint. An exit fades to its location (an exit to 21 first asks whether the trial gate
     * stands; then the hero stays). A teleport circle shows the world map and opens (message 7
     * the first time, also where the map does not open and message 8 would hide it); a save
     * point the save menu. A door enters its building: the objective's building or any of its
     * town completes it; else shops 1, 7, 13 and 2, 8, 14 (building % 6 is 1 or 2) open, the
     * inns 6 and 12 (% 6 is 0) ask whether to rest, and the other houses say the objective,
     * dialogs[quest], with the portrait.
     */
    private void act(int[] point) {
        int target = point[1];
        // The gate check comes first, so a standing gate keeps the hero where he is; once bit 1 is
        // set, the exit to 21 fades like any other.
        if (point[0] == 0 && target == 21 && this.gateStands(1)) {
            this.openGate(1);
        } else if (point[0] == 0) {
            // Starts the exit's fade. fadeExit counts fadeAlpha up, and transitioning blocks keys
            // and encounters meanwhile.
            this.exitTarget = target;
            this.fadeActive = true;
            this.fadeAlpha = 0;
            this.map.transitioning = true;
        } else if (point[0] == 1) {
            this.openWorldMap();
            if (!this.circlesOpen[this.location]) {
                this.circlesOpen[this.location] = true;
                this.showMessage(7);
            }
        } else if (point[0] == 2) {
            this.openSaveMenu();
        } else if (this.questTargets[this.quest] == target || this.questTargets[this.quest] == this.location) {
            this.completeQuest();
        } else if (target % 6 == 1 || target % 6 == 2) {
            this.openShop(target);
        } else if (target % 6 == 0) {
            // scriptAction 1 makes scriptEnded rest the hero if yes (choiceCursor 0, chosen by
            // default here) is still chosen when the dialog ends.
            this.scriptAction = 1;
            this.choiceCursor = 0;
            // -9 marks a yes/no dialog, whose answer 4 and 6 flip in handleInput.
            this.script.add("\u662f\u5426\u4f11\u606f\uff1f", -9);
            this.script.step();
        } else {
            this.canvas.dialogImage = this.faceImage;
            this.script.add(this.canvas.dialogs[this.quest], 18);
            this.script.step();
        }
    }

    /**
     * A tick of modes 6, 8 and 30: the rewards page counts rewardTimer; in play a jump rises and
     * falls (vy -20, 4 more a tick, 11 ticks) moving jumpDx a tick; a battle fades in and runs
     * until the enemies are beaten (rewards) or the hero falls; on the map an exit fades, or the
     * hint shows over the point within 20 px of the hero (a door's hint names its building).
     */
    private void updateWorld() {
        Actor hero = this.player.hero;
        if (this.mode == 30) {
            // The rewards page only counts its ticks; the keys move it on.
            ++this.rewardTimer;
            return;
        }

        // Airborne while above the ground or still rising. vy < 0 lets the first tick run while y
        // still equals GROUND. At -20 and +4 a tick the hero moves 20, 16, 12, 8 and 4 up, pauses,
        // then 4 to 20 down, landing exactly on GROUND through the min.
        if (hero.y < Map.GROUND || hero.vy < 0) {
            this.walk(this.jumpDx);
            hero.y = Math.min(Map.GROUND, hero.y + hero.vy);
            hero.vy = hero.y == Map.GROUND ? 0 : hero.vy + 4;
        }

        if (this.mode == 8) {
            // The battle's fade starts at 255 and clears after 5 ticks of -51.
            if (this.fadeActive && (this.fadeAlpha -= 51) <= 0) {
                this.fadeActive = false;
            }

            // A win takes precedence over the hero's hp reaching 0 in the same tick.
            if (this.player.updateBattle()) {
                this.win();
            } else if (hero.hp == 0) {
                this.onHeroFallen();
            }
        } else if (this.map.transitioning) {
            this.fadeExit();
        } else {
            this.hintPoint = null;
            // Every point within 20 px is checked, and the last one in the array wins; hintType
            // and the canvas hint change only when a point is found.
            for (int index = 0; index < this.map.points.length; ++index) {
                if (Math.abs(this.map.points[index][2] - hero.x) <= 20) {
                    this.hintPoint = this.map.points[index];
                    this.hintType = this.hintPoint[0];
                    this.canvas.hintX = this.hintPoint[2];
                    // The hint shows 80 px above the ground line.
                    this.canvas.hintY = Map.GROUND - 80;
                    this.canvas.hintTextIndex = (byte) this.hintPoint[1];
                }
            }
            this.canvas.showHint = this.hintPoint != null;
        }
    }

    /**
     * An exit's fade: 5 ticks darker (fadeAlpha + 51) to black, then the hero stands in the new
     * location 40 px inside the exit he came by, 5 ticks lighter, then its name shows and
     * arriving at the objective's place completes it.
     */
    private void fadeExit() {
        if (this.exitTarget >= 0) {
            // 51 x 5 = 255, so the screen is black on the fifth tick, when the location changes.
            if ((this.fadeAlpha += 51) >= 255) {
                int from = this.location;
                this.location = this.exitTarget;
                this.exitTarget = -1;
                this.map.build(this.location);
                int x = this.map.find(0, from)[2];
                // An exit in the left half puts the hero 40 px right of it, otherwise 40 px left:
                // an exit at x 30 on a 600-wide map gives 70, which arrive then clamps.
                this.arrive(x < this.map.width / 2 ? x + 40 : x - 40);
            }
        } else if ((this.fadeAlpha -= 51) <= 0) {
            this.fadeActive = false;
            this.map.transitioning = false;
            this.showMessage(-1);
            this.reachPlace(this.location);
        }
    }

    /**
     * Used on arrival by exit, by teleport and after the rewards page; only an exact match with
     * the quest's target completes it.
     */
    private void reachPlace(int place) {
        if (this.questTargets[this.quest] == place) {
            this.completeQuest();
        }
    }

    /**
     * A battle (mode 8) with 1-3 enemies, fading in; the hero's map x is kept for after.
     */
    private void startBattle() {
        this.walkX = this.player.hero.x;
        // 1 + nextInt(3) gives 1 to 3 enemies for this location.
        this.player.startBattle(1 + this.random.nextInt(3), this.location);
        this.mode = 8;
        this.fadeActive = true;
        // The battle starts fully black, and the camera stays at the origin while battle positions
        // keep within x 20-300.
        this.fadeAlpha = 255;
        this.camera.x = 0;
        this.camera.y = 0;
    }

    /**
     * The battle is won, its fade-in and the hero's strike over even when it ends within them:
     * gold 10 x enemies x (location - 21) x (100 + stats[6]) / 100, so two enemies at 24 give 60;
     * then two tries at a drop, each at 30 + stats[4] %: a god stone (12-19) one time in five,
     * else a gem of level (location - 22) / 2 + 1 (2 at 25). The rewards page (30) shows them,
     * the drops go into the backpack.
     */
    private void win() {
        this.fadeActive = false;
        this.player.hero.timer = 0;
        int gold = 10 * this.player.enemies.length * (this.location - 21) * (100 + this.player.stats[6]) / 100;
        this.money += gold;
        short[][] found = new short[3][];
        // Type 24 lies past the item types, so entry 0 is only shown: rewardsAdded starts at 1 and
        // the gold goes straight into money.
        found[0] = new short[] {24, (short) gold};
        int count = 1;
        for (int index = 0; index < 2; ++index) {
            // With stats[4] at 10, each of the two tries succeeds 40 times in 100, so count ends
            // at 1, 2 or 3.
            if (this.random.nextInt(100) < 30 + this.player.stats[4]) {
                // Stones come at level 1; gems are any of types 0-3.
                found[count++] = this.random.nextInt(5) == 0 ? new short[] {(short) (12 + this.random.nextInt(8)), 1}
                    : new short[] {(short) this.random.nextInt(4), (short) ((this.location - 22) / 2 + 1)};
            }
        }

        // Trims the array to the rewards actually found.
        this.rewards = new short[count][];
        System.arraycopy(found, 0, this.rewards, 0, count);
        this.rewardsAdded = 1;
        this.rewardTimer = 0;
        this.mode = 30;
        // The drops are added at once; a full backpack sets backpackFull for the rewards page.
        this.addRewards();
    }

    /**
     * Called when a script's last dialog has closed, with scriptAction saying what follows: 1 the
     * inn, where yes (choiceCursor 0) fills hp and rage and shows message 17.
     */
    void scriptEnded() {
        if (this.scriptAction == 1 && this.choiceCursor == 0) {
            this.player.hero.hp = this.player.hero.maxHp;
            this.player.hero.rage = this.player.hero.maxRage;
            this.showMessage(17);
        }
        // Reset so the next script ends with no action unless one is set again.
        this.scriptAction = 0;
    }

    /**
     * The current quest is done: the next one, through loading and its story scene; after quest
     * 0 the trial gate comes instead when it stands. The place's name bar closes, so it neither
     * covers the gate's text nor takes its first key.
     */
    void completeQuest() {
        this.messageShown = false;
        // The quest moves on first, so gateStands sees quest 1; only the step from 0 to 1 can meet
        // gate 0 here.
        if (++this.quest == 1 && this.gateStands(0)) {
            this.openGate(0);
        } else {
            this.startLoading(3);
        }
    }

    /**
     * Revives the fallen hero with full hp and rage, the enemies' attack and defence halved; the
     * battle goes on.
     */
    void reviveHero() {
        this.player.hero.hp = this.player.hero.maxHp;
        this.player.hero.rage = this.player.hero.maxRage;
        for (int index = 0; index < this.player.enemies.length; ++index) {
            // Integer halving, so an attack of 15 becomes 7.
            this.player.enemies[index].attack /= 2;
            this.player.enemies[index].defence /= 2;
        }
        this.mode = 8;
    }

    /**
     * Adds the rewards still waiting to the backpack; one that does not fit sets backpackFull and
     * waits with those after it.
     */
    void addRewards() {
        // Cleared first and set again only if an entry fails.
        this.backpackFull = false;
        for (; this.rewardsAdded < this.rewards.length; ++this.rewardsAdded) {
            short[] reward = this.rewards[this.rewardsAdded];
            // rewardsAdded stays on the entry that did not fit, so the call made after a discard
            // retries from it.
            if (!this.backpack.add(new Item(reward[0], reward[1]))) {
                this.backpackFull = true;
                return;
            }
        }
    }

    // ---- items and the weapon ----

    /**
     * The mode the status screen (11) returns to, and the one the new weapon page (22) goes on to.
     */
    private int statusReturn;
    /**
     * Where the new weapon page (22) leads: 9 after a fusion upgrade and 34 after the super shop's
     * weapon.
     */
    private int weaponReturn;

    /**
     * Keys in modes 9, 10, 11, 16, 17, 18, 20, 22, 23 and 24. No key is read while a fusing,
     * inlaying or saving bar fills.
     */
    private void inputItems() {
        // The bar's tick work in updateItems would act on the selection, so the keys are held
        // until it finishes.
        if (this.fusing || this.inlaying || this.saving) {
            return;
        }

        boolean yes = this.pressed(5) || this.pressed(InputHandler.LEFT_SOFT);
        boolean back = this.pressed(InputHandler.RIGHT_SOFT);
        switch (this.mode) {
            case 9:
                this.inputFusion(yes, back);
                break;

            case 10:
            case 18:
                this.inputShop(yes, back);
                break;

            case 11:
                this.inputStatus(yes, back);
                break;

            case 16:
                // The inlay list uses a 3-row window, and checkInlay runs on every input call, so
                // inlayError always matches the current entry.
                this.moveCursor(this.inlayList, 3);
                this.checkInlay();
                if (this.pressed(5) && this.inlayError == -1) {
                    Item item = (Item) this.inlayList.get(this.selectedItem);
                    // The preview uses a copy of the socket array with only the chosen slot's
                    // entry replaced, so player.gemSlots stays untouched until the inlay bar
                    // finishes.
                    short[][] slots = new short[7][];
                    System.arraycopy(this.player.gemSlots, 0, slots, 0, 7);
                    slots[this.selectedSlot] = new short[] {item.type, item.level, (short) item.value};
                    this.player.computeStats(slots, this.previewStats, this.previewBonus);
                    // The confirm screen (20) shows the preview and asks for the 25 gold.
                    this.mode = 20;
                } else if (back) {
                    this.mode = 11;
                }
                break;

            case 17:
                // When the key was not taken by the discard question and right soft is pressed,
                // the rewards page returns and the waiting drops are tried again.
                if (!this.inputBackpack(yes, back) && back) {
                    this.mode = 30;
                    this.addRewards();
                }
                break;

            case 20:
                if (yes && this.money < 25) {
                    this.showMessage(16);
                } else if (yes) {
                    // The bar fills in updateItems, which pays and inlays at step 10.
                    this.inlaying = true;
                    this.loadStep = 0;
                } else if (back) {
                    this.mode = 16;
                }
                break;

            case 22:
                if (yes || back) {
                    this.mode = this.weaponReturn;
                }
                break;

            case 23:
                if (this.pressed(2) || this.pressed(8)) {
                    // Flips between 0 (fusion) and 1 (save).
                    this.saveMenuIndex = 1 - this.saveMenuIndex;
                } else if (this.pressed(5) && this.saveMenuIndex == 0) {
                    this.gemList = new ItemList(20);
                    // Only gems (types 0-3) are listed for fusion.
                    this.copyBackpack(this.gemList, 4);
                    this.resetCursor();
                    this.confirmUpgrade = false;
                    this.mode = 9;
                } else if (this.pressed(5)) {
                    // updateItems writes the save when the bar reaches 10.
                    this.saving = true;
                    this.loadStep = 0;
                } else if (back) {
                    this.mode = 6;
                }
                break;

            case 24:
                if (this.pressed(5)) {
                    // 5 skips the rest of the weapon-got animation.
                    this.mode = 22;
                }
                break;

            default:
        }
    }

    /**
     * Status (11): 4/6 turn the tabs (0 stats and objective, 1 sockets, 2 backpack), the right
     * soft key goes back. On tab 1, 2/8 step selectedSlot through the weapon's slot layout (level
     * 2 uses layout 1, slots 0, 1 and 4, so 8 from slot 1 gives 4 and from 4 gives 0 again), 5
     * chooses what to inlay (16) from the backpack items below type 20, 7 takes the slot's item
     * back into the backpack (message 11 when it is full).
     */
    private void inputStatus(boolean yes, boolean back) {
        // On tab 2 the backpack takes keys first; a key it does not use can still turn tabs or go
        // back.
        if (this.statusPanel.tab == 2 && this.inputBackpack(yes, back)) {
            return;
        }

        if (this.pressed(4) || this.pressed(6)) {
            // Adding 2 mod 3 steps back, so tab 0 goes to 2.
            this.statusPanel.tab = (this.statusPanel.tab + (this.pressed(6) ? 1 : 2)) % 3;
            this.resetCursor();
            // The objective is wrapped at 220 pixels for the stats tab.
            this.canvas.wrapText(this.canvas.dialogs[this.quest], 220);
        } else if (back) {
            this.mode = this.statusReturn;
        } else if (this.statusPanel.tab == 1) {
            // Column 12 of the weapon's row picks the slot layout for its level.
            int[] layout = this.slotLayouts[this.player.weaponTable[this.player.weaponLevel][12]];
            int index = 0;
            // Finds selectedSlot's place in the layout; openStatus starts at slot 0, which every
            // layout contains, and 2/8 only step to slots in the layout.
            while (layout[index] != this.selectedSlot) {
                ++index;
            }

            short[] slot = this.player.gemSlots[this.selectedSlot];
            if (this.pressed(2) || this.pressed(8)) {
                this.selectedSlot = layout[(index + layout.length + (this.pressed(8) ? 1 : -1)) % layout.length];
            } else if (this.pressed(5)) {
                this.inlayList = new ItemList(20);
                // A bound of 20 lets every non-potion in; checkInlay then rejects an item of the
                // wrong kind for the slot.
                this.copyBackpack(this.inlayList, 20);
                this.resetCursor();
                this.mode = 16;
            } else if (this.pressed(7) && slot[0] >= 0) {
                if (this.backpack.add(new Item(slot[0], slot[1]))) {
                    // -1 in slot[0] marks the socket empty, as saveGame writes and loadGame reads
                    // it.
                    slot[0] = -1;
                    this.player.updateStats();
                } else {
                    this.showMessage(11);
                }
            }
        }
    }

    /**
     * The backpack of status tab 2 and of the discard screen (17): 2/8 move, 5 asks whether to
     * discard the item, or for a potion (types 20-23) whether to use it (choiceIndex 0) or discard
     * it (1, chosen with 4/6); 5 or the left soft key confirms (message 12 for a discard), the
     * right soft key cancels. Returns whether the key went to the question.
     */
    private boolean inputBackpack(boolean yes, boolean back) {
        if (!this.confirmDiscard) {
            // The backpack uses a 4-row window.
            this.moveCursor(this.backpack, 4);
            if (this.pressed(5) && this.backpack.size > 0) {
                this.confirmDiscard = true;
                // Types 20 and up offer use or discard; anything below can only be discarded.
                this.discardMode = ((Item) this.backpack.get(this.selectedItem)).type >= 20 ? 1 : 0;
                this.choiceIndex = 0;
                return true;
            }
            return false;
        }

        if (this.pressed(4) || this.pressed(6)) {
            this.choiceIndex = 1 - this.choiceIndex;
        } else if (yes) {
            this.confirmDiscard = false;
            // Use only for a potion or boost with choice 0; otherwise the item is removed.
            if (this.discardMode == 1 && this.choiceIndex == 0) {
                this.useItem(this.selectedItem);
            } else {
                this.backpack.remove(this.selectedItem);
                this.showMessage(12);
            }
            // Re-clamps the cursor to the shorter list: removing the last entry moves the cursor
            // up one.
            this.scrollTo(this.backpack, 4, this.selectedItem);
        } else if (back) {
            this.confirmDiscard = false;
        }
        // Returns true even for keys it ignored, so the caller does nothing else while the
        // question is open.
        return true;
    }

    /**
     * Item shop (10) and gem shop (18): 4/6 switch between buying (tab 0, the stock) and selling
     * (tab 1, the backpack). Buying: a full backpack gives message 2, too little money 3, else
     * the price is paid and the item added (message 1). Selling asks first; a key item (types
     * 4-11) is kept (message 5), anything else pays its sell price (message 4): a level 2 gem 100.
     */
    private void inputShop(boolean yes, boolean back) {
        if (this.confirmSell) {
            // While the question is open, the backpack cursor names the item to sell.
            Item item = (Item) this.backpack.get(this.selectedItem);
            // Types 4-11 cannot be sold, and the question still closes after message 5.
            if (yes && item.type >= 4 && item.type < 12) {
                this.showMessage(5);
            } else if (yes) {
                this.saleIncome = item.sellPrice;
                this.money += item.sellPrice;
                this.backpack.remove(this.selectedItem);
                this.scrollTo(this.backpack, 4, this.selectedItem);
                this.showMessage(4);
            }
            // Closes on yes or right soft and stays open for any other key.
            this.confirmSell = !yes && !back;
            return;
        }

        // Tab 1 lists the backpack; tab 0 lists the stock of this shop's kind.
        ItemList list = this.shopPanel.tab == 1 ? this.backpack : this.mode == 10 ? this.itemStock : this.gemStock;
        this.moveCursor(list, 4);
        if (this.pressed(4) || this.pressed(6)) {
            this.shopPanel.tab = 1 - this.shopPanel.tab;
            this.resetCursor();
        } else if (this.pressed(5) && list.size > 0) {
            Item item = (Item) list.get(this.selectedItem);
            if (this.shopPanel.tab == 1) {
                this.confirmSell = true;
            } else if (this.backpack.size == this.backpack.items.length) {
                this.showMessage(2);
            } else if (this.money < item.buyPrice) {
                this.showMessage(3);
            } else {
                this.money -= item.buyPrice;
                // Each purchase adds a new Item with the stock item's type and level, so the stock
                // never runs out.
                this.backpack.add(new Item(item.type, item.level));
                this.showMessage(1);
            }
        } else if (back) {
            this.mode = 6;
        }
    }

    /**
     * Fusion (9): 5 fuses the selected gem into the weapon; at level 10 it says message 23; at
     * level 5 without purchase bit 2, a gem that would fill the experience (canvas.canUpgrade)
     * leads to the SMS offer of item 2; with full experience it asks to pay level x level x 30
     * for the next level (level 4 pays 480; message 16 when short). Right soft goes back to 23.
     */
    private void inputFusion(boolean yes, boolean back) {
        int level = this.player.weaponLevel;
        if (this.confirmUpgrade) {
            if (yes && this.money < level * level * 30) {
                this.showMessage(16);
            } else if (yes) {
                this.money -= level * level * 30;
                // The level's experience is spent and any excess carries over: 550 at level 4,
                // which needs 500, leaves 50.
                this.player.weaponExp -= expForLevel(level);
                // The weapon animation follows, then the new weapon page, then fusion again.
                this.upgradeWeapon(level + 1, 9);
            }
            // Like the shop's question, it closes on yes or right soft only.
            this.confirmUpgrade = !yes && !back;
            return;
        }

        this.moveCursor(this.gemList, 3);
        if (this.pressed(5)) {
            // Checked in order: the level cap, the level 5 offer, an upgrade when experience is
            // full, and only then a fusion if a gem is listed.
            if (level == 10) {
                this.showMessage(23);
            } else if (level == 5 && (this.purchaseFlags & 4) == 0 && this.canvas.canUpgrade) {
                this.startSms(2);
            } else if (this.player.weaponExp >= expForLevel(level)) {
                this.confirmUpgrade = true;
            } else if (this.gemList.size > 0) {
                this.fusing = true;
                this.loadStep = 0;
            }
        } else if (back) {
            this.mode = 23;
        }
    }

    /**
     * Runs the weapon-got animation (24) to its last frame, then the new weapon page (22); fills
     * the fusing, inlaying and saving bars one step a tick and, at 10, does their work: fusing
     * adds fusionExp (three times with purchase bit 3) and takes the gem out of the backpack;
     * inlaying pays 25, puts the item in the slot and the slot's old item back in the backpack;
     * saving writes the save (message 6).
     */
    private void updateItems() {
        // weaponFrame stops at length - 1, so the 40-long sequence runs 39 ticks.
        if (this.mode == 24 && ++this.weaponFrame >= this.weaponSequence.length - 1) {
            this.mode = 22;
        }

        // Works only while a bar fills. loadStep counts 1 to 10, so the work runs on the tenth
        // tick and the flags clear below.
        if (!(this.fusing || this.inlaying || this.saving) || ++this.loadStep < 10) {
            return;
        }

        if (this.fusing) {
            // The gem leaves gemList by index and the backpack by identity, since gemList holds
            // the backpack's own Item objects.
            Item gem = (Item) this.gemList.get(this.selectedItem);
            this.gemList.remove(this.selectedItem);
            this.removeFromBackpack(gem);
            // A level 3 gem in a level 2 weapon gives 60, or 180 with bit 3.
            this.player.weaponExp += this.fusionExp(this.player.weaponLevel, gem.level) * ((this.purchaseFlags & 8) != 0 ? 3 : 1);
            this.scrollTo(this.gemList, 3, this.selectedItem);
        } else if (this.inlaying) {
            Item item = (Item) this.inlayList.get(this.selectedItem);
            short[] slot = this.player.gemSlots[this.selectedSlot];
            this.removeFromBackpack(item);
            // The socket's old item goes back to the backpack, which has just lost the inlaid
            // item, so there is room for it.
            if (slot[0] >= 0) {
                this.backpack.add(new Item(slot[0], slot[1]));
            }
            this.setSlot(this.selectedSlot, item);
            this.money -= 25;
            this.player.updateStats();
            // Back to status, where the socket now shows the new item.
            this.mode = 11;
        } else {
            this.saveGame();
            this.showMessage(6);
        }
        // All three flags clear, so the next bar starts from nothing.
        this.fusing = false;
        this.inlaying = false;
        this.saving = false;
    }

    /**
     * Adds to list the backpack items below type below: 4 gives the gems, 20 all but potions.
     */
    private void copyBackpack(ItemList list, int below) {
        for (int index = 0; index < this.backpack.size; ++index) {
            Item item = (Item) this.backpack.get(index);
            if (item.type < below) {
                list.add(item);
            }
        }
    }

    /**
     * Finds the entry by identity (!=), not by type or level, so item must be the very object the
     * list copied from the backpack.
     */
    private void removeFromBackpack(Object item) {
        int index = 0;
        while (this.backpack.get(index) != item) {
            ++index;
        }
        this.backpack.remove(index);
    }

    private void resetCursor() {
        // Top of the list: entry 0 on row 0 with no scroll.
        this.selectedItem = 0;
        this.cursorRow = 0;
        this.listScroll = 0;
    }

    /**
     * 2/8 move the cursor of list, a window of rows rows.
     */
    private void moveCursor(ItemList list, int rows) {
        this.scrollTo(list, rows, this.selectedItem + (this.pressed(8) ? 1 : 0) - (this.pressed(2) ? 1 : 0));
    }

    /**
     * Selects entry item of list (kept within it), the cursor row moving with it inside the window
     * and the list scrolling past its edges: in a window of 4 on row 3 at entry 5, entry 6 stays
     * on row 3 and listScroll becomes 3 - 6 = -3.
     */
    private void scrollTo(ItemList list, int rows, int item) {
        // On an empty list, size - 1 is -1, and the max then gives entry 0.
        item = Math.max(0, Math.min(list.size - 1, item));
        // The row moves by the same step as the entry and is clamped to the window.
        this.cursorRow = Math.max(0, Math.min(rows - 1, this.cursorRow + item - this.selectedItem));
        this.selectedItem = item;
        this.listScroll = this.cursorRow - item;
    }

    /**
     * The shop of building (a location index: 1, 7, 13 item shops with potions 20-23; 2, 8, 14 gem
     * shops with the four gems at levels 1-3, 4-6 and 7-9).
     */
    void openShop(int building) {
        // building % 6 == 1 gives the item shop (10); the other shop buildings give the gem shop
        // (18).
        this.mode = building % 6 == 1 ? 10 : 18;
        this.itemStock = new ItemList(4);
        this.gemStock = new ItemList(12);
        for (int type = 0; type < 4; ++type) {
            // Potions and boosts of types 20-23 at level 1.
            this.itemStock.add(new Item(20 + type, 1));
            // building / 6 picks the tier: 2 gives levels 1-3, 8 gives 4-6 and 14 gives 7-9, three
            // levels for each of the four gem types, 12 entries in all.
            for (int level = building / 6 * 3 + 1; level <= building / 6 * 3 + 3; ++level) {
                this.gemStock.add(new Item(type, level));
            }
        }

        this.shopPanel.tab = 0;
        this.confirmSell = false;
        this.resetCursor();
    }

    /**
     * The save point's menu (23): 0 fusion, 1 save.
     */
    void openSaveMenu() {
        this.mode = 23;
        // The cursor starts on fusion.
        this.saveMenuIndex = 0;
    }

    /**
     * The status screen (11) on its stats tab, returning to the mode it was opened from.
     */
    void openStatus() {
        // This is 6, 8 or 30, depending on where right soft was pressed in inputWorld.
        this.statusReturn = this.mode;
        this.mode = 11;
        this.statusPanel.tab = 0;
        // Slot 0 is in every slot layout, so inputStatus's search always finds it.
        this.selectedSlot = 0;
        this.confirmDiscard = false;
        this.resetCursor();
        this.canvas.wrapText(this.canvas.dialogs[this.quest], 220);
    }

    /**
     * The discard screen (17) from a full rewards page.
     */
    void openDiscard() {
        this.mode = 17;
        this.confirmDiscard = false;
        // The discard screen starts at the top of the backpack with no question open.
        this.resetCursor();
    }

    /**
     * Uses backpack entry index and takes it out: 20 and 21 heal their value in % of the most hp
     * (messages -2 and -3; at full hp message 15 and the potion is kept), so 21 at 100 most hp
     * heals 50; 22 and 23 raise the most hp or rage by 50 (messages 13 and 14).
     */
    void useItem(int index) {
        Item item = (Item) this.backpack.get(index);
        Actor hero = this.player.hero;
        // The full-hp refusal applies only to 20 and 21; 22 and 23 can be used at any hp.
        if (item.type < 22 && hero.hp >= hero.maxHp) {
            this.showMessage(15);
            return;
        }

        if (item.type < 22) {
            // The heal is maxHp x value / 100, capped at maxHp: at 80 of 100 hp, a value of 50
            // reaches 100, not 130.
            hero.hp = Math.min(hero.maxHp, hero.hp + hero.maxHp * item.value / 100);
            this.showMessage(item.type == 20 ? -2 : -3);
        } else if (item.type == 22) {
            ++this.player.lifeBoosts;
            this.showMessage(13);
        } else {
            ++this.player.rageBoosts;
            this.showMessage(14);
        }
        // updateStats runs after every use, so a boost's new maximum counts at once.
        this.player.updateStats();
        // The item is removed last; the refusal at full hp returned before this.
        this.backpack.remove(index);
    }

    /**
     * Sets the weapon to level and shows the weapon-got animation (24), then the new weapon page
     * (22), then mode back.
     */
    void upgradeWeapon(int level, int back) {
        this.player.weaponLevel = level;
        // Stats change before the animation starts, so the new weapon's numbers are ready for page
        // 22.
        this.player.updateStats();
        this.weaponReturn = back;
        this.weaponFrame = 0;
        this.mode = 24;
    }

    // ---- world map ----

    /**
     * The camera of play when the map opened, put back when it closes.
     */
    private int playCameraX;
    private int playCameraY;

    /**
     * Keys in mode 21. While the price is asked (confirmTeleport), left soft or 5 pays and goes,
     * or shows message 16 when money is short, and right soft declines. Else right soft or 0 goes
     * back to play; 5 on a point refuses the current place (10) and a closed circle (9), asks the
     * price where cost is above 0, or goes; 2/4/6/8, pressed or held, move the cursor 10 pixels a
     * tick within 0..630 x 0..470. From the village, 5 on the opened circle of 23 goes there free;
     * from 23 the village costs 1 x 23 x 5 = 115 after a yes.
     */
    private void inputWorldMap() {
        // teleportPoints rows 0, 1 and 2 hold each point's x, y and location; teleportIndex is the
        // last point updateWorldMap found under the cursor.
        int target = this.player.teleportPoints[2][this.teleportIndex];
        int price = GameCanvas.cost(this.location, target);
        if (this.confirmTeleport) {
            if (this.pressed(InputHandler.LEFT_SOFT) || this.pressed(5)) {
                this.confirmTeleport = false;
                // Money is checked only on the yes, against the price computed on this same call.
                if (this.money < price) {
                    this.showMessage(16);
                } else {
                    this.money -= price;
                    this.teleport(target);
                }
            } else if (this.pressed(InputHandler.RIGHT_SOFT)) {
                this.confirmTeleport = false;
            }
        } else if (this.pressed(InputHandler.RIGHT_SOFT) || this.pressed(0)) {
            // The camera from before the map opened returns before play resumes.
            this.restoreCamera();
            this.mode = 6;
        } else if (this.pressed(5) && this.showTeleportInfo) {
            if (target == this.location) {
                this.showMessage(10);
            } else if (!this.circlesOpen[target]) {
                this.showMessage(9);
            } else if (price > 0) {
                this.confirmTeleport = true;
            } else {
                this.teleport(target);
            }
        } else {
            // moving gives 1 or 0, so opposite keys cancel; the cursor moves 10 px a tick and is
            // clamped.
            this.cursorX = Math.max(0, Math.min(630, this.cursorX + 10 * (this.moving(6) - this.moving(4))));
            this.cursorY = Math.max(0, Math.min(470, this.cursorY + 10 * (this.moving(8) - this.moving(2))));
        }
    }

    /**
     * 1 while key is pressed or held, else 0.
     */
    private int moving(int key) {
        return this.pressed(key) || InputHandler.isHeld(key) ? 1 : 0;
    }

    /**
     * The map follows the cursor, keeping it in the middle of the 320 x 140 view above the legend
     * until the map's edge: the cursor at 400, 100 puts camera and mapCamera at 240, 30, at
     * 600, 450 at 320, 340. The point within 6 pixels of the cursor on both axes is shown
     * (showTeleportInfo, teleportIndex).
     */
    private void updateWorldMap() {
        this.camera.x = Math.max(0, Math.min(320, this.cursorX - 160));
        this.camera.y = Math.max(0, Math.min(340, this.cursorY - 70));
        this.mapCamera.x = this.camera.x;
        this.mapCamera.y = this.camera.y;
        this.showTeleportInfo = false;
        int[][] points = this.player.teleportPoints;
        for (int index = 0; index < points[0].length; ++index) {
            // The last matching point wins, and teleportIndex keeps its old value when none
            // matches.
            if (Math.abs(points[0][index] - this.cursorX) <= 6 && Math.abs(points[1][index] - this.cursorY) <= 6) {
                this.teleportIndex = index;
                this.showTeleportInfo = true;
            }
        }
    }

    /**
     * The world map (21) with the cursor on the current place, or message 8 where it cannot open:
     * in locations 21, 22 and 35-48.
     */
    void openWorldMap() {
        if (this.location == 21 || this.location == 22 || this.location >= 35) {
            this.showMessage(8);
            return;
        }

        // Kept so restoreCamera can put play's camera back.
        this.playCameraX = this.camera.x;
        this.playCameraY = this.camera.y;
        this.mode = 21;
        int[][] points = this.player.teleportPoints;
        for (int index = 0; index < points[0].length; ++index) {
            // The cursor starts on the current location's point; with no such point it keeps its
            // last place.
            if (points[2][index] == this.location) {
                this.cursorX = points[0][index];
                this.cursorY = points[1][index];
            }
        }

        // Runs once at once, so the camera and the point info are right before the first tick.
        this.updateWorldMap();
    }

    /**
     * Goes to the circle of location target: loading, then play there.
     */
    private void teleport(int target) {
        this.restoreCamera();
        this.location = target;
        // 1 makes enterPlay put the hero at the circle and check the objective.
        this.arrivalHint = 1;
        this.startLoading(6);
    }

    private void restoreCamera() {
        this.camera.x = this.playCameraX;
        this.camera.y = this.playCameraY;
    }

    // ---- billing ----

    /**
     * The number and the text of every purchase message.
     */
    private static final String SMS_NUMBER = "10660000";
    private static final String SMS_TEXT = "GAME";
    /**
     * Where the offer of each SMS item (0-7) goes back to, and a bought one returns to unless its
     * effect leads on: 5 the title, 6 play, 9 fusion, 34 the super shop.
     */
    private static final int[] SMS_BACK = {5, 6, 9, 34, 34, 34, 34, 5};
    /**
     * The screen (31, 32 or 33) the message is sent from.
     */
    private int smsScreen;
    /**
     * The send thread's answer: 0 none yet, 1 the connection is open, 2 failed, 3 delivered.
     */
    private volatile int smsReply;

    /**
     * Keys in modes 31, 32, 33, 34 and 36. On an offer, a gate or a failure the left soft key
     * goes back and the right soft key sends (on gate 0 it opens item 0's offer); 4/6 turn the
     * offer's pages. Nothing is read while connecting or sending. Once the item is paid for, the
     * right soft key returns.
     */
    private void inputBilling() {
        int item = this.smsItem;
        if (this.mode == 34) {
            this.inputSuperShop();
        } else if (this.mode == 36 || this.smsState == 1) {
            return;
        } else if (this.smsPaid[item] >= this.smsTotal[item]) {
            if (this.pressed(InputHandler.RIGHT_SOFT)) {
                this.finishSms();
            }
        } else if (this.pressed(InputHandler.LEFT_SOFT)) {
            // Left soft refuses, going where SMS_BACK says: the title for items 0 and 7.
            this.leaveSms(SMS_BACK[item]);
        } else if (this.pressed(InputHandler.RIGHT_SOFT)) {
            // On gate 0, right soft only opens item 0's offer screen; sending is done from there.
            if (this.mode == 33 && item == 0) {
                this.startSms(0);
            } else {
                this.sendSms();
            }
        } else if (this.mode == 31 && this.pressed(4) && this.canvas.pageIndex > 0) {
            // Page turns are kept within pageRanges.
            --this.canvas.pageIndex;
        } else if (this.mode == 31 && this.pressed(6) && this.canvas.pageIndex < this.canvas.pageRanges.length - 1) {
            ++this.canvas.pageIndex;
        }
    }

    /**
     * Takes the send thread's answer, one step a tick: connecting (36) turns to sending (state 1
     * of the screen sent from) once the connection is open; then a failure shows state 2 and a
     * delivery counts.
     */
    private void updateBilling() {
        if (this.mode == 36) {
            // Any answer, even a failure before the connection opened, leaves 36 for the sending
            // screen; the next ticks then see 2 or 3.
            if (this.smsReply > 0) {
                this.mode = this.smsScreen;
                this.smsState = 1;
            }
        } else if (this.smsState == 1 && this.smsReply == 2) {
            this.smsState = 2;
        } else if (this.smsState == 1 && this.smsReply == 3) {
            // smsReply stays 3, but the state leaves 1, so one delivery counts only once.
            this.smsDelivered();
        }
    }

    /**
     * The super shop (34): 2/8 move over its four entries, 5 opens entry e's offer, item e + 3;
     * the right soft key goes back to the game menu. Entry 0 (triple fusion exp) is offered until
     * bought; entry 1 offers the next great weapon, level 4, 7 or 10 (at level 5 or 6: 7), while
     * message 18 says not yet at levels 0-1 and message 21 says got at 4, 7 and 10.
     */
    private void inputSuperShop() {
        int level = this.player.weaponLevel;
        // Entry e offers item e + 3: 3 triple fusion experience, 4 the great weapon, and 5 and 6
        // gold (5000 and 20000).
        int item = this.shopCursor + 3;
        if (this.pressed(2) || this.pressed(8)) {
            // Adding 3 mod 4 steps up with wrapping.
            this.shopCursor = (this.shopCursor + (this.pressed(2) ? 3 : 1)) % 4;
        } else if (this.pressed(5)) {
            if (item == 4 && level < 2) {
                this.showMessage(18);
            } else if (item == 4 && level % 3 == 1) {
                this.showMessage(21);
            } else if (item != 3 || (this.purchaseFlags & 8) == 0) {
                this.startSms(item);
            }
        } else if (this.pressed(InputHandler.RIGHT_SOFT)) {
            this.mode = 12;
        }
    }

    void openSuperShop() {
        this.mode = 34;
        this.shopCursor = 0;
    }

    /**
     * The SMS offer (31) of item (0-5, 7) on its first page, or the two-message purchase (32) of
     * item 6. What was paid before stays counted.
     */
    void startSms(int item) {
        this.mode = item == 6 ? 32 : 31;
        this.smsItem = item;
        this.smsState = 0;
        // Offers open on page 0.
        this.canvas.pageIndex = 0;
    }

    /**
     * Sends one message in a thread of its own: connecting (36) until the connection is open;
     * updateBilling takes the answer.
     */
    private void sendSms() {
        // Remembers 31, 32 or 33 for updateBilling to return to.
        this.smsScreen = this.mode;
        this.mode = 36;
        // Cleared before the thread starts, so an earlier answer is not taken.
        this.smsReply = 0;
        // The thread writes only smsReply, which is volatile so update sees the new value.
        new Thread() {
            public void run() {
                GameState.this.smsReply = GameState.this.sendMessage();
            }
        }.start();
    }

    /**
     * Opens "sms://" + SMS_NUMBER and sends SMS_TEXT as a text message: 3 when delivered, else 2
     * (no connection, refused, unpaid).
     */
    private int sendMessage() {
        // Stays 2 unless send returns.
        int reply = 2;
        try {
            MessageConnection connection = (MessageConnection) Connector.open("sms://" + SMS_NUMBER);
            // Lets the connecting screen move on while the send is still running.
            this.smsReply = 1;
            try {
                TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
                message.setPayloadText(SMS_TEXT);
                connection.send(message);
                reply = 3;
            } finally {
                // The connection is closed whether or not the send succeeded.
                connection.close();
            }
        } catch (Exception error) {
            // not sent, or sent and the close failed: reply says which
        }
        return reply;
    }

    /**
     * A delivered message: item 0's first one is free and only counts as sent, any other adds
     * smsPrice to smsPaid, so item 0 (total 4) takes the free one and then two of 2. Short of
     * smsTotal, state 3 asks for the next. Paid in full: the purchase bit (items 0-3, bit = item),
     * the money of items 5 and 6 (5000, 20000), and the result: state 4 on an offer (31), 3 on the
     * two-message screen (32) and the gate (33).
     */
    private void smsDelivered() {
        int item = this.smsItem;
        if (this.smsHasFree[item] == 1 && this.smsFreeSent[item] == 0) {
            this.smsFreeSent[item] = 1;
        } else {
            this.smsPaid[item] += this.smsPrice[item];
            ++this.smsProgress[item];
        }

        // State 3 follows every counted message; an offer paid in full moves on to 4 below.
        this.smsState = 3;
        if (this.smsPaid[item] >= this.smsTotal[item]) {
            if (item < 4) {
                // Bits 0-3 are gate 0, gate 1, the level 5 weapon offer that fusion checks, and
                // triple experience.
                this.setPurchaseBit(item);
            }
            this.money += item == 5 ? 5000 : item == 6 ? 20000 : 0;
            if (this.mode == 31) {
                this.smsState = 4;
            }
        }
    }

    /**
     * Leaves a bought item's result, its count cleared for the next purchase: item 0 (gate 0)
     * goes on through the loading screen to the objective's story scene; item 4 gives the great
     * weapon (level 4, 7 or 10: at level 5 or 6 it is 7) and then the super shop; item 7 revives
     * the hero and the battle goes on; the rest go back as SMS_BACK says.
     */
    private void finishSms() {
        int item = this.smsItem;
        // Counts are cleared so the item can be bought again.
        this.smsPaid[item] = 0;
        this.smsProgress[item] = 0;
        if (item == 0) {
            this.startLoading(3);
        } else if (item == 4) {
            // (level + 2) / 3 x 3 + 1 gives 4 from level 2 or 3, 7 from 5 or 6, and 10 from 8 or
            // 9.
            this.upgradeWeapon((this.player.weaponLevel + 2) / 3 * 3 + 1, 34);
        } else if (item == 7) {
            this.mode = 8;
            this.reviveHero();
        } else {
            this.leaveSms(SMS_BACK[item]);
        }
    }

    private void leaveSms(int back) {
        // The title goes through enterTitle so its menu and save flag are reset.
        if (back == 5) {
            this.enterTitle();
        } else {
            this.mode = back;
        }
    }

    /**
     * Whether trial gate item stands: gate 0 once quest 0 is done (quest above 0) until item 0 is
     * bought (purchase bit 0); gate 1, on entering location 21, until item 1 is (bit 1).
     */
    boolean gateStands(int item) {
        // With quest 3 and purchaseFlags 2, gate 0 stands (bit 0 clear) and gate 1 does not (bit 1
        // set).
        return (item == 1 || this.quest > 0) && (this.purchaseFlags >> item & 1) == 0;
    }

    /**
     * The trial gate screen (33) of item. Gate 0's right soft key opens item 0's offer; gate 1
     * sends from here. Refused, gate 0 leads to the title and gate 1 back to play (6) where the
     * hero stood, so the world opens it before the location changes. Passed, gate 0 goes on
     * through the loading screen to the objective's story scene, gate 1 back to play, the way
     * now open.
     */
    void openGate(int item) {
        this.startSms(item);
        // Mode 33 replaces the offer mode startSms chose; the item and state 0 stay.
        this.mode = 33;
    }

    /**
     * The hero has fallen in a battle: the revive offer (item 7), whose refusal leads to the title.
     */
    void onHeroFallen() {
        // The battle waits in mode 31 until finishSms revives the hero or the refusal leads to the
        // title.
        this.startSms(7);
    }

    // ---- checks and rules the canvas calls ----

    /**
     * Whether the selected item of inlayList fits selectedSlot: -1 yes, 3 the list is empty, 0 a
     * gem (type below 4) into a stone slot (4 and up), 1 a stone (4-19) into a gem slot, 2 a
     * potion (20 and up).
     */
    void checkInlay() {
        int type = this.inlayList.size == 0 ? -1 : ((Item) this.inlayList.get(this.selectedItem)).type;
        if (type < 0) {
            this.inlayError = 3;
        } else if (type >= 20) {
            this.inlayError = 2;
        } else if (type < 4) {
            // A gem fits gem sockets 0-3 only; a stone fits stone sockets 4-6 only.
            this.inlayError = this.selectedSlot >= 4 ? 0 : -1;
        } else {
            this.inlayError = this.selectedSlot < 4 ? 1 : -1;
        }
    }

    /**
     * Experience a gem of level gemLevel gives a weapon of level weaponLevel: 20 a level above the
     * weapon, else 5 a level. A level 3 gem gives a level 2 weapon 60, a level 4 weapon 15.
     */
    int fusionExp(int weaponLevel, int gemLevel) {
        return gemLevel > weaponLevel ? gemLevel * 20 : gemLevel * 5;
    }

    /**
     * Experience to the next weapon level: (level + 1) x 100, so 100 at level 0.
     */
    static int expForLevel(int level) {
        return (level + 1) * 100;
    }

    // ---- the save (RMS) ----

    /**
     * Writes the game into record store "save": weapon, sockets, hero, backpack, money, place,
     * quest and the music setting.
     */
    void saveGame() {
        // The record holds, in order: four ints for the weapon and boosts, seven socket pairs of
        // shorts, hp and rage, the backpack count with its pairs, money, location, quest, music,
        // and 49 booleans. loadGame reads the same order.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(this.player.weaponLevel);
            out.writeInt(this.player.weaponExp);
            out.writeInt(this.player.lifeBoosts);
            out.writeInt(this.player.rageBoosts);
            for (int slot = 0; slot < 7; ++slot) {
                // Only type and level are stored; loadGame rebuilds the value through Item and
                // setSlot.
                out.writeShort(this.player.gemSlots[slot][0]);
                out.writeShort(this.player.gemSlots[slot][1]);
            }

            out.writeInt(this.player.hero.hp);
            out.writeInt(this.player.hero.rage);
            out.writeInt(this.backpack.size);
            for (int index = 0; index < this.backpack.size; ++index) {
                Item item = (Item) this.backpack.get(index);
                out.writeShort(item.type);
                out.writeShort(item.level);
            }

            out.writeInt(this.money);
            out.writeInt(this.location);
            out.writeInt(this.quest);
            out.writeInt(this.musicSetting);
            for (int index = 0; index < this.circlesOpen.length; ++index) {
                out.writeBoolean(this.circlesOpen[index]);
            }
        } catch (IOException error) {
            // Returning here leaves the stored save and saveExists as they were.
            return;
        }

        writeRecord("save", bytes.toByteArray());
        // Continue is offered from now on.
        this.saveExists = 1;
    }

    /**
     * Reads back what saveGame wrote; socket values come from the item rules again, and the music
     * plays or stops as the saved setting says.
     */
    void loadGame() {
        byte[] data = readRecord("save");
        // Without a save nothing changes, not even the music.
        if (data == null) {
            return;
        }

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            // A fresh Player means sockets not stored with a type of 0 or more stay empty.
            this.resetPlayer();
            this.player.weaponLevel = in.readInt();
            this.player.weaponExp = in.readInt();
            this.player.lifeBoosts = in.readInt();
            this.player.rageBoosts = in.readInt();
            for (int slot = 0; slot < 7; ++slot) {
                int type = in.readShort();
                int level = in.readShort();
                if (type >= 0) {
                    this.setSlot(slot, new Item(type, level));
                }
            }

            // Stats come from the loaded weapon, sockets and boosts before hp and rage are read
            // in.
            this.player.updateStats();
            this.player.hero.hp = in.readInt();
            this.player.hero.rage = in.readInt();
            this.backpack = new ItemList(20);
            for (int count = in.readInt(); count > 0; --count) {
                int type = in.readShort();
                // The type is read before the level, in the order saveGame wrote them.
                this.backpack.add(new Item(type, in.readShort()));
            }

            this.money = in.readInt();
            this.location = in.readInt();
            this.quest = in.readInt();
            this.musicSetting = in.readInt();
            for (int index = 0; index < this.circlesOpen.length; ++index) {
                this.circlesOpen[index] = in.readBoolean();
            }
        } catch (IOException error) {
            error.printStackTrace();
        }

        if (this.musicSetting == 0) {
            this.sound.play();
        } else {
            this.sound.stop();
        }
    }

    /**
     * Puts item into socket slot of the player's weapon.
     */
    void setSlot(int slot, Item item) {
        this.player.gemSlots[slot][0] = item.type;
        this.player.gemSlots[slot][1] = item.level;
        // Narrowed to short, since the socket array holds shorts.
        this.player.gemSlots[slot][2] = (short) item.value;
    }

    /**
     * Sets purchase bit and keeps it in record store "purchase", apart from the save.
     */
    void setPurchaseBit(int bit) {
        this.purchaseFlags |= 1 << bit;
        // The whole flags byte is written each time, into its own store, so a new game or a
        // deleted save keeps the purchases.
        writeRecord("purchase", new byte[] {(byte) this.purchaseFlags});
    }

    /**
     * The first record of store name, or null when there is none.
     */
    static byte[] readRecord(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                // RMS record IDs start at 1, so record 1 is the first one added.
                return store.getNumRecords() > 0 ? store.getRecord(1) : null;
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception error) {
            // A missing store, opened here without create, ends as null.
            return null;
        }
    }

    /**
     * Makes data the one record of store name.
     */
    static void writeRecord(String name, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            // Replacing record 1 keeps exactly one record per store.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    static void deleteRecord(String name) {
        try {
            // A missing store is ignored, as when new game runs without a save.
            RecordStore.deleteRecordStore(name);
        } catch (Exception error) {
            return;
        }
    }
}
