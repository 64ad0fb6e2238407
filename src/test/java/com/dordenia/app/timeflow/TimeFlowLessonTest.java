/*
 * Integration tests that reset the local machine, start its PIPS server, log a local user in once
 * and start the explorer and time flow services, then save timetables and check what becomes of
 * them. The helpers timetable, nextMonday and lessonCards work together: timetable saves an item
 * whose one lesson falls on the Wednesday of weeks one and two at lessons one and two, starting
 * from the Monday nextMonday gives. lessonCards then polls until at least two of that item's cards
 * exist. Every test shares the one service setup from localAccount, so each timetable gets its own
 * name, and its lesson time's id is built from that name.
 */
package com.dordenia.app.timeflow;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.service.OriExplorerService;
import com.dordenia.app.explorer.widget.basic.model.Lesson;
import com.dordenia.app.explorer.widget.basic.model.LessonTime;
import com.dordenia.app.explorer.widget.basic.model.SchoolTime;
import com.dordenia.app.explorer.widget.basic.model.SchoolTimeTable;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.mainstruct.comp.CycleEditTfEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OLessonGroupEditor;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowListConfig;
import com.dordenia.app.timeflow.client.comp.list.TimeFlowListUtil;
import com.dordenia.app.timeflow.client.comp.search.TimeFlowSearchModel;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.util.ViewItemConvertor;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.app.timeflow.service.OriTimeFlowService;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.launch.user.UserHandler;
import com.dordenia.framework.launch.view.StartupDialog;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.stubs.pips.PipsServer;

/**
 * The lesson: a timetable saved in the timetables' folder 1584, as the lesson editor (新建课程表) writes it,
 * becomes the time flow's lesson cards, one a week of each lesson time, from its timetable's lesson times.
 */
class TimeFlowLessonTest {

    /**
     * Started in localAccount and stopped in stop, so every test in the class runs against the
     * same server.
     */
    private static PipsServer pips;

    @BeforeAll
    static void localAccount() throws Exception {
        // The order matters: the machine is reset, the server is started, and only then is the
        // user handled through the startup dialog.
        LocalStart.freshMachine();
        pips = LocalStart.startPips();
        StartupDialog dialog = new StartupDialog(16);
        // The dialog only serves UserHandler. It is disposed once a current user has appeared, and
        // assertNotNull fails the whole class if none appears within the 30000 ms given to
        // waitFor.
        assertTrue(new UserHandler(dialog).handleUser());
        assertNotNull(LocalStart.waitFor(() -> PipsUserManageService.getInstance().getCurrentUser(), 30000));
        dialog.dispose();
        // Both services are built for their side effects; neither instance is kept.
        new OriExplorerService();
        new OriTimeFlowService(); // after the explorer's service: it listens to the explorer's items
    }

    @AfterAll
    static void stop() {
        pips.stop();
    }

    @Test
    void aTimetableSavedInTheLessonFolderGivesAWeeklyCardOfEachLesson() throws Exception {
        Calendar monday = nextMonday();
        List<TimeCard> cards = lessonCards(timetable("高一课程表", "数学", monday));
        assertEquals(2, cards.size());
        Calendar expected = (Calendar) monday.clone();
        // The lesson weekday "3" lands on the Wednesday, which is the Monday plus two days.
        expected.add(Calendar.DATE, 2);
        // Lesson 1 starts at 08:00; nextMonday has already zeroed the minutes, seconds and
        // milliseconds.
        expected.set(Calendar.HOUR_OF_DAY, 8);
        for (TimeCard card : cards) {
            assertEquals("数学", card.getTitle());
            assertEquals(expected.getTime(), card.getStart());
            // One card covers both lesson indexes 1 and 2. It runs from the first period's 08:00
            // to the second period's 09:40, which is 100 minutes.
            assertEquals(expected.getTimeInMillis() + 100 * 60000L, card.getEnd().getTime()); // to 09:40
            // The week 2 card is expected exactly seven days after the week 1 card.
            expected.add(Calendar.DATE, 7);
        }
    }

