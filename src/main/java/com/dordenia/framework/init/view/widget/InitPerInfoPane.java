/*
 * Builds and lays out the personal-information step of an initialization flow, which collects
 * avatar, full name, gender, email, birthday, province and city, life, marital and child status,
 * and an opt-in checkbox. The constructor first reads a province-to-cities table from a bundled
 * text file, because building the combo boxes fills them from that table. Text edits, combo
 * changes and button clicks all go to one InitPerInfoPaneController, which tells them apart by
 * action command. doInit can then preload the avatar and full name from the cached cloud user,
 * once only. The getters and the two check methods read the widgets' current state, and the check
 * methods also set the fields' tip text and icons.
 */
package com.dordenia.framework.init.view.widget;

import com.dordenia.framework.init.model.InitCache;
import com.dordenia.framework.init.view.widget.controller.InitPerInfoPaneController;
import com.dordenia.framework.user.data.DordeniaCloudUser;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.user.view.UserCloudFrameFactory;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.ODatetimeEditor;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OUserHeadIcon;
import com.dordenia.framework.widget.basic.data.HeadImageChangeHandler;
import com.dordenia.framework.widget.basic.datetime.ODatetimePickerModel;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.validate.OValidatePanel;
import com.dordenia.framework.widget.basic.validate.OValidateTextField;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.sysplat.common.tool.validation.DefaultValidationBuilder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;

import org.apache.log4j.Logger;

/**
 * Implements HeadImageChangeHandler so the avatar chooser opened in chooseUserHead can hand the
 * picked image back through procSelectedImage.
 */
public class InitPerInfoPane extends InitBusinessPane implements HeadImageChangeHandler  {

    // 日志
    private Logger logger = OriLog.getLogger(InitPerInfoPane.class);
    // 头像面板
    private OUserHeadIcon headPanel;
    // 头像选择按钮
    private OButtonEx btnSetHeadIcon;
    // 输入全名
    private JLabel labelFullNameRequired;
    /**
     * Validating field whose tip string and icon are set by checkUsername; its document edits are
     * reported to the controller.
     */
    private OValidateTextField ttfFullName;
    // 输入性别
    private ButtonGroup sexGroup;
    private ORadioButton rdoMale;
    private ORadioButton rdoFemale;
    // 输入Email
    private OValidateTextField ttfEmail;
    // 输入出生日期
    private ODatetimeEditor cmbBirthday;
    // 输入现居住地
    private OComboBox comboBoxProvince;
    private OComboBox comboBoxCity;
    // 国内省市的配置文件
    private static final String CITY_PATH = "city.txt";
    /**
     * Province name mapped to a comma-separated list of its cities, in file order; filled by
     * initProvienceData and read by initProvience and updateCity.
     */
    private LinkedHashMap<String, String> mapProvAndCity;

    // 输入生命状态
    private OComboBox comboBoxLifeState;

    // 输入婚姻状况
    private OComboBox comboBoxMaritalState;

    // 输入是否有孩子
    private OComboBox comboBoxChildState;

    private DefaultValidationBuilder validatorbuilder;
    private UIAdapterUtil uIAdapterUtil;

    // 下一步
    private OButtonEx btnNext;
    private OCheckBox checkBoxUserExpeProgram;
    private OHref hrefUserExpeProgram;

    /**
     * Built during field initialization, before the constructor body, so it already exists when
     * initComponents registers it as a listener on the widgets.
     */
    private InitPerInfoPaneController controller = new InitPerInfoPaneController(this);
    private CloudUserManageService cloudUserManageService;
    /**
     * Guards doInit so the cloud user's data is copied into the widgets only on the first call.
     */
    private boolean hasInited;

    /**
     * Order matters here: the map must exist and be filled before initComponents, whose call to
     * initProvience copies the map's keys into the province combo box.
     */
    public InitPerInfoPane() {
        validatorbuilder = new DefaultValidationBuilder();
        uIAdapterUtil = UIAdapterUtil.getInstance();
        mapProvAndCity = new LinkedHashMap<String, String>();
        // A custom layout manager positions every child by absolute bounds, so the order of the
        // add calls below does not decide placement.
        this.setLayout(new InitPerInfoPaneLayout());
        cloudUserManageService = CloudUserManageService.getInstance();
        hasInited = false;
        initProvienceData();
        initComponents();
    }

