/**
 * Holds one player's per-hand tiles, money, morale and portrait animation, and draws the two hero
 * portraits, skill animations and a rolling number. The constructor sets starting values, and
 * reset clears the per-hand arrays before each new hand; reset fills discard and claim slots with
 * -1 where the constructor leaves them 0. Each frame, advance picks portrait frames from state and
 * level, then draw renders the player's hero bottom right and the opponent's top left.
 * drawAnimation and showNumber run one call per frame and keep their progress in instance counters
 * between calls.
 */
public final class Round
{
	int luckyHand;
	private boolean enabled;
	int noWinTurns;
	boolean debuffShown;
	/**
	 * Static, so every Round shares it; each constructor call overwrites it with startLevel, and
	 * reset and draw change it through the instance.
	 */
	static int level = -1;
	int money;
	int moneyChange;
	int seat;
	int lastDiscard;
	int handTileCount;
	int idleTicks;
	int[] dealtTiles;
	int[] manCounts;
	int[] pinCounts;
	int[] souCounts;
	int[] honorCounts;
	int[][] melds;
	int[][] meldTiles;
	int[] discards;
	int[] handTiles;
	int drawnTile;
	int readyDiscardSlot;
	int[][] kongOptions;
	int lastDiscardSlot;
	int hero;
	int morale;
	int rage;
	/**
	 * Six entries, the same count as texts and as the six portrait draws chosen by playerHero and
	 * opponentHero.
	 */
	public static String[] names = { "\u5218\u5907", "\u5173\u7fbd", "\u5f20\u98de", "\u8d75\u4e91", "\u9a6c\u8d85",
			"\u9ec4\u5fe0" };
	public static final String[] texts = { 
			"\u897f\u6c49\u4e2d\u5c71\u9756\u738b\u5218\u80dc\u4e4b\u540e\u56e0\u4e3a\u5bb6\u9053\u4e2d\u843d\uff0c\u6240\u4ee5\u975e\u5e38\u7684\u7a77\uff0c\u5168\u8eab\u4e0a\u4e0b\u6700\u8d35\u7684\uff0c\u5c31\u662f\u6d41\u8457\u8d35\u65cf\u7684\u8840\u6db2\uff0c\u53ea\u53ef\u60dc\u8840\u578b\u662fO\u578b\uff0c\u6bcf\u6b21\u53bb\u5356\u8840\u90fd\u5f88\u4fbf\u5b9c\uff0c\u771f\u8870\u554a\u3002\n\u5f97\u610f\u724c\u7ec4\uff1a\u6e05\u4e00\u8272\u3002\n\u6b66\u5c06\u6280\uff1a", 
			"\u5173\u7fbd\u6709\u7f8e\u987b\u9aef\uff0c\u662f\u4e2a\u5341\u8db3\u7684\u81ea\u604b\u72c2\uff0c\u4ee5\u5356\u7eff\u8272\u852c\u83dc\u4e3a\u751f\uff0c\u6574\u5929\u6234\u7740\u7eff\u5e3d\u5b50\u3002\u3002\u3002\n\u5f97\u610f\u724c\u7ec4\uff1a\u7eff\u4e00\u8272\u3002\n\u6b66\u5c06\u6280\uff1a\u5355\u5200\u8d74\u4f1a ,\u53ea\u80e1\u4e00\u5f20\u65f6\u624d\u80fd\u4f7f\u7528\uff0c\u4f7f\u7528\u540e\u5fc5\u81ea\u6478\u3002", 
			"\u4e00\u4f4d\u5356\u732a\u8089\u7684\u5546\u4eba\uff0c\u4e3a\u4eba\u7c97\u9c81\uff0c\u4e0d\u4fee\u8fb9\u5e45\uff0c\u6027\u60c5\u7206\u71e5\uff0c\u7ecf\u5e38\u4e0e\u4eba\u53d1\u751f\u4e89\u6267\uff0c\u4f46\u5fc3\u5730\u5584\u826f\u3002\n\u5f97\u610f\u724c\u7ec4\uff1a\u5927\u56db\u559c\u3002\n\u6b66\u5c06\u6280\uff1a\u4e07\u592b\u83ab\u5f00,\u4f7f\u7528\u540e\u5bf9\u65b95\u56de\u5408\u5185\u65e0\u6cd5\u80e1\u724c,\u53ef\u4ee5\u53e0\u52a0\u3002", 
			"\u603b\u662f\u6d41\u7740\u9f3b\u6d95\uff0c\u773c\u775b\u5927\uff0c\u662f\u76ae\u80a4\u6700\u767d\u7684\u4eba\uff0c\u5c31\u662f\u5c11\u6839\u7b4b\u3002\n\u5f97\u610f\u724c\u7ec4\uff1a\u5927\u4e09\u5143\u3002\n\u6b66\u5c06\u6280\uff1a\u4e00\u8eab\u662f\u80c6,\u5077\u770b\u5bf9\u65b9\u7684\u724c\u5e76\u4ea4\u6362\u5176\u4e2d\u4e00\u5f20\u3002", 
			"\u6625\u98ce\u5f97\u610f\u5c11\u5e74\u90ce\uff0c\u9633\u5149\u5c11\u5e74\uff0c\u79ef\u6781\u6b63\u9762\uff0c\u5145\u6ee1\u6d3b\u529b\uff0c\u4e00\u5207\u7684\u4e8b\u60c5\u90fd\u662f\u6b63\u9762\u601d\u8003\uff0c\u7b11\u58f0\u662f\u4ed6\u7684\u7279\u8272\uff0c\u975e\u5e38\u7684\u723d\u6717\u3002\n\u5f97\u610f\u724c\u7ec4\uff1a\u4e5d\u83b2\u5b9d\u706f\u3002\n\u6b66\u5c06\u6280\uff1a\u5272\u987b\u5f03\u888d \u5f00\u59cb\u9636\u6bb5\u53ef\u4ee5\u548c\u5bf9\u624b\u4ea4\u6362\u624b\u724c\u3002", 
			"\u57ce\u5e9c\u5f88\u6df1\u7684\u767d\u53d1\u8001\u5934\uff0c\u603b\u662f\u7528\u5934\u76d4\u63a9\u76d6\u81ea\u5df1\u7684\u767d\u5934\u53d1\uff0c\u5176\u5b9e\u4ed6\u7684\u767d\u80e1\u5b50\u65e9\u5c31\u51fa\u5356\u4e86\u4ed6\u3002\n\u5f97\u610f\u724c\u7ec4\uff1a\u5341\u4e09\u5e7a\u3002\n\u6b66\u5c06\u6280\uff1a\u767e\u6b65\u7a7f\u6768 \u6d41\u5c40\u65f6\u5982\u679c\u5df2\u7ecf\u542c\u724c\u65f6\u4f7f\u7528,\u53ef\u4ee5\u6d77\u5e95\u635e\u6708\u3002" };
	/**
	 * drawAnimation sets this back to 0 when the running animation finishes, so a caller can poll
	 * it for the end.
	 */
	int animating;
	int skillAnimation;
	boolean canCastSkill;
	boolean moneyShield;
	boolean doubleReward;
	boolean moraleShield;
	int[] claimedSlots;
	boolean[] claimFlags;
	boolean declaredReady;
	boolean doubleReady;
	boolean tied;
	boolean selfDrawn;
	byte meldCount;
	byte state;
	private int baseX;
	private int baseY;
	private int dx;
	private int dy;
	/**
	 * Sprite frame 0..2 of the portrait drawn at the top left; advance writes it and draw reads
	 * it.
	 */
	private byte opponentPortraitFrame;
	/**
	 * Sprite frame 0..2 of the portrait drawn at the bottom right; advance writes it and draw
	 * reads it.
	 */
	private byte playerPortraitFrame;
	/**
	 * Position in frames, shared by both passes of advance; setState and the looping states put it
	 * back to 0.
	 */
	private int index;
	private byte[] frames;
	private byte[] deltas;
	private int counter;
	/**
	 * Progress counter shared by every drawAnimation case; each case zeroes it when its sequence
	 * ends.
	 */
	private int offset;
	/**
	 * Only case 4 of drawAnimation moves this, pushing the still sprite along after the hit.
	 */
	private int shift;
	/**
	 * Used by cases 1 and 3 of drawAnimation to move a follow-up image a few pixels per call.
	 */
	private int extra;
	/**
	 * Sub-phase of cases 1, 3 and 4 of drawAnimation; each case zeroes it when it finishes.
	 */
	private int step;
	/**
	 * The five digits showNumber last drew; entries below lockedDigits hold their settled values.
	 */
	int[] rollingDigits;
	/**
	 * Count of settled leading digits in showNumber; only showNumber changes it, and it only
	 * grows, so all five stay locked until something sets it back.
	 */
	int lockedDigits;

