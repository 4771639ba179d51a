// Stand-in for the maker's promotion module (an ad service for its other games, not rebuilt here; see
// README): it is always there, shows the message it is given, and ends on back or select. No network.
import javax.microedition.lcdui.Graphics;

final class LoadProgress {

    private static int width, height;
    private static String message = "";

    static void draw(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setColor(0xffffff);
        g.drawString(message, width / 2, height / 2, Graphics.HCENTER | Graphics.BASELINE);
    }
    static boolean exists() {
        return true;
    }
    static boolean handleAction(int action) {
        return action == 25 || action == 26;
    }
    static void init(GloftTITA midlet, GameScreen canvas, int w, int h) {
        width = w;
        height = h;
    }
    static boolean isAvailable() {
        return true;
    }
    static boolean isExtraLocked() {
        return false;
    }
    static boolean isLiteVersion() {
        return false;
    }
    static boolean isReady() {
        return true;
    }
    static void open() {
        message = "";
    }
    static void show(String text, int a1) {
        message = text;
    }
    static void startLoad(String text, int a1) {
        message = text;
    }

}
