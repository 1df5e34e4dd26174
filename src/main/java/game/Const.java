/*
 * Collects build switches and values shared across the game: debug and cheat flags, screen and
 * game identifiers, text alignment codes, font and scrolling tuning, and screen layout
 * coordinates. The final fields are compile-time constants, while the layout fields further down
 * are plain statics that other code can reassign at run time.
 */
package game;

public class Const
{
	//---------------------------------------------------------------------------
	// Compilation Debug
	//---------------------------------------------------------------------------
	
	public static final boolean CHEAT_ALL_LEVEL		= true;
	public static final boolean CHEAT_SKIP_LEVEL	= false;
	public static final boolean DEBUG_STRING		= false;	
	public static final boolean DEBUG 				= false;
	public static final boolean DELETE_RMS 			= false;			
	
	//---------------------------------------------------------------------------
	
	public static final int NONE = 0;
	
	public static final int SCREEN_PORTRAIT = 0;
	public static final int SCREEN_LANDSCAPE = 1;            
	
	public static final int GAME_YAMS = 0;
	public static final int GAME_DADA = 1;
	public static final int GAME_BACKGAMMON = 2;
	
	public static final int HISCORE_MAX = 5;
	
	public static final int DOUBLECLICK = 400;
	public static final int RELEASCLICK = 500;
	
	/**
	 * Alignment codes read by BitmapFont.drawStringIndexInZone; ALIGNE_NONE is not handled there,
	 * so it leaves text at the area's left edge.
	 */
	public static final int ALIGNE_NONE = 0;
	public static final int ALIGNE_GAUCHE = 1;
	public static final int ALIGNE_DROITE = 2;
	public static final int ALIGNE_CENTER = 3;
	
	/**
	 * Pixels the selection highlight extends past each side of the text in BitmapFont.drawString.
	 */
	public static final int FONT_SELECTOR_BORDER = 4;
	
	public static final int FRAME_TICK = 1000;
	public static final int FRAME_DELAY = 50;
	
	public static final boolean MEM_GARBAGE = false;
	public static final int GC_TIMER = 70;

	public static final int LEVEL_EASY = 0;
	public static final int LEVEL_MEDIUM = 1;
	public static final int LEVEL_HARD = 2;
	
	public static final int FONTE_COLOR = 0xFFFFFF;
	public static final int FONTE_COLOR_SELECTED = 0xFFFF00;
	public static final int FONTE_SIZES = 8;
	
	/**
	 * Scroll step, cap and decay of RegionText_Paint, in 1/256 pixel units.
	 */
	public static final int SCROLL_SPEED = 128;
	/**
	 * Key scrolling adds 128 per frame, half a pixel, up to 1024, four pixels per frame; decaying
	 * by 64 each frame, a full-speed scroll stops in 16 frames.
	 */
	public static final int SCROLL_MAX = 1024;
	public static final int SCROLL_REDUCE = 64;
	
	public static final int MENU_FONTE_SIZES = 8;
	public static final int MENU_FONTE_COLOR = 0xFFFFFF;
	public static final int MENU_FONTE_COLOR_SELECTED = 0xFFFF00;
	public static final int MENU_COLOR_SCREEN = 0x167CFF;
	
	public static int RESOLUTION_X = 176;
	public static int RESOLUTION_Y = 220;
	public static int MAP_X = 161;
	public static int MAP_Y = 218;
	
	public static int[] awardHolderX = {4,29,16};
	public static int[] awardHolderY = {25,25,3};
	
	public static int ScoreA_X = 42;
	public static int ScoreA_Y = 5;
	
	public static int ScoreB_X = 110;
	public static int ScoreB_Y = 5;
	
	public static int ScoreC_X = 128;
	public static int ScoreC_Y = 5;
	
	public static int ScoreD_X = 146;
	public static int ScoreD_Y = 5;
	
	public static int Map_0_2_x = 3;
	public static int Map_0_2_y = 3;	
	
	public static int Map_1_3_x = 10;
	public static int Map_1_3_y = 10;		
	
	public static int Map_4_x = 8;
	public static int Map_4_y = 8;	
	
	public static int[] perso_w = {56,68,53};
	public static int[] perso_ox = {0,56,125};	
}
