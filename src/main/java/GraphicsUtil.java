import java.io.InputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

abstract class GraphicsUtil extends Canvas implements Layout, Runnable {

    GraphicsUtil(Object midlet, Object display) {
    }

    public abstract void reset();

    public void run() {
    }

    protected void paint(Graphics g) {
    }

    static int activeGraphics;
    static InputStream archiveStream;
    static boolean bufferedMode;
    static Graphics bufferGraphics;
    static int bufferHeight;
    static Image bufferImage;
    static int bufferWidth;
    static int bufferX;
    static int bufferY;
    static Graphics currentGraphics;
    static int drawMode;
    static int eventFlags;
    static int frameDelta;
    static int frameTick;
    static int lastRgbHeight;
    static int lastRgbWidth;
    static Graphics mainGraphics;
    static boolean needsRepaint;
    static int overlayMode;
    static byte[][] packEntries;
    static InputStream packStream;
    static int[] sharedPalette;
    static int[][] slotTables;
    static int stateFlags;
    static byte[][] tableData;
    static int[] tableIds;
    static int[][] tableOffsets;
    static int[] tableSizes;
    static String[][] tableStrings;
    static int ticks;
    static boolean transformedHasAlpha;
    static int transformedHeight;
    static int transformedWidth;
    static int viewHeight;
    static int viewWidth;
    static int abs(int a0) {
        return 0;
    }
    static void activateTable(int a0) {
        
    }
    static void beginProfile(String a0) {
        
    }
    static void clearArea(Graphics a0, int a1, int a2, int a3, int a4) {
        
    }
    static void clearRect(Graphics a0, int a1, int a2, int a3, int a4) {
        
    }
    static void clearRect(int a0, int a1, int a2, int a3, int a4) {
        
    }
    static void clipScreen(int a0, int a1, int a2, int a3) {
        
    }
    static void closeArchive() {
        
    }
    static void closePack() {
        
    }
    static void closeResource() {
        
    }
    static int cos(int a0) {
        return 0;
    }
    static Image createBlankImage(int a0, int a1) {
        return null;
    }
    static Image createImage(byte[] a0, int a1, int a2) {
        return null;
    }
    static Image createRgbImage(int[] a0, int a1, int a2, boolean a3) {
        return null;
    }
    static void drawAlphaRect(Graphics a0, int a1, int a2, int a3, int a4, int a5) {
        
    }
    static void drawArc(Graphics a0, int a1, int a2, int a3, int a4, int a5, int a6) {
        
    }
    static void drawLine(Graphics a0, int a1, int a2, int a3, int a4) {
        
    }
    static void drawRect(Graphics a0, int a1, int a2, int a3, int a4) {
        
    }
    static void drawRegion(Image a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8) {
        
    }
    static void drawRgb(Graphics a0, int[] a1, int a2, int a3, int a4, int a5, int a6, int a7, boolean a8, boolean a9, int a10) {
        
    }
    static void drawRgb(int a0, int[] a1, int a2, int a3, int a4, int a5, int a6, int a7, boolean a8) {
        
    }
    static void drawRgb(Graphics a0, int[] a1, int a2, int a3, int a4, int a5, int a6, int a7, boolean a8, boolean a9, int a10, int a11, boolean a12) {
        
    }
    static void drawRgb(Graphics a0, int[] a1, int a2, int a3, int a4, int a5, int a6, int a7, boolean a8) {
        
    }
    static void drawRgb(Graphics a0, int[] a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, boolean a9, int a10, int a11, boolean a12) {
        
    }
    static void drawWithBoxes(Graphics a0, int a1, int a2, int a3, int a4, int a5) {
        
    }
    static void endProfile() {
        
    }
    static int entrySize(int a0) {
        return 0;
    }
    static void error() {
        
    }
    static void fillAlpha(Graphics a0, int a1, int a2, int a3, int a4, int a5) {
        
    }
    static void fillAlphaRect(Graphics a0, int a1, int a2, int a3, int a4) {
        
    }
    static void fillArc(Graphics a0, int a1, int a2, int a3, int a4, int a5, int a6) {
        
    }
    static void fillArgbRect(Graphics a0, int a1, int a2, int a3, int a4) {
        
    }
    static void fillGradientRect(Graphics a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7) {
        
    }
    static void fillRect(Graphics a0, int a1, int a2, int a3, int a4) {
        
    }
    static void fillTriangle(Graphics a0, int a1, int a2, int a3, int a4, int a5, int a6) {
        
    }
    static int getClipHeight(Graphics a0) {
        return 0;
    }
    static int getClipHeight(int a0) {
        return 0;
    }
    static int getClipWidth(Graphics a0) {
        return 0;
    }
    static int getClipWidth(int a0) {
        return 0;
    }
    static int getClipX(Graphics a0) {
        return 0;
    }
    static int getClipX(int a0) {
        return 0;
    }
    static int getClipY(Graphics a0) {
        return 0;
    }
    static int getClipY(int a0) {
        return 0;
    }
    static int getDisplayColor(int a0) {
        return 0;
    }
    static Graphics getGraphics(Image a0) {
        return null;
    }
    static String getLocalized(int a0, int a1) {
        return null;
    }
    static short[] getResourceData(int a0) {
        return null;
    }
    static void getRgb(Image a0, int[] a1, int a2, int a3, int a4, int a5, int a6, int a7) {
        
    }
    static int getScreenHeight() {
        return 0;
    }
    static int getScreenWidth() {
        return 0;
    }
    static int getSetting(int a0, int a1) {
        return 0;
    }
    static String getString(int a0) {
        return null;
    }
    static int getTransformMode() {
        return 0;
    }
    void init() {
        
    }
    static boolean isSettingEnabled(int a0) {
        return false;
    }
    static byte[] loadData(int a0) {
        return null;
    }
    static void loadFontResource(String a0) {
        
    }
    static int loadTable(InputStream a0) {
        return 0;
    }
    static int loadTable(int a0) {
        return 0;
    }
    static void openArchive(String a0) {
        
    }
    static void openPack(String a0) {
        
    }
    static void openResource(String a0) {
        
    }
    static InputStream openStream(String a0) {
        return null;
    }
    static void prepareTable(int a0) {
        
    }
    static int[] prepareTransformed(Graphics a0, int[] a1, int a2, int a3, int a4, int a5, int a6, boolean a7, boolean a8) {
        return null;
    }
    static int[] prepareTransformed(Graphics a0, Image a1, int a2, int a3, int a4, int a5, int a6, boolean a7, boolean a8) {
        return null;
    }
    static int[] prepareTransformed(Graphics a0, byte[] a1, int[] a2, int a3, int a4, int a5, int a6, int a7, boolean a8, boolean a9) {
        return null;
    }
    static int randomBetween(int a0, int a1) {
        return 0;
    }
    static void readBytes(byte[] a0, int a1, int a2) {
        
    }
    static byte[] readEntry(int a0) {
        return null;
    }
    static int[] readObject(int a0) {
        return null;
    }
    static int readStreamInt() {
        return 0;
    }
    static int readWord(byte[] a0, int a1) {
        return 0;
    }
    static void resetSlot(int a0) {
        
    }
    static void selectEntry(int a0) {
        
    }
    static void setAlphaColor(int a0) {
        
    }
    static void setArgbColor(int a0) {
        
    }
    static void setClip(Graphics a0, int a1, int a2, int a3, int a4) {
        
    }
    static void setClip(int a0, int a1, int a2, int a3) {
        
    }
    static void setClipCorners(int a0, int a1, int a2, int a3) {
        
    }
    static void setClipRect(Graphics a0, int a1, int a2, int a3, int a4) {
        
    }
    static void setColor(int a0) {
        
    }
    static void setGraphicsClip(Graphics a0, int a1, int a2, int a3, int a4) {
        
    }
    static void setKeyMapping(boolean a0, int a1, int a2) {
        
    }
    static void setMode(int a0) {
        
    }
    static boolean shouldClip(Graphics a0) {
        return false;
    }
    static int sin(int a0) {
        return 0;
    }
    void start() {
        
    }
    static int toAngleIndex(int a0) {
        return 0;
    }
    static int[] transformRgb(Object a0, int[] a1, int a2, int a3, int a4, int a5, int a6, boolean a7, boolean a8, boolean a9) {
        return null;
    }
    static void warn() {
        
    }
    static void writeByte(byte[] a0, int a1, byte a2) {
        
    }

}
