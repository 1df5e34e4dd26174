/*
 * Drives the game's menus from integer tables. Each DEF_MENU row holds an entry count, a title
 * text id or -1, the entry text ids, then one target per entry. PrepareMenu must build DEF_MENU
 * before InitMenu opens a row; after that, TickMenu then PaintMenu run each frame, and entries
 * slide in from the left, accept input once they arrive, and slide out after a choice. A target
 * below 100 opens another row and pushes the current one on a small stack that Back pops; 100 to
 * 199 is returned to the caller by TickMenu; 200 and above starts a windowed sub-phase that
 * MenuBack leaves for the row it came from. All state is static and shared by these methods.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu infrastructure for the game: switches menu phases based on menu id.
 */
public class Menu {
	
	/**
	 * Targets below MENU_RET_STORYMODE are row indexes into DEF_MENU, so these values must match
	 * the row order of the tables.
	 */
	public final static int MENU_NORETURN = -1;
	public final static int MENU_MAIN = 0;
	public final static int MENU_GOTO_STORY = 1;
	public final static int MENU_GOTO_SURVIVAL = 2;
	public final static int MENU_GOTO_OPTIONS = 3;
	public final static int MENU_GOTO_QUIT = 4;
	public final static int MENU_GOTO_LANG = 5;
	public final static int MENU_GOTO_STARTLANG = 6;
	public final static int MENU_GOTO_STARTSOUND = 7;
	public final static int MENU_GOTO_HELP = 8;
	public final static int MENU_GOTO_SCORES = 9;
	public final static int MENU_GOTO_PAUSE = 10;
	public final static int MENU_GOTO_RESTART_PAUSE = 11;
	public final static int MENU_GOTO_QUIT_PAUSE = 12;
	public final static int MENU_GOTO_CONFIRM_RESTART = 13;
	
	/**
	 * Codes from 100 to 199 end the menu: TickMenu returns them to its caller once the slide-out
	 * finishes.
	 */
	public final static int MENU_RET_STORYMODE = 100;
	public final static int MENU_RET_QUICKGAME = 101;
	public final static int MENU_RET_FASHIONMODE = 110;
	public final static int MENU_RET_BESTSCORES = 111;
	public final static int MENU_RET_CREDITS = 120;
	public final static int MENU_RET_LANG = 121;
	public final static int MENU_RET_SOUND = 122;
	public final static int MENU_RET_QUITNO = 130;
	public final static int MENU_RET_QUITYES = 131;
	public final static int MENU_RET_HELP = 132;
	public final static int MENU_RET_CONTINUE = 133;
	public final static int MENU_RET_RESTART = 134;
	public final static int MENU_RET_RESTART_PAUSE = 135;	
	public final static int MENU_RET_QUIT_PAUSE = 136;	
	public final static int MENU_RET_RESTARTADVENTURE = 137;	
	
	/**
	 * Codes from 200 up select a sub-phase, which TickMenu and PaintMenu dispatch to in place of
	 * the plain entry list.
	 */
	public final static int MENU_PHASE_CREDITS = 200;
	public final static int MENU_PHASE_BESTSCORES = 201;
	public final static int MENU_PHASE_MOREGAME = 202;
	public final static int MENU_PHASE_HELP = 203;
	public final static int MENU_PHASE_SCORES = 204;
	
	/**
	 * A target of NONE keeps the menu open, so the choice acts in place, as the sound toggle and
	 * language entries do.
	 */
	public final static int NONE = -1 ;
	public final static int ENTRIES = 10;
	/**
	 * PushMenu stores at most MAXSTACK - 1 entries in menustack.
	 */
	public final static int MAXSTACK = 16;

	// each row: entry count, title text id (-1 for none), entry text ids, then the target of each entry
	final public static int [][] NOGMG_DEF_MENU = {
		{7, -1, 7, 8, 9, 32, 24, 15, 10, 1, 101, 3, 8, 9, 200, 4},
	    {2, -1, 13, 11, 100, 100}, 
	    {},
	    {2, -1, 19, 16, -1, 5},
	    {2, 14, 18, 17, 131, 0},
	    {5, -1, 0, 1, 2, 3, 4, -1, -1, -1, -1, -1},
	    {5, -1, 0, 1, 2, 3, 4, 121, 121, 121, 121, 121},
	    {2, -1, 19, 20, 122, 122},
	    {2, -1, 35, 31, 203, 203},
	    {2, -1, 133, 134, 204, 204},
	    {4, -1, 25, 9, 32, 23, 133, 3, 8, 12},
	    {2, 14, 18, 17, 134, 10},
	    {2, 14, 18, 17, 136, 10},
	    {2, 14, 18, 17, 137, 0},
	}; 

