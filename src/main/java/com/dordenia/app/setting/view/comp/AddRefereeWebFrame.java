/*
 * Closable internal frame that hosts an AddRefereeWebPane showing the referee page. The
 * constructor sizes the frame from the global dialog dimensions, sets the localized title and
 * icon, builds the pane and loads the URL. Closing the frame destroys the pane, which removes its
 * push listener.
 */
package com.dordenia.app.setting.view.comp;

import com.dordenia.app.setting.util.SettingUtil;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import javax.swing.ImageIcon;

public class AddRefereeWebFrame extends ONormalFrame {
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	private AddRefereeWebPane webPane;

	public AddRefereeWebFrame() {
		super("", "OriSetting", false, new boolean[3]);
		this.setMaximizable(false);
		this.setIconifiable(false);
		this.setClosable(true);

		this.setTitle(adapter.getLocalString("Set_Title_AddReferee"));
		// Unlike CloudSpaceFrame, the size comes from the global base-size keys shared with simple
		// dialogs.
		int width = adapter.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH");
		int height = adapter.getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT");
		this.setSize(width, height);
		this.setFrameIcon(new ImageIcon(adapter.getLocalImage("/setting/content/setting.png")));

		// The order matters: load uses webPane, which createComps assigns.
		this.createComps();
		this.load();
	}

	private void createComps() {
		webPane = new AddRefereeWebPane();
		this.setWorkPane(webPane);

	}

	@Override
	public void close() {
		super.close();
		// destroy runs after super.close and unregisters the pane from PushService, so it stops
		// receiving pushes.
		webPane.destroy();
	}

	private void load() {
		String root = SettingUtil.getWebRootForReferee();
		String url = root + "?module=referee&view=referee&type=1";
		webPane.loadUrl(url);
	}

}
