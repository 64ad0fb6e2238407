/*
 * Draws a bordered text field through update. It fills and borders a rounded outline, derives a
 * content rectangle from the insets, and shows the model's tip while the text is empty.
 * drawClearButtonAndIcon adds the right-side icon and the clear mark and reports the width they
 * use. The model supplies colours, sizes, the clear button rectangle and its press and hover
 * state, and stateChanged only asks the component to repaint.
 */
package com.dordenia.app.explorer.widget.basic.plaf;

import com.dordenia.app.explorer.widget.basic.OTextFieldEx;
import com.dordenia.framework.widget.basic.model.OTextFieldModel;
import com.dordenia.sysplat.common.paint.OPaintTool;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextFieldUI;

/**
 * Paints the rounded background, placeholder tip, right-side icon and clear 'x', then lets
 * BasicTextFieldUI draw the text over them, or draws overlong text of a read-only cut field
 * shortened itself.
 */
public class OTextFieldExUI extends BasicTextFieldUI implements ChangeListener{

    /**
     * Cast from the constructor argument, so any other component type fails there with
     * ClassCastException.
     */
    private OTextFieldEx comp;

    private OTextFieldModel model;

    /**
     * Rebuilt from the current size on every update; the empty Area created in the constructor is
     * replaced before it is used.
     */
    Area area;

    /**
     * Null until the first update, then replaced on each paint.
     */
    Area contentArea;

    /**
     * Built and reset to null within one drawClearButtonAndIcon call, so the mark is rebuilt from
     * the model on every paint.
     */
    GeneralPath clrpath;

    /**
     * Created and dropped together with clrpath, so a change to the model's clear button border
     * width takes effect on the next paint.
     */
    BasicStroke stroke;

    public static ComponentUI createUI(JComponent c){
        return new OTextFieldExUI(c);
    }

    public OTextFieldExUI(JComponent c){
        comp=(OTextFieldEx)c;
        // The model may be null here; update fetches it again when it is.
        model=comp.getModel();
        area=new Area();
        contentArea=null;
        clrpath=null;
        stroke=null;
    }

    @Override
    public void update(Graphics g, JComponent c) {
        int width = this.comp.getWidth();
        int height = this.comp.getHeight();
        if(this.model==null)
            this.model=this.comp.getModel();
        // Focus only insets the outline by 1 px; the fill colour, border colour and border size
        // are the same in both branches.
        if(this.model.isIsFocus()){
            RoundRectangle2D r2d=new RoundRectangle2D.Double(1,1,width-3,height-3,this.model.getRoundCornerSize(),this.model.getRoundCornerSize());
            area=new Area(r2d);
            r2d=null;
            if(area!=null){
                OriPainter.fillAreaWithSingleColor(g, area, this.model.getBackGroundColor());
                OriPainter.drawAreaBorderWithSingleColor(g, area, this.model.getBorderColor(),this.model.getBorderSize());
            }
        }else{
            RoundRectangle2D r2d=new RoundRectangle2D.Double(0,0,width-1,height-1,this.model.getRoundCornerSize(),this.model.getRoundCornerSize());
            area=new Area(r2d);
            r2d=null;
            if(area!=null){
                OriPainter.fillAreaWithSingleColor(g, area, this.model.getBackGroundColor());
                OriPainter.drawAreaBorderWithSingleColor(g, area,this.model.getBorderColor(), this.model.getBorderSize());
            }
        }
        // 显示Tips字符串
        String tip=this.model.getTip();
        String val=this.comp.getText();
        // contentArea is built on each paint from the current size and insets. Example: width
        // 200, insets 5/5 gives w 186.
        {
            // This centres the rectangle vertically: height 30 with insets 5/5 gives h 16 and y 7.
            Insets bound=this.comp.getInsets();
            int w=this.comp.getWidth()-bound.left-bound.right-4;
            int h=this.comp.getHeight()-bound.top-bound.bottom-4;
            int x=bound.left;
            int y=(this.comp.getHeight()-h)/2;
            contentArea=new Area(new Rectangle(x,y,w,h));
        }
        // The tip shows only while the field's text is null or empty.
        if(tip!=null&&!tip.isEmpty()&&(val==null||val.isEmpty())){
            OriPainter.drawString(g, this.model.getTipFont(), this.contentArea, tip, this.model.getTipColor());
        }
        // With neither an icon nor a clear mark, this width is 0.
        int clearAndIconWidth=drawClearButtonAndIcon(g);
        // In read-only cut mode, overlong text is drawn shortened in place of the field's own
        // text, which stays whole. The shortened text leaves a 10 px margin beyond the icon and
        // button width.
        if(!this.comp.isEditable()&&this.comp.isCut()&&width-clearAndIconWidth<g.getFontMetrics().stringWidth(val)){
            // Example: width 200 with a 26 px icon leaves 174, so a 180 px text is shortened to
            // fit 164 px.
            OriPainter.drawStringInArea(g, this.comp.getFont(), this.contentArea, OPaintTool.fetchReadStringInArea(val, width-clearAndIconWidth-10, g.getFontMetrics()),
                    this.comp.isEnabled()?this.comp.getForeground():this.comp.getDisabledTextColor());
            // Returning here skips super.update, so the field's own text does not paint over the
            // shortened copy.
            return;
        }
        // BasicTextUI then draws the text and caret over the background, tip and icons painted
        // above.
        super.update(g, c);
    }

