/*
 * Displays the progress and result of a data sync run by the given MSICDataSynchronizer inside a
 * fixed-size internal frame. Each DataSyncEvent passed to dataSyncProgress rebuilds the work pane
 * with new text, in either the progress layout or the result layout. One inherited button is
 * relabelled as cancel or close. Pressing it stops the display from taking further events and asks
 * the synchronizer to abort on a pool thread. A type 0 event turns the display back on.
 */
package com.dordenia.app.timeflow.datasync;

import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.datasync.event.DataSyncEvent;
import com.dordenia.framework.datasync.synchronizer.MSICDataSynchronizer;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * DataSyncProgressFrame: 数据同步进度窗口
 * 
 * 
 */
public class DataSyncProgressFrame extends ONormalFrame {

	private UIAdapterUtil mUIAdapter;
	private MSICDataSynchronizer dataSynchronizer;
	private JPanel workpane;
	private JLabel buspane;
	private JPanel picpane;
	/**
	 * True while incoming events may change the pane. The button listener clears it, and a type 0
	 * event sets it again.
	 */
	private boolean flag;

	/**
	 * Field initializers run before the constructor body, so the inherited button already exists
	 * when init attaches its listener.
	 */
	private OButtonEx closeBtn = super.getBtnClose();

	private BufferedImage completeIcon;
	private BufferedImage exceptionIcon;

	public DataSyncProgressFrame(MSICDataSynchronizer dataSynchronizer) {
		super("", "", true, new boolean[] { false, false, true });
		this.dataSynchronizer = dataSynchronizer;
		init();
	}

