package app.battle.core;

/** The engine's log, written to the console; peakCount keeps the largest draw list seen. */
public class Logger {

    /**
     * Nothing in this class sets or resets it; callers update it.
     */
    public static int peakCount;

    public static void log(String message) {
        System.out.println(message);
    }
}