    /**
     * 绘制icon以及重置按钮
     * @param g
     *          绘制上下文信息
     * @return
     *         重置按钮和icon占用文本框的宽度
     */
    private int drawClearButtonAndIcon(Graphics g) {
        // len adds the icon width plus 10 when an icon shows, and the button size when the clear
        // mark is drawn.
        int len=0;
        Graphics2D g2d=(Graphics2D)g;
        // 绘制icon图标
        if(this.comp.isIcon()&&this.comp.getIconImage()!=null){
            // 加10偏移
            int x=this.comp.getWidth()-this.comp.getIconImage().getWidth()-10;
            int y=(this.comp.getHeight()-this.comp.getIconImage().getHeight())/2;
            OriPainter.drawImage(g2d, this.comp.getIconImage(), x, y);
            len=this.comp.getIconImage().getWidth()+10;
        }
        String val=this.comp.getText();
        // The clear mark needs non-empty text and an editable model; an empty clear button
        // rectangle draws no mark and leaves its size out of len.
        if(val!=null&&!val.isEmpty()&&this.model.isCanEdited()){
            if(this.model.getClrButtonArea().isEmpty()){
                return len;
            }else{
                if(this.clrpath==null){
                    Rectangle rect=this.model.getClrButtonArea();
                    // Example: a clear rectangle at (170,8) of size 14 gives strokes from (172,10)
                    // to (182,20) and from (182,10) to (172,20).
                    int offset=2,radius=this.model.getClrButtonSize();
                    int x=rect.x,y=rect.y;
                    // 绘制x
                    clrpath=new GeneralPath();
                    clrpath.moveTo(x+offset, y+offset);
                    clrpath.lineTo(x+radius-offset, y+radius-offset);
                    clrpath.moveTo(x+radius-offset,y+offset);
                    clrpath.lineTo(x+offset, y+radius-offset);
                    len+=radius;
                }
                // Press takes priority over hover; the model's global colour array gives pressed,
                // hover and normal at indices 2, 1 and 0.
                if(this.model.isPressClrButton()){
                    g2d.setPaint(this.model.getGlobalColor()[2]);
                }else if(this.model.isHoverOnClrButton()){
                    g2d.setPaint(this.model.getGlobalColor()[1]);
                }else{
                    g2d.setPaint(this.model.getGlobalColor()[0]);
                }
                if(this.stroke==null){
                    this.stroke=new BasicStroke(this.model.getClrButtonBorderSize(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
                }
                g2d.setStroke(this.stroke);
                g2d.draw(this.clrpath);
                // Clearing both makes the next paint rebuild the mark from the model's current
                // rectangle, size and border width.
                this.clrpath=null;
                this.stroke=null;
            }
        }
        return len;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        this.comp.repaint();
    }
}
