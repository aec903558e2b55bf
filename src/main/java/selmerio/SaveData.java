/*
 * Loads three settings bytes from record 1 of the named record store into the game's mode, speed
 * and vibrate fields, writing defaults of 1 when the store is empty or the record is not 3 bytes
 * long; save writes them back.
 */
package selmerio;

import javax.microedition.rms.RecordStore;

public class SaveData
{	
	byte[] data;
	RecordStore store = null;
			
	public SaveData(String storeName, GameScreen2 game)
	{		
		data = new byte[3];

		try
		{
			store = RecordStore.openRecordStore(storeName, true);

			if(store.getNumRecords() == 0)
			{
				game.mode = data[0] = 1;
				game.speed = data[1] = 1;
				game.vibrate = data[2] = 1;
				store.addRecord(data, 0 , 3);
			}
			else if(store.getRecordSize(1) != 3)
			{	
				game.mode = data[0] = 1;
				game.speed = data[1] = 1;
				game.vibrate = data[2] = 1;
				store.setRecord(1, data, 0 , 3);
			}
				
			// Reads back after any write, so the game fields come from the stored record.
			store.getRecord(1, data, 0);
			game.mode = data[0];
			game.speed = data[1];
			game.vibrate = data[2];
		}
		catch(Exception e)
		{
			System.out.println("shit init error");
			game.storageFull = true;
		}
	}
	
	void save(GameScreen2 game)
	{
		data[0] = game.mode;
		data[1] = game.speed;
		data[2] = game.vibrate;
		try
		{
			store.setRecord(1, data, 0, 3);
		}
		catch(Exception e)
		{
			System.out.println("asdfsadasd");
		}
	}
}
