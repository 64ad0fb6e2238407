/*
 * Table header that turns mouse input into per-column renderer state and sorts the table on left
 * clicks. The move, enter and exit handlers set hover, filter and entered flags on each column's
 * OTableHeaderRenderer and then repaint. A click either lands in a filter area and stops there, or
 * moves the sort arrow to the clicked column and toggles the table's row sorter. Drags, resizes
 * and moves reset the preferred size to the table's width and the stored default height.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.plaf.OTableHeaderRenderer;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.RowSorter;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * 功能描述：Table的表头
 * 
 */
public class OTableHeader extends JTableHeader
        implements MouseListener, MouseMotionListener, ComponentListener {
    /**
     * Scratch reference that every handler reuses; after each loop over the columns it points at
     * the last column's renderer, which is why the handlers fetch it again for the clicked column.
     */
    private OTableHeaderRenderer headerRenderer;

    // 默认高
    private int defaultHeight;

    /**
     * 默认构造器
     * 
     * @param columnModel 列Model
     */
    public OTableHeader(TableColumnModel columnModel) {
        super(columnModel);
        // The header listens to its own events, so the handlers below run only for mouse and
        // component events on this header.
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        this.addComponentListener(this);
        // Read once from the global base size "COMP_HEIGHT"; every later drag, resize or move uses
        // this value as the header height.
        defaultHeight = UIAdapterUtil.getInstance().getGlobalBaseSize("COMP_HEIGHT");
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (!isEnabled()) {
            return;
        }
        RowSorter sorter = null;
        Object value;
        boolean bvalue;
        // Only a left click on an enabled header whose table has a row sorter goes on; every other
        // case returns before any renderer state changes.
        if (SwingUtilities.isLeftMouseButton(e)) {
            if (table != null) {
                sorter = table.getRowSorter();
                if (sorter == null) {
                    return;
                }
            } else {
                return;
            }
        } else {
            return;
        }

        // columnAtPoint gives -1 when the point lies past the last column, and then the click does
        // nothing.
        int columnIndex = columnAtPoint(e.getPoint());
        if (columnIndex != -1) {
            TableColumnModel model = getColumnModel();
            for (int i = 0; i < model.getColumnCount(); i++) {
                // Each column's header renderer must be an OTableHeaderRenderer for this cast to
                // succeed.
                headerRenderer = (OTableHeaderRenderer) model.getColumn(i).getHeaderRenderer();
                headerRenderer.setInFilter(headerRenderer.inFilterArea(e.getPoint(), i));
            }
            headerRenderer = (OTableHeaderRenderer) model.getColumn(columnIndex)
                    .getHeaderRenderer();
            // A click inside the clicked column's filter area stops here, so it never sorts.
            if (headerRenderer.isInFilter()) {
                return;
            }
            // 只在被点击的列上显示排序标记
            for (int i = 0; i < model.getColumnCount(); i++) {
                headerRenderer = (OTableHeaderRenderer) model.getColumn(i).getHeaderRenderer();
                headerRenderer.setShowSorter((i == columnIndex) ? true : false);
            }
            headerRenderer = (OTableHeaderRenderer) model.getColumn(columnIndex)
                    .getHeaderRenderer();
            if (headerRenderer.isShowSorter()) {
                // Flips the arrow, so Up becomes Down and any other type becomes Up.
                headerRenderer.setSortType(
                        headerRenderer.getSortType().equals(OTableHeaderRenderer.SortType.Up)
                                ? OTableHeaderRenderer.SortType.Down : OTableHeaderRenderer.SortType.Up);
            }

            // The sorter works in model indices, so a column moved from model index 2 to view
            // index 0 is toggled as 2.
            sorter.toggleSortOrder(table.convertColumnIndexToModel(columnIndex));

            // 布尔类型的表头值在点击时取反
            value = model.getColumn(columnIndex).getHeaderValue();
            if (headerRenderer.getClassType(value).equals(Boolean.class)) {
                // The value is parsed from its string form, so "true" gives true and is stored
                // back as false, and any other text becomes true.
                bvalue = Boolean.valueOf(value.toString());
                model.getColumn(columnIndex).setHeaderValue(bvalue ? false : true);
            }
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        if (!isEnabled()) {
            return;
        }
        int columnIndex = columnAtPoint(e.getPoint());
        TableColumnModel model = getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            headerRenderer = (OTableHeaderRenderer) model.getColumn(i).getHeaderRenderer();
            // When the pointer is past the last column, columnIndex is -1 and every column is
            // marked as not entered.
            headerRenderer.setEntered((i == columnIndex) ? true : false);
        }
        repaint();
    }

    @Override
    public void mouseExited(MouseEvent e) {
        if (!isEnabled()) {
            return;
        }
        TableColumnModel model = getColumnModel();
        // Leaving the header clears the entered, filter and in-filter flags on every column.
        for (int i = 0; i < model.getColumnCount(); i++) {
            headerRenderer = (OTableHeaderRenderer) model.getColumn(i).getHeaderRenderer();
            headerRenderer.setEntered(false);
            headerRenderer.setShowFilter(false);
            headerRenderer.setInFilter(false);
        }
        repaint();
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // A drag, such as a column resize, resets the header to the table's current width and
        // defaultHeight.
        setPreferredSize(new Dimension(getTable().getWidth(), defaultHeight));
        resizeAndRepaint();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        if (!isEnabled()) {
            return;
        }
        int columnIndex = columnAtPoint(e.getPoint());

        TableColumnModel model = getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            headerRenderer = (OTableHeaderRenderer) model.getColumn(i).getHeaderRenderer();
            // Filter and hover marks follow the pointer and are set only on the column under it.
            headerRenderer.setShowFilter((i == columnIndex) ? true : false);
            headerRenderer.setEntered((i == columnIndex) ? true : false);
        }
        repaint();
    }

    @Override
    public void componentResized(ComponentEvent e) {
        // Keeps the header as wide as the table and its height fixed at defaultHeight.
        setPreferredSize(new Dimension(getTable().getWidth(), defaultHeight));
        resizeAndRepaint();
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        setPreferredSize(new Dimension(getTable().getWidth(), defaultHeight));
        resizeAndRepaint();
    }

    @Override
    public void componentShown(ComponentEvent e) {
    }

    @Override
    public void componentHidden(ComponentEvent e) {
    }

    public int getDefaultHeight() {
        return defaultHeight;
    }

    public void setDefaultHeight(int defaultHeight) {
        // The new value applies from the next drag, resize or move; it does not resize the header
        // now.
        this.defaultHeight = defaultHeight;
    }

}
