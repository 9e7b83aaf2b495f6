/*
 * Keeps one MIDI Player built from a classpath resource stream and set to loop forever. loadSong
 * creates it, and stopPlayback and restart act only once it exists. Each new load stops and closes
 * the previous player first, so at most one is held.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class MidiPlayer implements PlayerListener {
	
	Player player ;
	
	public final void loadSong(String fileName) {
		try {
			InputStream is = this.getClass().getResourceAsStream(fileName);
			
			if (this.player == null)
				this.player = Manager.createPlayer(is, "audio/midi");
		else {
			this.player.stop();
			this.player.close();
			this.player = null;
			this.player = Manager.createPlayer(is, "audio/midi");
		}

			if (this.player != null) {
				this.player.addPlayerListener(this);
				// Realize then prefetch readies the player without starting it. A loop count of -1
				// repeats the song without end, so restart only has to call start.
				this.player.realize();
				this.player.prefetch();
				this.player.setLoopCount(-1);
			}

			this.player.getControl("VolumeControl");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (MediaException e) {
			e.printStackTrace();
		}
	}

	public final boolean stopPlayback() {
		// Returns false when there is no player or it is not STARTED, and true otherwise.
		if (this.player != null && this.player.getState() == Player.STARTED)
			try {
				this.player.stop();
			} catch (MediaException e) {
				e.printStackTrace();
				return true;
			}
		else
			return false;
		return true;
	}

	public final void restart(int unused) {
		if (this.player != null)
			try {
				this.player.stop();
				this.player.setLoopCount(-1);
				this.player.start();
			} catch (MediaException e) {
			}
	}
	
	public final void playerUpdate(Player player, String event, Object eventData) {
	}
}
