package com.dordenia.app.timeflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Date;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.service.OriExplorerService;
import com.dordenia.app.timeflow.client.comp.color.SetDefaultColorFrame;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditor;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditorFactory;
import com.dordenia.app.timeflow.client.comp.pane.ImportFrame;
import com.dordenia.app.timeflow.client.comp.pane.ODateWeekEditor;
import com.dordenia.app.timeflow.client.comp.pane.ReportFrame;
import com.dordenia.app.timeflow.client.comp.pane.ReportModel;
import com.dordenia.app.timeflow.client.comp.pane.ReportSelectTimePane;
import com.dordenia.app.timeflow.client.comp.timeview.OTimeAreaContentPanel;
import com.dordenia.app.timeflow.client.util.ReportUtil.ReportType;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.VipUtils;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.app.timeflow.constants.TimeFlowClientConstants;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.app.timeflow.service.OriTimeFlowService;
import com.dordenia.app.timeflow.util.ColorTools;
import com.dordenia.app.vip.view.CounterFrame;
import com.dordenia.framework.cloud.CloudClientUtil;
import com.dordenia.framework.config.service.ParamConfigService;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.launch.DordeniaMain;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.user.constants.CloudUserManageConstants;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.manager.AccessManager;
import com.dordenia.framework.user.manager.VipManager;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.stubs.cloud.CloudServer;
import com.dordenia.stubs.pips.PipsServer;

/**
 * TimeFlow's paid jobs on the started program, for a user whom only this test's call of the cloud
 * stand-in's setVip makes paid: postpone and copy, the Excel report, 导入待办 (the
 * to-dos written to a chosen folder) and the default colours.
 */
class TimeFlowPaidJobsTest {

    private static PipsServer pips;
    private static CloudServer cloud;
    /**
     * Found once in paidUser; cardMenu and the toolbar lookups search inside it.
     */
    private static TimeFlowView view;

    @BeforeAll
    static void paidUser() throws Exception {
        LocalStart.freshMachine();
        pips = LocalStart.startPips();
        // The cloud server listens on the port of the configured cloud URL, so the program's cloud
        // calls reach it.
        int port = URI.create(ParamConfigService.getInstance().getParamConfig(CloudClientUtil.CONFIG_SERVER_URL).getValue()).getPort();
        cloud = new CloudServer(port, null, null);
        cloud.start();
        DordeniaMain.main(new String[0]);
        assertNotNull(LocalStart.waitForDesktop(), "the desktop");
        assertNotNull(LocalStart.waitFor(() -> PipsUserManageService.getInstance().getCurrentUser(), 30000));
        CloudUserManageService service = CloudUserManageService.getInstance();
        // %08d pads the random part to eight digits, so the number always has 11 digits. For
        // example, a random 123000 gives 13700123000.
        String mobile = "137" + String.format("%08d", (long) (Math.random() * 100000000L));
        // The SMS code comes back in the result field and is passed to register.
        String sms = service.sendSms(mobile, CloudUserManageConstants.SMS_TYPE_REG).optString("result");
        DordeniaCloudUser user = new DordeniaCloudUser();
        user.setUserName(mobile);
        user.setMobile(mobile);
        // The same SHA-256 hash of the password is used to register and to log in, so the two
        // calls must agree.
        user.setPassword(DataStoreUtil.encryptStrBySHA256("tf-pass"));
        String userId = service.register(user, sms).optString("result");
        service.loginByMobileToCloud(mobile, DataStoreUtil.encryptStrBySHA256("tf-pass"));
        // The current user is taken from the cloud before the access data is reloaded for that
        // user.
        service.setCurrentUser(service.getCurrentLogonUserFromCloud());
        AccessManager.getInstance().reloadFromCloud();
        new OriTimeFlowService();
        new OriExplorerService(); // the to-do items are the explorer's
        String[] paid = { VipUtils.ID_POSTPONE, VipUtils.ID_COPY, VipUtils.ID_REPORT, VipUtils.ID_EXPORT, VipUtils.ID_DEFAULT_COLOR };
        // Each of the five abilities must read as unpaid before the grant; otherwise setVip would
        // prove nothing.
        for (String ability : paid) {
            assertFalse(VipUtils.hasFuncAccess(ability), ability + " unpaid until the test pays");
        }
        SwingUtilities.invokeAndWait(() -> OAppManager.getInstance().execApplication("OriTimeFlow", null));
        // The application is opened on the event thread, then the test polls until a showing
        // TimeFlowView exists.
        view = LocalStart.waitFor(() -> find(TimeFlowView.class, v -> v.isShowing()), 30000);
        assertNotNull(view, "TimeFlow");
        // unpaid, the card menu's 复制 opens the VIP counter and copies nothing
        cardMenu(toDo("未付费的复制"), TimeFlowClientConstants.EDIT_COPY);
        CounterFrame counter = LocalStart.waitFor(() -> find(CounterFrame.class, f -> f.isShowing()), 30000);
        assertNotNull(counter, "the VIP counter");
        SwingUtilities.invokeAndWait(counter::close);
        // Exactly one card with that title means the unpaid copy made nothing.
        assertEquals(1, TimeFlowServiceUtils.getTimeCardByCondition("title='未付费的复制'").size());
        // The five abilities are granted for 86400000 ms, one day ahead. VipManager and
        // AccessManager then reload so the client sees the grant.
        cloud.setVip(userId, true, System.currentTimeMillis() + 86400000L, paid);
        VipManager.getInstance().reloadFromCloud();
        AccessManager.getInstance().reloadFromCloud();
    }

