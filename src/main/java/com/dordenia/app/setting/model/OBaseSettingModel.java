/*
 * Base for setting page models. It caches two sizes from the UI adapter's global base sizes at
 * construction and keeps a plain list of ModelChangeListeners that fireModelChanged notifies.
 */
package com.dordenia.app.setting.model;

import com.dordenia.app.setting.event.ModelChangeEvent;
import com.dordenia.app.setting.event.ModelChangeListener;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OBaseModel;

import java.util.ArrayList;
import java.util.List;

public class OBaseSettingModel extends OBaseModel {


    UIAdapterUtil adapter;
    private int space;
    private int compH;
	/**
     * <p>Description: 初始化方法。</p>
     */
	public OBaseSettingModel() {
		super();
		adapter = UIAdapterUtil.getInstance();
        space = adapter.getGlobalBaseSize("SPACING");
        compH = adapter.getGlobalBaseSize("COMP_HEIGHT");
	}
	/**
	 * 记录Model监听器
	 */
	protected List<ModelChangeListener> modelListeners = new ArrayList<>();
	public void addModelChangeListener(ModelChangeListener listener){
		// Duplicates are allowed, so a listener added twice is called twice per event.
		modelListeners.add(listener);
	}
	public void removeModelChangeListener(ModelChangeListener listener){
		modelListeners.remove(listener);
	}
	public void fireModelChanged(ModelChangeEvent event){
		// Runs from the last index down, so later-added listeners go first, and a listener that
		// removes itself during its callback does not make others be skipped.
		for(int i = modelListeners.size()-1;i>=0;i--){
			modelListeners.get(i).modelChanged(event);
		}
	}
	public int getCompH() {
		return compH;
	}
	public void setCompH(int compH) {
		this.compH = compH;
	}
	public int getSpace() {
		return space;
	}
	public void setSpace(int space) {
		this.space = space;
	}
	
	

}
