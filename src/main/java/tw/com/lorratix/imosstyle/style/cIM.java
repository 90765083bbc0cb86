package tw.com.lorratix.imosstyle.style;

/**
 * Names of the enumerated style values, as the .dev and .pid files spell them.
 */
public class cIM {

    // slope of an action: 0 grad, 1 step
    private static final String[] SLOPE = { "grad", "step" };

    // cloud direction: 0 up, 1 down, 2 left, 3 right, 4 none
    private static final String[] IM_CLOUD_DIR = { "up", "down", "left", "right", "none" };

    /**
     * An id out of range gives the first name.
     */
    private static String name_of(String[] names, int id) {
        // Any id outside the table, negative ones included, falls back to index 0, so a stray byte
        // still yields a valid name.
        return (id >= 0 && id < names.length) ? names[id] : names[0];
    }

    /**
     * An unknown name gives 0.
     */
    private static int id_of(String[] names, String name) {
        // The match is exact and case-sensitive. A null name matches no entry and gives 0.
        for (int m = 0; m < names.length; m++) {
            if (names[m].equals(name)) return m;
        }
        return 0;
    }

    public static String name_SLOPE(int id) { return name_of(SLOPE, id); }
    public static int id_SLOPE(String name) { return id_of(SLOPE, name); }

    public static String name_IM_CLOUD_DIR(int id) { return name_of(IM_CLOUD_DIR, id); }
    public static int id_IM_CLOUD_DIR(String name) { return id_of(IM_CLOUD_DIR, name); }
}
