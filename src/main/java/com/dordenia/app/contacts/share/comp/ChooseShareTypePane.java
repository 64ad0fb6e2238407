/*
 * Builds the panel that asks how contacts are shared: a description label above two mutually
 * exclusive radio buttons, one for Dordenia Cloud and one for email, with the cloud option
 * preselected. isDordeniaCloudType reports the current choice.
 */
package com.dordenia.app.contacts.share.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ORadioButton;

import java.awt.Font;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ChooseShareTypePane extends JPanel {

	private JLabel labelTip;
	private ORadioButton radioDordeniaCloud;
	private ORadioButton radioEmail;
	private UIAdapterUtil uiAdapter = UIAdapterUtil.getInstance();
	private Font descFont = uiAdapter.getGlobalFont("DESCRIPTION_FONT");

	public ChooseShareTypePane(String tipContent,String tipItem) {
		int compH = uiAdapter.getGlobalBaseSize("COMP_HEIGHT");
		int space = uiAdapter.getGlobalBaseSize("SPACING");
		setOpaque(false);
		String insets = String.format("inset %d %d", space * 4, space * 4);
		// The layout has three fixed rows of COMP_HEIGHT separated by SPACING. For example,
		// COMP_HEIGHT 30 and SPACING 5 give "[30]5[30]5[30]" and an inset of 20 on each side.
		String rowConstraints = String.format("[%d]%d[%d]%d[%d]", compH, space, compH, space, compH);
		MigLayout layout = new MigLayout(insets, "[grow]", rowConstraints);
		setLayout(layout);

		labelTip = new JLabel(tipContent);
		labelTip.setFont(descFont);
		// tipItem is used as a format string with the localized type name as its argument, so it
		// needs a placeholder such as %s for the name to appear. String.format ignores extra
		// arguments.
		radioDordeniaCloud = new ORadioButton(String.format(tipItem,uiAdapter.getLocalString("Contacts_Share_Type_DordeniaCloud")));
		radioEmail = new ORadioButton(String.format(tipItem,uiAdapter.getLocalString("Contacts_Share_Type_Email")));
		radioDordeniaCloud.setSelected(true);
		radioDordeniaCloud.setFont(descFont);
		radioEmail.setFont(descFont);

		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(radioDordeniaCloud);
		buttonGroup.add(radioEmail);

		add(labelTip, "wrap");
		add(radioDordeniaCloud,"wrap");
		add(radioEmail);
	}

	public boolean isDordeniaCloudType() {
		if (radioDordeniaCloud.isSelected()) {
			return true;
		}
		return false;
	}

}
