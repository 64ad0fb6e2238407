/*
 * Application controller for the desktop. It removes an internal frame from the model's frame map
 * when that frame closes. It also listens for guide page changes, and when a completion event
 * arrives it hides the model's guide page and repaints the desktop frame.
 */
package com.dordenia.framework.desktop.controller;

import com.dordenia.framework.base.controller.DordeniaBaseApplicationController;
import com.dordenia.framework.desktop.guide.event.GuidePageChangeEvent;
import com.dordenia.framework.desktop.guide.event.GuidePageChangeListener;
import com.dordenia.framework.desktop.model.ODeskTopModel;
import com.dordenia.framework.desktop.view.ODeskTopView;
import com.dordenia.framework.internalframe.OAppFrame;

import javax.swing.event.InternalFrameEvent;

public class ODeskTopController extends DordeniaBaseApplicationController
		implements
		GuidePageChangeListener {

	private ODeskTopModel deskTopModel;
	private ODeskTopView deskTopView;
	
	public ODeskTopController(ODeskTopModel deskTopModel, ODeskTopView deskTopView){
		this.deskTopView=deskTopView;
		this.deskTopModel=deskTopModel;
	}

	@Override
	public void internalFrameClosed(InternalFrameEvent e) {
		// Removing through the values view deletes one map entry whose value equals the closed
		// frame, whatever its key is.
		deskTopModel.getInternalFrames().values().remove((OAppFrame)e.getInternalFrame());
	}

	@Override
	public void guidePageChanged(GuidePageChangeEvent e) {
		// Any event type ending in "completed" matches, including the plain "completed" that the
		// guide controller fires.
		if(e.getType().endsWith("completed")){
			deskTopModel.getGuidePage().hideGuidePage();
			// The desktop frame is repainted after hiding so the area the guide covered is
			// redrawn.
			deskTopModel.getDesktopFrame().repaint();
		}
	}

}
