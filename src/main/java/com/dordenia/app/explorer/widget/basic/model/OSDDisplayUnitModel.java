/*
 * Holds drawing settings for a display unit: font, colours, border and corner sizes, spacing,
 * component height, a caption, and five icon images loaded from "/channel/" resources. It also
 * keeps a current OInnerBlock and a list of change listeners. setFont is the only setter that
 * fires a change event; the others just store values. The image-size getters read the mail and add
 * images, so those two must have loaded.
 */
package com.dordenia.app.explorer.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.data.ChannelType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.image.BufferedImage;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class OSDDisplayUnitModel {
	private Font font;
	private Color backgroundcolor;
	private Color borderColor;
	private OInnerBlock innerBlock;
	/**
	 * Created on the first fire and reused for every later notification.
	 */
	private transient ChangeEvent changeEvent;
	private EventListenerList listenerList;
	private int space;
	private int borderSize;
	private int cornersize;
	private Color txtColor;
	private UIAdapterUtil uIAdapterUtil;
	private BufferedImage mailimg;
	private BufferedImage qqimg;
	private BufferedImage weiboimg;
	private BufferedImage questionimg;
	private BufferedImage addimg;
	private String caption;
	private int compHeight;
	
	/**
	 * Fixed at 200 and returned by getShowTextMaxWidth.
	 */
	public static final int showTextMaxWidth=200;
	
	
	public OSDDisplayUnitModel(){
	    this.uIAdapterUtil=UIAdapterUtil.getInstance();
		this.font=uIAdapterUtil.getGlobalFont("SMALL_FONT");
		this.backgroundcolor=uIAdapterUtil.getGlobalColor("WHITE");
		this.txtColor=uIAdapterUtil.getGlobalColor("TEXT_DEEP_GRAY");
		this.cornersize=uIAdapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");
		this.borderSize=uIAdapterUtil.getGlobalBaseSize("COMP_BORDER_SIZE");
		this.space=uIAdapterUtil.getGlobalBaseSize("SPACING");
		this.borderColor=uIAdapterUtil.getGlobalColor("DEEP_BLUE");
		this.compHeight=uIAdapterUtil.getGlobalBaseSize("COMP_HEIGHT");
		this.changeEvent = null;

		// Each loaded image is cast to BufferedImage, so the loader must return that type for
		// these paths or construction throws ClassCastException.
		this.mailimg=(BufferedImage) uIAdapterUtil.getLocalImage("/channel/mail.png");
		this.weiboimg=(BufferedImage) uIAdapterUtil.getLocalImage("/channel/weibo.png");
		this.qqimg=(BufferedImage)uIAdapterUtil.getLocalImage("/channel/qq.png");
		this.questionimg=(BufferedImage)uIAdapterUtil.getLocalImage("/channel/question.png");
		this.addimg=(BufferedImage)uIAdapterUtil.getLocalImage("/channel/add.png");
		
		this.listenerList = new EventListenerList();
		this.caption = "";
	}
	
	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getCaption() {
		return caption;
	}

	public BufferedImage getAddimg() {
		return addimg;
	}
	
	public BufferedImage getQuestionimg() {
		return questionimg;
	}
	
	
	public BufferedImage getMailimg() {
		return mailimg;
	}
	public BufferedImage getQQimg() {
		return qqimg;
	}
	public BufferedImage getWeiboimg() {
		return weiboimg;
	}

	public Color getTxtColor() {
		return txtColor;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public int getCornersize() {
		return cornersize;
	}

	public int getBorderSize() {
		return borderSize;
	}

	public int getSpace() {
		return space;
	}

	/**
	 * The component is passed as the ImageObserver.
	 */
	public int getImgWidth(Component comp){
		return mailimg.getWidth(comp);
	}
	
	public int getImgHeight(Component comp){
		return mailimg.getHeight(comp);
	}
	
	public int getAddImgWidth(Component comp){
		return addimg.getWidth(comp);
	}
	
	public int getAddImgHeight(Component comp){
		return addimg.getHeight(comp);
	}
	
	public Color getBackgroundcolor() {
		return backgroundcolor;
	}

	public void setBackgroundcolor(Color backgroundcolor) {
		this.backgroundcolor = backgroundcolor;
	}

	public Font getFont() {
		return font;
	}

	/**
	 * The only setter here that notifies change listeners.
	 */
	public void setFont(Font font) {
		this.font = font;
		this.fireStateChanged();
	}
	
	/**
	 * Builds a new block from the arguments but does not store it; call setInnerBlock to keep it.
	 */
	public OInnerBlock createObject(String text,int blockWidth,ChannelType channelType,OInnerBlock.INNERBLOCKTYPE type){
		return new OInnerBlock(text, blockWidth, channelType, type);
	}
	

	public void addChangeListener(ChangeListener l){
		this.listenerList.add(ChangeListener.class, l);
	}
	
	public void removeChangeListener(ChangeListener l){
		this.listenerList.remove(ChangeListener.class, l);
	}
	
	public ChangeListener[] getChangeListeners(){
		return this.listenerList.getListeners(ChangeListener.class);
	}
	
	/**
	 * EventListenerList keeps a flat array of (class, listener) pairs, so the loop steps by two
	 * from the end and notifies the most recently added listener first. With two listeners, the
	 * array length is 4, so i is 2 and then 0.
	 */
	protected void fireStateChanged(){
		Object[] listeners=this.listenerList.getListenerList();
		for(int i=listeners.length-2;i>=0;i-=2){
			if(listeners[i]==ChangeListener.class){
				if(this.changeEvent==null){
					this.changeEvent=new ChangeEvent(this);
				}
				((ChangeListener)listeners[i+1]).stateChanged(this.changeEvent);			
			}
		}
	}

	public OInnerBlock getInnerBlock() {
		return innerBlock;
	}

	public void setInnerBlock(OInnerBlock innerBlock) {
		this.innerBlock = innerBlock;
	}
	public int getCompHeight() {
		return compHeight;
	}
	/**
	 * Only stored; setting it does not fire a change event.
	 */
	public void setCompHeight(int compHeight) {
		this.compHeight = compHeight;
	}
	
	public int getShowTextMaxWidth(){
		return showTextMaxWidth;
	}

}
