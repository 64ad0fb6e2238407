/*
 * A read-only field showing a 24-hour HH:mm time. The Date in time is the source, and the text is
 * always formatted from it. Clicking the field opens a fresh popup of hour and minute lists;
 * confirming a changed choice writes it back through setTime and notifies the ChangeListeners. The
 * public setTime updates silently, so listeners hear only about choices confirmed in the popup.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

/**
 * 时间输入框（24小时制）
 *
 */
public class OTimeField extends OTextField {
	private UIAdapterUtil adapter;

	private int space;

	/**
	 * One format shared by every instance. Parsing accepts single digits, so "9:5" reads as 09:05.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

	/**
	 * Only the hour and minute of this value are shown or selected.
	 */
	private Date time;

	private TimePopupMenu timePopup;

	private List<ChangeListener> listeners = new ArrayList<ChangeListener>();

	public OTimeField() {
		time = new Date();
		init();
	}

	public OTimeField(String time) {
		// A blank or unparsable string leaves time null; the error is logged and the field shows
		// empty text.
		if (time != null && !time.trim().isEmpty()) {
			try {
				Date date = sdf.parse(time);
				if (date != null) {
					this.time = date;
				}
			} catch (Throwable ex) {
				OriLog.getLogger(OTimeField.class).error(OriLog.logStack(ex));
			}
		}
		init();
	}

	private void init() {
		listeners = new ArrayList<ChangeListener>();

		// The field is not editable or focusable, so it acts only as a trigger, and the Handler
		// opens the popup only when it is not editable.
		setEditable(false);
		setFocusable(false);
		getModel().setCanEdited(false);
		adapter = UIAdapterUtil.getInstance();
		space = adapter.getGlobalBaseSize("SPACING");

		setText(time != null ? sdf.format(time) : "");
		addMouseListener(new Handler());
	}

	public void setTime(String time) {
		setTime(time, false);
	}

	private void setTime(String time, boolean fireEvent) {
		// Invalid input is logged and leaves the old time and text unchanged.
		if (time != null && !time.trim().isEmpty()) {
			try {
				Date date = sdf.parse(time);
				if (date != null) {
					this.time = date;
					setText(sdf.format(this.time));
					revalidate();
					repaint();
					if (fireEvent) {
						fireChangeEvent(new ChangeEvent(this));
					}
				}
			} catch (Throwable ex) {
				OriLog.getLogger(OTimeField.class).error(OriLog.logStack(ex));
			}
		}
	}

	public String getTime() {
		if (time != null) {
			return sdf.format(time);
		}
		// Null only when no valid time was ever set.
		return null;
	}

