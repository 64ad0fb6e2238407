/*
 * Static helpers for the time-period setting window. Two process-wide maps cache components and
 * other objects by string key, and a CardLayout-driven main panel switches between named pages.
 * Factory methods build labels, text fields and separator lines using the global fonts and colors.
 * The main panel must be registered under TP_MAIN_PANEL, and its CardLayout under "cardlayout",
 * before addPageToTPPanel or showTP is called, because both lookups return null otherwise.
 */
package com.dordenia.app.explorer.percept.apputil;

import com.dordenia.app.explorer.percept.setting.TPDetailPanel;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.util.LocalResCache;
import com.dordenia.sysplat.common.tool.base64.Base64;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.CardLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolTip;

public class SettingUtil {
	
	/**
	 * Shared by every caller for the life of the class; an entry stays until it is put again under
	 * the same key.
	 */
	private static Map<String,JComponent> compCache=new HashMap<String,JComponent>();
	private static Map<String,Object> objCache=new HashMap<String,Object>();
	
	public static int getPageContentWidth() {
		return UIAdapterUtil.getInstance().getLocalBaseSize("TP_PAGE_WIDTH");
	}
	
	public static void putCompToCache(String id,JComponent comp){
		compCache.put(id, comp);
	}
	public static void putObjectToCache(String id,Object obj){
		objCache.put(id, obj);
	}
	public static JComponent getCompFromCache(String id){
		return compCache.get(id);
	}
	public static Object getObjectFromCache(String id){
		return objCache.get(id);
	}
	
	public static void addPageToTPPanel(JPanel panel,String pageId){
		getOriTPPanel().add(panel, pageId);
	}
	
	public static boolean checkCanEndTimePeriod(){
		List<OBaseFrame> allFrames=FrameManager.getInstance().getAllFrames();
		// Ending is allowed only when exactly one frame is open; a null list or any other count
		// refuses.
		if(allFrames!=null&&allFrames.size()==1){
			return true;
		}
		return false;
	}
	
	public static String formatDate(Date date){
		// HH gives hours 0 to 23, unlike the kk pattern in ExplorerUtil.dateToString.
		return OriDate.formatDate(date, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 显示“设置时间段”窗口的各个面板
	 * @param pageId 各面板的标示
	 */
	public static void showTP(String pageId){
		// pageId must match the name given when the page was added with addPageToTPPanel.
		getLayoutManager().show(getOriTPPanel(), pageId);
	}
	
	/**
	 * 得到“设置时间段”面板的Cardlayout
	 * @return
	 */
	public static CardLayout getLayoutManager(){
		if(objCache.containsKey("cardlayout")){
			return (CardLayout)objCache.get("cardlayout");
		}
		return null;
	}
	
	/**
	 * 最主要的“设置时间段”的面板，使用CardLayout，变换各个子面板
	 * @return
	 */
	public static JPanel getOriTPPanel(){
		String id=OriExplorerConstant.TP_MAIN_PANEL;
		if(compCache.containsKey(id)) return (JPanel)compCache.get(id);
		return null;
	}
	
	/**
	 * 精细调整闹钟时，脏左边的回调（左边隐藏面板值发生改变时，右边桌面显示用到）
	 * @return
	 */
	public static TPDetailPanel getTPDetailPanel(){
		String id=OriExplorerConstant.TP_DETAIL_PANEL;
		if(compCache.containsKey(id)) return (TPDetailPanel)compCache.get(id);
		return null;
	}
	
	/**
	 * 构造一个label(用来表示标题等说明执行文字内容。)
	 * @param text 名字
	 * @return 这个label
	 */
	public static JLabel createLabelDesc(String text){
		final JLabel label=new JLabel();
		label.setText(text);
		label.setFont(UIAdapterUtil.getInstance().
				getGlobalFont("DESCRIPTION_FONT"));
		label.setHorizontalAlignment(JLabel.RIGHT);
		return label;
	}
	
	public static JLabel createLabelLeftAlign(String text){
		final JLabel label = new JLabel(){
			public JToolTip createToolTip(){
				return LocalResCache.getInstance().getTip();
			}
			public Point getToolTipLocation(MouseEvent e){
				Point mpt = e.getPoint();
				// Places the tooltip 22 pixels below the mouse point.
				return new Point(mpt.x, mpt.y+22);
			}
		};
		
		label.setText(text);
		label.setFont(UIAdapterUtil.getInstance().
				getGlobalFont("DESCRIPTION_FONT"));
		label.setHorizontalAlignment(JLabel.LEFT);
		return label;
	}
	
	/**
	 * 构造一个text对象
	 * @param caption 说明内容
	 * @return 这个text对象
	 */
	public static OTextField createTextField(String caption){
		final OTextField text=new OTextField();
		text.setCaption(caption);
		return text;
	}
	
	/**
	 * 在指定面板的指定坐标处，添加一条浅灰色的线
	 * @param parent 面板
	 * @param x 横坐标
	 * @param y 纵坐标
	 */
	public static void addLine(JComponent parent,int x,int y){
		JPanel panel=new JPanel();
		panel.setBackground(UIAdapterUtil.getInstance().getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
		// A 1-pixel-high strip as wide as the page content serves as the line; setBounds positions
		// it only when parent has no layout manager.
		panel.setBounds(x, y, SettingUtil.getPageContentWidth(), 1);
		parent.add(panel);
	}
	
	public static String translateBase64(String name){
		// The appended slash and every +, / and = become g, then everything is lower-cased: the
		// encoded text "Ab+/=" gives "abgggg".
		String ret=Base64.encode(name)+"/";
		ret = ret.replaceAll("[\\+/=]", "g").toLowerCase();
		return ret;
	}
	
	
	
	public static OAppFrame getSettingFrame(JComponent comp){
		OBaseFrame frame=FrameUtil.getParentFrame(comp);
		// A parent frame that is not an OAppFrame makes the cast throw ClassCastException.
		if(frame!=null) return (OAppFrame)frame;
		return null;
	}
}
