/*
 * Holds the styling of an annotation pane, read once from UIAdapterUtil in the constructor: the
 * localized topic text, topic height, font and color, border, background and separator colors, and
 * spacing. The getters only return these stored values, except getTopicHeight, which depends on
 * the hasTopic flag given at construction.
 */
package com.dordenia.app.explorer.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OBaseModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

public class OAnnotationPaneModel extends OBaseModel
{

   Color topicBackGroundColor;
   Color backGroundColor;
   Color borderColor;
   Font topicFont;
   Color topicColor;
   Color sepDeepColor;
   Color sepSoftColor;
   String topic;
   /**
    * Starts at 0, and no method of this class changes it, so getCornerSize returns 0.
    */
   int cornersize = 0;
   int topicHeight;
   int space;
   FontMetrics fontMetrics;
   private UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();
   Boolean hasTopic;

   public OAnnotationPaneModel(Boolean hasTopic)
   {
      topic = uIAdapterUtil.getLocalString("ISEditor_Title_Anno");
      topicHeight = uIAdapterUtil.getLocalBlockParams("PIPS_ANNO_PANEL.ANNO_TOPIC").height;
      topicFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
      topicColor = uIAdapterUtil.getGlobalColor("WHITE");
      borderColor = uIAdapterUtil.getLocalColor("BORDER_CYAN");
      space = uIAdapterUtil.getGlobalBaseSize("SPACING");
      topicBackGroundColor = uIAdapterUtil.getLocalColor("TITLE_CYAN");
      backGroundColor = uIAdapterUtil.getLocalColor("BACKGROUND_CYAN");
      sepDeepColor = uIAdapterUtil.getGlobalColor("DEEP_BLUE");
      sepSoftColor = uIAdapterUtil.getGlobalColor("BRIGHT_BLUE");
      this.hasTopic = hasTopic;
   }

   public Color getTopicBackGroundColor() {
     return topicBackGroundColor;
   }

   public Color getBackGroundColor() {
     return backGroundColor;
   }

   public Color getBorderColor() {
     return borderColor;
   }

   public Color getSepDeepColor() {
     return sepDeepColor;
   }

   public Color getSepSoftColor() {
     return sepSoftColor;
   }

   public int getCornerSize() {
     return cornersize;
   }

   /**
    * With hasTopic true, returns the height of the PIPS_ANNO_PANEL.ANNO_TOPIC block read at
    * construction; otherwise it returns a fixed 2 whatever that block's height is.
    */
   public int getTopicHeight() {
     if (hasTopic) {
       return this.topicHeight;
    }
     else{
       return 2;
    }
     
   }

   public int getSpace() {
     return space;
   }

   public String getTopic() {
     return topic;
   }

   public Color getTopicColor() {
     return topicColor;
   }

   public Font getTopicFont() {
     return topicFont;
   }
   public Boolean hasTopic(){
     return hasTopic;
   }
}