    @AfterAll
    static void stop() {
        cloud.stop();
        pips.stop();
    }

    /** 延期 by a day from the card's menu in the time line, then 复制 from it */
    @Test
    void aCardIsPostponedByADayThenCopied() throws Exception {
        TimeCard card = toDo("交季度总结");
        cardMenu(card, TimeFlowClientConstants.EDIT_POSTPONE);
        // The postpone choice is the label named oneday, clicked through its mouse listeners.
        click(LocalStart.waitFor(() -> find(JLabel.class, l -> "oneday".equals(l.getName())), 30000));
        // card still holds the start from before the postpone, so the expected start is that value
        // plus 86400000 ms.
        long moved = card.getStart().getTime() + 86400000L;
        assertNotNull(LocalStart.waitFor(() -> TimeFlowServiceUtils.getTimeCardByCondition("isid='" + card.getIsid() + "'")
                .stream().anyMatch(c -> c.getStart().getTime() == moved), 30000), "postponed by a day");

        // A copy makes a second item with the same title, so the distinct isids of cards with that
        // title reach 2.
        cardMenu(card, TimeFlowClientConstants.EDIT_COPY);
        assertNotNull(LocalStart.waitFor(() -> TimeFlowServiceUtils.getTimeCardByCondition("title='交季度总结'").stream()
                .map(TimeCard::getIsid).distinct().count() == 2, 30000), "copied");
    }

    /** 分享 from a card's menu in the time line: the card is no longer drawn as under the pointer */
    @Test
    void aCardSharedFromItsMenuIsNoLongerHovered() throws Exception {
        cardMenu(toDo("分享的待办"), TimeFlowClientConstants.EDIT_SHARE);
        // The share window is taken to be the first showing ONormalFrame.
        ONormalFrame share = LocalStart.waitFor(() -> find(ONormalFrame.class, f -> f.isShowing()), 30000);
        assertNotNull(share, "the share's frame");
        SwingUtilities.invokeAndWait(share::close);
        OTimeAreaContentPanel line = find(view, OTimeAreaContentPanel.class, p -> p.isShowing());
        boolean[] hovered = new boolean[1];
        // read on the event thread, which replaces the line's nodes when it reloads
        SwingUtilities.invokeAndWait(() -> hovered[0] = line.getModel().getNodes().stream().anyMatch(n -> n.isHover()));
        assertFalse(hovered[0], "a card still drawn hovered");
    }

    /** 生成报告 › 周报 › 一般待办 › Excel表格, saved in 工作报告 and read back */
    @Test
    void aWeeksToDosAreWrittenToExcel() throws Exception {
        // The time is cut to whole seconds, so a workbook written in the same second still passes
        // the lastModified check, which on some file systems has only whole-second precision.
        long since = System.currentTimeMillis() / 1000 * 1000;
        toDo("周报甲");
        toDo("周报乙");
        // The toolbar button is found by its action command and clicked through its mouse
        // listeners.
        click(find(view, OToolBarButton.class, b -> "REPORT".equals(b.getActionCommand())));
        ReportFrame report = LocalStart.waitFor(() -> find(ReportFrame.class, f -> f.isShowing()), 30000);
        SwingUtilities.invokeAndWait(() -> report.getBtnNo().doClick()); // the week
        SwingUtilities.invokeAndWait(() -> report.getBtnNo().doClick()); // the to-do groups
        // The export format is chosen by the button whose action command is excel, found inside
        // the report frame.
        SwingUtilities.invokeAndWait(() -> find(report, AbstractButton.class, b -> "excel".equals(b.getActionCommand())).doClick());
        SwingUtilities.invokeAndWait(() -> report.getBtnNo().doClick());
        // The PIPS data folder is walked for any .xlsx file modified since the test began.
        File xlsx = LocalStart.waitFor(() -> Files.walk(new File("target/test-home/pips/data").toPath())
                .map(p -> p.toFile()).filter(f -> f.getName().endsWith(".xlsx") && f.lastModified() >= since).findFirst().orElse(null), 60000);
        assertNotNull(xlsx, "the report's workbook");
        // cells joins every cell of every sheet, so both titles can be found wherever they sit.
        String cells = cells(xlsx);
        assertTrue(cells.contains("周报甲") && cells.contains("周报乙"), cells);
    }

