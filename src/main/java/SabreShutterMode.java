/**
 * Names the two shutter modes with their file names and ids, and converts among enum, name and id.
 */
public enum SabreShutterMode {
    SHUTTER_MODE_TRIGGER("Trigger", 0),
    SHUTTER_MODE_BULB("Bulb", 1);

    private String name;
    private int id;
    
    SabreShutterMode(String name, int id)  {
        this.name = name; 
        this.id = id; 
    }
    
    // String to SabreShutterMode enum conversion
    public static SabreShutterMode toMode(String strMode) {
        // Matching ignores case, so "bulb" gives SHUTTER_MODE_BULB; any other text gives
        // SHUTTER_MODE_TRIGGER.
        SabreShutterMode mode = SHUTTER_MODE_TRIGGER;
        for (SabreShutterMode m : values()) {
            if (strMode.equalsIgnoreCase(m.name)) {
                mode = m;
                break;
            }
        }
        return mode;
    }
    
    // SabreShutterMode enum to int conversion
    public int toInt() {
        return id;
    }
    
    // int to SabreShutterMode enum conversion
    public static SabreShutterMode intToMode(int intMode) {
        // Id 1 gives SHUTTER_MODE_BULB; any other id, including negatives, gives
        // SHUTTER_MODE_TRIGGER.
        SabreShutterMode mode = SHUTTER_MODE_TRIGGER;
        for (SabreShutterMode m : values()) {
            if (m.id == intMode) {
                mode = m;
                break;
            }
        }
        return mode;
    }
    
    // SabreShutterMode to String conversion
    public static String toString(SabreShutterMode mode) {
        return mode.name;
    }
}
