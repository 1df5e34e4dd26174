/*
 * Holds player progress and settings in static fields and stores them as one 4600-byte record
 * through RecordStoreHelper. saveToRecords first copies the ball counts and the score from
 * GameView, then writes each field big-endian with writeShort and writeInt. loadFromRecords reads
 * the same sequence back in the same order, so the two must change together. The award count must
 * match between save and load, because it shifts every later offset. The class also ranks high
 * scores in two groups of three, counts award bits and computes the unlock cost.
 */
package game;

/**
 * Persistent data shared through the RMS to maintain information between
 * game play sessions
 */
public class PlayerData {

	public final static String RECORD_STORE_NAME = "PMWB2R";

	//version globale nb objet * taille
	private static int dataSize;

	/**
	 * Only the first 8 characters are saved, each as a 16-bit value, with zero padding after them.
	 */
	public static String playerName;

	//LEVEL --
	public static int totalCoins;
	/**
	 * Not part of the saved record; only resetData and dumpState touch it.
	 */
	public static int largestCombo;

	//GAME --
	public static int respawnLevel = 0;

	/**
	 * Replaced by GameView.runningScore each time saveToRecords runs.
	 */
	public static int totalScore;

	/**
	 * Two groups of three, each ordered from high to low: indexes 0-2 for modality 0 and 3-5 for
	 * modality 1.
	 */
	public static int[] topScores = new int[6];

	/**
	 * Starts at -1 after a reset; unlockCost divides it by 10.
	 */
	public static int unlockedCount;

	public static int boyBalls;
	public static int girlBalls;

	/**
	 * Only the low three bits count in countAwardBits; loading also keeps bits 8-15.
	 */
	public static short[] awardedFlags = new short[50];

	public static boolean audioOn;
	public static int volume;
	/**
	 * Not saved or loaded; the stored vibration flag is ScreenSize.vibrationEnabled.
	 */
	public static boolean vibrationOn;

	//On est ou dans VoyageQuest ?
	public static boolean questStarted;
	private final static int INT_SIZE = 4, SHORT_SIZE = 2;

	/**
	 * Replaces the award array with the new size and then resets all fields. This also wipes
	 * values that were already loaded.
	 */
	public static void allocateAwards(int counterSize) {
		awardedFlags = new short[ counterSize ];

		dataSize = 7*INT_SIZE + awardedFlags.length * INT_SIZE + 9*INT_SIZE + 6*INT_SIZE;

		resetData();
	}

	/**
	 * Does not touch totalScore or topScores. It also sets the vibration flag on ScreenSize and
	 * the visibility flag on SpeechBubble.
	 */
	public static void resetData() {
		System.out.println("reset datas");
		playerName = "";

		totalCoins = 0;

		largestCombo = 0;
		// -1 / 10 truncates to 0 in Java, so unlockCost gives 15 here, the same as for 0 to 9
		// unlocks.
		unlockedCount = -1;

		for (int i = 0; i < awardedFlags.length; ++i) {
			awardedFlags[i] = 0;
		}

		audioOn = true;
		volume = 5;
		ScreenSize.vibrationEnabled = true;
		SpeechBubble.isVisible = true;

		boyBalls = 5;
		girlBalls = 5;

		questStarted = false;
		respawnLevel = 0;
	}


	public static int readInt(int offset, byte[] data) {
		return ((data[offset] & 0xff) << 24) |
			((data[offset + 1] & 0xff) << 16) |
			((data[offset + 2] & 0xff) << 8) |
			((data[offset + 3] & 0xff) << 0);
	}

	/**
	 * The high byte is not masked, but the char cast keeps only the low 16 bits, so sign extension
	 * does not show in the result.
	 */
	public static char readChar(int offset, byte[] data) {
		return (char)((data[offset] << 8) | (data[offset + 1] & 0xff));
	}

	/**
	 * Returns the number of bytes written, so callers can advance offset by the result.
	 */
	public static int writeShort(int val, int offset, byte[] data) {
		data[offset] = (byte)((val >> 8) & 0xff);
		data[offset + 1] = (byte)(val & 0xff);

		return SHORT_SIZE;
	}


	public static int writeInt(int val, int offset, byte[] data) {
		data[offset] = (byte)((val >> 24) & 0xff);
		data[offset + 1] = (byte)((val >> 16) & 0xff);
		data[offset + 2] = (byte)((val >> 8) & 0xff);
		data[offset + 3] = (byte)((val) & 0xff);
		return INT_SIZE;
	}


