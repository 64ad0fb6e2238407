/*
 * Builds and shows a two-page guide on top of BaseGuidePage, with each page's text and button
 * positions read by key from UIAdapterUtil and its images loaded from resource paths. The
 * constructor turns on the model's background-image flag, which createGuidePage then reads for
 * every page. showGuidePage adds both pages to the model, selects page 0 and makes the view
 * visible. hideGuidePage reverses this: it hides the view and then clears the model's elements.
 */
package com.dordenia.framework.desktop.guide;

import com.dordenia.framework.desktop.guide.model.PageElement;
import com.dordenia.framework.desktop.guide.view.BaseGuidePage;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Image;
import java.awt.Point;

public class DesktopGuidePage extends BaseGuidePage {

	private UIAdapterUtil adapter;
	
	/**
	 * The flag must be set here, before createGuidePage runs, because each page checks isShowBgImg
	 * both for the PageElement constructor and to decide whether to load the background image.
	 */
	public DesktopGuidePage() {
		getModel().setShowBgImg(true); // 显示背景图片
		adapter = UIAdapterUtil.getInstance();
	}
	

	@Override
	public void showGuidePage(){
		// Pages are added to the model before the index is reset and the view is shown, so page 0
		// already exists when it becomes visible.
		createGuidePage();
		
		// 设置第一页
		getModel().setIndex(0);

		// 打开引导页面
		this.setVisible(true);
	}

	/**
	 * 创建升级提示页
	 */
	private void createGuidePage() {
		int tipX=0,tipY=0,buttonX=0,buttonY=0;
		PageElement element = null;
		Image image = null;
		
		// 第一页
		tipX = adapter.getGlobalBaseSize("PAGE_UPD_TIP_FIRST_X");
		tipY = adapter.getGlobalBaseSize("PAGE_UPD_TIP_FIRST_Y");
		buttonX = adapter.getGlobalBaseSize("PAGE_UPD_BUTTON_FIRST_X");
		buttonY = adapter.getGlobalBaseSize("PAGE_UPD_BUTTON_FIRST_Y");
		element = new PageElement(new Point(tipX, tipY), new Point(buttonX, buttonY), getModel().isShowBgImg());
		// Both pages load the same background resource, and only when the model flag is on.
		if (getModel().isShowBgImg()) {
			Image imageBg = adapter.getGlobalImage("/desktop/guide/update/background.png");
			element.setImageBg(imageBg);
		}
		image = adapter.getGlobalImage("/desktop/guide/update/tip_first.png");
		element.setImageTip(image);
		image = adapter.getGlobalImage("/desktop/guide/update/btn_ok.png");
		element.setImageBtn(image);
		image = adapter.getGlobalImage("/desktop/guide/update/btn_ok_hover.png");
		element.setImageBtnHover(image);
		element.addShowStyle(1);
		element.addShowStyle(5);

		getModel().addPageElement(element);

		// 第二页
		tipX = adapter.getGlobalBaseSize("PAGE_UPD_TIP_SECOND_X");
		tipY = adapter.getGlobalBaseSize("PAGE_UPD_TIP_SECOND_Y");
		buttonX = adapter.getGlobalBaseSize("PAGE_UPD_BUTTON_SECOND_X");
		buttonY = adapter.getGlobalBaseSize("PAGE_UPD_BUTTON_SECOND_Y");
		element = new PageElement(new Point(tipX, tipY), new Point(buttonX, buttonY), getModel().isShowBgImg());
		if (getModel().isShowBgImg()) {
			Image imageBg = adapter.getGlobalImage("/desktop/guide/update/background.png");
			element.setImageBg(imageBg);
		}
		image = adapter.getGlobalImage("/desktop/guide/update/tip_second.png");
		element.setImageTip(image);
		image = adapter.getGlobalImage("/desktop/guide/update/btn_ok.png");
		element.setImageBtn(image);
		image = adapter.getGlobalImage("/desktop/guide/update/btn_ok_hover.png");
		element.setImageBtnHover(image);
		element.addShowStyle(1);
		element.addShowStyle(5);

		getModel().addPageElement(element);
	}

	@Override
	public void hideGuidePage() {
		// 隐藏引导页
		this.setVisible(false);
		// Clearing the elements after hiding means each showGuidePage call adds its two pages to a
		// model that hideGuidePage has emptied.
		getModel().clearAllElements();

	}
}
