/*
 * Builds the welcome screen where the user picks life domains from six image check boxes laid out
 * in a 3x2 grid. The grid's size comes from the dimensions of work.png, and the grid is centered
 * in the frame through the outer MigLayout's side gaps. One controller is registered on every box
 * and on the next button. checkSelectedDomains counts the checked boxes and enables the button
 * only when at least two are checked. getSelectedDomains returns the checked boxes' names joined
 * with commas.
 */
package com.dordenia.framework.init.view.widget;

import com.dordenia.framework.init.view.widget.controller.InitPerInfoPaneController;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

public class InitPerInfoPane extends InitBusinessPane {
    private Logger logger = OriLog.getLogger(InitPerInfoPane.class);

    /**
     * UI 适配器
     */
    private UIAdapterUtil adapterUtil;

    /**
     * 所有间隔尺寸
     */
    private int space;

    /**
     * 欢迎语
     */
    private JLabel welcomeTipLabel;

    /**
     * 备注语：主要作用为个性化消息
     */
    private JLabel personalizeTipLabel;

    /**
     * 备注语：请选择您的生活领域
     */
    private JLabel selectTipLabel;

    /**
     * 下一步按钮
     */
    private OButtonEx btnNext;

    /**
     * 控制器
     */
    private InitPerInfoPaneController controller;

    /**
     * 是否已经初始化
     */
    private boolean hasInited;

    /**
     * 复选框数组
     */
    private DomainCheckBox[] checkBoxArray;

    /**
     * 复选框的名称数组
     */
    private String[] domainNameArray = { "work", "life", "school", "child", "health", "tour" };

    /**
     * This is the horizontal gap between grid columns; half of it separates the two rows.
     */
    private int domainCheckBoxSpace;

    private Font bigFont;

    private Font normalFont;

    public InitPerInfoPane() {
        adapterUtil = UIAdapterUtil.getInstance();
        space = adapterUtil.getGlobalBaseSize("SPACING");
        bigFont = adapterUtil.getGlobalFont("APPLICATIOIN_FONT").deriveFont(Font.BOLD);
        normalFont = adapterUtil.getGlobalFont("BODY_FONT").deriveFont(Font.BOLD);
        // For example, space = 2 gives a gap of 44.
        domainCheckBoxSpace = 22 * space;

        // The controller must exist before initComponents runs, because initComponents registers
        // it on each check box and on the next button.
        controller = new InitPerInfoPaneController(this);

        hasInited = false;
        initComponents();
    }

    @Override
    public void doInit() {
    }