	/**
	 * Layout, matching saveToRecords: 8 chars of name (16 bytes), coins, unlockedCount,
	 * totalScore, one award int per awardedFlags slot, audio, volume, vibration, speech bubble, boy
	 * and girl balls, 6 top scores, quest flag, respawn level. With 50 awards that is 284 of the
	 * 4600 bytes. On first launch the store is created and the current values stand.
	 */
	public static boolean loadFromRecords() {

		System.out.println("debut load rms");

		if (!RecordStoreHelper.storeExists(RECORD_STORE_NAME)) {
			System.out.println("premier lancement car pas de rms");
			// first launch
			RecordStoreHelper.createStore(RECORD_STORE_NAME, 4600);
			// assume success
			return true;
		}

		// Requires at least 4599 bytes before any field is parsed, so a short record fails instead
		// of being read partly.
		byte[] data = RecordStoreHelper.readRecord(RECORD_STORE_NAME);
		if (data == null) {
			System.out.println("chargement merdique des rms");
			return false;
		}
		if (data.length < 4599) {
			System.out.println("chargement merdique des rms B");
			return false;
		}
		int offset = 0;

		// Characters are appended to the current playerName, which resetData leaves empty; zero
		// padding characters are skipped.
		for (int i = 0; i < 8; i++) {
			char character = readChar(offset, data);
			if (character != ((char) 0)) {
				playerName += character;
			}

			offset += SHORT_SIZE;
		}

		totalCoins = readInt(offset, data);
		offset += INT_SIZE;

		unlockedCount = readInt(offset, data);
		offset += INT_SIZE;

		totalScore = readInt(offset, data);
		offset += INT_SIZE;

		// One entry per awardedFlags slot, as saveToRecords writes them. Bits 8-15 and 0-2 are kept
		// and bits 3-7 dropped: stored 0x0123 loads as 0x0103.
		for (int i = 0; i < awardedFlags.length; i++) {

			int flag = readInt(offset, data);
			short highBits = ((short) (flag >> 8));

			awardedFlags[ i ] = 0;
			awardedFlags[ i ] = (short) (highBits << 8);
			awardedFlags[ i ] |= (flag & 0x07);

			offset += INT_SIZE;
		}

		// The audio, vibration and speech-bubble flags are true only for a stored 1, while
		// questStarted below accepts any nonzero value.
		audioOn = readInt(offset, data) == 1;
		offset += INT_SIZE;

		volume = readInt(offset, data);
		offset += INT_SIZE;

		ScreenSize.vibrationEnabled = readInt(offset, data) == 1;
		offset += INT_SIZE;

		SpeechBubble.isVisible = readInt(offset, data) == 1;
		offset += INT_SIZE;

		boyBalls = readInt(offset, data);
		offset += INT_SIZE;

		girlBalls = readInt(offset, data);
		offset += INT_SIZE;

		// rempli le top score
		for (int z = 0; z < 6; z++) {
			topScores[ z ] = readInt(offset, data);
			offset += INT_SIZE;
		}

		questStarted = (0 != readInt(offset, data));
		offset += INT_SIZE;

		respawnLevel = readInt(offset, data);
		offset += INT_SIZE;

		System.out.println("load");
		dumpState();

		return true;
	}

	/**
	 * Modality 0 ranks into slots 0-2 and modality 1 into slots 3-5. Scores of zero or less are
	 * ignored. The score goes into the first slot whose value it matches or beats; lower entries
	 * shift down and the last one is dropped. For [500,300,100] a score of 300 lands at index 1,
	 * giving [500,300,300]. A score below all three leaves the group unchanged.
	 * GameView.tutorialShown is set only when a score is placed.
	 */
	public static void addHiscore(int score, int modality) {
		if ( score <= 0 )
			return;

		System.out.println("PersistentPlayerData.setHiscore(Game.totalScore):" + score);
		int modality_offset = modality * 3;
		for (int i = modality_offset; i < modality_offset + 3; i++) {
			if (topScores[ i ] > score) {
				continue;
			}
			GameView.tutorialShown = true;
			//displace lower scores
			for (int z = modality_offset + 2; z > i; z--) {
				topScores[ z ] = topScores[ z - 1 ];
			}
			topScores[ i ] = score;
			break;
		}
		System.out.println("setHiscore ok");
	}

