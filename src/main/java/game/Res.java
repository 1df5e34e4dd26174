/*
 * Central table of compile-time constants: position offsets, radii, frame counts, animation step
 * sequences and coordinate tables, grouped under comment headers for the A screen, the B screen
 * and shared animations. The class holds no state and no methods, and every field is public static
 * final for other classes to read directly. Primitive constants are inlined into the classes that
 * use them, so changing one means recompiling those classes, while the arrays are final references
 * whose elements can still be written at run time.
 */
package game;

public class Res {

    public static final int WINDOWS_BORDER = 16;

    public static final int SOFTKEY_BORDER_DOWN = 14;
    public static final int SOFTKEY_BORDER_X = 2;
    public static final int SOFTKEY_BORDER_Y = 2;
    public static final int SOFTKEY_NB_FRAME = 5;
    public static final int SOFTKEY_RAYON = 24;

    /**
     * As a constant false, any condition on this flag is settled when the code is compiled, not at
     * run time.
     */
    public static final boolean DIALOG_UP = false;
    public static final int FONT_SPACE = 120;

    public static final int B_SCREENX = 176;
    public static final int B_SCREENY = 220;

    /**
     * Six offsets going from -1 to -3 and back; the sequence is symmetric and its first and last
     * values match, so stepping through it cyclically gives an even bounce with no jump at the
     * wrap.
     */
    public static final int[] ANIM_CURSOR = {-1,-2,-3,-3,-2,-1};

    /** MENU GAME **/
    public static final int MENU_GAME_START_ANGLE = 18;
    public static final int MENU_GAME_RAYON = 50;
    public static final int MENU_GAME_RAYON_DELTA = 50;
    public static final int[] MENU_GAME_ROT = {1,1,2,3,5};

    public static final int FORCE_DELTAY = 10;

    /** Terrain pos dans le board qu'il faut recaler manuellement  **/
    static public final int A_OFFX_TERRAIN = 0;
    static public final int A_OFFY_TERRAIN = 38;
    /**
     * The overlay offsets sit apart from the base terrain offsets above: x is 22 less than
     * A_OFFX_TERRAIN and y is 20 less than A_OFFY_TERRAIN.
     */
    static public final int A_OFFX_TERRAIN_OVERLAY = -22;
    static public final int A_OFFY_TERRAIN_OVERLAY = 18;
    static public final int A_OFFX_BONUS = 69;
    static public final int A_OFFY_BONUS = 49;
    static public final int A_OFFX_BONUS_OVERLAY = 64;
    static public final int A_OFFY_BONUS_OVERLAY = 55;


    /** Selecteur Pos manuellement **/
    static public final int A_OFFX_SELECTOR = 6;
    static public final int A_OFFY_SELECTOR =-48;

    static public final int A_OFFX_SELECTOR_PM = -4;
    static public final int A_OFFY_SELECTOR_PM = 12;

    static public final int A_OFFX_DOWN_SELECTOR = 0;
    static public final int A_OFFY_DOWN_SELECTOR =-16;

    /** Main **/
    static public final int A_OFFX_HAND = 160;
    static public final int A_OFFY_HAND = 86;
    static public final int A_HAND_TOUCHE_RAYON = 24;

    /** Top  **/
    static public final int A_OFFX_CURSOR_UP = 1;
    static public final int A_OFFY_CURSOR_UP = -21;

    /** Down  **/
    static public final int A_OFFX_CURSOR_DOWN = 1;
    static public final int A_OFFY_CURSOR_DOWN = -1;

    /** Left  **/
    static public final int A_OFFX_CURSOR_LEFT =-12;
    static public final int A_OFFY_CURSOR_LEFT =-11;

    /** right  **/
    static public final int A_OFFX_CURSOR_RIGHT = 13;
    static public final int A_OFFY_CURSOR_RIGHT =-11;

    /** les dés artworks manuellement **/
    static public final int A_DICES_FRAMES_X = 7;
    static public final int A_DICES_FRAMES_Y = 4;

    /**
     * Ten values read as five x, y pairs, pair i at indices 2*i and 2*i+1; the two outer pairs
     * share y 111 and the three inner ones y 125, with x rising from 23 to 151.
     */
    static public final int[] A_DICE_HELD_SELECT = {
                23, 111,
                51, 125,
                86, 125,
                124,125,
                151,111
    };

