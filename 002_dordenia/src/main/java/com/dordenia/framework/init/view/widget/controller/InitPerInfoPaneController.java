/*
 * Handles the buttons, combo boxes and text edits of the personal-information pane shown during
 * setup. A province choice reloads the city list, and the user-experience-program commands open a
 * confirm, alert or HTML viewer dialog. The "perinfo_next" command checks the name, copies every
 * form field and the head image into InitCache under "cache_*" keys, and adds a recommended
 * template. That template is found by turning the life and child choices into a template name,
 * waiting for the current PIPS user, then querying user.baseTemplate and resolving its node ids
 * through user.sensestru. It finishes by firing a navigation event.
 */
package com.dordenia.framework.init.view.widget.controller;

import com.dordenia.framework.datastore.service.SQLStorageService;
import com.dordenia.framework.init.model.InitCache;
import com.dordenia.framework.init.view.event.NaviChangeEvent;
import com.dordenia.framework.init.view.widget.InitPerInfoPane;
import com.dordenia.framework.init.widget.model.PercNodeParam;
import com.dordenia.framework.pips.user.PipsUser;
import com.dordenia.framework.pips.user.PipsUserManageService;
import com.dordenia.framework.tool.frame.HtmlViewerFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame.ConfirmType;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.text.Document;

import org.apache.log4j.Logger;

public class InitPerInfoPaneController extends InitBusinessPaneController {
	private Logger logger = OriLog.getLogger(InitPerInfoPaneController.class);
	
	private InitPerInfoPane perInfoPane;
	/**
	 * The component that fired the current action; it is kept in a field so the catch block can
	 * clear the wait cursor it was given.
	 */
	private JComponent cursorOwer;
	public UIAdapterUtil adapterUtil;
	public InitPerInfoPaneController(InitPerInfoPane perInfoPane){
		this.perInfoPane = perInfoPane;
		adapterUtil = UIAdapterUtil.getInstance();
	}
	
