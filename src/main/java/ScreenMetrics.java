/**
 * Holds mutable screen dimensions, 176 by 220 by default, and a base unit of 15.
 */
final class ScreenMetrics {
    public static int width = 176;
    public static int height = 220;
    public static int unit = 15;
}
