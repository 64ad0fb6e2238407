/*
 * A Swing panel that plays a picture sequence by tweening its own picture index with the tween
 * engine. init builds the model from the stream, adds a TweenManager and an AnimatorUpdateManager,
 * builds a sequence Timeline with one tween per control entry, and prepares a hover popup that
 * holds an OTipPanel. The engine writes values through setValue, which stores the truncated index
 * and repaints, and OPicAnimatorUI then paints that frame. setAutoStart starts the timeline and
 * the update manager; stop and restart only toggle the update manager.
 */
package com.dordenia.framework.desktop.widget.view;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Linear;

import com.dordenia.framework.base.view.DordeniaBasePanel;
import com.dordenia.framework.desktop.widget.controller.OPicAnimatorContorller;
import com.dordenia.framework.desktop.widget.model.OPicAnimatorModel;
import com.dordenia.framework.desktop.widget.plaf.OPicAnimatorUI;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.animation.AnimatorUpdateManager;
import com.dordenia.framework.widget.animation.SubjectAccessor;
import com.dordenia.framework.widget.animation.SubjectAnimator;
import com.dordenia.framework.widget.basic.OTipPanel;
import com.dordenia.framework.widget.basic.event.ComplexTipListener;
import com.sun.awt.AWTUtilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JWindow;
import javax.swing.SwingWorker;

public class OPicAnimator extends DordeniaBasePanel implements SubjectAnimator, ComplexTipListener{
	private final static String uiClassID = "OPicAnimatorUI";
	private OPicAnimatorModel model;
	private OPicAnimatorContorller contorller;
	private REPEAT_MODEL repeatModel;
	private ActionListener listener;
	private static UIAdapterUtil adapter;
	private OTipPanel tipPane;
    @Override
    public boolean isFocusTraversable() {
        // Always true, so the panel can take keyboard focus.
        return true;
    }
	
	public static enum REPEAT_MODEL {
		DIRECT, YOYO, NONE;
	}

    /**
     * Returns the {@code OPicAnimatorUI} object that renders this component.
     *
     * @return the {@code OPicAnimatorUI} object that renders this component         
     */
    @Override
    public OPicAnimatorUI getUI() {
        // The cast fails with ClassCastException if another kind of UI is installed.
        return (OPicAnimatorUI)ui;
    }

    public void setUI(OPicAnimatorUI ui) {
    	super.setUI(ui);
    }
	@Override
	public String getUIClassID() {
		return uiClassID;
	}
	
	public OPicAnimator(){
		init(null);
	}
	
	public OPicAnimator(InputStream file){
		init(file);
	}
	
	private void init(InputStream file){
		adapter=UIAdapterUtil.getInstance();
		// Runs on every construction; the accessor is registered per class, so later registrations
		// replace earlier ones.
		Tween.registerAccessor(OPicAnimator.class, new SubjectAccessor());
		model= new OPicAnimatorModel(file);
		model.setTweenManager(new TweenManager());
		model.setAnimator(new AnimatorUpdateManager(model.getTweenManager(),16));
		// Set before createAnimation reads it, so setRepeatModel called after construction does
		// not change the built timeline.
		this.repeatModel= REPEAT_MODEL.DIRECT;
        contorller = new OPicAnimatorContorller(model,this);
		
		//创建动画
		createAnimation();
		
		this.setOpaque(false);
		this.addMouseListener(contorller);
		// After the normal show, finds the JWindow that holds the popup, if there is one, and
		// re-shows it as non-opaque. A popup without a JWindow ancestor is left as shown.
		model.setPopup(new JPopupMenu(){
	        @Override
	        public void show(Component invoker, int x, int y){
				super.show(invoker, x, y);
	        	JWindow window = getPWindow(model.getPopup());
	        	if(window!=null){
	        		window.setVisible(false);
	        	    AWTUtilities.setWindowOpaque(window,false);
	        	    window.setVisible(true);
	        	}
	        }
	    });
		model.getPopup().setBorder(null);
		model.getPopup().setOpaque(false);
		model.getPopup().setBorderPainted(false);
		tipPane = new OTipPanel();
		model.getPopup().add(tipPane);
	}
	

