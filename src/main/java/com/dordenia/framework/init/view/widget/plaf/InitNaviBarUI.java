/*
 * Swing look-and-feel delegate that paints a navigation bar from its model on every paint call. It
 * draws the model's text centered in the model's color and font, then fills a strip of the same
 * color along the bottom edge. Both antialiasing hints are saved first and restored last, so the
 * shared Graphics is left as received.
 */
package com.dordenia.framework.init.view.widget.plaf;

import com.dordenia.framework.init.view.widget.InitNaviBar;
import com.dordenia.framework.init.view.widget.model.InitNaviBarModel;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * The constructor casts the component to InitNaviBar. When text is null or empty, only the bottom
 * line is drawn. Text is centered from measured width and height: for example, width 200 and text
 * width 60 give x = 70. Height 40 and text height 16 give y = 12 plus the ascent, because
 * drawString takes the baseline. The line spans the full width, from height minus lineHeight down
 * to the bottom.
 */
public class InitNaviBarUI extends BasicPanelUI { private InitNaviBar naviBar; private InitNaviBarModel model; private UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance(); public static ComponentUI createUI(JComponent c) { return new InitNaviBarUI(c); } public InitNaviBarUI(JComponent c) { super(); this.naviBar = (InitNaviBar) c; } @Override public void paint(Graphics g, JComponent c) { Graphics2D g2d = (Graphics2D) g; Object renderingHintTextAnt = g2d.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING); Object renderingHintAnt = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING); /* Initialize. */ g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON); g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); model = naviBar.getModel(); g2d.setColor(model.getColor()); int width = c.getWidth(); int height = c.getHeight(); /* 绘制文本 */ g2d.setFont(model.getFont()); String text = model.getText(); if (text != null && !text.isEmpty()) { int textWidth = uIAdapterUtil.getStringW(model.getFont(), model.getText()); int textHeight = uIAdapterUtil.getStringH(model.getFont()); int x = (width - textWidth) / 2; int y = (height - textHeight) / 2 + g2d.getFontMetrics().getAscent(); g2d.drawString(model.getText(), x, y); } /* 绘制下方线条 */ g2d.fillRect(0, height - model.getLineHeight(), width, model.getLineHeight()); /* Finalize. */ g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, renderingHintTextAnt); g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderingHintAnt); } }
