// GUI Interface handler
public interface GuiEvent {
    /**
     * Receives a GUI event with its payload text; close asks the receiver to close.
     */
    public void event(GuiEventType type, String data, boolean close);
}
