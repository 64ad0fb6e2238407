/*
 * Builds a panel that turns a channel message into a to-do entry, and hosts it in its own frame.
 * The user picks a start time, an end time and an alarm lead time. On confirm, the panel validates
 * the times and runs a conflict check on the message subject. With no conflict it fires the to-do
 * through ChannelProcessor and closes the frame. With a conflict it opens a resolution frame, and
 * a RENAME outcome later fires the to-do under the new title. showDialog is the only way in,
 * because the constructor is private and needs an already-sized host frame.
 */
package com.dordenia.app.channel.view.element;

import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.constant.GUIConstants;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.channel.util.ChannelUtil;
import com.dordenia.app.explorer.data.sys.Datadict;
import com.dordenia.app.explorer.data.sys.DatadictItem;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedListener;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolveFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolvePanel;
import com.dordenia.app.explorer.widget.iseditor.view.model.PipsConflictResolveModel;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.ODatetimeEditor;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.sysplat.common.tool.fileType.FileTypeUtil;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public final class MailToDoDialog extends JPanel
		implements ActionListener, ConflictResolvedListener {

	private static final long serialVersionUID = -6773426696500565958L;

	private final UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	/**
	 * Base spacing unit, read in the constructor before any sub-panel is built, because the time,
	 * alarm and button panels all size themselves from it.
	 */
	private final int space;

	private final ODatetimeEditor startDatetimeEditor = new ODatetimeEditor();

	private final ODatetimeEditor endDatetimeEditor = new ODatetimeEditor();

	private OComboBox cmbAlarm;

	private final ChannelMessage channelMessage;

	private ONormalFrame palertdialog;

	/**
	 * Start time filled in when the panel opens, kept so checkInputData can put the editor back to
	 * it after a failed check.
	 */
	private Long defaultStartTime;

	private Long defaultEndTime;

	/**
	 * Lead-time items sorted by numeric code; their indexes match the entries of cmbAlarm, and
	 * getAlarmData relies on that match.
	 */
	private List<DatadictItem> dictItems;

	private MailToDoDialog(final ChannelMessage channelMessage, final ONormalFrame dialog) {

		this.channelMessage = channelMessage;
		// Must be assigned before the add calls below, because createTimePanel and
		// createAlarmPanel read the frame's width.
		this.palertdialog = dialog;

		space = adapterUtil.getGlobalBaseSize("SPACING");

		setBackground(Color.WHITE);

		// The row constraints define five rows with gaps of 20, 20, 48 and 16, which line up with
		// the five add calls in the order they are made.
		setLayout(new MigLayout("fillx, insets 26 0 0 0", "[]", "[]20[]20[]48[]16[]"));

		add(createTipLabel(), "gapleft 10, wrap");
		add(createTimePanel(), "gapleft 10, wrap");
		add(createAlarmPanel(), "gapleft 10, wrap");
		add(createLine(), "growx, wrap");
		add(createButtonPanel(), "gapright 22, right");
	}

	private JLabel createTipLabel() {
		final JLabel label = new JLabel(
				adapterUtil.getLocalString("Channel_Msg_Todo_Title"));
		label.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
		return label;
	}

	private JPanel createTimePanel() {

		final JPanel panel = new JPanel(new MigLayout("fillx, insets 0 0 0 0"));
		panel.setOpaque(false);

		// Editor width scales with the host frame, for example a frame 500 wide with space 4 gives
		// 100 + 32 = 132.
		final int width = palertdialog.getWidth() / 5 + 8 * space;
		final ImageIcon timeIcon = new ImageIcon(
				adapterUtil.getLocalImage("channel/content/mail/todo_blue_bak.png"));

		JLabel startLabel = new JLabel(adapterUtil.getLocalString("Channel_Msg_Todo_Start"),
				timeIcon, SwingConstants.LEFT);
		startLabel.setFont(adapterUtil.getGlobalFont("BODY_FONT"));

		// Left gap grows with the spacing unit, for example space 4 gives 48 - 12 = 36.
		panel.add(startLabel, "gapleft " + (space * 12 - 12));
		panel.add(startDatetimeEditor, "w " + width + ", h " + adapterUtil.getGlobalBaseSize("COMP_HEIGHT"));

		// Default start is one hour (3,600,000 ms) from now; the product fits in an int.
		defaultStartTime = System.currentTimeMillis() + 1000 * 60 * 60;
		startDatetimeEditor.getModel().setDate(new Date(defaultStartTime));

		startDatetimeEditor.addDateTimeSelectListener(new BlockSelectionListener() {
			@Override
			public void blockSelectChange(BlockSelectionEvent bse) {
				final Date startDate = bse.getDt();
				final Date endDate = endDatetimeEditor.getModel().getDate();
				// When the new start is equal to or later than the current end, the end moves to
				// start plus one hour, for example start 10:00 and end 09:30 give an end of 11:00.
				if (!startDate.before(endDate)) {
					endDatetimeEditor.getModel().setDate(new Date(startDate.getTime() + 1000 * 60 * 60));
				}
			}
		});

		JLabel endLabel = new JLabel(adapterUtil.getLocalString("Channel_Msg_Todo_End"), timeIcon,
				SwingConstants.LEFT);
		endLabel.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
		panel.add(endLabel, "gapleft 18");

		// Default end is one hour after the default start, so the pair opens as a one-hour slot.
		defaultEndTime = defaultStartTime + 1000 * 60 * 60;
		endDatetimeEditor.getModel().setDate(new Date(defaultEndTime));
		endDatetimeEditor.addDateTimeSelectListener(new BlockSelectionListener() {
			@Override
			public void blockSelectChange(BlockSelectionEvent bse) {
				final Date startDate = startDatetimeEditor.getModel().getDate();
				final Date endDate = bse.getDt();
				// The same rule applies when the end is changed, but here the end is overwritten
				// rather than the start, so an end picked at or before the start jumps to start
				// plus one hour.
				if (!startDate.before(endDate)) {
					endDatetimeEditor.getModel().setDate(new Date(startDate.getTime() + 1000 * 60 * 60));
				}
			}
		});

		panel.add(endDatetimeEditor, "w " + width + ", h " + adapterUtil.getGlobalBaseSize("COMP_HEIGHT"));

		return panel;
	}

	private JPanel createAlarmPanel() {
		JPanel panel = new JPanel(new MigLayout("fillx, insets 0 0 0 0"));
		panel.setOpaque(false);

		final int width = palertdialog.getWidth() / 5 + 8 * space;

		JLabel alarmLabel = new JLabel(adapterUtil.getLocalString("Channel_Msg_Todo_Alarm"));
		alarmLabel.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
		panel.add(alarmLabel);

		// Every item code in this dictionary must parse as an integer, since both the sort below
		// and getAlarmData call Integer.parseInt on it and would throw NumberFormatException
		// otherwise.
		Datadict beforedTimeLength = OISEditorProcessor.lookDatadicts("before_timelength");
		dictItems = beforedTimeLength.getDictItems();

		// 根据coder对分钟进行从小到大的排序，如果均为字符串将出现 "10">"5"
		Collections.sort(dictItems, new Comparator<DatadictItem>() {
			@Override
			public int compare(DatadictItem o1, DatadictItem o2) {
				if (Integer.parseInt(o1.getCode()) < Integer.parseInt(o2.getCode())) {
					return -1;
				} else if (Integer.parseInt(o1.getCode()) > Integer.parseInt(o2.getCode())) {
					return 1;
				}
				return 0;
			}
		});

		List<String> values = new ArrayList<>();
		for (int i = 0; i < dictItems.size(); i++) {
			values.add(dictItems.get(i).getValue());
		}

		cmbAlarm = new OComboBox(values.toArray());
		// Preselects the second entry after sorting, which is the second-smallest lead time.
		cmbAlarm.setSelectedItem(cmbAlarm.getItemAt(1));

		panel.add(cmbAlarm, "w " + width + ", h " + adapterUtil.getGlobalBaseSize("COMP_HEIGHT"));

		return panel;

	}

	private JComponent createLine() {
		return new JComponent() {

			private static final long serialVersionUID = 1297045166818250624L;

			@Override
			protected void paintComponent(Graphics g) {
				g.setColor(adapterUtil.getGlobalColor("BLACK_PER"));
				// Paints a one-pixel separator along the top edge; the growx constraint in the
				// constructor makes it span the whole panel.
				g.drawLine(0, 0, getWidth(), 0);
			}
		};
	}

	private JPanel createButtonPanel() {
		final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, space, 0));
		panel.setOpaque(false);

		OButtonEx confirmBtn = new OButtonEx();
		confirmBtn.setText(adapterUtil.getLocalString("Channel_Save_Sure"));
		confirmBtn.setPreferredSize(confirmBtn.getDefaultSize());
		confirmBtn.setActionCommand("confirm");
		confirmBtn.addActionListener(this);
		panel.add(confirmBtn);

		OButtonEx cancelBtn = new OButtonEx();
		cancelBtn.setText(adapterUtil.getGlobalString("Global_Button_Cancel"));
		// Takes its size from confirmBtn, so both buttons come out the same size.
		cancelBtn.setPreferredSize(confirmBtn.getDefaultSize());
		cancelBtn.setActionCommand("cancel");
		cancelBtn.addActionListener(this);
		panel.add(cancelBtn);

		return panel;
	}

	/**
	 * 校验输入数据
	 *
	 * @return 校验通过返回 true
	 */
	private boolean checkInputData() {
		boolean ret = true;
		final Date startDate = startDatetimeEditor.getModel().getDate();
		final Date endDate = endDatetimeEditor.getModel().getDate();

		// A start already in the past fails. The check shows a warning inside the host frame,
		// resets the start to its default and returns at once, so at most one warning appears per
		// check.
		if (startDate.getTime() < System.currentTimeMillis()) {
			OAlertFrame alertdialog = new OAlertFrame(
					adapterUtil.getLocalString("Channel_Alert_Tips"), "ChannelIFrame",
					adapterUtil.getLocalString("Channel_Msg_Todo_Error1"),
					OConfirmFrame.ConfirmType.WARN);
			ChannelUtil.showDialogInDialog(palertdialog, alertdialog);
			startDatetimeEditor.getModel().setDate(new Date(defaultStartTime));
			ret = false;
			return ret;
		}

		// The end must be at least one minute after the start, for example 10:00:00 to 10:00:30 is
		// only 30,000 ms and fails. On failure the end is reset to its default.
		if ((endDate.getTime() - startDate.getTime()) < 60 * 1000) {
			OAlertFrame alertdialog = new OAlertFrame(
					adapterUtil.getLocalString("Channel_Alert_Tips"), "ChannelIFrame",
					adapterUtil.getLocalString("Channel_Msg_Todo_Error2"),
					OConfirmFrame.ConfirmType.WARN);
			ChannelUtil.showDialogInDialog(palertdialog, alertdialog);
			endDatetimeEditor.getModel().setDate(new Date(defaultEndTime));
			ret = false;
			return ret;
		}
		return ret;
	}

	@Override
	public void actionPerformed(ActionEvent e) {

		// Confirm runs validation first and the conflict check second. The frame closes only once
		// the to-do has actually been fired.
		if ("confirm".equals(e.getActionCommand())) {
			if (!checkInputData()) {
				return;
			}
			// confirm
			final ConflictResolutionEx conflict = startConflictCheck();
			// On a conflict this frame stays open, and the to-do is created later in
			// conflictResolved if the user picks RENAME.
			if (conflict.isConflict()) {
				showISConflictFrame(conflict);
			} else {
				ChannelProcessor.toFireMessageToDo(channelMessage.getSubject(),
						startDatetimeEditor.getModel().getDate(), endDatetimeEditor.getModel().getDate(),
						getAlarmData());
				palertdialog.close();
			}
		} else if ("cancel".equals(e.getActionCommand())) {
			// cancel
			palertdialog.close();
		}

	}

	/**
	 * @Title: startConflictCheck
	 * @Description: 冲突校验
	 */
	private ConflictResolutionEx startConflictCheck() {
		Map<String, Object> mapdata = new HashMap<>();
		// The request describes a whole-create of a document under a fixed path, titled with the
		// message subject and using the default file format; ConflictResolutionEx checks it
		// through startcheck.
		mapdata.put("usetype", OISEditorFactory.OISEditorType.WHOLE_CREATE);
		final String percpath = "[1][1007][1138][1416]";
		mapdata.put("percpath", percpath);
		mapdata.put("localtitle", channelMessage.getSubject());
		mapdata.put("filetype", FileTypeUtil.DEFAULT_DFORMAT);
		ConflictResolutionEx conflict = new ConflictResolutionEx(mapdata);
		conflict.startcheck();
		return conflict;
	}

	/**
	 * @Title: showISConflictFrame
	 * @Description: 冲突显示/解决界面
	 */
	public void showISConflictFrame(final ConflictResolutionEx conflict) {
		PipsConflictResolveModel model = new PipsConflictResolveModel(
				conflict.getMapResolutionType(), conflict.getMapResolutionData());
		OConflictResolvePanel panel = new OConflictResolvePanel(model);
		panel.addConflictResolvedListener(this);
		OConflictResolveFrame frame = new OConflictResolveFrame(panel);
		frame.setTitle(adapterUtil.getLocalString("Channel_Alert_Tips"));
		frame.setFrameClass("ChannelIFrame");
		frame.open();
		// Locking the frame that contains this panel keeps the user from using it until the
		// conflict frame is dealt with.
		ONormalFrame parent = OISEditorTool.getParentFrame(this);
		frame.lockFrame(parent);
	}

	@Override
	public void conflictResolved(ConflictResolvedEvent event) {
		// Only the RENAME outcome is acted on; any other resolution type leaves this frame open.
		// The times are checked again because the clock may have passed the chosen start while the
		// conflict frame was showing.
		if (event.getResolutionType() == ConflictResolutionEx.ResolutionType.RENAME) {
			if (!checkInputData()) {
				return;
			}

			// 重命名后使用新标题创建待办
			String newTitle = (String) ((HashMap<?, ?>) event.getValue()).get("localtitle");

			ChannelProcessor.toFireMessageToDo(newTitle,
					startDatetimeEditor.getModel().getDate(), endDatetimeEditor.getModel().getDate(),
					getAlarmData());
			palertdialog.close();
		}
	}

	private int getAlarmData() {
		int timebeforealarm = 0;
		int selectedIndex = cmbAlarm.getSelectedIndex();
		// Converts the selected index back into its dictionary item and returns that item's
		// integer code, not the text shown in the combo box.
		timebeforealarm = Integer.parseInt(dictItems.get(selectedIndex).getCode());
		return timebeforealarm;
	}

	/**
	 * The frame is sized from local base sizes before the panel is constructed, because the
	 * panel's editor widths come from the frame's width. The frame is then owned by the channel
	 * frame and shown inside the application.
	 */
	public static void showDialog(ChannelMessage channelMessage) {

		int width = UIAdapterUtil.getInstance().getLocalBaseSize("CHANNEL_MAILTODO_DIALOG_WIDTH");
		int height = UIAdapterUtil.getInstance().getLocalBaseSize("CHANNEL_MAILTODO_DIALOG_HEIGHT");

		ONormalFrame baseDialog = new ONormalFrame(
				UIAdapterUtil.getInstance().getLocalString("Channel_Msg_Todo_Set"), "ChannelIFrame",
				false, new boolean[] { false, false, false });
		baseDialog.setSize(width, height);
		baseDialog.setMaximizable(false);
		baseDialog.setIconifiable(false);
		baseDialog.setFrameIcon(GUIConstants.FRAMEICON_CHANNEL);

		MailToDoDialog mailToDoDialog = new MailToDoDialog(channelMessage, baseDialog);
		baseDialog.setWorkPane(mailToDoDialog);
		baseDialog.setFrameOwner(ChannelNativeCache.getChannelIFrame());
		ChannelUtil.showDialogInApp(baseDialog);
	}
}
