/*
 * A modal internal frame that turns a channel message into a to-do entry with a start and end
 * time, an alarm lead time, and an optional repeat rule with a repeat end date. refresh(message)
 * must run before the OK button is used, because it stores the message and resets every editor to
 * its defaults. On OK, checkInputData validates the input and a conflict check runs on the
 * FixedThreadPool. With no conflict the entry is saved at once; otherwise a resolve frame is
 * shown, and conflictResolved saves it later under a new title or the original subject. Each save
 * runs on a pool thread, while the waiting overlay and close() are passed back to the Swing event
 * thread with invokeLater.
 */
package com.dordenia.app.channel.main.message.card;

import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.model.ChannelProcessor;
import com.dordenia.app.channel.util.ChannelShowUtil;
import com.dordenia.app.explorer.data.sys.Datadict;
import com.dordenia.app.explorer.data.sys.DatadictItem;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedListener;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolveFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolvePanel;
import com.dordenia.app.explorer.widget.iseditor.view.model.PipsConflictResolveModel;
import com.dordenia.app.explorer.widget.mainstruct.comp.CycleDatetimeEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CycleEditor;
import com.dordenia.app.explorer.widget.mainstruct.controller.TodoController;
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
import com.dordenia.sysplat.common.tool.fileType.FileTypeUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

/**
 * <p>
 * Description: 消息待办设置窗口
 * </p>
 *
 */

@SuppressWarnings("serial")
public class MessageToDoFrame extends ONormalFrame implements ActionListener, ConflictResolvedListener {

    /**
     * Cached singleton that supplies localized strings, base sizes, fonts, colors and images for
     * every widget built here.
     */
    private UIAdapterUtil adapterUtil;

    /**
     * Base spacing unit read from the global "SPACING" size; the layout multiplies it for the
     * insets and the row gaps.
     */
    private int space;
    /**
     * Its selection listener pushes the end time forward when needed and re-runs checkCycleTime,
     * because the repeat defaults depend on the start date.
     */
    private ODatetimeEditor startDatetimeEditor = new ODatetimeEditor();
    private ODatetimeEditor endDatetimeEditor = new ODatetimeEditor();
    /**
     * Items are added in the same order as dictItems after sorting, so getAlarmData can turn the
     * selected index straight into a dictionary code.
     */
    private OComboBox cmbAlarm;

    /**
     * Set by refresh and read by getConflictCheck and by every save call, including the calls made
     * on pool threads.
     */
    private ComMessage message;

    /** 生效开始默认时间 */
    private Long defaultStartTime;
    /** 生效结束默认时间 */
    private Long defaultEndTime;
    /**
     * Alarm dictionary items sorted by numeric code; index i here matches combo item i.
     */
    private List<DatadictItem> dictItems;

    /**
     * Held in a field so that the pool-thread Runnable in the rename branch of conflictResolved
     * can read the title chosen in the conflict dialog.
     */
    private String newTitle;

    /**
     * Installed as the glass pane and shown only while a save is in progress.
     */
    private OWaiting waiting;

    /** 重复 */
    private CycleEditor cycleEditor;
    /** 重复失效时间 */
    private CycleDatetimeEditor etimeEditor;
    /** 初始重复数据 */
    private HashMap<String, Object> cycleValues;

