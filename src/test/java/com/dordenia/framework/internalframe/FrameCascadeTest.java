package com.dordenia.framework.internalframe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.beans.PropertyVetoException;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dordenia.framework.launch.DordeniaMain;
import com.dordenia.framework.launch.LocalStart;
import com.dordenia.stubs.pips.PipsServer;

/**
 * A window opened to cascade (open(2)) steps off the top-left window of its kind, also when
 * that is the one opened last.
 */
class FrameCascadeTest {

	private static PipsServer pips;

	@BeforeAll
	static void desktop() throws Exception {
		LocalStart.freshMachine();
		pips = LocalStart.startPips();
		DordeniaMain.main(new String[0]);
		assertNotNull(LocalStart.waitForDesktop());
	}

	@AfterAll
	static void stop() {
		pips.stop();
	}

	@Test
	void cascadeStepsOffTheTopLeftWindow() throws Exception {
		OBaseFrame[] f = new OBaseFrame[3];
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < f.length; i++) {
				f[i] = new Note();
				f[i].setSize(300, 200);
				f[i].open(2);
				// the user drags the first window aside and the second to the top left
				f[i].setLocation(i == 0 ? new Point(200, 150) : i == 1 ? new Point(60, 50) : f[i].getLocation());
			}
		});
		assertEquals(new Point(100, 90), f[2].getLocation());
	}

	/** a window handed on to another owner stays open when its first owner closes */
	@Test
	void aWindowHandedOnOutlivesItsFirstOwner() throws Exception {
		OBaseFrame[] f = new OBaseFrame[3];
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < f.length; i++) {
				f[i] = new Note();
				f[i].setSize(300, 200);
				f[i].open(2);
			}
			f[2].setFrameOwner(f[0]);
			f[2].setFrameOwner(f[1]);
			FrameManager.getInstance().closeFrame(f[0]);
		});
		assertFalse(f[2].isClosed());
	}

	/** a dialog that locks its window a second time can itself still be selected */
	@Test
	void aDialogLockingItsWindowTwiceCanBeSelected() throws Exception {
		OBaseFrame window = new Locked();
		OBaseFrame dialog = new Locked();
		SwingUtilities.invokeAndWait(() -> {
			window.setSize(300, 200);
			window.open();
			dialog.setSize(200, 100);
			dialog.open();
			dialog.lockFrame(window);
			dialog.lockFrame(window);
		});
		SwingUtilities.invokeAndWait(() -> {
			try {
				dialog.setSelected(true);
			} catch (PropertyVetoException e) {
				throw new IllegalStateException(e);
			}
		});
		assertTrue(dialog.isSelected());
		SwingUtilities.invokeAndWait(() -> {
			FrameManager.getInstance().closeFrame(dialog);
			FrameManager.getInstance().closeFrame(window);
		});
	}

	static class Note extends OBaseFrame {
	}

	static class Locked extends OBaseFrame {
	}

	/** closing the first of two windows of one kind leaves their taskbar button on the other one */
	@Test
	void theTaskbarButtonShowsTheWindowLeftOpen() throws Exception {
		OBaseFrame[] f = new OBaseFrame[2];
		FrameIconButton[] button = new FrameIconButton[1];
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < f.length; i++) {
				f[i] = new Note();
				f[i].setFrameClass("two notes");
				f[i].setTitle("note " + i);
				f[i].setSize(300, 200);
				f[i].open();
			}
			FrameManager.getInstance().closeFrame(f[0]);
			for (Component c : FrameManager.getInstance().getFrameIconPane().getComponents()) {
				if (c instanceof FrameIconButton && ((FrameIconButton) c).getFrameList().contains(f[1])) {
					button[0] = (FrameIconButton) c;
				}
			}
		});
		assertEquals("note 1", button[0].getText());
		SwingUtilities.invokeAndWait(() -> FrameManager.getInstance().closeFrame(f[1]));
	}
}
