/*
 * Keeps a 5-byte unlock record as record 1 of an RMS store. A missing or wrongly sized record is
 * reset to zeros with bytes 3 and 4 set to 1, then read into data. unlock sets a byte only when it
 * is 0 and Progress.stateOf(index-1) is 0, saves the whole record and returns the stored byte.
 */
package selmerio;

import javax.microedition.rms.RecordStore;

public class SaveData2 {

  RecordStore store = null;

  byte[] data;

  public SaveData2(String recordName, GameScreen2 screen) {
    data = new byte[5];
    try {
      store = RecordStore.openRecordStore(recordName, true);
      if (store.getNumRecords() == 0) {
        for (byte i = 0; i < 5; i++)
          data[i] = 0;
        data[3] = data[4] = 1;
        store.addRecord(data, 0, 5);
      } else if (store.getRecordSize(1) != 5) {
        for (byte i = 0; i < 5; i++)
          data[i] = 0;
        data[3] = data[4] = 1;
        store.setRecord(1, data, 0, 5);
      }
      store.getRecord(1, data, 0);
    } catch (Exception e) {
      System.out.println("pay init error");
      screen.storageFull = true;
    }
  }

  byte unlock(byte index) {
    if (data[index] == 0 && Progress.stateOf(index - 1) == 0) {
      data[index] = 1;
      try {
        store.setRecord(1, data, 0, 5);
      } catch (Exception e) {
        System.out.println("asdf");
      }
    }
    return data[index];
  }

  void copyTo(byte[] dest) {
    for (byte i = 0; i < 5; i++)
      dest[i] = data[i];
  }

  

}
