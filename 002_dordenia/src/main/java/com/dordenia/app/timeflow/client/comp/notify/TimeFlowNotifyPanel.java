/*
 * Provides the alert body shown inside a notify frame. A null-layout panel holds an image, a
 * name/value label pair for each AlertData row, a divider, a minutes combobox and three buttons.
 * setBounds places every child by hand each time the panel is resized. Button clicks come to
 * actionPerformed. "realert" reschedules the record through the engine and closes the frame,
 * "noalert" just closes it, and "openDetail" opens an editor for the record's ISID.
 * setNotifyRecord must be called before any button is used.
 */
package com.dordenia.app.timeflow.client.comp.notify;

import com.dordenia.app.explorer.data.sys.Datadict;
import com.dordenia.app.explorer.data.sys.DatadictItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditor;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditorFactory;
import com.dordenia.app.timeflow.common.NotifyRecord;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.app.timeflow.service.database.TimeFlowDBProxy;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.OImgPanel;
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

public class TimeFlowNotifyPanel extends JPanel implements ActionListener {

    private List<AlertData> listAlertData;

    private String typeAlert;

    private UIAdapterUtil adapter;

    private OButtonEx btnNoalert;

    private OComboBox combobox;

    private OButtonEx btnRealert;

    private OButtonEx btnOpenDetail;

    private BufferedImage image;

    private OImgPanel imgPanel;

    private JPanel line;

    /**
     * Spacing and component height come from global base sizes and serve as the layout units in
     * setBounds.
     */
    private int space;

    private int compH;

    /**
     * Set by the engine after construction; the realert and openDetail actions dereference it.
     */
    private NotifyRecord notifyRecord;

    public TimeFlowNotifyPanel(List<AlertData> listAlertData) {
        this("", listAlertData, null);
    }

    /**
     * Builds all children at once, so listAlertData must be non-null and every row must have a
     * non-null value.
     */
    public TimeFlowNotifyPanel(String typeAlert, List<AlertData> listAlertData, String isid) {
        this.typeAlert = typeAlert;
        this.listAlertData = listAlertData;
        init();
    }

