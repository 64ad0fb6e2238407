/*
 * Draws a busy indicator: eight filled circles spaced evenly on a ring, with one dark circle and
 * the rest light grey. A Swing timer moves the dark index forward every 80 ms and repaints.
 * Painting starts the timer if it is not running. Hiding the component, or an ancestor change
 * whose old value was non-null, stops the timer, and the next paint starts it again.
 */
package com.dordenia.app.explorer.percept.sync;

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

/*
 * Animation icon panel, eight circles displayed in a ring, on each timer tick the highlighted index is increased by one,
 * and then the eight circles are redrawn according to the index; past the maximum it returns to 0
 */
public class WaitingIconPane extends JComponent {
	private int curI = 0;
	private Timer timer = new Timer(80, new ActionListener(){
		@Override
		public void actionPerformed(ActionEvent e) {
			curI++;
			// Wraps the index from 8 back to 0, so one full turn takes eight ticks.
			if(curI > 7) {
				curI = curI % 8;
			}
			repaint();
		}
	});
	private double[] xOff;
	private double[] yOff;
	
	public WaitingIconPane(int size) {
		addComponentListener(new ComponentAdapter(){
			@Override
			public void componentHidden(ComponentEvent e) {
				stopFlash();
			}
		});
		this.addPropertyChangeListener("ancestor", new PropertyChangeListener(){

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if(evt.getOldValue() != null) {
					stopFlash();
				}
			}
			
		});
		setMinimumSize(new Dimension(size, size));
		setPreferredSize(getMinimumSize());
		// Unit-circle offsets at 45-degree steps, starting at the top and going clockwise on
		// screen, where y grows downward. dt is cos 45°, about 0.707.
		double dt = 1.0 / Math.sqrt(2.0);
		xOff = new double[]{0.0, dt, 1.0, dt, 0, -dt, -1.0, -dt};
		yOff = new double[]{-1.0, -dt, 0, dt, 1.0, dt, 0, -dt};
	}
	
	private void stopFlash() {
		if(timer.isRunning()) {
			timer.stop();
		}
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		int size = getWidth() < getHeight() ? getWidth() : getHeight();
		if(size <= 0) {
			return;
		}
		Graphics2D g2d = (Graphics2D)g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// For a side of 43: r = 10 and o = 21, and each circle centre sits o - r/2 = 16 px from
		// the middle. The top circle then spans y 0..10, so the ring stays inside the square.
		int r = (int)(size / 4.3);
		int o = size / 2;
		for(int i = 0; i < 8; i++) {
			g2d.setColor(i == curI ? new Color(65, 64, 66) : new Color(217, 217, 217));
			int oneX = (int)(o + (o - r / 2) * xOff[i] - r / 2);
			int oneY = (int)(o + (o - r / 2) * yOff[i] - r / 2);
			g2d.fillOval(oneX, oneY, r, r);
		}
		// Because paint restarts the timer, the animation resumes as soon as a stopped component
		// is drawn again.
		if(!timer.isRunning()) {
			timer.start();
		}
	}

}
