/*
 * An abstract dialog that asks how to import, copy or move items: one by one, by serial number, or
 * by version. The serial and version choices also need a group name. Radio-button events reach
 * actionPerformed, which moves the group-name area into the matching grid row and re-runs check().
 * Each edit of the name field calls check(). That method asks the subclass's checkGroupName and
 * turns the operation button (btnNo) and the error icon on or off. The back, operation and cancel
 * buttons each go to a click handler that closes the frame unless a subclass overrides it.
 */
package com.dordenia.app.explorer.widget.iseditor.frame;

import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorConstant;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OTextField;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

/**
 * 选择导入方式
 */
public abstract class ChooseImportWayFrame extends ONormalFrame implements DocumentListener, ActionListener {

    // 单个导入
    public static final int IMPORT_TYPE_SINGLE = 0;
    // 按序列号导入
    public static final int IMPORT_TYPE_SERIAL = 1;
    // 按版本导入
    public static final int IMPORT_TYPE_VERSION = 2;

    /**
     * Group-name input; its document listener is this frame, so every edit runs check().
     */
    private OTextField groupName;
    private JLabel selectTip;
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    /**
     * Error icon under the name field; check() and setCheckTip() show or hide it.
     */
    private JLabel check;
    /**
     * Outer grid: column 0 holds the radio button, column 1 the example label, column 2 the
     * picture. Rows 3 and 5 are kept for the group-name area.
     */
    private JComponent workPane;
    /**
     * Holds the group-name label, field and error icon. It is not attached at first, while
     * "single" is selected, and actionPerformed moves it between row 3 and row 5.
     */
    private JComponent nameArea;
    /**
     * The action command of the selected model is all that getImportType reads.
     */
    private ButtonGroup buttonGroup;

    public ChooseImportWayFrame(boolean showBack, boolean showSerial, boolean showVersion,
            OISEditorFactory.OISEditorType editorType) {
        super("", "OISEditor", true, new boolean[] { showBack, true, true });
        setSize(adapterUtil.getLocalBaseSize("DIALOG_SELECTIMPORTWAY_WIDTH"),
                adapterUtil.getLocalBaseSize("DIALOG_SELECTIMPORTWAY_HEIGHT"));
        setFrameIcon(OISEditorConstant.ICON_OISEDITOR);
        setIconifiable(false);
        setMaximizable(false);
        // Runs last, after the size and icon are set, so all widgets and listeners exist once the
        // constructor returns.
        createComps(showSerial, showVersion, editorType);

    }

