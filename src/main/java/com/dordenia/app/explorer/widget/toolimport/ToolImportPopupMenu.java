/*
 * Tray popup menu with items that show the tool, toggle the suspend frame, open settings and close
 * the tool; each item routes to the ToolImportManager singleton. A single listener dispatches on
 * the action command. The suspend-frame item switches its label and command between show and close
 * every time the menu is about to appear, depending on whether the suspend frame is currently
 * showing.
 */
package com.dordenia.app.explorer.widget.toolimport;

import com.dordenia.app.explorer.data.overtp.ToolImportSetting;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ToolImportPopupMenu extends OPopupMenu implements ActionListener,
    PopupMenuListener
{

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * Kept as a field because popupMenuWillBecomeVisible relabels it and swaps its command each
     * time the menu opens.
     */
    private OMenuItem itemShowSw;

    public ToolImportPopupMenu()
    {
        OMenuItem itemShowTool = new OMenuItem(adapter.getLocalString("ToolImport_MenuItem_ShowTool"));
        itemShowTool.setActionCommand("showtool");
        itemShowTool.addActionListener(this);

        // action command is set each time the menu becomes visible
        itemShowSw = new OMenuItem(adapter.getLocalString("ToolImport_MenuItem_CloseSw"));
        itemShowSw.addActionListener(this);

        OMenuItem itemSetting = new OMenuItem(adapter.getLocalString("ToolImport_MenuItem_Setting"));
        itemSetting.setActionCommand("setting");
        itemSetting.addActionListener(this);

        OMenuItem itemHelp = new OMenuItem(adapter.getLocalString("ToolImport_MenuItem_Help"));
        itemHelp.setActionCommand("help");
        itemHelp.addActionListener(this);

        OMenuItem itemClose = new OMenuItem(adapter.getLocalString("ToolImport_MenuItem_CloseTool"));
        itemClose.setActionCommand("closetool");
        itemClose.addActionListener(this);

        this.add(itemShowTool);
        this.add(itemShowSw);
        this.add(itemSetting);
        this.add(itemClose);

        this.addPopupMenuListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Commands not matched below are ignored.
        String cmd = e.getActionCommand();
        if (cmd.equals("showtool"))
        {
            ToolImportManager.getInstance().startToolImport();
        }
        else if (cmd.equals("showsw"))
        {
            // Showing the frame from the menu also saves autostart as true, so it reappears at the
            // next start. An open settings frame is refreshed so its radio buttons match. If the
            // setting is null the frame is shown but nothing is saved.
            ToolImportManager.getInstance().showToolImportSuspendFrame();

            ToolImportSetting toolImportSetting = OISEditorProcessor.getToolImportSetting();
            if (toolImportSetting != null)
            {
                if (!toolImportSetting.isSwautostart())
                {
                    toolImportSetting.setSwautostart(true);
                    OISEditorProcessor.setToolImportSetting(toolImportSetting);
                }

                ToolImportSettingFrame setFrame = ToolImportManager.getInstance().getSetFrame();
                if (setFrame != null)
                {
                    setFrame.refreshData();
                }
            }

        }
        else if (cmd.equals("closesw"))
        {
            // Closes the frame for now only; autostart is left as stored, so the settings frame
            // will then select its "close" option rather than "close forever".
            ToolImportManager.getInstance().closeToolImportSuspendFrame();

            ToolImportSettingFrame setFrame = ToolImportManager.getInstance().getSetFrame();
            if (setFrame != null)
            {
                setFrame.refreshData();
            }
        }
        else if (cmd.equals("setting"))
        {
            ToolImportManager.getInstance().showToolImportSettingFrame();
        }
        else if (cmd.equals("help"))
        {

        }
        else if (cmd.equals("closetool"))
        {
            // Goes through exitToolImport, which relies on the main frame's closeTool, rather than
            // the no-ask shutdown.
            ToolImportManager.getInstance().exitToolImport();
        }
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e)
    {
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
    {
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
    {
        // Offers "show" when neither the suspend frame nor its icon is visible, and "close"
        // otherwise.
        if (!ToolImportManager.getInstance().isSuspendFrameShow())
        {
            itemShowSw.setText(adapter.getLocalString("ToolImport_MenuItem_ShowSw"));
            itemShowSw.setActionCommand("showsw");
        }
        else
        {
            itemShowSw.setText(adapter.getLocalString("ToolImport_MenuItem_CloseSw"));
            itemShowSw.setActionCommand("closesw");
        }

    }

}
