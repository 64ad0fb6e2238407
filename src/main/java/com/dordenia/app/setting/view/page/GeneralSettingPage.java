/*
 * Builds a general settings page as a Swing panel with absolute positioning: the constructor
 * creates a model and a controller that share it, builds the widgets, places them in a fixed
 * vertical stack, and then syncs save-button and switch state from the model. The controller
 * receives the widgets' action, item and switch events. The model reports back through
 * stateChanged, which refills the city list or refreshes the save buttons. Province and city
 * choices come from a UTF-8 text resource read once into an ordered map. initComponents must run
 * before calParameters, and both before reLayout, because each step reads fields set by the one
 * before.
 */
package com.dordenia.app.setting.view.page;

import com.dordenia.app.setting.controller.GeneralPageController;
import com.dordenia.app.setting.event.CustomChangeEvent;
import com.dordenia.app.setting.model.GeneralPageModel;
import com.dordenia.app.setting.util.LayoutUtil;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.net.ProxyConfig;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.user.view.NetworkProxyPanel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.OComboBoxNoBorder;
import com.dordenia.framework.widget.basic.ODatetimeEditor;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.OSwitchButton;
import com.dordenia.framework.widget.basic.OTitleLine;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Dimension;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * 常规设置页面
 */
public class GeneralSettingPage extends BaseSettingPage implements ChangeListener {
    /**
     * 界面适配工具
     */
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    public static final String ID = "OriSetting.GeneralSettingPage";

    /**
     * Resolved through the adapter's global documents in initProvienceData; each line of the
     * resource is read as province=city1,city2,...
     */
    private static final String CITY_PATH = "city.txt";

    /**
     * Created in initComponents and handed to the controller, so both objects see the same state;
     * the page also listens to it for change events.
     */
    private GeneralPageModel model;
    private GeneralPageController controller;

    private OTitleLine titleLineTime;
    private OTitleLine titleLineLocation;

    private JLabel labelLocationSet;
    private JLabel labelNetworkProxySet;
    private NetworkProxyPanel panelNetworkProxy;
    private JLabel labelUserPlan;
    private JLabel labelDate;
    private JLabel labelTime;
    private JLabel labelDateStyle;
    private JLabel labelLocation;
    private JPanel panelTimeStyle;
    private JLabel labelTimeStyle;
    private OButtonEx buttonSaveTimeUpdate;
    private OButtonEx buttonSaveLocationUpdate;
    private ODatetimeEditor dateTimeEditorDate;
    private ODatetimeEditor dateTimeEditorTime;
    private OComboBoxNoBorder comboBoxDateStyle;
    private OComboBoxNoBorder comboBoxProvince;
    private OComboBoxNoBorder comboBoxCity;
    private OSwitchButton switchButtonTimeStyle;
    private JLabel labelTimeStyleText;

    /**
     * Keys are province names in file order, which is the order they are added to the province
     * combo; each value is the raw comma-separated city list, split only when updateCity runs. A
     * repeated province key replaces the earlier value but keeps the earlier position.
     */
    private LinkedHashMap<String, String> mapProvAndCity;

    /**
     * Set in calParameters as COMP_HEIGHT plus two SPACING units: with SPACING 4 and COMP_HEIGHT
     * 24 it is 32. reLayout uses it as the height of the location row.
     */
    private int compHeight;
    private int space;
    private int btnWidth;
    private int btnHeight;
    private int btnSwitchW;
    private int btnSwitchH;

    private OCheckBox checkBoxUserExpeProgram;
    private OHref hrefUserExpeProgram;
    private JPanel panelLine;

    private JPanel panelLineProxy;

    private Logger logger = OriLog.getLogger(getClass());

    /**
     * 常规设置页面
     */
    public GeneralSettingPage() {
        // All construction happens here, so a subclass or caller sees a fully built,
        // listener-wired page once the constructor returns.
        init();
    }

    /**
     * 初始化入口
     */
    private void init() {
        // 初始化组件
        this.initComponents();
        // 计算参数
        this.calParameters();
        // 添加组件
        this.addComponents();

        // 添加事件
        this.buttonSaveTimeUpdate.addActionListener(controller);
        // Listeners are attached only after initComponents, because the buttons and the controller
        // are created there.
        this.buttonSaveLocationUpdate.addActionListener(controller);

        // Registered before the save flags are set, so the page is already listening when the
        // model changes state.
        this.model.addChangeListener(this);

        // 初始化"保存更新"设置
        this.model.setDateTimeCanSave(false);
        // Both save buttons start disabled; initStyle then copies the two flags onto the buttons.
        this.model.setLocationCanSave(false);
        this.initStyle();

        // 初始化时间格式
        initTimeFormat();
    }

