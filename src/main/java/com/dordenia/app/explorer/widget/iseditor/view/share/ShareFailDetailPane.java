/*
 * Shows a heading and a scroll area holding a list view of items that failed to share.
 * showFailInfos builds a list pane fixed to one view type with three columns, adds it to the
 * scroll area, opens it and loads the given items. To keep scrolling in the outer area, the list
 * pane's minimum height tracks the sum of its table's row heights. Mouse wheel events on the list
 * view's own inner scroll pane are passed on to the outer scroll pane's wheel listeners.
 */
package com.dordenia.app.explorer.widget.iseditor.view.share;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsMiddleSemanticRenderer;
import com.dordenia.app.explorer.widget.islist.model.IsListPaneModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.listView.IconTable;
import com.dordenia.framework.widget.basic.listView.IconView;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class ShareFailDetailPane extends BasePanel implements IsListViewListener {

    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    private int space = adapterUtil.getGlobalBaseSize("SPACING");

    private JLabel title;
    private JComponent cardsPane;
    private JScrollPane scrollPane;

    public ShareFailDetailPane() {
        setBackground(adapterUtil.getGlobalColor("SOFT_BLUE"));
        createComps();
    }

    private void createComps() {
        // Single full-width column; the rows are a gap, the heading, a gap, and the scroll area
        // growing into the rest.
        setLayout(new MigLayout("insets 0", "[100%]", space * 2 + "[]" + space * 2 + "[grow]"));
        title = new JLabel(adapterUtil.getLocalString("Share_Fail_TipDetail"));
        title.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
        add(title, "gapleft " + space * 2 + ", gapright " + space * 2 + ", gaptop " + space * 2 + ",span,wrap");
        cardsPane = new JComponent() {
        };
        cardsPane.setLayout(new MigLayout("insets 0", "[100%]", "[]"));
        scrollPane = new JScrollPane(cardsPane);
        scrollPane.setBorder(null);

        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        OScrollBar scrollBar = new OScrollBar(OScrollBar.VERTICAL, adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        scrollPane.setVerticalScrollBar(scrollBar);
        add(scrollPane, "span, grow");
    }

    /**
     * Each call builds and adds a new list pane; the pane is placed in the scroll area before it
     * is opened and filled.
     */
    public void showFailInfos(List<IsView> isViews) {
        OIsListPane listPane = getListPane();
        cardsPane.add(listPane, "growx, span, growy");
        listPane.openListPane();
        listPane.addIsList(isViews);
    }

    @Override
    public void isListViewClicked(IsListViewEvent event) {
        if (event.getEventID() == 3) {

        }
    }

    private OIsListPane getListPane() {
        IsListPaneModel paneModel = new IsListPaneModel();
        // View type 11 is also the key of the renderer registered below and the view later fetched
        // with getViewByType, so these uses must stay the same value.
        paneModel.setCurrentViewType(11);
        paneModel.setMultiChoose(false);

        paneModel.setViewGroupType(100);
        ((Map) paneModel.getCellRendererMap()).put(11, new IsMiddleSemanticRenderer());

        paneModel.setViewGroupType(102);

        // Each column is described by a map with its field name under "name" and its localized
        // header text under "sname".
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> colMap = new HashMap<String, String>();
        colMap.put("name", "localtitle");
        colMap.put("sname", adapterUtil.getLocalString("Pips_TableHeader_Localtitle"));
        list.add(colMap);

        colMap = new HashMap<String, String>();
        colMap.put("name", "createdtime");
        colMap.put("sname", adapterUtil.getLocalString("Pips_TableHeader_createdtime"));
        list.add(colMap);

        colMap = new HashMap<String, String>();
        colMap.put("name", "updatedtime");
        colMap.put("sname", adapterUtil.getLocalString("Pips_TableHeader_updatedtime"));
        list.add(colMap);

        paneModel.setColumnList(list);
        paneModel.setSortType(301);
        // The sort key is the localized header text of the updated-time column, not its field
        // name, so it matches that column's "sname" value.
        paneModel.setSortKey(adapterUtil.getLocalString("Pips_TableHeader_updatedtime"));
        paneModel.setCurrentViewType(11);
        final OIsListPane listPane = new OIsListPane(paneModel);
        IconTable table = ((IconView) listPane.getViewByType(11)).getTable();
        table.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Sums every row's height so the list pane's minimum height covers the whole
                // table; for example, three rows of 48 give 144, leaving scrolling to the outer
                // area rather than the table.
                int needHeight = 0;
                for (int i = 0; i < table.getRowCount(); i++) {
                    needHeight += table.getRowHeight(i);
                }
                listPane.setMinimumSize(new Dimension(listPane.getWidth(), needHeight));
                // This resolves to the enclosing ShareFailDetailPane's revalidate, so its layout
                // picks up the new minimum size.
                revalidate();
            }
        });
        // Any failure here, such as the field not existing, is swallowed, and the list pane is
        // returned without wheel forwarding.
        try {
            // forward wheel events from the list's inner scroll pane to the outer one
            Field declaredField = IconView.class.getDeclaredField("scrollPane");
            // setAccessible lets the field be read even if it is not public.
            declaredField.setAccessible(true);
            JScrollPane scrollPane = (JScrollPane) declaredField.get(listPane.getViewByType(11));
            scrollPane.addMouseWheelListener(new MouseWheelListener() {
                @Override
                public void mouseWheelMoved(MouseWheelEvent e) {
                    // The local variable above shadows the field of the same name, which is why
                    // the outer scroll pane is reached through ShareFailDetailPane.this.
                    MouseWheelListener[] mouseWheelListeners = ShareFailDetailPane.this.scrollPane.getMouseWheelListeners();
                    for (MouseWheelListener mouseWheelListener : mouseWheelListeners) {
                        mouseWheelListener.mouseWheelMoved(e);
                    }
                }
            });
        } catch (Exception e1) {
        }

        return listPane;
    }
}
