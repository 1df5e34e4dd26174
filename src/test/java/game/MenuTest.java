/*
 * Drives the game MIDlet through Emu from boot to the main menu and its sub-screens, pressing keys
 * on the canvas and reading the game's statics by reflection. Each test calls start, which points
 * Emu's drawing at the screen image so pixels() can read each frame back, and swaps menu music
 * player 0 for a proxy whose state lands in music[0]. restart reuses the same MIDlet and record
 * stores, clears the in-memory top scores, and stubs the music again, so what a test sees after it
 * comes from saved records. Navigation helpers (toMenu, sel, keys, statesUntil) advance frames by
 * hand because Emu stops the game's timer.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Start, language, sound, menus, help, scores, credits, more games and quit, played through the
 * MIDlet's keys. States: 1 logo, 11 second logo, 0 init, 6 language, 7 sound, 5 splash, 4 menu,
 * 2 game. A second start is destroyApp(true) then startApp on the same MIDlet and record stores.
 */
public class MenuTest {
	/**
	 * Key codes as the canvas receives them; digit keys are passed as their character codes
	 * instead, such as '5' and '8'.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -6, OK = -7;
	/**
	 * Frame buffer for every paint once start has replaced Emu's graphics with this image's;
	 * pixels() reads it.
	 */
	Image screen;
	/**
	 * Kept in an array so the anonymous proxy handler can write it; 400 and 300 are the values
	 * MIDP's Player uses for STARTED and PREFETCHED, the states a player is in after start and
	 * stop.
	 */
	int[] music = {0}; // state of the menu music player stand-in (400 = started)

	/**
	 * Emu.start has already stopped the timer, so no frame is drawn before the graphics swap and
	 * the music stub are in place.
	 */
	Emu start(String jad) throws Exception {
		Emu e = Emu.start(jad);
		screen = Image.createImage(176, 220);
		e.g = screen.getGraphics();
		fakeMusic(e);
		return e;
	}

	/** Headless has no sound device: player 0 (the menu music) becomes a stand-in that keeps its state. */
	void fakeMusic(Emu e) throws Exception {
		// Reset so a test sees 0 until the game itself calls start on the stub.
		music[0] = 0;
		// Player is resolved through the MIDlet's class loader so the proxy implements the same
		// interface the game's code casts to.
		Class<?> player = Class.forName("javax.microedition.media.Player", false, e.loader);
		Object p = Proxy.newProxyInstance(e.loader, new Class<?>[] {player}, new InvocationHandler() {
			public Object invoke(Object o, Method m, Object[] a) {
				String n = m.getName();
				// Only start and stop change the recorded state; every other call leaves it as it
				// was.
				if (n.equals("start")) music[0] = 400;
				if (n.equals("stop")) music[0] = 300;
				Class<?> r = m.getReturnType();
				// getState reports the recorded state; int and long returns get zero so a caller
				// unboxing them does not hit a null, and anything else returns null.
				return n.equals("getState") ? (Object) music[0] : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : null;
			}
		});
		((Object[]) e.get("SoundManager", "players"))[0] = p;
	}

	/** From any boot state to the main menu: first language, sound on (or off), press 5. */
	void toMenu(Emu e, boolean sound) throws Exception {
		// Polls for the sound prompt (state 7) for up to 300 frames, accepting the language prompt
		// (state 6) on the way if it appears; after a restart with a saved language it does not.
		for (int i = 0; i < 300 && e.num("GameCanvas", "GameState") != 7; i++) {
			if (e.num("GameCanvas", "GameState") == 6) sel(e);
			e.frames(1);
		}
		e.frames(15);
		// DOWN moves from the first prompt entry to the second;
		// soundPromptAndOptionsSwitchTheMusic shows this leaves Game_SoundStatus false and the
		// music unstarted.
		if (!sound) e.key(DOWN, 2);
		sel(e);
		assertTrue(e.until("GameCanvas", "GameState", 5, 50));
		// The splash (state 5) waits for '5'; one frame after the release the menu (state 4) must
		// be up.
		e.key('5', 1);
		assertTrue(e.until("GameCanvas", "GameState", 4, 5));
		e.frames(15);
	}

	/**
	 * Draws 15 frames, presses FIRE for one frame, releases it, then draws 20 more; tests read the
	 * new state right after.
	 */
	void sel(Emu e) throws Exception {
		e.frames(15);
		e.key(FIRE, 20);
	}

