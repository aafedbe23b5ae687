/*
 * Keeps five lidar configurations plus device, clock and wifi fields, and saves or loads the lidar
 * settings through a Java properties file. read loads the file, then parses keys such as cfg1mode
 * or cfg2shutter3tPulse1On into the existing SabreLidar and SabreShutter objects, using a default
 * for each missing key. Before parsing it takes a deep clone, and a number that fails to parse
 * swaps the cloned lidar array and rangeOutput back in. write builds the same keys from current
 * values and stores them, so its output reads back through read. Only rangeOutput, version and the
 * listed lidar and shutter fields pass through the file.
 */
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SabreConfig implements Cloneable {
    
    /**
     * Instance constant that sizes the lidar array and bounds every loop over it; file keys run
     * from cfg1 to cfg5.
     */
    public final int NUM_CONFIGS = 5;
    
    /**
     * The constructor fills every slot, and read overwrites these objects' fields in place rather
     * than replacing the objects.
     */
    public SabreLidar[] lidar = new SabreLidar[NUM_CONFIGS];
    
    public boolean rangeOutput;
    
    /**
     * The identity, clock, wifi and shutdown fields are not read or written by the file methods
     * here.
     */
    public String softwareVersion;
    public int softwareID;
    public int bootloaderID;
    public int hardwareID;
    public int softwareChecksum;
    public int serialNumber;
    public long rtcStartTime;
    public long rtcEndTime;
    
    /**
     * Set from the file's version key by a successful read, or to empty text when that key is
     * missing.
     */
    public String version;
    
    public String wifiKey;
    public int wifiChannel;
    public int wifiSecurity;
    public float wifiTimeout;
    public float shutdownVoltage;
    /**
     * Uses the logger named for the Sabre class, so messages land there rather than under this
     * class's name.
     */
    private final static Logger logger = Logger.getLogger(Sabre.class.getName());
    
    /**
     * Filling every slot up front lets read, write and clone dereference lidar[i] without null
     * checks.
     */
    public SabreConfig() {
        for (int i = 0; i < NUM_CONFIGS; i++) {
            lidar[i] = new SabreLidar();
        }
        wifiKey = "";
        wifiChannel = 6;
        wifiSecurity = 0;
    }
    
    // Read config properties file
    public boolean read(String filename) {
        // A file that can't be opened or loaded returns false with no field changed; a missing key
        // just takes its default, so an empty file yields defaults for every configuration.
        Properties config = new Properties();
        
        // try-with-resources closes the stream once load returns; all later parsing works on the
        // in-memory Properties.
        try (FileInputStream in = new FileInputStream(filename)) {
            config.load(in);
        } catch (FileNotFoundException ex) {
            logger.log(Level.INFO, "File not found loading config : " + filename);
            return false;
        } catch (IOException ex) {
            logger.log(Level.INFO, "I/O exception loading config : " + filename);
            return false;
        }
        
        // A deep clone is needed because the loop below writes into the existing lidar and shutter
        // objects; a shallow copy would share them and the rollback would restore nothing.
        SabreConfig before = (SabreConfig) clone();
        try {
            rangeOutput = Boolean.parseBoolean(config.getProperty("rangeOutput", "false"));
            for (int i = 0; i < NUM_CONFIGS; i++) {
                // The key for i = 0 is cfg1mode; an unrecognized mode name maps to a default
                // inside toMode instead of throwing, so only the numeric fields can trigger the
                // rollback.
                lidar[i].mode = SabreMode.toMode(config.getProperty("cfg" + Integer.toString(i + 1) + "mode", "Auto-Range"));
                lidar[i].ioMode = SabreIoMode.toMode(config.getProperty("cfg" + Integer.toString(i + 1) + "ioMode", "Normal"));
                lidar[i].units = SabreDistanceUnits.toUnits(config.getProperty("cfg" + Integer.toString(i + 1) + "units", "Meters"));
                // Float.parseFloat throws NumberFormatException on text like abc, which ends the
                // loop partway and jumps to the rollback.
                lidar[i].sampleRate = Float.parseFloat(config.getProperty("cfg" + Integer.toString(i + 1) + "sampleRate", "0.020"));
                lidar[i].filterTime = Float.parseFloat(config.getProperty("cfg" + Integer.toString(i + 1) + "filterTime", "5.0"));
                lidar[i].detectPercent = Float.parseFloat(config.getProperty("cfg" + Integer.toString(i + 1) + "detectPercent", "0.75"));
                lidar[i].detectDistance = Float.parseFloat(config.getProperty("cfg" + Integer.toString(i + 1) + "detectDistance", "0.020"));
                lidar[i].detectDistanceMin = Float.parseFloat(config.getProperty("cfg" + Integer.toString(i + 1) + "detectDistanceMin", "1.0"));
                lidar[i].detectDistanceMax = Float.parseFloat(config.getProperty("cfg" + Integer.toString(i + 1) + "detectDistanceMax", "2.0"));
                lidar[i].timeout = Float.parseFloat(config.getProperty("cfg" + Integer.toString(i + 1) + "timeout", "1.0"));
                lidar[i].bulbRefresh = Float.parseFloat(config.getProperty("cfg" + Integer.toString(i + 1) + "bulbRefresh", "30.0"));
                lidar[i].bulbOff = Float.parseFloat(config.getProperty("cfg" + Integer.toString(i + 1) + "bulbOff", "0.50"));
                // Integer.parseInt also rejects decimals, so an ledBrightness of 10.5 fails the
                // whole read.
                lidar[i].ledBrightness = Integer.parseInt(config.getProperty("cfg" + Integer.toString(i + 1) + "ledBrightness", "10"));
                lidar[i].continuous = Integer.parseInt(config.getProperty("cfg" + Integer.toString(i + 1) + "continuous", "0"));
                for (int j = 0; j < lidar[i].NUM_SHUTTERS; j++) {
                    // Shutter keys nest both indices: i = 1, j = 2 gives cfg2shutter3mode.
                    lidar[i].shutter[j].mode = SabreShutterMode.toMode(config.getProperty("cfg" + Integer.toString(i + 1) + "shutter" + Integer.toString(j + 1) + "mode", "Trigger"));
                    lidar[i].shutter[j].numPulses = Integer.parseInt(config.getProperty("cfg" + Integer.toString(i + 1) + "shutter" + Integer.toString(j + 1) + "numPulses", "1"));
                    lidar[i].shutter[j].preTrigger = Float.parseFloat(config.getProperty("cfg" + Integer.toString(i + 1) + "shutter" + Integer.toString(j + 1) + "preTrigger", "0.0"));
                    // The default 500E-3 parses to 0.5.
                    lidar[i].shutter[j].tPulse1On = Float.parseFloat(config.getProperty("cfg" + Integer.toString(i + 1) + "shutter" + Integer.toString(j + 1) + "tPulse1On", "500E-3"));
                    lidar[i].shutter[j].tPulse1Off = Float.parseFloat(config.getProperty("cfg" + Integer.toString(i + 1) + "shutter" + Integer.toString(j + 1) + "tPulse1Off", "500E-3"));
                    lidar[i].shutter[j].tPulse2On = Float.parseFloat(config.getProperty("cfg" + Integer.toString(i + 1) + "shutter" + Integer.toString(j + 1) + "tPulse2On", "500E-3"));
                    lidar[i].shutter[j].tPulse2Off = Float.parseFloat(config.getProperty("cfg" + Integer.toString(i + 1) + "shutter" + Integer.toString(j + 1) + "tPulse2Off", "500E-3"));
                }
            }
        } catch (NumberFormatException ex) {
            logger.log(Level.INFO, "Bad number loading config : " + filename);
            // A value that is present but not a number puts back the settings read so far.
            lidar = before.lidar;
            rangeOutput = before.rangeOutput;
            return false;
        }
        // Reached only when every value parsed, so a failed read leaves version as it was.
        version = config.getProperty("version", "");
        return true;
    }

    // Write config properties file
    public boolean write(String filename, String version) {
        // The file is opened, and an existing one truncated, before any property is built; if
        // opening fails, nothing is written and false is returned.
        FileOutputStream out;
        Properties config = new Properties();
        
        try {
            out = new FileOutputStream(filename);
        } catch (FileNotFoundException ex) {
            logger.log(Level.INFO, "File not found writing config: " + filename);
            return false;
        }
        
        // Stores the version argument; write neither uses nor updates the version field.
        config.setProperty("version", version);
        config.setProperty("rangeOutput", Boolean.toString(rangeOutput));
        for (int i = 0; i < NUM_CONFIGS; i++) {
            // Enums are saved by display name, e.g. MODE_AUTO_RANGE as Auto-Range, the form that
            // toMode matches when reading.
            config.setProperty("cfg" + Integer.toString(i + 1) + "mode", SabreMode.toString(lidar[i].mode));
            config.setProperty("cfg" + Integer.toString(i + 1) + "ioMode", SabreIoMode.toString(lidar[i].ioMode));
            config.setProperty("cfg" + Integer.toString(i + 1) + "units", SabreDistanceUnits.toString(lidar[i].units));
            // Float.toString writes 0.5f as 0.5, which Float.parseFloat reads back to the same
            // value.
            config.setProperty("cfg" + Integer.toString(i + 1) + "sampleRate", Float.toString(lidar[i].sampleRate));
            config.setProperty("cfg" + Integer.toString(i + 1) + "filterTime", Float.toString(lidar[i].filterTime));
            config.setProperty("cfg" + Integer.toString(i + 1) + "detectPercent", Float.toString(lidar[i].detectPercent));
            config.setProperty("cfg" + Integer.toString(i + 1) + "detectDistance", Float.toString(lidar[i].detectDistance));
            config.setProperty("cfg" + Integer.toString(i + 1) + "detectDistanceMin", Float.toString(lidar[i].detectDistanceMin));
            config.setProperty("cfg" + Integer.toString(i + 1) + "detectDistanceMax", Float.toString(lidar[i].detectDistanceMax));
            config.setProperty("cfg" + Integer.toString(i + 1) + "timeout", Float.toString(lidar[i].timeout));
            config.setProperty("cfg" + Integer.toString(i + 1) + "bulbRefresh", Float.toString(lidar[i].bulbRefresh));
            config.setProperty("cfg" + Integer.toString(i + 1) + "bulbOff", Float.toString(lidar[i].bulbOff));
            config.setProperty("cfg" + Integer.toString(i + 1) + "ledBrightness", Integer.toString(lidar[i].ledBrightness));
            config.setProperty("cfg" + Integer.toString(i + 1) + "continuous", Integer.toString(lidar[i].continuous));
            for (int j = 0; j < lidar[i].NUM_SHUTTERS; j++) {
                config.setProperty("cfg" + Integer.toString(i + 1) + "shutter" + Integer.toString(j + 1) + "mode", SabreShutterMode.toString(lidar[i].shutter[j].mode));
                config.setProperty("cfg" + Integer.toString(i + 1) + "shutter" + Integer.toString(j + 1) + "numPulses", Integer.toString(lidar[i].shutter[j].numPulses));
                config.setProperty("cfg" + Integer.toString(i + 1) + "shutter" + Integer.toString(j + 1) + "preTrigger", Float.toString(lidar[i].shutter[j].preTrigger));
                config.setProperty("cfg" + Integer.toString(i + 1) + "shutter" + Integer.toString(j + 1) + "tPulse1On", Float.toString(lidar[i].shutter[j].tPulse1On));
                config.setProperty("cfg" + Integer.toString(i + 1) + "shutter" + Integer.toString(j + 1) + "tPulse1Off", Float.toString(lidar[i].shutter[j].tPulse1Off));
                config.setProperty("cfg" + Integer.toString(i + 1) + "shutter" + Integer.toString(j + 1) + "tPulse2On", Float.toString(lidar[i].shutter[j].tPulse2On));
                config.setProperty("cfg" + Integer.toString(i + 1) + "shutter" + Integer.toString(j + 1) + "tPulse2Off", Float.toString(lidar[i].shutter[j].tPulse2Off));
            }
        }
        // Closes the stream after store; store also writes version as a header comment line
        // followed by a timestamp line, both of which load skips.
        try (out) {
            config.store(out, version);
        } catch (FileNotFoundException ex) {
            logger.log(Level.INFO, "File not found storing config: " + filename);
            return false;
        } catch (IOException ex) {
            logger.log(Level.INFO, "I/O exception storing config: " + filename);
            return false;
        }
        
        return true;
    }
    
    @Override
    public Object clone() {
        // Object.clone copies fields only, so the arrays still need separate copies below.
        try {
            SabreConfig cloned;
            cloned = (SabreConfig)super.clone();
            // Deep copy SabreLidar array
            cloned.lidar = cloned.lidar.clone();
            for (int i = 0; i < NUM_CONFIGS; i++) {
                cloned.lidar[i] = (SabreLidar)cloned.lidar[i].clone();
                // Deep copy SabreShutter array
                cloned.lidar[i].shutter = cloned.lidar[i].shutter.clone();
                // Each shutter is cloned after its array is copied, so edits to the clone's
                // shutters leave this object's untouched.
                for (int j = 0; j < lidar[i].NUM_SHUTTERS; j++) {
                    cloned.lidar[i].shutter[j] = (SabreShutter)cloned.lidar[i].shutter[j].clone();
                }
            }
            return cloned;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
