/*
 * Settings dialog for the import tool's suspend frame. Three mutually exclusive radio buttons
 * choose whether the frame shows, and two check boxes control auto-hide and always-on-top, all
 * placed by an inner hand-coded layout. refreshData loads the stored ToolImportSetting and mirrors
 * it, together with the frame's current visibility, into the controls, then disables Save. Any
 * control action re-enables Save. Save applies the choices to the suspend frame, writes the
 * setting back, reloads and closes the dialog.
 */
package com.dordenia.app.explorer.widget.toolimport;

import com.dordenia.app.explorer.data.overtp.ToolImportSetting;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.ORadioButton;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ToolImportSettingFrame extends ONormalFrame
    implements ActionListener

{
    /**
     * actionPerformed only distinguishes "save"; every other command, including these, just
     * enables the Save button.
     */
    public static final String COMMAND_SHOW_SW = "show_sw";

    public static final String COMMAND_CLOSE_SW = "close_sw";

    public static final String COMMAND_CLOSE_SW_FOREVER = "close_sw_forever";

    public static final String COMMAND_AUTOHIDE_SW = "autohide_sw";

    public static final String COMMAND_ALWAYSONTOP_SW = "alwaysontop_sw";

    private JPanel panelWork;

    private JLabel labelGeneralSet;

    private JLabel labelSWOpenSet;

    private ORadioButton radioShowSW;

    private ORadioButton radioCloseSW;

    private ORadioButton radioCloseSWForever;

    private JLabel labelSWShowSet;

    private OCheckBox checkAutoHide;

    private OCheckBox checkAlwaysOnTop;

    private JPanel panelLine;

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    private Font fontBody = adapter.getGlobalFont("BODY_FONT");

    private Font fontDesc = adapter.getGlobalFont("DESCRIPTION_FONT");

    /**
     * Last value loaded by refreshData; save changes this object and writes it back through
     * OISEditorProcessor.
     */
    private ToolImportSetting toolImportSetting;

    public ToolImportSettingFrame()
    {
        super("", "", true, new boolean[]
        { false, true, true });
        this.setTitle(adapter.getLocalString("ToolImport_Setting_Title"));
        this.setSize(adapter.getLocalBaseSize("DIALOG_TOOLIMPORT_SETTING_WIDTH"), adapter.getLocalBaseSize("DIALOG_TOOLIMPORT_SETTING_HEIGHT"));
        this.setIconifiable(false);
        this.setMaximizable(false);
        this.setHasIconBgColor(false);

        this.setFrameIcon(new ImageIcon(adapter.getLocalImage("/explorer/toolimport/titleicon.png")));

        init();
    }

    private void init()
    {
        panelWork = new JPanel();
        panelWork.setOpaque(false);
        panelWork.setLayout(new WorkPanelLayout());

        labelGeneralSet = new JLabel(
            adapter.getLocalString("ToolImport_Setting_Tip_General"));
        labelGeneralSet.setFont(fontBody);

        panelLine = new JPanel();
        panelLine.setBackground(UIAdapterUtil.getInstance().getGlobalColor(
            "TEXTBORDER_DISABLED_LIGHT_GRAY"));

        labelSWOpenSet = new JLabel(
            adapter.getLocalString("ToolImport_Setting_Tip_OpenSW"));
        labelSWOpenSet.setFont(fontDesc);

        radioShowSW = new ORadioButton(
            adapter.getLocalString("ToolImport_Setting_Radio_ShowSW"));
        radioShowSW.setFont(fontDesc);
        radioShowSW.setActionCommand(COMMAND_SHOW_SW);
        radioShowSW.addActionListener(this);

        radioCloseSW = new ORadioButton(
            adapter.getLocalString("ToolImport_Setting_Radio_CloseSW"));
        radioCloseSW.setFont(fontDesc);
        radioCloseSW.setActionCommand(COMMAND_CLOSE_SW);
        radioCloseSW.addActionListener(this);

        radioCloseSWForever = new ORadioButton(
            adapter.getLocalString("ToolImport_Setting_Radio_CloseSWForever"));
        radioCloseSWForever.setFont(fontDesc);
        radioCloseSWForever.setActionCommand(COMMAND_CLOSE_SW_FOREVER);
        radioCloseSWForever.addActionListener(this);

        // The group keeps at most one of the three open options selected.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(radioShowSW);
        buttonGroup.add(radioCloseSW);
        buttonGroup.add(radioCloseSWForever);

        labelSWShowSet = new JLabel(
            adapter.getLocalString("ToolImport_Setting_Tip_ShowSW"));
        labelSWShowSet.setFont(fontDesc);

        checkAutoHide = new OCheckBox(
            adapter.getLocalString("ToolImport_Setting_Check_AutoHideSW"));
        checkAutoHide.setFont(fontDesc);
        checkAutoHide.setActionCommand(COMMAND_AUTOHIDE_SW);
        checkAutoHide.addActionListener(this);

        checkAlwaysOnTop = new OCheckBox(
            adapter.getLocalString("ToolImport_Setting_Check_AlwaysOnTopSW"));
        checkAlwaysOnTop.setFont(fontDesc);
        checkAlwaysOnTop.setActionCommand(COMMAND_AUTOHIDE_SW);
        checkAlwaysOnTop.addActionListener(this);

        panelWork.add(labelGeneralSet);
        panelWork.add(panelLine);
        panelWork.add(labelSWOpenSet);
        panelWork.add(radioShowSW);
        panelWork.add(radioCloseSW);
        panelWork.add(radioCloseSWForever);
        panelWork.add(labelSWShowSet);
        panelWork.add(checkAutoHide);
        panelWork.add(checkAlwaysOnTop);

        // The frame's "no" button becomes Save; the close button is only relabelled Cancel here
        // and keeps the behaviour ONormalFrame gives it.
        this.getBtnNo().setText(adapter.getGlobalString("Global_Button_Save"));
        this.getBtnNo().setActionCommand("save");
        this.getBtnNo().addActionListener(this);

        this.getBtnClose().setText(
            adapter.getGlobalString("Global_Button_Cancel"));

        this.setWorkPane(panelWork);

        // Called after every control exists, because it sets their selection state.
        refreshData();
    }

    /**
     * Maps stored state to radios: autostart off selects "close forever"; autostart on selects
     * "show" if the suspend frame or its icon is visible, otherwise "close". The loaded setting is
     * dereferenced, so it must not be null here.
     */
    public void refreshData()
    {
        toolImportSetting = OISEditorProcessor.getToolImportSetting();

        if (toolImportSetting.isSwautostart())
        {
            boolean suspendFrameShow = ToolImportManager.getInstance().isSuspendFrameShow();
            if (suspendFrameShow)
            {
                radioShowSW.setSelected(true);
            }
            else
            {
                radioCloseSW.setSelected(true);
            }
        }
        else
        {
            radioCloseSWForever.setSelected(true);
        }

        checkAlwaysOnTop.setSelected(toolImportSetting.isSwalwaysontop());
        checkAutoHide.setSelected(toolImportSetting.isSwautohide());
        getBtnNo().setEnabled(false);
    }

    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        if (cmd.equals("save"))
        {
            // Reverse of refreshData: "close forever" turns autostart off, while "show" and
            // "close" both keep it on and only change whether the frame is open now.
            if (radioCloseSWForever.isSelected())
            {//配置为下次不再显示
                toolImportSetting.setSwautostart(false);
                ToolImportManager.getInstance().closeToolImportSuspendFrame();
            }
            else
            {
                toolImportSetting.setSwautostart(true);

                if (radioShowSW.isSelected())
                {
                    ToolImportManager.getInstance().showToolImportSuspendFrame();
                }
                else
                {
                    ToolImportManager.getInstance().closeToolImportSuspendFrame();
                }
            }

            // If "show" was chosen, the frame was just created above, so it exists here;
            // otherwise, with no frame yet, the flags are only saved and not applied live.
            ToolImportSuspendFrame suspendFrame = ToolImportManager.getInstance().getSuspendFrame();
            if (suspendFrame != null)
            {
                suspendFrame.setAlwaysOnTopAll(checkAlwaysOnTop.isSelected());
                suspendFrame.getModel().setAutoHide(
                    checkAutoHide.isSelected());

                // 设置浮标自动隐藏时,校验自动隐藏
                if (!toolImportSetting.isSwautohide()
                        && checkAutoHide.isSelected())
                {
                    suspendFrame.getController().checkViewState();
                }

            }

            toolImportSetting.setSwalwaysontop(checkAlwaysOnTop.isSelected());
            toolImportSetting.setSwautohide(checkAutoHide.isSelected());

            OISEditorProcessor.setToolImportSetting(toolImportSetting);
            // Reloads from the saved setting so Save is disabled again before the dialog closes.
            refreshData();
            this.close();
        }
        else
        {
            getBtnNo().setEnabled(true);
        }
    }

    /**
     * Places every control at absolute positions computed from the container width, a SPACING unit
     * and the font heights; the preferred size is fixed at 100x100, so the dialog size comes from
     * setSize.
     */
    class WorkPanelLayout implements LayoutManager
    {
        @Override
        public void addLayoutComponent(String name, Component comp)
        {
        }

        @Override
        public void removeLayoutComponent(Component comp)
        {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent)
        {
            return new Dimension(100, 100);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent)
        {
            return preferredLayoutSize(parent);
        }

        @Override
        public void layoutContainer(Container parent)
        {
            // Top to bottom the layout is: a header, a 1 px divider, an indented description, a
            // row with the three radios side by side, a gap of 4 spaces, a second description and
            // two stacked check boxes. For example, with space 5, the header sits at x 10 with
            // width − 20 and content is indented to x 20.
            int width = parent.getWidth();
            int height = parent.getHeight();

            int space = adapter.getGlobalBaseSize("SPACING");
            int offsetx = space * 2;
            int offsety = space * 2;
            int strH = adapter.getStringH(fontBody);

            int contentW = width - offsetx * 2;
            labelGeneralSet.setBounds(offsetx, offsety, contentW, strH);

            offsety += strH;
            offsety += space;

            panelLine.setBounds(offsetx, offsety, contentW, 1);

            // Moves past the 1 px divider.
            offsety += (2 - 1);
            offsety += space;

            offsetx += space * 2;

            strH = adapter.getStringH(fontDesc);
            // The indent is taken off both sides, so the right margin matches the left; for
            // example, a width of 400 with space 5 gives 400 − 40 = 360.
            contentW = width - offsetx * 2;
            labelSWOpenSet.setBounds(offsetx, offsety, contentW, strH);

            offsety += strH;
            offsety += space;

            radioShowSW.setBounds(offsetx, offsety,
                radioShowSW.getDefaultDimension().width, strH);

            // Each radio starts where the previous one's default width ends, so the three fit on
            // one row without overlapping.
            radioCloseSW.setBounds(
                offsetx + radioShowSW.getDefaultDimension().width, offsety,
                radioCloseSW.getDefaultDimension().width, strH);

            radioCloseSWForever.setBounds(offsetx + radioShowSW.getDefaultDimension().width
                    + radioCloseSW.getDefaultDimension().width, offsety,
                radioCloseSWForever.getDefaultDimension().width, strH);

            offsety += strH;
            offsety += space * 4;

            labelSWShowSet.setBounds(offsetx, offsety, contentW, strH);

            offsety += strH;
            offsety += space;

            checkAutoHide.setBounds(offsetx, offsety, contentW, strH);

            offsety += strH;
            offsety += space;

            checkAlwaysOnTop.setBounds(offsetx, offsety, contentW, strH);
        }
    }

}
