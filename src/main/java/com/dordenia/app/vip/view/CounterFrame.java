/*
 * Hosts a VipWebPane in an internal frame and loads a VIP page URL. An ability id selects an
 * interest page; without one, a given URL or a default counter page is used. Both built URLs
 * combine the web root, the client id and the display level. setAbilityId reloads only when the id
 * changes, and close also tears down the web pane and any owned frames.
 */
package com.dordenia.app.vip.view;

import com.dordenia.app.vip.constants.VipConstants;
import com.dordenia.app.vip.utils.VipUtils;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.Objects;

import javax.swing.ImageIcon;

import org.apache.commons.lang.StringUtils;

public class CounterFrame extends ONormalFrame implements VipConstants {

    private UIAdapterUtil adapterUtil;

    private VipWebPane webPane;

    private String abilityId;

    private String url;

    public CounterFrame(String abilityId) {
        // An empty url lets load build the default counter URL.
        this("", abilityId);
    }

    public CounterFrame(String url,String abilityId) {
        super("", "OriVip", false, new boolean[3]);
        this.url = url;
        this.abilityId = abilityId;
        adapterUtil = UIAdapterUtil.getInstance();
        super.setFrameIcon(new ImageIcon(adapterUtil.getGlobalImage("/vip/vip_frame.png")));
        super.setSize(adapterUtil.getLocalBaseSize("COUNTER_FRAME_WIDTH"), adapterUtil.getLocalBaseSize("COUNTER_FRAME_HEIGHT"));
        super.setIconifiable(false);
        super.setMaximizable(false);
        super.setResizable(true);
        createComps();
        load();
    }

    private void createComps() {
        webPane = new VipWebPane();
        setWorkPane(webPane);
    }

    private void load() {
        String clientId = CloudUserManageService.getInstance().getClientId();
        if (abilityId != null) {
            // A non-null ability id always overrides any given url; id 7 gives
            // ...?view=interest&type=1&interest=ability_7&client_id=..., followed by the display
            // level.
            url = VipUtils.getWebRoot() + "?view=interest&type=1&interest=ability_" + abilityId + "&client_id=" + clientId
                    + "&display_level=" + adapterUtil.getLevel();
            setTitle(adapterUtil.getLocalString("Vip_Interest_Title"));
        } else {
            // isEmpty treats null and "" alike, so either one falls back to the default counter
            // page.
            if (StringUtils.isEmpty(url)) {
                url = VipUtils.getWebRoot() + "?view=counter&type=1&client_id=" + clientId + "&display_level=" + adapterUtil.getLevel();
            }
            setTitle(adapterUtil.getLocalString("Vip_Setting_Title"));
        }
        webPane.loadUrl(url);
    }

    @Override
    public void close() {
        // Closing the frame comes first, then the web pane is destroyed and every owned frame is
        // closed.
        super.close();
        webPane.destroy();
        getOwnedFrameList().forEach(f -> f.close());
    }

    public void setAbilityId(String abilityId) {
        // Objects.equals handles nulls, so setting the same id again, including null twice, does
        // not reload.
        if (!Objects.equals(abilityId, this.abilityId)) {
            this.abilityId = abilityId;
            if (abilityId == null) {
                // Dropping the stored interest URL makes load rebuild the default counter URL.
                url = null;
            }
            load();
        }
    }
}