    /** Score  **/
    static public final int A_DICES_POS_X = 56;
    static public final int A_DICES_POS_Y = 106;
    /**
     * Thirteen groups of three values, group i starting at index 3*i; the third value is 2 for the
     * first six groups and 3 for the last seven.
     */
    static public final int[] A_SCORE_DICE_SELECT = {
                                        9,  74,  2, 19,69, 2,
                                        28, 63,  2, 39,58, 2,
                                        49, 53,  2, 59,48, 2,
                                        88, 29,  3, 99,34, 3,
                                        112,52,  3, 122,56,3,
                                        131, 61, 3, 142,66,3,
                                        153,71,  3
                                        };
    /**
     * Thirteen groups of five, group i starting at 5*i, matching the thirteen groups of
     * A_SCORE_DICE_SELECT; in every group the third value is the first plus 4, and the fifth is 0
     * for the first six groups and 1 for the last seven, the same split as there.
     */
    static public final int[] A_SCORE_FONT_SELECT = {
                                         16, 87, 20,86,0, 26,  83,  30, 81,0,
                                         36, 77, 40,75,0, 46,  72,  50, 70,0,
                                         56, 67, 60,65,0, 66,  62,  70, 60,0,
                                         87, 42, 91,44,1, 98,  47,  102,49,1,
                                         112,65, 116,67,1, 121,69,  125,71,1,
                                         131,74, 135,76,1, 142,80,  146,82,1,
                                         152,85, 156,87,1
                                         };

    static public final int[] A_SCORE_FONT_SELECT_MAXMIN = {
                                                89, 55, 93,57,98,
                                                59, 98, 59,102,61
                                                };

    /**
     * Three x, y pairs on one row, y fixed at 73 and x spaced 6 apart: 81, 87, 93.
     */
    static public final int[] A_SCORE_FONT_SCORE = {81, 73, 87, 73, 93, 73};

    //Dices manuellement
    static public final int Dice_DeltaY = 7;

    //HAND
    static public final int A_HAND_FRAMES = 2;
    static public final int A_HAND_START_ANGLE = 18;
    static public final int A_HAND_END_ANGLE = 29;
    /**
     * Same frame count and angle range as HAND_FRAMES, HAND_START_ANGLE and HAND_END_ANGLE below,
     * but twice HAND_SPEED (12 against 6), so the two sets are not interchangeable.
     */
    static public final int A_HAND_SPEED = 12;


    /* ***********************************************************************
     * screen B
     * *********************************************************************** */
    static public final int B_HORSE_DECALX = 1;
    static public final int B_HORSE_DECALY = 3;
    // cloud  manuellement
    static public final int B_OFFX_CLOUD_BACK = -40;
    static public final int B_OFFY_CLOUD_BACK = 0;
    // terrain  manuellement
    static public final int B_OFFX_TERRAIN = 0;
    static public final int B_OFFY_TERRAIN = 48;
    // House  manuellement
    static public final int B_OFFX_HOUSE_BLUE = 0;
    static public final int B_OFFY_HOUSE_BLUE = 29;
    // House  manuellement
    static public final int B_OFFX_HOUSE_YELLOW = 64;
    static public final int B_OFFY_HOUSE_YELLOW = -17;
    // House  manuellement
    static public final int B_OFFX_HOUSE_GREEN = 135;
    static public final int B_OFFY_HOUSE_GREEN = 6;
    // House  manuellement
    static public final int B_OFFX_HOUSE_RED = 71;
    static public final int B_OFFY_HOUSE_RED = 68;
    // Hand  manuellement
    static public final int B_OFFX_HAND = 168;
    static public final int B_OFFY_HAND = 60;

    // Bigdice  manuellement
    static public final int B_OFFY_BIGDICES = 280;


    // Selecteur  manuellement
    static public final int B_OFFX_SELECTOR = 0;
    static public final int B_OFFY_SELECTOR = -20;

    // Curseur  manuellement
    static public final int B_OFFX_CURSOR = 0;
    static public final int B_OFFY_CURSOR = 3;


    // Bouclier
    static public final int B_OFFX_BOUCLIER = 0;
    static public final int B_OFFY_BOUCLIER = -21;

    // Numero Bouclier
    static public final int B_OFFX_BOUCLIERNUM = 0;
    static public final int B_OFFY_BOUCLIERNUM = -3;

