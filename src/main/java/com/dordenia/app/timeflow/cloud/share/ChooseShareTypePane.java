/*
 * Lays out a tip label and two radio buttons in one column, one for the cloud and one for email.
 * For an information share, the cloud option depends on VIP status and on a feature access check:
 * without access, email is selected at start, a later click on the cloud option falls back to
 * email and opens the VIP rights view, and refreshShowVip applies the same rule again.
 */
package com.dordenia.app.timeflow.cloud.share;

import com.dordenia.app.timeflow.client.util.VipUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ORadioButton;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ChooseShareTypePane extends JPanel {
    private JLabel labelTip;
    private ORadioButton radioDordeniaCloud;
    private ORadioButton radioEmail;
    private UIAdapterUtil uiAdapter;
    private Font descFont;
    private boolean hasInfoShare;

    public ChooseShareTypePane(String tipContent, String tipItem, boolean hasInfoShare) {
        this.hasInfoShare = hasInfoShare;
        uiAdapter = UIAdapterUtil.getInstance();
        descFont = uiAdapter.getGlobalFont("DESCRIPTION_FONT");

        int compH = uiAdapter.getGlobalBaseSize("COMP_HEIGHT");
        int space = uiAdapter.getGlobalBaseSize("SPACING");

        setOpaque(false);
        // With space 5 and compH 30 this gives insets "inset 20 20" and rows "[30]5[30]5[30]", one
        // row per component.
        String insets = String.format("inset %d %d", space * 4, space * 4);
        String rowConstraints = String.format("[%d]%d[%d]%d[%d]", compH, space, compH, space, compH);
        MigLayout layout = new MigLayout(insets, "[grow]", rowConstraints);
        setLayout(layout);
        labelTip = new JLabel(tipContent);
        labelTip.setFont(descFont);
        // tipItem is a format pattern whose placeholder receives each channel's localized name, so
        // both labels share one pattern.
        radioDordeniaCloud = new ORadioButton(String.format(tipItem, uiAdapter.getLocalString("TimeFlow_Share_Type_DordeniaCloud")));
        radioEmail = new ORadioButton(String.format(tipItem, uiAdapter.getLocalString("TimeFlow_Share_Type_Email")));
        // Widened by three spacing units, e.g. 15 pixels for a spacing of 5, while keeping the
        // label's own minimum height.
        radioDordeniaCloud.setMinimumSize(new Dimension(radioDordeniaCloud.getMinimumSize().width + space * 3, radioDordeniaCloud.getMinimumSize().height));
        radioDordeniaCloud.setFont(descFont);
        radioEmail.setFont(descFont);
        // The group makes the two options exclusive, so isDordeniaCloudType returning false means
        // email is chosen.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(radioDordeniaCloud);
        buttonGroup.add(radioEmail);
        // The VIP mark appears only for an information share when the user is not a VIP.
        if(hasInfoShare && !VipUtils.isVip()){
            radioDordeniaCloud.setShowVip(true);
        }
        // Without an information share the cloud option is always chosen at start and the access
        // check is skipped.
        if(hasInfoShare && !VipUtils.hasFuncAccess("004001001")){//没有该功能的权限
            radioEmail.setSelected(true);
        }else{
            radioDordeniaCloud.setSelected(true);
        }

        add(labelTip, "wrap");
        add(radioDordeniaCloud, "wrap");
        add(radioEmail);

        // Reverts the click when access is missing, so the cloud option cannot stay selected
        // without it.
        radioDordeniaCloud.addActionListener(e->{
            if(hasInfoShare && !VipUtils.hasFuncAccess("004001001")){//没有该功能的权限
                radioEmail.setSelected(true);
                //弹出购买会员的界面
                VipUtils.lookVipRights("004001001");
            }
        });
    }

    public boolean isDordeniaCloudType() {
        if (radioDordeniaCloud.isSelected()) {
            return true;
        }

        return false;
    }

    /**
     * A false value leaves any existing mark in place; the access rule is applied again, and the
     * buttons are revalidated so the layout follows the mark.
     */
    public void refreshShowVip(boolean showVip){
        if(showVip && hasInfoShare){
            radioDordeniaCloud.setShowVip(showVip);
        }
        //没有该功能的权限则选中邮件
        if(hasInfoShare && !VipUtils.hasFuncAccess("004001001")){
            radioEmail.setSelected(true);
        }

        radioDordeniaCloud.revalidate();
        radioEmail.revalidate();
        this.repaint();
    }

}
