/*
 * Runs a scripted sequence as a static state machine in which update() moves one state per call.
 * State 1 sets the screen center as the target and pauses, state 2 takes its start point from
 * Enemy, and state 3 slides curX/curY toward the center while spawning ten objects through
 * EventManager at timed intervals. patternIndex follows elapsed time and picks a waveTable entry
 * that lifts every spawn and draw vertically. reset() must run first, because it sets state 1 and
 * the duration used as a divisor. draw() renders the sprite, and while aborted in state 4 with no
 * objects left, drawShield adds one ring sprite per second.
 */
package game;

public class BossController {
   private static boolean initialized;
   public static boolean recentered;
   /**
    * The first four entries are x multipliers and the last four are y multipliers, so shield i
    * sits at (shieldOffset[i], shieldOffset[i+4]) times 21 px: above, right, below, then left of
    * the sprite.
    */
   public static int[] shieldOffset = new int[]{0, 1, 0, -1, -1, 0, 1, 0};
   private static boolean aborted = false;
   private static int shieldCount;
   private static int state;
   private static final int MAX_STEPS = 10;
   private static int stepCount;
   private static int targetX;
   private static int targetY;
   private static int curX;
   private static int curY;
   private static int startX;
   private static int startY;
   private static int deltaX;
   private static int deltaY;
   private static boolean allCleared;
   private static int patternIndex;
   private static boolean indexWrapped;
   private static int baseX;
   private static int baseY;
   private static long now;
   private static long phaseStart;
   private static long lastStepTime;
   private static int duration;
   private static int stepInterval;
   public static boolean firstSpawnDone;

   public static boolean update() {
      boolean finished = false;
      int slot;
      if (state == 1) {
         // bonusIndex 4 marks the run as aborted, so update never reports it finished, and in
         // state 4 draw shows the shield ring instead.
         if (GameBoard.bonusIndex == 4) {
            aborted = true;
         }

         targetX = ScreenSize.screenWidth / 2;
         targetY = ScreenSize.screenHeight / 2;
         ScreenSize.setPaused(true);
         state = 2;
      } else if (state == 2) {
         initPositions();
         // deltaX and deltaY hold the absolute distance; if the positions already match, the value
         // left by reset (0) stays.
         if (curX > targetX) {
            deltaX = curX - targetX;
         } else if (curX < targetX) {
            deltaX = targetX - curX;
         }

         if (curY > targetY) {
            deltaY = curY - targetY;
         } else if (curY < targetY) {
            deltaY = targetY - curY;
         }

         state = 3;
      } else if (state == 3) {
         // The first pass through state 3 unpauses, spawns the first object and stamps phaseStart,
         // which moveTowardTarget measures elapsed time from.
         if (stepCount < 1) {
            ScreenSize.setPaused(false);
            spawnStep();
            ++stepCount;
            phaseStart = ScreenSize.getGameTime();
            lastStepTime = phaseStart;
         }

         if (curX != targetX || curY != targetY) {
            moveTowardTarget();
         }

         now = ScreenSize.getGameTime();
         // With stepInterval 300 from reset, each later step comes more than 300 ms after the
         // last, so the nine remaining steps take over 2.7 s before state 4.
         if (now - lastStepTime > stepInterval && stepCount != MAX_STEPS) {
            spawnStep();
            ++stepCount;
            lastStepTime = now;
         }

         // The pattern only walks the first half of waveTable. After it wraps once,
         // moveTowardTarget stops changing it.
         if (patternIndex >= GameView.waveTable.length / 2) {
            patternIndex = 0;
            indexWrapped = true;
         }

         if (stepCount == MAX_STEPS) {
            state = 4;
         }
      }

      // allCleared is recomputed on every call, whatever the state, and is true only when every
      // ballState among slotCount slots is zero.
      allCleared = true;

      for(slot = 0; slot < GameBoard.slotCount; ++slot) {
         if (GameBoard.ballState[slot] != 0) {
            allCleared = false;
         }
      }

      // Once state 4 is reached without an abort, every later call returns true until reset.
      if (state == 4 && !aborted) {
         finished = true;
      }

      return finished;
   }

