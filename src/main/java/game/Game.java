/*
 * Reset parks the game in the null state, Init switches to loading and picks GameFlow's first
 * state, and Paint then runs once per frame. While loading, each frame clears the screen and loads
 * one more image from ImageCache. The first failed load switches to play, after which every frame
 * calls GameFlow.updateAndRun. Paint first publishes the frame's Graphics and screen size into
 * static holders shared with the other classes. Keys watches GameFlow.dialogDismissed to return to
 * the menu, and both it and Exit store the lane's ball count and save records outside survival
 * mode.
 */
package game;

import javax.microedition.lcdui.Graphics;

/**
 * Holds a loading-then-play state machine: Paint drives loading one step per frame, then hands
 * each frame to GameFlow.
 */
public class Game {

    private final int PACK_COMMUN = 13;
    private final int LOADING_MAX = 2;
    private final int STATE_NULL = 0;
    private final int STATE_LOADING = 1;
    private final int STATE_PLAY = 2;
    /**
     * Holds one of the STATE_ constants; only Reset, Init and Paint_Loading change it.
     */
    private int State = 0;
    private boolean Pause;
    /**
     * Counts loading frames rather than a percentage: frame 0 loads the core images and frame n
     * loads indexed image n - 1.
     */
    private int Loading_Percent;
    private boolean Loading_Finish;
    private int width;
    private int height;
    public boolean debug_pause = false;
    /**
     * Static and advanced only by DrawLoading; only its low two bits are used.
     */
    public static int tick = 0;

    public Game() {
    }

    public void Reset(int width, int height) {
        System.out.println("reset w:" + width + " h:" + height);
        this.width = width;
        this.height = height;
        Pause = false;
        State = STATE_NULL;
    }

