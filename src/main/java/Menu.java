import javax.microedition.lcdui.Graphics;

final class Menu {

    Sprite map;

    int getX() {
        return 0;
    }

    int getY() {
        return 0;
    }

    int getFrame() {
        return 0;
    }

    void setFrame(int frame) {
    }

    Menu(Sprite a0, int a1, int a2) {
    }
    static void allocateSounds(int a0) {
        
    }
    void draw() {
        
    }
    void drawAt() {
        
    }
    static void drawLayer(Graphics a0, int a1) {
        
    }
    void frameCount() {
        
    }
    static void free(int a0) {
        
    }
    int getAnimation() {
        return 0;
    }
    static int getItemWidth(int a0) {
        return 0;
    }
    static int getSound(int a0) {
        return 0;
    }
    static void init(int a0, int a1, int a2, int a3) {
        
    }
    boolean isDone() {
        return false;
    }
    boolean isFinished() {
        return false;
    }
    static boolean isLoaded(int a0) {
        return false;
    }
    static boolean isPlaying(int a0) {
        return false;
    }
    static void loadSound(String a0, int a1, boolean a2) {
        
    }
    static void loadSoundEx(String a0, int a1, boolean a2, int a3) {
        
    }
    static void play(int a0, int a1, int a2, int a3, int a4) {
        
    }
    static void reset(int a0) {
        
    }
    static void resetAll() {
        
    }
    void restartAnimation(int a0, int a1, boolean a2) {
        
    }
    void setAnimation(int a0, int a1) {
        
    }
    void setAnimationId(int a0) {
        
    }
    static void setLayer(int a0, byte[] a1, byte[] a2, byte[] a3, Sprite a4, boolean a5, int a6, int a7, int a8) {
        
    }
    static void setLayer(int a0, int a1) {
        
    }
    static void setLayerPosition(int a0, int a1, int a2) {
        
    }
    static void setMasterVolume(int a0) {
        
    }
    void setPosition(int a0, int a1) {
        
    }
    static void setSelection(int a0) {
        
    }
    static void setSoundParam(int a0, int a1) {
        
    }
    static void setVolume(int a0, int a1) {
        
    }
    static void stop(int a0) {
        
    }
    static void stopChannel(int a0) {
        
    }
    static void stopSound(int a0) {
        
    }
    static void suspend() {
        
    }
    static void tickMenu() {
        
    }
    void update(int a0) {
        
    }

}
