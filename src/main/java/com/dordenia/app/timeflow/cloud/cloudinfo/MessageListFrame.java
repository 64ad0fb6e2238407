/*
 * Shows a list of cloud channel messages in a frame, grouped into collapsible folders by receive
 * day, and lets the user check rows, open one message in detail, and save, share or delete
 * messages. The frame switches between a list mode and a detail mode through the `detail` flag.
 * updateFunctionPane relabels the four bottom buttons for each mode, and btn1Click to btn4Click
 * branch on that same flag. The check-all label and the CheckListener callback share
 * checkAllState, which decides which buttons are enabled. Bulk save and delete run as Runnables on
 * FixedThreadPool behind a waiting pane and hand UI work back to the Swing event thread with
 * invokeLater.
 */
package com.dordenia.app.timeflow.cloud.cloudinfo;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.app.timeflow.cloud.cloudinfo.event.CheckEvent;
import com.dordenia.app.timeflow.cloud.cloudinfo.event.CheckListener;
import com.dordenia.app.timeflow.cloud.cloudinfo.event.DetailEvent;
import com.dordenia.app.timeflow.cloud.cloudinfo.event.DetailListener;
import com.dordenia.app.timeflow.cloud.cloudinfo.model.OItem;
import com.dordenia.app.timeflow.cloud.share.ShareVersionHandler;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.app.timeflow.data.entity.PIPSObject;
import com.dordenia.app.timeflow.data.entity.TimeFlowIS;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.entity.CommuMessageContent;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.plaf.OBaseFrameBorder;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

