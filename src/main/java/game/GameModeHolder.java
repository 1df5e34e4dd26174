package game;

import javax.microedition.lcdui.Graphics;

/**
 * The lane being played (1 = Phil, 2 = Harriet) and the frame's Graphics, shared by the game states.
 */
public class GameModeHolder {
    /**
     * Game uses it as the index into GameView.laneBalls.
     */
    public static int lane;
    public static int scoreRow;
    /**
     * Game.Paint sets it to each frame's Graphics.
     */
    public static Graphics graphics;
}
