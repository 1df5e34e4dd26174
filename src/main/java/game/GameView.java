/*
 * Holds the game screen's shared static state and draws each frame into bufferGraphics.
 * paintScreen draws the background, the paddle and its extras, and redraws changed tile columns
 * into the cached background image while totalling the remaining tiles. It then draws projectiles,
 * balls with their trails, overlay messages and, through drawScores, the score row. The freeze
 * methods run a timed or open-ended pause through ScreenSize.setPaused, and resetGame and
 * clearBoard wind back ball counts, scores and level progress before saving through
 * PlayerData.saveToRecords. initGame must run before a charged ball is drawn, because it allocates
 * the pieceX/pieceY trail buffers that paintScreen indexes.
 */
package game;

import java.util.Stack;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏画面
 */
public class GameView {
	/**
	 * True only while a timed freeze runs; an open-ended freeze from startFreeze with a duration
	 * of 0 or less leaves this false and is marked only by overlayVisible.
	 */
	public static boolean freezeActive;
	/**
	 * Absolute System.currentTimeMillis() deadline written by startFreeze and read only while
	 * freezeActive is true.
	 */
	public static long freezeUntil;
	public static boolean isPaused = false;
	public static boolean titleShown = false;
	public static Graphics screenGraphics;
	public static Graphics bufferGraphics;
	public static GameCanvas canvas;
	public static boolean bannerShowing;
	public static boolean pendingSync;
	public static int delayTime = 3000;
	/**
	 * In the ball-overlap redraw, each layer above 0 is shifted left by slideOffsetX * layer and
	 * up by layerOffsetY * layer; the column cache uses only the vertical shift.
	 */
	public static int slideOffsetX; // 叠层方块每层的水平偏移量
	public static int layerOffsetY; // 叠层方块每层的垂直偏移量
	public static int activeCount;
	public static int displayedScore;
	/**
	 * drawScores moves displayedScore toward this value a step at a time through
	 * ScorePopups.drawCountUp.
	 */
	public static int targetScore;
	public static int runningScore;
	public static int sequenceIndex;
	public static boolean survivalMode;
	public static boolean shakeFlag;
	public static long warningDeadline;
	public static long nextTileUpdate;
	public static long startTime;
	/**
	 * Ball counts for three lanes; resetGame sets every lane to 5, and restoreState refills lanes
	 * 1 and 2 from PlayerData.
	 */
	public static short[] laneBalls = new short[3];
	// flag:
	public static final short FLAG_NORMAL = 1;
	public static final short FLAG_SPECIAL = 2;
	public static final short FLAG_BONUS = 4;
	/**
	 * The three flags are distinct bits (1, 2, 4), so any mix of them fits in one short.
	 */
	public static final short[] FLAG_VALUES = new short[] {FLAG_NORMAL, FLAG_SPECIAL, FLAG_BONUS};
	public static int cellSize;
	public static int sequenceCounter;
	public static boolean soundEnabled = true;
	public static int[] dropOffsets = {
		0, -15, 0, +15
	};
	public static long frameStart;
	public static int spinIndex;
	public static int remainingRows;
	public static int currentLevel;
	public static int rowRemaining;
	public static int pendingLevel;
	/**
	 * -1 means no frame set is loaded, so the next setFrameSet call always loads, even for index
	 * 0.
	 */
	public static int currentFrameSet = -1;
	public static boolean initialized = false;
	public static boolean awaitingInput;
	public static final long ONE_MINUTE_MS = 60000L;
	public static byte[] waveTable = {15, 17, 18, 20, 21, 22, 24, 25, 26, 27, 28, 29, 29, 30, 30, 30, 30, 30, 29, 29, 28, 27,
			26, 25, 24, 23, 21, 20, 18, 17, 15, 14, 12, 11, 9, 8, 6, 5, 4, 3, 2, 1, 1, 0, 0, 0, 0, 0, 1, 1, 2, 3, 4, 5,
			6, 7, 9, 10, 12, 13};
	public static long lastTickTime;
	public static boolean gameOverFlag;
	public static int frameCounter;
	public static boolean ready;
	public static int multiballTimer;
	public static int multiballLeft;
	public static int tilesCleared;
	public static int rowHeight = 12;
	public static int scrollX;
	public static int fadeAlpha;
	public static int warningTimer;
	public static int bonusX;
	public static int bonusY;
	public static int blinkPhase;
	public static boolean overlayVisible = false;
	public static int objectCount;
	public static int remainingTiles;
	public static long pauseStart;
	public static int levelUncleared;
	public static int hazardLevel;
	public static boolean infiniteBalls;
	public static boolean waitForBall;
	public static int comboTimer;
	public static int pendingRows;
	public static int tickRate;
	// 火焰拖尾的历史坐标
	public static int[][] pieceX;
	public static int[][] pieceY;
	/**
	 * Used as the green channel of the six outer trail circles, one entry per history point,
	 * fading from orange toward red; glowRed and glowGreen give the four inner core colours.
	 */
	public static int[] glowAlphas = {128, 108, 78, 48, 19, 0};
	public static int[] glowRed = {255, 0, 0, 0};
	public static int[] glowGreen = {255, 255, 192, 128};
	public static int pendingCount;
	public static int coins;
	public static short ballsLeft;
	public static long messageUntil;
	public static int messageIndex;
	public static boolean bonusShown;
	/**
	 * Bit 0 lowers the left gun sprite by 5 px and bit 1 lowers the right one by 10 px;
	 * paintScreen clears the value after every frame.
	 */
	public static int powerFlags;
	public static int paddleWidth;
	public static boolean showHelp;
	public static boolean vibrating;
	public static int markerX;
	public static int markerY;
	public static int markerIndex;
	public static boolean multiballActive;
	public static boolean tutorialShown;
	public static boolean isOver;
	public static boolean needsRedraw;
	public static boolean keyLocked;
	/**
	 * The preview beam takes DROP_SHORT_MS to reach its target tile, and the tile is hit once the
	 * hold passes DROP_LONG_MS.
	 */
	public static final int DROP_SHORT_MS = 500;
	public static final int DROP_LONG_MS = 1000;
	public static int columnIndex;
	public static int lastColumn;
	/**
	 * Game-time start of the current preview hold; it restarts whenever the previewed column
	 * changes.
	 */
	public static long dropStartTime;