public class MessageListFrame extends ONormalFrame implements ChangeListener,
		DetailListener, CheckListener {
	private Logger logger = OriLog.getLogger(MessageListFrame.class);
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	private TimeFlowView mMainView;
	private OButtonEx btn1 = null;
	private OButtonEx btn2 = null;
	private OButtonEx btn3 = null;
	private OButtonEx btn4 = null;
	private JLabel label = null;
	/**
	 * Folder pane rebuilt by each showMessageList call; it is null before the first call, and most
	 * handlers dereference it. Returning from detail or waiting views wraps this same instance
	 * again, so its checks and folder state survive.
	 */
	private ODrawerFolderPane pane;
	private boolean checkAll;
	/**
	 * True while one message is shown in detail; it selects what each bottom button does.
	 */
	private boolean detail = false;
	/**
	 * Row last opened through detailChanged; detail-mode save, share and delete act on its ID.
	 */
	private OItem item;
	private OWaiting waiting;
	private Object conflictLock = new Object();
	
	/**
	 * Holds "checkall", "checknothing" or any other state string delivered by a CheckEvent; every
	 * other value is handled as a partial selection by updateFunctionButtonState.
	 */
	private String checkAllState = "checknothing";

	/**
	 * Hides the close button, fixes the size, and fills the function pane with the check-all label
	 * and four buttons; the work pane stays empty until showMessageList runs.
	 */
	public MessageListFrame(TimeFlowView mMainView, int width, int height) {
		super(UIAdapterUtil.getInstance().getLocalString(
				"TimeFlow_Cloud_CloudInfo_MsgListFrame_Title"), "TimeFlowFrame",
				true, new boolean[] { false, false, true });
		this.mMainView = mMainView;
		setFrameIcon(this.mMainView.getFrameIcon());
		getBtnClose().setVisible(false);
		setSize(width, height);
		setIconifiable(false);
		setMaximizable(false);

		waiting = new OWaiting("");
		// functionPane
		JPanel functionPane = getFuncpane();
		label = new JLabel();
		label.setIcon(new ImageIcon(adapterUtil
				.getLocalImage("timeflow/toolbar/unchecked.png")));
		label.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		label.setText(adapterUtil
				.getLocalString("TimeFlow_Cloud_CloudInfo_MsgListFrame_Label_SelectAll"));
		label.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A disabled label ignores clicks, so check-all cannot toggle when there are no
				// messages.
				if (label.isEnabled()) {
					updateCheckAllIcon();
				}

			}
		});

		// btn1 starts hidden and disabled; only detail mode shows it, where updateFunctionPane
		// gives it the save-to-local label.
		btn1 = new OButtonEx(
				adapterUtil
						.getLocalString("TimeFlow_Cloud_CloudInfo_MsgListFrame_Btn_SaveToLocal"),
				OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btn1.setActionCommand("btn1");
		btn1.setEnabled(false);
		btn1.setVisible(false);
		btn1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btn1Click();
			}
		});

		// In list mode btn2 saves the checked rows; in detail mode it is relabelled to share.
		btn2 = new OButtonEx(
				adapterUtil
						.getLocalString("TimeFlow_Cloud_CloudInfo_MsgListFrame_Btn_SaveToLocal"),
				OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btn2.setActionCommand("btn2");
		btn2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btn2Click(e);
			}
		});

		// btn3 shares in list mode and deletes in detail mode.
		btn3 = new OButtonEx(
				adapterUtil.getLocalString("TimeFlow_Share_FrameTitle"),
				OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btn3.setActionCommand("btn3");
		btn3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btn3Click();
			}
		});

		// btn4 deletes in list mode and returns to the list in detail mode.
		btn4 = new OButtonEx(adapterUtil.getLocalString("TimeFlow_Warn_Topic_DeleteWarn"),OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btn4.setActionCommand("btn4");
		btn4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btn4Click();
			}
		});

		functionPane.add(label);
		functionPane.add(btn1);
		functionPane.add(btn2);
		functionPane.add(btn3);
		functionPane.add(btn4);
	}

	/**
	 * From "checkall" it clears every check; from "checknothing" or a partial state it checks
	 * every row. For example, with two of five rows checked, a click checks all five.
	 */
	private void updateCheckAllIcon() {
		if (checkAllState.equals("checkall")) {
			pane.checkNothing();
			checkAllState = "checknothing";
		} else {
			pane.checkAll();
			checkAllState = "checkall";
		}
		updateFunctionButtonState();
	}

	@Override
	public void stateChanged(ChangeEvent ce) {
		if (ce.getSource() instanceof ODrawerFolderPane) {
			JPanel panel = noMessagePanel();
			getWorkpane().removeAll();
			setWorkPane(panel);
			checkAllState = "checknothing";
			updateFunctionButtonState();
			label.setEnabled(false);
			revalidate();
		}
	}

	/**
	 * Returns a new white panel with a warning icon and the no-message text on each call, so it
	 * can be placed more than once.
	 */
	public JPanel noMessagePanel() {
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.setBackground(adapterUtil.getGlobalColor("WHITE"));
		Image img = adapterUtil.getGlobalImage("basic/dialog/warning.png");
		JLabel label = new JLabel(new ImageIcon(img));
		label.setFont(adapterUtil.getGlobalFont("SUBJECT_FONT"));
		label.setForeground(Color.BLACK);
		label.setText(adapterUtil
				.getLocalString("TimeFlow_Cloud_CloudInfo_Tip_NoMsg"));
		p.add(label, BorderLayout.CENTER);
		p.setBorder(null);

		return p;
	}

	/**
	 * Builds a new folder pane from msglist, one folder per run of same-day messages. Folders
	 * start with today and then use year/month/day captions. It installs the pane or the
	 * no-message panel, registers this frame as listener, then opens the frame.
	 */
	public void showMessageList(List<DordeniaChannelMessage> msglist) {
		// ODrawerFolderPane
		pane = new ODrawerFolderPane();
		pane.setAnimated(true);
		
		// `now` starts at today's midnight, so messages received later today go into the "Today"
		// folder.
		Calendar now = Calendar.getInstance();
		now.setTime(new Date());
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);

		String capName = adapterUtil
				.getLocalString("TimeFlow_Cloud_CloudInfo_Widget_Today");
		ODrawerItemList itemlist = new ODrawerItemList();
		itemlist.getModel().addChangeListener(pane);
		itemlist.getModel().addSelectionListener(pane);
		// Rows are narrowed by both side borders of the frame; for example, a 400-pixel list with
		// 5-pixel borders gives 390.
		OBaseFrameBorder frameBorder = (OBaseFrameBorder) getBorder();
		int listWidth = itemlist.getCompWidth() - 2
				* frameBorder.getLeftBorderWidth();
		// Walks from the last entry to the first, and only consecutive entries are merged into a
		// folder. Example, last to first: today 10:00 joins Today; yesterday 15:00 is not after
		// today's midnight, so Today is flushed, a new list gets yesterday's caption, and `now`
		// becomes yesterday's midnight; yesterday 09:00 is after that, so it joins, and x==0
		// flushes the folder.
		for (int x = msglist.size() - 1; x >= 0; x--) {
			Calendar tmp = Calendar.getInstance();
			tmp.setTime(msglist.get(x).getReceiveTime());
			// 今天
			if (now.before(tmp)) {
				createItemToList(msglist.get(x), pane, itemlist);
				// The last message has no following entry to trigger a flush, so the open list is
				// added here.
				if (x == 0) {
					int sum = itemlist.getItems().size();
					if (sum > 0) {
						itemlist.addContactFolderUpdateListener(pane);
						itemlist.setSize(listWidth, itemlist.getComHeight());
						pane.addFolder(capName, itemlist);
					}
				}

			} else {
				// Closing the current day; an empty list, as on the first pass when no message is
				// from today, adds no folder.
				int sum = itemlist.getItems().size();
				if (sum > 0) {
					itemlist.addContactFolderUpdateListener(pane);
					itemlist.setSize(listWidth, itemlist.getComHeight());
					pane.addFolder(capName, itemlist);
				}

				// On the first pass the initial list is still empty and already has its listeners,
				// so it is reused instead of replaced.
				if (x != msglist.size() - 1) {
					itemlist = null;
					itemlist = new ODrawerItemList();
					itemlist.getModel().addChangeListener(pane);
					itemlist.getModel().addSelectionListener(pane);
				}

				// Calendar.MONTH is zero-based, so month index 2 is shown as 3.
				int month = tmp.get(Calendar.MONTH);
				month += 1;
				capName = tmp.get(Calendar.YEAR) + "/" + month + "/"
						+ tmp.get(Calendar.DAY_OF_MONTH);
				
				createItemToList(msglist.get(x), pane, itemlist);
				if (x == 0) {
					int count = itemlist.getItems().size();
					if (count > 0) {
						itemlist.addContactFolderUpdateListener(pane);
						itemlist.setSize(listWidth, itemlist.getComHeight());
						pane.addFolder(capName, itemlist);
					}
				}

				// Moving `now` to this message's midnight makes later messages from the same day
				// satisfy now.before(tmp) and join this folder.
				tmp.set(Calendar.HOUR_OF_DAY, 0);
				tmp.set(Calendar.MINUTE, 0);
				tmp.set(Calendar.SECOND, 0);
				now = tmp;

			}

		}

		JScrollPane jsp = null;
		// No folders, for example because msglist is empty, shows the no-message panel and
		// disables check-all.
		if (pane.getTabs().isEmpty()) {
			setWorkPane(noMessagePanel());
			checkAllState = "checknothing";
			updateFunctionButtonState();
			label.setEnabled(false);
		} else {
			jsp = new JScrollPane(pane);
			OScrollBar vBar = new OScrollBar(JScrollBar.VERTICAL, Color.GRAY);
			OScrollBar hBar = new OScrollBar(JScrollBar.HORIZONTAL, Color.GRAY);
			jsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			jsp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			jsp.setVerticalScrollBar(vBar);
			jsp.setHorizontalScrollBar(hBar);
			jsp.setBorder(null);
			if (getWorkpane() != null) {
				getWorkpane().removeAll();
			}
			// These enables are recomputed from checkAllState by updateFunctionButtonState below.
			btn4.setEnabled(true);
			btn3.setEnabled(true);
			btn2.setEnabled(true);
			btn1.setEnabled(false);
			btn1.setVisible(false);
			setWorkPane(jsp);
		}

		// Listeners go on the pane just built; a previous pane from an earlier call keeps its own.
		pane.addDetialListener(this);
		pane.addChangeListener(this);
		pane.addCheckListener(this);
		
		updateFunctionButtonState();
		// Check-all is usable only when at least one folder exists.
		label.setEnabled(!pane.getTabs().isEmpty());

		// The frame is opened before lockFrame is called with the main view.
		open();

		lockFrame(mMainView);
		updateUI();
	}

	/**
	 * Adds one row for msg and records its ID in the pane's list. The sender name is read from the
	 * sender JSON under the sender ID. If that read throws, the error is logged and neither the ID
	 * nor the row is added.
	 */
	private void createItemToList(DordeniaChannelMessage msg,
			ODrawerFolderPane pane, ODrawerItemList itemlist) {
		try {
			String item_id = msg.getMsgid();
			String item_title = msg.getSubject();
			String sender_id = msg.getSenderId();
			String sender = msg.getSender().getString(sender_id);
			Date time = msg.getReceiveTime();

			pane.getLists().add(msg.getMsgid());
			itemlist.addItem(item_id, item_title, sender, time);

		} catch (JSONException ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Right-aligns the buttons with btn4 rightmost; each button's x subtracts its own width, the
	 * widths of the buttons to its right, and 2*space per position. Example: width 600, space 5,
	 * btn4W 80 gives x 510; btn3W 70 gives 600-20-70-80 = 430, leaving a 10-pixel gap.
	 */
	@Override
	protected void layoutComponents() {
		super.layoutComponents();

		int space = adapterUtil.getGlobalBaseSize("SPACING");
		// The close button is hidden, but its width is reused as the check-all label's width.
		Rectangle okbounds = getBtnClose().getBounds();
		getBtnClose().setVisible(false);
		JPanel functionPane = this.getFuncpane();
		int width = functionPane.getWidth();

		int btn1W = 0;
		int btn2W = 0;
		int btn3W = 0;
		int btn4W = 0;
		int index = 1;

		// Centres buttons vertically in the bottom bar; a 40-pixel bar with 28-pixel buttons gives
		// an offset of 6.
		int btnoffsety = (getBottomh() - getButtonh()) / 2;
		int btnHeight = getButtonh();
		btn4W = adapterUtil.getButtonW("FUNCTION", btn4.getFont(),
				btn4.getText());
		btn4.setBounds(width - 2 * space * index - btn4W, btnoffsety, btn4W,
				btnHeight);
		index++;

		btn3W = adapterUtil.getButtonW("FUNCTION", btn3.getFont(),
				btn3.getText());
		btn3.setBounds(width - 2 * space * index - btn3W - btn4W, btnoffsety,
				btn3W, btnHeight);
		index++;

		btn2W = adapterUtil.getButtonW("FUNCTION", btn2.getFont(),
				btn2.getText());
		btn2.setBounds(width - 2 * space * index - btn2W - btn3W - btn4W,
				btnoffsety, btn2W, btnHeight);
		index++;

		btn1W = adapterUtil.getButtonW("FUNCTION", btn1.getFont(),
				btn1.getText());
		btn1.setBounds(
				width - 2 * space * index - btn1W - btn2W - btn3W - btn4W,
				btnoffsety, btn1W, btnHeight);
		// 全选框
		label.setBounds(space * 2, btnoffsety, (int) okbounds.getWidth(),
				btnHeight);

	}

	/**
	 * Acts only in detail mode. It wraps the open item in a one-element list, so SaveToLocalJob
	 * takes its single-message path with prompts.
	 */
	public void btn1Click() {
		if (detail) {
			List<OItem> itemList = new ArrayList<>();
			itemList.add(item);
			FixedThreadPool.getInstance().execute(new SaveToLocalJob(itemList));
		}
	}

	/**
	 * In detail mode it shares the open message with join way 2. In list mode it saves the checked
	 * rows in the background, and exactly one checked row also takes the single-message path.
	 */
	public void btn2Click(ActionEvent e) {
		if (detail) {
			CloudInfoShareController shareController = new CloudInfoShareController(
					this);
			List<String> msgIdList = shareController.getModel().getMsgIdList();
			shareController.getModel().setJoinWay(2);
			msgIdList.add(item.getID());
			shareController.startShare();
		} else {
			List<OItem> list = pane.getCheckItems();
			FixedThreadPool.getInstance().execute(new SaveToLocalJob(list));
		}
	}

	/**
	 * In list mode every checked row's ID is added to the share model before sharing starts.
	 */
	public void btn3Click() {
		if (detail) {
			deleteConfirm();
		} else {
			CloudInfoShareController shareController = new CloudInfoShareController(
					this);
			List<OItem> list = pane.getCheckItems();
			List<String> msgIdList = shareController.getModel().getMsgIdList();
			for (int i = 0; i < list.size(); i++) {
				msgIdList.add(list.get(i).getID());
			}
			shareController.startShare();
		}
	}

	public void btn4Click() {
		if (detail) {
			backToListPane();
		} else {
			deleteConfirm();
		}
	}

	/**
	 * Asks for confirmation first. In detail mode the delete runs on the event thread, the view
	 * returns to the list, and then the row is removed. In list mode the checked rows are deleted
	 * by a DeleteJob behind the waiting pane.
	 */
	private void deleteConfirm() {
		OConfirmFrame alert = new OConfirmFrame(
				adapterUtil.getLocalString("TimeFlow_Warn_Topic_DeleteWarn"),
				"TimeFlowFrame",
				adapterUtil.getLocalString("TimeFlow_Warn_Memo_DeleteContent"),
				OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true,
						false }) {
			@Override
			public void btnOkClick() {
				// Runs the base OK handling before the delete.
				super.btnOkClick();
				if (detail) {
					CloudUtils.deleteCyChnlMessageFromCloud(item.getID());
					backToListPane();
					List ids = new ArrayList();
					ids.add(item.getID());
					pane.removeItemByIds(ids);

				} else {
					List<OItem> list = pane.getCheckItems();
					addWaitingPane(adapterUtil
							.getLocalString("TimeFlow_Cloud_CloudInfo_Tip_Delete_Waiting"));
					FixedThreadPool.getInstance().execute(new DeleteJob(list));
				}
			}

		};
		// lockFrame is called with this frame, after the dialog is opened.
		alert.open();
		alert.lockFrame(this);
	}

	/**
	 * Does nothing outside detail mode. It clears `detail` before updateFrame so
	 * updateFunctionPane restores the list-mode buttons, and wraps the existing pane in a new
	 * scroll pane.
	 */
	public void backToListPane() {
		if (detail) {
			detail = false;
			
			JScrollPane jsp = new JScrollPane(pane);
			OScrollBar vBar = new OScrollBar(JScrollBar.VERTICAL,
					Color.GRAY);
			OScrollBar hBar = new OScrollBar(
					JScrollBar.HORIZONTAL, Color.GRAY);
			jsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			jsp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			// 设置滚动条
			jsp.setVerticalScrollBar(vBar);
			jsp.setHorizontalScrollBar(hBar);
			jsp.setBorder(null);
			updateFrame(jsp);
		}

	}

	/**
	 * Hiding the function pane keeps the buttons out of reach while a background job runs.
	 */
	private void addWaitingPane(String msg) {
		waiting.getModel().setTips(msg);
		getFuncpane().setVisible(false);
		getWorkpane().removeAll();
		this.setWorkPane(waiting);
		revalidate();
		repaint();
	}

	/**
	 * Brings back the function pane and the list view; it does not change `detail` or button
	 * states.
	 */
	private void removeWaitingPane() {
		waiting.getModel().setTips("");
		getFuncpane().setVisible(true);
		getWorkpane().removeAll();
		JScrollPane jsp = new JScrollPane(pane);
		OScrollBar vBar = new OScrollBar(JScrollBar.VERTICAL, Color.GRAY);
		OScrollBar hBar = new OScrollBar(JScrollBar.HORIZONTAL, Color.GRAY);
		jsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		jsp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		jsp.setVerticalScrollBar(vBar);
		jsp.setHorizontalScrollBar(hBar);
		jsp.setBorder(null);
		this.setWorkPane(jsp);
		revalidate();
		repaint();
	}

	/**
	 * Sets `detail` and `item` before building the view so updateFrame shows the detail-mode
	 * buttons. The full message is fetched from the cloud on the calling thread, with a wait
	 * cursor on the clicked row until it is shown.
	 */
	@Override
	public void detailChanged(DetailEvent se) {
		detail = true;
		item = se.getItem();
		JPanel source = (JPanel) se.getSource();

		source.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		DordeniaChannelMessage message = CloudUtils.getCyChnlMessageFromCloud(item
				.getID());
		MessageItemDetailPane detailPane = new MessageItemDetailPane(message);
		JScrollPane jsp = new JScrollPane(detailPane);

		OScrollBar vBar = new OScrollBar(JScrollBar.VERTICAL, Color.GRAY);
		OScrollBar hBar = new OScrollBar(JScrollBar.HORIZONTAL, Color.GRAY);
		jsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		jsp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		jsp.setVerticalScrollBar(vBar);
		jsp.setHorizontalScrollBar(hBar);
		jsp.setBorder(null);

		updateFrame(jsp);
		// Called after the detail pane is placed in the frame.
		detailPane.showDetailMessage();
		source.setCursor(null);

	}

	/**
	 * Replaces the work pane content and then refreshes the buttons for the current mode.
	 */
	private void updateFrame(JComponent comp) {
		getWorkpane().removeAll();
		this.setWorkPane(comp);
		updateFunctionPane();
		this.repaint();
	}

	/**
	 * Detail mode shows all four buttons (save, share, delete, return) and hides check-all. List
	 * mode hides btn1 and derives the other buttons' enabled state from checkAllState.
	 */
	public void updateFunctionPane() {
		if (detail) {
			btn1.setText(adapterUtil
					.getLocalString("TimeFlow_Cloud_CloudInfo_MsgListFrame_Btn_SaveToLocal"));
			btn2.setText(adapterUtil
					.getLocalString("TimeFlow_Share_FrameTitle"));
			btn3.setText(adapterUtil
					.getLocalString("TimeFlow_Warn_Topic_DeleteWarn"));
			btn4.setText(adapterUtil
					.getLocalString("TimeFlow_Search_Return"));

			btn4.setEnabled(true);
			btn3.setEnabled(true);
			btn2.setEnabled(true);
			btn1.setVisible(true);
			btn1.setEnabled(true);
			label.setEnabled(false);
			label.setVisible(false);
		} else {
			btn1.setEnabled(false);
			btn1.setVisible(false);
			btn2.setText(adapterUtil
					.getLocalString("TimeFlow_Cloud_CloudInfo_MsgListFrame_Btn_SaveToLocal"));
			btn3.setText(adapterUtil
					.getLocalString("TimeFlow_Share_FrameTitle"));
			btn4.setText(adapterUtil
					.getLocalString("TimeFlow_Warn_Topic_DeleteWarn"));
			updateFunctionButtonState();
			label.setEnabled(true);
			label.setVisible(true);

		}

	}

	/**
	 * "checkall" shows the checked icon and enables actions, and "checknothing" disables btn2 to
	 * btn4. Any other, partial state keeps the unchecked icon but enables actions. btn1 is never
	 * touched here.
	 */
	private void updateFunctionButtonState() {
		if (checkAllState.equals("checkall")) {
			label.setIcon(new ImageIcon(adapterUtil
					.getLocalImage("timeflow/toolbar/checked.png")));
			label.setEnabled(true);
			btn4.setEnabled(true);
			btn3.setEnabled(true);
			btn2.setEnabled(true);
		} else if (checkAllState.equals("checknothing")) {
			label.setIcon(new ImageIcon(adapterUtil
					.getLocalImage("timeflow/toolbar/unchecked.png")));
			label.setEnabled(true);
			btn4.setEnabled(false);
			btn3.setEnabled(false);
			btn2.setEnabled(false);
		} else {
			label.setIcon(new ImageIcon(adapterUtil
					.getLocalImage("timeflow/toolbar/unchecked.png")));
			label.setEnabled(true);
			btn4.setEnabled(true);
			btn3.setEnabled(true);
			btn2.setEnabled(true);
		}
	}

	/**
	 * The pane reports its selection state here, so the check-all icon and buttons follow per-row
	 * checks.
	 */
	@Override
	public void checkChanged(CheckEvent se) {
		String state = se.getCheckState();
		checkAllState = state;
		updateFunctionButtonState();
	}

	private void showUpdateConfirm(final DordeniaChannelMessage message,
			String localTitle, PIPSObject localIs) {
		// The prompt text depends on whether the local object's info category contains "2005".
		String alertMsg = localIs.getInfocat().contains("2005") ? adapterUtil
				.getLocalString("TimeFlow_ToDoShare_Confirm") : adapterUtil
				.getLocalString("TimeFlow_MemorailShare_Confirm");
		final OConfirmFrame confirmFrame = new OConfirmFrame(
				adapterUtil.getGlobalString("Global_Title_Alert"),
				"TimeFlowFrame", alertMsg, OConfirmFrame.ConfirmType.CONFIRM, new boolean[] {
						true, true, false });

		confirmFrame.open();
		confirmFrame.lockFrame(this);
		// Only Yes is handled here; it updates the local copy and closes the dialog whatever the
		// result.
		confirmFrame.getBtnYes().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				String isid = updCurMsgToLocal(message, localTitle, localIs);
				// A return receipt is offered only when the update produced an ID and the message
				// data has both origin and presrc.
				if (isid != null && !isid.isEmpty()) {
					JSONObject origin = message.getBody()
							.optJSONObject("data").optJSONObject("origin");
					JSONObject presrc = message.getBody()
							.optJSONObject("data").optJSONObject("presrc");
					if (origin != null && presrc != null) {
						CloudUtils.tryCreateCommuRoom(message, origin, presrc,
								localTitle);
						showReturnReceiptConfirm(message, localTitle, localIs);
					}

				}

				confirmFrame.close();
			}
		});

	}

	/**
	 * Shown when a save would clash with an existing local item; the message and local object are
	 * converted for the dialog.
	 */
	private void showConflictDialog(DordeniaChannelMessage message,
			PIPSObject localIs) {
		final ConflictResolveDialog conflictFrame = new ConflictResolveDialog(
				CloudUtils.toTransMessage(message), CloudUtils.toTimeCard(localIs));
		conflictFrame.open();
		conflictFrame.lockFrame(this);
	}

	/**
	 * Returns null without changes when the message's version.min is not supported. The data
	 * object is copied through a string round-trip, so handleReceiveData works on a separate
	 * object from the message body. If that copy fails, null is passed on.
	 */
	public String updCurMsgToLocal(DordeniaChannelMessage curMessage,
			String localTitle, PIPSObject localIs) {
		JSONObject version = curMessage.getBody().optJSONObject("version");
		if (version != null) {
			if (!ShareVersionHandler.checkMinSupport(version.optInt("min"))) {
				logger.error("the version is too low to deal width!");
				return null;
			}
		}

		JSONObject bodyData = curMessage.getBody().optJSONObject("data");
		JSONObject bodyDataTmp = null;
		try {
			bodyDataTmp = new JSONObject(bodyData.toString());
		} catch (JSONException ex) {
			logger.error(OriLog.logStack(ex));
		}
		bodyData = ShareVersionHandler.handleReceiveData(bodyDataTmp);
		return CloudUtils.updIS(localTitle, bodyData, localIs);
	}

	/**
	 * Same checks and copy as updCurMsgToLocal, but it creates a new local item through addIS.
	 */
	public String saveCurMsgToLocal(DordeniaChannelMessage curMessage,
			String localTitle) {

		JSONObject version = curMessage.getBody().optJSONObject("version");
		if (version != null) {
			if (!ShareVersionHandler.checkMinSupport(version.optInt("min"))) {
				logger.error("the version is too low to deal width!");
				return null;
			}
		}
		JSONObject bodyData = curMessage.getBody().optJSONObject("data");
		JSONObject bodyDataTmp = null;
		try {
			bodyDataTmp = new JSONObject(bodyData.toString());
		} catch (JSONException ex) {
			logger.error(OriLog.logStack(ex));
		}
		bodyData = ShareVersionHandler.handleReceiveData(bodyDataTmp);
		return CloudUtils.addIS(localTitle, bodyData);

	}

	/**
	 * On Yes it sends a plain-text receipt to the original sender. The subject ID is built from
	 * the origin user ID and the data ID; for example "u1" and "d9" give "u1_d9".
	 */
	private void showReturnReceiptConfirm(final DordeniaChannelMessage message,
			String localTitle, PIPSObject localIs) {
		String alertMsg = adapterUtil.getLocalString("TimeFlow_ReturnReceipt_Confirm");
		final OConfirmFrame confirmFrame = new OConfirmFrame(
				adapterUtil.getGlobalString("Global_Title_Alert"),
				"TimeFlowFrame", alertMsg, OConfirmFrame.ConfirmType.OK, new boolean[] { true,
						true, false });
		confirmFrame.getBtnYes().setText(adapterUtil.getLocalString("TimeFlow_ReturnReceipt_BtnYes"));
		confirmFrame.getBtnNo().setText(adapterUtil.getLocalString("TimeFlow_ReturnReceipt_BtnNo"));
		confirmFrame.open();
		confirmFrame.lockFrame(this);
		confirmFrame.getBtnYes().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				JSONObject origin = message.getBody().optJSONObject("data")
						.optJSONObject("origin");
				CommuMessage receiptMessage = new CommuMessage();
				receiptMessage.setBsnType(4);
				receiptMessage.setDataType("text/plain");
				CommuMessageContent content = new CommuMessageContent();
				JSONObject data = new JSONObject();
				try {
					data.put("data", adapterUtil.getLocalString("TimeFlow_ReturnReceipt_Content"));
				} catch (JSONException ex) {
					log.error(OriLog.logStack(ex));
				}
				content.setBody(data);
				receiptMessage.setContent(content);
				receiptMessage.setReceivers(message.getSenderId());
				receiptMessage.setVisitType(2);
				String userId = origin.optString("userid");
				String dataId = message.getBody().optJSONObject("data")
						.optString("id");
				if (userId != null && dataId != null) {
					receiptMessage.setSubjectId(userId + "_" + dataId);
					CommuService.getInstance().sendMessage(receiptMessage);
				}
				confirmFrame.close();
			}
		});
	}

	/**
	 * Saves messages fetched from the cloud by ID. A single message may prompt to update an
	 * existing copy or resolve a conflict. Several messages are saved or updated without prompts,
	 * and failures are logged per message.
	 */
	class SaveToLocalJob implements Runnable {
		private List<OItem> list;

		public SaveToLocalJob(List<OItem> list) {
			this.list = list;
		}

		@Override
		public void run() {
			// The single-message path never adds the waiting pane.
			if (list.size() == 1) {
				String msgId = list.get(0).getID();
				DordeniaChannelMessage message = CloudUtils
						.getCyChnlMessageFromCloud(msgId);
				String localTitle = message.getSubject();

				JSONObject bodyData = message.getBody().optJSONObject("data");
				String nodeId = bodyData.optString("type");
				String dataId = bodyData.optString("id");
				PIPSObject localPips = null;

				TimeFlowIS timeFlowIS = TimeFlowServiceUtils
						.getTimeFlowISById(dataId);
				if (timeFlowIS != null) {
					localPips = TimeFlowServiceUtils
							.getPIPSObjectById(timeFlowIS.getPipsid());
				}

				// A local copy exists, so the user is asked before it is overwritten, on the event
				// thread; the dialog takes over and the job ends.
				if (localPips != null) {
					final PIPSObject pips = localPips;
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							showUpdateConfirm(message, localTitle, pips);
						}
					});
					return;
				}

				// Without a local copy, a clash is checked by title and the data's type.
				boolean conflict = CloudUtils.detectConflict(localTitle, nodeId);
				if (conflict) {
					
					final PIPSObject pips = localPips;
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							showConflictDialog(message, pips);
						}
					});
					return;
				}

				String isid = saveCurMsgToLocal(message, localTitle);

				if (isid != null && !isid.isEmpty()) {
					JSONObject origin = message.getBody()
							.optJSONObject("data").optJSONObject("origin");
					JSONObject presrc = message.getBody()
							.optJSONObject("data").optJSONObject("presrc");
					if (origin != null && presrc != null) {
						CloudUtils.tryCreateCommuRoom(message, origin, presrc,
								localTitle);
						showReturnReceiptConfirm(message, localTitle, localPips);
					}
					// Returns only on success; a failed save falls through to the final
					// waiting-pane check.
					return;
				}
			}else {
				// The waiting pane is queued, not shown at once, so the loop may start before it
				// appears.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						addWaitingPane(adapterUtil.getLocalString("TimeFlow_Cloud_CloudInfo_Tip_Save_Waiting"));
					}

				});

				for (int i = 0; i < list.size(); i++) {
					try {
						String msgId = list.get(i).getID();
						DordeniaChannelMessage message = CloudUtils
								.getCyChnlMessageFromCloud(msgId);
						String localTitle = message.getSubject();
						JSONObject bodyData = message.getBody().optJSONObject(
								"data");
						String dataId = bodyData.optString("id");
						PIPSObject localPips = null;
						// Only messages with a non-empty origin object are matched to existing
						// local data; all others are added as new items.
						if(bodyData.optJSONObject("origin")!=null 
								&& bodyData.optJSONObject("origin").length()>0){
							TimeFlowIS timeFlowIS = TimeFlowServiceUtils
									.getTimeFlowISById(dataId);
					        if (timeFlowIS != null) {
								localPips = TimeFlowServiceUtils
								        .getPIPSObjectById(timeFlowIS.getPipsid());
							}
						}
				        if (localPips != null) {
							updCurMsgToLocal(message, localTitle, localPips);
						}else {
							saveCurMsgToLocal(message, localTitle);
						}
  
					} catch (Exception ex) {
						logger.error(OriLog.logStack(ex));
					}
				}
			}
			
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// Checked because the single-message path reaches here without ever adding the
					// waiting pane.
					if(waiting.isShowing()){
						removeWaitingPane();
					}	
				}

			});
		}

	}

	/**
	 * Deletes each item from the cloud on a worker thread, then removes only the deleted rows from
	 * the pane on the event thread.
	 */
	class DeleteJob implements Runnable {
		private List<OItem> list;
		/**
		 * IDs whose cloud delete returned true; only these rows are removed from the pane.
		 */
		private List<String> deletedIds = new ArrayList<String>();

		public DeleteJob(List<OItem> list) {
			this.list = list;
		}

		@Override
		public void run() {
			for (int i = 0; i < list.size(); i++) {
				try {
					String msgId = list.get(i).getID();
					if (CloudUtils.deleteCyChnlMessageFromCloud(msgId)) {
						deletedIds.add(msgId);
					}
				} catch (Exception ex) {
					logger.error(OriLog.logStack(ex));
				}
			}
			// Per-item failures are logged and skipped. Only the rows whose cloud delete
			// succeeded are removed afterwards.
			deleteComplish();
		}

		private void deleteComplish() {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// Runs on the event thread after all deletions, restoring the list before the
					// deleted rows are removed.
					removeWaitingPane();
					pane.removeItemByIds(deletedIds);
				}

			});

		}

	}

}
