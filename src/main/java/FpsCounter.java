/*
 * Draws a running frames-per-second readout as white text on a black box, recomputing the rate
 * from a frame count once more than a second has passed. It must be called once per painted frame
 * for the count to mean anything.
 */
import javax.microedition.lcdui.Graphics;

final class FpsCounter {
	private static int fps;
	private static int frameCounter;
	private static long lastSampleTime;
	private static String[] labels = new String[] {
		"total", "updt", "pnt", "prept", "mg", "fire", "mpa", "mpi", "act",
		"tp", "intfc", "oth", "mpa2", "oht2", "mpa1", "mpa2", "mpa3"
    };
	private static int labelCount = labels.length;

	// Draws the frames-per-second counter in the top-left corner, updated once a second.
	static void drawFps(Graphics g) {
        
            frameCounter++;
            
            long now = System.currentTimeMillis();
            if (now - lastSampleTime > 1000L)
            {
                // The rate is frames over elapsed milliseconds, scaled to one second: 45 frames in
                // 1500 ms gives 1000*45/1500 = 30.
                fps = 1000 * frameCounter/((int) (now - lastSampleTime));
                lastSampleTime = now;
                frameCounter = 0;
            }
            GraphicsUtil.setColor(0);
            GraphicsUtil.fillRect(g, 0, 0, 100, 20);
            GraphicsUtil.setColor(0xffffff);
            g.drawString("FPS : " + fps, 5, 5, Graphics.TOP|Graphics.LEFT);	
	}
}
