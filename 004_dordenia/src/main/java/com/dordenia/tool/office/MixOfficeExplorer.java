/*
 * Embeds a native office document view inside a Swing internal frame and keeps a screen capture of
 * it, so that the frame can paint an image in its place while the native view is hidden. The first
 * time the component gets an ancestor chain, it finds the enclosing internal frame and registers
 * itself as that frame's listener and heavyweight printer. It then hooks title-bar drags and
 * main-window iconify events and opens the path given earlier to load. Captures run on the event
 * thread, either at once (on deactivation or print) or after a 500 ms pool-thread delay. The
 * hasLocked flag suppresses the immediate kind while a delayed one is pending, and paint draws the
 * grey background plus the last capture at its offset.
 */
package com.dordenia.tool.office;

import chrriis.dj.nativeswing.NSOption;
import chrriis.dj.nativeswing.swtimpl.components.win32.JOfficeExplorer;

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

public class MixOfficeExplorer extends JOfficeExplorer implements
		InternalFrameListener, IHeavyweightComponentPrinter {

	private Logger logger = OriLog.getLogger(MixOfficeExplorer.class);

	/**
	 * Recorded by load and opened only once the component is first attached; a null path is sent
	 * to the OLE Open call as an empty string.
	 */
	private String filePath;

	// internal frame stuff
	private boolean findParentFrame = false;
	/**
	 * Capture origin minus this component's screen origin, so it is positive when the capture was
	 * clipped at the top or left.
	 */
	private int snapshotX, snapshotY;
	/**
	 * Null until the first capture, after close, and after an out-of-memory failure; paint then
	 * shows only the background.
	 */
	private BufferedImage snapshotImage;
	/**
	 * Static, so each constructor call replaces the single instance shared by every explorer.
	 */
	private static Robot robot;
	/**
	 * Set by a title-bar drag and cleared on the next release, so only a release that ends a drag
	 * triggers a new capture.
	 */
	private boolean hasDragged = false;
	/**
	 * Set by firePrint so that the following deactivation skips its own capture; that deactivation
	 * clears it again.
	 */
	private boolean hasPrinted = false;
	/**
	 * Each scroll pane met while walking up overwrites this, so the one closest to the internal
	 * frame is kept.
	 */
	private JScrollPane scrollPane;
	private Color bgColor;
	private JInternalFrame parentFrame;
	private WindowAdapter windowAdapter;
	private Window parentWindow;
	private boolean canCreateSnapshot = true;

	/**
	 * True from the start of a delayed capture until its pool task finishes waiting; immediate
	 * captures are skipped in that window.
	 */
	private boolean hasLocked = false;

	public MixOfficeExplorer(NSOption... options) {
		super(options);
		bgColor = new Color(232, 232, 232);
		setLayout(new OfficeLayout());
		add(officeComponent);
		// Setup waits until the component has ancestors, and the findParentFrame flag keeps it to
		// the first attachment even if the component is added again.
		addAncestorListener(new AncestorListener() {
			public void ancestorAdded(AncestorEvent ev) {
				if (!findParentFrame) {
					// Requires an internal frame among the ancestors; the casts below further
					// require an OBaseFrame with a BasicInternalFrameUI.
					parentFrame = findParentFrame();
					// Add a listener so the OLE view follows the internal
					// frame's iconified/activated state
					parentFrame.addInternalFrameListener(MixOfficeExplorer.this);
					// Set/override the heavyweight component printer so that
					// the current component will be painted on the internal
					// frame
					((OBaseFrame) parentFrame)
							.setHeavyweightComponentPrinter(MixOfficeExplorer.this);
					// Add a mouse listener so we can re-create the screenshot
					// image when the frame has been moved around
					((BasicInternalFrameUI) parentFrame.getUI()).getNorthPane()
							.addMouseListener(new MouseAdapter() {
								public void mouseReleased(MouseEvent ev) {
									if (hasDragged) {
										hasDragged = false;
										createSnapshotLater();
									}
								}
							});
					((BasicInternalFrameUI) parentFrame.getUI()).getNorthPane()
							.addMouseMotionListener(new MouseAdapter() {
								public void mouseDragged(MouseEvent ev) {
									if (!hasDragged) {
										hasDragged = true;
									}
								}
							});
					// register the window listener so we can hide the office
					// component of the selected internal frame when the
					// application is minimized
					parentWindow = SwingUtilities
							.getWindowAncestor(MixOfficeExplorer.this);
					windowAdapter = new WindowAdapter() {
						public void windowIconified(WindowEvent e) {
							if (parentFrame.isSelected()) {
								// Only the selected frame's view is visible, so hiding that one
								// covers the whole minimized application.
								officeComponent.setVisible(false);
							}
						}

						public void windowDeiconified(WindowEvent e) {
							if (parentFrame.isSelected()) {
								// Shown on a later event-queue pass rather than inside the
								// deiconify event itself.
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										officeComponent.setVisible(true);
									}
								});
							}
						}
					};
					parentWindow.addWindowListener(windowAdapter);
					// once everything has been initialized, load the document
					loadAndCreateSnapshotLater();
				}
			}

			public void ancestorRemoved(AncestorEvent ev) {
			}

			public void ancestorMoved(AncestorEvent ev) {
			}
		});
		// A failure is only logged, and the static field keeps whatever value it had.
		try {
			robot = new Robot();
		} catch (Exception ex) {
			logger.error(ex);
		}
	}

	/**
	 * Precondition: an internal frame must be among the ancestors, otherwise the walk runs past
	 * the root onto a null parent.
	 */
	private JInternalFrame findParentFrame() {
		Component parent = getParent();
		while (!(parent instanceof JInternalFrame)) {
			if (parent instanceof JScrollPane) {
				this.scrollPane = (JScrollPane) parent;
			}
			parent = parent.getParent();
		}
		this.findParentFrame = true;

		return (JInternalFrame) parent;
	}

	/**
	 * Opens the document on a later event-thread pass with office_event_type set to open around
	 * the OLE call, then schedules a delayed capture of the loaded content.
	 */
	private void loadAndCreateSnapshotLater() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				logger.info("begin open office file : " + filePath);
				System.setProperty("office_event_type", "open");
				nativeComponent.invokeOleFunctionWithResult("Open",
						new Object[] { filePath == null ? "" : filePath });
				System.setProperty("office_event_type", "");
				logger.info("end open office file : " + filePath);
				createSnapshotLaterForSometime();
			}
		});
	}

	/**
	 * Only stores the path and always returns 0; the file is actually opened when the component is
	 * first attached.
	 */
	public int load(String filePath) {
		this.filePath = filePath;
		return 0;
	}

	public void saveAs(String sFile) {
		nativeComponent.invokeOleFunction("SaveAs", new Object[] { (sFile == null ? "" : sFile) });
	}

	public void save() {
		logger.info("begin save office file : " + filePath);
		// Sets office_event_type to save around the OLE call, the same way the open path does.
		System.setProperty("office_event_type", "save");
		nativeComponent.invokeOleFunctionWithResult("Save");
		System.setProperty("office_event_type", "");
		logger.info("end save office file : " + filePath);
	}

	/**
	 * Removes only the window listener; the internal-frame and title-bar listeners stay
	 * registered. Clearing parentFrame makes any pending delayed capture skip its work.
	 */
	public void close() {
		nativeComponent.invokeOleFunction("Close");
		if (parentWindow != null && windowAdapter != null) {
			parentWindow.removeWindowListener(windowAdapter);
			windowAdapter = null;
			parentWindow = null;
		}
		snapshotImage = null;
		parentFrame = null;
	}

	public void refresh() {
		nativeComponent.invokeOleFunction("Refresh");
	}

	/**
	 * A null OLE result counts as unmodified; any other result is cast to Integer, with nonzero
	 * meaning modified.
	 */
	public boolean isDirty() {
		Object ret = nativeComponent.invokeOleFunctionWithResult("IsDirty");
		if (ret == null) {
			return false;
		} else {
			Integer dirty = (Integer) ret;
			return dirty.intValue() != 0;
		}
	}

	public void newDoc(String progid) {
		nativeComponent.invokeOleFunctionWithResult("New", new Object[] { progid });
	}

	@Override
	public void setSize(int w, int h) {
		super.setSize(w, h);
		// Lays out at once so the native view is resized and a stale-size snapshot is detected
		// immediately.
		doLayout();
	}

	/**
	 * Does not call super; only the grey fill and the stored capture, drawn at its clipped offset,
	 * are painted here.
	 */
	public void paint(Graphics g) {
		g.setColor(bgColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (snapshotImage != null) {
			g.drawImage(snapshotImage, snapshotX, snapshotY, null);
		}
	}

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
		// The native OLE window stays hidden while the frame is an icon and is shown again on
		// deiconify.
		nativeComponent.hideOLE();
	}

	@Override
	public void internalFrameDeiconified(InternalFrameEvent e) {
		nativeComponent.showOLE();
	}

	@Override
	public void internalFrameActivated(InternalFrameEvent e) {
		officeComponent.setVisible(true);
		// Refreshes the capture after the 500 ms delay so the image reflects the re-shown view.
		createSnapshotLaterForSometime();
	}

	@Override
	public void internalFrameDeactivated(InternalFrameEvent e) {
		// Nothing changes while the thumbnail pane shows. Otherwise the view is captured before
		// being hidden so the frame can paint the image instead; the capture is skipped right
		// after a print or while a delayed capture is pending.
		if (!FrameManager.getInstance().isThumbnailPaneShowing()) {
			if (!hasPrinted) {
				if (!hasLocked) {
					createSnapshotNow();
				}
			} else {
				hasPrinted = false;
			}
			officeComponent.setVisible(false);
		}
	}

	/**
	 * Called as the frame's heavyweight printer. It captures now unless a delayed capture is
	 * pending, and flags the next deactivation so it does not capture again.
	 */
	public void firePrint() {
		if (!hasLocked) createSnapshotNow();
		hasPrinted = true;
	}

	/**
	 * Reports zero preferred and minimum sizes, stretches the native view over the container, and
	 * schedules a recapture whenever the image size differs, e.g. an 800x600 image inside a
	 * 1024x600 container.
	 */
	class OfficeLayout implements LayoutManager {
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
			int pWidth = parent.getWidth();
			int pHeight = parent.getHeight();
			officeComponent.setBounds(0, 0, pWidth, pHeight);
			if (snapshotImage != null) {
				int imgWidth = snapshotImage.getWidth();
				int imgHeight = snapshotImage.getHeight();
				if (imgWidth != pWidth || imgHeight != pHeight) {
					createSnapshotLaterForSometime();
				}
			}
		}

	}

	private void createSnapshotNow() {
		createSnapshot();
	}

	/**
	 * Queues the capture on the event thread; used from pool threads and after title-bar drags.
	 */
	private void createSnapshotLater() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				createSnapshot();
			}
		});
	}

	/**
	 * Waits 500 ms on a pool thread, then queues a capture only if the frame is still attached and
	 * selected; hasLocked is cleared after the wait whether or not a capture was queued.
	 */
	private void createSnapshotLaterForSometime() {
		hasLocked = true;
		FixedThreadPool.getInstance().execute(new Runnable() {
			public void run() {
				try {
					Thread.sleep(500);
					if (parentFrame != null && parentFrame.isSelected()) {
						createSnapshotLater();
					}
					hasLocked = false;
				} catch (Exception ex) {
					logger.error(OriLog.logStack(ex));
				}
			}
		});
	}

	/**
	 * Returns without capturing when the component is not showing, when the clipped rectangle is
	 * empty, when the main frame is missing or hidden, or while the thumbnail pane shows.
	 */
	private void createSnapshot() {
		if (!isShowing()) {
			return;
		}
		try {

			Point heavyPoint = getLocationOnScreen();

			int heavyX = heavyPoint.x;
			int heavyY = heavyPoint.y;
			int heavyWidth = getWidth();
			int heavyHeight = getHeight();

			if (scrollPane != null) {
				Rectangle cutRect = cutRectForScrollPane(heavyX, heavyY, heavyWidth, heavyHeight);
				heavyX = cutRect.x;
				heavyY = cutRect.y;
				heavyWidth = cutRect.width;
				heavyHeight = cutRect.height;
			}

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

			// Top edge, e.g. frameY 50, heavyY 30, height 400: the cut starts at 50 with height
			// 380. A frame above the screen instead clips at screen y 0.
			if (cutWidth > 0 && cutHeight > 0) {
				if (frameY >= 0) {
					if (frameY > heavyY) {
						cutY = frameY;
						cutHeight = heavyHeight - (frameY - heavyY);
					}
				} else if (heavyY < 0) {
					cutY = 0;
					cutHeight = heavyHeight - (0 - heavyY);
				}

				// Bottom edge, e.g. heavyY 700, height 200, frameY 0, frame height 850, screen
				// 900: 850 < 900, so cutHeight = 850 - 700 = 150.
				if (frameY + frameHeight <= screenHeight) {
					if (frameY + frameHeight < heavyY + heavyHeight) {
						cutHeight = frameY + frameHeight - cutY;
					}
				} else {
					if (screenHeight < heavyY + heavyHeight) {
						cutHeight = screenHeight - cutY;
					}
				}

				// Same clipping for the sides, e.g. frameX 0, frameWidth 1280, screen 1280, heavyX
				// 1100, width 300: cutWidth = 1280 - 1100 = 180.
				if (frameX >= 0) {
					if (frameX > heavyX) {
						cutX = frameX;
						cutWidth = heavyWidth - (frameX - heavyX);
					}
				} else if (heavyX < 0) {
					cutX = 0;
					cutWidth = heavyWidth - (0 - heavyX);
				}

				if (frameX + frameWidth <= screenWidth) {
					if (frameX + frameWidth < heavyX + heavyWidth) {
						cutWidth = frameX + frameWidth - cutX;
					}
				} else {
					if (screenWidth < heavyX + heavyWidth) {
						cutWidth = screenWidth - cutX;
					}
				}
			}

			// Catches both an empty scroll-pane result and clipping that removes the whole area.
			if (!(cutWidth > 0 && cutHeight > 0)) {
				return;
			}

			JFrame mainFrame = (JFrame) DordeniaSystem.getInstance().getProperty(
					"mainframe");
			if (mainFrame == null || !mainFrame.isShowing()) {
				return;
			}

			if (FrameManager.getInstance().isThumbnailPaneShowing()) {
				return;
			}

			if (canCreateSnapshot) {
				Rectangle scRect = new Rectangle(cutX, cutY, cutWidth, cutHeight);
				snapshotImage = robot.createScreenCapture(scRect);
				// Uses the unclipped screen origin, so a capture starting 20 pixels below the top
				// gives snapshotY 20.
				this.snapshotX = cutX - heavyPoint.x;
				this.snapshotY = cutY - heavyPoint.y;
			}

		} catch (Throwable ex) {
			// Detected by type or message text. Once it is detected, capturing stays off for this
			// instance and the image is dropped.
			String msg = ex.getMessage();
			if (ex instanceof OutOfMemoryError || (msg != null && msg.contains("OutOfMemory"))) {
				canCreateSnapshot = false;
				snapshotImage = null;
			}
			logger.error(OriLog.logStack(ex));
		}
	}

	/**
	 * Trims only the bottom edge against the scroll pane, e.g. heavyY 500, height 400, pane y 100,
	 * height 600: pane bottom 700, so cutHeight = 400 - (900 - 700) = 200. A view starting at or
	 * below that bottom gives an empty rectangle.
	 */
	private Rectangle cutRectForScrollPane(int heavyX, int heavyY, int heavyWidth, int heavyHeight) {
		Point scrollPoint = scrollPane.getLocationOnScreen();
		int scrollX = scrollPoint.x;
		int scrollY = scrollPoint.y;
		int scrollHeight = scrollPane.getHeight();

		int cutX = 0;
		int cutY = 0;
		int cutWidth = 0;
		int cutHeight = 0;

		if (heavyY + heavyHeight <= scrollY + scrollHeight) {
			cutX = heavyX;
			cutY = heavyY;
			cutWidth = heavyWidth;
			cutHeight = heavyHeight;
		} else if (heavyY + heavyHeight > scrollY + scrollHeight
				&& heavyY < scrollY + scrollHeight) {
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
