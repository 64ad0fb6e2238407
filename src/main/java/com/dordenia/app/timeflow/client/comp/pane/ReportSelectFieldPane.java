/*
 * Builds a white, vertically scrolling panel where the user picks report fields from a grid of
 * option labels, chooses text or Excel output, and sees a matching preview image. All option
 * labels and both radio buttons report to actionPerformed. It keeps an "all" item exclusive with
 * the individual fields, turns the Title field on whenever another field is clicked, and blocks
 * Excel unless access to function "002004001" is granted. After each option click, updateUsable
 * recomputes whether anything is checked and notifies the registered ChangeListeners only when
 * that answer flips. updateModel copies the current choices into a ReportModel.
 */
package com.dordenia.app.timeflow.client.comp.pane;

import com.dordenia.framework.widget.basic.OptionLabel;
import com.dordenia.framework.widget.basic.OptionLabel.BorderType;
import com.dordenia.app.timeflow.client.util.ReportUtil;
import com.dordenia.app.timeflow.client.util.ReportUtil.ReportField;
import com.dordenia.app.timeflow.client.util.ReportUtil.ReportFormat;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.VipUtils;
import com.dordenia.app.timeflow.data.entity.AppProperty;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OImagePanel;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OScrollBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class ReportSelectFieldPane extends JPanel implements ActionListener{

	private UIAdapterUtil adapter;
	/**
	 * Base spacing unit; every gap below is a multiple of it.
	 */
	public int space;
	/**
	 * Index 0 holds allItem; the rest hold one label per ReportField, in the order
	 * ReportUtil.getAllReportField returns them.
	 */
	List<OptionLabel> contentItems;
	private OptionLabel allItem;
	private ORadioButton radioBtnText;
	private ORadioButton radioBtnExcel;
	private OImagePanel imagePanel;
	/**
	 * True while at least one option is checked; it starts true because allItem is checked at the
	 * end of createComps.
	 */
	private boolean usable;

	private List<ChangeListener> listeners;
	/**
	 * A single event, with this pane as source, reused for every notification.
	 */
	private ChangeEvent event;

	public ReportSelectFieldPane() {
		this.setBackground(Color.WHITE);
		adapter = UIAdapterUtil.getInstance();
		// This must be set before createComps, because its layout constraints multiply it.
		this.space = adapter.getGlobalBaseSize("SPACING");
		listeners = new ArrayList<ChangeListener>();
		event = new ChangeEvent(this);
		createComps();
	}

	private void createComps() {
		this.setLayout(new BorderLayout());

		JPanel container = new JPanel();
		container.setBackground(Color.WHITE);
		// One growing column with a margin of space*4 on each side; for example, space=5 gives
		// "20[grow]20".
		container.setLayout(new MigLayout("insets 0", space * 4 + "[grow]" + space * 4, "[]"));

		int compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");
		int radioWidth = adapter.getGlobalBaseSize("RDO_WIDTH");
		
		Font contentFont = adapter.getGlobalFont("DESCRIPTION_FONT");

		JLabel contentTip = new JLabel(adapter.getLocalString("TimeFlow_Report_Tip_Content"));
		contentTip.setFont(contentFont);
		
		contentItems = createOptionItem(ReportUtil.getAllReportField());
		allItem = createTodoAllOptionItem();
		// Inserting at index 0 puts the "all" choice in the first cell of the first grid row.
		contentItems.add(0, allItem);
		
		JLabel formatTip = new JLabel(adapter.getLocalString("TimeFlow_Report_Tip_Format"));
		formatTip.setFont(contentFont);
		
		radioBtnText = new ORadioButton(adapter.getLocalString("TimeFlow_Report_Format_Text"), radioWidth);
		radioBtnText.setFont(contentFont);
		radioBtnExcel = new ORadioButton(adapter.getLocalString("TimeFlow_Report_Format_Excel"), radioWidth);
		radioBtnExcel.setShowVip(!VipUtils.isVip());
		radioBtnExcel.setFont(contentFont);
		// Widens the Excel button by space*2 and sets the same size as its minimum, so the layout
		// cannot shrink it back.
		radioBtnExcel.setPreferredSize(new Dimension(radioBtnExcel.getPreferredSize().width + space * 2, radioBtnExcel.getPreferredSize().height));
		radioBtnExcel.setMinimumSize(radioBtnExcel.getPreferredSize());

		ButtonGroup group = new ButtonGroup();
		group.add(radioBtnText);
		group.add(radioBtnExcel);
		// Text is the default; a saved "report_format" property may override it below.
		radioBtnText.setSelected(true);
		
		// 如果数据库中已经保存过，则需要设置保存过的默认值
		AppProperty formatProperty = TimeFlowServiceUtils.getProperty("report_format");
		// XLSX is restored only when function "002004001" is accessible, otherwise text is used;
		// any value other than HTML or XLSX keeps the text default.
		if (formatProperty != null) {
			if (ReportFormat.HTML.toString().equals(formatProperty.getProValue())) {
				radioBtnText.setSelected(true);
			} else if (ReportFormat.XLSX.toString().equals(formatProperty.getProValue())) {
				if (VipUtils.hasFuncAccess("002004001")) {
					radioBtnExcel.setSelected(true);
				} else {
					radioBtnText.setSelected(true);
				}
			}
		}
		
		// The preview follows the selected button, and the image's height later fixes the preview
		// row's height.
		BufferedImage textImage = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/todomgr/txtdemo.png");
		if (radioBtnExcel.isSelected()) {
			textImage = (BufferedImage) adapter.getLocalImage("/timeflow/content/block/todomgr/exceldemo.png");
		}
		imagePanel = new OImagePanel(textImage);
		
		// 组装内容
		container.add(contentTip, "cell 0 0,grow,gaptop " + space * 4 + ",h " + compHeight + "!");
		// Row 0 holds contentTip, so each new sub-panel increments row first and the first one
		// lands in row 1.
		int row = 0;
		int num1 = 0;
		JPanel subPane1 = null;
		// Lays the labels out three per sub-panel row: num1 counts columns 0 to 2, and once it
		// passes 2 the sub-panel is dropped so the next item opens a new row. For example, 7 items
		// give rows of 3, 3 and 1.
		for (int i = 0; i < contentItems.size(); i++) {
            if (subPane1 == null) {
                subPane1 = new JPanel(new MigLayout("insets 0", space * 3 + "[33%,grow][33%,grow][33%,grow]" + space * 3, "[grow]"));
                subPane1.setPreferredSize(subPane1.getMinimumSize());
                subPane1.setBackground(Color.WHITE);
                row++;
                container.add(subPane1, "cell 0 " + row + ",grow,gaptop " + space * 2 + ",h " + compHeight + "!");
            }
			subPane1.add(contentItems.get(i), "cell " + (num1) + " 0,growy,center");
            if (++num1 > 2) {
                subPane1 = null;
                num1 = 0;
            }
		}
		row++;
		container.add(formatTip, "cell 0 " + row + ",grow,gaptop " + space * 4 + ",h " + compHeight + "!");
		row++;
		// Both radio buttons share one cell, with the Excel button set off by a left gap of
		// space*4.
		container.add(radioBtnText, "cell 0 " + row + ",growy,gaptop " + space * 2 + ",h " + compHeight + "!");
		container.add(radioBtnExcel, "cell 0 " + row + ",growy,gapleft " + space * 4 + ",gaptop " + space * 2 + ",h " + compHeight + "!");
		row++;
		container.add(imagePanel, "cell 0 " + row + ",grow,gaptop " + space * 2 + ",h " + textImage.getHeight() + "!");

		
		JScrollPane scrollPane = new JScrollPane(container);
		OScrollBar vBar = new OScrollBar(JScrollBar.VERTICAL, Color.GRAY);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBar(vBar);
		scrollPane.setBorder(null);

		add(scrollPane);
		
		// actionPerformed tells the two buttons apart by these command strings.
		radioBtnText.setActionCommand("text");
		radioBtnText.addActionListener(this);
		radioBtnExcel.setActionCommand("excel");
		radioBtnExcel.addActionListener(this);
		for (OptionLabel item : contentItems) {
			item.addActionListener(this);
		}
		
		// Starting state: every field is selected, which matches usable being true.
		allItem.setCheck(true);
		usable = true;
	}

	/**
	 * The name is set to the localized text rather than a ReportField name; updateModel skips this
	 * item, so its name is never mapped to a field. Null text becomes "".
	 */
	private OptionLabel createTodoAllOptionItem() {
		OptionLabel it = new OptionLabel(BorderType.Rectangle);
		
		Font font = adapter.getGlobalFont("DESCRIPTION_FONT");
		String text = adapter.getLocalString("TimeFlow_Report_TodoCategory_AllTodo");
		text = (text == null ? "" : text);
		it.setName(text);
		it.setText(text);
		it.setFont(font);
		it.setMinimumSize(new Dimension(space * 20, it.getMinimumSize().height));
		it.setForeground(adapter.getGlobalColor("DEEP_BLUE"));

        return it;
    }
	
	/**
	 * Each label's name holds the enum's toString, which updateModel maps back through
	 * ReportUtil.getReportField and actionPerformed compares with Title; only the displayed text
	 * is localized.
	 */
	private List<OptionLabel> createOptionItem(List<ReportField> list) {
		List<OptionLabel> result = new ArrayList<OptionLabel>();
		
		Font font = adapter.getGlobalFont("DESCRIPTION_FONT");

		// 遍历添加报表字段的选项
		for (ReportField qi : list) {
			OptionLabel it = new OptionLabel(BorderType.Rectangle);
			it.setName(qi.toString());
			String text = ReportUtil.getFieldName(qi);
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
	 * Counts allItem as well as the individual fields, and fires only when the result changes, so
	 * listeners see transitions rather than every click.
	 */
	private void updateUsable() {
		boolean tempUsable = false;
		for (OptionLabel optionItem : contentItems) {
			if (optionItem.isCheck()) {
				tempUsable = true;
			}
		}
		if (tempUsable != usable) {
			usable = tempUsable;
			fireChangeEvent();
		}
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

	protected void fireChangeEvent() {
		for (ChangeListener l : listeners) {
			l.stateChanged(event);
		}
	}

	public boolean isUsable() {
		return usable;
	}

	/**
	 * When allItem is checked, the full list is used regardless of the other labels. Otherwise
	 * only checked field labels are kept, and the list may be empty, so callers can check isUsable
	 * first. The format is HTML when text is selected and XLSX otherwise.
	 */
	public void updateModel(ReportModel model) {
		if (allItem.isCheck()) {
			model.setFields(ReportUtil.getAllReportField());
		} else {
			List<ReportField> list = new ArrayList<>();
			for (OptionLabel optionItem : contentItems) {
				if (optionItem == allItem) {
					continue; 
				}
				if (optionItem.isCheck()) {
					list.add(ReportUtil.getReportField(optionItem.getName()));
				}
			}
			model.setFields(list);
		}

		if (radioBtnText.isSelected()) {
			model.setFormat(ReportFormat.HTML);
		} else {
			model.setFormat(ReportFormat.XLSX);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source instanceof OptionLabel) {
			OptionLabel item = (OptionLabel) source;
			
			if (item == allItem) {
				// Clicking "all" leaves it as the only checked label and unchecks every individual
				// field.
				for (OptionLabel op : contentItems) {
					if (op == item) {
						op.setCheck(true);
					} else {
						op.setCheck(false);
					}
				}
			} else {
				for (OptionLabel op : contentItems) {
					// Any non-"all" click sets the Title label checked, so a partial selection
					// always includes Title.
					if (op.getName().equals(ReportField.Title.toString())) {// 如果选择了其他选项，则始终选中标题
						op.setCheck(true);
					}
				}
				
				allItem.setCheck(false);
			}
			
			updateUsable();
			
		} else {
			String cmd = e.getActionCommand();

			if ("text".equals(cmd)) {
				imagePanel.updateImage((BufferedImage) adapter.getLocalImage("/timeflow/content/block/todomgr/txtdemo.png"));

			} else if ("excel".equals(cmd)) {

				// Without access, the selection reverts to text and the rights prompt is shown;
				// the preview image is not changed in this branch.
				if (!VipUtils.hasFuncAccess("002004001")) {
					radioBtnText.setSelected(true);
					VipUtils.lookVipRights("002004001");
					this.revalidate();
					this.repaint();
				} else {
					imagePanel.updateImage((BufferedImage) adapter.getLocalImage("/timeflow/content/block/todomgr/exceldemo.png"));
				}
			}
		}
	}
	
    /**
     * The constructor initialises this marker from VipUtils.isVip(); this method lets callers
     * change it later.
     */
    public void refreshShowVip(boolean showVip) {
    	radioBtnExcel.setShowVip(showVip);
    }
}
