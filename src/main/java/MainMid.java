/*
 * Creates a GameCanvas bound to this MIDlet and, when the platform starts the app, starts its game
 * and shows it. On pause it calls the canvas's hideNotify. It also offers quit and URL-open
 * helpers that print any failure.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMid extends MIDlet {

	private GameCanvas canvas = null;
	Display display;
	boolean initialized = false;

	public MainMid() {
		initialized = false;

		display = Display.getDisplay(this);
		canvas = new GameCanvas(this);
		initialized = true;
	}
	
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		notifyDestroyed();
	}

	protected void pauseApp() {
		canvas.hideNotify();
	}

	protected void startApp() throws MIDletStateChangeException {
		// This runs on every start, including a resume after pauseApp, so startGame is called each
		// time.
		if (initialized) {
			canvas.startGame();
		}

		display.setCurrent(canvas);
	}
	
	public void quitApp() {
		try {
			destroyApp(true);
		} catch (MIDletStateChangeException m) {
			m.printStackTrace();
		}
	}

	public void requestUrl(String url) {
		try {
			platformRequest(url);
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}
	}

}
