/*
 * Holds and animates a ball widget: a central subject with an inner and an outer ring, each
 * showing one of three categories, which swap places when a ring is clicked. The model owns five
 * elements in a fixed order, and the rest of the class reaches them by index. A Universal Tween
 * Engine tween drives the model's trans value toward 1, and setValues pushes each step into the
 * element transforms. Mouse handlers hit-test the elements front to back to set hover images,
 * tooltips and the cursor, while a nested listener turns clicks into ActionEvents. Animation
 * listeners are told before and after each swap, and icon mode replaces all of this with one click
 * target.
 */
package com.dordenia.app.explorer.widget.ball;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Linear;

import com.dordenia.app.explorer.widget.ball.element.AbstractBallElement;
import com.dordenia.app.explorer.widget.ball.element.ShellBallElement;
import com.dordenia.app.explorer.widget.ball.element.SubjectBallElement;
import com.dordenia.app.explorer.widget.ball.model.PerceptBallModel;
import com.dordenia.app.explorer.widget.ball.model.PerceptBallModel.ElementModel;
import com.dordenia.app.explorer.widget.ball.model.PerceptBallModel.ElementState;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTipPanel;
import com.dordenia.framework.widget.basic.event.ComplexTipListener;
import com.dordenia.framework.widget.basic.event.PerceptBallAnimationEvent;
import com.dordenia.framework.widget.basic.event.PerceptBallAnimationListener;
import com.dordenia.framework.widget.util.LocalResCache;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Serves as its own tween accessor and mouse listener; hierarchyChanged and mouseDragged have
 * empty bodies.
 */
public class PerceptBall extends JPanel implements MouseListener, MouseMotionListener, TweenAccessor<PerceptBall>, HierarchyListener,ComplexTipListener {

	/**
	 * Category keys accepted by the category setters; a matching key is also stored as that
	 * element's action command.
	 */
	public static final String LIFE_CONTENT = "LIFE_CONTENT";
	public static final String INFORMATION_CATEGORY = "INFORMATION_CATEGORY";
	public static final String SEMANTIC_CONCEPT = "SEMANTIC_CONCEPT";
	/**
	 * Returned by getUIClassID, so the UIManager looks up the delegate under this key; createIcon
	 * paints through that delegate.
	 */
	private static final String uiClassID = "PerceptBallUI";
	public static final int SHELL = 0;
	public static final int SUBJECT = 1;
	public static final int ICON = 2;

	private static final long serialVersionUID = -6497888280847098832L;

	private PerceptBallModel model;

	/**
	 * Built from the tween manager, the model's getFrashz value and this ball; its running flag is
	 * what the input handlers check to ignore input during a swap.
	 */
	private BallTweenManager tweenManager;

	private TweenManager manager;

	private Thread thread;

	/**
	 * While true, the next finished animation chains an inward swap and clears it; firstAnimation
	 * refuses to start unless it is true.
	 */
	private Boolean stAnim;

	/**
	 * One static slot shared by all instances, set and read only through the static accessors.
	 */
	private static PerceptBall desktopBall;

	/**
	 * Component whose cursor mouseMoved changes; it is this ball unless setCursorCom replaces it.
	 */
	private JComponent cursorCom;

	private JPopupMenu popup;

	private OTipPanel tipPane;

	private SwingWorker worker;

	/**
	 * True from mouseEntered until a press, click or exit; the delayed popup shows only if it is
	 * still true after its one-second wait.
	 */
	private boolean hover = false;

	/**
	 * State of the element hit by the last click that found a stated element; exposed by getState.
	 */
	private ElementState state;

	private List<PerceptBallAnimationListener> ballAnimationListener;

	/**
	 * A null model is replaced by new PerceptBallModel(null). The tween manager needs the model,
	 * and initElements must run before setNormalSize and any category setter, because those read
	 * the model and index its element list.
	 */
	public PerceptBall(PerceptBallModel newmodel) {

		if (newmodel != null)
			model = newmodel;
		else
			model = new PerceptBallModel(null);

		// Non-opaque, so Swing paints the parent behind the parts the round ball leaves uncovered.
		setOpaque(false);
		manager = new TweenManager();
		tweenManager = new BallTweenManager(manager, model.getFrashz(), this);
		stAnim = true;
		cursorCom = this;
		ballAnimationListener = new ArrayList<PerceptBallAnimationListener>();
		initTipMenu();
		initElements();

		initEvent();

		setNormalSize();
	}