	final public static int [][] GMG_DEF_MENU = {
		{8, -1, 7, 8, 6, 9, 32, 24, 15, 10, 1, 101, 202, 3, 8, 9, 200, 4},
	    {2, -1, 13, 11, 100, 100}, 
	    {},
	    {2, -1, 19, 16, -1, 5},
	    {2, 14, 18, 17, 131, 0},
	    {5, -1, 0, 1, 2, 3, 4, -1, -1, -1, -1, -1},
	    {5, -1, 0, 1, 2, 3, 4, 121, 121, 121, 121, 121},
	    {2, -1, 19, 20, 122, 122},
	    {2, -1, 35, 31, 203, 203},
	    {2, -1, 133, 134, 204, 204},
	    {4, -1, 25, 9, 32, 23, 133, 3, 8, 12},
	    {2, 14, 18, 17, 134, 10},
	    {2, 14, 18, 17, 136, 10},
	    {2, 14, 18, 17, 137, 0},
	}; 

	/**
	 * Null until PrepareMenu fills it; InitMenu, TickMenu and PaintMenu all index it.
	 */
	public static int [][] DEF_MENU;

	public static Image img_banner = null;
	public static Image img_select = null;
	public static Image img_back = null;
	public static Image img_gmg = null;
	public static boolean bool = false;
	public static int lock = 0;
	public static int selectx = 0;
	public static int selecty = 0;

	
	/**
	 * While it is above 1 after a return or phase choice, TickMenu lowers it by 16 per tick before
	 * acting.
	 */
	public static int rayon = 1;
	public static int menuselect;
	public static int phasemenuselect;
	public static int menutype;
	public static boolean select;
	public static boolean endend;
	public static boolean startend;
	/**
	 * Entry count of the current row, read from the row's first cell.
	 */
	public static int NbSelect;
	/**
	 * Target of the last choice; the Back handling in TickMenu also reads it and ignores Back
	 * while it equals MENU_MAIN.
	 */
	public static int GotoSelect;
	public static int phase;
	public static int bannersizey;
	public static int MenuIdt;
	public static int offx = 0;
	public static int ooffx = 0;
	public static int offtbl = 0;

	public static int startx;
	public static int starty;
	public static int destx;
	public static int desty;
	public static int nbsel;
	/**
	 * Horizontal offset of each entry, added to TAB when drawn: negative while sliding, 0 once in
	 * place.
	 */
	public static int[] menux = new int[ENTRIES];
	public static int[] menustack = new int[MAXSTACK];
	public static int sp = 0;
	/**
	 * Five ints per entry for up to 10 entries; ScreenGetSelectedMenu reads cells 1 to 4 of each
	 * group as left, top, width and height.
	 */
	public static int[] Touche_Selector = new int[10 * 5];
	
	/**
	 * Extra left offset for each later entry, so the entries arrive one after another.
	 */
	public final static int ENTRY_STAGGER = GameCanvas.width;
	public final static int TAB = GameCanvas.width / 8;
	public static int MenuSkinScroll = 0;
	
	private static int menu_angle = 18;
	private static int menu_rot = 0;
	private static int menu_dir = 0;
	public static int oldmenuselect;
	public static int menu_rayon_delta		= 50;
	public static boolean NoReset = false;
	
	public static int s_x = -1;
	public static int s_y = -1;
	public static int l_x = -1;
	public static int l_y = -1;
	public static int r_x = -1;
	public static int r_y = -1;
	
