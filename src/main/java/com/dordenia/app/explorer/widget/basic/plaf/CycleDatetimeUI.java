/*
 * Shows a localized hint in place of an empty value, but only while the date-time editor is
 * enabled.
 */
package com.dordenia.app.explorer.widget.basic.plaf;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.datetime.ODatetimeEditorUI;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class CycleDatetimeUI extends ODatetimeEditorUI {

	private JComponent c;
	
	public static ComponentUI createUI(JComponent c){
		return new CycleDatetimeUI(c);
	}
	
	public CycleDatetimeUI(JComponent c){
		super(c);
		this.c = c;
	}
	
	/**
	 * A null or empty value on a disabled editor is returned unchanged, so a disabled editor shows
	 * no hint.
	 */
	protected String processShowText(String content) {
	    if(this.c.isEnabled() && (content == null || content.isEmpty())){
	    	content = UIAdapterUtil.getInstance().getLocalString("CycleDatetime_Tip_Word");
	    }
	   
	    return content;
	}
	
}
