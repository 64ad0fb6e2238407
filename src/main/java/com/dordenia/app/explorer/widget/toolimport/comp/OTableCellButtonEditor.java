package com.dordenia.app.explorer.widget.toolimport.comp;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Edits a table cell with a button (or link): a click on it ends the edit, and the button's action
 * listeners see the click with the row's value as the action command.
 */
public class OTableCellButtonEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

    private final JButton button;
    private Object value;

    public OTableCellButtonEditor(JButton button) {
        this.button = button;
        button.addActionListener(this);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        this.value = value;
        button.setText(value == null ? "" : value.toString());
        button.setActionCommand(String.valueOf(row));
        return button;
    }

    @Override
    public Object getCellEditorValue() {
        return value;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        fireEditingStopped();
    }
}