    /** another week typed in 周报, then 月报 and 周报 again: the report is this week's again */
    @Test
    void backOnTheWeekTabTheReportIsThisWeeks() throws Exception {
        ReportModel model = new ReportModel();
        SwingUtilities.invokeAndWait(() -> {
            ReportSelectTimePane pane = new ReportSelectTimePane();
            // A week from 2020 is typed in, then the tabs are switched Month and back to Week
            // before updateModel writes the dates.
            find(pane, ODateWeekEditor.class, e -> true).setText("2020-01-06 ~ 2020-01-12");
            pane.switchTab(ReportType.Month.getValue());
            pane.switchTab(ReportType.Week.getValue());
            pane.updateModel(model);
        });
        // LocalDate.with(DayOfWeek.MONDAY) gives the Monday of the current Monday-to-Sunday week;
        // on a Sunday it goes back six days.
        assertEquals(LocalDate.now().with(DayOfWeek.MONDAY).toString(), new SimpleDateFormat("yyyy-MM-dd").format(model.getStartDate()));
    }

    /** 导入待办 writes the to-dos of the period to the folder chosen in the path window */
    @Test
    void theToDosAreWrittenToTheChosenFolder() throws Exception {
        toDo("导出的待办");
        click(find(view, OToolBarButton.class, b -> "IMPORT".equals(b.getActionCommand())));
        ImportFrame frame = LocalStart.waitFor(() -> find(ImportFrame.class, f -> f.isShowing()), 30000);
        // The yes button of the import frame opens the path window that is found next.
        SwingUtilities.invokeAndWait(() -> frame.getBtnYes().doClick());
        OLocalSelectFilesWindow window = LocalStart.waitFor(() -> find(OLocalSelectFilesWindow.class, w -> w.isShowing()), 30000);
        File dir = Files.createTempDirectory("todo-export").toFile();
        SwingUtilities.invokeAndWait(() -> {
            // The temporary folder is chosen by typing its path into the path combo box before OK.
            window.getPathCombox().setSelectedItem(dir.getPath());
            window.getBtnOK().doClick();
        });
        File xlsx = LocalStart.waitFor(() -> Files.walk(dir.toPath()).map(p -> p.toFile())
                .filter(f -> f.getName().endsWith(".xlsx")).findFirst().orElse(null), 60000);
        assertNotNull(xlsx, "the to-dos' workbook in " + dir);
        // While the workbook is still being written, reading it throws. That returns null, so
        // waitFor tries again.
        assertTrue(LocalStart.waitFor(() -> {
            try {
                return cells(xlsx);
            } catch (Exception stillWritten) {
                return null;
            }
        }, 30000).contains("导出的待办"));
    }

    /** 颜色 in a new to-do's editor, 预设颜色 and 确定: the next new to-do starts in the group's colour */
    @Test
    void aDefaultColourSetInTheFrameIsTheNextNewToDosColour() throws Exception {
        String folder = "1416"; // 待办 in the 新建待办事项 menu, which hands on its folder
        TimeFlowEditor[] editor = new TimeFlowEditor[1];
        SwingUtilities.invokeAndWait(() -> editor[0] = TimeFlowEditorFactory.newProcessEditor(folder));
        // The COLOR toolbar button of the editor opens the default colour frame.
        click(find(editor[0], OToolBarButton.class, b -> "COLOR".equals(b.getActionCommand())));
        SetDefaultColorFrame colours = LocalStart.waitFor(() -> find(SetDefaultColorFrame.class, f -> f.isShowing()), 30000);
        SwingUtilities.invokeAndWait(() -> {
            colours.getBtnYes().doClick();
            colours.getBtnNo().doClick();
            editor[0].close();
        });
        // A second new editor for the same folder is built, and its default colour index is read.
        SwingUtilities.invokeAndWait(() -> editor[0] = TimeFlowEditorFactory.newProcessEditor(folder));
        // The expected index is whatever ColorTools maps the key 1138 to.
        assertEquals((int) ColorTools.getTodoPresetNodeToIndex().get("1138"), editor[0].getPanel().getModel().getDefaultIndex());
    }

