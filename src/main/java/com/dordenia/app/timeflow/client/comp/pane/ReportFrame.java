/*
 * Drives a four-step report wizard inside an internal frame: pick a time range, pick a report
 * type, pick fields, then show the result. One container panel swaps between step panes that are
 * built on first use, and updatePane with updateFunction keeps the title and the three footer
 * buttons in step with currentFrameType. Each step writes its choices into the shared ReportModel
 * when Next is pressed. The field step then runs createReportInfo on a pool thread, which queries
 * time cards, builds the report file, saves it as an info snippet under a chosen node and records
 * its id. Back on the Swing thread, the succeed pane reads the savePercnode and saveInfoId that
 * the worker set.
 */
package com.dordenia.app.timeflow.client.comp.pane;

import com.dordenia.app.explorer.data.constant.SysCallType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.toolimport.ToolImportUtil;
import com.dordenia.app.timeflow.client.util.ReportUtil;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.data.entity.AppProperty;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datastore.util.DataStoreUtil;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.html.util.HtmlFileUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.time.DateUtils;

/**
 * Also acts as the ChangeListener for the type and field panes, so it can enable or disable Next
 * whenever their usability changes.
 */
public class ReportFrame extends ONormalFrame implements ChangeListener {
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    /**
     * Base spacing unit, read once in the constructor; the succeed pane's layout gaps use twice
     * this value.
     */
    public int space;
    /**
     * Single host panel whose only child is the current step pane or the waiting indicator.
     */
    public JPanel container;
    /**
     * Each step pane is created by its getter the first time that step is shown and stays null
     * until then; Handler calls updateModel on these fields directly, relying on the step having
     * been displayed first.
     */
    public ReportSelectTimePane selectTimePane;
    public ReportSelectTypePane selectTypePane;
    public ReportSelectFieldPane selectFieldPane;
    public ReportSucceedPane succeedPane;
    /**
     * Collects the user's choices; each step copies its state in when Next is pressed, and
     * createReportInfo reads the result.
     */
    private ReportModel model;
    private OWaiting waiting;

    private Handler handler;
    /**
     * Step currently shown; Handler and stateChanged branch on it, and only updatePane changes it.
     */
    private FrameType currentFrameType;

    /**
     * Written by the worker thread in createReportInfo and read when the succeed pane is first
     * built; stays null if no node qualified or generation stopped before a node was chosen.
     */
    private Percnode savePercnode;
    /**
     * Set from the id returned when the report snippet is saved; the Ok button on the last step
     * opens it only when it is non-empty.
     */
    private String saveInfoId;//生成的报表文件 所在卡片id



    /**
     * Sizes the frame from local base sizes, creates the waiting indicator, handler and model,
     * then shows the first step through init. The Yes and No footer buttons act as Back and Next
     * and both reach the same Handler through their action commands; the close button gets no
     * listener here.
     */
    public ReportFrame() {
        super("", "TimeFlowFrame", true, new boolean[]{true, true, true});
        space = adapter.getGlobalBaseSize("SPACING");
        setIconifiable(false);
        setMaximizable(false);
        setFrameIcon(new ImageIcon(adapter.getLocalImage("/timeflow/toolbar/reportframeicon.png")));
        setSize(adapter.getLocalBaseSize("TF_REPORT_FRAME_WIDTH"), adapter.getLocalBaseSize("TF_REPORT_FRAME_HEIGHT"));
        waiting = new OWaiting(adapter.getLocalString("TimeFlow_Editor_Waiting_Tip_Report"));
        handler = new Handler();
        model = new ReportModel();

        init();

        getBtnYes().setActionCommand("Yes");
        getBtnYes().addActionListener(handler);
        getBtnNo().setActionCommand("No");
        getBtnNo().addActionListener(handler);
    }

    /**
     * Installs the container as the work pane and starts the wizard at the time step.
     */
    private void init() {
        container = new JPanel(new BorderLayout());
        setWorkPane(container);
        updatePane(FrameType.SelectTimeFrame);
    }

