/*
 * Builds the scrollable body of the share-message frame. The top row shows a from label, the
 * sender name, an add-contact button and the receive time. Below it are an info card for the
 * shared content and an optional note box. showNewMessage refills every part from one TransMessage
 * and replaces the card each time. The Handler opens a contacts editor for the sender and hides
 * the add button once a saved contact carries the sender's id. The Scrollable methods keep the
 * width tied to the viewport, and the height fills the viewport when the content is shorter than
 * it.
 */
package com.dordenia.app.explorer.share;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.model.OContactInnerBlock;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.social.entity.SocialUser;
import com.dordenia.framework.social.service.SocialNetService;
import com.dordenia.framework.transmit.entity.TransMessage;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.bsn.CommentBox;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.tool.html.comp.JButtonNoFocus;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.BoundSize;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.ComponentWrapper;
import net.miginfocom.layout.LC;
import net.miginfocom.layout.LayoutCallback;
import net.miginfocom.layout.UnitValue;
import net.miginfocom.swing.MigLayout;

/**
 * 共享消息面板
 */
public class ShareNewMsgPane extends JPanel implements Scrollable {

	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	/**
	 * Read once at construction and used for the insets, gaps, name-width limit and the default
	 * block increment.
	 */
	private int space = adapterUtil.getGlobalBaseSize("SPACING");

	/**
	 * 当前显示的消息
	 */
	private TransMessage curMessage;

	
	/**
	 * 来自
	 */
	private JLabel fromLabel;
	/**
	 * 消息发送时间
	 */
	private JLabel msgTime;
	/**
	 * 来自
	 */
	private JLabel from;
	
	private JButtonNoFocus addContacts;
	/**
	 * 备注面板
	 */
	private CommentBox noteArea;
	/**
	 * 内容面板
	 */
	private JComponent cardPane;
	/**
	 * 消息时间格式
	 */
	private SimpleDateFormat msgDateFormat;

	/**
	 * One Handler serves the add-contact button, and its callback reads curMessage when it fires.
	 */
	private Handler handler;
	
	public ShareNewMsgPane() {

		this.setBackground(adapterUtil.getLocalColor("CLOUD_MSG_BG"));
		
		// The format pattern comes from a localized string, so the time layout follows the
		// resources.
		this.msgDateFormat = new SimpleDateFormat(adapterUtil.getLocalString("Share_NewMsgFrame_Msg_TimeFormat"));
		
		this.handler = new Handler();
		
		createComps();
	}
	