     /**
      * The first call copies the cached cloud user's avatar and name into the form; later calls do
      * nothing, so edits the user has made since are kept.
      */
     public void doInit() {
         if(!hasInited) {
             initDataFromCloud();
             hasInited = true;
         }
     }

     /**
      * Creates each widget, styles it from global fonts, colors and strings, wires it to the
      * controller or a local listener, and adds it to this pane.
      */
     private void initComponents() {
          headPanel = new OUserHeadIcon();
          headPanel.setIsNeedClick(true);
          headPanel.setImage(uIAdapterUtil.getGlobalImage("/basic/head/head.png"));
          headPanel.addMouseListener(rdoMale);
          // A click on the avatar opens the same chooser as the upload button; chooseUserHead
          // ignores right-button clicks.
          headPanel.addMouseListener(new MouseAdapter() {
              @Override
              public void mouseClicked(MouseEvent e) {
                  chooseUserHead(e);
              }
          });
          this.add(headPanel);

         // 用户选择头像上传的按钮
         btnSetHeadIcon = new OButtonEx(uIAdapterUtil.getGlobalString("Init_PerInfo_Btn_UploadUserHead"), OButtonExModel.ButtonLevel.PAGE,
                 OButtonExModel.ButtonUsage.DARKBACKGROUND);
         btnSetHeadIcon.addMouseListener(new MouseAdapter() {
             @Override
             public void mouseClicked(MouseEvent e) {
                 chooseUserHead(e);
             }
         });
         this.add(btnSetHeadIcon);

         labelFullNameRequired = new JLabel("*");
         labelFullNameRequired.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
         labelFullNameRequired.setForeground(uIAdapterUtil.getGlobalColor("ALERT_ORANGE"));
         this.add(labelFullNameRequired);

         // 输入全名
         ttfFullName = new OValidateTextField();
         ttfFullName.getInputFiled().setCaption(uIAdapterUtil.getGlobalString("Init_Caption_InputName"));
         // The controller is the document listener for this field, so every insert or removal in
         // the name text is reported to it.
         ttfFullName.getInputFiled().getDocument().addDocumentListener(controller);
         ttfFullName.setTipColor(uIAdapterUtil.getGlobalColor("ALERT_ORANGE"));
         this.add(ttfFullName);

         // 输入性别
         Font fontRdo = uIAdapterUtil.getGlobalFont("SUBJECT_FONT");
         Color color = uIAdapterUtil.getGlobalColor("WHITE");

         sexGroup = new ButtonGroup();
         rdoMale = new ORadioButton(uIAdapterUtil.getGlobalString("Init_Regist_Label_Men"),
                 uIAdapterUtil.getGlobalBaseSize("RDO_WIDTH"));
         rdoMale.setFont(fontRdo);
         rdoMale.setBorderColor(color);
         rdoMale.setForeground(color);
         this.add(rdoMale);

         rdoFemale = new ORadioButton(uIAdapterUtil.getGlobalString("Init_Regist_Label_Women"),
                 uIAdapterUtil.getGlobalBaseSize("RDO_WIDTH"));
         rdoFemale.setFont(fontRdo);
         rdoFemale.setBorderColor(color);
         rdoFemale.setForeground(color);
         // Both buttons share one group, so choosing one clears the other; neither is selected at
         // start, and getGender then returns an empty string.
         sexGroup.add(rdoMale);
         sexGroup.add(rdoFemale);
         this.add(rdoFemale);

         // 输入邮箱
         ttfEmail = new OValidateTextField();
         ttfEmail.getInputFiled().setCaption(uIAdapterUtil.getGlobalString("Init_Caption_InputEmail"));
         // Edits to the email text are reported to the same controller as the full name edits.
         ttfEmail.getInputFiled().getDocument().addDocumentListener(controller);
         ttfEmail.setTipColor(uIAdapterUtil.getGlobalColor("ALERT_ORANGE"));
         this.add(ttfEmail);

         // 输入生日
         cmbBirthday = new ODatetimeEditor(ODatetimePickerModel.DateTimePickerStyle.DATE,
                 null, null, new Date());
         cmbBirthday.getModel().setShowTypeBtn(true);
         // Lets the user clear the date; getBirthday turns a cleared editor into an empty string.
         cmbBirthday.setEditorCanDelete(true);
         cmbBirthday.setCaption(uIAdapterUtil.getGlobalString("Init_Caption_Birthday"));
         this.add(cmbBirthday);

         // 输入国家地区省份
         Font fontComboBox = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
         comboBoxProvince = new OComboBox();
         // The controller uses this command to tell a province change apart from the other actions
         // it receives.
         comboBoxProvince.setActionCommand("province");
         comboBoxProvince.setFont(fontComboBox);
         // The first entry is a placeholder caption; if it is chosen and is not a key in the map,
         // updateCity falls back to the city placeholder.
         comboBoxProvince.addItem(uIAdapterUtil.getGlobalString("Init_Regist_Label_Provience"));//添加一个下拉项
         comboBoxProvince.addActionListener(controller);
         comboBoxProvince.getVizModel().setBtnColor(Color.WHITE);
         comboBoxProvince.getVizModel().setArrowColor(Color.BLACK);

         this.add(comboBoxProvince);

         comboBoxCity = new OComboBox();
         comboBoxCity.setFont(fontComboBox);
         comboBoxCity.addItem(uIAdapterUtil.getGlobalString("Init_Regist_Label_City"));
         comboBoxCity.getVizModel().setBtnColor(Color.WHITE);
         comboBoxCity.getVizModel().setArrowColor(Color.BLACK);
         this.add(comboBoxCity);
         // Must run after both combo boxes exist, since it fills the province list and then
         // rebuilds the city list.
         initProvience();

         // 输入生命状态
         comboBoxLifeState = new OComboBox();
         comboBoxLifeState.setFont(fontComboBox);
         comboBoxLifeState.addItem(uIAdapterUtil.getGlobalString("Init_Regist_Combox_Work"));
         comboBoxLifeState.addItem(uIAdapterUtil.getGlobalString("Init_Regist_Combox_School"));
         comboBoxLifeState.addItem(uIAdapterUtil.getGlobalString("Init_Regist_Combox_Other"));
         // Each status combo starts on its first option, so the getters always have a selection to
         // return even if the user never opens it.
         comboBoxLifeState.setSelectedIndex(0);
         comboBoxLifeState.getVizModel().setBtnColor(Color.WHITE);
         comboBoxLifeState.getVizModel().setArrowColor(Color.BLACK);
         this.add(comboBoxLifeState);

         // 输入婚姻状况
         comboBoxMaritalState = new OComboBox();
         comboBoxMaritalState.setFont(fontComboBox);
         comboBoxMaritalState.addItem(uIAdapterUtil.getGlobalString("Init_Regist_Combox_Married"));
         comboBoxMaritalState.addItem(uIAdapterUtil.getGlobalString("Init_Regist_Combox_UnMarried"));
         comboBoxMaritalState.addItem(uIAdapterUtil.getGlobalString("Init_Regist_Combox_Divorce"));
         comboBoxMaritalState.setSelectedIndex(0);
         comboBoxMaritalState.getVizModel().setBtnColor(Color.WHITE);
         comboBoxMaritalState.getVizModel().setArrowColor(Color.BLACK);
         this.add(comboBoxMaritalState);

         // 输入有无孩子
         comboBoxChildState = new OComboBox();
         comboBoxChildState.setFont(fontComboBox);
         comboBoxChildState.addItem(uIAdapterUtil.getGlobalString("Init_Regist_Combox_NoChildren"));
         comboBoxChildState.addItem(uIAdapterUtil.getGlobalString("Init_Regist_Combox_HasChildren"));
         comboBoxChildState.setSelectedIndex(0);
         comboBoxChildState.getVizModel().setBtnColor(Color.WHITE);
         comboBoxChildState.getVizModel().setArrowColor(Color.BLACK);
         this.add(comboBoxChildState);

         btnNext = new OButtonEx(uIAdapterUtil.getGlobalString("Init_Regist_Button_Next"), OButtonExModel.ButtonLevel.FUNCTION,
                 OButtonExModel.ButtonUsage.DARKBACKGROUND);
         // Command by which the controller recognises the next-step button.
         btnNext.setActionCommand("perinfo_next");
         btnNext.addActionListener(controller);
         this.add(btnNext);



          // 是否同意用户体验改善计划
         Font  fontCheckBox = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
         checkBoxUserExpeProgram = new OCheckBox(uIAdapterUtil.getGlobalString("Init_Regist_Label_Agree"));
         // Checked by default, so getUserExpeProgram returns true unless the user unticks it.
         checkBoxUserExpeProgram.setSelected(true);
         checkBoxUserExpeProgram.setBorderColor(uIAdapterUtil.getGlobalColor("WHITE"));
         checkBoxUserExpeProgram.setForeground(uIAdapterUtil.getGlobalColor("WHITE"));
         checkBoxUserExpeProgram.setFont(fontCheckBox);
         checkBoxUserExpeProgram.setActionCommand("agree_userimprovement");
         checkBoxUserExpeProgram.addActionListener(controller);
         this.add(checkBoxUserExpeProgram);

         hrefUserExpeProgram = new OHref(uIAdapterUtil.getGlobalString("Init_Regist_Label_UserExpeProgram"));
         hrefUserExpeProgram.getHrefModel().setNormalColor(uIAdapterUtil.getGlobalColor("WHITE"));
         hrefUserExpeProgram.getHrefModel().setHoverColor(uIAdapterUtil.getGlobalColor("WHITE_PER"));
         hrefUserExpeProgram.getHrefModel().setTextFont(fontCheckBox);
         // The link and the checkbox carry different commands, so the controller can show the
         // program text without changing the choice.
         hrefUserExpeProgram.setActionCommand("show_userimprovement");
         hrefUserExpeProgram.addActionListener(controller);
         this.add(hrefUserExpeProgram);
     }

