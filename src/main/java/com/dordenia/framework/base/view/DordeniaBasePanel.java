/*
 * A JPanel that keeps an insertion-ordered map from child components to parameters and reads the
 * screen size from the UIAdapterUtil singleton when constructed. Callers register components with
 * setCompParams, then addComponents sets each one's bounds from its stored value and adds it to
 * the panel in registration order.
 */
package com.dordenia.framework.base.view;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class DordeniaBasePanel extends JPanel{

	private static final long serialVersionUID = 7094070609520599074L;

	public UIAdapterUtil uIAdapterUtil;
	
	
	private Map<JComponent, Object> mapComponents;
	
	public int screenWidth;
	public int screenHeight;
	
    public DordeniaBasePanel() {
    	init();
    }

    public DordeniaBasePanel(LayoutManager layout) {
        super(layout);
        init();
    }
    
    private void init() {
    	uIAdapterUtil = UIAdapterUtil.getInstance();
    	// LinkedHashMap keeps registration order, which becomes the add order; registering a
    	// component again replaces its value but keeps its first position.
    	mapComponents = new LinkedHashMap<JComponent, Object>();
		this.screenWidth = uIAdapterUtil.getScreenWidth();
		this.screenHeight = uIAdapterUtil.getScreenHeight();
    }
    
    
    
	public Object getCompParams(JComponent comp){

	        return mapComponents.get(comp);
    }

    public void setCompParams(JComponent comp, Object obj){
        mapComponents.put(comp, obj);
    }
    
    public void addComponents(){

    		     	
        Map<JComponent, Object> map = getCompMap();
         Set<JComponent> set = map.keySet();
         for(JComponent jc : set){
         	// Each stored value must be a Rectangle, otherwise the cast throws ClassCastException.
         	jc.setBounds((Rectangle)map.get(jc));         	
         	this.add(jc);
         }
         
    }


    public Map<JComponent, Object> getCompMap(){
        return this.mapComponents;
    }

    /**
     * Only empties the map; components already added to the panel stay where they are.
     */
    public void clearMapComponents(){
         this.mapComponents.clear();
         
    }
}
