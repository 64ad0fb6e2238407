/*
 * Shows two record views of one InfoSnippet, share records and usage records, as cards under a
 * white tab strip. The constructor adds both tabs and both cards under the same two key strings
 * and shows the share card first. This panel listens to its own tab list, and itemValueChanged
 * turns each selection into a card switch, so the tab keys and card names must stay identical.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTabbedList;
import com.dordenia.framework.widget.basic.event.ItemSelectionEvent;
import com.dordenia.framework.widget.basic.event.ItemSelectionListener;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * 信息使用记录面板
 */
public class OUserecordPane extends JPanel implements ItemSelectionListener {

	/** 属性适配器 */
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	/** 标签组件 */
	private OTabbedList tabbedList;
	/** 主面板 */
	private JPanel panelMain;
	/** 卡片布局 */
	private CardLayout cardLayout;
	/** 使用记录面板 */
	private OUsageRecordPanelEx panelUsagerecord;
	/** 分享记录面板 */
	private OShareRecordPanelEx panelSharerecord;

	/**
	 * 构造器
	 */
	public OUserecordPane(InfoSnippet info) {

		this.setLayout(new BorderLayout());
		this.setOpaque(false);

		tabbedList = new OTabbedList();
		tabbedList.getModel().setRoundSize(0);
		// Registered before the tabs are added, so this panel hears every selection, including any
		// fired by setSelectedIndex below.
		tabbedList.addItemSelectionListener(this);

		// The second argument is the key string, spelled exactly like the card names given to
		// panelMain (including the capital R of usageRecord), because selection data is used as
		// the card name.
		tabbedList.addTabItem(
				adapter.getLocalString("ISEditor_Label_ShareRecord"),
				"sharerecord");
		tabbedList.addTabItem(
				adapter.getLocalString("ISEditor_Label_UsageRecord"),
				"usageRecord");

		OTabbedListModel tabModel = tabbedList.getModel();
		Color lightBlue = adapter.getGlobalColor("LIGHT_BLUE");
		Color black = adapter.getGlobalColor("BLACK");
		Color white = adapter.getGlobalColor("WHITE");
		tabModel.setBackGroundColor(white);
		tabModel.setItemNoSelectedBackColor(white);
		tabModel.setItemHoverBackColor(white);
		tabModel.setItemPressedBackColor(white);
		tabModel.setItemSelectedBackColor(white);
		tabModel.setItemSelectedTxtColor(lightBlue);
		tabModel.setTxtColor(black);
		tabModel.setSelectedLineColor(lightBlue);
		tabModel.setBorderColor(white);
		tabModel.setNoSelectBorderColor(white);
		tabModel.setItemSpace(2);
		tabModel.setRoundSize(0);
		tabModel.setHeaderSpace(0);
		tabModel.setBottomSpace(0);
		tabModel.setLeftSpace(4);

		panelUsagerecord = new OUsageRecordPanelEx(info);
		panelSharerecord = new OShareRecordPanelEx(info);

		panelMain = new JPanel();
		panelMain.setOpaque(false);
		// Leaves 2 pixels above and below the shown card and none at the sides.
		cardLayout = new CardLayout(0, 2);
		panelMain.setLayout(cardLayout);
		panelMain.add(panelSharerecord, "sharerecord");
		panelMain.add(panelUsagerecord, "usageRecord");

		// The share tab was added first, so index 0 and the sharerecord card agree at startup.
		cardLayout.show(panelMain, "sharerecord");
		tabbedList.setSelectedIndex(0);

		tabbedList.setPreferredSize(new Dimension(adapter.getLocalBaseSize(
				"ISEDITOR_COMP_TAB_WIDTH"), adapter.getGlobalBaseSize(
				"COMP_HEIGHT")));

		this.add(tabbedList, BorderLayout.NORTH);
		this.add(panelMain, BorderLayout.CENTER);
	}

	@Override
	public void itemValueChanged(ItemSelectionEvent ise) {
		Object data = ise.getData();
		// Null data is ignored; a key that names no card leaves the current card showing, since
		// CardLayout.show does nothing for unknown names.
		if (data != null) {
			cardLayout.show(panelMain, data.toString());
		}
	}

}
