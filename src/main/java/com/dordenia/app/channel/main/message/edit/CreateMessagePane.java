/*
 * Hosts several message editor panes in one panel, showing only the current one above a
 * translucent bottom bar of page-dot tab buttons, paging arrows and a shrink or expand button.
 * checkEditors, driven by the controller created in the constructor, opens, drops and focuses
 * editors to match the model's map of messages being edited. The minimized state is kept only as a
 * set minimum size: maxSize sets or clears it, and refreshTabsBar and removeEditPane read it back
 * through isMinimumSizeSet. Each shown tab button carries its one-based pane index as tooltip
 * text, which mouseClicked parses to switch panes.
 */
package com.dordenia.app.channel.main.message.edit;

import com.dordenia.app.channel.component.ChannelLayoutAdapter;
import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.main.message.editor.MessageEditorPane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OImagePanel;
import com.dordenia.framework.widget.util.LocalResCache;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;

/**
 * 邮件编辑面板
 * 
 * @filename com.dordenia.app.channel.main.message.edit CreateMessagePane.java
 */
public class CreateMessagePane extends OImagePanel implements MouseListener {

	/**
	 * 当前编辑的邮件面板
	 */
	private MessageEditorPane curEditePane;

	/**
	 * 邮件编辑面板 List
	 */
	private List<MessageEditorPane> editePanes;

	/**
	 * 底部按钮 List
	 */
	private List<JLabel> tabButtons;

	/**
	 * 向前翻页按钮
	 */
	private JLabel preButton;

	/**
	 * 向后翻页按钮
	 */
	private JLabel nextButton;

	/**
	 * 偏移量
	 */
	private int offset;

	/**
	 * 底部对象容器
	 */
	private JComponent tabsBar;

	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	/**
	 * 间距
	 */
	private int space = adapterUtil.getGlobalBaseSize("SPACING");
	/**
	 * Dot icon for tabs other than the current one; the current tab is shown disabled, so its
	 * disabled icon lightIcon appears instead.
	 */
	private ImageIcon inactiveIcon;
	private ImageIcon lightIcon;

	/**
	 * 定义每页TAB上对象的最大显示数量
	 */
	private static int MAX_TABBTNS = 10;
	/**
	 * Alpha of the tab bar's fill as a percent; paintComponent divides it by 100, giving 0.24.
	 */
	private static final int TRANSPARENCY = 24;
	/**
	 * Height reserved at the bottom for the tab bar; the editor and the minimized label get the
	 * rest.
	 */
	private int tabsBarHeight;

	private JLabel expandBtn;
	private JLabel shrinkBtn;
	private JLabel minLabel;

	/**
	 * The lists and the bar height must exist before createComps runs; the controller registers
	 * itself with the model, so no field here needs to hold it.
	 */
	public CreateMessagePane() {
		super((BufferedImage) UIAdapterUtil.getInstance().getLocalImage(
				"channel/create/editbg.jpg"), OImagePanel.DisplayMode.STRETCH);
		this.editePanes = new ArrayList<MessageEditorPane>();
		this.tabButtons = new ArrayList<JLabel>();
		this.tabsBarHeight = adapterUtil
				.getLocalBaseSize("CHANNEL_MSGEDIT_TABPANE_HEIGHT");
		createComps();
		new EditController(this);
	}

