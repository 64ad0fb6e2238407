/*
 * Wraps a native Windows Media Player control inside a Swing internal frame. Because that control
 * is a separate heavyweight component, it is hidden while its frame is deactivated or its window
 * is minimised, and paint shows a Robot screen capture in its place. Captures are taken at once on
 * deactivation or print. They are also taken after a half-second delay on first display, on
 * activation, on a resize that makes the old image the wrong size, and when a title-bar drag ends.
 * hasLocked suppresses immediate captures while a delayed one is pending, and each capture is
 * clipped to the visible part of the player on screen.
 */
package com.dordenia.tool.media;

import chrriis.dj.nativeswing.NSOption;
import chrriis.dj.nativeswing.swtimpl.components.win32.JWMediaPlayer;

import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.controller.IHeavyweightComponentPrinter;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.plaf.basic.BasicInternalFrameUI;

import org.apache.log4j.Logger;

public class MixMediaPlayer extends JWMediaPlayer implements InternalFrameListener, IHeavyweightComponentPrinter {
	private Logger logger = OriLog.getLogger(MixMediaPlayer.class);
	/**
	 * Set once the ancestor chain has been searched, so the listeners below are attached only on
	 * the first ancestorAdded.
	 */
	private boolean findParentFrame = false;
	/**
	 * Offset of snapshotImage from the player's top-left corner; it is nonzero when the capture
	 * was clipped at the top or left.
	 */
	private int snapshotX, snapshotY;
	private BufferedImage snapshotImage;
	/**
	 * Shared by all players; each constructor replaces it with a new Robot.
	 */
	private static Robot robot;
	/**
	 * Set while the parent frame's title bar is being dragged, so that releasing the mouse
	 * recaptures at the new position.
	 */
	private boolean hasDragged = false;
	/**
	 * Set by firePrint, so the next deactivation reuses the image just taken for printing instead
	 * of capturing again.
	 */
	private boolean hasPrinted = false;
	private JScrollPane scrollPane;
	private Color bgColor;
	private JInternalFrame parentFrame;
	private WindowAdapter windowAdapter;
	private Window parentWindow;
	private boolean canCreateSnapshot = true;
	/**
	 * True while a delayed capture is pending; immediate captures from deactivation and printing
	 * are skipped meanwhile.
	 */
	private boolean hasLocked = false;

	public MixMediaPlayer() {
		super(new NSOption[] { constrainVisibility() });
		setFullScreen(true);
		bgColor = new Color(232, 232, 232);
		// PlayerLayout stretches the native player over the whole area and asks for a recapture
		// when the size no longer matches the snapshot.
		setLayout(new PlayerLayout());
		add(playerComponent);
		addAncestorListener(new AncestorListener() {
			@Override
            public void ancestorAdded(AncestorEvent event) {
				if (!findParentFrame) {
					// The casts below require the enclosing JInternalFrame to be an OBaseFrame
					// using a BasicInternalFrameUI.
					parentFrame = findParentFrame();
					parentFrame.addInternalFrameListener(MixMediaPlayer.this);
					((OBaseFrame) parentFrame).setHeavyweightComponentPrinter(MixMediaPlayer.this); // for print
					// for magnat window
					((BasicInternalFrameUI) parentFrame.getUI()).getNorthPane().addMouseListener(new MouseAdapter() {
						@Override
                        public void mouseReleased(MouseEvent e) {
							// The capture waits for mouse release so that it records the frame's
							// final position rather than each step of the drag.
							if (hasDragged) {
								hasDragged = false;
								createSnapshotLater();
							}
						}
					});
					((BasicInternalFrameUI) parentFrame.getUI()).getNorthPane().addMouseMotionListener(
							new MouseAdapter() {
								@Override
                                public void mouseDragged(MouseEvent e) {
									if (!hasDragged) {
										hasDragged = true;
									}
								}
							});

					parentWindow = SwingUtilities.getWindowAncestor(MixMediaPlayer.this);
					// When the top-level window is minimised, the player of the selected frame is
					// hidden; it is shown again on a later event-thread turn when the window is
					// restored.
					windowAdapter = new WindowAdapter() {
						@Override
                        public void windowIconified(WindowEvent e) {
							if (parentFrame.isSelected()) {
								playerComponent.setVisible(false);
							}
						}

						@Override
                        public void windowDeiconified(WindowEvent e) {
							if (parentFrame.isSelected()) {
								SwingUtilities.invokeLater(new Runnable() {
									@Override
                                    public void run() {
										// for magnat
										playerComponent.setVisible(true);
									}
								});
							}
						}
					};

					parentWindow.addWindowListener(windowAdapter);

					// Initial capture, delayed by half a second.
					createSnapshotLaterForSometime();
				}
			}

			@Override
            public void ancestorRemoved(AncestorEvent event) {
			}

			@Override
            public void ancestorMoved(AncestorEvent event) {
			}
		});

		try {
			// If this fails, robot keeps any earlier value; a later capture with no Robot fails
			// inside createSnapshot's catch and is only logged.
			robot = new Robot();
		} catch (Exception ex) {
			logger.error(ex);
		}
	}

