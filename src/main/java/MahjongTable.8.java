import javax.microedition.lcdui.Graphics;

public final class MahjongTable {
  byte activeIndex = 0;

  private int menuIndex = 0;
  int actionSlot = -1;

  static int currentSeat;
  private boolean waitingForReshuffle;
  private boolean canDiscard = true;

  private long timestamp;
  public static boolean debugMode = false;
  private int[][][] boardState;
  private GameScreen canvas;
  byte playerCount;
  /**
   * players and currentSeat are static, so they are shared by every table.
   */
  static Round[] players;
  private int[] lockedSlots;
  private int[] discardBuffer;
  private int[][] handMatrix;
  private int[] countsSpecial;
  private int[] countBuffer;
  private int bonus;
  private byte screenState;
  private byte actionCursor;
  private byte cardVariant;
  private byte focusPlayer;
  private byte nextPlayer;
  private int extraTurn;
  private byte chosenCard;
  private byte actingPlayer;
  private byte pickIndex;
  private byte handSize;
  private byte lastSeat;

  private static int animDelay = 0;
  private static int pendingTarget = 0;
  private static int frameCounter;
  private int activeMenu;
  private byte actionTimer;
  private int actingSlot;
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

  static int animFrame3;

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
  int counter;
  private int buttonX;
  private int buttonWidth;
  byte currentPlayer2;
  private static int blinkCounter;
  private int[][] bestGroups;
  private int[] chowPositions;
  private int[] discardCards;
  private byte blinkPhase;
  private static boolean rewardPending;
  int countN;
  private boolean[] hasPassed;
  private int pendingAction;
  int countO;
  private boolean menuActive;
  private int lastClaimSeat;
  private byte actionType;

  private boolean[] cardSelected;
  private byte cardCursor;
  private byte deckCount;
  private byte boardLeft;
  private byte boardTop;
  static int animTick;

  static int portraitIndex;

  static byte countU;
  static byte[] rewardLevels;

  /**
   * Stores value as pick, then writes chosenCard (not value) into the first empty cell (-1) and
   * records that slot in width. With no empty cell, cells and width stay unchanged.
   */
  private void assignSlot(int value, int index) {
    players[index].pick = value;
    for (int slot = 0; slot < players[index].cells.length; slot++) {
      if (players[index].cells[slot] == -1) {
        players[index].cells[slot] = chosenCard;
        players[index].width = slot;
        // Setting slot to the length ends the loop after the first empty cell.
        slot = players[index].cells.length;
      }
    }
  }

  // Steps through the hand (wrapping around) until an index whose tile starts one of the best groups.
  private int findNextValidIndex(int index, boolean backward) {
    // valid is never set back to 1, so the loop ends at the first index whose tile leads a group.
    // If no hand tile and not the last-drawn tile heads an entry of bestGroups, the loop never
    // ends; an empty bestGroups does the same.
    int valid = 1;
    do {
      // Indices run from 0 to handTileCount(0) inclusive, and the top index stands for
      // players[0].last. Stepping past either end wraps: with 13 tiles, 13 forward becomes 0 and 0
      // backward becomes 13.
      if ((index += backward ? -1 : 1) > this.handTileCount(0)) {
        index = 0;
      }
      if (index < 0) {
        index = this.handTileCount(0);
      }
      int tile;
      if (index == this.handTileCount(0)) {
        tile = players[0].last;
      } else {
        tile = this.tileAtRank(index, 0);
      }
      for (int k = 0; k < this.bestGroups.length; k++) {
        if (this.bestGroups[k][0] == tile) {
          valid = 0;
        }
      }
    } while (valid != 0);
    return index;
  }

  /**
   * A positive seat only records the claim kind and seat for paint; screenState is left alone.
   */
  public final void setAction(int kind, int seat) {
    if (seat > 0) {
      this.actionType = (byte) kind;
      this.lastClaimSeat = seat;
      return;
    }
    this.screenState = (byte) kind;
    switch (this.screenState) {
      case 33:
        // Moves actionCursor to the previous slot whose seen flag is set, wrapping from below 0 to
        // 4. It steps before testing, so if only the current slot is seen it comes back to it. If
        // none of seen[0..4] is set, it never returns.
        do {
          if (--this.actionCursor < 0) {
            this.actionCursor = 4;
            System.out.println(new StringBuffer("cpgthIndex::").append(this.actionCursor).toString());
          }
        } while (!players[0].seen[this.actionCursor]);
        break;
      default:
        break;
    }

  }

