import java.util.Random;

// One part of a larger class that runs a mahjong-style table: the turn flow,
// the setup of rounds and seats, and the drawing of the table, dialogs and counters.
public final class MahjongTable {
  byte playerCount;                    //玩家数量,2为两人,3为三人,4为四人

  private boolean quitRequested;
  byte mode = 0;
  private int menuIndex = 0;
  int selectedIndex = -1;

  static int activeIndex;
  private GameScreen canvas;
  private static Random random;

  static Round[] players;
  public static boolean debugMode;

  private int[] lockedSlots;
  private int[] discardBuffer;
  private int[][] handMatrix;
  private boolean[] flags;
  byte currentPlayer2;

  private boolean[] hasPassed;
  private byte chosenCard;
  private byte cardVariant;
  private byte dealerIndex;

  static int animTick;

  private byte drawCount2;
  private byte roundCount;

  private byte handSize;
  private byte lastSeat;

  private byte actionTimer;
  private int actingSlot;
  private int chowSeat;

  private int[] discardPile;

  private boolean gameOver;

  private static int animDelay = 0;

  static int lastCardIndex;
  private int lastTarget;

  private int[] hpList;
  private int bonus;

  private byte boardLeft;
  private byte boardTop;

  private boolean[] cardSelected;
  private byte cardCursor;

  static byte levelIndex;
  int counter;
  int optionIndex;
  int optionCount;

  private byte currentPlayer;

  private byte flowerCount;
  private byte lastTile2;

  /**
   * Remaining copies per tile kind; tile numbers 0-8, 9-17, 18-26 and 27-33 index these four
   * arrays in that order.
   */
  private int[] countsLow;
  private int[] countsMid;
  private int[] countsHigh;
  private int[] countsSpecial;

  private int[][] combos;
  private int comboIndex;

  static int bestScore;

  private int styleImage;
  private int styleIndex;
  private int tileImageId;

  static int playerPortrait;
  static int portraitIndex;
  static int drawnTile;

  private int screenWidth;
  private boolean menuActive;
  private int pendingAction;

  private byte[] blockedTiles;

  static byte[] rewardLevels;

  private static byte[][] digitImages;
  private byte focusPlayer;

  private int dialogIndex;
  private int iconFrame;
  private boolean[] itemSelected;
  private PurchaseEffect currentItem;
  private boolean active;
  private int delayTicks;
  private int dialogWidth;
  private int dialogHeight;
  private int extraDraws;
  private int messageTimer;
  private boolean confirmPending;
  private String dialogMessage;
  private boolean[] boughtFlags;

  static boolean shouldReset;






  public final void onShow() {

  }

  /**
   * Acts only while GameScreen.lastSelected is 0. With the option menu open, -1 and -2 move
   * through optionCount entries with wraparound, -5 accepts only options whose hasPassed flag is
   * set, and -7 closes; otherwise keys go to handleKey2.
   */
  public final void handleKey(int key) {
    switch (GameScreen.lastSelected) {

      case 0:
        if (this.menuActive) {
          switch (key) {
            case -1:
            case -2: {
              if (key == -1) {
                this.optionIndex--;
                if (this.optionIndex < 0) {
                  this.optionIndex = this.optionCount - 1;
                  return;
                }
                return;
              }


              this.optionIndex++;
              if (this.optionIndex > this.optionCount - 1) {
                this.optionIndex = 0;
                return;
              }
            }
            return;

            case -5: {
              System.out.println("OP::" + this.hasPassed[this.optionIndex]);
              // Options without the flag ignore the key and the menu stays open.
              if (this.hasPassed[this.optionIndex]) {
                this.menuActive = false;
                this.pendingAction = 0;
                this.canvas.changeState((byte) 101);
              }
            }
            return;

            case -7:
              this.menuActive = false;
              this.pendingAction = 0;
              return;
          }

          return;
        }
        handleKey2(key);
        break;
    }
  }

  public static int randomUpTo(int i) {
    // Gives 0 to i inclusive, so i + 1 values; randomUpTo(100) < 5 is 5 chances in 101.
    return Math.abs(random.nextInt()) % (i + 1);
  }

