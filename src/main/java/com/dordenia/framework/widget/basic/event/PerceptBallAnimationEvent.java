/*
 * Event for a ball animation; it carries only its source.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventObject;

public class PerceptBallAnimationEvent extends EventObject {
    public PerceptBallAnimationEvent(Object source) {
        super(source);
    }
}
