/*
 * Shows a read-only HTML help page from a classpath resource in a JEditorPane that sits inside a
 * styled scroll pane. showDialog places that scroll pane in a new internal frame and takes the
 * frame class and icon from the kind of parent. It then opens the frame and locks the parent's
 * frame. Callers must install getScrollPane rather than the editor, since the editor is the scroll
 * pane's view.
 */
package com.dordenia.app.channel.view.setting;

import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.constant.GUIConstants;
import com.dordenia.app.channel.util.ChannelUtil;
import com.dordenia.app.channel.view.init.ChannelInitAccountPane;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Component;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

public class ViewHelpPane extends JEditorPane {
	public UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	/**
	 * Field initializers run before the constructor body, so space is already set when
	 * createScrollPane reads it.
	 */
	public int space = adapterUtil.getGlobalBaseSize("SPACING");

	private JScrollPane scrollPane;

	public ViewHelpPane() {
		this.setContentType("text/html");
		this.setEditable(false);
		// The scroll pane is built before the page loads, so a failed load still leaves an empty,
		// scrollable pane.
		scrollPane = createScrollPane(this);
		loadHelpPage();
	}

	/**
	 * 加载说明页面
	 */
	private void loadHelpPage() {
		try {
			// Works with any class loader, including non-URL application loaders.
			ClassLoader urlLoader = this.getClass()
					.getClassLoader();
			// A missing page gives null, and
			// setPage rejects null with IOException.
			URL url = urlLoader.getResource("com/dordenia/app/channel/view/setting/help/help.html");
			setPage(url);
		} catch (IOException ex) {
			// A failure is only logged; the pane stays empty and construction finishes normally.
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
	}

	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	/*
	 * 创建滚动框
	 */
	private JScrollPane createScrollPane(Component component) {
		OScrollBar verosb = new OScrollBar(JScrollBar.VERTICAL,
				adapterUtil.getLocalColor("CONTACTS_DATE_BLUE"), 4);
		// Each arrow step moves ten spacing units; with SPACING 5 that is 50 pixels, the same for
		// both bars.
		verosb.setUnitIncrement(space * 10);
		OScrollBar horosb = new OScrollBar(JScrollBar.HORIZONTAL,
				adapterUtil.getLocalColor("CONTACTS_DATE_BLUE"), 4);
		horosb.setUnitIncrement(space * 10);
		JScrollPane jspViewport = new JScrollPane(component);
		jspViewport
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		jspViewport.setVerticalScrollBar(verosb);
		jspViewport
				.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jspViewport.setHorizontalScrollBar(horosb);
		// Only the left edge is padded, by space * 3, for example 15 pixels when SPACING is 5.
		jspViewport.setBorder(BorderFactory.createEmptyBorder(0, space * 3, 0,
				0));
		jspViewport.setOpaque(false);
		jspViewport.getViewport().setOpaque(false);
		jspViewport.setWheelScrollingEnabled(true);
		return jspViewport;
	}

	/**
	 * 打开说明页面
	 */
	public static void showDialog(Component parent) {
		// 构建帮助对话框的面板
		int width = UIAdapterUtil.getInstance().getLocalBaseSize(
				"CHANNEL_VIEWHELP_DIALOG_WIDTH");
		int height = UIAdapterUtil.getInstance().getLocalBaseSize(
				"CHANNEL_VIEWHELP_DIALOG_HEIGHT");
		// The frame size comes from two localized base sizes, and the frame is made
		// non-iconifiable right after creation.
		ONormalFrame baseDialog = new ONormalFrame(UIAdapterUtil.getInstance()
				.getLocalString("Channel_Init_ViewHelp"), "ChannelIFrame", false,
				new boolean[3]);
		baseDialog.setSize(width, height);
		baseDialog.setIconifiable(false);
		// 设置标识符信息
		if (parent instanceof MailAccountPanel) {
			// A MailAccountPanel parent borrows the frame class and icon of the application frame
			// that owns the cached channel setting page; a ChannelInitAccountPane gets fixed
			// channel values; any other parent keeps what the constructor set.
			baseDialog.setFrameClass(ChannelUtil
					.getParentAppFrame(
							ChannelNativeCache
									.getChannelSettingPage())
					.getFrameClass());
			baseDialog.setFrameIcon(ChannelUtil.getParentAppFrame(
					ChannelNativeCache.getChannelSettingPage())
					.getFrameIcon());
		} else if (parent instanceof ChannelInitAccountPane) {
			baseDialog.setFrameClass("ChannelIFrame");
			baseDialog.setFrameIcon(GUIConstants.FRAMEICON_CHANNEL);
		}
		// 构建帮助页面并加载
		ViewHelpPane helpDialog = new ViewHelpPane();
		// The scroll pane is installed, not the editor, because the editor is already its view.
		baseDialog.setWorkPane(helpDialog.getScrollPane());
		baseDialog.open();
		// 锁定原页面
		if (parent instanceof MailAccountPanel) {
			// Locking happens only after open and only when the parent's own frame exists; other
			// parent types lock nothing.
			MailAccountPanel mp = (MailAccountPanel) parent;
			if (mp.getAddFrame() != null) {
				baseDialog.lockFrame(mp.getAddFrame());
			}
		} else if (parent instanceof ChannelInitAccountPane) {
			ChannelInitAccountPane cap = (ChannelInitAccountPane) parent;
			if (cap.getParentPane().getChnlAppCtrl().getInitFrame() != null) {
				baseDialog.lockFrame(cap.getParentPane().getChnlAppCtrl()
						.getInitFrame());
			}
		}
	}
}
