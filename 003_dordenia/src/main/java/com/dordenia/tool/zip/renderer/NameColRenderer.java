/*
 * Draws the name column of a table of archive entry paths, showing each entry's last path segment
 * beside a folder or file-type icon. getTableCellRendererComponent sets the icon, text and row
 * background on this one shared label. paintComponent then paints the background, icon and text
 * itself rather than using JLabel's own layout.
 */
package com.dordenia.tool.zip.renderer;

import com.dordenia.framework.common.file.FileIconUtil;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class NameColRenderer extends JLabel implements TableCellRenderer {
  private UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();
  private Color bgColor;
  private Color selectedColor;
  /**
   * Horizontal offset from the global spacing size: the icon is drawn at space + 5 and the text at
   * space + 10 plus the icon width.
   */
  private int space;

  public NameColRenderer() {
    selectedColor = uIAdapterUtil.getGlobalColor("SOFT_BLUE1");
    bgColor = uIAdapterUtil.getGlobalColor("WHITE");
    setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
    space = uIAdapterUtil.getGlobalBaseSize("SPACING");
  }

  /**
   * Folders pass "folder" and get the image FileIconUtil returns for a null extension. The result
   * is null when no image comes back.
   */
  private Icon getIconByExt(String type, String ext) {
    Icon icon = null;
    BufferedImage image = null;

    if (type.equals("file")) {
      image = FileIconUtil.getSmallIconByExt(ext);
    } else {
      image = FileIconUtil.getSmallIconByExt(null);
    }

    if (image != null) {
      icon = new ImageIcon(image);
    }

    return icon;
  }

  public Component getTableCellRendererComponent(JTable table, Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus,
                                                 int row,
                                                 int column) {

    // Even rows such as 0 are white and odd rows soft blue. bgColor is reassigned on every call,
    // so the constructor's value is replaced on the first render.
    bgColor = (row % 2 == 0 ?
               uIAdapterUtil.getGlobalColor("WHITE") :
               uIAdapterUtil.getGlobalColor("SOFT_BLUE"));

    setOpaque(true);
    setBackground(bgColor);

    // Selection overrides the stripe colour chosen above.
    if (isSelected) {
      setBackground(selectedColor);
    }

    String filename = (String)value;
    String[] tmp = null;
    if(filename == null || filename.equals("/")) {
      setText(" ");
      setIcon(getIconByExt("folder", ""));
    } else {
      // split drops trailing empty strings, so "docs/sub/" gives ["docs", "sub"] and the folder
      // shows as "sub".
      tmp = (filename).split("/");
      if(filename.endsWith("/")) {
        setIcon(getIconByExt("folder", ""));
        setText(tmp[tmp.length - 1]);
      } else {
        // For "docs/readme.txt" this gives "txt". A name without a dot has lastIndexOf -1, so the
        // whole name is passed as the extension.
        String ext = filename.substring(filename.lastIndexOf(".") + 1);
        setIcon(getIconByExt("file", ext));
        setText(tmp[tmp.length - 1]);
      }
    }


    return this;
  }

  @Override
  protected void paintComponent(Graphics g) {

    //  set background
    Graphics2D g2d = (Graphics2D)g;
    // The original colour is restored after the fill, so the text below is drawn in the graphics'
    // colour, not the background.
    Color color = g2d.getColor();
    g2d.setColor(getBackground());
    g2d.fillRect(0, 0, getWidth(), getHeight());
    g2d.setColor(color);
    g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                         RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    // The baseline is (height - font height) / 2 + ascent, so with height 20, font height 14 and
    // ascent 11 the text sits at y 14, centred vertically like the icon.
    FontMetrics fm = this.getFontMetrics(this.getFont());

    //  paint icon
    g2d.drawImage(((ImageIcon)getIcon()).getImage(),
                  space + 5,
                  (this.getHeight() - getIcon().getIconHeight()) / 2,
                  this);
    //  paint text
    g2d.drawString(getText(),
                   space+ 10 + getIcon().getIconWidth(),
                   (this.getHeight() - fm.getHeight()) / 2 + fm.getAscent());
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                         RenderingHints.VALUE_ANTIALIAS_OFF);
  }
}
