/*
 * Saves and restores settings and saved games through RecordStoreHelper. SavePref serialises a
 * string, two booleans and, for each of three games, a flag, two counts, five scores, five names
 * and 32 ints taken from GameCanvas's static fields into the store named "RMS", and LoadPref reads
 * them back into the same fields in the same order, so the two loops must change together.
 * SaveGame and LoadGame move an already serialised byte array to and from the store that SAVE_GAME
 * names for a game index.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Rms {
	public Rms() {
	}

	/**
	 * A gameid of 0 to 2 selects one of these store names; any other index throws, which SaveGame
	 * and LoadGame catch and report as false or null.
	 */
	public static final String[] SAVE_GAME = { "GAME_YATS", "GAME_DADA", "GAME_BAG" };

	// /////////////////////////////////////////////////////////////////////
	// EXIST RMS
	// ///////////////////////////////////////////////////////////////////
	public static boolean existRMS() {
		if (RecordStoreHelper.storeExists("RMS"))
			return true;

		return false;
	}

	// /////////////////////////////////////////////////////////////////////
	// SAVE PREF
	// ///////////////////////////////////////////////////////////////////
	public static void SavePref() {

		// The whole record is built in memory first so its size is known before createStore is
		// called.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream daos = new DataOutputStream(baos);
		try {
			daos.writeUTF(GameCanvas.Game_Lang);
			daos.writeBoolean(GameCanvas.Game_SoundStatus);
			daos.writeBoolean(GameCanvas.Game_VibreStatus);

			for (int i = 0; i < 3; i++) {
				daos.writeBoolean(GameCanvas.GameFinish[i]);
				daos.writeInt(GameCanvas.NbPlayer[i]);
				daos.writeInt(GameCanvas.NbIa[i]);
				daos.writeInt(GameCanvas.Score[i][0]);
				daos.writeInt(GameCanvas.Score[i][1]);
				daos.writeInt(GameCanvas.Score[i][2]);
				daos.writeInt(GameCanvas.Score[i][3]);
				daos.writeInt(GameCanvas.Score[i][4]);
				// writeUTF throws NullPointerException for a null string, so one null name sends
				// the whole save to the alert below with nothing written.
				daos.writeUTF(GameCanvas.NameScore[i][0]);
				daos.writeUTF(GameCanvas.NameScore[i][1]);
				daos.writeUTF(GameCanvas.NameScore[i][2]);
				daos.writeUTF(GameCanvas.NameScore[i][3]);
				daos.writeUTF(GameCanvas.NameScore[i][4]);

				for (int j = 0; j < 4; j++) {
					for (int k = 0; k < 8; k++) {

						daos.writeInt(GameCanvas.PlayerName[i][j][k]);

					}
				}

			}

			daos.flush();

			// The store is created only when missing, sized from this serialisation; later saves
			// write into the existing store.
			if (!RecordStoreHelper.storeExists("RMS")) {
				RecordStoreHelper.createStore("RMS", baos.size());
			}

			RecordStoreHelper.writeRecord("RMS", baos.toByteArray());

			baos.close();
			daos.close();
			baos = null;
			daos = null;

		} catch (Exception e) {
			// Failures are shown to the user instead of thrown, so callers cannot tell whether the
			// save happened.
			GameCanvas.showAlert("SavePref\n" + e.toString());
		}
	}

	// /////////////////////////////////////////////////////////////////////
	// LOAD PREF
	// ///////////////////////////////////////////////////////////////////
	public static boolean LoadPref() {
		try {
			byte[] data = null;
			data = RecordStoreHelper.readRecord("RMS");

			if (data != null) {

				ByteArrayInputStream bais = null;
				DataInputStream dais = null;
				bais = new ByteArrayInputStream(data);
				dais = new DataInputStream(bais);

				// Reads must mirror SavePref's write order exactly; a short or differently
				// laid-out record throws partway, leaving the GameCanvas fields read so far
				// overwritten, and the method returns false.
				try {
					GameCanvas.Game_Lang = dais.readUTF();
					GameCanvas.Game_SoundStatus = dais.readBoolean();
					GameCanvas.Game_VibreStatus = dais.readBoolean();

					for (int i = 0; i < 3; i++) {
						GameCanvas.GameFinish[i] = dais.readBoolean();
						GameCanvas.NbPlayer[i] = dais.readInt();
						GameCanvas.NbIa[i] = dais.readInt();
						GameCanvas.Score[i][0] = dais.readInt();
						GameCanvas.Score[i][1] = dais.readInt();
						GameCanvas.Score[i][2] = dais.readInt();
						GameCanvas.Score[i][3] = dais.readInt();
						GameCanvas.Score[i][4] = dais.readInt();
						GameCanvas.NameScore[i][0] = dais.readUTF();
						GameCanvas.NameScore[i][1] = dais.readUTF();
						GameCanvas.NameScore[i][2] = dais.readUTF();
						GameCanvas.NameScore[i][3] = dais.readUTF();
						GameCanvas.NameScore[i][4] = dais.readUTF();

						for (int j = 0; j < 4; j++) {
							for (int k = 0; k < 8; k++) {
								GameCanvas.PlayerName[i][j][k] = dais.readInt();
							}
						}

					}

				} catch (Exception e1) {
					return false;
				}
				bais.close();
				dais.close();
				bais = null;
				dais = null;
				data = null;
				return true;
			}

		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * The caller supplies the already serialized game; the stream is closed here. Returns false
	 * when the store could not be created or written, so the game was not saved.
	 */
	public static boolean SaveGame(ByteArrayOutputStream baos, int gameid) {
		try {

			if (!RecordStoreHelper.storeExists(SAVE_GAME[gameid])) {

				RecordStoreHelper.createStore(SAVE_GAME[gameid], baos.size());

			}

			boolean saved = RecordStoreHelper.writeRecord(SAVE_GAME[gameid], baos.toByteArray());
			baos.close();
			baos = null;
			return saved;
		} catch (Exception e) {

		}
		// Reached only through the empty catch above, so any exception, an out-of-range gameid
		// included, also reads as not saved.
		return false;
	}

	public static byte[] LoadGame(int gameid) {
		try {

			return RecordStoreHelper.readRecord(SAVE_GAME[gameid]);

		} catch (Exception e) {
		}

		// Any exception, an out-of-range gameid included, yields null, so callers must check for
		// null before deserialising.
		return null;
	}
}
