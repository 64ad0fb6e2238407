/*
 * Wraps a JColorChooser built on ODefaultColorSelectionModel and exposes its chooser panels for
 * display elsewhere. Each selection change reads the action command of the last ActionEvent given
 * to setActionEvent. fontcolor applies the color as foreground, and fontbgcolor applies it as
 * background through the editor panel; either one then hides the parent component if one is set.
 */
package com.dordenia.tool.html.comp;

import com.dordenia.tool.html.OHtmlEditorPanel;
import com.dordenia.tool.html.action.BackgroundAction;
import com.dordenia.tool.html.model.ODefaultColorSelectionModel;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.StyledEditorKit;

public class OColorChooser implements ChangeListener {
	private JColorChooser chooser;

	private AbstractColorChooserPanel[] chooserPanels;

	private String actionName;

	private ActionEvent actionEvent;
	
	private JComponent parent;
	
	OHtmlEditorPanel ekit;
	
	public OColorChooser(OHtmlEditorPanel ekit){
		this.ekit = ekit;
		ODefaultColorSelectionModel colorSelectionModel = new ODefaultColorSelectionModel();
		chooser = new JColorChooser(colorSelectionModel);
		chooserPanels = chooser.getChooserPanels();
		
		ColorSelectionModel selectionModel = chooser.getSelectionModel();
		selectionModel.addChangeListener(this);
	}
	
	public AbstractColorChooserPanel[] getChooserPanels() {
		return chooserPanels;
	}
	
	public void stateChanged(ChangeEvent e){	
		// setActionEvent must have been called before the first color change, since actionEvent is
		// read here without a null check. A null command ignores the change.
		String actionCommand = actionEvent.getActionCommand();

		if (actionCommand == null) {
			return;
		}
		Color color = chooser.getColor();
		if (actionCommand.equals("fontcolor")) {
			if (color != null) {
				StyledEditorKit.ForegroundAction customColorAction = new StyledEditorKit.ForegroundAction("CustomColor", color);
				// With a null event, the StyledEditorKit action acts on the most recently focused
				// text component.
				customColorAction.actionPerformed(null);	
				this.setParentVisible(false);
			}			
		} else if (actionCommand.equals("fontbgcolor")) {
			if (color != null) {
	            BackgroundAction customColorAction = new BackgroundAction(ekit,"CustomColor",color);
				customColorAction.actionPerformed(null);	
				this.setParentVisible(false);
			}
		}
	}
	
	private void setParentVisible(boolean isVisible){
		if(parent!=null){
			parent.setVisible(isVisible);
		}
	}

	public void setActionEvent(ActionEvent actionEvent) {
		this.actionEvent = actionEvent;
	}

	public JComponent getParent() {
		return parent;
	}

	public void setParent(JComponent parent) {
		this.parent = parent;
	}
}