    // Internal Info Board UP
    static public final int B_OFFX_INT_BOARD_UP = 0;
    static public final int B_OFFY_INT_BOARD_UP = 0;
    /**
     * Four rows of fourteen values, indexed B_BOARD[row][column]; from row to row columns 5 and 7
     * move by 4 in opposite directions (22, 18, 14, 10 and 9, 13, 17, 21), so their sum stays 31,
     * columns 11 and 13 each grow by 4, and only the last row changes column 3, from 10 to 31.
     */
    static public final int B_BOARD[][] = {
            {0,0,31,10, 0,22,31,9,  0,   10,4,  16,8, 21},
            {0,0,31,10, 0,18,31,13, 0,   10,4,  20,8, 25},
            {0,0,31,10, 0,14,31,17, 0,   10,4,  24,8, 29},
            {0,0,31,31, 0,10,31,21, 0,   10,4,  28,8, 33}
    };
    // Internal Info Player Info
    static public final int B_OFFX_INT_PLAYER = -48;
    static public final int B_OFFY_INT_PLAYER = 1;

    // Internal Info Player Color
    static public final int B_OFFX_INT_PLAYER_COLOR = 10;
    static public final int B_OFFY_INT_PLAYER_COLOR = 2;

    // Internal Info Player Name
    static public final int B_OFFX_INT_PLAYER_NAME = -28;
    static public final int B_OFFY_INT_PLAYER_NAME = 19;

    static public final int B_OFF_INT_GAUGE[] = {5, 11, 5, 15, 5, 19,5,23};



    // hand frames start end speed
    static public final int HAND_FRAMES = 2;
    static public final int HAND_START_ANGLE = 18;
    static public final int HAND_END_ANGLE = 29;
    static public final int HAND_SPEED = 6;

    // Dices frames start end speed Animation Moving
    static public final int DICES_FRAMES = 6;
    static public final int DICES_START_ANGLE = 9;
    static public final int DICES_END_ANGLE = 18;
    static public final int DICES_SPEED = 6;


    // DADA frames speed Animation
    static public final int DADA_FRAMES = 4;
    static public final int DADA_FRAMES_ANIM = 12;
    static public final int DADA_PHASE_ANIM = 3;
    // CURSOR frames Animation
    static public final int CURSORS_FRAMES = 5;
    /**
     * Eight indices running 0 up to 4 and back down to 1, so cycling through them ping-pongs over
     * all CURSORS_FRAMES frames without doubling an end frame; every value must stay below
     * CURSORS_FRAMES.
     */
    static public final int CURSORS_ANIM[] = {0,1, 2,3,4,3,2,1};

    // Piste dada interpolation
    static public final int DADA_PISTE_INTERPOLE = 4;
    static public final int DADA_PISTE_ANIM_TEMPO = 2;
    /**
     * Four negative offsets that deepen to -6 and come back to -4, so wrapping from the last entry
     * to -2 closes the cycle smoothly.
     */
    static public final int DADA_PISTE_ANIM[] = {-2,-4,-6,-4};

