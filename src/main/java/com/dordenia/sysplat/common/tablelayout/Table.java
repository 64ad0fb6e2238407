package com.dordenia.sysplat.common.tablelayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * A panel that lays its widgets out in rows and columns: addCell(widget) puts a widget in the next column of the
 * current row, row() starts a new row. Each column is as wide as its widest cell and each row as high as its highest;
 * room to spare goes to the columns and rows of expanding cells, or else surrounds the whole table (see top()).
 */
public class Table extends JPanel {
    private final List<Cell> cells = new ArrayList<Cell>();
    private int row;
    private int nextColumn;
    private int tableAlign = Cell.CENTER;

    public Table() {
        super(null);
        setOpaque(false);
        super.setLayout(new TableLayout());
    }

    /** Adds the widget in the next column of the current row. */
    public Cell addCell(Component widget) {
        Cell cell = new Cell(widget);
        cell.row = row;
        cell.column = nextColumn;
        cells.add(cell);
        add(widget);
        nextColumn += 1;
        return cell;
    }

    /** Starts a new row; the cells added from now on go into it. */
    public void row() {
        if (!cells.isEmpty() && cells.get(cells.size() - 1).row == row) {
            row++;
        }
        nextColumn = 0;
    }

    /** Puts the table at the top of its room (horizontally centred) when it has more room than it needs. */
    public Table top() {
        tableAlign = (tableAlign & ~(Cell.BOTTOM | Cell.CENTER)) | Cell.TOP;
        return this;
    }

    public void removeAll() {
        super.removeAll();
        cells.clear();
        row = 0;
        nextColumn = 0;
    }

    /** Lays the cells out now in the table's current size. */
    public void layout() {
        getLayout().layoutContainer(this);
    }

    /** Column starts of the cells in order: the columns placed by the callers, following ones after them. */
    private int[] columns() {
        int[] col = new int[cells.size()];
        int lastRow = -1;
        int next = 0;
        for (int i = 0; i < cells.size(); i++) {
            Cell c = cells.get(i);
            if (c.row != lastRow) {
                lastRow = c.row;
                next = 0;
            }
            col[i] = Math.max(c.column, next);
            next = col[i] + Math.max(1, c.colspan == null ? 1 : c.colspan);
        }
        return col;
    }

    /** A cell set to ignore, of a hidden widget, or of colspan 0 (hidden by its editor, as MainContentPanel.hideVersion) takes no room. */
    private static boolean ignored(Cell c) {
        return Boolean.TRUE.equals(c.ignore) || !c.widget.isVisible() || Integer.valueOf(0).equals(c.colspan);
    }

    private static float span(Cell c) {
        return Math.max(1, c.colspan == null ? 1 : c.colspan);
    }

