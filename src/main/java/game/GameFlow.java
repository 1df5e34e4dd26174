/*
 * Runs the game's screens as a state machine made only of static methods and shared static fields.
 * updateAndRun is called once per frame. When state differs from lastState, runCurrentState runs
 * the exit handler of the old state through leaveState, then the enter handler of the new state,
 * and repeats while an enter handler changes state again; tickState then runs the per-frame
 * handler of the state that was entered. Handlers move on with setState, or with pushState plus
 * setState so that a later popState returns to the pushed code; dialogs, hints, results and
 * rewards all rely on this stack. Level select, lane choice, play, results, rewards and end texts
 * share the score, ball and level fields held here and in GameView, PlayerData and LevelData.
 */
package game;

import java.util.Stack;

import javax.microedition.lcdui.Image;

/**
 * Every member is static, so there is a single shared flow. The pair state/lastState decides
 * whether the next updateAndRun switches states or only ticks the current one.
 */
public class GameFlow {
    /**
     * While lastState holds this value, runCurrentState skips leaveState, and updateAndRun always
     * runs an enter handler, because no real state code equals -1.
     */
    public static final int NO_STATE = -1;
    /**
     * The VALUE_ constants are used as plain numbers: VALUE_1 and VALUE_2 name the two lanes in
     * activeLane and resultChoiceB, and VALUE_1 and VALUE_4 also serve as pixel offsets in
     * drawBallIcons.
     */
    public static final int VALUE_1 = 1;
    public static final int VALUE_2 = 2;
    public static final int VALUE_3 = 3;
    public static final int VALUE_4 = 4;
    public static final int VALUE_5 = 5;
    public static final int VALUE_6 = 6;
    public static final int VALUE_7 = 7;
    public static final int VALUE_8 = 8;
    public static final int VALUE_9 = 9;
    public static final int VALUE_10 = 10;
    public static final int VALUE_256 = 256;
    public static final int VALUE_257 = 257;
    public static final int VALUE_258 = 258;
    public static final int VALUE_259 = 259;
    public static final int VALUE_260 = 260;
    public static final int VALUE_261 = 261;
    public static final int VALUE_262 = 262;
    public static final int VALUE_512 = 512;
    /**
     * State codes dispatched by the switches in runCurrentState, leaveState and tickState. A code
     * that has no case there, such as 256 set by applyLevelSelection, runs no handler at all.
     */
    public static final int STATE_INIT_GAME = 769;
    public static final int STATE_RANDOM_SETUP = 770;
    public static final int STATE_HUD_SETUP = 771;
    public static final int VALUE_772 = 772;
    public static final int STATE_LEVEL_INIT = 1024;
    public static final int STATE_LEVEL_START = 1025;
    public static final int STATE_SURVIVAL_END = 1280;
    public static final int STATE_GAME_OVER = 1281;
    public static final int STATE_ADVENTURE_END = 1282;
    public static final int STATE_TILE_HINT_END = 1283;
    public static final int STATE_ENEMY_HINT_END = 1284;
    public static final int VALUE_1536 = 1536;
    public static final int STATE_DIALOG_OPEN = 1792;
    public static final int STATE_MAP_SETUP = 1793;
    public static final int STATE_MAP_INTRO = 1794;
    public static final int STATE_LEVEL_MAP = 1795;
    public static final int STATE_LANES_SETUP = 1796;
    public static final int STATE_LANE_SELECT = 1797;
    public static final int STATE_DIALOG_F = 1798;
    public static final int STATE_RESULT_SCREEN = 2048;
    public static final int STATE_REWARD_SCREEN = 2049;
    /**
     * Code of the state whose enter handler ran last; tickState and leaveState dispatch on it. It
     * starts as NO_STATE, so the first updateAndRun enters state without running any exit handler.
     */
    public static int lastState = NO_STATE;
    /**
     * Requested state. A handler only assigns it; if this happens during a tick, the switch
     * happens on the next updateAndRun, and if it happens during an enter handler, the do-while
     * loop in runCurrentState enters the new code in the same call. It starts at
     * STATE_ADVENTURE_END.
     */
    public static int state = STATE_ADVENTURE_END;
    /**
     * Holds boxed Integer state codes for popState. Popping an empty java.util.Stack throws
     * EmptyStackException, so each popState must be matched by an earlier push.
     */
    public static Stack stateStack = new Stack();
    public static int pendingCount = 0;
    public static int pendingState = -1;
    /**
     * Set to true when select dismisses one of the three end-text windows.
     */
    public static boolean dialogDismissed = false;
    public static boolean flagB;
    public static int tempScore;
    public static boolean introDone;
    public static boolean needsRedraw;
    /**
     * messageArg is the text index passed to ImageCache.getTextAt by showMessage.
     */
    public static int messageArg;
    /**
     * Chooses what updateDialog redraws behind the bubble: 0 the level map, 1 the game screen plus
     * the bottom strip, 2 the map shifted by remainingSteps.
     */
    public static int messageMode;
    /**
     * Height in pixels of the bottom screen strip that is marked for redraw while a mode 1 dialog
     * is open or closed.
     */
    public static int bottomPanelHeight = 109;
    public static int[] pageSlots = new int[4];
    public static int[] pageStars = new int[4];
    public static String levelTextA;
    public static String levelTextB;
    public static int scrollOffset;
    public static int maxLevelIndex;
    public static int fadeStep;
    public static int selectedLevel;
    /**
     * remainingSteps and stepBase drive the intro scroll: runIntroSequence draws the map at
     * -remainingSteps and lowers it by one each frame until it reaches stepBase.
     */
    public static int remainingSteps;
    public static int stepBase;
    /**
     * Selects the case taken by enterLevelSelectState and runIntroSequence; advanceIntroStep
     * raises it each time STATE_MAP_INTRO is left.
     */
    public static int introStep = 0;
    public static boolean introInProgress = false;
    /**
     * Wall-clock time in milliseconds at which handleLevelSelectInput reveals the next map point.
     */
    public static long nextTimerTick;
    public static int scrollIndexA;
    public static int scrollIndexB;
    public static boolean levelTransitionPending;
    public static int selectedPage;
    public static int layoutX;
    public static int layoutY;
    /**
     * Lane highlighted in lane select, VALUE_1 or VALUE_2; it is also an index into
     * GameView.laneBalls.
     */
    public static int activeLane = VALUE_1;
    public static String labelLeft;
    public static String labelRight;
    /**
     * rewardStartScore seeds the reward counter in initRewardScreen. The counter itself runs
     * toward PlayerData.totalScore, and rewardStars only decides whether award slots are drawn.
     */
    public static int rewardStartScore;
    public static int rewardEndScore;
    public static int rewardStars;
    public static int rewardBalls;
    public static boolean countFinished;
    public static boolean counterDone;
    public static boolean rewardDone;
    public static int displayedScore;
    public static byte rewardLevel;
    public static String scoreText;
    public static long lastAnimTime;
    public static long currentAnimTime;
    public static boolean awardPending;
    /**
     * Last result of SpeechBubble.drawBubble in drawRewardCount; the value 0 together with
     * rewardDone triggers the follow-up text or the transition.
     */
    public static int bubbleDrawn;
    public static int resultChoiceB;
    public static int resultSelected;
    public static boolean resultAnimating;
    public static boolean resultFinished;
    public static short resultCenterX;
    public static int resultLevel;
    public static int selectedResult;
    public static boolean inSelection;
    public static boolean hasResults = false;
    public static int unusedIndex;

    /**
     * Music is kept off during dialogs, level init and start, and the result and reward screens;
     * every other state allows it.
     */
    public static boolean isMusicAllowed() {
        if (state == STATE_DIALOG_OPEN || state == STATE_LEVEL_START || state == STATE_LEVEL_INIT || state == STATE_RESULT_SCREEN || state == STATE_REWARD_SCREEN) {
            return false;
        }

        return true;
    }

    /**
     * Starts the looping music once when the new state allows it, then switches states. For
     * example, entering STATE_TILE_HINT_END pops the stack inside its enter handler, so the loop
     * runs a second pass and enters the popped state before this call returns.
     */
    public static void runCurrentState() {
        if (isMusicAllowed()) {
            if (Audio.bSoundLoop == false) {
                Audio.play(Audio.MUSIC, -1);
                Audio.bSoundLoop = true;
            }
        }
        int previous;
        // The loop ends when an enter handler leaves state unchanged, so a chain of states that
        // hand off during entry is entered in one frame.
        do {
            previous = state;
            // Only the first pass can run an exit handler: leaveState resets lastState to
            // NO_STATE, so states passed through inside the loop never have their exit handler
            // called.
            if (lastState != NO_STATE) {
                leaveState();
            }

            switch (state) {
                case STATE_INIT_GAME:
                    initGameplay();
                    break;
                case STATE_RANDOM_SETUP:
                    setupRandomLevel();
                    break;
                case STATE_HUD_SETUP:
                    GameView.restoreState();
                    break;
                case STATE_LEVEL_INIT:
                    initLevel();
                    break;
                case STATE_LEVEL_START:
                    startPlay();
                    break;
                case STATE_SURVIVAL_END:
                    showSurvivalEndText();
                    break;
                case STATE_GAME_OVER:
                    showGameOverText();
                    break;
                case STATE_ADVENTURE_END:
                    showAdventureEndText();
                    break;
                case STATE_TILE_HINT_END:
                    // Hint end: tile updates resume 15 s of game time later, the freeze lasts 3 s
                    // of wall-clock time, the game is paused under the overlay, and control
                    // returns at once to the state pushed before this hint.
                    GameView.nextTileUpdate = ScreenSize.getGameTime()+15000L;
                    GameView.freezeActive=true;
                    GameView.freezeUntil=System.currentTimeMillis()+3000L;
                    GameView.overlayVisible = true;
                    ScreenSize.setPaused(true);
                    popState();
                    break;
                case STATE_ENEMY_HINT_END:
                    showTimer();
                    break;
                case STATE_DIALOG_OPEN:
                    pauseForDialog();
                    break;
                case STATE_MAP_SETUP:
                    setupLevelSelect();
                    break;
                case STATE_MAP_INTRO:
                    enterLevelSelectState();
                    break;
                case STATE_LEVEL_MAP:
                    startLevelTimer();
                    break;
                case STATE_LANES_SETUP:
                    loadLevelChoices();
                    break;
                case STATE_LANE_SELECT:
                    prepareGameState();
                    break;
                // Shares its enter handler with STATE_MAP_INTRO but has no case in leaveState or
                // tickState, so nothing runs per frame while it is the entered state.
                case STATE_DIALOG_F:
                    enterLevelSelectState();
                    break;
                case STATE_RESULT_SCREEN:
                    applyLevelResult();
                    break;
                case STATE_REWARD_SCREEN:
                    initRewardScreen();
                    break;
                default:
                    break;
            }
        } while (previous != state);
        // Recording the entered code here is what stops the next updateAndRun from switching
        // again.
        lastState =state;
    }

