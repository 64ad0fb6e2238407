/*
 * Shows a label above a name-mode contact editor. Each change in the editor is turned into an
 * ActionEvent, "yes" when any name is present and "no" otherwise, sent to the registered
 * listeners. getText joins the names with commas for the owning frame.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.event.OContactEditorChangeEvent;
import com.dordenia.app.explorer.widget.basic.event.OContactEditorChangeListener;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorMode;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ExportPersonNamePanel extends JPanel implements OContactEditorChangeListener {

	private JLabel label;
	private OContactEditor text;

	private List<ActionListener> listener;

	public ExportPersonNamePanel() {
		init();
	}

	private void init() {
		listener = new ArrayList<ActionListener>();

		this.setOpaque(false);
		// With no layout manager, the children are sized only in setBounds below.
		this.setLayout(null);

		Font descfont = UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT");

		label = new JLabel(UIAdapterUtil.getInstance().getLocalString("ISEditor_BeforeExport_Label_Person"));
		label.setFont(descfont);

		text = new OContactEditor(OContactEditorMode.NAME);

		text.addOContactEditorChangeListener(this);

		this.add(label);
		this.add(text);
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);

		int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
		int compH = UIAdapterUtil.getInstance().getGlobalBaseSize("COMP_HEIGHT");

		// With space 5, compH 24 and width 500, the label is placed at (10,10,480,24) and the
		// editor one gap lower at (10,39,480,24).
		int offsetx = 2 * space;
		int offsety = 2 * space;
		int contentwidth = width - 4 * space;
		label.setBounds(offsetx, offsety, contentwidth, compH);

		offsety += space;
		offsety += compH;
		text.setBounds(offsetx, offsety, contentwidth, compH);

	}

	public void addActionListener(ActionListener listener) {
		// A null listener is ignored, so the fire loop never meets one.
		if (listener == null) {
			return;
		}

		this.listener.add(listener);
	}

	public void removeActionListener(ActionListener listener) {
		this.listener.remove(listener);
	}

	public void fireActionPerformed(ActionEvent e) {
		// Listeners are called from the last one registered to the first.
		for (int i = this.listener.size() - 1; i >= 0; i--) {
			this.listener.get(i).actionPerformed(e);
		}
	}

	public String getText() {
		List<OContactItem> allContactItems = text.getAllContactItems();
		if (allContactItems == null || allContactItems.isEmpty()) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		// A separator follows every item but the last, including items whose name is blank. Names
		// "A", blank, "B" give "A,,B", and a single item gives no comma.
		for (int i = 0; i < allContactItems.size(); i++) {
			OContactItem item = allContactItems.get(i);
			if (item.getName() != null && !item.getName().trim().isEmpty()) {
				sb.append(item.getName());
			}
			if (allContactItems.size() > 1 && i != allContactItems.size() - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	public void contactEditorChanged(OContactEditorChangeEvent e) {
		String name = this.getText();
		if (name == null || name.trim().isEmpty()) {
			fireActionPerformed(new ActionEvent(this, 1, "no"));
		} else {
			fireActionPerformed(new ActionEvent(this, 1, "yes"));
		}
	}
}