	public PerceptBall() {
		this(null);
	}

	public void setNormalSize() {
		setSize(model.getWidth(), model.getHeight());
	}

	private void initTipMenu() {
		// Once the popup is showing, a JWindow ancestor, if one is found, is hidden, given a fully
		// transparent background and shown again; with no JWindow ancestor, nothing more happens.
		this.popup = new JPopupMenu() {
			@Override
			public void show(Component invoker, int x, int y) {
				super.show(invoker, x, y);
				JWindow window = getPWindow(popup);
				if (null != window) {
					window.setVisible(false);
					window.setBackground(new java.awt.Color(0, 0, 0, 0));
					window.setVisible(true);
				}
			}
		};
		this.popup.setBorder(null);
		this.popup.setOpaque(false);
		this.popup.setBorderPainted(false);
		this.tipPane = new OTipPanel();
		this.popup.add(this.tipPane);

	}

	/**
	 * Builds a new worker each time because a SwingWorker runs only once. It sleeps one second off
	 * the event thread. done() then runs on the event thread and shows the popup at a third of the
	 * width and three fifths of the height, for example (40, 72) on a 120x120 ball, unless hover
	 * was cleared in the meantime.
	 */
	private void startShowPopupThread() {
		worker = new SwingWorker() {

			@Override
			protected Object doInBackground() throws Exception {
				Thread.sleep(1000);
				return true;
			}

			@Override
			protected void done() {
				if (hover)
					popup.show(PerceptBall.this, getWidth() / 3, 3 * getHeight() / 5);
			}
		};
	}

	/**
	 * Walks up the parent chain and returns the first JWindow ancestor, or null if there is none;
	 * comp itself is not tested.
	 */
	public JWindow getPWindow(JComponent comp) {
		Container cont = comp.getParent();
		while (null != cont) {
			if (cont instanceof JWindow) {
				return (JWindow) cont;
			}
			cont = cont.getParent();
		}
		return null;
	}

	/**
	 * Adds the five elements in the order the fixed indices rely on: 0 back outer ring, 1 back
	 * inner ring, 2 subject (CURRENT), 3 front inner ring (IN), 4 front outer ring (OUT). The back
	 * rings get no state or action command; setTransform drives their transB alongside the
	 * animated front ring.
	 */
	private void initElements() {
		ShellBallElement shell = null;
		shell = new ShellBallElement(this.model.getOutBallShape().getBounds(), (BufferedImage) this.model.getOutCategory()
				.getNorImgOut(), this.model.getOutAng());
		this.model.addElement(shell);
		shell.setStartValue(this.model.getBackOutSta());
		shell.setFrount(false);

		shell = new ShellBallElement(this.model.getInBallShape().getBounds(),
				(BufferedImage) this.model.getInCategory().getNorImgIn(), this.model.getInAng());
		this.model.addElement(shell);
		shell.setStartValue(this.model.getBackInSta());
		shell.setFrount(false);

		SubjectBallElement subjele = new SubjectBallElement((BufferedImage) this.model.getBallNormal(),
				(BufferedImage) this.model.getCurCategory().getSubject());
		subjele.setValidArea(this.model.getBallShape());
		subjele.setState(ElementState.CURRENT);
		this.model.addElement(subjele);
		subjele.setActionCommand(this.model.getCurCategory().getActionCommand());
		shell = new ShellBallElement(this.model.getInBallShape().getBounds(),
				(BufferedImage) this.model.getInCategory().getNorImgIn(), this.model.getInAng());
		shell.setStartValue(this.model.getInSta());
		shell.setFrount(true);
		shell.setState(ElementState.IN);
		this.model.addElement(shell);
		shell.setActionCommand(this.model.getInCategory().getActionCommand());
		shell = new ShellBallElement(this.model.getOutBallShape().getBounds(), (BufferedImage) this.model.getOutCategory()
				.getNorImgOut(), this.model.getOutAng());
		this.model.addElement(shell);
		shell.setStartValue(this.model.getOutSta());
		shell.setState(ElementState.OUT);
		shell.setFrount(true);
		shell.setActionCommand(this.model.getOutCategory().getActionCommand());
	}