	/**
	 * Starts every player at 100000 money and 80 morale; index and type are not stored.
	 */
	public Round(int startLevel, boolean enabled, int index, int baseX, int baseY, int type, int seat) {
		this.luckyHand = -1;
		this.noWinTurns = 0;
		this.lastDiscard = -1;
		this.handTileCount = 0;
		this.idleTicks = 0;
		this.money = 100000;
		this.moneyChange = 0;
		this.dealtTiles = new int[14];
		// Per-rank counts: nine ranks for each of three suits and seven for honors.
		this.manCounts = new int[9];
		this.pinCounts = new int[9];
		this.souCounts = new int[9];
		this.honorCounts = new int[7];
		// Each row starts at 0 followed by two empty (-1) slots
		this.melds = new int[][] { { 0, -1, -1 }, { 0, -1, -1 }, { 0, -1, -1 }, { 0, -1, -1 } };
		this.meldTiles = new int[][] { { -1, -1, -1 }, { -1, -1, -1 }, { -1, -1, -1 }, { -1, -1, -1 } };
		this.discards = new int[36];
		this.handTiles = new int[14];
		this.drawnTile = -1;
		this.kongOptions = new int[4][2];
		this.morale = 80;
		this.rage = 0;
		Painter.getImage(23).getWidth();
		this.claimedSlots = new int[12];
		this.claimFlags = new boolean[5];
		this.declaredReady = false;
		this.doubleReady = false;
		this.tied = false;
		this.selfDrawn = false;
		this.meldCount = 0;
		this.baseX = 0;
		this.baseY = 0;
		this.dx = 0;
		this.dy = 0;
		this.opponentPortraitFrame = 0;
		this.playerPortraitFrame = 0;
		this.index = 0;
		this.counter = 0;
		this.rollingDigits = new int[5];
		level = startLevel;
		this.enabled = enabled;
		this.baseX = baseX;
		this.baseY = baseY;
		this.seat = seat;
	}

