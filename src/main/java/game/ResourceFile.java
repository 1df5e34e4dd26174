/*
 * Reads game data from the jar in two ways: a named file read whole through openStream, or an
 * indexed entry found by its short id in the parallel tables ids, offsets, sizes, types and
 * preload. selectEntry makes one entry current and sets dataSize, and the read methods then take
 * bytes either from cache[current] at pos or from the shared stream positioned at the entry. An
 * entry with preload >= 0 is copied into cache when first selected, and entries with equal type
 * and offset share the same data and buffer. All state is static, so only one file or entry can be
 * read at a time. buildCrcTable must run before crc16.
 */
package game;

import java.io.DataInputStream;
import java.io.InputStream;

public class ResourceFile
{
    public static DataInputStream stream;
    public static int count;
    /**
     * Byte offset of each entry inside its type file; together with types it marks entries that
     * share data.
     */
    public static int[] offsets;
    public static int[] sizes;
    /**
     * The decimal value of each entry's type names the file read by selectEntry, for example type
     * 3 reads /3.bfc.
     */
    public static byte[] types;
    public static short[] ids;
    public static byte[] preload;
    /**
     * One buffer per entry, null until cached; initCache must allocate it before selectEntry or
     * getData run.
     */
    public static byte[][] cache;
    // CRC-16/CCITT polynomial 0x1021
    private static int CRC_POLY;
    private static int[] crcTable;
    /**
     * Byte size of the current entry, copied from sizes on selection.
     */
    public static int dataSize;
    /**
     * When true, the read methods take bytes from cache[current] at pos instead of from the
     * stream.
     */
    public static boolean cached;
    public static int current;
    /**
     * Read position inside cache[current]; it only moves in cached mode.
     */
    public static int pos;
    
    static {
        ResourceFile.stream = null;
        ResourceFile.current = -1;
        ResourceFile.pos = 0;
        ResourceFile.CRC_POLY = 4129;
        ResourceFile.crcTable = new int[256];
    }
    
