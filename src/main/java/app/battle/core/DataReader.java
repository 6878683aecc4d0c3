package app.battle.core;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a data file of the MIDlet JAR, opened by its resource path.
 * Widths and byte order of every read, which the data files follow:
 * readByte 1 byte; readShort 2 bytes big-endian, signed;
 * readShortLE 2 bytes little-endian; readInt 4 bytes big-endian;
 * readString a 2-byte big-endian length, then that many bytes of UTF-8 (DataInputStream.readUTF);
 * readLine UTF-8 text up to '\n' (a '\r' before it is dropped), for text files;
 * readBytes fills len bytes; skip passes over n bytes.
 */
public class DataReader {

    DataInputStream in;

    public void open(String path) throws IOException {
        // getResourceAsStream gives null rather than throwing for a missing path, hence the check.
        InputStream stream = getClass().getResourceAsStream(path);
        if (stream == null) {
            throw new IOException("no resource " + path);
        }
        in = new DataInputStream(stream);
    }

    /**
     * Close errors are ignored, and in is cleared, so a second close does nothing.
     */
    public void close() {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
        }
        in = null;
    }

    public byte readByte() throws IOException {
        return in.readByte();
    }

    public short readShort() throws IOException {
        return in.readShort();
    }

    public short readShortLE() throws IOException {
        // The low byte comes first: bytes 0x34 0x12 give 0x1234.
        int low = in.readUnsignedByte();
        return (short) (in.readUnsignedByte() << 8 | low);
    }

    public int readInt() throws IOException {
        return in.readInt();
    }

    public String readString() throws IOException {
        return in.readUTF();
    }

    public String readLine() throws IOException {
        byte[] line = new byte[64];
        int length = 0;
        int b;
        // Bytes are collected raw, so multi-byte UTF-8 characters are decoded only once the whole
        // line is in.
        while ((b = in.read()) != -1 && b != '\n') {
            if (length == line.length) {
                // A full buffer doubles: 64, then 128, then 256 bytes.
                byte[] longer = new byte[length * 2];
                System.arraycopy(line, 0, longer, 0, length);
                line = longer;
            }
            line[length++] = (byte) b;
        }
        // End of stream with nothing read means no more lines. A last line without '\n' is still
        // returned.
        if (b == -1 && length == 0) {
            return null;
        }
        if (length > 0 && line[length - 1] == '\r') {
            length--;
        }
        return new String(line, 0, length, "UTF-8");
    }

    public byte[] readBytes(byte[] buffer, int offset, int length) throws IOException {
        in.readFully(buffer, offset, length);
        return buffer;
    }

    public void skip(int count) throws IOException {
        // skipBytes may pass over fewer bytes at the end of the stream, and the count it returns
        // is not used.
        in.skipBytes(count);
    }
}
