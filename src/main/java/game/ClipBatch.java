/*
 * Draws images through the shared graphics and, for each draw, records the part that fell inside
 * the current clip as four shorts (x, y, width, height) in rects. addRect appends a rectangle
 * directly, without clipping. flushDraw later redraws one image once per recorded rectangle, with
 * the clip set to that rectangle. graphics must be set before any call, and reset empties the
 * list.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ClipBatch
{
    /**
     * 520 shorts hold 130 rectangles of four shorts each.
     */
    public static final int MAX_RECT_SHORTS = 520;
    public static Graphics graphics;
    /**
     * Next free index in rects; it stays a multiple of 4 because each record adds exactly four.
     */
    private static int usedShorts;
    public static short[] rects;
    /**
     * High-water mark of usedShorts, updated only in flushDraw.
     */
    public static int maxUsedShorts;
    
    static {
        ClipBatch.rects = new short[MAX_RECT_SHORTS];
    }
    
    /**
     * Draws first, then records the image bounds intersected with the current clip. Example: a
     * 20x10 image at (5,5) under clip (0,0,15,100) gives x2 = 25, clamped to 15, so the record is
     * 5, 5, 10, 10.
     */
    public static void drawImageClipped(final Image image, int clipX, int clipY) {
        Utils.DrawImage(ClipBatch.graphics, image, clipX, clipY);
        // Once the buffer is full, later draws still happen but are no longer recorded.
        if (ClipBatch.usedShorts >= MAX_RECT_SHORTS) {
            return;
        }
        int x2 = clipX + image.getWidth();
        int y2 = clipY + image.getHeight();
        if (ClipBatch.graphics.getClipX() > clipX) {
            clipX = ClipBatch.graphics.getClipX();
        }
        if (ClipBatch.graphics.getClipY() > clipY) {
            clipY = ClipBatch.graphics.getClipY();
        }
        if (ClipBatch.graphics.getClipX() + ClipBatch.graphics.getClipWidth() < x2) {
            x2 = ClipBatch.graphics.getClipX() + ClipBatch.graphics.getClipWidth();
        }
        if (ClipBatch.graphics.getClipY() + ClipBatch.graphics.getClipHeight() < y2) {
            y2 = ClipBatch.graphics.getClipY() + ClipBatch.graphics.getClipHeight();
        }
        // Values are cast to short, so coordinates outside the short range wrap.
        ClipBatch.rects[ClipBatch.usedShorts] = (short)clipX;
        ClipBatch.rects[ClipBatch.usedShorts + 1] = (short)clipY;
        ClipBatch.rects[ClipBatch.usedShorts + 2] = (short)(x2 - clipX);
        ClipBatch.rects[ClipBatch.usedShorts + 3] = (short)(y2 - clipY);
        ClipBatch.usedShorts += 4;
    }
    
    /**
     * Same recording as drawImageClipped, but the bounds come from the region's width and height
     * rather than the whole image size.
     */
    public static void drawRegionClipped(final Image image, int clipX, int clipY, final int srcX, final int srcY, final int width, final int height) {
        Utils.DrawRegion(ClipBatch.graphics, image, clipX, clipY, srcX, srcY, width, height);
        if (ClipBatch.usedShorts >= MAX_RECT_SHORTS) {
            return;
        }
        int x2 = clipX + width;
        int y2 = clipY + height;
        if (ClipBatch.graphics.getClipX() > clipX) {
            clipX = ClipBatch.graphics.getClipX();
        }
        if (ClipBatch.graphics.getClipY() > clipY) {
            clipY = ClipBatch.graphics.getClipY();
        }
        if (ClipBatch.graphics.getClipX() + ClipBatch.graphics.getClipWidth() < x2) {
            x2 = ClipBatch.graphics.getClipX() + ClipBatch.graphics.getClipWidth();
        }
        if (ClipBatch.graphics.getClipY() + ClipBatch.graphics.getClipHeight() < y2) {
            y2 = ClipBatch.graphics.getClipY() + ClipBatch.graphics.getClipHeight();
        }
        ClipBatch.rects[ClipBatch.usedShorts] = (short)clipX;
        ClipBatch.rects[ClipBatch.usedShorts + 1] = (short)clipY;
        ClipBatch.rects[ClipBatch.usedShorts + 2] = (short)(x2 - clipX);
        ClipBatch.rects[ClipBatch.usedShorts + 3] = (short)(y2 - clipY);
        ClipBatch.usedShorts += 4;
    }
    
    /**
     * Only rewinds the count; old values stay in rects until they are overwritten.
     */
    public static void reset() {
        ClipBatch.usedShorts = 0;
    }
    
    /**
     * Stores the rectangle exactly as given, with no intersection against the clip, under the same
     * capacity check.
     */
    public static void addRect(final int x, final int y, final int width, final int height) {
        if (ClipBatch.usedShorts >= MAX_RECT_SHORTS) {
            return;
        }
        ClipBatch.rects[ClipBatch.usedShorts] = (short)x;
        ClipBatch.rects[ClipBatch.usedShorts + 1] = (short)y;
        ClipBatch.rects[ClipBatch.usedShorts + 2] = (short)width;
        ClipBatch.rects[ClipBatch.usedShorts + 3] = (short)height;
        ClipBatch.usedShorts += 4;
    }
    
    // redraws the image once per recorded rectangle, clipped to it
    public static void flushDraw(final Image image, final int x, final int y) {
        // Tracks the most shorts ever used, to compare with MAX_RECT_SHORTS.
        if (ClipBatch.usedShorts > ClipBatch.maxUsedShorts) {
            ClipBatch.maxUsedShorts = ClipBatch.usedShorts;
        }
        // Each pass sets the clip to one record and draws the whole image at x, y, so only that
        // rectangle changes. The clip from the last pass stays set afterwards, and with no records
        // nothing is drawn and the clip is untouched.
        for (int i = 0; i < ClipBatch.usedShorts; i += 4) {
            Utils.SetClip(ClipBatch.graphics, ClipBatch.rects[i], ClipBatch.rects[i + 1], ClipBatch.rects[i + 2], ClipBatch.rects[i + 3]);
            Utils.DrawImage(ClipBatch.graphics, image, x, y);
        }
    }
}
