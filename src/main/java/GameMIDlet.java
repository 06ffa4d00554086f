/*
 * Entry point of the application. The constructor records the single instance and shows the title
 * through GameController, and quit closes all resource stores before ending the application.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet {
	private static GameMIDlet instance;
	private GameController gameCore;
	
	private DivideByZeroTrap settings = new DivideByZeroTrap();

	public static GameMIDlet getInstance() {
		return instance;
	}

	public GameMIDlet() {
		System.out.println("Hack KEmulator (Disable memory view)");
		
		instance = this;
		gameCore = GameController.getInstance();
		if (gameCore != null) {
			gameCore.showTitle();
		}
	}

	protected void destroyApp(boolean force) throws MIDletStateChangeException {
	}

	protected void pauseApp() {
	}

	protected void startApp() {
	}

	public final void quit() {
		try {
			ResourceStore.closeAllStores();
			destroyApp(true);
			notifyDestroyed();
		} catch (MIDletStateChangeException e) {
		}
	}
}
