/**
 * Holds one lidar configuration: mode, I/O mode, units, timing and detection values, and three
 * shutter settings, each created in the constructor so none is null.
 */
public class SabreLidar implements Cloneable {
    
    /**
     * Sets the shutter array length; SabreConfig loops to this bound when reading, writing and
     * cloning.
     */
    public final int NUM_SHUTTERS = 3;
    
    public SabreShutter[] shutter = new SabreShutter[NUM_SHUTTERS];
    public SabreMode mode;
    public SabreIoMode ioMode;
    public SabreDistanceUnits units;
    public float sampleRate;
    public float filterTime;
    public float detectPercent;
    public float detectDistance;
    public float detectDistanceMin;
    public float detectDistanceMax;
    public float timeout;
    public float bulbRefresh;
    public float bulbOff;
    public float shotMax;
    public float shotTime;
    public float shotTimeout;
    public int ledBrightness;
    public int continuous;
    public float sensitivity;
    
    public SabreLidar() {
        for (int i = 0; i < NUM_SHUTTERS; i++) shutter[i] = new SabreShutter();
        mode = SabreMode.MODE_AUTO_RANGE;
        ioMode = SabreIoMode.IO_MODE_NORMAL;
        units = SabreDistanceUnits.DIST_METERS;
    }
    
    @Override
    public Object clone() {
        try {
            // Object.clone copies fields only, so the copy shares this shutter array;
            // SabreConfig.clone replaces it with cloned shutters.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
