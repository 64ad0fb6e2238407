/*
 * Decides whether first-run channel setup is needed, and manages the single setup frame.
 * checkNeedChannelInit compares the stored app-info record with the stored accounts, creating or
 * completing that record as a side effect. startChannelInit opens the setup frame, or brings an
 * already open one forward; initFrame being non-null marks it as open. doneChannelInit marks setup
 * complete and broadcasts an account refresh so that listeners can rebuild. getInstance shares one
 * instance, though the public constructor allows others.
 */
package com.dordenia.app.channel.controller;

import com.dordenia.app.channel.constant.GUIConstants;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelAppInfo;
import com.dordenia.app.channel.data.util.ChannelMapAdapter;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.channel.view.init.ChannelInitingPane;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Dimension;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChannelAppController extends ChnlControllerAdapter {
	
	private Dimension size ;
	private UIAdapterUtil adapter=UIAdapterUtil.getInstance();
	private ONormalFrame initFrame ;
	private static ChannelAppController inst = null;
	
	public static synchronized ChannelAppController getInstance() {
		if (inst == null) {
			inst = new ChannelAppController();
		}
		return inst;
	}
	
	public ChannelAppController() {
		// The dialog size is the localized base size plus 30 pixels of width and 50 of height.
		size= new Dimension( adapter.getLocalBaseSize("CHANNEL_INIT_DIALOG_WIDTH")+30, adapter.getLocalBaseSize("CHANNEL_INIT_DIALOG_HEIGHT")+50);
	}
	
	/**
	 * Returns true only when the record is not COMPLETEED and no account exists. Example: with no
	 * record and two accounts, it saves a COMPLETEED record and returns false. With no record and
	 * no accounts, it saves a NO_STARTED record and returns true. With an unfinished record and no
	 * accounts, it saves nothing and returns true.
	 */
	public boolean checkNeedChannelInit() {
		boolean ret = false;
		ChannelAppInfo appinfo = ChannelProcessor.queryChnlAppInfo();
		List<ChannelAccount> accounts = ChannelProcessor.queryChnlAccount("QUERY", 
				new ChannelMapAdapter(new HashMap<String, Object>()));
		if (appinfo != null && 
				appinfo.getInfoStatus().equals(ChannelAppInfo.InfoStatus.COMPLETEED)) {
			ret = false;
		} else if (accounts != null && (!accounts.isEmpty())) {
			//之前是未设置状态，但是邮件账户里面已经有了邮箱，即直接默认设置成已经初始化
			if (appinfo == null) {
				appinfo = new ChannelAppInfo();
				appinfo.setCreateTime(new Date());
				appinfo.setCompleteTime(new Date());
				appinfo.setInfoStatus(ChannelAppInfo.InfoStatus.COMPLETEED);
				appinfo.setInfoName("ChannelAppInit");
				appinfo.setDescription("");
				
				// The id from the add call is stored on the object so that it matches the saved
				// record.
				final String id = ChannelProcessor.addChnlAppInfo(appinfo);
				appinfo.setId(id);
			} else {
				//仅仅改变状态
				appinfo.setCompleteTime(new Date());
				appinfo.setInfoStatus(ChannelAppInfo.InfoStatus.COMPLETEED);
				
				ChannelProcessor.amendChnlAppInfo(appinfo);
			}
			
			ret = false;
		} else {
			if (appinfo == null) {
				appinfo = new ChannelAppInfo();
				appinfo.setCreateTime(new Date());
				appinfo.setInfoStatus(ChannelAppInfo.InfoStatus.NO_STARTED);
				appinfo.setInfoName("ChannelAppInit");
				
				final String id = ChannelProcessor.addChnlAppInfo(appinfo);
				appinfo.setId(id);
			}
			
			ret = true;
		}
		
		return ret;
	}
	
	public void startChannelInit() {
		if (initFrame == null) {
			showGlassPane();
		}else
		{
			initFrame.active();
		}
			
	}
	
	private void showGlassPane() {
		initFrame=new ONormalFrame(
				UIAdapterUtil.getInstance().getLocalString("Channel_App_InitFrame_Title"), "ChannelIFrame",false,new boolean[3]);
		initFrame.setSize(size.width, size.height);
		initFrame.setMaximizable(false);
		initFrame.setIconifiable(false);
		ChannelInitingPane initingPane = new ChannelInitingPane(this);
		initFrame.setWorkPane(initingPane);
		initFrame.setFrameIcon(GUIConstants.FRAMEICON_CHANNEL);
		initFrame.open();
		// Clearing initFrame after close lets the next startChannelInit build a fresh frame rather
		// than activating a closed one.
		initFrame.setFrameExecuter(new OBaseFrameExecuter(){

			@Override
			public void doAfterClose() {
				initFrame=null;
			}

			@Override
			public void doBeforeClose() {
				
			}});
	}
	
	/**
	 * Clears the field here as well, so closing from code and closing from the frame leave the
	 * same state.
	 */
	public void hideGlassPane() {
		if(initFrame!=null){
			initFrame.close();
			initFrame=null;
		}
	}

	
	public ONormalFrame getInitFrame() {
		return initFrame;
	}

	/**
	 * Reads the stored record again rather than a cached one, then saves it as complete before the
	 * refresh is broadcast.
	 */
	public void doneChannelInit() {
		ChannelAppInfo appInfo = ChannelProcessor.queryChnlAppInfo();
		appInfo.setInfoStatus(ChannelAppInfo.InfoStatus.COMPLETEED);
		appInfo.setCompleteTime(new Date());
		
		ChannelProcessor.amendChnlAppInfo(appInfo);
		
		//通知更新邮箱Menu及数字
		ChannelAccountRefreshManager.getInstance().notifyChnlAccountRefresh();
	}
}
