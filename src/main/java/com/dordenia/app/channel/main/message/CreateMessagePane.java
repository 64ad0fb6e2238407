/*
 * Hosts several mail editor panes and shows one at a time above a translucent tab bar, where the
 * user can switch, page through and minimize them. checkEditors keeps the open panes in step with
 * the application model's edit-message map. It opens missing ones through openEditPane and drops
 * stale ones through removeEditPane. Every change ends in refreshTabsBar, which rebuilds the bar
 * from editePanes, curEditePane and offset. A minimum size equal to the list-header height marks
 * the minimized state: maxSize sets and clears it, and refreshTabsBar and removeEditPane read it
 * through isMinimumSizeSet.
 */
package com.dordenia.app.channel.main.message;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.component.ChannelLayoutAdapter;
import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.main.message.editor.MessageEditorPane;
import com.dordenia.app.channel.model.ChannelAppModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OJImagePane;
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
 * 写邮件窗口
 *
 */
public class CreateMessagePane extends OJImagePane implements MouseListener {

	/**
	 * 当前编辑窗口
	 */
	private MessageEditorPane curEditePane;

	/**
	 * 已打开邮件编辑窗口列表
	 */
	private List<MessageEditorPane> editePanes;

	/**
	 * 标签按钮
	 */
	private List<JLabel> tabButtons;

	/**
	 * 上一页、下一页按钮
	 */
	private JLabel preButton, nextButton;
	/**
	 * 标签偏移量
	 */
	private int offset;
	/**
	 * 标签栏
	 */
	private JComponent tabsBar;
	/**
	 * UI 通用适配工具类
	 */
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	/**
	 * 标签间距
	 */
	private int space = adapterUtil.getGlobalBaseSize("SPACING");
	/**
	 * 未选中、选中标签图片
	 */
	private ImageIcon inactiveIcon, lightIcon;
	/**
	 * 最多显示标签数量
	 */
	private static int MAX_TABBTNS = 10;
	/**
	 * 透明度
	 */
	private static final int TRANSPARENCY = 24;

	/**
	 * 标签栏高度
	 */
	private int tabsBarHeight;
	/**
	 * 最大化、最小化按钮及最小化提示
	 */
	private JLabel expandBtn, shrinkBtn, minLabel;

	/**
	 * Both lists start empty; panes are added by openEditPane and tab labels on demand by
	 * refreshTabsBar.
	 */
	public CreateMessagePane() {
		super(UIAdapterUtil.getInstance().getLocalImage("channel/create/editbg.jpg"), "Scaled");
		editePanes = new ArrayList<MessageEditorPane>();
		tabButtons = new ArrayList<JLabel>();
		tabsBarHeight = adapterUtil.getLocalBaseSize("CHANNEL_MSGEDIT_TABPANE_HEIGHT");
		createComps();
	}

