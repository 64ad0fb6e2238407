/*
 * A deprecated Swing panel for editing a list of categorized query terms. The panel listens to its
 * own keys and mouse and to its model; each input becomes a call on OQueryTermFieldModel that
 * returns a new cursor position, which setCursorPos turns into a horizontal scroll offset on the
 * model and a cursor position on the OQueryTermFieldUI delegate. Model change events only trigger
 * a repaint, and hover and hit-area states are handed to the UI delegate. Pressing Enter sends an
 * ActionEvent with the configured command to every registered listener, and clicking a term's
 * category area opens a lazily created popup menu.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.data.QueryTermCatGuessor;
import com.dordenia.framework.widget.basic.element.QueryTerm;
import com.dordenia.framework.widget.basic.model.OQueryTermFieldModel;
import com.dordenia.framework.widget.basic.plaf.OQueryTermFieldUI;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@Deprecated
public class OQueryTermField extends JPanel implements ChangeListener,
		KeyListener, MouseListener, MouseMotionListener, ActionListener
{
	public static final String SUBMIT_QUERY = "DOQUERY";

	private static final String uiClassID = "OQueryTermFieldUI";
	private static final long serialVersionUID = -6497888280857098839L;

	private OQueryTermFieldModel model;
	/**
	 * Created on the first category click and reused afterwards.
	 */
	OPopupMenu catUpdatedMenu;
	/**
	 * The term whose category popup was opened most recently.
	 */
	QueryTerm currentterm;
	List<ActionListener> actionlistener;
	/**
	 * Command placed in submitted ActionEvents; SUBMIT_QUERY unless setActionCommand replaces it.
	 */
	private String command;

	public OQueryTermField()
	{
		init();
	}

	private void init()
	{
		// With no layout manager, nothing positions child components; drawing is left to the UI
		// delegate.
		setLayout(null);
		setOpaque(false);
		setModel(new OQueryTermFieldModel());
		model.addChangeListener(this);
		addKeyListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		actionlistener = new ArrayList<>();
		command = SUBMIT_QUERY;
	}

	public void setModel(OQueryTermFieldModel model)
	{
		this.model = model;
	}

	public void setCatGuessor(QueryTermCatGuessor catguessor)
	{
		model.setCatGuessor(catguessor);
	}

	public void setComplexModeEnabled(Boolean setMode)
	{
		model.setComplexModeEnabled(setMode);
		// update cursor position
		requestFocus();
	}

	public Boolean isComplexMode()
	{
		return model.isComplexMode();
	}

	@Override
	public void requestFocus()
	{
		super.requestFocus();
		// Every focus request moves the cursor to the position the model reports as last, which is
		// why addTerm and setComplexModeEnabled call this.
		int cursorpos = model.calcLastCursorPos();
		setCursorPos(cursorpos);
	}

	public void setActionCommand(String command)
	{
		this.command = command;
	}

	public OQueryTermFieldModel getModel()
	{
		return model;
	}

	public void setUI(OQueryTermFieldUI ui)
	{
		super.setUI(ui);
	}

	@Override
	public boolean isFocusTraversable()
	{
		return true;
	}

	@Override
	public void setBounds(int x, int y, int w, int h)
	{
		super.setBounds(x, y, w, h);
		// Zero-width or zero-height bounds are not passed to the model, so it keeps its previous
		// size.
		if (w == 0 || h == 0)
		{
			return;
		}
		model.setSize(w, h);
	}

	@Override
	public OQueryTermFieldUI getUI()
	{
		return (OQueryTermFieldUI) ui;
	}

	@Override
	public String getUIClassID()
	{
		return uiClassID;
	}

	@Override
	public void stateChanged(ChangeEvent e)
	{
		repaint();
	}

	public void addTerm(String category, String term)
	{
		model.addTerm(category, term);
		requestFocus();
	}

	public List<QueryTerm> getTerms()
	{
		return model.getTerms();
	}

	public void setTerms(List<QueryTerm> terms)
	{
		model.setTerms(terms);
		doBackHome();
	}

	@Override
	public void keyTyped(KeyEvent e)
	{
		char c = e.getKeyChar();
		// Only defined, non-control characters are inserted; Enter, Backspace and Delete arrive as
		// control characters and are handled through keyPressed instead.
		if (Character.isDefined(c)
				&& !(Character.getType(c) == Character.CONTROL))
		{
			procKeyTyped(c);
		}
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		procKeyPress(e.getKeyCode());
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
	}

	private void procKeyTyped(char c)
	{
		int cursorpos = getUI().getCursorPos();
		int newcursorpos = model.calcAfterKeyTyped(c, cursorpos);
		setCursorPos(newcursorpos);
	}

	private void procKeyPress(int keycode)
	{
		// Enter does not return early, but none of the later key checks match it, so only the
		// repaint follows.
		if (keycode == KeyEvent.VK_ENTER)
		{
			fireQuerySubmit();
		}

		// VK_DELETE goes to doBackwardDelete and VK_BACK_SPACE to doForwardDelete; each asks the
		// model for the cursor position after its removal.
		if (keycode == KeyEvent.VK_DELETE)
		{
			doBackwardDelete();
		}
		else if (keycode == KeyEvent.VK_BACK_SPACE)
		{
			doForwardDelete();
		}

		if (keycode == KeyEvent.VK_LEFT)
		{
			doLeftMove();
		}
		else if (keycode == KeyEvent.VK_RIGHT)
		{
			doRightMove();
		}
		else if (keycode == KeyEvent.VK_HOME)
		{
			doBackHome();
		}
		else if (keycode == KeyEvent.VK_END)
		{
			doGoEnd();
		}
		repaint();
	}

	private void doLeftMove()
	{
		int cursorpos = getUI().getCursorPos();
		cursorpos = model.calcAfterLeftMoveCursorPos(cursorpos);
		setCursorPos(cursorpos);
	}

	private void doRightMove()
	{
		int cursorpos = getUI().getCursorPos();
		cursorpos = model.calcAfterRightMoveCursorPos(cursorpos);
		setCursorPos(cursorpos);
	}

	private void doBackHome()
	{
		// Home resets scrolling and places the cursor at the model's left margin directly, without
		// the range check in setCursorPos.
		model.setXviewpos(0);
		getUI().setCursorPos(model.getLeftSpace());
		repaint();
	}

	private void doGoEnd()
	{
		int cursorpos = model.calcEndCursorPos();
		setCursorPos(cursorpos);
	}

	private void doBackwardDelete()
	{
		int cursorpos = getUI().getCursorPos();
		cursorpos = model.calcAfterBackDeleteCursorPos(cursorpos);
		setCursorPos(cursorpos);
	}

	private void doForwardDelete()
	{
		int cursorpos = getUI().getCursorPos();
		cursorpos = model.calcAfterForwardDeleteCursorPos(cursorpos);
		setCursorPos(cursorpos);
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		Point pt = e.getPoint();
		getUI().probeClrStatus(pt, OQueryTermFieldUI.MouseProbeType.PRESS);
	}

	protected void showCatPane(Point pt, QueryTerm term)
	{
		if (catUpdatedMenu == null)
		{
			catUpdatedMenu = new OPopupMenu();
		}

		// While the popup is visible, further category clicks are ignored and currentterm stays on
		// the term already shown.
		if (!catUpdatedMenu.isVisible())
		{
			currentterm = term;
			Boolean flag = this.initMenuItems(term);
			if (flag)
			{
				catUpdatedMenu.show(this, pt.x, pt.y);
			}
		}
	}

	private Boolean initMenuItems(QueryTerm term)
	{
		return true;
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		Point pt = e.getPoint();
		// The point is shifted by the scroll offset so model hit-tests use content coordinates;
		// showCatPane still gets the unshifted point because the popup is placed relative to the
		// panel.
		pt.translate(model.getXviewpos(), 0);
		// A double-click on a term's revert area resets its category to "NONE"; a double-click
		// elsewhere fails the single-click check below and does nothing.
		if (e.getClickCount() == 2 && !e.isConsumed())
		{
			e.consume();
			QueryTerm term = model.probeItemBackChangeClick(pt);
			if (term != null)
			{
				procItemCatChange(term, "NONE");
				return;
			}
		}
		// Single-click priority is delete icon, then category area, then plain cursor placement,
		// and the first hit returns.
		if (e.getClickCount() == 1)
		{
			int newcurpos = model.probeItemDelClick(pt);
			if (newcurpos != -1)
			{
				setCursorPos(newcurpos);
				requestFocus();
				return;
			}
			QueryTerm term = model.probeItemCatChangeClick(pt);
			if (term != null)
			{
				showCatPane(e.getPoint(), term);
				return;
			}
			// When the model gives -1, the cursor keeps the last position that requestFocus set.
			int cursorpos = model.calcSuitableCursorPos(pt.x);
			requestFocus();
			if (cursorpos != -1)
			{
				setCursorPos(cursorpos);
			}
		}
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
		Point pt = e.getPoint();
		getUI().probeItemDelStatus(pt);
		getUI().probeClrStatus(pt, OQueryTermFieldUI.MouseProbeType.HOVER);
		getUI().adjustHotAreaStatus(pt);
	}

	private void setCursorPos(int cursorpos)
	{
		// E.g. with a maximum of 300 for the current width and a requested position of 340, the
		// view scrolls by 40; any position within the maximum resets scrolling to 0.
		int maxcursorpos = model.calcMaxCursor(getWidth());
		if (cursorpos > maxcursorpos)
		{
			int scrollx = cursorpos - maxcursorpos;
			model.setXviewpos(scrollx);
		}
		else
		{
			model.setXviewpos(0);
		}

		getUI().setCursorPos(cursorpos);
		repaint();
	}

	public synchronized void addActionListener(ActionListener listener)
	{
		actionlistener.add(listener);
	}

	public synchronized void removeActionListener(ActionListener listener)
	{
		actionlistener.remove(listener);
	}

	@SuppressWarnings("unused")
	private void fireQuerySubmit()
	{
		ActionEvent event = null;
		long curtm = System.currentTimeMillis();
		// The event id is the current time in milliseconds narrowed to int, so it can be negative.
		int uniqueId = Long.valueOf(curtm).intValue();
		event = new ActionEvent(this, uniqueId, command);

		if (event != null)
		{
			// Listeners run in registration order on the thread that handled the key press.
			for (ActionListener listener : actionlistener)
			{
				listener.actionPerformed(event);
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
	}

	private void procItemCatChange(QueryTerm term, String category)
	{
		// The model changes the term's category and reports where the cursor belongs afterwards.
		int cursorpos = model.updateItemCategory(term, category);
		setCursorPos(cursorpos);
	}

	public void clearInput()
	{
		// Like setTerms, clearing returns the view and cursor to the start.
		model.clearTerms();
		doBackHome();
	}

	public void setCaption(String caption)
	{
		model.setCaption(caption);
		repaint();
	}

}
