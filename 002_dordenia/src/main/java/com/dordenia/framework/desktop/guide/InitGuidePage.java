/*
 * Builds the four-page first-run guide from images under the init folder and shows the first page.
 * Each page pairs the same background with its own tip image and a button, placed by base sizes
 * read from the UI adapter under page-specific keys. Pages are added in order, and that order is
 * the order in which the guide controller steps through them on each button click.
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
public class InitGuidePage extends BaseGuidePage {

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	public InitGuidePage() {
		createGuidePage();
		// Must run after the pages are added, because setIndex looks up the element at that index.
		getModel().setIndex(0);
	}

	private void createGuidePage() {

		// 向页面模型添加页面节点元素
		String basePath = "/desktop/guide/init/";

		// Loaded once and reused for every page; each setImageBg call derives that page's screen
		// scaling ratios from it, so it must be set before the page's rectangles are requested.
		Image imageBg = adapter.getGlobalImage(basePath + "background.png");
		int tipX = 0;
		int tipY = 0;
		int buttonX = 0;
		int buttonY = 0;
		PageElement pageElement = null;
		Image image = null;

		// 第一个页面
		tipX = adapter.getGlobalBaseSize("PAGE_FIRST_TIP_X");
		tipY = adapter.getGlobalBaseSize("PAGE_FIRST_TIP_Y");
		buttonX = adapter.getGlobalBaseSize("PAGE_FIRST_BUTTON_X");
		buttonY = adapter.getGlobalBaseSize("PAGE_FIRST_BUTTON_Y");
		// Tip and button points are raw positions in background-image coordinates; scaling happens
		// inside PageElement.
		pageElement = new PageElement(new Point(tipX, tipY), new Point(buttonX, buttonY));
		pageElement.setImageBg(imageBg);
		image = adapter.getGlobalImage(basePath + "1pips.png");
		pageElement.setImageTip(image);
		image = adapter.getGlobalImage(basePath + "btn_next.png");
		pageElement.setImageBtn(image);
		image = adapter.getGlobalImage(basePath + "btn_next_hover.png");
		pageElement.setImageBtnHover(image);
		// Pages are indexed from 0 in the order added, so this one is index 0 and the next is
		// index 1.
		getModel().addPageElement(pageElement);

		// 第二个页面
		tipX = adapter.getGlobalBaseSize("PAGE_SECOND_TIP_X");
		tipY = adapter.getGlobalBaseSize("PAGE_SECOND_TIP_Y");
		buttonX = adapter.getGlobalBaseSize("PAGE_SECOND_BUTTON_X");
		buttonY = adapter.getGlobalBaseSize("PAGE_SECOND_BUTTON_Y");
		pageElement = new PageElement(new Point(tipX, tipY), new Point(buttonX, buttonY));
		pageElement.setImageBg(imageBg);
		image = adapter.getGlobalImage(basePath + "2timeflow.png");
		pageElement.setImageTip(image);
		image = adapter.getGlobalImage(basePath + "btn_next.png");
		pageElement.setImageBtn(image);
		image = adapter.getGlobalImage(basePath + "btn_next_hover.png");
		pageElement.setImageBtnHover(image);
		getModel().addPageElement(pageElement);

		// 第三个页面
		tipX = adapter.getGlobalBaseSize("PAGE_THIRD_TIP_X");
		tipY = adapter.getGlobalBaseSize("PAGE_THIRD_TIP_Y");
		buttonX = adapter.getGlobalBaseSize("PAGE_THIRD_BUTTON_X");
		buttonY = adapter.getGlobalBaseSize("PAGE_THIRD_BUTTON_Y");
		pageElement = new PageElement(new Point(tipX, tipY), new Point(buttonX, buttonY));
		pageElement.setImageBg(imageBg);
		image = adapter.getGlobalImage(basePath + "3search.png");
		pageElement.setImageTip(image);
		image = adapter.getGlobalImage(basePath + "btn_next.png");
		pageElement.setImageBtn(image);
		image = adapter.getGlobalImage(basePath + "btn_next_hover.png");
		pageElement.setImageBtnHover(image);
		getModel().addPageElement(pageElement);

		// 第四个页面
		tipX = adapter.getGlobalBaseSize("PAGE_FOURTH_TIP_X");
		tipY = adapter.getGlobalBaseSize("PAGE_FOURTH_TIP_Y");
		buttonX = adapter.getGlobalBaseSize("PAGE_FOURTH_BUTTON_X");
		buttonY = adapter.getGlobalBaseSize("PAGE_FOURTH_BUTTON_Y");
		pageElement = new PageElement(new Point(tipX, tipY), new Point(buttonX, buttonY));
		pageElement.setImageBg(imageBg);
		image = adapter.getGlobalImage(basePath + "4channel.png");
		pageElement.setImageTip(image);
		// The last page uses a different button image; clicking it moves the index past the end,
		// which makes the guide controller fire its completed event instead of turning the page.
		image = adapter.getGlobalImage(basePath + "btn_immediate.png");
		pageElement.setImageBtn(image);
		image = adapter.getGlobalImage(basePath + "btn_immediate_hover.png");
		pageElement.setImageBtnHover(image);
		getModel().addPageElement(pageElement);

	}
}
