/*
 * Builds a dialog that asks how to add a group member. It shows one radio button per given type,
 * then a load-member option and an import-member option, with the first button preselected. OK
 * closes the frame and passes the chosen action command (a type name, "load_member" or
 * "import_member") to waySelected; the other button just closes it. waySelected is empty here, so
 * a subclass can override it to act on the choice.
 */
package com.dordenia.app.explorer.widget.iseditor.frame;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ORadioButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

/**
 * 新增项目组成员的新增方式：a.新增序列号 b.导入新序列号<br>
 */
public class ChooseGroupMemberAddWayFrame extends ONormalFrame implements ActionListener {
    private static final UIAdapterUtil adapterUtil = UIAdapterUtil
            .getInstance();
    /**
     * Read once when the class loads; it sets the pane margin (twice its value) and each radio
     * button's left gap.
     */
    private static final int space = adapterUtil.getGlobalBaseSize("SPACING");

    private String tip;
    private List<String> types;
    private ButtonGroup buttonGroup;

    public ChooseGroupMemberAddWayFrame(String title, String tip, List<String> types) {
        super(title, "OISEditor", true, new boolean[]{true, true, false});
        this.setSize(adapterUtil.getLocalBaseSize("DIALOG_NEWLABEL_WIDTH"),
                adapterUtil.getLocalBaseSize("DIALOG_NEWLABEL_HEIGHT"));
        this.setMaximizable(false);
        this.setIconifiable(false);
        this.tip = tip;
        this.types = types;
        // createComps reads tip and types, so they are assigned first.
        createComps();
    }

    private void createComps() {
        // JComponent is abstract, hence the empty anonymous subclass.
        JComponent workPane = new JComponent() {
        };
        workPane.setLayout(new MigLayout("insets " + space * 2, "[100%]",
                "[]0[]"));
        this.setWorkPane(workPane);

        JLabel tipLabel = new JLabel(tip);
        tipLabel.setFont(adapterUtil
                .getGlobalFont("DESCRIPTION_FONT"));
        workPane.add(tipLabel, "span");

        buttonGroup = new ButtonGroup();
        ORadioButton typeRadio = null;
        // types must be non-null; an empty list yields only the two fixed options.
        for (String type : types) {
            typeRadio = new ORadioButton(adapterUtil
                    .getLocalString("Pips_Group_AddMember_New")
                    + adapterUtil.getLocalString("Widget_File_" + type));
            typeRadio.setActionCommand(type);
            typeRadio.setFont(adapterUtil
                    .getGlobalFont("DESCRIPTION_FONT"));
            workPane.add(typeRadio, "gapleft " + space + ", span");
            buttonGroup.add(typeRadio);
        }
        typeRadio = new ORadioButton(adapterUtil
                .getLocalString("Pips_Operation_Window_ADDNewSerino"));
        typeRadio.setActionCommand("load_member");
        typeRadio.setFont(adapterUtil
                .getGlobalFont("DESCRIPTION_FONT"));
        workPane.add(typeRadio, "gapleft " + space + ", span");
        buttonGroup.add(typeRadio);

        typeRadio = new ORadioButton(adapterUtil
                .getLocalString("Pips_Operation_Window_ImportNewSerino"));
        typeRadio.setActionCommand("import_member");
        typeRadio.setFont(adapterUtil
                .getGlobalFont("DESCRIPTION_FONT"));
        workPane.add(typeRadio, "gapleft " + space + ", span");
        buttonGroup.add(typeRadio);
        // The group always holds at least two buttons, so nextElement cannot fail; with no types
        // the load-member option is preselected.
        buttonGroup.getElements().nextElement().setSelected(true);

        getBtnYes().setActionCommand("ok");
        getBtnYes().addActionListener(this);
        getBtnNo().setActionCommand("no");
        getBtnNo().addActionListener(this);
        // The base size fits three types, and each extra type adds one radio height, so five types
        // add two rows. typeRadio here is the import-member button, used only as a height sample.
        if (types.size() > 3) {
            this.setSize(this.getSize().width, this.getSize().height
                    + typeRadio.getPreferredSize().height * (types.size() - 3));
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (command.equals("ok")) {
            close();
            // The frame closes before the callback runs; a selection exists because one button was
            // preselected.
            waySelected(buttonGroup.getSelection().getActionCommand());
        } else {
            close();
        }
    }

    public void waySelected(String type) {
    }

}