	private JInternalFrame findParentFrame() {
		Component parent = getParent();
		// Requires a JInternalFrame ancestor; the last JScrollPane met on the way, the outermost
		// one below the frame, is kept for clipping captures.
		while (!(parent instanceof JInternalFrame)) {
			if (parent instanceof JScrollPane) {
				scrollPane = (JScrollPane) parent;
			}
			parent = parent.getParent();
		}
		findParentFrame = true;
		return (JInternalFrame) parent;
	}

	public void close() {
		// The media is closed through the control's OLE interface, and then the references are
		// dropped; with parentFrame null, a pending delayed capture finds no frame and does
		// nothing.
		nativeComponent.invokeOleFunction("Close", new Object[0]);
		if (parentWindow != null && windowAdapter != null) {
			parentWindow.removeWindowListener(windowAdapter);
			windowAdapter = null;
			parentWindow = null;
		}
		if (snapshotImage != null) {
			snapshotImage = null;
		}
		parentFrame = null;
	}

	@Override
    public void paint(Graphics g) {
		// Paints only the gray background and the last snapshot at its offset, which is what
		// appears while the native player is hidden.
		Graphics componentGraphics = getComponentGraphics(g);
		Graphics copy = componentGraphics.create();
		copy.setColor(bgColor);
		copy.fillRect(0, 0, getWidth(), getHeight());
		if (snapshotImage != null) {
			copy.drawImage(snapshotImage, snapshotX, snapshotY, null);
		}
		copy.dispose();
	}

	// InternalFrameListener Implem
	@Override
    public void internalFrameOpened(InternalFrameEvent e) {
	}

	@Override
    public void internalFrameClosing(InternalFrameEvent e) {
	}

	@Override
    public void internalFrameClosed(InternalFrameEvent e) {
	}

	@Override
    public void internalFrameIconified(InternalFrameEvent e) {
	}

	@Override
    public void internalFrameDeiconified(InternalFrameEvent e) {
	}

	@Override
    public void internalFrameActivated(InternalFrameEvent e) {
		// Activation shows the native player again and schedules a fresh delayed capture.
		playerComponent.setVisible(true);
		createSnapshotLaterForSometime();
	}

	@Override
    public void internalFrameDeactivated(InternalFrameEvent e) {
		// While the thumbnail pane is showing, deactivation leaves the player visible and takes no
		// capture. Otherwise the current picture is captured just before the player is hidden,
		// unless a delayed capture is pending or a print has just taken one.
		if (!FrameManager.getInstance().isThumbnailPaneShowing()) {
			if (!hasPrinted) {
				if (!hasLocked) {
					createSnapshotNow();
				}
			} else {
				hasPrinted = false;
			}
			playerComponent.setVisible(false);
		}
	}