	/**
	 * Opens row menutype: clears the selection and animation flags, places the entries off-screen
	 * and picks the soft keys. phase becomes the row index, so TickMenu's sub-phase dispatch does
	 * not fire.
	 */
	public static void InitMenu(int menutype) {
		
		s_x = -1;
		s_y = -1;
		l_x = -1;
		l_y = -1;
		r_x = -1;
		r_y = -1;
		
		oldmenuselect =  -1;
		menuselect = 0;
		phasemenuselect = 0;
		select = false;
		endend = false;
		startend = false;
		
		Menu.menutype = menutype;
		NbSelect = DEF_MENU[menutype][0];

		// Example with width 240: TAB is 30, so entry 0 starts at -270 and entry 1 at -510.
		for (int i = 0; i < NbSelect; i++) {
			menux[i] =   - (GameCanvas.width + TAB + i*ENTRY_STAGGER);
		}
		
		// reset the game phase
		phase = menutype;
		// Only the main and pause rows clear the stack, which makes them roots that Back cannot
		// leave.
		if (menutype == MENU_MAIN) {
			// play background music 
			ResetStack();
			GameCanvas.Continue = false;
			GameCanvas.SetSoftKey(GameCanvas.SOFTKEY_VALID, GameCanvas.SOFTKEY_VOID);
			Audio.play(Audio.MENU, -1);	
			GameCanvas.ResumeSound = true;
		} else if(menutype == MENU_GOTO_PAUSE) {
			// The pause menu is the root during a game, so it clears the stack too: "No" in its
			// quit dialog leaves no entry behind.
			ResetStack();
			GameCanvas.SetSoftKey(GameCanvas.SOFTKEY_VALID, GameCanvas.SOFTKEY_VOID);
		} else {
			GameCanvas.SetSoftKey(GameCanvas.SOFTKEY_VALID, GameCanvas.SOFTKEY_BACK);
		}	
		
		menu_rayon_delta		= 50;
					
		GameCanvas.Resetpointer();
	}
	
	/**
	 * Rebuilds DEF_MENU as a row-by-row copy of GMG_DEF_MENU, so later writes to DEF_MENU leave
	 * both templates untouched.
	 */
	public static void PrepareMenu(boolean bMoreGamesAvailable) {
		int nLen = GMG_DEF_MENU.length;
		DEF_MENU = new int[nLen][];
		for (int i = 0; i < nLen; i++) {
			int nLen1 = GMG_DEF_MENU[i].length;
			DEF_MENU[i] = new int[nLen1];
			System.arraycopy(GMG_DEF_MENU[i], 0, DEF_MENU[i], 0, nLen1);
		}
		
		// Without more games the main row has 7 entries instead of 8; the entry with text 6 and its
		// target 202 are dropped, and the rest shift, so the targets must still line up with the
		// count.
		if (!bMoreGamesAvailable) {
			int nLen1 = NOGMG_DEF_MENU[0].length;
			DEF_MENU[0] = null;
			DEF_MENU[0] = new int[nLen1];
			System.arraycopy(NOGMG_DEF_MENU[0], 0, DEF_MENU[0], 0, nLen1);
		}
	}

	/**
	 * Sets phase and GotoSelect to the given phase, zeroes the temp fields and loads the banner
	 * and selector images only when they are absent. QuitMenu clears only the banner, so the next
	 * call reloads it. PaintMenu measures and draws img_banner.
	 */
	public static void ResetMenu(int phase) {
		tempx = tempy = mtempx = mtempy = 0;
		
		rayon = 1;
		Menu.phase = phase;
		
		GotoSelect = phase;
		
		if (img_banner == null) {
			img_banner = DataResource.loadImage( 19, 4);
		}
		
		if (img_select == null) {		
			img_select = DataResource.loadImage( 20,  4);
		}
	
		menu_rayon_delta		= 50;
		
		oldmenuselect =  -1;
		s_x = -1;
		s_y = -1;
		l_x = -1;
		l_y = -1;
		r_x = -1;
		r_y = -1;
		
		GameCanvas.Resetpointer();
	}

	public static void QuitMenu() {
		img_banner = null;
	}