    /**
     * Steps in wizard order; the values 1 to 4 are consecutive, so Handler can move back or
     * forward with value minus or plus one.
     */
    public enum FrameType {
        SelectTimeFrame(1),
        SelectTypeFrame(2),
        SelectFieldFrame(3),
        SucceedFrame(4),
        ;

        int value;

        FrameType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Reverse lookup from a step number, e.g. getInstance(3) gives SelectFieldFrame, while any
         * value outside 1 to 4 such as 5 gives null.
         */
        public static FrameType getInstance(int value) {
            if (SelectTimeFrame.getValue() == value) {
                return SelectTimeFrame;
            } else if (SelectTypeFrame.getValue() == value) {
                return SelectTypeFrame;
            } else if (SelectFieldFrame.getValue() == value) {
                return SelectFieldFrame;
            } else if (SucceedFrame.getValue() == value) {
                return SucceedFrame;
            }
            return null;
        }
    }

    /**
     * Maps a step pane back to its FrameType by its runtime class; any other panel gives null.
     */
    private FrameType getFrameType(JPanel pane) {
        if (pane instanceof ReportSelectTimePane) {
            return FrameType.SelectTimeFrame;
        } else if (pane instanceof ReportSelectTypePane) {
            return FrameType.SelectTypeFrame;
        } else if (pane instanceof ReportSelectFieldPane) {
            return FrameType.SelectFieldFrame;
        } else if (pane instanceof ReportSucceedPane) {
            return FrameType.SucceedFrame;
        } else {
            return null;
        }
    }

    /**
     * Replaces the container's content with the step pane, records the step, reconfigures the
     * title and buttons, and revalidates so Swing lays out the new child.
     */
    private void updatePane(FrameType frameType) {
        container.removeAll();
        JPanel pane = getFramePane(frameType);
        container.add(pane);

        currentFrameType = frameType;
        updateFunction(currentFrameType);
        revalidate();
        repaint();
    }

    /**
     * Sets the title, button labels, visibility and Next enablement for a step: Yes is Back, No is
     * Next, Confirm or Ok, and Close is Cancel.
     */
    private void updateFunction(FrameType frameType) {
        switch (frameType) {
            case SelectTimeFrame:
                setTitle(adapter.getLocalString("TimeFlow_Report_FrameTitle_SelectTime"));
                getBtnYes().setVisible(false);
                getBtnClose().setVisible(true);
                getBtnNo().setVisible(true);
                getBtnNo().setEnabled(true);

                getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
                getBtnNo().setText(adapter.getLocalString("TimeFlow_Share_Btn_Next"));
                break;
            case SelectTypeFrame:
                setTitle(adapter.getLocalString("TimeFlow_Report_FrameTitle_SelectType"));
                getBtnYes().setVisible(true);
                getBtnClose().setVisible(true);
                getBtnNo().setVisible(true);
                // On entering the step, Next reflects whether the pane already holds a usable
                // selection; later changes arrive through stateChanged.
                if (getSelectTypePane().isUsable()) {
                    getBtnNo().setEnabled(true);
                } else {
                    getBtnNo().setEnabled(false);
                }

                getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
                getBtnNo().setText(adapter.getLocalString("TimeFlow_Share_Btn_Next"));
                getBtnYes().setText(adapter.getLocalString("TimeFlow_Share_Btn_Last"));
                break;
            case SelectFieldFrame:
                setTitle(adapter.getLocalString("TimeFlow_Report_FrameTitle_SelectField"));
                getBtnYes().setVisible(true);
                getBtnClose().setVisible(true);
                getBtnNo().setVisible(true);
                if (getSelectFieldPane().isUsable()) {
                    getBtnNo().setEnabled(true);
                } else {
                    getBtnNo().setEnabled(false);
                }

                getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
                getBtnNo().setText(adapter.getLocalString("TimeFlow_Report_Button_Confirm"));
                getBtnYes().setText(adapter.getLocalString("TimeFlow_Share_Btn_Last"));
                break;
            // The last step hides Back and Cancel and leaves only No as Ok; its enabled state is
            // not set here, so it depends on hideWaiting having re-enabled it.
            case SucceedFrame:
                setTitle(adapter.getLocalString("TimeFlow_Report_FrameTitle_BuildReport"));
                getBtnYes().setVisible(false);
                getBtnClose().setVisible(false);
                getBtnNo().setVisible(true);

                getBtnNo().setText(adapter.getGlobalString("Global_Button_Ok"));
                break;
            default:
                break;

        }

    }

