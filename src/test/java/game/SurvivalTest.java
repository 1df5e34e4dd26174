package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * Survival (quick game), pause and resume, quitting a running game and the MIDlet life cycle,
 * played through the real MIDlet: menu keys, the pause soft key, and the host's lifecycle calls.
 */
public class SurvivalTest {
	/**
	 * GAME and MENU are compared with GameCanvas.GameState, PAUSE_MENU with Menu.menutype.
	 */
	static final int GAME = 2, MENU = 4, PAUSE_MENU = 10;

	/** Boots to the main menu. */
	static Emu boot() throws Exception {
		Emu e = Emu.start();
		toMenu(e);
		return e;
	}

	/** Select through language, sound and splash until the main menu shows. */
	static void toMenu(Emu e) throws Exception {
		// States 5, 6 and 7 wait for select, and the others advance on frames alone. The 600 cap
		// keeps a stuck boot from hanging the test, and the asserts below then fail instead.
		for (int i = 0; i < 600 && !(state(e) == MENU && e.num("Menu", "menutype") == 0); i++) {
			int s = state(e);
			if (s == 5 || s == 6 || s == 7) {
				e.key(-5, 5);
			} else {
				e.frames(1);
			}
		}
		e.frames(20);
		assertEquals(MENU, state(e));
		assertEquals(0, e.num("Menu", "menutype"));
	}

	static int state(Emu e) throws Exception {
		return e.num("GameCanvas", "GameState");
	}

	/** Moves the menu cursor down to entry k and selects it. */
	static void pick(Emu e, int k) throws Exception {
		// This only presses down, so the cursor must start at or above entry k. If menuselect
		// never reaches k within 40 presses, whatever entry is under the cursor gets selected.
		for (int i = 0; i < 40 && e.num("Menu", "menuselect") != k; i++) {
			e.key(-2, 1);
		}
		e.key(-5, 20);
	}

	/** Main menu → Survival, until the level's play state (1025) runs. */
	static void survival(Emu e) throws Exception {
		pick(e, 1);
		assertTrue(e.until("GameFlow", "state", 1025, 200));
		assertEquals(GAME, state(e));
	}

	/** Waits out the 3-2-1 freeze, skips the reveal and launches a ball with select. */
	static void launch(Emu e) throws Exception {
		// The sleep lets real time pass between frames so the freeze can run out. 100 rounds of 50
		// ms cap the wait at about 5 s.
		for (int i = 0; i < 100 && (Boolean) e.get("GameView", "freezeActive"); i++) {
			Thread.sleep(50);
			e.frames(1);
		}
		// Select is pressed repeatedly because the first press may only skip the reveal. The cap
		// is 40 presses, about 4 s.
		for (int i = 0; i < 40 && e.num("GameView", "activeCount") == 0; i++) {
			e.key(-5, 1);
			Thread.sleep(100);
		}
		assertEquals(1, e.num("GameView", "activeCount"));
	}

	/** After a clear: the random setup (770) and the next level's play state. */
	static void nextLevel(Emu e) throws Exception {
		assertTrue(e.until("GameFlow", "state", 770, 400));
		assertTrue(e.until("GameFlow", "state", 1025, 50));
		assertFalse((Boolean) e.get("GameBoard", "bonusLevel"));
	}

	/** Pause soft key, then the pause menu's "Main menu" entry and "yes". */
	static void quit(Emu e) throws Exception {
		e.key(-6, 20);
		pick(e, 3);
		assertEquals(12, e.num("Menu", "menutype"));
		pick(e, 0);
		e.frames(20);
	}

	static long gameTime(Emu e) throws Exception {
		return (Long) e.run("ScreenSize", "getGameTime", new Class[0], new Object[0]);
	}

	/**
	 * Stands in for hitting every brick: empties the board with the given level score. The ball
	 * in flight is then steered onto the paddle, which hands it back to the stock.
	 */
	static void clearBoard(Emu e, int levelScore) throws Exception {
		for (short[] layer : (short[][]) e.get("GameBoard", "tileGrid")) {
			Arrays.fill(layer, (short) 0);
		}
		// No brick was hit, so the level's points are added to targetScore by hand.
		e.set("GameView", "targetScore", e.num("GameView", "targetScore") + levelScore);
		steer(e, 1);
	}

