package game;

import javax.microedition.rms.RecordStore;

public class RecordStoreHelper
{
    /**
     * Returns -1 on zero size or failure, 0 when a store with a record already exists, 1 after
     * creating one zero-filled record of n bytes.
     */
    public static int createStore(final String s, final int n) {
        if (n == 0) {
            return -1;
        }
        if (storeExists(s)) {
            return 0;
        }
        final byte[] array = new byte[n];
        try {
            final RecordStore open = RecordStore.openRecordStore(s, true);
            try {
                open.addRecord(array, 0, n);
            }
            finally {
                open.closeRecordStore();
            }
        }
        catch (Exception ex) {
            return -1;
        }
        return 1;
    }
    
    /**
     * A store that exists but holds no records counts as missing.
     */
    public static boolean storeExists(final String s) {
        boolean b = true;
        try {
            final RecordStore open = RecordStore.openRecordStore(s, false);
            if (open.getNumRecords() == 0) {
                b = false;
            }
            open.closeRecordStore();
        }
        catch (Exception ex) {
            return false;
        }
        return b;
    }
    
    public static boolean writeRecord(final String s, final byte[] array) {
        if (!storeExists(s)) {
            return false;
        }
        try {
            final RecordStore open = RecordStore.openRecordStore(s, false);
            // Record ids start at 1, so this overwrites the single record made by createStore.
            try {
                open.setRecord(1, array, 0, array.length);
            }
            finally {
                open.closeRecordStore();
            }
        }
        catch (Exception ex) {
            return false;
        }
        return true;
    }
    
    public static byte[] readRecord(final String s) {
        byte[] record = null;
        if (!storeExists(s)) {
            return null;
        }
        try {
            final RecordStore open = RecordStore.openRecordStore(s, false);
            record = open.getRecord(1);
            open.closeRecordStore();
        }
        catch (Exception ex) {
            record = null;
        }
        return record;
    }
    
    public static byte[] writeStrings(final byte[] array, final int n, final String[] array2, final int n2, final int n3) {
        for (int i = 0; i < n2; ++i) {
            writeString(array, n + i * n3, array2[i], n3);
        }
        return array;
    }
    
    /**
     * Each string takes a fixed n2-byte slot from offset n3; trim strips the padding added by
     * writeString.
     */
    public static String[] readStrings(final int n, final int n2, final byte[] array, final int n3) {
        final String[] array2 = new String[n];
        for (int i = 0; i < n; ++i) {
            array2[i] = new String(array, i * n2 + n3, n2).trim();
        }
        return array2;
    }
    
    // writes the string into a fixed-width field, padded with spaces
    public static byte[] writeString(final byte[] array, final int n, final String s, final int n2) {
        final byte[] bytes = s.getBytes();
        final int length = bytes.length;
        for (int i = 0; i < n2; ++i) {
            if (i < length) {
                array[i + n] = bytes[i];
            }
            else {
                array[i + n] = 32;
            }
        }
        return array;
    }
    
    public static byte[] writeInts(final byte[] array, final int n, final int[] array2, final int n2) {
        for (int i = 0; i < n2; ++i) {
            // Big-endian, 4 bytes per int: for example 0x01020304 is stored as 1,2,3,4.
            array[4 * i + 0 + n] = (byte)((array2[i] & 0xFF000000) >> 24);
            array[4 * i + 1 + n] = (byte)((array2[i] & 0xFF0000) >> 16);
            array[4 * i + 2 + n] = (byte)((array2[i] & 0xFF00) >> 8);
            array[4 * i + 3 + n] = (byte)((array2[i] & 0xFF) >> 0);
        }
        return array;
    }
    
    /**
     * The first parameter is not used; a new array of n ints is decoded from array2 starting at
     * n2.
     */
    public static int[] readInts(final int[] array, final int n, final byte[] array2, final int n2) {
        final int[] array3 = new int[n];
        for (int i = 0; i < n; ++i) {
            array3[i] = ((array2[4 * i + 0 + n2] & 0xFF) << 24) + ((array2[4 * i + 1 + n2] & 0xFF) << 16) + ((array2[4 * i + 2 + n2] & 0xFF) << 8) + ((array2[4 * i + 3 + n2] & 0xFF) << 0);
        }
        return array3;
    }
    
    public static byte[] writeInt(final byte[] array, final int n, final int n2) {
        array[0 + n] = (byte)((n2 & 0xFF000000) >> 24);
        array[1 + n] = (byte)((n2 & 0xFF0000) >> 16);
        array[2 + n] = (byte)((n2 & 0xFF00) >> 8);
        array[3 + n] = (byte)((n2 & 0xFF) >> 0);
        return array;
    }
    
    public static int readInt(final byte[] array, final int n) {
        int n2 = 0;
        return ((array[0 + n] & 0xFF) << 24) + ((array[1 + n] & 0xFF) << 16) + ((array[2 + n] & 0xFF) << 8) + ((array[3 + n] & 0xFF) << 0);
    }
    
    public static byte[] writeLong(final byte[] array, final int n, final long n2) {
        for (int i = 0; i < 8; ++i) {
            // Big-endian: byte i holds bits (7-i)*8 and up, so the most significant byte comes
            // first.
            array[n + i] = (byte)((n2 >> (7 - i) * 8 & 0xFFL) >> 0);
        }
        return array;
    }
    
    public static byte[] writeLongs(final byte[] array, final int n, final long[] array2, final int n2) {
        for (int i = 0; i < n2; ++i) {
            writeLong(array, n + 8 * i, array2[i]);
        }
        return array;
    }
    
    public static long readLong(final byte[] array, final int n) {
        long n2 = 0L;
        for (int i = 0; i < 8; ++i) {
            // Masking to 0xFFL keeps sign extension out of each byte before shifting.
            n2 += (array[n + i] & 0xFFL) << (7 - i) * 8;
        }
        return n2;
    }
}
