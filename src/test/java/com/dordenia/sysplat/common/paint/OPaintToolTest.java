package com.dordenia.sysplat.common.paint;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/** The lines a title or a company name is drawn in (contacts' cards and summaries) when they are capped. */
class OPaintToolTest {

	/** a capped text whose next line starts a paragraph keeps its lines apart and shows that text was left */
	@Test
	void aCappedTextOfParagraphsEndsWithAnEllipsis() {
		FontMetrics fmt = new JLabel().getFontMetrics(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		assertEquals(List.of("a", "b..."), OPaintTool.wrapTextForWidth("a\nb\nc", 1000, fmt, 2, true));
	}
}
