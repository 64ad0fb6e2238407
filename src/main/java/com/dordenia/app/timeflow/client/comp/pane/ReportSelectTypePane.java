package com.dordenia.app.timeflow.client.comp.pane;

import com.dordenia.framework.widget.basic.OptionLabel;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.widget.basic.OptionLabel.BorderType;
import com.dordenia.app.timeflow.client.util.ReportUtil;
import com.dordenia.app.timeflow.client.util.ReportUtil.ReportCategory;
import com.dordenia.app.timeflow.client.util.VipUtils;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

/**
 * 报表选择类型页面<br>
 */
public class ReportSelectTypePane extends JPanel implements ActionListener {

	private UIAdapterUtil adapter;
	public int space;
	List<OptionLabel> todoItems = new ArrayList<>();
	private OptionLabel allTodoItem;
	private List<ReportCategory> allTodoCategory;
	private List<ReportCategory> allLessonCategory;
	List<OptionLabel> lessonItems;

	/**
	 * Starts false and is set to true directly in createComps once a default item is checked, with
	 * no event fired.
	 */
	private boolean usable = false;

	private List<ChangeListener> listeners;
	private ChangeEvent event;

	public ReportSelectTypePane() {
		this.setBackground(Color.WHITE);
		this.adapter = UIAdapterUtil.getInstance();
		this.space = adapter.getGlobalBaseSize("SPACING");
		this.listeners = new ArrayList<>();
		this.allTodoCategory = new ArrayList<>();
		this.allLessonCategory = new ArrayList<>();
		this.event = new ChangeEvent(this);
		
		createComps();
	}

	private void createComps() {
		// Single column with side gaps of four spacing units. Every child goes into "cell 0
		// <row>".
		this.setLayout(new MigLayout("insets 0", space * 4 + "[grow]" + space * 4, "[]"));

		int compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");
		Font contentFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		
		int row = 0;
		
		// 1、添加Todo节点的Categroy选项
		List<ReportCategory> todoCategorys = this.filterDisabledOption(ReportUtil.getTodoReportCategory(), "2005");
		if (todoCategorys.size() > 0) {
			this.allTodoCategory.addAll(todoCategorys);
			
			JLabel todoTip = new JLabel(adapter.getLocalString("TimeFlow_Report_Todo"));
			todoTip.setFont(contentFont);
			// The tip always sits in row 0. row is left at 0 because the first sub-panel
			// increments it to 1.
			this.add(todoTip, "cell 0 " + (0) + ",grow,gaptop " + space * 4 + ",h " + compHeight + "!");
			
			// Each item's name is the category value, which updateModel maps back through
			// ReportCategory.getInstance.
			todoItems = createOptionItem(todoCategorys);
			// "all" is added only for two or more categories. With a single category, allTodoItem
			// stays null.
			if (todoItems.size() > 1) {
				allTodoItem = createTodoAllOptionItem();
				todoItems.add(0, allTodoItem);
			}
			
			int num1 = 0;
			JPanel subPane1 = null;
			for (int i = 0; i < todoItems.size(); i++) {
	            if (subPane1 == null) {
	                subPane1 = new JPanel(new MigLayout("insets 0", space * 3 + "[33%,grow][33%,grow][33%,grow]" + space * 3, "[grow]"));
	                subPane1.setBackground(Color.WHITE);
	                subPane1.setPreferredSize(subPane1.getMinimumSize());
	                row++;
	                this.add(subPane1, "cell 0 " + row + ",grow,gaptop " + space * 2 + ",h " + compHeight + "!");
	            }
				subPane1.add(todoItems.get(i), "cell " + (num1) + " 0,growy,center");
	            if (++num1 > 2) {
	                subPane1 = null;
	                num1 = 0;
	            }
			}
			
			// 设置默认选项
			if (VipUtils.hasFuncAccess("002004001")) {
				// Index 0 is "all" when there are two or more categories, or the only category
				// otherwise.
				todoItems.get(0).setCheck(true);
			} else {
				// Without access the first specific category is checked, skipping "all". For
				// example, with three categories the list is [all, A, B, C] and index 1 (A) is
				// checked.
				todoItems.get(todoItems.size() > 1 ? 1 : 0).setCheck(true);
			}
			// Set directly, so listeners added later see usable true without ever receiving an
			// event.
			this.usable = true;
		}
		
		// 2、添加课程节点的Categroy选项
		List<ReportCategory> lessonCategorys = this.filterDisabledOption(ReportUtil.getLessonReportCategory(), "1583");
		if (lessonCategorys.size() > 0) {
			this.allLessonCategory.addAll(lessonCategorys);
			
			row++;
			JLabel lessonTip = new JLabel(adapter.getLocalString("TimeFlow_Report_Lesson"));
			lessonTip.setFont(contentFont);
			this.add(lessonTip, "cell 0 " + row + ",grow,gaptop " + space * 4 + ",h " + compHeight + "!");
			
			lessonItems = createOptionItem(lessonCategorys);
			// The first lesson item gets its own localized label instead of the category display
			// name.
			lessonItems.get(0).setText(adapter.getLocalString("TimeFlow_Report_TodoCategory_KeChengXiaoYuan"));
			
			int num = 0;
			JPanel subPane = null;
			for (int i = 0; i < lessonItems.size(); i++) {
	            if (subPane == null) {
	                subPane = new JPanel(new MigLayout("insets 0", space * 3 + "[33%,grow][33%,grow][33%,grow]" + space * 3, "[grow]"));
	                subPane.setBackground(Color.WHITE);
	                row++;
	                this.add(subPane, "cell 0 " + row + ",grow,gaptop " + space * 2 + ",h " + compHeight + "!");
	            }
				subPane.add(lessonItems.get(i), "cell " + (num) + " 0,growy,center");
	            if (++num > 2) {
	                subPane = null;
	                num = 0;
	            }
			}

			// 设置默认选项
			if (VipUtils.hasFuncAccess("002004001")) {
				lessonItems.get(0).setCheck(true);
			}
		}
		
		// Listeners are attached only once both lists hold all their items, including any "all"
		// item.
		if (todoItems != null) {
			for (OptionLabel item : todoItems) {
				item.addActionListener(this);
			}
		}
		if (lessonItems != null) {
			for (OptionLabel item : lessonItems) {
				item.addActionListener(this);
			}
		}
	}