	void keys(Emu e, int... codes) throws Exception {
		// Each code is a full press and release followed by 3 frames, enough for the cursor moves
		// the tests check next.
		for (int c : codes) e.key(c, 3);
	}

	/** States seen, without repeats, until the given one. */
	List<Integer> statesUntil(Emu e, int last) throws Exception {
		// A state is recorded only when it differs from the last one recorded, so the list gives
		// the order of changes, not how many frames each lasted; it stops once the target is
		// recorded or after 300 frames.
		List<Integer> seen = new ArrayList<Integer>();
		for (int i = 0; i < 300 && (seen.isEmpty() || seen.get(seen.size() - 1) != last); i++) {
			int s = e.num("GameCanvas", "GameState");
			if (seen.isEmpty() || seen.get(seen.size() - 1) != s) seen.add(s);
			e.frames(1);
		}
		return seen;
	}

	/** A new start of the same MIDlet on the same record stores (statics as a new run has them). */
	void restart(Emu e) throws Exception {
		e.midlet.getClass().getMethod("destroyApp", boolean.class).invoke(e.midlet, true);
		// With topScores emptied before startApp, any scores seen afterwards must have been loaded
		// back from the record store.
		e.set("PlayerData", "topScores", new int[6]);
		e.midlet.getClass().getMethod("startApp").invoke(e.midlet);
		// The canvas is read again after startApp and its timers stopped, as Emu.start does, so
		// frames still come only from paint calls.
		e.canvas = e.get("AppBase", "canvas");
		e.call(e.canvas, "stopTimers");
		Thread.sleep(300);
		fakeMusic(e);
	}

	String label(Emu e, int id) throws Exception {
		Object font = e.get("GameCanvas", "font");
		// Menu and screen labels are compared by text id through the font's ReturnString.
		return (String) font.getClass().getMethod("ReturnString", int.class).invoke(font, id);
	}

	/** The lines of the window text, turned back from glyph codes into text. */
	String window(Emu e) throws Exception {
		Object font = e.get("GameCanvas", "font");
		// TEXTE holds the window's lines as glyph codes and ReverseString maps a code back to its
		// character; each line ends with '|', so an empty line shows as "||".
		String rev = (String) font.getClass().getField("ReverseString").get(font);
		StringBuilder sb = new StringBuilder();
		for (char[] line : (char[][]) e.get("BitmapFont", "TEXTE")) {
			for (char c : line) sb.append(rev.charAt(c));
			sb.append('|');
		}
		return sb.toString();
	}

	int[] pixels() {
		int[] px = new int[176 * 220];
		// Row-major ARGB copy of the 176x220 screen: pixel (x, y) is at index y * 176 + x.
		screen.getRGB(px, 0, 176, 0, 0, 176, 220);
		return px;
	}

	@Test
	public void startGoesLogoLanguageSoundSplashMenuAndASecondStartSkipsLanguage() throws Exception {
		Emu e = start(null);
		assertNotNull(e.get("GameCanvas", "img_logo"));
		// A first run passes through logo, second logo and init before asking the language.
		assertEquals(Arrays.asList(1, 11, 0, 6), statesUntil(e, 6));
		sel(e);
		assertEquals(7, e.num("GameCanvas", "GameState"));
		sel(e);
		assertEquals(5, e.num("GameCanvas", "GameState"));
		// Eight frames are hashed; more than one distinct hash means the splash changes from frame
		// to frame.
		Set<Integer> looks = new HashSet<Integer>();
		for (int i = 0; i < 8; i++) {
			e.frames(1);
			looks.add(Arrays.hashCode(pixels()));
		}
		assertTrue("press 5 flashes", looks.size() > 1);
		// Sound was accepted but the music has not started before the menu opens.
		assertEquals(0, music[0]);
		e.key('5', 2);
		assertEquals(4, e.num("GameCanvas", "GameState"));
		assertEquals(0, e.num("Menu", "menutype"));
		assertEquals("menu music", 400, music[0]);

		restart(e);
		// The second start goes straight from init to the sound prompt.
		assertEquals(Arrays.asList(1, 11, 0, 7), statesUntil(e, 7));
	}

