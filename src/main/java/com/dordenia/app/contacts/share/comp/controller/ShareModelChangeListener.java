/*
 * Callback through which ShareModelChangeEvent values reach an interested listener.
 */
package com.dordenia.app.contacts.share.comp.controller;

public interface ShareModelChangeListener {
	public void fireShareModelChanged(ShareModelChangeEvent evt);
}
