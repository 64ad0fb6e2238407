/*
 * Holds the look of a waiting indicator: a tip text, background, border and tip colors, a tip
 * font, and a moving and a still icon. Either constructor sets the tip. When no tip is given, or
 * the given tip is null, it falls back to the global "Global_Wait_Loading" string. The constructor
 * then calls loadImages, which reads the colors and font from the shared UIAdapterUtil instance
 * and fetches both icons from its image store. After construction every value can be read through
 * getters and replaced through setters.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;

import javax.swing.ImageIcon;

public class OWaitingModel {
	private Color colorBackground;
	private Color colorBackgroundBorder;
	private Font fontTip;
	private Color colorTip;
	
	private ImageIcon waitImageDynamic;
	private ImageIcon waitImageStatic;
	
	private String dynamicImageName = "load_dynamic.gif";
	private String staticImageName = "load_static.png";
	
	/**
	 * Lets loadImages fetch the icons only while it is false; it is set to true right after both
	 * loads.
	 */
	private Boolean imageLoaded = false;
	private String tips;

	private UIAdapterUtil adapter;
	
	public OWaitingModel(){
		super();
		tips = UIAdapterUtil.getInstance().getGlobalString("Global_Wait_Loading");
		loadImages();
	}
	
	public OWaitingModel(String tips){
		super();
		if(tips == null){
			this.tips = UIAdapterUtil.getInstance().getGlobalString("Global_Wait_Loading");
		}else{
			this.tips = tips;
		}
		loadImages();
	}
	
	
	
	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	/**
	 * Colors and font are read again on every call, while the icon fetch sits behind imageLoaded.
	 * adapter must be assigned here first because loadImage uses it.
	 */
	private void loadImages() {
		adapter = UIAdapterUtil.getInstance();
		colorBackground = adapter.getGlobalColor("DEEP_BLUE");
		colorBackgroundBorder = adapter.getGlobalColor("WHITE");
		colorTip = adapter.getGlobalColor("WHITE");
		fontTip = adapter.getGlobalFont("SMALL_FONT");
		if (!imageLoaded) {
			waitImageDynamic = this.loadImage(dynamicImageName);
			waitImageStatic = this.loadImage(staticImageName);
			imageLoaded = true;
		}
	}

	/**
	 * Builds the full path by prefixing "/basic/widget/", so "load_static.png" becomes
	 * "/basic/widget/load_static.png". Any exception or error thrown by the lookup or by the
	 * ImageIcon construction ends with a null result instead of reaching the caller.
	 */
	private ImageIcon loadImage(String path){
		Image ret = null;
		
		ImageIcon icon = null;
		try{
			ret = adapter.getGlobalImage("/basic/widget/"+path);
			icon = new ImageIcon(ret);
		}catch(Exception ex){
			
		}catch(Throwable e){
			
		}
		return icon;
	}
	
	public ImageIcon getDynamicImage() {
		return waitImageDynamic;
	}

	public ImageIcon getStaticImage() {
		return waitImageStatic;
	}

	public Color getColorBackground() {
		return colorBackground;
	}

	public void setColorBackground(Color colorBackground) {
		this.colorBackground = colorBackground;
	}

	public Color getColorBackgroundBorder() {
		return colorBackgroundBorder;
	}

	public void setColorBackgroundBorder(Color colorBackgroundBorder) {
		this.colorBackgroundBorder = colorBackgroundBorder;
	}

	public Color getColorTip() {
		return colorTip;
	}

	public void setColorTip(Color colorTip) {
		this.colorTip = colorTip;
	}

	public Font getFontTip() {
		return fontTip;
	}

	public void setFontTip(Font fontTip) {
		this.fontTip = fontTip;
	}

	public void setWaitImageDynamic(ImageIcon waitImageDynamic) {
		this.waitImageDynamic = waitImageDynamic;
	}

	public void setWaitImageStatic(ImageIcon waitImageStatic) {
		this.waitImageStatic = waitImageStatic;
	}
	
}
