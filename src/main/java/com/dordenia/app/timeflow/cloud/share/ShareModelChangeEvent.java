/*
 * Change event that carries an int stage code along with its source. ShareFrame acts on START,
 * SHOW_CYDOWACCOUNT_CHECK_RESULT, COMPLETED and COMPLETED_FAILED, ignores BLOCK and has no branch
 * for CANCEL.
 */
package com.dordenia.app.timeflow.cloud.share;

import javax.swing.event.ChangeEvent;

public class ShareModelChangeEvent extends ChangeEvent {

    public static final int START = -1;
    public static final int COMPLETED = 1;
    public static final int SHOW_CYDOWACCOUNT_CHECK_RESULT = 2;
    public static final int BLOCK = 0;
    public static final int CANCEL=10;
    public static final int COMPLETED_FAILED = 11;
    
    private int changeType;

    public ShareModelChangeEvent(int changeType,Object source) {
        super(source);
        this.changeType = changeType;
    }

    public int getChangeType() {
        return changeType;
    }

    /**
     * The code can be changed after construction, so listeners see the value at the moment they
     * read it.
     */
    public void setChangeType(int changeType) {
        this.changeType = changeType;
    }
}