	private void createComps(){
		
		//来自
		fromLabel = new JLabel("");
		fromLabel.setFont(adapterUtil.getLocalFont("MSG_DESC_SMALL"));

		from = new JLabel();
		from.setFont(adapterUtil.getLocalFont("MSG_FONT_MIDDLE"));
		from.setForeground(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		addContacts = new JButtonNoFocus();
		addContacts.setIcon(new ImageIcon(adapterUtil.getLocalImage("/explorer/share/add_contacts.png")));
		addContacts.setActionCommand("add_contact");	
		addContacts.addActionListener(handler);
		addContacts.setBorder(null);
		addContacts.setText(null);	
		
		//消息发送时间
		msgTime = new JLabel();
		msgTime.setFont(adapterUtil.getLocalFont("MSG_DESC_SMALL"));
		//备注
		noteArea = new CommentBox();
		
		//添加一个回调,限制发送人名称的最大宽度
		MigLayout migLayout = new MigLayout(new LC().fillX().insets(space*3+""), new AC().fill(3).grow(1.0f,2), new AC().gap(space*2+""));
		migLayout.addLayoutCallback(new LayoutCallback() {

            @Override
            public BoundSize[] getSize(ComponentWrapper cw) {
                Object component = cw.getComponent();
                if (component.equals(from)) {
                    // Caps the sender name so the top row fits the panel width. For example, with
                    // width 600, space 5, from label 40, time 120 and button 20, maxW = 600 - 45 -
                    // 40 - 120 - 20 = 375.
                    int maxW = getWidth() - space*9 - fromLabel.getPreferredSize().width - msgTime.getPreferredSize().width - addContacts.getPreferredSize().width; 
                    return new BoundSize[]{ 
                    		new BoundSize(new UnitValue(from.getMinimumSize().width),new UnitValue(from.getPreferredSize().width),new UnitValue(maxW),null),
                    		new BoundSize(new UnitValue(from.getPreferredSize().height),new UnitValue(from.getPreferredSize().height),new UnitValue(from.getPreferredSize().height),null)};
                }
                return super.getSize(cw);
            }

        }); 
		this.setLayout(migLayout);
		this.add(fromLabel, new CC().cell(0, 0));
		this.add(from, new CC().cell(1, 0));
		this.add(addContacts, new CC().cell(2, 0).gapLeft(space+""));
		// Row 1 stays empty here; showNewMessage places the info card there, between the top row
		// and the note in row 2.
		this.add(msgTime, new CC().cell(3, 0).alignX("right").gapRight(5*space+""));
		//备注
		this.add(noteArea, new CC().cell(0, 2).spanX().growX().gapTop(10*space+""));
	}
	
	/**
	 * 显示一条收到的共享消息
	 * @param message
	 */
	public void showNewMessage(final TransMessage message){
		
		this.curMessage = message;
		
		
		fromLabel.setText(adapterUtil.getLocalString("Share_NewMsgFrame_InfoFrom"));

		// The sender object is a JSON map keyed by sender id. A missing entry shows an empty name
		// instead of failing.
		from.setText(this.curMessage.getSender().optString(this.curMessage.getSenderId(), ""));
		
		// The add button appears only when no contact is found for the sender id.
		if(!isContactsExist(this.curMessage.getSenderId())) {
			addContacts.setVisible(true);
		}else {
			addContacts.setVisible(false);
		}
		
		if(this.curMessage.getReceiveTime() != null){
			msgTime.setText(this.msgDateFormat.format(this.curMessage.getReceiveTime()));
		}else{
			msgTime.setText("");
		}
		//3.2获取头像
		BufferedImage avatar = null;
		SocialUser user = SocialNetService.getInstance().getUserFromLocalByUserId( this.curMessage.getSenderId() );
		if ( user !=  null  && user.getAvatar() != null ){
			try {
				avatar = ImageIO.read( new ByteArrayInputStream( user.getAvatar()) );
			} catch (IOException ex) {
				OriLog.getLogger(ShareNewMsgPane.class).error(OriLog.logStack(ex));
			}
		}
		if ( avatar == null){
			avatar = (BufferedImage)adapterUtil.getGlobalImage("basic/head/head.png");
		}
		
		// 当备注不为空时
		if( this.curMessage.getDescription() != null && !this.curMessage.getDescription().trim().isEmpty()){
			this.noteArea.setValue(this.curMessage.getSender().optString(this.curMessage.getSenderId(), "") , user , this.curMessage.getDescription() );
			this.noteArea.setVisible( true );
		} else {
			this.noteArea.setVisible( false );
		}
		// The old card is always removed, so a card that fails to load below leaves row 1 empty
		// rather than showing the previous message.
		if( this.cardPane != null ){
			this.remove( this.cardPane );
		}
		
		InfoCardPane infoCardPane = new InfoCardPane();
		try{
			infoCardPane.showData(message);
		}catch(Exception ex){
			OriLog.getLogger(ShareNewMsgPane.class).error(OriLog.logStack(ex));
			this.cardPane = null;
			this.revalidate();
			this.repaint();
			return;
		}
		this.cardPane = infoCardPane;
		// The trailing "!" makes the card's width and height fixed at the image size reported by
		// InfoCardPane.
		this.add(this.cardPane, new CC().cell(0, 1).spanX().alignX("center").width(infoCardPane.getImageWidth() + "!").height(infoCardPane.getImageHeight() + "!").gapTop(10*space+""));
		
		this.revalidate();
		this.repaint();
	}
	
	
	/**
	 * Returns true when at least one contact is found for the key; a null or empty lookup result
	 * means false.
	 */
	private boolean isContactsExist(final String key) {
		List<ContactsContact> contacts = OISEditorProcessor.getContactsByCydowid(key);
		if(contacts != null && !contacts.isEmpty()) {
			return true;
		}
		return false;
	}
	
	/**
	 * 获取当前显示的消息
	 * @return
	 */
	public TransMessage getCurMessage() {
		return curMessage;
	}
	
	
	
	//===================回调======================
	
	class Handler implements ActionListener{

		@Override
		public void actionPerformed(ActionEvent e) {
			String cmd = e.getActionCommand() ;
			if( "add_contact".equals(cmd) ){
				// addItems is left empty. updateBlock hides the add button only when the saved
				// block has a contact id and that contact's CYDOWID properties include the current
				// sender.
				OContactEditor.CallBack callback = new OContactEditor.CallBack() {
					public void addItems(List<OContactItem> items) {
						
					}
					
					public void updateBlock(OContactInnerBlock block) {
						if( block.getContactId() != null){
							ContactsContact contact = block.getContact();
							List<String> list = contact.getProperties( ContactsProperty.CYDOWID );
							if( list.contains( curMessage.getSenderId() )){
								// The hide is posted to the event queue, so the button change runs
								// on the Swing thread whatever thread calls the editor back.
								SwingUtilities.invokeLater( new Runnable() {
									@Override
									public void run() {
										ShareNewMsgPane.this.addContacts.setVisible(false);
									}
								});
							}
						}
					}
				};
				// A locally known user supplies the avatar. Otherwise an empty user is used, and
				// in both cases the name and id are overwritten from the message.
				SocialUser socialUser = SocialNetService.getInstance().getUserFromLocalByUserId( curMessage.getSenderId() );
				if( socialUser == null ){
					socialUser = new SocialUser();
				}
				socialUser.setFullName( curMessage.getSender().optString(curMessage.getSenderId(), "") );
				socialUser.setUserId(curMessage.getSenderId());
				Map<String,Object> obj = new HashMap<>();
				ContactsContact contact =new ContactsContact();
				contact.setName(socialUser.getFullName());
				contact.setHeadPortrait( socialUser.getAvatar() );
				contact.getProperties().add(new ContactsProperty(null, ContactsProperty.CYDOWID, socialUser.getUserId()));

				obj.put("data" , contact);
				obj.put("callback" , callback);
				obj.put("lockFrame" , FrameUtil.getParentFrame(ShareNewMsgPane.this) );
				obj.put("showInApp" , false);
				// The map's keys are what the contacts editor action receives: the prefilled
				// contact, the callback, the frame to lock, and showInApp false.
				OAppManager.getInstance().execAction("OriContacts", "openContactsEditor", new Object[] {obj}, false);
			}
		}
		
	}

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return this.getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		// One unit is a tenth of the visible extent, so a 300-pixel-high view scrolls 30 pixels
		// per step.
		switch (orientation) {
	        case SwingConstants.HORIZONTAL:
	            return visibleRect.width / 10;
	        case SwingConstants.VERTICAL:
	            return visibleRect.height / 10;
	        default:
	            return 10;
	    }
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		switch (orientation) {
        case SwingConstants.HORIZONTAL:
            return visibleRect.width;
        case SwingConstants.VERTICAL:
            return visibleRect.height;
        default:
            return space;
		}
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		//宽度始终跟随视口,不出现横向滚动
		return true;
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		// The panel stretches to the viewport height only when the viewport is taller than the
		// content; otherwise it keeps its preferred height and the vertical bar scrolls it.
		if (getParent() instanceof JViewport) {
			return ((JViewport)getParent()).getHeight() > this.getPreferredSize().height;
		}
		return false;
	}
}
