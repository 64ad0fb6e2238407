/*
 * Dialog that saves a received shared message as a local record, either under the message subject
 * or under a name the user types. The constructor works out the record's node type from the
 * message data and picks the tip texts, createComps builds the radio buttons, rename field and
 * hint, and actionPerformed handles the buttons. On OK it writes the message through the owning
 * new-message frame, updating localPips when one was given and saving a new record otherwise. If
 * the write returns a result and both origin and presrc data are present, it opens a communication
 * room and offers to send a return receipt, then closes both frames.
 */
package com.dordenia.app.timeflow.cloud.newmsg;

import com.dordenia.app.channel.data.entity.DordeniaChannelMessage;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.cloud.util.CloudUtils;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.framework.commu.entity.CommuMessage;
import com.dordenia.framework.commu.entity.CommuMessageContent;
import com.dordenia.framework.commu.service.CommuService;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

/**
 * as above that is named for Group,
 * this is named for Single, although one message is posted by current user.
 * Lets the user save a received message locally under its own name or a new one.
 */
public class ConflictResolveDialogForSingle
	extends ONormalFrame implements ActionListener {

	private JLabel lbTitle;
	private String strTitle;

	private ORadioButton btnSave;
	private ORadioButton btnRename;
	private ButtonGroup btnGroup;

	private OTextField textfieldRename;
	private JLabel lbRename;
	

	private int heightComp;
	private int space;

	private UIAdapterUtil adapter;
	private DordeniaChannelMessage message;
	/**
	 * Starts as the message subject and is replaced by the typed text when the rename path is
	 * taken.
	 */
	private String name;  //rename


	private TimeFlowSingleNewMsgFrame newMsgFrame;
	/**
	 * Existing local card to update; null means the message is saved as a new record.
	 */
	private TimeCard localPips;
	
	/**
	 * @param newMsgFrame
	 * @param message
	 * @param localPips
	 */
	public ConflictResolveDialogForSingle(TimeFlowSingleNewMsgFrame newMsgFrame, DordeniaChannelMessage message, TimeCard localPips) {

		super(null,"TimeFlowFrame",true, new boolean[] { true, true, false });

		this.newMsgFrame = newMsgFrame;
		this.localPips =localPips;
		
		adapter = UIAdapterUtil.getInstance();

		setTitle(adapter.getGlobalString("Global_Title_Alert"));
		// Height is six sevenths of the configured dialog height.
		setSize(adapter.getGlobalBaseSize("DIALOG_ADDCONFLICT_WIDTH"),adapter.getGlobalBaseSize("DIALOG_ADDCONFLICT_HEIGHT")*6/7);
		setFrameIconShowed(false);	
		setIconifiable(false);
		setMaximizable(false);
		
		this.message = message;
		// Node type id is read from the message's data object and selects the record type named in
		// the title.
		String nodeId=message.getBody().optJSONObject("data").optString("type");
		Percnode percnode = OISEditorProcessor.getPercNode("",nodeId, false, false);
		boolean isTodo = CloudUtils.isTodo(nodeId);
		
		// unknown node type: fall back to a default node
		if(percnode==null){
			// To-do and other node types get separate fallback ids, so percnode is looked up again
			// with the fallback.
			nodeId =isTodo?"1138":"1045";
			percnode = OISEditorProcessor.getPercNode("",nodeId, false, false);
		}
		
		String tipType = percnode.getDispName();
		String tip=null;
		
		lbRename = new JLabel();
		// The second entry of the node's full path decides which tip and remark texts are shown.
		if( ((String)percnode.getFullPathList().get(1)).contains("2003")){ // commemorate tree
			lbRename.setText(adapter.getLocalString("ConflictResolveDialog_Commemorate_Tip_Remark"));
			tip = adapter.getLocalString("ConflictResolveDialog_Commemorate_Tip_Name");
		}else{
			 // todo record
			lbRename.setText(adapter.getLocalString("ConflictResolveDialog_ToDo_Tip_Remark"));
			tip = adapter.getLocalString("ConflictResolveDialog_ToDo_Tip_Name");
		}
		
		name= message.getSubject();//default name:the name of one message.
		
		// tip is a format string whose placeholder receives the node's display name.
		strTitle = String.format(tip, tipType);
		
		createComps();
	}

	private void createComps(){

		heightComp = adapter.getGlobalBaseSize("COMP_HEIGHT");
		space = adapter.getGlobalBaseSize("SPACING");

		JPanel workpane = getWorkpane();
		// Five rows separated by two spacing units each; the last row grows and aligns its content
		// to the bottom.
		workpane.setLayout(new MigLayout("insets " + space * 4, "grow", "[]" + space * 2 + "[]" + space * 2 + "[]" + space * 2 + "[]" + space * 2 + "[grow, bottom]" + space));

		lbTitle = new JLabel(strTitle);
		lbTitle.setFont(adapter.getGlobalFont("BODY_FONT"));		
		workpane.add(lbTitle, "span");

		btnSave = new ORadioButton(adapter.getLocalString("ConflictResolveDialog_Checkbox_Save"));
		btnSave.addActionListener(this);
		btnSave.setSelected(true);
		
		workpane.add(btnSave, "span");
		btnRename = new ORadioButton();

		btnRename.setText(adapter.getLocalString("ConflictResolveDialog_Checkbox_ReName"));
		btnRename.addActionListener(this);
		workpane.add(btnRename, "span");

	
		btnGroup = new ButtonGroup();
		btnGroup.add(btnSave);
		btnGroup.add(btnRename);


		textfieldRename = new OTextField();
		// Prefilled with the subject plus an underscore, so accepting the rename path unchanged
		// gives a name that differs from the subject.
		textfieldRename.setText(name +"_");
		// indent the text field to line up with the radio button text
		int iconWidth = btnRename.getIcon().getIconWidth()+space;
		workpane.add(textfieldRename, "span, h " + heightComp + "!, growx, gapleft "+iconWidth+", gapright "+iconWidth+"" );
		lbRename.setFont(adapter.getGlobalFont("SMALL_FONT"));
		lbRename.setForeground(UIAdapterUtil.getInstance().getGlobalColor("TEXT_TIP_COLOR"));			
		workpane.add(lbRename, "span");

		getBtnYes().addActionListener(this);		
		getBtnNo().addActionListener(this);
		
		// Save starts selected, so the rename field stays hidden until the rename button is
		// picked.
		btnRename.setSelected(false);
		setRenameCpmsVisible(false);
		
		// A one-shot 100 ms timer requests focus for the rename field after a short delay, once
		// the dialog has had time to appear.
		Timer timer= new Timer(100, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				textfieldRename.requestFocus();
			}
		});
		timer.setRepeats(false);
		timer.start();
		
	}


	public void actionPerformed(ActionEvent e) {
		// Radio buttons only toggle the rename field, OK performs the save, and Cancel just closes
		// the dialog.
		if(e.getSource().equals(btnSave)) {
			setRenameCpmsVisible(false);
		} else if (e.getSource().equals(btnRename)) {			
			setRenameCpmsVisible(true);		
			textfieldRename.requestFocusInWindow();
		}else if(e.getSource().equals(getBtnYes())) {			
			
			// Save path keeps the message subject as the name and runs no conflict check.
			if (btnSave.isSelected()){
				
				name = message.getSubject();
				
				String  isid =null;
				if(localPips!=null){
					// Any non-empty returned string is treated as a successful write.
					isid=newMsgFrame.updCurMsgToLocal(message, name,localPips);
				}else{
					isid=newMsgFrame.saveCurMsgToLocal(message, name);
				}
				if(isid!=null && !isid.isEmpty()){
					//create commu room
					JSONObject origin=message.getBody().optJSONObject("data").optJSONObject("origin");
					JSONObject presrc=message.getBody().optJSONObject("data").optJSONObject("presrc");
					
					// Room creation and the receipt offer both need origin and presrc in the
					// message data; without them the dialog just closes.
					if(origin!=null&&presrc!=null){
						CloudUtils.tryCreateCommuRoom(message, origin, presrc,name);						
						showReturnReceiptConfirm(TimeFlowCacheManager.getAppFrame(), message,localPips);
					}
				}
				
				// Both frames close whether or not the write succeeded, and the references are
				// cleared afterwards.
				if(newMsgFrame!=null)newMsgFrame.close();
				close();
				newMsgFrame = null;
				message = null;

			} 
			
			// Only one radio button in the group can be selected, so at most one of the two
			// branches runs per click.
			if(btnRename.isSelected()){
				
				name = textfieldRename.getText();
				// Blank names are rejected with an alert, and the dialog stays open for another
				// try.
				if(name == null||name.trim().isEmpty()) {
					showAlertFrame(adapter.getLocalString("TimeFlow_Cloud_CloudInfo_Tip_Conflict_Null"));
					return;
				}
				
				//detectConflict
				boolean conflict = false;
				String nodeId=message.getBody().optJSONObject("data").optString("type");
				
				// When updating, the check uses the first parent id of the existing card's node
				// and also passes the card's isid; a new record is checked against the message's
				// node type.
				if(localPips!=null){ //modify
					InfoSnippet info =OISEditorProcessor.getInfoSnippet(localPips.getIsid(), localPips.getTpid(), false);
					Percnode pcnode = OISEditorProcessor.getPercNode("", info.getNodeid(), false, false);
					List<String> idList =pcnode.getParentIdList();
					String type = idList.get(0);
					conflict = CloudUtils.detectConflict(name,type,localPips.getIsid());
					
				}else{ //save
					conflict = CloudUtils.detectConflict(name,nodeId);
				}
				
				
				// A name clash keeps the dialog open so the user can enter another name.
				if(conflict) {
					showAlertFrame(adapter.getLocalString("TimeFlow_Cloud_NewMsg_ConflictFrame_Tip_Exist"));
					return;
				}

				
				String  isid =null;
				if(localPips!=null){
					isid=newMsgFrame.updCurMsgToLocal(message, name,localPips);
				}else{
					isid=newMsgFrame.saveCurMsgToLocal(message, name);
				}
				
				if(isid!=null && !isid.isEmpty()){
					//create commu room
					JSONObject origin=message.getBody().optJSONObject("data").optJSONObject("origin");
					JSONObject presrc=message.getBody().optJSONObject("data").optJSONObject("presrc");
					if(origin!=null&&presrc!=null){
						CloudUtils.tryCreateCommuRoom(message, origin, presrc,name);
						showReturnReceiptConfirm(TimeFlowCacheManager.getAppFrame(), message,localPips);
					}
				}else{
					// Unlike the save path, a failed write here is logged, but the frames are
					// still closed below.
					OriLog.getLogger(ConflictResolveDialogForSingle.class).error("newMsg do save to local fail!"); 
				}
				if(newMsgFrame!=null)newMsgFrame.close();				
				newMsgFrame = null;
				message = null;
				
				close();
			}
			
		}else if(e.getSource().equals(getBtnNo())) {
			close();
			
		}
	}
		
	/**
	 * showReturnReceiptConfirm
	 * Asks whether a return receipt should be sent to the sender of the message.
	 * @param frame
	 * @param message
	 * @param localPips
	 */
	private void showReturnReceiptConfirm(OBaseFrame frame, final DordeniaChannelMessage message, TimeCard localPips) {
		String alertMsg = adapter.getLocalString("TimeFlow_ReturnReceipt_Confirm");
		final OConfirmFrame confirmFrame = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"),
				"TimeFlowFrame", alertMsg, OConfirmFrame.ConfirmType.OK, new boolean[] { true, true, false });
		
		// Only the yes button is wired below; its handler builds and sends the receipt.
		confirmFrame.getBtnYes().setText(adapter.getLocalString("TimeFlow_ReturnReceipt_BtnYes"));
		confirmFrame.getBtnNo().setText(adapter.getLocalString("TimeFlow_ReturnReceipt_BtnNo"));
		
		confirmFrame.open();
		confirmFrame.lockFrame(frame);		
		confirmFrame.getBtnYes().addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				JSONObject origin=message.getBody().optJSONObject("data").optJSONObject("origin");
				CommuMessage receiptMessage =new CommuMessage();
				// Receipt is a plain-text message with business type 4 and visit type 2, addressed
				// to the original sender.
				receiptMessage.setBsnType(4);
				receiptMessage.setDataType("text/plain");
				
				CommuMessageContent content = new CommuMessageContent();
				
				JSONObject data = new JSONObject();
				try {
					// Body is a JSON object whose data field holds the localized receipt text.
					data.put("data", adapter.getLocalString("TimeFlow_ReturnReceipt_Content"));
				} catch (JSONException ex) {
					log.error(OriLog.logStack(ex));
				}
				content.setBody(data);
				
				receiptMessage.setContent(content);
				receiptMessage.setReceivers(message.getSenderId());
				receiptMessage.setVisitType(2);
				
				String userId = origin.optString("userid");
				String dataId = message.getBody().optJSONObject("data").optString("id");

				if(dataId!=null&&userId!=null){
					// Subject id joins the origin user id and the message data id with an
					// underscore; e.g. userid "u1" and id "42" give "u1_42".
					receiptMessage.setSubjectId(userId + "_"+ dataId);
				
					CommuService.getInstance().sendMessage(receiptMessage);
				}
				// The confirm frame closes after the yes click, whether or not a message was sent.
				confirmFrame.close();
				
			}
		});

	}

	private void showAlertFrame(String msg) {
		OAlertFrame alertdialog = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), "TimeFlowFrame", msg,
				OConfirmFrame.ConfirmType.WARN) {
		};
		alertdialog.open();
		alertdialog.lockFrame(this);
	}

	/**
	 * Only the text field is toggled; the remark label below it stays visible.
	 */
	private void setRenameCpmsVisible(boolean aFlag) {
		textfieldRename.setVisible(aFlag);		
	}

	
	
}
