/*
 * Listens to the editor's list and text field. It copies the picked cell's text into the field,
 * opens the dropdown when the field is clicked, and closes it after a valid pick in the list.
 * While the mouse is over the field it swaps the font, color and cursor. Focus events and the
 * remaining mouse events do nothing.
 */
package com.dordenia.framework.widget.basic.datetime;

import java.awt.Cursor;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 日期时间选择编辑器控制器.
 *
 */
public class DateTimeItemEditorController implements
        ListSelectionListener, MouseListener, FocusListener {

    /**
     * .
     */
    private DateTimeItemEditor comp;

    /**
     * .
     */
    private DateTimeItemEditorModel model;

    /**
     * 创建日期时间选择编辑器控制器.
     *
     * @param comp
     */
    public DateTimeItemEditorController(final DateTimeItemEditor comp) {
        // The model is read once here and kept, so comp must already hold it; DateTimeItemEditor
        // builds the model before init creates this controller.
        this.comp = comp;
        model = this.comp.getModel();
    }

    // ---------------------------监听器------------
    /**
     * List监听器.
     *
     * @param e .
     */
    public void valueChanged(final ListSelectionEvent e) {
        // Fires on every selection change, including those made by setSelectedItem. A cleared
        // selection (null) or a non-selectable cell leaves the text field as it was.
        JList list = (JList) e.getSource();
        DateTimeItemListCell selectObject = (DateTimeItemListCell) list
                .getSelectedValue();
        if (selectObject != null && selectObject.isSelectEnabled()) {
            comp.getTextField().setText(selectObject.getShowText());
        }
    }

    /**
     * List点击监听器.
     *
     * @param e .
     */
    public void mouseClicked(final MouseEvent e) {
        // Only clicks on the text field open the list; presses on the list are handled below.
        if (e.getSource() instanceof JTextField) {
            if (!comp.isShowList()) {
                comp.setShowList(true);
            }
        }
    }

    /**
     * List点击监听器.
     *
     * @param e .
     */
    public void mousePressed(final MouseEvent e) {
        // The renderer's mousePressed is registered on the list first. It names the list "hide" on
        // an enabled cell and "show" otherwise, so the name read here carries that decision.
        if (e.getSource() instanceof JList) {
            JList list = (JList) e.getSource();
            if (((DateTimeItemListCell) list.getSelectedValue()).isSelectEnabled()
                    && list.getName().equals("hide")) {
                comp.setShowList(false);
            }
        }
    }

    /**
     * .
     *
     * @param e .
     */
    public void mouseReleased(final MouseEvent e) {
    }

    /**
     * .
     *
     * @param e .
     */
    public void mouseEntered(final MouseEvent e) {
        // The hover style comes from the UI; mouseExited puts back the normal font, color and
        // default cursor.
        if (e.getSource() instanceof JTextField) {
            JTextField textField = (JTextField) e.getSource();
            textField.setFont(comp.getUI().getTxtHoverFont());
            textField.setForeground(comp.getUI().getTxtHoverColor());
            textField.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
    }

    /**
     * .
     *
     * @param e .
     */
    public void mouseExited(final MouseEvent e) {
        if (e.getSource() instanceof JTextField) {
            JTextField textField = (JTextField) e.getSource();
            textField.setFont(comp.getUI().getTxtNormalFont());
            textField.setForeground(comp.getUI().getTxtNormalColor());
            textField.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * .
     *
     * @param e .
     */
    public void focusGained(final FocusEvent e) {

    }

    /**
     * .
     *
     * @param e .
     */
    public void focusLost(final FocusEvent e) {

    }
}