	public void startShowPopupThread(){
		// Only creates and stores the worker; nothing here calls execute, so the caller must run
		// it. After a one-second sleep, done() runs on the event thread and shows the popup only
		// if the pointer is still hovering.
		model.setWorker(new SwingWorker<Object,String>(){
			@Override
			protected Object doInBackground() throws Exception {
				Thread.sleep(1000);
				return true;
			}
			@Override
			protected void done(){
				if(model.isHover()){
					// Anchors the popup at a quarter of the width and half of the height.
					model.getPopup().show(OPicAnimator.this,OPicAnimator.this.getWidth()/4,OPicAnimator.this.getHeight()/2);
				}
			}
		});
	}
	
	/**
	 * Walks up the parent chain and returns the first JWindow, or null if none.
	 */
	public JWindow getPWindow(JComponent comp){
		Container container = comp.getParent();
		while(container!=null){
			if(container instanceof javax.swing.JWindow)
				return (JWindow) container;
			container = container.getParent();
		}
		return null;
	}
	
	/**
	 * 创建动画
	 */
	private void createAnimation(){
		model.setTimeLine(Timeline.createSequence());
		for(final OPicAnimatorModel.ControlModel cdata: model.getCtrData()){
			// Each tween moves tween type 0 from its current value to endIndex - 1 after the
			// entry's delay. For example, (5,1000,0) then (10,500,200) runs 0 to 4 over 1000,
			// waits 200, then runs 4 to 9 over 500, in the update manager's time units.
			model.getTimeLine().push(Tween.to(this,0,cdata.getDuration()).delay(cdata.getDelay()).ease(Linear.INOUT).target(cdata.getEndIndex()-1).setCallback(new TweenCallback(){
				@Override
				public void onEvent(int type, BaseTween<?> source) {
				}
			}));
		}
		switch(this.repeatModel){
		case DIRECT:
			// Repeats without end and with zero delay between runs. YOYO alternates forward and
			// reverse; NONE plays the sequence once.
			model.getTimeLine().repeat(Tween.INFINITY, 0);
			break;
		case YOYO:
			model.getTimeLine().repeatYoyo(Tween.INFINITY, 0);
			break;
		case NONE:
			model.getTimeLine().repeat(0, 0);
			break;
		}
	}
	
	public OPicAnimatorModel getModel(){
		return model;
	}
	
	public void setBgImage(String [] bgFilePath){
		for(String path: bgFilePath){
			model.addBgPic((BufferedImage)adapter.getGlobalImage(path));
		}
	}
	
	public Map<String,Object> getAttachInfo(){
		return model.getAttachInfo();
	}
	
	public void addAttachInfo(String key, Object val){
		model.addAttachInfo(key, val);
	}
	
	public void setTitle(String title){
		model.setTitle(title);
	}
	
	public void setDefaultImage(BufferedImage defaultImage){
		model.setDefaultImage(defaultImage);
	}
	
	@Override
	public float getValue() {
		return model.getPicIndex();
	}

	@Override
	public void setValue(float val) {
		// Truncates toward zero, for example 3.7 becomes frame 3.
		model.setPicIndex((int)val);
		this.repaint();
	}
	
	public void setRepeatModel(REPEAT_MODEL rptModel){
		this.repeatModel=rptModel;
	}
	
	public void setAutoStart(){
		model.setIsAutoAmination(true);
		// The timeline must already exist, as built in init, before it is attached to the tween
		// manager.
		model.getTimeLine().start(model.getTweenManager());
		model.getAnimator().start();
	}
	
	public void stop(){
		// The timeline is not killed or reset here; only the update manager halts.
		model.getAnimator().stop();
	}
	
	public void restart(){
		model.getAnimator().start();
	}

	@Override
	public void addActionListener(ActionListener listener) {
		// Keeps a single listener, replacing any earlier one.
		this.listener=listener;
	}

	@Override
	public OTipPanel getTipPanel() {
		return tipPane;
	}

	@Override
	public JPopupMenu getPopupMenu() {
		return model.getPopup();
	}
}