	/**
	 * 检查冻结是否仍然有效，过期时自动解除
	 * @return 冻结是否仍然有效
	 */
	public static boolean isFreezeActive() {
		// Expiry is checked only when this is called. The call that finds the deadline passed also
		// hides the overlay and unpauses, so a timed freeze ends on the next call, such as the one
		// in paintScreen.
		if (!freezeActive) {
			return false;
		}
		final long timeNow = System.currentTimeMillis();
		// Using <= ends the freeze exactly at the deadline millisecond.
		if (freezeUntil <= timeNow) {
			freezeActive = false;
			overlayVisible = false;
			ScreenSize.setPaused(false);
			return false;
		}
		return true;
	}
	
	/**
	 * @return 冻结还有多久过期，单位：毫秒
	 */
	public static int getRemainingFreezeTime() {
		// For an untimed or finished freeze this returns 0; otherwise the milliseconds left, e.g.
		// 2500 ms, which paintScreen shows as 1 + 2500 / 1000 = 3.
		if (!freezeActive) {
			return 0;
		}
		final long timeNow = System.currentTimeMillis();
		return (int)(freezeUntil - timeNow);
	}
	
	/**
	 * A positive duration sets a deadline. A duration of 0 or less shows the overlay and pauses
	 * with no deadline, and isFreezeActive then returns false at once, so only stopFreeze ends
	 * that pause.
	 */
	public static void startFreeze(int duration) {
		overlayVisible = true;
		if (duration > 0) {
			freezeActive = true;
			freezeUntil = (System.currentTimeMillis() + duration);
		}
		else {
			// 无时限
			freezeActive = false;
		}
		ScreenSize.setPaused(true);
	}
	
	/**
	 * 停止冻结
	 */
	public static void stopFreeze() {
		if (overlayVisible) {
			overlayVisible = false;
		}
		freezeActive = false;
		// Unpauses even if no freeze was running.
		ScreenSize.setPaused(false);
	}


	/**
	 * 重置状态，可选择清理当前关卡组之后的进度
	 */
	public static void resetGame(boolean clearMap) {
		// Every lane and both PlayerData ball counts go back to 5, scores are zeroed and the state
		// stack is replaced with an empty one.
		laneBalls[0] = 5;
		laneBalls[1] = 5;
		laneBalls[2] = 5;
		targetScore = 0;
		runningScore = 0;
		pendingLevel = 0;
		PlayerData.boyBalls = 5;
		PlayerData.girlBalls = 5;
		PlayerData.respawnLevel = 0;
		PlayerData.questStarted = false;
		GameFlow.stateStack = new Stack();
		if (clearMap) {
			// 退回到本组第一关，但最多退两关
			int startLevel = 10 * (PlayerData.unlockedCount / 10);
			if (startLevel < PlayerData.unlockedCount - 2) {
				startLevel = PlayerData.unlockedCount - 2;
			}
			
			// The loop is bounded by awardedFlags.length but also indexes levelStates, so
			// levelStates must be at least that long. The >= 2 guard keeps each state from going
			// below 0.
			for (int k = startLevel; k < PlayerData.awardedFlags.length; ++k) {
				PlayerData.awardedFlags[k] = 0;
				if (LevelData.levelStates[k] >= 2) {
					LevelData.levelStates[k] -= 2;
				}
			}
			
			LevelData.setLevelState(startLevel, true);
			PlayerData.unlockedCount = startLevel;
			LevelData.selectedLevel = startLevel;
			
			// Only the clearMap path saves; a reset without it changes memory only.
			PlayerData.saveToRecords();
		}
	}

