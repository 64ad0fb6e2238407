/*
 * Hosts a single shared-contact message window and the static entry point that opens messages in
 * it. openMessage first queues a Swing task that activates a modal window or shows waiting, then
 * returns early if the window is modal or already shows the message. It then reads the message and
 * its status. Status 2 or 3 deletes the notice and alerts, errors are parsed as JSON to pick an
 * alert, and otherwise the contacts app is started and loadData receives a callable that creates
 * or activates the window and hands the message to the controller. The static newMsgs field holds
 * the open window and is cleared on close.
 */
package com.dordenia.app.contacts.view.msgs;

import com.dordenia.app.contacts.ContactsIFrame;
import com.dordenia.app.contacts.cache.ContactsCacheManager;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.app.contacts.view.alert.ContactsAlertFactoty;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Adjustable;
import java.awt.Container;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.util.concurrent.Callable;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * 联系人分享消息窗口。
 */
@SuppressWarnings("serial")
public class ContactsNewMsgs extends ONormalFrame {
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	// 消息主面板
	private ContactsNewMsgsPane msgsPane;
	private JScrollPane scrollPane;
	/**
	 * Loading indicator centred on the glass pane; showWaiting toggles both together.
	 */
	private OWaiting waiting;

	// 控制器
	private ContactsMsgController controller;

	// 当前正在打开的消息窗口
	private static ContactsNewMsgs newMsgs;

	/** 通讯录弹框 */
	private static OConfirmFrame alertFrame;
	
	/** 消息内容面板 */
	private Container messageContentPane;
	/**不支持的版本提示面板*/
	private JLabel tipPane;

