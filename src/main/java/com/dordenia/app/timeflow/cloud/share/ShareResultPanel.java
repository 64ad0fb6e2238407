/*
 * Swing panel that reports the outcome of sharing time cards. It shows an ok or warning icon, a
 * message chosen from the success and failure lists, and, depending on the case, a link to failure
 * details or a panel listing contacts without a cloud account. The constructor reads sizes and
 * strings and builds the reused components once. setResult clears and rebuilds the layout on each
 * call, so the same panel can show successive results. getLookFailInfo exposes the link so a
 * caller can attach its action.
 */
package com.dordenia.app.timeflow.cloud.share;

import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.view.share.NoDordeniaAccountPanel;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OHref;

import java.awt.Dimension;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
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
	 * Top gap in pixels for the icon and text in the partial-failure layout; recomputed on every
	 * setResult call.
	 */
	private int offssety;
	private OHref lookFailInfo;
	
	public ShareResultPanel(){
		super();
		setOpaque(true);
		adapter = UIAdapterUtil.getInstance();	
		setBackground(adapter.getGlobalColor("WHITE"));
		space = adapter.getGlobalBaseSize("SPACING");
		compH = adapter.getGlobalBaseSize("COMP_HEIGHT");
		parentH = adapter.getGlobalBaseSize("DIALOG_SMALL_HEIGHT");
		icon = new JLabel();
		sucContent = new JLabel();
		sucContent.setFont(adapter.getGlobalFont("SUBJECT_FONT"));

		// Width 100 is only a preferred size; growx in the layout constraints stretches the label
		// to the column width.
		sucContent.setPreferredSize(new Dimension(100, compH));
		sucTip = adapter.getLocalString("Share_Result_Success");		
		failTip = adapter.getLocalString("Share_Result_Fail");	
		lookFailInfo = new OHref(adapter.getLocalString("Share_Result_LookFailInfo"));
		lookFailInfo.setPreferredSize(new Dimension(100, compH));
	}

	/**
	 * Three cases: nothing failed gives the ok icon and success text; everything failed gives the
	 * warning icon and failure text; a mix gives the warning icon, partial text and the link.
	 * sucList and failList must be non-null, while noCloudAccountContacts may be null.
	 */
	public void setResult(List<TimeCard> sucList, List<TimeCard> failList, List<OContactItem> noCloudAccountContacts){  
		// Drops the components added by a previous call, so the panel can be reused for another
		// result.
		removeAll();		
		icon.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/dialog/ok.png")));
		String realText = sucTip;
		boolean showHref = false;
		if (!failList.isEmpty()){
			icon.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/dialog/warning.png")));
			if (sucList.isEmpty()){
				realText = failTip;
			}else{
				realText = adapter.getLocalString("Share_Result_FailPart");
				showHref = true;
			}
		}
		boolean showAccountCheckResult = false;
		// The contacts panel is shown only when no card failed and there is at least one contact
		// without a cloud account.
		if (failList.isEmpty() && noCloudAccountContacts != null && !noCloudAccountContacts.isEmpty()){
			offssety = compH;
			showAccountCheckResult = true;
		}else{
			// Centres a block four component heights tall inside the dialog height; for example,
			// parentH 200 and compH 30 give (200 - 120) / 2 = 40.
			offssety = (parentH - compH * 4) /2;			
		}

		sucContent.setText(realText);	
		lookFailInfo.setVisible(showHref);		
	    if (showHref){
            // Columns are a left margin of space*8, the icon column, a gap of space*2, a growing
            // text column and a right margin of space*4; for example, space 5 gives
            // "40[left]10[left,grow]20".
            setLayout(new MigLayout("insets 0", space * 8 + "[left]"+ space * 2 + "[left,grow]"+ space * 4,"[center]"));
            add(icon, "cell 0 0,gaptop " + offssety);
            add(sucContent, "cell 1 0,growx,gaptop " + offssety);
            add(lookFailInfo, "cell 1 1,growx,gaptop " + space * 4);
	    }else if(showAccountCheckResult){
            // Row 0 takes 40% and row 1 takes 60%, separated by space*8. The icon and text sit at
            // the bottom of row 0, and row 1 receives the contacts panel added below.
            setLayout(new MigLayout("insets 0", space * 8 + "[left]"+ space * 2 + "[left,grow]"+ space * 4,"[40%]" + space * 8 + "[60%]"));
            add(icon, "cell 0 0,bottom");
            add(sucContent, "cell 1 0,growx,bottom");	    	
	    }else{
            setLayout(new MigLayout("insets 0", space * 8 + "[left]"+ space * 2 + "[left,grow]"+ space * 4,"[grow]"));
            add(icon, "cell 0 0,center");
            add(sucContent, "cell 1 0,grow,center");
	    }

	    // Same condition as showAccountCheckResult, so the contacts panel is only ever placed into
	    // the two-row layout.
	    if (failList.isEmpty() && noCloudAccountContacts != null && !noCloudAccountContacts.isEmpty()){
	    	NoDordeniaAccountPanel panel = new NoDordeniaAccountPanel(true,true);
	    	panel.showContactItems(noCloudAccountContacts);
			// Uses the panel's own needed height so that the contact list is not clipped by the
			// layout.
			panel.setPreferredSize(new Dimension(100, panel.getNeedHeight()));
            add(panel, "cell 0 1,span,grow,center");	    	
	    }
	}

	public OHref getLookFailInfo() {
		return lookFailInfo;
	}
}
