/*
 * Shows the property, usage and trace panels for one InfoSnippet, with an OTabbedList above a
 * CardLayout. Each tab item carries its MoreTabCode. The code's toString names the card, so a tab
 * selection and showItemByCode both bring up the matching panel. A tab selection also retitles the
 * parent frame, but only after the constructor has set init to true. The tab and panel that show
 * first come from the code passed to the constructor.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.widget.iseditor.model.OISTabMoreModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorPanel;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTabbedList;
import com.dordenia.framework.widget.basic.event.ItemSelectionEvent;
import com.dordenia.framework.widget.basic.event.ItemSelectionListener;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * 用于切换显示属性查询页面相应
 */
public class OISTabMorePanel extends JPanel implements ItemSelectionListener{
	private OISTabMoreModel model;
	private OTabbedList tabbed;
	private OPropertyPanel panelProp;
	private OUserecordPane panelUsage;
	private OTraceRecordPanel panelTrace;
	private JPanel panelMain;
	private CardLayout cardLayout;
	/**
	 * Stays false while init builds the panel, so selection events raised during construction do
	 * not retitle a frame.
	 */
	private boolean init;
	private UIAdapterUtil adapter;
	public OISTabMorePanel(OISTabMoreModel.MoreTabCode tabCode,InfoSnippet info,OISEditorPanel panel,Percnode percnode){
		model = new OISTabMoreModel(tabCode,info);
		// The model must exist before init, because the subpanels and the first card are read from
		// it.
		init(panel,percnode); //初始化
	}
	private void init(OISEditorPanel panel,Percnode percnode) {
		adapter = UIAdapterUtil.getInstance();
		init = false;
		this.setLayout(new BorderLayout());
		this.setOpaque(false);
		
	    tabbed = new OTabbedList();
	    tabbed.getModel().setRoundSize(0);
        tabbed.addItemSelectionListener(this);
        // Each tab carries its MoreTabCode as data; itemValueChanged casts it back to choose the
        // card.
        tabbed.addTabItem(adapter.getLocalString("Pips_Menu_Prop"),OISTabMoreModel.MoreTabCode.PROP);
        tabbed.addTabItem(adapter.getLocalString("Pips_Menu_Usage"),OISTabMoreModel.MoreTabCode.USAGE);
        tabbed.addTabItem(adapter.getLocalString("Pips_Menu_Trace"),OISTabMoreModel.MoreTabCode.TRACE);
        tabbed.setOpaque(false);
        tabbed.getModel().setItemNoSelectedBackColor(adapter.getLocalColor("ISEDITOR_TAB_NOSELECT_BGCOLOR"));
        tabbed.getModel().setItemHoverBackColor(adapter.getLocalColor("ISEDITOR_TAB_HOVER_BGCOLOR"));
        tabbed.getModel().setItemPressedBackColor(adapter.getLocalColor("ISEDITOR_TAB_PRESSED_BGCOLOR"));
        tabbed.getModel().setItemSelectedBackColor(adapter.getLocalColor("ISEDITOR_TAB_SELECT_BGCOLOR"));
        tabbed.getModel().setItemSelectedTxtColor(adapter.getGlobalColor("BLACK"));
        tabbed.getModel().setTxtColor(adapter.getGlobalColor("BLACK"));
        tabbed.getModel().setBorderColor(adapter.getLocalColor("ISEDITOR_TAB_SELECT_BORDERCOLOR"));
        tabbed.getModel().setNoSelectBorderColor(adapter.getLocalColor("ISEDITOR_TAB_NOSELECT_BORDERCOLOR"));
        tabbed.getModel().setBottomSpace(2);
        tabbed.getModel().setHeaderSpace(2);
        tabbed.getModel().setLeftSpace(2);
        tabbed.getModel().setItemSpace(0);
        
        panelMain = new JPanel();
        panelMain.setOpaque(false);
        cardLayout = new CardLayout(2,2);
        panelMain.setLayout(cardLayout);
        panelProp = new OPropertyPanel(model.getInfo(),percnode);
        panelUsage = new OUserecordPane(model.getInfo());
        panelTrace = new OTraceRecordPanel(model.getInfo());
        // Card names are the enum toString values, the same keys that show() uses in this class.
        panelMain.add(panelProp,OISTabMoreModel.MoreTabCode.PROP.toString());
        panelMain.add(panelUsage,OISTabMoreModel.MoreTabCode.USAGE.toString());
        panelMain.add(panelTrace,OISTabMoreModel.MoreTabCode.TRACE.toString());
        cardLayout.show(panelMain, model.getTabCode().toString());
        // If selecting the first tab fires itemValueChanged, init is still false at that point, so
        // only the card changes.
        changeTabpane(model.getTabCode());
        
        tabbed.setPreferredSize(new Dimension(adapter.getLocalBaseSize("ISEDITOR_COMP_TAB_WIDTH"),adapter.getLocalBaseSize("ISEDITOR_COMP_TAB_HEIGHT")+2));
        this.add(tabbed,BorderLayout.NORTH);
        this.add(panelMain,BorderLayout.CENTER);

        init = true;
	}
	/**
	 * Tab indices follow the order in which init adds the tabs: PROP 0, USAGE 1, TRACE 2.
	 */
	public void changeTabpane(OISTabMoreModel.MoreTabCode code){
		if(code.equals(OISTabMoreModel.MoreTabCode.PROP))
			tabbed.setSelectedIndex(0);
		else if (code.equals(OISTabMoreModel.MoreTabCode.USAGE))
			tabbed.setSelectedIndex(1);
		else if (code.equals(OISTabMoreModel.MoreTabCode.TRACE))
			tabbed.setSelectedIndex(2);
		else if (code.equals(OISTabMoreModel.MoreTabCode.VERSION))
			tabbed.setSelectedIndex(3);
	}
	@Override
	public void itemValueChanged(ItemSelectionEvent ise) {
		OISTabMoreModel.MoreTabCode code = (OISTabMoreModel.MoreTabCode)ise.getData();
		cardLayout.show(panelMain, code.toString());
		// Before init completes, only the card is switched and the frame title is left as it is.
		if(init)
			chengeParentFrameTitle(code);
	}
	public void showItemByCode(OISTabMoreModel.MoreTabCode code) {
		// cardLayout is null until init has run, so an earlier call does nothing.
		if(cardLayout!=null){
			changeTabpane(code);
			cardLayout.show(panelMain, code.toString());
		}
	}
	/**
	 * Builds the title as the model title, a space, then the localized tab name; for example,
	 * "Report" with PROP gives "Report " plus the property label. For other codes only the title
	 * and space remain, and nothing happens when there is no parent frame.
	 */
	public void chengeParentFrameTitle(OISTabMoreModel.MoreTabCode code) {
		ONormalFrame parentFrame = OISEditorTool.getParentFrame(this);
		if(parentFrame==null)
			return;
		StringBuilder title = new StringBuilder();
		title.append(model.getTitle());
		title.append(" ");
		if(code.equals(OISTabMoreModel.MoreTabCode.PROP))
			title.append(adapter.getLocalString("Pips_Menu_Prop"));
		else if (code.equals(OISTabMoreModel.MoreTabCode.USAGE))
			title.append(adapter.getLocalString("Pips_Menu_Usage"));
		else if (code.equals(OISTabMoreModel.MoreTabCode.TRACE))
			title.append(adapter.getLocalString("Pips_Menu_Trace"));
		parentFrame.setTitle(title.toString());
	}
}
