/*
 * Connects a MIDP GameCanvas to an AppBase game engine: the platform's paint, key, pointer,
 * visibility and size callbacks are passed on to the engine, and one or two java.util.Timer tasks
 * drive the engine's ticks and the canvas repaints. While InputOverlay.enabled is set, painting
 * and key presses skip the engine and go only to InputOverlay, and timer ticks do not call
 * onTimerTick. Every timer task reads the shared running flag, which pauseRepaint and
 * resumeRepaint toggle and which hideNotify and showNotify drive through them. Ticks begin only
 * after startTimer or startDualTimers, and each of these first calls stopTimers when an earlier
 * task is still referenced.
 */
package game;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class RepaintCanvas extends GameCanvas {

    public static final int ACTION_NONE = 0;
    public static final int ACTION_LEFT = -1;
    public static final int ACTION_RIGHT = -2;
    public static final int ACTION_UP = -3;
    public static final int ACTION_DOWN = -4;
    public static final int ACTION_FIRE = -5;
    public static final int ACTION_SOFT_LEFT = -6;
    public static final int ACTION_SOFT_RIGHT = -7;
    public static final int ACTION_MENU = -8;

    public static final int EVENT_KEY_A = 6001;
    public static final int EVENT_KEY_B = 6002;
    public static final int EVENT_KEY_C = 6003;
    public static final int EVENT_KEY_D = 6004;

    public static final boolean DEBUG = true;

    /**
     * Receives every passed-on callback and the timers' onTimerTick calls; it is set once, in the
     * constructor.
     */
    private AppBase gameEngine;
    /**
     * Read by every timer task through isRunning; while it is false each run returns before doing
     * any work.
     */
    private boolean running = false;
    /**
     * Set only by startDualTimers and cleared by stopTimers; while true, the first task skips
     * repainting and the second task does all repaints.
     */
    private boolean dualTimer;
    private Timer timer;
    private Timer secondTimer;
    private TimerTask repaintTask;
    private TimerTask secondTask;
    /**
     * Period and mode of the last start call. In dual mode they hold the logic values, which both
     * tasks read for the late-tick check.
     */
    private int period;
    private int mode;
    private int lastX;
    private int lastY;
    /**
     * Off-screen image made only when the platform does not double-buffer; it stays null
     * otherwise, and sizeChanged relies on that.
     */
    private Image backBuffer;
    private Graphics backGraphics;
    /**
     * Makes paint drop its first call only; every later call draws.
     */
    private boolean skipFirstPaint = true;
    /**
     * Timer modes: TIMER_SINGLE selects fixed-delay scheduling and every other value fixed-rate,
     * and TIMER_SKIP_LATE also drops late ticks.
     */
    public static final int TIMER_SINGLE = 1;
    public static final int TIMER_RATE = 2;
    public static final int TIMER_SKIP_LATE = 4;
    public static Command leftCommand = null;
    public static Command rightCommand = null;
    /**
     * When both clipHeight and clipWidth are positive, ticks repaint only the bands around the
     * rectangle (clipX, clipY, clipWidth, clipHeight), leaving its inside untouched.
     */
    public static int clipHeight = 0;
    public static int clipWidth = 0;
    public static int clipX = 0;
    public static int clipY = 0;
    private static boolean suspended;

    /**
     * super(false) keeps game keys delivered to keyPressed rather than suppressed. If the platform
     * does not double-buffer, a screen-sized back buffer is made so each frame is drawn off-screen
     * first.
     */
    public RepaintCanvas(AppBase gameAppBase) {
        super(false);

        if (!isDoubleBuffered()) {
            backBuffer = Image.createImage(getWidth(), getHeight());
            backGraphics = backBuffer.getGraphics();
        }
        gameEngine = gameAppBase;
    }

    /**
     * With a back buffer, the engine draws into it and the result reaches the screen in one
     * drawImage. InputOverlay paints last in every case, so it sits on top of the game frame.
     */
    public void paint(Graphics g) {
        if (skipFirstPaint) {
            skipFirstPaint = false;
            return; // the first paint request is ignored
        }
        if (!InputOverlay.enabled) {
            if (isDoubleBuffered()) {
                gameEngine.paint(g);
            } else {
                gameEngine.paint(backGraphics);
                g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        }

        InputOverlay.onPaint(g);
    }

    /**
     * InputOverlay receives every key together with its game action, even while the engine is
     * bypassed. Any exception from the engine or the overlay is caught and dropped, so it cannot
     * reach the caller.
     */
    public void keyPressed(int keyCode) {
        try {
            keyCode = mapKeyCode(keyCode);
            if (!InputOverlay.enabled) {
                gameEngine.keyPressed(keyCode);
            }

            InputOverlay.keyDown(keyCode, this.getGameAction(keyCode));

        } catch (Exception ex) {
        }
    }

    /**
     * Unlike press and release, repeats reach the engine even while InputOverlay is enabled, and
     * exceptions are not caught here.
     */
    public void keyRepeated(int keyCode) {
        keyCode = mapKeyCode(keyCode);
        gameEngine.keyRepeated(keyCode);
    }

    public void keyReleased(int keyCode) {
        try {
            keyCode = mapKeyCode(keyCode);
            if (!InputOverlay.enabled) {
                gameEngine.keyReleased(keyCode);
            }

            InputOverlay.keyUp(keyCode, this.getGameAction(keyCode));
        } catch (Exception ex) {
        }
    }

    /**
     * Pointer events go straight to the engine, with no overlay check.
     */
    public void pointerPressed(int x, int y) {
        gameEngine.pointerPressed(x, y);
    }

    public void pointerReleased(int x, int y) {
        gameEngine.pointerReleased(x, y);
    }

    public void pointerDragged(int x, int y) {
        gameEngine.pointerDragged(x, y);
    }

    /**
     * The engine is told first, then ticks are paused; showNotify works in the reverse order, so
     * ticks are running again before the engine hears of it.
     */
    public void hideNotify() {
        try {
            gameEngine.hideNotify();
            pauseRepaint();
        } catch (Exception ex) {
        }
    }

    public void showNotify() {
        try {
            resumeRepaint();
            gameEngine.showNotify();
        } catch (Exception ex) {
        }
    }

    /**
     * A back buffer is rebuilt at the new size only if one already exists, so a double-buffered
     * canvas never gains one.
     */
    public void sizeChanged(int w, int h) {
        if (backBuffer != null) {
            backBuffer = Image.createImage(w, h);
            backGraphics = backBuffer.getGraphics();
        }
        gameEngine.sizeChanged(w, h);
    }

    public void setFullScreenMode(boolean mode) {
        super.setFullScreenMode(mode);
    }

    /**
     * Starts a single task that both ticks the game and repaints. The period is in milliseconds
     * and the first run is immediate. Example: period 50 with TIMER_RATE aims at 20 ticks a second
     * on fixed-rate scheduling.
     */
    public void startTimer(final int period, int mode) {
        if (repaintTask != null) {
            stopTimers();
        }
        this.mode = mode;
        this.period = period;
        running = true;
        dualTimer = false;

        repaintTask = new TimerTask() {

            public final void run() {
                // The task runs only while the running field is true, so pauseRepaint stops ticks
                // and resumeRepaint allows them again. startTimer sets it to true, so ticks begin
                // at once.
                if (!isRunning(RepaintCanvas.this)) {
                    return;
                }

                // In TIMER_SKIP_LATE mode, a tick that starts a whole period or more after its
                // scheduled time is dropped. This stops a backlog of late fixed-rate runs from
                // firing back to back.
                if (getMode(RepaintCanvas.this) == TIMER_SKIP_LATE) {
                    if (System.currentTimeMillis() - scheduledExecutionTime() >= getPeriod(RepaintCanvas.this)) {
                        return;
                    }
                }

                // The overlay updates on every tick, but the engine and the vibrate countdown tick
                // only while the overlay is off.
                InputOverlay.update();
                if (!InputOverlay.enabled) {
                    getGameEngine(RepaintCanvas.this).onTimerTick();
                    SoundManager.tickVibrateTimer();
                }

                // dualTimer is read on each run, so when it is set another task does the
                // repainting and this one stops after the logic tick.
                if (isDualTimer(RepaintCanvas.this)) {
                    return;
                }

                // Only the area outside the clip rectangle is repainted, in up to four bands:
                // above, below, then left and right within the rectangle's rows. Example: on a
                // 240x320 canvas with clip (20, 40, 200, 240), the bands are y 0 to 40, y 280 to
                // 320, and x 0 to 20 and x 220 to 240 over rows 40 to 280.
                if (clipHeight > 0 && clipWidth > 0) {

                    if (clipY > 0) {
                        RepaintCanvas.this.repaint(0, 0, RepaintCanvas.this.getWidth(), clipY);
                        // serviceRepaints after each request paints the band before the next one
                        // is queued, so pending requests are not merged into one area that would
                        // cover the clip rectangle.
                        RepaintCanvas.this.serviceRepaints();
                    }
                    if (clipY + clipHeight < RepaintCanvas.this.getHeight()) {
                        RepaintCanvas.this.repaint(0, clipY + clipHeight, RepaintCanvas.this.getWidth(), RepaintCanvas.this.getHeight() - (clipY + clipHeight));
                        RepaintCanvas.this.serviceRepaints();
                    }


                    if (clipX > 0) {
                        RepaintCanvas.this.repaint(0, clipY, clipX, clipHeight);
                        RepaintCanvas.this.serviceRepaints();
                    }
                    if (clipX + clipWidth < RepaintCanvas.this.getWidth()) {
                        RepaintCanvas.this.repaint(clipX + clipWidth, clipY, RepaintCanvas.this.getWidth() - (clipX + clipWidth), clipHeight);
                        RepaintCanvas.this.serviceRepaints();
                    }

                } else {
                    // With no clip set, the whole canvas is repainted and painted at once.
                    RepaintCanvas.this.repaint();
                    RepaintCanvas.this.serviceRepaints();
                }

            }
        };

        // A new Timer is made on each start, since stopTimers cancels the old one and a cancelled
        // java.util.Timer cannot schedule again.
        timer = new Timer();
        // With fixed-delay scheduling a late run pushes later ones back; with fixed-rate, used for
        // every other mode including TIMER_SKIP_LATE, late runs are caught up back to back.
        if (mode == TIMER_SINGLE) {
            timer.schedule(repaintTask, 0, period);
        } else {
            timer.scheduleAtFixedRate(repaintTask, 0, period);
        }

    }

    /**
     * Starts a logic timer (logicPeriod, logicMode) and a separate repaint timer (repaintPeriod, repaintMode). Because dualTimer is
     * true, the first task only ticks the game, and the second task only repaints.
     */
    public void startDualTimers(int logicPeriod, int logicMode, int repaintPeriod, int repaintMode) {
        if (repaintTask != null || secondTask != null) {
            stopTimers();
        }

        this.mode = logicMode;
        this.running = true;
        this.dualTimer = true;
        this.period = logicPeriod;
        // Same body as the single-timer task; because dualTimer is true, it returns after the
        // logic tick and never repaints.
        repaintTask = new TimerTask() {

            public final void run() {
                if (!isRunning(RepaintCanvas.this)) {
                    return;
                }

                // The late-tick check always compares against logicPeriod, even for the second task,
                // because only logicPeriod is stored in period.
                if (getMode(RepaintCanvas.this) == TIMER_SKIP_LATE) {
                    if (System.currentTimeMillis() - scheduledExecutionTime() >= getPeriod(RepaintCanvas.this)) {
                        return;
                    }
                }

                InputOverlay.update();
                if (!InputOverlay.enabled) {
                    getGameEngine(RepaintCanvas.this).onTimerTick();
                    SoundManager.tickVibrateTimer();
                }

                if (isDualTimer(RepaintCanvas.this)) {
                    return;
                }

                if (clipHeight > 0 && clipWidth > 0) {

                    if (clipY > 0) {
                        RepaintCanvas.this.repaint(0, 0, RepaintCanvas.this.getWidth(), clipY);
                        RepaintCanvas.this.serviceRepaints();
                    }
                    if (clipY + clipHeight < RepaintCanvas.this.getHeight()) {
                        RepaintCanvas.this.repaint(0, clipY + clipHeight, RepaintCanvas.this.getWidth(), RepaintCanvas.this.getHeight() - (clipY + clipHeight));
                        RepaintCanvas.this.serviceRepaints();
                    }


                    if (clipX > 0) {
                        RepaintCanvas.this.repaint(0, clipY, clipX, clipHeight);
                        RepaintCanvas.this.serviceRepaints();
                    }
                    if (clipX + clipWidth < RepaintCanvas.this.getWidth()) {
                        RepaintCanvas.this.repaint(clipX + clipWidth, clipY, RepaintCanvas.this.getWidth() - (clipX + clipWidth), clipHeight);
                        RepaintCanvas.this.serviceRepaints();
                    }

                } else {
                    RepaintCanvas.this.repaint();
                    RepaintCanvas.this.serviceRepaints();
                }

            }
        };


        // Repaints only, with no engine tick and no overlay update.
        secondTask = new TimerTask() {

            public final void run() {
                if (!isRunning(RepaintCanvas.this)) {
                    return;
                }

                // This uses the stored period, which is logicPeriod, not repaintPeriod.
                if (getMode(RepaintCanvas.this) == TIMER_SKIP_LATE) {
                    if (System.currentTimeMillis() - scheduledExecutionTime() >= getPeriod(RepaintCanvas.this)) {
                        return;
                    }
                }
                if (clipHeight > 0 && clipWidth > 0) {

                    if (clipY > 0) {
                        RepaintCanvas.this.repaint(0, 0, RepaintCanvas.this.getWidth(), clipY);
                        RepaintCanvas.this.serviceRepaints();
                    }
                    if (clipY + clipHeight < RepaintCanvas.this.getHeight()) {
                        RepaintCanvas.this.repaint(0, clipY + clipHeight, RepaintCanvas.this.getWidth(), RepaintCanvas.this.getHeight() - (clipY + clipHeight));
                        RepaintCanvas.this.serviceRepaints();
                    }


                    if (clipX > 0) {
                        RepaintCanvas.this.repaint(0, clipY, clipX, clipHeight);
                        RepaintCanvas.this.serviceRepaints();
                    }
                    if (clipX + clipWidth < RepaintCanvas.this.getWidth()) {
                        RepaintCanvas.this.repaint(clipX + clipWidth, clipY, RepaintCanvas.this.getWidth() - (clipX + clipWidth), clipHeight);
                        RepaintCanvas.this.serviceRepaints();
                    }

                } else {
                    RepaintCanvas.this.repaint();
                    RepaintCanvas.this.serviceRepaints();
                }
            }
        };

        // Each task gets its own Timer thread, so a slow repaint does not hold up the logic ticks.
        timer = new Timer();
        secondTimer = new Timer();
        if (logicMode == TIMER_SINGLE) {
            timer.schedule(repaintTask, 0, logicPeriod);
        } else {
            timer.scheduleAtFixedRate(repaintTask, 0, logicPeriod);
        }

        // The repaint mode picks this task's scheduling, but its late-tick check still reads the
        // stored logic mode.
        if (repaintMode == TIMER_SINGLE) {
            secondTimer.schedule(secondTask, 0, repaintPeriod);
        } else {
            secondTimer.scheduleAtFixedRate(secondTask, 0, repaintPeriod);
        }
    }

    /**
     * Cancels the timers and their tasks, then clears running. A task that is already running sees
     * running as false on its next run and returns. repaintTask keeps its reference, so the next
     * start call will run stopTimers again.
     */
    public void stopTimers() {
        if (timer != null) {
            timer.cancel();
        }
        if (repaintTask != null) {
            repaintTask.cancel();
        }
        // secondTimer and secondTask are cancelled only while dualTimer is set, but both
        // references are cleared either way.
        if (dualTimer) {
            if (secondTimer != null) {
                secondTimer.cancel();
            }
            if (secondTask != null) {
                secondTask.cancel();
            }
        }
        secondTask = null;
        running = false;
        dualTimer = false;
        secondTimer = null;

        secondTimer = null;
        timer = null;
    }

    /**
     * Only clears the flag: the timers keep firing, and each run returns at once until
     * resumeRepaint.
     */
    public void pauseRepaint() {
        running = false;
    }

    public void resumeRepaint() {
        running = true;
    }

    public static boolean isDebugMode() {
        return false;
    }

    /**
     * Returns the key code unchanged; every key path goes through it.
     */
    private static int mapKeyCode(int keyCode) {
        return keyCode;
    }

    public int getHeight() {
        return super.getHeight();
    }

    /**
     * Static accessors through which the anonymous TimerTasks read the canvas fields.
     */
    public static boolean isRunning(RepaintCanvas repaintCanvas) {
        return repaintCanvas.running;
    }

    public static int getMode(RepaintCanvas repaintCanvas) {
        return repaintCanvas.mode;
    }

    public static int getPeriod(RepaintCanvas repaintCanvas) {
        return repaintCanvas.period;
    }

    public static AppBase getGameEngine(RepaintCanvas repaintCanvas) {
        return repaintCanvas.gameEngine;
    }

    public static boolean isDualTimer(RepaintCanvas repaintCanvas) {
        return repaintCanvas.dualTimer;
    }
}
