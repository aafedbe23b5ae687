/**
 * Holds one shutter's mode, pulse count, timing values and flags, starting in trigger mode with
 * numbers at zero and flags false.
 */
public class SabreShutter implements Cloneable {
    
    public SabreShutterMode mode;
    public int numPulses;
    public float preTrigger;
    public float tPulse1On;
    public float tPulse1Off;
    public float tPulse2On;
    public float tPulse2Off;
    public boolean alwaysOn;
    public float timeout;
    public float keepAlive;
    public boolean toffFinal;
    
    public SabreShutter() {
        mode = SabreShutterMode.SHUTTER_MODE_TRIGGER;
    }
    
    @Override
    public Object clone() {
        try {
            // A field-by-field copy is enough here, because every field is a primitive or an enum
            // constant.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
