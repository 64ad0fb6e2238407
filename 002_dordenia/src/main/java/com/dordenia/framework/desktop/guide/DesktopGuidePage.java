/*
 * Builds a one-page guide from images under the update folder and makes that page current. The
 * page gets the shared background, a tip image, and an OK button with its hover image, placed at
 * base sizes looked up from the UI adapter.
 */
package com.dordenia.framework.desktop.guide;

import com.dordenia.framework.desktop.guide.model.PageElement;
import com.dordenia.framework.desktop.guide.view.BaseGuidePage;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Image;
import java.awt.Point;

/**
 * 桌面帮助页面
 */
public class DesktopGuidePage extends BaseGuidePage {

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	public DesktopGuidePage() {
		createGuidePage();
		// setIndex reads the page list, so it must follow createGuidePage; on an empty list it
		// would throw.
		getModel().setIndex(0);
	}

	private void createGuidePage() {

		// 向页面模型添加页面节点元素
		String basePath = "/desktop/guide/update/";

		Image imageBg = adapter.getGlobalImage(basePath + "background.png");
		int tipX = 0;
		int tipY = 0;
		int buttonX = 0;
		int buttonY = 0;
		PageElement pageElement = null;
		Image image = null;

		// 第一个页面
		tipX = adapter.getGlobalBaseSize("PAGE_UPD_TIP_TODOCYCLE_X");
		tipY = adapter.getGlobalBaseSize("PAGE_UPD_TIP_TODOCYCLE_Y");
		buttonX = adapter.getGlobalBaseSize("PAGE_UPD_BUTTON_TODOCYCLE_X");
		buttonY = adapter.getGlobalBaseSize("PAGE_UPD_BUTTON_TODOCYCLE_Y");
		// These are positions in the background image's pixel space; PageElement scales them to
		// the screen once the background is set.
		pageElement = new PageElement(new Point(tipX, tipY), new Point(buttonX, buttonY));
		pageElement.setImageBg(imageBg);
		image = adapter.getGlobalImage(basePath + "tip_todocycle.png");
		pageElement.setImageTip(image);
		image = adapter.getGlobalImage(basePath + "btn_ok.png");
		pageElement.setImageBtn(image);
		image = adapter.getGlobalImage(basePath + "btn_ok_hover.png");
		pageElement.setImageBtnHover(image);
		getModel().addPageElement(pageElement);

	}
}
