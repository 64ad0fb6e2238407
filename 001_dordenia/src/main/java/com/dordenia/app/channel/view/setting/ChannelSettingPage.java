/*
 * Hosts the channel account settings inside the settings framework: a title line above a
 * ChannelSettingPane, placed by hand because the layout is null. Building the page registers it in
 * ChannelNativeCache, where the dialogs of ChannelSettingPane and ChannelAccountProcerImpl look it
 * up to find their parent frame. It also subscribes the page to account refresh events, each of
 * which reloads the pane's list. doBeforeClosed must be called when the page goes away to drop
 * that subscription.
 */
package com.dordenia.app.channel.view.setting;

import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.controller.ChannelAccountRefreshManager;
import com.dordenia.app.channel.event.ChannelAccountRefreshEvent;
import com.dordenia.app.channel.event.ChannelAccountRefreshListener;
import com.dordenia.framework.setting.base.view.OSettingBasePane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTitleLine;

import java.awt.Dimension;

public class ChannelSettingPage extends OSettingBasePane implements ChannelAccountRefreshListener{
    private ChannelSettingPane pane;
    private UIAdapterUtil adapter;
    private OTitleLine title;
    
    public ChannelSettingPage(){
        createPageView();
        ChannelNativeCache.setChannelSettingPage(this);
    }
    private void createPageView(){
        this.adapter = UIAdapterUtil.getInstance();
        this.setLayout(null);
        this.setOpaque(false);
        this.title = new OTitleLine();
        this.title.setPreferredSize(new Dimension(200,200));
        this.title.setNameText(adapter.getLocalString("Channel_Setting_SettingModel_MailBox"));
        this.title.setLineColor(adapter.getGlobalColor("DEEP_BLUE"));
        this.title.setTextColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
        this.pane = new ChannelSettingPane(false);
        this.pane.refreshList();
        ChannelAccountRefreshManager.getInstance().addChannelAccountRefreshListener(this);
        this.add(title);
        this.add(pane);
        this.setVisible(true);
    }
    /**
     * Bounds are set only once the page has a real size. Example with width 1000 and SPACING 5:
     * the title sits at x 30 with width 940, and the pane at x 50 with rwidth (1000-100-60)/2 =
     * 420, so width 840. Truncating then doubling keeps the pane width even.
     */
    protected void reLayout(){
        int width = this.getWidth();
        int height = this.getHeight();
        if(width>0&&height>0){
            int space = adapter.getGlobalBaseSize("SPACING");
            int offsetx = space*6;
            int offsety = space*4;
            int titleLineH = adapter.getStringH(title.getNameTextFont());
            title.setBounds(offsetx,offsety,width-offsetx*2,titleLineH*2);
            offsety +=titleLineH*2;
            offsety +=space;
            offsetx +=space*4;
            Double rwidth = (width-offsetx*2.0-12*space)/2.0;
            int rheight = height-offsety;
            pane.setBounds(offsetx,offsety,rwidth.intValue()*2,rheight);
        }
    }
    @Override
    public void chnlAccountRefresh(ChannelAccountRefreshEvent care) {
        // Each event triggers a full query from storage rather than a patch of the existing list.
        pane.refreshList();
    }
    public void doBeforeClosed(){
        ChannelAccountRefreshManager.getInstance().removeChannelAccountRefreshListener(this);
    }
}
