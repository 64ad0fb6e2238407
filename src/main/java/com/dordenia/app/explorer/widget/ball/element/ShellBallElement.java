/*
 * Draws a half-ball shell that sweeps across a circle: an image clipped to a changing half-ellipse
 * plus a thin white edge line, rotated by the element's angle and placed at the circle area's
 * origin. init cuts an ellipse into left and right halves; setTransform normalises an animation
 * value, and setTransB widens or narrows one half with an inner ellipse, derives the edge line and
 * transforms both shapes; paintContant then draws them. The static LOCK and lockA/lockB flags are
 * shared by every instance, so shape rebuilding and painting are serialised across all shells.
 * setTransform must run before the first paint, since lineShape is built only through setTransB.
 */
package com.dordenia.app.explorer.widget.ball.element;

import com.dordenia.platform.util.log.OriLog;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

public class ShellBallElement extends AbstractBallElement {

    private RoundRectangle2D ballShape;
    private Area lHalfCircle;
    private Area rHalfCircle;
    private Area drawShape;
    private Area lineShape;
    private AffineTransform afitf;
    private AffineTransform hTransform;
    private BufferedImage image;
    private Rectangle circleArea;
    private Double linew;
    private Boolean frount;
    private Double border;
    private int lockTime;
    private static boolean lockA = false;
    private static boolean lockB = false;
    private static final Object LOCK = new Object();

    public ShellBallElement(Rectangle circleArea, BufferedImage image, Double ang) {
	lockTime = 0;
	this.circleArea = circleArea;
	this.image = image;
	this.setAng(ang);
	frount = true;
	linew = 2d;
	border = 4d;
	init();
    }

    private void init() {
	afitf = new AffineTransform();
	hTransform = new AffineTransform();
	hTransform.translate(circleArea.getX(), circleArea.getY());

	// Arc sizes equal to the box make this rounded rectangle an ellipse that is border units wider
	// and taller than circleArea.
	ballShape = new RoundRectangle2D.Double(0, 0, circleArea.width + border, circleArea.height + border, circleArea.width + border, circleArea.height + border);
	Area circle = new Area(ballShape);
	// Cutting away the box to the right of the centre leaves the left half; the next step cuts
	// away the left side to get the right half.
	java.awt.Rectangle rect = new java.awt.Rectangle((int) ballShape.getCenterX(), 0, (int) (ballShape.getArcWidth() / 2), (int) ballShape.getArcHeight());
	circle.subtract(new Area(rect));

	lHalfCircle = circle;
	circle = new Area(ballShape);
	rect.setBounds(0, 0, (int) (ballShape.getArcWidth() / 2), (int) ballShape.getArcHeight());
	circle.subtract(new Area(rect));
	rHalfCircle = circle;
	drawShape = (Area) lHalfCircle.clone();
	// afitf holds this rotation about the ellipse centre, and transForm applies it before the
	// shift to circleArea's origin.
	resetTransform(this.getAng());
    }

