/*
 * Runs the program as a frame-by-frame state machine built on AppBase. Each paint call copies the
 * held and one-shot keys, runs the init of any pending state, and ticks the current state to get
 * the next one. It paints the current state only when no change was asked, closes the state being
 * left, then draws the softkeys and the status line. States run from the logo screens, through
 * language and sound choice, the splash and the menu, into the game. The pause menu is entered
 * from inside paint without the usual close and init steps. Static fields hold the screen size,
 * keys, softkeys, texts, preferences and high scores used by the menu and game.
 */
package game;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * GameCanvas.java Canvas, Gere les etats de jeu (etat d'entree lors
 * de l'ouverture de la cinematique, etat de jeu, etat de cinematique d'arret de
 * jeu, etat de menu...)
 */
public class GameCanvas extends AppBase
{
	public static int tickCounter = 0;
	public static long previousTiming = -1;

	// Game State
	public static final int STATE_NOCHANGE = -1;
	/**
	 * State codes are plain ints that GameStateTick, GameStatePaint, InitGameState and
	 * CloseGameState each switch on. A code with no case in one of those switches does nothing
	 * there. For example, STATE_QUICK_GAME has only an init and a close case, and
	 * STATE_MENU_PLAYER only selects whether Status_Paint runs.
	 */
	public static final int STATE_INIT = 0;
	public static final int STATE_START = 1, STATE_START_B = 11;
	public static final int STATE_GAME = 2, STATE_QUICK_GAME = 12;
	public static final int STATE_GAMEOVER = 3;
	public static final int STATE_MENU = 4;
	public static final int STATE_SPLASH = 5;
	public static final int STATE_LANG = 6;
	public static final int STATE_SOUND = 7;
	public static final int STATE_END = 8;
	public static final int STATE_MENU_PLAYER = 10;

	/**
	 * UserKey and AntiUserKey are the per-frame copies of H_UserKey and H_AntiUserKey, taken at
	 * the start of paint. The key callbacks write the H_ values at any time, so state code reads
	 * the copies to see one value for the whole frame.
	 */
	public static int GameState, NextGameState, NewState, OldGameState,width, height, fullheight, totalheight, cwidth, cheight, Difficult, UserKey,
			AntiUserKey, H_UserKey, H_AntiUserKey, LastKeyPressed, Rayon, MaxRayon;
	/**
	 * Counts paint calls. Start_Init, Start_B_Init, Init_Init and Splash_Init reset it to 0, so
	 * Start_Tick and Init_Tick can wait 56 frames from their own start.
	 */
	public static int CurrentTick = 0; // CurrentTick courrant
	public static int Flash;

	/**
	 * Pause is set by pause() and hideNotify, and paint turns it into the pause menu while in the
	 * game. Continue is true while the game is suspended behind that menu and after continuing.
	 * While it is true, InitGameState loads nothing and CloseGameState only calls
	 * game.BackFromPause.
	 */
	public static boolean Pause, Continue;

	/**
	 * Countdown used by GetFreeMem to skip memory checks between measurements.
	 */
	public int Gc;

	public static Graphics graphics;
	public static Image img_splash = null;
	public static Image img_back = null;
	public static Image img_logo = null;

	public static final int KEY_PAD_UP = -1;
	public static final int KEY_PAD_DOWN = -2;
	public static final int KEY_PAD_LEFT = -3;
	public static final int KEY_PAD_RIGHT = -4;
	/**
	 * Number keys use their character codes, 48 to 57. keyPressed maps 2, 4, 5, 6 and 8 onto the
	 * pad codes, so those keys act like the directional pad.
	 */
	public static final int KEY_NUM0 = '0';
	public static final int KEY_NUM1 = '1';
	public static final int KEY_NUM2 = '2';
	public static final int KEY_NUM3 = '3';
	public static final int KEY_NUM4 = '4';
	public static final int KEY_NUM5 = '5';
	public static final int KEY_NUM6 = '6';
	public static final int KEY_NUM7 = '7';
	public static final int KEY_NUM8 = '8';
	public static final int KEY_NUM9 = '9';
	public static final int KEY_LEFT_SOFT_KEY = -6;
	public static final int KEY_RIGHT_SOFT_KEY = -7;
	public static final int KEY_PAD_VAL = -5;
	public static final int KEY_NO_KEY = 0;

	public static Image img_img;
	public static BitmapFont font;
	public static boolean FlagAntiUserKey;
	public static boolean FlagFullScreen;

	/***************************************************************************
	 * SOFT KEY
	 **************************************************************************/
	// softkey
	public static final int SOFTKEY_VOID = -1;
	/**
	 * Besides SOFTKEY_VOID, the codes double as cell indexes into img_softkey: DrawSoftKey
	 * multiplies them by softkey_width. So SOFTKEY_UNDO = 4 picks the fifth and last cell.
	 */
	public static final int SOFTKEY_VALID = 0;
	public static final int SOFTKEY_BACK = 1;
	public static final int SOFTKEY_PAUSE = 2;
	public static final int SOFTKEY_UNDO = 4;

	// image des softkeys (5 cases) + dimensions d'une case
	public static Image img_softkey = null;
	/**
	 * Derived in the constructor: the image width divided by 5, and the full image height.
	 */
	public static int softkey_width, softkey_height;

	// softkey for screen
	public static int SoftKeyLeft, SoftKeyRight, Old_SoftKeyLeft, Old_SoftKeyRight, off_left = -1, off_right = -1;

	// Wap Link
	public static final int NO_WAPLINK = 0;
	/**
	 * LoadGmg sets WapLink from the WAP-LINK application property. Menu.PrepareMenu receives
	 * WapLink > 0, which is true for both WAPLINK_NO and WAPLINK_URL and false only when the
	 * property is absent.
	 */
	public static final int WAPLINK_NO = 1;
	public static final int WAPLINK_URL = 2;
	public static int WapLink;
	public static String WapLinkUrl;

	public static boolean RmsExist;

	public static boolean bTouching;
	public static WB2Deluxe fashioncenter;

	public static boolean ResumeSound;

	public static Win Windows;
	public Game game;

	public static int Type_Game;

	// decalage pour centrer un ecran de reference 176x220
	public static int DeltaX, DeltaY;
	/**
	 * showNotify and hideNotify record a pending action in these three fields instead of acting at
	 * once. ResumeNotify carries it out at the end of the next paint, so the sound restarts from
	 * the frame loop.
	 */
	public final static int NOTIFY_SOUND = 0;
	public final static int NOTIFY_PAINT = 1;
	public static boolean UpdateNotify;
	public static int UpdateNotify_Type, UpdateNotify_Val;

