/*
 * Socket controller for client connections; its read-end callback ignores the bytes it receives.
 */
package com.dordenia.framework.datasync.synchronizer.mobile;

import com.dordenia.framework.comm.tcpsocket.controller.TcpSocketController;

public class MobileClientController extends TcpSocketController {

	@Override
	public synchronized void clientReadEndNotice(byte[] b) {
	}

}
