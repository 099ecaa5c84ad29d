import java.util.Vector;

public final class MahjongTable {
    byte mode = 0;
    int selectedIndex = -1;
    static int activeIndex;
    public static boolean debugMode;
    static Round[] players;
    private int[] countsLow;
    private int[] countsMid;
    private int[] countsHigh;
    private int[] countsSpecial;
    private byte chosenCard;
    static int animFrame3;
    boolean[] learnedSkills;
    int counter;
    private static int pendingBonus = 2;
    byte currentPlayer2;
    private Vector candidates;
    private int candidateTile;
    private boolean canWin;
    private boolean allPairs;
    private int[][] bestGroups;
    static boolean drawnFlag;
    static boolean dirty;
    private int[] chowPositions;
    private int[] discardCards;
    int countN;
    int countO;
    static int animTick;

    private boolean isCompleteHand(int[] tally, int[] weights, int[] ranks, int[] flags) {
        // every terminal and honor tile present, 14 tiles in total
        if (tally[0] > 0 && tally[8] > 0 && weights[0] > 0 && weights[8] > 0 && ranks[0] > 0 && ranks[8] > 0 && flags[0] > 0 && flags[1] > 0
                && flags[2] > 0 && flags[3] > 0 && flags[4] > 0 && flags[5] > 0 && flags[6] > 0 && tally[0] + tally[8] + weights[0] + weights[8]
                + ranks[0] + ranks[8] + flags[0] + flags[1] + flags[2] + flags[3] + flags[4] + flags[5] + flags[6] == 14) {
            return true;
        }
        // Cleared here so the check at the end passes only if canWin is set again during this
        // call, never by a value left from an earlier hand.
        canWin = false;
        allPairs = false;
        // Seven pairs is tried only with 13 or 14 tiles. With 13 the total is odd, so some count
        // is odd and allPairs always ends false. A count of 4 is even and passes as two pairs.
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
        // canWin is read last, so all four countLeftoverTiles calls run before it is checked;
        // moving it earlier would read it before those calls. Any nonzero leftover stops the chain
        // early.
        if (countLeftoverTiles(flags) == 0 && countLeftoverTiles(tally) == 0 && countLeftoverTiles(weights) == 0 && countLeftoverTiles(ranks) == 0 && canWin) {
            return true;
        }
        return false;
    }

    /**
     * Tile ids run 0-8, 9-17 and 18-26 for the three suits, then 27-33 for the seven honors.
     * origTile keeps the full id for addMeld while tile becomes the index within its suit.
     */
    private void updateMeldFlags(int tile, int player) {
        int origTile = tile;
        int[] counts = new int[9];
        if (tile < 9) {
            copyCounts(counts, players[player].tally);
        } else if (tile < 18) {
            copyCounts(counts, players[player].weights);
            tile -= 9;
        } else if (tile < 27) {
            copyCounts(counts, players[player].ranks);
            tile -= 18;
        } else {
            if (players[player].flags[tile - 27] > 1 && !players[player].won) {
                players[player].seen[1] = true; // can pong
            }
            if (players[player].flags[tile - 27] == 3) {
                players[player].seen[2] = true; // can ming gang
                addMeld(origTile, player, 1);
            }
            return;
        }
        // Two held plus the offered tile make a pong. A won hand can still gang but not pong.
        if (counts[tile] > 1 && !players[player].won) {
            players[player].seen[1] = true; // can pong
        }
        if (counts[tile] == 3) {
            players[player].seen[2] = true; // can ming gang
            addMeld(origTile, player, 1);
        }
    }

    /**
     * The tile is added only for the check and removed afterwards. Keep that order so the hand is
     * unchanged on return.
     */
    private void updateStateFor(int tile, int player) {
        addTileCount(tile, player);
        updateTenpaiFlag(player);
        removeTileCount(tile, player);
    }

    private void updateTenpaiFlag(int player) {
        boolean ready = false;
        int[] tally = new int[9];
        int[] weights = new int[9];
        int[] ranks = new int[9];
        int[] flags = new int[7];
        // Copies are checked, not the player's own arrays.
        copyCounts(tally, players[player].tally);
        copyCounts(weights, players[player].weights);
        copyCounts(ranks, players[player].ranks);
        copyCounts(flags, players[player].flags);
        if (isCompleteHand(tally, weights, ranks, flags)) {
            ready = true;
        }
        // Having count above zero always clears seen[4], whatever the hand check found.
        if ((players[player].count > 0 ? 1 : 0) != 0) {
            players[player].seen[4] = false;
            return;
        }
        players[player].seen[4] = ready;
    }

    /**
     * Any link slot of kind above 1 rules the hand out before the waits are searched.
     */
    private boolean checkHandReady(int player) {
        int ok = 1;
        for (int idx = 0; idx < 4; idx++) {
            if (players[player].links[idx][0] > 1) {
                ok = 0;
            }
        }
        if (ok == 0) {
            return false;
        }
        boolean ready = buildCandidates(player);
        players[player].seen[3] = ready;
        return ready;
    }

