/*
 * Animates two kinds of short-lived effects drawn through ClipBatch: a grid of 11 columns by 14
 * rows (154 cells) and a pool of 20 popups. The arrays stay null until initCells or initPopups
 * allocates them, so those must run before any set, add or draw call; the release methods null
 * them again. Both animations advance one step per odd frameCounter value, and only while the
 * overlay is hidden. A cell plays frames 0 to 7, then stays counted for a time that grows with its
 * value before it clears. A popup plays frames 1 to 7 and then frees its slot.
 */
package game;

public class EffectSlots
{
    public static int[] popupActive;
    public static int[] popupX;
    public static int[] popupY;
    /**
     * Animation step per cell, indexed row * 11 + col.
     */
    public static int[] cellState;
    /**
     * A cell is drawn only while this is above 0; it also sets how long the cell lasts after its
     * frames finish.
     */
    public static int[] cellValue;
    
    static {
        EffectSlots.cellState = null;
        EffectSlots.cellValue = null;
        EffectSlots.popupActive = null;
        EffectSlots.popupX = null;
        EffectSlots.popupY = null;
    }
    
    public static void initCells() {
        EffectSlots.cellState = new int[154];
        EffectSlots.cellValue = new int[154];
    }
    
    public static void releaseCells() {
        EffectSlots.cellState = null;
        EffectSlots.cellValue = null;
    }
    
    /**
     * Restarts the cell at step 0. Example: col 3, row 2 gives index 25. A value of 0 or less
     * leaves the cell undrawn.
     */
    public static void setCell(final int col, final int row, final int value) {
        final int index = row * 11 + col;
        EffectSlots.cellState[index] = 0;
        EffectSlots.cellValue[index] = value;
    }
    
    public static void drawCells() {
        // Opens the clip to the full screen so that cells anywhere on the grid can be drawn.
        Utils.SetClip(GameModeHolder.graphics, 0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
        for (int i = 0; i < 11; ++i) {
            for (int j = 0; j < 14; ++j) {
                final int index = j * 11 + i;
                if (EffectSlots.cellValue[index] > 0) {
                    drawCell(i, j, index);
                }
            }
        }
    }
    
    public static void drawCell(final int col, final int row, final int index) {
        // Example: col 2, row 1 gives (39, 39), and the frame is drawn at (30, 44).
        final int x = 11 + col * 14;
        final int y = 27 + row * 12;
        if (EffectSlots.cellState[index] < 8) {
            final int frame = EffectSlots.cellState[index];
            // The sheet is split into 2 columns and 4 rows of frames. Bit 0 of the step picks the
            // column and step >> 1 picks the row, so step 5 is column 1, row 2.
            final int frameWidth = ImageCache.badgeAltImage.getWidth() >> 1;
            final int frameHeight = ImageCache.badgeAltImage.getHeight() >> 2;
            ClipBatch.drawRegionClipped(ImageCache.badgeAltImage, x - 9, y + 5, (frame & 0x1) * frameWidth, (frame >> 1) * frameHeight, frameWidth, frameHeight);
        }
        // advance the animation every other frame unless the overlay is shown
        if ((GameView.frameCounter & 0x1) == 0x1 && !GameView.overlayVisible) {
            ++EffectSlots.cellState[index];
        }
        // After step 8 nothing is drawn, but the cell only clears once its step exceeds value * 6.
        // Value 1 clears at step 9, value 3 at step 19.
        if (EffectSlots.cellState[index] > 8 && EffectSlots.cellState[index] > EffectSlots.cellValue[index] * 6) {
            EffectSlots.cellState[index] = 0;
            EffectSlots.cellValue[index] = 0;
        }
    }
    
    public static void initPopups() {
        EffectSlots.popupActive = new int[20];
        EffectSlots.popupX = new int[20];
        EffectSlots.popupY = new int[20];
    }
    
    public static void releasePopups() {
        EffectSlots.popupActive = null;
        EffectSlots.popupX = null;
        EffectSlots.popupY = null;
    }
    
    /**
     * Takes the first slot that is 0 and starts it at frame 1. When all 20 slots are busy, the
     * popup is not added.
     */
    public static void addPopup(final int x, final int y) {
        for (int i = 0; i < 20; ++i) {
            if (EffectSlots.popupActive[i] == 0) {
                EffectSlots.popupActive[i] = 1;
                EffectSlots.popupX[i] = x;
                EffectSlots.popupY[i] = y;
                break;
            }
        }
    }
    
    public static void addPopupAtCell(final int index) {
        // Same grid origin as drawCell, shifted 15 pixels up and left. Example: index 25 (col 3,
        // row 2) gives (38, 36).
        final int x = 11 + index % 11 * 14 - 15;
        final int y = 27 + index / 11 * 12 - 15;
        addPopup(x, y);
    }
    
    public static void drawPopups() {
        // Uses the same 2 by 4 frame layout as cells. The slot value is the frame, and since
        // active slots start at 1, frame 0 is never shown.
        final int frameWidth = ImageCache.popups.getWidth() >> 1;
        final int frameHeight = ImageCache.popups.getHeight() >> 2;
        for (int i = 0; i < EffectSlots.popupActive.length; ++i) {
            if (EffectSlots.popupActive[i] > 0) {
                ClipBatch.drawRegionClipped(ImageCache.popups, EffectSlots.popupX[i], EffectSlots.popupY[i], (EffectSlots.popupActive[i] & 0x1) * frameWidth, (EffectSlots.popupActive[i] >> 1) * frameHeight, frameWidth, frameHeight);
                if ((GameView.frameCounter & 0x1) == 0x1 && !GameView.overlayVisible) {
                    ++EffectSlots.popupActive[i];
                }
                // After frame 7 the slot returns to 0 and can be reused.
                if (EffectSlots.popupActive[i] > 7) {
                    EffectSlots.popupActive[i] = 0;
                }
            }
        }
    }
}