    /** a to-do of the folder 1416 an hour from now, as the to-do editor saves it */
    private static TimeCard toDo(String title) {
        InfoSnippet info = TfExplorerProcessor.initInfoSnippet("1416");
        info.setLocaltitle(title);
        // The start is an hour ahead, cut to whole seconds, and the end follows an hour later.
        Date start = new Date(System.currentTimeMillis() / 1000 * 1000 + 3600000L);
        info.getMainstruct().put("localtitle", title);
        info.getMainstruct().put("procstarttime", start);
        info.getMainstruct().put("procendtime", new Date(start.getTime() + 3600000L));
        TimeInfo timeInfo = new TimeInfo();
        timeInfo.setInfoSnippet(info);
        String isid = TimeFlowServiceUtils.addTimeInfo(timeInfo, false);
        // The card is read back from the service, so it carries the id and isid the service gave
        // it.
        return TimeFlowServiceUtils.getTimeCardByCondition("isid='" + isid + "'").get(0);
    }

    /**
     * the card's menu as the pointer opens it: onto a part of the card in the time line that no other card covers
     * (the card under the pointer stays chosen while the pointer is on it), onto its more icon, a click there, then the item
     */
    private static void cardMenu(TimeCard card, String command) throws Exception {
        OTimeAreaContentPanel line = find(view, OTimeAreaContentPanel.class, p -> p.isShowing());
        OMenuItem item = LocalStart.waitFor(() -> {
            // The time line node is matched by its tf id against the card's id. It is null until
            // the card is drawn, which makes this try return null and poll again.
            TimeFlowISNode node = (TimeFlowISNode) line.getModel().getNodes().stream().filter(n -> n instanceof TimeFlowISNode
                    && card.getId().equals(((TimeFlowISNode) n).getTfId())).findFirst().orElse(null);
            Point onto = null;
            Point more = null;
            // Every pixel is scanned, column by column. onto is the first point where
            // fakeChooseElement picks this node, and more is the first point inside the node's
            // more icon.
            for (int x = 0; node != null && x < line.getWidth(); x++) {
                for (int y = 0; y < line.getHeight(); y++) {
                    Point p = new Point(x, y);
                    if (onto == null && line.fakeChooseElement(p) == node) {
                        onto = p;
                    }
                    if (more == null && line.getModel().isMoreIconContainsPoint(node.getLocation(), node.getWidth(), node.getHeight(), p)) {
                        more = p;
                    }
                }
            }
            if (onto == null || more == null) {
                return null;
            }
            Point[] path = { onto, more };
            // On the event thread the pointer moves to onto, then to more, and a button 1 click
            // follows at more.
            SwingUtilities.invokeAndWait(() -> {
                for (Point p : path) {
                    line.dispatchEvent(new MouseEvent(line, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, p.x, p.y, 0, false));
                }
                line.dispatchEvent(new MouseEvent(line, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, path[1].x, path[1].y, 1, false,
                        MouseEvent.BUTTON1));
            });
            // If the menu item with the command is not showing yet, null makes waitFor repeat the
            // whole scan and the pointer moves.
            return find(OMenuItem.class, i -> i.isShowing() && command.equals(i.getActionCommand()));
        }, 30000);
        assertNotNull(item, command + " in the card's menu");
        SwingUtilities.invokeAndWait(() -> {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            item.doClick();
        });
    }

    private static String cells(File xlsx) throws Exception {
        StringBuilder all = new StringBuilder();
        // Every sheet, row and cell is formatted as the workbook shows it and joined with '|'. The
        // try closes the workbook.
        try (XSSFWorkbook book = new XSSFWorkbook(Files.newInputStream(xlsx.toPath()))) {
            DataFormatter format = new DataFormatter();
            book.forEach(sheet -> sheet.forEach(row -> row.forEach(cell -> all.append(format.formatCellValue(cell)).append('|'))));
        }
        return all.toString();
    }

    private static void click(Component c) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // mouseClicked is called directly with the point (1,1), so only mouse listeners react;
            // action listeners and pressed or released handlers are not reached.
            for (MouseListener l : c.getMouseListeners()) {
                l.mouseClicked(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false));
            }
        });
    }

    private static <T extends Component> T find(Class<T> type, Predicate<T> test) {
        // The windows are searched in the order getWindows gives, and the first match wins; the
        // method returns null when nothing matches.
        for (Window w : Window.getWindows()) {
            T found = find(w, type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends Component> T find(Component c, Class<T> type, Predicate<T> test) {
        // A component is tested before its children, so a matching container is returned ahead of
        // any match inside it.
        if (type.isInstance(c) && test.test(type.cast(c))) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
