package com.dordenia.app.explorer.widget.basic;

import java.awt.Component;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * A list of numbers (the weeks of a term), each with a check box; a click checks or unchecks an
 * item without touching the others.
 */
public class OCheckBoxList extends JList<Integer> {

    private String textFormat = "%d";

    public OCheckBoxList(Integer[] items) {
        super(items);
        setSelectionModel(new DefaultListSelectionModel() {
            @Override
            public void setSelectionInterval(int index0, int index1) {
                if (isSelectedIndex(index0)) {
                    super.removeSelectionInterval(index0, index1);
                } else {
                    super.addSelectionInterval(index0, index1);
                }
            }
        });
        final JCheckBox box = new JCheckBox();
        box.setOpaque(false);
        setCellRenderer(new ListCellRenderer<Integer>() {
            @Override
            public Component getListCellRendererComponent(JList<? extends Integer> list, Integer value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                box.setText(String.format(textFormat, value));
                box.setSelected(isSelected);
                return box;
            }
        });
    }

    /** How an item is shown, e.g. "week %d". */
    public void setTextFormat(String textFormat) {
        this.textFormat = textFormat;
        repaint();
    }

    /** Checks exactly the items at these positions. */
    public void setSelect(int[] indices) {
        clearSelection();
        for (int i : indices) {
            if (i >= 0 && i < getModel().getSize()) {
                getSelectionModel().addSelectionInterval(i, i);
            }
        }
    }

    public void selectAll(boolean all) {
        clearSelection();
        if (all && getModel().getSize() > 0) {
            getSelectionModel().addSelectionInterval(0, getModel().getSize() - 1);
        }
    }

    /** Checks the odd numbers only. */
    public void selectOdd() {
        selectBy(1);
    }

    /** Checks the even numbers only. */
    public void selectEven() {
        selectBy(0);
    }

    private void selectBy(int rest) {
        clearSelection();
        for (int i = 0; i < getModel().getSize(); i++) {
            if (getModel().getElementAt(i) % 2 == rest) {
                getSelectionModel().addSelectionInterval(i, i);
            }
        }
    }

    /** The numbers checked. */
    public int[] getSelects() {
        int[] idx = getSelectedIndices();
        int[] ret = new int[idx.length];
        for (int i = 0; i < idx.length; i++) {
            ret[i] = getModel().getElementAt(idx[i]);
        }
        return ret;
    }
}
