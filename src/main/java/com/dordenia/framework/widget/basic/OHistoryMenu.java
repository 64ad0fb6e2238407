/*
 * A popup menu of past search strings, each shown as a RecordItem row with a delete icon, ending
 * with a ClearItem row that holds a delete-all button. records is the data list;
 * refreshRecordItems rebuilds recordItems and the menu's children from it, and show sizes the rows
 * to the invoker's width. The current row is the item armed through Swing's MenuSelectionManager,
 * not a focused one; selectItem moves it for keys forwarded from an input field. Listeners receive
 * a HistoryMenuEvent with code 0 when a record is chosen, 1 when one is deleted and 2 when all are
 * cleared.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.HistoryMenuEvent;
import com.dordenia.framework.widget.basic.event.HistoryMenuListener;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.MenuSelectionManager;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

/**
 * 历史查询记录
 * 
 */
public class OHistoryMenu extends OPopupMenu implements ActionListener {
	/**adapter*/
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	/** 布局之间的空隙*/
	private int space = adapterUtil.getGlobalBaseSize("SPACING");
	/** record单元高度*/
	private int itemHeight = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
	/** 菜单宽度*/
	private int menuWidth;
	/**
	 * setRecords stores the caller's list itself, so deletions made in this menu also change that
	 * list.
	 */
	private List<String> records;
	private List<RecordItem> recordItems;
	private ClearItem clearItem;
	/** 字体*/
	private Font defaultFont = adapterUtil.getGlobalFont("DESCRIPTION_FONT");
	/** 监听器*/
	private List<HistoryMenuListener> listeners;

