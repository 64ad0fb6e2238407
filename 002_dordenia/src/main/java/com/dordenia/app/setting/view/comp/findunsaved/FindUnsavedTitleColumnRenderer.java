/*
 * Renders and paints the name column of the unsaved-file table. Each cell gets a system icon
 * chosen by file extension and a display name rebuilt from the time-stamped file name. Row
 * stripes, the selection colour and a fixed left inset are applied in
 * getTableCellRendererComponent and in paintComponent, which draws the icon and text itself.
 */
package com.dordenia.app.setting.view.comp.findunsaved;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.File;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.TableCellRenderer;

public class FindUnsavedTitleColumnRenderer extends JLabel implements TableCellRenderer {

    /**
     * Recomputed for every cell from the row number, so the value set in the constructor is only a
     * starting value.
     */
    private Color bgColor;
    private Color selectedColor;    //选中
    /**
     * Left inset used by paintComponent: the icon is drawn at space+5 and the text after it.
     */
    private int space;
    private UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();

    public FindUnsavedTitleColumnRenderer() {
        selectedColor = uIAdapterUtil.getGlobalColor("SOFT_BLUE1");
        bgColor = uIAdapterUtil.getGlobalColor("WHITE");
        setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        space = uIAdapterUtil.getGlobalBaseSize("SPACING");
    }

    /**
     * For "file", it creates a temporary file with the extension so that FileSystemView can return
     * the platform icon for that type, then deletes the file. Any other type asks for the icon of
     * ".". An IOException leaves the icon null. A null result falls back to the generic file icon,
     * that is, "file" with an empty extension, and the recursion stops there.
     */
    private Icon getIconByExt(String type, String ext) {
        File file = null;
        Icon icon = null;
        try {
            if (type.equals("file")) {
                file = File.createTempFile("icon", "." + ext);
            } else {
                file = new File(".");
            }
            FileSystemView view = FileSystemView.getFileSystemView();
            icon = view.getSystemIcon(file);
            file.delete();
        } catch (IOException ex) {
        }
        if (icon == null && !(type.equals("file") && ext.isEmpty())) {
            icon = getIconByExt("file", "");
        }
        return icon;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // Even rows are white and odd rows are SOFT_BLUE; for example, row 3 is SOFT_BLUE. A
        // selected row is then coloured with selectedColor instead.
        bgColor = (row % 2 == 0) ? uIAdapterUtil.getGlobalColor("WHITE") : uIAdapterUtil.getGlobalColor("SOFT_BLUE");
        setOpaque(true);
        setBackground(bgColor);
        if (isSelected) {
            setBackground(selectedColor);
        }
        // Get the value of the table cell.
        String filename = (String) value;
        String[] tmp = null;
        // A null value or a bare "/" shows a blank label with a folder icon.
        if (filename != null && !filename.equals("/")) {
            tmp = filename.split("/");
            // split drops trailing empty strings, so "a/b/" gives ["a","b"] and the label shows
            // "b".
            if (filename.endsWith("/")) {
                setIcon(getIconByExt("folder", ""));
                setText(tmp[tmp.length - 1]);
            } else {
                // The extension is taken after the last "."; a name with no dot passes the whole
                // name as the extension.
                String ext = filename.substring(filename.lastIndexOf(".") + 1);
                setIcon(getIconByExt("file", ext));
                //对文件名中的时间+类型等信息 进行预处理
                String text = tmp[tmp.length - 1];
                // Names with a "-" are shown as UNSAVED_INFO, then the formatted date from the
                // part before the "-", then the extension.
                int index = text.indexOf("-");
                if (index >= 0) {
                    String pre = text.substring(0, index);
                    pre = FindUnsavedUtils.getDateFormat(pre);
                    String suff = text.substring(text.lastIndexOf("."));
                    text = FindUnsavedUtils.UNSAVED_INFO + pre + suff;
                }
                setText(text);
            }
        } else {
            setText(" ");
            setIcon(getIconByExt("folder", ""));
        }
        return this;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The caller's colour is saved and restored around the background fill so the text is
        // drawn in it.
        Graphics2D g2d = (Graphics2D) g;
        Color color = g2d.getColor();
        g2d.setColor(this.getBackground());
        g2d.fillRect(0, 0, getWidth(), getHeight());
        g2d.setColor(color);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        FontMetrics fm = this.getFontMetrics(this.getFont());
        g2d.drawImage(((ImageIcon) getIcon()).getImage(), space + 5, (getHeight() - getIcon().getIconHeight()) / 2, this);
        // Centres the baseline vertically. For example, a height of 24 with a font height of 16
        // and an ascent of 12 gives (24-16)/2+12 = 16.
        g2d.drawString(this.getText(), space + 10 + getIcon().getIconWidth(), (getHeight() - fm.getHeight()) / 2 + fm.getAscent());
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }
}
