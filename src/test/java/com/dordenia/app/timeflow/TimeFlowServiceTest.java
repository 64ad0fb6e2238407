/*
 * Drives the time flow service end to end on one local account: the setup starts the stub server,
 * logs a user in and creates the time flow and explorer services, then each test calls
 * TimeFlowServiceUtils or a manager and reads back what was stored. All tests share that account,
 * so each either clears its table first or filters its queries by the ids it made. Listeners are
 * added for one test and removed in a finally block, and the tests that change the default locale
 * restore it the same way.
 */
package com.dordenia.app.timeflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.timeflow.client.util.HistoryRecordManager;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.data.entity.AppProperty;
import com.dordenia.app.timeflow.data.entity.HistoryRecord;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeFlowConfig;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.service.OriExplorerService;
import com.dordenia.app.timeflow.data.entity.TimeFlowFestivals;
import com.dordenia.app.timeflow.event.TimeFlowEvent;
import com.dordenia.app.timeflow.event.TimeFlowListener;
import com.dordenia.app.timeflow.service.core.TimeFlowListenerManager;
import com.dordenia.app.timeflow.service.core.TimeFlowObjectManager1;
import com.dordenia.app.timeflow.service.timer.TimeFlowTimerManager1;
import com.dordenia.app.timeflow.service.OriTimeFlowService;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.timer.data.Timer;
import com.dordenia.framework.timer.service.TimerService;
import com.dordenia.framework.launch.user.UserHandler;
import com.dordenia.framework.launch.view.StartupDialog;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.stubs.pips.PipsServer;

/**
 * The time flow's service as the client reaches it over the service bus (TimeFlowServiceUtils ->
 * OriTimeFlowService -> DBAccess -> the account's timeflow tables): the search history, the
 * scale the user left, the festivals of the calendar and a birthday's reminder rung by the
 * timer.
 */
class TimeFlowServiceTest {

    /**
     * Started once before all tests and stopped once after them.
     */
    private static PipsServer pips;

    @BeforeAll
    static void localAccount() throws Exception {
        LocalStart.freshMachine();
        pips = LocalStart.startPips();
        StartupDialog dialog = new StartupDialog(16);
        // handleUser must report success; the user then appears asynchronously, so the next line
        // polls for up to 30 seconds and a null result fails the setup.
        assertTrue(new UserHandler(dialog).handleUser());
        assertNotNull(LocalStart.waitFor(() -> PipsUserManageService.getInstance().getCurrentUser(), 30000));
        dialog.dispose();
        // Only constructed; the instances are not kept, and the tests reach the service through
        // TimeFlowServiceUtils and the managers.
        new OriTimeFlowService();
        new OriExplorerService(); // the to-do items are the explorer's
    }

    @AfterAll
    static void stop() {
        pips.stop();
    }

    @Test
    void searchHistoryKeepsEachWordOnceNewestFirstAndTheTenLatest() throws Exception {
        HistoryRecordManager history = HistoryRecordManager.getInstance();
        // Starts from an empty table, since other tests share the account.
        history.deleteAllHistoryRecord();
        // Eleven distinct words, one more than the ten the list keeps, so the oldest, 词1, must
        // drop out.
        for (int i = 1; i <= 11; i++) {
            history.addHistoryRecord("词" + i);
            Thread.sleep(1100); // the record time is kept to the second
        }
        history.addHistoryRecord("词3"); // searched again: moves to the top, no second record
        history.refreshData(); // as the search box reads it from the tables
        List<String> words = history.getHistoryRecords().stream().map(HistoryRecord::getContent).toList();
        // Traced: after 词1 to 词11 and then 词3 again, newest first is 词3, then 词11 down to 词4, then
        // 词2; 词1 was the eleventh and is gone, and 词3 does not also appear in its old place.
        assertEquals(List.of("词3", "词11", "词10", "词9", "词8", "词7", "词6", "词5", "词4", "词2"), words);
        history.deleteHistoryRecord("词11");
        history.refreshData();
        // Removing 词11 leaves nine, and the direct query with the always-true condition 1=1 also
        // finds nine, so 词1 was removed from the table, not only from the list.
        assertEquals(9, history.getHistoryRecords().size());
        assertEquals(9, TimeFlowServiceUtils.getHistoryRecords("1=1").size());
    }