	/**
	 * Saves only once the store exists, which loadFromRecords creates on first launch. Bytes past
	 * the written fields stay zero. Failures are printed and not rethrown.
	 */
	public static void saveToRecords() {
		if (!RecordStoreHelper.storeExists(RECORD_STORE_NAME)) {
			System.out.println("save before load !!!");
			return;
		}

		boyBalls = GameView.laneBalls[ 1 ];
		girlBalls = GameView.laneBalls[ 2 ];
		totalScore = GameView.runningScore;

		try {
			byte[] data = new byte[ 4600 ];
			int offset = 0;

			for (int i = 0; i < 8; i++) {
				if (i < playerName.length()) {
					offset += writeShort(((int) playerName.charAt(i)), offset, data);
				} else {
					offset += writeShort(0x00, offset, data);
				}
			}

			offset += writeInt(totalCoins, offset, data);

			offset += writeInt(unlockedCount, offset, data);

			offset += writeInt(totalScore, offset, data);

			for (int i = 0; i < awardedFlags.length; i++) {
				// Each short is written as a sign-extended int; loading keeps only bits 8-15 and
				// 0-2 of it.
				offset += writeInt(awardedFlags [ i ], offset, data);
			}


			offset += writeInt(((audioOn) ? 1 : 0), offset, data);
			offset += writeInt(volume, offset, data);
			offset += writeInt(((ScreenSize.vibrationEnabled) ? 1 : 0), offset, data);
			offset += writeInt(((SpeechBubble.isVisible) ? 1 : 0), offset, data);
			offset += writeInt(boyBalls, offset, data);
			offset += writeInt(girlBalls, offset, data);

			for (int i = 0; i < 6; i++) {
				offset += writeInt(topScores[ i ], offset, data);
			}

			offset += writeInt(((questStarted) ? 1 : 0), offset, data);
			offset += writeInt(respawnLevel, offset, data);

			RecordStoreHelper.writeRecord(RECORD_STORE_NAME, data);

			System.out.println("save");
			dumpState();

		} catch (Exception e) {
			System.out.println("PersistentPlayerData save failed, " + e.getMessage());
			e.printStackTrace();
		}
	}

	public static void dumpState() {
		System.out.println("PersistentPlayerData.audioOn = " + audioOn);
		for (int i = 0; i < awardedFlags.length; i++) {
			System.out.println("PersistentPlayerData.awarded[i] & 0x0007 = " + (awardedFlags[ i ] & 0x0007));
		}
		System.out.println("PersistentPlayerData.unlockedCount\t\t\t= " + unlockedCount);
		System.out.println("PersistentPlayerData.largestCombo\t\t\t= " + largestCombo);
		System.out.println("PersistentPlayerData.totalCoinsCollected\t= " + totalCoins);
		System.out.println("PersistentPlayerData.totalScore\t\t\t\t= " + totalScore);
		System.out.println("PersistentPlayerData.vibrationOn\t\t\t= " + vibrationOn);
		System.out.println("PersistentPlayerData.volume\t\t\t\t\t= " + volume);
		System.out.println("PersistentPlayerData.boyBalls\t\t\t\t= " + boyBalls);
		System.out.println("PersistentPlayerData.girlBalls\t\t\t\t= " + girlBalls);
		System.out.println("PersistentPlayerData.QuestStarted\t\t\t= " + questStarted);
		System.out.println("PersistentPlayerData.respawnLevel\t\t\t= " + respawnLevel);
		for (int i = 0; i < 3; i++) {
			System.out.println("PersistentPlayerData.topScore[" + i + "]= " + topScores[ i ]);
		}
		for (int i = 0; i < 3; i++) {
			System.out.println("PersistentPlayerData.topScore quick[" + i + "]= " + topScores[ i + 3 ]);
		}
	}

	/**
	 * The table gives the number of set bits for each value 0-7, so the result is the total of set
	 * bits among the low three bits of every award; a flag of 5 (binary 101) adds 2.
	 */
	public static int countAwardBits() {
		int count = 0;
		int[] bits = { 0, 1, 1, 2, 1, 2, 2, 3 };
		for (int i = 0; i < awardedFlags.length; i++) {
			count += bits[ awardedFlags[ i ] & 0x0007 ];
		}
		return count;
	}

	/**
	 * Costs 15 per block of ten unlocks: 0-9 gives 15, 10-19 gives 30, and 25 gives 45.
	 */
	public static int unlockCost() {
		return (15 * (unlockedCount / 10 + 1));
	}
}
