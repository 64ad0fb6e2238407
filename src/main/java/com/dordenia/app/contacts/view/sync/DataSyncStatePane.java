/*
 * Translucent overlay that shows one sync state at a time: a spinner while running, or a success
 * or error icon, each above a localized line of text. The labels and spinner are built once in
 * createComps, and showState swaps which ones are attached on each call. The pane paints its own
 * 70% black background.
 */
package com.dordenia.app.contacts.view.sync;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

/**
 * 同步进度窗
 */
public class DataSyncStatePane extends JComponent {

	private static final UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	private JLabel tip;
	private WaitingIconPane waiting;
	private JLabel resultIconLabel;

	/**
	 * The icons are loaded once per class. successIcon's width also sizes the spinner, so the
	 * running and result views take up the same room.
	 */
	private static final ImageIcon successIcon = new ImageIcon(adapterUtil.getLocalImage(
			"contacts/sync/success.png"));
	private static final ImageIcon errorIcon = new ImageIcon(adapterUtil.getLocalImage(
			"contacts/sync/error.png"));

	/**
	 * 11 and 12 lie outside the raw event codes 0 to 8 that the controller passes straight
	 * through, so they cannot collide with them.
	 */
	public static final int STATE_COMPLETE_SUCCESS = 11;
	public static final int STATE_COMPLETE_WITHFAILED = 12;

	public DataSyncStatePane() {
		setBackground(new Color(0, 0, 0, 179)); // 70%
		createComps();
	}

	private void createComps() {
		int space = adapterUtil.getGlobalBaseSize("SPACING");
		// One centered column, with the SPACING gap above, between and below the icon row and the
		// text row. For example, space 8 gives "8[]8[]8".
		setLayout(new MigLayout("insets 0", "[100%, center]", space + "[]" + space + "[]" + space));

		tip = new JLabel();
		tip.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		tip.setForeground(Color.WHITE);
		
		int iconSize = successIcon.getIconWidth();
		waiting = new WaitingIconPane(iconSize);

		resultIconLabel = new JLabel();
	}

	public void showState(int state) {
		// Removing every child first leaves only this state's icon and tip. An unmatched state,
		// such as 3 or 4, leaves just an empty tip.
		removeAll();
		String text = "";
		switch (state) {
			case 0:
			case 1:
				text = adapterUtil.getLocalString("Contacts_Sync_State_Running");
				add(waiting, "span");
				break;
			case 2:
				text = adapterUtil.getLocalString("Contacts_Sync_State_Running");
				add(waiting, "span");
				break;
			case STATE_COMPLETE_SUCCESS:
				text = adapterUtil.getLocalString("Contacts_Sync_State_Complete_Success");
				resultIconLabel.setIcon(successIcon);
				add(resultIconLabel, "span");
				break;
			case STATE_COMPLETE_WITHFAILED:
				text = adapterUtil.getLocalString("Contacts_Sync_State_Complete_Failed");
				resultIconLabel.setIcon(errorIcon);
				add(resultIconLabel, "span");
				break;
			case 7:
				text = String.format(adapterUtil.getLocalString("Contacts_Sync_State_Abort_StoreSpace"));
				resultIconLabel.setIcon(errorIcon);
				add(resultIconLabel, "span");
				break;
			case 8:
				text = String.format(adapterUtil.getLocalString("Contacts_Sync_State_Abort_TransCode"));
				resultIconLabel.setIcon(errorIcon);
				add(resultIconLabel, "span");
				break;
			case 5:
				text = String.format(adapterUtil.getLocalString("Contacts_Sync_State_Abort_Abnormal"));
				resultIconLabel.setIcon(errorIcon);
				add(resultIconLabel, "span");
				break;
			case 6:
				text = String.format(adapterUtil.getLocalString("Contacts_Sync_State_Abort_Network"));
				resultIconLabel.setIcon(errorIcon);
				add(resultIconLabel, "span");
				break;
		}
		tip.setText(text);
		// A trailing "..." gets a left inset of half its width, which shifts the text right to
		// offset the dots.
		if (text.endsWith("..."))
			tip.setBorder(BorderFactory.createEmptyBorder(0, adapterUtil.getStringW(tip.getFont(), "...") / 2, 0, 0));
		else
			tip.setBorder(null);
		add(tip, "span");
		// The children change after the pane may already be on screen, so layout and paint must be
		// redone.
		revalidate();
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Fills the whole bounds with the translucent background color.
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
	}
}
