/*
 * Callbacks invoked before a ball animation starts and after it ends.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventListener;

public interface PerceptBallAnimationListener extends EventListener {
    void brforeBallAnimation(PerceptBallAnimationEvent e);

    void afterBallAnimation(PerceptBallAnimationEvent e);
}
