/*
 * Lays out the channel settings page by hand, with a title line above one content pane whose
 * bounds reLayout computes from the page size. showPane swaps the content pane. The
 * SettingController built in the constructor is removed from the channel listeners and from
 * ChannelCache when the page closes.
 */
package com.dordenia.app.channel.setting;

import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.model.ChannelProcessor;
import com.dordenia.framework.setting.base.view.OSettingBasePane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTitleLine;

import java.awt.Dimension;

import javax.swing.JComponent;

public class ChannelSettingPage extends OSettingBasePane {

    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    private SettingController controller;
    private OTitleLine title;
    private int space = adapterUtil.getGlobalBaseSize("SPACING");

    private JComponent pane;

    public ChannelSettingPage() {
        createComps();
        // The controller receives this page only after the title and placeholder pane exist.
        controller = new SettingController(this);
    }

    private void createComps() {
         setLayout(null);
        setOpaque(false);
        title = new OTitleLine();
        title.setPreferredSize(new Dimension(200,200));
        title.setNameText(adapterUtil.getLocalString("Channel_Setting_Title"));
        title.setLineColor(adapterUtil.getGlobalColor("DEEP_BLUE"));
        title.setTextColor(adapterUtil.getGlobalColor("DEEP_BLUE"));
        // An empty placeholder ensures that the first showPane call always has a pane to remove.
        pane = new JComponent() {
        };
        add(title);
        add(pane);
        setVisible(true);
    }

    public void showPane(JComponent pane) {
        remove(this.pane);
        this.pane = pane;
        add(pane);
        // The page has no layout manager: the new pane gets its bounds from reLayout (the base
        // page calls it only when its own bounds change).
        reLayout();
        revalidate();
    }

    @Override
    public void doBeforeClosed() {
        super.doBeforeClosed();
        // Unregistering the controller and dropping its cached instance lets the next page create
        // a fresh one.
        ChannelProcessor.removeChannelListener(controller);
        ChannelCache.removeClassSingle(SettingController.class);
    }

    protected void reLayout() {
        int width = getWidth();
        int height = getHeight();
        // Nothing is placed until the page has a real size.
        if (width > 0 && height > 0) {
            int offsetx = space * 6;
            int offsety = space * 4;
            // The title line is two text lines tall.
            int titleLineH = adapterUtil.getStringH(title.getNameTextFont());
            title.setBounds(offsetx, offsety, width - offsetx * 2, titleLineH * 2);
            offsety += titleLineH * 2;
            offsety += space;
            offsetx += space * 4;
            // The pane width is halved, truncated and doubled; with a width of 1000 and a spacing
            // of 5, offsetx is 50, rwidth is (1000 - 100 - 60) / 2 = 420 and the pane is 840 wide,
            // while an odd remainder loses one pixel.
            Double rwidth = (width - offsetx * 2.0 - 4 * 3 * space) / 2;
            int rheight = height - offsety;
            pane.setBounds(offsetx, offsety, rwidth.intValue() * 2, rheight);
        }


    }
}
