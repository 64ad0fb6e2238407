/*
 * Builds the update-type choice as a tip label over two or three grouped radio buttons in a single
 * MigLayout column. The current-info option is added and preselected only when the caller says an
 * open snippet exists; otherwise the relation option starts selected. When showBottomTip is set, a
 * colored label under the last option shows a count fetched from CommuService for the room.
 * getUpdateCommuInfoType maps the selected button back to an enum value.
 */
package com.dordenia.app.explorer.widget.commu.update;

import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ORadioButton;

import java.awt.Font;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * 选择更新类型面板
 * 
 */
public class ChooseUpdateTypePane extends JPanel {

	private JLabel labelTip;

	private ORadioButton radioUpdateCurInfo;// 更新当前打开的资料
	private ORadioButton radioSelectRelation;// 选择与另一文档建立联系
	private ORadioButton radioSelectOther;// 选择其他

	private Font descFont;// 描述的字体

	/** 工具类 */
	private UIAdapterUtil uiAdapter = UIAdapterUtil.getInstance();
	/** 更新的方式枚举 */
	private UpdateCommuInfoType updateCommuInfoType;

	public enum UpdateCommuInfoType {
		CURINFO, SELECT_RELATION, SELECT_OTHER
	};

	/**
	 * 构造
	 */
	public ChooseUpdateTypePane(boolean showBottomTip, Integer roomid, boolean hasUpdateCurInfo) {
		super();
		descFont = uiAdapter.getGlobalFont("DESCRIPTION_FONT");
		int compH = uiAdapter.getGlobalBaseSize("COMP_HEIGHT");
		int space = uiAdapter.getGlobalBaseSize("SPACING");

		setOpaque(false);
		String insets = String.format("inset %d %d", space * 4, space * 4);
		// Example: with COMP_HEIGHT 24 and SPACING 5 this yields [24]5[24]5[24].
		String rowConstraints = String.format("[%d]%d[%d]%d[%d]", compH, space, compH, space, compH);
		MigLayout layout = new MigLayout(insets, "[grow,100%]", rowConstraints);
		this.setLayout(layout);

		labelTip = new JLabel(uiAdapter.getLocalString("Commu_Tip_UpdateCommuInfo_SelectType"));
		labelTip.setFont(descFont);

		radioUpdateCurInfo = new ORadioButton(uiAdapter.getLocalString("Commu_Tip_UpdateCommuInfo_SelectCurInfo"));
		radioSelectRelation = new ORadioButton(uiAdapter.getLocalString("Commu_Tip_UpdateCommuInfo_SelectRelation"));
		radioSelectOther = new ORadioButton(uiAdapter.getLocalString("Commu_Tip_UpdateCommuInfo_SelectOther"));

		radioUpdateCurInfo.setFont(descFont);
		radioSelectRelation.setFont(descFont);
		radioSelectOther.setFont(descFont);

		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(radioSelectRelation);
		buttonGroup.add(radioSelectOther);
		// radioUpdateCurInfo joins the group only here; when it is left out it is neither grouped
		// nor added to the panel and stays unselected, so the getter falls through to the other
		// options.
		if (hasUpdateCurInfo) {
			buttonGroup.add(radioUpdateCurInfo);
			radioUpdateCurInfo.setSelected(true);
			updateCommuInfoType = UpdateCommuInfoType.CURINFO;
		} else {
			radioSelectRelation.setSelected(true);
			updateCommuInfoType = UpdateCommuInfoType.SELECT_RELATION;
		}

		add(labelTip, "wrap");
		if (hasUpdateCurInfo) {
			add(radioUpdateCurInfo, "growx,wrap");
		}
		add(radioSelectRelation, "growx,wrap");
		// 高级版处理
		if (showBottomTip) {
			/** 高级更新信息提示 */
			int count = CommuService.getInstance().getAvailableUpdateCount(roomid);
			// The localized text is used as a String.format pattern with the count as its only
			// argument.
			JLabel labelCountTip = new JLabel(String.format(uiAdapter.getLocalString("Commu_Vip_UpdateInfoCount_BeforeTip"), count));
			labelCountTip.setForeground(uiAdapter.getGlobalColor("DEEP_ORANGE"));
			labelCountTip.setFont(descFont);
			// With the tip present the last option must wrap, so that the count label sits on its
			// own row beneath it.
			add(radioSelectOther, "growx,wrap");
			add(labelCountTip, "growx");

		} else {
			add(radioSelectOther, "growx");
		}

	}

	/**
	 * 获得选择的更新资料的方式
	 * 
	 * @return
	 */
	public UpdateCommuInfoType getUpdateCommuInfoType() {
		// Checked in the order current-info, relation, other; the group allows only one selection,
		// so at most one test matches.
		if (radioUpdateCurInfo.isSelected()) {
			return UpdateCommuInfoType.CURINFO;
		} else if (radioSelectRelation.isSelected()) {
			return UpdateCommuInfoType.SELECT_RELATION;
		} else if (radioSelectOther.isSelected()) {
			return UpdateCommuInfoType.SELECT_OTHER;
		}
		return updateCommuInfoType;
	}

}
