package com.dordenia.app.timeflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.timeflow.client.util.HistoryRecordManager;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.data.entity.AppProperty;
import com.dordenia.app.timeflow.data.entity.HistoryRecord;
import com.dordenia.app.timeflow.data.entity.TimeFlowFestivals;
import com.dordenia.app.timeflow.service.OriTimeFlowService;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.launch.user.UserHandler;
import com.dordenia.framework.launch.view.StartupDialog;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.stubs.pips.PipsServer;

/**
 * The time flow's service as the client reaches it over the service bus (TimeFlowServiceUtils ->
 * OriTimeFlowService -> DBAccess -> the account's timeflow tables): the search history (T7), the
 * scale the user left (T1) and the festivals of the calendar (T6).
 */
class TimeFlowServiceTest {

    private static PipsServer pips;

    @BeforeAll
    static void localAccount() throws Exception {
        LocalStart.freshMachine();
        pips = LocalStart.startPips();
        StartupDialog dialog = new StartupDialog(16);
        assertTrue(new UserHandler(dialog).handleUser());
        assertNotNull(LocalStart.waitFor(() -> PipsUserManageService.getInstance().getCurrentUser(), 30000));
        dialog.dispose();
        new OriTimeFlowService();
    }

    @AfterAll
    static void stop() {
        pips.stop();
    }

    @Test
    void searchHistoryKeepsEachWordOnceNewestFirstAndTheTenLatest() throws Exception {
        HistoryRecordManager history = HistoryRecordManager.getInstance();
        history.deleteAllHistoryRecord();
        for (int i = 1; i <= 11; i++) {
            history.addHistoryRecord("词" + i);
            Thread.sleep(1100); // the record time is kept to the second
        }
        history.addHistoryRecord("词3"); // searched again: moves to the top, no second record
        history.refreshData(); // as the search box reads it from the tables
        List<String> words = history.getHistoryRecords().stream().map(HistoryRecord::getContent).toList();
        assertEquals(List.of("词3", "词11", "词10", "词9", "词8", "词7", "词6", "词5", "词4", "词2"), words);
        history.deleteHistoryRecord("词11");
        history.refreshData();
        assertEquals(9, history.getHistoryRecords().size());
        assertEquals(9, TimeFlowServiceUtils.getHistoryRecords("1=1").size());
    }

    @Test
    void theScaleIsStoredAndChangedAsAProperty() {
        assertTrue(TimeFlowServiceUtils.setProperty(new AppProperty("timescale", "timescale_month")));
        assertEquals("timescale_month", TimeFlowServiceUtils.getProperty("timescale").getProValue());
        assertTrue(TimeFlowServiceUtils.setProperty(new AppProperty("timescale", "timescale_day")));
        assertEquals("timescale_day", TimeFlowServiceUtils.getProperty("timescale").getProValue());
    }

    @Test
    void theCalendarShowsTheFestivalsOfItsDays() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        List<TimeFlowFestivals> festivals = TimeFlowServiceUtils.getTimeFlowFestivals(day.parse("2025-09-30"),
                day.parse("2025-10-08"));
        // the days after the start and before the end: National Day and the Mid-Autumn Festival
        assertEquals(List.of("2025-10-01", "2025-10-06"), festivals.stream().map(f -> day.format(f.getDate())).toList());
        assertTrue(TimeFlowServiceUtils.isLunarFestival(day.parse("2025-10-06")));
    }
}
