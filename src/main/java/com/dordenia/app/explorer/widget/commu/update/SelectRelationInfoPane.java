/*
 * Lists the info items linked to one room so the user can pick one to relate. The constructor asks
 * CommuService for the room's info ids, queries the matching items that are not deleted, and loads
 * them into an OIsListPane with six columns. A label above the list shows a localized count of the
 * items found. Each click on the list turns the parent frame's Yes button on or off by whether
 * anything is selected, and getSelectInfo then loads the full snippet for the first selected item.
 */
package com.dordenia.app.explorer.widget.commu.update;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.widget.basic.OCustomLayoutPanel;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsMiddleLongRenderer;
import com.dordenia.app.explorer.widget.islist.model.IsListPaneModel;
import com.dordenia.app.explorer.widget.toolimport.ToolImportUtil;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.listView.IconView;
import com.dordenia.platform.util.Utils;

import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

public class SelectRelationInfoPane extends OCustomLayoutPanel implements IsListViewListener {
	private Integer roomid;
	private SelectRelationInfoFrame parentFrame;
	
	private JLabel labelTip;
	private OIsListPane resultpanel;

	/**
	 * changeTableData reads labelTip and resultpanel, so it relies on initComps having created
	 * both before this body runs.
	 */
	public SelectRelationInfoPane(Integer roomid, SelectRelationInfoFrame parentFrame) {
		super();
		this.roomid = roomid;
		this.parentFrame = parentFrame;
		changeTableData();
	}
	
	@Override
	protected void initComps() {
		labelTip = new JLabel();
		labelTip.setFont(uiAdapter.getGlobalFont("DESCRIPTION_FONT"));
		labelTip.setForeground(uiAdapter.getGlobalColor("BLACK"));
		labelTip.setHorizontalAlignment(JLabel.LEFT);
		
		resultpanel = new OIsListPane();
		resultpanel.getModel().setCurrentViewType(11);
		resultpanel.setVisible(true);
		resultpanel.setOpaque(false);
		resultpanel.setShowFunctionIcon(false);
		resultpanel.addIsListViewListener(this);
		IconView curView = (IconView) resultpanel.getCurrentView();
		// Cells in view type 11 are as wide as the medium dialog less twelve times space;
		// changeTableData sets the same width again after it reselects the view.
		curView.getViewModel().getIconCellWidthMap().put(11,
				LayoutUtil.getMediumDialogWidth() - 12 * space);

		addComp(labelTip);
		addComp(resultpanel);
	}
	
