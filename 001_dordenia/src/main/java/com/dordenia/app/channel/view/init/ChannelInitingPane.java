/*
 * Lays out two columns, an image on the left and the account pane on the right. initComplete swaps
 * the right column for the result pane and then tells the controller that channel init is done.
 * The controller is stored only after installComponents, so the child panes, which receive this
 * pane, get null from getChnlAppCtrl until the constructor returns.
 */
package com.dordenia.app.channel.view.init;

import com.dordenia.app.channel.controller.ChannelAppController;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OJImagePane;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ChannelInitingPane extends JPanel {

	private ChannelInitAccountPane accountPane;
	private ChannelInitingResult resultPane;

	private OJImagePane imageLabel;

	private UIAdapterUtil adapterUtil;
	private int space;
	private ChannelAppController chnlAppCtrl;

	public ChannelInitingPane(ChannelAppController appCtrl) {
		this.loadRes();
		this.installComponents();
		chnlAppCtrl = appCtrl;
	}

	private void loadRes() {
		adapterUtil = UIAdapterUtil.getInstance();
		space = adapterUtil.getGlobalBaseSize("SPACING");
	}

	private void installComponents() {
		// The literal 0 between the column specs sets a zero gap, so the 25% and 75% columns
		// touch.
		this.setLayout(new MigLayout("insets 0", "[25% , grow]" + 0 + "[75% , grow]", "[grow]"));
		this.setOpaque(false);
		imageLabel = new OJImagePane(adapterUtil.getLocalImage("channel/init/img_email.png"),"Scaled");
		accountPane = new ChannelInitAccountPane(this);
		resultPane = new ChannelInitingResult(this);
		
		this.add(imageLabel, "cell 0" + " " + 0 + "  , growx , growy");
		this.add(accountPane, "cell 1" + " " + 0 + " , growx , growy");
	}

	public void initComplete() {
		// removeAll also detaches the image pane, which is why it is added again below.
		this.removeAll();
		this.validate();
		this.add(imageLabel, "cell 0"+ " " + 0 + " , growx , growy");	
        this.add(resultPane, "cell 1" + " " + 0 + " , growx , growy");
        
        // Forces an immediate layout pass so the result pane gets its bounds, and with them its
        // button placement, before the repaint.
        this.getLayout().layoutContainer(this);
        this.validate();
        this.repaint();

        chnlAppCtrl.doneChannelInit();
	}

	public ChannelAppController getChnlAppCtrl() {
		return chnlAppCtrl;
	}

}
