/*
 * Builds one tab of a Swing editor that shows and edits a single entry of the SabreConfig lidar
 * array, chosen by the tab index. SetConfig copies that entry into combo boxes, formatted number
 * fields and check boxes. GetConfig first runs verifyInput, which repairs and clamps every numeric
 * field, then parses the field text back into the same entry. Widget listeners go through
 * propChange or updateItems to updateComponents, which enables or shows controls by mode and I/O
 * mode, and to a GUI_EVENT_CHANGE on the shared handler. The Measure, Start and defaults buttons
 * call SabreComm directly.
 */
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

/**
 * A JPanel holding every control for one lidar entry. Each widget is kept in a field because the
 * listeners, SetConfig, GetConfig, verifyInput and updateComponents all reach it after
 * construction. No method synchronizes. The listeners run on the Swing event thread, and
 * colorReset posts its widget changes back to that thread with invokeLater.
 */
public class SabreConfigTab extends JPanel {
	/**
	 * Named after the Sabre class, not this one. Logger.getLogger returns the same logger for the
	 * same name, so these records share that class's logger, level and handlers.
	 */
	private Logger logger = Logger.getLogger(Sabre.class.getName());
	/**
	 * The selected index is used directly as the mode number. SetConfig selects mode.toInt(),
	 * GetConfig converts back with SabreMode.intToMode, and updateComponents compares against
	 * SabreMode constants, so the item order must match those numbers. The constructor locks it
	 * for tabs 0 and 1.
	 */
	private javax.swing.JComboBox mode;
    private javax.swing.JLabel modeLabel;
    /**
     * Visible only while updateComponents sees the timelapse mode. A click calls
     * comm.startTimelapse and flashes the button green or red.
     */
    private javax.swing.JButton startTimelapse;

    /**
     * Index-as-value like mode, mapped through SabreIoMode.toInt and intToMode. updateComponents
     * reads it to decide whether the timeout and bulb fields are enabled.
     */
    private javax.swing.JComboBox ioMode;
    private javax.swing.JLabel ioModeLabel;

    /**
     * All three Measure buttons send its index to comm.distanceMeasure, and GetConfig stores it
     * through SabreDistanceUnits.intToUnits. Changing it does not convert the numbers already in
     * the distance fields.
     */
    private javax.swing.JComboBox units;
    private javax.swing.JLabel unitsLabel;

    /**
     * Its index is written straight to config.continuous and read back the same way, with no enum
     * in between.
     */
    private javax.swing.JComboBox driveMode;
    private javax.swing.JLabel driveModeLabel;

    /**
     * Seconds with two decimals. verifyInput keeps it at 0.01 or more and falls back to 0.01 on
     * unreadable text.
     */
    private javax.swing.JFormattedTextField sampleRate;
    private javax.swing.JLabel sampleRateLabel;
    private javax.swing.JLabel sampleRateSecLabel;
    
    /**
     * Whole-number field. It is shown only when softwareID is at least 0x103, but GetConfig writes
     * it back either way.
     */
    private javax.swing.JFormattedTextField sensitivity;
    private javax.swing.JLabel sensitivityLabel;
    private javax.swing.JLabel sensitivitySecLabel;
    
    /**
     * Seconds, floor 0.1, fallback 5.0. Enabled only in the auto-range mode.
     */
    private javax.swing.JFormattedTextField filterTime;
    private javax.swing.JLabel filterTimeLabel;
    private javax.swing.JLabel filterTimeSecLabel;

    /**
     * Shown as a percentage but stored as a fraction. SetConfig multiplies by 100 and GetConfig
     * divides by 100, so 0.75 appears as 75.00 and returns as 0.75.
     */
    private javax.swing.JFormattedTextField detectPercent;
    private javax.swing.JLabel detectPercentLabel;

    /**
     * Single trigger distance, enabled only in manual mode. Its Measure button can fill it from a
     * live reading.
     */
    private javax.swing.JFormattedTextField detectDistance;
    private javax.swing.JLabel detectDistanceLabel;
    private javax.swing.JButton detectDistanceButton;

    /**
     * Lower bound of the window, enabled together with distanceMax only in window mode. Floor
     * 0.01, fallback 1.0.
     */
    private javax.swing.JFormattedTextField distanceMin;
    private javax.swing.JLabel distanceMinLabel;
    private javax.swing.JButton distanceMinButton;

    /**
     * Upper bound of the window, with the same enabling as distanceMin. Floor 0.01, fallback 2.0.
     */
    private javax.swing.JFormattedTextField distanceMax;
    private javax.swing.JLabel distanceMaxLabel;
    private javax.swing.JButton distanceMaxButton;

    /**
     * Enabled only when ioMode is IO_MODE_XBEAM_ATOB or IO_MODE_XBEAM_BTOA. Floor 0.1 seconds.
     */
    private javax.swing.JFormattedTextField timeout;
    private javax.swing.JLabel timeoutLabel;
    private javax.swing.JLabel timeoutSecLabel;

    /**
     * The two bulb fields are enabled only for the bulb I/O mode outside timelapse. Both have a
     * 0.1 second floor.
     */
    private javax.swing.JFormattedTextField bulbRefresh;
    private javax.swing.JLabel bulbRefreshLabel;
    private javax.swing.JLabel bulbRefreshSecLabel;

    private javax.swing.JFormattedTextField bulbOff;
    private javax.swing.JLabel bulbOffLabel;
    private javax.swing.JLabel bulbOffSecLabel;

    /**
     * Shown as a whole number, but GetConfig parses it with Float.parseFloat and stores it as a
     * float. The unit label says 0 disables it, and verifyInput allows 0.
     */
    private javax.swing.JFormattedTextField shotMax;
    private javax.swing.JLabel shotMaxLabel;
    private javax.swing.JLabel shotMaxSecLabel;

    private javax.swing.JFormattedTextField shotTime;
    private javax.swing.JLabel shotTimeLabel;
    private javax.swing.JLabel shotTimeSecLabel;

    private javax.swing.JFormattedTextField shotTimeout;
    private javax.swing.JLabel shotTimeoutLabel;
    private javax.swing.JLabel shotTimeoutSecLabel;

    /**
     * The items are the strings 0 to 10 in order, so the selected index equals the brightness
     * number written to config.ledBrightness.
     */
    private javax.swing.JComboBox ledBrightness;
    private javax.swing.JLabel ledBrightnessLabel;

    /**
     * Fields prefixed s1 map to shutter[0], s2 to shutter[1] and s3 to shutter[2] of the same
     * lidar entry.
     */
    private javax.swing.JFormattedTextField s1numPulses;
    private javax.swing.JLabel s1numPulsesLabel;

    private javax.swing.JFormattedTextField s1preTrigger;
    private javax.swing.JLabel s1preTriggerLabel;
    private javax.swing.JLabel s1preTriggerSecLabel;

    private javax.swing.JFormattedTextField s1onTime;
    private javax.swing.JLabel s1onTimeLabel;
    private javax.swing.JLabel s1onTimeSecLabel;

    private javax.swing.JFormattedTextField s1offTime;
    private javax.swing.JLabel s1offTimeLabel;
    private javax.swing.JLabel s1offTimeSecLabel;

    /**
     * Only shutter[0] has a timeout field. It is enabled only while s1alwaysOn is ticked, and
     * verifyInput keeps it at 5 seconds or more.
     */
    private javax.swing.JFormattedTextField s1timeout;
    private javax.swing.JLabel s1timeoutLabel;
    private javax.swing.JLabel s1timeoutSecLabel;

    /**
     * Toggling it runs updateItems, and that call is what enables or disables s1timeout.
     */
    private javax.swing.JCheckBox s1alwaysOn;
    private javax.swing.JLabel s1alwaysOnLabel;

    /**
     * Written to shutter[0].toffFinal. The box and its label are hidden when softwareID is below
     * 0x103.
     */
    private javax.swing.JCheckBox s1finalOff;
    private javax.swing.JLabel s1finalOffLabel;

    private javax.swing.JFormattedTextField s1keepAlive;
    private javax.swing.JLabel s1keepAliveLabel;
    private javax.swing.JLabel s1keepAliveSecLabel;

    /**
     * The second and third shutter groups have no timeout or always-on control. GetConfig
     * therefore leaves timeout and alwaysOn of shutter[1] and shutter[2] as they were in the
     * config passed in.
     */
    private javax.swing.JFormattedTextField s2numPulses;
    private javax.swing.JLabel s2numPulsesLabel;

    private javax.swing.JFormattedTextField s2preTrigger;
    private javax.swing.JLabel s2preTriggerLabel;
    private javax.swing.JLabel s2preTriggerSecLabel;

    private javax.swing.JFormattedTextField s2onTime;
    private javax.swing.JLabel s2onTimeLabel;
    private javax.swing.JLabel s2onTimeSecLabel;

    private javax.swing.JFormattedTextField s2offTime;
    private javax.swing.JLabel s2offTimeLabel;
    private javax.swing.JLabel s2offTimeSecLabel;
    
    private javax.swing.JFormattedTextField s2keepAlive;
    private javax.swing.JLabel s2keepAliveLabel;
    private javax.swing.JLabel s2keepAliveSecLabel;

    private javax.swing.JCheckBox s2finalOff;
    private javax.swing.JLabel s2finalOffLabel;

    /**
     * Third group, read from and written to shutter[2] with the same fields and rules as the
     * second group.
     */
    private javax.swing.JFormattedTextField s3numPulses;
    private javax.swing.JLabel s3numPulsesLabel;

