/*
 * Builds the animated desktop shortcut for the channel app and connects its click and desktop
 * events to a ChannelShortCutController. The constructor first copies the size-specific animation
 * resource from the classpath into the system temp folder, then opens that copy as the animator's
 * input, so the export must run before the file is read. Icons, font, title and tip text come from
 * the shared adapter utility, and the bounds come from the global layout block for the channel
 * app.
 */
package com.dordenia.app.channel.shortcut;

import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.view.OPicAnimator;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.util.OTipPanelManager;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class ChannelShortCut extends OAppShortCutBasePane{

	/**
	 * Shared by all instances; here it only logs an IOException thrown during construction.
	 */
	protected static Logger logger = OriLog.getLogger(ChannelShortCut.class);
	
	private ChannelShortCutController contorller;
	
	public ChannelShortCut(){
		try{
			// Writes channel.oriani into the temp folder; the path built below must name the same
			// file, or the animator would read an old copy or no file at all.
			exportResToFile();
			String tmpFolder = System.getProperty("java.io.tmpdir");
			String sFile = new File(tmpFolder, "channel.oriani").getPath();
			OPicAnimator channelApp = new OPicAnimator(new FileInputStream(new File(sFile)));
			channelApp.setRepeatModel(OPicAnimator.REPEAT_MODEL.DIRECT);
			channelApp.addAttachInfo("APP_ICON", uIAdapterUtil.getLocalImage("/channel/app/channel.png"));
			channelApp.setDefaultImage((BufferedImage) uIAdapterUtil.getLocalImage("/channel/shortcut/channel.png"));
			channelApp.setFont(uIAdapterUtil.getGlobalFont("BODY_FONT"));
			channelApp.setTitle(uIAdapterUtil.getLocalString("Channel_App_Title"));
			channelApp.getTipPanel().setText(uIAdapterUtil.getLocalString("Channel_Desktop_Tip_Channel"));
			OTipPanelManager.getInstance().setListener(channelApp);
			Rectangle rectChannelApp = uIAdapterUtil.getGlobalBlockParams("DESKTOP.CHANNELAPP");
			setCompParams(channelApp, rectChannelApp);
			addComponents();
			contorller = new ChannelShortCutController();
			// The same controller receives mouse clicks and shortcut notices from the desktop.
			channelApp.addMouseListener(contorller);
			addShortCutListener(contorller);
		}catch(IOException ex){
			// After an IOException the remaining setup is skipped, so the animator is neither
			// placed nor added and the controller field stays null.
			logger.error(null, ex);
		}
	}
	
	/**
	 * Copies the animation resource matching the screen size into the temp folder.
	 */
	private void exportResToFile() throws IOException {
		UIAdapterUtil res = UIAdapterUtil.getInstance();
		String sTarget = new File(System.getProperty("java.io.tmpdir"), "channel.oriani").getPath();
		File target = new File(sTarget);
		// A copy left by an earlier run is removed before the new one is written.
		if(target.exists()){
			target.delete();
		}
		String abspath = getAdaptionAbsPath(res.getGlobalBaseSize("DT_ANIMATION_INDEX"),
				"channel/shortcut/channel.oriani");
		InputStream in = ChannelShortCut.class.getClassLoader().getResourceAsStream(abspath);
		OutputStream out = null;
		try{
			out = new FileOutputStream(target);
			byte[] buf = new byte[8192];
			int len;
			// read returns -1 at the end of the stream, which ends the loop; each chunk holds at
			// most 8192 bytes.
			while((len = in.read(buf)) > 0){
				out.write(buf, 0, len);
			}
		}finally{
			// The nested finally closes the input stream even when closing the output stream
			// throws.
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
	 * Resolves the resource path for the given size index (1 large, 2 normal, otherwise small).
	 */
	private String getAdaptionAbsPath(int idx, String relpath){
		// Example: idx 2 with "channel/shortcut/channel.oriani" gives
		// "res/channel/image/normal/channel/shortcut/channel.oriani"; any value other than 1 or 2,
		// including 0 or a negative number, selects the small folder.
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
