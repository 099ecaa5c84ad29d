import java.util.Random;
import java.util.Vector;

public final class MahjongTable {

    public static boolean debugMode;
    private boolean quitRequested;
    byte mode = 0;
    private int menuIndex = 0;
    private int cardIndex = 0;
    int selectedIndex = -1;
    static int activeIndex;

    private boolean canDiscard;
    private boolean firstRun = true;
    private long timestamp;

    private int[][][] boardState;

    private GameScreen canvas;

    private static Random random;
    byte playerCount;
    /**
     * This players array is static, so every MahjongTable instance shares one array, unlike the
     * per-instance seats.
     */
    static Round[] players;
    private Round[] seats;
    private int[] lockedSlots;
    private int[] discardBuffer;
    private int[][] handMatrix;
    private boolean[] flags;
    private int[] countsLow;
    private int[] countsMid;
    private int[] countsHigh;
    private int[] countsSpecial;
    private int[] countBuffer;
    private int bonus;
    private int drawOrder;
    private byte dealCursor;
    private byte handCursor;
    private byte actionCursor;
    private byte cardVariant;
    private byte currentPlayer;
    private byte activeSlot;
    private byte focusPlayer;
    private byte nextPlayer;
    private int extraTurn;
    private byte drawCount2;
    private byte roundCount;
    private byte chosenCard;
    private byte actingPlayer;
    private int[] drawBuffer;
    private boolean hasDrawn;
    private boolean hasActed;
    private boolean hasMoved;
    private byte pickIndex;
    private byte dealerIndex;
    private byte handSize;
    private byte lastSeat;
    private boolean gameOver;
    /**
     * This is static and shared by all instances, so a change made through one table is seen by
     * the rest.
     */
    private static int animDelay = 0;
    private static int pendingTarget = 0;
    private int lastTarget;

    private static int frameCounter;
    private int activeMenu;
    private byte actionTimer;
    private int actingSlot;
    private int chowSeat;
    private int actionKind;
    private int lastArg;
    private byte actionStep;
    private String currentText;
    private String[] skillNames;
    private String[][] skillDescriptions;
    private String[] kindNames;
    private String[] mealLines;
    private String[] pungLines;
    private String[] kongLines;

    private String[] idleLines;
    private String[] wrappedLines;

    private static int frameTick;
    private static int scrollOffset;
    private boolean autoSort;
    private boolean autoDiscard;
    private int[] hpList;
    static int animFrame3;

    private static int pauseCounter;
    private static int choiceIndex;
    private int tileFaceImage;

    private int tileBackImage;
    private int tileImageId;
    private byte aiLevel;
    boolean[] learnedSkills;
    private int drawCount;

    private int scrollX;
    private boolean scrollLeft;
    private boolean scrollRight;
    private int moveFrames;
    private int moveStep;
    private int scrollOffset2;

    private String[] menuLabels;
    private int animFrame;
    private int drawY;
    private int dragIndex;
    private int dealIndex;
    int counter;
    private int buttonX;
    private int buttonWidth;
    /**
     * This value is static and starts at 2, so every table instance reads the same value until
     * code changes it.
     */
    private static int pendingBonus = 2;

    private static int emptySlotA;
    private static int emptySlotB;
    private int countBuffer2;
    byte currentPlayer2;

    private static int blinkCounter;
    private boolean[] itemSelected;
    private boolean[] boughtFlags;
    private int delayTicks;
    private int dialogIndex;
    private PurchaseEffect currentItem;
    private Vector fanList;
    private int extraCount;
    private boolean active;
    private boolean meldsComplete;

    /**
     * Holds 47 names at indices 0 to 46. "杠上开花" sits at both 22 and 43, and "役牌" at both 38 and
     * 44, so only an index tells those entries apart; a lookup by name finds the first copy.
     */
    private static String[] tileNames = {"立直", "自摸", "平和", "十三幺", "九莲宝灯", "红孔雀", "绿一色", "清老头",
            "字一色", "百万石", "十八罗汉", "四连刻", "四暗刻", "大车轮", "大三元", "大四喜", "小四喜", "人和",
            "地和", "天和", "海底捞鱼", "海底捞月", "杠上开花", "一条龙", "小三元", "清一色", "混一色", "混老头",
            "纯全带幺", "混全带幺", "三色同刻", "三连刻", "三暗刻", "三色同顺", "对对和", "七对子", "一盃口",
            "二盃口", "役牌", "断幺九", "东北新干线", "双立直", "一发", "杠上开花", "役牌", "推倒胡", "宝牌"};