    @Test
    void theScaleIsStoredAndChangedAsAProperty() {
        // setProperty returns true on success; the read after the second write returns the new
        // value under the same key.
        assertTrue(TimeFlowServiceUtils.setProperty(new AppProperty("timescale", "timescale_month")));
        assertEquals("timescale_month", TimeFlowServiceUtils.getProperty("timescale").getProValue());
        assertTrue(TimeFlowServiceUtils.setProperty(new AppProperty("timescale", "timescale_day")));
        assertEquals("timescale_day", TimeFlowServiceUtils.getProperty("timescale").getProValue());
    }

    @Test
    void aColourSettingIsStoredThenChangedAndRaisesTheColourEvent() throws Exception {
        // A blocking queue lets the test wait, with a timeout, for events delivered later or on
        // another thread.
        BlockingQueue<TimeFlowEvent> events = new LinkedBlockingQueue<>();
        TimeFlowListener listener = events::add;
        TimeFlowServiceUtils.addTimeFlowListener(listener);
        try {
            // as SetDefaultColorFrame saves it: node id to colour index, under the fixed id
            TimeFlowConfig conf = new TimeFlowConfig();
            conf.setId(TimeFlowConfig.TIMEFLOW_COLOR_ID);
            conf.setStatus("{\"2005\":3}");
            conf.setUpdateTime(new Date());
            assertTrue(TimeFlowServiceUtils.setTimeFlowConfig(conf, 0));
            // The saved config is read back and that copy is changed, so the second save goes
            // through the stored record under the same fixed id.
            conf = TimeFlowServiceUtils.getTimeFlowConfig(TimeFlowConfig.TIMEFLOW_COLOR_ID);
            conf.setStatus("{\"2005\":7}");
            assertTrue(TimeFlowServiceUtils.setTimeFlowConfig(conf, 0));
            assertEquals("{\"2005\":7}", TimeFlowServiceUtils.getTimeFlowConfig(TimeFlowConfig.TIMEFLOW_COLOR_ID).getStatus());
            // Other events may be queued first; each poll waits up to 5 seconds, and the loop
            // drops events until one with id 19 arrives or a poll times out with null.
            TimeFlowEvent event = events.poll(5, TimeUnit.SECONDS);
            while (event != null && event.getEventID() != 19) {
                event = events.poll(5, TimeUnit.SECONDS);
            }
            assertNotNull(event, "the colour change event");
        } finally {
            TimeFlowServiceUtils.removeTimeFlowListener(listener);
        }
    }

    @Test
    void aListenerThatLeavesOnAChangeDoesNotKeepItFromTheNext() throws Exception {
        // as an editor that closes on a change takes itself off the list
        TimeFlowListener leaving = new TimeFlowListener() {
            @Override
            public void timeFlowChanged(TimeFlowEvent event) {
                // Removes itself while it is being notified, so the manager's listener list
                // changes during fireChanged.
                TimeFlowServiceUtils.removeTimeFlowListener(this);
            }
        };
        BlockingQueue<TimeFlowEvent> events = new LinkedBlockingQueue<>();
        TimeFlowListener staying = events::add;
        TimeFlowServiceUtils.addTimeFlowListener(leaving);
        TimeFlowServiceUtils.addTimeFlowListener(staying);
        try {
            // Fired straight on the manager; the size check right after it expects staying to have
            // been notified once already, so the removal above must not skip it.
            TimeFlowListenerManager.getInstance().fireChanged(new TimeFlowEvent(19, TimeFlowConfig.TIMEFLOW_COLOR_ID));
            assertEquals(1, events.size());
        } finally {
            // leaving took itself off during the fire, so only staying is left to remove.
            TimeFlowServiceUtils.removeTimeFlowListener(staying);
        }
    }