    private void createComps(boolean showSerial, boolean showVersion, OISEditorFactory.OISEditorType editorType) {

        String btnTitle = adapterUtil.getLocalString("Pips_Operation_Import");
        // The chosen word feeds the window title, the tip, every radio label and the btnNo text.
        // Any other editor type keeps the import wording.
        switch (editorType) {
        case COPY:
            btnTitle = adapterUtil.getLocalString("Pips_Operation_ChangePath_Copy");
            break;
        case MOVE:
            btnTitle = adapterUtil.getLocalString("Pips_Operation_ChangePath_Move");
            break;
        case IMPORT:
            btnTitle = adapterUtil.getLocalString("Pips_Operation_Import");
            break;
        default:
            break;
        }
        setTitle(String.format(adapterUtil.getLocalString("Pips_Operation_ImportWay_Title"), btnTitle));

        int space = adapterUtil.getGlobalBaseSize("SPACING");
        int compH = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
        Font desFont = adapterUtil.getGlobalFont("DESCRIPTION_FONT");
        Font desFont_14 = desFont.deriveFont(14F);
        Color color = new Color(137, 137, 137);

        workPane = new JComponent() {
        };

        // With space 8 and compH 30 this gives "[30!]8[top]16[top]8[]16[top]8[]". Row 0 has a
        // fixed height for the tip, and the wider gaps come before rows 2 and 4.
        String constrains = String.format("[%d!]%d[top]%d[top]%d[]%d[top]%d[]", compH, space, 2 * space, space,
                2 * space, space);
        // Margins are twice the spacing; the three columns split the width 2%/2%/96%.
        workPane.setLayout(new MigLayout("insets " + 2 * space, "[2%]" + space + "[2%]" + space + "[96%]", constrains));
        setWorkPane(workPane);

        // 提示文本
        selectTip = new JLabel(String.format(adapterUtil.getLocalString("Pips_Operation_ImportWay_Tip"), btnTitle, btnTitle));
        selectTip.setFont(desFont);

        workPane.add(selectTip, "cell 0 0, span");

        // 导入方式
        buttonGroup = new ButtonGroup();

        String showTip = String.format(adapterUtil.getLocalString("Pips_Operation_ImportWay_Example"), btnTitle);

        ORadioButton single = new ORadioButton(
                String.format(adapterUtil.getLocalString("Pips_Operation_ImportWay_BySingle"), btnTitle));
        single.setFont(desFont);
        buttonGroup.add(single);
        // Pre-selecting "single" means the group always has a selection, so getImportType never
        // sees an empty group.
        single.setSelected(true);
        single.setActionCommand("single");
        single.addActionListener(this);
        workPane.add(single, "cell 0 1, h " + compH + "!");
        workPane.add(getShowTipLabel(showTip, desFont_14, color), "cell 1 1, h " + compH + "!");
        JLabel singlePic = new JLabel(
                new ImageIcon(adapterUtil.getLocalImage("explorer/content/import/single.png")));
        workPane.add(singlePic, "cell 2 1");

        // When serial is hidden, row 2 stays empty and no "serial" command can occur.
        if (showSerial) {
            ORadioButton serial = new ORadioButton(
                    String.format(adapterUtil.getLocalString("Pips_Operation_ImportWay_BySerial"), btnTitle));
            serial.setFont(desFont);
            buttonGroup.add(serial);
            serial.setActionCommand("serial");
            serial.addActionListener(this);
            workPane.add(serial, "cell 0 2, h " + compH + "!");
            workPane.add(getShowTipLabel(showTip, desFont_14, color), "cell 1 2, h " + compH + "!");
            JLabel serialPic = new JLabel(
                    new ImageIcon(adapterUtil.getLocalImage("explorer/content/import/serialno.png")));
            workPane.add(serialPic, "cell 2 2");
        }

        if (showVersion) {

            ORadioButton version = new ORadioButton(
                    String.format(adapterUtil.getLocalString("Pips_Operation_ImportWay_ByVersion"), btnTitle));
            version.setFont(desFont);
            buttonGroup.add(version);
            version.setActionCommand(this.getTitle());
            version.setActionCommand("version");
            version.addActionListener(this);
            // Version sits in row 4 so that row 3, right under the serial option, stays free for
            // the name area.
            workPane.add(version, "cell 0 4, h " + compH + "!");
            workPane.add(getShowTipLabel(showTip, desFont_14, color), "cell 1 4, h " + compH + "!");
            JLabel versionPic = new JLabel(
                    new ImageIcon(adapterUtil.getLocalImage("explorer/content/import/version.png")));
            workPane.add(versionPic, "cell 2 4");
        }

        // 分组名
        nameArea = new JComponent() {
        };
        // Row 0 has the fixed component height for the label and field; row 1 holds the error icon
        // below the field.
        constrains = String.format("[%d!][]", compH);
        nameArea.setLayout(new MigLayout("insets 0", "[1%][99%]", constrains));

        JLabel nameTip = new JLabel(adapterUtil.getLocalString("Pips_Operation_ImportWay_GroupNameLabel"));
        nameTip.setFont(desFont);

        // The gap of one radio-button width lines the label up with the option text above it.
        nameArea.add(nameTip,
                "cell 0 0, w 100%, gapleft " + adapterUtil.getGlobalBaseSize("RDO_WIDTH") + ", h " + compH + "!");
        groupName = new OTextField();
        groupName.setCaption(adapterUtil.getLocalString("Pips_Operation_ImportWay_GroupNameCaption"));
        groupName.getDocument().addDocumentListener(this);
        nameArea.add(groupName, "cell 1 0, w 100%, gapleft " + 2 * space + ", h " + compH + "!");

        check = new JLabel(new ImageIcon(adapterUtil.getGlobalImage("/basic/widget/input_error.png")));
        check.setFont(desFont);
        check.setForeground(adapterUtil.getGlobalColor("DEEP_ORANGE"));
        // Hidden until check() or setCheckTip() finds something to report.
        check.setVisible(false);
        nameArea.add(check, "cell 1 1, gapleft " + 3 * space);

        // 下方按钮文本
        getBtnYes().setText(adapterUtil.getLocalString("Pips_ImExport_Last"));
        // All three buttons notify this frame, and actionPerformed tells them apart by source
        // before it looks at radio commands.
        getBtnYes().addActionListener(this);

        // The operation button is labelled with the same word as the title (import, copy or move).
        getBtnNo().setText(btnTitle);
        getBtnNo().addActionListener(this);

        getBtnClose().setText(adapterUtil.getGlobalString("Global_Button_Cancel"));
        getBtnClose().addActionListener(this);

    }

