package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/**
 * The adventure played through the real MIDlet: Play, the intro, the map, the lane screen, the
 * levels, their result and reward screens, lost lanes, checkpoints, the end, and what is saved.
 * SurvivalTest's helpers boot to the menu, pick menu entries, launch and steer the ball.
 */
public class AdventureTest {
	/**
	 * GAME and MENU are compared with the canvas state from SurvivalTest.state, the others with
	 * GameFlow.state.
	 */
	static final int GAME = 2, MENU = 4, MAP = 1795, LANES = 1797, PLAY = 1025, DIALOG = 1792;
	static final Object[] NONE = new Object[0];
	static final Class[] NO_TYPES = new Class[0];

	static int flow(Emu e) throws Exception {
		return e.num("GameFlow", "state");
	}

	static Object call(Emu e, String cls, String method) throws Exception {
		return e.run(cls, method, NO_TYPES, NONE);
	}

	/** Frames with a pause between them, for what runs on the wall clock. */
	static void slow(Emu e, int n) throws Exception {
		for (int i = 0; i < n; i++) {
			// Each frame is followed by 20 ms of real time, so a 200 ms wall-clock timer needs
			// about ten calls.
			e.frames(1);
			Thread.sleep(20);
		}
	}

	/** Select, once every few frames, until the flow reaches the state. */
	static void selectUntil(Emu e, int state) throws Exception {
		// Capped at 400 presses, so a flow that never reaches the state fails the assert below
		// instead of hanging.
		for (int i = 0; i < 400 && flow(e) != state; i++) {
			e.key(-5, 4);
			Thread.sleep(5);
		}
		assertEquals(state, flow(e));
		e.frames(2);
	}

	/** Boots and starts a first adventure: the loading screen, then the intro, on to the map. */
	static Emu firstAdventure() throws Exception {
		Emu e = SurvivalTest.boot();
		SurvivalTest.pick(e, 0);
		selectUntil(e, MAP);
		return e;
	}

	/**
	 * Boots with an adventure saved through PlayerData (a level's award entry for levels 0..top-1,
	 * the given balls in each lane), then Play → Continue, up to the map.
	 */
	static Emu saved(int top, int award, int balls) throws Exception {
		return saved(top, award, balls, 0);
	}

	static Emu saved(int top, int award, int balls, int total) throws Exception {
		Emu e = SurvivalTest.boot();
		// The fields are written to the record before the menu is used, so Play then offers
		// Continue.
		e.set("PlayerData", "questStarted", true);
		e.set("PlayerData", "unlockedCount", top);
		short[] flags = (short[]) e.get("PlayerData", "awardedFlags");
		// The award entry goes into each of the first top slots, and later slots keep what boot
		// left.
		for (int i = 0; i < top; i++) {
			flags[i] = (short) award;
		}
		short[] lanes = (short[]) e.get("GameView", "laneBalls");
		lanes[1] = lanes[2] = (short) balls; // saveToRecords stores the lanes and total from here
		e.set("GameView", "runningScore", total);
		call(e, "PlayerData", "saveToRecords");
		SurvivalTest.pick(e, 0);
		assertEquals(1, e.num("Menu", "menutype")); // Continue / New game
		SurvivalTest.pick(e, 0);
		assertTrue(e.until("GameFlow", "state", MAP, 300));
		return e;
	}

	/** Right on the map until the cursor is on the level. */
	static void mapTo(Emu e, int level) throws Exception {
		// At most 60 moves right. A locked level stops the cursor, so the assert reports it.
		for (int i = 0; i < 60 && e.num("GameFlow", "selectedLevel") != level; i++) {
			e.key(-4, 1);
		}
		assertEquals(level, e.num("GameFlow", "selectedLevel"));
	}

	/** Map → lane screen → the lane → the level, until its play state runs. */
	static void start(Emu e, int lane) throws Exception {
		e.key(-5, 20);
		assertEquals(LANES, flow(e));
		// Key -3 picks lane 1 and -4 picks lane 2.
		e.key(lane == 1 ? -3 : -4, 20);
		e.key(-5, 2);
		for (int i = 0; i < 20 && flow(e) != PLAY && flow(e) != DIALOG; i++) {
			e.frames(1); // a checkpoint shows its message first
		}
		assertTrue(flow(e) == PLAY || flow(e) == DIALOG);
		assertEquals(lane, e.num("GameModeHolder", "lane"));
	}