	private OptionLabel createTodoAllOptionItem() {
		OptionLabel it = new OptionLabel(BorderType.SmallRoundRectangle);
		
		Font font = adapter.getGlobalFont("DESCRIPTION_FONT");
		String text = adapter.getLocalString("TimeFlow_Report_TodoCategory_AllTodo");
		text = (text == null ? "" : text);
		// The name is the localized text, not a category value. Handlers recognise this item by
		// identity.
		it.setName(text);
		it.setText(text);
		it.setFont(font);
		it.setMinimumSize(new Dimension(space * 20, it.getMinimumSize().height));
		it.setForeground(adapter.getGlobalColor("DEEP_BLUE"));

        return it;
    }
	
	private List<OptionLabel> createOptionItem(List<ReportCategory> categoryList) {
		List<OptionLabel> result = new ArrayList<OptionLabel>();
		
		Font font = adapter.getGlobalFont("DESCRIPTION_FONT");

		// 遍历添加Categroy的选项
		for (ReportCategory qi : categoryList) {
			OptionLabel it = new OptionLabel(BorderType.SmallRoundRectangle);
			it.setName(qi.getValue());
			String text = ReportUtil.getCategoryDispName(qi);
			text = (text == null ? "" : text);
			it.setText(text);
			it.setFont(font);
			it.setMinimumSize(new Dimension(space * 20, it.getMinimumSize().height));
			it.setForeground(adapter.getGlobalColor("DEEP_BLUE"));

			result.add(it);
		}

		return result;
	}