	public OHistoryMenu() {
		records = new ArrayList<String>();
		recordItems = new ArrayList<RecordItem>();
		// This runs with no records, so only the clear row is added; menuWidth is still 0, giving
		// a width of -4*space until show sets the real width.
		refreshRecordItems();
		listeners = new ArrayList<HistoryMenuListener>();
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean isFocusTraversable() {
		// The menu does not take focus, so the input field keeps it and forwards arrow keys to
		// selectItem.
		return false;
	}

	/**
	 * 设置查询的历史记录
	 * 
	 * @param records
	 */
	public void setRecords(List<String> records) {
		this.records = records;
		refreshRecordItems();
	}

	/**
	 * 取当前选中的记录,没有选中时返回null
	 * @return
	 */
	public String getSelectedRecord(){
		// The armed row is the one MenuSelectionManager has selected; the first armed row found is
		// returned.
		for(RecordItem historyItem : recordItems){
			if(historyItem.isArmed()){
				return historyItem.getRecord();
			}
		}
		return null;
	}
	
	/**
	 * 用方向键移动选中的记录(菜单不取焦点，由输入框转来按键)
	 * @param down true选下一条，false选上一条；到头时停在首尾
	 */
	public void selectItem(boolean down){
		if(recordItems.isEmpty()){
			return;
		}
		int curIndex = -1;
		for(int i = 0; i < recordItems.size(); i++){
			if(recordItems.get(i).isArmed()){
				curIndex = i;
				break;
			}
		}
		// With 3 rows and none armed, down picks 0 and up picks 2. With row 2 armed, down gives 3,
		// which the clamp below turns back into 2.
		int index = curIndex < 0 ? (down ? 0 : recordItems.size() - 1) : (down ? curIndex + 1 : curIndex - 1);
		index = Math.max(0, Math.min(recordItems.size() - 1, index));
		MenuSelectionManager.defaultManager().setSelectedPath(recordItems.get(index).getUI().getPath());
	}

	/**
	 * 删除一条
	 * @param recordItem
	 */
	private void delRecordItem(RecordItem recordItem){
		// The index is taken before removal, so after it the same index names the following row.
		// Deleting row 1 of 3 arms the old third row, while deleting the last row arms nothing.
		int curIndex = recordItems.indexOf(recordItem);
		recordItems.remove(recordItem);
		// remove(Object) drops only the first equal string, so one copy of a duplicate record
		// stays.
		records.remove(recordItem.getRecord());
		remove(recordItem);
		if(recordItems.size()>curIndex){
			MenuSelectionManager.defaultManager().setSelectedPath(recordItems.get(curIndex).getUI().getPath());
		}
		// The menu hides once the last record is gone; otherwise it lays out the shorter list
		// again.
		if(records.isEmpty()){
			setVisible(false);
		} else {
			revalidate();
			repaint();
		}
		fireMenuPerformed(new HistoryMenuEvent(this, 1, recordItem.getRecord()));
	}

	/**
	 * 删除全部
	 */
	private void delAllRecords(){
		// removeAll also takes out clearItem, but the field is kept and the next refresh adds it
		// back.
		records.clear();
		recordItems.clear();
		removeAll();
		setVisible(false);
		fireMenuPerformed(new HistoryMenuEvent(this, 2, null));
	}
	
	/**
	 * 刷新历史查询菜单
	 */
	private void refreshRecordItems() {
		// The clear row is created once and reused across refreshes.
		if(clearItem==null){
			clearItem = new ClearItem();
			clearItem.setPreferredSize(new Dimension(menuWidth - space*4, itemHeight+space*2));
		}
		recordItems.clear();
		removeAll();
		for(String record : records){
			RecordItem historyItem = new RecordItem(record);
			// Only RecordItems register this menu as their action listener, which the cast in
			// actionPerformed relies on.
			historyItem.addActionListener(this);
			// Each row is 4*space narrower than the menu.
			historyItem.setPreferredSize(new Dimension(menuWidth - space*4, itemHeight));
			add(historyItem);
			recordItems.add(historyItem);
		}
		add(clearItem);
		revalidate();
	}
	
	/** {@inheritDoc} */
	@Override
	public void show(Component invoker, int x, int y) {
		// With no records, the menu is not shown at all.
		if(records.isEmpty()){
			return;
		}
		// Rows are resized only when the invoker's width changes; an invoker 240 wide with a space
		// of 4 gives rows 224 wide.
		if (invoker.getWidth() != menuWidth) {
			menuWidth = invoker.getWidth();
			for (RecordItem recordItem : recordItems) {
				recordItem.setPreferredSize(new Dimension(menuWidth - space*4, itemHeight));
			}
			if (clearItem != null) {
				clearItem.setPreferredSize(new Dimension(menuWidth - space*4, itemHeight+space*2));
			}
		}
		super.show(invoker, x, y);
	}

	/** {@inheritDoc} */
	@Override
	public void actionPerformed(ActionEvent e) {
		fireMenuPerformed(new HistoryMenuEvent(this, 0, 
				((RecordItem)e.getSource()).getRecord()));
	}

	/**
	 * 历史搜索条目。
	 */
	class RecordItem extends OMenuItem {
		private JLabel recordLabel;
		private JLabel delBtn;

		/**
		 * @param record
		 */
		public RecordItem(String record) {
			// The item's own text is empty; the record is shown by recordLabel.
			super("");
			recordLabel = new JLabel(record);
			recordLabel.setFont(defaultFont);
			recordLabel.setOpaque(false);
			Border padding = BorderFactory.createEmptyBorder(0, space, 0, space);
			recordLabel.setBorder(padding);

			// Two columns with no insets or gaps: the label grows, and the delete icon keeps its
			// natural width.
			setLayout(new MigLayout("insets 0", "0[grow]0[]0", "0[grow]0"));
			add(recordLabel, "cell 0 0, grow");
			
			delBtn = new JLabel(new ImageIcon(adapterUtil.getGlobalImage("/basic/widget/delete.png")));
			delBtn.setBorder(padding);
			delBtn.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// A press on the icon deletes this row and fires code 1.
					delRecordItem(RecordItem.this);
				}
				@Override
				public void mouseEntered(MouseEvent e) {
					RecordItem.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					// Hovering the icon arms this row so it stays highlighted while the pointer is
					// over the icon.
					MenuSelectionManager.defaultManager().setSelectedPath(
							RecordItem.this.getUI().getPath());
				}
				@Override
				public void mouseExited(MouseEvent e) {
					RecordItem.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			});
			add(delBtn, "cell 1 0, grow");
			
			getCmodel().setBgPressedColor(adapterUtil.getGlobalColor("SOFT_BLUE"));
		}