	/** Plays as a player would: launches, keeps the paddle under the lowest ball, until the level ends. */
	static void win(Emu e) throws Exception {
		// Two minutes of wall-clock time at most, so a level that never ends still lets the test
		// finish.
		long end = System.currentTimeMillis() + 120000;
		// Both the current and the last flow state must be PLAY, so play stops at the first frame
		// that leaves it.
		for (int i = 0; flow(e) == PLAY && e.num("GameFlow", "lastState") == PLAY && System.currentTimeMillis() < end; i++) {
			int[] state = (int[]) e.get("GameBoard", "ballState");
			int[] x = (int[]) e.get("GameBoard", "ballX");
			int[] y = (int[]) e.get("GameBoard", "ballY");
			int low = -1;
			for (int b = 0; b < state.length; b++) {
				// The lowest ball is the active one with the largest y.
				if (state[b] != 0 && (low < 0 || y[b] > y[low])) {
					low = b;
				}
			}
			// With no ball in play, select is pressed on every fourth frame to launch, and the
			// frames between release it.
			int want = low < 0 ? (i % 4 == 0 ? -5 : 0) : 0;
			if (low >= 0) {
				int d = x[low] - e.num("GameBoard", "paddleX");
				boolean swapped = ((boolean[]) e.get("EventManager", "eventActive"))[15];
				// Within 1500 units of the ball the paddle is left still, so it does not jitter
				// around it.
				want = d > 1500 ? -4 : d < -1500 ? -3 : 0;
				if (swapped && want != 0) {
					// -7 - want swaps the directions while eventActive[15] is set: -4 becomes -3
					// and -3 becomes -4.
					want = -7 - want;
				}
			}
			e.hold(want);
			e.frames(1);
			Thread.sleep(2);
		}
		// The key is released so later steps start with nothing held.
		e.hold(0);
		assertNotEquals("level still running", PLAY, flow(e));
	}

	/** A fresh read of the record: the fields are changed in memory first, then loaded. */
	static void reload(Emu e) throws Exception {
		// These are values unlike any the tests save, so an assert after the load passes only if
		// loadFromRecords wrote the field.
		e.set("PlayerData", "questStarted", false);
		e.set("PlayerData", "unlockedCount", -7);
		e.set("PlayerData", "totalScore", -7);
		e.set("PlayerData", "topScores", new int[6]);
		e.set("PlayerData", "awardedFlags", new short[50]);
		call(e, "PlayerData", "loadFromRecords");
	}

	/**
	 * With 60 award slots, the flag at index 59 and the fields saved after it must all load back
	 * unchanged.
	 */
	@Test
	public void aSaveWithMoreAwardSlotsLoadsEachFieldBackInPlace() throws Exception {
		Emu e = Emu.start();
		e.run("PlayerData", "allocateAwards", new Class[] {int.class}, new Object[] {60});
		((short[]) e.get("PlayerData", "awardedFlags"))[59] = 0x0207;
		e.set("PlayerData", "volume", 3);
		e.set("PlayerData", "respawnLevel", 19);
		call(e, "PlayerData", "saveToRecords");
		e.set("PlayerData", "awardedFlags", new short[60]);
		e.set("PlayerData", "volume", 0);
		e.set("PlayerData", "respawnLevel", 0);
		assertEquals(true, call(e, "PlayerData", "loadFromRecords"));
		assertEquals(0x0207, ((short[]) e.get("PlayerData", "awardedFlags"))[59]);
		assertEquals(3, e.num("PlayerData", "volume"));
		assertEquals(19, e.num("PlayerData", "respawnLevel"));
	}

