/*
 * Lets the user choose between a single import and a serial-number import, each shown as a radio
 * button beside an icon. When serial numbers are not supported, a different tip is shown and the
 * serial option is disabled. isSelectedSerialno reports the choice.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ORadioButton;

import java.awt.Font;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ChooseImportWayPane extends JPanel {

	private JLabel labelTip;
	private ORadioButton radioSingle;
	private ORadioButton radioSerialno;
	private JLabel iconSingle;
	private JLabel iconSerialno;

	private String iconSinglePath = "explorer/content/import/single.png";
	private String iconSerialnoPath = "explorer/content/import/serialno.png";

	private Font descFont;
	
	private UIAdapterUtil uiAdapter = UIAdapterUtil.getInstance();

	public ChooseImportWayPane(boolean supSerialno) {
		descFont = uiAdapter.getGlobalFont("DESCRIPTION_FONT");		
		int compH = uiAdapter.getGlobalBaseSize("COMP_HEIGHT");
		int space = uiAdapter.getGlobalBaseSize("SPACING");
		
		setOpaque(false);
		// With space 5 and compH 24 the layout gets "inset 20 20" and rows "[24]5[24]5[24]": tip,
		// single option, serial option.
		String insets = String.format("inset %d %d", space * 4, space * 4);
		String rowConstraints = String.format("[%d]%d[%d]%d[%d]", compH, space, compH, space, compH);

		MigLayout layout = new MigLayout(insets, "[grow]", rowConstraints);
		setLayout(layout);
		
		
		String tipContent = "";
		if(supSerialno) {
			tipContent = UIAdapterUtil.getInstance().getLocalString("ISEditor_Tip_ChooseImportWayNormal");
		} else {
			tipContent = UIAdapterUtil.getInstance().getLocalString("ISEditor_Tip_ChooseImportWayUnnormal");
		}
		
		labelTip = new JLabel(tipContent);
		
		
		iconSingle = new JLabel(new ImageIcon(uiAdapter.getLocalImage(iconSinglePath)));
		iconSerialno = new JLabel(new ImageIcon(uiAdapter.getLocalImage(iconSerialnoPath)));
		
		
		labelTip.setFont(descFont);

		radioSingle = new ORadioButton(uiAdapter.getLocalString("ISEditor_RadioButton_ChooseImportBySingle"));
		radioSerialno = new ORadioButton(uiAdapter.getLocalString("ISEditor_RadioButton_ChooseImportBySerialno"));
		// Single is the default, and the button group keeps just one option selected at a time.
		radioSingle.setSelected(true);
		
		if (!supSerialno) {
			// A disabled option can't be picked by the user, so isSelectedSerialno stays false in
			// this case.
			radioSerialno.setEnabled(false);
		}

		radioSingle.setFont(descFont);
		radioSerialno.setFont(descFont);

		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(radioSingle);
		buttonGroup.add(radioSerialno);

		this.add(labelTip, "wrap");

		String layoutstring = "";
		// "split 2" puts the radio and its icon in one cell, and the "!" sizes are fixed. The
		// icon's "wrap" ends the row.
		layoutstring = String.format("split 2,h 30!,w %d!,gaptop 0,gapbottom %d", uiAdapter.getLocalBaseSize("DIALOG_SELECTIMPORTWAY_RADIOSINGLE_W"),uiAdapter.getLocalBaseSize("DIALOG_SELECTIMPORTWAY_RADIOSINGLE_BOTTOM"));
		this.add(radioSingle, layoutstring);
		layoutstring = String.format("h 60!,w 200!,wrap,gaptop %d,gapleft 0",uiAdapter.getLocalBaseSize("DIALOG_SELECTIMPORTWAY_ICONSINGLE_TOP"));
		this.add(iconSingle, layoutstring);
		
		// The serial radio reuses the single radio's width key, so both radios line up at the same
		// width.
		layoutstring = String.format("split 2,h 30!,w %d!,gaptop %d,gapbottom %d", uiAdapter.getLocalBaseSize("DIALOG_SELECTIMPORTWAY_RADIOSINGLE_W"),uiAdapter.getLocalBaseSize("DIALOG_SELECTIMPORTWAY_RADIOSERIALNO_TOP"),uiAdapter.getLocalBaseSize("DIALOG_SELECTIMPORTWAY_RADIOSERIALNO_BOTTOM"));
		this.add(radioSerialno, layoutstring);
		layoutstring = String.format("h 70!,w 150!,gaptop %d,gapleft 0",uiAdapter.getLocalBaseSize("DIALOG_SELECTIMPORTWAY_ICONSERIALNO_TOP"));
		this.add(iconSerialno, layoutstring);
	}

	public boolean isSelectedSerialno() {
		// True only while the serial radio is selected.
		if (radioSerialno.isSelected()) {
			return true;
		} else {
			return false;
		}
	}

}
