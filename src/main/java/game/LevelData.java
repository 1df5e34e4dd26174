/*
 * Holds the fifty-level campaign: map positions, each level's lock state, the rewards read from
 * levels.set, and the text for level-select and result screens. Each levelStates entry packs two
 * facts: adding 2 unlocks a level, and the odd values 1 and 3 mark every tenth level, which
 * isLevelOpen reports. setLevelState keeps levelStates, PlayerData.awardedFlags and
 * PlayerData.unlockedCount in step.
 */
package game;

import javax.microedition.lcdui.Graphics;

public class LevelData {
    public static short[][] levelRewards;
    public static byte[][] levelRewardTypes;
    public static short maxLevelIndex = 8;
    public static short awardThreshold = 7;
    public static boolean positionsReady = false;
    /**
     * Map coordinates of the 50 levels, in the same order as levelStates; MapView.drawLevelMap
     * draws icons at these points plus its vertical shift.
     */
    public static short[] levelXs = {61, 58, 55, 54, 58, 66, 74, 82, 90, 104, 120, 128, 135, 141, 148, 156, 161, 162, 155, 145, 144, 146, 148, 146, 140, 132, 125, 124, 129, 125, 114, 108, 104, 99, 90, 84, 89, 88, 79, 65, 63, 55, 46, 40, 42, 50, 61, 71, 75, 87};
    public static short[] levelYs = {186, 179, 172, 164, 157, 162, 165, 162, 161, 156, 146, 141, 136, 131, 126, 121, 115, 107, 99, 86, 72, 63, 55, 48, 42, 39, 45, 54, 61, 73, 87, 95, 102, 108, 110, 103, 95, 86, 83, 83, 69, 68, 65, 55, 45, 40, 38, 42, 32, 22};
    /**
     * Values 0 and 1 are locked and 2 and 3 are unlocked; isLevelLocked treats any other value as
     * locked.
     */
    public static int[] levelStates = {0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1};
    public static int loadedLevelCount = 0;
    public static int selectedLevel = 0;
    public static int unlockedCount = 0;
    public static boolean needsRefresh = false;
    public static Graphics drawTarget = null;
    public static long lastTickTime = 0;
    public static String[] levelGroupNames = null;
    public static boolean hasSpecialTitle = false;
    public static int starCount = 0;
    public static int totalStars = 0;
    public static int currentPage = 0;
    public static int pageSize;
    public static int scrollOffset;
    public static int selectionIndex = 0;
    public static String currentTitle;
    public static String currentSubtitle;
    public static int scrollPage;

    /**
     * The header byte says how many bytes to skip; a value above 64 also means the offset table
     * holds 60 entries instead of 51, and only the first 50 are used. Each level record sits 12
     * bytes past its offset and holds three pairs of type and value. prevOffset tracks the stream
     * position after the table: for offsets 0 and 100, the first level skips 12 and reads 12,
     * leaving the stream at 24, so the second skips 76 + 12 to reach 112.
     */
    public static void loadLevels() {
        ResourceFile.openStream("levels.set");
        int count = 51;
        byte b = ResourceFile.readByte();
        if (b > 64) {
            b -= 64;
            count = 60;
        }
        ResourceFile.skipBytes(b);
        int[] offsets = new int[count];
        for (int i = 0; i < count; i++) {
            offsets[i] = ResourceFile.readUnsignedShort();
        }
        levelRewards = new short[50][];
        levelRewardTypes = new byte[50][];
        int prevOffset = 0;
        for (int levelIndex = 0; levelIndex < 50; levelIndex++) {
            int skip = offsets[levelIndex] - prevOffset;
            ResourceFile.skipBytes(skip + 12);
            prevOffset = offsets[levelIndex] + 12 + 12;
            levelRewards[levelIndex] = new short[3];
            levelRewardTypes[levelIndex] = new byte[3];
            for (int rewardSlot = 0; rewardSlot < 3; rewardSlot++) {
                levelRewardTypes[levelIndex][rewardSlot] = (byte) ResourceFile.readUnsignedShort();
                levelRewards[levelIndex][rewardSlot] = (short) ResourceFile.readUnsignedShort();
                // For types below 2 only bits 7 to 15 of the value count, so 387 masks to 384 and
                // shifts down to 3.
                if (levelRewardTypes[levelIndex][rewardSlot] < 2) {
                    levelRewards[levelIndex][rewardSlot] = (short) ((levelRewards[levelIndex][rewardSlot] & 65408) >> 7);
                }
            }
        }
        ResultPanel.labels = new String[3];
        ResultPanel.labels[0] = GameCanvas.font.ReturnString(Text.ScoreCard_All_1);
        ResultPanel.labels[1] = GameCanvas.font.ReturnString(Text.ScoreCard_All_2);
        ResultPanel.labels[2] = GameCanvas.font.ReturnString(Text.ScoreCard_All_3);
    }

