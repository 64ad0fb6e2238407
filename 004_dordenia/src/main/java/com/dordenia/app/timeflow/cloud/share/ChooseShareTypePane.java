/*
 * Asks the user to pick a share method, either the cloud or email. A tip label sits above two
 * radio buttons, and the cloud option is selected from the start.
 */
package com.dordenia.app.timeflow.cloud.share;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ORadioButton;

import java.awt.Font;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * 选择分享方式菜单
 */

@SuppressWarnings("serial")
public class ChooseShareTypePane extends JPanel {

    private JLabel labelTip;
    private ORadioButton radioDordeniaCloud;
    private ORadioButton radioEmail;

    private UIAdapterUtil uiAdapter = UIAdapterUtil.getInstance();

    private Font descFont = uiAdapter.getGlobalFont("DESCRIPTION_FONT");

    public ChooseShareTypePane(String tipContent, String tipItem) {
        super();

        int compH = uiAdapter.getGlobalBaseSize("COMP_HEIGHT");
        int space = uiAdapter.getGlobalBaseSize("SPACING");

        this.setOpaque(false);
        // The outer inset is four spacing units on each side.
        String insets = String.format("inset %d %d", space * 4, space * 4);
        // There are three rows of fixed component height, one spacing unit apart. The first holds
        // the tip label and the others hold one radio button each.
        String rowConstraints = String.format("[%d]%d[%d]%d[%d]", compH, space
                , compH, space, compH);
        MigLayout layout = new MigLayout(insets, "[grow]", rowConstraints);
        this.setLayout(layout);

        labelTip = new JLabel(tipContent);
        labelTip.setFont(descFont);
        // tipItem is used as a format pattern. The localized method name is inserted into it, so
        // both options share one wording.
        radioDordeniaCloud = new ORadioButton(String.format(tipItem, uiAdapter.getLocalString("TimeFlow_Share_Type_DordeniaCloud")));
        radioEmail = new ORadioButton(String.format(tipItem, uiAdapter.getLocalString("TimeFlow_Share_Type_Email")));

        // The group keeps exactly one option selected, so false from isDordeniaCloudType always means
        // email.
        radioDordeniaCloud.setSelected(true);
        radioDordeniaCloud.setFont(descFont);
        radioEmail.setFont(descFont);
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(radioDordeniaCloud);
        buttonGroup.add(radioEmail);

        this.add(labelTip, "wrap");
        this.add(radioDordeniaCloud, "wrap");
        this.add(radioEmail);

    }

    /**
     * 判断选择的分享方式是否是云端,若不是则返回false，则是返回true
     */
    public boolean isDordeniaCloudType() {
        // The result is true only while the cloud button is selected.
        if (radioDordeniaCloud.isSelected()) {
            return true;
        } else {
            return false;
        }
    }
}
