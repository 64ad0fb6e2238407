/*
 * Mutable holder that pairs an EventActionType with an arbitrary command object; both fields are
 * package-visible and set through setters, and toString renders them as type@command.
 */
package com.dordenia.app.timeflow.client.comp.event;

public class MouseEventRef {
    Object eventCommand;
    EventActionType type;

    public enum EventActionType {
        MOUSEPRESSED,
        MOUSEOVER,
        MOUSEEXIT,
        MOUSERELEASED,
        MOUSELEFTCLICK,
        MOUSEDBLCLICK,
        MOUSERIGHTCLICK,
        MOUSELONGPRESS
    }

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

    @Override
    public String toString() {
        // eventCommand must be set before this is called, since it is dereferenced; a null type
        // just prints as null.
        return type + "@" + eventCommand.toString();
    }
}
