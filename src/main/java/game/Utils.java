package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Static drawing helpers: colour, clip, rectangles and null-safe image drawing. DrawRegion takes
 * the destination before the source and never throws when the source runs outside the image.
 */
public class Utils
{
    /**
     * Pushes beyond eight are counted but not stored.
     */
    public static final int MAX_CLIPS = 8;
    private static final int TOPLEFT = Graphics.TOP | Graphics.LEFT;

    // Clip stack for PushClip/PopClip, 4 ints (x,y,w,h) per entry.
    private static int[] clipStack = new int[MAX_CLIPS * 4];
    private static int clipDepth;

    // Single slot for SaveClip/RestoreClip.
    private static int[] savedClip = new int[4];
    private static boolean clipSaved;

    /**
     * Forgets the stacked and saved clips without touching any Graphics clip.
     */
    public static void Reset() {
        clipDepth = 0;
        clipSaved = false;
    }

    public static void SetClip(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    public static void SetColor(Graphics g, int r, int gr, int b) {
        g.setColor(r, gr, b);
    }

    public static void SetColor(Graphics g, int rgb) {
        g.setColor(rgb);
    }

    public static void FillRect(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public static void FillRectColor(Graphics g, int x, int y, int w, int h, int rgb) {
        g.setColor(rgb);
        g.fillRect(x, y, w, h);
    }

    public static void DrawLine(Graphics g, int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    public static int ImGetWidth(Image img) {
        return img == null ? 0 : img.getWidth();
    }

    public static int ImGetHeight(Image img) {
        return img == null ? 0 : img.getHeight();
    }

    public static void DrawImage(Graphics g, Image img, int x, int y) {
        if (img != null) {
            g.drawImage(img, x, y, TOPLEFT);
        }
    }

    /**
     * Centres within an area starting at 0,0. An image larger than the area gets a negative
     * origin, so one 50 wide in an area 40 wide draws at x = -5.
     */
    public static void DrawCenterImage(Graphics g, Image img, int areaW, int areaH) {
        if (img != null) {
            g.drawImage(img, (areaW - img.getWidth()) / 2, (areaH - img.getHeight()) / 2, TOPLEFT);
        }
    }

    public static void DrawCenterXImage(Graphics g, Image img, int areaW, int y) {
        if (img != null) {
            g.drawImage(img, (areaW - img.getWidth()) / 2, y, TOPLEFT);
        }
    }

    public static void DrawRegion(Graphics g, Image img, int dx, int dy, int sx, int sy, int w, int h) {
        DrawRegion(false, g, img, dx, dy, sx, sy, w, h);
    }

    public static void DrawRegion(boolean flipX, Graphics g, Image img, int dx, int dy, int sx, int sy, int w, int h) {
        if (img == null) {
            return;
        }
        // The source rectangle is cut to the image; the destination moves by what was cut so the
        // remaining pixels land where they would have been drawn.
        int cutLeft = 0;
        int cutRight = 0;
        if (sx < 0) {
            // Example: sx = -4 and w = 20 on an image 12 wide give cutLeft 4 and w 16, then
            // cutRight 4 and w 12, and dx moves right by 4.
            cutLeft = -sx;
            w -= cutLeft;
            sx = 0;
        }
        if (sx + w > img.getWidth()) {
            cutRight = sx + w - img.getWidth();
            w -= cutRight;
        }
        if (sy < 0) {
            // A negative sy is cut the same way vertically: sy = -3 with h = 10 becomes h = 7, dy
            // + 3, sy = 0.
            h += sy;
            dy -= sy;
            sy = 0;
        }
        if (sy + h > img.getHeight()) {
            // An overrun at the bottom only shortens h, so the top edge and dy stay.
            h = img.getHeight() - sy;
        }
        // Nothing is drawn when the source lies wholly outside the image.
        if (w <= 0 || h <= 0) {
            return;
        }
        // Mirrored, the cut left part of the source is on the right of the destination.
        dx += flipX ? cutRight : cutLeft;
        g.drawRegion(img, sx, sy, w, h, flipX ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, dx, dy, TOPLEFT);
    }

    public static void PushClip(Graphics g) {
        if (clipDepth < MAX_CLIPS) {
            int i = clipDepth * 4;
            clipStack[i] = g.getClipX();
            clipStack[i + 1] = g.getClipY();
            clipStack[i + 2] = g.getClipWidth();
            clipStack[i + 3] = g.getClipHeight();
        }
        // Past the stack size only the depth is counted, so pushes and pops still pair up.
        clipDepth++;
    }

    public static void PopClip(Graphics g) {
        // Popping an empty stack does nothing.
        if (clipDepth <= 0) {
            return;
        }
        clipDepth--;
        // Popping a level that was never stored restores nothing and leaves the current clip.
        if (clipDepth < MAX_CLIPS) {
            int i = clipDepth * 4;
            g.setClip(clipStack[i], clipStack[i + 1], clipStack[i + 2], clipStack[i + 3]);
        }
    }

    /**
     * There is one slot only, so a second save overwrites the first.
     */
    public static void SaveClip(Graphics g) {
        savedClip[0] = g.getClipX();
        savedClip[1] = g.getClipY();
        savedClip[2] = g.getClipWidth();
        savedClip[3] = g.getClipHeight();
        clipSaved = true;
    }

    public static void RestoreClip(Graphics g) {
        // Without a pending save this does nothing, and each save restores at most once.
        if (clipSaved) {
            g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
            clipSaved = false;
        }
    }

    public static char[] ConcatCharBuffer(char[] a, char[] b) {
        return GameCanvas.font.ConcatString(a, b);
    }

    public static int Abs(int v) {
        // For Integer.MIN_VALUE the negation overflows and the result stays negative.
        return v < 0 ? -v : v;
    }

    public static Image LoadImage(int pack, int id) {
        // DataResource takes the id before the pack, the reverse of this method's order.
        return DataResource.loadImage(id, pack);
    }
}
