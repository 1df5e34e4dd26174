/*
 * Keeps the game's images and some drawing and text-lookup helpers in static fields, so every
 * screen shares one copy. Loaders fetch each image from DataResource by resource id and pack, and
 * most of them skip the load when the field is already filled. setFrameSet must run before
 * drawIconFrame, because it picks the frame window and loads the grid whose size sets
 * GameView.cellSize and rowHeight. buildStringIndex must run before getTextAt, which leaves a
 * cursor in textBase and textIndex that getCurrentText and nextText read and advance.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageCache {
    public static Image titleImage;
    public static Image backImage;
    public static Image cursorImage;
    public static Image buttonImage;
    public static Image coinImage;
    public static Image iconImage;
    public static Image tileImage;
    public static Image lockImage;
    public static Image starImage;
    public static Image flagImage;
    public static Image frameImage;
    public static Image badgeImage;
    public static Image badgeAltImage;
    public static Image medalImage;
    public static Image fontGridImage;
    public static Image pointImage;
    public static Image pathImage;
    public static Image stageImage;
    public static Image panelBgImage;
    public static Image panelFrameImage;
    public static Image dialogImage;
    public static Image treasureImage;
    public static Image chestImage;
    public static Image gemImage;
    public static Image pulseImage;
    public static Image overlayImage;
    public static Image[] levelIconImages;
    public static Image shadowImage;
    public static Image awardImage;
    public static Image awardHolderImage;
    public static Image hudImage;
    public static Image hudAltImage;
    public static Image titleBgImage;
    public static Image selectorImage;
    public static Image cornerImage;
    public static Image helpImage;
    public static Image scoreImage;
    public static Image flickerImageA;
    public static Image flickerImageB;
    public static Image sparkleImage;
    public static Image checkImage;
    public static Image background;
    public static Image cleanBackground;
    public static Image popups;
    public static Image buffer;
    public static Image back;
    public static Image front;
    public static int startFrame;
    public static int endFrame;
    public static Image gridImage;
    public static int[] pingPongFrames = {0, 1, 2, 3, 2, 1};
    /**
     * textBase is the index in stringIds where the current group starts, and textIndex is the
     * position inside that group.
     */
    public static int textBase;
    public static int textIndex;
    public static int textOffset;
    public static int[] textOffsets = null;
    /**
     * A flat list of string ids split into groups, each group ending at a -1; two -1 entries in a
     * row make an empty group.
     */
    public static int[] stringIds = {36, 37, -1, 38, 39, -1, 40, -1, 41, 42, -1, -1, 43, -1, 44, -1, 45, -1, 46, -1, 47, -1, 48, -1, 49, -1, 50, -1, 51, -1, 52, -1, 53, -1, 54, -1, -1, 55, -1, 56, -1, 57, 58, 59, -1, 60, 61, 62, -1, 63, -1, 64, -1, -1, 83, -1, 84, -1, 85, -1, 86, -1, 87, -1, 88, -1, 89, -1, 90, -1, 91, 92, 93, 94, 95, 96, 97, -1, 131, -1, 98, -1, 99, 100, 101, 102, -1, 103, 104, -1, -1, 105, 106, 107, 108, 109, -1, 110, 111, 112, -1, 113, 114, -1, -1, -1, -1, 60, -1, 61, -1, 62, -1};
    /**
     * Set after loadImageSafe calls System.gc, with lastGcTime holding when; it stops a run of
     * failed loads from collecting again until 10 seconds have passed.
     */
    public static boolean gcRequested;
    public static long lastGcTime;

    /**
     * The string index is built first so text lookups work once the core screens appear;
     * loadHeaderImage also sets SpeechBubble.textIndex to half the title height.
     */
    public static void loadCoreImages() {
        buildStringIndex();
        panelBgImage = DataResource.loadImage(41, 10);
        panelFrameImage = DataResource.loadImage(45, 10);
        loadAwardHolder();
        loadTitleBg();
        loadHeaderImage();
    }

    /**
     * Returns true for ids 0 to 13, where 0 loads nothing and both 8 and 13 load the two badge
     * images; any other id returns false. Unlike the null-guarded loaders, these cases fetch the
     * image again on every call.
     */
    public static boolean loadImageByIndex(int imageId) {
        switch (imageId) {
            case 0:
                break;
            case 1:
                stageImage = DataResource.loadImage(46, 10);
                break;
            case 2:
                pathImage = DataResource.loadImage(47, 10);
                break;
            case 3:
                medalImage = DataResource.loadImage(48, 10);
                break;
            case 4:
                treasureImage = DataResource.loadImage(49, 10);
                break;
            case 5:
                flagImage = DataResource.loadImage(38, 10);
                break;
            case 6:
                coinImage = DataResource.loadImage(34, 10);
                break;
            case 7:
                lockImage = DataResource.loadImage(52, 10);
                break;
            case 8:
                loadBadgeImages();
                break;
            case 9:
                loadAwardHolder();
                break;
            case 10:
                selectorImage = DataResource.loadImage(40, 10);
                break;
            case 11:
                chestImage = DataResource.loadImage(42, 10);
                break;
            case 12:
                checkImage = DataResource.loadImage(39, 10);
                break;
            case 13:
                loadBadgeImages();
                break;
            default:
                return false;
        }
        return true;
    }

    public static void loadBadgeImages() {
        badgeImage = DataResource.loadImage(50, 10);
        badgeAltImage = DataResource.loadImage(51, 10);
    }

    /**
     * overlayImage and pulseImage are kept once loaded, while the sparkle and both flicker images
     * are fetched again on every call.
     */
    public static void loadMapImages() {
        if (overlayImage == null) {
            overlayImage = DataResource.loadImage(60, 18);
        }
        if (pulseImage == null) {
            pulseImage = DataResource.loadImage(30, 10);
        }
        sparkleImage = DataResource.loadImage(35, 10);
        flickerImageA = DataResource.loadImage(36, 10);
        flickerImageB = DataResource.loadImage(37, 10);
    }

    /**
     * The five level icons are loaded as one array, so the null check covers all five: once the
     * array exists, none of them is fetched again.
     */
    public static void loadMenuImages() {
        loadMapImages();
        if (starImage == null) {
            starImage = DataResource.loadImage(22, 10);
        }
        if (levelIconImages == null) {
            levelIconImages = new Image[5];
            levelIconImages[0] = DataResource.loadImage(24, 10);
            levelIconImages[1] = DataResource.loadImage(25, 10);
            levelIconImages[2] = DataResource.loadImage(26, 10);
            levelIconImages[3] = DataResource.loadImage(27, 10);
            levelIconImages[4] = DataResource.loadImage(28, 10);
        }
        if (shadowImage == null) {
            shadowImage = DataResource.loadImage(29, 10);
        }
        if (awardImage == null) {
            awardImage = DataResource.loadImage(31, 10);
        }
        if (hudImage == null) {
            hudImage = DataResource.loadImage(32, 10);
        }
        if (hudAltImage == null) {
            hudAltImage = DataResource.loadImage(33, 10);
        }
    }

    public static void loadAwardHolder() {
        if (awardHolderImage == null) {
            awardHolderImage = DataResource.loadImage(44, 10);
        }
    }

    /**
     * Levels 0 to 4 choose a frame window, with 3 and 4 sharing one; any other value leaves
     * startFrame and endFrame as they were. The grid is split into 8 by 8 cells, so an image 128
     * wide gives a cellSize of 16; the grid and both sizes are set only on the first call.
     */
    public static void setFrameSet(int level) {
        switch (level) {
            case 0:
                startFrame = 0;
                endFrame = 32;
                break;
            case 1:
                startFrame = 8;
                endFrame = 39;
                break;
            case 2:
                startFrame = 14;
                endFrame = 45;
                break;
            case 3:
            case 4:
                startFrame = 20;
                endFrame = 51;
                break;
        }
        if (frameImage == null) {
            frameImage = DataResource.loadImage(61, 10);
            popups = DataResource.loadImage(62, 10);
        }
        if (gridImage != null) {
            return;
        }
        gridImage = DataResource.loadImage(53, 10);
        GameView.cellSize = gridImage.getWidth() >> 3;
        GameView.rowHeight = gridImage.getHeight() >> 3;
    }

    /**
     * The & 0x3f keeps the frame number in 0..63, so frame -1 wraps to 63. Example: flip with
     * level 1 uses endFrame 39, and index 3 then gives frame 41, which is column 41 & 7 = 1 and
     * row 41 >> 3 = 5.
     */
    public static void drawIconFrame(Graphics g, int index, int x, int y, boolean flip) {
        // the grid holds 8x8 frames
        int frameIndex = (((flip ? endFrame : startFrame) + index) - 1) & 0x3f;
        int sx = GameView.cellSize * (frameIndex & 7);
        int sy = GameView.rowHeight * (frameIndex >> 3);
        Utils.DrawRegion(g, gridImage, x, y, sx, sy, GameView.cellSize, GameView.rowHeight);
    }

    /**
     * The pulse image is split into 2 by 2 quadrants. Every 250 ms the next pingPongFrames entry
     * is taken, bit 0 picks the column and bit 1 the row, so part 2 draws the lower-left quadrant
     * and one back-and-forth cycle lasts 1.5 seconds.
     */
    public static void drawPulse(Graphics g, int x, int y) {
        int w = pulseImage.getWidth() >> 1;
        int h = pulseImage.getHeight() >> 1;
        long tick = System.currentTimeMillis() / 250;
        int part = pingPongFrames[(int) (tick % pingPongFrames.length)];
        Utils.DrawRegion(g, pulseImage, x, y, (part & 1) * w, (part >> 1) * h, w, h);
    }

    /**
     * awardImage holds three cells of equal width side by side; slot 0, 1 or 2 picks one.
     */
    public static void drawAwardSlot(Graphics g, int x, int y, int slot) {
        int w = Utils.ImGetWidth(awardImage) / 3;
        int h = Utils.ImGetHeight(awardImage);
        Utils.DrawRegion(g, awardImage, x, y, w * slot, 0, w, h);
    }

    public static void loadHeaderImage() {
        titleImage = DataResource.loadImage(23, 10);
        SpeechBubble.textIndex = titleImage.getHeight() >> 1;
    }

    public static void loadTitleBg() {
        titleBgImage = DataResource.loadImage(43, 10);
    }

    /**
     * Counts the -1 markers to size the table, then walks the list recording where each group
     * starts. Example: the ids begin 36, 37, -1, 38, so group 0 starts at 0 and group 1 at 3.
     * Returns at once if the table already exists.
     */
    public static void buildStringIndex() {
        if (textOffsets != null) {
            return;
        }
        int groupCount = 0;
        for (int i = 0; i < stringIds.length; i++) {
            if (stringIds[i] < 0) {
                groupCount++;
            }
        }
        textOffsets = new int[groupCount];
        int groupIndex = 0;
        int pos = 0;
        while (groupIndex < groupCount) {
            textOffsets[groupIndex++] = pos;
            // skip past the -1 that ends this group
            while (stringIds[pos++] >= 0) {
            }
        }
    }

    /**
     * A negative string index is clamped to 0. A group past the end gives back a diagnostic text
     * naming the id, also printed to the console, in place of a real string.
     */
    public static String getTextAt(int groupIndex, int stringIndex) {
        if (stringIndex < 0) {
            stringIndex = 0;
        }
        if (groupIndex >= textOffsets.length) {
            StringBuffer sb = new StringBuffer("texte hors range id:");
            sb.append(groupIndex);
            String fallback = sb.toString();
            System.out.println(fallback);
            return fallback;
        }
        textBase = textOffsets[groupIndex];
        textIndex = stringIndex;
        return getCurrentText();
    }

    public static String getCurrentText() {
        int id = stringIds[textIndex + textBase];
        return GameCanvas.font.ReturnString(id);
    }

    /**
     * At the -1 that ends the group it returns null without moving the cursor, so later calls keep
     * returning null. Example: after getTextAt(1, 0) gives id 38, this gives 39 and then null,
     * because index 5 holds -1.
     */
    public static String nextText() {
        if (stringIds[textBase + textIndex + 1] < 0) {
            return null;
        }
        int idx = textBase + textIndex + 1;
        textIndex++;
        int id = stringIds[idx];
        return GameCanvas.font.ReturnString(id);
    }

    /**
     * On the first failed load it calls System.gc and sets the flag. While the flag is set, later
     * failures do nothing until one comes more than 10 seconds after the collection; that failure
     * clears the flag, so the next failure collects again. A successful load clears the flag. The
     * result may still be null.
     */
    public static Image loadImageSafe(int imageId, int pack) {
        Image loaded = DataResource.loadImage(imageId, pack);
        if (loaded == null) {
            long now = System.currentTimeMillis();
            if (gcRequested) {
                if (now - lastGcTime > 10000) {
                    gcRequested = false;
                }
            } else {
                System.gc();
                gcRequested = true;
                lastGcTime = now;
            }
        } else {
            gcRequested = false;
        }
        return loaded;
    }
}