  /**
   * Draws only while GameScreen.lastSelected is 0. Besides drawing, it advances timers, slides,
   * the action step and player state, so each call is one game frame.
   */
  public final void paint(Graphics graphics) {
    switch (GameScreen.lastSelected) {
      case 0:
        {
          MahjongTable table = this;
          // The null check covers only this animation step; the code below expects players to be
          // set.
          if (players != null && players[currentSeat].animating > 0) {
            // In mode 0 the animation always plays on players[0], picking 0, 1, 2 or 4 for countN
            // 0..3. In other modes the current seat plays its own choice.
            if (players[currentSeat].mode == 0) {
              switch (table.countN) {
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
              players[currentSeat].drawAnimation(players[currentSeat].choice);
              players[currentSeat].animating--;
            }
          }
          if (table.menuActive) {
            MahjongTable table1 = table;
            // 25 * countO + (8 - countO) is 24 px per row plus 8, so four rows give 104. ss holds
            // four labels, so countO must not exceed 4.
            int height = 25 * table1.countO + (8 - table1.countO);
            int left = 240 - table1.pendingAction;
            Painter.drawBox((byte) 1, left, 210, 80, height, true, 20, 13368559, 400);
            Painter.drawBox((byte) 1, left, 210, 80, height, false, 20, 5374044, 400);
            Painter.drawBox((byte) 1, left + 2, 212, 76, height - 4, false, 20, 5374044, 400);
            String[] ss = new String[]{"单刀赴会", "万夫莫开", "一身是胆", "百步穿杨"};
            for (int slot = 0; slot < table1.countO; slot++) {
              if (slot == table1.countN) {
                Painter.drawBox((byte) 1, 250 - table1.pendingAction, 220 + slot * 22, 60, 15, true, 20, 170898, 400);
              }
              if (table1.hasPassed[slot]) {
                Painter.drawText((byte) 4, ss[slot], 255 - table1.pendingAction, 219 + slot * 22, 20, 113153, 400);
              } else {
                Painter.drawText((byte) 4, ss[slot], 255 - table1.pendingAction, 219 + slot * 22, 20, 10066585, 400);
              }
            }
            // pendingAction is the slide-in offset. It grows by 20 px per frame up to 80, so the
            // menu reaches left = 160 after four frames and stays there.
            table1.pendingAction += 20;
            if (table1.pendingAction > 80) {
              table1.pendingAction = 80;
            }
          }
          if (MahjongTable.animDelay > 0) {
            MahjongTable table1 = table;
            // Targets 4 and 5 draw the portrait on layer 110. Targets 0 to 2 draw it on layer 101
            // and count frameCounter. Target 3 only queues a job, for dealer 0 or 1, and draws no
            // portrait.
            if (MahjongTable.pendingTarget != 4 && MahjongTable.pendingTarget != 5) {
              if (MahjongTable.pendingTarget == 3) {
                switch (players[table1.activeMenu].dealer) {
                  case 0:
                    // Jobs are queued only on the frame where animDelay equals 17, so each delay
                    // adds its job once. Targets 0, 1 and 2 queue 1, 3 and 5; target 3 queues 8;
                    // targets 4 and 5 queue 0 and 9.
                    if (MahjongTable.animDelay == 17) {
                      MahjongTable.addJob(80, 130, 8, 0, 300);
                    }
                    break;
                  case 1:
                    if (MahjongTable.animDelay == 17) {
                      MahjongTable.addJob(80, 130, 8, 0, 300);
                    }
                    break;
                  default:
                    break;
                }
              } else {
                if (MahjongTable.pendingTarget == 0) {
                  if (MahjongTable.animDelay == 17) {
                    MahjongTable.addJob(80, 130, 1, 0, 300);
                  }
                } else if (MahjongTable.pendingTarget == 1) {
                  if (MahjongTable.animDelay == 17) {
                    MahjongTable.addJob(80, 130, 3, 0, 300);
                  }
                } else if (MahjongTable.pendingTarget == 2 && MahjongTable.animDelay == 17) {
                  MahjongTable.addJob(80, 130, 5, 0, 300);
                }
                // The portrait index comes from portraitIndex when nextPlayer is 1, and from
                // animTick otherwise.
                if (table1.nextPlayer == 1) {
                  switch (MahjongTable.portraitIndex) {
                    case 0:
                      // The portrait is centred vertically on the 320 px screen, so a 200 px image
                      // lands at y = 60. Indices 0 to 5 pick images 58, 60, 63, 66, 69 and 72; any
                      // other value draws nothing.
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
                  switch (MahjongTable.animTick) {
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
              if (MahjongTable.animDelay == 17) {
                if (MahjongTable.pendingTarget == 4) {
                  MahjongTable.addJob(80, 130, 0, 0, 300);
                } else {
                  MahjongTable.addJob(80, 130, 9, 0, 300);
                }
              }
              // Here the choice between portraitIndex and animTick depends on extraTurn being 1.
              if (table1.extraTurn == 1) {
                switch (MahjongTable.portraitIndex) {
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
                switch (MahjongTable.animTick) {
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
          // This runs in the same frame as the text pick below. The timer is 11 here and drops to
          // 10 at the decrement, and the text for the same kind is chosen right after. Kind 12
          // maps to pending action 5 and kind 5 to 4.
          if (table.actionTimer == 11) {
            int kind = table.actionKind;
            MahjongTable table1 = table;
            switch (kind) {
              case 3:
                table1.setPendingAction(0, table1.focusPlayer);
                break;
              case 4:
                table1.setPendingAction(1, table1.nextPlayer);
                break;
              case 5:
              case 12:
                table1.setPendingAction(kind == 12 ? 5 : 4, table1.actingPlayer);
                switch (table1.actingPlayer) {
                  case 0:
                    table1.actionStep = 1;
                    break;
                  case 1:
                    if (table1.playerCount == 2 && players[0].dealer == 0) {
                      // Zeroing the timer here also skips the bubble for this frame, because the
                      // block below needs actionTimer > 0. actionStep keeps its old value.
                      table1.actionTimer = 0;
                      break;
                    }
                    table1.actionStep = 2;
                    break;
                  case 2:
                    // 3 % playerCount gives step 1 with two players, 0 with three and 3 with four.
                    table1.actionStep = (byte) (3 % table1.playerCount);
                    break;
                  case 3:
                    table1.actionStep = 1;
                    break;
                  default:
                    break;
                }
                break;
              case 11:
                table1.setPendingAction(2, 0);
                break;
              default:
                break;
            }
          }
          if (table.actionTimer > 0) {
            table.actionTimer--;
            int kind = table.actionKind;
            int x = GameScreen.originX;
            int y = GameScreen.originY;
            MahjongTable table1 = table;
            // Slot 0 ignores the screen origin and uses (-80, 160), so its box lands at (5, 210).
            if (table.actingSlot == 0) {
              x = -80;
              y = 160;
            }
            if (table1.actionTimer == 10) {
              switch (kind) {
                case 1:
                  // currentText changes only on the frame the timer reads 10. Other frames, and
                  // kinds not listed, redraw whatever text was set last.
                  table1.currentText = table1.skillDescriptions[players[table1.actingSlot].mode][randomUpTo(2)];
                  break;
                case 3:
                  table1.currentText = table1.mealLines[players[table1.actingSlot].mode];
                  break;
                case 4:
                  table1.currentText = table1.pungLines[players[table1.actingSlot].mode];
                  break;
                case 5:
                case 12:
                  table1.currentText = table1.kongLines[players[table1.actingSlot].mode];
                  break;
                case 10:
                  table1.currentText = table1.skillNames[table1.lastArg];
                  break;
                case 11:
                  table1.currentText = table1.kindNames[players[table1.actingSlot].mode];
                  break;
                case 13:
                  table1.currentText = table1.idleLines[players[table1.actingSlot].mode];
                  break;
                default:
                  break;
              }
            }
            table1.wrappedLines = GameScreen.wrapText(table1.currentText, 140);
            Painter.drawBox((byte) 1, x + 85, y + 50, 150, 22 * table1.wrappedLines.length, true, 20, 11992765, 55);
            Painter.drawBox((byte) 1, x + 85, y + 50, 150, 22 * table1.wrappedLines.length, false, 20, 5571128, 56);
            for (int k = 0; k < table1.wrappedLines.length; k++) {
              // A single line is drawn from its centre at x + 160, and several lines from the left
              // edge at x + 90. The values 17 and 20 match the Graphics TOP|HCENTER and TOP|LEFT
              // anchors.
              Painter.drawText((byte) 4, table1.wrappedLines[k], x + (table1.wrappedLines.length == 1 ? 160 : 90), y + 52 + k * GameScreen.smallFont.getHeight(), table1.wrappedLines.length == 1 ? 17 : 20, 0, 56);
            }
            if (table.actionTimer <= 0 && table.actionStep != -1) {
              MahjongTable table2;
              byte step;
              if (table.playerCount == 2) {
                table2 = table;
                step = (byte) (table2.actionStep + 1);
              } else {
                table2 = table;
                // With three or four players the step wraps back to 1 after a limit that depends
                // on actingPlayer. Seats 0 and 1 count to 4 with four players or 3 otherwise;
                // later seats count to 3 or 2. Example: with four players and actingPlayer 2, step
                // 3 becomes 1. With two players the step only grows.
                step = table.actionStep < (table.actingPlayer < 2 ? table.playerCount == 4 ? 4 : 3 : table.playerCount == 4 ? 3 : 2) ? (byte) (table.actionStep + 1) : (byte) 1;
              }
              table2.actionStep = step;
            }
          }
          // Overview of every seat's tiles. The bottom seat, and the dealer-2 seat with four
          // players, use rows of 6; the side seats use rows of 4. Phase 10 shows the first 12
          // slots of each seat, and phase 5 shows slots from 12 on, moved up to row 0. Any other
          // phase shows every slot.
          if (table.blinkPhase > 0) {
            int originX = GameScreen.originX;
            int originY = GameScreen.originY;
            int x = originX;
            MahjongTable table1 = table;
            table.drawScreen();
            int length = players[0].cells.length;
            for (int slot = 0; slot < length; slot++) {
              // Cells fill from the front, so the first -1 ends the seat.
              if (players[0].cells[slot] == -1) {
                slot = length;
              } else if ((table1.blinkPhase != 10 || slot / 6 < 2) && (table1.blinkPhase != 5 || slot / 6 >= 2)) {
                boolean selected = false;
                for (int k = 0; k < players[0].sequence.length; k++) {
                  if (slot == players[0].sequence[k]) {
                    selected = true;
                  }
                }
                // Example: in phase 5, slot 14 sits at column 2 (x + 77) and row (14 - 12) / 6 =
                // 0.
                table1.drawTile(players[0].cells[slot], x + 53 + (slot % 6 == 0 ? 0 : slot % 6 * 12), originY + 172 + 18 + (table1.blinkPhase == 5 ? (slot - 12) / 6 : slot / 6) * 18, true, 10, false, selected);
              }
            }
            if (table1.playerCount == 4) {
              int cellCount = 0;
              int cellSeat = 0;
              // The last seat with dealer 2 is used. If there is none, cellCount stays 0 and
              // nothing is drawn there.
              for (int seat = 0; seat < players.length; seat++) {
                if (players[seat].dealer == 2) {
                  cellCount = players[seat].cells.length;
                  cellSeat = seat;
                }
              }
              for (int slot = 0; slot < cellCount; slot++) {
                if (players[cellSeat].cells[slot] == -1) {
                  slot = cellCount;
                } else if ((table1.blinkPhase != 10 || slot / 6 < 2) && (table1.blinkPhase != 5 || slot / 6 >= 2)) {
                  boolean selected = false;
                  for (int k = 0; k < players[cellSeat].sequence.length; k++) {
                    if (slot == players[cellSeat].sequence[k]) {
                      selected = true;
                    }
                  }
                  table1.drawTile(players[cellSeat].cells[slot], x + 53 + (slot % 6 == 0 ? 0 : slot % 6 * 12), originY + 18 + (table1.blinkPhase == 5 ? (slot - 12) / 6 : slot / 6) * 18, true, 10, false, selected);
                }
              }
            }
            int wallCount = 0;
            int wallSeat = 0;
            for (int cellSeat = 0; cellSeat < players.length; cellSeat++) {
              if (players[cellSeat].dealer == 1) {
                wallCount = players[cellSeat].cells.length;
                wallSeat = cellSeat;
              }
            }
            for (int slot = 0; slot < wallCount; slot++) {
              if (players[wallSeat].cells[slot] == -1) {
                slot = wallCount;
              } else if ((table1.blinkPhase != 10 || slot / 4 < 3) && (table1.blinkPhase != 5 || slot / 4 >= 3)) {
                boolean selected = false;
                for (int k = 0; k < players[wallSeat].sequence.length; k++) {
                  if (slot == players[wallSeat].sequence[k]) {
                    selected = true;
                  }
                }
                table1.drawTile(players[wallSeat].cells[slot], x + 128 + (slot % 4 == 0 ? 0 : slot % 4 * 12), originY + 72 + 18 + (table1.blinkPhase == 5 ? (slot - 12) / 4 : slot / 4) * 18, true, 10, false, selected);
              }
            }
            int lastCount = 0;
            for (int cellSeat = 0; cellSeat < players.length; cellSeat++) {
              // wallSeat is reused here for the left column: dealer 3 with four players, dealer 2
              // otherwise.
              if (players[cellSeat].dealer == (table1.playerCount == 4 ? 3 : 2)) {
                lastCount = players[cellSeat].cells.length;
                wallSeat = cellSeat;
              }
            }
            for (int slot = 0; slot < lastCount; slot++) {
              if (players[wallSeat].cells[slot] == -1) {
                slot = lastCount;
              } else if ((table1.blinkPhase != 10 || slot / 4 < 3) && (table1.blinkPhase != 5 || slot / 4 >= 3)) {
                boolean selected = false;
                for (int k = 0; k < players[wallSeat].sequence.length; k++) {
                  if (slot == players[wallSeat].sequence[k]) {
                    selected = true;
                  }
                }
                table1.drawTile(players[wallSeat].cells[slot], x + (slot % 4 == 0 ? 0 : slot % 4 * 12), originY + 72 + 18 + (table1.blinkPhase == 5 ? (slot - 12) / 4 : slot / 4) * 18, true, 10, false, selected);
              }
            }
            // The frames match the tile grids. 72 x 36 is 6 tiles of 12 px by 2 rows of 18 px, and
            // 48 x 54 is 4 tiles by 3 rows.
            Painter.drawBox((byte) 1, x + 53, originY + 172, 72, 36, false, 20, 16777215, 3);
            Painter.drawBox((byte) 1, x, originY + 72, 48, 54, false, 20, 16777215, 3);
            Painter.drawBox((byte) 1, x + 128, originY + 72, 48, 54, false, 20, 16777215, 3);
            if (table1.playerCount == 4) {
              Painter.drawBox((byte) 1, x + 53, originY, 72, 36, false, 20, 16777215, 3);
            }
            Painter.drawText((byte) 4, "翻页", x, originY + 320, 36, 16776960, 10);
            Painter.drawText((byte) 4, "返回", x + 240 - 30, originY + 320, 36, 16776960, 10);
          } else {
            // Screens 0 and 7 draw their own full content and skip the board.
            if (table.screenState != 7 && table.screenState != 0) {
              table.drawScreen();
            }
            if (table.lastClaimSeat > 0) {
              switch (table.actionType) {
                case 1:
                  for (int idx = 0; idx < table.lastSeat; idx++) {
                    table.boardLeft = 16;
                    table.boardTop = 26;
                    table.drawTile(35, table.buttonX + idx * table.boardLeft - 35, table.boardTop + 1, false, 10, true, false);
                  }
                  break;
                case 12:
                  table.drawHandTiles(GameScreen.originX, GameScreen.originY);
                  break;
                default:
                  break;
              }
            }
            switch (table.screenState) {
              case 0:
                {
                  MahjongTable table2 = table;
                  GameMIDlet.frameDelay = 50;
                  Painter.drawBox((byte) 1, 0, 0, 240, 320, true, 20, 0, 0);
                  Painter.drawImage(12, 0, 0, 20, (byte) 0, 0);
                  Painter.drawImage(110, (240 - Painter.getImage(110).getWidth()) / 2, 240, 20, (byte) 0, 0);
                  // drawCount ends one past the highest learned index. Every slot up to it gets
                  // the learned frame, even one that is not learned.
                  for (int idx = 0; idx < table2.learnedSkills.length; idx++) {
                    if (table2.learnedSkills[idx]) {
                      table2.drawCount = idx + 1;
                    }
                  }
                  for (int idx = 0; idx < 6; idx++) {
                    Painter.drawFrame(109, 35 + idx * 29, 260, 0 + idx * 29, 0, 29, 30, 20, (byte) 0, 0);
                  }
                  for (int idx = 0; idx < table2.drawCount; idx++) {
                    Painter.drawFrame(106, 35 + idx * 29, 260, 0 + idx * 29, 0, 29, 30, 20, (byte) 0, 0);
                  }
                  Painter.drawImage(105, 5 + table2.scrollX, 230, 20, (byte) 0, 0);
                  // Slots are 29 px apart, so heroIdx is the slot under scrollX; while sliding, it
                  // is the slot being passed.
                  int heroIdx = table2.scrollX / 29;
                  if (table2.learnedSkills[heroIdx]) {
                    Painter.drawFrame(108, 22 + table2.scrollX, 247, heroIdx * 49, 0, 49, 52, 20, (byte) 0, 0);
                  } else {
                    Painter.drawFrame(107, 22 + table2.scrollX, 247, heroIdx * 49, 0, 49, 52, 20, (byte) 0, 0);
                  }
                  MahjongTable table3 = table2;
                  // scrollX moves 5 px per frame toward 29 * animTick and stops exactly there, and
                  // the flag clears on arrival.
                  if (table2.scrollRight && !table3.scrollLeft) {
                    table3.scrollX += 5;
                    if (table3.scrollX > 29 * MahjongTable.animTick) {
                      table3.scrollX = 29 * MahjongTable.animTick;
                      table3.scrollRight = false;
                    }
                  }
                  if (table3.scrollLeft && !table3.scrollRight) {
                    table3.scrollX -= 5;
                    if (table3.scrollX < 29 * MahjongTable.animTick) {
                      table3.scrollX = 29 * MahjongTable.animTick;
                      table3.scrollLeft = false;
                    }
                  }
                  if (table2.learnedSkills[heroIdx]) {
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
                    // ids covers heroes 1 to 5 only, so hero 0 must be learned whenever this
                    // branch can run.
                    short[] ids = new short[]{62, 65, 68, 71, 74};
                    Painter.drawImage(ids[heroIdx - 1], 10, 0, 20, (byte) 0, 0);
                    Painter.drawImage(103, 150, 70, 20, (byte) 0, 0);
                  }
                  // Heroes 3 to 5 slide the panel in from the right, and heroes 0 to 2 from the
                  // left. With moveStep starting at 0, moveFrames goes 30, 70, 120, 180 and then
                  // clamps. The clamp is 240 from -238 or 236 from 238, so both sides rest at x =
                  // 2.
                  int slideStart = MahjongTable.animTick > 2 ? 238 : -238;
                  int slideDir = MahjongTable.animTick > 2 ? 0 : 1;

                  int rowY = 127;
                  int slideX = slideStart;
                  MahjongTable table4 = table2;
                  if (table2.learnedSkills[MahjongTable.animTick]) {
                    table4.menuLabels = GameScreen.wrapText(Round.texts[MahjongTable.animTick], 220);
                  } else {
                    table4.menuLabels = GameScreen.wrapText("需在剧情模式中击败该武将后才能选择!", 220);
                  }
                  if (slideDir != 0) {
                    Painter.drawImage(22, slideX + table4.moveFrames, rowY, 20, (byte) 0, 0);
                    Painter.drawImage(112, slideX + 140 + table4.moveFrames, rowY + 80, 20, (byte) 0, 0);
                    // At most four wrapped lines show, starting at scrollOffset2. The arrows mark
                    // further lines below or above.
                    for (int menuRow = table4.scrollOffset2; menuRow < (table4.menuLabels.length > 4 ? table4.scrollOffset2 + 4 : table4.menuLabels.length); menuRow++) {
                      Painter.drawText((byte) 4, table4.menuLabels[menuRow], slideX + table4.moveFrames + 8, (rowY + 12) + menuRow * GameScreen.smallFont.getHeight() - table4.scrollOffset2 * GameScreen.smallFont.getHeight(), 20, 0, 101);
                    }
                    if (table4.menuLabels.length > 4 && table4.scrollOffset2 + 4 != table4.menuLabels.length) {
                      GameScreen.drawArrowButton(116, rowY + Painter.getImage(22).getHeight() - 9, 6, false, GameScreen.frameCount % 5 == 0 ? 16711680 : 65280, 1, 0);
                    }
                    if (table4.scrollOffset2 > 0 && table4.scrollOffset2 != 0) {
                      GameScreen.drawArrowButton(116, rowY + 7, 6, false, GameScreen.frameCount % 5 == 0 ? 16711680 : 65280, 0, 0);
                    }
                  } else {
                    Painter.drawImage(22, slideX - table4.moveFrames, rowY, 20, (byte) 0, 0);
                    Painter.drawImage(112, slideX + 140 - table4.moveFrames, rowY + 80, 20, (byte) 0, 0);
                    for (int menuRow = table4.scrollOffset2; menuRow < (table4.menuLabels.length > 4 ? table4.scrollOffset2 + 4 : table4.menuLabels.length); menuRow++) {
                      Painter.drawText((byte) 4, table4.menuLabels[menuRow], slideX - table4.moveFrames + 8, (rowY + 12) + menuRow * GameScreen.smallFont.getHeight() - table4.scrollOffset2 * GameScreen.smallFont.getHeight(), 20, 0, 101);
                    }
                    if (table4.menuLabels.length > 4 && table4.scrollOffset2 + 4 != table4.menuLabels.length) {
                      GameScreen.drawArrowButton(116, rowY + Painter.getImage(22).getHeight() - 9, 6, false, GameScreen.frameCount % 5 == 0 ? 16711680 : 65280, 1, 0);
                    }
                    if (table4.scrollOffset2 > 0 && table4.scrollOffset2 != 0) {
                      GameScreen.drawArrowButton(116, rowY + 7, 6, false, GameScreen.frameCount % 5 == 0 ? 16711680 : 65280, 0, 0);
                    }
                  }
                  table4.moveStep += 10;
                  table4.moveFrames += 20 + table4.moveStep;
                  if (table4.moveFrames > (slideDir != 0 ? 240 : 236)) {
                    table4.moveFrames = slideDir != 0 ? 240 : 236;
                  }
                  GameScreen.drawCurtain(true, true, 0, 0, 0, 0);
                  // While rewardPending is set, aiLevel counts frames. After six frames, the
                  // reward levels plus 1 are copied into lockedSlots[1..countU] and the frame
                  // delay goes back from 50 to 100. Only at that point can a learned hero move the
                  // canvas to state 1.
                  if (MahjongTable.rewardPending) {
                    table2.aiLevel++;
                  }
                  if (table2.aiLevel > 5) {
                    table2.aiLevel = 0;
                    MahjongTable.rewardPending = false;
                    for (int idx = 1; idx < MahjongTable.countU + 1; idx++) {
                      table2.lockedSlots[idx] = MahjongTable.rewardLevels[idx - 1] + 1;
                    }
                    MahjongTable.countU = 0;
                    GameMIDlet.frameDelay = 100;
                    table2.scrollX = 0;
                    if (table2.learnedSkills[MahjongTable.animTick]) {
                      table2.canvas.changeState((byte) 1);
                    }
                  }
                  break;
                }
              case 1:
                {
                  for (int idx = 0; idx < table.handSize; idx++) {
                    table.boardLeft = 16;
                    table.boardTop = 26;
                    // Chosen tiles show as the back (35). Index 7 sits at buttonWidth + 45, and
                    // the others are 16 px apart.
                    table.drawTile(table.cardSelected[idx] ? 35 : players[0].pool[idx], (idx - 7) * table.boardLeft + table.buttonWidth + 45, 319, false, 10, true, false);
                  }
                  table.boardLeft = 16;
                  table.boardTop = 26;
                  // counter cycles 0 to 2, selecting one of three 13 px cursor frames.
                  Painter.drawFrame(13, table.cardCursor * table.boardLeft + table.buttonWidth + 4 - 70, 315 - table.boardTop, table.counter * 13, 0, 13, 21, 36, (byte) 0, 30);
                  for (int idx = 0; idx < table.lastSeat; idx++) {
                    table.boardLeft = 16;
                    table.boardTop = 26;
                    table.drawTile(35, table.buttonX + idx * table.boardLeft - 35, table.boardTop + 1, false, 10, true, false);
                  }
                  GameScreen.drawDialogBox(220, 30, 300);
                  String s1 = "左右键选择,上下键选中,OK键换牌";
                  Painter.drawText((byte) 4, s1, (240 - GameScreen.smallFont.stringWidth(s1)) / 2, (320 - GameScreen.smallFont.getHeight()) / 2, 20, GameScreen.frameCount % 2 == 0 ? 16711680 : 0, 300);
                  break;
                }
              case 2:
                table.drawPlayers();
                table.drawOpponentHands(GameScreen.originX, GameScreen.originY);
                if (players[0].rowOffset >= 20 && players[0].paused) {
                  if (players[0].mode == 0) {
                    // The prompt is drawn once per passed entry, always at the same place, so one
                    // passed entry is enough to show it.
                    for (int idx = 0; idx < table.hasPassed.length; idx++) {
                      if (table.countO > 0 && table.hasPassed[idx]) {
                        String s1 = "9键施放武将技";
                        GameScreen.drawDialogBox(180, 40, 98);
                        Painter.drawText((byte) 4, s1, (240 - GameScreen.smallFont.stringWidth(s1)) / 2, (320 - GameScreen.smallFont.getHeight()) / 2, 20, GameScreen.frameCount % 2 == 0 ? 16711680 : 0, 99);
                      }
                    }
                  } else {
                    GameScreen.drawDialogBox(180, 40, 98);
                    String s1 = "9键施放武将技";
                    Painter.drawText((byte) 4, s1, (240 - GameScreen.smallFont.stringWidth(s1)) / 2, (320 - GameScreen.smallFont.getHeight()) / 2, 20, GameScreen.frameCount % 2 == 0 ? 16711680 : 0, 99);
                  }
                }
                break;
              case 3:
                table.drawOpponentHands(GameScreen.originX, GameScreen.originY);
                table.drawMelds(0, GameScreen.originX, GameScreen.originY);
                table.drawHand(table.chowPositions[0], GameScreen.originX, GameScreen.originY, 0);
                if (table.playerCount == 2) {
                  for (int idx = 0; idx < table.lastSeat; idx++) {
                    table.boardLeft = 16;
                    table.boardTop = 26;
                    table.drawTile(35, table.buttonX + idx * table.boardLeft - 35, table.boardTop + 1, false, 10, true, false);
                  }
                }
                break;
              case 4:
                table.drawMelds(0, GameScreen.originX, GameScreen.originY);
                break;
              case 5:
                table.drawOpponentHands(GameScreen.originX, GameScreen.originY);
                table.drawMelds(0, GameScreen.originX, GameScreen.originY);
                table.drawHand(table.discardCards[0], GameScreen.originX, GameScreen.originY, 0);
                break;
              case 6:
                table.drawMelds(0, GameScreen.originX, GameScreen.originY);
                table.drawOpponentHands(GameScreen.originX, GameScreen.originY);
                table.drawHand(table.pickIndex, GameScreen.originX, GameScreen.originY, 0);
                break;
              case 7:
                // The result screen waits until the current seat's animation is 0 or -1.
                if (players[currentSeat].animating != -1 && players[currentSeat].animating != 0) {
                  break;
                }
                table.drawResultScreen();
                break;
              case 9:
                table.drawPlayers();
                table.drawOpponentHands(GameScreen.originX, GameScreen.originY);
                break;
              case 10:
                table.drawPlayers();
                table.drawOpponentHands(GameScreen.originX, GameScreen.originY);
                break;
              case 11:
                table.drawPlayers();
                table.drawOpponentHands(GameScreen.originX, GameScreen.originY);
                break;
              case 12:
                table.drawHandTiles(GameScreen.originX, GameScreen.originY);
                break;
              case 15:
                table.drawHandTiles(GameScreen.originX, GameScreen.originY);
                break;
              case 19:
                if (table.menuIndex == 0) {
                  GameScreen.drawDialogBox(180, 60, 100);
                  int color;
                  if (MahjongTable.blinkCounter % 2 == 0) {
                    color = 0;
                  } else {
                    color = 0xff0000;
                  }
                  String s1 = "左右键选择你需要换的牌";
                  String s2 = "OK键确定操作";
                  Painter.drawText((byte) 4, s1, 120, 140, 17, color, 102);
                  Painter.drawText((byte) 4, s2, 120, 160, 17, color, 102);
                  MahjongTable.blinkCounter++;
                  table.drawPlayers();
                  table.drawOpponentHands(GameScreen.originX, GameScreen.originY);
                }
                if (table.menuIndex == 1) {
                  GameScreen.drawDialogBox(180, 60, 101);
                  int color;
                  if (MahjongTable.blinkCounter % 2 == 0) {
                    color = 0;
                  } else {
                    color = 0xff0000;
                  }
                  String s1 = "左右键选择你需要换电脑的牌";
                  String s2 = "OK键确定操作";
                  Painter.drawText((byte) 4, s1, 120, 140, 17, color, 102);
                  Painter.drawText((byte) 4, s2, 120, 160, 17, color, 102);
                  MahjongTable.blinkCounter++;
                  table.drawPlayers();
                  table.drawOpponentHands(GameScreen.originX, GameScreen.originY);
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
                  String s1 = "按中心键继续";
                  String s2 = "左右键选牌";
                  Painter.drawText((byte) 4, s1, 120, 20, 17, color, 102);
                  Painter.drawText((byte) 4, s2, 120, 40, 17, color, 102);
                  MahjongTable.blinkCounter++;
                  table.drawPlayers();
                  table.drawOpponentHands(GameScreen.originX, GameScreen.originY);
                  MahjongTable table5 = table;
                  for (int k = 0; k < table5.countBuffer.length; k++) {
                    table5.drawTile(table5.countBuffer[k], k * 12 + 35 + 28, 170, true, 101, false, false);
                  }
                  int cursorX = table5.deckCount * 12 + 35 + 28;
                  Painter.drawFrame(13, cursorX, 152, table5.counter * 13, 0, 13, 21, 36, (byte) 0, 102);
                  break;
                }
              case 24:
                table.drawPlayers();
                table.drawOpponentHands(GameScreen.originX, GameScreen.originY);
                break;
              case 25:
                table.drawPlayers();
                table.drawOpponentHands(GameScreen.originX, GameScreen.originY);
                break;
              case 26:
                table.drawPlayers();
                table.drawOpponentHands(GameScreen.originX, GameScreen.originY);
                break;
              case 33:
                table.drawOpponentHands(GameScreen.originX, GameScreen.originY);
                table.drawPlayers();
                if (table.lastClaimSeat == 0) {
                  int left2 = (240 - Painter.getImage(14).getWidth()) / 2;
                  int top = (320 - Painter.getImage(14).getHeight()) / 2;
                  MahjongTable table1 = table;
                  Painter.drawBox((byte) 1, left2 + 3, top + 15 - 2, 86, 17, true, 20, 5723991, 300);
                  for (int slot = 0; slot < players[0].seen.length; slot++) {
                    // Seen slots blink by drawing on even frames only. Each slot is 19 px wide,
                    // matching the cursor boxes.
                    if (players[0].seen[slot] && GameScreen.frameCount % 2 == 0) {
                      Painter.drawFrame(15, left2 + 11 + slot * 19, top + 12, slot * 19, 0, 19, 11, 20, (byte) 0, 301);
                    }
                  }
                  Painter.drawBox((byte) 1, table1.actionCursor * 19 + 16 + left2 - 4, top + 14 - 5, 15, 15, false, 20, GameScreen.frameCount % 4 > 1 ? 6663482 : 16776960, 301);
                  Painter.drawBox((byte) 1, table1.actionCursor * 19 + 15 + left2 - 4, top + 13 - 5, 17, 17, false, 20, GameScreen.frameCount % 4 > 1 ? 6663482 : 16776960, 301);
                  Painter.drawImage(14, left2, top, 20, (byte) 0, 300);
                  // The cancel button shows on two of every four frames.
                  if (GameScreen.frameCount % 4 > 1) {
                    Painter.drawBox((byte) 1, 198, 298, 40, 20, true, 20, 16711680, 13);
                    Painter.drawBox((byte) 1, 198, 298, 40, 20, false, 20, 0, 13);
                    Painter.drawBox((byte) 1, 200, 300, 36, 16, false, 20, 0, 13);
                    Painter.drawTextWithBg((byte) 4, "取消", 218, 317, 33, 4538112, 16578304, 301);
                  }
                }
                break;
              case 34:
                // canDiscard works as a latch: the first frame stores the time, and later frames
                // wait for 1000 ms. It is set back to true last, so the next visit starts a new
                // wait.
                if (table.canDiscard) {
                  table.timestamp = System.currentTimeMillis();
                  table.canDiscard = false;
                }
                Painter.drawImage(38, 120, 160, 3, (byte) 0, 20);
                if (System.currentTimeMillis() - table.timestamp >= 1000L) {
                  table.cardVariant = MahjongTable.nextVariant(table.cardVariant);
                  for (int idx = 0; idx < 2; idx++) {
                    // Scores are copied for seats 0 and 1 only, and before resetRound.
                    table.canvas.heroScores[idx][0] = players[idx].limit;
                    table.canvas.heroScores[idx][1] = Round.level;
                    players[idx].attempt = -1;
                  }
                  table.actionSlot = -1;
                  table.resetRound(table.cardVariant);
                  table.canvas.changeState((byte) 7);
                  table.setAction(15, 0);
                  table.canDiscard = true;
                }
                break;
              default:
                break;
            }
            // counter cycles 0, 1, 2.
            if (++table.counter > 2) {
              table.counter = 0;
            }
          }
          // Players advance only outside screens 0 and 7 and outside the overview.
          if (this.screenState != 7 && this.blinkPhase == 0 && this.screenState != 0) {
            MahjongTable table1 = this;
            for (int idx = 0; idx < table1.playerCount; idx++) {
              players[idx].advance();
            }
            MahjongTable table2 = table1;
            switch (players[0].state) {
              case 0:
                {
                  int x = -1;
                  int seat = -1;
                  // Once players[0].phase reaches 30, an opponent seat reacts. playerCount must be
                  // 2, 3 or 4, since any other count leaves seat at -1.
                  if (players[0].phase >= 30) {
                    switch (table2.playerCount) {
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
                    table2.actingSlot = seat;
                    if (randomUpTo(10) == 1) {
                      players[0].phase = 0;
                      players[seat].setState((byte) 3);
                    } else {
                      players[0].phase = 0;
                      boolean ok = false;
                      for (int seat2 = 0; seat2 < players.length; seat2++) {
                        if (players[seat2].won) {
                          ok = true;
                          x = randomUpTo(1);
                          seat2 = players.length;
                        }
                      }
                      // State 4 happens only when some seat has won and x is 0; otherwise the
                      // state is 3.
                      players[seat].setState(ok ? x == 0 ? (byte) 4 : (byte) 3 : (byte) 3);
                      // The action starts only when no bubble is showing, so an active bubble is
                      // not replaced.
                      if (table2.actionTimer == 0) {
                        table2.applyAction(1, -1, seat);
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
          // Jobs run every frame, including during the overview.
          processJobs();
          break;
        }
      default:
        break;
    }

  }
}
