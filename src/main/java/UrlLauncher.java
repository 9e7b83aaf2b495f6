/*
 * Asks the platform to open a URL through the MIDlet, then marks the shared canvas as stopped.
 */
import javax.microedition.io.ConnectionNotFoundException;

public class UrlLauncher {
	public UrlLauncher(String url) {
		url.equals("");
		try {
			MyMIDlet.instance.platformRequest(url);
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}
		MyMIDlet.instance.canvas.stopped = true;
	}
}
