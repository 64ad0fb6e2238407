/*
 * Keeps a screen capture of an embedded Office ActiveX control and paints it in place of the
 * native window, so an internal frame still shows its document while the heavyweight control is
 * hidden. The first time the component is added to a hierarchy, it finds its JInternalFrame and
 * hooks frame, title-bar and top-level window events. It then opens the path given to load() on
 * the event thread. Captures are taken at once on deactivation or print, on the event thread after
 * a title-bar drag, or 500 ms after open, activation or a size change. Each capture is clipped to
 * the scroll pane, the main frame and the screen.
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

/**
 * Office ActiveX控件封装
 * 
 */
public class MixOfficeExplorer extends JOfficeExplorer implements
		InternalFrameListener, IHeavyweightComponentPrinter {

	private Logger logger = OriLog.getLogger(MixOfficeExplorer.class);

	private String filePath;

	/**
	 * Set by findParentFrame() so the ancestor-listener setup runs once per instance, even if the
	 * component is added again.
	 */
	private boolean findParentFrame = false;

	/**
	 * Offset of the captured image from this component's origin; it is non-zero when the capture
	 * was clipped at the top or left edge.
	 */
	private int snapshotX;

	private int snapshotY;

	/**
	 * Null until the first successful capture, and again after close() or an out-of-memory
	 * failure; paint then shows only the background colour.
	 */
	private BufferedImage snapshotImage;

	/**
	 * Shared by all instances; each constructor assigns a new Robot to it.
	 */
	private static Robot robot;

	/**
	 * Set by a title-bar drag and cleared on release, so one drag leads to exactly one recapture.
	 */
	private boolean hasDragged = false;

	/**
	 * Set by firePrint and consumed by the next deactivation, which then skips its own capture
	 * because one was just taken.
	 */
	private boolean hasPrinted = false;

	/**
	 * Set by findParentFrame to the last JScrollPane met while walking up, which is the outermost
	 * one below the internal frame.
	 */
	private JScrollPane scrollPane;

	private Color bgColor;

	private JInternalFrame parentFrame;

	private WindowAdapter windowAdapter;

	private Window parentWindow;

	/**
	 * Cleared for good after an out-of-memory failure during capture.
	 */
	private boolean canCreateSnapshot = true;

	private boolean hasLocked = false;

	public MixOfficeExplorer(NSOption... options) {
		super(options);
		bgColor = new Color(232, 232, 232);
		setLayout(new OfficeLayout());
		add(officeComponent);

		addAncestorListener(new AncestorListener() {
			public void ancestorAdded(AncestorEvent event) {
				if (!findParentFrame) {
					parentFrame = findParentFrame();
					// The casts that follow require the enclosing frame to be an OBaseFrame using
					// a BasicInternalFrameUI.
					parentFrame.addInternalFrameListener(MixOfficeExplorer.this);
					((OBaseFrame) parentFrame).setHeavyweightComponentPrinter(MixOfficeExplorer.this);
					((BasicInternalFrameUI) parentFrame.getUI()).getNorthPane().addMouseListener(new MouseAdapter() {
						// Recapture only after a drag, because the frame has moved on screen.
						public void mouseReleased(MouseEvent e) {
							if (hasDragged) {
								hasDragged = false;
								createSnapshotLater();
							}
						}
					});
					((BasicInternalFrameUI) parentFrame.getUI()).getNorthPane().addMouseMotionListener(
							new MouseAdapter() {
								public void mouseDragged(MouseEvent e) {
									if (!hasDragged) {
										hasDragged = true;
									}
								}
							});
					parentWindow = SwingUtilities.getWindowAncestor(MixOfficeExplorer.this);
					windowAdapter = new WindowAdapter() {
						// Only the selected frame's native control is visible, so only that one is
						// hidden when the window is minimized.
						public void windowIconified(WindowEvent e) {
							if (parentFrame.isSelected()) {
								officeComponent.setVisible(false);
							}
						}

						public void windowDeiconified(WindowEvent e) {
							if (parentFrame.isSelected()) {
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										officeComponent.setVisible(true);
									}
								});
							}
						}
					};
					parentWindow.addWindowListener(windowAdapter);
					// Opening is deferred until the native control is parented in a window.
					loadAndCreateSnapshotLater();
				}
			}

			public void ancestorRemoved(AncestorEvent event) {
			}

			public void ancestorMoved(AncestorEvent event) {

			}
		});
		try {
			robot = new Robot();
		} catch (Exception ex) {
			logger.error(ex);
		}
	}

	/**
	 * Walks up the parent chain and assumes a JInternalFrame ancestor exists; the loop has no null
	 * check.
	 */
	private JInternalFrame findParentFrame() {
		Component parent = getParent();
		while (!(parent instanceof JInternalFrame)) {
			if (parent instanceof JScrollPane) {
				scrollPane = (JScrollPane) parent;
			}
			parent = parent.getParent();
		}
		findParentFrame = true;
		return (JInternalFrame) parent;
	}

	private void loadAndCreateSnapshotLater() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				logger.info("begin open office file : " + filePath);
				// A null path is passed to the control as an empty string.
				nativeComponent.invokeOleFunctionWithResult("Open", new Object[] { filePath == null ? "" : filePath });
				logger.info("end open office file : " + filePath);
				createSnapshotLaterForSometime();
			}
		});
	}

	/**
	 * Only stores the path, which is opened when the component is first added to a hierarchy; the
	 * result is always 0.
	 */
	public int load(String filePath) {
		this.filePath = filePath;
		return 0;
	}

	public void saveAs(String sFile) {
		nativeComponent.invokeOleFunction("SaveAs", new Object[] { sFile == null ? "" : sFile });
	}

	public void save() {
		logger.info("begin save office file : " + this.filePath);
		nativeComponent.invokeOleFunctionWithResult("Save", new Object[] {});
		logger.info("end save office file : " + this.filePath);
	}

	public void close() {
		nativeComponent.invokeOleFunction("Close", new Object[] {});
		if (parentWindow != null && windowAdapter != null) {
			parentWindow.removeWindowListener(windowAdapter);
			windowAdapter = null;
			parentWindow = null;
		}
		snapshotImage = null;
		parentFrame = null;
	}

	public void refresh() {
		nativeComponent.invokeOleFunction("Refresh", new Object[] {});
	}

	/**
	 * A null result counts as clean, and any non-zero Integer counts as dirty; the cast assumes
	 * the control returns an Integer.
	 */
	public boolean isDirty() {
		Object ret = nativeComponent.invokeOleFunctionWithResult("IsDirty", new Object[] {});
		if (ret == null) {
			return false;
		}
		Integer dirty = (Integer) ret;
		return dirty.intValue() != 0;
	}

	public void newDoc(String progid) {
		nativeComponent.invokeOleFunctionWithResult("New", new Object[] { progid });
	}

	public void setSize(int width, int height) {
		super.setSize(width, height);
		// Lays out at once, so the office component is resized and a stale snapshot is detected
		// immediately.
		doLayout();
	}

	/**
	 * Paints the background, then the snapshot at its clipped offset; the native control draws
	 * itself over this when it is visible.
	 */
	public void paint(Graphics g) {
		g.setColor(bgColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (snapshotImage != null) {
			g.drawImage(snapshotImage, snapshotX, snapshotY, null);
		}
	}

	public void internalFrameOpened(InternalFrameEvent e) {
	}

	public void internalFrameClosing(InternalFrameEvent e) {
	}

	public void internalFrameClosed(InternalFrameEvent e) {
	}

	public void internalFrameIconified(InternalFrameEvent e) {
		nativeComponent.hideOLE();
	}

	public void internalFrameDeiconified(InternalFrameEvent e) {
		nativeComponent.showOLE();
	}

	public void internalFrameActivated(InternalFrameEvent e) {
		// The native control is shown again; a fresh capture follows once the document has
		// settled.
		officeComponent.setVisible(true);
		createSnapshotLaterForSometime();
	}

	public void internalFrameDeactivated(InternalFrameEvent e) {
		// When the thumbnail pane is showing, the native control is left visible and no capture is
		// taken.
		if (!FrameManager.getInstance().isThumbnailPaneShowing()) {
			if (!hasPrinted) {
				// also during the 500 ms lock: its delayed capture skips a frame no longer selected
				createSnapshotNow();
			} else {
				hasPrinted = false;
			}
			officeComponent.setVisible(false);
		}
	}

	public void firePrint() {
		// A delayed capture that is already pending will cover this one.
		if (!hasLocked) {
			createSnapshotNow();
		}
		hasPrinted = true;
	}

	/**
	 * Makes the office component fill the container and schedules a recapture when the snapshot
	 * size differs. For example, resizing from 800x600 to 1024x768 triggers one; a clipped
	 * snapshot also differs, so it triggers one too.
	 */
	class OfficeLayout implements LayoutManager {

		public void addLayoutComponent(String name, Component comp) {
		}

		public void removeLayoutComponent(Component comp) {
		}

		public Dimension preferredLayoutSize(Container parent) {
			return new Dimension(0, 0);
		}

		public Dimension minimumLayoutSize(Container parent) {
			return new Dimension(0, 0);
		}

		public void layoutContainer(Container parent) {
			int width = parent.getWidth();
			int height = parent.getHeight();
			officeComponent.setBounds(0, 0, width, height);
			if (snapshotImage != null) {
				int imgWidth = snapshotImage.getWidth();
				int imgHeight = snapshotImage.getHeight();
				if (imgWidth != width || imgHeight != height) {
					createSnapshotLaterForSometime();
				}
			}
		}
	}

	private void createSnapshotNow() {
		createSnapshot();
	}

	/**
	 * Queues the capture on the event thread so it runs after pending painting.
	 */
	private void createSnapshotLater() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				createSnapshot();
			}
		});
	}

	/**
	 * hasLocked stays true until the delayed task has run. Meanwhile firePrint skips its
	 * immediate capture. After 500 ms a capture is queued only if the frame is still
	 * set and selected, so close() cancels it by clearing parentFrame.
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

	private void createSnapshot() {
		// A component that is not showing has no screen location, so capture is skipped.
		if (isShowing()) {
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

				// The usable frame height excludes the task bar.
				int screenWidth = UIAdapterUtil.getInstance().getScreenWidth();
				int screenHeight = UIAdapterUtil.getInstance().getScreenHeight();
				int frameX = UIAdapterUtil.getInstance().getFrameX();
				int frameY = UIAdapterUtil.getInstance().getFrameY();
				int frameWidth = UIAdapterUtil.getInstance().getFrameWidth();
				int frameHeight = UIAdapterUtil.getInstance().getFrameHeight()
						- UIAdapterUtil.getInstance().getTaskBarHeight();

				if (cutWidth > 0 && cutHeight > 0) {
					// cutY cutHeight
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

					// The bottom is clipped to the frame's bottom when that lies on screen,
					// otherwise to the screen. Continuing the example, a frame bottom of 500
					// against a component bottom of 580 cuts 80 more, leaving 400.
					if (frameY + frameHeight <= screenHeight) {
						if (frameY + frameHeight < heavyY + heavyHeight) {
							cutHeight = cutHeight - (heavyY + heavyHeight - frameY - frameHeight);
						}
					} else {
						if (screenHeight < heavyY + heavyHeight) {
							cutHeight = cutHeight - (heavyY + heavyHeight - screenHeight);
						}
					}

					// cutX cutWidth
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
				// A capture is taken only if an area remains, the main frame is showing, the
				// thumbnail pane is hidden and captures are still allowed.
				if (cutWidth > 0 && cutHeight > 0) {
					JFrame mainFrame = (JFrame) DordeniaSystem.getInstance().getProperty("mainframe");
					if (mainFrame != null && mainFrame.isShowing()) {
						if (!FrameManager.getInstance().isThumbnailPaneShowing()) {
							if (canCreateSnapshot) {
								Rectangle scRect = new Rectangle(cutX, cutY, cutWidth, cutHeight);
								snapshotImage = robot.createScreenCapture(scRect);
								// Both offsets are measured from the unclipped component position,
								// so paint places the image exactly over the part that was
								// captured.
								snapshotX = cutX - heavyPoint.x;
								snapshotY = cutY - heavyPoint.y;
							}
						}
					}
				}
			} catch (Throwable ex) {
				String msg = ex.getMessage();
				// Out-of-memory failures stop all further captures and free the image; any other
				// failure is only logged.
				if (ex instanceof OutOfMemoryError || (msg != null && msg.contains("OutOfMemory"))) {
					canCreateSnapshot = false;
					snapshotImage = null;
				}
				logger.error(OriLog.logStack(ex));
			}
		}
	}

	/**
	 * Clips only the bottom edge, to the scroll pane's bottom. Example: heavyY=100, height 600,
	 * scroll pane from 50 with height 400 (bottom 450) gives cutHeight 600-(700-450)=350. A
	 * component starting below the pane yields an empty rectangle, so createSnapshot skips the
	 * capture.
	 */
	private Rectangle cutRectForScrollPane(int heavyX, int heavyY, int heavyWidth, int heavyHeight) {
		Point scrollPoint = scrollPane.getLocationOnScreen();
		int scrollX = scrollPoint.x;
		int scrollY = scrollPoint.y;
		int scrollWidth = scrollPane.getWidth();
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
