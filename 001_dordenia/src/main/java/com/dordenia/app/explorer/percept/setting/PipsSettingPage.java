/*
 * Shows the nodes of the active time period in a scrollable SetNodePanel and saves which of them
 * are enabled or disabled. The panel's "selectStateChanged" property events turn the Save button
 * on or off. Pressing Save checks again that the selection differs from the stored one, then
 * requires that the frame manager holds exactly one frame, and shows an alert if not. The save
 * calls updateSensestru in a SwingWorker behind a waiting glass pane, then rebuilds every
 * component and shows any failure in an alert locked to the settings frame.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.app.explorer.data.overtp.Lifefield;
import com.dordenia.app.explorer.percept.apputil.SettingUtil;
import com.dordenia.app.explorer.percept.comp.SetNodePanel;
import com.dordenia.app.explorer.percept.setting.model.PipsSettingPageModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.setting.base.view.OSettingBasePane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OTitleLine;
import com.dordenia.framework.widget.basic.OWaitingGlassPane;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;

public class PipsSettingPage extends OSettingBasePane implements ActionListener {
    private SetNodePanel setNodePanel;
    private JScrollPane scrollPane;
    private OTitleLine title;
    private OButtonEx btnOk;
    private JPanel line;
    /**
     * Created anew on each save; done() hides the instance that the same save created.
     */
    private OWaitingGlassPane waittingPane;

    /**
     * Provides the spacing unit from which the inner layout derives every offset.
     */
    private PipsSettingPageModel model;

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * Constructor Method
     */
    public PipsSettingPage() {
        model = new PipsSettingPageModel();
        initCompnents();
    }

    /*
     * Init Phase
     */
    private void initCompnents() {
        setVisible(true);
        setOpaque(false);
        // The inner layout ignores add constraints, so components are placed only by
        // layoutContainer, using the outer page's fields.
        setLayout(new PipsSettingPageLayout());

        title = new OTitleLine();
        title.setPreferredSize(new Dimension(200, 200));
        title.setNameText(adapter.getLocalString("Pips_SetNode_PageTitle"));
        title.setLineColor(adapter.getGlobalColor("DEEP_BLUE"));
        title.setTextColor(adapter.getGlobalColor("DEEP_BLUE"));

        // The handler reads btnOk through the outer field at event time, so it reaches the button
        // created further down this method, or the new one after refresh().
        setNodePanel =  new SetNodePanel(OISEditorProcessor.getActiveTimeperiod()) {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("selectStateChanged")) {
                    if (PipsSettingPage.this.setNodePanel.isSelectStateChanged()) {
                        PipsSettingPage.this.btnOk.setEnabled(true);
                    } else {
                        PipsSettingPage.this.btnOk.setEnabled(false);
                    }
                }
            }
        };
        setNodePanel.setVisible(true);
        scrollPane = new JScrollPane(setNodePanel);
        scrollPane.setVerticalScrollBar(new OScrollBar(OScrollBar.VERTICAL));
        scrollPane.setHorizontalScrollBar(null);
        scrollPane.setBorder(null);

        btnOk = new OButtonEx(adapter.getGlobalString("Global_Button_Save"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        line = createLinePanel();

        // Listener
        btnOk.setActionCommand("OK");
        // "OK" is the only command set here, and actionPerformed branches on it.
        btnOk.addActionListener(this);

        //初始false，只有勾上才产生事件
        btnOk.setEnabled(false);

        add(title);
        add(scrollPane);
        add(line);
        add(btnOk);
    }

    /**
     * 清空并重新初始化所有组件
     */
    public void refresh() {
        // Throws away every child and builds new instances, including a new SetNodePanel for the
        // current active time period, so the fields then point at the new components.
        removeAll();
        initCompnents();
        repaint();
    }

    /*
     * Init Phase
     */
    private JPanel createLinePanel() {
        JPanel panel = new JPanel();
        panel.setBackground(adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));

        return panel;
    }

    /*
    * used for save config
    * */
    private void doSetnode() {
        // Covers this page while the background update runs.
        waittingPane = new OWaitingGlassPane(this);
        waittingPane.setText(adapter.getLocalString("Setting_TPTemplateChoosePanel_Ongoing_Update_data"));
        waittingPane.setVisible(true);

        // doInBackground runs off the event thread; done() runs back on it, so refresh() and the
        // alert touch Swing safely.
        SwingWorker worker = new SwingWorker() {
            @Override
            protected Object doInBackground() throws Exception {
                // hashmap 存入新的选中和新的未选中
                Map<String, List<String>> configMap = setNodePanel.getConfigMap();

                // 选中的节点启用，未选中的节点禁用
                OISEditorProcessor.updateSensestru("", configMap.get("setEnableList"), configMap.get("setDisableList"));

                // The value itself is unused; get() in done() is called only so that a failure
                // surfaces as an exception.
                return Boolean.TRUE;
            }

            @Override
            protected void done() {
                // Rebuilds before the error check, so even a failed save leaves the page reloaded.
                refresh();
                waittingPane.setVisible(false);
                try {
                    get();
                } catch (Exception e) {
                    // get() wraps a background failure, so the wrapped cause is unwrapped;
                    // String.valueOf turns a null message into "null".
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    OAppFrame settingFrame = SettingUtil.getSettingFrame(PipsSettingPage.this);
                    OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), settingFrame.getFrameClass(), String.valueOf(cause.getMessage()), OConfirmFrame.ConfirmType.WARN);
                    alert.open();
                    alert.lockFrame(settingFrame);
                }
            }
        };
        worker.execute();
    }

    /* 比较节点选中情况是否有变化 如果有变就能保存*/
    private boolean selectStateChange() {
        // Returns true at the first index where the show name or active flag differs, and false
        // when either list is null or selectConfig is empty. Example: selected [A on, B off] and
        // temp [A on, B on] differ at index 1, so true. Indices follow selectConfig's size.
        boolean flag = false;
        setNodePanel.updateUserTempConfig();
        List<Lifefield> userTempConfig = setNodePanel.getUserTempConfig();
        List<Lifefield> selectConfig = setNodePanel.getSelectConfig();

        if (userTempConfig != null && selectConfig != null) {
            for (int i = 0; i < selectConfig.size(); i++) {
                if (!userTempConfig.get(i).getShowName().equals(selectConfig.get(i).getShowName())
                        || userTempConfig.get(i).isActive() != selectConfig.get(i).isActive()) {
                    flag = true;
                    break;
                } else {
                    flag = false;
                }
            }
        }
        return flag;
    }

    /*满足单实例 可以刷新配置此时 只能是主页面*/
    private boolean checkCanSetNode() {
        // True only when exactly one frame is open; a null list or any extra frame gives false,
        // and the save is then refused.
        List<OBaseFrame> allFrames = FrameManager.getInstance().getAllFrames();
        boolean flag = false;
        if (allFrames != null) {
            if (allFrames.size() == 1) {//只有主页面
                flag = true;
            } else {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Event Action Process
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (command.equals("OK")) {
            //选中情况没有变化则不保存
            boolean statechange = selectStateChange();
            if (!statechange)
                return;

            //不满足则弹框提示
            boolean canSetNode = checkCanSetNode();
            if (!canSetNode) {
                OAppFrame settingFrame = SettingUtil.getSettingFrame(this);
                // The alert is locked to the settings frame found for this page.
                OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), settingFrame.getFrameClass(), adapter.getLocalString("Setting_TPTemplateNodePanel_Stop_Task_Before_Modifiy_Field"), OConfirmFrame.ConfirmType.WARN);
                alert.open();
                alert.lockFrame(settingFrame);
                return;
            }

            //保存配置并重新初始化
            doSetnode();

        } else if (command.equals("CANCEL")) {

        }
    }

    /*
     * Layout Section
     */
    public class PipsSettingPageLayout implements LayoutManager {
        /*
         * （非 Javadoc）
         *
         * @see java.awt.LayoutManager#addLayoutComponent(java.lang.String,
         * java.awt.Component)
         */
        public void addLayoutComponent(String name, Component comp) {
        }

        /*
         * （非 Javadoc）
         *
         * @see java.awt.LayoutManager#removeLayoutComponent(java.awt.Component)
         */
        public void removeLayoutComponent(Component comp) {
        }

        /*
         * （非 Javadoc）
         *
         * @see
         * java.awt.LayoutManager#preferredLayoutSize(java.awt.Container)
         */
        public Dimension preferredLayoutSize(Container parent) {
            // A fixed 500x500 whatever the contents; minimumLayoutSize returns the same.
            Dimension dim = new Dimension(500, 500);
            return dim;
        }

        /*
         * （非 Javadoc）
         *
         * @see java.awt.LayoutManager#minimumLayoutSize(java.awt.Container)
         */
        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        /*
         * （非 Javadoc）
         *
         * @see java.awt.LayoutManager#layoutContainer(java.awt.Container)
         */
        public void layoutContainer(Container parent) {
            // Example with space 5: offsetx 30, offsety 20. With a title text height of 20,
            // offsety becomes 20+20+10 = 50 before the scroll pane.
            int offsetx = model.getSpace() * 6;
            int offsety = model.getSpace() * 4;

            // container size
            int width = getWidth();
            int height = getHeight();
            // Skips placement until the page has a real size, which avoids negative heights below.
            if (width <= 0 || height <= 0) {
                return;
            }

            // title Line
            int titleLineH = adapter.getStringH(title.getNameTextFont());
            // The title box is twice the text height, but offsety moves down by only one text
            // height, plus the 2*space gap after it.
            title.setBounds(offsetx, offsety, width - (offsetx * 2), 2 * titleLineH);
            offsety += titleLineH;

            // 基准线
            offsety += (2 * model.getSpace());

            // The same width is used for the scroll pane, the line and the button's position.
            int pageContentWidth = SettingUtil.getPageContentWidth() + 100;
            // ScrollPane_00
            int scrollPaneHeight = height - adapter.getButtonH("FUNCTION") - offsety - model.getSpace() * 3 * 4;
            scrollPane.setBounds(4 * model.getSpace(), offsety, pageContentWidth, scrollPaneHeight);
            // Line_01_00
            line.setPreferredSize(new Dimension(pageContentWidth, 1));
            // Sits one space below the scroll pane (50+460+5 = 515 in the example) but starts at
            // 10*space, not at the scroll pane's 4*space.
            line.setBounds(model.getSpace() * 10, scrollPane.getY() + scrollPane.getHeight() + model.getSpace(), pageContentWidth, 2);
            // Button Ok
            int btnOKW = adapter.getButtonW("FUNCTION", btnOk.getFont(), btnOk.getText());
            // The right edge of the button lands at pageContentWidth - 2*offsetx. In the example
            // it is placed 20 below the line, at y 535.
            btnOk.setBounds(pageContentWidth - 2 * offsetx - btnOKW, line.getY() + 4 * model.getSpace(), btnOKW, adapter.getButtonH("FUNCTION"));

            revalidate();
            repaint();
        }
    }

}
