/*
 * Adds leaf-specific painting to a PerceptElement whose getX and getY mark its centre. The topic
 * is drawn shortened and centred with the node's count beneath it, a red dot marks the top-right
 * corner, and a sync badge sits in the bottom-right corner. Fonts are cached by pixel size in the
 * element's font cache. Badge images live in one static map, keyed by root id alone for the
 * unscaled image and by root id and size for scaled copies.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import net.coobird.thumbnailator.Thumbnails;

/**
 * 叶子节点信息加强.
 */
public class LeafElement extends PerceptElement {
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	
	/**
	 * Count from the node, or 0 when no node is attached.
	 */
	public int getPernum(){
		if(getNode()==null)
			return 0;
		return getNode().getIscount();
	}
	
	protected void drawString(Graphics2D g) {
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		// Scale is current width over normal width, so 107 of 214 gives 0.5.
		float scoal = getWidth() * 1.0f / getNormalSize().width;
		g.setFont(getFont(scoal));
		String text = getTopic();
		
		g.setFont(getFont(scoal));
		FontMetrics fmt = g.getFontMetrics();
		int fontWidth = fmt.stringWidth(text);
		int fontHeight = fmt.getHeight();
		g.setColor(Color.black);
		// The topic is cut to 80% of the width, centred on getX with its baseline SPACING above
		// centre; the count goes one font height plus SPACING lower.
		text = genSuitablePrintStr(text, fmt, (int) (getWidth() * 0.8));
		fontWidth = fmt.stringWidth(text);
		int x = (int) (getX() - fontWidth / 2);
		int y = (int) (getY() - adapter.getGlobalBaseSize("SPACING"));
		g.drawString(text, x, y);
		
		String num= String.valueOf(getPernum());
		fontWidth = fmt.stringWidth(num);
		x = (int) (getX() - fontWidth / 2);
		y += adapter.getGlobalBaseSize("SPACING")+fontHeight;
		g.drawString(num, x, y);
	}
	
	protected Font getFont(float scoal) {
		if (this.getFontCache() == null) {
			this.setFontCache(new HashMap<Integer, Font>());
		}
		Font standFont = UIAdapterUtil.getInstance().getGlobalFont(
				"DESCRIPTION_FONT");
		int standSize = standFont.getSize();
		// Size is the description font size times the scale plus 3, so size 14 at 0.5 gives 10;
		// each size is built once and reused from the cache.
		int size = (int) (standSize * scoal) + 3;

		Font font = this.getFontCache().get(size);
		if (font != null) {
			return font;
		}

		font = new Font(standFont.getFontName(), standFont.getStyle(), size);
		this.getFontCache().put(size, font);
		return font;
	}

	protected void drawNeedReadInitSign(Graphics2D g) {
		Composite coms = g.getComposite();
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
				getAlph()));
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		int x = (int) (getX() - getWidth() / 2.0f);
		int y = (int) (getY() - getHeight() / 2.0f);
		// The dot's diameter is 20 per 214 of width and it overhangs the top-right corner by a
		// third of that diameter.
		int r = (int) (getWidth() * 20f / 214f);
		int signX = x + getWidth() - r * 2 / 3;
		int signY = y - r / 3;

		g.setColor(Color.red);
		g.fillOval(signX, signY, r, r);

		g.setColor(Color.BLACK);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);

		// Restoring the saved composite keeps this alpha from affecting later drawing on the same
		// graphics.
		g.setComposite(coms);

	}

	protected void drawSyncSign(Graphics2D g) {
		BufferedImage signImage = (BufferedImage) getSyncSignImage();

		if (signImage != null && getNormal() != null) {
			Composite coms = g.getComposite();
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
					getAlph()));

			int x = (int) (getX() - getWidth() / 2.0f);
			int y = (int) (getY() - getHeight() / 2.0f);
			// Badge side is the image's own width scaled by element width over the normal image's
			// width.
			int signW = getWidth() * signImage.getWidth(/* observer */)
					/ getNormal().getWidth(null /* observer */);
			int signX = x + getWidth() - signW;
			int signY = y + getHeight() - signW;

			g.drawImage(getSyncSignImage(getNode().getPath(), signW), signX, signY,
					signW, signW, null /* observer */);

			g.setComposite(coms);
		}
	}

	private static Map<String, BufferedImage> syncSignImageCache = new HashMap<String, BufferedImage>();
	private static BufferedImage getSyncSignImage(String path, int signW) {
		// Root id is the path's second character; scaled copies are cached per root id and side
		// length.
		String rootId = path
				.substring(1, 2);

		String imageKey = rootId + "_" + signW;
		BufferedImage ret = syncSignImageCache.get(imageKey);
		if (ret == null) {
			// If thumbnail scaling throws, the unscaled image stays and is cached under the sized
			// key; drawImage still draws it at signW.
			ret = getSyncSignImage(rootId);
			try {
				ret = Thumbnails.of(getSyncSignImage(rootId))
						.size(signW, signW).asBufferedImage();
			} catch (Exception e) {
				// do nothing;
			}
			syncSignImageCache.put(imageKey, ret);
		}

		return ret;
	}

	private static BufferedImage getSyncSignImage(String rootId) {
		String imageKey = rootId;
		BufferedImage ret = syncSignImageCache.get(imageKey);
		if(ret==null) {
			ret = (BufferedImage)UIAdapterUtil.getInstance().getLocalImage(
					"explorer/content/galaxy/folder/sync_sign_"
							+ (rootId.equals("1") ? "life" : "infocat")
							+ ".png");
			
			syncSignImageCache.put(imageKey, ret);
		}
		
		return ret;
	}
}