	protected void fireChangeEvent(ChangeEvent e) {
		if (listeners != null && !listeners.isEmpty()) {
			for (ChangeListener l : listeners) {
				l.stateChanged(e);
			}
		}
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

	class Handler extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			if (!isEnabled() || e.isMetaDown())
				return;

			if (!isEditable()) {
				// Each click builds a new popup, hiding any previous one, so its selection always
				// reflects the current time. Example: a spacing of 4 gives a 120 by 200 popup.
				if (timePopup == null) {
					timePopup = new TimePopupMenu();
					timePopup.setPopupSize(space * 30, space * 50);
					timePopup.setSelection(time);
					timePopup.show(OTimeField.this, 0, getHeight());
				}
				else {
					timePopup.setVisible(false);
					timePopup = new TimePopupMenu();
					timePopup.setPopupSize(space * 30, space * 50);
					timePopup.setSelection(time);
					timePopup.show(OTimeField.this, 0, getHeight());
				}
			}
		}
	}

	class TimePopupMenu extends OPopupMenu implements ListSelectionListener, ActionListener {
		private JLabel hourLabel;
		private JLabel minuteLabel;

		private JList hourList;
		private JList minuteList;

		private OButtonEx btnYes;
		private OButtonEx btnNo;

		private Integer hFields;
		private Integer mFields;

		public TimePopupMenu() {
			// Two equal columns hold the labels, the lists and the buttons in three rows, with a
			// gap of one spacing unit between the lists and the buttons.
			setLayout(new MigLayout("insets 0", "[50%][50%,grow]", "[][]" + space + "[]"));
			init();
		}

		private void init() {
			Font font = adapter.getGlobalFont("DESCRIPTION_FONT");
			hourLabel = new JLabel(adapter.getLocalString("TimeField_Info_HourTip"));
			hourLabel.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
			minuteLabel = new JLabel(adapter.getLocalString("TimeField_Info_MinuteTip"));
			minuteLabel.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));

			btnYes = new OButtonEx();
			btnYes.setText(adapter.getGlobalString("Global_Button_Ok"));
			btnYes.setActionCommand("YES");
			btnYes.setFont(font);
			btnYes.setMinimumSize(new Dimension(btnYes.getDefaultSize().width / 2, btnYes
					.getDefaultSize().height * 2 / 3));
			btnYes.addActionListener(this);

			btnNo = new OButtonEx();
			btnNo.setText(adapter.getGlobalString("Global_Button_Cancel"));
			btnNo.setActionCommand("NO");
			btnNo.setFont(font);
			btnNo.setMinimumSize(new Dimension(btnNo.getDefaultSize().width / 2, btnNo
					.getDefaultSize().height * 2 / 3));
			btnNo.addActionListener(this);

			// Each index equals its value, so setSelectedIndex(hour) selects that hour.
			Integer[] hourArr = new Integer[24];
			for (int i = 0; i < hourArr.length; i++)
				hourArr[i] = i;

			Integer[] minuteArr = new Integer[60];
			for (int i = 0; i < minuteArr.length; i++)
				minuteArr[i] = i;

			// One centred renderer is shared by both lists.
			DefaultListCellRenderer renderer = new DefaultListCellRenderer();
			renderer.setHorizontalAlignment(JLabel.CENTER);

			hourList = new JList<Integer>(hourArr);
			hourList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			hourList.setFont(font);
			hourList.setBorder(null);
			hourList.setCellRenderer(renderer);

			minuteList = new JList<Integer>(minuteArr);
			minuteList.setFont(font);
			minuteList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			minuteList.setBorder(null);
			minuteList.setCellRenderer(renderer);

			JScrollPane hourScrollPane = new JScrollPane(hourList);
			hourScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			hourScrollPane.setVerticalScrollBar(new OScrollBar(SwingConstants.VERTICAL, Color.GRAY));
			hourScrollPane.setBorder(null);

			JScrollPane minuteScrollPane = new JScrollPane(minuteList);
			minuteScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			minuteScrollPane.setVerticalScrollBar(new OScrollBar(SwingConstants.VERTICAL,
					Color.GRAY));
			minuteScrollPane.setBorder(null);

			add(hourLabel, "cell 0 0,center");
			add(minuteLabel, "cell 1 0,center");
			add(hourScrollPane, "cell 0 1,grow");
			add(minuteScrollPane, "cell 1 1,grow");
			add(btnYes, "cell 0 2,center");
			add(btnNo, "cell 1 2,center");

			hourList.addListSelectionListener(this);
			minuteList.addListSelectionListener(this);
		}

		public void setSelection(Date time) {
			if (time != null) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(time);
				// Both fields are stored before selecting, so the valueChanged calls those
				// selections trigger compare against the new starting time. With a null time
				// nothing is selected and confirming only closes the popup.
				hFields = calendar.get(Calendar.HOUR_OF_DAY);
				mFields = calendar.get(Calendar.MINUTE);
				hourList.setSelectedIndex(hFields);
				hourList.ensureIndexIsVisible(hFields);
				minuteList.setSelectedIndex(mFields);
				minuteList.ensureIndexIsVisible(mFields);
				btnYes.setEnabled(false);
			}
		}

		@Override
		public void valueChanged(ListSelectionEvent e) {
			// OK is enabled only when both lists have a selection that differs from the starting
			// time. Example: start at 09:30 and pick 10, and OK is enabled; pick 9 again, and it
			// is disabled.
			if (hourList != null && minuteList != null) {
				Object hourValue = hourList.getSelectedValue();
				Object minuteValue = minuteList.getSelectedValue();
				if (hourValue != null && hourValue instanceof Integer && minuteValue != null
						&& minuteValue instanceof Integer) {
					if (((Integer) hourValue).equals(hFields)
							&& ((Integer) minuteValue).equals(mFields)) {
						btnYes.setEnabled(false);
					}
					else {
						btnYes.setEnabled(true);
					}
				}
				else {
					btnYes.setEnabled(false);
				}
			}
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			String cmd = e.getActionCommand();
			if ("YES".equals(cmd)) {
				if (hourList != null && minuteList != null) {
					Object hourValue = hourList.getSelectedValue();
					Object minuteValue = minuteList.getSelectedValue();
					if (hourValue != null && hourValue instanceof Integer && minuteValue != null
							&& minuteValue instanceof Integer) {
						hFields = (Integer) hourValue;
						mFields = (Integer) minuteValue;
						// Builds strings such as "9:5", which the HH:mm format parses as 09:05;
						// passing true makes this the only path that fires the change event.
						OTimeField.this.setTime(hFields + ":" + mFields, true);
					}
				}
				// The popup closes after OK even when no complete selection was made.
				setVisible(false);
			}
			else if ("NO".equals(cmd)) {
				setVisible(false);
			}
		}
	}
}