	/** Holds left/right toward (1) or away from (-1) the ball until no ball is in flight. */
	static void steer(Emu e, int toward) throws Exception {
		for (int i = 0; i < 5000 && e.num("GameView", "activeCount") > 0; i++) {
			int[] state = (int[]) e.get("GameBoard", "ballState");
			int[] x = (int[]) e.get("GameBoard", "ballX");
			int want = 0;
			for (int b = 0; b < state.length; b++) {
				if (state[b] != 0) {
					// For toward = 1, ball x 2000 and paddle x 1000 give d = 1000, so -4 is held.
					// For toward = -1 the same positions give d = -1000, so -3 is held. Within 600
					// the paddle stays put when steering toward the ball and holds -3 when
					// steering away. With several balls in flight, the last one decides.
					int d = toward * (x[b] - e.num("GameBoard", "paddleX"));
					want = d > 600 ? -4 : d < -600 ? -3 : toward < 0 ? -3 : 0;
				}
			}
			e.hold(want);
			e.frames(1);
		}
		// Releases the key so it is not still held during the steps that follow.
		e.hold(0);
		assertEquals(0, e.num("GameView", "activeCount"));
	}

	static Object game(Emu e) throws Exception {
		Object gc = e.get("WB2Deluxe", "gamecanvas");
		// The game object is a field of the canvas instance, so it is read by reflection from the
		// object that gamecanvas holds.
		Field f = gc.getClass().getDeclaredField("game");
		f.setAccessible(true);
		return f.get(gc);
	}

	/** True when the repaint timer draws frames by itself (GameCanvas.CurrentTick moves). */
	static boolean ticking(Emu e) throws Exception {
		// The first sleep lets frames already due pass. A tick counter that stays still for the
		// next 400 ms counts as not ticking.
		Thread.sleep(150);
		int tick = e.num("GameCanvas", "CurrentTick");
		Thread.sleep(400);
		return e.num("GameCanvas", "CurrentTick") != tick;
	}

	@Test
	public void survivalCarriesBallsAndScoreToTheFinalDialogAndTopScores() throws Exception {
		Emu e = boot();
		survival(e);
		assertEquals(101, e.num("GameCanvas", "Type_Game"));
		assertEquals(5, e.num("GameView", "ballsLeft"));
		assertEquals(0, e.num("GameView", "targetScore"));
		assertFalse((Boolean) e.get("GameBoard", "bonusLevel"));
		int lane = e.num("GameModeHolder", "lane");
		assertTrue(lane == 1 || lane == 2);
		launch(e);
		assertEquals(4, e.num("GameView", "ballsLeft"));
		clearBoard(e, 700);
		// cleared: the ball in flight goes back to the stock and the next random level starts
		nextLevel(e);
		assertEquals(5, e.num("GameView", "ballsLeft"));
		assertEquals(700, e.num("GameView", "targetScore"));
		launch(e);
		clearBoard(e, 200);
		nextLevel(e);
		assertEquals(900, e.num("GameView", "runningScore")); // added once, not doubled
		assertEquals(900, e.num("GameView", "targetScore"));
		// 50 more points on this level, then the last ball is gone
		e.set("GameView", "targetScore", 950);
		e.set("GameView", "ballsLeft", (short) 0);
		assertTrue(e.until("GameFlow", "state", 1280, 20));
		e.frames(5);
		assertEquals(950, e.num("PlayerData", "totalScore"));
		assertEquals(950, ((int[]) e.get("PlayerData", "topScores"))[3]);
		assertEquals(0, ((int[]) e.get("PlayerData", "topScores"))[0]);
		e.key(-5, 20);
		assertEquals(MENU, state(e));
		assertEquals(0, e.num("Menu", "menutype"));
	}

