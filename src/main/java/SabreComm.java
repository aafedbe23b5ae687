/*
 * Talks to a sensor unit over a `network` port using a framed request/response protocol. Each
 * public getter or setter packs its value as little-endian bytes and calls CommWriteRead, which
 * clears stale input, writes a 0x55…0x69 frame and reads a reply headed by 0xAA. CommWriteRead
 * leaves the reply's payload, length and response code in the shared fields dataOut, lenOut and
 * rsp. readConfig and writeConfig move a whole SabreConfig one command at a time, stop at the
 * first failure and choose some items by the software ID. readConfigWad and writeConfigWad instead
 * queue many sub-commands with buildWad into one CC_WAD frame and decode the combined reply with
 * parseWad; the cursor w must be reset before building, and the reply must be parsed before
 * another call overwrites dataOut.
 */
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the protocol constants, the port and the shared buffers. Every exchange passes through
 * CommWriteRead, so the fields rsp and lenOut describe only the most recent call.
 */
public class SabreComm {
	
	/**
	 * This logger is replaced in the constructor by Sabre.logger, so the lookup here only matters
	 * until construction finishes.
	 */
	private Logger logger = Logger.getLogger(Sabre.class.getName());
	/**
	 * Payload ceiling: CommWriteRead refuses a reply that declares more than 4096 bytes. The four
	 * shared buffers are twice this size, so a 5-byte header plus a maximal payload and its
	 * checksum byte fit.
	 */
	private final int COMM_BUFFER_SIZE = 4096;
	/**
	 * Maximum number of wifi key bytes carried. getWifiKey clamps the reply's length byte to it,
	 * and setWifiKey always sends 2 + 64 bytes.
	 */
	private final int WIFI_KEY_LEN     = 64;

	// Commands
	private final int CC_RESET	                        = 0x1100; // (notused)
	/**
	 * Command codes are 16-bit and go on the wire high byte first, e.g. 0x1101 is sent as 0x11
	 * then 0x01. The reply must echo the same two bytes or CommWriteRead reports BAD_SYNC.
	 */
	private final int CC_REFLASH                        = 0x1101; // read / (write)
	private final int CC_SOFTWARE_STRING                = 0x1102; // read / (write)
	private final int CC_SOFTWARE_ID                    = 0x1103; // read / (write)
	private final int CC_HARDWARE_ID                    = 0x1104; // read / (write)
	private final int CC_BOOTLOADER_ID                  = 0x1105; // read / (write)
	private final int CC_SOFTWARE_CHECKSUM              = 0x1106; // read / (write)
	private final int CC_SERIAL_NUMBER                  = 0x1107; // read / (write)
	private final int CC_PING                           = 0x110B; // read
	private final int CC_LOG                            = 0x110C; // read / (write)
	private final int CC_WIFI                           = 0x110D; // read / write
	private final int CC_CLOSE                          = 0x110E; // (notused)
	private final int CC_POWER_DOWN                     = 0x110F; // (notused)
	private final int CC_RTC                            = 0x1110; // read / write
	private final int CC_CONFIG_SAVE                    = 0x1111; // write
	private final int CC_CONFIG_LOAD_DEFAULTS           = 0x1112; // write
	private final int CC_WAD                            = 0x1200; // read / write ; used to bulk transfer configuration data
	// Sensor commands
	private final int CC_SENSOR_CONFIG_SHUTTER          = 0x2000; // read / write 
	private final int CC_SENSOR_CONFIG_MODE             = 0x2001; // read / write  ; mode : 0 = manual, 1 = bulb, 2 = timelapse 
	private final int CC_SENSOR_CONFIG_IO_MODE          = 0x2002; // read / write  ; io_mode: 0 = off, 1 = out, 2 = in, 3 = usb
	private final int CC_SENSOR_CONFIG_UNITS            = 0x2003; // read / write  ; unit : 0 = English, 1 = Metric
	private final int CC_SENSOR_CONFIG_SAMPLE_RATE      = 0x2004; // read / write  ; sample_rate( in Hz ) ( 0 = max )
	private final int CC_SENSOR_CONFIG_FILTER           = 0x2005; // read / write  ; filter : filter length in units of 0.1 seconds 
	private final int CC_SENSOR_CONFIG_DETECT_PERCENT   = 0x2006; // read / write  ; detect_pct : percent of samples in filter that must be within flash range 
	private final int CC_SENSOR_CONFIG_DETECT_DISTANCE  = 0x2007; // read / write  ; detect_dist : distance in flash range 
	private final int CC_SENSOR_CONFIG_DISTANCE_MIN     = 0x2008; // read / write  ; dist_min : minimum acceptable distance 
	private final int CC_SENSOR_CONFIG_DISTANCE_MAX     = 0x2009; // read / write  ; dist_max : maximum acceptable distance 
	private final int CC_SENSOR_CONFIG_TIMEOUT          = 0x200A; // read / write  ; timeout : sensor timeout 
	private final int CC_SENSOR_CONFIG_BRIGHTNESS       = 0x200B; // read / write  ; brightness : led brightness 
	private final int CC_SENSOR_CONFIG_DEBUG            = 0x200C; // read / write  ; debug: send range back over wifi? 
	private final int CC_SENSOR_CONFIG_CONTINUOUS       = 0x200D; // read / write  ; continuous: 0 = trigger mode, 1 = continuous mode
	private final int CC_SENSOR_CONFIG_CURRENT_MODE     = 0x200E; // read / write  ; current mode : 0 = manual, 1 = bulb , 2 = timelapse
	private final int CC_SENSOR_CONFIG_BULB             = 0x200F; // read / write  ; bulb settings
	private final int CC_SENSOR_CONFIG_SHOT_CLOCK       = 0x2010; // read / write  ; shot clock settings
	private final int CC_SENSOR_TEST                    = 0x2011; // (not used)
	private final int CC_SENSOR_CONFIG_SHUTDOWN_VOLTAGE = 0x2012; // read/write    ; shutdown voltage
	private final int CC_SENSOR_CONFIG_SENSITIVITY      = 0x2013; // read/write    ; sensitivity setting
	private final int CC_SENSOR_MEASURE                 = 0x2050; // read
	private final int CC_SENSOR_SHUTTER                 = 0x2051; // write-only
	private final int CC_SENSOR_TIMELAPSE               = 0x2052; // write-only
	

	/**
	 * Action codes sit in the low nibble of the action byte, and per-sensor commands add the
	 * configuration index in the high nibble, so reading config 2 sends 0x20 and writing it sends
	 * 0x21. Replies carry their outcome in the same low nibble, which is why most callers mask rsp
	 * with 0x0F.
	 */
	private final int COMM_ACTION_READ               = 0; // Read the value
	private final int COMM_ACTION_WRITE              = 1; // Write the value 
	private final int COMM_ACTION_RSP_OK             = 2; // Response to read was OK 
	private final int COMM_ACTION_BAD_PARAM          = 3; // Bad parameter (counter etc)
	private final int COMM_ACTION_UNSUPPORTED_ACTION = 4; // Action not support (i.e. writing to a read only var)
	private final int COMM_ACTION_UNSUPPORTED_CMD    = 5; // Indicates in the response that the command wasn't recognized
	private final int COMM_ACTION_FAILED             = 6; // Indicates in the response that the previous command failed
	private final int COMM_ACTION_NOT_EMPTY          = 7; // Indicates in the response that the data being stored isn't empty
	private final int COMM_ACTION_BUSY               = 8; // Indicates in the response that the device is busy

	/* Commands can return */
	private final int COMM_STATUS_FAILED       = 0;
	/**
	 * Status values returned by CommWriteRead. Callers compare against SUCCESS, and the bulk
	 * readers also accept DATA_MISSING.
	 */
	private final int COMM_STATUS_SUCCESS      = 1;
	private final int COMM_STATUS_BUSY         = 2;
	private final int COMM_STATUS_DATA_MISSING = 3;
	private final int COMM_STATUS_BAD_SYNC     = 4;
	private final int COMM_STATUS_BUFFER_OVERRUN = 5;
	private final int COMM_STATUS_NOT_EMPTY    = 6;
	private final int COMM_STATUS_IO_ERROR     = 7;
	private final int COMM_STATUS_BAD_PARAM    = 8;
	private final int COMM_STATUS_NOT_FOUND    = 9;
	
	private final int COMM_RAIL_UNITS_ENGLISH  = 0;
	private final int COMM_RAIL_UNITS_METRIC   = 1;
	private final int COMM_RAIL_UNITS_STEPS    = 2;
	private final int COMM_RAIL_UNITS_DEGREES  = 3;

	/**
	 * Largest block handed to a single port write or read; longer frames are split into chunks of
	 * this size.
	 */
	private final int COMM_RW_MAX              = 1000;
	
	/**
	 * Selector placed in the first payload byte of a CC_RTC write. It chooses which time value the
	 * next four bytes set, or starts the clock.
	 */
	private final int RTC_SET_CURRENT          = 0;
	private final int RTC_SET_START            = 1;
	private final int RTC_SET_END              = 2;
	private final int RTC_START                = 3;
	
	
	/**
	 * Transport for every exchange; if it reports no connection, CommWriteRead performs no I/O.
	 */
	protected network port;
	
	/**
	 * Outgoing frame assembled by CommWriteRead: header, command, action, length, payload and
	 * footer.
	 */
	private byte []writeBuffer;
	/**
	 * Raw reply bytes: the 5-byte header at 0..4, then the payload and the trailing checksum byte.
	 * It also serves as scratch space when stale input is drained.
	 */
	private byte []readBuffer;
	/**
	 * Shared payload area. buildWad appends WAD sub-commands here at offset w, and the private ID
	 * getters pass it as an input of length 0.
	 */
	private byte []dataIn;
	/**
	 * Receives the payload of CommWriteRead calls that pass it, and parseWad decodes WAD replies
	 * from here. Any later call that targets it overwrites a WAD reply that has not been parsed
	 * yet.
	 */
	private byte []dataOut;
	/**
	 * Payload length of the last reply copied by CommWriteRead. parseWad uses it as the end of the
	 * WAD data, and it is set to 0 on a buffer overrun.
	 */
	private int lenOut;
	/**
	 * Response byte of the last reply whose ACK and echo matched. An earlier failure leaves it
	 * unchanged, so callers test the returned status before trusting it.
	 */
	private int rsp;
	/**
	 * Write cursor into dataIn while a WAD is built. Its final value is the total WAD length,
	 * split between the action and length bytes of the CC_WAD frame.
	 */
	private int w;
	
	/**
	 * Allocates the four shared buffers at 8192 bytes each and creates the port with the caller's
	 * GUI event handler.
	 */
	public SabreComm(GuiEvent handler) {
		this.logger = Sabre.logger;
		this.port = new network(handler);
		this.writeBuffer = new byte[COMM_BUFFER_SIZE * 2];
		this.readBuffer = new byte[COMM_BUFFER_SIZE * 2];
		this.dataIn = new byte[COMM_BUFFER_SIZE * 2];
		this.dataOut = new byte[COMM_BUFFER_SIZE * 2];
	}
	
    public void close() {
    	this.port.close();
    }
   
    public boolean isConnected() {
    	return this.port.isConnected();
    }
     
