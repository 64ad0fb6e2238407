/*
 * Shows a clock or calendar reminder as an icon, one row of name and value labels for each
 * AlertData entry, and a footer with a snooze-length combo box and buttons to snooze, dismiss or
 * open the related item. init builds every child once and stores each row's labels back on its
 * AlertData. setBounds then places all children by absolute coordinates built from the global
 * SPACING and COMP_HEIGHT sizes. Button clicks return to actionPerformed, which works on the
 * NotifyRecord given through setNotifyRecord. Snoozing passes the chosen delay to
 * TimeFlowNotifyEngine and closes the enclosing ONormalFrame.
 */
package com.dordenia.app.timeflow.client.comp.notify;

import com.dordenia.app.explorer.data.sys.Datadict;
import com.dordenia.app.explorer.data.sys.DatadictItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditorFactory;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.data.entity.NotifyRecord;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.OImagePanel;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * 闹钟和通知日历提醒
 */
public class TimeFlowNotifyPanel extends JPanel implements ActionListener {
    /**
     * Rows shown beside the icon; init gives each entry its two labels, and setBounds reads them
     * back by index.
     */
    private List<AlertData> listAlertData;
    /**
     * Set only from outside through setContent; read by toString and getContent.
     */
    private Object content;
    /**
     * Compared with "CLOCK" in getImage, so it must not be null; the one-argument constructor
     * passes an empty string.
     */
    private String typeAlert;
    private UIAdapterUtil adapter;

    private OButtonEx btnNoalert;
    private OComboBox combobox;
    private OButtonEx btnRealert;
    private OButtonEx btnOpenDetail;
    private BufferedImage image;
    private OImagePanel imgPanel;
    private JPanel line;

    /**
     * Base spacing unit; every offset and gap in setBounds is a multiple of it.
     */
    private int space;
    private int compH;

    /**
     * Supplies the isid for open-detail and is handed to the engine on snooze; it stays null until
     * setNotifyRecord is called.
     */
    private NotifyRecord notifyRecord;

    public TimeFlowNotifyPanel(List<AlertData> listAlertData) {
        this("", listAlertData, null);
    }

    /**
     * Builds all children immediately, so listAlertData must be non-null and each entry's getValue
     * non-null, since init calls toString on it.
     */
    public TimeFlowNotifyPanel(String typeAlert, List<AlertData> listAlertData,
            String isid) {
        this.typeAlert = typeAlert;
        this.listAlertData = listAlertData;
        init();
    }

