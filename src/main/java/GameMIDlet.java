import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It shows the one GameScreen and runs the frame loop: paint a
 * frame, let a pending shop result move state 21 on, then wait frameDelay milliseconds.
 */
public class GameMIDlet extends MIDlet implements Runnable {
    static MIDlet midlet;

    /**
     * Milliseconds a frame. The screens set 100, or 50 while text scrolls.
     */
    static int frameDelay = 100;

    private static boolean running;

    private GameScreen screen;

    public GameMIDlet() {
        midlet = this;
    }

    protected void startApp() {
        // A resume after pauseApp keeps the screen and the loop that are already there.
        if (screen == null) {
            screen = new GameScreen();
            running = true;
            new Thread(this).start();
        }
        // The screen is made current on every start, so a resume shows the game again.
        Display.getDisplay(this).setCurrent(screen);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // The loop thread stops at its next check of running, after the frame it is in.
        running = false;
    }

    public void run() {
        while (running) {
            screen.repaint();
            screen.serviceRepaints();
            // State 21 is left only through here.
            screen.checkDialogResult();
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
                // An interrupt ends the frame loop for good. startApp starts a loop only while
                // screen is null, so no new loop is started.
                return;
            }
        }
    }

    /**
     * Turns a device's key code into the codes the screens switch on: -1..-7 for the arrows,
     * fire and soft keys, 48..57 for the digits, 42 and 35 for '*' and '#'. Motorola phones give
     * -20..-22 for fire and the soft keys, and the clear key (-8) is the screens' -11.
     */
    static int minisoyoKeyConvert(int keyCode) {
        switch (keyCode) {
            case -20:
                return -5;
            case -21:
                return -6;
            case -22:
                return -7;
            case -8:
                return -11;
            default:
                return keyCode;
        }
    }

    static void exit() {
        running = false;
        midlet.notifyDestroyed();
    }
}
