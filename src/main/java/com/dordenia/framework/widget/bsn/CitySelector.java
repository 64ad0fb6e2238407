/*
 * A city picker frame that fills its work pane with a gradient background and a CitySelectPane.
 * The pane's action events go to an inner Handler: "cancel" closes the frame, and "clickitem"
 * marks the clicked item as the single selection, reports its city and district to an optional
 * callback, then closes. The list data is loaded during construction, and focus goes to the search
 * field. setSelectorCallBack must be called before the user clicks a city, or the choice is
 * dropped silently.
 */
package com.dordenia.framework.widget.bsn;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.fold.FoldListItem;
import com.dordenia.framework.widget.bsn.city.CityListItem;
import com.dordenia.framework.widget.bsn.city.CitySelectPane;
import com.dordenia.framework.widget.bsn.city.CitySelectorCallBack;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The frame lets the user pick a city or district and reports the choice through a
 * CitySelectorCallBack.
 */
public class CitySelector extends ONormalFrame {
    private UIAdapterUtil uiAdapter;
    private int space;
    private int toolBarHeight;
    private int compHeight;
    private Color bgColorTop;
    private Color bgColorBottom;
    private Handler handler;
    private CitySelectPane citySelectPane;
    private CitySelectorCallBack selectorCallBack;
    /**
     * The last clicked list item, kept so the previous one can be deselected when another is
     * clicked.
     */
    private FoldListItem selectedListItem;

    public CitySelector() {
        super("", "", false, new boolean[]{true, true, false});
        setIconifiable(false);
        setMaximizable(false);
        uiAdapter = UIAdapterUtil.getInstance();
        // Sizes and colours are fetched once here and captured by the work pane's paint code.
        space = uiAdapter.getGlobalBaseSize("SPACING");
        compHeight = uiAdapter.getGlobalBaseSize("COMP_HEIGHT");
        toolBarHeight = uiAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
        bgColorTop = uiAdapter.getGlobalColor("CITY_SELECTOR_BG_TOP");
        bgColorBottom = uiAdapter.getGlobalColor("CITY_SELECTOR_BG_BOTTOM");

        setTitle(uiAdapter.getGlobalString("CitySelector_Frame_Title"));

        int frameWidth = uiAdapter.getGlobalBaseSize("CITY_SELECTOR_FRAME_WIDTH");
        int frameHeight = uiAdapter.getGlobalBaseSize("CITY_SELECTOR_FRAME_HEIGHT");
        this.setSize(frameWidth, frameHeight);
        handler = new Handler();

        //初始化工作面板
        JPanel workPane = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                // The background is a top-to-bottom gradient between the two configured colours,
                // with zero corner radius.
                OriPainter.fillGradientRoundRectangle(g, 0, 0, getWidth(), getHeight(), 0, 0, bgColorTop, bgColorBottom, true);
            }
        };

        citySelectPane = new CitySelectPane();
        // Every action from the select pane, including cancel and item clicks, is routed to the
        // single Handler instance.
        citySelectPane.addActionListener(handler);

        workPane.setLayout(new MigLayout("insets 0", "[grow]", "[grow]"));
        // MigLayout's gap takes the order left, right, top, bottom. With space = 5, the pane gets
        // 15 px on the left, right and top, and 0 px at the bottom.
        int gap = space * 3;
        workPane.add(citySelectPane, "cell 0 0,grow,gap " + gap + " " + gap + " " + gap + " " + 0);

        this.setWorkPane(workPane);

        //载入内容
        loadData();

        // Focus is requested after the data load, so typing can start at once in the search box.
        citySelectPane.getSearchField().requestFocus();
    }

    /**
     * 处理需要单选效果的列表项的选中行为
     *
     * @param e
     */
    private void handleSingleSelectedListItem(java.awt.event.ActionEvent e) {
        // The event source must be a FoldListItem, or the cast fails.
        FoldListItem toBeSelectedListItem = (FoldListItem) e.getSource();
        // On the first click there is nothing to deselect, so the item is simply remembered.
        if (selectedListItem == null) {
            selectedListItem = toBeSelectedListItem;
        } else {
            // Clicking the already-selected item changes nothing.
            if (selectedListItem == toBeSelectedListItem) {
                return;
            }
            // The previous item is cleared before the reference moves, which keeps at most one
            // item marked selected.
            selectedListItem.setSelected(false);
            selectedListItem = (FoldListItem) e.getSource();
        }
    }

    /**
     * Delegates fully to the select pane.
     */
    private void loadData() {
        citySelectPane.loadData();


    }

    class Handler implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();
            String cmd = e.getActionCommand();

            // The command strings are compared with equals on cmd, so an event with a null action
            // command would throw here.
            if (cmd.equals("cancel")) {
                close();
            } else if (cmd.equals("clickitem")) {
                // Selection is updated before the callback, so the selection state is already
                // current when the callback runs.
                handleSingleSelectedListItem(e);
                // "clickitem" events are assumed to come from a CityListItem.
                CityListItem cityListItem = (CityListItem) source;
                if (selectorCallBack != null) {
                    selectorCallBack.getSelectedCity(cityListItem.getCity(), cityListItem.getDistrict());
                }
                // The frame closes after a city click whether or not a callback is set.
                close();
            }
        }
    }

    public void setSelectorCallBack(CitySelectorCallBack selectorCallBack) {
        this.selectorCallBack = selectorCallBack;
    }
}
