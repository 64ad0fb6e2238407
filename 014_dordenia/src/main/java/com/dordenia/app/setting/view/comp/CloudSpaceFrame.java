/*
 * Internal frame that hosts a CloudSpaceWebPane. At construction it sizes and titles itself from
 * localized settings, builds the pane and points it at the space-counter page under the edition's
 * web root. Closing the frame also destroys the pane.
 */
package com.dordenia.app.setting.view.comp;

import com.dordenia.app.setting.util.SettingUtil;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import javax.swing.ImageIcon;

public class CloudSpaceFrame extends ONormalFrame {
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	private CloudSpaceWebPane webPane;

	public CloudSpaceFrame() {
		super("", "CloudSpace", false, new boolean[3]);
		this.setMaximizable(false);
		this.setIconifiable(false);

		// Both dimensions come from the localized base-size table, not the global one.
		int width = adapter.getLocalBaseSize("CLOUDSPACE_FRAME_WIDTH");
		int height = adapter.getLocalBaseSize("CLOUDSPACE_FRAME_HEIGHT");
		this.setSize(width, height);

		this.setTitle(adapter.getLocalString("Setting_Title_CloudSpace"));
		this.setFrameIcon(new ImageIcon(adapter.getLocalImage("/setting/content/cloudspace_frame.png")));

		// createComps must run before load, because load calls loadUrl on webPane, which is null
		// until createComps assigns it.
		this.createComps();
		this.load();
	}

	private void createComps() {
		webPane = new CloudSpaceWebPane();
		this.setWorkPane(webPane);

	}

	@Override
	public void close() {
		// The frame is closed first, then the pane is torn down.
		super.close();
		webPane.destroy();
	}

	private void load() {
		String root = SettingUtil.getWebRootForSpace();
		// The query string is appended directly to the root returned by
		// SettingUtil.getWebRootForSpace, which ends in a slash.
		String url = root + "?view=counter&type=1";
		webPane.loadUrl(url);
	}

}
