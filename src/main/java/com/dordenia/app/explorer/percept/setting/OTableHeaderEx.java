/*
 * Panel that paints a two-pixel separator at each registered x position, after its own background
 * and before its children.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * 
 * ClassName: OTableHeaderEx
 * Description: Customized table header that draws separator lines
 */
public class OTableHeaderEx extends JPanel {

	// sep controling point
	List<Integer> seps = new ArrayList<Integer>();
	
	UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	
	public OTableHeaderEx() {
		super();
	}
	
	/**
	 * Positions are kept in the order they are added, duplicates included; adding one does not
	 * repaint.
	 */
	public void addSep(Integer sep){
		seps.add(sep);
	}
	
	
	public void paintComponent(Graphics g) { 
		super.paintComponent(g);
		int height=getHeight();
		int size = seps.size();
		for(int i=0; i< size; i++){
			int sep = seps.get(i);
			g.setColor(adapter.getGlobalColor("DEEP_BLUE"));
			// A dark line is drawn at sep-2 and a white one at sep-1, from y=2 to height-4. For
			// example, sep 100 draws at x 98 and 99.
			g.drawLine(sep-2, 2, sep-2, height-4);
			g.setColor(adapter.getGlobalColor("WHITE"));
			g.drawLine(sep-1, 2, sep-1, height-4);
		}
		
		super.paintChildren(g);      
		
	}
}
