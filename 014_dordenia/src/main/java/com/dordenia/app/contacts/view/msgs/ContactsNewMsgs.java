/*
 * A singleton internal frame previews one incoming contact message and lets the user save or
 * discard it. openMessage looks up the message by id, then on the Swing event thread creates and
 * opens the frame or reactivates the existing one, and passes the message to ContactsMsgController
 * unless the frame is locked. The work pane switches between a scroll pane holding
 * ContactsNewMsgsPane and a painted notice panel; curShow records which one is mounted so each
 * switch runs once. A glass pane holding an OWaiting indicator blocks input while
 * showWaiting(true) is in effect. close() clears the static instance so the next openMessage
 * builds a new frame.
 */
package com.dordenia.app.contacts.view.msgs;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.contacts.ContactsIFrame;
import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.model.ContactsProcessor;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Area;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * <p>
 * 类名：ContactsNewMsgs.java
 * <p>
 * 说明：浏览联系人消息
 */
public class ContactsNewMsgs extends ONormalFrame {
	//--UI管理器----------------------------------------------------------------
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	//--界面组件----------------------------------------------------------------
	// 主面板
	private ContactsNewMsgsPane msgsPane;
	// 等待条
	private OWaiting waiting;
	// 功能按钮
	private OButtonEx save, giveup;
	// 滚轴条
	private OScrollBar scrollBar;
	// 滚动面板
	private JScrollPane scrollPane;

	//--控制器------------------------------------------------------------------
	private ContactsMsgController controller;

	//--数据集合----------------------------------------------------------------
	// 未通过版本校验提示组件
	private JPanel unversionTip;
	// 当前显示组件
	private JComponent curShow;

	//--全局单例----------------------------------------------------------------
	private static ContactsNewMsgs newMsgs;

