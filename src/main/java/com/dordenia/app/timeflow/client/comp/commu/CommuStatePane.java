/*
 * A semi-transparent dark overlay that shows a message-send status: a waiting indicator or failure
 * icon above a small white caption. showState removes all children and adds the parts for the
 * chosen state, with the caption always last. paintComponent fills the whole bounds with the
 * translucent background.
 */
package com.dordenia.app.timeflow.client.comp.commu;

import com.dordenia.app.timeflow.datasync.cloud.view.WaitingIconPane;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class CommuStatePane extends JComponent {
	private static final UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	private JLabel tip;
	private WaitingIconPane waiting;
	private JLabel resultIconLabel;
	private static final ImageIcon failIcon = new ImageIcon(adapterUtil.getLocalImage("timeflow/content/commu/message_fail.png"));
	// 聊天消息发送状态
	public static final int STATE_SENDING = 11;
	public static final int STATE_FAIL = 12;
	public static final int STATE_SEND_NULL = 13;
	
	public CommuStatePane() {
		// An alpha of 179 out of 255 makes the overlay about 70 percent opaque.
		setBackground(new Color(0,0,0,179));
		createComps();
	}

	private void createComps() {
		int space = adapterUtil.getGlobalBaseSize("SPACING");
		// One centered, full-width column, with space above, between and below the rows.
		setLayout(new MigLayout("insets 0", "[100%, center]", 
				space + "[]" + space + "[]" + space));
		tip = new JLabel();
		tip.setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
		tip.setForeground(Color.WHITE);
		// The waiting indicator is sized to the failure icon's width so the states take up similar
		// room.
		waiting = new WaitingIconPane(failIcon.getIconWidth());
		resultIconLabel = new JLabel();
	}

	/**
	 * An unknown state leaves only an empty caption.
	 */
	public void showState(int state) {
		removeAll();
		String text = "";
		switch (state) {
		case STATE_SENDING:
			text = adapterUtil.getLocalString("TimeFlow_CommuDetails_State_Running");
			add(waiting, "span");
			break;
		case STATE_FAIL:
			text = adapterUtil.getLocalString("TimeFlow_CommuDetails_State_Failed");
			resultIconLabel.setIcon(failIcon);
			add(resultIconLabel, "span");
			break;
		case STATE_SEND_NULL:
			text = adapterUtil.getLocalString("TimeFlow_CommuDetails_State_Cant_Send_Null");
			resultIconLabel.setIcon(failIcon);
			add(resultIconLabel, "span");
			break;
		default:
			break;
		}
		
		tip.setText(text);
		// Captions ending in "..." get a left inset of half the ellipsis width, so the words
		// before the dots sit closer to centre. For example, a 12-pixel "..." gives a 6-pixel
		// inset.
		if (text.endsWith("...")) {
			tip.setBorder(BorderFactory.createEmptyBorder(0, adapterUtil.getStringW(tip.getFont(), "...") / 2, 0, 0));
		} else {
			tip.setBorder(null);
		}
		add(tip, "span");
	}
	
	/**
	 * A plain JComponent does not fill its background, so the translucent colour is painted here.
	 */
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
	}
}
