package com.dordenia.app.explorer.widget.iseditor.event;

import com.dordenia.framework.widget.basic.event.OPercPathSwitchEvent;

/**
 * The path chosen on the editor's path switch button (life, information category or semantic
 * path): the path switch event under the name OPathSwitchButtonListener takes.
 */
public class OPathSwitchButtonEvent extends OPercPathSwitchEvent {

    public OPathSwitchButtonEvent(Object source) {
        super(source);
    }
}
