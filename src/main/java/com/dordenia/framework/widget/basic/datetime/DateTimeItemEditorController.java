/*
 * Links user input to the editor. A list selection copies the chosen row's text into the field. A
 * click on the collapsed field opens the list, and a press on the list closes it once the renderer
 * has set the list's name to "hide". Entering and leaving the field swap its font, color and
 * cursor between the UI's hover and normal styles. Focus and release events are ignored.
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
 * @ClassName: DateTimeItemEditorController
 * 
 */
public class DateTimeItemEditorController implements ListSelectionListener,
		MouseListener, FocusListener {
	/* 目标 */
	private DateTimeItemEditor comp;
	/* 模型 */
	private DateTimeItemEditorModel model;

	public DateTimeItemEditorController(DateTimeItemEditor comp) {
		this.comp = comp;
		// The model is cached here once, so the editor must set its model before building this
		// controller.
		this.model = comp.getModel();
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		JList list = (JList) e.getSource();
		DateTimeItemListCell selectObject = (DateTimeItemListCell) list
				.getSelectedValue();
		// The value is null when the selection is cleared; disabled rows leave the field's text
		// unchanged.
		if (selectObject != null && selectObject.isSelectEnabled()) {
			comp.getTextField().setText(selectObject.getShowText());
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Only opens; a click on the field while the list is showing does nothing.
		if (e.getSource() instanceof JTextField && !comp.isShowList()) {
			comp.setShowList(true);
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if (e.getSource() instanceof JList) {
			JList list = (JList) e.getSource();
			// "hide" is written by the renderer's mousePressed only for a selectable,
			// non-separator row, so pressing a disabled row leaves the list open.
			if (((DateTimeItemListCell) list.getSelectedValue())
					.isSelectEnabled() && list.getName().equals("hide")) {
				comp.setShowList(false);
			}
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		if (e.getSource() instanceof JTextField) {
			JTextField textField = (JTextField) e.getSource();
			textField.setFont(comp.getUI().getTxtHoverFont());
			textField.setForeground(comp.getUI().getTxtHoverColor());
			textField.setCursor(Cursor
					.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if (e.getSource() instanceof JTextField) {
			JTextField textField = (JTextField) e.getSource();
			textField.setFont(comp.getUI().getTxtNormalFont());
			textField.setForeground(comp.getUI().getTxtNormalColor());
			textField.setCursor(Cursor
					.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	@Override
	public void focusGained(FocusEvent e) {
	}

	@Override
	public void focusLost(FocusEvent e) {
	}

}
