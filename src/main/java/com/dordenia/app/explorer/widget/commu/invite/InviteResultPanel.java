/*
 * Shows an invite's outcome: an ok or warning icon with the matching success or failure text and,
 * when some contacts lack an account, a list of them underneath. Each setResult call removes all
 * children and rebuilds the layout, so the panel holds only the latest result.
 */
package com.dordenia.app.explorer.widget.commu.invite;

import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.view.share.NoDordeniaAccountPanel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OHref;

import java.awt.Dimension;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class InviteResultPanel extends JPanel{
	
	private JLabel icon;
	private JLabel sucContent;
	private String sucTip;
	private String failTip;

	private int space;
	private UIAdapterUtil adapter;
	private int compH;
	private int parentH;
	private int offssety;
	private OHref lookFailInfo;

	public InviteResultPanel() {
		setOpaque(true);
		adapter = UIAdapterUtil.getInstance();
		setBackground(adapter.getGlobalColor("WHITE"));
		
		space=adapter .getGlobalBaseSize("SPACING");
		compH=adapter.getGlobalBaseSize("COMP_HEIGHT");
		parentH=adapter.getGlobalBaseSize("DIALOG_SMALL_HEIGHT");
		
		icon = new JLabel();
		sucContent = new JLabel();
		sucContent.setFont(adapter .getGlobalFont("SUBJECT_FONT"));
		sucContent.setPreferredSize(new Dimension(100, compH));
		sucTip = adapter.getLocalString("Commu_Result_Success");
		failTip = adapter.getLocalString("Commu_Result_Fail");
		lookFailInfo=new OHref(adapter .getLocalString("Share_Result_LookFailInfo"));
		lookFailInfo .setPreferredSize(new Dimension(100, compH));
	}
	
	public void setResult(boolean suc, List<OContactItem> noCloudAccountContacts) {
		removeAll();
		// Starts with the ok icon and success text, and switches both to warning and failure when
		// suc is false.
		icon.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/dialog/ok.png")));
		String realText = sucTip;
		if (!suc) {
			realText = failTip;
			icon.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/dialog/warning.png")));
		}
		
		boolean showHref=false;
		boolean showAccountCheckResult=false;
		
		if (noCloudAccountContacts != null && !noCloudAccountContacts.isEmpty()) {
			offssety=compH;
			showAccountCheckResult=true;
		}else {
			offssety=(parentH-compH*4)/2;
		}
		sucContent.setText(realText);
		
		lookFailInfo .setVisible(showHref);
		if(showHref) {
			setLayout(new MigLayout("insets 0", 8 * space + "[left]" + 2 * space
					+ "[left,grow]" + 4 * space, "[center]"));
			add(icon, "cell 0 0,gaptop "+offssety );
			add(sucContent, "cell 1 0,growx,gaptop "+offssety );
			add(lookFailInfo, "cell 1 1,growx,gaptop "+space*4 );
		}else if(showAccountCheckResult) {
			// With contacts to list, there are two rows split 40/60 with an 8-space gap between
			// them. The icon and text sit at the bottom of the first row, and the list fills the
			// second. For space 5 the columns read 40[left]10[left,grow]20.
			setLayout(new MigLayout("insets 0", 8 * space + "[left]" + 2 * space
					+ "[left,grow]" + 4 * space, "[40%]"+8*space+"[60%]"));
			add(icon, "cell 0 0,bottom" );
			add(sucContent, "cell 1 0,growx,bottom" );
		}else {
			// Without a list, a single growing row centres the icon and text vertically.
			setLayout(new MigLayout("insets 0", 8 * space + "[left]" + 2 * space
					+ "[left,grow]" + 4 * space, "[grow]"));
			add(icon, "cell 0 0,center" );
			add(sucContent, "cell 1 0,grow,center" );
		}
			
		if (noCloudAccountContacts != null && !noCloudAccountContacts.isEmpty()) {
			NoDordeniaAccountPanel panel = new NoDordeniaAccountPanel(true, false);
			panel.showContactItems(noCloudAccountContacts);
			// The list's preferred height is the height it reports needing, and it spans both
			// columns of row 1.
			panel.setPreferredSize(new Dimension(100, panel.getNeedHeight()));
			this.add(panel, "cell 0 1,span,grow,center");
		}
	}

	public OHref getLookFailInfo() {
		return lookFailInfo;
	}
	
}