    @Test
    void aNewToDoBecomesACardThatIsCompletedAndAnchored() throws Exception {
        // as the to-do editor saves it: an item of the to-do folder 1416 with its start and end
        InfoSnippet info = TfExplorerProcessor.initInfoSnippet("1416");
        info.setLocaltitle("周会准备材料");
        // Three days from now at the current time of day; the end is one hour later, 3600000
        // milliseconds.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, 3);
        Date end = new Date(start.getTimeInMillis() + 3600000L);
        info.getMainstruct().put("localtitle", "周会准备材料");
        info.getMainstruct().put("procstarttime", start.getTime());
        info.getMainstruct().put("procendtime", end);
        TimeInfo timeInfo = new TimeInfo();
        timeInfo.setInfoSnippet(info);
        // addTimeInfo returns the new item's isid, which is the key used below to find its card.
        String isid = TimeFlowServiceUtils.addTimeInfo(timeInfo, false);
        assertNotNull(isid);
        List<TimeCard> cards = TimeFlowServiceUtils.getTimeCardByCondition("isid='" + isid + "'");
        // This item yields exactly one card, with the given title and procstarttime as its start.
        assertEquals(1, cards.size());
        TimeCard card = cards.get(0);
        assertEquals("周会准备材料", card.getTitle());
        assertEquals(start.getTime(), card.getStart());

        // Both setters return true on success; the card is read back by id to see the stored
        // flags, and an unknown id gives false rather than an exception.
        assertTrue(TimeFlowServiceUtils.setCompletedById(card.getId(), true));
        assertTrue(TimeFlowServiceUtils.setAnchorById(card.getId(), true));
        card = TimeFlowServiceUtils.getTimeCardById(card.getId());
        assertTrue(card.getCompleted());
        assertTrue(card.getAnchor());
        assertFalse(TimeFlowServiceUtils.setCompletedById("no-such-card", true));
    }

    @Test
    void aMemorialReadBackFromTheLibraryIsSavedAgainWithItsCycle() throws Exception {
        // as the memorial editor saves it: an item of the memorial folder 1316, repeating every year
        InfoSnippet info = TfExplorerProcessor.initInfoSnippet("1316");
        info.setLocaltitle("结婚纪念日");
        info.getMainstruct().put("localtitle", "结婚纪念日");
        info.getMainstruct().put("commemortime", new SimpleDateFormat("yyyy-MM-dd").parse("2020-05-20"));
        // cycle_type is put as a string while cycle_unit and cycle_frequency are integers.
        info.getMainstruct().put("cycle_type", "8");
        info.getMainstruct().put("cycle_unit", 0);
        info.getMainstruct().put("cycle_frequency", 0);
        info.getMainstruct().put("labeltime", new SimpleDateFormat("yyyy-MM-dd").parse("2020-05-01"));
        TimeInfo timeInfo = new TimeInfo();
        timeInfo.setInfoSnippet(info);
        String isid = TimeFlowServiceUtils.addTimeInfo(timeInfo, false);
        assertNotNull(isid);

        // as a sync that downloads the card again: the item as the library gives it back, renamed
        InfoSnippet stored = TfExplorerProcessor.getInfoSnippet(isid);
        assertTrue(stored.getMainstruct().get("labeltime") instanceof Date, "the time as a date, as the upload reads it");
        stored.setLocaltitle("银婚纪念日");
        stored.getMainstruct().put("localtitle", "银婚纪念日");
        TimeInfo again = new TimeInfo();
        again.setInfoSnippet(stored);
        // updateTimeInfo returns a non-null result on success.
        assertNotNull(TimeFlowServiceUtils.updateTimeInfo(again, false));
        // Sorted by start, so the first card is the earliest one, and the new title must reach it.
        List<TimeCard> cards = TimeFlowServiceUtils.getTimeCardByCondition("isid='" + isid + "' and type = 1 order by starttime");
        assertFalse(cards.isEmpty());
        assertEquals("银婚纪念日", cards.get(0).getTitle());

        // saved once more: the card-making timer is replaced, not doubled, and rings 30 days before
        // the anniversary after the latest card (the one it makes)
        assertNotNull(TimeFlowServiceUtils.updateTimeInfo(again, false));
        // The timer is matched by its content holding the card's pipsid, among the timers of that
        // module id.
        String pipsid = cards.get(0).getPipsid();
        List<Timer> timers = TimerService.getInstance().getTimerByModuleId("a3447940-3682-1350-c354-47e751052")
                .stream().filter(t -> t.getContent().contains(pipsid)).toList();
        // Two saves must leave exactly one such timer.
        assertEquals(1, timers.size());
        // Expected ring time: the start of the latest card plus one year, minus 30 days; a latest
        // card on the 20th of May gives the 20th of April of the year after.
        Calendar next = Calendar.getInstance();
        next.setTime(cards.get(cards.size() - 1).getStart());
        next.add(Calendar.YEAR, 1);
        next.add(Calendar.DATE, -30);
        assertEquals(next.getTime(), timers.get(0).getWishNotifyTime());
    }