    /**
     * 初始化组件
     */
    @Override
    public void initComponents() {
        // 背景透明
        this.setOpaque(false);

        // Looked up once and reused; the description font goes to the smaller texts (checkbox,
        // link, combos) and the body font to the labels.
        Font desFont = this.adapter.getGlobalFont("DESCRIPTION_FONT");
        Font bodyFont = this.adapter.getGlobalFont("BODY_FONT");
        this.model = new GeneralPageModel();
        // The serializer comes from the base page; the controller receives the model here and the
        // view on the next line.
        this.controller = new GeneralPageController(this.model, this.serializer);
        this.controller.setView(this);

        labelLocationSet = new JLabel(adapter.getLocalString("Setting_General_Label_LocationSet"));
        labelLocationSet.setFont(adapter.getGlobalFont("BODY_FONT"));
        mapProvAndCity = new LinkedHashMap<String, String>();
        // Must run before initProvience, which this method calls near its end, because that method
        // reads the map filled here.
        this.initProvienceData();

        labelNetworkProxySet = new JLabel(adapter.getGlobalString("NetworkProxy_Title_NetworkProxySet"));
        labelNetworkProxySet.setFont(adapter.getGlobalFont("BODY_FONT"));

        panelNetworkProxy = new NetworkProxyPanel(NetworkProxyPanel.UseType.PAGE_SETTING);

        boolean proxyEnabled = NetWorkManager.isProxyEnabled();
        ProxyConfig proxyConfig = NetWorkManager.getProxyConfig();
        // Seeds the proxy panel with the network manager's current proxy on/off state and
        // configuration.
        panelNetworkProxy.setUseProxy(proxyEnabled, proxyConfig);

        labelUserPlan = new JLabel(adapter.getLocalString("Setting_General_Label_UserExpeProgram"));
        labelUserPlan.setFont(adapter.getGlobalFont("BODY_FONT"));

        checkBoxUserExpeProgram = new OCheckBox(uIAdapterUtil.getLocalString("Setting_General_Label_Agree"));
        Boolean joinUserExpeProgram = PipsUserManageService.getInstance().getCurrentUser().getJoinUserExpeProgram();
        // A user with no stored choice is shown as not having joined.
        if (joinUserExpeProgram == null) {
            checkBoxUserExpeProgram.setSelected(false);
        } else {
            checkBoxUserExpeProgram.setSelected(joinUserExpeProgram.booleanValue());
        }

        checkBoxUserExpeProgram.setFont(desFont);
        // The controller handles many sources, and these action command strings are how it tells
        // the checkbox and the link apart.
        checkBoxUserExpeProgram.setActionCommand("CheckUserExpeProgram");
        checkBoxUserExpeProgram.addActionListener(controller);

        hrefUserExpeProgram = new OHref(uIAdapterUtil.getLocalString("Setting_General_Label_UserExpeProgram"));
        hrefUserExpeProgram.getHrefModel().setTextFont(desFont);
        hrefUserExpeProgram.setActionCommand("UserExpeProgram");
        hrefUserExpeProgram.addActionListener(controller);

        // Both panels serve as one-pixel separator lines; their height of 1 is set in reLayout.
        this.panelLine = new JPanel();
        this.panelLine.setBackground(UIAdapterUtil.getInstance().getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
        this.panelLineProxy = new JPanel();
        this.panelLineProxy.setBackground(UIAdapterUtil.getInstance().getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));


        // 初始化日期时间标题
        this.titleLineTime = new OTitleLine();
        this.titleLineTime.setPreferredSize(new Dimension(100, 50));
        this.titleLineTime.setNameText(adapter.getLocalString("Seting_General_Subtopic_DateTime"));
        this.titleLineTime.setLineColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));

        // 初始化日期Label
        this.labelDate = new JLabel(adapter.getLocalString("Seting_General_Label_Date"));
        this.labelDate.setFont(bodyFont);
        // 初始化日期编辑框
        this.dateTimeEditorDate = new ODatetimeEditor();
        this.dateTimeEditorDate.setPreferredSize(new Dimension(500, 100));
        this.dateTimeEditorDate.setFont(bodyFont);
        this.dateTimeEditorDate.setIsEdit(false);

        // 初始化时间Label
        this.labelTime = new JLabel(adapter.getLocalString("Seting_General_Label_Time"));
        this.labelTime.setFont(bodyFont);
        // 初始化时间编辑框
        this.dateTimeEditorTime = new ODatetimeEditor();
        this.dateTimeEditorTime.setPreferredSize(new Dimension(500, 100));
        this.dateTimeEditorTime.setFont(bodyFont);
        this.dateTimeEditorTime.setIsEdit(false);

        // 初始化日期样式Label
        this.labelDateStyle = new JLabel(adapter.getLocalString("Seting_General_Label_DateStyle"));
        this.labelDateStyle.setFont(bodyFont);
        // 初始化日期样式下拉框
        this.comboBoxDateStyle = new OComboBoxNoBorder();
        this.comboBoxDateStyle.setHasBorder(true);
        this.comboBoxDateStyle.setActionCommand("DATESTYLE");

        // 添加日期样式选项
        Date now = new Date();
        // The three formats are added in a fixed order, indexes 0, 1 and 2, which initDateStyle
        // maps to SHORT, LONG and LONGWEEK. Each entry shows the current date in that format; the
        // second and third patterns come from localized strings.
        this.comboBoxDateStyle.addItem(formatDate("yyyy-MM-dd", now));
        this.comboBoxDateStyle.addItem(
                formatDate(adapter.getLocalString("Setting_GeneralSettingPage_Date"), now)
        );
        this.comboBoxDateStyle.addItem(
                formatDate(adapter.getLocalString("Setting_GeneralSettingPage_Date_E"), now)
        );
        // 初始化时间样式Label
        this.labelTimeStyle = new JLabel(adapter.getLocalString("Setting_General_Label_HourStyle"));
        this.labelTimeStyle.setFont(bodyFont);
        // 初始化时间样式按钮
        String[] switchTexts = new String[2];
        switchTexts[0] = adapter.getLocalString("Setting_General_Button_True");
        switchTexts[1] = adapter.getLocalString("Setting_General_Button_False");
        // Built unselected with the two localized captions; initTimeFormat later selects it for
        // the 24-hour format.
        this.switchButtonTimeStyle = new OSwitchButton(false, switchTexts);
        this.switchButtonTimeStyle.addSwitchButtonListener(controller);

        this.panelTimeStyle = new JPanel();
        // With a null layout, the switch inside this panel shows only through the bounds
        // calParameters gives it.
        this.panelTimeStyle.setLayout(null);
        this.panelTimeStyle.setBackground(adapter.getGlobalColor("WHITE"));
        this.panelTimeStyle.add(this.switchButtonTimeStyle);
        this.labelTimeStyleText = new JLabel();
        // Takes characters 11 through 15 of the editor's date text. For text laid out as
        // yyyy-MM-dd HH:mm:ss, that is the HH:mm part. A string shorter than 16 characters throws
        // StringIndexOutOfBoundsException here.
        this.labelTimeStyleText.setText(dateTimeEditorTime.getDate().substring(11, 16));
        this.labelTimeStyleText.setFont(desFont);
        this.labelTimeStyleText.setForeground(this.adapter.getGlobalColor("LIGHT_BLUE"));

        // 初始化保存按钮
        this.buttonSaveTimeUpdate = new OButtonEx(adapter.getLocalString("Setting_General_Button_SaveUpadte"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        this.buttonSaveTimeUpdate.setActionCommand("SAVEDATE");

        // 初始化位置标题
        this.titleLineLocation = new OTitleLine();
        this.titleLineLocation.setPreferredSize(new Dimension(500, 200));
        this.titleLineLocation.setNameText(adapter.getLocalString("Setting_SettingModel_General"));
        this.titleLineLocation.setTextColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
        this.titleLineLocation.setLineColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));

        // 初始化位置Label
        this.labelLocation = new JLabel(adapter.getLocalString("Setting_General_Label_Location"));
        this.labelLocation.setFont(bodyFont);
        // 初始化省份下拉框
        this.comboBoxProvince = new OComboBoxNoBorder();
        this.comboBoxProvince.setHasBorder(true);
        this.comboBoxProvince.setActionCommand("PROVIENCE");
        this.comboBoxProvince.setFont(desFont);
        // The localized placeholder stays as the first province entry, ahead of the provinces
        // initProvience adds.
        this.comboBoxProvince.addItem(adapter.getLocalString("Setting_General_Provience"));
        // 初始化城市下拉框
        this.comboBoxCity = new OComboBoxNoBorder();
        this.comboBoxCity.setHasBorder(true);
        this.comboBoxCity.setActionCommand("CITY");
        this.comboBoxCity.setFont(desFont);
        // This placeholder is replaced as soon as updateCity fills the list for a province.
        this.comboBoxCity.addItem(adapter.getLocalString("Setting_General_City"));

        // 初始化保存按钮
        this.buttonSaveLocationUpdate = new OButtonEx(adapter.getLocalString("Setting_General_Button_SaveUpadte"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        this.buttonSaveLocationUpdate.setActionCommand("SAVELOCATION");

        // Selections are made before the controller listeners are attached below, so these initial
        // choices are not reported to the controller as user changes.
        initDateStyle();
        initProvience();

        this.comboBoxDateStyle.addActionListener(controller);
        this.comboBoxProvince.addItemListener(controller);
        this.comboBoxCity.addItemListener(controller);
    }

    /**
     * 计算参数并添加组件
     */
    @Override
    public void calParameters() {
        // The page has no layout manager, so every child is visible only through the bounds set in
        // reLayout.
        this.setLayout(null);
        this.space = adapter.getGlobalBaseSize("SPACING");
        this.compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT") + 2 * this.space;
        this.btnWidth = this.buttonSaveTimeUpdate.getDefaultSize().width;
        this.btnHeight = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
        this.btnSwitchW = adapter.getGlobalBaseSize("SWITCH_BUTTON_WIDTH");
        this.btnSwitchH = adapter.getGlobalBaseSize("SWITCH_BUTTON_HEIGHT");
        // Centers the switch vertically in a row of compHeight. With compHeight 32 and switch
        // height 20 it sits at y = 6; its width is three quarters of the base size, so 40 becomes
        // 30.
        int switchButtonH = (this.compHeight - this.btnSwitchH) / 2;
        this.switchButtonTimeStyle.setBounds(10, switchButtonH, this.btnSwitchW * 3 / 4, this.btnSwitchH);

        // These 13 components are the ones placed on the page, and reLayout sets bounds for each
        // of them.
        add(this.labelLocationSet);
        add(this.labelNetworkProxySet);
        add(this.panelNetworkProxy);
        add(this.labelUserPlan);
        add(this.checkBoxUserExpeProgram);
        add(panelLine);
        add(this.panelLineProxy);
        add(this.hrefUserExpeProgram);
        add(this.titleLineLocation);
        add(this.labelLocation);
        add(this.comboBoxProvince);
        add(this.comboBoxCity);
        add(this.buttonSaveLocationUpdate);
    }

    /**
     * 重新布局
     */
    @Override
    protected void reLayout() {
        // The left margin is 6 spacing units and the top margin 4. Content width comes from
        // LayoutUtil rather than from the panel's own width.
        int offsetx = this.space * 6;
        int offsety = this.space * 4;
        final int width = getWidth();
        // 尚未获得尺寸时不布局
        if (width <= 0) {
            // Before the panel is first sized its width is 0; laying out then would give negative
            // sizes, so the method waits for a later call.
            return;
        }
        int rwidth = LayoutUtil.getPageContentWidth();

        // 设置位置信息布局
        int lblwidth = adapter.getStringW(labelLocation.getFont(), labelLocation.getText()) + space * 2;
        int titleLineH = adapter.getStringH(this.titleLineLocation.getNameTextFont());
        // The two combos split what remains after the label and 26 spacing units. With content
        // width 800, label 60 and spacing 4: (800 − 60 − 104) / 2 = 318 each.
        int comboW = (rwidth - lblwidth - this.space * 26) / 2;

        // 位置标题
        this.titleLineLocation.setBounds(offsetx, offsety, width - offsetx * 2, titleLineH * 2);
        // The title row is twice the title text height, which leaves room for its line under the
        // text.
        offsety += titleLineH * 2;
        offsety += this.space;

        // Rows below the title are indented 4 more spacing units than the title itself.
        offsetx += this.space * 4;

        // One height is used for all three section labels; all of them use the body font.
        int bodyH = adapter.getStringH(this.labelUserPlan.getFont());
        this.labelLocationSet.setBounds(offsetx, offsety, rwidth, bodyH);
        offsety += bodyH;
        offsety += this.space * 2;
        this.labelLocation.setBounds(offsetx, offsety, lblwidth, this.compHeight);
        this.comboBoxProvince.setBounds(offsetx + lblwidth, offsety, comboW, this.compHeight);
        this.comboBoxCity.setBounds(offsetx + lblwidth + comboW + this.space, offsety, comboW, this.compHeight);
        offsety += this.compHeight;

        // 位置保存更新按钮布局
        offsety += this.space * 4;
        // Right-aligns the button inside the content width, pulled back 25 spacing units to sit
        // near the end of the city combo row.
        this.buttonSaveLocationUpdate.setBounds(rwidth + offsetx - this.btnWidth - this.space * 25,
                offsety, this.btnWidth, this.btnHeight);


        offsety += btnHeight;
        offsety += this.space * 4;
        this.panelLine.setBounds(offsetx, offsety, LayoutUtil.getPageContentWidth(), 1);

        offsety += this.space * 4;
        this.labelNetworkProxySet.setBounds(offsetx, offsety, LayoutUtil.getPageContentWidth(), bodyH);
        offsety += bodyH;

        offsety += this.space * 2;
        this.panelNetworkProxy.setBounds(offsetx, offsety, LayoutUtil.getPageContentWidth(), panelNetworkProxy.getDefaultHeight());
        // Advances by the height actually applied to the panel, so the next separator follows it
        // directly.
        offsety += this.panelNetworkProxy.getBounds().height;

        offsety += this.space * 2;
        this.panelLineProxy.setBounds(offsetx, offsety, LayoutUtil.getPageContentWidth(), 1);

        offsety += this.space * 4;
        int desH = adapter.getStringH(this.checkBoxUserExpeProgram.getFont());
        this.labelUserPlan.setBounds(offsetx, offsety, rwidth, bodyH);
        offsety += bodyH;
        offsety += this.space * 2;
        this.checkBoxUserExpeProgram.setBounds(offsetx, offsety, checkBoxUserExpeProgram.getDefaultDimension().width, desH);
        // Moving x by the checkbox width puts the link on the same row, right after the checkbox.
        offsetx += checkBoxUserExpeProgram.getDefaultDimension().width;
        int widthHref = adapter.getStringW(this.hrefUserExpeProgram.getFont(), this.hrefUserExpeProgram.getText());
        this.hrefUserExpeProgram.setBounds(offsetx, offsety, widthHref, desH);

    }

    public OCheckBox getCheckBoxUserExpeProgram() {
        return checkBoxUserExpeProgram;
    }

    /**
     * 格式化日期
     */
    private String formatDate(String pattern, Date date) {
        // A new formatter is built on each call, so no formatter instance is shared between calls.
        // A malformed localized pattern throws IllegalArgumentException.
        SimpleDateFormat formater = new SimpleDateFormat(pattern);
        return formater.format(date);
    }

    /**
     * Maps the model's style to the combo index that initComponents used for the same format; any
     * other value leaves the selection unchanged.
     */
    public void initDateStyle() {
        if (this.model.getDateStyle().equals(GeneralPageModel.DateStyle.SHORT)) {
            comboBoxDateStyle.setSelectedIndex(0);
        } else if (this.model.getDateStyle().equals(GeneralPageModel.DateStyle.LONG)) {
            comboBoxDateStyle.setSelectedIndex(1);
        } else if (this.model.getDateStyle().equals(GeneralPageModel.DateStyle.LONGWEEK)) {
            comboBoxDateStyle.setSelectedIndex(2);
        }
    }

    /**
     * Mirrors the model's two save flags onto the two buttons; it runs at startup and on each
     * BUTTON change event.
     */
    public void initStyle() {
        if (this.model.isDateTimeCanSave()) {
            this.buttonSaveTimeUpdate.setEnabled(true);
        } else {
            this.buttonSaveTimeUpdate.setEnabled(false);
        }
        if (this.model.isLocationCanSave()) {
            this.buttonSaveLocationUpdate.setEnabled(true);
        } else {
            this.buttonSaveLocationUpdate.setEnabled(false);
        }
    }

    /**
     * Reads the city resource into the map. Any failure is logged and ends reading, but entries
     * read before the failure stay: a null URL, an unreadable stream, or a line with nothing after
     * '=' (which raises an index error). Text after a second '=' on a line is dropped.
     */
    public void initProvienceData() {
        try {
            URL url = this.adapter.getGlobalDocument(CITY_PATH);
            URLConnection urlcon = url.openConnection();
            // UTF-8 is named explicitly so province and city names decode the same whatever the
            // platform's default charset.
            InputStreamReader read = new InputStreamReader(urlcon.getInputStream(), "UTF-8");
            String text = "";
            try (BufferedReader br = new BufferedReader(read)) {
            // 每行格式：省份=城市1,城市2,...
            while ((text = br.readLine()) != null) {
                String[] cities = text.split("=");
                mapProvAndCity.put(cities[0], cities[1]);
            }
            }
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }

    /**
     * Lists every province, then restores the model's saved choice. If the saved province is not
     * in the map, Beijing is chosen for both province and city.
     */
    public void initProvience() {
        String city = this.model.getCity();
        Set<String> set = this.mapProvAndCity.keySet();
        for (String s : set) {
            comboBoxProvince.addItem(s);
        }
        if (mapProvAndCity.containsKey(this.model.getProvince())) {
            comboBoxProvince.setSelectedItem(this.model.getProvince());
            this.updateCity(this.model.getProvince());
            // The saved city is selected only when present and non-empty; otherwise the city list
            // keeps its first entry.
            if (city != null && !city.equals("")) {
                comboBoxCity.setSelectedItem(this.model.getCity());
            }
        } else {
            comboBoxProvince.setSelectedItem("北京");
            this.updateCity("北京");
            comboBoxCity.setSelectedItem("北京");
        }

    }

    /**
     * Rebuilds the city list from scratch for a province. An unknown province, the placeholder
     * entry, or an empty list brings back the city placeholder and disables the location save
     * button. It is synchronized on the page, so two calls never interleave their remove and add
     * steps.
     */
    public synchronized void updateCity(String provience) {
        this.comboBoxCity.removeAllItems();
        String cities = this.mapProvAndCity.get(provience);
        if ((cities == null) || cities.isEmpty()) {
            this.comboBoxCity.addItem(adapter.getLocalString("Setting_General_City"));
            this.buttonSaveLocationUpdate.setEnabled(false);
            return;
        }
        // For example, the value "A,B,C" becomes three entries in file order.
        String[] cs = cities.split(",");
        for (String s : cs) {
            comboBoxCity.addItem(s);
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // The cast requires that the model fires only CustomChangeEvent; any other ChangeEvent
        // would throw ClassCastException here.
        CustomChangeEvent custevent = (CustomChangeEvent) e;
        // LINKUPDATE means the model's province changed, so the city list is refilled for it.
        if (custevent.getType().equals(CustomChangeEvent.ChangeEventType.LINKUPDATE)) {
            this.updateCity(model.getProvince());
        }
        if (custevent.getType().equals(CustomChangeEvent.ChangeEventType.BUTTON)) {
            this.initStyle();
        }
    }

    /**
     * The switch is selected only for HOUR24; a null format and every other value leave it
     * unselected, as the 12-hour display.
     */
    public void initTimeFormat() {
        // 24小时制时开关选中，否则为12小时制
        if (this.model.getTimeformat() != null) {
            if (this.model.getTimeformat().equals(GeneralPageModel.TimeFormat.HOUR24)) {
                this.switchButtonTimeStyle.setSelected(true);
            } else {
                this.switchButtonTimeStyle.setSelected(false);
            }
        } else {
            this.switchButtonTimeStyle.setSelected(false);
        }
    }

    /**
     * Both combos are exposed under their OComboBox supertype, so callers can read the province
     * and city selections.
     */
    public OComboBox getComboBoxCity() {
        return this.comboBoxCity;
    }

    public OComboBox getComboBoxProvince() {
        return this.comboBoxProvince;
    }

}
