/*
 * Builds a fixed-size internal frame that cannot be maximized or iconified, with a localized title
 * and size, and fills its work area with an editable list of name rows. The rows sit in a
 * transparent, borderless scroll pane whose gray vertical bar appears only when needed. getValue
 * passes back the panel's filtered list.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp.frame;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;

import java.awt.Color;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

public class AnotherNameFrame extends ONormalFrame {
	private AnotherNamePanel contentPanel;
	private UIAdapterUtil adapterUtil=UIAdapterUtil.getInstance();
	public AnotherNameFrame(String frameClass,List<String> dataList) {
		super(UIAdapterUtil.getInstance().getLocalString("AnotherName_Title"),frameClass,true,new boolean[]{true,true,false});
		this.setSize(adapterUtil.getLocalBaseSize("DIALOG_ANOTHERNAME_WIDTH"),adapterUtil.getLocalBaseSize("DIALOG_ANOTHERNAME_HEIGHT"));
		setMaximizable(false);
		setIconifiable(false);
		contentPanel=new AnotherNamePanel(dataList);
		JScrollPane scroll=new JScrollPane(contentPanel);
		scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		 OScrollBar vBar=new OScrollBar(JScrollBar.VERTICAL,Color.GRAY);
		 scroll.setVerticalScrollBar(vBar);
		 scroll.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		 scroll.setOpaque(false);
		 // The scroll pane and its viewport are both non-opaque, so the frame background shows
		 // behind the rows.
		 scroll.getViewport().setOpaque(false);
		 super.setWorkPane(scroll);
	}
	 public List<String> getValue(){
		 return contentPanel.getValue();
	 }
}
