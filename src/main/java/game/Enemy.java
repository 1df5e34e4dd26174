/*
 * Drives one roaming enemy through static state that update() advances per call. State 0 waits off
 * screen for a deadline and unmatched tiles, state 3 fades it in, state 1 drops a tile into its
 * grid cell and turns toward a random target, state 2 interpolates to that target, and state 4 is
 * a hit stun that costs a life. In states 1 and 2 it fires random shot patterns through
 * EventManager. tryHit() tests a point against its box and either stuns it on bonus levels or
 * kills it for a time bonus. updateTiles() runs a separate 15 s deadline, after which tiles are
 * hit and coins drain.
 */
package game;

public class Enemy {
   public static int moveDuration = 2000;
   public static int animFrame;
   public static int direction;
   public static int angle;
   public static int posX;
   public static int posY;
   public static int startX;
   public static int startY;
   public static int targetX;
   public static int targetY;
   public static int state;
   public static int lives;
   public static short tileValue;
   public static short shotType;
   public static boolean alive;
   public static long nextActionTime;
   public static long nextShotTime;
   public static long shotCooldown;
   public static long startTime;
   public static boolean lastLife;
   /**
    * Both tables are indexed by GameBoard.bonusIndex: tileTypeByLevel gives the tile value
    * dropped, and shotTypeByLevel picks the row of shotPatterns.
    */
   public static byte[] tileTypeByLevel = new byte[]{0, 0, 1, 1, 1};
   public static byte[] shotTypeByLevel = new byte[]{0, 1, 1, 2, 2};
   public static short[][] shotPatterns;
   public static int fadeFrames;
   public static int fadeTimer;
   private static boolean dirty;
   public static int[] frameOrder;

   public static void reset(boolean withDifficulty) {
      lastLife = false;
      lives = 5;
      animFrame = 0;
      state = 0;
      direction = 0;
      alive = true;
      shotType = 0;
      tileValue = 1;
      moveDuration = 2000;
      startTime = 0L;
      if (withDifficulty) {
         // Both branches push the deadline 100 s ahead, so state 0 keeps waiting until spawn()
         // pulls it to the current time.
         nextActionTime = ScreenSize.getGameTime() + 100000L;
         // Example: bonusIndex 2 gives moveDuration 1000 + 3*200 = 1600 and shotCooldown 800 +
         // 3*300 = 1700.
         moveDuration = 1000 + (5 - GameBoard.bonusIndex) * 200;
         shotCooldown = 800 + (5 - GameBoard.bonusIndex) * 300;
         shotType = shotTypeByLevel[GameBoard.bonusIndex];
         tileValue = tileTypeByLevel[GameBoard.bonusIndex];
      } else {
         nextActionTime = ScreenSize.getGameTime() + 100000L;
      }

   }

   public static void spawn() {
      reset(false);
      nextActionTime = ScreenSize.getGameTime();
   }

