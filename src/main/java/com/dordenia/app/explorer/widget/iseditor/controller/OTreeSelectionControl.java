/*
 * Handles tree selection events for a file-selection window by updating its path selector, table
 * pane, stored path and OK button. The constructor caches the selector and table pane from the
 * window, so the window must already provide them. A selection at path level four or deeper is
 * applied only if a node exists for it in the current time period; shallower paths clear the file
 * field or disable OK, depending on whether the window returns nodes.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsTreePaneEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsTreePaneListener;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPathSelector;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.framework.service.manage.data.DordeniaSystem;

public class OTreeSelectionControl implements OPipsTreePaneListener
{

  private OPathSelector selector;
  private OIsListPane tablePane;
  private OPipsSelectFilesWindow window;

  public OTreeSelectionControl(OPipsSelectFilesWindow window)
  {
    this.window = window;
    this.selector = window.getPathSelector();
    this.tablePane = window.getTablePane();
  }

  @Override
  public void treeChange(OPipsTreePaneEvent e)
  {
    int level = PercNodeHelper.getPathLevel(e.getPerPath().getPath());
    // For example, a level 3 path takes the else branch.
    if (level >= 4)
    {
      // A missing node returns early and leaves all window state unchanged.
      if (nodeIsNull(e.getPerPath().getPath()))
      {
        return;
      }
      changeSelector(e.getPerPath().getPath());
      changeTablePane(e.getPerPath());
      window.setPath(e.getPerPath().getPath());
      window.setPerPath(e.getPerPath());
      this.window.setPipsName(null);
      this.window.btnOKIsEnable();
      if (!window.isReturnIsNode())
      {
        window.getFileTextField().setText("");
        window.getFileTextField().repaint();
      }
    }
    else
    {
      if (!window.isReturnIsNode())
      {
        window.getFileTextField().setText("");
        window.getFileTextField().repaint();
      }
      else
      {
        // In node-return mode, a path shallower than level four disables OK.
        window.getBtnOK().setEnabled(false);
      }
    }
  }

  /**
   * True when looking up the path's node id in the current time period returns null.
   */
  public boolean nodeIsNull(String path)
  {
    String tpid = DordeniaSystem.getInstance().getCurTimeperiodId();
    Percnode node = OISEditorProcessor.getPercNode(tpid, PercNodeHelper.getNodeidByPath(path), false, false);
    if (node == null)
    {
      return true;
    }
    return false;
  }

  public void changeSelector(String path)
  {
    window.changeSelector(path);
  }

  public void changeTablePane(PerPath perPath)
  {
    window.changePerPath(perPath);
    tablePane.repaint();
  }

  public OPathSelector getSelector()
  {
    return selector;
  }

  /**
   * Replaces only this cached reference; the window's own selector is not touched.
   */
  public void setSelector(OPathSelector selector)
  {
    this.selector = selector;
  }

}
