/*
 * Keeps a growable table of MMAPI Players addressed by integer handles, with parallel arrays
 * holding each handle's play state, loop flag, saved media time and start time. Sounds load from
 * bytes or resources into the first empty slot, and the table grows by one when none is free; they
 * are then played, paused, resumed or stopped by handle. Most calls return 1 for success, 0 for an
 * empty slot, -2 for failure and -3 when sound is off, with the reason kept in lastError. The
 * instance last made by the constructor is registered on each loaded player, so device and
 * end-of-media events update the same static arrays. Vibration goes straight to the Display, and
 * the canvas timer ticks a countdown kept here.
 */
package game;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class SoundManager implements PlayerListener {

    private static SoundManager instance = null;
    private static boolean soundEnabled = true;
    private static boolean vibrationEnabled = true;
    /**
     * Counts down by one per tickVibrateTimer call while vibrating is set, so it measures ticks
     * rather than milliseconds.
     */
    private static long vibrateRemaining = 0;
    private static boolean vibrating = false;
    private static byte[] buffer;
    public static String lastError;
    public static int lastErrorCode;
    private static boolean muted = false;
    private static int maxPlayers = 0;
    /**
     * Length of all five parallel arrays; they share one index per handle and growPlayers replaces
     * them together.
     */
    private static int playerCount = 0;
    private static int playStates[];
    private static boolean[] loopFlags;
    private static long[] mediaTimes;
    private static long[] startTimes;
    /**
     * State codes stored in playStates and returned by getSoundState. STATE_RESUMABLE marks a
     * sound paused by pauseAllSounds, so resumeAllSounds restarts only those.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_CLOSED = 4;
    public static final int STATE_UNAVAILABLE = 5;
    public static final int STATE_RESUMABLE = 6;
    private static Player players[] = null;

    /**
     * loadSound registers whichever instance this constructor stored last as the listener of each
     * new player.
     */
    public SoundManager() {

        instance = this;
        lastError = new String("no error");
    }

    /**
     * These capability queries return fixed answers, whatever the device supports.
     */
    public static boolean hasSoundSupport() {
        return true;
    }

    public static boolean hasVibrateSupport() {
        return true;
    }

    public static boolean hasMidiSupport() {
        return false;
    }

    public static boolean hasPlayerSupport() {
        return false;
    }

    public static void setSoundEnabled(boolean on) {
        soundEnabled = on;
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    public static int getSoundLength(int handle) {
        return -1;
    }

    public static int getLastErrorCode() {
        return -1;
    }

    public static int getPlayerHandle(boolean midi) {
        return -1;
    }

    public static boolean isVibrating() {
        return false;
    }

    public static void setVibrationEnabled(boolean enable) {
        vibrationEnabled = enable;
    }

    public static boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    /**
     * Only the duration in milliseconds reaches Display.vibrate. Returns 0 when vibration is off
     * and 1 otherwise, whatever the Display call reports.
     */
    public static int vibrate(int vibrateStrength, int vibrateMillis) {
        if (!vibrationEnabled) {
            return 0;
        }
        Display.getDisplay(AppBase.application).vibrate(vibrateMillis);

        return 1;

    }

    public static void resetVibrateTimer() {
        if (!vibrationEnabled) {
            return;
        }
        vibrateRemaining = 0;
    }

    /**
     * Once the count reaches 0, the next tick clears vibrating, and the count never goes below 0.
     * Example: with 2 left, ticks leave 1, then 0, then stop the vibration.
     */
    private static void decrementVibrateTimer() {
        if (vibrating) {
            if (vibrateRemaining <= 0) {
                vibrateRemaining = 0;
                vibrating = false;
                return;
            }
            vibrateRemaining--;
        }

    }

    public static void tickVibrateTimer() {
        decrementVibrateTimer();
    }

    /**
     * Finds the handle of the player that sent the event. If the player is not found, the handle
     * falls back to 0. Closed players are ignored.
     */
    public void playerUpdate(Player p, String event, Object eventData) {
        int i = 0;
        for (int j = 0; j < players.length; j++) {
            if (players[j] == p) {
                i = j;
            }
        }

        try {
            // At end of media a looping sound keeps its PLAYING state, while a one-shot sound
            // returns to idle, so getSoundState and pauseAllSounds treat it as finished.
            if (event.equals(PlayerListener.END_OF_MEDIA) && p.getState() != Player.CLOSED) {
                if (loopFlags[i]) {
                    return;
                } else {
                    playStates[i] = STATE_IDLE;
                    return;
                }
            }

            // When the device is taken away, the position is saved in mediaTimes and the player
            // stopped. playStates is kept, so DEVICE_AVAILABLE restarts only sounds still marked
            // playing.
            if (event.equals(PlayerListener.DEVICE_UNAVAILABLE) && p.getState() != Player.CLOSED) {
                mediaTimes[i] = p.getMediaTime();
                p.stop();
                lastError = "DEVICE_UNAVAILABLE";
                return;
            }
            if (event.equals(PlayerListener.DEVICE_AVAILABLE) && p.getState() != Player.CLOSED) {
                if (playStates[i] == STATE_PLAYING) {
                    if (loopFlags[i]) {
                        // The loop count is set again from loopFlags before restarting, as on a
                        // fresh play.
                        p.setLoopCount(-1);
                    } else {
                        p.setLoopCount(1);
                    }
                    p.start();
                }
                lastError = "DEVICE_AVAILABLE";
                return;
            }
        } catch (Exception exception) {
            lastError = "MADMedia::playerUpdate: " + exception.getMessage();
        }

    }

    /**
     * Builds the arrays only on first use: a non-zero playerCount returns 0 at once. Every slot
     * starts empty and idle, with start time -1. Example: initPlayers(4) on a fresh manager gives
     * four null players and returns 1.
     */
    public static int initPlayers(int count) {
        if (playerCount != 0) {
            return 0;
        }
        playerCount = count;
        if (SoundManager.players != null && SoundManager.players.length > 0) {
            return 0;
        }
        SoundManager.players = new Player[playerCount];
        for (int i = 0; i < playerCount; i++) {
            SoundManager.players[i] = null;
        }
        playStates = new int[playerCount];
        for (int i = 0; i < playerCount; i++) {
            playStates[i] = STATE_IDLE;
        }
        loopFlags = new boolean[playerCount];
        for (int i = 0; i < playerCount; i++) {
            loopFlags[i] = false;
        }
        mediaTimes = new long[playerCount];
        for (int i = 0; i < playerCount; i++) {
            mediaTimes[i] = 0L;
        }
        startTimes = new long[playerCount];
        for (int i = 0; i < playerCount; i++) {
            startTimes[i] = -1L;
        }
        return 1;
    }

    /**
     * Adds exactly one slot at the end by copying all five arrays into new ones one longer; the
     * new last slot is empty and idle. With no slots yet it builds a one-slot table instead.
     * Example: with 3 slots, handle 3 becomes the new free slot.
     */
    public static void growPlayers() {

        if (playerCount == 0) {
            initPlayers(1);
            return;
        }

        playerCount++;
        boolean newLoopFlags[] = new boolean[playerCount];
        long newMediaTimes[] = new long[playerCount];
        long newStartTimes[] = new long[playerCount];
        int newPlayStates[] = new int[playerCount];
        Player newPlayers[] = new Player[playerCount];
        int i;
        for (i = 0; i < playerCount - 1; i++) {
            newPlayers[i] = players[i];
            newPlayStates[i] = playStates[i];
            newLoopFlags[i] = loopFlags[i];
            newMediaTimes[i] = mediaTimes[i];
            newStartTimes[i] = startTimes[i];
        }

        newPlayers[i] = null;
        newLoopFlags[i] = false;
        newMediaTimes[i] = 0L;
        newStartTimes[i] = -1L;
        newPlayStates[i] = STATE_IDLE;
        players = null;
        playStates = null;
        loopFlags = null;
        mediaTimes = null;
        startTimes = null;

        players = newPlayers;
        loopFlags = newLoopFlags;
        mediaTimes = newMediaTimes;
        startTimes = newStartTimes;
        playStates = newPlayStates;

    }

    /**
     * Uses the first null slot. If all are taken, growPlayers appends one, and i, which equals the
     * old count, is that new slot's index. Returns the handle, or -2 after closing and clearing
     * the slot when creating or realizing the player fails.
     */
    public static int loadSound(byte data[], String type) {

        int i = 0;

        for (i = 0; i < playerCount; i++) {
            if (players[i] == null) {
                break;
            }
        }
        if (i == playerCount) {
            growPlayers();
        }


        try {
            players[i] = Manager.createPlayer(new ByteArrayInputStream(data), type);
            // Realizing at load time makes a decoding failure throw here, so it is reported as -2
            // by loadSound rather than later on play.
            players[i].realize();
            players[i].addPlayerListener(instance);
            return i;
        } catch (Exception ex) {
            lastError = "MADMedia::loadSound -- " + ex.toString() + ": " + ex.getMessage();
            if (players[i] != null) {
                players[i].close();
            }
            players[i] = null;
        }


        return -2;
    }

    public static int loadMidi(byte data[]) {
        return loadSound(data, "audio/midi");
    }

    /**
     * The same free-slot scan runs here, so when the table grows, loadSound then finds the new
     * empty slot and does not grow it a second time. DataResource.loadBytes supplies the bytes for
     * the resource index.
     */
    public static int loadSoundResource(int index, String type) {
        int i;
        for (i = 0; i < playerCount; i++) {
            if (players[i] == null) {
                break;
            }
        }
        if (i == playerCount) {
            growPlayers();
        }
        return loadSound(DataResource.loadBytes(index), type);
    }

    public static int loadMidiResource(int index) {
        return loadSoundResource(index, "audio/midi");
    }

    /**
     * Stops, deallocates and closes the player, then empties the slot so loadSound can reuse it.
     */
    public static int releaseSound(int index) {
        try {
            if (players != null && players[index] != null) {
                players[index].stop();
                players[index].deallocate();
                players[index].close();
                players[index] = null;
                return 1;
            } else {
                return 0;
            }
        } catch (Exception ex) {
            lastError = "MADMedia::releaseSound -- " + ex.toString() + ": " + ex.getMessage();
        }
        return -2;
    }

    /**
     * Returns how many slots held a player. Resetting playerCount to 0 and players to null lets
     * the next initPlayers or growPlayers build a fresh table.
     */
    public static int releaseAll() {
        int released = 0;
        for (int i = 0; i < playerCount; i++) {
            if (releaseSound(i) == 1) {
                released++;
            }
        }

        playerCount = 0;
        players = null;
        return released;
    }

    public static int playSoundOnce(int index) {
        return playLoadedSound(index, false);
    }

    public static int playLoadedSound(int index, boolean loop) {
        if (!soundEnabled) {
            return -3;
        }
        try {
            // A handle outside the table ends in the catch and returns -2.
            loopFlags[index] = loop;

            if (players != null && players[index] != null) {
                // The start time is stamped and the saved position cleared, marking a fresh play.
                startTimes[index] = System.currentTimeMillis();
                mediaTimes[index] = 0L;
                playStates[index] = STATE_PLAYING;
                // The loop count is changed only when the player is neither started nor closed,
                // because a started player rejects the change. 0xffffffff is -1, which means loop
                // forever.
                if (players[index].getState() != Player.STARTED && players[index].getState() != Player.CLOSED) {
                    if (loop) {
                        players[index].setLoopCount(0xffffffff);
                    } else {
                        players[index].setLoopCount(1);
                    }
                }
                players[index].start();
            } else {
                return 0;
            }
            return 1;
        } catch (Exception ex) {
            // On failure every other loaded player is deallocated to free audio resources, then
            // this one is started once more; a second failure returns -2.
            lastError = "MADMedia::playLoadedSound (" + index + ") -- " + ex.toString() + ": " + ex.getMessage();
            try {
                for (int i = 0; i < playerCount; i++) {
                    if (i != index && players[i] != null) {
                        players[i].deallocate();
                    }
                }
                players[index].start();
                return 1;
            } catch (Exception ex2) {
                return -2;
            }
        }
    }

    /**
     * Clears the slot's timing and marks it idle before stopping, then rewinds to 0 so that a
     * later play starts from the beginning.
     */
    public static int stopLoadedSound(int index) {
        if (!soundEnabled) {
            return -3;
        }
        try {

            if (players != null && players[index] != null) {
                startTimes[index] = -1L;
                mediaTimes[index] = 0L;
                playStates[index] = STATE_IDLE;
                players[index].stop();
                // The position is reset to the start only on a player that can accept a media
                // time.
                if (players[index].getState() != Player.UNREALIZED) {
                    players[index].setMediaTime(mediaTimes[index]);
                }
            } else {
                return 0;
            }

            return 1;
        } catch (Exception ex) {
            lastError = "MADMedia::stopLoadedSound (" + index + ") -- " + ex.toString() + ": " + ex.getMessage();
            return -2;
        }
    }

    /**
     * The position is read before stop, so resume can continue from the same point.
     */
    public static int pauseLoadedSound(int index) {
        if (!soundEnabled) {
            return -3;
        }
        try {

            if (players != null && players[index] != null) {
                playStates[index] = STATE_PAUSED;
                mediaTimes[index] = players[index].getMediaTime();
                players[index].stop();
            } else {
                return 0;
            }

            return 1;
        } catch (Exception ex) {
            lastError = "MADMedia::pauseLoadedSound (" + index + ") -- " + ex.toString() + ": " + ex.getMessage();
        }
        return -2;
    }

    /**
     * Sets the saved position back before start, so a sound paused by pauseLoadedSound continues
     * where it stopped. The loop count is reapplied from loopFlags only while the player is not
     * started. Failures fall back to the same deallocate-and-retry path as playLoadedSound.
     */
    public static int resumeLoadedSound(int index) {
        if (!soundEnabled) {
            return -3;
        }

        try {

            if (players != null && players[index] != null) {
                playStates[index] = STATE_PLAYING;
                if (players[index].getState() != Player.STARTED && players[index].getState() != Player.CLOSED) {
                    if (loopFlags[index]) {
                        players[index].setLoopCount(0xffffffff);
                    } else {
                        players[index].setLoopCount(1);
                    }

                }
                players[index].setMediaTime(mediaTimes[index]);
                players[index].start();
            } else {
                return 0;
            }

            return 1;
        } catch (Exception ex) {
            lastError = "MADMedia::resumeLoadedSound (" + index + ") -- " + ex.toString() + ": " + ex.getMessage();

            try {
                for (int i = 0; i < playerCount; i++) {
                    if (i != index && players[i] != null) {
                        players[i].deallocate();
                    }
                }
                players[index].start();
                return 1;
            } catch (Exception ex2) {
                return -2;
            }
        }

    }

    /**
     * pauseLoadedSound sets PAUSED, which is then overwritten with RESUMABLE, so resumeAllSounds
     * restarts only sounds paused here, and a sound paused on its own stays paused.
     */
    public static void pauseAllSounds() {
        for (int i = 0; i < playerCount; i++) {
            if (playStates[i] == STATE_PLAYING) {
                pauseLoadedSound(i);
                playStates[i] = STATE_RESUMABLE;
            }
        }
    }

    /**
     * resumeLoadedSound marks each restarted sound PLAYING again, so a second call finds nothing
     * to resume.
     */
    public static void resumeAllSounds() {
        for (int i = 0; i < playerCount; i++) {
            if (playStates[i] == STATE_RESUMABLE) {
                resumeLoadedSound(i);
            }
        }
    }

    /**
     * Combines the player's state with the stored state. A sound paused here counts as paused, and
     * any other started player as playing. A closed player gives STATE_CLOSED, and any other
     * state gives STATE_IDLE.
     */
    public static int getSoundState(int index) {
        // Out-of-range handles and empty slots give STATE_UNAVAILABLE before any other array is
        // read, so a bad handle does not reach playStates.
        if (index >= playerCount || index < 0) {
            return STATE_UNAVAILABLE;
        }

        if (players[index] == null) {
            return STATE_UNAVAILABLE;
        }

        if (players[index].getState() == Player.STARTED || playStates[index] == STATE_PAUSED) {
            if (playStates[index] != STATE_PAUSED) {
                return STATE_PLAYING;
            } else {
                return STATE_PAUSED;
            }
        }
        if (players[index].getState() == Player.CLOSED) {
            return STATE_CLOSED;
        }

        return STATE_IDLE;
    }
}