    @Override
    public void paintContant(Graphics2D g) {
	Composite cb = g.getComposite();
	// A shell marked as behind is painted at 20% opacity, and only in that case is the previous
	// composite restored afterwards.
	if (!frount) {
	    g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f));
	}
	synchronized (LOCK) {
	Shape clip = g.getClip();
	g.setClip(drawShape);
	g.drawImage(image, 0, 0, null);
	g.setClip(clip);
	g.setPaint(Color.WHITE);
	lockTime = 0;
	// setTransform and setTransB rebuild lineShape while holding LOCK, so here the flags are
	// clear and lineShape is whole.
	while ((lockA || lockB) && lockTime < 20) {
	    // The wait is bounded at 20 sleeps of 5 ms; an interrupt is logged and does not count
	    // toward the 20.
	    try {
		Thread.sleep(5);
		lockTime++;
	    } catch (InterruptedException ex) {
        OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
	    }
	}
	g.fill(lineShape);
	}
	if (!frount) {
	    g.setComposite(cb);
	}
    }

    @Override
    public void setTransform(Double transform) {
	synchronized (LOCK) {
	lockA = true;
	transform = resTransVal(transform);
	setTrans(transform/2);
	setTransB(transform);
	lockA = false;
	}
    }

    public void setTransB(Double transform) {
	synchronized (LOCK) {
	lockB = true;
	Area area = null;
	int lineType = 0;
	// Values ≤0 use the left half and are negated. For magnitude m, m≥1 removes a centred inner
	// ellipse of width fraction m−1 (type ±1), and m<1 adds one of width fraction 1−m (type ±2).
	// For example, 0.5 gives the right half plus an ellipse half as wide, and 1.5 gives the right
	// half minus one half as wide.
	if (Double.compare(transform, 0d) <= 0) {
	    area = (Area) lHalfCircle.clone();
	    transform = -transform;
	    if (Double.compare(transform, 1d) >= 0) {
		spliceArea(area, transform - 1d, 1);
		lineType = 1;
	    } else {
		spliceArea(area, 1d - transform, 0);
		lineType = 2;
	    }
	} else {
	    area = (Area) rHalfCircle.clone();
	    if (Double.compare(transform, 1d) >= 0) {
		spliceArea(area, transform - 1d, 1);
		lineType = -1;
	    } else {
		spliceArea(area, 1d - transform, 0);
		lineType = -2;
	    }
	}
	// subLine works on lineShape before it is transformed, so its bounds are still in unrotated
	// local coordinates.
	transForm(drawShape);
	subLine(lineType);
	transForm(lineShape);
	lockB = false;
	}
    }

    private Double resTransVal(Double transform) {
	Double s = this.getStartValue();
	// With start value 1.0, input −1 gives (−1+1+1)×2 = 2, which is kept, while input 0 gives 4,
	// which becomes 0. The subtraction happens only once, so results above 6 stay above 2.
	transform = transform + 1d + s;
	transform = transform * 2d;
	if (Double.compare(transform, 2d) > 0) {
	    transform = -2d + transform - 2d;
	}
	return transform;
    }

    private void subLine(int type) {
	Double w = lineShape.getBounds2D().getWidth();
	Double h = lineShape.getBounds2D().getHeight();
	Double x = lineShape.getBounds2D().getX();
	Double y = lineShape.getBounds2D().getY();
	// The copy is shifted by linew, right for left-half types and left for right-half types, and
	// its height shrinks by one unit at the top and bottom.
	if (type >= 0) {
	    x = x + linew;
	} else {
	    x = x - linew;
	}
	y = y + 1d;
	h = h - 2d;
	RoundRectangle2D r = new RoundRectangle2D.Double(x, y, w, h, w, h);
	Area sub = new Area(r);
	// For added ellipses (±2) the line is the shifted copy minus the ellipse; for removed ones
	// (±1) it is the ellipse minus the copy, leaving a sliver at most linew wide.
	if ((type == 2) || (type == -2)) {
	    sub.subtract(lineShape);
	    lineShape = sub;
	} else {
	    lineShape.subtract(sub);
	}
    }

    private void spliceArea(Area area, Double transform, int type) {
	// Width scales the ellipse's unbordered width by the fraction, centred horizontally and inset
	// by half the border vertically. Type 0 adds the inner ellipse and any other type subtracts
	// it, and both lineShape and drawShape are replaced.
	Double w = (ballShape.getArcWidth() - border) * transform;
	Double h = ballShape.getArcHeight() - border;
	Double x = ballShape.getCenterX() - w / 2d;
	Area subA = null;
	RoundRectangle2D r = new RoundRectangle2D.Double(x, border / 2d, w, h, w, h);
	subA = new Area(r);
	if (type == 0) {
	    area.add(subA);
	} else {
	    area.subtract(subA);
	}
	lineShape = (Area) subA.clone();
	drawShape = area;
    }

    private void transForm(Area area) {
	area.transform(afitf);
	area.transform(hTransform);
    }

    private void resetTransform(Double angle) {
	// Called once from init; rotate concatenates onto whatever afitf already holds.
	afitf.rotate(angle, ballShape.getCenterX(), ballShape.getCenterY());
    }

    public void setFrount(Boolean frount) {
	this.frount = frount;
    }

    public void setStartValue(Double startValue) {
	super.setStartValue(startValue);
	// After the parent applies the start value, the shell is reset with input −1, which normalises
	// to twice the start value when that is ≤2 (0.5 gives 1). A front shell then takes the
	// resulting drawShape, already rotated and placed, as its clickable area.
	this.setTransform(-1d);
	if (this.frount) {
	    this.setValidArea((Area) this.drawShape.clone());
	}
    }

    public void setImage(BufferedImage image) {
	this.image = image;
    }
}
