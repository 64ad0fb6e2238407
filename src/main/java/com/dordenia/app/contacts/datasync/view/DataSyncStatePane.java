/*
 * Draws a translucent status overlay for a sync: a spinning wheel for in-progress states or a
 * success or error icon for end states, with a localized tip below. Each showState call discards
 * the previous children and adds the icon and tip anew, so one instance can move through any
 * sequence of states.
 */
package com.dordenia.app.contacts.datasync.view;

import com.dordenia.app.contacts.view.sync.WaitingIconPane;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class DataSyncStatePane extends JComponent {

	private final static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	
	private JLabel tip;
	private WaitingIconPane waiting;		// 旋转的转轮
	private JLabel resultIconLabel;
	
	private final static ImageIcon successIcon = new ImageIcon(adapterUtil.getLocalImage("contacts/sync/success.png"));
	private final static ImageIcon errorIcon = new ImageIcon(adapterUtil.getLocalImage("contacts/sync/error.png"));
	
	public final static int STATE_COMPLETE_SUCCESS 	= 31;		// 全部成功
	public final static int STATE_COMPLETE_WITHFAILED = 32;		// 结束时包含有失败
	
	public DataSyncStatePane() {
		// Alpha 179 of 255 is about 70% opacity; paintComponent fills this colour itself because a
		// plain JComponent has no UI delegate to paint its background.
		this.setBackground(new Color(0, 0, 0, 179));
		createComps();
	}

	private void createComps() {
		//创建布局
		int space = adapterUtil.getGlobalBaseSize("SPACING");
		// One centred full-width column; with SPACING 8 the row spec becomes "8[]8[]8", two rows
		// with the spacing above, between and below.
		setLayout(new MigLayout("insets 0", "[100%, center]", space + "[]" + space + "[]" + space));
		
		//显示文字
		tip = new JLabel();
		tip.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		tip.setForeground(Color.WHITE);
				
		int iconSize = successIcon.getIconWidth();
		// Sized to the success icon's width so the spinner and the result icons match.
		waiting = new WaitingIconPane(iconSize);	//创建旋转的轮子
		
		//成功或者失败的icon
		resultIconLabel = new JLabel();
	}

	/**
	 * An unknown code adds no icon and leaves the tip empty, but the tip label is still added.
	 */
	public void showState(int state) {
		this.removeAll();
		
		String text = "";

		switch (state) {
		case 0:
		case 1:
			text = adapterUtil.getGlobalString("DataSync_Process_Tip_Start");
			add(waiting, "span");
			break;

		case 10:
			text = adapterUtil.getGlobalString("DataSync_Process_Tip_CheckSpace");
			add(waiting, "span");
			break;
			
		case 9:
			text = adapterUtil.getGlobalString("DataSync_Process_Tip_Download");
			add(waiting, "span");
			break;

		case 11:
			text = adapterUtil.getGlobalString("DataSync_Process_Tip_Upload");
			add(waiting, "span");
			break;

		case STATE_COMPLETE_SUCCESS:
			//同步完成
			text = adapterUtil.getGlobalString("DataSync_Process_Tip_Complete_Success");
			// resultIconLabel is shared by every end state; only its icon changes.
			resultIconLabel.setIcon(successIcon);
			add(resultIconLabel, "span");
			break;

		case STATE_COMPLETE_WITHFAILED:
			//同步结束,包含失败项
			text = adapterUtil.getGlobalString("DataSync_Process_Tip_Complete_Failed");
			resultIconLabel.setIcon(errorIcon);
			add(resultIconLabel, "span");
			break;
		case 7:
			//同步中止,空间不足
			text = String.format(adapterUtil.getGlobalString("DataSync_Process_Tip_Abort_StoreSpace"));
			resultIconLabel.setIcon(errorIcon);
			add(resultIconLabel, "span");
			break;

		case 6:
			//同步中止,网络错误
			text = String.format(adapterUtil.getGlobalString("DataSync_Process_Tip_Abort_Network"));
			resultIconLabel.setIcon(errorIcon);
			add(resultIconLabel, "span");
			break;

		case 5:
			//同步中止,内部错误
			text = String.format(adapterUtil.getGlobalString("DataSync_Process_Tip_Abort_Abnormal"));
			resultIconLabel.setIcon(errorIcon);
			add(resultIconLabel, "span");
			break;
		case 8:
			//同步中止,转码错误
			text = String.format(adapterUtil.getGlobalString("DataSync_Process_Tip_Abort_TransCode"));
			resultIconLabel.setIcon(errorIcon);
			add(resultIconLabel, "span");
			break;
		case 12:
			//同步中止,别处登陆
			text = String.format(adapterUtil.getGlobalString("DataSync_Process_Tip_Abort_OtherDevice"));
			resultIconLabel.setIcon(errorIcon);
			add(resultIconLabel, "span");
			break;
			default:
				break;
		}

		tip.setText(text);
		// A tip ending in "..." gets a left inset of half the ellipsis width to offset the
		// trailing dots when centred; a 12 px ellipsis gives a 6 px inset.
		if (text.endsWith("...")) {
			tip.setBorder(BorderFactory.createEmptyBorder(0, adapterUtil.getStringW(tip.getFont(), "...")/2, 0, 0));
		} else {
			tip.setBorder(null);
		}
		add(tip, "span");


		// Children were replaced, so layout must be redone before the repaint shows them.
		revalidate();
		repaint(); 
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
	}
}
