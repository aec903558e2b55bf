/*
 * Keeps a ten-row high-score table in an in-memory byte buffer and writes the whole buffer back to
 * record 1 of the store after each change. The constructor opens or creates the store, resets it
 * when the stored size does not match, then loads it. insertScore places a score and later
 * writeRow fills in the name. getScore and readRow read only the buffer.
 */
package selmerio;

import javax.microedition.rms.RecordStore;

// all rows are kept in a single record
public class HighScoreStore {
	RecordStore store = null;
	final int rowCount = 10;
	final int digitCount;
	/**
	 * Holds the last insertScore result, where rowCount means nothing was inserted.
	 */
	int rank = rowCount;


	byte[] buffer;

	/**
	 * With 6 digits the buffer is (4 + 6) * 10 = 100 bytes. The buffer is allocated before the
	 * store is opened, so after a failure reads still see zeroed rows.
	 */
	public HighScoreStore(String name, int digits, GameScreen2 screen) {
		digitCount = digits;
		try {
			buffer = new byte[(4 + digitCount) * rowCount];
			store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(buffer, 0, buffer.length);
				clearRecords();
			} else if (store.getRecordSize(1) != buffer.length) {;
				store.setRecord(1, buffer, 0, buffer.length);
				clearRecords();
			}
			store.getRecord(1, buffer, 0);
		} catch (Exception ex) {
			System.out.println("initialization of highScore failed");
			screen.storageFull = true;
		}

	}

	/**
	 * With digitCount 6, index 13 gives 13 % 10 = 3, a score byte set to 0, and index 14 gives 4,
	 * a name byte set to 10.
	 */
	void clearRecords() {
		for (int n = 0; n < (4 + digitCount) * rowCount; n++) {
			// first 4 bytes of each row hold the score, the rest the name digits
			if (n % (4 + digitCount) < 4) {
				buffer[n] = 0;
			} else {
				buffer[n] = 10;
			}
		}

		try {
			store.setRecord(1, buffer, 0, buffer.length);
		} catch (Exception ex) {
			System.out.println("clean record error");
		}
	}

	void readRow(int slot, byte[] output) {
		// An out-of-range slot leaves output unchanged; output needs at least digitCount bytes.
		if (slot < 0 || slot >= rowCount)
			return;
		for (int n = 0; n < digitCount; n++) {
			// skip the 4 score bytes, the digits follow
			output[n] = buffer[slot * (4 + digitCount) + 4 + n];
		}
	}

	/**
	 * Scores are little-endian: bytes 0x10, 0x27, 0, 0 give 10000. An out-of-range slot returns 0.
	 */
	public int getScore(int slot) {
		int score = 0;
		if (slot >= 0 && slot < rowCount) {
			score = ((buffer[slot * (4 + digitCount)]) & 0xff)
					+ (((buffer[slot * (4 + digitCount) + 1]) & 0xff) << 8)
					+ (((buffer[slot * (4 + digitCount) + 2]) & 0xff) << 16)
					+ (((buffer[slot * (4 + digitCount) + 3]) & 0xff) << 24);
		}
		// assemble 4 bytes.
		return score;
	}

	public void writeRow(int row, byte[] values) {
		for (int n = 0; n < digitCount; n++) {
			buffer[row * (4 + digitCount) + 4 + n] = values[n];
		}

		try {
			store.setRecord(1, buffer, 0, buffer.length);
		} catch (Exception ex) {
			System.out.println("setting record error");
		}
	}

	/**
	 * A score takes the first row it strictly beats, so a tie goes below the existing entry. Rows
	 * n to 8 shift down and the old row 9 is dropped. With 500, 300, 100, inserting 300 lands at
	 * row 2. The record is saved only when a row was taken.
	 */
	int insertScore(int score, byte[] values) {
		int n;
		for (n = 0; n < rowCount; n++) {
			if (score > ((buffer[n * (4 + digitCount)]) & 0xff)
					+ (buffer[n * (4 + digitCount) + 1] << 8 & 0xff00)
					+ (buffer[n * (4 + digitCount) + 2] << 16 & 0xff0000)
					+ (buffer[n * (4 + digitCount) + 3] << 24 & 0xff000000)) {
				for (int m = rowCount - 1; m > n; m--) {
					for (int l = 0; l < (4 + digitCount); l++) {
						buffer[m * (4 + digitCount) + l] = buffer[(m - 1)
								* (4 + digitCount) + l];
					}
				}
				for (int m = 0; m < 4; m++) {
					buffer[n * (4 + digitCount) + m] = (byte) ((score >> (m << 3)) & 0xff);
				}
				for (int m = 0; m < digitCount; m++) {
					buffer[n * (4 + digitCount) + 4 + m] = values[m];
				}
				break;
			}
		}
		rank = n;

		if (rank < rowCount) {
			try {
				store.setRecord(1, buffer, 0, buffer.length);
			} catch (Exception ex) {
				System.out.println("error in updating record");
			}
		}
		return rank;
	}
}
