package app.battle.core;

/** Byte helpers for the engine's packed data. */
public class ByteUtil {

    /** A byte read as 0..255. */
    public static int toUnsigned(byte b) {
        // Masking drops sign extension, so byte -1 reads as 255, not -1.
        return b & 0xff;
    }
}
