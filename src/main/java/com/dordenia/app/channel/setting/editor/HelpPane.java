/*
 * Shows a read-only HTML help page, loaded from a classpath resource, inside a scrollable internal
 * frame. The constructor builds the scroll pane before loading the page. The first showFrame call
 * creates the frame, and later calls reuse it. Each call scrolls back to the top, sets the
 * configured size, opens the frame and, when given a frame, locks it.
 */
package com.dordenia.app.channel.setting.editor;

import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Component;
import java.awt.Point;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

public class HelpPane extends JEditorPane {

	public UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	/**
	 * Field initializers run before the constructor body, so createScrollPane already sees this
	 * spacing value.
	 */
	public int space = adapterUtil.getGlobalBaseSize("SPACING");
	private JScrollPane scrollPane;
	private ONormalFrame parent;

	public HelpPane() {
		setContentType("text/html");
		setEditable(false);
		scrollPane = createScrollPane(this);
		loadHelpPage();
	}

	private void loadHelpPage() {
		try {
			URL url = getClass().getClassLoader().getResource("com/dordenia/app/channel/setting/help/help.html");
			setPage(url);
		} catch (IOException ex) {
			// A failed load is only logged, and the pane is left without content.
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
	}

	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	private JScrollPane createScrollPane(Component component) {
		OScrollBar verosb = new OScrollBar(OScrollBar.VERTICAL);
		// One arrow step scrolls ten spacing units; for example, a spacing of 4 gives 40 pixels.
		verosb.setUnitIncrement(space * 10);
		OScrollBar horosb = new OScrollBar(OScrollBar.HORIZONTAL);
		horosb.setUnitIncrement(space * 10);

		JScrollPane jspViewport = new JScrollPane(component);
		jspViewport.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		jspViewport.setVerticalScrollBar(verosb);
		jspViewport.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jspViewport.setHorizontalScrollBar(horosb);

		// Only the left side gets an inset of three spacing units, so a spacing of 4 gives 12
		// pixels.
		jspViewport.setBorder(BorderFactory.createEmptyBorder(0, 3 * space, 0, 0));
		jspViewport.setOpaque(false);
		jspViewport.getViewport().setOpaque(false);
		jspViewport.setWheelScrollingEnabled(true);
		return jspViewport;
	}

	public void showFrame(OBaseFrame lockFrame) {
		// The frame and pane are reused, so each show starts again at the top of the page.
		scrollPane.getViewport().setViewPosition(new Point(0, 0));
		// The icon and frame class are fixed when the frame is first built, from the lockFrame
		// passed on that call.
		if (parent == null) {
			parent = new ONormalFrame(adapterUtil.getLocalString("Channel_Init_ViewHelp"), "ChannelIFrame", false, new boolean[3]);
			parent.setIconifiable(false);
			if (lockFrame != null) {
				parent.setFrameClass(lockFrame.getFrameClass());
				parent.setFrameIcon(lockFrame.getFrameIcon());
			} else {
				parent.setFrameIcon(ChannelAppConstant.FRAMEICON_CHANNEL);
				parent.setFrameClass("ChannelIFrame");
			}
			parent.setWorkPane(getScrollPane());
		}

		try {
			parent.setMaximum(false);
			int width = adapterUtil.getLocalBaseSize("CHANNEL_VIEWHELP_DIALOG_WIDTH");
			int height = adapterUtil.getLocalBaseSize("CHANNEL_VIEWHELP_DIALOG_HEIGHT");
			parent.setSize(width, height);
		} catch (PropertyVetoException ex) {
		}

		parent.open();
		if (lockFrame != null) {
			parent.lockFrame(lockFrame);
		}
	}

}
