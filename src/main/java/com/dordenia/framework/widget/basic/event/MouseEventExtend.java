/*
 * Describes an extended mouse action as an action type, a button and an optional command object;
 * no constructor sets them, so all three start null.
 */
package com.dordenia.framework.widget.basic.event;

public class MouseEventExtend {
    public static enum EventActionType {
        MOUSEOVER, MOUSEEXIT, MOUSECLICK, MOUSEDBLCLICK, MOUSELONGPRESS
    }

    public static enum ClickType {
        LEFT, RIGHT, OTHER
    }

    private ClickType clickType;
    private Object eventCommand;
    private EventActionType type;
    public Object getEventCommand() {
        return eventCommand;
    }

    public void setEventCommand(Object eventCommand) {
        this.eventCommand = eventCommand;
    }

    public EventActionType getType() {
        return type;
    }

    public void setType(EventActionType type) {
        this.type = type;
    }

    /**
     * eventCommand may be null here.
     */
    @Override
    public String toString() {
        // Prints type and command joined by @, for example MOUSECLICK@null when only the type is
        // set.
        return type + "@" + eventCommand;
    }

    public ClickType getClickType() {
        return clickType;
    }

    public void setClickType(ClickType clickType) {
        this.clickType = clickType;
    }
}
