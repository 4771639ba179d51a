/**
 * Reads integer application properties for a screen position into posX and posY. A coordinate
 * keeps -1 when its property is absent or cannot be parsed. Each key is looked up through the
 * running MIDlet instance, and a value may carry a marker that scales its leading number.
 */
public final class AppConfig implements Layout {
    public static final int baseRate = 120;

    static {
        int[] frameTable = new int[]{
            0, 0, 0, 0, 0, 0, 0, 5, 5, 10, 10, 10, 20, 25, 40, 60, 100, 100, 100, 100, 100, 100
        };
        int[] sizeTable = new int[]{
            85, 110, 100, 84, 86, 115, 130
        };
    }

    private static int fallbackRate = 30;
    public static int posX = -1;
    public static int posY = -1;

    public static void loadProperties() {
        try {
            // Four spellings are tried per coordinate, in this order. Each one that is present
            // overrides the one before, so PX and PY win when several are set.
            posX = readIntProperty("px", posX);
            posY = readIntProperty("py", posY);
            posX = readIntProperty("pX", posX);
            posY = readIntProperty("pY", posY);
            posX = readIntProperty("Px", posX);
            posY = readIntProperty("Py", posY);
            posX = readIntProperty("PX", posX);
            posY = readIntProperty("PY", posY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing property makes getAppProperty return null, so trim throws and the catch returns
     * fallback; non-numeric text ends the same way.
     */
    private static int readIntProperty(String key, int fallback) {
        try {
            String value;
            if ((value = GloftTITA.instance.getAppProperty(key).trim()) == "null") {
                return fallback;
            }
            // Example: "3*BASIC_FRAME_DIFFER" parses 3 and multiplies it by Layout.scaleBase, and
            // "2<<FIXED_PRECISION" gives 2<<8, which is 512. A marker at index 0 is not matched.
            if (value.indexOf("BASIC_FRAME_DIFFER") > 0) {
                return Integer.parseInt(value.substring(0, value.indexOf("*")).trim()) * Layout.scaleBase;
            } else if (value.indexOf("FIXED_PRECISION") > 0) {
                return Integer.parseInt(value.substring(0, value.indexOf("<<")).trim()) << 8;
            } else {
                return Integer.parseInt(value);
            }
        } catch (Exception e) {
            return fallback;
        }
    }
}
