/*
 * Calls MIDlet.platformRequest for one URL on a separate thread, off the caller's thread, and
 * ignores a ConnectionNotFoundException.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

final class PlatformRequestThread extends Thread {

	private final MIDlet midlet;
	private final String url;

	PlatformRequestThread(MIDlet midlet, String url) {
		this.midlet = midlet;
		this.url = url;
	}

	public final void run() {
		try {
			this.midlet.platformRequest(this.url);
		} catch (ConnectionNotFoundException e) {
		}
	}
}
