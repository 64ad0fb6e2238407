/*
 * Shows a label and text field for each String or null entry of a map, with edits going to one
 * listener. setValue rebuilds the grid and the stored values; each field commits through save on
 * Enter or focus loss.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The editor of a first record's initial vcard (field type "initvcard"): one text field per value
 * of the map it is given. A changed field fires "save" with the edited map as the event's source.
 */
public class OInitVcardEditor extends JPanel {

	private final HashMap<String, Object> values = new HashMap<>();
	/**
	 * Only one listener is kept; a later call replaces it.
	 */
	private ActionListener listener;

	public OInitVcardEditor() {
		super(new GridLayout(0, 2, 4, 4));
		setOpaque(false);
	}

	public void addActionListener(ActionListener l) {
		listener = l;
	}

	public void setValue(Object data) {
		removeAll();
		values.clear();
		if (data instanceof Map) {
			for (Object o : ((Map<?, ?>) data).entrySet()) {
				Map.Entry<?, ?> entry = (Map.Entry<?, ?>) o;
				String key = String.valueOf(entry.getKey());
				values.put(key, entry.getValue());
				// Other values stay in the map sent to the listener but get no field.
				if (entry.getValue() != null && !(entry.getValue() instanceof String)) {
					continue;
				}
				JTextField field = new JTextField((String) entry.getValue());
				field.addActionListener(e -> save(key, field.getText()));
				field.addFocusListener(new FocusAdapter() {
					@Override
					public void focusLost(FocusEvent e) {
						save(key, field.getText());
					}
				});
				add(new JLabel(key));
				add(field);
			}
		}
		revalidate();
		repaint();
	}

	private void save(String key, String text) {
		// Blank text over a null value counts as unchanged, so nothing fires; typing "x" over null
		// stores it and fires.
		if (text.equals(values.get(key)) || (text.isEmpty() && values.get(key) == null)) {
			return;
		}
		values.put(key, text);
		if (listener != null) {
			// The listener gets a copy, so changing it leaves values intact.
			listener.actionPerformed(new ActionEvent(new HashMap<>(values), ActionEvent.ACTION_PERFORMED, "save"));
		}
	}
}