	/**
	 * Advances one frame. It returns MENU_NORETURN while the menu stays up, or a 100 to 199 code
	 * once the slide-out of a returning entry ends. In a sub-phase it runs only that phase's tick,
	 * which mostly waits for Back.
	 */
	public static int TickMenu() {

		switch (phase) {
		// With no quest started, the story row is skipped and its return code given at once;
		// otherwise its two entries are shown, and both return the same code.
		case MENU_GOTO_STORY:
			if (!PlayerData.questStarted)
				{
					return MENU_RET_STORYMODE;
				}	
			break;
		case MENU_PHASE_CREDITS:
			TickCredits();
			return MENU_NORETURN;			
		case MENU_PHASE_BESTSCORES:
			TickBestScores();
			return MENU_NORETURN;
		case MENU_PHASE_MOREGAME:
			TickGMG();
			return MENU_NORETURN;
		case MENU_PHASE_HELP:
			TickHELP();
			return MENU_NORETURN;
		case MENU_PHASE_SCORES:
			TickSCORES();
			return MENU_NORETURN;
		}
		
		for (int i = 0; i < NbSelect; i++) {
			
			if (!select) {
				if (menux[i] < 0) {
					// Each tick keeps 8/20 of the offset, truncating toward zero: -270 becomes
					// -108, -43, -17, -6, -2 and then 0. The tick after that sets startend, so
					// input opens about seven ticks after entry 0 starts moving.
					menux[i] = menux[i]*8 / 20;
				} else {
					menux[i] = 0;
					startend = true;
				}
			} else {
				// Slide-out multiplies offsets that start at -1 by 4, giving -1, -4, -16, -64,
				// -256; with width 240, -256 fails the check and endend is set.
				if (Utils.Abs(menux[i]) < GameCanvas.width) {
					menux[i] = menux[i]*32 / 8;
				} else {
					endend = true;
				}
			}
		}
		
		// Input is read only once the entries have arrived and no choice is pending.
		if (!endend) {
			
			if (!select && startend) {

				// The validate soft key is folded into the pad select key, so both take the same
				// path.
				if (GameCanvas.isValid()) {
					GameCanvas.AntiUserKey = GameCanvas.KEY_PAD_VAL;
				}
				switch (GameCanvas.AntiUserKey) {
				case GameCanvas.KEY_PAD_VAL:
					// Row cells are the count, the title, NbSelect text ids and then the targets.
					// Example on the eight-entry main row with menuselect 2: the index is 8 + 2 +
					// 2 = 12, which holds 202, the more-games phase.
					GotoSelect = DEF_MENU[menutype][NbSelect + 2 + menuselect];
					if (GotoSelect != NONE) {
						select = true;
						
						for (int i = 0; i < NbSelect; i++) {
							menux[i] = -1;
						}

						// Only row targets are pushed; the main menu is a root, so it is never
						// pushed.
						if (GotoSelect < MENU_RET_STORYMODE) {
							if (GotoSelect != MENU_MAIN) {
								PushMenu(menutype);
							}
						}
						
						if (menutype == MENU_GOTO_LANG) {
							GameCanvas.InitLabelLanguage(GameCanvas.Language_String[menuselect]);
						}
					} else {				
						if (menutype == MENU_GOTO_OPTIONS) {
							switch (menuselect) {
							case 0:// SOUND
								if (GameCanvas.Game_SoundStatus) {
									GameCanvas.Game_SoundStatus = false;
									Audio.stopAllSound();
								} else {
									GameCanvas.Game_SoundStatus = true;
								}
								break;
							}
						} else if(menutype == MENU_GOTO_LANG) {
							GameCanvas.InitLabelLanguage(GameCanvas.Language_String[menuselect]);
						}
					}
					break;

				case GameCanvas.KEY_PAD_UP:
					// Up and down wrap around the ends of the row.
					menuselect--;
					if (menuselect < 0) {
						menuselect = NbSelect - 1;
					}
					break;
				case GameCanvas.KEY_PAD_DOWN:
					menuselect++;
					if (menuselect > NbSelect - 1) {
						menuselect = 0;
					}
				}		

			}
		} else {
			// After the slide-out, a return code or sub-phase waits for rayon to come down, while
			// a row target just opens that row.
			if (GotoSelect >= MENU_RET_STORYMODE) {
				if (rayon > 1) {
					rayon -= 16;
				} else {
					// Before returning, the first-run language and sound rows apply the chosen
					// entry; entry 0 turns sound on.
					if (GotoSelect < MENU_PHASE_CREDITS) {
						if(menutype == MENU_GOTO_STARTLANG) {
							GameCanvas.InitLabelLanguage(GameCanvas.Language_String[menuselect]);
						} else if (menutype == MENU_GOTO_STARTSOUND) {
							if(menuselect == 0) {
								GameCanvas.Game_SoundStatus = true;
							} else {
								GameCanvas.Game_SoundStatus = false;
							}
						}
						QuitMenu();
						return GotoSelect;
					}

					// select stays true here, so InitMenu clears it when MenuBack reopens the row.
					// phasemenuselect keeps the entry that opened the phase, and the help and
					// scores phases use it to pick their text.
					phase = GotoSelect;

					endend = false;
					phasemenuselect = menuselect;
					InitMenuPhase(phase);
				}
			} else {
				InitMenu(GotoSelect);
			}
		}
		if (startend && !select) {
			if (menutype == MENU_GOTO_STARTSOUND || menutype == MENU_GOTO_STARTLANG) {
				// back is consumed here without leaving the menu
				if (GameCanvas.isBack()) {
				}
			} else {
				// Back pops the previous row into GotoSelect and starts the slide-out; when the
				// slide-out ends, the endend branch opens that row. An empty stack yields
				// MENU_MAIN.
				if (GotoSelect != MENU_MAIN 
						&& GameCanvas.isBack()) {
					GotoSelect = PopMenu();
					select = true;
					for (int i = 0; i < NbSelect; i++) {
						menux[i] = -1;
					}
				}
			}
		}
		return MENU_NORETURN;
	}
	
