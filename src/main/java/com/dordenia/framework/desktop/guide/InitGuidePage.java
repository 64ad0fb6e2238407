/*
 * Builds a four-step guide and shows it from the first step. One background image is loaded once
 * and set on all four elements. Each element gets a tip position and a button position from the
 * adapter's base sizes and its own tip image. Steps one to three use the "next" button images, and
 * the fourth uses a different pair. showGuidePage builds the elements, resets the index to 0 and
 * shows the page. hideGuidePage hides the page and clears the elements, so each show rebuilds
 * them.
 */
package com.dordenia.framework.desktop.guide;

import com.dordenia.framework.desktop.guide.model.PageElement;
import com.dordenia.framework.desktop.guide.view.BaseGuidePage;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Image;
import java.awt.Point;

public class InitGuidePage extends BaseGuidePage {

	private UIAdapterUtil adapter;
	
	public InitGuidePage(){
		// Unlike DesktopGuidePage, this constructor leaves the model's background flag alone, and
		// the background is set directly on each element instead.
		adapter = UIAdapterUtil.getInstance();
	}
	
	@Override
	public void showGuidePage() {
		createGuidePage();
		getModel().setIndex(0);
		setVisible(true);
	}

	private void createGuidePage() {
		// The background is fetched once, and the same Image reference goes to all four elements
		// rather than being reloaded per step.
		Image imageBg = adapter
				.getGlobalImage("/desktop/guide/init/background.png");
		
		int tipX = 0;
		int tipY = 0;
		int buttonX = 0;
		int buttonY = 0;
		
		// The adapter keys name the step by ordinal (FIRST to FOURTH), and each step reads its own
		// tip and button coordinates.
		tipX = adapter.getGlobalBaseSize("PAGE_FIRST_TIP_X");
		tipY = adapter.getGlobalBaseSize("PAGE_FIRST_TIP_Y");
		buttonX = adapter.getGlobalBaseSize("PAGE_FIRST_BUTTON_X");
		buttonY = adapter.getGlobalBaseSize("PAGE_FIRST_BUTTON_Y");
		// This uses the two-argument PageElement constructor and adds no show styles, unlike the
		// update guide.
		PageElement element = new PageElement(new Point(tipX, tipY),
				new Point(buttonX, buttonY));
		element.setImageBg(imageBg);
		Image image = adapter.getGlobalImage(
				"/desktop/guide/init/1pips.png");
		element.setImageTip(image);
		image = adapter.getGlobalImage(
				"/desktop/guide/init/btn_next.png");
		element.setImageBtn(image);
		image = adapter.getGlobalImage(
				"/desktop/guide/init/btn_next_hover.png");
		element.setImageBtnHover(image);
		getModel().addPageElement(element);

		tipX = adapter.getGlobalBaseSize("PAGE_SECOND_TIP_X");
		tipY = adapter.getGlobalBaseSize("PAGE_SECOND_TIP_Y");
		buttonX = adapter.getGlobalBaseSize("PAGE_SECOND_BUTTON_X");
		buttonY = adapter.getGlobalBaseSize("PAGE_SECOND_BUTTON_Y");
		element = new PageElement(new Point(tipX, tipY), new Point(buttonX,
				buttonY));
		element.setImageBg(imageBg);
		image = adapter.getGlobalImage(
				"/desktop/guide/init/2timeflow.png");
		element.setImageTip(image);
		image = adapter.getGlobalImage(
				"/desktop/guide/init/btn_next.png");
		element.setImageBtn(image);
		image = adapter.getGlobalImage(
				"/desktop/guide/init/btn_next_hover.png");
		element.setImageBtnHover(image);
		getModel().addPageElement(element);

		tipX = adapter.getGlobalBaseSize("PAGE_THIRD_TIP_X");
		tipY = adapter.getGlobalBaseSize("PAGE_THIRD_TIP_Y");
		buttonX = adapter.getGlobalBaseSize("PAGE_THIRD_BUTTON_X");
		buttonY = adapter
				.getGlobalBaseSize("PAGE_THIRD_BUTTON_Y");
		element = new PageElement(new Point(tipX, tipY), new Point(buttonX,
				buttonY));
		element.setImageBg(imageBg);
		image = adapter
				.getGlobalImage("/desktop/guide/init/3search.png");
		element.setImageTip(image);
		image = adapter.getGlobalImage(
				"/desktop/guide/init/btn_next.png");
		element.setImageBtn(image);
		image = adapter.getGlobalImage(
				"/desktop/guide/init/btn_next_hover.png");
		element.setImageBtnHover(image);
		getModel().addPageElement(element);

		// This is the fourth and last element added. If BaseGuidePageController drives this page,
		// a release on this button moves the index past the end and fires "completed" instead of
		// advancing.
		tipX = adapter.getGlobalBaseSize("PAGE_FOURTH_TIP_X");
		tipY = adapter.getGlobalBaseSize("PAGE_FOURTH_TIP_Y");
		buttonX = adapter.getGlobalBaseSize("PAGE_FOURTH_BUTTON_X");
		buttonY = adapter.getGlobalBaseSize("PAGE_FOURTH_BUTTON_Y");
		element = new PageElement(new Point(tipX, tipY), new Point(buttonX,
				buttonY));
		element.setImageBg(imageBg);
		image = adapter
				.getGlobalImage("/desktop/guide/init/4channel.png");
		element.setImageTip(image);
		// The last step swaps in a different pair of button images, plain and hover.
		image = adapter.getGlobalImage(
				"/desktop/guide/init/btn_immediate.png");
		element.setImageBtn(image);
		image = adapter.getGlobalImage(
				"/desktop/guide/init/btn_immediate_hover.png");
		element.setImageBtnHover(image);
		getModel().addPageElement(element);
	}

	@Override
	public void hideGuidePage() {
		setVisible(false);
		// Without this clear, the next showGuidePage would add four more elements after these
		// ones.
		getModel().clearAllElements();
	}
}
