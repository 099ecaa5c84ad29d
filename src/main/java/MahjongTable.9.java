import java.util.Vector;

public final class MahjongTable {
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
    private int[] countBuffer;
    private int[][] seatTiles;
    private boolean[] claimedThisRound;
    private int[] seatScratch;
    private int[] seatDisposed;
    private int bonus;
    private int drawOrder;
    private byte roundState;
    private byte handCursor;
    private byte throneConcubine;
    private byte selfConcubine;
    private byte currentPlayer;
    private byte activeSlot;
    private byte actionSlot;
    private int throwHighlight;
    private byte drawStage;
    private byte roundCount;
    private byte chosenCard;
    private byte skipSlot;
    private int[] chosenKeys;
    private boolean dirty;
    private boolean hasMoved;
    private byte dealerIndex;
    private byte handSize;
    private byte lastSeat;
    private boolean gameOver;
    private static int seatDelay = 0;
    private byte chosenSlot;
    private int chowSeat;
    private int actionKind;
    boolean[] learnedSkills;
    int counter;
    private static int emptySlotA;
    private static int emptySlotB;
    byte currentPlayer2;
    private int nextState;
    private Vector candidates;
    private boolean canWin;
    private int[][] handMatrix;
    private int[] chowTiles;
    static boolean drawnFlag;
    static boolean cardPlaced;
    static boolean dirty0;
    int countN;
    int countO;
    private int lastClaimSeat;
    private byte actionType;
    private byte lastTile2;
    private byte deckCount;
    static int bestScore;
    static int lastCardIndex;
    static int animTick;
    static int portraitIndex;
    static int drawnTile;
    static byte[] rewardLevels;

