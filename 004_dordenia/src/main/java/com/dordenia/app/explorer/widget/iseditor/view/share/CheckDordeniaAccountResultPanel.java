/*
 * Lays out the account-check result: an icon and a message in a two-column MigLayout, with a link
 * in a second row under the message. The constructor reads sizes, fonts and texts from
 * UIAdapterUtil. setResult builds the content from the two contact lists. The link starts hidden,
 * so setResult must run before callers test its visibility.
 */
package com.dordenia.app.explorer.widget.iseditor.view.share;

import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OHref;

import java.awt.Dimension;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * 联系人检测结果界面内容
 * 
 */
public class CheckDordeniaAccountResultPanel extends JPanel {
	private JLabel icon;
	private JLabel sucContent;

	private String allFailTip;// 全部都沒有Cydow账户的错误tip
	private String failTip;// 未知的错误

	private int space;

	private UIAdapterUtil adapter;

	private int compH;
	private int parentH;
	private int offssety;// 组接内容 y间距
	private OHref lookFailInfo;

	public CheckDordeniaAccountResultPanel() {
		this.setOpaque(true);
		adapter = UIAdapterUtil.getInstance();
		this.setBackground(adapter.getGlobalColor("WHITE"));
		space = adapter.getGlobalBaseSize("SPACING");
		compH = adapter.getGlobalBaseSize("COMP_HEIGHT");
		parentH = adapter.getGlobalBaseSize("DIALOG_SMALL_HEIGHT");
		// The top gap roughly centres content in the dialog height, counting four component rows.
		// For example, height 200 and component height 30 give (200 - 120) / 2 = 40.
		offssety = (parentH - compH * 4) / 2;
		icon = new JLabel();
		sucContent = new JLabel();
		sucContent.setFont(adapter.getGlobalFont("SUBJECT_FONT"));
		sucContent.setPreferredSize(new Dimension(100, compH));
		allFailTip = adapter.getLocalString("Share_CheckUserResult_NoAccount_All");
		failTip = adapter.getLocalString("Share_Result_Fail");
		lookFailInfo = new OHref(adapter.getLocalString("Share_CheckUserResult_NoAccount_Look"));
		lookFailInfo.setPreferredSize(new Dimension(100, compH));
		lookFailInfo.setVisible(false);
	}

	/**
	 * 设置结果
	 * 
	 * @param allContacts
	 *            所有联系人
	 * @param noCloudAccountContacts
	 *            没有CydowCloud账户的联系人列表
	 */
	public void setResult(List<OContactItem> allContacts, List<OContactItem> noCloudAccountContacts) {
		// The outer margins are 8 spacing units and the icon-to-text gap is 2. removeAll clears an
		// earlier result so repeated calls do not stack components.
		this.setLayout(new MigLayout("insets 0", 8 * space + "[left]" + 2 * space + "[left,grow]" + 8 * space, "[center]"));
		removeAll();

		// With an empty no-account list, the failTip text is shown, no icon is set here, and no
		// link is added.
		String realText = failTip;
		boolean showHref = false;
		if (!noCloudAccountContacts.isEmpty()) {
			if (allContacts.size() == noCloudAccountContacts.size()) {
				realText = allFailTip;
				icon.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/dialog/warning.png")));
			} else {
				realText = adapter.getLocalString("Share_CheckUserResult_NoAccount_Some");
				showHref = true;
				icon.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/dialog/confirm.png")));
			}
		}

		this.add(this.icon, "cell 0 0" + ",gaptop " + offssety);
		this.sucContent.setText(realText);
		this.add(this.sucContent, "cell 1 0" + ",growx" + ",gaptop " + offssety);
		if (showHref) {
			this.lookFailInfo.setVisible(true);
			// The link sits in row 1 under the message, 4 spacing units lower.
			this.add(this.lookFailInfo, "cell 1 1" + ",growx" + ",gaptop " + space*4);
		}
	}

	public OHref getLookFailInfo() {
		return lookFailInfo;
	}

}
