/*
 * Checks SaveStore's indexed records: saving, loading, overwriting, counting and sizes, and the
 * behaviour when a store or record is missing. Value writes number * 10 + version as one int, so
 * the number read back shows which record was loaded.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveStoreTest {

    /** Test helper: a value written and read under a version number. */
    static class Value implements StateStore {
        int number;
        int readVersion;

        public void write(String tag, DataOutputStream out, int version) {
            try {
                out.writeInt(number * 10 + version);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        public void read(String tag, DataInputStream in, int version) {
            try {
                number = in.readInt();
                readVersion = version;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @BeforeClass
    public static void phone() {
        // SaveStore works on the emulator's record stores, so the phone starts first.
        Phone.start();
    }

    @Test
    public void savedRecordsLoadBackByIndex() {
        // Removing the store first keeps earlier runs from leaving records behind.
        SaveStore.deleteStore("t1");
        Value v = new Value();
        v.number = 7;
        SaveStore.save("t1", v, 1);
        SaveStore.save("t1", v, 2);
        Value back = new Value();
        // Record 2 was saved with version 2, giving 72.
        SaveStore.load("t1", back, 2);
        assertEquals(72, back.number);
        // Index 0 reads record 1 with version 1, giving 71.
        SaveStore.load("t1", back, 0);
        assertEquals("an index below 1 is record 1", 71, back.number);
        assertEquals(1, back.readVersion);
        SaveStore store = new SaveStore();
        // The record holds one int, which is 4 bytes.
        assertEquals(4, store.getRecordSize("t1", 2));
        assertEquals(2, store.getRecordCount("t1"));
        v.number = 8;
        // Saving index 2 again replaces that record, so the count stays 2.
        SaveStore.save("t1", v, 2);
        SaveStore.load("t1", back, 2);
        assertEquals("saving again overwrites the record", 82, back.number);
        assertEquals(2, store.getRecordCount("t1"));
    }

    @Test
    public void missingStoreOrRecordLeavesTheValueAndCountsZero() {
        SaveStore.deleteStore("t2");
        Value v = new Value();
        v.number = 3;
        SaveStore.save("t2", v, 1);
        SaveStore.deleteStore("t2");
        SaveStore store = new SaveStore();
        assertEquals(0, store.getRecordCount("t2"));
        assertEquals(0, store.getRecordSize("t2", 1));
        Value back = new Value();
        back.number = 5;
        // Loading from a deleted store leaves number at 5.
        SaveStore.load("t2", back, 1);
        assertEquals(5, back.number);
        SaveStore.save("t2", v, 1);
        // Record 3 was never saved, so its size is 0.
        assertEquals(0, store.getRecordSize("t2", 3));
        // Deleting a store that never existed must not throw.
        SaveStore.deleteStore("never-made");
    }
}
