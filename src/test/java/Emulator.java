import java.util.function.BooleanSupplier;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts a MIDlet in MicroEmulator's headless mode in the test's JVM and presses the phone's keys. */
final class Emulator {
    private Emulator() {}

    /** Starts the MIDlet class with an in-memory record store; extra arguments go before the class. */
    static MIDlet start(String midletClass, String... extra) {
        String[] args = new String[extra.length + 5];
        args[0] = "--rms";
        args[1] = "memory";
        args[2] = "--appclassloader";
        args[3] = "system";
        System.arraycopy(extra, 0, args, 4, extra.length);
        args[args.length - 1] = midletClass;
        stopGameLoops();
        Headless.main(args);
        waitFor("the MIDlet to start", () -> {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            return m != null && m.getClass().getName().equals(midletClass);
        });
        return MIDletBridge.getCurrentMIDlet();
    }

    /**
     * Ends the loops of MIDlets started before: the games' loops never end by themselves (on a phone
     * the VM ends with the MIDlet), and a stale one can hold up the emulator's painting.
     */
    @SuppressWarnings("deprecation")
    private static void stopGameLoops() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getMethodName().equals("run") && frame.getClassName().matches("Game(Screen|Canvas)")) {
                    thread.stop();
                    try {
                        thread.join(2000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
    }

    /** Presses and releases a key as the device sends it, and gives the game loop time to see it. */
    static void press(int keyCode) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        sleep(150);
        display.keyReleased(keyCode);
        sleep(150);
    }

    /** Runs the step on the event thread, between two paints (and so two turns) of the game. */
    static void onEventThread(Runnable step) {
        boolean[] done = new boolean[1];
        javax.microedition.lcdui.Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
            step.run();
            done[0] = true;
        });
        waitFor("the step on the event thread", () -> done[0]);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, 60000, condition);
    }

    static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                dumpThreads();
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    /** Repeats a step (a key press, a tap) until the condition holds, for at most the given time. */
    static void repeatUntil(String what, long millis, BooleanSupplier condition, Runnable step) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            step.run();
        }
        waitFor(what, 1000, condition); // the last step's effect
    }

    /** Prints every thread's stack to the test output, to show where a timed-out wait stood. */
    private static void dumpThreads() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            System.err.println("thread " + e.getKey().getName() + " " + e.getKey().getState());
            for (StackTraceElement frame : e.getValue()) {
                System.err.println("\tat " + frame);
            }
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