	@Test
	public void pauseStopsSoundAndContinueResumesAfterTheFreezeWithTheClockWhereItStopped() throws Exception {
		Emu e = boot();
		survival(e);
		launch(e);
		// Set to true first, so the false read after the pause shows that pausing switched the
		// loop sound off.
		e.set("Audio", "bSoundLoop", true);
		long before = gameTime(e);
		long wall = System.currentTimeMillis();
		e.key(-6, 20);
		assertEquals(MENU, state(e));
		assertEquals(PAUSE_MENU, e.num("Menu", "menutype"));
		assertFalse((Boolean) e.get("Audio", "bSoundLoop"));
		// A copy is taken so the comparison after Continue does not read the same changing array
		// twice.
		int[] ballY = ((int[]) e.get("GameBoard", "ballY")).clone();
		Thread.sleep(1500);
		pick(e, 1); // Options, then back
		assertEquals(3, e.num("Menu", "menutype"));
		e.key(-6, 20);
		assertEquals(PAUSE_MENU, e.num("Menu", "menutype"));
		pick(e, 2); // Help, a help page, back twice
		assertEquals(8, e.num("Menu", "menutype"));
		pick(e, 0);
		assertEquals(203, e.num("Menu", "phase"));
		e.key(-6, 20);
		e.key(-6, 20);
		assertEquals(PAUSE_MENU, e.num("Menu", "menutype"));
		pick(e, 0); // Continue
		assertEquals(GAME, state(e));
		assertTrue((Boolean) e.get("GameView", "freezeActive"));
		assertTrue(Arrays.equals(ballY, (int[]) e.get("GameBoard", "ballY")));
		e.key(-6, 20); // paused again during the freeze, then Continue
		pick(e, 0);
		assertEquals(GAME, state(e));
		launch(e); // the freeze lifts by itself; the ball is still in flight
		long after = gameTime(e);
		// Over 4.5 s of wall time passed in pauses and freezes, yet the game clock moved less than
		// 1 s, so that time was not counted.
		assertTrue(System.currentTimeMillis() - wall > 4500);
		assertTrue("clock moved " + (after - before), after - before < 1000);
		// the MIDlet being hidden opens the pause menu too
		e.call(e.canvas, "hideNotify");
		e.frames(2);
		assertEquals(PAUSE_MENU, e.num("Menu", "menutype"));
		assertEquals(MENU, state(e));
	}

	@Test
	public void quitFromPauseReturnsTheBallsToTheLaneAndSaves() throws Exception {
		Emu e = boot();
		pick(e, 0); // Play: intro, map, lane screen, level
		for (int i = 0; i < 3000 && e.num("GameFlow", "state") != 1025; i++) {
			// Select goes in on every 15th round and single frames in between. 3000 rounds cap the
			// walk through intro, map and lane screen.
			if (i % 15 == 0) {
				e.key(-5, 0);
			} else {
				e.frames(1);
			}
			Thread.sleep(5);
		}
		assertEquals(1025, e.num("GameFlow", "state"));
		int lane = e.num("GameModeHolder", "lane");
		// While the level runs, the lane's stored count is 0; the balls live in ballsLeft until
		// the game ends.
		assertEquals(0, ((short[]) e.get("GameView", "laneBalls"))[lane]);
		launch(e);
		steer(e, -1); // one ball lost
		launch(e);
		assertEquals(3, e.num("GameView", "ballsLeft"));
		quit(e);
		assertEquals(MENU, state(e));
		assertEquals(0, e.num("Menu", "menutype"));
		assertNull(game(e));
		// 3 in stock and 1 in flight; the intro had saved 5
		assertEquals(4, ((short[]) e.get("GameView", "laneBalls"))[lane]);
		String balls = lane == 1 ? "boyBalls" : "girlBalls";
		// Zeroed before reloading, so reading 4 afterwards can only come from the saved records.
		e.set("PlayerData", balls, 0);
		e.run("PlayerData", "loadFromRecords", new Class[0], new Object[0]);
		assertEquals(4, e.num("PlayerData", balls));
	}