	// noms de joueurs par defaut
	public static int[][][] PlayerName = {
			{ { 15, 11, 0, 24, 4, 17, 27, 32 }, { 15, 11, 0, 24, 4, 17, 27, 33 }, { 15, 11, 0, 24, 4, 17, 27, 34 },
					{ 15, 11, 0, 24, 4, 17, 27, 35 } },

			{ { 15, 11, 0, 24, 4, 17, 27, 32 }, { 15, 11, 0, 24, 4, 17, 27, 33 }, { 15, 11, 0, 24, 4, 17, 27, 34 },
					{ 15, 11, 0, 24, 4, 17, 27, 35 } },

			{ { 15, 11, 0, 24, 4, 17, 27, 32 }, { 15, 11, 0, 24, 4, 17, 27, 33 }, { 15, 11, 0, 24, 4, 17, 27, 34 },
					{ 15, 11, 0, 24, 4, 17, 27, 35 } } };

	public static String Game_Lang;																// langue
	public static int Game_Name;

	public static boolean Game_SoundStatus;															// statut
	// du son
	public static boolean Game_VibreStatus;															// statut
	// des
	// vibreurs
	public static boolean[] GameFinish = new boolean[3];											// indique
	// si on
	// a
	// commencer
	// une
	// partie
	// de
	// type
	// i

	public static int NbPlayer[] = new int[3]; // nb de joueurs pour le type
	public static int NbIa[] = new int[3]; // / nb d'ia pour le type i
	/**
	 * High scores per game type: 3 types with 5 ranks each. UpdateHiScore keeps each row in
	 * descending order, and NameScore holds the matching names at the same indexes.
	 */
	public static int Score[][] = new int[3][5];
	public static String[][] NameScore = new String[3][5];

	/**
	 * Set as the last step of the constructor.
	 */
	public static AppBase g_ref; // reference

	public static int Pointer_Delta_X = 0;
	public static int Pointer_Delta_Y = 0;
	public static int Pointer_Dragged_Y = 0;
	public static boolean Pointer_TimeSwap = false;
	public static boolean Pointer_DoubleClick = false;
	public static long Pointer_TimeADoubleClick = 0;
	public static long Pointer_TimeBDoubleClick = 0;
	public static long Pointer_Time = 0;
	public static long Pointer_OldTime = 0;

	public static long m_time_now;
	public static long m_time = 0;
	public static int numframes = 0;
	public static int fps = 0;

	public long TMEM = 0;
	public long FMEM = 0;
	public long OMEM = 0;
	public long MMEM = 0;

	/**
	 * Gives the static InitLabelLanguage an object whose getClass() can load resources.
	 */
	public static String refstatic = "";


	public static String[] StrSoftKey =
	{ "", "", "", "", "", "" };

	/**
	 * Label table indexed by text id; ReadLabel reads it and InitLabelLanguage replaces it.
	 */
	public static String[] RText = null;

	public static Vector Language_Vector;
	public static int Language_Nb;
	public static String[] Language_String;

	public static final int STATUS_NULL = 0, STATUS_WAIT = 1, STATUS_VALID = 2;
	/**
	 * Type values are bit flags and can be combined. Splash_Init passes SELECT | FLASH = 3, and
	 * Status_Set tests each bit separately.
	 */
	public static final int STATUS_TYPE_NULL = 0, STATUS_TYPE_SELECT = 1, STATUS_TYPE_FLASH = 2, STATUS_TYPE_SCROLL = 4;
	private static boolean Status_Show, Status_TypeSelect, Status_TypeFlash, Status_TypeScroll;
	private static int Status_Texte, Status_OldTexte, Status_WaitTouche;
	public static int Status_Status;
	private static int Status_Scrolling, Status_TxtWidth;

	/***************************************************************************
	 * FONCTIONS SUR TELEPHONES (OVERRIDE)
	 * ***********************************************************************
	 */
	public GameCanvas(WB2Deluxe midlet)
	{
		super(midlet, 0, 0);
		fashioncenter = midlet;
		DataResource.setMode(0);

		// ///////////////////////////////////////////////////
		RmsExist = false;

		// Reset des parties
		ResetGame();
		// chargement des preferences
		RmsExist = Rms.LoadPref();

		// ResetGame has already set defaults, and Rms.LoadPref overwrote them with any stored
		// preferences. RmsExist says whether stored preferences were found; Init_Tick uses it to
		// skip the language screen.
		PlayerData.loadFromRecords();

		ResumeSound = false;

		// compteur de ticks
		tickCounter = 0;

		// tick du process
		Gc = 0;

		Utils.Reset();
		// etats
		Pause = false;
		Continue = false;
		// ***************************

		// masque les softkeys
		FlagFullScreen = false; // si la fenetre ne charge pas en fullscreen
		// Full-screen mode is set before the canvas size is read, so width and height describe the
		// full-screen area.
		AppBase.canvas.setFullScreenMode(true);
		FlagFullScreen = true;
		//
		width = AppBase.canvas.getWidth();
		height = AppBase.canvas.getHeight();

		// Offsets that centre a 176x220 layout. For example, a 240x320 screen gives DeltaX = 32
		// and DeltaY = 50, and a 128x160 screen gives negative offsets of -24 and -30.
		DeltaX = (width - 176) / 2;
		DeltaY = (height - 220) / 2;

		// softkeys
		SetSoftKey(SOFTKEY_VOID, SOFTKEY_VOID);

		// cle
		UserKey = KEY_NO_KEY;
		AntiUserKey = KEY_NO_KEY;
		FlagAntiUserKey = false;
		H_UserKey = KEY_NO_KEY;
		H_AntiUserKey = KEY_NO_KEY;
		Game_SoundStatus = false;

		// Initialisation de l'audio

		Audio.init();

		// Must run before Menu.PrepareMenu, which reads the WapLink value set here.
		LoadGmg();

		Menu.PrepareMenu((WapLink > 0));
		// Langue
		InitFileLanguage();
		// Loads the label table for Game_Lang, which is the stored language or the "EN" default
		// from ResetGame. A successful load also saves the preferences again.
		InitLabelLanguage(Game_Lang);

		// softkey
		img_softkey = LoadPng("/softkey.png");
		// For example, a 100-pixel-wide softkey strip gives 20-pixel cells.
		softkey_width = Utils.ImGetWidth(img_softkey) / 5;
		softkey_height = Utils.ImGetHeight(img_softkey);

		font = new BitmapFont();
		font.loadFontMap("/font.bin");

		Windows = new Win();
		Windows.Win_Init();
		Windows.Win_Activate(false);

		// With NextGameState set to STATE_START, this InitGameState call runs Start_Init
		// immediately. The first paint therefore ticks the start screen.
		NewState = STATE_NOCHANGE;
		NextGameState = STATE_START;
		CurrentTick = 0;
		InitGameState();

		g_ref = this; // stockage d'une reference sur le GameCanvas
	}

