/*
 * Builds a reminder panel: an icon, a column of name/value label pairs from the AlertData list,
 * and a bottom row with a detail button, a delay combobox and two buttons. init creates and adds
 * every component once, then setBounds positions them, so init must run before any layout pass.
 * The delay choices come from the "after_timelength" data dictionary and are sorted by numeric
 * code. actionPerformed relies on setNotifyRecord having been called: re-alert passes the record
 * and chosen delay to TimeFlowNotifyEngine, open-detail uses its isid, and both re-alert and
 * no-alert close the enclosing ONormalFrame.
 */
package com.dordenia.app.timeflow.client.comp.notify;

import com.dordenia.app.explorer.data.sys.Datadict;
import com.dordenia.app.explorer.data.sys.DatadictItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.comp.editor.TimeFlowEditor;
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

public class TimeFlowNotifyPanel extends JPanel implements ActionListener {
    /**
     * Rows to display; each entry gets its two labels attached in init and read back in setBounds,
     * so list size fixes the number of label rows.
     */
    private List<AlertData> listAlertData;

    /**
     * Optional payload whose text becomes this panel's toString result.
     */
    private Object content;

    /**
     * Compared with "CLOCK" in getImage; the one-argument constructor passes an empty string.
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
     * Global base sizes read once in init: the standard spacing unit and standard component height
     * that drive every offset in setBounds.
     */
    private int space, compH;

    /**
     * Must be set through setNotifyRecord before the re-alert or open-detail buttons are pressed,
     * since actionPerformed reads it directly.
     */
    private NotifyRecord notifyRecord;    //提醒实体信息

    public TimeFlowNotifyPanel(List<AlertData> listAlertData) {
        this("", listAlertData, null);
    }

    /**
     * The isid argument is not stored; the detail action takes its isid from notifyRecord instead.
     */
    public TimeFlowNotifyPanel(String typeAlert, List<AlertData> listAlertData, String isid) {
        this.typeAlert = typeAlert;
        this.listAlertData = listAlertData;
        init();
    }

