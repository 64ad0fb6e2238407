/*
 * Builds the channel app's main internal frame and wires it into the app. The constructor first
 * opens the app through the cached controller when no model is cached yet, then lays out a glass
 * pane with a centred waiting indicator, a toolbar, and a work pane holding a contact list beside
 * a message pane. It then registers the frame in ChannelCache and attaches a MainFrameController,
 * which later calls showWaitingPane as loading events arrive.
 */
package com.dordenia.app.channel;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.app.channel.controller.ChannelAppController;
import com.dordenia.app.channel.main.contact.ContactList;
import com.dordenia.app.channel.main.message.MessagesWorkPane;
import com.dordenia.app.channel.main.toolbar.ToolBar;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.UserLogger;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ChannelIFrame extends OAppFrame {
	UserLogger userLogger = OriLog.getUserLogger("OriChannel");
	private UIAdapterUtil adapterUtil;
	private OWaiting waiting;
	private ToolBar toolbar;

	public ChannelIFrame() {
		this(null);
	}

	public ChannelIFrame(Object[] oldNLS) {
		super("", "ChannelIFrame", false, true);
		// The model check and openApp call run before any component is built, so the panels
		// created below can find the app's state.
		if (ChannelCache.getClassSingle(ChannelAppModel.class) == null)
			ChannelCache.getClassSingle(ChannelAppController.class).openApp(true);
		adapterUtil = UIAdapterUtil.getInstance();
		setTitle(adapterUtil.getLocalString("Channel_App_Title"));
		setFrameIcon(ChannelAppConstant.FRAMEICON_CHANNEL);
		createComps();
		// Registering here lets other code look the frame up with
		// getClassSingle(ChannelIFrame.class); MainFrameController removes the entry again after
		// close.
		ChannelCache.setClassSingle(this);
		new MainFrameController(this);
		userLogger.record(UserLogger.UserAction.openApp);
	}

	private void createComps() {
		// 屏蔽界面
		waiting = new OWaiting(UIAdapterUtil.getInstance().getLocalString("Channel_Loading"));
		waiting.setVisible(false);
		JPanel glassPane = new JPanel();
		glassPane.setOpaque(false);
		// A 3x3 grid of 30%/40%/30% rows and columns, so cell 1 1 is the centred middle region
		// where the indicator sits.
		glassPane.setLayout(new MigLayout("","[30%][40%,center][30%]","[30%][40%,center][30%]"));
		waiting.setPreferredSize(waiting.getMinimumSize());
		glassPane.add(waiting, "cell 1 1");
        // The empty adapters make the glass pane itself receive mouse, motion and key events while
        // visible, so they do not reach the components beneath it.
        glassPane.addMouseListener(new MouseAdapter() {
        });
        glassPane.addMouseMotionListener(new MouseMotionAdapter() {
        });
        glassPane.addKeyListener(new KeyAdapter() {
        });
        // With traversal keys off, Tab is not used to move focus past the glass pane while it
        // blocks the frame.
        glassPane.setFocusTraversalKeysEnabled(false);
        // Pulling focus onto the pane when it appears makes key events land on it rather than on
        // the field that had focus.
        glassPane.addComponentListener(new ComponentAdapter() {
        	public void componentShown(ComponentEvent evt) {
        		evt.getComponent().requestFocusInWindow();
        	}
        });
		setGlassPane(glassPane);
		// ToolBar
		toolbar = new ToolBar();
		setToolBar(toolbar);
		// WorkPane
		JPanel workPanel = new JPanel();
		workPanel.setOpaque(false);
		int listWidth = adapterUtil.getLocalBaseSize("CHANNEL_CONTACTLIST_WIDTH");
		workPanel.setLayout(new MigLayout("insets 0", "[10%]0[90%]", "[100%]"));
		setWorkPane(workPanel);
		// The "!" in "w N!" fixes the contact list at exactly listWidth pixels, so only the
		// message pane in column 1 grows with the frame.
		workPanel.add(new ContactList(), "cell 0 0 ,w "+listWidth+"!,growy");
		workPanel.add(new MessagesWorkPane(),"cell 1 0, growx, growy");
	}

	/**
	 * The glass pane and the indicator are shown or hidden together; MainFrameController calls
	 * this on the event dispatch thread.
	 */
	public void showWaitingPane(boolean isShow){
		this.getGlassPane().setVisible(isShow);
		waiting.setVisible(isShow);
	}
}
