/*
 * Paints a vertical menu panel from its model: the background, either an image stretched to the
 * component or a flat color, then each menu bean as a row, then a one-pixel line on the right
 * edge. The rows are stacked from a start y that the alignment sets. paint rereads the model into
 * the shared field on every call, and drawMenuItem reads that field rather than the model passed
 * down. Each row call returns the y where the next row begins. A change event only schedules a
 * repaint, so the model is read fresh each time.
 */
package com.dordenia.framework.widget.basic.plaf;

import com.dordenia.framework.widget.basic.OMenu;
import com.dordenia.framework.widget.basic.model.OMenuModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class OMenuUI
  extends BasicPanelUI
  implements ChangeListener
{
  private OMenu comp;
  private OMenuModel model;
  
  public static ComponentUI createUI(JComponent c)
  {
    return new OMenuUI(c);
  }
  
  public OMenuUI(JComponent component)
  {
	  // The cast means this UI can only be installed on an OMenu; any other component throws
	  // ClassCastException here.
	  comp = (OMenu)component;
	  model = comp.getModel();
  }
  

  
  @Override
  public void paint(Graphics g, JComponent c)
  {
	  // Refetched so that a model swapped on the component after construction is used by this
	  // paint, and by drawMenuItem through the field.
	  model = comp.getModel();
	  int width = comp.getWidth();
	  int height = comp.getHeight();
	  
      RoundRectangle2D r2d;
      // With zero arc sizes the round rectangle is a plain rectangle covering the whole component.
      r2d = new RoundRectangle2D.Double(0, 0
          ,width, height, 0,0);   
      Area area;
      area = new Area(r2d);
      r2d = null;
      // When an image is set, the color fill is skipped and the image is scaled to the full
      // component size.
      if(model.getBackGroundImage()!=null) {
    	  g.drawImage(model.getBackGroundImage(), 0, 0, width, height, comp);
      }else {
    	  OriPainter.fillAreaWithSingleColor(g, area, model.getMenuBackGroundColor());
      }
      if(model.getMenuBeanList() != null) {
    	  drawMneuItems(g,c,model,height);
      }
      g.setColor(model.getMenuRightBorderColor());
      // Drawn at x = width - 1, the last pixel column inside the bounds, over whatever the rows
      // painted there.
      g.drawLine(width-1, 0, width-1, height);
  }
  
  /**
   * Computes one start y for the whole stack and draws the beans in list order, each below the
   * previous one; height here is the component height, not the row height.
   */
  public void drawMneuItems(Graphics g,JComponent c,OMenuModel model,int height) {
      int menuItemHeight =model.getMenuItemHight();
      int listMenuItesSize = model.getMenuBeanList().size();
      
      
      int itemHeight = listMenuItesSize*menuItemHeight;
      int menuItemsY = 0;
      if(model.getMenuAlign().equals(OMenuModel.MenuAlign.TOP)) {
          menuItemsY = 0;    	  
      }else if(model.getMenuAlign().equals(OMenuModel.MenuAlign.MIDDLE)) {
    	  // Example: component height 300 and 5 rows of 40 give a block of 200, so the first row
    	  // starts at y 50, and the bottom branch would start it at 100. If the rows are taller
    	  // than the component, the start is negative and the top rows fall outside.
    	  menuItemsY = (height - itemHeight)/2;
      }else {
    	  // Any alignment other than TOP and MIDDLE aligns the block to the bottom.
    	  menuItemsY = height - itemHeight;
      }
      List<OMenuModel.MenuBean> beans = model.getMenuBeanList();
      // Once any bean has a count, every later bean without one is given an empty count, so it
      // gets a column in drawMenuItem and takes the count layouts; beans before the first count
      // stay null. This writes to the beans themselves, so the empty count remains on later
      // paints.
      boolean menuCountFlag  = false;
      for(int i = 0; i<beans.size();i++) {
    	  OMenuModel.MenuBean bean = beans.get(i);
    	  if(bean.getMenuItemCount() != null) {
    		 menuCountFlag = true; 
    	  }
    	  if(bean.getMenuItemCount() == null && menuCountFlag) {
    		  bean.setMenuItemCount("");
    	  }
    	  // A bean with neither icon nor name returns the y unchanged, so the next bean is drawn
    	  // in the same slot.
    	  int y = drawMenuItem(g, c, bean,menuItemsY,menuItemHeight);
    	  menuItemsY = y;
      }
  }
  
  /**
   * Lays out one item in columns of width/countFlag. Example: width 200 with icon, name and count
   * gives countFlag 3 and startX 66. In normal mode a bean with no icon, name or count gives
   * countFlag 0, and startX is then the whole width. When neither icon nor name is
   * set, no branch matches and menuItemsY comes back unchanged.
   */
  public int drawMenuItem(Graphics g,JComponent c,OMenuModel.MenuBean bean,int menuItemsY,int height)
  {
	  
	  int width = comp.getWidth();
	  int menuItemNameWidth = 0, menuItemNameHeight =0;
	  int menuItemIconWidth = 0, menuItemIconHeight =0;
	  int menuItemCountWidth = 0, menuItemCountHeight = 0;
	  int countFlag = 0 ;
	  int startX = 0;
	  Area menuArea = null;
	  Area itemArea = null;
	  // The font is set before the metrics are taken so that name and count widths are measured in
	  // the font the text is drawn with.
	  g.setFont(model.getTxtFont());
	  FontMetrics fontMetrics = g.getFontMetrics();
      if (bean.getMenuItemIcon() != null)
      {
        // The cast requires the icon to be a BufferedImage; any other Image subtype throws
        // ClassCastException.
        BufferedImage imageIcon = (BufferedImage) bean.getMenuItemIcon();
        menuItemIconWidth = imageIcon.getWidth();
        menuItemIconHeight = imageIcon.getHeight();
        countFlag ++;
      }
      if (bean.getMenuItemName()!= null)
      {
    	  menuItemNameWidth = fontMetrics.stringWidth(bean.getMenuItemName());
    	  menuItemNameHeight = fontMetrics.getHeight();
    	  countFlag ++;
      }
      if(bean.getMenuItemCount() != null) {
    	  menuItemCountWidth = fontMetrics.stringWidth(bean.getMenuItemCount());
    	  menuItemCountHeight = fontMetrics.getHeight();
        	countFlag ++;    	  
      }
      // Outside normal mode a dot takes the count's place: its size replaces any measured count
      // size and adds one more column, so a bean with icon, name and count gets countFlag 4.
      if(!model.isIsNormal()) {
    	  menuItemCountWidth = model.getMenuItemCircleSize();
    	  menuItemCountHeight = model.getMenuItemCircleSize();
    	  countFlag ++;    	  
      }
      startX = countFlag == 0 ? width : width/countFlag;
      RoundRectangle2D r2d;

      // The background fill uses the bean's own area, 2 px narrower and shifted down 1, while the
      // content below is placed at the running menuItemsY.
      r2d = new RoundRectangle2D.Double(bean.getMenuItemArea().x, bean.getMenuItemArea().y+1
                        , bean.getMenuItemArea().width-2, bean.getMenuItemArea().height, 0,0);
      if (itemArea == null)
      {
        itemArea = new Area(r2d);
      }
      // Fill precedence is selected over hovered over default; a selected, hovered item is filled
      // twice and ends in the select color.
      if(bean.isHovered()) {
    	  OriPainter.fillAreaWithSingleColor(g, itemArea, model.getMenuSlideColor());
      }else {
    	  OriPainter.fillAreaWithSingleColor(g, itemArea, model.getMenuDefaultColor());
      }
      if(bean.isIsSelected()) {
    	  OriPainter.fillAreaWithSingleColor(g, itemArea, model.getMenuSelectColor());
      }else if(!bean.isHovered()) {
    	  OriPainter.fillAreaWithSingleColor(g, itemArea, model.getMenuDefaultColor());
      }
      // The separator sits on the bottom edge of the bean's area, using the split-line image when
      // the model has one and a white line otherwise.
      if(bean.isDrawLine()) {
		    if(model.getMenuSpiltLine() != null) {
		    	OriPainter.drawImage(g, model.getMenuSpiltLine(), bean.getMenuItemArea().x, bean.getMenuItemArea().y+bean.getMenuItemArea().height);
		    }else {
	    	    g.setColor(Color.white);
	    	    g.drawLine(bean.getMenuItemArea().x, bean.getMenuItemArea().y+bean.getMenuItemArea().height
	    	    		, bean.getMenuItemArea().x+bean.getMenuItemArea().width, bean.getMenuItemArea().y+bean.getMenuItemArea().height);
		    }    	  
      }
      // Icon, name and a count or dot: the icon ends space px left of startX, the name starts at
      // startX, and the count starts at twice startX plus eight spaces. Example: startX 66 and
      // space 4 put the count at x 164.
      if(bean.getMenuItemIcon() != null && bean.getMenuItemName() != null && 
    		 (bean.getMenuItemCount() != null || !model.isIsNormal())) {
    	  // Each element is centered vertically in its row: row height 40 and icon height 24 put
    	  // the icon 8 px below menuItemsY.
    	  r2d.setRoundRect(startX - menuItemIconWidth - model.getSpace(), menuItemsY + (height - menuItemIconHeight)/2, menuItemIconWidth, menuItemIconHeight, 0,0);
          menuArea = new Area(r2d);
          BufferedImage menuImg = (BufferedImage) bean.getMenuItemIcon();
          OriPainter.drawImage(g, menuImg, menuArea.getBounds().x, menuArea.getBounds().y);
          
          r2d.setRoundRect(startX , menuItemsY + (height - menuItemNameHeight)/2, menuItemNameWidth, menuItemNameHeight, 0,0);
          menuArea = new Area(r2d);
          if(bean.isIsSelected()) {
        	  OriPainter.drawString(g, model.getTxtFont(), menuArea, bean.getMenuItemName(),model.getMenuSelItemNameColor());
          }else {
              OriPainter.drawString(g, model.getTxtFont(), menuArea, bean.getMenuItemName(),model.getMenuItemNameColor());        	  
          }
          r2d.setRoundRect(startX*2 + model.getSpace()*8, menuItemsY + (height - menuItemCountHeight)/2, menuItemCountWidth, menuItemCountHeight, 0,0);
          menuArea = new Area(r2d);
          // With isMenuItemCount set, the count text is drawn unless it is null or exactly "0";
          // otherwise a dot in the selected-count color is filled 25 px from the right edge
          // whether or not the item is selected.
          if(bean.isIsMenuItemCount()) {
        	  if(bean.getMenuItemCount() != null && !bean.getMenuItemCount().equals("0")) {
                  if(bean.isIsSelected()) {
                	  OriPainter.drawString(g, model.getTxtFont(), menuArea, bean.getMenuItemCount(),model.getMenuSelItemCountColor());
                  }else {
                      OriPainter.drawString(g, model.getTxtFont(), menuArea, bean.getMenuItemCount(),model.getMenuItemCountColor());
                   }        		  
        	  }
          }else {
        	    g.setColor(model.getMenuSelItemCountColor());
        	    g.fillOval(width-25, menuItemsY + (height - model.getMenuItemCircleSize())/2, model.getMenuItemCircleSize(), model.getMenuItemCircleSize());          	  
          }
          menuItemsY += height;	  
      }else if(bean.getMenuItemIcon() != null && bean.getMenuItemName() != null) {
    	  // Icon and name without a count or dot: countFlag is exactly 2 here, so startX is half
    	  // the width, the icon ends at it and the name starts 5 px after it.
    	  r2d.setRoundRect(startX - menuItemIconWidth , menuItemsY + (height - menuItemIconHeight)/2, menuItemIconWidth, menuItemIconHeight, 0,0);
          menuArea = new Area(r2d);
          BufferedImage menuImg = (BufferedImage) bean.getMenuItemIcon();
          OriPainter.drawImage(g, menuImg, menuArea.getBounds().x, menuArea.getBounds().y);
          r2d.setRoundRect(startX+5 , menuItemsY + (height - menuItemNameHeight)/2, menuItemNameWidth, menuItemNameHeight, 0,0);
          menuArea = new Area(r2d);
          if(bean.isIsSelected()) {
        	  OriPainter.drawString(g, model.getTxtFont(), menuArea, bean.getMenuItemName(),model.getMenuSelItemNameColor());
          }else {
              OriPainter.drawString(g, model.getTxtFont(), menuArea, bean.getMenuItemName(),model.getMenuItemNameColor());        	  
          }
          menuItemsY += height;
      }else if(bean.getMenuItemName() != null && (bean.getMenuItemCount() != null || !model.isIsNormal())) {
          // Name with a count or dot but no icon: the name is right-aligned to startX and the
          // count starts 15 px after it.
          r2d.setRoundRect(startX - menuItemNameWidth , menuItemsY + (height - menuItemNameHeight)/2, menuItemNameWidth, menuItemNameHeight, 0,0);
          menuArea = new Area(r2d);
          if(bean.isIsSelected()) {
        	  OriPainter.drawString(g, model.getTxtFont(), menuArea, bean.getMenuItemName(),model.getMenuSelItemNameColor());
          }else {
              OriPainter.drawString(g, model.getTxtFont(), menuArea, bean.getMenuItemName(),model.getMenuItemNameColor());        	  
          }
          
          r2d.setRoundRect(startX+15, menuItemsY + (height - menuItemCountHeight)/2, menuItemCountWidth, menuItemCountHeight, 0,0);
          menuArea = new Area(r2d);
          if(bean.isIsMenuItemCount()) {
             	  if(bean.getMenuItemCount() != null && !bean.getMenuItemCount().equals("0")) {
                       if(bean.isIsSelected()) {
                     	  OriPainter.drawString(g, model.getTxtFont(), menuArea, bean.getMenuItemCount(),model.getMenuSelItemCountColor());
                       }else {
                           OriPainter.drawString(g, model.getTxtFont(), menuArea, bean.getMenuItemCount(),model.getMenuItemCountColor());
                        }        		  
             	  }             		  
          }
          else{
        	    g.setColor(model.getMenuSelItemCountColor());
        	    g.fillOval(width-25,  menuItemsY + (height - model.getMenuItemCircleSize())/2, model.getMenuItemCircleSize(), model.getMenuItemCircleSize());          	  
          }
          menuItemsY += height;
      }else if(bean.getMenuItemIcon() != null) {
          // A lone icon is centered within the first column; with no count in normal mode startX
          // is the full width, so width 200 and icon 32 give x 84, while a count or the dot halves
          // the column.
          r2d.setRoundRect((startX - menuItemIconWidth)/2 , menuItemsY + (height - menuItemIconHeight)/2, menuItemIconWidth, menuItemIconHeight, 0,0);
          menuArea = new Area(r2d);
          BufferedImage menuImg = (BufferedImage) bean.getMenuItemIcon();
          OriPainter.drawImage(g, menuImg, menuArea.getBounds().x, menuArea.getBounds().y);
          menuItemsY += height;
      }else if(bean.getMenuItemName() != null ) {
          // A lone name reaches this branch only with no count in normal mode, so countFlag is 1
          // and it is centered in the full width.
          r2d.setRoundRect((startX - menuItemNameWidth)/2 , menuItemsY + (height - menuItemNameHeight)/2, menuItemNameWidth, menuItemNameHeight, 0,0);
          menuArea = new Area(r2d);
          if(bean.isIsSelected()) {
        	  OriPainter.drawString(g, model.getTxtFont(), menuArea, bean.getMenuItemName(),model.getMenuSelItemNameColor());
          }else {
              OriPainter.drawString(g, model.getTxtFont(), menuArea, bean.getMenuItemName(),model.getMenuItemNameColor());        	  
          }
          menuItemsY += height;
      }

	  return menuItemsY;
  }
 
  @Override
  public void stateChanged(ChangeEvent e)
  {
	  // Any change event repaints the whole menu, and paint then rereads the model.
	  comp.repaint();
  }
}
