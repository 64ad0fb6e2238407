/*
 * Builds the channel app's desktop shortcut: an eleven-frame OPicAnimator with title, tip text,
 * app icon and default image, placed by the DESKTOP.CHANNELAPP block. A single
 * ChannelShortCutController receives both its mouse clicks and the shortcut notices.
 * exportResToFile and getAdaptionAbsPath together copy a size-specific animation resource into the
 * temp directory.
 */
package com.dordenia.app.channel.shortcut;

import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.view.OPicAnimator;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.util.OTipPanelManager;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class ChannelShortCut extends OAppShortCutBasePane {

	protected static Logger logger = OriLog.getLogger(ChannelShortCut.class);
	
	private ChannelShortCutController contorller = null;
	
	public ChannelShortCut(){
		// Frames load in order from shortcut_1 to shortcut_11, and imgs.length gives the animator
		// its frame count, so adding a frame means growing the array too.
		Image[] imgs = new Image[11];
		imgs[0] = uIAdapterUtil.getLocalImage("/channel/shortcut/shortcut_1.png");
		imgs[1] = uIAdapterUtil.getLocalImage("/channel/shortcut/shortcut_2.png");
		imgs[2] = uIAdapterUtil.getLocalImage("/channel/shortcut/shortcut_3.png");
		imgs[3] = uIAdapterUtil.getLocalImage("/channel/shortcut/shortcut_4.png");
		imgs[4] = uIAdapterUtil.getLocalImage("/channel/shortcut/shortcut_5.png");
		imgs[5] = uIAdapterUtil.getLocalImage("/channel/shortcut/shortcut_6.png");
		imgs[6] = uIAdapterUtil.getLocalImage("/channel/shortcut/shortcut_7.png");
		imgs[7] = uIAdapterUtil.getLocalImage("/channel/shortcut/shortcut_8.png");
		imgs[8] = uIAdapterUtil.getLocalImage("/channel/shortcut/shortcut_9.png");
		imgs[9] = uIAdapterUtil.getLocalImage("/channel/shortcut/shortcut_10.png");
		imgs[10] = uIAdapterUtil.getLocalImage("/channel/shortcut/shortcut_11.png");
		OPicAnimator channelApp = new OPicAnimator(imgs.length, 1500, 500, imgs);
		
		channelApp.setRepeatModel(OPicAnimator.REPEAT_MODEL.DIRECT);
		channelApp.addAttachInfo("APP_ICON", uIAdapterUtil.getLocalImage("/channel/app/channel.png"));
		// The cast assumes getLocalImage returns a BufferedImage for this resource.
		channelApp.setDefaultImage((BufferedImage) uIAdapterUtil.getLocalImage("/channel/shortcut/channel.png"));
		channelApp.setFont(uIAdapterUtil.getGlobalFont("BODY_FONT"));
		channelApp.setTitle(uIAdapterUtil.getLocalString("Channel_App_Title"));
		channelApp.getTipPanel().setText(uIAdapterUtil.getLocalString("Channel_Desktop_Tip_Channel"));
		OTipPanelManager.getInstance().setListener(channelApp);
		Rectangle rectChannelApp = uIAdapterUtil.getGlobalBlockParams("DESKTOP.CHANNELAPP");
		setCompParams(channelApp, rectChannelApp);
		// 添加各组件到轴应用桌面图标容器中
		addComponents();
		// One controller instance serves as both the mouse listener and the shortcut listener, so
		// clicks and desktopStartNotice reach the same object.
		contorller = new ChannelShortCutController();
		// 事件监听
		channelApp.addMouseListener(contorller);
		addShortCutListener(contorller);
	}
	
	/**
	 * Replaces any earlier temp copy, then streams the resource in 8 KB chunks. The nested finally
	 * closes the input even when closing the output throws.
	 */
	private void exportResToFile() throws IOException{
		//copy animation resource to temp file
		UIAdapterUtil res = UIAdapterUtil.getInstance();
		String sTarget = new File(System.getProperty("java.io.tmpdir"), "channel.oriani").getPath();
		File target = new File(sTarget);
		if(target.exists()){
			target.delete();
		}
		// The DT_ANIMATION_INDEX size picks the image folder; for example, 2 gives
		// res/channel/image/normal/channel/shortcut/channel.oriani.
		String abspath = getAdaptionAbsPath(res.getGlobalBaseSize("DT_ANIMATION_INDEX"), "channel/shortcut/" + "channel.oriani");
		InputStream in = ChannelShortCut.class.getClassLoader().getResourceAsStream(abspath);
		OutputStream out = null;
		try{
			out = new FileOutputStream(target);
			int len = -1;
			byte[] buf = new byte[8192];
			while( (len = in.read(buf)) > 0){
				out.write(buf, 0, len);
			}
		}finally{
			try{
				if(out != null){
					out.close();
				}
			}finally{
				in.close();
			}
		}
	}
	
	
	/**
	 * Index 1 maps to large and 2 to normal. Any other index, including 0 or a negative, maps to
	 * small. relpath is appended unchanged.
	 */
	private String getAdaptionAbsPath(int idx, String relpath){
		String ret = "";
		if(idx == 1){
			ret = "res/channel/image/large/";
		}else if(idx == 2){
			ret = "res/channel/image/normal/";
		}else{
			ret = "res/channel/image/small/";
		}
		return ret + relpath;
	}
	
}
