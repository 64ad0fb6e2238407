/*
 * Draws a subject image at an adjustable opacity, with a shell image painted fully opaque on top
 * of it; setTransform turns the animation value into the alpha used for the subject.
 */
package com.dordenia.app.explorer.widget.ball.element;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * 
 * 子界面球透明度调度设置
 * 
 */
public class SubjectBallElement extends AbstractBallElement {

    private BufferedImage shell;
    private BufferedImage subject;
    private Composite composit;

    public SubjectBallElement(BufferedImage shell, BufferedImage subject) {
	this.shell = shell;
	this.subject = subject;
	this.setTransform(this.getStartValue());
    }

    public void setTransform(Double transform) {
	// Only the magnitude counts, so −0.3 and 0.3 both give 30% opacity; AlphaComposite throws
	// IllegalArgumentException for a magnitude above 1.
	if (Double.compare(transform, 0d) < 0) {
	    transform = -transform;
	}
	composit = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, transform.floatValue());
    }

    @Override
    public void paintContant(Graphics2D g) {
	Composite comp = g.getComposite();
	g.setComposite(composit);
	g.drawImage(subject, 0, 0, null);
	g.setComposite(comp);
	g.drawImage(shell, 0, 0, null);
    }

    public void setShell(BufferedImage shell) {
	this.shell = shell;
    }

    public void setSubject(BufferedImage subject) {
	this.subject = subject;
    }
}
