/*
 * Maps command strings from community events to send, ignore and update handlers for a details
 * frame and its model.
 */
package com.dordenia.app.timeflow.client.comp.commu;

public class CommuDetailsController implements TFCommuListener {
	private CommuDetailsFrame mainDetailsFrame;
	private CommuDetailsModel model;

	public CommuDetailsController(CommuDetailsFrame frame, CommuDetailsModel model) {
		this.mainDetailsFrame = frame;
		this.model = model;
	}

	@Override
	public void executeAction(TFCommuEvent e) {
		// Commands that match none of the three strings are ignored.
		String cmd = e.getCommand();
		if ("commu_send".equals(cmd)) {
			doSend();
		} else if ("commu_ignore".equals(cmd)) {
			doIgnore();
		} else if ("commu_update".equals(cmd)) {
			doUpdate();
		}
	}

	public void doSend() {
	}

	public void doIgnore() {
	}
	
	public void doUpdate() {
		
	}
}