    /**
     * 完成, then 取消完成, from the search list: it groups a lesson's cards newest first, its card shows the group's
     * last, the earliest, and the group is what the list's menu hands to the controller
     */
    @Test
    void theSearchListsCompletedActsOnTheCardItShows() throws Exception {
        List<TimeCard> cards = lessonCards(timetable("高二课程表", "物理", nextMonday()));
        // Only this lesson's two cards are converted, so get(0) is the group holding both of them.
        TimeFlowISNode[] group = TimeFlowListUtil.transferData(ViewItemConvertor.convertCardData(cards), true).get(0);
        TimeFlowView[] view = new TimeFlowView[1];
        // The view is built on the event thread, and the one-slot array carries it out of the
        // lambda.
        SwingUtilities.invokeAndWait(() -> view[0] = new TimeFlowView());
        // lessonCards orders by start time, so index 0 is the earliest card, the one the group
        // shows.
        String shown = cards.get(0).getId();
        view[0].getMainController().actionPerformed(new ActionEvent(group, 1, "completed"));
        // The supplier returns the id only once the card reads as completed, and null until then,
        // so waitFor keeps polling for up to 20000 ms.
        assertNotNull(LocalStart.waitFor(() -> TimeFlowServiceUtils.getTimeCardById(shown).getCompleted() ? shown : null, 20000), "the card shown completed");
        // Only the shown card changes; the week 2 card stays open.
        assertFalse(TimeFlowServiceUtils.getTimeCardById(cards.get(1).getId()).getCompleted(), "the next week's card");
        view[0].getMainController().actionPerformed(new ActionEvent(group, 1, "uncompleted"));
        // The condition is inverted here: the id comes back once completed reads false again.
        assertNotNull(LocalStart.waitFor(() -> TimeFlowServiceUtils.getTimeCardById(shown).getCompleted() ? null : shown, 20000), "and open again");
    }

    /**
     * the term's weeks (学期周数) lowered under a lesson's last week, as the timetable's editor hands them to its
     * lessons: the weeks past the term go, and the lessons' editor is dirty, so the shorter lesson is saved
     */
    @Test
    void fewerTermWeeksTrimALessonAndMarkItChanged() throws Exception {
        // This lesson time is never saved. Only the editor sees it, and the assertions read the
        // same object afterwards.
        LessonTime time = new LessonTime(); // Wednesdays of weeks 1 to 4
        time.setId("lt-trim");
        time.setSchoolTimeTableId("stt-1");
        time.setLessonWeeks(new int[] { 1, 2, 3, 4 });
        time.setLessonWeekIndex("3");
        time.setLessonIndex(new int[] { 1, 2 });
        Lesson lesson = new Lesson();
        lesson.setId("l-trim");
        lesson.setLocalTitle("化学");
        lesson.setLessonTimes(new ArrayList<>(List.of(time)));
        // These are the keys setValue reads: the lessons, an empty timetable list, the lesson
        // count and a term of 4 weeks.
        HashMap<String, Object> value = new HashMap<>();
        value.put("lessons", new ArrayList<>(List.of(lesson)));
        value.put("schooltimetables", new ArrayList<SchoolTimeTable>());
        value.put("maxlessonnum", 8);
        value.put("schoolweeknum", 4);
        OLessonGroupEditor[] lessons = new OLessonGroupEditor[1];
        SwingUtilities.invokeAndWait(() -> {
            lessons[0] = new OLessonGroupEditor();
            lessons[0].setValue(value);
            // Clearing after setValue means the only thing that can make the editor dirty
            // afterwards is setSchoolWeekNum.
            lessons[0].clearDirty();
            lessons[0].setSchoolWeekNum(2);
        });
        // The editor changed the LessonTime object in place: lowering the term from 4 weeks to 2
        // drops weeks 3 and 4.
        assertArrayEquals(new int[] { 1, 2 }, time.getLessonWeeks());
        assertTrue(lessons[0].isDirty(), "the trimmed lesson is to be saved");
    }

    /** a custom weekly cycle (自定义周循环) saved with no weekday left opens again in the cycle editor */
    @Test
    void aWeeklyCycleWithNoWeekdayOpensAgain() throws Exception {
        JSONObject saved = new JSONObject("{\"cycleid\":10,\"cycleendtime\":0,\"cycletype\":{\"selection\":\"\"}}");
        CycleEditTfEditor[] cycle = new CycleEditTfEditor[1];
        SwingUtilities.invokeAndWait(() -> {
            cycle[0] = new CycleEditTfEditor();
            cycle[0].setValue(saved);
        });
        // The editor gives back a JSONObject that still carries cycleid 10 after loading the saved
        // cycle.
        assertEquals(10, ((JSONObject) cycle[0].getValue()).optInt("cycleid"));
    }

    /** 查询 under 全部 (All) by the name of the one who shared an item with us: the item's cards are found */
    @Test
    void searchingAllByTheSharersNameFindsTheItem() throws Exception {
        String isid = timetable("高三课程表", "历史", nextMonday());
        // The test waits for the item's cards first, so the search has cards to find.
        lessonCards(isid);
        ShareRecord share = new ShareRecord();
        share.setPersonname("周老师");
        share.setSharechannel("邮件");
        share.setLabeltime(new Date());
        // The share record names the sharer whose name the search uses below.
        assertTrue(OISEditorProcessor.addIsShareRecord(isid, share));
        // The list config has no list functions, applies to Search, and sorts by start time,
        // newest first.
        TimeFlowSearchModel search = new TimeFlowSearchModel(new TimeFlowListConfig(new TimeFlowListConfig.FunctionEnum[] {
                TimeFlowListConfig.FunctionEnum.None }, true, TimeFlowListConfig.ApplyEnum.Search, TimeFlowUtils.createComparator("start_desc")));
        search.setSearchData(TimeFlowSearchModel.ALL, "周老师");
        // getSearchData yields arrays of nodes; they are flattened, and the check passes once any
        // node carries the item's id. It is polled because the result can arrive later.
        assertNotNull(LocalStart.waitFor(() -> search.getSearchData().stream().flatMap(Arrays::stream)
                .anyMatch(node -> isid.equals(node.getId())) ? isid : null, 20000), "the shared item's cards");
    }

