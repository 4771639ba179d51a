// Stand-in for the maker's promotion module (an ad service, not rebuilt here): see README.
import javax.microedition.lcdui.Graphics;

final class LoadProgress {

    static void draw(Graphics a0) {
        
    }
    static boolean exists() {
        return false;
    }
    static boolean handleAction(int a0) {
        return false;
    }
    static void init(GloftTITA a0, GameScreen a1, int a2, int a3) {
        
    }
    static boolean isAvailable() {
        return false;
    }
    static boolean isExtraLocked() {
        return false;
    }
    static boolean isLiteVersion() {
        return false;
    }
    static boolean isReady() {
        return false;
    }
    static void open() {
        
    }
    static void show(String a0, int a1) {
        
    }
    static void startLoad(String a0, int a1) {
        
    }

}