    /** The sizes of the columns (index 0) and rows (index 1) the cells need. */
    private float[][] measure(int[] col) {
        int ncol = 0;
        int nrow = 0;
        for (int i = 0; i < cells.size(); i++) {
            ncol = Math.max(ncol, col[i] + (int) span(cells.get(i)));
            nrow = Math.max(nrow, cells.get(i).row + 1);
        }
        float[] widths = new float[ncol];
        float[] heights = new float[nrow];
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < cells.size(); i++) {
                Cell c = cells.get(i);
                if (ignored(c)) {
                    continue;
                }
                int n = (int) span(c);
                if ((n == 1) != (pass == 0)) {
                    continue;
                }
                float w = c.prefWidth() + c.padLeft + c.padRight;
                float have = 0;
                for (int k = col[i]; k < col[i] + n; k++) {
                    have += widths[k];
                }
                if (w > have) {
                    for (int k = col[i]; k < col[i] + n; k++) {
                        widths[k] += (w - have) / n;
                    }
                }
                if (pass == 0 || n > 1) {
                    heights[c.row] = Math.max(heights[c.row], c.prefHeight() + c.padTop + c.padBottom);
                }
            }
        }
        return new float[][] { widths, heights };
    }

    private static float sum(float[] a) {
        float s = 0;
        for (float f : a) {
            s += f;
        }
        return s;
    }

    private class TableLayout implements LayoutManager {
        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
            for (int i = cells.size() - 1; i >= 0; i--) {
                if (cells.get(i).widget == comp) {
                    cells.remove(i);
                }
            }
        }

        public Dimension preferredLayoutSize(Container parent) {
            float[][] m = measure(columns());
            Insets in = parent.getInsets();
            return new Dimension(Math.round(sum(m[0])) + in.left + in.right, Math.round(sum(m[1])) + in.top + in.bottom);
        }

        public Dimension minimumLayoutSize(Container parent) {
            return preferredLayoutSize(parent);
        }

        public void layoutContainer(Container parent) {
            int[] col = columns();
            float[][] m = measure(col);
            float[] widths = m[0];
            float[] heights = m[1];
            Insets in = parent.getInsets();
            float roomW = parent.getWidth() - in.left - in.right;
            float roomH = parent.getHeight() - in.top - in.bottom;
            boolean[] growCol = new boolean[widths.length];
            boolean[] growRow = new boolean[heights.length];
            int ncol = 0;
            int nrow = 0;
            for (int i = 0; i < cells.size(); i++) {
                Cell c = cells.get(i);
                if (ignored(c)) {
                    continue;
                }
                if (c.expandX > 0 && !growCol[col[i] + (int) span(c) - 1]) {
                    growCol[col[i] + (int) span(c) - 1] = true;
                    ncol++;
                }
                if (c.expandY > 0 && !growRow[c.row]) {
                    growRow[c.row] = true;
                    nrow++;
                }
            }
            float extraW = roomW - sum(widths);
            float extraH = roomH - sum(heights);
            for (int k = 0; ncol > 0 && extraW > 0 && k < widths.length; k++) {
                widths[k] += growCol[k] ? extraW / ncol : 0;
            }
            for (int k = 0; nrow > 0 && extraH > 0 && k < heights.length; k++) {
                heights[k] += growRow[k] ? extraH / nrow : 0;
            }
            float x0 = in.left + (ncol > 0 ? 0 : align(tableAlign, Cell.LEFT, Cell.RIGHT, Math.max(0, roomW - sum(widths))));
            float y0 = in.top + (nrow > 0 ? 0 : align(tableAlign, Cell.TOP, Cell.BOTTOM, Math.max(0, roomH - sum(heights))));
            float[] xs = new float[widths.length + 1];
            float[] ys = new float[heights.length + 1];
            xs[0] = x0;
            ys[0] = y0;
            for (int k = 0; k < widths.length; k++) {
                xs[k + 1] = xs[k] + widths[k];
            }
            for (int k = 0; k < heights.length; k++) {
                ys[k + 1] = ys[k] + heights[k];
            }
            for (int i = 0; i < cells.size(); i++) {
                Cell c = cells.get(i);
                if (ignored(c)) {
                    c.widget.setBounds(0, 0, 0, 0);
                    continue;
                }
                float cx = xs[col[i]] + c.padLeft;
                float cw = xs[col[i] + (int) span(c)] - xs[col[i]] - c.padLeft - c.padRight;
                float cy = ys[c.row] + c.padTop;
                float ch = heights[c.row] - c.padTop - c.padBottom;
                float w = c.fillX > 0 ? cw : Math.min(cw, c.prefWidth());
                float h = c.fillY > 0 ? ch : Math.min(ch, c.prefHeight());
                float x = cx + align(c.align, Cell.LEFT, Cell.RIGHT, cw - w);
                float y = cy + align(c.align, Cell.TOP, Cell.BOTTOM, ch - h);
                c.widget.setBounds(Math.round(x), Math.round(y), Math.round(Math.max(0, w)), Math.round(Math.max(0, h)));
            }
        }

        /** The offset in spare room for the alignment: 0 at the start side, all of it at the end side, half else. */
        private float align(int align, int start, int end, float spare) {
            if ((align & start) != 0) {
                return 0;
            }
            if ((align & end) != 0) {
                return spare;
            }
            return spare / 2;
        }
    }
}