    private static Calendar nextMonday() {
        // The time is cut to midnight, and the loop always moves at least one day. On a Monday
        // this therefore returns the following Monday, seven days on, never today.
        Calendar monday = Calendar.getInstance(); // the term starts next Monday
        monday.set(Calendar.HOUR_OF_DAY, 0);
        monday.set(Calendar.MINUTE, 0);
        monday.set(Calendar.SECOND, 0);
        monday.set(Calendar.MILLISECOND, 0);
        do {
            monday.add(Calendar.DATE, 1);
        } while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
        return monday;
    }

    /** a timetable of one lesson, as the lesson editor (新建课程表) saves it in the folder 1584; its item's id */
    private static String timetable(String name, String lessonTitle, Calendar monday) throws Exception {
        // There are two periods, 08:00 to 08:45 and 08:55 to 09:40, each matching the 45 lesson
        // minutes set on the table.
        SchoolTime first = new SchoolTime();
        first.setLessonIndex(1);
        first.setStartTime("08:00");
        first.setEndTime("08:45");
        SchoolTime second = new SchoolTime();
        second.setLessonIndex(2);
        second.setStartTime("08:55");
        second.setEndTime("09:40");
        SchoolTimeTable table = new SchoolTimeTable();
        // The lesson time refers to the table by this id through setSchoolTimeTableId, so the two
        // strings must match.
        table.setId("stt-1");
        table.setTimeTableName("作息一");
        table.setLessonMinutes(45);
        table.setSchoolTimes(List.of(first, second));
        LessonTime time = new LessonTime(); // Wednesdays of weeks 1 and 2, lessons 1 to 2
        time.setId("lt-" + name); // its cards' ids come from it
        time.setSchoolTimeTableId("stt-1");
        time.setLessonWeeks(new int[] { 1, 2 });
        time.setLessonWeekIndex("3");
        time.setLessonIndex(new int[] { 1, 2 });
        Lesson lesson = new Lesson();
        lesson.setId("l-1");
        lesson.setLocalTitle(lessonTitle);
        // The title of the lesson becomes the cards' title, as the first test checks.
        lesson.setLessonTimes(List.of(time));

        InfoSnippet info = TfExplorerProcessor.initInfoSnippet("1584");
        // The check reads the infocat string that initInfoSnippet put into the mainstruct.
        assertTrue(((String) info.getMainstruct().get("infocat")).contains("[1583]"), "a lesson's category");
        info.setLocaltitle(name);
        info.getMainstruct().put("localtitle", name);
        // This Monday is where week 1 starts. A term of 2 weeks covers both lesson weeks, so two
        // cards are expected.
        info.getMainstruct().put("procstarttime", monday.getTime());
        info.getMainstruct().put("schoolweeknum", 2);
        info.getMainstruct().put("maxlessonnum", 8);
        // OISEditorTool turns the model objects into mainstruct form; the lesson conversion also
        // takes the item itself.
        info.getMainstruct().put("schooltimetable", OISEditorTool.transSchoolTimeTablesTotruct(List.of(table)));
        info.getMainstruct().put("lessons", OISEditorTool.transLessonsToStruct(info, List.of(lesson)));
        // The id is returned as soon as the item is saved, and its cards appear later, which is
        // why lessonCards polls.
        String isid = OISEditorProcessor.createInfoSnippet(info);
        assertNotNull(isid);
        return isid;
    }

    /** the item's lesson cards, earliest first */
    private static List<TimeCard> lessonCards(String isid) throws Exception {
        List<TimeCard> cards = LocalStart.waitFor(() -> {
            // Ordering by start time gives the earliest card first, which the first two tests rely
            // on.
            List<TimeCard> found = TimeFlowServiceUtils.getTimeCardByCondition("isid='" + isid + "' and type=5 order by starttime");
            // A null or a list of fewer than two cards sends waitFor on polling, because every
            // timetable here yields two cards.
            return found == null || found.size() < 2 ? null : found;
        }, 20000);
        assertNotNull(cards, "the lesson cards");
        return cards;
    }
}