  /**
   * Draws the lowest digit at x, then steps left by that digit's digits[d][2] plus spacing, so x
   * is where the last digit sits; 305 draws 5, then 0, then 3 further left. 0 draws a single
   * digit.
   */
  private static void drawNumber(int number, int x, int y, byte[][] digits, int value, int spacing, int offset) {
    while (true) {
      int d = number % 10;
      Painter.drawSprite(value, x, y, digits[number % 10], 36, (byte) 0, offset);
      if (number / 10 > 0) {
        number /= 10;
        x -= (digits[d][2] + spacing);
      } else
        break;
    }

    return;
  }

  /**
   * Runs one setup stage per call, chosen by code: 10 resets the round state, 30 builds the seats
   * and refills the wall, 40 rolls the two-seat bonus or flowers, 4 picks the table style, and 60
   * finishes.
   */
  public final boolean advanceSetup(int paramInt) {
    boolean bool = false;
    MahjongTable localMahjongTable = this;


    switch (paramInt) {
      case 10: //开始局
        localMahjongTable.mode = 0;
        localMahjongTable.selectedIndex = -1;
        localMahjongTable.resetTurn();
        localMahjongTable.bonus = 0;
        // Reads rewardLevels before rewardLevels[1] is overwritten below; with levelIndex 1, seat
        // 0 gets the old value.
        localMahjongTable.lockedSlots[0] = localMahjongTable.rewardLevels[localMahjongTable.levelIndex];

        if (GameScreen.gameMode == localMahjongTable.levelIndex) GameScreen.gameMode += 1;
        localMahjongTable.lockedSlots[1] = GameScreen.gameMode;
        localMahjongTable.rewardLevels[1] = GameScreen.gameMode;

        localMahjongTable.canvas.heroScores[0][0] = 10000;
        localMahjongTable.canvas.heroScores[0][1] = localMahjongTable.levelIndex;
        // Scales with the level reached, e.g. gameMode 2 gives 30000.
        localMahjongTable.canvas.heroScores[1][0] = 10000 * (GameScreen.gameMode + 1);
        localMahjongTable.canvas.heroScores[1][1] = GameScreen.gameMode;


        localMahjongTable.chosenCard = -1;
        localMahjongTable.actingSlot = -1;

        localMahjongTable.discardPile = new int[]{-1, -1, -1, -1};
        localMahjongTable.discardPile[0] = randomUpTo(26);
        // Rolls 0 to 26 and moves 0, 9 and 18 up to 1, 10 and 19, so the first discard is never a
        // multiple of 9.
        if (localMahjongTable.discardPile[0] % 9 == 0) {
          localMahjongTable.discardPile[0] += 1;
        }
        localMahjongTable.chowSeat = -1;
        localMahjongTable.lastTarget = -1;


        localMahjongTable.actionTimer = 0;
        localMahjongTable.gameOver = false;


        // With two players dealerIndex keeps its earlier value.
        if (localMahjongTable.playerCount == 3) {
          localMahjongTable.dealerIndex = 2;
        } else if (localMahjongTable.playerCount == 4) {
          localMahjongTable.dealerIndex = 3;
        }
        // Only the two-seat layout is built here, yet case 30 reads these arrays for every seat.
        if (localMahjongTable.playerCount == 2) {
          localMahjongTable.boardLeft = 12;
          localMahjongTable.boardTop = 18;
          GameScreen.loadTable(localMahjongTable.canvas.tableData);
          localMahjongTable.flags = new boolean[]{true, false};
          localMahjongTable.discardBuffer = new int[]{0, 6};
          localMahjongTable.handMatrix = new int[][]{{146, 120}};
        }

        break;

      case 30: //新建Round
        localMahjongTable.currentPlayer2 = 0;

        players = new Round[localMahjongTable.playerCount];
        int i = 0;
        while (i < players.length) {
          // Seat 0 takes zero offsets and seat i uses handMatrix row i - 1, so flags,
          // discardBuffer and lockedSlots need one entry per seat and handMatrix one row fewer.
          players[i] = new Round(
              localMahjongTable.lockedSlots[i],
              localMahjongTable.flags[i],
              localMahjongTable.discardBuffer[i],
              i == 0 ? 0 : localMahjongTable.handMatrix[(i - 1)][0],
              i == 0 ? 0 : localMahjongTable.handMatrix[(i - 1)][1],
              localMahjongTable.playerCount,
              i
          );
          localMahjongTable.hpList[i] = 80;
          i++;
        }

        if (GameScreen.lastMenuIndex != 0) {
          players[0].setChoice(playerPortrait);
          players[1].setChoice(portraitIndex);
        } else {
          portraitIndex = drawnTile;
          players[0].setChoice(0);
          players[1].setChoice(portraitIndex);
        }

        if (GameScreen.lastMenuIndex == 0) {
          // drawnTile 1 to 5 sets seat 1's limit, doubling from 10000 up to 160000; other values
          // leave the limits Round set.
          switch (drawnTile) {
            case 1:
              players[0].limit = 10000;
              players[1].limit = 10000;
              break;
            case 2:
              players[1].limit = 20000;
              break;
            case 3:

              players[1].limit = 40000;
              break;
            case 4:

              players[1].limit = 80000;
              break;
            case 5:
              players[1].limit = 160000;
          }

          // Overrides the limit set just above, including the 10000 for drawnTile 1 when bestScore
          // is above 50000.
          if ((bestScore > 50000) || (drawnTile > 1)) players[0].limit = bestScore;
        } else if (lastCardIndex > 0) {
          players[0].limit = lastCardIndex;
        }

        // Four copies of each of 34 kinds (9 + 9 + 9 + 7), 136 tiles; refilled before each round
        // so that case 40 subtracts from a full wall.
        localMahjongTable.countsLow = new int[]{4, 4, 4, 4, 4, 4, 4, 4, 4};
        localMahjongTable.countsMid = new int[]{4, 4, 4, 4, 4, 4, 4, 4, 4};
        localMahjongTable.countsHigh = new int[]{4, 4, 4, 4, 4, 4, 4, 4, 4};
        localMahjongTable.countsSpecial = new int[]{4, 4, 4, 4, 4, 4, 4};

        localMahjongTable.cardVariant = 0;
        // currentPlayer and focusPlayer both start at seat 0, copied from cardVariant.
        localMahjongTable.currentPlayer = localMahjongTable.cardVariant;
        localMahjongTable.focusPlayer = localMahjongTable.cardVariant;
        localMahjongTable.drawCount2 = 4;
        localMahjongTable.roundCount = 0;

        int m = 0;
        while (m < players.length) {
          players[m].reset();
          m++;
        }

        //重置鼠标
        localMahjongTable.cardCursor = 0;
        // One selection flag per hand position, 14 in all.
        localMahjongTable.cardSelected = new boolean[14];


        break;

      case 40:
        if (players.length == 2) {
          if (localMahjongTable.bonus == 0) {
            int i2 = randomUpTo(100);
            if (i2 < 5) {
              localMahjongTable.bonus = 1000;
            }
          }
          localMahjongTable.flowerCount = 0;
          // Flowers are rolled only when no bonus is set, so at most one of the two wall removals
          // applies in this stage.
          if (localMahjongTable.bonus == 0) {
            int i3 = randomUpTo(100);
            if (i3 < 10) {
              localMahjongTable.flowerCount = (byte) 3;
            }
          }
          localMahjongTable.lastTile2 = (byte) 0;

          localMahjongTable.blockedTiles = new byte[]{-1, -1, -1};
          // Ranges over 0 to 11, so combos needs 12 rows of at least 11 tile numbers.
          localMahjongTable.comboIndex = randomUpTo(11);

          // Takes the 11 tiles of the chosen combo out of the wall counts; tile numbers 34 and
          // above take nothing out.
          if (localMahjongTable.bonus > 0) {
            int i5 = 0;
            while (i5 < 11) {
              if (localMahjongTable.combos[localMahjongTable.comboIndex][i5] < 9) {
                localMahjongTable.countsLow[localMahjongTable.combos[localMahjongTable.comboIndex][i5]] -= 1;
              } else if (localMahjongTable.combos[localMahjongTable.comboIndex][i5] < 18) {
                localMahjongTable.countsMid[(localMahjongTable.combos[localMahjongTable.comboIndex][i5] - 9)] -= 1;
              } else if (localMahjongTable.combos[localMahjongTable.comboIndex][i5] < 27) {
                localMahjongTable.countsHigh[(localMahjongTable.combos[localMahjongTable.comboIndex][i5] - 18)] -= 1;
              } else {
                if (localMahjongTable.combos[localMahjongTable.comboIndex][i5] < 34) {
                  localMahjongTable.countsSpecial[(localMahjongTable.combos[localMahjongTable.comboIndex][i5] - 27)] -= 1;
                }
              }
              i5++;
            }
          }

          if (localMahjongTable.flowerCount > 0) {
            // Leaves one copy each of tiles 31, 32 and 33.
            localMahjongTable.countsSpecial[4] -= 3;
            localMahjongTable.countsSpecial[5] -= 3;
            localMahjongTable.countsSpecial[6] -= 3;
          }
        }



        break;

      case 4:
        if (GameScreen.lastMenuIndex != 0) {
          // Ranges over 1 to 5; drawScreen picks the background from it, and in menu 0 it
          // overwrites this with drawnTile every frame.
          localMahjongTable.extraDraws = (randomUpTo(4) + 1);
        }
        // 0 to 4 picks one of five styles: styleImage 5 + j2, styleIndex j2, tileImageId 52 + j2,
        // the last used for the wall backs.
        int j2 = randomUpTo(4);

        System.out.println("temp::::" + j2);

        switch (j2) {
          case 0:

            localMahjongTable.styleImage = 5;
            localMahjongTable.styleIndex = 0;
            localMahjongTable.tileImageId = 52;
            break;
          case 1:

            localMahjongTable.styleImage = 6;
            localMahjongTable.styleIndex = 1;
            localMahjongTable.tileImageId = 53;
            break;
          case 2:

            localMahjongTable.styleImage = 7;
            localMahjongTable.styleIndex = 2;
            localMahjongTable.tileImageId = 54;
            break;
          case 3:

            localMahjongTable.styleImage = 8;
            localMahjongTable.styleIndex = 3;
            localMahjongTable.tileImageId = 55;
            break;
          case 4:

            localMahjongTable.styleImage = 9;
            localMahjongTable.styleIndex = 4;
            localMahjongTable.tileImageId = 56;
        }



        break;

      case 60:
        bool = true;

        break;
    }

    // Only stage 60 reports setup as done; every other code, unknown ones included, returns false
    // after a garbage collection request.
    if (bool) {
      return true;
    }
    System.gc();
    return false;
  }