	@Test
	public void playLoadsThenTheIntroTurnsPagesThenTheMapRevealsItsLevels() throws Exception {
		Emu e = SurvivalTest.boot();
		SurvivalTest.pick(e, 0);
		assertEquals(GAME, SurvivalTest.state(e));
		// -1 shows the flow has not run yet while loading still owns the frames.
		assertEquals(-1, e.num("GameFlow", "lastState")); // still loading: the flow has not run
		assertTrue(e.until("GameFlow", "state", DIALOG, 200));
		e.frames(15);
		assertEquals("Break all the bricks to move on!", call(e, "ImageCache", "getCurrentText").toString().substring(1));
		e.key(-5, 15);
		assertEquals(DIALOG, flow(e));
		assertEquals("GGood luck!", call(e, "ImageCache", "getCurrentText"));
		e.key(-5, 5);
		assertTrue(e.until("GameFlow", "state", MAP, 80)); // after the map slides in
		assertEquals(0, e.num("LevelData", "scrollPage"));
		slow(e, 15); // one more level marker every 200 ms, up to the highest unlocked
		assertEquals(1, e.num("LevelData", "scrollPage"));
		reload(e);
		assertTrue((Boolean) e.get("PlayerData", "questStarted")); // the intro is not shown again
	}

	@Test
	public void theMapMovesBetweenUnlockedLevelsAndCountsTheAwards() throws Exception {
		// The tests read 0x0307 as 3 in the high byte with bits 0 to 2 set. Three such levels give
		// the 9 award bits checked below.
		Emu e = saved(3, 0x0307, 5);
		assertEquals(0, e.num("GameFlow", "selectedLevel"));
		for (int i = 1; i <= 4; i++) {
			e.key(-4, 1);
			assertEquals(Math.min(i, 3), e.num("GameFlow", "selectedLevel")); // 4 is locked
		}
		e.key(52, 1); // '4'
		e.key(56, 1); // '8'
		assertEquals(1, e.num("GameFlow", "selectedLevel"));
		e.key(50, 1); // '2'
		e.key(54, 1); // '6'
		e.key(-3, 1);
		assertEquals(2, e.num("GameFlow", "selectedLevel"));
		slow(e, 25);
		assertEquals(4, e.num("LevelData", "scrollPage")); // markers 0..3 shown
		assertEquals(9, call(e, "PlayerData", "countAwardBits")); // the "9/15" counter
		assertEquals(15, call(e, "PlayerData", "unlockCost"));
		e.key(-5, 5);
		assertEquals(LANES, flow(e));
		assertEquals(2, e.num("GameFlow", "selectedPage"));
	}

	@Test
	public void theLaneScreenPicksACharacterGoesBackToTheMapAndStartsTheLevel() throws Exception {
		Emu e = firstAdventure();
		e.key(-5, 20);
		assertEquals(LANES, flow(e));
		assertEquals(1, e.num("SpeechBubble", "shownKind")); // Phil speaks, his 5 balls below
		e.key(-4, 30);
		assertEquals(2, e.num("GameFlow", "activeLane"));
		assertEquals(2, e.num("SpeechBubble", "shownKind"));
		e.key(-7, 5); // soft key: back to the map
		assertEquals(MAP, flow(e));
		start(e, 2);
		assertEquals(5, e.num("GameView", "ballsLeft"));
		short[] lanes = (short[]) e.get("GameView", "laneBalls");
		assertEquals(5, lanes[1]);
		assertEquals(0, lanes[2]); // Harriet's balls are in play
	}