	/**
	 * 构造函数
	 */
	public ContactsNewMsgs() {
		super("", "ContactsIFrame", true, new boolean[] { true, true, false });
		// 设置正面窗口图标
		setFrameIcon(new ImageIcon(adapterUtil.getLocalImage("/contacts/logo/contacts.png")));
		// 设置标题
		setTitle(adapterUtil.getLocalString("Contacts_Msg_Title"));
		// 设置窗口大小
		setSize(adapterUtil.getLocalBaseSize("CONTACTS_MSG_FRAME_WIDTH"), adapterUtil.getLocalBaseSize("CONTACTS_MSG_FRAME_HEIGHT"));

		// 创建控制器
		controller = new ContactsMsgController(this);
		// 创建主面板
		msgsPane = new ContactsNewMsgsPane(controller);
		// 创建滚动面板
		scrollPane = new JScrollPane(msgsPane);
		// Border and opacity are turned off on the scroll pane and its viewport so the message
		// pane's own background shows through.
		scrollPane.setBorder(null);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		// Horizontal scrolling is disabled because ContactsNewMsgsPane lays out to whatever width
		// it is given and reports only a preferred height.
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// 创建滚轴条
		scrollBar = new OScrollBar(JScrollBar.VERTICAL, adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		// The themed OScrollBar replaces the default vertical bar and is exposed through
		// getScrollBar().
		scrollPane.setVerticalScrollBar(scrollBar);
		// 设置工作台
		setWorkPane(scrollPane);
		// 记录当前显示组件
		curShow = scrollPane;
		// 设置不可最大化、不可最小化
		setMaximizable(false);
		setIconifiable(false);
		// 设置可关闭
		isClosed = true;

		// 创建等待条
		waiting = new OWaiting(UIAdapterUtil.getInstance().getLocalString("Contacts_Waiting_Tip_Load"));
		// The indicator stays hidden until showWaiting(true) shows it together with the glass
		// pane.
		waiting.setVisible(false);
		JPanel glassPanel = new JPanel();
		glassPanel.setOpaque(false);
		// The 30/40/30 percent rows and columns put the waiting indicator in the centre cell of
		// the frame.
		glassPanel.setLayout(new MigLayout("", "[30%][40%,center][30%]", "[30%][40%,center][30%]"));
		waiting.setPreferredSize(waiting.getMinimumSize());
		glassPanel.add(waiting, "cell 1 1");
		// These empty listeners make the glass pane consume mouse, motion and key events, so
		// nothing under it can be used while it is visible.
		glassPanel.addMouseListener(new MouseAdapter() {
		});
		glassPanel.addMouseMotionListener(new MouseMotionAdapter() {
		});
		glassPanel.addKeyListener(new KeyAdapter() {
		});
		// With focus traversal keys disabled, Tab cannot move focus past the blocking glass pane.
		glassPanel.setFocusTraversalKeysEnabled(false);
		glassPanel.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent evt) {
				// This resolves to the enclosing frame's requestFocusInWindow, which pulls focus
				// into the frame whenever the glass pane is shown.
				requestFocusInWindow();
			}
		});
		setGlassPane(glassPanel);

		// 创建功能面板
		creatFunctionPane();
	}

	/**
	 * 获取消息面板
	 */
	public ContactsNewMsgsPane getMsgsPane() {
		return msgsPane;
	}

	/**
	 * 获取滚轴条
	 */
	public OScrollBar getScrollBar() {
		return scrollBar;
	}

	/**
	 * 展现消息列表
	 */
	public void showMsg() {
		// The list is already mounted, so there is nothing to swap.
		if (curShow.equals(scrollPane)) {
			return;
		}

		// 移除不兼容提示组件
		getWorkpane().remove(unversionTip);
		// 添加正文内容展示
		curShow = scrollPane;
		setWorkPane(scrollPane);
		// Saving is re-enabled because showUnversion disabled it.
		getBtnYes().setEnabled(true);
		// 刷新界面显示
		revalidate();
	}

	/**
	 * 展现未支持通信协议提示
	 */
	public void showUnversion() {
		// The notice panel is built only on first use and reused afterwards; it paints the
		// localized text centred over its full bounds.
		if (unversionTip == null) {
			unversionTip = new JPanel() {
				@Override
				public void paint(Graphics g) {
					super.paint(g);
					String tip = adapterUtil.getLocalString("Contacts_Msg_Tip_Unversion");
					OriPainter.drawStringInAreaCenter(g,
							new Area(new Rectangle(0, 0, getWidth(), getHeight())),
							tip,
							adapterUtil.getGlobalFont("DESCRIPTION_FONT"),
							adapterUtil.getGlobalColor("BLACK"));
				}
			};
			unversionTip.setBackground(adapterUtil.getLocalColor("CONTACTS_MSG_BG"));
		}
		// Returning here keeps repeated calls from removing and re-adding the same panel.
		if (curShow.equals(unversionTip)) return;

		// 移除正常消息显示
		getWorkpane().remove(scrollPane);
		// 添加提示说明
		curShow = unversionTip;
		setWorkPane(unversionTip);

		// Save is disabled while the notice is shown, since no message content is displayed;
		// showMsg re-enables it.
		getBtnYes().setEnabled(false);
		// 刷新显示
		revalidate();
	}

	/**
	 * 消息窗打开处理
	 */
	@Override
	public void open() {
		super.open();

		ContactsIFrame frame = ContactsCacheManager.getAppFrame();
		lockFrame(frame);

		// If the frame opened with its top above the screen edge, it is re-centred horizontally
		// and placed four spacing units down; for example, with screen width 1920, frame width 600
		// and spacing 5, it moves to (660, 20).
		if (getLocationOnScreen().getY() < 0) {
			setLocation((adapterUtil.screenWidth - getWidth()) / 2, adapterUtil.getGlobalBaseSize("SPACING") * 4);
		}
	}

	/**
	 * 消息窗关闭处理
	 */
	@Override
	public void close() {
		super.close();
		// Hiding the indicator also hides the glass pane, so a closed frame does not keep blocking
		// input.
		if (waiting.isVisible()) {
			showWaiting(false);
		}
		// Clearing the singleton makes the next openMessage create and open a new frame instead of
		// calling active() on this closed one.
		newMsgs = null;
	}

	/**
	 * 锁定该窗口
	 */
	public void showWaiting(boolean show) {
		// The glass pane and the indicator are always toggled together, so the frame is never
		// blocked with no visible indicator.
		getGlassPane().setVisible(show);
		waiting.setVisible(show);
	}

	/**
	 * 创建功能面板
	 */
	private void creatFunctionPane() {
		// 保存
		getBtnYes().setText(adapterUtil.getLocalString("Contacts_Msg_Save"));
		// The action commands "Save" and "Giveup" are what the controller uses to tell the two
		// buttons apart.
		getBtnYes().setActionCommand("Save");
		getBtnYes().addActionListener(controller);
		// 放弃
		getBtnNo().setText(adapterUtil.getLocalString("Contacts_Msg_Giveup"));
		getBtnNo().setActionCommand("Giveup");
		getBtnNo().addActionListener(controller);
	}

	/**
	 * 预览消息
	 */
	public synchronized static void openMessage(String msgid, String noticeId) {
		// The lookup runs on the calling thread, and an unknown id returns before any UI work is
		// scheduled.
		final DordeniaChannelMessage channelMessage = ContactsProcessor.getNewMsg(msgid);
		if (channelMessage == null) return;

		// Creating or reusing the frame is deferred to the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (newMsgs == null) {
					newMsgs = new ContactsNewMsgs();
					newMsgs.open();
				} else {
					newMsgs.active();
				}

				// While the frame is locked, the new message is not passed to the controller, so
				// the content currently shown is left untouched.
				if (!newMsgs.isFrameLocking()) {
					newMsgs.controller.openMessage(channelMessage, noticeId);
				}
			}
		});
	}
}
