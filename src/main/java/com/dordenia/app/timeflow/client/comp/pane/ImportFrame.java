/*
 * Builds a two-step wizard inside an internal frame that writes TimeFlow time cards and their
 * linked notes into a report file, plus one archive per note, under a folder the user picks. The
 * constructor shows the time-selection pane. Its Yes button copies the user's choices into the
 * shared ImportModel and opens a path-picker window, which hides this frame. Picking a path
 * creates a unique dated folder and runs createImportFile on a pool thread while the waiting pane
 * is shown. The importSucceeded flag then decides, on the Swing event thread, whether the success
 * pane or the selection pane comes back. The operate field ties the picker's closing to going back
 * or going on, so that only a plain cancel closes this frame.
 */
package com.dordenia.app.timeflow.client.comp.pane;

import com.dordenia.app.explorer.data.constant.SysCallType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.util.ReportUtil;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.controller.OLocalFileTreeFilter;
import com.dordenia.framework.widget.basic.controller.OLocalFileTreeFilterImpl;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowEvent;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowListener;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OFileListPhoneFilter;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import net.miginfocom.swing.MigLayout;

/**
 * 绘制导入页面.
 *
 */
public class ImportFrame extends ONormalFrame implements ActionListener {

    /**
     * Shared source of the localized strings, sizes, fonts, colors and images used throughout,
     * including the space value used in the success pane's layout gaps.
     */
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    /**
     * 间距.
     */
    private int space = adapter.getGlobalBaseSize("SPACING");
    /**
     * 本地生成报告的框体.
     */
    private OLocalSelectFilesWindow localFileWindow;
    /**
     * 上一步按钮.
     */
    private OButtonEx btnLast;
    /**
     * 等待窗口.
     */
    private OWaiting waiting;
    /**
     * 时间选择Panel.
     */
    private ImportSelectTimePane selectPane;
    /**
     * 完成创建Panel.
     */
    private ImportSucceedPane succeedPane;
    /**
     * Pane容器.
     */
    private JPanel container;
    /**
     * 当前Panel.
     */
    private JPanel currentPane;
    /**
     * 导入统一请求模型.
     */
    private ImportModel model;
    /**
     * 本地报告框体，0则执行取消操作，1则执行上一步操作，2则执行导入.
     */
    private int operate;
    /**
     * 最近一次导入是否成功完成.
     */
    private volatile boolean importSucceeded;

