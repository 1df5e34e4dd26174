/*
 * Tests the brick, ball, power-up, star and unlock rules of a running game on one shared emulator,
 * started once in level0 on level 0. Each test reads and writes the game's static fields by class
 * and field name through Emu, then calls a single game method and checks the fields it changes.
 * board() and bounce() set up a known position: one brick, no ball, and then one ball moving a
 * given way. Because every test shares the same game, each one first resets what it relies on. The
 * tileInfo entries and drawing targets that a test changes are restored in finally blocks.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules under the adventure, run on level 0 of a real game (Play, intro, map, lane 1, the
 * level shown at once) by calling the game's own methods between frames.
 */
public class PlayfieldTest {
	/**
	 * One emulator for the whole class, so state left by one test is visible to the next.
	 */
	static Emu e;
	/**
	 * Empty type and argument lists for calling methods that take no arguments.
	 */
	static final Class[] NO_TYPES = new Class[0];
	static final Object[] NONE = new Object[0];

	@BeforeClass
	public static void level0() throws Exception {
		e = AdventureTest.firstAdventure();
		AdventureTest.start(e, 1);
		e.key(-5, 40); // the whole layout; the paddle settles
		// Before any test runs, there is no level change waiting and no ball in flight.
		assertEquals(-1, e.num("GameView", "pendingLevel"));
		assertEquals(0, e.num("GameView", "activeCount"));
	}

	static Object call(String cls, String method) throws Exception {
		return e.run(cls, method, NO_TYPES, NONE);
	}

	/**
	 * The tests write into the returned arrays to change the game's state.
	 */
	static int[] ints(String cls, String field) throws Exception {
		return (int[]) e.get(cls, field);
	}

	/**
	 * Indexed [layer][cell]; layer 1 holds the bricks waiting behind layer 0.
	 */
	static short[][] grid() throws Exception {
		return (short[][]) e.get("GameBoard", "tileGrid");
	}

	/** An empty board but for one brick in the top-left corner, no ball, no power-up. */
	static void board() throws Exception {
		for (short[] layer : grid()) {
			Arrays.fill(layer, (short) 0);
		}
		// The one brick keeps the board from counting as cleared.
		grid()[0][0] = 1;
		// A ball state of 0 means the ball is out of play.
		Arrays.fill(ints("GameBoard", "ballState"), 0);
		call("EventManager", "resetEvents");
		e.set("GameBoard", "paddleVelocity", 0);
	}

	/** Ball 0 at (x, y) moving (vx, vy), one game frame, then its new velocity. */
	static int[] bounce(int x, int y, int vx, int vy) throws Exception {
		ints("GameBoard", "ballState")[0] = 1;
		ints("GameBoard", "ballTier")[0] = 2;
		ints("GameBoard", "ballX")[0] = x;
		ints("GameBoard", "ballY")[0] = y;
		ints("GameBoard", "ballVX")[0] = vx;
		ints("GameBoard", "ballVY")[0] = vy;
		e.run("GameBoard", "updateFrame", new Class[] {boolean.class, boolean.class, boolean.class, boolean.class},
				new Object[] {false, false, false, false});
		// Only the new velocity is returned; its signs show which way the ball turned.
		return new int[] {ints("GameBoard", "ballVX")[0], ints("GameBoard", "ballVY")[0]};
	}

	static boolean hit(int ball, int cell) throws Exception {
		// True when the hit removed the brick, false when the brick degraded or stayed.
		return (Boolean) e.run("GameBoard", "hitTile", new Class[] {int.class, int.class}, new Object[] {ball, cell});
	}