	@Test
	public void aLevelRevealsMovesThePaddleLaunchesChargesAndLaunchesByItself() throws Exception {
		Emu e = firstAdventure();
		start(e, 1);
		short[][] grid = (short[][]) e.get("GameBoard", "tileGrid");
		short[][] next = (short[][]) e.get("GameBoard", "nextTileGrid");
		e.frames(2);
		assertFalse(java.util.Arrays.equals(grid[0], next[0])); // revealed a brick at a time
		e.key(-5, 1); // shows it all at once
		assertArrayEquals(next[0], grid[0]);
		assertEquals(-1, e.num("GameView", "pendingLevel"));
		int x = e.num("GameBoard", "paddleX");
		Method press = e.canvas.getClass().getMethod("keyPressed", int.class);
		Method release = e.canvas.getClass().getMethod("keyReleased", int.class);
		press.invoke(e.canvas, 54); // '6'
		e.frames(4);
		release.invoke(e.canvas, 54);
		assertTrue(e.num("GameBoard", "paddleX") > x);
		SurvivalTest.launch(e);
		assertEquals(4, e.num("GameView", "ballsLeft"));
		press.invoke(e.canvas, -2); // holding down fills the gauge
		e.frames(8);
		// Eight frames of holding down are enough to fill the gauge to 1000.
		assertEquals(1000, e.num("GameBoard", "chargeGauge"));
		release.invoke(e.canvas, -2);
		e.frames(1);
		assertTrue(e.num("GameBoard", "chargeGauge") < 1000);
		SurvivalTest.steer(e, -1); // the ball is lost
		// Eight seconds of wall clock are allowed for the next ball to go by itself.
		long end = System.currentTimeMillis() + 8000;
		while (e.num("GameView", "activeCount") == 0 && System.currentTimeMillis() < end) {
			slow(e, 1); // no key: the next ball goes after the delay
		}
		assertEquals(1, e.num("GameView", "activeCount"));
		assertEquals(3, e.num("GameView", "ballsLeft"));
	}

	@Test
	public void winningCountsStarsRewardsUnlocksTheNextLevelAndSaves() throws Exception {
		Emu e = firstAdventure();
		start(e, 1);
		win(e);
		// 2048 is the result screen's flow state and 2049 the reward's.
		assertTrue(e.until("GameFlow", "lastState", 2048, 5));
		int stars = e.num("ResultPanel", "earnedStars");
		int score = e.num("GameView", "runningScore");
		assertTrue(stars > 0 && score > 0);
		short[] flags = (short[]) e.get("PlayerData", "awardedFlags");
		// The star count is kept in the high byte of the level's award entry.
		assertEquals(stars, flags[0] >> 8);
		assertEquals(stars, e.num("PlayerData", "unlockedCount")); // one more level per star
		slow(e, 100); // the three stats count up to the level's results
		assertArrayEquals((int[]) e.get("ResultPanel", "scores"), (int[]) e.get("ResultPanel", "shownScores"));
		e.key(-5, 1);
		assertEquals(2049, flow(e));
		slow(e, 40); // the reward counts up to the total
		assertEquals(score, e.num("GameFlow", "displayedScore"));
		e.key(-5, 2);
		assertEquals(MAP, flow(e));
		e.key(-4, 1);
		assertEquals(1, e.num("GameFlow", "selectedLevel"));
		SurvivalTest.quit(e); // pause → main menu
		assertEquals(MENU, SurvivalTest.state(e));
		reload(e);
		assertTrue((Boolean) e.get("PlayerData", "questStarted"));
		assertEquals(stars, e.num("PlayerData", "unlockedCount"));
		assertEquals(score, e.num("PlayerData", "totalScore"));
		short saved = ((short[]) e.get("PlayerData", "awardedFlags"))[0];
		assertEquals(stars, saved >> 8);
		assertEquals(stars, Integer.bitCount(saved & 7)); // one award per target reached
		SurvivalTest.pick(e, 0);
		SurvivalTest.pick(e, 0); // Continue: the unlocked levels are on the map
		assertTrue(e.until("GameFlow", "state", MAP, 300));
		// The level numbered stars is reachable on the map, one unlocked level per star.
		mapTo(e, stars);
	}