	public void clear() {
		model.clear();
	}

	/**
	 * ListenerManager turns clicks into action events, while this class's own mouseClicked starts
	 * the swap; both receive every click.
	 */
	private void initEvent() {
		this.addMouseListener(new ListenerManager());
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		this.addHierarchyListener(this);
	}

	/**
	 * Tween.registerAccessor is static and keyed by class, so each start installs this instance as
	 * the accessor for every PerceptBall tween.
	 */
	private void startTween() {
		before();
		Tween.registerAccessor(PerceptBall.class, this);
		// Tween type 1 moves trans linearly from its current value to 1 over the model's duration.
		// The callback uses the engine's default trigger, so it runs when the tween completes.
		Tween.to(this, 1, model.getDuration()).ease(Linear.INOUT).target(1).start(manager)
				.setCallback(new TweenCallback() {
					public void onEvent(int eventType, BaseTween<?> tween) {
						// Running is cleared and trans reset to -1 before animFinish, so a chained
						// InAnimation passes the running check and its tween starts from -1.
						// Because animFinish may start that tween, listeners get its before event
						// ahead of this tween's after event.
						getTweenManager().setRunning(false);
						PerceptBall.this.model.setTrans(-1d);
						animFinish();
						after();
					}
				});
		tweenManager.setRunning(true);
	}

	public void before() {
		fireBeforeBallAnimation();
	}

	public void after() {
		fireAfterBallAnimation();
	}

	@Override
	public String getUIClassID() {
		return uiClassID;
	}

	public PerceptBallModel getModel() {
		return model;
	}

	/**
	 * Clicks are ignored during a tween or in icon mode. A click on a ring restores the normal
	 * images and swaps that ring's category into the centre; a click on the current subject only
	 * reaches ListenerManager.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		hover = false;
		if (tweenManager.getRunning() || model.getIcon()) return;
		AbstractBallElement ele = getMouseEventElement(e);

		if (null == ele) return;

		state = ele.getState();

		if (null == state) return;

		if (!ElementState.CURRENT.equals(state)) {
			resEffect();
			sAnimation(state);
		}
	}

	public void OutAnimation() {
		sAnimation(ElementState.OUT);
	}

	public void InAnimation() {
		sAnimation(ElementState.IN);
	}

	/**
	 * Marks the clicked ring's category CURRENT and gives the old current category that ring's
	 * state. Element 4 (OUT) or 3 (any other state) becomes the animated element. Nothing happens
	 * during a tween or in icon mode.
	 */
	private void sAnimation(ElementState state) {
		if (tweenManager.getRunning() || model.getIcon()) return;
		ElementModel cur = model.getCurCategory();
		if (state.equals(ElementState.OUT)) {
			model.getOutCategory().setState(ElementState.CURRENT);
			model.setAniElement(model.getElements().get(4));
		} else {
			model.getInCategory().setState(ElementState.CURRENT);
			model.setAniElement(model.getElements().get(3));
		}
		cur.setState(state);
		startTween();
	}

	public Boolean animationIng() {
		return tweenManager.getRunning();
	}

	/**
	 * The snapshot is taken only when icon mode switches from off to on, and before the model flag
	 * changes, so it captures the ball as drawn in normal mode.
	 */
	public void setIcon(Boolean icon) {

		if (!model.getIcon() && icon) {
			createIcon();
		}
		model.setIcon(icon);
		repaint();
	}

	@Override
	public void mousePressed(MouseEvent e) {
		hover = false;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (tweenManager.getRunning())
			return;
		repaint();
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		hover = true;
		// A worker that is still sleeping is reused, so entering again within the second does not
		// queue a second popup.
		if (worker != null && !worker.isDone())
			return;
		startShowPopupThread();
		worker.execute();
	}

