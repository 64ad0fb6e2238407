/*
 * Two radio buttons in one ButtonGroup choose between the cloud channel and email, under a tip
 * label, in a three-row single-column MigLayout. tipItem is a format pattern filled with each
 * channel's localized name. The cloud button shows a VIP badge for non-VIP users. Choosing it is
 * gated by ExplorerVipUtils.hasFuncAccess with a fixed function code.
 */
package com.dordenia.app.explorer.widget.iseditor.view.share;

import com.dordenia.app.explorer.widget.iseditor.util.ExplorerVipUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ORadioButton;

import java.awt.Font;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * 选择分享渠道
 * 
 */
public class ChooseShareTypePane extends JPanel {
	private JLabel labelTip;
	private ORadioButton radioDordeniaCloud;
	private ORadioButton radioEmail;
	private UIAdapterUtil uiAdapter = UIAdapterUtil.getInstance();
	private Font descFont = uiAdapter.getGlobalFont("DESCRIPTION_FONT");

	public ChooseShareTypePane(String tipContent, String tipItem) {
		int compH = uiAdapter.getGlobalBaseSize("COMP_HEIGHT");
		int space = uiAdapter.getGlobalBaseSize("SPACING");

		this.setOpaque(false);
		String insets = String.format("inset %d %d", space * 4, space * 4);
		// The rows are component height, separated by one spacing unit. For example, height 30 and
		// spacing 5 give [30]5[30]5[30].
		String rowConstraints = String.format("[%d]%d[%d]%d[%d]", compH, space, compH, space, compH);
		MigLayout layout = new MigLayout(insets, "[grow,100%]", rowConstraints);
		this.setLayout(layout);

		labelTip = new JLabel(tipContent);
		labelTip.setFont(descFont);
		radioDordeniaCloud = new ORadioButton(String.format(tipItem, uiAdapter.getLocalString("ISEditor_Share_Type_DordeniaCloud")));
		radioEmail = new ORadioButton(String.format(tipItem, uiAdapter.getLocalString("ISEditor_Share_Type_Email")));
		radioDordeniaCloud.setFont(descFont);
		if (!ExplorerVipUtils.isVip()) {
			radioDordeniaCloud.setShowVip(true);
		}
		// 没有CydowCloud分享权限时默认选中邮件，并在点选CydowCloud时提示vip权限
		if (ExplorerVipUtils.hasFuncAccess("004001001")) {
			radioDordeniaCloud.setSelected(true);
		} else {
			radioEmail.setSelected(true);
			radioDordeniaCloud.addActionListener(e -> {
                if (radioDordeniaCloud.isSelected() && !ExplorerVipUtils.hasFuncAccess("004001001")) {
                    radioEmail.setSelected(true);
                    ExplorerVipUtils.lookVipRights("004001001");
                }
			});
		}

		radioEmail.setFont(descFont);
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(radioDordeniaCloud);
		buttonGroup.add(radioEmail);
		this.add(labelTip, "wrap");
		this.add(radioDordeniaCloud, "growx,wrap");
		this.add(radioEmail, "growx");
	}

	/**
	 * 判断CydowCloud渠道是否选中
	 */
	public boolean isDordeniaCloudType() {
		if (radioDordeniaCloud.isSelected()) {
			return true;
		}
		return false;
	}

	public void refreshVipStatus() {
		// Shows the badge only while the user is not a VIP, so calling this after a status change
		// updates it.
		if (!ExplorerVipUtils.isVip()) {
			radioDordeniaCloud.setShowVip(true);
		} else {
			radioDordeniaCloud.setShowVip(false);
		}
	}

}