    /**
     * Runs only while GameScreen.lastSelected is 0; any other value leaves the table untouched for
     * this tick.
     */
    public final void tick() {
        outer:
        switch (GameScreen.lastSelected) {
            case 0: {
                MahjongTable table = this;
                // A positive nextState holds the table for that many ticks. Setting it to 3 skips
                // the next three ticks before state handling resumes.
                if (nextState > 0) {
                    table.nextState--;
                    return;
                }
                // Turn logic runs only once seatDelay and chosenSlot are both spent.
                if (seatDelay <= 0 && table.chosenSlot <= 0) {
                    if (table.bonus > 0) {
                        table.bonus--;
                    }
                    if (players != null && GameScreen.pendingScore == 0) {
                        players[0].pages = 80;
                    }
                    // While lastClaimSeat counts down, each tick returns here and nothing else
                    // runs. On the tick it reaches zero, the action stored in actionType is
                    // carried out and roundState takes that value.
                    if (table.lastClaimSeat > 0) {
                        if (--table.lastClaimSeat == 0) {
                            switch (table.actionType) {
                                case 7:
                                    table.settleRound(table.skipSlot);
                                    break;
                                case 10:
                                    if (table.roundState == 19) {
                                        // swap one tile between seat 0 and seat 1
                                        byte given = (byte) tileAtRank(table.lastTile2, 0);
                                        byte received = (byte) tileAtRank(table.cardIndex, 1);
                                        removeTileCount(given, 0);
                                        addTileCount(received, 0);
                                        removeTileCount(received, 1);
                                        addTileCount(given, 1);
                                    }
                                    if (table.roundState == 20) {
                                        byte rank = table.lastTile2;
                                        // emptySlotA becomes the index of the last filled cell
                                        // before the first -1. If cells[0] is -1 it becomes -1,
                                        // and if no cell is -1 it keeps its earlier value.
                                        for (int i = 0; i < players[0].cells.length; i++) {
                                            if (players[0].cells[i] == -1) {
                                                emptySlotA = i - 1;
                                                break;
                                            }
                                        }
                                        int slot = randomUpTo(emptySlotA);
                                        int returned = players[0].cells[slot];
                                        byte taken;
                                        // The tile taken from seat 0's counts goes into the chosen
                                        // cell, and the tile that was there is counted back into
                                        // seat 0's hand.
                                        removeTileCount(taken = (byte) tileAtRank(rank, 0), 0);
                                        addTileCount(returned, 0);
                                        players[0].cells[slot] = taken;
                                    }
                                    if (table.roundState == 21) {
                                        // Seat 1's tile is picked by a random rank rather than
                                        // from lastTile2.
                                        int rank = randomUpTo(2);
                                        for (int i = 0; i < players[0].cells.length; i++) {
                                            if (players[0].cells[i] == -1) {
                                                emptySlotB = i - 1;
                                                break;
                                            }
                                        }
                                        int slot = randomUpTo(emptySlotB);
                                        int returned = players[0].cells[slot];
                                        byte taken;
                                        removeTileCount(taken = (byte) tileAtRank(rank, 1), 1);
                                        addTileCount(returned, 1);
                                        players[0].cells[slot] = taken;
                                    }
                                    if (table.roundState == 23) {
                                        byte rank = table.lastTile2;
                                        byte slot = table.deckCount;
                                        // For state 23 the exchange goes through the seatDisposed
                                        // cell at index deckCount instead of a hand cell.
                                        int returned = table.seatDisposed[slot];
                                        byte taken;
                                        removeTileCount(taken = (byte) tileAtRank(rank, 0), 0);
                                        addTileCount(returned, 0);
                                        table.seatDisposed[slot] = taken;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            table.roundState = table.actionType;
                        }
                        return;
                    }
                    switch (table.roundState) {
                        case 1:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            return;
                        case 2:
                            // A seat that has won waits here. drawOrder counts up from 0 to 5, one
                            // tick at a time, and on the following tick it resets and key 53 is
                            // sent with the cursor on the last tile in hand. That is the sixth
                            // tick after a reset.
                            players[0].phase++;
                            if (players[0].won) {
                                if (table.drawOrder >= 5) {
                                    table.drawOrder = 0;
                                    table.handCursor = (byte) (handTileCount(0) - 1);
                                    table.handleKey2(53);
                                    return;
                                }
                                table.drawOrder++;
                                return;
                            }
                            break;
                        case 7:
                            for (int i = 0; i < 2; i++) {
                                players[i].attempt = -1;
                            }
                            table.selectedIndex = -1;
                            return;
                        case 9: {
                            if (players[0].cells[0] != -1) {
                                drawnFlag = true;
                            }
                            // Claim flags and pair data for every seat are cleared before this
                            // turn's checks fill them again.
                            for (int i = 0; i < players.length; i++) {
                                players[i].seen[4] = false;
                                players[i].seen[3] = false;
                                players[i].seen[2] = false;
                                players[i].seen[1] = false;
                                players[i].seen[0] = false;
                                players[i].pairs = null;
                                players[i].pairs = new int[4][2];
                            }
                            // With no cells at the current seat, the active seat decides on its
                            // own hand: it wins, declares ready, or discards.
                            if (players[table.currentPlayer].cells[0] == -1) {
                                table.updateTenpaiFlag(table.activeSlot);
                                if (players[table.activeSlot].seen[4]) {
                                    table.setAction(7, 20);
                                    table.skipSlot = table.activeSlot;
                                    table.applyAction(12, table.chosenCard, table.skipSlot);
                                    break;
                                }
                                table.checkHandReady(table.activeSlot);
                                if (players[table.activeSlot].seen[3]) {
                                    // The discard leaves the counts before it is placed, so the
                                    // hand count drops by one.
                                    table.chosenCard = (byte) table.handMatrix[0][0];
                                    removeTileCount(table.chosenCard, table.activeSlot);
                                    table.assignSlot(table.chosenCard, table.activeSlot);
                                    players[table.activeSlot].setState((byte) 2);
                                    table.setPendingAction(3, table.activeSlot);
                                    players[table.activeSlot].won = true;
                                    dirty0 = true;
                                    players[table.activeSlot].locked = true;
                                    table.advanceTurn();
                                    break;
                                }
                                table.chosenCard = (byte) table.findWaitingTile(players[table.activeSlot].tally,
                                        players[table.activeSlot].weights, players[table.activeSlot].ranks,
                                        players[table.activeSlot].flags);
                                table.assignSlot(table.chosenCard, table.activeSlot);
                                removeTileCount(table.chosenCard, table.activeSlot);
                                // nextState 3 holds the table for three ticks before the next
                                // turn.
                                table.nextState = 3;
                                table.applyAction(10, table.chosenCard, table.activeSlot);
                                table.advanceTurn();
                                break;
                            }
                            // can another seat win on the discarded tile?
                            if (table.chosenCard >= 0) {
                                // Visits every seat except currentPlayer, in turn order after it.
                                // i runs from currentPlayer to currentPlayer + length - 2, and the
                                // seat is (i + 1) mod length. With four players and currentPlayer
                                // 2, the seats are 3, 0, 1.
                                for (int i = table.currentPlayer; i < table.currentPlayer - 1 + players.length; i++) {
                                    table.throwHighlight = (byte) (i + 1) % players.length;
                                    table.updateStateFor(table.chosenCard, table.throwHighlight);
                                    if (players[table.throwHighlight].seen[4]) {
                                        if (players[table.throwHighlight].dealer != 0) {
                                            // The winning discard joins the winner's counts before
                                            // the round is settled.
                                            addTileCount(table.chosenCard, table.throwHighlight);
                                            players[table.throwHighlight].finished = false;
                                            table.setAction(7, 20);
                                            table.skipSlot = (byte) table.throwHighlight;
                                            table.applyAction(5, table.chosenCard, table.skipSlot);
                                            break outer;
                                        }
                                        // A set dirty flag passes this claim over once and is
                                        // cleared, so the scan goes on to the next seat.
                                        if (!table.dirty) {
                                            if (table.activeSlot == 0) {
                                                table.setAction(10, 0);
                                                return;
                                            }
                                            table.updateMeldFlags(table.chosenCard, 0);
                                            table.setAction(33, 0);
                                            break outer;
                                        }
                                        table.dirty = false;
                                    }
                                }
                            }
                            if (allPlayersDone()) {
                                if (players.length == 2) {
                                    table.selectedIndex = -1;
                                    for (int i = 0; i < players.length; i++) {
                                        players[i].attempt = -1;
                                    }
                                    if (players[0].mode == 5 && players[0].paused) {
                                        switch (table.mode) {
                                            case 0:
                                                System.out.println("\u63099\u91ca\u653e\uff0c\u6309F2\u53d6\u6d88!!");
                                                return;
                                            case 1:
                                                table.setAction(34, 0);
                                                return;
                                            default:
                                                return;
                                        }
                                    }
                                    if (players[1].mode == 5 && players[1].paused) {
                                        activeIndex = 1;
                                        table.canvas.changeState((byte) 101);
                                        return;
                                    }
                                    table.setAction(34, 0);
                                    return;
                                }
                                table.setAction(34, 0);
                                System.out.println("222222222222");
                                break;
                            }
                            if (table.chosenCard >= 0) {
                                // can another seat claim the discarded tile as a pung?
                                for (int i = table.currentPlayer; i < table.currentPlayer - 1 + players.length; i++) {
                                    table.actionSlot = (byte) (i + 1 >= players.length ? (i + 1) % players.length : i + 1);
                                    table.updateMeldFlags(table.chosenCard, table.actionSlot);
                                    if ((players[table.actionSlot].seen[1] || players[table.actionSlot].seen[2])
                                            && !players[table.actionSlot].won) {
                                        if (players[table.actionSlot].won) {
                                            players[table.actionSlot].seen[1] = false;
                                        }
                                        if (players[table.actionSlot].dealer == 0) {
                                            // hasMoved works like dirty. When set, it passes the
                                            // claim once; otherwise the choice is handed to the
                                            // player.
                                            if (!table.hasMoved) {
                                                if (table.activeSlot == 0) {
                                                    table.setAction(10, 0);
                                                    return;
                                                }
                                                table.setAction(33, 0);
                                                break outer;
                                            }
                                            table.hasMoved = false;
                                            if (table.activeSlot == 0) {
                                                table.setAction(11, 0);
                                                break outer;
                                            }
                                        } else if (!players[table.actionSlot].won) {
                                            byte tile = table.chosenCard;
                                            byte seat = table.actionSlot;
                                            boolean hasPair = false;
                                            // Trial only: two copies are taken out to test whether
                                            // the rest of the hand is ready, then put back. The
                                            // counts stay unchanged unless the claim goes ahead
                                            // below. The count must exceed 1 for both copies to
                                            // exist.
                                            if (tileCountAt(tile, seat) > 1) {
                                                removeTileCount(tile, seat);
                                                removeTileCount(tile, seat);
                                                if (table.checkHandReady(seat)) {
                                                    hasPair = true;
                                                }
                                                addTileCount(tile, seat);
                                                addTileCount(tile, seat);
                                            }
                                            if (hasPair) {
                                                // The claim goes ahead. Two copies leave the hand
                                                // into the meld, then a tile is discarded and the
                                                // claiming seat becomes the active seat.
                                                table.seatPlayer(table.currentPlayer);
                                                removeTileCount(table.chosenCard, table.actionSlot);
                                                removeTileCount(table.chosenCard, table.actionSlot);
                                                table.applyDiscard(table.chosenCard, table.actionSlot, 3, 0);
                                                table.chosenCard = (byte) table.handMatrix[0][0];
                                                removeTileCount(table.chosenCard, table.actionSlot);
                                                table.assignSlot(table.chosenCard, table.actionSlot);
                                                table.applyAction(4, table.chosenCard, table.actionSlot);
                                                table.activeSlot = table.actionSlot;
                                                table.advanceTurn();
                                                break outer;
                                            }
                                        }
                                    }
                                }
                                // can the next seat claim the discarded tile as a chow?
                                if (players.length != 3 && !players[table.activeSlot].won) {
                                    if (players[table.activeSlot].dealer == 0) {
                                        table.setAction(10, 0);
                                        break;
                                    }
                                    byte tile = table.chosenCard;
                                    byte seat = table.activeSlot;
                                    boolean canChow = false;
                                    // The discard is added only for the test. It is removed again
                                    // after the search whatever the outcome, so on success the
                                    // hand still lacks it.
                                    addTileCount(tile, seat);
                                    if (table.checkHandReady(seat)) {
                                        // The first candidate's second field is the pair tile; a
                                        // chow that would use it is rejected below.
                                        int[] candidate = (int[]) table.candidates.elementAt(0);
                                        int pairTile = candidate[1];
                                        int tileIndex = tile;
                                        int[] chow = {-1, -1, -1};
                                        int offset = 0;
                                        int[] suit = new int[9];
                                        int[] result;
                                        findChow: {
                                            // Tile indices run 0-8 in tally, 9-17 in weights,
                                            // 18-26 in ranks and 27 up in flags. Indices 27 and
                                            // above never form a chow, so the result stays {-1,
                                            // -1, -1}. For index 12 the suit is weights, the local
                                            // index is 3, and offset 9 maps the run back to table
                                            // indices.
                                            if (tileIndex < 9) {
                                                copyInto(suit, players[seat].tally);
                                            } else if (tileIndex < 18) {
                                                copyInto(suit, players[seat].weights);
                                                tileIndex -= 9;
                                                pairTile -= 9;
                                                offset = 9;
                                            } else {
                                                if (tileIndex >= 27) {
                                                    result = chow;
                                                    break findChow;
                                                }
                                                copyInto(suit, players[seat].ranks);
                                                tileIndex -= 18;
                                                pairTile -= 18;
                                                offset = 18;
                                            }
                                            int[] work;
                                            copyInto(work = new int[9], suit);
                                            int start = 0;
                                            while (true) {
                                                // start stops at 6, the last run that fits in nine
                                                // cells.
                                                if (start >= work.length - 2) {
                                                    result = chow;
                                                    break;
                                                }
                                                // A run start..start+2 is taken only if it contains
                                                // the claimed tile and all three counts are
                                                // positive.
                                                if ((start == tileIndex || start + 1 == tileIndex || start + 2 == tileIndex)
                                                        && work[start] > 0 && work[start + 1] > 0 && work[start + 2] > 0) {
                                                    work[start]--;
                                                    work[start + 1]--;
                                                    work[start + 2]--;
                                                    // canWin records whether the whole suit count,
                                                    // before the run is removed, is a multiple of three.
                                                    table.canWin = sumCounts(suit) % 3 == 0;
                                                    // The chow is kept only when the claimed tile is not
                                                    // the candidate's pair tile and the remaining counts
                                                    // leave nothing over. Otherwise work is restored
                                                    // from suit before the next start is tried.
                                                    if (tileIndex != pairTile && table.countLeftover(work) == 0) {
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
                                        table.chowTiles = result;
                                        if (table.chowTiles[0] >= 0) {
                                            canChow = true;
                                        }
                                    }
                                    removeTileCount(tile, seat);
                                    if (canChow) {
                                        // The middle tile of the run identifies the chow meld; the
                                        // claimed tile is passed separately.
                                        table.applyDiscard(table.chowTiles[1], table.activeSlot, 2, table.chosenCard);
                                        for (int i = 0; i < 3; i++) {
                                            // The claimed tile was already taken back out of the
                                            // hand, so only the other two tiles of the run are
                                            // removed. The run always contains the claimed tile
                                            // exactly once.
                                            if (table.chowTiles[i] != table.chosenCard) {
                                                removeTileCount(table.chowTiles[i], table.activeSlot);
                                            }
                                        }
                                        table.chosenCard = (byte) ((int[]) table.candidates.elementAt(0))[0];
                                        removeTileCount(table.chosenCard, table.activeSlot);
                                        table.assignSlot(table.chosenCard, table.activeSlot);
                                        table.seatPlayer(table.currentPlayer);
                                        table.applyAction(3, table.chosenCard, table.activeSlot);
                                        table.advanceTurn();
                                        break;
                                    }
                                }
                            }
                            if (players[table.activeSlot].dealer == 0) {
                                table.setAction(11, 0);
                                break;
                            }
                            table.drawFirstTile(table.activeSlot);
                            if (players[1].paused && debugMode && players[1].mode != 5) {
                                activeIndex = 1;
                                table.canvas.changeState((byte) 101);
                            }
                            // The newly drawn tile is checked for a win before it joins the hand.
                            table.updateStateFor(players[table.activeSlot].last, table.activeSlot);
                            if (players[table.activeSlot].seen[4]) {
                                addTileCount(players[table.activeSlot].last, table.activeSlot);
                                players[table.activeSlot].finished = true;
                                table.setAction(7, 20);
                                table.skipSlot = table.activeSlot;
                                table.applyAction(12, table.chosenCard, table.skipSlot);
                                break;
                            }
                            // A seat that has already won discards the tile it just drew.
                            if (players[table.activeSlot].won) {
                                table.chosenCard = (byte) players[table.activeSlot].last;
                                table.assignSlot(players[table.activeSlot].last, table.activeSlot);
                                table.nextState = 3;
                                table.applyAction(10, table.chosenCard, table.activeSlot);
                                table.advanceTurn();
                                break;
                            }
                            // The drawn tile joins the counts here so the ready check and the
                            // candidate search see a full hand.
                            addTileCount(players[table.activeSlot].last, table.activeSlot);
                            if (table.checkHandReady(table.activeSlot)) {
                                table.chosenCard = (byte) table.handMatrix[0][0];
                                removeTileCount(table.chosenCard, table.activeSlot);
                                table.assignSlot(table.chosenCard, table.activeSlot);
                                players[table.activeSlot].setState((byte) 2);
                                table.setPendingAction(3, table.activeSlot);
                                players[table.activeSlot].won = true;
                                dirty0 = true;
                                table.advanceTurn();
                                break;
                            }
                            if (table.buildCandidates(table.activeSlot)) {
                                table.chosenCard = (byte) table.handMatrix[0][0];
                                removeTileCount(table.chosenCard, table.activeSlot);
                                table.assignSlot(table.chosenCard, table.activeSlot);
                                table.nextState = 3;
                                table.applyAction(10, table.chosenCard, table.activeSlot);
                                table.advanceTurn();
                                break;
                            }
                            table.chosenCard = (byte) table.findWaitingTile(players[table.activeSlot].tally,
                                    players[table.activeSlot].weights, players[table.activeSlot].ranks,
                                    players[table.activeSlot].flags);
                            removeTileCount(table.chosenCard, table.activeSlot);
                            table.assignSlot(table.chosenCard, table.activeSlot);
                            table.nextState = 3;
                            table.applyAction(10, table.chosenCard, table.activeSlot);
                            table.advanceTurn();
                            return;
                        }
                        case 10: {
                            for (int i = 0; i < players[0].seen.length; i++) {
                                players[0].seen[i] = false;
                                players[0].pairs = new int[][] { { -1, 0 }, { -1, 0 }, { -1, 0 }, new int[2] };
                            }
                            // Seat 0 holds no drawn tile and its hand count mod 3 is not 2 (13
                            // tiles gives 1). It is therefore reacting to another seat's discard
                            // rather than holding a full hand.
                            if (players[0].last < 0 && handTileCount(0) % 3 != 2) {
                                table.updateStateFor(table.chosenCard, 0);
                                if (players[0].seen[4]) {
                                    if (!players[0].won) {
                                        table.updateHandFlags(table.chosenCard, 0);
                                    }
                                    table.setAction(33, 0);
                                    return;
                                }
                                if (players[0].won) {
                                    table.setAction(11, 0);
                                    return;
                                }
                                table.updateHandFlags(table.chosenCard, 0);
                                if (!players[0].seen[0] && !players[0].seen[1] && !players[0].seen[2]) {
                                    table.setAction(11, 0);
                                    return;
                                }
                                table.setAction(33, 0);
                                return;
                            }
                            // The drawn tile is counted only while the checks run; it is removed
                            // again before returning.
                            if (players[0].last >= 0) {
                                addTileCount(players[0].last, 0);
                            }
                            table.updateTenpaiFlag(0);
                            players[0].pairs = new int[][] { { -1, 0 }, { -1, 0 }, { -1, 0 }, new int[2] };
                            // concealed kongs: four of a kind in hand
                            for (int i = 0; i < 34; i++) {
                                if (i < 9) {
                                    if (players[0].tally[i] == 4) {
                                        addMeld(i, 0, 0);
                                        players[0].seen[2] = true;
                                    }
                                } else if (i < 18) {
                                    if (players[0].weights[i - 9] == 4) {
                                        addMeld(i, 0, 0);
                                        players[0].seen[2] = true;
                                    }
                                } else if (i < 27) {
                                    if (players[0].ranks[i - 18] == 4) {
                                        addMeld(i, 0, 0);
                                        players[0].seen[2] = true;
                                    }
                                } else if (players[0].flags[i - 27] == 4) {
                                    addMeld(i, 0, 0);
                                    players[0].seen[2] = true;
                                }
                            }
                            // melded pungs that can be extended with the tile in hand
                            for (int i = 0; i < 4; i++) {
                                if (players[0].links[i][0] == 3) {
                                    int tile;
                                    if ((tile = players[0].links[i][1]) < 9) {
                                        if (players[0].tally[tile] == 1) {
                                            addMeld(tile, 0, 2);
                                            players[0].seen[2] = true;
                                        }
                                    } else if (tile < 18) {
                                        if (players[0].weights[tile - 9] == 1) {
                                            addMeld(tile, 0, 2);
                                            players[0].seen[2] = true;
                                        }
                                    } else if (tile < 27) {
                                        if (players[0].ranks[tile - 18] == 1) {
                                            addMeld(tile, 0, 2);
                                            players[0].seen[2] = true;
                                        }
                                    } else if (players[0].flags[tile - 27] == 1) {
                                        addMeld(tile, 0, 2);
                                        players[0].seen[2] = true;
                                    }
                                }
                            }
                            if (!players[0].won) {
                                table.checkHandReady(0);
                            }
                            // With no kong, ready or win open, play moves to choosing a discard,
                            // with the cursor on the last tile.
                            if (!players[0].seen[2] && !players[0].seen[3] && !players[0].seen[4]) {
                                table.setAction(2, 0);
                                table.handCursor = (byte) (handTileCount(0) - 1);
                            } else {
                                table.setAction(33, 0);
                            }
                            if (players[0].last >= 0) {
                                removeTileCount(players[0].last, 0);
                                return;
                            }
                            break;
                        }
                        case 11:
                            table.drawFirstTile(0);
                            table.setAction(10, 0);
                            addJob(0, 0, 11, 0, 3);
                            return;
                        // Dealing moves to the next seat. dealerIndex counts down and wraps from 0
                        // to 3 with four players, and to 2 otherwise.
                        case 12:
                            table.selfConcubine = nextPlayer(table.selfConcubine);
                            table.dealerIndex--;
                            if (table.dealerIndex < 0) {
                                table.dealerIndex = (byte) (table.playerCount == 4 ? 3 : 2);
                            }
                            // Each time dealing comes back to throneConcubine, a pass ends. Once
                            // roundCount passes 3, gameOver is set and state 13 follows.
                            if (table.selfConcubine == table.throneConcubine && ++table.roundCount > 3) {
                                table.gameOver = true;
                                table.setAction(13, 5);
                                return;
                            }
                            table.setAction(15, 0);
                            return;
                        case 13: {
                            drawnFlag = false;
                            dirty0 = false;
                            cardPlaced = false;
                            if (players.length == 2) {
                                if (players[0].mode == 4 && players[0].pages >= 20 && debugMode) {
                                    table.canvas.changeState((byte) 101);
                                    table.setAction(1, 5);
                                } else if (players[1].mode == 4 && players[1].pages >= 20 && debugMode) {
                                    activeIndex = 1;
                                    table.canvas.changeState((byte) 101);
                                    players[1].pages = 0;
                                    players[1].animating = 100;
                                    System.out.println("\u7535\u8111\u6362\u724c");
                                    table.setAction(14, 5);
                                } else {
                                    table.setAction(14, 5);
                                }
                            } else if (table.throneConcubine == 0 && players[table.throneConcubine].dealer == 0) {
                                table.setAction(10, 0);
                            } else {
                                table.setAction(9, 0);
                            }
                            table.activeSlot = table.throneConcubine;
                            // currentPlayer is the seat before activeSlot, wrapping to the last
                            // seat. With throneConcubine 0 and four players it is 3, so the turn
                            // scan starts right after it.
                            byte previous = (byte) (table.activeSlot - 1);
                            table.currentPlayer = (byte) (previous < 0 ? players.length - 1 : (int) previous);
                            table.drawOpponentHands(GameScreen.scrollX, GameScreen.scrollY);
                            // The seat at throneConcubine loads 14 tiles and every other seat
                            // loads 13.
                            for (int i = 0; i < players.length; i++) {
                                for (int i1 = 0; i1 < (i == table.throneConcubine ? 14 : 13); i1++) {
                                    addTileCount(players[i].counts[i1], i);
                                }
                            }
                            table.countTiles(0);
                            break;
                        }
                        case 14:
                            if (table.throneConcubine == 0) {
                                table.setAction(10, 0);
                                return;
                            }
                            table.setAction(9, 0);
                            return;
                        // Deal sizes per pass are four tiles in each of the first three passes.
                        // The fourth pass gives two to the seat equal to throneConcubine and one
                        // to each other seat. That totals 4+4+4+2 = 14 and 4+4+4+1 = 13, matching
                        // the counts loaded in state 13.
                        case 15:
                            if (table.roundCount < 3) {
                                table.drawStage = 4;
                            } else if (table.selfConcubine == table.throneConcubine) {
                                table.drawStage = 2;
                            } else {
                                table.drawStage = 1;
                            }
                            if (table.selfConcubine == 0) {
                                table.handSize += table.drawStage;
                            } else {
                                table.lastSeat += table.drawStage;
                            }
                            // The whole hand is drawn on the first pass. Later passes only copy
                            // from counts.
                            if (table.roundCount == 0) {
                                // The roll is compared with a seat's score divided by 8, so a
                                // score of 400 gives a threshold of 50.
                                int roll = randomUpTo(99);
                                System.out.println("temp:" + roll);
                                if (table.selectedIndex == -1 && debugMode) {
                                    for (int i = 0; i < players.length; i++) {
                                        if (roll < players[i].score / 8) {
                                            players[i].attempt = players[i].mode;
                                            System.out.println("\u6709\u4eba\u5e78\u8fd0\u4e86");
                                        }
                                    }
                                    // If either of the first two seats has no attempt, the last
                                    // seat that does have one is chosen. If both have one, a
                                    // random seat decides. With none, selectedIndex stays -1.
                                    if (players[0].attempt == -1 || players[1].attempt == -1) {
                                        System.out.println("\u53ea\u6709\u4e00\u4e2a\u5e78\u8fd0\u5417?");
                                        for (int i = 0; i < players.length; i++) {
                                            if (players[i].attempt != -1) {
                                                table.selectedIndex = i;
                                                System.out.println("\u8c01\u5e78\u8fd0:" + Round.names[players[i].mode]);
                                            }
                                        }
                                    } else {
                                        System.out.println("\u90fd\u5e78\u8fd0,\u8981\u62bd\u7b7e");
                                        table.selectedIndex = randomUpTo(players.length - 1);
                                        System.out.println("\u8c01\u5e78\u8fd0:" + Round.names[players[table.selectedIndex].mode]);
                                    }
                                    System.out.println("\u5e78\u8fd0\u503c\u662f::" + table.selectedIndex);
                                    if (table.selectedIndex != -1) {
                                        // dealt counts the tiles already placed for the selected
                                        // seat. The rest of its 13 or 14 are random draws starting
                                        // at that index.
                                        int dealt = 0;
                                        switch (players[table.selectedIndex].attempt) {
                                            case 0:
                                                dealt = 12;
                                                table.fillSeat((byte) 0, table.selectedIndex, 12);
                                                break;
                                            case 1:
                                            case 2:
                                            case 3:
                                            case 4:
                                            case 5:
                                                dealt = table.dealHand(table.selectedIndex, players[table.selectedIndex].attempt);
                                                break;
                                            default:
                                                break;
                                        }
                                        System.out.println("\u914d\u724c\u5f97\u597d\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
                                        for (int i1 = 0; i1 < (table.selectedIndex == table.throneConcubine ? 14 : 13) - dealt; i1++) {
                                            players[table.selectedIndex].counts[dealt + i1] = table.drawRandomTile();
                                        }
                                    }
                                }
                                // The selected seat keeps its prepared hand and every other seat
                                // is dealt at random. On roundCount 0 the offset (roundCount << 2)
                                // is 0, so the whole hand is filled in one go.
                                for (int i = 0; i < (table.selfConcubine == table.throneConcubine ? 14 : 13); i++) {
                                    if (table.selfConcubine != table.selectedIndex) {
                                        players[table.selfConcubine].counts[(table.roundCount << 2) + i] = table.drawRandomTile();
                                    }
                                }
                            }
                            // chosenKeys receives this pass's tiles. For roundCount 2 and
                            // drawStage 4 these are counts[8] to counts[11].
                            for (int i = 0; i < table.drawStage; i++) {
                                table.chosenKeys[i] = players[table.selfConcubine].counts[(table.roundCount << 2) + i];
                            }
                            table.setAction(12, 3);
                            return;
                        case 17:
                            return;
                        default:
                            break;
                    }
                    break;
                }
                // When seatDelay runs out, the mark on chowSeat is cleared, but only for action
                // kinds 3, 4 and 11.
                if (seatDelay > 0 && --seatDelay <= 0) {
                    switch (table.actionKind) {
                        case 3:
                        case 4:
                        case 11:
                            players[table.chowSeat].actionMark = -1;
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
}