    /**
     * Builds and sizes the frame from local size keys and turns off maximize and iconify; the
     * editors hold no message-specific dates until refresh runs.
     */
    public MessageToDoFrame() {
        super("", "ChannelIFrame", true, new boolean[] {
                true,
                true,
                false
        });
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

        // Four columns at 25/27/21/27 percent fill the full width, and four rows are separated by
        // gaps of space * 4; for example, with space 5 the insets are 10 and each gap is 20.
        workpane.setLayout(new MigLayout("insets " + space * 2, "[25%][27%][21%][27%]", space * 4 + "[]"+ space * 4 + "[]" + space * 4 + "[]" + space * 4 + "[]")); //$NON-NLS-1$

        JLabel tip = new JLabel(adapterUtil.getLocalString("Channel_Msg_Todo_Title"));
        tip.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
        workpane.add(tip, "cell 0 0, span 4");

        ImageIcon timeIcon = new ImageIcon(adapterUtil.getLocalImage("channel/list/message/todo_blue_bak.png")); //$NON-NLS-1$
        JLabel startLabel = new JLabel(adapterUtil.getLocalString("Channel_Msg_Todo_Start"), timeIcon, SwingConstants.LEFT); //$NON-NLS-1$
        startLabel.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
        workpane.add(startLabel, "cell 0 1, align right");
        workpane.add(startDatetimeEditor, "cell 1 1, growx, h " + adapterUtil.getGlobalBaseSize("COMP_HEIGHT") + "!");

        // If the newly picked start is not strictly before the end, the end becomes start +
        // 3,600,000 ms; for example, start 10:00 with end 09:30 gives a new end of 11:00.
        startDatetimeEditor.addDateTimeSelectListener(new BlockSelectionListener() {
            @Override
            public void blockSelectChange(BlockSelectionEvent bse) {
                Date startDate = bse.getDt();
                Date endDate = endDatetimeEditor.getModel().getDate();
                if (!startDate.before(endDate)) {
                    endDatetimeEditor.getModel().setDate(new Date(startDate.getTime() + 60 * 60 * 1000));
                }

                // 验证重复设置的有效性
                checkCycleTime();
            }
        });

        JLabel endLabel = new JLabel(adapterUtil.getLocalString("Channel_Msg_Todo_End"), timeIcon, SwingConstants.LEFT); //$NON-NLS-1$
        endLabel.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
        // Applies the same one-hour rule when the end is picked, but skips checkCycleTime because
        // the repeat defaults depend only on the start.
        endDatetimeEditor.addDateTimeSelectListener(new BlockSelectionListener() {
            @Override
            public void blockSelectChange(BlockSelectionEvent bse) {
                Date startDate = startDatetimeEditor.getModel().getDate();
                Date endDate = bse.getDt();
                if (!startDate.before(endDate)) {
                    endDatetimeEditor.getModel().setDate(new Date(startDate.getTime() + 60 * 60 * 1000));
                }
            }
        });
        workpane.add(endLabel, "cell 2 1, align right");
        workpane.add(endDatetimeEditor, "cell 3 1, growx, h " + adapterUtil.getGlobalBaseSize("COMP_HEIGHT") + "!");

        JLabel alarmLabel = new JLabel(adapterUtil.getLocalString("Channel_Msg_Todo_Alarm"));
        alarmLabel.setFont(adapterUtil.getGlobalFont("BODY_FONT"));

        // 设置提醒下拉框数据字典内容
        Datadict beforedTimeLength = OISEditorProcessor.lookDatadicts("before_timelength"); //$NON-NLS-1$
        // The returned list is sorted in place, so the dictionary's own list is reordered as well.
        dictItems = beforedTimeLength.getDictItems();
        // Codes are compared as integers, so "5", "30", "120" sort as 5, 30, 120 and not
        // lexically; a non-numeric code throws NumberFormatException.
        Collections.sort(dictItems, new Comparator<DatadictItem>() {

            @Override
            public int compare(DatadictItem o1, DatadictItem o2) {
                if (Integer.parseInt(o1.getCode()) < Integer.parseInt(o2.getCode()))
                    return -1;
                else if (Integer.parseInt(o1.getCode()) > Integer.parseInt(o2.getCode()))
                    return 1;
                else
                    return 0;
            }

        });
        // Display values are collected after sorting, which keeps combo index and dictItems index
        // aligned.
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < dictItems.size(); i++) {
            values.add(dictItems.get(i).getValue());
        }
        cmbAlarm = new OComboBox(values.toArray());

        workpane.add(alarmLabel, "cell 0 2, align right");
        workpane.add(cmbAlarm, "cell 1 2, growx, h " + adapterUtil.getGlobalBaseSize("COMP_HEIGHT") + "!");

        List<DatadictItem> items = OISEditorProcessor.lookDatadicts("cycle_type").getDictItems(); //$NON-NLS-1$
        // A "-1" code in the first argument always sorts first; all other pairs are compared as
        // doubles, and a null item compares equal to anything.
        Comparator comparator = new Comparator() {
            public int compare(Object o1, Object o2) {
                if (o1 != null && o2 != null) {
                    DatadictItem item1 = (DatadictItem) o1;
                    DatadictItem item2 = (DatadictItem) o2;
                    if (item1.getCode().equals("-1")) {//$NON-NLS-1$
                        return -1;
                    }
                    Double code1 = Double.parseDouble(item1.getCode());
                    Double code2 = Double.parseDouble(item2.getCode());
                    return code1.compareTo(code2);
                }
                return 0;
            }
        };

