/*
 * Builds an alert dialog with a tip label and three radio buttons, one per edit scope, joined in a
 * `ButtonGroup`. The modify-all button starts selected. The other two options check a function
 * access code when chosen. If access is denied, the selection snaps back to the last allowed
 * button and the rights prompt opens. Callers read the chosen scope through `getSelectItem` as the
 * button's action command.
 */
package com.dordenia.app.timeflow.client.comp.editor;

import com.dordenia.app.timeflow.client.util.VipUtils;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ORadioButton;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ActionTypeFrame extends ONormalFrame implements ActionListener {

    private UIAdapterUtil adapterUtil;
    /**
     * Global spacing unit, multiplied by four for the left gap of the layout.
     */
    private int space;

    private ORadioButton modifyOne;
    private ORadioButton modifyOneAfter;
    private ORadioButton modifyAll;
    /**
     * Last button the user was allowed to pick; a denied choice restores this one.
     */
    private ORadioButton selectButton;

    private ButtonGroup group = new ButtonGroup();

    public ActionTypeFrame(String tipContent){
        super("",null, true, new boolean[]{true, false, true});

        adapterUtil = UIAdapterUtil.getInstance();
        space = adapterUtil.getGlobalBaseSize("SPACING");

        this.setTitle(adapterUtil.getGlobalString("Global_Title_Alert"));
        this.setSize(UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"),
                UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));
        this.setFrameIconShowed(false);
        this.setMaximizable(false);
        this.setIconifiable(false);

        this.getBtnClose().setText(adapterUtil.getGlobalString("Global_Button_Cancel"));

        // One column after a gap of four spacing units (a spacing of 5 gives "20[grow]"), and six
        // rows. The 15% first and last rows pad the label and the three buttons, which sit in rows
        // 1 to 4.
        JPanel workPane = new JPanel(
                new MigLayout("insets 0",  (space * 4) + "[grow]", "[15%][grow][grow][grow][grow][15%]"));

        workPane.setOpaque(true);
        workPane.setBackground(Color.WHITE);

        JLabel label = new JLabel(tipContent);
        label.setFont(UIAdapterUtil.getInstance().getGlobalFont("SUBJECT_FONT"));

        // The two restricted options get the VIP marker for non-VIP users; modify-all has no
        // access check and gets no marker.
        boolean showVip = !VipUtils.isVip();

        modifyOne = new ORadioButton(adapterUtil.getLocalString("TimeFlow_Editor_ToolBar_ModifyOne"));
        modifyOne.setShowVip(showVip);
        modifyOneAfter = new ORadioButton(adapterUtil.getLocalString("TimeFlow_Editor_ToolBar_ModifyOneAfter"));
        modifyOneAfter.setShowVip(showVip);
        modifyAll = new ORadioButton(adapterUtil.getLocalString("TimeFlow_Editor_ToolBar_ModifyAll"));

        modifyOne.setFont(UIAdapterUtil.getInstance().getGlobalFont("SUBJECT_FONT"));
        modifyOneAfter.setFont(UIAdapterUtil.getInstance().getGlobalFont("SUBJECT_FONT"));
        modifyAll.setFont(UIAdapterUtil.getInstance().getGlobalFont("SUBJECT_FONT"));

        // These command strings are what `getSelectItem` returns and what `actionPerformed`
        // compares, so both must change together.
        modifyOne.setActionCommand("modifyOne");
        modifyOneAfter.setActionCommand("modifyOneAndAfter");
        modifyAll.setActionCommand("modifyAll");

        group.add(modifyOne);
        group.add(modifyOneAfter);
        group.add(modifyAll);

        // Selecting a default means the group always has a selection, so `getSelectItem` never
        // dereferences a null model.
        modifyAll.setSelected(true);
        selectButton = modifyAll;

        workPane.add(label, "cell 0 1,growx");
        workPane.add(modifyOne, "cell 0 2,growx");
        workPane.add(modifyOneAfter, "cell 0 3,growx");
        workPane.add(modifyAll, "cell 0 4,growx");

        this.setWorkPane(workPane);

        modifyOne.addActionListener(this);
        modifyOneAfter.addActionListener(this);
        modifyAll.addActionListener(this);
    }

    public String getSelectItem(){
        // A `ButtonGroup` cannot be deselected by clicking, so the selection set in the
        // constructor stays non-null.
        return group.getSelection().getActionCommand();
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if("modifyOne".equals(cmd)){

            // When the access check fails, the previously allowed button is reselected before the
            // rights prompt opens, so the group never keeps a denied choice.
            if(!VipUtils.hasFuncAccess("002002003")){
                selectButton.setSelected(true);
                VipUtils.lookVipRights("002002003");
                this.revalidate();
                this.repaint();
                return;
            }

            selectButton = modifyOne;
        }else if("modifyOneAndAfter".equals(cmd)){
            if(!VipUtils.hasFuncAccess("002002003")){
                selectButton.setSelected(true);
                VipUtils.lookVipRights("002002003");
                this.revalidate();
                this.repaint();
                return;
            }

            selectButton = modifyOneAfter;
        }else if("modifyAll".equals(cmd)){
            // Modify-all needs no access check and is always accepted.
            selectButton = modifyAll;
        }
    }

    public ORadioButton getModifyOne() {
        return modifyOne;
    }

    /**
     * The setters only swap the field; the group, the layout and the listeners still hold the
     * buttons built in the constructor.
     */
    public void setModifyOne(ORadioButton modifyOne) {
        this.modifyOne = modifyOne;
    }

    public ORadioButton getModifyOneAfter() {
        return modifyOneAfter;
    }

    public void setModifyOneAfter(ORadioButton modifyOneAfter) {
        this.modifyOneAfter = modifyOneAfter;
    }

    public ORadioButton getModifyAll() {
        return modifyAll;
    }

    public void setModifyAll(ORadioButton modifyAll) {
        this.modifyAll = modifyAll;
    }
}