	public void actionPerformed(ActionEvent e) {
		try{
			String command = e.getActionCommand();
			// Every action source must be a JComponent; any other source throws here, and the
			// exception goes to the catch block.
			this.cursorOwer = (JComponent)e.getSource();
			cursorOwer.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if(command.equals("province")){
				OComboBox cb = (OComboBox)e.getSource();
				// A null selection throws here; the catch block only logs it and clears the
				// cursor.
				perInfoPane.updateCity(cb.getSelectedItem().toString());
			}else if(command.equals("agree_userimprovement")){
				// The agreement dialog opens only while the checkbox is unticked; if it is already
				// ticked, an alert opens instead.
				if(!perInfoPane.getCheckBoxUserExpeProgram().isSelected()){
					final OConfirmFrame frame = new OConfirmFrame(
							UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
							"",
							UIAdapterUtil.getInstance().getGlobalString("Init_Regist_Tip_AgreeUserExpeProgram"),
							ConfirmType.INFORMATION, new boolean[] { true, false, true });
					frame.getBtnYes().setText(UIAdapterUtil.getInstance().getGlobalString("Init_Regist_Button_AgreeUserExpeProgram"));
					frame.getBtnClose().setText(UIAdapterUtil.getInstance().getGlobalString("Init_Regist_Button_RefuseUserExpeProgram"));
					// The frame's own listener is removed from the Yes button, so pressing Yes
					// runs only the listener below, which ticks the checkbox and closes the frame.
					frame.getBtnYes().removeActionListener(frame);
					frame.getBtnYes().addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							perInfoPane.getCheckBoxUserExpeProgram().setSelected(true);
							frame.close();	
						}
					});
					frame.setLockSystem(true);
					frame.open();
				}else{
					OAlertFrame alert = new OAlertFrame(
							UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
							"",
							UIAdapterUtil.getInstance().getGlobalString("Init_Regist_Tip_ReAgreeUserExpeProgram"), ConfirmType.INFORMATION);
					alert.setLockSystem(true);
					alert.open();
				}
			}else if(command.equals("show_userimprovement")){
				int width = adapterUtil.getGlobalBaseSize("DIALOG_LARGE_WIDTH");
				int height = adapterUtil.getGlobalBaseSize("DIALOG_LARGE_HEIGHT");
				HtmlViewerFrame frame = new HtmlViewerFrame(adapterUtil.getGlobalString("Init_Regist_Label_UserExpeProgram"), width, height,adapterUtil.getGlobalDocument("userplan.html"));
				frame.setLockSystem(true);
				frame.open();
			}else if(command.equals("perinfo_next")){
				// If the name check fails, nothing is cached and no navigation event is fired; the
				// cursor is cleared by hand because this return skips the reset at the end.
				if(!perInfoPane.checkUsername()){
					cursorOwer.setCursor(null);
					return;
				}
				// All fields are written before the event below is fired. If a later step throws,
				// the keys already written stay in the cache.
				InitCache.putDataToCache("cache_fullname", perInfoPane.getFullName());
				InitCache.putDataToCache("cache_email", perInfoPane.getEmail());
				InitCache.putDataToCache("cache_gender", perInfoPane.getGender());
				InitCache.putDataToCache("cache_birthday",perInfoPane.getBirthday());
				InitCache.putDataToCache("cache_calendartype", perInfoPane.getCalendarType());
				InitCache.putDataToCache("cache_province", perInfoPane.getProvince());
				InitCache.putDataToCache("cache_city", perInfoPane.getCity());
				InitCache.putDataToCache("cache_lifestate", perInfoPane.getLifeState());
				InitCache.putDataToCache("cache_maritalstate", perInfoPane.getMaritalState());
				InitCache.putDataToCache("cache_childstate", perInfoPane.getChildState());
				// The head image must be a BufferedImage; any other type throws, and then the
				// remaining keys are not written and no navigation happens.
				byte[] headIcon = OFileTool.imageToBytes((BufferedImage)perInfoPane.getHeadPanel().getImage());
				InitCache.putDataToCache("cache_headicon", headIcon);
				InitCache.putDataToCache("cache_userexpprogram", perInfoPane.getUserExpeProgram());
				//推荐模板参数
				JSONObject selectPt = this.getRecommendTpl();
				InitCache.putDataToCache("cache_pips_template_select", selectPt);
				NaviChangeEvent event = new NaviChangeEvent(10);
				perInfoPane.fireNavigationChanged(event);
			}
			// This runs for every command that returns normally, including unknown commands, so
			// the wait cursor never stays on the source.
			cursorOwer.setCursor(null);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
			if(cursorOwer != null){
				cursorOwer.setCursor(null);
			}
		}
	}
	
	//获取推荐模板参数
	public JSONObject getRecommendTpl(){
		// Each combo value is compared with its localized label. A value that matches no label is
		// kept unchanged and used as part of the template name.
		String life = perInfoPane.getLifeState();
		perInfoPane.getMaritalState();
		String child = perInfoPane.getChildState();
		if(life.equals(adapterUtil.getGlobalString("Init_Regist_Combox_Work"))){
			life = "work";
		}else if(life.equals(adapterUtil.getGlobalString("Init_Regist_Combox_School"))){
			life = "student";
		}else if(life.equals(adapterUtil.getGlobalString("Init_Regist_Combox_Other"))){
			life = "other";
		}
		
		if(child.equals(adapterUtil.getGlobalString("Init_Regist_Combox_NoChildren"))){
			child ="withoutchild";
		}else if(child.equals(adapterUtil.getGlobalString("Init_Regist_Combox_HasChildren"))){
			child ="withchild";
		}
		
		// Example: "Work" with "has children" gives "work" + "withchild" = "workwithchild", which
		// is matched against templateName.
		String tempPtName = life+child;
		PipsUser pipsUser = null;
		int checkCount = 0;
		
		// Wait for the current PIPS user to become available
		while (true) {
			// The loop checks up to 20 times, 500 ms apart, which is about 10 seconds. An
			// exception does not raise checkCount, so it retries without using up an attempt. The
			// query below runs even if no user ever appears.
			if (checkCount >= 20) {
				break;
			}
			try {
				Thread.sleep(500);
				pipsUser = PipsUserManageService.getInstance().getCurrentUser();
				if (null == pipsUser) {
					logger.info("check pips user count : " + checkCount);
					checkCount++;
					continue;
				}
				break;
			} catch (Exception ex) {
				logger.error(ex);
			}
		}
		try{
			// The template name is placed inside the quoted condition. The columns requested as
			// templateName and enableNodeList are read back in lowercase keys.
			JSONObject queryRet = SQLStorageService.getInstance().query(
					"user.baseTemplate", "templateName,enableNodeList,disableNodeList", "templateName='"+tempPtName+"'", "");
			// A return code other than 1 leads to the final return null.
			if(queryRet.getInt("returncode") != 1){
			}else{
				JSONArray array = queryRet.optJSONArray("result");
				if(array.length() <=0) {
					return  null;
				}else{
					JSONObject tplObj = array.optJSONObject(0);
					String enableNodes = tplObj.optString("enablenodelist");
					String disableNodes = tplObj.optString("disablenodelist");
					// The stored bracketed id strings are replaced in the row with lists of
					// PercNodeParam, so the returned object holds lists, not strings.
					tplObj.put("enablenodelist", convertToPercNodeParams(enableNodes,true));
					tplObj.put("disablenodelist", convertToPercNodeParams(disableNodes,false));
					return array.optJSONObject(0);
				}
			}
			}catch(Exception ex){
				// A failure in the query or in the node lookup is logged, and the method returns
				// null.
				logger.error(OriLog.logStack(ex));
			}
		return  null;
	}
	
	private List<PercNodeParam> convertToPercNodeParams(String nodes,boolean enabled)throws Exception{
		List<PercNodeParam> list = new ArrayList<PercNodeParam>();
		// Turn a bracketed id list into an SQL id list. For example, "[3][5][8]" becomes "3,5,8,"
		// and then "3,5,8". An input with no ids gives an empty list.
		String tempNodes = nodes.replace("[", "");
		tempNodes = tempNodes.replace("]", ",");
		// A result of -1 (no comma) or 0 means there are no ids; for example "[]" becomes "," and
		// gives an empty list.
		if(tempNodes.lastIndexOf(",") <= 0){
			return list;
		}
		tempNodes = tempNodes.substring(0,tempNodes.lastIndexOf(","));	
		// Each row found becomes one param carrying the given enabled flag. Ids that are not in
		// the table simply produce no entry.
		JSONObject queryRet = SQLStorageService.getInstance().query(
				"user.sensestru", "nodeId,nodeName", "nodeId in("+tempNodes+")", "");
		// Any return code other than 1 gives an empty list. Query exceptions are thrown on to the
		// caller.
		if(queryRet.getInt("returncode") != 1){
		}else{
			JSONArray array = queryRet.optJSONArray("result");
			if(array.length()<=0){
			}else{
				for(int i=0; i<array.length(); i++){
					PercNodeParam param = new PercNodeParam();
					param.setNodeId(array.optJSONObject(i).optString("nodeid"));
					param.setNodeName(array.optJSONObject(i).optString("nodename"));
					param.setEnabled(enabled);
					list.add(param);
				}
			}
		}
		return list;
	}
	
	@Override
	public void insertUpdate(DocumentEvent e) {
		// Insert, remove and attribute changes are all handled by textChanged.
		textChanged(e.getDocument());
	}
	@Override
	public void removeUpdate(DocumentEvent e) {
		textChanged(e.getDocument());
	}
	@Override
	public void changedUpdate(DocumentEvent e) {
		textChanged(e.getDocument());
	}
	
	public void textChanged(Document doc){
		// The field is found by comparing Document instances. Edits in any other document are
		// ignored.
		if(doc.equals(perInfoPane.getTtfFullName().getInputFiled().getDocument())){
			perInfoPane.checkUsername();
		}else if(doc.equals(perInfoPane.getTtfEmail().getInputFiled().getDocument())){
			perInfoPane.checkEmailWhenInput();
		}
		return;
	}
}
