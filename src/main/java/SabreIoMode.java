/**
 * Names the six I/O modes, each with the display name used in config files and an integer id, and
 * converts among enum, name and id.
 */
public enum SabreIoMode {
    IO_MODE_NORMAL("Normal", 0),
    IO_MODE_XBEAM_BOTH("Cross-Beam", 1),
    IO_MODE_XBEAM_ATOB("A->B", 2),
    IO_MODE_XBEAM_BTOA("B->A", 3),
    IO_MODE_BULB("Bulb", 4),
    IO_MODE_XBEAM_EITHER("A|B", 5);
    
    private String name;
    private int id;
    
    SabreIoMode(String name, int id)  {
        this.name = name; 
        this.id = id; 
    }
    
    // String to SabreIoMode enum conversion
    public static SabreIoMode toMode(String strMode) {
        // Matching ignores case, so "a->b" gives IO_MODE_XBEAM_ATOB; any unmatched text gives
        // IO_MODE_NORMAL, so a typo reads the same as Normal.
        SabreIoMode mode = IO_MODE_NORMAL;
        for (SabreIoMode m : values()) {
            if (strMode.equalsIgnoreCase(m.name)) {
                mode = m;
                break;
            }
        }
        return mode;
    }
    
    // SabreIoMode enum to int conversion
    public int toInt() {
        return id;
    }
    
    // int to SabreIoMode enum conversion
    public static SabreIoMode intToMode(int intMode) {
        // Ids 0 to 5 map in declaration order; any other id, e.g. 9, falls back to IO_MODE_NORMAL.
        SabreIoMode mode = IO_MODE_NORMAL;
        for (SabreIoMode m : values()) {
            if (m.id == intMode) {
                mode = m;
                break;
            }
        }
        return mode;
    }
    
    // SabreIoMode to String conversion
    public static String toString(SabreIoMode mode) {
        return mode.name;
    }
}