	/**
	 * 创建组件
	 */
	private void createComps() {
		// Empty listeners make this pane the receiver of mouse, motion and key events over it, so
		// those events stop here. With traversal keys disabled, Tab presses arrive as key events
		// instead of moving focus.
		this.addMouseListener(new MouseAdapter() {
		});
		this.addMouseMotionListener(new MouseMotionAdapter() {
		});
		this.addKeyListener(new KeyAdapter() {
		});
		this.setFocusTraversalKeysEnabled(false);
		// Shown only while minimized, in place of the editor pane, with the open-editor count.
		minLabel = new JLabel();
		minLabel.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		minLabel.setForeground(adapterUtil.getGlobalColor("WHITE"));
		minLabel.setHorizontalAlignment(SwingConstants.CENTER);
		tabsBar = new JComponent() {
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				Graphics2D g2d = (Graphics2D) g.create();
				// Overlays the whole bar with the current drawing colour at 24% opacity (24 /
				// 100).
				g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) TRANSPARENCY / 100));
				g2d.fillRect(0, 0, this.getWidth(), this.getHeight());
				g2d.dispose();
			}
		};
		// Centres the tab and paging labels and pins the expand or shrink label to the right edge.
		tabsBar.setLayout(new ChannelLayoutAdapter() {

			public void layoutContainer(Container parent) {
				Component[] components = parent.getComponents();
				// 标签栏宽度
				int needWidth = 0;
				for (Component component : components) {
					if (component.equals(expandBtn) || component.equals(shrinkBtn)) {
						continue;
					}
					// Each label reserves two spacings. With space 4 and three 16-pixel labels,
					// needWidth is 3 × (16 + 8) = 72, so in a 200-wide bar x starts at 64.
					needWidth += component.getMinimumSize().width + space * 2;
				}
				int x = (tabsBar.getWidth() - needWidth) / 2;
				for (int i = 0; i < components.length; i++) {
					Component component = components[i];
					if (component.equals(expandBtn) || component.equals(shrinkBtn)) {
						// The expand or shrink label sits two spacings in from the right edge and
						// is centred vertically.
						component.setBounds(tabsBar.getWidth() - component.getMaximumSize().width - space * 2,
								(tabsBar.getHeight() - component.getMinimumSize().height) / 2,
								component.getMaximumSize().width, component.getMaximumSize().height);
						continue;
					}
					// Each label gets its maximum width plus one spacing, and the next label
					// starts two spacings past that width.
					component.setBounds(x, (tabsBar.getHeight() - component.getMinimumSize().height) / 2,
							component.getMaximumSize().width + space, component.getMaximumSize().height);
					x += component.getMaximumSize().width + space * 2; // 下一标签X轴坐标
				}
			}
		});
		this.add(tabsBar);

		// The editor pane and minLabel share the area above the bar, and whichever is currently
		// added fills it. The bar takes the bottom tabsBarHeight pixels.
		this.setLayout(new ChannelLayoutAdapter() {

			public void layoutContainer(Container parent) {
				for (Component component : parent.getComponents()) {
					if (curEditePane != null && curEditePane.equals(component)) {
						curEditePane.setBounds(0, 0, getWidth(), getHeight() - tabsBarHeight);
					}
					if (minLabel.equals(component)) {
						minLabel.setBounds(0, 0, getWidth(), getHeight() - tabsBarHeight);
					}
					if (tabsBar.equals(component)) {
						tabsBar.setBounds(0, getHeight() - tabsBarHeight, getWidth(), tabsBarHeight);
					}
				}
			}
		});

		// Each paging label shows its disabled icon at its end of the list, and mouseClicked
		// ignores it while it is disabled.
		preButton = new JLabel(new ImageIcon(adapterUtil.getLocalImage("channel/create/previous_page.png")));
		preButton.setDisabledIcon(new ImageIcon(adapterUtil.getLocalImage("channel/create/previous_page_disabled.png")));
		preButton.addMouseListener(this);
		nextButton = new JLabel(new ImageIcon(adapterUtil.getLocalImage("channel/create/next_page.png")));
		nextButton.setDisabledIcon(new ImageIcon(adapterUtil.getLocalImage("channel/create/next_page_disabled.png")));
		nextButton.addMouseListener(this);
		inactiveIcon = new ImageIcon(adapterUtil.getLocalImage("channel/create/inactive_page.png"));
		lightIcon = new ImageIcon(adapterUtil.getLocalImage("channel/create/current_page.png"));
		expandBtn = new JLabel(new ImageIcon(adapterUtil.getLocalImage("channel/create/maximum.png")));
		expandBtn.addMouseListener(this);
		shrinkBtn = new JLabel(new ImageIcon(adapterUtil.getLocalImage("channel/create/minimum.png")));
		shrinkBtn.addMouseListener(this);
	}

	/**
	 * 刷新标签栏
	 * 
	 * @param newOffset 新的标签偏移量
	 */
	public void refreshTabsBar(int newOffset) {
		// The bar is rebuilt from scratch each time. With no panes it is left empty and no
		// revalidate runs.
		tabsBar.removeAll();
		// 非最小化显示标签
		if (!isMinimumSizeSet()) {
			if (editePanes.isEmpty()) {
				return;
			}
			// The label pool grows to at most MAX_TABBTNS and is reused; labels are never removed
			// from it.
			while (tabButtons.size() < MAX_TABBTNS && tabButtons.size() < editePanes.size()) {
				tabButtons.add(createTaButton());
			}
			// offset counts how many panes are hidden after the visible window of tabs. It is
			// forced to 0 unless there are more than MAX_TABBTNS panes.
			if (editePanes.size() <= MAX_TABBTNS) {
				offset = 0;
			} else {
				offset = newOffset;
				tabsBar.add(preButton);
			}
			// The window ends offset panes before the last one and holds up to MAX_TABBTNS tabs.
			// With 13 panes and offset 0, last is 12 and first is 3, so panes 3 to 12 show. With
			// offset 3, last is 9 and first is 0.
			int first = 0, last = editePanes.size() - 1 - offset;
			if (last >= MAX_TABBTNS) {
				first = last - MAX_TABBTNS + 1;
			}
			for (int i = first; i <= last; i++) {
				JLabel tabButton = tabButtons.get(i - first);
				// The tooltip holds the 1-based pane number, which mouseClicked parses back into
				// the index.
				tabButton.setToolTipText((i + 1) + "");
				// The current pane's label is disabled, so it shows lightIcon and ignores clicks.
				if (i == editePanes.indexOf(curEditePane)) {
					tabButton.setEnabled(false);
				} else {
					tabButton.setEnabled(true);
				}
				tabsBar.add(tabButton);
			}
			if (editePanes.size() > MAX_TABBTNS) {
				tabsBar.add(nextButton);
			}
			// Previous stays usable while earlier panes are hidden, and next while later ones are.
			preButton.setEnabled(first != 0);
			nextButton.setEnabled(last != editePanes.size() - 1);
			tabsBar.add(shrinkBtn);
		}
		// 最小化显示标签
		else {
			tabsBar.add(expandBtn);
		}
		tabsBar.revalidate();
	}

	/**
	 * 生成一个标签按钮
	 * 
	 * @return 标签按钮组件
	 */
	@SuppressWarnings("serial")
	private JLabel createTaButton() {
		// Tooltips come from a shared styled tip instead of the default one.
		JLabel tabButton = new JLabel(inactiveIcon) {
			// 使用统一样式的提示框
			public JToolTip createToolTip() {
				return LocalResCache.getInstance().getTip();
			}
		};
		tabButton.setDisabledIcon(lightIcon);
		tabButton.addMouseListener(this);
		return tabButton;
	}

	/**
	 * 切换编辑窗口
	 * 
	 * @param index 编辑窗口索引
	 */
	private void changeTab(int index) {
		// Clicking the current tab does nothing. Otherwise the shown pane is swapped and the bar
		// is redrawn on the same page.
		if (index == editePanes.indexOf(curEditePane)) {
			return;
		}
		remove(curEditePane);
		curEditePane = editePanes.get(index);
		add(curEditePane);
		refreshTabsBar(offset);
	}

	/**
	 * 校验已打开的编辑窗口
	 */
	public void checkEditors() {
		// Each entry's key is compared with each open pane's source message, and unmatched entries
		// get a new pane.
		ChannelAppModel appModel = ChannelCache.getClassSingle(ChannelAppModel.class);
		Set<Map.Entry<ComMessage, ChannelAppConstant.MsgEditType>> entrySet = appModel.getEditMessages().entrySet();
		for (Map.Entry<ComMessage, ChannelAppConstant.MsgEditType> entry : entrySet) {
			boolean hasOpen = false;
			// 判断是否已经打开，否则打开
			for (MessageEditorPane messageEditorPane : editePanes) {
				if (messageEditorPane.getModel().getSrcMessage().equals(entry.getKey())) {
					hasOpen = true;
					break;
				}
			}
			if (!hasOpen) {
				openEditPane(entry.getKey(), entry.getValue());
			}
		}
		// 删除已经移除的
		for (Iterator<MessageEditorPane> iterator = editePanes.iterator(); iterator.hasNext();) {
			MessageEditorPane messageEditorPane = iterator.next();
			if (!appModel.getEditMessages().keySet().contains(messageEditorPane.getModel().getSrcMessage())) {
				// removeEditPane must run before iterator.remove because it reads this pane's
				// index and the list size to choose the next current pane.
				removeEditPane(messageEditorPane);
				iterator.remove();
				// Paging resets to the last page after each removal.
				refreshTabsBar(0);
			}
		}
		// 如果没有编辑窗口，则隐藏
		if (editePanes.isEmpty()) {
			this.setVisible(false);
		}
	}

	/**
	 * 打开一个编辑窗口
	 * 
	 * @param message 编辑的邮件实体
	 * @param editType 编辑类型
	 */
	private void openEditPane(ComMessage message, ChannelAppConstant.MsgEditType editType) {
		// 创建编辑窗口
		MessageEditorPane editePane = null;
		// Reuses a pane whose model message equals the argument. Otherwise it appends a new one
		// and resets offset so the new last tab is on the visible page.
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

		// 切换并显示编辑窗口
		if (curEditePane != null) {
			remove(curEditePane);
		}
		curEditePane = editePane;
		this.add(curEditePane);
		refreshTabsBar(offset);
		// Restores the full view if minimized; when the pane is already full size, maxSize returns
		// at once.
		maxSize(true);
		// 可见
		if (!this.isVisible()) {
			this.setVisible(true);
		}
	}

	public List<MessageEditorPane> getEditePanes() {
		return editePanes;
	}

	/**
	 * 移除一个编辑窗口
	 * 
	 * @param remove 被移除的编辑窗口
	 */
	public void removeEditPane(MessageEditorPane remove) {
		// This only detaches the pane from the container, and the caller removes it from
		// editePanes afterwards, so size and indexOf still count it here.
		remove(remove);
		if (curEditePane.equals(remove) && editePanes.size() > 1) {
			curEditePane = null;
			// Prefers the previous pane, or the next one when the removed pane is first. For
			// example, removing index 0 of 3 selects index 1.
			int newCurIndex = editePanes.indexOf(remove) - 1;
			if (newCurIndex < 0) {
				newCurIndex = editePanes.indexOf(remove) + 1;
			}
			if (newCurIndex < editePanes.size()) {
				curEditePane = editePanes.get(newCurIndex);
				if (isMinimumSizeSet()) {
					// While minimized, the new pane is not added and only the count label changes;
					// size minus one leaves out the pane being removed.
					this.minLabel.setText("写邮件（" + (editePanes.size() - 1) + "）……");
				} else {
					this.add(curEditePane);
				}
			}
		}
	}

	/**
	 * 最大化或者最小化窗口
	 * 
	 * @param maxSize 最大化
	 */
	private void maxSize(boolean maxSize) {
		// Minimizing swaps in the small background and the count label. It then sets a minimum
		// height equal to the list-header height, which marks the minimized state for the rest of
		// the class.
		if (!maxSize) {
			this.setImage(adapterUtil.getLocalImage("channel/create/editbg_min.jpg"));
			this.add(minLabel);
			this.minLabel.setText("写邮件（" + editePanes.size() + "）……");
			this.remove(curEditePane);
			this.setMinimumSize(
					new Dimension(getWidth(), adapterUtil.getLocalBaseSize("CHANNEL_MSGLIST_HEAD_HEIGHT")));
		} else {
			// Restoring does nothing unless that minimized height is set.
			if (this.getMinimumSize().height != adapterUtil.getLocalBaseSize("CHANNEL_MSGLIST_HEAD_HEIGHT")) {
				return;
			}
			this.setImage(adapterUtil.getLocalImage("channel/create/editbg.jpg"));
			this.add(curEditePane);
			this.remove(minLabel);
			// Clearing the minimum size ends the minimized state, so isMinimumSizeSet becomes
			// false.
			this.setMinimumSize(null);
		}
		refreshTabsBar(offset);
		revalidate();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Only labels register this listener, so the cast holds. Disabled labels, meaning the
		// current tab or a paging label at its end, are ignored.
		JLabel tabButton = (JLabel) e.getSource();
		if (!tabButton.isEnabled()) {
			return;
		}
		// 切换编辑窗口
		if (tabButtons.contains(tabButton)) {
			changeTab(Integer.parseInt(tabButton.getToolTipText()) - 1);
		}
		// 上一页
		if (tabButton.equals(preButton)) {
			// Previous raises offset to show earlier panes, and next lowers it.
			refreshTabsBar(offset + 1);
		}
		// 下一页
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

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Shows a hand cursor while the pointer is over any of the clickable labels.
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
		((JLabel) e.getSource()).setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	@Override
	public void mouseExited(MouseEvent e) {
		((JLabel) e.getSource()).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
