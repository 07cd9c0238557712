/*
 * Keeps 25 best times, indexed by level, in memory and stores them as one record of 25 big-endian
 * ints in the "scores" record store. load opens the store and seeds a zeroed record through
 * resetAndSave when the store is empty; otherwise it reads record 1. save rewrites record 1. Every
 * method swallows exceptions, so a failed read or write leaves scores as they were.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class Preferences
{
  static final byte scoreCount = 25;
  /**
   * A zero entry means no time has been recorded yet.
   */
  static int[] scores = new int[scoreCount];
  private static RecordStore store;
  private static boolean loaded = false;

  private Preferences()
  {
  }

  /**
   * Relies on store having been opened by load; on a newly created store, addRecord creates the
   * record that load and save address as id 1.
   */
  static void resetAndSave()
  {
    clearScores();
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      for (int i = 0; i < scoreCount; i++)
        out.writeInt(scores[i]);
      byte[] data = bytes.toByteArray();
      out.close();
      store.addRecord(data, 0, data.length);
      store.closeRecordStore();
    }
    catch (Exception e)
    {
    }
  }

  static void clearScores()
  {
    for (int i = 0; i < scoreCount; i++)
      scores[i] = 0;
  }

  static void load()
  {
    try
    {
      store = RecordStore.openRecordStore("scores", true);
      if (store.getNumRecords() == 0)
      {
        resetAndSave();
        return;
      }
      byte[] data = store.getRecord(1);
      ByteArrayInputStream bytes = new ByteArrayInputStream(data);
      DataInputStream in = new DataInputStream(bytes);
      // Reads exactly 25 ints; if the record is shorter, readInt throws and the remaining entries
      // keep their old values.
      for (int i = 0; i < scoreCount; i++)
        scores[i] = in.readInt();
      in.close();
      store.closeRecordStore();
    }
    catch (Exception e)
    {
    }
  }

  static void save()
  {
    try
    {
      store = RecordStore.openRecordStore("scores", true);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      for (int i = 0; i < scoreCount; i++)
        out.writeInt(scores[i]);
      byte[] data = bytes.toByteArray();
      out.close();
      store.setRecord(1, data, 0, data.length);
      store.closeRecordStore();
    }
    catch (Exception e)
    {
    }
  }

  static void setScore(int index, int score, String name)
  {
    // Only the score is kept; name is not stored.
    scores[index] = score;
  }
}