    /**
     * A new label is built on each call because a Swing component can belong to only one parent.
     */
    private JLabel getShowTipLabel(String showTip, Font showFont, Color color) {
        JLabel eg = new JLabel(showTip);
        eg.setFont(showFont);
        eg.setForeground(color);
        eg.setAlignmentY(0.5F);
        return eg;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        check();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        check();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        check();
    }

    /**
     * Keeps btnNo and the error icon in line with the name field. For "single" it changes nothing,
     * since actionPerformed has already enabled btnNo.
     */
    public void check() {

        if (getImportType() == IMPORT_TYPE_SINGLE) {
            return;
        }

        // Trimming makes a name of only spaces count as empty.
        String text = groupName.getText().trim();

        // An empty name disables the operation without showing an error; for example, "  " becomes
        // "" and btnNo stays off.
        if (text == null || text.isEmpty()) {
            getBtnNo().setEnabled(false);
            check.setVisible(false);
            return;
        }

        // The subclass decides what a legal name is. A legal name enables btnNo and hides the
        // icon.
        boolean isLegal = checkGroupName(text);
        if (isLegal) {
            check.setVisible(false);
            getBtnNo().setEnabled(true);
            return;
        }
        if (!isLegal) {
            check.setVisible(true);
            getBtnNo().setEnabled(false);
            // An illegal name shows the icon, disables btnNo, and repaints both the button area
            // and the frame.
            getFuncpane().repaint();
            repaint();
            return;
        }

    }

    public abstract boolean checkGroupName(String groupName);

    public void setSelectTip(String text) {
        selectTip.setText(text);
    }

    public void setGroupName(String groupName) {
        this.groupName.setText(groupName);
    }

    /**
     * Returns the trimmed text, the same value that check() validated.
     */
    public String getGroupName() {
        return groupName.getText().trim();
    }

    /**
     * Maps the selected radio's command to a constant. Any command other than "single" or "serial"
     * is treated as version.
     */
    public int getImportType() {

        ButtonModel model = buttonGroup.getSelection();
        String actionCommand = model.getActionCommand();

        if (actionCommand.equals("single")) {
            return IMPORT_TYPE_SINGLE;
        } else if (actionCommand.equals("serial")) {
            return IMPORT_TYPE_SERIAL;
        } else {
            return IMPORT_TYPE_VERSION;
        }

    }

    /**
     * A null or empty tip clears and hides the icon label. The work pane is revalidated because
     * the label sits inside nameArea, which sits inside workPane.
     */
    public void setCheckTip(String tip) {

        if (tip == null || tip.isEmpty()) {
            check.setText("");
            check.setVisible(false);
            workPane.revalidate();
            return;
        }

        check.setText(tip);
        check.setVisible(true);
        workPane.revalidate();
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        Object source = e.getSource();

        // Button sources are handled first. Events that reach past the three checks come from the
        // radio buttons.
        if (source.equals(getBtnYes())) {
            btnBackClick();
            return;
        }

        if (source.equals(getBtnNo())) {
            btnImportClick();
            return;
        }

        if (source.equals(getBtnClose())) {
            btnCancelClick();
            return;
        }

        String actionCommand = e.getActionCommand();

        // Single import needs no group name, so the area is detached and the operation is enabled
        // at once.
        if (actionCommand.equals("single")) {
            workPane.remove(nameArea);
            getBtnNo().setEnabled(true);

        } else if (actionCommand.equals("serial")) {
            workPane.remove(nameArea);
            // The area is removed before being re-added so it takes the new cell constraint.
            // check() then re-applies the rules to any text already typed.
            workPane.add(nameArea, "cell 0 3, span, w 100%");
            check();
            groupName.requestFocusInWindow();

        } else {

            // The version case puts the area in row 5, under the version option.
            workPane.remove(nameArea);
            workPane.add(nameArea, "cell 0 5, span, w 100%");
            check();
            groupName.requestFocusInWindow();
        }

        // Revalidate and repaint so MigLayout applies the added or removed area.
        workPane.revalidate();
        workPane.repaint();
    }

    /**
     * Each of the three click handlers only closes the frame; subclasses override them for real
     * actions.
     */
    public void btnBackClick() {
        close();
    }

    public void btnImportClick() {
        close();
    }

    public void btnCancelClick() {
        close();
    }
}
