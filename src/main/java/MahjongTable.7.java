/**
 * Holds one table's game state and turns key presses into moves. players and several counters are
 * static, so every instance shares them.
 */
public final class MahjongTable {

	private boolean quitRequested;
	byte mode = 0;
	private int menuIndex = 0;
	private int cardIndex = 0;
	int selectedIndex = -1;
	static int activeIndex;
	private boolean canDiscard;
	private boolean firstRun = true;
	public static boolean debugMode;
	private int[][][] boardState;
	private GameScreen canvas;
	byte playerCount;
	static Round[] players;
	private int[] discardBuffer;
	private int[][] handMatrix;
	private boolean[] flags;
	private int[] countsMid;
	private int[] countBuffer;
	private byte gameState;
	private byte handCursor;
	private byte actionCursor;
	private byte cardVariant;
	private byte activeSlot;
	private byte focusPlayer;
	private byte chosenCard;
	private byte actingPlayer;
	private boolean hasActed;
	private boolean hasMoved;
	private byte pickIndex;
	private static int animDelay = 0;
	static int animFrame3;
	private static int pauseCounter;
	private static int choiceIndex;
	boolean[] learnedSkills;
	private boolean scrollLeft;
	private boolean scrollRight;
	private int moveFrames;
	private int moveStep;
	private int scrollOffset2;
	private String[] menuLabels;
	int counter;
	byte currentPlayer2;
	private boolean[] itemSelected;
	private boolean[] boughtFlags;
	private int delayTicks;
	private int dialogIndex;
	private PurchaseEffect currentItem;
	private int nextState;
	static boolean drawnFlag;
	static boolean cardPlaced;
	static boolean dirty;
	private int[] chowPositions;
	private int[] discardCards;
	private byte blinkPhase;
	private static boolean rewardPending;
	int countN;
	int countO;
	private boolean menuActive;
	private int lastClaimSeat;
	private boolean[] cardSelected;
	private byte cardCursor;
	private byte lastTile2;
	private byte[] blockedTiles;
	private byte deckCount;
	private int[] discardPile;
	static int bestScore;
	static int lastCardIndex;
	static int animTick;
	static int portraitIndex;
	static int drawnTile;
	static byte countU;
	static byte[] rewardLevels;
	private int dialogWidth;
	private int dialogHeight;
	private boolean confirmPending;
	private int messageTimer;
	private int iconFrame;