	/**
	 * Clears only per-hand state; money, morale, rage, hero, handTiles, dealtTiles and meldTiles
	 * carry over to the next hand.
	 */
	public final void reset() {
		this.lastDiscard = -1;
		this.selfDrawn = false;
		this.idleTicks = 0;
		// A level of 6 or more wraps to 0, then the level in rewardLevels at heroPickCount is
		// skipped; for example, level 6 becomes 0 and, if that entry is 0, then 1. The skip can
		// leave level at 6, which the next wrap catches.
		if (this.level + 1 > 6)
			this.level = 0;
		if (this.level == MahjongTable.rewardLevels[MahjongTable.heroPickCount])
			this.level++;
		// -1 marks an empty slot in both the claim and discard arrays.
		this.claimedSlots = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
		this.discards = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
				-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
		this.manCounts = new int[9];
		this.pinCounts = new int[9];
		this.souCounts = new int[9];
		this.honorCounts = new int[7];
		this.melds = new int[][] { { 0, -1, -1 }, { 0, -1, -1 }, { 0, -1, -1 }, { 0, -1, -1 } };
		this.kongOptions = new int[4][2];
		this.claimFlags = new boolean[5];
		this.declaredReady = false;
		this.doubleReady = false;
		this.tied = false;
		this.selfDrawn = false;
		this.drawnTile = -1;
		this.meldCount = 0;
	}

