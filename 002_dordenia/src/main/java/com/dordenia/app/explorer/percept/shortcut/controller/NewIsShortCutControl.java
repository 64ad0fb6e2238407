/*
 * Shows a popup menu above a desktop shortcut when it is clicked, with one entry that creates a
 * new item and one row for each group of recently created items read from ExplorerCache. Picking
 * the create entry opens a path-selection window. When a path is chosen, the formats allowed at
 * that path decide the file type, and a create message is sent to the OriExplorer application.
 * Picking a recent row decodes the ids and time-period ids stored in the row's name and sends an
 * open message to the same application. The menu and the path window are kept in fields: a click
 * rebuilds the menu, and actionPerformed reads the menu and replaces the window.
 */
package com.dordenia.app.explorer.percept.shortcut.controller;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.percept.shortcut.NewIsShortcut;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowListener;
import com.dordenia.app.explorer.widget.iseditor.filter.OPathSelectorFilterNewisImpl;
import com.dordenia.app.explorer.widget.iseditor.filter.OPipsTreeFilterNewisImpl;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutEvent;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutListener;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Explorershortcut-Newispart的controller
 */
public class NewIsShortCutControl extends OAppShortCutBasePaneController implements ODesktopShortcutListener {
	/**
	 * The shortcut component taken from NewIsShortcut; it gets the wait cursor, and the menu is
	 * placed relative to its size and screen position.
	 */
	private JComponent comp;
	/**
	 * Rebuilt by createPopupMenu on each click that shows the menu; actionPerformed changes its
	 * cursor and visibility, so it must already exist when an item is chosen.
	 */
	private OPopupMenu menu;
	private String path;
	/**
	 * The preferred editor type: it is the first entry in the tree filter list and the first
	 * format tested after a path is picked.
	 */
	private String fileType = "html";
	/**
	 * The most recently opened path window; while it is open, a shortcut click brings it to the
	 * front instead of showing the menu.
	 */
	private OPipsSelectFilesWindow fileWin;
	private UIAdapterUtil uIAdapterUtil;

	protected static Logger log = OriLog.getLogger(NewIsShortCutControl.class);

	public NewIsShortCutControl(NewIsShortcut comp) {
		this.comp = comp.getShortcut();
		uIAdapterUtil = UIAdapterUtil.getInstance();
	}

	/**
	 * newis点击事件处理
	 */
	public void clickODesktopShortcut(ODesktopShortcutEvent odse)
	{
		log.info(" Explorershortcut(NewIs) is clicked");

		// All UI work is posted to the Swing event thread with invokeLater, so the listener
		// returns at once.
		Runnable runnable = new Runnable() {

			public void run() {
				try {
					boolean enabled = false;

					// If the path window is open, activeAllFrame activates it and returns true,
					// and the menu is skipped.
					enabled = (!activeAllFrame()) ? true : false;

					if (enabled) {
					comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

						// 初始化缓存数据
						ExplorerCache.getInstance();

						// 创建弹出menu
						createPopupMenu();
						int x = 0;
						int y = 0;
						// The menu is shifted left by a quarter of the width it has beyond the
						// shortcut and raised by its full height, so it sits above the shortcut;
						// for a 200 px menu, a 40 px shortcut and a 120 px height, x = -40 and y =
						// -120.
						x = 0- (menu.getPreferredSize().width - comp.getWidth())/4 ;
						y = (int)-menu.getPreferredSize().getHeight();
						// 设置背景图箭头的位置
						int bgimgx = (menu.getPreferredSize().width - comp.getWidth())/4 + comp.getWidth()/2 -menu.getModel().getSpace()*2;
						menu.getModel().setBgImgX(bgimgx);
						//显示出弹出menu
						menu.show(SwingUtilities.getWindowAncestor(comp), comp.getLocationOnScreen().x+ x, comp.getLocationOnScreen().y + y);

					comp.setCursor(null);
					}
				} catch (Exception e) {
					log.error(OriLog.logStack(e));
				}
			}

		};

		SwingUtilities.invokeLater(runnable);

	}

	/**
	 * 激活所有window窗口
	 * 
	 * @return 是否有窗口被激活
	 */
	private boolean activeAllFrame() {
		// Only the path window is checked, so this returns whatever activeFrame returns for it.
		return activeFrame(fileWin);
	}

	/**
	 * 激活frame
	 * 
	 * @param frame 要激活的frame
	 * @return frame存在且未关闭时返回true
	 */
	private boolean activeFrame(OBaseFrame frame) {
		// A null or closed frame gives false with no side effect; otherwise the frame is activated
		// and true is returned.
		if (null != frame && !frame.isClosed()) {
			frame.active();

			return true;
		} else {
			return false;
		}
	}

