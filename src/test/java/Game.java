import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Starts the game headless in MicroEmulator, once per test JVM (each test class gets its own), with
 * the game's classes in the system class loader and record stores in memory, and drives it with
 * keys the way the emulator hands them on: serialized with the frames.
 */
final class Game {
    /**
     * Shared by every test in this JVM; set once the MIDlet has built its screen.
     */
    static GameScreen screen;

    private Game() {
    }

    /**
     * Synchronized with the null check, so the emulator is launched at most once per JVM and later
     * calls return the same screen.
     */
    static synchronized GameScreen start() {
        if (screen == null) {
            // With the system class loader, GameScreen and MahjongTable here are the classes the
            // MIDlet runs, so the tests read and write the same statics.
            Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "GameMIDlet"});
            waitFor("the game screen", () -> GameScreen.instance != null);
            screen = GameScreen.instance;
        }
        return screen;
    }

    /**
     * Starts the game and answers the sound prompt with no music, so the opening banner runs.
     */
    static GameScreen startToBanner() {
        start();
        waitForState(106);
        key(-7);
        waitForState(105);
        return screen;
    }

    /**
     * Runs on the event thread between two frames, as the emulator runs key events.
     */
    static void run(Runnable action) {
        Display.getDisplay(GameMIDlet.midlet).callSerially(action);
        final boolean[] done = new boolean[1];
        // callSerially runs calls in order, so once this marker has run, the action before it has
        // run too.
        Display.getDisplay(GameMIDlet.midlet).callSerially(() -> done[0] = true);
        waitFor("the event thread", () -> done[0]);
    }

    static void key(int code) {
        run(() -> {
            // Press and release in one event, so no frame sees the key held.
            screen.keyPressed(code);
            screen.keyReleased(code);
        });
    }

    static void keys(int... codes) {
        for (int code : codes) {
            key(code);
        }
    }

    /**
     * From anywhere to the top menu, through the game's own transition, as save & quit does.
     */
    static GameScreen toTopMenu() {
        // A state under 2 means the front end has not been reached yet; later calls skip the start
        // sequence.
        if (start() != null && GameScreen.state < 2) {
            startToBanner();
            key(-7);
            waitForState(102);
            key(53);
            waitForState(2);
        }
        // Always run, even right after the start sequence, so each test enters the top menu
        // through changeState.
        run(() -> screen.changeState((byte) 2));
        return screen;
    }

    /**
     * Moves the top menu's cursor to the row and confirms; the rows fly out, then the row fires.
     */
    static void topMenu(int row) {
        // topMenuIndex is static and may keep its row from an earlier test, so the cursor is moved
        // until it matches; this ends only if moving down reaches the row.
        while ((Integer) get(GameScreen.class, "topMenuIndex") != row) {
            key(-2);
        }
        key(53);
        waitFor("the top menu to leave", () -> GameScreen.state != 2);
    }

    /**
     * The mode menu's cursor starts at row 0 on entry.
     */
    static void modeMenu(int row) {
        topMenu(0);
        waitForState(17);
        // Counted presses are enough here because the cursor starts at row 0.
        for (int i = 0; i < row; i++) {
            key(-2);
        }
        key(53);
        waitFor("the mode menu to leave", () -> GameScreen.state != 17);
    }

    /**
     * A story match of stage 1, from the mode menu through the chapter, loading and tutorial, to
     * the player's first discard phase.
     */
    static MahjongTable toStoryTable() {
        toTopMenu();
        MahjongTable.storyStage = 1;
        modeMenu(0);
        waitForState(100);
        key(-7);
        waitFor("the opening text to end", () -> (Integer) get(screen, "introOffset") > 500);
        key(48);
        toFirstDiscard();
        return table();
    }

    /**
     * From the loading on to the player's first discard phase: past the tutorial, shown once a
     * run, and past the claim menu a dealt hand with a kong, a ready hand or a win opens, which
     * is passed.
     */
    static void toFirstDiscard() {
        waitFor("the tutorial or the table", () -> GameScreen.state == 107 || GameScreen.state == 7);
        if (GameScreen.state == 107) {
            key(-7);
        }
        waitForState(7);
        // The condition also acts: each poll that finds the claim menu (table screen 33) passes it
        // with the right soft key.
        waitFor("the player's discard phase", () -> {
            if (tableScreen() == 33) {
                press(-7);
            }
            // stateDelay 0 means the phase has settled and takes keys.
            return tableScreen() == 2 && number("stateDelay") == 0;
        });
    }

    static MahjongTable table() {
        return (MahjongTable) get(screen, "gameData");
    }

    /**
     * The table's own screen (its state inside the game's state 7).
     */
    static int tableScreen() {
        return ((Number) get(table(), "tableState")).intValue();
    }

    /**
     * Reads a field the game keeps private: of the object, or static of the class.
     */
    static Object get(Object owner, String name) {
        try {
            // A Class owner means a static field; getDeclaredField finds only the type's own
            // fields, not inherited ones.
            Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // The receiver is null for a static field.
            return field.get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Record 1 of the store "save": 17 little-endian ints.
     */
    static int[] savedInts() throws Exception {
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("save", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        // Integer division: a record whose length is not a multiple of 4 loses its trailing bytes.
        int[] ints = new int[record.length / 4];
        java.nio.ByteBuffer.wrap(record).order(java.nio.ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(ints);
        return ints;
    }

    /**
     * Calls a private table method taking ints and returning an int (tileCountAt, handSize, ...).
     */
    static int call(String name, int... args) {
        try {
            Class<?>[] types = new Class<?>[args.length];
            // The method is found only if it has exactly args.length int parameters.
            java.util.Arrays.fill(types, int.class);
            java.lang.reflect.Method method = MahjongTable.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            // The result is cast to Integer, so the method must return an int.
            return (Integer) method.invoke(table(), java.util.Arrays.stream(args).boxed().toArray());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static int number(String field) {
        return ((Number) get(table(), field)).intValue();
    }

    /**
     * The wall's counts per kind: the three suits and the honors (tiles 0-8, 9-17, 18-26, 27-33).
     */
    static int[][] wall() {
        MahjongTable table = table();
        return new int[][] {field(table, "countsLow"), field(table, "countsMid"), field(table, "countsHigh"),
                field(table, "countsSpecial")};
    }

    /**
     * Gives the player and the computer these tiles (null keeps a hand; no melds yet) and leaves
     * in the wall what the hands, the player's drawn tile and the rivers do not hold. Both hands
     * are set before the check, so dealt tiles of the other hand do not count against it.
     */
    static void arrange(int[] player, int[] computer) {
        boolean[] consistent = {true};
        run(() -> {
            int[][] hands = {player, computer};
            for (int seat = 0; seat < 2; seat++) {
                if (hands[seat] != null) {
                    Round hand = MahjongTable.players[seat];
                    int[][] counts = {hand.manCounts, hand.pinCounts, hand.souCounts, hand.honorCounts};
                    for (int[] suit : counts) {
                        java.util.Arrays.fill(suit, 0);
                    }
                    for (int tile : hands[seat]) {
                        // tile / 9 picks the kind and tile % 9 the rank: 27 goes to honors[0], 33
                        // to honors[6].
                        counts[tile / 9][tile % 9]++;
                    }
                }
            }
            int[][] wall = wall();
            for (int tile = 0; tile < 34; tile++) {
                // The drawn tile is counted apart from the two hands.
                int held = call("tileCountAt", tile, 0) + call("tileCountAt", tile, 1)
                        + (MahjongTable.players[0].drawnTile == tile ? 1 : 0);
                for (Round seat : MahjongTable.players) {
                    for (int cell : seat.discards) {
                        held += cell == tile ? 1 : 0;
                    }
                    // Any first meld fails the check, since meld tiles are not counted here.
                    consistent[0] &= seat.melds[0][0] == 0;
                }
                // For example, two in hands and one in a river leave 4 - 3 = 1 in the wall; more
                // than four makes it negative and fails the check below.
                wall[tile / 9][tile % 9] = 4 - held;
                consistent[0] &= held <= 4;
            }
        });
        // Failed on the test thread; an assertion thrown inside run() would be raised on the event
        // thread.
        if (!consistent[0]) {
            fail("no melds, and at most four of each tile");
        }
    }

    /**
     * Presses a key once the table takes keys again (no claim animation running).
     */
    static void press(int code) {
        boolean[] pressed = new boolean[1];
        // The gate check and the key run in one event, so no frame can start a claim animation
        // between them.
        waitFor("the table to take key " + code, () -> {
            run(() -> {
                if (number("effectTimer") <= 0 && number("stateDelay") <= 0) {
                    screen.keyPressed(code);
                    screen.keyReleased(code);
                    pressed[0] = true;
                }
            });
            return pressed[0];
        });
    }

    /**
     * Moves the hand cursor right onto the tile and discards it.
     */
    static void discard(int tile) {
        waitFor("the cursor on tile " + tile, () -> {
            int cursor = number("handCursor");
            // A cursor past the hand's end is on the drawn tile; otherwise it reads the tile at
            // that rank.
            if ((cursor >= call("handSize", 0) ? MahjongTable.players[0].drawnTile : call("tileAtRank", cursor, 0)) == tile) {
                return true;
            }
            // Fails by timeout if moving right never brings the cursor onto the tile.
            press(-4);
            return false;
        });
        press(53);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        return (T) get(owner, name);
    }

    static void waitForState(int state) {
        waitFor("state " + state + " (now " + GameScreen.state + ")", () -> GameScreen.state == state);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Each wait gets 60 seconds, and the failure names what it was waiting for.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    static void frames(int count) {
        // Time, not counted frames: frameDelay plus 20 ms of slack per frame, so the count is
        // approximate.
        sleep(count * (GameMIDlet.frameDelay + 20));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
