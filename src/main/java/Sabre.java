import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The main window: one settings tab for each configuration slot, buttons that read and write the
 * device or a settings file, and a status line that tells whether the device is connected.
 */
public class Sabre extends javax.swing.JFrame implements GuiEvent {
    
    public static Logger logger = Logger.getLogger(Sabre.class.getName());
    
    private final String TITLE = "Lidar Trigger Setup";
    // The tabs' Load Defaults buttons assume this order of the slots.
    private final String[] TAB_TITLES = { "Auto-Range", "Manual", "User 1", "User 2", "User 3" };
    
    SabreConfig config;
    SabreComm comm;
    private SabreConfigTab[] tabs;
    
    private javax.swing.JTabbedPane tabbedPane;
    private javax.swing.JButton readButton;
    private javax.swing.JButton writeButton;
    private javax.swing.JButton openButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JLabel statusLabel;
    private javax.swing.JLabel detectLabel;
    private javax.swing.JLabel rangeLabel;
    private javax.swing.JFileChooser fileChooser;
    
    private boolean connected;
    private String message;
    
    public Sabre() {
        config = new SabreConfig();
        // Creating the link starts the search for the device.
        comm = new SabreComm(this);
        connected = false;
        message = "";
        fileChooser = new javax.swing.JFileChooser();
        
        // Each tab sends change events while it is built, before the array is complete.
        tabbedPane = new javax.swing.JTabbedPane();
        // NUM_CONFIGS must not exceed the five titles, or TAB_TITLES[i] below throws.
        tabs = new SabreConfigTab[config.NUM_CONFIGS];
        for (int i = 0; i < config.NUM_CONFIGS; i++) {
            tabs[i] = new SabreConfigTab(i, this, comm);
            // A tab is taller than most screens, so each one scrolls.
            javax.swing.JScrollPane scrollPane = new javax.swing.JScrollPane(tabs[i]);
            // Each scroll unit moves the view 16 pixels.
            scrollPane.getVerticalScrollBar().setUnitIncrement(16);
            tabbedPane.addTab(TAB_TITLES[i], scrollPane);
        }
        // Without this, pack() would size the window to a whole tab's height, and a tab is taller
        // than most screens.
        tabbedPane.setPreferredSize(new java.awt.Dimension(640, 600));
        
        readButton = new javax.swing.JButton();
        readButton.setText("Read");
        readButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                readConfig();
            }
        });
        
        writeButton = new javax.swing.JButton();
        writeButton.setText("Write");
        writeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                writeButtonActionPerformed(evt);
            }
        });
        
        openButton = new javax.swing.JButton();
        openButton.setText("Open...");
        openButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openButtonActionPerformed(evt);
            }
        });
        
        saveButton = new javax.swing.JButton();
        saveButton.setText("Save...");
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });
        
        javax.swing.JPanel buttonPanel = new javax.swing.JPanel();
        buttonPanel.add(readButton);
        buttonPanel.add(writeButton);
        buttonPanel.add(openButton);
        buttonPanel.add(saveButton);
        
        statusLabel = new javax.swing.JLabel();
        detectLabel = new javax.swing.JLabel();
        detectLabel.setText("Detection:");
        rangeLabel = new javax.swing.JLabel();
        rangeLabel.setText("Range:");
        // One row each for the connection line, the detection line and the range line.
        javax.swing.JPanel statusPanel = new javax.swing.JPanel(new GridLayout(3, 1));
        statusPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 8, 4, 8));
        statusPanel.add(statusLabel);
        statusPanel.add(detectLabel);
        statusPanel.add(rangeLabel);
        
        getContentPane().add(buttonPanel, BorderLayout.NORTH);
        getContentPane().add(tabbedPane, BorderLayout.CENTER);
        getContentPane().add(statusPanel, BorderLayout.SOUTH);
        
        // The link's threads keep running until the program exits, so closing the window ends it
        // after the link is closed.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        // JFrame calls its window listeners before it carries out EXIT_ON_CLOSE, so the link is
        // closed before the exit.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                comm.close();
            }
        });
        
        // The configuration is read once each time the link turns connected, so the firmware level
        // and the wifi settings are known before any write.
        javax.swing.Timer connectTimer = new javax.swing.Timer(1000, new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // A Swing timer fires on the Swing thread, so readConfig and the labels are used
                // there.
                boolean nowConnected = comm.isConnected();
                if (nowConnected && !connected) {
                    // Set before readConfig so the status line it draws already says connected.
                    connected = true;
                    readConfig();
                }
                // A lost link clears the flag, so the next connection reads the device again.
                connected = nowConnected;
                showStatus();
            }
        });
        connectTimer.start();
        
        pack();
        showStatus();
        // The tabs marked the window changed while they were built, but a new window starts
        // unchanged.
        setChanged(false);
    }
    
    /**
     * Reads the device into every tab. On failure the tabs stay as they were.
     */
    private void readConfig() {
        // config is the one object that read, write, open and save all fill or send.
        if (comm.readConfig(config)) {
            for (SabreConfigTab tab : tabs) {
                tab.SetConfig(config);
            }
            // Kept for save, which writes it into the file as the version.
            config.softwareVersion = comm.GetSoftwareString();
            message = "Read from device, software " + config.softwareVersion;
            // SetConfig raises change events of its own, so the mark is cleared after it.
            setChanged(false);
        } else {
            message = "Read from device failed";
        }
        logger.log(Level.INFO, message);
        showStatus();
    }
    
    private void writeButtonActionPerformed(ActionEvent evt) {
        // The tabs are copied into config first, so what is written is what is on screen.
        for (SabreConfigTab tab : tabs) {
            tab.GetConfig(config);
        }
        // saveSettings is only called when writeConfig succeeded. The changed mark stays unless
        // both succeed.
        if (comm.writeConfig(config) && comm.saveSettings().success) {
            message = "Written to device";
            setChanged(false);
        } else {
            message = "Write to device failed";
        }
        logger.log(Level.INFO, message);
        showStatus();
    }
    
    private void openButtonActionPerformed(ActionEvent evt) {
        // Cancel leaves the tabs and the status line untouched.
        if (fileChooser.showOpenDialog(this) != javax.swing.JFileChooser.APPROVE_OPTION) {
            return;
        }
        String filename = fileChooser.getSelectedFile().getPath();
        // A file that cannot be read leaves config and the tabs as they were.
        if (config.read(filename)) {
            for (SabreConfigTab tab : tabs) {
                tab.SetConfig(config);
            }
            message = "Opened " + filename;
            setChanged(false);
        } else {
            message = "Could not open " + filename;
        }
        showStatus();
    }
    
    private void saveButtonActionPerformed(ActionEvent evt) {
        if (fileChooser.showSaveDialog(this) != javax.swing.JFileChooser.APPROVE_OPTION) {
            return;
        }
        String filename = fileChooser.getSelectedFile().getPath();
        for (SabreConfigTab tab : tabs) {
            tab.GetConfig(config);
        }
        // Properties refuses a null value, so the version is empty until the device has been read.
        if (config.write(filename, (config.softwareVersion == null) ? "" : config.softwareVersion)) {
            message = "Saved " + filename;
            setChanged(false);
        } else {
            message = "Could not save " + filename;
        }
        showStatus();
    }
    
    /**
     * message holds the last action's result and only the prefix follows the connection, so the
     * timer can redraw this every second.
     */
    private void showStatus() {
        if (connected) {
            statusLabel.setText("Device connected.  " + message);
        } else {
            statusLabel.setText("Searching for the device...  " + message);
        }
    }
    
    /**
     * The mark tracks edits since the last read, write, open or save, not whether the device
     * matches the tabs.
     */
    private void setChanged(boolean changed) {
        setTitle(changed ? TITLE + " (changed)" : TITLE);
    }
    
    /**
     * Detection and range messages arrive on the network's thread and are handed to Swing; the
     * other events come from the tabs on the Swing thread.
     */
    public void event(GuiEventType type, final String data, boolean close) {
        // data is used by the Runnables below, which run later on the Swing thread.
        switch (type) {
            case GUI_EVENT_READ_CONFIG:
                readConfig();
                break;
            case GUI_EVENT_CHANGE:
                setChanged(true);
                break;
            case GUI_EVENT_DETECT:
                javax.swing.SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        detectLabel.setText("Detection: " + data);
                    }
                });
                break;
            case GUI_EVENT_DEBUG:
                javax.swing.SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        rangeLabel.setText("Range: " + data);
                    }
                });
                break;
            default:
                break;
        }
    }
    
    public static void main(String[] args) {
        // Swing components are built on the event thread.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new Sabre().setVisible(true);
            }
        });
    }
}