   private static void initPositions() {
      baseX = Enemy.posX + (ScreenSize.screenWidth - ScreenSize.screenWidth) / 2;
      baseY = Enemy.posY;
      curX = baseX;
      curY = baseY;
      startX = curX;
      startY = curY;
      recentered = true;
   }

   private static void moveTowardTarget() {
      now = ScreenSize.getGameTime();
      // Clamping elapsed to duration makes the interpolation land exactly on the target. Example:
      // start 30, target 88, elapsed 1000 of 2000 gives 30 + 58*1000/2000 = 59.
      int elapsed = (int)(now - phaseStart);
      if (elapsed > duration) {
         elapsed = duration;
      }

      if (curX != targetX) {
         curX = startX + (targetX - startX) * elapsed / duration;
      }

      if (!indexWrapped) {
         // The index runs from 0 up to length/2 over the duration; with a 40-entry table and
         // elapsed 1000 of 2000, 40*1000/2000 = 20, halved to 10.
         patternIndex = GameView.waveTable.length * elapsed / duration;
         patternIndex /= 2;
      }

      if (curY != targetY) {
         curY = startY + (targetY - startY) * elapsed / duration;
      }

   }

   private static void spawnStep() {
      int spawnX = curX;
      // The spawn point uses the same vertical lift as draw: 21 px above center, minus (waveTable
      // entry − 15).
      int spawnY = curY - 21 - (GameView.waveTable[patternIndex] - 15);
      // The first spawn uses kind 9 and later ones use kind 1; reset leaves firstSpawnDone alone.
      if (firstSpawnDone) {
         EventManager.spawnObject(spawnX, spawnY, 1);
      } else {
         EventManager.spawnObject(spawnX, spawnY, 9);
         firstSpawnDone = true;
      }

   }

   public static void reset() {
      state = 1;
      stepCount = 0;
      indexWrapped = false;
      recentered = false;
      allCleared = false;
      duration = 2000;
      stepInterval = 300;
      patternIndex = 0;
      deltaX = 0;
      deltaY = 0;
      curX = 0;
      curY = 0;
      startX = 0;
      startY = 0;
      targetX = 0;
      targetY = 0;
      lastStepTime = 0L;
      // Setting initialized makes the next drawShield call restart its one-second timer from that
      // moment.
      initialized = true;
      shieldCount = 0;
   }

   public static void draw() {
      int drawX = curX - 21;
      int drawY = curY - 21 - (GameView.waveTable[patternIndex] - 15);
      if (aborted && state == 4 && GameView.objectCount == 0) {
         drawShield();
      }

      // awardImage is cut into three equal-width frames, and the third (x offset 2*width) is
      // drawn.
      int frameWidth = Utils.ImGetWidth(ImageCache.awardImage) / 3;
      int frameHeight = Utils.ImGetHeight(ImageCache.awardImage);
      ClipBatch.drawRegionClipped(ImageCache.awardImage, drawX, drawY, frameWidth * 2, 0, frameWidth, frameHeight);
   }

   private static void drawShield() {
      now = ScreenSize.getGameTime();
      if (initialized) {
         phaseStart = now;
         initialized = false;
      }

      int drawX = curX - 21;
      int drawY = curY - 21 - (GameView.waveTable[patternIndex] - 15);

      for(int shield = 0; shield < 4; ++shield) {
         if (shield < shieldCount) {
            int frameWidth = Utils.ImGetWidth(ImageCache.awardImage) / 3;
            int frameHeight = Utils.ImGetHeight(ImageCache.awardImage);
            ClipBatch.drawRegionClipped(ImageCache.awardImage, drawX + shieldOffset[shield] * 21, drawY + shieldOffset[shield + 4] * 21, frameWidth * 2, 0, frameWidth, frameHeight);
         }
      }

      // One shield is added per 1000 ms, up to 5, while the loop above draws at most 4.
      if (now > phaseStart + 1000L && shieldCount < 5) {
         ++shieldCount;
         phaseStart = now;
      }

      // Clearing aborted lets the next update call report finished, since state is already 4.
      if (shieldCount >= 5 && GameCanvas.AntiUserKey == GameCanvas.KEY_PAD_VAL) {
         aborted = false;
      }

   }
}
