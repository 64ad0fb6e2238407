/*
 * Scroll pane for tables with OScrollBar bars, no border and a transparent pane and viewport, so
 * whatever the parent paints shows behind the table. Horizontal scrolling is switched off and the
 * vertical bar shows only when needed.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.plaf.OTableScrollPaneUI;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * 表格用的滚动面板，使用自定义滚动条和透明背景
 */
public class OTableScrollPane extends JScrollPane{
   
    private OScrollBar vBar = new OScrollBar(JScrollBar.VERTICAL,
                                                     Color.GRAY); //竖向滚动条
    private OScrollBar hBar = new OScrollBar(JScrollBar.HORIZONTAL,
                                                     Color.GRAY); //横向滚动条

    public OTableScrollPane(){
      super();
      vBar = new OScrollBar(JScrollBar.VERTICAL,
                                    Color.GRAY);
      hBar = new OScrollBar(JScrollBar.HORIZONTAL,
                                    Color.GRAY);
      // With horizontal scrolling never shown, the table has to fit the viewport width.
      this.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      this.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      this.setVerticalScrollBar(vBar);
      this.setHorizontalScrollBar(hBar);
      this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
      // Both the pane and its viewport are non-opaque; making only one of them transparent would
      // still hide the parent's background.
      setOpaque(false);
      getViewport().setOpaque(false);
      // The custom UI is installed after the bars, border and opacity have been set.
      setUI(new OTableScrollPaneUI());
    }

 


}
