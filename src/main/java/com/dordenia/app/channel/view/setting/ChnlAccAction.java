/*
 * Callback with no arguments, run when an account form is confirmed or cancelled.
 */
package com.dordenia.app.channel.view.setting;

public interface ChnlAccAction {

    void oper();
}
