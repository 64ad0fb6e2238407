/*
 * Maps zip operation status codes to localized messages and shows messages as alerts attached to a
 * page's enclosing frame. A caller can turn a code into text with getMessage and pass that text,
 * with the page component, to showAlertFrame. showAlertFrame finds the ONormalFrame through
 * getParentFrame, opens an alert carrying the parent's frame class and icon, and then locks the
 * parent frame.
 */
package com.dordenia.tool.zip.util;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;

import javax.swing.JComponent;

public class  ZipHelper
{

  /**
   * Codes 1 to 5 each select their own localization key in getMessage.
   */
  public static final int SUCCESS = 1;
  public static final int FAILURE_ERROR_PATH = 2;
  public static final int FAILURE_UNSUPPORT_TYPE = 3;
  public static final int FAILURE_MAY_CORRUPTED = 4;
  public static final int FAILURE_CANT_EXTRACT = 5;

  public static final String OPENFILE = "openfile";
  public static final String SAVEAS = "saveas";

  private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();

  public static String getMessage(int id) {
    switch(id)
    {
    case SUCCESS:
      return adapter.getLocalString("Zip_SUCCESS");
    case FAILURE_ERROR_PATH:
      return adapter.getLocalString("Zip_FAILURE_ERROR_PATH");
    case FAILURE_UNSUPPORT_TYPE:
      return adapter.getLocalString("Zip_FAILURE_UNSUPPORT_TYPE");
    case FAILURE_MAY_CORRUPTED:
      return adapter.getLocalString("Zip_FAILURE_MAY_CORRUPIED");
    case FAILURE_CANT_EXTRACT:
      return adapter.getLocalString("Zip_FAILURE_CANT_EXTRACT");
    // Any other code, for example 0 or 6, falls back to the generic "Zip_ERROR" text.
    default:
    return adapter.getLocalString("Zip_ERROR");
    }
  }

  /**
   *
   * @param page JComponent
   * @param msg String
   */
  public static void showAlertFrame(JComponent page, String msg) {
     // The page must sit inside an ONormalFrame, because getParentFrame casts whatever frame it
     // finds.
     ONormalFrame parentFrame = getParentFrame(page);
     OAlertFrame alertFrame = new OAlertFrame(
         UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
         parentFrame.getFrameClass(),
         msg);
     alertFrame.setFrameIcon(parentFrame.getFrameIcon());
     alertFrame.open();
     alertFrame.lockFrame(parentFrame);
   }

  /**
   * Get ONormalFrame from a linked page.
   *
   * @param comp JComponent
   * @return ONormalFrame
   */
  public static ONormalFrame getParentFrame(JComponent comp) {
    // A frame of another type makes this cast throw ClassCastException.
    return (ONormalFrame) FrameUtil.getParentFrame(comp);
  }
}
