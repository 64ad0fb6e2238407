/*
 * Adds an optional badge image to a standard button, drawn after the normal button painting when
 * showVip is set. The badge sits near the top-right of the centred label text, pulled left and
 * down by the global spacing.
 */
package com.dordenia.app.explorer.widget.commu.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JButton;

public class VipButton extends JButton{

	private boolean showVip;

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		if(showVip){
			int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");
			
			String text = getText() == null ? "" : getText();
			int width = getWidth();
			int height = getHeight();
			
			int textWidth = g.getFontMetrics(getFont()).stringWidth(text);
			// The right edge of the centred text: width 100 and textWidth 40 give 70.
			int vipX = width - (width - textWidth) / 2;
			int vipY = (height - g.getFontMetrics(getFont()).getHeight()) / 2;
			
			// The image is fetched again on every paint while the badge is shown.
			BufferedImage vipImg = (BufferedImage) UIAdapterUtil.getInstance().getGlobalImage("/vip/vip_func.png");
			vipX -= space;
			// Raises the badge by its own height, then lowers it by twice the spacing so it
			// overlaps the top of the text.
			vipY -= vipImg.getHeight() - space * 2;
			
			OriPainter.drawImage(g, vipImg, vipX, vipY);
		}

	}
	
	public boolean isShowVip() {
		return showVip;
	}

	public void setShowVip(boolean showVip) {
		this.showVip = showVip;
	}
	
}
