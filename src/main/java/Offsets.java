/**
 * Derives heights from ScreenMetrics.unit once, when the interface initializes; with unit 15 they
 * are 45, 22, 30 and 45.
 */
interface Offsets {
    int tripleHeight = 3 * ScreenMetrics.unit;
    int sesquiHeight = (int)( 1.5F * ScreenMetrics.unit );
    int doubleHeight = 2 * ScreenMetrics.unit;
    int tripleHeightCopy = 3 * ScreenMetrics.unit;
}
