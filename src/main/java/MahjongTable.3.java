import java.util.Random;
import java.util.Vector;

/**
 * Round state machine, players and tile rules.
 */
public final class MahjongTable {

	byte tick = 0;
	int selectedPos = -1;
	static int sharedCounter;
	public static boolean active;
	private GameScreen canvas;
	private static Random random;
	byte playerCount;
	static Round[] players;
	private Round[] Marray;
	private int[] indexs;
	private int[][] ranges1;
	private boolean[] ranges;
	private int[] gong4;
	private int[] map_man;
	private int[] map_tiao;
	private int[] map_tong;
	private int[] TN;
	private int MmiPadTask;
	private int extraValue;
	private byte action;
	private byte banker;
	private byte currentPlayer;
	private byte previousPlayer;
	private byte currenRequest;
	private byte requestPlayer;
	private byte dealStage;
	private byte finish_turn;
	private byte cursorPosition;
	private byte currentActioner;
	private boolean end_result;
	private byte turnLimit;
	private byte poolCount;
	private byte dump_Four;
	private boolean justFinishGame;
	private static int animDelay = 0;
	private static int pendingTarget = 0;
	private int lastMeldTile;
	private int menuSuit;
	private byte flicker;
	private int actionTarget;
	private int currentPlayer2;
	private int actionKind;
	private int lastArg;
	private byte targetSeat;
	private static int count;
	private static int rowsInt;
	private boolean payoutPending;
	private boolean logPending;
	private int[] moraleBars;
	static int stateIndex;
	private int tianID;
	boolean[] cpgmButtons;
	int gameCounter;
	private int MAP_START_X;
	private int poolOffsetX;
	byte roundPhase;
	private boolean[] bouthtHiddened;
	private static String[] tileNames;
	private int[][] hands_tian;
	private Vector WinCheck;
	private int Tbegin;
	private int[][] baojiu;
	private static boolean gameInit;
	private boolean[] player2_selected;
	private byte player2_selected_numbers;
	private byte check_card_two;
	private byte[] card_history_player_1;
	private byte MmSleepInterrupt;
	private byte DOG_HEIGHT_X;
	private byte MAP_START_Y;
	private int[] specialTiles;
	private int windIndex;
	static int playerRole;
	static int opponentRole;
	private static byte[][] digitImages;

	// /////////////////////////////////////////////////////////////////////
	/**
	 * 重置一局的状态
	 * @param dView 庄家
	 */

