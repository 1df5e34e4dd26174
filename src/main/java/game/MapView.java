/*
 * Draws the level-select map into GameView.bufferGraphics: a tiled sparkle background, the overlay
 * picture, two flickering icons, a pulse marker, the level icons and the award tray for one level.
 * drawLevelMap centres the map and sets mapX, mapY and mapShift, which drawPanel then reuses to
 * slide the map during a transition. Each animation frame is chosen from System.currentTimeMillis,
 * so no per-frame counter is kept.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class MapView {
    public static int mapX;
    public static int mapY;
    public static int panelOffsetX = 21;
    public static int panelOffsetY = 178;
    public static int mapShift = 0;
    private static short[] flashFrames = {0, 1, 2};
    private static short[] pulseFrames = {0, 1, 2, 1};
    public static short[] sparkleXs = {-130, -85, -90, -200, -80, -190, -200, 0, 70, -90, 20, -30};
    public static short[] sparkleYs = {50, 147, 90, 170, 210, 250, 290, 280, 300, 310, 295, 0};
    public static short[] sparkleFrames = {0, 1, 2, 3};

    /**
     * The slider is a percentage of the screen. The map moves left by that share of the width and
     * down by that share of the height, and the pulse moves at two thirds of that rate.
     * drawLevelMap passes a negative value, so with slider -30 on a screen 240 wide the map moves
     * 72 pixels right and the pulse 48. The panel offsets set here stay for later drawLevelMap
     * calls.
     */
    public static void drawPanel(int slider) {
        int y = mapY + ((slider * GameCanvas.height) / 100);
        int x = mapX - ((slider * GameCanvas.width) / 100);
        drawScrollingBackground(GameView.bufferGraphics, x, y);
        if (ImageCache.overlayImage == null) {
            ImageCache.overlayImage = ImageCache.loadImageSafe(60, 18);
        }
        Utils.DrawImage(GameView.bufferGraphics, ImageCache.overlayImage, x, y);
        drawAnimatedIcons(GameView.bufferGraphics, x, y);
        panelOffsetY = 190;
        panelOffsetX = 21;
        ImageCache.drawPulse(GameView.bufferGraphics, (mapX + panelOffsetX) - (((slider * 2) * GameCanvas.width) / 300), (mapY + panelOffsetY) + (((slider * 2) * GameCanvas.height) / 300));
    }

    /**
     * max is how many leading levels get their state icon, and gainedAwards is the level whose
     * awards fill the tray. A negative max draws the sliding panel instead, and a negative
     * gainedAwards skips the tray.
     */
    public static void drawLevelMap(int max, int gainedAwards) {
        // Without an overlay image, the fallback size is Const.MAP_X wide and Const.MAP_Y tall.
        int height = Const.MAP_Y;
        if (ImageCache.overlayImage != null) {
            height = ImageCache.overlayImage.getHeight();
            mapX = (GameCanvas.width - ImageCache.overlayImage.getWidth()) >> 1;
        } else {
            mapX = (GameCanvas.width - Const.MAP_X) >> 1;
        }
        mapY = (GameCanvas.height - height) >> 1;
        mapShift = 0;
        // When the map's bottom, less 9 pixels, would fall below the screen, the map is pinned 197
        // pixels above the bottom, and mapShift keeps how far it moved so it can be added to each
        // level's y. Example: a screen 180 tall and a map 200 tall give mapY -10; -10 + 191 > 180,
        // so mapShift becomes -7 and mapY -17.
        if (mapY + (height - 9) > GameCanvas.height) {
            mapShift = (GameCanvas.height - 197) - mapY;
            mapY = GameCanvas.height - 197;
        }
        Utils.SetClip(GameView.bufferGraphics, 0, 0, GameCanvas.width, GameCanvas.height);
        Utils.SetColor(GameView.bufferGraphics, 43, 129, 193);
        Utils.FillRect(GameView.bufferGraphics, 0, 0, GameCanvas.width, GameCanvas.height);
        if (max < 0) {
            drawPanel(max);
            return;
        }
        drawScrollingBackground(GameView.bufferGraphics, mapX, mapY);
        Utils.DrawImage(GameView.bufferGraphics, ImageCache.overlayImage, mapX, mapY);
        drawAnimatedIcons(GameView.bufferGraphics, mapX, mapY);
        ImageCache.drawPulse(GameView.bufferGraphics, mapX + panelOffsetX, mapY + panelOffsetY);
        int i = 0;
        while (i < LevelData.levelStates.length && i < max) {
            int px = LevelData.levelXs[i];
            int py = LevelData.levelYs[i] + mapShift;
            // Locked levels get no icon. An award entry whose high part is -1 uses icon 0 or 1,
            // other entries use 2 or 3, and the odd icon goes to states 1 and 3.
            if (!LevelData.isLevelLocked(i)) {
                if (PlayerData.awardedFlags[i] >> 8 == -1) {
                    if (LevelData.isLevelOpen(i)) {
                        Utils.DrawImage(GameView.bufferGraphics, ImageCache.levelIconImages[1], px - Const.Map_1_3_x, py - Const.Map_1_3_y);
                    } else {
                        Utils.DrawImage(GameView.bufferGraphics, ImageCache.levelIconImages[0], px - Const.Map_0_2_x, py - Const.Map_0_2_y);
                    }
                } else if (LevelData.isLevelOpen(i)) {
                    Utils.DrawImage(GameView.bufferGraphics, ImageCache.levelIconImages[3], px - Const.Map_1_3_x, py - Const.Map_1_3_y);
                } else {
                    Utils.DrawImage(GameView.bufferGraphics, ImageCache.levelIconImages[2], px - Const.Map_0_2_x, py - Const.Map_0_2_y);
                }
            }
            i++;
        }
        // From where the first loop stopped, only every tenth level is drawn, with icon 4,
        // whatever its lock state.
        while (i < LevelData.levelStates.length) {
            if (i % 10 == 9) {
                int px2 = LevelData.levelXs[i];
                int py2 = LevelData.levelYs[i] + mapShift;
                Utils.DrawImage(GameView.bufferGraphics, ImageCache.levelIconImages[4], px2 - Const.Map_4_x, py2 - Const.Map_4_y);
            }
            i++;
        }
        Utils.SetClip(GameView.bufferGraphics, 0, 0, GameCanvas.width, GameCanvas.height);
        if (gainedAwards >= 0) {
            int trophyY = GameCanvas.height - 48;
            int trophyX = (GameCanvas.width - 54) >> 1;
            // On a screen shorter than 215 pixels, the tray moves from the bottom centre to the
            // right edge.
            if (trophyY < 167) {
                trophyX = GameCanvas.width - 54;
            }
            // A bonus level shows cell 0 and adds cell 2 once its award entry's high part is
            // positive. Otherwise cell 1 is shown, and each of the three FLAG_VALUES bits that is
            // set adds its third of awardHolderImage.
            if (GameBoard.bonusLevel) {
                ImageCache.drawAwardSlot(GameView.bufferGraphics, trophyX, trophyY, 0);
                if (PlayerData.awardedFlags[gainedAwards] >> 8 > 0) {
                    ImageCache.drawAwardSlot(GameView.bufferGraphics, trophyX, trophyY, 2);
                    return;
                }
                return;
            }
            ImageCache.drawAwardSlot(GameView.bufferGraphics, trophyX, trophyY, 1);
            int w = ImageCache.awardHolderImage.getWidth() / 3;
            int h = ImageCache.awardHolderImage.getHeight();
            for (int idx = 0; idx < 3; idx++) {
                if ((PlayerData.awardedFlags[gainedAwards] & GameView.FLAG_VALUES[idx]) > 0) {
                    Utils.DrawRegion(GameView.bufferGraphics, ImageCache.awardHolderImage, trophyX + Const.awardHolderX[idx], trophyY + Const.awardHolderY[idx], idx * w, 0, w, h);
                }
            }
        }
    }

    /**
     * Each flicker image holds three stacked frames. The first steps 0, 1, 2 every 130 ms and the
     * second steps 0, 1, 2, 1 every 750 ms, so their cycles last 390 ms and 3 seconds.
     */
    public static void drawAnimatedIcons(Graphics g, int x, int y) {
        long now = System.currentTimeMillis();
        long tick = now / 130;
        short frame = flashFrames[(int) (tick % flashFrames.length)];
        int fw = ImageCache.flickerImageA.getWidth();
        int fh = ImageCache.flickerImageA.getHeight() / 3;
        Utils.DrawRegion(g, ImageCache.flickerImageA, x + 123, y + 5, 0, frame * fh, fw, fh);
        long tick2 = now / 750;
        short frame2 = pulseFrames[(int) (tick2 % pulseFrames.length)];
        int iw = ImageCache.flickerImageB.getWidth();
        int ih = ImageCache.flickerImageB.getHeight() / 3;
        Utils.DrawRegion(g, ImageCache.flickerImageB, x + 131, y + 154, 0, frame2 * ih, iw, ih);
    }

    /**
     * The sparkle image holds four stacked frames. Adding the sparkle's index to the tick puts
     * each sparkle one frame ahead of the one before, so the twelve twinkle out of step.
     */
    public static void drawSparkles(Graphics g, int x, int y) {
        long now = System.currentTimeMillis();
        for (int i = 0; i < sparkleXs.length; i++) {
            long tick = (now / 200) + i;
            short frame = sparkleFrames[(int) (tick % sparkleFrames.length)];
            int w = ImageCache.sparkleImage.getWidth();
            int h = ImageCache.sparkleImage.getHeight() >> 2;
            Utils.DrawRegion(g, ImageCache.sparkleImage, x + sparkleXs[i], y + sparkleYs[i], 0, frame * h, w, h);
        }
    }

    /**
     * Tiles sparkle frames with a step of one and a half widths across and four frame heights
     * down, and draws a second frame one frame height lower and to the right in each cell. Start
     * positions come from x and y modulo the step, so the pattern moves with the map; with a step
     * of 64, y = 10 starts the rows at -54. Each cell uses two frames, so the index moves on by
     * two per cell.
     */
    public static void drawScrollingBackground(Graphics g, int x, int y) {
        long now = System.currentTimeMillis();
        int w = ImageCache.sparkleImage.getWidth();
        int h = ImageCache.sparkleImage.getHeight() >> 2;
        long tick = now / 200;
        int stepX = w + (w >> 1);
        int stepY = h << 2;
        int cols = (GameCanvas.width / stepX) + 2;
        int rows = (GameCanvas.height / stepY) + 2;
        short frame = sparkleFrames[(int) (tick % sparkleFrames.length)];
        int offset = stepY >> 2;
        int sy = (y % stepY - stepY) % stepY;
        // the animation phase carries over from one row to the next
        int idx = frame;
        for (int row = 0; row < rows; row++) {
            int sx = x % stepX;
            int sx2 = sx - stepX;
            for (int col = 0; col < cols; col++) {
                Utils.DrawRegion(g, ImageCache.sparkleImage, sx2, sy, 0, idx * h, w, h);
                int idx2 = (idx + 1) & 3;
                Utils.DrawRegion(g, ImageCache.sparkleImage, sx2 + offset, sy + offset, 0, idx2 * h, w, h);
                idx = (idx2 + 1) & 3;
                sx2 += stepX;
            }
            sy += stepY;
        }
    }
}