    /**
     * 根据图片尺寸，添加复选框
     */
    private void initComponents() {
        // 计算面板宽度、高度
        Image image = adapterUtil.getGlobalImage("/init/domain/work.png");
        int domainWidth = image.getWidth(null);
        int domainHeight = image.getHeight(null);
        // Every cell is fixed to work.png's size, so the other five images are assumed to match
        // it. For example, a 100x80 image with a gap of 44 gives 388 wide and 80 * 2 + 22 = 182
        // high.
        int domainPaneWidth = domainWidth * 3 + domainCheckBoxSpace * 2;
        int domainPaneHeight = domainHeight * 2 + domainCheckBoxSpace / 2;
        // 新窗口居中
        int leftSpace = (adapterUtil.getFrameWidth() - domainPaneWidth) / 2;
        // Equal leftSpace gaps on both sides center the single column. For example, frame width
        // 1000 minus 388 gives leftSpace 306. The fifth row grows and aligns to the top so the
        // button stays under the grid.
        MigLayout migLayout = new MigLayout("insets 0", leftSpace + "[grow,center]" + leftSpace, "[][][][][grow,top]");
        setLayout(migLayout);

        welcomeTipLabel = new JLabel(adapterUtil.getGlobalString("Init_Domain_Tip_Welcome"));
        welcomeTipLabel.setForeground(Color.WHITE);
        welcomeTipLabel.setFont(bigFont);
        personalizeTipLabel = new JLabel(adapterUtil.getGlobalString("Init_Domain_Tip_Personalize"));
        personalizeTipLabel.setForeground(Color.WHITE);
        personalizeTipLabel.setFont(bigFont);
        selectTipLabel = new JLabel(adapterUtil.getGlobalString("Init_Domain_Tip_Select"));
        selectTipLabel.setForeground(Color.WHITE);
        selectTipLabel.setFont(normalFont);
        int bigTextHeight = adapterUtil.getStringH(bigFont);
        int normalTextHeight = adapterUtil.getStringH(normalFont);

        // 领域选择
        JPanel domainContentPane = new JPanel(new MigLayout("insets 0", "[]" + domainCheckBoxSpace + "[]"
                + domainCheckBoxSpace + "[]", "[]" + domainCheckBoxSpace / 2 + "[]" + space));
        domainContentPane.setOpaque(false);
        int x;
        int y;
        checkBoxArray = new DomainCheckBox[6];
        for (int i = 0; i < checkBoxArray.length; i++) {
            checkBoxArray[i] = new DomainCheckBox();
            checkBoxArray[i].setName(domainNameArray[i]);
            // Labels are looked up by index (0 to 5) while names come from domainNameArray, so the
            // order of the keys must match that array.
            checkBoxArray[i].setText(adapterUtil.getGlobalString("Init_Domain_Label_" + i));
            // The cast requires the adapter to return a BufferedImage; any other Image type throws
            // ClassCastException here.
            checkBoxArray[i].setBgImage((BufferedImage) adapterUtil.getGlobalImage("/init/domain/"
                    + domainNameArray[i] + ".png"));
            checkBoxArray[i].setFont(adapterUtil.getGlobalFont("BODY_FONT"));
            checkBoxArray[i].setColor(Color.WHITE);
            checkBoxArray[i].addItemListener(controller);

            // Row-major placement: for example, i = 4 goes to column 1, row 1.
            x = i % 3;
            y = i / 3;
            domainContentPane.add(checkBoxArray[i], "cell " + x + " " + y + ",w " + domainWidth + "!,h "
                    + domainHeight + "!");
        }

        // 下一步
        int btnWidth = domainWidth;
        int btnHeight = adapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
        btnNext = new OButtonEx(adapterUtil.getGlobalString("Init_Domain_Button_Select"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
        // The button starts disabled until checkSelectedDomains sees at least two checked boxes.
        btnNext.setEnabled(false);
        // This command lets the shared controller tell the button apart from the check boxes' item
        // events.
        btnNext.setActionCommand("perinfo_next");
        btnNext.addActionListener(controller);

        add(welcomeTipLabel, "cell 0 0,growx,h " + bigTextHeight + "!");
        add(personalizeTipLabel, "cell 0 1,growx,h " + bigTextHeight + "!,gaptop " + space * 4);

        add(selectTipLabel, "cell 0 2,growx,h " + normalTextHeight + "!,gaptop " + space * 16);
        add(domainContentPane, "cell 0 3,growx,h " + domainPaneHeight + "!,gaptop " + space * 5);

        // This gap turns negative when btnHeight exceeds 18 * space. For example, space = 2 and
        // btnHeight = 30 give 6.
        int btnGapTop = space * 18 - btnHeight;
        add(btnNext, "cell 0 4,w " + btnWidth + "!,h " + btnHeight + "!,gaptop " + btnGapTop);
    }

    @Override
    public void requestFocusDefault() {

    }

    @Override
    public String getNaviTitle() {
        // This pane supplies an empty navigation title.
        return "";
    }

    /**
     * 获取已选择领域
     * 
     * @return
     */
    public String getSelectedDomains() {
        String selectedDomains = "";
        for (int i = 0; i < checkBoxArray.length; i++) {
            if (checkBoxArray[i].isSelected()) {
                // For example, checking work and school produces "work,school,", and the trailing
                // comma is stripped below.
                selectedDomains += checkBoxArray[i].getName() + ",";
            }
        }

        if (selectedDomains.length() > 0) {
            // This step runs only when something was checked; with nothing checked the method
            // returns an empty string.
            selectedDomains = selectedDomains.substring(0, selectedDomains.lastIndexOf(","));
        }

        return selectedDomains;
    }

    /**
     * 检查用户已选择了几个领域，并修改按钮文字
     */
    public void checkSelectedDomains() {
        int totalSelectedCount = 0;
        for (int i = 0; i < checkBoxArray.length; i++) {
            if (checkBoxArray[i].isSelected()) {
                totalSelectedCount++;
            }
        }

        // The threshold is two selections. For example, with one box checked the button keeps the
        // select prompt and stays disabled.
        String btnText = (totalSelectedCount >= 2) ? adapterUtil.getGlobalString("Init_Regist_Button_Next")
                : adapterUtil.getGlobalString("Init_Domain_Button_Select");

        btnNext.setText(btnText);
        btnNext.setEnabled(totalSelectedCount >= 2);
    }

}