    private boolean buildCandidates(int player) {
        boolean found = false;
        int[] tally = players[player].tally;
        int[] weights = players[player].weights;
        int[] ranks = players[player].ranks;
        int[] flags = players[player].flags;
        MahjongTable table = this;
        // This works on the player's live arrays. Each removal is undone right after
        // collectWaitingTiles, so the hand is the same on return.
        candidates.removeAllElements();
        // try removing each held tile and collect what the rest waits on
        for (int tile = 0; tile < 34; tile++) {
            if (tile < 9) {
                if (tally[tile] > 0) {
                    tally[tile]--;
                    table.candidateTile = tile;
                    table.collectWaitingTiles(tally, weights, ranks, flags);
                    tally[tile]++;
                }
            } else if (tile < 18) {
                if (weights[tile - 9] > 0) {
                    weights[tile - 9]--;
                    table.candidateTile = tile;
                    table.collectWaitingTiles(tally, weights, ranks, flags);
                    weights[tile - 9]++;
                }
            } else if (tile < 27) {
                if (ranks[tile - 18] > 0) {
                    ranks[tile - 18]--;
                    table.candidateTile = tile;
                    table.collectWaitingTiles(tally, weights, ranks, flags);
                    ranks[tile - 18]++;
                }
            } else if (flags[tile - 27] > 0) {
                flags[tile - 27]--;
                table.candidateTile = tile;
                table.collectWaitingTiles(tally, weights, ranks, flags);
                flags[tile - 27]++;
            }
        }
        if ((table.candidates.isEmpty() ? 0 : 1) != 0) {
            // At most 14 waits are kept, even if more were collected.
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
                    int j2 = idx - 1;
                    do {
                        groups[j2 + 1] = groups[j2];
                    } while (--j2 >= 0 && temp[0] < groups[j2][0]);
                    groups[j2 + 1][0] = temp[0];
                    groups[j2 + 1][1] = temp[1];
                }
            }
            return found;
        }
        return found;
    }

    /**
     * Wraps past the last seat to 0, so it works for any table size.
     */
    private static byte nextPlayer(byte b) {
        byte next;
        if ((next = (byte) (b + 1)) >= players.length) {
            return 0;
        }
        return next;
    }

    /**
     * dest must be at least as long as src.
     */
    private static void copyCounts(int[] dest, int[] src) {
        for (int idx = 0; idx < src.length; idx++) {
            dest[idx] = src[idx];
        }
    }

    private static boolean allPlayersDone() {
        for (int idx = 0; idx < players.length; idx++) {
            // A negative cells[35] means that player is not done yet.
            if (players[idx].cells[35] < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Walks player 0's ordered hand from the position after tile, wrapping at the hand size, and
     * stores in chowPositions the two positions that make a run with target. Example: target 4 and
     * held tile 2 give case -2, so tile 3 is also needed. It returns only once such a pair is
     * found, so the caller must make sure one exists.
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
                        // The second tile has a higher id, so its position is at or after the
                        // current one.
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
     * Position handSize(0) stands for the drawn tile players[0].last, so the cycle covers the hand
     * plus that tile. It returns only once a tile matches a recorded meld. When no tile is drawn,
     * only chosenCard is accepted.
     */
    private void findNextCandidate(int start, boolean reverse) {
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
                tileId = players[0].last;
            } else {
                tileId = tileAtRank(start, 0);
            }
            // pairs[3][0] holds the number of recorded entries, not a tile.
            for (int slot = 0; slot < players[0].pairs[3][0]; slot++) {
                if (tileId == players[0].pairs[slot][0]) {
                    discardCards[1] = slot;
                    discardCards[0] = start;
                    searching = 0;
                    if (players[0].last < 0 && tileId != chosenCard) {
                        searching = 1;
                    }
                }
            }
        } while (searching != 0);
    }

    private static int tileCountAt(int tile, int player) {
        if (tile < 9) {
            return players[player].tally[tile];
        }
        if (tile < 18) {
            return players[player].weights[tile - 9];
        }
        if (tile < 27) {
            return players[player].ranks[tile - 18];
        }
        return players[player].flags[tile - 27];
    }

    /**
     * Returns the tile id at a 0-based position in the hand ordered by id, or -1 if the position
     * is past the hand. Example: tally[0]=2, tally[1]=1 gives position 0 to tile 0, 1 to tile 0
     * and 2 to tile 1.
     */
    private static int tileAtRank(int rank, int player) {
        int found = -1;
        for (int tile = 0; tile < 34; tile++) {
            if (tile < 9) {
                found += players[player].tally[tile];
            } else if (tile < 18) {
                found += players[player].weights[tile - 9];
            } else if (tile < 27) {
                found += players[player].ranks[tile - 18];
            } else {
                found += players[player].flags[tile - 27];
            }
            if (found >= rank) {
                return tile;
            }
        }
        return -1;
    }

    private static int handSize(int player) {
        int total = 0;
        for (int tile = 0; tile < 34; tile++) {
            if (tile < 9) {
                total += players[player].tally[tile];
            } else if (tile < 18) {
                total += players[player].weights[tile - 9];
            } else if (tile < 27) {
                total += players[player].ranks[tile - 18];
            } else {
                total += players[player].flags[tile - 27];
            }
        }
        return total;
    }

    private void drawFirstTile(int player) {
        players[player].last = drawRandomTile();
        // Each first draw resets the bonus to 2.
        pendingBonus = 2;
        refreshSkillState();
    }

    private void drawReplacement(int player) {
        // Mode 1 chooses findSingleWinTile, and any other mode chooses findFirstWinTile.
        players[player].last = takeTile(players[player].mode == 1 ? findSingleWinTile(player) : findFirstWinTile(player));
        addTileCount(players[player].mode == 1 ? findSingleWinTile(player) : findFirstWinTile(player), player);
    }

    /**
     * Starts one past a random point and takes the first tile still in the wall, wrapping from 33
     * to 0. It returns only if some tile remains.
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
     * Types 0-2 draw from a nine-tile suit and type 3 from the seven honors. The result is shifted
     * back to a full id. Any other type falls back to a random draw. Each case loops until a tile
     * is found, so that group must not be empty.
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

    private void fillSeat(byte seat, int player, int extra) {
        int type = randomUpTo(2);
        System.out.println(new StringBuffer("randnum:::::").append(type).toString());
        // All 12 tiles come from one suit chosen once. A type outside 0-2 leaves the hand
        // untouched.
        for (int idx = 0; idx < 12; idx++) {
            switch (type) {
                case 0:
                    players[player].handCounts[idx] = drawTileOfType((byte) 0);
                    break;
                case 1:
                    players[player].handCounts[idx] = drawTileOfType((byte) 1);
                    break;
                case 2:
                    players[player].handCounts[idx] = drawTileOfType((byte) 2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns the requested tile if any copy remains, otherwise a random one from the wall. An id
     * of 34 or more returns 0 and takes nothing.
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
     * pong is not blocked by a won hand.
     */
    private void updateHandFlags(int tile, int player) {
        int origTile = tile;
        int[] counts = new int[9];
        if (tile < 9) {
            copyCounts(counts, players[0].tally);
        } else if (tile < 18) {
            copyCounts(counts, players[0].weights);
            tile -= 9;
        } else if (tile < 27) {
            copyCounts(counts, players[0].ranks);
            tile -= 18;
        } else {
            if (players[0].flags[tile - 27] > 1) {
                players[0].seen[1] = true;
            }
            if (players[0].flags[tile - 27] == 3) {
                players[0].seen[2] = true; // can ming gang
                addMeld(tile, 0, 1);
            }
            return;
        }
        if (counts[tile] > 1) {
            players[0].seen[1] = true;
        }
        if (counts[tile] == 3) {
            players[0].seen[2] = true;
            addMeld(origTile, 0, 1);
        }
        // Chows are not offered at three-player tables. Each tile%9 bound keeps the neighbours
        // inside the same suit. For example, tile%9 > 1 is needed before tile-2 is read.
        if (players.length != 3 && !players[0].won && (tile % 9 > 1 && counts[tile - 2] > 0 && counts[tile - 1] > 0 || tile % 9 > 0 && tile % 9 < 8 && counts[tile - 1] > 0 && counts[tile + 1] > 0 || tile % 9 < 7 && counts[tile + 2] > 0 && counts[tile + 1] > 0)) {
            players[0].seen[0] = true;
        }
    }

    /**
     * Appends at index pairs[3][0] and then bumps that count.
     */
    private static void addMeld(int tile, int player, int type) {
        players[player].pairs[players[player].pairs[3][0]][0] = tile;
        players[player].pairs[players[player].pairs[3][0]][1] = type;
        players[player].pairs[3][0]++;
    }

    /**
     * Each claim flag set on player 1 moves idx+2 points from player 0's rowOffset to player 1's,
     * so a gang (idx 2) moves 4. clampGauges runs after each move.
     */
    private void applyDiscard(int tile, int player, int kind, int extra) {
        for (int idx = 0; idx < 3; idx++) {
            if (players[1].seen[idx]) {
                players[1].rowOffset += idx + 2;
                players[0].rowOffset -= idx + 2;
                clampGauges();
            }
        }
        for (int idx = 0; idx < players[player].links.length; idx++) {
            // Kind 0 marks a free slot, so only the first free slot is filled. Setting idx to the
            // length ends the loop. If no slot is free, nothing is stored.
            if (players[player].links[idx][0] == 0) {
                players[player].links[idx][0] = kind;
                players[player].links[idx][1] = tile;
                players[player].links[idx][2] = extra;
                idx = players[player].links.length;
            }
        }
        updateMeldShapes(player);
    }
}
