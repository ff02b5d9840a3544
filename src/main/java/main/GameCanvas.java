/*
 * Draws every screen of a fixed 320x240 game and runs its frame loop on a thread that the
 * constructor starts. Each frame, run() asks logic to handle input and, unless paused, to update,
 * then forces a repaint. paint() switches on logic.mode to draw that screen, then layers the
 * message box, the typed dialog, the fade overlay and the pause cover on top, in that order.
 * Tagged text goes through wrapText into wrappedLines and wrappedSegments, which drawScrollLines
 * draws from scrollLine down, so each new wrapText call replaces whatever text a dialog or
 * scrolling label showed before. Key events pass straight to InputHandler, and fields such as
 * showHint, pendingMessage and overlayBuffer are only read here.
 */
package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.InputHandler;

/**
 * Canvas and Runnable at once: the thread built in the constructor runs this object's run() loop,
 * while the system calls paint on its own schedule whenever that loop asks for a repaint.
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Kept only so run() can call destroyApp once the frame loop has ended, whether through stop()
     * or an exception.
     */
    private GameMIDlet midlet;
    /**
     * Game state built in the constructor with this canvas and the shared camera; paint dispatches
     * on its mode field and reads nearly all of its drawing data from it.
     */
    GameState logic;
    /**
     * Set at the start of every paint, and every private draw helper draws through this field, so
     * those helpers only give output when called from inside paint.
     */
    Graphics graphics;
    /**
     * One camera shared with renderer and logic; paint links camera and renderer to each other
     * every frame before any drawing.
     */
    private unnamed.Camera camera = new unnamed.Camera();
    unnamed.Renderer renderer = new unnamed.Renderer();
    /**
     * Loaded once in the constructor from a resource path, as is systemImage below.
     */
    Image menuImage;
    Image systemImage;
    /**
     * Palette of six RGB colours. Weapon level picks an entry, capped at index 5. Index 1 marks a
     * gain, index 5 a loss or an error, and index 0 is plain white. setRarityColor maps gem levels
     * onto the same array as (level - 1) / 3.
     */
    public int[] colors = {
        0xFFFFFF, 0x65D86D, 0x3DB4EB, 0xB25FF9, 0xF9A12F, 0xEA314B
    };
    
    /**
     * Each entry begins with a "<1>" tag, which wrapText reads as markupColors[1] (green) before
     * the text that follows; entry 1 is an empty string.
     */
    String[] dialogs = {
        "<1>\u5230\u8fbe\u76ee\u6807\u5730\u70b9\u5c01\u5370\u5229\u5203\u4e4b\u9b42", "",
        "<1>\u5230\u8fbe\u76ee\u6807\u5730\u70b9\u5c01\u5370\u5229\u5203\u4e4b\u9b42",
        "<1>\u5230\u6751\u4e1c\u8fb9\u7684\u4eae\u6728\u68ee\u6797\u6551\u4eba",
        "<1>\u5230\u4eae\u6728\u68ee\u6797\u7684\u76ee\u6807\u5730\u70b9\u6551\u4eba",
        "<1>\u8fd4\u56de\u6751\u5e84\u628a\u6d88\u606f\u5e26\u7ed9\u5927\u5bb6",
        "<1>\u5230\u897f\u5317\u7684\u8ff7\u96fe\u68ee\u6797",
        "<1>\u5230\u8ff7\u96fe\u68ee\u6797\u7684\u76ee\u6807\u5730\u70b9",
        "<1>\u8fd4\u56de\u6751\u5e84\u6253\u542c\u6d88\u606f",
        "<1>\u8fd4\u56de\u6751\u5e84\u6253\u542c\u6d88\u606f",
        "<1>\u5b66\u4e60\u5347\u7ea7\u6b66\u5668\u7684\u65b9\u6cd5",
        "<1>\u4ece\u76ee\u6807\u5730\u70b9\u7a7f\u8fc7\u4eae\u6728\u68ee\u6797\u5230\u5bc2\u9759\u57ce\u5821",
        "<1>\u4ece\u76ee\u6807\u5730\u70b9\u7a7f\u8fc7\u4eae\u6728\u68ee\u6797\u5230\u5bc2\u9759\u57ce\u5821",
        "<1>\u5230\u5bc2\u9759\u57ce\u5821\u76ee\u6807\u5730\u70b9\u8ffd\u51fb\u51f6\u624b",
        "<1>\u7ee7\u7eed\u5728\u5bc2\u9759\u57ce\u5821\u8ffd\u51fb\u51f6\u624b",
        "<1>\u7ee7\u7eed\u5728\u5bc2\u9759\u57ce\u5821\u8ffd\u51fb\u51f6\u624b",
        "<1>\u524d\u5f80\u96ea\u539f\u752c\u9053\u8ffd\u51fb\u51f6\u624b",
        "<1>\u4ece\u76ee\u6807\u5730\u70b9\u7a7f\u8fc7\u96ea\u539f\u752c\u9053\u5230\u96ea\u539f\u6751\u9547",
        "<1>\u5230\u96ea\u539f\u6751\u9547\u7684\u65c5\u9986\u6253\u542c\u6d88\u606f",
        "<1>\u4ece\u96ea\u539f\u6751\u9547\u7684\u5317\u8fb9\u51fa\u53bb",
        "<1>\u5230\u96ea\u539f\u6751\u9547\u7684\u62db\u5de5\u724c\u5904\u63a5\u53d7\u5de5\u4f5c",
        "<1>\u5728\u96ea\u539f\u6751\u9547\u91cc\u627e\u65c5\u884c\u8005\u63a5\u53d7\u5de5\u4f5c",
        "<1>\u5728\u96ea\u539f\u6751\u9547\u91cc\u5bfb\u627e\u6536\u4fe1\u4eba",
        "<1>\u544a\u8bc9\u96ea\u539f\u6751\u9547\u91cc\u7684\u65c5\u884c\u8005\u4fe1\u5df2\u9001\u5230",
        "<1>\u5230\u96ea\u539f\u6751\u9547\u91cc\u62db\u5de5\u724c\u5904\u67e5\u770b\u65b0\u5de5\u4f5c",
        "<1>\u53bb\u96ea\u539f\u752c\u9053\u6740\u654c\u8d5a\u94b1",
        "<1>\u8fd4\u56de\u96ea\u539f\u6751\u9547\u67e5\u770b\u62db\u5de5\u724c",
        "<1>\u8fd4\u56de\u96ea\u539f\u6751\u9547\u67e5\u770b\u62db\u5de5\u724c",
        "<1>\u53bb\u96ea\u539f\u6751\u9547\u7684\u5bcc\u7fc1\u5bb6\u9762\u8bae\u5de5\u4f5c",
        "<1>\u53bb\u96ea\u539f\u6751\u9547\u7684\u5bcc\u7fc1\u5bb6\u9762\u8bae\u5de5\u4f5c",
        "<1>\u4ece\u5357\u8fb9\u51fa\u53bb\u5230\u5e7d\u6697\u68ee\u6797",
        "<1>\u5230\u76ee\u6807\u5730\u70b9\u6d88\u706d\u654c\u4eba",
        "<1>\u8fd4\u56de\u5bcc\u7fc1\u5bb6\u9886\u53d6\u5956\u52b1 ",
        "<1>\u62ff\u5b57\u6761\u7ed9\u5317\u95e8\u7684\u5b88\u536b",
        "<1>\u4ece\u5317\u8fb9\u51fa\u53bb\u5230\u8fbe\u66b4\u98ce\u96ea\u5d16",
        "<1>\u56de\u5230\u6751\u9547\u60f3\u60f3\u529e\u6cd5",
        "<1>\u8be2\u95ee\u5bcc\u7fc1\u901a\u8fc7\u66b4\u98ce\u96ea\u5d16\u7684\u529e\u6cd5",
        "<1>\u4ece\u4e1c\u95e8\u51fa\u53d1\u5230\u8840\u4e4b\u6c99\u573a",
        "<1>\u5230\u76ee\u6807\u5730\u70b9\u5bfb\u627e\u8d64\u708e\u795e\u77f3",
        "<1>\u628a\u8d64\u708e\u795e\u77f3\u62ff\u7ed9\u5bcc\u7fc1",
        "<1>\u5411\u5317\u901a\u8fc7\u66b4\u98ce\u96ea\u5d16", "<1>\u5230\u8fbe\u76ee\u6807\u5730\u70b9",
        "<1>\u4ece\u76ee\u6807\u5730\u70b9\u7a7f\u8fc7\u66b4\u98ce\u96ea\u5d16\u5230\u5de8\u65a7\u5821\u5792",
        "<1>\u4ece\u76ee\u6807\u5730\u70b9\u7a7f\u8fc7\u5de8\u65a7\u5821\u5792\u5230\u8fbe\u57ce\u9547",
        "<1>\u53bb\u65c5\u9986\u4f11\u606f\u4e00\u4e0b",
        "<1>\u4ece\u5357\u8fb9\u51fa\u53bb\u5230\u6218\u6b4c\u6c99\u573a",
        "<1>\u5230\u76ee\u6807\u5730\u70b9\u6551\u4eba", "<1>\u8fd4\u56de\u57ce\u9547",
        "<1>\u4ece\u5317\u8fb9\u51fa\u53bb\u5230\u8fbe\u94c1\u94e0\u5821\u5792",
        "<1>\u5230\u8fbe\u76ee\u6807\u5730\u70b9",
        "<1>\u7a7f\u8fc7\u94c1\u94e0\u5821\u5792\u5230\u8fbe\u96ea\u5929\u5c3d\u5934 ",
        "<1>\u7a7f\u8fc7\u96ea\u5929\u5c3d\u5934\u5230\u8fbe\u9738\u8005\u738b\u585a",
        "<1>\u7a7f\u8fc7\u96ea\u5929\u5c3d\u5934\u5230\u8fbe\u9738\u8005\u738b\u585a",
        "<1>\u5230\u76ee\u6807\u5730\u70b9\u8ffd\u51fb\u51f6\u624b",
        "<1>\u7ee7\u7eed\u5230\u76ee\u6807\u5730\u70b9\u8ffd\u51fb\u51f6\u624b",
        "<1>\u518d\u6b21\u5230\u76ee\u6807\u5730\u70b9\u8ffd\u51fb\u51f6\u624b",
        "<1>\u5230\u8ff7\u96fe\u4e4b\u68ee\u6253\u5f00\u9b54\u6cd5\u9635\u7684\u67b7\u9501",
        "<1>\u505a\u5145\u8db3\u7684\u51c6\u5907\u540e\uff0c\u4ece\u8ff7\u96fe\u68ee\u6797\u8fdb\u5165\u9ed1\u6697\u7a7a\u95f4",
        "<1>\u524d\u5f80\u9ed1\u6697\u5821\u5792\u7834\u574f\u90aa\u6076\u7684\u5723\u5973\u4e4b\u529b",
        "<1>\u524d\u5f80\u6b7b\u7075\u67af\u68ee\u7834\u574f\u90aa\u6076\u7684\u7cbe\u7075\u4e4b\u529b",
        "<1>\u524d\u5f80\u76ee\u6807\u5730\u70b9\u7834\u574f\u90aa\u6076\u7684\u7cbe\u7075\u4e4b\u529b",
        "<1>\u524d\u5f80\u6697\u4e4b\u6781\u5730\u7834\u574f\u90aa\u6076\u7684\u5de8\u4eba\u4e4b\u529b",
        "<1>\u524d\u5f80\u76ee\u6807\u5730\u70b9\u7834\u574f\u90aa\u6076\u7684\u5de8\u4eba\u4e4b\u529b",
        "<1>\u524d\u5f80\u51b3\u6597\u4e4b\u6b87\u7834\u574f\u90aa\u6076\u7684\u6b66\u795e\u4e4b\u529b",
        "<1>\u524d\u5f80\u76ee\u6807\u5730\u70b9\u7834\u574f\u90aa\u6076\u7684\u6b66\u795e\u4e4b\u529b",
        "<1>\u505a\u5145\u8db3\u7684\u51c6\u5907\u540e\uff0c\u8fdb\u5165\u6df7\u6c8c\u9ed1\u6d1e",
        "<1>\u505a\u5145\u8db3\u7684\u51c6\u5907\u540e\uff0c\u8fdb\u5165\u6df7\u6c8c\u9ed1\u6d1e",
        "<1>\u524d\u5f80\u76ee\u6807\u5730\u70b9\u6d88\u706d\u5229\u5203\u4e4b\u9b42",
        "<1>\u6d88\u706d\u5229\u5203\u4e4b\u9b42\u7684\u6b8b\u5b58\u515a\u7fbd",
        "<1>\u6e38\u620f\u5df2\u901a\u5173\uff0c\u53ef\u7ee7\u7eed\u6e05\u9664\u5229\u5203\u4e4b\u9b42\u7684\u6b8b\u5b58\u515a\u7fbd"
    };
    
    /**
     * Indexed by logic.messageId in drawMessageOverlay. Entry 0 is empty.
     */
    private String[] messageTexts = {
        "", "\u8d2d\u4e70\u6210\u529f", "\u80cc\u5305\u5df2\u6ee1\u65e0\u6cd5\u8d2d\u4e70",
        "\u91d1\u94b1\u4e0d\u8db3\u65e0\u6cd5\u8d2d\u4e70", "\u5df2\u5356\u51fa",
        "\u5173\u952e\u7269\u54c1\u4e0d\u80fd\u51fa\u552e", "\u6e38\u620f\u5df2\u4fdd\u5b58",
        "\u9b54\u6cd5\u4f20\u9001\u9635\u5df2\u5f00\u542f",
        "\u9b42\u4e4b\u78a7\u7389\u88ab\u5e72\u6270,\u65e0\u6cd5\u67e5\u770b\u5730\u56fe",
        "\u6b64\u5904\u9b54\u6cd5\u4f20\u9001\u9635\u672a\u5f00\u542f",
        "\u8bf7\u9009\u62e9\u5176\u4ed6\u5730\u65b9\u4f20\u9001",
        "\u80cc\u5305\u5df2\u6ee1\u65e0\u6cd5\u5378\u4e0b", "\u5df2\u4e22\u5f03",
        "\u751f\u547d\u4e0a\u9650\u589e\u52a0\uff15\uff10", "\u6012\u6c14\u4e0a\u9650\u589e\u52a0\uff15\uff10",
        "\u751f\u547d\u5df2\u6ee1", "\u91d1\u94b1\u4e0d\u8db3", "\u751f\u547d\u548c\u6012\u6c14\u5df2\u6ee1",
        "\u6682\u65f6\u4e0d\u80fd\u8d2d\u4e70", "\u8d85\u7ea7\u5546\u5e97\u53ef\u8d2d\u4e70\u65b0\u6b66\u5668",
        "\u6682\u65f6\u4e0d\u80fd\u8fdb\u5165", "\u6b66\u5668\u5df2\u83b7\u5f97",
        "\u6682\u65f6\u4e0d\u80fd\u901a\u8fc7", "\u6682\u65f6\u4e0d\u80fd\u5347\u7ea7"
    };
    
    /**
     * Indexed directly by item type in drawItemEntry and by gem slot type in drawGemSocket, so its
     * entry order must follow the item type numbers. From index 4 on, entries come in pairs, and
     * drawStatRow and drawBonusRow pass the first index of a pair.
     */
    private String[] statNames = {
        "\u653b\u51fb+", "\u9632\u5fa1+", "\u66b4\u51fb+", "\u751f\u547d+",
        "\u66b4\u51fb\u589e\u52a0", "\u66b4\u51fb\u589e\u52a0", "\u9632\u5fa1\u589e\u52a0",
        "\u9632\u5fa1\u589e\u52a0", "\u751f\u547d\u589e\u52a0", "\u751f\u547d\u589e\u52a0",
        "\u653b\u51fb\u589e\u52a0", "\u653b\u51fb\u589e\u52a0", "\u83b7\u5f97\u5b9d\u77f3\u6982\u7387\u589e\u52a0",
        "\u83b7\u5f97\u5b9d\u77f3\u6982\u7387\u589e\u52a0", "\u9047\u654c\u7387\u51cf\u5c11",
        "\u9047\u654c\u7387\u51cf\u5c11", "\u83b7\u5f97\u91d1\u94b1\u589e\u52a0",
        "\u83b7\u5f97\u91d1\u94b1\u589e\u52a0", "\u6012\u6c14\u79ef\u6512\u589e\u52a0",
        "\u6012\u6c14\u79ef\u6512\u589e\u52a0", "\u6062\u590d\u6700\u5927\u751f\u547d\u503c\u7684",
        "\u6062\u590d\u6700\u5927\u751f\u547d\u503c\u7684",
        "\u6700\u5927\u751f\u547d\u503c\u4e0a\u9650\u6c38\u4e45\u4e0a\u5347",
        "\u6700\u5927\u6012\u6c14\u503c\u4e0a\u9650\u6c38\u4e45\u4e0a\u5347"
    };
    
    /**
     * In mode 6, when showHint is set and the map is not transitioning, paint draws hudImages[8 +
     * hintType] at world point (hintX, hintY) through the camera. When hintType is 3,
     * hintTextIndex picks a locationNames entry drawn 5 pixels above that point.
     */
    boolean showHint;
    byte hintTextIndex;
    int hintX;
    int hintY;
    /**
     * Indexed by logic.location, by row 2 of the teleport point table and by hintTextIndex, so
     * every index those hold must stay below this array's length.
     */
    private String[] locationNames = {
        "\u6751\u5e84", "\u9053\u5177\u5e97", "\u5b9d\u77f3\u5c4b", "\u6751\u957f\u5bb6",
        "\u5c0f\u7537\u5b69\u7684\u5bb6", "\u96ea\u539f\u6751\u9547", "\u65c5\u9986", "\u9053\u5177\u5e97",
        "\u5b9d\u77f3\u5c4b", "\u5bcc\u7fc1\u5bb6", "\u5c0f\u5c4b", "\u57ce\u9547", "\u65c5\u9986",
        "\u9053\u5177\u5e97", "\u5b9d\u77f3\u5c4b", "\u534e\u4e3d\u7684\u623f\u95f4",
        "\u534e\u4e3d\u7684\u623f\u95f4", "\u5ddd\u6d41\u7684\u5e73\u539f", "\u5bbd\u9614\u7684\u9ad8\u5730",
        "\u5bd2\u51b7\u7684\u96ea\u539f", "\u8fde\u7ef5\u7684\u5c71\u5730", "\u9ed1\u6697\u7a7a\u95f4",
        "\u5730\u72f1", "\u8ff7\u96fe\u68ee\u6797", "\u4eae\u6728\u68ee\u6797", "\u5bc2\u9759\u57ce\u5821",
        "\u96ea\u539f\u752c\u9053", "\u5e7d\u6697\u68ee\u6797", "\u8840\u4e4b\u6c99\u573a",
        "\u66b4\u98ce\u96ea\u5d16", "\u5de8\u65a7\u5821\u5792", "\u6218\u6b4c\u6c99\u573a",
        "\u94c1\u94e0\u5821\u5792", "\u96ea\u5929\u5c3d\u5934", "\u9738\u8005\u738b\u585a",
        "\u6697\u4e4b\u6781\u5730", "\u6b7b\u7075\u67af\u68ee", "\u9ed1\u6697\u5821\u5792",
        "\u51b3\u6597\u4e4b\u6b87", "\u6df7\u6c8c\u9ed1\u6d1e", "\u9057\u5931\u9b3c\u68ee",
        "\u5fd8\u5374\u96ea\u539f", "\u6d88\u5931\u53e4\u5821", "\u9057\u5fd8\u6c99\u573a",
        "\u5730\u72f1\u6781\u5730", "\u5730\u72f1\u67af\u68ee", "\u5730\u72f1\u5821\u5792",
        "\u5730\u72f1\u6c99\u573a", "\u9ed1\u6697\u5de2\u7a74"
    };
    
    /**
     * Picks the tips entry shown on the loading screen in mode 7.
     */
    byte tipIndex;
    /**
     * Drawn with drawMarkupText, so a '@', '&', '*' or '|' inside a tip would switch colour or
     * break the row rather than print.
     */
    String[] tips = {
        "\u7ecf\u5e38\u6574\u7406\u80cc\u5305\uff0c\u624d\u4e0d\u4f1a\u5728\u80cc\u5305\u6ee1\u7684\u65f6\u5019\u624b\u5fd9\u811a\u4e71\u3002",
        "\u9053\u5177\u5e97\u51fa\u552e\u7684\u751f\u547d\u4e4b\u6e90\u548c\u9b54\u529b\u4e4b\u6e90\u53ef\u4ee5\u589e\u52a0\u6700\u5927\u751f\u547d\u503c\u548c\u6012\u6c14\u503c\uff01",
        "8\u952e\u7684\u5fc5\u6740\u706d\u7a7a\u9f99\u7259\uff0c\u53ef\u4ee5\u5bf9\u7a7a\u4e2d\u7684\u654c\u4eba\u9020\u6210\u5de8\u5927\u4f24\u5bb3\u3002",
        "7\u952e\u7684\u51b2\u523a\u5fc5\u6740\uff0c\u53ef\u4ee5\u76f4\u63a5\u5c06\u654c\u4eba\u7684\u76fe\u724c\u6253\u6389\u3002",
        "9\u952e\u5fc5\u6740\u795e\u9b3c\u4e71\u821e\uff0c\u53ef\u4ee5\u5bf9\u718a\u9020\u6210\u66f4\u5927\u4f24\u5bb3\u3002",
        "\u548c\u5f13\u7bad\u624b\u6218\u6597\u65f6\uff0c\u5343\u4e07\u4e0d\u8981\u8ddd\u79bb\u5979\u4eec\u592a\u8fdc\uff01",
        "\u548c\u718a\u6218\u6597\u65f6\uff0c\u9760\u7684\u592a\u8fd1\u662f\u5f88\u5371\u9669\u7684\uff01",
        "\u4f7f\u7528\u7a7a\u4e2d\u51b2\u523a\u53ef\u4ee5\u8f7b\u677e\u901a\u8fc7\u5730\u4e0a\u7684\u9677\u9631~",
        "\u9047\u89c1\u9b54\u6cd5\u4f20\u9001\u9635\u540e\u4e00\u5b9a\u8981\u5f00\u542f\u5b83\uff0c\u8fd9\u6837\u4ee5\u540e\u624d\u80fd\u8f7b\u677e\u5230\u4efb\u4f55\u5730\u65b9\u3002",
        "\u7528\u9b54\u6cd5\u4f20\u9001\u9635\u8fd4\u56de\u6751\u5e84\u4e5f\u53ef\u4ee5\u4fdd\u5b58\u6e38\u620f\u3002",
        "\u5728\u8ff7\u96fe\u68ee\u6797\u6311\u6218\u7f57\u5bbe\u6c49\u53ef\u4ee5\u5f97\u5230\u7cbe\u7075\u795e\u77f3\u3002",
        "\u5728\u66b4\u98ce\u96ea\u5d16\u6311\u6218\u8d1d\u5965\u6b66\u592b\u53ef\u4ee5\u5f97\u5230\u5de8\u4eba\u795e\u77f3\u3002",
        "\u5728\u94c1\u94e0\u5821\u5792\u6311\u6218\u8d1e\u5fb7\u53ef\u4ee5\u5f97\u5230\u5723\u5973\u795e\u77f3\u3002",
        "\u5728\u9738\u8005\u738b\u585a\u6311\u6218\u5415\u5e03\u53ef\u4ee5\u5f97\u5230\u6b66\u795e\u795e\u77f3\u3002",
        "\u53ea\u6709\u5728\u683c\u6597\u6a21\u5f0f\u4e0b\uff0c\u624d\u80fd\u83b7\u5f97\u795e\u77f3",
        "\u7ecf\u5e38\u8fdb\u5165\u9053\u5177\u5e97\u8d2d\u4e70\u6062\u590d\u836f\u54c1\uff0c\u624d\u80fd\u8f7b\u677e\u5e94\u4ed8\u6218\u6597\uff01",
        "\u6012\u6c14\u7684\u79ef\u6512\u5e76\u4e0d\u9ebb\u70e6\uff0c\u6240\u4ee5\u591a\u591a\u4f7f\u7528\u5fc5\u6740\u5427\uff01",
        "\u8fdb\u5165\u6751\u5b50\u6216\u8005\u8fdb\u51fa\u623f\u95f4\u4e5f\u53ef\u4ee5\u4fdd\u5b58\u6e38\u620f\u3002",
        "\u4ece\u6751\u91cc\u5411\u5916\u8fb9\u4f20\u9001\u65f6\u90fd\u662f\u514d\u8d39\u7684\u54e6~",
        "\u5728\u6751\u5b50\u91cc\u7684\u5b9d\u77f3\u5546\u5e97\u53ef\u4ee5\u4e70\u5230\u9ad8\u7ea7\u5b9d\u77f3",
        "\u5de6\u8f6f\u952e\u53ef\u8fdb\u5165\u8d85\u7ea7\u5546\u5e97\uff0c\u91cc\u9762\u7684\u8d85\u503c\u7269\u54c1\u4f1a\u4f7f\u6218\u6597\u66f4\u52a0\u52b2\u7206\uff01",
        "\u5728\u8d85\u7ea7\u5546\u5e97\u8d2d\u4e70\u4e09\u500d\u7ecf\u9a8c\u53ef\u4f7f\u6b66\u5668\u5347\u7ea7\u53d8\u7684\u5341\u5206\u8f7b\u677e!",
        "\u6b66\u5668\u5347\u7ea7\u592a\u6162\uff1f\u5728\u8d85\u7ea7\u5546\u5e97\u53ef\u4ee5\u76f4\u63a5\u83b7\u5f97\u6700\u7ec8\u6b66\u5668!"
    };
    
    /**
     * One small monospace font, set on the Graphics at the top of each paint; every width and
     * height measure in this class comes from it.
     */
    private Font font = Font.getFont(
        Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL
    );
    /**
     * Width of one sample character. drawMarkupText, drawDialog's typing speed and the column
     * offsets in mode 22 all treat every character as this wide.
     */
    private int charWidth = font.stringWidth("\u6211");
    private int fontHeight = font.getHeight();
    /**
     * Checked once per frame by run(); once set, the loop finishes its current frame and then
     * exits.
     */
    private boolean stopped;
    /**
     * Background for mode 1, revealed left to right as logic.loadStep grows.
     */
    Image bgImage;
    /**
     * Divisor for the title-menu slide offsets in mode 5.
     */
    int slideSteps = 8;
    /**
     * Screen anchor (offsetX, offsetY) for the title animation in mode 5.
     */
    private int offsetX = 142;
    private int offsetY = 110;
    /**
     * Labels for drawMainMenu, which draws entry 0 in colors[3] and the rest in white.
     */
    String[] menuItems = {"\u8d85\u7ea7\u5546\u5e97", "\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9",
            "\u6e38\u620f\u8bbe\u7f6e", "\u8fd4\u56de\u4e3b\u83dc\u5355"};
    /**
     * Help pages for wrapText. Their tags use the character at markupChars[9], which wrapText
     * treats as a line break.
     */
    String[] helpText = {
        "\u64cd\u4f5c\u4ecb\u7ecd\uff1a<\u56de> 4\u30016\u952e\u5de6\u53f3\u79fb\u52a8\uff08\u53cc\u51fb\u53ef\u5feb\u901f\u79fb\u52a8\uff09<\u56de>1\u30012\u30013\u952e\u5bf9\u5e94\u65b9\u5411\u7684\u8df3\u8dc3<\u56de> 0\u952e\u67e5\u770b\u5c0f\u5730\u56fe<\u56de>#\u952e\u5feb\u901f\u4f7f\u7528\u6062\u590d\u9053\u5177<\u56de>\u8fdb\u5165\u666e\u901a\u6218\u6597\u540e<\u56de> 5\u952e\u666e\u901a\u653b\u51fb\uff0c\u6309\u77405\u952e\u4e0d\u653e\u53ef\u6301\u7eed\u653b\u51fb<\u56de>7\uff0c8\uff0c9\u952e\u5bf9\u5e94\u7684\u5fc5\u6740\u6280\uff08\u9700\u8981\u5b66\u4f1a\u6280\u80fd\uff0c\u4e14\u6709\u8db3\u591f\u7684\u6012\u6c14\uff09<\u56de>\u683c\u6597\u72b6\u6001 \u654c\u4eba\u653b\u51fb\u65f6\u6309\u540e\u662f\u9632\u5fa1",
        "\u6b66\u5668\u878d\u5408\u89c4\u5219\uff1a<\u56de>\u6b66\u5668\u548c\u5b9d\u77f3\u878d\u5408\u540e\u4f1a\u83b7\u5f97\u4e00\u5b9a\u7684\u7ecf\u9a8c\uff0c\u7b49\u7ea7\u8d8a\u9ad8\u7684\u5b9d\u77f3\u7ecf\u9a8c\u8d8a\u591a\uff0c\u7b49\u7ea7\u8fc7\u4f4e\u5219\u53ea\u6709\u5c11\u91cf\u7684\u7ecf\u9a8c\u3002<\u56de>\u7ecf\u9a8c\u8fbe\u5230\u4e00\u5b9a\u503c\u6b66\u5668\u5c31\u4f1a\u5347\u7ea7\u3002\u5347\u7ea7\u540e\uff0c\u5251\u7684\u5916\u5f62\u4f1a\u53d1\u751f\u53d8\u5316\uff0c\u5c5e\u6027\u4e5f\u4f1a\u6709\u5f88\u5927\u7684\u63d0\u5347\uff0c\u8fd8\u80fd\u589e\u52a0\u8fde\u51fb\u6bb5\u6570\u3001\u9576\u5d4c\u69fd\u6570\u548c\u5b66\u4f1a\u65b0\u7684\u62db\u5f0f",
        "\u9576\u5d4c\u89c4\u5219\u4ecb\u7ecd\uff1a<\u56de>\u5b9d\u77f3\u69fd\u53ea\u80fd\u9576\u5d4c\u666e\u901a\u5b9d\u77f3\uff0c\u666e\u901a\u5b9d\u77f3\u5bf9\u653b\u51fb\u3001\u9632\u5fa1\u3001\u66b4\u51fb\u3001\u751f\u547d\u6709\u5f71\u54cd\u3002<\u56de>\u795e\u77f3\u69fd\u53ef\u4ee5\u9576\u5d4c\u666e\u901a\u795e\u77f3\u548c\u82f1\u96c4\u795e\u77f3\u3002\u666e\u901a\u795e\u77f3\u5bf9\u9047\u654c\u7387\u3001\u6389\u843d\u7387\u3001\u91d1\u94b1\u548c\u6012\u6c14\u79ef\u6512\u6709\u5f71\u54cd\uff1b\u82f1\u96c4\u795e\u77f3\u5bf9\u81ea\u8eab\u7684\u5c5e\u6027\u6709\u52a0\u6210\u3002\u795e\u77f3\u7684\u6548\u679c\u53ef\u4ee5\u7d2f\u52a0\u3002<\u56de>\u82f1\u96c4\u795e\u77f3\u5171\u6709\uff1a<\u56de>\u7cbe\u7075\u795e\u77f3\uff0c\u6765\u81ea\u7f57\u5bbe\u6c49\uff0c\u5bf9\u66b4\u51fb\u6709\u52a0\u6210\u6548\u679c\uff1b<\u56de>\u5de8\u4eba\u795e\u77f3\uff0c\u6765\u81ea\u8d1d\u5965\u6b66\u592b\uff0c\u5bf9\u9632\u5fa1\u6709\u52a0\u6210\u6548\u679c\uff1b<\u56de>\u5723\u5973\u795e\u77f3\uff0c\u6765\u81ea\u8d1e\u5fb7\uff0c\u5bf9\u6700\u5927\u751f\u547d\u503c\u6709\u52a0\u6210\u6548\u679c\uff1b<\u56de>\u6b66\u795e\u795e\u77f3\uff0c\u6765\u81ea\u5415\u5e03\uff0c\u5bf9\u653b\u51fb\u529b\u6709\u52a0\u6210\u6548\u679c\uff1b<\u56de>\u540e\u671f\u9ed1\u6697\u7a7a\u95f4\u91cc\u53ef\u4ee5\u83b7\u5f97\u9ad8\u7ea7\u7684\u82f1\u96c4\u795e\u77f3\u3002"
    };
    /**
     * Seven (x, y) screen positions, one per socket number. Numbers 0 to 3 are the first socket
     * kind and 4 to 6 the second; drawGemSocket and the blinking cursor in mode 11 both index this
     * table by socket number.
     */
    private short[][] slotPositions = {
        {117, 63}, {168, 50}, {226, 54},
        {222, 98},
        {79, 94}, {115, 121}, {168, 115}
    };
    /**
     * Indexed by logic.inlayError in mode 16 whenever that value is not -1.
     */
    private String[] gemSlotMessages = {
        "\u795e\u77f3\u69fd\u4e0d\u80fd\u9576\u5d4c\u5b9d\u77f3",
        "\u5b9d\u77f3\u69fd\u4e0d\u80fd\u9576\u5d4c\u795e\u77f3", "\u6b64\u7269\u54c1\u4e0d\u80fd\u9576\u5d4c",
        "\u6b64\u5904\u65e0\u7269\u54c1"
    };
    /**
     * Running row count for the mode 20 preview. drawStatRow and drawBonusRow each draw at y 115 +
     * rowIndex * 23 and advance it only when they draw, so rows with nothing to show leave no gap.
     * paint resets it to 0 after the rows.
     */
    private byte rowIndex;
    /**
     * Per-stat switch points for drawStatRow, indexed by statIndex - 4. At or above the value the
     * second name of the statNames pair is used.
     */
    private byte[] thresholds = {10, 30, 30, 2};
    /**
     * Eleven names, indexed by weapon level 0 to 10; mode 9 treats level 10 as the top.
     */
    private String[] weaponNames = {
        "\u6e38\u9f99\u5251", "\u771f\u6e38\u9f99\u5251", "\u78a7\u7389\u6e38\u9f99\u5251",
        "\u82cd\u80e7\u714c\u9f99\u5203", "\u72f1\u70bc\u714c\u9f99\u5203", "\u94a2\u5203-\u6b7c\u706d\u7834\u574f",
        "\u795e\u5203-\u80dc\u5229\u8363\u5149", "\u5f11\u795e\u5251-\u65e0\u53cc",
        "\u65a9\u9b54\u5251-\u7f57\u5239", "\u5f11\u795e\u65a9\u9b54\u5203",
        "\u5f11\u795e\u65a9\u9b54-\u5929\u5d29"
    };
    /**
     * Shared scroll position for the experience line in mode 9 and the legend line in
     * drawTeleportMenu. Text is drawn at x = 150 - scrollX, and scrollX grows by 5 each frame
     * until a limit, then jumps to -100. For example, scrollX 0 draws at 150, 150 draws at 0, and
     * -100 restarts at 250.
     */
    int scrollX = 0;
    /**
     * Set or cleared in mode 9 only while the weapon is at level 5 and purchaseFlags bit value 4
     * is clear; otherwise it keeps its last value.
     */
    boolean canUpgrade;
    /**
     * Set by hideNotify. While true, run() skips logic.update and paint covers the screen with the
     * pause notice.
     */
    boolean paused = false;
    /**
     * Selects the dialog layout: -9 is a yes/no box in mid-screen, -10 a notice in mid-screen, 18
     * puts dialogImage at the bottom left, and any other value uses the bottom box with
     * dialogImage at the bottom right.
     */
    byte dialogType = 0;
    /**
     * True from startDialog until resetDialog; while it is false, updateDialog steps the script
     * instead of advancing text.
     */
    private boolean textActive = false;
    private String currentText = null;
    /**
     * Typing state for the two visible dialog lines. Element 0 is the phase: 0 types line one, 1
     * types line two, and 2 or more shows both whole. Element 1 is the revealed width in pixels,
     * grown by charWidth each frame. Element 2 is never touched here.
     */
    private int[] textProgress = new int[3];
    /**
     * When the last page of a dialog is dismissed and this is set, updateDialog drops the portrait
     * and backdrop, clears the flag and resumes the script.
     */
    public boolean finishRequested = false;
    public Image dialogImage;
    /**
     * ARGB backdrop pixels filled by startDialog. drawRGB reads it with processAlpha true, so the
     * top byte of each int controls how much shows through.
     */
    private int[] dialogBuffer;
    /**
     * In mode 8, when set, iconImages[selectedIcon] bobs 20 pixels above the hero's screen
     * position.
     */
    boolean showCursor;
    int selectedIcon;
    int pendingValue;
    /**
     * While non-null, drawOverlay darkens the whole screen and may draw wrapped text on it.
     */
    String pendingMessage = null;
    /**
     * Must hold at least 320 * 240 ints, because drawOverlay fills its whole length and drawRGB
     * reads a full screen from it.
     */
    int[] overlayBuffer;
    /**
     * Alpha values 0 to 255 for the two drawOverlay passes: fadeInAlpha is drawn beneath the
     * overlay text and fadeOutAlpha over it.
     */
    int fadeOutAlpha;
    int fadeInAlpha;
    boolean showTopBanner = false;
    boolean showBottomBanner = false;
    /**
     * First wrapped line drawn by drawScrollLines. wrapText sets it to 0, updateDialog moves it
     * two lines at a time, and resetDialog sets it to -1.
     */
    short scrollLine = -1;
    /**
     * Segment strings built by wrapText, referenced by index from wrappedSegments.
     */
    private String[] wrappedLines = null;
    /**
     * One row per wrapped line, holding (segment, value) pairs. A pair with segment -1 sets a
     * colour from markupColors; any other pair draws wrappedLines[segment] at x offset value.
     */
    private short[][] wrappedSegments = null;
    /**
     * Computed in wrapText from the font: lineHeight is the step between drawn lines and
     * indentWidth the width of one indent tag.
     */
    private short lineHeight;
    private short indentWidth;
    /**
     * Colours for tag codes 0 to 7, in the same order as the first eight markupChars.
     */
    private int[] markupColors = {
        0xFFFFFF, 0x00FF00, 0xFF0000, 0xEFB400,
        0x2778FE, 0xB91EF9, 0xFFFFFF, 0x000000
    };
    /**
     * Tag characters matched by wrapText: positions 0 to 7 select a colour, 8 indents, 9 starts a
     * new line and 10 centres the text up to the next line-break tag.
     */
    private char[] markupChars = {
        '0', '1', '2', '3', '4', '5',
        '\u767d', '\u9ed1', '\u7a7a', '\u56de', '\u4e2d'
    };
    /**
     * Scratch rows used only while wrapText runs; it is set back to null at the end.
     */
    private short[][] lineBuilder;
    byte lineCount;
    private Thread thread = null;
    /**
     * Page layout from the last drawPagedText call. Each pageRanges row holds the first line, the
     * line count, the character unit and the line height. pageIndex picks the page to draw and
     * must stay below pageRanges.length.
     */
    private String[] pageLines = null;
    int[][] pageRanges = null;
    int pageIndex = 0;
    /**
     * Indexed by logic.smsItem in drawSmsMenu as the start of each item's description.
     */
    private String[] smsTexts = {
        "\u60f3\u77e5\u9053\u51cc\u9704\u662f\u600e\u6837\u5c01\u5370\u5229\u5203\u4e4b\u9b42\u7684\u5417\uff1f\u6e38\u620f\u4ec5\u4ec5\u8fdb\u884c2%\uff0c\u53ea\u9700\u53d1\u9001\u77ed\u4fe1\u5373\u53ef\u5f00\u542f\u5168\u90e8\u540e\u7eed\u7cbe\u5f69\u5185\u5bb9\u3002\u8d2d\u4e70\u6210\u529f\uff0c\u91cd\u65b0\u5f00\u59cb\u6e38\u620f\uff0c\u6b64\u529f\u80fd\u4e0d\u518d\u8981\u6c42\u4ed8\u8d39\u3002",
        "\u5bbf\u547d\u4e4b\u6218\u5373\u5c06\u5f00\u59cb\uff01\u9ed1\u6697\u7a7a\u95f4\u91cc\u66f4\u52a0\u523a\u6fc0\u7684\u6218\u6597\u5728\u7b49\u7740\u4f60\uff01\u53ea\u9700\u53d1\u9001\u77ed\u4fe1\u5373\u53ef\u7ee7\u7eed\u4f53\u9a8c\u6e38\u620f,\u4ee5\u540e\u5c06\u4e0d\u518d\u6536\u53d6\u8d39\u7528\u3002",
        "\u6b66\u5668\u7b49\u7ea7\u5df2\u6ee1\u3002\u53d1\u9001\u77ed\u4fe1\u5373\u53ef\u7ee7\u7eed\u5347\u7ea7\uff08\u8fd8\u53ef\u5347\u7ea74\u6b21\uff09\uff0c\u540c\u65f6\u53ef\u4ee5\u5b66\u4f1a\u8d85\u5f3a\u5fc5\u6740\u795e\u9b3c\u65e0\u53cc\u3002",
        "\u6b66\u5668\u5347\u7ea7\u592a\u6162\uff1f\u53d1\u9001\u77ed\u4fe1\u5373\u53ef\u5728\u878d\u5408\u5b9d\u77f3\u65f6\u83b7\u5f97\u4e09\u500d\u7ecf\u9a8c\uff0c\u8f7b\u677e\u5347\u7ea7\u6b66\u5668\uff01",
        "\u76f4\u63a5\u83b7\u5f97\u6781\u5ea6\u5f3a\u5927\u7684\u6b66\u5668\uff0c\u8f7b\u677e\u626b\u6e05\u524d\u8fdb\u8def\u4e0a\u7684\u4e00\u5207\u969c\u788d\uff01",
        "\u53d1\u9001\u77ed\u4fe1\u5373\u83b7\u5f975000\u91d1\u94b1\uff0c\u8f7b\u677e\u8d2d\u4e70\u4efb\u4f55\u60f3\u8981\u7684\u5b9d\u77f3~",
        "\u53d1\u9001\u77ed\u4fe1\u5373\u83b7\u5f9720000\u91d1\u94b1\uff0c\u60f3\u600e\u4e48\u82b1\u600e\u4e48\u82b1\uff0c\u60f3\u4e70\u4ec0\u4e48\u5c31\u4e70\u4ec0\u4e48\u3002",
        "\u53d1\u9001\u77ed\u4fe1\u5373\u53ef\u539f\u5730\u6ee1\u8840\u6ee1\u6012\u6c14\u590d\u6d3b\uff0c\u5e76\u964d\u4f4e\u6b64\u6218\u6597\u654c\u4eba\u7684\u653b\u51fb\u548c\u9632\u5fa1\u3002"
    };
    /**
     * Result lines indexed by logic.smsItem, shown by drawSmsMenu in state 4 and drawConfirmMenu
     * in state 3.
     */
    private String[] smsResults = {
        "\u611f\u8c22\u60a8\u7684\u652f\u6301\uff0c\u8bf7\u7ee7\u7eed\u6e38\u620f",
        "\u9519\u4e86\u6ca1\u6709\u8fd9\u4e2a1", "\u6b66\u5668\u7b49\u7ea7\u4e0a\u9650\u5df2\u901a\u8fc7",
        "\u878d\u5408\u4e09\u500d\u7ecf\u9a8c\u5df2\u8d2d\u4e70", "\u6b66\u5668\u5df2\u83b7\u5f97",
        "\u83b7\u5f97\u91d1\u94b15000", "\u83b7\u5f97\u91d1\u94b120000", "\u590d\u6d3b\u6210\u529f"
    };
    /**
     * Rows for drawShopList; row 1's label is skipped there and replaced by a weapon name picked
     * from the weapon level.
     */
    String[] shopLabels = {"\u878d\u5408\u4e09\u500d\u7ecf\u9a8c", "\u6700\u7ec8\u6b66\u5668", "\u91d1\u94b15000",
            "\u91d1\u94b120000"};

    /**
     * Builds the state before starting the thread, because run() calls logic on its first frame;
     * starting the thread earlier could reach a null logic.
     */
    public GameCanvas(GameMIDlet midlet) {
        this.midlet = midlet;
        this.logic = new GameState(this, this.camera);
        this.menuImage = unnamed.ImageLoader.load("/menu.png");
        this.systemImage = unnamed.ImageLoader.load("/system.png");
        this.thread = new Thread(this);
        this.thread.start();
    }

    public final void paint(Graphics graphics) {
        this.graphics = graphics;
        this.renderer.graphics = graphics;
        this.graphics.setFont(this.font);
        this.graphics.setColor(0x000000);
        // Clears the fixed 320x240 area; every layout in this class assumes that screen size.
        graphics.fillRect(0, 0, 320, 240);
        // Re-links camera and renderer each frame so both always point at each other before any
        // mode draws.
        this.camera.renderer = this.renderer;
        this.renderer.camera = this.camera;
        // Modes with no case here (19, 25 to 29, 35 and any above 36) show only the black clear
        // plus the layers drawn after the switch.
        switch (this.logic.mode) {
            case 0:
                this.renderer.graphics.setColor(0xFF9000);
                graphics.fillRect(0, 0, 320, 240);
                break;

            case 1:
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, 320, 240);
                int width = this.bgImage.getWidth();
                int height = this.bgImage.getHeight();
                // The shift binds looser than the subtraction, so this is (320 - width) / 2. For
                // example, an image 200 pixels wide gives left = 60.
                int left = 320 - width >> 1;
                int top = 240 - height >> 1;
                // The clip width is loadStep * 2 * width / 20, so the image is fully shown at
                // loadStep 10. For example, width 200 and loadStep 5 give a clip 100 pixels wide.
                this.renderer.graphics.setClip(left, top, (this.logic.loadStep << 1) * width / 20, height);
                this.renderer.drawImage(this.bgImage, left, top, 0, 20);
                break;

            case 2:
                graphics.fillRect(0, 0, 320, 240);
                graphics.setColor(this.colors[0]);
                // Anchor 17 is HCENTER|TOP, so these lines centre on x 160. Anchors 36
                // (LEFT|BOTTOM) and 40 (RIGHT|BOTTOM) pin the two soft-key labels to the bottom
                // corners.
                graphics.drawString("\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f", 160, 80, 17);
                graphics.drawString("\u5efa\u8bae\u5173\u95ed\u97f3\u4e50\u589e\u52a0\u6e38\u620f\u901f\u5ea6", 160, 100, 17);
                graphics.drawString("\u662f", 10, 230, 36);
                graphics.drawString("\u5426", 310, 230, 40);
                break;

            case 3:
                this.logic.scene.draw();
                break;

            case 4:
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, 320, 240);
                // Intro animation anchored at (160, 97); introSequence maps the current introFrame
                // to the frame drawn.
                this.logic.player.drawAnimation(this.logic.introImages, this.logic.introClips, this.logic.introOffsets, 160, 97, this.logic.introSequence[this.logic.introFrame], true);
                graphics.setColor(0xFEFED5);
                switch (this.logic.introPage) {
                    case 0:
                        if (this.logic.introTimer > 10) {
                            graphics.drawString("\u5343\u5e74\u524d", 160, 35, 17);
                        }

                        if (this.logic.introTimer > 25) {
                            graphics.drawString("\u90aa\u6076\u7684\u5229\u5203\u4e4b\u9b42\u73b0\u4e16", 160, 75, 17);
                        }

                        if (this.logic.introTimer > 40) {
                            graphics.drawString("\u8165\u98ce\u8840\u96e8", 160, 115, 17);
                        }

                        if (this.logic.introTimer > 55) {
                            graphics.drawString("\u7b3c\u7f69\u6574\u4e2a\u4e16\u754c", 160, 155, 17);
                        }
                        break;

                    case 1:
                        if (this.logic.introTimer > 10) {
                            graphics.drawString("\u4f1f\u5927\u7684\u667a\u8005", 160, 35, 17);
                        }

                        if (this.logic.introTimer > 25) {
                            graphics.drawString("\u5728\u4e00\u5757\u78a7\u7389\u4e2d\u53d1\u73b0", 160, 75, 17);
                        }

                        if (this.logic.introTimer > 40) {
                            graphics.drawString("\u53ef\u4ee5\u5bf9\u6297\u5229\u5203\u4e4b\u9b42\u7684\u529b\u91cf", 160, 115, 17);
                        }

                        if (this.logic.introTimer > 55) {
                            graphics.drawString("\u5e76\u6700\u7ec8", 160, 155, 17);
                        }

                        if (this.logic.introTimer > 70) {
                            graphics.drawString("\u7528\u6b64\u529b\u91cf\u5c06\u5176\u5c01\u5370", 160, 195, 17);
                        }
                        break;

                    case 2:
                        if (this.logic.introTimer > 10) {
                            graphics.drawString("\u800c\u540e", 160, 35, 17);
                        }

                        if (this.logic.introTimer > 25) {
                            graphics.drawString("\u8fd9\u5757\u78a7\u7389", 160, 75, 17);
                        }

                        if (this.logic.introTimer > 40) {
                            graphics.drawString("\u88ab\u7ee7\u627f\u667a\u8005\u610f\u5fd7\u7684\u4eba\u4eec", 160, 115, 17);
                        }

                        if (this.logic.introTimer > 55) {
                            graphics.drawString("\u5949\u4e3a\u65cf\u4eba\u7684\u8c61\u5f81", 160, 155, 17);
                        }
                        break;

                    case 3:
                        if (this.logic.introTimer > 10) {
                            graphics.drawString("\u5b83\u5c31\u662f", 160, 65, 17);
                        }

                        if (this.logic.introTimer > 25) {
                            graphics.drawString("\u9b42", 95, 144, 17);
                        }

                        if (this.logic.introTimer > 33) {
                            graphics.drawString("\u4e4b", 137, 144, 17);
                        }

                        if (this.logic.introTimer > 41) {
                            graphics.drawString("\u78a7", 180, 144, 17);
                        }

                        if (this.logic.introTimer > 49) {
                            graphics.drawString("\u7389", 222, 144, 17);
                        }
                }

                graphics.setColor(0xffffff);
                // tick % 4 < 2 shows the skip prompt in two frames out of every four, which makes
                // it blink.
                if (this.logic.tick % 4 < 2) {
                    graphics.drawString("\uff10\u952e\u8df3\u8fc7", 160, 230, 33);
                }
                break;

            case 5:
                graphics.setClip(0, 0, 320, 240);
                graphics.setColor(0xffffff);
                graphics.fillRect(0, 0, 320, 240);
                // Title animation at the screen anchor (offsetX, offsetY), advanced by logic
                // through titleFrame.
                this.logic.player.drawAnimation(this.logic.titleImages, this.logic.titleClips, this.logic.titleOffsets, this.offsetX, this.offsetY, this.logic.titleSequence[this.logic.titleFrame], true);
                if (this.logic.titleMenuShown) {
                    // The two arrows move one pixel apart on alternate ticks, giving a small
                    // sideways wobble.
                    this.renderer.drawImage(this.logic.arrowImage, 115 - this.logic.tick % 2, 200, Sprite.TRANS_MIRROR, 10);
                    this.renderer.drawImage(this.logic.arrowImage, 205 + this.logic.tick % 2, 200, 0, 6);
                    // Clips to the 84x15 label window, so a sliding menu label is cut off where it
                    // leaves the window.
                    graphics.setClip(118, 193, 84, 15);
                    if (this.logic.menuSliding) {
                        if (this.logic.slideForward) {
                            // During a slide the current item moves 74 pixels while its neighbour
                            // slides in beside it. slideSteps (8) is the divisor, so slideStep 8
                            // down to 0 completes the move at about 9 pixels per step.
                            this.renderer.drawImage(this.logic.menuItemImages[this.logic.menuIndex], 160 + this.logic.slideStep * 74 / this.slideSteps - 74, 200, 0, 3);
                            // With a save present, every label is in the cycle. Without one, the
                            // last label is left out and indices wrap modulo length - 1. For
                            // example, with three labels and no save, going forward from index 1
                            // gives (1 + 1 + 2) % 2 = 0.
                            if (this.logic.saveExists == 1) {
                                this.renderer.drawImage(this.logic.menuItemImages[(this.logic.menuIndex + 1 + this.logic.menuItemImages.length) % this.logic.menuItemImages.length], 160 + this.logic.slideStep * 74 / this.slideSteps, 200, 0, 3);
                            } else {
                                this.renderer.drawImage(this.logic.menuItemImages[(this.logic.menuIndex + 1 + (this.logic.menuItemImages.length - 1)) % (this.logic.menuItemImages.length - 1)], 160 + this.logic.slideStep * 74 / this.slideSteps, 200, 0, 3);
                            }
                        } else {
                            // Mirror of the forward slide. The current label moves from 160 at
                            // slideStep 8 to 234 at slideStep 0, while the previous one moves in
                            // from 86 to 160.
                            this.renderer.drawImage(this.logic.menuItemImages[this.logic.menuIndex], 160 - this.logic.slideStep * 74 / this.slideSteps + 74, 200, 0, 3);
                            if (this.logic.saveExists == 1) {
                                this.renderer.drawImage(this.logic.menuItemImages[(this.logic.menuIndex - 1 + this.logic.menuItemImages.length) % this.logic.menuItemImages.length], 160 - this.logic.slideStep * 74 / this.slideSteps, 200, 0, 3);
                            } else {
                                // Backward wrap without a save: from index 0 with three labels, (0
                                // - 1 + 2) % 2 = 1, the last label still in the cycle.
                                this.renderer.drawImage(this.logic.menuItemImages[(this.logic.menuIndex - 1 + (this.logic.menuItemImages.length - 1)) % (this.logic.menuItemImages.length - 1)], 160 - this.logic.slideStep * 74 / this.slideSteps, 200, 0, 3);
                            }
                        }
                    } else {
                        this.renderer.drawImage(this.logic.menuItemImages[this.logic.menuIndex], 160, 200, 0, 3);
                    }

                    graphics.setClip(0, 0, 320, 240);
                    // The confirm text contains a '*', which drawMarkupText turns into the
                    // highlight colour 0xff0000 for the rest of the string.
                    if (this.logic.confirmRestart) {
                        this.logic.confirmPanel.draw(graphics, 0, 0);
                        this.drawMarkupText("\u91cd\u65b0\u5f00\u59cb\u5c06\u4f1a*\u6e05\u9664\u65e7\u7684\u5b58\u6863,\u786e\u5b9a\u91cd\u65b0\u5f00\u59cb\u5417\uff1f", 30, 80, 260, 0xffffff, 255, 0xff0000);
                    }
                }

                // Drawn last in this mode, so the top 10 pixels stay white over anything the title
                // animation puts there.
                graphics.setColor(0xffffff);
                graphics.fillRect(0, 0, 320, 10);
                break;

            case 6:
                this.logic.map.render();
                this.logic.player.drawActors();
                // Hides the hint marker while the map is transitioning, so it does not appear over
                // a half-drawn scene.
                if (!this.logic.map.transitioning) {
                    if (this.showHint) {
                        this.renderer.drawImage(this.logic.hudImages[8 + this.logic.hintType], this.camera.toScreenX(this.hintX), this.camera.toScreenY(this.hintY), 0, 33);
                        if (this.logic.hintType == 3) {
                            graphics.drawString(this.locationNames[this.hintTextIndex], this.camera.toScreenX(this.hintX), this.camera.toScreenY(this.hintY - 5), 33);
                        }
                    }
                }

                // The fade is drawn after the map and actors so it dims the whole scene.
                if (this.logic.fadeActive) {
                    this.drawOverlayBuffer();
                }
                break;

            case 7:
                // Loading progress in percent, full at loadStep 20; the filled width is progress *
                // 186 / 100. For example, loadStep 10 gives 50 percent and a 93-pixel bar.
                int progress = this.logic.loadStep * 100 / 20;
                graphics.setColor(0xFFB208);
                graphics.fillRect(68, 158, progress * 186 / 100, 5);
                // The frame image is drawn after the fill, so it sits on top of the bar's edges.
                this.renderer.drawImage(this.logic.loadingBar, 63, 150, 0, 0);
                this.drawMarkupText(this.tips[this.tipIndex], 40, 50, 240, 0xffffff, 0, 0);
                break;

            case 8:
                this.logic.scene.draw();
                this.logic.player.drawActors();
                this.logic.player.drawEffects();
                if (this.logic.fadeActive) {
                    this.drawOverlayBuffer();
                }

                // Icon floats 20 pixels above the hero and bobs one pixel on alternate ticks.
                if (this.showCursor) {
                    this.renderer.drawImage(this.logic.iconImages[this.selectedIcon], this.camera.toScreenX(this.logic.player.hero.x),
                        this.logic.player.hero.screenY - 20 - this.logic.tick % 2, 0, 33);
                }
                break;

            case 9:
                this.logic.fusionPanel.draw(graphics, 0, 0);
                if (this.logic.player.weaponLevel < 5) {
                    graphics.setColor(this.colors[this.logic.player.weaponLevel]);
                } else {
                    graphics.setColor(this.colors[5]);
                }

                // Three visible rows 36 pixels apart, icons at x 68 and names from x 130 - 8;
                // listScroll shifts the rows.
                this.drawItemList(this.logic.gemList, 3, 68, 57, 36, 130, 31, 36, this.logic.listScroll);
                this.drawItemPanel(this.logic.gemList, 56, 32, 36, 1);
                int bonus;
                // Experience the selected gem would add at the current weapon level; with an empty
                // gem list the bonus is 0, so no preview segment is drawn.
                if (this.logic.gemList.size > 0) {
                    Item item = (Item) this.logic.gemList.get(this.logic.selectedItem);
                    bonus = this.logic.fusionExp(this.logic.player.weaponLevel, item.level);
                } else {
                    bonus = 0;
                }

                if (this.logic.player.weaponLevel < 10) {
                    // The clip keeps both bar segments inside the 194-pixel frame even when
                    // experience plus bonus passes the level threshold.
                    graphics.setClip(67, 155, 194, 45);
                    graphics.setColor(0xEFB400);
                    // Current experience as a share of 194 pixels. For example, 50 of a 200-point
                    // level gives 48 pixels.
                    graphics.fillRect(67, 155, this.logic.player.weaponExp * 194 / GameState.expForLevel(this.logic.player.weaponLevel), 45);
                    if (bonus > 0) {
                        graphics.setColor(this.colors[1]);
                        // The green segment starts where the current fill ends and shows the bonus
                        // on the same scale.
                        graphics.fillRect(67 + this.logic.player.weaponExp * 194 / GameState.expForLevel(this.logic.player.weaponLevel), 155, bonus * 194 / GameState.expForLevel(this.logic.player.weaponLevel), 45);
                        // Rebuilt every frame with colour tags 3 and 1; this replaces the shared
                        // wrapped text, so anything wrapped before is gone.
                        this.wrapText("<3>\u5347\u7ea7" + (this.logic.player.weaponExp + bonus) + "<1>(+" + bonus + ")" + "<3>/" + GameState.expForLevel(this.logic.player.weaponLevel), 150);
                        graphics.setClip(20, 138, 280, 20);
                        this.drawScrollLines(150 - this.scrollX, 138, 1, true);
                        if (this.scrollX < 150) {
                            this.scrollX += 5;
                        } else {
                            this.scrollX = -100;
                        }
                    }

                    graphics.setClip(0, 0, 320, 240);
                } else {
                    graphics.setColor(0xEFB400);
                    graphics.fillRect(67, 155, 194, 45);
                }

                this.renderer.drawImage(this.logic.uiImages[2], 63, 155, 0, 0);
                // The notice is drawn twice, blue one pixel down and right, then white, as a
                // shadowed label. It shows when the projected experience reaches the threshold
                // below level 10, or when the level is already 10.
                if (bonus + this.logic.player.weaponExp >= GameState.expForLevel(this.logic.player.weaponLevel) && this.logic.player.weaponLevel < 10) {
                    graphics.setColor(0x0000FF);
                    graphics.drawString("\u7b49  \u7ea7  \u63d0  \u5347", 161, 180, 17);
                    graphics.setColor(0xffffff);
                    graphics.drawString("\u7b49  \u7ea7  \u63d0  \u5347", 160, 179, 17);
                } else if (this.logic.player.weaponLevel == 10) {
                    graphics.setColor(0x0000FF);
                    graphics.drawString("\u7b49  \u7ea7  \u5df2  \u6ee1", 161, 180, 17);
                    graphics.setColor(0xffffff);
                    graphics.drawString("\u7b49  \u7ea7  \u5df2  \u6ee1", 160, 179, 17);
                }

                // Picks the same palette entry as at the top of this case: colors[level] up to
                // level 5 and colors[5] above.
                if (this.logic.player.weaponLevel >= 6) {
                    graphics.setColor(this.colors[5]);
                } else {
                    graphics.setColor(this.colors[this.logic.player.weaponLevel]);
                }
                graphics.drawString(this.weaponNames[this.logic.player.weaponLevel], 160, 220, 17);
                // Recomputed only at level 5 while purchaseFlags bit value 4 is clear; it becomes
                // true when the selected gem would fill the level.
                if (this.logic.player.weaponLevel == 5 && (this.logic.purchaseFlags & 4) == 0) {
                    if (bonus + this.logic.player.weaponExp >= GameState.expForLevel(this.logic.player.weaponLevel)) {
                        this.canUpgrade = true;
                    } else {
                        this.canUpgrade = false;
                    }
                }

                if (this.logic.confirmUpgrade) {
                    this.logic.confirmPanel.draw(graphics, 0, 0);
                    graphics.setColor(0xffffff);
                    // The upgrade price is level squared times 30. For example, level 3 costs 270.
                    graphics.drawString("\u662f\u5426\u82b1\u8d39" + this.logic.player.weaponLevel * this.logic.player.weaponLevel * 30 + "\u91d1\u5347\u7ea7", 160, 104, 17);
                }

                // Dims the screen and shows the shared progress bar only while fusing is true.
                this.drawProgressBar(this.logic.fusing, "\u878d\u5408\u4e2d\u2026\u2026");
                break;

            case 10:
                this.logic.shopPanel.draw(graphics, 0, 0);
                this.drawGold();
                graphics.setColor(this.colors[0]);
                // Shows backpack fill as size out of array capacity.
                graphics.drawString("\u80cc\u5305\uff1a" + this.logic.backpack.size + "/" + this.logic.backpack.items.length, 160, 200, 17);
                // Tab 0 lists the shop stock with buy prices; any other tab lists the backpack
                // with sell prices, because drawItemList checks the same tab.
                if (this.logic.shopPanel.tab == 0) {
                    this.drawItemList(this.logic.itemStock, 4, 61, 83, 36, 130, 62, 36, this.logic.listScroll);
                    this.drawItemPanel(this.logic.itemStock, 49, 57, 36, 1);
                } else {
                    this.drawItemList(this.logic.backpack, 4, 61, 83, 36, 130, 62, 36, this.logic.listScroll);
                    this.drawItemPanel(this.logic.backpack, 49, 57, 36, 1);
                }

                if (this.logic.confirmSell) {
                    this.logic.confirmPanel.draw(graphics, 0, 0);
                    graphics.setColor(0xffffff);
                    graphics.drawString("\u662f\u5426\u5356\u51fa", 160, 90, 17);
                }
                break;

            case 11:
                this.logic.statusPanel.draw(graphics, 0, 0);
                if (this.logic.statusPanel.tab == 0) {
                    if (this.logic.player.weaponLevel < 5) {
                        graphics.setColor(this.colors[this.logic.player.weaponLevel]);
                    } else {
                        graphics.setColor(this.colors[5]);
                    }
                    graphics.drawString(this.weaponNames[this.logic.player.weaponLevel], 160, 150, 33);
                    // tick % 10 < 5 switches the hero portrait every five frames, a two-frame idle
                    // loop.
                    if (this.logic.tick % 10 < 5) {
                        graphics.drawImage(this.logic.heroImages[0], 66, 127, 33);
                    } else {
                        graphics.drawImage(this.logic.heroImages[1], 66, 127, 33);
                    }
                    graphics.setColor(this.colors[0]);
                    // stats[3] serves as the hit point maximum here, and stats 0 to 2 fill the
                    // three rows below.
                    graphics.drawString(this.logic.player.hero.hp + "/" + this.logic.player.stats[3], 221, 35, 17);
                    graphics.drawString(this.logic.player.hero.rage + "/" + this.logic.player.hero.maxRage, 221, 53, 17);
                    graphics.drawString(this.logic.player.stats[0] + "", 221, 71, 17);
                    graphics.drawString(this.logic.player.stats[1] + "", 221, 89, 17);
                    graphics.drawString(this.logic.player.stats[2] + "", 221, 107, 17);
                    // Draws two lines of whatever text wrapText last built, from scrollLine on.
                    this.drawScrollLines(52, 164, 2, true);
                    this.drawGold();
                } else if (this.logic.statusPanel.tab == 1) {
                    this.drawGemSocket();
                    // The socket cursor shows in three of every five frames. Sockets below 4 use
                    // uiImages[31] shifted 3 pixels left; the others use uiImages[30] shifted 5
                    // left and 1 up.
                    if (this.logic.tick % 5 > 1) {
                        this.renderer.drawImage(this.logic.selectedSlot < 4 ? this.logic.uiImages[31] : this.logic.uiImages[30], this.slotPositions[this.logic.selectedSlot][0] - (this.logic.selectedSlot < 4 ? 3 : 5), this.slotPositions[this.logic.selectedSlot][1] - (this.logic.selectedSlot < 4 ? 0 : 1), 0, 0);
                    }
                } else if (this.logic.statusPanel.tab == 2) {
                    this.drawItemList(this.logic.backpack, 4, 77, 68, 37, 140, 45, 37, this.logic.listScroll);
                    this.drawItemPanel(this.logic.backpack, 65, 41, 37, 1);
                    // discardMode 0 asks a yes/no question. Any other value shows a two-way choice
                    // whose marker moves 105 pixels per choiceIndex.
                    if (this.logic.confirmDiscard) {
                        if (this.logic.discardMode == 0) {
                            this.logic.confirmPanel.draw(graphics, 0, 0);
                            graphics.setColor(0xffffff);
                            graphics.drawString("\u662f\u5426\u4e22\u5f03", 160, 104, 17);
                        } else {
                            this.logic.choicePanel.draw(graphics, 0, 0);
                            this.renderer.drawImage(this.logic.uiImages[18], 105 + 105 * this.logic.choiceIndex, 107, 0, 0);
                        }
                    }

                    this.drawGold();
                    graphics.setColor(this.colors[0]);
                    graphics.drawString("\u80cc\u5305\uff1a" + this.logic.backpack.size + "/" + this.logic.backpack.items.length, 160, 200, 17);
                }
                break;

            case 12:
                this.drawMainMenu();
                break;

            case 13:
                this.logic.backgroundPanel.draw(graphics, 0, 0);
                graphics.setColor(0xffffff);
                // useColors is false, so colour tags are skipped and all five help lines stay in
                // the white set just above.
                this.drawScrollLines(20, 40, 5, false);
                graphics.drawString("\uff12\uff18\u79fb\u52a8\uff0c\uff14\uff16\u7ffb\u9875", 160, 200, 33);
                break;

            case 14:
                this.logic.backgroundPanel.draw(graphics, 0, 0);
                graphics.setColor(0xffffff);
                graphics.drawString("\u97f3\u4e50\uff1a ", 120, 110, 17);
                // musicSetting 0 shows the first of the two labels, and any other value the
                // second.
                graphics.drawString(this.logic.musicSetting == 0 ? "\u5f00" : "\u5173", 180, 110, 17);
                this.renderer.drawImage(this.logic.uiImages[17], 210, 116, Sprite.TRANS_ROT90, 24);
                this.renderer.drawImage(this.logic.uiImages[17], 150, 115, Sprite.TRANS_ROT270, 20);
                break;

            case 15:
                this.drawAbout();
                break;

            case 16:
                this.logic.inlayPanel.draw(graphics, 0, 0);
                this.drawItemList(this.logic.inlayList, 3, 68, 65, 39, 130, 47, 39, this.logic.listScroll);
                this.drawItemPanel(this.logic.inlayList, 56, 40, 39, 1);
                // Runs every frame before inlayError is read, so the message always matches the
                // current selection.
                this.logic.checkInlay();
                if (this.logic.inlayError != -1) {
                    graphics.setColor(this.colors[5]);
                    graphics.drawString(this.gemSlotMessages[this.logic.inlayError], 160, 172, 17);
                } else {
                    graphics.setColor(this.colors[0]);
                    graphics.drawString("\uff15\u952e\u67e5\u770b\u5d4c\u5165\u7ed3\u679c", 160, 172, 17);
                }
                break;

            case 17:
                this.logic.discardPanel.draw(graphics, 0, 0);
                this.drawItemList(this.logic.backpack, 4, 77, 68, 37, 140, 45, 37, this.logic.listScroll);
                this.drawItemPanel(this.logic.backpack, 65, 41, 37, 1);
                if (this.logic.confirmDiscard) {
                    if (this.logic.discardMode == 0) {
                        this.logic.confirmPanel.draw(graphics, 0, 0);
                        graphics.setColor(0xffffff);
                        graphics.drawString("\u662f\u5426\u4e22\u5f03", 160, 94, 17);
                    } else {
                        this.logic.choicePanel.draw(graphics, 0, 0);
                        // The choice marker here steps 118 pixels per choiceIndex, wider than in
                        // mode 11.
                        this.renderer.drawImage(this.logic.uiImages[18], 94 + 118 * this.logic.choiceIndex, 115, 0, 0);
                    }
                }

                graphics.setColor(this.colors[0]);
                graphics.drawString("\u80cc\u5305\uff1a" + this.logic.backpack.size + "/" + this.logic.backpack.items.length, 160, 190, 17);
                break;

            case 18:
                this.logic.shopPanel.draw(graphics, 0, 0);
                if (this.logic.shopPanel.tab == 0) {
                    this.drawItemList(this.logic.gemStock, 4, 61, 83, 36, 130, 62, 36, this.logic.listScroll);
                    this.drawItemPanel(this.logic.gemStock, 49, 57, 36, 1);
                } else {
                    this.drawItemList(this.logic.backpack, 4, 61, 83, 36, 130, 62, 36, this.logic.listScroll);
                    this.drawItemPanel(this.logic.backpack, 49, 57, 36, 1);
                }

                this.drawGold();
                graphics.setColor(this.colors[0]);
                graphics.drawString("\u80cc\u5305\uff1a" + this.logic.backpack.size + "/" + this.logic.backpack.items.length, 160, 190, 17);
                if (this.logic.confirmSell) {
                    this.logic.confirmPanel.draw(graphics, 0, 0);
                    graphics.setColor(0xffffff);
                    graphics.drawString("\u662f\u5426\u5356\u51fa", 160, 90, 17);
                }
                break;

            case 20:
                this.logic.backgroundPanel.draw(graphics, 0, 0);
                graphics.setColor(0xffffff);
                graphics.drawString("\u653b\u51fb", 31, 57, 0);
                graphics.drawString("\u9632\u5fa1", 31, 88, 0);
                graphics.drawString("\u66b4\u51fb", 160, 57, 0);
                graphics.drawString("\u751f\u547d", 160, 88, 0);
                // Stats 0 to 3 show a before-and-after number. Stats 4 to 7 use name pairs 12, 14,
                // 16 and 18. Bonuses 8 to 11 use names 4, 6, 8 and 10. Rows stack from rowIndex 0.
                this.drawStatDelta(0);
                this.drawStatDelta(1);
                this.drawStatDelta(2);
                this.drawStatDelta(3);
                this.drawStatRow(4, 12);
                this.drawStatRow(5, 14);
                this.drawStatRow(6, 16);
                this.drawStatRow(7, 18);
                this.drawBonusRow(8, 4);
                this.drawBonusRow(9, 6);
                this.drawBonusRow(10, 8);
                this.drawBonusRow(11, 10);
                // Resets the row counter after drawing so the next frame stacks from the top
                // again.
                this.rowIndex = 0;
                // The price line alternates white and green each frame.
                if (this.logic.tick % 2 == 0) {
                    graphics.setColor(0xffffff);
                } else {
                    graphics.setColor(0x00ff00);
                }
                graphics.drawString("\u662f\u5426\u82b1\u8d3925\u91d1\u9576\u5d4c", 160, 180, 17);
                this.drawProgressBar(this.logic.inlaying, "\u5d4c\u5165\u4e2d\u2026\u2026");
                break;

            case 21:
                this.logic.player.drawWorldMap();
                if (this.logic.showTeleportInfo) {
                    // Teleport rows hold x (row 0), y (row 1) and location index (row 2). The
                    // marker cycles through the first four map icons, one per tick.
                    this.renderer.drawImage(this.logic.player.mapIcons[this.logic.tick % 4], this.logic.player.teleportPoints[0][this.logic.teleportIndex] - this.camera.x, this.logic.player.teleportPoints[1][this.logic.teleportIndex] - this.camera.y, 0, 3);
                    graphics.setColor(0xA30014);
                    // The location name is drawn twice, dark red one pixel lower and right, then
                    // in colors[4], for a shadow.
                    graphics.drawString(this.locationNames[this.logic.player.teleportPoints[2][this.logic.teleportIndex]], 55, 8, 17);
                    graphics.setColor(this.colors[4]);
                    graphics.drawString(this.locationNames[this.logic.player.teleportPoints[2][this.logic.teleportIndex]], 54, 7, 17);
                    graphics.setColor(0xffffff);
                    graphics.drawString("\uff15\u952e\u4f20\u9001", 260, 8, 17);
                    // A non-zero fare from cost() adds a coin icon and the fare text 10 and 15
                    // pixels above the point.
                    if (cost(this.logic.location, this.logic.player.teleportPoints[2][this.logic.teleportIndex]) > 0) {
                        this.renderer.drawImage(this.logic.hudImages[11], this.logic.player.teleportPoints[0][this.logic.teleportIndex] - this.camera.x, this.logic.player.teleportPoints[1][this.logic.teleportIndex] - 10 - this.camera.y, 0, 33);
                        graphics.setColor(0x000000);
                        graphics.drawString("\u9700" + cost(this.logic.location, this.logic.player.teleportPoints[2][this.logic.teleportIndex]) + "\u91d1", this.logic.player.teleportPoints[0][this.logic.teleportIndex] - this.camera.x, this.logic.player.teleportPoints[1][this.logic.teleportIndex] - 15 - this.camera.y, 33);
                    }
                }

                // Legend 2 rebuilds and scrolls a long hint line each frame through the shared
                // wrapped text.
                this.drawTeleportMenu(2);
                // The cursor uses logic's map camera, not this canvas's camera.
                this.renderer.drawImage(this.logic.uiImages[18], this.logic.mapCamera.toScreenX(this.logic.cursorX), this.logic.mapCamera.toScreenY(this.logic.cursorY), 0, 20);
                if (this.logic.confirmTeleport) {
                    this.logic.confirmPanel.draw(graphics, 0, 0);
                    graphics.setColor(0xffffff);
                    graphics.drawString("\u662f\u5426\u82b1\u8d39" + cost(this.logic.location, this.logic.player.teleportPoints[2][this.logic.teleportIndex]) + "\u91d1\u4f20\u9001", 160, 104, 17);
                }
                break;

            case 22:
                this.logic.backgroundPanel.draw(graphics, 0, 0);
                graphics.setColor(0xffffff);
                graphics.drawString("\u653b\u51fb", 41, 37, 0);
                graphics.drawString("\u9632\u5fa1", 136, 37, 0);
                graphics.drawString("\u66b4\u51fb", 41, 68, 0);
                graphics.drawString("\u751f\u547d", 136, 68, 0);
                graphics.drawString("\u6012\u6c14", 41, 99, 0);
                graphics.setColor(0x00ff00);
                // Columns 3 to 7 of the weapon table hold the five values, each printed three
                // character widths after its label.
                graphics.drawString(this.logic.player.weaponTable[this.logic.player.weaponLevel][3] + "", 41 + this.charWidth * 3, 37, 0);
                graphics.drawString(this.logic.player.weaponTable[this.logic.player.weaponLevel][4] + "", 136 + this.charWidth * 3, 37, 0);
                graphics.drawString(this.logic.player.weaponTable[this.logic.player.weaponLevel][5] + "", 41 + this.charWidth * 3, 68, 0);
                graphics.drawString(this.logic.player.weaponTable[this.logic.player.weaponLevel][6] + "", 136 + this.charWidth * 3, 68, 0);
                graphics.drawString(this.logic.player.weaponTable[this.logic.player.weaponLevel][7] + "", 41 + this.charWidth * 3, 99, 0);
                // Levels 2 to 6 add extra lines; any other level shows only the five values.
                switch (this.logic.player.weaponLevel) {
                    case 2:
                        graphics.drawString("\u9576\u5d4c\u69fd\u589e\u52a0\u52303\u4e2a", 40, 130, 0);
                        break;

                    case 3:
                        graphics.drawString("\u5b66\u4f1a\u706d\u7a7a\u9f99\u7259\uff0c8\u952e\u4f7f\u7528", 40, 130, 0);
                        graphics.drawString("\u9576\u5d4c\u69fd\u589e\u52a0\u52304\u4e2a", 40, 161, 0);
                        break;

                    case 4:
                        graphics.drawString("\u9576\u5d4c\u69fd\u589e\u52a0\u52305\u4e2a", 40, 130, 0);
                        break;

                    case 5:
                        graphics.drawString("\u9576\u5d4c\u69fd\u589e\u52a0\u52306\u4e2a", 40, 130, 0);
                        break;

                    case 6:
                        graphics.drawString("\u5b66\u4f1a\u795e\u9b3c\u65e0\u53cc\uff0c9\u952e\u4f7f\u7528", 40, 130, 0);
                        graphics.drawString("\u9576\u5d4c\u69fd\u589e\u52a0\u52307\u4e2a", 40, 161, 0);
                }
                break;

            case 23:
                this.drawSaveMenu();
                break;

            case 24:
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, 320, 240);
                // Anchored at the screen centre plus the camera offset.
                this.logic.player.drawAnimation(this.logic.weaponImages, this.logic.weaponClips, this.logic.weaponOffsets, 160 + this.camera.x, 120 + this.camera.y, this.logic.weaponSequence[this.logic.weaponFrame], true);
                // The weapon name appears once the reveal animation passes frame 29, shadowed in
                // blue one pixel down and right.
                if (this.logic.weaponFrame > 29) {
                    graphics.setColor(0x0000FF);
                    graphics.drawString("\u83b7\u5f97" + this.weaponNames[this.logic.player.weaponLevel], 160, 20, 17);
                    graphics.setColor(0xffffff);
                    graphics.drawString("\u83b7\u5f97" + this.weaponNames[this.logic.player.weaponLevel], 159, 19, 17);
                }
                break;

            case 30:
                this.drawRewardsPage();
                break;

            case 31:
                this.drawSmsMenu();
                break;

            case 32:
                this.logic.smsPanel.draw(graphics, 0, 0);
                graphics.setColor(0xFFFB99);
                // smsState 0 asks before sending, 1 is sending, 2 failed and 3 succeeded.
                // smsProgress for the item counts the messages already sent.
                switch (this.logic.smsState) {
                    case 0:
                        switch (this.logic.smsProgress[this.logic.smsItem]) {
                            case 0:
                                graphics.drawString("\u73b0\u5728\u53d1\u9001\u7b2c", 160, 105, 33);
                                graphics.drawString("\u4e00\u6761\u77ed\u4fe1,\u6536\u8d39\uff12\u5143.", 160, 135, 33);
                                break;

                            case 1:
                                graphics.drawString("\u73b0\u5728\u53d1\u9001\u7b2c", 160, 105, 33);
                                graphics.drawString("\u4e8c\u6761\u77ed\u4fe1,\u6536\u8d39\uff12\u5143.", 160, 135, 33);
                        }

                        this.drawBackButton(20);
                        this.drawNextButton(19);
                        break;

                    case 1:
                        graphics.drawString("\u77ed\u4fe1\u53d1\u9001\u4e2d", 160, 120, 33);
                        break;

                    case 2:
                        graphics.drawString("\u77ed\u4fe1\u53d1\u9001\u5931\u8d25", 160, 90, 33);
                        graphics.drawString("\u4e0d\u4ea7\u751f\u4efb\u4f55\u8d39\u7528", 160, 120, 33);
                        graphics.drawString("\u8bf7\u91cd\u65b0\u53d1\u9001\u77ed\u4fe1.", 160, 150, 33);
                        this.drawBackButton(20);
                        this.drawNextButton(1);
                        break;

                    case 3:
                        switch (this.logic.smsProgress[this.logic.smsItem]) {
                            case 1:
                                graphics.drawString("\u7b2c\u4e00\u6761\u77ed\u4fe1\u53d1\u9001\u6210\u529f", 160, 105, 33);
                                graphics.drawString("\u662f\u5426\u53d1\u9001\u7b2c\u4e8c\u6761\u77ed\u4fe1?", 160, 135, 33);
                                this.drawBackButton(20);
                                this.drawNextButton(19);
                                break;

                            case 2:
                                // After the second message succeeds, only item 6 shows a result
                                // here; other items draw nothing in this state.
                                switch (this.logic.smsItem) {
                                    case 6:
                                        graphics.drawString("\u83b7\u5f97\u91d1\u94b120000", 160, 120, 33);
                                        this.drawNextButton(1);
                                }
                        }
                }
                break;

            case 33:
                this.drawConfirmMenu();
                break;

            case 34:
                this.drawShopList();
                break;

            case 36:
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, 320, 240);
                graphics.setColor(0xffffff);
                graphics.drawString("\u8fde\u63a5\u4e2d", 160, 120, 33);
        }

        // The skip prompt for mode 3 is drawn after the scene so it stays on top, shadowed one
        // pixel right and down.
        if (this.logic.mode == 3) {
            graphics.setColor(0x0000FF);
            if (this.logic.tick % 4 < 2) {
                graphics.drawString("\uff10\u952e\u8df3\u8fc7", 161, 231, 33);
            }

            graphics.setColor(0xffffff);
            if (this.logic.tick % 4 < 2) {
                graphics.drawString("\uff10\u952e\u8df3\u8fc7", 160, 231, 33);
            }
        }

        // The message box is hidden during a fade and on the loading screen.
        if (!this.logic.fadeActive && this.logic.mode != 7) {
            this.drawMessageOverlay();
        }

        // Layer order matters: dialog over the message box, the overlay over the dialog, and the
        // pause cover over everything.
        this.drawDialog();
        this.drawOverlay();
        if (this.paused) {
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, 320, 240);
            graphics.setColor(0xffffff);
            graphics.drawString("\u6e38\u620f\u6682\u505c", 160, 120, 33);
            graphics.drawString("\u8fd4\u56de", 310, 230, 40);
        }
    }

    /**
     * Draws the in-game menu with entries 40 pixels apart. Entry 0 stands out in colors[3], and
     * the cursor image follows logic.menuCursor.
     */
    private void drawMainMenu() {
        this.logic.backgroundPanel.draw(graphics, 0, 0);
        for (int index = 0; index < this.menuItems.length; ++index) {
            if (index == 0) {
                graphics.setColor(this.colors[3]);
            } else {
                graphics.setColor(this.colors[0]);
            }

            graphics.drawString(this.menuItems[index], 160, 30 + index * 40, 17);
        }

        // The cursor sits 4 pixels above the menu row it marks.
        this.renderer.drawImage(this.logic.uiImages[3], 160, 26 + this.logic.menuCursor * 40, 0, 17);
    }

    private void drawAbout() {
        this.logic.backgroundPanel.draw(graphics, 0, 0);
        String[] labels = {"\u6e38\u620f\u540d\u79f0:", "\u5200\u9b422", "\u5ba2\u670d\u7535\u8bdd\uff1a", "010-12345678",
                "\u5f00\u53d1\u5546\uff1a", "\u793a\u4f8b\u6e38\u620f\u516c\u53f8"};
        for (int index = 0; index < labels.length; ++index) {
            graphics.drawString(labels[index], 160, 50 + index * 25, 17);
        }

        graphics.drawString("\u5173  \u4e8e", 160, 30, 17);
    }

    private void drawGemSocket() {
        // The weapon table's column 12 picks a row of slotLayouts listing the socket numbers this
        // weapon has. Numbers below 4 get one socket frame, the rest the other.
        for (int index = 0; index < this.logic.slotLayouts[this.logic.player.weaponTable[this.logic.player.weaponLevel][12]].length; ++index) {
            if (this.logic.slotLayouts[this.logic.player.weaponTable[this.logic.player.weaponLevel][12]][index] < 4) {
                this.renderer.drawImage(this.logic.uiImages[29], this.slotPositions[this.logic.slotLayouts[this.logic.player.weaponTable[this.logic.player.weaponLevel][12]][index]][0], this.slotPositions[this.logic.slotLayouts[this.logic.player.weaponTable[this.logic.player.weaponLevel][12]][index]][1], 0, 0);
            } else {
                this.renderer.drawImage(this.logic.uiImages[28], this.slotPositions[this.logic.slotLayouts[this.logic.player.weaponTable[this.logic.player.weaponLevel][12]][index]][0], this.slotPositions[this.logic.slotLayouts[this.logic.player.weaponTable[this.logic.player.weaponLevel][12]][index]][1], 0, 0);
            }
        }

        // gemSlots rows hold type (or -1 for empty), level and value. Row i is drawn at
        // slotPositions[i], so gemSlots may have at most seven rows.
        for (int index = 0; index < this.logic.player.gemSlots.length; ++index) {
            if (this.logic.player.gemSlots[index][0] != -1) {
                this.renderer.drawImage(this.logic.itemImages[this.logic.player.gemSlots[index][0]], this.slotPositions[index][0], this.slotPositions[index][1] - 7, 0, 0);
            }
        }

        // Selected socket details: types below 4 show name, level and stat; types 4 to 17 show a
        // percent value; higher types show a plain value. An empty socket tells which kind of item
        // fits it.
        int slot = this.logic.selectedSlot;
        if (this.logic.player.gemSlots[slot][0] != -1) {
            if (this.logic.player.gemSlots[slot][0] < 4) {
                graphics.setColor(0xFFCC66);
                graphics.drawString(this.logic.itemNames[this.logic.player.gemSlots[slot][0]] + this.logic.player.gemSlots[slot][1] + "\u7ea7", 160, 165, 17);
                graphics.drawString(this.statNames[this.logic.player.gemSlots[slot][0]] + this.logic.player.gemSlots[slot][2], 160, 185, 17);
                graphics.setColor(0x65D86D);
            } else if (this.logic.player.gemSlots[slot][0] < 18) {
                this.drawMarkupText(this.statNames[this.logic.player.gemSlots[slot][0]] + this.logic.player.gemSlots[slot][2] + "%", 90, 170, 170, 0xFFCC66, 0, 0);
            } else {
                this.drawMarkupText(this.statNames[this.logic.player.gemSlots[slot][0]] + this.logic.player.gemSlots[slot][2], 90, 170, 170, 0xFFCC66, 0, 0);
            }
        } else {
            graphics.setColor(0xFFCC66);
            if (slot < 4) {
                graphics.drawString("\u6b64\u69fd\u53ea\u80fd\u9576\u5d4c\u5b9d\u77f3", 160, 180, 17);
            } else {
                graphics.drawString("\u6b64\u69fd\u53ea\u80fd\u9576\u5d4c\u795e\u77f3", 160, 180, 17);
            }
        }

        graphics.setColor(0xffffff);
        graphics.drawString("\uff15\u952e\u5d4c\u5165", 233, 120, 0);
        graphics.drawString("\uff17\u952e\u5378\u4e0b", 233, 140, 0);
    }

    /**
     * Draws one previewed stat row if its value is positive. The colour is green when the value is
     * above the current one, red when below and white when equal. nameIndex picks a pair in
     * statNames: the first name is used below thresholds[statIndex - 4] and the second at or above
     * it, so statIndex runs from 4 to 7. Entries below 18 get a percent sign.
     */
    private void drawStatRow(int statIndex, int nameIndex) {
        if (this.logic.previewStats[statIndex] > this.logic.player.stats[statIndex]) {
            graphics.setColor(this.colors[1]);
        } else if (this.logic.previewStats[statIndex] < this.logic.player.stats[statIndex]) {
            graphics.setColor(this.colors[5]);
        } else {
            graphics.setColor(this.colors[0]);
        }

        // For example, with thresholds[0] = 10 and previewStats[4] = 12, statNames[13] + "12%" is
        // drawn; a value of 5 would use statNames[12].
        if (this.logic.previewStats[statIndex] >= this.thresholds[statIndex - 4]) {
            graphics.drawString(this.statNames[nameIndex + 1] + this.logic.previewStats[statIndex] + (nameIndex < 18 ? "%" : ""), 41, 115 + this.rowIndex * 23, 0);
            ++this.rowIndex;
        } else if (this.logic.previewStats[statIndex] > 0) {
            graphics.drawString(this.statNames[nameIndex] + this.logic.previewStats[statIndex] + (nameIndex < 18 ? "%" : ""), 41, 115 + this.rowIndex * 23, 0);
            ++this.rowIndex;
        }
    }

    /**
     * Bonus rows compare the preview against the player's bonusStats, show only positive values
     * and always add a percent sign.
     */
    private void drawBonusRow(int statIndex, int nameIndex) {
        if (this.logic.previewBonus[statIndex] > this.logic.player.bonusStats[statIndex]) {
            graphics.setColor(this.colors[1]);
        } else if (this.logic.previewBonus[statIndex] < this.logic.player.bonusStats[statIndex]) {
            graphics.setColor(this.colors[5]);
        } else {
            graphics.setColor(this.colors[0]);
        }

        if (this.logic.previewBonus[statIndex] > 0) {
            graphics.drawString(this.statNames[nameIndex] + this.logic.previewBonus[statIndex] + "%", 41, 115 + this.rowIndex * 23, 0);
            ++this.rowIndex;
        }
    }

    /**
     * Stats 0 and 1 go in the left column and 2 and 3 in the right, 31 pixels apart, values
     * starting two character widths past the label.
     */
    private void drawStatDelta(int statIndex) {
        if (this.logic.previewStats[statIndex] > this.logic.player.stats[statIndex]) {
            this.graphics.setColor(this.colors[1]);
        } else if (this.logic.previewStats[statIndex] < this.logic.player.stats[statIndex]) {
            this.graphics.setColor(this.colors[5]);
        } else {
            this.graphics.setColor(0xffffff);
        }

        if (statIndex < 2) {
            // A gain prints as "preview(+d)", a loss as "preview  (-d)", and an equal value alone.
            // For example, preview 40 over 35 gives "40(+5)".
            if (this.logic.previewStats[statIndex] - this.logic.player.stats[statIndex] > 0) {
                this.graphics.drawString(this.logic.previewStats[statIndex] + "(+" + (this.logic.previewStats[statIndex] - this.logic.player.stats[statIndex]) + ")", 35 + (this.charWidth << 1), 57 + statIndex * 31, 0);
            } else {
                this.graphics.drawString(this.logic.previewStats[statIndex] + (this.logic.previewStats[statIndex] - this.logic.player.stats[statIndex] < 0 ? "  (" + (this.logic.previewStats[statIndex] - this.logic.player.stats[statIndex]) + ")" : ""), 35 + (this.charWidth << 1), 57 + statIndex * 31, 0);
            }
        } else if (this.logic.previewStats[statIndex] - this.logic.player.stats[statIndex] > 0) {
            this.graphics.drawString(this.logic.previewStats[statIndex] + "(+" + (this.logic.previewStats[statIndex] - this.logic.player.stats[statIndex]) + ")", 165 + (this.charWidth << 1), 57 + (statIndex - 2) * 31, 0);
        } else {
            this.graphics.drawString(this.logic.previewStats[statIndex] + (this.logic.previewStats[statIndex] - this.logic.player.stats[statIndex] < 0 ? "  (" + (this.logic.previewStats[statIndex] - this.logic.player.stats[statIndex]) + ")" : ""), 165 + (this.charWidth << 1), 57 + (statIndex - 2) * 31, 0);
        }
    }

    private void drawRewardsPage() {
        this.logic.rewardPanel.draw(graphics, 0, 0);
        this.renderer.drawImage(this.logic.labelImages[28], 160, 20, 0, 17);
        for (int index = 0; index < this.logic.rewards.length; ++index) {
            // Each reward row holds type and level. Type 24 is gold, whose second value is the
            // amount, drawn at the first row's position with hudImages[5].
            this.setRarityColor(this.logic.rewards[index][0], this.logic.rewards[index][1]);
            if (this.logic.rewards[index][0] != 24) {
                // Rows are 36 pixels apart starting at y 57, the icon at x 46 and the name at x
                // 93.
                graphics.drawImage(this.logic.itemImages[this.logic.rewards[index][0]], 46, index * 36 + 87 - 30, 0);
                graphics.drawString(this.logic.itemNames[this.logic.rewards[index][0]], 93, index * 36 + 92 - 30, 0);
                if (this.logic.rewards[index][0] < 4) {
                    graphics.drawString(this.logic.rewards[index][1] + "\u7ea7", 93 + 4 * this.charWidth, index * 36 + 92 - 30, 0);
                }
            } else {
                graphics.drawImage(this.logic.hudImages[5], 46, 63, 0);
                graphics.drawString(this.logic.rewards[index][1] + "", 93, 68, 0);
            }
        }

        // With room in the backpack, a hint blinks in three of four frames once rewardTimer passes
        // 3. A full backpack shows a warning that alternates white and red.
        if (!this.logic.backpackFull) {
            graphics.setColor(0xffffff);
            if (this.logic.tick % 4 < 3 && this.logic.rewardTimer > 3) {
                graphics.drawString("\u53f3\u8f6f\u952e\u83dc\u5355\u53ef\u9576\u5d4c\u5b9d\u77f3", 160, 220, 17);
            }
        } else {
            if (this.logic.tick % 4 < 3) {
                graphics.setColor(0xffffff);
            } else {
                graphics.setColor(0xff0000);
            }

            graphics.drawString("\u80cc\u5305\u5df2\u6ee1\u8bf7\u6574\u7406\u80cc\u5305", 160, 220, 17);
        }
    }

    private void drawProgressBar(boolean visible, String text) {
        if (visible) {
            // shadeBuffer must hold at least 320 * 240 ints, since drawRGB reads a full screen
            // from it.
            graphics.drawRGB(this.logic.shadeBuffer, 0, 320, 0, 0, 320, 240, true);
            int barWidth = this.logic.loadStep * 100 / 10;
            graphics.setColor(0xF9E2AA);
            graphics.drawString(text, 160, 150, 33);
            graphics.setColor(0x41BBDA);
            // Two one-pixel lines in different blues make a two-pixel bar.
            graphics.drawLine(100, 190, 100 + barWidth * 120 / 100, 190);
            graphics.setColor(0x1F5DBA);
            graphics.drawLine(100, 191, 100 + barWidth * 120 / 100, 191);
        }
    }

    static int cost(int level, int target) {
        // Integer division makes level / 23 zero for locations 0 to 22, so teleports from there
        // cost nothing. Otherwise the fare is that quotient times the index distance times 5. For
        // example, location 25 to 30 costs 1 * 5 * 5 = 25.
        return level / 23 * Math.abs(target - level) * 5;
    }

    private void drawSaveMenu() {
        this.logic.backgroundPanel.draw(graphics, 0, 0);
        String[] labels = {"\u878d\u5408\u5b9d\u77f3", "\u5b58\u50a8\u6e38\u620f"};
        graphics.setColor(0xffffff);
        for (int index = 0; index < labels.length; ++index) {
            graphics.drawString(labels[index], 160, 50 + index * 50, 17);
        }

        // The first entry's hint blinks red in one frame out of four.
        if (this.logic.saveMenuIndex == 0) {
            if (this.logic.tick % 4 < 3) {
                graphics.setColor(0xffffff);
            } else {
                graphics.setColor(0xff0000);
            }

            graphics.drawString("\u8d85\u7ea7\u5546\u5e97\u4e2d\u53ef\u8d2d\u4e70\u4e09\u500d\u7ecf\u9a8c", 160, 190, 17);
        }

        this.renderer.drawImage(this.logic.uiImages[3], 160, 48 + this.logic.saveMenuIndex * 50, 0, 17);
        // The save progress bar dims the menu while logic.saving is true.
        this.drawProgressBar(this.logic.saving, "\u5b58\u50a8\u4e2d\u2026\u2026");
    }

    private void drawGold() {
        graphics.setColor(0xFFAF02);
        // Anchor 0 counts as TOP|LEFT, so the amount starts at x 144.
        graphics.drawString(this.logic.money + "", 144, 220, 0);
    }

    private void drawItemList(unnamed.ItemList list, int count, int left, int top, int rowHeight, int textX, int textY, int rowSpacing, int scrollRows) {
        // The clip opens count rows starting 29 pixels above top, so only that many rows show even
        // though every item is drawn.
        graphics.setClip(0, top - 29, 320, count * rowHeight);
        for (int index = 0; index < list.size; ++index) {
            Item item = (Item) list.get(index);
            // Each row moves by scrollRows whole rows; a negative value lifts earlier items above
            // the clip.
            this.renderer.drawImage(this.logic.itemImages[item.type], left, top + index * rowHeight + scrollRows * rowHeight, 0, 33);
            this.setRarityColor(item.type, item.level);
            // Only types below 4 carry a level, printed four character widths right of the name.
            if (item.type < 4) {
                graphics.drawString(item.level + "\u7ea7", textX - 8 + 4 * this.charWidth, rowSpacing * index + textY + scrollRows * rowSpacing, 0);
            }

            graphics.drawString(this.logic.itemNames[item.type], textX - 8, rowSpacing * index + textY + scrollRows * rowSpacing, 0);
            // Prices appear only in shop modes 10 and 18, buy price on tab 0 and sell price
            // otherwise, in a column at x 245.
            if (this.logic.mode == 10 || this.logic.mode == 18) {
                if (this.logic.shopPanel.tab == 0) {
                    graphics.drawString(item.buyPrice + "", 245, rowSpacing * index + textY + scrollRows * rowSpacing, 0);
                } else {
                    graphics.drawString(item.sellPrice + "", 245, rowSpacing * index + textY + scrollRows * rowSpacing, 0);
                }
            }
        }

        graphics.setClip(0, 0, 320, 240);
    }

    private void drawItemPanel(unnamed.ItemList list, int left, int top, int rowHeight, int scrollRows) {
        // The row highlight shows in three of every five frames.
        if (this.logic.tick % 5 > 1) {
            this.renderer.drawImage(this.logic.uiImages[6], left, top + this.logic.cursorRow * rowHeight, 0, 20);
        }

        // For the first two rows the info panel opens below the cursor; further down it opens 73
        // pixels above, so it stays on screen.
        if (this.logic.cursorRow <= 1) {
            this.renderer.drawImage(this.logic.uiImages[18], left + 21, top + this.logic.cursorRow * rowHeight + 21, 0, 20);
            this.logic.infoPanel.draw(graphics, left + 32, top + this.logic.cursorRow * rowHeight + 28);
            // drawItemEntry adds cursorRow * rowHeight itself, so only the base y is passed.
            this.drawItemEntry(list, left + 32, top + 28, rowHeight, this.logic.cursorRow, this.logic.selectedItem);
        } else {
            this.renderer.drawImage(this.logic.uiImages[18], left + 21, top + this.logic.cursorRow * rowHeight - 10, Sprite.TRANS_ROT270, 20);
            this.logic.infoPanel.draw(graphics, left + 32, top + this.logic.cursorRow * rowHeight - 73);
            this.drawItemEntry(list, left + 32, top - 73, rowHeight, this.logic.cursorRow, this.logic.selectedItem);
        }
    }

    private void drawItemEntry(unnamed.ItemList list, int x, int y, int rowHeight, int rowOffset, int selected) {
        if (list.size > 0) {
            Item item = (Item) list.get(selected);
            // Types 4 and up go through drawMarkupText, with a percent sign for types below 22.
            // Lower types draw one line centred 80 pixels right.
            if (item.type >= 4) {
                this.drawMarkupText(this.statNames[item.type] + item.value + (item.type < 22 ? "%" : ""), x + 10, y + rowOffset * rowHeight + 10, 140, 0xFFCC66, 0, 0);
            } else {
                graphics.setColor(0xFFCC66);
                graphics.drawString(this.statNames[item.type] + item.value, x + 80, y + rowOffset * rowHeight + 18, 17);
                graphics.setColor(0x65D86D);
            }
        } else {
            // An empty list draws a red notice instead of item details.
            graphics.setColor(0xff0000);
            graphics.drawString("\u65e0\u7269\u54c1", 160, y + rowOffset * rowHeight + 20, 17);
        }
    }

    private void setRarityColor(short type, short level) {
        // For types below 4 the colour follows level: (level - 1) / 3 maps 1 to 3 onto index 0 and
        // 13 to 15 onto 4. Level 16 reaches index 5, as do levels above 16 through the first
        // branch.
        if (type < 4) {
            if (level > 16) {
                this.graphics.setColor(this.colors[5]);
            } else {
                this.graphics.setColor(this.colors[(level - 1) / 3]);
            }
        } else if (type < 12) {
            this.graphics.setColor(this.colors[2]);
        } else if (type < 20) {
            this.graphics.setColor(this.colors[3]);
        } else if (type == 22 || type == 23) {
            this.graphics.setColor(this.colors[4]);
        } else {
            this.graphics.setColor(this.colors[0]);
        }
    }

    /**
     * Shows the current message while messageShown is set. messageId -1 shows the location name in
     * a bar at the top. Any other id draws the backdrop and the panel. Ids 1, 4, 7, 13, 14, -2 and
     * -3 have two-line layouts; the rest show the matching messageTexts entry.
     */
    private void drawMessageOverlay() {
        if (this.logic.messageShown) {
            if (this.logic.messageId != -1) {
                // Copies a 284x68 block with row stride 306 to (20, 94), so messageBuffer must
                // hold at least 67 * 306 + 284 = 20786 ints.
                this.graphics.drawRGB(this.logic.messageBuffer, 0, 306, 20, 94, 284, 68, true);
                this.logic.messagePanel.draw(graphics, 0, 32);
                this.graphics.setColor(this.colors[5]);
            } else {
                // The location banner is a black bar from y 28 to 48 with the name in colors[4].
                this.graphics.setColor(0x000000);
                this.graphics.fillRect(0, 28, 320, 20);
                this.graphics.setColor(this.colors[4]);
                this.graphics.drawString(this.locationNames[this.logic.location], 160, 30, 17);
            }

            if (this.logic.messageId == 1) {
                this.graphics.drawString(this.messageTexts[this.logic.messageId], 160, 100, 17);
                this.graphics.drawString("\u5269\u4f59\u91d1\u94b1 " + this.logic.money, 160, 135, 17);
            } else if (this.logic.messageId == 4) {
                this.graphics.drawString(this.messageTexts[this.logic.messageId], 160, 100, 17);
                this.graphics.drawString("\u83b7\u5f97\u91d1\u94b1 " + this.logic.saleIncome, 160, 135, 17);
            } else if (this.logic.messageId == 7) {
                this.graphics.drawString(this.locationNames[this.logic.location], 160, 100, 17);
                this.graphics.drawString(this.messageTexts[this.logic.messageId], 160, 135, 17);
            } else if (this.logic.messageId == -2) {
                this.graphics.drawString("\u751f\u547d\u6062\u590d20%", 160, 100, 17);
                this.graphics.drawString("\u751f\u547d " + this.logic.player.hero.hp + "/" + this.logic.player.hero.maxHp, 160, 135, 17);
            } else if (this.logic.messageId == -3) {
                this.graphics.drawString("\u751f\u547d\u6062\u590d50%", 160, 100, 17);
                this.graphics.drawString("\u751f\u547d " + this.logic.player.hero.hp + "/" + this.logic.player.hero.maxHp, 160, 135, 17);
            } else if (this.logic.messageId == 13) {
                this.graphics.drawString("\u6700\u5927\u751f\u547d\u503c\u589e\u52a050", 160, 100, 17);
                // Max values start at x 60 with a green "(+50)" at x 200 beside them.
                this.graphics.drawString("\u6700\u5927\u751f\u547d\u503c " + this.logic.player.hero.maxHp, 60, 135, 0);
                this.graphics.setColor(this.colors[1]);
                this.graphics.drawString("(+50)", 200, 135, 0);
            } else if (this.logic.messageId == 14) {
                this.graphics.drawString("\u6700\u5927\u6012\u6c14\u503c\u589e\u52a050", 160, 100, 17);
                this.graphics.drawString("\u6700\u5927\u6012\u6c14\u503c " + this.logic.player.hero.maxRage, 60, 135, 0);
                this.graphics.setColor(this.colors[1]);
                this.graphics.drawString("(+50)", 200, 135, 0);
            } else if (this.logic.messageId != -1) {
                this.graphics.drawString(this.messageTexts[this.logic.messageId], 160, 110, 17);
            }
        }
    }

    public static int digitCount(int value) {
        int count;
        // Divides by 10 until the value reaches zero. For example, 4050 gives 405, 40, 4 and 0, so
        // 4 digits. Zero yields 0, and a negative value counts like its magnitude because integer
        // division truncates toward zero.
        for (count = 0; value != 0; ++count) {
            value /= 10;
        }

        return count;
    }

    /**
     * Treats image as a strip of 15-pixel cells, one per digit value. Each digit clips to a 15x27
     * cell at y 80 and shifts the strip left by 15 times the digit, so that cell lands in the
     * clip. Cells sit 16 pixels apart.
     */
    public final void drawNumber(int value, int digits, int x, int y, int unused1, int unused2, Image image, int width, int unused3) {
        if (digits != 0) {
            for (int index = 0; index < digits; ++index) {
                // Drops the digits already drawn. For example, 345 with 3 digits: 345 / 100 = 3,
                // then 45 / 10 = 4, then 5 / 1 = 5.
                value %= power(10, digits - index);
                // Several digits are centred with (width - digits) / 2 cells of padding; a single
                // digit uses width / 2.
                if (digits - 1 != 0) {
                    this.graphics.setClip(x + index * 16 + (width - digits) / 2 * 15, 80, 15, 27);
                    this.renderer.drawImage(image, -15 * (value / power(10, digits - index - 1)) + x + index * 16 + (width - digits) / 2 * 15, 80, 0, 20);
                } else {
                    this.graphics.setClip(x + index * 16 + width / 2 * 15, 80, 15, 27);
                    this.renderer.drawImage(image, -15 * (value / power(10, digits - index - 1)) + x + index * 16 + width / 2 * 15, 80, 0, 20);
                }
            }
        } else {
            // With zero digits the strip's leftmost cell is drawn alone.
            this.graphics.setClip(x + (width - digits) / 2 * 15, 80, 15, 27);
            this.renderer.drawImage(image, x + (width - digits) / 2 * 15, 80, 0, 20);
        }

        this.graphics.setClip(0, 0, 320, 240);
    }

    /**
     * Integer power by repeated multiplication; exponent 0 or below gives 1, and large results
     * wrap around. For example, power(10, 3) = 1000.
     */
    public static int power(int base, int exponent) {
        int result = 1;
        if (exponent == 0) {
            return 1;
        } else {
            if (exponent >= 1) {
                for (int index = 0; index < exponent; ++index) {
                    result *= base;
                }
            }

            return result;
        }
    }

    private void drawOverlayBuffer() {
        // Allocated once, full screen, on first use, and kept in logic.
        if (this.logic.fadeBuffer == null) {
            this.logic.fadeBuffer = new int[320 * 240];
        }

        for (int index = 0; index < this.logic.fadeBuffer.length; ++index) {
            // Black pixels whose alpha is fadeAlpha; only its low 8 bits survive the shift.
            this.logic.fadeBuffer[index] = this.logic.fadeAlpha << 24;
        }

        this.graphics.drawRGB(this.logic.fadeBuffer, 0, 320, 0, 0, 320, 240, true);
    }

    protected final void keyPressed(int keyCode) {
        InputHandler.keyPressed(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        InputHandler.keyReleased(keyCode);
    }

    public final void showNotify() {
    }

    public final void hideNotify() {
        // Drops held keys so none stay pressed while hidden, pauses the loop and stops sound.
        InputHandler.releaseAll();
        InputHandler.clear();
        this.paused = true;
        this.logic.sound.stop();
    }

    public final void run() {
        try {
            while (!this.stopped) {
                long startTime = System.currentTimeMillis();
                // Input is handled every frame even while paused; only update is skipped.
                this.logic.handleInput();
                if (!this.paused) {
                    this.logic.update();
                }

                this.repaint();
                // serviceRepaints returns only after the pending paint finishes, so the next
                // update never runs while the last frame is still being drawn.
                this.serviceRepaints();
                long endTime = System.currentTimeMillis();
                // Aims at 100 ms per frame by sleeping off the rest. A frame that takes longer
                // runs the next one at once, with no catch-up.
                if (endTime - startTime < 100L) {
                    Thread.sleep(100L - (endTime - startTime));
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }

        this.midlet.destroyApp(true);
    }

    public final void startDialog(String text, byte type) {
        this.currentText = text;
        // Wraps to 300 pixels, the width of the dialog text area, and resets scrollLine to 0.
        this.wrapText(this.currentText, 300);
        this.textActive = true;
        this.dialogType = type;
        this.textProgress[0] = 0;
        this.textProgress[1] = 0;
        // 320 x 65 covers the 320 x 61 region drawRGB copies for ordinary dialogs.
        this.dialogBuffer = new int[320 * 65];
        // Type -9 starts fully shown, phase 2, so the question is not typed out. Its buffer covers
        // the 286-wide, 73-row copy in drawDialog, which needs 72 * 286 + 286 = 20878 ints.
        if (this.dialogType == -9) {
            this.textProgress[0] = 2;
            this.dialogBuffer = new int[24480];
        }

        // half-transparent black backdrop
        for (int index = 0; index < this.dialogBuffer.length; ++index) {
            this.dialogBuffer[index] = 0x7F000000;
        }
    }

    private void drawDialog() {
        // Does nothing once resetDialog has cleared currentText.
        if (this.currentText != null) {
            int top = 187;
            if (this.dialogImage != null) {
                // Type 18 anchors the portrait at the bottom left (anchor 36); any other type at
                // the bottom right (anchor 40).
                if (this.dialogType == 18) {
                    this.renderer.drawImage(this.dialogImage, 0, 166, 0, 36);
                } else {
                    this.renderer.drawImage(this.dialogImage, 320, 166, 0, 40);
                }
            }

            // Ordinary dialogs copy 61 rows of backdrop at y 179 and show a bobbing arrow. Types
            // -9 and -10 move the text up to y 93.
            if (this.dialogType != -10 && this.dialogType != -9) {
                this.graphics.drawRGB(this.dialogBuffer, 0, 320, 0, 179, 320, 61, true);
                this.logic.dialogPanel.draw(graphics, 0, 0);
                this.graphics.drawImage(this.logic.iconImages[5], 160, 175 + this.logic.tick % 2, 3);
            } else {
                top = 93;
                if (this.dialogType == -9) {
                    this.graphics.drawRGB(this.dialogBuffer, 0, 286, 17, 84, 286, 73, true);
                    this.logic.messagePanel.draw(graphics, 0, 27);
                } else {
                    this.graphics.drawRGB(this.dialogBuffer, 0, 320, 0, 92, 320, 50, true);
                    this.logic.noticePanel.draw(graphics, 0, 7);
                    this.graphics.drawImage(this.logic.iconImages[5], 160, 151 + this.logic.tick % 2, 3);
                }

                if (this.dialogType == -9) {
                    String[] choices = {"\u662f", "\u5426"};

                    // The two answers sit 160 pixels apart one line down, and the marker below
                    // them moves by 160 per choiceCursor.
                    for (int index = 0; index < 2; ++index) {
                        this.graphics.setColor(0xffffff);
                        this.graphics.drawString(choices[index], 65 + index * 160, 93 + this.lineHeight, 0);
                    }

                    this.renderer.drawImage(this.logic.uiImages[18], 60 + this.indentWidth + 160 * this.logic.choiceCursor, 93 + 2 * this.lineHeight - 5, 0, 0);
                }
            }

            // Phase 0 clips the first line to a widening strip. Phase 1 draws the first line
            // whole, then clips the second. Later phases set no clip here, so both lines are drawn
            // whole.
            if (this.textProgress[0] == 0) {
                this.graphics.setClip(10, top, 10 + this.textProgress[1], this.fontHeight + 1);
            } else if (this.textProgress[0] == 1) {
                this.graphics.setClip(10, top, 300, this.fontHeight + 1);
                this.drawScrollLines(10, top, 2, true);
                this.graphics.setClip(10, top + this.lineHeight, 10 + this.textProgress[1], this.fontHeight + 1);
            }

            this.drawScrollLines(10, top, 2, true);
            // Each line needs 300 pixels of reveal before the phase advances. For example, with
            // charWidth 12 that is 25 frames per line.
            if (this.textProgress[1] >= 300) {
                ++this.textProgress[0];
                this.textProgress[1] = 0;
            } else {
                this.textProgress[1] += this.charWidth;
            }

            this.graphics.setClip(0, 0, 320, 240);
        }
    }

    final void updateDialog() {
        if (!this.textActive) {
            // With no text showing, the script runs its next step instead.
            this.logic.script.step();
        } else {
            if (this.currentText != null) {
                // A press while lines are still typing shows them whole at once.
                if (this.textProgress[0] < 2) {
                    this.textProgress[0] = 2;
                    this.textProgress[1] = 0;
                } else if (this.scrollLine < this.lineCount - 2) {
                    this.textProgress[0] = 0;
                    this.textProgress[1] = 0;
                    this.scrollLine += 2;
                } else {
                    // Reset before resuming, so a dialog the resumed script opens is not wiped
                    // right away.
                    this.resetDialog();
                    if (this.finishRequested) {
                        this.dialogImage = null;
                        this.dialogBuffer = null;
                        this.finishRequested = false;
                        this.logic.script.resume();
                    }
                }
            }

        }
    }

    final void resetDialog() {
        this.textActive = false;
        this.textProgress[0] = 0;
        this.textProgress[1] = 0;
        this.scrollLine = -1;
        this.currentText = null;
        this.lineCount = 0;
    }

    private void drawOverlay() {
        // Two full-screen passes: fadeInAlpha under the text and fadeOutAlpha over it, with
        // overlayBuffer rewritten in between.
        if (this.pendingMessage != null) {
            int index;
            for (index = 0; index < this.overlayBuffer.length; ++index) {
                this.overlayBuffer[index] = this.fadeInAlpha << 24;
            }

            this.graphics.drawRGB(this.overlayBuffer, 0, 320, 0, 0, 320, 240, true);
            if (this.showBottomBanner) {
                // Mode 3 shows three lines from x 80, starting two lines above centre; other modes
                // show two lines from x 20.
                if (this.logic.mode == 3) {
                    this.drawScrollLines(80, 120 - 2 * this.lineHeight, 3, true);
                } else {
                    this.drawScrollLines(20, 120 - this.lineHeight, 2, true);
                }
            }

            for (index = 0; index < this.overlayBuffer.length; ++index) {
                this.overlayBuffer[index] = this.fadeOutAlpha << 24;
            }

            this.graphics.drawRGB(this.overlayBuffer, 0, 320, 0, 0, 320, 240, true);
        }
    }

    // '@', '&' and '*' switch colours, '|' starts a new row
    private int drawMarkupText(String text, int x, int y, int width, int color, int altColor, int highlightColor) {
        // Lays text on a grid of whole character cells: charsPerRow cells per row, centred by half
        // the leftover width. position is added to index to turn a string index into a cell
        // number.
        int charsPerRow = width / this.charWidth;
        int centerOffset = width % this.charWidth / 2;
        StringBuffer buffer = new StringBuffer(text);
        int lastRow = 0;

        try {
            char current;
            int position = 0;
            graphics.setColor(color);

            for (int index = 0; index < buffer.length(); ++index) {
                if ((current = buffer.charAt(index)) == '@') {
                    graphics.setColor(color);
                    // Control characters take no cell, so position drops by one to cancel their
                    // index.
                    --position;
                } else if (current == '&') {
                    graphics.setColor(altColor);
                    --position;
                } else if (current == '*') {
                    graphics.setColor(highlightColor);
                    --position;
                } else if (current == '|') {
                    // Skips to the next row's first cell. For example, with 10 cells per row and
                    // '|' at cell 3, position grows by 6, so the next character lands in cell 10.
                    // A '|' already at a row start just takes no cell.
                    if ((index + position) % charsPerRow != 0) {
                        position += charsPerRow - (index + position) % charsPerRow - 1;
                    } else {
                        --position;
                    }
                } else {
                    lastRow = (position + index) / charsPerRow;
                    // Rows are fontHeight + 1 apart, and anchor 20 is TOP|LEFT.
                    graphics.drawChar(current, x + centerOffset +
                        (position + index) % charsPerRow * this.charWidth,
                        y + (this.fontHeight + 1) * ((position + index) / charsPerRow), 20);
                }
            }
        } catch (Exception ignored) {
        }

        // Rows used: the last drawn row plus one, so empty text still returns 1.
        return lastRow + 1;
    }

    private void drawScrollLines(int x, int y, int count, boolean useColors) {
        // Needs wrapText to have run first, since wrappedSegments starts out null.
        int length = this.wrappedSegments.length;
        int line = this.scrollLine;
        int lineY = y;
        // Draws at most count lines from scrollLine, stopping at the last wrapped line.
        while (line < this.scrollLine + count && line < length) {
            for (int index = 0; index < this.wrappedSegments[line].length; index += 2) {
                if (this.wrappedSegments[line][index] == -1) {
                    if (useColors) {
                        // Colour pairs change the pen only when useColors is true, so the caller's
                        // colour holds otherwise.
                        this.graphics.setColor(this.markupColors[this.wrappedSegments[line][index + 1]]);
                    }
                } else {
                    this.graphics.drawString(this.wrappedLines[this.wrappedSegments[line][index]], this.wrappedSegments[line][index + 1] + x, lineY, 20);
                }
            }

            ++line;
            lineY += this.lineHeight;
        }
    }

    final void wrapText(String text, int maxWidth) {
        // Room for 40 lines and 80 segments; longer text would run past these arrays.
        this.lineBuilder = new short[40][];
        StringBuffer[] buffers = new StringBuffer[80];
        short segment = 0;
        // lastChar is 1 while characters are collected since the last tag, column is the current x
        // in pixels, and colorCode is the last colour tag, repeated at each new line.
        int lastChar = 0;
        this.lineCount = 0;
        short column = 0;
        short textLength = (short) text.length();
        short colorCode = 0;
        this.indentWidth = (short) (this.font.charWidth('c') << 1);
        // Spaces three lines within a 68-pixel box. For example, a 16-pixel font gives 16 + (68 -
        // 48) / 2 = 26.
        this.lineHeight = (short) (this.font.getHeight() + (68 - 3 * this.font.getHeight()) / 2);
        // Every line starts with a colour pair; the first uses colour 0.
        this.addLineSegment(-1, (short) 0, this.lineBuilder[this.lineCount]);
        int index = 0;

        while (index < textLength) {
            if (text.charAt(index) == '<') {
                // A tag ends the current segment, and column moves past its width, so the tag's
                // effect starts a fresh segment.
                if (lastChar != 0) {
                    this.addLineSegment(segment, column, this.lineBuilder[this.lineCount]);
                    ++segment;
                    column += this.font.stringWidth(buffers[segment - 1].toString());
                }

                // The tag character sits right after '<'; if it matches no markupChars entry the
                // tag is skipped, and reading resumes after '>'.
                int closing = text.indexOf('>', index);
                byte code = 0;

                while (code < this.markupChars.length) {
                    if (this.markupChars[code] != text.charAt(index + 1)) {
                        ++code;
                        continue;
                    }

                    if (code >= 0 && code <= 7) {
                        this.addLineSegment(-1, code, this.lineBuilder[this.lineCount]);
                        colorCode = code;
                    } else if (code == 8) {
                        // Indents by indentWidth; if that passes maxWidth, a new line starts
                        // already indented.
                        if ((column += this.indentWidth) > maxWidth) {
                            column = this.indentWidth;
                            ++this.lineCount;
                        }
                    } else if (code == 9) {
                        ++this.lineCount;
                        column = 0;
                        this.addLineSegment(-1, colorCode, this.lineBuilder[this.lineCount]);
                    } else if (code == 10) {
                        // Centres the text between the three-character tag and the next line-break
                        // tag. For example, 120 pixels of text in a 300-pixel width gives column
                        // 90.
                        column = (short) (maxWidth - this.font.stringWidth(text.substring(index + 3, text.indexOf("<\u56de", index + 3))) >> 1);
                    }
                    break;
                }

                index = closing + 1;
                lastChar = 0;
                continue;
            }

            // Segment buffers are made only when a character first needs one.
            if (buffers[segment] == null) {
                buffers[segment] = new StringBuffer();
            }

            buffers[segment].append(text.charAt(index));
            // On overflow the character is taken back and the line closed. index is not advanced,
            // so the same character starts the new line, which gets the current colour first.
            if (column + this.font.stringWidth(buffers[segment].toString()) > maxWidth) {
                buffers[segment].deleteCharAt(buffers[segment].length() - 1);
                this.addLineSegment(segment, column, this.lineBuilder[this.lineCount]);
                ++segment;
                ++this.lineCount;
                column = 0;
                this.addLineSegment(-1, colorCode, this.lineBuilder[this.lineCount]);
            } else {
                // The last character closes its segment and counts the final line.
                if (index >= textLength - 1) {
                    this.addLineSegment(segment, column, this.lineBuilder[this.lineCount]);
                    ++segment;
                    ++this.lineCount;
                }

                ++index;
            }

            lastChar = 1;
        }

        // Trims the scratch arrays to the lines and segments actually used.
        short[][] segments = new short[this.lineCount][];

        for (int i = 0; i < this.lineCount; ++i) {
            segments[i] = this.lineBuilder[i];
        }

        String[] lines = new String[segment];

        for (int i = 0; i < segment; ++i) {
            lines[i] = buffers[i].toString();
        }

        this.lineBuilder = null;
        this.wrappedLines = lines;
        this.wrappedSegments = segments;
        this.scrollLine = 0;
    }

    /**
     * Appends the pair (segmentIndex, value) to the current line's row, copying it into a new
     * array two entries longer each time. A segmentIndex of -1 marks a colour entry whose value is
     * a markupColors index. Otherwise value is the segment's x offset. The result is always stored
     * in lineBuilder[lineCount], so callers pass that same row.
     */
    private void addLineSegment(int segmentIndex, short value, short[] line) {
        short[] result;
        // A line with no pairs yet gets a fresh two-entry row.
        if (line == null) {
            result = new short[2];
            result[0] = (short) segmentIndex;
            result[1] = value;
        } else {
            int length = line.length;
            result = new short[length + 2];
            System.arraycopy(line, 0, result, 0, length);
            result[length] = (short) segmentIndex;
            result[length + 1] = value;
        }

        this.lineBuilder[this.lineCount] = result;
    }

    /**
     * Draws the legend strip at the bottom of the map screens. Legends 0 and 1 are fixed. Any
     * other legend shows a scrolling line of text.
     */
    final void drawTeleportMenu(int legend) {
        graphics.setColor(0x000000);
        // Black strip from y 152 to 233 behind the legend, framed by mirrored corner images.
        graphics.fillRect(0, 152, 320, 81);
        this.renderer.drawImage(this.logic.iconImages[0], 160, 140 - this.logic.tick % 2, 0, 17);
        this.renderer.drawImage(this.logic.uiImages[5], 0, 141, 0, 20);
        this.renderer.drawImage(this.logic.uiImages[5], 169, 141, Sprite.TRANS_MIRROR, 20);
        this.renderer.drawImage(this.logic.uiImages[27], 0, 233, Sprite.TRANS_MIRROR, 20);
        if (legend == 0) {
            graphics.setColor(0xffffff);
            this.renderer.drawImage(this.logic.player.mapIcons[4], 70, 168, 0, 0);
            graphics.drawString("\u5f53\u524d\u4f4d\u7f6e", 90, 165, 0);
            this.renderer.drawImage(this.logic.player.mapIcons[5], 190, 163, 0, 0);
            graphics.drawString("\u4f20\u9001\u9635", 220, 165, 0);
            this.renderer.drawImage(this.logic.player.mapIcons[6], 70, 183, 0, 0);
            graphics.drawString("\u5b58\u50a8\u70b9", 98, 185, 0);
            graphics.setColor(0x684637);
            graphics.fillRect(190, 190, 20, 10);
            graphics.setColor(0xffffff);
            graphics.drawString("\u4efb\u52a1\u76ee\u6807", 220, 187, 0);
            graphics.setColor(0xF9A12F);
            graphics.fillRect(150, 210, 20, 10);
            graphics.setColor(0xffffff);
            graphics.drawString("\u683c\u6597\u5730\u70b9", 180, 207, 0);
        } else if (legend == 1) {
            graphics.setColor(0xffffff);
            graphics.drawString("\uff14 \uff16\u79fb\u52a8", 160, 165, 17);
            this.renderer.drawImage(this.logic.player.mapIcons[4], 30, 200, 0, 0);
            graphics.drawString("\u5f53\u524d\u4f4d\u7f6e", 50, 197, 0);
            if (this.logic.tick % 2 == 0) {
                this.renderer.drawImage(this.logic.player.mapIcons[7], 170, 200, 0, 0);
            }

            graphics.drawString("\u4efb\u52a1\u76ee\u6807\u5730\u70b9", 190, 197, 0);
        } else {
            graphics.setColor(0xffffff);
            graphics.drawString("\uff12 \uff14 \uff16 \uff18\u79fb\u52a8", 160, 165, 17);
            this.renderer.drawImage(this.logic.player.mapIcons[8], 70, 190, 0, 0);
            graphics.drawString("\u65e0\u6cd5\u4f20\u9001", 90, 187, 0);
            this.renderer.drawImage(this.logic.player.mapIcons[9], 190, 190, 0, 0);
            graphics.drawString("\u53ef\u4ee5\u4f20\u9001", 210, 187, 0);
            // Wraps with a 1050-pixel limit so the whole hint stays on one line, then scrolls it 5
            // pixels per frame inside a 280x20 clip until scrollX passes 1050.
            this.wrapText("<1>\u5728\u5bc2\u9759\u57ce\u5821\u3001\u5e7d\u6697\u68ee\u6797\u3001\u66b4\u98ce\u96ea\u539f\u3001\u94c1\u94e0\u5821\u5792\u3001\u9738\u8005\u738b\u585a\u6311\u6218\u683c\u6597\u6a21\u5f0f\u53ef\u83b7\u5f97\u795e\u77f3\u3002", 1050);
            graphics.setClip(20, 207, 280, 20);
            this.drawScrollLines(150 - this.scrollX, 207, 1, true);
            if (this.scrollX < 1050) {
                this.scrollX += 5;
            } else {
                this.scrollX = -100;
            }

            graphics.setClip(0, 0, 320, 240);
        }
    }

    public final void stop() {
        // The loop sees this at its next check, after the frame in progress.
        this.stopped = true;
    }

    private void drawBackButton(int index) {
        // The back button sits at the bottom left, mirrored, with labelImages[20] on it.
        this.renderer.drawImage(this.logic.hudImages[0], 0, 240, Sprite.TRANS_MIRROR, 36);
        this.graphics.drawImage(this.logic.labelImages[20], 8, 232, 36);
    }

    private void drawNextButton(int index) {
        this.graphics.drawImage(this.logic.hudImages[0], 320, 240, 40);
        // The next button sits at the bottom right, labelled with labelImages[index].
        this.graphics.drawImage(this.logic.labelImages[index], 312, 232, 40);
    }

    private void drawPagedText(Graphics g, String text, int x, int y, int width, int height, int lineSpacing, int unused1, int unused2, int textColor) {
        // Null text draws nothing and leaves the last page layout in place.
        if (text == null) {
            return;
        }

        int lineHeightValue = this.font.getHeight();
        int charUnit = this.font.stringWidth("\u56fd");
        // Cuts text into equal runs of characters, not measured pixel widths. For example, a
        // 14-pixel unit gives 20 characters per line, and a 16-pixel font gives 160 / 17 = 9 lines
        // per page.
        int charsPerLine = 280 / charUnit;
        int linesPerPage = 160 / (lineHeightValue + 1);
        int totalLines = text.length() % charsPerLine == 0 ? text.length() / charsPerLine : text.length() / charsPerLine + 1;
        this.pageLines = new String[totalLines];
        int start = 0;

        for (int index = 0; index < totalLines; ++index) {
            this.pageLines[index] = text.substring(start, Math.min(start + charsPerLine, text.length()));
            start += charsPerLine;
        }

        int length = this.pageLines.length;
        boolean fullPageFlag = length % linesPerPage == 0;
        // pageCount is the last page index. For example, 25 lines make pages 0 to 2, the last with
        // 7 lines; exactly 18 lines make two full pages. Empty text gives one page of 0 lines.
        int pageCount = fullPageFlag && length >= linesPerPage ? length / linesPerPage - 1 : length / linesPerPage;
        int remainder = length % linesPerPage;
        this.pageRanges = new int[pageCount + 1][4];

        for (int index = 0; index < this.pageRanges.length; ++index) {
            int linesOnPage;
            if (index == pageCount && !fullPageFlag || length == 0) {
                linesOnPage = remainder;
            } else {
                linesOnPage = linesPerPage;
            }

            this.pageRanges[index][0] = index * linesPerPage;
            this.pageRanges[index][1] = linesOnPage;
            this.pageRanges[index][2] = charUnit;
            this.pageRanges[index][3] = lineHeightValue;
        }

        // Saves the caller's clip, draws unclipped, then restores it.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setClip(0, 0, this.getWidth(), this.getHeight());
        g.setColor(textColor);

        for (int index = 0; index < this.pageRanges[this.pageIndex][1]; ++index) {
            // Page lines are centred on x 160 from y 40, with a page counter at the bottom.
            g.drawString(this.pageLines[this.pageRanges[this.pageIndex][0] + index], 160, 40 + index * (this.pageRanges[this.pageIndex][3] + 1), 17);
        }

        g.drawString(this.pageIndex + 1 + "/" + this.pageRanges.length + "\u9875", 160, 225, 33);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private void drawSmsMenu() {
        this.logic.smsPanel.draw(graphics, 0, 0);
        graphics.setColor(0xFFFB99);
        switch (this.logic.smsState) {
            case 0:
                // Message counts are smsTotal / smsPrice, plus one where a free message applies.
                // For example, total 4 and price 2 give 2 messages, or 3 with the free one. Sent
                // counts use smsPaid the same way.
                if (this.logic.smsHasFree[this.logic.smsItem] == 1) {
                    if (this.logic.smsFreeSent[this.logic.smsItem] == 0) {
                        this.drawPagedText(graphics, this.smsTexts[this.logic.smsItem] + "\u4fe1\u606f\u8d39" + this.logic.smsPrice[this.logic.smsItem]
                                + "\u5143/\u6761\uff0c\u5171" + (this.logic.smsTotal[this.logic.smsItem] / this.logic.smsPrice[this.logic.smsItem] + 1)
                                + "\u6761\uff0c\u5408\u8ba1" + this.logic.smsTotal[this.logic.smsItem]
                                + "\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\u70b9\u51fb\u201c\u786e\u5b9a\u201d\u5f00\u59cb\u4eab\u53d7\u670d\u52a1\uff0c\u8fd4\u56de\u5219\u4e0d\u6263\u8d39\u3002\u5ba2\u670d\u7535\u8bdd\uff1a010-12345678\u3002"
                                + this.logic.smsNotice[this.logic.smsItem] + "\u5df2\u53d1\u9001"
                                + (this.logic.smsPaid[this.logic.smsItem] / this.logic.smsPrice[this.logic.smsItem])
                                + "\u6761\uff0c\u8fd8\u9700\u53d1\u9001"
                                + ((this.logic.smsTotal[this.logic.smsItem] - this.logic.smsPaid[this.logic.smsItem]) / this.logic.smsPrice[this.logic.smsItem] + 1)
                                + "\u6761\uff0c\u7b2c\u4e00\u6761\u514d\u8d39\u77ed\u4fe1\u662f\u7528\u6765\u63a5\u6536\u514d\u8d39\u6e38\u620f\u4fe1\u606f\u3002",
                                0, 0, 320, 200, 20, 40, 1, 0xFFFB99);
                    } else if (this.logic.smsFreeSent[this.logic.smsItem] == 1) {
                        this.drawPagedText(graphics, this.smsTexts[this.logic.smsItem] + "\u4fe1\u606f\u8d39" + this.logic.smsPrice[this.logic.smsItem]
                                + "\u5143/\u6761\uff0c\u5171" + (this.logic.smsTotal[this.logic.smsItem] / this.logic.smsPrice[this.logic.smsItem] + 1)
                                + "\u6761\uff0c\u5408\u8ba1" + this.logic.smsTotal[this.logic.smsItem]
                                + "\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\u70b9\u51fb\u201c\u786e\u5b9a\u201d\u5f00\u59cb\u4eab\u53d7\u670d\u52a1\uff0c\u8fd4\u56de\u5219\u4e0d\u6263\u8d39\u3002\u5ba2\u670d\u7535\u8bdd\uff1a010-12345678\u3002"
                                + this.logic.smsNotice[this.logic.smsItem] + "\u5df2\u53d1\u9001"
                                + (this.logic.smsPaid[this.logic.smsItem] / this.logic.smsPrice[this.logic.smsItem] + 1)
                                + "\u6761\uff0c\u8fd8\u9700\u53d1\u9001"
                                + ((this.logic.smsTotal[this.logic.smsItem] - this.logic.smsPaid[this.logic.smsItem]) / this.logic.smsPrice[this.logic.smsItem])
                                + "\u6761\uff0c\u7b2c\u4e00\u6761\u514d\u8d39\u77ed\u4fe1\u662f\u7528\u6765\u63a5\u6536\u514d\u8d39\u6e38\u620f\u4fe1\u606f\u3002",
                                0, 0, 320, 200, 20, 40, 1, 0xFFFB99);
                    }
                } else {
                    this.drawPagedText(graphics, this.smsTexts[this.logic.smsItem] + "\u4fe1\u606f\u8d39" + this.logic.smsPrice[this.logic.smsItem]
                            + "\u5143/\u6761\uff0c\u5171" + (this.logic.smsTotal[this.logic.smsItem] / this.logic.smsPrice[this.logic.smsItem])
                            + "\u6761\uff0c\u5408\u8ba1" + this.logic.smsTotal[this.logic.smsItem]
                            + "\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\u70b9\u51fb\u201c\u786e\u5b9a\u201d\u5f00\u59cb\u4eab\u53d7\u670d\u52a1\uff0c\u8fd4\u56de\u5219\u4e0d\u6263\u8d39\u3002\u5ba2\u670d\u7535\u8bdd\uff1a010-12345678\u3002"
                            + this.logic.smsNotice[this.logic.smsItem] + "\u5df2\u53d1\u9001"
                            + (this.logic.smsPaid[this.logic.smsItem] / this.logic.smsPrice[this.logic.smsItem])
                            + "\u6761\uff0c\u8fd8\u9700\u53d1\u9001"
                            + ((this.logic.smsTotal[this.logic.smsItem] - this.logic.smsPaid[this.logic.smsItem]) / this.logic.smsPrice[this.logic.smsItem])
                            + "\u6761\u3002",
                            0, 0, 320, 200, 20, 40, 1, 0xFFFB99);
                }

                this.drawBackButton(20);
                break;

            // States 1 and 2 return early, so only states 0, 3 and 4 get the next button below.
            case 1:
                graphics.drawString("\u77ed\u4fe1\u53d1\u9001\u4e2d", 160, 120, 33);
                return;

            case 2:
                graphics.drawString("\u77ed\u4fe1\u53d1\u9001\u5931\u8d25", 160, 90, 33);
                graphics.drawString("\u4e0d\u4ea7\u751f\u4efb\u4f55\u8d39\u7528", 160, 120, 33);
                graphics.drawString("\u8bf7\u91cd\u65b0\u53d1\u9001\u77ed\u4fe1.", 160, 150, 33);
                this.drawBackButton(20);
                this.drawNextButton(19);
                return;

            case 3:
                if (this.logic.smsHasFree[this.logic.smsItem] == 1) {
                    if (this.logic.smsFreeSent[this.logic.smsItem] == 0) {
                        this.drawPagedText(graphics, this.smsTexts[this.logic.smsItem] + "\u4fe1\u606f\u8d39" + this.logic.smsPrice[this.logic.smsItem]
                                + "\u5143/\u6761\uff0c\u5171" + (this.logic.smsTotal[this.logic.smsItem] / this.logic.smsPrice[this.logic.smsItem] + 1)
                                + "\u6761\uff0c\u5408\u8ba1" + this.logic.smsTotal[this.logic.smsItem]
                                + "\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\u70b9\u51fb\u201c\u786e\u5b9a\u201d\u5f00\u59cb\u4eab\u53d7\u670d\u52a1\uff0c\u8fd4\u56de\u5219\u4e0d\u6263\u8d39\u3002\u5ba2\u670d\u7535\u8bdd\uff1a010-12345678\u3002"
                                + this.logic.smsNotice[this.logic.smsItem] + "\u5df2\u53d1\u9001"
                                + (this.logic.smsPaid[this.logic.smsItem] / this.logic.smsPrice[this.logic.smsItem])
                                + "\u6761\uff0c\u8fd8\u9700\u53d1\u9001"
                                + ((this.logic.smsTotal[this.logic.smsItem] - this.logic.smsPaid[this.logic.smsItem]) / this.logic.smsPrice[this.logic.smsItem] + 1)
                                + "\u6761\uff0c\u7b2c\u4e00\u6761\u514d\u8d39\u77ed\u4fe1\u662f\u7528\u6765\u63a5\u6536\u514d\u8d39\u6e38\u620f\u4fe1\u606f\u3002",
                                0, 0, 320, 200, 20, 40, 1, 0xFFFB99);
                    } else if (this.logic.smsFreeSent[this.logic.smsItem] == 1) {
                        this.drawPagedText(graphics, this.smsTexts[this.logic.smsItem] + "\u4fe1\u606f\u8d39" + this.logic.smsPrice[this.logic.smsItem]
                                + "\u5143/\u6761\uff0c\u5171" + (this.logic.smsTotal[this.logic.smsItem] / this.logic.smsPrice[this.logic.smsItem] + 1)
                                + "\u6761\uff0c\u5408\u8ba1" + this.logic.smsTotal[this.logic.smsItem]
                                + "\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\u70b9\u51fb\u201c\u786e\u5b9a\u201d\u5f00\u59cb\u4eab\u53d7\u670d\u52a1\uff0c\u8fd4\u56de\u5219\u4e0d\u6263\u8d39\u3002\u5ba2\u670d\u7535\u8bdd\uff1a010-12345678\u3002"
                                + this.logic.smsNotice[this.logic.smsItem] + "\u5df2\u53d1\u9001"
                                + (this.logic.smsPaid[this.logic.smsItem] / this.logic.smsPrice[this.logic.smsItem] + 1)
                                + "\u6761\uff0c\u8fd8\u9700\u53d1\u9001"
                                + ((this.logic.smsTotal[this.logic.smsItem] - this.logic.smsPaid[this.logic.smsItem]) / this.logic.smsPrice[this.logic.smsItem])
                                + "\u6761\uff0c\u7b2c\u4e00\u6761\u514d\u8d39\u77ed\u4fe1\u662f\u7528\u6765\u63a5\u6536\u514d\u8d39\u6e38\u620f\u4fe1\u606f\u3002",
                                0, 0, 320, 200, 20, 40, 1, 0xFFFB99);
                    }
                } else {
                    this.drawPagedText(graphics, this.smsTexts[this.logic.smsItem] + "\u4fe1\u606f\u8d39" + this.logic.smsPrice[this.logic.smsItem]
                            + "\u5143/\u6761\uff0c\u5171" + (this.logic.smsTotal[this.logic.smsItem] / this.logic.smsPrice[this.logic.smsItem])
                            + "\u6761\uff0c\u5408\u8ba1" + this.logic.smsTotal[this.logic.smsItem]
                            + "\u5143\uff0c\u4e0d\u542b\u901a\u4fe1\u8d39\u3002\u70b9\u51fb\u201c\u786e\u5b9a\u201d\u5f00\u59cb\u4eab\u53d7\u670d\u52a1\uff0c\u8fd4\u56de\u5219\u4e0d\u6263\u8d39\u3002\u5ba2\u670d\u7535\u8bdd\uff1a010-12345678\u3002"
                            + this.logic.smsNotice[this.logic.smsItem] + "\u5df2\u53d1\u9001"
                            + (this.logic.smsPaid[this.logic.smsItem] / this.logic.smsPrice[this.logic.smsItem])
                            + "\u6761\uff0c\u8fd8\u9700\u53d1\u9001"
                            + ((this.logic.smsTotal[this.logic.smsItem] - this.logic.smsPaid[this.logic.smsItem]) / this.logic.smsPrice[this.logic.smsItem])
                            + "\u6761\u3002",
                            0, 0, 320, 200, 20, 40, 1, 0xFFFB99);
                }

                this.drawBackButton(20);
                break;

            case 4:
                // Items 0 and 3 add two more lines under their result.
                if (this.logic.smsItem != 0 && this.logic.smsItem != 3) {
                    graphics.drawString(this.smsResults[this.logic.smsItem], 160, 120, 33);
                } else {
                    graphics.drawString(this.smsResults[this.logic.smsItem], 160, 100, 33);
                    graphics.drawString("(\u8d2d\u4e70\u6210\u529f\uff0c\u91cd\u65b0\u5f00\u59cb\u6e38\u620f", 160, 120, 33);
                    graphics.drawString("\u6b64\u529f\u80fd\u4e0d\u518d\u8981\u6c42\u4ed8\u8d39)", 160, 140, 33);
                }
                break;

            default:
                return;
        }

        this.drawNextButton(1);
    }

    private void drawConfirmMenu() {
        this.logic.smsPanel.draw(graphics, 0, 0);
        graphics.setColor(0xFFFB99);
        switch (this.logic.smsState) {
            case 0:
                switch (this.logic.smsItem) {
                    case 0:
                        // The '|' marks start new rows in drawMarkupText, and the two other colour
                        // arguments are equal.
                        this.drawMarkupText("\u5927\u91cf\u534e\u4e3d\u53c8\u5a01\u529b\u5f3a\u52b2\u7684\u6b66\u5668\u5728\u7b49\u4f60\uff01|\u4f20\u8bf4\u4e2d\u7684\u56db\u5927\u52c7\u58eb\u5728\u7b49\u4f60\u53bb\u6311\u6218\uff01|\u7cbe\u5f69\u7684\u5267\u60c5\uff0c\u523a\u6fc0\u7684\u683c\u6597\u6a21\u5f0f\u5728\u7b49\u4f60\uff01|\u60a8\u786e\u5b9a\u7ee7\u7eed\u4f53\u9a8c\u6e38\u620f\u5417\uff1f", 15, 30, 290, 0xFFFB99, 0x9B9735, 0x9B9735);
                        break;

                    case 1:
                        this.drawMarkupText("\u7b2c\u4e8c\u4e2a\u6b63\u7248\u9a8c\u8bc1", 15, 30, 290, 0xFFFB99, 0x9B9735, 0x9B9735);
                }

                this.drawBackButton(20);
                this.drawNextButton(19);
                return;

            case 1:
                graphics.drawString("\u77ed\u4fe1\u53d1\u9001\u4e2d", 160, 120, 33);
                return;

            case 2:
                graphics.drawString("\u77ed\u4fe1\u53d1\u9001\u5931\u8d25", 160, 90, 33);
                graphics.drawString("\u4e0d\u4ea7\u751f\u4efb\u4f55\u8d39\u7528", 160, 120, 33);
                graphics.drawString("\u8bf7\u91cd\u65b0\u53d1\u9001\u77ed\u4fe1.", 160, 150, 33);
                this.drawBackButton(20);
                this.drawNextButton(19);
                return;

            case 3:
                graphics.drawString(this.smsResults[this.logic.smsItem], 160, 120, 33);
                this.drawNextButton(1);
        }
    }

    private void drawShopList() {
        this.logic.backgroundPanel.draw(graphics, 0, 0);
        graphics.setColor(0xFFFB99);

        for (int index = 0; index < this.shopLabels.length; ++index) {
            // Row 1's label comes from the weapon level instead.
            if (index != 1) {
                graphics.drawString(this.shopLabels[index], 28, 40 + index * 25, 0);
            }

            switch (index) {
                case 0:
                    // purchaseFlags bit 3 marks row 0 as bought.
                    if ((this.logic.purchaseFlags >> 3 & 1) != 0) {
                        graphics.drawString("\u5df2\u8d2d\u4e70", 220, 40 + index * 25, 0);
                    } else {
                        graphics.drawString("2\u5143", 220, 40 + index * 25, 0);
                    }
                    break;

                case 1:
                    // The weapon level picks which weapon is offered and its status. Levels 0 to 3
                    // offer weaponNames[4], 5 to 7 offer [7] and 8 to 10 offer [10]. Levels 4, 7
                    // and 10 show the owned label.
                    switch (this.logic.player.weaponLevel) {
                        case 0:
                        case 1:
                            graphics.drawString(this.weaponNames[4], 28, 40 + index * 25, 0);
                            graphics.drawString("\u672a\u5f00\u542f", 220, 40 + index * 25, 0);
                            break;

                        case 2:
                        case 3:
                            graphics.drawString(this.weaponNames[4], 28, 40 + index * 25, 0);
                            graphics.drawString("2\u5143", 220, 40 + index * 25, 0);
                            break;

                        case 4:
                            graphics.drawString(this.weaponNames[4], 28, 40 + index * 25, 0);
                            graphics.drawString("\u5df2\u83b7\u5f97", 220, 40 + index * 25, 0);
                            break;

                        case 5:
                        case 6:
                            graphics.drawString(this.weaponNames[7], 28, 40 + index * 25, 0);
                            graphics.drawString("2\u5143", 220, 40 + index * 25, 0);
                            break;

                        case 7:
                            graphics.drawString(this.weaponNames[7], 28, 40 + index * 25, 0);
                            graphics.drawString("\u5df2\u83b7\u5f97", 220, 40 + index * 25, 0);
                            break;

                        case 8:
                        case 9:
                            graphics.drawString(this.weaponNames[10], 28, 40 + index * 25, 0);
                            graphics.drawString("2\u5143", 220, 40 + index * 25, 0);
                            break;

                        case 10:
                            graphics.drawString(this.weaponNames[10], 28, 40 + index * 25, 0);
                            graphics.drawString("\u5df2\u83b7\u5f97", 220, 40 + index * 25, 0);
                    }
                    break;

                case 2:
                    graphics.drawString("2\u5143", 220, 40 + index * 25, 0);
                    break;

                case 3:
                    graphics.drawString("4\u5143", 220, 40 + index * 25, 0);
            }
        }

        // The cursor moves 25 pixels per shopCursor step, in line with the rows.
        this.renderer.drawImage(this.logic.uiImages[18], 15, 40 + this.logic.shopCursor * 25, Sprite.TRANS_MIRROR, 0);
    }
}