	public ContactsNewMsgs() {
		super("", "ContactsIFrame", true, new boolean[] { true, true, false });

		setFrameIcon(new ImageIcon(adapterUtil.getLocalImage("/contacts/logo/contacts.png")));
		setTitle(adapterUtil.getLocalString("Contacts_Msg_Title"));
		setSize(adapterUtil.getLocalBaseSize("CONTACTS_MSG_FRAME_WIDTH"),
				adapterUtil.getLocalBaseSize("CONTACTS_MSG_FRAME_HEIGHT"));

		controller = new ContactsMsgController(this);
		msgsPane = new ContactsNewMsgsPane(controller);

		scrollPane = new JScrollPane(msgsPane);
		scrollPane.setOpaque(true);
		scrollPane.setBorder(null);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		OScrollBar scrollBar = new OScrollBar(Adjustable.VERTICAL);
		scrollPane.setVerticalScrollBar(scrollBar);

		setWorkPane(scrollPane);

		setMaximizable(false);
		setIconifiable(false);
		isClosed = true;

		// 等待动画
		waiting = new OWaiting(adapterUtil.getLocalString("Contacts_Waiting_Tip_Load"));
		waiting.setVisible(false);

		// The glass pane covers the window while waiting. Its empty mouse, motion and key
		// listeners make it receive those events so they do not reach the content below. The focus
		// request on show sends keys to it, and disabled traversal keys keep Tab on it.
		JPanel glassPane = new JPanel();
		glassPane.setOpaque(false);
		// Three columns and three rows of 30, 40 and 30 percent put the waiting indicator in the
		// centre cell.
		MigLayout migLayout = new MigLayout("", "[30%][40%,center][30%]", "[30%][40%,center][30%]");
		glassPane.setLayout(migLayout);
		waiting.setPreferredSize(waiting.getMinimumSize()); // 首选尺寸设为最小尺寸

		glassPane.add(waiting, "cell 1 1");

		glassPane.addMouseListener(new MouseAdapter() {
		});
		glassPane.addMouseMotionListener(new MouseMotionAdapter() {
		});
		glassPane.addKeyListener(new KeyAdapter() {
		});
		glassPane.setFocusTraversalKeysEnabled(false);
		glassPane.addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent evt) {
				evt.getComponent().requestFocusInWindow();
			}
		});

		setGlassPane(glassPane);
		creatFunctionPane();
		
		// Kept so showMessageContentPane can restore it after showTipPane has replaced the content
		// pane.
		messageContentPane = getContentPane();
	}

	public ContactsNewMsgsPane getMsgsPane() {
		return msgsPane;
	}

	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	@Override
	public void open() {
		super.open();
		ContactsIFrame frame = ContactsCacheManager.getAppFrame();
		// Locks the main contacts frame while this window is open.
		lockFrame(frame);
	}
	
	@Override
	public void close() {
		super.close();
		
		// Hides a still-visible waiting so the glass pane does not stay up.
		if(waiting.isVisible()) {
			showWaiting(false);
		}
		
		// Clearing the static lets the next openMessage create a new window.
		newMsgs = null;
	}

	public void showWaiting(boolean show) {
		getGlassPane().setVisible(show);
		waiting.setVisible(show);
	}

	public void showMessageContentPane() {
		setContentPane(messageContentPane);
	}
	
	/**
	 * 显示不支持的版本提示界面
	 */
	public void showTipPane() {
		if(tipPane == null) {
			tipPane = new JLabel(adapterUtil.getLocalString("Contacts_Msg_Tip_Unversion"));
			tipPane.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
			tipPane.setHorizontalAlignment(JLabel.CENTER);
		}
		
		setContentPane(tipPane);
	}
	
	/** 创建功能按钮 **/
	private void creatFunctionPane() {
		// The action commands Save and Giveup are the strings the controller dispatches on.
		getBtnYes().setText(adapterUtil.getLocalString("Contacts_Msg_Save"));
		getBtnYes().setActionCommand("Save");
		getBtnYes().addActionListener(controller);

		getBtnNo().setText(adapterUtil.getLocalString("Contacts_Msg_Giveup"));
		getBtnNo().setActionCommand("Giveup");
		getBtnNo().addActionListener(controller);
	}

	/**
	 * Checks newMsgs when the task runs on the Swing thread, so it does nothing if the window has
	 * closed by then.
	 */
	private static void hideWaitingLater() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if(newMsgs != null) {
					newMsgs.showWaiting(false);
				}
			}
		});
	}

	/** 打开消息 */
	public static synchronized void openMessage(final String msgId, final String noticeId, final OBaseFrame callFrame) {
		// Synchronized, so callers from several threads run this part one at a time; the Swing
		// tasks it queues run later.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if(newMsgs != null) { // 新消息面板显示中
					if(newMsgs.isFrameLocking()) { // 模态时，激活界面
						newMsgs.active();
						return;
					}
					else { // 切换到其他消息时显示等待
						if(!newMsgs.controller.isShowingMsg(msgId)) {
							newMsgs.showWaiting(true);
						}
					}
				}
			}
		});

		// A modal window was already activated by the queued task, and a window showing this
		// message needs nothing more, so both cases end here.
		final ContactsNewMsgs current = newMsgs;
		if(current != null
				&& (current.isFrameLocking() || current.controller.isShowingMsg(msgId))) {
			return;
		}

		final TransMessage transMessage = ContactsProcessor.getTransMessage(msgId);
		try {
			final int status = ContactsProcessor.getTransMessageStatus(msgId);
			// For status 2 or 3 the message is only marked locally with status 2, its notice is
			// deleted and the user is alerted: 27 for status 2, 28 otherwise.
			if(status == 2 || status == 3) {
				if(transMessage != null) {
					// 消息已不能再操作，只更新本地数据库中的消息状态。
					ContactsProcessor.changeTransMessageStatusToLocal(transMessage.getMsgid(), 2);
				}
				MessageCenter.getInstance().deleteMessageById(noticeId, true);
				hideWaitingLater();
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						alertFrame = ContactsAlertFactoty.alert(
								status == 2
									? 27
									: 28,
								callFrame);
						// Clears alertFrame once the alert closes.
						alertFrame.setFrameExecuter(new OBaseFrameExecuter() {
							@Override
							public void doBeforeClose() {
							}
							@Override
							public void doAfterClose() {
								alertFrame = null;
							}
						});
					}
				});
				return;
			}
		}
		catch(final Exception e) {
			// The exception message is read as JSON. Only a returncode closes the window and
			// alerts, with 106 getting its own alert. Any other message is logged and the
			// waiting cleared.
			try {
				final JSONObject errJson = new JSONObject(e.getMessage());
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						if(!errJson.isNull("returncode")) {
							if(newMsgs != null) {
								newMsgs.close();
							}
							if(errJson.optInt("returncode") == 106){
								ContactsAlertFactoty.alert(29,callFrame);
							}else{
								ContactsAlertFactoty.alert(30, callFrame);
							}
						}
						else {
							OriLog.getLogger(ContactsNewMsgs.class).error(OriLog.logStack(e));
							hideWaitingLater();
						}
					}
				});
			}
			catch(Exception ex) {
				OriLog.getLogger(ContactsNewMsgs.class).error(OriLog.logStack(e));
				OriLog.getLogger(ContactsNewMsgs.class).error(OriLog.logStack(ex));
				hideWaitingLater();
			}
			return;
		}

		// No message found: only the waiting is cleared.
		if(transMessage == null) {
			hideWaitingLater();
			return;
		}

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Creates and opens the window if none exists, else activates it; the message is
				// opened only while the window is not modal.
				Callable<Boolean> callable = new Callable<Boolean>() {
					@Override
					public Boolean call() throws Exception {
						if(newMsgs == null) {
							newMsgs = new ContactsNewMsgs();
							newMsgs.open();
						}
						else {
							newMsgs.active();
						}

						if(!newMsgs.isFrameLocking()) {
							newMsgs.controller.openMessage(transMessage, noticeId);
						}

						return true;
					}
				};

				// Starts the contacts app, then hands the callable to the app controller's
				// loadData.
				OAppManager.getInstance().execApplication("OriContacts", null);
				ContactsCacheManager.getAppController().loadData(callable);
			}
		});
	}

}
