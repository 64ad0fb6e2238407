/*
 * Lays out a tip label above two mutually exclusive radio buttons in a single full-width MigLayout
 * column, with the first option selected from the start. isDordeniaCloudType then reports whether
 * that first option is still the selected one.
 */
package com.dordenia.app.explorer.widget.commu.save;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ORadioButton;

import java.awt.Font;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ChooseSaveTypePane extends JPanel {

	private JLabel labelTip;

	private ORadioButton radioDordeniaCloud;// 更新云端

	private ORadioButton radioEmail;// 另存为

	private Font descFont;// 描述的字体

	/** 工具类 */
	private UIAdapterUtil uiAdapter = UIAdapterUtil.getInstance();

	/**
	 * 构造
	 */
	public ChooseSaveTypePane(String tipContent) {
		super();
		descFont = uiAdapter.getGlobalFont("DESCRIPTION_FONT");
		int compH = uiAdapter.getGlobalBaseSize("COMP_HEIGHT");
		int space = uiAdapter.getGlobalBaseSize("SPACING");

		setOpaque(false);
		// Example: with SPACING 5 and COMP_HEIGHT 24 the insets become inset 20 20 and the rows
		// [24]5[24]5[24], one row for the label and one for each option.
		String insets = String.format("inset %d %d", space * 4, space * 4);
		String rowConstraints = String.format("[%d]%d[%d]%d[%d]", compH, space, compH, space, compH);
		MigLayout layout = new MigLayout(insets, "[grow,100%]", rowConstraints);
		this.setLayout(layout);

		labelTip = new JLabel(tipContent);
		labelTip.setFont(descFont);

		radioDordeniaCloud = new ORadioButton(uiAdapter.getLocalString("Commu_SaveInfo_Update"));
		radioEmail = new ORadioButton(uiAdapter.getLocalString("Commu_SaveInfo_Saveas"));

		radioDordeniaCloud.setFont(descFont);
		radioDordeniaCloud.setSelected(true);
		radioEmail.setFont(descFont);

		// Grouping means that selecting one option clears the other; because the first starts
		// selected, one of the two stays selected through user clicks.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(radioDordeniaCloud);
		buttonGroup.add(radioEmail);

		// Components fill the column in order, and wrap moves the next one onto the following row.
		add(labelTip, "wrap");
		add(radioDordeniaCloud, "growx,wrap");
		add(radioEmail, "growx");
	}

	/**
	 * 是否选择了云端类型
	 * 
	 * @return
	 */
	public boolean isDordeniaCloudType() {
		// Returns false only when the second option has been chosen instead.
		if (radioDordeniaCloud.isSelected()) {
			return true;
		}
		return false;
	}
}