    /**
     * Linear search that returns the first matching index, or -1 when the id is absent.
     */
    public static int indexOf(final short id) {
        for (int i = 0; i < ResourceFile.count; ++i) {
            if (ResourceFile.ids[i] == id) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Clears cached but leaves current and pos as they are.
     */
    public static void initCache(final int entryCount) {
        ResourceFile.cache = new byte[entryCount][];
        ResourceFile.cached = false;
    }
    
    /**
     * Reads dataSize bytes from wherever the stream stands, so the stream must already sit at the
     * entry's offset, as selectEntry leaves it. Afterwards, reads are served from the cache
     * starting at pos 0.
     */
    public static void cacheEntry(final int current) {
        try {
            ResourceFile.current = current;
            ResourceFile.cached = true;
            ResourceFile.pos = 0;
            ResourceFile.cache[current] = new byte[ResourceFile.dataSize];
            int read = 0;
            int remaining = ResourceFile.dataSize;
            // A read returning -1 at end of stream would grow remaining here and never end, so the entry
            // must lie fully within the file.
            while (remaining > 0) {
                final int chunk = ResourceFile.stream.read(ResourceFile.cache[current], read, remaining);
                remaining -= chunk;
                read += chunk;
            }
            // entries sharing the same data reuse the cached buffer
            for (int i = 0; i < ResourceFile.count; ++i) {
                if (i != current && ResourceFile.offsets[i] == ResourceFile.offsets[current] && ResourceFile.types[i] == ResourceFile.types[current]) {
                    ResourceFile.cache[i] = ResourceFile.cache[current];
                }
            }
        }
        catch (Exception ex) {
            ScreenSize.printDebug("PMFile.cacheFile(): Exception!");
        }
    }
    
    public static void reset() {
    }
    
    /**
     * Builds an MSB-first table in which entry i is the CRC of byte i fed in over eight shifts,
     * XORing the polynomial whenever the top bit is set. Example: i = 1 reaches bit 15 on the last
     * step, so its entry is 0x1021.
     */
    public static void buildCrcTable() {
        for (int i = 0; i < 256; ++i) {
            int crc = 0;
            int bits = i << 8;
            for (int j = 0; j < 8; ++j) {
                int next;
                if (((crc ^ bits) & 0x8000) != 0x0) {
                    next = ((crc << 1 ^ ResourceFile.CRC_POLY) & 0xFFFF);
                }
                else {
                    next = ((crc << 1) & 0xFFFF);
                }
                bits <<= 1;
                crc = next;
            }
            ResourceFile.crcTable[i] = crc;
        }
    }
    
    public static short crc16(final String text) {
        // Starts from 0xFFFF and feeds each char as two bytes, high byte first, through the table.
        int crc = 65535;
        int i = 0;
        while (i < text.length()) {
            final int partial = (crc << 8 ^ ResourceFile.crcTable[0xFF & ((byte)(text.charAt(i) >> 8) ^ crc >> 8)]) & 0xFFFF;
            crc = ((partial << 8 ^ ResourceFile.crcTable[0xFF & ((byte)(text.charAt(i) & '\u00ff') ^ partial >> 8)]) & 0xFFFF);
            ++i;
        }
        // The cast to short makes results above 0x7FFF negative, which matches the signed short
        // ids.
        return (short)(crc & 0xFFFF);
    }
    
    /**
     * Reads at most 500 bytes. End of file or any read error ends the loop, and the array is cut
     * to the bytes actually read. Returns null when the resource is missing, and closes the stream
     * afterwards.
     */
    public static byte[] readByteArray(final String name) {
        byte[] array = null;
        if (!openStream(name)) {
            return null;
        }
        final int limit = 500;
        array = new byte[limit];
        int i = 0;
        try {
            while (i < limit) {
                array[i] = ResourceFile.stream.readByte();
                ++i;
            }
        }
        catch (Exception ex2) {
            final byte[] trimmed = new byte[i];
            for (int j = 0; j < i; ++j) {
                trimmed[j] = array[j];
            }
            array = trimmed;
        }
        close();
        return array;
    }
    
    public static byte[] readByteArrayById(final short id) {
        if (!selectEntry(id)) {
            return null;
        }
        final byte[] array = new byte[ResourceFile.dataSize];
        readFully(array, 0, ResourceFile.dataSize);
        return array;
    }
    
    /**
     * A cached entry is returned as the shared cache array itself, while an uncached one is read
     * into a new array.
     */
    public static byte[] getData(final short id) {
        final int index = indexOf(id);
        if (index == -1) {
            return null;
        }
        if (ResourceFile.cache[index] != null) {
            return ResourceFile.cache[index];
        }
        return readByteArrayById(id);
    }
    
    /**
     * Same pattern as readByteArray, but reads at most 500 big-endian shorts.
     */
    public static short[] readShortArray(final String name) {
        short[] array = null;
        if (!openStream(name)) {
            return null;
        }
        final int limit = 500;
        array = new short[limit];
        int i = 0;
        try {
            while (i < limit) {
                array[i] = ResourceFile.stream.readShort();
                ++i;
            }
        }
        catch (Exception ex2) {
            final short[] trimmed = new short[i];
            for (int j = 0; j < i; ++j) {
                trimmed[j] = array[j];
            }
            array = trimmed;
        }
        close();
        return array;
    }
    
    public static short[] readShortArrayById(final short id) {
        if (!selectEntry(id)) {
            return null;
        }
        // dataSize / 2 drops an odd trailing byte, so 7 bytes give 3 shorts.
        final short[] array = new short[ResourceFile.dataSize / 2];
        for (int i = 0; i < array.length; ++i) {
            array[i] = readShort();
        }
        return array;
    }
    
    public static int[] readIntArray(final String name) {
        int[] array = null;
        if (!openStream(name)) {
            return null;
        }
        final int limit = 500;
        array = new int[limit];
        int i = 0;
        try {
            while (i < limit) {
                array[i] = ResourceFile.stream.readInt();
                ++i;
            }
        }
        catch (Exception ex2) {
            final int[] trimmed = new int[i];
            for (int j = 0; j < i; ++j) {
                trimmed[j] = array[j];
            }
            array = trimmed;
        }
        close();
        return array;
    }
    
    public static int[] readIntArrayById(final short id) {
        if (!selectEntry(id)) {
            return null;
        }
        // A size that is not a multiple of 4 leaves the tail unread, so 10 bytes give 2 ints.
        final int[] array = new int[ResourceFile.dataSize / 4];
        for (int i = 0; i < array.length; ++i) {
            array[i] = readInt();
        }
        return array;
    }
    
    /**
     * Closes the shared stream and replaces it; returns false for null or when the jar has no such
     * resource, leaving the shared stream as it was.
     */
    public static boolean openStream(final String name) {
        if (name == null) {
            return false;
        }
        try {
            InputStream resourceAsStream = null;
            // The leading slash makes the name resolve from the jar root.
            resourceAsStream = name.getClass().getResourceAsStream("/" + name);
            if (resourceAsStream == null) {
                return false;
            }
            if (ResourceFile.stream != null) {
                close();
            }
            ResourceFile.stream = new DataInputStream(resourceAsStream);
        }
        catch (Exception ex) {
            ScreenSize.printDebug("PMFile.openFile(): Error! File " + name + " not found in jar.");
            ex.printStackTrace();
            // halts here until the sleeping thread is interrupted
            try {
                while (true) {
                    Thread.sleep(100L);
                }
            }
            catch (Exception ex2) {
                return true;
            }
        }
        return true;
    }
    
    /**
     * Returns 0 for an unknown id.
     */
    public static int getSize(final short id) {
        final int index = indexOf(id);
        if (index >= 0) {
            return ResourceFile.sizes[index];
        }
        return 0;
    }
    
    public static boolean equalsStr(final String s, final String s2) {
        return s.compareTo(s2) == 0;
    }
    
    /**
     * Both ids must exist. They are in the same group when they share both type and offset.
     */
    public static boolean sameGroup(final short id, final short otherId) {
        final int index = indexOf(id);
        final int otherIndex = indexOf(otherId);
        return ResourceFile.types[index] == ResourceFile.types[otherIndex] && ResourceFile.offsets[index] == ResourceFile.offsets[otherIndex];
    }
    
    /**
     * Index of another entry sharing the data of id, or -1 when none does; id must exist.
     */
    public static int findDuplicate(final short id) {
        final int index = indexOf(id);
        for (int i = 0; i < ResourceFile.count; ++i) {
            if (index != i && ResourceFile.types[index] == ResourceFile.types[i] && ResourceFile.offsets[index] == ResourceFile.offsets[i]) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Two passes: first count the members to size the array, then fill it with ids in index order,
     * including id itself.
     */
    public static short[] getGroup(final short id) {
        final int index = indexOf(id);
        int memberCount = 0;
        for (int i = 0; i < ResourceFile.count; ++i) {
            if (ResourceFile.types[index] == ResourceFile.types[i] && ResourceFile.offsets[index] == ResourceFile.offsets[i]) {
                ++memberCount;
            }
        }
        final short[] array = new short[memberCount];
        int filled = 0;
        for (int j = 0; j < ResourceFile.count; ++j) {
            if (ResourceFile.types[index] == ResourceFile.types[j] && ResourceFile.offsets[index] == ResourceFile.offsets[j]) {
                array[filled++] = ResourceFile.ids[j];
            }
        }
        return array;
    }
    
    /**
     * Example: id -1 becomes "ffffffff", keeps its last four digits and gives "0xFFFF"; id 0x2A is
     * padded to "0x002A".
     */
    public static String toHexId(final short id) {
        String hex = Integer.toHexString(id).toUpperCase();
        if (hex.length() > 4) {
            hex = hex.substring(hex.length() - 4);
        }
        while (hex.length() < 4) {
            hex = "0" + hex;
        }
        return "0x" + hex;
    }
    
    /**
     * Makes entry id current: served from the cache when present, otherwise from a fresh stream on
     * "<type>.bfc" moved forward to the entry's offset.
     */
    public static boolean selectEntry(final short id) {
        final int index = indexOf(id);
        // current, pos and cached are reset even for an unknown id, which leaves current at -1.
        ResourceFile.current = index;
        ResourceFile.pos = 0;
        ResourceFile.cached = false;
        if (index >= 0 && ResourceFile.cache[index] != null) {
            ResourceFile.dataSize = ResourceFile.sizes[index];
            ResourceFile.cached = true;
            return true;
        }
        if (index != -1) {
            ResourceFile.dataSize = ResourceFile.sizes[index];
            if (ResourceFile.stream != null) {
                close();
            }
            try {
                // Each uncached selection opens a new stream at the start of the type file and
                // skips forward to the entry's offset.
                ResourceFile.stream = new DataInputStream(AppBase.canvas.getClass().getResourceAsStream("/" + ResourceFile.types[index] + ".bfc"));
                ResourceFile.stream.skipBytes(ResourceFile.offsets[index]);
                // Preload entries are read into the cache at once, so later reads of this entry
                // come from memory.
                if (ResourceFile.preload[index] >= 0 && ResourceFile.cache[index] == null) {
                    cacheEntry(index);
                }
                return true;
            }
            catch (Exception ex) {
                ScreenSize.printDebug("PMFile.openFile(): Exception!");
                ScreenSize.printDebug(ex.getMessage());
                return false;
            }
        }
        return false;
    }
    
    /**
     * In stream mode it loops because skip may skip fewer bytes than asked; exceptions are
     * ignored.
     */
    public static void skipBytes(int byteCount) {
        if (ResourceFile.cached) {
            ResourceFile.pos += byteCount;
        }
        else {
            try {
                while (byteCount > 0) {
                    byteCount -= (int)ResourceFile.stream.skip(byteCount);
                }
            }
            catch (Exception ex) {}
        }
    }
    
    public static byte[] readFully(final byte[] array, int offset, int length) {
        if (ResourceFile.cached) {
            // Reads must stay within the cached entry, or the arraycopy throws.
            System.arraycopy(ResourceFile.cache[ResourceFile.current], ResourceFile.pos, array, offset, length);
            ResourceFile.pos += length;
            return array;
        }
        try {
            int read = 0;
            // Loops because read may return fewer bytes than asked; any exception returns null.
            while (length > 0) {
                read = ResourceFile.stream.read(array, offset, length);
                length -= read;
                offset += read;
            }
            return array;
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    public static int readUnsignedShort() {
        if (ResourceFile.cached) {
            // Combines two masked bytes, big-endian, into a value from 0 to 65535. A stream error
            // returns -1, which lies outside that range.
            final int value = ((ResourceFile.cache[ResourceFile.current][ResourceFile.pos] & 0xFF) << 8) + (ResourceFile.cache[ResourceFile.current][ResourceFile.pos + 1] & 0xFF);
            ResourceFile.pos += 2;
            return value;
        }
        try {
            return ResourceFile.stream.readUnsignedShort();
        }
        catch (Exception ex) {
            return -1;
        }
    }
    
    public static short readShort() {
        if (ResourceFile.cached) {
            // The high byte is not masked, so its sign carries into the result: bytes 0xFF 0xFE
            // give -2. A stream error also returns -1, the same as real data 0xFF 0xFF.
            final short value = (short)((ResourceFile.cache[ResourceFile.current][ResourceFile.pos] << 8) + (ResourceFile.cache[ResourceFile.current][ResourceFile.pos + 1] & 0xFF));
            ResourceFile.pos += 2;
            return value;
        }
        try {
            return ResourceFile.stream.readShort();
        }
        catch (Exception ex) {
            return -1;
        }
    }
    
    /**
     * Returns 0 to 255, or -1 on a stream error.
     */
    public static int readUnsignedByte() {
        if (ResourceFile.cached) {
            return ResourceFile.cache[ResourceFile.current][ResourceFile.pos++] & 0xFF;
        }
        try {
            return ResourceFile.stream.readUnsignedByte();
        }
        catch (Exception ex) {
            return -1;
        }
    }
    
    /**
     * A stream error returns -1, the same value as a real 0xFF byte.
     */
    public static byte readByte() {
        if (ResourceFile.cached) {
            return ResourceFile.cache[ResourceFile.current][ResourceFile.pos++];
        }
        try {
            return ResourceFile.stream.readByte();
        }
        catch (Exception ex) {
            return -1;
        }
    }
    
    public static int readInt() {
        if (ResourceFile.cached) {
            // Decodes four bytes big-endian, the same layout that RecordStoreHelper.writeInt
            // produces.
            final int value = ((ResourceFile.cache[ResourceFile.current][ResourceFile.pos] & 0xFF) << 24) + ((ResourceFile.cache[ResourceFile.current][ResourceFile.pos + 1] & 0xFF) << 16) + ((ResourceFile.cache[ResourceFile.current][ResourceFile.pos + 2] & 0xFF) << 8) + (ResourceFile.cache[ResourceFile.current][ResourceFile.pos + 3] & 0xFF);
            ResourceFile.pos += 4;
            return value;
        }
        try {
            return ResourceFile.stream.readInt();
        }
        catch (Exception ex) {
            return -1;
        }
    }
    
    /**
     * Any exception, including when no stream is open, is ignored, and stream always ends up null.
     */
    public static void close() {
        try {
            ResourceFile.stream.close();
        }
        catch (Exception ex) {}
        ResourceFile.stream = null;
    }
}
