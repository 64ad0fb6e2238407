/*
 * Handles mouse input for a guide page that shares its model with the view. Moving the mouse over
 * or off the button of the model's current element toggles its hover flag and the cursor, then
 * repaints. Releasing the mouse on that button either advances the model's index and repaints, or,
 * on the last element, fires a "completed" GuidePageChangeEvent from the view.
 */
package com.dordenia.framework.desktop.guide.controller;

import com.dordenia.framework.base.controller.DordeniaBasePanelController;
import com.dordenia.framework.desktop.guide.event.GuidePageChangeEvent;
import com.dordenia.framework.desktop.guide.model.BaseGuidePageModel;
import com.dordenia.framework.desktop.guide.view.BaseGuidePage;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

public class BaseGuidePageController extends DordeniaBasePanelController {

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


	@Override
	public void mouseMoved(MouseEvent e) {
		// State changes only when the pointer crosses the button's edge, so the view repaints once
		// per crossing rather than on every move.
		if (model.getElement().getRectBtn().contains(e.getPoint())
				&& !model.getElement().isHover()) {
			model.getElement().setHover(true);
			view.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			view.repaint();
		} else if (!model.getElement().getRectBtn().contains(e.getPoint())
				&& model.getElement().isHover()) {
			model.getElement().setHover(false);
			view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			view.repaint();
		}

	}

	/**
	 * 单击按钮
	 */
	@Override
	 public void mouseReleased(MouseEvent e) {
		if (model.getElement().getRectBtn().contains(e.getPoint())) {
			// The second release of a double click has a click count of 2 and returns here, so a
			// double click advances only one step.
			if(e.getClickCount()>1){
				return;
			}
			view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			
			int index=model.getIndex();
			index++;
			// With 3 elements and index 2, the new index 3 is greater than 2, so the event fires
			// and the index is not stored. From index 1, the new index 2 is stored and the view
			// repaints.
			if(index>(model.getListPageElement().size()-1)){
				view.fireGuidePageChanged(new GuidePageChangeEvent(view,"completed"));
			}else{
				model.setIndex(index);
				view.repaint();
			}
		}
	}
}
