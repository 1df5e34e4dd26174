/*
 * Keeps each named MIDP RecordStore as one record that is addressed as id 1, and packs strings,
 * ints and longs into byte buffers at given offsets. createStore makes the first zero-filled
 * record, writeRecord replaces record 1 with a buffer built by the write helpers, and readRecord
 * returns bytes that the read helpers decode. A store counts as present only when it opens and
 * holds at least one record. All numbers are big-endian, and failures come back as -1, false or
 * null rather than as exceptions.
 */
package game;

import javax.microedition.rms.RecordStore;

public class RecordStoreHelper
{
    /**
     * Returns -1 on zero size or failure, 0 when a store with a record already exists, 1 after
     * creating one zero-filled record of size bytes.
     */
    public static int createStore(final String name, final int size) {
        if (size == 0) {
            return -1;
        }
        // A store that exists but holds no records counts as missing, so a new record is added to
        // it.
        if (storeExists(name)) {
            return 0;
        }
        final byte[] zeros = new byte[size];
        try {
            // The finally block closes the store even when addRecord throws; the exception is then
            // caught below and -1 is returned.
            final RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                store.addRecord(zeros, 0, size);
            }
            finally {
                store.closeRecordStore();
            }
        }
        catch (Exception ex) {
            return -1;
        }
        return 1;
    }
    
    public static boolean storeExists(final String name) {
        // Starts true, so a store that opens with at least one record reports true. Any exception
        // while opening, such as a missing store, gives false.
        boolean exists = true;
        try {
            final RecordStore store = RecordStore.openRecordStore(name, false);
            if (store.getNumRecords() == 0) {
                exists = false;
            }
            store.closeRecordStore();
        }
        catch (Exception ex) {
            return false;
        }
        return exists;
    }
    
    /**
     * Replaces record 1 with all of data. Returns false when the store is missing or setRecord
     * fails.
     */
    public static boolean writeRecord(final String name, final byte[] data) {
        if (!storeExists(name)) {
            return false;
        }
        try {
            final RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                store.setRecord(1, data, 0, data.length);
            }
            finally {
                store.closeRecordStore();
            }
        }
        catch (Exception ex) {
            return false;
        }
        return true;
    }
    
    /**
     * Returns record 1's bytes, or null when the store is missing or the read fails.
     */
    public static byte[] readRecord(final String name) {
        byte[] record = null;
        if (!storeExists(name)) {
            return null;
        }
        try {
            final RecordStore store = RecordStore.openRecordStore(name, false);
            record = store.getRecord(1);
            store.closeRecordStore();
        }
        catch (Exception ex) {
            record = null;
        }
        return record;
    }
    
    /**
     * Fills count consecutive width-byte slots and returns the same buffer. Example: width 8 and
     * offset 4 put the slots at 4, 12 and 20.
     */
    public static byte[] writeStrings(final byte[] buffer, final int offset, final String[] strings, final int count, final int width) {
        for (int i = 0; i < count; ++i) {
            writeString(buffer, offset + i * width, strings[i], width);
        }
        return buffer;
    }
    
    /**
     * Each string takes a fixed width-byte slot from offset; trim strips the padding added by
     * writeString.
     */
    public static String[] readStrings(final int count, final int width, final byte[] buffer, final int offset) {
        final String[] strings = new String[count];
        for (int i = 0; i < count; ++i) {
            // Decodes with the platform default encoding, the same one getBytes uses in
            // writeString.
            strings[i] = new String(buffer, i * width + offset, width).trim();
        }
        return strings;
    }
    
    // writes the string into a fixed-width field, padded with spaces
    public static byte[] writeString(final byte[] buffer, final int offset, final String text, final int width) {
        // Longer strings are cut at width bytes and shorter ones are padded with 32, the space
        // byte. Because readStrings trims, any leading or trailing spaces in the original text are
        // lost.
        final byte[] bytes = text.getBytes();
        final int length = bytes.length;
        for (int i = 0; i < width; ++i) {
            if (i < length) {
                buffer[i + offset] = bytes[i];
            }
            else {
                buffer[i + offset] = 32;
            }
        }
        return buffer;
    }
    
    public static byte[] writeInts(final byte[] buffer, final int offset, final int[] values, final int count) {
        for (int i = 0; i < count; ++i) {
            // Each int takes four bytes at offset + 4 * i, most significant first. Example:
            // 0x01020304 is stored as 01 02 03 04.
            buffer[4 * i + 0 + offset] = (byte)((values[i] & 0xFF000000) >> 24);
            buffer[4 * i + 1 + offset] = (byte)((values[i] & 0xFF0000) >> 16);
            buffer[4 * i + 2 + offset] = (byte)((values[i] & 0xFF00) >> 8);
            buffer[4 * i + 3 + offset] = (byte)((values[i] & 0xFF) >> 0);
        }
        return buffer;
    }
    
    /**
     * The first parameter is not used; a new array of count ints is decoded from buffer starting at
     * offset.
     */
    public static int[] readInts(final int[] array, final int count, final byte[] buffer, final int offset) {
        final int[] values = new int[count];
        for (int i = 0; i < count; ++i) {
            // Masking each byte with 0xFF stops sign extension, so byte 0xFF adds 255 rather than
            // -1.
            values[i] = ((buffer[4 * i + 0 + offset] & 0xFF) << 24) + ((buffer[4 * i + 1 + offset] & 0xFF) << 16) + ((buffer[4 * i + 2 + offset] & 0xFF) << 8) + ((buffer[4 * i + 3 + offset] & 0xFF) << 0);
        }
        return values;
    }
    
    /**
     * Same four-byte big-endian layout as writeInts, for a single value at offset.
     */
    public static byte[] writeInt(final byte[] buffer, final int offset, final int value) {
        buffer[0 + offset] = (byte)((value & 0xFF000000) >> 24);
        buffer[1 + offset] = (byte)((value & 0xFF0000) >> 16);
        buffer[2 + offset] = (byte)((value & 0xFF00) >> 8);
        buffer[3 + offset] = (byte)((value & 0xFF) >> 0);
        return buffer;
    }
    
    public static int readInt(final byte[] buffer, final int offset) {
        return ((buffer[0 + offset] & 0xFF) << 24) + ((buffer[1 + offset] & 0xFF) << 16) + ((buffer[2 + offset] & 0xFF) << 8) + ((buffer[3 + offset] & 0xFF) << 0);
    }
    
    public static byte[] writeLong(final byte[] buffer, final int offset, final long value) {
        for (int i = 0; i < 8; ++i) {
            // Byte i takes bits from (7 - i) * 8 upward, so byte 0 is the most significant.
            // Example: 0x0102 becomes six zero bytes followed by 01 02.
            buffer[offset + i] = (byte)((value >> (7 - i) * 8 & 0xFFL) >> 0);
        }
        return buffer;
    }
    
    public static byte[] writeLongs(final byte[] buffer, final int offset, final long[] values, final int count) {
        for (int i = 0; i < count; ++i) {
            writeLong(buffer, offset + 8 * i, values[i]);
        }
        return buffer;
    }
    
    public static long readLong(final byte[] buffer, final int offset) {
        long value = 0L;
        for (int i = 0; i < 8; ++i) {
            // Masking with 0xFFL widens the byte to long before the shift, so shifts of up to 56
            // bits keep their bits.
            value += (buffer[offset + i] & 0xFFL) << (7 - i) * 8;
        }
        return value;
    }
}
