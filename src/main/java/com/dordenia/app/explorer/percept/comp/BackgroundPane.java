/*
 * Paints a transparent panel's backdrop as a blend of the current frame background and aura from
 * ExplorerUIModel, weighted by auraAlph. Its layout manager places no children. Instead, each
 * layout pass scales the image pieces of the life, info and semantic backgrounds and auras to the
 * panel size, each background only once. A MainPaneBackgroundAnimation is bound to the panel as
 * its object and repaint view, and it is driven through imageAnimationGo and imageAnimationBack
 * until clearAnimation stops it.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.app.explorer.percept.animation.MainPaneBackgroundAnimation;
import com.dordenia.app.explorer.percept.model.ExplorerUIModel;
import com.dordenia.framework.widget.basic.OImagePanel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

import net.coobird.thumbnailator.Thumbnails;

/**
 * 整体背景 Panel
 *
 */
public class BackgroundPane extends JPanel {

	private MainPaneBackgroundAnimation imageAnimation;

	private ExplorerUIModel uimodel;

	private float backAlph;

	private float auraAlph;

	public BackgroundPane(ExplorerUIModel uimodel) {
		this.setOpaque(false);
		this.uimodel = uimodel;
		init();
		this.setLayout(new LayoutManager() {
			@Override
			public void removeLayoutComponent(Component comp) {
			}

			@Override
			public Dimension preferredLayoutSize(Container parent) {
				return null;
			}

			@Override
			public Dimension minimumLayoutSize(Container parent) {
				return null;
			}

			@Override
			public void layoutContainer(Container parent) {
				// The cache lives for one layout pass, so pieces sharing a source image within
				// that pass share one scaled copy.
				Map<BufferedImage, BufferedImage> cache = new HashMap<BufferedImage, BufferedImage>();
				List<ExplorerUIModel.BackGround> list = new ArrayList<ExplorerUIModel.BackGround>();
				list.add(uimodel.getLifeAura());
				list.add(uimodel.getLifeFrameBackground());
				list.add(uimodel.getInfoAura());
				list.add(uimodel.getInfoFrameBackground());
				list.add(uimodel.getSematicAura());
				list.add(uimodel.getSematicFrameBackground());
				int w = parent.getWidth();
				int h = parent.getHeight();
				for (ExplorerUIModel.BackGround bg : list) {
					// The scaled flag is set before scaling, so each background is scaled to the
					// panel size at its first layout only, and later resizes leave it alone. For
					// example, a background size of 1000x500 in a 1500x750 panel gives ratios 1.5
					// and 1.5; with no background size both ratios stay 1.
					if (!bg.isScaled()) {
						bg.setScaled(true);
						double wScaleRatio = 1;
						double hScaleRatio = 1;
						if (bg.getBackgroundSize() != null) {
							wScaleRatio = w * 1.0 / bg.getBackgroundSize().width;
							hScaleRatio = h * 1.0 / bg.getBackgroundSize().height;
						}
						List<OImagePanel.ImagePiece> pieceList = bg.getImagePieces();
						if (pieceList != null && !pieceList.isEmpty()) {
							for (OImagePanel.ImagePiece p : pieceList) {
								try {
									// 相同的原图只缩放一次
									BufferedImage newPiece = cache.get(p.getPiece());
									if (newPiece == null) {
										newPiece = Thumbnails.of(p.getPiece()).scale(wScaleRatio, hScaleRatio)
												.asBufferedImage();
										cache.put(p.getPiece(), newPiece);
									}
									// The piece is replaced in place, so scaling the same
									// background again would scale already scaled images; the
									// scaled flag prevents that.
									p.setPiece(newPiece);
								} catch (IOException ex) {
									OriLog.getLogger(BackgroundPane.class).error(OriLog.logStack(ex));
								}
							}
						}
					}
				}
			}

			@Override
			public void addLayoutComponent(String name, Component comp) {
			}
		});
	}

	private void init() {
		initImageAnimation();
	}

	/**
	 * The background is drawn first and the aura on top. With auraAlph 0.25 the background is
	 * drawn at 0.75 and the aura at 0.25, while 0 or 1 skips one of the two.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		this.pBackground(g);
		paintAura(g);
	}

	private void initImageAnimation() {
		this.imageAnimation = new MainPaneBackgroundAnimation();
		this.imageAnimation.setThreadName("backgroundAnimation");
		this.imageAnimation.setAnimationObject(this);
		this.imageAnimation.setRepaintView(this);
		this.imageAnimation.setDuration(400L);
	}

	public void imageAnimationGo() {
		this.imageAnimation.goAlong();
	}

	public void imageAnimationBack() {
		this.imageAnimation.back();
	}

	/**
	 * Stops the animation thread and drops the reference; calling it again does nothing.
	 */
	public void clearAnimation() {
		if (imageAnimation != null) {
			this.imageAnimation.threadStop();
			imageAnimation = null;
		}
	}

	public void pBackground(Graphics g) {
		if (auraAlph != 1) {
			paintImage((Graphics2D) g, uimodel.getFrameBackground(), 1 - auraAlph);
		}
	}

	public void paintAura(Graphics g) {
		if (auraAlph != 0) {
			paintImage((Graphics2D) g, uimodel.getAura(), auraAlph);
		}
	}

	/**
	 * At full opacity the fill and image are drawn with the current composite. Otherwise an
	 * SRC_OVER alpha composite is set for both, and the previous composite is restored afterwards.
	 */
	protected void paintImage(Graphics2D g, ExplorerUIModel.BackGround backGround, float alph) {
		if (alph == 1) {
			Color color = g.getColor();
			g.setColor(backGround.getBackground());
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			g.setColor(color);
			backGround.drawBackGround(g, this.getWidth(), this.getHeight());

		} else {
			Composite composite = g.getComposite();
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alph));
			Color color = g.getColor();
			g.setColor(backGround.getBackground());
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			g.setColor(color);
			backGround.drawBackGround(g, this.getWidth(), this.getHeight());

			g.setComposite(composite);
		}
	}

	public float getBackAlph() {
		return backAlph;
	}

	public void setBackAlph(float backAlph) {
		this.backAlph = backAlph;
	}

	public float getAuraAlph() {
		return auraAlph;
	}

	public void setAuraAlph(float auraAlph) {
		this.auraAlph = auraAlph;
	}

	public MainPaneBackgroundAnimation getImageAnimation() {
		return imageAnimation;
	}

}