	@Test
	public void theBallBouncesOffTheWallsAndThePaddleAndIsLostBelowIt() throws Exception {
		board();
		int width = e.num("GameBoard", "FIELD_WIDTH");
		int half = e.num("GameBoard", "ballHalfSize");
		int paddleX = e.num("GameBoard", "paddleX");
		int paddleY = e.num("GameBoard", "baseY") + e.num("GameBoard", "floorOffset");
		int paddleHalf = e.num("GameBoard", "paddleHalfWidth");
		// Halfway down to the paddle, so the wall bounces happen well away from it.
		int mid = paddleY / 2;
		// Starting 50 units from the right edge at 100 units a frame, the ball reaches the wall
		// within the frame, so vx turns negative.
		assertTrue(bounce(width - half - 50, mid, 100, -10)[0] < 0); // right wall
		assertTrue(bounce(half + 50, mid, -100, -10)[0] > 0); // left wall
		// At y = 100 with vy = -100 the ball reaches the top within the frame.
		assertTrue(bounce(width / 2, 100, 10, -100)[1] > 0); // top
		int[] v = bounce(paddleX, paddleY - half - 200, 1, 100);
		assertTrue(v[1] < 0); // straight up off the middle of the paddle
		// A quarter of the paddle's width right of its middle sends the ball to the right.
		v = bounce(paddleX + paddleHalf / 2, paddleY - half - 200, 1, 100);
		assertTrue(v[1] < 0 && v[0] > 0); // off its right half, to the right
		// The ball ends up below the paddle and is lost, which sets its state back to 0.
		bounce(width - half - 10, e.num("GameBoard", "FLOOR_Y") - 100, 1, 100); // past the paddle
		assertEquals(0, ints("GameBoard", "ballState")[0]);
	}

	@Test
	public void aBrickHitDegradesToItsNextTypeBreaksOrStays() throws Exception {
		board();
		ints("GameBoard", "ballState")[0] = 1;
		short[] info = (short[]) e.get("GameBoard", "tileInfo");
		assertEquals(0x09, info[3]); // levels.set: type 3 is solid and turns into type 1
		int score = e.num("GameView", "targetScore");
		grid()[0][20] = 3;
		// The first hit turns type 3 into type 1 and scores nothing.
		assertFalse(hit(0, 20));
		assertEquals(1, grid()[0][20]);
		assertEquals(score, e.num("GameView", "targetScore"));
		// The second hit breaks the type 1 brick for 50 points.
		assertTrue(hit(0, 20));
		assertEquals(0, grid()[0][20]);
		assertEquals(score + 50, e.num("GameView", "targetScore"));
		grid()[0][21] = 3;
		ints("GameBoard", "ballState")[0] = 2; // a charged ball breaks it at once
		assertTrue(hit(0, 21));
		// A charged ball breaking type 3 at once scores 100 more, for 150 in all.
		assertEquals(score + 150, e.num("GameView", "targetScore"));
		// tileInfo is the game's live table, shared by every test, so type 5 is put back in
		// finally.
		short saved = info[5];
		info[5] = 0x29; // solid, next type itself: it stays
		try {
			grid()[0][22] = 5;
			// The ball is still charged from the brick above; neither state 2 nor state 1 removes
			// this brick.
			assertFalse(hit(0, 22));
			ints("GameBoard", "ballState")[0] = 1;
			assertFalse(hit(0, 22));
			assertEquals(5, grid()[0][22]);
		} finally {
			info[5] = saved;
		}
	}

	@Test
	public void aLevelCountsAsClearedWhenOnlyUnbreakableBricksAndNoBallAreLeft() throws Exception {
		board();
		assertFalse((Boolean) call("GameBoard", "isLevelCleared"));
		grid()[0][0] = 0;
		// A brick in the layer behind still blocks the clear.
		grid()[1][40] = 2; // a brick waiting in the layer behind
		assertFalse((Boolean) call("GameBoard", "isLevelCleared"));
		grid()[1][40] = 0;
		// A ball in flight also blocks it.
		ints("GameBoard", "ballState")[0] = 1;
		assertFalse((Boolean) call("GameBoard", "isLevelCleared"));
		ints("GameBoard", "ballState")[0] = 0;
		assertTrue((Boolean) call("GameBoard", "isLevelCleared"));
		short[] info = (short[]) e.get("GameBoard", "tileInfo");
		short saved = info[5];
		info[5] = 0x29;
		try {
			// Once type 5 is made unbreakable, a type 5 brick no longer blocks the clear.
			grid()[0][30] = 5;
			assertTrue((Boolean) call("GameBoard", "isLevelCleared"));
		} finally {
			info[5] = saved;
		}
	}

