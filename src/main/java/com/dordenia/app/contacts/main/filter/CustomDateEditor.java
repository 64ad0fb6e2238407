package com.dordenia.app.contacts.main.filter;

import com.dordenia.framework.widget.basic.ODatetimeEditor;
import com.dordenia.framework.widget.basic.datetime.ODatetimePickerModel.DateTimePickerStyle;

import java.awt.event.MouseEvent;
import java.util.Date;

/**
 * One end of the custom interval in the contacts' time filter (CustomDateOptionLabel): a date editor
 * with no date until one is picked (its tip shows), drawn by CustomDateEditorUI, lit while the mouse
 * is over it.
 */
public class CustomDateEditor extends ODatetimeEditor {

	private boolean hover;

	public CustomDateEditor() {
		super(DateTimePickerStyle.DATE, (Date) null, null, null);
		setUI(new CustomDateEditorUI(this));
	}

	public boolean isHover() {
		return hover;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		hover = true;
		repaint();
	}

	@Override
	public void mouseExited(MouseEvent e) {
		hover = false;
		repaint();
	}
}
