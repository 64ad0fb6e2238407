/*
 * Drives a guide page from mouse input. Moving onto the current page's button turns on hover and
 * the hand cursor. Releasing on it either advances to the next page or, after the last page, fires
 * a completed event through the view. The model's current element supplies the button rectangle
 * for each hit test.
 */
package com.dordenia.framework.desktop.guide.controller;

import com.dordenia.framework.base.controller.DordeniaBasePanelController;
import com.dordenia.framework.desktop.guide.event.GuidePageChangeEvent;
import com.dordenia.framework.desktop.guide.model.BaseGuidePageModel;
import com.dordenia.framework.desktop.guide.view.BaseGuidePage;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

public class BaseGuidePageController extends DordeniaBasePanelController{
	
	private BaseGuidePage view;
	private BaseGuidePageModel model;
	
	public BaseGuidePageController(BaseGuidePage view,BaseGuidePageModel model){
		this.view=view;
		this.model=model;
	}
	
	public BaseGuidePageModel getModel() {
		return model;
	}
	
	public void setModel(BaseGuidePageModel model) {
		this.model = model;
	}
	
	public BaseGuidePage getView() {
		return view;
	}
	
	public void setView(BaseGuidePage view) {
		this.view = view;
	}
	
	public void mouseMoved(MouseEvent e){
		//鼠标进入或离开按钮时，切换悬停状态与光标
		if(this.model.getElement().getRectBtn().contains(e.getPoint())&&!this.model.getElement().isHover()){
			this.model.getElement().setHover(true);
			this.view.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			this.view.repaint();
		}else if(!this.model.getElement().getRectBtn().contains(e.getPoint())&&this.model.getElement().isHover()){
			this.model.getElement().setHover(false);
			this.view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			this.view.repaint();
		}
	}
	
	@Override
	public void mouseReleased(MouseEvent e){
		if(this.model.getElement().getRectBtn().contains(e.getPoint())){
			// The cursor goes back to default before the page changes or the guide closes.
			this.view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			int index=this.model.getIndex();
			index++;
			// With four pages and index 3, index becomes 4, which exceeds 3, so the guide
			// completes; from index 1 it moves to page 2 and repaints.
			if(index>(this.model.getListPageElement().size()-1)){
				//引导完成
				this.view.fireGuidePageChanged(new GuidePageChangeEvent(this,"completed"));
			}else {
				//页面索引增加
				this.model.setIndex(index);
				this.view.repaint();
			}
		}
	}
}
