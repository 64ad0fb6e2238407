package com.dordenia.framework.desktop.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The first-run guide's four pages: each button lies off its tip, each page stands elsewhere
 * than the one before (the tips are blank placeholders, so that is how a turn is seen), and the
 * fourth click completes the guide.
 */
class InitGuidePageTest {

	@Test
	void eachClickShowsAnotherPageThenCompletes() {
		InitGuidePage guide = new InitGuidePage();
		List<String> events = new ArrayList<>();
		guide.addGuidePageChangeListener(e -> events.add(e.getType()));
		guide.showGuidePage();
		Rectangle before = null;
		for (int page = 0; page < 4; page++) {
			assertEquals(page, guide.getModel().getIndex());
			Rectangle tip = guide.getModel().getElement().getRectTip();
			Rectangle button = guide.getModel().getElement().getRectBtn();
			assertFalse(tip.intersects(button), "page " + page + " button " + button + " on tip " + tip);
			assertNotEquals(before, button, "page " + page + " looks like the one before");
			before = button;
			for (MouseListener l : guide.getMouseListeners()) {
				l.mouseReleased(new MouseEvent(guide, MouseEvent.MOUSE_RELEASED, 0, 0,
						(int) button.getCenterX(), (int) button.getCenterY(), 1, false));
			}
		}
		assertEquals(List.of("completed"), events);
	}
}
