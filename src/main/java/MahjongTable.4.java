public final class MahjongTable {
    byte mode = 0;
    private int cardIndex = 0;
    int selectedIndex = -1;
    static int activeIndex;
    private boolean canDiscard;
    public static boolean debugMode;
    byte playerCount;
    static Round[] players;
    private byte stage;
    private byte handCursor;
    private byte chosenCard;
    private byte actingPlayer;
    static int animFrame3;
    private int tileFaceImage;
    private int tileBackImage;
    boolean[] seatFlags;
    private int animFrame;
    private int drawY;
    private int dragIndex;
    private int dealIndex;
    int counter;
    private int buttonX;
    private int buttonWidth;
    private static int pendingBonus = 2;
    private int countBuffer2;
    byte currentPlayer2;
    private int delayTicks;
    private int extraCount;
    private boolean active;
    private boolean meldsComplete;
    static boolean dirty;
    private int[] chowPositions;
    int countN, countO;
    private byte actionType;
    private byte lastTile2;
    private byte boardLeft;
    private byte boardTop;
    private byte smallTileWidth;
    private byte smallTileHeight;
    private int[] discardPile;
    static int animFrame3B;
    static int roundCount;
    static int turnCount;

    /**
     * Sets its own size fields and leaves boardLeft and boardTop set by playerCount (12×20 for two
     * players, otherwise 16×26), not by `large`. Every caller therefore resets them to 16/26
     * before each call, because the tile x step depends on them.
     */
    private void drawTile(int tile, int x, int y, boolean selected, int layer, boolean large, boolean highlighted) {
        if (!large) {
            boardLeft = 12;
            boardTop = 20;
        } else {
            boardLeft = 16;
            boardTop = 26;
        }

        if (!large) {
            smallTileWidth = 10;
            smallTileHeight = 13;
        } else {
            smallTileWidth = 13;
            smallTileHeight = 15;
        }

        // Indices 0–33 have a face cell on sheet 50/51. Anything higher, such as the 35 used for
        // hidden tiles, draws only the frame. Face cells sit nine per row: tile 20 on the large
        // sheet comes from column 20 % 9 = 2, row 20 / 9 = 2, so the source is x = 26, y = 30.
        if (tile < 34) {
            // The face is drawn 4 px above the frame (8 when selected or highlighted, 6 for small
            // tiles). It is drawn one layer above the frame.
            Painter.drawRegion(large ? 51 : 50, GameScreen.scrollX + x + 1, GameScreen.scrollY + y - (large ? (selected || highlighted) ? 8 : 4 : 6), smallTileWidth * (tile % 9), smallTileHeight * (tile / 9) + ((selected || highlighted) ? 0 : 0), smallTileWidth, smallTileHeight, 36, (byte) 0, layer);
            // The frame strip has one cell per state: column 0 normal, column 1 selected, column 4
            // highlighted. Highlighted wins over selected.
            Painter.drawRegion(large ? tileFaceImage : tileBackImage, GameScreen.scrollX + x, GameScreen.scrollY + y, highlighted ? boardLeft * 4 : selected ? boardLeft : 0, 0, boardLeft, boardTop, 36, (byte) 0, layer - 1);
        } else {
            Painter.drawRegion(large ? tileFaceImage : tileBackImage, GameScreen.scrollX + x, GameScreen.scrollY + y, (selected ? 3 : 2) * boardLeft, 0, boardLeft, boardTop, 36, (byte) 0, layer);
        }

        if (playerCount == 2) {
            boardLeft = 12;
            boardTop = 20;
        } else {
            boardLeft = 16;
            boardTop = 26;
        }
    }

    /**
     * The local hand is right-aligned to seven columns. Slot s sits at column s + 7 − score, so
     * with five tiles slots 0–4 fill columns 2–6.
     */
    private void drawHand(int selected, int baseX, int baseY, int extra) {
        boardLeft = 16;
        boardTop = 26;


        if (playerCount == 2) {
            int slot = players[0].score - 1;
            while (slot > -1) {
                boardLeft = 16;
                boardTop = 26;

                // In stage 3 the two chow positions are raised by 6 px instead of the single
                // selected slot.
                drawTile(players[0].pool[slot], (slot + 7 - players[0].score) * boardLeft + baseX + buttonWidth + (chosenCard == -1 ? 50 : 30), baseY + 320 - ((stage == 3 ? chowPositions[0]==slot||chowPositions[1]==slot:selected == slot) ? 6 : 1), false, 10, true, false);
                slot--;          
            }
            if (stage == 6) {
                boardLeft = 16;
                boardTop = 26;

                // A selection equal to score points at the drawn tile, so the cursor moves to the
                // fixed drawn-tile spot at x = 224 (240 − 16).
                if (selected >= players[0].score && players[0].last >= 0) {
                    animFrame = 224;
                    drawY = 317;
                } else {
                    animFrame = (selected + 7 - players[0].score) * boardLeft + 4 + baseX + buttonWidth + 42 - ((chosenCard == -1) ? -4 : 16);
                    drawY = baseY + 285;
                }

                Painter.drawRegion(13, baseX + animFrame, drawY + baseY, 13 * counter, 0, 13, 21, 36, (byte) 0, 30);
            } else {
                if (selected >= players[0].score && players[0].last >= 0) {
                    animFrame = 224;
                    drawY = 317;
                } else {
                    animFrame = (selected + 7 - players[0].score) * 16 + 4 + baseX + buttonWidth + 26;                    
                    drawY = baseY + 285;
                }
                
                if (stage == 3) {

                    dragIndex = baseX + buttonWidth + 26 + (chowPositions[1] + 7 - players[0].score) * 16 + 4;
                    dealIndex = baseY + 320 - 8-25-2;
                    Painter.drawRegion(13, dragIndex, dealIndex, 13 * counter, 0, 13, 21, 36, (byte) 0, 80);
                }
                
                Painter.drawRegion(13, animFrame, drawY, 13 * counter, 0, 13, 21, 36, (byte) 0, 80);
            }
        }

        if (players[0].last >= 0) {
            boardLeft = 16;
            boardTop = 26;

            // The drawn tile sits apart at the right edge, 240 − boardLeft, whatever the hand
            // size.
            drawTile(players[0].last, baseX + 240 - boardLeft, baseY + 320 - ((selected == players[0].score) ? 6 : 1), false, 10, true, false);
        }
    }

    /**
     * Seat 0's bar is anchored to the bottom right and grows leftward from left + 83. All other
     * seats share one top-left bar.
     */
    private void drawScores() {
        int player = 0;

        while (player < playerCount) {
            players[player].draw();
            int seat = player;
            MahjongTable here = this;
            int index = 0;
            // Margins are clamped to 0–80 before any bar is drawn, so the source width never goes
            // negative or past the strip. This runs once per seat and repeats the same clamp.
            while (index < here.players.length) {
                if (here.players[index].margin < 0) {
                    here.players[index].margin = 0;
                }
                if (here.players[index].margin > 80) {
                    here.players[index].margin = 80;
                }
                
                index++;
            }

            if (seat == 0) {
                int left = 240 - Painter.getImage(89).getWidth();

                Painter.drawRegion(89, left, 260, 0, 14, 86, 28, 20, (byte) 1, 0);

                // Below 30 the bar's source row alternates between 0 and 7 each frame, so the bar
                // blinks.
                if (here.players[0].margin < 30) {
                    Painter.drawRegion(89, left + 83 - here.players[0].margin, 263, 3, (GameScreen.frameCount % 2 == 0) ? 0 : 7, here.players[0].margin, 7, 20, (byte) 1, 0);
                } else {
                    Painter.drawRegion(89, left + 83 - here.players[0].margin, 263, 3, 7, here.players[0].margin, 7, 20, (byte) 1, 0);
                }

                if (debugMode) {
                    here.drawStatusIcon(0, 240 - Painter.getImage(23).getWidth() - 23, 195);
                    here.drawReadyRing(0, 240 - Painter.getImage(23).getWidth() / 2 - 10, 190);
                }

            } else {
                Painter.drawRegion(89, 0, 104, 0, 14, 86, 28, 20, (byte) 0, 0);

                if (here.players[1].margin < 30) {
                    Painter.drawRegion(89, 3, 107, 3, (GameScreen.frameCount % 2 == 0) ? 0 : 7, here.players[1].margin, 7, 20, (byte) 0, 0);
                } else {
                    Painter.drawRegion(89, 3, 107, 3, 7, here.players[1].margin, 7, 20, (byte) 0, 0);
                }

                if (debugMode) {
                    here.drawStatusIcon(1, Painter.getImage(23).getWidth(), 38);
                    here.drawReadyRing(1, Painter.getImage(23).getWidth() / 2 - 10, 30);
                }
            }
            
            player++;
        }

    }

    /**
     * roundMode is the number of melds. Each meld takes a 3 × 16 = 48 px block along the bottom
     * row for dealer 0.
     */
    private void drawMelds(int player, int x, int y) {
        int[] values = null;
        int meld = 0;
        while (meld < players[player].roundMode) {
            int tile = players[player].links[meld][1];

            switch (players[player].dealer) {
                case 0:
                    switch (players[player].links[meld][0]) {
                        // Kind 1 is shown as three hidden backs, with the actual tile 5 px higher
                        // on the middle column.
                        case 1: {
                            values = new int[]{35, 35, 35};
                            boardLeft = 16;
                            boardTop = 26;
                            int tileX = x + buttonWidth - 65 + (meld * (3 * boardLeft) + boardLeft);
                            int meldIndex = meld;
                            drawTile(tile, tileX, y + 320 - 1 - 5, true, 12, true, true);
                            break;
                        }

                        // A run is centred on the stored tile: tile 13 draws 12, 13, 14.
                        case 2:
                            values = new int[]{tile - 1, tile, tile + 1};
                            break;

                        case 3:
                        // Kind 4 is a triplet plus a fourth tile on the middle column, raised 5
                        // px.
                        case 4:
                            values = new int[]{tile, tile, tile};
                            if (players[player].links[meld][0] == 4) {
                                boardLeft = 16;
                                boardTop = 26;
                                int tileX = x + buttonWidth - 65 + (meld * (3 * boardLeft) + boardLeft);
                                int meldIndex = meld;
                                drawTile(tile, tileX, y + 320 - 1 - 5, true, 12, true, true);
                            }
                            break;
                    }

                    // `values` is declared outside the meld loop. A kind outside 1–4 reuses the
                    // previous meld's values, or is null on the first meld.
                    for (int k = 0; k < values.length; k++) {
                        boardLeft = 16;
                        boardTop = 26;
                        int value = values[k];
                        int tileX = x + buttonWidth - 65 + (meld * (3 * boardLeft) + k * boardLeft);
                        int meldIndex = meld;
                        drawTile(value, tileX, y + 320 - 1, true, 10, true, true);
                    }
                    break;

                case 1:
                    for (int k = 0; k < players[player].grid[meld].length; k++) {
                        boardLeft = 16;
                        boardTop = 26;
                        drawTile(players[player].grid[meld][k], x + buttonX + 130 + k * boardLeft, y + (0 + meld * boardTop + boardTop), true, 12, true, false);
                    }
                    break;

                case 2:
                    for (int k = 0; k < players[player].grid[meld].length; k++) {
                        boardLeft = 16;
                        boardTop = 26;
                        drawTile(players[player].grid[meld][k], x + (playerCount == 4 ? 67 : 0) + k * boardLeft, y + (playerCount == 4 ? 0 : 72) + meld * boardTop + boardTop, true, 10, true, false);
                        System.out.println("eeeeeeeeeeeeeeeeeee");
                    }
                    break;

                case 3:
                    for (int k = 0; k < players[player].grid[meld].length; k++) {
                        boardLeft = 16;
                        boardTop = 26;
                        drawTile(players[player].grid[meld][k], x + k * boardLeft, y + 72 + meld * boardTop + boardTop, true, 10, true, false);
                        System.out.println("ffffffffffffffffff");
                    }
                    break;
            }
            
            meld++;
        }

        if (stage != 7) {
            drawScreen();
        }

        // The three discard panels and the shared discard pile are drawn only for a non-zero seat
        // in a game with more than two players.
        if (player == 0 || playerCount == 2) {
            return;
        }

        Painter.drawPanel((byte) 1, x + 67, y, 36, 72, true, 20, 0xFFFFFF, 3);
        Painter.drawPanel((byte) 1, x, y + 72, 36, 72, true, 20, 0xFFFFFF, 3);
        Painter.drawPanel((byte) 1, x + 140, y + 72, 36, 72, true, 20, 0xFFFFFF, 3);

        // Negative entries are empty discard slots and are skipped.
        for (int k = 0; k < discardPile.length; k++) {
            if (discardPile[k] >= 0) {
                boardLeft = 16;
                boardTop = 26;
                drawTile(discardPile[k], 64 + k * boardLeft, 103, true, 100, true, false);
                System.out.println("gggggggggggggg");
            }
        }
    }

    /**
     * With two players this draws each side's discards in rows of nine. The four branches reduce
     * to column index % 9 and row index / 9. Nothing past index 35 is drawn.
     */
    private void drawOpponentHands(int x, int y) {
        if (playerCount == 2) {
            if (playerCount == 2) {
            }

            int index = 0;
            while (index < players[0].cells.length) {
                boolean selected = false;
                for (int k = 0; k < players[0].sequence.length; k++) {
                    if (index == players[0].sequence[k]) {
                        selected = true;
                    }
                }

                // -1 ends the list: setting index to the length stops the loop after this pass.
                if (players[0].cells[index] == -1) {
                    index = players[0].cells.length;
                } else {
                    boardLeft = 16;
                    boardTop = 26;

                    // Player 0's rows go down from y + 208, left to right.
                    if (index < 9) {
                        drawTile(players[0].cells[index], x + index * boardLeft + boardLeft / 2, y + 168 + 40 + (index / 9) * boardTop, true, 10, true, selected);
                    } else if ((index >= 9) && (index < 18)) {
                        drawTile(players[0].cells[index], x + (index - 9) * boardLeft + boardLeft / 2, y + 168 + 40 + (index / 9) * boardTop, true, 10, true, selected);
                    } else if ((index >= 18) && (index < 27)) {
                        drawTile(players[0].cells[index], x + (index - 18) * boardLeft + boardLeft / 2, y + 168 + 40 + (index / 9) * boardTop, true, 10, true, selected);
                    } else if ((index >= 27) && (index < 36)) {
                        drawTile(players[0].cells[index], x + (index - 27) * boardLeft + boardLeft / 2, y + 168 + 40 + (index / 9) * boardTop, true, 10, true, selected);
                    }
                }
                
                index++;
            }

            index = 0;
            while (index < players[1].cells.length) {
                boolean selected = false;
                for (int k = 0; k < players[1].sequence.length; k++) {
                    if (index == players[1].sequence[k]) {
                        selected = true;
                    }
                }

                if (players[1].cells[index] == -1) {
                    index = players[1].cells.length;
                } else {
                    boardLeft = 16;
                    boardTop = 26;

                    // Player 1's rows mirror player 0's: right to left from x + 240 − 24, with
                    // rows going up from y + 138.
                    if (index < 9) {
                        drawTile(players[1].cells[index], x + 240 - boardLeft - boardLeft / 2 - index * boardLeft, y + 68 + 70 - (index / 9) * boardTop, true, 10, true, selected);
                    } else if ((index >= 9) && (index < 18)) {
                        drawTile(players[1].cells[index], x + 240 - boardLeft - boardLeft / 2 - (index - 9) * boardLeft, y + 68 + 70 - (index / 9) * boardTop, true, 10, true, selected);
                    } else if ((index >= 18) && (index < 27)) {
                        drawTile(players[1].cells[index], x + 240 - boardLeft - boardLeft / 2 - (index - 18) * boardLeft, y + 68 + 70 - (index / 9) * boardTop, true, 10, true, selected);
                    } else if ((index >= 27) && (index < 36)) {
                        drawTile(players[1].cells[index], x + 240 - boardLeft - boardLeft / 2 - (index - 27) * boardLeft, y + 68 + 70 - (index / 9) * boardTop, true, 10, true, selected);
                    }
                }
                
                index++;
            }
            return;
        }

        // With three or four players only each seat's picked tile is shown, at a spot chosen by
        // that seat's dealer position. The bottom seat's pick is hidden in stage 2.
        for (int seat = 0; seat < players.length; seat++) {
            if (players[seat].pick != -1) {
                switch (players[seat].dealer) {
                    case 0:
                        if (stage != 2) {
                            drawTile(players[seat].pick, x + 74, y + 143, true, 20, true, false);
                        }
                        break;

                    case 1:
                        drawTile(players[seat].pick, x + 129, y + 131, true, 10, true, false);
                        break;

                    case 2:
                        if (playerCount == 4) {
                            drawTile(players[seat].pick, x + 74, y + 118, true, 10, true, false);
                        } else {
                            drawTile(players[seat].pick, x + 24, y + 131, true, 10, true, false);
                        }
                        break;

                    case 3:
                        drawTile(players[seat].pick, x + 24, y + 131, true, 10, true, false);
                        break;
                }
            }
        }
    }

    /**
     * Expands the four count arrays into pool as tile indices and leaves the total in score. tally
     * gives 0–8, weights 9–17, ranks 18–26 and flags from 27. pool must hold the full total.
     */
    private void countTiles(int player) {
        players[player].score = 0;
        int kind = 0;
        while (kind < players[player].tally.length) {
            countBuffer2 = 0;
            // countBuffer2 only counts copies; a count of 3 for kind 4 writes 4, 4, 4.
            while (players[player].tally[kind] - countBuffer2 > 0) {
                players[player].pool[players[player].score] = kind;
                players[player].score++;
                countBuffer2++;
            }
            kind++;
        }
        kind = 0;
        while (kind < players[player].weights.length) {
            countBuffer2 = 0;
            while (players[player].weights[kind] - countBuffer2 > 0) {
                players[player].pool[players[player].score] = kind + 9;
                players[player].score++;
                countBuffer2++;
            }
            kind++;
        }
        kind = 0;
        while (kind < players[player].ranks.length) {
            countBuffer2 = 0;
            while (players[player].ranks[kind] - countBuffer2 > 0) {
                players[player].pool[players[player].score] = kind + 18;
                players[player].score++;
                countBuffer2++;
            }
            kind++;
        }
        kind = 0;
        while (kind < players[player].flags.length) {
            countBuffer2 = 0;
            while (players[player].flags[kind] - countBuffer2 > 0) {
                players[player].pool[players[player].score] = kind + 27;
                players[player].score++;
                countBuffer2++;
            }
            kind++;
        }
    }

    /**
     * pool and score are rebuilt from the counts for every seat on every frame before drawing.
     * Draw code never has to keep them in sync.
     */
    private void drawPlayers() {
        int seat = 0;
        while (seat < players.length) {
            int baseX = GameScreen.scrollX;
            int baseY = GameScreen.scrollY;
            int originX = baseX;
            int seatIndex = seat;
            MahjongTable here = this;
            countTiles(seatIndex);

            switch (players[seatIndex].dealer) {
                case 0: {
                    int interactive = (here.stage == 3 || here.stage == 5 || here.stage == 6 || here.stage == 2) ? 1 : 0;

                    if (here.playerCount == 2) {
                        int slot = 0;
                        while (slot < players[seatIndex].score) {
                            here.boardLeft = 16;
                            here.boardTop = 26;
                            // The x offset is 50 without a drawn tile and 30 with one. This shifts
                            // the hand left to make room for it.
                            here.drawTile(players[seatIndex].pool[slot], originX + here.buttonWidth + ((players[0].last < 0) ? 50 : 30) + (slot + 7 - players[seatIndex].score) * here.boardLeft, baseY + 320 - ((here.handCursor == slot && interactive != 0) ? 6 : 1), (here.actionType == 7 && here.actingPlayer == seatIndex), 10, true, here.stage == 19 && slot == here.lastTile2);
                            slot++;
                        }

                        if (interactive != 0) {
                            if (here.delayTicks == 0) {
                                here.boardLeft = 16;
                                here.boardTop = 26;

                                if (here.handCursor >= players[seatIndex].score && players[seatIndex].last >= 0) {
                                    here.animFrame = 218;
                                    here.drawY = 285;
                                } else {
                                    here.animFrame = (7 + here.handCursor - players[seatIndex].score) * here.boardLeft + 4 + here.buttonWidth + 46 - (players[seatIndex].last >= 0 ? 19 : 0);
                                    here.drawY = 285;
                                }
                            }

                            if (interactive != 0 && here.delayTicks == 0) {
                                Painter.drawRegion(13, originX + here.animFrame, baseY + here.drawY, 13 * here.counter, 0, 13, 21, 36, (byte) 0, 30);
                            }
                        }
                    }

                    if (players[seatIndex].last >= 0) {
                        if (here.handCursor >= players[seatIndex].score && players[seatIndex].last >= 0) {
                            Painter.drawRegion(116, originX - 6 + 240 - here.boardLeft, baseY + 320 - 23 - ((here.handCursor == players[seatIndex].score && interactive != 0) ? 6 : 1), pendingBonus * 18, 0, 18, 23, 20, (byte) 0, 11);
                        }

                        // pendingBonus steps down every third frame and stops at 0. It picks the
                        // 18 px glow frame behind the drawn tile (2, 1, then 0). Nothing here
                        // raises it again.
                        if (GameScreen.frameCount % 3 == 0) {
                            pendingBonus--;
                            if (pendingBonus < 0) {
                                pendingBonus = 0;
                            }
                        }

                        here.boardLeft = 16;
                        here.boardTop = 26;
                        here.drawTile(players[seatIndex].last, originX - 6 + 240 - here.boardLeft, baseY + 320 - ((here.handCursor == players[seatIndex].score && interactive != 0) ? 6 : 1), false, 10, true, false);
                    }

                    here.drawMelds(seatIndex, GameScreen.scrollX, GameScreen.scrollY);
                    break;
                }

                case 1: {
                    if (here.playerCount == 2) {
                        // Without canDiscard the top hand is drawn as 35 (frame only), unless
                        // actionType 7 reveals this seat.
                        if (here.canDiscard) {
                            int slot = 0;
                            while (slot < players[seatIndex].score) {
                                here.boardLeft = 16;
                                here.boardTop = 26;
                                here.drawTile(players[seatIndex].pool[slot],
                                    ((players[seatIndex].links[0][0] != 0 && players[seatIndex].last < 0 && handSize(seatIndex) < 7 && handSize(seatIndex) % 3 == 2) ? here.boardLeft : 0) + originX + here.buttonX - 55 + ((players[seatIndex].score < 7 ? 7 - players[seatIndex].score : 0) + slot) * here.boardLeft,
                                    baseY + here.boardTop + 1, (here.actionType == 7 && here.actingPlayer == seatIndex), 10, true, here.stage == 19 && slot == here.cardIndex);
                                slot++;
                            }
                        } else {
                            int slot = 0;
                            while (slot < players[seatIndex].score) {
                                here.boardLeft = 16;
                                here.boardTop = 26;
                                // Hands shorter than seven are right-aligned. They shift one more
                                // column when the seat has a meld, no drawn tile, and handSize % 3
                                // == 2.
                                here.drawTile((here.actionType == 7 && here.actingPlayer == seatIndex) ? players[seatIndex].pool[slot] : 35,
                                    ((players[seatIndex].links[0][0] != 0 && players[seatIndex].last < 0 && handSize(seatIndex) < 7 && handSize(seatIndex) % 3 == 2) ? here.boardLeft : 0) + originX + here.buttonX - 55 +
                                    ((players[seatIndex].score < 7 ? 7 - players[seatIndex].score : 0) + slot) * here.boardLeft,
                                    baseY + here.boardTop + 1, (here.actionType == 7 && here.actingPlayer == seatIndex), 10, true, false);
                                slot++;
                            }
                        }

                        here.drawMelds(seatIndex, GameScreen.scrollX, GameScreen.scrollY);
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
        // index 8. meldsComplete, active and extraCount are not reset here, so the caller must set
        // them first. On success the removed tiles stay removed; on failure each step is undone.
        // An empty array returns 0.
        int index = 0;
        while (index < counts.length) {
            // meldsComplete allows at most one pair along a search path. It is cleared again when
            // that branch fails.
            if (!meldsComplete && counts[index] >= 2) {
                counts[index] -= 2;
                int result;

                meldsComplete = true;

                if ((result = countUnmatched(counts)) != 0) {
                    counts[index] += 2;
                    meldsComplete = false;
                } else {
                    // A successful pair or triplet on kinds 1–7 clears active.
                    if (index > 0 && index < 8) {
                        active = false;
                    }
                }
            }

            // Only exactly three copies are tried as a triplet. Each triplet on a successful path
            // adds one to extraCount.
            if (counts[index] == 3) {
                int count = counts[index];
                counts[index] = 0;
                int result;

                if ((result = countUnmatched(counts)) != 0) {
                    counts[index] += 3;
                    counts[index] = count;
                } else {
                    extraCount++;
                    if (index > 0 && index < 8) {
                        active = false;
                    }
                }
            }

            // Runs start at kinds 0–6 only, so they never wrap past the ninth kind.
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
                    // clears active.
                    if (index > 0 && index < 6) {
                        active = false;
                    }
                }
            }
            index++;
        }
        int total = 0;
        int kind = 0;
        while (kind < counts.length) {
            total += counts[kind];
            kind++;
        }

        return total;
    }
}
