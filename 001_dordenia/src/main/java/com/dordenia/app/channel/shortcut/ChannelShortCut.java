package com.dordenia.app.channel.shortcut;

import com.dordenia.app.channel.controller.ChannelInitEventCtlr;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.view.OPicAnimator;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.util.OTipPanelManager;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * Desktop shortcut pane for the channel app. It plays an animation from a file copied into the
 * temp directory and passes clicks to a ChannelShortCutController.
 */
public class ChannelShortCut extends OAppShortCutBasePane {
	protected static Logger logger = OriLog.getLogger(ChannelShortCut.class);
	private ChannelShortCutController contorller;

	public ChannelShortCut() {
		try {
			// This must run first, because the FileInputStream below reads the file it writes.
			// Both places build the path from tmpdir and "channel.oriani", so they must stay in step.
			exportResToFile();
			//获取本地化对象
			UIAdapterUtil res = UIAdapterUtil.getInstance();
			// 文件所在的一个临时目录
			String tmpFolder = System.getProperty("java.io.tmpdir");
			// 导出成文件的路径名：目录+文件名
			String sFile = new File(tmpFolder, "channel.oriani").getPath();
			// 根据导出的文件创建动画组件
			OPicAnimator channelApp = new OPicAnimator(new FileInputStream(new File(sFile)));
			// 动画循环模式
			channelApp.setRepeatModel(OPicAnimator.REPEAT_MODEL.DIRECT);
			//指定 键值对
			channelApp.addAttachInfo("APP_ICON", res.getLocalImage("/channel/app/channel.png"));
			//获取字体
			channelApp.setFont(res.getGlobalFont("BODY_FONT"));
			// 获取 本地化字符串
			channelApp.setTitle(res.getLocalString("Channel_App_Title"));
			channelApp.getTipPanel().setText(res.getGlobalString("Desktop_Tip_Channel"));
			//将 动画类 加入到 监听列表中
			OTipPanelManager.getInstance().setListener(channelApp);
			//获取组件的位置和大小
			Rectangle rectChannelApp = res.getGlobalBlockParams("DESKTOP.CHANNELAPP");
			setCompParams(channelApp, rectChannelApp);
			//添加组件
			addComponents();
			// 生成一个控制器
			contorller = new ChannelShortCutController();
			//绑定鼠标 适配器
			channelApp.addMouseListener(contorller);
			// 注册 Channel 初始化完成的监听
			ChannelInitEventCtlr.getInstance().addChannelInitListener(contorller);
		} catch (IOException ex) {
			// On an IOException the controller is never created or registered, so clicks and init
			// events are not handled. The error is logged, not rethrown.
			logger.error(null, ex);
		}
	}

	private void exportResToFile() throws IOException {
		// 获取本地化对象
		UIAdapterUtil res = UIAdapterUtil.getInstance();
		// Any previous copy is deleted so that each construction writes a fresh export.
		String sTarget = new File(System.getProperty("java.io.tmpdir"), "channel.oriani").getPath();
		File target = new File(sTarget);
		if (target.exists())
			target.delete();
		// 获得绝对化路径名
		String abspath = getAdaptionAbsPath(res.getGlobalBaseSize("DT_ANIMATION_INDEX"),"channel/shortcut/channel.oriani");
		// 获取一个资源文件流
		InputStream in = ChannelShortCut.class.getClassLoader().getResourceAsStream(abspath);
		// 文件输出流 绑定到 目标文件路径
		OutputStream out = new FileOutputStream(target);
		//做一个缓存 空间
		byte[] buf = new byte[8192];
		int len;
		// 如果读取的长度大于0，向目标路径写入文件
		while ((len = in.read(buf)) > 0)
			out.write(buf, 0, len);
		out.close();
		in.close();
	}
		// 自适应路径获取
	private String getAdaptionAbsPath(int idx, String relpath) {
		// Index 1 selects large, 2 selects normal, and any other value selects small. For example,
		// index 2 with "channel/shortcut/channel.oriani" gives
		// "res/channel/image/normal/channel/shortcut/channel.oriani".
		String ret = "";
		//判断尺寸索引 切换路径
		if (idx == 1)
			ret = "res/channel/image/large/";
		else if (idx == 2)
			ret = "res/channel/image/normal/";
		else
			ret = "res/channel/image/small/";
		return ret + relpath;
	}
}