	private void init() {
		flag = true;
		mUIAdapter = UIAdapterUtil.getInstance();
		this.setTitle(mUIAdapter.getLocalString("TimeFlow_DataSync"));
		this.setFrameClass("TimeFlowFrame");
		this.setMaximizable(false);
		this.setCloseButtonEnabled(false);
		this.setIconifiable(false);
		this.setFrameIcon(new ImageIcon(mUIAdapter
				.getLocalImage("/timeflow/app/timeflow.png")));
		Dimension size = new Dimension(
				mUIAdapter.getLocalBlockParams("TIMEFLOW.DATA_SYNC").width,
				mUIAdapter.getLocalBlockParams("TIMEFLOW.DATA_SYNC").height);
		this.setSize(size);

		workpane = new JPanel();
		final int space = mUIAdapter.getGlobalBaseSize("SPACING");
		// The gaps scale with the global spacing. For example, a spacing of 2 gives a horizontal
		// gap of 16 and a vertical gap of 8.
		BorderLayout borderLayout = new BorderLayout(8 * space, 4 * space);
		workpane.setLayout(borderLayout);
		workpane.setBackground(Color.WHITE);
		workpane.setVisible(true);
		setWorkPane(workpane);
		// The flag is cleared first, so events that arrive while the abort runs are dropped.
		// abortSync then runs on a pool thread, so the listener returns without waiting for it.
		closeBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				flag = false;
				FixedThreadPool.getInstance().execute(new AbortSyncJob());
			}
		});

		// The picture panel is built once here and reused by every progress layout.
		picpane = new picPanel();
	}

	/**
	 * This is the progress layout: an empty spacer label above, the pictures in the middle and the
	 * message below. buspane must already be set by the caller.
	 */
	private void showCancelButton() {
		closeBtn.setText(mUIAdapter
				.getLocalString("TimeFlow_Warn_DataSync_cancelWarn"));
		workpane.removeAll();
		workpane.add(new JLabel(), BorderLayout.NORTH);
		workpane.add(picpane, BorderLayout.CENTER);
		workpane.add(buspane, BorderLayout.SOUTH);
		workpane.revalidate();
		workpane.repaint();
	}

	/**
	 * This is the result layout: the pictures are dropped and the message is centred between two
	 * empty labels.
	 */
	private void showCloseButton(final String text) {
		closeBtn.setText(text);
		workpane.removeAll();
		workpane.add(new JLabel(), BorderLayout.WEST);
		workpane.add(buspane, BorderLayout.CENTER);
		workpane.add(new JLabel(), BorderLayout.EAST);
		workpane.revalidate();
		workpane.repaint();
	}

	public void dataSyncProgress(DataSyncEvent event) {
		// type 0 starts a new sync and re-enables progress updates
		if (event.getEventType() == 0) {
			flag = true;
		}

		// While the flag is false, every event is ignored except type 0, so the last shown layout
		// stays on screen.
		if (flag) {
			String alertMsg = "";
			String alertMsg1 = "";
			// type 2: sync finished
			if (event.getEventType() == 2) {
				alertMsg = mUIAdapter
						.getLocalString("TimeFlow_Warn_DataSync_complete");

				@SuppressWarnings("unchecked")
				HashMap<String, Integer> hm = (HashMap<String, Integer>) event
						.getData();
				// Unboxing a missing key throws NullPointerException. For example, fail_in 2 and
				// fail_out 1 give a sum of 3, which is formatted into the failure text.
				final int failSumIn = hm.get("fail_in");
				final int failSumOut = hm.get("fail_out");
				final int sum = failSumIn + failSumOut;
				if (sum > 0) {
					alertMsg1 = String.format(mUIAdapter
							.getLocalString("TimeFlow_Warn_DataSync_Failure"),
							sum);
				} else {
					alertMsg1 = mUIAdapter
							.getLocalString("TimeFlow_Warn_DataSync_Success");
				}
				buspane = new JLabel("<html>" + alertMsg1 + "</html>");
				buspane.setFont(mUIAdapter.getGlobalFont("DESCRIPTION_FONT"));
				buspane.setIcon(new ImageIcon(mUIAdapter
						.getGlobalImage("/basic/dialog/ok.png")));

				showCloseButton(mUIAdapter
						.getLocalString("TimeFlow_Warn_DataSync_closeWarn"));

			// type 3: sync stopped with a message
			} else if (event.getEventType() == 3) {
				// The event data must be a String here, or the cast throws.
				alertMsg = (String) (event.getData());
				buspane = new JLabel(alertMsg);
				buspane.setFont(mUIAdapter.getGlobalFont("DESCRIPTION_FONT"));
				buspane.setIcon(new ImageIcon(mUIAdapter
						.getGlobalImage("/basic/dialog/information.png")));

				showCloseButton(mUIAdapter
						.getLocalString("TimeFlow_Warn_DataSync_OK"));

			} else {
				// Every other type, type 0 included, is shown as progress text. The trailing
				// breaks leave space below the message.
				alertMsg = (String) (event.getData());
				buspane = new JLabel("<html>" + alertMsg + "<br><br></html>");
				buspane.setHorizontalAlignment(SwingConstants.CENTER);
				buspane.setFont(mUIAdapter.getGlobalFont("DESCRIPTION_FONT"));
				showCancelButton();
			}
		}

	}

	/**
	 * Shows the pc, point and mobile images in one row using the panel's default layout. The panel
	 * is non-opaque, so the white work pane shows through.
	 */
	class picPanel extends JPanel {

		private BufferedImage pcIcon;
		private Image pointIcon;
		private BufferedImage mobileIcon;

		public picPanel() {
			loadRes();
		}

		private void loadRes() {

			// The pc and mobile images are cast to BufferedImage and throw if the adapter returns
			// any other Image type. The point image is not cast.
			pcIcon = (BufferedImage) mUIAdapter
					.getLocalImage("/timeflow/content/datasync/pc.png");
			pointIcon = mUIAdapter
					.getLocalImage("/timeflow/content/datasync/point.gif");
			mobileIcon = (BufferedImage) mUIAdapter
					.getLocalImage("/timeflow/content/datasync/mobile.png");
			final JLabel jl = new JLabel();
			jl.setIcon(new ImageIcon(pcIcon));
			final JLabel jl2 = new JLabel();
			jl2.setIcon(new ImageIcon(pointIcon));
			final JLabel jl3 = new JLabel();
			jl3.setIcon(new ImageIcon(mobileIcon));

			add(jl);
			add(jl2);
			add(jl3);
			this.setOpaque(false);
		}
	}

	/**
	 * Wraps abortSync so the close button can run it on the fixed thread pool.
	 */
	class AbortSyncJob implements Runnable {

		public AbortSyncJob() {

		}

		@Override
		public void run() {
			dataSynchronizer.abortSync();
		}

	}

}
