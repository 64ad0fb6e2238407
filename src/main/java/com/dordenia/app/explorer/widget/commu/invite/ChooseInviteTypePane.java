/*
 * Builds a three-row panel with a tip label above two mutually exclusive radio options, laid out
 * by MigLayout with sizes from the global UI adapter. The first option starts selected, so
 * isDordeniaCloudType returns true until the user picks the second one.
 */
package com.dordenia.app.explorer.widget.commu.invite;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ORadioButton;

import java.awt.Font;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ChooseInviteTypePane extends JPanel {

    private JLabel labelTip;
    private ORadioButton radioDordeniaCloud;
    private ORadioButton radioEmail;

    private UIAdapterUtil uiAdapter;
    private Font descFont;

    public ChooseInviteTypePane(String tipContent){

        uiAdapter = UIAdapterUtil.getInstance();
        descFont = uiAdapter.getGlobalFont("DESCRIPTION_FONT");

        int compH = uiAdapter.getGlobalBaseSize("COMP_HEIGHT");
        int space = uiAdapter.getGlobalBaseSize("SPACING");

        setOpaque(false);

        // Both insets are four spacings, so with SPACING 5 the constraint is inset 20 20.
        String insets = String.format("inset %d %d", space*4, space*4);
        // Three rows of component height separated by one spacing; with COMP_HEIGHT 30 and SPACING
        // 5 the string is [30]5[30]5[30].
        String rowConstraints = String.format("[%d]%d[%d]%d[%d]", compH, space, compH, space, compH);

        // A single column that grows to the full width, so the radio buttons added with growx span
        // the panel.
        MigLayout layout = new MigLayout(insets,"[grow,100%]",rowConstraints);
        setLayout(layout);

        labelTip = new JLabel(tipContent);
        labelTip.setFont(descFont);
        radioDordeniaCloud = new ORadioButton(uiAdapter.getLocalString("Pips_Tip_InviteByDordenia"));
        radioEmail = new ORadioButton(uiAdapter.getLocalString("Pips_Tip_InviteByWx"));
        radioDordeniaCloud.setFont(descFont);
        radioDordeniaCloud.setSelected(true);
        radioEmail.setFont(descFont);

        // The group makes the two options exclusive, so a false result from isDordeniaCloudType means
        // the second option is chosen.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(radioDordeniaCloud);
        buttonGroup.add(radioEmail);

        add(labelTip,"wrap");
        add(radioDordeniaCloud, "growx,wrap");
        add(radioEmail, "growx");
    }

    /**
     * 是否是cydow云端类型的邀请
     * @return
     */
    public boolean isDordeniaCloudType(){
        // Reads the live selection state, so the answer reflects the user's last click rather than
        // a stored value.
        if(radioDordeniaCloud.isSelected()){
            return true;
        }else{
            return false;
        }
    }
}
