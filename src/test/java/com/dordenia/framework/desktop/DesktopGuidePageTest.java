package com.dordenia.framework.desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordenia.framework.desktop.guide.DesktopGuidePage;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The desktop's guide pages after a new version: each page's button lies on the screen, and
 * clicking it turns the page and, on the last one, completes the guide.
 */
class DesktopGuidePageTest {

	@Test
	void buttonTurnsThePagesThenCompletes() {
		DesktopGuidePage guide = new DesktopGuidePage();
		List<String> events = new ArrayList<>();
		guide.addGuidePageChangeListener(e -> events.add(e.getType()));
		guide.showGuidePage();
		Rectangle screen = new Rectangle(0, 0, UIAdapterUtil.getInstance().getFrameWidth(), UIAdapterUtil.getInstance().getFrameHeight());
		for (int page = 0; page < 2; page++) {
			assertEquals(page, guide.getModel().getIndex());
			Rectangle button = guide.getModel().getElement().getRectBtn();
			assertTrue(screen.contains(button), "page " + page + " button " + button + " on " + screen);
			Point at = new Point((int) button.getCenterX(), (int) button.getCenterY());
			for (MouseListener l : guide.getMouseListeners()) {
				l.mouseReleased(new MouseEvent(guide, MouseEvent.MOUSE_RELEASED, 0, 0, at.x, at.y, 1, false));
			}
		}
		assertEquals(List.of("completed"), events);
	}
}