    private void init() {
        // With no layout manager, children are only positioned when setBounds runs with a non-zero
        // width.
        setLayout(null);
        setOpaque(false);
        adapter = UIAdapterUtil.getInstance();
        compH = adapter.getGlobalBaseSize("COMP_HEIGHT");
        space = adapter.getGlobalBaseSize("SPACING");
        // Must be loaded before any setBounds call, because the image width and height drive the
        // whole layout.
        image = getImage();
        imgPanel = new OImagePanel(image);
        imgPanel.setBackground(adapter.getGlobalColor("WHITE"));
        add(imgPanel);
        for (int i = 0; i < listAlertData.size(); i++) {
            AlertData alertdata = listAlertData.get(i);
            JLabel labelShowname = createLabel(alertdata.getShowname(), adapter
                    .getGlobalFont("DESCRIPTION_FONT"));
            // Keeping the labels on the data object lets setBounds find them again without a
            // separate list.
            alertdata.setLabelShowname(labelShowname);
            JLabel labelValue = createLabel(alertdata.getValue().toString(),
                    adapter.getGlobalFont("SMALL_TITLE_FONT"));

            alertdata.setLabelValue(labelValue);
            add(labelShowname);
            add(labelValue);
        }
        btnNoalert = new OButtonEx(adapter
                .getLocalString("TimeFlow_Notify_Button_Noalert"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnNoalert.setActionCommand("noalert");
        btnNoalert.addActionListener(this);

        // Snooze choices come from the "after_timelength" data dictionary; each item code must
        // parse as an int, or parseInt throws NumberFormatException and construction fails.
        Datadict datadict = OISEditorProcessor.lookDatadicts("after_timelength");
        List<DatadictItem> dictItems_temp = datadict.getDictItems();
        List<DatadictItem> dictItems = new ArrayList<DatadictItem>();
        boolean flag = true;

        // 只保留代码为正数的时长项
        for (int i = 0; i < dictItems_temp.size(); i++) {

            // Items with a code of zero or below are dropped; for example codes -1, 0, 5 and 10
            // leave 5 and 10.
            int code = Integer.parseInt(dictItems_temp.get(i).getCode());

            if (code > 0) {

                dictItems.add(dictItems_temp.get(i));

            }

        }

        // Compares codes as numbers rather than strings, so "5", "10", "30" sort as 5, 10, 30
        // instead of "10", "30", "5"; a null item compares equal to anything.
        Comparator comparator = new Comparator() {
            public int compare(Object o1, Object o2) {
                if (o1 != null && o2 != null) {
                    DatadictItem item1 = (DatadictItem) o1;
                    DatadictItem item2 = (DatadictItem) o2;
                    Double code1 = Double.parseDouble(item1.getCode());
                    Double code2 = Double.parseDouble(item2.getCode());
                    return code1.compareTo(code2);
                }
                return 0;
            }
        };

        Collections.sort(dictItems, comparator);

        // Each entry pairs display text with its integer code, and that code is the delay later
        // passed to the engine.
        AlertTime[] times = new AlertTime[dictItems.size()];
        for (int i = 0; i < dictItems.size(); i++) {
            String value = dictItems.get(i).getValue();
            int code = Integer.parseInt(dictItems.get(i).getCode());
            // The localized string is used as a format pattern, with the dictionary value as its
            // only argument.
            value = String.format(
                    adapter.getLocalString("TimeFlow_Notify_Combobox_Value"),
                    value);
            times[i] = new AlertTime(value, code);
        }
        combobox = new OComboBox(times);
        btnRealert = new OButtonEx(adapter
                .getLocalString("TimeFlow_Notify_Button_Realert"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnRealert.setActionCommand("realert");
        btnRealert.addActionListener(this);
        // One-pixel separator; setBounds places it just above the footer row.
        line = createLine();
        add(line);
        btnOpenDetail = new OButtonEx(adapter
                .getLocalString("TimeFlow_Notify_Button_OpenDetail"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnOpenDetail.setActionCommand("openDetail");
        btnOpenDetail.addActionListener(this);
        add(combobox);
        add(btnRealert);
        add(btnNoalert);
        add(btnOpenDetail);
    }

    private BufferedImage getImage() {
        String imgpath = "/basic/dialog/clander.png";
        if (typeAlert.equals("CLOCK")) {
            imgpath = "/basic/dialog/clander.png";
        }
        // The result is cast to BufferedImage, so the adapter must return that type or a
        // ClassCastException follows.
        Image image = adapter.getGlobalImage(imgpath);
        return (BufferedImage) image;
    }

    private JLabel createLabel(String text, Font font) {
        JLabel label = new JLabel(text);
        label.setFont(font);
        label.setHorizontalAlignment(SwingConstants.LEFT);
        return label;
    }

    /**
     * Gray filler panel whose height of one pixel is set only in setBounds.
     */
    private JPanel createLine() {
        JPanel line = new JPanel();
        line.setOpaque(true);
        line.setBackground(adapter
                .getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));
        add(line);
        return line;
    }

    /**
     * Returns the delay code of the selected entry; a NullPointerException follows if nothing is
     * selected.
     */
    public int getRealertTime() {
        return ((AlertTime) combobox.getSelectedItem()).getTime();
    }

    /**
     * Example with space 5, width 600, height 200, a 48x48 image and a snooze button 30 high:
     * contentHeight = 200-20-30 = 150, the icon sits at (20, 51), the labels start at x = 88, the
     * name column is 90 wide and the value column 600-90-48-60 = 402.
     */
    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        // A zero width means no real size yet, so the children are left where they are.
        if (width == 0) {
            return;
        }
        // create listAlertData panel bounds.
        int widthLeft = space * 18;
        int remindW = width - widthLeft - image.getWidth() - space * 12;
        int contentHeight = height - space * 4 - btnRealert.getBounds().height;
        int offsetx = space * 4;
        int offsety = (contentHeight - image.getHeight()) / 2;
        imgPanel.setBounds(offsetx, offsety, image.getWidth(), image
                .getHeight());
        offsetx += image.getWidth() + space * 4;
        // Centers the block of rows vertically; 3 rows of height 24 in 150 give offsety =
        // (150-72)/2 = 39.
        offsety = (contentHeight - compH * listAlertData.size()) / 2;
        for (int i = 0; i < listAlertData.size(); i++) {
            AlertData alertdata = listAlertData.get(i);
            JLabel labelShowname = alertdata.getLabelShowname();
            labelShowname.setBounds(offsetx, offsety + i * compH, widthLeft,
                    compH);
            JLabel labelValue = alertdata.getLabelValue();
            // The value column starts after the name column plus a two-space gap.
            labelValue.setBounds(offsetx + widthLeft + space * 2, offsety + i
                    * compH, remindW, compH);
        }
        // Full-width line placed two spaces above the top of the button row.
        line.setBounds(0, height - space * 4
                - btnOpenDetail.getDefaultSize().height, width, 1);
        // The dismiss button is anchored at the bottom-right with two-space margins; the other
        // footer controls take their positions from its bounds, so it must be placed first.
        btnNoalert.setBounds(
                width - space * 2 - btnNoalert.getDefaultSize().width, height
                        - space * 2 - btnNoalert.getDefaultSize().height,
                btnNoalert.getDefaultSize().width, btnNoalert
                        .getDefaultSize().height);
        btnOpenDetail.setBounds(space * 2, btnNoalert.getBounds().y,
                btnOpenDetail.getDefaultSize().width, btnOpenDetail
                        .getDefaultSize().height);
        // Placed left of the dismiss button with a two-space gap, on the same row.
        btnRealert.setBounds(btnNoalert.getBounds().x - space * 2
                - btnRealert.getDefaultSize().width, btnNoalert.getBounds().y,
                btnRealert.getDefaultSize().width, btnRealert
                        .getDefaultSize().height);
        // The combo box sits left of the snooze button and takes the open-detail button's default
        // width and compH as its height.
        combobox.setBounds(btnRealert.getBounds().x
                - btnOpenDetail.getDefaultSize().width - space * 2, height
                - space * 2 - compH, btnOpenDetail.getDefaultSize().width,
                compH);
    }

    public String toString() {
        if (content != null) {
            return content.toString();
        }
        return null;
    }

    /**
     * Climbs the parent chain until a JDesktopPane is found; the panel must have one as an
     * ancestor, or the walk reaches a null parent and throws NullPointerException.
     */
    private JDesktopPane getDesktopPane() {
        Component comp = getParent();
        while (true) {
            if (comp instanceof JDesktopPane) {
                break;
            }
            comp = comp.getParent();
        }
        return (JDesktopPane) comp;
    }

    /**
     * Same climb for the hosting ONormalFrame, which the snooze and dismiss actions close.
     */
    private ONormalFrame getParentFrame() {
        Component comp = getParent();
        while (true) {
            if (comp instanceof ONormalFrame) {
                break;
            }
            comp = comp.getParent();
        }
        return (ONormalFrame) comp;
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // Snooze delays the record by the selected code through the shared engine, then closes the
        // frame.
        if ("realert".equals(command)) {
            AlertTime alertTime = (AlertTime) combobox.getSelectedItem();
            int delay = alertTime.getTime();
            TimeFlowNotifyEngine.getInstance().delayNotify(notifyRecord,
                    delay);
            ONormalFrame frame = getParentFrame();
            frame.close();
        } else if ("openDetail".equals(command)) {
            // Single quotes are doubled before the isid goes into the condition, so ab'c becomes
            // isid = 'ab''c'; String.valueOf turns a null isid into the text "null".
            String isid = notifyRecord.getIsid();
            // 利用isid查找对应的时间卡片
            List<TimeCard> tfis = TimeFlowServiceUtils
                    .getTimeCardByCondition("isid = '"
                            + String.valueOf(isid).replace("'", "''") + "'");
            // With no matching card nothing opens and the panel stays up.
            if (tfis == null || tfis.isEmpty()) {
                return;
            }
            // Only the first matching card is used.
            TimeCard node = tfis.get(0);
            // 类型为3，或类型为1且分类包含2003时通过流程编辑器打开，否则通过is窗体打开
            if (node.getType() == 3
                    || (node.getType() == 1 && node
                            .getInfocat().contains("2003"))) {
                TimeFlowEditorFactory.newProcessEditor(node);
            } else {
                // Opens the IS editor inside the desktop pane found above this panel.
                TfExplorerProcessor.openIsEditor(notifyRecord.getIsid(),
                        getDesktopPane());
            }

        } else if ("noalert".equals(command)) {
            // Dismiss closes the frame without calling the notify engine.
            ONormalFrame frame = getParentFrame();
            frame.close();
        }
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public NotifyRecord getNotifyRecord() {
        return notifyRecord;
    }

    /**
     * Must be called before the open-detail button is used, since that action calls getIsid on
     * this record.
     */
    public void setNotifyRecord(NotifyRecord notifyRecord) {
        this.notifyRecord = notifyRecord;
    }

    /**
     * Combo box entry that pairs the display text with the delay code; toString returns the
     * display text.
     */
    class AlertTime {
        private String showname;
        private int time;

        public AlertTime(String showname, int time) {
            this.showname = showname;
            this.time = time;
        }

        public String getShowname() {
            return showname;
        }

        public void setShowname(String showname) {
            this.showname = showname;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public String toString() {
            return showname;
        }
    }
}