	/**
	 * 创建PopupMenu
	 */
	private void createPopupMenu() {
		String iconpath = "explorer/shortcut/menu/";
		log.info("createPopupMenu");
		// Menu width and height come from localized size keys; the width is also the text limit
		// for recent rows.
		int width = uIAdapterUtil.getLocalBaseSize("MENU_NEWIS_WIDTH");
		int height = uIAdapterUtil.getLocalBaseSize("MENU_NEWIS_HEIGHT");

		menu = new OPopupMenu();
		menu.setBounds(new Rectangle(width, height));
		Image ima = uIAdapterUtil.getLocalImage(iconpath+"popbg.png");
		menu.getModel().setBgImg((BufferedImage) ima);

		// 创建newis按钮
		OMenuItem newis = new OMenuItem(uIAdapterUtil.getLocalString("Pips_NewIs_NewIs"));
		Image normalImg = uIAdapterUtil.getLocalImage(iconpath+"newis_blue.png");
		Image hoverImg = uIAdapterUtil.getLocalImage(iconpath+"newis_white.png");

		newis.getCmodel().setGlobalFont(uIAdapterUtil.getGlobalFont("SMALL_TITLE_FONT"));
		newis.setIcon(new ImageIcon(normalImg));
		newis.getCmodel().setHoverIcon(new ImageIcon(hoverImg));
		newis.getCmodel().setTxtNormalColor(uIAdapterUtil.getLocalColor("DESKTOP_IMPORT_MENUITEM"));
		newis.getCmodel().setIconTxtSpace(uIAdapterUtil.getGlobalBaseSize("SPACING")*2);

		// The "NewIs" command sends this item's clicks to the first branch of actionPerformed.
		newis.setActionCommand("NewIs");
		newis.addActionListener(this);

		// 创建历史InfoSnippet部份
		JPanel lastUse = new JPanel();
		lastUse.setVisible(true);
		lastUse.setOpaque(false);

		// With a null layout the icon and label need the explicit bounds set below.
		lastUse.setLayout(null);
		lastUse.setPreferredSize(new Dimension(width, 30));
		JLabel lastUseicon = new JLabel(new ImageIcon(uIAdapterUtil.getLocalImage(iconpath+"lastnew.png")));
		lastUseicon.setVisible(true);
		lastUseicon.setBounds(uIAdapterUtil.getGlobalBaseSize("SPACING"), uIAdapterUtil.getGlobalBaseSize("SPACING"), lastUseicon.getIcon().getIconWidth(), lastUseicon.getIcon().getIconHeight());
		lastUse.add(lastUseicon);
		JLabel openis = new JLabel(uIAdapterUtil.getLocalString("Pips_NewIs_LastCreateIS"));
		openis.setVisible(true);
		openis.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		openis.setForeground(uIAdapterUtil.getGlobalColor("BLACK_PER5"));
		// SPACING/3 is integer division, so with SPACING 10 the label top is 10/3 - 1 = 2;
		// Math.floor has no effect on an int.
		openis.setBounds(lastUseicon.getIcon().getIconWidth() + uIAdapterUtil.getGlobalBaseSize("SPACING")*3,(int)Math.floor(uIAdapterUtil.getGlobalBaseSize("SPACING")/3-1), 150, 30);
		lastUse.add(openis);

		// 分割线
		JPanel line = new JPanel();
		line.setPreferredSize(new Dimension(width, 1));
		line.setBackground(uIAdapterUtil.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));

		menu.add(newis);
		menu.add(line);
		menu.add(lastUse);

		// 获得最近使用缓存
		log.info("get lastnewiscache");
		// Groups are read with get(i) for i from 0 to size-1, so only keys in that range are
		// shown, and a missing key gives a null group that the check below skips.
		Map<Integer, ArrayList<IsView>> lastnewiscache = ExplorerCache.getLastnewis();

