/*
 * Builds an internal frame with a fixed size that cannot be maximized or iconified. Its size,
 * title and icon come from UIAdapterUtil resources, and it shows a web pane that loads the cloud
 * space page for the current client. createComps must run before load, because load calls webPane.
 */
package com.dordenia.app.setting.view.comp;

import com.dordenia.app.setting.util.CloudSpaceUtils;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.UIAdapterUtil;

import javax.swing.ImageIcon;

/**
 * 云空间内部窗体
 *
 */
public class CloudSpaceFrame extends ONormalFrame {

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	private CloudSpaceWebPane webPane;

	public CloudSpaceFrame() {
		super("", "CloudSpace", false, new boolean[3]);
		this.setMaximizable(false);
		this.setIconifiable(false);
		int width = adapter.getLocalBaseSize("CLOUDSPACE_FRAME_WIDTH");
		int height = adapter.getLocalBaseSize("CLOUDSPACE_FRAME_HEIGHT");
		this.setSize(width, height);
		this.setTitle(adapter.getLocalString("Setting_Title_CloudSpace"));
		this.setFrameIcon(new ImageIcon(adapter.getLocalImage("/setting/content/cloudspace.png")));
		createComps();
		load();
	}

	private void createComps() {
		webPane = new CloudSpaceWebPane();
		this.setWorkPane(webPane);
	}

	private void load() {
		String clientId = CloudUserManageService.getInstance().getClientId();
		// For example, client id c1 at level 2 gives
		// root?view=counter&type=1&client_id=c1&display_level=2.
		String url = CloudSpaceUtils.getWebRoot() + "?view=counter&type=1&client_id=" + clientId + "&display_level=" + adapter.getLevel();
		webPane.loadUrl(url);
	}
}
