/*
 * Holds the state of a picture animator. The constructor takes default colors from UIAdapterUtil
 * and, given a stream, parses it into timeline control entries and raw picture bytes. Other fields
 * (title, background images, attach info, tween objects, worker, hover and exit flags, popup,
 * current picture index, default image) are filled through setters by the view and its controller.
 * The byte arrays stay undecoded here, and getImageCache exposes a mutable map where decoded
 * frames are stored by picture index.
 */
package com.dordenia.framework.desktop.widget.model;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.TweenManager;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.animation.AnimatorUpdateManager;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPopupMenu;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;

public class OPicAnimatorModel {
	private Logger logger = OriLog.getLogger(OPicAnimatorModel.class); 
	
	private List<ControlModel> ctrData;
	private String title;
	/**
	 * One byte array per picture named in the header, in header order.
	 */
	private byte[][] allPic;
	private List<BufferedImage> bgImgs;
	private Map<String,Object> attachInfo;
	
	private UIAdapterUtil uIAdapterUtil;
	private Color foreColor;
	private Color backColor;
	private Color compColor;
    private boolean isAutoAmination;
    private boolean hover = false;
    private SwingWorker worker;
    private Timeline timeLine;
    private TweenManager tweenManager;
    private AnimatorUpdateManager animator;
    private boolean isExited;
    private JPopupMenu popup;
    /**
     * Current frame position, set from the tweened value after truncation to int.
     */
    private int picIndex;
    private BufferedImage defaultImage;
    private Map<Integer, BufferedImage> imageCache;
    
    /**
     * With a null stream nothing is parsed, so ctrData and allPic stay null.
     */
    public OPicAnimatorModel(InputStream file){
    	uIAdapterUtil = UIAdapterUtil.getInstance();
    	backColor=uIAdapterUtil.getGlobalColor("DEEP_BLUE");
    	foreColor=uIAdapterUtil.getGlobalColor("WHITE");
    	compColor=uIAdapterUtil.getGlobalColor("WHITE_PER4");
    	attachInfo = new HashMap<String, Object>();
    	imageCache = new HashMap<Integer, BufferedImage>();
    	if(file != null)
    		parseData(file);
    }
    
    public byte[][] getAllPic(){
    	return allPic;
    }
    
    
    @Deprecated
    public void clearBytePic(int index){
    	// Out-of-range indexes are ignored; allPic must already be non-null.
    	if(allPic.length>index && index>=0){
    		allPic[index]=null;
    	}
    }
    
	public List<ControlModel>  getCtrData() {
		return ctrData;
	}

	public List<BufferedImage>  getBgPic(){
		return bgImgs;
	}
	