    /**
     * Dispatches to the lazy getters; a null step or an unmatched one gives null.
     */
    private JPanel getFramePane(FrameType frameType) {
        if (frameType != null) {
            switch (frameType) {
                case SelectTimeFrame:
                    return getSelectTimePane();
                case SelectTypeFrame:
                    return getSelectTypePane();
                case SelectFieldFrame:
                    return getSelectFieldPane();
                case SucceedFrame:
                    return getSucceedPane();
                default:
                    break;
            }
        }

        return null;
    }

    private ReportSelectTimePane getSelectTimePane() {
        if (selectTimePane == null) {
            selectTimePane = new ReportSelectTimePane();
        }
        return selectTimePane;
    }

    /**
     * The frame registers as listener once, when the pane is created; stateChanged then ignores
     * the pane's events unless this step is showing.
     */
    private ReportSelectTypePane getSelectTypePane() {
        if (selectTypePane == null) {
            selectTypePane = new ReportSelectTypePane();
            selectTypePane.addChangeListener(this);
        }
        return selectTypePane;
    }

    private ReportSelectFieldPane getSelectFieldPane() {
        if (selectFieldPane == null) {
            selectFieldPane = new ReportSelectFieldPane();
            selectFieldPane.addChangeListener(this);
        }
        return selectFieldPane;
    }

    /**
     * Built only when the succeed step is first shown, which is after createReportInfo has
     * finished, so its constructor sees the final savePercnode; it is never rebuilt.
     */
    private ReportSucceedPane getSucceedPane() {
        if (succeedPane == null) {
            succeedPane = new ReportSucceedPane();
        }
        return succeedPane;
    }

    /**
     * Handles footer clicks: Yes steps back from the type or field step, and No advances, starting
     * generation on the field step and closing the frame on the last step.
     */
    class Handler implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {

