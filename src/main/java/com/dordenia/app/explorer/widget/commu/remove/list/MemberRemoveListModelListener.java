/*
 * Callback receiving every change event the list model fires.
 */
package com.dordenia.app.explorer.widget.commu.remove.list;

public interface MemberRemoveListModelListener {

    void listModelChanged(MemberRemoveListModelEvent event);

}