	/**
	 * Stops at the first checked item in either group and fires only when the result differs from
	 * the stored flag.
	 */
	private void updateUsable() {
		boolean tempUsable = false;
		for (OptionLabel optionItem : this.todoItems) {
			if (optionItem.isCheck()) {
				tempUsable = true;
				break;
			}
		}
		if (!tempUsable && lessonItems != null) {
			for (OptionLabel optionItem : this.lessonItems) {
				if (optionItem.isCheck()) {
					tempUsable = true;
					break;
				}
			}
		}
		if (tempUsable != this.usable) {
			this.usable = tempUsable;
			fireChangeEvent();
		}
	}

	public void addChangeListener(ChangeListener l) {
		this.listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		this.listeners.remove(l);
	}

	protected void fireChangeEvent() {
		for (ChangeListener l : this.listeners) {
			l.stateChanged(this.event);
		}
	}

	public boolean isUsable() {
		return this.usable;
	}

	/**
	 * Keeps the input order and adds each category at most once, on its first matching child.
	 * Returns an empty list when the node or its children are missing.
	 */
	public List<ReportCategory> filterDisabledOption(List<ReportCategory> list, String parentNodeId) {
		List<ReportCategory> filter = new ArrayList<>();
		// A null node or a null child list yields an empty filter result.
		Percnode parentNode = OISEditorProcessor.getPercNode(null, parentNodeId, false, false);
		if (parentNode != null) {
			List<Percnode> childs = parentNode.getChildren();
			if (childs != null) {
				for (ReportCategory category : list) {
					for (Percnode node : childs) {
						// Matching compares each child node id with the category value. The outer
						// loop keeps the order of the input list.
						if (node.getId().equals(category.getValue())) {
							filter.add(category);
							break;
						}
					}
				}
			}
		}
		return filter;
	}
	
	public void updateModel(ReportModel model) {
		List<ReportCategory> list = new ArrayList<>();
		
		if (this.allTodoItem != null && this.allTodoItem.isCheck()) {
			list.addAll(this.allTodoCategory);
		} else {
			for (OptionLabel optionItem : todoItems) {
				if (optionItem != allTodoItem && optionItem.isCheck()) {
					list.add(ReportCategory.getInstance(optionItem.getName()));
				}
			}
		}
		
		if (this.lessonItems != null) {
			for (OptionLabel optionItem : this.lessonItems) {
				if (optionItem.isCheck()) {
					list.add(ReportCategory.getInstance(optionItem.getName()));
				}
			}
		}

		model.setCategorys(list);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source instanceof OptionLabel) {
			OptionLabel item = (OptionLabel) source;
			
			if (VipUtils.hasFuncAccess("002004001")) {
				
				boolean isTodoOption = false;

				if (item == this.allTodoItem) {
					// “所有项”和“单个项”只能保持互斥
					allTodoItem.setCheck(true);
					for (OptionLabel op : todoItems) {
						if (op != item) {
							op.setCheck(false);
						}
					}
				} else {
					for (OptionLabel op : todoItems) {
						if (item == op) {
							isTodoOption = true;
							break;
						}
					}

					if (isTodoOption && allTodoItem != null) {
						allTodoItem.setCheck(false);
					}
				}
			} else {
				
				// 不允许选择“所有项”，需要VIP用户允许才可以使用
				if (item == this.allTodoItem) {
					// Without access, "all" is reverted at once and the rights prompt is shown.
					allTodoItem.setCheck(false);
					VipUtils.lookVipRights("002004001");
				} else {
					// 统计选中的个数
					int checkCount = 0;
					
					// Counts checked items in both groups as they stand when the handler runs.
					for (OptionLabel op : todoItems) {
						if (op.isCheck()) {
							checkCount++;
						}
					}
					if (lessonItems != null) {
						for (OptionLabel op : lessonItems) {
							if (op.isCheck()) {
								checkCount++;
							}
						}
					}
					// A count above two reverts the clicked item and shows the prompt. A count of
					// 2 keeps the click, while 3 undoes it.
					if (checkCount > 2) {
						item.setCheck(false);
						VipUtils.lookVipRights("002004001");
					}

				}
			}
			// Runs after every option click, including reverted ones, so listeners hear when the
			// last check disappears.
			updateUsable();
		}
	}

}
