/*
 * Loads one sprite sheet and cuts it into a grid of equal cells, storing each cell's source
 * rectangle in description. The draw methods shift the target point according to the anchor flags,
 * then copy that cell through Utils.DrawRegion, optionally mirrored. If loading fails in the
 * constructor, the exception is swallowed and description stays null. Later draws then throw
 * inside their own try blocks and draw nothing.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Images {

    private Image image = null;
    /**
     * One entry per cell, holding source x, y, width and height.
     */
    private int[][] description;
    private int width, height;

    public Images(int pack, int id, int col, int row) {
        try {
            image = Utils.LoadImage(pack, id);
            init(col, row);
        } catch (Exception ex) {
        }
    }

    public void init(int col, int row) {
        description = new int[row * col][4];
        // Integer division drops leftover pixels: a 100 pixel sheet with 3 columns gives cells 33
        // wide at x 0, 33 and 66, and the last pixel is never drawn.
        width = image.getWidth() / col;
        height = image.getHeight() / row;
        int[] des;
        for (int r = 0; r < row; ++r) {
            for (int c = 0; c < col; ++c) {
                // Cells are numbered row by row: with 4 columns, row 1 column 2 is index 6.
                des = description[r * col + c];
                des[0] = c * width;
                des[1] = r * height;
                des[2] = width;
                des[3] = height;
            }
        }
    }

    public int getwidth() {
        return width;
    }

    public int getheight() {
        return height;
    }

    public void draw(Graphics g, int index, int x, int y, int anchor) {
        try {
            int[] des = description[index];
            // HCENTER takes priority over RIGHT, and with neither flag x stays the left edge: a 20
            // wide cell anchored HCENTER at x 50 is drawn from x 40.
            if ((anchor & Graphics.HCENTER) != 0) {
                x -= des[2] / 2;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                x -= des[2];
            }

            // VCENTER takes priority over BOTTOM in the same way, and with neither flag y stays
            // the top edge.
            if ((anchor & Graphics.VCENTER) != 0) {
                y -= des[3] / 2;
            } else if ((anchor & Graphics.BOTTOM) != 0) {
                y -= des[3];
            }
            // An index outside the grid throws here and is swallowed, so nothing is drawn.
            Utils.DrawRegion(g, image, x, y, des[0], des[1], des[2], des[3]);
        } catch (Exception ex) {
        }
    }

    public void draw(boolean isFlipX, Graphics g, int index, int x, int y, int anchor) {
        try {
            int[] des = description[index];
            if ((anchor & Graphics.HCENTER) != 0) {
                x -= des[2] / 2;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                x -= des[2];
            }

            if ((anchor & Graphics.VCENTER) != 0) {
                y -= des[3] / 2;
            } else if ((anchor & Graphics.BOTTOM) != 0) {
                y -= des[3];
            }
            // Only the mirroring differs between the two branches; the target point and source
            // rectangle are the same.
            if (isFlipX) {
                Utils.DrawRegion(true, g, image, x, y, des[0], des[1], des[2], des[3]);
            } else {
                Utils.DrawRegion(g, image, x, y, des[0], des[1], des[2], des[3]);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Draws only the rightmost w pixels of the cell, while the anchor shift still uses the full
     * cell width.
     */
    public void drawregionx(Graphics g, int index, int x, int y, int w, int anchor) {
        try {
            int[] des = description[index];
            if ((anchor & Graphics.HCENTER) != 0) {
                x -= des[2] / 2;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                x -= des[2];
            }

            if ((anchor & Graphics.VCENTER) != 0) {
                y -= des[3] / 2;
            } else if ((anchor & Graphics.BOTTOM) != 0) {
                y -= des[3];
            }
            // The source x moves right by width - w: a 30 wide cell drawn with w 10 starts 20
            // pixels into the cell.
            Utils.DrawRegion(g, image, x, y, des[0] + (width - w), des[1], w, des[3]);
        } catch (Exception ex) {
        }
    }

    /**
     * Same cropping as the other drawregionx, with an optional horizontal mirror.
     */
    public void drawregionx(boolean isFlipX, Graphics g, int index, int x, int y, int w, int anchor) {
        try {
            int[] des = description[index];
            if ((anchor & Graphics.HCENTER) != 0) {
                x -= des[2] / 2;
            } else if ((anchor & Graphics.RIGHT) != 0) {
                x -= des[2];
            }

            if ((anchor & Graphics.VCENTER) != 0) {
                y -= des[3] / 2;
            } else if ((anchor & Graphics.BOTTOM) != 0) {
                y -= des[3];
            }
            if (isFlipX) {
                Utils.DrawRegion(true, g, image, x, y, des[0] + (width - w), des[1], w, des[3]);
            } else {
                Utils.DrawRegion(g, image, x, y, des[0] + (width - w), des[1], w, des[3]);
            }
        } catch (Exception ex) {
        }
    }
}
