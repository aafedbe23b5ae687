/**
 * Pairs each distance unit with a config-file name and a numeric id, and converts between enum,
 * name and id.
 */
public enum SabreDistanceUnits {
    DIST_METERS("Meters", 0),
    DIST_FEET("Feet", 1);

    public String name;
    public int id;
    
    SabreDistanceUnits(String name, int id)  {
        this.name = name; 
        this.id = id; 
    }
    
    // String to SabreDistanceUnits enum conversion
    public static SabreDistanceUnits toUnits(String strMode) {
        // Matching ignores case, so "feet" gives DIST_FEET; any unmatched name falls back to
        // DIST_METERS.
        SabreDistanceUnits units = DIST_METERS;
        for (SabreDistanceUnits m : values()) {
            if (strMode.equalsIgnoreCase(m.name)) {
                units = m;
                break;
            }
        }
        return units;
    }
    
    // int to SabreDistanceUnits enum conversion
    public static SabreDistanceUnits intToUnits(int intMode) {
        // Id 1 gives DIST_FEET; every other id, e.g. 5, gives DIST_METERS.
        SabreDistanceUnits units = DIST_METERS;
        for (SabreDistanceUnits m : values()) {
            if (m.id == intMode) {
                units = m;
                break;
            }
        }
        return units;
    }
    
    // SabreDistanceUnits to String conversion
    public static String toString(SabreDistanceUnits units) {
        return units.name;
    }
    
    // SabreDistanceUnits enum to int conversion
    public int toInt() {
        return id;
    }
}