    @Test
    void theCalendarShowsTheFestivalsOfItsDays() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        List<TimeFlowFestivals> festivals = TimeFlowServiceUtils.getTimeFlowFestivals(day.parse("2025-09-30"),
                day.parse("2025-10-08"));
        // the days after the start and before the end: National Day and the Mid-Autumn Festival
        assertEquals(List.of("2025-10-01", "2025-10-06"), festivals.stream().map(f -> day.format(f.getDate())).toList());
        // The 6th of October 2025 is the Mid-Autumn Festival, fixed by the lunar calendar, so the
        // check is true.
        assertTrue(TimeFlowServiceUtils.isLunarFestival(day.parse("2025-10-06")));
    }

    @Test
    void aBirthdayWithinTheMonthGetsNextYearsCardAndAReminderFromTheTimer() throws Exception {
        TimeFlowServiceUtils.init(); // as the desktop's start does: the timer's listener of the time flow
        BlockingQueue<TimeFlowEvent> events = new LinkedBlockingQueue<>();
        TimeFlowListener listener = events::add;
        TimeFlowServiceUtils.addTimeFlowListener(listener);
        try {
            Calendar start = Calendar.getInstance();
            // Start is today's midnight, so the stored start and the expected next start compare
            // exactly, with no milliseconds left over.
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            // Going back a year and then forward 20 days puts the card's own date in the past
            // while its yearly repeat lands ahead.
            start.add(Calendar.YEAR, -1);
            start.add(Calendar.DATE, 20); // the birthday comes again in 20 days
            // Built by hand and saved straight through the object manager, with start, end and
            // info start all at that one midnight.
            TimeCard card = new TimeCard();
            card.setId("card-birthday");
            card.setIsid("is-birthday");
            card.setPipsid("pips-birthday");
            card.setType(1);
            card.setTitle("妈妈生日");
            card.setInfocat("[1][2002]");
            card.setCalendarType("0");
            card.setStart(start.getTime());
            card.setEnd(start.getTime());
            card.setInfoStart(start.getTime());
            card.setStartTimeType(1);
            card.setEndTimeType(1);
            assertTrue(TimeFlowObjectManager1.getInstance().saveTimeCards(List.of(card)));

            // the reminder is due 30 days before the next birthday, ten days ago: it rings at once
            assertFalse(TimeFlowTimerManager1.getInstance().registerCycleTimer(card).isEmpty());
            TimeFlowEvent event = events.poll(10, TimeUnit.SECONDS);
            assertNotNull(event, "the timer rang");
            // The ring arrives as event id 1, carrying the card's isid as its data.
            assertEquals(1, event.getEventID());
            assertEquals("is-birthday", event.getData());

            List<TimeCard> cards = TimeFlowServiceUtils.getTimeCardByCondition("pipsid='pips-birthday' order by starttime");
            // Two cards now share the pipsid: the saved one and the one made for the next date,
            // which sorts second by start.
            assertEquals(2, cards.size());
            Calendar next = (Calendar) start.clone();
            next.add(Calendar.YEAR, 1);
            assertEquals(next.getTime(), cards.get(1).getStart());
            // The ring also leaves a notify record under that pipsid.
            assertFalse(TimeFlowServiceUtils.getNotifyRecordByCondition("pipsid='pips-birthday'").isEmpty());
        } finally {
            TimeFlowServiceUtils.removeTimeFlowListener(listener);
        }
    }

    @Test
    void aWeekBasedFestivalIsFoundWhereTheWeekStartsOnMonday() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a user whose week starts on Monday
        try {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            // A range from the 10th to the 12th of May 2025, so only the 11th lies inside it.
            List<TimeFlowFestivals> festivals = TimeFlowServiceUtils.getTimeFlowFestivals(day.parse("2025-05-10"),
                    day.parse("2025-05-12"));
            // Mother's Day, the second Sunday of May
            assertEquals(List.of("2025-05-11"), festivals.stream().map(f -> day.format(f.getDate())).toList());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
