import java.util.Random;
import java.util.Vector;

public final class MahjongTable {

	byte mode = 0;
	private static Random random;
	byte playerCount = 2;
	/**
	 * 玩家列表
	 */
	static Round[] players;
	private Round[] seats = new Round[2];
	private int[] lockedSlots =
	{
		0, -1, -1, -1, -1, -1
	};
	private int[] discardBuffer = null;
	/**
	 * 玩家手牌
	 */
	private int handMatrix[][] = null;
	/**
	 * 玩家是否可以听牌状态
	 */
	private boolean[] flags =
	{
		true, true, false, false
	};
	private int[] countBuffer = new int[5];
	// 随机番数
	private int bonus = 0;
	// 摸牌数
	private int drawOrder = 0;
	// 摸牌
	private int[] drawBuffer = new int[4];
	// 摸牌在进行中状态
	private boolean hasDrawn = false;
	// 吃碰杠胡
	private boolean hasActed = false;
	private boolean hasMoved = false;
	// 当前zhuang家首位
	private byte dealerIndex = 3;
	private byte handSize = 0;
	private byte lastSeat = 0;
	private boolean actionPending = false;
	private int lastTarget = -1;
	private int activeMenu = -1;
	private byte actionTimer = 0;
	private int actingSlot = -1;
	private int chowSeat = 0;
	private int actionKind = 0;
	private int lastArg = -1;
	private byte actionStep = -1;
	private String currentText = "";