	private void resetRound(int dView) {
		for (int i = 0; i < this.bouthtHiddened.length; i++) {
			this.bouthtHiddened[i] = false;
		}
		this.cursorPosition = -1;
		this.specialTiles = new int[] { -1, -1, -1, -1 };
		// A multiple of 9 is the first kind of a suit and is moved up by one. For example, 18
		// becomes 19, so a suit's first kind is never picked here.
		this.specialTiles[0] = this.randomUpTo(26);
		if (this.specialTiles[0] % 9 == 0) {
			this.specialTiles[0] += 1;
		}
		this.roundPhase = 0;
		this.actionTarget = -1;
		this.currentPlayer2 = -1;
		this.lastMeldTile = -1;
		this.flicker = 0;
		this.poolCount = 0;
		this.dump_Four = 0;
		for (int i = 0; i < 2; i++) {
			players[i].action = 0;
			players[i].decideFlags[i] = 0;
			players[i]._action = -1;
			players[i].ready = false;
			players[i].changed = false;
			players[i].pool_size = 0;
			players[i].in_game = false;
		}
		this.selectedPos = -1;
		this.payoutPending = true;

		if (GameScreen.lastMenuIndex != 0) {
			this.windIndex = this.randomUpTo(4) + 1;
		}
		justFinishGame = false;
		this.end_result = false;
		// With two players turnLimit is not touched and keeps its value from the previous round.
		if (this.playerCount == 3) {
			this.turnLimit = 2;
		} else if (this.playerCount == 4) {
			this.turnLimit = 3;
		}
		if (this.playerCount == 2) {
			this.DOG_HEIGHT_X = 12;
			this.MAP_START_Y = 18;
			this.ranges = new boolean[] { true, false };
			this.indexs = new int[] { 0, 1 };
			this.ranges1 = new int[][] { { 111, 120 } };
		} else {
			this.DOG_HEIGHT_X = 20;
			this.MAP_START_Y = 30;
			if (this.playerCount == 4) {
				this.ranges = new boolean[] { true, false, true, true };
				this.indexs = new int[] { 0, 1, 2, 3 };
				this.ranges1 = new int[][] { { 128, 147 }, { 61, 124 },
						{ -6, 147 } };
			} else {
				this.ranges = new boolean[] { true, false, true };
				// With three players the seat list skips seat 2.
				this.indexs = new int[] { 0, 1, 3 };
				this.ranges1 = new int[][] { { 128, 147 }, { -6, 147 } };
			}
		}
		// Every tile kind starts with four copies. The four arrays hold 9 + 9 + 9 + 7 = 34 kinds,
		// matching the index ranges used by TempAddTile and TempRemoveTile.
		this.gong4 = new int[] { 4, 4, 4, 4, 4, 4, 4, 4, 4 };
		this.map_man = new int[] { 4, 4, 4, 4, 4, 4, 4, 4, 4 };
		this.map_tiao = new int[] { 4, 4, 4, 4, 4, 4, 4, 4, 4 };
		this.map_tong = new int[] { 4, 4, 4, 4, 4, 4, 4 };
		this.banker = (byte) dView;
		this.currentPlayer = this.banker;
		this.previousPlayer = -1;
		this.currenRequest = this.banker;
		this.dealStage = 4;
		this.finish_turn = 0;

		for (int i = 0; i < players.length; i++) {
			players[i].reinit();
		}

		if (players.length == 2) {
			this.player2_selected_numbers = 0;
			this.player2_selected = new boolean[14];
		}

		if (players.length == 2) {

			if (MmiPadTask == 0 && this.randomUpTo(100) < 5) {
				MmiPadTask = 1000;
			}

			MmSleepInterrupt = 0;
			if (MmiPadTask == 0 && this.randomUpTo(100) < 10) {
				MmSleepInterrupt = 3;
			}
			this.check_card_two = 0;
			this.card_history_player_1 = new byte[] { -1, -1, -1 };

			Tbegin = this.randomUpTo(11);
			// 预设牌型的牌从牌墙中扣除
			if (MmiPadTask > 0) {
				for (int i = 0; i < 11; i++) {
					if (this.baojiu[Tbegin][i] < 9) {
						this.gong4[this.baojiu[Tbegin][i]] -= 1;
					} else if (this.baojiu[Tbegin][i] < 18) {
						this.map_man[this.baojiu[Tbegin][i] - 9] -= 1;
					} else if (this.baojiu[Tbegin][i] < 27) {
						this.map_tiao[this.baojiu[Tbegin][i] - 18] -= 1;
					} else if (this.baojiu[Tbegin][i] < 34) {
						this.map_tong[this.baojiu[Tbegin][i] - 27] -= 1;
					}
				}
			}
			// Takes three copies each of kinds 31, 32 and 33 out of the wall. MmSleepInterrupt is
			// only set while MmiPadTask is 0, so this preset and the baojiu one never both apply
			// in the same round.
			if (MmSleepInterrupt > 0) {
				this.map_tong[4] = this.map_tong[4] - 3;
				this.map_tong[5] = this.map_tong[5] - 3;
				this.map_tong[6] = this.map_tong[6] - 3;

			}

		}

		for (int i = 0; i < players.length; i++) {
			players[i].setAction((byte) 0);
		}
		gameInit = false;

	}

	/**
	 * 只有一张听牌时返回该牌，否则返回 -1
	 */

