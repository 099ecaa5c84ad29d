/*
 * Runs one mahjong table: dealing, turns, claims, win checks, scoring and drawing. Hands and the
 * wall are kept as per-kind counts for tile codes 0-8, 9-17, 18-26 and 27-33. A seat's counts sit
 * in the man, pin, sou and honor arrays of its Round in the static players array, and the wall's
 * in countsLow to countsSpecial. advanceSetup prepares a game in stages, then tick, handleKey and
 * paint all switch on tableState. setTableState with a positive delay parks a state in
 * delayedState until tick counts stateDelay down. settleRound turns a won hand into fan entries,
 * morale and money.
 */
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * Round state machine, players and tile rules.
 * <p>
 * Holds one table's game state and turns key presses into moves. players and several counters are
 * static, so every instance shares them.
 */
public final class MahjongTable {

    /**
     * Gates several features: the key-9 skill trigger during play, the shop row opened with up,
     * lucky-hand dealing on the first pass, the computer's skill on its draw, the hero-4 swap
     * before play, the money and item row, and the energy and debuff gauges.
     */
    public static boolean debugMode;
    private boolean quitRequested;
    /**
     * Set to 0 when a game starts and to 1 by the right soft key once every seat's discard row is
     * full. With seat 0 playing a ready hero 5 in a two-seat game, tick then moves the round on to
     * state 34.
     */
    byte mode = 0;
    /**
     * Step of the state-19 swap: 0 while the cursor picks a tile of seat 0, 1 while it picks a
     * tile of seat 1.
     */
    private int swapStep = 0;
    /**
     * Position in seat 1's sorted hand chosen in swap step 1. When delayed state 10 fires while
     * tableState is 19, tick trades that tile for seat 0's swapRank tile.
     */
    private int opponentSwapRank = 0;
    /**
     * Seat whose hand was prepared on the first deal pass, or -1 when no seat was chosen.
     */
    int luckySeat = -1;
    /**
     * Seat whose skill is being cast; paint plays that seat's animation while its animating count
     * is above 0.
     */
    static int casterSeat;

    /**
     * Shows seat 1's tile faces instead of backs. Set during swap step 1 and cleared when the swap
     * is confirmed.
     */
    private boolean opponentHandShown;
    /**
     * Latch for state 34: while true, the next frame records the start time and clears the latch.
     */
    private boolean firstRun = true;
    /**
     * Time in milliseconds when state 34 began its one-second pause.
     */
    private long timestamp;

    /**
     * Preset deals indexed by a seat's luckyHand value 1 to 5; phase 0 is empty. Each phase holds
     * one or more rows of tile codes 0-33. dealPresetHand picks one row at random and takes each
     * code through takeTile, so a kind already gone from the wall is replaced by a random tile.
     */
    private int[][][] presetHands = {
        {},
        {
            {23,19,25,23,32,25,23,32,25,32,19,},
            {25,21,23,23,32,25,32,32,20,23,20,},
            {19,23,21,23,25,32,20,25,32,21,25,},
            {19,23,20,32,23,23,25,20,32,20,19,},
            {23,21,32,21,23,25,25,32,23,25,19,},
            {32,19,19,23,32,25,20,25,32,25,20,},
            {23,21,23,32,23,25,21,32,25,21,32,},
            {32,19,23,25,23,21,25,19,25,32,19,},
            {20,25,21,23,23,32,32,25,25,21,32,},
        },
        {{27,16,27,29,27,28,10,28,30,28,29,30,15,},},
        {{31,31,16,31,32,32,32,15,33,33,5,7,23,},},
        {
            {8,0,3,0,13,30,7,8,0,5,19,8,2,},
            {9,10,17,15,11,9,17,33,15,3,9,13,17,},
            {18,19,21,19,18,22,1,24,26,23,26,18,26,},
        },
        {{0,8,9,17,18,26,27,28,29,30,31,32,},},
    };

    /**
     * Screen object that owns sounds, canvas state changes and saved scores; taken from
     * GameScreen.instance at construction.
     */
    private GameScreen canvas;

    /**
     * Shared generator behind randomUpTo. It is created in the constructor, so randomUpTo needs a
     * table to have been built first.
     */
    private static Random random;
    byte playerCount = 2; //玩家数量,2为两人,3为三人,4为四人
    /**
     * Seats of the current game, rebuilt in advanceSetup stage 30 with playerCount entries. The
     * array index is the seat number used by turn logic, while each Round's seat field is what the
     * draw code uses as its screen position, 0 being the bottom.
     */
    static Round[] players;
    private Round[] seats = new Round[2];
    /**
     * Per-seat first argument to the Round constructor. Hero selection writes rewardLevels plus 1
     * into entries 1 to heroPickCount, and stage 10 overwrites entries 0 and 1 again.
     */
    private int[] seatLevels = {
        0, -1, -1, -1, -1, -1
    };
    /**
     * Per-seat third argument to the Round constructor, chosen by player count in resetRound and
     * advanceSetup.
     */
    private int[] discardBuffer;
    /**
     * 玩家手牌
     */
    private int[][] seatOrigins;
    /**
     * 玩家是否可以听牌状态
     */
    private boolean[] flags = {
        true, true, false, false
    };
    /**
     * Wall counts for tiles 0-8, the copies still left to draw. drawRandomTile, drawTileOfType and
     * takeTile take from the four wall arrays, and resetRound and stage 30 refill every entry to
     * 4.
     */
    private int[] countsLow;
    /**
     * Wall counts for tiles 9-17, indexed by tile minus 9.
     */
    private int[] countsMid;
    /**
     * Wall counts for tiles 18-26, indexed by tile minus 18.
     */
    private int[] countsHigh;
    /**
     * Wall counts for tiles 27-33, indexed by tile minus 27. Entries 4 to 6 are the kinds held
     * back when dragonsHeldBack is set.
     */
    private int[] countsSpecial;
    /**
     * Five random tiles offered in state 23. The one under offeredCursor is exchanged with seat
     * 0's swapRank tile when the delayed state fires, and the given tile takes its cell.
     */
    private int[] offeredTiles = new int[5];
    // 随机番数
    private int bonus;
    // 摸牌数
    private int autoDiscardTicks;
    /**
     * Main state code read by tick, handleKey and paint. The states are 0 hero select, 1 hand
     * swap, 2 discard, 3 chow pick, 5 kong pick and 6 ready pick. Then 7 is the result, 9 the
     * computer turn and claim checks, 10 the bottom seat's check, 11 the bottom seat's draw, 12 to
     * 15 dealing, 19 to 27 skill swaps, 33 the claim menu and 34 the drawn-game pause.
     */
    private byte tableState;
    /**
     * Position in seat 0's sorted hand under the cursor. A value equal to handSize(0) points at
     * the drawn tile.
     */
    private byte handCursor;
    /**
     * Cursor in the claim menu: 0 chow, 1 pung, 2 kong, 3 ready, 4 win. These match the claimFlags
     * indices and the icon order in the menu image.
     */
    private byte actionCursor;
    /**
     * Seat that deals and starts with 14 tiles. It passes to the next seat when another seat wins
     * or when a round ends drawn.
     */
    private byte dealerSeat;
    /**
     * Seat receiving the current deal batch; state 12 moves it on with nextPlayer.
     */
    private byte dealSeat;
    /**
     * Seat whose discard is now open to claims. It is -1 after resetRound until state 13 sets it
     * to the seat before the dealer.
     */
    private byte discardSeat;
    /**
     * Seat whose turn it is; advanceTurn moves it to the next seat.
     */
    private byte focusPlayer;
    /**
     * Seat being tested for a pung or kong claim on the current discard. paint also uses it to
     * choose the portrait for chow, pung and kong effects.
     */
    private byte meldClaimSeat;
    /**
     * Seat being tested for a win on the current discard. paint uses it to choose the portrait for
     * win effects.
     */
    private int winClaimSeat;
    /**
     * Tiles given in the current deal step: 4 on the first three passes, then 2 to the dealer and
     * 1 to the others.
     */
    private byte dealBatch;
    /**
     * Completed deal rounds. State 12 raises it each time dealing comes back to the dealer.
     */
    private byte dealPass;
    /**
     * Tile being discarded or claimed, -1 after a reset. Every discard path writes it before
     * calling placeDiscard, because placeDiscard stores chosenCard rather than its value argument.
     */
    private byte chosenCard;
    private byte winnerSeat; // 非0表示玩家输
    // 摸牌
    private int[] drawBuffer = new int[4];
    // 摸牌在进行中状态
    private boolean hasDrawn;
    // 吃碰杠胡
    private boolean winDeclined;
    /**
     * Passes the bottom seat's pung offer once after the player declined it. Cleared on use and by
     * advanceTurn.
     */
    private boolean pungDeclined;
    /**
     * Position in seat 0's hand during the ready pick; handSize(0) stands for the drawn tile.
     */
    private byte pickIndex;
    // 当前zhuang家首位
    private byte dealerIndex = 3;
    /**
     * Number of seat 0 tiles shown in the deal animation. This field is separate from the static
     * handSize(int) method, which counts a seat's concealed tiles.
     */
    private byte handSize;
    /**
     * Number of face-down tiles shown for the other seat while dealing.
     */
    private byte opponentHandSize;
    /**
     * Set once the fourth deal pass ends. drawDeal then stops drawing wall regions, and with
     * debugMode drawScreen starts showing the money row.
     */
    private boolean dealingDone;
    /**
     * Frames left in the current claim or win effect. startEffect sets 18 and tick counts it down.
     * handleTableKey ignores most keys and drawScreen hides seat 1's ready banner while it is
     * positive.
     */
    private static int effectTimer = 0;
    /**
     * Effect being played: 0 chow, 1 pung, 2 kong, 3 ready, 4 win on a discard, 5 self-drawn win.
     */
    private static int effectKind = 0;
    /**
     * Tile of the last meld recorded by updateMeldShapes, -1 after a reset.
     */
    private int lastMeldTile = -1;

    /**
     * Counts frames in which a chow, pung or kong portrait was drawn.
     */
    private static int frameCounter;
    /**
     * Seat the current effect belongs to; the ready effect reads that seat's screen position.
     */
    private int effectSeat = -1;
    /**
     * Frames left in the speech bubble. applyAction sets 11; on the next paint the effect starts,
     * the count drops to 10 and the text is chosen. tick holds turn logic until the count reaches
     * 0.
     */
    private byte actionTimer;
    /**
     * Seat that speaks. Seat 0's bubble is drawn at a fixed spot, and the others use the scroll
     * origin.
     */
    private int actingSlot = -1;
    /**
     * Seat whose discard was last claimed. When a chow, pung or kong effect ends, tick clears that
     * seat's lastDiscard.
     */
    private int claimedSeat;
    /**
     * Kind of the last applyAction call: 1 idle taunt, 3 chow, 4 pung, 5 win on a discard, 10
     * discard, 11 kong, 12 self-drawn win, 13 ready.
     */
    private int actionKind;
    /**
     * Tile passed with the action; a discard (kind 10) shows its name in the bubble.
     */
    private int actionTile = -1;
    /**
     * Step counter after a win. applyAction kind 8 reads it as a seat index, and paint advances it
     * when the bubble ends; -1 means no step is running.
     */
    private byte actionStep = -1;
    /**
     * Text currently shown in the speech bubble.
     */
    private String currentText = "";
    /**
     * Names for tile codes 0-33: three suits of nine, then four winds and three dragons. A discard
     * bubble indexes it with actionTile.
     */
    private String[] tileNames = {"一万", "二万", "三万", "四万", "五万",
            "六万", "七万", "八万", "九万", "一饼",
            "二饼", "三饼", "四饼", "五饼", "六饼",
            "七饼", "八饼", "九饼", "一条", "二条",
            "三条", "四条", "五条", "六条", "七条",
            "八条", "九条", "东风", "西风", "南风",
            "北风", "红中", "发财", "白板"};
    // 谈吐
    private String[][] tauntLines = {
            {"你的脸色比健康的便便还差唉", "快出牌啊，一分钟几十万上下呢！", "再不出牌我要喊你大哥了~"},
            {"我要是有屠龙刀我就。。。", "快点出牌呀，我的花都快谢了！", "跪求出牌~"},
            {"你再不出牌啊，俺就让你变历史！", "有点效率好不好，快点出牌啦！",
                    "不要逼我发飙啊~"},
            {"我曾经在一块很长很长的长板上抖啊抖的。", "喂喂，我都抖完了还没想好啊！",
                    "算你狠，我忍~"},
            {"马超出操、操场操马、喂马吃马草……", "马妈妈超操心、炒炒码面、饵马超吃……",
                    "马超不吃炒马面、在操场出马操……"}, {"看什么吗！没看见这么帅的啊！", "我的忍耐是有限度的！",
                    "还不出招？"},};
    /**
     * Kong lines, indexed by the speaker's hero.
     */
    private String[] kongLines = {"别人说，上帝关了一扇门，必定会为你开一扇窗", "来得正好，三缺一", "多多益善，多多益善",
            "我承认，我上钩了", "光是付出的爱是没有结果的。", "糖葫芦也不错哦",
            "失败失败", "你很讨厌"};
    /**
     * Chow lines, indexed by the speaker's hero.
     */
    private String[] chowLines = {"吃饱肚子要紧啊", "HO~ 你可以再无聊一点啦。", "这顿饭还真丰盛耶,让俺大吃一斤", "味道不错",
            "偶尔也要换换口味", "百步之外的羊肉串都别想溜"};
    /**
     * Pung lines, indexed by the speaker's hero.
     */
    private String[] pungLines = {"对的事情，做就对了，想得越多越可怕。", "有道是，礼多必诈。", "不要白不要", "比我胆子还大嘛",
            "幸福，就是拥有只属于两个人的秘密。", "来局对对碰不"};
    /**
     * Win lines, indexed by the speaker's hero; used for both kinds of win.
     */
    private String[] winLines = {"谈和也是武器之一。", "如果你感觉到阴影，别怕，那是因为背后有阳光。", "今天你和了没？",
            "低调，低调", "宝贝，想死哥哥了", "凡走过必留下痕迹，凡住过必留下邻居，凡爬过必留下楼梯。"};

    // 打牌时语音
    private String[] readyLines = {"尽人事听天命。", "万事俱备只欠温酒", "俺相信和牌绝对可以改变历史。",
            "个性再古怪的人也一定有弱点！", "天下是很大的，什么事情都是有可能的，未来在我的手中啊。",
            "敌人的敌人就是朋友。"};
    /**
     * Bubble text wrapped to 140 px, rebuilt on every frame the bubble shows.
     */
    private String[] wrappedLines;

    /**
     * Counts frames drawn by the result screen.
     */
    private static int frameTick;
    /**
     * Scroll position of the fan list on the result screen; each step moves the list 2 px.
     */
    private static int scrollOffset;
    // 是否帮你处理
    private boolean payoutPending = true;
    // 是否帮你打出
    private boolean winnerLogPending = true;
    /**
     * Morale bar widths on the result screen. Each frame they move one step toward the seats'
     * morale and stop there.
     */
    private int[] shownMorale = {80, 80};
    /**
     * Set by state 25 choice 0 and capped at 4; reset to 0 when a hero is picked.
     */
    static int luckyStars;

    /**
     * Raised by state 25 choice 1 up to 4; reset to 0 when a hero is picked.
     */
    private static int pauseCounter;
    /**
     * Choice 0 or 1 in states 24 and 25; left and right wrap between the two.
     */
    private static int choiceIndex;
    /**
     * Image id of the large tile frames, 5 to 9 by the style rolled in stage 4.
     */
    private int largeFrameImage;

    /**
     * Image id of the small tile frames, 0 to 4 by the same style.
     */
    private int smallFrameImage;
    /**
     * Image id of the wall backs, 52 to 56 by the same style.
     */
    private int wallImage;
    // 电脑水平
    private byte rewardFrames;
    // 游戏难度
    int difficulty;
    /**
     * Heroes that can be picked. Index 0 starts unlocked, and clearing story stage n unlocks index
     * n.
     */
    boolean[] heroUnlocked = {true, false, false, false, false, false};
    /**
     * One past the highest unlocked hero, recomputed on each hero-select frame.
     */
    private int unlockedHeroCount;

    /**
     * Pixel offset of the hero-select cursor. It slides 5 px per frame until it reaches 29 times
     * playerHero.
     */
    private int heroCursorX;
    /**
     * Set while the hero cursor slides left; cleared on arrival.
     */
    private boolean scrollLeft;
    /**
     * Set while the hero cursor slides right; cleared on arrival.
     */
    private boolean scrollRight;
    /**
     * Offset of the sliding hero text panel; reset to 0 on each cursor move.
     */
    private int moveFrames;
    /**
     * Acceleration for the panel slide, growing by 10 each frame.
     */
    private int moveStep;
    /**
     * First wrapped line of hero text shown; four lines fit in the panel.
     */
    private int heroTextScroll;

    /**
     * Hero description wrapped to 220 px, rebuilt on each hero-select frame.
     */
    private String[] heroTextLines;
    /**
     * Cursor position over seat 0's hand, recomputed each time the hand is drawn.
     */
    private int handCursorX;
    private int handCursorY;
    /**
     * Position of the second cursor, which marks the other hand tile of a chow in state 3.
     */
    private int chowCursorX;
    private int chowCursorY;
    /**
     * Cursor animation frame 0 to 2, advanced once per paint.
     */
    int cursorFrame;
    /**
     * Left edge for the far seat's tiles: 240 minus image 23's width minus 112.
     */
    private int tileLeft;
    /**
     * Left edge for the near seat's tiles: image 23's width plus 1.
     */
    private int tileRight;
    /**
     * Glow frame behind a newly drawn tile. drawFromWall sets it to 2 and drawPlayers counts it
     * down.
     */
    private static int drawnGlowFrame = 2;

    /**
     * Last filled discard index of seat 0, used by the state-20 swap in tick.
     */
    private static int emptySlotA;
    /**
     * Last filled discard index of seat 0, used by the state-21 swap in tick.
     */
    private static int emptySlotB;
    /**
     * Copies already written for the current kind in countTiles.
     */
    private int copiesWritten;
    /**
     * Hero-select scroll offset, kept within -5..0 and reset to 0 each round.
     */
    byte heroScroll;

    /**
     * Counts prompt frames; its parity picks black or red text for the swap prompts.
     */
    private static int blinkCounter;
    /**
     * Marks which shop slot is selected. While the item row is open, only itemIndex is true.
     */
    private boolean[] itemSelected = new boolean[5];
    /**
     * Shop items bought this round; resetRound clears every entry.
     */
    private boolean[] boughtFlags = new boolean[5];
    /**
     * Shop menu step: 0 closed, 1 browsing the row, 2 showing an item's dialog.
     */
    private int itemMenuStep;
    /**
     * Shop slot under the cursor, 0 to 4.
     */
    private int itemIndex;
    /**
     * Item shown in the detail dialog. It is created on the first frame of step 2 and cleared when
     * the dialog closes.
     */
    private PurchaseEffect currentItem;
    private Vector fanList = new Vector(); // 待结算的番种条目 {番种, 番值}
    private int tripletTally; // countUnmatched 累加的结果
    /**
     * settleRound sets it true before its checks. Any set or meld without a rank-one or rank-nine
     * tile clears it, and entries 28 and 29 need it to still be true.
     */
    private boolean allSetsHaveTerminal = true;
    /**
     * Allows one pair on the current countUnmatched search path; settleRound presets it for each
     * suit.
     */
    private boolean scoringPairTaken;

    /**
     * Display names for fan ids, indexed by the first element of each fanEntries row. Ids 43 and
     * 44 repeat the names of 22 and 38.
     */
    private static String[] fanNames = {"立直", "自摸", "平和", "十三幺", "九莲宝灯", "红孔雀", "绿一色", "清老头",
            "字一色", "百万石", "十八罗汉", "四连刻", "四暗刻", "大车轮", "大三元", "大四喜", "小四喜", "人和",
            "地和", "天和", "海底捞鱼", "海底捞月", "杠上开花", "一条龙", "小三元", "清一色", "混一色", "混老头",
            "纯全带幺", "混全带幺", "三色同刻", "三连刻", "三暗刻", "三色同顺", "对对和", "七对子", "一盃口",
            "二盃口", "役牌", "断幺九", "东北新干线", "双立直", "一发", "杠上开花", "役牌", "推倒胡", "宝牌"};

    private int[][] fanEntries; // 结算后的番种条目
    private int score; // 番值总和
    /**
     * Queued animation jobs, each an int[] laid out by addJob; processJobs advances them and
     * removes finished ones.
     */
    private static Vector pendingJobs = new Vector();
    /**
     * Total job steps processed, counted across all jobs.
     */
    private static int jobsRun = 0;
    /**
     * Ticks that tick skips before turn logic resumes; set to 3 after most discards so the table
     * pauses.
     */
    private int holdTicks;
    /**
     * Smallest leftover calcShanten has found for the suit being searched; chooseDiscard resets it
     * to 14.
     */
    private int fewestLeftover = 14;
    /**
     * Highest kind still held in the best calcShanten leftover, or -1 when none was recorded.
     */
    private int bestTile;
    /**
     * Entries {discard tile, waiting tile} appended by collectWaitingTiles and cleared by its
     * callers.
     */
    private Vector candidates = new Vector();
    /**
     * Tile that buildCandidates removed before each collectWaitingTiles call; it is copied into
     * every candidate entry.
     */
    private int discardCandidate = -1;
    /**
     * Last tile found by collectWaitingTiles to complete a hand.
     */
    private int waitTile = -1;
    /**
     * One-pair marker shared by calcShanten, countLeftoverTiles and isCompleteHand. Each of them
     * reads and writes it.
     */
    private boolean pairTaken;
    /**
     * Set by isCompleteHand when a hand of more than 12 tiles is made only of even counts.
     * settleRound reads it for seven pairs and to exclude several triplet-based fans.
     */
    private boolean allPairs;
    /**
     * Up to 14 candidate {discard, wait} pairs, sorted by discard tile. Entry 0 is the discard the
     * computer makes when it goes ready or pungs.
     */
    private int[][] bestGroups = new int[14][2];
    /**
     * Three tile codes of the chow the computer found, or three -1 values when none was found.
     */
    private int[] chowRun = new int[3];

    /**
     * Set once seat 0 has made its first discard; cleared when hands are loaded in state 13.
     */
    static boolean playerHasDiscarded;
    /**
     * Set when seat 0 declares ready; cleared when hands are loaded.
     */
    static boolean playerDeclaredReady;
    /**
     * Set when a computer seat declares ready; cleared when hands are loaded.
     */
    static boolean opponentDeclaredReady;
    /**
     * Two positions in seat 0's hand that form a chow with the claimed tile.
     */
    private int[] chowPositions = new int[2];
    /**
     * Kong choice: [0] is the hand position under the cursor, [1] the index into kongOptions.
     */
    private int[] kongChoice = new int[2];
    /**
     * Row of bonusHands picked for this round, 0 to 11.
     */
    private int bonusHandIndex;
    /**
     * Every entry is a tile code in 0–33, indexing the same order as tileNames.
     */
    private int[][] bonusHands = {
            {0,8,9,17,18,26,27,28,29,30,31,},
            {0,8,0,8,0,8,1,2,3,4,8,6,7,},
            {22,22,22,24,24,24,26,26,18,18,31,},
            {19,20,21,23,23,25,25,21,21,32,32,},
            {0,0,0,8,8,8,9,9,9,17,17,},
            {27,27,28,28,28,29,29,31,31,32,33,},
            {8,8,8,7,7,7,6,6,6,5,5,},
            {2,2,2,6,6,6,9,9,9,7,7,},
            {10,10,12,12,11,11,13,13,14,15,16,},
            {31,31,31,32,32,32,33,33,5,7,23,},
            {27,27,27,28,28,28,29,30,16,15,17,},
            {27,27,30,30,0,1,2,3,5,7,8,},
     };

    private byte fanCount;

    /**
     * Discard overview page: 0 is off, 10 shows the first rows and 5 the later rows. Any key swaps
     * 5 and 10, and the right soft key closes it.
     */
    private byte overviewPage;

    private static boolean initialized = false;
    /**
     * Set when a hero is picked. paint counts six frames, then applies the picks and clears it.
     */
    private static boolean rewardPending = false;

    /**
     * Sub-skill chosen in the hero-0 skill menu; it indexes skillReady.
     */
    int skillChoice;
    /**
     * Which hero-0 sub-skills can fire now; refreshSkillState fills it.
     */
    private boolean[] skillReady = new boolean[4];
    /**
     * Slide-in offset of the skill menu, 0 to 80 px.
     */
    private int skillMenuSlide;
    /**
     * Number of hero-0 sub-skills earned, up to 4. It is saved with the story and sets the menu
     * height.
     */
    int skillCount;
    /**
     * True while the hero-0 skill menu takes keys instead of the table.
     */
    private boolean skillMenuOpen;
    /**
     * Ticks until delayedState becomes tableState. handleTableKey ignores most keys while it is
     * positive.
     */
    private int stateDelay;
    /**
     * State to enter when stateDelay reaches zero. Some values also carry work that tick runs at
     * that moment.
     */
    private byte delayedState;
    /**
     * Hand positions picked for replacement in state 1.
     */
    private boolean[] cardSelected;
    /**
     * Cursor in state 1, wrapping over 14 positions for the dealer and 13 otherwise.
     */
    private byte cardCursor;
    /**
     * Position of seat 0's tile picked for a swap or exchange.
     */
    private byte swapRank;
    /**
     * Swap positions. Only entry 0 is filled, and a non-negative entry 0 lets a swap go ahead.
     */
    private byte[] swapChoices;
    /**
     * Cursor over offeredTiles, 0 to 4.
     */
    private byte offeredCursor;
    /**
     * 3 when three copies each of kinds 31 to 33 are held out of the wall this round, else 0.
     */
    private byte dragonsHeldBack;
    private int drawIndex;
    /**
     * Current tile frame size. drawTile changes it per call and then resets it by player count, so
     * callers set it again before using it as a step.
     */
    private byte tileWidth = 12;
    private byte tileHeight = 20;
    /**
     * Face size inside a frame; drawTile sets it by tile size.
     */
    private byte faceWidth = 13;
    private byte faceHeight = 15;
    /**
     * Indicator tiles, -1 for an empty slot. Slot 0 is rolled each round, and slots 1 to 3 fill
     * one per kong.
     */
    private int[] doraIndicators = {-1, -1, -1, -1};
    /**
     * Seat 0's money saved when a story stage is cleared.
     */
    static int storyMoney;
    /**
     * Seat 0's money carried into the next free-play game.
     */
    static int carriedMoney;
    /**
     * X of the scrolling shop hint, moving 1 px left per frame.
     */
    private int hintX = 240;
    private static int animTicks = 0;
    /**
     * Table background 1 to 5. In menu 0, drawScreen sets it to storyStage.
     */
    private int backgroundIndex;
    /**
     * Hero picked for seat 0 in hero select, 0 to 5.
     */
    static int playerHero = 0;
    /**
     * Hero for seat 1; rolled at random and kept different from playerHero.
     */
    static int opponentHero = 0;
    /**
     * Story stage, starting at 1. Clearing a stage advances it, up to 6.
     */
    static int storyStage = 1;
    /**
     * Number of hero picks made; it indexes rewardLevels.
     */
    static byte heroPickCount = 0;
    /**
     * Hero chosen for each pick slot, -1 when unset.
     */
    static byte[] rewardLevels = new byte[]{-1, -1, -1, -1, -1};

