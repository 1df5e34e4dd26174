/*
 * Plays a list of 16-bit step words over time, where each word is either a wait or an update to
 * one column of the GameBoard tile grids. start chooses the step list and the clock and must run
 * before tick. tick is polled and runs at most one step per call once the wait has passed,
 * wrapping to the first step after the last. On the game clock a step sets or clears bit 64 of the
 * nonzero tiles in a column. On the system clock it copies tiles from nextTileGrid into tileGrid
 * and marks the column dirty.
 */
package game;

public class TileSequencer  {


    /**
     * The earliest time, on the selected clock, at which tick may run the next step.
     */
    private static long nextTickTime;
    public static short stepIndex;
    public static short[] stepData;
    /**
     * Selects both the clock and which column action a step performs, and stays fixed until the
     * next start call.
     */
    public static boolean useGameClock = true;

    public static short[] sequenceTable;

    public static short[] patternTable;

    public static short[] noteMasks = new short[]{
        56,
        5176,
        -32738,
        4112,
        4096,
        3600,
        3584,
        3088,
        3072,
        2576,
        2560,
        2064,
        2048,
        28,
        1552,
        1536,
        1040,
        1024,
        528,
        512,
        1056,
        1024,
        1600,
        56,
        1536,
        2176,
        5232,
        2048,
        2816,
        2560,
        3200,
        5344,
        3072,
        3648,
        3584,
        4128,
        5232,
        4096,
        4624,
        4608,
        5240,
        5176,
        -32738,
        0,
        5120
    };

    /**
     * The fallback step list that start uses when it is given an empty array.
     */
    public static short[] defaultSteps = new short[]{
        511,
        1023,
        0,
        1535,
        512,
        2047,
        1024,
        2559,
        1536,
        3071,
        2048,
        3583,
        2560,
        4095,
        3072,
        4607,
        3584,
        5119,
        4096,
        5631,
        4608,
        5120,
        -32318
    };

    public static short[] rowMasks = new short[]{
        4624,
        2576,
        528,
        -32618,
        238,
        596,
        254,
        766,
        1148,
        1262,
        1604,
        124,
        1278,
        1774,
        2116,
        0,
        636,
        1790,
        2302,
        2684,
        512,
        1148,
        2798,
        3140,
        1024,
        1660,
        2814,
        3326,
        3708,
        1536,
        2172,
        3822,
        4164,
        2048,
        2684,
        3838,
        4334,
        4692,
        2560,
        3196,
        4350,
        4862,
        5244,
        3072,
        3708,
        5374,
        3584,
        4220,
        4096,
        4732,
        4608,
        5244,
        5120,
        -32368
    };

    public static short[] altTable = new short[]{
        518,
        1030,
        2182,
        2758,
        3206,
        4102,
        4614,
        2726,
        2710,
        2702,
        2178,
        2688,
        3210,
        2048,
        3200,
        3728,
        2560,
        3712,
        4262,
        3072,
        4230,
        4806,
        3584,
        4774,
        5248,
        4758,
        4750,
        4226,
        4738,
        5256,
        4224,
        4752,
        5248,
        4256,
        4736,
        3776,
        4224,
        5120,
        3136,
        3712,
        2592,
        3200,
        4608,
        2064,
        2560,
        1544,
        2048,
        514,
        1026,
        512,
        1024,
        1536,
        2064,
        2048,
        2720,
        4096,
        2688,
        3264,
        3200,
        2176,
        3584,
        2048,
        2560, 3072,
        -32568
    };

    /**
     * nextTickTime is set to the current time, so the first tick call runs step 0 straight away.
     */
    public static void start(short[] steps, boolean gameClock) {
        if (steps.length < 1) {
            steps = defaultSteps;
        }

        stepData = steps;
        stepIndex = 0;

        if (gameClock) {
            nextTickTime = ScreenSize.getGameTime();
        } else {
            nextTickTime = System.currentTimeMillis();
        }

        useGameClock = gameClock;
    }

    public static void tick() {
        long now = useGameClock ? ScreenSize.getGameTime() : System.currentTimeMillis();

        // Only a delay step moves nextTickTime, so the column steps after a passed wait run one
        // per tick call with no pause between them.
        if (now < nextTickTime) {
            return;
        }

        // High bit set: the low 15 bits are a delay in units of 10 ms
        int isDelay = (stepData[stepIndex] & 0x8000) >> 15;

        if (isDelay != 0) {
            // A word of 0x8000|50 sets the next step time to now + 500 on the selected clock.
            nextTickTime = now + (stepData[stepIndex] & 0x7fff) * 10;
        } else if (useGameClock) {
            toggleColumnHighBit(stepData[stepIndex]);
        } else {
            applyColumn(stepData[stepIndex]);
        }

        int nextIndex = stepIndex + 1;
        stepIndex = (short) nextIndex;

        // The bound is checked on the int value, and past the last step the index wraps to 0, so
        // the list loops.
        if (nextIndex >= stepData.length) {
            stepIndex = 0;
        }
    }

    /**
     * Called only on the system clock.
     */
    private static final void applyColumn(short value) {
        int column = 0;
        // A step word holds the column in bits 9 to 12 and the row flags in bits 0 to 8. 1535
        // gives column 2 with all nine flags set.
        column = value >> 9 & 15;

        // row runs to 13, but only bits 0 to 8 survive the 0x1ff mask, so row from 9 to 13 never
        // matches.
        for (short row = 0; row < 14; row = (short) (row + 1)) {
            int flag = (value & 0x1ff) >> (row) & 1;
            boolean active = flag == 1;

            if (active) {
                // The grid is indexed as column + row*11, 11 columns per row.
                short index = (short) (column + row * 11);

                for (short layer = 0; layer < GameBoard.nextTileGrid.length; layer = (short) (layer + 1)) {
                    // Layers are copied from the bottom up until the first empty layer in
                    // nextTileGrid; the layers above it keep their current tileGrid values.
                    if (GameBoard.nextTileGrid[layer][index] == 0) {
                        break;
                    }

                    GameBoard.tileGrid[layer][index] = GameBoard.nextTileGrid[layer][index];
                    // columnDirty is set only when at least one layer was copied.
                    GameBoard.columnDirty[column] = true;
                }
            }
        }
    }

    /**
     * Called on the game clock: the step's row flags set or clear bit 64 of existing tiles instead
     * of copying tiles.
     */
    private static final void toggleColumnHighBit(short value) {
        int column = 0;
        column = value >> 9 & 15;

        // Unlike applyColumn, every row from 0 to 13 is visited; rows 9 to 13 always read a 0
        // flag, so their tiles lose bit 64.
        for (short row = 0; row < 14; row = (short) (row + 1)) {
            short index = (short) (column + row * 11);

            int flag = (value & 0x1ff) >> (row) & 1;
            boolean on = flag == 1;

            for (short layer = 0; layer < 4; layer = (short) (layer + 1)) {
                // Empty tiles are skipped, so a zero tile never gains bit 64; -65 has every bit
                // set except 64, so the else branch clears only that bit. Only layers 0 to 3 are
                // touched.
                if (GameBoard.tileGrid[layer][index] != 0) {
                    if (on) {
                        GameBoard.tileGrid[layer][index] |= 64;
                    } else {
                        GameBoard.tileGrid[layer][index] &= -65;
                    }

                    GameBoard.columnDirty[column] = true;
                }
            }
        }
    }
}