	@Test
	public void pauseAppThenStartAppResumesOnThePauseMenuAndDestroyThenStartRebuilds() throws Exception {
		Emu e = boot();
		survival(e);
		MIDletAccess host = MIDletBridge.getMIDletAccess(e.midlet);
		host.startApp(); // the timer draws frames again, as after boot
		assertTrue(ticking(e));
		host.pauseApp();
		assertFalse("timer still drawing", ticking(e));
		host.startApp(); // the timer's frames open the pause menu
		assertTrue(ticking(e));
		assertEquals(MENU, state(e));
		assertEquals(PAUSE_MENU, e.num("Menu", "menutype"));
		Object gameCanvas = e.get("WB2Deluxe", "gamecanvas");
		e.midlet.getClass().getMethod("destroyApp", boolean.class).invoke(e.midlet, true);
		assertNull(e.get("WB2Deluxe", "gamecanvas"));
		assertFalse("timer still drawing", ticking(e));
		e.midlet.getClass().getMethod("startApp").invoke(e.midlet);
		assertNotNull(e.get("WB2Deluxe", "gamecanvas"));
		assertNotSame(gameCanvas, e.get("WB2Deluxe", "gamecanvas"));
		// destroyApp and startApp built a new canvas, so e.canvas is refreshed before that
		// canvas's timers are stopped.
		e.canvas = e.get("AppBase", "canvas");
		e.call(e.canvas, "stopTimers");
		Thread.sleep(300);
		assertEquals(1, state(e)); // the logo again
		toMenu(e);
	}

	@Test
	public void survivalAfterAQuitRunStartsAgainFromZeroAndSavesNothing() throws Exception {
		Emu e = boot();
		survival(e);
		launch(e);
		clearBoard(e, 700);
		nextLevel(e);
		assertEquals(700, e.num("GameView", "targetScore"));
		quit(e);
		assertEquals(0, e.num("Menu", "menutype"));
		// Game.Exit saves only outside survival: the record still holds no balls
		e.run("PlayerData", "loadFromRecords", new Class[0], new Object[0]);
		assertEquals(0, e.num("PlayerData", "boyBalls") + e.num("PlayerData", "girlBalls"));
		survival(e);
		assertEquals(5, e.num("GameView", "ballsLeft"));
		assertEquals(0, e.num("GameView", "targetScore"));
		assertEquals(0, e.num("PlayerData", "totalScore"));
	}

	@Test
	public void lifecycleCallsOutsideAGameOrAsItEndsLeaveTheMainMenuAndTheNextGameRuns() throws Exception {
		Emu e = boot();
		MIDletAccess host = MIDletBridge.getMIDletAccess(e.midlet);
		host.pauseApp();
		host.startApp();
		// The timers are stopped so that from here on only the test's own frames advance the game.
		e.call(e.canvas, "stopTimers");
		Thread.sleep(300);
		e.call(e.canvas, "hideNotify");
		e.call(e.canvas, "showNotify");
		e.frames(5);
		assertEquals(MENU, state(e));
		assertEquals(0, e.num("Menu", "menutype"));
		survival(e); // the Pause flag left by pauseApp/hideNotify does not pause the new game
		e.frames(5);
		assertEquals(GAME, state(e));
		assertEquals(1025, e.num("GameFlow", "state"));
		// hidden on the frame that select on the game-over dialog closes the game: no pause menu
		e.set("GameView", "ballsLeft", (short) 0);
		assertTrue(e.until("GameFlow", "state", 1280, 20));
		e.frames(5);
		e.key(-5, 0);
		e.call(e.canvas, "hideNotify");
		e.frames(20);
		assertEquals(MENU, state(e));
		assertEquals(0, e.num("Menu", "menutype"));
		assertNull(game(e));
	}

	@Test
	public void withAClipRectangleInsideTheScreenBothTimersStillDrawFrames() throws Exception {
		Emu e = boot();
		e.set("RepaintCanvas", "clipWidth", 100); // a clip inside the screen: the band right of it is repainted
		e.set("RepaintCanvas", "clipHeight", 220);
		e.canvas.getClass().getMethod("startTimer", int.class, int.class).invoke(e.canvas, 70, 1);
		assertTrue(ticking(e));
		e.canvas.getClass().getMethod("startDualTimers", int.class, int.class, int.class, int.class).invoke(e.canvas, 70, 1, 70, 1);
		assertTrue(ticking(e));
		e.call(e.canvas, "stopTimers");
	}
}
