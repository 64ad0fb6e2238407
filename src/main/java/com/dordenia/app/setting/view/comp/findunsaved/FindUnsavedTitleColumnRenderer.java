/*
 * Table cell renderer that turns a slash-separated path string into a row showing an icon and a
 * display name. Rows alternate between white and soft blue backgrounds, and the selection colour
 * replaces either one. A value ending in "/" is shown as a folder with its last segment as the
 * name. A null or "/" value is drawn as a blank entry with the folder icon. For a file name
 * containing "-", the part before the first dash is formatted as a timestamp and prefixed with
 * UNSAVED_INFO. paintComponent draws the background, icon and text by hand instead of using
 * JLabel's layout.
 */
package com.dordenia.app.setting.view.comp.findunsaved;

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

/**
 * Description : list文件目录树渲染.
 * 
 */
public class FindUnsavedTitleColumnRenderer extends JLabel implements TableCellRenderer {

  /**
   * The constructor sets this, but getTableCellRendererComponent recomputes it for every cell.
   */
  private Color bgColor;
  private Color selectedColor;
  /**
   * Left inset taken from the global SPACING size; paintComponent offsets both the icon and the
   * text by it.
   */
  private int space;
  private UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();

  public FindUnsavedTitleColumnRenderer() {
    this.selectedColor = uIAdapterUtil.getGlobalColor("SOFT_BLUE1");
    this.bgColor = uIAdapterUtil.getGlobalColor("WHITE");
    this.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
    this.space = uIAdapterUtil.getGlobalBaseSize("SPACING");
  }

  /**
   * 得到扩展名对应的图标
   * 
   * @param type folder文件夹 file文件
   * @param ext
   * @return
   */
  private Icon getIconByExt(String type, String ext) {
    Icon icon = null;
    BufferedImage image = null;
    // Any type other than "file" gets the icon for a null extension, which is used as the folder
    // icon.
    if (type.equals("file")) {
      image = FileIconUtil.getSmallIconByExt(ext);
    } else {
      image = FileIconUtil.getSmallIconByExt(null);
    }
    // Returns null when FileIconUtil finds no image.
    if (image != null) {
      icon = new ImageIcon(image);
    }
    return icon;
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {
    // Even rows are white and odd rows are soft blue; for example, row 3 is soft blue.
    bgColor =
        row % 2 == 0 ? uIAdapterUtil.getGlobalColor("WHITE") : uIAdapterUtil
            .getGlobalColor("SOFT_BLUE");
    this.setOpaque(true);
    this.setBackground(this.bgColor);
    if (isSelected) { // 选中后背景色为淡蓝色
      this.setBackground(this.selectedColor);
    }
    // The cell value must be a String, because any other type throws ClassCastException here.
    String filename = (String) value;
    String[] tmp = null;
    if (filename != null && !filename.equals("/")) {
      tmp = filename.split("/");
      if (filename.endsWith("/")) {
        this.setIcon(this.getIconByExt("folder", ""));// 文件夹
        // split drops trailing empty strings, so "docs/sub/" yields ["docs", "sub"] and the label
        // shows "sub".
        this.setText(tmp[tmp.length - 1]);
      } else {
        // The extension is taken after the last dot of the whole path; with no dot, lastIndexOf
        // gives -1, so the whole path becomes ext.
        String ext = filename.substring(filename.lastIndexOf(".") + 1);
        this.setIcon(this.getIconByExt("file", ext));
        String text = tmp[tmp.length - 1];
        // For "dir/1500000000000-report.doc", pre is "1500000000000", suff is ".doc", and the
        // label becomes UNSAVED_INFO plus the formatted date plus ".doc"; if pre is not numeric,
        // getDateFormat returns null and the text contains "null".
        int index = text.indexOf("-");
        if (index >= 0) {
          String pre = text.substring(0, index);
          pre = FindUnsavedUtils.getDateFormat(pre);
          String suff = text.lastIndexOf(".") < 0 ? "" : text.substring(text.lastIndexOf("."));
          text = FindUnsavedUtils.UNSAVED_INFO + pre + suff;
        }
        this.setText(text);
      }
    } else {
      this.setText(" ");
      this.setIcon(this.getIconByExt("folder", ""));// 返回上级
    }
    return this;
  }

  @Override
  protected void paintComponent(Graphics g) {
    // super.paintComponent is not called, so everything visible in the cell comes from the drawing
    // below.
    Graphics2D g2d = (Graphics2D) g;
    Color color = g2d.getColor();
    g2d.setColor(this.getBackground());
    g2d.fillRect(0, 0, this.getWidth(), this.getHeight());
    g2d.setColor(color);
    g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    FontMetrics fm = this.getFontMetrics(this.getFont());
    // 图标垂直居中，前面偏移量为5
    g2d.drawImage(((ImageIcon) this.getIcon()).getImage(), this.space + 5,
        (this.getHeight() - this.getIcon().getIconHeight()) / 2, this);
    // The text starts 5 pixels after the icon's right edge. The baseline centres the font box:
    // with height 24, font height 16 and ascent 12, y = (24 - 16) / 2 + 12 = 16.
    g2d.drawString(this.getText(), this.space + 10 + this.getIcon().getIconWidth(),
        (this.getHeight() - fm.getHeight()) / 2 + fm.getAscent());
    // Only the general antialiasing hint is switched off here; the text antialiasing hint set
    // above stays on the Graphics object.
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
  }
}
