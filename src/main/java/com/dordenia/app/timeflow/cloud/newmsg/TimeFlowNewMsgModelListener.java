/*
 * Single-method callback that receives a TimeFlowNewMsgModelEvent when model state changes.
 */
package com.dordenia.app.timeflow.cloud.newmsg;

public  interface TimeFlowNewMsgModelListener {
    void modelStateChanged(TimeFlowNewMsgModelEvent event);
}
