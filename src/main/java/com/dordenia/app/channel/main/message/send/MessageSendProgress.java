package com.dordenia.app.channel.main.message.send;

import com.dordenia.app.channel.ChannelIFrame;
import com.dordenia.app.channel.cache.ChannelCache;
import com.dordenia.app.channel.constant.ChannelAppConstant;
import com.dordenia.app.channel.data.entity.ComMessage;
import com.dordenia.app.channel.data.entity.UserAccount;
import com.dordenia.app.channel.data.event.ChannelEvent;
import com.dordenia.app.channel.data.event.ChannelListener;
import com.dordenia.app.channel.data.event.SendNotify;
import com.dordenia.app.channel.executer.ChannelExecutor;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OProgressBar;
import com.dordenia.framework.widget.basic.OWaiting;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

/**
 * this frame is show the message's sending status, include sending, success,
 * failed
 * 
 */
public class MessageSendProgress extends ONormalFrame implements ChannelListener {
	// Ui Adapter
	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	// baseSize
	private int space;
	// progress detail show
	private JLabel progressDetail;
	// progress bar
	private OProgressBar progressBar;
	// success
	private JLabel successLabel;
	// waiting
	private OWaiting waiting;
	// set once the success label is shown, so the next timer tick closes the frame
	private boolean canceled;
	// timer to check and end
	private Timer timer;
	// send account
	private UserAccount account;
	// send message
	private ComMessage message;
	// message title
	private JLabel msgTitle;
	// if show success after the sending
	private boolean showSuccess;

	/**
	 * Registers this frame as a channel listener only after the work pane exists, so an early send
	 * event never meets unset fields. close() removes the registration again.
	 */
	public MessageSendProgress(UserAccount account, ComMessage message,
			boolean appOwner, boolean showSuccess) {
		super("", ChannelIFrame.class.getSimpleName(), true, new boolean[] {
				true, true, false });
		this.setTitle(adapterUtil.getLocalString("Channel_Message_Send"));
		this.setSize(adapterUtil.getGlobalBaseSize("DIALOG_SIMPLE_WIDTH"),
				adapterUtil.getGlobalBaseSize("DIALOG_SIMPLE_HEIGHT"));
		this.setMaximizable(false);
		this.setIconifiable(true);
		this.setFrameIcon(ChannelAppConstant.FRAMEICON_CHANNEL);
		this.space = adapterUtil.getGlobalBaseSize("SPACING");

		this.account = account;
		this.message = message;
		this.showSuccess = showSuccess;
		createWorkPane();
		// use the channel frame as the owner of this frame
		if (appOwner)
			this.setFrameOwner((OBaseFrame) ChannelCache
					.getClassSingle(ChannelIFrame.class));

		// Every open progress frame receives every send event; refresh() filters by message id.
		ChannelProcessor.addChannelListener(this);
	}

