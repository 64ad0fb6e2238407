package com.dordenia.framework.widget.basic.datetime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.dordenia.framework.internalframe.util.PrivateUtil;
import com.dordenia.framework.widget.basic.ODatetimeEditor;


/**
 * A date and time picker bounded by a start and an end offers the bounds' own days and hours and
 * nothing outside them.
 */
class ODatetimePickerModelTest {

	private static Date at(int day, int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(2026, Calendar.MARCH, day, hour, minute);
		return cal.getTime();
	}

	private static ODatetimePickerModel picker(Date shown, Date start, Date end) {
		ODatetimePickerModel model = new ODatetimePickerModel(ODatetimePickerModel.DateTimePickerStyle.DATETIME, shown,
				OTimePicker.MinuteInterval.One);
		model.setStartDate(start);
		model.setEndDate(end);
		return model;
	}

	/** with both bounds in one month, the end's day stays selectable at a later time of day. */
	@Test
	void theEndDayOfARangeInOneMonthIsSelectable() {
		ODatetimePickerModel model = picker(at(10, 12, 0), at(2, 9, 0), at(20, 8, 0));
		assertTrue(model.isValidDay(at(20, 12, 0)));
		assertFalse(model.isValidDay(at(21, 12, 0)));
	}

	/** an hour a week before the start, on the same weekday, is out of range. */
	@Test
	void anHourOnTheStartsWeekdayAWeekEarlierIsOutOfRange() {
		ODatetimePickerModel model = picker(at(10, 12, 0), at(10, 9, 0), at(20, 8, 0));
		assertTrue(model.isValidHour(at(10, 9, 30)));
		assertFalse(model.isValidHour(at(3, 9, 30)));
	}

	/** opening an editor's picker a second time adds no second close listener to its popup */
	@Test
	void reopeningThePickerKeepsOneCloseListener() throws Exception {
		ODatetimeEditor editor = new ODatetimeEditor(at(10, 12, 0));
		JFrame frame = new JFrame();
		Field popup = ODatetimeEditor.class.getDeclaredField("popup");
		popup.setAccessible(true);
		int[] listeners = new int[2];
		try {
			SwingUtilities.invokeAndWait(() -> {
				frame.add(editor);
				frame.setSize(300, 100);
				frame.setVisible(true);
				for (int i = 0; i < 2; i++) {
					PrivateUtil.invoke(editor, "createDateChooser", new Class<?>[] { Point.class, ODatetimePickerModel.DateTimePickerStyle.class },
							new Object[] { new Point(0, 20), ODatetimePickerModel.DateTimePickerStyle.DATETIME });
					try {
						listeners[i] = ((JPopupMenu) popup.get(editor)).getPopupMenuListeners().length;
					} catch (IllegalAccessException ex) {
						throw new IllegalStateException(ex);
					}
				}
			});
			assertEquals(listeners[0], listeners[1]);
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}
}