	@Test
	public void aCoinAndAPowerUpFallOntoThePaddleAndAreCaught() throws Exception {
		board();
		int coins = e.num("PlayerData", "totalCoins");
		int x = 11 + (Integer) call("GameBoard", "paddleX_scaled_x");
		int y = 27 + (Integer) call("GameBoard", "baseY_scaled_y");
		e.set("GameView", "overlayVisible", false);
		int[] kind = ints("EventManager", "objectKind");
		// Emptying every slot makes the two spawns take slots 0 and 1, which the loop below
		// watches.
		Arrays.fill(kind, 0);
		e.run("EventManager", "spawnObject", new Class[] {int.class, int.class, int.class}, new Object[] {x - 4, y - 30, 1});
		// Kind 8 is event 6 (kinds run two above events, as below), the wide paddle.
		e.run("EventManager", "spawnObject", new Class[] {int.class, int.class, int.class}, new Object[] {x - 4, y - 40, 8});
		// No sideways drift, so both objects fall straight onto the paddle.
		Arrays.fill(ints("EventManager", "velocityX"), 0);
		// Up to 200 updates, stopping once both slots are empty, meaning both objects were caught.
		for (int i = 0; i < 200 && (kind[0] != 0 || kind[1] != 0); i++) {
			call("EventManager", "updateObjects");
		}
		assertEquals(coins + 1, e.num("PlayerData", "totalCoins"));
		assertTrue(((boolean[]) e.get("EventManager", "eventActive"))[6]); // the wide paddle
		// One game frame applies the width; the widened half-width is entry 2 of paddleHalfWidths.
		bounce(e.num("GameBoard", "FIELD_WIDTH") / 2, 30000, 1, -1);
		assertEquals(ints("GameBoard", "paddleHalfWidths")[2], e.num("GameBoard", "paddleHalfWidth"));
	}

	@Test
	public void eachPowerUpFallsDrawnFromAPictureCellOfItsOwn() throws Exception {
		board();
		// A 108 by 24 picture holds 9 columns and 2 rows of 12-pixel cells: 18 cells, each with
		// its own colour, for example 0x400C00 for c = 1.
		Image cells = Image.createImage(108, 24);
		Graphics g = cells.getGraphics();
		Set<Integer> colours = new HashSet<Integer>();
		for (int c = 0; c < 18; c++) {
			g.setColor(0x400000 + c * 0x0C00);
			g.fillRect(c % 9 * 12, c / 9 * 12, 12, 12);
			colours.add(0x400000 + c * 0x0C00);
		}
		Image screen = Image.createImage(176, 220);
		// The game's picture and drawing target are swapped for test ones here and restored in
		// finally.
		Object picture = e.get("ImageCache", "checkImage");
		Object graphics = e.get("ClipBatch", "graphics");
		e.set("ImageCache", "checkImage", cells);
		e.set("ClipBatch", "graphics", screen.getGraphics());
		e.set("GameView", "overlayVisible", true); // drawn where spawned
		Set<Integer> drawn = new HashSet<Integer>();
		try {
			for (int kind = 3; kind <= 20; kind++) { // events 1..18
				Arrays.fill(ints("EventManager", "objectKind"), 0);
				e.run("EventManager", "spawnObject", new Class[] {int.class, int.class, int.class}, new Object[] {40, 60, kind});
				call("EventManager", "updateObjects");
				int[] px = new int[1];
				// Samples the pixel 5 pixels right of and below the spawn point at (40, 60), which
				// lies inside whichever cell was drawn there.
				screen.getRGB(px, 0, 1, 45, 65, 1, 1);
				// Drops the alpha byte so the pixel compares with the plain RGB colours.
				drawn.add(px[0] & 0xFFFFFF);
			}
		} finally {
			e.set("ImageCache", "checkImage", picture);
			e.set("ClipBatch", "graphics", graphics);
			e.set("GameView", "overlayVisible", false);
			Arrays.fill(ints("EventManager", "objectKind"), 0);
		}
		// All 18 colours appear, so the 18 kinds draw 18 different cells.
		assertEquals(colours, drawn);
	}

	/** The stats of a just won level 0 against its targets (20 bricks, a combo of 2, 1080 points). */
	static int result(int bricks, int combo, int score) throws Exception {
		e.set("GameBoard", "levelNumber", 0);
		e.set("GameBoard", "bonusLevel", false);
		e.set("GameView", "currentLevel", 0);
		e.set("GameView", "levelUncleared", 0);
		e.set("GameView", "tilesCleared", bricks);
		e.set("PlayerData", "totalCoins", 0);
		e.set("PlayerData", "largestCombo", combo);
		e.set("GameView", "targetScore", score);
		call("GameFlow", "applyLevelResult");
		// The stars are read back after applyLevelResult has scored the stats set above.
		return e.num("ResultPanel", "earnedStars");
	}