    /**
     * Indexes at or past the end are ignored, and unlocking an unlocked level or locking a locked
     * one does nothing, so repeated calls never count twice. Unlocking writes -256 into an empty
     * award entry so its high part reads -1, which MapView uses to pick the level icon, and raises
     * PlayerData.unlockedCount to the index. Locking lowers that count by one and clears the
     * awards.
     */
    public static void setLevelState(int index, boolean unlock) {
        if (index >= levelStates.length) {
            return;
        }
        if (unlock) {
            if (!isLevelLocked(index)) {
                return;
            }
            levelStates[index] = levelStates[index] + 2;
            if (PlayerData.awardedFlags[index] >> 8 == 0) {
                PlayerData.awardedFlags[index] = -256;
            }
            if (index > PlayerData.unlockedCount) {
                PlayerData.unlockedCount = index;
            }
        } else if (isLevelLocked(index)) {
            return;
        } else {
            PlayerData.unlockedCount--;
            levelStates[index] = levelStates[index] - 2;
            PlayerData.awardedFlags[index] = 0;
        }
    }

    /**
     * Locks every level again; the caller then unlocks the saved ones.
     */
    public static void resetTiles() {
        for (int i = 0; i < levelStates.length; i++) {
            if (levelStates[i] >= 2) {
                levelStates[i] -= 2;
            }
        }
    }

    /**
     * True for states 1 and 3 whether or not the level is unlocked; a negative index gives false.
     */
    public static boolean isLevelOpen(int index) {
        if (index < 0) {
            return false;
        }
        return levelStates[index] == 1 || levelStates[index] == 3;
    }

    /**
     * True while the award bits counted by PlayerData fall short of PlayerData.unlockCost().
     */
    public static boolean needsMoreStars(int levelIndex) {
        int cost = PlayerData.unlockCost();
        if (PlayerData.countAwardBits() >= cost) {
            return false;
        }
        return true;
    }

    public static boolean isLevelLocked(int index) {
        if (index >= levelStates.length) {
            return true;
        }
        switch (levelStates[index]) {
            case 0:
            case 1:
                return true;
            case 2:
            case 3:
                return false;
            default:
                return true;
        }
    }

