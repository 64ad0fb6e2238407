/*
 * Draws an internal-frame border from tiled images: corners first, then repeated top, side and
 * bottom tiles, using the selected or unselected image set according to frame.isSelected(). The
 * frame field is assigned only in getBorderInsets when it is given an OBaseFrame. paintBorder,
 * getTopBorderHeight and getLeftBorderWidth read that field, so they rely on getBorderInsets
 * having run first. A maximized frame gets zero insets and nothing is painted.
 */
package com.dordenia.framework.internalframe.plaf;

import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * <b>此类作用：</b><br>
 * 　　1.提供OBaseFrame 的边框,实际上边框是包括菜单，上下左右边框等。<br>
 * 　　2.是根据主题框不同状态来选择不同的图片。<br>
 */
public class OBaseFrameBorder extends AbstractBorder {

	/**
	 * Last OBaseFrame passed to getBorderInsets; every other method reads state from it.
	 */
	OBaseFrame frame;

    /**
     * A new Insets object is assigned here on each getBorderInsets call.
     */
    private Insets insets;
    private Image bottom;
    private Image lbcorner;
    private Image ltcorner;
    private Image rbcorner;
    private Image right;
    private Image rtcorner;
    private Image top;
    private Image left;
    /******************主题框不选中的时候的边框图片***************/
	private Image unbottom;
    private Image unlbcorner;
    private Image unltcorner;
    private Image unrbcorner;
    private Image unright;
    private Image unrtcorner;
    private Image untop;
    private Image unleft;
    
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    public OBaseFrameBorder() {
        bottom = adapter.getGlobalImage("basic/dialog/select/dlgbottom.png");
        lbcorner = adapter.getGlobalImage("basic/dialog/select/dlglbcorner.png");
        ltcorner = adapter.getGlobalImage("basic/dialog/select/dlgltcorner.png");
        rbcorner = adapter.getGlobalImage("basic/dialog/select/dlgrbcorner.png");
        right = adapter.getGlobalImage("basic/dialog/select/dlgright.png");
        rtcorner = adapter.getGlobalImage("basic/dialog/select/dlgrtcorner.png");
        top = adapter.getGlobalImage("basic/dialog/select/dlgtop.png");
        left = adapter.getGlobalImage("basic/dialog/select/dlgleft.png");
        unbottom = adapter.getGlobalImage("basic/dialog/unselect/dlgunbottom.png");
        unlbcorner = adapter.getGlobalImage("basic/dialog/unselect/dlgunlbcorner.png");
        unltcorner = adapter.getGlobalImage("basic/dialog/unselect/dlgunltcorner.png");
        unrbcorner = adapter.getGlobalImage("basic/dialog/unselect/dlgunrbcorner.png");
        unright = adapter.getGlobalImage("basic/dialog/unselect/dlgunright.png");
        unrtcorner = adapter.getGlobalImage("basic/dialog/unselect/dlgunrtcorner.png");
        untop = adapter.getGlobalImage("basic/dialog/unselect/dlguntop.png");
        unleft = adapter.getGlobalImage("basic/dialog/unselect/dlgunleft.png");
    }

    @Override
    public Insets getBorderInsets(Component c) {

        // For a component that is not an OBaseFrame the insets are zero and the cached frame keeps
        // its earlier value.
        if (c instanceof OBaseFrame) {
        	frame = (OBaseFrame) c;
            if (frame.isMaximum()) {
                insets = new Insets(0, 0, 0, 0);
            } else {
                // The insets always come from the selected-state images, whatever the frame's
                // selection state.
                insets = new Insets(top.getHeight(frame),
                        left.getWidth(frame), bottom.getHeight(frame), right
                        .getWidth(frame));
            }
        } else {
            insets = new Insets(0, 0, 0, 0);
        }
        return insets;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width,
            int height) {
    	//当且仅当主题框处于最大化的情况不绘制边框
        if (frame.isMaximum()) {
            return;
        }
        int offsetx = x;
        int offsety = y;
        //================    左上角      ====================
        Image img = null;
        if(frame.isSelected()){
        	img  = ltcorner;
        }else{
        	img  = unltcorner;
        }
        g.drawImage(img, offsetx, offsety, c);
        offsetx += img.getWidth(c);
        // The top tiles stop at the left corner's width from the right edge, and a tile that
        // starts before that limit is drawn in full, so it can reach into the right corner's area.
        int tbcorner = img.getWidth(c);
        
      //================    右上角======================
        if(frame.isSelected()){
        	img  = rtcorner;
        }else{
        	img  = unrtcorner;
        }
        g.drawImage(img, width-img.getWidth(c), offsety, c);
        //================= 顶部========================
        if(frame.isSelected()){
            img = top;
        }else{
        	img = untop;
        }
        // The top tile's height is the point where both side edges start.
        int toolbarh = img.getHeight(c);
        for (; offsetx < width - tbcorner; offsetx += img.getWidth(c)) {
            g.drawImage(img, offsetx, offsety, c);
        }
     
        //=================  左下角        ====================
        if(frame.isSelected()){
        	img  = lbcorner;
        }else{
        	img  = unlbcorner;
        }
        offsetx = x;
        // The bottom corners are anchored to the height argument, not to y.
        offsety = height - img.getHeight(c);
        g.drawImage(img, offsetx, offsety, c);
        // The left-bottom corner's height sets where both side edges stop.
        int bottomhspacing = img.getHeight(c);

        //==================  右下角        =======================
        if(frame.isSelected()){
        	img  = rbcorner;
        }else{
        	img  = unrbcorner;
        }
        offsetx = width - img.getWidth(c);
        offsety = height - img.getHeight(c);
        g.drawImage(img, offsetx, offsety, c);
        // The right-bottom corner's width sets where the bottom tiles stop.
        int bottomwspacing = img.getWidth(c);

        //==============  绘制左边框   ====================
        offsetx = x;
        offsety = toolbarh;
        if(frame.isSelected()){
        	img  = left;
        }else{
        	img  = unleft;
        }
        for (; offsety < height - bottomhspacing; offsety += img.getHeight(c)) {
            g.drawImage(img, offsetx, offsety, c);
        }

        //=============  绘制右边框  =====================
        offsety = toolbarh;
        if(frame.isSelected()){
        	img  = right;
        }else{
        	img  = unright;
        }
        // The right edge is positioned from the component's own size rather than the width and
        // height arguments.
        offsetx = c.getWidth() - img.getWidth(c);
        for (; offsety < c.getHeight() - bottomhspacing; offsety += img.getHeight(c)) {
            g.drawImage(img, offsetx, offsety, c);
        }

        //=============  绘制底部部分 ====================
        offsetx = x + (frame.isSelected() ? lbcorner : unlbcorner).getWidth(c);
        if(frame.isSelected()){
        	img  = bottom;
        }else{
        	img  = unbottom;
        }
        offsety = c.getHeight() - img.getHeight(c);
        for (; offsetx < c.getWidth() - bottomwspacing; offsetx += img.getWidth(c)) {
            g.drawImage(img, offsetx, offsety, c);
        }
    }

    /**
     * 获取上边框的高度
     * 
     * @return int
     */
    public int getTopBorderHeight() {
        // Measured with the cached frame as observer, so the value follows the image, not the
        // frame state.
        return top.getHeight(frame);
    }

    /**
     * 获取左边框的宽度
     * 
     * @return int
     */
    public int getLeftBorderWidth() {
        return left.getWidth(frame);
    }
}
