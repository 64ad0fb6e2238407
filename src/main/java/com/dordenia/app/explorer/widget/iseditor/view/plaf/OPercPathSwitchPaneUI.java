/*
 * Paints the path-switch panel: a drop shadow, a gradient-filled rounded base under a solid top
 * band, then up to three rows of path nodes, one row per entry of the model's sort list. paint
 * fetches the data and UI models from the component once and caches them, then calls paintPathes,
 * which walks the rows from the last sort entry to the first. For each row, drawLine first strokes
 * the connecting line or bracket and stores its hit area in the model's rect map under the type
 * key. The node loop then places icons and labels along that row, and semantic nodes after an
 * entry with children get their own hit areas, cut out of that row's line area.
 */
package com.dordenia.app.explorer.widget.iseditor.view.plaf;

import com.dordenia.app.explorer.widget.iseditor.view.comp.OPercPathSwitchPane;
import com.dordenia.app.explorer.widget.iseditor.view.model.OPercPathSwitchButtonModel;
import com.dordenia.app.explorer.widget.iseditor.view.model.OPercPathSwitchPaneModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OPercPathSwitchPaneUI extends BasicPanelUI {
    private OPercPathSwitchPane comp;
    /**
     * Both models stay null after construction and are read from the component on the first paint,
     * then reused for every later paint.
     */
    private OPercPathSwitchPaneModel uimodel;
    private OPercPathSwitchButtonModel model;
    public static ComponentUI createUI(JComponent c) {
        return new OPercPathSwitchPaneUI(c);
    }

    public OPercPathSwitchPaneUI(JComponent c) {
        this.comp = (OPercPathSwitchPane)c;
    }

    public void paint(Graphics g, JComponent c) {

        if(null==model){
            model=comp.getDataModel();
        }
        if(null==uimodel){
            uimodel=comp.getUIModel();
        }
        Graphics2D g2d = (Graphics2D)g;

        // x is half the icon width, so the panel body starts under the middle of the icon at the
        // left edge; width runs to 2 px short of the right edge.
        int x=model.getImage().getWidth(null)/2;
        int y=4;
        int width=comp.getWidth()-x-2;

        //画背景阴影
        Rectangle topShadowRect = new Rectangle(x-2,10,width+4,30);
        Area topShadowArea = new Area(topShadowRect);
        OriPainter.drawBackDropShadow(g,topShadowArea
                ,Color.gray,3,1,Math.PI/2,0.1f);
        // The body shadow runs from y=10 to the component's bottom with 30 px corner arcs, widened
        // by 2 px on each side like the top strip.
        RoundRectangle2D bodyShadowRect = new RoundRectangle2D.Double(x-2,10.0,width+4,comp.getHeight()-10,30.0 ,30.0);
        Area bodyShadowArea = new Area(bodyShadowRect);
        OriPainter.drawBackDropShadow(g,bodyShadowArea
                ,Color.gray,3,1,Math.PI/2,0.2f);

        //底板填充
        RoundRectangle2D rect = new RoundRectangle2D.Double(x,model.getCompHeight()-5,width,(comp.getHeight()-model.getCompHeight())+3,30.0,30.0);
        // The base starts 5 px above model.getCompHeight() and ends 2 px above the component's
        // bottom; e.g. compHeight 40 on a 200 px panel gives y=35 and height 163.
        Area area = new Area(rect);
        OriPainter.gradientFillArea(g,area
                ,UIAdapterUtil.getInstance().getLocalColor("SWITCH_TOP_COLOR"),UIAdapterUtil.getInstance().getGlobalColor("WHITE"),true);
        g2d.setColor(UIAdapterUtil.getInstance().getLocalColor("SWITCH_TOP_COLOR"));
        // The solid top band spans y=4 to 4+compHeight, overlapping the top edge of the base by 9
        // px.
        g2d.fillRect(x,y,width,model.getCompHeight());
        //绘制路径
        paintPathes(g2d);
    }

    private void paintPathes(Graphics2D g2d) {
        int lineCount;
        int space = uimodel.space.intValue();
        lineCount = 0;
        // lineCount is 0 here, so lineLe is just the width right of the icon; lineCount is then
        // reused as the right margin, e.g. a 700 px panel with a 100 px icon gives spaceX 100 and
        // a margin of (600 - 416) / 2 = 92.
        int lineLe = (comp.getWidth() - model.getImage().getWidth(null))-lineCount;
        int spaceX = lineLe / 6;
        lineCount = (comp.getWidth()  - model.getImage().getWidth(null) - spaceX * 25 / 6)/2;
        int imageHeight = model.getImage().getHeight(null);
        g2d.setFont(model.getFont());
        HashMap<Integer, ArrayList<String>> map = model.getShowName();
        // With exactly three name groups the sort order is rebuilt around the current entry before
        // it is read; otherwise the stored order is used as it is.
        if(map.keySet().size()==3){
            model.resetSort(model.getCurrent());
        }
        ArrayList<Integer> sort = model.getSort();
        // Rows sit space pixels apart: lineY starts at the lowest row (base + 2*space for three
        // rows, base + space for two) and moves up by space each pass, so row i lands at base +
        // (i-1)*space and row 1 on the same base line drawLine uses.
        int lineY = (int)((imageHeight - model.getLineWidth()) / 2.0F) + 2 + 2 * uimodel.space.intValue() - 3;  //基准绘制行
        if (sort.size() == 2) {
            lineY = (int)((imageHeight - model.getLineWidth()) / 2.0F) + 2 + uimodel.space.intValue() - 3;
        }

        // i doubles as the drawLine level, so the first sort entry is level 1, the straight top
        // line.
        for (int i = sort.size(); i > 0; --i) {
            int type = sort.get(i - 1).intValue();
            ArrayList<String> strs = map.get(Integer.valueOf(type));
            // Node spacing splits the free width into strs.size()+2 slots, e.g. 600 px and 4 names
            // give 100 px per node; with no names the previous spacing is kept, but nothing is
            // drawn for that type.
            space = (null != strs) ? lineLe / (strs.size() + 2) : space;
            // The first node sits two thirds of a slot to the right of the icon.
            int fromX = space * 2 / 3 + model.getImage().getWidth(null);
            int imageX = 0;
            int imageY = 0;
            int strX = 0;
            int strY = 0;
            // The LIFE type is drawn with infoColor and the INFORMATION icon, and the INFORMATION
            // type below with lifeColor and the LIFE icon.
            if (type == OPercPathSwitchButtonModel.LIFE.intValue()) {
                if(null!=strs){
                    // drawLine runs before the node loop so the line lies under the icons; it gets
                    // the row index as level and the slot count as size.
                    drawLine(g2d,uimodel.infoColor,i,type,strs.size()+2);
                    g2d.setColor(uimodel.infoColor);
                    for (int j = 0; j < strs.size(); ++j) {
                        Image circleImage = UIAdapterUtil.getInstance().getLocalImage("/isEditor/INFORMATION.png");
                        int circleImageWidth = circleImage.getWidth(null);
                        int circleImageHeight = circleImage.getHeight(null);
                        imageX = fromX - circleImageWidth / 2;
                        imageY = lineY - circleImageHeight / 2;
                        g2d.drawImage(circleImage, imageX, imageY, null);
                        String showStr = strs.get(j);
                        FontMetrics metrics = g2d.getFontMetrics(model.getFont());
                        // Each label is shortened to fit one slot width, then centred under its
                        // icon one font height below the line.
                        showStr = OPercPathSwitchButtonModel.genSuitablePrintStr(showStr, metrics, space);
                        int strWidth = metrics.stringWidth(showStr);
                        strX = fromX - strWidth / 2;
                        strY = lineY + metrics.getHeight();
                        OriPainter.drawString(g2d, showStr, strX, strY);
                        // fromX advances after every node but the last, so it ends on the last
                        // node's centre.
                        if (j != strs.size() - 1) {
                            fromX += space;
                        }
                    }
                    // Only the first row gets a trailing title node, placed half a slot plus the
                    // right margin beyond the last node; its label may use twice that margin less
                    // 20 px.
                    if (i == 1) {
                        fromX = fromX + space / 2 + lineCount;
                        Image circleImage = UIAdapterUtil.getInstance().getLocalImage("/isEditor/INFORMATION.png");
                        int circleImageWidth = circleImage.getWidth(null);
                        int circleImageHeight = circleImage.getHeight(null);
                        imageX = fromX - circleImageWidth / 2;
                        imageY = lineY - circleImageHeight / 2;
                        g2d.drawImage(circleImage, imageX, imageY, null);
                        String showStr = model.getTitle();
                        FontMetrics metrics = g2d.getFontMetrics(model.getFont());
                        showStr = OPercPathSwitchButtonModel.genSuitablePrintStr(showStr, metrics, 2 * lineCount - 20);
                        int strWidth = metrics.stringWidth(showStr);
                        strX = fromX - strWidth / 2;
                        strY = lineY + metrics.getHeight();
                        OriPainter.drawString(g2d, showStr, strX, strY);
                    }
                }
            }else if (type == OPercPathSwitchButtonModel.INFORMATION.intValue()) {
                if(null!=strs){
                    drawLine(g2d,uimodel.lifeColor,i,type,strs.size()+2);
                    g2d.setColor(uimodel.lifeColor);
                    for (int j = 0; j < strs.size(); ++j) {
                        Image circleImage = UIAdapterUtil.getInstance().getLocalImage("/isEditor/LIFE.png");
                        int circleImageWidth = circleImage.getWidth(null);
                        int circleImageHeight = circleImage.getHeight(null);
                        imageX = fromX - circleImageWidth / 2;
                        imageY = lineY - circleImageHeight / 2;
                        g2d.drawImage(circleImage, imageX, imageY, null);
                        String showStr = strs.get(j);
                        FontMetrics metrics = g2d.getFontMetrics(model.getFont());
                        showStr = OPercPathSwitchButtonModel.genSuitablePrintStr(showStr, metrics, space);
                        int strWidth = metrics.stringWidth(showStr);
                        strX = fromX - strWidth / 2;
                        strY = lineY + metrics.getHeight();
                        OriPainter.drawString(g2d, showStr, strX, strY);
                        if (j != strs.size() - 1) {
                            fromX += space;
                        }
                    }
                    if (i == 1) {
                        fromX = fromX + space / 2 + lineCount;
                        Image circleImage = UIAdapterUtil.getInstance().getLocalImage("/isEditor/LIFE.png");
                        int circleImageWidth = circleImage.getWidth(null);
                        int circleImageHeight = circleImage.getHeight(null);
                        imageX = fromX - circleImageWidth / 2;
                        imageY = lineY - circleImageHeight / 2;
                        g2d.drawImage(circleImage, imageX, imageY, null);
                        String showStr = model.getTitle();
                        FontMetrics metrics = g2d.getFontMetrics(model.getFont());
                        showStr = OPercPathSwitchButtonModel.genSuitablePrintStr(showStr, metrics, 2 * lineCount - 20);
                        int strWidth = metrics.stringWidth(showStr);
                        strX = fromX - strWidth / 2;
                        strY = lineY + metrics.getHeight();
                        OriPainter.drawString(g2d, showStr, strX, strY);
                    }
                }
            }else if (type == OPercPathSwitchButtonModel.SEMANTIC.intValue()) {
                if(null!=strs){
                    drawLine(g2d,uimodel.sematicColor,i,type,strs.size()+2);
                    g2d.setColor(uimodel.sematicColor);
                    for (int j = 0; j < strs.size(); ++j) {
                        String showStr = strs.get(j);
                        Image circleImage = UIAdapterUtil.getInstance().getLocalImage("/isEditor/SEMANTIC.png");
                        // From the second node on, if the previous name has children, the spread
                        // icon is used and its bounds are stored under "type-(j+1)", the node's
                        // 1-based position.
                        if(j>0){
                            String parentStr = strs.get(j-1);
                            String parentparentStr=null;
                            if(j>=2){
                                parentparentStr = strs.get(j-2);
                            }
                            boolean flag = model.isHasChildren(parentStr);
                            if(flag){
                                circleImage = UIAdapterUtil.getInstance().getLocalImage("/isEditor/SEMANTIC-spread.png");
                                int circleImageWidth = circleImage.getWidth(null);
                                int circleImageHeight = circleImage.getHeight(null);
                                imageX = fromX - circleImageWidth / 2;
                                imageY = lineY - circleImageHeight / 2;
                                Rectangle rect = new Rectangle(imageX,imageY, circleImageWidth,circleImageHeight);
                                Area area = new Area(rect);
                                model.getRects().put(type+"-"+(j+1),area);
                                // This reads the area drawLine stored under the bare type key, so
                                // drawLine must have run for this row first; cutting the node's
                                // box out of it keeps the line's hit area and the node's apart.
                                Area linearea = model.getRects().get(type+"");
                                linearea.subtract(area);
                                model.getRects().put(type+"",linearea);
                            }
                        }
                        int circleImageWidth = circleImage.getWidth(null);
                        int circleImageHeight = circleImage.getHeight(null);
                        imageX = fromX - circleImageWidth / 2;
                        imageY = lineY - circleImageHeight / 2;
                        g2d.drawImage(circleImage, imageX, imageY, null);
                        FontMetrics metrics = g2d.getFontMetrics(model.getFont());
                        showStr = OPercPathSwitchButtonModel.genSuitablePrintStr(showStr, metrics, space);
                        int strWidth = metrics.stringWidth(showStr);
                        strX = fromX - strWidth / 2;
                        strY = lineY + metrics.getHeight();
                        OriPainter.drawString(g2d, showStr, strX, strY);
                        if (j != strs.size() - 1) {
                            fromX += space;
                        }
                    }
                    if (i == 1) {
                        fromX = fromX + space / 2 + lineCount;
                        Image circleImage = UIAdapterUtil.getInstance().getLocalImage("/isEditor/SEMANTIC.png");
                        int circleImageWidth = circleImage.getWidth(null);
                        int circleImageHeight = circleImage.getHeight(null);
                        imageX = fromX - circleImageWidth / 2;
                        imageY = lineY - circleImageHeight / 2;
                        g2d.drawImage(circleImage, imageX, imageY, null);
                        String showStr = model.getTitle();
                        FontMetrics metrics = g2d.getFontMetrics(model.getFont());
                        showStr = OPercPathSwitchButtonModel.genSuitablePrintStr(showStr, metrics, 2 * lineCount - 20);
                        int strWidth = metrics.stringWidth(showStr);
                        strX = fromX - strWidth / 2;
                        strY = lineY + metrics.getHeight();
                        OriPainter.drawString(g2d, showStr, strX, strY);
                    }
                }
            }
            // Step up one row for the next, earlier sort entry.
            lineY -= uimodel.space.intValue();
        }

    }

    /**
     * Strokes one row's connector in the given colour and records its hit area in the model's rect
     * map under index. size sets the slot width behind the right margin, so the margin depends on
     * the node count: 600 px free and size 6 give spaceX 100 and a margin of 92.
     */
    public void drawLine(Graphics2D g2d,Color color, Integer level,Integer index,Integer size) {
        // Antialiasing is switched on here and stays on for the drawing that follows.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        int lineCount;
        lineCount =0;
        int lineLe = (comp.getWidth() - model.getImage().getWidth(null))-lineCount;
        int spaceX = lineLe / size;

        lineCount = (comp.getWidth() - model.getImage().getWidth(null) - spaceX *25/6)/2;

        int compWidth = comp.getWidth();
        int imageWidth = model.getImage().getWidth(null);
        int imageHeight = model.getImage().getHeight(null);
        Stroke stroke = new BasicStroke(model.getLineWidth());
        g2d.setStroke(stroke);
        g2d.setColor(color);
        int lineY = (int)((imageHeight - model.getLineWidth()) / 2.0F) + 2 - 3;  //基准绘制行
        // Level 1 is a straight line from the icon's right edge to the margin, with the main image
        // drawn over its left end at (1,1); its hit area is a strip starting 5 px above the line
        // and lineWidth+10 px tall.
        if ( level.intValue() == 1) {
            g2d.drawLine(imageWidth, lineY, compWidth-lineCount, lineY);
            g2d.drawImage(model.getImage(), 1, 1, imageWidth, imageHeight, null);
            Rectangle rect = new Rectangle(imageWidth,lineY-5, compWidth-lineCount-imageWidth,(int)(10+model.getLineWidth()));
            Area area = new Area(rect);
            model.getRects().put(index.toString(),area);
        }else if ( level.intValue() == 2|| level.intValue() == 3) {
            int lineX = imageWidth + spaceX/6;

            int lineW = compWidth - imageWidth - lineCount*2-spaceX/6;
            // Levels 2 and 3 draw a rounded bracket whose bottom edge lies on that row,
            // (level-1)*space below the base, widened by 3 px per level on each side; e.g. space
            // 20 at level 3 gives a box 47 px tall starting at lineY-7.
            g2d.drawRoundRect(lineX-level.intValue()*3, lineY -7, lineW+level.intValue()*6, (level.intValue()-1)*uimodel.space.intValue()+7,10, 10);

            // The hit area follows the bracket's bottom edge, not the base line.
            Rectangle rect = new Rectangle(lineX,lineY +(level.intValue()-1)*uimodel.space.intValue()-5, lineW,(int)(10+model.getLineWidth()));
            Area area = new Area(rect);
            model.getRects().put(index.toString(),area);

            // Repainting the top band from y=4 to half the icon height hides the part of the
            // bracket inside that band; the band is widened by level*4 on each side, more than the
            // bracket's level*3.
            g2d.setColor(UIAdapterUtil.getInstance().getLocalColor("SWITCH_TOP_COLOR"));
            g2d.fillRect(lineX-level.intValue()*4,4,lineW+level.intValue()*8,imageHeight/2-4);
        }

    }

    public void drawPathes(Graphics2D g2d,Color color, Integer level) {
        if (level.intValue() == 1 || level.intValue() == 2 || level.intValue()==3) {

        }
    }
}
