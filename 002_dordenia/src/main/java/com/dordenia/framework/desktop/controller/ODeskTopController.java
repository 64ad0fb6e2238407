/*
 * Desktop controller that keeps the model's internal-frame map in step with closed frames and
 * hides the guide overlay once a guide reports completion. It holds the model and view given at
 * construction and reacts to frame-close and guide-page events.
 */
package com.dordenia.framework.desktop.controller;

import com.dordenia.framework.base.controller.DordeniaBaseApplicationController;
import com.dordenia.framework.desktop.guide.event.GuidePageChangeEvent;
import com.dordenia.framework.desktop.guide.event.GuidePageChangeListener;
import com.dordenia.framework.desktop.model.ODeskTopModel;
import com.dordenia.framework.desktop.view.ODeskTopView;
import com.dordenia.framework.internalframe.OAppFrame;

import javax.swing.event.InternalFrameEvent;

public class ODeskTopController extends DordeniaBaseApplicationController implements GuidePageChangeListener{
	
	private ODeskTopModel deskTopModel;
	private ODeskTopView deskTopView;

	public ODeskTopController(ODeskTopModel deskTopModel, ODeskTopView deskTopView) {
		this.deskTopView = deskTopView;
		this.deskTopModel = deskTopModel;
	}
	
	@Override
	public void internalFrameClosed(InternalFrameEvent e) {
		// Removing through the values view drops the map entry whose value is the closed frame, so
		// no key is needed.
		deskTopModel.getInternalFrames().values().remove((OAppFrame)e.getInternalFrame());
	}

	@Override
	public void guidePageChanged(GuidePageChangeEvent e) {
		//获取事件类型
        String type=e.getType();
        
        // The guide controller fires an event of type "completed" after the last page's button is
        // clicked; any other type leaves the overlay shown.
        if(type.endsWith("completed")){
        	deskTopModel.getGuidePage().setVisible(false);
        	deskTopModel.getDesktopFrame().repaint();
        }
	}
}