    private int[][] fanEntries;
    private int score;
    /**
     * This is static, so all tables share one queue. Vector synchronizes each single call, but a
     * size check followed by a removal is still two separate steps.
     */
    private static Vector pendingJobs = new Vector();
    private static int jobsRun = 0;
    private int nextState;
    private int maxHandSize;
    private int bestTile;
    private Vector candidates;
    private int candidateTile;
    private int focusTile;
    private boolean canWin;
    private boolean allPairs;
    private int[][] bestGroups;
    private int[] bestTiles;

    static boolean drawnFlagHolder;
    static boolean isSoundOn;
    static boolean hintShown;
    private int[] chowPositions;
    private int[] discardCards;
    private int comboIndex;
    private int[][] combos;

    private byte fanCount;

    private byte blinkPhase;

    private static boolean initialized = false;
    private static boolean rewardPending = false;

    int countN;
    private boolean[] hasPassed;
    private int pendingAction;
    int countO;
    private boolean menuActive;
    private int lastClaimSeat;
    private byte actionType;
    private boolean[] cardSelected;
    private byte cardCursor;
    private byte lastTile2;
    private byte[] blockedTiles;
    private byte deckCount;
    private byte flowerCount;
    private int drawIndex;
    private byte boardLeft;
    private byte boardTop;
    private byte smallTileWidth;
    private byte smallTileHeight;
    private int[] discardPile;
    static int sharedX;
    static int sharedY;
    private int screenWidth;
    private static int animTicks = 0;
    private int extraDraws;
    static int globalIndex = 0;
    static int globalOffset = 0;
    static int globalLevel = 1;
    static byte globalMode = 0;
    /**
     * Five slots, each starting at -1.
     */
    static byte[] slotMarks = new byte[]{-1, -1, -1, -1, -1};

    /**
     * Ten bytes; only the first two start at 1 and the rest are zero.
     */
    private static byte[] seedBytes = new byte[]{1, 1, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Ten rows of four values. The first value of row k is 6*k, so row 9 gives 54; the other three
     * columns are 0, 6 and 9 in every row.
     */
    private static byte[][] altParamTable = new byte[][]{new byte[]{0, 0, 6, 9}, new byte[]{6, 0, 6, 9},
            new byte[]{12, 0, 6, 9}, new byte[]{18, 0, 6, 9}, new byte[]{24, 0, 6, 9}, new byte[]{30, 0, 6, 9},
            new byte[]{36, 0, 6, 9}, new byte[]{42, 0, 6, 9}, new byte[]{48, 0, 6, 9}, new byte[]{54, 0, 6, 9}};

    private static byte defaultFlag = 0;

    private int animFrame2;

    private int sweepAngle;

    private int dialogWidth;

    private int dialogHeight;

    private boolean confirmPending;

    private String dialogMessage;

    private int messageTimer;

    private int iconFrame;

    // Tables built here are never stored anywhere.
    static {
        // Holds 18 names. All of them also appear in tileNames except "国士无双", which has no entry
        // there.
        String[] yakumanNames = {"百万石", "大车轮", "大三元", "大四喜", "地和", "东北新干线", "国士无双", "红孔雀",
                "九莲宝灯", "绿一色", "清老头", "人和", "十八罗汉", "四暗刻", "四连刻", "天和", "小四喜", "字一色"};
        // Read as ten pairs, the first value of each pair rises by 10000 every second pair, from
        // 10000 up to 50000. The second value climbs from 10000 to 600000.
        int[] curveTable = {10000, 10000, 10000, 30000, 20000, 60000, 20000, 100000, 30000, 150000, 30000,
                210000, 40000, 280000, 40000, 360000, 50000, 450000, 50000, 600000};
        short[] creditTable = {49, 139};
        // sine of 0..90 degrees, scaled by 65536
        int[] sineTable = {0, 1143, 2287, 3429, 4571, 5711, 6850, 7986, 9120, 10252, 11380, 12504, 13625, 14742,
                15854, 16961, 18064, 19160, 20251, 21336, 22414, 23486, 24550, 25606, 26655, 27696, 28729, 29752,
                30767, 31772, 32767, 33753, 34728, 35693, 36647, 37589, 38521, 39440, 40347, 41243, 42125, 42995,
                43852, 44695, 45525, 46340, 47142, 47929, 48702, 49460, 50203, 50931, 51643, 52339, 53019, 53683,
                54331, 54963, 55577, 56175, 56755, 57319, 57864, 58393, 58903, 59395, 59870, 60326, 60763, 61183,
                61583, 61965, 62328, 62672, 62997, 63302, 63589, 63856, 64103, 64331, 64540, 64729, 64898, 65047,
                65176, 65286, 65376, 65446, 65496, 65526, 65536};
    }

}
