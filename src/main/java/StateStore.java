import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Save and load hooks, each given the store name and the record index.
 */
public interface StateStore {
    void write(String storeName, DataOutputStream out, int index);

    void read(String storeName, DataInputStream in, int index);
}
