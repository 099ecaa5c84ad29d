/*
 * Runs the whole front end of a MIDP mahjong game on one full-screen Canvas, as a byte-coded state
 * machine held in the static field state. Each paint bumps frameCount, manages background music
 * for the current state, lets that state's draw method queue calls through Painter, and then
 * drawSprites sorts the queue by depth and flushes it. keyPressed converts the key code and reacts
 * per state, usually through changeState, which clears the shared cursor, the menu slide and the
 * animation slots. Start-up runs splash, sound prompt, banner, title, top menu and mode menu, then
 * story dialogue or the shop dialog, then loading, and finally state 7, where MahjongTable does
 * the ticking, painting and key handling. Story progress, points, skill count and a seven-entry
 * high-score table live in saveData and are written to a record store as little-endian ints.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Much of the screen state is static and shared across the program. Per-screen animation counters
 * are instance fields, and the constructor stores the screen in instance.
 */
public final class GameScreen
        extends Canvas
        implements Host {

    public static boolean[] toggles = {
            true, true, true
    };

    /**
     * Horizontal pan offset for state 18. The left and right keys move it in steps of 10 and keep
     * it within 0..185. It is reset to 0 whenever state 18 or 23 moves on.
     */
    public static int scrollX = 0;

    /**
     * Vertical pan offset for state 18. Each key moves it by 10, kept within -95..0, so the up key
     * makes it more negative.
     */
    public static int scrollY = 0;

    /**
     * Every width and height measured here comes from this font: wrapText widths, line spacing in
     * lists and the story box, centring of labels, and the unit size handed to TextPager.
     */
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    // the tutorial pages are shown only before the first game
    private static boolean showTutorial = true;

    /**
     * States drawn by paint: -1 splash, 1 loading, 2 top menu, 3 in-game panel, 4 options, 5
     * help, 6 about, 7 game, 8 end picture, 9 paused, 12 skill hint, 13/19/20 messages, 14
     * portrait, 15 exit, 17 mode menu, 23 wait, 100 story, 101 reveal, 102 title, 103 scoreboard,
     * 104 continue prompt, 105 banner transition, 106 sound prompt, 107 tutorial. States 11, 18,
     * 21 and 22 only take keys here.
     */
    static byte state = -1;

    /**
     * Holds the state being left, written by changeState. Options, help and about return to it
     * when closed.
     */
    private static byte previousState = -1;

    /**
     * Per-state frame or value counter, zeroed by changeState. The splash counts frames in it, 20
     * per picture, and leaves at 60. State 22 steps it down with the left key, wrapping to 14 when
     * selectIndex is 4.
     */
    private static int stateTimer = 0;

    /**
     * Shared cursor. The loading screen and the exit screen also use it as a per-frame counter.
     * changeState always sets it back to 0, and drawTopMenu forces it to 15.
     */
    private static int selectIndex = 0;

    /**
     * Copy of selectIndex, taken when state 16 is confirmed just before returning to the top menu.
     */
    static int lastSelected = 0;

    /**
     * Incremented once at the start of each paint. Its parity drives the two-colour blinking. %5
     * hides the story skip hint one frame in five, %3 paces hero arrivals in the banner, and %33
     * picks the frame that ends the banner.
     */
    public static int frameCount = 0;

    public static int extraCounter = 0;

    /**
     * Mahjong table model. State 1 calls advanceSetup on it. State 7 ticks it, paints it and
     * forwards keys to it. The skill and shop paths push table states into it through
     * setTableState.
     */
    private MahjongTable gameData;

    /**
     * Plays only the flash tune, from the sound prompt through the banner. It is set to null when
     * the banner ends or is skipped, after the four soundPlayers take over.
     */
    private SoundPlayer music = new SoundPlayer();

    /**
     * Slot 0 plays the menu tune, slot 1 the game tune, and slots 2 and 3 the two effects. A null
     * slot 0 makes the next paint create all four and reload their sounds, which is how the exit
     * path forces a reload.
     */
    SoundPlayer[] soundPlayers = new SoundPlayer[4];

    /**
     * Ids returned by SoundPlayer.load. play and stop need them on the same player slot, and they
     * are refreshed every time the players are recreated.
     */
    int menuBgmId;

    int gameBgmId;

    private int flashBgmId;

    int csSoundId;

    int chuSoundId;

    /**
     * Both flags are cleared each time the mode menu is confirmed, before its slide-out starts.
     */
    public static boolean battleReady = false;

    public static boolean battleStarted = false;

    /**
     * Set by the constructor to the screen being built, so the last one constructed wins.
     */
    static GameScreen instance;

    /**
     * Starts at -1. Shop item 4 sets it to 0.
     */
    public static int pendingScore = -1;

    /**
     * Top-menu cursor, wrapped within 0..4 by the up/down keys.
     */
    private static int topMenuIndex;

    /**
     * Horizontal position of the stage-1 opening text, one higher per frame. Above 500 the story
     * box takes over. Skipping, or any later stage, jumps it to 600. changeState sets it back to 0
     * only after the story entry of the mode menu.
     */
    private int introOffset;

    /**
     * Base width of the ten black strips that uncover each story scene, shrinking by 4 per frame.
     * changeState and each mid-stage scene change put it back to 24, so the reveal replays.
     */
    private int stripWidth = 24;

    /**
     * Rightward drift of those strips, one pixel per frame, reset together with stripWidth.
     */
    private int stripOffset;

    /**
     * Index of the current entry in story[storyStage - 1]. Confirm moves it on. It wraps to 0 when
     * the stage's lines run out or the 0 key skips them.
     */
    private int storyIndex;

    // per stage: {speaker portrait (-1 none), speaker name, line}
    private static String[][][] story = new String[][][]{{{"0", "\u5218\u5907",
            "\u54ce\uff0c\u4e0a\u5929\u771f\u662f\u778e\u4e86\u773c\uff01\u90a3\u4e9b\u4e2a\u5f53\u5b98\u7684\u5c31\u5929\u5929\u5750\u5728\u529e\u516c\u5ba4\u91cc\u6536\u94b1\uff0c\u54b1\u4e2a\u7a77\u82e6\u8001\u767e\u59d3\u5728\u8857\u4e0a\u5356\u4e2a\u8349\u978b\u8fd8\u88ab\u6293\uff0c\u8fd9\u5230\u5e95\u662f\u4ec0\u4e48\u4e16\u9053\uff01\u4e94\u5343\u4e24\u554a\uff0c\u6211\u5230\u54ea\u53bb\u5f04\u8fd9\u4e94\u5343\u4e24\u4ea4\u7f5a\u6b3e\u554a\uff01"},
            {"-1", "",
            "\u6b63\u5728\u8fd9\u65f6\u9152\u5e97\u5916\u53c8\u6765\u4e86\u4e2a\u7ea2\u8138\u5927\u6c49\uff0c\u6740\u6c14\u817e\u817e\u5730\u56b7\u7740\u8981\u559d\u9152\u5403\u8089\u597d\u5230\u57ce\u91cc\u53c2\u52a0\u201c\u5feb\u4e50\u9ebb\u5c06\u201d\u6d77\u9009\u3002\u5218\u5907\u4e00\u89c1\u6b64\u4eba\uff0c\u8eab\u9ad8\u4e5d\u5c3a\uff0c\u6ee1\u8138\u901a\u7ea2\uff0c\u76ee\u5149\u91cc\u6cdb\u7740\u91cd\u91cd\u7684\u50bb\u6c14\uff0c\u5fc3\u60f3\u6b63\u597d\u627e\u4e2a\u51ef\u5b50\u8d5a\u70b9\u94b1\u56de\u6765\uff0c\u4e8e\u662f\u8d76\u5fd9\u4e0a\u524d\u62db\u547c\u3002"},
            {"0", "\u5218\u5907", "\u90a3\u4f4d\u7ea2\u8138\u7684\u5144\u53f0\uff0c\u8bf7\u8fc7\u6765\u5750\u3002"},
            {"1", "\u5173\u7fbd",
            "\u5173\u7fbd\u770b\u89c1\u6709\u4eba\u613f\u610f\u8bf7\u5ba2\u5f53\u7136\u9ad8\u5174\uff0c\u4e00\u5c41\u80a1\u5c31\u5750\u4e86\u4e0b\u6765\u3002"},
            {"0", "\u5218\u5907", "\u5144\u5f1f\u514d\u8d35\u59d3\u4ec0\u4e48\uff1f"},
            {"1", "\u5173\u7fbd", "\u6211\u514d\u8d35\u59d3\u2026\u2026\u59d3\u5173"},
            {"0", "\u5218\u5907", "\u5173\u5144\u5f1f\uff0c\u4f60\u662f\u54ea\u91cc\u4eba\u554a\uff1f"},
            {"1", "\u5173\u7fbd", "\u6211\u662f\u5916\u661f\u4eba\uff01"},
            {"0", "\u5218\u5907",
            "\u54c8\u54c8\uff01\u771f\u5de7\u554a\uff01\u6211\u4e5f\u662f\u5916\u661f\u4eba\uff0c\u7f18\u5206\u5450~"},
            {"-1", "",
            "\u4e00\u987f\u6e56\u5403\u6d77\u559d\uff0c\u4e8c\u4eba\u90fd\u559d\u51fa\u4e86\u70b9\u72b6\u6001\uff0c\u5218\u5907\u89c1\u65f6\u673a\u6210\u719f\u6df1\u77e5\u6253\u94c1\u8981\u8d81\u70ed\u7684\u539f\u7406\uff0c\u4fbf\u95ee\u5173\u7fbd\u3002"},
            {"0", "\u5218\u5907",
            "\u4eca\u5929\u80fd\u9047\u89c1\u5173\u5144\u5f1f\u771f\u662f\u6211\u5218\u5907\u7684\u8363\u5e78\uff0c\u5173\u5144\u6b64\u6b21\u5165\u57ce\u662f\u4e3a\u4e86\u53c2\u52a0\u201c\u5feb\u4e50\u9ebb\u5c06\u201d\uff1f"},
            {"1", "\u5173\u7fbd",
            "\u662f\u554a\uff0c\u5173\u67d0\u4ece\u706b\u661f\u800c\u6765\u5c31\u662f\u4e3a\u4e86\u53c2\u52a0\u201c\u5feb\u4e50\u9ebb\u5c06\u201d\uff0c\u4e0d\u77e5\u5218\u5144\u53ef\u4f1a\u9ebb\u5c06\uff1f"},
            {"0", "\u5218\u5907",
            "\u7565\u61c2\u3002\uff08\u5fc3\u60f3\uff1a\u81ea\u5df1\u4e0a\u94a9\u4e86\u54c8\u54c8\uff09"},
            {"1", "\u5173\u7fbd",
            "\u8fd9\u53ef\u592a\u597d\u4e86\uff01\u53ef\u6709\u5174\u81f4\u6740\u4e2a\u51e0\u76d8\uff1f\uff08\u5fc3\u60f3\uff1a\u8fd9\u4e0b\u6709\u76d8\u7f20\u4e86\u54c8\u54c8\uff09"},
            {"0", "\u5218\u5907", "\u597d\u554a\uff0c\u5c0f\u4e8c\u4e0a\u9ebb\u5c06\uff01"}},
            {{"-1", "", "\u5218\u5907\u6218\u80dc\u5173\u7fbd\u540e\u3002"},
            {"1", "\u5173\u7fbd",
            "\u679c\u7136\u6709\u4e00\u5957\uff0c\u5173\u67d0\u7518\u62dc\u4e0b\u98ce\u3002\uff08\u5fc3\u60f3\u771f\u7a9d\u56ca\uff0c\u5c31\u5f53\u662f\u4e70\u5355\u4e86\uff09"},
            {"0", "\u5218\u5907",
            "\u8fd0\u6c14\u597d\u800c\u5df2\u3002\uff08\u5fc3\u60f3\u8d5a\u5927\u4e86\u7f5a\u91d1\u6709\u4e86\uff09"},
            {"1", "\u5173\u7fbd",
            "\u5218\u5144\u7684\u9ebb\u5c06\u6280\u672f\u4e86\u5f97\uff0c\u4e0d\u53c2\u52a0\u201c\u5feb\u9ebb\u201d\u771f\u662f\u53ef\u60dc\u3002"},
            {"0", "\u5218\u5907",
            "\u6211\u53ef\u662f\u4e2d\u5c71\u9756\u738b\u4e4b\u540e\uff0c\u5c82\u80fd\u53c2\u52a0\u8fd9\u79cd\u4f4e\u4fd7\u7684\u6bd4\u8d5b\u3002"},
            {"1", "\u5173\u7fbd",
            "\u5509\uff0c\u5f53\u4f60\u62ff\u5230\u5956\u91d1\u4f60\u5c31\u4e0d\u89c9\u5f97\u4f4e\u4fd7\u4e86\u3002\u591a\u8c22\u5218\u5144\u6b3e\u5f85\uff0c\u5173\u67d0\u544a\u8f9e\uff01"},
            {"0", "\u5218\u5907", "\u5173\u5144\u7b49\u7b49\uff0c\u4f60\u8bf4\u6709\u5956\u91d1\uff1f"},
            {"1", "\u5173\u7fbd", "\u662f\u554a\uff0c\u7b2c\u4e00\u540d100\u4e07\u4e24\u9ec4\u91d1\u5462\uff01"},
            {"0", "\u5218\u5907",
            "100\u4e07\u4e24\u9ec4\u91d1\uff01\u8fd8\u7b49\u4ec0\u4e48\uff0c\u8d76\u7d27\u53bb\u62a5\u540d\u554a\uff01\uff08OH MY GOD\uff01\u62ff\u5230\u7b2c\u4e00\u6211\u5c31\u4e0d\u6015\u7f5a\u6b3e\u4e86"},
            {"1", "\u5173\u7fbd",
            "\u521a\u624d\u662f\u8c01\u8bf4\u4e0d\u53c2\u52a0\u8fd9\u79cd\u4f4e\u4fd7\u7684\u6bd4\u8d5b\u554a\u3002\u3002\u3002"},
            {"0", "\u5218\u5907", "\u6211\u8bf4\u7684\u662f\u6c34\u661f\u8bed\uff0c\u4f60\u542c\u9519\u4e86\u5427~"},
            {"-1", "",
            "\u4e8c\u4eba\u7ecf\u8fc7\u6843\u56ed\uff0c\u7ed3\u679c\u4e24\u4e2a\u90fd\u662f\u8def\u75f4\u8ff7\u4e86\u8def\uff0c\u7a81\u7136\u770b\u89c1\u4e00\u9ed1\u8138\u58ee\u6c49\u5411\u4ed6\u4eec\u8d70\u6765\u3002"},
            {"0", "\u5218\u5907",
            "\u975e\u6d32\u7684\u8fd9\u4f4d\u5144\u5f1f\uff0c\u6211\u8bf4\u56fd\u8bed\u4f60\u542c\u5f97\u61c2\u5417\uff1f"},
            {"2", "\u5f20\u98de", "\u4f60\u5927\u7237~\u8001\u5b50\u662f\u5c71\u4e1c\u6ef4~"},
            {"0", "\u5218\u5907",
            "\u54c8\uff01\u5de7\u4e86\uff0c\u4ffa\u4e5f\u662f\u5c71\u4e1c\u6ef4\uff01\u7f18\u5206\u5450~"},
            {"1", "\u5173\u7fbd",
            "\u4f60\u521a\u624d\u4e0d\u662f\u8fd8\u8bf4\u81ea\u5df1\u662f\u5916\u661f\u4eba\u5417\uff1f"},
            {"0", "\u5218\u5907", "\u563f\u563f\uff0c\u5de5\u4f5c\u9700\u8981\u561b\uff01"},
            {"2", "\u5f20\u98de", "\u4f60\u4eec\u8bf4\u5565\u5462\uff1f"},
            {"1", "\u5173\u7fbd", "\u4ed6\u8bf4\u4ed6\u5988\u558a\u4ed6\u56de\u5bb6\u5403\u996d\uff01"},
            {"2", "\u5f20\u98de", "\u62c9\u5012\u5427\uff0c\u4f60\u4eec\u80af\u5b9a\u662f\u8ff7\u8def\u4e86\u3002"},
            {"0", "\u5218\u5907",
            "\u8fd9\u4f4d\u975e\u6d32\u5144\u5f1f~\u4e0d\uff0c\u662f\u5c71\u4e1c\u5144\u5f1f\u771f\u5389\u5bb3\uff0c\u4e00\u773c\u5c31\u770b\u51fa\u6765\u4e86\uff01"},
            {"2", "\u5f20\u98de",
            "\u90a3\u662f\u5f53\u7136\uff0c\u8fd9\u91cc\u662f\u6211\u7814\u7a76\u300a\u5c04\u9e1f\u82f1\u96c4\u4f20\u300b\u800c\u6446\u4e0b\u7684\u6843\u82b1\u9635\uff0c\u9664\u4e86\u6211\u4ee5\u5916\u5176\u4ed6\u4eba\u522b\u60f3\u8d70\u51fa\u8fd9\u91cc\uff0c\u9664\u975e\u628a\u6843\u6811\u90fd\u780d\u4e86\uff01"},
            {"0", "\u5218\u5907", "\u597d\u4e3b\u610f\uff01"}, {"1", "\u5173\u7fbd", "\u6211\u6709\u5200\uff01"},
            {"2", "\u5f20\u98de", "\u6211\u9760\uff0c\u5f53\u6211\u4e0d\u5b58\u5728\u554a\uff01"},
            {"0", "\u5218\u5907", "\u4e0d\u662f\u4f60\u8bf4\u7684\u5417~"},
            {"2", "\u5f20\u98de",
            "\u6211\u53ef\u4ee5\u5e26\u4f60\u4eec\u51fa\u53bb\uff0c\u4e0d\u8fc7\u4f60\u4eec\u5fc5\u987b\u6253\u8d62\u6211\uff01"},
            {"0", "\u5218\u5907", "\u6ca1\u95ee\u9898\uff0c\u4e8c\u6253\u4e00\u8c01\u6015\u8c01\uff01"},
            {"2", "\u5f20\u98de", "\u3002\u3002\u3002\u6211\u662f\u8bf4\u6253\u9ebb\u5c06~"},
            {"1", "\u5173\u7fbd", "\u5218\u5144\uff0c\u6211\u6765\uff01"},
            {"2", "\u5f20\u98de",
            "\u6709\u80c6\u91cf\uff0c\u4e0d\u8fc7\u5982\u679c\u4f60\u4eec\u8f93\u4e86\u5c31\u7559\u4e0b10000\u4e24\u8fc7\u8def\u8d39\uff0c\u8981\u4e0d\u4f60\u4eec\u5c31\u522b\u60f3\u51fa\u53bb\u4e86\uff01"},
            {"1", "\u5173\u7fbd",
            "\u5218\u5144\uff0c\u7a81\u7136\u89c9\u5f97\u5185\u6025\uff0c\u8fd8\u662f\u4f60\u6765\u5427~"},
            {"0", "\u5218\u5907",
            "\u9760\u3002\u3002\u3002\u6211\u6765\u5c31\u6211\u6765\uff0c\u8c01\u53eb\u6211\u662f\u4e3b\u89d2\u5462\uff01"}},
            {{"-1", "", "\u5218\u5907\u6218\u80dc\u5f20\u98de\u540e\u3002"},
            {"2", "\u5f20\u98de", "\u8fd9\u4e0d\u53ef\u80fd\uff0c\u7edd\u5bf9\u662f\u5047\u9ebb\uff01"},
            {"0", "\u5218\u5907",
            "\u9760\uff0c\u56fd\u8db3\u90fd\u80fd\u8d62\u97e9\u56fd\uff0c\u8fd8\u6709\u4ec0\u4e48\u4e0d\u53ef\u80fd\uff1f"},
            {"2", "\u5f20\u98de", "\u8bf4\u7684\u4e5f\u662f~"},
            {"0", "\u5218\u5907",
            "\u9075\u5b88\u7ea6\u5b9a\uff0c\u5e26\u6211\u4eec\u79bb\u5f00\u6843\u56ed\u5427\u3002"},
            {"1", "\u5173\u7fbd",
            "\u662f\u554a\uff0c\u90fd\u803d\u6401\u8fd9\u4e48\u957f\u65f6\u95f4\u4e86\uff0c\u803d\u8bef\u4e86\u5927\u4e8b\u53ef\u5c31\u4e0d\u5999\u4e86\uff01"},
            {"2", "\u5f20\u98de",
            "\u4f60\u4eec\u8bf4\u7684\u5927\u4e8b\u53ef\u662f\u53bb\u53c2\u52a0\u201c\u5feb\u4e50\u9ebb\u5c06\u201d\uff1f"},
            {"0", "\u5218\u5907", "\u4f60\u4e5f\u77e5\u9053\uff1f"},
            {"2", "\u5f20\u98de", "\u5730\u7403\u4eba\u90fd\u77e5\u9053\u3002"},
            {"1", "\u5173\u7fbd", "\u8fde\u5916\u661f\u4eba\u90fd\u77e5\u9053\u3002"},
            {"0", "\u5218\u5907", "\u3002\u3002\u3002"},
            {"2", "\u5f20\u98de",
            "\u5e26\u6211\u53bb\u53c2\u52a0\u5427\uff0c\u8d62\u5f97\u5956\u91d1\u5927\u5bb6\u5e73\u5206\uff0c\u600e\u4e48\u6837\uff1f"},
            {"0", "\u5218\u5907",
            "\u8fd9\u4e2a\u63d0\u8bae\u4e0d\u9519\uff0c\u591a\u4e00\u4e2a\u4eba\u591a\u4e00\u4e2a\u673a\u4f1a\uff0c\u6211\u4eec\u5c31\u5728\u6b64\u7ed3\u4e3a\u5144\u5f1f\uff0c\u4ee5\u593a\u5f97\u51a0\u519b\u4e3a\u4e2d\u5fc3\uff0c\u575a\u6301\u56db\u9879\u57fa\u672c\u539f\u5219\uff0c\u575a\u6301\u6539\u9769\u5f00\u653e\u3002\u3002\u3002\u997f\u8d70\u9898\u4e86\u3002"},
            {"1", "\u5173\u7fbd",
            "\u65e2\u7136\u5218\u5144\u8d62\u4e86\u6211\u548c\u5f20\u98de\uff0c\u4f60\u7684\u6280\u672f\u6700\u597d\u5c31\u662f\u5927\u54e5\u5427\uff0c\u6211\u5c31\u5c48\u5c31\u4e0b\u505a\u4e8c\u54e5\u597d\u4e86\u3002"},
            {"2", "\u5f20\u98de",
            "\u51ed\u4ec0\u4e48\u4f60\u505a\u4e8c\u54e5\u6211\u505a\u4e09\u5f1f\uff0c\u6211\u4eec\u8fd8\u6ca1\u4e00\u51b3\u80dc\u8d1f\u5462\uff01\u8981\u6bd4\u5c31\u6bd4\u7537\u4eba\u7684\u4e1c\u897f\uff01"},
            {"1", "\u5173\u7fbd",
            "\u597d\u554a\uff0c\u662f\u4f60\u8bf4\u7684\u554a\u3002\u90a3\u6211\u4eec\u6765\u6bd4\u80e1\u5b50\u957f\uff01"},
            {"-1", "", "\uff08\u5173\u7fbd\u662f\u7f8e\u987b\u9aef\u800c\u5f20\u98de\u662f\u7edc\u816e\u80e1\uff09"},
            {"2", "\u5f20\u98de", "\u3002\u3002\u3002"},
            {"-1", "",
            "\u5c31\u8fd9\u6837\u5218\u5173\u5f20\u4e09\u4eba\u5728\u6843\u56ed\u7ed3\u4e3a\u5144\u5f1f\u3002"},
            {"-1", "", "\u4e09\u4eba\u6765\u5230\u957f\u677f\u6865\u3002"},
            {"2", "\u5f20\u98de",
            "\u5927\u54e5\uff0c\u524d\u65b9\u4ea4\u901a\u5835\u585e\u6211\u53bb\u770b\u770b\u60c5\u51b5\u3002"},
            {"0", "\u5218\u5907",
            "\u78b0\u5230\u4f60\u8fd9\u4e2a\u9ed1\u4eba\uff0c\u4e0d\u80cc\u624d\u602a\u5462\u3002"},
            {"-1", "", "\u8fc7\u4e86\u4e00\u4e2a\u65f6\u8fb0\u3002\u3002\u3002"},
            {"1", "\u5173\u7fbd",
            "\u4e09\u5f1f\u600e\u4e48\u8fd8\u4e0d\u56de\u6765\uff0c\u6211\u53bb\u770b\u770b\u662f\u4e0d\u662f\u6389\u6cb3\u91cc\u4e86\u3002"},
            {"-1", "", "\u53c8\u8fc7\u4e86\u4e00\u4e2a\u65f6\u8fb0\u3002\u3002\u3002"},
            {"0", "\u5218\u5907",
            "NND\uff0c\u96be\u9053\u90fd\u6389\u7ebf\u4e86\uff1f\u9760\u5c71\u5c71\u5012\uff0c\u9760\u4eba\u4eba\u8dd1\uff0c\u9760\u81ea\u5df1\u6700\u597d\u3002"},
            {"-1", "",
            "\u5218\u5907\u6765\u5230\u957f\u677f\u6865\u8fb9\uff0c\u53ea\u89c1\u4e00\u4e2a\u7a7f\u7740\u94f6\u8272\u76d4\u7532\u53e3\u542b\u5976\u5634\u7684\u5c11\u5e74\u5728\u6865\u4e2d\u95f4\u6296\u554a\u6296\u7684\uff0c\u7531\u4e8e\u6296\u52a8\u5bfc\u81f4\u6574\u4e2a\u6865\u9762\u90fd\u5f88\u6643\u52a8\uff0c\u6ca1\u6709\u4eba\u6562\u4e0a\u6865\u963b\u6b62\u3002"},
            {"-1", "",
            "\u5218\u5907\u56db\u5904\u5f20\u671b\u4e0d\u89c1\u5173\u5f20\uff0c\u987f\u65f6\u706b\u5192\u4e09\u4e08\uff0c\u4f46\u662f\u770b\u5230\u8fd9\u79cd\u60c5\u51b5\u4ed6\u4e5f\u4e0d\u6562\u4e0a\u524d\u534a\u6b65\uff0c\u6bd5\u7adf\u81ea\u5df1\u662f\u4e2a\u65f1\u9e2d\u5b50\uff0c\u53ea\u597d\u5728\u6865\u5934\u5927\u558a\u3002"},
            {"0", "\u5218\u5907",
            "\u5c0fP\u5b69\uff0c\u522b\u6296\u4e86\uff0c\u5feb\u70b9\u8ba9\u6211\u4eec\u8fc7\u53bb\uff01"},
            {"3", "\u5c11\u5e74",
            "\u6211\u7684\u5730\u76d8\u6211\u505a\u4e3b\uff0c\u6ca1\u770b\u89c1\u6211\u5728\u8df3\u809a\u76ae\u821e\u561b\uff01"},
            {"0", "\u5218\u5907",
            "\u4f60\u8981\u518d\u4e0d\u4e0b\u6765\u6211\u53ef\u5bf9\u4f60\u4e0d\u5ba2\u6c14\u4e86\uff01"},
            {"3", "\u5c11\u5e74",
            "\u6709\u672c\u4e8b\u5c31\u6765\u5440\uff0c\u521a\u624d\u5df2\u7ecf\u6709\u4e24\u4e2a\u50bb\u5927\u4e2a\u6389\u4e0b\u53bb\u4e86\uff01"},
            {"-1", "",
            "\u5218\u5907\u987a\u7740\u5c11\u5e74\u624b\u6307\u7684\u65b9\u5411\u770b\u4e86\u8fc7\u53bb\uff0c\u679c\u7136\u5173\u5f20\u4e8c\u4eba\u6b63\u8eba\u5728\u6865\u58a9\u4e0b\u9762\u55b7\u6cc9\u5462\u3002"},
            {"0", "\u5218\u5907",
            "\u3002\u3002\u3002\u5c11\u4fa0\u821e\u8df3\u7684\u771f\u68d2~\u8fd9\u4e24\u4e2a\u50bbX\u6389\u4e0b\u53bb\u771f\u662f\u6d3b\u8be5\uff01\u8bf7\u95ee\u5c11\u4fa0\u8981\u6296\u3002\u3002\u3002\u4e0d\uff0c\u662f\u8df3\u5230\u4f55\u65f6\u554a\uff1f"},
            {"3", "\u5c11\u5e74",
            "\u6211\u6b63\u5728\u4e3a\u201c\u5feb\u4e50\u9ebb\u5c06\u201d\u505a\u624d\u827a\u8868\u6f14\u7ec3\u4e60\u5462\uff0c\u4f30\u8ba1\u518d\u7ec3\u4e2a\u4e03\u516b\u4e2a\u65f6\u8fb0\u5c31\u5dee\u4e0d\u591a\u4e86\u5427\u3002"},
            {"0", "\u5218\u5907",
            "\u3002\u3002\u3002\u5c11\u4fa0\u539f\u6765\u662f\u540c\u9053\u4e2d\u4eba\u554a\uff0c\u8981\u4e0d\u6211\u4eec\u6765\u6bd4\u8bd5\u6bd4\u8bd5\uff0c\u5982\u679c\u4f60\u8f93\u4e86\u5c31\u8ba9\u6211\u4eec\u8fc7\u53bb\u600e\u4e48\u6837\uff1f"},
            {"3", "\u5c11\u5e74",
            "\u597d\u554a\u597d\u554a\uff0c\u6b63\u597d\u4e00\u4e2a\u4eba\u8df3\u592a\u6ca1\u610f\u601d\u4e86\u3002"},
            {"0", "\u5218\u5907", "\u6211\u662f\u8bf4\u9ebb\u5c06\u3002\u3002\u3002"},
            {"3", "\u5c11\u5e74", "\u4f60\u53ef\u522b\u540e\u6094\uff0c\u6765\u5427\uff01"}},
            {{"-1", "", "\u5218\u5907\u6218\u80dc\u8d75\u4e91\u540e\u3002"},
            {"0", "\u5218\u5907", "\u5c11\u4fa0\u53ef\u8981\u9075\u5b88\u7ea6\u5b9a\u54e6\u3002"},
            {"3", "\u5c11\u5e74", "\u597d\u5427\uff0c\u4f60\u4eec\u8fc7\u53bb\u5427\u3002"},
            {"0", "\u5218\u5907",
            "\uff08\u8fd9\u4f4d\u5c11\u5e74\u6280\u672f\u51fa\u4f17\uff0c\u8981\u4e0d\u662f\u8fd0\u6c14\u597d\u771f\u7684\u5f88\u96be\u8d62\u4ed6\uff0c\u53c8\u4e00\u4e2a\u5f3a\u52b2\u5bf9\u624b\u554a\uff09\u6562\u95ee\u5c11\u4fa0\u5c0a\u59d3\u5927\u540d\u3002"},
            {"3", "\u5c11\u5e74", "\u5728\u4e0b\u8d75\u4e91\uff0c\u5b57\u5b50\u9f99\u3002"},
            {"0", "\u5218\u5907",
            "\u539f\u6765\u662f\u8d75\u5c11\u4fa0\uff0c\u6211\u53eb\u5218\u5907\u5b57\u7384\u5fb7\uff0c\u4e0b\u9762\u4e24\u4f4d\u662f\u6211\u7684\u3002\u3002\u3002\u7b97\u4e86\u4e24\u4e2a\u50bbX\u4e0d\u4ecb\u7ecd\u4e5f\u7f62\u3002"},
            {"1", "\u5173\u7fbd", "\u6211\u53eb\u5173\u7fbd\u5b57\u4e91\u957f\u3002"},
            {"2", "\u5f20\u98de", "\u6211\u53eb\u5f20\u98de\u5b57\u7ffc\u5fb7\u3002"},
            {"0", "\u5218\u5907", "\u9b3c\u554a~"},
            {"1", "\u5173\u7fbd",
            "\u5927\u54e5\uff0c\u4f60\u521a\u8bf4\u4e24\u4e2a\u50bbX\u6307\u7684\u662f\u3002\u3002\u3002"},
            {"0", "\u5218\u5907",
            "\u65e9\u77e5\u9053\u5148\u505a\u4e09\u4e2a\u4fef\u5367\u6491\u4e86\u3002\u3002\u3002"},
            {"3", "\u8d75\u4e91",
            "\u4f60\u4eec\u4e5f\u662f\u53bb\u53c2\u52a0\u201c\u5feb\u9ebb\u201d\u7684\u5427\uff0c\u7b97\u6211\u4e00\u4e2a\u5427\uff0c\u8d62\u7684\u51a0\u519b\u6211\u4eec\u5e73\u5206\uff01"},
            {"0", "\u5218\u5907", "\u5582\uff0c\u600e\u4e48\u62a2\u6211\u7684\u53f0\u8bcd\u554a~"},
            {"2", "\u5f20\u98de", "\u54c8\u54c8\uff0c\u591a\u4e00\u4e2a\u4eba\u591a\u4e00\u4efd\u673a\u4f1a\uff01"},
            {"1", "\u5173\u7fbd",
            "\u662f\u554a\uff0c\u591a\u4e00\u4e2a\u4eba\u4e5f\u591a\u5206\u4e00\u4efd\u5956\u91d1\u3002\u3002\u3002"},
            {"0", "\u5218\u5907",
            "\u3002\u3002\u3002\u56db\u4e2a\u4eba\u5206\u6bcf\u4eba\u4e5f\u6709\u4e8c\u5341\u4e94\u4e07\u5462\uff0c\u603b\u6bd4\u62ff\u4e0d\u5230\u7684\u597d\u554a\uff01"},
            {"3", "\u8d75\u4e91",
            "\u5218\u5927\u54e5\u8bf4\u7684\u6ca1\u9519\uff0c\u4f60\u8fd9\u53e5\u8bdd\u63d0\u9192\u4e86\u6211\uff0c\u6211\u8fd8\u6709\u4e2a\u597d\u5144\u5f1f\u9ebb\u5c06\u6280\u672f\u4e0d\u5728\u6211\u4e4b\u4e0b\uff0c\u6211\u4eec\u628a\u4ed6\u4e5f\u53eb\u4e0a\uff0c\u8fd9\u6837\u673a\u4f1a\u5c31\u66f4\u5927\u4e86\uff01"},
            {"1", "\u5173\u7fbd",
            "\u662f\u554a\uff0c\u5956\u91d1\u53c8\u8981\u5c11\u4e94\u4e07\u5566\u3002\u3002\u3002"},
            {"-1", "", "\u56db\u4eba\u6765\u5230\u9a6c\u53a9\u3002"},
            {"3", "\u8d75\u4e91", "HI~\u9a6c\u8d85\u5144\uff01"},
            {"4", "\u9a6c\u8d85", "\u539f\u6765\u662f\u8d75\u4e91\u554a\uff0c\u5413\u6211\u4e00\u8df3\u3002"},
            {"3", "\u8d75\u4e91",
            "\u8fd9\u4f4d\u662f\u5218\u5907\u5218\u5927\u54e5\uff0c\u8fd9\u8fb9\u662f\u5173\u7fbd\u548c\u5f20\u98de\uff0c\u5218\u5927\u54e5\u8fd9\u4f4d\u662f\u9a6c\u8d85\u3002"},
            {"0", "\u5218\u5907", "\u539f\u6765\u4f60\u5c31\u662f\u9a6c\u8d85\uff01"},
            {"4", "\u9a6c\u8d85",
            "\u6b63\u662f\uff0c\u5218\u5927\u54e5\u600e\u4e48\u4f1a\u77e5\u9053\u6211\u5462\uff1f"},
            {"0", "\u5218\u5907",
            "\u4f60\u5728\u5343\u5ea6\u7f51\u4e0a\u53ef\u662f\u8d85\u6709\u540d\u6c14\u5566\uff0c\u5f53\u5e74\u8ba9\u66f9\u64cd\u5272\u987b\u5f03\u888d\uff0c\u5a01\u9707\u6574\u4e2a\u4e09\u56fd\u754c\u5440\uff01"},
            {"4", "\u9a6c\u8d85", "\u597d\u8bf4\u597d\u8bf4~"},
            {"3", "\u8d75\u4e91", "\u539f\u6765\u9a6c\u5144\u6709\u5982\u6b64\u58ee\u4e3e\u554a\u3002"},
            {"-1", "", "\u9a6c\u8d85\u628a\u8d75\u4e91\u53eb\u8fc7\u6765\u6084\u6084\u7684\u544a\u8bc9\u4ed6\u3002"},
            {"4", "\u9a6c\u8d85",
            "\u5176\u5b9e\u5f53\u65f6\u6211\u662f\u4e2a\u7406\u53d1\u5e08\uff0c\u5e2e\u66f9\u64cd\u5243\u5b8c\u80e1\u5b50\u4e00\u4e0d\u5c0f\u5fc3\u628a\u4ed6\u7684\u5934\u5f53\u51ac\u74dc\u4e86\uff0c\u5413\u5f97\u4ed6\u8fde\u888d\u5b50\u90fd\u6ca1\u7a7f\u5c31\u8dd1\u6389\u4e86\u3002\u3002\u3002\u81ea\u4ece\u90a3\u6b21\u4ee5\u540e\u6211\u5c31\u6539\u884c\u517b\u9a6c\u4e86\uff0c\u8fd9\u6837\u5c31\u7b97\u627e\u4e0a\u95e8\u6765\u4e5f\u80fd\u8dd1\u7684\u5feb\u3002\u3002\u3002"},
            {"3", "\u8d75\u4e91", "\u3002\u3002\u3002\u5dee\u70b9\u628a\u6211\u96f7\u6b7b\u3002"},
            {"0", "\u5218\u5907", "\u4ed6\u4eec\u5728\u5600\u5495\u4ec0\u4e48\u5462\u3002"},
            {"2", "\u5f20\u98de",
            "\u80af\u5b9a\u662f\u9a6c\u8d85\u60f3\u77e5\u9053\u4e3a\u4ec0\u4e48\u5173\u7fbd\u603b\u662f\u6234\u7740\u7eff\u5e3d\u5b50\u3002"},
            {"1", "\u5173\u7fbd",
            "\u80e1\u8bf4\uff0c\u80af\u5b9a\u662f\u60f3\u77e5\u9053\u4f60\u662f\u4e0d\u662f\u4ece\u975e\u6d32\u6765\u7684\u3002"},
            {"0", "\u5218\u5907",
            "\u4e0d\u7528\u731c\u80af\u5b9a\u662f\u60f3\u77e5\u9053\u6211\u4e3a\u4ec0\u4e48\u4f1a\u62db\u4f60\u4eec\u4e24\u4e2a\u5f02\u7c7b\u505a\u5144\u5f1f\u3002"},
            {"4", "\u9a6c\u8d85",
            "\u3002\u3002\u3002\u4e09\u4f4d\u8bef\u4f1a\u4e86\uff0c\u6211\u53ea\u662f\u60f3\u77e5\u9053\u4f60\u4eec\u4e3a\u4f55\u5230\u6b64\uff0c\u627e\u6211\u6709\u4f55\u4e8b\uff1f"},
            {"3", "\u8d75\u4e91",
            "\u5bf9~\u5bf9\uff0c\u662f\u8fd9\u6837\u7684\uff0c\u6211\u4eec\u8981\u53bb\u53c2\u52a0\u201c\u5feb\u4e50\u9ebb\u5c06\u201d\u7684\u6d77\u9009\uff0c\u5e0c\u671b\u9a6c\u5144\u80fd\u52a9\u6211\u4eec\u4e00\u81c2\u4e4b\u529b\uff01"},
            {"4", "\u9a6c\u8d85",
            "\u597d\u8bf4\u597d\u8bf4\uff0c\u65e2\u7136\u662f\u8d75\u4e91\u7684\u5144\u5f1f\u4e5f\u5c31\u662f\u6211\u7684\u5144\u5f1f\uff0c\u4e0d\u8fc7\u6211\u5012\u8981\u8bd5\u8bd5\u5404\u4f4d\u7684\u5b9e\u529b\u3002"},
            {"1", "\u5173\u7fbd",
            "\u8fd9\u79cd\u4e8b\u5f53\u7136\u4ea4\u7ed9\u5927\u54e5\u4e86\uff0c\u5927\u54e5\u4f60\u8bf4\u662f\u5427~"},
            {"2", "\u5f20\u98de", "\u6ca1\u9519\u6ca1\u9519\uff01"},
            {"0", "\u5218\u5907",
            "\u4e24\u4e2a\u6276\u4e0d\u8d77\u7684\u963f\u6597\uff0c\u4e00\u5230\u5173\u952e\u65f6\u523b\u5c31\u95f9\u8dd1\u3002\u9a6c\u5144\u627f\u8ba9\u4e86\uff01"}},
            {{"-1", "", "\u5218\u5907\u6218\u80dc\u9a6c\u8d85\u540e\u3002"},
            {"0", "\u5218\u5907",
            "\u679c\u7136\u82f1\u96c4\u51fa\u5c11\u5e74\uff0c\u9a6c\u5144\u5f1f\u7684\u724c\u6280\u5f88\u662f\u4e86\u5f97\uff0c\u8981\u4e0d\u662f\u8fd0\u6c14\u597d\u6211\u80af\u5b9a\u8d62\u4e0d\u4e86\u3002"},
            {"4", "\u9a6c\u8d85", "\u5218\u5927\u54e5\u771f\u8c26\u865a\u554a\u3002"},
            {"-1", "\u4e09\u4eba", "\u6bcf\u6b21\u90fd\u662f\u8fd9\u53e5\u3002\u3002\u3002"},
            {"-1", "",
            "\u5c31\u5728\u8fd9\u65f6\uff0c\u4e00\u4e2a\u8eab\u5f71\u4ece\u9a6c\u8d85\u540e\u9762\u7a9c\u4e86\u51fa\u6765\u3002"},
            {"5", "\u8001\u4f2f",
            "\u4f60\u4eec\u662f\u4ec0\u4e48\u4eba\uff0c\u5435\u5435\u95f9\u95f9\u7684\uff0c\u70e6\u4e0d\u70e6\u554a\uff01"},
            {"0", "\u5218\u5907",
            "\u5f88\u62b1\u6b49\u6253\u6270\u8001\u4f2f\u4f11\u606f\u4e86\uff0c\u6211\u4eec\u8fd9\u5c31\u79bb\u5f00~\u5404\u4f4d\uff0c\u64a4~"},
            {"5", "\u8001\u4f2f",
            "\u558a\u8c01\u8001\u4f2f\uff0c\u6211\u8fd8\u5f88\u5e74\u8f7b\u5462\uff01\u9a6c\u8d85\u4ed6\u4eec\u662f\u8c01\uff0c\u628a\u6211\u5435\u9192\u4e86\u5c31\u60f3\u6e9c\uff0c\u6ca1\u90a3\u4e48\u5bb9\u6613\uff01"},
            {"4", "\u9a6c\u8d85",
            "\u5927\u4eba~\u4ed6\u4eec\u662f\u6253\u9171\u6cb9\u7684\uff0c\u60a8\u5c31\u653e\u4e86\u4ed6\u4eec\u5427~"},
            {"5", "\u8001\u4f2f",
            "\u4f60\u5f53\u6211\u88ab\u7535\u51fb\u8fc7\u554a\uff0c\u4ed6\u4eec\u660e\u660e\u662f\u6253\u918b\u7684\uff01"},
            {"-1", "\u4f17\u4eba", "\u3002\u3002\u3002"},
            {"0", "\u5218\u5907",
            "\u5bf9\u5bf9\uff0c\u6211\u4eec\u662f\u6253\u918b\u7684\uff0c\u8001\u677f\u5356\u918b\u5417\uff1f"},
            {"5", "\u8001\u4f2f",
            "\u5356\u4f60\u4e2a\u5934\uff0c\u6211\u662f\u957f\u6c99\u592a\u5b88\u9ec4\u5fe0\uff0c\u6253\u6270\u672c\u5927\u7237\u7761\u89c9\u5c31\u5fc5\u987b\u5f97\u5230\u60e9\u7f5a\uff01"},
            {"0", "\u5218\u5907", "\u600e\u4e48\u4e2a\u60e9\u7f5a\u6cd5\u3002\u3002\u3002"},
            {"5", "\u9ec4\u5fe0", "\u966a\u6211\u6253\u9ebb\u5c06\uff01"},
            {"0", "\u5218\u5907", "\u597d\u6b8b\u9177\u7684\u60e9\u7f5a\u554a~"},
            {"5", "\u9ec4\u5fe0",
            "\u563f\u563f\uff0c\u6015\u4e86\u5427\uff0c\u8001\u592b\u3002\u3002\u3002\u4e0d\uff0c\u672c\u5927\u7237\u5230\u73b0\u5728\u672a\u9022\u654c\u624b\uff0c\u770b\u89c1\u9a6c\u8d85\u6ca1\uff0c\u5c31\u662f\u56e0\u4e3a\u8f93\u7684\u8fde\u5356\u8eab\u5951\u90fd\u7ed9\u6211\u4e86\u624d\u4e00\u76f4\u5728\u8fd9\u770b\u9a6c\uff0c\u5982\u679c\u4f60\u4eec\u8f93\u4e86\uff0c\u5c31\u53ea\u80fd\u53bb\u626b\u8305\u5395\u4e86\u54c8\u54c8\uff01"},
            {"-1", "",
            "\u8d75\u4e91\u6084\u6084\u5730\u5bf9\u9a6c\u8d85\u8bf4\uff1a\u4f60\u4e0d\u662f\u8bf4\u662f\u4e3a\u4e86\u8dd1\u5f97\u5feb\u624d\u6765\u517b\u9a6c\u7684\u5417\uff0c\u539f\u6765\u662f\u8fde\u4eba\u90fd\u8f93\u4e86\u3002\u3002\u3002"},
            {"4", "\u9a6c\u8d85", "\u4e00\u8a00\u96be\u5c3d\u554a~"},
            {"0", "\u5218\u5907",
            "\u5982\u679c\u6211\u8d62\u4e86\uff0c\u5c31\u8bf7\u9ec4\u592a\u5b88\u653e\u4e86\u9a6c\u8d85\uff0c\u8ba9\u6211\u4eec\u53bb\u6253\u918b\uff0c\u6211\u5988\u8fd8\u5728\u7b49\u6211\u56de\u5bb6\u5403\u996d\u5462~"},
            {"5", "\u9ec4\u5fe0", "\u4e00\u8a00\u4e3a\u5b9a\uff01"}},
            {{"-1", "", "\u5218\u5907\u6218\u80dc\u9ec4\u5fe0\u540e\u3002"},
            {"0", "\u5218\u5907",
            "\u9ec4\u592a\u5b88\u627f\u8ba9\u4e86\uff0c\u8fd8\u8bf7\u9ec4\u592a\u5b88\u653e\u6211\u4eec\u901a\u884c~"},
            {"5", "\u9ec4\u5fe0",
            "\u54c8\u54c8\uff0c\u597d\u4e45\u6ca1\u8fd9\u4e48\u54c8\u76ae\u4e86\uff01\u8f93\u5f97\u75db\u5feb\uff01\u65e2\u7136\u6211\u8f93\u4e86\uff0c\u8fd9\u4e2a\u592a\u5b88\u5c31\u662f\u4f60\u7684\u4e86\uff01\u6211\u7ec8\u4e8e\u6062\u590d\u81ea\u7531\u8eab\u4e86\uff0c\u53ef\u4ee5\u53bb\u53c2\u52a0\u201c\u5feb\u4e50\u9ebb\u5c06\u201d\u55bd~"},
            {"0", "\u5218\u5907",
            "\u3002\u3002\u3002\uff08\u5b8c\u86cb\u4e86\uff0c\u6ca1\u60f3\u5230\u7ade\u4e89\u8fd9\u4e48\u6fc0\u70c8\u554a\uff09"},
            {"0", "\u5218\u5907",
            "\u5b9e\u4e0d\u76f8\u7792\uff0c\u6211\u4eec\u4e0d\u662f\u6765\u6253\u918b\u7684\uff0c\u6211\u4eec\u4e5f\u662f\u53bb\u53c2\u52a0\u201c\u5feb\u9ebb\u201d\u7684\u3002"},
            {"5", "\u9ec4\u5fe0",
            "\u90a3\u6b63\u597d\uff0c\u6211\u4eec\u53ef\u4ee5\u7ed3\u4f34\u800c\u884c\uff0c\u4eba\u591a\u529b\u91cf\u5927\uff0c\u593a\u51a0\u51e0\u7387\u9ad8\uff0c\u4e0d\u8fc7\u5956\u91d1\u561b\u3002\u3002\u3002"},
            {"2", "\u5f20\u98de", "\u5e73\u5206\uff01"}, {"5", "\u9ec4\u5fe0", "\u6b63\u5408\u6211\u610f\uff01"},
            {"1", "\u5173\u7fbd", "\u6211\u7684\u5929\uff0c\u90fd\u591f\u6253\u4e09\u56fd\u6740\u4e86~"},
            {"0", "\u5218\u5907", "\u53ef\u662f\u592a\u5b88\u4e4b\u804c\u3002\u3002\u3002"},
            {"5", "\u9ec4\u5fe0",
            "\u6211\u65e9\u5c31\u60f3\u597d\u4e86\uff0c\u592a\u5b88\u4e4b\u4f4d\u6682\u4ea4\u7ed9\u526f\u5c06\u9b4f\u5ef6\u4ee3\u7406\u4fbf\u53ef\uff0c\u4e8b\u4e0d\u5b9c\u8fdf\uff0cLET'S GO\uff01"},
            {"-1", "",
            "\u5c31\u8fd9\u6837\u5218\u5907\u5e26\u7740\u4e94\u864e\u5c06\u524d\u5f80\u957f\u5b89\u53bb\u53c2\u52a0\u201c\u5feb\u9ebb\u201d\u7684\u6bd4\u8d5b\u3002\u540c\u4e00\u65f6\u95f4\uff0c\u66f9\u64cd\u3001\u5b59\u575a\u4e5f\u5728\u58ee\u5927\u81ea\u5df1\u7684\u52bf\u529b\uff0c\u4ed6\u4eec\u53c8\u4f1a\u6709\u600e\u6837\u6709\u8da3\u7684\u4e8b\u60c5\u53d1\u751f\u5462\uff1f\u5c3d\u8bf7\u671f\u5f85\u7eed\u4f5c\u3002\u3002\u3002"}}};

    /**
     * First wrapped line shown in the three-line story box. The up and down keys keep it within
     * 0..lines - 3, and it is reset for each new entry.
     */
    private int storyScroll;

    /**
     * Wrapped lines of the current entry, rebuilt every frame at 196 pixels. It stays null until
     * the first story frame, which is why the story key handler checks it before reading it.
     */
    private String[] storyLines;

    /**
     * True while wrapped lines remain below the visible three. drawStageInfo recomputes it every
     * frame and shows the confirm prompt only when it is false.
     */
    private boolean hasMore;

    /**
     * Grows by 10 per frame while the title splits open and stops at 130. Nothing in this class
     * lowers it again, so the top menu keeps drawing its mask afterwards.
     */
    private int slideOffset;

    /**
     * Lower end of the yellow seam line on the title screen. Once lineFalling is set, it falls by
     * 80 + lineSpeed per frame.
     */
    private int lineBottom;

    /**
     * Upper end of the falling line. It starts growing by 150 per frame once lineBottom passes 200.
     */
    private int lineTop;

    /**
     * Set by any listed key on the title screen, and cleared when the top menu takes over.
     */
    private boolean lineFalling;

    /**
     * Fall acceleration of the seam line, adding 50 per frame.
     */
    private int lineSpeed;

    /**
     * Cloud positions are seeded on the first drawClouds call only, so later screens keep the same
     * drifting field.
     */
    private boolean firstFrame = true;

    /**
     * One x position per cloud, for eleven clouds. Each drifts left and respawns at 240 once it is
     * fully past the left edge.
     */
    private int[] cloudX = new int[11];

    private int[] cloudY = new int[11];

    private int[] cloudSpeed = new int[11];

    /**
     * One offset per menu row. Both menus read menuRowX[1] to decide that the slide-out is over, so
     * a menu with fewer than two rows would never fire.
     */
    private static int[] menuRowX = new int[5];

    /**
     * Per-row slide speed, raised by 20 each slide frame and zeroed by changeState.
     */
    private static int[] menuRowSpeed = new int[5];

    /**
     * True from the confirm key until changeState. While it holds, the rows slide out, the cursor
     * keys are ignored, and the choice fires once row 1 is past 400.
     */
    private static boolean menuActive;

    /**
     * Bobbing offset, 0..2, for the two pointer sprites beside the highlighted row.
     */
    private int arrowPhase;

    /**
     * Set when the mode menu fires. changeState resets the opening text only while this is 0, the
     * story entry.
     */
    static int lastMenuIndex;

    /**
     * Blink counters for the message screens; their parity picks black or red text. hintTick is
     * shared by the luck message and the skill hint.
     */
    private static int playerTick;

    private static int cardTick;

    private static int hintTick;

    /**
     * Lines for the current skill hint, replaced on every drawSkillHint call according to
     * skillIndex.
     */
    private static String[] skillLabels;

    /**
     * Skill cursor 0..4, wrapped by the up and down keys in state 11. It picks both the hint text
     * and the table state applied on confirm.
     */
    private static int skillIndex;

    /**
     * Height of the two black bars closing over the in-game panel. Above 500 the chosen entry
     * runs.
     */
    private int panelOffset;

    /**
     * Added to the bar growth each frame and rising by 15, so the bars speed up as they close.
     */
    private int panelAccel;

    /**
     * Set by the panel's confirm key. While it is true the bars grow and the curtains are not
     * drawn.
     */
    private boolean panelClosing;

    /**
     * Splash pictures, loaded on demand in state -1 and released after the 60 splash frames.
     */
    private Image splashImage;

    private Image splashImage2;

    private Image splashImage3;

    /**
     * Frame counter for the flash at the start of states 101 and 102. The first four frames
     * alternate white and black, and content appears after frame 5.
     */
    private int animFrame;

    /**
     * Fall speed of the skill portrait, +30 per frame.
     */
    private int slideSpeed;

    /**
     * Distance the skill portrait has fallen from startY, clamped once it is centred.
     */
    private int portraitY;

    /**
     * Distance each of the four skill tiles has travelled left from x 350. Tile i stops at 310 -
     * 40i, which puts it at x 40 + 40i.
     */
    private int[] tileTravel = new int[4];

    /**
     * Per-tile speed. After the last tile lands, tileSpeed[3] keeps rising and serves as the hold
     * timer before play starts.
     */
    private int[] tileSpeed = new int[4];

    /**
     * Tile currently moving. Only one moves per frame, except that a tile landing lets the next
     * start in the same frame.
     */
    private int tileIndex;

    /**
     * Jitter added to the title, banner and skill drawings while shaking. It returns to 0 at the
     * end of the shake.
     */
    private int shakeX;

    private int shakeY;

    /**
     * Counts down once per shaking frame. Going from 2 to below 0 gives three frames of shake
     * before the reset.
     */
    private int shakeTimer = 2;

    private boolean shaking;

    /**
     * Set to 0 on every path into play. Nothing in this class reads it.
     */
    private static byte fadeLevel = 0;

    /**
     * Wrapped text of the current tutorial page, rebuilt at 180 pixels every frame.
     */
    private String[] tutorialLines;

    private int tutorialPage;

    /**
     * One entry per tutorial page. tutorialPage is clamped to 0..2 to match.
     */
    private String[] tutorialTexts = {"\u8fd9\u662f\u6012\u6c14\u6761\uff0c\u5f53\u6012\u6c14\u6761\u6ee1\u7684\u65f6\u5019\u53ef\u63099\u952e\u65bd\u653e\u4e13\u6709\u6280\u80fd\u3002\u5218\u5907\u53ea\u6709\u5728\u5267\u60c5\u6a21\u5f0f\u4e2d\u51fb\u8d25\u6b66\u5c06\u624d\u80fd\u6d88\u8017\u91d1\u94b1\u4f7f\u7528\u8be5\u6b66\u5c06\u7684\u6280\u80fd\u3002",
            "\u8fd9\u662f\u58eb\u6c14\u6761\uff0c\u5f53\u89d2\u8272\u58eb\u6c14\u6761\u4e3a\u7a7a\u7684\u65f6\u5019\uff0c\u8be5\u56de\u5408\u5c06\u4f1a\u7ed3\u675f\uff0c\u6700\u5148\u4e3a\u7a7a\u7684\u90a3\u65b9\u5c06\u662f\u8f93\u65b9\u3002",
            "\u8fd9\u662f\u9053\u5177\u5377\u8f74\uff0c\u5728\u6e38\u620f\u4e2d\u65f6\u6309\u65b9\u5411\u952e\u4e0a\u53ef\u6253\u5f00\u6b64\u5377\u8f74\u5e76\u67e5\u770b\u8bf4\u660e\uff0c\u6700\u7ec8\u51b3\u5b9a\u662f\u5426\u4f7f\u7528\u3002\u6b64\u5377\u8f74\u5c06\u6d88\u8017\u4e00\u5b9a\u7684\u91d1\u94b1\u3002"};

    /**
     * Loading-screen tips. changeState picks a new random one on every state change.
     */
    private String[] tips = {"\u5f53\u60a8\u6012\u6c14\u6ee1\u7684\u65f6\u5019\u53ef\u4ee5\u63099\u952e\u65bd\u653e\u76f8\u5e94\u7684\u6280\u80fd",
            "\u58eb\u6c14\u662f\u51b3\u5b9a\u80dc\u8d1f\u7684\u5173\u952e",
            "\u6bcf\u4e2a\u6b66\u5c06\u90fd\u6709\u81ea\u5df1\u7279\u6709\u7684\u6b66\u5c06\u6280\u80fd\u8ddf\u5f97\u610f\u724c\u7ec4",
            "\u4e3b\u89d2\u5218\u5907\u7684\u6b66\u5c06\u6280\u80fd\u53ef\u4ee5\u901a\u8fc7\u5267\u60c5\u6a21\u5f0f\u51fb\u8d25\u6b66\u5c06\u540e\u4e60\u5f97,\u4f46\u9700\u8981\u4e00\u5b9a\u7684\u91d1\u94b1",
            "\u5f53\u60a8\u51fb\u8d25\u4e86\u6b66\u5c06\u540e\u60a8\u53ef\u4ee5\u901a\u8fc7\u6311\u6218\u6a21\u5f0f\u67e5\u770b\u60a8\u6240\u51fb\u8d25\u6b66\u5c06\u7684\u6280\u80fd\u548c\u5f97\u610f\u724c\u7ec4\u7684\u4ecb\u7ecd",
            "\u60a8\u53ef\u4ee5\u5728\u51fa\u724c\u9636\u6bb5\u6309\u65b9\u5411\u952e\u4e0a\u952e\u9009\u62e9\u4e00\u4e9b\u7279\u5b9a\u9053\u5177,\u4e0d\u8fc7\u9700\u8981\u4e00\u70b9\u5c0f\u5c0f\u7684\u91d1\u94b1"};

    private int tipIndex;

    /**
     * Built on the first frame of the about screen and reused afterwards. Its position and style
     * are set again every frame.
     */
    private TextBlock aboutBox;

    /**
     * Current page for drawTextList. The help keys clamp it to 0..listPageCount.
     */
    private int listPage;

    /**
     * Last page index, as computed by drawTextList from the list length and the page size.
     */
    private int listPageCount;

    /**
     * Help text, wrapped once in the constructor at 140 pixels.
     */
    private String[] helpLines;

    /**
     * Volume 0..5, set in the options screen. While sound is on it is applied to every sound
     * player on each paint. The sound prompt sets it to 2.
     */
    int musicVolume;

    /**
     * Chooses the options label between music and effects. When it is false, volume changes play
     * the effect as feedback and the menu tune is stopped.
     */
    boolean musicOn;

    /**
     * Master sound switch. Volume 0 turns it off, and any volume rise turns it on.
     */
    boolean soundOn;

    /**
     * Options cursor: 0 is the sound type row, 1 the volume row.
     */
    private int optionRow;

    /**
     * Per player: [0] holds money and [1] Round.level, recorded when a two-player game is quit
     * from the panel.
     */
    int[][] heroScores = new int[2][2];

    /**
     * Clamped to at least 0 on every paint, and cleared when leaving the end picture.
     */
    private static int idleLevel = 0;

    /**
     * Set to 0 when play starts from the top menu. When it is 2 with two players, states 18 and 23
     * return to the mode menu instead of loading.
     */
    static byte gameMode = 0;

    int[] extraSlots = new int[4];

    /**
     * Counts visits of state 23 that ended by going to state 22. After three, the fourth visit
     * writes the flag record and starts play.
     */
    private int retryCount = 0;

    /**
     * Frames spent in state 23. Every tenth frame triggers one attempt and resets it.
     */
    private int waitTicks = 0;

    /**
     * Written as the only record of the store opened by openSaveStore. It becomes true just before
     * that write.
     */
    private static boolean savedFlag = false;

    /**
     * Store handle used only by the state-23 write, which closes it straight after adding its
     * record.
     */
    private RecordStore recordStore;

    // [0] points, [1] stage, [2] skill level, [3..9] high scores, [10..16] high score heroes
    public static int[] saveData = {0, 1, 0, 10000, 8000, 5000, 2000, 1000, 500, 200, 1, 2, 3, 4, 5, 5, 5};

    /**
     * Seven best scores, copied to and from saveData[3..9]. drawScoreBoard sorts it in place, and
     * updateHighScores replaces only its last entry.
     */
    static int[] highScores = {10000, 8000, 5000, 2000, 1000, 500, 200};

    /**
     * Hero index for each score, used as the column of sprite 106 and copied to and from
     * saveData[10..16]. It moves with its score when sorting.
     */
    static int[] highScoreHeroes = {0, 1, 2, 3, 4, 5, 5};

    /**
     * Cleared on the first scoreboard frame whose lowest score is below 9999.
     */
    private boolean firstBoot = true;

    /**
     * Continue prompt choice: 0 continues the saved story, 1 restarts it from stage 1.
     */
    private int menuOption;

    /**
     * Shutter opening for the five outer banner columns, one pixel per frame up to 21. After that
     * the columns start rising.
     */
    private int bannerSlide;

    /**
     * Same shutter for the centre column. It runs only after the outer columns have fully risen.
     */
    private int bannerSlideX;

    /**
     * Shared animation slots. 0..4 hold the rise of the outer banner columns and 5 the rise of the
     * centre one. 6 and 7 are the frames of sprites 100 and 101, and 8 is the slide-in of image
     * 102. changeState zeroes all nine.
     */
    private int[] slideAnim = new int[9];

    /**
     * Index 0..3 into the walk sequence 0, 1, 2, 1 used for the hero sprites in the banner.
     */
    private int frameIndex;

    /**
     * Stripe threshold in the banner: stripes with an even index above it are drawn. It falls by 2
     * per frame from 30 to 0.
     */
    private int introTimer = 30;

    /**
     * Colour offset into the stripe palette. It steps through 0..14, so the stripes cycle through
     * the six colours.
     */
    private int cycleIndex;

    /**
     * Half-height of the white band growing from the screen centre in the banner, 10 per frame up
     * to 160.
     */
    private int curtainHeight;

    /**
     * Allows one shake per state entry when the title words finish. changeState sets it back to
     * true.
     */
    private boolean firstIntro = true;

    /**
     * Number of small heroes shown along the banner stripes, 0..5.
     */
    private int heroCount;

    /**
     * Which of the six title word images 94..99 is shown. It advances one per frame and is held at
     * 5.
     */
    private int stepIndex = 0;

    /**
     * Dialog built by initShopItems from the six shop entries. checkDialogResult asks it whether a
     * pending item is accepted.
     */
    private DialogScreen dialogScreen;

    /**
     * State entered directly when the dialog accepts the pending item.
     */
    private int winState;

    /**
     * State entered through changeState when the dialog does not accept it.
     */
    private int loseState;

    /**
     * Item id the dialog is asked about in state 21.
     */
    private int pendingTarget;

    /**
     * Builds the screen in this order: resources and table, then the shop dialog and the flash
     * tune, the help text, any saved progress, and last the unlocked heroes for the loaded stage.
     */
    public GameScreen() {
        ResourceLoader.init(new ImagePaths());
        instance = this;
        this.setFullScreenMode(true);
        this.gameData = new MahjongTable();

        // The shop dialog is built up front. checkDialogResult rebuilds it only if it is still
        // null.
        initShopItems();
        flashBgmId = music.load("flashbgm.mid", 0);

        String helpText = "\u6a21\u5f0f\u4ecb\u7ecd\uff1a\n\u5267\u60c5\u6a21\u5f0f\u662f\u4ee5\u5218\u5907\u4e3a\u4e3b\u89d2\u53d1\u5c55\u5267\u60c5\uff0c\u4f9d\u6b21\u548c\u4e94\u864e\u5c06\u8fc7\u62db\uff0c\u6253\u8d25\u4e94\u864e\u5c06\u5e76\u80fd\u5728\u6311\u6218\u6a21\u5f0f\u4e2d\u4f7f\u7528\u3002\n\u6311\u6218\u6a21\u5f0f\u4e3a\u9009\u62e9\u4efb\u610f\u89d2\u8272\u76f8\u4e92PK\u3002\n\u6b63\u5e38\u6a21\u5f0f\u73a9\u6cd5\u540c\u6311\u6218\u6a21\u5f0f\uff0c\u4f46\u662f\u4e0d\u80fd\u4f7f\u7528\u9053\u5177\u548c\u6280\u80fd\u3002\n\u6309\u952e\u8bf4\u660e\uff1a\n\u6570\u5b57\u952e2\uff1a\u5411\u4e0a\u79fb\u52a8\u3002\n\u6570\u5b57\u952e4\uff1a\u5411\u5de6\u79fb\u52a8\u3002\n\u6570\u5b57\u952e6\uff1a\u5411\u53f3\u79fb\u52a8\u3002\n\u6570\u5b57\u952e8\uff1a\u5411\u4e0b\u79fb\u52a8\u3002\n\u6570\u5b57\u952e5\uff1a\u786e\u5b9a\u3001\u51fa\u724c\u3002\n\u6570\u5b57\u952e9\uff1a\u65bd\u653e\u6280\u80fd\u3002\n\u6012\u6c14\u503c\u8bf4\u660e\uff1a\u6bcf\u6253\u51fa\u4e00\u5f20\u724c\u4f1a\u589e\u52a0\u4e00\u70b9\u6012\u6c14\uff0c\u5403\u3001\u78b0\u3001\u6760\u3001\u80e1\u65f6\u81ea\u5df1\u4f1a\u589e\u52a0\u6012\u6c14\u800c\u5bf9\u624b\u4f1a\u51cf\u5c11\u6012\u6c14\uff0c\u5f53\u6012\u6c14\u503c\u6ee1\u65f6\u53ef\u4ee5\u65bd\u653e\u6b66\u5c06\u6280\u3002\n\u58eb\u6c14\u503c\u8bf4\u660e\uff1a\u6bcf\u8d62\u5f97\u4e00\u5c40\u5bf9\u624b\u4f1a\u51cf\u5c11\u58eb\u6c14\uff0c\u81ea\u5df1\u4f1a\u589e\u52a0\u58eb\u6c14\uff0c\u58eb\u6c14\u503c\u7684\u5927\u5c0f\u5f71\u54cd\u5230\u5f97\u610f\u724c\u7ec4\u7684\u89e6\u53d1\u51e0\u7387\uff0c\u5f53\u58eb\u6c14\u4e3a\u96f6\u65f6\u4f1a\u56e0\u4e3a\u6ca1\u6709\u6597\u5fd7\u800c\u653e\u5f03\u5e76\u8f93\u6389\u6bd4\u8d5b\u3002";
        helpLines = wrapText(helpText, 140);

        // A saved array replaces saveData whole, so the record's length decides saveData's length.
        // The copy loop then reads entries 3..9 into highScores and entries idx + 7, that is
        // 10..16, into highScoreHeroes.
        if (loadScores("save") != null) {
            MahjongTable.storyMoney = (saveData = loadScores("save"))[0];
            MahjongTable.storyStage = saveData[1];
            gameData.skillCount = saveData[2];
            for (int idx = 3; idx < highScores.length + 3; idx++) {
                highScores[idx - 3] = saveData[idx];
                highScoreHeroes[idx - 3] = saveData[idx + highScoreHeroes.length];
            }
        } else {
            System.out.println("没存档...");
        }
        System.out.println("关卡:" + MahjongTable.storyStage);
        // Marks the first storyStage entries of heroUnlocked.
        for (int idx = 0; idx < MahjongTable.storyStage; idx++) {
            gameData.heroUnlocked[idx] = true;
        }
        TextPager.setUnitSize(font.getHeight());
    }

    /**
     * Every state switch goes through here, except setPendingState and the accepted path of
     * checkDialogResult, which write state directly. It records the old state and zeroes the
     * shared cursor and timer. It also clears the menu slide and the banner and title animation
     * slots, picks a new loading tip and rewinds the story strips.
     */
    public final void changeState(byte newState) {
        // Default frame delay. The stage-1 opening text lowers it to 50 while it scrolls.
        GameMIDlet.frameDelay = 100;
        // Entering play also sets Painter's scene to 104.
        if (newState == 7) {
            Painter.setScene(104);
        }
        stateTimer = 0;
        previousState = state;
        state = newState;
        selectIndex = 0;
        menuActive = false;
        for (int i = 0; i < menuRowX.length; i++) {
            menuRowX[i] = 0;
            menuRowSpeed[i] = 0;
        }
        firstIntro = true;
        stepIndex = 0;
        for (int i = 0; i < slideAnim.length; i++) {
            slideAnim[i] = 0;
        }
        tipIndex = MahjongTable.randomUpTo(tips.length - 1);
        // The opening text restarts only when coming from the story entry of the mode menu.
        if (lastMenuIndex == 0) {
            this.introOffset = 0;
        }
        this.stripWidth = 24;
        this.stripOffset = 0;
    }

    /**
     * Stage 1 first scrolls the opening text. Once introOffset passes 500, or at once on any other
     * stage, it draws the story scene with the ten black strips shrinking over it.
     */
    private void drawIntroStory() {
        if (MahjongTable.storyStage == 1) {
            if (this.introOffset > 500) {
                GameMIDlet.frameDelay = 100;
                this.stripWidth -= 4;
                this.stripOffset++;
                // The scene is queued first and the strips after it at the same depth, so the
                // strips end up on top.
                drawStageInfo();
                // Strip i sits at x i*24 + stripOffset and is i*5 + stripWidth wide. With
                // stripWidth falling 4 per frame from 24, strip 9 (69 wide) reaches zero on the 18th frame.
                for (int i = 0; i < 10; i++) {
                    Painter.drawPrimitive((byte) 1, i * 24 + this.stripOffset, 0, i * 5 + this.stripWidth, 320, true, 20, 0, 0);
                }
                return;
            }
            // Shorter frame delay, so the text scrolls faster.
            GameMIDlet.frameDelay = 50;
            this.introOffset++;
            String text = "  话说东汉末年，刘备在街上摆摊卖草鞋被桃园县城管大队抓住，因其未办理相关执照就非法经营勒令其整改，并罚款五千两银子，他一时想不开便找了个小酒馆喝酒，故事就此展开。。。";
            char[] chars = new char[text.length()];
            for (int i = 0; i < chars.length; i++) {
                chars[i] = text.charAt(i);
            }
            // column counts columns of eight characters, starting at 1. columnStart is the index
            // of the current column's first character, which gives each character its row within
            // the column.
            int column = 0;
            int columnStart = 0;
            for (int i = 0; i < chars.length; i++) {
                // eight characters per vertical column, columns scroll in from the left
                if (i % 8 == 0) {
                    column++;
                    columnStart = i;
                }
                // x = introOffset - 2 * column * charWidth, so later columns sit further left.
                // With 12-pixel glyphs, column 3 is 72 pixels behind introOffset. y steps down one
                // font height per row from 85.
                Painter.drawText((byte) 4, "" + chars[i], this.introOffset - (column * font.charWidth(chars[i]) << 1), 85 + (i - columnStart) * font.getHeight(), 20, 16777215, 0);
            }
            // Skip label in the bottom-right corner. The -7 key jumps introOffset to 600.
            Painter.drawText((byte) 4, "跳过", 240 - font.stringWidth("跳过"), 320 - font.getHeight(), 20, 16777215, 0);
            return;
        }
        // Later stages have no opening text. Pinning introOffset above 500 also unlocks the story
        // keys.
        this.introOffset = 600;
        this.stripWidth -= 4;
        this.stripOffset++;
        drawStageInfo();
        for (int j = 0; j < 10; j++) {
            Painter.drawPrimitive((byte) 1, j * 24 + this.stripOffset, 0, j * 5 + this.stripWidth, 320, true, 20, 0, 0);
        }
    }

    /**
     * Draws one story entry. That means the scene picture for the stage and entry, the skip hint
     * and the speaker portrait. Then come the name and text boxes, up to three wrapped lines, and
     * either the scroll arrows or the confirm prompt.
     */
    private void drawStageInfo() {
        // The storyIndex thresholds 11, 19 and 18 match the entries where keyPressed restarts the
        // strips, so each new scene is uncovered the same way. Stages 5 and 6 use image 44
        // throughout.
        switch (MahjongTable.storyStage) {
            case 1:
                Painter.drawImage(28, 0, 0, 20, (byte) 0, 0);
                break;
            case 2:
                if (storyIndex < 11) {
                    Painter.drawImage(28, 0, 0, 20, (byte) 0, 0);
                } else {
                    Painter.drawImage(92, 0, 0, 20, (byte) 0, 0);
                }
                break;
            case 3:
                if (storyIndex < 19) {
                    Painter.drawImage(92, 0, 0, 20, (byte) 0, 0);
                } else {
                    Painter.drawImage(11, 0, 0, 20, (byte) 0, 0);
                }
                break;
            case 4:
                if (storyIndex < 18) {
                    Painter.drawImage(11, 0, 0, 20, (byte) 0, 0);
                } else {
                    Painter.drawImage(44, 0, 0, 20, (byte) 0, 0);
                }
                break;
            case 5:
            case 6:
                Painter.drawImage(44, 0, 0, 20, (byte) 0, 0);
                break;
        }
        // Shown on four frames out of every five, so it flickers.
        if (frameCount % 5 != 0) {
            Painter.drawStyledText((byte) 4, "按0键跳过", (240 - font.stringWidth("按0键跳过")) / 2, 5, 20, 0, 16711935, 0);
        }
        // Column 0 holds the portrait code as text. -1 matches no case, so narration lines draw no
        // portrait.
        switch (Integer.parseInt(story[MahjongTable.storyStage - 1][storyIndex][0])) {
            case 0:
                Painter.drawImage(58, (240 - Painter.getImage(58).getWidth()) / 2 + 5, 114, 20, (byte) 0, 0);
                break;
            case 1:
                Painter.drawImage(60, (240 - Painter.getImage(60).getWidth()) / 2 + 5, 114, 20, (byte) 0, 0);
                break;
            case 2:
                Painter.drawImage(63, (240 - Painter.getImage(63).getWidth()) / 2 + 5, 114, 20, (byte) 0, 0);
                break;
            case 3:
                Painter.drawImage(66, (240 - Painter.getImage(66).getWidth()) / 2 + 5, 114, 20, (byte) 0, 0);
                break;
            case 4:
                Painter.drawImage(69, (240 - Painter.getImage(69).getWidth()) / 2 + 5, 114, 20, (byte) 0, 0);
                break;
            case 5:
                Painter.drawImage(72, (240 - Painter.getImage(72).getWidth()) / 2 + 5, 114, 20, (byte) 0, 0);
                break;
        }
        // The name box is drawn only for entries with a speaker name.
        if (story[MahjongTable.storyStage - 1][storyIndex][1] != "") {
            Painter.drawPrimitive((byte) 1, 10, 217, 50, 20, true, 20, 16777215, 0);
            Painter.drawPrimitive((byte) 1, 10, 217, 50, 20, false, 20, 16711680, 0);
            Painter.drawPrimitive((byte) 1, 12, 219, 46, 16, false, 20, 16711680, 0);
        }
        // Text box: a white fill with a double red border, 220 by 80 at y 238.
        Painter.drawPrimitive((byte) 1, 10, 238, 220, 80, true, 20, 16777215, 0);
        Painter.drawPrimitive((byte) 1, 10, 238, 220, 80, false, 20, 16711680, 0);
        Painter.drawPrimitive((byte) 1, 12, 240, 216, 76, false, 20, 16711680, 0);
        Painter.drawText((byte) 4, story[MahjongTable.storyStage - 1][storyIndex][1], 20, 219, 20, 0, 0);
        this.storyLines = wrapText(story[MahjongTable.storyStage - 1][storyIndex][2], 196);
        // Shows lines storyScroll..storyScroll + 2, or all lines when there are fewer than three.
        // Line storyScroll always lands at y 245 (320 - 75), and each following line one font
        // height lower.
        for (int k = this.storyScroll; k < (this.storyLines.length < 3 ? this.storyLines.length : 3 + this.storyScroll); k++) {
            Painter.drawText((byte) 4, this.storyLines[k], 20, 320 + k * font.getHeight() - 75 - this.storyScroll * font.getHeight(), 20, 0, 0);
        }
        // Text remains only when there are at least three lines and the window is not yet at the
        // last three. With exactly three lines, the second test clears it at once. Example: with 5
        // lines, storyScroll 1 gives true and storyScroll 2 gives false.
        if (this.storyLines.length >= 3) {
            this.hasMore = true;
        }
        if (this.storyScroll >= this.storyLines.length - 3) {
            this.hasMore = false;
        }
        // A down arrow at y 285 while text remains below, and an up arrow at 270 once scrolled.
        // Both blink between black and red.
        if (this.storyScroll == 0) {
            if (this.hasMore) {
                drawArrowButton(215, 285, 5, false, frameCount % 2 == 0 ? 0 : 16711680, 1, 0);
            }
        } else if (this.hasMore) {
            drawArrowButton(215, 285, 5, false, frameCount % 2 == 0 ? 0 : 16711680, 1, 0);
            drawArrowButton(215, 270, 5, false, frameCount % 2 == 0 ? 0 : 16711680, 0, 0);
        } else {
            drawArrowButton(215, 270, 5, false, frameCount % 2 == 0 ? 0 : 16711680, 0, 0);
        }
        // Confirm prompt and a two-frame blinking sprite, shown only once the whole entry has been
        // seen.
        if (!this.hasMore) {
            Painter.drawText((byte) 4, "<5>", 200, 280, 20, frameCount % 2 == 0 ? 0 : 16711680, 0);
            Painter.drawSpriteRegion(10, 200, 295, frameCount % 2 * 20, 0, 20, 14, 20, (byte) 0, 0);
        }
    }

    /**
     * Outline triangle made of three lines. Directions 0 and 1 point up and down, both 2*size wide
     * starting at x. Direction 2 points left with its tip at (x, y). Direction 3 points right with
     * its tip at (x + size, y + size) and spans y..y + 2*size.
     */
    public static void drawArrowButton(int x, int y, int size, boolean filled, int color, int direction, int layer) {
        switch (direction) {
            case 0:
                Painter.drawLine((byte) 3, x, y, x + size, y - size, 20, color, layer);
                Painter.drawLine((byte) 3, x + size, y - size, x + size * 2, y, 20, color, layer);
                Painter.drawLine((byte) 3, x + 2 * size, y, x, y, 20, color, layer);
                break;
            case 1:
                Painter.drawLine((byte) 3, x, y, x + size, y + size, 20, color, layer);
                Painter.drawLine((byte) 3, x + size, y + size, x + size * 2, y, 20, color, layer);
                Painter.drawLine((byte) 3, x + 2 * size, y, x, y, 20, color, layer);
                break;
            case 2:
                Painter.drawLine((byte) 3, x, y, x + size, y - size, 20, color, layer);
                Painter.drawLine((byte) 3, x, y, x + size, y + size, 20, color, layer);
                Painter.drawLine((byte) 3, x + size, y - size, x + size, y + size, 20, color, layer);
                break;
            case 3:
                Painter.drawLine((byte) 3, x, y, x + size, y + size, 20, color, layer);
                Painter.drawLine((byte) 3, x + size, y + size, x, y + size * 2, 20, color, layer);
                Painter.drawLine((byte) 3, x, y + size * 2, x, y, 20, color, layer);
                break;
        }
    }

    /**
     * Greedy line breaking: each line grows one character at a time until it meets a newline or
     * its measured width exceeds maxWidth. A newline at the start of a line gives an empty line,
     * and a newline ending a line is consumed. An empty string gives an empty array.
     */
    public static String[] wrapText(String text, int maxWidth) {
        Vector lines = new Vector();
        int start = 0;
        int totalLen = text.length();
        while (start < totalLen) {
            if (text.charAt(start) == '\n') {
                lines.addElement("");
                start++;
            } else {
                boolean found = false;
                // j starts at 1, so every line keeps at least one character, even when that
                // character alone is wider than maxWidth.
                for (int j = 1; start + j < totalLen; j++) {
                    if (text.charAt(start + j) == '\n') {
                        lines.addElement(text.substring(start, start + j));
                        start += j + 1;
                        found = true;
                        break;
                    }
                    // Measures characters start..start + j. If they overflow, the line ends before
                    // the last one. Example with 12-pixel glyphs and maxWidth 140: 12 characters
                    // measure 144, so the line takes 11 (132 pixels).
                    if (font.charsWidth(text.toCharArray(), start, j + 1) > maxWidth) {
                        lines.addElement(text.substring(start, start + j));
                        start += j;
                        found = true;
                        break;
                    }
                }
                // Reached when the rest of the text fits with no further newline. It becomes the
                // final line.
                if (!found) {
                    lines.addElement(text.substring(start));
                    break;
                }
            }
        }
        String[] result = new String[lines.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) lines.elementAt(i);
        }
        return result;
    }

    /**
     * Frame pieces: image 34 across the top, image 35 down both sides below it (the right copy
     * drawn with transform 1), and image 36 along the bottom.
     */
    private static void drawTopBar(int layer) {
        Painter.drawImage(34, 0, 0, 20, (byte) 0, layer);
        Painter.drawImage(35, 0, Painter.getImage(34).getHeight(), 20, (byte) 0, layer);
        Painter.drawImage(35, 240 - Painter.getImage(35).getWidth(), Painter.getImage(34).getHeight(), 20, (byte) 1, layer);
        Painter.drawImage(36, 0, 320 - Painter.getImage(36).getHeight(), 20, (byte) 0, layer);
    }

    /**
     * Background image 12 plus eleven drifting clouds, seeded randomly on the very first call.
     */
    private void drawClouds() {
        Painter.drawImage(12, 0, 0, 20, (byte) 0, 0);
        if (this.firstFrame) {
            for (int i = 0; i < 11; i++) {
                cloudX[i] = MahjongTable.randomUpTo(240);
                cloudY[i] = MahjongTable.randomUpTo(320);
                // Speed is MahjongTable.randomUpTo(5) + 1 pixels per frame. The +1 avoids a zero
                // speed when randomUpTo returns 0.
                cloudSpeed[i] = MahjongTable.randomUpTo(5) + 1;
            }
            this.firstFrame = false;
        }
        for (int i = 0; i < 11; i++) {
            Painter.drawImage(112, cloudX[i], cloudY[i], 20, (byte) 1, 0);
            cloudX[i] -= cloudSpeed[i];
            // A cloud respawns only once all of image 112 has left the left edge. It then
            // re-enters at x 240 with a new height and speed.
            if (cloudX[i] < -Painter.getImage(112).getWidth()) {
                cloudX[i] = 240;
                cloudY[i] = MahjongTable.randomUpTo(320);
                cloudSpeed[i] = MahjongTable.randomUpTo(5) + 1;
            }
        }
    }

    /**
     * Five-row top menu. Confirm starts the slide-out, and the choice fires once the rows are off
     * screen.
     */
    private void drawTopMenu() {
        selectIndex = 15;
        drawClouds();
        drawTopBar(0);
        // Only the left curtain is drawn. It is shifted right by the width of image 35 and up by
        // the height of image 36, so it sits inside the frame.
        int titleOffY = -Painter.getImage(36).getHeight();
        int titleOffX = -Painter.getImage(35).getWidth();
        drawCurtain(true, false, Painter.getImage(35).getWidth(), titleOffY, titleOffX, -Painter.getImage(36).getHeight());
        // The menu backdrop mask appears only once the title split has reached 120.
        if (this.slideOffset >= 120) {
            Painter.drawMask((byte) 7, 20, 40, 200, 240, 0);
        }
        // Unselected rows are drawn first, frames and then labels on layer 1. The selected row
        // follows, so it appears on top.
        for (int idx = 0; idx < 5; idx++) {
            if (idx != topMenuIndex) {
                Painter.drawImage(45, (240 - Painter.getImage(45).getWidth()) / 2 + menuRowX[idx], 50 + idx * 45, 20, (byte) 0, 0);
            }
        }
        for (int idx = 0; idx < 5; idx++) {
            if (idx != topMenuIndex) {
                Painter.drawSpriteRegion(129, (240 - Painter.getImage(129).getWidth()) / 2 + menuRowX[idx], 63 + idx * 45, 0, idx * 17, 93, 17, 20, (byte) 0, 1);
            }
        }
        // Confirm has been pressed. The rows slide apart each frame, the selected row with them,
        // and the bobbing pointers are hidden.
        if (menuActive) {
            slideMenuRows(5);
            Painter.drawImage(46, (240 - Painter.getImage(45).getWidth()) / 2 + menuRowX[topMenuIndex], 50 + topMenuIndex * 45, 20, (byte) 0, 0);
            Painter.drawSpriteRegion(130, (240 - Painter.getImage(130).getWidth()) / 2 + menuRowX[topMenuIndex], 60 + topMenuIndex * 45, 0, topMenuIndex * 22, 103, 22, 20, (byte) 0, 1);
        } else {
            // Idle: the highlighted row plus two pointer sprites that move apart and back as
            // arrowPhase steps 0, 1, 2.
            Painter.drawImage(46, (240 - Painter.getImage(46).getWidth()) / 2 + menuRowX[topMenuIndex], 50 + topMenuIndex * 45, 20, (byte) 0, 0);
            Painter.drawSpriteRegion(130, (240 - Painter.getImage(130).getWidth()) / 2 + menuRowX[topMenuIndex], 60 + topMenuIndex * 45, 0, topMenuIndex * 22, 103, 22, 20, (byte) 0, 1);
            Painter.drawSpriteRegion(111, 50 - arrowPhase, 35 + topMenuIndex * 45, 0, 0, 98, 31, 20, (byte) 0, 1);
            Painter.drawSpriteRegion(111, 90 + arrowPhase, 75 + topMenuIndex * 45, 0, 31, 98, 31, 20, (byte) 0, 1);
            ++this.arrowPhase;
            if (arrowPhase > 2) {
                arrowPhase = 0;
            }
        }
        // menuRowX[1] passes 400 on the sixth slide frame: 30, 80, 150, 240, 350, 480.
        if (menuRowX[1] > 400) {
            switch (topMenuIndex) {
                // First entry: two players with hero 0, then on to the mode menu.
                case 0:
                    GameMIDlet.frameDelay = 100;
                    gameMode = 0;
                    this.gameData.playerCount = 2;
                    this.gameData.heroScroll = 0;
                    // Three reward slots here, against five for the story path of the mode menu.
                    MahjongTable.rewardLevels = new byte[]{
                            -1, -1, -1
                    };
                    changeState((byte) 17);
                    fadeLevel = 0;
                    MahjongTable.playerHero = 0;
                    break;
                // Options, help, about and exit, in row order.
                case 1:
                    changeState((byte) 4);
                    break;
                case 2:
                    changeState((byte) 5);
                    break;
                case 3:
                    changeState((byte) 6);
                    break;
                case 4:
                    this.changeState((byte) 15);
                    break;
            }
        }
    }

    /**
     * Image 131 is the left curtain, bottom-aligned at x leftX. Image 113 is the right one, right-
     * and bottom-aligned. The offsets shift each curtain from those resting spots.
     */
    public static void drawCurtain(boolean leftCurtain, boolean rightCurtain, int leftX, int leftY, int rightX, int rightY) {
        if (leftCurtain) {
            Painter.drawImage(131, leftX, 320 - Painter.getImage(131).getHeight() + leftY, 20, (byte) 0, 0);
        }
        if (rightCurtain) {
            Painter.drawImage(113, 240 - Painter.getImage(113).getWidth() + rightX, 320 - Painter.getImage(113).getHeight() + rightY, 20, (byte) 0, 0);
        }
    }

    /**
     * Even rows slide left and odd rows right, each by 10 + its speed, with the speed rising by 20
     * per call.
     */
    private static void slideMenuRows(int count) {
        for (int idx = 0; idx < count; idx++) {
            menuRowSpeed[idx] += 20;
            if (idx % 2 == 0) {
                menuRowX[idx] -= 10 + menuRowSpeed[idx];
            } else {
                menuRowX[idx] += 10 + menuRowSpeed[idx];
            }
        }
    }

    /**
     * Four-row mode menu. Same slide-out rule as the top menu, using menuRowX[1].
     */
    private void drawModeMenu() {
        drawClouds();
        drawTopBar(0);
        int titleOffY = -Painter.getImage(36).getHeight();
        int titleOffX = -Painter.getImage(35).getWidth();
        drawCurtain(true, true, Painter.getImage(35).getWidth(), titleOffY, titleOffX, -Painter.getImage(36).getHeight());
        // The backdrop mask is always on here, since this menu only appears after the title split.
        Painter.drawMask((byte) 7, 20, 40, 200, 240, 0);
        // The labels use strip rows 5..8 of sprite 129, after the five rows used by the top menu.
        for (int idx = 5; idx < 9; idx++) {
            // The label of the selected row is skipped here because it is drawn separately with
            // its own sprite.
            if (idx != selectIndex + 5) {
                Painter.drawSpriteRegion(129, (240 - Painter.getImage(129).getWidth()) / 2 + menuRowX[idx - 5], 90 + (idx - 5) * 45, 0, idx * 17, 93, 17, 20, (byte) 0, 1);
            }
        }
        for (int idx = 0; idx < 4; idx++) {
            if (idx != selectIndex) {
                // Row frames start at y 77, 27 pixels lower than in the top menu.
                Painter.drawImage(45, (240 - Painter.getImage(45).getWidth()) / 2 + menuRowX[idx], 77 + idx * 45, 20, (byte) 0, 0);
            }
        }
        if (menuActive) {
            slideMenuRows(4);
            Painter.drawImage(46, (240 - Painter.getImage(46).getWidth()) / 2 + menuRowX[selectIndex], 77 + selectIndex * 45, 20, (byte) 0, 0);
            Painter.drawSpriteRegion(130, (240 - Painter.getImage(130).getWidth()) / 2 + menuRowX[selectIndex], 87 + selectIndex * 45, 0, (selectIndex + 5) * 22, 103, 22, 20, (byte) 0, 1);
        } else {
            // At rest, the selected row is drawn at the centre without the slide offset.
            Painter.drawImage(46, (240 - Painter.getImage(46).getWidth()) / 2, 77 + selectIndex * 45, 20, (byte) 0, 0);
            Painter.drawSpriteRegion(130, (240 - Painter.getImage(130).getWidth()) / 2, 87 + selectIndex * 45, 0, (selectIndex + 5) * 22, 103, 22, 20, (byte) 0, 1);
            Painter.drawSpriteRegion(111, 50 - arrowPhase, 60 + selectIndex * 45, 0, 0, 98, 31, 20, (byte) 0, 1);
            Painter.drawSpriteRegion(111, 90 + arrowPhase, 100 + selectIndex * 45, 0, 31, 98, 31, 20, (byte) 0, 1);
            ++this.arrowPhase;
            if (arrowPhase > 2) {
                arrowPhase = 0;
            }
        }
        if (menuRowX[1] > 400) {
            // Recorded before the branch so that changeState, called below, sees it. Only entry 0
            // restarts the opening text.
            lastMenuIndex = selectIndex;
            switch (selectIndex) {
                case 0:
                    GameMIDlet.frameDelay = 100;
                    this.gameData.heroScroll = 0;
                    MahjongTable.rewardLevels = new byte[]{
                            -1, -1, -1, -1, -1
                    };
                    // A fresh story starts with the dialogue. A saved story first asks whether to
                    // continue.
                    if (MahjongTable.storyStage == 1) {
                        changeState((byte) 100);
                    } else {
                        changeState((byte) 104);
                    }
                    fadeLevel = 0;
                    MahjongTable.playerHero = 0;
                    // The story path sets debugMode true, as shop item 1 does; shop item 2 sets it
                    // false.
                    MahjongTable.debugMode = true;
                    break;
                case 1:
                    // Entries 1 and 2 ask the shop dialog about items 1 and 2. state becomes 21
                    // without changeState, so the menu's slide fields stay as they are until
                    // checkDialogResult decides.
                    setPendingState(1, 7, 2);
                    break;
                case 2:
                    setPendingState(2, 7, 2);
                    break;
                case 3:
                    // The last entry opens the scoreboard.
                    this.changeState((byte) 103);
                    break;
            }
        }
    }

    /**
     * Message for a skill confirmed with no lucky stars, shown in state 13. It draws a white
     * screen, a pale inner fill and two blinking centred lines.
     */
    private static void drawLuckMessage() {
        Painter.drawPrimitive((byte) 1, 0, 0, 240, 320, true, 20, 16777215, 0);
        Painter.drawPrimitive((byte) 1, 2, 2, 236, 316, true, 20, 16772557, 1);
        int color = hintTick % 2 == 0 ? 0 : 16711680;
        String[] lines = new String[]{
                "对不起,你", "没有幸运星"
        };
        for (int idx = 0; idx < lines.length; idx++) {
            Painter.drawText((byte) 4, lines[idx], 120, 160 + idx * 25, 17, color, 5);
        }
        hintTick++;
    }

    /**
     * Message for state 20, shown when either side has declared ready.
     */
    private static void drawPlayerMessage() {
        Painter.drawImage(12, 0, 0, 20, (byte) 0, 0);
        int color = playerTick % 2 == 0 ? 0 : 16711680;
        String[] lines = new String[]{
                "玩家或电脑听", "牌之后不可以", "使用技能"
        };
        for (int idx = 0; idx < lines.length; idx++) {
            Painter.drawText((byte) 4, lines[idx], 120, 10 + idx * 25, 17, color, 5);
        }
        playerTick++;
    }

    /**
     * Message for state 19, shown when skill 0 or 1 is chosen before the player has discarded.
     */
    private static void drawNoCardMessage() {
        Painter.drawImage(12, 0, 0, 20, (byte) 0, 0);
        int color = cardTick % 2 == 0 ? 0 : 16711680;
        String[] lines = new String[]{
                "桌面上还没有牌", "还不能使用此项", "技能"
        };
        for (int idx = 0; idx < lines.length; idx++) {
            Painter.drawText((byte) 4, lines[idx], 120, 10 + idx * 25, 17, color, 5);
        }
        cardTick++;
    }

    /**
     * Description of skill skillIndex for state 12. Entry 4 has five lines and the others have
     * seven, all drawn 25 pixels apart from y 10.
     */
    private static void drawSkillHint() {
        Painter.drawImage(12, 0, 0, 20, (byte) 0, 0);
        int color = hintTick % 2 == 0 ? 0 : 16711680;
        switch (skillIndex) {
            case 0:
                skillLabels = new String[]{
                        "将桌面上随", "机一张牌和", "电脑的一张", "牌互换", "左键使用技", "能", "右键返回"
                };
                break;
            case 1:
                skillLabels = new String[]{
                        "将桌面上随", "机一张牌和", "自己的一张", "牌互换", "左键使用技", "能", "右键返回"
                };
                break;
            case 2:
                skillLabels = new String[]{
                        "将自己的一", "张牌跟随机", "产生的牌中", "的一张互换", "左键使用技", "能", "右键返回"
                };
                break;
            case 3:
                skillLabels = new String[]{
                        "将自己的一", "张牌跟对手", "随机产生的", "一张牌互换", "左键使用技", "能", "右键返回"
                };
                break;
            case 4:
                skillLabels = new String[]{
                        "让对手失去", "一颗幸运星", "左键使用技", "能", "右键返回"
                };
                break;
        }
        for (int idx = 0; idx < skillLabels.length; idx++) {
            Painter.drawText((byte) 4, skillLabels[idx], 120, 10 + idx * 25, 17, color, 5);
        }
        hintTick++;
    }

    /**
     * Box of the given size, centred on the 240 by 320 screen. It has a fill and two outlines, the
     * inner one inset by 2 pixels on each side.
     */
    public static void drawDialogBox(int width, int height, int layer) {
        Painter.drawPrimitive((byte) 1, (240 - width) / 2, (320 - height) / 2, width, height, true, 20, 13368559, layer);
        Painter.drawPrimitive((byte) 1, (240 - width) / 2, (320 - height) / 2, width, height, false, 20, 5374044, layer);
        Painter.drawPrimitive((byte) 1, (240 - width) / 2 + 2, (320 - height) / 2 + 2, width - 4, height - 4, false, 20, 5374044, layer);
    }

    /**
     * In-game panel: five entries 35 pixels apart, with a highlight. After confirm, black bars
     * grow from the top and bottom with rising speed. The offsets go 25, 65, 120, 190, 275, 375,
     * 490, 620, so the choice runs on the eighth frame.
     */
    private void drawPanelTransition() {
        drawTitleBar();
        Painter.drawImage(48, (240 - Painter.getImage(48).getWidth()) / 2, 70 + selectIndex * 35, 20, (byte) 0, 0);
        for (int idx = 0; idx < 5; idx++) {
            Painter.drawSpriteRegion(49, 76, 75 + idx * 35, 0, idx * 21, 87, 21, 20, (byte) 0, 0);
        }
        Painter.drawPrimitive((byte) 1, 29, 28, 182, this.panelOffset, true, 20, 0, 0);
        Painter.drawPrimitive((byte) 1, 29, 292 - this.panelOffset, 182, this.panelOffset, true, 20, 0, 0);
        if (this.panelClosing) {
            this.panelAccel += 15;
            this.panelOffset += 10 + this.panelAccel;
            // Entry 0 resumes play, entries 1..3 open options, help and about, and entry 4 saves
            // and quits to the top menu.
            if (this.panelOffset > 500) {
                switch (selectIndex) {
                    case 0:
                        changeState((byte) 7);
                        // The music switches only when both sound and music are on.
                        if (soundOn && musicOn) {
                            soundPlayers[0].stop(menuBgmId);
                            soundPlayers[1].play(gameBgmId, false, true);
                        }
                        break;
                    case 1:
                        changeState((byte) 4);
                        break;
                    case 2:
                        changeState((byte) 5);
                        break;
                    case 3:
                        changeState((byte) 6);
                        break;
                    case 4:
                        // Money and Round.level are recorded per player only for a two-player
                        // game.
                        switch (gameData.playerCount) {
                            case 2:
                                for (int idx = 0; idx < heroScores.length; idx++) {
                                    heroScores[idx][0] = MahjongTable.players[idx].money;
                                    heroScores[idx][1] = Round.level;
                                }
                                break;
                            default:
                                break;
                        }
                        // High scores are updated unless storyStage is 0. The story money and
                        // stage are then written along with the rest of saveData.
                        if (MahjongTable.storyStage != 0) {
                            updateHighScores();
                        }
                        MahjongTable.storyMoney = MahjongTable.players[0].money;
                        System.out.println("存储记录...");
                        saveData[0] = MahjongTable.storyMoney;
                        saveData[1] = MahjongTable.storyStage;
                        saveScores(saveData, "save");
                        changeState((byte) 2);
                        // Dropping the players makes the next paint outside state 3 create them
                        // again and reload the sounds.
                        for (int idx = 0; idx < this.soundPlayers.length; idx++) {
                            this.soundPlayers[idx] = null;
                        }
                        this.gameData.resetTurn();
                        break;
                }
                // Reset so the next panel opens with its bars drawn from zero.
                this.panelOffset = 0;
                this.panelAccel = 0;
                this.panelClosing = false;
            }
            return;
        }
        // The curtains are drawn only while the panel is open and idle.
        Painter.drawImage(131, 0, 320 - Painter.getImage(131).getHeight(), 20, (byte) 0, 0);
        Painter.drawImage(113, 240 - Painter.getImage(113).getWidth(), 320 - Painter.getImage(113).getHeight(), 20, (byte) 0, 0);
    }

    /**
     * One frame: count it, clamp idleLevel and start Painter's frame. Then manage sound for the
     * state, draw the state, flush the sorted draw queue, and advance the shake.
     */
    protected final void paint(Graphics g) {
        frameCount++;
        idleLevel = Math.max(0, idleLevel);
        Painter.beginFrame(g, 0);
        // The panel (state 3) stops all four players. Every other state keeps them alive.
        if (state != 3) {
            // First frame after the players were dropped: they are created and loaded, with no
            // playback until the next frame.
            if (this.soundPlayers[0] == null) {
                for (int idx = 0; idx < this.soundPlayers.length; idx++) {
                    this.soundPlayers[idx] = new SoundPlayer();
                }
                this.menuBgmId = this.soundPlayers[0].load("menubgm.mid", 0);
                this.gameBgmId = this.soundPlayers[1].load("gamebgm.mid", 0);
                this.csSoundId = this.soundPlayers[2].load("cs.wav", 3);
                this.chuSoundId = this.soundPlayers[3].load("chu.wav", 3);
            } else if (soundOn) {
                for (int idx = 0; idx < this.soundPlayers.length; idx++) {
                    this.soundPlayers[idx].setVolume(this.musicVolume);
                }
                if (musicOn) {
                    switch (state) {
                        case 1:
                            break;
                        case 107:
                            break;
                        case 7:
                            this.soundPlayers[0].stop(this.menuBgmId);
                            this.soundPlayers[1].play(this.gameBgmId, false, true);
                            break;
                        default:
                            this.soundPlayers[1].stop(this.gameBgmId);
                            this.soundPlayers[0].play(this.menuBgmId, false, true);
                            break;
                    }
                } else {
                    this.soundPlayers[0].stop(this.menuBgmId);
                }
            } else {
                this.soundPlayers[0].stop(this.menuBgmId);
            }
        } else {
            this.soundPlayers[0].stop(this.menuBgmId);
            this.soundPlayers[1].stop(this.gameBgmId);
            this.soundPlayers[2].stop(this.csSoundId);
            this.soundPlayers[3].stop(this.chuSoundId);
        }
        switch (state) {
            case -1:
                // Each splash image is loaded only if it is not held yet. A failed load is printed
                // and the field stays null.
                if (this.splashImage == null) {
                    try {
                        this.splashImage = Image.createImage("/startup.png");
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (this.splashImage2 == null) {
                    try {
                        this.splashImage2 = Image.createImage("/startup2.png");
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (this.splashImage3 == null) {
                    try {
                        this.splashImage3 = Image.createImage("/startup3.png");
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                int firstX = (240 - this.splashImage3.getWidth()) / 2;
                int firstY = (320 - this.splashImage3.getHeight()) / 2;
                g.setColor(16777215);
                g.fillRect(0, 0, 240, 320);
                // Twenty frames per picture, in the order startup3, startup2, startup. At frame 60
                // the images are released and the sound prompt follows.
                if (stateTimer < 20) {
                    g.drawImage(this.splashImage3, firstX, firstY, 0);
                } else if (stateTimer >= 20 && stateTimer < 40) {
                    int secondX = (240 - this.splashImage2.getWidth()) / 2;
                    int secondY = (320 - this.splashImage2.getHeight()) / 2;
                    g.drawImage(this.splashImage2, secondX, secondY, 0);
                } else if (stateTimer >= 40 && stateTimer < 60) {
                    int thirdX = (240 - this.splashImage.getWidth()) / 2;
                    int thirdY = (320 - this.splashImage.getHeight()) / 2;
                    g.drawImage(this.splashImage, thirdX, thirdY, 0);
                } else {
                    // Painter's cache and these three fields are dropped before leaving, so the
                    // splash images are not kept.
                    Painter.releaseImages();
                    this.splashImage = null;
                    this.splashImage2 = null;
                    this.splashImage3 = null;
                    this.changeState((byte) 106);
                }
                stateTimer++;
                break;
            case 1:
                // Loading bar: a frame from strip 39 and a fill 3 * (selectIndex + 1) + 2 pixels
                // wide, since selectIndex counts frames here. Frame 0 gives 5 pixels and frame 10
                // gives 35.
                Painter.drawSpriteRegion(39, 36, 250, 0, 0, 168, 50, 20, (byte) 0, 1);
                Painter.drawSpriteRegion(39, 44, 268, 8, 50, 3 * (selectIndex + 1) + 2, 14, 20, (byte) 0, 1);
                Painter.drawImage(40, (240 - Painter.getImage(40).getWidth()) / 2, (320 - Painter.getImage(40).getHeight()) / 2 + 20, 20, (byte) 0, 1);
                this.drawLoadingTip();
                // advanceSetup gets the frame number. When it reports done, the tutorial runs
                // before the first game only, and play starts otherwise. Table state 15 is set
                // after the switch.
                if (this.gameData.advanceSetup(selectIndex)) {
                    if (showTutorial) {
                        changeState((byte) 107);
                        showTutorial = false;
                    } else {
                        changeState((byte) 7);
                    }
                    this.gameData.setTableState(15, 0);
                }
                // This also runs after changeState, so the next state begins with selectIndex at
                // 1.
                ++selectIndex;
                break;
            case 2:
                drawTopMenu();
                break;
            case 3:
                drawPanelTransition();
                break;
            case 4:
                drawOptions();
                break;
            case 5:
                drawClouds();
                this.drawTitle("游戏帮助");
                // Help list at (50, 80) with page height 90, black text and the page number shown.
                this.drawTextList(this.helpLines, 50, 80, 90, 20, 0, 0, true);
                drawCurtain(false, true, 0, 0, 0, 0);
                break;
            case 6:
                drawClouds();
                this.drawTitle("关于");
                if (this.aboutBox == null) {
                    this.aboutBox = new TextBlock("游戏名称：疯狂三国之快乐麻将\n发行商：示例出版方\n游戏制作：示例工作室\n客服电话：000-00000000", 140, 200);
                }
                // Position and style are applied again every frame before drawing.
                this.aboutBox.x = 50;
                this.aboutBox.y = 80;
                this.aboutBox.color = 0;
                this.aboutBox.showPageNumber = false;
                this.aboutBox.anchor = 0;
                this.aboutBox.draw();
                drawCurtain(false, true, 0, 0, 0, 0);
                break;
            case 7:
                // Table logic advances before the table paints, once per frame.
                this.gameData.tick();
                this.gameData.paint(g);
                break;
            case 8:
                // End picture: image 104 centred on layer 200, so it is flushed after lower
                // layers.
                Painter.drawImage(104, (240 - Painter.getImage(104).getWidth()) / 2, (320 - Painter.getImage(104).getHeight()) / 2, 20, (byte) 0, 200);
                break;
            case 9:
                g.translate(0, 0);
                // Pause screen, entered from hideNotify. Any key returns to play.
                Painter.drawText((byte) 4, "按任意键继续", 120, 160, 17, 16777215, 100);
                break;
            case 12:
                drawSkillHint();
                break;
            case 13:
                drawLuckMessage();
                break;
            case 14:
                Painter.drawPrimitive((byte) 1, 0, 0, 240, 320, true, 20, 0, 0);
                Painter.drawImage(12, 0, 0, 20, (byte) 0, 0);
                // rewardLevels[heroPickCount] holds a portrait code 0..5, drawn with the same sprite
                // mapping as the story.
                switch (MahjongTable.rewardLevels[MahjongTable.heroPickCount]) {
                    case 0:
                        Painter.drawImage(58, 2, (320 - Painter.getImage(58).getHeight()) / 2, 20, (byte) 0, 99);
                        break;
                    case 1:
                        Painter.drawImage(60, 2, (320 - Painter.getImage(60).getHeight()) / 2, 20, (byte) 0, 99);
                        break;
                    case 2:
                        Painter.drawImage(63, 2, (320 - Painter.getImage(63).getHeight()) / 2, 20, (byte) 0, 99);
                        break;
                    case 3:
                        Painter.drawImage(66, 2, (320 - Painter.getImage(66).getHeight()) / 2, 20, (byte) 0, 99);
                        break;
                    case 4:
                        Painter.drawImage(69, 2, (320 - Painter.getImage(69).getHeight()) / 2, 20, (byte) 0, 99);
                        break;
                    case 5:
                        Painter.drawImage(72, 2, (320 - Painter.getImage(72).getHeight()) / 2, 20, (byte) 0, 99);
                        break;
                }
                break;
            case 15:
                this.drawExitScreen(g);
                break;
            case 17:
                this.drawModeMenu();
                break;
            case 19:
                drawNoCardMessage();
                break;
            case 20:
                drawPlayerMessage();
                break;
            case 23:
                // Wait screen. Every tenth frame makes one attempt.
                clearScreen(g, 0);
                Painter.drawText((byte) 4, "请稍等...", 120, 160, 33, 16777215, 20);
                if (++this.waitTicks >= 10) {
                    this.waitTicks = 0;
                    // The first three attempts count up and go to state 22. The fourth writes the
                    // flag record and starts play. Any store error is ignored and the flow
                    // continues.
                    if (this.retryCount > 2) {
                        savedFlag = true;

                        try {
                            // The store is deleted and recreated, so it holds just this one
                            // record.
                            deleteSaveStore();
                            this.openSaveStore();
                            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
                            DataOutputStream dataOut;
                            (dataOut = new DataOutputStream(bytesOut)).writeBoolean(savedFlag);
                            byte[] record = bytesOut.toByteArray();
                            bytesOut.close();
                            dataOut.close();
                            this.recordStore.addRecord(record, 0, record.length);
                            this.recordStore.closeRecordStore();
                        } catch (Exception ex) {
                        }
                        // The draw queue is emptied and the pan offsets reset before leaving.
                        Painter.resetQueue();
                        scrollX = 0;
                        scrollY = 0;
                        if (gameMode == 2 && this.gameData.playerCount == 2) {
                            changeState((byte) 17);
                        } else {
                            fadeLevel = 0;
                            changeState((byte) 1);
                        }
                    } else {
                        ++this.retryCount;
                        changeState((byte) 22);
                    }
                }
                break;
            case 100:
                drawIntroStory();
                break;
            case 101:
                // Skill reveal: after a short flash, the caster's portrait drops to the centre and
                // four skill tiles slide in. advanceTiles then returns to play and applies the
                // skill.
                int active = MahjongTable.casterSeat;
                int startX = (240 - Painter.getImage(58).getWidth()) / 2;
                int startY = -Painter.getImage(58).getHeight();
                // animFrame counts frames here. Frames 1..4 alternate white and black with frame
                // parity, and after that the background is black.
                Painter.drawPrimitive((byte) 1, 0, 0, 240, 320, true, 20, ++this.animFrame < 5 ? (frameCount % 2 == 0 ? 16777215 : 0) : 0, 0);
                int hero = MahjongTable.players[active].hero;
                // The portrait picks the row of strip 29 through drawSlideItem's last argument:
                // row = rowNumber - 1, 34 pixels per row.
                if (this.animFrame > 5) {
                    switch (hero) {
                        case 0:
                            // Hero 0's row depends on skillChoice: 0..2 map to rows 1..3, and 3 maps to
                            // row 5.
                            switch (this.gameData.skillChoice) {
                                case 0:
                                    this.drawSlideItem(58, 29, startX, startY, 1);
                                    break;
                                case 1:
                                    this.drawSlideItem(58, 29, startX, startY, 2);
                                    break;
                                case 2:
                                    this.drawSlideItem(58, 29, startX, startY, 3);
                                    break;
                                case 3:
                                    this.drawSlideItem(58, 29, startX, startY, 5);
                            }
                            break;
                        case 1:
                            this.drawSlideItem(60, 29, startX, startY, 1);
                            break;
                        case 2:
                            this.drawSlideItem(63, 29, startX, startY, 2);
                            break;
                        case 3:
                            this.drawSlideItem(66, 29, startX, startY, 3);
                            break;
                        case 4:
                            this.drawSlideItem(69, 29, startX, startY, 4);
                            break;
                        case 5:
                            this.drawSlideItem(72, 29, startX, startY, 5);
                    }
                }
                break;
            case 102:
                // Title screen: the same flash, then the split picture, the seam line and the
                // animated title words.
                Painter.drawPrimitive((byte) 1, 0, 0, 240, 320, true, 20, ++this.animFrame < 5 ? (frameCount % 2 == 0 ? 16777215 : 0) : 0, 0);
                if (this.animFrame > 5) {
                    // Any listed key sets lineFalling. The line's lower end then reaches 130 and
                    // then 310, passing 200 on the second frame.
                    if (this.lineFalling) {
                        this.lineSpeed += 50;
                        this.lineBottom += 80 + this.lineSpeed;
                        if (this.lineBottom > 200) {
                            this.lineTop += 150;
                            // The upper end reaches 150, 300, 450, so the top menu starts on the
                            // fourth falling frame.
                            if (this.lineTop > 300) {
                                this.drawTopMenu();
                                this.slideOffset += 10;
                                // 13 steps of 10 bring slideOffset to 130, and then the top menu
                                // takes over.
                                if (this.slideOffset > 120) {
                                    // animFrame is reset so the next flash replays. lineFalling is
                                    // cleared because changeState does not touch it.
                                    this.animFrame = 0;
                                    this.changeState((byte) 2);
                                    this.lineFalling = false;
                                }
                            }
                        }
                    }
                    // The picture splits at column 103. The left part keeps 103 - slideOffset
                    // columns at x 17. The right part starts from source column 103 + slideOffset
                    // and moves right by the same amount, so both halves recede from the seam.
                    Painter.drawSpriteRegion(37, 17, 40, 0, 0, 103 - this.slideOffset, 240, 20, (byte) 0, 10);
                    Painter.drawSpriteRegion(37, 120 + this.slideOffset, 40, 103 + this.slideOffset, 0, 103 - this.slideOffset, 240, 20, (byte) 0, 10);
                    drawTopBar(10);
                    // Two-pixel yellow seam at x 120 and 121, from lineTop to lineBottom.
                    Painter.drawLine((byte) 3, 120, this.lineTop, 120, this.lineBottom, 20, 16776960, 10);
                    Painter.drawLine((byte) 3, 121, this.lineTop, 121, this.lineBottom, 20, 16776960, 10);
                    // The idle title animation runs only before any key is pressed and before the
                    // split.
                    if (!this.lineFalling && this.slideOffset <= 0) {
                        // Images 81 and 82 alternate every frame, centred, with their bottom 15
                        // pixels above the screen bottom.
                        Painter.drawImage(frameCount % 2 == 0 ? 81 : 82, (240 - Painter.getImage(81).getWidth()) / 2, 320 - Painter.getImage(81).getHeight() - 15, 20, (byte) 0, 10);
                        int[] titleIds = new int[]{
                                94, 95, 96, 97, 98, 99
                        };
                        Painter.drawImage(titleIds[this.stepIndex], (240 - Painter.getImage(titleIds[this.stepIndex]).getWidth()) / 2 + this.shakeX, 70 + this.shakeY, 20, (byte) 0, 10);
                        if (this.stepIndex == 5) {
                            Painter.drawSpriteRegion(100, 105 + this.shakeX, 190 + this.shakeY, this.slideAnim[6] * 30, 0, 30, 30, 20, (byte) 0, 10);
                        }
                        if (this.slideAnim[6] == 2) {
                            Painter.drawSpriteRegion(101, 107 + this.shakeX, 190 + this.shakeY, this.slideAnim[7] * 26, 0, 26, 29, 20, (byte) 0, 10);
                        }
                        Painter.drawImage(102, 240 - this.slideAnim[8] + this.shakeX, 205 + this.shakeY, 20, (byte) 0, 10);
                        // The title words advance one image per frame up to 99. Then sprite 100
                        // animates three frames, then sprite 101. Then image 102 slides in 50 per
                        // frame to 110 (50, 100, then 150 clamped), and the first time this
                        // triggers one shake.
                        if (++this.stepIndex > 5) {
                            this.stepIndex = 5;
                            ++this.slideAnim[6];
                            if (this.slideAnim[6] > 2) {
                                this.slideAnim[6] = 2;
                                ++this.slideAnim[7];
                                if (this.slideAnim[7] > 2) {
                                    this.slideAnim[7] = 2;
                                    this.slideAnim[8] += 50;
                                    if (this.slideAnim[8] > 110) {
                                        this.slideAnim[8] = 110;
                                        if (this.firstIntro) {
                                            this.shaking = true;
                                            this.firstIntro = false;
                                        }
                                    }
                                }
                            }
                        }
                        // Mask on layer 11, above the title, which is drawn on layer 10.
                        Painter.drawMask((byte) 7, 17, 39, 207, 241, 11);
                    }
                }
                break;
            case 103:
                this.drawScoreBoard();
                break;
            case 104:
                this.drawContinueDialog();
                break;
            case 105:
                this.drawTransition();
                break;
            case 106:
                Painter.drawText((byte) 4, "是否开启游戏音乐", (240 - font.stringWidth("是否开启游戏音乐")) / 2, 150, 20, 10212350, 0);
                Painter.drawText((byte) 4, "是", 0, 320 - font.getHeight(), 20, 10212350, 0);
                int noWidth = font.stringWidth("否");
                Painter.drawText((byte) 4, "否", 240 - noWidth, 320 - font.getHeight(), 20, 10212350, 0);
                break;
            case 107:
                drawTutorialPage();
        }
        // Everything queued this frame, by any state, is sorted and drawn here.
        this.drawSprites(g);
        // Shake: random steps of 2 pixels that wrap back to 0 past ±2, for three frames. After
        // that, everything returns to rest.
        if (this.shaking) {
            --this.shakeTimer;
            switch (MahjongTable.randomUpTo(1)) {
                case 0:
                    this.shakeX += 2;
                    if (this.shakeX > 2) {
                        this.shakeX = 0;
                    }
                    this.shakeY += 2;
                    if (this.shakeY > 2) {
                        this.shakeY = 0;
                    }
                    break;
                case 1:
                    this.shakeX -= 2;
                    if (this.shakeX < -2) {
                        this.shakeX = 0;
                    }
                    this.shakeY -= 2;
                    if (this.shakeY < -2) {
                        this.shakeY = 0;
                    }
                    break;
            }
            if (this.shakeTimer < 0) {
                this.shakeTimer = 2;
                this.shaking = false;
                this.shakeX = 0;
                this.shakeY = 0;
            }
        }
    }

    /**
     * Drops the portrait with growing speed, at positions 50, 130, 240 and so on, until its top
     * reaches the centre height. Only then are the four tiles drawn and moved.
     */
    private void drawSlideItem(int portraitId, int stripId, int startX, int startY, int rowNumber) {
        Painter.drawImage(portraitId, startX + this.shakeX, startY + this.portraitY + this.shakeY, 20, (byte) 0, 0);
        this.slideSpeed += 30;
        this.portraitY += 20 + this.slideSpeed;
        // startY is -height, so the limit (320 - h)/2 - startY puts the sprite's top at (320 -
        // h)/2, vertically centred.
        if (this.portraitY > (320 - Painter.getImage(58).getHeight()) / 2 - startY) {
            this.portraitY = (320 - Painter.getImage(58).getHeight()) / 2 - startY;
            for (int idx = 0; idx < 4; idx++) {
                // Tiles start at x 350, off the right edge. The source cell is column idx and row
                // rowNumber - 1 of strip stripId.
                Painter.drawSpriteRegion(stripId, 350 - this.tileTravel[idx] + this.shakeX, (-startY << 1) + this.shakeY, idx * 40, (rowNumber - 1) * 34, 40, 34, 20, (byte) 0, 0);
            }
            // The tiles move only after the portrait has settled.
            advanceTiles();
        }
    }

    /**
     * Moves the current tile by its growing speed. A tile landing starts a shake and hands over to
     * the next tile in the same frame. Tile 3 lands when its speed reaches 80, since 20 + 40 + 60
     * + 80 = 200 > 190.
     */
    private void advanceTiles() {
        do {
            this.tileSpeed[this.tileIndex] += 20;
            this.tileTravel[this.tileIndex] += this.tileSpeed[this.tileIndex];
            if (this.tileTravel[this.tileIndex] <= 310 - this.tileIndex * 40) {
                return;
            }
            this.shaking = true;
            this.tileTravel[this.tileIndex] = 310 - this.tileIndex * 40;
            ++this.tileIndex;
            // After tile 3 has landed, each frame pushes it past its stop again and raises its
            // speed by 20. Play starts on the frame its speed reaches 220, seven frames after
            // landing.
            if (this.tileSpeed[3] > 200) {
                // Everything the reveal used is cleared, so the next skill replays it from the
                // start.
                for (int idx = 0; idx < 4; idx++) {
                    this.tileTravel[idx] = 0;
                    this.tileSpeed[idx] = 0;
                }
                this.portraitY = 0;
                this.animFrame = 0;
                this.slideSpeed = 0;
                this.tileIndex = 0;
                changeState((byte) 7);
                System.out.println("whoIsCase:" + MahjongTable.casterSeat);
                // Seat 0 is the player. Any other caster uses the computer's skill path.
                if (MahjongTable.casterSeat == 0) {
                    this.gameData.useSkill(0);
                } else {
                    this.gameData.useComputerSkill();
                }
                return;
            }
        } while (this.tileIndex <= 3);
        // Reached when tile 3 has just landed: the index is held at 3 and the landing shake is
        // cancelled.
        this.tileIndex = 3;
        this.shaking = false;
    }

    /**
     * Page tutorialPage of the tutorial: its picture, the wrapped text and the page number.
     */
    private void drawTutorialPage() {
        // Rewrapped every frame. Each page has its own picture; the third page's picture is five
        // copies of image 30.
        this.tutorialLines = wrapText(this.tutorialTexts[this.tutorialPage], 180);
        switch (this.tutorialPage) {
            case 0:
                Painter.drawSpriteRegion(57, 108, 50, 0, 0, 23, 62, 20, (byte) 0, 0);
                break;
            case 1:
                Painter.drawSpriteRegion(89, (240 - Painter.getImage(89).getWidth()) / 2, 90, 0, 14, 86, 28, 20, (byte) 0, 0);
                break;
            case 2:
                for (int idx = 0; idx < 5; idx++) {
                    Painter.drawImage(30, 70 + idx * 20, 100, 20, (byte) 0, 100);
                }
                break;
        }
        // White text at (30, 130) with page height 200 and no page number, since the tutorial
        // draws its own below.
        this.drawTextList(this.tutorialLines, 30, 130, 200, 20, 16777215, 0, false);
        Painter.drawText((byte) 4, "<" + (this.tutorialPage + 1) + ">", (240 - font.stringWidth("<" + (this.tutorialPage + 1) + ">")) / 2, 260, 20, 16777215, 0);
        Painter.drawText((byte) 4, "进入游戏", 240 - font.stringWidth("进入游戏"), 320 - font.getHeight(), 20, 16711680, 0);
    }

    /**
     * The current tip, wrapped at 200 pixels and centred line by line from y 20.
     */
    private void drawLoadingTip() {
        String[] lines = wrapText(tips[tipIndex], 200);
        for (int idx = 0; idx < lines.length; idx++) {
            int lineWidth = font.stringWidth(lines[idx]);
            Painter.drawText((byte) 4, lines[idx], (240 - lineWidth) / 2, 20 + idx * font.getHeight(), 20, 16777215, 1);
        }
    }

    private void drawTitle(String title) {
        drawTitleBar();
        Painter.drawText((byte) 4, title, 120, 70, 33, 16711680, 10);
    }

    private static void drawTitleBar() {
        Painter.drawImage(47, 30, 29, 20, (byte) 0, 0);
    }

    /**
     * Pages a line array at the current listPage. A page holds twice h divided by the line height,
     * less one. With h 90 and 15-pixel lines, that is 180 / 15 - 1 = 11 lines. listPageCount is
     * total / perPage, so 40 lines give 3 and the pages run 0..3.
     */
    private void drawTextList(String[] lines, int x, int y, int h, int anchor, int color, int layer, boolean showPageNumber) {
        int lineHeight = font.getHeight();
        int perPage = (h << 1) / lineHeight - 1;
        int total = lines.length;
        // On the last page the loop stops at the array's end, so a short page never reads past it.
        boolean lastPage = (this.listPage + 1) * perPage >= total;
        this.listPageCount = total / perPage;
        if (lastPage) {
            for (int idx = this.listPage * perPage; idx < total; ++idx) {
                Painter.drawText((byte) 4, lines[idx], x, y + (idx - this.listPage * perPage) * lineHeight, 20, color, 0);
            }
        } else {
            for (int idx = 0; idx < perPage; ++idx) {
                Painter.drawText((byte) 4, lines[idx + this.listPage * perPage], x, y + idx * lineHeight, 20, color, 0);
            }
        }
        if (showPageNumber) {
            // Page number, centred one line below the page.
            Painter.drawText((byte) 4, "<" + (this.listPage + 1) + ">", (240 - font.stringWidth("<" + (this.listPage + 1) + ">")) / 2, y + (perPage + 1) * lineHeight, 20, color, 0);
        }
    }

    /**
     * Options screen: the sound type row, the volume bars, and arrows around the row under the
     * cursor.
     */
    private void drawOptions() {
        drawClouds();
        Painter.drawText((byte) 4, "游戏设置", 120, 57, 17, 16711680, 10);
        Painter.drawText((byte) 4, "选择声音类型", 120, 107, 17, 0, 10);
        String musicLabel = this.musicOn ? "游戏音乐" : "游戏音效";
        Painter.drawText((byte) 4, musicLabel, 120, 127, 17, 65280, 10);
        Painter.drawText((byte) 4, "声音大小", 120, 157, 17, 0, 10);
        String soundLabel = this.soundOn ? "开" : "关";
        // Bar i (1..5) is 3i pixels tall at x 98 + 6i. musicVolume of them are filled green, and
        // all five are outlined.
        for (int idx = 1; idx <= this.musicVolume; idx++) {
            Painter.drawPrimitive((byte) 1, 98 + idx * 6, 192, 5, idx * 3, true, 40, 65280, 10);
        }
        for (int idx = 1; idx <= 5; idx++) {
            Painter.drawPrimitive((byte) 1, 98 + idx * 6, 192, 5, idx * 3, false, 40, 0, 10);
        }
        // A highlight behind the selected row, with a left-pointing and a right-pointing arrow on
        // either side. The volume row's arrow spacing uses the width of the on/off label.
        switch (this.optionRow) {
            case 0:
                Painter.drawPrimitive((byte) 1, 80, 126, 80, 20, true, 20, 8127749, 9);
                for (int idx = 0; idx < 2; idx++) {
                    drawArrowButton(75 + idx * (font.stringWidth(musicLabel) + 15), 57 + (idx == 0 ? 78 : 73), 5, false, 65280, idx == 0 ? 2 : 3, 10);
                }
                break;
            case 1:
                Painter.drawPrimitive((byte) 1, 80, 176, 80, 20, true, 20, 8127749, 9);
                for (int idx = 0; idx < 2; idx++) {
                    drawArrowButton(92 + idx * (font.stringWidth(soundLabel) + 35), 57 + (idx == 0 ? 128 : 123), 5, false, 65280, idx == 0 ? 2 : 3, 10);
                }
                break;
        }
        drawTitleBar();
        drawCurtain(false, true, 0, 0, 0, 0);
    }

    /**
     * Converts the key with GameMIDlet.minisoyoKeyConvert, then reacts per state. Digit keys
     * arrive as 48..57 (Canvas KEY_NUM0..KEY_NUM9). The handlers pair 50/56 with -1/-2 and 52/54
     * with -3/-4, and use -5, -6, -7 and -11 as confirm and back keys. States with no case ignore
     * keys.
     */
    public final void keyPressed(int keyCode) {
        keyCode = GameMIDlet.minisoyoKeyConvert(keyCode);
        switch (state) {
            case -1:
                break;
            // paint has no case for state 0. Here the 5 key (53) sets its timer to 130.
            case 0:
                if (keyCode == 53) {
                    stateTimer = 130;
                }
                break;
            case 2:
                switch (keyCode) {
                    // Back re-enters the top menu, which also cancels a slide-out in progress.
                    case -7:
                        changeState((byte) 2);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // Confirm only starts the slide. The choice runs in drawTopMenu once the
                        // rows are off screen.
                        if (!menuActive) {
                            menuActive = true;
                            return;
                        }
                        break;
                    case -2:
                    case 56:
                        // The cursor wraps within 0..4 and is frozen while the rows slide.
                        if (!menuActive && ++topMenuIndex > 4) {
                            topMenuIndex = 0;
                            return;
                        }
                        break;
                    case -1:
                    case 50:
                        if (!menuActive && --topMenuIndex < 0) {
                            topMenuIndex = 4;
                            return;
                        }
                        break;
                }
                break;
            case 3:
                switch (keyCode) {
                    // Back resumes play without running the panel's closing animation.
                    case -7:
                        changeState((byte) 7);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // Starts the closing bars. The action runs when they pass 500.
                        this.panelClosing = true;
                        break;
                    case -2:
                    case 56:
                        // The cursor wraps within the panel's five entries.
                        selectIndex = selectIndex == 4 ? 0 : selectIndex + 1;
                        break;
                    case -1:
                    case 50:
                        selectIndex = selectIndex == 0 ? 4 : selectIndex - 1;
                        break;
                }
                break;
            case 4:
                switch (keyCode) {
                    case -11:
                    case -7:
                    case -6:
                    case -5:
                        // Any back or confirm key returns to the screen that opened options.
                        this.changeState(previousState);
                        break;
                    case -4:
                    case 54:
                        // Right on row 0 flips the sound type. On row 1 it raises the volume,
                        // turns sound on, plays the effect as feedback when music is off, and caps
                        // the volume at 5.
                        if (this.optionRow == 0) {
                            this.musicOn = !this.musicOn;
                        } else {
                            ++this.musicVolume;
                            if (this.musicVolume > 0) {
                                this.soundOn = true;
                            }

                            if (!this.musicOn) {
                                this.soundPlayers[3].play(this.chuSoundId, false, false);
                            }

                            if (this.musicVolume > 5) {
                                this.musicVolume = 5;
                            }
                        }
                        break;
                    case -3:
                    case 52:
                        // Left mirrors right. Row 0 flips the type. Row 1 lowers the volume to no
                        // less than 0 and switches sound off at 0.
                        if (this.optionRow == 0) {
                            this.musicOn = !this.musicOn;
                        } else {
                            --this.musicVolume;
                            if (this.musicVolume < 0) {
                                this.musicVolume = 0;
                            }

                            if (!this.musicOn) {
                                this.soundPlayers[3].play(this.chuSoundId, false, false);
                            }

                            if (this.musicVolume == 0) {
                                this.soundOn = false;
                            }
                        }
                        break;
                    case -2:
                    case 56:
                        this.optionRow = 1;
                        break;
                    case -1:
                    case 50:
                        this.optionRow = 0;
                }
                break;
            case 5:
                switch (keyCode) {
                    case -7:
                        // The tutorial pages share listPage with the help.
                        this.listPage = 0;
                        this.changeState(previousState);
                        break;
                    case -4:
                    case 54:
                        // Help pages are clamped to 0..listPageCount, as last set by drawTextList.
                        ++this.listPage;
                        if (this.listPage > this.listPageCount) {
                            this.listPage = this.listPageCount;
                        }
                        break;
                    case -3:
                    case 52:
                        --this.listPage;
                        if (this.listPage < 0) {
                            this.listPage = 0;
                        }
                }
                break;
            case 6:
                switch (keyCode) {
                    case -11:
                    case -7:
                    case -6:
                        this.changeState(previousState);
                        break;
                }
                break;
            case 7:
                // In play, every key goes to the table.
                this.gameData.handleKey(keyCode);
                break;
            case 8:
                // Leaving the end picture clears idleLevel and returns to the top menu.
                idleLevel = 0;
                changeState((byte) 2);
                break;
            case 9:
                changeState((byte) 7);
                break;
            case 11:
                switch (keyCode) {
                    case -7:
                        changeState((byte) 7);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // Confirm shows the hint for the chosen skill. Back resumes play.
                        changeState((byte) 12);
                        break;
                    case -2:
                    case 56:
                        // The skill cursor wraps within 0..4.
                        if (++skillIndex > 4) {
                            skillIndex = 0;
                            return;
                        }
                        break;
                    case -1:
                    case 50:
                        if (--skillIndex < 0) {
                            skillIndex = 4;
                            return;
                        }
                }
                break;
            case 12:
                switch (keyCode) {
                    case -7:
                        changeState((byte) 11);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // A skill needs luckyStars above 0, and each use spends one, never going
                        // below 0. Without one, state 13 shows a message instead.
                        if (MahjongTable.luckyStars > 0) {
                            // All five skills are refused once either side has declared ready, and
                            // skills 0 and 1 also need the player to have discarded. Each skill
                            // applies its table state after returning to play: 21, 20, 22, 19 and
                            // 27 for skills 0..4.
                            switch (skillIndex) {
                                case 0:
                                    if (MahjongTable.playerDeclaredReady || MahjongTable.opponentDeclaredReady) {
                                        changeState((byte) 20);
                                        return;
                                    }

                                    if (!MahjongTable.playerHasDiscarded) {
                                        changeState((byte) 19);
                                        return;
                                    }

                                    changeState((byte) 7);
                                    this.gameData.setTableState(21, 0);
                                    if (--MahjongTable.luckyStars < 0) {
                                        MahjongTable.luckyStars = 0;
                                    }
                                    break;
                                case 1:
                                    if (MahjongTable.playerDeclaredReady || MahjongTable.opponentDeclaredReady) {
                                        changeState((byte) 20);
                                        return;
                                    }

                                    if (!MahjongTable.playerHasDiscarded) {
                                        changeState((byte) 19);
                                        return;
                                    }

                                    changeState((byte) 7);
                                    this.gameData.setTableState(20, 0);
                                    if (--MahjongTable.luckyStars < 0) {
                                        MahjongTable.luckyStars = 0;
                                    }
                                    break;
                                case 2:
                                    if (MahjongTable.playerDeclaredReady || MahjongTable.opponentDeclaredReady) {
                                        changeState((byte) 20);
                                        return;
                                    }

                                    changeState((byte) 7);
                                    this.gameData.setTableState(22, 0);
                                    if (--MahjongTable.luckyStars < 0) {
                                        MahjongTable.luckyStars = 0;
                                    }
                                    break;
                                case 3:
                                    if (MahjongTable.playerDeclaredReady || MahjongTable.opponentDeclaredReady) {
                                        changeState((byte) 20);
                                        return;
                                    }

                                    changeState((byte) 7);
                                    this.gameData.setTableState(19, 0);
                                    if (--MahjongTable.luckyStars < 0) {
                                        MahjongTable.luckyStars = 0;
                                    }
                                    break;
                                case 4:
                                    if (MahjongTable.playerDeclaredReady || MahjongTable.opponentDeclaredReady) {
                                        changeState((byte) 20);
                                        return;
                                    }

                                    changeState((byte) 7);
                                    this.gameData.setTableState(27, 0);
                                    if (--MahjongTable.luckyStars < 0) {
                                        MahjongTable.luckyStars = 0;
                                    }
                            }
                        } else {
                            changeState((byte) 13);
                        }
                }
                break;
            case 13:
                switch (keyCode) {
                    case -7:
                    case -6:
                    case -5:
                    case 53:
                        // Messages return to the skill picker.
                        changeState((byte) 11);
                }
                break;
            case 14:
                switch (keyCode) {
                    case -7:
                    case -6:
                    case -5:
                    case 53:
                        // The portrait screen returns to the top menu.
                        this.changeState((byte) 2);
                }
                break;
            case 16:
                switch (keyCode) {
                    case -6:
                    case -5:
                    case 53:
                        // Confirm keeps the 0..2 choice in lastSelected and returns to the top
                        // menu. Left and right wrap that choice.
                        lastSelected = selectIndex;
                        changeState((byte) 2);
                        break;
                    case -4:
                    case 54:
                        selectIndex = selectIndex == 2 ? 0 : selectIndex + 1;
                        break;
                    case -3:
                    case 52:
                        selectIndex = selectIndex == 0 ? 2 : selectIndex - 1;
                }
                break;
            case 17:
                switch (keyCode) {
                    case -7:
                        changeState((byte) 2);
                        break;
                    case -6:
                    case -5:
                    case 53:
                        // The battle flags are cleared each time confirm starts the slide-out.
                        battleReady = false;
                        battleStarted = false;
                        menuActive = true;
                        break;
                    case -2:
                    case 56:
                        // Cursor moves are blocked during the slide-out, as in the top menu.
                        if (!menuActive && ++selectIndex > 3) {
                            selectIndex = 0;
                            return;
                        }
                        break;
                    case -1:
                    case 50:
                        if (!menuActive && --selectIndex < 0) {
                            selectIndex = 3;
                            return;
                        }
                        break;
                }
                break;
            case 18:
                switch (keyCode) {
                    case -5:
                    case 53:
                        // Confirm leaves the pan view. It goes back to the mode menu for
                        // two-player mode 2; otherwise it sets table state 15 and goes to loading.
                        scrollX = 0;
                        scrollY = 0;
                        if (gameMode == 2 && this.gameData.playerCount == 2) {
                            this.changeState((byte) 17);
                        } else {
                            this.gameData.setTableState(15, 0);
                            fadeLevel = 0;
                            changeState((byte) 1);
                        }
                        break;
                    case -4:
                    case 54:
                        // The pan keys move 10 pixels and clamp x within 0..185 and y within
                        // -95..0.
                        if (scrollX < 185) {
                            scrollX += 10;
                            if (scrollX >= 185) {
                                scrollX = 185;
                            }
                        }
                        break;
                    case -3:
                    case 52:
                        if (scrollX > 0) {
                            scrollX -= 10;
                            if (scrollX <= 0) {
                                scrollX = 0;
                            }
                        }
                        break;
                    case -2:
                    case 56:
                        if (scrollY < 0) {
                            scrollY += 10;
                            if (scrollY >= 0) {
                                scrollY = 0;
                            }
                        }
                        break;
                    case -1:
                    case 50:
                        if (scrollY > -95) {
                            scrollY -= 10;
                            if (scrollY <= -95) {
                                scrollY = -95;
                            }
                        }
                }
                break;
            case 19:
                switch (keyCode) {
                    case -7:
                    case -6:
                    case -5:
                    case 53:
                        changeState((byte) 11);
                }
                break;
            case 20:
                switch (keyCode) {
                    case -7:
                    case -6:
                    case -5:
                    case 53:
                        changeState((byte) 11);
                }
                break;
            case 21:
                break;
            case 22:
                switch (keyCode) {
                    case -7:
                        changeState((byte) 2);
                        break;
                    // -6 clears the table mode and luckySeat, then resumes play at table state 15.
                    case -6:
                        this.gameData.mode = 0;
                        this.gameData.luckySeat = -1;
                        changeState((byte) 7);
                        this.gameData.setTableState(15, 0);
                        break;
                    case -4:
                    case 54:
                        break;
                    case -3:
                    case 52:
                        // Left lowers stateTimer. It wraps from 0 to 14 when selectIndex is 4 and
                        // stops at 0 otherwise. Right does nothing.
                        if (selectIndex == 4) {
                            if (--stateTimer < 0) {
                                stateTimer = 14;
                            }
                        } else if (stateTimer > 0) {
                            --stateTimer;
                        }
                }
                break;
            case 100:
                switch (keyCode) {
                    case -7:
                        // Back skips the stage-1 opening text, but only while it is still
                        // scrolling.
                        if (MahjongTable.storyStage == 1 && this.introOffset < 500) {
                            this.introOffset = 600;
                        }
                        break;
                    case -5:
                    case 53:
                        // Confirm advances only once the whole entry has been seen: fewer than
                        // three lines, or scrolled to the last window. An entry of 5 lines needs
                        // storyScroll 2.
                        if (this.introOffset > 500 && this.storyLines != null && (this.storyLines.length < 3 || this.storyScroll == this.storyLines.length - 3)) {
                            this.storyScroll = 0;
                            ++storyIndex;
                            // restart the background strips when the scene changes mid-stage
                            switch (MahjongTable.storyStage) {
                                case 2:
                                    if (this.storyIndex == 11) {
                                        this.stripWidth = 24;
                                        this.stripOffset = 0;
                                    }
                                    break;
                                case 3:
                                    if (this.storyIndex == 19) {
                                        this.stripWidth = 24;
                                        this.stripOffset = 0;
                                    }
                                    break;
                                case 4:
                                    if (this.storyIndex == 18) {
                                        this.stripWidth = 24;
                                        this.stripOffset = 0;
                                    }
                            }
                            // Past the last entry, stages below 6 go to loading for the next game
                            // and stage 6 goes to the end picture.
                            if (storyIndex > story[MahjongTable.storyStage - 1].length - 1) {
                                storyIndex = 0;
                                if (MahjongTable.storyStage < 6) {
                                    this.changeState((byte) 1);
                                } else {
                                    this.changeState((byte) 8);
                                }
                            }
                        }
                        break;
                    case -2:
                    case 56:
                        // Scrolling works only for entries of three lines or more, clamped to
                        // 0..lines - 3.
                        if (this.introOffset > 500 && this.storyLines != null && this.storyLines.length >= 3) {
                            ++this.storyScroll;
                            if (this.storyScroll > this.storyLines.length - 3) {
                                this.storyScroll = this.storyLines.length - 3;
                                return;
                            }
                        }
                        break;
                    case -1:
                    case 50:
                        if (this.introOffset > 500 && this.storyLines != null && this.storyLines.length >= 3) {
                            --this.storyScroll;
                            if (this.storyScroll < 0) {
                                this.storyScroll = 0;
                                return;
                            }
                        }
                        break;
                    case 48:
                        // Once the opening text is over, the 0 key skips the rest of the stage's
                        // dialogue.
                        if (this.introOffset > 500) {
                            this.storyScroll = 0;
                            storyIndex = 0;
                            if (MahjongTable.storyStage < 6) {
                                this.changeState((byte) 1);
                            } else {
                                this.changeState((byte) 8);
                            }
                        }
                }
                break;
            case 101:
                break;
            case 102:
                switch (keyCode) {
                    case -11:
                    case -7:
                    case -6:
                    case -5:
                    case -4:
                    case -3:
                    case -2:
                    case -1:
                    case 48:
                    case 49:
                    case 50:
                    case 51:
                    case 52:
                    case 53:
                    case 54:
                    case 55:
                    case 56:
                    case 57:
                        // Every listed key starts the seam fall. The fall-through into default
                        // only breaks.
                        this.lineFalling = true;
                    default:
                        break;
                }
                break;
            case 103:
                switch (keyCode) {
                    case -7:
                    case -6:
                    case -5:
                        // The scoreboard returns to the mode menu.
                        this.changeState((byte) 17);
                }
                break;
            case 104:
                // Left and right move the choice within 0..1. Only -5 confirms.
                if (keyCode == -3 && this.menuOption > 0) {
                    --this.menuOption;
                }

                if (keyCode == -4 && this.menuOption < 1) {
                    ++this.menuOption;
                }

                if (keyCode == -5) {
                    if (this.menuOption == 0) {
                        this.changeState((byte) 100);
                    } else if (this.menuOption == 1) {
                        // Restarting resets the stage and skill count and saves before the
                        // dialogue begins, overwriting the stored progress.
                        MahjongTable.storyStage = 1;
                        this.gameData.skillCount = 0;
                        saveData[1] = MahjongTable.storyStage;
                        saveScores(saveData, "save");
                        this.changeState((byte) 100);
                    }
                }
                break;
            case 105:
                if (keyCode == -7) {
                    // Back skips the banner with the same hand-over as its end. The flash player
                    // is dropped, the four players are created and loaded, musicOn follows
                    // soundOn, and the title begins.
                    this.music.stop(this.flashBgmId);
                    this.music = null;

                    for (int idx = 0; idx < this.soundPlayers.length; idx++) {
                        this.soundPlayers[idx] = new SoundPlayer();
                    }

                    this.menuBgmId = this.soundPlayers[0].load("menubgm.mid", 0);
                    this.gameBgmId = this.soundPlayers[1].load("gamebgm.mid", 0);
                    this.csSoundId = this.soundPlayers[2].load("cs.wav", 3);
                    this.chuSoundId = this.soundPlayers[3].load("chu.wav", 3);
                    if (this.soundOn) {
                        this.musicOn = true;
                    } else {
                        this.musicOn = false;
                    }

                    this.changeState((byte) 102);
                }
                break;
            case 106:
                // -6 turns sound on at volume 2 and starts the flash tune. -7 leaves sound off.
                // Both go on to the banner.
                if (keyCode == -6) {
                    this.musicVolume = 2;
                    this.soundOn = true;
                    this.music.setVolume(this.musicVolume);
                    this.music.play(this.flashBgmId, false, false);
                    this.changeState((byte) 105);
                }

                if (keyCode == -7) {
                    this.soundOn = false;
                    this.changeState((byte) 105);
                }
                break;
            case 107:
                switch (keyCode) {
                    // Back starts play. Left and right page within 0..2.
                    case -7:
                        changeState((byte) 7);
                        break;
                    case -4:
                    case 54:
                        ++this.tutorialPage;
                        if (this.tutorialPage > 2) {
                            this.tutorialPage = 2;
                            return;
                        }
                        break;
                    case -3:
                    case 52:
                        --this.tutorialPage;
                        if (this.tutorialPage < 0) {
                            this.tutorialPage = 0;
                            return;
                        }
                }
        }

    }

    /**
     * The converted key is not used. In play, any key release calls the table's onShow.
     */
    public final void keyReleased(int keyCode) {
        GameMIDlet.minisoyoKeyConvert(keyCode);
        if (state == 7) {
            this.gameData.onShow();
        }
    }

    // depth-sorts the queued draw calls, then flushes them
    private void drawSprites(Graphics g) {
        // Insertion sort of Painter.order by depth. The strict comparisons never move an entry
        // past one of equal depth, so calls at the same depth keep the order they were queued in.
        // Example: a, b, c queued at depths 5, 0, 5 sort to b, a, c.
        for (int idx = 1; idx < Painter.count; idx++) {
            if (Painter.depths[Painter.order[idx]] < Painter.depths[Painter.order[idx - 1]]) {
                int val = Painter.order[idx];

                int pos = idx - 1;
                do {
                    Painter.order[pos + 1] = Painter.order[pos];
                    pos--;
                    if (pos < 0) {
                        break;
                    }
                } while (Painter.depths[val] < Painter.depths[Painter.order[pos]]);
                Painter.order[pos + 1] = val;
            }
        }
        for (int idx = 0; idx < Painter.count; idx++) {
            Painter.drawQueued(g, Painter.order[idx]);
        }
        // Emptying the queue here means each paint starts with nothing queued.
        Painter.count = 0;
    }

    public static int imageHeight(short imageId) {
        return Painter.getImage(imageId).getHeight();
    }

    /**
     * Repaints when the canvas becomes visible again.
     */
    public final void showNotify() {
        super.repaint();
    }

    public final void hideNotify() {
        // Leaving the screen during play pauses into state 9.
        if (state == 7) {
            changeState((byte) 9);
        }
    }

    /**
     * Exit message. selectIndex counts frames from 0, so the MIDlet exits on the eleventh frame.
     */
    private void drawExitScreen(Graphics g) {
        g.setFont(font);
        clearScreen(g, 0);
        String[] lines = {
                "正在退出游戏"
        };
        g.setFont(font);
        for (int j = 0; j < lines.length; ++j) {
            Painter.drawText((byte) 4, lines[j], 120, 60 + j * 20, 17, 16777215, 1);
        }
        if (++selectIndex > 10) {
            GameMIDlet.exit();
        }
    }

    /**
     * Always fills the full 240 by 320 screen with black.
     */
    private static void clearScreen(Graphics g, int color) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * Fills indices with distinct values from 4..9 in random order, redrawing slots until an
     * unused one turns up. indices must have at most six elements. With more, every slot is -1 and
     * the search never ends.
     */
    public static void shuffleIndices(int[] indices) {
        int[] pool = new int[]{
                4, 5, 6, 7, 8, 9
        };
        for (int idx = 0; idx < indices.length; idx++) {
            int slot;
            for (slot = MahjongTable.randomUpTo(5); pool[slot] == -1; slot = MahjongTable.randomUpTo(5)) {
            }

            indices[idx] = pool[slot];
            pool[slot] = -1;
        }
    }

    /**
     * Deletes the store used for the flag record, which is separate from the save store. Any
     * failure, such as a missing store, is printed and ignored.
     */
    private static void deleteSaveStore() {
        try {
            RecordStore.deleteRecordStore("QMLWDDZ");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the flag store, creating it if missing. On failure, recordStore keeps its old value.
     */
    private void openSaveStore() {
        try {
            this.recordStore = RecordStore.openRecordStore("QMLWDDZ", true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes data as record 1 of store name, four little-endian bytes per int. Returns true only
     * when the write finished. Null arguments, or any error other than a missing store, give
     * false.
     */
    public static boolean saveScores(int[] data, String name) {
        if (data == null || name == null) {
            return false;
        }

        boolean saved = false;
        RecordStore rs = null;

        try {
            // each int is stored little-endian
            byte[] buf = new byte[data.length * 4];

            for (int idx = 0; idx < data.length; idx++) {
                for (int k = 0; k < 4; k++) {
                    // Byte k of an int is bits 8k..8k + 7, so 10000 (0x2710) becomes 16, 39, 0, 0.
                    buf[(idx << 2) + k] = (byte) (data[idx] >>> 8 * k);
                }
            }

            try {
                rs = RecordStore.openRecordStore(name, false);
                // An existing record 1 is overwritten. An empty store gets its first record.
                if (rs.getNumRecords() > 0) {
                    rs.setRecord(1, buf, 0, buf.length);
                } else {
                    rs.addRecord(buf, 0, buf.length);
                }

                rs.closeRecordStore();
                rs = null;
                saved = true;
            } catch (RecordStoreNotFoundException ex) {
                rs = RecordStore.openRecordStore(name, true);
                rs.addRecord(buf, 0, buf.length);
                rs.closeRecordStore();
                rs = null;
                saved = true;
            } catch (Exception ex) {
            } finally {
                // Closes the store if an error left it open.
                if (rs != null) {
                    rs.closeRecordStore();
                }
            }
        } catch (Exception ex) {
        }

        return saved;
    }

    /**
     * Reads record 1 of store name back into ints, reversing saveScores. Returns null when the
     * name is null, the store or record is missing, the record is shorter than 4 bytes, or any
     * error occurs. Leftover bytes past a multiple of four are ignored.
     */
    private static int[] loadScores(String name) {
        RecordStore rs = null;
        int[] data = null;
        if (name != null) {
            try {
                rs = RecordStore.openRecordStore(name, false);
                byte[] buf = rs.getRecord(1);
                rs.closeRecordStore();
                rs = null;
                if (buf.length < 4) {
                    return null;
                }

                data = new int[buf.length / 4];

                for (int idx = 0; idx < data.length; idx++) {
                    data[idx] = 0;

                    for (int k = 0; k < 4; k++) {
                        // The mask 255 << 8k keeps only the byte's own bits, dropping the sign
                        // extension of Java's signed bytes. Byte -16 gives 0xFFFFFFF0 at k = 0,
                        // which the mask turns into 240.
                        data[idx] |= buf[(idx << 2) + k] << 8 * k & 255 << 8 * k;
                    }
                }
            } catch (RecordStoreNotFoundException ex) {
            } catch (Exception ex) {
            } finally {
                try {
                    if (rs != null) {
                        rs.closeRecordStore();
                    }
                } catch (Exception ex) {
                }
            }
        }

        return data;
    }

    /**
     * Replaces the last high-score entry, with playerHero, when the new score beats it. Then it
     * mirrors the table into saveData[3..16] and saves. The last entry is the lowest only once
     * drawScoreBoard has sorted the table.
     */
    public static void updateHighScores() {
        // A positive carriedMoney is used as the score in preference to player 0's points. In
        // both cases playerHero is stored as the hero.
        if (MahjongTable.carriedMoney > 0) {
            if (MahjongTable.carriedMoney > highScores[highScores.length - 1]) {
                highScores[highScores.length - 1] = MahjongTable.carriedMoney;
                highScoreHeroes[highScores.length - 1] = MahjongTable.playerHero;
            }
        } else if (MahjongTable.players[0].money > highScores[highScores.length - 1]) {
            highScores[highScores.length - 1] = MahjongTable.players[0].money;
            highScoreHeroes[highScores.length - 1] = MahjongTable.playerHero;
        }

        for (int idx = 3; idx < highScores.length + 3; idx++) {
            saveData[idx] = highScores[idx - 3];
            saveData[idx + highScoreHeroes.length] = highScoreHeroes[idx - 3];
        }

        saveScores(saveData, "save");
    }

    private void drawScoreBoard() {
        // firstBoot flips to false on the first scoreboard frame whose last entry is below 9999.
        if (9999 > highScores[highScores.length - 1] && firstBoot) {
            firstBoot = false;
        }

        Painter.drawImage(12, 0, 0, 20, (byte) 0, 0);
        Painter.drawImage(117, (240 - Painter.getImage(117).getWidth()) / 2, 15, 20, (byte) 0, 0);

        // Rank numbers 1..7 down the left, with rank 1 in large digits.
        for (int idx = 1; idx < highScores.length + 1; idx++) {
            drawNumber(idx, 20, 35 + idx * 35, idx == 1, 0);
        }

        // one bubble-sort swap per frame; the list is drawn once it is sorted
        boolean done = true;
        // The swaps below sort the stored table itself, and each hero moves with its score.

        for (int idx = 1; idx < highScores.length; idx++) {
            if (highScores[idx] > highScores[idx - 1]) {
                done = false;
                int tmp = highScores[idx];
                highScores[idx] = highScores[idx - 1];
                highScores[idx - 1] = tmp;
                tmp = highScoreHeroes[idx];
                highScoreHeroes[idx] = highScoreHeroes[idx - 1];
                highScoreHeroes[idx - 1] = tmp;
                break;
            }
        }

        // Scores and heroes appear only on frames with no swap left, so an unordered table shows
        // ranks alone for a few frames.
        if (done) {
            for (int idx = 0; idx < highScores.length; idx++) {
                // Hero face from sprite 106, 29 pixels per hero index.
                Painter.drawSpriteRegion(106, 60, 65 + idx * 35, highScoreHeroes[idx] * 29, 0, 29, 30, 20, (byte) 0, 0);
                drawNumber(highScores[idx], 110, 70 + idx * 35, idx == 0, 0);
            }
        }
    }

    /**
     * Draws score with leading zeros dropped, up to seven digits. Example: 10000 splits into 0, 0,
     * 1, 0, 0, 0, 0, start is 2, and five digits are drawn 20 pixels apart. Large digits use strip
     * 119 (19 by 23 cells), small ones strip 118 (15 by 19).
     */
    private static void drawNumber(int score, int x, int y, boolean large, int frame) {
        int[] digits = new int[7];
        digits[0] = score / 1000000;
        digits[1] = score % 1000000 / 100000;
        digits[2] = score % 100000 / 10000;
        digits[3] = score % 10000 / 1000;
        digits[4] = score % 1000 / 100;
        digits[5] = score % 100 / 10;
        digits[6] = score % 10;

        int start = 0;
        for (int idx = 0; idx < digits.length; idx++) {
            if (digits[idx] != 0) {
                start = idx;
                break;
            }
        }

        for (int idx = start; idx < digits.length; idx++) {
            Painter.drawSpriteRegion(large ? 119 : 118, x + (idx - start) * 20, y, digits[idx] * (large ? 19 : 15), 0, large ? 19 : 15, large ? 23 : 19, 20, (byte) 0, 0);
        }
    }

    /**
     * Continue prompt: the wrapped question in a box 40 pixels high per line, the two choices
     * below it, and an animated cursor under the chosen one.
     */
    private void drawContinueDialog() {
        String text = "是否继续上次游戏，如选否游戏会重新开始并覆盖存档";
        String[] lines = GameScreen.wrapText(text, 160);
        drawDialogBox(180, lines.length * 40, 0);

        for (int idx = 0; idx < lines.length; idx++) {
            int lineWidth = font.stringWidth(lines[idx]);
            // The text for n lines starts at (320 - 35n) / 2, slightly inside the box, whose
            // height is 40n.
            Painter.drawText((byte) 4, lines[idx], (240 - lineWidth) / 2, (320 - lines.length * 35) / 2 + idx * font.getHeight(), 20, 16711680, 0);
        }

        Painter.drawText((byte) 4, "是", 70, 125 + 3 * font.getHeight(), 20, 0, 0);
        int noWidth = font.stringWidth("否");
        Painter.drawText((byte) 4, "否", 170 - noWidth, 125 + 3 * font.getHeight(), 20, 0, 0);
        // Cursor x is 70 for the first choice and 145 plus the width of the second label for the
        // second. The cursor frame, 0..2, lives in gameData.cursorFrame and advances every frame.
        Painter.drawSpriteRegion(13, this.menuOption * (noWidth + 75) + 70, 125 + 3 * font.getHeight(), this.gameData.cursorFrame * 13, 0, 13, 21, 36, (byte) 0, 0);
        ++this.gameData.cursorFrame;
        if (this.gameData.cursorFrame > 2) {
            this.gameData.cursorFrame = 0;
        }
    }

    /**
     * Banner animation before the title, driven by one chain of stages, each waiting for the one
     * before. The outer shutters open, the outer columns rise one after another, the centre
     * shutter opens and the centre column rises. Then the stripes fill in, the heroes appear, the
     * white band grows and the title words play. Once all is shown, the hand-over to the title
     * happens on the next frame whose frameCount is a multiple of 33.
     */
    private void drawTransition() {
        Painter.drawPrimitive((byte) 1, 0, 0, 240, 320, true, 20, 0, 0);
        Painter.drawPrimitive((byte) 1, 0, 160 - this.curtainHeight, 240, this.curtainHeight << 1, true, 20, 16777215, 0);
        // Six colours repeated five times. The index idx / 2 + cycleIndex reaches at most 15 + 14
        // = 29, the last entry.
        int[] stripColors = {16679186, 182031, 5375471, 388335, 11860018, 15397633, 16679186, 182031, 5375471, 388335, 11860018, 15397633, 16679186, 182031, 5375471, 388335, 11860018, 15397633, 16679186, 182031, 5375471, 388335, 11860018, 15397633, 16679186, 182031, 5375471, 388335, 11860018, 15397633};
        int[] animSeq = new int[]{
                0, 1, 2, 1
        };
        int[] heroIds = new int[]{
                83, 84, 85, 86, 87, 88
        };

        // Stripes with an even idx above introTimer. Stripe idx sits at y 240 + 3idx and is 140 +
        // 4idx wide. As introTimer drops from 30, lower indices join, so new stripes appear above
        // the earlier ones.
        for (int idx = 30; idx > this.introTimer; --idx) {
            if (idx % 2 == 0) {
                Painter.drawPrimitive((byte) 1, 50 - (idx << 1), 240 + idx * 3, 140 + (idx << 2), 2, true, 20, stripColors[idx / 2 + this.cycleIndex], 0);
            }
        }

        // The small heroes use sprites 84..88 at the outer columns' x positions.
        for (int idx = 0; idx < this.heroCount; ++idx) {
            Painter.drawSpriteRegion(heroIds[idx + 1], 10 + idx * 45, 200, animSeq[this.frameIndex] * 42, 0, 42, 63, 20, (byte) 0, 0);
        }

        int[] columnColors = {16679186, 182031, 5375471, 388335, 11860018, 15397633};
        // Centre column: a colour bar shrinking from the bottom as slideAnim[5] grows, hero sprite
        // 83, and the two black shutter halves over it.
        Painter.drawPrimitive((byte) 1, 105, 0, 42, 320 - this.slideAnim[5], true, 20, columnColors[0], 0);
        Painter.drawSpriteRegion(heroIds[0], 105, 240, animSeq[this.frameIndex] * 42, 0, 42, 63, 20, (byte) 0, 0);
        Painter.drawPrimitive((byte) 1, 105, 0, 21 - this.bannerSlideX, 320, true, 20, 0, 0);
        Painter.drawPrimitive((byte) 1, 126 + this.bannerSlideX, 0, 21 - this.bannerSlideX, 320, true, 20, 0, 0);

        for (int idx = 0; idx < 5; idx++) {
            // Outer column idx: a bar of height 320 - slideAnim[idx] with its hero riding up with
            // it. The black halves, each 21 - bannerSlide wide, cover the column until the shutter
            // opens.
            Painter.drawPrimitive((byte) 1, 10 + idx * 45, 0, 42, 320 - this.slideAnim[idx], true, 20, columnColors[idx + 1], 0);
            Painter.drawSpriteRegion(heroIds[idx + 1], 10 + idx * 45, 230 - this.slideAnim[idx], animSeq[this.frameIndex] * 42, 0, 42, 63, 20, (byte) 0, 0);
            Painter.drawPrimitive((byte) 1, 10 + idx * 45, 0, 21 - this.bannerSlide, 320, true, 20, 0, 0);
            Painter.drawPrimitive((byte) 1, 31 + idx * 45 + this.bannerSlide, 0, 21 - this.bannerSlide, 320, true, 20, 0, 0);
        }

        // The title words appear only once the white band is at full height.
        if (this.curtainHeight == 160) {
            int[] titleIds = new int[]{
                    94, 95, 96, 97, 98, 99
            };
            Painter.drawImage(titleIds[this.stepIndex], (240 - Painter.getImage(titleIds[this.stepIndex]).getWidth()) / 2 + this.shakeX, -20 + this.shakeY, 20, (byte) 0, 0);
            if (this.stepIndex == 5) {
                Painter.drawSpriteRegion(100, 105 + this.shakeX, 100 + this.shakeY, this.slideAnim[6] * 30, 0, 30, 30, 20, (byte) 0, 0);
            }

            if (this.slideAnim[6] == 2) {
                Painter.drawSpriteRegion(101, 107 + this.shakeX, 100 + this.shakeY, this.slideAnim[7] * 26, 0, 26, 29, 20, (byte) 0, 0);
            }

            Painter.drawImage(102, 240 - this.slideAnim[8] + this.shakeX, 115 + this.shakeY, 20, (byte) 0, 0);
        }

        ++this.bannerSlide;
        if (this.bannerSlide > 21) {
            this.bannerSlide = 21;
            this.slideOut(0);
            // Each column rises 100 per frame, taking four frames to reach 320. The centre shutter
            // starts only after column 4 is up.
            if (this.slideAnim[4] == 320) {
                ++this.bannerSlideX;
                if (this.bannerSlideX > 21) {
                    this.bannerSlideX = 21;
                    this.slideOut(5);
                    if (this.slideAnim[5] == 320) {
                        this.introTimer -= 2;
                        if (this.introTimer < 0) {
                            this.introTimer = 0;
                            ++this.cycleIndex;
                            // One more hero on each frame divisible by 3, up to five.
                            if (frameCount % 3 == 0) {
                                ++this.heroCount;
                                if (this.heroCount > 5) {
                                    this.heroCount = 5;
                                }
                            }

                            if (this.cycleIndex > 14) {
                                this.cycleIndex = 0;
                            }

                            this.curtainHeight += 10;
                            if (this.curtainHeight > 160) {
                                this.curtainHeight = 160;
                                ++this.stepIndex;
                                if (this.stepIndex > 5) {
                                    this.stepIndex = 5;
                                    ++this.slideAnim[6];
                                    if (this.slideAnim[6] > 2) {
                                        this.slideAnim[6] = 2;
                                        ++this.slideAnim[7];
                                        if (this.slideAnim[7] > 2) {
                                            this.slideAnim[7] = 2;
                                            this.slideAnim[8] += 50;
                                            if (this.slideAnim[8] > 110) {
                                                this.slideAnim[8] = 110;
                                                if (this.firstIntro) {
                                                    this.shaking = true;
                                                    this.firstIntro = false;
                                                }

                                                // The hand-over waits for a frame divisible by 33,
                                                // so the finished banner may stay up for up to 32
                                                // more frames.
                                                if (frameCount % 33 == 0) {
                                                    this.music.stop(this.flashBgmId);
                                                    this.music = null;

                                                    for (int idx = 0; idx < this.soundPlayers.length; idx++) {
                                                        this.soundPlayers[idx] = new SoundPlayer();
                                                    }

                                                    this.menuBgmId = this.soundPlayers[0].load("menubgm.mid", 0);
                                                    this.gameBgmId = this.soundPlayers[1].load("gamebgm.mid", 0);
                                                    this.csSoundId = this.soundPlayers[2].load("cs.wav", 3);
                                                    this.chuSoundId = this.soundPlayers[3].load("chu.wav", 3);
                                                    if (this.soundOn) {
                                                        this.musicOn = true;
                                                    } else {
                                                        this.musicOn = false;
                                                    }

                                                    this.changeState((byte) 102);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The walk frame advances every frame through animSeq.
        ++this.frameIndex;
        if (this.frameIndex > 3) {
            this.frameIndex = 0;
        }
    }

    // the next column starts only once the previous one is fully out
    private void slideOut(int index) {
        // Raises column index by 100. A column already at 320 is clamped, and the same call moves
        // on to the next column, up to column 4. Called with 5, it only touches slot 5.
        do {
            this.slideAnim[index] += 100;
            if (this.slideAnim[index] <= 320) {
                return;
            }
            this.slideAnim[index] = 320;
        } while (++index <= 4);
    }

    /**
     * Builds the shop group of six entries with ids 0..5, three Senders followed by three
     * ProductItems. It then creates dialogScreen from that group and the BookInfo built from the
     * fixed codes shown.
     */
    private void initShopItems() {
        BookInfo info = ItemFactory.build("110", "001", "00", "000", "2");
        ItemGroup group = new ItemGroup(null, "道具商城");
        Sender senderStory = new Sender(0, "激活游戏", "$2激活剧情模式");
        Sender senderBattle = new Sender(1, "激活游戏", "$2激活挑战模式");
        Sender senderNormal = new Sender(2, "激活游戏", "$2激活正常模式");
        ProductItem itemCoins = new ProductItem(3, "购买金币", "$4立即获得$35万$4金币。", true);
        ProductItem itemSkills = new ProductItem(5, "激活技能", "激活刘备所有技能。");
        ProductItem itemRage = new ProductItem(4, "无限怒气", "获得永久无限怒气");
        Vector list;
        (list = new Vector()).addElement(senderStory);
        list.addElement(senderBattle);
        list.addElement(senderNormal);
        list.addElement(itemCoins);
        list.addElement(itemSkills);
        list.addElement(itemRage);
        Object[] entries = new Object[list.size()];
        list.copyInto(entries);
        group.setItems(entries);
        this.dialogScreen = DialogFactory.create(this, info, group);
    }

    /**
     * Enters state 21 without changeState, so no cursor, slide or timer is cleared. It stores the
     * item id and the outcome states for checkDialogResult; the win state stored is 7.
     */
    public final void setPendingState(int pendingTarget, int winState, int loseState) {
        state = 21;
        this.pendingTarget = pendingTarget;
        this.winState = 7;
        this.loseState = loseState;
    }

    public final void checkDialogResult() {
        // Acts only while state 21 is pending. The dialog is rebuilt first if it was never
        // created.
        if (state == 21) {
            if (this.dialogScreen == null) {
                this.initShopItems();
            }
            if (this.dialogScreen != null) {
                if (this.dialogScreen.accepts(this.pendingTarget)) {
                    // Acceptance sets state directly, skipping changeState's resets.
                    state = (byte) this.winState;
                } else {
                    // changeState clears the mode menu's slide-out, which would otherwise fire
                    // the top menu's row at once.
                    changeState((byte) this.loseState);
                }
            }
        }
    }

    public final MIDlet getMidlet() {
        return GameMIDlet.midlet;
    }

    /**
     * Cases follow the ids given in initShopItems: 0..2 start play, 3 adds 50000 points to player
     * 0, 4 sets pendingScore to 0, and 5 sets skillCount to 4.
     */
    public final void attach(ProductItem item) {
        // The item id is printed before acting on it.
        System.out.println("" + item.getId());
        switch (item.getId()) {
            case 0:
                changeState((byte) 7);
                break;
            case 1:
                // Item 1 sets table state 0 and three reward slots with debugMode true. Item 2
                // does the same with debugMode false. Item 0 only enters play.
                this.gameData.heroScroll = 0;
                this.gameData.setTableState(0, 0);
                MahjongTable.rewardLevels = new byte[]{
                        -1, -1, -1
                };
                changeState((byte) 7);
                fadeLevel = 0;
                MahjongTable.playerHero = 0;
                MahjongTable.debugMode = true;
                break;
            case 2:
                this.gameData.setTableState(0, 0);
                MahjongTable.rewardLevels = new byte[]{
                        -1, -1, -1
                };
                changeState((byte) 7);
                fadeLevel = 0;
                MahjongTable.playerHero = 0;
                MahjongTable.debugMode = false;
                break;
            case 3:
                // Item 3 adds 50000 to player 0's money.
                MahjongTable.players[0].money += 50000;
                break;
            case 4:
                pendingScore = 0;
                break;
            case 5:
                this.gameData.skillCount = 4;
        }

    }
}
