package com.dordenia.framework.desktop.msgcenter.comp;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 消息弹出框：新消息到达时在任务栏上方右侧弹出，显示一段时间后自动隐藏
 *
 */
public class MessagePop extends JPanel implements ChangeListener, ActionListener {

	/** 弹出框显示时长（毫秒） */
	private static final int SHOW_TIME = 5000;

	private static MessagePop instance;

	private UIAdapterUtil adapterUtil;

	private NoticePane noticePane;

	private Timer hideTimer;

	public static synchronized MessagePop getInstance() {
		if (instance == null) {
			instance = new MessagePop();
		}
		return instance;
	}

	private MessagePop() {
		adapterUtil = UIAdapterUtil.getInstance();
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createLineBorder(adapterUtil.getGlobalColor("DEEP_BLUE")));
		noticePane = new NoticePane();
		noticePane.addChangeListener(this);
		add(noticePane, BorderLayout.CENTER);
		hideTimer = new Timer(SHOW_TIME, this);
		hideTimer.setRepeats(false);
		setVisible(false);
	}

	public NoticePane getNoticePane() {
		return noticePane;
	}

	/**
	 * 弹出消息框
	 */
	public void showPopPane() {
		noticePane.initPreferredSize();
		placePane();
		setVisible(true);
		hideTimer.restart();
	}

	/**
	 * 弹出框已显示时，新消息到达：重新计时
	 */
	public void delayAnimation() {
		noticePane.initPreferredSize();
		placePane();
		hideTimer.restart();
	}

	/**
	 * 位于窗口右下角、任务栏上方
	 */
	private void placePane() {
		int width = adapterUtil.getGlobalBaseSize("MESSAGE_POP_WIDTH");
		int height = noticePane.getPreferredSize().height;
		int space = adapterUtil.getGlobalBaseSize("SPACING");
		setBounds(adapterUtil.getFrameWidth() - width - space,
				adapterUtil.getFrameHeight() - adapterUtil.getTaskBarHeight() - height - space, width, height);
		revalidate();
		repaint();
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		placePane();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		setVisible(false);
	}
}
