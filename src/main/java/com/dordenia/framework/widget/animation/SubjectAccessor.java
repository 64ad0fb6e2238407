/*
 * Lets the tween engine animate a SubjectAnimator's single float value.
 */
package com.dordenia.framework.widget.animation;

import aurelienribon.tweenengine.TweenAccessor;

public class SubjectAccessor implements TweenAccessor<SubjectAnimator> {

    public static final int CHANGE_STATE = 0;

    @Override
    public int getValues(SubjectAnimator target, int tweenType, float[] returnValues) {
        if (target == null) {
            // The engine reads this return value as the number of components, so CHANGE_STATE
            // reports 1; a null target or an unknown type returns -1.
            return -1;
        }
        switch (tweenType) {
            case CHANGE_STATE:
                returnValues[0] = target.getValue();
                return 1;
            default:
                return -1;
        }
    }

    @Override
    public void setValues(SubjectAnimator target, int tweenType, float[] newValues) {
        // A null target or an unknown tween type is left untouched.
        if (target == null) {
            return;
        }
        switch (tweenType) {
            case CHANGE_STATE:
                target.setValue(newValues[0]);
                break;
            default:
                break;
        }
    }
}