    public void Init() {
        Pause = false;
        Loading_Percent = 0;
        Loading_Finish = false;
        State = STATE_LOADING;
        // A quick game starts at the random setup state, any other game type at the init-game
        // state.
        if (GameCanvas.Type_Game == Menu.MENU_RET_QUICKGAME) {
            GameFlow.setState(GameFlow.STATE_RANDOM_SETUP);
        } else {
            GameFlow.setState(GameFlow.STATE_INIT_GAME);
        }
        GameCanvas.Status_Reset();
        // The full-screen redraw rectangle is queued only once a background image exists.
        if (ImageCache.background != null) {
            ClipBatch.addRect(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
        }

        GameCanvas.SetSoftKey(GameCanvas.SOFTKEY_VOID, GameCanvas.SOFTKEY_PAUSE);
    }

    private void InitLevel() {
        GameFlow.runCurrentState();
    }

    public void CloseLevel() {
    }

    /**
     * Outside survival, the lane keeps the balls left plus the balls in play before the board is
     * cleared, so the sum must be read first.
     */
    public void Exit() {
        if (!GameView.survivalMode) {
            int balls = GameView.ballsLeft + GameView.activeCount;
            if (balls > 0) {
                // the lane's stored ball count is capped at 9
                GameView.laneBalls[GameModeHolder.lane] = (short) balls;
                if (GameView.laneBalls[GameModeHolder.lane] > 9) {
                    GameView.laneBalls[GameModeHolder.lane] = 9;
                }
            }
            PlayerData.saveToRecords();
        }
        CloseLevel();
        GameCanvas.Status_Reset();
    }

    public int Tick() {
        return Keys();
    }

    public int Keys() {
        // The flag is consumed here so the exit path runs once; STATE_MENU is returned to the
        // caller, STATE_NOCHANGE means nothing happened this tick.
        if (GameFlow.dialogDismissed) {
            Audio.bSoundLoop = false;
            GameFlow.dialogDismissed = false;
            if (!GameView.survivalMode) {
                // Unlike Exit, the sum is stored here even when it is 0, then capped at 9.
                GameView.laneBalls[GameModeHolder.lane] = (short) (GameView.ballsLeft + GameView.activeCount);
                if (GameView.laneBalls[GameModeHolder.lane] > 9) {
                    GameView.laneBalls[GameModeHolder.lane] = 9;
                }
                // Records the total score as a high score before saving, so the save includes it.
                PlayerData.addHiscore(PlayerData.totalScore, 0);
                PlayerData.saveToRecords();
            }
            return GameCanvas.STATE_MENU;
        }
        return GameCanvas.STATE_NOCHANGE;
    }

    public void BackFromPause() {
        System.out.println("back from pause");
        GameCanvas.RestoreSoftKey();
        ClipBatch.addRect(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
        // The bSoundLoop check keeps an already looping track from being started a second time.
        if (GameFlow.isMusicAllowed() && !Audio.bSoundLoop) {
            Audio.play(Audio.MUSIC, -1);
            Audio.bSoundLoop = true;
        }
        GameView.startFreeze(3000);
    }

    public void Paint(Graphics g) {
        // Every holder must get this frame's Graphics before any state draws, or GameFlow and the
        // views would draw into an old one.
        GameModeHolder.graphics = g;
        GameView.bufferGraphics = g;
        ScreenSize.graphics = g;
        ClipBatch.graphics = g;
        ScreenSize.screenWidth = GameCanvas.width;
        ScreenSize.screenHeight = GameCanvas.height;

        switch (State) {
            case STATE_NULL:
                break;
            case STATE_LOADING:
                Paint_Loading(g);
                break;
            case STATE_PLAY:
                Paint_Play(g);
                break;
        }
    }

    private void Paint_Loading(Graphics g) {
        Utils.SetClip(g, 0, 0, GameCanvas.width, GameCanvas.height);
        // The whole screen is refilled with a solid colour on every loading frame, so nothing from
        // earlier frames shows through.
        Utils.FillRectColor(g, 0, 0, GameCanvas.width, GameCanvas.height, 0x3181C1);
        // Trace with three indexed images: frame 0 loads the core images, frames 1 to 3 load
        // indexes 0 to 2, frame 4 fails on index 3 and sets STATE_PLAY, and play starts on the
        // next Paint.
        if (Loading_Percent == 0) {
            ImageCache.loadCoreImages();
        } else {
            DrawLoading(g);
            if (!ImageCache.loadImageByIndex(Loading_Percent - 1)) {
                Loading_Finish = true;
                State = STATE_PLAY;
                GameCanvas.SetSoftKey(GameCanvas.SOFTKEY_VOID, GameCanvas.SOFTKEY_PAUSE);
            }
        }
        Loading_Percent++;
    }

    public static void DrawLoading(Graphics g) {
        // four frames in the bottom-right corner, one highlighted per tick
        int frameWidth = ImageCache.panelBgImage.getWidth();
        // Four frames of width frameWidth fit exactly against the right edge; with frameWidth = 10
        // on a 240 wide screen they start at x = 200.
        int x = ScreenSize.screenWidth - (frameWidth << 2);
        // The frame width also serves as its height, leaving 6 pixels below the row.
        int y = ScreenSize.screenHeight - frameWidth - 6;
        // The & 3 keeps the result in 0..3 even after tick overflows to a negative value, since
        // -2147483648 & 3 is 0.
        final int litFrame = tick++ & 3;
        for (int i = 0; i < 4; ++i) {
            if (litFrame == i) {
                Utils.DrawImage(g, ImageCache.panelFrameImage, x, y);
            } else {
                Utils.DrawImage(g, ImageCache.panelBgImage, x, y);
            }
            x += frameWidth;
        }
    }

    private void Paint_Play(Graphics g) {
        if (debug_pause) {
            // While paused after an error, play frames are skipped until AntiUserKey holds 6002,
            // which clears the pause.
            if (GameCanvas.AntiUserKey == 6002) {
                debug_pause = false;
            }
            return;
        }
        // Any exception from a game step is printed and stops further play frames through
        // debug_pause, instead of leaving Paint.
        try {
            GameFlow.updateAndRun();
        } catch (Exception e) {
            e.printStackTrace();
            debug_pause = true;
        }
    }
}