    private static byte[] seedBytes = new byte[]{1, 1, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Source rectangles {x, y, w, h} for digits 0 to 9, each 6x9 in one strip. drawNumber indexes
     * them by digit.
     */
    private static byte[][] digitClips = new byte[][]{new byte[]{0, 0, 6, 9}, new byte[]{6, 0, 6, 9},
            new byte[]{12, 0, 6, 9}, new byte[]{18, 0, 6, 9}, new byte[]{24, 0, 6, 9}, new byte[]{30, 0, 6, 9},
            new byte[]{36, 0, 6, 9}, new byte[]{42, 0, 6, 9}, new byte[]{48, 0, 6, 9}, new byte[]{54, 0, 6, 9}};

    private static byte defaultFlag = 0;

    /**
     * Frame of the full-gauge glow, cycling 0 to 2.
     */
    private int gaugeFrame;

    /**
     * Sweep in degrees of the debuff timer arc.
     */
    private int sweepAngle;

    /**
     * Growing width of the shop dialog, up to 160.
     */
    private int dialogWidth;

    /**
     * Growing height of the shop dialog, up to 160.
     */
    private int dialogHeight;

    /**
     * True when 是 is highlighted in the shop dialog.
     */
    private boolean yesSelected = true;

    /**
     * Message shown under the item text: the price, or a refusal.
     */
    private String dialogMessage;

    /**
     * Ticks the refusal message stays up after a failed purchase.
     */
    private int messageTimer;

    /**
     * Frame of the selected item icon, -1 to 2.
     */
    private int iconFrame;

    // Tables built here are never stored anywhere.
    static {
        // Holds 18 names. All of them also appear in fanNames except "国士无双", which has no entry
        // there.
        String[] yakumanNames = {"百万石", "大车轮", "大三元", "大四喜", "地和", "东北新干线", "国士无双", "红孔雀",
                "九莲宝灯", "绿一色", "清老头", "人和", "十八罗汉", "四暗刻", "四连刻", "天和", "小四喜", "字一色"};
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

	/**
	 * Reads tile image sizes and creates the shared Random. Painter image 23 must be loadable at
	 * this point.
	 */
	public MahjongTable() {
		// built here but never kept
		byte[][] offsetTable =
		{{0, 14, 55, 13,},
				{0, 0, 55, 13,},
				{0, 29, 65, 11,},};
		int[] emptySlots =
		{
				-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
				-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
				-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
				-1, -1, -1, -1, -1, -1, -1,};
		int[] emptySlotsBackup =
		{
				-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
				-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
				-1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
				-1, -1, -1, -1, -1, -1, -1,};
		// tileLeft and tileRight place the far and near hands relative to image 23. With a 40 px
		// image, tileLeft is 88 and tileRight is 41.
		tileLeft = 240 - Painter.getImage(23).getWidth() - 112;
		tileRight = Painter.getImage(23).getWidth() + 1;
		// A new Random replaces the shared one each time a table is built.
		random = new Random();
		canvas = GameScreen.instance;
	}
	
	/**
	 * Stores index in claimedSeat, then writes players[index].lastDiscardSlot into the first -1 slot of that
	 * player's sequence. If no slot is -1, nothing is written, but claimedSeat still changes.
	 */
	private void markClaimedDiscard(int index) {
		int i;
		// claimedSeat lets tick clear that seat's lastDiscard when the claim effect ends.
		claimedSeat = index;
		// fill the first free slot, then leave the loop
		for (i = 0; i < players[index].claimedSlots.length; i++)
		if (players[index].claimedSlots[i] == -1)
		{
			// lastDiscardSlot is the slot placeDiscard filled last. drawDiscards and the overview
			// highlight any discard slot listed in claimedSlots.
			players[index].claimedSlots[i] = players[index].lastDiscardSlot;
			i = players[index].claimedSlots.length;
		}
	}

	// /////////////////////////////////////////////////////////////////////
	/**
	 * 重置一局的状态
	 * @param dealer 庄家
	 */

	private void resetRound(int dealer) {
		// Shop purchases reset each round, so items can be bought again.
		for (int i = 0; i < this.boughtFlags.length; i++) {
			this.boughtFlags[i] = false;
		}
		this.chosenCard = -1;
		this.doraIndicators = new int[] { -1, -1, -1, -1 };
		// randomUpTo(26) picks a suited tile 0-26. A rank-one tile (0, 9 or 18) is moved up one,
		// so 9 becomes 10 and 18 becomes 19, which keeps settleRound's dora lookup inside each
		// suit's nine entries.
		this.doraIndicators[0] = this.randomUpTo(26);
		if (this.doraIndicators[0] % 9 == 0) {
			this.doraIndicators[0] += 1;
		}
		this.heroScroll = 0;
		this.actingSlot = -1;
		this.claimedSeat = -1;
		this.lastMeldTile = -1;
		this.actionTimer = 0;
		this.handSize = 0;
		this.opponentHandSize = 0;
		// Only seats 0 and 1 get these per-round flags cleared, whatever playerCount is.
		for (int i = 0; i < 2; i++) {
			players[i].noWinTurns = 0;
			// Clears element i of seat i's rollingDigits: index 0 for seat 0 and index 1 for seat
			// 1.
			players[i].rollingDigits[i] = 0;
			players[i].luckyHand = -1;
			players[i].moneyShield = false;
			players[i].moraleShield = false;
			players[i].lockedDigits = 0;
			players[i].doubleReward = false;
		}
		// luckySeat -1 lets state 15 choose a lucky seat again. payoutPending lets the result
		// screen move money once for the new round.
		this.luckySeat = -1;
		this.payoutPending = true;

		// Outside menu 0 each round gets a random background 1 to 5. In menu 0, drawScreen uses
		// storyStage instead.
		if (GameScreen.lastMenuIndex != 0) {
			this.backgroundIndex = this.randomUpTo(4) + 1;
		}
		dealingDone = false;
		this.hasDrawn = false;
		// With two players dealerIndex is not touched and keeps its value from the previous round.
		if (this.playerCount == 3) {
			this.dealerIndex = 2;
		} else if (this.playerCount == 4) {
			this.dealerIndex = 3;
		}
		// Two players use small tiles and one origin row. Three or four players use 20x30 tiles
		// and one origin row per other seat.
		if (this.playerCount == 2) {
			this.tileWidth = 12;
			this.tileHeight = 18;
			this.flags = new boolean[] { true, false };
			this.discardBuffer = new int[] { 0, 1 };
			this.seatOrigins = new int[][] { { 111, 120 } };
		} else {
			this.tileWidth = 20;
			this.tileHeight = 30;
			if (this.playerCount == 4) {
				this.flags = new boolean[] { true, false, true, true };
				this.discardBuffer = new int[] { 0, 1, 2, 3 };
				this.seatOrigins = new int[][] { { 128, 147 }, { 61, 124 },
						{ -6, 147 } };
			} else {
				this.flags = new boolean[] { true, false, true };
				this.discardBuffer = new int[] { 0, 1, 3 };
				this.seatOrigins = new int[][] { { 128, 147 }, { -6, 147 } };
			}
		}
		// Every tile kind starts with four copies. The four arrays hold 9 + 9 + 9 + 7 = 34 kinds,
		// matching the index ranges used by addTileCount and removeTileCount.
		this.countsLow = new int[] { 4, 4, 4, 4, 4, 4, 4, 4, 4 };
		this.countsMid = new int[] { 4, 4, 4, 4, 4, 4, 4, 4, 4 };
		this.countsHigh = new int[] { 4, 4, 4, 4, 4, 4, 4, 4, 4 };
		this.countsSpecial = new int[] { 4, 4, 4, 4, 4, 4, 4 };
		// Dealing starts with the dealer, four tiles per batch, on pass 0.
		this.dealerSeat = (byte) dealer;
		this.dealSeat = this.dealerSeat;
		this.discardSeat = -1;
		this.focusPlayer = this.dealerSeat;
		this.dealBatch = 4;
		this.dealPass = 0;

		for (int i = 0; i < players.length; i++) {
			players[i].reset();
		}

		// Two-seat games keep 14 swap flags, one per hand position, for the state-1 hand swap.
		if (players.length == 2) {
			this.cardCursor = 0;
			this.cardSelected = new boolean[14];
		}

		if (players.length == 2) {

			// randomUpTo(100) returns 0 to 100, so this fires for 5 of 101 values. tick then
			// counts bonus down by one per tick, so a new roll waits until it is back to 0.
			if (bonus == 0 && this.randomUpTo(100) < 5) {
				bonus = 1000;
			}

			dragonsHeldBack = 0;
			// Tried only while bonus is 0, and fires for 10 of 101 values.
			if (bonus == 0 && this.randomUpTo(100) < 10) {
				dragonsHeldBack = 3;
			}
			this.swapRank = 0;
			this.swapChoices = new byte[] { -1, -1, -1 };

			// bonusHands has twelve rows, 0 to 11, so every row can be picked.
			bonusHandIndex = this.randomUpTo(11);
			// 预设牌型的牌从牌墙中扣除
			if (bonus > 0) {
				// Only the first 11 codes of the row leave the wall, even for the 13-entry row.
				for (int i = 0; i < 11; i++) {
					if (this.bonusHands[bonusHandIndex][i] < 9) {
						this.countsLow[this.bonusHands[bonusHandIndex][i]] -= 1;
					} else if (this.bonusHands[bonusHandIndex][i] < 18) {
						this.countsMid[this.bonusHands[bonusHandIndex][i] - 9] -= 1;
					} else if (this.bonusHands[bonusHandIndex][i] < 27) {
						this.countsHigh[this.bonusHands[bonusHandIndex][i] - 18] -= 1;
					} else if (this.bonusHands[bonusHandIndex][i] < 34) {
						this.countsSpecial[this.bonusHands[bonusHandIndex][i] - 27] -= 1;
					}
				}
			}
			// Takes three copies each of kinds 31, 32 and 33 out of the wall. dragonsHeldBack is
			// only set while bonus is 0, so this preset and the bonusHands one never both apply
			// in the same round.
			if (dragonsHeldBack > 0) {
				this.countsSpecial[4] = this.countsSpecial[4] - 3;
				this.countsSpecial[5] = this.countsSpecial[5] - 3;
				this.countsSpecial[6] = this.countsSpecial[6] - 3;

			}

		}

		for (int i = 0; i < players.length; i++) {
			players[i].setState((byte) 0);
		}
		initialized = false;

	}

	/**
	 * 只有一张听牌时返回该牌，否则返回 -1
	 */

	private int findSingleWinTile(int seat) {
		// collectWaitingTiles appends, so the list is cleared first. Each entry carries whatever
		// discardCandidate held last.
		candidates.removeAllElements();
		collectWaitingTiles(players[seat].manCounts, players[seat].pinCounts,
				players[seat].souCounts, players[seat].honorCounts);
		// Gives -1 both when there is no waiting tile and when there are several. Element [1] of a
		// candidates entry is the tile.
		if (candidates.isEmpty() || candidates.size() > 1) {
			return -1;
		}
		return ((int[]) (candidates.elementAt(0)))[1];
	}

	/**
	 * Returns the lowest waiting tile code, because collectWaitingTiles tries kinds 0 to 33 in
	 * order and appends in that order.
	 */
	private int findFirstWinTile(int seat) {
		candidates.removeAllElements();
		collectWaitingTiles(players[seat].manCounts, players[seat].pinCounts,
				players[seat].souCounts, players[seat].honorCounts);
		// Unlike findSingleWinTile, this takes the first entry even if collectWaitingTiles found several.
		if (candidates.isEmpty()) {
			return -1;
		}
		return ((int[]) (candidates.elementAt(0)))[1];
	}
	
	/**
	 * Adds one tile of the given kind to the seat's counters, using the same 0-8 / 9-17 / 18-26 /
	 * 27+ split as the wall. It must be undone with removeTileCount using the same kind.
	 */
	private static void addTileCount(int tile, int seat) {
		if (tile < 9) {
			players[seat].manCounts[tile]++;
		} else if (tile < 18) {
			players[seat].pinCounts[tile - 9]++;
		} else if (tile < 27) {
			players[seat].souCounts[tile - 18]++;
		} else {
			players[seat].honorCounts[tile - 27]++;
		}
	}

	/**
	 * 根据玩家的副露类型生成每组要显示的三张牌
	 * 
	 * @param seat
	 */
	private void updateMeldShapes(int seat) {
		// meldCount becomes one past the last non-empty slot, so an empty slot between filled ones
		// is still counted.
		for (int i = 0; i < players[seat].melds.length; i++) {
			if (players[seat].melds[i][0] != 0) {
				players[seat].meldCount = (byte) (i + 1);
			}
		}
		for (int i = 0; i < players[seat].meldCount; i++) {
			int tile = players[seat].melds[i][1];
			if (players[seat].melds[i][0] != 0) {
				// Type 1 shows three backs (code 35), type 2 the run around its centre tile, and
				// types 3 and 4 three copies of the tile. Example: {2, 13} shows 12, 13, 14.
				switch (players[seat].melds[i][0]) {
				case 1: {
					players[seat].meldTiles[i] = new int[] { 35, 35, 35 };
					break;
				}
				case 2: {
					players[seat].meldTiles[i] = new int[] { tile - 1, tile,
							tile + 1 };
					break;
				}
				case 3:
				case 4: {
					players[seat].meldTiles[i] = new int[] { tile, tile, tile };
					break;
				}
				}
			}
		}
		// Needs at least one meld, since with meldCount 0 the index would be -1.
		this.lastMeldTile = players[seat].melds[players[seat].meldCount - 1][1];
	}

	/**
	 * Reverses addTileCount for the same kind and seat. There is no lower bound check, so removing
	 * a kind the seat does not hold leaves a negative count.
	 */
	private static void removeTileCount(int tile, int seat) {
		if (tile < 9) {
			players[seat].manCounts[tile]--;
		} else if (tile < 18) {
			players[seat].pinCounts[tile - 9]--;
		} else if (tile < 27) {
			players[seat].souCounts[tile - 18]--;
		} else {
			players[seat].honorCounts[tile - 27]--;
		}
	}

	/**
	 * Draws hands while dealing. With two seats it shows opponentHandSize backs along the top and
	 * handSize of seat 0's dealt tiles at the bottom. With more seats it draws the wall region for
	 * the seat being dealt and seat 0's tiles in up to two rows.
	 */
	private void drawDeal(int x, int y) {
		short offsetX = 0;
		short offsetY = 0;

		if (this.playerCount == 2) {

			for (int i = 0; i < this.opponentHandSize; i++) {
				// Sets a 16x26 frame for each back. The face-down row starts seven tiles left of
				// tileLeft + 70.
				this.tileWidth = 20 - 4;
				this.tileHeight = 160 - 134;
				drawTile(35, i * this.tileWidth + 70 + this.tileLeft
						- 7 * this.tileWidth, this.tileHeight + 1, false,
						10, true, false);
			}
			// Plays a dealing click every seventh frame, only with sound on and music off.
			if (GameScreen.frameCount % 7 == 0 && canvas.soundOn) {
				if (!canvas.musicOn) {
					canvas.soundPlayers[2].play(canvas.csSoundId, false, false);
				}
			}

			for (int i = 0; i < this.handSize; i++) {
				// The pool is right-aligned to seven 16-pixel slots. With handSize 3, tile 0 sits
				// at offset (0 + 4) << 4 = 64.
				drawTile(players[0].dealtTiles[i], x + this.tileRight + 50
						+ ((i + 7 - this.handSize) << 4),
						y + 320 - 1, false, 10, true, false);
			}
			return;
		}

		// Offset of the wall region for each dealing seat; seat 0 keeps 0, 0.
		switch (this.dealSeat) {
		case 1: {
			offsetX = 121;
			offsetY = 125;
			break;
		}
		case 2: {
			offsetX = (short) (this.playerCount == 4 ? 74 : 24);
			offsetY = (short) (this.playerCount == 4 ? 111 : 125);
			break;
		}
		case 3: {
			offsetX = 24;
			offsetY = 125;
			break;
		}
		}

		if ((this.dealSeat != 0)&&(!dealingDone)) {
			// The region width is 12 once dealPass reaches 3, except on pass 3 when the current
			// seat is the dealer; otherwise it is 24.
			if ((this.tableState == 12) || (this.tableState == 15)) {
				Painter.drawSpriteRegion(this.wallImage, x + offsetX, y + offsetY, 0, 23,
						(this.dealPass >= 3)
								&& ((this.dealPass != 3) || (this.dealSeat != this.dealerSeat)) ? 12
								: 24, 23, 36, (byte) 0, 11);
			}
		}

		// draw the pool tiles
		for (int i = 0; i < this.handSize; i++) {
			// Pool tiles past the seventh go in a second row 30 pixels higher, right-aligned the
			// same way. With handSize 10, tiles 7-9 use slots 4-6.
			if (i > 6) {
				drawTile(players[0].dealtTiles[i], x + this.tileWidth
						* (i + 7 - this.handSize), y
						+ 320 - 31, false, 10,
						((this.playerCount == 4) || (this.playerCount == 3)),
						false);
			} else {
				drawTile(players[0].dealtTiles[i], x + this.tileWidth
						* (i + (this.handSize < 7 ? (7 - this.handSize)
								: 0)), y + 320 - 1, false, 10,
						((this.playerCount == 4) || (this.playerCount == 3)),
						false);
			}
		}
	}

	private void rollOfferedTiles() {
		// Each entry is drawn on its own, so kinds can repeat, and the wall counts in countsLow to
		// countsSpecial are not consulted.
		for (int i = 0; i < offeredTiles.length; i++) {
			offeredTiles[i] = this.randomUpTo(33);
		}
		return;
	}

	/**
	 * Starts one effect. paint queues the matching job on the frame where effectTimer reads 17,
	 * and tick counts the timer down.
	 */
	private void startEffect(int kind, int seat) {
		effectKind = kind;
		effectTimer = 18;
		this.effectSeat = seat;
	}

	/**
	 * 根据动作类型让对应玩家切换状态
	 * 
	 * @param kind
	 *            动作类型
	 * @param tile
	 *            动作参数
	 * @param seat
	 *            目标玩家
	 */
	private void applyAction(int kind, int tile, int seat) {
		this.actionKind = kind;
		// For chow, pung, win and kind-6 claims, only seats away from screen position 0 change
		// state. Discards, kind 2 and ready speech set state 10 on the given seat.
		switch (kind) {
		case 1: {
			randomUpTo(2);
			break;

		}
		case 2: {
			players[seat].setState((byte) 10);
			break;
		}
		case 3: {
			if (players[this.focusPlayer].seat > 0) {
				players[this.focusPlayer].setState((byte) 2);
			}
			break;
		}
		case 4: {
			randomUpTo(1);
			if (players[this.meldClaimSeat].seat > 0) {
				players[this.meldClaimSeat].setState((byte) 2);
			}
			break;
		}
		case 5:
		case 12: {
			randomUpTo(1);
			if (players[this.winnerSeat].seat > 0) {
				players[this.winnerSeat].setState((byte) 8);
			}
			break;
		}
		case 6: {
			randomUpTo(1);
			if (players[this.claimedSeat].seat > 0) {
				players[this.claimedSeat].setState((byte) 1);
			}
			break;
		}
		case 8: {
			// actionStep is used as a seat index here, so only values 0 to 3 act.
			if (this.actionStep < 4) {
				players[this.actionStep].setState((byte) 9);
			}
			break;
		}
		case 10: {
			players[seat].setState((byte) 10);
			break;
		}
		case 13: {
			System.out.println("报听说话");
			players[seat].setState((byte) 10);
			break;
		}

		}
		// These are set for every kind, including ones the switch does not handle.
		this.actionTimer = 11;
		this.actingSlot = seat;
		this.actionTile = tile;
	}

	/**
	 * Draws the round result: the winner's portrait, a scrolling fan list with its total, each
	 * seat's money and change, morale bars and the winning hand. It also pays out money once per
	 * round.
	 */
	private void drawResultScreen() {
		Painter.drawImage(12, 0, 0, 20, (byte) 0, 0);

		frameTick = (frameTick + 1);

		// The title image follows the winner: playerHero when seat 0 wins, otherwise opponentHero.
		switch (this.winnerSeat == 0 ? playerHero : opponentHero) {
		case 0: {
			Painter.drawImage(58, (240 - Painter.getImage(58).getWidth()) / 2, 11, 20,
					(byte) 0, 0);
			break;
		}
		case 1: {
			Painter.drawImage(60, (240 - Painter.getImage(60).getWidth()) / 2, 11, 20,
					(byte) 0, 0);
			break;
		}
		case 2: {
			Painter.drawImage(63, (240 - Painter.getImage(63).getWidth()) / 2, 11, 20,
					(byte) 0, 0);
			break;
		}
		case 3: {
			Painter.drawImage(66, (240 - Painter.getImage(66).getWidth()) / 2, 11, 20,
					(byte) 0, 0);
			break;
		}
		case 4: {
			Painter.drawImage(69, (240 - Painter.getImage(69).getWidth()) / 2, 11, 20,
					(byte) 0, 0);
			break;
		}
		case 5: {
			Painter.drawImage(72, (240 - Painter.getImage(72).getWidth()) / 2, 11, 20,
					(byte) 0, 0);
			break;
		}
		}
		Painter.drawMask((byte) 7, 10, Painter.getImage(72).getHeight() + 12, 220, 36, 1);
		Painter.drawPrimitive((byte) 1, 10, Painter.getImage(72).getHeight() + 10, 220, 40, true,
				20, 0xffffff, 0);
		Painter.drawPrimitive((byte) 1, 10, Painter.getImage(72).getHeight() + 10, 220, 40,
				false, 20, 0x000000, 0);
		Painter.drawPrimitive((byte) 1, 12, Painter.getImage(72).getHeight() + 12, 216, 36,
				false, 20, 0x000000, 0);

		// =========================分数========================
		String[] result = new String[this.fanEntries.length
				+ players.length];
		int fanTotal = 0;
		// Each fan line is the name, dashes and value in 番. It blinks between black and red every
		// other frame and moves up with scrollOffset.
		for (int i = 0; i < this.fanEntries.length; i++) {
			result[i] = new StringBuffer(String.valueOf(fanNames[this.fanEntries[i][0]]))
					.append(" ------- ").append(this.fanEntries[i][1]).append(
							"番").toString();
			Painter.drawText((byte) 4, result[i], (240 - GameScreen.font
					.stringWidth(result[i])) / 2, Painter.getImage(72).getHeight()
					+ 60 + i * GameScreen.font.getHeight() - (scrollOffset << 1),
					20, (GameScreen.frameCount % 2 == 0 ? 0x000000 : 0xff0000),
					1);
			fanTotal += this.fanEntries[i][1];
		}
		// The total line sits one row below the last fan line and scrolls with it.
		Painter.drawText((byte) 4, new StringBuffer("总番数").append("-------").append(
				fanTotal).toString(), (240 - GameScreen.font
				.stringWidth(new StringBuffer("总番数").append("-------").append(
						fanTotal).toString())) / 2, Painter.getImage(72).getHeight()
				+ 60 + (this.fanEntries.length + 1)
				* GameScreen.font.getHeight()
				- (scrollOffset << 1), 20, (GameScreen.frameCount % 2 == 0 ? 0x000000
				: 0xff0000), 1);

		// The score list scrolls up 2 pixels per frame. Once its bottom would pass above the
		// start, the scroll restarts. With 3 rows of height 16 that happens when scrollOffset passes
		// 49.
		if (50 + this.fanEntries.length * GameScreen.font.getHeight()
				- (scrollOffset << 1) < 0) {
			scrollOffset = 0;
		}
		Painter.drawMask((byte) 7, 0, 0, 240, 320, 1);
		scrollOffset++;

		// ===================COINS==============================
		int labelWidth = GameScreen.font.stringWidth("本局输赢");
		Painter.drawText((byte) 4, "本局输赢", (240 - labelWidth) / 2, Painter.getImage(72).getHeight()
				+ 50, 20, 0x000000, 0);
		Painter.drawText((byte) 4, "剩余家当", (240 - 5) - labelWidth, Painter.getImage(72).getHeight()
				+ 50, 20, 0x000000, 0);
		// payoutPending is set by resetRound and cleared here, so money moves once per round even
		// though this runs every frame. The winner gains its own moneyChange and the other of seats 0 and
		// 1 loses its own moneyChange.
		if (this.payoutPending) {
			if (this.winnerSeat == 0) {
				players[this.winnerSeat].money = players[this.winnerSeat].money
						+ players[this.winnerSeat].moneyChange;
				System.out.println("玩家赢的钱:" + players[this.winnerSeat].moneyChange);
				players[1].money = players[1].money
						- players[1].moneyChange;
				for (int i = 0; i < players.length; i++) {
					System.out.println("PLAYER[i].money:::"
							+ players[i].money);
				}
			} else {
				players[this.winnerSeat].money = players[this.winnerSeat].money
						+ players[this.winnerSeat].moneyChange;
				System.out.println("玩家输的钱:" + players[0].moneyChange);
				players[0].money = players[0].money
						- players[0].moneyChange;
				for (int i = 0; i < players.length; i++) {
					System.out.println("PLAYER[i].money:::"
							+ players[i].money);
				}
			}

			this.payoutPending = false;
		}

		// Money is drawn right-aligned at x 220 and the winner's row is always the upper one. With
		// winnerSeat 0, seat 0 sits at +70 and seat 1 at +123; otherwise seat 0 is at +120 and
		// seat 1 at +70, each plus 13.
		for (int i = 0; i < players.length; i++) {
			drawNumber(
					players[i].money,
					240 - 20,
					Painter.getImage(72).getHeight()
							+ 13
							+ (this.winnerSeat == 0 ? 70 + 53 * i
									: 120 - 50 * i), digitClips, 91, 1,
					0);
		}
		// Four label cells from image 114 mark the two rows, 50 px apart.
		Painter.drawSpriteRegion(114, 10, Painter.getImage(72).getHeight() + 73, 0, 0, 29, 15, 20,
				(byte) 0, 0);
		Painter.drawSpriteRegion(114, (240 - Painter.getImage(90).getWidth()) / 2 - 15, Painter
				.getImage(72).getHeight()
				+ 73, 29, 0, 11, 15, 20, (byte) 0, 0);
		Painter.drawSpriteRegion(114, 10, Painter.getImage(72).getHeight() + 73 + 50, 0, 15, 29, 15,
				20, (byte) 0, 0);
		Painter.drawSpriteRegion(114, (240 - Painter.getImage(90).getWidth()) / 2 - 15, Painter
				.getImage(72).getHeight()
				+ 73 + 50, 29, 15, 11, 15, 20, (byte) 0, 0);
		// The winner's name is red on the upper row, the other seat's black below.
		if (this.winnerSeat == 0) {
			Painter.drawText((byte) 4, Round.names[playerHero],
					Painter.getImage(114).getWidth() + 5, Painter.getImage(72)
							.getHeight()
							+ 73, 20, 16711680, 0);
			Painter.drawText((byte) 4, Round.names[opponentHero],
					Painter.getImage(114).getWidth() + 5, Painter.getImage(72)
							.getHeight()
							+ 73 + 50, 20, 0x000000, 0);
		} else {
			Painter.drawText((byte) 4, Round.names[opponentHero],
					Painter.getImage(114).getWidth() + 5, Painter.getImage(72)
							.getHeight()
							+ 73, 20, 16711680, 0);
			Painter.drawText((byte) 4, Round.names[playerHero],
					Painter.getImage(114).getWidth() + 5, Painter.getImage(72)
							.getHeight()
							+ 73 + 50, 20, 0x000000, 0);
		}
		if (this.winnerSeat > 1) {
			System.out.println("winer大于1了!");
		}
		// winnerLogPending is cleared on first use, so the winner log prints once.
		if (this.winnerLogPending) {
			this.winnerLogPending = false;
			System.out.println("WINER:" + this.winnerSeat);
			System.out.println("PLAYER[WINER].moneyd:"
					+ players[this.winnerSeat].moneyChange);
			System.out
					.println("PLAYER[(WINER==0?1:0):"
							+ ((this.winnerSeat == 0) ? 1 : 0));
			System.out.println("PLAYER[(WINER==0?1:0)].moneyd:"
					+ players[((this.winnerSeat == 0) ? 1 : 0)].moneyChange);
		}
		// Each seat shows its moneyChange beside its row.
		players[this.winnerSeat].showNumber(players[this.winnerSeat].moneyChange, (240 - Painter.getImage(90).getWidth()) / 2, Painter.getImage(72).getHeight()+ 68);
		players[((this.winnerSeat == 0) ? 1 : 0)].showNumber(players[((this.winnerSeat == 0) ? 1 : 0)].moneyChange, (240 - Painter.getImage(90).getWidth()) / 2,Painter.getImage(72).getHeight()+ 118);
		// Each 士气 label is drawn twice, black one pixel lower and further right, then yellow on
		// top.
		for (int i = 0; i < 2; i++) {
			Painter.drawText((byte) 4,
					new StringBuffer("士气").toString(), Painter.getImage(
							114).getWidth()
							+ 5 + 1, Painter.getImage(72).getHeight() + 100 + 1
							- GameScreen.font.getHeight()
							+ 8 + i * 50, 20, 0x000000, 0);
			Painter.drawText((byte) 4,
					new StringBuffer("士气").toString(), Painter.getImage(
							114).getWidth() + 5, Painter.getImage(72)
							.getHeight()
							+ 100 - GameScreen.font.getHeight()
							+ 8 + i * 50, 20, 0xffff00, 0);
		}
		// The winner's bar goes on the upper row and the other seat's below, matching the money
		// rows.
		if (this.winnerSeat == 0) {
			this.drawMoraleBar(79, Painter.getImage(72).getHeight() + 100,
					this.winnerSeat);
			this.drawMoraleBar(79,
					Painter.getImage(72).getHeight() + 150, 1);

			// The winner's bar grows one pixel per frame up to its morale. The loser's bar shrinks
			// but is kept from going below its morale.
			shownMorale[this.winnerSeat]++;
			if (shownMorale[this.winnerSeat] > players[this.winnerSeat].morale) {
				shownMorale[this.winnerSeat] = players[this.winnerSeat].morale;

			}
			shownMorale[1]--;
			if ((shownMorale[1] < players[1].morale)) {
				shownMorale[1] = players[1].morale;
			}

		} else {
			this.drawMoraleBar(79, Painter.getImage(72).getHeight() + 100,
					this.winnerSeat);
			this.drawMoraleBar(79,
					Painter.getImage(72).getHeight() + 150, 0);
			shownMorale[this.winnerSeat]++;
			if (shownMorale[this.winnerSeat] > players[this.winnerSeat].morale) {
				shownMorale[this.winnerSeat] = players[this.winnerSeat].morale;

			}
			shownMorale[0]--;
			if ((shownMorale[0] < players[0].morale)) {
				shownMorale[0] = players[0].morale;
			}
		}

		for (int i = 0; i < players[this.winnerSeat].handTileCount; i++) {
							// The winning hand is right-aligned to 14 slots 12 pixels apart. With
							// handTileCount 5, tile 0 is drawn at 35 + 9 * 12 = 143.
							drawTile(
									players[this.winnerSeat].handTiles[i],
									35 +

									(14 - (players[this.winnerSeat].handTileCount)
											+ i) * 12,
									310,
									true,
									10,
									false,
									false);
		}

	}

	/**
	 * Draws one morale bar at row y: a black 82x5 box with a green outline, filled yellow for
	 * shownMorale[seat] px starting at x 80.
	 */
	private void drawMoraleBar(int x, int y, int seat) {
		Painter.drawPrimitive(
				(byte) 1,
				79, y , 82, 5, true,
				20, 0, 0);
		Painter.drawPrimitive(
				(byte) 1,
				79, y , 82, 5, false,
				20, 0x00ff00, 0);
		Painter.drawPrimitive(
				(byte) 1,
				80, y + 1, shownMorale[seat], 3,
				true, 20, 16776960, 0);
		// morale is clamped to 0..80 so the filled bar, 80 wide at most, stays inside the 82-pixel
		// frame. The clamp runs after the bar is drawn, so it affects the next frame.
		for (int i = 0; i < players.length; i++) {
			if (players[i].morale < 0) {
				players[i].morale = 0;
			}

			if (players[i].morale > 80) {

				players[i].morale = 80;
			}
		}
	}

    /**
     * Sets its own size fields and leaves tileWidth and tileHeight set by playerCount (12×20 for two
     * players, otherwise 16×26), not by `large`. Every caller therefore resets them to 16/26
     * before each call, because the tile x step depends on them.
     */
    private void drawTile(int tile, int x, int y, boolean selected, int layer, boolean large, boolean highlighted) {
        if (!large) {
            tileWidth = 12;
            tileHeight = 20;
        } else {
            tileWidth = 16;
            tileHeight = 26;
        }

        if (!large) {
            faceWidth = 10;
            faceHeight = 13;
        } else {
            faceWidth = 13;
            faceHeight = 15;
        }

        // Faces come from a sheet of nine per row, at column tile % 9 and row tile / 9. Tile 12
        // takes column 3 of row 1.
        if (tile < 34) {
            // The face is lifted above its frame: 8 px for a selected or highlighted large tile, 4
            // px for other large tiles and 6 px for small ones. The face goes on layer and the
            // frame on layer - 1.
            Painter.drawSpriteRegion(large ? 51 : 50, GameScreen.scrollX + x + 1, GameScreen.scrollY + y - (large ? (selected || highlighted) ? 8 : 4 : 6), faceWidth * (tile % 9), faceHeight * (tile / 9) + ((selected || highlighted) ? 0 : 0), faceWidth, faceHeight, 36, (byte) 0, layer);
            // Frame column 4 marks a highlighted tile, column 1 a selected one, column 0 a plain
            // one.
            Painter.drawSpriteRegion(large ? largeFrameImage : smallFrameImage, GameScreen.scrollX + x, GameScreen.scrollY + y, highlighted ? tileWidth * 4 : selected ? tileWidth : 0, 0, tileWidth, tileHeight, 36, (byte) 0, layer - 1);
        } else {
            // Codes 34 and up draw only a frame, column 3 if selected and 2 otherwise; 35 is used
            // as the tile back.
            Painter.drawSpriteRegion(large ? largeFrameImage : smallFrameImage, GameScreen.scrollX + x, GameScreen.scrollY + y, (selected ? 3 : 2) * tileWidth, 0, tileWidth, tileHeight, 36, (byte) 0, layer);
        }

        if (playerCount == 2) {
            tileWidth = 12;
            tileHeight = 20;
        } else {
            tileWidth = 16;
            tileHeight = 26;
        }
    }

    /**
     * Draws seat 0's hand and cursor for the chow, kong and ready picks. In two-seat games slots
     * are right-aligned to seven places, so with 13 tiles slot 0 sits six tiles left of the base.
     * The hand moves 20 px further right while chosenCard is -1. The selected tile is lifted 6 px,
     * and in state 3 both chow positions are.
     */
    private void drawHand(int selected, int baseX, int baseY, int extra) {
        tileWidth = 16;
        tileHeight = 26;


        if (playerCount == 2) {
            int slot = players[0].handTileCount - 1;
            while (slot > -1) {
                tileWidth = 16;
                tileHeight = 26;

                drawTile(players[0].handTiles[slot], (slot + 7 - players[0].handTileCount) * tileWidth + baseX + tileRight + (chosenCard == -1 ? 50 : 30), baseY + 320 - ((tableState == 3 ? chowPositions[0]==slot||chowPositions[1]==slot:selected == slot) ? 6 : 1), false, 10, true, false);
                slot--;          
            }
            if (tableState == 6) {
                tileWidth = 16;
                tileHeight = 26;

                // A selection equal to handTileCount points at the drawn tile, so the cursor moves to the
                // fixed drawn-tile spot at x = 224 (240 − 16).
                if (selected >= players[0].handTileCount && players[0].drawnTile >= 0) {
                    handCursorX = 224;
                    handCursorY = 317;
                } else {
                    handCursorX = (selected + 7 - players[0].handTileCount) * tileWidth + 4 + baseX + tileRight + 42 - ((chosenCard == -1) ? -4 : 16);
                    handCursorY = baseY + 285;
                }

                Painter.drawSpriteRegion(13, baseX + handCursorX, handCursorY + baseY, 13 * cursorFrame, 0, 13, 21, 36, (byte) 0, 30);
            } else {
                if (selected >= players[0].handTileCount && players[0].drawnTile >= 0) {
                    handCursorX = 224;
                    handCursorY = 317;
                } else {
                    handCursorX = (selected + 7 - players[0].handTileCount) * 16 + 4 + baseX + tileRight + (chosenCard == -1 ? 46 : 26);
                    handCursorY = baseY + 285;
                }
                
                // The chow state adds a second cursor over chowPositions[1].
                if (tableState == 3) {

                    chowCursorX = baseX + tileRight + 26 + (chowPositions[1] + 7 - players[0].handTileCount) * 16 + 4;
                    chowCursorY = baseY + 320 - 8-25-2;
                    Painter.drawSpriteRegion(13, chowCursorX, chowCursorY, 13 * cursorFrame, 0, 13, 21, 36, (byte) 0, 80);
                }
                
                Painter.drawSpriteRegion(13, handCursorX, handCursorY, 13 * cursorFrame, 0, 13, 21, 36, (byte) 0, 80);
            }
        }

        if (players[0].drawnTile >= 0) {
            tileWidth = 16;
            tileHeight = 26;

            // The drawn tile sits apart at the right edge, 240 − tileWidth, whatever the hand
            // size.
            drawTile(players[0].drawnTile, baseX + 240 - tileWidth, baseY + 320 - ((selected == players[0].handTileCount) ? 6 : 1), false, 10, true, false);
        }
    }

    /**
     * Draws every seat's Round, then morale bars. Seat 0's bar is at the bottom right, growing
     * leftwards from left + 83. Every other seat draws seat 1's bar at the top left. Bars below 30
     * flicker between two source rows, and debugMode adds the energy and debuff gauges.
     */
    private void drawScores() {
        int player = 0;

        while (player < playerCount) {
            players[player].draw();
            int index = 0;
            // Morale values are clamped to 0–80 before any bar is drawn, so the source width never goes
            // negative or past the strip. This runs once per seat and repeats the same clamp.
            while (index < players.length) {
                if (players[index].morale < 0) {
                    players[index].morale = 0;
                }
                if (players[index].morale > 80) {
                    players[index].morale = 80;
                }
                
                index++;
            }

            if (player == 0) {
                int left = 240 - Painter.getImage(89).getWidth();

                Painter.drawSpriteRegion(89, left, 260, 0, 14, 86, 28, 20, (byte) 1, 0);

                if (players[0].morale < 30) {
                    Painter.drawSpriteRegion(89, left + 83 - players[0].morale, 263, 3, (GameScreen.frameCount % 2 == 0) ? 0 : 7, players[0].morale, 7, 20, (byte) 1, 0);
                } else {
                    Painter.drawSpriteRegion(89, left + 83 - players[0].morale, 263, 3, 7, players[0].morale, 7, 20, (byte) 1, 0);
                }

                if (debugMode) {
                    drawEnergyGauge(0, 240 - Painter.getImage(23).getWidth() - 23, 195);
                    drawDebuffTimer(0, 240 - Painter.getImage(23).getWidth() / 2 - 10, 190);
                }

            } else {
                Painter.drawSpriteRegion(89, 0, 104, 0, 14, 86, 28, 20, (byte) 0, 0);

                if (players[1].morale < 30) {
                    Painter.drawSpriteRegion(89, 3, 107, 3, (GameScreen.frameCount % 2 == 0) ? 0 : 7, players[1].morale, 7, 20, (byte) 0, 0);
                } else {
                    Painter.drawSpriteRegion(89, 3, 107, 3, 7, players[1].morale, 7, 20, (byte) 0, 0);
                }

                if (debugMode) {
                    drawEnergyGauge(1, Painter.getImage(23).getWidth(), 38);
                    drawDebuffTimer(1, Painter.getImage(23).getWidth() / 2 - 10, 30);
                }
            }
            
            player++;
        }

    }

    /**
     * meldCount is the number of melds. Each meld takes a 3 × 16 = 48 px block along the bottom
     * row for dealer 0.
     */
    private void drawMelds(int player, int x, int y) {
        int[] values = null;
        int meld = 0;
        while (meld < players[player].meldCount) {
            int tile = players[player].melds[meld][1];

            // Layout follows the seat's screen position. The bottom row builds its tiles from each
            // meld's type, while other positions draw the meldTiles prepared by updateMeldShapes,
            // one meld per row 26 px apart.
            switch (players[player].seat) {
                case 0:
                    switch (players[player].melds[meld][0]) {
                        // A concealed kong shows three backs, plus its face lifted 5 px over the
                        // middle back.
                        case 1: {
                            values = new int[]{35, 35, 35};
                            tileWidth = 16;
                            tileHeight = 26;
                            int tileX = x + tileRight - 65 + (meld * (3 * tileWidth) + tileWidth);
                            drawTile(tile, tileX, y + 320 - 1 - 5, true, 12, true, true);
                            break;
                        }

                        case 2:
                            values = new int[]{tile - 1, tile, tile + 1};
                            break;

                        case 3:
                        case 4:
                            values = new int[]{tile, tile, tile};
                            // An open kong gets its fourth copy drawn lifted over the middle copy.
                            if (players[player].melds[meld][0] == 4) {
                                tileWidth = 16;
                                tileHeight = 26;
                                int tileX = x + tileRight - 65 + (meld * (3 * tileWidth) + tileWidth);
                                drawTile(tile, tileX, y + 320 - 1 - 5, true, 12, true, true);
                            }
                            break;
                    }

                    for (int k = 0; k < values.length; k++) {
                        tileWidth = 16;
                        tileHeight = 26;
                        int value = values[k];
                        int tileX = x + tileRight - 65 + (meld * (3 * tileWidth) + k * tileWidth);
                        drawTile(value, tileX, y + 320 - 1, true, 10, true, true);
                    }
                    break;

                case 1:
                    for (int k = 0; k < players[player].meldTiles[meld].length; k++) {
                        tileWidth = 16;
                        tileHeight = 26;
                        drawTile(players[player].meldTiles[meld][k], x + tileLeft + 130 + k * tileWidth, y + (0 + meld * tileHeight + tileHeight), true, 12, true, false);
                    }
                    break;

                case 2:
                    for (int k = 0; k < players[player].meldTiles[meld].length; k++) {
                        tileWidth = 16;
                        tileHeight = 26;
                        drawTile(players[player].meldTiles[meld][k], x + (playerCount == 4 ? 67 : 0) + k * tileWidth, y + (playerCount == 4 ? 0 : 72) + meld * tileHeight + tileHeight, true, 10, true, false);
                        System.out.println("eeeeeeeeeeeeeeeeeee");
                    }
                    break;

                case 3:
                    for (int k = 0; k < players[player].meldTiles[meld].length; k++) {
                        tileWidth = 16;
                        tileHeight = 26;
                        drawTile(players[player].meldTiles[meld][k], x + k * tileWidth, y + 72 + meld * tileHeight + tileHeight, true, 10, true, false);
                        System.out.println("ffffffffffffffffff");
                    }
                    break;
            }
            
            meld++;
        }

        // The table background is drawn again on each call, except on the result screen.
        if (tableState != 7) {
            drawScreen();
        }

        if (player == 0 || playerCount == 2) {
            return;
        }

        // Only other seats in three- or four-seat games reach here. They draw outlines of the
        // discard areas and the indicator tiles at y 103.
        Painter.drawPrimitive((byte) 1, x + 67, y, 36, 72, true, 20, 0xFFFFFF, 3);
        Painter.drawPrimitive((byte) 1, x, y + 72, 36, 72, true, 20, 0xFFFFFF, 3);
        Painter.drawPrimitive((byte) 1, x + 140, y + 72, 36, 72, true, 20, 0xFFFFFF, 3);

        for (int k = 0; k < doraIndicators.length; k++) {
            if (doraIndicators[k] >= 0) {
                tileWidth = 16;
                tileHeight = 26;
                drawTile(doraIndicators[k], 64 + k * tileWidth, 103, true, 100, true, false);
                System.out.println("gggggggggggggg");
            }
        }
    }

    /**
     * In two-seat games each seat's discards are drawn in rows of nine, stopping at the first -1.
     * Seat 0 runs from the lower area downwards, and seat 1 is mirrored from the right edge
     * upwards. Claimed slots get the highlighted frame.
     */
    private void drawDiscards(int x, int y) {
        if (playerCount == 2) {
            if (playerCount == 2) {
            }

            int index = 0;
            while (index < players[0].discards.length) {
                boolean selected = false;
                for (int k = 0; k < players[0].claimedSlots.length; k++) {
                    if (index == players[0].claimedSlots[k]) {
                        selected = true;
                    }
                }

                if (players[0].discards[index] == -1) {
                    index = players[0].discards.length;
                } else {
                    tileWidth = 16;
                    tileHeight = 26;

                    // Each range subtracts a multiple of nine, so the column is index % 9 and the
                    // row is index / 9. Index 11 sits in column 2 of row 1.
                    if (index < 9) {
                        drawTile(players[0].discards[index], x + index * tileWidth + tileWidth / 2, y + 168 + 40 + (index / 9) * tileHeight, true, 10, true, selected);
                    } else if ((index >= 9) && (index < 18)) {
                        drawTile(players[0].discards[index], x + (index - 9) * tileWidth + tileWidth / 2, y + 168 + 40 + (index / 9) * tileHeight, true, 10, true, selected);
                    } else if ((index >= 18) && (index < 27)) {
                        drawTile(players[0].discards[index], x + (index - 18) * tileWidth + tileWidth / 2, y + 168 + 40 + (index / 9) * tileHeight, true, 10, true, selected);
                    } else if ((index >= 27) && (index < 36)) {
                        drawTile(players[0].discards[index], x + (index - 27) * tileWidth + tileWidth / 2, y + 168 + 40 + (index / 9) * tileHeight, true, 10, true, selected);
                    }
                }
                
                index++;
            }

            index = 0;
            while (index < players[1].discards.length) {
                boolean selected = false;
                for (int k = 0; k < players[1].claimedSlots.length; k++) {
                    if (index == players[1].claimedSlots[k]) {
                        selected = true;
                    }
                }

                if (players[1].discards[index] == -1) {
                    index = players[1].discards.length;
                } else {
                    tileWidth = 16;
                    tileHeight = 26;

                    if (index < 9) {
                        drawTile(players[1].discards[index], x + 240 - tileWidth - tileWidth / 2 - index * tileWidth, y + 68 + 70 - (index / 9) * tileHeight, true, 10, true, selected);
                    } else if ((index >= 9) && (index < 18)) {
                        drawTile(players[1].discards[index], x + 240 - tileWidth - tileWidth / 2 - (index - 9) * tileWidth, y + 68 + 70 - (index / 9) * tileHeight, true, 10, true, selected);
                    } else if ((index >= 18) && (index < 27)) {
                        drawTile(players[1].discards[index], x + 240 - tileWidth - tileWidth / 2 - (index - 18) * tileWidth, y + 68 + 70 - (index / 9) * tileHeight, true, 10, true, selected);
                    } else if ((index >= 27) && (index < 36)) {
                        drawTile(players[1].discards[index], x + 240 - tileWidth - tileWidth / 2 - (index - 27) * tileWidth, y + 68 + 70 - (index / 9) * tileHeight, true, 10, true, selected);
                    }
                }
                
                index++;
            }
            return;
        }

        // With three or four players only each seat's picked tile is shown, at a spot chosen by
        // that seat's dealer position. The bottom seat's lastDiscard is hidden in stage 2.
        for (int seat = 0; seat < players.length; seat++) {
            if (players[seat].lastDiscard != -1) {
                switch (players[seat].seat) {
                    case 0:
                        if (tableState != 2) {
                            drawTile(players[seat].lastDiscard, x + 74, y + 143, true, 20, true, false);
                        }
                        break;

                    case 1:
                        drawTile(players[seat].lastDiscard, x + 129, y + 131, true, 10, true, false);
                        break;

                    case 2:
                        if (playerCount == 4) {
                            drawTile(players[seat].lastDiscard, x + 74, y + 118, true, 10, true, false);
                        } else {
                            drawTile(players[seat].lastDiscard, x + 24, y + 131, true, 10, true, false);
                        }
                        break;

                    case 3:
                        drawTile(players[seat].lastDiscard, x + 24, y + 131, true, 10, true, false);
                        break;
                }
            }
        }
    }

    /**
     * Expands the four count arrays into handTiles as tile indices and leaves the total in
     * handTileCount. manCounts gives 0–8, pinCounts 9–17, souCounts 18–26 and honorCounts from 27.
     * handTiles must hold the full total.
     */
    private void countTiles(int player) {
        players[player].handTileCount = 0;
        int kind = 0;
        while (kind < players[player].manCounts.length) {
            copiesWritten = 0;
            // copiesWritten only counts copies; a count of 3 for kind 4 writes 4, 4, 4.
            while (players[player].manCounts[kind] - copiesWritten > 0) {
                players[player].handTiles[players[player].handTileCount] = kind;
                players[player].handTileCount++;
                copiesWritten++;
            }
            kind++;
        }
        kind = 0;
        while (kind < players[player].pinCounts.length) {
            copiesWritten = 0;
            while (players[player].pinCounts[kind] - copiesWritten > 0) {
                players[player].handTiles[players[player].handTileCount] = kind + 9;
                players[player].handTileCount++;
                copiesWritten++;
            }
            kind++;
        }
        kind = 0;
        while (kind < players[player].souCounts.length) {
            copiesWritten = 0;
            while (players[player].souCounts[kind] - copiesWritten > 0) {
                players[player].handTiles[players[player].handTileCount] = kind + 18;
                players[player].handTileCount++;
                copiesWritten++;
            }
            kind++;
        }
        kind = 0;
        while (kind < players[player].honorCounts.length) {
            copiesWritten = 0;
            while (players[player].honorCounts[kind] - copiesWritten > 0) {
                players[player].handTiles[players[player].handTileCount] = kind + 27;
                players[player].handTileCount++;
                copiesWritten++;
            }
            kind++;
        }
    }

    /**
     * handTiles and handTileCount are rebuilt from the counts for every seat on every frame before drawing.
     * Draw code never has to keep them in sync.
     */
    private void drawPlayers() {
        int seat = 0;
        while (seat < players.length) {
            int baseX = GameScreen.scrollX;
            int baseY = GameScreen.scrollY;
            countTiles(seat);

            switch (players[seat].seat) {
                case 0: {
                    // The cursor and lifted tile appear only in the states where seat 0 picks a
                    // tile: 2, 3, 5 and 6.
                    int interactive = (tableState == 3 || tableState == 5 || tableState == 6 || tableState == 2) ? 1 : 0;

                    if (playerCount == 2) {
                        int slot = 0;
                        while (slot < players[seat].handTileCount) {
                            tileWidth = 16;
                            tileHeight = 26;
                            // Seat 0's tiles are right-aligned to seven slots and sit 20 px
                            // further right when no tile is drawn. The winner's tiles get the
                            // selected frame once delayed state 7 is set, and in state 19 the
                            // swapRank tile is highlighted.
                            drawTile(players[seat].handTiles[slot], baseX + tileRight + ((players[0].drawnTile < 0) ? 50 : 30) + (slot + 7 - players[seat].handTileCount) * tileWidth, baseY + 320 - ((handCursor == slot && interactive != 0) ? 6 : 1), (delayedState == 7 && winnerSeat == seat), 10, true, tableState == 19 && slot == swapRank);
                            slot++;
                        }

                        if (interactive != 0) {
                            if (itemMenuStep == 0) {
                                tileWidth = 16;
                                tileHeight = 26;

                                // A cursor past the hand sits over the drawn tile at x 218.
                                if (handCursor >= players[seat].handTileCount && players[seat].drawnTile >= 0) {
                                    handCursorX = 218;
                                    handCursorY = 285;
                                } else {
                                    handCursorX = (7 + handCursor - players[seat].handTileCount) * tileWidth + 4 + tileRight + 46 - (players[seat].drawnTile >= 0 ? 19 : 0);
                                    handCursorY = 285;
                                }
                            }

                            if (interactive != 0 && itemMenuStep == 0) {
                                Painter.drawSpriteRegion(13, baseX + handCursorX, baseY + handCursorY, 13 * cursorFrame, 0, 13, 21, 36, (byte) 0, 30);
                            }
                        }
                    }

                    if (players[seat].drawnTile >= 0) {
                        tileWidth = 16;
                        tileHeight = 26;
                        if (handCursor >= players[seat].handTileCount && players[seat].drawnTile >= 0) {
                            Painter.drawSpriteRegion(116, baseX - 6 + 240 - tileWidth, baseY + 320 - 23 - ((handCursor == players[seat].handTileCount && interactive != 0) ? 6 : 1), drawnGlowFrame * 18, 0, 18, 23, 20, (byte) 0, 11);
                        }

                        // drawnGlowFrame steps down every third frame and stops at 0. It picks the
                        // 18 px glow frame behind the drawn tile (2, 1, then 0). Nothing here
                        // raises it again.
                        if (GameScreen.frameCount % 3 == 0) {
                            drawnGlowFrame--;
                            if (drawnGlowFrame < 0) {
                                drawnGlowFrame = 0;
                            }
                        }

                        drawTile(players[seat].drawnTile, baseX - 6 + 240 - tileWidth, baseY + 320 - ((handCursor == players[seat].handTileCount && interactive != 0) ? 6 : 1), false, 10, true, false);
                    }

                    drawMelds(seat, GameScreen.scrollX, GameScreen.scrollY);
                    break;
                }

                case 1: {
                    if (playerCount == 2) {
                        // Without opponentHandShown the top hand is drawn as 35 (frame only), unless
                        // delayedState 7 reveals this seat.
                        if (opponentHandShown) {
                            int slot = 0;
                            while (slot < players[seat].handTileCount) {
                                tileWidth = 16;
                                tileHeight = 26;
                                // Seat 1's row shifts one tile right while it has a meld, no drawn
                                // tile and a hand of 2 or 5 tiles.
                                drawTile(players[seat].handTiles[slot],
                                    ((players[seat].melds[0][0] != 0 && players[seat].drawnTile < 0 && handSize(seat) < 7 && handSize(seat) % 3 == 2) ? tileWidth : 0) + baseX + tileLeft - 55 + ((players[seat].handTileCount < 7 ? 7 - players[seat].handTileCount : 0) + slot) * tileWidth,
                                    baseY + tileHeight + 1, (delayedState == 7 && winnerSeat == seat), 10, true, tableState == 19 && slot == opponentSwapRank);
                                slot++;
                            }
                        } else {
                            int slot = 0;
                            while (slot < players[seat].handTileCount) {
                                tileWidth = 16;
                                tileHeight = 26;
                                drawTile((delayedState == 7 && winnerSeat == seat) ? players[seat].handTiles[slot] : 35,
                                    ((players[seat].melds[0][0] != 0 && players[seat].drawnTile < 0 && handSize(seat) < 7 && handSize(seat) % 3 == 2) ? tileWidth : 0) + baseX + tileLeft - 55 +
                                    ((players[seat].handTileCount < 7 ? 7 - players[seat].handTileCount : 0) + slot) * tileWidth,
                                    baseY + tileHeight + 1, (delayedState == 7 && winnerSeat == seat), 10, true, false);
                                slot++;
                            }
                        }

                        drawMelds(seat, GameScreen.scrollX, GameScreen.scrollY);
                    }
                    break;
                }
            }
            
            seat++;
        }
    }

    // Recursively removes pairs, triplets and runs; returns how many tiles remain unmatched.
    private int countUnmatched(int[] counts) {
        // Expects counts for a single nine-kind suit: runs read up to counts[index + 2], up to
        // index 8. scoringPairTaken, allSetsHaveTerminal and tripletTally are not reset here, so the caller must set
        // them first. On success the removed tiles stay removed; on failure each step is undone.
        // An empty array returns 0.
        int index = 0;
        while (index < counts.length) {
            // scoringPairTaken allows at most one pair along a search path. It is cleared again when
            // that branch fails.
            if (!scoringPairTaken && counts[index] >= 2) {
                counts[index] -= 2;
                int result;

                scoringPairTaken = true;

                if ((result = countUnmatched(counts)) != 0) {
                    counts[index] += 2;
                    scoringPairTaken = false;
                } else {
                    // A successful pair or triplet on kinds 1–7 clears allSetsHaveTerminal.
                    if (index > 0 && index < 8) {
                        allSetsHaveTerminal = false;
                    }
                }
            }

            // Only exactly three copies are tried as a triplet. Each triplet on a successful path
            // adds one to tripletTally.
            if (counts[index] == 3) {
                int count = counts[index];
                counts[index] = 0;
                int result;

                if ((result = countUnmatched(counts)) != 0) {
                    counts[index] += 3;
                    counts[index] = count;
                } else {
                    tripletTally++;
                    if (index > 0 && index < 8) {
                        allSetsHaveTerminal = false;
                    }
                }
            }

            if (counts[index] != 0 && index < 7 && counts[index + 1] != 0 && counts[index + 2] != 0) {
                counts[index]--;
                counts[index + 1]--;
                counts[index + 2]--;
                int result = countUnmatched(counts);
                if (result != 0) {
                    counts[index]++;
                    counts[index + 1]++;
                    counts[index + 2]++;
                } else {
                    // A successful run starting at kinds 1–5, which touches neither kind 0 nor 8,
                    // clears allSetsHaveTerminal.
                    if (index > 0 && index < 6) {
                        allSetsHaveTerminal = false;
                    }
                }
            }
            index++;
        }
        // Whatever the search left is counted; zero means every tile found a set.
        int total = 0;
        int kind = 0;
        while (kind < counts.length) {
            total += counts[kind];
            kind++;
        }

        return total;
    }

    // 计算指定玩家的番种，并结算双方的分数
    private void settleRound(int winner) {
        // A winner of 1 moves 5 from players[0].rage to players[1].rage. clampGauges
        // runs only after both sides have moved.
        if (winner == 1) {
            players[0].rage -= 5;
            players[1].rage += 5;
            clampGauges();
        }
        // The winner also indexes players[], so it must be 0 or 1.

        int manTiles = sumCounts(players[winner].manCounts);
        int pinTiles = sumCounts(players[winner].pinCounts);
        int souTiles = sumCounts(players[winner].souCounts);
        int windDragons = sumCounts(players[winner].honorCounts);
        int concealedKongCount = 0; // 类型1的副露数
        int kongCount = 0; // 类型4的副露数
        int meldCount = 0; // 副露总数
        int tripletKindCount = 0; // 类型3的副露数
        int noChows = 1; // 没有类型2的副露
        int concealedHand = 1; // 没有类型大于1的副露

        // man to honors combine hand and melds for the pattern checks. manCopy to honorsCopy below
        // hold only concealed tiles and are used for set counting.
        int[] man = new int[9];
        int[] pin = new int[9];
        int[] sou = new int[9];
        int[] honors = new int[7];
        copyInto(man, players[winner].manCounts);
        copyInto(pin, players[winner].pinCounts);
        copyInto(sou, players[winner].souCounts);
        copyInto(honors, players[winner].honorCounts);

        // 把副露计入各花色的张数
        for (int m = 0; m < 4; m++) {
            if (players[winner].melds[m][0] > 1) {
                concealedHand = 0;
            }
            if (players[winner].melds[m][0] == 1) {
                concealedKongCount++;
            }
            if (players[winner].melds[m][0] == 4) {
                kongCount++;
            }
            if (players[winner].melds[m][0] == 3) {
                tripletKindCount++;
            }
            if (players[winner].melds[m][0] == 2) {
                noChows = 0;
            }
            if (players[winner].melds[m][0] > 0) {
                if (players[winner].melds[m][1] < 9) {
                    manTiles += 3;
                    // Type 2 is a run centred on melds[m][1]. The other types add three copies of
                    // that one tile. For example, {2, 13} adds one each to pin[3], pin[4] and
                    // pin[5].
                    if (players[winner].melds[m][0] == 2) { man[players[winner].melds[m][1] - 1]++; man[players[winner].melds[m][1]]++; man[players[winner].melds[m][1] + 1]++; }
                    else { man[players[winner].melds[m][1]] += 3; }
                }
                else if (players[winner].melds[m][1] < 18) {
                    pinTiles += 3;
                    if (players[winner].melds[m][0] == 2) { pin[players[winner].melds[m][1] - 10]++; pin[players[winner].melds[m][1] - 9]++; pin[players[winner].melds[m][1] - 8]++; }
                    else { pin[players[winner].melds[m][1] - 9] += 3; }
                }
                else if (players[winner].melds[m][1] < 27) {
                    souTiles += 3;
                    if (players[winner].melds[m][0] == 2) { sou[players[winner].melds[m][1] - 19]++; sou[players[winner].melds[m][1] - 18]++; sou[players[winner].melds[m][1] - 17]++; }
                    else { sou[players[winner].melds[m][1] - 18] += 3; }
                }
                else {
                    windDragons += 3;
                    // Tile numbers 0-8 are man, 9-17 pin, 18-26 sou, and 27 and above index
                    // honors from 0.
                    honors[players[winner].melds[m][1] - 27] += 3;
                }
            }
        }
        // Reset before the meld checks and the concealed-set searches, which only ever clear
        // allSetsHaveTerminal or raise tripletTally.
        tripletTally = 0;
        allSetsHaveTerminal = true;

        int[] manCopy = new int[9];
        int[] pinCopy = new int[9];
        int[] souCopy = new int[9];
        int[] honorsCopy = new int[7];
        copyInto(manCopy, players[winner].manCounts);
        copyInto(pinCopy, players[winner].pinCounts);
        copyInto(souCopy, players[winner].souCounts);
        copyInto(honorsCopy, players[winner].honorCounts);

        // 2 到 8 的张数
        int middleManTiles = man[1] + man[2] + man[3] + man[4] + man[5] + man[6] + man[7];
        int middlePinTiles = pin[1] + pin[2] + pin[3] + pin[4] + pin[5] + pin[6] + pin[7];
        int middleSouTiles = sou[1] + sou[2] + sou[3] + sou[4] + sou[5] + sou[6] + sou[7];
        for (int m = 0; m < 4; m++)
        {
            if (players[winner].melds[m][0] == 2) {
                // A type-2 run clears allSetsHaveTerminal unless it contains rank 1 or rank 9. Centre 1 gives
                // (1 - 1) % 9 == 0, and centre 25 gives 26 % 9 == 8.
                if (!((players[winner].melds[m][1] - 1) % 9 == 0 || (players[winner].melds[m][1] + 1) % 9 == 8)) { allSetsHaveTerminal = false; }
            }
            else {
                // Other melds clear allSetsHaveTerminal unless their tile is rank 1 or 9 of a suit, as the
                // concealed sets do in countUnmatched. Tiles 27 and above are not checked here.
                if (players[winner].melds[m][0] > 0 && players[winner].melds[m][1] < 27 &&
                        players[winner].melds[m][1] % 9 != 0 && players[winner].melds[m][1] % 9 != 8)
                { allSetsHaveTerminal = false; }
            }
        }

        int p1 = 0;
        int p2 = 0;
        int p3 = 0;

        // scoringPairTaken starts true when a suit's total, melds included, is a multiple of
        // three, so no pair is sought there. Melds add three each and do not change the remainder,
        // so a suit of 5 tiles starts false and allows one pair.
        scoringPairTaken = (manTiles % 3 == 0);
        countUnmatched(manCopy);
        p1 = p1 + tripletTally;
        // tripletTally is reset between suits, so p1, p2 and p3 are running totals. Graphic kinds
        // with three or more tiles are added to p3 last.
        tripletTally = 0;
        scoringPairTaken = (pinTiles % 3 == 0);
        countUnmatched(pinCopy);
        p2 = p1 + tripletTally;
        tripletTally = 0;
        scoringPairTaken = (souTiles % 3 == 0);
        countUnmatched(souCopy);
        p3 = p2 + tripletTally;
        for (int c = 0; c < honorsCopy.length; c++) {
            if (honorsCopy[c] > 2) {
                p3 = p3 + 1;
            }
        }
        // Concealed triplets are the type-1 kongs plus the triplets found in hand, honors with
        // three or more included.
        int concealedTripletCount = concealedKongCount + p3;
        // tripletCount counts every triplet-like set: concealed ones from p3 plus melds of types
        // 1, 3 and 4.
        int tripletCount = concealedTripletCount + (kongCount + tripletKindCount);
        for (int m = 0; m < 4; m++) {
            if (players[winner].melds[m][0] > 0) meldCount++;
        }
        byte doraCount = 0;
        for (int m = 0; m < players[winner].melds.length; m++) {
            if (players[winner].melds[m][0] == 1 || players[winner].melds[m][0] == 4) {
                for (int c = 0; c < doraIndicators.length; c++) {
                    // A kong's fourth tile: the counts below hold three of each meld.
                    if (players[winner].melds[m][1] == doraIndicators[c]) {
                        doraCount += 1;
                    }
                }
            }
        }
        // Indicators are never 9 or 18, so 10 to 17 read pin, 19 to 26 read sou and 1 to 8 read
        // man. Example: indicator 19 adds sou[1], the count of tile 19.
        for (int c = 0; c < doraIndicators.length; c++) {
            if (doraIndicators[c] > 18) {
                doraCount += sou[doraIndicators[c] - 18];
            }
            else if (doraIndicators[c] > 9) {
                doraCount += pin[doraIndicators[c] - 9];
            }
            else if (doraIndicators[c] >= 0) {
                doraCount += man[doraIndicators[c]];
            }
        }
        // Fan 46 counts every copy of an indicator kind, melds included, plus the kong extras
        // above.
        if (doraCount > 0) fanList.addElement(new int[] { 46, doraCount });

        byte dragonTripletCount = 0;
        // The entry 44 value is how many of honors[4..6] hold three or more, from 0 to 3.
        if (honors[4] > 2) dragonTripletCount = 1;
        if (honors[5] > 2) dragonTripletCount++;
        if (honors[6] > 2) dragonTripletCount++;
        if (dragonTripletCount > 0) {
            fanList.addElement(new int[]{ 44, dragonTripletCount });
        }
        // Double ready (41) takes the place of plain ready (0).
        if (players[winner].doubleReady) {
            fanList.addElement(new int[] { 41, 2 });
        }
        else if (players[winner].declaredReady) {
            fanList.addElement(new int[] { 0, 1 });
        }
        // Fan 42 applies when the discard slot after the ready discard is still empty, meaning no
        // discard has followed the declaration.
        if (players[winner].declaredReady && players[winner].discards[players[winner].readyDiscardSlot + 1] == -1) {
            fanList.addElement(new int[] { 42, 1 });
        }
        // Self-drawn (1) needs no meld of a type above 1.
        if (players[winner].selfDrawn && concealedHand == 1) {
            fanList.addElement(new int[] { 1, 1 });
        }
        // This needs no sets, no meld type above 1, and no honors kind with exactly two tiles.
        if (tripletCount == 0 && !allPairs && concealedHand == 1) {
            boolean flag = true;
            for (int k = 0; k < 7; k++) {
                if (honors[k] == 2)
                    flag = false;
            }
            if (flag == true) {
                fanList.addElement(new int[] { 2, 1 });
            }
        }
        // Fan 3 worth 32 needs all thirteen terminal and honor kinds present.
        if (man[0] > 0 && man[8] > 0 && pin[0] > 0 && pin[8] > 0
                && sou[0] > 0 && sou[8] > 0 && honors[0] > 0
                && honors[1] > 0 && honors[2] > 0 && honors[3] > 0
                && honors[4] > 0 && honors[5] > 0 && honors[6] > 0) {
            // Clearing allSetsHaveTerminal here keeps entries 28 and 29 from being added for this hand.
            allSetsHaveTerminal = false;
            fanList.addElement(new int[] { 3, 0x20 });
        }
        // Fan 4 needs no melds and one suit with three or more of ranks 1 and 9 and every middle
        // rank present.
        if (meldCount == 0 &&
                ((man[0] > 2 && man[8] > 2 && man[1] > 0 && man[2] > 0 && man[3] > 0
                        && man[4] > 0 && man[5] > 0 && man[6] > 0 && man[7] > 0)
                        || (pin[0] > 2 && pin[8] > 2 && pin[1] > 0 && pin[2] > 0 && pin[3] > 0
                        && pin[4] > 0 && pin[5] > 0 && pin[6] > 0 && pin[7] > 0)
                        || (sou[0] > 2 && sou[8] > 2 && sou[1] > 0 && sou[2] > 0 && sou[3] > 0
                        && sou[4] > 0 && sou[5] > 0 && sou[6] > 0 && sou[7] > 0))) {
            fanList.addElement(new int[] { 4, 0x20 });
        }
        // Fan 5 needs honors[4] and sou ranks 1, 5, 7 and 9, each at least twice, totalling 14.
        if (honors[4] > 1 && sou[0] > 1
                && sou[4] > 1 && sou[6] > 1 && sou[8] > 1
                && honors[4] + sou[0] + sou[4] + sou[6] + sou[8] == 14) {
            fanList.addElement(new int[] { 5, 0x20});
        }
        // Fan 6 allows only sou ranks 2, 3, 4, 6 and 8 and honors[5].
        if (manTiles == 0 && pinTiles == 0 && sou[0] == 0 && sou[4] == 0 && sou[6] == 0 && sou[8] == 0
                && honors[1] == 0 && honors[2] == 0 && honors[3] == 0 && honors[4] == 0 && honors[0] == 0
                && honors[6] == 0) {
            fanList.addElement(new int[] { 6, 20 });
        }
        // Fan 7 allows only ranks 1 and 9 and no honors.
        if (middleManTiles == 0 && middlePinTiles == 0 && middleSouTiles == 0 && windDragons == 0) {
            fanList.addElement(new int[] { 7, 20 });
        }
        // Fan 8 allows honors only.
        if (manTiles + pinTiles + souTiles == 0) {
            fanList.addElement(new int[] { 8, 20 });
        }
        // 副露牌号与万子点数的加权和
        if (pinTiles + souTiles + windDragons == 0
                && (players[winner].melds[0][0] != 1 && players[winner].melds[0][0] != 4 ? 0 : players[winner].melds[0][1] + 1)
                + (players[winner].melds[1][0] != 1 && players[winner].melds[1][0] != 4 ? 0 : players[winner].melds[1][1] + 1)
                + (players[winner].melds[2][0] != 1 && players[winner].melds[2][0] != 4 ? 0 : players[winner].melds[2][1] + 1)
                + (players[winner].melds[3][0] != 1 && players[winner].melds[3][0] != 4 ? 0 : players[winner].melds[3][1] + 1)
                + man[0] + man[1] * 2 + man[2] * 3 + man[3] * 4 + man[4] * 5 + man[5] * 6 + man[6] * 7 + man[7] * 8
                + man[8] * 9 >= 100) {
            fanList.addElement(new int[] { 9, 0x20 });
        }
        // Fan 10 needs four kongs of either type.
        if (concealedKongCount + kongCount == 4) {
            fanList.addElement(new int[] { 10, 0x20 });
        }
        // 同一花色四个连续的刻子
        boolean fourChain = false;
        // Fan 11 needs four triplet sets and four consecutive kinds with three or more in one suit
        // holding over 11 tiles.
        if (tripletCount == 4) {
            if (manTiles > 11) {
                for (int s = 0; s < man.length - 3; s++) {
                    if (man[s] > 2 && man[s + 1] > 2 && man[s + 2] > 2 && man[s + 3] > 2)
                        fourChain = true;
                }
            }
            if (pinTiles > 11) {
                for (int s = 0; s < pin.length - 3; s++) {
                    if (pin[s] > 2 && pin[s + 1] > 2 && pin[s + 2] > 2 && pin[s + 3] > 2)
                        fourChain = true;
                }
            }
            if (souTiles > 11) {
                for (int s = 0; s < sou.length - 3; s++) {
                    if (sou[s] > 2 && sou[s + 1] > 2 && sou[s + 2] > 2 && sou[s + 3] > 2)
                        fourChain = true;
                }
            }
            if (fourChain) {
                fanList.addElement(new int[] { 11, 0x20 });
            }
        }
        if (concealedTripletCount == 4) {
            // concealedTripletCount leaves out melds of types 3 and 4, unlike tripletCount.
            fanList.addElement(new int[] { 12, 20 });
        }
        // Fan 13 is seven pairs made of pin ranks 2 to 8.
        if (allPairs && pin[1] == 2 && pin[2] == 2
                && pin[3] == 2 && pin[4] == 2 && pin[5] == 2 && pin[6] == 2
                && pin[7] == 2) { fanList.addElement(new int[] { 13, 0x20 }); }
        // Fan 14 needs three or more of each of honors[4] to honors[6].
        if (honors[4] > 2 && honors[5] > 2 && honors[6] > 2
                && !allPairs) { fanList.addElement(new int[] { 14, 0x14 }); }
        // Fan 15 needs three or more of each of honors[0] to honors[3].
        if (honors[0] > 2 && honors[1] > 2 && honors[2] > 2
                && honors[3] > 2 && !allPairs) { fanList.addElement(new int[] { 15, 0x20 }); }
        // Fan 16 needs at least a pair of each of the four, with at least one of them exactly a
        // pair.
        if (honors[0] > 1 && honors[1] > 1 && honors[2] > 1
                && honors[3] > 1 && (honors[0] == 2 || honors[1] == 2 || honors[2] == 2 || honors[3] == 2)
                && !allPairs) {
            fanList.addElement(new int[] { 16, 0x14 });
        }
        // While the winner has not discarded yet, the dealer scores 19. Another seat scores 17
        // when self-drawn and 18 otherwise.
        if (dealerSeat == winner) {
            if (players[winner].discards[0] < 0) fanList.addElement(new int[] { 19, 20 });
        }
        else if (players[winner].discards[0] < 0) {
            if (players[winner].selfDrawn) {
                fanList.addElement(new int[] { 17, 20 });
            }
            else {
                fanList.addElement(new int[] { 18, 20 });
            }
        }
        // 某一花色一到九齐全，去掉一套后仍能和牌
        boolean fullStraight = false;
        if (manTiles > 8 || pinTiles > 8 || souTiles > 8) {
            // A suit qualifies when every rank is present and removing one of each still leaves a
            // complete hand.
            if (manTiles > 8) {
                boolean validTiles = true;
                for (int n = 0; n < man.length; n++) { if (man[n] == 0) validTiles = false; }
                if (validTiles) {
                    copyInto(manCopy, man);
                    copyInto(pinCopy, pin);
                    copyInto(souCopy, sou);
                    copyInto(honorsCopy, honors);
                    for (int i = 0; i < manCopy.length; i++) {
                        manCopy[i] -= 1;
                    }
                    if (isCompleteHand(manCopy, pinCopy, souCopy, honorsCopy))
                        fullStraight = true;
                }
            }
            if (pinTiles > 8) {
                boolean validTiles = true;
                for (int n = 0; n < pin.length; n++) { if (pin[n] == 0) validTiles = false; }
                if (validTiles) {
                    copyInto(manCopy, man);
                    copyInto(pinCopy, pin);
                    copyInto(souCopy, sou);
                    copyInto(honorsCopy, honors);
                    for (int i = 0; i < pinCopy.length; i++) {
                        pinCopy[i] -= 1;
                    }
                    if (isCompleteHand(manCopy, pinCopy, souCopy, honorsCopy))
                        fullStraight = true;
                }
            }
            if (souTiles > 8) {
                boolean validTiles = true;
                for (int n = 0; n < sou.length; n++) { if (sou[n] == 0) validTiles = false; }
                if (validTiles) {
                    copyInto(manCopy, man);
                    copyInto(pinCopy, pin);
                    copyInto(souCopy, sou);
                    copyInto(honorsCopy, honors);
                    for (int i = 0; i < souCopy.length; i++) {
                        souCopy[i] -= 1;
                    }
                    if (isCompleteHand(manCopy, pinCopy, souCopy, honorsCopy))
                        fullStraight = true;
                }
            }
            if (fullStraight) {
                fanList.addElement(new int[] { 23, 0x3 });
            }
        }
        // Fan 24 needs all three of honors[4] to honors[6], one of them exactly a pair.
        if (honors[4] > 1 && honors[5] > 1 && honors[6] > 1
                && (honors[4] == 2 || honors[5] == 2 || honors[6] == 2) && !allPairs) {
            fanList.addElement(new int[] { 24, 0x5 });
        }
        // Fan 25 is one suit only with no honors.
        if (windDragons == 0 && ((manTiles == 0 && pinTiles == 0) || (manTiles == 0 && souTiles == 0)
                || (pinTiles == 0 && souTiles == 0))) {
            fanList.addElement(new int[] { 25, 0xa });
        }
        // Fan 26 is one suit plus honors.
        if (windDragons > 0 && ((manTiles == 0 && pinTiles == 0) || (manTiles == 0 && souTiles == 0)
                || (pinTiles == 0 && souTiles == 0)) && manTiles + pinTiles + souTiles > 0) {
            fanList.addElement(new int[] { 26, 0x3 });
        }
        // Fan 27 is four triplet sets using only ranks 1 and 9 and honors.
        if (tripletCount == 4 && windDragons > 0 && manTiles + pinTiles + souTiles > 0
                && middleManTiles + middlePinTiles + middleSouTiles == 0) {
            fanList.addElement(new int[] { 27, 0x2 });
        }
        // Fans 28 and 29 need every set to hold a rank-one or rank-nine tile: 28 without honors,
        // 29 with them.
        if (windDragons == 0 && manTiles + pinTiles + souTiles > 0 && allSetsHaveTerminal && !allPairs) {
            fanList.addElement(new int[] { 28, 0xa });
        }
        if (windDragons > 0 && manTiles + pinTiles + souTiles > 0 && allSetsHaveTerminal && !allPairs) {
            fanList.addElement(new int[] { 29, 0x2 });
        }
        // 三种花色同点数的刻子
        if (tripletCount > 2) {
            // One fan-30 entry is added for each rank held three or more times in all three suits.
            for (int k = 0; k < 9; k++) {
                if (man[k] > 2 && pin[k] > 2 && sou[k] > 2) {
                    fanList.addElement(new int[] { 30, 2 });
                }
            }
        }
        // 同一花色三个连续的刻子
        boolean threeChain = false;
        // Fan 31 is skipped when fan 11 already found four in a row.
        if (tripletCount > 2 && !fourChain) {
            if (manTiles > 8) {
                for (int s = 0; s < man.length - 2; ++s) {
                    if (man[s] > 2 && man[s + 1] > 2 && man[s + 2] > 2)
                        threeChain = true;
                }
            }
            if (pinTiles > 8) {
                for (int s = 0; s < pin.length - 2; ++s) {
                    if (pin[s] > 2 && pin[s + 1] > 2 && pin[s + 2] > 2)
                        threeChain = true;
                }
            }
            if (souTiles > 8) {
                for (int s = 0; s < sou.length - 2; ++s) {
                    if (sou[s] > 2 && sou[s + 1] > 2 && sou[s + 2] > 2)
                        threeChain = true;
                }
            }
            if (threeChain == true) {
                fanList.addElement(new int[] { 31, 0x2 });
            }
        }
        // Fan 32 needs exactly three concealed triplets.
        if (concealedTripletCount == 3) {
            fanList.addElement(new int[] { 32, 2 });
        }
        if (manTiles > 2 && pinTiles > 2 && souTiles > 2) {
            copyInto(manCopy, man);
            copyInto(pinCopy, pin);
            copyInto(souCopy, sou);
            copyInto(honorsCopy, honors);
            // One fan-33 entry per starting rank 1 to 7 where the same run exists in all three
            // suits. The copies hold hand and melds and are not reduced before isCompleteHand.
            for (int s = 0; s < 7; s++) {
                if (manCopy[s] > 0 && manCopy[s + 1] > 0 && manCopy[s + 2] > 0 && pinCopy[s] > 0 && pinCopy[s + 1] > 0
                        && pinCopy[s + 2] > 0 && souCopy[s] > 0 && souCopy[s + 1] > 0 && souCopy[s + 2] > 0
                        && isCompleteHand(manCopy, pinCopy, souCopy, honorsCopy)) {
                    fanList.addElement(new int[] { 33, 2 });
                }
            }
        }
        // Fan 34 needs four triplet sets and no chow meld.
        if (tripletCount == 4 && noChows != 0) {
            fanList.addElement(new int[] { 34, 3 });
        }
        if (allPairs) {
            fanList.addElement(new int[] { 35, 7 });
        }
        // 同一花色两套相同的顺子
        if (manTiles > 5 || pinTiles > 5 || souTiles > 5) {
            copyInto(manCopy, man);
            copyInto(pinCopy, pin);
            copyInto(souCopy, sou);
            copyInto(honorsCopy, honors);
            int doubleChowCount = 0;
            // A doubled run counts when taking two copies of it still leaves a complete hand. A
            // matched run stays removed for the later suits' checks.
            for (int s = 0; s < 7; s++) {
                if (manCopy[s] > 1 && manCopy[s + 1] > 1 && manCopy[s + 2] > 1) {
                    manCopy[s] -= 2;
                    manCopy[s + 1] -= 2;
                    manCopy[s + 2] -= 2;
                    boolean matched = false;
                    if (isCompleteHand(manCopy, pinCopy, souCopy, honorsCopy)) {
                        doubleChowCount++;
                        matched = true;
                    }
                    copyInto(manCopy, man);
                    copyInto(pinCopy, pin);
                    copyInto(souCopy, sou);
                    copyInto(honorsCopy, honors);
                    if (matched) {
                        manCopy[s] -= 2;
                        manCopy[s + 1] -= 2;
                        manCopy[s + 2] -= 2;
                    }
                }
                if (pinCopy[s] > 1 && pinCopy[s + 1] > 1 && pinCopy[s + 2] > 1) {
                    pinCopy[s] -= 2;
                    pinCopy[s + 1] -= 2;
                    pinCopy[s + 2] -= 2;
                    boolean matched = false;
                    if (isCompleteHand(manCopy, pinCopy, souCopy, honorsCopy)) {
                        doubleChowCount++;
                        matched = true;
                    }
                    copyInto(manCopy, man);
                    copyInto(pinCopy, pin);
                    copyInto(souCopy, sou);
                    copyInto(honorsCopy, honors);
                    if (matched) {
                        pinCopy[s] -= 2;
                        pinCopy[s + 1] -= 2;
                        pinCopy[s + 2] -= 2;
                    }
                }
                if (souCopy[s] > 1 && souCopy[s + 1] > 1 && souCopy[s + 2] > 1) {
                    souCopy[s] -= 2;
                    souCopy[s + 1] -= 2;
                    souCopy[s + 2] -= 2;
                    boolean matched = false;
                    if (isCompleteHand(manCopy, pinCopy, souCopy, honorsCopy)) {
                        doubleChowCount++;
                        matched = true;
                    }
                    copyInto(manCopy, man);
                    copyInto(pinCopy, pin);
                    copyInto(souCopy, sou);
                    copyInto(honorsCopy, honors);
                    if (matched) {
                        souCopy[s] -= 2;
                        souCopy[s + 1] -= 2;
                        souCopy[s + 2] -= 2;
                    }
                }
            }
            // Fan 36 is one doubled run in a concealed hand. Fan 37 is two, worth 2 when concealed
            // and 1 otherwise.
            if (doubleChowCount == 1 && !fourChain && !threeChain && concealedHand != 0) {
                fanList.addElement(new int[] { 36, 1 });
            }
            if (doubleChowCount == 2 && !fourChain && !threeChain) {
                fanList.addElement(new int[] { 37, concealedHand != 0 ? 2 : 1 });
            }
        }
        // Fan 39 applies when all 14 tiles, melds included, are ranks 2 to 8.
        if (middleManTiles + middleSouTiles + middlePinTiles == 14) { fanList.addElement(new int[] { 39, 1 }); }
        // Fan 40 needs the full straight and honors[0] plus honors[3] equal to 5.
        if (fullStraight && honors[0] + honors[3] == 5) {
            fanList.addElement(new int[] { 40, 0x20 });
        }
        fanEntries = null;
        fanEntries = new int[fanList.size()][];

        // Fan values are summed into score. Entries worth 1, 2 and 3 give 6, but an entry worth 32
        // or more replaces the whole list with itself at 32.
        int fanTotal = 0;
        for (int k = 0; k < fanList.size(); k++) {
            fanEntries[k] = (int[]) fanList.elementAt(k);
            fanTotal = fanTotal + fanEntries[k][1];
            // 出现32番以上的番种时只保留这一项
            if (fanEntries[k][1] >= 32) {
                int fanId = fanEntries[k][0];
                System.out.println("tempmjrcd:::::"+ fanId);
                fanEntries = null;
                fanEntries = new int[][] { { fanId, 0x20 } };
                fanTotal = 0x20;
                k = 100;
            }
        }

        // With no fan at all, fan 45 worth 1 is used, so score is at least 1.
        if (fanTotal == 0) {
            fanEntries = null;
            fanEntries = new int[][] { { 45, 1 } };
            score = 1;
        }
        else {
            score = fanTotal;
        }

        // A losing seat 0 drops by 10 plus the score unless moraleShield is set, and seat 1 gains
        // 10. A winning seat 0 gains 10, or 20 with doubleReward, and seat 1 drops by 10 plus the
        // score. Example: score 3 takes seat 1 from 60 to 47.
        int myscore = score;
        if(winnerSeat!=0) {
            System.out.println("玩家输了...");
            if(players[0].moraleShield){
                System.out.println("道具生效...");
                players[0].morale =  players[0].morale;
                players[1].morale = 10 + players[1].morale;
                players[0].moraleShield = false;
            }else{
                System.out.println("没有道具...");
                players[0].morale = players[0].morale-(10 + myscore);
                players[1].morale = 10 + players[1].morale;
            }
        }
        else {
            System.out.println("玩家赢!");
            if(players[0].doubleReward){
                System.out.println("使用了爆发道具...");
                players[0].morale = 10 * 2 + players[0].morale;
                players[1].morale = players[1].morale - (10 + myscore);
            }else {
                players[0].morale = 10 + players[0].morale;
                players[1].morale = players[1].morale - (10 + myscore);
            }
        }

        // With moneyShield a losing seat 0 pays nothing while seat 1 still gains 1000 per point.
        // With doubleReward a winning seat 0 gains 2000 per point while seat 1 loses 1000 per
        // point.
        if(winnerSeat!=0) {
            System.out.println("玩家输了...");
            if(players[0].moneyShield){
                System.out.println("使用了不扣钱道具...");
                players[0].moneyChange = 0;
                // moneyChange is 1000 times the final score, so a score of 8 gives 8000.
                players[1].moneyChange= 1000*score;
                players[0].moneyShield = false;
            }else{
                players[0].moneyChange=1000*score;
                players[1].moneyChange = 1000*score;
            }
        }
        else {
            System.out.println("玩家赢了...");
            if(players[0].doubleReward){
                System.out.println("使用人品爆发!");
                players[winnerSeat].moneyChange =1000*score*2;
                players[1].moneyChange= 1000*score;
                players[0].doubleReward = false;
            }else {
                System.out.println("没有爆发道具...");
                players[0].moneyChange =1000*score;
                players[1].moneyChange= 1000*score;
            }
        }

        // fanList is emptied so the next settlement starts empty; fanEntries keeps this result for
        // the result screen.
        fanList.removeAllElements();
    }

	private static int sumCounts(int[] counts) {
		int total = 0;
		for (int i = 0; i < counts.length; i++) {
			total += counts[i];
		}
		return total;
	}

	/**
	 * Picks a discard code 0-33. It tries any single honor first, then a suited tile with no
	 * neighbour within two ranks, then the highest kind calcShanten leaves over in honors, man,
	 * pin and sou order. It returns 0 when none applies.
	 */
	private int chooseDiscard(int[] man, int[] pin, int[] sou, int[] honors) {
		for (int i = 0; i < honors.length; i++) {
			if (honors[i] == 1) {
				return i + 27;
			}
		}
		// a single suited tile with no neighbour within two steps
		for (int i = 0; i < man.length; i++) {
			if (man[i] == 1) {
				// Example: man[4] == 1 is chosen only if man[2], man[3], man[5] and man[6] are all
				// 0. The bounds tests skip neighbours outside ranks 0-8.
				if ((i < 1 || man[i-1] == 0) && (i < 2 || man[i-2] == 0) && (i > 7 || man[i+1] == 0) && (i > 6 || man[i+2] == 0)) {
					return i;
				}
			}
			if (pin[i] == 1) {
				if ((i < 1 || pin[i-1] == 0) && (i < 2 || pin[i-2] == 0) && (i > 7 || pin[i+1] == 0) && (i > 6 || pin[i+2] == 0)) {
					return i + 9;
				}
			}
			if (sou[i] == 1) {
				if ((i < 1 || sou[i-1] == 0) && (i < 2 || sou[i-2] == 0) && (i > 7 || sou[i+1] == 0) && (i > 6 || sou[i+2] == 0)) {
					return i + 18;
				}
			}
		}	
		// calcShanten changes the array it gets, so it works on copies and the seat's counts stay
		// intact.
		int[] manCopy = new int[man.length];
		int[]pinCopy = new int[pin.length];
		int[] souCopy = new int[sou.length];
		int[] honorsCopy = new int[honors.length];
		for (int i = 0; i < honorsCopy.length; i++) {
			honorsCopy[i] = honors[i];
		}
		for (int i = 0; i < man.length; i++) {
			manCopy[i] = man[i];
			pinCopy[i] = pin[i];
			souCopy[i] = sou[i];
		}
		pairTaken = false;
		// Reset before each suit, since calcShanten only records leftovers smaller than
		// fewestLeftover.
		fewestLeftover = 14;
		bestTile = -1;
		calcShanten(honorsCopy);
		if (bestTile >= 0) {
			return bestTile + 27;
		}
		fewestLeftover = 14;
		bestTile = -1;
		calcShanten(manCopy);
		if (bestTile >= 0) {
			return bestTile;
		}
		fewestLeftover = 14;
		bestTile = -1;
		calcShanten(pinCopy);
		if (bestTile >= 0) {
			return bestTile + 9;
		}
		fewestLeftover = 14;
		bestTile = -1;
		calcShanten(souCopy);
		if (bestTile >= 0) {
			return bestTile + 18;
		}
		return 0;
	}
	
	/**
	 * Runs once per paint. Types 0, 1, 3, 5, 8 and 9 draw frame job[2] from images 20, 16, 17, 18,
	 * 19 and 21. Every job advances one frame per call and is removed when job[2] reaches its
	 * pattern length, 10 for most types. The i-- keeps the loop on the job that moved into the
	 * freed index.
	 */
	private static void processJobs() {
		for (int i = 0; i < pendingJobs.size(); i++) {
			int[] job = (int[]) pendingJobs.elementAt(i);
			byte[] pattern = null;
			switch (job[3]) {
			case 0:
				pattern = new byte[] {0,1,2,3,4,5,6,7,8,9};
				drawEffectFrame(pattern[job[2]], 20);
				break;
			case 1:
				pattern = new byte[] {0,1,2,3,4,5,6,7,8,9};
				drawEffectFrame(pattern[job[2]], 16);
				break;
			case 2:
				byte[][] bBuffer = new byte[][]{
					{0,0,50,53},
					{0,0,50,53},
					{0,0,50,53},
				};
				pattern = new byte[]{0,1,2,2,2,2,2,2,2,2};
				byte[] var = new byte[] {0,8,8,8,16,16,16,32,32,32};
				break;
			case 3:
				pattern = new byte[] {0,1,2,3,4,5,6,7,8,9};
				drawEffectFrame(pattern[job[2]], 17);
				break;
			case 4:
				bBuffer = new byte[][]{
					{0,0,54,48},
					{0,0,54,48},
					{0,0,54,48}
				};
				pattern = new byte[]{0,1,2,2,2,2,2,2,2,2};
				var = new byte[] {0,8,8,8,16,16,16,32,32,32};
				break;				
			case 5:
				pattern = new byte[] {0,1,2,3,4,5,6,7,8,9};
				drawEffectFrame(pattern[job[2]], 18);
				break;
			case 6:
				bBuffer = new byte[][]{
					{0,0,50,52},
					{0,0,50,52},
					{0,0,50,52}
				};
				pattern = new byte[]{0,1,2,2,2,2,2,2,2,2};
				var = new byte[] {0,8,8,8,16,16,16,32,32,32};
				break;				
			case 7:
				bBuffer = new byte[][]{
					{0,0,46,53},
					{0,0,46,53},
					{0,0,46,53},
					{0,0,46,53}
				};
				pattern = new byte[]{0,1,2,2,2,2,2,2,2,2};
				var = new byte[] {0,8,8,8,16,16,16,32,32,32};
				break;
			case 8:
				pattern = new byte[] {0,1,2,3,4,5,6,7,8,9};
				drawEffectFrame(pattern[job[2]], 19);
				break;
			case 9:
				bBuffer = new byte[][]{
					{0,13,17,18},
					{17,9,28,26},
					{45,2,40,40},
					{86,0,42,44}
				};
				pattern = new byte[]{0,1,2,3,4,5,6,7,8,9};
				drawEffectFrame(pattern[job[2]], 21);
				break;
			case 10:
				bBuffer = new byte[][]{
					{0,0,49,55},
					{0,0,49,55},
					{0,0,49,55}
				};
				pattern = new byte[]{0,1,2,2,2,2,2,2,2,2};
				var = new byte[] {0,8,8,8,16,16,16,32,32,32};
				break;
			case 11:
				bBuffer = new byte[][]{
					{0,0,53,44},
					{54,0,53,46},
					{0,44,36,26},
					{41,46,39,26},
					{0,73,41,26},
					{41,73,39,26}
				};
				pattern = new byte[]{0,0,0,1,1,1,2,2,2,3,3,3};
				break;
			case 12:
				byte[] aBuffer = new byte[]{
					0,1,2,3,4,5
				};
				pattern = aBuffer;
				aBuffer = new byte[]{
					5,4,3,2,1,0
				};
				break;
			default:
				break;
			}
			job[2]++;
			if (job[2] == pattern.length) {
				pendingJobs.removeElementAt(i--);
			}
			jobsRun++;
		}
	}
	
	/**
	 * Frames are 80x60 cells side by side, so frame index n reads from source x n * 80.
	 */
	private static void drawEffectFrame(int index, int imageId) {
		Painter.drawSpriteRegion(imageId, 120, 160, index*80, 0, 80, 60, 3, (byte) 0, 300);
	}
	
	private static void addJob(int x, int y, int type, int unused, int layer) {
		// Layout is {x, y, frame, type, 0, 0xFFFFFF, layer}; the frame starts at 0 and
		// processJobs advances it once per call.
		pendingJobs.addElement(new int[]{x, y, 0, type, 0, 0xFFFFFF, layer});
	}
	
	/**
	 * Strips pairs, runs and sets from one suit's counts, undoing a removal only when the rest
	 * does not clear to zero. The smallest nonzero leftover below fewestLeftover is kept, with
	 * bestTile as the highest kind still held. Tiles is changed in place and pairTaken is read, so
	 * callers pass copies.
	 */
	private int calcShanten(int[] tiles) {
		// Honors cannot form runs, so only whole triplets or quads and one pair are removed here,
		// and such removals stay removed.
		if (tiles.length == 7) {
			for (int i = 0; i < tiles.length; i++) {
				if (tiles[i] == 3 || tiles[i] == 4) {
					tiles[i] = 0;
					calcShanten(tiles);
				}
				if (tiles[i] == 2 && !pairTaken) {
					tiles[i] = 0;
					pairTaken= true;
					calcShanten(tiles);
				}
			}
		} else {
			for (int i = 0; i < tiles.length; i++) {
				int rest;
				// pairTaken marks that the one pair is used, so no second pair is taken on this path.
				if (!pairTaken && tiles[i] >= 2) {
					tiles[i] -= 2;
					pairTaken = true;
					if ((rest = calcShanten(tiles))!= 0) {
						tiles[i] += 2;
						pairTaken = false;
					}
				}
				// A run starts at a kind below 7 so that i + 2 stays within the nine kinds.
				if (tiles[i] != 0 && i < 7 && tiles[i+1] != 0 && tiles[i+2] != 0) {
					tiles[i]--;
					tiles[i+1]--;
					tiles[i+2]--;
					if ((rest = calcShanten(tiles)) != 0) {
						tiles[i]++;
						tiles[i+1]++;
						tiles[i+2]++;
					}
				}
				if (tiles[i] == 3 || tiles[i] == 4) {
					int check = tiles[i];
					tiles[i] = 0;
					if ((rest = calcShanten(tiles)) != 0) {
						tiles[i]++;
						tiles[i] = check;
					}
				}
			}
		}
		int sum = 0;
		for (int i = 0; i < tiles.length; i++) {
			sum += tiles[i];
		}
		// bestTile is overwritten in ascending order, so it ends at the highest kind left.
		if (sum != 0 && sum < fewestLeftover) {
			fewestLeftover = sum;
			for (int i = 0; i < tiles.length; i++) {
				if (tiles[i] > 0) {
					bestTile = i;
				}	
			}
			return sum;
		}	
		return sum;
	}
	
	// tries every one of the 34 tile kinds as the added tile
	private void collectWaitingTiles(int[] man, int[] pin, int[] sou, int[] honors) {
		// Works on copies that are restored after each try, so the caller's counts stay as they
		// were.
		int[] manCopy = new int[man.length];
		int[] pinCopy = new int[pin.length];
		int[] souCopy = new int[sou.length];
		int[] honorsCopy = new int[honors.length];
		for (int i = 0; i < honors.length; i++) {
			honorsCopy[i] = honors[i];
		}
		for (int i = 0; i < sou.length; i++) {
			manCopy[i] = man[i];
			pinCopy[i] = pin[i];
			souCopy[i] = sou[i];
		}
		// A kind already held four times is skipped. Each added kind that completes the hand is
		// appended with discardCandidate, so a hand waiting on 3 and 6 adds entries for 3 and then
		// 6.
		for (int i = 0; i < 34; i++) {
			if (i < 9) {
					if (manCopy[i] == 4) {
						continue;
					}
					manCopy[i]++;
			} else if (i < 18) {
				if (pinCopy[i-9] == 4) {
					continue;
			} 
			pinCopy[i-9]++;	
		} else if (i < 27) {
				if (souCopy[i-18] == 4) {
					continue;
				}
				souCopy[i-18]++;
			}	else {
				if (honorsCopy[i-27] == 4) {
					continue;
				}
				honorsCopy[i-27]++;
			}
			if (isCompleteHand(manCopy, pinCopy, souCopy, honorsCopy)) {
				waitTile = i;
				candidates.addElement(new int[]{discardCandidate, waitTile});
			}
			for (int j = 0; j < honors.length; j++) {
				honorsCopy[j] = honors[j];
			}
			for (int j = 0; j < sou.length; j++) {
				manCopy[j] = man[j];
				pinCopy[j] = pin[j];
				souCopy[j] = sou[j];
			}
		}
	}

	/**
	 * Returns how many tiles stay ungrouped; 0 means the counts split fully into sets, runs and at
	 * most one pair. Tiles is changed in place, and pairTaken should be cleared before the call.
	 */
	private int countLeftoverTiles(int[] tiles) {
		// Honors count only as triplets or the single pair.
		if (tiles.length == 7) {
			for (int i = 0; i < tiles.length; i++) {
				if (tiles[i] == 3) {
					tiles[i] = 0;
					countLeftoverTiles(tiles);
				}
				if (tiles[i] == 2 && !pairTaken) {
					tiles[i] = 0;
					pairTaken= true;
					countLeftoverTiles(tiles);
				}
			}
		} else {
			for (int i = 0; i < tiles.length; i++) {
				int rest;
				if (!pairTaken && tiles[i] >= 2) {
					tiles[i] -= 2;
					pairTaken = true;
					if ((rest = countLeftoverTiles(tiles))!= 0) {
						tiles[i] += 2;
						pairTaken = false;
					}
				}
				if (tiles[i] > 0 && i < 7 && tiles[i+1] > 0 && tiles[i+2] > 0) {
					tiles[i]--;
					tiles[i+1]--;
					tiles[i+2]--;
					if ((rest = countLeftoverTiles(tiles)) != 0) {
						tiles[i]++;
						tiles[i+1]++;
						tiles[i+2]++;
					}
				}
				if (tiles[i] >= 3) {
					tiles[i] -= 3;
					if ((rest = countLeftoverTiles(tiles)) != 0) {
						tiles[i] += 3;
					}
				}
			}
		}
		int sum = 0;
		for (int i = 0; i < tiles.length; i++) {
			sum += tiles[i];
		}
		return sum;
	}

	// key codes: -1 up, -2 down, -3 left, -4 right, -5 fire, -6 left soft key, -7 right soft key
	private void handleTableKey(int keyCode) {

		// Dispatches one key press by tableState. Digit keys arrive as their character codes (48 is
		// '0', 53 is '5', 57 is '9'), 35 is '#' and 42 is '*'. The debug key 9 only works during
		// play (state 2) with debugMode on.
		if (keyCode == 57 && tableState == 2 && debugMode) {
			refreshSkillState();
			System.out.println("PLAYER[0].canCaseSkill:::" + players[0].canCastSkill);
			if (players[0].canCastSkill) {
				casterSeat = 0;
				if (players[0].hero == 0) {
					if (storyStage > 1) {
						skillMenuOpen = true;
					} else if (skillCount > 0) {
						skillMenuOpen = true;
					}
				} else {
					canvas.changeState((byte) 101);
				}
			}
		}

		// Key 0 in menu 0 is passed to setPendingState whatever the state.
		if (keyCode == 48 && GameScreen.lastMenuIndex == 0) {
			canvas.setPendingState(-1, 7, 7);
		}

		// '*' does nothing during the discard state.
		if (keyCode == 42 && tableState == 2) {
			return;
		}

		// From here on every key is ignored while effectTimer or stateDelay is positive,
		// including the left soft key. Only keys 9 and 0 are handled before this point.
		if (effectTimer > 0) {
			return;
		}
		if (stateDelay > 0) {
			return;
		}

		// The left soft key quits play from the discard state when no overview is open, stops the
		// game music and sends the canvas to state 3.
		if (keyCode == -6 && overviewPage == 0 && tableState == 2) {
			GameMIDlet.frameDelay = 100;
			heroPickCount = 0;
			if (canvas.soundOn && canvas.musicOn) {
				canvas.soundPlayers[1].stop(canvas.gameBgmId);
			}
			canvas.changeState((byte) 3);
		} else {
			// Any other key flips an open overview between pages 5 and 10.
			switch (overviewPage) {
			case 5:
				overviewPage = 10;
				break;
			case 10:
				overviewPage = 5;
				break;
			default:
				break;
			}
		}

		// Each state handles its own keys below; most cases return as soon as a key is used.
		switch (tableState) {

		case 0:
			switch (keyCode) {
			case -7:
				canvas.changeState((byte) 2);
				return;
			case -6:
			case -5:
			case 53:
				// The slot is written even for a locked pick, but heroPickCount only advances when the
				// pick is learned, so the next pick overwrites it.
				rewardLevels[heroPickCount] = (byte) playerHero;
				if (heroUnlocked[playerHero]) {
					rewardLevels[heroPickCount] = (byte) playerHero;
					opponentHero = randomUpTo(5);
					// Keeps the portrait different from playerHero by moving it one up, wrapping
					// past 5 to 0. For example, 5 becomes 0.
					if (opponentHero == playerHero) {
						if (++opponentHero > 5) {
							opponentHero = 0;
						}
					}
					++heroPickCount;
					luckyStars = 0;
					pauseCounter = 0;
					rewardPending = true;
					return;
				}
				System.out.println("未开启！！！！！");
				return;
			case -4:
			case 54:
				if (!scrollLeft) {
					scrollRight = true;
				}
				// Past this return playerHero is at most 4, so it tops out at 5 and the else branch
				// runs only while scrollLeft is set. heroScroll stays within -5..0.
				if (playerHero > 4) {
					return;
				}
				if (playerHero < 6 && !scrollLeft) {
					moveFrames = 0;
					moveStep = 0;
					++playerHero;
				} else {
					--heroScroll;
					if (heroScroll <= -5) {
						heroScroll = -5;
					}
				}
				heroTextScroll = 0;
				return;
			case -3:
			case 52:
				moveFrames = 0;
				if (!scrollRight) {
					scrollLeft = true;
				}
				if (playerHero > 0 && !scrollRight) {
					moveFrames = 0;
					moveStep = 0;
					--playerHero;
				} else {
					++heroScroll;
					if (heroScroll >= 0) {
						heroScroll = 0;
					}
				}
				heroTextScroll = 0;
				return;
			case -2:
			case 50:
				// Scrolling down stops once the last four lines are shown.
				if (heroTextScroll + 4 < heroTextLines.length) {
					++heroTextScroll;
				}
				break;
			case -1:
			case 56:
				if (heroTextScroll > 0) {
					--heroTextScroll;
				}
				break;
			default:
				break;
			}
			return;

		case 1: {
			// The hand has 14 slots when dealerSeat is 0, otherwise 13. Left from slot 0 wraps to
			// the last slot.
			if ((keyCode == -3 || keyCode == 52) && --cardCursor < 0) {
				cardCursor = (byte) (dealerSeat == 0 ? 13 : 12);
			}
			if (keyCode == -4 || keyCode == 54) {
				++cardCursor;
				cardCursor %= (dealerSeat == 0 ? 14 : 13);
			}
			if (keyCode == -1 || keyCode == 50) {
				// Up and down both toggle the tile under the cursor.
				cardSelected[cardCursor] = !cardSelected[cardCursor];
			}
			if (keyCode == -2 || keyCode == 56) {
				cardSelected[cardCursor] = !cardSelected[cardCursor];
			}
			if (keyCode != -5 && keyCode != 53) {
				break;
			}
			// remember the selected tiles first, then swap each of them for a new one
			int[] tiles = new int[dealerSeat == 0 ? 14 : 13];
			for (int i = 0; i < (dealerSeat == 0 ? 14 : 13); i++) {
				if (cardSelected[i]) {
					tiles[i] = tileAtRank(i, 0);
				}
			}
			// The replaced tiles do not go back to the wall, and each new one comes from
			// drawRandomTile. Afterwards rage is spent and the skill animation plays on
			// casterSeat.
			for (int i = 0; i < (dealerSeat == 0 ? 14 : 13); i++) {
				if (cardSelected[i]) {
					removeTileCount(tiles[i], 0);
					addTileCount(drawRandomTile(), 0);
				}
			}
			players[0].rage = 0;
			countTiles(0);
			setTableState(14, 5);
			players[casterSeat].animating = 100;
			return;
		}

		case 2:
			switch (itemMenuStep) {
			case 0:
				if (overviewPage == 0 && (keyCode == -5 || keyCode == 53)) {
					if (canvas.soundOn && !canvas.musicOn) {
						canvas.soundPlayers[3].play(canvas.chuSoundId, false, false);
					}
					// A cursor at or past handSize points at the drawn tile players[0].drawnTile. The
					// drawn tile is merged into the hand before the chosen one is removed, so
					// discarding the drawn tile itself leaves the hand unchanged.
					chosenCard = players[0].declaredReady || handCursor >= handSize(0) ? (byte) players[0].drawnTile
							: (byte) tileAtRank(handCursor, 0);
					if (players[0].drawnTile >= 0) {
						addTileCount(players[0].drawnTile, 0);
					}
					removeTileCount(chosenCard, 0);
					placeDiscard(chosenCard, 0);
					// State 9 with a three-tick hold gives the other seats their chance at the
					// discard before play goes on.
					setTableState(9, 0);
					players[0].drawnTile = -1;
					holdTicks = 3;
					advanceTurn();
				}
				if (players[0].declaredReady) {
					return;
				}
				// Left from the first position wraps to the last one: the drawn tile if there is
				// one, otherwise the last hand tile.
				if ((keyCode == -3 || keyCode == 52) && --handCursor < 0) {
					handCursor = (byte) handSize(0);
					if (players[0].drawnTile < 0) {
						--handCursor;
					}
				}
				if (keyCode == -4 || keyCode == 54) {
					++handCursor;
					// Right wraps by the number of positions. 13 hand tiles plus a drawn tile give
					// 14 positions, so position 13 steps to 0.
					handCursor %= handSize(0) + (players[0].drawnTile < 0 ? 0 : 1);
					return;
				}
				// '#' opens the discard overview in three- and four-seat games.
				if (playerCount != 2 && keyCode == 35) {
					overviewPage = 10;
					return;
				}
				if (keyCode == -7) {
					overviewPage = 0;
					return;
				}
				// With debugMode on, up opens the shop row.
				if (debugMode && (keyCode == -1 || keyCode == 50)) {
					itemMenuStep = 1;
					return;
				}
				break;

			// In the shop row, fire opens the item dialog, left and right cycle the five items,
			// and down closes the row and clears the marks.
			case 1:
				switch (keyCode) {
				case -5:
				case 53:
					System.out.println("itemSelectIndex::" + itemIndex);
					itemMenuStep = 2;
					return;
				case -4:
				case 54:
					++itemIndex;
					iconFrame = -1;
					// itemIndex cycles over the five items 0..4.
					if (itemIndex > 4) {
						itemIndex = 0;
					}
					return;
				case -3:
				case 52:
					--itemIndex;
					iconFrame = -1;
					if (itemIndex < 0) {
						itemIndex = 4;
					}
					return;
				case -2:
				case 56:
					itemMenuStep = 0;
					itemIndex = 0;
					for (int i = 0; i < 5; ++i) {
						itemSelected[i] = false;
					}
					return;
				default:
					return;
				}

			case 2:
				switch (keyCode) {
				case -5:
				case 53:
					// Right and left toggle yesSelected; fire with it false just closes the
					// dialog. Items 1, 2 and 3 can be bought once, and 1 and 2 exclude each other.
					// A refusal or a failed apply shows the message for 25 ticks.
					if (yesSelected) {
						// Items 0 and 4 skip the once-only rules and are applied at once.
						if (itemIndex != 0 && itemIndex != 4) {
							if (!boughtFlags[itemIndex]) {
								// items 1 and 2 exclude each other
								if ((itemIndex == 1 && !boughtFlags[2]) || (itemIndex == 2 && !boughtFlags[1])) {
									if (currentItem.apply()) {
										boughtFlags[itemIndex] = true;
										currentItem = null;
										yesSelected = true;
										dialogWidth = 0;
										dialogHeight = 0;
										itemMenuStep = 1;
										messageTimer = 0;
										return;
									}
									messageTimer = 25;
									return;
								}
								if (itemIndex == 3) {
									if (currentItem.apply()) {
										boughtFlags[itemIndex] = true;
										currentItem = null;
										yesSelected = true;
										dialogWidth = 0;
										dialogHeight = 0;
										itemMenuStep = 1;
										messageTimer = 0;
										return;
									}
									messageTimer = 25;
									return;
								}
								System.out.println("其他");
								messageTimer = 25;
								return;
							}
							// already bought
							messageTimer = 25;
							return;
						}
						if (currentItem.apply()) {
							boughtFlags[itemIndex] = true;
							currentItem = null;
							yesSelected = true;
							dialogWidth = 0;
							dialogHeight = 0;
							itemMenuStep = 1;
							return;
						}
						messageTimer = 25;
						return;
					}
					currentItem = null;
					yesSelected = true;
					dialogWidth = 0;
					dialogHeight = 0;
					itemMenuStep = 1;
					messageTimer = 0;
					return;
				case -4:
				case 54:
					yesSelected = !yesSelected;
					return;
				case -3:
				case 52:
					yesSelected = !yesSelected;
					return;
				default:
					return;
				}

			default:
				return;
			}
			break;

		// In the chow pick, left and right both search forward from chowPositions[0] for the next
		// usable pair, and down returns to the claim menu.
		case 3:
			if (keyCode == -3 || keyCode == 52) {
				findChowTiles(chowPositions[0], chosenCard);
			}
			if (keyCode == -4 || keyCode == 54) {
				findChowTiles(chowPositions[0], chosenCard);
			}
			if (keyCode == -2 || keyCode == 56) {
				setTableState(33, 0);
			}
			if (keyCode != -5 && keyCode != 53) {
				break;
			}
			// Confirming a chow moves 2 rage from seat 1 to seat 0.
			players[0].rage += 2;
			players[1].rage -= 2;
			clampGauges();
			// The first free meld slot takes type 2, centred on the middle tile. Claiming 5 with 3
			// and 4 gives min(5, 3) + 1 = 4, and slot [2] keeps the claimed tile.
			for (int i = 0; i < 4; ++i) {
				if (players[0].melds[i][0] == 0) {
					int firstTile = tileAtRank(chowPositions[0], 0);
					int secondTile = tileAtRank(chowPositions[1], 0);
					players[0].melds[i][0] = 2;
					players[0].melds[i][1] = Math.min(chosenCard, firstTile) + 1;
					players[0].melds[i][2] = chosenCard;

					removeTileCount(firstTile, 0);
					removeTileCount(secondTile, 0);
					markClaimedDiscard(discardSeat);
					updateMeldShapes(0);
					applyAction(3, chosenCard, 0);

					break;
				}
			}

			handCursor = (byte) (handSize(0) - 1);
			setTableState(2, 0);
			return;

		case 4:
			return;

		// In the kong pick, left and right cycle through positions matching a kong option, and
		// fire makes the kong.
		case 5:
			if (keyCode == -3 || keyCode == 52) {
				findNextKongTile(kongChoice[0], true);
			}
			if (keyCode == -4 || keyCode == 54) {
				findNextKongTile(kongChoice[0], false);
			}
			if (keyCode == -2 || keyCode == 56) {
				setTableState(33, 0);
			}
			if (keyCode != -5 && keyCode != 53) {
				break;
			}
			// fill the first free discard slot with a random tile, skipping multiples of 9
			if (doraIndicators[1] == -1) {
				doraIndicators[1] = randomUpTo(26);
				if (doraIndicators[1] % 9 == 0) {
					doraIndicators[1]++;
				}
			} else if (doraIndicators[2] == -1) {
				doraIndicators[2] = randomUpTo(26);
				if (doraIndicators[2] % 9 == 0) {
					doraIndicators[2]++;
				}
			} else if (doraIndicators[3] == -1) {
				doraIndicators[3] = randomUpTo(26);
				if (doraIndicators[3] % 9 == 0) {
					doraIndicators[3]++;
				}
			}

			// Option type 2 turns a pung into a kong: the meld becomes type 4. If the fourth copy
			// came from the hand rather than the drawn tile, the drawn tile takes its place in the
			// hand.
			if (players[0].kongOptions[kongChoice[1]][1] == 2) {
				if (players[0].drawnTile >= 0 && players[0].drawnTile != players[0].kongOptions[kongChoice[1]][0]) {
					removeTileCount(players[0].kongOptions[kongChoice[1]][0], 0);
					addTileCount(players[0].drawnTile, 0);
				}
				for (int i = 0; i < 4; ++i) {
					if (players[0].melds[i][1] == players[0].kongOptions[kongChoice[1]][0]) {
						players[0].melds[i][0] = 4;
						updateMeldShapes(0);
					}
				}
				applyAction(11, chosenCard, 0);
			} else {
				// Types 0 and 1 add a new meld: type 0 becomes a concealed meld of type 1, type 1
				// an open meld of type 4. Three copies leave the hand, or four when a concealed
				// kong does not use the drawn tile, which is then merged into the hand first.
				int tilesToRemove = 3;
				if (players[0].kongOptions[kongChoice[1]][1] == 0
						&& players[0].kongOptions[kongChoice[1]][0] != players[0].drawnTile) {
					if (players[0].drawnTile >= 0) {
						addTileCount(players[0].drawnTile, 0);
					}
					tilesToRemove = 4;
				}

				focusPlayer = 0;
				for (int i = 0; i < 4; ++i) {
					if (players[0].melds[i][0] == 0) {
						players[0].melds[i][0] = players[0].kongOptions[kongChoice[1]][1] == 0 ? 1 : 4;
						players[0].melds[i][1] = players[0].kongOptions[kongChoice[1]][0];
						updateMeldShapes(0);
						i = 4;
					}
				}

				// A kong on a discard marks the discarding seat's tile as claimed.
				if (players[0].kongOptions[kongChoice[1]][1] == 1) {
					markClaimedDiscard(discardSeat);
					applyAction(11, chosenCard, 0);
				}

				for (int i = 0; i < tilesToRemove; ++i) {
					removeTileCount(players[0].kongOptions[kongChoice[1]][0], 0);
				}
			}

			// The drawn tile is dropped and state 11 draws a replacement.
			players[0].drawnTile = -1;
			setTableState(11, 0);
			return;

		// In the ready pick, left and right step to the next tile whose discard keeps a ready
		// hand, and fire discards it and declares ready.
		case 6:
			if (keyCode == -3 || keyCode == 52) {
				pickIndex = (byte) findNextValidIndex(pickIndex, true);
			}
			if (keyCode == -4 || keyCode == 54) {
				pickIndex = (byte) findNextValidIndex(pickIndex, false);
			}
			if (keyCode == -2 || keyCode == 56) {
				setTableState(33, 0);
			}
			if (keyCode != -5 && keyCode != 53) {
				break;
			}
			if (pickIndex == handSize(0)) {
				chosenCard = (byte) players[0].drawnTile;
			} else {
				chosenCard = (byte) tileAtRank(pickIndex, 0);
			}
			if (players[0].drawnTile >= 0) {
				addTileCount(players[0].drawnTile, 0);
				players[0].drawnTile = -1;
			}
			removeTileCount(chosenCard, 0);
			placeDiscard(chosenCard, 0);
			players[0].declaredReady = true;
			playerDeclaredReady = true;
			// Declaring with the first discard slot counts as double ready.
			if (players[0].lastDiscardSlot == 0) {
				players[0].doubleReady = true;
			}
			players[0].readyDiscardSlot = players[0].lastDiscardSlot;
			startEffect(3, 0);
			setTableState(9, 0);
			advanceTurn();
			applyAction(13, chosenCard, 0);
			break;

		// On the result screen, fire or either soft key continues.
		case 7:
			if (keyCode != 53 && keyCode != -5 && keyCode != -6 && keyCode != -7) {
				break;
			}
			canvas.setPendingState(0, 7, 2);
			if (GameScreen.toggles[0]) {
				for (int i = 0; i < playerCount; ++i) {
					canvas.heroScores[i][0] = players[i].money;
					canvas.heroScores[i][1] = Round.level;
				}
				// The deal passes on when a seat other than the dealer won.
				if (winnerSeat != dealerSeat) {
					dealerSeat = nextPlayer(dealerSeat);
				}
				// A seat 0 with morale or money left moves on to the next deal. Otherwise menu 0
				// sends the canvas to state 8, and other menus update the high scores and go to
				// state 103.
				if (players[0].morale > 0 && players[0].money > 0) {
					setTableState(15, 0);
				} else {
					if (canvas.soundOn && canvas.musicOn) {
						canvas.soundPlayers[1].stop(canvas.gameBgmId);
						canvas.soundPlayers[0].play(canvas.menuBgmId, false, true);
					}
					if (GameScreen.lastMenuIndex != 0) {
						GameScreen.updateHighScores();
						canvas.changeState((byte) 103);
					} else {
						canvas.changeState((byte) 8);
					}
				}
				// When seat 1 is out in menu 0, the stage's hero is unlocked, the story advances
				// and the save is written. Other menus roll a new opponent and carry seat 0's
				// money.
				if (players[1].morale > 0 && players[1].money > 0) {
					setTableState(15, 0);
				} else {
					if (canvas.soundOn && canvas.musicOn) {
						canvas.soundPlayers[1].stop(canvas.gameBgmId);
						canvas.soundPlayers[0].play(canvas.menuBgmId, false, true);
					}

					if (GameScreen.lastMenuIndex == 0) {
						// Clearing a stage marks it learned and raises skillCount up to 4 (stage 4
						// gives none). drawnTile advances up to 6.
						heroUnlocked[storyStage] = true;
						if (storyStage != 4 && skillCount < 4) {
							++skillCount;
						}
						if (heroUnlocked[storyStage] && storyStage < 6) {
							storyMoney = players[0].money;
							++storyStage;
						}
						canvas.changeState((byte) 100);
						System.out.println("存储记录...");
						GameScreen.saveData[0] = storyMoney;
						GameScreen.saveData[1] = storyStage;
						GameScreen.saveData[2] = skillCount;
						// The save layout is storyMoney, storyStage and skillCount, then the scores from
						// index 3, then the heroes offset by highScoreHeroes.length. With 5
						// entries each, scores fill 3..7 and heroes 8..12.
						for (int i = 3; i < GameScreen.highScores.length + 3; ++i) {
							GameScreen.saveData[i] = GameScreen.highScores[i - 3];
							GameScreen.saveData[i + GameScreen.highScoreHeroes.length] = GameScreen.highScoreHeroes[i
									- 3];
						}
						GameScreen.saveScores(GameScreen.saveData, "save");
					} else {
						opponentHero = randomUpTo(5);
						if (opponentHero == playerHero && ++opponentHero > 5) {
							opponentHero = 0;
						}
						carriedMoney = players[0].money;
						canvas.changeState((byte) 1);
					}
				}
			}

			// A new round is set up whichever path was taken.
			resetRound(dealerSeat);
			return;

		// After a drawn game, key 9 casts seat 0's skill and the right soft key sets mode 1 so
		// that tick ends the round.
		case 9:
			if (allPlayersDone()) {
				if (keyCode == 57) {
					System.out.println("num9");
					casterSeat = 0;
					canvas.changeState((byte) 101);
					return;
				}
				if (keyCode == -7) {
					quitRequested = false;
					this.mode = 1;
					return;
				}
			}
			break;

		case 10:
			return;

		case 15:
			return;

		case 17:
			setTableState(15, 0);
			return;

		// In the hand swap, left and right move over seat 0's or seat 1's hand by swapStep, and
		// fire confirms the step.
		case 19:
			if (keyCode == -3 || keyCode == 52) {
				switch (swapStep) {
				case 0:
					if (--swapRank < 0) {
						swapRank = (byte) (handSize(0) - 1);
					}
					break;
				case 1:
					if (--opponentSwapRank < 0) {
						opponentSwapRank = handSize(1) - 1;
					}
					System.out.println("头哪张::" + opponentSwapRank);
					System.out.println("电脑牌数::" + handSize(1));
					break;
				default:
					break;
				}
			}
			if (keyCode == -4 || keyCode == 54) {
				switch (swapStep) {
				case 0:
					++swapRank;
					if (swapRank > handSize(0) - 1) {
						swapRank = 0;
					}
					break;
				case 1:
					++opponentSwapRank;
					if (opponentSwapRank > handSize(1) - 1) {
						opponentSwapRank = 0;
					}
					System.out.println("头哪张::" + opponentSwapRank);
					System.out.println("电脑牌数::" + handSize(1));
					break;
				default:
					break;
				}
			}
			if (keyCode != -5 && keyCode != 53) {
				break;
			}
			players[1].declaredReady = false;
			switch (swapStep) {
			case 0:
				// The loop runs once. It records swapRank only if swapChoices[0] is still empty
				// (negative), so an earlier choice is kept.
				for (int i = 0; i < 1; ++i) {
					if (swapChoices[0] == swapRank) {
						i = 1;
					} else if (swapChoices[0] < 0) {
						swapChoices[0] = swapRank;
						i = 1;
					}
				}
				swapStep = 1;
				opponentHandShown = true;
				opponentSwapRank = 0;
				return;
			case 1:
				// tick makes the swap after a 10-tick delay, exchanging the two picked tiles.
				if (swapChoices[0] >= 0) {
					setTableState(10, 10);
				}
				opponentHandShown = false;
				swapStep = 0;
				return;
			default:
				return;
			}

		// In a swap with a discard, the picked hand tile trades places with a random tile among
		// seat 0's discards once the delay ends.
		case 20:
			if ((keyCode == -3 || keyCode == 52) && --swapRank < 0) {
				swapRank = 12;
			}
			if (keyCode == -4 || keyCode == 54) {
				++swapRank;
				swapRank %= 13;
			}
			if (keyCode != -5 && keyCode != 53) {
				break;
			}
			for (int i = 0; i < 1; ++i) {
				if (swapChoices[0] == swapRank) {
					i = 1;
				} else if (swapChoices[0] < 0) {
					swapChoices[0] = swapRank;
					i = 1;
				}
			}
			if (swapChoices[0] >= 0) {
				setTableState(10, 10);
				return;
			}
			break;

		// Confirms a random trade between seat 1's hand and seat 0's discards.
		case 21:
			if (keyCode != -5 && keyCode != 53) {
				break;
			}
			setTableState(10, 10);
			return;

		// Picks the hand tile to trade for one of five random offered tiles.
		case 22:
			if ((keyCode == -3 || keyCode == 52) && --swapRank < 0) {
				swapRank = 12;
			}
			if (keyCode == -4 || keyCode == 54) {
				++swapRank;
				swapRank %= 13;
			}
			if (keyCode != -5 && keyCode != 53) {
				break;
			}
			for (int i = 0; i < 1; ++i) {
				if (swapChoices[0] == swapRank) {
					i = 1;
				} else if (swapChoices[0] < 0) {
					swapChoices[0] = swapRank;
					i = 1;
				}
			}
			if (swapChoices[0] >= 0) {
				rollOfferedTiles();
				setTableState(23, 10);
				return;
			}
			break;

		// Picks which offered tile to take; fire starts the delayed exchange.
		case 23:
			if ((keyCode == -3 || keyCode == 52) && --offeredCursor < 0) {
				offeredCursor = 4;
			}
			if (keyCode == -4 || keyCode == 54) {
				++offeredCursor;
				offeredCursor %= 5;
			}
			if (keyCode != -5 && keyCode != 53) {
				break;
			}
			setTableState(10, 10);
			return;

		// Choice between option 0 and option 1, wrapping at both ends.
		case 24: {
			if ((keyCode == -3 || keyCode == 52) && --choiceIndex < 0) {
				choiceIndex = 1;
			}
			if ((keyCode == -4 || keyCode == 54) && ++choiceIndex > 1) {
				choiceIndex = 0;
			}
			if (keyCode != -5 && keyCode != 53) {
				break;
			}
			randomUpTo(5);
			randomUpTo(5);
			setTableState(25, 5);
			return;
		}

		case 25:
			if (keyCode != -5 && keyCode != 53) {
				break;
			}
			countTiles(0);
			if (choiceIndex == 0) {
				// Choice 0 always leaves luckyStars at its cap of 4. Choice 1 raises pauseCounter
				// by one, up to 4.
				luckyStars = 100;
				if (luckyStars > 4) {
					luckyStars = 4;
				}
			} else if (++pauseCounter > 4) {
				pauseCounter = 4;
			}
			setTableState(26, 5);
			return;

		case 26:
			if (keyCode != -5 && keyCode != 53) {
				break;
			}
			countTiles(0);
			setTableState(14, 5);
			return;

		case 27:
			if (keyCode != -5 && keyCode != 53) {
				break;
			}
			setTableState(10, 10);
			return;

		case 33:
			if (keyCode == -3 || keyCode == 52) {
				// Skips unavailable actions. At least one of claimFlags[0..4] must be true, or this loop
				// never ends.
				do {
					if (--actionCursor < 0) {
						actionCursor = 4;
					}
				} while (!players[0].claimFlags[actionCursor]);
			}
			if (keyCode == -4 || keyCode == 54) {
				do {
					if (++actionCursor > 4) {
						actionCursor = 0;
					}
				} while (!players[0].claimFlags[actionCursor]);
			}
			if (keyCode == -5 || keyCode == 53) {
				// The bonuses add up for every available action, whichever one is picked. With
				// claimFlags[1], claimFlags[2] and claimFlags[4] all true, player 0 gains 12 and player 1 loses 12
				// before clamping.
				if (players[0].claimFlags[1]) {
					players[0].rage += 3;
					players[1].rage -= 3;
					clampGauges();
				}

				if (players[0].claimFlags[2]) {
					players[0].rage += 4;
					players[1].rage -= 4;
					clampGauges();
				}

				if (players[0].claimFlags[4]) {
					players[0].rage += 5;
					players[1].rage -= 5;
					clampGauges();
				}

				switch (actionCursor) {

				case 0:
					setTableState(3, 0);
					findChowTiles(0, chosenCard);
					break;

				// Pung: two copies leave the hand into a type-3 meld, and seat 0 then discards
				// from state 2.
				case 1:
					removeTileCount(chosenCard, 0);
					removeTileCount(chosenCard, 0);
					for (int i = 0; i < 4; ++i) {
						if (players[0].melds[i][0] == 0) {
							players[0].melds[i][0] = 3;
							players[0].melds[i][1] = chosenCard;
							i = 4;
						}
					}
					markClaimedDiscard(discardSeat);
					updateMeldShapes(0);
					setTableState(2, 0);
					handCursor = (byte) (handSize(0) - 1);
					focusPlayer = 0;
					applyAction(4, chosenCard, 0);
					break;

				case 2:
					// When kongOptions[3][0] exceeds 1 the player chooses in state 5; otherwise entry 0
					// is used at once.
					if (players[0].kongOptions[3][0] > 1) {
						findNextKongTile(0, true);
						setTableState(5, 0);
					} else {
						// fill the first free discard slot with a random tile, skipping multiples of 9
						if (doraIndicators[1] == -1) {
							doraIndicators[1] = randomUpTo(26);
							if (doraIndicators[1] % 9 == 0) {
								doraIndicators[1]++;
							}
						} else if (doraIndicators[2] == -1) {
							doraIndicators[2] = randomUpTo(26);
							if (doraIndicators[2] % 9 == 0) {
								doraIndicators[2]++;
							}
						} else if (doraIndicators[3] == -1) {
							doraIndicators[3] = randomUpTo(26);
							if (doraIndicators[3] % 9 == 0) {
								doraIndicators[3]++;
							}
						}

						if (players[0].kongOptions[0][1] == 2) {
							if (players[0].drawnTile != players[0].kongOptions[0][0]) {
								removeTileCount(players[0].kongOptions[0][0], 0);
								addTileCount(players[0].drawnTile, 0);
							}
							for (int i = 0; i < 4; ++i) {
								if (players[0].melds[i][1] == players[0].kongOptions[0][0]) {
									players[0].melds[i][0] = 4;
									updateMeldShapes(0);
								}
							}
							applyAction(11, chosenCard, 0);
						} else {
							int tilesToRemove = 3;
							if (players[0].kongOptions[0][1] == 0 && players[0].kongOptions[0][0] != players[0].drawnTile) {
								if (players[0].drawnTile >= 0) {
									addTileCount(players[0].drawnTile, 0);
								}
								tilesToRemove = 4;
							}

							focusPlayer = 0;
							for (int i = 0; i < 4; ++i) {
								if (players[0].melds[i][0] == 0) {
									players[0].melds[i][0] = players[0].kongOptions[0][1] == 0 ? 1 : 4;
									players[0].melds[i][1] = players[0].kongOptions[0][0];
									i = 4;
									updateMeldShapes(0);
								}
							}

							if (players[0].kongOptions[0][1] == 1) {
								markClaimedDiscard(discardSeat);
								applyAction(11, chosenCard, 0);
							}

							for (int i = 0; i < tilesToRemove; ++i) {
								removeTileCount(players[0].kongOptions[0][0], 0);
							}
						}

						players[0].drawnTile = -1;
						setTableState(11, 0);
					}

					handCursor = 0;
					break;

				// Ready: the pick state starts on the first position whose discard keeps a ready
				// hand.
				case 3:
					setTableState(6, 0);
					pickIndex = (byte) findNextValidIndex(pickIndex, true);
					break;

				case 4:
					players[0].selfDrawn = true;

					// Without a drawn tile the discard joins the hand unless it already holds 14,
					// and selfDrawn is cleared. That selects action 5 instead of 12.
					if (players[0].drawnTile < 0) {
						if (handSize(0) != 14) {
							addTileCount(chosenCard, 0);
						}
						players[0].selfDrawn = false;
					} else {
						addTileCount(players[0].drawnTile, 0);
						players[0].drawnTile = -1;
					}

					winnerSeat = 0;
					applyAction(players[0].selfDrawn ? 12 : 5, chosenCard, winnerSeat);
					setTableState(7, 20);
					handCursor = 0;
					break;

				default:
					break;
				}
				actionCursor = 0;
			}

			// The right soft key or down cancels the claim menu.
			if (keyCode != -7 && keyCode != -2 && keyCode != 56) {
				break;
			}
			// No drawn tile and a hand size not of the form 3n+2 means the offer was on another
			// seat's discard. The turn then goes to the draw in state 11 if seat 0 is next,
			// otherwise back to state 9 with the declined offers recorded so tick does not ask
			// again. Otherwise play returns to discarding.
			if (handSize(0) % 3 != 2 && players[0].drawnTile < 0) {
				if (players[focusPlayer].seat == 0) {
					setTableState(11, 0);
					return;
				}
				setTableState(9, 0);
				if (players[0].claimFlags[4]) {
					winDeclined = true;
				}
				if (players[0].claimFlags[1]) {
					pungDeclined = true;
					return;
				}
				break;
			}
			setTableState(2, 0);
			handCursor = (byte) Math.min(handSize(0), 13);
			return;

		default:
			break;
		}
	}

  /**
   * Stores value as lastDiscard, then writes chosenCard (not value) into the first empty cell (-1) and
   * records that slot in lastDiscardSlot. With no empty cell, discards and lastDiscardSlot stay unchanged.
   */
  private void placeDiscard(int value, int index) {
    players[index].lastDiscard = value;
    for (int slot = 0; slot < players[index].discards.length; slot++) {
      if (players[index].discards[slot] == -1) {
        players[index].discards[slot] = chosenCard;
        players[index].lastDiscardSlot = slot;
        slot = players[index].discards.length;
      }
    }
  }

  // Steps through the hand (wrapping around) until an index whose tile starts one of the best groups.
  private int findNextValidIndex(int index, boolean backward) {
    int valid = 1;
    do {
      // Indices run from 0 to handSize(0) inclusive, and the top index stands for
      // players[0].drawnTile. Stepping past either end wraps: with 13 tiles, 13 forward becomes 0 and 0
      // backward becomes 13.
      if ((index += backward ? -1 : 1) > this.handSize(0)) {
        index = 0;
      }
      if (index < 0) {
        index = this.handSize(0);
      }
      int tile;
      if (index == this.handSize(0)) {
        tile = players[0].drawnTile;
      } else {
        tile = this.tileAtRank(index, 0);
      }
      // A position is valid when its tile is the discard of some bestGroups entry. buildCandidates
      // must have run, and at least one entry's tile must be in the hand.
      for (int k = 0; k < this.bestGroups.length; k++) {
        if (this.bestGroups[k][0] == tile) {
          valid = 0;
        }
      }
    } while (valid != 0);
    return index;
  }

  /**
   * A positive seat only records the claim kind and seat for paint; tableState is left alone.
   */
  public final void setTableState(int kind, int seat) {
    if (seat > 0) {
      this.delayedState = (byte) kind;
      this.stateDelay = seat;
      return;
    }
    this.tableState = (byte) kind;
    switch (this.tableState) {
      case 33:
        // Moves actionCursor to the previous slot whose claimFlags entry is set, wrapping from below 0 to
        // 4. It steps before testing, so if only the current slot is set it comes back to it. If
        // none of claimFlags[0..4] is set, it never returns.
        do {
          if (--this.actionCursor < 0) {
            this.actionCursor = 4;
            System.out.println(new StringBuffer("cpgthIndex::").append(this.actionCursor).toString());
          }
        } while (!players[0].claimFlags[this.actionCursor]);
        break;
      default:
        break;
    }

  }

  public final void paint(Graphics graphics) {
    // Draws only while GameScreen.lastSelected is 0. The order is skill animation, skill menu,
    // effects and speech bubble, then either the discard overview or the state view, and last the
    // seat updates and the job queue.
    switch (GameScreen.lastSelected) {
      case 0:
        {
          if (players != null && players[casterSeat].animating > 0) {
            // For hero 0 the animation always plays on players[0], picking 0, 1, 2 or 4 for skillChoice
            // 0..3. For other heroes the current seat plays its own skillAnimation.
            if (players[casterSeat].hero == 0) {
              switch (this.skillChoice) {
                case 0:
                  players[0].drawAnimation(0);
                  break;
                case 1:
                  players[0].drawAnimation(1);
                  break;
                case 2:
                  players[0].drawAnimation(2);
                  break;
                case 3:
                  players[0].drawAnimation(4);
                  break;
                default:
                  break;
              }
              players[0].animating--;
            } else {
              players[casterSeat].drawAnimation(players[casterSeat].skillAnimation);
              players[casterSeat].animating--;
            }
          }
          if (this.skillMenuOpen) {
            // 25 * skillCount + (8 - skillCount) is 24 px per row plus 8, so four rows give 104.
            // skillLabels holds four labels, so skillCount must not exceed 4.
            int height = 25 * this.skillCount + (8 - this.skillCount);
            int left = 240 - this.skillMenuSlide;
            Painter.drawPrimitive((byte) 1, left, 210, 80, height, true, 20, 13368559, 400);
            Painter.drawPrimitive((byte) 1, left, 210, 80, height, false, 20, 5374044, 400);
            Painter.drawPrimitive((byte) 1, left + 2, 212, 76, height - 4, false, 20, 5374044, 400);
            String[] skillLabels = new String[]{"单刀赴会", "万夫莫开", "一身是胆", "百步穿杨"};
            for (int slot = 0; slot < this.skillCount; slot++) {
              if (slot == this.skillChoice) {
                Painter.drawPrimitive((byte) 1, 250 - this.skillMenuSlide, 220 + slot * 22, 60, 15, true, 20, 170898, 400);
              }
              if (this.skillReady[slot]) {
                Painter.drawText((byte) 4, skillLabels[slot], 255 - this.skillMenuSlide, 219 + slot * 22, 20, 113153, 400);
              } else {
                Painter.drawText((byte) 4, skillLabels[slot], 255 - this.skillMenuSlide, 219 + slot * 22, 20, 10066585, 400);
              }
            }
            // skillMenuSlide is the slide-in offset. It grows by 20 px per frame up to 80, so the
            // menu reaches left = 160 after four frames and stays there.
            this.skillMenuSlide += 20;
            if (this.skillMenuSlide > 80) {
              this.skillMenuSlide = 80;
            }
          }
          if (MahjongTable.effectTimer > 0) {
            // Effects 0 to 2 draw a portrait on the left, and effect 3 only queues its job.
            // Effects 4 and 5 queue a job and draw a portrait chosen by winClaimSeat.
            if (MahjongTable.effectKind != 4 && MahjongTable.effectKind != 5) {
              if (MahjongTable.effectKind == 3) {
                switch (players[this.effectSeat].seat) {
                  case 0:
                    // Jobs are queued only on the frame where effectTimer equals 17, so each delay
                    // adds its job once. Targets 0, 1 and 2 queue 1, 3 and 5; target 3 queues 8;
                    // targets 4 and 5 queue 0 and 9.
                    if (MahjongTable.effectTimer == 17) {
                      MahjongTable.addJob(80, 130, 8, 0, 300);
                    }
                    break;
                  case 1:
                    if (MahjongTable.effectTimer == 17) {
                      MahjongTable.addJob(80, 130, 8, 0, 300);
                    }
                    break;
                  default:
                    break;
                }
              } else {
                if (MahjongTable.effectKind == 0) {
                  if (MahjongTable.effectTimer == 17) {
                    MahjongTable.addJob(80, 130, 1, 0, 300);
                  }
                } else if (MahjongTable.effectKind == 1) {
                  if (MahjongTable.effectTimer == 17) {
                    MahjongTable.addJob(80, 130, 3, 0, 300);
                  }
                } else if (MahjongTable.effectKind == 2 && MahjongTable.effectTimer == 17) {
                  MahjongTable.addJob(80, 130, 5, 0, 300);
                }
                // The portrait index comes from opponentHero when nextPlayer is 1, and from
                // playerHero otherwise.
                if (this.meldClaimSeat == 1) {
                  switch (MahjongTable.opponentHero) {
                    case 0:
                      Painter.drawImage(58, 2, (320 - Painter.getImage(58).getHeight()) / 2, 20, (byte) 0, 101);
                      break;
                    case 1:
                      Painter.drawImage(60, 2, (320 - Painter.getImage(60).getHeight()) / 2, 20, (byte) 0, 101);
                      break;
                    case 2:
                      Painter.drawImage(63, 2, (320 - Painter.getImage(63).getHeight()) / 2, 20, (byte) 0, 101);
                      break;
                    case 3:
                      Painter.drawImage(66, 2, (320 - Painter.getImage(66).getHeight()) / 2, 20, (byte) 0, 101);
                      break;
                    case 4:
                      Painter.drawImage(69, 2, (320 - Painter.getImage(69).getHeight()) / 2, 20, (byte) 0, 101);
                      break;
                    case 5:
                      Painter.drawImage(72, 2, (320 - Painter.getImage(72).getHeight()) / 2, 20, (byte) 0, 101);
                      break;
                    default:
                      break;
                  }
                } else {
                  switch (MahjongTable.playerHero) {
                    case 0:
                      Painter.drawImage(58, 2, (320 - Painter.getImage(58).getHeight()) / 2, 20, (byte) 0, 101);
                      break;
                    case 1:
                      Painter.drawImage(60, 2, (320 - Painter.getImage(60).getHeight()) / 2, 20, (byte) 0, 101);
                      break;
                    case 2:
                      Painter.drawImage(63, 2, (320 - Painter.getImage(63).getHeight()) / 2, 20, (byte) 0, 101);
                      break;
                    case 3:
                      Painter.drawImage(66, 2, (320 - Painter.getImage(66).getHeight()) / 2, 20, (byte) 0, 101);
                      break;
                    case 4:
                      Painter.drawImage(69, 2, (320 - Painter.getImage(69).getHeight()) / 2, 20, (byte) 0, 101);
                      break;
                    case 5:
                      Painter.drawImage(72, 2, (320 - Painter.getImage(72).getHeight()) / 2, 20, (byte) 0, 101);
                      break;
                    default:
                      break;
                  }
                }
                frameCounter++;
              }
            } else {
              if (MahjongTable.effectTimer == 17) {
                if (MahjongTable.effectKind == 4) {
                  MahjongTable.addJob(80, 130, 0, 0, 300);
                } else {
                  MahjongTable.addJob(80, 130, 9, 0, 300);
                }
              }
              // Here the choice between opponentHero and playerHero depends on winClaimSeat being 1.
              if (this.winClaimSeat == 1) {
                switch (MahjongTable.opponentHero) {
                  case 0:
                    Painter.drawImage(58, 2, (320 - Painter.getImage(58).getHeight()) / 2, 20, (byte) 0, 110);
                    break;
                  case 1:
                    Painter.drawImage(60, 2, (320 - Painter.getImage(60).getHeight()) / 2, 20, (byte) 0, 110);
                    break;
                  case 2:
                    Painter.drawImage(63, 2, (320 - Painter.getImage(63).getHeight()) / 2, 20, (byte) 0, 110);
                    break;
                  case 3:
                    Painter.drawImage(66, 2, (320 - Painter.getImage(66).getHeight()) / 2, 20, (byte) 0, 110);
                    break;
                  case 4:
                    Painter.drawImage(69, 2, (320 - Painter.getImage(69).getHeight()) / 2, 20, (byte) 0, 110);
                    break;
                  case 5:
                    Painter.drawImage(72, 2, (320 - Painter.getImage(72).getHeight()) / 2, 20, (byte) 0, 110);
                    break;
                  default:
                    break;
                }
              } else {
                switch (MahjongTable.playerHero) {
                  case 0:
                    Painter.drawImage(58, 2, (320 - Painter.getImage(58).getHeight()) / 2, 20, (byte) 0, 110);
                    break;
                  case 1:
                    Painter.drawImage(60, 2, (320 - Painter.getImage(60).getHeight()) / 2, 20, (byte) 0, 110);
                    break;
                  case 2:
                    Painter.drawImage(63, 2, (320 - Painter.getImage(63).getHeight()) / 2, 20, (byte) 0, 110);
                    break;
                  case 3:
                    Painter.drawImage(66, 2, (320 - Painter.getImage(66).getHeight()) / 2, 20, (byte) 0, 110);
                    break;
                  case 4:
                    Painter.drawImage(69, 2, (320 - Painter.getImage(69).getHeight()) / 2, 20, (byte) 0, 110);
                    break;
                  case 5:
                    Painter.drawImage(72, 2, (320 - Painter.getImage(72).getHeight()) / 2, 20, (byte) 0, 110);
                    break;
                  default:
                    break;
                }
              }
            }
          }
          // On the first frame of a bubble the action's effect starts. After a win, actionStep
          // picks the first seat to react.
          if (this.actionTimer == 11) {
            int kind = this.actionKind;
            switch (kind) {
              case 3:
                this.startEffect(0, this.focusPlayer);
                break;
              case 4:
                this.startEffect(1, this.meldClaimSeat);
                break;
              case 5:
              case 12:
                this.startEffect(kind == 12 ? 5 : 4, this.winnerSeat);
                switch (this.winnerSeat) {
                  case 0:
                    this.actionStep = 1;
                    break;
                  case 1:
                    // In a two-seat game where seat 1 wins while seat 0 is at position 0, the
                    // bubble ends at once.
                    if (this.playerCount == 2 && players[0].seat == 0) {
                      this.actionTimer = 0;
                      break;
                    }
                    this.actionStep = 2;
                    break;
                  case 2:
                    this.actionStep = (byte) (3 % this.playerCount);
                    break;
                  case 3:
                    this.actionStep = 1;
                    break;
                  default:
                    break;
                }
                break;
              case 11:
                this.startEffect(2, 0);
                break;
              default:
                break;
            }
          }
          if (this.actionTimer > 0) {
            this.actionTimer--;
            int kind = this.actionKind;
            int x = GameScreen.scrollX;
            int y = GameScreen.scrollY;
            // Seat 0's bubble is drawn at a fixed spot; other seats use the scroll origin.
            if (this.actingSlot == 0) {
              x = -80;
              y = 160;
            }
            // Text is chosen once, when the timer reaches 10. Taunts pick one of the hero's three
            // lines at random.
            if (this.actionTimer == 10) {
              switch (kind) {
                case 1:
                  this.currentText = this.tauntLines[players[this.actingSlot].hero][randomUpTo(2)];
                  break;
                case 3:
                  this.currentText = this.chowLines[players[this.actingSlot].hero];
                  break;
                case 4:
                  this.currentText = this.pungLines[players[this.actingSlot].hero];
                  break;
                case 5:
                case 12:
                  this.currentText = this.winLines[players[this.actingSlot].hero];
                  break;
                case 10:
                  this.currentText = this.tileNames[this.actionTile];
                  break;
                case 11:
                  this.currentText = this.kongLines[players[this.actingSlot].hero];
                  break;
                case 13:
                  this.currentText = this.readyLines[players[this.actingSlot].hero];
                  break;
                default:
                  break;
              }
            }
            this.wrappedLines = GameScreen.wrapText(this.currentText, 140);
            // The box grows 22 px per wrapped line. One-line text is centred at x + 160, and
            // longer text is left-aligned at x + 90.
            Painter.drawPrimitive((byte) 1, x + 85, y + 50, 150, 22 * this.wrappedLines.length, true, 20, 11992765, 55);
            Painter.drawPrimitive((byte) 1, x + 85, y + 50, 150, 22 * this.wrappedLines.length, false, 20, 5571128, 56);
            for (int k = 0; k < this.wrappedLines.length; k++) {
              Painter.drawText((byte) 4, this.wrappedLines[k], x + (this.wrappedLines.length == 1 ? 160 : 90), y + 52 + k * GameScreen.font.getHeight(), this.wrappedLines.length == 1 ? 17 : 20, 0, 56);
            }
            if (this.actionTimer <= 0 && this.actionStep != -1) {
              byte step;
              if (this.playerCount == 2) {
                step = (byte) (this.actionStep + 1);
              } else {
                // With three or four players the step wraps back to 1 after a limit that depends
                // on winnerSeat. Seats 0 and 1 count to 4 with four players or 3 otherwise;
                // later seats count to 3 or 2. Example: with four players and winnerSeat 2, step
                // 3 becomes 1. With two players the step only grows.
                step = this.actionStep < (this.winnerSeat < 2 ? this.playerCount == 4 ? 4 : 3 : this.playerCount == 4 ? 3 : 2) ? (byte) (this.actionStep + 1) : (byte) 1;
              }
              this.actionStep = step;
            }
          }
          // In the discard overview, seat 0 and the seat at position 2 use rows of six, and the
          // side seats rows of four. Page 10 shows the first rows and page 5 the rest.
          if (this.overviewPage > 0) {
            int originX = GameScreen.scrollX;
            int originY = GameScreen.scrollY;
            int x = originX;
            this.drawScreen();
            int length = players[0].discards.length;
            for (int slot = 0; slot < length; slot++) {
              if (players[0].discards[slot] == -1) {
                slot = length;
              } else if ((this.overviewPage != 10 || slot / 6 < 2) && (this.overviewPage != 5 || slot / 6 >= 2)) {
                boolean selected = false;
                for (int k = 0; k < players[0].claimedSlots.length; k++) {
                  if (slot == players[0].claimedSlots[k]) {
                    selected = true;
                  }
                }
                // Example: on page 5, slot 14 of seat 0 lands in row (14 - 12) / 6 = 0, column 2,
                // at x + 77.
                this.drawTile(players[0].discards[slot], x + 53 + (slot % 6 == 0 ? 0 : slot % 6 * 12), originY + 172 + 18 + (this.overviewPage == 5 ? (slot - 12) / 6 : slot / 6) * 18, true, 10, false, selected);
              }
            }
            if (this.playerCount == 4) {
              int cellCount = 0;
              int cellSeat = 0;
              for (int seat = 0; seat < players.length; seat++) {
                if (players[seat].seat == 2) {
                  cellCount = players[seat].discards.length;
                  cellSeat = seat;
                }
              }
              for (int slot = 0; slot < cellCount; slot++) {
                if (players[cellSeat].discards[slot] == -1) {
                  slot = cellCount;
                } else if ((this.overviewPage != 10 || slot / 6 < 2) && (this.overviewPage != 5 || slot / 6 >= 2)) {
                  boolean selected = false;
                  for (int k = 0; k < players[cellSeat].claimedSlots.length; k++) {
                    if (slot == players[cellSeat].claimedSlots[k]) {
                      selected = true;
                    }
                  }
                  this.drawTile(players[cellSeat].discards[slot], x + 53 + (slot % 6 == 0 ? 0 : slot % 6 * 12), originY + 18 + (this.overviewPage == 5 ? (slot - 12) / 6 : slot / 6) * 18, true, 10, false, selected);
                }
              }
            }
            int wallCount = 0;
            int wallSeat = 0;
            for (int cellSeat = 0; cellSeat < players.length; cellSeat++) {
              if (players[cellSeat].seat == 1) {
                wallCount = players[cellSeat].discards.length;
                wallSeat = cellSeat;
              }
            }
            for (int slot = 0; slot < wallCount; slot++) {
              if (players[wallSeat].discards[slot] == -1) {
                slot = wallCount;
              } else if ((this.overviewPage != 10 || slot / 4 < 3) && (this.overviewPage != 5 || slot / 4 >= 3)) {
                boolean selected = false;
                for (int k = 0; k < players[wallSeat].claimedSlots.length; k++) {
                  if (slot == players[wallSeat].claimedSlots[k]) {
                    selected = true;
                  }
                }
                this.drawTile(players[wallSeat].discards[slot], x + 128 + (slot % 4 == 0 ? 0 : slot % 4 * 12), originY + 72 + 18 + (this.overviewPage == 5 ? (slot - 12) / 4 : slot / 4) * 18, true, 10, false, selected);
              }
            }
            int lastCount = 0;
            for (int cellSeat = 0; cellSeat < players.length; cellSeat++) {
              if (players[cellSeat].seat == (this.playerCount == 4 ? 3 : 2)) {
                lastCount = players[cellSeat].discards.length;
                wallSeat = cellSeat;
              }
            }
            for (int slot = 0; slot < lastCount; slot++) {
              if (players[wallSeat].discards[slot] == -1) {
                slot = lastCount;
              } else if ((this.overviewPage != 10 || slot / 4 < 3) && (this.overviewPage != 5 || slot / 4 >= 3)) {
                boolean selected = false;
                for (int k = 0; k < players[wallSeat].claimedSlots.length; k++) {
                  if (slot == players[wallSeat].claimedSlots[k]) {
                    selected = true;
                  }
                }
                this.drawTile(players[wallSeat].discards[slot], x + (slot % 4 == 0 ? 0 : slot % 4 * 12), originY + 72 + 18 + (this.overviewPage == 5 ? (slot - 12) / 4 : slot / 4) * 18, true, 10, false, selected);
              }
            }
            Painter.drawPrimitive((byte) 1, x + 53, originY + 172, 72, 36, false, 20, 16777215, 3);
            Painter.drawPrimitive((byte) 1, x, originY + 72, 48, 54, false, 20, 16777215, 3);
            Painter.drawPrimitive((byte) 1, x + 128, originY + 72, 48, 54, false, 20, 16777215, 3);
            if (this.playerCount == 4) {
              Painter.drawPrimitive((byte) 1, x + 53, originY, 72, 36, false, 20, 16777215, 3);
            }
            Painter.drawText((byte) 4, "翻页", x, originY + 320, 36, 16776960, 10);
            Painter.drawText((byte) 4, "返回", x + 240 - 30, originY + 320, 36, 16776960, 10);
          } else {
            // Outside the overview the table background is drawn first, except on hero select and
            // the result screen.
            if (this.tableState != 7 && this.tableState != 0) {
              this.drawScreen();
            }
            // During a delay the coming state can draw early: the face-down far hand for state 1,
            // the deal for state 12.
            if (this.stateDelay > 0) {
              switch (this.delayedState) {
                case 1:
                  for (int idx = 0; idx < this.opponentHandSize; idx++) {
                    this.tileWidth = 16;
                    this.tileHeight = 26;
                    this.drawTile(35, this.tileLeft + idx * this.tileWidth - 35, this.tileHeight + 1, false, 10, true, false);
                  }
                  break;
                case 12:
                  this.drawDeal(GameScreen.scrollX, GameScreen.scrollY);
                  break;
                default:
                  break;
              }
            }
            switch (this.tableState) {
              case 0:
                {
                  // Hero select runs with a frame delay of 50, which is set back to 100 when a
                  // pick completes.
                  GameMIDlet.frameDelay = 50;
                  Painter.drawPrimitive((byte) 1, 0, 0, 240, 320, true, 20, 0, 0);
                  Painter.drawImage(12, 0, 0, 20, (byte) 0, 0);
                  Painter.drawImage(110, (240 - Painter.getImage(110).getWidth()) / 2, 240, 20, (byte) 0, 0);
                  // unlockedHeroCount ends one past the highest learned index. Every slot up to it gets
                  // the learned frame, even one that is not learned.
                  for (int idx = 0; idx < this.heroUnlocked.length; idx++) {
                    if (this.heroUnlocked[idx]) {
                      this.unlockedHeroCount = idx + 1;
                    }
                  }
                  for (int idx = 0; idx < 6; idx++) {
                    Painter.drawSpriteRegion(109, 35 + idx * 29, 260, 0 + idx * 29, 0, 29, 30, 20, (byte) 0, 0);
                  }
                  for (int idx = 0; idx < this.unlockedHeroCount; idx++) {
                    Painter.drawSpriteRegion(106, 35 + idx * 29, 260, 0 + idx * 29, 0, 29, 30, 20, (byte) 0, 0);
                  }
                  Painter.drawImage(105, 5 + this.heroCursorX, 230, 20, (byte) 0, 0);
                  // Slots are 29 px apart, so heroIdx is the slot under heroCursorX; while sliding, it
                  // is the slot being passed.
                  int heroIdx = this.heroCursorX / 29;
                  if (this.heroUnlocked[heroIdx]) {
                    Painter.drawSpriteRegion(108, 22 + this.heroCursorX, 247, heroIdx * 49, 0, 49, 52, 20, (byte) 0, 0);
                  } else {
                    Painter.drawSpriteRegion(107, 22 + this.heroCursorX, 247, heroIdx * 49, 0, 49, 52, 20, (byte) 0, 0);
                  }
                  // heroCursorX moves 5 px per frame toward 29 * playerHero and stops exactly there, and
                  // the flag clears on arrival.
                  if (this.scrollRight && !this.scrollLeft) {
                    this.heroCursorX += 5;
                    if (this.heroCursorX > 29 * MahjongTable.playerHero) {
                      this.heroCursorX = 29 * MahjongTable.playerHero;
                      this.scrollRight = false;
                    }
                  }
                  if (this.scrollLeft && !this.scrollRight) {
                    this.heroCursorX -= 5;
                    if (this.heroCursorX < 29 * MahjongTable.playerHero) {
                      this.heroCursorX = 29 * MahjongTable.playerHero;
                      this.scrollLeft = false;
                    }
                  }
                  if (this.heroUnlocked[heroIdx]) {
                    switch (heroIdx) {
                      case 0:
                        Painter.drawImage(58, 10, 0, 20, (byte) 0, 0);
                        Painter.drawImage(75, 150, 70, 20, (byte) 0, 0);
                        break;
                      case 1:
                        Painter.drawImage(60, 10, 0, 20, (byte) 0, 0);
                        Painter.drawImage(76, 150, 70, 20, (byte) 0, 0);
                        break;
                      case 2:
                        Painter.drawImage(63, 10, 0, 20, (byte) 0, 0);
                        Painter.drawImage(77, 150, 70, 20, (byte) 0, 0);
                        break;
                      case 3:
                        Painter.drawImage(66, 10, 0, 20, (byte) 0, 0);
                        Painter.drawImage(78, 150, 70, 20, (byte) 0, 0);
                        break;
                      case 4:
                        Painter.drawImage(69, 10, 0, 20, (byte) 0, 0);
                        Painter.drawImage(79, 150, 70, 20, (byte) 0, 0);
                        break;
                      case 5:
                        Painter.drawImage(72, 10, 0, 20, (byte) 0, 0);
                        Painter.drawImage(80, 150, 70, 20, (byte) 0, 0);
                        break;
                      default:
                        break;
                    }
                    Painter.drawImage(111, 135, 58, 20, (byte) 0, 0);
                  } else {
                    // heroIdx 1 to 5 maps to ids 0 to 4. This needs heroIdx above 0, which holds
                    // while hero 0 stays unlocked as it starts.
                    short[] ids = new short[]{62, 65, 68, 71, 74};
                    Painter.drawImage(ids[heroIdx - 1], 10, 0, 20, (byte) 0, 0);
                    Painter.drawImage(103, 150, 70, 20, (byte) 0, 0);
                  }
                  // Heroes 3 to 5 slide the text panel in from the right, and heroes 0 to 2 from
                  // the left.
                  int slideStart = MahjongTable.playerHero > 2 ? 238 : -238;
                  int slideDir = MahjongTable.playerHero > 2 ? 0 : 1;

                  int rowY = 127;
                  int slideX = slideStart;
                  if (this.heroUnlocked[MahjongTable.playerHero]) {
                    this.heroTextLines = GameScreen.wrapText(Round.texts[MahjongTable.playerHero], 220);
                  } else {
                    this.heroTextLines = GameScreen.wrapText("需在剧情模式中击败该武将后才能选择!", 220);
                  }
                  if (slideDir != 0) {
                    Painter.drawImage(22, slideX + this.moveFrames, rowY, 20, (byte) 0, 0);
                    Painter.drawImage(112, slideX + 140 + this.moveFrames, rowY + 80, 20, (byte) 0, 0);
                    // At most four wrapped lines show, starting at heroTextScroll. The arrows mark
                    // further lines below or above.
                    for (int menuRow = this.heroTextScroll; menuRow < (this.heroTextLines.length > 4 ? this.heroTextScroll + 4 : this.heroTextLines.length); menuRow++) {
                      Painter.drawText((byte) 4, this.heroTextLines[menuRow], slideX + this.moveFrames + 8, (rowY + 12) + menuRow * GameScreen.font.getHeight() - this.heroTextScroll * GameScreen.font.getHeight(), 20, 0, 101);
                    }
                    if (this.heroTextLines.length > 4 && this.heroTextScroll + 4 != this.heroTextLines.length) {
                      GameScreen.drawArrowButton(116, rowY + Painter.getImage(22).getHeight() - 9, 6, false, GameScreen.frameCount % 5 == 0 ? 16711680 : 65280, 1, 0);
                    }
                    if (this.heroTextScroll > 0 && this.heroTextScroll != 0) {
                      GameScreen.drawArrowButton(116, rowY + 7, 6, false, GameScreen.frameCount % 5 == 0 ? 16711680 : 65280, 0, 0);
                    }
                  } else {
                    Painter.drawImage(22, slideX - this.moveFrames, rowY, 20, (byte) 0, 0);
                    Painter.drawImage(112, slideX + 140 - this.moveFrames, rowY + 80, 20, (byte) 0, 0);
                    for (int menuRow = this.heroTextScroll; menuRow < (this.heroTextLines.length > 4 ? this.heroTextScroll + 4 : this.heroTextLines.length); menuRow++) {
                      Painter.drawText((byte) 4, this.heroTextLines[menuRow], slideX - this.moveFrames + 8, (rowY + 12) + menuRow * GameScreen.font.getHeight() - this.heroTextScroll * GameScreen.font.getHeight(), 20, 0, 101);
                    }
                    if (this.heroTextLines.length > 4 && this.heroTextScroll + 4 != this.heroTextLines.length) {
                      GameScreen.drawArrowButton(116, rowY + Painter.getImage(22).getHeight() - 9, 6, false, GameScreen.frameCount % 5 == 0 ? 16711680 : 65280, 1, 0);
                    }
                    if (this.heroTextScroll > 0 && this.heroTextScroll != 0) {
                      GameScreen.drawArrowButton(116, rowY + 7, 6, false, GameScreen.frameCount % 5 == 0 ? 16711680 : 65280, 0, 0);
                    }
                  }
                  // moveStep grows by 10 a frame and moveFrames by 20 plus moveStep: 30, 70, 120,
                  // 180, then capped at 240 (236 from the right) on the fifth frame.
                  this.moveStep += 10;
                  this.moveFrames += 20 + this.moveStep;
                  if (this.moveFrames > (slideDir != 0 ? 240 : 236)) {
                    this.moveFrames = slideDir != 0 ? 240 : 236;
                  }
                  GameScreen.drawCurtain(true, true, 0, 0, 0, 0);
                  // While rewardPending is set, rewardFrames counts frames. After six frames, the
                  // reward levels plus 1 are copied into seatLevels[1..heroPickCount] and the frame
                  // delay goes back from 50 to 100. Only at that point can a learned hero move the
                  // canvas to state 1.
                  if (MahjongTable.rewardPending) {
                    this.rewardFrames++;
                  }
                  if (this.rewardFrames > 5) {
                    this.rewardFrames = 0;
                    MahjongTable.rewardPending = false;
                    for (int idx = 1; idx < MahjongTable.heroPickCount + 1; idx++) {
                      this.seatLevels[idx] = MahjongTable.rewardLevels[idx - 1] + 1;
                    }
                    MahjongTable.heroPickCount = 0;
                    GameMIDlet.frameDelay = 100;
                    this.heroCursorX = 0;
                    if (this.heroUnlocked[MahjongTable.playerHero]) {
                      this.canvas.changeState((byte) 1);
                    }
                  }
                  break;
                }
              case 1:
                {
                  // Shows handSize hand positions, with the picked ones turned face down.
                  for (int idx = 0; idx < this.handSize; idx++) {
                    this.tileWidth = 16;
                    this.tileHeight = 26;
                    // Chosen tiles show as the back (35). Index 7 sits at tileRight + 45, and
                    // the others are 16 px apart.
                    this.drawTile(this.cardSelected[idx] ? 35 : players[0].handTiles[idx], (idx - 7) * this.tileWidth + this.tileRight + 45, 319, false, 10, true, false);
                  }
                  this.tileWidth = 16;
                  this.tileHeight = 26;
                  // cursorFrame cycles 0 to 2, selecting one of three 13 px cursor frames.
                  Painter.drawSpriteRegion(13, this.cardCursor * this.tileWidth + this.tileRight + 4 - 70, 315 - this.tileHeight, this.cursorFrame * 13, 0, 13, 21, 36, (byte) 0, 30);
                  for (int idx = 0; idx < this.opponentHandSize; idx++) {
                    this.tileWidth = 16;
                    this.tileHeight = 26;
                    this.drawTile(35, this.tileLeft + idx * this.tileWidth - 35, this.tileHeight + 1, false, 10, true, false);
                  }
                  GameScreen.drawDialogBox(220, 30, 300);
                  String prompt = "左右键选择,上下键选中,OK键换牌";
                  Painter.drawText((byte) 4, prompt, (240 - GameScreen.font.stringWidth(prompt)) / 2, (320 - GameScreen.font.getHeight()) / 2, 20, GameScreen.frameCount % 2 == 0 ? 16711680 : 0, 300);
                  break;
                }
              case 2:
                this.drawPlayers();
                this.drawDiscards(GameScreen.scrollX, GameScreen.scrollY);
                // The skill prompt shows when seat 0 has 20 rage and a usable skill. For hero 0 it
                // is drawn once for each ready sub-skill.
                if (players[0].rage >= 20 && players[0].canCastSkill) {
                  if (players[0].hero == 0) {
                    for (int idx = 0; idx < this.skillReady.length; idx++) {
                      if (this.skillCount > 0 && this.skillReady[idx]) {
                        String prompt = "9键施放武将技";
                        GameScreen.drawDialogBox(180, 40, 98);
                        Painter.drawText((byte) 4, prompt, (240 - GameScreen.font.stringWidth(prompt)) / 2, (320 - GameScreen.font.getHeight()) / 2, 20, GameScreen.frameCount % 2 == 0 ? 16711680 : 0, 99);
                      }
                    }
                  } else {
                    GameScreen.drawDialogBox(180, 40, 98);
                    String prompt = "9键施放武将技";
                    Painter.drawText((byte) 4, prompt, (240 - GameScreen.font.stringWidth(prompt)) / 2, (320 - GameScreen.font.getHeight()) / 2, 20, GameScreen.frameCount % 2 == 0 ? 16711680 : 0, 99);
                  }
                }
                break;
              case 3:
                this.drawDiscards(GameScreen.scrollX, GameScreen.scrollY);
                this.drawMelds(0, GameScreen.scrollX, GameScreen.scrollY);
                this.drawHand(this.chowPositions[0], GameScreen.scrollX, GameScreen.scrollY, 0);
                if (this.playerCount == 2) {
                  for (int idx = 0; idx < this.opponentHandSize; idx++) {
                    this.tileWidth = 16;
                    this.tileHeight = 26;
                    this.drawTile(35, this.tileLeft + idx * this.tileWidth - 35, this.tileHeight + 1, false, 10, true, false);
                  }
                }
                break;
              case 4:
                this.drawMelds(0, GameScreen.scrollX, GameScreen.scrollY);
                break;
              case 5:
                this.drawDiscards(GameScreen.scrollX, GameScreen.scrollY);
                this.drawMelds(0, GameScreen.scrollX, GameScreen.scrollY);
                this.drawHand(this.kongChoice[0], GameScreen.scrollX, GameScreen.scrollY, 0);
                break;
              case 6:
                this.drawMelds(0, GameScreen.scrollX, GameScreen.scrollY);
                this.drawDiscards(GameScreen.scrollX, GameScreen.scrollY);
                this.drawHand(this.pickIndex, GameScreen.scrollX, GameScreen.scrollY, 0);
                break;
              case 7:
                // The result screen waits until the caster's animation has finished.
                if (players[casterSeat].animating != -1 && players[casterSeat].animating != 0) {
                  break;
                }
                this.drawResultScreen();
                break;
              case 9:
                this.drawPlayers();
                this.drawDiscards(GameScreen.scrollX, GameScreen.scrollY);
                break;
              case 10:
                this.drawPlayers();
                this.drawDiscards(GameScreen.scrollX, GameScreen.scrollY);
                break;
              case 11:
                this.drawPlayers();
                this.drawDiscards(GameScreen.scrollX, GameScreen.scrollY);
                break;
              case 12:
                this.drawDeal(GameScreen.scrollX, GameScreen.scrollY);
                break;
              case 15:
                this.drawDeal(GameScreen.scrollX, GameScreen.scrollY);
                break;
              case 19:
                if (this.swapStep == 0) {
                  GameScreen.drawDialogBox(180, 60, 100);
                  int color;
                  if (MahjongTable.blinkCounter % 2 == 0) {
                    color = 0;
                  } else {
                    color = 0xff0000;
                  }
                  String prompt = "左右键选择你需要换的牌";
                  String subPrompt = "OK键确定操作";
                  Painter.drawText((byte) 4, prompt, 120, 140, 17, color, 102);
                  Painter.drawText((byte) 4, subPrompt, 120, 160, 17, color, 102);
                  MahjongTable.blinkCounter++;
                  this.drawPlayers();
                  this.drawDiscards(GameScreen.scrollX, GameScreen.scrollY);
                }
                if (this.swapStep == 1) {
                  GameScreen.drawDialogBox(180, 60, 101);
                  int color;
                  if (MahjongTable.blinkCounter % 2 == 0) {
                    color = 0;
                  } else {
                    color = 0xff0000;
                  }
                  String prompt = "左右键选择你需要换电脑的牌";
                  String subPrompt = "OK键确定操作";
                  Painter.drawText((byte) 4, prompt, 120, 140, 17, color, 102);
                  Painter.drawText((byte) 4, subPrompt, 120, 160, 17, color, 102);
                  MahjongTable.blinkCounter++;
                  this.drawPlayers();
                  this.drawDiscards(GameScreen.scrollX, GameScreen.scrollY);
                }
                break;
              case 23:
                {
                  Painter.drawRoundBox((byte) 0, 8, 8, 224, 64, 30, 30, true, 20, 16777215, 100);
                  Painter.drawRoundBox((byte) 0, 10, 10, 220, 60, 30, 30, true, 20, 16772557, 101);
                  int color;
                  if (MahjongTable.blinkCounter % 2 == 0) {
                    color = 0;
                  } else {
                    color = 0xff0000;
                  }
                  String prompt = "按中心键继续";
                  String subPrompt = "左右键选牌";
                  Painter.drawText((byte) 4, prompt, 120, 20, 17, color, 102);
                  Painter.drawText((byte) 4, subPrompt, 120, 40, 17, color, 102);
                  MahjongTable.blinkCounter++;
                  this.drawPlayers();
                  this.drawDiscards(GameScreen.scrollX, GameScreen.scrollY);
                  for (int k = 0; k < this.offeredTiles.length; k++) {
                    this.drawTile(this.offeredTiles[k], k * 12 + 35 + 28, 170, true, 101, false, false);
                  }
                  int cursorX = this.offeredCursor * 12 + 35 + 28;
                  Painter.drawSpriteRegion(13, cursorX, 152, this.cursorFrame * 13, 0, 13, 21, 36, (byte) 0, 102);
                  break;
                }
              case 24:
                this.drawPlayers();
                this.drawDiscards(GameScreen.scrollX, GameScreen.scrollY);
                break;
              case 25:
                this.drawPlayers();
                this.drawDiscards(GameScreen.scrollX, GameScreen.scrollY);
                break;
              case 26:
                this.drawPlayers();
                this.drawDiscards(GameScreen.scrollX, GameScreen.scrollY);
                break;
              case 33:
                this.drawDiscards(GameScreen.scrollX, GameScreen.scrollY);
                this.drawPlayers();
                // The claim menu appears once no delay is pending. Each available action blinks at
                // 19 px spacing, a square marks actionCursor, and the cancel button blinks in the
                // corner.
                if (this.stateDelay == 0) {
                  int left = (240 - Painter.getImage(14).getWidth()) / 2;
                  int top = (320 - Painter.getImage(14).getHeight()) / 2;
                  Painter.drawPrimitive((byte) 1, left + 3, top + 15 - 2, 86, 17, true, 20, 5723991, 300);
                  for (int slot = 0; slot < players[0].claimFlags.length; slot++) {
                    if (players[0].claimFlags[slot] && GameScreen.frameCount % 2 == 0) {
                      Painter.drawSpriteRegion(15, left + 11 + slot * 19, top + 12, slot * 19, 0, 19, 11, 20, (byte) 0, 301);
                    }
                  }
                  Painter.drawPrimitive((byte) 1, this.actionCursor * 19 + 16 + left - 4, top + 14 - 5, 15, 15, false, 20, GameScreen.frameCount % 4 > 1 ? 6663482 : 16776960, 301);
                  Painter.drawPrimitive((byte) 1, this.actionCursor * 19 + 15 + left - 4, top + 13 - 5, 17, 17, false, 20, GameScreen.frameCount % 4 > 1 ? 6663482 : 16776960, 301);
                  Painter.drawImage(14, left, top, 20, (byte) 0, 300);
                  if (GameScreen.frameCount % 4 > 1) {
                    Painter.drawPrimitive((byte) 1, 198, 298, 40, 20, true, 20, 16711680, 13);
                    Painter.drawPrimitive((byte) 1, 198, 298, 40, 20, false, 20, 0, 13);
                    Painter.drawPrimitive((byte) 1, 200, 300, 36, 16, false, 20, 0, 13);
                    Painter.drawStyledText((byte) 4, "取消", 218, 317, 33, 4538112, 16578304, 301);
                  }
                }
                break;
              case 34:
                // opponentHandShown works as a latch: the first frame stores the time, and later frames
                // wait for 1000 ms. It is set back to true last, so the next visit starts a new
                // wait.
                if (this.firstRun) {
                  this.timestamp = System.currentTimeMillis();
                  this.firstRun = false;
                }
                Painter.drawImage(38, 120, 160, 3, (byte) 0, 20);
                if (System.currentTimeMillis() - this.timestamp >= 1000L) {
                  // After the pause the deal passes on, the scores are copied, and a new round
                  // starts from the deal state.
                  this.dealerSeat = MahjongTable.nextPlayer(this.dealerSeat);
                  for (int idx = 0; idx < 2; idx++) {
                    this.canvas.heroScores[idx][0] = players[idx].money;
                    this.canvas.heroScores[idx][1] = Round.level;
                    players[idx].luckyHand = -1;
                  }
                  this.luckySeat = -1;
                  this.resetRound(this.dealerSeat);
                  this.canvas.changeState((byte) 7);
                  this.setTableState(15, 0);
                  this.firstRun = true;
                }
                break;
              default:
                break;
            }
            // cursorFrame cycles 0, 1, 2.
            if (++this.cursorFrame > 2) {
              this.cursorFrame = 0;
            }
          }
          // Seats animate, and after 30 idle ticks of seat 0 another seat may react. In 1 of 11
          // cases it only changes state; otherwise it taunts, choosing its reaction at random if
          // any seat is ready.
          if (this.tableState != 7 && this.overviewPage == 0 && this.tableState != 0) {
            for (int idx = 0; idx < this.playerCount; idx++) {
              players[idx].advance();
            }
            switch (players[0].state) {
              case 0:
                {
                  int x = -1;
                  int seat = -1;
                  // Once players[0].idleTicks reaches 30, an opponent seat reacts. playerCount must be
                  // 2, 3 or 4, since any other count leaves seat at -1.
                  if (players[0].idleTicks >= 30) {
                    switch (this.playerCount) {
                      case 2:
                        seat = 1;
                        break;
                      case 3:
                        seat = randomUpTo(1) + 1;
                        break;
                      case 4:
                        seat = randomUpTo(2) + 1;
                        break;
                      default:
                        break;
                    }
                    this.actingSlot = seat;
                    if (randomUpTo(10) == 1) {
                      players[0].idleTicks = 0;
                      players[seat].setState((byte) 3);
                    } else {
                      players[0].idleTicks = 0;
                      boolean anyWon = false;
                      for (int other = 0; other < players.length; other++) {
                        if (players[other].declaredReady) {
                          anyWon = true;
                          x = randomUpTo(1);
                          other = players.length;
                        }
                      }
                      players[seat].setState(anyWon ? x == 0 ? (byte) 4 : (byte) 3 : (byte) 3);
                      if (this.actionTimer == 0) {
                        this.applyAction(1, -1, seat);
                      }
                    }
                  }
                  break;
                }
              default:
                break;
            }
            drawScores();
          }
          // Jobs are advanced on every paint, overview frames included.
          processJobs();
          break;
        }
      default:
        break;
    }

  }

    public final void tick() {
        outer:
        switch (GameScreen.lastSelected) {
            case 0: {
                // A positive holdTicks holds the table for that many ticks. Setting it to 3 skips
                // the next three ticks before state handling resumes.
                if (holdTicks > 0) {
                    this.holdTicks--;
                    return;
                }
                // Turn logic runs only once effectTimer and actionTimer are both spent.
                if (effectTimer <= 0 && this.actionTimer <= 0) {
                    // bonus counts down here, so a new bonus roll waits until it is used up.
                    if (this.bonus > 0) {
                        this.bonus--;
                    }
                    // While GameScreen.pendingScore is 0, seat 0's rage is set to 80 on every
                    // tick; clampGauges brings it down to 20 when it next runs.
                    if (players != null && GameScreen.pendingScore == 0) {
                        players[0].rage = 80;
                    }
                    // While stateDelay counts down, each tick returns here and nothing else
                    // runs. On the tick it reaches zero, the action stored in delayedState is
                    // carried out and tableState takes that value.
                    if (this.stateDelay > 0) {
                        if (--this.stateDelay == 0) {
                            switch (this.delayedState) {
                                case 7:
                                    this.settleRound(this.winnerSeat);
                                    break;
                                case 10:
                                    if (this.tableState == 19) {
                                        // swap one tile between seat 0 and seat 1
                                        byte given = (byte) tileAtRank(this.swapRank, 0);
                                        byte received = (byte) tileAtRank(this.opponentSwapRank, 1);
                                        removeTileCount(given, 0);
                                        addTileCount(received, 0);
                                        removeTileCount(received, 1);
                                        addTileCount(given, 1);
                                    }
                                    if (this.tableState == 20) {
                                        byte rank = this.swapRank;
                                        // emptySlotA becomes the index of the last filled cell
                                        // before the first -1. If discards[0] is -1 it becomes -1,
                                        // and if no cell is -1 it keeps its earlier value.
                                        for (int i = 0; i < players[0].discards.length; i++) {
                                            if (players[0].discards[i] == -1) {
                                                emptySlotA = i - 1;
                                                break;
                                            }
                                        }
                                        // randomUpTo(emptySlotA) picks a filled slot 0 to
                                        // emptySlotA. The hand tile takes that discard cell and
                                        // the old discard joins the hand.
                                        int slot = randomUpTo(emptySlotA);
                                        int returned = players[0].discards[slot];
                                        byte taken;
                                        removeTileCount(taken = (byte) tileAtRank(rank, 0), 0);
                                        addTileCount(returned, 0);
                                        players[0].discards[slot] = taken;
                                    }
                                    if (this.tableState == 21) {
                                        // Seat 1's tile is picked by a random rank rather than
                                        // from swapRank.
                                        int rank = randomUpTo(2);
                                        for (int i = 0; i < players[0].discards.length; i++) {
                                            if (players[0].discards[i] == -1) {
                                                emptySlotB = i - 1;
                                                break;
                                            }
                                        }
                                        int slot = randomUpTo(emptySlotB);
                                        int returned = players[0].discards[slot];
                                        byte taken;
                                        removeTileCount(taken = (byte) tileAtRank(rank, 1), 1);
                                        addTileCount(returned, 1);
                                        players[0].discards[slot] = taken;
                                    }
                                    if (this.tableState == 23) {
                                        byte rank = this.swapRank;
                                        byte slot = this.offeredCursor;
                                        // For state 23 the exchange goes through the offeredTiles
                                        // cell at index offeredCursor instead of a hand cell.
                                        int returned = this.offeredTiles[slot];
                                        byte taken;
                                        removeTileCount(taken = (byte) tileAtRank(rank, 0), 0);
                                        addTileCount(returned, 0);
                                        this.offeredTiles[slot] = taken;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            this.tableState = this.delayedState;
                        }
                        return;
                    }
                    // States 1 and 3 to 6 wait for keys. State 2 counts idle ticks and
                    // auto-discards for a ready seat 0.
                    switch (this.tableState) {
                        case 1:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            return;
                        case 2:
                            // A seat that has declared ready waits here. autoDiscardTicks counts up from 0 to 5, one
                            // tick at a time, and on the following tick it resets and key 53 is
                            // sent with the cursor on the last tile in hand. That is the sixth
                            // tick after a reset.
                            players[0].idleTicks++;
                            if (players[0].declaredReady) {
                                if (this.autoDiscardTicks >= 5) {
                                    this.autoDiscardTicks = 0;
                                    this.handCursor = (byte) (handSize(0) - 1);
                                    this.handleTableKey(53);
                                    return;
                                }
                                this.autoDiscardTicks++;
                                return;
                            }
                            break;
                        case 7:
                            for (int i = 0; i < 2; i++) {
                                players[i].luckyHand = -1;
                            }
                            this.luckySeat = -1;
                            return;
                        case 9: {
                            // Every seat's claim flags and kong options are cleared before the
                            // checks below.
                            if (players[0].discards[0] != -1) {
                                playerHasDiscarded = true;
                            }
                            for (int i = 0; i < players.length; i++) {
                                players[i].claimFlags[4] = false;
                                players[i].claimFlags[3] = false;
                                players[i].claimFlags[2] = false;
                                players[i].claimFlags[1] = false;
                                players[i].claimFlags[0] = false;
                                players[i].kongOptions = null;
                                players[i].kongOptions = new int[4][2];
                            }
                            // While discardSeat has not discarded yet, as at the start of a round,
                            // focusPlayer plays from its dealt tiles without drawing. It wins at
                            // once, declares ready, or discards.
                            if (players[this.discardSeat].discards[0] == -1) {
                                this.updateWinFlag(this.focusPlayer);
                                if (players[this.focusPlayer].claimFlags[4]) {
                                    this.setTableState(7, 20);
                                    this.winnerSeat = this.focusPlayer;
                                    this.applyAction(12, this.chosenCard, this.winnerSeat);
                                    break;
                                }
                                this.checkHandReady(this.focusPlayer);
                                if (players[this.focusPlayer].claimFlags[3]) {
                                    // bestGroups[0][0] is the lowest discard that keeps a ready
                                    // hand, since buildCandidates sorts by discard.
                                    this.chosenCard = (byte) this.bestGroups[0][0];
                                    removeTileCount(this.chosenCard, this.focusPlayer);
                                    this.placeDiscard(this.chosenCard, this.focusPlayer);
                                    players[this.focusPlayer].setState((byte) 2);
                                    this.startEffect(3, this.focusPlayer);
                                    players[this.focusPlayer].declaredReady = true;
                                    opponentDeclaredReady = true;
                                    players[this.focusPlayer].doubleReady = true;
                                    this.advanceTurn();
                                    break;
                                }
                                this.chosenCard = (byte) this.chooseDiscard(players[this.focusPlayer].manCounts,
                                        players[this.focusPlayer].pinCounts, players[this.focusPlayer].souCounts,
                                        players[this.focusPlayer].honorCounts);
                                this.placeDiscard(this.chosenCard, this.focusPlayer);
                                removeTileCount(this.chosenCard, this.focusPlayer);
                                // holdTicks 3 holds the table for three ticks before the next
                                // turn.
                                this.holdTicks = 3;
                                this.applyAction(10, this.chosenCard, this.focusPlayer);
                                this.advanceTurn();
                                break;
                            }
                            // can another seat win on the discarded tile?
                            if (this.chosenCard >= 0) {
                                // Visits every seat except discardSeat, in turn order after it.
                                // i runs from discardSeat to discardSeat + length - 2, and the
                                // seat is (i + 1) mod length. With four players and discardSeat
                                // 2, the seats are 3, 0, 1.
                                for (int i = this.discardSeat; i < this.discardSeat - 1 + players.length; i++) {
                                    this.winClaimSeat = (i + 1) % players.length;
                                    this.updateWinFlagWith(this.chosenCard, this.winClaimSeat);
                                    if (players[this.winClaimSeat].claimFlags[4]) {
                                        if (players[this.winClaimSeat].seat != 0) {
                                            addTileCount(this.chosenCard, this.winClaimSeat);
                                            players[this.winClaimSeat].selfDrawn = false;
                                            this.setTableState(7, 20);
                                            this.winnerSeat = (byte) this.winClaimSeat;
                                            this.applyAction(5, this.chosenCard, this.winnerSeat);
                                            break outer;
                                        }
                                        // A set winDeclined flag passes this claim over once and is
                                        // cleared, so the scan goes on to the next seat.
                                        if (!this.winDeclined) {
                                            if (this.focusPlayer == 0) {
                                                this.setTableState(10, 0);
                                                return;
                                            }
                                            this.updateMeldFlags(this.chosenCard, 0);
                                            this.setTableState(33, 0);
                                            break outer;
                                        }
                                        this.winDeclined = false;
                                    }
                                }
                            }
                            // Once every seat's discard row is full up to slot 35, the round ends
                            // as a draw.
                            if (allPlayersDone()) {
                                if (players.length == 2) {
                                    this.luckySeat = -1;
                                    for (int i = 0; i < players.length; i++) {
                                        players[i].luckyHand = -1;
                                    }
                                    if (players[0].hero == 5 && players[0].canCastSkill) {
                                        switch (this.mode) {
                                            case 0:
                                                System.out.println("\u63099\u91ca\u653e\uff0c\u6309F2\u53d6\u6d88!!");
                                                return;
                                            case 1:
                                                this.setTableState(34, 0);
                                                return;
                                            default:
                                                return;
                                        }
                                    }
                                    if (players[1].hero == 5 && players[1].canCastSkill) {
                                        casterSeat = 1;
                                        this.canvas.changeState((byte) 101);
                                        return;
                                    }
                                    this.setTableState(34, 0);
                                    return;
                                }
                                this.setTableState(34, 0);
                                System.out.println("222222222222");
                                break;
                            }
                            if (this.chosenCard >= 0) {
                                // can another seat claim the discarded tile as a pung?
                                for (int i = this.discardSeat; i < this.discardSeat - 1 + players.length; i++) {
                                    this.meldClaimSeat = (byte) (i + 1 >= players.length ? (i + 1) % players.length : i + 1);
                                    this.updateMeldFlags(this.chosenCard, this.meldClaimSeat);
                                    if ((players[this.meldClaimSeat].claimFlags[1] || players[this.meldClaimSeat].claimFlags[2])
                                            && !players[this.meldClaimSeat].declaredReady) {
                                        if (players[this.meldClaimSeat].declaredReady) {
                                            players[this.meldClaimSeat].claimFlags[1] = false;
                                        }
                                        if (players[this.meldClaimSeat].seat == 0) {
                                            // pungDeclined works like winDeclined. When set, it passes the
                                            // claim once; otherwise the choice is handed to the
                                            // player.
                                            if (!this.pungDeclined) {
                                                if (this.focusPlayer == 0) {
                                                    this.setTableState(10, 0);
                                                    return;
                                                }
                                                this.setTableState(33, 0);
                                                break outer;
                                            }
                                            this.pungDeclined = false;
                                            if (this.focusPlayer == 0) {
                                                this.setTableState(11, 0);
                                                break outer;
                                            }
                                        } else if (!players[this.meldClaimSeat].declaredReady) {
                                            byte tile = this.chosenCard;
                                            byte seat = this.meldClaimSeat;
                                            boolean hasPair = false;
                                            if (tileCountAt(tile, seat) > 1) {
                                                removeTileCount(tile, seat);
                                                removeTileCount(tile, seat);
                                                if (this.checkHandReady(seat)) {
                                                    hasPair = true;
                                                }
                                                addTileCount(tile, seat);
                                                addTileCount(tile, seat);
                                            }
                                            if (hasPair) {
                                                this.markClaimedDiscard(this.discardSeat);
                                                removeTileCount(this.chosenCard, this.meldClaimSeat);
                                                removeTileCount(this.chosenCard, this.meldClaimSeat);
                                                this.addClaimedMeld(this.chosenCard, this.meldClaimSeat, 3, 0);
                                                this.chosenCard = (byte) this.bestGroups[0][0];
                                                removeTileCount(this.chosenCard, this.meldClaimSeat);
                                                this.placeDiscard(this.chosenCard, this.meldClaimSeat);
                                                this.applyAction(4, this.chosenCard, this.meldClaimSeat);
                                                this.focusPlayer = this.meldClaimSeat;
                                                this.advanceTurn();
                                                break outer;
                                            }
                                        }
                                    }
                                }
                                // can the next seat claim the discarded tile as a chow?
                                if (players.length != 3 && !players[this.focusPlayer].declaredReady) {
                                    if (players[this.focusPlayer].seat == 0) {
                                        this.setTableState(10, 0);
                                        break;
                                    }
                                    byte tile = this.chosenCard;
                                    byte seat = this.focusPlayer;
                                    boolean canChow = false;
                                    addTileCount(tile, seat);
                                    // A chow is made only when the hand with the claimed tile is
                                    // ready and some run containing that tile leaves the rest of
                                    // its suit fully grouped.
                                    if (this.checkHandReady(seat)) {
                                        int[] candidate = (int[]) this.candidates.elementAt(0);
                                        int pairTile = candidate[1];
                                        int tileIndex = tile;
                                        int[] chow = {-1, -1, -1};
                                        int offset = 0;
                                        int[] suit = new int[9];
                                        int[] result;
                                        findChow: {
                                            // Tile indices run 0-8 in manCounts, 9-17 in pinCounts,
                                            // 18-26 in souCounts and 27 up in honorCounts. Indices 27 and
                                            // above never form a chow, so the result stays {-1,
                                            // -1, -1}. For index 12 the suit is pinCounts, the local
                                            // index is 3, and offset 9 maps the run back to table
                                            // indices.
                                            if (tileIndex < 9) {
                                                copyInto(suit, players[seat].manCounts);
                                            } else if (tileIndex < 18) {
                                                copyInto(suit, players[seat].pinCounts);
                                                tileIndex -= 9;
                                                pairTile -= 9;
                                                offset = 9;
                                            } else {
                                                if (tileIndex >= 27) {
                                                    result = chow;
                                                    break findChow;
                                                }
                                                copyInto(suit, players[seat].souCounts);
                                                tileIndex -= 18;
                                                pairTile -= 18;
                                                offset = 18;
                                            }
                                            int[] work;
                                            copyInto(work = new int[9], suit);
                                            int start = 0;
                                            while (true) {
                                                if (start >= work.length - 2) {
                                                    result = chow;
                                                    break;
                                                }
                                                if ((start == tileIndex || start + 1 == tileIndex || start + 2 == tileIndex)
                                                        && work[start] > 0 && work[start + 1] > 0 && work[start + 2] > 0) {
                                                    work[start]--;
                                                    work[start + 1]--;
                                                    work[start + 2]--;
                                                    // pairTaken records whether the whole suit count,
                                                    // before the run is removed, is a multiple of three.
                                                    this.pairTaken = sumCounts(suit) % 3 == 0;
                                                    // The claimed tile's index must differ from the
                                                    // first candidate's waiting tile, both taken within
                                                    // the suit.
                                                    if (tileIndex != pairTile && this.countLeftoverTiles(work) == 0) {
                                                        chow[0] = start + offset;
                                                        chow[1] = start + 1 + offset;
                                                        chow[2] = start + 2 + offset;
                                                        result = chow;
                                                        break;
                                                    }
                                                    copyInto(work, suit);
                                                }
                                                start++;
                                            }
                                        }
                                        this.chowRun = result;
                                        if (this.chowRun[0] >= 0) {
                                            canChow = true;
                                        }
                                    }
                                    removeTileCount(tile, seat);
                                    if (canChow) {
                                        // Meld type 2 is centred on chowRun[1]. The two hand tiles
                                        // leave, and candidate 0's discard is played.
                                        this.addClaimedMeld(this.chowRun[1], this.focusPlayer, 2, this.chosenCard);
                                        for (int i = 0; i < 3; i++) {
                                            if (this.chowRun[i] != this.chosenCard) {
                                                removeTileCount(this.chowRun[i], this.focusPlayer);
                                            }
                                        }
                                        this.chosenCard = (byte) ((int[]) this.candidates.elementAt(0))[0];
                                        removeTileCount(this.chosenCard, this.focusPlayer);
                                        this.placeDiscard(this.chosenCard, this.focusPlayer);
                                        this.markClaimedDiscard(this.discardSeat);
                                        this.applyAction(3, this.chosenCard, this.focusPlayer);
                                        this.advanceTurn();
                                        break;
                                    }
                                }
                            }
                            // The bottom seat draws in state 11; computer seats draw here.
                            if (players[this.focusPlayer].seat == 0) {
                                this.setTableState(11, 0);
                                break;
                            }
                            this.drawFromWall(this.focusPlayer);
                            if (players[1].canCastSkill && debugMode && players[1].hero != 5) {
                                casterSeat = 1;
                                this.canvas.changeState((byte) 101);
                            }
                            // After drawing, a computer seat wins if it can. If already ready it
                            // discards the draw; otherwise it declares ready if a discard allows
                            // it. Failing that it discards a buildCandidates candidate, or else
                            // what chooseDiscard picks.
                            this.updateWinFlagWith(players[this.focusPlayer].drawnTile, this.focusPlayer);
                            if (players[this.focusPlayer].claimFlags[4]) {
                                addTileCount(players[this.focusPlayer].drawnTile, this.focusPlayer);
                                players[this.focusPlayer].selfDrawn = true;
                                this.setTableState(7, 20);
                                this.winnerSeat = this.focusPlayer;
                                this.applyAction(12, this.chosenCard, this.winnerSeat);
                                break;
                            }
                            // A seat that has already declared ready discards the tile it just drew.
                            if (players[this.focusPlayer].declaredReady) {
                                this.chosenCard = (byte) players[this.focusPlayer].drawnTile;
                                this.placeDiscard(players[this.focusPlayer].drawnTile, this.focusPlayer);
                                this.holdTicks = 3;
                                this.applyAction(10, this.chosenCard, this.focusPlayer);
                                this.advanceTurn();
                                break;
                            }
                            addTileCount(players[this.focusPlayer].drawnTile, this.focusPlayer);
                            if (this.checkHandReady(this.focusPlayer)) {
                                this.chosenCard = (byte) this.bestGroups[0][0];
                                removeTileCount(this.chosenCard, this.focusPlayer);
                                this.placeDiscard(this.chosenCard, this.focusPlayer);
                                players[this.focusPlayer].setState((byte) 2);
                                this.startEffect(3, this.focusPlayer);
                                players[this.focusPlayer].declaredReady = true;
                                opponentDeclaredReady = true;
                                this.advanceTurn();
                                break;
                            }
                            if (this.buildCandidates(this.focusPlayer)) {
                                this.chosenCard = (byte) this.bestGroups[0][0];
                                removeTileCount(this.chosenCard, this.focusPlayer);
                                this.placeDiscard(this.chosenCard, this.focusPlayer);
                                this.holdTicks = 3;
                                this.applyAction(10, this.chosenCard, this.focusPlayer);
                                this.advanceTurn();
                                break;
                            }
                            this.chosenCard = (byte) this.chooseDiscard(players[this.focusPlayer].manCounts,
                                    players[this.focusPlayer].pinCounts, players[this.focusPlayer].souCounts,
                                    players[this.focusPlayer].honorCounts);
                            removeTileCount(this.chosenCard, this.focusPlayer);
                            this.placeDiscard(this.chosenCard, this.focusPlayer);
                            this.holdTicks = 3;
                            this.applyAction(10, this.chosenCard, this.focusPlayer);
                            this.advanceTurn();
                            return;
                        }
                        case 10: {
                            for (int i = 0; i < players[0].claimFlags.length; i++) {
                                players[0].claimFlags[i] = false;
                                players[0].kongOptions = new int[][] { { -1, 0 }, { -1, 0 }, { -1, 0 }, new int[2] };
                            }
                            // No drawn tile and a hand not of the form 3n+2 means the check is for
                            // another seat's discard. A win opens the claim menu, and a ready seat
                            // otherwise just draws. Chow, pung or kong offers open the menu, and
                            // with none the seat draws.
                            if (players[0].drawnTile < 0 && handSize(0) % 3 != 2) {
                                this.updateWinFlagWith(this.chosenCard, 0);
                                if (players[0].claimFlags[4]) {
                                    if (!players[0].declaredReady) {
                                        this.updateHandFlags(this.chosenCard, 0);
                                    }
                                    this.setTableState(33, 0);
                                    return;
                                }
                                if (players[0].declaredReady) {
                                    this.setTableState(11, 0);
                                    return;
                                }
                                this.updateHandFlags(this.chosenCard, 0);
                                if (!players[0].claimFlags[0] && !players[0].claimFlags[1] && !players[0].claimFlags[2]) {
                                    this.setTableState(11, 0);
                                    return;
                                }
                                this.setTableState(33, 0);
                                return;
                            }
                            // On seat 0's own turn the drawn tile joins the hand for the checks
                            // and is taken out again at the end.
                            if (players[0].drawnTile >= 0) {
                                addTileCount(players[0].drawnTile, 0);
                            }
                            this.updateWinFlag(0);
                            players[0].kongOptions = new int[][] { { -1, 0 }, { -1, 0 }, { -1, 0 }, new int[2] };
                            // concealed kongs: four of a kind in hand
                            for (int i = 0; i < 34; i++) {
                                if (i < 9) {
                                    if (players[0].manCounts[i] == 4) {
                                        addKongOption(i, 0, 0);
                                        players[0].claimFlags[2] = true;
                                    }
                                } else if (i < 18) {
                                    if (players[0].pinCounts[i - 9] == 4) {
                                        addKongOption(i, 0, 0);
                                        players[0].claimFlags[2] = true;
                                    }
                                } else if (i < 27) {
                                    if (players[0].souCounts[i - 18] == 4) {
                                        addKongOption(i, 0, 0);
                                        players[0].claimFlags[2] = true;
                                    }
                                } else if (players[0].honorCounts[i - 27] == 4) {
                                    addKongOption(i, 0, 0);
                                    players[0].claimFlags[2] = true;
                                }
                            }
                            // melded pungs that can be extended with the tile in hand
                            for (int i = 0; i < 4; i++) {
                                if (players[0].melds[i][0] == 3) {
                                    int tile;
                                    if ((tile = players[0].melds[i][1]) < 9) {
                                        if (players[0].manCounts[tile] == 1) {
                                            addKongOption(tile, 0, 2);
                                            players[0].claimFlags[2] = true;
                                        }
                                    } else if (tile < 18) {
                                        if (players[0].pinCounts[tile - 9] == 1) {
                                            addKongOption(tile, 0, 2);
                                            players[0].claimFlags[2] = true;
                                        }
                                    } else if (tile < 27) {
                                        if (players[0].souCounts[tile - 18] == 1) {
                                            addKongOption(tile, 0, 2);
                                            players[0].claimFlags[2] = true;
                                        }
                                    } else if (players[0].honorCounts[tile - 27] == 1) {
                                        addKongOption(tile, 0, 2);
                                        players[0].claimFlags[2] = true;
                                    }
                                }
                            }
                            if (!players[0].declaredReady) {
                                this.checkHandReady(0);
                            }
                            // With no kong, ready or win option, the player goes straight to
                            // discarding with the cursor on the last tile.
                            if (!players[0].claimFlags[2] && !players[0].claimFlags[3] && !players[0].claimFlags[4]) {
                                this.setTableState(2, 0);
                                this.handCursor = (byte) (handSize(0) - 1);
                            } else {
                                this.setTableState(33, 0);
                            }
                            if (players[0].drawnTile >= 0) {
                                removeTileCount(players[0].drawnTile, 0);
                                return;
                            }
                            break;
                        }
                        case 11:
                            // Draws for seat 0, checks the hand in state 10 and queues job type
                            // 11.
                            this.drawFromWall(0);
                            this.setTableState(10, 0);
                            addJob(0, 0, 11, 0, 3);
                            return;
                        case 12:
                            // dealerIndex counts down and wraps to 3 with four seats, 2 otherwise.
                            this.dealSeat = nextPlayer(this.dealSeat);
                            this.dealerIndex--;
                            if (this.dealerIndex < 0) {
                                this.dealerIndex = (byte) (this.playerCount == 4 ? 3 : 2);
                            }
                            // Each time dealing comes back to dealerSeat, a pass ends. Once
                            // dealPass passes 3, dealingDone is set and state 13 follows.
                            if (this.dealSeat == this.dealerSeat && ++this.dealPass > 3) {
                                this.dealingDone = true;
                                this.setTableState(13, 5);
                                return;
                            }
                            this.setTableState(15, 0);
                            return;
                        case 13: {
                            // Ready flags clear and every hand is loaded from its dealt tiles
                            // below.
                            playerHasDiscarded = false;
                            opponentDeclaredReady = false;
                            playerDeclaredReady = false;
                            if (players.length == 2) {
                                // In debug mode a hero 4 with 20 rage acts before play. Seat 0
                                // picks tiles in state 1, while seat 1 only spends its rage and
                                // plays the animation.
                                if (players[0].hero == 4 && players[0].rage >= 20 && debugMode) {
                                    casterSeat = 0;
                                    this.canvas.changeState((byte) 101);
                                    this.setTableState(1, 5);
                                } else if (players[1].hero == 4 && players[1].rage >= 20 && debugMode) {
                                    casterSeat = 1;
                                    this.canvas.changeState((byte) 101);
                                    players[1].rage = 0;
                                    players[1].animating = 100;
                                    System.out.println("\u7535\u8111\u6362\u724c");
                                    this.setTableState(14, 5);
                                } else {
                                    this.setTableState(14, 5);
                                }
                            } else if (this.dealerSeat == 0 && players[this.dealerSeat].seat == 0) {
                                this.setTableState(10, 0);
                            } else {
                                this.setTableState(9, 0);
                            }
                            this.focusPlayer = this.dealerSeat;
                            // discardSeat is the seat before focusPlayer, wrapping to the last
                            // seat. With dealerSeat 0 and four players it is 3, so the turn
                            // scan starts right after it.
                            byte previous = (byte) (this.focusPlayer - 1);
                            this.discardSeat = (byte) (previous < 0 ? players.length - 1 : previous);
                            this.drawDiscards(GameScreen.scrollX, GameScreen.scrollY);
                            // The seat at dealerSeat loads 14 tiles and every other seat
                            // loads 13.
                            for (int i = 0; i < players.length; i++) {
                                for (int pos = 0; pos < (i == this.dealerSeat ? 14 : 13); pos++) {
                                    addTileCount(players[i].dealtTiles[pos], i);
                                }
                            }
                            this.countTiles(0);
                            break;
                        }
                        case 14:
                            if (this.dealerSeat == 0) {
                                this.setTableState(10, 0);
                                return;
                            }
                            this.setTableState(9, 0);
                            return;
                        // Deal sizes per pass are four tiles in each of the first three passes.
                        // The fourth pass gives two to the seat equal to dealerSeat and one
                        // to each other seat. That totals 4+4+4+2 = 14 and 4+4+4+1 = 13, matching
                        // the counts loaded in state 13.
                        case 15:
                            if (this.dealPass < 3) {
                                this.dealBatch = 4;
                            } else if (this.dealSeat == this.dealerSeat) {
                                this.dealBatch = 2;
                            } else {
                                this.dealBatch = 1;
                            }
                            // These counts only drive the deal animation; the tiles themselves are
                            // loaded in state 13.
                            if (this.dealSeat == 0) {
                                this.handSize += this.dealBatch;
                            } else {
                                this.opponentHandSize += this.dealBatch;
                            }
                            if (this.dealPass == 0) {
                                // The roll is compared with a seat's handTileCount divided by 8, so a hand
                                // of 14 tiles gives a threshold of 1.
                                int roll = randomUpTo(99);
                                System.out.println("temp:" + roll);
                                if (this.luckySeat == -1 && debugMode) {
                                    for (int i = 0; i < players.length; i++) {
                                        if (roll < players[i].handTileCount / 8) {
                                            players[i].luckyHand = players[i].hero;
                                            System.out.println("\u6709\u4eba\u5e78\u8fd0\u4e86");
                                        }
                                    }
                                    // If either of the first two seats has no luckyHand, the last
                                    // seat that does have one is chosen. If both have one, a
                                    // random seat decides. With none, luckySeat stays -1.
                                    if (players[0].luckyHand == -1 || players[1].luckyHand == -1) {
                                        System.out.println("\u53ea\u6709\u4e00\u4e2a\u5e78\u8fd0\u5417?");
                                        for (int i = 0; i < players.length; i++) {
                                            if (players[i].luckyHand != -1) {
                                                this.luckySeat = i;
                                                System.out.println("\u8c01\u5e78\u8fd0:" + Round.names[players[i].hero]);
                                            }
                                        }
                                    } else {
                                        System.out.println("\u90fd\u5e78\u8fd0,\u8981\u62bd\u7b7e");
                                        this.luckySeat = randomUpTo(players.length - 1);
                                        System.out.println("\u8c01\u5e78\u8fd0:" + Round.names[players[this.luckySeat].hero]);
                                    }
                                    System.out.println("\u5e78\u8fd0\u503c\u662f::" + this.luckySeat);
                                    // The lucky seat's hand is built first: hero 0 gets 12 tiles
                                    // of one random suit, and heroes 1 to 5 a preset row. Random
                                    // tiles then fill it up to 14 for the dealer or 13 otherwise.
                                    if (this.luckySeat != -1) {
                                        int dealt = 0;
                                        switch (players[this.luckySeat].luckyHand) {
                                            case 0:
                                                dealt = 12;
                                                this.fillSeat((byte) 0, this.luckySeat, 12);
                                                break;
                                            case 1:
                                            case 2:
                                            case 3:
                                            case 4:
                                            case 5:
                                                dealt = this.dealPresetHand(this.luckySeat, players[this.luckySeat].luckyHand);
                                                break;
                                            default:
                                                break;
                                        }
                                        System.out.println("\u914d\u724c\u5f97\u597d\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
                                        for (int pos = 0; pos < (this.luckySeat == this.dealerSeat ? 14 : 13) - dealt; pos++) {
                                            players[this.luckySeat].dealtTiles[dealt + pos] = this.drawRandomTile();
                                        }
                                    }
                                }
                                // The selected seat keeps its prepared hand and every other seat
                                // is dealt at random. On dealPass 0 the offset (dealPass << 2)
                                // is 0, so the whole hand is filled in one go.
                                for (int i = 0; i < (this.dealSeat == this.dealerSeat ? 14 : 13); i++) {
                                    if (this.dealSeat != this.luckySeat) {
                                        players[this.dealSeat].dealtTiles[(this.dealPass << 2) + i] = this.drawRandomTile();
                                    }
                                }
                            }
                            // drawBuffer receives this pass's tiles. For dealPass 2 and
                            // dealBatch 4 these are dealtTiles[8] to dealtTiles[11].
                            for (int i = 0; i < this.dealBatch; i++) {
                                this.drawBuffer[i] = players[this.dealSeat].dealtTiles[(this.dealPass << 2) + i];
                            }
                            this.setTableState(12, 3);
                            return;
                        case 17:
                            return;
                        default:
                            break;
                    }
                    break;
                }
                // When effectTimer runs out, the mark on claimedSeat is cleared, but only for action
                // kinds 3, 4 and 11.
                if (effectTimer > 0 && --effectTimer <= 0) {
                    switch (this.actionKind) {
                        case 3:
                        case 4:
                        case 11:
                            players[this.claimedSeat].lastDiscard = -1;
                            break;
                        default:
                            break;
                    }
                }
                return;
            }
            default:
                break;
        }
    }

  public final void onShow() {

  }

  /**
   * Acts only while GameScreen.lastSelected is 0. With the option menu open, -1 and -2 move
   * through skillCount entries with wraparound, -5 accepts only options whose skillReady flag is
   * set, and -7 closes; otherwise keys go to handleTableKey.
   */
  public final void handleKey(int key) {
    switch (GameScreen.lastSelected) {

      case 0:
        if (this.skillMenuOpen) {
          switch (key) {
            case -1:
            case -2: {
              if (key == -1) {
                this.skillChoice--;
                if (this.skillChoice < 0) {
                  this.skillChoice = this.skillCount - 1;
                  return;
                }
                return;
              }


              this.skillChoice++;
              if (this.skillChoice > this.skillCount - 1) {
                this.skillChoice = 0;
                return;
              }
            }
            return;

            case -5: {
              System.out.println("OP::" + this.skillReady[this.skillChoice]);
              if (this.skillReady[this.skillChoice]) {
                this.skillMenuOpen = false;
                this.skillMenuSlide = 0;
                this.canvas.changeState((byte) 101);
              }
            }
            return;

            case -7:
              this.skillMenuOpen = false;
              this.skillMenuSlide = 0;
              return;
          }

          return;
        }
        handleTableKey(key);
        break;
    }
  }

  /**
   * Returns 0 to max inclusive, so randomUpTo(5) gives one of six values.
   */
  public static int randomUpTo(int max) {
    return Math.abs(random.nextInt()) % (max + 1);
  }

  /**
   * Draws digits right to left from x, each stepping left by its clip width plus spacing. 205 with
   * 6 px digits and spacing 1 puts 5 at x, 0 at x - 7 and 2 at x - 14. Zero draws a single 0.
   */
  private static void drawNumber(int number, int x, int y, byte[][] digits, int imageId, int spacing, int layer) {
    while (true) {
      int d = number % 10;
      Painter.drawClipped(imageId, x, y, digits[number % 10], 36, (byte) 0, layer);
      if (number / 10 > 0) {
        number /= 10;
        x -= (digits[d][2] + spacing);
      } else
        break;
    }

    return;
  }

  /**
   * Runs one setup stage per call: 10 starts a game, 30 builds the seats, 40 adjusts the wall, 4
   * picks a tile style and 60 reports done. Other stages only run System.gc and return false.
   */
  public final boolean advanceSetup(int stage) {
    boolean done = false;


    switch (stage) {
      case 10: //开始局
        this.mode = 0;
        this.luckySeat = -1;
        this.resetTurn();
        this.bonus = 0;
        // Reads rewardLevels before rewardLevels[1] is overwritten below; with heroPickCount 1, seat
        // 0 gets the old value.
        this.seatLevels[0] = this.rewardLevels[this.heroPickCount];

        // gameMode moves up by one when it equals heroPickCount, so the two seats' levels differ.
        if (GameScreen.gameMode == this.heroPickCount) GameScreen.gameMode += 1;
        this.seatLevels[1] = GameScreen.gameMode;
        this.rewardLevels[1] = GameScreen.gameMode;

        // Starting scores are 10000 for seat 0 and 10000 times gameMode + 1 for seat 1.
        this.canvas.heroScores[0][0] = 10000;
        this.canvas.heroScores[0][1] = this.heroPickCount;
        this.canvas.heroScores[1][0] = 10000 * (GameScreen.gameMode + 1);
        this.canvas.heroScores[1][1] = GameScreen.gameMode;


        this.chosenCard = -1;
        this.actingSlot = -1;

        this.doraIndicators = new int[]{-1, -1, -1, -1};
        this.doraIndicators[0] = randomUpTo(26);
        if (this.doraIndicators[0] % 9 == 0) {
          this.doraIndicators[0] += 1;
        }
        this.claimedSeat = -1;
        this.lastMeldTile = -1;


        this.actionTimer = 0;
        this.dealingDone = false;


        if (this.playerCount == 3) {
          this.dealerIndex = 2;
        } else if (this.playerCount == 4) {
          this.dealerIndex = 3;
        }
        if (this.playerCount == 2) {
          this.tileWidth = 12;
          this.tileHeight = 18;
          GameScreen.shuffleIndices(this.canvas.extraSlots);
          this.flags = new boolean[]{true, false};
          this.discardBuffer = new int[]{0, 6};
          this.seatOrigins = new int[][]{{146, 120}};
        }

        break;

      case 30: //新建Round
        this.heroScroll = 0;

        players = new Round[this.playerCount];
        int i = 0;
        while (i < players.length) {
          // Seat 0 takes zero offsets and seat i uses seatOrigins row i - 1, so flags,
          // discardBuffer and seatLevels need one entry per seat and seatOrigins one row fewer.
          players[i] = new Round(
              this.seatLevels[i],
              this.flags[i],
              this.discardBuffer[i],
              i == 0 ? 0 : this.seatOrigins[(i - 1)][0],
              i == 0 ? 0 : this.seatOrigins[(i - 1)][1],
              this.playerCount,
              i
          );
          this.shownMorale[i] = 80;
          i++;
        }

        // Outside menu 0 the seats take the picked heroes. In menu 0 seat 0 is hero 0 and seat 1
        // the hero of the current story stage.
        if (GameScreen.lastMenuIndex != 0) {
          players[0].setHero(playerHero);
          players[1].setHero(opponentHero);
        } else {
          opponentHero = storyStage;
          players[0].setHero(0);
          players[1].setHero(opponentHero);
        }

        if (GameScreen.lastMenuIndex == 0) {
          // storyStage 1 to 5 sets seat 1's money, doubling from 10000 up to 160000; other values
          // leave the money Round set.
          switch (storyStage) {
            case 1:
              players[0].money = 10000;
              players[1].money = 10000;
              break;
            case 2:
              players[1].money = 20000;
              break;
            case 3:

              players[1].money = 40000;
              break;
            case 4:

              players[1].money = 80000;
              break;
            case 5:
              players[1].money = 160000;
          }

          // Overrides the money set just above, including the 10000 for storyStage 1 when storyMoney
          // is above 50000.
          if ((storyMoney > 50000) || (storyStage > 1)) players[0].money = storyMoney;
        } else if (carriedMoney > 0) {
          players[0].money = carriedMoney;
        }

        this.countsLow = new int[]{4, 4, 4, 4, 4, 4, 4, 4, 4};
        this.countsMid = new int[]{4, 4, 4, 4, 4, 4, 4, 4, 4};
        this.countsHigh = new int[]{4, 4, 4, 4, 4, 4, 4, 4, 4};
        this.countsSpecial = new int[]{4, 4, 4, 4, 4, 4, 4};

        this.dealerSeat = 0;
        // dealSeat and focusPlayer both start at seat 0, copied from dealerSeat.
        this.dealSeat = this.dealerSeat;
        this.focusPlayer = this.dealerSeat;
        this.dealBatch = 4;
        this.dealPass = 0;

        int m = 0;
        while (m < players.length) {
          players[m].reset();
          m++;
        }

        //重置鼠标
        this.cardCursor = 0;
        this.cardSelected = new boolean[14];


        break;

      case 40:
        // Same bonus, dragon hold-back and bonus-row logic as resetRound, applied for the first
        // round.
        if (players.length == 2) {
          if (this.bonus == 0) {
            int bonusRoll = randomUpTo(100);
            if (bonusRoll < 5) {
              this.bonus = 1000;
            }
          }
          this.dragonsHeldBack = 0;
          if (this.bonus == 0) {
            int flowerRoll = randomUpTo(100);
            if (flowerRoll < 10) {
              this.dragonsHeldBack = 3;
            }
          }
          this.swapRank = 0;

          this.swapChoices = new byte[]{-1, -1, -1};
          this.bonusHandIndex = randomUpTo(11);

          if (this.bonus > 0) {
            int idx = 0;
            while (idx < 11) {
              if (this.bonusHands[this.bonusHandIndex][idx] < 9) {
                this.countsLow[this.bonusHands[this.bonusHandIndex][idx]] -= 1;
              } else if (this.bonusHands[this.bonusHandIndex][idx] < 18) {
                this.countsMid[(this.bonusHands[this.bonusHandIndex][idx] - 9)] -= 1;
              } else if (this.bonusHands[this.bonusHandIndex][idx] < 27) {
                this.countsHigh[(this.bonusHands[this.bonusHandIndex][idx] - 18)] -= 1;
              } else {
                if (this.bonusHands[this.bonusHandIndex][idx] < 34) {
                  this.countsSpecial[(this.bonusHands[this.bonusHandIndex][idx] - 27)] -= 1;
                }
              }
              idx++;
            }
          }

          if (this.dragonsHeldBack > 0) {
            this.countsSpecial[4] -= 3;
            this.countsSpecial[5] -= 3;
            this.countsSpecial[6] -= 3;
          }
        }



        break;

      case 4:
        if (GameScreen.lastMenuIndex != 0) {
          // Ranges over 1 to 5; drawScreen picks the background from it, and in menu 0 it
          // overwrites this with storyStage every frame.
          this.backgroundIndex = (randomUpTo(4) + 1);
        }
        // 0 to 4 picks one of five styles: largeFrameImage 5 + style, smallFrameImage style,
        // wallImage 52 + style, the last used for the wall backs.
        int style = randomUpTo(4);

        System.out.println("temp::::" + style);

        switch (style) {
          case 0:

            this.largeFrameImage = 5;
            this.smallFrameImage = 0;
            this.wallImage = 52;
            break;
          case 1:

            this.largeFrameImage = 6;
            this.smallFrameImage = 1;
            this.wallImage = 53;
            break;
          case 2:

            this.largeFrameImage = 7;
            this.smallFrameImage = 2;
            this.wallImage = 54;
            break;
          case 3:

            this.largeFrameImage = 8;
            this.smallFrameImage = 3;
            this.wallImage = 55;
            break;
          case 4:

            this.largeFrameImage = 9;
            this.smallFrameImage = 4;
            this.wallImage = 56;
        }



        break;

      case 60:
        done = true;

        break;
    }

    if (done) {
      return true;
    }
    System.gc();
    return false;
  }

  /**
   * Clears the deal animation counts and calls Painter.resetQueue.
   */
  public final void resetTurn() {
    this.handSize = 0;
    this.opponentHandSize = 0;
    Painter.resetQueue();
  }


  /**
   * Draws the table background and, in menu 0, the scrolling shop hint. In two-seat games it adds
   * the money row and shop items with debugMode, the item dialog, indicator tiles, wall backs and
   * ready banners.
   */
  private void drawScreen() {
    Painter.drawImage(
        120,

        0,
        320 - GameScreen.imageHeight((short) 120),

        20,
        (byte) 0,

        130
    );
    // In menu 0 the hint scrolls 1 px per frame and wraps to 240 once it is fully off the left
    // edge.
    switch (GameScreen.lastMenuIndex) {
      case 0:
        Painter.drawStyledText((byte) 4, "按0键进入道具商城。", this.hintX, 5, 20, 0, 16711680, 200);

        this.hintX--;
        if (this.hintX < -GameScreen.font.stringWidth("按0键进入道具商城。")) {
          this.hintX = 240;
        }

        this.backgroundIndex = storyStage;
    }

    switch (this.backgroundIndex) {
      case 1:
        Painter.drawImage(28, 0, 0, 20, (byte) 0, 0);
        break;
      case 2:
        Painter.drawImage(92, 0, 0, 20, (byte) 0, 0);
        break;
      case 3:
        Painter.drawImage(11, 0, 0, 20, (byte) 0, 0);
        break;
      case 4:
        Painter.drawImage(44, 0, 0, 20, (byte) 0, 0);
        break;
      case 5:
        Painter.drawImage(44, 0, 0, 20, (byte) 0, 0);
    }

    animTicks++;

    // Everything below is drawn only in two-seat games, the money and item scrolls only with
    // debugMode on; animTicks still counts every frame.
    if (this.playerCount != 2) {
      return;
    }

    if (this.dealingDone && debugMode) {
      Painter.drawImage(115, 167, 180, 20, (byte) 0, 99);


      drawNumber(players[0].money, 228, 193, digitClips, 91, 1, 99);

      int i8;
      // Each shop slot shows a plain icon, a blinking icon for bought items 1 to 3, or, when
      // selected, an icon animating up to frame 2 with its item picture.
      for (int slot = 0; slot < 5; slot++)
        if (!this.itemSelected[slot])
          if (this.boughtFlags[slot]) {
            if ((slot == 0) || (slot == 4)) {
              Painter.drawImage(30, 25 + slot * 34, 281, 20, (byte) 0, 100);
            } else {
              Painter.drawSpriteRegion(31, 25 + slot * 34, 276, GameScreen.frameCount % 2 == 0 ? 20 : 0, 0, 20, 15, 20, (byte) 0, 100);
            }

          } else {
            Painter.drawImage(30, 25 + slot * 34, 281, 20, (byte) 0, 100);
          }
        else {
          Painter.drawSpriteRegion(32, 10 + slot * 34, 269, this.iconFrame * (Painter.getImage(32).getWidth() / 3),
              0, Painter.getImage(32).getWidth() / 3, 24, 20, (byte) 0, 100);


          if (GameScreen.frameCount % 3 == 0) this.iconFrame += 1;
          if (this.iconFrame >= 2) {
            this.iconFrame = 2;
            i8 = (Painter.getImage(33).getWidth() / 5);
            Painter.drawSpriteRegion(33, 24 + slot * 34, 274, slot * i8, 0, i8, Painter.getImage(33).getHeight(), 20, (byte) 0, 101);
          }
        }
      // Stage 1 marks only itemIndex as selected; stage 2 opens its detail dialog.
      if (this.itemMenuStep == 1) {
        for (int slot = 0; slot < 5; slot++) {
          if (slot == this.itemIndex) {
            this.itemSelected[this.itemIndex] = true;
          } else {
            this.itemSelected[slot] = false;
          }
        }

        Painter.drawSpriteRegion(13, 20 + this.itemIndex * 34, 264, this.cursorFrame * 13, 0, 13, 21, 36, (byte) 0, 105);
      } else if (this.itemMenuStep == 2) {
        // The frame that creates the item draws no dialog, which appears from the next frame on.
        // effectType equals itemIndex, one entry per shop slot 0 to 4.
        if (this.currentItem == null) {
          System.out.println("新建道具...");
          this.currentItem = new PurchaseEffect();
          int type = this.itemIndex;
          PurchaseEffect item = this.currentItem;
          item.effectType = type;
          switch (type) {
            case 0:
              item.label = "激将计";
              item.note = "出牌阶段使用，使对手怒气清0。";
              item.cost = 500;
              break;
            case 1:
              item.note = "失败时可将损失的金币降为0，不可与将计就计同时使用。";
              item.label = "空城计";
              item.cost = 2000;
              break;
            case 2:
              item.label = "将计就计";
              item.note = "失败时可将士气降低减为0，不可与空城计同时使用。";
              item.cost = 2000;
              break;
            case 3:
              item.label = "乘胜追击";
              item.note = "获胜后使用可使获得的奖励加倍，对手损失不变。";
              item.cost = 2000;
              break;
            case 4:
              item.label = "蓄势待发";
              item.note = "出牌阶段使用，使自己的怒气变满。";
              item.cost = 1000;
              break;
          }

        } else {
          PurchaseEffect item = this.currentItem;
          Painter.drawPrimitive((byte) 1, (240 - this.dialogWidth) / 2, (320 - this.dialogHeight) / 2, this.dialogWidth, this.dialogHeight, true, 20, 16777215, 100);
          // The dialog grows 18 px per frame in each direction until it is 160 square; its text
          // appears only at full size.
          this.dialogWidth += 18;
          this.dialogHeight += 18;
          if (this.dialogWidth >= 160) {
            this.dialogWidth = 160;
            this.dialogHeight = 160;
            Painter.drawPrimitive((byte) 1, (240 - this.dialogWidth) / 2 + 2, (320 - this.dialogHeight) / 2 + 2, 155, 155, false, 20, 0, 101);
            Painter.drawText((byte) 4, item.label, (240 - GameScreen.font.stringWidth(item.label)) / 2, 85, 20, 0, 102);
            String[] noteLines = GameScreen.wrapText(item.note, 150);
            for (int line = 0; line < noteLines.length; line++) {
              Painter.drawText((byte) 4, noteLines[line], 45, 85 + GameScreen.font.getHeight() + line * GameScreen.font.getHeight(), 20, 0, 102);
            }
            // A failed purchase shows a warning while messageTimer runs. Which warning depends on
            // whether item 1 or item 2 has been bought.
            if (this.messageTimer > 0) {
              if ((!this.boughtFlags[1]) && (!this.boughtFlags[2])) {
                this.dialogMessage = "金钱不足,等有钱了再来吧!";
              } else {
                this.dialogMessage = "该道具已使用或存在同类型道具.";
              }
              if (this.messageTimer > -1) this.messageTimer -= 1;
            } else {
              this.dialogMessage = ("需要金钱:" + item.cost);
            }
            String[] messageLines = GameScreen.wrapText(this.dialogMessage, 150);
            for (int line = 0; line < messageLines.length; line++) {
              Painter.drawText((byte) 4,
                  messageLines[line], 45, 83 + (noteLines.length + 1) * GameScreen.font.getHeight() + line * GameScreen.font.getHeight(),

                  20, this.messageTimer > 0 ? GameScreen.frameCount % 2 == 0 ? 267386880 : 0 : 9469706, 102);
            }

            // The highlighted choice blinks red on even frames; yesSelected highlights 是,
            // otherwise 否.
            Painter.drawText((byte) 4, "是", 60, 240 - GameScreen.font.getHeight() - 5, 20, this.yesSelected ? GameScreen.frameCount % 2 == 0 ? 16711680 : 0 : 0, 102);

            Painter.drawText((byte) 4, "否", 172, 240 - GameScreen.font.getHeight() - 5, 20, this.yesSelected ? 0 : GameScreen.frameCount % 2 == 0 ? 16711680 : 0, 102);
          }
        }
      }
    }

    // Indicators sit on the wall from x 25, 12 px apart.
    for (int i8 = 0; i8 < this.doraIndicators.length; i8++) {
      if (this.doraIndicators[i8] >= 0) {
        drawTile(this.doraIndicators[i8], 25 + i8 * 12, 154, true, 50, false, false);
      }
    }
    int col;
    // Two rows of 16 wall backs, 16 px apart.
    for (int row = 0; row < 2; row++)
      for (col = 0; col < 16; col++) {
        Painter.drawImage(this.wallImage, 25 + col * 12, 144 + (row << 4) - 4, 20, (byte) 0, 0);
      }
    // Seat 0's win banner sits near the bottom; seat 1's sits near the top and appears only once
    // effectTimer is 0.
    if (players[0].declaredReady) {
      this.tileHeight = 26;
      Painter.drawImage(93, (240 - Painter.getImage(93).getWidth()) / 2, 320 - this.tileHeight - 10, 36, (byte) 0, 50);
    }

    if ((effectTimer == 0) && (players[1].declaredReady)) {
      this.tileHeight = 26;
      Painter.drawImage(93, (240 - Painter.getImage(93).getWidth()) / 2, this.tileHeight + 10, 20, (byte) 0, 50);
    }




  }

    /**
     * Fires the given player's skill, but only when refreshSkillState has set its canCastSkill
     * flag. Every skill that fires clears canCastSkill and sets rage back to 0, so the player
     * must refill to 20 before using it again.
     */
    public final void useSkill(int player) {
        if (players[player].canCastSkill) {
            players[player].animating = 100;
            switch (players[player].hero) {
                case 0: {
                    // For hero 0, skillChoice picks one of several sub-skills, and each fires only
                    // if refreshSkillState marked it ready in skillReady.
                    if (!skillReady[skillChoice]) {
                        break;
                    }
                    switch (skillChoice) {
                        case 0: {
                            takeWinningTile(player);
                            winnerSeat = (byte) player;
                            applyAction(players[player].selfDrawn ? 12 : 5, chosenCard, winnerSeat);
                            setTableState(7, 20);
                            // Only the used flag is cleared here. Because energy drops to 0, the
                            // next refreshSkillState falls below 20 and clears all the other sub-skill
                            // flags too.
                            skillReady[0] = false;
                            players[player].canCastSkill = false;
                            players[player].rage = 0;
                            break;
                        }
                        case 1: {
                            for (int i = 0; i < players.length; ++i) {
                                if (i == player) {
                                    continue;
                                }
                                // Debuff is added, not set, so repeated uses stack on top of
                                // whatever debuff is left. advanceTurn removes one per turn.
                                players[i].noWinTurns += 5;
                            }
                            skillReady[1] = false;
                            players[player].canCastSkill = false;
                            players[player].rage = 0;
                            break;
                        }
                        // Hero-0 sub-skill 2: seat 0 picks the swap in state 19, while a computer
                        // caster swaps at random and clears seat 0's ready flag.
                        case 2: {
                            if (player == 0) {
                                setTableState(19, 0);
                            } else {
                                players[0].declaredReady = false;
                                swapRandomTiles();
                            }
                            skillReady[2] = false;
                            players[player].canCastSkill = false;
                            players[player].rage = 0;
                            break;
                        }
                        case 3: {
                            takeWinningTile(player);
                            winnerSeat = (byte) player;
                            applyAction(players[player].selfDrawn ? 12 : 5, chosenCard, winnerSeat);
                            winClaimSeat = 1;
                            setTableState(7, 20);
                            skillReady[3] = false;
                            players[player].canCastSkill = false;
                            players[player].rage = 0;
                            break;
                        }
                        case 4: {
                            break;
                        }
                    }
                    break;
                }
                // Hero 5 takes its waiting tile and wins at once.
                case 5: {
                    takeWinningTile(player);
                    winnerSeat = (byte) player;
                    applyAction(players[player].selfDrawn ? 12 : 5, chosenCard, winnerSeat);
                    winClaimSeat = 1;
                    setTableState(7, 20);
                    players[player].canCastSkill = false;
                    players[player].rage = 0;
                    break;
                }
                case 1: {
                    takeWinningTile(player);
                    winnerSeat = (byte) player;
                    applyAction(players[player].selfDrawn ? 12 : 5, chosenCard, winnerSeat);
                    setTableState(7, 20);
                    players[player].canCastSkill = false;
                    players[player].rage = 0;
                    if (player == 1) {
                        System.out.println("电脑关羽放技能!!!");
                    }
                    break;
                }
                // Hero 3 uses the same swap as hero-0 sub-skill 2.
                case 3: {
                    if (player == 0) {
                        setTableState(19, 0);
                    } else {
                        players[0].declaredReady = false;
                        swapRandomTiles();
                    }
                    players[player].canCastSkill = false;
                    players[player].rage = 0;
                    break;
                }
                // Hero 2 adds five no-win turns to every other seat, like hero-0 sub-skill 1.
                case 2: {
                    for (int i = 0; i < players.length; ++i) {
                        if (i == player) {
                            continue;
                        }
                        players[i].noWinTurns += 5;
                    }
                    players[player].canCastSkill = false;
                    players[player].rage = 0;
                    break;
                }
                // Hero 4 only prints. canCastSkill and energy are not reset, unlike every other hero.
                case 4: {
                    System.out.println("\u9a6c\u8d85");
                    break;
                }
            }
        }
    }

    /**
     * Sets canCastSkill, meaning the skill can fire, for each player. Heroes 2 and 3 only need full
     * energy. Heroes 1 and 5 also need findSingleWinTile or findFirstWinTile to return something other
     * than -1, which are the same checks that gate sub-skills 0 and 3 of hero 0.
     */
    private void refreshSkillState() {
        for (int i = 0; i < players.length; ++i) {
            switch (players[i].hero) {
                case 0: {
                    if (players[i].rage < 20) {
                        players[i].canCastSkill = false;
                        for (int j = 0; j < skillReady.length; ++j) {
                            skillReady[j] = false;
                        }
                        break;
                    }
                    // Each sub-skill is unlocked by its own heroUnlocked slot. skillCount 4
                    // unlocks all of them at once.
                    if ((heroUnlocked[1] || skillCount == 4) && findSingleWinTile(i) != -1) {
                        skillReady[0] = true;
                    }
                    if (heroUnlocked[2] || skillCount == 4) {
                        skillReady[1] = true;
                    }
                    if (heroUnlocked[3] || skillCount == 4) {
                        skillReady[2] = true;
                    }
                    if (heroUnlocked[5] || skillCount == 4) {
                        if (findFirstWinTile(i) != -1) {
                            skillReady[3] = true;
                        }
                    }
                    players[i].canCastSkill = true;
                    break;
                }
                case 2: {
                    if (players[i].rage >= 20) {
                        players[i].canCastSkill = true;
                        break;
                    }
                    players[i].canCastSkill = false;
                    break;
                }
                case 3: {
                    if (players[i].rage >= 20) {
                        players[i].canCastSkill = true;
                        break;
                    }
                    players[i].canCastSkill = false;
                    break;
                }
                case 1: {
                    if (players[i].rage < 20 || findSingleWinTile(i) == -1) {
                        players[i].canCastSkill = false;
                        break;
                    }
                    players[i].canCastSkill = true;
                    break;
                }
                case 5: {
                    if (players[i].rage < 20 || findFirstWinTile(i) == -1) {
                        players[i].canCastSkill = false;
                        break;
                    }
                    players[i].canCastSkill = true;
                    break;
                }
                case 4: {
                    // this hero's skill is never made ready, whatever the energy
                    if (players[i].rage < 20) {
                        players[i].canCastSkill = false;
                        break;
                    }
                    players[i].canCastSkill = false;
                    break;
                }
            }
        }
    }

    public final void useComputerSkill() {
        useSkill(1);
    }

    private void advanceTurn() {
        // Rage and debuff update the seat held in discardSeat before it is replaced, the seat that
        // discarded before the current one. Rage grows by one per turn up to 20, and noWinTurns
        // drops by one.
        if (players[discardSeat].rage < 20) {
            ++players[discardSeat].rage;
        }
        if (players[discardSeat].noWinTurns > 0) {
            --players[discardSeat].noWinTurns;
            System.out.println(String.valueOf(Round.names[players[discardSeat].hero]) + "\u7684debuff\u6301\u7eed\u65f6\u95f4" + players[discardSeat].noWinTurns);
        }
        // The seat that just played becomes discardSeat, the next seat takes the turn, and
        // declined offers reset.
        discardSeat = focusPlayer;
        focusPlayer = nextPlayer(focusPlayer);
        winDeclined = false;
        pungDeclined = false;
    }

    /**
     * Fills the player's hand from a randomly chosen preset row of the given phase. It copies
     * presetHands[phase][0].length tiles, so every row must be at least as long as row 0.
     */
    private int dealPresetHand(int player, int phase) {
        System.out.println("\u914d\u724c\u53f7:::" + phase);
        // randomUpTo(length - 1) picks a row from 0 to length - 1; phase 1 has nine rows.
        int randNum = randomUpTo(presetHands[phase].length - 1);
        System.out.println("\u914d\u724c\u53f7\u4e2d\u7684\u54ea\u7ec4:::::" + randNum);
        for (int i = 0; i < presetHands[phase][0].length; ++i) {
            players[player].dealtTiles[i] = takeTile(presetHands[phase][randNum][i]);
        }
        System.out.println("\u914d\u724c\u957f\u5ea6::::" + presetHands[phase][randNum].length);
        return presetHands[phase][randNum].length;
    }

    /**
     * Draws a 23x62 gauge. At full rage (20) it cycles glow frames. Lower rage fills from the
     * bottom, 18 + 2 * rage px tall, from source column 23 below 7, 69 from 7 to 14 and 46 from 15
     * to 19. Rage 10 draws 38 px from source y 24.
     */
    private void drawEnergyGauge(int player, int x, int y) {
        Painter.drawSpriteRegion(57, x, y, 0, 0, 23, 62, 20, (byte) 0, 99);
        if (players[player].rage >= 20) {
            Painter.drawSpriteRegion(57, x, y, 46 + 23 * gaugeFrame, 0, 23, 62, 20, (byte) 0, 99);
            // gaugeFrame is a single field, so every gauge drawn in the same frame advances the
            // same cycle.
            if (++gaugeFrame > 2) {
                gaugeFrame = 0;
                return;
            }
        } else if (players[player].rage > 0 && players[player].rage < 7) {
            Painter.drawSpriteRegion(57, x, y + 44 - (players[player].rage << 1), 23, 44 - (players[player].rage << 1), 23, 18 + (players[player].rage << 1), 20, (byte) 0, 99);
            return;
        }
        if (players[player].rage >= 7 && players[player].rage < 15) {
            Painter.drawSpriteRegion(57, x, y + 44 - (players[player].rage << 1), 69, 44 - (players[player].rage << 1), 23, 18 + (players[player].rage << 1), 20, (byte) 0, 99);
            return;
        }
        if (players[player].rage >= 15 && players[player].rage < 20) {
            Painter.drawSpriteRegion(57, x, y + 44 - (players[player].rage << 1), 46, 44 - (players[player].rage << 1), 23, 18 + (players[player].rage << 1), 20, (byte) 0, 99);
        }
    }

    /**
     * Draws a circle icon with a strike line, covered by a dark arc of sweepAngle degrees. Each
     * remaining turn takes 72 degrees off the cap, so five turns hold the arc at 0 and one turn
     * lets it reach 288.
     */
    private void drawDebuffTimer(int player, int x, int y) {
        if (players[player].noWinTurns > 0) {
            players[player].debuffShown = true;
        }
        if (players[player].debuffShown) {
            sweepAngle += 10;
            // For example, debuff 2 caps the sweep at 216 degrees. Once debuff reaches 0 the cap
            // is 360, which hides the icon and resets sweepAngle.
            if (sweepAngle > 360 - players[player].noWinTurns * 72) {
                sweepAngle = 360 - players[player].noWinTurns * 72;
                if (sweepAngle == 360) {
                    players[player].debuffShown = false;
                    sweepAngle = 0;
                    return;
                }
            }
        }
        if (players[player].debuffShown) {
            Painter.drawArc((byte) 2, x, y, 20, 20, 0, 360, true, 20, 16711935, 100);
            Painter.drawSpriteRegion(15, x, y + 4, 76, 0, 19, 11, 20, (byte) 0, 100);
            Painter.drawArc((byte) 2, x, y, 20, 20, 0, 360, false, 20, 0, 100);
            Painter.drawLine((byte) 3, x + 3, y + 3, x + 16, y + 16, 20, 0, 100);
            Painter.drawArc((byte) 2, x - 1, y - 1, 22, 22, 0, sweepAngle, true, 20, 0, 100);
        }
    }

    /**
     * Keeps every seat's rage within 0 to 20.
     */
    private static void clampGauges() {
        for (int i = 0; i < players.length; ++i) {
            if (players[i].rage < 0) {
                players[i].rage = 0;
            }
            if (players[i].rage > 20) {
                players[i].rage = 20;
            }
        }
    }

    /**
     * Swaps one of the four lowest tiles of seat 1 with one of the four lowest of seat 0. Both
     * codes are read before any count changes.
     */
    private void swapRandomTiles() {
        int receivedRank = randomUpTo(3);
        int givenRank = randomUpTo(3);
        System.out.println("temp1::" + receivedRank);
        byte received = (byte) tileAtRank(receivedRank, 1);
        byte given = (byte) tileAtRank(givenRank, 0);
        System.out.println("one:" + receivedRank);
        System.out.println("two:" + givenRank);
        removeTileCount(received, 1);
        addTileCount(given, 1);
        removeTileCount(given, 0);
        addTileCount(received, 0);
    }

    private boolean isCompleteHand(int[] tally, int[] weights, int[] ranks, int[] flags) {
        // every terminal and honor tile present, 14 tiles in total
        if (tally[0] > 0 && tally[8] > 0 && weights[0] > 0 && weights[8] > 0 && ranks[0] > 0 && ranks[8] > 0 && flags[0] > 0 && flags[1] > 0
                && flags[2] > 0 && flags[3] > 0 && flags[4] > 0 && flags[5] > 0 && flags[6] > 0 && tally[0] + tally[8] + weights[0] + weights[8]
                + ranks[0] + ranks[8] + flags[0] + flags[1] + flags[2] + flags[3] + flags[4] + flags[5] + flags[6] == 14) {
            return true;
        }
        // Cleared here so the check at the end passes only if pairTaken is set again during this
        // call, never by a value left from an earlier hand.
        pairTaken = false;
        allPairs = false;
        // Seven pairs means more than 12 tiles, all in even counts. A kind held four times counts
        // as two pairs here.
        if (sumCounts(tally) + sumCounts(weights) + sumCounts(ranks) + sumCounts(flags) > 12) {
            allPairs = true;
            for (int idx = 0; idx < 9; idx++) {
                if (tally[idx] % 2 != 0) {
                    allPairs = false;
                }
                if (ranks[idx] % 2 != 0) {
                    allPairs = false;
                }
                if (weights[idx] % 2 != 0) {
                    allPairs = false;
                }
            }
            for (int idx = 0; idx < 7; idx++) {
                if (flags[idx] % 2 != 0) {
                    allPairs = false;
                }
            }
            if (allPairs) {
                return true;
            }
        }
        // pairTaken is read last, so all four countLeftoverTiles calls run before it is checked;
        // moving it earlier would read it before those calls. Any nonzero leftover stops the chain
        // early.
        if (countLeftoverTiles(flags) == 0 && countLeftoverTiles(tally) == 0 && countLeftoverTiles(weights) == 0 && countLeftoverTiles(ranks) == 0 && pairTaken) {
            return true;
        }
        return false;
    }

    /**
     * Tile ids run 0-8, 9-17 and 18-26 for the three suits, then 27-33 for the seven honors.
     * origTile keeps the full id for addKongOption while tile becomes the index within its suit.
     */
    private void updateMeldFlags(int tile, int player) {
        int origTile = tile;
        int[] counts = new int[9];
        if (tile < 9) {
            copyInto(counts, players[player].manCounts);
        } else if (tile < 18) {
            copyInto(counts, players[player].pinCounts);
            tile -= 9;
        } else if (tile < 27) {
            copyInto(counts, players[player].souCounts);
            tile -= 18;
        } else {
            if (players[player].honorCounts[tile - 27] > 1 && !players[player].declaredReady) {
                players[player].claimFlags[1] = true; // can pong
            }
            if (players[player].honorCounts[tile - 27] == 3) {
                players[player].claimFlags[2] = true; // can ming gang
                addKongOption(origTile, player, 1);
            }
            return;
        }
        // Two held plus the offered tile make a pong. A ready hand can still gang but not pong.
        if (counts[tile] > 1 && !players[player].declaredReady) {
            players[player].claimFlags[1] = true; // can pong
        }
        if (counts[tile] == 3) {
            players[player].claimFlags[2] = true; // can ming gang
            addKongOption(origTile, player, 1);
        }
    }

    /**
     * Checks a win as if tile were added, then takes it out again, so the seat's counts end
     * unchanged.
     */
    private void updateWinFlagWith(int tile, int player) {
        addTileCount(tile, player);
        updateWinFlag(player);
        removeTileCount(tile, player);
    }

    /**
     * Sets claimFlags[4] from isCompleteHand run on copies of the seat's counts.
     */
    private void updateWinFlag(int player) {
        boolean ready = false;
        int[] tally = new int[9];
        int[] weights = new int[9];
        int[] ranks = new int[9];
        int[] flags = new int[7];
        copyInto(tally, players[player].manCounts);
        copyInto(weights, players[player].pinCounts);
        copyInto(ranks, players[player].souCounts);
        copyInto(flags, players[player].honorCounts);
        if (isCompleteHand(tally, weights, ranks, flags)) {
            ready = true;
        }
        // Having noWinTurns above zero always clears claimFlags[4], whatever the hand check found.
        if (players[player].noWinTurns > 0) {
            players[player].claimFlags[4] = false;
            return;
        }
        players[player].claimFlags[4] = ready;
    }

    /**
     * Ready is offered only to hands without chow, pung or open kong melds; concealed kongs (type
     * 1) are allowed. claimFlags[3] records the result, and candidates and bestGroups stay filled
     * for the caller.
     */
    private boolean checkHandReady(int player) {
        int ok = 1;
        for (int idx = 0; idx < 4; idx++) {
            if (players[player].melds[idx][0] > 1) {
                ok = 0;
            }
        }
        if (ok == 0) {
            return false;
        }
        boolean ready = buildCandidates(player);
        players[player].claimFlags[3] = ready;
        return ready;
    }

    /**
     * Tries each held kind as the discard: the kind is taken out, the waits are found, and it is
     * put back. It works on the seat's own arrays and undoes every change.
     */
    private boolean buildCandidates(int player) {
        boolean found = false;
        int[] tally = players[player].manCounts;
        int[] weights = players[player].pinCounts;
        int[] ranks = players[player].souCounts;
        int[] flags = players[player].honorCounts;
        candidates.removeAllElements();
        // try removing each held tile and collect what the rest waits on
        for (int tile = 0; tile < 34; tile++) {
            if (tile < 9) {
                if (tally[tile] > 0) {
                    tally[tile]--;
                    this.discardCandidate = tile;
                    this.collectWaitingTiles(tally, weights, ranks, flags);
                    tally[tile]++;
                }
            } else if (tile < 18) {
                if (weights[tile - 9] > 0) {
                    weights[tile - 9]--;
                    this.discardCandidate = tile;
                    this.collectWaitingTiles(tally, weights, ranks, flags);
                    weights[tile - 9]++;
                }
            } else if (tile < 27) {
                if (ranks[tile - 18] > 0) {
                    ranks[tile - 18]--;
                    this.discardCandidate = tile;
                    this.collectWaitingTiles(tally, weights, ranks, flags);
                    ranks[tile - 18]++;
                }
            } else if (flags[tile - 27] > 0) {
                flags[tile - 27]--;
                this.discardCandidate = tile;
                this.collectWaitingTiles(tally, weights, ranks, flags);
                flags[tile - 27]++;
            }
        }
        if ((this.candidates.isEmpty() ? 0 : 1) != 0) {
            // At most 14 pairs are kept, sorted by discard tile so that entry 0 is the lowest.
            this.bestGroups = new int[Math.min(14, candidates.size())][2];
            for (int idx = 0; idx < this.bestGroups.length; idx++) {
                this.bestGroups[idx][0] = ((int[]) candidates.elementAt(idx))[0];
                this.bestGroups[idx][1] = ((int[]) candidates.elementAt(idx))[1];
            }
            found = true;
            int[][] groups = this.bestGroups;
            int[] temp = new int[2];
            // insertion sort by the first column
            for (int idx = 1; idx < groups.length && groups[idx][0] != -1; idx++) {
                if (groups[idx][0] < groups[idx - 1][0]) {
                    temp[0] = groups[idx][0];
                    temp[1] = groups[idx][1];
                    int j = idx - 1;
                    do {
                        System.arraycopy(groups[j], 0, groups[j + 1], 0, 2);
                    } while (--j >= 0 && temp[0] < groups[j][0]);
                    groups[j + 1][0] = temp[0];
                    groups[j + 1][1] = temp[1];
                }
            }
            return found;
        }
        return found;
    }

    /**
     * Next seat in index order, wrapping from the last seat to 0.
     */
    private static byte nextPlayer(byte seat) {
        byte next;
        if ((next = (byte) (seat + 1)) >= players.length) {
            return 0;
        }
        return next;
    }

    /**
     * Copies src.length entries, so dest must be at least as long.
     */
    private static void copyInto(int[] dest, int[] src) {
        for (int idx = 0; idx < src.length; idx++) {
            dest[idx] = src[idx];
        }
    }

    private static boolean allPlayersDone() {
        for (int idx = 0; idx < players.length; idx++) {
            // A negative discards[35] means that player is not done yet.
            if (players[idx].discards[35] < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Moves from position tile to the next hand position that forms a chow with target, wrapping
     * past the end, and stores the two hand positions. The caller must know such a chow exists.
     * Example: target 5 with 3 and 4 in hand matches case -2 at the 3.
     */
    private void findChowTiles(int tile, int target) {
        int searching = 1;
        do {
            tile++;
            if (tile >= handSize(0)) {
                tile = 0;
            }
            int tileId;
            switch ((tileId = tileAtRank(tile, 0)) - target) {
                case -2:
                    if (tileId % 9 < 7 && tileCountAt(tileId + 1, 0) > 0) {
                        searching = 0;
                        chowPositions[0] = tile;
                        for (; tileAtRank(tile, 0) != tileId + 1; tile++) {
                        }
                        chowPositions[1] = tile;
                    }
                    break;
                case -1:
                    if (tileId % 9 < 7 && tileCountAt(tileId + 2, 0) > 0) {
                        searching = 0;
                        chowPositions[0] = tile;
                        for (; tileAtRank(tile, 0) != tileId + 2; tile++) {
                        }
                        chowPositions[1] = tile;
                    }
                    break;
                case 1:
                    if (tileId % 9 < 8 && tileId % 9 > 0 && tileCountAt(tileId + 1, 0) > 0) {
                        searching = 0;
                        chowPositions[0] = tile;
                        for (; tileAtRank(tile, 0) != tileId + 1; tile++) {
                        }
                        chowPositions[1] = tile;
                    }
                    break;
                default:
                    break;
            }
        } while (searching != 0);
    }

    /**
     * Position handSize(0) stands for the drawn tile players[0].drawnTile, so the cycle covers the hand
     * plus that tile. It returns only once a tile matches a recorded meld. When no tile is drawn
     * and the hand is not a full one (a claim on a discard), only chosenCard is accepted.
     */
    private void findNextKongTile(int start, boolean reverse) {
        int searching = 1;
        do {
            if (reverse) {
                if (--start < 0) {
                    start = handSize(0);
                }
            } else {
                start++;
                if (start > handSize(0)) {
                    start = 0;
                }
            }
            int tileId;
            if (start == handSize(0)) {
                tileId = players[0].drawnTile;
            } else {
                tileId = tileAtRank(start, 0);
            }
            // kongOptions[3][0] holds the number of recorded entries, not a tile.
            for (int slot = 0; slot < players[0].kongOptions[3][0]; slot++) {
                if (tileId == players[0].kongOptions[slot][0]) {
                    kongChoice[1] = slot;
                    kongChoice[0] = start;
                    searching = 0;
                    if (players[0].drawnTile < 0 && handSize(0) % 3 != 2 && tileId != chosenCard) {
                        searching = 1;
                    }
                }
            }
        } while (searching != 0);
    }

    /**
     * Count of one kind in a seat's hand.
     */
    private static int tileCountAt(int tile, int player) {
        if (tile < 9) {
            return players[player].manCounts[tile];
        }
        if (tile < 18) {
            return players[player].pinCounts[tile - 9];
        }
        if (tile < 27) {
            return players[player].souCounts[tile - 18];
        }
        return players[player].honorCounts[tile - 27];
    }

    /**
     * Returns the tile id at a 0-based position in the hand ordered by id, or -1 if the position
     * is past the hand. Example: manCounts[0]=2, manCounts[1]=1 gives position 0 to tile 0, 1 to tile 0
     * and 2 to tile 1.
     */
    private static int tileAtRank(int rank, int player) {
        int found = -1;
        for (int tile = 0; tile < 34; tile++) {
            if (tile < 9) {
                found += players[player].manCounts[tile];
            } else if (tile < 18) {
                found += players[player].pinCounts[tile - 9];
            } else if (tile < 27) {
                found += players[player].souCounts[tile - 18];
            } else {
                found += players[player].honorCounts[tile - 27];
            }
            if (found >= rank) {
                return tile;
            }
        }
        return -1;
    }

    /**
     * Number of concealed tiles in a seat's hand, not counting the drawn tile.
     */
    private static int handSize(int player) {
        int total = 0;
        for (int tile = 0; tile < 34; tile++) {
            if (tile < 9) {
                total += players[player].manCounts[tile];
            } else if (tile < 18) {
                total += players[player].pinCounts[tile - 9];
            } else if (tile < 27) {
                total += players[player].souCounts[tile - 18];
            } else {
                total += players[player].honorCounts[tile - 27];
            }
        }
        return total;
    }

    /**
     * Draws a new tile into drawnTile, restarts its glow and refreshes skill readiness, which can
     * change with the new tile.
     */
    private void drawFromWall(int player) {
        players[player].drawnTile = drawRandomTile();
        drawnGlowFrame = 2;
        refreshSkillState();
    }

    /**
     * Takes a waiting tile from the wall into the seat's hand and also keeps it as drawnTile.
     */
    private void takeWinningTile(int player) {
        // Hero 1 chooses findSingleWinTile, and any other hero chooses findFirstWinTile.
        players[player].drawnTile = takeTile(players[player].hero == 1 ? findSingleWinTile(player) : findFirstWinTile(player));
        addTileCount(players[player].drawnTile, player);
    }

    /**
     * Takes one tile from the wall, scanning round from a random start past kinds with none left.
     * The wall must hold at least one tile.
     */
    private int drawRandomTile() {
        int tile = 0;
        int done = 1;
        int start = randomUpTo(33);
        do {
            if (++start > 33) {
                start = 0;
            }
            if (start < 9) {
                if (countsLow[start] > 0) {
                    countsLow[start]--;
                    tile = start;
                    done = 0;
                }
            } else if (start < 18) {
                if (countsMid[start - 9] > 0) {
                    countsMid[start - 9]--;
                    tile = start;
                    done = 0;
                }
            } else if (start < 27) {
                if (countsHigh[start - 18] > 0) {
                    countsHigh[start - 18]--;
                    tile = start;
                    done = 0;
                }
            } else if (start < 34 && countsSpecial[start - 27] > 0) {
                countsSpecial[start - 27]--;
                tile = start;
                done = 0;
            }
        } while (done != 0);
        return tile;
    }

    /**
     * Takes one tile of the given group. The start 0 to 10 moves up one and wraps, so starts 8 to
     * 10 begin at kind 0, and for honors so do starts 6 to 10. A type above 3 takes any tile.
     */
    private int drawTileOfType(byte type) {
        int start = randomUpTo(10);
        switch (type) {
            case 0:
                do {
                    if (++start > 8) {
                        start = 0;
                    }
                } while (countsLow[start] <= 0);
                countsLow[start]--;
                return start;
            case 1:
                do {
                    if (++start > 8) {
                        start = 0;
                    }
                } while (countsMid[start] <= 0);
                countsMid[start]--;
                return start + 9;
            case 2:
                do {
                    if (++start > 8) {
                        start = 0;
                    }
                } while (countsHigh[start] <= 0);
                countsHigh[start]--;
                return start + 18;
            case 3:
                do {
                    if (++start > 6) {
                        start = 0;
                    }
                } while (countsSpecial[start] <= 0);
                countsSpecial[start]--;
                return start + 27;
            default:
                return drawRandomTile();
        }
    }

    /**
     * Deals 12 tiles of one random suit, man, pin or sou, into dealtTiles.
     */
    private void fillSeat(byte seat, int player, int extra) {
        int type = randomUpTo(2);
        System.out.println(new StringBuffer("randnum:::::").append(type).toString());
        for (int idx = 0; idx < 12; idx++) {
            switch (type) {
                case 0:
                    players[player].dealtTiles[idx] = drawTileOfType((byte) 0);
                    break;
                case 1:
                    players[player].dealtTiles[idx] = drawTileOfType((byte) 1);
                    break;
                case 2:
                    players[player].dealtTiles[idx] = drawTileOfType((byte) 2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Takes the requested kind from the wall if any copy is left, otherwise a random tile. A code
     * of 34 or more returns 0 without taking anything.
     */
    private int takeTile(int tile) {
        System.out.println("\u5f97\u4e00\u5f20\u724c");
        int result = 0;
        System.out.println("\u5f97\u4e00\u5f20\u724c\u5faa\u73af");
        System.out.println(new StringBuffer("mjtindex::::::::").append(tile).toString());
        if (tile < 9) {
            if (countsLow[tile] > 0) {
                countsLow[tile]--;
                result = tile;
            } else {
                result = drawRandomTile();
                System.out.println("\u6b7b\u5faa\u73af");
            }
        } else if (tile < 18) {
            if (countsMid[tile - 9] > 0) {
                countsMid[tile - 9]--;
                result = tile;
            } else {
                result = drawRandomTile();
                System.out.println("\u6b7b\u5faa\u73af");
            }
        } else if (tile < 27) {
            if (countsHigh[tile - 18] > 0) {
                countsHigh[tile - 18]--;
                result = tile;
            } else {
                result = drawRandomTile();
                System.out.println("\u6b7b\u5faa\u73af");
            }
        } else if (tile < 34) {
            if (countsSpecial[tile - 27] > 0) {
                countsSpecial[tile - 27]--;
                result = tile;
            } else {
                result = drawRandomTile();
                System.out.println("\u6b7b\u5faa\u73af");
            }
        }
        return result;
    }

    /**
     * Same checks as updateMeldFlags but always for player 0, and it also tests for a chow. Here
     * pong is not blocked by a ready hand.
     */
    private void updateHandFlags(int tile, int player) {
        int origTile = tile;
        int[] counts = new int[9];
        if (tile < 9) {
            copyInto(counts, players[0].manCounts);
        } else if (tile < 18) {
            copyInto(counts, players[0].pinCounts);
            tile -= 9;
        } else if (tile < 27) {
            copyInto(counts, players[0].souCounts);
            tile -= 18;
        } else {
            if (players[0].honorCounts[tile - 27] > 1) {
                players[0].claimFlags[1] = true;
            }
            if (players[0].honorCounts[tile - 27] == 3) {
                players[0].claimFlags[2] = true; // can ming gang
                addKongOption(tile, 0, 1);
            }
            return;
        }
        if (counts[tile] > 1) {
            players[0].claimFlags[1] = true;
        }
        if (counts[tile] == 3) {
            players[0].claimFlags[2] = true;
            addKongOption(origTile, 0, 1);
        }
        // The chow check uses the rank within the suit. For rank index 4 it looks for 2 and 3, 3
        // and 5, or 5 and 6 in the hand.
        if (players.length != 3 && !players[0].declaredReady && (tile % 9 > 1 && counts[tile - 2] > 0 && counts[tile - 1] > 0 || tile % 9 > 0 && tile % 9 < 8 && counts[tile - 1] > 0 && counts[tile + 1] > 0 || tile % 9 < 7 && counts[tile + 2] > 0 && counts[tile + 1] > 0)) {
            players[0].claimFlags[0] = true;
        }
    }

    /**
     * Appends at index kongOptions[3][0] and then bumps that count.
     */
    private static void addKongOption(int tile, int player, int type) {
        players[player].kongOptions[players[player].kongOptions[3][0]][0] = tile;
        players[player].kongOptions[players[player].kongOptions[3][0]][1] = type;
        players[player].kongOptions[3][0]++;
    }

    /**
     * Each claim flag set on player 1 moves idx+2 points from player 0's rage to player 1's,
     * so a gang (idx 2) moves 4. clampGauges runs after each move.
     */
    private void addClaimedMeld(int tile, int player, int kind, int extra) {
        for (int idx = 0; idx < 3; idx++) {
            if (players[1].claimFlags[idx]) {
                players[1].rage += idx + 2;
                players[0].rage -= idx + 2;
                clampGauges();
            }
        }
        // The meld goes into the first empty slot, and its display tiles are rebuilt.
        for (int idx = 0; idx < players[player].melds.length; idx++) {
            if (players[player].melds[idx][0] == 0) {
                players[player].melds[idx][0] = kind;
                players[player].melds[idx][1] = tile;
                players[player].melds[idx][2] = extra;
                idx = players[player].melds.length;
            }
        }
        updateMeldShapes(player);
    }
}
