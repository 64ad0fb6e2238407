/*
 * Callback receiving mouse actions on individual elements.
 */
package com.dordenia.framework.widget.basic.event;

public interface MassElementListener {
    void onMassEleEvent(MassElementEvent event);
}
