/**
 * Holds a default size of 15, an enabled flag that starts false, and three rows of eight rising
 * bound values.
 */
final class GameConfig {
    static final int defaultSize = 15;
    public static boolean enabled = false;
    
    static int[][] levelBounds = {
        { 5, 10, 10, 15, 15, 25, 15, 25 },
        { 25, 35, 40, 50, 65, 85, 65, 85 },
        { 100, 120, 120, 140, 140, 160, 140, 160 }
    };
}