    private javax.swing.JFormattedTextField s3preTrigger;
    private javax.swing.JLabel s3preTriggerLabel;
    private javax.swing.JLabel s3preTriggerSecLabel;

    private javax.swing.JFormattedTextField s3onTime;
    private javax.swing.JLabel s3onTimeLabel;
    private javax.swing.JLabel s3onTimeSecLabel;

    private javax.swing.JFormattedTextField s3offTime;
    private javax.swing.JLabel s3offTimeLabel;
    private javax.swing.JLabel s3offTimeSecLabel;
    
    private javax.swing.JFormattedTextField s3keepAlive;
    private javax.swing.JLabel s3keepAliveLabel;
    private javax.swing.JLabel s3keepAliveSecLabel;

    private javax.swing.JCheckBox s3finalOff;
    private javax.swing.JLabel s3finalOffLabel;

    /**
     * Bold headings, one per shutter panel. Each sits on its own row above the field rows.
     */
    private javax.swing.JLabel shutter1TitleLabel;
    private javax.swing.JLabel shutter2TitleLabel;
    private javax.swing.JLabel shutter3TitleLabel;
    
    /**
     * Etched-border boxes, one per shutter, each with its own GroupLayout. The main layout stacks
     * them under the general settings.
     */
    private javax.swing.JPanel shutter1Panel;
    private javax.swing.JPanel shutter2Panel;
    private javax.swing.JPanel shutter3Panel;

    /**
     * Both its label and the defaults set it requests depend on index.
     */
    private javax.swing.JButton loadDefaultsButton;

	/**
	 * Receives GUI_EVENT_CHANGE after any edit, measurement or combo change, and
	 * GUI_EVENT_READ_CONFIG after a successful defaults load.
	 */
	private GuiEvent eventHandler;
	/**
	 * Tab position. SetConfig and GetConfig use it as the lidar array index, and
	 * loadDefaultsButtonActionPerformed passes it plus one to loadSpecificDefaults.
	 */
	private int index;
	/**
	 * Device link supplied by the caller. Each button handler calls it directly from the event
	 * thread and waits for its result.
	 */
	private SabreComm comm;

	/**
	 * Captured from a freshly made button before any handler recolours it. colorReset uses it to
	 * put all four flashable buttons back.
	 */
	private Color buttonDefaultColor;
	/**
	 * Holds the most recent reset thread. Each click replaces it without joining or stopping the
	 * previous thread, so quick repeated clicks start several resets.
	 */
	private Thread colorThread;

	/**
	 * Every field is formatted with a decimal point whatever the locale, because verifyInput and
	 * GetConfig read the text back with Float.parseFloat.
	 */
	private static final DecimalFormatSymbols NUMBER_SYMBOLS = DecimalFormatSymbols.getInstance(Locale.ROOT);