		public String getRecord(){
			return recordLabel.getText();
		}
		
		/** {@inheritDoc} */
		@Override
		public void setPreferredSize(Dimension preferredSize) {
			super.setPreferredSize(preferredSize);
			// Setting the maximum size equal to the preferred size keeps MigLayout from stretching
			// the row.
			super.setMaximumSize(preferredSize);
			// This guards against calls made before recordLabel is assigned. The label is capped
			// at the row width minus the icon width, so long text cannot push the icon out.
			if (recordLabel != null) {
				recordLabel.setMaximumSize(new Dimension(preferredSize.width-delBtn.getPreferredSize().width, 
						preferredSize.height));
			}
		}
	}
	
	/**
	 * 清空历史记录
	 */
	class ClearItem extends OMenuItem{
		private JLabel textLabel;
		private OButtonEx delAllBtn;
		
		public ClearItem(){
			super("");
			textLabel = new JLabel(adapterUtil.getGlobalString("Global_Label_SearchHistroy"));
			textLabel.setFont(defaultFont);
			textLabel.setForeground(adapterUtil.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
			setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, adapterUtil.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY")));
			
			// With a space of 4, the column constraint is "4[grow]4[]4".
			setLayout(new MigLayout("insets 0", space+"[grow]"+space+"[]"+space, "0[grow]0"));
			add(textLabel, "cell 0 0, grow");

			delAllBtn = new OButtonEx();
			delAllBtn.setText(adapterUtil.getGlobalString("Global_Button_DelAll"));
			delAllBtn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					delAllRecords();
				}
			});
			FontMetrics fm = delAllBtn.getFontMetrics(delAllBtn.getBtnFont());
			// The button is fixed to its text width plus 4 spaces and its font height plus 2
			// spaces; 60-pixel text with a space of 4 gives a width of 76.
			delAllBtn.setMaximumSize(new Dimension(fm.stringWidth(delAllBtn.getText()) + 4*space, 
					fm.getHeight() + 2*space));
			delAllBtn.setMinimumSize(delAllBtn.getMaximumSize());
			add(delAllBtn, "cell 1 0, grow");
		
			getCmodel().setBgPressedColor(adapterUtil.getGlobalColor("WHITE"));
			// The row is disabled as a menu item, while the child button keeps its own enabled
			// state and still clears the list.
			setEnabled(false);
		}
	
		/** {@inheritDoc} */
		@Override
		public void setPreferredSize(Dimension preferredSize) {
			super.setPreferredSize(preferredSize);
			super.setMaximumSize(preferredSize);
			if (textLabel != null) {
				// The label gets the row width minus the button's fixed width.
				textLabel.setMaximumSize(new Dimension(preferredSize.width-delAllBtn.getMaximumSize().width, 
						preferredSize.height));
			}
		}
	}

	/**
	 * 增加搜索记录监听器
	 * @param l
	 */
	public void addHistoryMenuListener(HistoryMenuListener l){
		listeners.add(l);
	}
	
	/**
	 * 移除搜索记录监听器
	 * @param l
	 */
	public void removeHistoryMenuListener(HistoryMenuListener l){
		listeners.remove(l);
	}
	
	/**
	 * 触发事件
	 * @param event
	 */
	protected void fireMenuPerformed(HistoryMenuEvent event) {
		// listener list
		for (Iterator<HistoryMenuListener> iterator = listeners.iterator(); iterator.hasNext();) {
			// Listeners are called in the order they were added.
			HistoryMenuListener historyMenuListener = iterator.next(); 
			historyMenuListener.menuPerformed(event);
		}
	}
}