        Collections.sort(items, comparator);
        cycleValues = new HashMap<String, Object>();

        // Insertion-ordered maps keep the sorted order: option maps each display value to its
        // children's display values, optionCode maps each code to its children's codes, and an
        // entry with no children maps to null, so the two maps line up entry by entry.
        LinkedHashMap<String, List<String>> option = new LinkedHashMap<String, List<String>>();
        LinkedHashMap<String, List<String>> optionCode = new LinkedHashMap<String, List<String>>();
        for (int i = 0; i < items.size(); i++) {
            DatadictItem datadictItem = items.get(i);
            if (null == datadictItem.getChildren() || datadictItem.getChildren().isEmpty()) {
                option.put(datadictItem.getValue(), null);
                optionCode.put(datadictItem.getCode(), null);
            } else {
                List<DatadictItem> children = datadictItem.getChildren();
                List<String> childVals = new ArrayList<String>();
                List<String> childCodes = new ArrayList<String>();
                for (int j = 0; j < children.size(); j++) {
                    childVals.add(children.get(j).getValue());
                    childCodes.add(children.get(j).getCode());
                }
                option.put(datadictItem.getValue(), childVals);
                optionCode.put(datadictItem.getCode(), childCodes);
            }
        }

        // 默认不重复
        String inputVal = "1";

        // CycleEditor receives these three keys; "input" holds the current repeat code, where "1"
        // means no repeat.
        cycleValues.put("input", inputVal); //$NON-NLS-1$
        cycleValues.put("option", option); //$NON-NLS-1$
        cycleValues.put("optioncode", optionCode); //$NON-NLS-1$

