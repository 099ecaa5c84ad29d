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
    static GameScreen screen;

    private Game() {
    }

    static synchronized GameScreen start() {
        if (screen == null) {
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
        Display.getDisplay(GameMIDlet.midlet).callSerially(() -> done[0] = true);
        waitFor("the event thread", () -> done[0]);
    }

    static void key(int code) {
        run(() -> {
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
        if (start() != null && GameScreen.state < 2) {
            startToBanner();
            key(-7);
            waitForState(102);
            key(53);
            waitForState(2);
        }
        run(() -> screen.changeState((byte) 2));
        return screen;
    }

    /**
     * Moves the top menu's cursor to the row and confirms; the rows fly out, then the row fires.
     */
    static void topMenu(int row) {
        while ((Integer) get(GameScreen.class, "heroIndex") != row) {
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
        MahjongTable.scoreHelper3 = 1;
        modeMenu(0);
        waitForState(100);
        key(-7);
        waitFor("the opening text to end", () -> (Integer) get(screen, "introOffset") > 500);
        key(48);
        waitFor("the tutorial or the table", () -> GameScreen.state == 107 || GameScreen.state == 7);
        if (GameScreen.state == 107) {
            key(-7);
        }
        waitForState(7);
        waitFor("the player's discard phase", () -> tableScreen() == 2);
        return table();
    }

    static MahjongTable table() {
        return (MahjongTable) get(screen, "gameData");
    }

    /**
     * The table's own screen (its state inside the game's state 7).
     */
    static int tableScreen() {
        return ((Number) get(table(), "dealCursor")).intValue();
    }

    /**
     * Reads a field the game keeps private: of the object, or static of the class.
     */
    static Object get(Object owner, String name) {
        try {
            Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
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
        int[] ints = new int[record.length / 4];
        java.nio.ByteBuffer.wrap(record).order(java.nio.ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(ints);
        return ints;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        return (T) get(owner, name);
    }

    static void waitForState(int state) {
        waitFor("state " + state + " (now " + GameScreen.state + ")", () -> GameScreen.state == state);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    static void frames(int count) {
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