	/**
	 * 创建UI
	 */
	private void createComps() {

		// Empty mouse and motion listeners make this panel the target of mouse events over its
		// blank areas, so they stop here instead of reaching components beneath it.
		addMouseListener(new MouseAdapter() {

		});
		addMouseMotionListener(new MouseMotionAdapter() {

		});
		// 防止 TAB 组建分散焦点
		addKeyListener(new KeyAdapter() {

		});
		// With traversal keys disabled, Tab and Shift+Tab arrive as key events instead of moving
		// focus out of the panel.
		setFocusTraversalKeysEnabled(false);
		// ----------
		// 最小化显示的Label
		minLabel = new JLabel();
		minLabel.setFont(adapterUtil
				.getGlobalFont("DESCRIPTION_FONT"));
		minLabel.setForeground(adapterUtil
				.getGlobalColor("WHITE"));
		minLabel.setHorizontalAlignment(SwingConstants.CENTER);

		// ----------
		// TAB容器
		this.tabsBar = new JComponent() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				// Paints on a copy of the graphics so the translucent composite does not carry
				// over to child painting, filling the bar with the current color at 0.24 alpha.
				Graphics2D g2d = (Graphics2D) g.create();
				g2d.setComposite(AlphaComposite.getInstance(
						AlphaComposite.SRC_OVER, TRANSPARENCY / 100f));
				g2d.fillRect(0, 0, getWidth(), getHeight());
				g2d.dispose();
			}
		};

		tabsBar.setLayout(new ChannelLayoutAdapter() {

			@Override
			public void layoutContainer(Container parent) {
				Component[] components = parent.getComponents();
				// Centering uses the widths of the tab items plus their spacing, excluding the
				// expand and shrink buttons. Example: three 16-pixel items with spacing s give
				// needWidth 48 + 6 * s.
				int needWidth = 0;
				for (Component component : components) {
					if (!(component.equals(expandBtn) || component
							.equals(shrinkBtn))) {
						needWidth = needWidth + component.getMaximumSize().width + space * 2;
					}
				}
				// The run of items is centered; with bar width 400, needWidth 100 and space 4, x
				// starts at (400 - 100 + 4) / 2 = 152.
				int x = (tabsBar.getWidth() - needWidth + space) / 2;
				for (int i = 0; i < components.length; i++) {
					Component component = components[i];
					if (!(component.equals(expandBtn) || component
							.equals(shrinkBtn))) {
						// Each item's bounds are one space wider than its icon, it advances by two
						// spaces, and it is centered vertically by its minimum height.
						component.setBounds(x,
								(tabsBar.getHeight() - component.getMinimumSize().height) / 2,
								component.getMaximumSize().width + space,
								component.getMaximumSize().height);
						x += component.getMaximumSize().width + space * 2;
					} else {
						// The expand or shrink button sits two spaces in from the right edge,
						// outside the centered run.
						component.setBounds(tabsBar.getWidth()
								- component.getMaximumSize().width - space * 2,
								(tabsBar.getHeight() - component
										.getMinimumSize().height) / 2,
								component.getMaximumSize().width,
								component.getMaximumSize().height);
					}
				}
			}
		});
		add(tabsBar);
		// ----------
		// 自定义编辑器布局管理
		setLayout(new ChannelLayoutAdapter() {
			@Override
			public void layoutContainer(Container parent) {
				// Only the current editor, the minimized label and the tab bar are placed: editor
				// and label both fill the area above the bar, and the bar takes a fixed height at
				// the bottom.
				Component[] components = parent.getComponents();
				for (Component component : components) {
					if (null != curEditePane
							&& curEditePane.equals(component)) {
						curEditePane.setBounds(0, 0, getWidth(), getHeight()
								- tabsBarHeight);
					}
					if (minLabel.equals(component)) {
						minLabel.setBounds(0, 0, getWidth(), getHeight()
								- tabsBarHeight);
					}
					if (tabsBar.equals(component)) {
						tabsBar.setBounds(0, getHeight() - tabsBarHeight,
								getWidth(), tabsBarHeight);
					}
				}
			}
		});

		// 创建导航按钮
		this.preButton = new JLabel(new ImageIcon(
				adapterUtil.getLocalImage("channel/create/previous_page.png")));
		this.preButton.setDisabledIcon(new ImageIcon(adapterUtil.getLocalImage(
				"channel/create/previous_page_disabled.png")));
		this.preButton.addMouseListener(this);
		this.nextButton = new JLabel(new ImageIcon(
				adapterUtil.getLocalImage("channel/create/next_page.png")));
		this.nextButton.setDisabledIcon(new ImageIcon(adapterUtil.getLocalImage(
				"channel/create/next_page_disabled.png")));
		this.nextButton.addMouseListener(this);

		this.inactiveIcon = new ImageIcon(
				adapterUtil.getLocalImage("channel/create/inactive_page.png"));

		this.lightIcon = new ImageIcon(
				adapterUtil.getLocalImage("channel/create/current_page.png"));

		// 创建窗体大小控制按钮
		expandBtn = new JLabel(new ImageIcon(
				adapterUtil.getLocalImage("channel/create/maximum.png")));
		expandBtn.addMouseListener(this);
		shrinkBtn = new JLabel(new ImageIcon(
				adapterUtil.getLocalImage("channel/create/minimum.png")));
		shrinkBtn.addMouseListener(this);

	}

	/**
	 * 刷新 TAB 栏
	 * 
	 * @param newOffset
	 *            偏移量
	 */
	public void refreshTabsBar(int newOffset) {
		// Rebuilds the bar from scratch on each call: maximized, it shows a window of at most
		// MAX_TABBTNS panes ending offset panes before the last one; minimized, only the expand
		// button and an updated count label.
		tabsBar.removeAll();
		if (!isMinimumSizeSet()) {
			// 最大化窗口的TAB显示方式
			if (editePanes.isEmpty())
				return;
			// Reuses a pool of tab buttons, growing it to the smaller of the page limit and the
			// pane count; buttons beyond what a page needs stay unused.
			while (tabButtons.size() < MAX_TABBTNS
					&& tabButtons.size() < editePanes.size()) {
				tabButtons.add(createTaButton());
			}
			// 处理最前最后按钮
			if (editePanes.size() <= MAX_TABBTNS) {
				// When all panes fit on one page the offset is forced to zero and no paging arrows
				// are added.
				offset = 0;
			} else {
				offset = newOffset;
				tabsBar.add(preButton);
			}
			int first = 0;
			// Example with 15 panes: offset 0 gives last 14 and first 5, showing panes 6 to 15;
			// offset 1 gives last 13 and first 4.
			int last = editePanes.size() - 1 - offset;
			if (last >= MAX_TABBTNS)
				first = last - MAX_TABBTNS + 1;
			for (int i = first; i <= last; i++) {
				JLabel tabButton = tabButtons.get(i - first);
				// The one-based index in the tooltip is what mouseClicked parses back into a pane
				// index.
				tabButton.setToolTipText((i + 1) + "");
				// The current pane's button is disabled so it shows the highlighted icon and
				// ignores clicks.
				if (i == editePanes.indexOf(curEditePane)) {
					tabButton.setEnabled(false);
				} else
					tabButton.setEnabled(true);
				tabsBar.add(tabButton);
			}
			// 最后按钮
			if (editePanes.size() > MAX_TABBTNS)
				tabsBar.add(nextButton);
			// Previous stays clickable until the window reaches the first pane, next until it
			// reaches the last, that is while offset is above zero.
			preButton.setEnabled((first != 0));
			nextButton.setEnabled((last != editePanes.size() - 1));
			// 收缩窗口图标按钮
			tabsBar.add(shrinkBtn);

		} else {
			// 最小化时只显示展开按钮
			tabsBar.add(expandBtn);
			minLabel.setText("写邮件（" + editePanes.size() + "）……");
		}
		tabsBar.revalidate();
	}

	/**
	 * 创建一个TAB按钮
	 * 
	 * @return
	 */
	private JLabel createTaButton() {
		// Tab buttons take their tooltip from the shared resource cache and use the highlighted
		// icon when disabled, which marks the current pane.
		JLabel tabButton = new JLabel(inactiveIcon) {
			@Override
			public JToolTip createToolTip() {
				return LocalResCache.getInstance().getTip();
			}
		};
		tabButton.setDisabledIcon(lightIcon);
		tabButton.addMouseListener(this);
		return tabButton;
	}

	/**
	 * 改变编辑面板
	 * 
	 * @param index
	 */
	private void changeTab(int index) {
		// Selecting the current pane does nothing; otherwise the overridden remove closes the
		// outgoing editor's contact editors before the new one is added, and the paging offset is
		// kept.
		if (index == editePanes.indexOf(curEditePane)) {
			return;
		}
		remove(curEditePane);
		curEditePane = editePanes.get(index);
		add(curEditePane);
		refreshTabsBar(offset);

	}

	/**
	 * 检查并调整编辑面板
	 * 
	 * @param editMessages
	 * @param changeMessage
	 */
	public void checkEditors(Map<ComMessage, ChannelAppConstant.MsgEditType> editMessages,
			ComMessage changeMessage) {
		// 1.打开新建的
		Set<Map.Entry<ComMessage, ChannelAppConstant.MsgEditType>> entrySet = editMessages.entrySet();
		// Phase one opens an editor for each map entry whose source message no pane is editing
		// yet; openEditPane makes each new one current, so with several new entries the last one
		// opened in map order ends up shown.
		for (Map.Entry<ComMessage, ChannelAppConstant.MsgEditType> entry : entrySet) {
			boolean hasOpen = false;
			for (int i = 0; i < editePanes.size(); i++) {
				MessageEditorPane messageEditorPane = editePanes.get(i);
				if (messageEditorPane.getModel().getSrcMessage()
						.equals(entry.getKey())) {
					hasOpen = true;
					break;
				}
			}
			if (!hasOpen) {
				openEditPane(entry.getKey(), entry.getValue());
			}
		}
		// 2.删除已经编辑完成的
		Iterator<MessageEditorPane> iterator = editePanes.iterator();
		while (iterator.hasNext()) {
			MessageEditorPane messageEditorPane = iterator.next();
			// Phase two drops panes whose source message left the map; removeEditPane runs while
			// the pane is still listed, since it uses its index to pick a neighbour, then the
			// iterator removes it and paging resets to the end.
			if (!editMessages.keySet().contains(
					messageEditorPane.getModel().getSrcMessage())) {
				removeEditPane(messageEditorPane);
				iterator.remove();
				refreshTabsBar(0);
			}
		}

		// 3.定位改变的Message对应的Editor
		if (editMessages.keySet().contains(changeMessage)) {
			// Phase three brings the changed message's editor forward, restoring the panel if
			// minimized and switching to it unless it is already current.
			for (int i = 0; i < editePanes.size(); i++) {
				MessageEditorPane messageEditorPane = editePanes.get(i);
				if (messageEditorPane.getModel().getSrcMessage()
						.equals(changeMessage)) {
					maxSize(true);
					if (!curEditePane.getModel().getSrcMessage()
							.equals(changeMessage)) {
						changeTab(i);
					}
					return;
				}
			}
		}
	}

	/**
	 * 打开一个编辑框
	 * 
	 * @param message
	 * @param editType
	 */
	private void openEditPane(ComMessage message, ChannelAppConstant.MsgEditType editType) {
		// 如果编辑Tab面板不存在则加进去
		MessageEditorPane editePane = null;
		// Looks for an existing pane by its model's message; only a new pane is appended, and the
		// offset resets to zero so the page shows the end of the list where it now sits.
		for (MessageEditorPane messageEditorPane : editePanes) {
			if (messageEditorPane.getModel().getMessage().equals(message)) {
				editePane = messageEditorPane;
				break;
			}
		}
		if (null == editePane) {
			editePane = new MessageEditorPane(message, editType);
			editePanes.add(editePane);
			offset = 0;
		}
		// The previous editor is detached, which closes its contact editors, before the new one is
		// attached.
		if (null != curEditePane) {
			remove(curEditePane);
		}
		curEditePane = editePane;
		// 添加消息编辑面板
		add(curEditePane);
		refreshTabsBar(offset);
		// maxSize(true) acts only when minimized, restoring the full view around this editor.
		maxSize(true);
		if (!isVisible()) {
			setVisible(true);
		}
	}

	/**
	 * 获取窗体中所有的编辑窗口
	 * 
	 * @return editPane
	 */
	public List<MessageEditorPane> getEditePanes() {
		return editePanes;
	}

	/**
	 * 当编辑完成取消时移除指定的编辑窗口
	 * 
	 * @param remove
	 */
	public void removeEditPane(MessageEditorPane remove) {
		// Detaching closes the pane's contact editors; if it was current and others remain, the
		// previous pane becomes current, or the next when it was first: removing B from [A, B, C]
		// picks A, removing A picks B. The new editor is attached only when not minimized, and the
		// caller still takes the pane out of editePanes.
		remove(remove);
		// 删除一个正在编辑的，移开当前的引用
		if (curEditePane.equals(remove) && editePanes.size() > 1) {
			curEditePane = null;
			int newCurIndex = editePanes.indexOf(remove) - 1;
			if (newCurIndex < 0)
				newCurIndex = editePanes.indexOf(remove) + 1;

			// 获取一个编辑窗口添加上
			if (newCurIndex < editePanes.size()) {
				curEditePane = editePanes.get(newCurIndex);
				if (!isMinimumSizeSet())
					add(curEditePane);
			}

		}
	}

	/**
	 * Minimizing sets the minimum height to the list-head height, which isMinimumSizeSet then
	 * reports, and swaps the editor for the count label and a smaller background; restoring
	 * proceeds only while that height is set, reverses the swap and clears it. The minimum size
	 * must change before refreshTabsBar, which reads it to pick the bar's buttons.
	 */
	private void maxSize(boolean maxSize) {
		if (!maxSize) {
			addImagePiece((BufferedImage) adapterUtil
					.getLocalImage("channel/create/editbg_min.jpg"));
			add(minLabel);
			minLabel.setText("写邮件（" + editePanes.size() + "）……");
			remove(curEditePane);
			setMinimumSize(new Dimension(getWidth(), adapterUtil
					.getLocalBaseSize("CHANNEL_MSGLIST_HEAD_HEIGHT")));
		} else {
			if (getMinimumSize().height != adapterUtil
					.getLocalBaseSize("CHANNEL_MSGLIST_HEAD_HEIGHT")) {
				return;
			}
			addImagePiece((BufferedImage) adapterUtil
					.getLocalImage("channel/create/editbg.jpg"));
			add(curEditePane);
			remove(minLabel);
			setMinimumSize(null);
		}
		refreshTabsBar(offset);
		revalidate();
	}

	/**
	 * Every label that registers this listener is a JLabel, so the cast holds; disabled labels,
	 * meaning the current tab and an arrow at its end, are ignored. Previous raises the offset,
	 * moving the window one pane toward the start, and next lowers it.
	 */
	public void mouseClicked(MouseEvent e) {
		JLabel tabButton = (JLabel) e.getSource();
		if (!tabButton.isEnabled())
			return;
		if (tabButtons.contains(tabButton)) {
			changeTab(Integer.parseInt(tabButton.getToolTipText()) - 1);
		}
		if (tabButton.equals(preButton)) {
			refreshTabsBar(offset + 1);
		}
		if (tabButton.equals(nextButton)) {
			refreshTabsBar(offset - 1);
		}
		if (tabButton.equals(expandBtn)) {
			maxSize(true);
		}
		if (tabButton.equals(shrinkBtn)) {
			maxSize(false);
		}
	}

	public void mousePressed(MouseEvent e) {

	}

	public void mouseReleased(MouseEvent e) {

	}

	public void mouseEntered(MouseEvent e) {
		((JLabel) e.getSource()).setCursor(Cursor
				.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	public void mouseExited(MouseEvent e) {
		((JLabel) e.getSource()).setCursor(Cursor
				.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Any editor pane detached from the panel, whether by switching tabs, minimizing or removal,
	 * has its contact editors closed.
	 */
	@Override
	public void remove(Component comp) {
		super.remove(comp);
		if (comp instanceof MessageEditorPane) {
			((MessageEditorPane) comp).closeContactEditors();
		}
	}

	/**
	 * Closes each pane's contact editors and empties both the pane list and the tab-button pool,
	 * which refreshTabsBar regrows on demand.
	 */
	public void clear() {
		for (MessageEditorPane messageEditorPane : editePanes) {
			messageEditorPane.closeContactEditors();
		}
		editePanes.clear();
		tabButtons.clear();
	}

}