	public void start()
	{
		// Frame timing is handled by AppBase.canvas. resume arms the timer the same way, and pause
		// and destroy stop it.
		AppBase.canvas.startTimer(70, RepaintCanvas.TIMER_SINGLE);
	}

	public void pause()
	{
		AppBase.canvas.stopTimers();
		Pause = true;
	}

	public void resume()
	{
		AppBase.canvas.startTimer(70, RepaintCanvas.TIMER_SINGLE);
	}

	public void destroy()
	{
		AppBase.canvas.stopTimers();
	}

	public void sizeChanged(int w, int h)
	{
		// The w and h arguments are ignored; the size is read back from the canvas.
		width = AppBase.canvas.getWidth();
		height = AppBase.canvas.getHeight();
		DeltaX = (width - 176) / 2;
		DeltaY = (height - 220) / 2;
	}

	/**
	 * Returns the WAP-LINK application property, or null if reading it throws.
	 */
	public String GetGMG()
	{
		try
		{
			// get the property
			return fashioncenter.getAppProperty("WAP-LINK");
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static String GetVersion()
	{
		try
		{
			String Name = fashioncenter.getAppProperty("MIDlet-Name");
			String Version = fashioncenter.getAppProperty("MIDlet-Version");
			// Joins the name and the version on two lines, with "V" before the version. On an
			// exception the result is "00.00.00".
			return Name + "\n" + "V" + Version;
		}
		catch (Exception e)
		{
			return "00.00.00";
		}
	}

	public static boolean goToMIDP2Link(String strUrl)
	{
		try
		{
			fashioncenter.platformRequest("http://" + strUrl);
			fashioncenter.exit();
		}
		catch (Exception e)
		{
			fashioncenter.exit();
		}
		return true;
	}

	public void keyPressed(int keyCode)
	{
		H_UserKey = keyCode;
		// One-shot press: only the first press after a release, or after a state change, sets
		// H_AntiUserKey. This method clears the flag, and keyReleased and InitGameState set it
		// again.
		if (FlagAntiUserKey)
		{
			H_AntiUserKey = keyCode;
			FlagAntiUserKey = false;
			switch (keyCode)
			{
				case KEY_NUM0:
					break;
				case KEY_NUM1:
					break;
				case KEY_NUM2:
					H_AntiUserKey = KEY_PAD_UP;
					break;
				case KEY_NUM3:
					break;
				case KEY_NUM4:
					H_AntiUserKey = KEY_PAD_LEFT;
					break;
				case KEY_NUM5:
					H_AntiUserKey = KEY_PAD_VAL;
					break;
				case KEY_NUM6:
					H_AntiUserKey = KEY_PAD_RIGHT;
					break;
				case KEY_NUM7:
					break;
				case KEY_NUM8:
					H_AntiUserKey = KEY_PAD_DOWN;
					break;
				case KEY_NUM9:
					break;
			}
		}
		// The held key keeps its raw code unless it is one of the mapped number keys.
		switch (keyCode)
		{
			case KEY_NUM0:
				break;
			case KEY_NUM1:
				break;
			case KEY_NUM2:
				H_UserKey = KEY_PAD_UP;
				break;
			case KEY_NUM3:
				break;
			case KEY_NUM4:
				H_UserKey = KEY_PAD_LEFT;
				break;
			case KEY_NUM5:
				H_UserKey = KEY_PAD_VAL;
				break;
			case KEY_NUM6:
				H_UserKey = KEY_PAD_RIGHT;
				break;
			case KEY_NUM7:
				break;
			case KEY_NUM8:
				H_UserKey = KEY_PAD_DOWN;
				break;
			case KEY_NUM9:
				break;
		}
	}

	public void keyRepeated(int keyCode)
	{
	}

	public void keyReleased(int keyCode)
	{
		// Clearing the held key and re-arming the one-shot flag means the next press is seen as a
		// new one-shot key.
		H_UserKey = KEY_NO_KEY;
		FlagAntiUserKey = true;
	}

	public void pointerPressed(int x, int y)
	{
	}

	public static void Resetpointer()
	{
	}

	public void pointerReleased(int x, int y)
	{
	}

	public void pointerDragged(int x, int y)
	{
	}

	public void showNotify()
	{
		// Only the menu queues sound here, because ResumeSound is set by Menu_Init and cleared by
		// Game_Init.
		if (GameState == STATE_MENU && ResumeSound)
		{
			UpdateNotify = true;
			UpdateNotify_Type = NOTIFY_SOUND;
			UpdateNotify_Val = 0;
		}

	}

	public void hideNotify()
	{
		Audio.stopAllSound();
		if (GameState == STATE_MENU && ResumeSound)
		{
			UpdateNotify = true;
			UpdateNotify_Type = NOTIFY_SOUND;
			UpdateNotify_Val = 0;
		}
		// During the game, this makes the next paint open the pause menu.
		Pause = true;
	}

	public void paint(Graphics g)
	{
		width = AppBase.canvas.getWidth();
		height = AppBase.canvas.getHeight();
		totalheight = height;

		DeltaX = (width - 176) / 2;
		DeltaY = (height - 220) / 2;

		// The key values are copied once per frame, before the pending state's init, tick and
		// paint run below. A state chosen by the tick is only closed in this frame and is
		// initialised at the start of the next paint, so a change such as SPLASH to MENU spans two
		// frames.
		AntiUserKey = H_AntiUserKey;
		UserKey = H_UserKey;

		// "init" State
		InitGameState();

		// Tick
		NextGameState = GameStateTick(GameState);

		// "paint" State si pas de changement d'etat
		if (NextGameState == STATE_NOCHANGE)
		{
			// Painting is skipped on a frame whose tick asked to leave, so a state never paints
			// after choosing its successor.
			GameStatePaint(g, GameState);
		}
		// ferme l'etat actuel
		CloseGameState();

		// SoftKeys
		DrawSoftKey(g);

		if (GameState != STATE_GAME)
			Audio.bSoundLoop = false;

		// The status line is drawn only for the game, splash and player-menu states, after their
		// own paint so it lies on top.
		if (GameState == STATE_GAME || GameState == STATE_SPLASH || GameState == STATE_MENU_PLAYER)
			Status_Paint(g);

		// back
		if (GameState == STATE_GAME && NextGameState == STATE_NOCHANGE && (isBack() || Pause))
		{
			// Pause is entered directly: GameState switches to the menu, so neither Game_Close nor
			// Menu_Init runs and the game object stays alive. SaveSoftKey keeps the game's
			// softkeys for RestoreSoftKey on continue. isBack reads the off_right that DrawSoftKey
			// set earlier in this same frame.
			SaveSoftKey();

			OldGameState = GameState;
			// Only a frame whose tick asked for no change pauses: a game closed on this frame has
			// no game left to resume or quit.
			NextGameState = STATE_NOCHANGE; // aucun changement d'etat

			NewState = STATE_MENU;
			GameState = STATE_MENU;
			Menu.InitMenu(Menu.MENU_GOTO_PAUSE);
			Menu.ResetMenu(Menu.MENU_GOTO_PAUSE);
			Continue = true;
			Audio.stopAllSound(); // arrete les sons
			Pause = false;

		}

		// Incremente le compteur TICK
		CurrentTick++;

		Flash++;

		// reset des touche Antikey
		AntiUserKey = KEY_NO_KEY;
		// The one-shot key lasts exactly one frame. It is cleared only after Status_Paint has read
		// it, so a single press cannot trigger twice.
		H_AntiUserKey = KEY_NO_KEY;

		// gestion des notifications entrantes
		ResumeNotify();
	}

	// -------------------------------- METHODES PROPRES AUX GAMESTATES
	// ----------------------------------- //
	// TICK
	public int GameStateTick(int GState)
	{
		// States without a case here, such as STATE_MENU_PLAYER and STATE_QUICK_GAME, return
		// STATE_NOCHANGE.
		int next = STATE_NOCHANGE;

		switch (GState)
		{
			case STATE_INIT:
				next = Init_Tick();
				break;

			case STATE_START:
				next = Start_Tick();
				break;
			case STATE_GAME:
				next = Game_Tick();
				break;

			case STATE_GAMEOVER:
				next = GameOver_Tick();
				break;

			case STATE_MENU:
				next = Menu_Tick();
				break;

			case STATE_SPLASH:
				next = Splash_Tick();
				break;

			case STATE_LANG:
				next = Lang_Tick();
				break;

			case STATE_SOUND:
				next = Sound_Tick();
				break;

			case STATE_END:
				next = End_Tick();
				break;
			case STATE_START_B:
				next = Start_B_Tick();
				break;

		}

		return next;
	}

	// PAINT
	public void GameStatePaint(Graphics g, int GState)
	{
		switch (GState)
		{
			case STATE_INIT:
				Init_Paint(g);
				break;

			case STATE_START:
				Start_Paint(g);
				break;
			case STATE_GAME:
				Game_Paint(g);
				break;

			case STATE_GAMEOVER:
				GameOver_Paint(g);
				break;

			case STATE_MENU:
				Menu_Paint(g);
				break;

			case STATE_SPLASH:
				Splash_Paint(g);
				break;

			case STATE_LANG:
				Lang_Paint(g);
				break;

			case STATE_SOUND:
				Sound_Paint(g);
				break;

			case STATE_END:
				End_Paint(g);
				break;
			case STATE_START_B:
				Start_B_Paint(g);
				break;
		}
	}

	public static void ResumeNotify()
	{
		// The flag is cleared before acting, so a queued notification is carried out once, even if
		// several arrived between frames.
		if (UpdateNotify)
		{
			UpdateNotify = false;
			switch (UpdateNotify_Type)
			{
				case NOTIFY_SOUND:
					Audio.play(UpdateNotify_Val, -1);
					break;
			}
		}
	}

	// ---------------------------------------------- METHODES GENERALES
	// --------------------------------------------- //
	// Dessine les boutons
	public void DrawSoftKey(Graphics g)
	{
		// This return comes before the offsets are reset, so during the start and init screens
		// off_left and off_right keep their previous values.
		if (GameState == STATE_START || GameState == STATE_INIT)
			return;

		// force image / state = -1
		off_left = -1;
		off_right = -1;

		if (SoftKeyLeft == SOFTKEY_VOID && SoftKeyRight == SOFTKEY_VOID)
			return;

		// left
		if (SoftKeyLeft != SOFTKEY_VOID)
			off_left = SoftKeyLeft * softkey_width;

		// right
		if (SoftKeyRight != SOFTKEY_VOID)
			off_right = SoftKeyRight * softkey_width;

		// For example, height 320 with 16-pixel cells gives y = 302, leaving a 2-pixel margin at
		// the bottom.
		int rec_softkey_y = height - softkey_height - 2;

		// left
		int rec_softkey_left_x = 2;
		int rec_softkey_right_x = width - softkey_width - 2;

		if (off_left != -1)
			Utils.DrawRegion(g, img_softkey, rec_softkey_right_x, rec_softkey_y, off_left, 0, softkey_width, softkey_height);

		//right
		if (off_right != -1)
			Utils.DrawRegion(g, img_softkey, rec_softkey_left_x, rec_softkey_y, off_right, 0, softkey_width, softkey_height);
	}

	public void FreeResPack()
	{
		System.gc();
	}

	// init d'un nouvel etat
	public void InitGameState()
	{

		// si on est en pause, on ne charge pas l'etat
		if (Continue)
			return;

		// si on ne change pas d'etat -> on ne charge pas l'etat
		if (NextGameState == STATE_NOCHANGE)
			return;

		// INIT de l'etat
		switch (NextGameState)
		{
			// Runs the init of the pending state only; STATE_QUICK_GAME shares Game_Init with
			// STATE_GAME.
			case STATE_INIT:
				Init_Init();
				break;

			case STATE_START:
				Start_Init();
				break;
			case STATE_START_B:
				Start_B_Init();
				break;
			case STATE_GAME:
				Game_Init();
				break;
			case STATE_QUICK_GAME:
				Game_Init();
				break;

			case STATE_GAMEOVER:
				GameOver_Init();
				break;

			case STATE_MENU:
				Menu_Init();
				break;

			case STATE_SPLASH:
				Splash_Init();
				break;

			case STATE_LANG:
				Lang_Init();
				break;

			case STATE_SOUND:
				Sound_Init();
				break;

			case STATE_END:
				End_Init();
				break;
		}

		// change le GameState
		GameState = NextGameState;
		NextGameState = STATE_NOCHANGE;

		// force touche AUCUNE (pour une utilisation que KEYRELEASED)
		UserKey = KEY_NO_KEY;
		// Clearing every key and re-arming the one-shot flag means a key held across the change
		// does nothing in the new state until it is pressed again.
		AntiUserKey = KEY_NO_KEY;
		H_UserKey = KEY_NO_KEY;
		H_AntiUserKey = KEY_NO_KEY;
		FlagAntiUserKey = true;
	}

	// ferme l'etat courant GState = current game state
	public void CloseGameState()
	{

		// si on ne change pas d'etat -> on ne ferme pas l'etat
		if (NextGameState == STATE_NOCHANGE)
			return;

		// si on est en pause, on ne ferme pas l'etat
		if (Continue)
		{
			// While Continue is true the state is not closed; the game is told it is back from
			// pause instead.
			if (game != null)
			{
				game.BackFromPause();
			}
			return;
		}
		// GameState is still the state being left, because the next state's init runs only on the
		// following paint.
		switch (GameState)
		{
			case STATE_INIT:
				Init_Close();
				break;

			case STATE_START:
				Start_Close();
				break;
			case STATE_START_B:
				Start_B_Close();
				break;
			case STATE_GAME:
				Game_Close();
				break;

			case STATE_QUICK_GAME:
				Game_Close();
				break;

			case STATE_GAMEOVER:
				GameOver_Close();
				break;

			case STATE_MENU:
				Menu_Close();
				break;

			case STATE_SPLASH:
				Splash_Close();
				break;

			case STATE_LANG:
				Lang_Close();
				break;

			case STATE_SOUND:
				Sound_Close();
				break;

			case STATE_END:
				End_Close();
				break;
		}

	}

	public void SetNextGameState(int gamestate)
	{
		NextGameState = gamestate;
	}

	// Force la liberation de la memoire RAM
	public void GetFreeMem(int Percent)
	{

		// Gc=process: si Process >0 -> decremente il ne peut y avoir un full GC
		// qu'si process==0
		if (Gc > 0)
		{
			// Measures only on every 71st call: after a check, Gc is 70 and the next 70 calls just
			// count it down.
			Gc--;
			return;
		}
		// Gc=70: value a 0 ds les 70 CurrentTicks
		Gc = 70;
		TMEM = Runtime.getRuntime().totalMemory();
		FMEM = Runtime.getRuntime().freeMemory();
		// Threshold is Percent of the total heap. For example, 2,000,000 bytes at 20 percent gives
		// 400,000, and less free memory than that triggers a collection.
		long CMEM = TMEM * Percent / 100;

		// qd la memoire passe en dessous du seuil definit
		// -> on appelle le GC
		if (FMEM < CMEM)
		{
			System.gc();
		}
	}

	// --------------------- fonctions pour les boutons de l'IHM
	// ---------------------- //
	// touche de validation
	public static boolean isValid()
	{
		// off_left is -1 unless a left cell was drawn on the current frame's softkey pass.
		// AntiUserKey holds only the one-shot key of this frame.
		if (off_left != -1 && AntiUserKey == KEY_RIGHT_SOFT_KEY)
			return true;

		return false;
	}

	// touche retour
	public static boolean isBack()
	{
		if (off_right != -1 && AntiUserKey == KEY_LEFT_SOFT_KEY)
			return true;

		return false;
	}

	// OVERRIDE INTERRUPTEUR
	public void onTimerTick()
	{
	}

	// SPLASH
	public void Splash_Init()
	{
		img_splash = LoadPng("/splash.png");
		Menu.img_banner = DataResource.loadImage(19, 4);
		CurrentTick = 0;
		// Shows label 30 as a flashing, selected status line and waits for the centre key.
		// Status_Paint marks it STATUS_VALID when that key is pressed.
		Status_Set(30, KEY_PAD_VAL, STATUS_TYPE_SELECT | STATUS_TYPE_FLASH);
		SetSoftKey(SOFTKEY_VOID, SOFTKEY_VOID);
	}

	public void Splash_Close()
	{
		img_splash = null;
	}

	public int Splash_Tick()
	{
		// The status line is validated by Status_Paint after the tick, so the move to the menu
		// happens on the frame after the key press.
		if (Status_Status == STATUS_VALID)
			return STATE_MENU;

		return STATE_NOCHANGE;
	}

	public void Splash_Paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		Utils.DrawImage(g, img_splash, (width - Utils.ImGetWidth(img_splash)) / 2, (height - Utils.ImGetHeight(img_splash)) / 2);
		// The banner sits at 1 percent of the height, for example y = 3 on a 320-pixel screen.
		int y = height * 1 / 100;
		Utils.DrawCenterXImage(g, Menu.img_banner, width, y);
	}

	// LANGUE
	public void Lang_Init()
	{
		Menu.ResetMenu(Menu.MENU_GOTO_STARTLANG);
		Menu.InitMenu(Menu.MENU_GOTO_STARTLANG);
		SetSoftKey(SOFTKEY_VALID, SOFTKEY_VOID);
	}

	public void Lang_Close()
	{
		// Saves the preferences when leaving the language screen, so the chosen language persists.
		Rms.SavePref();
	}

	public int Lang_Tick()
	{
		// Any menu return ends the language choice and moves on to the sound choice.
		if (Menu.TickMenu() != Menu.MENU_NORETURN)
			return STATE_SOUND;

		return STATE_NOCHANGE;
	}

	public void Lang_Paint(Graphics g)
	{
		Menu.PaintMenu(g);
	}

	// SON
	public void Sound_Init()
	{
		Menu.ResetMenu(Menu.MENU_GOTO_STARTSOUND);
		Menu.InitMenu(Menu.MENU_GOTO_STARTSOUND);
		SetSoftKey(SOFTKEY_VALID, SOFTKEY_VOID);
	}

	public void Sound_Close()
	{
		SetSoftKey(SOFTKEY_VOID, SOFTKEY_VOID);
	}

	public int Sound_Tick()
	{
		// Any menu return ends the sound choice and moves on to the splash.
		if (Menu.TickMenu() != Menu.MENU_NORETURN)
			return STATE_SPLASH;

		return STATE_NOCHANGE;
	}

	public void Sound_Paint(Graphics g)
	{
		Menu.PaintMenu(g);
	}

	// MENU
	public void Menu_Init()
	{
		// Setting ResumeSound lets showNotify and hideNotify queue menu sound while the menu is
		// shown.
		ResumeSound = true;
		if (!Menu.NoReset)
		{
			Menu.ResetMenu(Menu.MENU_MAIN);
			Menu.InitMenu(Menu.MENU_MAIN);
		}
		// NoReset affects only one Menu_Init call; it is cleared here so later entries rebuild the
		// main menu.
		Menu.NoReset = false;
	}

	public void Menu_Close()
	{
	}

	public int Menu_Tick()
	{
		int choice = Menu.TickMenu();
		if (choice != Menu.MENU_NORETURN)
		{
			// Any menu choice clears a Pause that is still pending.
			Pause = false;
			switch (choice)
			{
				case Menu.MENU_RET_STORYMODE:
					Type_Game = Menu.MENU_RET_STORYMODE;
					// With menu selection 1, the restart confirm menu opens inside the menu state instead
					// of starting a game. NoReset keeps Menu_Init from replacing it.
					if (Menu.menuselect == 1)
					{
						Menu.NoReset = true;
						Menu.ResetMenu(Menu.MENU_GOTO_CONFIRM_RESTART);
						Menu.InitMenu(Menu.MENU_GOTO_CONFIRM_RESTART);
						return STATE_MENU;
					}
					// Player records are reloaded before the game starts so Game_Init sees the
					// stored progress.
					PlayerData.loadFromRecords();
					System.gc();
					return STATE_GAME;

				case Menu.MENU_RET_QUICKGAME:
					Type_Game = Menu.MENU_RET_QUICKGAME;
					// A quick game starts from fixed values and does not load player records.
					GameView.ballsLeft = 5;
					PlayerData.totalScore = 0;
					GameView.pendingLevel = 0;
					GameView.runningScore = 0;
					System.gc();
					return STATE_GAME;

				case Menu.MENU_RET_QUITYES:
					// exit is requested and the method then falls through to STATE_NOCHANGE.
					fashioncenter.exit();
					break;

				case Menu.MENU_RET_CONTINUE:
					// Returning to a paused game sets both GameState and NextGameState to the
					// game. CloseGameState then sees Continue and calls game.BackFromPause, and
					// InitGameState skips Game_Init, so the same game object resumes.
					Continue = true;
					if (OldGameState == STATE_GAME)
					{
						NextGameState = STATE_GAME;
						GameState = STATE_GAME;
						RestoreSoftKey();
						return STATE_GAME;
					}
					break;

				// Leaving the pause menu. GameState is set to the game before returning so that
				// CloseGameState runs Game_Close and releases game. With NoReset set, Menu_Init
				// keeps the menu that was just prepared here.
				case Menu.MENU_RET_RESTART:
					Continue = false;
					NextGameState = STATE_MENU;
					NewState = STATE_MENU;
					GameState = STATE_GAME;
					Menu.NoReset = true;
					Menu.ResetMenu(Menu.MENU_GOTO_STORY);
					Menu.InitMenu(Menu.MENU_GOTO_STORY);
					Menu.PopMenu();
					return STATE_MENU;

				// Same as MENU_RET_RESTART, but the main menu is rebuilt from scratch.
				case Menu.MENU_RET_QUIT_PAUSE:
					Continue = false;
					NextGameState = STATE_MENU;
					NewState = STATE_MENU;
					GameState = STATE_GAME;
					return STATE_MENU;

				case Menu.MENU_RET_RESTARTADVENTURE:
					// Stored data is loaded, reset and written back before the game starts, so the
					// new adventure begins from reset records.
					PlayerData.loadFromRecords();
					PlayerData.resetData(); PlayerData.saveToRecords();
					return STATE_GAME;
			}
		}
		return STATE_NOCHANGE;
	}

	public void Menu_Paint(Graphics g)
	{
		Menu.PaintMenu(g);
	}

	// INIT
	public void Init_Init()
	{
		CurrentTick = 0;
	}

	public void Init_Close()
	{
		img_logo = null;
	}

	public int Init_Tick()
	{
		// After 56 frames, a first run with no stored preferences goes through the language
		// screen; otherwise it goes straight to the sound screen.
		if (CurrentTick >= 56)
		{
			if (RmsExist)
				return STATE_SOUND;

			return STATE_LANG;
		}
		return STATE_NOCHANGE;
	}

	public void Init_Paint(Graphics g)
	{
	}

	// START
	public void Start_Init()
	{
		img_logo = LoadPng("/logo.png");
		CurrentTick = 0;
		Menu.ResetMenu(Menu.MENU_GOTO_STARTLANG);
	}

	public void Start_Close()
	{
		img_logo = null;
	}

	public void Start_B_Init()
	{
		img_logo = LoadPng("/PMlogo.png");
		CurrentTick = 0;
		Menu.ResetMenu(Menu.MENU_GOTO_STARTLANG);
	}

	public void Start_B_Close()
	{
		img_logo = null;
	}

	public int Start_Tick()
	{
		// The first logo stays for 56 frames counted from Start_Init.
		if (CurrentTick >= 56)
			return STATE_START_B;

		return STATE_NOCHANGE;
	}

	public void Start_Paint(Graphics g)
	{
		Utils.SetColor(g, 0x590159);
		Utils.FillRect(g, 0, 0, AppBase.canvas.getWidth(), AppBase.canvas.getHeight());
		Utils.DrawCenterImage(g, img_logo, width, height);
	}

	public int Start_B_Tick()
	{
		// Moves on at its first tick; because paint skips drawing on a change, Start_B_Paint is
		// not reached from this path.
		return STATE_INIT;
	}

	public void Start_B_Paint(Graphics g)
	{
		Utils.SetColor(g, 0xFFFFFF);
		Utils.FillRect(g, 0, 0, AppBase.canvas.getWidth(), AppBase.canvas.getHeight());
		Utils.DrawCenterImage(g, img_logo, width, height);
	}

	// GAME
	public void Game_Init()
	{
		// Each game start creates a new Game. Game_Close releases it, so Game_Tick and
		// Game_Paint assume the game state was initialised first.
		Audio.stopAllSound();
		// A new Game is created on every game start; Game_Close calls Exit and drops it.
		game = new Game();
		game.Reset(width, height);
		game.Init();
		Pause = false;
		ResumeSound = false;
	}

	public void Game_Close()
	{
		game.Exit();
		game = null;
	}

	public int Game_Tick()
	{
		// The game's tick result is used as the next state code, so Game.Tick must return one of
		// the STATE_ values or STATE_NOCHANGE.
		return game.Tick();
	}

	public void Game_Paint(Graphics g)
	{
		game.Paint(g);
	}

	// GAMEOVER
	public void GameOver_Init()
	{
	}

	public void GameOver_Close()
	{
	}

	public int GameOver_Tick()
	{
		// Goes back to the start screen at once.
		return STATE_START;
	}

	public void GameOver_Paint(Graphics g)
	{
	}

	// END
	public void End_Init()
	{
	}

	public void End_Close()
	{
	}

	public int End_Tick()
	{
		// This state never leaves by itself.
		return STATE_NOCHANGE;
	}

	public void End_Paint(Graphics g)
	{
	}

	// affichage debug : images par seconde et taille de l'ecran
	private void DrawFps(Graphics g)
	{
		m_time_now = System.currentTimeMillis();
		numframes++;
		// fps is the number of frames drawn in the last window of at least 1000 ms. For example,
		// 14 paints in such a window show "fps: 14".
		if (m_time_now - m_time >= 1000)
		{
			fps = numframes;
			numframes = 0;
			m_time = m_time_now;
		}
		Utils.SetColor(g, 0xFFFFFF);
		gdrawString(g, "fps: " + fps, GameCanvas.width / 2, 0, 0);
		int width = AppBase.canvas.getWidth();
		int height = AppBase.canvas.getHeight();
		Utils.SetColor(g, 0);
		// Dark text is drawn first at (16,16), then light text at (17,17), giving a one-pixel
		// shadow; DrawMem uses the same pattern.
		gdrawString(g, "" + width + "." + height, 16, 16, 0);
		Utils.SetColor(g, 0xFFFFFF);
		gdrawString(g, "" + width + "." + height, 17, 17, 0);
	}

	// affichage debug : jauge memoire et derniere touche
	private void DrawMem(Graphics g)
	{
		TMEM = Runtime.getRuntime().totalMemory();
		FMEM = Runtime.getRuntime().freeMemory();
		OMEM = TMEM - FMEM;
		if (OMEM > MMEM)
			MMEM = OMEM;

		if (OMEM > 0)
		{
			// Bar length is the used share of the heap. For example, width 240 with 250,000 of
			// 1,000,000 bytes used gives 239 * 250,000 / 1,000,000 = 59 pixels. MMEM keeps the
			// peak for the white marker.
			long used = (width - 1) * OMEM / TMEM;
			g.setColor(0, 0, 255);
			g.fillRect(0, 0, width, 8);
			g.setColor(255, 0, 0);
			g.fillRect(0, 0, (int) used, 8);
			long max = (width - 1) * MMEM / TMEM;
			g.setColor(255, 255, 255);
			g.fillRect((int) max, 0, 1, 8);
			g.setColor(128, 0, 0);
			g.drawRect(0, 0, width - 1, 8);
		}
		Utils.SetColor(g, 0);
		gdrawString(g, "" + H_UserKey, 16, 0, 0);
		Utils.SetColor(g, 0xFFFFFF);
		gdrawString(g, "" + H_UserKey, 17, 1, 0);
	}

	public static void gdrawString(Graphics g, String str, int x, int y, int anchor)
	{
		// A null string draws nothing instead of being passed to drawString.
		if (str != null)
			g.drawString(str, x, y, anchor);
	}

	public int Math_abs(int value)
	{
		return value > 0 ? value : -value;
	}

	public static Image LoadPng(String path)
	{
		try
		{
			// Returns null when the image cannot be created, so callers get no image rather than
			// an exception.
			return Image.createImage(path);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static void showAlert(String message)
	{
	}

	public static void SetSoftKey(int left, int right)
	{
		// nouveau softkeys
		SoftKeyLeft = left; //softkey menu left
		SoftKeyRight = right; //softkey menu Right
	}

	public static void SaveSoftKey()
	{
		// Pairs with RestoreSoftKey: the pause path saves the game's softkeys and
		// MENU_RET_CONTINUE puts them back.
		Old_SoftKeyLeft = SoftKeyLeft; //softkey menu left
		Old_SoftKeyRight = SoftKeyRight; //softkey menu Right
	}

	public static void RestoreSoftKey()
	{
		SoftKeyLeft = Old_SoftKeyLeft; //softkey menu left
		SoftKeyRight = Old_SoftKeyRight; //softkey menu Right
	}

	public static void InitLabelLanguage(String lang)
	{
		// Libere l'ancien layer
		if (RText != null)
		{
			// The old table's entries are cleared before a new file is read.
			int i, count = RText.length;
			for (i = 0; i < count; i++)
			{
				RText[i] = null;
			}
			RText = null;
		}
		try
		{
			DataInputStream dis;
			int i, highByte, count;

			// File format: a 2-byte big-endian count, then that many strings in CustomReadString
			// format. For example, count bytes 0x01 0x2C give 300 labels.
			InputStream is = refstatic.getClass().getResourceAsStream("/LG_" + lang);
			dis = new DataInputStream(is);

			highByte = dis.read();
			count = ((highByte & 0xff) << 8) | (dis.read() & 0xff);

			RText = new String[count];

			for (i = 0; i < count; i++)
			{
				RText[i] = CustomReadString(dis);
			}

			// charge les extraits de texte
			dis.close();

			// Sauvegarde la langue choisie
			Game_Lang = lang;
			// Game_Lang and the preferences change only if the whole file was read without an
			// exception. If the read fails, RText may stay null, and ReadLabel then returns ".?."
			// for every id.
			Rms.SavePref();

		}
		catch (Exception e)
		{

		}

	}

	public static String CustomReadString(DataInputStream dis)
	{
		StringBuffer sb;
		int byteRead, length;

		try
		{
			sb = new StringBuffer(256);
			byteRead = dis.read();
			// Each string is a 2-byte big-endian length followed by that many bytes, and each byte
			// becomes one char. For example, 0x00 0x03 'a' 'b' 'c' gives "abc", and a length of 0
			// gives "".
			length = ((byteRead & 0xff) << 8) | (dis.read() & 0xff);

			for (; length > 0; length--)
			{
				byteRead = dis.read();
				sb.append((char) byteRead);
			}
			return new String(sb);
		}
		catch (Exception e)
		{
			// empty column or end of file
		}
		return new String("");
	}

	public static String ReadLabel(int id)
	{
		try
		{
			// Any failure, such as a null table or an id out of range, falls back to ".?.".
			return RText[id];
		}
		catch (Exception e)
		{

		}
		return (".?.");
	}

	public void InitFileLanguage()
	{
		try
		{
			// Trame
			Language_Vector = new Vector();
			StringBuffer TrameBuffer = null;

			InputStream is = getClass().getResourceAsStream("/lang.ini");
			TrameBuffer = new StringBuffer();

			int c;
			// Reading stops at the end of the stream or at a zero byte. CR or LF ends a line, and
			// empty lines are skipped. Text after the last line break is not added.
			while ((c = is.read()) > 0)
			{
				if (c == 0x0d || c == 0x0a)
				{
					if (TrameBuffer.length() != 0)
					{
						Language_Vector.addElement(TrameBuffer.toString());
						TrameBuffer.delete(0, TrameBuffer.length());
					}
				}
				else
				{
					TrameBuffer.append((char) c);
				}
			}

			is.close();

			Language_Nb = Language_Vector.size();
			Language_String = new String[Language_Nb];

			for (int i = 0; i < Language_Nb; i++)
			{
				Language_String[i] = new String((String) Language_Vector.elementAt(i));
			}

		}
		catch (Exception e)
		{
			// On an exception the count is forced to 1, and Language_String is not assigned by
			// this call.
			Language_Nb = 1;
		}

	}

	public void LoadGmg()
	{
		String GMG = null;

		try
		{
			System.gc();

			// recuperation du lien WAP dans le JAD
			GMG = GetGMG();
		}
		catch (Exception iOe)
		{
		}

		// **************************
		if (GMG != null)
		{
			// Compared case-insensitively: "no", "NO" or "No" all give WAPLINK_NO, and any other
			// value is kept as the link URL.
			if (GMG.toLowerCase().equals("no"))
			{
				WapLink = WAPLINK_NO;
				WapLinkUrl = new String("http://");
			}
			else
			{
				WapLink = WAPLINK_URL;
				WapLinkUrl = new String(GMG);
			}
		}
		else
		{
			WapLink = NO_WAPLINK;
			WapLinkUrl = new String("http://");
		}
	}

	public void ResetGame()
	{
		int i, j;

		// Defaults that Rms.LoadPref may overwrite in the constructor: language "EN", sound and
		// vibration off, one player and one AI per type, zero scores and placeholder names.
		Game_Lang = "EN";
		Game_SoundStatus = false;
		Game_VibreStatus = false;

		for (i = 0; i < 3; i++)
		{
			NbPlayer[i] = 1; // nb de joueurs pour le type i
		}

		for (i = 0; i < 3; i++)
		{
			NbIa[i] = 1; // nb d'ia pour le type i
		}

		for (i = 0; i < 3; i++)
		{
			GameFinish[i] = true;
		}

		for (i = 0; i < 3; i++)
		{
			for (j = 0; j < 5; j++)
			{
				Score[i][j] = 0;
				NameScore[i][j] = new String("........");
			}

		}
	}

	public void ClearScreen(Graphics g, int Color)
	{

		int w = AppBase.canvas.getWidth();
		int h = AppBase.canvas.getHeight();
		// The clip is widened to the whole canvas first, so an earlier clip cannot limit the fill.
		Utils.SetClip(g, 0, 0, w, h);
		Utils.FillRectColor(g, 0, 0, w, h, Color);
	}

	public static void Status_Reset()
	{
		Status_Show = false;
		Status_Status = STATUS_NULL;
		Status_Texte = 0;
		// Setting the old text to -1 makes the next Status_Set treat any text id as new and
		// restart scrolling.
		Status_OldTexte = -1;
		Status_Scrolling = 0;
	}

	public static void Status_Set(int texte, int toucheattente, int type)
	{
		// Scrolling restarts only when the text id changes, so calling again with the same text
		// keeps its position.
		if (texte != Status_OldTexte)
		{
			Status_Scrolling = 0;
			Status_Texte = texte;
			Status_OldTexte = texte;
		}

		// The text width is measured on every call, and the scroll wrap in Status_Paint uses it.
		Status_TxtWidth = font.Stringwidth(ReadLabel(Status_Texte).toCharArray());
		Status_WaitTouche = toucheattente;
		Status_TypeSelect = false;
		Status_TypeFlash = false;
		Status_TypeScroll = false;

		if ((type & STATUS_TYPE_SELECT) == STATUS_TYPE_SELECT)
			Status_TypeSelect = true;
		if ((type & STATUS_TYPE_FLASH) == STATUS_TYPE_FLASH)
			Status_TypeFlash = true;
		if ((type & STATUS_TYPE_SCROLL) == STATUS_TYPE_SCROLL)
			Status_TypeScroll = true;

		Status_Show = true;
		Status_Status = STATUS_WAIT;
	}

	public static void Status_Paint(Graphics g)
	{
		if (Status_Show)
		{
			if (Status_TypeFlash)
				font.SetFlash(true);

			if (Status_TypeScroll)
			{
				int margin = 4;
				// Scroll box geometry, for example on width 240 with 20-pixel softkeys and a
				// 72-pixel-wide select image. sco_width is first 120 - 28 = 92, then capped to 72
				// - 8 = 64. x = 56, and the box is 128 pixels wide, built from the image's left
				// and right ends.
				int sco_width = width / 2 - (softkey_width + margin + 4);
				int imgwidth = Utils.ImGetWidth(Menu.img_select);
				int imgheight = Utils.ImGetHeight(Menu.img_select);
				if (sco_width > imgwidth - margin * 2)
					sco_width = imgwidth - margin * 2;

				// image de fond
				int x = width / 2 - sco_width, y = height - font.Fontheight() - 2;
				Utils.DrawRegion(g, Menu.img_select, x, y, 0, 0, sco_width, imgheight);
				Utils.DrawRegion(g, Menu.img_select, x + sco_width, y, imgwidth - sco_width, 0, sco_width, imgheight);

				// clip
				Utils.SaveClip(g);
				Utils.SetClip(g, x, y, sco_width * 2, imgheight);

				// Text starts at the right edge of the box and moves 2 pixels left per frame.
				// Scrolling wraps back to 0 once the whole text has passed the left edge, that is,
				// after box width plus text width.
				font.drawStringIndex(g, Status_Texte, x + sco_width * 2 - Status_Scrolling, y, width, height, false);

				Utils.RestoreClip(g);

				// defilement
				Status_Scrolling += 2;
				if (Status_Scrolling > sco_width * 2 + Status_TxtWidth)
					Status_Scrolling = 0;

			}
			else
			{
				font.drawCenterStringIndex(g, Status_Texte, 0,
						height - font.Fontheight(), width, height, Status_TypeSelect);
			}
			font.SetFlash(false);

			// The status is validated by the one-shot key only, before paint clears it. The line
			// is then hidden, and the state's tick sees STATUS_VALID on the next frame.
			if (Status_WaitTouche != KEY_NO_KEY && H_AntiUserKey == Status_WaitTouche)
			{
				Status_Status = STATUS_VALID;
				Status_Show = false;
			}
		}
	}

	/**
	 * Both arrays must have the same length, since names is indexed by the length of scores.
	 * Preferences are saved once after all entries are merged.
	 */
	public static void Save_HiScore(int type_game, int[] scores, String[] names)
	{
		// Each entry is merged in order through UpdateHiScore.
		for (int i = 0, length = scores.length; i < length; i++)
		{
			UpdateHiScore(type_game, scores[i], names[i]);
		}
		Rms.SavePref();
	}

	public static void UpdateHiScore(int Mode, int value, String name)
	{
		// Finds the first rank with a lower score, writes the new entry there and pushes the old
		// entries down; the fifth is dropped. For example, [50,40,30,20,10] with 35 becomes
		// [50,40,35,30,20]. A tie goes below the existing equal score, and a value not above the
		// fifth is discarded.
		for (int i = 0; i < 5; i++)
		{
			if (Score[Mode][i] < value)
			{
				int j, displacedScore, old = Score[Mode][i];
				Score[Mode][i] = value;
				String displacedName, oldname = NameScore[Mode][i];
				NameScore[Mode][i] = name;
				for (j = i; j < 5; j++)
				{
					if (Score[Mode][j] < old)
					{
						displacedScore = Score[Mode][j];
						Score[Mode][j] = old;
						old = displacedScore;
						displacedName = NameScore[Mode][j];
						NameScore[Mode][j] = oldname;
						oldname = displacedName;
					}
				}
				return;
			}
		}
	}
}