	/**
	 * Fills config with one command per field, in order: identity values, then global range output
	 * and wifi options, then each sensor's settings, bulb, shot clock and shutter records. It
	 * returns false at the first failed read, except for the wifi timeout; fields read before the
	 * failure keep their new values and the rest are untouched. The software ID is read first
	 * because the shutdown voltage, the sensitivity and the shutter record layout depend on it.
	 */
	public boolean readConfig(SabreConfig config) {
		CommResult r;

		// Read version information
		if ((r = getSoftwareID()).success) {
			config.softwareID = r.i;
		} else {
			return false;
		}

		if ((r = getBootloaderID()).success) {
			config.bootloaderID = r.i;
		} else {
			return false;
		}

		if ((r = getHardwareID()).success) {
			config.hardwareID = r.i;
		} else {
			return false;
		}

		// Read advanced configuration options
		if ((r = getRangeOutput()).success) {
			// The value arrives as a signed byte in r.i. Any positive value means enabled, so 0
			// and bytes 0x80-0xFF (negative) both map to false.
			if (r.i > 0)
				config.rangeOutput = true;
			else
				config.rangeOutput = false;
		} else {
			return false;
		}

		if ((r = getWifiSecurity()).success) {
			config.wifiSecurity = r.i;
		} else {
			return false;
		}

		if ((r = getWifiChannel()).success) {
			config.wifiChannel = r.i;
		} else {
			return false;
		}

		// A failure to read the wifi timeout is not fatal
		if ((r = getWifiTimeout()).success) {
			// On a failed read, wifiTimeout keeps the value config already held.
			config.wifiTimeout = r.f;
		}

		if ((r = getWifiKey()).success) {
			config.wifiKey = r.s;
		} else {
			return false;
		}

		// Shutdown voltage is read only for software IDs above 0x100; for 0x100 and below the
		// field is left as it was.
		if (config.softwareID > 0x100) {
			if ((r = getShutdownVoltage()).success) {
				config.shutdownVoltage = r.f;
			} else {
				return false;
			}
		}

		// Read each configuration
		for (int i = 0; i < config.lidar.length; i++) {
			
			// mode
			if ((r = getSensorMode(i)).success) {
				// The mode byte arrives signed in r.i and SabreMode.intToMode converts it; I/O
				// mode and units follow the same pattern with their own converters.
				config.lidar[i].mode = SabreMode.intToMode(r.i);
			} else {
				return false;
			}

			// io mode
			if ((r = getIoMode(i)).success) {
				config.lidar[i].ioMode = SabreIoMode.intToMode(r.i);
			} else {
				return false;
			}

			// units
			if ((r = getUnits(i)).success) {
				config.lidar[i].units = SabreDistanceUnits.intToUnits(r.i);
			} else {
				return false;
			}

			// sample rate
			if ((r = getSampleRate(i)).success) {
				config.lidar[i].sampleRate = r.f;
			} else {
				return false;
			}

			if ((r = getFilter(i)).success) {
				config.lidar[i].filterTime = r.f;
			} else {
				return false;
			}

			if ((r = getDetectPercent(i)).success) {
				config.lidar[i].detectPercent = r.f;
			} else {
				return false;
			}

			if ((r = getDetectDistance(i)).success) {
				config.lidar[i].detectDistance = r.f;
			} else {
				return false;
			}

			if ((r = getDistanceMin(i)).success) {
				config.lidar[i].detectDistanceMin = r.f;
			} else {
				return false;
			}

			if ((r = getDistanceMax(i)).success) {
				config.lidar[i].detectDistanceMax = r.f;
			} else {
				return false;
			}

			if ((r = getTimeout(i)).success) {
				config.lidar[i].timeout = r.f;
			} else {
				return false;
			}

			if ((r = getBrightness(i)).success) {
				config.lidar[i].ledBrightness = r.i;
			} else {
				return false;
			}

			if ((r = getContinuous(i)).success) {
				config.lidar[i].continuous = r.i;
			} else {
				return false;
			}
			
			// Sensitivity is read only from software ID 0x103 on. For example, 0x102 skips this
			// read and keeps the old value.
			if (config.softwareID >= 0x103) {
				if ((r = getSensitivity(i)).success) {
					config.lidar[i].sensitivity = r.f;
				} else {
					return false;
				}
			}

			// Read bulb settings
			byte [] data = new byte[4]; byte [] dataOut = new byte[30]; int len = 0;
			// Bulb settings have no dedicated getter: a read with an empty payload expects 8
			// bytes, which are two little-endian floats. The action byte carries the sensor index,
			// e.g. sensor 1 reads with 0x10.
			int status = this.CommWriteRead(this.CC_SENSOR_CONFIG_BULB, COMM_ACTION_READ + (i << 4), data, len, dataOut, 8);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				// Bytes are assembled least significant first and reinterpreted as IEEE 754 bits.
				// For example, 00 00 80 3F gives 0x3F800000, which is 1.0f.
				config.lidar[i].bulbRefresh = Float.intBitsToFloat((dataOut[0] & 0xFF) | ((dataOut[1] & 0xFF) << 8) | ((dataOut[2] & 0xFF) << 16) | ((dataOut[3] & 0xFF) << 24));
				config.lidar[i].bulbOff = Float.intBitsToFloat((dataOut[4] & 0xFF) | ((dataOut[5] & 0xFF) << 8) | ((dataOut[6] & 0xFF) << 16) | ((dataOut[7] & 0xFF) << 24));
			} else {
				logger.log(Level.INFO, "Failed to read bulb settings.\r\n");
				return false;
			}
			
			// Read the shot clock settings

			byte [] shotClockData = new byte[4]; byte [] shotClockDataOut = new byte[30]; int shotClockLen = 0;
			// Same pattern as the bulb read but with 12 bytes: the maximum, time and timeout
			// floats at offsets 0, 4 and 8.
			int shotClockStatus = this.CommWriteRead(this.CC_SENSOR_CONFIG_SHOT_CLOCK, COMM_ACTION_READ + (i << 4), shotClockData, shotClockLen, shotClockDataOut, 12);
			if ((shotClockStatus == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				config.lidar[i].shotMax = 		Float.intBitsToFloat((shotClockDataOut[0] & 0xFF) | ((shotClockDataOut[1] & 0xFF) << 8) | ((shotClockDataOut[2] & 0xFF) << 16) | ((shotClockDataOut[3] & 0xFF) << 24));
				config.lidar[i].shotTime = 		Float.intBitsToFloat((shotClockDataOut[4] & 0xFF) | ((shotClockDataOut[5] & 0xFF) << 8) | ((shotClockDataOut[6] & 0xFF) << 16) | ((shotClockDataOut[7] & 0xFF) << 24));
				config.lidar[i].shotTimeout =   Float.intBitsToFloat((shotClockDataOut[8] & 0xFF) | ((shotClockDataOut[9] & 0xFF) << 8) | ((shotClockDataOut[10] & 0xFF) << 16) | ((shotClockDataOut[11] & 0xFF) << 24));
			} else {
				logger.log(Level.INFO, "Failed to read shot clock settings.\r\n");
				return false;
			}

			// Read the shutter settings
			for (int j = 0; j < config.lidar[i].shutter.length; j++) {

				// Each shutter is requested separately, with its index as the single payload byte.
				// The 40-byte output buffer holds the longest record, which is 34 bytes.
				byte [] shutterData = new byte[4]; byte [] shutterDataOut = new byte[40]; int shutterLen = 0;
				
				// Expected record length follows the firmware: 34 bytes from 0x103 (adds
				// toffFinal), 33 above 0x100 (adds keepAlive), otherwise 29. A reply shorter than
				// requested makes CommWriteRead return DATA_MISSING, which this loop treats as
				// failure.
				if (config.softwareID >= 0x103) {
					shutterLen = 34;
				} else if (config.softwareID > 0x100) {
					shutterLen = 33;
				} else {
					shutterLen = 29;
				}

				// Record layout: byte 0 shutter index, 1 mode, 2-3 pulse count, 4-27 six floats,
				// 28 alwaysOn, 29-32 keepAlive, 33 toffFinal. Parsing starts at byte 1, and the
				// echoed index is not compared with j.
				shutterData[0] = (byte)j;
				status = this.CommWriteRead(this.CC_SENSOR_CONFIG_SHUTTER, COMM_ACTION_READ + (i << 4), shutterData, 1, shutterDataOut, shutterLen);
				if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
					config.lidar[i].shutter[j].mode          = SabreShutterMode.intToMode(shutterDataOut[1] & 0xFF);
					// Pulse count is a 16-bit little-endian value in the range 0 to 65535; e.g.
					// bytes 0x2C 0x01 give 300.
					config.lidar[i].shutter[j].numPulses     = (shutterDataOut[2] & 0xFF) | ((shutterDataOut[3] & 0xFF) << 8);
					config.lidar[i].shutter[j].preTrigger    = Float.intBitsToFloat((shutterDataOut[4] & 0xFF) | ((shutterDataOut[5] & 0xFF) << 8) | ((shutterDataOut[6] & 0xFF) << 16) | ((shutterDataOut[7] & 0xFF) << 24));
					config.lidar[i].shutter[j].tPulse1On     = Float.intBitsToFloat((shutterDataOut[8] & 0xFF) | ((shutterDataOut[9] & 0xFF) << 8) | ((shutterDataOut[10] & 0xFF) << 16) | ((shutterDataOut[11] & 0xFF) << 24));
					config.lidar[i].shutter[j].tPulse1Off    = Float.intBitsToFloat((shutterDataOut[12] & 0xFF) | ((shutterDataOut[13] & 0xFF) << 8) | ((shutterDataOut[14] & 0xFF) << 16) | ((shutterDataOut[15] & 0xFF) << 24));
					config.lidar[i].shutter[j].tPulse2On     = Float.intBitsToFloat((shutterDataOut[16] & 0xFF) | ((shutterDataOut[17] & 0xFF) << 8) | ((shutterDataOut[18] & 0xFF) << 16) | ((shutterDataOut[19] & 0xFF) << 24));
					config.lidar[i].shutter[j].tPulse2Off    = Float.intBitsToFloat((shutterDataOut[20] & 0xFF) | ((shutterDataOut[21] & 0xFF) << 8) | ((shutterDataOut[22] & 0xFF) << 16) | ((shutterDataOut[23] & 0xFF) << 24));
					config.lidar[i].shutter[j].timeout       = Float.intBitsToFloat((shutterDataOut[24] & 0xFF) | ((shutterDataOut[25] & 0xFF) << 8) | ((shutterDataOut[26] & 0xFF) << 16) | ((shutterDataOut[27] & 0xFF) << 24));
					// Compared as a signed byte: 1 to 127 set alwaysOn, while 0 and 0x80-0xFF
					// clear it.
					if (shutterDataOut[28] > 0) {
						config.lidar[i].shutter[j].alwaysOn = true;
					} else {
						config.lidar[i].shutter[j].alwaysOn = false;
					}

					// toffFinal exists only in 34-byte records; with older firmware the field
					// keeps its previous value.
					if (config.softwareID >= 0x103) {
						if (shutterDataOut[33] > 0) {
							config.lidar[i].shutter[j].toffFinal = true;
						} else {
							config.lidar[i].shutter[j].toffFinal = false;
						}
					}

					// keepAlive occupies bytes 29-32 in both the 33- and 34-byte layouts, so the
					// test for IDs above 0x100 covers both.
					if (config.softwareID > 0x100) {
						config.lidar[i].shutter[j].keepAlive = Float.intBitsToFloat((shutterDataOut[29] & 0xFF) | ((shutterDataOut[30] & 0xFF) << 8) | ((shutterDataOut[31] & 0xFF) << 16) | ((shutterDataOut[32] & 0xFF) << 24));
					}
				} else {
					logger.log(Level.INFO, "Failed to read shutter settings.\r\n");
					return false;
				}

			}
		}
		return true;
	}
	
	
	/**
	 * Pushes config to the device in a fixed order: clock, global options, then for each sensor
	 * its scalar settings, bulb, shot clock and every shutter record. Each step must be answered
	 * with a masked RSP_OK; the first failure returns false, and the writes already made stay
	 * applied on the device. Only the wifi timeout may fail without aborting. Version-dependent
	 * items test config.softwareID, so it should hold the value read from the device.
	 */
	public boolean writeConfig(SabreConfig config) {
		Calendar cal = Calendar.getInstance();
		// Current local time as seconds since midnight; e.g. 13:05:30 gives 13*3600 + 5*60 + 30 =
		// 47130. It is sent as the RTC current value, together with the configured start and end
		// times.
		long rtc = (cal.get(Calendar.HOUR_OF_DAY) * 3600) + (cal.get(Calendar.MINUTE) * 60) + cal.get(Calendar.SECOND); 

		// Write advanced configuration options
		if (setRtc(rtc, config.rtcStartTime, config.rtcEndTime).success) {
		} else {
			return false;
		}

		if (setRangeOutput((config.rangeOutput) ? 1 : 0).success) {
		} else {
			return false;
		}

		if (setWifiSecurity(config.wifiSecurity).success) {
		} else {
			return false;
		}

		if (setWifiChannel(config.wifiChannel).success) {
		} else {
			return false;
		}

		if (setWifiKey(config.wifiKey).success) {
		} else {
			return false;
		}

		// A failure to write the wifi timeout is not fatal
		setWifiTimeout(config.wifiTimeout);

		// Shutdown voltage is written only for software IDs above 0x100, matching the read side.
		if (config.softwareID > 0x100) {
			if (setShutdownVoltage(config.shutdownVoltage).success) {
			} else {
				return false;
			}
		}

		// The loop index is also the configuration index placed in the high nibble of each
		// per-sensor action byte. After the byte cast in CommWriteRead, only indexes 0 to 15 stay
		// distinct.
		for (int i = 0; i < config.lidar.length; i++) {
			// mode
			if (setSensorMode(i, config.lidar[i].mode.toInt()).success) {
			} else {
				return false;
			}

			// io mode
			if (setIoMode(i, config.lidar[i].ioMode.toInt()).success) {
			} else {
				return false;
			}

			// units
			if (setUnits(i, config.lidar[i].units.toInt()).success) {
			} else {
				return false;
			}

			// sample rate
			if (setSampleRate(i, config.lidar[i].sampleRate).success) {
			} else {
				return false;
			}

			if (setFilter(i, config.lidar[i].filterTime).success) {
			} else {
				return false;
			}

			if (setDetectPercent(i, config.lidar[i].detectPercent).success) {
			} else {
				return false;
			}

			if (setDetectDistance(i, config.lidar[i].detectDistance).success) {
			} else {
				return false;
			}

			if (setDistanceMin(i, config.lidar[i].detectDistanceMin).success) {
			} else {
				return false;
			}

			if (setDistanceMax(i, config.lidar[i].detectDistanceMax).success) {
			} else {
				return false;
			}

			if (setTimeout(i, config.lidar[i].timeout).success) {
			} else {
				return false;
			}

			if (setBrightness(i, config.lidar[i].ledBrightness).success) {
			} else {
				return false;
			}

			if (setContinuous(i, config.lidar[i].continuous).success) {
			} else {
				return false;
			}

			if (config.softwareID >= 0x103) {
				if (setSensitivity(i, config.lidar[i].sensitivity).success) {
				} else {
					return false;
				}
			}

			// Write bulb settings
			
			byte [] data = new byte[30]; byte [] dataO = new byte[30]; int len = 8;
			// Both bulb floats are split little-endian into bytes 0-3 and 4-7, mirroring the
			// 8-byte layout that readConfig decodes.
			int val = Float.floatToIntBits(config.lidar[i].bulbRefresh);
			data[0] = (byte) (val & 0x0FF); data[1] = (byte) ((val >> 8) & 0x0FF);
			data[2] = (byte) ((val >> 16) & 0x0FF); data[3] = (byte) ((val >> 24) & 0x0FF);
			val = Float.floatToIntBits(config.lidar[i].bulbOff);
			data[4] = (byte) (val & 0x0FF); data[5] = (byte) ((val >> 8) & 0x0FF);
			data[6] = (byte) ((val >> 16) & 0x0FF); data[7] = (byte) ((val >> 24) & 0x0FF);
			
			// A write expects no payload back, so dataReadLen is 0. A reply that declares zero
			// length, or one that matches its declared length, counts as SUCCESS.
			int status = this.CommWriteRead(this.CC_SENSOR_CONFIG_BULB, COMM_ACTION_WRITE + (i << 4), data, len, dataO, 0);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
			} else {
				logger.log(Level.INFO, "Failed to write bulb settings.\r\n");
				return false;
			}

			// Write the shot clock settings

			byte [] shotClockData = new byte[30]; byte [] shotClockDataO = new byte[30]; int shotClockLen = 12;
			// Three floats go out at offsets 0, 4 and 8, in the order readConfig expects them
			// back.
			int shotClockVal = Float.floatToIntBits(config.lidar[i].shotMax);
			shotClockData[0] = (byte) (shotClockVal & 0x0FF); shotClockData[1] = (byte) ((shotClockVal >> 8) & 0x0FF);
			shotClockData[2] = (byte) ((shotClockVal >> 16) & 0x0FF); shotClockData[3] = (byte) ((shotClockVal >> 24) & 0x0FF);
			shotClockVal = Float.floatToIntBits(config.lidar[i].shotTime);
			shotClockData[4] = (byte) (shotClockVal & 0x0FF); shotClockData[5] = (byte) ((shotClockVal >> 8) & 0x0FF);
			shotClockData[6] = (byte) ((shotClockVal >> 16) & 0x0FF); shotClockData[7] = (byte) ((shotClockVal >> 24) & 0x0FF);
			shotClockVal = Float.floatToIntBits(config.lidar[i].shotTimeout);
			shotClockData[8] = (byte) (shotClockVal & 0x0FF); shotClockData[9] = (byte) ((shotClockVal >> 8) & 0x0FF);
			shotClockData[10] = (byte) ((shotClockVal >> 16) & 0x0FF); shotClockData[11] = (byte) ((shotClockVal >> 24) & 0x0FF);
			                                                                                                                                                              
			int shotClockStatus = this.CommWriteRead(this.CC_SENSOR_CONFIG_SHOT_CLOCK, COMM_ACTION_WRITE + (i << 4), shotClockData, shotClockLen, shotClockDataO, 0);
			if ((shotClockStatus == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
			} else {
				logger.log(Level.INFO, "Failed to write shot clock settings.\r\n");
				return false;
			}

			// Write the shutter settings
			for (int j = 0; j < config.lidar[i].shutter.length; j++) {

				// The whole 34-byte record is always filled, but only shutterLen bytes are sent. Older
				// firmware therefore never sees keepAlive or toffFinal.
				byte [] shutterData = new byte[40]; byte [] shutterDataO = new byte[40]; int shutterLen = 0;

				// Same version thresholds as readConfig: 34, 33 or 29 bytes of the record are
				// transmitted.
				if (config.softwareID >= 0x103) {
					shutterLen = 34;

				} else if (config.softwareID > 0x100) {
					shutterLen = 33;

				} else {
					shutterLen = 29;
				}

				// Byte 0 selects which shutter this record replaces. The remaining bytes follow
				// the layout readConfig parses, so both sides must change together.
				shutterData[0] = (byte)j;
				// The mode comes from the enum's toInt and is truncated to one byte.
				shutterData[1] = (byte)config.lidar[i].shutter[j].mode.toInt();
				shutterData[2] = (byte)(config.lidar[i].shutter[j].numPulses & 0x0FF);
				// Only the low 16 bits of numPulses are sent; e.g. 70000 (0x11170) arrives as
				// 0x1170, which is 4464.
				shutterData[3] = (byte)((config.lidar[i].shutter[j].numPulses >> 8) & 0xFF);
				val = Float.floatToIntBits(config.lidar[i].shutter[j].preTrigger);
				shutterData[4] = (byte) (val & 0x0FF);
				shutterData[5] = (byte) ((val >> 8) & 0x0FF);
				shutterData[6] = (byte) ((val >> 16) & 0x0FF);
				shutterData[7] = (byte) ((val >> 24) & 0x0FF);
				val = Float.floatToIntBits(config.lidar[i].shutter[j].tPulse1On);
				shutterData[8] = (byte) (val & 0x0FF);
				shutterData[9] = (byte) ((val >> 8) & 0x0FF);
				shutterData[10] = (byte) ((val >> 16) & 0x0FF);
				shutterData[11] = (byte) ((val >> 24) & 0x0FF);
				val = Float.floatToIntBits(config.lidar[i].shutter[j].tPulse1Off);
				shutterData[12] = (byte) (val & 0x0FF);
				shutterData[13] = (byte) ((val >> 8) & 0x0FF);
				shutterData[14] = (byte) ((val >> 16) & 0x0FF);
				shutterData[15] = (byte) ((val >> 24) & 0x0FF);
				val = Float.floatToIntBits(config.lidar[i].shutter[j].tPulse2On);
				shutterData[16] = (byte) (val & 0x0FF);
				shutterData[17] = (byte) ((val >> 8) & 0x0FF);
				shutterData[18] = (byte) ((val >> 16) & 0x0FF);
				shutterData[19] = (byte) ((val >> 24) & 0x0FF);
				val = Float.floatToIntBits(config.lidar[i].shutter[j].tPulse2Off);
				shutterData[20] = (byte) (val & 0x0FF);
				shutterData[21] = (byte) ((val >> 8) & 0x0FF);
				shutterData[22] = (byte) ((val >> 16) & 0x0FF);
				shutterData[23] = (byte) ((val >> 24) & 0x0FF);
				val = Float.floatToIntBits(config.lidar[i].shutter[j].timeout);
				shutterData[24] = (byte) (val & 0x0FF);
				shutterData[25] = (byte) ((val >> 8) & 0x0FF);
				shutterData[26] = (byte) ((val >> 16) & 0x0FF);
				shutterData[27] = (byte) ((val >> 24) & 0x0FF);
				// Booleans go out as 0x01 or 0x00, which the read side's > 0 test decodes back.
				if (config.lidar[i].shutter[j].alwaysOn) {
					shutterData[28] = 0x01;
				} else {
					shutterData[28] = 0x00;
				}

				// keepAlive and toffFinal are always filled in. shutterLen decides whether they
				// reach the device.
				val = Float.floatToIntBits(config.lidar[i].shutter[j].keepAlive);
				shutterData[29] = (byte) (val & 0x0FF);
				shutterData[30] = (byte) ((val >> 8) & 0x0FF);
				shutterData[31] = (byte) ((val >> 16) & 0x0FF);
				shutterData[32] = (byte) ((val >> 24) & 0x0FF);

				if (config.lidar[i].shutter[j].toffFinal) {
					shutterData[33] = 0x01;
				} else {
					shutterData[33] = 0x00;
				}
				
				// The record is written under the sensor's config nibble, and shutterLen limits
				// the frame to the length for that firmware.
				int shutterStatus = this.CommWriteRead(this.CC_SENSOR_CONFIG_SHUTTER, COMM_ACTION_WRITE + (i << 4), shutterData, shutterLen, shutterDataO, 0);
				if ((shutterStatus == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				} else {
					logger.log(Level.INFO, "Failed to write shutter settings.\r\n");
					return false;
				}
			}
		}

		return true;
	}
	
	
	/**
	 * Appends one WAD sub-command to dataIn at cursor w: command high byte, command low byte,
	 * action, length, then len payload bytes. The length byte holds len modulo 256, so each
	 * payload must stay within 0 to 255; callers here pass at most 23. Writing past index 8191
	 * would throw ArrayIndexOutOfBoundsException.
	 */
	private boolean buildWad(int cmd, int action, byte []data, int len) {
		this.dataIn[this.w] = (byte)((cmd >> 8) & 0xFF); this.w++;
		this.dataIn[this.w] = (byte)(cmd & 0xFF); this.w++;
		this.dataIn[this.w] = (byte)action; this.w++;
		// Only the low 8 bits of the action survive, so a config index of 16 or more shifts out of
		// the byte.
		this.dataIn[this.w] = (byte)len; this.w++;

		for (int i = 0; i < len; i++) {
			this.dataIn[this.w] = data[i]; this.w++;
		}
		return true;
	}
	
	/**
	 * Reads configuration in a single round trip. It queues read sub-commands for the identity
	 * values, the range output flag and each sensor's settings and shutters, sends them in one
	 * CC_WAD frame and lets parseWad copy the values into config. It returns false if the exchange
	 * fails or any sub-response is not OK. It does not cover wifi, bulb, shot clock, continuous or
	 * sensitivity settings, and its shutter records carry no mode.
	 */
	public boolean readConfigWad(SabreConfig config) {
		boolean result = false;
		byte []data = new byte[200];

		// Resets the shared cursor; without this, the entries would be appended after the previous
		// WAD.
		this.w = 0;

		// Build up list of read commands to put in WAD
		buildWad(this.CC_SOFTWARE_ID, COMM_ACTION_READ, data, 0);
		buildWad(this.CC_BOOTLOADER_ID, COMM_ACTION_READ, data, 0);
		buildWad(this.CC_HARDWARE_ID, COMM_ACTION_READ, data, 0);
		buildWad(this.CC_SENSOR_CONFIG_DEBUG, COMM_ACTION_READ, data, 0);

		// Entry sizes are 4 bytes for an empty payload and 5 for a shutter read. With 2 sensors of
		// 4 shutters, w ends at 4*4 + 2*(12*4 + 4*5) = 152.
		for (int i = 0; i < config.lidar.length; i++ ) {
			buildWad(this.CC_SENSOR_CONFIG_MODE, COMM_ACTION_READ + (i << 4), data, 0);
			buildWad(this.CC_SENSOR_CONFIG_IO_MODE, COMM_ACTION_READ + (i << 4), data, 0);
			buildWad(this.CC_SENSOR_CONFIG_UNITS, COMM_ACTION_READ + (i << 4), data, 0);
			buildWad(this.CC_SENSOR_CONFIG_SAMPLE_RATE, COMM_ACTION_READ + (i << 4), data, 0);
			buildWad(this.CC_SENSOR_CONFIG_FILTER, COMM_ACTION_READ + (i << 4), data, 0);
			buildWad(this.CC_SENSOR_CONFIG_DETECT_PERCENT, COMM_ACTION_READ + (i << 4), data, 0);
			buildWad(this.CC_SENSOR_CONFIG_DETECT_DISTANCE, COMM_ACTION_READ + (i << 4), data, 0);
			buildWad(this.CC_SENSOR_CONFIG_DISTANCE_MIN, COMM_ACTION_READ + (i << 4), data, 0);
			buildWad(this.CC_SENSOR_CONFIG_DISTANCE_MAX, COMM_ACTION_READ + (i << 4), data, 0);
			buildWad(this.CC_SENSOR_CONFIG_TIMEOUT, COMM_ACTION_READ + (i << 4), data, 0);
			buildWad(this.CC_SENSOR_CONFIG_BRIGHTNESS, COMM_ACTION_READ + (i << 4), data, 0);
			// Queued again for each sensor with that sensor's nibble. parseWad stores every such
			// reply in the single rangeOutput field, so the last one decoded sets it.
			buildWad(this.CC_SENSOR_CONFIG_DEBUG, COMM_ACTION_READ + (i << 4), data, 0);

			// One shutter read per shutter index
			for (int j = 0; j < config.lidar[i].shutter.length; j++ ) {
				// The shutter index travels as the only payload byte. data can be reused because
				// buildWad copies it into dataIn at once.
				data[0] = (byte)j;
				buildWad(this.CC_SENSOR_CONFIG_SHUTTER, COMM_ACTION_READ + (i << 4), data, 1);			
			}
		}	

		// Send the write-read-action
		int status = this.CommWriteRead(this.CC_WAD, this.w >> 8, this.dataIn, this.w, this.dataOut, COMM_BUFFER_SIZE);
		// The call above splits w across two frame bytes: action carries w >> 8 and the length
		// byte w & 0xFF, so 152 goes as 0 and 152. Because 4096 is given as the expected size, a
		// shorter reply returns DATA_MISSING, which is accepted here.
		if ((status == this.COMM_STATUS_SUCCESS) || (status == this.COMM_STATUS_DATA_MISSING)) {
			// For CC_WAD, CommWriteRead sets rsp to RSP_OK once the echo matches. This test
			// therefore passes for any well-formed reply, and parseWad judges the results entry by
			// entry.
			if (this.rsp == this.COMM_ACTION_RSP_OK) {
				result = parseWad(config, true);
			}
		}

		return result;
	}
	
	/**
	 * Write counterpart of readConfigWad. One range output entry, plus for each sensor its mode,
	 * I/O mode, units, seven floats, brightness and 23-byte shutter records, go out in one CC_WAD
	 * frame. parseWad, in write mode, then only checks each entry's response. Continuous,
	 * sensitivity, bulb, shot clock, shutter mode, shutter timeout and shutter flags are not part
	 * of this batch.
	 */
	public boolean writeConfigWad(SabreConfig config) {			
		boolean result = false;
		byte []data = new byte[200];	

		this.w = 0;

		// Build up list of write commands to put in WAD	
		if (config.rangeOutput)
			data[0] = (byte)0x01;
		else
			data[0] = (byte)0x00; 
		// Global range output flag, sent as one byte without a config nibble.
		buildWad(this.CC_SENSOR_CONFIG_DEBUG, COMM_ACTION_WRITE, data, 1);

		for (int i = 0; i < config.lidar.length; i++ ) {
			data[0] = (byte) config.lidar[i].mode.toInt();
			buildWad(this.CC_SENSOR_CONFIG_MODE, COMM_ACTION_WRITE + (i << 4), data, 1);
			data[0] = (byte) config.lidar[i].ioMode.toInt();
			buildWad(this.CC_SENSOR_CONFIG_IO_MODE, COMM_ACTION_WRITE + (i << 4), data, 1);
			data[0] = (byte) config.lidar[i].units.toInt();
			buildWad(this.CC_SENSOR_CONFIG_UNITS, COMM_ACTION_WRITE + (i << 4), data, 1);
			// Each float entry is 4 header bytes plus 4 little-endian value bytes. data is
			// overwritten for each entry because buildWad has already copied the previous one.
			int val = Float.floatToIntBits(config.lidar[i].sampleRate);
			data[0] = (byte) (val & 0x0FF); data[1] = (byte) ((val >> 8) & 0x0FF);
			data[2] = (byte) ((val >> 16) & 0x0FF); data[3] = (byte) ((val >> 24) & 0x0FF);
			buildWad(this.CC_SENSOR_CONFIG_SAMPLE_RATE, COMM_ACTION_WRITE + (i << 4), data, 4);
			val = Float.floatToIntBits(config.lidar[i].filterTime);
			data[0] = (byte) (val & 0x0FF); data[1] = (byte) ((val >> 8) & 0x0FF);
			data[2] = (byte) ((val >> 16) & 0x0FF); data[3] = (byte) ((val >> 24) & 0x0FF);
			buildWad(this.CC_SENSOR_CONFIG_FILTER, COMM_ACTION_WRITE + (i << 4), data, 4);
			val = Float.floatToIntBits(config.lidar[i].detectPercent);
			data[0] = (byte) (val & 0x0FF); data[1] = (byte) ((val >> 8) & 0x0FF);
			data[2] = (byte) ((val >> 16) & 0x0FF); data[3] = (byte) ((val >> 24) & 0x0FF);
			buildWad(this.CC_SENSOR_CONFIG_DETECT_PERCENT, COMM_ACTION_WRITE + (i << 4), data, 4);
			val = Float.floatToIntBits(config.lidar[i].detectDistance);
			data[0] = (byte) (val & 0x0FF); data[1] = (byte) ((val >> 8) & 0x0FF);
			data[2] = (byte) ((val >> 16) & 0x0FF); data[3] = (byte) ((val >> 24) & 0x0FF);
			buildWad(this.CC_SENSOR_CONFIG_DETECT_DISTANCE, COMM_ACTION_WRITE + (i << 4), data, 4);
			val = Float.floatToIntBits(config.lidar[i].detectDistanceMin);
			data[0] = (byte) (val & 0x0FF); data[1] = (byte) ((val >> 8) & 0x0FF);
			data[2] = (byte) ((val >> 16) & 0x0FF); data[3] = (byte) ((val >> 24) & 0x0FF);
			buildWad(this.CC_SENSOR_CONFIG_DISTANCE_MIN, COMM_ACTION_WRITE + (i << 4), data, 4);
			val = Float.floatToIntBits(config.lidar[i].detectDistanceMax);
			data[0] = (byte) (val & 0x0FF); data[1] = (byte) ((val >> 8) & 0x0FF);
			data[2] = (byte) ((val >> 16) & 0x0FF); data[3] = (byte) ((val >> 24) & 0x0FF);
			buildWad(this.CC_SENSOR_CONFIG_DISTANCE_MAX, COMM_ACTION_WRITE + (i << 4), data, 4);
			val = Float.floatToIntBits(config.lidar[i].timeout);
			data[0] = (byte) (val & 0x0FF); data[1] = (byte) ((val >> 8) & 0x0FF);
			data[2] = (byte) ((val >> 16) & 0x0FF); data[3] = (byte) ((val >> 24) & 0x0FF);
			buildWad(this.CC_SENSOR_CONFIG_TIMEOUT, COMM_ACTION_WRITE + (i << 4), data, 4);
			// Brightness is sent as one byte, keeping only its low 8 bits.
			data[0] =(byte) config.lidar[i].ledBrightness;
			buildWad(this.CC_SENSOR_CONFIG_BRIGHTNESS, COMM_ACTION_WRITE + (i << 4), data, 1);

			for (int j = 0; j < config.lidar[i].shutter.length; j++ ) {
				// WAD shutter record (23 bytes): index, 16-bit pulse count, then preTrigger,
				// tPulse1On, tPulse1Off, tPulse2On and tPulse2Off as floats. It has no mode byte,
				// unlike the CC_SENSOR_CONFIG_SHUTTER frame built by writeConfig.
				data[0] = (byte)j;
				data[1] = (byte)(config.lidar[i].shutter[j].numPulses & 0x0FF);
				data[2] = (byte)((config.lidar[i].shutter[j].numPulses >> 8) & 0xFF);
				val = Float.floatToIntBits(config.lidar[i].shutter[j].preTrigger);
				data[3] = (byte) (val & 0x0FF); data[4] = (byte) ((val >> 8) & 0x0FF);
				data[5] = (byte) ((val >> 16) & 0x0FF); data[6] = (byte) ((val >> 24) & 0x0FF);
				val = Float.floatToIntBits(config.lidar[i].shutter[j].tPulse1On);
				data[7] = (byte) (val & 0x0FF); data[8] = (byte) ((val >> 8) & 0x0FF);
				data[9] = (byte) ((val >> 16) & 0x0FF); data[10] = (byte) ((val >> 24) & 0x0FF);
				val = Float.floatToIntBits(config.lidar[i].shutter[j].tPulse1Off);
				data[11] = (byte) (val & 0x0FF); data[12] = (byte) ((val >> 8) & 0x0FF);
				data[13] = (byte) ((val >> 16) & 0x0FF); data[14] = (byte) ((val >> 24) & 0x0FF);
				val = Float.floatToIntBits(config.lidar[i].shutter[j].tPulse2On);
				data[15] = (byte) (val & 0x0FF); data[16] = (byte) ((val >> 8) & 0x0FF);
				data[17] = (byte) ((val >> 16) & 0x0FF); data[18] = (byte) ((val >> 24) & 0x0FF);
				val = Float.floatToIntBits(config.lidar[i].shutter[j].tPulse2Off);
				data[19] = (byte) (val & 0x0FF); data[20] = (byte) ((val >> 8) & 0x0FF);
				data[21] = (byte) ((val >> 16) & 0x0FF); data[22] = (byte) ((val >> 24) & 0x0FF);
				// With 2 sensors of 4 shutters, w totals 5 + 2*(76 + 4*27) = 373, sent as action 1
				// and length byte 117.
				buildWad(this.CC_SENSOR_CONFIG_SHUTTER, COMM_ACTION_WRITE + (i << 4), data, 23);			
			}	
		}	

		// Send the write-read-action
		int status = this.CommWriteRead(this.CC_WAD, this.w >> 8, this.dataIn, this.w, this.dataOut, COMM_BUFFER_SIZE);
		if ((status == this.COMM_STATUS_SUCCESS) || (status == this.COMM_STATUS_DATA_MISSING)) {
			if (this.rsp == this.COMM_ACTION_RSP_OK) {
				// In write mode parseWad changes nothing in config; it only logs a non-OK entry
				// and fails on it.
				result = parseWad(config, false);
			}
		}

			return result;
		}
	
	
		// 
		// !!!  PRIVATE FUNCTIONS (avoid using directly !!!
		//
		private synchronized int CommWriteRead(int cmd, int action, byte []dIn, int lenIn, byte [] dOut, int dataReadLen) {

			// Runs one exchange: drain stale input, set the timeout, write the framed request in
			// chunks, read the 5-byte header, then the payload and checksum. It then checks the
			// ACK and command echo before copying the payload into dOut and updating rsp and
			// lenOut. The method is synchronized, so threads calling through this object do not
			// interleave on the shared buffers. lenIn bytes of dIn are sent, and dataReadLen is
			// the payload size the caller expects; it only decides between SUCCESS and
			// DATA_MISSING.
			int bytesToWrite = 0;
			int bytesWritten = 0;
			int bytesToRead = 0;
			int bytesRead = 0;
			// Stays FAILED when the received length matches neither a full packet nor a bare
			// header.
			int status = this.COMM_STATUS_FAILED;
			int timeout;
	
			// Without a connection nothing is written or read: FAILED is returned and rsp keeps
			// its old value.
			if (this.port.isConnected()) {
	
				// Clear out receive buffer before write
				int bytesAvailable = this.port.rxReadyCount();
				if (bytesAvailable > 0)	{
					do {
						int bytesToClear = bytesAvailable;
						if (bytesToClear > COMM_BUFFER_SIZE) {
							bytesToClear = COMM_BUFFER_SIZE;
						}
						this.port.read(this.readBuffer, 0, bytesToClear);
						bytesAvailable -= bytesToClear;
					} while (bytesAvailable > 0);
				}
				
				// Set different timeout values for commands
				switch (cmd) {
					// The checksum command gets a port timeout of 10000 instead of the usual 3000.
					case CC_SOFTWARE_CHECKSUM:
						timeout = 10000;
						break;
					default:
						timeout = 3000; 
						break;
				}
				this.port.setTimeout(timeout);
				
				// Build command to write
				this.writeBuffer[0] = (byte) 0x55; // Header 
				this.writeBuffer[1] = (byte) (cmd >> 8 & 0xFF);
				this.writeBuffer[2] = (byte) (cmd & 0xFF);
				this.writeBuffer[3] = (byte) action;
				// Only the low 8 bits of lenIn are declared. For CC_WAD the caller puts the high
				// bits in the action byte, so a 373-byte WAD is declared as action 1 and length
				// 117.
				this.writeBuffer[4] = (byte) (lenIn & 0xFF);
				if (lenIn != 0) {
					for (int i = 0; i < lenIn; i++) {
						this.writeBuffer[5 + i] = dIn[i];
					}
				}
				// The footer goes right after the payload, so lenIn must be at most 8186 to keep
				// index 5 + lenIn inside the 8192-byte buffer.
				this.writeBuffer[5 + lenIn] = (byte) 0x69;  // Footer
				bytesToWrite = 6 + lenIn;
				// Expected reply size is 5 header bytes + dataReadLen + 1 checksum byte; it only
				// decides between SUCCESS and DATA_MISSING below.
				bytesToRead = 6 + dataReadLen;
	
				// Write data in chunks of at most COMM_RW_MAX bytes
				int bw = 0;
				// Splits the frame into writes of at most 1000 bytes; e.g. a 2500-byte frame goes
				// as 1000, 1000 and 500. Each chunk is a fresh copy of its range.
				for (bytesWritten = 0; bytesWritten < bytesToWrite; bytesWritten += bw) {
					if ((bytesToWrite - bytesWritten) <= COMM_RW_MAX) {
						bw = bytesToWrite - bytesWritten;
					} else { 
						bw = COMM_RW_MAX; 
					}
					this.port.write(Arrays.copyOfRange(this.writeBuffer, bytesWritten, bytesWritten + bw), bw);
				}
			
				// Read header from response
				bytesRead = this.port.read(this.readBuffer, 0, 5);
				if (bytesRead != 5) {
					logger.log(Level.INFO, "Failed to read header");
					return this.COMM_STATUS_DATA_MISSING;
				}
				int remainingLen;
				// For CC_WAD, the response byte at index 3 is the high byte of a 16-bit length, so
				// 0x01 0x75 means 373 payload bytes. Other commands use byte 4 alone, which allows
				// at most 255.
				if (cmd == this.CC_WAD) {
					remainingLen = ((this.readBuffer[3] & 0xFF) << 8) + (this.readBuffer[4] & 0xFF);  // WAD commands use two data bytes to transmit length
				} else {
					remainingLen = this.readBuffer[4] & 0xFF;
				}
				// A length over 4096 is refused before any further read, and the rest of that
				// reply is left unread here.
				if (remainingLen > COMM_BUFFER_SIZE) {
					logger.log(Level.INFO, "Buffer overrun");
					this.lenOut = 0;
					return this.COMM_STATUS_BUFFER_OVERRUN;
				}
				if (remainingLen > 0) {
					int bytesPrevRead = bytesRead;
					
					// Read the rest of the data, add 1 to include the checksum
					int readRemaining = remainingLen + 1;
					int toRead = 0;
					int bytesReadThisRound;
					// Reads in blocks of up to 1000 bytes, placed after the header in readBuffer;
					// e.g. 1500 payload bytes need 1501 reads, done as 1000 then 501. A short
					// block stops the loop before its count is added, so bytesRead then falls
					// short of a full packet.
					for (bytesRead = 0; bytesRead < (remainingLen + 1); bytesRead += bytesReadThisRound) {
						
						if (readRemaining >= COMM_RW_MAX) {
							toRead = COMM_RW_MAX;
						} else { 
							toRead = readRemaining;
						}
						readRemaining -= toRead;		
						bytesReadThisRound = this.port.read(this.readBuffer, 5 + bytesRead, toRead);
						if (bytesReadThisRound != toRead) {
							logger.log(Level.INFO, "Error reading, tried to read " + Integer.toString(toRead) + ", actually read " + Integer.toString(bytesReadThisRound));
							break;
						}
					}
					// Adds back the 5 header bytes so bytesRead counts the whole reply; e.g. a
					// 4-byte payload gives 5 + 4 + 1 = 10.
					bytesRead += bytesPrevRead;
				}
				
				// Make sure ACK and command echo both exist
				if ((this.readBuffer[0] & 0xFF) != 0xAA) {
					logger.log(Level.INFO, "Response did not ACK properly for command:" + Integer.toString(cmd, 16) + ".\r\n");
					status = this.COMM_STATUS_BAD_SYNC;
				} else if ((((this.readBuffer[1] & 0xFF) << 8) | (this.readBuffer[2] & 0xFF)) != cmd) {
					logger.log(Level.INFO, "command:" + Integer.toString(cmd, 16) + " did not echo properly.\r\n");
					status = this.COMM_STATUS_BAD_SYNC;
				} else {
	
					// Update the response code
					this.rsp = this.readBuffer[3] & 0xFF;
		
					// Verify parameters: responses CAN be in multiple read blocks
					// so check that the length is correct before copying the data.
					if ((this.readBuffer[4] & 0xFF) > COMM_BUFFER_SIZE) {
						logger.log(Level.INFO, "Buffer overrun");
						status = this.COMM_STATUS_BUFFER_OVERRUN;
						if (this.lenOut !=0) {
							this.lenOut = 0;
						}
					} else {
	
						int bytesInPacket;
						if (cmd == this.CC_WAD) {
							bytesInPacket = ((this.readBuffer[3] & 0xFF) << 8) + (this.readBuffer[4] & 0xFF);
							// For WAD, the byte just read as rsp was part of the length, so it is
							// replaced; the outcome of each entry lies in the payload for
							// parseWad.
							this.rsp = this.COMM_ACTION_RSP_OK;  // If the command echoes, assume WAD is OK.  (Individual WAD commands have their own response codes)
						} else {
							bytesInPacket = this.readBuffer[4] & 0xFF;
						}
						
						// Number of bytes should non-zero and equal the bytes in the data packet excluding the overhead (e.g. header, checksum, etc)
						if ((bytesRead > 5) && (bytesRead == (bytesInPacket + 6))) {
							// A full packet holds exactly payload + 6 bytes, e.g. 10 for a 4-byte
							// payload. dOut must be at least as long as the payload; otherwise
							// nothing is copied and BUFFER_OVERRUN is returned, so a 4-byte output
							// buffer refuses any longer reply.
							if ((dOut != null) && (bytesInPacket > dOut.length)) {
								logger.log(Level.INFO, "Buffer overrun");
								this.lenOut = 0;
								return this.COMM_STATUS_BUFFER_OVERRUN;
							}
							// lenOut is set even when dOut is null, so the payload length is known
							// while the bytes remain only in readBuffer.
							this.lenOut = bytesInPacket;
							if (dOut != null) {
								for (int i = 0; i < bytesInPacket; i++) {
									dOut[i] = this.readBuffer[5+i];
								}
							}
							// A reply shorter than dataReadLen gives DATA_MISSING. The software
							// string, log and WAD calls pass 4096 as an upper bound and accept
							// this status, so their shortfall is not logged.
							if (bytesRead < bytesToRead) {
								if (cmd != this.CC_SOFTWARE_STRING && cmd != this.CC_WAD && cmd != this.CC_LOG) {
									logger.log(Level.INFO, "Failed to read all data for command:" + Integer.toString(cmd, 16) + ".\r\n");
								}
								status = this.COMM_STATUS_DATA_MISSING;
							} else {
								status = this.COMM_STATUS_SUCCESS;
							}
						} else if (bytesRead == 5) {
							status = this.COMM_STATUS_SUCCESS;
						}
					}
				}
			}
			return status;
		}
	
	
		// Ping the LIDAR
		// returns true if the LIDAR answered the ping
		public boolean ping()
		{
			// Sends the single byte 0xAA and expects 0x55 as payload byte 0. Here the whole rsp
			// byte, not just its low nibble, must equal RSP_OK.
			boolean result;
			byte [] dIn = new byte[10]; byte [] dOut = new byte[10]; int len = 1;
			dIn[0] = (byte)0xAA;
			int status = this.CommWriteRead(this.CC_PING, this.COMM_ACTION_READ, dIn, len, dOut, 2);
			if ((status == this.COMM_STATUS_SUCCESS) && (this.rsp == this.COMM_ACTION_RSP_OK))	{
				if ((dOut[0] & 0xFF) == 0x55) {
					result = true;
				} else {
					result = false;
				}
			} else {
				result = false;
			}
			return result;
		}
		
		
		// Functions for basic command access to the LIDAR
		// Generic commands - no configuration required
		public String GetSoftwareString()
		{
			// Returns the firmware description: "not set" when the first payload byte is 0xFF,
			// otherwise the UTF-8 text up to the first zero byte, and an empty string on any
			// failure. The expected length is 4096, so DATA_MISSING is the usual outcome and is
			// accepted.
			String result = "";
			byte [] dIn = new byte[COMM_BUFFER_SIZE]; byte [] dOut = new byte[COMM_BUFFER_SIZE]; int len = 0;
			int status = this.CommWriteRead(this.CC_SOFTWARE_STRING, this.COMM_ACTION_READ, dIn, len, dOut, COMM_BUFFER_SIZE);
			if ((status == this.COMM_STATUS_SUCCESS) || (status == this.COMM_STATUS_DATA_MISSING)) {
				if (this.rsp == this.COMM_ACTION_RSP_OK) {
					if ((dOut[0] & 0xFF) == 0xFF) {
						result = "not set";
					} else {
		        	    int i;
		        	    // Forcing a zero at the last index keeps the scan inside the buffer even
		        	    // if all 4096 bytes are non-zero. Bytes past the reply are already zero
		        	    // because dOut is newly allocated.
		        	    dOut[COMM_BUFFER_SIZE - 1] = 0;
		        	    for (i = 0; (i < COMM_BUFFER_SIZE) && (dOut[i] != 0); i++) {
		        	    	// Empty block on purpose
		        	    };
						// Copies exactly i bytes; e.g. a reply of "1.3" followed by a zero gives i
						// = 3.
						byte [] str = Arrays.copyOfRange(dOut, 0, i);
						try {
						    result = new String(str, "UTF-8");
						} catch (UnsupportedEncodingException ex) {
							logger.log(Level.INFO, "Error decoding UTF-8 array to software string");
						}
					}
				}
			} else {
				logger.log(Level.INFO, "Failed to read software string.\r\n");
			}
			return result;
		}
		
		/**
		 * Fetches log entry number index, sent as a 4-byte little-endian value; e.g. 258 goes as
		 * 02 01 00 00. The reply is decoded like the software string. Failures and empty entries
		 * both yield an empty string, which GetLog takes as the end of the log.
		 */
		private String getLog(int index) {
			String result = "";
			byte [] dIn = new byte[COMM_BUFFER_SIZE]; 
			byte [] dOut = new byte[COMM_BUFFER_SIZE]; 
			int len = 4;
			// The index uses all four payload bytes, so any int value can be requested.
			dIn[0] = (byte) (index & 0xFF);
			dIn[1] = (byte) ((index >> 8) & 0xFF);
			dIn[2] = (byte) ((index >> 16) & 0xFF);
			dIn[3] = (byte) ((index >> 24) & 0xFF);
			int status = this.CommWriteRead(this.CC_LOG, this.COMM_ACTION_READ, dIn, len, dOut, COMM_BUFFER_SIZE);
			if ((status == this.COMM_STATUS_SUCCESS) || (status == this.COMM_STATUS_DATA_MISSING)) {
				if (this.rsp == this.COMM_ACTION_RSP_OK) {
					if ((dOut[0] & 0xFF) == 0xFF) {
						result = "not set";
					} else {
		        	    int i;
		        	    dOut[COMM_BUFFER_SIZE - 1] = 0;
		        	    for (i = 0; (i < COMM_BUFFER_SIZE) && (dOut[i] != 0); i++) {
		        	    	// Empty block on purpose
		        	    };
						byte [] str = Arrays.copyOfRange(dOut, 0, i);
						try {
						    result = new String(str, "UTF-8");
						} catch (UnsupportedEncodingException ex) {
							logger.log(Level.INFO, "Error decoding UTF-8 array to log string");
						}
					}
				}
			} else {
				logger.log(Level.INFO, "Failed to read log entry.\r\n");
			}
			return result;
		}
		
		/**
		 * Concatenates entries 0, 1, 2 and so on, each followed by CRLF, until getLog returns an
		 * empty string. A communication failure at any index therefore ends the log at that point
		 * without an error.
		 */
		public String GetLog() {
			String logEntry = "";
			int index = 0;
			String singleLogEntry;
			while ((singleLogEntry = this.getLog(index)).isEmpty() != true) {
				logEntry += singleLogEntry;
				logEntry += "\r\n";
				index++;
			}
			return logEntry;			
		}

		/**
		 * Reads the 32-bit software ID, little-endian. readConfig compares it with 0x100 and 0x103
		 * to choose the optional items and the shutter record length.
		 */
		public CommResult  getSoftwareID() {
			CommResult result = new CommResult();
			byte [] dIn = new byte[COMM_BUFFER_SIZE]; byte [] dOut = new byte[COMM_BUFFER_SIZE]; int len = 0;
			int status = this.CommWriteRead(this.CC_SOFTWARE_ID, this.COMM_ACTION_READ, dIn, len, dOut, 4);
			// Only SUCCESS is accepted, so a reply shorter than 4 bytes fails instead of yielding
			// part of an ID.
			if ((status == this.COMM_STATUS_SUCCESS) && (this.rsp == this.COMM_ACTION_RSP_OK)) {
				result.i = (dOut[0] & 0xFF) | ((dOut[1] & 0xFF) << 8) | ((dOut[2] & 0xFF) << 16) | ((dOut[3] & 0xFF) << 24);
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to read software ID.\r\n");
			}
			return result;
		}
		
		/**
		 * Uses the shared dataIn and dataOut. dataIn is sent with length 0, so its content is
		 * ignored; the reply overwrites the start of dataOut and lenOut, so this must not run
		 * between a WAD exchange and its parseWad.
		 */
		private CommResult getHardwareID()
		{
			CommResult result = new CommResult();
			// The expected length is 4: a shorter reply returns DATA_MISSING and is treated as
			// failure here.
			int status = this.CommWriteRead(this.CC_HARDWARE_ID, this.COMM_ACTION_READ, dataIn, 0, dataOut, 4);
			if ((status == this.COMM_STATUS_SUCCESS) && (this.rsp == this.COMM_ACTION_RSP_OK)) {
				result.i = (dataOut[0] & 0xFF) | ((dataOut[1] & 0xFF) << 8) | ((dataOut[2] & 0xFF) << 16) | ((dataOut[3] & 0xFF) << 24);
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to read hardware ID.\r\n");
			}
			return result;
		}
		
		private CommResult getBootloaderID() {
			CommResult result = new CommResult();
			int status = this.CommWriteRead(this.CC_BOOTLOADER_ID, this.COMM_ACTION_READ, dataIn, 0, dataOut, 4);
			if ((status == this.COMM_STATUS_SUCCESS) && (this.rsp == this.COMM_ACTION_RSP_OK)) {
				result.i = (dataOut[0] & 0xFF) | ((dataOut[1] & 0xFF) << 8) | ((dataOut[2] & 0xFF) << 16) | ((dataOut[3] & 0xFF) << 24);
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to read bootloader ID.\r\n");
			}
			return result;
		}
		
		/**
		 * CC_SOFTWARE_CHECKSUM gets the longer 10000 timeout inside CommWriteRead; otherwise this
		 * works like the other 4-byte ID reads.
		 */
		private CommResult getSoftwareChecksum() {
			CommResult result = new CommResult();
			int status = this.CommWriteRead(this.CC_SOFTWARE_CHECKSUM, this.COMM_ACTION_READ, dataIn, 0, dataOut, 4);
			if ((status == this.COMM_STATUS_SUCCESS) && (this.rsp == this.COMM_ACTION_RSP_OK)) {
				result.i = (dataOut[0] & 0xFF) | ((dataOut[1] & 0xFF) << 8) | ((dataOut[2] & 0xFF) << 16) | ((dataOut[3] & 0xFF) << 24);
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to read software checksum.\r\n");
			}
			return result;
		}
		
		private CommResult getSerialNumber() {
			CommResult result = new CommResult();
			int status = this.CommWriteRead(this.CC_SERIAL_NUMBER, this.COMM_ACTION_READ, dataIn, 0, dataOut, 4);
			if ((status == this.COMM_STATUS_SUCCESS) && (this.rsp == this.COMM_ACTION_RSP_OK)) {
				result.i = (dataOut[0] & 0xFF) | ((dataOut[1] & 0xFF) << 8) | ((dataOut[2] & 0xFF) << 16) | ((dataOut[3] & 0xFF) << 24);
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to read serial number.\r\n");
			}
			return result;
		}


		/**
		 * Walks the WAD reply in dataOut from offset 0 to lenOut. Each entry is a 2-byte command,
		 * a response byte (low nibble result, high nibble config index), a length byte and the
		 * payload. In read mode it copies payloads into config by command; in write mode it only
		 * logs failures. It stops after the first entry whose result is not OK or whose length or
		 * config index is out of range, and returns true only if every decoded entry was OK.
		 */
		private boolean parseWad(SabreConfig config, boolean read) {
			boolean rc;
			int p = 0;
			int cmd = 0; int response = this.COMM_ACTION_RSP_OK; int cfg; int len = 0;

			// Parse until there is no more data or a command reports an error
			while (((p + len) < this.lenOut) && (response == this.COMM_ACTION_RSP_OK)) {
				// p moves past the previous entry's payload. len starts at 0, so the first entry
				// is read at offset 0; after a 4-byte payload at p = 4, the next entry starts at
				// 8.
				p += len;
				// The high byte is shifted without a mask; the command codes handled here have
				// high bytes below 0x80, so they decode unchanged.
				cmd = (this.dataOut[p] << 8) + (this.dataOut[p + 1] & 0xFF);
				// The low nibble is the result that both the loop condition and each case test;
				// the high nibble names the sensor.
				response = this.dataOut[p + 2] & 0x0F;
				cfg = (this.dataOut[p + 2] >> 4) & 0x0F;
				len = this.dataOut[p + 3] & 0xFF;
				p += 4;

				// Rejects an entry whose payload would run past lenOut or whose config index has
				// no matching sensor, and ends the parse as BAD_PARAM.
				if ((p + len > this.lenOut) || (cfg >= config.lidar.length)) {
					logger.log(Level.INFO, "Malformed WAD entry for command:" + Integer.toString(cmd, 16) + ".\r\n");
					response = this.COMM_ACTION_BAD_PARAM;
					break;
				}

				switch (cmd) {
					case CC_SENSOR_CONFIG_SHUTTER:
						if (read) {
							if (response == this.COMM_ACTION_RSP_OK) {
								// The shutter index is a signed byte. An index outside the
								// sensor's shutter array skips this entry, since the break leaves
								// only the switch, and parsing continues.
								byte j = this.dataOut[p];
								if ((j < 0) || (j >= config.lidar[cfg].shutter.length)) {
									logger.log(Level.INFO, "Failed to read shutter settings.\r\n");
									break;
								}
								// The WAD shutter payload has no mode byte: the pulse count is at
								// 1-2, then five floats at offsets 3, 7, 11, 15 and 19.
								config.lidar[cfg].shutter[j].numPulses = (this.dataOut[p+1] & 0xFF) | ((this.dataOut[p+2] & 0xFF) << 8);
								config.lidar[cfg].shutter[j].preTrigger = Float.intBitsToFloat((this.dataOut[p+3] & 0xFF) | ((this.dataOut[p+4] & 0xFF) << 8) | ((this.dataOut[p+5] & 0xFF) << 16) | ((this.dataOut[p+6] & 0xFF) << 24));
								config.lidar[cfg].shutter[j].tPulse1On = Float.intBitsToFloat((this.dataOut[p+7] & 0xFF) | ((this.dataOut[p+8] & 0xFF) << 8) | ((this.dataOut[p+9] & 0xFF) << 16) | ((this.dataOut[p+10] & 0xFF) << 24));
								config.lidar[cfg].shutter[j].tPulse1Off = Float.intBitsToFloat((this.dataOut[p+11] & 0xFF) | ((this.dataOut[p+12] & 0xFF) << 8) | ((this.dataOut[p+13] & 0xFF) << 16) | ((this.dataOut[p+14] & 0xFF) << 24));
								config.lidar[cfg].shutter[j].tPulse2On = Float.intBitsToFloat((this.dataOut[p+15] & 0xFF) | ((this.dataOut[p+16] & 0xFF) << 8) | ((this.dataOut[p+17] & 0xFF) << 16) | ((this.dataOut[p+18] & 0xFF) << 24));
								config.lidar[cfg].shutter[j].tPulse2Off =Float.intBitsToFloat((this.dataOut[p+19] & 0xFF) | ((this.dataOut[p+20] & 0xFF) << 8) | ((this.dataOut[p+21] & 0xFF) << 16) | ((this.dataOut[p+22] & 0xFF) << 24));
							} else {
								logger.log(Level.INFO, "Failed to read shutter settings.\r\n");
							}
						} else {
							if (response != COMM_ACTION_RSP_OK) {
								logger.log(Level.INFO, "Failed to write shutter settings.\r\n");
							}
						}
						break;

					case CC_SENSOR_CONFIG_MODE:
						if (read) {
							if (response == this.COMM_ACTION_RSP_OK) {
								// Mode, I/O mode and units reach their converters as signed bytes,
								// so values 0x80-0xFF arrive negative.
								config.lidar[cfg].mode = SabreMode.intToMode(this.dataOut[p]);
							} else {
								logger.log(Level.INFO, "Failed to read sabre mode.\r\n");
							}
						} else {
							if (response != COMM_ACTION_RSP_OK) {
								logger.log(Level.INFO, "Failed to write sabre mode.\r\n");
							}
						}
						break;

					case CC_SENSOR_CONFIG_IO_MODE:
						if (read) {
							if (response == this.COMM_ACTION_RSP_OK) {
								config.lidar[cfg].ioMode = SabreIoMode.intToMode( this.dataOut[p]);
							} else {
								logger.log(Level.INFO, "Failed to read sabre mode.\r\n");
							}
						} else {
							if (response != COMM_ACTION_RSP_OK) {
								logger.log(Level.INFO, "Failed to write sabre mode.\r\n");
							}
						}				
						break;

					case CC_SENSOR_CONFIG_UNITS:
						if (read) {
							if (response == this.COMM_ACTION_RSP_OK) {
								config.lidar[cfg].units = SabreDistanceUnits.intToUnits( this.dataOut[p]);
							} else {
								logger.log(Level.INFO, "Failed to read distance units.\r\n");
							}
						} else {
							if (response != COMM_ACTION_RSP_OK) {
								logger.log(Level.INFO, "Failed to write distance units.\r\n");
							}
						}				
						break;

					case CC_SENSOR_CONFIG_SAMPLE_RATE:
						if (read) {
							if (response == this.COMM_ACTION_RSP_OK) {
								config.lidar[cfg].sampleRate = Float.intBitsToFloat((this.dataOut[p] & 0xFF) | ((this.dataOut[p+1] & 0xFF) << 8) | ((this.dataOut[p+2] & 0xFF) << 16) | ((this.dataOut[p+3] & 0xFF) << 24));
							} else {
								logger.log(Level.INFO, "Failed to read sample rate.\r\n");
							}
						} else {
							if (response != COMM_ACTION_RSP_OK) {
								logger.log(Level.INFO, "Failed to write sample rate.\r\n");
							}					
						}
						break;

					case CC_SENSOR_CONFIG_FILTER:
						if (read) {
							if (response == this.COMM_ACTION_RSP_OK) {
								config.lidar[cfg].filterTime = Float.intBitsToFloat((this.dataOut[p] & 0xFF) | ((this.dataOut[p+1] & 0xFF) << 8) | ((this.dataOut[p+2] & 0xFF) << 16) | ((this.dataOut[p+3] & 0xFF) << 24));
							} else {
								logger.log(Level.INFO, "Failed to read filter time.\r\n");
							}
						} else {
							if (response != COMM_ACTION_RSP_OK) {
								logger.log(Level.INFO, "Failed to write filter time.\r\n");
							}					
						}
						break;

					case CC_SENSOR_CONFIG_DETECT_PERCENT:
						if (read) {
							if (response == this.COMM_ACTION_RSP_OK) {
								config.lidar[cfg].detectPercent = Float.intBitsToFloat((this.dataOut[p] & 0xFF) | ((this.dataOut[p+1] & 0xFF) << 8) | ((this.dataOut[p+2] & 0xFF) << 16) | ((this.dataOut[p+3] & 0xFF) << 24));
							} else {
								logger.log(Level.INFO, "Failed to read detect percent.\r\n");
							}
						} else {
							if (response != COMM_ACTION_RSP_OK) {
								logger.log(Level.INFO, "Failed to write detect percent.\r\n");
							}					
						}
						break;

					case CC_SENSOR_CONFIG_DETECT_DISTANCE:
						if (read) {
							if (response == this.COMM_ACTION_RSP_OK) {
								config.lidar[cfg].detectDistance = Float.intBitsToFloat((this.dataOut[p] & 0xFF) | ((this.dataOut[p+1] & 0xFF) << 8) | ((this.dataOut[p+2] & 0xFF) << 16) | ((this.dataOut[p+3] & 0xFF) << 24));
							} else {
								logger.log(Level.INFO, "Failed to read detect distance.\r\n");
							}
						} else {
							if (response != COMM_ACTION_RSP_OK) {
								logger.log(Level.INFO, "Failed to write detect distance.\r\n");
							}					
						}
						break;

					case CC_SENSOR_CONFIG_DISTANCE_MIN:
						if (read) {
							if (response == this.COMM_ACTION_RSP_OK) {
								config.lidar[cfg].detectDistanceMin = Float.intBitsToFloat((this.dataOut[p] & 0xFF) | ((this.dataOut[p+1] & 0xFF) << 8) | ((this.dataOut[p+2] & 0xFF) << 16) | ((this.dataOut[p+3] & 0xFF) << 24));
							} else {
								logger.log(Level.INFO, "Failed to read min detect distance.\r\n");
							}
						} else {
							if (response != COMM_ACTION_RSP_OK) {
								logger.log(Level.INFO, "Failed to write min detect distance.\r\n");
							}					
						}
						break;

					case CC_SENSOR_CONFIG_DISTANCE_MAX:
						if (read) {
							if (response == this.COMM_ACTION_RSP_OK) {
								config.lidar[cfg].detectDistanceMax = Float.intBitsToFloat((this.dataOut[p] & 0xFF) | ((this.dataOut[p+1] & 0xFF) << 8) | ((this.dataOut[p+2] & 0xFF) << 16) | ((this.dataOut[p+3] & 0xFF) << 24));
							} else {
								logger.log(Level.INFO, "Failed to read max detect distance.\r\n");
							}
						} else {
							if (response != COMM_ACTION_RSP_OK) {
								logger.log(Level.INFO, "Failed to write max detect distance.\r\n");
							}					
						}
						break;

					case CC_SENSOR_CONFIG_TIMEOUT:
						if (read) {
							if (response == this.COMM_ACTION_RSP_OK) {
								config.lidar[cfg].timeout = Float.intBitsToFloat((this.dataOut[p] & 0xFF) | ((this.dataOut[p+1] & 0xFF) << 8) | ((this.dataOut[p+2] & 0xFF) << 16) | ((this.dataOut[p+3] & 0xFF) << 24));
							} else {
								logger.log(Level.INFO, "Failed to read timeout.\r\n");
							}
						} else {
							if (response != COMM_ACTION_RSP_OK) {
								logger.log(Level.INFO, "Failed to write timeout.\r\n");
							}					
						}
						break;

					case CC_SENSOR_CONFIG_BRIGHTNESS:
						if (read) {
							if (response == this.COMM_ACTION_RSP_OK) {
								// Brightness is stored as a signed byte; e.g. 200 on the wire
								// reads back as -56.
								config.lidar[cfg].ledBrightness = this.dataOut[p];
							} else {
								logger.log(Level.INFO, "Failed to read brightness.\r\n");
							}
						} else {
							if (response != COMM_ACTION_RSP_OK) {
								logger.log(Level.INFO, "Failed to write brightness.\r\n");
							}
						}
						break;

					case CC_SENSOR_CONFIG_DEBUG:
						if (read) {
							if (response == this.COMM_ACTION_RSP_OK) {
								// Positive means on. readConfigWad queues one global entry and one
								// per sensor, so the last entry decoded sets the value.
								if (this.dataOut[p] > 0) {
									config.rangeOutput = true;
								} else {
									config.rangeOutput = false;
								}
							} else {
								logger.log(Level.INFO, "Failed to read config debug.\r\n");
							}
						} else {
							if (response != COMM_ACTION_RSP_OK)	{
								logger.log(Level.INFO, "Failed to write config debug.\r\n");
							}
						}
						break;

					case CC_SOFTWARE_ID:
						if (read) {
							if (response == this.COMM_ACTION_RSP_OK) {
								config.softwareID = (this.dataOut[p] & 0xFF)
														| ((this.dataOut[p+1] & 0xFF) << 8)
														| ((this.dataOut[p+2] & 0xFF) << 16)
														| ((this.dataOut[p+3] & 0xFF) << 24);
							} else {
								logger.log(Level.INFO, "Failed to read software ID.\r\n");
							}
						}
						break;

					case CC_HARDWARE_ID:
						if (read) {
							if (response == this.COMM_ACTION_RSP_OK) {
								config.hardwareID = (this.dataOut[p] & 0xFF)
														| ((this.dataOut[p+1] & 0xFF) << 8)
														| ((this.dataOut[p+2] & 0xFF) << 16)
														| ((this.dataOut[p+3] & 0xFF) << 24);
							} else {
								logger.log(Level.INFO, "Failed to read hardware ID.\r\n");
							}
						}
						break;

					case CC_BOOTLOADER_ID:
						if (read) {
							if (response == this.COMM_ACTION_RSP_OK) {
								config.bootloaderID = (this.dataOut[p] & 0xFF)
														| ((this.dataOut[p+1] & 0xFF) << 8)
														| ((this.dataOut[p+2] & 0xFF) << 16)
														| ((this.dataOut[p+3] & 0xFF) << 24);
							} else {
								logger.log(Level.INFO, "Failed to read bootloader ID.\r\n");
							}
						}
						break;

					case CC_SOFTWARE_CHECKSUM:
						if (read) {
							if (response == this.COMM_ACTION_RSP_OK) {
								config.softwareChecksum = (this.dataOut[p] & 0xFF)
														| ((this.dataOut[p+1] & 0xFF) << 8)
														| ((this.dataOut[p+2] & 0xFF) << 16)
														| ((this.dataOut[p+3] & 0xFF) << 24);
							} else {
								logger.log(Level.INFO, "Failed to read software checksum.\r\n");
							}
						}
						break;
						
					case CC_SERIAL_NUMBER:
						if (read) {
							if (response == this.COMM_ACTION_RSP_OK) {
								config.serialNumber = (this.dataOut[p] & 0xFF)
														| ((this.dataOut[p+1] & 0xFF) << 8)
														| ((this.dataOut[p+2] & 0xFF) << 16)
														| ((this.dataOut[p+3] & 0xFF) << 24);
							} else {
								logger.log(Level.INFO, "Failed to read serial number.\r\n");
							}
						}
						break;

					case CC_SOFTWARE_STRING:
						if (read) {
							if (response == this.COMM_ACTION_RSP_OK) {
								if ((this.dataOut[p] & 0xFF) == 0xFF) {
									config.softwareVersion = "not set";
								} else {
									this.dataOut[p + len] = 0;
									byte [] str = Arrays.copyOfRange(this.dataOut, p, p + len);
									// Arrays.toString gives a bracketed list of decimal byte
									// values; e.g. bytes 0x31 0x2E 0x32 give "[49, 46, 50]".
									config.softwareVersion = Arrays.toString(str);
								}
							}
						}
						break;
						
					default:
						if (read) {
							logger.log(Level.INFO, "Could not parse read - unknown command:" + Integer.toString(cmd, 16) + ".\r\n");
						} else {
							logger.log(Level.INFO, "Could not parse write - unknown command:" + Integer.toString(cmd, 16) + ".\r\n");
						}
						break;
				}
			}

			// The loop ends either at the end of the data with the response still OK, or on a
			// failed or malformed entry, whose command is logged.
			if (response == COMM_ACTION_RSP_OK) {
				rc = true;
			} else {
				logger.log(Level.INFO, "The following command returned an error:" + Integer.toString(cmd, 16) + ".\r\n");
				rc = false;
			}
			return rc;

		}
		
	
		/**
		 * Requests one measurement, with units sent as a single byte, and decodes a 13-byte reply.
		 * The reply holds the distance, battery voltage and li voltage floats, then a signal byte
		 * scaled to a percentage. The whole rsp byte must equal RSP_OK.
		 */
		public MeasureResult distanceMeasure(int units) {
			MeasureResult result = new MeasureResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[14]; int len = 1;
			data[0] = (byte) units;
			int status = this.CommWriteRead(this.CC_SENSOR_MEASURE, COMM_ACTION_READ, data, len, dataO, 13);
			if ((status == this.COMM_STATUS_SUCCESS) && (this.rsp == this.COMM_ACTION_RSP_OK)) {
				result.distance = Float.intBitsToFloat((dataO[0] & 0xFF) | ((dataO[1] & 0xFF) << 8) | ((dataO[2] & 0xFF) << 16) | ((dataO[3] & 0xFF) << 24));
				result.batVoltage = Float.intBitsToFloat((dataO[4] & 0xFF) | ((dataO[5] & 0xFF) << 8) | ((dataO[6] & 0xFF) << 16) | ((dataO[7] & 0xFF) << 24));
				result.liVoltage = Float.intBitsToFloat((dataO[8] & 0xFF) | ((dataO[9] & 0xFF) << 8) | ((dataO[10] & 0xFF) << 16) | ((dataO[11] & 0xFF) << 24));
				// Signal strength is byte / 255 * 100; e.g. 128 gives about 50.2 and 255 gives
				// 100.
				result.signalStrength = ((float) (dataO[12] & 0xFF) / 255) * 100;
			} else {
				logger.log(Level.INFO, "Failed to read duration measurement.\r\n");
				// On failure the distance is -1 and the other fields are 0, so a negative distance
				// marks this case.
				result.distance = -1.0f;
				result.batVoltage = 0.0f;
				result.liVoltage = 0.0f;
				result.signalStrength = 0.0f;
			}
			return result;
		}	
		
		/**
		 * Sends an empty write on CC_SENSOR_TIMELAPSE; success requires the whole rsp byte to
		 * equal RSP_OK.
		 */
		public boolean startTimelapse() {
			boolean success = false;
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 0;
			int status = this.CommWriteRead(this.CC_SENSOR_TIMELAPSE, COMM_ACTION_WRITE, data, len, dataO, 0);
			if ((status == this.COMM_STATUS_SUCCESS) && (this.rsp == this.COMM_ACTION_RSP_OK)) {
				success = true;
			} else {
				logger.log(Level.INFO, "Failed to start timelapse.\r\n");
			}
			return success;
		}	


		/**
		 * Reads the global range output flag as one byte without a config nibble; it is compared
		 * unmasked with RSP_OK.
		 */
		public CommResult getRangeOutput() {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 0;
			int status = this.CommWriteRead(this.CC_SENSOR_CONFIG_DEBUG, this.COMM_ACTION_READ, data, len, dataO, 1);
			if ((status == this.COMM_STATUS_SUCCESS) && (this.rsp == this.COMM_ACTION_RSP_OK)) {
				// Stored as a signed byte: 0x01 gives 1 and 0xFF gives -1.
				result.i = dataO[0];
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to set range output.\r\n");
			}
			return result;
		}	
		/**
		 * Writes enabled as one byte without a config nibble; writeConfig passes 1 or 0.
		 */
		public CommResult setRangeOutput(int enabled) {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 1;
			data[0] = (byte) enabled;
			int status = this.CommWriteRead(this.CC_SENSOR_CONFIG_DEBUG, this.COMM_ACTION_WRITE, data, len, dataO, 0);
			if ((status == this.COMM_STATUS_SUCCESS) && (this.rsp == this.COMM_ACTION_RSP_OK)) {
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to set range output.\r\n");
			}
			return result;
		}	
		
		/**
		 * Template for the per-sensor getters: config index i goes into the action's high nibble
		 * (i = 1 reads with 0x10), one value byte is expected, and the masked response must be
		 * RSP_OK.
		 */
		public CommResult getSensorMode(int i) {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 0;
			int status = this.CommWriteRead(this.CC_SENSOR_CONFIG_MODE, this.COMM_ACTION_READ + (i << 4), data, len, dataO, 1);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				// Stored without masking, so a mode byte of 0xFF becomes -1 in r.i.
				result.i = dataO[0];
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to get sensor mode.\r\n");
			}
			return result;
		}
		/**
		 * Template for the per-sensor byte setters: the low 8 bits of the value are sent under
		 * action 0x01 | i << 4, and no data is expected back.
		 */
		public CommResult setSensorMode(int i, int mode) {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 1;
			data[0] = (byte) mode;
			int status = this.CommWriteRead(this.CC_SENSOR_CONFIG_MODE, this.COMM_ACTION_WRITE + (i << 4), data, len, dataO, 0);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to set sensor mode.\r\n");
			}
			return result;
		}

		public CommResult getIoMode(int i) {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 0;
			int status = this.CommWriteRead(this.CC_SENSOR_CONFIG_IO_MODE, this.COMM_ACTION_READ + (i << 4), data, len, dataO, 1);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.i = dataO[0];
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to get I/O mode.\r\n");
			}
			return result;
		}
		public CommResult setIoMode(int i, int mode) {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 1;
			data[0] = (byte) mode;
			int status = this.CommWriteRead(this.CC_SENSOR_CONFIG_IO_MODE, this.COMM_ACTION_WRITE + (i << 4), data, len, dataO, 0);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to set I/O mode.\r\n");
			}
			return result;
		}

		public CommResult getUnits(int i) {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 0;
			int status = this.CommWriteRead(this.CC_SENSOR_CONFIG_UNITS, this.COMM_ACTION_READ + (i << 4), data, len, dataO, 1);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.i = dataO[0];
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to get units.\r\n");
			}
			return result;
		}
		public CommResult setUnits(int i, int units) {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 1;
			data[0] = (byte) units;
			int status = this.CommWriteRead(this.CC_SENSOR_CONFIG_UNITS, this.COMM_ACTION_WRITE + (i << 4), data, len, dataO, 0);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to set units.\r\n");
			}
			return result;
		}
	
		/**
		 * The float getters expect 4 bytes and decode them little-endian as IEEE 754 bits into
		 * r.f.
		 */
		public CommResult getSampleRate(int i) {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 0;
			int status = this.CommWriteRead(this.CC_SENSOR_CONFIG_SAMPLE_RATE, this.COMM_ACTION_READ + (i << 4), data, len, dataO, 4);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.f = Float.intBitsToFloat((dataO[0] & 0xFF) | ((dataO[1] & 0xFF) << 8) | ((dataO[2] & 0xFF) << 16) | ((dataO[3] & 0xFF) << 24));
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to get sample rate.\r\n");
			}
			return result;
		}
		
		/**
		 * The float setters send the 4 raw bits of value; e.g. 10.0f (0x41200000) goes as 00 00 20
		 * 41.
		 */
		public CommResult setSampleRate(int i, float value) {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 4;
			int val = Float.floatToIntBits(value);
			data[0] = (byte) (val & 0x0FF); data[1] = (byte) ((val >> 8) & 0x0FF);
			data[2] = (byte) ((val >> 16) & 0x0FF); data[3] = (byte) ((val >> 24) & 0x0FF); 
			int status = this.CommWriteRead(this.CC_SENSOR_CONFIG_SAMPLE_RATE, this.COMM_ACTION_WRITE + (i << 4), data, len, dataO, 0);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to set sample rate.\r\n");
			}
			return result;
		}
		
		public CommResult getFilter(int i) {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 0;
			int status = this.CommWriteRead(this.CC_SENSOR_CONFIG_FILTER, this.COMM_ACTION_READ + (i << 4), data, len, dataO, 4);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.f = Float.intBitsToFloat((dataO[0] & 0xFF) | ((dataO[1] & 0xFF) << 8) | ((dataO[2] & 0xFF) << 16) | ((dataO[3] & 0xFF) << 24));
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to get filter time.\r\n");
			}
			return result;
		}
		public CommResult setFilter(int i, float value) {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 4;
			int val = Float.floatToIntBits(value);
			data[0] = (byte) (val & 0x0FF); data[1] = (byte) ((val >> 8) & 0x0FF);
			data[2] = (byte) ((val >> 16) & 0x0FF); data[3] = (byte) ((val >> 24) & 0x0FF); 
			int status = this.CommWriteRead(this.CC_SENSOR_CONFIG_FILTER, this.COMM_ACTION_WRITE + (i << 4), data, len, dataO, 0);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to set filter time.\r\n");
			}
			return result;
		}
		public CommResult getDetectPercent(int i) {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 0;
			int status = this.CommWriteRead(this.CC_SENSOR_CONFIG_DETECT_PERCENT, this.COMM_ACTION_READ + (i << 4), data, len, dataO, 4);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.f = Float.intBitsToFloat((dataO[0] & 0xFF) | ((dataO[1] & 0xFF) << 8) | ((dataO[2] & 0xFF) << 16) | ((dataO[3] & 0xFF) << 24));
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to get detect percent.\r\n");
			}
			return result;
		}
		public CommResult setDetectPercent(int i, float value) {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 4;
			int val = Float.floatToIntBits(value);
			data[0] = (byte) (val & 0x0FF); data[1] = (byte) ((val >> 8) & 0x0FF);
			data[2] = (byte) ((val >> 16) & 0x0FF); data[3] = (byte) ((val >> 24) & 0x0FF); 
			int status = this.CommWriteRead(this.CC_SENSOR_CONFIG_DETECT_PERCENT, this.COMM_ACTION_WRITE + (i << 4), data, len, dataO, 0);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to set detect percent.\r\n");
			}
			return result;
		}
		public CommResult getDetectDistance(int i) {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 0;
			int status = this.CommWriteRead(this.CC_SENSOR_CONFIG_DETECT_DISTANCE, this.COMM_ACTION_READ + (i << 4), data, len, dataO, 4);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.f = Float.intBitsToFloat((dataO[0] & 0xFF) | ((dataO[1] & 0xFF) << 8) | ((dataO[2] & 0xFF) << 16) | ((dataO[3] & 0xFF) << 24));
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to get detect Distance.\r\n");
			}
			return result;
		}
		public CommResult setDetectDistance(int i, float value) {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 4;
			int val = Float.floatToIntBits(value);
			data[0] = (byte) (val & 0x0FF); data[1] = (byte) ((val >> 8) & 0x0FF);
			data[2] = (byte) ((val >> 16) & 0x0FF); data[3] = (byte) ((val >> 24) & 0x0FF); 
			int status = this.CommWriteRead(this.CC_SENSOR_CONFIG_DETECT_DISTANCE, this.COMM_ACTION_WRITE + (i << 4), data, len, dataO, 0);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to set detect distance.\r\n");
			}
			return result;
		}

		public CommResult getDistanceMin(int i) {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 0;
			int status = this.CommWriteRead(this.CC_SENSOR_CONFIG_DISTANCE_MIN, this.COMM_ACTION_READ + (i << 4), data, len, dataO, 4);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.f = Float.intBitsToFloat((dataO[0] & 0xFF) | ((dataO[1] & 0xFF) << 8) | ((dataO[2] & 0xFF) << 16) | ((dataO[3] & 0xFF) << 24));
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to get min distance.\r\n");
			}
			return result;
		}
		
		public CommResult setDistanceMin(int i, float value) {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 4;
			int val = Float.floatToIntBits(value);
			data[0] = (byte) (val & 0x0FF); data[1] = (byte) ((val >> 8) & 0x0FF);
			data[2] = (byte) ((val >> 16) & 0x0FF); data[3] = (byte) ((val >> 24) & 0x0FF); 
			int status = this.CommWriteRead(this.CC_SENSOR_CONFIG_DISTANCE_MIN, this.COMM_ACTION_WRITE + (i << 4), data, len, dataO, 0);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to set min distance.\r\n");
			}
			return result;
		}
		
		public CommResult getDistanceMax(int i) {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 0;
			int status = this.CommWriteRead(this.CC_SENSOR_CONFIG_DISTANCE_MAX, this.COMM_ACTION_READ + (i << 4), data, len, dataO, 4);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.f = Float.intBitsToFloat((dataO[0] & 0xFF) | ((dataO[1] & 0xFF) << 8) | ((dataO[2] & 0xFF) << 16) | ((dataO[3] & 0xFF) << 24));
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to get max distance.\r\n");
			}
			return result;
		}
		
		public CommResult setDistanceMax(int i, float value) {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 4;
			int val = Float.floatToIntBits(value);
			data[0] = (byte) (val & 0x0FF); data[1] = (byte) ((val >> 8) & 0x0FF);
			data[2] = (byte) ((val >> 16) & 0x0FF); data[3] = (byte) ((val >> 24) & 0x0FF); 
			int status = this.CommWriteRead(this.CC_SENSOR_CONFIG_DISTANCE_MAX, this.COMM_ACTION_WRITE + (i << 4), data, len, dataO, 0);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to set max distance.\r\n");
			}
			return result;
		}
		public CommResult getTimeout(int i) {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 0;
			int status = this.CommWriteRead(this.CC_SENSOR_CONFIG_TIMEOUT, this.COMM_ACTION_READ + (i << 4), data, len, dataO, 4);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.f = Float.intBitsToFloat((dataO[0] & 0xFF) | ((dataO[1] & 0xFF) << 8) | ((dataO[2] & 0xFF) << 16) | ((dataO[3] & 0xFF) << 24));
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to get timeout.\r\n");
			}
			return result;
		}
		public CommResult setTimeout(int i, float value) {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 4;
			int val = Float.floatToIntBits(value);
			data[0] = (byte) (val & 0x0FF); data[1] = (byte) ((val >> 8) & 0x0FF);
			data[2] = (byte) ((val >> 16) & 0x0FF); data[3] = (byte) ((val >> 24) & 0x0FF); 
			int status = this.CommWriteRead(this.CC_SENSOR_CONFIG_TIMEOUT, this.COMM_ACTION_WRITE + (i << 4), data, len, dataO, 0);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to set timeout.\r\n");
			}
			return result;
		}
		public CommResult getBrightness(int i) {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 0;
			int status = this.CommWriteRead(this.CC_SENSOR_CONFIG_BRIGHTNESS, this.COMM_ACTION_READ + (i << 4), data, len, dataO, 1);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.i = dataO[0];
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to get brightness.\r\n");
			}
			return result;
		}
		public CommResult setBrightness(int i, int brightness) {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 1;
			data[0] = (byte) brightness;
			int status = this.CommWriteRead(this.CC_SENSOR_CONFIG_BRIGHTNESS, this.COMM_ACTION_WRITE + (i << 4), data, len, dataO, 0);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to set brightness.\r\n");
			}
			return result;
		}
		
		public CommResult getContinuous(int i) {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 0;
			int status = this.CommWriteRead(this.CC_SENSOR_CONFIG_CONTINUOUS, this.COMM_ACTION_READ + (i << 4), data, len, dataO, 1);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.i = dataO[0];
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to get continuous setting.\r\n");
			}
			return result;
		}
		public CommResult setContinuous(int i, int continuous) {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 1;
			data[0] = (byte) continuous;
			int status = this.CommWriteRead(this.CC_SENSOR_CONFIG_CONTINUOUS, this.COMM_ACTION_WRITE + (i << 4), data, len, dataO, 0);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to set continuous setting.\r\n");
			}
			return result;
		}
		
		/**
		 * The wifi items share CC_WIFI, and the first payload byte selects the item: 1 security, 2
		 * channel, 3 key, 4 timeout. Replies put the value after a leading byte, so security is
		 * read from index 1 as a signed byte.
		 */
		public CommResult getWifiSecurity() {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 1;
			data[0] = 1;
			int status = this.CommWriteRead(this.CC_WIFI, this.COMM_ACTION_READ, data, len, dataO, 2);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.i = dataO[1];
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to get Wifi security.\r\n");
			}
			return result;
		}
		/**
		 * Sends selector 1 and the low byte of the security value; no config nibble is used for
		 * wifi.
		 */
		public CommResult setWifiSecurity(int sec) {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 2;
			data[0] = 1;
			data[1] = (byte) sec;
			int status = this.CommWriteRead(this.CC_WIFI, this.COMM_ACTION_WRITE, data, len, dataO, 0);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to set wifi security.\r\n");
			}
			return result;
		}
	
		public CommResult getWifiChannel() {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 1;
			data[0] = 2;
			int status = this.CommWriteRead(this.CC_WIFI, this.COMM_ACTION_READ, data, len, dataO, 2);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.i = dataO[1];
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to get Wifi channel.\r\n");
			}
			return result;
		}
		public CommResult setWifiChannel(int chan) {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 2;
			data[0] = 2; data[1] = (byte) chan;
			int status = this.CommWriteRead(this.CC_WIFI, this.COMM_ACTION_WRITE, data, len, dataO, 0);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to set wifi channel.\r\n");
			}
			return result;
		}
		
		/**
		 * Requests selector 3 and expects up to 66 bytes: a leading byte, a key length at index 1
		 * and up to 64 key bytes from index 2. The length is clamped to 64, so a length byte of 80
		 * yields 64 bytes, and the bytes are decoded as UTF-8.
		 */
		public CommResult getWifiKey() {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[WIFI_KEY_LEN + 4]; int len = 1;
			data[0] = 3;
			int status = this.CommWriteRead(this.CC_WIFI, this.COMM_ACTION_READ, data, len, dataO, WIFI_KEY_LEN + 2);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				// The 68-byte buffer leaves room for this zero at index 66 and for the zero
				// written at keyLen + 2 when keyLen is at most 64.
				dataO[WIFI_KEY_LEN + 2] = 0;
				int keyLen = dataO[1] & 0xFF;
				if (keyLen > WIFI_KEY_LEN) {
					keyLen = WIFI_KEY_LEN;
				}
				dataO[keyLen + 2] = 0;
				byte [] str = Arrays.copyOfRange(dataO, 2, keyLen + 2);
				try {
					result.s = new String(str, "UTF-8");
				} catch (UnsupportedEncodingException ex) {
					logger.log(Level.INFO, "Error decoding UTF-8 array to wifi key string");
				}
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to get Wifi key.\r\n");
			}
			return result;		
		}
		
		/**
		 * Sends selector 3, the key length and the key characters. The frame always carries 66
		 * bytes, so a key shorter than 64 is followed by a zero and padding. Each char keeps only
		 * its low 8 bits. The 68-byte buffer takes keys of up to 65 characters; a longer key makes
		 * the terminator write throw ArrayIndexOutOfBoundsException, and at most 64 key bytes are
		 * transmitted.
		 */
		public CommResult setWifiKey(String key) {
			CommResult result = new CommResult();
			byte [] data = new byte[WIFI_KEY_LEN + 4]; byte [] dataO = new byte[WIFI_KEY_LEN + 4]; int len = WIFI_KEY_LEN + 2;
			data[0] = 3;
			// The length byte is the character count cast to a byte; e.g. 20 characters send 0x14.
			data[1] = (byte) key.length();
			int i;
			for (i = 0; i < key.length(); i++) {
				data[i + 2] = (byte)key.charAt(i);			
			}
			data[i + 2] = 0;
			int status = this.CommWriteRead(this.CC_WIFI, this.COMM_ACTION_WRITE, data, len, dataO, 0);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to set wifi key.\r\n");
			}
			return result;
		}

		/**
		 * Sends RTC_START (3) as the only payload byte and expects no data back.
		 */
		public CommResult startRtc() {
			CommResult result = new CommResult();
			byte [] data = new byte[12]; byte [] dataO = new byte[4]; int len = 1;
			data[0] = RTC_START;
			int status = this.CommWriteRead(this.CC_RTC, this.COMM_ACTION_WRITE, data, len, dataO, 0);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to start RTC.\r\n");
				result.success = false;
			}
			return result;
		}
		/**
		 * Performs three CC_RTC writes in order, each 5 bytes: a selector, then the low 32 bits of
		 * the value, little-endian. It stops at the first failure, so if the start write fails the
		 * device has the current time but no new start or end. For example, current 47130 (0xB81A)
		 * goes as 00 1A B8 00 00.
		 */
		public CommResult setRtc(long current, long start, long end) {
			CommResult result = new CommResult();
			byte [] data = new byte[12]; byte [] dataO = new byte[4]; int len = 5;
			long val;
			val = current;
			data[0] = RTC_SET_CURRENT;
			data[1] = (byte) (val & 0x0FF); data[2] = (byte) ((val >> 8) & 0x0FF);
			data[3] = (byte) ((val >> 16) & 0x0FF); data[4] = (byte) ((val >> 24) & 0x0FF);		
			int status = this.CommWriteRead(this.CC_RTC, this.COMM_ACTION_WRITE, data, len, dataO, 0);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.success = true;
				// Each stage runs only if the previous one was acknowledged. Bytes 0-4 of data are
				// fully rewritten each time, so reusing the array is harmless.
				val = start;
				data[0] = RTC_SET_START;
				data[1] = (byte) (val & 0x0FF); data[2] = (byte) ((val >> 8) & 0x0FF);
				data[3] = (byte) ((val >> 16) & 0x0FF); data[4] = (byte) ((val >> 24) & 0x0FF);		
				status = this.CommWriteRead(this.CC_RTC, this.COMM_ACTION_WRITE, data, len, dataO, 0);
				if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
					result.success = true;
					val = end;
					data[0] = RTC_SET_END;
					data[1] = (byte) (val & 0x0FF); data[2] = (byte) ((val >> 8) & 0x0FF);
					data[3] = (byte) ((val >> 16) & 0x0FF); data[4] = (byte) ((val >> 24) & 0x0FF);		
					status = this.CommWriteRead(this.CC_RTC, this.COMM_ACTION_WRITE, data, len, dataO, 0);
					if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
						result.success = true;
					} else {
						logger.log(Level.INFO, "Failed to set RTC end time.\r\n");
						result.success = false;
					}
				} else {
					logger.log(Level.INFO, "Failed to set RTC start time.\r\n");
					result.success = false;
				}
			} else {
				logger.log(Level.INFO, "Failed to set RTC current time.\r\n");
				result.success = false;
			}
			return result;
		}

		/**
		 * An empty write that tells the device to store its settings; no config field is involved.
		 */
		public CommResult saveSettings() {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 0;
			int status = this.CommWriteRead(this.CC_CONFIG_SAVE, this.COMM_ACTION_WRITE, data, len, dataO, 0);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to store settings.\r\n");
			}
			return result;
		}

		/**
		 * An empty write with config nibble 0, i.e. action 0x01.
		 */
		public CommResult loadDefaults() {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 0;
			int status = this.CommWriteRead(this.CC_CONFIG_LOAD_DEFAULTS, this.COMM_ACTION_WRITE, data, len, dataO, 0);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to load defaults.\r\n");
			}
			return result;
		}

		/**
		 * Same command with cfg in the high nibble; e.g. cfg 2 gives action 0x21, while cfg 0
		 * produces exactly the frame loadDefaults sends.
		 */
		public CommResult loadSpecificDefaults(int cfg) {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 0;
			int status = this.CommWriteRead(this.CC_CONFIG_LOAD_DEFAULTS, this.COMM_ACTION_WRITE + (cfg << 4), data, len, dataO, 0);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to load specific defaults.\r\n");
			}
			return result;
		} 
		
		/**
		 * Writes the current mode as one byte without a config nibble.
		 */
		public CommResult setCurrentMode(int mode) {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 1;
			data[0] = (byte) mode;
			int status = this.CommWriteRead(this.CC_SENSOR_CONFIG_CURRENT_MODE, this.COMM_ACTION_WRITE, data, len, dataO, 0);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to set current mode.\r\n");
			}
			return result;
		}

		public CommResult getCurrentMode() {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 0;
			int status = this.CommWriteRead(this.CC_SENSOR_CONFIG_CURRENT_MODE, this.COMM_ACTION_READ, data, len, dataO, 1);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.i = dataO[0];
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to get current mode.\r\n");
			}
			return result;
		}
		
		/**
		 * Sends the shutter number as the only payload byte of a CC_SENSOR_SHUTTER write.
		 */
		public CommResult activateShutter(int shutter) {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 1;
			data[0] = (byte) shutter;
			int status = this.CommWriteRead(this.CC_SENSOR_SHUTTER, this.COMM_ACTION_WRITE, data, len, dataO, 0);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to activate shutter.\r\n");
			}
			return result;
		}  

		/**
		 * Wifi selector 4 followed by the bits of the timeout float, 5 bytes in all; readConfig
		 * and writeConfig both continue when this item fails.
		 */
		public CommResult setWifiTimeout(float value) {
			CommResult result = new CommResult();
			byte [] data = new byte[5]; byte [] dataO = new byte[4]; int len = 5;
			data[0] = 4;
			int val = Float.floatToIntBits(value);
			data[1] = (byte) (val & 0x0FF); data[2] = (byte) ((val >> 8) & 0x0FF);
			data[3] = (byte) ((val >> 16) & 0x0FF); data[4] = (byte) ((val >> 24) & 0x0FF); 
			int status = this.CommWriteRead(this.CC_WIFI, this.COMM_ACTION_WRITE, data, len, dataO, 0);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to set wifi timeout.\r\n");
			}
			return result;
		}
		
		public CommResult getWifiTimeout() {
			CommResult result = new CommResult();
			byte [] data = new byte[5]; byte [] dataO = new byte[5]; int len = 1;
			data[0] = 4;
			int status = this.CommWriteRead(this.CC_WIFI, this.COMM_ACTION_READ, data, len, dataO, 5);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				// The value starts at index 1, after the leading byte, so bytes 1-4 form the
				// float.
				result.f = Float.intBitsToFloat((dataO[1] & 0xFF) | ((dataO[2] & 0xFF) << 8) | ((dataO[3] & 0xFF) << 16) | ((dataO[4] & 0xFF) << 24));
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to get wifi timeout.\r\n");
			}
			return result;		
		}  

		/**
		 * A global float write with no config nibble; writeConfig calls it only when the software
		 * ID exceeds 0x100.
		 */
		public CommResult setShutdownVoltage(float value) {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 4;
			int val = Float.floatToIntBits(value);
			data[0] = (byte) (val & 0x0FF); data[1] = (byte) ((val >> 8) & 0x0FF);
			data[2] = (byte) ((val >> 16) & 0x0FF); data[3] = (byte) ((val >> 24) & 0x0FF); 
			int status = this.CommWriteRead(this.CC_SENSOR_CONFIG_SHUTDOWN_VOLTAGE, this.COMM_ACTION_WRITE, data, len, dataO, 0);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to set shutdown voltage.\r\n");
			}
			return result;
		}
		
		/**
		 * Expects the 4-byte float back; readConfig reads it only for software IDs above 0x100.
		 */
		public CommResult getShutdownVoltage() {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 0;
			int status = this.CommWriteRead(this.CC_SENSOR_CONFIG_SHUTDOWN_VOLTAGE, this.COMM_ACTION_READ, data, len, dataO, 4);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.f = Float.intBitsToFloat((dataO[0] & 0xFF) | ((dataO[1] & 0xFF) << 8) | ((dataO[2] & 0xFF) << 16) | ((dataO[3] & 0xFF) << 24));
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to get shutdown voltage.\r\n");
			}
			return result;
		}

		/**
		 * A per-sensor float write; writeConfig calls it only from software ID 0x103 on.
		 */
		public CommResult setSensitivity(int i, float value) {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 4;
			int val = Float.floatToIntBits(value);
			data[0] = (byte) (val & 0x0FF); data[1] = (byte) ((val >> 8) & 0x0FF);
			data[2] = (byte) ((val >> 16) & 0x0FF); data[3] = (byte) ((val >> 24) & 0x0FF); 
			int status = this.CommWriteRead(this.CC_SENSOR_CONFIG_SENSITIVITY, this.COMM_ACTION_WRITE + (i << 4), data, len, dataO, 0);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to set sensitivity.\r\n");
			}
			return result;
		}
		
		public CommResult getSensitivity(int i) {
			CommResult result = new CommResult();
			byte [] data = new byte[4]; byte [] dataO = new byte[4]; int len = 0;
			int status = this.CommWriteRead(this.CC_SENSOR_CONFIG_SENSITIVITY, this.COMM_ACTION_READ + (i << 4), data, len, dataO, 4);
			if ((status == this.COMM_STATUS_SUCCESS) && ((this.rsp & 0x0F) == this.COMM_ACTION_RSP_OK)) {
				result.f = Float.intBitsToFloat((dataO[0] & 0xFF) | ((dataO[1] & 0xFF) << 8) | ((dataO[2] & 0xFF) << 16) | ((dataO[3] & 0xFF) << 24));
				result.success = true;
			} else {
				logger.log(Level.INFO, "Failed to get sensitivity.\r\n");
			}
			return result;
		}
}
