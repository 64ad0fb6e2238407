/*
 * Settings pane with a blue title line above a VipWebPane. The web pane loads the same default
 * counter URL that CounterFrame builds. space is read before createComps, which uses it for insets
 * and gaps. The web pane is destroyed in doBeforeClosed, and refreshPage does nothing.
 */
package com.dordenia.app.vip.view;

import com.dordenia.app.vip.constants.VipConstants;
import com.dordenia.app.vip.utils.VipUtils;
import com.dordenia.framework.setting.base.view.OSettingBasePane;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTitleLine;

import java.awt.Color;
import java.awt.Dimension;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class SettingPage extends OSettingBasePane implements VipConstants {
    private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    private int space;
    private int compH;

    private OTitleLine title;

    private VipWebPane webPane;

    public SettingPage() {

        adapterUtil = UIAdapterUtil.getInstance();
        // Must be set before createComps, which computes insets and gaps from space.
        space = adapterUtil.getGlobalBaseSize("SPACING");
        compH = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");

        createComps();
        load();
    }

    private void createComps() {
        this.setBackground(Color.WHITE);
        // Insets run top, left, bottom, right: space*4, space*6, 0 and space*6. The row constraint
        // grows only row 1, so the web pane takes all spare height.
        this.setLayout(new MigLayout(new LC().insets(space * 4 + "", space * 6 + "", "0", space * 6 + ""),
                new AC().grow(), new AC().grow(1f, 1)));

        title = new OTitleLine();
        title.setNameText(adapterUtil.getLocalString("Vip_Setting_Title"));
        title.setLineColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
        title.setTextColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
        int lineH = adapterUtil.getStringH(title.getNameTextFont());
        // The "!" in the height constraint fixes the title row at twice the text line height, so a
        // 16 pixel line gives a 32 pixel row.
        title.setMinimumSize(new Dimension(1, lineH * 2));
        this.add(title, new CC().cell(0, 0).height(lineH * 2 + "!").growX());

        webPane = new VipWebPane();
        this.add(webPane, new CC().cell(0, 1).gapTop(space * 2 + "").grow());
    }

    private void load() {
        String clientId = CloudUserManageService.getInstance().getClientId();
        // Same URL as the default counter page built in CounterFrame.load.
        webPane.loadUrl(VipUtils.getWebRoot()+"?view=counter&type=1&client_id=" + clientId + "&display_level=" + adapterUtil.getLevel());
    }

    @Override
    public void doBeforeClosed() {
        super.doBeforeClosed();
        // Null check guards the case where construction failed before the web pane was created.
        if (webPane != null) {
            webPane.destroy();
        }
    }

    @Override
    public void refreshPage(Object o) {
        
    }
}
