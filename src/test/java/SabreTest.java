/*
 * Drives the whole program as a user would: LidarDevice plays the device on the network,
 * Sabre.main opens the real window, and the tests click, type and read labels. One device, one
 * window and its one link serve every test. A test that changes the firmware level or range output
 * therefore puts it back in finally. Every touch of a Swing component goes through edt, and waits
 * poll with await. The button, label, tab and beside helpers find controls by their visible text.
 * One test starts a second JVM through this class's main to check that closing the window ends the
 * program.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program as a user runs it, against the device stand-in. The link uses fixed ports, so one
 * window and one stand-in serve the whole run.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SabreTest {
    
    /**
     * Static so the one device and window last across tests, since JUnit makes a new test instance
     * for each method.
     */
    static LidarDevice device;
    static Sabre window;
    /**
     * A static TempDir is created once for the class and shared by the open and save tests.
     */
    @TempDir
    static Path dir;
    
    @BeforeAll
    static void start() throws Throwable {
        // A link closed while it still waits for the device gives up its port.
        SabreComm closed = new SabreComm((type, data, close) -> { });
        // The pause lets the link start waiting before it is closed. Opening a ServerSocket on
        // 24870 afterwards throws if that port is still bound, which fails the setup.
        Thread.sleep(1000);
        closed.close();
        new ServerSocket(24870).close();
        device = new LidarDevice();
        device.start();
        // Sabre.main only queues the window's creation on the Swing thread, so frame() is polled
        // until the window shows.
        Sabre.main(new String[0]);
        await(() -> frame() != null);
        window = (Sabre) frame();
        // Setup ends only once the status line reads connected, so every test starts with a live
        // link.
        await(() -> label("Device connected").length() > 0);
    }
    
    @Test
    @Order(1)
    void connectsAndReadsTheDeviceAtOnce() throws Throwable {
        // Order(1) runs this before the other tests. The message comes from the read that the
        // connect timer starts when the link first turns connected.
        await(() -> label("Device connected").contains("Read from device, software Stand-in firmware 103"));
        // The tab starts at 2.00; the stand-in holds 0.02.
        assertEquals("0.02", edt(() -> text(tab("Auto-Range"), "Trigger Distance:")));
    }
    
    @Test
    void showsFiveTabsInSlotOrder() throws Throwable {
        JTabbedPane pane = edt(() -> all(window, JTabbedPane.class).get(0));
        String[] titles = new String[pane.getTabCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = pane.getTitleAt(i);
        }
        assertArrayEquals(new String[] { "Auto-Range", "Manual", "User 1", "User 2", "User 3" }, titles);
        // all searches the whole component tree, so it finds the five tabs even though each one
        // sits inside a scroll pane.
        assertEquals(5, all(pane, SabreConfigTab.class).size());
    }
    
    @Test
    void readButtonFillsTheTabsFromTheDevice() throws Throwable {
        // The link's setters are called directly, off the Swing thread, to change the device
        // behind the window's back. Slot 2 is the User 1 tab.
        assertTrue(window.comm.setSampleRate(2, 0.4f).success);
        // A 63-character key: ten digits repeated six times, then three letters.
        String key = "0123456789".repeat(6) + "abc";
        assertTrue(window.comm.setWifiKey(key).success);
        // The read runs inside the button's handler, and edt waits for that handler, so the checks
        // after it need no polling.
        edt(() -> click(window, "Read"));
        assertEquals("0.40", edt(() -> text(tab("User 1"), "Sample Rate:")));
        assertEquals(key, window.config.wifiKey);
        assertTrue(edt(() -> label("Device connected")).contains("software Stand-in firmware 103"));
    }
    
    @Test
    void editingTheModeEnablesItsFieldsAndMarksTheWindowChanged() throws Throwable {
        // Everything runs in one Swing task, so the connect timer cannot fire between the read
        // that clears the changed mark and the checks.
        edt(() -> {
            SabreConfigTab tab = tab("User 2");
            click(window, "Read");
            assertFalse(window.getTitle().contains("changed"));
            // Choosing Window enables the distance range and disables Trigger Distance, and the
            // tab's change event puts the changed mark in the title.
            beside(tab, "Mode:", JComboBox.class).setSelectedItem("Window");
            assertTrue(beside(tab, "Distance Min:", JFormattedTextField.class).isEnabled());
            assertFalse(beside(tab, "Trigger Distance:", JFormattedTextField.class).isEnabled());
            assertTrue(window.getTitle().contains("changed"));
            return null;
        });
    }
    
    @Test
    void writeButtonSendsTheTabsToTheDevice() throws Throwable {
        edt(() -> {
            // Text set directly is read by GetConfig when Write gathers the tabs. User 2 is slot
            // 3.
            beside(tab("User 2"), "Sample Rate:", JFormattedTextField.class).setText("0.70");
            return click(window, "Write");
        });
        assertTrue(edt(() -> label("Device connected")).contains("Written to device"));
        // getSampleRate(3) reads back what Write sent to the User 2 slot, once writeConfig and
        // saveSettings both succeeded.
        assertEquals(0.7f, window.comm.getSampleRate(3).f);
    }
    
    @Test
    void openFillsTheTabsFromAFile() throws Throwable {
        // A missing file is tried first so its failure message can be seen before a good open
        // replaces it.
        choose("Open...", dir.resolve("missing.properties").toFile());
        await(() -> label("Device connected").contains("Could not open"));
        Properties settings = new Properties();
        // Only one key is stored. cfg4 names the fourth slot, which is shown as User 2, so the key
        // names count slots from one.
        settings.setProperty("cfg4bulbRefresh", "12.5");
        File file = dir.resolve("open.properties").toFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            settings.store(out, null);
        }
        choose("Open...", file);
        await(() -> label("Device connected").contains("Opened"));
        // The field shows two decimals, so 12.5 appears as 12.50.
        assertEquals("12.50", edt(() -> text(tab("User 2"), "Bulb Refresh:")));
    }
    
    @Test
    void saveWritesTheTabsToAFile() throws Throwable {
        edt(() -> {
            beside(tab("User 3"), "Bulb Off:", JFormattedTextField.class).setText("0.80");
            return null;
        });
        File file = dir.resolve("saved.properties").toFile();
        choose("Save...", file);
        await(() -> label("Device connected").contains("Saved"));
        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            saved.load(in);
        }
        // Properties stores the float's own string, so 0.80 as typed becomes 0.8 under cfg5, the
        // User 3 slot. The version is the software string from the last device read.
        assertEquals("0.8", saved.getProperty("cfg5bulbOff"));
        assertEquals("Stand-in firmware 103", saved.getProperty("version"));
    }
    
    @Test
    void measurePutsTheDistanceInTheTabsUnits() throws Throwable {
        // 9.84 is 3.0 divided by 0.3048, the metres in a foot, so the measure button converts the
        // device's 3.0 from metres into the tab's chosen Feet.
        device.distance = 3.0f;
        edt(() -> {
            SabreConfigTab tab = tab("User 1");
            beside(tab, "Units:", JComboBox.class).setSelectedItem("Feet");
            beside(tab, "Distance Min:", JButton.class).doClick();
            assertEquals("9.84", text(tab, "Distance Min:"));
            return null;
        });
    }
    
    @Test
    void startButtonStartsTheTimelapse() throws Throwable {
        edt(() -> {
            SabreConfigTab tab = tab("User 3");
            // The Start button is visible only once Timelapse is chosen.
            beside(tab, "Mode:", JComboBox.class).setSelectedItem("Timelapse");
            JButton start = button(tab, "Start");
            assertTrue(start.isVisible());
            start.doClick();
            // Green when the device acknowledged it.
            assertEquals(Color.green, start.getBackground());
            return null;
        });
    }
    
    @Test
    void loadDefaultsResetsTheTabsSlotAndReadsAgain() throws Throwable {
        // Slots 2 and 3 both get filter 9.0. The button on User 2 resets only its own slot and
        // then reads again, so User 1 still shows the device's 9.00.
        assertTrue(window.comm.setFilter(2, 9.0f).success);
        assertTrue(window.comm.setFilter(3, 9.0f).success);
        edt(() -> click(tab("User 2"), "Load User 2 Defaults"));
        assertEquals("5.00", edt(() -> text(tab("User 2"), "Filter Time:")));
        assertEquals("9.00", edt(() -> text(tab("User 1"), "Filter Time:")));
    }
    
    @Test
    void showsDetectionAndRangeMessages() throws Throwable {
        // Detection text arrives on the network thread and reaches the label through invokeLater,
        // so the test polls rather than checking once.
        device.detect("gate");
        await(() -> label("Detection:").equals("Detection: gate"));
        device.distance = 2.5f;
        // Range output is switched on for this check and back off in finally, so later tests get
        // no range messages.
        assertTrue(window.comm.setRangeOutput(1).success);
        try {
            await(() -> label("Range:").equals("Range: 2.5"));
        } finally {
            window.comm.setRangeOutput(0);
        }
    }
    
    @Test
    void closingTheWindowEndsTheProgram() throws Exception {
        // A separate JVM runs SabreTest.main with the same class path, because EXIT_ON_CLOSE would
        // end this test run. Its output is discarded and only the exit code matters.
        Process program = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "-cp", System.getProperty("java.class.path"), "SabreTest")
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Exit code 0 within 60 seconds means closing ended the program before main's own
        // System.exit(1) ran after 30 seconds.
        assertTrue(program.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, program.exitValue());
    }
    
    /**
     * Run by closingTheWindowEndsTheProgram in a process of its own: opens the window and closes
     * it as a user does. Exits 1 if the program is still running after that.
     */
    public static void main(String[] args) throws Throwable {
        Sabre.main(args);
        await(() -> frame() != null);
        // The closing event goes through the window's listeners on the Swing thread, as a user's
        // close does: comm.close runs, then EXIT_ON_CLOSE exits with status 0.
        EventQueue.invokeLater(() -> frame().dispatchEvent(new WindowEvent(frame(), WindowEvent.WINDOW_CLOSING)));
        Thread.sleep(30000);
        System.exit(1);
    }
    
    @Test
    void pingsTheDevice() {
        assertTrue(window.comm.ping());
    }
    
    @Test
    void readsTheDeviceLog() {
        // The exact log text the device object returns, with CRLF line ends.
        assertEquals("power on\r\nwifi started\r\nlink opened\r\n", window.comm.GetLog());
    }
    
    @Test
    void loadsEverySlotsDefaults() {
        assertTrue(window.comm.setFilter(0, 9.0f).success);
        assertTrue(window.comm.setFilter(4, 9.0f).success);
        // Both end slots get 9.0, so seeing both at 5.0 afterwards shows that every slot was
        // reset, not just one.
        assertTrue(window.comm.loadDefaults().success);
        assertEquals(5.0f, window.comm.getFilter(0).f);
        assertEquals(5.0f, window.comm.getFilter(4).f);
    }
    
    @Test
    void setsTheActiveConfiguration() {
        assertTrue(window.comm.setCurrentMode(3).success);
        assertEquals(3, window.comm.getCurrentMode().i);
    }
    
    @Test
    void firesAShutter() {
        assertTrue(window.comm.activateShutter(1).success);
    }
    
    @Test
    void startsTheClock() {
        assertTrue(window.comm.startRtc().success);
    }
    
    @Test
    void olderFirmwareExchangesShorterShutterRecordsAndFewerSettings() {
        // The window's own link is used, so the firmware level is restored to 0x103 in finally for
        // the other tests.
        SabreComm comm = window.comm;
        try {
            SabreConfig config = new SabreConfig();
            // At 0x103, sensitivity, keep alive, final off and shutdown voltage are all written.
            assertTrue(comm.readConfig(config));
            config.lidar[4].sensitivity = 3.0f;
            config.lidar[4].shutter[1].keepAlive = 2.0f;
            config.lidar[4].shutter[1].toffFinal = true;
            config.shutdownVoltage = 6.0f;
            assertTrue(comm.writeConfig(config));
            
            // Above 0x100: 33-byte records with keep alive but no final off, shutdown voltage, no
            // sensitivity.
            device.firmware = 0x101;
            // A read at 0x101 keeps keep alive and shutdown voltage but reports sensitivity 0 and
            // final off as false. The write after it sends voltage 7.0, while the changed
            // sensitivity of 9.0 does not reach the device.
            config = new SabreConfig();
            assertTrue(comm.readConfig(config));
            assertEquals(2.0f, config.lidar[4].shutter[1].keepAlive);
            assertFalse(config.lidar[4].shutter[1].toffFinal);
            assertEquals(0.0f, config.lidar[4].sensitivity);
            assertEquals(6.0f, config.shutdownVoltage);
            config.lidar[4].sensitivity = 9.0f;
            config.shutdownVoltage = 7.0f;
            assertTrue(comm.writeConfig(config));
            
            // Up to 0x100: 29-byte records and no shutdown voltage either.
            device.firmware = 0x100;
            config = new SabreConfig();
            // The value -1.0 shows that a read at 0x100 leaves shutdown voltage untouched, while
            // keep alive reads as 0.
            config.shutdownVoltage = -1.0f;
            assertTrue(comm.readConfig(config));
            assertEquals(0.0f, config.lidar[4].shutter[1].keepAlive);
            assertEquals(-1.0f, config.shutdownVoltage);
            config.shutdownVoltage = 8.0f;
            assertTrue(comm.writeConfig(config));
            
            // Back at 0x103, sensitivity is still 3.0 because neither older write carried it.
            // Voltage is 7.0 from the 0x101 write, since the 0x100 write did not carry 8.0. Keep
            // alive reads 0 after the 29-byte write.
            device.firmware = 0x103;
            config = new SabreConfig();
            assertTrue(comm.readConfig(config));
            assertEquals(3.0f, config.lidar[4].sensitivity);
            assertFalse(config.lidar[4].shutter[1].toffFinal);
            assertEquals(0.0f, config.lidar[4].shutter[1].keepAlive);
            assertEquals(7.0f, config.shutdownVoltage);
        } finally {
            device.firmware = 0x103;
        }
    }
    
    /**
     * Frame.getFrames can also list frames that are not showing, so only a showing Sabre counts.
     */
    static Frame frame() {
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof Sabre && frame.isShowing()) {
                return frame;
            }
        }
        return null;
    }
    
    /**
     * Runs on the Swing thread and hands back its result or its failure.
     */
    static <T> T edt(Callable<T> call) throws Throwable {
        // FutureTask runs the call on the Swing thread, and get waits up to 60 seconds. A failure
        // inside is unwrapped so assertion errors surface as themselves.
        FutureTask<T> task = new FutureTask<T>(call);
        EventQueue.invokeLater(task);
        try {
            return task.get(60, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw e.getCause();
        }
    }
    
    /**
     * Polls up to 200 times, 100 ms apart, so about 20 seconds. The condition is checked on the
     * Swing thread each time.
     */
    static void await(Callable<Boolean> condition) throws Throwable {
        for (int i = 0; i < 200; i++) {
            if (edt(condition)) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }
    
    /**
     * Depth first, including the component itself and following child order, so get(0) is the
     * first match in that order.
     */
    static <T> List<T> all(Component component, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(component)) {
            found.add(type.cast(component));
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                found.addAll(all(child, type));
            }
        }
        return found;
    }
    
    static JButton button(Container container, String text) {
        for (JButton button : all(container, JButton.class)) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }
    
    /**
     * Returns Void so it can be passed to edt as a Callable.
     */
    static Void click(Container container, String text) {
        button(container, text).doClick();
        return null;
    }
    
    /**
     * The text of the window's first label that starts with prefix, or "".
     */
    static String label(String prefix) {
        for (JLabel label : all(window, JLabel.class)) {
            if (label.getText() != null && label.getText().startsWith(prefix)) {
                return label.getText();
            }
        }
        return "";
    }
    
    static SabreConfigTab tab(String title) {
        // Selecting the tab makes its scroll pane the selected component, and the tab itself is
        // found inside that.
        JTabbedPane pane = all(window, JTabbedPane.class).get(0);
        pane.setSelectedIndex(pane.indexOfTab(title));
        return all(pane.getSelectedComponent(), SabreConfigTab.class).get(0);
    }
    
    /**
     * The control of the given type on the same row as the label with the given text.
     */
    static <T extends Component> T beside(Container tab, String text, Class<T> type) {
        // Sizing to the preferred size and laying out the whole tree gives every component real
        // coordinates even when the tab is not showing. Without this, positions could all be 0 and
        // the row match would fail.
        tab.setSize(tab.getPreferredSize());
        layout(tab);
        for (JLabel label : all(tab, JLabel.class)) {
            if (text.equals(label.getText())) {
                // The label's vertical middle picks the row: a control matches when its top is at
                // or above that point and its bottom is below it. Only the label's own parent is
                // searched.
                int y = label.getY() + label.getHeight() / 2;
                for (Component c : label.getParent().getComponents()) {
                    if (type.isInstance(c) && c.getY() <= y && y < c.getY() + c.getHeight()) {
                        return type.cast(c);
                    }
                }
            }
        }
        throw new AssertionError("nothing beside " + text);
    }
    
    static String text(Container tab, String label) {
        return beside(tab, label, JFormattedTextField.class).getText();
    }
    
    /**
     * Lays out each container before its children, so every child already has its size when its
     * own layout runs.
     */
    static void layout(Container container) {
        container.doLayout();
        for (Component child : container.getComponents()) {
            if (child instanceof Container) {
                layout((Container) child);
            }
        }
    }
    
    static void choose(String button, File file) throws Throwable {
        // The click opens a modal dialog that would not return until the dialog closes, so it is
        // queued with invokeLater instead of going through edt. The dialog's event loop still
        // serves the edt calls that follow.
        JButton opener = edt(() -> button(window, button));
        EventQueue.invokeLater(opener::doClick);
        await(() -> chooser() != null);
        edt(() -> {
            chooser().setSelectedFile(file);
            // approveSelection closes the dialog with APPROVE_OPTION, so the button's handler
            // continues with the chosen file.
            chooser().approveSelection();
            return null;
        });
    }
    
    static JFileChooser chooser() {
        // The chooser is found inside whichever showing window holds one, which is the open or
        // save dialog while it is up.
        for (Window shown : Window.getWindows()) {
            if (shown.isShowing() && !all(shown, JFileChooser.class).isEmpty()) {
                return all(shown, JFileChooser.class).get(0);
            }
        }
        return null;
    }
}