    /**
     * 新建导入框体.
     */
    public ImportFrame() {
        super("", "TimeFlowFrame", true, new boolean[]{true, false, true});
        setTitle(adapter.getLocalString("TimeFlow_View_Toolbar_TodoImport"));
        setFrameIcon(new ImageIcon(adapter.getLocalImage("/timeflow/toolbar/importframeicon.png")));
        setIconifiable(false);
        setMaximizable(false);
        setSize(adapter.getLocalBaseSize("TF_REPORT_FRAME_WIDTH"), adapter.getLocalBaseSize("TF_REPORT_FRAME_HEIGHT"));
        // Created once and reused as a pane: updatePane shows it during work, and updateFunction
        // recognizes it as an OWaiting and disables closing while the import runs.
        waiting = new OWaiting(adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Report"));
        model = new ImportModel();
        // Runs only after model and waiting exist; it makes the selection pane current, so the
        // first Yes click passes the currentPane check in actionPerformed.
        init();
        // The "Yes" command is what actionPerformed matches to start choosing a path.
        getBtnYes().setActionCommand("Yes");
        getBtnYes().addActionListener(this);
    }

    /**
     * 初始化Panel.
     */
    private void init() {
        // The single work area; updatePane swaps its one child instead of stacking panes.
        container = new JPanel(new BorderLayout());
        container.setBackground(Color.WHITE);
        setWorkPane(container);
        updatePane(getImportSelectTimePane());
    }

    /**
     * 获得选择时间框体.
     *
     * @return 选择时间框体.
     */
    public ImportSelectTimePane getImportSelectTimePane() {
        // Created lazily and then kept, so the user's earlier choices are still there after Last
        // or after a failed import brings this pane back.
        if (selectPane == null) {
            selectPane = new ImportSelectTimePane();
        }
        return selectPane;
    }

    /**
     * 获得完成生成框体.
     *
     * @return 完成生成框体.
     */
    public ImportSucceedPane getImportSucceedPane() {
        // Created once, and createComps reads importPath at construction, so the path text shown
        // stays the one from the first successful import for the frame's lifetime.
        if (succeedPane == null) {
            succeedPane = new ImportSucceedPane();
        }
        return succeedPane;
    }

    /**
     * 更新操作页面.
     *
     * @param pane 需要更新的Panel.
     */
    private void updatePane(JPanel pane) {
        // selectExportPath hides this frame while the picker is open, so each pane switch makes it
        // visible again.
        setVisible(true);
        container.removeAll();
        container.add(pane);
        // actionPerformed compares currentPane by identity, so this must be the same instance the
        // getters return.
        currentPane = pane;
        updateFunction(pane);
        // Needed after removeAll/add so the layout is recomputed and the new pane is drawn.
        revalidate();
        repaint();
    }

    /**
     * 根据传入动作,更新框主题功能模式.
     *
     * @param pane 当前Panel.
     */
    private void updateFunction(JPanel pane) {
        // On the selection pane Yes reads Next and Close reads Cancel. On the success pane only
        // Close shows, labelled OK. While waiting, Close is disabled so the frame cannot be closed
        // mid-import. Any other pane type leaves the buttons as they were.
        if (pane instanceof ImportSelectTimePane) {
            getBtnYes().setVisible(true);
            getBtnClose().setEnabled(true);
            getBtnClose().setVisible(true);
            getBtnYes().setText(adapter.getLocalString("TimeFlow_Share_Btn_Next"));
            getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
        } else if (pane instanceof ImportSucceedPane) {
            getBtnYes().setVisible(false);
            getBtnClose().setEnabled(true);
            getBtnClose().setVisible(true);
            getBtnClose().setText(adapter.getGlobalString("Global_Button_Ok"));
        } else if (pane instanceof OWaiting) {
            getBtnYes().setVisible(false);
            getBtnClose().setEnabled(false);
            getBtnClose().setVisible(true);
            getBtnClose().setText(adapter.getGlobalString("Global_Button_Ok"));
        }
    }

    /**
     * 利用数据库语句查询卡片.
     *
     * @param start 查询开始时间.
     * @param end 查询结束时间.
     * @return 笔记卡片.
     */
    private List<TimeCard> findCards(Date start, Date end) {
        // Always returns a list, empty when the service returns null.
        List<TimeCard> result = new ArrayList();
        // The bounds are normalized with TimeFlowUtils, then formatted as strings that are placed
        // directly into the query condition.
        Date newStart = TimeFlowUtils.getBeginOfDay(start);
        Date newEnd = TimeFlowUtils.getEndOfDay(end);
        String startDate = DataStoreUtil.getStringFromDate(newStart);
        String endDate = DataStoreUtil.getStringFromDate(newEnd);
        StringBuilder condition = new StringBuilder();
        // Overlap test: a card matches when it starts before the range end and ends after the
        // range start, so cards only partly inside count. For a range of day 3 to day 5, a card
        // from day 2 to day 4 matches. Cards whose start and end types are both 2 are excluded; a
        // card with only one of them equal to 2 still matches.
        condition.append("starttime < '").append(endDate).append("' and endtime > '").append(startDate)
                .append("' and (starttimetype !=").append(2).append(" or endtimetype !=")
                .append(2).append(") ");
        // Matches any category value that contains this substring, not just an exact value.
        condition.append(" and infocat like '%2005%'");
        condition.append(" and deleted = 0 and infodeleted = 0");
        condition.append(" and hidden = 0");
        // createImportFile relies on this ordering in select-all mode to read the overall start
        // from the first card.
        condition.append(" order by starttime");
        List<TimeCard> cards = TimeFlowServiceUtils.getTimeCardByCondition(condition.toString());
        if (cards != null) {
            result.addAll(cards);
        }
        return result;
    }

    /**
     * 查询全部卡片.
     *
     * @return 查询后的卡片.
     */
    private List<TimeCard> findAllCard() {
        List<TimeCard> result = new ArrayList();
        StringBuilder condition = new StringBuilder();
        // Uses the same filters as findCards but has no date bounds.
        condition.append("(starttimetype !=").append(2).append(" or endtimetype !=")
                .append(2).append(") ");
        condition.append("and infocat like '%2005%' ");
        condition.append(" and deleted = 0 and infodeleted = 0");
        condition.append(" and hidden = 0");
        condition.append(" order by starttime");
        List<TimeCard> cards = TimeFlowServiceUtils.getTimeCardByCondition(condition.toString());
        if (cards != null) {
            result.addAll(cards);
        }
        return result;
    }

    /**
     * 查询卡片涉及的笔记.
     *
     * @param cards 笔记卡片.
     * @return 笔记.
     */
    private List<InfoSnippet> findInfoSnippets(List<TimeCard> cards) {
        List<InfoSnippet> result = new ArrayList<InfoSnippet>();
        // The set removes duplicates, so a note shared by several cards is loaded once. Result
        // order follows set iteration, not card order, and notes that cannot be loaded are
        // dropped.
        Set<String> infoIds = new HashSet<String>();
        for (TimeCard card : cards) {
            infoIds.add(card.getIsid());
        }
        for (String id : infoIds) {
            InfoSnippet info = TfExplorerProcessor.getInfoSnippet(id, true);
            if (info != null) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * 创建导入文件.
     *
     * @param model 导入请求.
     */
    private void createImportFile(ImportModel model) {
        // Reset first so any early return or exception leaves false; it becomes true only after
        // every step has run.
        importSucceeded = false;
        try {
            List<TimeCard> timeCards = new ArrayList();
            Date start = model.getStart();
            Date end = model.getEnd();
            // In select-all mode the report range comes from the data: the first card's start
            // (cards are sorted by starttime) and the last listed card's end. With no cards, both
            // bounds are the current time.
            if (model.isSelectAll()) {
                timeCards.addAll(findAllCard());
                if (timeCards.size() > 0) {
                    start = timeCards.get(0).getStart();
                    end = timeCards.get(timeCards.size() - 1).getEnd();
                } else {
                    start = new Date();
                    end = new Date();
                }
            } else {
                // Passes the model dates as they are; findCards normalizes them itself.
                timeCards.addAll(findCards(model.getStart(), model.getEnd()));
            }
            List<InfoSnippet> infoSnippets = new ArrayList<InfoSnippet>();
            infoSnippets.addAll(findInfoSnippets(timeCards));
            // If no report file results, the method returns with importSucceeded still false, so
            // executeImport shows the selection pane again.
            File file = ReportUtil.createImportReportFile(start, end, timeCards, infoSnippets, model.getImportPath());
            if (file == null || !file.exists()) {
                return;
            }
            // Attachments go into a dated subfolder of the import path. importPath already ends
            // with the file separator.
            String path = model.getImportPath() + getFolderName() + File.separator;
            File pathFile = new File(path);
            pathFile.mkdirs();
            int count;
            for (InfoSnippet info : infoSnippets) {
                // Each archive is named after the note's local title. If "Plan.zip" already
                // exists, "Plan(1).zip" is tried, then "Plan(2).zip", and so on. Two notes both
                // titled Plan thus get Plan.zip and Plan(1).zip, provided the first load wrote its
                // file.
                String tempPath = path + info.getLocaltitle();
                String unstruPath = tempPath;
                // Reset for each note so suffixes count from 1 per title.
                count = 0;
                while (new File(unstruPath + ".zip").exists()) {
                    count++;
                    unstruPath = tempPath + "(" + count + ")";
                }
                OISEditorProcessor.loadUnstruData(info.getId(), unstruPath + ".zip", info.getTpid());
            }
            // Removes the attachment folder when no archive was written into it; listFiles can
            // return null, which is treated as empty.
            if (pathFile.exists() && (pathFile.listFiles() == null || pathFile.listFiles().length == 0)) {
                pathFile.delete();
            }
            // Usage records are written only after all archives have been attempted; an exception
            // earlier skips every record.
            for (InfoSnippet info : infoSnippets) {
                addLocalRecord(info);
            }
            importSucceeded = true;
        } catch (Throwable e) {
            OriLog.getLogger(ImportFrame.class).error(OriLog.logStack(e));
        }
    }

    /**
     * 开始执行导入.
     *
     * @param path 导入请求路径.
     */
    public void executeImport(String path) {
        // Stored in the shared model, which the success pane and its open link read later.
        model.setImportPath(path);
        updatePane(waiting);
        // The slow work runs off the event thread so the waiting pane can still paint.
        FixedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                createImportFile(model);
                // Pane switching goes back to the event thread. importSucceeded is volatile, so
                // the value written on the pool thread is seen here.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if (importSucceeded) {
                            updatePane(getImportSucceedPane());
                        } else {
                            updatePane(getImportSelectTimePane());
                        }
                    }
                });
            }
        });
    }

    /**
     * 由上一步按钮以及框体上一步按钮集合.
     */
    public void executeLastStep() {
        // Reached only through btnLast, which exists only after selectExportPath has created
        // localFileWindow. The picker's closed listener sets operate to 0 and re-checks it later
        // via invokeLater; assigning 1 after close() keeps that check from closing this frame.
        localFileWindow.close();
        operate = 1;
        updatePane(getImportSelectTimePane());
        setVisible(true);
    }

    /**
     * 获得文件名称.
     *
     * @return 文件名称.
     */
    public String getFileName() {
        // Fills the localized name pattern with today's date as eight digits, year then month then
        // day; it also serves as the picker's default name and the base of the output folder name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        return String.format(adapter.getLocalString("TimeFlow_ImportReport_FileName"), dateFormat.format(new Date()));
    }

    /**
     * 获得文件夹目录.
     *
     * @return 文件夹名称.
     */
    public String getFolderName() {
        // Same date stamping as getFileName, so it changes if the import spans midnight after the
        // folder was chosen.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        return String.format(adapter.getLocalString("TimeFlow_ImportReport_FolderName"), dateFormat.format(new Date()));
    }

    /**
     * 添加本地使用记录.
     *
     * @param info 导出的笔记.
     */
    private void addLocalRecord(InfoSnippet info) {
        // A null note is ignored, and no record is written.
        if (info == null) {
            return;
        }
        UseRecord record = new UseRecord();
        // The record names the logged-in user as the destination person and is stamped with the
        // current time.
        record.setDestpersonname(PipsUserManageService.getInstance().getCurrentUser().getFullName());
        record.setLabeltime(new Date());
        // Each of the three properties is copied only when present, and its value is cast to
        // String.
        if (info.getProperty().get("applyevent") != null) {
            record.setApplyevent((String) info.getProperty().get("applyevent"));
        }
        if (info.getProperty().get("applyproc") != null) {
            record.setApplyproc((String) info.getProperty().get("applyproc"));
        }
        if (info.getProperty().get("destorganization") != null) {
            record.setDestorganization((String) info.getProperty().get("destorganization"));
        }
        // Every record is tagged with the same export call type and use format 0.
        record.setSyscall(SysCallType.SYSTEM_6_EXPORT_TODO);
        record.setUseFormat(0);
        OISEditorProcessor.addIsLocalRecord(info.getId(), record);
    }

    /**
     * 选择导出路径.
     */
    public void selectExportPath() {
        try {
            // Defaults to cancel, so closing the picker without going back or choosing a path
            // closes this frame too.
            operate = 0;
            // Asks for a directory, with getFileName offered as the default name.
            localFileWindow = new OLocalSelectFilesWindow(adapter.getLocalString("TimeFlow_ImportReport_Window_Title"),
                    adapter.getLocalString("TimeFlow_ImportReport_Window_Text"), true, getFileName(), null,
                    adapter.getLocalString("TimeFlow_ImportReport_Window_BtnOk"),
                    OLocalSelectFilesWindow.ChooseDataType.PATH, false, "", false, false);
            OFileListPhoneFilter fileListPhoneFilter = new OFileListPhoneFilter();
            localFileWindow.getTablePane().getModel().addFilter(fileListPhoneFilter);
            OLocalFileTreeFilter treefilter = new OLocalFileTreeFilterImpl();
            localFileWindow.getFileTree().addLocalFileTreeFilter(treefilter);
            localFileWindow.setFrameClass(getFrameClass());
            localFileWindow.setFrameIcon(getFrameIcon());
            localFileWindow.open();
            localFileWindow.lockFrame(this);
            // A new Last button is built each time the picker opens, and its "Last" command leads
            // to executeLastStep.
            btnLast = new OButtonEx(adapter.getLocalString("TimeFlow_Share_Btn_Last"),
                    OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
            btnLast.setActionCommand("Last");
            btnLast.addActionListener(this);
            int btnW = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");
            int btnH = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
            int comp_margin = adapter.getGlobalBaseSize("COMPONENT_MARGIN");
            Rectangle bounds = localFileWindow.getBtnOK().getBounds();
            // Puts Last to the left of OK on the same row: x = OK.x − width − margin. For example,
            // OK at x 400, width 80 and margin 10 puts Last at x 310.
            btnLast.setBounds(bounds.x - btnW - comp_margin, bounds.y, btnW, btnH);
            localFileWindow.getBottom().add(btnLast);
            // Hidden while the picker is open; updatePane makes it visible again.
            setVisible(false);
            localFileWindow.addWindowListener(new OLocalSelectFilesWindowListener() {
                @Override
                public void actionCompleted(OLocalSelectFilesWindowEvent olsfwe) {
                    // The chosen directory always gets a trailing separator before the new folder
                    // name is added.
                    StringBuilder path = new StringBuilder(olsfwe.getPath());
                    path.append(File.separator);
                    String fileName = getFileName();
                    String directoryName = fileName;
                    String directoryPath = path.toString() + directoryName + File.separator;
                    int count = 0;
                    // Picks the first free folder name: "name/", then "name(1)/", "name(2)/" and
                    // so on. Every form ends with the file separator, and the success pane relies on
                    // that.
                    while (new File(directoryPath).exists()) {
                        count++;
                        directoryName = fileName + "(" + count + ")" + File.separator;
                        directoryPath = path.toString() + directoryName;
                    }
                    // Creates the chosen folder before the import. Setting operate to 2 keeps the
                    // picker's closed listener from closing this frame.
                    new File(directoryPath).mkdirs();
                    operate = 2;
                    executeImport(directoryPath);
                }
            });
            localFileWindow.addInternalFrameListener(new InternalFrameAdapter() {
                @Override
                public void internalFrameClosed(InternalFrameEvent e) {
                    // Every close resets operate to 0, and the check is deferred so that Last or a
                    // completed choice, which set 1 or 2, can stop this frame from closing; only a
                    // plain cancel leaves 0.
                    operate = 0;
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            if (operate == 0) {
                                close();
                            }
                        }
                    });
                }
            });
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
    }

    /**
     * 动作监听.
     *
     * @param e 动作凭证.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if ("Yes".equals(cmd)) {
            // Yes acts only while the selection pane is current; on other panes it is ignored.
            if (currentPane == selectPane) {
                // Copies the user's selection into the shared model before the path is chosen,
                // because createImportFile reads it from there.
                selectPane.updateModel(model);
                selectExportPath();
            }
        } else if ("Last".equals(cmd)) {
            executeLastStep();
        }
    }

    /**
     * 创建完成Pane.
     */
    class ImportSucceedPane extends JPanel implements ActionListener {

        /**
         * 构建完成Pane.
         */
        public ImportSucceedPane() {
            setBackground(Color.WHITE);
            createComps();
        }

        /**
         * 创建组件.
         */
        private void createComps() {
            // One growing column with a margin of five spacing units on each side, and two rows
            // sharing the height equally.
            setLayout(new MigLayout("insets 0", space * 5 + "[grow]" + space * 5, "[50%,grow][50%,grow]"));
            adapter.getGlobalBaseSize("COMP_HEIGHT");
            Font tipFont = adapter.getGlobalFont("SUBJECT_FONT");
            Font warmTipFont = adapter.getGlobalFont("SMALL_FONT");
            Color warmTipColor = adapter.getGlobalColor("TEXT_TIP_COLOR");

            JLabel succeedTip = new JLabel(adapter.getLocalString("TimeFlow_ImportReport_Tip_ImportSucceed"));
            succeedTip.setFont(tipFont);
            succeedTip.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/dialog/ok.png")));
            add(succeedTip, "cell 0 0,growx,bottom");

            // Drops the last character, which is the trailing file separator that actionCompleted
            // always appends. The text is read once, when the pane is first created, after
            // importPath has been set.
            String path = String.format(adapter.getLocalString("TimeFlow_ImportReport_Tip_ImportPath"),
                    model.getImportPath().substring(0, model.getImportPath().length() - 1));
            JTextArea warmTip = new JTextArea(path);
            warmTip.setLineWrap(true);
            warmTip.setBorder(null);
            warmTip.setEditable(false);
            warmTip.setFont(warmTipFont);
            warmTip.setForeground(warmTipColor);

            OHref toOpen = new OHref(adapter.getLocalString("TimeFlow_ImportReport_Tip_Href"));
            toOpen.getHrefModel().setTextFont(warmTipFont);
            // The minimum width is set to the link text's width in its font, so the layout cannot
            // squeeze the link below its text.
            toOpen.setMinimumSize(new Dimension(
                    adapter.getStringW(warmTipFont, toOpen.getText()),
                    toOpen.getMinimumSize().height));
            toOpen.setVerticalAlignment(JLabel.TOP);
            toOpen.setActionCommand("toOpen");
            toOpen.addActionListener(this);

            // The path text takes about 70% and the link about 30%, with a gap of two spacing
            // units.
            JPanel subPane = new JPanel(new MigLayout("insets",
                    "[70%,grow]" + space * 2 + "[30%,grow]",
                    "[top]"));
            subPane.setBackground(Color.WHITE);
            subPane.add(warmTip, "cell 0 0,growx");
            subPane.add(toOpen, "cell 1 0,top");
            add(subPane, "cell 0 1,grow");
        }

        /***
         * 动作监听.
         *
         * @param e 动作凭证.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            if ("toOpen".equals(cmd)) {
                try {
                    // Opens the output folder in the platform's file manager; an IOException is
                    // logged through java.util.logging instead of OriLog.
                    Desktop.getDesktop().open(new File(model.getImportPath()));
                } catch (IOException ex) {
                    Logger.getLogger(ImportFrame.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

}