    /**
     * Puts keyboard focus in the full name field, the first text input of the form.
     */
    public void requestFocusDefault() {
        ttfFullName.getInputFiled().requestFocus();
    }
    /**
     * Places children in three vertical thirds: the avatar centred in the left third, the form
     * fields stacked in the middle third, the opt-in row pinned to the bottom-left. Preferred and
     * minimum sizes are 0 by 0, so the pane's size comes from its parent.
     */
    private class InitPerInfoPaneLayout implements LayoutManager {

        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        public Dimension preferredLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }

        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(0, 0);
        }

        public void layoutContainer(Container parent) {
            int width = parent.getWidth();
            int height = parent.getHeight();

            int space = uIAdapterUtil.getGlobalBaseSize("SPACING");

            // 用户头像
            int headWidth = uIAdapterUtil.getGlobalBaseSize("HEADICON_WIDTH");
            int headHeight = uIAdapterUtil.getGlobalBaseSize("HEADICON_HEIGHT");
            int btnSetHeadMinWidth = uIAdapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");
            int btnSetHeadMinHeight = uIAdapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
            int headCompHeight = uIAdapterUtil.getGlobalBaseSize("COMP_HEIGHT");
            int rdoHeight = uIAdapterUtil.getGlobalBaseSize("RDO_HEIGHT");

            // 用户头像
            int headX = (width / 3 - headWidth) / 2;
            int headY =  space * 15;
            getHeadPanel().setBounds(headX, headY, headWidth, headHeight);

            // 用户选择头像区
            btnSetHeadIcon.setBounds(headX + space, headY + headHeight + 5*space, headWidth - 2*space, btnSetHeadMinHeight);

            // 输入全名
            int fullNameX = width/3;
            int fullNameY = headY;
            // The field is a third of the width plus its icon area, so the tip icon sits beyond
            // the column and the text area keeps the full third.
            int fullNameWidth = width / 3 + ttfFullName.getIconAreaWidth();
            int fullNameHeight = ttfFullName.getDefaultHeight();
            ttfFullName.setBounds(fullNameX, fullNameY, fullNameWidth, fullNameHeight);

            int labelW = uIAdapterUtil.getStringW(labelFullNameRequired.getFont(), labelFullNameRequired.getText());
            // Puts the required-mark star left of the name field with a 2-spacing gap; with the
            // field at x 300, star width 6 and spacing 4, it lands at x 286.
            labelFullNameRequired.setBounds(fullNameX - labelW - 2*space, fullNameY,
                    labelW, headCompHeight);

            // 性别
            int maleX = fullNameX;
            int maleY = fullNameY + fullNameHeight + 2*space;
            int maleWidth = width / 8;
            int maleHeight = rdoHeight;
            rdoMale.setBounds(maleX, maleY, maleWidth, maleHeight);

            // The female button starts a sixth of the width after the male one, while each is only
            // an eighth wide, so the two never overlap; at width 900 they sit at 300 and 450, each
            // 112 wide.
            int femaleX = fullNameX + width/6;
            int femaleY = fullNameY + fullNameHeight + 2*space;
            int femaleWidth = width / 8;
            int femaleHeight = rdoHeight;
            rdoFemale.setBounds(femaleX, femaleY, femaleWidth, femaleHeight);

            // 输入email
             int emailX = width / 3;
             int emailY = femaleY + femaleHeight + 5*space;
             int emailWidth = width / 3 + ttfEmail.getIconAreaWidth();
             int emailHeight = ttfEmail.getDefaultHeight();
             ttfEmail.setBounds(emailX, emailY, emailWidth, emailHeight);

            // 输入生日
            int birthdayX = width / 3;
            int birthdayY = emailY + emailHeight + 2*space;
            int birthdayWidth = width / 3;
            int birthdayHeight = headCompHeight;
            cmbBirthday.setBounds(birthdayX, birthdayY, birthdayWidth, birthdayHeight);

            // 输入所在地区省份
            int provinceX = width / 3;
            int provinceY = birthdayY + birthdayHeight + 5*space;
            int provinceWidth = width / 6;
            int provinceHeight = headCompHeight;
            comboBoxProvince.setBounds(provinceX, provinceY, provinceWidth, provinceHeight);

            // The city combo starts where the province combo ends, so the pair shares the middle
            // column side by side.
            int cityX = width / 3 + provinceWidth;
            int cityY = provinceY;
            int cityWidth = width / 6;
            int cityHeight = provinceHeight;
            comboBoxCity.setBounds(cityX, cityY, cityWidth, cityHeight);

            // 输入生命状态
            int lifeX = width / 3 ;
            // From here each row sits 5 spacings below the bottom of the row above, so the rows'
            // positions depend on the rows above them.
            int lifeY = provinceY + provinceHeight + 5*space;
            int lifeWidth = width / 3;
            int lifeHeight = cityHeight;
            comboBoxLifeState.setBounds(lifeX, lifeY, lifeWidth, lifeHeight);

            // 输入婚姻状况
            int maritalX = width / 3 ;
            int maritalY = lifeY + lifeHeight + 5*space;
            int maritalWidth = width / 3;
            int maritalHeight = lifeHeight;
            comboBoxMaritalState.setBounds(maritalX, maritalY, maritalWidth, maritalHeight);

            // 输入孩子状况
            int childX = width / 3 ;
            int childY = maritalY + maritalHeight + 5*space;
            int childWidth = width / 3;
            int childHeight = maritalHeight;
            comboBoxChildState.setBounds(childX, childY, childWidth, childHeight);

            // 设置下一步按钮
            int nextX = width / 3 ;
            int nextY = childY + childHeight + 5*space;
            int nextWidth = width / 3;
            int nextHeight = childHeight;
            btnNext.setBounds(nextX, nextY, nextWidth, nextHeight);

            // 用户体验改善计划勾选框
             int heightFontDes = uIAdapterUtil.getStringH(checkBoxUserExpeProgram.getFont());
             int programCbX = 5*space;
             // Anchored to the bottom edge, 5 spacings above it, independent of the form rows
             // above; the row height is the height of one line of the checkbox font.
             int programCbY = height - heightFontDes - 5 * space;
             int programCbWidth = checkBoxUserExpeProgram.getDefaultDimension().width;
             int programCbHeight = heightFontDes;
            checkBoxUserExpeProgram.setBounds(programCbX, programCbY, programCbWidth, programCbHeight);

             // The link follows the checkbox's default width plus a 2-spacing gap, and its width
             // is the measured width of its text.
             int programHrefX = 5*space + programCbWidth + 2*space;
             int programHrefY = programCbY;
             int programHrefWidth = uIAdapterUtil.getStringW(hrefUserExpeProgram.getHrefModel().getTextFont(),
                     hrefUserExpeProgram.getText());
             int programHrefHeight = heightFontDes;
            hrefUserExpeProgram.setBounds(programHrefX, programHrefY, programHrefWidth, programHrefHeight);
        }
    }

    /**
     * Localized title for this step in the initialization navigation.
     */
    public String getNaviTitle() {
        return uIAdapterUtil.getGlobalString("Init_Navi_PerInfo");
    }

    public OCheckBox getCheckBoxUserExpeProgram() {
        return checkBoxUserExpeProgram;
    }

    public OUserHeadIcon getHeadPanel() {
        return headPanel;
    }

    /**
     * getFullName: 返回用户全名. <br/>
     */
    public String getFullName() {
        // Trimmed, so leading or trailing spaces never reach the caller.
        return ttfFullName.getInputFiled().getText().trim();
    }

    /**
     * getGender: 返回用户性别. <br/>
     */
    public String getGender() {
        // Returns the localized label of the selected button rather than a code, or an empty
        // string when neither is selected.
        if (rdoMale.isSelected())
            return rdoMale.getText();
        else if (rdoFemale.isSelected())
            return rdoFemale.getText();
        else
            return "";
    }


    public String getEmail() {

        return ttfEmail.getInputFiled().getText().trim();
    }

    /**
     * getBirthday: 返回用户生日. <br/>
     */
    public String getBirthday() {
        // 未填生日时编辑器返回 0000-00-00 00:00:00，视为无生日
        return cmbBirthday.dateIsEmpty(cmbBirthday.getDate()) ? "" : cmbBirthday.getDate();
    }

    /**
     * getCalendarType: 返回阴历阳历状态. <br/>
     */
    public String getCalendarType() {
        // Reports the editor's display mode: "1" when it is set to show the lunar calendar, "0"
        // otherwise.
        boolean showLunar = cmbBirthday.getModel().isShowLunar();
        if (showLunar) {
            return "1";
        } else
            return "0";
    }

    public String getProvince() {
        // Returns the displayed text of the selection, which may be the placeholder caption if no
        // real province was chosen.
        return comboBoxProvince.getSelectedItem().toString();
    }

    public String getCity() {
        // May return the city placeholder when the chosen province has no cities in the map.
        return comboBoxCity.getSelectedItem().toString();
    }



    public String getLifeState() {
        return comboBoxLifeState.getSelectedItem().toString();
    }

    public String getMaritalState() {
        return comboBoxMaritalState.getSelectedItem().toString();
    }

    public String getChildState() {
        return comboBoxChildState.getSelectedItem().toString();
    }

    public Boolean getUserExpeProgram() {
        // Autoboxed from the checkbox state, so the result is never null.
        return checkBoxUserExpeProgram.isSelected();
    }

    public OValidateTextField getTtfEmail() {
        return ttfEmail;
    }

    public OValidateTextField getTtfFullName() {
        return ttfFullName;
    }


    private void chooseUserHead(MouseEvent e) {
        // isMetaDown is true for the right mouse button, so right-clicks on the avatar or button
        // open nothing.
        if (e.isMetaDown()) {
            return;
        }

        String title = uIAdapterUtil.getGlobalString("Global_HeadCut_Dialog_Title");
        // Passes the current avatar as the starting image and this pane as the handler; the
        // current image must be a BufferedImage or the cast throws.
        headPanel.chooseHeadIcon(title, (BufferedImage) headPanel.getImage(),this);
    }
    //选择头像之后，用所选图片更新界面中的头像
    public void procSelectedImage(BufferedImage bi) {
        // The new image also becomes the starting image the next time the chooser is opened.
        headPanel.setImage(bi);
    }


    /**
     * Reads the resource line by line as UTF-8; each line is split on "=" into province and
     * comma-separated cities, so "A=x,y" stores key A with value "x,y". A repeated province
     * replaces the earlier cities but keeps its first position in the map.
     */
    private void initProvienceData() {
        BufferedReader br = null;
        try {
             URL url = UIAdapterUtil.getInstance().getGlobalDocument(CITY_PATH);
            URLConnection urlcon = url.openConnection();
            InputStreamReader read = new InputStreamReader(urlcon.getInputStream(), "UTF-8");
            String text = "";
            br = new BufferedReader(read);
            while((text = br.readLine())!=null){
                // Only the first two parts are used; a line without "=" has no second part, the
                // resulting exception ends the loop, and the lines read before it stay in the map.
                String[] cities = text.split("=");
                mapProvAndCity.put(cities[0], cities[1]);
            }
        } catch (Exception ex) {
           // On any failure the error is only logged; the map keeps what was read, possibly
           // nothing, and the province combo then holds only its placeholder.
           logger.error(ex);
        } finally {
            // Closing the reader also closes the underlying stream; a failure here is logged and
            // not rethrown.
            try {
                if (br != null) {
                    br.close();
                }
            } catch (Exception ex) {
                logger.error(ex);
            }
        }
    }



    /**
     * Adds provinces after the placeholder in file order, then preselects the default province and
     * city named by global strings.
     */
    private void initProvience(){
        Set<String> set = mapProvAndCity.keySet();
        for(String s : set){
            comboBoxProvince.addItem(s);
        }
        String deProvince = uIAdapterUtil.getGlobalString("Init_PerInfo_Combo_Default_Province");
        String deCity = uIAdapterUtil.getGlobalString("Init_PerInfo_Combo_Default_City");
        comboBoxProvince.setSelectedItem(deProvince);
        // Rebuilds the city list explicitly so it matches the default province even if selecting
        // that province fires no action event.
        updateCity(deProvince);
        comboBoxCity.setSelectedItem(deCity);

    }

    /**
     * Clears the city combo and refills it from the map entry for the given province; a missing or
     * empty entry leaves only the city placeholder.
     */
    public void updateCity(String provience){
        comboBoxCity.removeAllItems();
        String cities = mapProvAndCity.get(provience);
        if(cities == null || cities.isEmpty()){
            comboBoxCity.addItem(uIAdapterUtil.getGlobalString("Init_Regist_Label_City"));
            return;
        }
        // With "x,y,z" this adds three cities in that order; an empty entry between commas, as in
        // "x,,y", is added as an empty item.
        String[] cs = cities.split(",");
        for(String s:cs){
            comboBoxCity.addItem(s);
        }
    }

    /**
     * 用云端用户信息初始化头像和全名
     */
    private void initDataFromCloud() {
        // No cached user means nothing is changed; the avatar is replaced only when the stored
        // bytes are non-empty, and the name only when non-null.
        DordeniaCloudUser cloudUser = InitCache.getDordeniaUser();
        if(cloudUser != null) {
            byte[] headIcon = cloudUser.getUserhead();
            if(headIcon != null && headIcon.length > 0) {
                headPanel.setImage(OFileTool.bytesToImage(headIcon));
            }
            String fullName = cloudUser.getFullName();
            if(fullName != null) {
                // Setting the text changes the field's document, so the controller registered as
                // its document listener is notified as for typed input.
                ttfFullName.getInputFiled().setText(fullName);
            }
        }
    }

    /**
     * Clears the old tip first, then checks the trimmed name: a length outside 2 to 12 characters
     * inclusive fails with the length message, then the format check may fail with the format
     * message, and only a name passing both gets the OK icon.
     */
    public boolean checkUsername() {
        ttfFullName.setTipString("");
        ttfFullName.setTipIcon(OValidatePanel.TipIconType.NULL);
        String text = ttfFullName.getInputFiled().getText();
        text = text.trim();
        // " Al " trims to "Al", length 2, and passes this check; "A" fails here and the format
        // check is not reached.
        if(text.length() < 2 || text.length() > 12) {
            ttfFullName.setTipString(uIAdapterUtil.getGlobalString("Set_Err_UsernameLen"));
            ttfFullName.setTipIcon(OValidatePanel.TipIconType.ERR);
            return false;
        } else {
            boolean checkUsernameFormat = UserCloudFrameFactory.checkUsernameFormat(text);
            if (!checkUsernameFormat) {
                ttfFullName.setTipString(uIAdapterUtil.getGlobalString("Set_Err_UsernameFormat"));
                ttfFullName.setTipIcon(OValidatePanel.TipIconType.ERR);
                return false;
            }
            ttfFullName.setTipString("");
            ttfFullName.setTipIcon(OValidatePanel.TipIconType.OK);
            return true;
        }
    }

    /**
     * Clears the old tip, then validates the trimmed email; an empty field returns false with no
     * error tip, so an empty field shows no error while the user types.
     */
    public boolean checkEmailWhenInput() {
        ttfEmail.setTipString("");
        ttfEmail.setTipIcon(OValidatePanel.TipIconType.NULL);
        String text = ttfEmail.getInputFiled().getText();
        text = text.trim();
        if (text.isEmpty()) {
            return false;
        } else {
            boolean checkUsernameFormat = UserCloudFrameFactory.checkEmailFormat(text);
            // A non-empty address that fails the format check gets the email error message and
            // icon; one that passes gets the OK icon and true.
            if (!checkUsernameFormat) {
                ttfEmail.setTipString(uIAdapterUtil.getGlobalString("Init_Err_InputEmail"));
                ttfEmail.setTipIcon(OValidatePanel.TipIconType.ERR);
                return false;
            }
            ttfEmail.setTipString("");
            ttfEmail.setTipIcon(OValidatePanel.TipIconType.OK);
            return true;
        }
    }
}
