/**
 * Holds one measurement's distance, two voltages and signal strength as floats, all starting at
 * zero.
 */
public class MeasureResult {
    public float distance;
    public float batVoltage;
    public float liVoltage;
    public float signalStrength;
    
    public MeasureResult() {
        distance = 0;
        batVoltage = 0;
        liVoltage = 0;
        signalStrength = 0;
    }
}