	private void changeTableData () {
		// escapeQuotes doubles every single quote in each id before the ids are joined into the
		// infoid in-list, so o'b is written as o''b.
		List<String> infoIds = CommuService.getInstance().getInfoIdsByRoomId(roomid);
		List<IsView> listView = OISEditorProcessor.lookISLists("deleteflag=0  and infoid in (" 
					+ Utils.changeListToString(escapeQuotes(infoIds), "'", ",") + ")", "", 0, 0);
		// A null or empty result only blanks the tip; the list pane below is still reset and set
		// up either way.
		if(listView==null || listView.isEmpty()) {
			labelTip.setText("");
		} else {
			String pattern = uiAdapter.getLocalString("Commu_SelectRelationInfo_Tip_TotalFind");
			// The localized pattern gets the number of items found, so three matches put 3 into
			// the tip.
			labelTip.setText(String.format(pattern, listView.size()));

			// Each row's inhertitle becomes a readable path: the node's inherited title with the
			// life root name dropped and every "-" turned into " / ", so a-b-c shows as a / b / c.
			// Rows with no node keep the raw value.
			listView.forEach(l -> {
				Percnode node = OISEditorProcessor.getPercNode("", l.get("inhertitle").toString(), false, false, true);
				if(node!=null) {
					l.put("inhertitle", ToolImportUtil.loseLifeRootName(node.getInhertitleName()).replaceAll("-", " / "));
				}
			});
		}
		
		// The pane is closed while columns, renderer and sorting change, and reopened before rows
		// are added.
		resultpanel.closeListPane();
		resultpanel.setShowFunctionIcon(false);
		resultpanel.setMultiChoose(false);
		IsListPaneModel model = resultpanel.getModel();
		
		// Each column map pairs the field key ("name") with its localized header ("sname"), and
		// the list order is the display order.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> colMap = new HashMap<>();
		colMap.put("name", "localtitle");
		colMap.put("sname", uiAdapter.getLocalString("ISEditor_ResetTableUtil_Column_Title"));
		list.add(colMap);
		colMap = new HashMap<String, String>();
		colMap.put("name", "createdtime");
		colMap.put("sname", uiAdapter.getLocalString("ISEditor_ResetTableUtil_Column_Createdtime"));
		list.add(colMap);
		colMap = new HashMap<String, String>();
		colMap.put("name", "updatedtime");
		colMap.put("sname", uiAdapter.getLocalString("ISEditor_ResetTableUtil_Column_Updatetime"));
		list.add(colMap);
		colMap = new HashMap<String, String>();
		colMap.put("name", "dsize");
		colMap.put("sname", uiAdapter.getLocalString("ISEditor_ResetTableUtil_Column_Size"));
		list.add(colMap);
		colMap = new HashMap<String, String>();
		colMap.put("name", "dformat");
		colMap.put("sname", uiAdapter.getLocalString("ISEditor_ResetTableUtil_Column_Type"));
		list.add(colMap);
		colMap = new HashMap<String, String>();
		colMap.put("name", "inhertitle");
		colMap.put("sname", uiAdapter.getLocalString("ISEditor_ResetTableUtil_Column_FullPath"));
		list.add(colMap);
		
		model.setColumnList(list);
		IsMiddleLongRenderer middleSimpleRenderer = new IsMiddleLongRenderer();
		((Map) model.getCellRendererMap()).put(11, middleSimpleRenderer);
		model.setCurrentViewType(11);
		middleSimpleRenderer.setHoverBackground(uiAdapter.getGlobalColor("TEXT_LIGHT_GRAY"));

		// The view is fetched again after the view type is set, so the width and the renderer's
		// view model belong to the view now shown.
		IconView curView = (IconView) resultpanel.getCurrentView();
		curView.getViewModel().getIconCellWidthMap().put(11,
				LayoutUtil.getMediumDialogWidth() - 12 * space);
		middleSimpleRenderer.setViewModel(curView.getViewModel());

		model.setViewGroupType(100);
		
		// 设置视图排序类型
		model.setSortType(301);
		resultpanel.openListPane();
		resultpanel.addIsList(listView);
		resultpanel.revalidate();
		resultpanel.setVisible(true);
	}

	/**
	 * A null list gives null and null entries stay null; the others get each ' doubled, so it's
	 * becomes it''s, in a new list.
	 */
	private static List<String> escapeQuotes(List<String> values) {
		if (values == null) {
			return null;
		}
		List<String> escaped = new ArrayList<String>(values.size());
		for (String value : values) {
			escaped.add(value == null ? null : value.replace("'", "''"));
		}
		return escaped;
	}

	@Override
	protected void layoutComps(Container parent) {
		// With space 5, compH 20 and a 400 by 300 parent, the label sits at x 30, y 10, and the
		// list sits at x 10, y 30, 380 wide and 260 high.
		int width = parent.getWidth();
		int height = parent.getHeight();
		int offsetx = space * 2;
		int offsety = space * 2;
		int contentW = width - offsetx * 2;

		labelTip.setBounds(offsetx + space * 4, offsety, contentW, compH);
		offsety += labelTip.getBounds().height;

		resultpanel.setBounds(offsetx, offsety, contentW, height - offsety - space * 2);
	}

	@Override
	public void isListViewClicked(IsListViewEvent event) {
		// The Yes button stays enabled only while at least one item is selected.
		List<IsView> listViews = resultpanel.getSelectedIsViews();
		if(listViews != null && !listViews.isEmpty()) {
			parentFrame.getBtnYes().setEnabled(true);
		} else {
			parentFrame.getBtnYes().setEnabled(false);
		}
	}
	
	public InfoSnippet getSelectInfo() {
		// Only the first selected view's id is used; with no selection the result is null.
		List<IsView> listViews = resultpanel.getSelectedIsViews();
		if(listViews != null && !listViews.isEmpty()) {
			return OISEditorProcessor.getInfoSnippet(listViews.get(0).getId(), "", false);
		}
		
		return null;
	}
	
}