    //初始化
    private void init() {
        setLayout(null);
        setOpaque(false);
        adapter = UIAdapterUtil.getInstance();

        compH = adapter.getGlobalBaseSize("COMP_HEIGHT");
        space = adapter.getGlobalBaseSize("SPACING");    //标准间隔

        //添加图标
        image = getImage();
        // The image is kept in a field because setBounds sizes the icon panel and offsets the
        // labels by its width and height.
        imgPanel = new OImagePanel(image);
        imgPanel.setBackground(adapter.getGlobalColor("WHITE"));
        add(imgPanel);

        for (int i = 0; i < listAlertData.size(); i++) {
            AlertData alertdata = listAlertData.get(i);
            // Labels are stored back on each AlertData so setBounds can place them later without
            // searching the child list.
            JLabel label_showname = createLabel(alertdata.getShowname(), adapter.getGlobalFont("DESCRIPTION_FONT"));
            alertdata.setLabelShowname(label_showname);
            JLabel label_value = createLabel(alertdata.getValue().toString(), adapter.getGlobalFont("SMALL_TITLE_FONT"));
            alertdata.setLabelValue(label_value);
            add(label_showname);
            add(label_value);
        }

        btnNoalert = new OButtonEx(adapter.getLocalString("TimeFlow_Notify_Button_Noalert"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnNoalert.setActionCommand("noalert");
        btnNoalert.addActionListener(this);

        //定义combobox 实现重新计时
        Datadict datadict = OISEditorProcessor.lookDatadicts("after_timelength");
        List<DatadictItem> dictItems_temp = datadict.getDictItems();
        List<DatadictItem> dictItems = new ArrayList<DatadictItem>();
        boolean flag = true;
        // Keeps only dictionary entries whose code parses to a positive integer; codes of zero or
        // less are left out of the combobox. A non-numeric code throws NumberFormatException here.
        for (int i = 0; i < dictItems_temp.size(); i++) {
            int code = Integer.parseInt(dictItems_temp.get(i).getCode());
            if (code <= 0 && flag) {
            } else {
                dictItems.add(dictItems_temp.get(i));
            }
        }
        //按照代码值从小到大排列
        Comparator comparator = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                if (o1 == null || o2 == null) {
                    return 0;
                }
                DatadictItem item1 = (DatadictItem) o1;
                DatadictItem item2 = (DatadictItem) o2;
                Double code1 = Double.parseDouble(item1.getCode());
                Double code2 = Double.parseDouble(item2.getCode());
                return code1.compareTo(code2);
            }
        };
        Collections.sort(dictItems, comparator);


        //根据数据字典造时间items
        AlertTime[] times = new AlertTime[dictItems.size()];
        for (int i = 0; i < dictItems.size(); i++) {
            String value = dictItems.get(i).getValue();
            int code = Integer.parseInt(dictItems.get(i).getCode());
            // The dictionary value is inserted into a localized format pattern to make the visible
            // label, while the integer code is kept as the delay.
            value = String.format(adapter.getLocalString("TimeFlow_Notify_Combobox_Value"), value);
            times[i] = new AlertTime(value, code);
        }
        combobox = new OComboBox(times);

        btnRealert = new OButtonEx(adapter.getLocalString("TimeFlow_Notify_Button_Realert"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnRealert.setActionCommand("realert");
        btnRealert.addActionListener(this);

        // createLine already adds the line to this panel; the add below repeats that call for the
        // same component.
        line = createLine();
        add(line);

        btnOpenDetail = new OButtonEx(adapter.getLocalString("TimeFlow_Notify_Button_OpenDetail"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        btnOpenDetail.setActionCommand("openDetail");
        btnOpenDetail.addActionListener(this);


        add(combobox);
        add(btnRealert);
        add(btnNoalert);
        add(btnOpenDetail);

    }

    //设置左边的图片
    private BufferedImage getImage() {
        // Both branches choose the same resource path, so typeAlert currently does not change the
        // icon.
        String imgpath = "/basic/dialog/clander.png";
        if (typeAlert.equals("CLOCK")) {
            imgpath = "/basic/dialog/clander.png";
        }

        Image image = adapter.getGlobalImage(imgpath);
        return (BufferedImage) image;
    }

    //生成切割好的标签
    private JLabel createLabel(String text, Font font) {
        JLabel label;
        label = new JLabel(text);
        label.setFont(font);
        label.setHorizontalAlignment(SwingConstants.LEFT);
        return label;
    }

    //添加间隔线条
    private JPanel createLine() {
        JPanel line = new JPanel();
        line.setOpaque(true);
        line.setBackground(adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));
        add(line);
        return line;
    }

    /**
     * 获得重新提醒时间
     */
    public int getRealertTime() {
        // Returns the integer code of the selected dictionary entry, the same value
        // actionPerformed sends as the delay.
        return ((AlertTime) combobox.getSelectedItem()).getTime();
    }

    //重新排列组件
    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);

        // A zero width means the panel is not yet shown, so layout is skipped.
        if (width == 0) return;

        //将左侧图片重新确定并排列
        int widthLeft = space * 18;
        int offsetx = space * 4;
        int offsety = (height - space * 4 - image.getHeight() - btnRealert.getBounds().height) / 2;
        imgPanel.setBounds(offsetx, offsety, image.getWidth(), image.getHeight());

        // Width left for value labels. Example with space 5, icon width 48 and panel width 500:
        // 500 - 90 - 48 - 60 = 302.
        int remindW = width - widthLeft - image.getWidth() - space * 12;

        //重新设置右侧提醒文本
        offsetx += image.getWidth();
        offsetx += space * 4;
        // The label block is centred: each row uses compH plus 2 spacing units, so with compH 24,
        // space 5 and three rows the block is 102 pixels tall.
        offsety = (height - space * 4 - (compH + space * 2) * listAlertData.size() - btnRealert.getBounds().height) / 2;

        for (int i = 0; i < listAlertData.size(); i++) {
            AlertData alertdata = listAlertData.get(i);
            JLabel label_showname = alertdata.getLabelShowname();
            label_showname.setBounds(offsetx, offsety, widthLeft, compH);
            JLabel label_value = alertdata.getLabelValue();
            // Value label sits one left-column width plus 2 spacing units to the right of its name
            // label; with space 5 and x 88 the value starts at 188, then x is restored to 88 for
            // the next row.
            offsetx += space * 2;
            offsetx += widthLeft;
            label_value.setBounds(offsetx, offsety, remindW, compH);
            offsety += compH + space * 2;
            offsetx -= widthLeft; //将坐标平移至初始状态
            offsetx -= space * 2;

        }

        // One-pixel full-width separator placed 4 spacing units plus a button height above the
        // bottom edge, i.e. just above the button row.
        line.setBounds(0, height - space * 4 - btnOpenDetail.getDefaultSize().height, width, 1);

        // Buttons are placed right to left from btnNoalert. btnRealert takes its own default size,
        // and the combobox takes its width from btnOpenDetail's default size.
        btnNoalert.setBounds(width - space * 2 - btnNoalert.getDefaultSize().width, height - space * 2 - btnNoalert.getDefaultSize().height,
                btnNoalert.getDefaultSize().width, btnNoalert.getDefaultSize().height);
        btnOpenDetail.setBounds(space * 2, btnNoalert.getBounds().y,
                btnOpenDetail.getDefaultSize().width, btnOpenDetail.getDefaultSize().height);
        btnRealert.setBounds(btnNoalert.getBounds().x - space * 2 - btnRealert.getDefaultSize().width,
                btnNoalert.getBounds().y, btnRealert.getDefaultSize().width, btnRealert.getDefaultSize().height);
        // The combobox is bottom-aligned using compH instead of a button height, and ends 2
        // spacing units left of btnRealert.
        combobox.setBounds(btnRealert.getBounds().x - btnOpenDetail.getDefaultSize().width - space * 2,
                height - space * 2 - compH, btnOpenDetail.getDefaultSize().width, compH);
    }

    @Override
    public String toString() {
        // Returns null rather than a default text when no content has been set.
        if (content != null) {
            return content.toString();
        } else {
            return null;
        }
    }

    /**
     * Walks up the parent chain until it reaches a JDesktopPane; the panel must be inside one or
     * the walk reaches a null parent.
     */
    private JDesktopPane getDesktopPane() {
        Component comp = this.getParent();
        while (!(comp instanceof JDesktopPane)) {
            comp = comp.getParent();
        }
        return (JDesktopPane) comp;
    }

    /**
     * Same upward walk, stopping at the first ONormalFrame, which is the window the close actions
     * dismiss.
     */
    private ONormalFrame getParentFrame() {
        Component comp = this.getParent();
        while (!(comp instanceof ONormalFrame)) {
            comp = comp.getParent();
        }
        return (ONormalFrame) comp;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if ("realert".equals(command)) {
            // The delay sent to the engine is the selected item's dictionary code; the frame is
            // closed only after the engine call returns.
            AlertTime alertTime = (AlertTime) combobox.getSelectedItem();
            int delay = alertTime.getTime();
            TimeFlowNotifyEngine.getInstance().delayNotify(notifyRecord, delay);
            ONormalFrame frame = getParentFrame();

            frame.close();
        } else if ("openDetail".equals(command)) {
            String isid = notifyRecord.getIsid();
            // An editor already open for this isid is brought forward instead of creating a second
            // one.
            TimeFlowEditor editor = TimeFlowEditorFactory.getEditor(isid);
            if (editor != null) {
                editor.active();
            } else {
                // Otherwise the card is looked up by isid and only the first match is used; no
                // match means nothing opens.
                List<TimeCard> tfis = TimeFlowServiceUtils.getTimeCardByCondition("isid = '" + isid + "'");
                if (tfis == null || tfis.isEmpty()) {
                    return;
                }
                TimeCard node = tfis.get(0);
                // Type 3 cards, or type 1 cards whose infocat contains "2003", get a process
                // editor; all other cards open in the IS editor on this panel's desktop pane.
                if (node.getType() == 3 || (node.getType() == 1 && node.getInfocat().contains("2003"))) {//满足条件则打开新编辑框
                    TimeFlowEditorFactory.newProcessEditor(node);
                } else {
                    TfExplorerProcessor.openIsEditor(notifyRecord.getIsid(), getDesktopPane());
                }
            }
        } else if ("noalert".equals(command)) {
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

    /**
     * Combobox entry pairing the formatted label with its integer delay code; toString returns the
     * label, which is the text a toString-based list renderer shows.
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

        @Override
        public String toString() {
            return showname;
        }
    }

    /**
     * @return the notifyRecord
     */
    public NotifyRecord getNotifyRecord() {
        return notifyRecord;
    }

    /**
     * @param notifyRecord the notifyRecord to set
     */
    public void setNotifyRecord(NotifyRecord notifyRecord) {
        this.notifyRecord = notifyRecord;
    }

}
