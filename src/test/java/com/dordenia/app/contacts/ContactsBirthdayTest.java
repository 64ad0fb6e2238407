package com.dordenia.app.contacts;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.dordenia.app.contacts.contact.ContactEntityDetailPane;
import com.dordenia.app.contacts.contact.VcardEntityDetailPane;

/**
 * The details of a contact and of a vCard whose birthday is today say 0 days to go, also
 * where the local day began on the UTC day before (east of UTC), not a year.
 */
class ContactsBirthdayTest {

	@Test
	void aBirthdayTodayIsZeroDaysAwayEastOfUtc() throws Exception {
		TimeZone saved = TimeZone.getDefault();
		// east of UTC by less than what is left of the UTC day: local today began yesterday in UTC
		long leftOfUtcDay = 86_400_000L - System.currentTimeMillis() % 86_400_000L;
		int east = (int) Math.max(1, leftOfUtcDay / 60_000 / 2);
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", east / 60, east % 60)));
		try {
			Calendar born = Calendar.getInstance();
			born.set(Calendar.YEAR, 1988);
			born.set(Calendar.HOUR_OF_DAY, 0);
			born.set(Calendar.MINUTE, 0);
			born.set(Calendar.SECOND, 0);
			born.set(Calendar.MILLISECOND, 0);
			Date birthday = born.getTime();
			long[] days = new long[2];
			SwingUtilities.invokeAndWait(() -> {
				try {
					days[0] = daysToBirthday(new ContactEntityDetailPane(), birthday);
					days[1] = daysToBirthday(new VcardEntityDetailPane(), birthday);
				} catch (Exception ex) {
					throw new IllegalStateException(ex);
				}
			});
			String zone = TimeZone.getDefault().getID();
			assertAll(() -> assertEquals(0, days[0], "contact detail, " + zone),
					() -> assertEquals(0, days[1], "vCard detail, " + zone));
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	/** the days the pane writes after the birthday (Contacts_Contact_Detail_Birthday_Post) */
	private static long daysToBirthday(Object pane, Date birthday) throws Exception {
		Method days = pane.getClass().getDeclaredMethod("calculateDayToBirthday", Date.class, boolean.class);
		days.setAccessible(true);
		return (Long) days.invoke(pane, birthday, false);
	}
}