	/**
	 * The order gives each tile code its name: 0–8 wan, 9–17 bing, 18–26 tiao, 27–30 winds, 31–33
	 * dragons, 34 codes in all.
	 */
	private String[]skillNames =
	{"一万", "二万", "三万", "四万", "五万",
			"六万", "七万", "八万", "九万", "一饼",
			"二饼", "三饼", "四饼", "五饼", "六饼",
			"七饼", "八饼", "九饼", "一条", "二条",
			"三条", "四条", "五条", "六条", "七条",
			"八条", "九条", "东风", "西风", "南风",
			"北风", "红中", "发财", "白板"};
	// 谈吐
	private String[][]skillDescriptions =
	{
			{"你的脸色比健康的便便还差唉", "快出牌啊，一分钟几十万上下呢！", "再不出牌我要喊你大哥了~"},
			{"我要是有屠龙刀我就。。。", "快点出牌呀，我的花都快谢了！", "跪求出牌~"},
			{"你再不出牌啊，俺就让你变历史！", "有点效率好不好，快点出牌啦！",
					"不要逼我发飙啊~"},
			{"我曾经在一块很长很长的长板上抖啊抖的。", "喂喂，我都抖完了还没想好啊！",
					"算你狠，我忍~"},
			{"马超出操、操场操马、喂马吃马草……", "马妈妈超操心、炒炒码面、饵马超吃……",
					"马超不吃炒马面、在操场出马操……"}, {"看什么吗！没看见这么帅的啊！", "我的忍耐是有限度的！",
					"还不出招？"},};
	private String[]kindNames =
	{"别人说，上帝关了一扇门，必定会为你开一扇窗", "来得正好，三缺一", "多多益善，多多益善",
			"我承认，我上钩了", "光是付出的爱是没有结果的。", "糖葫芦也不错哦",
			"失败失败", "你很讨厌"};
	private String[]mealLines =
	{"吃饱肚子要紧啊", "HO~ 你可以再无聊一点啦。", "这顿饭还真丰盛耶,让俺大吃一斤", "味道不错",
			"偶尔也要换换口味", "百步之外的羊肉串都别想溜"};
	private String[]pungLines =
	{"对的事情，做就对了，想得越多越可怕。", "有道是，礼多必诈。", "不要白不要", "比我胆子还大嘛",
			"幸福，就是拥有只属于两个人的秘密。", "来局对对碰不"};
	private String[]kongLines =
	{"谈和也是武器之一。", "如果你感觉到阴影，别怕，那是因为背后有阳光。", "今天你和了没？",
			"低调，低调", "宝贝，想死哥哥了", "凡走过必留下痕迹，凡住过必留下邻居，凡爬过必留下楼梯。"};
	// 打牌时语音
	private String[]idleLines =
	{"尽人事听天命。", "万事俱备只欠温酒", "俺相信和牌绝对可以改变历史。",
			"个性再古怪的人也一定有弱点！", "天下是很大的，什么事情都是有可能的，未来在我的手中啊。",
			"敌人的敌人就是朋友。"};
	// 是否帮你处理
	private boolean autoSort = true;
	// 是否帮你打出
	private boolean autoDiscard = true;
	private int[]hpList =
	{80, 80};
	// 电脑水平
	private byte aiLevel = 0;
	// 游戏难度
	int difficulty;
	boolean[]learnedSkills =
	{true, false, false, false, false, false};
	private int drawCount = 0;
	// 场
	private int honbaCount = 0;
	// 供托
	private int kyotakuCount = 0;
	private int pointsPerHan = 0;
	private int bonusPoints = 0;
	private int tileLeft;
	private int tileRight;
	private int scoreCarry = 0;
	byte currentPlayer2 = 0;
	private boolean[]hasYaku = new boolean[5];
	private boolean[]pendingYaku = new boolean[5];
	private int pendingKan = 0;
	private PurchaseEffect bestHand = null;
	private Vector claimQueue = new Vector();
	private int claimIndex = 0;
	private boolean isDealerTurn = true;
	private boolean isGameOver = false;
	private int waitCount = 0;
	private int lastActionTime = 0;
	private int actionTimeout = 14;
	private int selectedIndex = 0;
	private Vector historyLog = new Vector();
	private int historySize = -1;
	private int undoCount = -1;
	private int[][]tilePositions = new int[14][2];
	private int[]handBuffer = new int[3];
	private int[]seatOrder = new int[2];
	private int[]orderBuffer = new int[2];
	private int dealerIndexInt = 0;
	/**
	 * Every entry is a tile code in 0–33, indexing the same order as skillNames.
	 */
	private int[][]meldMatrix =
	{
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
	private byte kanType = 0;
	private byte ponType = 0;
	private boolean[]calledFlags = new boolean[4];
	private int honbaBonus = 0;
	private byte yakuType = 0;
	private byte riichiType = 0;
	private byte drawnTile = 0;
	private byte discardedTile = 0;
	private int discardTotal = 0;
	private byte claimedTile = 12;
	private byte claimedFrom = 20;
	private byte ronType = 13;
	private byte tsumoType = 15;
	private int[]scoreTable =
	{-1, -1, -1, -1};
	private int seatNumber = 240;
	private boolean isWinner = true;
	private String resultText = null;
	private GameScreen canvas;
	/**
	 * Entries are tile codes in 0–33; the first group is empty, so it holds no rows.
	 */
	private int[][][]boardState =
	{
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
		// The tile area starts from the right: with an image width of 16, tileLeft is 240 - 16 -
		// 112 = 112 and tileRight is 17.
		tileLeft = 240 - Painter.getImage(23).getWidth() - 112;
		tileRight = Painter.getImage(23).getWidth() + 1;
		// random is static, so each new table replaces the single generator shared by all
		// instances.
		random = new Random();
		// Only the current value of GameScreen.instance is kept; a later reassignment of that
		// field is not seen here.
		canvas = GameScreen.instance;
	}
	
	/**
	 * Stores index in chowSeat, then writes players[index].width into the first -1 slot of that
	 * player's sequence. If no slot is -1, nothing is written, but chowSeat still changes.
	 */
	private void seatPlayer(int index) {
		int i;
		chowSeat = index;
		// fill the first free slot, then leave the loop
		for (i = 0; i < players[index].sequence.length; i++)
		if (players[index].sequence[i] == -1)
		{
			players[index].sequence[i] = players[index].width;
			// Setting i to the length ends the loop after the first fill; without it every free
			// slot would receive the same width.
			i = players[index].sequence.length;
		}
	}
}