	private void createWorkPane() {
		// create workpane
		JPanel workpane = getWorkpane();
		// Insets run top, left, bottom, right. With space 5 this is "insets 20 30 20 30". The 12
		// horizontal spaces are subtracted again in revalidate().
		workpane.setLayout(new MigLayout("insets " + space * 4 + " " + space
				* 6 + " " + space * 4 + " " + space * 6,
				"[5%]0[90%]0[5%]", "[33%, top]" + space
						+ "[37%, top]" + space + "[10%, center][20%]"));

		// add account label
		JLabel sendAcc = new JLabel(account.getAccount());
		sendAcc.setFont(adapterUtil.getGlobalFont("SMALL_FONT_BOLD"));
		workpane.add(sendAcc, "cell 0 0, span");
		// add account sending label
		sendAcc = new JLabel(
				adapterUtil.getLocalString("Channel_Message_Send_AccountSending"));
		sendAcc.setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
		workpane.add(sendAcc, "cell 0 0, span");
		// add message title caption
		JLabel su = new JLabel(adapterUtil.getLocalString("Channel_EditMsg_Sub"));
		su.setFont(adapterUtil.getGlobalFont("SMALL_TITLE_FONT"));
		workpane.add(su, "cell 0 1");
		// add message title
		String subject = message.getSubject();
		// An empty or null subject shows the localized placeholder. revalidate() applies the same
		// rule.
		if(subject == null || subject.isEmpty())
			subject = adapterUtil.getLocalString("Channel_Msg_NoSubject");
		msgTitle = new JLabel(subject);
		msgTitle.setFont(adapterUtil.getGlobalFont("SMALL_TITLE_FONT"));
		workpane.add(msgTitle, "cell 1 1, span 2");
		// create progressbar
		progressBar = new OProgressBar();
		progressBar.getUIModel().setBackgroundColor(adapterUtil.getGlobalColor("SOFT_BLUE"));
		workpane.add(progressBar, "cell 0 2, w 75%, span 2");
		// add progress bar detail
		progressDetail = new JLabel(" ");
		progressDetail.setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
		workpane.add(progressDetail, "cell 2 2, align right");
		// change to cancel button
		this.getBtnYes().setVisible(false);
		this.getBtnNo().setActionCommand("cancelPoll");
		this.getBtnNo().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The waiting glass pane covers the frame until a CANCELED notify closes it.
				showWaiting(true);
				// cancel the sending
				FixedThreadPool.getInstance().execute(new ChannelExecutor(false) {
					public void work() {
						ChannelProcessor.cancelSend(message);
					}
				});
			}
		});
		// create Waiting View use cancel the Send
		waiting = new OWaiting(adapterUtil.getLocalString("Channel_Message_Send_Canceling"));
		waiting.setVisible(false);
		this.setGlassPane(waiting);
		
		// create success label that show the sending is success
		successLabel = new JLabel(
				adapterUtil.getLocalString("Channel_Message_Send_Success"));
		successLabel.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		successLabel.setIcon(new ImageIcon(adapterUtil
				.getGlobalImage("/basic/dialog/ok.png")));
	}
	
	@Override
	public void revalidate() {
		//update the message title label
		if(this.getWorkpane() != null)
		{
			// Width left for the title is the pane width minus both side insets and the caption.
			// With pane 400, space 5 and caption 40, that gives 400 - 60 - 40 = 300.
			int width = this.getWorkpane().getWidth() - space * 12 - adapterUtil.getStringW(msgTitle.getFont(), adapterUtil.getLocalString("Channel_EditMsg_Sub"));
			if(width>0 && width != msgTitle.getWidth())
			{
				String subject = message.getSubject();
				if(subject == null || subject.isEmpty())
					subject = adapterUtil.getLocalString("Channel_Msg_NoSubject");
				msgTitle.setText(cutLabelString(msgTitle.getFont(), subject, width, 2));
			}
		}
		super.revalidate();
	}

	private void showSuccess() {
		canceled = true;
		this.getBtnNo().setVisible(false);
		this.getBtnYes().setVisible(true);
		this.getWorkpane().removeAll();
		// show the success label instead of the progress
		this.getWorkpane().add(successLabel, "cell 0 1, span");
		this.getWorkpane().revalidate();
		this.getWorkpane().repaint();
	}

	public void refresh(SendNotify notify) {
		// Notifications for other messages are ignored.
		if(!notify.getMsg().getMessageId().equals(message.getMessageId())) return;
		if (notify.getNotifyType() == SendNotify.SUCCESS) {
			// finish the auto check progress bar and success icon
			this.checkAndEnd();
		} else if (notify.getNotifyType() == SendNotify.FAILED) {
			// close when the sending failed
			this.close();
		} else if (notify.getNotifyType() == SendNotify.CANCELED) {
			// close when the sending is canceled
			this.close();
		} else if(notify.getNotifyType() == SendNotify.TRANSPORTING){
			// If msgSize is 0, the division throws ArithmeticException, which is caught here, and
			// the bar and detail stay unchanged.
			try {
				// refresh the sent size
				progressDetail.setText(getShowSize(notify.getSentSize()) + " / " + getShowSize(notify.getMsgSize()));
				// The multiplication happens on long before dividing. 300 of 1200 bytes gives
				// 30000 / 1200 = 25.
				progressBar.setProgress((int) (notify.getSentSize() * 100 / notify.getMsgSize()));
				progressBar.repaint();
			} catch (Exception e) {
			}
		}
	}

	
	@Override
	public void close() {
		// Unregister first, so no queued event refreshes a closed frame.
		ChannelProcessor.removeChannelListener(this);
		super.close();
	}

	/**
	 * finish after a successful sending: close immediately, or fill the
	 * progress bar and show the success label before closing
	 */
	private void checkAndEnd() {
		// Without showSuccess, a successful send closes the frame at once.
		if(!showSuccess)
		{
			this.close();
			return;
		}
		// The timer is created once and reused by later SUCCESS notifications.
		if (timer == null) {
			// Tick 1 after 200 ms fills the bar to 100. Tick 2 shows the success label and
			// switches to 2000 ms. Tick 3, about 2 s later, sees canceled and closes.
			timer = new Timer(200, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// check if the success label was already shown
							if (canceled) {
								close();
								timer.stop();
							} else if (progressBar.getDatamodel().getCount() != 100) {
								progressDetail.setText(" ");
								progressBar.setProgress(100);
								progressBar.repaint();
							} else {
								showSuccess();
								timer.setDelay(2000);
								timer.setInitialDelay(2000);
								timer.restart();
							}
						}
					});
				}
			});
		}
		timer.start();
	}
	public void showWaiting(boolean show){
		this.waiting.setVisible(show);
	}
	/* (non-Javadoc)
	 * @see com.dordenia.app.channel.data.event.ChannelListener#dataChange(com.dordenia.app.channel.data.event.ChannelEvent)
	 */
	public void dataChange(ChannelEvent ce) {
		if (ce.getEventID() == ChannelEvent.MSG_SEND) {
			final SendNotify sendNotify = (SendNotify) ce.getData();
			// refresh() touches Swing components, so it is posted to the event dispatch thread
			// whatever thread sent the event.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					refresh(sendNotify);
				}
			});
			return;
		}
	}

	/**
	 * get the show size by byte
	 * 
	 * @param size the size in bytes
	 * @return the size with a B, K or M unit
	 */
	private String getShowSize(long size) {
		DecimalFormat df = new DecimalFormat("0.0");
		// Under 1024 the size is shown in bytes, so 1536 gives "1.5K".
		if (size < 1024)
			return size + "B";
		else if (size < 1024 * 1024 - 1024 * 10)
			return df.format(size / 1024.0f) + "K";
		else
			return df.format(size / (1024.0f * 1024)) + "M";
	}
	
	/**
	 * use to calculate the string's text when need to cut
	 * 
	 * @param font the font used to measure the text
	 * @param text the text to cut
	 * @param width the maximal width of a row
	 * @param rowCnt the maximal number of rows
	 * @return the html text, cut with "..." when it does not fit
	 */
	public String cutLabelString(Font font, String text, int width, int rowCnt) {
		// get the calculate string
		text = text.replaceAll("<html>", "").replaceAll("</html>", "");
		// The result is always wrapped in html, so the <br/> row breaks take effect.
		StringBuilder builder = new StringBuilder("<html>");
		// loop to the string,get the text in the rowCnt
		int start = 0, len = 0, row = 0;
		boolean hasCut = false;
		// At most rowCnt rows are built. The "..." is added only on the last row.
		while (start + len < text.length() && (row < rowCnt)) {
			row++;
			do {
				len++;
				// Passing the end means the rest of the text fits in this row.
				if (start + len > text.length())
					break;
				// On the last row the measurement includes "...", so the ellipsis still fits
				// within width.
				if (row == rowCnt) {
					if (UIAdapterUtil.getInstance().getStringW(font,
							text.substring(start, start + len) + "...") > width) {
						hasCut = true;
						break;
					}
				}
				if (UIAdapterUtil.getInstance().getStringW(font,
						text.substring(start, start + len)) > width)
					break;
			} while (true);
			// len is the first length that no longer fits, so len - 1 characters are kept.
			builder.append(text.substring(start, start + len - 1));
			if (hasCut)
				builder.append("...");
			builder.append("<br/>");
			start = start + len - 1;
			len = 0;
		}
		// The remainder is appended only when nothing was cut.
		if (!hasCut)
			builder.append(text.substring(start, text.length()));
		builder.append("</html>");
		return builder.toString();
	}
}