	/**
	 * Called for printing: it captures now unless a delayed capture is pending, and marks the
	 * capture so the next deactivation keeps it.
	 */
	public void firePrint() {
		if (!hasLocked) {
			createSnapshotNow();
		}
		hasPrinted = true;
	}

	class PlayerLayout implements LayoutManager {
		@Override
        public void addLayoutComponent(String name, Component comp) {
		}

		@Override
        public void removeLayoutComponent(Component comp) {
		}

		@Override
        public Dimension preferredLayoutSize(Container parent) {
			return new Dimension(0, 0);
		}

		@Override
        public Dimension minimumLayoutSize(Container parent) {
			return new Dimension(0, 0);
		}

		@Override
        public void layoutContainer(Container parent) {
			int width = parent.getWidth();
			int height = parent.getHeight();
			playerComponent.setBounds(0, 0, width, height);
			if (snapshotImage != null) {
				int imgWidth = snapshotImage.getWidth();
				int imgHeight = snapshotImage.getHeight();
				// For example, a 640x360 image inside an 800x450 player triggers a delayed
				// recapture; with no snapshot yet, nothing is scheduled.
				if (imgWidth != width || imgHeight != height) {
					createSnapshotLaterForSometime();
				}
			}
		}
	}

	private void createSnapshotNow() {
		createSnapshot();
	}