	private int findSingleWinTile(int sicbo) {
		WinCheck.removeAllElements();
		check_win(players[sicbo].decide, players[sicbo].map_man,
				players[sicbo].map_tiao, players[sicbo].map_tong);
		// Gives -1 both when there is no waiting tile and when there are several. Element [1] of a
		// WinCheck entry is the tile.
		if (WinCheck.isEmpty() || WinCheck.size() > 1) {
			return -1;
		}
		return ((int[]) (WinCheck.elementAt(0)))[1];
	}

	private int findFirstWinTile(int banker2) {
		WinCheck.removeAllElements();
		check_win(players[banker2].decide, players[banker2].map_man,
				players[banker2].map_tiao, players[banker2].map_tong);
		// Unlike findSingleWinTile, this takes the first entry even if check_win found several.
		if (WinCheck.isEmpty()) {
			return -1;
		}
		return ((int[]) (WinCheck.elementAt(0)))[1];
	}
	
	/**
	 * Adds one tile of the given kind to the seat's counters, using the same 0-8 / 9-17 / 18-26 /
	 * 27+ split as the wall. It must be undone with TempRemoveTile using the same kind.
	 */
	private static void TempAddTile(int pieceKind, int currentPlayer) {
		if (pieceKind < 9) {
			players[currentPlayer].decide[pieceKind]++;
		} else if (pieceKind < 18) {
			players[currentPlayer].map_man[pieceKind - 9]++;
		} else if (pieceKind < 27) {
			players[currentPlayer].map_tiao[pieceKind - 18]++;
		} else {
			players[currentPlayer].map_tong[pieceKind - 27]++;
		}
	}