	@Override
	public void mouseExited(MouseEvent e) {
		hover = false;
		if (popup != null && popup.isVisible()) {
			popup.setVisible(false);
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	/**
	 * Does nothing during a tween, so the images set by setTransform are not overwritten mid-swap.
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
		if (tweenManager.getRunning())
			return;
		// In icon mode, any point inside the component bounds shows the hand cursor, and element
		// hover is skipped.
		if (model.getIcon() && this.contains(e.getPoint())) {
			cursorCom.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			return;
		}
		// All hover images are reset first, so only the element under the pointer keeps one.
		resEffect();
		AbstractBallElement element = getMouseEventElement(e);
		if (null == element) {
			this.setToolTipText("");
			cursorCom.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		} else {
			setMouseOver(element);
			setToolTip(element);
			cursorCom.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
		repaint();
	}

	/**
	 * A null state, or a category with no tip, leaves the previous tooltip text in place;
	 * mouseMoved clears the text only when no element is hit.
	 */
	private void setToolTip(AbstractBallElement element) {
		String tip = null;
		if (element.getState() == null)
			return;

		if (element.getState().equals(ElementState.CURRENT)) {
			tip = this.model.getCurCategory().getTip();
		} else if (element.getState().equals(ElementState.OUT)) {
			tip = this.model.getOutCategory().getTip();
		} else if (element.getState().equals(ElementState.IN)) {
			tip = this.model.getInCategory().getTip();
		}

		if (tip != null)
			this.setToolTipText(tip);
	}

	/**
	 * CURRENT must be the SubjectBallElement. Any state other than CURRENT or OUT, including null,
	 * gets the inner category's hover image.
	 */
	private void setMouseOver(AbstractBallElement ele) {
		ElementState state = ele.getState();
		if (ElementState.CURRENT.equals(state)) {
			SubjectBallElement subEle = (SubjectBallElement) ele;
			subEle.setShell((BufferedImage) this.model.getBallHover());
		} else if (ElementState.OUT.equals(state)) {
			ShellBallElement sheEle = (ShellBallElement) ele;
			sheEle.setImage((BufferedImage) this.model.getOutCategory().getHoverImageOut());
		} else {
			ShellBallElement sheEle = (ShellBallElement) ele;
			sheEle.setImage((BufferedImage) this.model.getInCategory().getHoverImageIn());
		}
	}

	/**
	 * Tests from the last element down to index 1, so the front outer ring wins over the inner
	 * ring and the subject. Index 0, the back outer ring, is never tested. Returns null when no
	 * element claims the event, including when the list has one element or none.
	 */
	private AbstractBallElement getMouseEventElement(MouseEvent event) {
		List<AbstractBallElement> elements = model.getElements();
		int size = elements.size();
		AbstractBallElement element = null;
		for (int i = size - 1; i > 0; i--) {
			element = elements.get(i);
			if (element.proceMouseEvent(event)) {
				return element;
			}
		}
		return null;
	}

	/**
	 * Restores the normal image on each element that has a state; elements with a null state are
	 * left as they are.
	 */
	private void resEffect() {
		List<AbstractBallElement> elements = model.getElements();
		for (AbstractBallElement ele : elements) {
			if (ElementState.CURRENT.equals(ele.getState())) {
				SubjectBallElement subEle = (SubjectBallElement) ele;
				subEle.setShell((BufferedImage) this.model.getBallNormal());
			} else if (ElementState.OUT.equals(ele.getState())) {
				ShellBallElement shEle = (ShellBallElement) ele;
				shEle.setImage((BufferedImage) this.model.getOutCategory().getNorImgOut());
			} else if (ElementState.IN.equals(ele.getState())) {
				ShellBallElement shEle = (ShellBallElement) ele;
				shEle.setImage((BufferedImage) this.model.getInCategory().getNorImgIn());
			}
		}
	}

	public void addActionListener(ActionListener listener) {
		model.getListeners().add(listener);
	}

	public void removeActionListener(ActionListener listener) {
		model.getListeners().remove(listener);
	}

	/**
	 * Drops the event while a tween runs. The ids used are 1 for the subject, 0 for either ring
	 * and 2 for an icon-mode click; a new ActionEvent is built for each listener.
	 */
	private void fireListeners(int id, String actionCommand) {
		if (tweenManager.getRunning())
			return;
		List<ActionListener> listeners = model.getListeners();
		for (ActionListener listener : listeners) {
			listener.actionPerformed(new ActionEvent(this, id, actionCommand));
		}
	}

	/**
	 * Reports one tween component, the model's trans. The target and tweenType are ignored, so
	 * values always come from this ball's own model.
	 */
	@Override
	public int getValues(PerceptBall target, int tweenType, float[] values) {
		values[0] = model.getTrans().floatValue();
		return 1;
	}

	/**
	 * Each tween step stores the new trans, recomputes the element transforms and repaints.
	 */
	@Override
	public void setValues(PerceptBall target, int tweenType, float[] values) {
		model.setTrans((double) values[0]);
		setTransform();
		repaint();
	}

	/**
	 * Moves the animated ring and the subject by trans, and drives the matching back ring (0 for
	 * OUT, 1 for IN) through transB. transB is -2 - 2t for a negative element trans and 2 - 2t
	 * otherwise: t = -1 gives 0, t = -0.5 gives -1, t = 0 jumps to 2 and t = 1 returns to 0.
	 */
	private void setTransform() {
		AbstractBallElement element = this.model.getAniElement();
		ShellBallElement baEle = null;
		if (element.getState().equals(ElementState.OUT)) {
			baEle = (ShellBallElement) this.model.getElements().get(0);
		} else {
			baEle = (ShellBallElement) this.model.getElements().get(1);
		}
		Double trans = this.model.getTrans();
		element.setTransform(trans);
		if (Double.compare(element.getTrans(), 0d) < 0)
			baEle.setTransB(-2 - element.getTrans() * 2);
		else
			baEle.setTransB(2 - element.getTrans() * 2);

		// Within ±0.1 of zero, the subject image is replaced by that of the category the model
		// reports as current, so the swap shows mid-animation.
		if (Double.compare(trans, 0.1) <= 0 && Double.compare(trans, -0.1) >= 0) {
			model.getSubjectElement().setSubject((BufferedImage) model.getCurCategory().getSubject());
		}
		// The same window, tested on the element's own trans, resets both the animated ring and
		// its back ring to the normal image of the category the model now reports for that ring.
		if (Double.compare(element.getTrans(), 0.1) <= 0 && Double.compare(element.getTrans(), -0.1) >= 0) {

			if (element.getState().equals(ElementState.OUT)) {
				((ShellBallElement) element).setImage((BufferedImage) model.getOutCategory().getNorImgOut());
				baEle.setImage((BufferedImage) model.getOutCategory().getNorImgOut());
			} else {
				((ShellBallElement) element).setImage((BufferedImage) model.getInCategory().getNorImgIn());
				baEle.setImage((BufferedImage) model.getInCategory().getNorImgIn());
			}
		}
		model.getSubjectElement().setTransform(trans);
	}

	/**
	 * Paints the whole component through its UI delegate into an image of the current size; a zero
	 * width or height makes the BufferedImage constructor throw IllegalArgumentException.
	 */
	private void createIcon() {
		BufferedImage icon = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_4BYTE_ABGR_PRE);
		Graphics2D g = icon.createGraphics();
		this.getUI().paint(g, this);
		g.dispose();
		model.setBallIcon(icon);

	}

	/**
	 * Each key must be non-null, because the setters call equals on it; an unknown key leaves that
	 * slot unchanged.
	 */
	public void setCategorys(String out, String in, String cur) {
		setOutCategory(out);
		setInCategory(in);
		setCurCategory(cur);
		repaint();
	}

	/**
	 * Maps the key to the model's category, then puts its subject image and the key on element 2
	 * and marks the category CURRENT.
	 */
	public void setCurCategory(String category) {
		SubjectBallElement m = (SubjectBallElement) this.model.getElements().get(2);

		ElementModel eleModel = null;
		if (category.equals(INFORMATION_CATEGORY)) {
			eleModel = this.model.getInformation();
		} else if (category.equals(LIFE_CONTENT)) {
			eleModel = this.model.getLifeContent();
		} else if (category.equals(SEMANTIC_CONCEPT)) {
			eleModel = this.model.getSemantic();
		}

		if (eleModel != null) {
			m.setSubject((BufferedImage) eleModel.getSubject());
			m.setActionCommand(category);
			eleModel.setState(ElementState.CURRENT);
		}
	}

	/**
	 * Same mapping as setCurCategory, but for element 4, with the category's outer image and the
	 * OUT state.
	 */
	public void setOutCategory(String category) {
		ShellBallElement m = (ShellBallElement) this.model.getElements().get(4);

		ElementModel eleModel = null;

		if (category.equals(INFORMATION_CATEGORY)) {
			eleModel = this.model.getInformation();
		} else if (category.equals(LIFE_CONTENT)) {
			eleModel = this.model.getLifeContent();
		} else if (category.equals(SEMANTIC_CONCEPT)) {
			eleModel = this.model.getSemantic();
		}
		if (eleModel != null) {
			m.setImage((BufferedImage) eleModel.getNorImgOut());
			m.setActionCommand(category);
			eleModel.setState(ElementState.OUT);
		}

	}

	/**
	 * These getters read the action commands of elements 4, 3 and 2, which the category setters
	 * and setShellAction keep in step with the model.
	 */
	public String getOutCategory() {
		return this.model.getElements().get(4).getActionCommand();
	}

	public String getInCategory() {
		return this.model.getElements().get(3).getActionCommand();
	}

	public String getCutCategory() {
		return this.model.getElements().get(2).getActionCommand();
	}

	/**
	 * Same mapping as setCurCategory, but for element 3, with the category's inner image and the
	 * IN state.
	 */
	public void setInCategory(String category) {
		ShellBallElement m = (ShellBallElement) this.model.getElements().get(3);

		ElementModel eleModel = null;

		if (category.equals(INFORMATION_CATEGORY)) {
			eleModel = this.model.getInformation();
		} else if (category.equals(LIFE_CONTENT)) {
			eleModel = this.model.getLifeContent();
		} else if (category.equals(SEMANTIC_CONCEPT)) {
			eleModel = this.model.getSemantic();
		}

		if (eleModel != null) {
			m.setImage((BufferedImage) eleModel.getNorImgIn());
			m.setActionCommand(category);
			eleModel.setState(ElementState.IN);
		}
	}

	public static PerceptBall getDesktopBall() {
		return desktopBall;
	}

	public static void setDesktopBall(PerceptBall desktopBall) {
		PerceptBall.desktopBall = desktopBall;
	}

	/**
	 * Syncs the action commands with the swapped categories. Then, only while stAnim is set,
	 * chains an inward swap; clearing stAnim afterwards stops it from chaining again.
	 */
	private void animFinish() {
		setShellAction();
		if (stAnim) {
			InAnimation();
			stAnim = false;
		}
	}

	public void addballAnimationListener(PerceptBallAnimationListener listener) {
		ballAnimationListener.add(listener);
	}

	public void removeballAnimationListener(PerceptBallAnimationListener listener) {

		if (ballAnimationListener != null && !ballAnimationListener.isEmpty()) {
			ballAnimationListener.remove(listener);
		}
	}

	private void fireBeforeBallAnimation() {
		PerceptBallAnimationEvent event = new PerceptBallAnimationEvent(this);
		for (PerceptBallAnimationListener listener : ballAnimationListener) {
			listener.brforeBallAnimation(event);
		}
	}

	private void fireAfterBallAnimation() {
		PerceptBallAnimationEvent event = new PerceptBallAnimationEvent(this);
		for (PerceptBallAnimationListener listener : ballAnimationListener) {
			listener.afterBallAnimation(event);
		}
	}

	/**
	 * Copies each category's action command onto the front element for its slot: inner to 3,
	 * current to 2, outer to 4. The back rings at 0 and 1 get none.
	 */
	public void setShellAction() {
		AbstractBallElement element = model.getElements().get(3);
		element.setActionCommand(model.getInCategory().getActionCommand());
		element = model.getElements().get(2);
		element.setActionCommand(model.getCurCategory().getActionCommand());
		element = model.getElements().get(4);
		element.setActionCommand(model.getOutCategory().getActionCommand());
	}

	public String getActionCommand() {
		return model.getActionCommand();
	}

	public void setActionCommand(String actionCommand) {
		model.setActionCommand(actionCommand);
	}

	public String getTitle() {
		return model.getTitle();
	}

	public void setTitle(String title) {
		model.setTitle(title);
	}

	public void showTitle(Boolean showtitle) {
		model.showTitle(showtitle);
	}

	public Boolean showTitle() {
		return model.showTitle();
	}

	public void setCursorCom(JComponent cursorCom) {
		this.cursorCom = cursorCom;
	}

	@Override
	public void hierarchyChanged(HierarchyEvent e) {
	}

	public void setStAnim(Boolean stAnim) {
		this.stAnim = stAnim;
	}

	/**
	 * Stores the location in the model and passes the same Point object to every element.
	 */
	public void setBallLoction(Point ballLocation) {
		model.setBallLocation(ballLocation);
		List<AbstractBallElement> elements = model.getElements();
		for (AbstractBallElement ele : elements) {
			ele.setLocation(ballLocation);
		}
	}

	/**
	 * Raises the static PerceptBallModel.lock flag around the location and size updates and lowers
	 * it afterwards; the flag is shared by all models. Unlike setBallLoction, this does not move
	 * the elements.
	 */
	public synchronized void setBallBounds(int x, int y, int width, int height) {
		PerceptBallModel.lock = true;
		Point location = new Point(x, y);
		model.setBallLocation(location);
		model.setWidth(width);
		model.setHeight(height);
		PerceptBallModel.lock = false;
	}

	/**
	 * Runs only while stAnim is set and logs an error otherwise. A background thread waits 1300
	 * ms, then queues OutAnimation on the event thread; an interruption is logged and the
	 * animation still follows. When that swap ends, animFinish chains the inward swap.
	 */
	public void firstAnimation() {

		if (!stAnim) {
			OriLog.getLogger(this.getClass()).error("login no perceptBallAnimation");
			return;
		}
		Thread blockThread = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(1300);
				} catch (InterruptedException ex) {
					OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
				}
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						PerceptBall.this.OutAnimation();
					}
				});
			}
		});

		blockThread.start();
	}

	/**
	 * Returns the tooltip held by LocalResCache rather than building a new JToolTip.
	 */
	@Override
	public JToolTip createToolTip() {
		return LocalResCache.getInstance().getTip();
	}

	/**
	 * Places the tip 22 px below the pointer. The screen copy of the point is used only for the
	 * right-edge test, and a shifted point is converted back into component coordinates before it
	 * is returned.
	 */
	@Override
	public Point getToolTipLocation(MouseEvent e) {
		Point mpt = e.getPoint();
		Point screePt = e.getPoint();
		SwingUtilities.convertPointToScreen(screePt, this);
		String text = this.getToolTipText();
		if (null != text && !"".equals(text.trim())) {
			FontMetrics fmt = this.getFontMetrics(UIAdapterUtil.getInstance().getGlobalFont(
					"DESCRIPTION_FONT"));
			int txtWidth = fmt.stringWidth(text);
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			// If the tip would run into the last 40 px of the screen, it is moved left by its
			// width. Example: screen 1920, x 1800 → 80 free, text 120 → x 1680. Within 40 px of
			// the edge it is moved left as well.
			int currWidth = dim.width - screePt.x - 40;
			if (currWidth <= txtWidth) {
				Point ret = new Point(screePt.x - txtWidth, screePt.y + 22);
				SwingUtilities.convertPointFromScreen(ret, this);
				return ret;
			}
		}
		return new Point(mpt.x, mpt.y + 22);
	}

	public OTipPanel getTipPanel() {
		return tipPane;
	}

	public JPopupMenu getPopupMenu() {
		return popup;
	}

	public Thread getThread() {
		return thread;
	}

	public void setThread(Thread thread) {
		this.thread = thread;
	}

	public ElementState getState() {
		return state;
	}
	
	public BallTweenManager getTweenManager() {
		return tweenManager;
	}

	/**
	 * In normal mode, a click on the subject fires id 1 with element 2's command. A click on a
	 * ring fires id 0 with the outer (4) or inner (3) command, and any state other than OUT counts
	 * as inner. In icon mode, id 2 fires with an empty command when the point lies inside the
	 * rectangle built from the model's ball location and size.
	 */
	private class ListenerManager extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			if (!model.getIcon()) {
				AbstractBallElement ele = getMouseEventElement(e);
				if (null == ele)
					return;
				ElementState state = ele.getState();
				if (null == state)
					return;
				if (ElementState.CURRENT.equals(state)) {
					fireListeners(1, model.getElements().get(2).getActionCommand());
				} else if (ElementState.OUT.equals(state)) {
					fireListeners(0, model.getElements().get(4).getActionCommand());
				} else {
					fireListeners(0, model.getElements().get(3).getActionCommand());
				}
			} else {

				Rectangle ballRect = new Rectangle(model.getBallLocation().x, model.getBallLocation().y,
						model.getWidth(), model.getHeight());
				if (ballRect.contains(e.getPoint())) {
					fireListeners(2, "");
				}

			}
		}
	}
}
