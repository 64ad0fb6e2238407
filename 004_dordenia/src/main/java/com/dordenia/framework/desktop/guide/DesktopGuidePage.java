/*
 * Builds a three-step update guide and shows it from the first step. Each step is a PageElement
 * with a tip position and a button position read from the adapter's base sizes, a tip image, the
 * shared OK button images, show styles 1 and 5, and a background image when the model's background
 * flag is set. showGuidePage must build the elements before it resets the index to 0 and makes the
 * page visible. hideGuidePage hides the page and clears the model's elements, so the next show
 * starts from an empty list.
 */
package com.dordenia.framework.desktop.guide;

import com.dordenia.framework.desktop.guide.model.PageElement;
import com.dordenia.framework.desktop.guide.view.BaseGuidePage;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Image;
import java.awt.Point;

public class DesktopGuidePage extends BaseGuidePage {

	private UIAdapterUtil adapter;
	
	public DesktopGuidePage(){
		// The flag is set here, before any step is built, because createGuidePage reads it twice
		// per step: once for the PageElement constructor and once to decide whether to load a
		// background image.
		getModel().setShowBgImg(true);
		adapter = UIAdapterUtil.getInstance();
	}
	
    @Override
	public void showGuidePage() {
    	// The elements are built before the index is reset and the page is shown, so the first
    	// visible paint already has a step at index 0.
    	createGuidePage();
		getModel().setIndex(0);
		setVisible(true);
	}

	private void createGuidePage() {
    	Image image = null;
    	int tipX = 0;
    	int tipY = 0;
    	int buttonX = 0;
    	int buttonY = 0;
		PageElement element = null;
		
		// Each step reads four adapter keys whose names carry the step number 1 to 3, giving the
		// tip and button positions for that step.
		tipX = adapter.getGlobalBaseSize("PAGE_UPD_TIP_1_X");
		tipY = adapter.getGlobalBaseSize("PAGE_UPD_TIP_1_Y");
		buttonX = adapter.getGlobalBaseSize("PAGE_UPD_BUTTON_1_X");
		buttonY = adapter.getGlobalBaseSize("PAGE_UPD_BUTTON_1_Y");
		element = new PageElement(new Point(tipX, tipY),
				new Point(buttonX, buttonY),getModel().isShowBgImg());
		// A background is loaded only when the flag is set; with the flag off, the element is
		// given no background image at all.
		if (getModel().isShowBgImg()) {
			Image imageBg = adapter
					.getGlobalImage("/desktop/guide/update/background.png");
			element.setImageBg(imageBg);
		}
		image = adapter.getGlobalImage(
				"/desktop/guide/update/tip_1.png");
		element.setImageTip(image);
		image = adapter.getGlobalImage(
				"/desktop/guide/update/btn_ok.png");
		element.setImageBtn(image);
		image = adapter.getGlobalImage(
				"/desktop/guide/update/btn_ok_hover.png");
		element.setImageBtnHover(image);
		// Every step gets the same two show styles, 1 and 5.
		element.addShowStyle(1);
		element.addShowStyle(5);
		// The order of these addPageElement calls sets the step order, so this element is index 0.
		getModel().addPageElement(element);

		tipX = adapter.getGlobalBaseSize("PAGE_UPD_TIP_2_X");
		tipY = adapter.getGlobalBaseSize("PAGE_UPD_TIP_2_Y");
		buttonX = adapter.getGlobalBaseSize("PAGE_UPD_BUTTON_2_X");
		buttonY = adapter.getGlobalBaseSize("PAGE_UPD_BUTTON_2_Y");

		element = new PageElement(new Point(tipX, tipY), new Point(buttonX,
				buttonY),getModel().isShowBgImg());
		if (getModel().isShowBgImg()) {
			Image imageBg = adapter
					.getGlobalImage("/desktop/guide/update/background.png");
			element.setImageBg(imageBg);
		}
		image = adapter.getGlobalImage(
				"/desktop/guide/update/tip_2.png");
		element.setImageTip(image);
		image = adapter.getGlobalImage(
				"/desktop/guide/update/btn_ok.png");
		element.setImageBtn(image);
		image = adapter.getGlobalImage(
				"/desktop/guide/update/btn_ok_hover.png");
		element.setImageBtnHover(image);
		element.addShowStyle(1);
		element.addShowStyle(5);
		getModel().addPageElement(element);

		tipX = adapter.getGlobalBaseSize("PAGE_UPD_TIP_3_X");
		tipY = adapter.getGlobalBaseSize("PAGE_UPD_TIP_3_Y");
		buttonX = adapter.getGlobalBaseSize("PAGE_UPD_BUTTON_3_X");
		buttonY = adapter.getGlobalBaseSize("PAGE_UPD_BUTTON_3_Y");

		element = new PageElement(new Point(tipX, tipY), new Point(buttonX,
				buttonY),getModel().isShowBgImg());
		if (getModel().isShowBgImg()) {
			Image imageBg = adapter
					.getGlobalImage("/desktop/guide/update/background.png");
			element.setImageBg(imageBg);
		}
		image = adapter.getGlobalImage(
				"/desktop/guide/update/tip_3.png");
		element.setImageTip(image);
		image = adapter.getGlobalImage(
				"/desktop/guide/update/btn_ok.png");
		element.setImageBtn(image);
		image = adapter.getGlobalImage(
				"/desktop/guide/update/btn_ok_hover.png");
		element.setImageBtnHover(image);
		element.addShowStyle(1);
		element.addShowStyle(5);
		getModel().addPageElement(element);

	}

	@Override
	public void hideGuidePage() {
		setVisible(false);
		// createGuidePage adds three elements on every show call, so clearing here is what stops a
		// later show from stacking a second set behind the first.
		getModel().clearAllElements();
	}

}
