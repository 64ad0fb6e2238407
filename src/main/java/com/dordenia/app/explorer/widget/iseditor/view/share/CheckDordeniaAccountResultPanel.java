/*
 * Builds the white content panel that reports the account check: an icon and a message, plus a
 * link to view contacts without an account when some lack one. The constructor picks share or
 * communication wording from the flag and reads layout sizes. Each setResult call rebuilds the
 * layout, choosing text, icon and link from the two lists.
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

public class CheckDordeniaAccountResultPanel extends JPanel{
	private JLabel icon;
	private JLabel sucContent;
	private String allFailTip;
	private String failTip;
	private int space;
	private UIAdapterUtil adapter;
	private int compH;
	private int parentH;
	private int offssety;
	private OHref lookFailInfo;
	private boolean byShare;

	public CheckDordeniaAccountResultPanel(boolean byShare) {
		this.byShare = byShare;
		this.setOpaque(true);
		this.adapter = UIAdapterUtil.getInstance();
		this.setBackground(adapter.getGlobalColor("WHITE"));
		this.space = adapter.getGlobalBaseSize("SPACING");
		this.compH = adapter.getGlobalBaseSize("COMP_HEIGHT");
		this.parentH = adapter.getGlobalBaseSize("DIALOG_SMALL_HEIGHT");
		// vertical offset that centers the content in the dialog
		this.offssety = (parentH - compH*4)/2;

		icon = new JLabel();
		sucContent = new JLabel();
		sucContent.setFont(adapter.getGlobalFont("SUBJECT_FONT"));
		sucContent.setPreferredSize(new Dimension(100, compH));

		if(byShare){
			allFailTip = adapter.getLocalString("Share_CheckUserResult_NoAccount_All");
			failTip = adapter.getLocalString("Share_Result_Fail");
			lookFailInfo = new OHref(adapter.getLocalString("Share_CheckUserResult_NoAccount_Look"));
		}else{
			allFailTip = adapter.getLocalString("Commu_CheckUserResult_NoAccount_All");
			failTip = adapter.getLocalString("Commu_Result_Fail");
			lookFailInfo = new OHref(adapter.getLocalString("Commu_CheckUserResult_NoAccount_Look"));
		}
		lookFailInfo.setPreferredSize(new Dimension(100, compH));
		// Stays hidden until setResult finds a partial failure; the frame checks isVisible before
		// attaching its listener.
		lookFailInfo.setVisible(false);
	}

	/**
	 * @Title: setResult
	 * @param allContacts
	 * @param noCloudAccountContacts
	 * @return void
	 */
	public void setResult(List<OContactItem> allContacts, List<OContactItem> noCloudAccountContacts) {
		// The layout uses 8 spacings of margin on each side, an icon column, a 2-spacing gap and a
		// growing text column. It is reset together with removeAll so repeated calls don't stack
		// components.
		setLayout(new MigLayout("insets 0",
				8*space+"[left]"+2*space+"[left,grow]"
				+8*space,
				"[center]"));
		removeAll();

		// failTip is kept when the no-account list is empty, and then no icon is set here. All
		// missing gives allFailTip with a warning icon; a partial miss gives the "Some" text, a
		// confirm icon and the link.
		String realText = failTip;
		boolean showHref = false;
		if(!noCloudAccountContacts.isEmpty()){
			if(allContacts.size() == noCloudAccountContacts.size()){
				realText = allFailTip;
				icon.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/dialog/warning.png")));
			}else{
				if(byShare){
					realText = adapter.getLocalString("Share_CheckUserResult_NoAccount_Some");
				}else{
					realText = adapter.getLocalString("Commu_CheckUserResult_NoAccount_Some");
				}
				showHref = true;
				icon.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/dialog/confirm.png")));
			}
		}

		// The icon and the text share the same top gap, which pushes row 0 down toward the
		// vertical middle.
		add(icon,"cell 0 0,gaptop "+offssety);

		sucContent.setText(realText);
		add(sucContent,"cell 1 0,growx,gaptop "+offssety);

		if(showHref){
			lookFailInfo.setVisible(true);
			// The link sits in row 1 under the message, 4 spacings below it.
			add(lookFailInfo,"cell 1 1,growx,gaptop "+(space*4));
		}
	}

	/**
	 * @return the lookFailInfo
	 */
	public OHref getLookFailInfo() {
		return lookFailInfo;
	}
}
