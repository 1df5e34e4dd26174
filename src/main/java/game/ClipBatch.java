package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Records the clipped screen area of each draw as x,y,w,h shorts so flushDraw can repaint only
 * those areas; 520 shorts allow 130 rectangles.
 */
public class ClipBatch
{
    public static final int MAX_RECTS = 520;
    public static Graphics graphics;
    private static int rectCount;
    public static short[] rects;
    public static int maxRectCount;
    
    static {
        ClipBatch.rects = new short[520];
    }
    
    public static void drawImageClipped(final Image image, int clipX, int clipY) {
        Utils.DrawImage(ClipBatch.graphics, image, clipX, clipY);
        // The image is still drawn when the buffer is full; only its rectangle is not recorded.
        if (ClipBatch.rectCount >= 520) {
            return;
        }
        int x2 = clipX + image.getWidth();
        int y2 = clipY + image.getHeight();
        // The rectangle is cut to the current clip; when there is no overlap the width or height
        // can come out negative.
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
        ClipBatch.rects[ClipBatch.rectCount] = (short)clipX;
        ClipBatch.rects[ClipBatch.rectCount + 1] = (short)clipY;
        ClipBatch.rects[ClipBatch.rectCount + 2] = (short)(x2 - clipX);
        ClipBatch.rects[ClipBatch.rectCount + 3] = (short)(y2 - clipY);
        ClipBatch.rectCount += 4;
    }
    
    public static void drawRegionClipped(final Image image, int clipX, int clipY, final int n, final int n2, final int n3, final int n4) {
        Utils.DrawRegion(ClipBatch.graphics, image, clipX, clipY, n, n2, n3, n4);
        if (ClipBatch.rectCount >= 520) {
            return;
        }
        int x2 = clipX + n3;
        int y2 = clipY + n4;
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
        ClipBatch.rects[ClipBatch.rectCount] = (short)clipX;
        ClipBatch.rects[ClipBatch.rectCount + 1] = (short)clipY;
        ClipBatch.rects[ClipBatch.rectCount + 2] = (short)(x2 - clipX);
        ClipBatch.rects[ClipBatch.rectCount + 3] = (short)(y2 - clipY);
        ClipBatch.rectCount += 4;
    }
    
    public static void reset() {
        ClipBatch.rectCount = 0;
    }
    
    public static void addRect(final int n, final int n2, final int n3, final int n4) {
        if (ClipBatch.rectCount >= 520) {
            return;
        }
        ClipBatch.rects[ClipBatch.rectCount] = (short)n;
        ClipBatch.rects[ClipBatch.rectCount + 1] = (short)n2;
        ClipBatch.rects[ClipBatch.rectCount + 2] = (short)n3;
        ClipBatch.rects[ClipBatch.rectCount + 3] = (short)n4;
        ClipBatch.rectCount += 4;
    }
    
    // redraws the image once per recorded rectangle, clipped to it
    public static void flushDraw(final Image image, final int n, final int n2) {
        // Tracks the most shorts ever used, to compare with MAX_RECTS.
        if (ClipBatch.rectCount > ClipBatch.maxRectCount) {
            ClipBatch.maxRectCount = ClipBatch.rectCount;
        }
        for (int i = 0; i < ClipBatch.rectCount; i += 4) {
            Utils.SetClip(ClipBatch.graphics, ClipBatch.rects[i], ClipBatch.rects[i + 1], ClipBatch.rects[i + 2], ClipBatch.rects[i + 3]);
            Utils.DrawImage(ClipBatch.graphics, image, n, n2);
        }
    }
}