	private void createSnapshotLater() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
            public void run() {
				createSnapshot();
			}
		});
	}

	private void createSnapshotLaterForSometime() {
		// A pool thread waits 500 ms and, only if the frame is still selected, queues a capture on
		// the event thread; hasLocked clears after queuing, before that capture runs.
		hasLocked = true;
		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
            public void run() {
				try {
					Thread.sleep(500);
					JInternalFrame frame = parentFrame;
					if (frame != null && frame.isSelected()) {
						createSnapshotLater();
					}
					hasLocked = false;
				} catch (Exception ex) {
					logger.error(OriLog.logStack(ex));
				}
			}
		});
	}

	private void createSnapshot() {
		// The player's screen rectangle is clipped first to the scroll pane's bottom edge and then
		// to the main frame's area, or to the screen where the frame extends past it. The frame's
		// height is reduced by the taskbar height.
		if (isShowing()) {
			try {
				Point heavyPoint = getLocationOnScreen();
				int heavyX = heavyPoint.x;
				int heavyY = heavyPoint.y;
				int heavyWidth = getWidth();
				int heavyHeight = getHeight();
				// for jscrollpane
				if (scrollPane != null) {
					Rectangle cutRect = cutRectForScrollPane(heavyX, heavyY, heavyWidth, heavyHeight);
					heavyX = cutRect.x;
					heavyY = cutRect.y;
					heavyWidth = cutRect.width;
					heavyHeight = cutRect.height;
				}

				// for expose part
				int cutX = heavyX;
				int cutY = heavyY;
				int cutWidth = heavyWidth;
				int cutHeight = heavyHeight;
				int screenWidth = UIAdapterUtil.getInstance().getScreenWidth();
				int screenHeight = UIAdapterUtil.getInstance().getScreenHeight();
				int frameX = UIAdapterUtil.getInstance().getFrameX();
				int frameY = UIAdapterUtil.getInstance().getFrameY();
				int frameWidth = UIAdapterUtil.getInstance().getFrameWidth();
				int frameHeight = UIAdapterUtil.getInstance().getFrameHeight()
						- UIAdapterUtil.getInstance().getTaskBarHeight();
				// height
				if (cutWidth > 0 && cutHeight > 0) {
					// Top edge: with frameY 0 and the player at screen y -40 with height 300, 0 >
					// -40, so cutY becomes 0 and cutHeight 300 - 40 = 260.
					if (frameY >= 0) {
						if (frameY > heavyY) {
							cutY = frameY;
							cutHeight = heavyHeight - (frameY - heavyY);
						}
					} else {
						if (heavyY < 0) {
							cutY = 0;
							cutHeight = heavyHeight - (0 - heavyY);
						}
					}

					// Bottom edge: if the frame's bottom lies on screen, the cut is made at that
					// bottom; otherwise it is made at the screen bottom.
					if (frameY + frameHeight <= screenHeight) {
						if (frameY + frameHeight < heavyY + heavyHeight) {
							cutHeight = cutHeight - (heavyY + heavyHeight - frameY - frameHeight);
						}
					} else {
						if (screenHeight < heavyY + heavyHeight) {
							cutHeight = cutHeight - (heavyY + heavyHeight - screenHeight);
						}
					}

					// width
					if (frameX >= 0) {
						if (frameX > heavyX) {
							cutX = frameX;
							cutWidth = heavyWidth - (frameX - heavyX);
						}
					} else {
						if (heavyX < 0) {
							cutX = 0;
							cutWidth = heavyWidth - (0 - heavyX);
						}
					}

					if (frameX + frameWidth <= screenWidth) {
						if (frameX + frameWidth < heavyX + heavyWidth) {
							cutWidth = cutWidth - (heavyX + heavyWidth - frameX - frameWidth);
						}
					} else {
						if (screenWidth < heavyX + heavyWidth) {
							cutWidth = cutWidth - (heavyX + heavyWidth - screenWidth);
						}
					}
				}

				if (cutWidth > 0 && cutHeight > 0) {
					JFrame mainFrame = (JFrame) DordeniaSystem.getInstance().getProperty("mainframe");
					// No capture is taken unless the main frame is showing, the thumbnail pane is
					// hidden and captures have not been disabled.
					if (mainFrame != null && mainFrame.isShowing()
							&& !FrameManager.getInstance().isThumbnailPaneShowing() && canCreateSnapshot) {
						Rectangle scRect = new Rectangle(cutX, cutY, cutWidth, cutHeight);
						snapshotImage = robot.createScreenCapture(scRect);
						// The offset is measured from the unclipped position, e.g. cutY 0 with the
						// player at -40 gives snapshotY 40, so paint draws the image where it was
						// seen.
						snapshotX = cutX - heavyPoint.x;
						snapshotY = cutY - heavyPoint.y;
					}
				}
			} catch (Throwable ex) {
				// An out-of-memory error, or a failure whose message mentions OutOfMemory, disables
				// captures for this player for good and drops the image. Other failures are only logged.
				String msg = ex.getMessage();
				if (ex instanceof OutOfMemoryError || (msg != null && msg.contains("OutOfMemory"))) {
					canCreateSnapshot = false;
					snapshotImage = null;
				}
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	private Rectangle cutRectForScrollPane(int heavyX, int heavyY, int heavyWidth, int heavyHeight) {
		// Only the bottom edge is clipped. A player ending above the pane's bottom is kept whole.
		// One straddling it is cut, e.g. heavyY 100, height 400 and pane bottom 300 give height
		// 200. One wholly below gets an empty rectangle, which createSnapshot skips.
		Point scrollPoint = scrollPane.getLocationOnScreen();
		int scrollX = scrollPoint.x;
		int scrollY = scrollPoint.y;
		scrollPane.getWidth();
		int scrollHeight = scrollPane.getHeight();

		// cut height
		int cutX = 0;
		int cutY = 0;
		int cutWidth = 0;
		int cutHeight = 0;
		if (heavyY + heavyHeight <= scrollY + scrollHeight) {
			cutX = heavyX;
			cutY = heavyY;
			cutWidth = heavyWidth;
			cutHeight = heavyHeight;
		} else if (heavyY + heavyHeight > scrollY + scrollHeight && heavyY < scrollY + scrollHeight) {
			cutX = heavyX;
			cutY = heavyY;
			cutWidth = heavyWidth;
			cutHeight = heavyHeight - (heavyY + heavyHeight - scrollY - scrollHeight);
		} else if (heavyY >= scrollY + scrollHeight) {
			cutX = 0;
			cutY = 0;
			cutWidth = 0;
			cutHeight = 0;
		}
		return new Rectangle(cutX, cutY, cutWidth, cutHeight);
	}

}
