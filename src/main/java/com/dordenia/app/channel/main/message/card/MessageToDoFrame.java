/*
 * A dialog that turns a message into a to-do entry with a start time, an end time, an alarm lead
 * time and a repeat cycle. refresh(message) must run before each use, because it sets the message
 * and the default times that the listeners and the checks read. Yes validates the times, then runs
 * a knowledge-base conflict check on FixedThreadPool. With no conflict it saves through
 * ChannelProcessor and closes. With a conflict it opens a resolution frame, and conflictResolved
 * finishes the save. UI changes made from pool threads are passed to the event thread with
 * invokeLater.
 */
package com.dordenia.app.channel.main.message.card;

import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.model.ChannelProcessor;
import com.dordenia.app.channel.util.ChannelShowUtil;
import com.dordenia.app.explorer.data.sys.Datadict;
import com.dordenia.app.explorer.data.sys.DatadictItem;
import com.dordenia.app.explorer.widget.basic.CycleDatetime;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedListener;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolveFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolvePanel;
import com.dordenia.app.explorer.widget.iseditor.view.model.PipsConflictResolveModel;
import com.dordenia.app.explorer.widget.mainstruct.comp.CycleEditEditor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.ODatetimeEditor;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.sysplat.common.tool.fileType.FileTypeUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class MessageToDoFrame extends ONormalFrame implements ActionListener, ConflictResolvedListener {

	private UIAdapterUtil adapterUtil;

	/**
	 * Base spacing unit from the global adapter; insets, row gaps and cycle-editor gaps are
	 * multiples of it.
	 */
	private int space;

	private ODatetimeEditor startDatetimeEditor = new ODatetimeEditor();

	private ODatetimeEditor endDatetimeEditor = new ODatetimeEditor();

	private OComboBox cmbAlarm;

	private ComMessage message;

	/**
	 * Set by refresh to now plus one hour; used to restore the start time when a past time is
	 * chosen or fails validation.
	 */
	private Long defaultStartTime;

	/**
	 * defaultStartTime plus one hour; used to restore the end time when validation fails.
	 */
	private Long defaultEndTime;

	/**
	 * Sorted by numeric code in createComps; cmbAlarm lists their values in the same order, which
	 * getAlarmData relies on to map the selected index back to a code.
	 */
	private List<DatadictItem> dictItems;

	/**
	 * Title chosen in the conflict frame for a rename or copy resolution, saved instead of the
	 * message subject.
	 */
	private String newTitle;

	private OWaiting waiting;

	private CycleEditEditor etimeEditor;

	public MessageToDoFrame() {
		super("", "ChannelIFrame", true, new boolean[] { true, true, false });
		adapterUtil = UIAdapterUtil.getInstance();
		space = adapterUtil.getGlobalBaseSize("SPACING");
		setTitle(adapterUtil.getLocalString("Channel_Msg_Todo_Set"));
		setSize(adapterUtil.getLocalBaseSize("CHANNEL_MSGTODO_DIALOG_WIDTH"), adapterUtil.getLocalBaseSize("CHANNEL_MSGTODO_DIALOG_HEIGHT"));
		setMaximizable(false);
		setIconifiable(false);
		createComps();
	}

	private void createComps() {
		JPanel workpane = getWorkpane();
		// Four columns form two label/editor pairs at 21% and 29% each. Example: with space 5 the
		// insets are 10 and the row string is "20[]20[]20[]10[]".
		workpane.setLayout(new MigLayout("insets " + space * 2, "[21%][29%][21%][29%]", "" + (space * 4) + "[]" + (space * 4) + "[]" + (space * 4)
				+ "[]" + (space * 2) + "[]"));
		JLabel tip = new JLabel(adapterUtil.getLocalString("Channel_Msg_Todo_Title"));
		tip.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
		workpane.add(tip, "cell 0 0, span 4");
		ImageIcon timeIcon = new ImageIcon(adapterUtil.getLocalImage("channel/list/message/todo_blue_bak.png"));
		JLabel startLabel = new JLabel(adapterUtil.getLocalString("Channel_Msg_Todo_Start"), timeIcon, JLabel.LEFT);
		startLabel.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		workpane.add(startLabel, "cell 0 1, align right");
		workpane.add(startDatetimeEditor, "cell 1 1, growx, h " + adapterUtil.getGlobalBaseSize("COMP_HEIGHT") + "!");
		startDatetimeEditor.addDateTimeSelectListener(new BlockSelectionListener() {
			@Override
			public void blockSelectChange(BlockSelectionEvent bse) {
				Date startDate = bse.getDt();
				// A start in the past is replaced by defaultStartTime. The end is then pushed to
				// start plus one hour unless it is already later: a start of 10:00 with an end of
				// 09:30 moves the end to 11:00.
				if (startDate.getTime() < System.currentTimeMillis()) {
					startDate = new Date(defaultStartTime.longValue());
					startDatetimeEditor.getModel().setDate(startDate);
				}
				Date endDate = endDatetimeEditor.getModel().getDate();
				if (startDate.before(endDate)) {
					// 正常
				} else {
					// 3600 * 1000 = 3,600,000 ms, one hour, which fits in int arithmetic.
					endDatetimeEditor.getModel().setDate(new Date(startDate.getTime() + 3600 * 1000));
				}
				refreshCycleDatetime();
			}
		});
		JLabel endLabel = new JLabel(adapterUtil.getLocalString("Channel_Msg_Todo_End"), timeIcon, JLabel.LEFT);
		endLabel.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		endDatetimeEditor.addDateTimeSelectListener(new BlockSelectionListener() {
			@Override
			public void blockSelectChange(BlockSelectionEvent bse) {
				Date startDate = startDatetimeEditor.getModel().getDate();
				Date endDate = bse.getDt();
				// An end equal to or before the start is replaced by start plus one hour, so the
				// end always stays after the start after a selection.
				if (startDate.before(endDate)) {
					// 正常
				} else {
					endDatetimeEditor.getModel().setDate(new Date(startDate.getTime() + 3600 * 1000));
				}
				refreshCycleDatetime();
			}
		});
		workpane.add(endLabel, "cell 2 1, align right");
		workpane.add(endDatetimeEditor, "cell 3 1, growx, h " + adapterUtil.getGlobalBaseSize("COMP_HEIGHT") + "!");

		JLabel alarmLabel = new JLabel(adapterUtil.getLocalString("Channel_Msg_Todo_Alarm"));
		alarmLabel.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		Datadict beforedTimeLength = OISEditorProcessor.lookDatadicts("before_timelength");
		dictItems = beforedTimeLength.getDictItems();
		// Codes are compared as integers so "5" sorts before "30"; a non-numeric code throws
		// NumberFormatException here.
		Collections.sort(dictItems, new Comparator<DatadictItem>() {
			public int compare(DatadictItem o1, DatadictItem o2) {
				if (Integer.parseInt(o1.getCode()) < Integer.parseInt(o2.getCode())) {
					return -1;
				} else if (Integer.parseInt(o1.getCode()) > Integer.parseInt(o2.getCode())) {
					return 1;
				} else {
					return 0;
				}
			}
		});
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < dictItems.size(); i++) {
			values.add(dictItems.get(i).getValue());
		}
		cmbAlarm = new OComboBox(values.toArray());
		workpane.add(alarmLabel, "cell 0 2, align right");
		workpane.add(cmbAlarm, "cell 1 2, growx, h " + adapterUtil.getGlobalBaseSize("COMP_HEIGHT") + "!");

		etimeEditor = new CycleEditEditor();
		etimeEditor.setLabelFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		// The alarm label's width is passed to the cycle editor on each resize, so its labels line
		// up with the first column.
		alarmLabel.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				super.componentResized(e);
				Component component = e.getComponent();
				etimeEditor.setGapAndSize(0, 0, 0, space, space * 2, component.getWidth(), adapterUtil.getGlobalBaseSize("COMP_HEIGHT"));
			}
		});
		workpane.add(etimeEditor, "cell 0 3, span, growx, h " + adapterUtil.getGlobalBaseSize("COMP_HEIGHT") + "!");

		getBtnYes().addActionListener(this);
		getBtnNo().addActionListener(this);

		waiting = new OWaiting(adapterUtil.getLocalString("Channel_Msg_Todo_Saving"));
		waiting.setVisible(false);
		// The waiting panel is the glass pane, covering the frame while a save runs; showWaiting
		// toggles it.
		setGlassPane(waiting);
	}

	public void refresh(ComMessage message) {
		// Resets state left from a previous use: hides the overlay and re-enables Yes, which the
		// save path leaves disabled.
		showWaiting(false);
		getBtnYes().setEnabled(true);
		this.message = message;
		defaultStartTime = System.currentTimeMillis() + 3600 * 1000;
		Date startDate = new Date(defaultStartTime.longValue());
		startDatetimeEditor.getModel().setDate(startDate);
		defaultEndTime = defaultStartTime + 3600 * 1000;
		endDatetimeEditor.getModel().setDate(new Date(defaultEndTime.longValue()));
		// Selects the second item of the sorted list, so the dictionary needs at least two
		// entries.
		cmbAlarm.setSelectedItem(cmbAlarm.getItemAt(1));
		JSONObject value = new JSONObject();
		try {
			// Resets the cycle editor to cycle id 1; JSONObject.put declares JSONException, which
			// is ignored here.
			value.put("cycleid", 1);
		} catch (JSONException e) {
		}
		etimeEditor.setValue(value);
		refreshCycleDatetime();
	}

	private void refreshCycleDatetime() {
		Date startDate = startDatetimeEditor.getModel().getDate();
		CycleDatetime deadline = etimeEditor.getCycleDeadlineComp();
		// Ties the cycle editor to the start time: the deadline can't start before it, and its
		// default is one day later.
		etimeEditor.setStartTime(startDate);
		deadline.getModel().setStartDate(startDate);
		Calendar cal = Calendar.getInstance();
		cal.setTime(startDate);
		// Calendar rolls the day over into the next month, so January 31 plus one becomes February
		// 1.
		cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1);
		deadline.setDefaultDate(cal.getTime());
		Date deadlineDate = deadline.getModel().getDate();
		// Dividing by 86,400,000 ms gives whole days since the epoch in UTC. A deadline is cleared
		// only when it falls on an earlier UTC day than the start; a later time on the same day is
		// kept.
		if (deadlineDate != null && deadlineDate.getTime() / 86400000 < startDate.getTime() / 86400000) {
			deadline.setDate(null);
		}
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(getBtnYes())) {
			// 开始时间、结束时间校验通过后，进行知识库冲突检测，无冲突则直接保存
			if (checkInputData()) {
				// Disabled so a second click can't start another check; it is re-enabled only when
				// a conflict is found.
				getBtnYes().setEnabled(false);
				final ConflictResolutionEx conflict = getConflictCheck();
				FixedThreadPool.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						// The check runs on the pool thread, not the event thread.
						conflict.startcheck();
						if (conflict.isConflict()) {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									getBtnYes().setEnabled(true);
									showISConflictFrame(conflict);
								}
							});
						} else {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									showWaiting(true);
								}
							});

							// The frame closes only after saveMessageToDo returns; Yes stays
							// disabled until the next refresh.
							ChannelProcessor.saveMessageToDo(message.getMessageId(), message.getSubject(), startDatetimeEditor.getModel().getDate(), endDatetimeEditor.getModel()
									.getDate(), getAlarmData(), etimeEditor.getValue());
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									close();
								}
							});
						}
					}
				});
			}
		} else if (e.getSource().equals(getBtnNo())) {
			close();
		}
	}

	/**
	 * @return 没有问题
	 */
	private boolean checkInputData() {
		// Passes when the start is not in the past and the end is at least one minute after the
		// start. Only the first failure is reported, and that field is restored to its default.
		// Example: start 10:00:00 with end 10:00:30 differ by 30,000 ms, which is under 60,000, so
		// the end resets.
		boolean ret = true;
		Date startDate = startDatetimeEditor.getModel().getDate();
		Date endDate = endDatetimeEditor.getModel().getDate();
		if (startDate.getTime() < System.currentTimeMillis()) {
			// 开始时间必须大于当前时间
			OAlertFrame alertdialog = new OAlertFrame(adapterUtil.getGlobalString("Global_Title_Alert"), "ChannelIFrame",
					adapterUtil.getLocalString("Channel_Msg_Todo_Error1"), OConfirmFrame.ConfirmType.WARN);
			ChannelShowUtil.showFrameInFrame(alertdialog, this);
			// 还原
			startDatetimeEditor.getModel().setDate(new Date(defaultStartTime));
			ret = false;
		} else if (endDate.getTime() - startDate.getTime() < 60 * 1000) {
			// 结束时间必须大于开始时间一分钟或以上
			OAlertFrame alertdialog = new OAlertFrame(adapterUtil.getGlobalString("Global_Title_Alert"), "ChannelIFrame",
					adapterUtil.getLocalString("Channel_Msg_Todo_Error2"), OConfirmFrame.ConfirmType.WARN);
			ChannelShowUtil.showFrameInFrame(alertdialog, this);
			// 还原
			endDatetimeEditor.getModel().setDate(new Date(defaultEndTime));
			ret = false;
		}
		return ret;
	}

	private ConflictResolutionEx getConflictCheck() {
		// Parameters for the conflict check: whole-create editor type, a fixed path, the message
		// subject as the title, and the default file format.
		Map<String, Object> mapdata = new HashMap<String, Object>();
		mapdata.put("usetype", OISEditorFactory.OISEditorType.WHOLE_CREATE);
		String percpath = "[1][1007][1138][1416]";
		mapdata.put("percpath", percpath);
		mapdata.put("localtitle", message.getSubject());
		mapdata.put("filetype", FileTypeUtil.DEFAULT_DFORMAT);
		return new ConflictResolutionEx(mapdata);
	}

	// 知识冲突检测 打开方式
	public void showISConflictFrame(ConflictResolutionEx conflict) {
		PipsConflictResolveModel model = new PipsConflictResolveModel(conflict.getMapResolutionType(), conflict.getMapResolutionData());
		OConflictResolvePanel panel = new OConflictResolvePanel(model);
		// Registers this frame so the user's choice reaches conflictResolved.
		panel.addConflictResolvedListener(this);
		OConflictResolveFrame frame = new OConflictResolveFrame(panel);
		frame.setTitle(adapterUtil.getGlobalString("Global_Title_Alert"));
		ChannelShowUtil.showFrameInFrame(frame, this);
	}

	// 冲突检测完毕 操作
	@Override
	public void conflictResolved(ConflictResolvedEvent event) {
		// Rename and copy re-run checkInputData, since the time may have passed while the conflict
		// frame was open. They save under the title from the event. Merge saves under the original
		// subject. Any other resolution type does nothing and leaves this frame open.
		if (event.getResolutionType() == ConflictResolutionEx.ResolutionType.RENAME
				|| event.getResolutionType() == ConflictResolutionEx.ResolutionType.COPY) {
			if (!checkInputData()) {
				return;
			}
			// The event value is cast to HashMap<String, String>; any other type throws
			// ClassCastException.
			newTitle = ((HashMap<String, String>) event.getValue()).get("localtitle");

			showWaiting(true);
			FixedThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					ChannelProcessor.saveMessageToDo(message.getMessageId(), newTitle, startDatetimeEditor.getModel().getDate(), endDatetimeEditor.getModel().getDate(),
							getAlarmData(), etimeEditor.getValue());
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							close();
						}
					});
				}
			});

		} else if (event.getResolutionType() == ConflictResolutionEx.ResolutionType.MERGE2GROUP) {
			showWaiting(true);
			FixedThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					ChannelProcessor.saveMessageToDo(message.getMessageId(), message.getSubject(), startDatetimeEditor.getModel().getDate(), endDatetimeEditor.getModel()
							.getDate(), getAlarmData(), etimeEditor.getValue());
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							close();
						}
					});
				}
			});
		}
	}

	private int getAlarmData() {
		// The selected index is looked up in dictItems and its code parsed as an int: with sorted
		// codes 0, 5 and 15, index 1 yields 5. With no selection the index is -1 and get throws.
		int timebeforealarm = 0;
		int selectedIndex = cmbAlarm.getSelectedIndex();
		timebeforealarm = Integer.parseInt(dictItems.get(selectedIndex).getCode());
		return timebeforealarm;
	}

	public void showWaiting(boolean show) {
		waiting.setVisible(show);
	}

}