	/**
	 * 根据玩家的副露类型生成每组要显示的三张牌
	 * 
	 * @param seat
	 */
	private void prepareMelds(int seat) {
		// meldCount becomes one more than the index of the last non-empty slot. Empty slots before
		// it are still counted but are skipped below. If no slot is filled, meldCount keeps its
		// old value.
		for (int i = 0; i < players[seat].melds.length; i++) {
			if (players[seat].melds[i][0] != 0) {
				players[seat].meldCount = (byte) (i + 1);
			}
		}
		for (int i = 0; i < players[seat].meldCount; i++) {
			int tile = players[seat].melds[i][1];
			if (players[seat].melds[i][0] != 0) {
				switch (players[seat].melds[i][0]) {
				// Kind 1 shows three copies of tile 35, the same tile drawn face down elsewhere.
				case 1: {
					players[seat].meldTiles[i] = new int[] { 35, 35, 35 };
					break;
				}
				// Kind 2 is a sequence with the stored tile in the middle. A stored 4 shows 3, 4,
				// 5.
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
		// Needs meldCount of at least 1, otherwise the index here is -1 and throws.
		this.lastMeldTile = players[seat].melds[players[seat].meldCount - 1][1];
	}

	/**
	 * Reverses TempAddTile for the same kind and seat. There is no lower bound check, so removing
	 * a kind the seat does not hold leaves a negative count.
	 */
	private static void TempRemoveTile(int argument, int slot) {
		if (argument < 9) {
			players[slot].decide[argument]--;
		} else if (argument < 18) {
			players[slot].map_man[argument - 9]--;
		} else if (argument < 27) {
			players[slot].map_tiao[argument - 18]--;
		} else {
			players[slot].map_tong[argument - 27]--;
		}
	}

	private void UpHandTiles(int xx, int y1) {
		short xx_ = 0;
		short y1_ = 0;

		if (this.playerCount == 2) {

			for (int i = 0; i < this.dump_Four; i++) {
				// Two-player drawing overrides the spacing set in resetRound, using 16 and 26
				// instead of 12 and 18.
				this.DOG_HEIGHT_X = 20 - 4;
				this.MAP_START_Y = 160 - 134;
				drawTile(35, i * this.DOG_HEIGHT_X + 70 + this.MAP_START_X
						- 7 * this.DOG_HEIGHT_X, this.MAP_START_Y + 1, false,
						10, true, false);
			}
			// The sound is only tried on every seventh frame, and only while music is off.
			if (GameScreen.frameCount % 7 == 0 && canvas.soundOn) {
				if (!canvas.musicOn) {
					canvas.soundPlayers[2].play(canvas.csSoundId, false, false);
				}
			}

			for (int i = 0; i < this.poolCount; i++) {
				// The pool is right-aligned to seven 16-pixel slots. With poolCount 3, tile 0 sits
				// at offset (0 + 4) << 4 = 64.
				drawTile(players[0].pool[i], xx + this.poolOffsetX + 50
						+ ((i + 7 - this.poolCount) << 4),
						y1 + 320 - 1, false, 10, true, false);
			}
			return;
		}

		switch (this.currentPlayer) {
		case 1: {
			xx_ = 121;
			y1_ = 125;
			break;
		}
		case 2: {
			xx_ = (short) (this.playerCount == 4 ? 74 : 24);
			y1_ = (short) (this.playerCount == 4 ? 111 : 125);
			break;
		}
		case 3: {
			xx_ = 24;
			y1_ = 125;
			break;
		}
		}

		if ((this.currentPlayer != 0)&&(!justFinishGame)) {
			// The region width is 12 once finish_turn reaches 3, except on turn 3 when the current
			// player is the banker; otherwise it is 24.
			if ((this.action == 12) || (this.action == 15)) {
				Painter.drawRegion(this.tianID, xx + xx_, y1 + y1_, 0, 23,
						(this.finish_turn >= 3)
								&& ((this.finish_turn != 3) || (this.currentPlayer != this.banker)) ? 12
								: 24, 23, 36, (byte) 0, 11);
			}
		}

		// draw the pool tiles
		for (int i = 0; i < this.poolCount; i++) {
			// Pool tiles past the seventh go in a second row 30 pixels higher, right-aligned the
			// same way. With poolCount 10, tiles 7-9 use slots 4-6.
			if (i > 6) {
				drawTile(players[0].pool[i], xx + this.DOG_HEIGHT_X
						* (i + 7 - this.poolCount), y1
						+ 320 - 31, false, 10,
						((this.playerCount == 4) || (this.playerCount == 3)),
						false);
			} else {
				// The first row is right-aligned only while fewer than seven tiles are pooled.
				// From seven on it starts at slot 0.
				drawTile(players[0].pool[i], xx + this.DOG_HEIGHT_X
						* (i + (this.poolCount < 7 ? (7 - this.poolCount)
								: 0)), y1 + 320 - 1, false, 10,
						((this.playerCount == 4) || (this.playerCount == 3)),
						false);
			}
		}
	}

	private void fillDeck() {
		// Each entry is drawn on its own, so kinds can repeat, and the wall counts in gong4 and
		// the map arrays are not consulted.
		for (int i = 0; i < TN.length; i++) {
			TN[i] = this.randomUpTo(33);
		}
		return;
	}

	private void setPendingAction(int argument, int channel) {
		pendingTarget = argument;
		animDelay = 18;
		this.menuSuit = channel;
	}

	/**
	 * 根据动作类型让对应玩家切换状态
	 * 
	 * @param channel
	 *            动作类型
	 * @param argument
	 *            动作参数
	 * @param x
	 *            目标玩家
	 */
	private void applyAction(int channel, int argument, int x) {
		this.actionKind = channel;
		switch (channel) {
		case 1: {
			randomUpTo(2);
			break;

		}
		case 2: {
			players[x].setAction((byte) 10);
			break;
		}
		case 3: {
			if (players[this.currenRequest].dealer > 0) {
				players[this.currenRequest].setAction((byte) 2);
			}
			break;
		}
		case 4: {
			randomUpTo(1);
			if (players[this.requestPlayer].dealer > 0) {
				players[this.requestPlayer].setAction((byte) 2);
			}
			break;
		}
		case 5:
		case 12: {
			randomUpTo(1);
			if (players[this.currentActioner].dealer > 0) {
				players[this.currentActioner].setAction((byte) 8);
			}
			break;
		}
		case 6: {
			randomUpTo(1);
			if (players[this.currentPlayer2].dealer > 0) {
				players[this.currentPlayer2].setAction((byte) 1);
			}
			break;
		}
		case 8: {
			// Seats above 3 are ignored for action 9.
			if (this.targetSeat < 4) {
				players[this.targetSeat].setAction((byte) 9);
			}
			break;
		}
		case 10: {
			players[x].setAction((byte) 10);
			break;
		}
		case 13: {
			System.out.println("报听说话");
			players[x].setAction((byte) 10);
			break;
		}

		}
		// These are set for every channel, including ones the switch does not handle.
		this.flicker = 11;
		this.actionTarget = x;
		this.lastArg = argument;
	}

	private void drawResultScreen() {
		Painter.drawImage(12, 0, 0, 20, (byte) 0, 0);

		// count grows by one every frame this screen is drawn.
		count = (count + 1);

		// The title image follows the winner: playerRole when seat 0 wins, otherwise opponentRole.
		switch (this.currentActioner == 0 ? playerRole : opponentRole) {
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
		Painter.drawShade((byte) 7, 10, Painter.getImage(72).getHeight() + 12, 220, 36, 1);
		Painter.drawRect((byte) 1, 10, Painter.getImage(72).getHeight() + 10, 220, 40, true,
				20, 0xffffff, 0);
		Painter.drawRect((byte) 1, 10, Painter.getImage(72).getHeight() + 10, 220, 40,
				false, 20, 0x000000, 0);
		Painter.drawRect((byte) 1, 12, Painter.getImage(72).getHeight() + 12, 216, 36,
				false, 20, 0x000000, 0);

		// =========================分数========================
		String[] result = new String[this.hands_tian.length
				+ players.length];
		int sumhand = 0;
		for (int i = 0; i < this.hands_tian.length; i++) {
			result[i] = new StringBuffer(String.valueOf(tileNames[this.hands_tian[i][0]]))
					.append(" ------- ").append(this.hands_tian[i][1]).append(
							"番").toString();
			Painter.drawString((byte) 4, result[i], (240 - GameScreen.smallFont
					.stringWidth(result[i])) / 2, Painter.getImage(72).getHeight()
					+ 60 + i * GameScreen.smallFont.getHeight() - (rowsInt << 1),
					20, (GameScreen.frameCount % 2 == 0 ? 0x000000 : 0xff0000),
					1);
			sumhand += this.hands_tian[i][1];
		}
		Painter.drawString((byte) 4, new StringBuffer("总番数").append("-------").append(
				sumhand).toString(), (240 - GameScreen.smallFont
				.stringWidth(new StringBuffer("总番数").append("-------").append(
						sumhand).toString())) / 2, Painter.getImage(72).getHeight()
				+ 60 + (this.hands_tian.length + 1)
				* GameScreen.smallFont.getHeight()
				- (rowsInt << 1), 20, (GameScreen.frameCount % 2 == 0 ? 0x000000
				: 0xff0000), 1);

		// The score list scrolls up 2 pixels per frame. Once its bottom would pass above the
		// start, the scroll restarts. With 3 rows of height 16 that happens when rowsInt passes
		// 49.
		if (50 + this.hands_tian.length * GameScreen.smallFont.getHeight()
				- (rowsInt << 1) < 0) {
			rowsInt = 0;
		}
		Painter.drawShade((byte) 7, 0, 0, 240, 320, 1);
		rowsInt++;

		// ===================COINS==============================
		int num = GameScreen.smallFont.stringWidth("本局输赢");
		Painter.drawString((byte) 4, "本局输赢", (240 - num) / 2, Painter.getImage(72).getHeight()
				+ 50, 20, 0x000000, 0);
		Painter.drawString((byte) 4, "剩余家当", (240 - 5) - num, Painter.getImage(72).getHeight()
				+ 50, 20, 0x000000, 0);
		// payoutPending is set by resetRound and cleared here, so money moves once per round even
		// though this runs every frame. The winner gains its own tick and the other of seats 0 and
		// 1 loses its own tick.
		if (this.payoutPending) {
			if (this.currentActioner == 0) {
				players[this.currentActioner].limit = players[this.currentActioner].limit
						+ players[this.currentActioner].tick;
				System.out.println("玩家赢的钱:" + players[this.currentActioner].tick);
				players[1].limit = players[1].limit
						- players[1].tick;
				for (int i = 0; i < players.length; i++) {
					System.out.println("PLAYER[i].money:::"
							+ players[i].limit);
				}
			} else {
				players[this.currentActioner].limit = players[this.currentActioner].limit
						+ players[this.currentActioner].tick;
				System.out.println("玩家输的钱:" + players[0].tick);
				players[0].limit = players[0].limit
						- players[0].tick;
				for (int i = 0; i < players.length; i++) {
					System.out.println("PLAYER[i].money:::"
							+ players[i].limit);
				}
			}

			this.payoutPending = false;
		}

		for (int i = 0; i < players.length; i++) {
			drawNumber(
					players[i].limit,
					240 - 20,
					Painter.getImage(72).getHeight()
							+ 13
							+ (this.currentActioner == 0 ? 70 + 53 * i
									: 120 - 50 * i), digitImages, 91, 1,
					0);
		}
		Painter.drawRegion(114, 10, Painter.getImage(72).getHeight() + 73, 0, 0, 29, 15, 20,
				(byte) 0, 0);
		Painter.drawRegion(114, (240 - Painter.getImage(90).getWidth()) / 2 - 15, Painter
				.getImage(72).getHeight()
				+ 73, 29, 0, 11, 15, 20, (byte) 0, 0);
		Painter.drawRegion(114, 10, Painter.getImage(72).getHeight() + 73 + 50, 0, 15, 29, 15,
				20, (byte) 0, 0);
		Painter.drawRegion(114, (240 - Painter.getImage(90).getWidth()) / 2 - 15, Painter
				.getImage(72).getHeight()
				+ 73 + 50, 29, 15, 11, 15, 20, (byte) 0, 0);
		if (this.currentActioner == 0) {
			Painter.drawString((byte) 4, Round.names[playerRole],
					Painter.getImage(114).getWidth() + 5, Painter.getImage(72)
							.getHeight()
							+ 73, 20, 16711680, 0);
			Painter.drawString((byte) 4, Round.names[opponentRole],
					Painter.getImage(114).getWidth() + 5, Painter.getImage(72)
							.getHeight()
							+ 73 + 50, 20, 0x000000, 0);
		} else {
			Painter.drawString((byte) 4, Round.names[opponentRole],
					Painter.getImage(114).getWidth() + 5, Painter.getImage(72)
							.getHeight()
							+ 73, 20, 16711680, 0);
			Painter.drawString((byte) 4, Round.names[playerRole],
					Painter.getImage(114).getWidth() + 5, Painter.getImage(72)
							.getHeight()
							+ 73 + 50, 20, 0x000000, 0);
		}
		if (this.currentActioner > 1) {
			System.out.println("winer大于1了!");
		}
		// logPending is cleared on first use, so the winner log prints once.
		if (this.logPending) {
			this.logPending = false;
			System.out.println("WINER:" + this.currentActioner);
			System.out.println("PLAYER[WINER].moneyd:"
					+ players[this.currentActioner].tick);
			System.out
					.println("PLAYER[(WINER==0?1:0):"
							+ ((this.currentActioner == 0) ? 1 : 0));
			System.out.println("PLAYER[(WINER==0?1:0)].moneyd:"
					+ players[((this.currentActioner == 0) ? 1 : 0)].tick);
		}
		players[this.currentActioner].showNumber(players[this.currentActioner].tick, (240 - Painter.getImage(90).getWidth()) / 2, Painter.getImage(72).getHeight()+ 68);
		players[((this.currentActioner == 0) ? 1 : 0)].showNumber(players[((this.currentActioner == 0) ? 1 : 0)].tick, (240 - Painter.getImage(90).getWidth()) / 2,Painter.getImage(72).getHeight()+ 118);
		for (int i = 0; i < 2; i++) {
			Painter.drawString((byte) 4,
					new StringBuffer("士气").toString(), Painter.getImage(
							114).getWidth()
							+ 5 + 1, Painter.getImage(72).getHeight() + 100 + 1
							- GameScreen.smallFont.getHeight()
							+ 8 + i * 50, 20, 0x000000, 0);
			Painter.drawString((byte) 4,
					new StringBuffer("士气").toString(), Painter.getImage(
							114).getWidth() + 5, Painter.getImage(72)
							.getHeight()
							+ 100 - GameScreen.smallFont.getHeight()
							+ 8 + i * 50, 20, 0xffff00, 0);
		}
		if (this.currentActioner == 0) {
			this.drawScoreBar(79, Painter.getImage(72).getHeight() + 100,
					this.currentActioner);
			this.drawScoreBar(79,
					Painter.getImage(72).getHeight() + 150, 1);

			// The winner's bar grows one pixel per frame up to its margin. The loser's bar shrinks
			// but is kept from going below its margin.
			moraleBars[this.currentActioner]++;
			if (moraleBars[this.currentActioner] > players[this.currentActioner].margin) {
				moraleBars[this.currentActioner] = players[this.currentActioner].margin;

			}
			moraleBars[1]--;
			if ((moraleBars[1] < players[1].margin)) {
				moraleBars[1] = players[1].margin;
			}

		} else {
			this.drawScoreBar(79, Painter.getImage(72).getHeight() + 100,
					this.currentActioner);
			this.drawScoreBar(79,
					Painter.getImage(72).getHeight() + 150, 0);
			moraleBars[this.currentActioner]++;
			if (moraleBars[this.currentActioner] > players[this.currentActioner].margin) {
				moraleBars[this.currentActioner] = players[this.currentActioner].margin;

			}
			moraleBars[0]--;
			if ((moraleBars[0] < players[0].margin)) {
				moraleBars[0] = players[0].margin;
			}
		}

		for (int i = 0; i < players[this.currentActioner].score; i++) {
							// The winning hand is right-aligned to 14 slots 12 pixels apart. With
							// score 5, tile 0 is drawn at 35 + 9 * 12 = 143.
							drawTile(
									players[this.currentActioner].hand[i],
									35 +

									(14 - (players[this.currentActioner].score)
											+ i) * 12,
									310,
									true,
									10,
									false,
									false);
		}

	}

	private void drawScoreBar(int x, int y, int z) {
		Painter.drawRect(
				(byte) 1,
				79, y , 82, 5, true,
				20, 0, 0);
		Painter.drawRect(
				(byte) 1,
				79, y , 82, 5, false,
				20, 0x00ff00, 0);
		Painter.drawRect(
				(byte) 1,
				80, y + 1, moraleBars[z], 3,
				true, 20, 16776960, 0);
		// margin is clamped to 0..80 so the filled bar, 80 wide at most, stays inside the 82-pixel
		// frame. The clamp runs after the bar is drawn, so it affects the next frame.
		for (int i = 0; i < players.length; i++) {
			if (players[i].margin < 0) {
				players[i].margin = 0;
			}

			if (players[i].margin > 80) {

				players[i].margin = 80;
			}
		}
	}
}