	static void locked(int from) throws Exception {
		int[] states = ints("LevelData", "levelStates");
		short[] flags = (short[]) e.get("PlayerData", "awardedFlags");
		for (int i = 0; i < states.length; i++) {
			// Levels before from get 2 added to their state; every tenth level (9, 19, ...) gets
			// 1, the checkpoint mark.
			states[i] = (i % 10 == 9 ? 1 : 0) + (i < from ? 2 : 0);
			flags[i] = (short) (i < from ? -256 : 0);
		}
		e.set("PlayerData", "unlockedCount", from - 1);
	}

	@Test
	public void aLevelGivesAStarPerTargetReachedAndEachNewStarUnlocksALevel() throws Exception {
		locked(1);
		assertEquals(3, ((short[][]) e.get("LevelData", "levelRewards"))[0].length);
		assertEquals(2, result(20, 1, 1080)); // the combo target is missed
		short[] flags = (short[]) e.get("PlayerData", "awardedFlags");
		assertEquals(2, flags[0] >> 8);
		// From an unlocked count of 0, two stars unlock two levels; level 3 stays locked.
		assertEquals(2, e.num("PlayerData", "unlockedCount"));
		assertTrue((Boolean) e.run("LevelData", "isLevelLocked", new Class[] {int.class}, new Object[] {3}));
		// One short on every target (19 bricks, combo 1, 1079 points) earns nothing.
		assertEquals(0, result(19, 1, 1079));
		assertEquals(2, flags[0] >> 8); // a worse replay keeps the best
		assertEquals(3, result(20, 2, 1080));
		assertEquals(3, flags[0] >> 8);
		// Only the third star is new, so the count goes up by one, from 2 to 3.
		assertEquals(3, e.num("PlayerData", "unlockedCount")); // only the new star unlocks
	}

	@Test
	public void unlockingStopsAtACheckpointWhichOpensOnceEnoughAwardsAreCollected() throws Exception {
		// Levels 0 to 8 are open and level 9 is the checkpoint.
		locked(9);
		e.set("GameBoard", "levelNumber", 8);
		e.set("GameView", "currentLevel", 8);
		e.set("GameView", "tilesCleared", 20);
		e.set("PlayerData", "largestCombo", 2);
		e.set("GameView", "targetScore", 5000);
		call("GameFlow", "applyLevelResult");
		int[] states = ints("LevelData", "levelStates");
		assertEquals(3, states[9]); // the checkpoint unlocks, the levels past it do not
		assertEquals(0, states[10]);
		short[] flags = (short[]) e.get("PlayerData", "awardedFlags");
		e.set("GameView", "pendingLevel", 9);
		for (int i = 0; i < 7; i++) {
			flags[i] = 0x0303; // 14 awards: 15 are needed
		}
		call("GameFlow", "loadLevelChoices");
		assertTrue((Boolean) e.get("LevelData", "hasSpecialTitle")); // the lane keys are shut
		// Adds the fifteenth award, which is enough to open the checkpoint.
		flags[7] = 0x0301;
		call("GameFlow", "loadLevelChoices");
		assertFalse((Boolean) e.get("LevelData", "hasSpecialTitle"));
	}

	@Test
	public void anUntimedFreezeHoldsTheGameClockUntilItIsStopped() throws Exception {
		// A length of 0 starts a freeze with no end of its own.
		e.run("GameView", "startFreeze", new Class[] {int.class}, new Object[] {0});
		long frozen = (Long) call("ScreenSize", "getGameTime");
		Thread.sleep(100);
		assertEquals(frozen, ((Long) call("ScreenSize", "getGameTime")).longValue());
		call("GameView", "stopFreeze");
		// stopFreeze also leaves the game clock unpaused.
		assertFalse((Boolean) call("ScreenSize", "isPaused"));
		Thread.sleep(100);
		assertTrue((Long) call("ScreenSize", "getGameTime") > frozen);
	}
}
