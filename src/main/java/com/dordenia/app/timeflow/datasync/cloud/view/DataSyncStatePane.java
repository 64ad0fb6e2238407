/*
 * Shows sync progress or its outcome as an overlay: a translucent black background with an icon
 * stacked above a white tip line. showState clears the children and adds either the spinning
 * waiting pane (codes 0, 1, 9, 10, 11) or the result label with an error icon (5–8, 12, 32) or
 * success icon (31), then adds the tip text. The background is filled by paintComponent because
 * JComponent paints none of its own.
 */
package com.dordenia.app.timeflow.datasync.cloud.view;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class DataSyncStatePane extends JComponent {

	private static final UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	
	private JLabel tip;
	private WaitingIconPane waiting;
	private JLabel resultIconLabel;
	
	/**
	 * The icons load once per class; the success icon's width also sizes the waiting pane so both
	 * icons take the same space.
	 */
	private static final ImageIcon successIcon = new ImageIcon(adapterUtil.getLocalImage("timeflow/content/datasync/success.png"));
	private static final ImageIcon errorIcon = new ImageIcon(adapterUtil.getLocalImage("timeflow/content/datasync/error.png"));
	
	public static final int STATE_COMPLETE_SUCCESS = 31;
	public static final int STATE_COMPLETE_WITHFAILED = 32;
	
	public DataSyncStatePane(){
		// An alpha of 179 out of 255 makes the black about 70% opaque.
		setBackground(new Color(0,0,0,179));
		createComps();
	}
	
	private void createComps(){
		int space = adapterUtil.getGlobalBaseSize("SPACING");
		// One full-width centred column; the rows are a gap, the icon, a gap, the tip and a final
		// gap, all using the SPACING size.
		setLayout(new MigLayout("insets 0", 
				"[100%, center]",
				space+"[]"+space+"[]"+space));
		
		tip = new JLabel();
		tip.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		tip.setForeground(Color.WHITE);
		int iconSize = successIcon.getIconWidth();
		waiting = new WaitingIconPane(iconSize);
		resultIconLabel = new JLabel();
	}
	
	public void showState(int state){
		// Clearing first keeps icons from earlier states from stacking up; an unknown code leaves
		// only an empty tip.
		removeAll();
		String text = "";
		switch(state){
		case 0:
		case 1:
			text = adapterUtil.getGlobalString("DataSync_Process_Tip_Start");
			add(waiting,"span");
			break;
		case 5:
			// With no arguments String.format only resolves escapes such as "%%"; a "%s" in the
			// string would throw.
			text = String.format(adapterUtil.getGlobalString("DataSync_Process_Tip_Abort_Abnormal"));
			resultIconLabel.setIcon(errorIcon);
			add(resultIconLabel,"span");
			break;
		case 6:
			text = String.format(adapterUtil.getGlobalString("DataSync_Process_Tip_Abort_Network"));
			resultIconLabel.setIcon(errorIcon);
			add(resultIconLabel,"span");
			break;
		case 7:
			text = String.format(adapterUtil.getGlobalString("DataSync_Process_Tip_Abort_StoreSpace"));
			resultIconLabel.setIcon(errorIcon);
			add(resultIconLabel,"span");
			break;
		case 8:
			text = String.format(adapterUtil.getGlobalString("DataSync_Process_Tip_Abort_TransCode"));
			resultIconLabel.setIcon(errorIcon);
			add(resultIconLabel,"span");
			break;
		case 9:
			text = adapterUtil.getGlobalString("DataSync_Process_Tip_Download");
			add(waiting,"span");
			break;
		case 10:
			text = adapterUtil.getGlobalString("DataSync_Process_Tip_CheckSpace");
			add(waiting,"span");
			break;
		case 11:
			text = adapterUtil.getGlobalString("DataSync_Process_Tip_Upload");
			add(waiting,"span");
			break;
		case 12:
			text = String.format(adapterUtil.getGlobalString("DataSync_Process_Tip_Abort_OtherDevice"));
			resultIconLabel.setIcon(errorIcon);
			add(resultIconLabel,"span");
			break;
		case STATE_COMPLETE_SUCCESS:
			text = adapterUtil.getGlobalString("DataSync_Process_Tip_Complete_Success");
			resultIconLabel.setIcon(successIcon);
			add(resultIconLabel,"span");
			break;
		case STATE_COMPLETE_WITHFAILED:
			text = adapterUtil.getGlobalString("DataSync_Process_Tip_Complete_Failed");
			resultIconLabel.setIcon(errorIcon);
			add(resultIconLabel,"span");
			break;
		}
		tip.setText(text);
		// Text ending in "..." is shifted right by half the ellipsis width, which offsets the
		// trailing dots so the words look centred.
		if(text.endsWith("...")){
			tip.setBorder(BorderFactory.createEmptyBorder(0, adapterUtil.getStringW(tip.getFont(),"...")/2, 0, 0));
		}
		else{
			tip.setBorder(null);
		}
		
		// The tip is added after the icon, so "span" puts it on the row below.
		add(tip,"span");
		
		// Revalidating and repainting are needed because the children changed after the panel may
		// already be on screen.
		revalidate();
		repaint();
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Filling with the translucent background colour lets the content behind the overlay show
		// through.
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
	}
}
