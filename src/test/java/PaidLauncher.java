/**
 * Starts the game in MicroEmulator's window with the billing stand-in set to answer paid, to try
 * what lies behind the shop's activation gate. Run it from the test classpath:
 * mvn -q test-compile exec:exec -Dexec.classpathScope=test -Dlauncher=PaidLauncher
 * The shipped start (GameMIDlet) never passes the gate.
 */
public class PaidLauncher {
    public static void main(String[] args) {
        PaymentTask.answerPaidForTests(true);
        // The system class loader keeps PaymentTask the same class the game loads.
        org.microemu.app.Main.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "GameMIDlet"});
    }
}
