/*
 * Setting page for the time-arrangement time-node model. It stacks a title line above a
 * card-layout container whose only card is a TPMainPanel named "mainpanel". The container and its
 * CardLayout are also stored in SettingUtil's cache. The page itself uses no layout manager, so
 * reLayout places both children by pixel offsets derived from the model's spacing. reLayout also
 * caches the height it gives the card area.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.app.explorer.percept.apputil.SettingUtil;
import com.dordenia.app.explorer.percept.setting.controller.TimeperiodPageExController;
import com.dordenia.app.explorer.percept.setting.model.TimeperiodPageExModel;
import com.dordenia.framework.setting.base.view.OSettingBasePane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTitleLine;

import java.awt.CardLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * 时间编排编辑的时间节点模型主页面
 */
public class TimeperiodSettingPageEx extends OSettingBasePane {

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    private TimeperiodPageExModel model = new TimeperiodPageExModel();
    private TimeperiodPageExController controller = new TimeperiodPageExController();

    //首1
    private OTitleLine title;
    //首2
    private JPanel panelMain;
    //首2第2
    private CardLayout cardLayout;
    private TPMainPanel first;

    public TimeperiodSettingPageEx() {
        init();
    }

    private void init() {
        initComponent();
        addComponents();
    }

    @Override
    public void initComponent() {
        // With a null layout, the children get their position and size only from reLayout's
        // setBounds calls.
        setLayout(null);
        setOpaque(false);

        title = new OTitleLine();
        title.setPreferredSize(new Dimension(200, 200));
        title.setNameText(adapter.getLocalString("Setting_SettingModel_Time_Phase"));
        title.setLineColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
        title.setTextColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));

        panelMain = new JPanel();
        panelMain.setOpaque(false);
        cardLayout = new CardLayout();
        panelMain.setLayout(cardLayout);
        // Stores the card container and its layout in SettingUtil's cache under these keys, so
        // they can be fetched by key rather than through this page.
        SettingUtil.putCompToCache("mainpanel", panelMain);
        SettingUtil.putObjectToCache("cardlayout", cardLayout);

        first = new TPMainPanel();
        panelMain.add(first, "mainpanel");
    }

    @Override
    public void addComponents() {
        add(title);
        add(panelMain);
    }

    @Override
    protected void reLayout() {
        // Example: with space 5, offsetx is 30 and offsety is 20. A title text height of 16 puts
        // the title at (30, 20) with height 32. offsety then becomes 20 + 32 + 5 = 57 and offsetx
        // becomes 50, so the card area gets height - 57.
        int offsetx = model.getSpace() * 6;
        int offsety = model.getSpace() * 4;
        int width = getWidth();
        int height = getHeight();
        // Returns early while the page has no size yet, which avoids setting negative bounds.
        if (width <= 0 || height <= 0) return;
        final int titleLineH = adapter.getStringH(title.getNameTextFont());
        title.setBounds(offsetx, offsety, width - offsetx * 2, titleLineH * 2);
        offsety += titleLineH * 2;
        offsety += model.getSpace();
        offsetx += model.getSpace() * 4;
        //首2
        int pageHeight = height - offsety;
        // The width is the page content width from SettingUtil plus four spacing units, not this
        // page's own width.
        panelMain.setBounds(offsetx, offsety, SettingUtil.getPageContentWidth() + 4 * model.getSpace(), pageHeight);
        // The height given to the card area is cached under "pageheight" on every relayout.
        SettingUtil.putObjectToCache("pageheight", pageHeight);
    }
}
