/*
 * Runs the MIDlet lifecycle. The first start builds, initializes and starts the game screen, and
 * later starts only show it again. A pause hides the screen, and destroy saves data once the game
 * state is above 1.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GloftTITA extends MIDlet {
	static GloftTITA instance;
	static GameScreen screen = null;
	
	private static Display display = null;
	
	public GloftTITA() {
		super();
		// AppConfig.readIntProperty reaches getAppProperty through this static reference.
		instance = this;
	}

		public void startApp() {
			if (display == null) {
		        display = Display.getDisplay(this);
		    }
			
			if (screen == null) {
				screen = new GameScreen(this, Display.getDisplay(this));
				screen.init();
				screen.start();
			} else {
				display.setCurrent(screen);
			}
		}

		public void pauseApp() {
			screen.hideNotify();
		}

		public void destroyApp(boolean unconditional) {
			if(screen != null && GameScreen.gameState > 1) {
				screen.syncSaveData(true);
			}
			notifyDestroyed();
		}
}
