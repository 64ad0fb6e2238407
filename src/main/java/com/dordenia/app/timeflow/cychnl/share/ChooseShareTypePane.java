/*
 * Builds the share-type chooser: a tip label above two mutually exclusive radio buttons, one for
 * cloud and one for email, placed in three MigLayout rows sized from the global UI settings.
 */
package com.dordenia.app.timeflow.cychnl.share;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ORadioButton;

import java.awt.Font;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * 选择分享类型（云邮添加云邮联系人，邮件添加常规邮件联系人）
 * 
 */
public class ChooseShareTypePane extends JPanel {

    private JLabel labelTip;
    private ORadioButton radioDordeniaCloud;
    private ORadioButton radioEmail;
    private UIAdapterUtil uiAdapter = UIAdapterUtil.getInstance();
    private Font descFont = uiAdapter.getGlobalFont("DESCRIPTION_FONT");
    
    public ChooseShareTypePane(String tipContent, String tipItem) {
        int compH = uiAdapter.getGlobalBaseSize("COMP_HEIGHT");
        int space = uiAdapter.getGlobalBaseSize("SPACING");

        this.setOpaque(false);
        // The inset is four spacing units on each side; for example, space 5 gives "inset 20 20".
        String insets = String.format("inset %d %d", space * 4, space * 4);
        // Three rows of component height, separated by one spacing each; compH 24 and space 5 give
        // "[24]5[24]5[24]".
        String rowConstraints = String.format("[%d]%d[%d]%d[%d]", compH, space, compH, space, compH);
        MigLayout layout = new MigLayout(insets, "[grow]", rowConstraints);
        this.setLayout(layout);

        labelTip = new JLabel(tipContent);
        labelTip.setFont(descFont);
        // tipItem is a format pattern whose one placeholder receives the localized type name; both
        // buttons use the same pattern.
        radioDordeniaCloud = new ORadioButton(String.format(tipItem, uiAdapter.getLocalString("TimeFlow_Share_Type_DordeniaCloud")));
        radioEmail = new ORadioButton(String.format(tipItem, uiAdapter.getLocalString("TimeFlow_Share_Type_Email")));

        // The cloud option is the default, so isDordeniaCloudType() is true until the user picks
        // mail.
        radioDordeniaCloud.setSelected(true);
        radioDordeniaCloud.setFont(descFont);
        radioEmail.setFont(descFont);

        // The group allows only one of the two buttons to be selected at a time.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(radioDordeniaCloud);
        buttonGroup.add(radioEmail);

        // "wrap" ends the row, so the label and each button sit on their own lines.
        this.add(labelTip, "wrap");
        this.add(radioDordeniaCloud, "wrap");
        this.add(radioEmail);
    }

    /**
     * Returns false only when the email button holds the group's selection.
     */
    public boolean isDordeniaCloudType() {
        if (radioDordeniaCloud.isSelected()) {
            return true;
        }
        return false;
    }
}
