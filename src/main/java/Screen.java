import javax.microedition.lcdui.Graphics;

/**
 * Contract each game screen meets: painting, key and action handling, mode changes, enable checks
 * and refresh.
 */
public interface Screen {

	void paint(Graphics g);

	void handleKey(int keyCode);

	void handleAction(int action);

	void setMode(byte mode);

	void setModeWithText(byte mode, String text);

	boolean isEnabled(int id);

	void refresh();
}