	// key codes: -1 up, -2 down, -3 left, -4 right, -5 fire, -6 left soft key, -7 right soft key
	private void handleKey2(int keyCode) {

		// Dispatches one key press by gameState. Digit keys arrive as their character codes (48 is
		// '0', 53 is '5', 57 is '9'), 35 is '#' and 42 is '*'. The debug key 9 only works during
		// play (state 2) with debugMode on.
		if (keyCode == 57 && gameState == 2 && debugMode) {
			refreshSkillState();
			System.out.println("PLAYER[0].canCaseSkill:::" + players[0].paused);
			if (players[0].paused) {
				activeIndex = 0;
				if (players[0].mode == 0) {
					if (drawnTile > 1) {
						menuActive = true;
					} else if (countO > 0) {
						menuActive = true;
					}
				} else {
					canvas.changeState((byte) 101);
				}
			}
		}

		if (keyCode == 48 && GameScreen.lastMenuIndex == 0) {
			canvas.setPendingState(-1, 7, 7);
		}

		if (keyCode == 42 && gameState == 2) {
			return;
		}

		// From here on every key is ignored while animDelay or lastClaimSeat is positive,
		// including the left soft key. Only keys 9 and 0 are handled before this point.
		if (animDelay > 0) {
			return;
		}
		if (lastClaimSeat > 0) {
			return;
		}

		if (keyCode == -6 && blinkPhase == 0 && gameState == 2) {
			GameMIDlet.frameDelay = 100;
			countU = 0;
			if (canvas.soundOn && canvas.musicOn) {
				canvas.soundPlayers[1].stop(canvas.gameBgmId);
			}
			canvas.changeState((byte) 3);
		} else {
			switch (blinkPhase) {
			case 5:
				blinkPhase = 10;
				break;
			case 10:
				blinkPhase = 5;
				break;
			default:
				break;
			}
		}

		switch (gameState) {

		case 0:
			switch (keyCode) {
			case -7:
				canvas.changeState((byte) 2);
				return;
			case -6:
			case -5:
			case 53:
				// The slot is written even for a locked pick, but countU only advances when the
				// pick is learned, so the next pick overwrites it.
				rewardLevels[countU] = (byte) animTick;
				if (learnedSkills[animTick]) {
					rewardLevels[countU] = (byte) animTick;
					portraitIndex = randomUpTo(5);
					// Keeps the portrait different from animTick by moving it one up, wrapping
					// past 5 to 0. For example, 5 becomes 0.
					if (portraitIndex == animTick) {
						if (++portraitIndex > 5) {
							portraitIndex = 0;
						}
					}
					++countU;
					animFrame3 = 0;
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
				// Past this return animTick is at most 4, so it tops out at 5 and the else branch
				// runs only while scrollLeft is set. currentPlayer2 stays within -5..0.
				if (animTick > 4) {
					return;
				}
				if (animTick < 6 && !scrollLeft) {
					moveFrames = 0;
					moveStep = 0;
					++animTick;
				} else {
					--currentPlayer2;
					if (currentPlayer2 <= -5) {
						currentPlayer2 = -5;
					}
				}
				scrollOffset2 = 0;
				return;
			case -3:
			case 52:
				moveFrames = 0;
				if (!scrollRight) {
					scrollLeft = true;
				}
				if (animTick > 0 && !scrollRight) {
					moveFrames = 0;
					moveStep = 0;
					--animTick;
				} else {
					++currentPlayer2;
					if (currentPlayer2 >= 0) {
						currentPlayer2 = 0;
					}
				}
				scrollOffset2 = 0;
				return;
			case -2:
			case 50:
				// Four labels are visible at once, so the offset stops at length - 4. With 6
				// labels the largest offset is 2.
				if (scrollOffset2 + 4 < menuLabels.length) {
					++scrollOffset2;
				}
				break;
			case -1:
			case 56:
				if (scrollOffset2 > 0) {
					--scrollOffset2;
				}
				break;
			default:
				break;
			}
			return;

		case 1: {
			// The hand has 14 slots when cardVariant is 0, otherwise 13. Left from slot 0 wraps to
			// the last slot.
			if ((keyCode == -3 || keyCode == 52) && --cardCursor < 0) {
				cardCursor = (byte) (cardVariant == 0 ? 13 : 12);
			}
			if (keyCode == -4 || keyCode == 54) {
				++cardCursor;
				cardCursor %= (byte) (cardVariant == 0 ? 14 : 13);
			}
			if (keyCode == -1 || keyCode == 50) {
				cardSelected[cardCursor] = !cardSelected[cardCursor];
			}
			if (keyCode == -2 || keyCode == 56) {
				cardSelected[cardCursor] = !cardSelected[cardCursor];
			}
			if (keyCode != -5 && keyCode != 53) {
				break;
			}
			// remember the selected tiles first, then swap each of them for a new one
			int[] tiles = new int[cardVariant == 0 ? 14 : 13];
			for (int i = 0; i < (cardVariant == 0 ? 14 : 13); i++) {
				if (cardSelected[i]) {
					tiles[i] = tileAtRank(i, 0);
				}
			}
			// Ranks are read in their own pass, so each one refers to the hand as it was before
			// any swap.
			for (int i = 0; i < (cardVariant == 0 ? 14 : 13); i++) {
				if (cardSelected[i]) {
					removeTileCount(tiles[i], 0);
					addTileCount(drawTile(), 0);
				}
			}
			players[0].rowOffset = 0;
			countTiles(0);
			setAction(14, 5);
			players[activeIndex].timer = 100;
			return;
		}

		case 2:
			switch (delayTicks) {
			case 0:
				if (blinkPhase == 0 && (keyCode == -5 || keyCode == 53)) {
					if (canvas.soundOn && !canvas.musicOn) {
						canvas.soundPlayers[3].play(canvas.chuSoundId, false, false);
					}
					// A cursor at or past handSize points at the drawn tile players[0].last. The
					// drawn tile is merged into the hand before the chosen one is removed, so
					// discarding the drawn tile itself leaves the hand unchanged.
					chosenCard = players[0].won || handCursor >= handSize(0) ? (byte) players[0].last
							: (byte) tileAtRank(handCursor, 0);
					if (players[0].last >= 0) {
						addTileCount(players[0].last, 0);
					}
					removeTileCount(chosenCard, 0);
					assignSlot(chosenCard, 0);
					setAction(9, 0);
					players[0].last = -1;
					nextState = 3;
					advanceTurn();
				}
				if (players[0].won) {
					return;
				}
				// The cursor spans the hand plus the drawn-tile slot when there is one. With 13
				// tiles and a drawn tile the positions are 0..13, and without one they are 0..12.
				if ((keyCode == -3 || keyCode == 52) && --handCursor < 0) {
					handCursor = (byte) handSize(0);
					if (players[0].last < 0) {
						--handCursor;
					}
				}
				if (keyCode == -4 || keyCode == 54) {
					++handCursor;
					handCursor %= (byte) (handSize(0) + (players[0].last < 0 ? 0 : 1));
					return;
				}
				// '#' opens the blink overlay in every game except two-player ones.
				if (playerCount != 2 && keyCode == 35) {
					blinkPhase = 10;
					return;
				}
				if (keyCode == -7) {
					blinkPhase = 0;
					return;
				}
				if (keyCode == -1 || keyCode == 50) {
					delayTicks = 1;
					return;
				}
				break;

			case 1:
				switch (keyCode) {
				case -5:
				case 53:
					System.out.println("itemSelectIndex::" + dialogIndex);
					delayTicks = 2;
					return;
				case -4:
				case 54:
					++dialogIndex;
					iconFrame = -1;
					// dialogIndex cycles over the five items 0..4.
					if (dialogIndex > 4) {
						dialogIndex = 0;
					}
					return;
				case -3:
				case 52:
					--dialogIndex;
					iconFrame = -1;
					if (dialogIndex < 0) {
						dialogIndex = 4;
					}
					return;
				case -2:
				case 56:
					delayTicks = 0;
					dialogIndex = 0;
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
					// Right and left toggle confirmPending; fire with it false just closes the
					// dialog. Items 1, 2 and 3 can be bought once, and 1 and 2 exclude each other.
					// A refusal or a failed apply shows the message for 25 ticks.
					if (confirmPending) {
						if (dialogIndex != 0 && dialogIndex != 4) {
							if (!boughtFlags[dialogIndex]) {
								// items 1 and 2 exclude each other
								if ((dialogIndex == 1 && !boughtFlags[2]) || (dialogIndex == 2 && !boughtFlags[1])) {
									if (currentItem.apply()) {
										boughtFlags[dialogIndex] = true;
										currentItem = null;
										confirmPending = true;
										dialogWidth = 0;
										dialogHeight = 0;
										delayTicks = 1;
										messageTimer = 0;
										return;
									}
									messageTimer = 25;
									return;
								}
								if (dialogIndex == 3) {
									if (currentItem.apply()) {
										boughtFlags[dialogIndex] = true;
										currentItem = null;
										confirmPending = true;
										dialogWidth = 0;
										dialogHeight = 0;
										delayTicks = 1;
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
						// Items 0 and 4 skip the boughtFlags check, so they can be applied again.
						if (currentItem.apply()) {
							boughtFlags[dialogIndex] = true;
							currentItem = null;
							confirmPending = true;
							dialogWidth = 0;
							dialogHeight = 0;
							delayTicks = 1;
							return;
						}
						messageTimer = 25;
						return;
					}
					currentItem = null;
					confirmPending = true;
					dialogWidth = 0;
					dialogHeight = 0;
					delayTicks = 1;
					messageTimer = 0;
					return;
				case -4:
				case 54:
					confirmPending = !confirmPending;
					return;
				case -3:
				case 52:
					confirmPending = !confirmPending;
					return;
				default:
					return;
				}

			default:
				return;
			}
			break;

		case 3:
			if (keyCode == -3 || keyCode == 52) {
				findChowTiles(chowPositions[0], chosenCard);
			}
			if (keyCode == -4 || keyCode == 54) {
				findChowTiles(chowPositions[0], chosenCard);
			}
			if (keyCode == -2 || keyCode == 56) {
				setAction(33, 0);
			}
			if (keyCode != -5 && keyCode != 53) {
				break;
			}
			// A chow moves 2 gauge points from player 1 to player 0 before clamping.
			players[0].rowOffset += 2;
			players[1].rowOffset -= 2;
			clampGauges();
			for (int i = 0; i < 4; ++i) {
				// Only the first empty meld slot (type 0) is filled. The claimed discard is not in
				// the hand, so just the two partner tiles are removed.
				if (players[0].links[i][0] == 0) {
					int tileAtRank = tileAtRank(chowPositions[0], 0);
					int tileAtRank2 = tileAtRank(chowPositions[1], 0);
					players[0].links[i][0] = 2;
					players[0].links[i][1] = Math.min(chosenCard, tileAtRank) + 1;
					players[0].links[i][2] = chosenCard;

					removeTileCount(tileAtRank, 0);
					removeTileCount(tileAtRank2, 0);
					seatPlayer(activeSlot);
					updateMeldShapes(0);
					applyAction(3, chosenCard, 0);

					break;
				}
			}

			// After the claim the player must discard, so the cursor goes to the last hand tile.
			handCursor = (byte) (handSize(0) - 1);
			setAction(2, 0);
			return;

		case 4:
			return;

		case 5:
			if (keyCode == -3 || keyCode == 52) {
				findNextCandidate(discardCards[0], true);
			}
			if (keyCode == -4 || keyCode == 54) {
				findNextCandidate(discardCards[0], false);
			}
			if (keyCode == -2 || keyCode == 56) {
				setAction(33, 0);
			}
			if (keyCode != -5 && keyCode != 53) {
				break;
			}
			// fill the first free discard slot with a random tile, skipping multiples of 9
			if (discardPile[1] == -1) {
				discardPile[1] = randomUpTo(26);
				if (discardPile[1] % 9 == 0) {
					discardPile[1]++;
				}
			} else if (discardPile[2] == -1) {
				discardPile[2] = randomUpTo(26);
				if (discardPile[2] % 9 == 0) {
					discardPile[2]++;
				}
			} else if (discardPile[3] == -1) {
				discardPile[3] = randomUpTo(26);
				if (discardPile[3] % 9 == 0) {
					discardPile[3]++;
				}
			}

			// Kind 2 upgrades an existing meld on that tile to type 4. Kind 0 removes four copies
			// from the hand after merging the drawn tile. Kind 1 removes three.
			if (players[0].pairs[discardCards[1]][1] == 2) {
				if (players[0].last >= 0 && players[0].last != players[0].pairs[0][0]) {
					removeTileCount(players[0].pairs[0][0], 0);
					addTileCount(players[0].last, 0);
				}
				for (int i = 0; i < 4; ++i) {
					if (players[0].links[i][1] == players[0].pairs[discardCards[1]][0]) {
						players[0].links[i][0] = 4;
						updateMeldShapes(0);
					}
				}
				applyAction(11, chosenCard, 0);
			} else {
				int meldCount2 = 3;
				if (players[0].pairs[discardCards[1]][1] == 0
						&& players[0].pairs[discardCards[1]][0] != players[0].last) {
					if (players[0].last >= 0) {
						addTileCount(players[0].last, 0);
					}
					meldCount2 = 4;
				}

				focusPlayer = 0;
				for (int i = 0; i < 4; ++i) {
					if (players[0].links[i][0] == 0) {
						players[0].links[i][0] = (byte) (players[0].pairs[discardCards[1]][1] == 0 ? 1 : 4);
						players[0].links[i][1] = players[0].pairs[discardCards[1]][0];
						updateMeldShapes(0);
						// Setting i to 4 ends the loop after the first free slot.
						i = 4;
					}
				}

				if (players[0].pairs[discardCards[1]][1] == 1) {
					seatPlayer(activeSlot);
					applyAction(11, chosenCard, 0);
				}

				for (int i = 0; i < meldCount2; ++i) {
					removeTileCount(players[0].pairs[discardCards[1]][0], 0);
				}
			}

			players[0].last = -1;
			setAction(11, 0);
			return;

		case 6:
			if (keyCode == -3 || keyCode == 52) {
				pickIndex = (byte) findNextValidIndex(pickIndex, true);
			}
			if (keyCode == -4 || keyCode == 54) {
				pickIndex = (byte) findNextValidIndex(pickIndex, false);
			}
			if (keyCode == -2 || keyCode == 56) {
				setAction(33, 0);
			}
			if (keyCode != -5 && keyCode != 53) {
				break;
			}
			// pickIndex equal to handSize selects the drawn tile.
			if (pickIndex == handSize(0)) {
				chosenCard = (byte) players[0].last;
			} else {
				chosenCard = (byte) tileAtRank(pickIndex, 0);
			}
			if (players[0].last >= 0) {
				addTileCount(players[0].last, 0);
				players[0].last = -1;
			}
			removeTileCount(chosenCard, 0);
			assignSlot(chosenCard, 0);
			players[0].won = true;
			cardPlaced = true;
			if (players[0].width == 0) {
				players[0].lost = true;
			}
			players[0].maxValue = players[0].width;
			setPendingAction(3, 0);
			setAction(9, 0);
			advanceTurn();
			applyAction(13, chosenCard, 0);
			break;

		case 7:
			// Only fire, 5 and the soft keys leave the result screen. resetRound runs after any of
			// them.
			if (keyCode != 53 && keyCode != -5 && keyCode != -6 && keyCode != -7) {
				break;
			}
			canvas.setPendingState(0, 7, 2);
			if (GameScreen.soundFlags[0]) {
				for (int i = 0; i < playerCount; ++i) {
					canvas.heroScores[i][0] = players[i].limit;
					canvas.heroScores[i][1] = Round.level;
				}
				if (actingPlayer != cardVariant) {
					cardVariant = handleKey(cardVariant);
				}
				if (players[0].margin > 0 && players[0].limit > 0) {
					setAction(15, 0);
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
				if (players[1].margin > 0 && players[1].limit > 0) {
					setAction(15, 0);
				} else {
					if (canvas.soundOn && canvas.musicOn) {
						canvas.soundPlayers[1].stop(canvas.gameBgmId);
						canvas.soundPlayers[0].play(canvas.menuBgmId, false, true);
					}

					if (GameScreen.lastMenuIndex == 0) {
						// Clearing a stage marks it learned and raises countO up to 4 (stage 4
						// gives none). drawnTile advances up to 6.
						learnedSkills[drawnTile] = true;
						if (drawnTile != 4 && countO < 4) {
							++countO;
						}
						if (learnedSkills[drawnTile] && drawnTile < 6) {
							bestScore = players[0].limit;
							++drawnTile;
						}
						canvas.changeState((byte) 100);
						System.out.println("存储记录...");
						GameScreen.saveData[0] = bestScore;
						GameScreen.saveData[1] = drawnTile;
						GameScreen.saveData[2] = countO;
						// The save layout is bestScore, drawnTile and countO, then the scores from
						// index 3, then the heroes offset by highScoreHeroes.length. With 5
						// entries each, scores fill 3..7 and heroes 8..12.
						for (int i = 3; i < GameScreen.highScores.length + 3; ++i) {
							GameScreen.saveData[i] = GameScreen.highScores[i - 3];
							GameScreen.saveData[i + GameScreen.highScoreHeroes.length] = GameScreen.highScoreHeroes[i
									- 3];
						}
						GameScreen.saveScores(GameScreen.saveData, "save");
					} else {
						portraitIndex = randomUpTo(5);
						if (portraitIndex == animTick && ++portraitIndex > 5) {
							portraitIndex = 0;
						}
						lastCardIndex = players[0].limit;
						canvas.changeState((byte) 1);
					}
				}
			}

			resetRound(cardVariant);
			return;

		case 9:
			if (allPlayersDone()) {
				if (keyCode == 57) {
					System.out.println("num9");
					activeIndex = 0;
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
			setAction(15, 0);
			return;

		case 19:
			if (keyCode == -3 || keyCode == 52) {
				switch (menuIndex) {
				case 0:
					if (--lastTile2 < 0) {
						lastTile2 = (byte) (handSize(0) - 1);
					}
					break;
				case 1:
					if (--cardIndex < 0) {
						cardIndex = (byte) (handSize(1) - 1);
					}
					System.out.println("头哪张::" + cardIndex);
					System.out.println("电脑牌数::" + handSize(1));
					break;
				default:
					break;
				}
			}
			if (keyCode == -4 || keyCode == 54) {
				switch (menuIndex) {
				case 0:
					++lastTile2;
					if (lastTile2 > handSize(0) - 1) {
						lastTile2 = 0;
					}
					break;
				case 1:
					++cardIndex;
					if (cardIndex > handSize(1) - 1) {
						cardIndex = 0;
					}
					System.out.println("头哪张::" + cardIndex);
					System.out.println("电脑牌数::" + handSize(1));
					break;
				default:
					break;
				}
			}
			if (keyCode != -5 && keyCode != 53) {
				break;
			}
			players[1].won = false;
			switch (menuIndex) {
			case 0:
				// The loop runs once. It records lastTile2 only if blockedTiles[0] is still empty
				// (negative), so an earlier choice is kept.
				for (int i = 0; i < 1; ++i) {
					if (blockedTiles[0] == lastTile2) {
						i = 1;
					} else if (blockedTiles[0] < 0) {
						blockedTiles[0] = lastTile2;
						i = 1;
					}
				}
				// Step 0 picks a tile of player 0 and step 1 a tile of player 1. Confirming step 1
				// moves on only if a tile was recorded.
				menuIndex = 1;
				canDiscard = true;
				cardIndex = 0;
				return;
			case 1:
				if (blockedTiles[0] >= 0) {
					setAction(10, 10);
				}
				canDiscard = false;
				menuIndex = 0;
				return;
			default:
				return;
			}

		case 20:
			if ((keyCode == -3 || keyCode == 52) && --lastTile2 < 0) {
				lastTile2 = 12;
			}
			if (keyCode == -4 || keyCode == 54) {
				++lastTile2;
				lastTile2 %= 13;
			}
			if (keyCode != -5 && keyCode != 53) {
				break;
			}
			for (int i = 0; i < 1; ++i) {
				if (blockedTiles[0] == lastTile2) {
					i = 1;
				} else if (blockedTiles[0] < 0) {
					blockedTiles[0] = lastTile2;
					i = 1;
				}
			}
			if (blockedTiles[0] >= 0) {
				setAction(10, 10);
				return;
			}
			break;

		case 21:
			if (keyCode != -5 && keyCode != 53) {
				break;
			}
			setAction(10, 10);
			return;

		case 22:
			if ((keyCode == -3 || keyCode == 52) && --lastTile2 < 0) {
				lastTile2 = 12;
			}
			if (keyCode == -4 || keyCode == 54) {
				++lastTile2;
				lastTile2 %= 13;
			}
			if (keyCode != -5 && keyCode != 53) {
				break;
			}
			for (int i = 0; i < 1; ++i) {
				if (blockedTiles[0] == lastTile2) {
					i = 1;
				} else if (blockedTiles[0] < 0) {
					blockedTiles[0] = lastTile2;
					i = 1;
				}
			}
			if (blockedTiles[0] >= 0) {
				fillDeck();
				setAction(23, 10);
				return;
			}
			break;

		case 23:
			if ((keyCode == -3 || keyCode == 52) && --deckCount < 0) {
				deckCount = 4;
			}
			if (keyCode == -4 || keyCode == 54) {
				++deckCount;
				deckCount %= 5;
			}
			if (keyCode != -5 && keyCode != 53) {
				break;
			}
			setAction(10, 10);
			return;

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
			setAction(25, 5);
			return;
		}

		case 25:
			if (keyCode != -5 && keyCode != 53) {
				break;
			}
			countTiles(0);
			if (choiceIndex == 0) {
				// Choice 0 always leaves animFrame3 at its cap of 4. Choice 1 raises pauseCounter
				// by one, up to 4.
				animFrame3 = 100;
				if (animFrame3 > 4) {
					animFrame3 = 4;
				}
			} else if (++pauseCounter > 4) {
				pauseCounter = 4;
			}
			setAction(26, 5);
			return;

		case 26:
			if (keyCode != -5 && keyCode != 53) {
				break;
			}
			countTiles(0);
			setAction(14, 5);
			return;

		case 27:
			if (keyCode != -5 && keyCode != 53) {
				break;
			}
			setAction(10, 10);
			return;

		case 33:
			if (keyCode == -3 || keyCode == 52) {
				// Skips unavailable actions. At least one of seen[0..4] must be true, or this loop
				// never ends.
				do {
					if (--actionCursor < 0) {
						actionCursor = 4;
					}
				} while (!players[0].seen[actionCursor]);
			}
			if (keyCode == -4 || keyCode == 54) {
				do {
					if (++actionCursor > 4) {
						actionCursor = 0;
					}
				} while (!players[0].seen[actionCursor]);
			}
			if (keyCode == -5 || keyCode == 53) {
				// The bonuses add up for every available action, whichever one is picked. With
				// seen[1], seen[2] and seen[4] all true, player 0 gains 12 and player 1 loses 12
				// before clamping.
				if (players[0].seen[1]) {
					players[0].rowOffset += 3;
					players[1].rowOffset -= 3;
					clampGauges();
				}

				if (players[0].seen[2]) {
					players[0].rowOffset += 4;
					players[1].rowOffset -= 4;
					clampGauges();
				}

				if (players[0].seen[4]) {
					players[0].rowOffset += 5;
					players[1].rowOffset -= 5;
					clampGauges();
				}

				switch (actionCursor) {

				case 0:
					setAction(3, 0);
					findChowTiles(0, chosenCard);
					break;

				case 1:
					// Two copies come from the hand; the claimed discard makes the third.
					removeTileCount(chosenCard, 0);
					removeTileCount(chosenCard, 0);
					for (int i = 0; i < 4; ++i) {
						if (players[0].links[i][0] == 0) {
							players[0].links[i][0] = 3;
							players[0].links[i][1] = chosenCard;
							i = 4;
						}
					}
					seatPlayer(activeSlot);
					updateMeldShapes(0);
					setAction(2, 0);
					handCursor = (byte) (handSize(0) - 1);
					focusPlayer = 0;
					applyAction(4, chosenCard, 0);
					break;

				case 2:
					// When pairs[3][0] exceeds 1 the player chooses in state 5; otherwise entry 0
					// is used at once.
					if (players[0].pairs[3][0] > 1) {
						findNextCandidate(0, true);
						setAction(5, 0);
					} else {
						// fill the first free discard slot with a random tile, skipping multiples of 9
						if (discardPile[1] == -1) {
							discardPile[1] = randomUpTo(26);
							if (discardPile[1] % 9 == 0) {
								discardPile[1]++;
							}
						} else if (discardPile[2] == -1) {
							discardPile[2] = randomUpTo(26);
							if (discardPile[2] % 9 == 0) {
								discardPile[2]++;
							}
						} else if (discardPile[3] == -1) {
							discardPile[3] = randomUpTo(26);
							if (discardPile[3] % 9 == 0) {
								discardPile[3]++;
							}
						}

						if (players[0].pairs[0][1] == 2) {
							if (players[0].last != players[0].pairs[0][0]) {
								removeTileCount(players[0].pairs[0][0], 0);
								addTileCount(players[0].last, 0);
							}
							for (int i = 0; i < 4; ++i) {
								if (players[0].links[i][1] == players[0].pairs[0][0]) {
									players[0].links[i][0] = 4;
									updateMeldShapes(0);
								}
							}
							applyAction(11, chosenCard, 0);
						} else {
							int meldCount2 = 3;
							if (players[0].pairs[0][1] == 0 && players[0].pairs[0][0] != players[0].last) {
								if (players[0].last >= 0) {
									addTileCount(players[0].last, 0);
								}
								meldCount2 = 4;
							}

							focusPlayer = 0;
							for (int i = 0; i < 4; ++i) {
								if (players[0].links[i][0] == 0) {
									players[0].links[i][0] = (byte) (players[0].pairs[0][1] == 0 ? 1 : 4);
									players[0].links[i][1] = players[0].pairs[0][0];
									i = 4;
									updateMeldShapes(0);
								}
							}

							if (players[0].pairs[0][1] == 1) {
								seatPlayer(activeSlot);
								applyAction(11, chosenCard, 0);
							}

							for (int i = 0; i < meldCount2; ++i) {
								removeTileCount(players[0].pairs[0][0], 0);
							}
						}

						players[0].last = -1;
						setAction(11, 0);
					}

					handCursor = 0;
					break;

				case 3:
					setAction(6, 0);
					pickIndex = (byte) findNextValidIndex(pickIndex, true);
					break;

				case 4:
					players[0].finished = true;

					// Without a drawn tile the discard joins the hand unless it already holds 14,
					// and finished is cleared. That selects action 5 instead of 12.
					if (players[0].last < 0) {
						if (handSize(0) != 14) {
							addTileCount(chosenCard, 0);
						}
						players[0].finished = false;
					} else {
						addTileCount(players[0].last, 0);
						players[0].last = -1;
					}

					actingPlayer = 0;
					applyAction(players[0].finished ? 12 : 5, chosenCard, actingPlayer);
					setAction(7, 20);
					handCursor = 0;
					break;

				default:
					break;
				}
				actionCursor = 0;
			}

			if (keyCode != -7 && keyCode != -2 && keyCode != 56) {
				break;
			}
			// A hand size not of the form 3n+2 and no drawn tile means this is not a discard turn.
			// For example, 13 % 3 is 1, so the claim is passed back. Otherwise play returns to
			// discarding with the cursor at most 13.
			if (handSize(0) % 3 != 2 && players[0].last < 0) {
				if (players[focusPlayer].dealer == 0) {
					setAction(11, 0);
					return;
				}
				setAction(9, 0);
				if (players[0].seen[4]) {
					hasActed = true;
				}
				if (players[0].seen[1]) {
					hasMoved = true;
					return;
				}
				break;
			}
			setAction(2, 0);
			handCursor = (byte) Math.min(handSize(0), 13);
			return;

		default:
			break;
		}
	}
}
