/**
 * Kinds of event passed to GuiEvent.event alongside a data string.
 */
public enum GuiEventType {
    GUI_EVENT_CHANGE,
    GUI_EVENT_ABORTED,
    GUI_EVENT_COMPLETE,
    GUI_EVENT_DETECT,
    GUI_EVENT_DEBUG,
    GUI_EVENT_READ_CONFIG
}
