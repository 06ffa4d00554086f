/*
 * Plays MIDI resources, one player per instance. Both play overloads pass through play(String), so
 * musicEnabled gates each of them. startPlayback first releases the previous player and stream,
 * then opens the resource, realizes a Player, sets volume 80 and the loop count, and starts
 * playback. stop only releases.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class Platform {
	public static int playerCount = 0;
	static boolean musicEnabled = true;

	private String resourcePath = null;
	private String mimeType;
	private int loopCount;
	private Player player = null;
	private InputStream resourceStream = null;
	
	public Platform(int unused) {
		// In MMAPI, a loop count of -1 makes the player repeat indefinitely.
		this.loopCount = -1;
	}
	
	public final void play(String path) {
		this.mimeType = "audio/midi";
		if(musicEnabled) {
			this.startPlayback(path);
		}

	}

	private synchronized void startPlayback(String path) {
		// Releasing first ensures that a new track replaces the old one rather than overlapping
		// it.
		this.releasePlayer();
		this.resourcePath = path;
		Platform self = this;
		this.player = null;
		if(this.resourcePath != null) {
			try {
				self.resourceStream = self.getClass().getResourceAsStream(self.resourcePath);
				self.player = Manager.createPlayer(self.resourceStream, self.mimeType);
				self.player.realize();
				// 设置音量
				((VolumeControl)((Controllable)self.player).getControl("VolumeControl")).setLevel(80);
				self.player.setLoopCount(self.loopCount);
				self.player.start();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (MediaException e) {
				e.printStackTrace();
			}

		}
	}

	private void releasePlayer() {
		if(this.player != null) {
			this.player.close();
			this.player = null;
		}

		if(this.resourceStream != null) {
			// Close failures are ignored so that cleanup always reaches the null assignments.
			try {
				this.resourceStream.close();
			} catch (Exception e) {
			}

			this.resourceStream = null;
		}

		this.resourcePath = null;
	}

	public final void stop() {
		this.releasePlayer();
	}


	/** Plays sound effect soundId, stored as /mid/<soundId>.mid. */
	public final void play(byte soundId) {
		// For example, soundId 5 plays "/mid/5.mid", and a negative id keeps its minus sign in the
		// path.
		play("/mid/" + soundId + ".mid");
	}
}
