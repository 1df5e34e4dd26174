/*
 * Keeps up to ten floating popups in parallel static arrays and draws digit strings from a sprite
 * sheet. addPopup fills the first free slot. updatePopups draws each live popup and, while
 * GameView.overlayVisible is false, moves it up one unit and lowers its life from 10 toward 0.
 * releasePopups nulls the arrays, so resetPopups must run again before popups are added or
 * updated. drawCountUp moves a shown number step by step toward a target.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class ScorePopups {

    private static int POPUP_SLOTS = 10;

    public static int popupX[] = new int[10];
    public static int popupY[] = new int[10];
    public static String popupText[] = new String[10];
    public static int popupLife[] = new int[10];

    public static void resetPopups() {
        popupX = new int[POPUP_SLOTS];
        popupY = new int[POPUP_SLOTS];
        popupText = new String[POPUP_SLOTS];
        popupLife = new int[POPUP_SLOTS];
    }

    public static void releasePopups() {
        popupX = null;
        popupY = null;
        popupText = null;
        popupLife = null;
    }

    /**
     * A life of 0 marks a free slot. When all ten slots are in use, the new popup is dropped.
     */
    public static void addPopup(String str, int x, int y) {
        for (int i = 0; i < popupLife.length; i++) {
            if (popupLife[i] == 0) {
                popupLife[i] = 10;
                popupX[i] = x;
                popupY[i] = y;
                popupText[i] = str;
                return;
            }
        }
    }

    public static void updatePopups() {
        for (int i = 0; i < popupLife.length; i++) {
            if (popupLife[i] > 0) {
                // Shifts x right by half the text width at 9 units per character, for example by
                // 13 for "100", since drawNumber draws from the rightmost digit leftward.
                drawNumber(GameCanvas.graphics, popupText[i], popupX[i] + (popupText[i].length() * 9 / 2) + (ScreenSize.screenWidth - ScreenSize.screenWidth) / 2, popupY[i]);
                if (!GameView.overlayVisible) {
                    popupY[i]--;
                    popupLife[i]--;
                }
            }
        }
    }


    /**
     * The image height is split into 11 equal rows, and each character uses the row given by its
     * code minus '0'. Drawing starts with the last character at x and moves left by the frame
     * width per character, so x places the rightmost digit.
     */
    public static void drawNumber(Graphics g, String number, int x, int originalY) {

        int w = Utils.ImGetWidth(ImageCache.medalImage);
        int h = Utils.ImGetHeight(ImageCache.medalImage) / 11;
        int intAnim;
        for (int i = 0; i < number.length(); i++) {
            intAnim = (number.charAt(number.length() - i - 1) - 48);

            ClipBatch.drawRegionClipped(
                    ImageCache.medalImage,
                    x,
                    originalY,
                    0,
                    h * intAnim,
                    w,
                    h);
            x -= w;
        }
    }

    public static int drawCountUp(Graphics g, int value, int visibleValue, int nbChiffre, int x, int y) {
        if (visibleValue < value && !GameView.overlayVisible) {
            // Each call closes a fifth of the remaining gap, at least 1. From 0 toward 100 the
            // shown values go 20, then 36. The caller must store the returned value for the next
            // frame.
            int incUp = ((value - visibleValue) / 5);
            if (incUp == 0) {
                incUp = 1;
            }
            visibleValue += incUp;
        }

        String text = "" + visibleValue;

        // aligne le score sur nbChiffre
        while (text.length() < nbChiffre) {
            text = "0" + text;
        }

        drawNumber(g, text, x, y);

        return visibleValue;
    }

}
