/*
 * Paints a panel of mark labels. The whole component is filled with the model's background colour.
 * Each MarkBean then gets a box with corner arcs of 4 filled in the label colour, and its name
 * drawn inside its name rectangle. While a bean is hovered, the delete image is also drawn at its
 * delete rectangle. The bean rectangles are used exactly as the model supplies them, and any
 * change event this UI receives only triggers a repaint.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OMark;
import com.dordenia.framework.widget.basic.model.OMarkModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Graphics;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * 标记面板UI
 */
public class OMarkUI extends BasicPanelUI implements ChangeListener {
    
    private OMark comp;
    private OMarkModel model;
    
    public static ComponentUI createUI(JComponent c) {
        return new OMarkUI(c);
    }
    
    public OMarkUI(JComponent com) {
        comp = (OMark) com;
    }
    
    @Override
    public void paint(Graphics g, JComponent c) {
        // The model is read from the component on every paint rather than cached, so a swapped
        // model shows on the next repaint.
        model = comp.getModel();
        int width = comp.getWidth();
        int height = comp.getHeight();
        // 绘制范围
        RoundRectangle2D r2d = new RoundRectangle2D.Double(0,0,width,height,0,0);
        Area area = new Area(r2d);
        //填充背景区域
        OriPainter.fillAreaWithSingleColor(g, area, model.getBackGroundColor());
        //绘制标题
        List<OMarkModel.MarkBean> listBean = model.getListMarkLabel();
        for (int i = 0; i < listBean.size(); i++) {
            OMarkModel.MarkBean bean = listBean.get(i);
            // The mark box takes its position and size straight from the bean's mark rectangle;
            // only the corner rounding is added here.
            RoundRectangle2D r2dMark = new RoundRectangle2D.Double(
                    bean.getMarkRect().x,bean.getMarkRect().y,bean.getMarkRect().width,bean.getMarkRect().height,4,4);
            Area areaMark = new Area(r2dMark);
            OriPainter.fillAreaWithSingleColor(g,areaMark,model.getLabelColor());
            //绘制String
            OriPainter.drawString(g, model.getTxtFont(),new Area(bean.getNameRect()), bean.getMarkLabelName(), model.getTxtColor());
            // Only hovered beans show the delete image, placed at the top-left corner of their
            // delete rectangle.
            if(bean.isHover()){
                //绘制删除图片
                OriPainter.drawImage(g, model.getDelImage(), bean.getDelRect().x, bean.getDelRect().y);
            }
        }
    }
    
    @Override
    public void stateChanged(ChangeEvent e) {
        comp.repaint();
    }
}