	/**
	 * Draws the skin and banner, then any sub-phase content, then the title and entries.
	 */
	public static void PaintMenu(Graphics g) {

		bannersizey = MenuSkin(g);

		
		int toth = (GameCanvas.height - bannersizey - 14);
		int fh = GameCanvas.font.Fontheight() * 120 / 100;
		int lineh = GameCanvas.font.Fontheight() * 90 / 100;
		// Centres NbSelect + 1 lines of height lineh in the space below the banner; entry i sits
		// on line i + 1.
		int startY = bannersizey + (toth - ((NbSelect + 1) * lineh)) / 2;
		boolean bDrawBase = true;
		
		switch (phase) {
		case MENU_PHASE_CREDITS:
			PaintCredits(g);
			break;			
		case MENU_PHASE_BESTSCORES:

			PaintBestScores(g);
			break;
		case MENU_PHASE_MOREGAME:
			PaintGMG(g);
			break;
		case MENU_PHASE_HELP:
			PaintHELP(g);
			break;
		case MENU_PHASE_SCORES:
			PaintSCORES(g);
			break;
		}
					
		// bDrawBase is never cleared, so the title and entry list are drawn over sub-phase content
		// too, with the entries at their last slide-out offsets.
		if (bDrawBase) {

			if (DEF_MENU[menutype][1] != NONE) {
				int strIndex = DEF_MENU[menutype][1];
				GameCanvas.font.drawCenterStringIndex(g, strIndex, 0, bannersizey, GameCanvas.width, 1, false);
			}
			
			for (int i = 0; i < NbSelect; i++) {
				MenuIdt = 0;
				// On the options row, entry 0 draws the following text id when sound is off.
				if (menutype == MENU_GOTO_OPTIONS) {
					switch (i) {
					case 0: //SOUND
						if (!GameCanvas.Game_SoundStatus) {
							MenuIdt = 1;
						}
						break;
					}
				}
				GameCanvas.font.drawStringIndex(g, DEF_MENU[menutype][i +  2] + MenuIdt, TAB + menux[i], startY + lineh *(i + 1), GameCanvas.width, 1, (menuselect == i));
			}
		}
			
	}

	/**
	 * Builds the content of sub-phase menuPhase; CloseMenuPhase releases it, and MenuBack calls
	 * close and then reopens the row.
	 */
	public static void InitMenuPhase(int menuPhase) {
		switch (menuPhase) {		
		case MENU_PHASE_CREDITS:
			PaintCreditsInit();
			break;

		case MENU_PHASE_MOREGAME:
			PaintGMGInit();
			break;
		case MENU_PHASE_BESTSCORES:
			PaintBestScoresInit();
			break;
			
		case MENU_PHASE_HELP:
			PaintHELPInit();
			break;
		case MENU_PHASE_SCORES:
			PaintSCORESInit();
			break;
			
		}

	}
	