	@Test
	public void aDryLaneHandsOverToTheOtherCharacterAndBothDryEndTheAdventure() throws Exception {
		// There is one ball per lane, so a single lost ball empties the lane.
		Emu e = saved(2, 0x0307, 1);
		start(e, 1);
		SurvivalTest.launch(e);
		e.set("GameView", "targetScore", 300); // stands in for the bricks hit
		SurvivalTest.steer(e, -1);
		assertTrue(e.until("GameFlow", "state", DIALOG, 200)); // once falling coins and power-ups are gone
		int message = e.num("GameFlow", "messageArg"); // one of Phil's three lines
		assertTrue(message >= 45 && message <= 47);
		selectUntil(e, MAP);
		e.key(-5, 20);
		assertEquals(LANES, flow(e));
		e.key(-5, 2); // Phil has no ball left
		assertEquals(LANES, flow(e));
		start(e, 2);
		SurvivalTest.launch(e);
		e.set("GameView", "targetScore", 200);
		SurvivalTest.steer(e, -1);
		assertTrue(e.until("GameFlow", "state", DIALOG, 200)); // once falling coins and power-ups are gone
		int score = e.num("GameView", "targetScore");
		selectUntil(e, 1281);
		assertEquals(score, ((int[]) e.get("PlayerData", "topScores"))[0]); // counted once
		e.key(-5, 5);
		assertEquals(MENU, SurvivalTest.state(e));
		reload(e);
		// With both lanes dry the adventure ends: the record goes back to no quest, level 0 and
		// empty awards.
		assertFalse((Boolean) e.get("PlayerData", "questStarted"));
		assertEquals(score, ((int[]) e.get("PlayerData", "topScores"))[0]);
		assertEquals(0, e.num("PlayerData", "unlockedCount")); // back to the first level
		assertEquals(0, ((short[]) e.get("PlayerData", "awardedFlags"))[1]);
	}

	@Test
	public void aCheckpointOpensWithEnoughAwardsAndItsGenieIsBeaten() throws Exception {
		// Nine unlocked levels make level 9, a checkpoint, selectable.
		Emu e = saved(9, 0x0307, 5);
		mapTo(e, 9);
		start(e, 1);
		assertEquals(DIALOG, flow(e)); // its intro message first
		e.frames(15);
		assertEquals("GCheckpoint 1: beat the genie!", call(e, "ImageCache", "getCurrentText"));
		selectUntil(e, PLAY);
		assertTrue((Boolean) e.get("Enemy", "alive"));
		win(e);
		assertFalse((Boolean) e.get("Enemy", "alive"));
		// Beating the checkpoint at level 9 sets the respawn point to the next level, 10.
		assertEquals(10, e.num("PlayerData", "respawnLevel"));
		assertTrue(e.until("GameFlow", "state", 2049, 5)); // no result screen, the reward
		e.key(-5, 2);
		assertEquals(MAP, flow(e));
		mapTo(e, 10);
	}

	@Test
	public void theLastCheckpointEndsTheAdventureWithItsScore() throws Exception {
		// The 4000 passed as runningScore is saved and comes back as totalScore.
		Emu e = saved(49, 0x0307, 5, 4000);
		mapTo(e, 49);
		start(e, 2);
		selectUntil(e, PLAY);
		win(e);
		// 1282 is the congratulations state that ends the adventure.
		assertTrue(e.until("GameFlow", "lastState", 1282, 5));
		assertEquals(4000, e.num("PlayerData", "totalScore")); // shown in the congratulations
		e.key(-5, 5);
		assertEquals(MENU, SurvivalTest.state(e));
		reload(e);
		assertEquals(4000, ((int[]) e.get("PlayerData", "topScores"))[0]);
		assertFalse((Boolean) e.get("PlayerData", "questStarted"));
	}

	@Test
	public void newGameAsksThenStartsTheAdventureOver() throws Exception {
		Emu e = saved(5, 0x0307, 5);
		SurvivalTest.quit(e);
		SurvivalTest.pick(e, 0);
		assertEquals(1, e.num("Menu", "menutype"));
		SurvivalTest.pick(e, 1); // New game
		assertEquals(13, e.num("Menu", "menutype"));
		SurvivalTest.pick(e, 0); // yes
		assertEquals(GAME, SurvivalTest.state(e));
		assertTrue(e.until("GameFlow", "state", DIALOG, 200)); // the first adventure's intro
		assertEquals(0, e.num("GameFlow", "introStep"));
		reload(e);
		assertFalse((Boolean) e.get("PlayerData", "questStarted"));
		assertTrue(e.num("PlayerData", "unlockedCount") <= 0);
		assertEquals(0, ((short[]) e.get("PlayerData", "awardedFlags"))[2]);
	}
}
