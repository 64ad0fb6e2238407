/*
 * Paints the viewer by filling a grey background and, once a document is loaded, stacking the
 * visible pages vertically with PAGE_SPACING between them. calcVisPageRange finds which pages
 * intersect the scrolled window. drawPages then fetches each page's renderer from the model and
 * draws its image, centered or left-aligned.
 */
package com.dordenia.tool.pdf.plaf;

import com.dordenia.tool.pdf.EBookViewer;
import com.dordenia.tool.pdf.model.EBookViewerModel;
import com.dordenia.tool.pdf.model.IntegerRange;
import com.dordenia.tool.pdf.model.PageRange;
import com.jmupdf.page.PageRenderer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class EBookViewerUI extends BasicPanelUI {

	private EBookViewer comp;
	
	Color background;
	
	public EBookViewerUI(JComponent component) {
		this.comp = (EBookViewer) component;
		this.background = new Color(230, 230, 230);
	}
	
	public static ComponentUI createUI(JComponent component) {
		return new EBookViewerUI(component);
	}
	
	public void update(Graphics g, JComponent component) {
		EBookViewerModel model = comp.getModel();
		g.setColor(this.background);
		g.fillRect(0, 0, comp.getWidth(), comp.getHeight());
		
		if (model.getLoadSuc()) {
			drawPages(g, model);
		}
	}
	
	protected void drawPages(Graphics g, EBookViewerModel model) {
		int sypos = model.getYpos();
		int eypos = sypos + comp.getHeight();
		Graphics2D g2d = (Graphics2D) g;
		IntegerRange vis = new IntegerRange(sypos, eypos);
		PageRange prange = calcVisPageRange(model, vis);
		int svpos = prange.getSvpos();
		// Shifts drawing into document coordinates, so svpos values from the layout can be used
		// directly.
		g2d.translate(0, -model.getYpos());
		for (int i=prange.getSpage();i<=prange.getEpage();i++) {
			PageRenderer render = model.getPageRenderer(i);
			BufferedImage img = render.getImage();
			// Restores the previous zoom and re-applies it through zoom(), which also updates
			// zoom_old and clears fitScreen; the remaining pages aren't drawn this pass.
			if (img == null) {
				// 图象无法生成时，恢复调整缩放前的效果
				model.setZoom(model.getZoom_old());
				model.zoom(model.getZoom());
				return;
			}
			// Centers pages narrower than the clip area; wider pages start at 0, and both shift
			// left by xpos.
			int padding = (this.comp.calClipArea().width - img.getWidth()) / 2;
			if ( padding <= 0 ) padding = 0;
			g2d.drawImage(img, padding - model.getXpos(), svpos, this.comp);
			svpos += model.getPageHeight() + EBookViewerModel.PAGE_SPACING;
		}
		g2d.translate(0, svpos);
		prange = null;
		vis = null;
	}
	
	private PageRange calcVisPageRange(EBookViewerModel model, IntegerRange vis) {
		int tpages = model.getTpages();
		int pageHeight = model.getPageHeight();
		int spageno = -1, epageno = 0, svpos = 0;
		IntegerRange curpage = new IntegerRange(0, 0);
		int start = EBookViewerModel.PAGE_SPACING;
		for (int i=1;i <= tpages;i++) {
			// Page i spans start to start+pageHeight. With pageHeight 800, page 1 spans 10–810 and
			// page 2 820–1620, so a window of 700–1300 gives pages 1–2 with svpos 10.
			curpage.setRange(start, start + pageHeight);
			if (vis.hasCross(curpage)) {
				if (spageno == -1) {
					spageno = i;
					svpos = start;
				}
				epageno = i;
			}
			start += pageHeight + EBookViewerModel.PAGE_SPACING;
		}
		
		curpage = null;
		
		return new PageRange(spageno, epageno, svpos);
	}
}