	public static void CloseMenuPhase(int menuPhase) {
		switch (menuPhase) {		
		case MENU_PHASE_CREDITS:
			PaintCreditsClose();
			break;
		case MENU_PHASE_MOREGAME:
			PaintGMGClose();
			break;
		case MENU_PHASE_BESTSCORES:
			PaintBestScoresClose();
			break;
		case MENU_PHASE_HELP:
			PaintHELPClose();
			break;
		case MENU_PHASE_SCORES:
			PaintSCORESClose();
			break;
		}
	}
	
	
	/**
	 * Sizes a window to 80 percent of the width and to the height below the banner minus 14,
	 * centres it under the banner, and fills it with the version, two newlines and the credits
	 * text.
	 */
	public static void PaintCreditsInit() {
		GameCanvas.font.DeleteStringRegion();	
		int y = GameCanvas.height - bannersizey - 14;
		int x = GameCanvas.width * 80 / 100;
		
		GameCanvas.Windows.Win_SetSize(x, y);
		GameCanvas.Windows.Win_SetPos((GameCanvas.width - x) / 2, bannersizey);
		
		String str_game_version = "";
		str_game_version = GameCanvas.GetVersion();

		char[] versionText;					
	
		versionText = GameCanvas.font.MakeReverseString(str_game_version + "\n\n");
			
		char[] creditsText = GameCanvas.font.GetStringIndex(Text.MENU_CREDITS_TEXT);
		char[] fullText = Utils.ConcatCharBuffer(versionText, creditsText);
		GameCanvas.font.CreateStringRegion(fullText, x);
		GameCanvas.Windows.Win_Activate(true); 
		
		GameCanvas.SetSoftKey(GameCanvas.SOFTKEY_VOID, GameCanvas.SOFTKEY_BACK);

	}
	
	public static void PaintCreditsClose() {
		GameCanvas.font.DeleteStringRegion();
	}
	
	public static int TickCredits() {
		MenuBack();  
		
		return -1;
	}
	
	public static void PaintCredits(Graphics g) {
		GameCanvas.Windows.Win_Draw(g, false, false);
	}
	
	public static void PaintHELPInit() {
		GameCanvas.font.Menu_Scroll_Delta = GameCanvas.font.Menu_Scroll = 0;
		int y = GameCanvas.height - bannersizey - 14;
		int x = GameCanvas.width * 80 / 100;
		
		GameCanvas.Windows.Win_SetSize(x, y);
		GameCanvas.Windows.Win_SetPos((GameCanvas.width - x) / 2, bannersizey);
		
		GameCanvas.Windows.Win_Activate(true);
		GameCanvas.font.DeleteStringRegion();
		// phasemenuselect holds the help-row entry that opened this phase: entry 1 shows the rules
		// text, and any other entry shows the controls text.
		int gameHelp = phasemenuselect == 1 ? Text.HELP_REGLES : Text.HELP_CONTROLES;
		
		GameCanvas.font.CreateStringRegion(GameCanvas.font.GetStringIndex(gameHelp), x);
		
		GameCanvas.SetSoftKey(GameCanvas.SOFTKEY_VOID, GameCanvas.SOFTKEY_BACK);
	}
	
	public static void PaintHELPClose() {
		GameCanvas.font.DeleteStringRegion();
	}
	
	/**
	 * Checks Back first, then feeds each key to two five-key sequences. A matching key advances a
	 * sequence; a mismatch resets it to step 0 without rechecking that key as step 0, so left,
	 * right, left, left on sequence A ends at step 0. Finishing A sets GameView.pendingSync and,
	 * when award flags exist, calls GameFlow.resetLevelSlots(50, true); finishing B sets
	 * GameView.titleShown.
	 */
	public static int TickHELP() {
		MenuBack();
		
		if (GameCanvas.AntiUserKey != GameCanvas.KEY_NO_KEY) {
			if (GameCanvas.AntiUserKey == cheatSeqA[cheatIdxA]) {
				System.out.println("cheat A step " + cheatIdxA);
				cheatIdxA++;
				if (cheatIdxA == cheatSeqA.length) {
					System.out.println("cheat A activated");
					GameView.pendingSync = true;
					if (PlayerData.awardedFlags != null) {
						GameFlow.resetLevelSlots(50, true);
					}
					cheatIdxA = 0;
				}
			} else {
				cheatIdxA = 0;
			}
			if (GameCanvas.AntiUserKey == cheatSeqB[cheatIdxB]) {
				System.out.println("cheat B step " + cheatIdxB);
				cheatIdxB++;
				if (cheatIdxB == cheatSeqB.length) {
					System.out.println("cheat B activated");
					GameView.titleShown = true;
					cheatIdxB = 0;
				}
			} else {
				cheatIdxB = 0;
			}
		}

		return -1;
	}

