/*
 * Draws a bordered window from skin images loaded by Win_Init, which must run before any other
 * method because they all read those images. Win_SetPos and Win_SetSize set the geometry, and
 * Win_Activate controls whether anything is drawn. Win_Draw tiles a translucent centre and then
 * the edges and corners, each under its own clip. It stores the inner print rectangle in the
 * Print_ fields and paints the text region of GameCanvas.font there, optionally with an info line
 * below. drawUpandDown adds scroll arrows at the right border.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Win  {


    /**
     * nombre de skin	*
     */
    private final static int NB_SKIN = 11;

    /**
     * Définition des id de skin	*
     */
    private final static int TOP_CENTER = 0;
    private final static int TOP_RIGHT = 1;
    private final static int MIDDLE_RIGHT = 2;
    private final static int BOTTOM_RIGHT = 3;
    private final static int BOTTOM_CENTER = 4;
    private final static int BOTTOM_LEFT = 5;
    private final static int MIDDLE_LEFT = 6;
    private final static int TOP_LEFT = 7;
    private final static int MIDDLE_CENTER = 8;
    private final static int BEC = 9;
    private final static int SCROLL = 10;


    private final static int WIN_BORDER_X_SIZE = 7;
    private final static int WIN_BORDER_Y_SIZE = 7;

    //Tableau image
    private Image images[];
    private int posx;
    private int posy;
    private int width;
    private int height;
    private boolean activate;

    private int color_border;
    private int color_hiborder;
    private int color_fill;
    /**
     * The inner rectangle from the last Win_Draw call; drawText paints into it, so it reflects the
     * geometry at that draw.
     */
    public int Print_Coord_X;
    public int Print_Coord_Y;

    public int Print_Size_X;
    public int Print_Size_Y;
    /**
     * The index into GameCanvas.RText that Win_Draw wraps when it is asked to create text.
     */
    public int IdTexte;

    // Initialisation de la Window
    public void Win_Init() {
        images = new Image[NB_SKIN];

        images[TOP_CENTER] = DataResource.loadImage(9, 4);
        images[TOP_RIGHT] = DataResource.loadImage(10, 4);
        images[MIDDLE_RIGHT] = DataResource.loadImage(11, 4);
        images[BOTTOM_RIGHT] = DataResource.loadImage(12, 4);
        images[BOTTOM_CENTER] = DataResource.loadImage(13, 4);
        images[BOTTOM_LEFT] = DataResource.loadImage(14, 4);
        images[MIDDLE_LEFT] = DataResource.loadImage(15, 4);
        images[TOP_LEFT] = DataResource.loadImage(16, 4);
         Image image = DataResource.loadImage(17, 4);
        // The centre tile is rebuilt with alpha 64 out of 255, so the fill is drawn at about a
        // quarter opacity.
        images[MIDDLE_CENTER] = createAlphaImage(image, 64);
        images[SCROLL] = DataResource.loadImage(18, 4);

        color_hiborder = 0xC0C0C0;
        color_border = 0x404040;
        color_fill = 0xA0A0A0;
    }

    /**
     * Each pixel's alpha is replaced, not scaled, so fully transparent source pixels also become
     * 64; the RGB bits are kept.
     */
    public Image createAlphaImage(Image source, int alpha) {
        int width = source.getWidth();
        int height = source.getHeight();

        // Lire les pixels
        int[] rgb = new int[width * height];
        source.getRGB(rgb, 0, width, 0, 0, width, height);

        // Appliquer la transparence
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = (rgb[i] & 0x00FFFFFF) | (alpha << 24);
        }

        // Créer une nouvelle image avec transparence
        return Image.createRGBImage(rgb, width, height, true);
    }

    /**
     * Returns at once if the images are already freed; after it runs, Win_Init must be called
     * again before any drawing.
     */
    public void Win_Free() {
        if (images == null) {
            return;
        }
        for (int i = 0; i < NB_SKIN; i++) {
            if (images[i] != null) {
                images[i] = null;
            }
        }

        images = null;
    }

    // Activer ou désactiver la fenêtre
    public void Win_Activate(boolean active) {
        activate = active;
    }

    // Recuperer L'etat de la fenêtre
    public boolean Win_GetActivate() {
        return activate;
    }

    // Definir la position de la fenêtre
    public void Win_SetPos(int x, int y) {
        // Win_SetPos expects its x centered on the content: half the combined side borders is
        // taken off it. With borders of 7 and 7, x=50 gives posx=43.
        posx = x - Win_Get_Border_Width() / 2;
        posy = y;
    }

    // Definir la taille de la fenêtre
    public void Win_SetSize(int tx, int ty) {
        // The width gains both side borders while the height is used as given; with side images 7
        // wide, tx=109 gives a width of 123.
        width = tx + Win_Get_Border_Width();
        height = ty;
    }

    // Definir le texte de la fenêtre
    public void Win_SetTexte(int idTexte) {
        IdTexte = idTexte;
    }

    // Recuperer la taille de bordure de la fenêtre*
    public int Win_Get_Border_Width() {
        return Utils.ImGetWidth(images[MIDDLE_LEFT]) + Utils.ImGetWidth(images[MIDDLE_RIGHT]);
    }

    // Dessin de la fenêtre*
    public void Win_Draw(Graphics g,
            boolean iCreateText, boolean iTextInfo) {

        // An inactive window draws nothing, not even its text.
        if (activate == false) {
            return;
        }

        // The caller's clip is saved because each part below sets its own clip, and it is restored
        // before the text is painted.
        Utils.PushClip(g);

        int xminc, ymini, xmaxc;

        int posx = this.posx;
        int posy = this.posy;
        int width = this.width;
        int height = this.height;

        xminc = posx + images[MIDDLE_LEFT].getWidth();

        xmaxc = posx + images[MIDDLE_RIGHT].getWidth();
        ymini = posy + images[TOP_CENTER].getHeight();

        // The first pass tiles the translucent centre over the interior only, the rectangle inside
        // all four border images.
        g.setClip(xminc, ymini, width - (images[MIDDLE_LEFT].getWidth() + images[MIDDLE_RIGHT].getWidth()), height - (images[TOP_CENTER].getHeight() + images[BOTTOM_CENTER].getHeight()));

        int ox, oy;
        for (ox = images[MIDDLE_LEFT].getWidth(); ox < this.width - images[MIDDLE_RIGHT].getWidth(); ox += images[MIDDLE_CENTER].getWidth()) {
            for (oy = images[TOP_CENTER].getHeight(); oy < this.height - images[BOTTOM_CENTER].getHeight(); oy += images[MIDDLE_CENTER].getHeight()) {
                g.drawImage(images[MIDDLE_CENTER], this.posx + ox, this.posy + oy, 0);
            }
        }

        // The interior rectangle is stored for drawText and for wrapping text to the window.
        Print_Coord_X = xminc;
        Print_Coord_Y = ymini;

        Print_Size_X = width - (images[MIDDLE_LEFT].getWidth() + images[MIDDLE_RIGHT].getWidth());
        Print_Size_Y = height - (images[TOP_CENTER].getHeight() + images[BOTTOM_CENTER].getHeight());

        // The top and bottom edges are tiled across, clipped short of the right border so they
        // stop before the right corners; a tile that runs over the end is cut by the clip.
        g.setClip(posx, posy, width - images[MIDDLE_RIGHT].getWidth(), height);

        for (ox = images[MIDDLE_LEFT].getWidth(); ox <= this.width; ox += images[BOTTOM_CENTER].getWidth()) {
            g.drawImage(images[TOP_CENTER], ox + this.posx, 0 + this.posy, 0);
            g.drawImage(images[BOTTOM_CENTER], ox + this.posx, this.height - images[BOTTOM_CENTER].getHeight() + this.posy, 0);
        }

        // The side columns run down from below the top corner, clipped above the bottom edge
        // strip.
        g.setClip(posx, posy, width, height - images[BOTTOM_CENTER].getHeight());

        for (oy = images[TOP_LEFT].getHeight(); oy <= this.height - images[BOTTOM_LEFT].getHeight(); oy += images[MIDDLE_RIGHT].getHeight()) {
            g.drawImage(images[MIDDLE_RIGHT], 0 + this.posx, oy + this.posy, 0);
            g.drawImage(images[MIDDLE_LEFT], this.width - images[MIDDLE_RIGHT].getWidth() + this.posx, oy + this.posy, 0);
        }

        // The corners are drawn last with the full clip so they cover the ends of the edge tiles.
        g.setClip(posx, posy, width, height);

        g.drawImage(images[TOP_RIGHT], this.width - images[TOP_RIGHT].getWidth() + this.posx, 0 + this.posy, 0);
        g.drawImage(images[BOTTOM_RIGHT], this.width - images[BOTTOM_RIGHT].getWidth() + this.posx, this.height - images[BOTTOM_RIGHT].getHeight() + this.posy, 0);
        g.drawImage(images[BOTTOM_LEFT], 0 + this.posx, this.height - images[BOTTOM_LEFT].getHeight() + this.posy, 0);
        g.drawImage(images[TOP_LEFT], 0 + this.posx, 0 + this.posy, 0);

        Utils.PopClip(g);

        // Découpage du texte courant à la largeur de la zone d'impression
        if (iCreateText) {
            GameCanvas.font.CreateStringRegion(GameCanvas.RText[IdTexte].toCharArray(), Print_Size_X);
        }

        // The text is always painted; iTextInfo adds the info line below it.
        if (iTextInfo) {
            drawText(g, GameCanvas.font);
            drawInfo(g);
        } else {
            drawText(g, GameCanvas.font);
        }
    }

    /**
     * Uses the Print_ rectangle from the last Win_Draw, so it needs a draw first to be placed
     * correctly.
     */
    public void drawText(Graphics g, BitmapFont font) {
        font.RegionText_Paint(g, Print_Coord_X, Print_Coord_Y, Print_Size_X, Print_Size_Y);
    }

    public void drawUpandDown(Graphics g, boolean iUp, boolean iDown) {
        // Dessin des flèches de défilement
        if (Win_GetActivate() == false) {
            return;
        }

        if (images == null) {
            return;
        }

        // Taille d'une flèche
        int frameWidth = Utils.ImGetWidth(images[SCROLL]);
        // The scroll image holds two frames stacked: the top half is the up arrow and the bottom
        // half is the down arrow.
        int frameHeight = Utils.ImGetHeight(images[SCROLL]) / 2;

        // The arrows sit at the right border, inset by the width of the bottom-right corner,
        // starting half a bottom-edge height below the top of the window.
        int arrowX = posx + width - Utils.ImGetWidth(images[BOTTOM_RIGHT]);
        int upY = posy + (images[BOTTOM_CENTER].getHeight() >> 1);
        int downY = upY + frameHeight;

        if (iUp) {
            Utils.DrawRegion(g, images[SCROLL], arrowX + 0, upY, 0, 0, frameWidth, frameHeight);
        }
        if (iDown) {
            Utils.DrawRegion(g, images[SCROLL], arrowX + 0, downY, 0, frameHeight, frameWidth, frameHeight);
        }
    }

    public void drawInfo(Graphics g) {
        {
            // x is the offset of the window's centre from the screen's centre, so a window centred
            // on the screen passes 0. y is one font height plus 1 above the bottom of the window.
            int x = (posx + (width >> 1) - (ScreenSize.screenWidth >> 1));
            int y = posy + (height - 1) - (GameCanvas.font.Fontheight());
            GameCanvas.font.PutPress5(g, x, y);
        }
    }
}