	public static void clearBoard() {
		// resetGame below sets questStarted to false, so this guard has to be checked first, and a
		// second clearBoard call in a row returns at once.
		if (!PlayerData.questStarted) {
			return;
		}
		
		GameView.resetGame(false);
		
		for (int col = 0; col < 3; ++col) {
			// Three top-score slots are cleared, matching the three lanes.
			PlayerData.topScores[col] = 0;
		}
		PlayerData.unlockedCount = 0;
		for (int row = 0; row < PlayerData.awardedFlags.length; ++row) {
			PlayerData.awardedFlags[row] = 0;
		}
		for (int k = 0; k < LevelData.levelStates.length; ++k) {
			if (LevelData.levelStates[k] >= 2) {
				LevelData.levelStates[k] -= 2;
			}
		}
		PlayerData.saveToRecords();
		// Raised only after the save completes.
		pendingSync = true;
	}


	/**
	 * 设置游戏界面的图片资源
	 */
	public static void setFrameSet(int index) {
		// Images load only when the index changes. resetFrameSet sets -1 so the next call always
		// reloads.
		if (index == currentFrameSet) {
			return;
		}
		// ImageCache loads before the index is recorded, so if the load throws, the old index
		// stays and the next call tries again.
		ImageCache.setFrameSet(index);
		currentFrameSet = index;
	}
	
	/**
	 * frameImage and buttonImage are drawn for bounce and falling tiles in the column redraw, so
	 * setFrameSet must run again before a dirty column holding such tiles is painted.
	 */
	public static void resetFrameSet() {
		currentFrameSet = -1;
		ImageCache.frameImage = null;
		ImageCache.buttonImage = null;
	}
	
