/*
 * Turns input on the navigation pane into explorer path changes. Mouse events on a circle are
 * offered to the circle first and forwarded through transEvent when it does not consume them.
 * Actions from the percept ball, a toolbar button or the first circle choose a new path. Every
 * handler that acts first checks the static ExplorerUIModel.running flag. Each navigating branch
 * sets that flag, resets locate and direct mode on the UI model and calls changePath, and input is
 * ignored until the flag is cleared.
 */
package com.dordenia.app.explorer.percept.controller;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.percept.apputil.ExplorerUtil;
import com.dordenia.app.explorer.percept.comp.AnimationPane;
import com.dordenia.app.explorer.percept.comp.Circle;
import com.dordenia.app.explorer.percept.comp.FirstCircle;
import com.dordenia.app.explorer.percept.comp.PerceptElement;
import com.dordenia.app.explorer.percept.comp.SecondCircle;
import com.dordenia.app.explorer.percept.model.ExplorerModel;
import com.dordenia.app.explorer.percept.model.ExplorerUIModel;
import com.dordenia.app.explorer.percept.view.NavigationPanel;
import com.dordenia.app.explorer.widget.ball.PerceptBall;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import org.apache.log4j.Logger;

public class NavegateController implements MouseListener, MouseMotionListener, MouseWheelListener, ActionListener {

	private AnimationPane navigationPane;

	private FirstCircle firstCircle;

	private SecondCircle secondCircle;

	private ExplorerUIModel uimodel;

	private ExplorerModel model;
	
	protected static Logger log = OriLog.getLogger(NavegateController.class);

	public NavegateController(NavigationPanel navigationPane){
		// The panel must be an AnimationPane, or this cast throws ClassCastException. The circles
		// and models are fetched once here.
		this.navigationPane = (AnimationPane) navigationPane;
		this.firstCircle = this.navigationPane.getFirstCircle();
		this.secondCircle = this.navigationPane.getSecondCircle();
		this.model = this.navigationPane.getModel();
		this.uimodel = model.getUimodel();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Clicks are also ignored while the ball's tween manager is running.
		if(ExplorerUIModel.isRunning() || navigationPane.getBall().getTweenManager().getRunning()){
			log.info("animation is running,return");
			return;
		}
		boolean flag = false;
		if (e.getSource() instanceof Circle) {
			Circle circle = (Circle) e.getSource();
			if (circle.isVisible()) {
				flag = circle.procMouseClicked(e);
				if (flag) {
					// 判断动画正在进行
					if(ExplorerUIModel.isRunning()) return;
					ExplorerUIModel.running = true;
					// running is set before changePath, so clicks during the resulting animation
					// are rejected above.
					PerceptElement ele = circle.fakeChooseEle(e);
					ele.setSelected(true);
					String path = ele.getNode().getPath();
					log.info("clicked node,path = " + path);
					uimodel.setLocate(false, null);
					uimodel.setDirect(false);
					model.changePath(path);
				}
			}
		}
		if(!flag){
			// Unconsumed events go back to the circle. This cast, like the ones in the other
			// handlers, assumes the source is a Circle.
			Circle circle = (Circle) e.getSource();
			circle.transEvent(e);
		}
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
		if(ExplorerUIModel.isRunning()){
			log.info("animation is running,return");
			return;
		}else{
			boolean flag = false;
			if(e.getSource() instanceof Circle){
				Circle circle = (Circle) e.getSource();
				flag = circle.procMousePressed(e);
				if(flag){
					log.info("pressed on a node");
					circle.repaint();
				}
			}
			if(!flag){
				Circle circle = (Circle) e.getSource();
				circle.transEvent(e);
			}
			
		}
	}
	
	/**
	 * Release, enter and exit need no handling.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
	}
	@Override
	public void mouseEntered(MouseEvent e) {
	}
	@Override
	public void mouseExited(MouseEvent e) {		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		log.info("actionPerformed start");
		if (e.getSource() instanceof PerceptBall) {
			log.info("eventsource is PerceptBall");
			// Id 0 switches to the category taken from the action command and is skipped while the
			// ball model's icon flag is set. Id 2 returns to the root of the current path. Other
			// ids do nothing.
			if (e.getID() == 0) {// Change Dimension Shell
				log.info("clicked on PerceptBall SHELL");
				if(ExplorerUIModel.isRunning()||(navigationPane.getBall()).getModel().getIcon()) return;
				ExplorerUIModel.running = true;
				String path = ExplorerUtil.getCategary(e.getActionCommand());
				uimodel.setLocate(false, null);
				uimodel.setDirect(false);
				model.changePath(path);
				log.info("PerceptBall switch Dimension ,path = " + path);
			} else if (e.getID() == 2) {// Back to first level Dimension Page
				log.info("clicked on iconball");
				if(ExplorerUIModel.isRunning()) return;
				ExplorerUIModel.running = true;
				String path = model.getPath();
				uimodel.setLocate(false, null);
				uimodel.setDirect(false);
				model.changePath(PercNodeHelper.getRootPath(path));
				log.info("back to first level page Dimension ,path = " + path);
			}

		} else if (e.getSource() instanceof OToolBarButton) {

			log.info("eventsource is toolbarbutton");
			if(ExplorerUIModel.isRunning()) return;
			ExplorerUIModel.running = true;
			String path = model.getPath();

			// A level-4 path first steps to its parent, so the final parent step moves up two
			// levels (level 4 to level 2). From any other level it moves up one. The logged path
			// is the one before that last step.
			if (PercNodeHelper.getPathLevel(path) == 4) {
				path = PercNodeHelper.getParentPath(path);
			}

			uimodel.setLocate(false, null);
			uimodel.setDirect(false);
			model.changePath(PercNodeHelper.getParentPath(path));
			log.info("Return to the upper level,path = " + path);

		} else if (e.getSource() instanceof FirstCircle) {

			log.info("eventsource is FirstCircle");
			if(ExplorerUIModel.isRunning()) return;
			ExplorerUIModel.running = true;
			String path = model.getPath();

			uimodel.setLocate(false, null);
			uimodel.setDirect(false);
			// Cuts the current path back to level 2.
			model.changePath(PercNodeHelper.cutPathByLevel(path, 2));
			log.info("back to last level page,path = " + path);
		}
		
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {
		// Drag, move and wheel events follow the same pattern. The circle handles the event first
		// and is repainted if it consumed it; otherwise the event is forwarded.
		if(ExplorerUIModel.isRunning()) return;
		boolean flag = false;
		if(e.getSource() instanceof Circle){
			Circle circle = (Circle) e.getSource();
			flag = circle.procMouseDragged(e);
			if(flag){
				circle.repaint();
			}
		}
		if(!flag){
			Circle circle = (Circle) e.getSource();
			circle.transEvent(e);
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		if(ExplorerUIModel.isRunning()) return;
		boolean flag = false;
		if(e.getSource() instanceof Circle){
			Circle circle = (Circle) e.getSource();
			flag = circle.procMouseMoved(e);
			if(flag){
				circle.repaint();
			}
		}
		if(!flag){
			Circle circle = (Circle) e.getSource();
			circle.transEvent(e);
		}
	}

	
	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		if(ExplorerUIModel.isRunning()) return;
		boolean flag = false;
		if(e.getSource() instanceof Circle){
			Circle circle = (Circle) e.getSource();
			flag = circle.procMouseWheelMoved(e);
			if(flag){
				circle.repaint();
			}
		}
		if(!flag){
			Circle circle = (Circle) e.getSource();
			circle.transEvent(e);
		}
	}
}