	/**
	 * Creates every widget with its default value, and sets each initial value before attaching
	 * that widget's listener. It then labels the defaults button, locks the mode for tabs 0 and 1,
	 * and runs updateComponents once. Finally it builds the three shutter layouts and the main
	 * layout. The layouts come last because GroupLayout.addComponent takes the widget objects
	 * themselves, so every widget must already exist.
	 */
	public SabreConfigTab(int tabIndex, GuiEvent handler, SabreComm sabreComm) {
		eventHandler = handler;
		index = tabIndex;
		comm = sabreComm;
        mode = new javax.swing.JComboBox();
        // The item order must match SabreMode numbering, because indexes are converted to and from
        // SabreMode values.
        mode.setModel(new javax.swing.DefaultComboBoxModel(new String[] {
        		"Auto Range", 
        		"Manual", 
        		"Window", 
        		"Timelapse" }));
        // Selected before the listener is added, so this first selection reaches no listener.
        mode.setSelectedIndex(0);
        // Every combo box and check box uses this pattern: any action reruns updateComponents and
        // reports a change.
        mode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	updateItems(evt);
            }
        });

        modeLabel = new javax.swing.JLabel();
        modeLabel.setText("Mode:");

        ioMode = new javax.swing.JComboBox();
        ioMode.setModel(new javax.swing.DefaultComboBoxModel(new String[] {
        		"Normal", 
        		"Dual-Beam", 
        		"A->B", 
        		"B->A", 
        		"Bulb", 
        		"A|B" }));
        ioMode.setSelectedIndex(0);
        ioMode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	updateItems(evt);
            }
        });

        ioModeLabel = new javax.swing.JLabel();
        ioModeLabel.setText("I/O Mode:");
        
        units = new javax.swing.JComboBox();
        units.setModel(new javax.swing.DefaultComboBoxModel(new String[] {
        		"Meters", 
        		"Feet" }));
        units.setSelectedIndex(0);
        units.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	updateItems(evt);
            }
        });
        unitsLabel = new javax.swing.JLabel();
        unitsLabel.setText("Units:");
        
        driveMode = new javax.swing.JComboBox();
        driveMode.setModel(new javax.swing.DefaultComboBoxModel(new String[] {
        		"Single", 
        		"Continuous", 
        		"Hybrid", 
        		"Enter/Exit"}));
        driveMode.setSelectedIndex(0);
        driveMode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	updateItems(evt);
            }
        });

        driveModeLabel = new javax.swing.JLabel();
        driveModeLabel.setText("Drive mode:");

        sampleRate = new javax.swing.JFormattedTextField();
        // The #0.00 pattern gives at least one integer digit, exactly two decimals and no grouping
        // separator. For example, 1234.5 shows as 1234.50 with no thousands mark for
        // Float.parseFloat to trip on.
        sampleRate.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.00", NUMBER_SYMBOLS))));
	// Set before the listener exists, so the default value does not trigger verifyInput or a
	// change event.
	sampleRate.setValue(0.02);
	// A formatted field sets its value when an edit is committed, by default on Enter or on losing
	// focus. Until then, typing changes only the text.
	sampleRate.addPropertyChangeListener(new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent evt) {
	    	propChange(evt);
	    }
        });
        

        sampleRateLabel = new javax.swing.JLabel();
        sampleRateLabel.setText("Sample Rate:");
        sampleRateSecLabel = new javax.swing.JLabel();
        sampleRateSecLabel.setText("sec");

        sensitivity = new javax.swing.JFormattedTextField();
        // #0 shows a whole number. verifyInput also floors the value, so typed 3.7 ends up as 3.
        sensitivity.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0", NUMBER_SYMBOLS))));
	sensitivity.setValue(0);
	sensitivity.addPropertyChangeListener(new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			propChange(evt);
	    }
        });
        
        sensitivityLabel = new javax.swing.JLabel();
        sensitivityLabel.setText("Sensitivity:");
        sensitivitySecLabel = new javax.swing.JLabel();
        sensitivitySecLabel.setText("(0 = max)");

        filterTime = new javax.swing.JFormattedTextField();
        filterTime.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.00", NUMBER_SYMBOLS))));
        filterTime.setValue(5.0);
        filterTime.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				propChange(evt);
			}
        });
        filterTimeLabel = new javax.swing.JLabel();
        filterTimeLabel.setText("Filter Time:");
        filterTimeSecLabel = new javax.swing.JLabel();
        filterTimeSecLabel.setText("sec");

        detectPercent = new javax.swing.JFormattedTextField();
        detectPercent.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.00", NUMBER_SYMBOLS))));
	// An Integer here. The two-decimal format still renders it as 75.00.
	detectPercent.setValue(75);
	detectPercent.addPropertyChangeListener(new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent evt) {
	    	propChange(evt);
	    }
        });
        

        detectPercentLabel = new javax.swing.JLabel();
        detectPercentLabel.setText("Detection %:");

        detectDistance = new javax.swing.JFormattedTextField();
        detectDistance.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.00", NUMBER_SYMBOLS))));
	// Float defaults here and in the other distance fields. Later setValue calls from verifyInput
	// also store Float values.
	detectDistance.setValue(2.0f);
	detectDistance.addPropertyChangeListener(new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent evt) {
	    	propChange(evt);
	    }
        });
        
        // Each Measure button reads a distance from the device into the field beside it. It
        // flashes green or red, and all three buttons share colorReset.
        detectDistanceButton = new javax.swing.JButton();
        detectDistanceButton.setText("Measure");
        detectDistanceButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	detectDistanceButtonActionPerformed(evt);
            }
        });
        // Placed on the first row beside the mode combo, and shown only in timelapse mode.
        startTimelapse = new javax.swing.JButton();
        startTimelapse.setText("Start");
        startTimelapse.addActionListener(new java.awt.event.ActionListener() {
        	public void actionPerformed(java.awt.event.ActionEvent evt) {
        		startTimelapseActionPerformed(evt);
        	}
        });

        detectDistanceLabel = new javax.swing.JLabel();
        detectDistanceLabel.setText("Trigger Distance:");

        distanceMin = new javax.swing.JFormattedTextField();
        distanceMin.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.00", NUMBER_SYMBOLS))));
	distanceMin.setValue(1.0f);
	distanceMin.addPropertyChangeListener(new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent evt) {
	    	propChange(evt);
	    }
        });
        
        distanceMinLabel = new javax.swing.JLabel();
        distanceMinLabel.setText("Distance Min:");
        distanceMinButton = new javax.swing.JButton();
        distanceMinButton.setText("Measure");
        distanceMinButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	distanceMinButtonActionPerformed(evt);
            }
        });

        distanceMax = new javax.swing.JFormattedTextField();
        distanceMax.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.00", NUMBER_SYMBOLS))));
	distanceMax.setValue(2.0f);
	distanceMax.addPropertyChangeListener(new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent evt) {
	    	propChange(evt);
	    }
        });
        
        distanceMaxLabel = new javax.swing.JLabel();
        distanceMaxLabel.setText("Distance Max:");
        distanceMaxButton = new javax.swing.JButton();
        distanceMaxButton.setText("Measure");
        distanceMaxButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	distanceMaxButtonActionPerformed(evt);
            }
        });

        timeout = new javax.swing.JFormattedTextField();
        timeout.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.00", NUMBER_SYMBOLS))));
        timeout.setValue(1.0);
        timeout.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				propChange(evt);
	    }
        });
        timeoutLabel = new javax.swing.JLabel();
        timeoutLabel.setText("Timeout:");
        timeoutSecLabel = new javax.swing.JLabel();
        timeoutSecLabel.setText("sec");

        bulbRefresh = new javax.swing.JFormattedTextField();
        bulbRefresh.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.00", NUMBER_SYMBOLS))));
	bulbRefresh.setValue(30.0);
	bulbRefresh.addPropertyChangeListener(new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			propChange(evt);
		}
	});
        bulbRefreshLabel = new javax.swing.JLabel();
        bulbRefreshLabel.setText("Bulb Refresh:");
        bulbRefreshSecLabel = new javax.swing.JLabel();
        bulbRefreshSecLabel.setText("sec");
        
	bulbOff = new javax.swing.JFormattedTextField();
	bulbOff.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.00", NUMBER_SYMBOLS))));
	bulbOff.setValue(0.5);
	bulbOff.addPropertyChangeListener(new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			propChange(evt);
	    }
	});
	bulbOffLabel = new javax.swing.JLabel();
	bulbOffLabel.setText("Bulb Off:");
	bulbOffSecLabel = new javax.swing.JLabel();
	bulbOffSecLabel.setText("sec");
        
        shotMax = new javax.swing.JFormattedTextField();
        // Whole-number display, like sensitivity and the picture counts.
        shotMax.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0", NUMBER_SYMBOLS))));
	shotMax.setValue(0);
	shotMax.addPropertyChangeListener(new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent evt) {
	    	propChange(evt);
	    }
        });
        
        shotMaxLabel = new javax.swing.JLabel();
        shotMaxLabel.setText("Shot Limit:");
        shotMaxSecLabel = new javax.swing.JLabel();
        shotMaxSecLabel.setText("(0 = disabled)");

        shotTime = new javax.swing.JFormattedTextField();
        shotTime.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.00", NUMBER_SYMBOLS))));
        shotTime.setValue(60.0);
        shotTime.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				propChange(evt);
	    }
        });
        shotTimeLabel = new javax.swing.JLabel();
        shotTimeLabel.setText("Limit Window:");
        shotTimeSecLabel = new javax.swing.JLabel();
        shotTimeSecLabel.setText("sec");

        shotTimeout = new javax.swing.JFormattedTextField();
        shotTimeout.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.00", NUMBER_SYMBOLS))));
        shotTimeout.setValue(60.0);
        shotTimeout.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				propChange(evt);
	    }
        });
        shotTimeoutLabel = new javax.swing.JLabel();
        shotTimeoutLabel.setText("Limit Timeout:");
        shotTimeoutSecLabel = new javax.swing.JLabel();
        shotTimeoutSecLabel.setText("sec");
        
        ledBrightness = new javax.swing.JComboBox();
        // The index equals the number shown, so SetConfig and GetConfig need no conversion.
        ledBrightness.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" }));
        // Index 10 is the last entry, so a new tab starts at the highest brightness value offered.
        ledBrightness.setSelectedIndex(10);
        ledBrightness.addActionListener(new java.awt.event.ActionListener() {
        	public void actionPerformed(java.awt.event.ActionEvent evt) {
        		updateItems(evt);
        	}
        });
        ledBrightnessLabel = new javax.swing.JLabel();
        ledBrightnessLabel.setText("Brightness:");
        
	// Read from the trigger-distance button after it is created and before any flash. All four
	// buttons are later reset to this single colour.
	buttonDefaultColor = detectDistanceButton.getBackground();

        s1numPulses = new javax.swing.JFormattedTextField();
        s1numPulses.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0", NUMBER_SYMBOLS))));
	s1numPulses.setValue(1);
	s1numPulses.addPropertyChangeListener(new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent evt) {
	    	propChange(evt);
	    }
        });
        s1numPulsesLabel = new javax.swing.JLabel();
        s1numPulsesLabel.setText("# pics:");

        s1preTrigger = new javax.swing.JFormattedTextField();
        s1preTrigger.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.00", NUMBER_SYMBOLS))));
	s1preTrigger.setValue(0.0f);
	s1preTrigger.addPropertyChangeListener(new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent evt) {
	    	propChange(evt);
	    }
        });
        s1preTriggerLabel = new javax.swing.JLabel();
        s1preTriggerLabel.setText("Delay:");
        s1preTriggerSecLabel = new javax.swing.JLabel();
        s1preTriggerSecLabel.setText("sec");
        
        s1onTime = new javax.swing.JFormattedTextField();
        s1onTime.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.00", NUMBER_SYMBOLS))));
        s1onTime.setValue(0.5f);
        s1onTime.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				propChange(evt);
			}
        });
        s1onTimeLabel = new javax.swing.JLabel();
        s1onTimeLabel.setText("On Time:");
        s1onTimeSecLabel = new javax.swing.JLabel();
        s1onTimeSecLabel.setText("sec");

        s1offTime = new javax.swing.JFormattedTextField();
        s1offTime.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.00", NUMBER_SYMBOLS))));
        s1offTime.setValue(0.5);
        s1offTime.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				propChange(evt);
			}
        });
        s1offTimeLabel = new javax.swing.JLabel();
        s1offTimeLabel.setText("Off Time:");
        s1offTimeSecLabel = new javax.swing.JLabel();
        s1offTimeSecLabel.setText("sec");

        // Check boxes fire action events and have no formatted value, so they use updateItems
        // rather than propChange.
        s1alwaysOn = new javax.swing.JCheckBox();
        s1alwaysOn.addActionListener(new java.awt.event.ActionListener() {
        	public void actionPerformed(java.awt.event.ActionEvent evt) {
        		updateItems(evt);
        	}
        });
        s1alwaysOnLabel = new javax.swing.JLabel();
        s1alwaysOnLabel.setText("Always On:");

        s1timeoutLabel = new javax.swing.JLabel();
        s1timeoutLabel.setText("Review Timeout:");
        s1timeoutSecLabel = new javax.swing.JLabel();
        s1timeoutSecLabel.setText("sec");
        
        s1timeout = new javax.swing.JFormattedTextField();
        s1timeout.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.00", NUMBER_SYMBOLS))));
        s1timeout.setValue(30.0);
        s1timeout.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				propChange(evt);
			}
        });
        
        s1keepAliveLabel = new javax.swing.JLabel();
        s1keepAliveLabel.setText("Keep Alive:");
        s1keepAliveSecLabel = new javax.swing.JLabel();
        s1keepAliveSecLabel.setText("sec");
        
        s1keepAlive = new javax.swing.JFormattedTextField();
        s1keepAlive.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.00", NUMBER_SYMBOLS))));
	s1keepAlive.setValue(0.0f);
        s1keepAlive.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				propChange(evt);
			}
        });
        
        // The final-off boxes call updateItems too. updateComponents does not read them, so the
        // call mainly reports the change.
        s1finalOff = new javax.swing.JCheckBox();
        s1finalOff.addActionListener(new java.awt.event.ActionListener() {
        	public void actionPerformed(java.awt.event.ActionEvent evt) {
        		updateItems(evt);
        	}
        });
        s1finalOffLabel = new javax.swing.JLabel();
        s1finalOffLabel.setText("Final Off:");

        s2numPulses = new javax.swing.JFormattedTextField();
        s2numPulses.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0", NUMBER_SYMBOLS))));
	s2numPulses.setValue(1);
	s2numPulses.addPropertyChangeListener(new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent evt) {
	    	propChange(evt);
	    }
        });
        s2numPulsesLabel = new javax.swing.JLabel();
        s2numPulsesLabel.setText("# pics:");

        s2preTrigger = new javax.swing.JFormattedTextField();
        s2preTrigger.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.00", NUMBER_SYMBOLS))));
	s2preTrigger.setValue(0.0f);
	s2preTrigger.addPropertyChangeListener(new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent evt) {
	    	propChange(evt);
	    }
        });
        s2preTriggerLabel = new javax.swing.JLabel();
        s2preTriggerLabel.setText("Delay:");
        s2preTriggerSecLabel = new javax.swing.JLabel();
        s2preTriggerSecLabel.setText("sec");
        
        s2onTime = new javax.swing.JFormattedTextField();
        s2onTime.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.00", NUMBER_SYMBOLS))));
        s2onTime.setValue(0.5f);
        s2onTime.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				propChange(evt);
			}
        });
        s2onTimeLabel = new javax.swing.JLabel();
        s2onTimeLabel.setText("On Time:");
        s2onTimeSecLabel = new javax.swing.JLabel();
        s2onTimeSecLabel.setText("sec");

        s2offTime = new javax.swing.JFormattedTextField();
        s2offTime.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.00", NUMBER_SYMBOLS))));
        s2offTime.setValue(0.5f);
        s2offTime.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				propChange(evt);
			}
        });
        s2offTimeLabel = new javax.swing.JLabel();
        s2offTimeLabel.setText("Off Time:");
        s2offTimeSecLabel = new javax.swing.JLabel();
        s2offTimeSecLabel.setText("sec");
        
        s2keepAliveLabel = new javax.swing.JLabel();
        s2keepAliveLabel.setText("Keep Alive:");
        s2keepAliveSecLabel = new javax.swing.JLabel();
        s2keepAliveSecLabel.setText("sec");
        
        s2keepAlive = new javax.swing.JFormattedTextField();
        s2keepAlive.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.00", NUMBER_SYMBOLS))));
	s2keepAlive.setValue(0.0f);
        s2keepAlive.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				propChange(evt);
			}
        });
        s2finalOff = new javax.swing.JCheckBox();
        s2finalOff.addActionListener(new java.awt.event.ActionListener() {
        	public void actionPerformed(java.awt.event.ActionEvent evt) {
        		updateItems(evt);
        	}
        });
        s2finalOffLabel = new javax.swing.JLabel();
        s2finalOffLabel.setText("Final Off:");

        s3numPulses = new javax.swing.JFormattedTextField();
        s3numPulses.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0", NUMBER_SYMBOLS))));
	s3numPulses.setValue(1);
	s3numPulses.addPropertyChangeListener(new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent evt) {
	    	propChange(evt);
	    }
        });
        s3numPulsesLabel = new javax.swing.JLabel();
        s3numPulsesLabel.setText("# pics:");

        s3preTrigger = new javax.swing.JFormattedTextField();
        s3preTrigger.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.00", NUMBER_SYMBOLS))));
	s3preTrigger.setValue(0.0f);
	s3preTrigger.addPropertyChangeListener(new PropertyChangeListener() {
	    public void propertyChange(PropertyChangeEvent evt) {
	    	propChange(evt);
	    }
        });
        s3preTriggerLabel = new javax.swing.JLabel();
        s3preTriggerLabel.setText("Delay:");
        s3preTriggerSecLabel = new javax.swing.JLabel();
        s3preTriggerSecLabel.setText("sec");
        
        s3onTime = new javax.swing.JFormattedTextField();
        s3onTime.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.00", NUMBER_SYMBOLS))));
        s3onTime.setValue(0.5f);
        s3onTime.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				propChange(evt);
			}
        });
        s3onTimeLabel = new javax.swing.JLabel();
        s3onTimeLabel.setText("On Time:");
        s3onTimeSecLabel = new javax.swing.JLabel();
        s3onTimeSecLabel.setText("sec");

        s3offTime = new javax.swing.JFormattedTextField();
        s3offTime.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.00", NUMBER_SYMBOLS))));
        s3offTime.setValue(0.5f);
        s3offTime.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				propChange(evt);
			}
        });
        s3offTimeLabel = new javax.swing.JLabel();
        s3offTimeLabel.setText("Off Time:");
        s3offTimeSecLabel = new javax.swing.JLabel();
        s3offTimeSecLabel.setText("sec");
        
        s3keepAliveLabel = new javax.swing.JLabel();
        s3keepAliveLabel.setText("Keep Alive:");
        s3keepAliveSecLabel = new javax.swing.JLabel();
        s3keepAliveSecLabel.setText("sec");
        
        s3keepAlive = new javax.swing.JFormattedTextField();
        s3keepAlive.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#0.00", NUMBER_SYMBOLS))));
	s3keepAlive.setValue(0.0f);
        s3keepAlive.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				propChange(evt);
			}
        });

        s3finalOff = new javax.swing.JCheckBox();
        s3finalOff.addActionListener(new java.awt.event.ActionListener() {
        	public void actionPerformed(java.awt.event.ActionEvent evt) {
        		updateItems(evt);
        	}
        });
        s3finalOffLabel = new javax.swing.JLabel();
        s3finalOffLabel.setText("Final Off:");
        
        shutter1TitleLabel = new javax.swing.JLabel();
        // Bold 14-point Tahoma for the three shutter headings. If that family is unavailable, AWT
        // substitutes a default font.
        shutter1TitleLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14));
        shutter1TitleLabel.setText("Shutter Half-press");
        
        shutter2TitleLabel = new javax.swing.JLabel();
        shutter2TitleLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14));
        shutter2TitleLabel.setText("Shutter Full-press");
        
        shutter3TitleLabel = new javax.swing.JLabel();
        shutter3TitleLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14));
        shutter3TitleLabel.setText("Shutter 2 / Aux");
        
	loadDefaultsButton = new javax.swing.JButton();
	// Tabs 0 and 1 get named labels. Later tabs count users from 1: index 2 reads Load User 1
	// Defaults, and index 4 reads Load User 3 Defaults.
	if (index == 0) {
	    loadDefaultsButton.setText("Load Auto-Range Defaults");
	} else if (index == 1) {
	    loadDefaultsButton.setText("Load Manual Defaults");
	} else {
	    loadDefaultsButton.setText(String.format("Load User %d Defaults", index - 1));
	}
	loadDefaultsButton.addActionListener(new java.awt.event.ActionListener() {
		public void actionPerformed(java.awt.event.ActionEvent evt) {
			loadDefaultsButtonActionPerformed(evt);
	    }
	});

	// Tabs 0 and 1 are pinned to the first two mode entries and cannot change mode.
	// setSelectedIndex fires the mode listener, which calls updateComponents and sends a change
	// event during construction. For that reason every widget updateComponents touches must
	// already exist here.
	if (index == 0) {
	    mode.setSelectedIndex(0);
	    mode.setEnabled(false);
	} else if (index == 1) {
	    mode.setSelectedIndex(1);
	    mode.setEnabled(false);
	}
	// For tabs beyond 1 this sets the first enabled and visible states, because their mode
	// listener has not run. For tabs 0 and 1 it repeats what the listener did.
	updateComponents();

	shutter1Panel = new javax.swing.JPanel();
        shutter1Panel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        shutter2Panel = new javax.swing.JPanel();
        shutter2Panel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        shutter3Panel = new javax.swing.JPanel();
        shutter3Panel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        
      // Shutter 1 layout. A title row is offset by fixed gaps of 80 and 75, then come a
      // right-aligned label column, an unrelated gap, a column of 60-pixel value fields and a
      // column of sec labels. Its label column starts 10 pixels in, against 50 in the other two
      // panels, which lack the Review Timeout and Always On rows.
      javax.swing.GroupLayout s1panelLayout = new javax.swing.GroupLayout(shutter1Panel);
        shutter1Panel.setLayout(s1panelLayout);
        s1panelLayout.setHorizontalGroup(
            s1panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(s1panelLayout.createSequentialGroup()
                .addGap(80, 80, 80)
                .addComponent(shutter1TitleLabel)
                .addGap(75, 75, 75))
            .addGroup(s1panelLayout.createSequentialGroup()
	    	.addGroup(s1panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            	    .addGroup(s1panelLayout.createSequentialGroup()
		    	.addGap(10, 10, 10)
                        .addGroup(s1panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
			    .addComponent(s1numPulsesLabel)
			    .addComponent(s1preTriggerLabel)
			    .addComponent(s1onTimeLabel)
			    .addComponent(s1offTimeLabel)
			    .addComponent(s1alwaysOnLabel)
			    .addComponent(s1timeoutLabel)
                            .addComponent(s1keepAliveLabel)
                            .addComponent(s1finalOffLabel))
			    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(s1panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			    .addGroup(s1panelLayout.createSequentialGroup()
				.addGroup(s1panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                		    .addComponent(s1numPulses, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                	            .addComponent(s1preTrigger, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                		    .addComponent(s1onTime, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                		    .addComponent(s1offTime, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                		    .addComponent(s1alwaysOn, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                		    .addComponent(s1timeout, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                		    .addComponent(s1keepAlive, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
				    .addComponent(s1finalOff, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE))
			        .addGroup(s1panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
				    .addComponent(s1preTriggerSecLabel)
				    .addComponent(s1onTimeSecLabel)
				    .addComponent(s1offTimeSecLabel)
				    .addComponent(s1timeoutSecLabel)
                        	    .addComponent(s1keepAliveSecLabel))))))
        		            .addGap(50, 50, 50)
            		)
        );
        // Rows from top to bottom: title, pics, delay, on, off, always on, review timeout, keep
        // alive, final off. GroupLayout requires every component to appear in both the horizontal
        // and the vertical group, so a new row must be added to both.
        s1panelLayout.setVerticalGroup(
            s1panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(s1panelLayout.createSequentialGroup()
	    	    .addGap(5, 5, 5)
                .addComponent(shutter1TitleLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
		        .addGap(10, 10, 10)
                .addGroup(s1panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(s1numPulses, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(s1numPulsesLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(s1panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(s1preTrigger, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(s1preTriggerLabel)
                    .addComponent(s1preTriggerSecLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(s1panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(s1onTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(s1onTimeLabel)
                    .addComponent(s1onTimeSecLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(s1panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(s1offTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(s1offTimeLabel)
                    .addComponent(s1offTimeSecLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(s1panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(s1alwaysOn, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(s1alwaysOnLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(s1panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(s1timeout, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(s1timeoutLabel)
                    .addComponent(s1timeoutSecLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(s1panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(s1keepAlive, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(s1keepAliveLabel)
                    .addComponent(s1keepAliveSecLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(s1panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(s1finalOff, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(s1finalOffLabel))
		    .addGap(5, 5, 5))
        );
        
        // Same structure as shutter 1 without the timeout and always-on rows, and with a 50-pixel
        // lead gap.
        javax.swing.GroupLayout s2panelLayout = new javax.swing.GroupLayout(shutter2Panel);
        shutter2Panel.setLayout(s2panelLayout);
        s2panelLayout.setHorizontalGroup(
            s2panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(s2panelLayout.createSequentialGroup()
                .addGap(80, 80, 80)
                .addComponent(shutter2TitleLabel)
                .addGap(75, 75, 75))
            .addGroup(s2panelLayout.createSequentialGroup()
	    	.addGroup(s2panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            	    .addGroup(s2panelLayout.createSequentialGroup()
		    	    .addGap(50, 50, 50)
                    	.addGroup(s2panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
			    .addComponent(s2numPulsesLabel)
			    .addComponent(s2preTriggerLabel)
			    .addComponent(s2onTimeLabel)
			    .addComponent(s2offTimeLabel)
			    .addComponent(s2keepAliveLabel)
                            .addComponent(s2finalOffLabel))
			    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(s2panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			    .addGroup(s2panelLayout.createSequentialGroup()
				.addGroup(s2panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                		    .addComponent(s2numPulses, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                	            .addComponent(s2preTrigger, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                		    .addComponent(s2onTime, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                		    .addComponent(s2offTime, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                		    .addComponent(s2keepAlive, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
				    .addComponent(s2finalOff, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE))
			        .addGroup(s2panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
				    .addComponent(s2preTriggerSecLabel)
				    .addComponent(s2onTimeSecLabel)
				    .addComponent(s2offTimeSecLabel)
                                    .addComponent(s2keepAliveSecLabel))))))
        		            .addGap(50, 50, 50)
            		)
        );
        // Vertical rows match the horizontal set: title, pics, delay, on, off, keep alive, final
        // off.
        s2panelLayout.setVerticalGroup(
            s2panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(s2panelLayout.createSequentialGroup()
	    	    .addGap(5, 5, 5)
                .addComponent(shutter2TitleLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
		        .addGap(10, 10, 10)
                .addGroup(s2panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(s2numPulses, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(s2numPulsesLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(s2panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(s2preTrigger, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(s2preTriggerLabel)
                    .addComponent(s2preTriggerSecLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(s2panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(s2onTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(s2onTimeLabel)
                    .addComponent(s2onTimeSecLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(s2panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(s2offTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(s2offTimeLabel)
                    .addComponent(s2offTimeSecLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(s2panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(s2keepAlive, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(s2keepAliveLabel)
                    .addComponent(s2keepAliveSecLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(s2panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(s2finalOff, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(s2finalOffLabel))
		.addGap(5, 5, 5))
        );
        
        // Same structure as shutter 2, for the third shutter group.
        javax.swing.GroupLayout s3panelLayout = new javax.swing.GroupLayout(shutter3Panel);
        shutter3Panel.setLayout(s3panelLayout);
        s3panelLayout.setHorizontalGroup(
            s3panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(s3panelLayout.createSequentialGroup()
                .addGap(80, 80, 80)
                .addComponent(shutter3TitleLabel)
                .addGap(75, 75, 75))
            .addGroup(s3panelLayout.createSequentialGroup()
	    	.addGroup(s3panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            	    .addGroup(s3panelLayout.createSequentialGroup()
		    	    .addGap(50, 50, 50)
                    	.addGroup(s3panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
			    .addComponent(s3numPulsesLabel)
			    .addComponent(s3preTriggerLabel)
			    .addComponent(s3onTimeLabel)
			    .addComponent(s3offTimeLabel)
			    .addComponent(s3keepAliveLabel)
                            .addComponent(s3finalOffLabel))
			    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(s3panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			    .addGroup(s3panelLayout.createSequentialGroup()
				.addGroup(s3panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                		    .addComponent(s3numPulses, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                	            .addComponent(s3preTrigger, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                		    .addComponent(s3onTime, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                		    .addComponent(s3offTime, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(s3keepAlive, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(s3finalOff, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE))
			        .addGroup(s3panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
				    .addComponent(s3preTriggerSecLabel)
				    .addComponent(s3onTimeSecLabel)
				    .addComponent(s3offTimeSecLabel)
                                    .addComponent(s3keepAliveSecLabel))))))
        		            .addGap(50, 50, 50)
            		)
        );
        // Vertical rows for the third panel, identical in order to the second.
        s3panelLayout.setVerticalGroup(
            s3panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(s3panelLayout.createSequentialGroup()
	    	    .addGap(5, 5, 5)
                .addComponent(shutter3TitleLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
		        .addGap(10, 10, 10)
                .addGroup(s3panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(s3numPulses, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(s3numPulsesLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(s3panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(s3preTrigger, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(s3preTriggerLabel)
                    .addComponent(s3preTriggerSecLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(s3panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(s3onTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(s3onTimeLabel)
                    .addComponent(s3onTimeSecLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(s3panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(s3offTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(s3offTimeLabel)
                    .addComponent(s3offTimeSecLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(s3panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(s3keepAlive, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(s3keepAliveLabel)
                    .addComponent(s3keepAliveSecLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(s3panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(s3finalOff, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(s3finalOffLabel))
		    .addGap(5, 5, 5))
        );

        // The tab itself. A right-aligned label column is followed by combos at 120 pixels, number
        // fields at 60, and a column of unit labels and Measure buttons at 120. startTimelapse has
        // a further column at least 60 wide, and driveMode its own 120-pixel slot. Underneath, the
        // shutter panels and the defaults button each take 300 pixels after a 5-pixel gap.
        // Vertically the rows follow the label order, ledBrightness and driveMode sit with no gap
        // between them, and the three panels stack directly.
        javax.swing.GroupLayout panelLayout = new javax.swing.GroupLayout(this);
        this.setLayout(panelLayout);
        panelLayout.setHorizontalGroup(
            panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelLayout.createSequentialGroup()
                .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
		    .addGroup(panelLayout.createSequentialGroup()
	                .addGap(5, 5, 5)
			.addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
			    .addComponent(modeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
			    .addComponent(ioModeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
			    .addComponent(unitsLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
			    .addComponent(sampleRateLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
			    .addComponent(sensitivityLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
			    .addComponent(filterTimeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
			    .addComponent(detectPercentLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
			    .addComponent(detectDistanceLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                	    .addComponent(distanceMinLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                	    .addComponent(distanceMaxLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
			    .addComponent(timeoutLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
			    .addComponent(bulbRefreshLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
			    .addComponent(bulbOffLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
			    .addComponent(shotMaxLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
			    .addComponent(shotTimeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
			    .addComponent(shotTimeoutLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
			    .addComponent(ledBrightnessLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
			    .addComponent(driveModeLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
			.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(mode, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                		.addComponent(ioMode, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                		.addComponent(units, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE))
		            .addGroup(panelLayout.createSequentialGroup()
                		.addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				    .addComponent(sampleRate, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
				    .addComponent(sensitivity, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
				    .addComponent(filterTime, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
				    .addComponent(detectPercent, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
				    .addComponent(detectDistance, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
				    .addComponent(distanceMin, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
				    .addComponent(distanceMax, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                            		.addComponent(timeout, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                           		.addComponent(bulbRefresh, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                            		.addComponent(bulbOff, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                            		.addComponent(shotMax, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                            		.addComponent(shotTime, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                            		.addComponent(shotTimeout, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addComponent(ledBrightness, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE))
                		    .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				        .addComponent(sampleRateSecLabel)
				        .addComponent(sensitivitySecLabel)
				        .addComponent(filterTimeSecLabel)
				        .addComponent(detectDistanceButton, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
				        .addComponent(distanceMinButton, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
				        .addComponent(distanceMaxButton, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                            		.addComponent(timeoutSecLabel)
                            		.addComponent(bulbRefreshSecLabel)
                            		.addComponent(bulbOffSecLabel)
                            		.addComponent(shotMaxSecLabel)
                            		.addComponent(shotTimeSecLabel)
                            		.addComponent(shotTimeoutSecLabel))
				    .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addGap(60, 60, 60)
					.addComponent(startTimelapse, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(driveMode, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                        )))
                .addGroup(panelLayout.createSequentialGroup()
	            .addGap(5, 5, 5)
                    .addComponent(shutter1Panel, javax.swing.GroupLayout.PREFERRED_SIZE, 300, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGroup(panelLayout.createSequentialGroup()
	            .addGap(5, 5, 5)
                    .addComponent(shutter2Panel, javax.swing.GroupLayout.PREFERRED_SIZE, 300, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGroup(panelLayout.createSequentialGroup()
	            .addGap(5, 5, 5)
                    .addComponent(shutter3Panel, javax.swing.GroupLayout.PREFERRED_SIZE, 300, javax.swing.GroupLayout.PREFERRED_SIZE))
		.addGroup(panelLayout.createSequentialGroup()
		    .addGap(5, 5, 5)
		    .addComponent(loadDefaultsButton, javax.swing.GroupLayout.PREFERRED_SIZE, 300, javax.swing.GroupLayout.PREFERRED_SIZE)))
		.addGap(50, 50, 50))
        );
        // Add the vertical group layout
        panelLayout.setVerticalGroup(
            panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(panelLayout.createSequentialGroup()
                .addContainerGap()
		.addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
		    .addComponent(mode, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
		    .addComponent(startTimelapse, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
		    .addComponent(modeLabel))
		.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		.addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(ioMode, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(ioModeLabel))
		.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		.addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
		    .addComponent(units, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
		    .addComponent(unitsLabel))
		.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		.addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
		    .addComponent(sampleRate, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(sampleRateLabel)
		    .addComponent(sampleRateSecLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(sensitivity, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(sensitivityLabel)
                    .addComponent(sensitivitySecLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(filterTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(filterTimeLabel)
                    .addComponent(filterTimeSecLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(detectPercent, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(detectPercentLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(detectDistance, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(detectDistanceButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(detectDistanceLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(distanceMin, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(distanceMinButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(distanceMinLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(distanceMax, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(distanceMaxButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(distanceMaxLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(timeout, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(timeoutLabel)
                    .addComponent(timeoutSecLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(bulbRefresh, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(bulbRefreshLabel)
                    .addComponent(bulbRefreshSecLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(bulbOff, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(bulbOffLabel)
                    .addComponent(bulbOffSecLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(shotMax, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(shotMaxLabel)
                    .addComponent(shotMaxSecLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(shotTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(shotTimeLabel)
                    .addComponent(shotTimeSecLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(shotTimeout, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(shotTimeoutLabel)
                    .addComponent(shotTimeoutSecLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(ledBrightness, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(ledBrightnessLabel))
		.addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
		    .addComponent(driveMode, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
		    .addComponent(driveModeLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelLayout.createSequentialGroup()
                    .addComponent(shutter1Panel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(shutter2Panel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(shutter3Panel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
		    .addGap(10, 10, 10)
		    .addComponent(loadDefaultsButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGap(50, 50, 50)))
        );
	}

	/**
	 * Colours the button green when comm.startTimelapse returns true, red otherwise. The colour
	 * lasts about a second.
	 */
	private void startTimelapseActionPerformed(ActionEvent evt) {
		if (comm.startTimelapse()) {
			startTimelapse.setBackground(Color.green);
		} else {
			startTimelapse.setBackground(Color.red);
		}
		// The restore runs on a new thread so the one-second wait does not hold the event thread.
		// It resets all four buttons, not just this one.
		colorThread = new Thread(new colorReset());
		colorThread.start();
	}

	/**
	 * Requests defaults set index + 1: tab 0 asks for set 1 and tab 3 for set 4. On success it
	 * logs and raises GUI_EVENT_READ_CONFIG. A failure is only logged at INFO, with no button
	 * colour and no reset thread.
	 */
	private void loadDefaultsButtonActionPerformed(ActionEvent evt) {
		if (comm.loadSpecificDefaults(index + 1).success) {
		    logger.log(Level.INFO, "Load Specific Defaults successful");
		    eventHandler.event(GuiEventType.GUI_EVENT_READ_CONFIG, "read config", false);
		} else {
		    logger.log(Level.INFO, "Load Specific Defaults was NOT successful");
		}
	}

	/**
	 * Measures with units.getSelectedIndex passed as is. A negative distance marks a failed
	 * reading, and the field keeps its old value.
	 */
	private void detectDistanceButtonActionPerformed(ActionEvent evt) {
		MeasureResult result = comm.distanceMeasure(units.getSelectedIndex());
		if (result.distance >= 0) {
			// When the new value differs from the current one, setValue also fires propChange.
			// That runs verifyInput and sends its own change event before the explicit one below.
			detectDistance.setValue(result.distance);
			detectDistanceButton.setBackground(Color.green);
			eventHandler.event(GuiEventType.GUI_EVENT_CHANGE, "Config change", false);
		} else {
			detectDistanceButton.setBackground(Color.red);
		}
		colorThread = new Thread(new colorReset());
		colorThread.start();
	}

	/**
	 * Same flow as the trigger-distance button, filling the window minimum.
	 */
	private void distanceMinButtonActionPerformed(ActionEvent evt) {
		MeasureResult result = comm.distanceMeasure(units.getSelectedIndex());
		if (result.distance >= 0) {
			distanceMin.setValue(result.distance);
			distanceMinButton.setBackground(Color.green);
			eventHandler.event(GuiEventType.GUI_EVENT_CHANGE, "Config change", false);
		} else {
			distanceMinButton.setBackground(Color.red);
		}
		colorThread = new Thread(new colorReset());
		colorThread.start();
	}

	/**
	 * Same flow again, filling the window maximum.
	 */
	private void distanceMaxButtonActionPerformed(ActionEvent evt) {
		MeasureResult result = comm.distanceMeasure(units.getSelectedIndex());
		if (result.distance >= 0) {
			distanceMax.setValue(result.distance);
			distanceMaxButton.setBackground(Color.green);
			eventHandler.event(GuiEventType.GUI_EVENT_CHANGE, "Config change", false);
		} else {
			distanceMaxButton.setBackground(Color.red);
		}
		colorThread = new Thread(new colorReset());
		colorThread.start();
	}

	/**
	 * Loads config.lidar[index] into the widgets. Sensitivity and the three final-off boxes are
	 * shown and filled only when softwareID is at least 0x103; otherwise they are hidden and keep
	 * what they held. Combo and field setters fire their listeners, so updateItems, verifyInput
	 * and change events can run during the load. The closing updateComponents call settles the
	 * enabled states.
	 */
	public void SetConfig(SabreConfig config) {
	    // 0x103 is 259: a softwareID of 258 hides these controls, and 259 shows them.
	    if (config.softwareID >= 0x103) {
		sensitivity.setVisible(true);
		sensitivity.setValue(config.lidar[index].sensitivity);
		sensitivityLabel.setVisible(true);
		sensitivitySecLabel.setVisible(true);
		s1finalOff.setVisible(true);
		s2finalOff.setVisible(true);
		s3finalOff.setVisible(true);
		s1finalOffLabel.setVisible(true);
		s2finalOffLabel.setVisible(true);
		s3finalOffLabel.setVisible(true);
		// The final-off selections are loaded only in this branch. When the branch is skipped, the
		// boxes keep their previous selection.
		s1finalOff.setSelected(config.lidar[index].shutter[0].toffFinal);
		s2finalOff.setSelected(config.lidar[index].shutter[1].toffFinal);
		s3finalOff.setSelected(config.lidar[index].shutter[2].toffFinal);
		repaint();
	    } else {
		// Hiding does not clear values. GetConfig still reads sensitivity and the final-off boxes.
		sensitivity.setVisible(false);
		sensitivityLabel.setVisible(false);
		sensitivitySecLabel.setVisible(false);
		s1finalOff.setVisible(false);
		s2finalOff.setVisible(false);
		s3finalOff.setVisible(false);
		s1finalOffLabel.setVisible(false);
		s2finalOffLabel.setVisible(false);
		s3finalOffLabel.setVisible(false);
		repaint();
	    }
		// Enum values become combo indexes through toInt. Each must be between -1 and the item
		// count minus one, or setSelectedIndex throws IllegalArgumentException.
		mode.setSelectedIndex(config.lidar[index].mode.toInt());
		ioMode.setSelectedIndex(config.lidar[index].ioMode.toInt());
		units.setSelectedIndex(config.lidar[index].units.toInt());
		sampleRate.setValue(config.lidar[index].sampleRate);
		filterTime.setValue(config.lidar[index].filterTime);
		// Stored fraction to displayed percent: 0.75 becomes 75.0 and shows as 75.00.
		detectPercent.setValue(config.lidar[index].detectPercent * 100.0);
		detectDistance.setValue(config.lidar[index].detectDistance);
		distanceMin.setValue(config.lidar[index].detectDistanceMin);
		distanceMax.setValue(config.lidar[index].detectDistanceMax);
		timeout.setValue(config.lidar[index].timeout);
		bulbRefresh.setValue(config.lidar[index].bulbRefresh);
		bulbOff.setValue(config.lidar[index].bulbOff);
		shotMax.setValue(config.lidar[index].shotMax);
		shotTime.setValue(config.lidar[index].shotTime);
		shotTimeout.setValue(config.lidar[index].shotTimeout);
		// Brightness 0 to 10 maps directly to the index, and continuous maps the same way to the
		// drive mode index.
		ledBrightness.setSelectedIndex(config.lidar[index].ledBrightness);
		driveMode.setSelectedIndex(config.lidar[index].continuous);
		s1numPulses.setValue(config.lidar[index].shutter[0].numPulses);
		s1preTrigger.setValue(config.lidar[index].shutter[0].preTrigger);
		s1onTime.setValue(config.lidar[index].shutter[0].tPulse1On);
		s1offTime.setValue(config.lidar[index].shutter[0].tPulse1Off);
		// Only shutter[0] has timeout and alwaysOn controls.
		s1timeout.setValue(config.lidar[index].shutter[0].timeout);
		s1alwaysOn.setSelected(config.lidar[index].shutter[0].alwaysOn);
		s1keepAlive.setValue(config.lidar[index].shutter[0].keepAlive);
		s2numPulses.setValue(config.lidar[index].shutter[1].numPulses);
		s2preTrigger.setValue(config.lidar[index].shutter[1].preTrigger);
		s2onTime.setValue(config.lidar[index].shutter[1].tPulse1On);
		s2offTime.setValue(config.lidar[index].shutter[1].tPulse1Off);
		s2keepAlive.setValue(config.lidar[index].shutter[1].keepAlive);
		s3numPulses.setValue(config.lidar[index].shutter[2].numPulses);
		s3preTrigger.setValue(config.lidar[index].shutter[2].preTrigger);
		s3onTime.setValue(config.lidar[index].shutter[2].tPulse1On);
		s3offTime.setValue(config.lidar[index].shutter[2].tPulse1Off);
		s3keepAlive.setValue(config.lidar[index].shutter[2].keepAlive);
		// Runs after every combo and check box is set, so the enabled states reflect the loaded
		// mode, I/O mode and always-on choice.
		updateComponents();
	}

	/**
	 * Copies the widgets into config.lidar[index] only; other entries are untouched. verifyInput
	 * runs first, so every numeric text is parseable and clamped before the parse calls below.
	 */
	public void GetConfig(SabreConfig config) {
		// getText returns what is shown, including uncommitted typing. Without this step,
		// non-numeric text would make the parse calls throw NumberFormatException.
		verifyInput();
		config.lidar[index].mode = SabreMode.intToMode(mode.getSelectedIndex());
		config.lidar[index].ioMode = SabreIoMode.intToMode(ioMode.getSelectedIndex());
		config.lidar[index].units = SabreDistanceUnits.intToUnits(units.getSelectedIndex());
		// Values come from the formatted text, so they carry the display precision: 1.234 is shown
		// as 1.23 and stored as 1.23.
		config.lidar[index].sampleRate = Float.parseFloat(sampleRate.getText());
		// Written whether or not the sensitivity controls are visible.
		config.lidar[index].sensitivity = Float.parseFloat(sensitivity.getText());
		config.lidar[index].filterTime = Float.parseFloat(filterTime.getText());
		// Percent back to fraction: text 75.00 gives 0.75.
		config.lidar[index].detectPercent = Float.parseFloat(detectPercent.getText()) / 100.0f;
		config.lidar[index].detectDistance = Float.parseFloat(detectDistance.getText());
		config.lidar[index].detectDistanceMin = Float.parseFloat(distanceMin.getText());
		config.lidar[index].detectDistanceMax = Float.parseFloat(distanceMax.getText());
		config.lidar[index].timeout = Float.parseFloat(timeout.getText());
		config.lidar[index].bulbRefresh = Float.parseFloat(bulbRefresh.getText());
		config.lidar[index].bulbOff = Float.parseFloat(bulbOff.getText());
		config.lidar[index].shotMax = Float.parseFloat(shotMax.getText());
		config.lidar[index].shotTime = Float.parseFloat(shotTime.getText());
		config.lidar[index].shotTimeout = Float.parseFloat(shotTimeout.getText());
		// Indexes are stored as plain ints, matching the setSelectedIndex calls in SetConfig.
		config.lidar[index].ledBrightness = ledBrightness.getSelectedIndex();
		config.lidar[index].continuous = driveMode.getSelectedIndex();
		// Integer.parseInt succeeds because verifyInput has just set an Integer. The #0 pattern
		// shows it with no decimal point.
		config.lidar[index].shutter[0].numPulses = Integer.parseInt(s1numPulses.getText());
		config.lidar[index].shutter[0].preTrigger = Float.parseFloat(s1preTrigger.getText());
		config.lidar[index].shutter[0].tPulse1On = Float.parseFloat(s1onTime.getText());
		config.lidar[index].shutter[0].tPulse1Off = Float.parseFloat(s1offTime.getText());
		config.lidar[index].shutter[0].timeout = Float.parseFloat(s1timeout.getText());
		config.lidar[index].shutter[0].alwaysOn = s1alwaysOn.isSelected();
		config.lidar[index].shutter[0].keepAlive = Float.parseFloat(s1keepAlive.getText());
		config.lidar[index].shutter[1].numPulses = Integer.parseInt(s2numPulses.getText());
		config.lidar[index].shutter[1].preTrigger = Float.parseFloat(s2preTrigger.getText());
		config.lidar[index].shutter[1].tPulse1On = Float.parseFloat(s2onTime.getText());
		config.lidar[index].shutter[1].tPulse1Off = Float.parseFloat(s2offTime.getText());
		config.lidar[index].shutter[1].keepAlive = Float.parseFloat(s2keepAlive.getText());
		config.lidar[index].shutter[2].numPulses = Integer.parseInt(s3numPulses.getText());
		config.lidar[index].shutter[2].preTrigger = Float.parseFloat(s3preTrigger.getText());
		config.lidar[index].shutter[2].tPulse1On = Float.parseFloat(s3onTime.getText());
		config.lidar[index].shutter[2].tPulse1Off = Float.parseFloat(s3offTime.getText());
		config.lidar[index].shutter[2].keepAlive = Float.parseFloat(s3keepAlive.getText());
		// Final-off flags are written even when SetConfig hid their boxes, so hidden boxes pass on
		// their last selection.
		config.lidar[index].shutter[0].toffFinal = s1finalOff.isSelected();
		config.lidar[index].shutter[1].toffFinal = s2finalOff.isSelected();
		config.lidar[index].shutter[2].toffFinal = s3finalOff.isSelected();
	}

	/**
	 * Normalises every numeric field in place. Each block parses the current text, substitutes a
	 * fallback if parsing throws, raises anything below a floor up to that floor, and writes the
	 * result back with setValue so the text is reformatted. There are no upper limits, and combo
	 * boxes and check boxes are not touched.
	 */
	private void verifyInput() {
		float value;
		int intValue;
		// Any exception, including NumberFormatException for empty or non-numeric text, selects
		// the fallback: empty text becomes 0.01.
		try {
			value = Float.parseFloat(sampleRate.getText());
		} catch (Exception e) {
			value = 0.01f;
		}
		// Floor 0.01: -3 becomes 0.01, and 0.5 stays 0.5.
		if (value < 0.01f) value = 0.01f;
		sampleRate.setValue(value);

		try {
			value = Float.parseFloat(sensitivity.getText());
		} catch (Exception e) {
			value = 0.0f;
		}
		if (value < 0.0f) value = 0.0f;
		// Negatives are raised to 0 first. Math.floor then returns a double, so 3.7 becomes 3.0,
		// shown as 3 by the #0 pattern.
		sensitivity.setValue(Math.floor(value));

		// Fallback 5.0 and floor 0.1.
		try {
			value = Float.parseFloat(filterTime.getText());
		} catch (Exception e) {
			value = 5.0f;
		}
		if (value < 0.1f) value = 0.1f;
		filterTime.setValue(value);

		// Percent with fallback 75 and floor 1, so 0.5 becomes 1.00.
		try {
			value = Float.parseFloat(detectPercent.getText());
		} catch (Exception e) {
			value = 75.0f;
		}
		if (value < 1.0f) value = 1.0f;
		detectPercent.setValue(value);

		// The three distance fields share a 0.01 floor. Fallbacks are 1.0 for trigger and minimum,
		// and 2.0 for maximum.
		try {
			value = Float.parseFloat(detectDistance.getText());
		} catch (Exception e) {
			value = 1.0f;
		}
		if (value < 0.01f) value = 0.01f;
		detectDistance.setValue(value);

		try {
			value = Float.parseFloat(distanceMin.getText());
		} catch (Exception e) {
			value = 1.0f;
		}
		if (value < 0.01f) value = 0.01f;
		distanceMin.setValue(value);

		try {
			value = Float.parseFloat(distanceMax.getText());
		} catch (Exception e) {
			value = 2.0f;
		}
		if (value < 0.01f) value = 0.01f;
		distanceMax.setValue(value);

		// Timeout and both bulb fields share a 0.1 floor, with fallbacks 1.0, 30.0 and 0.5.
		try {
			value = Float.parseFloat(timeout.getText());
		} catch (Exception e) {
			value = 1.0f;
		}
		if (value < 0.1f) value = 0.1f;
		timeout.setValue(value);

		try {
			value = Float.parseFloat(bulbRefresh.getText());
		} catch (Exception e) {
			value = 30.0f;
		}
		if (value < 0.1f) value = 0.1f;
		bulbRefresh.setValue(value);

		try {
			value = Float.parseFloat(bulbOff.getText());
		} catch (Exception e) {
			value = 0.5f;
		}
		if (value < 0.1f) value = 0.1f;
		bulbOff.setValue(value);

		// shotMax, shotTime and shotTimeout only reject negatives. Zero is kept, which the shotMax
		// label describes as disabled.
		try {
			value = Float.parseFloat(shotMax.getText());
		} catch (Exception e) {
			value = 0.0f;
		}
		if (value < 0.0f) value = 0.0f;
		shotMax.setValue(value);

		try {
			value = Float.parseFloat(shotTime.getText());
		} catch (Exception e) {
			value = 60.0f;
		}
		if (value < 0.0f) value = 0.0f;
		shotTime.setValue(value);

		try {
			value = Float.parseFloat(shotTimeout.getText());
		} catch (Exception e) {
			value = 60.0f;
		}
		if (value < 0.0f) value = 0.0f;
		shotTimeout.setValue(value);

		// Picture counts go through Integer.parseInt with a fallback and floor of 1. Uncommitted
		// text such as 2.5 falls back to 1, and 0 or negatives rise to 1.
		try {
			intValue = Integer.parseInt(s1numPulses.getText());
		} catch (Exception e) {
			intValue = 1;
		}
		if (intValue < 1) intValue = 1;
		s1numPulses.setValue(intValue);

		// Delays accept 0 and reject negatives.
		try {
			value = Float.parseFloat(s1preTrigger.getText());
		} catch (Exception e) {
			value = 0.0f;
		}
		if (value < 0.0f) value = 0.0f;
		s1preTrigger.setValue(value);

		// On and off times fall back to 0.5 and have a 0.001 floor, so 0 or negatives become
		// 0.001.
		try {
			value = Float.parseFloat(s1onTime.getText());
		} catch (Exception e) {
			value = 0.5f;
		}
		if (value < 0.001f) value = 0.001f;
		s1onTime.setValue(value);

		try {
			value = Float.parseFloat(s1offTime.getText());
		} catch (Exception e) {
			value = 0.5f;
		}
		if (value < 0.001f) value = 0.001f;
		s1offTime.setValue(value);

		// Review timeout has a floor of 5 seconds and falls back to 30: entered 2 becomes 5.
		try {
			value = Float.parseFloat(s1timeout.getText());
		} catch (Exception e) {
			value = 30.0f;
		}
		if (value < 5.0f) value = 5.0f;
		s1timeout.setValue(value);

		// Keep-alive accepts 0 and rejects negatives.
		try {
			value = Float.parseFloat(s1keepAlive.getText());
		} catch (Exception e) {
			value = 0.0f;
		}
		if (value < 0.0f) value = 0.0f;
		s1keepAlive.setValue(value);

		// The second and third shutters repeat the first shutter's rules for the fields they have.
		try {
			intValue = Integer.parseInt(s2numPulses.getText());
		} catch (Exception e) {
			intValue = 1;
		}
		if (intValue < 1) intValue = 1;
		s2numPulses.setValue(intValue);

		try {
			value = Float.parseFloat(s2preTrigger.getText());
		} catch (Exception e) {
			value = 0.0f;
		}
		if (value < 0.0f) value = 0.0f;
		s2preTrigger.setValue(value);

		try {
			value = Float.parseFloat(s2onTime.getText());
		} catch (Exception e) {
			value = 0.5f;
		}
		if (value < 0.001f) value = 0.001f;
		s2onTime.setValue(value);

		try {
			value = Float.parseFloat(s2offTime.getText());
		} catch (Exception e) {
			value = 0.5f;
		}
		if (value < 0.001f) value = 0.001f;
		s2offTime.setValue(value);

		try {
			value = Float.parseFloat(s2keepAlive.getText());
		} catch (Exception e) {
			value = 0.0f;
		}
		if (value < 0.0f) value = 0.0f;
		s2keepAlive.setValue(value);

		try {
			intValue = Integer.parseInt(s3numPulses.getText());
		} catch (Exception e) {
			intValue = 1;
		}
		if (intValue < 1) intValue = 1;
		s3numPulses.setValue(intValue);

		try {
			value = Float.parseFloat(s3preTrigger.getText());
		} catch (Exception e) {
			value = 0.0f;
		}
		if (value < 0.0f) value = 0.0f;
		s3preTrigger.setValue(value);

		try {
			value = Float.parseFloat(s3onTime.getText());
		} catch (Exception e) {
			value = 0.5f;
		}
		if (value < 0.001f) value = 0.001f;
		s3onTime.setValue(value);

		try {
			value = Float.parseFloat(s3offTime.getText());
		} catch (Exception e) {
			value = 0.5f;
		}
		if (value < 0.001f) value = 0.001f;
		s3offTime.setValue(value);

		try {
			value = Float.parseFloat(s3keepAlive.getText());
		} catch (Exception e) {
			value = 0.0f;
		}
		if (value < 0.0f) value = 0.0f;
		s3keepAlive.setValue(value);
	}

	/**
	 * This listener hears every property change on a field, but only a value change reruns the
	 * full normalisation and reports a config change, so text being typed is left alone.
	 */
	private void propChange(PropertyChangeEvent evt) {
		// verifyInput rewrites every field, not only the one whose value changed.
		if ("value".equals(evt.getPropertyName())) {
			verifyInput();
			// The event says only that something changed, not which field.
			eventHandler.event(GuiEventType.GUI_EVENT_CHANGE, "Config change", false);
		}
	}

	/**
	 * Shared by all combo boxes and check boxes: refresh enabled states first, then report a
	 * change.
	 */
	private void updateItems(ActionEvent evt) {
		updateComponents();
		eventHandler.event(GuiEventType.GUI_EVENT_CHANGE, "Config change", false);
	}

	/**
	 * Runs on a fresh thread after a button flash. It sleeps one second, then restores all four
	 * flashable buttons to buttonDefaultColor.
	 */
	private class colorReset implements Runnable {
		public void run() {
			try {
				// The sleep happens here rather than on the event thread, so the UI stays
				// responsive during the flash.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An interrupt skips the restore and leaves the flash colour in place.
				return;
			}
			// Swing components should be changed on the event dispatch thread, so the restore is
			// posted there.
			javax.swing.SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					detectDistanceButton.setBackground(buttonDefaultColor);
					distanceMinButton.setBackground(buttonDefaultColor);
					distanceMaxButton.setBackground(buttonDefaultColor);
					startTimelapse.setBackground(buttonDefaultColor);
				}
			});
		}
	}

	/**
	 * Derives enabled and visible states from the mode, the I/O mode and s1alwaysOn; it changes no
	 * values. The mode picks the distance controls: auto-range enables detectPercent and
	 * filterTime, manual enables detectDistance, window enables distanceMin and distanceMax, and
	 * timelapse enables none of them and shows Start.
	 */
	private void updateComponents() {
		int selectedIndex;
		selectedIndex = mode.getSelectedIndex();
		// Compared against SabreMode numbers. A mode index matching none of the four leaves the
		// earlier states in place.
		if (selectedIndex == SabreMode.MODE_AUTO_RANGE.toInt()) {
			detectPercent.setEnabled(true);
			filterTime.setEnabled(true);
			detectDistance.setEnabled(false);
			distanceMin.setEnabled(false);
			distanceMax.setEnabled(false);
			startTimelapse.setVisible(false);
		} else if (selectedIndex == SabreMode.MODE_MANUAL.toInt()) {
			// Manual mode uses only the fixed trigger distance.
			detectPercent.setEnabled(false);
			filterTime.setEnabled(false);
			detectDistance.setEnabled(true);
			distanceMin.setEnabled(false);
			distanceMax.setEnabled(false);
			startTimelapse.setVisible(false);
		} else if (selectedIndex == SabreMode.MODE_WINDOW.toInt()) {
			// Window mode uses only the minimum and maximum distances.
			detectPercent.setEnabled(false);
			filterTime.setEnabled(false);
			detectDistance.setEnabled(false);
			distanceMin.setEnabled(true);
			distanceMax.setEnabled(true);
			startTimelapse.setVisible(false);
		} else if (selectedIndex == SabreMode.MODE_TIMELAPSE.toInt()) {
			// Timelapse disables all distance and detection inputs, and this is the only branch
			// that shows Start.
			detectPercent.setEnabled(false);
			filterTime.setEnabled(false);
			detectDistance.setEnabled(false);
			distanceMin.setEnabled(false);
			distanceMax.setEnabled(false);
			startTimelapse.setVisible(true);
		}
		selectedIndex = ioMode.getSelectedIndex();
		// The timeout field is enabled only for these two I/O modes.
		if (selectedIndex == SabreIoMode.IO_MODE_XBEAM_ATOB.toInt() ||
		    selectedIndex == SabreIoMode.IO_MODE_XBEAM_BTOA.toInt()) {
			timeout.setEnabled(true);
		} else {
			timeout.setEnabled(false);
		}
		// Bulb settings are enabled only for the bulb I/O mode outside timelapse. In that case the
		// pulse count, delay, on and off fields of all three shutters are disabled. Bulb combined
		// with timelapse takes the else branch: pulse fields on, bulb fields off. Keep-alive,
		// final-off and s1timeout are not affected here.
		if (selectedIndex == SabreIoMode.IO_MODE_BULB.toInt() && 
		    (mode.getSelectedIndex() != SabreMode.MODE_TIMELAPSE.toInt())) {
			bulbRefresh.setEnabled(true);
			bulbOff.setEnabled(true);
			s1numPulses.setEnabled(false);
			s1preTrigger.setEnabled(false);
			s1onTime.setEnabled(false);
			s1offTime.setEnabled(false);
			s2numPulses.setEnabled(false);
			s2preTrigger.setEnabled(false);
			s2onTime.setEnabled(false);
			s2offTime.setEnabled(false);
			s3numPulses.setEnabled(false);
			s3preTrigger.setEnabled(false);
			s3onTime.setEnabled(false);
			s3offTime.setEnabled(false);
		} else {
			bulbRefresh.setEnabled(false);
			bulbOff.setEnabled(false);
			s1numPulses.setEnabled(true);
			s1preTrigger.setEnabled(true);
			s1onTime.setEnabled(true);
			s1offTime.setEnabled(true);
			s2numPulses.setEnabled(true);
			s2preTrigger.setEnabled(true);
			s2onTime.setEnabled(true);
			s2offTime.setEnabled(true);
			s3numPulses.setEnabled(true);
			s3preTrigger.setEnabled(true);
			s3onTime.setEnabled(true);
			s3offTime.setEnabled(true);
		}
		// The review timeout is editable only while always-on is ticked.
		if (s1alwaysOn.isSelected()) {
			s1timeout.setEnabled(true);
		} else {
			s1timeout.setEnabled(false);
		}
	}

}
