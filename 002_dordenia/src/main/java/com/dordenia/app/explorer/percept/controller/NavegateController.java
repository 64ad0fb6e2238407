/*
 * Routes mouse and action events from the navigation pane's circles, the percept ball, toolbar
 * buttons and the first circle into path changes on the explorer model. Each handler first checks
 * the static ExplorerUIModel.running flag and does nothing while it is true. Mouse events go to
 * the source Circle's proc methods, and if that method returns false the event is passed to the
 * circle's transEvent instead. Actions that change the path set the running flag just before
 * calling model.changePath, so every handler here ignores input while the flag stays true.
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

public class NavegateController implements
		MouseListener,
		MouseMotionListener,
		MouseWheelListener,
		ActionListener {
	
	private AnimationPane navigationPane;
	private FirstCircle firstCircle;
	private SecondCircle secondCircle;
	private ExplorerUIModel uimodel;
	private ExplorerModel model;
	
	protected static Logger log = OriLog.getLogger(NavegateController.class);
	
	public NavegateController(NavigationPanel navigationPane){
		// The argument must really be an AnimationPane, or this cast throws ClassCastException;
		// the circles and both models are then read from it once and cached.
		this.navigationPane = (AnimationPane)navigationPane;
		firstCircle = this.navigationPane.getFirstCircle();
		secondCircle = this.navigationPane.getSecondCircle();
		this.model = this.navigationPane.getModel();
		this.uimodel = this.model.getUimodel();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Clicks are also dropped while the ball's tween manager is running, a check the other
		// mouse handlers do not make.
		if(ExplorerUIModel.isRunning()||navigationPane.getBall().getTweenManager().getRunning()){
			log.info("animation is running,return");
			return;
		}
		boolean b = false;
		if(e.getSource() instanceof Circle){
			Circle c = (Circle)e.getSource();
			// A hidden circle never handles the click itself, so b stays false and the click falls
			// through to transEvent.
			if(c.isVisible()){
				b = c.procMouseClicked(e);
				if(b){
					if(ExplorerUIModel.isRunning())
						return;
					// The flag is raised before changePath so a second click arriving during the
					// path change is rejected by the guard at the top.
					ExplorerUIModel.running = true;
					PerceptElement ele = c.fakeChooseEle(e);
					ele.setSelected(true);
					String path = ele.getNode().getPath();
					log.info("clicked node,path = "+path);
					model.changePath(path);
				}
			}
		}
		if(!b){
			// This fallback casts the source to Circle without a type check, so these listeners
			// are meant to be registered only on Circle components.
			Circle c = (Circle)e.getSource();
			c.transEvent(e);
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		if(ExplorerUIModel.isRunning()){
			log.info("animation is running,return");
			return;
		}
		boolean b = false;
		if(e.getSource() instanceof Circle){
			Circle c = (Circle)e.getSource();
			b = c.procMousePressed(e);
			if(b){
				log.info("pressed on a node");
				// The circle repaints only when procMousePressed reports the press landed on a
				// node; otherwise the press is forwarded through transEvent.
				c.repaint();
			}
		}	
		if(!b){
			Circle c = (Circle)e.getSource();
			c.transEvent(e);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		
	}

	@Override
	public void mouseExited(MouseEvent e) {
		
	}

	/**
	 * hande the events that from buttons
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		log.info("actionPerformed start");
		if(e.getSource() instanceof PerceptBall){
			log.info("eventsource is PerceptBall");
			// The event id selects the ball action: 0 switches to the category path built from the
			// action command, and 2 returns to the root of the current path; any other id does
			// nothing.
			if(e.getID()==0){ //shell -> switch to category path
				log.info("clicked on PerceptBall SHELL");
				// The shell click is also ignored while the ball model's getIcon returns true.
				if(ExplorerUIModel.isRunning()||navigationPane.getBall().getModel().getIcon())
					return;
				ExplorerUIModel.running = true;
				String path = ExplorerUtil.getCategary(e.getActionCommand());
				model.changePath(path);
				log.info("PerceptBall switch Dimension ,path = "+path);
			}else if (e.getID()==2){ //icon -> switch to level1 path
				log.info("clicked on iconball");
				if(ExplorerUIModel.isRunning())
					return;
				ExplorerUIModel.running = true;
				String path = model.getPath();
				model.changePath(PercNodeHelper.getRootPath(path));
				log.info("back to first level page Dimension ,path = "+path);
			}
		}else if(e.getSource() instanceof OToolBarButton){
			log.info("eventsource is toolbarbutton");
			if(ExplorerUIModel.isRunning())
				return;
			ExplorerUIModel.running = true;
			String path = model.getPath();
			// A level-4 path climbs two levels, first to its parent and then to that parent's
			// parent, while any other level climbs one; the log line prints the intermediate path,
			// not the one passed to changePath.
			if(PercNodeHelper.getPathLevel(path)==4)
				path = PercNodeHelper.getParentPath(path);
			model.changePath(PercNodeHelper.getParentPath(path));
			log.info("Return to the upper level,path = "+path);
		}else if(e.getSource() instanceof FirstCircle){
			log.info("eventsource is FirstCircle");
			if(ExplorerUIModel.isRunning())
				return;
			ExplorerUIModel.running = true;
			String path = model.getPath();
			// The current path is cut with cutPathByLevel at level 2, and the log shows the path
			// from before the cut.
			model.changePath(PercNodeHelper.cutPathByLevel(path, 2));
			log.info("back to last level page,path = "+path);
		}
	}

	/**
	 * Drag, move and wheel events follow the same pattern as mousePressed: the circle's proc
	 * method is tried first and triggers a repaint when it returns true, otherwise the event goes
	 * to transEvent.
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		if(ExplorerUIModel.isRunning())
			return;
		boolean b = false;
		if(e.getSource() instanceof Circle){
			Circle c = (Circle)e.getSource();
			b = c.procMouseDragged(e);
			if(b){
				c.repaint();
			}
		}
		if(!b){
			Circle c = (Circle)e.getSource();
			c.transEvent(e);
		}
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		if(ExplorerUIModel.isRunning())
			return;
		boolean b = false;
		if(e.getSource() instanceof Circle){
			Circle c = (Circle)e.getSource();
			b = c.procMouseMoved(e);
			if(b){
				c.repaint();
			}
		}
		if(!b){
			Circle c = (Circle)e.getSource();
			c.transEvent(e);
		}
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		if(ExplorerUIModel.isRunning())
			return;
		boolean b = false;
		if(e.getSource() instanceof Circle){
			Circle c = (Circle)e.getSource();
			b = c.procMouseWheelMoved(e);
			if(b){
				c.repaint();
			}
		}
		if(!b){
			Circle c = (Circle)e.getSource();
			c.transEvent(e);
		}
	}

}
