/*
 * Builds the channel setup window, with an image on the left and a mail account edit pane on the
 * right, and later swaps the edit pane for a result pane. The frame creates its own controller,
 * wires it to the edit pane's model and then stores itself in ChannelCache. The controller reaches
 * the frame through that cache, so registration comes last in the constructor.
 */
package com.dordenia.app.channel.init;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.app.channel.setting.editor.MailAccountEditPane;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OJImagePane;

import java.awt.Dimension;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ChannelInitFrame extends ONormalFrame {

	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	private ChannelInitController controller;
	private MailAccountEditPane accountPane;
	private InitResultPane resultPane;

	public ChannelInitFrame() {
		super("", "ChannelIFrame", false, new boolean[] { false, false, false });
		setTitle(adapterUtil.getLocalString("Channel_App_InitFrame_Title"));
		setFrameIcon(ChannelAppConstant.FRAMEICON_CHANNEL);
		setSize(new Dimension(adapterUtil.getLocalBaseSize("CHANNEL_INIT_DIALOG_WIDTH") + 30, 
				adapterUtil.getLocalBaseSize("CHANNEL_INIT_DIALOG_HEIGHT") + 50));
		this.setMaximizable(false);
		this.setIconifiable(false);
		// Must exist before createWork, which adds it as a change listener on the edit pane's
		// model.
		controller = new ChannelInitController();
		setFrameExecuter(controller);
		createWork();
		// The controller and InitResultPane callbacks find this frame through the cache, so
		// registration is required before any edit event.
		ChannelCache.setClassSingle(this);
	}

	private void createWork() {
		JPanel workpane = getWorkpane();
		// Two columns at 25% and 75% of the width, one growing row; cell 0 0 holds the image and
		// cell 1 0 the editor or the result pane.
		workpane.setLayout(new MigLayout("insets 0", "[25%!, grow]0[75%!, grow]", "[grow]"));
		OJImagePane imageLabel = new OJImagePane(
				adapterUtil.getLocalImage("channel/init/img_email.png"), "Scaled");
		accountPane = new MailAccountEditPane(null, true);
		accountPane.getModel().addChangeListener(controller);
		workpane.add(imageLabel, "cell 0 0  , growx , growy");
		workpane.add(accountPane, "cell 1 0 , growx , growy");
	}

	/**
	 * Each call builds a fresh InitResultPane tied to the same controller.
	 */
	public void showResult() {
		resultPane = new InitResultPane(controller);
		// The account pane is removed before the result pane is added to the same cell; revalidate
		// then lays out the swapped content.
		getWorkpane().remove(accountPane);
		getWorkpane().add(resultPane, "cell 1 0 , growx , growy");
		revalidate();
	}
}
