/*
 * Renders the share outcome: an icon and a message chosen from the success and failure lists.
 * There is a link to failure details when the share partly fails, and a NoDordeniaAccountPanel
 * listing contacts without an account when nothing fails. Each setResult call rebuilds the content
 * and the layout from scratch.
 */
package com.dordenia.app.contacts.share.comp;

import com.dordenia.app.contacts.main.model.ContactsItem;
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

public class ShareResultPanel extends JPanel {
	private JLabel icon;
	private JLabel sucContent;
	private String sucTip;
	private String failTip;
	private int space;
	private UIAdapterUtil adapter;
	private int compH;
	private int parentH;
	/**
	 * Top gap applied in the partial-failure layout.
	 */
	private int offssety;
	
	/**
	 * Built once and kept across calls, so the listener SharePanel attaches survives each rebuild.
	 */
	private OHref lookFailInfo;
	public ShareResultPanel() { 
			setOpaque(true);
			
			adapter = UIAdapterUtil.getInstance();
			setBackground(adapter.getGlobalColor("WHITE"));

			space = adapter.getGlobalBaseSize("SPACING");
			compH = adapter.getGlobalBaseSize("COMP_HEIGHT");
			parentH = adapter.getGlobalBaseSize("DIALOG_SMALL_HEIGHT");
			
			icon = new JLabel();
			sucContent = new JLabel();
			sucContent.setFont(adapter.getGlobalFont("SUBJECT_FONT"));
			sucContent.setPreferredSize(new Dimension(100,compH));
			
			sucTip = adapter.getLocalString("Share_Result_Success");
			failTip =  adapter.getLocalString("Share_Result_Fail");
			lookFailInfo = new OHref(adapter.getLocalString("Share_Result_LookFailInfo"));
			lookFailInfo.setPreferredSize(new Dimension(100,compH));
	}
	
	public void setResult( List<ContactsItem>  sucList , List<ContactsItem>  failList, List<OContactItem> noCloudAccountContacts) { 
		// Clears the previous result, including a fail detail panel that SharePanel may have
		// swapped in.
		removeAll();
		icon.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/dialog/ok.png"))); //NON-NLS
		String realText = sucTip;
		boolean showHref =  false;
		// With any failure the icon becomes a warning. The message is the full failure text when
		// nothing succeeded; otherwise it reports partial failure and the details link is shown.
		if (!failList.isEmpty()) { 
			icon.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/dialog/warning.png"))); 
			if (sucList.isEmpty()) { 
				realText = failTip;
			}else {
				realText = adapter.getLocalString("Share_Result_FailPart");  
				showHref = true;
			}
		}  
		boolean showAccountCheckResult = false;
		if (failList.isEmpty() && noCloudAccountContacts != null && !noCloudAccountContacts.isEmpty()){ 
			offssety = compH ;
			showAccountCheckResult = true;
		}else {
			// Centres four component heights in the dialog. For example, a parentH of 300 and a
			// compH of 30 give (300 - 120) / 2 = 90.
			offssety = (parentH - compH * 4)/2 ; 
		}
		
		sucContent.setText(realText);
		lookFailInfo.setVisible(showHref);
		 
		// Partial failure: the message row, then the link four spacings below it in the second
		// row.
		if (showHref) { 
			setLayout(new MigLayout("insets 0", 8 * space + "[left]" + 2
					* space + "[left,grow]" + 4 * space,
					"[center]"));//NON-NLS  
			add(icon, "cell 0 0,gaptop " + offssety); //NON-NLS 
			add(sucContent, "cell 1 0,growx,gaptop "+ offssety); //NON-NLS  
			add(lookFailInfo, "cell 1 1,growx,gaptop "+ space * 4); //NON-NLS
		}else if(showAccountCheckResult){ 
			setLayout(new MigLayout("insets 0", 8 * space + "[left]" + 2
					* space + "[left,grow]" + 4 * space,
					"[40%]"+8*space+"[60%]"));//NON-NLS
			add(icon, "cell 0 0,bottom"); //NON-NLS 
			add(sucContent, "cell 1 0,growx,bottom"); //NON-NLS 
		}else {
			setLayout(new MigLayout("insets 0", 8 * space + "[left]" + 2
					* space + "[left,grow]" + 4 * space, "[grow]"));//NON-NLS
			add(icon, "cell 0 0,center"); //NON-NLS 
			add(sucContent, "cell 1 0,grow,center"); //NON-NLS 
		}
		 
		//check cloud account result
		if (failList.isEmpty() && noCloudAccountContacts != null && !noCloudAccountContacts.isEmpty()){
			NoDordeniaAccountPanel panel = new NoDordeniaAccountPanel(true, true);
			panel.showContactItems(noCloudAccountContacts);
			panel.setPreferredSize(new Dimension(100,panel.getNeedHeight())); 
			add(panel, "cell 0 1,span,grow,center");
		}
	}
	
	public OHref getLookFailInfo() {
		return lookFailInfo;
	} 
}
