/*
 * Keeps a best time in milliseconds for each of 25 levels and stores them as one record of 25
 * ints, or 100 bytes. loadScores opens the "scores" store, creating it if needed, and either reads
 * record 1 or, for an empty store, writes an all-zero record through createRecord. saveScores
 * later overwrites that record. Any exception is swallowed, which leaves the array as it was.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class ScoreTable {

	static final byte scoreCount = 25;
	static int[] scores;
	private static RecordStore recordStore;
	private static boolean loaded;
	
	static {
		ScoreTable.scores = new int[ScoreTable.scoreCount];
		ScoreTable.loaded = false;
	}
	
	private ScoreTable() {
	}
	
	/**
	 * Expects recordStore to have been opened by loadScores. It zeroes the array, adds the record,
	 * which on a new store receives id 1, and closes the store.
	 */
	static void createRecord() {
		clearScores();
		try {
			/* Store the scores in a byte array. */
			final ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
			final DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);
			for (int i = 0; i < ScoreTable.scoreCount; ++i) {
				dataOutputStream.writeInt(ScoreTable.scores[i]);
			}
			final byte[] bytes = byteOutputStream.toByteArray();
			dataOutputStream.close();
			ScoreTable.recordStore.addRecord(bytes, 0, bytes.length);
			ScoreTable.recordStore.closeRecordStore();
		} catch (Exception ex) {}
	}
	
	static void clearScores() {
		for (int i = 0; i < ScoreTable.scoreCount; ++i) {
			ScoreTable.scores[i] = 0;
		}
	}
	
	static void loadScores() {
		try {
			/* Open or create the record store. */
			ScoreTable.recordStore = RecordStore.openRecordStore("scores", true);
			if (ScoreTable.recordStore.getNumRecords() == 0) {
				createRecord();
				return;
			}
			/* Put the data into a byte array. */
			final byte[] data = ScoreTable.recordStore.getRecord(1);
			final ByteArrayInputStream byteInputStream = new ByteArrayInputStream(data);
			final DataInputStream dataInputStream = new DataInputStream(byteInputStream);
			/* Fill in the score data. */
			for (int i = 0; i < ScoreTable.scoreCount; ++i) {
				ScoreTable.scores[i] = dataInputStream.readInt();
			}
			dataInputStream.close();
			ScoreTable.recordStore.closeRecordStore();
		} catch (Exception ex) {}
	}
	
	static void saveScores() {
		try {
			/* Open or create the record store. */
			ScoreTable.recordStore = RecordStore.openRecordStore("scores", true);
			/* Store the scores in a byte array. */
			final ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
			final DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);
			for (int i = 0; i < ScoreTable.scoreCount; ++i) {
				dataOutputStream.writeInt(ScoreTable.scores[i]);
			}
			final byte[] bytes = byteOutputStream.toByteArray();
			dataOutputStream.close();
			// Relies on record 1 having been created by loadScores.
			ScoreTable.recordStore.setRecord(1, bytes, 0, bytes.length);
			ScoreTable.recordStore.closeRecordStore();
		} catch (Exception ex) {}
	}
	
	/**
	 * level indexes the array directly, so it must be 0 to 24; a zero entry is treated elsewhere
	 * as no best time yet.
	 */
	static void setScore(final int level, final int time, final String times) {
		scores[level] = time;

	}
}