    /**
     * With hasSpecialTitle set, the "*GEM*" token is replaced by the unlock cost. The text keeps
     * everything before the character just ahead of the token, then a space, the cost, a space and
     * the rest after the five-character token. One line fills both title and subtitle. Otherwise
     * unlocked values 0 to 3 pick a round's title, and its subtitle is the next string id. Above 3
     * the -2 entry is used, and the negative ids fall back to random strings: unlocked 7 gives ids
     * -2 and -1, and both use offset 7 % 5 = 2.
     */
    public static void updateTitles(int unlocked) {
        int titleID = -1;
        int subtitleID = -1;
        if (hasSpecialTitle) {
            String text = GameCanvas.font.ReturnString(Text.ChSelectDialogs_All_1);
            int idx = text.indexOf("*GEM*");
            if (idx < 0) {
                currentTitle = text;
            } else {
                StringBuffer sb = new StringBuffer(text.substring(0, idx - 1));
                sb.append(" ");
                sb.append(PlayerData.unlockCost());
                sb.append(" ");
                sb.append(text.substring(idx + 5));
                currentTitle = sb.toString();
            }
            currentSubtitle = currentTitle;
            GameFlow.labelLeft = currentTitle;
            GameFlow.labelRight = currentSubtitle;
            return;
        }
        int[] descriptions = {Text.Round1CharacterSelectPhil_All_1, Text.Round2CharacterSelectPhil_All_1, Text.Round3CharacterSelectPhil_All_1, Text.Round4CharacterSelectPhil_All_1, Text.Round5CharacterSelectPhil_All_1, -2};
        int descriptionIndex = unlocked > 3 ? 5 : unlocked;
        // A lane with no balls overrides the title with string 100 and the subtitle with 101.
        if (GameView.laneBalls[1] == 0) {
            titleID = Text.ChSelectDialogs_All_2;
        } else {
            titleID = descriptions[descriptionIndex];
        }
        if (GameView.laneBalls[2] == 0) {
            subtitleID = Text.ChSelectDialogs_All_3;
        } else {
            subtitleID = descriptions[descriptionIndex] + 1;
        }
        if (titleID < 0) {
            currentTitle = GameCanvas.font.ReturnString(Text.Random_ChSelectP_1 + (unlocked % 5));
        } else {
            currentTitle = GameCanvas.font.ReturnString(titleID);
        }
        if (subtitleID < 0) {
            currentSubtitle = GameCanvas.font.ReturnString(Text.Random_ChSelectH_1 + (unlocked % 5));
        } else {
            currentSubtitle = GameCanvas.font.ReturnString(subtitleID);
        }
        GameFlow.labelLeft = currentTitle;
        GameFlow.labelRight = currentSubtitle;
    }

    public static String[] getMenuNames() {
        String[] menuNames = new String[4];
        menuNames[0] = GameCanvas.font.ReturnString(Text.ChSelectDialogs_All_1);
        menuNames[1] = GameCanvas.font.ReturnString(Text.ChSelectDialogs_All_2);
        menuNames[2] = GameCanvas.font.ReturnString(Text.ChSelectDialogs_All_3);
        menuNames[3] = GameCanvas.font.ReturnString(Text.ChSelectDialogs_All_4);
        return menuNames;
    }

    /**
     * The level index splits into a world (index / 10) and a stage (index % 10), both counted from
     * 1. Example: index 23 uses group name 2 and a line ending in "3-4". ResultPanel.titleLines
     * must already hold three slots.
     */
    public static void fillLevelLabels(int index) {
        String[] menuNames = getMenuNames();
        loadGroupNames();
        ResultPanel.titleLines[0] = levelGroupNames[index / 10];
        StringBuffer buffer = new StringBuffer().append(menuNames[3]);
        buffer.append(" ");
        buffer.append(1 + (index / 10));
        buffer.append("-");
        buffer.append(1 + (index % 10));
        ResultPanel.titleLines[1] = buffer.toString();
        ResultPanel.titleLines[2] = "";
    }

    /**
     * Builds the five world names again on each call, so fillLevelLabels always gets a fresh
     * array.
     */
    public static void loadGroupNames() {
        levelGroupNames = new String[5];
        levelGroupNames[0] = GameCanvas.font.ReturnString(Text.Worlds_NonMultiPlayer_1);
        levelGroupNames[1] = GameCanvas.font.ReturnString(Text.Worlds_NonMultiPlayer_2);
        levelGroupNames[2] = GameCanvas.font.ReturnString(Text.Worlds_NonMultiPlayer_3);
        levelGroupNames[3] = GameCanvas.font.ReturnString(Text.Worlds_NonMultiPlayer_4);
        levelGroupNames[4] = GameCanvas.font.ReturnString(Text.Worlds_NonMultiPlayer_5);
    }
}