		if (null != lastnewiscache && !lastnewiscache.isEmpty()) {
			log.info("lastnewiscache is not empty,init MenuItems");
			ArrayList<IsView> isViews = null;
			String showtext = "";
			String ids = "";
			String tpids = "";
			IsView isView = null;
			OMenuItem openItem = null;
			String dformat = "";
			String toolName = "";
			Image fileicon = null;
			Object infocatpath  =null;
			boolean otherType = false;

			// 创建行,填上信息
			for (int i = 0; i < lastnewiscache.size(); i++) {
				isViews = lastnewiscache.get(i);
				ids = "";
				tpids = "";
				showtext = "";

				// A row is built only for a non-empty group whose first view has a field map; that
				// first view supplies the title, category and format.
				if (null != isViews && !isViews.isEmpty() && null != isViews.get(0) && null != isViews.get(0).getViewfields()) {
					// JSONObject.NULL is excluded as well as Java null, so a JSON null title
					// leaves the text empty.
					if (null != isViews.get(0).getViewfields().get("localtitle") && isViews.get(0).getViewfields().get("localtitle") != JSONObject.NULL) {
						showtext = (String) isViews.get(0).getViewfields().get("localtitle");
					}

					// 把同一组的Newis放在同一行
					Iterator<IsView> it = isViews.iterator();

					// Each view adds its id (or nothing if the id is null or empty) and then a
					// comma, which keeps ids and tpids aligned by position; ids "a", "", "c" give
					// "a,,c,".
					while (it.hasNext()) {
						isView = it.next();

						// 为ids、tpids赋值
						if (null != isView.getId() && !isView.getId().isEmpty())
							ids += isView.getId();

						ids += ",";

						if (null != isView.get("timeperiod"))
							tpids += isView.get("timeperiod");

						tpids += ",";
					}

					// 去掉字符串最后一个逗号
					ids = ids.substring(0, ids.lastIndexOf(","));
					tpids = tpids.substring(0, tpids.lastIndexOf(","));

					openItem = new OMenuItem("");
					infocatpath = isViews.get(0).getViewfields().get("infocat");
					 otherType = false; 

					if (infocatpath != null && infocatpath.toString().contains(
							"[2005]")) {
						otherType = true;
					}

					// 获得文件图标
					if (!otherType) {
						dformat = "";

						if (null != isViews.get(0).getViewfields().get("dformat") && isViews.get(0).getViewfields().get("dformat") != JSONObject.NULL) {
							dformat = (String) isViews.get(0).getViewfields().get("dformat");
						}

						// The format name is lowercased and mapped to a tool name, and that tool
						// name is the icon file name under the menu folder.
						toolName = OISEditorTool.getFileTypeByName(dformat.toLowerCase());
						fileicon = uIAdapterUtil.getLocalImage(iconpath+toolName + ".png");
					} else {
						fileicon = uIAdapterUtil.getLocalImage(iconpath+"todolist.png");
					}

					// 创建menu item对象
					openItem.setIcon(new ImageIcon(fileicon));
					openItem.getCmodel().setGlobalFont(uIAdapterUtil.getGlobalFont("SMALL_FONT"));
					openItem.getCmodel().setIconTxtSpace(uIAdapterUtil.getGlobalBaseSize("SPACING")*2);

					// 检查text是否超宽，如果超宽则剪短，拼上"…"
					FontMetrics fmt = openItem.getFontMetrics(openItem.getFont());
					String temp = "";

					// Titles wider than the menu, measured with the item's own font, are shortened
					// by fetchString.
					if (fmt.stringWidth(showtext) > menu.getWidth()) {
						temp = fetchString(showtext, menu.getWidth(), fmt);
						openItem.setText(temp);
					} else {
						openItem.setText(showtext);
					}

					// 把isid放进menuitem
					openItem.setName(ids + ":" + tpids);

					// 添加打开isviewer的事件的监听
					openItem.setActionCommand("OpenIs");
					openItem.addActionListener(this);
					menu.add(openItem);
				}
			}
		} else {
			// 无历史数据，填上"Empty"
			log.info("lastnewiscache is empty");
			// Shown in place of recent rows when the cache is null or empty.
			JLabel empty = new JLabel(" " + uIAdapterUtil.getLocalString("Pips_NewIs_Empty"));
			empty.setFont(uIAdapterUtil.getGlobalFont("SMALL_FONT"));
			empty.setForeground(uIAdapterUtil.getGlobalColor("BLACK_PER5"));
			empty.setPreferredSize(new Dimension(150, 30));
			menu.add(empty);
		}
	}

	/**
	 * 文本超过指定宽度时截断并拼上省略号
	 * 
	 * @param text 原文本
	 * @param cutLength 最大宽度
	 * @param fm 用于计算宽度的FontMetrics
	 * @return 截断后的文本
	 */
	private String fetchString(String text, int cutLength, FontMetrics fm) {
		// Null text, or text that fits within cutLength, is returned unchanged.
		if (null != text && fm.stringWidth(text) > cutLength) {
			int len = 0;

			// Character widths are added up until the sum first passes cutLength at index i; the
			// characters before index i-1 are kept and an ellipsis is added. With 10 px characters
			// and a 25 px limit, i = 2, so one character plus "…" remains.
			for (int i = 0; i < text.length(); i++) {
				len += fm.charWidth(text.charAt(i));

				if (len > cutLength) {
					text = text.substring(0, i - 1) + "\u2026";

					return text;
				}
			}

			// Reached when the summed character widths stay within the limit although stringWidth
			// of the whole text exceeded it; the text is then returned as is.
			return text;
		}

		return text;
	}

	/**
	 * @param path  (new can be null)
	 * @param fileType
	 * @param iseType
	 */
	public void newISViewer(String path, String fileType, OISEditorFactory.OISEditorType iseType) {
		try {
			// The path is stored as both percpath and switchpath in the init data; the outer
			// message gets percpath only when the path is non-empty.
			HashMap<String, Object> initdata = new HashMap<String, Object>();
			initdata.put("filetype", fileType);
			initdata.put("percpath", path);
			initdata.put("switchpath", path);
			HashMap<String, Object> msg = new HashMap<String, Object>();
			if (path != null && !path.isEmpty()) {
				msg.put("percpath", path);
			}
			// The action type sent is always WHOLE_CREATE, whatever value iseType holds.
			msg.put("actiontype", OISEditorFactory.OISEditorType.WHOLE_CREATE);
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("initdata", initdata);
			msg.put("data", data);

			// 运行Explorer模块
			OAppManager.getInstance().execApplication("OriExplorer", new Object[] { false });
			OAppManager.getInstance().execAction("OriExplorer", "perceptAction", new Object[] { msg }, true);
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The base controller handles the event first; both branches below assume the menu was
		// built by an earlier click.
		super.actionPerformed(e);

		// 如果点击的是newis按钮
		if (e.getActionCommand().equals("NewIs")) {
			log.info("newis clicked");
			menu.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			menu.setVisible(true);

			// "[1]" is the tree path the selection window starts from; the path field holds the
			// default path passed to the window.
			String treePath = "[1]";
			path = OISEditorProcessor.getDefaultPercPath();
			fileWin = new OPipsSelectFilesWindow(uIAdapterUtil.getLocalString(
					"Pips_NewIs_SelectPath"), path,
					1, "", true, "",
					uIAdapterUtil.getLocalString("Pips_Warn_Go"), true,
					false,
					"", false, false);
			// The file name field and its label are hidden, so the window only selects a path.
			fileWin.getFileTextField().setVisible(false);
			fileWin.getLabel().setVisible(false);
			fileWin.setIconifiable(true);
			fileWin.setTreePath(treePath);
			fileWin.setFrameIcon(new ImageIcon(uIAdapterUtil
					.getLocalImage("/explorer/logo/pips.png")));
			fileWin.setFrameClass("OriExplorerFrame");

			// The same type list (the preferred type plus word, excel and ppt) filters both the
			// tree and the path selector.
			OPipsTreeFilterNewisImpl treefilter = new OPipsTreeFilterNewisImpl();
			List<String> treetype = new ArrayList<String>();
			treetype.add(fileType); // 编辑器类型
			treetype.add("word");
			treetype.add("excel");
			treetype.add("ppt");
			treefilter.setOldertypes(treetype);
			fileWin.getPipsTree().addFilter(treefilter);

			OPathSelectorFilterNewisImpl pathfilter = new OPathSelectorFilterNewisImpl();
			pathfilter.setOldertypes(treetype);
			fileWin.getPathSelector().addFilter(pathfilter);

			// When a path is chosen, the window closes, the allowed formats for that node are
			// looked up, and a create request is sent for the first type contained in them, tested
			// in the order preferred type, word, excel, ppt.
			fileWin.addListeners(new OPipsSelectFilesWindowListener() {
				public void actionCompleted(OPipsSelectFilesWindowEvent opsfwe)
				{
					log.info("select path complete");
					fileWin.close();

					String selectPath = opsfwe.getPath();
					String percpath = selectPath;
					String dformat = "";
				Istemplate infoSnippetFormat = OISEditorProcessor.getInfoSnippetFormat(PercNodeHelper.getNodeidByPath(selectPath));
					dformat =InfoSnippetHelper.getEnableUnstrucTypes(infoSnippetFormat);
					// An empty or null format string leads to a create request with a null file
					// type in the else branch below.
					if (dformat != null && !dformat.equals("")) {
						log.info("dformat="+dformat);
						// contains is a substring test on the whole format string, so the order of
						// the checks decides which type wins when several are allowed.
						if (dformat.contains(fileType))
							newISViewer(percpath, fileType,
									OISEditorFactory.OISEditorType.WHOLE_CREATE);
						else
						   if(dformat.contains("word"))
							  newISViewer(percpath, "word",OISEditorFactory.OISEditorType.WHOLE_CREATE);
						    else 
						    	if(dformat.contains("excel"))
							  newISViewer(percpath, "excel",OISEditorFactory.OISEditorType.WHOLE_CREATE);
						     else 
						    	 if(dformat.contains("ppt"))
						     newISViewer(percpath, "ppt",OISEditorFactory.OISEditorType.WHOLE_CREATE);
								else {
					    // If none of the four types is present, a create request with "compress"
					    // is sent only when the translated path contains "[2005]"; otherwise no
					    // request is sent.
					    String infocat = OISEditorTool.translatePath(percpath);
						if (infocat.contains("[2005]")){
						   // 创建todolist
				log.info("add todolist,doformat is compress");
				newISViewer(percpath, "compress",OISEditorFactory.OISEditorType.WHOLE_CREATE);
									return;
				}
							}
					}
					else {
log.info("dformat is empty");
				newISViewer(percpath, null, OISEditorFactory.OISEditorType.WHOLE_CREATE);
			}
				}
		});

			// The window is opened before the wait cursor is cleared and the menu hidden.
			fileWin.open();
			log.info("open select path window");
			menu.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			menu.setVisible(false);
		} else if (e.getActionCommand().equals("OpenIs")) {
		// 如果点击的是OpenIs
			menu.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			menu.setVisible(true);
			OMenuItem menuItem = (OMenuItem) e.getSource();
			log.info("isname is clicked,isname=" + menuItem.getText());

			// Splits the "ids:tpids" name built in createPopupMenu; "a,,c:t1,t2,t3" gives ids [a,
			// "", c] and maps a to t1, "" to t2 and c to t3.
			String params = menuItem.getName();
			String isids = params.substring(0,params.indexOf(":"));
			String tpidString = params.substring(params.indexOf(":") + 1);
			String[] idsArray = isids.split(",", -1);
			String[] tpidArray = tpidString.split(",", -1);

			String id = "";
			String tpid = "";
			ArrayList<String> ids = new ArrayList<String>();
			HashMap<String, String> tpids = new HashMap<String, String>();

			// Pairs are kept only when both arrays have the same length. Trailing empty entries
			// are kept by the split, so an empty last id or tpid still lines up.
			if (idsArray.length == tpidArray.length) {
				for (int i = 0; i < idsArray.length; i++) {
					id = idsArray[i];
					tpid = tpidArray[i];
					ids.add(id);
					// A repeated id keeps only its last tpid in the map, but the id appears in the
					// list each time.
					tpids.put(id, tpid);
				}
			}

			showISViewer(ids, tpids);

			menu.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			menu.setVisible(false);
		}
	}

	/**
	 * 显示ISViewer
	 * 
	 * @param id
	 * @param tpid
	 */
	public void showISViewer(List<String> id, HashMap<String, String> tpid) {
		IsView item = null;
		// Only the first id is used to look up the path sent in the message.
		String infoid = id.get(0);
		HashMap<String, Object> msg = new HashMap<String, Object>();
		Map<Integer, ArrayList<IsView>> lastnewiscache = ExplorerCache.getLastnewis();

		// 在缓存中查找第一个id对应的IsView，取其路径
		outer:
		for (int i = 0; i < lastnewiscache.size(); i++) {
			ArrayList<IsView> isViews = lastnewiscache.get(i);
			Iterator<IsView> it = isViews.iterator();

			while (it.hasNext()) {
				item = it.next();

				// Cached views may have null ids; those never match.
				if (null != item && infoid.equals(item.getId())) {
					msg.put("percpath",
							(String) item.get("inhertitle"));

					break outer;
				}
			}
		}

		// If no cached view matched, the message is sent without percpath.
		msg.put("actiontype", "open");

		HashMap<String, Object> data = new HashMap<String, Object>();
		// The full id list and the tpid map are passed unchanged as the message data.
		data.put("ids", id);
		data.put("tpids", tpid);
		msg.put("data", data);

		log.info("create a iseditor ：openis,ISID="+id);

		// 运行Explorer模块
		OAppManager.getInstance().execApplication("OriExplorer",new Object[] { false });
		OAppManager.getInstance().execAction("OriExplorer", "perceptAction",new Object[] { msg }, true);

		log.info("open showis iseditor");
	}
}
