/*
 * Keeps string settings in a static cache backed by a record store, with one record per key
 * holding the key and the value as two UTF strings. The first constructor call or static access
 * loads every record into the cache. After that, reads come from memory, and each put rewrites
 * that key's record or adds a new one.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * String settings by key, one record each (key, value) in the record store "pref".
 */
public class PreferenceStore {

	private static final String STORE_NAME = "pref";
	/**
	 * Maps each cached key to its value; it stays null until the first load and so also marks
	 * whether loading has happened.
	 */
	private static Hashtable values;
	/**
	 * Maps each key to its record id, so put overwrites the same record instead of adding another.
	 */
	private static Hashtable recordIds;

	public PreferenceStore() {
		load();
	}

	private static void load() {
		if (values != null) {
			return;
		}
		values = new Hashtable();
		recordIds = new Hashtable();
		try {
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			// Ids run from 1 up to the next free id; a removed id makes getRecord throw, and the
			// empty catch skips it.
			for (int id = 1; id < store.getNextRecordID(); id++) {
				try {
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
					String key = in.readUTF();
					values.put(key, in.readUTF());
					recordIds.put(key, new Integer(id));
				} catch (Exception deleted) {
				}
			}
			store.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	static boolean exists(String key) {
		load();
		return values.containsKey(key);
	}

	/**
	 * Stores the key with an empty value, so exists returns true afterwards.
	 */
	static void create(String key) {
		put(key, "");
	}

	static String get(String key) {
		load();
		// Returns null for a key that was never stored.
		return (String) values.get(key);
	}

	static void put(String key, String value) {
		load();
		values.put(key, value);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(key);
			out.writeUTF(value);
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			Integer id = (Integer) recordIds.get(key);
			if (id == null) {
				recordIds.put(key, new Integer(store.addRecord(data, 0, data.length)));
			} else {
				store.setRecord(id.intValue(), data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