	/**
	 * Two passes. The first sets playerPortraitFrame when level is 1..4, the second sets
	 * opponentPortraitFrame when level is 0..3. Both reset dx and dy and advance the same index.
	 * When level is 1..3 both passes run, so index moves two frames per call.
	 */
	public final void advance() {
		this.dx = 0;
		this.dy = 0;
		// First pass, for the portrait shown at the bottom right.
		switch (this.level) {
		case 1:
		case 2:
		case 3:
		case 4:
			switch (this.state) {
			// Idle state: frame 0 at the base position.
			case 0:
				this.playerPortraitFrame = 0;
				this.dx += this.baseX;
				this.dy += this.baseY;
				break;
			case 2:
			case 8:
				// States 2 and 8 loop: index wraps to 0 without a state change, so frame 2 repeats
				// until setState is called.
				this.frames = new byte[] { 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 };
				this.playerPortraitFrame = this.frames[this.index];
				this.dx += this.baseX;
				this.dy += this.baseY;
				this.index += 1;
				if (this.index < this.frames.length)
					break;
				this.index = 0;
				break;
			case 1:
			case 4:
			case 9:
			case 10:
				// States 1, 4, 9 and 10 play ten frames once, then setState(0) returns to idle;
				// the second pass then sees state 0 in the same call and resets its frame too.
				this.frames = new byte[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
				this.playerPortraitFrame = this.frames[this.index];
				this.deltas = new byte[10];
				this.baseY += this.deltas[this.index];
				this.dx += this.baseX;
				this.dy += this.baseY;
				this.index += 1;
				if (this.index < this.frames.length)
					break;
				setState(((byte) 0));
				break;
			// State 3 shows frame 0 for ten calls, then returns to idle.
			case 3:
				this.frames = new byte[10];
				this.playerPortraitFrame = this.frames[this.index];
				this.dx += this.baseX;
				this.dy += this.baseY;
				this.index += 1;
				if (this.index < this.frames.length)
					break;
				setState(((byte) 0));
			}
		}
		this.dx = 0;
		this.dy = 0;
		// Second pass, for the portrait at the top left; the frame choices differ from the first
		// pass: here states 1, 4 and 9 show frame 2, states 2, 8 and 10 show frame 1, and none of
		// them loop.
		switch (this.level + 1) {
		case 1:
		case 2:
		case 3:
		case 4:
			switch (this.state) {
			case 0:
				this.opponentPortraitFrame = 0;
				this.dx += this.baseX;
				this.dy += this.baseY;
				return;
			case 1:
			case 4:
			case 9:
				this.frames = new byte[] { 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 };
				this.opponentPortraitFrame = this.frames[this.index];
				this.deltas = new byte[10];
				this.baseY += this.deltas[this.index];
				this.dx += this.baseX;
				this.dy += this.baseY;
				this.index += 1;
				if (this.index < this.frames.length)
					return;
				setState(((byte) 0));
				return;
			case 2:
			case 8:
			case 10:
				this.frames = new byte[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
				this.opponentPortraitFrame = this.frames[this.index];
				this.deltas = new byte[10];
				this.baseY += this.deltas[this.index];
				this.dx += this.baseX;
				this.dy += this.baseY;
				this.index += 1;
				if (this.index < this.frames.length)
					return;
				setState(((byte) 0));
				return;
			case 3:
				this.frames = new byte[10];
				this.opponentPortraitFrame = this.frames[this.index];
				this.dx += this.baseX;
				this.dy += this.baseY;
				this.index += 1;
				if (this.index < this.frames.length)
					return;
				setState(((byte) 0));
			}
		}
	}

	/**
	 * Zeroing index makes each new state start at its first frame and keeps frames[index] within
	 * the ten entries.
	 */
	public final void setState(byte value) {
		this.state = value;
		this.index = 0;
	}

	/**
	 * The portrait chosen by playerHero sits flush with the right edge (240 - width), 60 px above
	 * the bottom (320). The one chosen by opponentHero sits at the top left.
	 */
	public final void draw() {
		switch (MahjongTable.playerHero) {
		case 0:
			drawLiuBei(
					240 - Painter.getImage(23).getWidth(),
					320 - Painter.getImage(23).getHeight() - 60, this.playerPortraitFrame);
			break;
		case 1:
			drawGuanYu(
					240 - Painter.getImage(23).getWidth(),
					320 - Painter.getImage(23).getHeight() - 60, this.playerPortraitFrame);
			break;
		case 2:
			drawZhangFei(
					240 - Painter.getImage(23).getWidth(),
					320 - Painter.getImage(23).getHeight() - 60, this.playerPortraitFrame);
			break;
		case 3:
			drawZhaoYun(
					240 - Painter.getImage(23).getWidth(),
					320 - Painter.getImage(23).getHeight() - 60, this.playerPortraitFrame);
			break;
		case 4:
			drawMaChao(
					240 - Painter.getImage(23).getWidth(),
					320 - Painter.getImage(23).getHeight() - 60, this.playerPortraitFrame);
			break;
		case 5:
			drawHuangZhong(
					240 - Painter.getImage(23).getWidth(),
					320 - Painter.getImage(23).getHeight() - 60, this.playerPortraitFrame);
		}

		// Bump before wrapping, so a level of 5 that equals playerHero becomes 6 and then 0.
		if (this.level == MahjongTable.playerHero)
			this.level += 1;
		if (this.level + 1 > 6)
			this.level = 0;
		switch (MahjongTable.opponentHero) {
		case 0:
			drawLiuBei(2, 40, this.opponentPortraitFrame);
			break;
		case 1:
			drawGuanYu(2, 40, this.opponentPortraitFrame);
			break;
		case 2:
			drawZhangFei(2, 40, this.opponentPortraitFrame);
			break;
		case 3:
			drawZhaoYun(2, 40, this.opponentPortraitFrame);
			break;
		case 4:
			drawMaChao(2, 40, this.opponentPortraitFrame);
			break;
		case 5:
			drawHuangZhong(2, 40, this.opponentPortraitFrame);
			break;
		}
	}

	/**
	 * frame indexes sprites and must be 0..2. advance only sets the frames 0, 1 or 2. The sprite
	 * is drawn 7 px inside frame image 23.
	 */
	private static void drawLiuBei(int x, int y, int frame) {
		// Source rectangles (x, y, width, height) of the three frames
		int[][] sprites = { { 0, 0, 49, 52 }, { 49, 0, 49, 52 }, { 98, 0, 49, 52 } };
		Painter.drawImage(23, x, y, 20, (byte) 0, 20);
		Painter.drawClipped(59, x + 7, y + 7, sprites[frame], 20,
				(byte) 0, 30);
	}

	/**
	 * Same layout as drawLiuBei, using sprite sheet 61.
	 */
	private static void drawGuanYu(int x, int y, int frame) {
		int[][] sprites = { { 0, 0, 49, 52 }, { 49, 0, 49, 52 }, { 98, 0, 49, 52 } };
		Painter.drawImage(23, x, y, 20, (byte) 0, 20);
		Painter.drawClipped(61, x + 7, y + 7, sprites[frame], 20,
				(byte) 0, 30);
	}

	/**
	 * Same layout as drawLiuBei, using sprite sheet 64.
	 */
	private static void drawZhangFei(int x, int y, int frame) {
		int[][] sprites = { { 0, 0, 49, 52 }, { 49, 0, 49, 52 }, { 98, 0, 49, 52 } };
		Painter.drawImage(23, x, y, 20, (byte) 0, 20);
		Painter.drawClipped(64, x + 7, y + 7, sprites[frame], 20,
				(byte) 0, 30);
	}

	/**
	 * Same layout as drawLiuBei, using sprite sheet 67.
	 */
	private static void drawZhaoYun(int x, int y, int frame) {
		int[][] sprites = { { 0, 0, 49, 52 }, { 49, 0, 49, 52 }, { 98, 0, 49, 52 } };
		Painter.drawImage(23, x, y, 20, (byte) 0, 20);
		Painter.drawClipped(67, x + 7, y + 7, sprites[frame], 20,
				(byte) 0, 30);
	}

	/**
	 * Same layout as drawLiuBei, using sprite sheet 70.
	 */
	private static void drawMaChao(int x, int y, int frame) {
		int[][] sprites = { { 0, 0, 49, 52 }, { 49, 0, 49, 52 }, { 98, 0, 49, 52 } };
		Painter.drawImage(23, x, y, 20, (byte) 0, 20);
		Painter.drawClipped(70, x + 7, y + 7, sprites[frame], 20,
				(byte) 0, 30);
	}

	/**
	 * Same layout as drawLiuBei, using sprite sheet 73.
	 */
	private static void drawHuangZhong(int x, int y, int frame) {
		int[][] sprites = { { 0, 0, 49, 52 }, { 49, 0, 49, 52 }, { 98, 0, 49, 52 } };
		Painter.drawImage(23, x, y, 20, (byte) 0, 20);
		Painter.drawClipped(73, x + 7, y + 7, sprites[frame], 20,
				(byte) 0, 30);
	}

	/**
	 * Heroes 1..5 map to skill animations 0..4. Any other hero is still stored, but skillAnimation
	 * keeps its old value.
	 */
	public final void setHero(int hero) {
		this.hero = hero;
		switch (hero) {
		case 1:
			this.skillAnimation = 0;
			return;
		case 2:
			this.skillAnimation = 1;
			return;
		case 3:
			this.skillAnimation = 2;
			return;
		case 4:
			this.skillAnimation = 3;
			return;
		case 5:
			this.skillAnimation = 4;
		}
	}

	/**
	 * which is a skill animation number 0..4, the range setHero writes to skillAnimation. Each
	 * call draws one frame and moves the counters on; casterSeat 0 puts the effect on row 70 (or
	 * 50), any other seat on row 230 (or 210).
	 */
	public final void drawAnimation(int which) {
		switch (which) {
		case 0:
			// Slides in from x -50 while the fourth argument flips between 122 and 0 on even and
			// odd frames.
			Painter.drawSpriteRegion(24, this.offset - 50,
					MahjongTable.casterSeat == 0 ? 70 : 230,
					GameScreen.frameCount % 2 == 0 ? 122 : 0, 0, 122, 79, 20,
					(byte) 0, 110);
			// Ends once offset reaches 260: from 0 at 15 px per call that takes 18 calls (offset
			// 270).
			if (this.offset >= 260)
				break;
			this.offset += 15;
			if (this.offset < 260)
				break;
			this.offset = 0;
			this.animating = 0;
			break;
		case 1:
			// Image 121 + step is shown, capped at 124 once step passes 3; it sits at x 184 while
			// step is 0 and at 140 after.
			Painter.drawImage(121 + (this.step > 3 ? 3 : this.step), this.step == 0 ? 184
					: 140, MahjongTable.casterSeat == 0 ? 50 : 210, 20,
					(byte) 0, 110);

			// Sprite 126 only moves while step is 0, stepping through three 67-px source offsets
			// with frameCount.
			if (this.step == 0)
				Painter.drawSpriteRegion(
						126,
						this.offset,
						MahjongTable.casterSeat == 0 ? 70 : 230,
						GameScreen.frameCount % 3 * 67, 0, 67,
						52, 20, (byte) 0, 110);
			this.offset += 8;
			// Once the sprite's bottom third would pass x 140 it is held there, and step rises on
			// every even frame.
			if (this.offset + Painter.getImage(126).getHeight() / 3 > 140) {
				this.offset = 140 - Painter.getImage(126).getHeight() / 3;
				if (GameScreen.frameCount % 2 == 0)
					this.step += 1;
				// After step passes 3, image 125 is drawn one pixel higher each call.
				if (this.step > 3) {
					Painter.drawImage(125, 160,

					(MahjongTable.casterSeat == 0 ? 70 : 230) - this.extra, 20,
							(byte) 0, 111);

					this.extra += 1;
					this.offset += 1;
					// The animation ends when extra passes 10, that is after 11 calls of the
					// rising image.
					if (this.extra <= 10)
						break;
					this.offset = 0;
					this.extra = 0;
					this.step = 0;
					this.animating = 0;
				}
			}
			break;
		case 2:
			// Sprite 127 alternates its two 74-px frames, showing the first only on every fourth
			// frameCount.
			Painter.drawSpriteRegion(127, this.offset,
					MahjongTable.casterSeat == 0 ? 50 : 210,
					GameScreen.frameCount % 4 == 0 ? 0 : 74, 0, 74, 76, 20,
					(byte) 0, 110);

			// Image 128 follows 80 px behind the sprite.
			Painter.drawImage(128, this.offset - 80,
					MahjongTable.casterSeat == 0 ? 70 : 230, 20, (byte) 0, 110);

			// From 0 at 12 px per call, offset reaches 300 after 25 calls and the animation ends.
			if (this.offset >= 300)

				break;
			this.offset += 12;
			if (this.offset < 300)
				break;
			this.offset = 0;
			this.animating = 0;
			break;
		case 3:
			// Sprite 41 stays at x 100; step picks its first or second 52-px frame.
			Painter.drawSpriteRegion(41, 100,
					MahjongTable.casterSeat == 0 ? 50 : 210,
					this.step == 0 ? 0 : 52, 0, 52, 81, 20,
					(byte) 0, 1100);

			Painter.drawSpriteRegion(42, this.offset,
					MahjongTable.casterSeat == 0 ? 70 : 230,
					GameScreen.frameCount % 2 == 0 ? 0 : 52, 0, 52, 49, 20,
					(byte) 0, 1100);
			if (this.offset >= 260)

				break;
			this.offset += 12;
			// Offsets 108 to 156 fall in this window, five calls in all, during which image 43
			// moves down 4 px per call from 30 px above the row.
			if (this.offset >= 100) {
				if (this.offset < 160) {
					this.step = 1;
					Painter.drawImage(
							43,
							140,

							(MahjongTable.casterSeat == 0 ? 70 : 230) - 30
									+ this.extra, 20, (byte) 0, 1110);
					this.extra += 4;
				}
			}
			// Ends when offset reaches 264, after 22 calls.
			if (this.offset < 260)

				break;
			this.offset = 0;
			this.extra = 0;
			this.animating = 0;
			this.step = 0;
			break;
		case 4:
			// (240 - w/2)/2 centres a half-width frame of sheet 25 across the 240 px screen; shift
			// then moves it right, and step picks its 52-px frame.
			Painter.drawSpriteRegion(25, (240 - Painter.getImage(25).getWidth() / 2) / 2 + this.shift,
					MahjongTable.casterSeat == 0 ? 70 : 230, 0 + this.step
							* 52, 0, 52, 56, 20,

					(byte) 0, 1100);
			Painter.drawImage(27, this.offset,
					(MahjongTable.casterSeat == 0 ? 70 : 230) + 10, 20,
					(byte) 0, 1100);
			// Sprite 26 is drawn only before the hit, its fifth argument cycling through 0, 15 and
			// 30 with frameCount.
			if (this.step == 0) {
				Painter.drawSpriteRegion(
						26,
						(240 - Painter.getImage(25).getWidth() / 2) / 2 + 40,

						MahjongTable.casterSeat == 0 ? 70 : 240,
						0,

						0,
						GameScreen.frameCount % 3 == 2 ? 30
								: GameScreen.frameCount % 3 == 1 ? 15 : 0, 30,

						20, (byte) 0, 1101);
			}
			if (this.offset >= 260)
				break;
			this.offset += 17;
			// When image 27's right edge, less 20 px, passes the centred sprite's x, the sprite
			// switches to its second frame and is pushed 17 px per call, the same pace as image
			// 27.
			if (this.offset + Painter.getImage(27).getWidth() - 20 > (240 - Painter
					.getImage(25).getWidth() / 2) / 2) {
				this.step = 1;
				this.shift += 17;
			}
			// Ends after 16 calls, when offset reaches 272.
			if (this.offset < 260)
				break;
			this.step = 0;
			this.offset = 0;
			this.shift = 0;
			this.animating = 0;
		}
	}

	// Unlocked digits roll randomly; each locks in, left to right, once it matches the target value
	public final void showNumber(int value, int x, int y) {
		// Image 90 is the backdrop; digits sit 7 px inside it, 11 px apart.
		Painter.drawImage(90, x, y, 20, (byte) 0, 0);
		int[] digits = new int[5];
		// value must be 0..99999 for five digits. For example, 40712 gives 4, 0, 7, 1, 2.
		digits[0] = value / 10000;
		digits[1] = (value % 10000 / 1000);
		digits[2] = (value % 10000 % 1000 / 100);
		digits[3] = (value % 10000 % 1000 % 100 / 10);
		digits[4] = (value % 10);
		// Locked digits are skipped, so they keep the value they matched.
		for (int i = this.lockedDigits; i < 5; i++) {
			this.rollingDigits[i] = MahjongTable.randomUpTo(9);
			drawDigit(this.rollingDigits[i], x + 7 + i * 11, y + 7, 0);

			// The check reads slot lockedDigits, which equals i as long as each digit before it
			// matched; after one miss the later rolls are compared against that same unmatched
			// slot, so nothing further locks in this call.
			if (this.rollingDigits[this.lockedDigits] != digits[this.lockedDigits])
				continue;
			this.lockedDigits += 1;
		}

		// Locked digits are drawn again from rollingDigits, each at its own slot.
		for (int i = 0; i < this.lockedDigits; i++)
			drawDigit(this.rollingDigits[i], x + 7 + i * 11, y + 7, 0);
	}

	/**
	 * Digits sit side by side as 6 x 9 cells in image 91, so digit 7 is read from x 42; values of
	 * 10 or more draw nothing.
	 */
	private static void drawDigit(int digit, int x, int y, int style) {
		if (digit < 10)
			Painter.drawSpriteRegion(91, x, y, digit * 6, 0, 6, 9, 20,
					(byte) 0, 0);
	}
}
