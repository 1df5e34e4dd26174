/*
 * Manages two fixed pools: 20 falling-object slots and 19 timed event flags. spawnObject fills the
 * first free slot (kind 0) with a random upward velocity and silently drops the spawn when all
 * slots are taken. updateObjects runs per frame: it expires events, moves, bounces and draws each
 * object, and on paddle overlap either awards a coin or triggers an event. triggerEvent applies an
 * event's effect; one-shot events clear their flag at once, and the others stay active until
 * eventExpireTime. initArrays must run before the other methods touch the event arrays.
 */
package game;

public class EventManager {
   public static int[] velocityX = new int[20];
   public static int[] velocityY = new int[20];
   // positions are stored in quarter pixels
   public static int[] posX = new int[20];
   public static int[] posY = new int[20];
   public static int[] objectKind = new int[20];
   public static int[] objectPhase = new int[20];
   public static final int EVENT_COUNT = 19;
   public static boolean[] eventActive;
   public static long[] eventExpireTime;
   /**
    * Durations are in milliseconds, indexed by event id; 9999999 keeps an event active for
    * practical purposes until reset.
    */
   public static int[] eventDurations = new int[]{9999999, 9999999, 12000, 15000, 8000, 9999999, 9999999, 9999999, 9999999, 9999999, 2000, 9999999, 9999999, 8000, 9999999, 5000, 9999999, 15000, 10000};
   public static String[] eventLabels;
   /**
    * Maps objectKind − 21 to a cell of the 9-column checkImage sheet.
    */
   public static int[] spriteIndexTable = new int[]{1, 6, 8, 3, 4, 5, 7, 0, 2, 16, 11, 13, 17, 9, 15, 10, 12, 14};
   public static final int EVENT_CHARGE = 0;
   public static final int EVENT_PADDLE_FASTER = 1;
   public static final int EVENT_STICKY_PADDLE = 2;
   public static final int EVENT_AIM = 3;
   public static final int EVENT_GUNS = 4;
   public static final int EVENT_SLOW_BALLS = 5;
   public static final int EVENT_WIDE_PADDLE = 6;
   public static final int EVENT_EXTRA_BALL = 7;
   public static final int EVENT_SAFETY_NET = 8;
   public static final int EVENT_MULTIBALL = 9;
   public static final int EVENT_PADDLE_FREEZE = 10;
   public static final int EVENT_PADDLE_SLOWER = 11;
   public static final int EVENT_FAST_BALLS = 12;
   public static final int EVENT_GHOST_BALL = 13;
   public static final int EVENT_COINS_LOST = 14;
   public static final int EVENT_SWAP = 15;
   public static final int EVENT_SMALL_PADDLE = 16;
   public static final int EVENT_WARP = 17;
   public static final int EVENT_FIRE_BALL = 18;

   public static void initArrays() {
      eventActive = new boolean[EVENT_COUNT];
      eventExpireTime = new long[EVENT_COUNT];
   }

   public static void spawnObject(int x, int y, int kind) {
      for(int slot = 0; slot < 20; ++slot) {
         if (objectKind[slot] == 0) {
            posX[slot] = x << 2;
            posY[slot] = y << 2;
            // Example: nextByte 3 gives velocityY 150*(−13) = −1950, so the object rises 19
            // quarter-pixels on the first frame.
            velocityY[slot] = 150 * (-10 - ScreenSize.nextByte() % 5);
            velocityX[slot] = 150 * (ScreenSize.nextByte() % 10 - 5);
            objectKind[slot] = kind;
            // Kinds above 1 are shifted by 18 so that kind − 20 gives the event id. Example: kind
            // 9 becomes 27, which is event 7.
            if (objectKind[slot] > 1) {
               objectKind[slot] += 18;
            }

            objectPhase[slot] = 0;
            return;
         }
      }

   }

   public static void triggerEvent(int event) {
      eventActive[event] = true;
      switch(event) {
      case EVENT_SWAP:
      case EVENT_WARP:
      default:
         break;
      case EVENT_PADDLE_FASTER:
         // Speed changes are one-shot: the flag is cleared at once and speedLevel is held within
         // 0–4.
         eventActive[EVENT_PADDLE_FASTER] = false;
         if (GameBoard.speedLevel < 4) {
            ++GameBoard.speedLevel;
         }
         break;
      case EVENT_AIM:
         GameView.resetDrop();
         break;
      case EVENT_GUNS:
         GameBoard.nextShotTime = ScreenSize.getGameTime();
         break;
      case EVENT_SLOW_BALLS:
         eventActive[EVENT_SLOW_BALLS] = false;
         GameBoard.slowDownBalls();
         break;
      case EVENT_WIDE_PADDLE:
      case EVENT_SMALL_PADDLE:
         // Collecting wide while small is active, or the reverse, cancels both.
         if (eventActive[EVENT_SMALL_PADDLE] && eventActive[EVENT_WIDE_PADDLE]) {
            eventActive[EVENT_SMALL_PADDLE] = false;
            eventActive[EVENT_WIDE_PADDLE] = false;
         }
         break;
      case EVENT_EXTRA_BALL:
         ++GameView.ballsLeft;
         eventActive[EVENT_EXTRA_BALL] = false;
         break;
      case EVENT_MULTIBALL:
         GameView.multiballActive = true;
         GameView.multiballTimer = 30;
         GameView.multiballLeft = 5;
         eventActive[EVENT_MULTIBALL] = false;
         break;
      case EVENT_PADDLE_SLOWER:
         eventActive[EVENT_PADDLE_SLOWER] = false;
         if (GameBoard.speedLevel > 0) {
            --GameBoard.speedLevel;
         }
         break;
      case EVENT_FAST_BALLS:
         eventActive[EVENT_FAST_BALLS] = false;
         GameBoard.speedUpBalls();
         break;
      case EVENT_COINS_LOST:
         eventActive[EVENT_COINS_LOST] = false;
         // The coin count is floored at 0.
         GameView.coins -= 4;
         if (GameView.coins < 0) {
            GameView.coins = 0;
         }
      }

   }