	public static void PaintHELP(Graphics g) {
		GameCanvas.Windows.Win_Draw(g, false, false);
	}

	
	/**
	 * Builds scoresText from the best-score title, a newline and three scores, each wrapped in
	 * newlines; PaintSCORESClose releases it.
	 */
	public static void PaintSCORESInit() {	

		int x = GameCanvas.width * 80 / 100;
		int y = GameCanvas.height - (bannersizey + 14);
		
		GameCanvas.Windows.Win_SetSize(x, y);
		GameCanvas.Windows.Win_SetPos((GameCanvas.width - x) / 2, bannersizey);

		GameCanvas.Windows.Win_Activate(true);
		
		GameCanvas.font.Menu_Scroll_Delta = GameCanvas.font.Menu_Scroll = 0;

		GameCanvas.font.DeleteStringRegion();
		
		scoresText = GameCanvas.font.GetStringIndex(Text.MENU_BESTSCORE);
		scoresText = GameCanvas.font.ConcatString(scoresText, GameCanvas.font.MakeReverseString("\n"));
		
		// The second entry of the scores menu shows high scores 3 to 5, otherwise 0 to 2, so
		// topScores needs at least six values.
		if (phasemenuselect != 1) {
			for(int i = 0; i < 3; i++) {
				scoresText = GameCanvas.font.ConcatString(scoresText, GameCanvas.font.MakeReverseString("\n" + PlayerData.topScores[i] + "\n"));
			}
		} else {
			for(int i = 3; i < 6; i++) {
				scoresText = GameCanvas.font.ConcatString(scoresText, GameCanvas.font.MakeReverseString("\n" + PlayerData.topScores[i] + "\n"));
			}
					
		}
		
		GameCanvas.font.CreateStringRegion(scoresText, x);
		GameCanvas.SetSoftKey(GameCanvas.SOFTKEY_VOID, GameCanvas.SOFTKEY_BACK);
	}
	
	public static void PaintSCORESClose() {
		GameCanvas.font.DeleteStringRegion();
		scoresText = null;
	}
	
	public static int TickSCORES() {
		MenuBack();
		
		return -1;
	}
	
	public static void PaintSCORES(Graphics g) {
		GameCanvas.Windows.Win_Draw(g, false, false);
	}

	public static void PaintBestScoresInit() {	
	}
	
	public static void PaintBestScoresClose() {
	}
	
	public static int TickBestScores() {
		MenuBack();
		
		return -1;
	}
	
	public static void PaintBestScores(Graphics g) {
	}
	
	/**
	 * Stops all sound and keeps ResumeSound off until PaintGMGClose. When WapLink is 1 it shows
	 * one image with only Back; any other value shows the other image with validate and Back.
	 */
	public static void PaintGMGInit() {
		GameCanvas.ResumeSound = false;
		Audio.stopAllSound();
		if (GameCanvas.WapLink == 1) {
			img_gmg = GameCanvas.LoadPng("/NoWapLink1.png");
			GameCanvas.SetSoftKey(GameCanvas.SOFTKEY_VOID, GameCanvas.SOFTKEY_BACK);
		} else {
			img_gmg = GameCanvas.LoadPng("/WapLink1.png");
			GameCanvas.SetSoftKey(GameCanvas.SOFTKEY_VALID, GameCanvas.SOFTKEY_BACK);
		}
	}
	
	public static void PaintGMGClose() {
		img_gmg = null;
		GameCanvas.ResumeSound = true;
	}

	public static int TickGMG() {
		MenuBack();  
		
		return -1;
	}
	
	public static void PaintGMG(Graphics g) {
		Utils.DrawCenterImage(g, img_gmg, GameCanvas.width, GameCanvas.height);
		
		// Validate opens WapLinkUrl only when WapLink is 2.
		if (GameCanvas.WapLink == 2 ){
			if (GameCanvas.isValid()) {
				GameCanvas.goToMIDP2Link(GameCanvas.WapLinkUrl);
			}
		}
		
	}	

