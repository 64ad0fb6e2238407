/*
 * A single float value that SubjectAccessor reads and writes during tweens.
 */
package com.dordenia.framework.widget.animation;

public interface SubjectAnimator {

    public float getValue();

    public void setValue(float value);
}
