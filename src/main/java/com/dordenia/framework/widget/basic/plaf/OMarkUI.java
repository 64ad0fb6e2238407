/*
 * Paints a panel of removable labels from an OMarkModel. It fills the whole panel with the
 * background colour, then draws each label in list order as a rounded box holding its name. The
 * label's delete image appears only while that label is hovered. Positions come ready-made from
 * each label's rectangles, and stateChanged simply repaints.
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
 * OMark的UI类
 * @ClassName: OMarkUI
 */
public class OMarkUI extends BasicPanelUI implements ChangeListener  {

	//Fields
    private OMark comp;
    private OMarkModel model;



	//Methods
    public static ComponentUI createUI(JComponent c) {
        return new OMarkUI(c);
    }


    public OMarkUI(JComponent component) {
        comp = (OMark)component;

    }

    public void paint(Graphics g, JComponent c) {
    	// The model is read again on every paint, so changes to the label list appear on the next
    	// repaint.
    	model = comp.getModel();
    	int width = comp.getWidth();
    	int height = comp.getHeight();
    	RoundRectangle2D r2d = new RoundRectangle2D.Double(0,0, width,height,0,0);
    	Area area = new Area(r2d);
    	//填充背景颜色
    	OriPainter.fillAreaWithSingleColor(g, area, model.getBackGroundColor());
    	//绘制标签
    	List<OMarkModel.MarkBean> listBean = model.getListMarkLabel();
    	// Labels are drawn in list order, so a later label covers an earlier one where their
    	// rectangles overlap.
    	for (int i = 0; i < listBean.size(); i++) {
			OMarkModel.MarkBean bean = listBean.get(i);
			//标签背景
			RoundRectangle2D r2dMark = new RoundRectangle2D.Double(
					bean.getMarkRect().x,bean.getMarkRect().y, bean.getMarkRect().width,bean.getMarkRect().height,4,4);
			Area areaMark = new Area(r2dMark);
			OriPainter.fillAreaWithSingleColor(g, areaMark, model.getLabelColor());
			// The name is drawn within the label's own name rectangle, which is separate from the
			// rounded box.
			OriPainter.drawString(g, model.getTxtFont(), new Area(bean.getNameRect()), bean.getMarkLabelName(), model.getTxtColor());
			if(bean.isHover()){
				// The delete image is drawn only for the hovered label, at the top-left corner of
				// that label's delete rectangle.
				OriPainter.drawImage(g, model.getDelImage(), bean.getDelRect().x, bean.getDelRect().y);
			}
		}
    }
    
	public void stateChanged(ChangeEvent e) {
		comp.repaint();
	}

}
