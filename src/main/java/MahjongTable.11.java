public final class MahjongTable {

    byte gameMode = 0;
    static int choseIndex;
    public static boolean debugMode;
    private int[][][] presetHands;
    byte numberOfPlayers;
    static Round[] users;
    private byte currentPlayerIndex;
    private byte nextPlayerIndex;
    private int extraPlayerIndex;
    private byte currentcard;
    private byte skillPlayerIndex;
    private boolean hasDrawnTile;
    private boolean hasDiscardedTile;
    static int animFrame3;
    boolean[] paoEnabled;
    int whichAction;
    byte bossDrawRank;
    static boolean eventFlag;
    int zegophase;
    private boolean[] skillReady;
    int skillUnlockMode;
    static int drawDelay;
    private int animFrame2;
    private int growSpeed;

    /**
     * Fires the skill of player low, but only when checkSkill has set its pause flag. Every skill
     * that fires clears pause and sets energy (anshui) back to 0, so the player must refill to 20
     * before using it again.
     */
    public final void useSkill(int low) {
        if (users[low].pause) {
            users[low].animating = 100;
            switch (users[low].mode) {
                case 0: {
                    // For mode 0, zegophase picks one of several sub-skills, and each fires only
                    // if checkSkill marked it ready in skillReady.
                    if (!skillReady[zegophase]) {
                        break;
                    }
                    switch (zegophase) {
                        case 0: {
                            beginSkillTurn(low);
                            skillPlayerIndex = (byte) low;
                            setAction(users[low].tuoguan ? 12 : 5, currentcard, skillPlayerIndex);
                            setAction(7, 20);
                            // Only the used flag is cleared here. Because energy drops to 0, the
                            // next checkSkill falls below 20 and clears all the other sub-skill
                            // flags too.
                            skillReady[0] = false;
                            users[low].pause = false;
                            users[low].anshui = 0;
                            break;
                        }
                        case 1: {
                            for (int i = 0; i < users.length; ++i) {
                                if (i == low) {
                                    continue;
                                }
                                // Debuff is added, not set, so repeated uses stack on top of
                                // whatever debuff is left. deal removes one per turn.
                                users[i].debuff += 5;
                            }
                            skillReady[1] = false;
                            users[low].pause = false;
                            users[low].anshui = 0;
                            break;
                        }
                        case 2: {
                            if (low == 0) {
                                setAction(19, 0);
                            } else {
                                users[0].paoed = false;
                                swapRandomTiles();
                            }
                            skillReady[2] = false;
                            users[low].pause = false;
                            users[low].anshui = 0;
                            break;
                        }
                        case 3: {
                            beginSkillTurn(low);
                            skillPlayerIndex = (byte) low;
                            setAction(users[low].tuoguan ? 12 : 5, currentcard, skillPlayerIndex);
                            extraPlayerIndex = 1;
                            setAction(7, 20);
                            skillReady[3] = false;
                            users[low].pause = false;
                            users[low].anshui = 0;
                            break;
                        }
                        case 4: {
                            // Sub-skill 4 does nothing, so pause and energy stay as they are.
                            break;
                        }
                    }
                    break;
                }
                case 5: {
                    beginSkillTurn(low);
                    skillPlayerIndex = (byte) low;
                    setAction(users[low].tuoguan ? 12 : 5, currentcard, skillPlayerIndex);
                    extraPlayerIndex = 1;
                    setAction(7, 20);
                    users[low].pause = false;
                    users[low].anshui = 0;
                    break;
                }
                case 1: {
                    beginSkillTurn(low);
                    skillPlayerIndex = (byte) low;
                    setAction(users[low].tuoguan ? 12 : 5, currentcard, skillPlayerIndex);
                    setAction(7, 20);
                    users[low].pause = false;
                    users[low].anshui = 0;
                    if (low == 1) {
                        System.out.println("电脑关羽放技能!!!");
                    }
                    break;
                }
                case 3: {
                    if (low == 0) {
                        setAction(19, 0);
                    } else {
                        users[0].paoed = false;
                        swapRandomTiles();
                    }
                    users[low].pause = false;
                    users[low].anshui = 0;
                    break;
                }
                case 2: {
                    for (int i = 0; i < users.length; ++i) {
                        if (i == low) {
                            continue;
                        }
                        users[i].debuff += 5;
                    }
                    users[low].pause = false;
                    users[low].anshui = 0;
                    break;
                }
                // Mode 4 only prints. Pause and energy are not reset, unlike every other mode.
                case 4: {
                    System.out.println("\u9a6c\u8d85");
                    break;
                }
            }
        }
    }

    /**
     * Sets pause, meaning the skill can fire, for each player. Modes 2 and 3 only need full
     * energy. Modes 1 and 5 also need findIndexes or findSkillTarget to return something other
     * than -1, which are the same checks that gate sub-skills 0 and 3 of mode 0.
     */
    private void checkSkill() {
        for (int i = 0; i < users.length; ++i) {
            switch (users[i].mode) {
                case 0: {
                    if (users[0].anshui < 20) {
                        users[0].pause = false;
                        for (int j = 0; j < skillReady.length; ++j) {
                            skillReady[j] = false;
                        }
                        break;
                    }
                    // Each sub-skill is unlocked by its own paoEnabled slot. skillUnlockMode 4
                    // unlocks all of them at once.
                    if ((paoEnabled[1] || skillUnlockMode == 4) && findIndexes(0) != -1) {
                        skillReady[0] = true;
                    }
                    if (paoEnabled[2] || skillUnlockMode == 4) {
                        skillReady[1] = true;
                    }
                    if (paoEnabled[3] || skillUnlockMode == 4) {
                        skillReady[2] = true;
                    }
                    if (paoEnabled[5] || skillUnlockMode == 4) {
                        if (findSkillTarget(0) != -1) {
                            skillReady[3] = true;
                        }
                    }
                    users[0].pause = true;
                    break;
                }
                case 2: {
                    if (users[i].anshui >= 20) {
                        users[i].pause = true;
                        break;
                    }
                    users[i].pause = false;
                    break;
                }
                case 3: {
                    if (users[i].anshui >= 20) {
                        users[i].pause = true;
                        break;
                    }
                    users[i].pause = false;
                    break;
                }
                case 1: {
                    if (users[i].anshui < 20 || findIndexes(i) == -1) {
                        users[i].pause = false;
                        break;
                    }
                    users[i].pause = true;
                    break;
                }
                case 5: {
                    if (users[i].anshui < 20 || findSkillTarget(i) == -1) {
                        users[i].pause = false;
                        break;
                    }
                    users[i].pause = true;
                    break;
                }
                case 4: {
                    // this hero's skill is never made ready, whatever the energy
                    if (users[i].anshui < 20) {
                        users[i].pause = false;
                        break;
                    }
                    users[i].pause = false;
                    break;
                }
            }
        }
    }

    public final void useComputerSkill() {
        useSkill(1);
    }

    /**
     * Ends the current player's turn. It adds one energy, up to 20, and takes one turn off any
     * debuff before the turn passes.
     */
    private void deal() {
        if (users[currentPlayerIndex].anshui < 20) {
            ++users[currentPlayerIndex].anshui;
        }
        if (users[currentPlayerIndex].debuff > 0) {
            --users[currentPlayerIndex].debuff;
            System.out.println(String.valueOf(Round.names[users[currentPlayerIndex].mode]) + "\u7684debuff\u6301\u7eed\u65f6\u95f4" + users[currentPlayerIndex].debuff);
        }
        // This must come after the energy and debuff updates, which apply to the player who is
        // finishing.
        currentPlayerIndex = nextPlayerIndex;
        nextPlayerIndex = nextPlayer(nextPlayerIndex);
        hasDrawnTile = false;
        hasDiscardedTile = false;
    }

    /**
     * Fills player low's hand from a randomly chosen preset row of the given phase. It copies
     * presetHands[phase][0].length tiles, so every row must be at least as long as row 0.
     */
    private int dealCraB(int low, int phase) {
        System.out.println("\u914d\u724c\u53f7:::" + phase);
        int randNum = random(presetHands[phase].length - 1);
        System.out.println("\u914d\u724c\u53f7\u4e2d\u7684\u54ea\u7ec4:::::" + randNum);
        for (int i = 0; i < presetHands[phase][0].length; ++i) {
            users[low].cards[i] = takeTile(presetHands[phase][randNum][i]);
        }
        System.out.println("\u914d\u724c\u957f\u5ea6::::" + presetHands[phase][randNum].length);
        return presetHands[phase][randNum].length;
    }

    /**
     * Draws the energy gauge. Energy 1 to 6, 7 to 14 and 15 to 19 each use a different source
     * column. At 20 or more it cycles three frames.
     */
    private void drawCraB(int low, int x, int y) {
        Painter.drawImageRegion(57, x, y, 0, 0, 23, 62, 20, (byte) 0, 99);
        if (users[low].anshui >= 20) {
            Painter.drawImageRegion(57, x, y, 46 + 23 * animFrame2, 0, 23, 62, 20, (byte) 0, 99);
            // animFrame2 is a single field, so every gauge drawn in the same frame advances the
            // same cycle.
            if (++animFrame2 > 2) {
                animFrame2 = 0;
                return;
            }
        } else if (users[low].anshui > 0 && users[low].anshui < 7) {
            // The fill grows up from the bottom edge. For example, energy 5 gives a height of
            // 18+10=28 taken from source y 34, so it always ends at y 62.
            Painter.drawImageRegion(57, x, y + 44 - (users[low].anshui << 1), 23, 44 - (users[low].anshui << 1), 23, 18 + (users[low].anshui << 1), 20, (byte) 0, 99);
            return;
        }
        if (users[low].anshui >= 7 && users[low].anshui < 15) {
            Painter.drawImageRegion(57, x, y + 44 - (users[low].anshui << 1), 69, 44 - (users[low].anshui << 1), 23, 18 + (users[low].anshui << 1), 20, (byte) 0, 99);
            return;
        }
        if (users[low].anshui >= 15 && users[low].anshui < 20) {
            Painter.drawImageRegion(57, x, y + 44 - (users[low].anshui << 1), 46, 44 - (users[low].anshui << 1), 23, 18 + (users[low].anshui << 1), 20, (byte) 0, 99);
        }
    }

    /**
     * Draws the debuff timer as an arc that sweeps to 360-debuff*72 degrees.
     */
    private void dispDebuff(int low, int x, int y) {
        if (users[low].debuff > 0) {
            users[low].paused = true;
        }
        if (users[low].paused) {
            growSpeed += 10;
            // For example, debuff 2 caps the sweep at 216 degrees. Once debuff reaches 0 the cap
            // is 360, which hides the icon and resets growSpeed.
            if (growSpeed > 360 - users[low].debuff * 72) {
                growSpeed = 360 - users[low].debuff * 72;
                if (growSpeed == 360) {
                    users[low].paused = false;
                    growSpeed = 0;
                    return;
                }
            }
        }
        if (users[low].paused) {
            Painter.drawArc((byte) 2, x, y, 20, 20, 0, 360, true, 20, 16711935, 100);
            Painter.drawImageRegion(15, x, y + 4, 76, 0, 19, 11, 20, (byte) 0, 100);
            Painter.drawArc((byte) 2, x, y, 20, 20, 0, 360, false, 20, 0, 100);
            Painter.drawLine((byte) 3, x + 3, y + 3, x + 16, y + 16, 20, 0, 100);
            Painter.drawArc((byte) 2, x - 1, y - 1, 22, 22, 0, growSpeed, true, 20, 0, 100);
        }
    }

    /**
     * Clamps every player's energy into the range 0 to 20.
     */
    private static void setAutoplayIndex() {
        for (int i = 0; i < users.length; ++i) {
            if (users[i].anshui < 0) {
                users[i].anshui = 0;
            }
            if (users[i].anshui > 20) {
                users[i].anshui = 20;
            }
        }
    }

    /**
     * Takes one tile from hand 1 and one from hand 0, then swaps them so that each side's count
     * changes by one.
     */
    private void swapRandomTiles() {
        int helper = random(3);
        int juchiu = random(3);
        System.out.println("temp1::" + helper);
        byte level = (byte) tileAtRank(helper, 1);
        byte juch = (byte) tileAtRank(juchiu, 0);
        System.out.println("one:" + helper);
        System.out.println("two:" + juchiu);
        removeTileCount(level, 1);
        addTileCount(juch, 1);
        removeTileCount(juch, 0);
        addTileCount(level, 0);
    }
}
