/*
 * A tray icon that shows a Swing popup menu when the right button is released. An undecorated,
 * always-on-top JDialog serves as the menu's invoker. It is placed above and to the left of the
 * pointer, and it is hidden again when the menu closes or is cancelled. With no menu, only image
 * auto-sizing is set.
 */
package com.dordenia.framework.sysmanage.manager;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.TrayIcon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class DordeniaTrayIcon extends TrayIcon {
  private JDialog dialog;
  private JPopupMenu jmenu;

  public DordeniaTrayIcon(Image image, String tooltip, JPopupMenu jmenu) {
    super(image, tooltip);
    this.jmenu = jmenu;
    init();
  }

  public DordeniaTrayIcon(Image image, String tooltip) {
    this(image, tooltip, null);
  }

  /**
   * Hook called after the dialog appears and just before the menu shows; it is empty here, for
   * subclasses to fill.
   */
  public void beforeShow() {

  }

  private void init() {
    setImageAutoSize(true);
    if (jmenu == null)
      return;
    dialog = new JDialog();
    dialog.setUndecorated(true);
    dialog.setAlwaysOnTop(true);
    this.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseReleased(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON3) {
          if (jmenu == null)
            return;
          Dimension size = jmenu.getPreferredSize();
          // Offsets by the menu's preferred size plus 3 pixels: a 120x80 menu released at (1000,
          // 700) puts the dialog at (877, 617).
          dialog.setLocation(e.getX() - size.width - 3, e.getY() - size.height
              - 3);
          dialog.setVisible(true);
          beforeShow();
          jmenu.show(dialog.getContentPane(), 0, 0);
        }
      }

    });

    jmenu.addPopupMenuListener(new PopupMenuListener() {
      @Override
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {

      }

      @Override
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        dialog.setVisible(false);
      }

      @Override
      public void popupMenuCanceled(PopupMenuEvent e) {
        dialog.setVisible(false);
      }
    });

  }

}
