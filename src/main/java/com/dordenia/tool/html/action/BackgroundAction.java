/*
 * Toolbar action that sets the background colour of the selected text. Each time it fires, it
 * fetches the editor from the owning panel and applies an attribute set holding only the
 * background colour.
 */
package com.dordenia.tool.html.action;

import com.dordenia.tool.html.OHtmlEditorPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

/**
 * 设置所选文字的背景色
 */
public class BackgroundAction extends StyledEditorKit.StyledTextAction {

	private final OHtmlEditorPanel parentEkit;
	private final Color color;

	public BackgroundAction(OHtmlEditorPanel parentEkit, String name, Color color) {
		super(name);
		this.parentEkit = parentEkit;
		this.color = color;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JEditorPane editor = parentEkit.getTextPane();
		if (editor != null && color != null) {
			MutableAttributeSet attr = new SimpleAttributeSet();
			StyleConstants.setBackground(attr, color);
			// Passing false merges the background into the existing character attributes rather
			// than replacing them, so bold, font and foreground colour stay in place.
			setCharacterAttributes(editor, attr, false);
		}
	}
}
