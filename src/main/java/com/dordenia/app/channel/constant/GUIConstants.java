/*
 * Interface constants, each computed once when the interface is first loaded: cursors, the default
 * font, fixed sizes, and layout sizes taken from the screen at that moment. Because they are
 * static, later resolution changes are not reflected. The frame icon and feedback tip come from
 * UIAdapterUtil's local resources.
 */
package com.dordenia.app.channel.constant;

import com.dordenia.app.channel.util.ChannelResUtil;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.ImageIcon;

/**
 * Screen-derived sizes truncate toward zero; for example, on a 1920×1080 screen menu_spacing is
 * 192, msg_spacing is 211, msg_content_spacing is 1497, msgComwidth is 1497−332=1165, and
 * msgComheight is 780.
 */
public interface GUIConstants {

	Cursor HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);

	Cursor DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);

	Cursor TEXT_CURSOR = new Cursor(Cursor.TEXT_CURSOR);

	int DEFAULT_FONT_SIZE = 16;

	/**
	 * Takes whatever ChannelResUtil.SMALL_FONT holds when this interface loads. DEFAULT_FONT_SIZE
	 * is a separate number and does not set this font's size.
	 */
	Font DEFAULT_FONT = ChannelResUtil.SMALL_FONT;
	
	int CORNERRADIUS = 10;
	
	// 居中窗口坐标
	public final static Point CENTER_POINT = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();

	// aop中作为frame帧的宽度
	int app_width = UIAdapterUtil.getInstance().screenWidth;

	// aop中作为frame帧的高度
	int app_height = UIAdapterUtil.getInstance().screenHeight - UIAdapterUtil.getInstance().getGlobalBaseSize("TASKBAR_HEIGHT");

	/**
	 * 聊天图片的宽
	 */
	int imgperw = 80;

	/**
	 * 聊天图片的高
	 */
	int imgperh = 60;

	/**
	 * 顶部工具菜单图片按钮之间的间隔
	 */
	int menu_spacing = (int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() * 0.1);

	/**
	 * 联系人列表Panel 和 聊天消息Panel 之间的间隔
	 */
	int msg_spacing = (int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() * 0.11);

	/**
	 * 聊天消息Panel宽度
	 */
	int msg_content_spacing = (int) (Toolkit.getDefaultToolkit().getScreenSize().getWidth() * 0.78);
	/**
	 * 聊天信息编辑框的宽度
	 */
	int msgComwidth = msg_content_spacing - 160 - 120 - 52;
	/**
	 * 聊天信息编辑框的高度
	 */
	int msgComheight = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight() - 300;

	// 意见反馈提示
	String FeedbackTip = UIAdapterUtil.getInstance().getLocalString("Channel_Feedback_Tip");

	/**
	 * Same text as the ChannelIFrame class name and as the key ChannelNativeCache stores the frame
	 * under.
	 */
	String ChnlAppFrameClass = "ChannelIFrame";

	/**
	 * 聊天框左上角图标+标题栏图标
	 */
	ImageIcon FRAMEICON_CHANNEL = new ImageIcon(UIAdapterUtil.getInstance().getLocalImage("/channel/app/channel.png"));

}