    /**
     * Runs the exit handler for lastState, if it has one, then clears lastState so the enter loop
     * in runCurrentState cannot run an exit handler twice.
     */
    public static void leaveState() {
        switch (lastState) {
            case STATE_INIT_GAME:
                exitIntro();
                break;
            case STATE_RANDOM_SETUP:
                exitRandomLevel();
                break;
            case STATE_LEVEL_START:
                exitLevelEnd();
                break;
            case STATE_SURVIVAL_END:
                closeSurvivalEndWindow();
                break;
            case STATE_GAME_OVER:
                closeWindow();
                break;
            case STATE_ADVENTURE_END:
                hideWindow();
                break;
            case STATE_DIALOG_OPEN:
                refreshDialog();
                break;
            // Leaving the intro, including when it is left for a dialog, advances introStep, so
            // the dialog's popState re-enters STATE_MAP_INTRO at the next step.
            case STATE_MAP_INTRO:
                advanceIntroStep();
                break;
            case STATE_LEVEL_MAP:
                restoreLevelIndex();
                break;
            // The lane chosen here is the value GameModeHolder.lane has when initLevel runs,
            // because this exit handler runs after drawLevelSelect and before STATE_LEVEL_INIT is
            // entered.
            case STATE_LANE_SELECT:
                setupLevelInfo();
                break;
            case STATE_RESULT_SCREEN:
                enterResultScreenNow();
                break;
            case STATE_REWARD_SCREEN:
                endRewardScreen();
                break;
            default:
                break;
        }
        lastState = NO_STATE;
    }

    /**
     * Runs the per-frame handler of the entered state. Return values are used only for the dialog,
     * level map, result and reward states, where false ends the state; setup states with no
     * drawing move to their next state on their first tick.
     */
    public static void tickState() {
        switch (lastState) {
            case STATE_INIT_GAME:
                startLoadingTick();
                break;
            case STATE_RANDOM_SETUP:
                state=STATE_LEVEL_INIT;
                break;
            case STATE_HUD_SETUP:
                state=STATE_LEVEL_INIT;
                break;
            case STATE_LEVEL_INIT:
                stopFreezeTick();
                break;
            case STATE_LEVEL_START:
                runGameplayTick();
                break;
            case STATE_SURVIVAL_END:
                drawSurvivalEndText();
                break;
            case STATE_GAME_OVER:
                drawLoseDialog();
                break;
            case STATE_ADVENTURE_END:
                drawWinDialog();
                break;
            case STATE_DIALOG_OPEN:
                // The dialog ends when updateDialog reports no more text, and control goes back to
                // whatever was pushed before the dialog opened.
                if (updateDialog() == false) {
                    popState();
                }
                break;
            case STATE_MAP_SETUP:
                state=STATE_MAP_INTRO;
                break;
            case STATE_MAP_INTRO:
                runIntroSequence();
                break;
            case STATE_LEVEL_MAP:
                // Select on the map returns false, which starts lane setup for the chosen level.
                if(handleLevelSelectInput()==false)
                    state=STATE_LANES_SETUP;
                break;
            case STATE_LANES_SETUP:
                state=STATE_LANE_SELECT;
                break;
            case STATE_LANE_SELECT:
                drawLevelSelect();
               break;
            case STATE_RESULT_SCREEN:
                if (drawResultScreen() == false) {
                    popState();
                }
                break;
            case STATE_REWARD_SCREEN:
                if (drawRewardCount() == false) {
                    popState();
                }
                break;
            default:
                break;
        }

    }

    public static void setState(int newState) {
        state = newState;
    }

    public static void pushState(int value) {
        stateStack.push(new Integer(value));
    }

    /**
     * Pushes the entered state rather than state, so a later popState comes back to the screen
     * that was running when this was called.
     */
    public static void pushCurrentState() {
        stateStack.push(new Integer(lastState));
    }

    /**
     * Precondition: the stack must not be empty. The popped code takes effect on the next
     * updateAndRun, or within the running loop if called from an enter handler.
     */
    public static void popState() {
        state = ((Integer) stateStack.pop()).intValue();
    }

    /**
     * Per-frame entry point: switching only happens when a handler has requested a different
     * state, and the tick always runs afterwards, even right after a switch.
     */
    public static void updateAndRun() {
        if (state != lastState) {
            runCurrentState();
        }

        tickState();
    }

    /**
     * Stores the index and background mode read by updateDialog and refreshDialog and loads the
     * first text. Each caller shown here also pushes a return state and sets STATE_DIALOG_OPEN.
     */
    public static void showMessage(int arg, int mode) {
        messageMode = mode;
        messageArg = arg;
        SpeechBubble.setText(ImageCache.getTextAt(arg, 0));
    }

    /**
     * needsRedraw is true only when this dialog paused the game itself and false when the game was
     * already paused; it is left unchanged when no bubble is visible.
     */
    public static void pauseForDialog() {
        if (SpeechBubble.isVisible) {
            needsRedraw = false;
            if (!ScreenSize.isPaused()) {
                needsRedraw = true;
                ScreenSize.setPaused(true);
            }
        }
    }

