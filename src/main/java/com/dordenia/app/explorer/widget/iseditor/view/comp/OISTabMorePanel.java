/*
 * Shows a tab strip with property, usage and trace tabs above a card area holding one panel per
 * tab, all three built from the same snippet kept in the model. Selecting a tab shows the card
 * whose name is that tab's code string, and once construction is done it retitles the enclosing
 * frame. showItemByCode lets callers move the tab selection and the visible card together. The
 * constructor's tab code decides which tab and card appear first.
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
import com.dordenia.framework.widget.basic.model.OTabbedListModel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

public class OISTabMorePanel extends JPanel implements ItemSelectionListener {
    /**
     * Holds the initial tab code, the snippet passed to every sub-panel, and the title used as the
     * prefix of the frame title.
     */
    private OISTabMoreModel model;
    private OTabbedList tabbed;

    // 各个面板
    private OPropertyPanel panelProp; // 对象属性
    private OUserecordPane panelUsage;// 使用
    private OTraceRecordPanelEx panelTrace;// 追溯

    private JPanel panelMain;
    private CardLayout cardLayout;

    /**
     * Stays false until init finishes, so selection events delivered while the panel is being
     * built never touch the frame title.
     */
    private boolean init;

    private UIAdapterUtil adapter;

    public OISTabMorePanel(OISTabMoreModel.MoreTabCode tabCode, InfoSnippet info, OISEditorPanel panel, Percnode perc) {
        model = new OISTabMoreModel(tabCode, info);
        init(panel, perc);
    }

    private void init(OISEditorPanel palette, Percnode perc) {
        this.adapter = UIAdapterUtil.getInstance();

        init = false;
        setLayout(new BorderLayout());
        setOpaque(false);

        tabbed = new OTabbedList();
        tabbed.addItemSelectionListener(this);

        // 加入页标项
        tabbed.addTabItem(adapter.getLocalString("Pips_Menu_Prop"), OISTabMoreModel.MoreTabCode.PROP);
        // The order of these calls fixes the indexes 0, 1 and 2 that changeTabpane uses, and each
        // item carries its tab code as data for itemValueChanged to read back.
        tabbed.addTabItem(adapter.getLocalString("Pips_Menu_Usage"), OISTabMoreModel.MoreTabCode.USAGE);
        tabbed.addTabItem(adapter.getLocalString("Pips_Menu_Trace"), OISTabMoreModel.MoreTabCode.TRACE);

        OTabbedListModel tabModel = tabbed.getModel();
        Color color01 = adapter.getGlobalColor("DEEP_BLUE");
        Color color02 = adapter.getGlobalColor("WHITE");
        Color color03 = adapter.getGlobalColor("BRIGHT_BLUE");

        // Deep blue fills the strip and unselected items, and the selected item is white with
        // deep-blue text.
        tabModel.setBackGroundColor(color01);
        tabModel.setItemNoSelectedBackColor(color01);
        tabModel.setItemHoverBackColor(color03);
        tabModel.setItemPressedBackColor(color03);
        tabModel.setItemSelectedBackColor(color02);
        tabModel.setItemSelectedTxtColor(color01);
        tabModel.setTxtColor(color02);
        tabModel.setBorderColor(color01);
        tabModel.setNoSelectBorderColor(color02);
        tabModel.setItemSpace(2);
        tabModel.setRoundSize(4);
        tabModel.setHeaderSpace(3);
        tabModel.setBottomSpace(0);
        tabModel.setLeftSpace(4);

        panelMain = new JPanel();
        panelMain.setOpaque(false);
        cardLayout = new CardLayout(0, 0);
        panelMain.setLayout(cardLayout);

        //创建各种面板(属性面板、使用面板、追溯面板)，并把各面板挂到主面板上
        panelProp = new OPropertyPanel(model.getInfo(), perc);
        panelUsage = new OUserecordPane(model.getInfo());
        panelTrace = new OTraceRecordPanelEx(model.getInfo());

        // Each card is named by its tab code's toString, the same key passed to cardLayout.show,
        // so the names must stay in step.
        panelMain.add(panelProp, OISTabMoreModel.MoreTabCode.PROP.toString());
        panelMain.add(panelUsage, OISTabMoreModel.MoreTabCode.USAGE.toString());
        panelMain.add(panelTrace, OISTabMoreModel.MoreTabCode.TRACE.toString());

        // Shows the starting card directly and then selects the matching tab, which keeps the
        // strip and the card area in agreement.
        cardLayout.show(panelMain, model.getTabCode().toString());
        changeTabpane(model.getTabCode());
        tabbed.setPreferredSize(new Dimension(adapter.getLocalBaseSize("ISEDITOR_COMP_TAB_WIDTH"), adapter.getGlobalBaseSize("COMP_HEIGHT")));

        add(tabbed, BorderLayout.NORTH);
        add(panelMain, BorderLayout.CENTER);

        // From here on, tab changes also update the frame title.
        init = true;
    }

    /**
     * Maps a tab code to its position in the strip, so with USAGE it selects index 1, the second
     * tab added.
     */
    public void changeTabpane(OISTabMoreModel.MoreTabCode code) {
        if (code.equals(OISTabMoreModel.MoreTabCode.PROP)) {
            tabbed.setSelectedIndex(0);
        } else if (code.equals(OISTabMoreModel.MoreTabCode.USAGE)) {
            tabbed.setSelectedIndex(1);
        } else if (code.equals(OISTabMoreModel.MoreTabCode.TRACE)) {
            tabbed.setSelectedIndex(2);
        } else if (code.equals(OISTabMoreModel.MoreTabCode.VERSION)) {
            tabbed.setSelectedIndex(3);
        }
    }

    @Override
    public void itemValueChanged(ItemSelectionEvent ise) {
        // The cast holds because every tab item was added with a MoreTabCode as its data.
        OISTabMoreModel.MoreTabCode code = (OISTabMoreModel.MoreTabCode) ise.getData();
        cardLayout.show(panelMain, code.toString());

        if (init) {
            chengeParentFrameTitle(code);
        }
    }

    /**
     * Changes both the highlighted tab and the visible card, whereas itemValueChanged only reacts
     * to a selection that has already happened.
     */
    public void showItemByCode(OISTabMoreModel.MoreTabCode code) {
        if (cardLayout != null) {
            changeTabpane(code);
            cardLayout.show(panelMain, code.toString());
        }
    }

    /**
     * [方法介绍] 改变父类窗体的标题
     *
     * @param code 页标编码
     */
    public void chengeParentFrameTitle(OISTabMoreModel.MoreTabCode code) {
        ONormalFrame frame = OISEditorTool.getParentFrame(this);
        // When the panel is not yet inside a frame, the title is left unchanged.
        if (frame == null) {
            return;
        }
        StringBuilder title = new StringBuilder();
        // The title becomes the model title, a space, then the localized tab name, so TRACE yields
        // the title followed by the localized Pips_Menu_Trace text.
        title.append(model.getTitle()).append(" ");

        if (code.equals(OISTabMoreModel.MoreTabCode.PROP)) {
            title.append(adapter.getLocalString("Pips_Menu_Prop"));
        } else if (code.equals(OISTabMoreModel.MoreTabCode.USAGE)) {
            title.append(adapter.getLocalString("Pips_Menu_Usage"));
        } else if (code.equals(OISTabMoreModel.MoreTabCode.TRACE)) {
            title.append(adapter.getLocalString("Pips_Menu_Trace"));
        }

        frame.setTitle(title.toString());
    }
}