  public final void resetTurn() {
    this.handSize = (byte) 0;
    this.lastSeat = (byte) 0;
    Painter.reset();
  }



  private static int animTicks;


  private void drawScreen() {
    Painter.drawImage(
        120,

        0,
        320 - GameScreen.imageHeight((short) 120),

        20,
        (byte) 0,

        130
    );
    switch (GameScreen.lastMenuIndex) {
      case 0:
        Painter.drawStyledText((byte) 4, "按0键进入道具商城。", this.screenWidth, 5, 20, 0, 16711680, 200);

        // Scrolls the hint one pixel per frame and restarts at 240 once the whole text has left
        // the left edge.
        this.screenWidth--;
        if (this.screenWidth < -GameScreen.smallFont.stringWidth("按0键进入道具商城。")) {
          this.screenWidth = 240;
        }

        this.extraDraws = drawnTile;
    }

    switch (this.extraDraws) {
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

    // Everything below is drawn only in two-seat games with debugMode on; animTicks still counts
    // every frame.
    if ((this.playerCount != 2) || (!debugMode)) {
      return;
    }

    if (this.gameOver) {
      Painter.drawImage(115, 167, 180, 20, (byte) 0, 99);


      drawNumber(players[0].limit, 228, 193, digitImages, 91, 1, 99);

      int i8;
      for (int i7 = 0; i7 < 5; i7++)
        if (!this.itemSelected[i7])
          if (this.boughtFlags[i7]) {
            if ((i7 == 0) || (i7 == 4)) {
              Painter.drawImage(30, 25 + i7 * 34, 281, 20, (byte) 0, 100);
            } else {
              Painter.drawImageRegion(31, 25 + i7 * 34, 276, GameScreen.frameCount % 2 == 0 ? 20 : 0, 0, 20, 15, 20, (byte) 0, 100);
            }

          } else {
            Painter.drawImage(30, 25 + i7 * 34, 281, 20, (byte) 0, 100);
          }
        else {
          Painter.drawImageRegion(32, 10 + i7 * 34, 269, this.iconFrame * (Painter.getImage(32).getWidth() / 3),
              0, Painter.getImage(32).getWidth() / 3, 24, 20, (byte) 0, 100);


          // The frame advances every third frame and stops at 2, after which the item's icon, one
          // fifth of image 33, is drawn over it.
          if (GameScreen.frameCount % 3 == 0) this.iconFrame += 1;
          if (this.iconFrame >= 2) {
            this.iconFrame = 2;
            i8 = (Painter.getImage(33).getWidth() / 5);
            Painter.drawImageRegion(33, 24 + i7 * 34, 274, i7 * i8, 0, i8, Painter.getImage(33).getHeight(), 20, (byte) 0, 101);
          }
        }
      // Stage 1 marks only dialogIndex as selected; stage 2 opens its detail dialog.
      if (this.delayTicks == 1) {
        for (int i9 = 0; i9 < 5; i9++) {
          if (i9 == this.dialogIndex) {
            this.itemSelected[this.dialogIndex] = true;
          } else {
            this.itemSelected[i9] = false;
          }
        }

        Painter.drawImageRegion(13, 20 + this.dialogIndex * 34, 264, this.counter * 13, 0, 13, 21, 36, (byte) 0, 105);
      } else if (this.delayTicks == 2) {
        // The frame that creates the item draws no dialog, which appears from the next frame on.
        // effectType equals dialogIndex, one entry per shop slot 0 to 4.
        if (this.currentItem == null) {
          System.out.println("新建道具...");
          this.currentItem = new PurchaseEffect();
          int i10 = this.dialogIndex;
          PurchaseEffect localPurchaseEffect = this.currentItem;
          localPurchaseEffect.effectType = i10;
          switch (i10) {
            case 0:
              localPurchaseEffect.label = "激将计";
              localPurchaseEffect.note = "出牌阶段使用，使对手怒气清0。";
              localPurchaseEffect.cost = 500;
              break;
            case 1:
              localPurchaseEffect.note = "失败时可将损失的金币降为0，不可与将计就计同时使用。";
              localPurchaseEffect.label = "空城计";
              localPurchaseEffect.cost = 2000;
              break;
            case 2:
              localPurchaseEffect.label = "将计就计";
              localPurchaseEffect.note = "失败时可将士气降低减为0，不可与空城计同时使用。";
              localPurchaseEffect.cost = 2000;
              break;
            case 3:
              localPurchaseEffect.label = "乘胜追击";
              localPurchaseEffect.note = "获胜后使用可使获得的奖励加倍，对手损失不变。";
              localPurchaseEffect.cost = 2000;
              break;
            case 4:
              localPurchaseEffect.label = "蓄势待发";
              localPurchaseEffect.note = "出牌阶段使用，使自己的怒气变满。";
              localPurchaseEffect.cost = 1000;
              break;
          }

        } else {
          PurchaseEffect localPurchaseEffect = this.currentItem;
          Painter.drawRect((byte) 1, (240 - this.dialogWidth) / 2, (320 - this.dialogHeight) / 2, this.dialogWidth, this.dialogHeight, true, 20, 16777215, 100);
          // Grows 18 per frame up to 160 while staying centred on the 240 by 320 screen; from 0 it
          // reaches full size after nine frames, and only then is the text drawn.
          this.dialogWidth += 18;
          this.dialogHeight += 18;
          if (this.dialogWidth >= 160) {
            this.dialogWidth = 160;
            this.dialogHeight = 160;
            Painter.drawRect((byte) 1, (240 - this.dialogWidth) / 2 + 2, (320 - this.dialogHeight) / 2 + 2, 155, 155, false, 20, 0, 101);
            Painter.drawText((byte) 4, localPurchaseEffect.label, (240 - GameScreen.smallFont.stringWidth(localPurchaseEffect.label)) / 2, 85, 20, 0, 102);
            String[] arrayOfString = GameScreen.wrapText(localPurchaseEffect.note, 150);
            for (int i12 = 0; i12 < arrayOfString.length; i12++) {
              Painter.drawText((byte) 4, arrayOfString[i12], 45, 85 + GameScreen.smallFont.getHeight() + i12 * GameScreen.smallFont.getHeight(), 20, 0, 102);
            }
            // While messageTimer is positive the error text blinks and the timer counts down each
            // frame.
            if (this.messageTimer > 0) {
              if ((!this.boughtFlags[1]) && (!this.boughtFlags[2])) {
                this.dialogMessage = "金钱不足,等有钱了再来吧!";
              } else {
                this.dialogMessage = "该道具已使用或存在同类型道具.";
              }
              if (this.messageTimer > -1) this.messageTimer -= 1;
            } else {
              this.dialogMessage = ("需要金钱:" + localPurchaseEffect.cost);
            }
            String[] arrayOfString2 = GameScreen.wrapText(this.dialogMessage, 150);
            for (int i13 = 0; i13 < arrayOfString2.length; i13++) {
              Painter.drawText((byte) 4,
                  arrayOfString2[i13], 45, 83 + (arrayOfString.length + 1) * GameScreen.smallFont.getHeight() + i13 * GameScreen.smallFont.getHeight(),

                  20, this.messageTimer > 0 ? GameScreen.frameCount % 2 == 0 ? 267386880 : 0 : 9469706, 102);
            }

            // The highlighted choice blinks red on even frames; confirmPending highlights 是,
            // otherwise 否.
            Painter.drawText((byte) 4, "是", 60, 240 - GameScreen.smallFont.getHeight() - 5, 20, this.confirmPending ? GameScreen.frameCount % 2 == 0 ? 16711680 : 0 : 0, 102);

            Painter.drawText((byte) 4, "否", 172, 240 - GameScreen.smallFont.getHeight() - 5, 20, this.confirmPending ? 0 : GameScreen.frameCount % 2 == 0 ? 16711680 : 0, 102);
          }
        }
      }
    }

    for (int i8 = 0; i8 < this.discardPile.length; i8++) {
      // Slots holding -1 are empty.
      if (this.discardPile[i8] >= 0) {
        drawTile(this.discardPile[i8], 25 + i8 * 12, 154, true, 50, false, false);
      }
    }
    int i2;
    // Two rows of 16 wall backs, 16 pixels apart.
    for (int j = 0; j < 2; j++)
      for (i2 = 0; i2 < 16; i2++) {
        Painter.drawImage(this.tileImageId, 25 + i2 * 12, 144 + (j << 4) - 4, 20, (byte) 0, 0);
      }
    // Seat 0's win banner sits near the bottom; seat 1's sits near the top and appears only once
    // animDelay is 0.
    if (players[0].won) {
      this.boardTop = 26;
      Painter.drawImage(93, (240 - Painter.getImage(93).getWidth()) / 2, 320 - this.boardTop - 10, 36, (byte) 0, 50);
    }

    if ((animDelay == 0) && (players[1].won)) {
      this.boardTop = 26;
      Painter.drawImage(93, (240 - Painter.getImage(93).getWidth()) / 2, this.boardTop + 10, 20, (byte) 0, 50);
    }




  }








}