    /**
     * Returns false, which closes the dialog through popState, when the bubble is hidden or when
     * select asks for the next text and ImageCache.nextText gives null. While drawBubble returns
     * 0, the select key is not checked and the dialog stays open.
     */
    public static boolean updateDialog() {
        if (!SpeechBubble.isVisible) {
            SpeechBubble.isEnabled = false;
            return false;
        }
        switch (messageMode) {
            case 0:
                MapView.drawLevelMap(0, -1);
                break;
            case 1:
                ClipBatch.addRect(0, ScreenSize.screenHeight - bottomPanelHeight, ScreenSize.screenWidth, bottomPanelHeight);
                GameView.paintScreen();
                break;
            case 2:
                MapView.drawLevelMap(-remainingSteps, -1);
                break;
        }
        if (SpeechBubble.drawBubble() == 0) {
            return true;
        }
        if (GameCanvas.AntiUserKey == GameCanvas.KEY_PAD_VAL) {
            // Select moves to the next text of the same message and restarts its slide-in from
            // offset 0.
            String text = ImageCache.nextText();
            SpeechBubble.slideOffset = 0;
            SpeechBubble.setText(text);
            if (text == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * On leaving a mode 1 dialog, the bottom strip is queued in ClipBatch so the game screen under
     * the bubble is painted again.
     */
    public static void refreshDialog() {
        SpeechBubble.resetText();
        if (messageMode == 1) {
            ClipBatch.addRect(0, ScreenSize.screenHeight - bottomPanelHeight, ScreenSize.screenWidth, bottomPanelHeight);
        }
    }

    /**
     * Enter handler of STATE_INIT_GAME: loads saved progress and menu images, resets tiles and
     * timers, opens the unlocked levels, and fills the three lane ball counts from the save or
     * with fresh values.
     */
    public static void initGameplay() {
        GameView.survivalMode = false;
        PlayerData.loadFromRecords();
        ImageCache.loadMenuImages();
        LevelData.resetTiles();
        ResourceFile.reset();
        // The random seed comes from the clock cut to an int, so each session draws different
        // random levels and messages.
        ScreenSize.setSeed((int) System.currentTimeMillis());
        GameView.startTime = System.currentTimeMillis();
        GameView.frameStart = System.currentTimeMillis();
        ScreenSize.resetTime(0L);
        Utils.SetClip(GameModeHolder.graphics, 0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
        // The bound is inclusive: with unlockedCount 3, levels 0 to 3 are opened, four in all.
        for(int index=0; index<=PlayerData.unlockedCount; index++)
            LevelData.setLevelState(index, true);
        GameView.awaitingInput = false;
        GameView.pendingRows = 0;
        GameView.currentLevel = 0;
        // When pendingSync is set, all 50 level slots are opened with at least one star and all
        // three award bits (see resetLevelSlots).
        if (GameView.pendingSync == true)
            resetLevelSlots(50, true);
        if (!GameView.initialized)
            GameView.initGame();
        GameView.targetScore = 0;

        System.out.println ("!!!!!!!!!!!!!!!!!! A");
        // A running quest restores both lane stocks from boyBalls and girlBalls and the running
        // score from totalScore; lane 0 is always 5. If both saved lanes are empty,
        // resetGame(false) is called.
        if (PlayerData.questStarted) {
            GameView.laneBalls[0]=5;
            GameView.laneBalls[1]=(short) PlayerData.boyBalls;
            GameView.laneBalls[2]=(short) PlayerData.girlBalls;
            GameView.runningScore=PlayerData.totalScore;
            if (GameView.laneBalls[1]==0 && GameView.laneBalls[2]==0) {
                System.out.println ("reset aventure car ball \u00e0 0");
                GameView.resetGame(false);
            }
            PlayerData.questStarted=true;
        }
        else {
            // A new quest starts both lanes with 5 balls and no running score.
            GameView.runningScore = 0;
            GameView.laneBalls[0]=5;
            GameView.laneBalls[1]=5;
            GameView.laneBalls[2]=5;
        }
    }

    public static void exitIntro() {
    }

    /**
     * The loading state only lasts one tick before the map setup; the return value is ignored by
     * tickState.
     */
    public static boolean startLoadingTick() {
        setState(STATE_MAP_SETUP);
        return false;
    }

    /**
     * Builds the final congratulation window: text, blank line, score label, the total score
     * padded with spaces, second label, blank line, closing text. The window is inset 16 px on
     * each side, so on a 176 px wide screen the text wraps at 144 px.
     */
    public static void showAdventureEndText() {
        remainingSteps = 0;
        Utils.SetColor(GameModeHolder.graphics, 43, 129, 193);
        Utils.SetClip(GameModeHolder.graphics, 0, 0, GameCanvas.width, GameCanvas.height);
        int margin=16;
        int width = ScreenSize.screenWidth-(2*margin);
        GameCanvas.font.DeleteStringRegion();
        char[] message = Utils.ConcatCharBuffer(Utils.ConcatCharBuffer(Utils.ConcatCharBuffer(Utils.ConcatCharBuffer(Utils.ConcatCharBuffer(Utils.ConcatCharBuffer(
                GameCanvas.font.GetStringIndex(Text.GameCompleted_All_Congratz),
                GameCanvas.font.MakeReverseString("\n\n")),
                GameCanvas.font.GetStringIndex(Text.EndGame_Text_2)),
                GameCanvas.font.MakeReverseString(new StringBuffer().append(" ").append(PlayerData.totalScore).append(" ").toString())),
                GameCanvas.font.GetStringIndex(Text.EndGame_Text_3)),
                GameCanvas.font.MakeReverseString("\n\n")),
                GameCanvas.font.GetStringIndex(Text.EndGame_Text_6));
        GameCanvas.font.CreateStringRegion(message, width);
        GameCanvas.Windows.Win_SetSize(width, GameCanvas.height-(2*margin));
        GameCanvas.Windows.Win_SetPos(margin, margin);
        GameCanvas.Windows.Win_Activate(true);
        GameView.resetGame(false);
        // Void soft keys leave select as the only way to dismiss the window.
        GameCanvas.SetSoftKey(GameCanvas.SOFTKEY_VOID, GameCanvas.SOFTKEY_VOID);
    }

    /**
     * Always returns true; select only clears GameCanvas.Continue and GameFinish[0] and sets
     * dialogDismissed, and tickState never ends this state by itself.
     */
    public static boolean drawWinDialog() {
        Utils.SetColor(GameModeHolder.graphics, 43, 129, 193);
        Utils.FillRect(GameModeHolder.graphics, 0, 0, GameCanvas.width, GameCanvas.height);
        MapView.drawSparkles(GameView.bufferGraphics, 120, 29);
        ImageCache.drawPulse(GameModeHolder.graphics, (GameCanvas.width-25)/2, 2*GameCanvas.height/3-10);
        GameCanvas.Windows.Win_Draw(ScreenSize.graphics, false, true);
        if (GameCanvas.AntiUserKey == GameCanvas.KEY_PAD_VAL) {
            GameCanvas.Continue = false;
            GameCanvas.GameFinish[0] = false;
            dialogDismissed = true;
        }
        return true;
    }

    public static void hideWindow() {
        GameCanvas.Windows.Win_Activate(false);
        GameView.bannerShowing = false;
        GameView.overlayVisible = false;
    }

    /**
     * Enter handler of STATE_LEVEL_INIT: resets board, popups, effects, events, counters and the
     * enemy for GameView.pendingLevel, builds the background copy, and starts the tile pattern and
     * a 3000 freeze. Its return value is not used.
     */
    public static boolean initLevel() {
        SpeechBubble.slideOffset = 0;
        BossController.firstSpawnDone = false;
        GameBoard.projectileX = null;
        GameBoard.startLevel(11,153,206, GameView.pendingLevel);
        GameBoard.resetGrid();

        ScorePopups.resetPopups();
        EffectSlots.initPopups();
        EffectSlots.initCells();

        GameView.tilesCleared = 0;
        GameView.multiballTimer = 0;
        // Only a random restart carries the running score into the starting target score.
        GameView.targetScore =(GameView.survivalMode==true)?GameView.runningScore:0;
        BossController.reset();
        TileSequencer.stepIndex = 0;
        GameView.nextTileUpdate = 0L;
        GameView.coins = 0;
        GameView.levelUncleared = 1;
        GameView.activeCount = 0;
        GameView.displayedScore = 0;
        GameBoard.bonusRoundPending = false;
        // A fresh 20-entry array drops every object kind left from the previous level.
        EventManager.objectKind = new int[20];
        EventManager.eventActive[0] = false;
        PlayerData.totalCoins = 0;
        PlayerData.largestCombo = 0;
        GameView.slideOffsetX = 0;
        GameView.showHelp = false;
        GameView.bannerShowing = false;
        GameView.vibrating = false;
        resultLevel = 0;
        GameView.objectCount = 0;
        Utils.SetClip(GameModeHolder.graphics, 0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
        EventManager.resetEvents();
        ClipBatch.reset();
        // A 154x147 offscreen image receives the background drawn 11 px to the left, and
        // GameView.screenGraphics draws into this copy from now on.
        ImageCache.cleanBackground = Image.createImage(154, 147);
        GameView.screenGraphics = ImageCache.cleanBackground.getGraphics();
        Utils.DrawImage(GameView.screenGraphics, ImageCache.background, -11, 0);
        GameView.bonusShown = false;
        // inSelection stays true until the first ball is in play, which keeps the enemy away and
        // stops runGameplayTick from treating the level as cleared before play begins.
        GameFlow.inSelection = true;
        // A distant deadline of 150 s of game time; runGameplayTick replaces it with now plus 500
        // ms once the level's start sequence ends.
        GameView.warningDeadline = ScreenSize.getGameTime()+150000L;
        GameView.levelUncleared = 0;
        GameBoard.skipAnim = false;
        GameView.bonusX = -1;
        GameView.gameOverFlag = true;
        // The shown score starts equal to the starting target score, which is the running score in
        // random mode and 0 otherwise.
        GameView.displayedScore = GameView.targetScore;
        ClipBatch.addRect(0,0,ScreenSize.screenWidth,ScreenSize.screenHeight);
        // Bonus levels open a mode 1 dialog first. The table is indexed by bonusIndex, so it must
        // be 0 to 4. Because state changes inside this enter handler, the dialog is entered in the
        // same call and its popState leads to STATE_LEVEL_START, so stopFreezeTick never runs for
        // bonus levels.
        if (GameBoard.bonusLevel) {
            showMessage(new int[] {23,26,28,30,32}[GameBoard.bonusIndex],1);
            setState(STATE_DIALOG_OPEN);
            pushState(STATE_LEVEL_START);
            ClipBatch.addRect(0,0,ScreenSize.screenWidth,ScreenSize.screenHeight);
        }
        TileSequencer.start(TileSequencer.patternTable, false);
        GameView.startFreeze(3000);
        GameView.overlayVisible = false;
        return false;
    }


    /**
     * Without a bonus dialog, play starts on the first tick after level init.
     */
    public static boolean stopFreezeTick() {
        setState(STATE_LEVEL_START);
        return false;
    }

    /**
     * Enter handler of STATE_GAME_OVER: records the final total in high-score table 0, shows it in
     * a window inset 16 px on each side, then clears and saves the progress.
     */
    public static void showGameOverText() {
        GameView.tutorialShown = false;
        // The level's score is added to totalScore before it is shown, then totalScore is cleared and saved
        // after the text has been built.
        PlayerData.totalScore = PlayerData.totalScore + GameView.targetScore;
        PlayerData.addHiscore(PlayerData.totalScore, 0);
        int margin = 16;
        int width = ScreenSize.screenWidth - (margin<<1);
        GameCanvas.font.DeleteStringRegion();
        char[] message = Utils.ConcatCharBuffer(Utils.ConcatCharBuffer(Utils.ConcatCharBuffer(Utils.ConcatCharBuffer(
                                                                                                       GameCanvas.font.GetStringIndex(Text.GameOver_Text_1),
                                                                                                       GameCanvas.font.MakeReverseString("\n")),
                                                                                               GameCanvas.font.GetStringIndex(Text.EndGame_Text_2)),
                                                                       GameCanvas.font.MakeReverseString(new StringBuffer().append(" ").append(PlayerData.totalScore).append(" ").toString())),
                                               GameCanvas.font.GetStringIndex(Text.EndGame_Text_3));
        GameCanvas.font.CreateStringRegion(message, width);
        // totalScore is cleared only after CreateStringRegion has taken the text that shows it,
        // and before resetGame(true) and saveToRecords.
        PlayerData.totalScore = 0;
        GameView.resetGame(true);
        PlayerData.saveToRecords();
        GameCanvas.Windows.Win_SetSize(width, ScreenSize.screenHeight - (margin<<1));
        GameCanvas.Windows.Win_SetPos(margin, margin);
        GameCanvas.Windows.Win_Activate(true);
        GameCanvas.SetSoftKey(GameCanvas.SOFTKEY_VOID, GameCanvas.SOFTKEY_VOID);
    }

    /**
     * Select dismisses the window and rolls the map back: every level after respawnLevel up to
     * index 49 is locked again. respawnLevel gets -256, which the >>8 star reads see as -1, with
     * all three award bits cleared, and it stays open. The false result is ignored by tickState
     * for this state.
     */
    public static boolean drawLoseDialog() {
        Utils.SetColor(GameModeHolder.graphics, 43, 129, 193);
        Utils.FillRect(GameModeHolder.graphics, 0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
        MapView.drawSparkles(GameView.bufferGraphics, 120, 29);
        GameCanvas.Windows.Win_Draw(ScreenSize.graphics, false, true);
        if (GameCanvas.AntiUserKey == GameCanvas.KEY_PAD_VAL) {
            GameCanvas.Continue = false;
            GameCanvas.GameFinish[0] = false;
            dialogDismissed = true;
            for(int index=PlayerData.respawnLevel+1; index<50; index++)
                LevelData.setLevelState(index, false);
            PlayerData.awardedFlags[PlayerData.respawnLevel] = -256;
            LevelData.setLevelState(PlayerData.respawnLevel, true);
            return false;
        }
        return true;
    }


    public static void closeWindow() {
        GameCanvas.Windows.Win_Activate(false);
    }

    /**
     * Same window as game over, but the total goes into high-score table 1 and totalScore is not
     * cleared here.
     */
    public static void showSurvivalEndText() {
        PlayerData.totalScore = PlayerData.totalScore + GameView.targetScore;
        PlayerData.addHiscore(PlayerData.totalScore, 1);
        int margin = 16;
        int width = ScreenSize.screenWidth-(margin<<1);
        GameCanvas.font.DeleteStringRegion();
        char[] message = Utils.ConcatCharBuffer(Utils.ConcatCharBuffer(Utils.ConcatCharBuffer(Utils.ConcatCharBuffer(
                                                                                                       GameCanvas.font.GetStringIndex(Text.GameOver_Text_1),
                                                                                                       GameCanvas.font.MakeReverseString("\n")),
                                                                                               GameCanvas.font.GetStringIndex(Text.EndGame_Text_2)),
                                                                       GameCanvas.font.MakeReverseString(new StringBuffer().append(" ").append(PlayerData.totalScore).append(" ").toString())),
                                               GameCanvas.font.GetStringIndex(Text.EndGame_Text_3));
        GameCanvas.font.CreateStringRegion(message, width);
        GameCanvas.Windows.Win_SetSize(width, ScreenSize.screenHeight-(margin<<1));
        GameCanvas.Windows.Win_SetPos(margin, margin);
        GameCanvas.Windows.Win_Activate(true);
        GameCanvas.SetSoftKey(GameCanvas.SOFTKEY_VOID, GameCanvas.SOFTKEY_VOID);
    }

    /**
     * Select dismisses the window; as with the other end texts, the return value is ignored by
     * tickState.
     */
    public static boolean drawSurvivalEndText() {
        Utils.SetColor(GameModeHolder.graphics, 43, 129, 193);
        Utils.FillRect(GameModeHolder.graphics, 0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
        MapView.drawSparkles(GameView.bufferGraphics, 120, 29);
        GameCanvas.Windows.Win_Draw(ScreenSize.graphics, false, true);
        if (GameCanvas.AntiUserKey == GameCanvas.KEY_PAD_VAL) {
            GameCanvas.Continue = false;
            GameCanvas.GameFinish[0] = false;
            dialogDismissed = true;
            return false;
        }
        return true;
    }

    public static void closeSurvivalEndWindow() {
        GameCanvas.Windows.Win_Activate(false);
    }

    /**
     * Enter handler of STATE_RANDOM_SETUP: turns on survival mode and picks a lane and a level at
     * random; its tick then goes on to level init.
     */
    public static void setupRandomLevel() {
        GameView.survivalMode = true;
        EventManager.initArrays();
        // For a non-negative nextShort the lane is 1 or 2.
        GameModeHolder.lane = 1+ScreenSize.nextShort()%2;
        ScreenSize.resetTime(0l);
        Utils.SetClip(GameModeHolder.graphics, 0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
        // For a non-negative nextShort the pick lies in 0 to countOpenSlots()-1; for example, with
        // 25 open levels, 37 % 25 gives 12. A result such as 19 hits the quest-level rule below
        // and becomes 18.
        GameView.pendingLevel = ScreenSize.nextShort()%countOpenSlots();
        // every tenth level is a quest level, which a random pick skips
        if ((GameView.pendingLevel+1)%10 == 0)
            GameView.pendingLevel--;
        GameView.initGame();
    }

    public static void exitRandomLevel() {
    }

    /**
     * Counts the levels that are not locked, but returns 1 when none are open, so the modulo in
     * setupRandomLevel never divides by zero.
     */
    public static int countOpenSlots() {
        int count = 0;
        for(int index=0; index<LevelData.levelStates.length; index++) {
            if (!LevelData.isLevelLocked(index))
                count++;
        }
        if (count == 0)
            return 1;
        return count;
    }

    /**
     * Enter handler of STATE_ENEMY_HINT_END: marks a 175x67 area at the bottom for redraw, freezes
     * for 3 s of wall-clock time, pauses under the overlay and returns at once to the pushed
     * state.
     */
    public static void showTimer() {
        ClipBatch.addRect(0, ScreenSize.screenHeight-67, 175, 67);
        GameView.freezeActive = true;
        GameView.freezeUntil = System.currentTimeMillis() + 3000L;
        GameView.overlayVisible = true;
        ScreenSize.setPaused(true);
        popState();
    }

    /**
     * Enter handler of STATE_MAP_SETUP: clamps the remembered level, scales the map points once,
     * makes sure level 0 is open, and picks the intro step that enterLevelSelectState and
     * runIntroSequence will follow.
     */
    public static void setupLevelSelect() {
        ImageCache.loadMenuImages();
        // Level indices run from 0 to 49, so a larger remembered index is clamped to the last
        // level.
        if (maxLevelIndex >= 50)
            maxLevelIndex = 49;
        selectedLevel = maxLevelIndex;
        if (!LevelData.positionsReady) {
            // scale the map positions from the 176x220 layout to the current screen
            for(int index=0; index<LevelData.levelXs.length; index++) {
                // Scales each point from the 176x220 layout to MAP_X by MAP_Y and centres that
                // area on the screen. For example, with MAP_X at 176 on a 240 px wide screen, x =
                // 100 becomes 100 + 32 = 132. positionsReady keeps the scaling from being applied
                // twice.
                LevelData.levelXs[index] = (short) ((Const.MAP_X*LevelData.levelXs[index])/176+((ScreenSize.screenWidth-Const.MAP_X)/2));
                LevelData.levelYs[index] = (short) ((Const.MAP_Y*LevelData.levelYs[index])/220+((ScreenSize.screenHeight-Const.MAP_Y)/2));
            }
            LevelData.positionsReady = true;
        }
        Utils.SetClip(GameModeHolder.graphics, 0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
        Utils.SetColor(GameModeHolder.graphics, 0, 0, 0);

        int firstIndex=0;
        if (LevelData.isLevelLocked(firstIndex))
            LevelData.setLevelState(firstIndex, true);

        // A first run starts at step 0 with the scrolling intro; later runs skip the scroll and
        // start at step 1 when soundEnabled is set, or at step 2 otherwise.
        boolean firstTime = !PlayerData.questStarted;
        System.out.println ("!!!!!!!!!!!!!!!!!! B");
        System.out.println("firstTime:" + firstTime + " Game.startup:" + GameView.soundEnabled)    ;

        if (firstTime) {
            introStep=0;
            introInProgress =true;
        } else {

            introInProgress =false;
            if (GameView.soundEnabled)
                introStep = 1;
            else
                introStep = 2;
            remainingSteps=0;
            stepBase=0;
        }
        System.out.println("StateLevelSelectIntro_introStep:" + introStep);
    }

    /**
     * Copies activeLane into the game lane and loads that lane's balls. A pendingLevel of -1 sets
     * state 256, which has no case in any switch, so entering it runs no handler.
     */
    public static void applyLevelSelection() {
      if (GameView.pendingLevel == -0x1)
          setState(256);
        GameModeHolder.lane = activeLane;
        GameView.currentLevel = GameView.pendingLevel;
        GameView.ballsLeft = GameView.laneBalls[GameModeHolder.lane];
    }

    /**
     * Prepares the scroll for the current introStep and marks the bubble text as ready.
     */
    public static void enterLevelSelectState() {
        switch(introStep) {
            case 0:
                System.out.println("PersistentPlayerData.QuestStarted:" + PlayerData.questStarted);
                // A first run scrolls from 100 down to 40, 60 frames; a started quest starts at 40
                // and does not scroll in this step.
                if (!PlayerData.questStarted) {
                    remainingSteps =100;
                } else remainingSteps =40;
                stepBase=40;
                introInProgress =true;
                break;
            // Step 1 saves questStarted and drops stepBase to 0, so the scroll continues from
            // where step 0 stopped down to 0; when entered with remainingSteps 0 it ends at once.
            case 1:
                System.out.println ("!!!!!!!!!!!!!!!!!! PersistentPlayerData.QuestStarted mis a true");
                PlayerData.questStarted = true;
                PlayerData.saveToRecords();
                stepBase=0;
                break;
            // Step 2 sets remainingSteps equal to stepBase, so runIntroSequence acts on its first
            // tick with no scroll.
            case 2:
                introInProgress =false;
                remainingSteps = stepBase;
                break;
        }
        SpeechBubble.textReady = true;

    }

    public static void advanceIntroStep() {
        introStep++;
        System.out.println("close state StateLevelSelectIntro_introStep=" + introStep);
    }

    /**
     * While remainingSteps is above stepBase it scrolls one step per frame; once it is there it
     * acts on introStep. Trace for a first run: step 0 shows message 1 and opens a dialog, leaving
     * advances to step 1, the dialog pops back, and step 1 goes on to the level map.
     */
    public static boolean runIntroSequence() {
        if (remainingSteps <= stepBase) {
            switch(introStep) {
                case 0:
                    // Mode 2 keeps the dialog drawing the map at the same scroll offset that the
                    // intro reached.
                    showMessage(1, 2);
                    pushState(STATE_MAP_INTRO);
                    setState(STATE_DIALOG_OPEN);
                    SpeechBubble.isVisible=true;
                    break;
                case 1:
                    LevelData.scrollPage = 0;
                    // Without soundEnabled, message 3 is shown before the map; with it, the map
                    // opens directly and soundEnabled is cleared, so this shortcut is taken once.
                    if (!GameView.soundEnabled) {
                        showMessage(3, 0);
                        pushState(STATE_LEVEL_MAP);
                        setState(STATE_DIALOG_OPEN);
                        break;
                    }
                    setState(STATE_LEVEL_MAP);
                    GameView.soundEnabled=false;
                    System.out.println("passe a la map");
                    break;
                case 2:
                    System.out.println("passe a la map directement");
                   setState(STATE_LEVEL_MAP);
                    GameView.soundEnabled=false;
                    break;
                default:
                    break;
            }
            return false;
        }
        MapView.drawLevelMap(-remainingSteps, -1);
        remainingSteps--;
        return true;
    }

    /**
     * Enter handler of STATE_LEVEL_MAP: the first map point is revealed 200 ms after entry, and
     * the cursor starts on the current level.
     */
    public static void startLevelTimer() {
        nextTimerTick = System.currentTimeMillis()+200L;
        selectedLevel = GameView.currentLevel;
    }

    /**
     * Leaving the map copies the cursor into both currentLevel and pendingLevel, which
     * loadLevelChoices and initLevel read next.
     */
    public static void restoreLevelIndex() {
        GameView.currentLevel = selectedLevel;
        GameView.pendingLevel = GameView.currentLevel;
    }

    /**
     * Per-frame map handler: moves the cursor over unlocked levels, draws the map, the award
     * counter and the animated cursor, and returns false only on select. Input is read only while
     * ImageCache.overlayImage is loaded.
     */
    public static boolean handleLevelSelectInput() {
        if (ImageCache.overlayImage != null) {
            if (GameCanvas.AntiUserKey == GameCanvas.KEY_PAD_RIGHT || GameCanvas.AntiUserKey == GameCanvas.KEY_PAD_UP) {
                GameCanvas.LastKeyPressed = 0;
                // Right or up moves forward only onto an unlocked level, is clamped to the last
                // index and steps back if it still lands on a locked level; for example, from 4
                // with level 5 locked the cursor stays on 4.
                if (!LevelData.isLevelLocked(selectedLevel+1))
                    selectedLevel=selectedLevel+1;
                if (selectedLevel > LevelData.levelStates.length-1)
                    selectedLevel = LevelData.levelStates.length-1;
                if(LevelData.isLevelLocked(selectedLevel))
                    selectedLevel--;
                // Levels whose index ends in 9 (9, 19, ...) are bonus levels; the flag is set
                // again each frame further down.
                if (selectedLevel % 10 == 9)
                    GameBoard.bonusLevel=true;
            }
            if (GameCanvas.AntiUserKey == GameCanvas.KEY_PAD_LEFT || GameCanvas.AntiUserKey == GameCanvas.KEY_PAD_DOWN) {
                GameCanvas.LastKeyPressed=0;
                if (selectedLevel>0 && !LevelData.isLevelLocked(selectedLevel-1))
                    selectedLevel--;
            }

            // Select confirms the cursor as currentLevel and draws the map once more without a
            // cursor before the state moves on.
            if (GameCanvas.AntiUserKey == GameCanvas.KEY_PAD_VAL) {
                Utils.SetClip(GameModeHolder.graphics, 0, 0, GameCanvas.width, GameCanvas.height);
                GameCanvas.LastKeyPressed=0;

                GameView.currentLevel = selectedLevel;
                MapView.drawLevelMap(LevelData.scrollPage,-1);
                return false;
            }
        }
        MapView.drawLevelMap(LevelData.scrollPage,selectedLevel);
        // Without the overlay image only the map is drawn; the counter, cursor and reveal timer
        // are skipped.
        if (ImageCache.overlayImage==null) return true;
        int awardCount = PlayerData.countAwardBits();
        int awardsNeeded = PlayerData.unlockCost();
        int x0=2;
        int y0=2;
        // Draws earned awards over the number needed, for example "7/12", 16 px right of the star
        // image.
        GameCanvas.font.drawString(GameModeHolder.graphics, GameCanvas.font.MakeReverseString(new StringBuffer().append("").append(awardCount).append("/").append(awardsNeeded).toString()), x0+16, y0, true);
        Utils.DrawImage(GameModeHolder.graphics, ImageCache.starImage, x0, y0+2);
        // reveal one more map point every 200 ms
        if(LevelData.scrollPage<=PlayerData.unlockedCount && nextTimerTick<System.currentTimeMillis()) {
            LevelData.scrollPage++;
            nextTimerTick = System.currentTimeMillis()+200L;
        }
        // The revealed part of the map never stops short of the cursor, so the selected level is
        // always drawn.
        if (selectedLevel>LevelData.scrollPage)
            LevelData.scrollPage=selectedLevel;
        // The shadow image holds four frames side by side, and the frame index (ms / 100) & 3
        // changes every 100 ms; for example, at 1234567 ms it is 12345 & 3 = 1.
        int height = ImageCache.shadowImage.getHeight();
        int spriteY = LevelData.levelYs[selectedLevel]-(height>>1)+MapView.mapShift;
        int spriteW = ImageCache.shadowImage.getWidth()>>2;
        int frame = (int)(System.currentTimeMillis()/100l&3l);
        Utils.DrawRegion(GameModeHolder.graphics, ImageCache.shadowImage, LevelData.levelXs[selectedLevel]-(height>>1), spriteY, spriteW*frame, 0, spriteW, height);
        if (selectedLevel % 10 == 9)
            GameBoard.bonusLevel=true;
        else
            GameBoard.bonusLevel=false;

        return true;
    }


    /**
     * Enter handler of STATE_LANE_SELECT: rebuilds event arrays and game state before the lane is
     * chosen.
     */
    public static void prepareGameState() {
        EventManager.initArrays();
        GameView.initGame();
        SpeechBubble.slideOffset = 0;
    }

    /**
     * Exit handler of lane select: an idle bubble maps to lane 1, any other shown kind is used as
     * the lane, and the back buffer is cleared to black before the level is built.
     */
    public static void setupLevelInfo() {
        if (SpeechBubble.shownKind == SpeechBubble.KIND_IDLE)
            GameModeHolder.lane = 1;
        else GameModeHolder.lane = SpeechBubble.shownKind;
        Utils.SetColor(GameView.bufferGraphics, 0);
        Utils.SetClip(GameView.bufferGraphics, 0, 0, GameCanvas.width, GameCanvas.height);
        Utils.FillRect(GameView.bufferGraphics, 0, 0, GameCanvas.width, GameCanvas.height);
    }


    /**
     * Per-frame lane chooser: draws the level's reward panel and the bubble, lets left and right
     * pick lane 1 or 2, and starts the level on select when that lane has balls. A valid key
     * returns to the map.
     */
    public static boolean drawLevelSelect() {
        GameCanvas.SetSoftKey(GameCanvas.SOFTKEY_UNDO, GameCanvas.SOFTKEY_PAUSE);
        int selected = selectedPage;
        LevelData.fillLevelLabels(selected);
        String left = labelLeft;
        String right = labelRight;
        Utils.SetColor(GameModeHolder.graphics, 43, 129, 193);
        Utils.SetClip(GameModeHolder.graphics, 0, 0, GameCanvas.width, GameCanvas.height);
        Utils.FillRect(GameModeHolder.graphics, 0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
        MapView.drawSparkles(GameModeHolder.graphics, 91, 29);
        ResultPanel.selected = selected;
        ResultPanel.drawScoreRows(ResultPanel.titleLines, LevelData.levelRewardTypes[selected], LevelData.levelRewards[selected], null, false);
        Utils.SetClip(GameModeHolder.graphics, 0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
        SpeechBubble.drawBubble();
        Image arrow = null;
        int unusedX=0;
        int unusedY=ScreenSize.screenHeight-84;
        int arrowX=0;
        int arrowY=SpeechBubble.bottomLimit-11;
        // For the player and helper bubbles the text can only advance when that lane still has
        // balls; for others, only when the level has no special title.
        if (SpeechBubble.kind==SpeechBubble.KIND_PLAYER || SpeechBubble.kind==SpeechBubble.KIND_HELPER) {
            SpeechBubble.textReady = (GameView.laneBalls[SpeechBubble.kind] > 0);
        } else SpeechBubble.textReady = !LevelData.hasSpecialTitle;

        // Lane keys are ignored while the level has a special title, so such a level cannot be
        // started from here.
        if(SpeechBubble.isEnabled) {
            if(!LevelData.hasSpecialTitle) {
                switch(GameCanvas.AntiUserKey) {
                    case GameCanvas.KEY_PAD_RIGHT:
                        activeLane = VALUE_2;
                        if(SpeechBubble.kind!=SpeechBubble.KIND_HELPER)
                            SpeechBubble.setText(right);
                        break;
                    case GameCanvas.KEY_PAD_LEFT:
                        activeLane = VALUE_1;
                        if(SpeechBubble.kind!=SpeechBubble.KIND_PLAYER)
                            SpeechBubble.setText(left);
                        break;
                    case GameCanvas.KEY_PAD_VAL:
                        // A lane can be played only if it has balls left. Its balls become the
                        // level's ball stock and the lane is emptied.
                        if(activeLane>=1 && activeLane<=2 && GameView.laneBalls[activeLane]>0) {
                            GameModeHolder.lane = activeLane;
                            GameView.currentLevel = GameView.pendingLevel;
                            GameView.ballsLeft = GameView.laneBalls[GameModeHolder.lane];
                            GameView.laneBalls[GameModeHolder.lane] = 0;
                            setState(STATE_LEVEL_INIT);
                            GameCanvas.SetSoftKey(GameCanvas.SOFTKEY_VOID, GameCanvas.SOFTKEY_PAUSE);
                            return false;
                        }
                        break;
                    default:
                        break;
                }
            }
            // The player bubble shows its arrow at the right edge and the helper bubble at the
            // left edge; other kinds draw no arrow and no ball icons.
            switch(SpeechBubble.shownKind) {
                case SpeechBubble.KIND_PLAYER:
                    unusedX=VALUE_1;
                    arrow = ImageCache.hudImage;
                    arrowX=ScreenSize.screenWidth-16;
                    break;
                case SpeechBubble.KIND_HELPER:
                    unusedX=ScreenSize.screenWidth-51;
                    arrow = ImageCache.hudAltImage;
                    arrowX=0;
                    break;
                default:
                    break;
            }
            // Testing bit 512 of the clock shows the arrow for 512 ms and hides it for the next
            // 512 ms.
            if(arrow!=null) {
                // blink the arrow
                if((System.currentTimeMillis()&512l)>0l)
                    Utils.DrawImage(GameModeHolder.graphics, arrow, arrowX, arrowY);
                if(GameView.laneBalls[SpeechBubble.shownKind]>0)
                    drawBallIcons(SpeechBubble.shownKind);
            }
        }
        // A valid key closes lane select and goes back to the level map with the pause soft key
        // kept.
        if (GameCanvas.isValid()) {
            GameCanvas.SetSoftKey(GameCanvas.SOFTKEY_VOID, GameCanvas.SOFTKEY_PAUSE);
            setState(STATE_LEVEL_MAP);
            return false;
        }
        return true;
    }


    public static void setSelectedPage(int page) {
        selectedPage = page;
    }

    /**
     * Enter handler of STATE_LANES_SETUP: loads titles and both lane labels for pendingLevel,
     * resets the lane to 1 and fills the reward panel title lines; its tick then enters lane
     * select.
     */
    public static void loadLevelChoices() {
        selectedPage = GameView.pendingLevel;
        LevelData.hasSpecialTitle = false;
        // An open level that still needs more stars is marked with a special title, which blocks
        // lane selection in drawLevelSelect.
        if (LevelData.isLevelOpen(selectedPage) && LevelData.needsMoreStars(selectedPage)) {
            LevelData.hasSpecialTitle=true;
        }
        String[] names = LevelData.getMenuNames();
        activeLane = VALUE_1;
        layoutX = 224;
        layoutY = 275;
        LevelData.updateTitles(selectedPage);
        // An empty left label is replaced by the short labels "P " and "H ", while a null label is
        // left as it is.
        if (labelLeft != null && labelLeft.length() == 0) {
            labelLeft = "P ";
            labelRight = "H ";
        }
        SpeechBubble.resetText();
        SpeechBubble.isEnabled = true;
        SpeechBubble.setText(labelLeft);
        LevelData.loadGroupNames();
        ResultPanel.titleLines[0] = LevelData.levelGroupNames[selectedPage/10];
        // The second title line reads the name with world and level, both counted from 1: page 23
        // gives "3-4".
        ResultPanel.titleLines[1] = new StringBuffer().append(names[3]).append(" ").append(1+selectedPage/10).append("-").append(1+selectedPage%10).toString();
        ResultPanel.titleLines[2] = "";
        scrollIndexA = 0;
        scrollIndexB = 0;
        levelTransitionPending = false;
    }

    public static void setRewardRange(int startScore, int endScore, int stars, int balls) {
        rewardStartScore = startScore;
        rewardEndScore = endScore;
        rewardStars = stars;
        rewardBalls = balls;
    }

    /**
     * Enter handler of STATE_REWARD_SCREEN: resets the counter flags, starts the shown score at
     * rewardStartScore and records which lane is the other one.
     */
    public static void initRewardScreen() {
        levelTransitionPending = false;
        countFinished=false;
        counterDone=false;
        rewardDone=false;
        displayedScore=rewardStartScore;
        rewardLevel=0;
        lastAnimTime=ScreenSize.getGameTime();
        currentAnimTime=0L;
        awardPending = false;
        bubbleDrawn = VALUE_1;
        resultChoiceB = VALUE_2;
        // resultChoiceB is the lane not played: 1 after lane 2, otherwise 2.
        if (GameModeHolder.lane==VALUE_2) resultChoiceB=VALUE_1;
        if (GameBoard.bonusLevel) SpeechBubble.showInfoHint = false;
        resultFinished = false;
        resultCenterX = (short) (ScreenSize.screenWidth/2);
        GameCanvas.SetSoftKey(GameCanvas.SOFTKEY_VALID, GameCanvas.SOFTKEY_PAUSE);
    }

    public static void endRewardScreen() {
        SpeechBubble.showInfoHint = true;
    }

    /**
     * Per-frame reward screen: counts the shown score up, draws the award slots and the bubble,
     * and returns false once select or a valid key is pressed or the transition flag is set, after
     * which tickState pops the stack.
     */
    public static boolean drawRewardCount() {
        Utils.SetColor(GameModeHolder.graphics, 43, 129, 193);
        Utils.SetClip(GameModeHolder.graphics, 0, 0, GameCanvas.width, GameCanvas.height);
        Utils.FillRect(GameModeHolder.graphics, 0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
        MapView.drawSparkles(GameModeHolder.graphics, 91, 29);
        // The reward screen always runs unpaused, since the count uses game time.
        ScreenSize.setPaused(false);
        ResultPanel.labels[1]=GameCanvas.font.ReturnString(Text.ScoreCard_All_2);
        if (displayedScore < PlayerData.totalScore) {
            currentAnimTime=ScreenSize.getGameTime();
            // count the shown score up towards totalScore
            if ((currentAnimTime-lastAnimTime)>20L)   {
                lastAnimTime=currentAnimTime;
                // Every 20 ms the count goes up by 123 plus 5% of the gap, and it never passes
                // totalScore. For example, 0 toward 1000 goes to 123, then about 123 + 43.
                displayedScore += 123;
                displayedScore += ((PlayerData.totalScore-displayedScore)*5)/100;
                if (displayedScore > PlayerData.totalScore)
                    displayedScore = PlayerData.totalScore;
            }
            if (displayedScore==PlayerData.totalScore) {
                countFinished=true;
                rewardDone=true;
                lastAnimTime=ScreenSize.getGameTime();
            }
        }

        // The layout is 200 px high and centred: on a 220 px screen the label starts at 32 + 10 =
        // 42.
        int y = 32+((ScreenSize.screenHeight-200)/2);
        int lineHeight = GameCanvas.font.Fontheight()+2;
        GameCanvas.font.drawCenterString(GameView.bufferGraphics, GameCanvas.font.MakeReverseString(ResultPanel.labels[1]), 0, y, GameCanvas.width, y+lineHeight, false);
        y += lineHeight+4;
        scoreText = Integer.toString(displayedScore);
        GameCanvas.font.drawCenterString(GameView.bufferGraphics, GameCanvas.font.MakeReverseString(scoreText), 0, y, GameCanvas.width, y+11, false);
        // A negative rewardStars hides the award area.
        if (rewardStars >= 0) {
            // Bonus levels show slot 0, and slot 2 on top of it once the level has at least one
            // star.
            if (GameBoard.bonusLevel) {
                int x=resultCenterX-27- 4;
                y=87+(GameCanvas.height-200>>1);
                ImageCache.drawAwardSlot(GameView.bufferGraphics, x, y, 0);
                // The high byte of the selected level's entry is read here as a star count.
                if ((PlayerData.awardedFlags[ResultPanel.selected]>>8)>0)
                    ImageCache.drawAwardSlot(GameView.bufferGraphics, x, y, 2);
                }
            else {
                // Normal levels show the three-slot holder; each of the three regions of
                // awardHolderImage, one third of its width, is drawn where the level's matching
                // award flag is set.
                int temBrosWidth=26;
                int x = resultCenterX - temBrosWidth;
                y = 87 + ((ScreenSize.screenHeight - 200) / 2);
                ImageCache.drawAwardSlot(GameView.bufferGraphics, x, y, 1);
                if (rewardStars >= 0) {
                    int width = ImageCache.awardHolderImage.getWidth() / 3;
                    int height = ImageCache.awardHolderImage.getHeight();
                    for (int index = 0; index < 3; index++) {
                        if ((PlayerData.awardedFlags[ResultPanel.selected] & GameView.FLAG_VALUES[index]) > 0)
                            Utils.DrawRegion(GameView.bufferGraphics, ImageCache.awardHolderImage, x + Const.awardHolderX[index], y + Const.awardHolderY[index], index * width, 0, width, height);
                    }
                }
                }
        }
        // Select or a valid key ends the screen at once; otherwise the bubble is drawn and may
        // show text 64 once, after both the count and the result are done.
        if (GameCanvas.AntiUserKey != GameCanvas.KEY_PAD_VAL && !GameCanvas.isValid()) {
            bubbleDrawn=SpeechBubble.drawBubble();
            if(bubbleDrawn==0 && rewardDone && resultFinished) {
                if(SpeechBubble.isVisible) {
                    SpeechBubble.textReady = true;
                    SpeechBubble.setText(ImageCache.getTextAt(64,0));
                }
                bubbleDrawn=1;
                resultFinished=false;
            }
            if(bubbleDrawn==0 && rewardDone && awardPending) {
                levelTransitionPending = true;
            }
            if(SpeechBubble.kind!=SpeechBubble.KIND_IDLE)
                drawBallIcons(SpeechBubble.kind);
            // The screen stays until levelTransitionPending is set; then false lets tickState pop
            // the next state.
            return !levelTransitionPending;
        }
        GameCanvas.SetSoftKey(GameCanvas.SOFTKEY_VOID, GameCanvas.SOFTKEY_PAUSE);
        return false;
    }

    /**
     * Draws the ball stock of SpeechBubble.shownKind as a row of coin icons. The row sits at the
     * right edge for the helper lane and at x 1 otherwise; the count divides the row width, so it
     * must not be zero, which drawLevelSelect checks before calling.
     */
    public static void drawBallIcons(int lane) {
        if(!SpeechBubble.isEnabled)
            return;
        // positions are in 1/256 pixel steps
        int rowWidth = ImageCache.coinImage.getWidth()*5 << 8;
        int x = (lane==SpeechBubble.KIND_HELPER)?ScreenSize.screenWidth-(rowWidth>>8):VALUE_1;
        int y = SpeechBubble.bottomLimit-ImageCache.coinImage.getHeight();
        int pos=0;
        // Up to five icons sit side by side; more are squeezed into five icon widths. For example,
        // with 10 px coins and 8 balls, 12800 / 8 = 1600, a step of 6.25 px.
        int step = rowWidth/(GameView.laneBalls[SpeechBubble.shownKind]);
        int stepLimit = ImageCache.coinImage.getWidth() << 8;
        if(step>stepLimit)
            step = stepLimit;
        for(int index=0; index<GameView.laneBalls[SpeechBubble.shownKind]; index++) {
            Utils.DrawImage(GameModeHolder.graphics, ImageCache.coinImage, x+(pos>>8), y+VALUE_4);
            pos += step;
        }
    }

    /**
     * Enter handler of STATE_RESULT_SCREEN: adds the level score, stores the ball stock, fills the
     * result panel, counts stars, stores any better star count, unlocks levels for the new stars
     * and saves.
     */
    public static void applyLevelResult() {
        GameView.runningScore += GameView.targetScore;
        // A lane never keeps more than 9 balls.
        if (GameView.ballsLeft>9)
            GameView.ballsLeft=9;
        GameView.laneBalls[GameModeHolder.lane] = GameView.ballsLeft;
        GameView.tutorialShown = false;
        if (GameView.runningScore>0) {}
        // tutorialShown becomes true when the running score reaches any of the three top scores.
        for(int index=0; index<3; index++)
            GameView.tutorialShown |= (PlayerData.topScores[index]<=GameView.runningScore);
        ResultPanel.levelIndex = GameBoard.levelNumber;
        ResultPanel.tilesCleared = GameView.tilesCleared;
        ResultPanel.coins = PlayerData.totalCoins;
        ResultPanel.bestCombo = PlayerData.largestCombo;
        ResultPanel.score = GameView.targetScore;
        // Centres the 163x200 result panel on the screen.
        ResultPanel.offsetX = (ScreenSize.screenWidth-163)/2;
        ResultPanel.offsetY = (ScreenSize.screenHeight-200)/2;
        ResultPanel.titleLines[0] = ResultPanel.labels[0];
        ResultPanel.titleLines[1] = new StringBuffer().append("").append(ResultPanel.score).toString();
        ResultPanel.scores[2] = 0;
        ResultPanel.scores[1] = 0;
        ResultPanel.scores[0] = 0;
        ResultPanel.shownScores[2] = 0;
        ResultPanel.shownScores[1] = 0;
        ResultPanel.shownScores[0] = 0;
        ResultPanel.statValues[0] = ResultPanel.tilesCleared;
        ResultPanel.statValues[1] = ResultPanel.coins;
        ResultPanel.statValues[2] = ResultPanel.bestCombo;
        ResultPanel.statValues[3] = ResultPanel.score;
        // levelRewardTypes maps each of the 3 columns to one of 4 stats: tiles cleared, coins,
        // best combo, score.
        for(int stat=0; stat<4; stat++) {
            // A column takes the value of the stat whose number matches its reward type; a column
            // with a type outside 0 to 3 stays 0.
            for(int column=0; column<3; column++) {
                if(LevelData.levelRewardTypes[ResultPanel.levelIndex][column]==stat)
                    ResultPanel.scores[column] = ResultPanel.statValues[stat];
            }
        }
        SpeechBubble.resetText();
        ResultPanel.earnedStars = 0;
        // One star per column whose value reaches that column's threshold, so 0 to 3 stars.
        for(int index=0; index<3; index++) {
            if(ResultPanel.scores[index]>=LevelData.levelRewards[ResultPanel.levelIndex][index])
                ResultPanel.earnedStars++;
        }
        int remaining = ResultPanel.earnedStars;
        int earned = remaining;
        // high byte of a level's entry holds its star count, the low byte its awards
        int stars = PlayerData.awardedFlags[GameView.currentLevel] >>8;
        // Only a better result changes the save. With 1 stored star and 3 earned, 2 new stars
        // unlock up to 2 locked levels; with 0 or -1 stored, all earned stars count.
        if (stars<earned) {
            if (stars > 0)
                remaining = earned-stars;
            // The star count goes in the high byte and the award bits are kept: 3 stars with low
            // byte 5 gives 768 + 5 = 773.
            PlayerData.awardedFlags[GameView.currentLevel] = (short) ((earned<<8)+(PlayerData.awardedFlags[GameView.currentLevel]&255));
            // Locked levels after this one are unlocked one per remaining star, and each unlock
            // moves PlayerData.unlockedCount forward.
            for(int index=GameView.currentLevel+1; index < LevelData.levelStates.length; index++) {
                if(remaining>0 && LevelData.isLevelLocked(index)) {
                    LevelData.setLevelState(index, true);
                    PlayerData.unlockedCount = index;
                    remaining--;
                }
                // The search stops at an open level whose star byte reads -1, the mark that
                // drawLoseDialog writes.
                if (LevelData.isLevelOpen(index) && (PlayerData.awardedFlags[index] >>8)==-1)
                    break;
            }
        }
        ResultPanel.title = ImageCache.getTextAt(22, 0);
        Utils.SetColor(GameView.bufferGraphics, 43, 129, 193);
        Utils.SetClip(GameView.bufferGraphics, 0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
        Utils.FillRect(GameView.bufferGraphics, 0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
        // Failed and bonus levels skip the result display: popState inside this enter handler
        // makes the loop enter the pushed reward screen in the same call, and enterResultScreenNow
        // does not run in that case.
        if (GameView.levelUncleared>0 || GameBoard.bonusLevel)
            popState();
        SpeechBubble.showInfoHint = false;
        PlayerData.saveToRecords();
        SpeechBubble.isEnabled = true;
        Audio.play(Audio.ROUND_DONE, 1);
    }

    /**
     * Exit handler of the result screen: an uncleared normal level stores row 0, any other result
     * stores the earned star count in both scoreRow and selectedResult.
     */
    public static void enterResultScreenNow() {
        SpeechBubble.showInfoHint = true;
        SpeechBubble.resetText();
        if (GameView.levelUncleared>0 && !GameBoard.bonusLevel)
            GameModeHolder.scoreRow = 0;
        else GameModeHolder.scoreRow = ResultPanel.earnedStars;
        selectedResult = GameModeHolder.scoreRow;
    }

    /**
     * Per-frame result screen: the shown column values catch up with the real ones, the title text
     * appears when they stop, and select records award bits and moves on. Bonus levels return
     * false at once.
     */
    public static boolean drawResultScreen() {
        if (GameBoard.bonusLevel)
            return false;
        Utils.SetColor(GameModeHolder.graphics, 43, 129, 193);
        Utils.SetClip(GameModeHolder.graphics, 0, 0, GameCanvas.width, GameCanvas.height);
        Utils.FillRect(GameModeHolder.graphics, 0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
        MapView.drawSparkles(GameModeHolder.graphics, 91, 29);
        ResultPanel.titleLines[0] = GameCanvas.font.ReturnString(Text.ScoreCard_All_1);
        ResultPanel.titleLines[1] = new StringBuffer().append("").append(ResultPanel.score).toString();
        ResultPanel.drawScoreRows(ResultPanel.titleLines, LevelData.levelRewardTypes[ResultPanel.levelIndex], LevelData.levelRewards[ResultPanel.levelIndex], ResultPanel.shownScores, true);
        int risingColumns=0;
        // shown scores catch up with the real ones in steps of 1/15 of the gap
        for(int col=0; col<3; col++) {
            if(ResultPanel.scores[col]>ResultPanel.shownScores[col]) {
                int dif=(ResultPanel.scores[col]-ResultPanel.shownScores[col])/15;
                if(dif<1) dif=1;
                ResultPanel.shownScores[col] += dif;
                risingColumns++;
            }
        }
        if (risingColumns==0 && SpeechBubble.shownKind==SpeechBubble.kind && SpeechBubble.isVisible) {
            SpeechBubble.textReady = true;
            SpeechBubble.setText(ResultPanel.title);
        }
        SpeechBubble.drawBubble();
        if (GameCanvas.AntiUserKey == GameCanvas.KEY_PAD_VAL) {
            for(int col=0; col<3; col++) {
                // Columns 0, 1 and 2 set award bits 1, 2 and 4, the same three bits that
                // resetLevelSlots fills with 7.
                if(ResultPanel.scores!=null && ResultPanel.scores[col]>=LevelData.levelRewards[ResultPanel.levelIndex][col])
                    PlayerData.awardedFlags[ResultPanel.selected] |= (short) (1<<col);
            }
            // Failed and survival runs pop back; a cleared level sets the reward range and goes
            // straight to the reward screen.
            if (GameView.levelUncleared>0 || GameView.survivalMode)
                popState();
            else {
                setRewardRange(0, PlayerData.totalScore, ResultPanel.earnedStars, GameView.ballsLeft);
                setState(STATE_REWARD_SCREEN);
            }
            return false;
        }
        return true;
    }

    /**
     * Enter handler of STATE_LEVEL_START: clears the vibration and help flags, stops all sound,
     * and plays the get-ready cue only when no ball is in play.
     */
    public static void startPlay() {
        GameView.vibrating=false;
        GameView.showHelp=false;
        Audio.stopAllSound();
        if(GameView.activeCount==0)
            Audio.play(Audio.GET_READY, 1);
    }

    /**
     * Per-frame gameplay: checks for the end of the level first, otherwise runs the start sequence
     * or ball launching, multiball, board and enemy updates, then paints and recomputes
     * levelUncleared. tickState ignores the false it always returns.
     */
    public static boolean runGameplayTick() {
        if (GameView.infiniteBalls) {
            GameView.ballsLeft = 5;
        }
        // The enemy appears only once play has begun, on hazard level 1, outside bonus levels, and
        // only while none is alive.
        if (GameView.hazardLevel == 1 && !inSelection && !Enemy.alive && !GameBoard.bonusLevel) {
            Enemy.spawn();
        }
        if (inSelection && GameView.activeCount >= 1) {
            inSelection = false;
        }
        GameView.tickRate = 8;
        // The level ends when no ball is in flight and none is left, or when it is cleared after
        // play began; in both cases only once multiballs and objects are used up.
        if ((GameView.activeCount == 0 && GameView.ballsLeft == 0 || GameView.levelUncleared == 0 && !inSelection) && GameView.multiballLeft == 0 && GameView.objectCount == 0) {
            GameBoard.bonusRoundPending = false;
            if (GameView.ballsLeft > 9) {
                GameView.ballsLeft = 9;
            }
            GameView.laneBalls[GameModeHolder.lane] = (short) (GameView.ballsLeft + GameView.activeCount);
            // Out of balls: survival goes to its end text; otherwise a random message 45, 46 or 47
            // (for a non-negative nextShort) is shown, and the dialog then leads to game over when
            // both lanes are empty, or back to map setup.
            if (GameView.activeCount == 0 && GameView.ballsLeft == 0) {
                SpeechBubble.isEnabled = false;
                if (GameView.survivalMode) {
                    setState(STATE_SURVIVAL_END);
                    return false;
                }
                showMessage(45 + ScreenSize.nextShort() % 3, 1);
                setState(STATE_DIALOG_OPEN);
                PlayerData.totalScore = GameView.runningScore;
                if (GameView.laneBalls[1] + GameView.laneBalls[2] == 0) {
                    pushState(STATE_GAME_OVER);
                } else {
                    pushState(STATE_MAP_SETUP);
                }
                return false;
            }
            if (GameView.survivalMode) {
                GameView.vibrating = true;
            }
            if (GameView.levelUncleared > 0 && !GameView.vibrating && !GameView.bannerShowing && SpeechBubble.isVisible) {
                if (GameModeHolder.lane == 1) {
                    SpeechBubble.setText(ImageCache.getTextAt(21, 0));
                } else {
                    SpeechBubble.setText(ImageCache.getTextAt(20, 0));
                }
                SpeechBubble.textReady = true;
                GameView.bannerShowing = true;
                GameView.overlayVisible = true;
            }
            if (SpeechBubble.drawBubble() == 0) {
                GameView.vibrating = true;
                GameView.overlayVisible = false;
            }
            ClipBatch.addRect(0, ScreenSize.screenHeight - SpeechBubble.bubbleHeight, ScreenSize.screenWidth, SpeechBubble.bubbleHeight);
            if (GameCanvas.AntiUserKey == GameCanvas.KEY_PAD_VAL) {
                SpeechBubble.textReady = true;
                SpeechBubble.startText(SpeechBubble.KIND_SYSTEM, null);
            }
            if (GameView.levelUncleared == 0 || GameView.vibrating) {
                // Balls still in flight go back to the stock, capped at 9, and are saved to the
                // lane and to boyBalls for lane 1 or girlBalls otherwise.
                GameView.ballsLeft += GameView.activeCount;
                GameView.activeCount = 0;
                if (GameView.ballsLeft > 9) {
                    GameView.ballsLeft = 9;
                }
                GameView.laneBalls[GameModeHolder.lane] = GameView.ballsLeft;
                if (GameModeHolder.lane == 1) {
                    PlayerData.boyBalls = GameView.ballsLeft;
                } else {
                    PlayerData.girlBalls = GameView.ballsLeft;
                }
                if (GameView.survivalMode) {
                    selectedResult = 1;
                    GameView.runningScore = GameView.targetScore;
                    // In random mode, running out of balls ends with the survival end text, and otherwise
                    // another random level is set up.
                    setState(GameView.ballsLeft == 0 ? STATE_SURVIVAL_END : STATE_RANDOM_SETUP);
                    return false;
                }
                // A bonus level moves the respawn point past itself; bonus index 4 ends the
                // adventure instead of showing results.
                if (GameBoard.bonusLevel) {
                    if (GameView.currentLevel + 1 > PlayerData.respawnLevel) {
                        PlayerData.respawnLevel = GameView.currentLevel + 1;
                    }
                    if (GameBoard.bonusIndex == 4 && GameBoard.bonusLevel) {
                        setState(STATE_ADVENTURE_END);
                        return false;
                    }
                    setRewardRange(0, GameView.runningScore + GameView.targetScore, 0, 0);
                }
                // A failed bonus level, or a level left with no balls, ends the game when both
                // lanes are empty.
                if (GameBoard.bonusLevel && GameView.levelUncleared > 0 || GameView.ballsLeft == 0) {
                    selectedResult = 0;
                    if (GameView.laneBalls[1] + GameView.laneBalls[2] == 0) {
                        setState(STATE_GAME_OVER);
                        return false;
                    }
                }
                // The stack is LIFO, so the results pop to the reward screen first and the reward
                // screen pops to the level map.
                setState(STATE_RESULT_SCREEN);
                pushState(STATE_LEVEL_MAP);
                pushState(STATE_REWARD_SCREEN);
                return false;
            }
        } else if (!GameView.overlayVisible) {
            // While pendingLevel is set, select calls commitNextGrid with true before the regular
            // call with false.
            if (GameView.pendingLevel > -1) {
                if (GameCanvas.AntiUserKey == GameCanvas.KEY_PAD_VAL) {
                    GameBoard.commitNextGrid(GameView.pendingLevel, true);
                }
                // The level's start sequence runs until commitNextGrid returns false. Then pendingLevel
                // is set to -1 and normal launching begins.
                if (!GameBoard.commitNextGrid(GameView.pendingLevel, false)) {
                    GameView.pendingLevel = -1;
                    TileSequencer.start(TileSequencer.sequenceTable, true);
                    GameView.warningDeadline = ScreenSize.getGameTime() + 500L;
                    // The enemy may act at once on bonus levels and 20 s of game time later on
                    // others.
                    Enemy.nextActionTime = ScreenSize.getGameTime();
                    if (!GameBoard.bonusLevel) {
                        Enemy.nextActionTime += 20000L;
                    }
                }
                ClipBatch.addRect(0, ScreenSize.screenHeight - SpeechBubble.bubbleHeight, ScreenSize.screenWidth, SpeechBubble.bubbleHeight);
            } else {
                if (GameCanvas.AntiUserKey == GameCanvas.KEY_PAD_VAL) {
                    // Select launches a ball only when none is in flight and the bonus delay is
                    // over. Otherwise a ball launches by itself after the extra delayTime.
                    if (GameView.ballsLeft > 0 && GameView.activeCount == 0 && GameView.warningDeadline < ScreenSize.getGameTime() && (!GameBoard.ballInPlay || !GameView.waitForBall) && GameBoard.launchBall()) {
                        GameView.ballsLeft--;
                    }
                } else if (GameView.ballsLeft > 0 && GameView.activeCount == 0 && GameView.warningDeadline + GameView.delayTime < ScreenSize.getGameTime() && (!GameBoard.ballInPlay || !GameView.waitForBall) && GameBoard.launchBall()) {
                    GameView.ballsLeft--;
                }
                // The timer is reset to 25 and fires when it drops below 0, so an extra ball is
                // launched every 26 ticks; starting from 0 in initLevel, the first launch comes on
                // the first tick.
                if (GameView.multiballActive) {
                    GameView.multiballTimer--;
                    if (GameView.multiballTimer < 0) {
                        GameView.multiballTimer = 25;
                        if (GameView.multiballLeft > 0) {
                            GameView.multiballLeft--;
                            GameBoard.launchBall();
                        } else {
                            GameView.multiballActive = false;
                        }
                    }
                }
                // Held left, right and down keys steer the board, and the select press is passed
                // separately.
                GameBoard.updateFrame(GameCanvas.UserKey == GameCanvas.KEY_PAD_LEFT, GameCanvas.UserKey == GameCanvas.KEY_PAD_RIGHT, GameCanvas.UserKey == GameCanvas.KEY_PAD_DOWN,
                        GameCanvas.AntiUserKey == GameCanvas.KEY_PAD_VAL);
            }
            Enemy.update();
        }
        GameView.paintScreen();
        // levelUncleared is 1 until the level is cleared.
        GameView.levelUncleared = GameBoard.isLevelCleared() ? 0 : 1;
        // The frame counter stops while the overlay is visible.
        if (!GameView.overlayVisible) {
            GameView.frameCounter++;
        }
        return false;
    }

    /**
     * Opens levels 0 to maxEnabledIndex-1 and gives each at least one star, 256 (high byte 1, no
     * awards); with rewardAnimation the three award bits are added, so 256 becomes 263.
     */
    public static void resetLevelSlots(int maxEnabledIndex, boolean rewardAnimation) {
        for(int index=0; index<maxEnabledIndex; index++) {
            LevelData.setLevelState(index, true);
            if ((PlayerData.awardedFlags[index]>>8) < 1 )
                PlayerData.awardedFlags[index] = 256;
            if(rewardAnimation==true) {
                PlayerData.awardedFlags[index] = (short) (PlayerData.awardedFlags[index]|7);
            }
        }
    }

     public static void exitLevelEnd() {
    }


}
