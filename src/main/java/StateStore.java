import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Save and load hooks, each given a tag and a version number.
 */
public interface StateStore {
    void write(String tag, DataOutputStream out, int version);

    void read(String tag, DataInputStream in, int version);
}
