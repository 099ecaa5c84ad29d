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
