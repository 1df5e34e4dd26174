package game;

/**
 * Fixed pools for the 11x14 cell effects (index row*11+col) and 20 popups; the init methods must
 * run before any use.
 */
public class EffectSlots
{
    public static int[] popupActive;
    public static int[] popupX;
    public static int[] popupY;
    public static int[] cellState;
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
    
    public static void setCell(final int n, final int n2, final int n3) {
        // Row-major in an 11-wide grid, for example column 3 and row 2 give index 25.
        final int n4 = n2 * 11 + n;
        EffectSlots.cellState[n4] = 0;
        EffectSlots.cellValue[n4] = n3;
    }
    
    public static void drawCells() {
        Utils.SetClip(GameModeHolder.graphics, 0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
        for (int i = 0; i < 11; ++i) {
            for (int j = 0; j < 14; ++j) {
                final int n = j * 11 + i;
                if (EffectSlots.cellValue[n] > 0) {
                    drawCell(i, j, n);
                }
            }
        }
    }
    
    public static void drawCell(final int n, final int n2, final int n3) {
        // A cell is 14 px wide and 12 px tall; the grid starts at (11,27).
        final int n4 = 11 + n * 14;
        final int n5 = 27 + n2 * 12;
        // States 0..7 pick one of the 8 frames in a 2-column by 4-row sheet: the low bit picks the
        // column, the rest picks the row.
        if (EffectSlots.cellState[n3] < 8) {
            final int n6 = EffectSlots.cellState[n3];
            final int n7 = ImageCache.badgeAltImage.getWidth() >> 1;
            final int n8 = ImageCache.badgeAltImage.getHeight() >> 2;
            ClipBatch.drawRegionClipped(ImageCache.badgeAltImage, n4 - 9, n5 + 5, (n6 & 0x1) * n7, (n6 >> 1) * n8, n7, n8);
        }
        // advance the animation every other frame unless the overlay is shown
        if ((GameView.frameCounter & 0x1) == 0x1 && !GameView.overlayVisible) {
            final int[] cellState = EffectSlots.cellState;
            final int n9 = n3;
            ++cellState[n9];
        }
        // After frame 8 the cell stays blank until its state passes value*6, so a larger value
        // keeps the slot busy longer.
        if (EffectSlots.cellState[n3] > 8 && EffectSlots.cellState[n3] > EffectSlots.cellValue[n3] * 6) {
            EffectSlots.cellState[n3] = 0;
            EffectSlots.cellValue[n3] = 0;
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
     * Uses the first free slot; when all 20 are busy the popup is dropped.
     */
    public static void addPopup(final int n, final int n2) {
        for (int i = 0; i < 20; ++i) {
            if (EffectSlots.popupActive[i] == 0) {
                EffectSlots.popupActive[i] = 1;
                EffectSlots.popupX[i] = n;
                EffectSlots.popupY[i] = n2;
                break;
            }
        }
    }
    
    public static void addPopupAtCell(final int n) {
        // Same grid origin as drawCell, moved 15 px up and left.
        final int n2 = 11 + n % 11 * 14 - 15;
        final int n3 = 27 + n / 11 * 12 - 15;
        addPopup(n2, n3);
    }
    
    public static void drawPopups() {
        final int n = ImageCache.popups.getWidth() >> 1;
        final int n2 = ImageCache.popups.getHeight() >> 2;
        for (int i = 0; i < EffectSlots.popupActive.length; ++i) {
            // Value 1..7 is the frame number on the 2x4 sheet; frame 0 is never drawn because 0
            // marks a free slot.
            if (EffectSlots.popupActive[i] > 0) {
                ClipBatch.drawRegionClipped(ImageCache.popups, EffectSlots.popupX[i], EffectSlots.popupY[i], (EffectSlots.popupActive[i] & 0x1) * n, (EffectSlots.popupActive[i] >> 1) * n2, n, n2);
                if ((GameView.frameCounter & 0x1) == 0x1 && !GameView.overlayVisible) {
                    final int[] popupActive = EffectSlots.popupActive;
                    final int n3 = i;
                    ++popupActive[n3];
                }
                if (EffectSlots.popupActive[i] > 7) {
                    EffectSlots.popupActive[i] = 0;
                }
            }
        }
    }
}