	public void addBgPic(BufferedImage bgImg){
		// Created on first add, so getBgPic returns null until a background is added.
		if(bgImgs ==null){
			bgImgs = new ArrayList<BufferedImage>();
		}
		bgImgs.add(bgImg);
		
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Map<String,Object> getAttachInfo() {
		return attachInfo;
	}
	
	public void addAttachInfo(String key, Object val) {
		attachInfo.put(key, val);
	}

	/***
	 * 参数： 头部信息长度
	 *  头部  结束序号-持续时间-延迟,结束序号-持续时间-延迟
	 * 　@ 
	 *  图片信息  名称-大小,名称-大小
	 *  之后依次为各图片数据
	 * @param file
	 */
	private void parseData(InputStream file) {	
		ctrData = new ArrayList<ControlModel>();
		checkOutData(file);
	}
	/**
	 * Stream layout: a header length, the header text, then each picture's bytes back to back. A
	 * length of -1 falls back to " @ ", whose control part " " fails Integer.parseInt, so the
	 * catch logs it with ctrData empty and allPic null.
	 */
	private void checkOutData(InputStream file){
		try{
			//取头长度信息
			int headLen = OFileTool.readInt(file);	//获取头部记录长度
			String headContent=" @ ";
			if(headLen != -1){
				headContent = OFileTool.readString(file, headLen);
			}	
			//解析控制部分
			String [] ctrlInfo = headContent.split("@")[0].split(",");
			for(int i =0; i<ctrlInfo.length;i++){
				String [] tmp = ctrlInfo[i].split("-");
				ControlModel cmodel= new ControlModel(Integer.parseInt(tmp[0]),Integer.parseInt(tmp[1]),Integer.parseInt(tmp[2]));
				ctrData.add(cmodel);
			}
			//解析图片内容
			String [] resInfo = headContent.split("@")[1].split(",");
			// Assigned before reading, so a failure partway leaves earlier entries filled and
			// later ones null.
			allPic = new byte[resInfo.length][];
			for(int i=0; i<resInfo.length;i++){
				String [] picNameAndSize = resInfo[i].split("-");
				// Only the part after the first dash sizes the buffer.
				int size =  Integer.parseInt(picNameAndSize[1]); 
				byte [] bufferImage = new byte[size];
				//流可能分多次返回数据，读满为止
				int offset = 0;
				// A single read may return fewer bytes than asked, so it loops until the buffer is
				// full. At end of stream it stops, leaving the unread tail zero-filled.
				while(offset < size){
					int n = file.read(bufferImage, offset, size - offset);
					if(n < 0){
						break;
					}
					offset += n;
				}
				allPic[i] = bufferImage;
			}
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
	}
	
	public Color getForeColor() {
		return foreColor;
	}

	public void setForeColor(Color foreColor) {
		this.foreColor = foreColor;
	}

	public Color getBackColor() {
		return backColor;
	}

	public void setBackColor(Color backColor) {
		this.backColor = backColor;
	}

	public Color getCompColor() {
		return compColor;
	}

	public void setCompColor(Color compColor) {
		this.compColor = compColor;
	}

	public boolean isAutoAmination() {
		return isAutoAmination;
	}

	public void setIsAutoAmination(boolean isAutoAmination) {
		this.isAutoAmination = isAutoAmination;
	}

	public boolean isHover() {
		return hover;
	}

	public void setHover(boolean hover) {
		this.hover = hover;
	}

	public SwingWorker getWorker() {
		return worker;
	}

	public void setWorker(SwingWorker worker) {
		this.worker = worker;
	}

	public Timeline getTimeLine() {
		return timeLine;
	}

	public void setTimeLine(Timeline timeLine) {
		this.timeLine = timeLine;
	}

	public TweenManager getTweenManager() {
		return tweenManager;
	}

	public void setTweenManager(TweenManager tweenManager) {
		this.tweenManager = tweenManager;
	}

	public AnimatorUpdateManager getAnimator() {
		return animator;
	}

	public void setAnimator(AnimatorUpdateManager animator) {
		this.animator = animator;
	}

	public boolean isExited() {
		return isExited;
	}

	public void setIsExited(boolean isExited) {
		this.isExited = isExited;
	}

	public JPopupMenu getPopup() {
		return popup;
	}

	public void setPopup(JPopupMenu popup) {
		this.popup = popup;
	}

	public int getPicIndex() {
		return picIndex;
	}

	public void setPicIndex(int picIndex) {
		this.picIndex = picIndex;
	}
	
	public BufferedImage getDefaultImage() {
		return defaultImage;
	}

	public void setDefaultImage(BufferedImage defaultImage) {
		this.defaultImage = defaultImage;
	}

	/**
	 * Returns the live map, not a copy; writes by the painter persist across paints.
	 */
	public Map<Integer, BufferedImage> getImageCache(){
		return imageCache;
	}
	
	/**
	 * 内部类,定义附图处理结构
	 *
	 */
	public class ControlModel{
		/**
		 * OPicAnimator tweens the picture index toward endIndex - 1 for this segment.
		 */
		private int endIndex;
		private int duration;
		private int delay;
		public ControlModel(int endIndex, int duration, int delay){
			this.endIndex=endIndex;
			this.duration=duration;
			this.delay=delay;
		}
		public int getDelay() {
			return delay;
		}
		public void setDelay(int delay) {
			this.delay = delay;
		}
		public int getDuration() {
			return duration;
		}
		public void setDuration(int duration) {
			this.duration = duration;
		}
		public int getEndIndex() {
			return endIndex;
		}
		public void setEndIndex(int endIndex) {
			this.endIndex = endIndex;
		}
		
		
		
	}

}
