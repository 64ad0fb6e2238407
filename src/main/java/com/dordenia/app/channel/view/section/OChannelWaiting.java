package com.dordenia.app.channel.view.section;

import com.dordenia.app.channel.view.section.model.OChannelWaitingModel;
import com.dordenia.app.channel.view.section.plaf.OChannelWaitingUI;

import javax.swing.JPanel;

/**
 * Loading indicator of the channel views: a panel that shows a tip text beside a small animation.
 * The state lives in an OChannelWaitingModel; OChannelWaitingUI paints it and keeps it moving.
 */
public class OChannelWaiting extends JPanel {

	private static final long serialVersionUID = 1L;

	private OChannelWaitingModel model;

	/** a null tip shows the global loading text */
	public OChannelWaiting(String tips) {
		this.model = new OChannelWaitingModel(tips);
		setOpaque(false);
		setUI(new OChannelWaitingUI(this));
	}

	public OChannelWaitingModel getModel() {
		return model;
	}

	public void setModel(OChannelWaitingModel model) {
		this.model = model;
	}
}
