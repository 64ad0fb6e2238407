/*
 * Shows a busy indicator of eight dots on a circle; a timer advances the dark dot every 80 ms and
 * repaints. The first paint starts the timer. Hiding the component, or an ancestor change with a
 * non-null old value, stops it, and the next paint starts it again.
 */
package com.dordenia.app.explorer.widget.commu.comp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.Timer;

public class WaitingIconPane extends JComponent {
	
	/**
	 * Index of the dark dot, wrapped into 0 to 7 by the timer.
	 */
	private int curI = 0;
	
	
   private Timer timer = new Timer(80, new ActionListener() {
	   public void actionPerformed(ActionEvent e){
		   curI++;
		   if(curI > 7){
			   curI = curI % 8;
		   }

	       repaint();
	   }
   });
   

   public WaitingIconPane(int size) {
       addComponentListener(new ComponentAdapter() {
           @Override
           public void componentHidden(ComponentEvent e) {
               stopFlash();
           }
       });
       addPropertyChangeListener("ancestor", new PropertyChangeListener() {

           @Override
           public void propertyChange(PropertyChangeEvent evt) {
               if (evt.getOldValue() != null) {
                   stopFlash();
               }
           }
       });

       setMinimumSize(new Dimension(size, size));
       setPreferredSize(getMinimumSize());
   }

   private void stopFlash() {
       if (timer.isRunning()) {
           timer.stop();
       }
   }

	@Override
	protected void paintComponent(Graphics g) {
		 super.paintComponent(g);
	
		int size = getWidth() < getHeight() ? getWidth() : getHeight();
	       if (size <= 0) {
	           return;
	       }
	       
	       Graphics2D g2d = (Graphics2D) g;
	       g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	       
	       // Dot diameter from the smaller side; a size of 40 gives 40 / 3.414 - 2 = 9 after
	       // truncation.
	       int r = (int) (size / 3.414) - 2;
	       int o = size / 2;
	       
	       double dt = 1 / (Math.sqrt(2));
	       double [] xOff = new double[] { 0.0f, dt, 1.0f, dt, 0.0f, -dt, -1.0f, -dt };
	       double [] yOff = new double[] { -1.0f, -dt, 0.0f, dt, 1.0f, dt, 0.0f, -dt };
	       
	       for(int i = 0;i < 8;i ++){
	    	   g2d.setColor((i == curI ? new Color(65,64,66):new Color(217,217,217)));
	    	   // Places dot centres 45 degrees apart, clockwise from the top, on a circle of
	    	   // radius o - r/2, then subtracts r/2 to get the top-left corner for fillOval. With
	    	   // size 40: o 20 and r 9 give a radius of 16, so dot 0 is at (15, -1).
	    	   int oneX = (int) (o + ((o - r/2)) * xOff[i] - r / 2);
	    	   int oneY = (int) (o + ((o - r/2)) * yOff[i] - r / 2);
	    	   
	    	   g2d.fillOval(oneX , oneY , r, r);
	       }
	       
	       // Painting is what starts the animation, so a component that is never painted never
	       // runs its timer.
	       if(!timer.isRunning()) timer.start();
	       
	}
	
	
	
}
