/*
 * Runs one level of a paddle-and-ball tile game as shared static state: layered grids of 11-column
 * cells, balls in parallel per-slot arrays, the paddle, projectiles and two timed cell queues.
 * startLevel must run first, since it allocates the arrays that later calls index and then calls
 * loadLevel. loadLevel reads the layout into nextTileGrid, and commitNextGrid copies it into
 * tileGrid. Each frame, updateFrame advances the cell timers and both queues, then moves the
 * paddle, projectiles and balls in MOVE_SUBSTEPS passes. A ball hit goes through deflectBall into
 * hitTile, and a split tile feeds cells through the pop queue into the drop queue, which calls
 * hitTile again with a negative caller code.
 */
package game;

public class GameBoard {
    public static final int COLUMNS = 11;
    public static final int CELL_WIDTH = 14;
    public static final int MOVE_SUBSTEPS = 4;
    /**
     * Positions use fixed-point units scaled by the screen resolution; with RESOLUTION_X 240 the
     * field is 100000 units wide, and with RESOLUTION_Y 320 FLOOR_Y is 130000, the depth past
     * which a ball is lost.
     */
    public static final int FIELD_WIDTH = 100000 * Const.RESOLUTION_X / 240;
    public static final int FLOOR_Y = 130000 * Const.RESOLUTION_Y / 320;
    public static final int MAX_DROP_TICKS = 4;
    public static final int GAUGE_MAX = 1000;
    public static final int STATE_NONE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_CHARGED = 2;
    public static final int BONUS_DELAY_MS = 1500;
    public static int[] paddleHalfWidths;
    public static int speedLevel;
    public static int[] columnCounters;
    public static boolean[] columnDirty;
    /**
     * Indexed by tile type, with entry 0 unused. In each entry bit 0 is TYPE_SOLID, bit 1 is
     * TYPE_SPLIT and bits 3 to 7 give the type the tile turns into when hit.
     */
    public static short[] tileInfo;
    /**
     * Layers of 154 cells, 14 rows of 11, with cell = row * COLUMNS + col. Only layer 0 is probed
     * by balls and projectiles; the upper layers fill it as cells empty.
     */
    public static short[][] tileGrid;
    public static int xScale = 0;
    public static int yScale = 0;
    public static int slotCount;
    public static int ballSize;
    public static int ballHalfSize;
    /**
     * Ball arrays are parallel and indexed by slot, sized to slotCount by loadLevel. ballState is
     * 0 for a free slot, STATE_ACTIVE or STATE_CHARGED, and ballTier counts speed steps from 0 to
     * 5.
     */
    public static int[] ballX;
    public static int[] ballY;
    public static int[] ballVX;
    public static int[] ballVY;
    public static int[] ballState;
    public static int[] ballStuck;
    public static int[] ballTier;
    public static int[] ballLastX;
    public static int[] ballLastY;
    /**
     * A projectileX of 0 marks a free projectile slot, so a live shot never sits at x 0.
     */
    public static int[] projectileX;
    public static int[] projectileY;
    public static long nextShotTime;
    public static int gunSide;
    public static int paddleX;
    public static int baseY;
    public static int paddleHalfWidth;
    public static int paddleHeight;
    public static int chargeGauge;
    public static int paddleVelocity;
    public static int rowHeight;
    public static int colWidth;
    public static int comboCount = 0;
    public static int lastTileType = 0;
    public static int bonusIndex = 0;
    public static int floorOffset = 0;
    /**
     * Thirty frame timers, each tied to one cell by cellColumn and cellRow; a timer counting down
     * to 0 makes the upper layers of that cell shift down.
     */
    public static int[] dropTimer = new int[30];
    public static int[] cellColumn = new int[30];
    public static int[] cellRow = new int[30];
    public static int levelNumber = 0;
    public static boolean bonusLevel = false;
    public static int backgroundId = 0;
    public static boolean bonusRoundPending = false;
    public static boolean ballInPlay = false;
    public static boolean skipAnim = false;
    public static byte[] arcTable = null;
    /**
     * Holds the layout loaded by loadLevel until commitNextGrid copies it into tileGrid.
     */
    public static short[][] nextTileGrid;
    public static byte[] waveTable = { 0, 2, 5, 10, 15, 21, 28, 35, 43, 50, 58, 66, 73, 80, 85, 90, 94, 97, 99, 100, 99,
            97, 94, 90, 85, 80, 73, 66, 58, 50, 43, 35, 28, 21, 15, 10, 5, 2 };
    public static int comboModeInt = 0;
    public static boolean boardClear = false;
    public static boolean fireHeld = false;
    public static int paddleTopY = 156;
    public static final int TYPE_SPLIT = 2;
    public static final int TYPE_SOLID = 1;
    /**
     * NEXT_TYPE_MASK, TYPE_SOLID and TYPE_SPLIT read tileInfo entries, while TYPE_MASK,
     * FLAG_FALLING, POWER_MASK and FLAG_BOUNCE read tileGrid cells. A cell of 773 is type 5 with
     * power 3 in bits 8 to 12.
     */
    public static final int NEXT_TYPE_MASK = 248;
    public static final int TYPE_MASK = 31;
    public static final int FLAG_MASK = 192;
    public static final int FLAG_CHARGE = 64;
    public static final int FLAG_FALLING = 32;
    public static final int FLAG_BOUNCE = 16384;
    public static final int POWER_MASK = 7936;
    /**
     * Ring buffer of cell indices, where -1 marks the slot after the last entry; popQueueArg keeps
     * the caller code that is passed on to the drop queue.
     */
    public static short[] popQueue;
    public static short[] popQueueArg;
    public static int popQueueHead;
    public static int popQueueTail;
    /**
     * Any time more than 10 s ahead is treated as idle by enqueuePop, so the first entry gets a
     * near deadline.
     */
    public static long nextPopTime = 99999999L;
    public static int popPhase = 0;
    public static int popReleaseDelay = 40;
    public static int popFlashDelay = 60;
    /**
     * Ring buffer of 25 cells that updateDrop passes to hitTile one at a time, with dropQueueArg
     * as the caller code.
     */
    public static short[] dropQueue;
    public static short[] dropQueueArg;
    public static int dropQueueHead;
    public static int dropQueueTail;
    public static long nextDropTime = 99999999L;
    public static int dropDelayShort = 1000;
    public static int dropInterval = 300;

    /**
     * Gives tileGrid four empty layers and marks all columns dirty; columnDirty must already
     * exist, so startLevel has to have run.
     */
    public static void resetGrid() {
        tileGrid = new short[4][];
        for (int layer = 0; layer < 4; layer++) {
            tileGrid[layer] = new short[154];
        }

        for (int col = 0; col < columnDirty.length; col++) {
            columnDirty[col] = true;
        }

    }

