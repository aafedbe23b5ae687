/*
 * Checks SabreConfig's settings file through files in a JUnit temporary directory, and the name
 * and id lookups of the mode and unit types. A failed read must leave the object as it was. A file
 * with no keys must reset the read fields to their fallbacks rather than keep what the object
 * held. A write followed by a read into a fresh object must bring each slot's and each shutter's
 * values back to the same place.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The settings file and the names and ids of the settings.
 */
class SabreConfigTest {
    
    /**
     * For an instance field, JUnit makes a new directory for each test and removes it afterwards,
     * so file names can repeat across tests.
     */
    @TempDir
    Path dir;
    
    @Test
    void aMissingFileIsRefusedAndChangesNothing() {
        // The preset 0.5 shows that read returns false before any field is touched. Version stays
        // null rather than becoming empty.
        SabreConfig config = new SabreConfig();
        config.lidar[0].sampleRate = 0.5f;
        assertFalse(config.read(dir.resolve("missing.properties").toString()));
        assertEquals(0.5f, config.lidar[0].sampleRate);
        assertNull(config.version);
    }
    
    @Test
    void missingKeysTakeTheirFallBacks() throws Exception {
        Path empty = Files.createFile(dir.resolve("empty.properties"));
        SabreConfig config = new SabreConfig();
        // Window and true are set first so the test can see an empty file overwrite them: mode
        // falls back to Auto-Range, rangeOutput to false, and version to an empty string.
        config.lidar[3].mode = SabreMode.MODE_WINDOW;
        config.rangeOutput = true;
        assertTrue(config.read(empty.toString()));
        assertEquals(SabreMode.MODE_AUTO_RANGE, config.lidar[3].mode);
        assertEquals(0.75f, config.lidar[3].detectPercent);
        assertEquals(10, config.lidar[3].ledBrightness);
        assertEquals(0.5f, config.lidar[3].shutter[2].tPulse2Off);
        assertFalse(config.rangeOutput);
        assertEquals("", config.version);
    }
    
    @Test
    void slotAndShutterKeysDoNotCross() {
        SabreConfig config = new SabreConfig();
        // Every slot gets a distinct sample rate i+1 and mode i % 4, and each shutter j gets the
        // count 10*i + j. For example, slot 2 shutter 1 holds 21, so a key that mixed up slots or
        // shutters would read back a wrong number.
        for (int i = 0; i < config.NUM_CONFIGS; i++) {
            config.lidar[i].sampleRate = i + 1;
            config.lidar[i].mode = SabreMode.intToMode(i % 4);
            for (int j = 0; j < 3; j++) {
                config.lidar[i].shutter[j].numPulses = 10 * i + j;
            }
        }
        String file = dir.resolve("slots.properties").toString();
        // The second argument is stored as the file's version and comes back in read.version.
        assertTrue(config.write(file, "v1"));
        SabreConfig read = new SabreConfig();
        assertTrue(read.read(file));
        for (int i = 0; i < config.NUM_CONFIGS; i++) {
            assertEquals(i + 1, read.lidar[i].sampleRate);
            assertEquals(SabreMode.intToMode(i % 4), read.lidar[i].mode);
            for (int j = 0; j < 3; j++) {
                assertEquals(10 * i + j, read.lidar[i].shutter[j].numPulses);
            }
        }
        assertEquals("v1", read.version);
    }
    
    @Test
    void anUnknownNameOrIdFallsBackToTheFirstValue() {
        // Each lookup given an unknown name, or an id it does not map, returns the type's first
        // value instead of failing.
        assertEquals(SabreMode.MODE_AUTO_RANGE, SabreMode.toMode("Sideways"));
        assertEquals(SabreMode.MODE_AUTO_RANGE, SabreMode.intToMode(7));
        assertEquals(SabreIoMode.IO_MODE_NORMAL, SabreIoMode.toMode("Sideways"));
        assertEquals(SabreIoMode.IO_MODE_NORMAL, SabreIoMode.intToMode(-1));
        assertEquals(SabreShutterMode.SHUTTER_MODE_TRIGGER, SabreShutterMode.toMode("Sideways"));
        assertEquals(SabreShutterMode.SHUTTER_MODE_TRIGGER, SabreShutterMode.intToMode(2));
        assertEquals(SabreDistanceUnits.DIST_METERS, SabreDistanceUnits.toUnits("Sideways"));
        assertEquals(SabreDistanceUnits.DIST_METERS, SabreDistanceUnits.intToUnits(2));
    }
}