    private void init() {
        setLayout(null);
        setOpaque(false);
        adapter = UIAdapterUtil.getInstance();
        compH = adapter.getGlobalBaseSize("COMP_HEIGHT");
        space = adapter.getGlobalBaseSize("SPACING");

        // 取图片
        image = getImage();
        imgPanel = new OImgPanel(image, adapter.getGlobalColor("WHITE"));
        add(imgPanel);

        // 生成所有数据label
        for (int i = 0; i < listAlertData.size(); i++) {
            AlertData alertdata = (AlertData) listAlertData.get(i);

            JLabel labelShowname = createLabel(alertdata.getShowname(),
                                               adapter.getGlobalFont("DESCRIPTION_FONT"));
            alertdata.setLabelShowname(labelShowname);

            JLabel labelValue = createLabel(alertdata.getValue().toString(),
                                            adapter.getGlobalFont("SMALL_TITLE_FONT"));
            alertdata.setLabelValue(labelValue);

            add(labelShowname);
            add(labelValue);
        }
        // 不提醒按钮
        btnNoalert = new OButtonEx(adapter.getLocalString("TimeFlow_Notify_Button_Noalert"),
                                   OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnNoalert.setActionCommand("noalert");
        btnNoalert.addActionListener(this);

        // 设置combox下拉框
        Datadict datadict = OISEditorProcessor.lookDatadicts("after_timelength");

        List<DatadictItem> dictItems_temp = datadict.getDictItems();

        List<DatadictItem> dictItems = new ArrayList<DatadictItem>();
        boolean flag = true;
        for (int i = 0; i < dictItems_temp.size(); i++) {
            final int code = Integer.parseInt(dictItems_temp.get(i).getCode());
            if (code > 0) {
                dictItems.add(dictItems_temp.get(i));
            }
        }

        // Sorts by numeric value of the code so "5" comes before "10"; comparing the code strings
        // would put "10" first.
        Comparator comparator = new Comparator() {
            @Override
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

        // Each entry pairs a formatted label with its code. The realert action passes that code to
        // delayNotify as a number of minutes.
        AlertTime[] times = new AlertTime[dictItems.size()];

        for (int i = 0; i < dictItems.size(); i++) {
            String value = dictItems.get(i).getValue();
            int code = Integer.parseInt(dictItems.get(i).getCode());
            value = String.format(adapter.getLocalString("TimeFlow_Notify_Combobox_Value"), value);
            times[i] = new AlertTime(value, code);
        }
        // 提醒时间下拉框
        combobox = new OComboBox(times);

        // 重新提醒按钮
        btnRealert = new OButtonEx(adapter.getLocalString("TimeFlow_Notify_Button_Realert"),
                                   OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnRealert.setActionCommand("realert");
        btnRealert.addActionListener(this);

        // 分割线
        line = createLine();
        add(line);
        // 打开详情按钮
        btnOpenDetail = new OButtonEx(adapter.getLocalString("TimeFlow_Notify_Button_OpenDetail"),
                                      OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnOpenDetail.setActionCommand("openDetail");
        btnOpenDetail.addActionListener(this);
        add(combobox);
        add(btnRealert);
        add(btnNoalert);
        add(btnOpenDetail);
    }

    /**
     * The adapter's image is cast to BufferedImage, so it must return one or a ClassCastException
     * is thrown.
     */
    private BufferedImage getImage() {
        String imgpath = "/basic/dialog/clander.png";

        if (typeAlert.equals("CLOCK")) {
            imgpath = "/basic/dialog/clander.png";
        }

        Image image = adapter.getGlobalImage(imgpath);
        return (BufferedImage) image;
    }

    private JLabel createLabel(String text, Font font) {
        JLabel label = new JLabel(text);
        label.setFont(font);
        label.setHorizontalAlignment(JLabel.LEFT);
        return label;
    }

    private JPanel createLine() {
        JPanel line = new JPanel();
        line.setOpaque(true);
        line.setBackground(adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));
        this.add(line);
        return line;
    }

    /**
     * Minutes chosen in the combobox; assumes an item is selected.
     */
    public int getRealertTime() {
        return ((AlertTime) combobox.getSelectedItem()).getTime();
    }

    /**
     * Recomputes every child position on each resize; a zero width is skipped. The image is
     * centred vertically above the button row using (height - 4*space - imageH - buttonH) / 2. For
     * example, height 200, space 5, image 64 and button 30 give (200-20-64-30)/2 = 43.
     */
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);

        if (width == 0)
            return;

        int widthLeft = 120;
        // 面板整体
        int offsetx = space * 4;
        int offsety = ((height - space * 4 - image.getHeight() - btnRealert.getBounds().height) / 2);

        imgPanel.setBounds(offsetx, offsety, image.getWidth(), image.getHeight());

        // Value column width is the panel width less the 120-pixel name column, the image width
        // and 12 spacing units.
        int remindW = width - widthLeft - image.getWidth() - space * 12; // 提醒内容宽度

        // 面板每一行文字信息
        offsetx += image.getWidth();
        offsetx += space * 4;
        // Row centring allows compH plus 2*space per row, while the loop below moves each row down
        // by compH only.
        offsety = ((height - space * 4 - (compH + space * 2) * listAlertData.size() - btnRealert
                .getBounds().height) / 2);

        // 加入每一行内容
        for (int i = 0; i < listAlertData.size(); i++) {
            AlertData alertdata = (AlertData) listAlertData.get(i);

            JLabel labelShowname = (JLabel) alertdata.getLabelShowname();
            labelShowname.setBounds(offsetx, offsety, widthLeft, compH);

            JLabel labelValue = (JLabel) alertdata.getLabelValue();
            // Shifts right past the name column to place the value label, then the two
            // subtractions below restore x for the next row.
            offsetx += space * 2;
            offsetx += widthLeft;
            labelValue.setBounds(offsetx, offsety, remindW, compH);

            offsety += compH;

            offsetx -= widthLeft;
            offsetx -= space * 2;
        }
        // 分割线
        line.setBounds(0, height - space * 4 - btnOpenDetail.getDefaultSize().height, width, 1);

        // 加入按钮 不提醒
        btnNoalert.setBounds(width - space * 2 - btnNoalert.getDefaultSize().width, height - space
                                                                                    * 2
                                                                                    - btnNoalert.getDefaultSize().height,
                             btnNoalert.getDefaultSize().width, btnNoalert.getDefaultSize().height);
        // 打开详情
        btnOpenDetail.setBounds(space * 2, btnNoalert.getBounds().y,
                                btnOpenDetail.getDefaultSize().width,
                                btnOpenDetail.getDefaultSize().height);

        // 重新提醒
        btnRealert.setBounds(btnNoalert.getBounds().x - space * 2 - btnRealert.getDefaultSize().width,
                             btnNoalert.getBounds().y,
                             btnRealert.getDefaultSize().width,
                             btnRealert.getDefaultSize().height);
        // 下拉框
        combobox.setBounds(btnRealert.getBounds().x - 150, height - space * 2 - compH, 150, compH);
    }

    /**
     * Joins each row as name, full-width colon, value and two spaces; the frame's toString returns
     * this text.
     */
    public String toString() {
        String text = "";
        for (int i = 0; i < listAlertData.size(); i++) {
            text = text + listAlertData.get(i).getShowname() + "：";
            text = text + listAlertData.get(i).getValue() + "  ";
        }
        return text;
    }

    /**
     * Walks up the parent chain until it finds a JDesktopPane, so the panel must sit inside one.
     */
    private JDesktopPane getDesktopPane() {
        Component comp = getParent();
        while (!(comp instanceof JDesktopPane)) {
            comp = comp.getParent();
        }
        return (JDesktopPane) comp;
    }

    /**
     * Walks up to the enclosing ONormalFrame that close is called on.
     */
    private ONormalFrame getParentFrame() {
        Component comp = getParent();
        while (!(comp instanceof ONormalFrame)) {
            comp = comp.getParent();
        }
        return (ONormalFrame) comp;
    }

    /**
     * Dispatches on the action command strings set in init.
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if ("realert".equals(command)) {
            AlertTime alertTime = (AlertTime) combobox.getSelectedItem();
            int delay = alertTime.getTime();
            // Reschedules the record by the chosen minutes before closing the frame.
            TimeFlowNotifyEngine.getInstance().delayNotify(notifyRecord, delay);
            ONormalFrame frame = getParentFrame();
            frame.close();

        }
        else if ("openDetail".equals(command)) {
            String isid = notifyRecord.getISID();
            TimeFlowEditor editor = TimeFlowEditorFactory.getEditor(isid);
            if (editor != null) {
                editor.active();
            }
            else {
                List<TimeFlowIS> tfis = TimeFlowDBProxy.getInstance().getTimeFlowISByISID(isid);
                if (tfis == null || tfis.isEmpty()) {
                    return;
                }

                TimeFlowIS node = tfis.get(0);

                if (node.getTYPE() == 3) {
                    TimeFlowEditorFactory.newProcessEditor(node, "");
                }
                else {
                    TfExplorerProcessor.openIsEditor(notifyRecord.getISID(), getDesktopPane());
                }
            }
        }
        else if ("noalert".equals(command)) {
            ONormalFrame frame = getParentFrame();
            frame.close();
        }
    }

    public NotifyRecord getNotifyRecord() {
        return notifyRecord;
    }

    public void setNotifyRecord(NotifyRecord notifyRecord) {
        this.notifyRecord = notifyRecord;
    }

    /**
     * Combobox item pairing a display label with a number of minutes. toString returns only the
     * label, which is the text a default list renderer would show.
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
