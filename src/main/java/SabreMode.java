/**
 * Lists the four lidar modes, each with the name SabreConfig stores in files and an integer id,
 * and converts among enum, name and id.
 */
public enum SabreMode {
    MODE_AUTO_RANGE("Auto-Range", 0),
    MODE_MANUAL("Manual", 1),
    MODE_WINDOW("Window", 2),
    MODE_TIMELAPSE("Timelapse", 3);
    
    private String name;
    private int id;
    
    SabreMode(String name, int id)  {
        this.name = name; 
        this.id = id; 
    }
    
    // String to SabreMode enum conversion
    public static SabreMode toMode(String strMode) {
        // Matching ignores case, so "window" gives MODE_WINDOW; unknown text such as "Auto"
        // returns MODE_AUTO_RANGE.
        SabreMode mode = MODE_AUTO_RANGE;
        for (SabreMode m : values()) {
            if (strMode.equalsIgnoreCase(m.name)) {
                mode = m;
                break;
            }
        }
        return mode;
    }
    
    // SabreMode enum to int conversion
    public int toInt() {
        return id;
    }
    
    // int to SabreMode enum conversion
    public static SabreMode intToMode(int intMode) {
        // Ids 0 to 3 map in declaration order; any other id falls back to MODE_AUTO_RANGE.
        SabreMode mode = MODE_AUTO_RANGE;
        for (SabreMode m : values()) {
            if (m.id == intMode) {
                mode = m;
                break;
            }
        }
        return mode;
    }
    
    // SabreMode to String conversion
    public static String toString(SabreMode mode) {
        return mode.name;
    }
}