    /**
     * Four rows of values in groups of three, every third value lying in 0..3. Rows 1 to 3 begin
     * at later groups of row 0's sequence (55,25,1, then 138,33,2, then 122,75,3) and carry on
     * round it, and each row closes with seven groups of its own whose third value equals the row
     * index.
     */
    public static final int[][] PION_POSISION =
{
                     {
39,67,0,45,64,0,51,61,0,57,58,0,63,55,0,69,52,0,
69,48,3,63,45,3,57,42,3,51,39,3,45,36,3,39,33,0,
47,29,0,55,25,1,61,28,1,67,31,1,73,34,1,79,37,1,
85,40,1,92,40,0,98,37,0,104,34,0,110,31,0,116,28,0,122,25,1,
130,29,1,138,33,2,132,36,2,126,39,2,120,42,2,114,45,2,108,48,2,
108,52,1,114,55,1,120,58,1,126,61,1,132,64,1,138,67,2,
130,71,2,122,75,3,116,72,3,110,69,3,104,66,3,98,63,3,92,60,3,
85,60,2,79,63,2,73,66,2,67,69,2,61,72,2,
55,75,3,
47,71,0,53,68,0,59,65,0,65,62,0,71,59,0,77,56,0,83,53,0
},          {
                    55,25,1,61,28,1,67,31,1,73,34,1,79,37,1,85,40,1,
92,40,0,98,37,0,104,34,0,110,31,0,116,28,0,122,25,1,
130,29,1,138,33,2,132,36,2,126,39,2,120,42,2,114,45,2,108,48,2,
108,52,1,114,55,1,120,58,1,126,61,1,132,64,1,138,67,2,
130,71,2,122,75,3,116,72,3,110,69,3,104,66,3,98,63,3,92,60,3,
85,60,2,79,63,2,73,66,2,67,69,2,61,72,2,
55,75,3,
47,71,3,39,67,0,45,64,0,51,61,0,57,58,0,63,55,0,69,52,0,
69,48,3,63,45,3,57,42,3,51,39,3,45,36,3,39,33,0,
47,29,1,53,32,1,59,35,1,65,38,1,71,41,1,77,44,1,83,47,1
            },{

138,33,2,132,36,2,126,39,2,120,42,2,114,45,2,
108,48,2,108,52,1,114,55,1,120,58,1,126,61,1,132,64,1,138,67,2,
130,71,2,122,75,3,116,72,3,110,69,3,104,66,3,98,63,3,92,60,3,85,60,2,
79,63,2,73,66,2,67,69,2,61,72,2,55,75,3,
47,71,3,39,67,0,45,64,0,51,61,0,57,58,0,63,55,0,69,52,0,
69,48,3,63,45,3,57,42,3,51,39,3,45,36,3,39,33,0,47,29,0,
55,25,1,61,28,1,67,31,1,73,34,1,79,37,1,85,40,1,92,40,0,
98,37,0,104,34,0,110,31,0,116,28,0,122,25,1,
130,29,2,124,32,2,118,35,2,112,38,2,106,41,2,100,44,2,93,47,2
             }, {
122,75,3,116,72,3,110,69,3,104,66,3,98,63,3,92,60,3,85,60,2,79,63,2,
73,66,2,67,69,2,61,72,2,55,75,3,
47,71,3,39,67,0,45,64,0,51,61,0,57,58,0,63,55,0,69,52,0,
69,48,3,63,45,3,57,42,3,51,39,3,45,36,3,39,33,0,47,29,0,
55,25,1,61,28,1,67,31,1,73,34,1,79,37,1,85,40,1,92,40,0,98,37,0,
104,34,0,110,31,0,116,28,0,122,25,1,130,29,1,138,33,2,
132,36,2,126,39,2,120,42,2,114,45,2,108,48,2,
108,52,1,114,55,1,120,58,1,126,61,1,132,64,1,138,67,2,
130,71,3,124,68,3,118,65,3,112,62,3,106,59,3,100,56,3,93,53,3
            }
};

    /**
     * Four rows of four groups of three; within a row every group has the same third value (1, 2,
     * 2 and 0 for rows 0 to 3).
     */
    public static final int[][] ECURIE = {
{36,38,1,45,46,1,13,52,1,32,62,1},
{64,25,2,71,28,2,77,31,2,83,34,2},
{126,53,2,133,56,2,140,59,2,147,62,2},
{89,68,0,82,71,0,75,74,0,68,77,0}
    };

    /**
     * Four rows of four groups of three; each row has one group at 0, 0, whose place moves with
     * the row: first group in row 0, second in row 1, third in row 2, fourth in row 3.
     */
    public static final int[][] PRISON = {
    {0, 0,2,36,96,2,42,98,2,48,100,2},
    {109, 2,3,0,0,3,113,7,3,108,12,3},
    {149,93,2,142,96,2,0,0,2,135,98,2},
    {79,121, 2,87,121,2,95,121,2,0,0,2},
    };

    // selector frames Animation
    static public final int SELECTOR_FRAMES = 3;
    /**
     * Seven indices, all in 0..2 and so below SELECTOR_FRAMES; frame 0 appears twice, frame 1 four
     * times and frame 2 once per cycle.
     */
    static public final int SELECTOR_ANIM[] = {0,0,1,1,2,1,1};
    // selector ecurie frames
    static public final int SELECTOR_ECURIE_FRAMES = 1;
    // Bouclier frames
    static public final int BOUCLIER_FRAMES = 4;
    // Bouclier numero frames
    static public final int BOUCLIERNUM_FRAMES = 4;

}
