/*
 * One listener interface that extends the standard AWT, Swing and bean listener interfaces plus
 * InputClearListener, so a single object can be registered on any kind of component. It also
 * declares callbacks for button and item clicks, the extra internal frame ids and input clearing.
 * An implementing class must supply every inherited method as well as the ones declared here.
 */
package com.dordenia.framework.base.listener;

import com.dordenia.framework.base.event.DordeniaBaseInternalFrameEvent;
import com.dordenia.framework.base.event.DordeniaBaseObjectEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;

import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.util.EventListener;

import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.MouseInputListener;

public interface DordeniaBaseListener extends MouseListener , ActionListener, MouseMotionListener,
		PropertyChangeListener, ChangeListener,EventListener,InternalFrameListener,HierarchyListener,
		ComponentListener,ItemListener,KeyListener,MouseInputListener,FocusListener,DocumentListener,
		InputClearListener{
	/**
	 * The event's operate type may be null when the sender used the one-argument
	 * DordeniaBaseObjectEvent constructor.
	 */
	public abstract void buttonClick(DordeniaBaseObjectEvent moe);
	
	public abstract void itemClick(DordeniaBaseObjectEvent moe);

	/**
	 * These receive the extra internal frame ids defined in DordeniaBaseInternalFrameEvent.
	 */
	public abstract void internalFrameMaxed(DordeniaBaseInternalFrameEvent e);

	public abstract void internalFrameRestor(DordeniaBaseInternalFrameEvent e);
	public abstract void internalFrameLocked(DordeniaBaseInternalFrameEvent e);
	public abstract void internalFrameUnLocked(DordeniaBaseInternalFrameEvent e);
	
	public abstract void inputCleared(DordeniaBaseObjectEvent e);
}
