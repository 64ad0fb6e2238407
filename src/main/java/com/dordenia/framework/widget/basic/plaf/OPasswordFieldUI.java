/*
 * Paints a password field's custom layers, then hands off to BasicPasswordFieldUI's update. The
 * layers are a rounded background and border, a placeholder tip while the field is empty, a lock
 * or unlock image, and an X-shaped clear button while there is text. The outline and tip areas are
 * rebuilt on each update and cleared at its end. The clear-button path and stroke are built on the
 * first draw and reused for the life of this UI. Button areas, images and the press and hover
 * flags come from the model, and a change event only triggers a repaint.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OPasswordField;
import com.dordenia.framework.widget.basic.model.OPasswordFieldModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPasswordFieldUI;

public class OPasswordFieldUI
  extends BasicPasswordFieldUI
  implements ChangeListener
{
  private OPasswordField comp;
  private OPasswordFieldModel model;
  Area area;
  Area contentArea;
  
  GeneralPath clrpath;
  BasicStroke stroke;
  
  public static ComponentUI createUI(JComponent c)
  {
    return new OPasswordFieldUI(c);
  }
  
  public OPasswordFieldUI(JComponent component)
  {
	// The cast means this UI can only be installed on an OPasswordField.
	comp = (OPasswordField)component;
	model = comp.getModel();
	area = null;
	contentArea = null;
	clrpath = null;
	stroke = null;
  }
  
  @Override
  public void update(Graphics g, JComponent c)
  {
	int width = comp.getWidth();
	int height= comp.getHeight();
	
	// The model is fetched again only when it is null; otherwise the constructor's fetch is kept.
	if(model == null) {
      model = comp.getModel();
	}
	
    if (area == null)
    {
        RoundRectangle2D r2d;
        // When focused, the outline moves in 1 px and shrinks 2 px more: offset 0 and width 200
        // give x 1 and width 197, against x 0 and width 199.
        if(model.isIsFocus()) {
            r2d = new RoundRectangle2D.Double(model.getOffset()+1, model.getOffset()+1
                    ,width-3, height-3, model.getRoundCornerSize(),model.getRoundCornerSize());           	
        }else {
            r2d = new RoundRectangle2D.Double(model.getOffset(), model.getOffset()
            ,width-1, height-1, model.getRoundCornerSize(),model.getRoundCornerSize());        	
        }   
        area = new Area(r2d); r2d = null;
        } 
    
    
    if (area != null)
    {
      OriPainter.fillAreaWithSingleColor(g, area, model.getBackGroundColor());
      OriPainter.drawAreaBorderWithSingleColor(g, area, model.getBorderColor(), model.getBorderSize());
    }
	
    String tip = model.getTip();
    String val = comp.getText(); //password string
    
    // The tip is drawn only while the field holds no text.
    if(tip != null && !tip.isEmpty() && (val == null || val.isEmpty())) {
      // The tip rectangle is rebuilt on each update from the current insets and size.
      // Example: width 200 with insets 5 and 5 gives w 186.
      if(contentArea == null) {
          Insets bound = comp.getInsets();
          int w = comp.getWidth() - bound.left - bound.right - 4;
          int h = comp.getHeight() - bound.top - bound.bottom-4;    
          int x = bound.left;
          // y centers the box: height 30 with top and bottom insets of 5 gives h 16 and y 7.
          int y = (comp.getHeight()-h)/2;
           contentArea = new Area (
            new java.awt.Rectangle(x, y, w, h)
            ); 
      }
      OriPainter.drawString(g, model.getTipFont(), contentArea, tip, model.getTipColor());
    }	
    
    //show/hide password icon
    if(model.isCanShowPwd() && comp.isEnabled()) {
    	drawShowPasswordIcon(g);
    }
    //clear button
    if(val != null && !val.isEmpty() && comp.isEnabled()) {
      drawClearButton(g);
    }
    
    // Both areas are dropped so that the next update rebuilds them with the current focus, size
    // and insets.
    area = null;
    contentArea = null;
 
    // Called last so that the base painting lands over the custom background and border.
    super.update(g, c);
  }
  
  private void drawShowPasswordIcon(Graphics g) {
	  
	  // An empty area means no icon; otherwise the image is drawn unscaled at the area's top-left
	  // corner.
	  if(model.getAreaShowPassword().isEmpty()) {
		  return;
	  }
	  Graphics2D g2d = (Graphics2D)g;
	  Image image = null;
	  if(model.isShowPassword()) {
		  image = model.getImageUnlock();
	  }else {
		  image = model.getImageLock();
	  }
	  g2d.drawImage(image, model.getAreaShowPassword().x, model.getAreaShowPassword().y, comp);
  }
  
  private void drawClearButton(Graphics g) {
	  if(model.getClrButtonArea().isEmpty()) {
		  return;
	  }
	  // Two diagonals inset 2 px form an X in a square whose side is the button size. Example:
	  // size 12 at (100, 10) gives lines from (102, 12) to (110, 20) and from (110, 12) to (102,
	  // 20).
	  if(clrpath == null) {
		  Rectangle rect = model.getClrButtonArea();
		  int offset = 2;
		  int radius = model.getClrButtonSize();
		  
		  int x = rect.x;
		  int y = rect.y;
		  
		  clrpath = new GeneralPath();
	      clrpath.moveTo(x+offset, y+offset);
	      clrpath.lineTo(x + radius-offset, y + radius-offset);

	      clrpath.moveTo(x+radius-offset, y+offset);
	      clrpath.lineTo(x+offset, y+radius-offset);
	  }
      Graphics2D g2d = (Graphics2D)g;
      // Pressed wins over hover; the color array needs at least three entries.
      if(model.isPressClrButton()) {      
    	  g2d.setPaint(model.getGlobalColor()[2]);
      }else if(model.isHoverOnClrButton()) {
    	  g2d.setPaint(model.getGlobalColor()[1]);
      }else {
    	  g2d.setPaint(model.getGlobalColor()[0]);
      }
      // The stroke keeps the border size read on first draw.
      if(stroke == null) {
          stroke = new BasicStroke(model.getClrButtonBorderSize(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);	  
      }
      g2d.setStroke(stroke);
      g2d.draw(clrpath);
  }
  
  @Override
  public void stateChanged(ChangeEvent e)
  {
	  comp.repaint();
  }
}