    /**
     * Calls TileSequencer.tick, then compares rows 0 to 8 of each layer. With vanillaMode false it
     * copies the first differing cell and returns true, so each call copies one cell, and false
     * means those rows already match. With vanillaMode true it copies all differing cells and
     * returns true.
     */
    public static boolean commitNextGrid(int level, boolean vanillaMode) {
        TileSequencer.tick();
        byte rows = 9;
        byte cols = 11;
        for (int layer = 0; layer < nextTileGrid.length; layer++) {
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    // Each copied cell marks its column dirty.
                    if (tileGrid[layer][row * cols + col] != nextTileGrid[layer][row * cols + col]) {
                        tileGrid[layer][row * cols + col] = nextTileGrid[layer][row * cols + col];
                        columnDirty[col] = true;
                        if (!vanillaMode) {
                            return true;
                        }
                    }
                }

            }

        }

        if (vanillaMode) {
            return true;
        }
        return false;
    }

    /**
     * True while something must still be hit. On a bonus level only the enemy's lives count;
     * otherwise a living enemy or any non-self-type tile in layers 0 or 1 keeps the level open.
     */
    public static boolean hasUnmatchedTiles() {
        if (bonusLevel) {
            // Tiles are not checked on bonus levels; the result is true while Enemy.lives is
            // positive and Enemy.lastLife is false.
            if (Enemy.lives > 0 && !Enemy.lastLife)
                return true;
            else
                return false;
        }
        if (Enemy.alive) {
            return true;
        }

        for (int layer = 0; layer < 2; layer++) {
            // 11 * 13 + 11 is 154, so every cell of the layer is scanned.
            for (int index = 0; index < 11 * 13 + 11; index++) {
                // Self-type tiles cannot be removed by ordinary balls, so they do not keep the
                // level open.
                if (tileGrid[layer][index] > 0 && !isSelfType(tileGrid[layer][index] & TYPE_MASK)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Cleared only when nothing is left to hit and no ball is in play. Bonus levels with a score
     * or active count pending hand the answer to BonusRound.update().
     */
    public static boolean isLevelCleared() {
        if (hasUnmatchedTiles()) {
            return false;
        }
        for (int index = 0; index < slotCount; index++) {
            if (ballState[index] != 0) {
                return false;
            }
        }

        // On a bonus level with balls left or a nonzero active count, the result of
        // BossController.update() is returned instead of true.
        if (bonusLevel && (GameView.ballsLeft != 0 || GameView.activeCount != 0)) {
            return BossController.update();
        }

        return true;
    }

    /**
     * Reads the tile table and the chosen level's layout from levels.set, picks images and
     * background, resets the enemy and loads the two sequence tables for TileSequencer. Ball
     * arrays are sized from slotCount, so it must be set first.
     */
    public static void loadLevel(int levelIndex) {
        ballLastX = new int[slotCount];
        ballLastY = new int[slotCount];
        ballX = new int[slotCount];
        ballY = new int[slotCount];
        ballStuck = new int[slotCount];
        ballTier = new int[slotCount];
        ballVX = new int[slotCount];
        ballVY = new int[slotCount];
        ballState = new int[slotCount];
        chargeGauge = 0;
        comboModeInt = 0;
        ResourceFile.openStream("levels.set");
        // tileInfo is read only once per session; later loads skip the same count of bytes.
        // releaseLevelData nulls it so the next load reads it again.
        if (tileInfo == null) {
            byte tileTypeCount = ResourceFile.readByte();
            tileInfo = new short[tileTypeCount + 1];
            for (short index = 1; index <= tileTypeCount; ++index)
                tileInfo[index] = (short) ResourceFile.readUnsignedByte();
        } else {
            byte skip = ResourceFile.readByte();
            ResourceFile.skipBytes(skip);
        }
        // The offset table holds 51 two-byte entries. Skipping levelIndex entries, reading one and
        // skipping the remaining 50 - levelIndex moves past the table, and the read value then
        // skips to the level's data.
        ResourceFile.skipBytes(levelIndex * 2);
        // The unsigned short is read before this skip runs, since Java evaluates the operands left
        // to right.
        ResourceFile.skipBytes((50 - levelIndex) * 2 + ResourceFile.readUnsignedShort());
        int background = backgroundId;
        // Level index 50 consumes the background byte but keeps the previous backgroundId.
        if (levelIndex == 50) {
            ResourceFile.readByte();
        } else {
            background = ResourceFile.readByte();
        }

        backgroundId = background;
        // The header gives background variant, layer count, tile count and animated-tile count,
        // with one byte and then 21 bytes skipped.
        int backgroundVariant = ResourceFile.readByte();
        byte numBgs = ResourceFile.readByte();
        int numTiles = ResourceFile.readShort();
        ResourceFile.readByte();
        int numAnimTiles = ResourceFile.readByte();
        ResourceFile.skipBytes(21);
        // tileGrid starts empty with the same layer count as nextTileGrid, which commitNextGrid
        // relies on when it indexes tileGrid with nextTileGrid's layers.
        tileGrid = new short[numBgs][];
        for (int layer = 0; layer < numBgs; layer++) {
            tileGrid[layer] = new short[154];
        }
        nextTileGrid = new short[numBgs][];
        for (int layer = 0; layer < numBgs; layer++) {
            nextTileGrid[layer] = new short[154];
        }
        for (int j = 0; j < numTiles; j++) {
            // Each record gives a cell position and one tile id for each of its layers, from layer
            // 0 up.
            byte cellX = ResourceFile.readByte();
            byte cellY = ResourceFile.readByte();
            byte numCellBgs = ResourceFile.readByte();
            for (byte k = 0; k < numCellBgs; k++) {
                short tileId = (short) ResourceFile.readUnsignedByte();
                // Bit 64 means a power byte follows and is moved into bits 8 to 12. For id 69 with
                // power 3: 69 - 64 + 768 = 773, type 5 with power 3.
                if ((tileId & 64) > 0) {
                    int power = ResourceFile.readUnsignedByte();
                    tileId = (short) (tileId - 64 + (power << 8));
                }
                nextTileGrid[k][cellY * GameBoard.COLUMNS + cellX] = tileId;
            }
        }

        ResourceFile.close();
        for (int col = 0; col < columnDirty.length; col++) {
            columnDirty[col] = true;
        }
        bonusLevel = false;
        // Indices 9, 19, 29, 39 and 49 are bonus levels; for index 19 bonusIndex is 1. Index 50 is
        // excluded just below.
        if ((levelIndex + 1) % 10 == 0) {
            bonusLevel = true;
            bonusIndex = levelIndex / 10;
        }
        if (levelIndex == 50)
            bonusLevel = false;
        // Selects tile image 55 to 59, with index 50 and above using the last.
        int fileBase = levelIndex / 10;
        if (levelIndex >= 50)
            fileBase = 4;
        ImageCache.tileImage = ImageCache.loadImageSafe(55 + fileBase, 13 + fileBase);
        ImageCache.buttonImage = ImageCache.loadImageSafe(54, 10);
        // The background name appends variant + 1, so a stored variant of 2 gives back_N_3
        // normally and back_N_2 on a bonus level.
        if (bonusLevel)
            backgroundVariant--;
        ImageCache.background = SpriteMapLoader.buildImage(new StringBuffer().append("back_").append(background).toString(),
                new StringBuffer().append("back_").append(background).append("_").append(backgroundVariant + 1)
                        .toString());
        GameView.setFrameSet(background);
        // With no animated tiles the enemy is switched off; otherwise Enemy.reset sets it up for
        // the level kind.
        if (numAnimTiles == 0) {
            Enemy.alive = false;
        } else {
            Enemy.reset(bonusLevel);
        }
        // A level file starts with a step count and a second short that is skipped, then that many
        // shorts; when it does not open, defaultSteps is used.
        if (!ResourceFile.openStream(
                new StringBuffer().append("level").append(levelIndex + 1).append(".hlb").toString())) {
            TileSequencer.sequenceTable = TileSequencer.defaultSteps;
        } else {
            short steps = ResourceFile.readShort();
            ResourceFile.readShort();
            TileSequencer.sequenceTable = new short[steps];
            for (short stepScan = 0; stepScan < steps; stepScan++) {
                TileSequencer.sequenceTable[stepScan] = ResourceFile.readShort();
            }
        }
        // One of twenty appear files is chosen from ScreenSize.nextByte() % 20, read in the same
        // format.
        if (!ResourceFile.openStream(
                new StringBuffer().append("appear").append(ScreenSize.nextByte() % 20).append(".hlb").toString())) {
            TileSequencer.patternTable = TileSequencer.defaultSteps;
        } else {
            short steps = ResourceFile.readShort();
            ResourceFile.readShort();
            TileSequencer.patternTable = new short[steps];
            for (short stepScan = 0; stepScan < steps; stepScan++) {
                TileSequencer.patternTable[stepScan] = ResourceFile.readShort();
            }
        }
        levelNumber = levelIndex;
    }

    /**
     * widthPx and heightPx are pixel sizes, and the fields become fixed-point units per pixel.
     * With RESOLUTION_X 240 and 240 passed in, FIELD_WIDTH is 100000 and xScale is 416.
     */
    public static void startLevel(int slots, int widthPx, int heightPx, int levelIndex) {
        // Session arrays are allocated only while projectileX is null, so they survive restarts
        // until releaseLevelData clears them.
        if (projectileX == null) {
            projectileX = new int[10];
            projectileY = new int[10];
            columnDirty = new boolean[COLUMNS];
            columnCounters = new int[COLUMNS];
            // Used as paddle half-widths (narrow, normal, wide), so paddleX ± paddleHalfWidth are
            // the paddle edges.
            paddleHalfWidths = new int[3];
            paddleHalfWidths[0] = 8500 * Const.RESOLUTION_X / 240;
            paddleHalfWidths[1] = 13000 * Const.RESOLUTION_X / 240;
            paddleHalfWidths[2] = 17500 * Const.RESOLUTION_X / 240;
        }
        // speedLevel sets paddle acceleration and top speed in updateFrame; level 2 gives 36 per
        // substep and a cap of 1500.
        speedLevel = 2;
        GameView.comboTimer = 0;
        if (arcTable == null)
            arcTable = new byte[] { 45, 48, 52, 56, 60, 63, 66, 70, 73, 76, 78, 81, 84, 86, 88, 90, 92, 93, 95, 96, 97,
                    98, 99, 99, 99, 100, 99, 99, 99, 98, 97, 96, 95, 93, 92, 90, 88, 86, 84, 81, 78, 76, 73, 70, 66,
                    63, 60, 56, 52, 48 };

        // slotCount must be set before loadLevel, which sizes the ball arrays from it.
        slotCount = slots;
        lastTileType = 0;
        comboCount = 0;
        loadLevel(levelIndex);
        // At RESOLUTION_X 240 and RESOLUTION_Y 320 a column is 100000 / 11 = 9090 units and a row
        // is 8000 units.
        colWidth = FIELD_WIDTH / COLUMNS;
        rowHeight = 8000 * Const.RESOLUTION_Y / 320;
        // Integer division, so xScale and yScale are whole units per pixel and the scaled getters
        // round down.
        GameBoard.xScale = FIELD_WIDTH / widthPx;
        GameBoard.yScale = FLOOR_Y / heightPx;
        floorOffset = 0 * GameBoard.yScale;
        paddleHalfWidth = paddleHalfWidths[1];
        paddleHeight = 12000 * Const.RESOLUTION_Y / 320;
        ballSize = 4000 * Const.RESOLUTION_Y / 320;
        ballHalfSize = ballSize / 2;
        paddleX = FIELD_WIDTH / 2;
        // The paddle line starts at pixel row 183; updateFrame then eases baseY toward paddleTopY.
        baseY = 183 * GameBoard.yScale;
        paddleVelocity = 0;
        initPopQueue();
        initDropQueue();
    }

    /**
     * Drops the level and session arrays. Because projectileX becomes null, the next startLevel
     * allocates them again before any update uses them.
     */
    public static void releaseLevelData() {
        ballLastX = null;
        ballLastY = null;
        ballX = null;
        ballY = null;
        ballStuck = null;
        ballTier = null;
        ballVX = null;
        ballVY = null;
        ballState = null;
        TileSequencer.sequenceTable = null;
        TileSequencer.patternTable = null;
        arcTable = null;
        tileInfo = null;
        tileGrid = null;
        nextTileGrid = null;
        projectileX = null;
        projectileY = null;
        columnDirty = null;
        paddleHalfWidths = null;
        popQueue = null;
        popQueueArg = null;
        dropQueue = null;
        dropQueueArg = null;
    }

    /**
     * Active balls below tier 5 gain 10% per call with truncation: vx 100 becomes 110 and tier 3.
     * slowDownBalls then gives 110 * 9 / 10 = 99, so the two do not cancel exactly.
     */
    public static void speedUpBalls() {
        for (int ballSlot = 0; ballSlot < slotCount; ballSlot++) {
            if (ballState[ballSlot] != 0 && ballTier[ballSlot] < 5) {
                ballVX[ballSlot] = ballVX[ballSlot] * 11 / 10;
                ballVY[ballSlot] = ballVY[ballSlot] * 11 / 10;
                ballTier[ballSlot]++;
            }
        }

    }

    /**
     * Active balls above tier 0 lose 10% per call and drop one tier.
     */
    public static void slowDownBalls() {
        for (int ballSlot = 0; ballSlot < slotCount; ballSlot++) {
            if (ballState[ballSlot] != 0 && ballTier[ballSlot] > 0) {
                ballVX[ballSlot] = ballVX[ballSlot] * 9 / 10;
                ballVY[ballSlot] = ballVY[ballSlot] * 9 / 10;
                ballTier[ballSlot]--;
            }
        }

    }

    /**
     * Fails when nothing is left to hit or every slot is in use; otherwise places a ball at tier 2
     * above the paddle centre.
     */
    public static boolean launchBall() {
        if (!hasUnmatchedTiles())
            return false;
        for (int ballSlot = 0; ballSlot < slotCount; ballSlot++) {
            if (ballState[ballSlot] == 0) {
                ballState[ballSlot] = STATE_ACTIVE;
                ballX[ballSlot] = paddleX;
                ballY[ballSlot] = baseY + floorOffset - ballHalfSize;
                ballStuck[ballSlot] = 0;
                ballTier[ballSlot] = 2;
                // The index moves every 100 ms of game time and wraps at the table's 38 entries,
                // so launch direction depends on when the call is made.
                ballVX[ballSlot] = (4 * waveTable[(int) ((ScreenSize.getGameTime() / 100L) % waveTable.length)] - 200);
                ballVY[ballSlot] = (-2 * waveTable[(int) ((ScreenSize.getGameTime() / 50L) % waveTable.length)]);
                // Caps VY at -60 so every launch moves upward at 60 or more.
                if (ballVY[ballSlot] > -60)
                    ballVY[ballSlot] = -60;
                GameView.bonusShown = false;
                return true;
            }
        }

        return false;
    }

    /**
     * Starts a 20-frame timer for the cell in the first free slot; when all 30 are busy the
     * request is dropped. When the timer ends, updateFrame shifts the upper layers of that cell
     * down.
     */
    public static void addFlash(int cell) {
        int col = cell % COLUMNS;
        int row = cell / COLUMNS;
        for (int slot = 0; slot < 30; slot++) {
            if (dropTimer[slot] == 0) {
                dropTimer[slot] = 20;
                cellColumn[slot] = col;
                cellRow[slot] = row;
                return;
            }
        }

    }

    /**
     * Runs once per frame in a fixed order: paddle height and input, cell timers, pop and drop
     * queues, TileSequencer, then four substeps of gauge, projectiles, paddle and balls.
     * boardClear is computed first so a paddle hit can bank a ball once no tiles remain.
     */
    public static void updateFrame(boolean leftHeld, boolean rightHeld, boolean fireRequested, boolean release) {
        boardClear = !hasUnmatchedTiles();
        int createdShots = 0;
        long nowTime = ScreenSize.getGameTime();
        // The target is clamped so the paddle and half the badge fit on screen: with a badge 20
        // high the offset is 37, so on a 180 high screen 156 becomes 143.
        int newPaddleY = paddleTopY;
        int yOffsetPaddle = (27 + (ImageCache.badgeImage.getHeight() >> 1));
        if (newPaddleY + yOffsetPaddle > GameCanvas.height) {
            newPaddleY = GameCanvas.height - yOffsetPaddle;
        }
        newPaddleY *= yScale;
        // The warp event raises the target by 73 times a waveTable entry picked in 50 ms steps of
        // game time.
        if (EventManager.eventActive[EventManager.EVENT_WARP])
            newPaddleY -= 73 * waveTable[(int) ((nowTime / 50L) % waveTable.length)];
        // baseY moves 30% of the remaining gap per frame: from 1000 toward 2000 it becomes 1300.
        baseY += (newPaddleY - baseY) * 3 / 10;
        if (EventManager.eventActive[EventManager.EVENT_SWAP]) {
            boolean tmp = leftHeld;
            leftHeld = rightHeld;
            rightHeld = tmp;
        }
        if (EventManager.eventActive[EventManager.EVENT_PADDLE_FREEZE]) {
            leftHeld = false;
            rightHeld = false;
            paddleVelocity = 0;
        }
        // The normal width is restored each frame, and the wide event takes precedence over the
        // small one.
        paddleHalfWidth = paddleHalfWidths[1];
        if (EventManager.eventActive[EventManager.EVENT_WIDE_PADDLE]) {
            paddleHalfWidth = paddleHalfWidths[2];
        } else if (EventManager.eventActive[EventManager.EVENT_SMALL_PADDLE])
            paddleHalfWidth = paddleHalfWidths[0];
        // Holding both directions acts as fire with movement cleared, and a single direction held
        // with fire cancels the fire request.
        if (leftHeld && rightHeld || fireRequested) {
            if (leftHeld != rightHeld) {
                fireRequested = false;
            } else {
                rightHeld = false;
                leftHeld = false;
                fireRequested = true;
            }
        }
        if (GameView.activeCount == 0) {
            fireRequested = false;
        }
        // fireHeld keeps the request from before lane 2 gating, where firing also needs
        // eventActive[EventManager.EVENT_CHARGE].
        fireHeld = fireRequested;
        if ((!EventManager.eventActive[EventManager.EVENT_CHARGE]) && (GameModeHolder.lane == 2)) {
            fireRequested = false;
        }
        // Each finished timer shifts layers down once; layersMoved is passed to EffectSlots only
        // when something moved.
        for (int slot = 0; slot < 30; slot++) {
            if (dropTimer[slot] > 0) {
                dropTimer[slot]--;
                if (dropTimer[slot] == 0) {
                    int cell = cellRow[slot] * COLUMNS + cellColumn[slot];
                    int layersMoved = 0;
                    // One pass moves every layer above a gap down by one: 1 into 0, then 2 into 1,
                    // then 3 into 2. layersMoved counts how many moved.
                    for (int layer = 0; layer < 3; layer++) {
                        if (tileGrid[layer][cell] == 0 && tileGrid[layer + 1][cell] != 0) {
                            tileGrid[layer][cell] = tileGrid[layer + 1][cell];
                            tileGrid[layer + 1][cell] = 0;
                            columnDirty[cellColumn[slot]] = true;
                            layersMoved++;
                        }
                    }
                    if (layersMoved > 0)
                        EffectSlots.setCell(cellColumn[slot], cellRow[slot], layersMoved);
                }
            }
        }
        // The queues run before the substeps, so tiles they clear this frame are already gone for
        // the ball checks.
        updatePop();
        updateDrop();
        TileSequencer.tick();
        for (int substep = 0; substep < MOVE_SUBSTEPS; substep++) {
            // Holding fire adds 36 per substep, 144 per frame; the 28th substep reaches 1008,
            // which is capped at 1000 and sets comboModeInt to 4. Releasing drains 56 per substep
            // down to 0.
            if (fireRequested && (comboModeInt >= 0)) {
                chargeGauge += 36;
                comboModeInt = 0;
                if (chargeGauge > GAUGE_MAX) {
                    comboModeInt = 4;
                    chargeGauge = GAUGE_MAX;
                }
            } else {
                if (comboModeInt < 0) {
                    comboModeInt += 4;
                } else
                    comboModeInt = 0;
                chargeGauge -= 56;
                if (chargeGauge < 0)
                    chargeGauge = 0;
            }
            // Live shots climb a quarter row per substep and free their slot on a tile hit or past
            // the top. Free slots may spawn a new shot.
            for (int slot = 0; slot < 10; slot++) {
                if (projectileX[slot] > 0) {
                    // Rows 13 and below lie outside the tile rows, so no cell is read there.
                    int row = projectileY[slot] / rowHeight;
                    if (row < 13) {
                        int cellIdx = row * COLUMNS + projectileX[slot] / colWidth;
                        if ((tileGrid[0][cellIdx] & TYPE_MASK) > 0) {
                            projectileX[slot] = 0;
                            hitTile(-2, cellIdx);
                        }
                    }
                    projectileY[slot] -= rowHeight / 4;
                    if (projectileY[slot] < 0)
                        projectileX[slot] = 0;
                    continue;
                }
                // At most one projectile spawns per frame, since createdShots spans all
                // substeps, and one per 400 ms, alternating between the left and right paddle
                // edges.
                if (EventManager.eventActive[EventManager.EVENT_GUNS] && (createdShots == 0) && (nextShotTime < ScreenSize.getGameTime())) {
                    GameView.blinkPhase = gunSide + 1;
                    createdShots = 1;
                    // gunSide 0 fires from the left paddle edge and 1 from the right.
                    projectileX[slot] = paddleX - paddleHalfWidth + gunSide * 2 * paddleHalfWidth;
                    projectileY[slot] = baseY;
                    nextShotTime = ScreenSize.getGameTime() + 400L;
                    gunSide ^= 1;
                }
            }
            // Opposite directions held together leave the velocity unchanged.
            if ((leftHeld && rightHeld)) {

            } else if (leftHeld) {
                // Reversing from a speed above 60 adds a brake of 100 on top of the normal
                // acceleration.
                if (paddleVelocity > 60)
                    paddleVelocity -= 100;
                paddleVelocity -= 10 + 13 * speedLevel;
                if (paddleVelocity < -500 + -500 * speedLevel)
                    paddleVelocity = -500 + -500 * speedLevel;
            } else if (rightHeld) {
                if (paddleVelocity < -60)
                    paddleVelocity += 100;
                paddleVelocity += 10 + 13 * speedLevel;
                if (paddleVelocity > 500 + 500 * speedLevel)
                    paddleVelocity = 500 + 500 * speedLevel;
            } else {
                // With no direction held the velocity falls to 85% per substep.
                paddleVelocity = paddleVelocity * 85 / 100;
            }
            paddleX += paddleVelocity;
            // Hitting a field edge clamps the paddle inside and reverses 30% of its speed.
            if (paddleX - paddleHalfWidth < 0) {
                paddleX = paddleHalfWidth;
                paddleVelocity = -(paddleVelocity * 3 / 10);
            }
            if (paddleX + paddleHalfWidth > FIELD_WIDTH) {
                paddleX = FIELD_WIDTH - paddleHalfWidth;
                paddleVelocity = -(paddleVelocity * 3 / 10);
            }
            for (int slot = 0; slot < slotCount; slot++) {
                if (ballState[slot] != 0) {
                    // A stuck ball rides at its stored offset from the paddle until release, or
                    // is freed at once if the magnet power is gone. While stuck, ballLastX/Y
                    // hold that offset rather than the previous position.
                    if (ballStuck[slot] == 1) {
                        ballX[slot] = paddleX + ballLastX[slot];
                        ballY[slot] = baseY + ballLastY[slot];
                        if (EventManager.eventActive[EventManager.EVENT_STICKY_PADDLE]) {
                            if (!release)
                                continue;
                        }
                        ballStuck[slot] = 0;
                    }
                    // The previous position is stored here, overwriting the stuck offset once the
                    // ball is freed.
                    ballLastX[slot] = ballX[slot];
                    ballLastY[slot] = ballY[slot];
                    if (EventManager.eventActive[EventManager.EVENT_FIRE_BALL]) {
                        ballVX[slot] += (ScreenSize.nextByte() % 32) - 16;
                    }
                    // Zero components are bumped to 1 so a ball never moves along one axis only.
                    if (ballVX[slot] == 0)
                        ballVX[slot] = 1;
                    if (ballVY[slot] == 0)
                        ballVY[slot] = 1;
                    // Each substep moves a ball four times its velocity.
                    ballX[slot] += 4 * ballVX[slot];
                    ballY[slot] += 4 * ballVY[slot];
                    // Reflects only when moving outward, so a ball still overlapping the wall is
                    // not flipped back. Any wall hit ends a charge and halves the doubled vertical
                    // speed.
                    if (((ballX[slot] - ballHalfSize < 0) && (ballVX[slot] < 0))
                            || ((ballX[slot] + ballHalfSize > FIELD_WIDTH) && (ballVX[slot] > 0))) {
                        ballVX[slot] = -ballVX[slot];
                        if (ballState[slot] == STATE_CHARGED) {
                            ballVY[slot] /= 2;
                            ballState[slot] = STATE_ACTIVE;
                        }
                    }
                    // The ceiling clamps the ball to 0 and reverses VY.
                    if (ballY[slot] < 0) {
                        ballY[slot] = 0;
                        ballVY[slot] = -ballVY[slot];
                        if (ballState[slot] == STATE_CHARGED) {
                            ballVY[slot] /= 2;
                            ballState[slot] = STATE_ACTIVE;
                        }
                    }
                    // Paddle handling starts once the ball's bottom passes the paddle line.
                    if (ballY[slot] + ballHalfSize > baseY + floorOffset) {
                        int x = ballX[slot];
                        // Contact needs the ball over the paddle, moving down, with its top
                        // still above the paddle line. Once past that line it can only be pushed
                        // sideways.
                        if ((x < paddleX + paddleHalfWidth) && (x > paddleX - paddleHalfWidth) && (ballVY[slot] > 0)) {
                            if (ballY[slot] - ballHalfSize < baseY + floorOffset) {
                                // bounce angle depends on where the ball meets the paddle
                                int arcIndex = (x - paddleX) * arcTable.length / (2 * paddleHalfWidth)
                                        + arcTable.length / 2;
                                ballVY[slot] = -2 * arcTable[arcIndex];
                                // arcTable has 50 entries. With paddleHalfWidth 13000 and the ball
                                // 6500 right of centre, arcIndex is 6500 * 50 / 26000 + 25 = 37
                                // and VX is 4 * (6500 * 50 / 13000) = 100.
                                ballVX[slot] = 4 * ((x - paddleX) * arcTable.length / paddleHalfWidth);
                                // Tier 2 keeps the table speed; other tiers scale by (8 + tier) /
                                // 10, so tier 5 gives 130%.
                                if (ballTier[slot] != 2) {
                                    ballVY[slot] = ballVY[slot] * (8 + ballTier[slot]) / 10;
                                    ballVX[slot] = ballVX[slot] * (8 + ballTier[slot]) / 10;
                                }
                                // With the board clear the ball is removed and added to
                                // GameView.ballsLeft instead of bouncing.
                                if (boardClear) {
                                    ballState[slot] = 0;
                                    GameView.ballsLeft++;
                                } else if (EventManager.eventActive[EventManager.EVENT_STICKY_PADDLE]) {
                                    ballStuck[slot] = 1;
                                    ballLastX[slot] = ballX[slot] - paddleX;
                                    ballLastY[slot] = ballY[slot] - baseY;
                                } else if (chargeGauge > GAUGE_MAX - 10) {
                                    ballVY[slot] *= 2;
                                    ballState[slot] = STATE_CHARGED;
                                    for (int step = 0; step < 6; step++) {
                                        GameView.pieceX[slot][step] = 0;
                                        GameView.pieceY[slot][step] = 0;
                                    }

                                    EventManager.eventActive[EventManager.EVENT_CHARGE] = false;
                                }
                                GameView.shakeFlag = true;
                                ScreenSize.vibrate(120);
                                // Any paddle contact empties the gauge, whether or not it charged
                                // the ball.
                                chargeGauge = 0;
                            } else if ((ballY[slot] - ballHalfSize < baseY + floorOffset + paddleHeight)
                                    && (((ballVX[slot] > 0) && (x < paddleX))
                                            || ((ballVX[slot] < 0) && (x > paddleX)))) {
                                // A ball already past the paddle line but within paddleHeight is
                                // pushed away from the paddle centre toward the nearer side.
                                ballVX[slot] = -ballVX[slot];
                            }
                        } else if (EventManager.eventActive[EventManager.EVENT_SAFETY_NET] && (ballVY[slot] > 0)) {
                            // The safety net returns one downward ball that missed the paddle,
                            // then switches itself off.
                            ballVY[slot] = -ballVY[slot];
                            EventManager.eventActive[EventManager.EVENT_SAFETY_NET] = false;
                        }
                    }
                    // deflectBall bounces the ball first, and the returned cell is then hit if
                    // layer 0 holds a tile there.
                    int cell = deflectBall(slot);
                    if ((cell >= 0) && (tileGrid[0][cell] > 0)) {
                        // boardClear is refreshed before the hit so later paddle contacts this
                        // frame see the current board.
                        boardClear = !hasUnmatchedTiles();
                        hitTile(slot, cell);
                    }
                    // A ball below FLOOR_Y frees its slot; the loss effects run only when no other
                    // ball is still in play.
                    if (ballY[slot] > FLOOR_Y) {
                        ballState[slot] = 0;
                        int otherSlot;
                        // Setting otherSlot to 100 ends the scan early. A value below 100
                        // afterwards means this was the last ball in play.
                        for (otherSlot = 0; otherSlot < slotCount; ++otherSlot) {
                            if (ballState[otherSlot] != 0) {
                                otherSlot = 100;
                            }
                        }
                        if (otherSlot < 100) {
                            if (GameView.ballsLeft > 0)
                                Audio.play(Audio.BALL_LOST, 1);
                            else
                                Audio.play(Audio.GAME_OVER, 1);
                            ScreenSize.vibrate(320);
                            EventManager.resetEvents();
                            // Clearing lastTileType makes the next removal start a new combo.
                            lastTileType = 0;
                            GameView.warningDeadline = ScreenSize.getGameTime() + BONUS_DELAY_MS;
                        }
                    }
                }
            }

        }

    }

    /**
     * True for a solid type whose next type is itself, so hits cannot change it and only queue
     * callers or charged balls are turned away by it too.
     */
    public static boolean isSelfType(int type) {
        return ((tileInfo[type] & TYPE_SOLID) > 0) && (((tileInfo[type] & NEXT_TYPE_MASK) >> 3) == type);
    }

    /**
     * True for a solid type that turns into a different type when an ordinary ball hits it.
     */
    public static boolean isOtherType(int type) {
        return ((tileInfo[type] & TYPE_SOLID) > 0) && (((tileInfo[type] & NEXT_TYPE_MASK) >> 3) != type);
    }

    /**
     * ballSlot is a ball slot, or -1 for a split centre and -2 for a projectile or split neighbour.
     * Returns true only when the tile was removed. Ordinary balls degrade solid tiles, leave
     * self types alone and score 50 per removal. Queue hits and charged balls score 100.
     */
    public static boolean hitTile(int ballSlot, int cell) {
        boolean destroyed = false;
        int type = tileGrid[0][cell] & TYPE_MASK;
        if (type == 0) {
            return false;
        }
        // Degrades the tile instead of removing it and scores nothing; flags and power bits are
        // kept.
        if (isOtherType(type) && (ballSlot >= 0) && (ballState[ballSlot] != STATE_CHARGED)) {
            // Clearing the low five bits and adding the next type replaces only the type: with
            // next type 2, a cell of 773 becomes 770.
            tileGrid[0][cell] = (short) (tileGrid[0][cell] & 0xFFFFFFE0);
            tileGrid[0][cell] = (short) (tileGrid[0][cell] + ((tileInfo[type] >> 3) & TYPE_MASK));
            columnDirty[cell % COLUMNS] = true;
        } else if (((tileInfo[type] & TYPE_SOLID) == 0)
                || (((ballSlot < 0) || (ballState[ballSlot] == STATE_CHARGED)) && !isSelfType(type))) {
            if ((ballSlot >= 0) && (ballState[ballSlot] != STATE_CHARGED)) {
                GameView.targetScore += 50;
            } else
                GameView.targetScore += 100;
            // ballSlot == -1 is a split centre coming back through the queues, so excluding it stops a
            // centre from spreading twice. Neighbours return with -2, so a split neighbour spreads
            // again and chains.
            if (((tileInfo[type] & TYPE_SPLIT) > 0) && ((ballSlot != -1) || ((ballSlot >= 0) && (ballState[ballSlot] != STATE_CHARGED)))) {
                // eW and eE keep the 3 by 3 spread inside the row at the left and right edges.
                short col = (short) (cell % COLUMNS);
                short row = (short) (cell / COLUMNS);
                int s = 0;
                int eW = -1;
                int eE = 1;
                if (col == 0)
                    eW = 0;
                if (col == COLUMNS - 1)
                    eE = 0;
                // The centre is queued with -1 and neighbours with -2, which the drop queue later
                // passes back to hitTile.
                enqueuePop((short) cell, (short) -1);
                int neighbourCount = 0;
                for (short dy = -1; dy <= 1; dy = (short) (dy + 1)) {
                    for (short dx = (short) eW; dx <= eE; dx = (short) (dx + 1)) {
                        short fillCell = (short) (cell + dy * COLUMNS + dx);
                        if ((fillCell >= 0) && (fillCell <= 154) && ((tileGrid[0][fillCell] & TYPE_MASK) > 0)
                                && !isSelfType(tileGrid[0][fillCell] & TYPE_MASK)) {
                            if ((col + dx < COLUMNS) && (fillCell != cell)) {
                                enqueuePop(fillCell, (short) -2);
                                neighbourCount++;
                            }
                        }
                    }

                }

                // Pulls the next drop in to neighbourCount * 300 ms when that is sooner: three
                // neighbours give 900 ms.
                delayDrop(neighbourCount);
            }
            // A normal ball on a split tile leaves it in place, and the queued centre entry
            // removes it later. Queue callers (ballSlot < 0), non-split tiles and charged balls remove
            // it now.
            if ((ballSlot < 0) || ((tileInfo[type] & TYPE_SPLIT) == 0) || ((ballSlot > -1) && (ballState[ballSlot] == STATE_CHARGED))) {
                // A power value in bits 8 to 12 spawns an object at the cell's pixel centre:
                // column 3, row 2 gives x 60 and y 51.
                if ((tileGrid[0][cell] & POWER_MASK) > 0) {
                    EventManager.spawnObject(11 + (cell % COLUMNS) * CELL_WIDTH + CELL_WIDTH / 2, 27 + (cell / COLUMNS) * 12,
                            (tileGrid[0][cell] & POWER_MASK) >> 8);
                }
                tileGrid[0][cell] = 0;
                GameView.tilesCleared++;
                // Consecutive removals of the same type build a combo: the second adds 10 and the
                // third 20; a different type restarts the count at 0.
                if (lastTileType == type) {
                    registerCombo(cell);
                } else {
                    lastTileType = type;
                    comboCount = 0;
                }
                addFlash(cell);
                EffectSlots.addPopupAtCell(cell);
                ScreenSize.vibrate(160);
                destroyed = true;
                columnDirty[cell % COLUMNS] = true;
            }
        } else if ((ballSlot >= 0) && (ballState[ballSlot] == STATE_CHARGED)) {
            ballState[ballSlot] = STATE_ACTIVE;
            ballVY[ballSlot] /= 2;
        }
        return destroyed;
    }

    /**
     * Raises PlayerData.largestCombo when beaten, adds 10 per combo step and shows the count at
     * the cell's pixel position.
     */
    private static final void registerCombo(int cell) {
        comboCount++;
        if (comboCount > PlayerData.largestCombo) {
            PlayerData.largestCombo = comboCount;
        }
        GameView.targetScore += 10 * comboCount;
        int col = cell % COLUMNS;
        int row = cell / COLUMNS;
        ScorePopups.addPopup(new StringBuffer().append(":").append(comboCount).toString(), 11 + col * 14 + 7,
                28 + row * 12);
    }

    /**
     * The scaled getters turn units into pixels: paddleX 50000 with xScale 416 gives 120, and a
     * 13000 half-width gives a 62 pixel paddle.
     */
    public static int paddleX_scaled_x() {
        return paddleX / xScale;
    }

    public static int baseY_scaled_y() {
        return baseY / yScale;
    }

    public static int paddleWidth_scale_length() {
        return (paddleHalfWidth + paddleHalfWidth) / xScale;
    }

    public static int paddleHeight_scale_length() {
        return paddleHeight / yScale;
    }

    /**
     * Probes the ball's top, left, right and bottom edges in layer 0. Returns the last probed
     * cell holding a tile, or -1. A charged ball is deflected only by self types and passes
     * through others. Each deflection first nudges one velocity component by 1 at random.
     */
    public static int deflectBall(int ballSlot) {
        // Free slots return -1 at once. The four probes are set up, then counted, then used to
        // reflect the velocity.
        if (ballState[ballSlot] > 0) {
            int[] probeCol = new int[4];
            int[] probeRow = new int[4];
            int[] cells = new int[4];
            int[] types = new int[4];
            // Probe 0 is the top edge, 1 the left, 2 the right and 3 the bottom, each from the
            // ball centre and ballHalfSize.
            probeCol[0] = ballX[ballSlot] / colWidth;
            probeRow[0] = (ballY[ballSlot] - ballHalfSize) / rowHeight;
            probeCol[1] = (ballX[ballSlot] - ballHalfSize) / colWidth;
            probeRow[1] = ballY[ballSlot] / rowHeight;
            probeCol[2] = (ballX[ballSlot] + ballHalfSize) / colWidth;
            probeRow[2] = probeRow[1];
            probeCol[3] = probeCol[0];
            probeRow[3] = (ballY[ballSlot] + ballHalfSize) / rowHeight;
            int hitCount = 0;
            int hitCell = -1;
            for (int i = 0; i < 4; i++) {
                cells[i] = probeRow[i] * COLUMNS + probeCol[i];
                // Probes beyond row 12 or column 10 count as empty, and a later hit in probe order
                // replaces an earlier one as hitCell.
                if ((probeRow[i] < 13) && (probeCol[i] < COLUMNS)) {
                    types[i] = tileGrid[0][cells[i]] & TYPE_MASK;
                    if (types[i] > 0) {
                        hitCount++;
                        hitCell = cells[i];
                    }
                } else
                    types[i] = 0;
            }

            if (hitCount > 0) {
                // A charged ball keeps its velocity through non-self tiles, and hitTile then
                // removes them.
                if ((ballState[ballSlot] != STATE_CHARGED) || isSelfType(tileGrid[0][hitCell] & TYPE_MASK)) {
                    if ((ScreenSize.nextByte() & 1) > 0) {
                        if ((ScreenSize.nextByte() & 1) > 0)
                            ballVY[ballSlot]--;
                        else
                            ballVY[ballSlot]++;
                    } else if ((ScreenSize.nextByte() & 1) > 0)
                        ballVX[ballSlot]--;
                    else
                        ballVX[ballSlot]++;
                    // The top probe wins over the bottom and the left over the right, and each
                    // flips only a component moving into that side.
                    if ((types[0] > 0) && (ballVY[ballSlot] < 0)) {
                        ballVY[ballSlot] = -ballVY[ballSlot];
                    } else if ((types[3] > 0) && (ballVY[ballSlot] > 0)) {
                        ballVY[ballSlot] = -ballVY[ballSlot];
                    }
                    if ((types[1] > 0) && (ballVX[ballSlot] < 0)) {
                        ballVX[ballSlot] = -ballVX[ballSlot];
                    } else if ((types[2] > 0) && (ballVX[ballSlot] > 0)) {
                        ballVX[ballSlot] = -ballVX[ballSlot];
                    }
                }
                return hitCell;
            }
        }
        return -1;
    }

    /**
     * Empties the ring of 20 by putting the -1 end marker at slot 0 with head and tail together.
     */
    public static void initPopQueue() {
        popQueue = new short[20];
        popQueueArg = new short[20];
        popQueue[0] = -1;
        popQueueTail = 0;
        popQueueHead = 0;
    }

    /**
     * A cell already anywhere in the ring is ignored. Otherwise it is written at the head, which
     * then advances and is marked -1.
     */
    public static void enqueuePop(short cell, short callerCode) {
        for (int slot = 0; slot < 20; slot++) {
            if (popQueue[slot] == cell) {
                return;
            }
        }
        popQueue[popQueueHead] = cell;
        popQueueArg[popQueueHead] = callerCode;
        popQueueHead++;
        if (popQueueHead >= popQueue.length)
            popQueueHead = 0;
        popQueue[popQueueHead] = -1;
        popQueueArg[popQueueHead] = 0;
        long curTime = ScreenSize.getGameTime();
        // The idle check restarts the timer 60 ms out only when no pop is pending, so new entries
        // do not push back one in progress.
        if (curTime + 10000L < nextPopTime) {
            nextPopTime = curTime + popFlashDelay;
        }
    }

    /**
     * Each queued cell takes two steps, 60 ms apart, then the next cell follows 40 ms later. An
     * empty tail in phase 0 idles the queue.
     */
    public static void updatePop() {
        long nowTime = ScreenSize.getGameTime();
        if (nowTime > nextPopTime) {
            // phase 0 flags the queued tile, phase 1 clears the flag and hands it on to the drop queue
            if (popPhase == 0) {
                if (popQueue[popQueueTail] != -1) {
                    if (tileGrid[0][popQueue[popQueueTail]] != 0) {
                        // Split tiles get only FLAG_FALLING, other tiles also FLAG_BOUNCE; phase 1
                        // clears only FLAG_FALLING.
                        if ((tileInfo[tileGrid[0][popQueue[popQueueTail]] & TYPE_MASK] & TYPE_SPLIT) > 0) {
                            tileGrid[0][popQueue[popQueueTail]] |= FLAG_FALLING;
                        } else
                            tileGrid[0][popQueue[popQueueTail]] |= FLAG_FALLING | FLAG_BOUNCE;
                        columnDirty[popQueue[popQueueTail] % COLUMNS] = true;
                    }
                    nextPopTime = nowTime + popFlashDelay;
                    popPhase = 1;
                } else
                    nextPopTime = nowTime + 9999999L;
            } else {
                if (popQueue[popQueueTail] != -1) {
                    tileGrid[0][popQueue[popQueueTail]] &= ~FLAG_FALLING;
                    columnDirty[popQueue[popQueueTail] % COLUMNS] = true;
                    // Entries with a nonzero caller code, -1 or -2, move on to the drop queue.
                    if (popQueueArg[popQueueTail] != 0) {
                        enqueueDrop(popQueue[popQueueTail], popQueueArg[popQueueTail]);
                    }
                    popQueue[popQueueTail] = -1;
                    popQueueArg[popQueueTail] = 0;
                }
                // The tail advances even after forwarding, and the freed slot can take the same
                // cell again.
                popQueueTail++;
                if (popQueueTail >= popQueue.length)
                    popQueueTail = 0;
                nextPopTime = nowTime + popReleaseDelay;
                popPhase = 0;
            }
        }
    }

    /**
     * Same layout as the pop queue with 25 slots; here -1 also marks the empty caller code.
     */
    public static void initDropQueue() {
        dropQueue = new short[25];
        dropQueueArg = new short[25];
        dropQueue[0] = -1;
        dropQueueArg[0] = -1;
        dropQueueTail = 0;
        dropQueueHead = 0;
    }

    public static void delayDrop(int count) {
        long curTime = ScreenSize.getGameTime();
        if (curTime + count * dropInterval < nextDropTime) {
            nextDropTime = curTime + count * dropInterval;
        }
    }

    /**
     * Empty cells are not queued, and a cell already queued is ignored.
     */
    public static void enqueueDrop(short cell, short callerCode) {
        if ((tileGrid[0][cell] & TYPE_MASK) == 0)
            return;
        for (int slot = 0; slot < 25; slot++) {
            if (dropQueue[slot] == cell) {
                return;
            }
        }
        dropQueue[dropQueueHead] = cell;
        dropQueueArg[dropQueueHead] = callerCode;
        dropQueueHead++;
        if (dropQueueHead >= dropQueue.length)
            dropQueueHead = 0;
        dropQueue[dropQueueHead] = -1;
        dropQueueArg[dropQueueHead] = -1;
        long curTime = ScreenSize.getGameTime();
        // When idle, the first entry waits 1000 ms unless delayDrop has already set an earlier
        // time.
        if (curTime + 10000L < nextDropTime) {
            nextDropTime = curTime + dropDelayShort;
        }
    }

    /**
     * Each run past the deadline passes one cell to hitTile with its stored caller code, then
     * waits dropInterval; an empty queue goes idle.
     */
    public static void updateDrop() {
        long nowTime = ScreenSize.getGameTime();
        if (nowTime > nextDropTime) {
            if (dropQueue[dropQueueTail] != -1) {
                hitTile(dropQueueArg[dropQueueTail], dropQueue[dropQueueTail]);
                dropQueue[dropQueueTail] = -1;
                dropQueueArg[dropQueueTail] = -1;
                dropQueueTail++;
                if (dropQueueTail >= dropQueue.length)
                    dropQueueTail = 0;
                nextDropTime = nowTime + dropInterval;
            } else
                nextDropTime = nowTime + 9999999L;
        }
    }
}