	@Test
	public void theFontLoadsTheSameFromAStreamThatGivesAFewBytesPerRead() throws Exception {
		Emu e = start(null);
		Object font = e.get("GameCanvas", "font");
		Object trickled = font.getClass().newInstance();
		// Each read hands back at most 3 bytes, so loadFontMap must keep reading until its buffers
		// are full; its map and image pixels must then match the canvas font's.
		InputStream in = new FilterInputStream(e.loader.getResourceAsStream("font.bin")) {
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 3));
			}
		};
		Method load = font.getClass().getDeclaredMethod("loadFontMap", DataInputStream.class);
		load.setAccessible(true);
		load.invoke(trickled, new DataInputStream(in));
		Field map = e.field("BitmapFont", "m_characterMap");
		Field image = e.field("BitmapFont", "m_fontImage");
		assertArrayEquals((byte[][]) map.get(font), (byte[][]) map.get(trickled));
		Image want = (Image) image.get(font), got = (Image) image.get(trickled);
		assertNotNull(got);
		int[] a = new int[want.getWidth() * want.getHeight()], b = new int[got.getWidth() * got.getHeight()];
		want.getRGB(a, 0, want.getWidth(), 0, 0, want.getWidth(), want.getHeight());
		got.getRGB(b, 0, got.getWidth(), 0, 0, got.getWidth(), got.getHeight());
		assertArrayEquals(a, b);
	}

	@Test
	public void aShortPreferenceRecordIsNoSavedStartSoTheLanguageIsAskedAgain() throws Exception {
		Emu e = start(null);
		// The four bytes are what DataOutputStream.writeUTF writes for "FR"; the language from it
		// is taken, yet the prompt still appears.
		assertEquals(true, e.run("RecordStoreHelper", "writeRecord", new Class[] {String.class, byte[].class},
				new Object[] {"RMS", new byte[] {0, 2, 'F', 'R'}}));
		restart(e);
		assertEquals(Arrays.asList(1, 11, 0, 6), statesUntil(e, 6));
		assertEquals("FR", e.get("GameCanvas", "Game_Lang"));
	}

	@Test
	public void languageFromFirstRunAndOptionsIsAppliedSavedAndLoadedAtNextStart() throws Exception {
		Emu e = start(null);
		assertTrue(e.until("GameCanvas", "GameState", 6, 200));
		e.frames(15);
		// DOWN and '8' move two entries down the language list; selecting sets Game_Lang to "DE"
		// and leads to the sound prompt.
		keys(e, DOWN, '8');
		sel(e);
		assertTrue(e.until("GameCanvas", "GameState", 7, 20));
		assertEquals("DE", e.get("GameCanvas", "Game_Lang"));
		toMenu(e, true);
		// Main menu entry 2 is Options (menutype 3); its second entry opens the language list
		// (menutype 5).
		keys(e, DOWN, DOWN);
		sel(e);
		keys(e, DOWN);
		sel(e);
		assertEquals(5, e.num("Menu", "menutype"));
		Object before = e.get("GameCanvas", "RText");
		keys(e, UP);
		sel(e);
		assertEquals("IT", e.get("GameCanvas", "Game_Lang"));
		// Choosing a language replaces the RText array, and label 4 is then read from the new one.
		assertNotSame("labels reloaded", before, e.get("GameCanvas", "RText"));
		assertEquals("Italiano", label(e, 4));
		assertEquals(5, e.num("Menu", "menutype"));

		restart(e);
		assertFalse(statesUntil(e, 7).contains(6));
		assertEquals("IT", e.get("GameCanvas", "Game_Lang"));
	}

	@Test
	public void soundPromptAndOptionsSwitchTheMusic() throws Exception {
		Emu e = start(null);
		// Sound declined at the prompt, so the menu opens silent.
		toMenu(e, false);
		assertEquals(false, e.get("GameCanvas", "Game_SoundStatus"));
		assertEquals("no music", 0, music[0]);
		keys(e, DOWN, DOWN);
		sel(e);
		assertEquals(3, e.num("Menu", "menutype"));
		int[] off = pixels();
		// FIRE on the first Options entry toggles the sound; the redrawn screen must differ from
		// before.
		e.key(FIRE, 2);
		assertEquals(true, e.get("GameCanvas", "Game_SoundStatus"));
		int[] on = pixels();
		assertFalse("label shows on", Arrays.equals(off, on));
		e.key(BACK, 20);
		assertEquals(0, e.num("Menu", "menutype"));
		// Back on the main menu, music with sound turned on is started.
		assertEquals("music on the main menu", 400, music[0]);
		keys(e, DOWN, DOWN);
		sel(e);
		e.key(FIRE, 2);
		assertEquals(false, e.get("GameCanvas", "Game_SoundStatus"));
		assertEquals("music stopped", 300, music[0]);
		assertFalse("label shows off", Arrays.equals(on, pixels()));
	}

	@Test
	public void menusWrapOpenAndGoBackToTheMenuThatOpenedThem() throws Exception {
		Emu e = start(null);
		toMenu(e, true);
		String[] entries = new String[7];
		// Row 0 of DEF_MENU keeps its entry count at index 0 and its label ids from index 2.
		int[] row = ((int[][]) e.get("Menu", "DEF_MENU"))[0];
		for (int i = 0; i < 7; i++) entries[i] = label(e, row[2 + i]);
		assertArrayEquals(new String[] {"Play", "Survival", "Options", "Help", "Scores", "Credits", "Quit"}, entries);
		assertEquals(7, row[0]);
		// UP on the first entry wraps to the last (6), and '8' on the last wraps to the first.
		keys(e, UP);
		assertEquals(6, e.num("Menu", "menuselect"));
		keys(e, '8');
		assertEquals(0, e.num("Menu", "menuselect"));
		keys(e, DOWN, DOWN);
		sel(e);
		assertEquals(3, e.num("Menu", "menutype"));
		keys(e, DOWN);
		sel(e);
		assertEquals(5, e.num("Menu", "menutype"));
		// Each BACK returns one level: language list to Options, Options to the main menu.
		e.key(BACK, 20);
		assertEquals(3, e.num("Menu", "menutype"));
		e.key(BACK, 20);
		assertEquals(0, e.num("Menu", "menutype"));
		keys(e, DOWN);
		sel(e);
		assertEquals("Survival starts a game", 2, e.num("GameCanvas", "GameState"));
		assertEquals(101, e.num("GameCanvas", "Type_Game"));
	}

	@Test
	public void helpPagesOpenScrollGoBackAndTheirKeySequencesWork() throws Exception {
		Emu e = start(null);
		toMenu(e, true);
		keys(e, DOWN, DOWN, DOWN);
		sel(e);
		assertEquals(8, e.num("Menu", "menutype"));
		sel(e);
		assertEquals(203, e.num("Menu", "phase"));
		assertTrue(window(e).startsWith("Left/Right or 4/6:"));
		e.key(BACK, 20);
		assertEquals(8, e.num("Menu", "phase"));
		String[] text = (String[]) e.get("GameCanvas", "RText");
		// Doubling text 33 five times leaves 32 copies, taller than the window, so holding DOWN
		// for 10 frames must move Menu_Scroll past 10 and a single UP moves it back.
		for (int i = 0; i < 5; i++) text[33] = text[33] + text[33]; // rules taller than the window
		keys(e, DOWN);
		sel(e);
		assertEquals(203, e.num("Menu", "phase"));
		assertTrue(window(e).startsWith("Bounce the ball"));
		e.canvas.getClass().getMethod("keyPressed", int.class).invoke(e.canvas, DOWN);
		e.frames(10);
		e.canvas.getClass().getMethod("keyReleased", int.class).invoke(e.canvas, DOWN);
		e.frames(20);
		int scrolled = e.num("BitmapFont", "Menu_Scroll");
		assertTrue(scrolled > 10);
		e.key(UP, 20);
		assertTrue(e.num("BitmapFont", "Menu_Scroll") < scrolled);

		// Each key sequence is typed on the help page; the first sets titleShown, the second
		// pendingSync, and after the second the game started from Play finds level 49 unlocked
		// with all three award bits set.
		keys(e, OK, DOWN, UP, DOWN, UP, FIRE);
		assertEquals(true, e.get("GameView", "titleShown"));
		assertEquals(false, e.get("GameView", "pendingSync"));
		keys(e, LEFT, RIGHT, LEFT, RIGHT, FIRE);
		assertEquals(true, e.get("GameView", "pendingSync"));
		e.key(BACK, 20);
		e.key(BACK, 20);
		sel(e); // Play: once the adventure has loaded its saved progress, every level is open
		// Frames run until GameFlow.state reaches 1792 or higher, the values the adventure's
		// states take from its intro dialog onward.
		for (int i = 0; i < 400 && e.num("GameFlow", "state") < 1792; i++) {
			e.frames(1);
		}
		assertEquals(2, e.num("GameCanvas", "GameState"));
		assertEquals(false, e.run("LevelData", "isLevelLocked", new Class[] {int.class}, new Object[] {49}));
		assertEquals(7, ((short[]) e.get("PlayerData", "awardedFlags"))[49] & 7);
	}

	@Test
	public void scoresShowTheSavedTopScoresRightAfterAStart() throws Exception {
		Emu e = start(null);
		// Table 0 gets 500 and 300, table 1 gets 700; saving then restarting means the Scores
		// screen shows what was read back.
		e.run("PlayerData", "addHiscore", new Class[] {int.class, int.class}, new Object[] {500, 0});
		e.run("PlayerData", "addHiscore", new Class[] {int.class, int.class}, new Object[] {300, 0});
		e.run("PlayerData", "addHiscore", new Class[] {int.class, int.class}, new Object[] {700, 1});
		e.run("PlayerData", "saveToRecords", new Class[0], new Object[0]);
		restart(e);
		toMenu(e, true);
		// Three UPs from Play wrap to entry 4, Scores (menutype 9); each table then opens in phase
		// 204 with three rows, zero where no score was added.
		keys(e, UP, UP, UP);
		sel(e);
		assertEquals(9, e.num("Menu", "menutype"));
		sel(e);
		assertEquals(204, e.num("Menu", "phase"));
		assertEquals("Best scores|500|300|0|", window(e).replace("||", "|"));
		e.key(BACK, 20);
		keys(e, DOWN);
		sel(e);
		assertEquals("Best scores|700|0|0|", window(e).replace("||", "|"));
		e.key(BACK, 20);
		assertEquals(9, e.num("Menu", "phase"));
	}

	@Test
	public void creditsShowTheNameAndVersionFromTheJadThenTheCredits() throws Exception {
		String jar = System.getProperty("midlet.jar");
		// The JAD sits beside the jar with the same name; its last four characters ".jar" become
		// ".jad".
		String jad = jar.substring(0, jar.length() - 4) + ".jad";
		Properties p = new Properties();
		p.load(new FileReader(jad));
		Emu e = start(jad);
		toMenu(e, true);
		// Two UPs from Play wrap to Credits; the window starts with the JAD's name, "V" and
		// version, an empty line, then the first line of credits text 22.
		keys(e, UP, UP);
		sel(e);
		assertEquals(200, e.num("Menu", "phase"));
		String credits = label(e, 22);
		assertTrue(window(e).startsWith(p.getProperty("MIDlet-Name") + "|V" + p.getProperty("MIDlet-Version") + "||"
				+ credits.substring(0, credits.indexOf('\n')) + "|"));
		e.key(BACK, 20);
		assertEquals(0, e.num("Menu", "phase"));
	}

	@Test
	public void moreGamesOpensTheWapLinkOrShowsThePageWithoutLink() throws Exception {
		final List<String> urls = new ArrayList<String>();
		final CountDownLatch asked = new CountDownLatch(1);
		// The emulator posts the request for the link as a message; only messages mentioning the
		// link's host are kept.
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				if (text.contains("example.com")) {
					urls.add(text);
					asked.countDown();
				}
			}
		});
		for (String link : new String[] {"no", "example.com/games"}) {
			File jad = File.createTempFile("wb2", ".jad");
			jad.deleteOnExit();
			FileWriter w = new FileWriter(jad);
			w.write("MIDlet-Name: WB2Deluxe\nMIDlet-Version: 1.0.0\nWAP-LINK: " + link + "\n");
			w.close();
			Emu e = start(jad.getPath());
			toMenu(e, true);
			// With a WAP-LINK in the JAD, main menu entry 2 shows label 6; opening it shows phase
			// 202 and stops the music.
			assertEquals(label(e, 6), label(e, ((int[][]) e.get("Menu", "DEF_MENU"))[0][4]));
			keys(e, DOWN, DOWN);
			sel(e);
			assertEquals(202, e.num("Menu", "phase"));
			assertNotNull(e.get("Menu", "img_gmg"));
			assertEquals("music stopped", 300, music[0]);
			if (link.equals("no")) {
				// With WAP-LINK "no" there is no left soft key (-1), OK and FIRE leave the page in
				// place, and BACK returns to the menu with music restarted.
				assertEquals(-1, e.num("GameCanvas", "SoftKeyLeft"));
				keys(e, OK, FIRE);
				assertEquals(202, e.num("Menu", "phase"));
				assertNotNull(e.get("WB2Deluxe", "gamecanvas"));
				e.key(BACK, 20);
				assertEquals(0, e.num("Menu", "phase"));
				assertEquals(400, music[0]);
			} else {
				assertEquals(0, e.num("GameCanvas", "SoftKeyLeft"));
				// With a link, the OK soft key (0) sends it to the platform and the MIDlet ends.
				e.key(OK, 0);
				assertTrue(asked.await(10, TimeUnit.SECONDS));
				assertTrue(urls.get(0).endsWith("URL: http://example.com/games"));
				assertNull("the MIDlet ends", e.get("WB2Deluxe", "gamecanvas"));
			}
		}
		// Only the run with a link produced a message.
		assertEquals(1, urls.size());
	}

	@Test
	public void quitAsksThenNoReturnsAndYesEndsTheMidlet() throws Exception {
		Emu e = start(null);
		toMenu(e, true);
		// UP from Play wraps to Quit, whose confirm menu (menutype 4) takes its title from row 4
		// of DEF_MENU; its second entry returns to the main menu.
		keys(e, UP);
		sel(e);
		assertEquals(4, e.num("Menu", "menutype"));
		assertEquals("Are you sure?", label(e, ((int[][]) e.get("Menu", "DEF_MENU"))[4][1]));
		keys(e, DOWN);
		sel(e);
		assertEquals(0, e.num("Menu", "menutype"));
		keys(e, UP);
		sel(e);
		// Emu has stopped the real timer, so a new daemon Timer is put in its place to see whether
		// quitting clears it.
		e.field("RepaintCanvas", "timer").set(e.canvas, new Timer(true));
		e.frames(15);
		e.key(FIRE, 0);
		for (int i = 0; i < 30 && e.get("WB2Deluxe", "gamecanvas") != null; i++) {
			e.frames(1);
		}
		assertNull("destroyApp ran", e.get("WB2Deluxe", "gamecanvas"));
		assertNull("timer stopped", e.field("RepaintCanvas", "timer").get(e.canvas));
		assertTrue("notifyDestroyed", MIDletBridge.getCurrentMIDlet() != e.midlet);
	}

	@Test
	public void bitmapFontTextDrawsArabicRunsReversedAndSitsAboveABottomAnchor() throws Exception {
		Emu e = start(null);
		// a 3x4 glyph each: alef red, beh blue
		Image glyphs = Image.createImage(6, 4);
		Graphics gg = glyphs.getGraphics();
		gg.setColor(0xFF0000);
		gg.fillRect(0, 0, 3, 4);
		gg.setColor(0x0000FF);
		gg.fillRect(3, 0, 3, 4);
		Class<?> fontClass = Class.forName("game.GameFont", true, e.loader);
		Class<?> infoClass = Class.forName("game.ImageInfo", true, e.loader);
		Object font = fontClass.getMethod("createDefault").invoke(null);
		Hashtable<Character, Object> table = new Hashtable<Character, Object>();
		for (int i = 0; i < 2; i++) {
			Object info = infoClass.newInstance();
			infoClass.getField("left").set(info, (short) (3 * i));
			infoClass.getField("width").set(info, (short) 3);
			infoClass.getField("height").set(info, (short) 4);
			table.put((char) (0x0627 + i), info);
		}
		fontClass.getField("useBitmap").set(font, true);
		fontClass.getField("image").set(font, glyphs);
		fontClass.getField("glyphs").set(font, table);
		e.field("GameFont", "height").set(font, 4);
		e.run("GfxUtil", "setCurrentFont", new Class[] {fontClass}, new Object[] {font});
		Graphics g = screen.getGraphics();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 176, 220);
		Class<?>[] types = {Graphics.class, String.class, int.class, int.class, int.class};
		e.run("GfxUtil", "drawText", types, new Object[] {g, "\u0627\u0628", 10, 20, Graphics.TOP | Graphics.LEFT});
		e.run("GfxUtil", "drawText", types, new Object[] {g, "\u0627", 10, 40, Graphics.BOTTOM | Graphics.LEFT});
		int[] px = pixels();
		// The two-letter run is drawn right to left from x 10: the second letter, blue, takes x
		// 10..12 and the first, red, starts at x 13.
		assertEquals("beh first", 0x0000FF, px[20 * 176 + 10] & 0xFFFFFF);
		assertEquals("then alef", 0xFF0000, px[20 * 176 + 13] & 0xFFFFFF);
		// With the bottom anchor at y 40, the 4-pixel glyph covers rows 36..39, leaving row 40
		// white.
		assertEquals("top row", 0xFF0000, px[36 * 176 + 10] & 0xFFFFFF);
		assertEquals("nothing below the anchor", 0xFFFFFF, px[40 * 176 + 10] & 0xFFFFFF);
	}
}