	/**
	 * On Back, closes the sub-phase and reopens the row it started from, which replays the
	 * slide-in; the stack is left as it is.
	 */
	public static void MenuBack() {
		if (GameCanvas.isBack()) {
			CloseMenuPhase(phase);
			phase = menutype;
			InitMenu(phase);
		}
	}
	
	/**
	 * Returns the y just under the banner, which is 1 percent of the height plus the banner
	 * height; PaintMenu and the sub-phase windows place their content from it. The more-games
	 * phase gets a flat colour instead of the skin.
	 */
	public static int MenuSkin(Graphics g) {
		int y = ((GameCanvas.height * 1 / 100) + Utils.ImGetHeight(img_banner));
		if (phase == MENU_PHASE_MOREGAME) {
			Utils.FillRectColor(g, 0, 0, GameCanvas.width, GameCanvas.height, Const.MENU_COLOR_SCREEN);
		} else 
		{
			SkinBack(g);
			Utils.DrawCenterXImage(g, img_banner, GameCanvas.width, GameCanvas.height * 1 / 100);
		}
		
		return y;
	}

	/**
	 * Clears the screen and loads the map images on first use. It then draws the scrolling map,
	 * the overlay image at a fixed offset with its animated icons, and a pulse near the overlay.
	 */
	public static void SkinBack(Graphics g) {
		
		Utils.SetClip(g, 0, 0, GameCanvas.width, GameCanvas.height);
		Utils.FillRectColor(g, 0, 0, GameCanvas.width, GameCanvas.height, 0x3181C1);


		// main frame
		if (ImageCache.overlayImage == null)
			ImageCache.loadMapImages();
		
		int x = 87;
		int y = -109;
		MapView.drawScrollingBackground(g, 0, 0);
		Utils.DrawImage(g, ImageCache.overlayImage, x, y);
		MapView.drawAnimatedIcons(g, x, y);
		ImageCache.drawPulse(g, x + 10, y + 182);
	}

	public static void ResetStack() {
		sp = 0;
	}

	/**
	 * Once sp reaches MAXSTACK - 1, further pushes are dropped without notice, so the stack holds
	 * at most 15 rows.
	 */
	public static void PushMenu(int menuid) {
		if (sp < MAXSTACK - 1) {
			menustack[sp] = menuid;
			sp++;
		}
	}

	/**
	 * Returns the last pushed row, or MENU_MAIN when the stack is empty.
	 */
	public static int PopMenu() {
		if (sp >= 1) {
			int r = menustack[sp - 1];
			sp--;
			return r;
		}
		return MENU_MAIN;
	}

	/**
	 * Returns index when the pointer lies inside that entry's rectangle, edges included, and -1
	 * otherwise. Example: index 2 reads cells 11 to 14.
	 */
	public static int ScreenGetSelectedMenu(int index) {
		int pos = index * 5 + 1, left, top, width, height;

		left = Touche_Selector[pos++];
		top = Touche_Selector[pos++];
		width = Touche_Selector[pos++];
		height = Touche_Selector[pos];
		if (GameCanvas.Pointer_Delta_X >= left && GameCanvas.Pointer_Delta_X <= left + width
				&& GameCanvas.Pointer_Delta_Y >= top && GameCanvas.Pointer_Delta_Y <= top + height) {
			return index;
		}
		return -1;
	}
	
	public static int tempx = 0;
	public static int tempy = 0;	
	public static int mtempx = 0;
	public static int mtempy = 0;
	
	public static char[] scoresText;
	/**
	 * Key sequences checked by TickHELP; each index counts how many keys in a row have matched its
	 * sequence so far.
	 */
	public static int[] cheatSeqA = { GameCanvas.KEY_PAD_LEFT, GameCanvas.KEY_PAD_RIGHT, GameCanvas.KEY_PAD_LEFT, GameCanvas.KEY_PAD_RIGHT, GameCanvas.KEY_PAD_VAL };
	public static int cheatIdxA = 0;
	public static int[] cheatSeqB = { GameCanvas.KEY_PAD_DOWN, GameCanvas.KEY_PAD_UP, GameCanvas.KEY_PAD_DOWN, GameCanvas.KEY_PAD_UP, GameCanvas.KEY_PAD_VAL };
	public static int cheatIdxB = 0;
}