        cycleEditor = new CycleEditor();
        cycleEditor.setValue(cycleValues);
        // A value of "1" clears the repeat end date and locks its editor; any other value unlocks
        // the editor if it is disabled. This listener relies on etimeEditor having been assigned
        // before any change arrives.
        cycleEditor.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                String value = cycleEditor.getValue().toString();
                if (value.equals("1")) {
                    etimeEditor.setValue(null);
                    etimeEditor.setIsEdit(false);
                }
                else if (!etimeEditor.isEnabled())
                    etimeEditor.setIsEdit(true);
            }

        });
        workpane.add(cycleEditor, "cell 1 3, growx, h " + adapterUtil.getGlobalBaseSize("COMP_HEIGHT") + "!");

        JLabel cycleLabel = new JLabel(adapterUtil.getLocalString("Channel_Msg_Todo_Cycle"));
        cycleLabel.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
        workpane.add(cycleLabel, "cell 0 3, align right");

        JLabel cycleEndLabel = new JLabel(adapterUtil.getLocalString("Channel_Msg_Todo_CycleEnd"));
        cycleEndLabel.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
        workpane.add(cycleEndLabel, "cell 2 3, align right");

        etimeEditor = new CycleDatetimeEditor();
        workpane.add(etimeEditor, "cell 3 3, growx, h " + adapterUtil.getGlobalBaseSize("COMP_HEIGHT") + "!");

        // Both buttons route into actionPerformed, which tells them apart by event source.
        getBtnYes().addActionListener(this);
        getBtnNo().addActionListener(this);

        waiting = new OWaiting(adapterUtil.getLocalString("Channel_Msg_Todo_Saving"));
        waiting.setVisible(false);
        setGlassPane(waiting);

        // Aligns the repeat defaults with the start editor's initial date before the frame is
        // first shown.
        checkCycleTime();
    }

    /**
     * 验证重复设置的有效性
     */
    private void checkCycleTime() {
        // Reads the current repeat end first so it can be checked against the new start
        // afterwards. Then it sets the default for repeat option "10" to the start's weekday,
        // makes the start the lower bound of the repeat-end picker, and sets the picker's default
        // date to the following day.
        Object cycleEnd = etimeEditor.getValue();
        Date stime = startDatetimeEditor.getModel().getDate();
        cycleEditor.setDefaultValue("10", TodoController.dateToWeek(stime));
        etimeEditor.getModel().setStartDate(stime);
        Calendar cal = Calendar.getInstance();
        cal.setTime(stime);
        // Calendar is lenient by default, so day + 1 rolls over month ends; for example, Jan 31
        // becomes Feb 1.
        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
        etimeEditor.setDefaultDate(cal.getTime());
        // A repeat end that is earlier than the start is cleared; one equal to the start is kept,
        // because only after() triggers the reset.
        if (cycleEnd != null) {
            Date etime = (Date) cycleEnd;
            if (stime.after(etime)) {
                etimeEditor.setValue(null);
            }
        }
    }

    /**
     * Hides the overlay and re-enables Yes, which an earlier OK press may have left disabled,
     * before loading the new message.
     */
    public void refresh(ComMessage message) {
        showWaiting(false);
        getBtnYes().setEnabled(true);
        this.message = message;

        // 默认时间设置：当前时间+1小时
        defaultStartTime = System.currentTimeMillis() + 60 * 60 * 1000;
        startDatetimeEditor.getModel().setDate(new Date(defaultStartTime));

        // 默认时间设置：开始时间+1小时
        defaultEndTime = defaultStartTime + 60 * 60 * 1000;
        endDatetimeEditor.getModel().setDate(new Date(defaultEndTime));

        // 默认提醒：第二项
        cmbAlarm.setSelectedItem(cmbAlarm.getItemAt(1));

        // 默认重复不重复
        cycleValues.put("input", "1");
        // Reuses the shared cycleValues map with "input" set back to "1", which keeps the option
        // maps built in createComps.
        cycleEditor.setValue(cycleValues);

        // 默认重复失效时间为空
        etimeEditor.setValue(null);
        // Locked because "no repeat" needs no repeat end date.
        etimeEditor.setIsEdit(false);

        // 验证重复设置的有效性
        checkCycleTime();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Yes is disabled while the check runs so it cannot be submitted twice. It is re-enabled
        // only on the conflict path; the no-conflict path closes the frame instead.
        if (e.getSource().equals(getBtnYes())) {
            if (!checkInputData()) return;
            getBtnYes().setEnabled(false);
            // 冲突检测
            final ConflictResolutionEx conflict = getConflictCheck();
            FixedThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    conflict.startcheck();
                    if (conflict.isConflict()) {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                getBtnYes().setEnabled(true);
                                showISConflictFrame(conflict);
                            }
                        });
                    } else { // 无冲突，直接设置代办
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                showWaiting(true);
                            }
                        });

                        // Saves under the original subject, passing the alarm code from
                        // getAlarmData, the repeat code string and the repeat end date, which is
                        // null when there is no repeat.
                        ChannelProcessor.saveMessageToDo(message.getMessageId(), message.getSubject(), startDatetimeEditor.getModel().getDate(),
                                endDatetimeEditor.getModel().getDate(), getAlarmData(), cycleEditor.getValue().toString(), (Date) etimeEditor.getValue());

                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                close();
                            }
                        });
                    }
                }

            });

        } else if (e.getSource().equals(getBtnNo())) {
            close();
        }
    }

    /**
     * Each failure shows a warning, resets only the offending editor to its refresh default, and
     * returns false; the checks run in order: start not in the past, end at least 60,000 ms after
     * start, then the repeat span.
     */
    private boolean checkInputData() {
        boolean ret = true;
        // 待办时间有效性判断
        Date startDate = startDatetimeEditor.getModel().getDate();
        Date endDate = endDatetimeEditor.getModel().getDate();
        if (startDate.getTime() < System.currentTimeMillis()) {
            // 待办开始时间必须晚于当前时间
            OAlertFrame alertdialog = new OAlertFrame(adapterUtil.getGlobalString("Global_Title_Alert"), "ChannelIFrame", adapterUtil.getLocalString("Channel_Msg_Todo_Error1"), OConfirmFrame.ConfirmType.WARN); //$NON-NLS-1$
            ChannelShowUtil.showFrameInFrame(alertdialog, this);
            startDatetimeEditor.getModel().setDate(new Date(defaultStartTime));
            ret = false;
            return ret;
        } else if ((endDate.getTime() - startDate.getTime()) < 60 * 1000) {
            // 待办结束时间必须比开始时间至少晚一分钟
            OAlertFrame alertdialog = new OAlertFrame(adapterUtil.getGlobalString("Global_Title_Alert"), "ChannelIFrame", adapterUtil.getLocalString("Channel_Msg_Todo_Error2"), OConfirmFrame.ConfirmType.WARN); //$NON-NLS-1$
            ChannelShowUtil.showFrameInFrame(alertdialog, this);
            endDatetimeEditor.getModel().setDate(new Date(defaultEndTime));
            ret = false;
            return ret;
        }

        // 验证重复设置的有效性
        String type = (String) cycleEditor.getValue();
        // 不重复不做验证
        if (null == type || type.equals("1")) {
            return ret;
        } else {
            Date start = startDatetimeEditor.getModel().getDate();
            Date end = endDatetimeEditor.getModel().getDate();
            // Only the part before the first "-" picks the repeat category; for example, "3-2"
            // gives "3".
            String[] arrType = type.split("-"); //$NON-NLS-1$
            if (null == arrType || arrType.length < 1) {
                return ret;
            }

            String _type = arrType[0];

            // 重复校验是否超过重复周期范围
            long scope = end.getTime() - start.getTime();
            long daytime = 24 * 60 * 60 * 1000;
            long typescope = daytime;
            if (_type.equals("3")) {
                typescope = 7 * daytime;
            } else if (_type.equals("4")) {
                typescope = 14 * daytime;
            } else if (_type.equals("5")) {
                typescope = 30 * daytime;
            } else if (_type.equals("6")) {
                typescope = 90 * daytime;
            } else if (_type.equals("7")) {
                typescope = 365 * daytime / 2;
            } else if (_type.equals("8")) {
                typescope = 365 * daytime;
            }

            if (typescope != 0) {
                if (scope >= typescope) {
                    showAlertDialogWithRemark(adapterUtil.getLocalString("ConflictResolveDialog_Tip_Cycle"), adapterUtil.getLocalString("ConflictResolveDialog_Tip_Cycle_Remark"));
                    ret = false;
                    return ret;
                }
            }
        }

        return ret;
    }

    /**
     * 获取冲突检测处理业务类
     * 
     * @return
     */
    private ConflictResolutionEx getConflictCheck() {
        // Describes the new item for ConflictResolutionEx: a whole-create use type, a fixed
        // workspace path, the message subject as the local title, and the default file format.
        Map<String, Object> mapdata = new HashMap<String, Object>();
        mapdata.put("usetype", OISEditorFactory.OISEditorType.WHOLE_CREATE);
        // 工作区默认路径
        String percpath = "[1][1007][1138][1416]"; //$NON-NLS-1$
        mapdata.put("percpath", percpath);
        mapdata.put("localtitle", message.getSubject());
        mapdata.put("filetype", FileTypeUtil.DEFAULT_DFORMAT);
        ConflictResolutionEx conflict = new ConflictResolutionEx(mapdata);
        return conflict;

    }

    /**
     * 显示完整方案待办冲突窗口
     */
    public void showISConflictFrame(ConflictResolutionEx conflict) {
        // Builds the model from the conflict's resolution types and data; registering this frame
        // as listener routes the user's choice to conflictResolved.
        PipsConflictResolveModel model = new PipsConflictResolveModel(conflict.getMapResolutionType(), conflict.getMapResolutionData());
        OConflictResolvePanel panel = new OConflictResolvePanel(model);
        panel.addConflictResolvedListener(this);
        OConflictResolveFrame frame = new OConflictResolveFrame(panel);
        frame.setTitle(adapterUtil.getGlobalString("Global_Title_Alert")); //$NON-NLS-1$
        ChannelShowUtil.showFrameInFrame(frame, this);
    }

    @Override
    public void conflictResolved(ConflictResolvedEvent event) {

        // RENAME runs checkInputData again, so a start that has slipped into the past by now is
        // caught before saving under the new title; MERGE2GROUP saves under the original subject
        // without re-checking. Any other resolution type does nothing.
        if (event.getResolutionType() == ConflictResolutionEx.ResolutionType.RENAME) { // 重命名

            if (!checkInputData()) return;
            @SuppressWarnings("unchecked")
            HashMap<String, String> map = (HashMap<String, String>) event.getValue();
            // The new title comes from the "localtitle" entry of the event's value map, the same
            // key getConflictCheck sends.
            newTitle = map.get("localtitle");

            showWaiting(true);
            FixedThreadPool.getInstance().execute(new Runnable() {
                public void run() {
                    ChannelProcessor.saveMessageToDo(message.getMessageId(), newTitle, startDatetimeEditor.getModel().getDate(),
                            endDatetimeEditor.getModel().getDate(), getAlarmData(), cycleEditor.getValue().toString(), (Date) etimeEditor.getValue());
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            close();
                        }
                    });
                }
            });

        } else if (event.getResolutionType() == ConflictResolutionEx.ResolutionType.MERGE2GROUP) { // 添加日程

            showWaiting(true);
            FixedThreadPool.getInstance().execute(new Runnable() {
                public void run() {
                    ChannelProcessor.saveMessageToDo(message.getMessageId(), message.getSubject(), startDatetimeEditor.getModel().getDate(),
                            endDatetimeEditor.getModel().getDate(), getAlarmData(), cycleEditor.getValue().toString(), (Date) etimeEditor.getValue());
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            close();
                        }
                    });
                }
            });

        }

    }

    /**
     * Uses the combo's selected index to pick from dictItems and parses that item's code as an
     * int; for example, with sorted codes 0, 5, 15 and the second item selected, the result is 5.
     */
    private int getAlarmData() {
        int timebeforealarm = 0;
        int selectedIndex = cmbAlarm.getSelectedIndex();
        timebeforealarm = Integer.parseInt(dictItems.get(selectedIndex).getCode());
        return timebeforealarm;
    }

    public void showWaiting(boolean show) {
        waiting.setVisible(show);
    }

    public void showAlertDialogWithRemark(String content, String remark) {
        // Builds a modal alert with a white spacer at the top one ninth of the frame height, a
        // centered warning icon with the content text, and a wrapped remark area taking one third
        // of the height.
        ONormalFrame alertframe = new ONormalFrame(adapterUtil.getGlobalString("Global_Title_Alert"), null, true, new boolean[] {
                false,
                false,
                true
        });
        alertframe.setSize(adapterUtil.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"), adapterUtil.getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));
        alertframe.setFrameIconShowed(false);
        alertframe.setMaximizable(false);
        alertframe.setIconifiable(false);

        JPanel workPane = new JPanel(new BorderLayout());

        JPanel northPane = new JPanel();
        northPane.setOpaque(true);
        northPane.setBackground(Color.WHITE);
        // BorderLayout stretches NORTH and SOUTH children to the full width, so only the height in
        // these preferred sizes has an effect.
        northPane.setPreferredSize(new Dimension(1, alertframe.getHeight() / 9));

        JLabel contentPane = new JLabel();
        contentPane.setIconTextGap(20);
        contentPane.setOpaque(true);
        contentPane.setBackground(Color.WHITE);
        contentPane.setHorizontalAlignment(SwingConstants.CENTER);
        contentPane.setFont(adapterUtil.getGlobalFont("SUBJECT_FONT"));
        contentPane.setIcon(new ImageIcon(adapterUtil.getGlobalImage("/basic/dialog/warning.png")));
        contentPane.setText(content);
        alertframe.getContentPane().remove(contentPane);

        JTextArea remarkPane = new JTextArea(remark);
        remarkPane.setPreferredSize(new Dimension(1, alertframe.getHeight() / 3));
        remarkPane.setMargin(new Insets(20, 50, 0, 40));
        // Disabled so the remark cannot be edited; the disabled text color is then set explicitly
        // so the remark still shows in light gray.
        remarkPane.setEnabled(false);
        remarkPane.setLineWrap(true);
        remarkPane.setFont(adapterUtil.getGlobalFont("DATE_SMALL_FONT"));
        remarkPane.setDisabledTextColor(adapterUtil.getGlobalColor("TEXT_LIGHT_GRAY"));

        workPane.add(northPane, BorderLayout.NORTH);
        workPane.add(contentPane, BorderLayout.CENTER);
        workPane.add(remarkPane, BorderLayout.SOUTH);
        alertframe.setWorkPane(workPane);

        ChannelShowUtil.showFrameInFrame(alertframe, this);
    }

}