	/**
	 * Fills the whole screen blue, then draws the text nine times in black at every offset from -1
	 * to 1 on both axes for an outline, and once more in white at the centre. It centres by font
	 * width, and the anchor 0 places the text's top at half the screen height.
	 */
	public static void drawOutlinedText(String text, int x) {
		// outlined text
		Utils.SetClip(bufferGraphics, 0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
		Utils.SetColor(bufferGraphics, 43, 129, 193);
		Utils.FillRect(bufferGraphics, 0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
		Utils.SetColor(bufferGraphics, 0, 0, 0);
		
		for (int dy = -1; dy < 2; ++dy) {
			for (int dx = -1; dx < 2; ++dx) {
				bufferGraphics.drawString(text, (ScreenSize.screenWidth - bufferGraphics.getFont().stringWidth(text)) / 2 + dx,
								ScreenSize.screenHeight / 2 + dy, 0);
			}
		}
		Utils.SetColor(bufferGraphics, 255, 255, 255);
		bufferGraphics.drawString(text, (ScreenSize.screenWidth - bufferGraphics.getFont().stringWidth(text)) / 2,
						ScreenSize.screenHeight / 2, 0);
	}

	

	/**
	 * 游戏初始化
	 */
	public static void initGame() {
		// assign
		pieceX = new int[10][];
		pieceY = new int[10][];
		
		for (int k = 0; k < 10; ++k) {
			pieceX[k] = new int[6];
			pieceY[k] = new int[6];
		}
		
		// initialize
		EventManager.initArrays();
		
		ClipBatch.addRect(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
		
		LevelData.loadLevels();
		
		// paintScreen indexes this table modulo its length to move the idle spark, so entries can
		// be added without other changes.
		GameBoard.waveTable = new byte[] {
			0, 2, 5, 10, 15, 21, 28, 35, 43, 50, 58, 66, 73, 80, 85,
			90, 94, 97, 99, 100, 99, 97, 94, 90, 85, 80, 73, 66, 58,
			50, 43, 35, 28, 21, 15, 10, 5, 2
		};
		
		initialized = true;
	}
	
	
	/**
	 * 显示游戏画面
	 */
	public static void paintScreen() {
		// The paddle sprite region in badgeImage is 45 px wide at x 62 by default, 63 px at x 0
		// with the wide paddle, or 28 px at x 106 with the small one; lane 2 reads the row
		// starting at y 20.
		int srcX = 62, srcY = 0;
		if (GameModeHolder.lane == 2) {
			srcY = 20;
		}
		paddleWidth = 45;
		if (EventManager.eventActive[EventManager.EVENT_WIDE_PADDLE]) {
			paddleWidth = 63;
			srcX = 0;
		}
		else if (EventManager.eventActive[EventManager.EVENT_SMALL_PADDLE]) {
			paddleWidth = 28;
			srcX = 106;
		}
		int insetX = 0;
		if (ScreenSize.screenWidth > ImageCache.background.getWidth()) {
			Utils.SetClip(bufferGraphics, 0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
			final int prevColor = bufferGraphics.getColor();
			Utils.SetColor(bufferGraphics, 0, 0, 0);
			Utils.FillRect(bufferGraphics, 0, 0, insetX, ScreenSize.screenHeight);
			Utils.SetClip(bufferGraphics, ScreenSize.screenWidth - insetX, 0, insetX, ScreenSize.screenHeight);
			Utils.FillRect(bufferGraphics, ScreenSize.screenWidth - insetX, 0, insetX, ScreenSize.screenHeight);
			Utils.SetColor(bufferGraphics, prevColor);
		}
		
		Utils.SetClip(bufferGraphics, 0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight + 0);
		ClipBatch.flushDraw(ImageCache.background, insetX, 0);
		
		ClipBatch.reset();
		
		// ballsLeft is kept at or below 9.
		if (ballsLeft > 9) {
			ballsLeft = 9;
		}
		Utils.SetClip(bufferGraphics, 0, 0, ScreenSize.screenWidth,  ScreenSize.screenHeight);
		if (GameBoard.bonusLevel && BossController.firstSpawnDone) {
			BossController.draw();
		}
		
		int drawX = insetX + 11 + GameBoard.paddleX_scaled_x() - paddleWidth / 2, 
			drawY = 27 + GameBoard.baseY_scaled_y();
		// While combo mode is on, the paddle is moved by nextShort() % 3 - 1 pixels on each axis
		// every frame.
		if (GameBoard.comboModeInt > 0) {
			drawX += ScreenSize.nextShort() % 3 - 1;
			drawY += ScreenSize.nextShort() % 3 - 1;
		}
		if (shakeFlag) {
			// A one-frame 2 px drop; clearing the flag here means the shake has to be set again
			// for each frame it should show.
			drawY += 2;
			shakeFlag = false;
		}
		
		// 闪烁效果
		if (EventManager.eventActive[EventManager.EVENT_SAFETY_NET]
		&& (GameView.frameCounter & 0xf) == 15) {
			Utils.SetColor(bufferGraphics, 255, 255, 255);
			Utils.DrawLine(bufferGraphics, insetX + 11,
							drawY + 3,
							insetX + 11 + 153, drawY + 3);
			ClipBatch.addRect(insetX + 11,
					drawY + 3, insetX + 153 + 1, 1);
		}
		ClipBatch.drawRegionClipped(ImageCache.badgeImage, drawX, drawY, srcX,
						  srcY, paddleWidth, 19);
		// A gauge above 50 but below 400 picks frame 1, and 400 or more picks frame 2; frame 0 is
		// never picked here. lockImage is cut into three equal-width frames, e.g. a 48 px image
		// gives 16 px frames.
		if (GameBoard.chargeGauge > 50) {
			int frame = -1;
			if (GameBoard.chargeGauge < 400) {
				frame = 1;
			}
			else {
				frame = 2;
			}
			if (frame >= 0) {
				final int frameW = ImageCache.lockImage.getWidth() / 3, frameH = ImageCache.lockImage.getHeight();
				ClipBatch.drawRegionClipped(ImageCache.lockImage, drawX + paddleWidth/2 - 8, drawY + 3, frameW * frame, 0, frameW, frameH);
			}
		}
		

		Utils.SetClip(bufferGraphics, 0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
		// The aim event always shows the preview. In lane 2 without charge, the preview shows only
		// while fire is held, and letting go calls resetDrop, so the next press times from zero.
		if (EventManager.eventActive[EventManager.EVENT_AIM]) {
			drawDropPreview();
		}
		else if (GameModeHolder.lane == 2
				&& !EventManager.eventActive[EventManager.EVENT_CHARGE]) {
			if (GameBoard.fireHeld) {
				drawDropPreview();
			}
			else {
				resetDrop();
			}
		}

		
		Utils.SetClip(bufferGraphics, 0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
		if (EventManager.eventActive[EventManager.EVENT_GUNS]) {
			int sideX = drawX - 5, sideY = drawY - 6;
			ClipBatch.drawRegionClipped(ImageCache.badgeImage, sideX,
							sideY + (powerFlags & 1) * 5, 136, 0, 10, 25);
			ClipBatch.drawRegionClipped(ImageCache.badgeImage, sideX + paddleWidth,
							sideY + (powerFlags & 2) * 5, 136, 0, 10, 25);
		}
		powerFlags = 0;
		
		Utils.SetColor(bufferGraphics, 0, 0, 0xaa);
		
		// 把有变化的列重绘到背景缓存中，并统计剩余方块
		final Graphics hBigColCache = ImageCache.background.getGraphics();
		remainingTiles = 0;
		// Only dirty columns are redrawn into the cached background, but every column's stored
		// count is added into remainingTiles each frame. Cached counts must therefore stay valid for
		// clean columns.
		for (int col = 0; col < 11; ++col) {
			// For each dirty column, its tile counter is cleared, its 14 px strip is repainted
			// from cleanBackground and the tiles are redrawn across 14 rows by 4 layers. The index
			// is row * 11 + col, e.g. row 2, col 3 gives 25, and each higher layer is drawn
			// layerOffsetY pixels further up.
			if (GameBoard.columnDirty[col]) {
				GameBoard.columnCounters[col] = 0;
				final int colX = 11 + col * 14 + 0;
				Utils.SetClip(hBigColCache, colX, 0, 14, ImageCache.cleanBackground.getHeight());
				Utils.DrawImage(hBigColCache, ImageCache.cleanBackground, 11, 0);
				ClipBatch.addRect(colX + insetX, 0, 14, ImageCache.cleanBackground.getHeight());
				int rowY = 28;
				
				for (int row = 0; row < 14; ++row) {
					final int index = row * 11 + col;
					int layerY = rowY;
					for (int layer = 0; layer < 4; ++layer) {
						final short tile = GameBoard.tileGrid[layer][index];
						final int color = tile & GameBoard.TYPE_MASK;
						if (color > 0) {
							// Self-type tiles are drawn but not counted, so remainingTiles leaves
							// them out.
							if (!GameBoard.isSelfType(color)) {
								GameBoard.columnCounters[col]++;
							}
							// Falling tiles use buttonImage in place of their icon; bounce tiles
							// get frameImage drawn on top as well.
							if ((tile & GameBoard.FLAG_FALLING) > 0) {
								Utils.DrawImage(hBigColCache, ImageCache.buttonImage, colX, layerY);
							}
							else {
								ImageCache.drawIconFrame(hBigColCache, color, colX, layerY, ((tile & 0xc0) != 0));
							}
							
							if ((tile & GameBoard.FLAG_BOUNCE) > 0) {
								Utils.DrawImage(hBigColCache, ImageCache.frameImage, colX, layerY);
							}
						}
						layerY -= layerOffsetY;
					}
					
					rowY += 12;
				}
				GameBoard.columnDirty[col] = false;
			}
			remainingTiles += GameBoard.columnCounters[col];
		}
		EffectSlots.drawCells();
		
		for (int k = 0; k < 10; ++k) {
			// An x of 0 or less marks an empty projectile slot; board units are turned into pixels
			// by xScale and yScale.
			if (GameBoard.projectileX[k] > 0) {
				ClipBatch.drawRegionClipped(ImageCache.badgeImage, 11 + GameBoard.projectileX[k] / GameBoard.xScale - 2 + (ScreenSize.screenWidth - ScreenSize.screenWidth) / 2,
						27 + GameBoard.projectileY[k] / GameBoard.yScale - 3, 141, 34, 5, 6);
			}
		}
		

		// 绘制活动对象
		activeCount = 0;
		for (int k = 0; k < 9; ++k) {
			// Nine ball slots are drawn here, and state 0 marks an empty one.
			if (GameBoard.ballState[k] == 0) {
				continue;
			}
			activeCount++;
			final int ballX = 11 + GameBoard.ballX[k] / GameBoard.xScale - 5,
				ballY = 27 + GameBoard.ballY[k] / GameBoard.yScale - 5;
			
			// On an enemy hit both velocity parts are reversed, and a charged ball loses its
			// charge and keeps half its vertical speed.
			if (Enemy.tryHit(ballX, ballY, GameBoard.ballState[k] == GameBoard.STATE_CHARGED)) {
				EffectSlots.addPopup(Enemy.posX - 18,
						Enemy.posY - 20);

				// 反弹
				GameBoard.ballVX[k] = -GameBoard.ballVX[k];
				GameBoard.ballVY[k] = -GameBoard.ballVY[k];
				if (GameBoard.ballState[k] == GameBoard.STATE_CHARGED) {
					GameBoard.ballState[k] = GameBoard.STATE_ACTIVE;
					GameBoard.ballVY[k] /= 2;
				}
			}
			
			// 拖尾
			int step, size = 11;
			// Only charged balls get a trail: six outer circles shrinking from 11 px to 6 px, then
			// four inner circles from 6 px to 3 px. Each dirty rectangle is padded by 4 px on
			// every side.
			if (GameBoard.ballState[k] == GameBoard.STATE_CHARGED) {
				Utils.SetColor(bufferGraphics, 0xff, 0xff, 0xff);
				for (step = 0; step < glowAlphas.length; ++step) {
					Utils.SetColor(bufferGraphics, 0xff,
							glowAlphas[step],
							0);
					if (pieceX[k][step] != 0) {
						bufferGraphics.fillArc(pieceX[k][step] + insetX, 
							pieceY[k][step],
							size - step,
							size - step,
							0, 360);
						ClipBatch.addRect(pieceX[k][step] + insetX - 4, pieceY[k][step] - 4,
								size - step + 8,
								size - step + 8);
					}
				}
				size = 6;
				for (step = 0; step < glowGreen.length; ++step) {
					Utils.SetColor(bufferGraphics, 255, 
							glowGreen[step],
							glowRed[step]
							);
					if (pieceX[k][step] != 0) {
						bufferGraphics.fillArc(pieceX[k][step] + insetX, 
							pieceY[k][step],
							size - step,
							size - step,
							0, 360);
						
						ClipBatch.addRect(pieceX[k][step] + insetX - 4, pieceY[k][step] - 4,
								size - step + 8,
								size - step + 8);
					}
					
				}
				
				// 记录历史坐标
				for (step = 4; step >= 0; --step) {
					pieceX[k][step + 1] = pieceX[k][step];
					pieceY[k][step + 1] = pieceY[k][step];
				}
				pieceX[k][0] = ballX;
				pieceY[k][0] = ballY;
			}
			if (!EventManager.eventActive[EventManager.EVENT_GHOST_BALL]
			|| (GameView.frameCounter & 8) > 0) {
				if (EventManager.eventActive[EventManager.EVENT_FIRE_BALL]
				&& (GameView.frameCounter & 1) <= 0) {
					ClipBatch.drawImageClipped(ImageCache.pathImage, ballX + insetX, ballY);
				}
				else {
					ClipBatch.drawImageClipped(ImageCache.stageImage, ballX + insetX, ballY);
				}
			}
			final int cellCol = (GameBoard.ballX[k] - GameBoard.ballHalfSize) / GameBoard.colWidth;
			final int cellRow = (GameBoard.ballY[k] - GameBoard.ballHalfSize) / GameBoard.colWidth;
			
			// 把附近的叠层方块重新画在上面
			for (int col = cellCol; col < cellCol + 2 && col < 11; ++col) {
				for (int row = cellRow; row < cellRow + 4 && row < 14; ++row) {
					final int index = row * 11 + col;
					for (int layer = 1; layer < 4; ++layer) {
						if (GameBoard.tileGrid[layer][index] == 0) {
							break;
						}
						ImageCache.drawIconFrame(bufferGraphics,
							GameBoard.tileGrid[layer][index] & GameBoard.TYPE_MASK,
							insetX + 11 + 0 + col * 14 - slideOffsetX * layer,
							28 + row * 12 - layerOffsetY * layer,
							false);
					}
				}
			}
			Utils.SetClip(bufferGraphics, 0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
		}
		
		// The idle ball and spark show only when nothing is active, ballsLeft is positive, the warning
		// period has passed and a launch is possible.
		if (activeCount == 0
		&& ballsLeft > 0
		&& warningDeadline < ScreenSize.getGameTime()
		&& GameBoard.hasUnmatchedTiles()) {
			ClipBatch.drawImageClipped(ImageCache.stageImage, insetX + 11 + GameBoard.paddleX_scaled_x() - 7
								  , drawY - 14);
			ClipBatch.drawImageClipped(ImageCache.treasureImage,
						 insetX + 11 + GameBoard.paddleX_scaled_x() - 5 + 8 * (GameBoard.waveTable[(int)((ScreenSize.getGameTime() / 100) % GameBoard.waveTable.length)] / 2 - 25)/10,
						 drawY - 5 - 5 - 8 * (GameBoard.waveTable[(int)((ScreenSize.getGameTime() / 50) % GameBoard.waveTable.length)] / 4)/10);
			bonusShown = true;
		}


		EffectSlots.drawPopups();
		objectCount = EventManager.updateObjects();
		
		if (GameModeHolder.lane == 1) {
			// Lane 1 forces the charge event on every frame, after the preview choice for this
			// frame has already been made.
			EventManager.eventActive[EventManager.EVENT_CHARGE] = true;
		}
		ScorePopups.updatePopups();
		
		
		Enemy.draw();
		
		// Later assignments win: the freeze countdown beats a messageIndex string, which beats the
		// board-clear text. Index n maps to string id 64 + n.
		String message = null;
		if (GameBoard.boardClear) {
			if (activeCount > 0) {
				message = GameCanvas.font.ReturnString(Text.MiscGameStrings_All_2);
			}
		}
		if (messageIndex > -1) {
			message = GameCanvas.font.ReturnString(65 + messageIndex - 1);
		}
		if (isFreezeActive()) {
			// 冻结时显示倒计时秒数
			message = "" + (1 + getRemainingFreezeTime() / 1000);
		}
		if (message != null) {
			if (messageUntil < ScreenSize.getGameTime()) {
				// Expiry clears messageIndex, but the message already chosen is still drawn this
				// frame.
				messageIndex = -1;
			}
			
			// Bit 8 of the millisecond clock makes the text blink, 256 ms on and 256 ms off.
			if ((System.currentTimeMillis() & 256L) > 0) {
				bufferGraphics.setClip(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
				
				char[] str = GameCanvas.font.MakeReverseString(message);
				final int textW = GameCanvas.font.Stringwidth(str);
				final int textX = (ScreenSize.screenWidth - textW) / 2,
					textY = (ScreenSize.screenHeight - 8) / 2;
				
				GameCanvas.font.drawString(bufferGraphics, 
						str, 
						textX, textY, false);
				ClipBatch.addRect(textX, textY, textW, 32);
			}
		}
		
		if (bannerShowing ) {
			// While the bubble is in state 1, its bottom strip is marked dirty. Otherwise the
			// banner ends and warningDeadline goes back to 0, which removes the time gate on the
			// idle ball.
			if (SpeechBubble.getState() == 1) {
				ClipBatch.addRect(0, ScreenSize.screenHeight - SpeechBubble.bubbleHeight, ScreenSize.screenWidth, SpeechBubble.bubbleHeight);
			}
			else {
				bannerShowing = false;
				warningDeadline = 0;
			}
		}
		
		
		// If the screen is taller than the background, the strip below it is filled black.
		final int bottomH = ScreenSize.screenHeight - ImageCache.background.getHeight();
		if (bottomH > 0) {
			final int prevColor = bufferGraphics.getColor();
			Utils.SetColor(bufferGraphics, 0, 0, 0);
			Utils.SetClip(bufferGraphics, 0, ScreenSize.screenHeight - bottomH, ScreenSize.screenWidth, bottomH);
			Utils.FillRect(bufferGraphics, 0, ScreenSize.screenHeight - bottomH, ScreenSize.screenWidth, bottomH);
			Utils.SetClip(bufferGraphics, 0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
			Utils.SetColor(bufferGraphics, prevColor);
		}
		
		
		drawScores();
	}
	
	/**
	 * 绘制积分内容
	 */
	public static void drawScores() {
		Utils.SetClip(bufferGraphics, 0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
		// Balls and coins pass the same value as target and current, so they draw at once; only
		// the score counts up, and its returned value is stored back for the next frame.
		ScorePopups.drawCountUp(bufferGraphics, ballsLeft, ballsLeft, 1, Const.ScoreA_X, Const.ScoreA_Y);
		displayedScore = ScorePopups.drawCountUp(bufferGraphics, targetScore, displayedScore, 7, Const.ScoreB_X, Const.ScoreB_Y);
		Utils.SetClip(bufferGraphics, 0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
		// Only the top sixth of flagImage is drawn.
		ClipBatch.drawRegionClipped(ImageCache.flagImage, Const.ScoreC_X, Const.ScoreC_Y, 0, 0, ImageCache.flagImage.getWidth(),
						ImageCache.flagImage.getHeight() / 6);
		ScorePopups.drawCountUp(bufferGraphics, coins, coins, 2, Const.ScoreD_X, Const.ScoreD_Y);
	}
	
	public static void loadLabels() {
		ResultPanel.labels = new String[3];
		ResultPanel.labels[0] = GameCanvas.font.ReturnString(Text.ScoreCard_All_1);
		ResultPanel.labels[1] = GameCanvas.font.ReturnString(Text.ScoreCard_All_2);
		ResultPanel.labels[2] = GameCanvas.font.ReturnString(Text.ScoreCard_All_3);
	}
	
	public static void restoreState() {
		survivalMode = false;
		
		// Lane 0 is not restored here. It keeps whatever value it already had.
		laneBalls[1] = (short) PlayerData.boyBalls;
		laneBalls[2] = (short) PlayerData.girlBalls;
		
		GameFlow.pushState(GameFlow.STATE_LEVEL_START);
	}

	
	/**
	 * 重置预览计时
	 */
	public static void resetDrop() {
		columnIndex = 0;
		lastColumn = -1;
		dropStartTime = ScreenSize.getGameTime();
	}
	

	
	/**
	 * 绘制折线预览，停留够久后击中所在列最下方的方块
	 */
	public static void drawDropPreview() {
		// Two jagged lines run from the paddle ends to a point above it. The column is the
		// paddle's x in 14 px cells, kept between 0 and 10, e.g. x 60 gives (60 - 11) / 14 = 3.
		// The scan then climbs from row 13 to find the lowest tile in layer 0.
		int paddleX = GameBoard.paddleX_scaled_x() + 11, paddleY = GameBoard.baseY_scaled_y() + 27;
		final int halfWidth = GameBoard.paddleWidth_scale_length() / 2;
		drawJaggedLine(paddleX - halfWidth, paddleY + 9,
				paddleX, paddleY - 14,
				8, 6);
		drawJaggedLine(paddleX + halfWidth, paddleY + 9,
				paddleX, paddleY - 14,
				8, 6);
		int row = 13;
		int column = (paddleX - 11) / 14;
		if (column < 0) {
			column = 0;
		}
		if (column >= 11) {
			column = 10;
		}
		for (; row >= 0 && GameBoard.tileGrid[0][row * 11 + column] == 0;
		--row) {
			;
		}
		if (lastColumn != column) {
			dropStartTime = ScreenSize.getGameTime();
		}
		int waitTime = (int)(ScreenSize.getGameTime() - dropStartTime);
		// An empty column leaves row at -1 and draws no beam, though the hold timer keeps running.
		if (row >= 0) {
			int fallMs = waitTime;
			if (fallMs > DROP_SHORT_MS) {
				fallMs = DROP_SHORT_MS;
			}
			// The beam's end moves linearly toward just below the tile, e.g. 250 ms puts it
			// halfway, and stays there after 500 ms.
			int targetY = 27 + (row + 1) * 12;
			drawJaggedLine(
			paddleX, paddleY - 20,
			11 + column * 14 + 7,
			paddleY - 20 + fallMs * (targetY - (paddleY - 20)) / DROP_SHORT_MS,
			8, 16);
			if (waitTime > DROP_SHORT_MS) {
				if (waitTime > DROP_LONG_MS) {
					// After 1000 ms the tile is hit, and column becomes -1, so lastColumn no
					// longer matches and the next frame restarts the timer; a steady hold hits
					// about once per second.
					GameBoard.hitTile(-2, row * 11 + column);
					column = -1;
				}
				else {
					// Between 500 and 1000 ms, a line across the tile's base grows more jagged,
					// e.g. at 750 ms curviness is 1 + 750 * 16 / 1000 = 13.
					drawJaggedLine(
							11 + column * 14, targetY,
							11 + (column + 1) * 14, targetY,
							8, 1 + (waitTime * 16) /
							(DROP_LONG_MS));
				}
			}
		}

		lastColumn = column;
	}
	
	/**
	 * 绘制随机抖动的折线（画两遍），并标记重绘区域
	 * @param x1 起点x坐标
	 * @param y1 起点y坐标
	 * @param x2 终点x坐标
	 * @param y2 终点y坐标
	 * @param numPoints 折线的点数
	 * @param curviness 线条扭动程度，围绕中心轴左右浮动
	 */
	public static void drawJaggedLine(int x1, int y1, int x2, int y2, int numPoints, int curviness) {
		int prevX, prevY;
		// The span is split into 7 steps; with the 8 points every caller passes, the loop ends at
		// k = 7, where the line snaps to (x2, y2) and absorbs the rounding from the division.
		int xIncr = (x2 - x1) / 7, yIncr = (y2 - y1) / 7;
		// The bounding box starts inverted, so the first segment sets its real bounds.
		int rectX1 = ScreenSize.screenHeight, rectY1 = ScreenSize.screenWidth, rectX2 = 0, rectY2 = 0;
		for (int pass = 0; pass < 2; ++pass) {
			prevX = x1;
			prevY = y1;
			int nextPrevX, nextPrevY;
			// Each of the two passes picks a random shade, grey on the first and bluish on the
			// second, so the line flickers.
			final int tone = 111 + ScreenSize.nextShort() % 140;
			if (pass == 0) {
				Utils.SetColor(bufferGraphics, tone, tone, tone);
			}
			else {
				Utils.SetColor(bufferGraphics, tone, tone, 0xff);
			}
			for (int k = 1; k < numPoints; ++k) {
				nextPrevX = prevX;
				nextPrevY = prevY;
				// endpoint
				prevX = x1 + k * xIncr;
				prevY = y1 + k * yIncr;
				// curve
				prevX += ScreenSize.nextShort() % curviness - curviness / 2;
				prevY += ScreenSize.nextShort() % curviness - curviness / 2;
				if (k == 7) {
					prevX = x2;
					prevY = y2;
				}
				Utils.DrawLine(bufferGraphics, nextPrevX + (ScreenSize.screenWidth - ScreenSize.screenWidth)/2, nextPrevY,
						prevX + (ScreenSize.screenWidth - ScreenSize.screenWidth)/2, prevY);
				if (nextPrevX > rectX2
				|| prevX > rectX2) {
					rectX2 = nextPrevX > prevX ? nextPrevX : prevX;
				}
				if (nextPrevX < rectX1
				|| prevX < rectX1) {
					rectX1 = nextPrevX < prevX ? nextPrevX : prevX;
				}
				if (nextPrevY > rectY2
				|| prevY > rectY2) {
					rectY2 = nextPrevY > prevY ? nextPrevY : prevY;
				}
				if (nextPrevY < rectY1
				|| prevY < rectY1) {
					rectY1 = nextPrevY < prevY ? nextPrevY : prevY;
				}
			}
		}
		// One dirty rectangle covers the points of both passes.
		ClipBatch.addRect(rectX1 + (ScreenSize.screenWidth - ScreenSize.screenWidth)/2, rectY1, rectX2 - rectX1 + 1 + (ScreenSize.screenWidth - ScreenSize.screenWidth)/2, rectY2 - rectY1 + 1);
	}
}
