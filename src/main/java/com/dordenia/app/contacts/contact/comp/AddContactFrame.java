/*
 * Builds a small internal frame that shows a tip label above a PersonEditor and lets callers read
 * back the contact items entered in it. The constructor sizes, decorates and lays out everything
 * once, and getContactPerson then reads the editor's current items on demand.
 */
package com.dordenia.app.contacts.contact.comp;

import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.mainstruct.comp.PersonEditor;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Dimension;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class AddContactFrame extends ONormalFrame{
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	private JLabel titleLabel;
	private PersonEditor personEditor;
	public AddContactFrame(String title,String tip){
		super("", "ContactsIFrame", true, new boolean[] {true, false, true});
		int space = adapterUtil.getGlobalBaseSize("SPACING");
		int compHeight = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
		// Height is two thirds of the width, using integer division: a width of 600 gives 600 / 3
		// * 2 = 400.
		setSize(adapterUtil.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"),
				adapterUtil.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH")/3*2);
		setFrameIcon(new ImageIcon(adapterUtil.getLocalImage("/contacts/logo/contacts.png")));
		setIconifiable(false);
		setMaximizable(false);
		this.setTitle(title);
		// The single column has a margin of twice the spacing on each side, and the two rows are
		// top-aligned with no gap between them; the vertical gap comes from each cell's gaptop
		// instead.
		JPanel container = new JPanel(new MigLayout("inset 0", space*2 + "[grow]" + space*2, "[top]0[top]"));
		container.setOpaque(false);
		titleLabel = new JLabel(tip);
		titleLabel.setFont(adapterUtil.getLocalFont("CONTACT_FONT_NORMAL"));
		// Keeps the label's own minimum width but raises its minimum height to the standard
		// component height.
		titleLabel.setMinimumSize(new Dimension(titleLabel.getMinimumSize().width,compHeight));
		personEditor = new PersonEditor();
		personEditor.setMinimumSize(new Dimension(10, compHeight));
		container.add(titleLabel, "cell 0 0,growx,gaptop " + space*2);
		container.add(personEditor, "cell 0 1,growx,gaptop " + space*2);
		this.setWorkPane(container);
	}
	
	/**
	 * Hands back whatever the editor currently holds; returns null only when no editor exists.
	 */
	public List<OContactItem> getContactPerson(){
		if(null != personEditor){
			return personEditor.getAllContactItems();
		}
		return null;
	}
}