   public static boolean tryHit(int x, int y, boolean fromPlayer) {
      if (alive && state != 3 && state != 4) {
         // The hit box is strict: under 12 px horizontally and under 13 px vertically. The outer
         // test already excludes states 3 and 4, and state 0 is excluded here.
         if (Math.abs(x - posX) < 12 && Math.abs(y - posY) < 13 && state != 0) {
            if (GameBoard.bonusLevel) {
               state = 4;
               nextActionTime = ScreenSize.getGameTime() + 2000L;
               if (lives <= 1) {
                  lastLife = true;
               }
            } else {
               // The bonus shrinks with time since the enemy first moved and is floored at 10.
               // Example: a hit 2000 ms after startTime gives (14000 − 2000)/300 = 40, which adds
               // 2000 points.
               long bonus = (14000L - (ScreenSize.getGameTime() - startTime)) / 300L;
               if (bonus < 10L) {
                  bonus = 10L;
               }

               if (bonus <= 100L) {
                  GameView.targetScore = (int)(GameView.targetScore + bonus * 50L);
                  ScorePopups.addPopup(new StringBuffer().append("").append((int)(bonus * 50L)).toString(), x, y);
               }

               alive = false;
            }

            ScreenSize.vibrate(220);
            return true;
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   public static void update() {
      try {
         if (!alive) {
            return;
         }

         long now = ScreenSize.getGameTime();
         // Shooting only happens in states 1 and 2. Row 0 of shotPatterns is empty, which the
         // shotType > 0 test keeps from being indexed.
         if (shotType > 0 && (state == 1 || state == 2) && nextShotTime < now) {
            nextShotTime = now + shotCooldown;
            EventManager.spawnObject(posX, posY, shotPatterns[shotType][ScreenSize.nextByte() % shotPatterns[shotType].length]);
         }

         int frame = animFrame;
         if (state == 0) {
            posX = -37;
            if (nextActionTime < now) {
               if (!GameBoard.hasUnmatchedTiles()) {
                  // With no unmatched tiles, the enemy stays hidden and checks again about 100 s
                  // later.
                  nextActionTime = now + 99999L;
               } else {
                  fadeFrames = 20;
                  fadeTimer = 0;
                  state = 3;
                  angle = 0;
                  direction = 2;
                  posX = 78;
                  posY = ScreenSize.screenHeight / 3;
                  targetX = posX;
                  targetY = posY;
               }
            }
         } else if (state == 1) {
            if (startTime == 0L) {
               startTime = now;
            }

            if (nextActionTime < now) {
               int col;
               if (tileValue > 0) {
                  // The pixel position maps to an 11-column grid of 14×12 cells starting at (11,
                  // 27), one row lower. Example: (53, 63) gives col 3, row 3+1 = 4, cell 47. Only
                  // empty cells get a tile.
                  col = (posX - 11) / 14;
                  int row = (posY - 27) / 12;
                  ++row;
                  if (col >= 0 && col < 11 && row >= 0 && row < 9 && GameBoard.tileGrid[0][row * 11 + col] == 0) {
                     GameBoard.tileGrid[0][row * 11 + col] = tileValue;
                     GameBoard.columnDirty[col] = true;
                  }
               }

               nextActionTime = now;
               startX = posX;
               startY = posY;
               // startX/startY capture the current spot and nextActionTime marks the move start
               // that state 2 interpolates from.
               targetX = 29 + ScreenSize.nextByte() % 116;
               targetY = 47 + ScreenSize.nextByte() % 105;
            }

            // On the call where direction is 0 or 1, angle is fixed so that frame becomes 0 or 3.
            // With direction then 2, later calls step away from that frame: 0,1,2,3,3,2,1,0. State
            // 2 starts when the turn reaches 3 for a rightward target or 0 for a leftward one.
            frame = (int)(ScreenSize.getGameTime() / 200L % 8L);
            if (direction == 0) {
               angle = -frame;
            }

            if (direction == 1) {
               angle = 4 - frame;
            }

            frame += angle;
            if (frame < 0) {
               frame += 8;
            }

            if (frame >= 8) {
               frame -= 8;
            }

            if (frame >= 4) {
               frame = 7 - frame;
            }

            // Direction 2 holds angle fixed during the turn; state 2 sets 0 or 1 from which side
            // the target lies on.
            direction = 2;
            if (targetX > posX && animFrame == 3) {
               state = 2;
            }

            if (targetX < posX && animFrame == 0) {
               state = 2;
            }
         } else if (state == 2) {
            int elapsed = (int)(now - nextActionTime);
            if (elapsed > moveDuration) {
               elapsed = moveDuration;
            }

            // This is the same clamped linear interpolation as the fade-in path, measured from
            // nextActionTime over moveDuration.
            posX = startX + (targetX - startX) * elapsed / moveDuration;
            posY = startY + (targetY - startY) * elapsed / moveDuration;
            if (posX == targetX && posY == targetY) {
               state = 1;
               // On arrival, the enemy pauses 500 ms plus 5 ms per nextByte unit before picking
               // the next target.
               nextActionTime = now + 500L + ScreenSize.nextByte() * 5;
            }

            if (direction == 2) {
               if (posX > targetX) {
                  direction = 0;
               } else {
                  direction = 1;
               }
            }

            frame = (int)(ScreenSize.getGameTime() / 100L % 4L);
         } else if (state == 3) {
            if (fadeFrames <= 0) {
               state = 1;
               // On the first two levels outside survival mode, finishing the fade-in opens a hint
               // dialog and queues STATE_ENEMY_HINT_END behind it.
               if (GameBoard.levelNumber < 2 && !GameView.survivalMode && SpeechBubble.isVisible) {
                  if (GameBoard.levelNumber == 0) {
                     GameFlow.showMessage(7, 1);
                  } else {
                     GameFlow.showMessage(10, 1);
                  }

                  GameView.startFreeze(0);
                  GameFlow.setState(GameFlow.STATE_DIALOG_OPEN);
                  GameFlow.pushCurrentState();
                  GameFlow.pushState(GameFlow.STATE_ENEMY_HINT_END);
               }
            }

            // fadeTimer climbs 2 per call, and fadeFrames only drops after fadeTimer passes 80.
            // That makes about 40 calls of wobble at full strength, then 20 calls to settle.
            fadeTimer += 2;
            if (fadeTimer > 80 && fadeFrames > 0) {
               --fadeFrames;
            }
         } else if (state == 4) {
            // Holding nextShotTime ahead during the stun stops a shot firing the moment it ends.
            nextShotTime = now + shotCooldown;
            if (nextActionTime < now) {
               state = 1;
               if (lives > 0) {
                  --lives;
               }

               if (lives == 0) {
                  alive = false;
               }
            }

            frame = (int)(ScreenSize.getGameTime() / 100L % 2L);
         }

         animFrame = frame;
      } catch (Exception e) {
      }
   }

   public static void draw() {
      if (alive) {
         // frameOrder has four entries for each of directions 0–2. Its ids index a 3-column sheet
         // of 37×40 cells; id 7 gives source (37, 80).
         int frameSlot = (direction << 2) + animFrame;
         int frameId = frameOrder[frameSlot];
         int srcX = frameId % 3 * 37;
         int srcY = frameId / 3 * 40;
         int drawY = posY - 18;
         switch(state) {
         case 1:
         case 2:
         case 4:
            ClipBatch.drawRegionClipped(ImageCache.selectorImage, posX - 18, drawY, srcX, srcY, 37, 40);
            break;
         case 3:
            int offset = 0;

            // draw line by line with a sine wobble while fading in
            for(int line = 0; line < 40; ++line) {
               int waveShift = Math.max(fadeTimer - line >> 1, 1);
               // Each 1-px row is shifted by a waveTable entry scaled by fadeFrames/20, so the
               // wobble shrinks to nothing as fadeFrames reaches 0.
               int lineX = posX - 18 + fadeFrames * (GameView.waveTable[(fadeTimer + line) % GameView.waveTable.length] - 10) / 20;
               ClipBatch.drawRegionClipped(ImageCache.selectorImage, lineX, drawY + line, srcX, srcY + line, 37, 1);
            }
         }

      }
   }

   public static void updateTiles() {
      // The first call arms a 15 s deadline and, on level 0 outside survival mode, shows a hint
      // dialog over a full-screen redraw.
      if (GameView.nextTileUpdate == 0L) {
         if (GameBoard.levelNumber == 0 && !GameView.survivalMode && SpeechBubble.isVisible) {
            GameFlow.showMessage(35, 1);
            GameFlow.pushCurrentState();
            GameFlow.pushState(GameFlow.STATE_TILE_HINT_END);
            GameFlow.setState(GameFlow.STATE_DIALOG_OPEN);
            ClipBatch.addRect(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
            GameView.freezeActive = false;
            GameView.overlayVisible = true;
            ScreenSize.setPaused(false);
         }

         GameView.nextTileUpdate = ScreenSize.getGameTime() + 15000L;
      } else if (GameView.nextTileUpdate < ScreenSize.getGameTime()) {
         // After the deadline, every call hits each non-self tile on all 154 cells, which is 14
         // rows of 11. Every call also drains one coin from the level and one from the total while
         // the level has coins.
         for(int cell = 0; cell < 154; ++cell) {
            // The low five bits of a cell give its tile type, and self-type tiles are skipped.
            if (GameBoard.tileGrid[0][cell] > 0 && !GameBoard.isSelfType(GameBoard.tileGrid[0][cell] & 31)) {
               GameBoard.hitTile(-2, cell);
            }
         }

         if (GameView.coins > 0) {
            --GameView.coins;
            --PlayerData.totalCoins;
         }
      }

   }

   static {
      // Row 0 of shotPatterns is empty because shotType 0 means no shots.
      shotPatterns = new short[][]{new short[0], {20, 13, 14, 18}, {17, 12, 19, 15, 18}};
      dirty = false;
      frameOrder = new int[]{6, 7, 8, 9, 0, 1, 2, 3, 6, 4, 5, 3};
   }
}
