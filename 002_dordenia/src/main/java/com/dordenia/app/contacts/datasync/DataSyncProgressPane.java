/*
 * Shows the state of a data sync in a white panel whose content is rebuilt on each call to
 * showProgress. The constructor lays out three icons in a shared top cell over a tip label.
 * showProgress reads the event type and does one of three things: it restores that layout with new
 * tip text, it swaps in a success view that counts failed items from DataSyncHelper, or it swaps
 * in a single error label. Each branch clears all children and installs a fresh MigLayout before
 * adding, then revalidates and repaints so Swing recomputes the layout.
 */
package com.dordenia.app.contacts.datasync;

import com.dordenia.framework.datasync.event.DataSyncEvent;
import com.dordenia.framework.utils.UIAdapterUtil;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class DataSyncProgressPane extends JPanel {

	/** UI适配工具类 */
	private UIAdapterUtil	adapterUtil = UIAdapterUtil.getInstance();

	/** 全局间距大小 */
	private int				space = adapterUtil.getGlobalBaseSize("SPACING");

	private JLabel			pcIcon, pointIcon, mobileIcon;

	private JLabel			tip;

	public DataSyncProgressPane() {
		createComps();
	}

	private void createComps() {
		this.setBackground(adapterUtil.getGlobalColor("WHITE"));
		// Rows split the height two thirds to one third, and all three icons are placed in cell 0
		// 0 so they sit together in the top row.
		this.setLayout(new MigLayout("insets " + space * 2, "[100%, center]", "[66%, center][33%, center]"));
		pcIcon = new JLabel(new ImageIcon(adapterUtil.getLocalImage("/contacts/datasync/pc.png")));
		pointIcon = new JLabel(new ImageIcon(adapterUtil.getLocalImage("/contacts/datasync/point.gif")));
		mobileIcon = new JLabel(new ImageIcon(adapterUtil.getLocalImage("/contacts/datasync/mobile.png")));
		this.add(pcIcon, "cell 0 0");
		this.add(pointIcon, "cell 0 0");
		this.add(mobileIcon, "cell 0 0, span");
		tip = new JLabel("aadfasdf");
		tip.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		this.add(tip, "span");
	}

	public void showProgress(DataSyncEvent event) {
		String alertMsg = "";
		// 2: 同步完成, 3: 同步出错, 其他: 同步进行中
		if (event.getEventType() == 2) {
			// The icons and tip are kept as fields so the in-progress branch can add them back
			// after this branch removes them.
			removeAll();
			this.setLayout(new MigLayout("insets " + space * 2, "[30%][70%]", "[50%, bottom][50%, top]"));
			JLabel result = new JLabel(adapterUtil.getLocalString("Contacts_DataSync_Success"));
			result.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
			result.setIconTextGap(space * 2);
			result.setIcon(new ImageIcon(adapterUtil.getGlobalImage("/basic/dialog/ok.png")));
			this.add(result, "cell 1 0");
			int failSumIn = DataSyncHelper.getInFailItems().size();
			int failSumOut = DataSyncHelper.getOutFailItems().size();
			int sum = failSumIn + failSumOut;
			JLabel result1 = new JLabel();
			result1.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
			// Indents the detail line by the icon width plus its text gap, so it lines up under
			// the success text rather than under the icon.
			this.add(result1, "cell 1 1, gapleft " + (result.getIcon().getIconWidth() + space * 2));
			if (sum > 0) {
				// The failure string is a format filled with the combined count; for example, 2
				// inbound and 1 outbound failures show 3.
				result1.setText(String.format(adapterUtil.getLocalString("Contacts_DataSync_Failure"), sum));
			}
			else {
				result1.setText(adapterUtil.getLocalString("Contacts_DataSync_Success1"));
			}
			this.revalidate();
			this.repaint();
		}
		else if (event.getEventType() == 3) {
			// For errors, the event data is cast to String and used as the whole message.
			alertMsg = (String) event.getData();
			JLabel err = new JLabel(alertMsg);
			err.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
			err.setIcon(new ImageIcon(adapterUtil.getGlobalImage("/basic/dialog/information.png")));
			this.removeAll();
			this.setLayout(new MigLayout("insets " + space * 2, "[100%, center]", "[100%, center]"));
			this.add(err, "cell 0 0");
			this.revalidate();
			this.repaint();
		}
		else {
			alertMsg = (String) event.getData();
			// Rebuilds the initial layout, because an earlier success or error call may have
			// replaced it.
			removeAll();
			this.setLayout(new MigLayout("insets " + space * 2, "[100%, center]", "[66%, center][33%, center]"));
			this.add(pcIcon, "cell 0 0");
			this.add(pointIcon, "cell 0 0");
			this.add(mobileIcon, "cell 0 0, span");
			this.add(tip, "span");
			tip.setText(alertMsg);
			this.revalidate();
			this.repaint();
		}
	}
}