            String cmd = e.getActionCommand();
            if ("Yes".equals(cmd)) {
                if (currentFrameType == FrameType.SelectTypeFrame
                        || currentFrameType == FrameType.SelectFieldFrame) {
                    // Example: from SelectFieldFrame (3) this gives SelectTypeFrame (2); the time
                    // step is not in the guard, so the value never drops to 0.
                    FrameType ft = FrameType.getInstance(currentFrameType.getValue() - 1);
                    updatePane(ft);
                }

            } else if ("No".equals(cmd)) {
                if (currentFrameType == FrameType.SelectTimeFrame) {
                    // Copies the pane's selection into the model before leaving, since
                    // createReportInfo later reads only the model.
                    selectTimePane.updateModel(model);
                    FrameType ft = FrameType.getInstance(currentFrameType.getValue() + 1);
                    updatePane(ft);
                } else if (currentFrameType == FrameType.SelectFieldFrame) {
                    selectFieldPane.updateModel(model);
                    // Shows the indicator and disables all buttons before handing off, so no
                    // second click can start another generation or change step while the worker
                    // runs.
                    showWaiting();
                    // Generation does queries and file I/O off the Swing thread; the follow-up UI
                    // work is posted back with invokeLater.
                    FixedThreadPool.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            createReportInfo(model);
                            // Posted even when createReportInfo returned early or caught an error,
                            // so the wizard always reaches the succeed step; in that case
                            // saveInfoId and savePercnode may be unset.
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    hideWaiting();
                                    // currentFrameType is still SelectFieldFrame here, because
                                    // showWaiting does not change it, so plus one lands on
                                    // SucceedFrame.
                                    FrameType ft = FrameType.getInstance(currentFrameType.getValue() + 1);
                                    updatePane(ft);
                                }
                            });
                        }
                    });
                } else if (currentFrameType == FrameType.SelectTypeFrame) {
                    selectTypePane.updateModel(model);
                    FrameType ft = FrameType.getInstance(currentFrameType.getValue() + 1);
                    updatePane(ft);
                } else if (currentFrameType == FrameType.SucceedFrame) {
                    // Opens the saved snippet only when saving produced an id; the frame closes
                    // either way.
                    if(saveInfoId != null && !saveInfoId.isEmpty()){
                        ToolImportUtil.callExplorerOpenInfo(saveInfoId);
                    }
                    close();
                }

            }
        }
    }

    /**
     * Runs on a pool thread. Loads the cards for the chosen range and, for week or month reports,
     * for the following period as well, collects the distinct info ids of all those cards and
     * loads their snippets. It builds the report file, converts HTML output, picks a storage node,
     * saves the file as a new snippet and keeps its id, stores the chosen format, logs a use of
     * each referenced snippet and deletes the local file.
     */
    private void createReportInfo(ReportModel model) {
        try {
            List<TimeCard> timeCards = findCards(model.getStartDate(),
                    model.getEndDate(), model.getCategorys());

            List<TimeCard> nextCards = null;
            Date nextStart = null;
            Date nextEnd = null;
            if (model.getReportType() == ReportUtil.ReportType.Week) {
                //下周
                nextStart = DateUtils.addDays(model.getStartDate(), 7);
                nextEnd = DateUtils.addDays(model.getEndDate(), 7);
                nextCards = findCards(nextStart,
                        nextEnd, model.getCategorys());

            } else if (model.getReportType() == ReportUtil.ReportType.Month) {
                // DateUtils.addMonths clamps to the target month's length, so a start of 31
                // January becomes the last day of February; the end is then taken from
                // TimeFlowUtils.getLastDayOfMonth for that new start.
                nextStart = DateUtils.addMonths(model.getStartDate(), 1);
                nextEnd = TimeFlowUtils.getLastDayOfMonth(nextStart);
                nextCards = findCards(nextStart,
                        nextEnd, model.getCategorys());
            }

            // A set, so a snippet referenced by cards in both periods, or by several cards, is
            // loaded only once.
            Set<String> infoIds = new HashSet<>();
            for (TimeCard card : timeCards) {
                infoIds.add(card.getIsid());
            }
            if (nextCards != null) {
                for (TimeCard card : nextCards) {
                    infoIds.add(card.getIsid());
                }
            }
            //资料片段
            List<InfoSnippet> infoSnippets = findInfoSnippets(infoIds);
            //生成报表文件
            File file = ReportUtil.createReportFile(model.getStartDate(),
                    model.getEndDate(), model.getDateDesc() + "", timeCards,
                    nextStart, nextEnd, nextCards,
                    infoSnippets,
                    model.getReportType(),
                    model.getCategorys(),
                    model.getFormat(),
                    model.getFields());

            // Nothing is saved unless the report file was actually written.
            if (file != null && file.exists()) {
                if(model.getFormat() == ReportUtil.ReportFormat.HTML){
                    // HTML output is replaced by the file that createHtmlxFile produces; a failed
                    // conversion ends generation without saving.
                    file = createHtmlxFile(file);
                    if(file == null || !file.exists()){
                        return;
                    }
                }
                // Chosen before the snippet is built, because the node's id becomes the snippet's
                // node path.
                savePercnode = getSavePercnode(model);

                //创建资料片段
                InfoSnippet infosnippet = createReportInfoSnippet(model, savePercnode, file);
                if (infosnippet == null) {
                    return;
                }
                // The pre-save hook can veto the save, in which case saveInfoId stays unset and
                // the last step only closes the frame.
                if(!TfExplorerProcessor.handleInfoSnippetBeforeSave(infosnippet)){
                    return;
                }

                saveInfoId = OISEditorProcessor.createInfoSnippet(infosnippet);
                // Stores the chosen format as an app property under the key report_format.
                TimeFlowServiceUtils.setProperty(new AppProperty("report_format",model.getFormat().toString()));

                //为引用的资料片段添加使用记录
                for (InfoSnippet info : infoSnippets) {
                    addLocalRecord(info);
                }

                // The file is deleted only on the full success path, after the snippet has been
                // saved.
                file.delete();
            }
        } catch (Throwable e) {
            // Errors are logged rather than rethrown, so run() still goes on to the invokeLater
            // call and the waiting indicator is replaced.
            OriLog.getLogger(ReportFrame.class).error(OriLog.logStack(e));
        }
    }

    /**
     * Reads the generated file as UTF-8 text and passes it to HtmlFileUtils, whose returned path
     * becomes the new file; an IOException is logged and gives null, which the caller treats as
     * failure.
     */
    private File createHtmlxFile(File file) {
        try {
            String fileContent = FileUtils.readFileToString(file,"UTF-8");
            HtmlFileUtils htmlutils = new HtmlFileUtils(null);
            return new File(htmlutils.createHtmlxFile(fileContent));
        } catch (IOException e) {
            OriLog.getLogger(ReportFrame.class).error(OriLog.logStack(e));
        }
        return null;
    }

    /**
     * Logs one use of a referenced snippet by the current user, timestamped now. The applyevent,
     * applyproc and destorganization values are copied from the snippet's property map only when
     * present, and the casts require them to be strings. A null snippet is ignored.
     */
    private void addLocalRecord(InfoSnippet info) {
        if (info == null) {
            return;
        }
        UseRecord record = new UseRecord();
        record.setDestpersonname(PipsUserManageService.getInstance().getCurrentUser().getFullName());
        record.setLabeltime(new Date());
        if (info.getProperty().get("applyevent") != null) {
            record.setApplyevent((String) info.getProperty().get("applyevent"));
        }
        if (info.getProperty().get("applyproc") != null) {
            record.setApplyproc((String) info.getProperty().get("applyproc"));
        }
        if (info.getProperty().get("destorganization") != null) {
            record.setDestorganization((String) info.getProperty().get("destorganization"));
        }
        record.setSyscall(SysCallType.SYSTEM_3_CREATE_WORKPROGRAM);
        record.setUseFormat(0);
        OISEditorProcessor.addIsLocalRecord(info.getId(), record);
    }

    /**
     * Builds an unsaved snippet under the node's id. Its local title comes from getLocalTitle, and
     * its unstructured data points at the file, with the format set to the lower-cased extension
     * (REPORT.PDF gives pdf) and the size read from disk.
     */
    private InfoSnippet createReportInfoSnippet(ReportModel model, Percnode percnode, File file) {
        String nodePath = percnode.getId();

        //基本资料片段
        InfoSnippet initInfoSnippet = OISEditorProcessor.initInfoSnippet(nodePath);

        //标题
        String localTitle = getLocalTitle(model);
        initInfoSnippet.getMainstruct().put("localtitle", localTitle);

        //文件
        UnstruData unstruData = new UnstruData();
        String filePath = file.getAbsolutePath();
        String exname = OFileTool.getExtensionName(filePath).toLowerCase();
        unstruData.setFormat(exname);
        unstruData.setPath(file.getAbsolutePath());
        unstruData.setSize(OFileTool.getFileSize(file));

        initInfoSnippet.setUnstruData(unstruData);

        return initInfoSnippet;
    }


    /**
     * Puts the time-scope string into a localized name template; the custom template is the
     * default, and week or month reports use their own.
     */
    private String getLocalTitle(ReportModel model) {

        String timeScope = ReportUtil.getTimeScopeString(model.getStartDate(), model.getEndDate());

        String fileName = String.format(adapter.getLocalString("TimeFlow_Report_FileName_Custom"), timeScope);
        if (ReportUtil.ReportType.Week == model.getReportType()) {
            fileName = String.format(adapter.getLocalString("TimeFlow_Report_FileName_Week"), timeScope);
        } else if (ReportUtil.ReportType.Month == model.getReportType()) {
            fileName = String.format(adapter.getLocalString("TimeFlow_Report_FileName_Month"), timeScope);
        }

        return fileName;
    }

    /**
     * Tries up to three nodes in order: the one recommended for this type and category set, then a
     * fixed fallback, then a fixed default. A candidate counts only if it is found and not
     * disabled; if none qualifies, the result is null.
     */
    private Percnode getSavePercnode(ReportModel model) {
        String percpath = getRecommandPath(model.getReportType(), model.getCategorys());
        Percnode node = null;
        // When there is no recommendation for this combination, the search goes straight to the
        // fallback.
        if (percpath != null) {
            node = OISEditorProcessor.getPercNode(null, percpath, false, true);
            if (node != null && !node.isIsDisabled()) {
                return node;
            }
        }

        percpath = getOtherRecommandPath();
        node = OISEditorProcessor.getPercNode(null, percpath, false, true);
        if (node != null && !node.isIsDisabled()) {
            return node;
        }

        percpath = getDefaultPath();
        node = OISEditorProcessor.getPercNode(null, percpath, false, true);
        if (node != null && !node.isIsDisabled()) {
            return node;
        }

        return null;
    }

    private String getRecommandPath(ReportUtil.ReportType type, List<ReportUtil.ReportCategory> categorys) {
        if(categorys.size() ==1){
            if(categorys.get(0).equals(ReportUtil.ReportCategory.TodoGongZuo)){
                if(type.equals(ReportUtil.ReportType.Week)){
                    return "1348";
                }else if(type.equals(ReportUtil.ReportType.Month)){
                    return "1349";
                }else{
                    return "1347";
                }
            }else if(categorys.get(0).equals(ReportUtil.ReportCategory.TodoJianZhi)){
                if(type.equals(ReportUtil.ReportType.Week)){
                    return "1462";
                }else if(type.equals(ReportUtil.ReportType.Month)){
                    return "1463";
                }else{
                    return "1461";
                }
            }else if(categorys.get(0).equals(ReportUtil.ReportCategory.TodoSheTuan)){
                if(type.equals(ReportUtil.ReportType.Week)){
                    return "1497";
                }else if(type.equals(ReportUtil.ReportType.Month)){
                    return "1498";
                }else{
                    return "1496";
                }
            }
        }else if(categorys.size() ==2){
            if(categorys.contains(ReportUtil.ReportCategory.TodoXiaoYuan) && categorys.contains(ReportUtil.ReportCategory.LessonXiaoYuan)){
                return "1531";
            }
        }

        return null;
    }

    private String getOtherRecommandPath() {
        return "1330";
    }

    private String getDefaultPath() {
        return "1417";
    }

    /**
     * Loads each snippet by id and drops ids that resolve to nothing; the order follows the set's
     * iteration order, not the card order.
     */
    private List<InfoSnippet> findInfoSnippets(Set<String> infoIds) {

        List<InfoSnippet> result = new ArrayList<>();
        for (String id : infoIds) {
            InfoSnippet info = TfExplorerProcessor.getInfoSnippet(id, false);
            if (info != null) {
                result.add(info);
            }
        }

        return result;
    }

    /**
     * Queries non-deleted, non-hidden cards that overlap the range, ordered by start time, then
     * keeps only cards whose infocat contains one of the selected category values. An empty
     * category list returns an empty list without running a query.
     */
    private List<TimeCard> findCards(Date start, Date end, List<ReportUtil.ReportCategory> categorys) {
        List<TimeCard> result = new ArrayList<>();
        boolean hasTodo = false;
        boolean hasLesson = false;
        for (ReportUtil.ReportCategory category : categorys) {
            if (ReportUtil.ReportCategory.LessonXiaoYuan == category) {
                hasLesson = true;
            } else {
                hasTodo = true;
            }
            if (hasLesson && hasTodo) {
                break;
            }
        }
        if (!hasTodo && !hasLesson) {
            return result;
        }
        // Widening to whole days includes both end dates, e.g. a range of the 6th to the 12th runs
        // from the start of the 6th to the end of the 12th.
        Date newStart = TimeFlowUtils.getBeginOfDay(start);
        Date newEnd = TimeFlowUtils.getEndOfDay(end);
        String startDate = DataStoreUtil.getStringFromDate(newStart);
        String endDate = DataStoreUtil.getStringFromDate(newEnd);
        StringBuilder condition = new StringBuilder();
        // Overlap test: a card that starts before the range end and ends after the range start is
        // included, so cards only partly inside the range count too; rows where both time types
        // equal 2 are excluded.
        condition.append("starttime < '").append(endDate).append("' and endtime > '").append(startDate)
                .append("' and (starttimetype !=").append(2)
                .append(" or endtimetype !=").append(2).append(") ");
        if (hasTodo && hasLesson) {
            condition.append(" and (infocat like '%2005%' or type=5)");
        } else if (hasTodo && !hasLesson) {
            condition.append(" and infocat like '%2005%'");
        } else if (!hasTodo && hasLesson) {
            condition.append(" and type = 5");
        } else {
            condition.append(" and type= -1");
        }
        condition.append(" and deleted = ").append(0).append(" and infodeleted = ").append(0).append(" ");
        condition.append(" and hidden = 0");
        condition.append(" order by starttime");

        List<TimeCard> cards = TimeFlowServiceUtils.getTimeCardByCondition(condition.toString());
        if (cards != null) {
            for (TimeCard card : cards) {
                // A row that passed the coarse query still needs an infocat holding a selected
                // category value; a type 5 row whose infocat matches none is dropped.
                if (hasCategory(card, categorys)) {
                    result.add(card);
                }
            }
        }
        return result;
    }

    /**
     * Returns true as soon as the card's infocat contains any selected category's value as a
     * substring.
     */
    private boolean hasCategory(TimeCard card, List<ReportUtil.ReportCategory> categorys) {
        for (ReportUtil.ReportCategory category : categorys) {
            if (card.getInfocat().contains(category.getValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the step pane with the indicator and disables all three buttons while the report is
     * built.
     */
    public void showWaiting() {
        container.removeAll();
        container.add(waiting);

        getBtnYes().setEnabled(false);
        getBtnClose().setEnabled(false);
        getBtnNo().setEnabled(false);

        revalidate();
        repaint();
    }

    /**
     * Removes the indicator and re-enables all buttons but leaves the container empty, so it must
     * be followed by updatePane, as Handler does next.
     */
    public void hideWaiting() {
        container.removeAll();

        getBtnYes().setEnabled(true);
        getBtnClose().setEnabled(true);
        getBtnNo().setEnabled(true);

        revalidate();
        repaint();
    }

    /**
     * Forwards only to a field pane that already exists; before that step is first shown, the call
     * has no effect.
     */
    public void refreshShowVip(boolean showVip) {
        if (selectFieldPane != null) {
            selectFieldPane.refreshShowVip(showVip);
        }
    }

    /**
     * Content of the final step, built once from savePercnode in the constructor. It shows a
     * success line naming the node and, depending on the node's path, a tip with a link that opens
     * a settings page.
     */
    class ReportSucceedPane extends JPanel implements ActionListener {
        public ReportSucceedPane() {
            setBackground(Color.WHITE);
            createComps();
        }

        private void createComps() {
            // Two rows of half height each: the success line sits at the bottom of the top row and
            // the tip fills the bottom row, with side gaps of twice the spacing unit.
            setLayout(new MigLayout("insets " + 0 + "", +space * 2 + "[grow]" + space * 2, "[50%,grow][50%,grow]"));
            // With no save node, the pane stays empty.
            if (savePercnode != null) {
                adapter.getGlobalBaseSize("COMP_HEIGHT");
                Font tipFont = adapter.getGlobalFont("SUBJECT_FONT");
                Font warmTipFont = adapter.getGlobalFont("SMALL_FONT");
                Color warmTipColor = adapter.getGlobalColor("TEXT_TIP_COLOR");

                String nodeName = savePercnode.getDispName();
                //成功提示
                JLabel succeedTip = new JLabel(String.format(adapter.getLocalString("TimeFlow_Report_Succeed_Tip"), nodeName));
                succeedTip.setFont(tipFont);
                succeedTip.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/dialog/ok.png")));
                add(succeedTip, "cell 0 0,growx,bottom");

                // The second entry of the node's full path list decides whether the tip is shown,
                // so the list must have at least two entries.
                String percId = savePercnode.getFullPathList().get(1);
                if(!percId.contains("2018")){
                    //未授权提示
                    JLabel warmTip = new JLabel(adapter.getLocalString("TimeFlow_Report_Succeed_WarmTip"));
                    warmTip.setFont(warmTipFont);
                    warmTip.setForeground(warmTipColor);
                    //点击前往设置
                    OHref toOpen = new OHref(adapter.getLocalString("TimeFlow_Sync_Fail_DISENABLED_GoSetting"));
                    toOpen.getHrefModel().setTextFont(warmTipFont);
                    // The minimum width is set to the text's measured width so the link does not
                    // shrink when the columns are tight.
                    toOpen.setMinimumSize(new Dimension(adapter.getStringW(warmTipFont, toOpen.getText()), toOpen.getMinimumSize().height));
                    toOpen.setVerticalAlignment(SwingConstants.TOP);
                    toOpen.setActionCommand("toOpen");
                    toOpen.addActionListener(this);

                    // The tip gets about 70% of the row and the link 30%, with a double spacing
                    // gap between them.
                    JPanel subPane = new JPanel(new MigLayout("insets", "[70%,grow]"+space*2+"[30%,grow]", "[top]"));
                    subPane.setBackground(Color.WHITE);
                    subPane.add(warmTip, "cell 0 0,growx");
                    subPane.add(toOpen, "cell 1 0,top");
                    add(subPane, "cell 0 1,grow");
                }


            }
        }

        /**
         * Opens the settings app at a page. The message names the page item and, when the
         * looked-up node has a parent id starting with 2, adds refresh data for the first such
         * parent; execAction is then called on OriSetting with that message.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            if ("toOpen".equals(cmd)) {
                HashMap<String, Object> msg = new HashMap<>();
                msg.put("itemid", "OriExplorer.PipsSettingPage");
                Percnode percNode = OISEditorProcessor.getPercNode("1", "2018", false, true);
                // Only the first matching parent is used; without one, the message carries only
                // the item id.
                for (String pId : percNode.getParentIdList()) {
                    if(pId.startsWith("2")){
                        HashMap<String, Object> refreshData = new HashMap<>();
                        refreshData.put("contentType", 4);
                        refreshData.put("parentId", pId);
                        msg.put("refreshPage", refreshData);
                        break;
                    }
                }
                OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[]{msg}, true);
                return;
            }
        }
    }

    /**
     * Updates Next only when the event comes from the pane currently shown; events from a hidden
     * pane are ignored, because updateFunction checks usability again when that step is entered.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        Object source = e.getSource();
        if (source instanceof ReportSelectTypePane
                && currentFrameType == FrameType.SelectTypeFrame) {
            if (getSelectTypePane().isUsable()) {
                getBtnNo().setEnabled(true);
            } else {
                getBtnNo().setEnabled(false);
            }
        } else if (source instanceof ReportSelectFieldPane
                && currentFrameType == FrameType.SelectFieldFrame) {
            if (getSelectFieldPane().isUsable()) {
                getBtnNo().setEnabled(true);
            } else {
                getBtnNo().setEnabled(false);
            }
        }
    }
}
