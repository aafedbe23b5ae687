/**
 * Holds an int, float and string result plus a success flag that starts false.
 */
public class CommResult {
    public int i;
    public float f;
    public String s;
    
    boolean success = false;
    
    public CommResult() {
        i = 0;
        f = 0;
        s = "";
    }
}
