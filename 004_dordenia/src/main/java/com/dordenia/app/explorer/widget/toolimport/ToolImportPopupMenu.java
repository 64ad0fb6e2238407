/*
 * Right-click popup menu for the import tool; every item routes its action command through
 * actionPerformed to the ToolImportManager singleton. One item toggles the suspend window. Because
 * the menu registers itself as its own PopupMenuListener, that item's label and command are
 * recomputed from isSuspendFrameShow() each time the menu is about to appear.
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
   * Kept as a field because its text and action command are rewritten before every display.
   */
  private OMenuItem itemShowSw;

  public ToolImportPopupMenu()
  {

    OMenuItem itemShowTool =
        new OMenuItem(adapter.getLocalString("ToolImport_MenuItem_ShowTool"));
    itemShowTool.setActionCommand("showtool");
    itemShowTool.addActionListener(this);

    // Starts with no action command; popupMenuWillBecomeVisible assigns "showsw" or "closesw"
    // before the menu is shown.
    itemShowSw =
        new OMenuItem(adapter.getLocalString("ToolImport_MenuItem_CloseSw"));
    itemShowSw.addActionListener(this);

    OMenuItem itemSetting =
        new OMenuItem(adapter.getLocalString("ToolImport_MenuItem_Setting"));
    itemSetting.setActionCommand("setting");
    itemSetting.addActionListener(this);

    OMenuItem itemHelp =
        new OMenuItem(adapter.getLocalString("ToolImport_MenuItem_Help"));
    itemHelp.setActionCommand("help");
    itemHelp.addActionListener(this);

    OMenuItem itemClose =
        new OMenuItem(adapter.getLocalString("ToolImport_MenuItem_CloseTool"));
    itemClose.setActionCommand("closetool");
    itemClose.addActionListener(this);

    this.add(itemShowTool);
    this.add(itemShowSw);
    this.add(itemSetting);
    // 去掉目前还没有实现的 帮助功能
    this.add(itemClose);

    // This registration drives the toggle logic in popupMenuWillBecomeVisible.
    this.addPopupMenuListener(this);

  }

  public void actionPerformed(ActionEvent e)
  {
    String cmd = e.getActionCommand();
    if (cmd.equals("showtool"))
    {
      ToolImportManager.getInstance().startToolImport();
    }
    else if (cmd.equals("showsw"))
    {
      // Showing the window also saves swautostart as true, so it reopens on the next start. The
      // settings frame is then refreshed so its controls match; nothing is saved or refreshed when
      // no setting object exists.
      ToolImportManager.getInstance().showToolImportSuspendFrame();
      ToolImportSetting toolImportSetting = OISEditorProcessor.getToolImportSetting();
      if (toolImportSetting != null)
      {
        if (!toolImportSetting.isSwautostart())
        {
          toolImportSetting.setSwautostart(true);
          OISEditorProcessor.setToolImportSetting(toolImportSetting);
        }
        ToolImportSettingFrame setFrame =
            ToolImportManager.getInstance().getSetFrame();
        if (setFrame != null)
        {
          setFrame.refreshData();
        }
      }
    }
    else if (cmd.equals("closesw"))
    {
      // Closing leaves the saved autostart setting unchanged.
      ToolImportManager.getInstance().closeToolImportSuspendFrame();
    }
    else if (cmd.equals("setting"))
    {
      ToolImportManager.getInstance().showToolImportSettingFrame();
    }
    else if (cmd.equals("help"))
    {
      // 帮助功能尚未实现
    }
    else if (cmd.equals("closetool"))
    {
      // Goes through the main frame's confirmation path rather than closing immediately.
      ToolImportManager.getInstance().exitToolImport();
    }
  }

  public void popupMenuWillBecomeVisible(PopupMenuEvent e)
  {
    // The window counts as shown when either it or its collapsed icon is visible, so the item
    // offers to close it in both cases.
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

  public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
  {

  }

  public void popupMenuCanceled(PopupMenuEvent e)
  {

  }

}
