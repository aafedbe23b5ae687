/*
 * Checks one SabreConfigTab on its own. Each tab gets a listener that ignores every event and a
 * null link, so nothing reaches a device. The tests find fields by their label with
 * SabreTest.beside and type into them. They then call GetConfig or SetConfig and compare the slot
 * in a SabreConfig with the text shown. They cover fallbacks and floors for bad input, the
 * percent-to-fraction scaling of detection, reading back under a comma locale, which fields each
 * mode enables, and which tabs keep a fixed mode.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;

import org.junit.jupiter.api.Test;

/**
 * The rules of one settings tab, on tabs of their own that no device is behind.
 */
class SabreConfigTabTest {
    
    /**
     * The index chooses the slot the tab reads and writes: tab(2) works on config.lidar[2], and
     * tabs 0 and 1 are the Auto-Range and Manual slots.
     */
    private SabreConfigTab tab(int index) {
        return new SabreConfigTab(index, (type, data, close) -> { }, null);
    }
    
    private JFormattedTextField field(SabreConfigTab tab, String label) {
        return SabreTest.beside(tab, label, JFormattedTextField.class);
    }
    
    @Test
    void inputFallsBackWhenItDoesNotParseAndIsRaisedToItsFloor() {
        SabreConfigTab tab = tab(2);
        // Text that does not parse falls back: after GetConfig the slot holds 5.0 and the field
        // has been rewritten as 5.00.
        field(tab, "Filter Time:").setText("abc");
        // A field being retyped keeps its text until it is committed.
        field(tab, "Sample Rate:").setText("");
        assertEquals("", field(tab, "Sample Rate:").getText());
        // Zero and small or negative values are raised to a floor. Sample rate 0 is stored as
        // 0.01. Detection 0.5 percent would be the fraction 0.005 and is also stored as 0.01. A
        // pulse count of -3 becomes 1.
        field(tab, "Sample Rate:").setText("0");
        field(tab, "Detection %:").setText("0.5");
        field(tab, "# pics:").setText("-3");
        // A review timeout of 1 is raised to 5.0.
        field(tab, "Review Timeout:").setText("1");
        SabreConfig config = new SabreConfig();
        // GetConfig copies each field into slot 2 and also rewrites the fields that fell back, as
        // the 5.00 check after it shows.
        tab.GetConfig(config);
        assertEquals(5.0f, config.lidar[2].filterTime);
        assertEquals("5.00", field(tab, "Filter Time:").getText());
        assertEquals(0.01f, config.lidar[2].sampleRate);
        assertEquals(0.01f, config.lidar[2].detectPercent);
        // The # pics and Review Timeout fields land in shutter 0 of the slot.
        assertEquals(1, config.lidar[2].shutter[0].numPulses);
        assertEquals(5.0f, config.lidar[2].shutter[0].timeout);
    }
    
    @Test
    void detectionIsShownAsAPercentAndStoredAsAFraction() {
        // SetConfig shows the fraction 0.4 as 40.00. GetConfig divides by 100 again, so the slot's
        // 0 becomes 0.4, compared with a small tolerance because the value went through text.
        SabreConfigTab tab = tab(3);
        SabreConfig config = new SabreConfig();
        config.lidar[3].detectPercent = 0.4f;
        tab.SetConfig(config);
        assertEquals("40.00", field(tab, "Detection %:").getText());
        config.lidar[3].detectPercent = 0;
        tab.GetConfig(config);
        assertEquals(0.4f, config.lidar[3].detectPercent, 1e-6f);
    }
    
    @Test
    void fieldsReadBackTheirOwnTextWhereTheLocaleWritesADecimalComma() {
        // The default locale is shared by the whole test run, so it is restored in finally, or
        // later tests would format with a decimal comma.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            SabreConfigTab tab = tab(2);
            SabreConfig config = new SabreConfig();
            config.lidar[2].filterTime = 2.5f;
            // The round trip of 2.5 passes only if the tab parses its text with the same locale
            // format it used to write it.
            tab.SetConfig(config);
            config.lidar[2].filterTime = 0;
            tab.GetConfig(config);
            assertEquals(2.5f, config.lidar[2].filterTime);
        } finally {
            Locale.setDefault(locale);
        }
    }
    
    @Test
    void modeAndIoModeAndAlwaysOnEnableTheFieldsThatApply() {
        // Tab 4 starts with Detection % enabled and Trigger Distance disabled. Choosing Manual
        // reverses both and hides the Start button.
        SabreConfigTab tab = tab(4);
        JComboBox mode = SabreTest.beside(tab, "Mode:", JComboBox.class);
        JComboBox ioMode = SabreTest.beside(tab, "I/O Mode:", JComboBox.class);
        assertTrue(field(tab, "Detection %:").isEnabled());
        assertFalse(field(tab, "Trigger Distance:").isEnabled());
        mode.setSelectedItem("Manual");
        assertTrue(field(tab, "Trigger Distance:").isEnabled());
        assertFalse(field(tab, "Filter Time:").isEnabled());
        assertFalse(SabreTest.button(tab, "Start").isVisible());
        
        // Among the I/O modes tried, only A->B enables Timeout. Bulb enables Bulb Refresh and
        // disables # pics.
        assertFalse(field(tab, "Timeout:").isEnabled());
        ioMode.setSelectedItem("A->B");
        assertTrue(field(tab, "Timeout:").isEnabled());
        ioMode.setSelectedItem("Bulb");
        assertFalse(field(tab, "Timeout:").isEnabled());
        assertTrue(field(tab, "Bulb Refresh:").isEnabled());
        assertFalse(field(tab, "# pics:").isEnabled());
        // In Timelapse the pulse settings stay in use with Bulb.
        mode.setSelectedItem("Timelapse");
        assertFalse(field(tab, "Bulb Refresh:").isEnabled());
        assertTrue(field(tab, "# pics:").isEnabled());
        
        // doClick toggles Always On from its initial state, which enables Review Timeout.
        assertFalse(field(tab, "Review Timeout:").isEnabled());
        SabreTest.beside(tab, "Always On:", JCheckBox.class).doClick();
        assertTrue(field(tab, "Review Timeout:").isEnabled());
    }
    
    @Test
    void theAutoRangeAndManualTabsKeepTheirMode() {
        // Slot 1 is preset to Window so a kept value would show. The loop runs GetConfig from tabs
        // 0, 1 and 2, each into its own slot.
        SabreConfig config = new SabreConfig();
        config.lidar[1].mode = SabreMode.MODE_WINDOW;
        for (int i = 0; i < 3; i++) {
            tab(i).GetConfig(config);
        }
        // Whatever the slots held, tab 0 writes Auto-Range and tab 1 writes Manual. Tab 1's mode
        // box is disabled while a user tab's is enabled.
        assertEquals(SabreMode.MODE_AUTO_RANGE, config.lidar[0].mode);
        assertEquals(SabreMode.MODE_MANUAL, config.lidar[1].mode);
        assertFalse(SabreTest.beside(tab(1), "Mode:", JComboBox.class).isEnabled());
        assertTrue(SabreTest.beside(tab(2), "Mode:", JComboBox.class).isEnabled());
    }
}
