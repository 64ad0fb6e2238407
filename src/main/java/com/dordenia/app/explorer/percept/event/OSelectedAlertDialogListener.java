/*
 * Callback invoked with an OSelectedAlertDialogEvent when that dialog completes.
 */
package com.dordenia.app.explorer.percept.event;

public interface OSelectedAlertDialogListener {

	public void alertDialogComplete(OSelectedAlertDialogEvent event);
}
