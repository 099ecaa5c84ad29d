import java.util.Random;
import java.util.Vector;

public final class MahjongTable {

    byte mode = 0;
    private int cardIndex = 0;

    static int activeIndex;
    private boolean canDiscard;
    private GameScreen canvas;

    private static Random random;
    static Round[] players;        // 0-玩家，1-对手
    private Round[] seats;
    /**
     * Field comments below go by how settleRound uses these fields.
     */
    private int[][] handMatrix;
    private boolean[] flags;
    private int[] countsMid;
    private byte cardVariant;
    private byte actingPlayer;     // 非0表示玩家输
    byte currentPlayer2;
    private Vector fanList;        // 待结算的番种条目 {番种, 番值}

    private int extraCount;        // countUnmatched 累加的结果
    private boolean firstTier;
    private boolean meldsComplete;

    private int[][] fanEntries;    // 结算后的番种条目
    private int score;             // 番值总和
    private boolean allPairs;
    static boolean drawnFlag;
    static boolean dirty;
    int countN2;
    int countO2;
    private int[] discardPile;
    static int bestScore;
    static int animTick;
    static byte countU;

    // 计算指定玩家的番种，并结算双方的分数
    private void settleRound(int winnerFlag) {
        // A winnerFlag of 1 moves 5 from players[0].rowOffset to players[1].rowOffset. clampGauges
        // runs only after both sides have moved.
        if (winnerFlag == 1) {
            players[0].rowOffset -= 5;
            players[1].rowOffset += 5;
            clampGauges();
        }
        // The flag also indexes players[], so it must be 0 or 1.
        int player = winnerFlag;

        int manTiles = sumCounts(players[player].tally);
        int pinTiles = sumCounts(players[player].weights);
        int souTiles = sumCounts(players[player].ranks);
        int windDragons = sumCounts(players[player].flags);
        int singleTilePlaysCount = 0; // 类型1的副露数
        int kongCount = 0; // 类型4的副露数
        int meldCount = 0; // 副露总数
        int tripletKindCount = 0; // 类型3的副露数
        int nineGatesFlag = 1; // 没有类型2的副露
        int honorOnly = 1; // 没有类型大于1的副露

        int[] man = new int[9];
        int[] pin = new int[9];
        int[] sou = new int[9];
        int[] graphic = new int[7];
        copyInto(man, players[player].tally);
        copyInto(pin, players[player].weights);
        copyInto(sou, players[player].ranks);
        copyInto(graphic, players[player].flags);

        // 把副露计入各花色的张数
        for (int m = 0; m < 4; m++) {
            if (players[player].links[m][0] > 1) {
                honorOnly = 0;
            }
            if (players[player].links[m][0] == 1) {
                singleTilePlaysCount++;
            }
            if (players[player].links[m][0] == 4) {
                kongCount++;
            }
            if (players[player].links[m][0] == 3) {
                tripletKindCount++;
            }
            if (players[player].links[m][0] == 2) {
                nineGatesFlag = 0;
            }
            if (players[player].links[m][0] > 0) {
                if (players[player].links[m][1] < 9) {
                    // Every meld adds 3 to the suit total, type 4 included. This keeps a suit
                    // total that contains only complete sets a multiple of 3.
                    manTiles += 3;
                    // Type 2 is a run centred on links[m][1]. The other types add three copies of
                    // that one tile. For example, {2, 13} adds one each to pin[3], pin[4] and
                    // pin[5].
                    if (players[player].links[m][0] == 2) { man[players[player].links[m][1] - 1]++; man[players[player].links[m][1]]++; man[players[player].links[m][1] + 1]++; }
                    else { man[players[player].links[m][1]] += 3; }
                }
                else if (players[player].links[m][1] < 18) {
                    pinTiles += 3;
                    if (players[player].links[m][0] == 2) { pin[players[player].links[m][1] - 10]++; pin[players[player].links[m][1] - 9]++; pin[players[player].links[m][1] - 8]++; }
                    else { pin[players[player].links[m][1] - 9] += 3; }
                }
                else if (players[player].links[m][1] < 27) {
                    souTiles += 3;
                    if (players[player].links[m][0] == 2) { sou[players[player].links[m][1] - 19]++; sou[players[player].links[m][1] - 18]++; sou[players[player].links[m][1] - 17]++; }
                    else { sou[players[player].links[m][1] - 18] += 3; }
                }
                else {
                    windDragons += 3;
                    // Tile numbers 0-8 are man, 9-17 pin, 18-26 sou, and 27 and above index
                    // graphic from 0.
                    graphic[players[player].links[m][1] - 27] += 3;
                }
            }
        }
        extraCount = 0;
        firstTier = true;

        // These start as concealed-only counts for countUnmatched. Later they are reused as
        // scratch copies of the full counts.
        int[] man2 = new int[9];
        int[] pin2 = new int[9];
        int[] sou2 = new int[9];
        int[] graphic2 = new int[7];
        copyInto(man2, players[player].tally);
        copyInto(pin2, players[player].weights);
        copyInto(sou2, players[player].ranks);
        copyInto(graphic2, players[player].flags);

        // 2 到 8 的张数
        int middleManTiles = man[1] + man[2] + man[3] + man[4] + man[5] + man[6] + man[7];
        int middlePinTiles = pin[1] + pin[2] + pin[3] + pin[4] + pin[5] + pin[6] + pin[7];
        int middleSouTiles = sou[1] + sou[2] + sou[3] + sou[4] + sou[5] + sou[6] + sou[7];
        for (int m = 0; m < 4; m++)
        {
            if (players[player].links[m][0] == 2) {
                // A type-2 run clears firstTier when it contains rank 1 or rank 9. Centre 1 gives
                // (1 - 1) % 9 == 0, and centre 25 gives 26 % 9 == 8.
                if ((players[player].links[m][1] - 1) % 9 == 0 || (players[player].links[m][1] + 1) % 9 == 8) { firstTier = false; }
            }
            else {
                // Other melds clear firstTier when their tile is rank 1 or 9 of a suit. Tiles 27
                // and above are not checked here.
                if (players[player].links[m][0] > 0 && players[player].links[m][1] > 0 && players[player].links[m][1] < 27 &&
                        (players[player].links[m][1] % 9 == 0 || players[player].links[m][1] % 9 == 8))
                { firstTier = false; }
            }
        }

        int p1 = 0;
        int p2 = 0;
        int p3 = 0;

        // This is true when the suit total, melds included, is a multiple of 3. It is reassigned
        // before each suit's countUnmatched call.
        meldsComplete = (manTiles % 3 == 0);
        countUnmatched(man2);
        p1 = p1 + extraCount;
        // extraCount is reset between suits, so p1, p2 and p3 are running totals. Graphic kinds
        // with three or more tiles are added to p3 last.
        extraCount = 0;
        meldsComplete = (pinTiles % 3 == 0);
        countUnmatched(pin2);
        p2 = p1 + extraCount;
        extraCount = 0;
        meldsComplete = (souTiles % 3 == 0);
        countUnmatched(sou2);
        p3 = p2 + extraCount;
        for (int c = 0; c < graphic2.length; c++) {
            if (graphic2[c] > 2) {
                p3 = p3 + 1;
            }
        }
        int numTriplet = singleTilePlaysCount + p3;
        // fan1 counts every triplet-like set: concealed ones from p3 plus melds of types 1, 3 and
        // 4.
        int fan1 = numTriplet + (kongCount + tripletKindCount);
        for (int m = 0; m < 4; m++) {
            if (players[player].links[m][0] > 0) meldCount++;
        }
        byte zimoPengCnt = 0;
        for (int m = 0; m < players[player].links.length; m++) {
            if (players[player].links[m][0] == 1 || players[player].links[m][0] == 4) {
                for (int c = 0; c < discardPile.length; c++) {
                    // Each pile value is compared with the meld tile plus one.
                    if (players[player].links[m][1] == (discardPile[c] - 1)) {
                        zimoPengCnt += 1;
                    }
                }
            }
        }
        for (int c = 0; c < discardPile.length; c++) {
            if (discardPile[c] > 18) {
                zimoPengCnt += sou[discardPile[c] - 18];
            }
            else if (discardPile[c] > 9) {
                zimoPengCnt += pin[discardPile[c] - 9];
            }
            else if (discardPile[c] >= 0) {
                zimoPengCnt += man[discardPile[c]];
            }
        }
        if (zimoPengCnt > 0) fanList.addElement(new int[] { 46, zimoPengCnt });

        byte manNinePeek = 0;
        // The entry 44 value is how many of graphic[4..6] hold three or more, from 0 to 3.
        if (graphic[4] > 2) manNinePeek = 1;
        if (graphic[5] > 2) manNinePeek++;
        if (graphic[6] > 2) manNinePeek++;
        if (manNinePeek > 0) {
            fanList.addElement(new int[]{ 44, manNinePeek });
        }
        if (players[player].lost) {
            fanList.addElement(new int[] { 41, 2 });
        }
        else if (players[player].won) {
            fanList.addElement(new int[] { 0, 1 });
        }
        if (players[player].won && players[player].cells[players[player].maxValue + 1] == -1) {
            fanList.addElement(new int[] { 42, 1 });
        }
        if (players[player].finished && honorOnly == 1) {
            fanList.addElement(new int[] { 1, 1 });
        }
        // This needs no sets, no meld type above 1, and no graphic kind with exactly two tiles.
        if (fan1 == 0 && !allPairs && honorOnly == 1) {
            boolean flag = true;
            for (int k = 0; k < 7; k++) {
                if (graphic[k] == 2)
                    flag = false;
            }
            if (flag == true) {
                fanList.addElement(new int[] { 2, 1 });
            }
        }
        if (man[0] > 0 && man[8] > 0 && pin[0] > 0 && pin[8] > 0
                && sou[0] > 0 && sou[8] > 0 && graphic[0] > 0
                && graphic[1] > 0 && graphic[2] > 0 && graphic[3] > 0
                && graphic[4] > 0 && graphic[5] > 0 && graphic[6] > 0) {
            // Clearing firstTier here keeps entries 28 and 29 from being added for this hand.
            firstTier = false;
            fanList.addElement(new int[] { 3, 0x20 });
        }
        // This needs no melds at all, and one suit with three or more of ranks 1 and 9 plus at
        // least one of each of ranks 2-8.
        if (meldCount == 0 &&
                ((man[0] > 2 && man[8] > 2 && man[1] > 0 && man[2] > 0 && man[3] > 0
                        && man[4] > 0 && man[5] > 0 && man[6] > 0 && man[7] > 0)
                        || (pin[0] > 2 && pin[8] > 2 && pin[1] > 0 && pin[2] > 0 && pin[3] > 0
                        && pin[4] > 0 && pin[5] > 0 && pin[6] > 0 && pin[7] > 0)
                        || (sou[0] > 2 && sou[8] > 2 && sou[1] > 0 && sou[2] > 0 && sou[3] > 0
                        && sou[4] > 0 && sou[5] > 0 && sou[6] > 0 && sou[7] > 0))) {
            fanList.addElement(new int[] { 4, 0x20 });
        }
        if (graphic[4] > 1 && sou[0] > 1
                && sou[4] > 1 && sou[6] > 1 && sou[8] > 1
                && graphic[4] + sou[0] + sou[4] + sou[6] + sou[8] == 14) {
            fanList.addElement(new int[] { 5, 0x20});
        }
        if (manTiles == 0 && pinTiles == 0 && sou[0] == 0 && sou[4] == 0 && sou[6] == 0 && sou[8] == 0
                && graphic[1] == 0 && graphic[2] == 0 && graphic[3] == 0 && graphic[4] == 0 && graphic[0] == 0
                && graphic[6] == 0) {
            fanList.addElement(new int[] { 6, 20 });
        }
        if (middleManTiles == 0 && middlePinTiles == 0 && middleSouTiles == 0 && windDragons == 0) {
            fanList.addElement(new int[] { 7, 20 });
        }
        if (manTiles + pinTiles + souTiles == 0) {
            fanList.addElement(new int[] { 8, 20 });
        }
        // 副露牌号与万子点数的加权和
        if (pinTiles + souTiles + windDragons == 0
                && (players[player].links[0][0] != 1 && players[player].links[0][0] != 4 ? 0 : players[player].links[0][1] + 1)
                + (players[player].links[1][0] != 1 && players[player].links[1][0] != 4 ? 0 : players[player].links[1][1] + 1)
                + (players[player].links[2][0] != 1 && players[player].links[2][0] != 4 ? 0 : players[player].links[2][1] + 1)
                + (players[player].links[3][0] != 1 && players[player].links[3][0] != 4 ? 0 : players[player].links[3][1] + 1)
                + man[0] + man[1] * 2 + man[2] * 3 + man[3] * 4 + man[4] * 5 + man[5] * 6 + man[6] * 7 + man[7] * 8
                + man[8] * 9 >= 100) {
            fanList.addElement(new int[] { 9, 0x20 });
        }
        if (singleTilePlaysCount + kongCount == 4) {
            fanList.addElement(new int[] { 10, 0x20 });
        }
        // 同一花色四个连续的刻子
        boolean fourChain = false;
        if (fan1 == 4) {
            // Four triplets need at least 12 tiles in the suit. s stops at 5, so s + 3 never
            // passes index 8.
            if (manTiles > 11) {
                for (int s = 0; s < man.length - 3; s++) {
                    if (man[s] > 2 && man[s + 1] > 2 && man[s + 2] > 2 && man[s + 3] > 2)
                        fourChain = true;
                }
            }
            if (pinTiles > 11) {
                for (int s = 0; s < pin.length - 3; s++) {
                    if (pin[s] > 2 && pin[s + 1] > 2 && pin[s + 2] > 2 && pin[s + 3] > 2)
                        fourChain = true;
                }
            }
            if (souTiles > 11) {
                for (int s = 0; s < sou.length - 3; s++) {
                    if (sou[s] > 2 && sou[s + 1] > 2 && sou[s + 2] > 2 && sou[s + 3] > 2)
                        fourChain = true;
                }
            }
            if (fourChain) {
                fanList.addElement(new int[] { 11, 0x20 });
            }
        }
        if (numTriplet == 4) {
            // numTriplet leaves out melds of types 3 and 4, unlike fan1.
            fanList.addElement(new int[] { 12, 20 });
        }
        if (allPairs && pin[1] == 2 && pin[2] == 2
                && pin[3] == 2 && pin[4] == 2 && pin[5] == 2 && pin[6] == 2
                && pin[7] == 2) { fanList.addElement(new int[] { 13, 0x20 }); }
        if (graphic[4] > 2 && graphic[5] > 2 && graphic[6] > 2
                && !allPairs) { fanList.addElement(new int[] { 14, 0x14 }); }
        if (graphic[0] > 2 && graphic[1] > 2 && graphic[2] > 2
                && graphic[3] > 2 && !allPairs) { fanList.addElement(new int[] { 15, 0x20 }); }
        if (graphic[0] > 1 && graphic[1] > 1 && graphic[2] > 1
                && graphic[3] > 1 && (graphic[0] == 2 || graphic[1] == 2 || graphic[2] == 2 || graphic[3] == 2)
                && !allPairs) {
            fanList.addElement(new int[] { 16, 0x14 });
        }
        if (cardVariant == player) {
            if (players[player].cells[0] < 0) fanList.addElement(new int[] { 19, 20 });
        }
        else if (players[player].cells[0] < 0) {
            if (players[player].finished) {
                fanList.addElement(new int[] { 17, 20 });
            }
            else {
                fanList.addElement(new int[] { 18, 20 });
            }
        }
        // 某一花色一到九齐全，去掉一套后仍能和牌
        boolean manyExtraTiles = false;
        // A suit qualifies only if every rank 1-9 is present. Removing one of each rank must leave
        // a complete hand in isCompleteHand.
        if (manTiles > 8 || pinTiles > 8 || souTiles > 8) {
            if (manTiles > 8) {
                boolean validTiles = true;
                for (int n = 0; n < man.length; n++) { if (man[n] == 0) validTiles = false; }
                if (validTiles) {
                    copyInto(man2, man);
                    copyInto(pin2, pin);
                    copyInto(sou2, sou);
                    copyInto(graphic2, graphic);
                    for (int i = 0; i < man2.length; i++) {
                        man2[i] -= 1;
                    }
                    if (isCompleteHand(man2, pin2, sou2, graphic2))
                        manyExtraTiles = true;
                }
            }
            if (pinTiles > 8) {
                boolean validTiles = true;
                for (int n = 0; n < pin.length; n++) { if (pin[n] == 0) validTiles = false; }
                if (validTiles) {
                    copyInto(man2, man);
                    copyInto(pin2, pin);
                    copyInto(sou2, sou);
                    copyInto(graphic2, graphic);
                    for (int i = 0; i < pin2.length; i++) {
                        pin2[i] -= 1;
                    }
                    if (isCompleteHand(man2, pin2, sou2, graphic2))
                        manyExtraTiles = true;
                }
            }
            if (souTiles > 8) {
                boolean validTiles = true;
                for (int n = 0; n < sou.length; n++) { if (sou[n] == 0) validTiles = false; }
                if (validTiles) {
                    copyInto(man2, man);
                    copyInto(pin2, pin);
                    copyInto(sou2, sou);
                    copyInto(graphic2, graphic);
                    for (int i = 0; i < sou2.length; i++) {
                        sou2[i] -= 1;
                    }
                    if (isCompleteHand(man2, pin2, sou2, graphic2))
                        manyExtraTiles = true;
                }
            }
            if (manyExtraTiles) {
                fanList.addElement(new int[] { 23, 0x3 });
            }
        }
        if (graphic[4] > 1 && graphic[5] > 1 && graphic[6] > 1
                && (graphic[4] == 2 || graphic[5] == 2 || graphic[6] == 2) && !allPairs) {
            fanList.addElement(new int[] { 24, 0x5 });
        }
        if (windDragons == 0 && ((manTiles == 0 && pinTiles == 0) || (manTiles == 0 && souTiles == 0)
                || (pinTiles == 0 && souTiles == 0))) {
            fanList.addElement(new int[] { 25, 0xa });
        }
        if (windDragons > 0 && ((manTiles == 0 && pinTiles == 0) || (manTiles == 0 && souTiles == 0)
                || (pinTiles == 0 && souTiles == 0)) && manTiles + pinTiles + souTiles > 0) {
            fanList.addElement(new int[] { 26, 0x3 });
        }
        if (fan1 == 4 && windDragons > 0 && manTiles + pinTiles + souTiles > 0
                && middleManTiles + middlePinTiles + middleSouTiles == 0) {
            fanList.addElement(new int[] { 27, 0x2 });
        }
        if (windDragons == 0 && manTiles + pinTiles + souTiles > 0 && firstTier && !allPairs) {
            fanList.addElement(new int[] { 28, 0xa });
        }
        if (windDragons > 0 && manTiles + pinTiles + souTiles > 0 && firstTier && !allPairs) {
            fanList.addElement(new int[] { 29, 0x2 });
        }
        // 三种花色同点数的刻子
        if (fan1 > 2) {
            // One entry 30 is added for each rank where all three suits hold three or more.
            for (int k = 0; k < 9; k++) {
                if (man[k] > 2 && pin[k] > 2 && sou[k] > 2) {
                    fanList.addElement(new int[] { 30, 2 });
                }
            }
        }
        // 同一花色三个连续的刻子
        boolean sevenPairsFlag = false;
        // This is only checked when no four-triplet chain was found. Entries 36 and 37 are then
        // skipped if either chain was found.
        if (fan1 > 2 && !fourChain) {
            if (manTiles > 8) {
                for (int s = 0; s < man.length - 2; ++s) {
                    if (man[s] > 2 && man[s + 1] > 2 && man[s + 2] > 2)
                        sevenPairsFlag = true;
                }
            }
            if (pinTiles > 8) {
                for (int s = 0; s < pin.length - 2; ++s) {
                    if (pin[s] > 2 && pin[s + 1] > 2 && pin[s + 2] > 2)
                        sevenPairsFlag = true;
                }
            }
            if (souTiles > 8) {
                for (int s = 0; s < sou.length - 2; ++s) {
                    if (sou[s] > 2 && sou[s + 1] > 2 && sou[s + 2] > 2)
                        sevenPairsFlag = true;
                }
            }
            if (sevenPairsFlag == true) {
                fanList.addElement(new int[] { 31, 0x2 });
            }
        }
        if (numTriplet == 3) {
            fanList.addElement(new int[] { 32, 2 });
        }
        if (manTiles > 2 && pinTiles > 2 && souTiles > 2) {
            copyInto(man2, man);
            copyInto(pin2, pin);
            copyInto(sou2, sou);
            copyInto(graphic2, graphic);
            // s runs from 0 to 6 so that s + 2 stays within the nine ranks. Entry 33 can be added
            // once for each qualifying start rank.
            for (int s = 0; s < 7; s++) {
                if (man2[s] > 0 && man2[s + 1] > 0 && man2[s + 2] > 0 && pin2[s] > 0 && pin2[s + 1] > 0
                        && pin2[s + 2] > 0 && sou2[s] > 0 && sou2[s + 1] > 0 && sou2[s + 2] > 0
                        && isCompleteHand(man2, pin2, sou2, graphic2)) {
                    fanList.addElement(new int[] { 33, 2 });
                }
            }
        }
        if (fan1 == 4 && nineGatesFlag != 0) {
            fanList.addElement(new int[] { 34, 3 });
        }
        if (allPairs) {
            fanList.addElement(new int[] { 35, 7 });
        }
        // 同一花色两套相同的顺子
        if (manTiles > 5 || pinTiles > 5 || souTiles > 5) {
            copyInto(man2, man);
            copyInto(pin2, pin);
            copyInto(sou2, sou);
            copyInto(graphic2, graphic);
            int doubleChowCount = 0;
            for (int s = 0; s < 7; s++) {
                if (man2[s] > 1 && man2[s + 1] > 1 && man2[s + 2] > 1) {
                    man2[s] -= 2;
                    man2[s + 1] -= 2;
                    man2[s + 2] -= 2;
                    boolean matched = false;
                    if (isCompleteHand(man2, pin2, sou2, graphic2)) {
                        doubleChowCount++;
                        matched = true;
                    }
                    // All four copies are restored after each test. On a match the removal is
                    // applied again, so later windows of this suit cannot reuse those tiles until
                    // another suit's test restores the copies.
                    copyInto(man2, man);
                    copyInto(pin2, pin);
                    copyInto(sou2, sou);
                    copyInto(graphic2, graphic);
                    if (matched) {
                        man2[s] -= 2;
                        man2[s + 1] -= 2;
                        man2[s + 2] -= 2;
                    }
                }
                if (pin2[s] > 1 && pin2[s + 1] > 1 && pin2[s + 2] > 1) {
                    pin2[s] -= 2;
                    pin2[s + 1] -= 2;
                    pin2[s + 2] -= 2;
                    boolean matched = false;
                    if (isCompleteHand(man2, pin2, sou2, graphic2)) {
                        doubleChowCount++;
                        matched = true;
                    }
                    copyInto(man2, man);
                    copyInto(pin2, pin);
                    copyInto(sou2, sou);
                    copyInto(graphic2, graphic);
                    if (matched) {
                        pin2[s] -= 2;
                        pin2[s + 1] -= 2;
                        pin2[s + 2] -= 2;
                    }
                }
                if (sou2[s] > 1 && sou2[s + 1] > 1 && sou2[s + 2] > 1) {
                    sou2[s] -= 2;
                    sou2[s + 1] -= 2;
                    sou2[s + 2] -= 2;
                    boolean matched = false;
                    if (isCompleteHand(man2, pin2, sou2, graphic2)) {
                        doubleChowCount++;
                        matched = true;
                    }
                    copyInto(man2, man);
                    copyInto(pin2, pin);
                    copyInto(sou2, sou);
                    copyInto(graphic2, graphic);
                    if (matched) {
                        sou2[s] -= 2;
                        sou2[s + 1] -= 2;
                        sou2[s + 2] -= 2;
                    }
                }
            }
            // A single double run scores only when no meld is above type 1. Two double runs score
            // 2 in that case and 1 otherwise.
            if (doubleChowCount == 1 && !fourChain && !sevenPairsFlag && honorOnly != 0) {
                fanList.addElement(new int[] { 36, 1 });
            }
            if (doubleChowCount == 2 && !fourChain && !sevenPairsFlag) {
                fanList.addElement(new int[] { 37, honorOnly != 0 ? 2 : 1 });
            }
        }
        // All 14 tiles, melds included, must be ranks 2-8 of the suits.
        if (middleManTiles + middleSouTiles + middlePinTiles == 14) { fanList.addElement(new int[] { 39, 1 }); }
        if (manyExtraTiles && graphic[0] + graphic[3] == 5) {
            fanList.addElement(new int[] { 40, 0x20 });
        }
        fanEntries = null;
        fanEntries = new int[fanList.size()][];

        int charTotal = 0;
        for (int k = 0; k < fanList.size(); k++) {
            int x[] = (int[])fanList.elementAt(k);
            fanEntries[k] = x;
            charTotal = charTotal + fanEntries[k][1];
            // 出现32番以上的番种时只保留这一项
            if (fanEntries[k][1] >= 32) {
                int fanId = fanEntries[k][0];
                System.out.println("tempmjrcd:::::"+ fanId);
                fanEntries = null;
                fanEntries = new int[][] { { fanId, 0x20 } };
                // Setting k to 100 ends the loop because fanEntries now has one row. This holds
                // only while fanList has fewer than 100 entries.
                k = 100;
            }
        }

        // A hand with no scoring entries still scores 1, using the default entry {45, 1}.
        if (charTotal == 0) {
            fanEntries = null;
            fanEntries = new int[][] { { 45, 1 } };
            score = 1;
        }
        else {
            score = charTotal;
        }

        int myscore = score;
        if(actingPlayer!=0) {
            System.out.println("玩家输了...");
            if(players[0].sorted){
                System.out.println("道具生效...");
                players[0].count =  players[0].count;
                players[1].count = 10 + players[1].count;
                players[0].sorted = false;
            }else{
                System.out.println("没有道具...");
                // When the player loses, the player pays 10 plus the score and the opponent gains
                // a flat 10. For example, a score of 8 costs 18 and pays out 10.
                players[0].count = players[0].count-(10 + myscore);
                players[1].count = 10 + players[1].count;
            }
        }
        else {
            System.out.println("玩家赢!");
            if(players[0].joined){
                System.out.println("使用了爆发道具...");
                // With joined set, the winner gains 20 instead of 10. The loser still pays 10 plus
                // the score.
                players[0].count = 10 * 2 + players[0].count;
                players[1].count = players[1].count - (10 + myscore);
            }else {
                players[0].count = 10 + players[0].count;
                players[1].count = players[1].count - (10 + myscore);
            }
        }

        if(actingPlayer!=0) {
            System.out.println("玩家输了...");
            if(players[0].drawn){
                System.out.println("使用了不扣钱道具...");
                players[0].tick = 0;
                // tick is 1000 times the final score, so a score of 8 gives 8000.
                players[1].tick= 1000*score;
                players[0].drawn = false;
            }else{
                players[0].tick=1000*score;
                players[1].tick = 1000*score;
            }
        }
        else {
            System.out.println("玩家赢了...");
            if(players[0].joined){
                System.out.println("使用人品爆发!");
                players[actingPlayer].tick =1000*score*2;
                players[1].tick= 1000*score;
                players[0].joined = false;
            }else {
                System.out.println("没有爆发道具...");
                players[0].tick =1000*score;
                players[1].tick= 1000*score;
            }
        }

        // fanList is cleared here so the next settlement starts empty. The results stay in
        // fanEntries and score.
        fanList.removeAllElements();
    }

}
