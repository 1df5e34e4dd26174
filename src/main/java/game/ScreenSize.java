package game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Utility class for screen size management and the retrieval of graphical
 * components.
 */
public class ScreenSize {

    /**
     * Holds the width of the screen.
     */
    public static int screenWidth;

    /**
     * Holds the height of the screen.
     */
    public static int screenHeight;

    /**
     * Graphics context used for drawing the debug banner.
     */
    public static Graphics graphics;

    /**
     * Whether to employ vibration on this device
     */
    public static boolean vibrationEnabled = true;

    /**
     * Holds a reference to the JavaME Display object.
     */
    private static Display display;

    public static void setDisplay(Display d) {
        display = d;
    }

    /**
     * Does nothing when vibration is off; any exception, including one from a display not yet set,
     * is swallowed.
     */
    public static void vibrate(int ms) {
        if (!vibrationEnabled) {
            return;
        }
        try {
            display.vibrate(ms);
        } catch (Exception e) {
        }
    }

    public static void keepAlive() {
        updateIdleDeadline();
    }

    private static long timeOffset;
    private static long pauseStart;
    private static long lastTime;

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Makes the game clock read time now: at wall time 50000 with time 2000, the offset becomes 48000.
     */
    public static void resetTime(long time) {
        timeOffset = currentTimeMillis() - time;
        pauseStart = -1;
        lastTime = timeOffset;
    }

    /**
     * On resume the offset is recomputed so the clock continues from the frozen pause value.
     * Paused at 5000 and resumed at wall time 80000 gives offset 75000 and game time 5000.
     */
    public static void setPaused(boolean paused) {
        if (paused && pauseStart == -1) {
            pauseStart = getGameTime();
        } else if (!paused) {
            if (pauseStart != -1) {
                // pause already set
                timeOffset = currentTimeMillis() - pauseStart;
                lastTime = timeOffset;
                pauseStart = -1;
            }
        }
    }

    /**
     * While running, a jump of more than 1000 ms since the previous call is absorbed into the
     * offset, so the clock resumes from its last value. With last 10000 and raw 12500, the offset
     * grows by 2500 and 10000 is returned. While paused, the frozen value is returned.
     */
    public static long getGameTime() {
        if (pauseStart == -1) {
            long time = currentTimeMillis() - timeOffset;
            if (time - 1000 > lastTime) {
                timeOffset += (time - lastTime);
                time = currentTimeMillis() - timeOffset;
            }
            lastTime = time;
            return time;
        }

        return pauseStart;
    }

    public static boolean isPaused() {
        if (pauseStart == -1) {
            return false;
        }

        return true;
    }

    public static void sleep(long millis) {
    }

    public static void pulse() {
    }

    public static long delayStart;
    public static long delayCheckTime;
    public static int delayMillis;

    /**
     * 40 ms, one frame at 25 frames per second.
     */
    public final static int DEFAULT_DELAY = 1000 / 25;

    public static void startDelay() {
        beginDelay(DEFAULT_DELAY);
    }

    public static void beginDelay(int millisecDelay) {
        delayMillis = millisecDelay;
        delayStart = System.currentTimeMillis();
    }

    public static void waitDelay() {
        delayCheckTime = System.currentTimeMillis();
        if (delayCheckTime - delayStart < delayMillis) {
            // Remaining part of the delay, e.g. 25 ms for a 40 ms delay begun 15 ms ago.
            long delay = delayMillis - (delayCheckTime - delayStart);

            sleep(delay);
        }
    }

    public static void flush() {
    }

    public static void printDebug(String message) {
		System.out.println(message);
    }

    /**
     * Draws a fixed size banner among canvas.
     *
     * @param notice text to display.
     */
    public static void drawBanner(String notice) {
        // Color and clip are saved and restored so the caller's drawing state is unchanged;
        // graphics must be set first.
        int lastColor = graphics.getColor();
        int clipx = graphics.getClipX();
        int clipy = graphics.getClipY();
        int clipwidth = graphics.getClipWidth();
        int clipheight = graphics.getClipHeight();

        int height = 20;

        Utils.SetClip(graphics, 0, 0, screenWidth, height);

        Utils.SetColor(graphics, 255, 255, 255);
        Utils.FillRect(graphics, 0, 0, screenWidth, height);
        Utils.SetColor(graphics, 0, 0, 0);
        graphics.drawString(notice, 2, 2, 0);

        Utils.SetColor(graphics, lastColor);
        Utils.SetClip(graphics, clipx, clipy, clipwidth, clipheight);
    }


    /**
     * Continue the current pseudo-random number sequence, with a given seed.
     */
    public static final void setSeed(int seed) {
        randomSeed = seed;
    }

    /**
     * Current state of the pseudo-random generator.
     */
    private static long randomSeed;

    /**
     * 48-bit linear congruential step. "+" binds tighter than "&", so the mask applies to the
     * whole sum. "-" binds tighter than ">>>", so this shifts by 40 and returns the top 8 bits, 0
     * to 255.
     */
    public static final int nextByte() {
        /*
		  We assume long is 64 bits or more, as with Java.

		  The magic factors are taken from java.util.Random.
		*/
        randomSeed = randomSeed * 25214903917L + 11L & 0xffffffffffffL;
        return (int) (randomSeed >>> 48 - 8);
    }

    /**
     * Same step; shifts by 32 and returns the top 16 bits, 0 to 65535.
     */
    public static final int nextShort() {
        /*
		  We assume long is 64 bits or more, as with Java.

		  The magic factors are taken from java.util.Random.
		*/
        randomSeed = randomSeed * 25214903917L + 11L & 0xffffffffffffL;
        return (int) (randomSeed >>> 48 - 16);
    }

    /**
     * User inactivity timeout in milliseconds.
     */
    private static int idleTimeout = 7000;
    private static long idleDeadline;
    private static boolean idleEnabled = true;
    private static boolean keepAliveEnabled = true;

    private static boolean logEnabled = false;

    /**
     * The deadline moves only once the previous one has passed, and then to now plus 5000 ms. A
     * call at 100000 sets 105000, and later calls before 105000 leave it.
     */
    public static final void updateIdleDeadline() {
        if (idleEnabled && keepAliveEnabled) {
            long now = System.currentTimeMillis();
            if (now > idleDeadline) {
                idleDeadline = now + idleTimeout - 2000;
            }
        }
    }

}