   public static void resetEvents() {
      for(int i = 0; i < eventActive.length; ++i) {
         eventActive[i] = false;
         eventExpireTime[i] = 0L;
      }

      // speedLevel returns to the middle value 2.
      GameBoard.speedLevel = 2;
      GameView.multiballLeft = 0;
      GameView.multiballActive = false;
   }

   public static int updateObjects() {
      int count = 0;
      long now = ScreenSize.getGameTime();

      for(int i = 0; i < eventActive.length; ++i) {
         if (eventActive[i] && now > eventExpireTime[i]) {
            eventActive[i] = false;
         }
      }

      // checkImage holds a 9×2 grid of event sprites, and flagImage holds six stacked coin frames.
      int spriteWidth = ImageCache.checkImage.getWidth() / 9;
      int spriteHeight = ImageCache.checkImage.getHeight() >> 1;
      int coinWidth = ImageCache.flagImage.getWidth();
      int coinHeight = ImageCache.flagImage.getHeight() / 6;

      for(int slot = 0; slot < 20; ++slot) {
         if (objectKind[slot] > 0) {
            // The returned count includes only kinds below 28.
            if (objectKind[slot] < 28) {
               ++count;
            }

            int frame = objectKind[slot];
            // Coin kinds 1–6 map to coin frames 0–5.
            if (objectKind[slot] <= 10) {
               --frame;
            }

            int x = posX[slot] >> 2;
            int y = posY[slot] >> 2;
            if (x < 11) {
               velocityX[slot] = -velocityX[slot];
               x = 11;
            }

            if (x > 164 - spriteWidth) {
               x = 164 - spriteWidth;
               velocityX[slot] = -velocityX[slot];
            }

            if (!GameView.overlayVisible) {
               // Velocities are in hundredths of a quarter-pixel per frame, and the upward step is
               // capped at 24 quarter-pixels.
               posX[slot] += velocityX[slot] / 100;
               if (velocityY[slot] < -2400) {
                  posY[slot] -= 24;
               } else {
                  posY[slot] += velocityY[slot] / 100;
               }
            }

            // While falling fast, horizontal speed decays by 150 every other frame.
            if (velocityY[slot] > 1350 && (GameView.frameCounter & 1) == 1 && !GameView.overlayVisible) {
               if (velocityX[slot] > 0) {
                  velocityX[slot] -= 150;
               }

               if (velocityX[slot] < 0) {
                  velocityX[slot] += 150;
               }
            }

            // Gravity adds 150 per frame until velocityY reaches 1500.
            if (velocityY[slot] < 1500) {
               velocityY[slot] += 150;
            }

            if (frame < 7) {
               ClipBatch.drawRegionClipped(ImageCache.flagImage, x, y, 0, frame * coinHeight, coinWidth, coinHeight);
            } else {
               frame = spriteIndexTable[objectKind[slot] - 21];
               ClipBatch.drawRegionClipped(ImageCache.checkImage, x, y, frame % 9 * spriteWidth, frame / 9 * spriteHeight, spriteWidth, spriteHeight);
            }

            // The overlap test uses a paddle box centered on paddleX, with the board offset by
            // (11, 27).
            if (y + spriteHeight > 27 + GameBoard.baseY_scaled_y() && y < 27 + GameBoard.baseY_scaled_y() + GameBoard.paddleHeight_scale_length() && x < 11 + GameBoard.paddleX_scaled_x() + GameBoard.paddleWidth_scale_length() / 2 && x + spriteWidth > 11 + GameBoard.paddleX_scaled_x() - GameBoard.paddleWidth_scale_length() / 2) {
               if (objectKind[slot] >= 20) {
                  GameView.messageIndex = objectKind[slot] - 20;
                  GameView.messageUntil = now + 1500L;
                  // The expiry time is set before triggerEvent, so timed events run for
                  // eventDurations from the catch.
                  eventExpireTime[GameView.messageIndex] = now + (long)eventDurations[GameView.messageIndex];
                  triggerEvent(objectKind[slot] - 20);
                  objectKind[slot] = 0;
               } else if (objectKind[slot] < 20) {
                  ScorePopups.addPopup("100", x, y);
                  GameView.targetScore += 100;
                  ++GameView.coins;
                  ++PlayerData.totalCoins;
                  objectKind[slot] = 0;
               }
            }

            if (y > ScreenSize.screenHeight) {
               objectKind[slot] = 0;
            }

            // Coin kinds cycle 1–6 to animate, wrapping 7 back to 1, and freeze while the overlay
            // is shown.
            if (objectKind[slot] != 0 && objectKind[slot] < 10 && !GameView.overlayVisible) {
               ++objectKind[slot];
               if (objectKind[slot] > 6) {
                  objectKind[slot] = 1;
               }
            }
         }
      }

      return count;
   }
}
