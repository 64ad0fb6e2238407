/*
 * Builds the desktop percept ball pane. It creates a PerceptBall from images under
 * explorer/shortcut/ball/ and hands it to PerceptBall.setDesktopBall. It sets the ball's empty
 * title and localized tip, and makes the ball the tip panel manager's listener. One controller
 * serves both as the ball's action listener and as this pane's shortcut listener. The ball is
 * placed at the DESKTOP.PERCEPTAPP bounds.
 */
package com.dordenia.app.explorer.percept.shortcut;

import com.dordenia.app.explorer.percept.shortcut.controller.ExplorerShortCutController;
import com.dordenia.app.explorer.widget.ball.PerceptBall;
import com.dordenia.app.explorer.widget.ball.model.PerceptBallModel;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.util.OTipPanelManager;

import java.awt.Rectangle;

/**
 * 星海图形窗
 * 
 */
public class ExplorerShortCut extends OAppShortCutBasePane {
	
	public ExplorerShortCut() {
		PerceptBallModel model=new PerceptBallModel("explorer/shortcut/ball/");
		PerceptBall percept=new PerceptBall(model);
		// Hands the new ball to PerceptBall's static setter before its title and tip are set.
		PerceptBall.setDesktopBall(percept);
		percept.setTitle("");
		percept.showTitle(true);
		percept.getTipPanel().setText(UIAdapterUtil.getInstance().getLocalString("Desktop_Tip_Percept"));
		
		// Sets this ball as the listener on the shared OTipPanelManager instance.
		OTipPanelManager.getInstance().setListener(percept);
		
		Rectangle rectExplorerApp = this.uIAdapterUtil
		.getGlobalBlockParams("DESKTOP.PERCEPTAPP");
		
		// The same controller instance receives both the ball's actions and this pane's shortcut
		// events.
		ExplorerShortCutController ExplorerShortCutController = new ExplorerShortCutController(
				percept);
		percept.addActionListener(ExplorerShortCutController);
		
		this.addShortCutListener(ExplorerShortCutController); 
		
		this.setCompParams(percept, rectExplorerApp);
		this.addComponents();
	}


}
