package app.core.engine;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The game's saves in the phone's record store (RMS): one record store per save, "archive" (the game),
 * "shop" (the shop's stock) and "bag" (the item bag, SoundPlayer, with read and write), each holding one record,
 * the bytes written between openForWrite and close.
 * Values are big-endian: writeByte/readByte 1 byte, writeInt/readInt 4 bytes. A record is read and
 * written whole: openForRead copies it into memory, openForWrite collects the bytes until close stores them.
 */
public class SaveStore {

    /**
     * One shared buffer, so only one save can be open at a time; opening another drops the first.
     */
    static byte[] data;
    static int position;
    static String writing;
    /** The archive as it was when the game started (load), or null. */
    public static byte[] archive;

    public static boolean exists(String name) {
        String[] names = RecordStore.listRecordStores();
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(name)) {
                    // A store that exists but holds no record counts as missing.
                    return read(name) != null;
                }
            }
        }
        return false;
    }

    /** Reads the archive into memory, to see that it can be read before the menu offers it. */
    public static void load() {
        archive = read("archive");
    }

    public static void openForWrite(String name, int size) {
        writing = name;
        // size is a first guess: grow enlarges the buffer, and close stores only the bytes
        // written.
        data = new byte[size];
        position = 0;
    }

    /** Opens a save for reading; a save that isn't there reads as zeros. */
    public static void openForRead(String name) {
        writing = null;
        data = read(name);
        if (data == null) {
            // Reads past the end give 0, so a missing or shorter save reads as zeros.
            data = new byte[0];
        }
        position = 0;
    }

    public static void writeByte(byte value) {
        grow(1);
        data[position++] = value;
    }

    public static void writeInt(int value) {
        grow(4);
        for (int shift = 24; shift >= 0; shift -= 8) {
            // Most significant byte first: 0x01020304 writes 01 02 03 04.
            data[position++] = (byte) (value >> shift);
        }
    }

    public static byte readByte() {
        return position < data.length ? data[position++] : 0;
    }

    public static int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            // The mask keeps a negative byte from adding sign bits: 0xFF adds 255.
            value = (value << 8) | (readByte() & 0xff);
        }
        return value;
    }

    /** Ends a read, or stores what was written as the save's only record. */
    public static void close() {
        if (writing != null) {
            byte[] record = new byte[position];
            System.arraycopy(data, 0, record, 0, position);
            // The archive copy in memory changes only after the write has succeeded.
            if (write(writing, record) && writing.equals("archive")) {
                archive = record;
            }
        }
        writing = null;
        data = null;
        position = 0;
    }

    static void grow(int count) {
        if (position + count > data.length) {
            // Adds 64 spare bytes beyond what is needed, so small writes don't copy every time.
            byte[] bigger = new byte[position + count + 64];
            System.arraycopy(data, 0, bigger, 0, position);
            data = bigger;
        }
    }

    /** The record of a save as it is stored, or null. */
    public static byte[] read(String name) {
        RecordStore store = null;
        try {
            // With false, a missing store throws RecordStoreNotFoundException, a
            // RecordStoreException, so it reads as null.
            store = RecordStore.openRecordStore(name, false);
            if (store.getNumRecords() == 0) {
                return null;
            }
            // Record ids start at 1, and the first record added is the save.
            return store.getRecord(1);
        } catch (RecordStoreException e) {
            return null;
        } finally {
            // Runs on every return path, so each call opens and closes its store.
            closeStore(store);
        }
    }

    /** Stores a save's only record; false if it could not be stored. */
    public static boolean write(String name, byte[] record) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                // The first write adds record 1 and later writes replace it, so each write leaves
                // a single record.
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(1, record, 0, record.length);
            }
            return true;
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeStore(store);
        }
    }

    static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
    }
}
