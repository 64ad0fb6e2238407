/*
 * Runs one contact editor window. It answers the save, share, delete and initial-record buttons
 * and the type combo box, and checks and normalizes the edited data before saving. It saves on a
 * pool thread, then refreshes the Swing UI on the event thread. A save goes from actionPerformed
 * to doSave (required-name checks, validation, optional name confirmation), then handleCity
 * (city/district auto-detection, which may prompt), then saveAndRefresh. Its three boolean flags
 * chain closing, sharing or opening the initial record after the save. The controller joins the
 * shared app model as a listener in the constructor and leaves it in doAfterClose, which also
 * removes the editor from the shared cache.
 */
package com.dordenia.app.contacts.main.edit;

import com.dordenia.app.contacts.common.alert.ContactsAlertFactoty;
import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.data.entity.ContactsInitVcard;
import com.dordenia.app.contacts.data.entity.ContactsProperty;
import com.dordenia.app.contacts.data.entity.ContactsVcard;
import com.dordenia.app.contacts.main.model.ContactsAppModel;
import com.dordenia.app.contacts.main.model.ContactsAppModelEvent;
import com.dordenia.app.contacts.main.model.ContactsAppModelListener;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.contacts.main.model.ContactsItem;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.app.contacts.share.comp.controller.ShareController;
import com.dordenia.app.contacts.share.comp.model.ShareResult;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.OContactEditorUtil;
import com.dordenia.app.explorer.widget.basic.model.OContactChannelType;
import com.dordenia.app.explorer.widget.basic.model.OContactInnerBlock;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.mainstruct.MainContentPanel;
import com.dordenia.app.explorer.widget.mainstruct.comp.ComboBoxEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OInitialRecordEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OMultipleEditor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.net.NetWorkManager;
import com.dordenia.framework.user.service.CloudUserManageService;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;

public class ContactsEditorController extends OBaseFrameExecuter implements ActionListener,ItemListener,ContactsAppModelListener {
	/**
	 * Editor model taken from the panel; it holds the saved source object, the current object and
	 * the data-change flag that the close and share checks read.
	 */
	private ContactsEditorModel model;
	private ContactsEditorPanel editorPanel;

	/**
	 * Fetched from the panel on first use and fetched again after a type change rebuilds it. A
	 * stale reference would read results from a discarded area.
	 */
	private MainContentPanel editArea;
	/**
	 * Set through setEditor; it owns every alert and waiting indicator, so it must be set before
	 * any action or close hook runs.
	 */
	private ContactsEditor editor;
	private ShareController shareController;
	/**
	 * Set together with innerBlock by setCallBack; the callback runs only when both are non-null.
	 */
	private OContactEditor.CallBack callBack;

	private OContactInnerBlock innerBlock;
	private ContactsAppModel appModel;


	/**
	 * Registering here must be paired with the removal in doAfterClose, or closed editors keep
	 * receiving app model events.
	 */
	public ContactsEditorController(ContactsEditorPanel editorPanel) {
		this.editorPanel=editorPanel;
		model=editorPanel.getModel();
		appModel = ContactsCacheManager.getAppModel();
		appModel.addContactsAppModelListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Each event handler fetches the edit area the same lazy way.
		if(editArea==null){
			editArea=editorPanel.getEditArea();
		}
		if (e.getActionCommand().equals("SAVE")) {
			doSave(false,false,false);
		}
		if (e.getActionCommand().equals("SHARE")) {
			// Sharing needs stored ids, so a changed form or a record without an id is saved first
			// with thenShare set, and shareCur then runs after the refresh. Otherwise it shares at
			// once.
			if(model.isDataChange() || editArea.isDirtyStrucData()
					 ||  (model.getContact()!=null && model.getContact().getId()==null)
			         || (model.getVcard()!=null && model.getVcard().getId()==null) ){
				doSave(false,true,false);
			}else{
				shareCur();
			}
		}
		if (e.getActionCommand().equals("DELETE")) {
			// Deleting requires a login; without one the login frame is shown and nothing is
			// deleted.
			if(!DordeniaUtil.isLogin()){
				DordeniaUtil.showLoginFrame(editor);
				return;
			}
			doDelete();
		}
		if(e.getActionCommand().equals("SAVE_AND_ADD_INITIALRECORD")){
			// Same unsaved check as for sharing, but the follow-up is the initial record editor.
			if(model.isDataChange() || editArea.isDirtyStrucData()
					||  (model.getContact()!=null && model.getContact().getId()==null)
					|| (model.getVcard()!=null && model.getVcard().getId()==null) ){
				doSave(false,false,true);
			}else{
				createOrEditInitialRecord();
			}
		}
	}

	/**
	 * Joins the non-null parts in order; for example city "A" with district null gives "A", and
	 * both null give "".
	 */
	private String getCityDistrictStr(String city, String district) {
		String ret = "";
		if (city != null) {
			ret += city;
		}
		if (district != null) {
			ret += district;
		}
		return ret;
	}

	/**
	 * 根据地址信息自动识别城市和区县。若识别结果与用户填写的不一致则进行提示，提示时由对话框负责保存。
	 *
	 * @return 是否可以直接保存
	 */
	private boolean handleCity(boolean thenClose,boolean thenShare,boolean thenInitRecord){
		// Stays true unless a confirmation dialog takes over the save.
		boolean ret = true;

		String oldCityDistrict = "";
		// The old value comes from the last saved object: fields for a contact or vcard, parsed
		// structData JSON for an init vcard. A parse failure is logged and leaves the old value
		// empty.
		if (model.getSrcObject() instanceof ContactsContact) {
			ContactsContact contact = (ContactsContact) model.getSrcObject();
			oldCityDistrict = getCityDistrictStr(contact.getCity(), contact.getDistrict());
		} else if (model.getSrcObject() instanceof ContactsVcard) {
			ContactsVcard contact = (ContactsVcard) model.getSrcObject();
			oldCityDistrict = getCityDistrictStr(contact.getCity(), contact.getDistrict());
		} else if(model.getSrcObject() instanceof ContactsInitVcard){
			JSONObject initVcardStructDataJson = null;
			ContactsInitVcard contact = (ContactsInitVcard)model.getSrcObject();
			String structdata = contact.getStructData();
			if(!StringUtils.isEmpty(structdata)){
				try {
					initVcardStructDataJson = new JSONObject(structdata);
				} catch (Exception e) {
					OriLog.getLogger(getClass()).error(OriLog.logStack(e));
				}
			}
			if(initVcardStructDataJson!=null){
				oldCityDistrict = getCityDistrictStr(initVcardStructDataJson.optString("city"),initVcardStructDataJson.optString("district"));
			}
		}

		JSONObject newCityDistrictObj = model.getCityDistrictObj();

		String newCityDistrict = model.getCityDistrictStr(newCityDistrictObj);

		// Returning early keeps the user's city. This happens when it was newly filled, when it
		// was changed, or when it is unchanged and the address and company are unchanged too.
		// Execution continues only when the new city is empty, or equals the old one while the
		// address or company changed.
		if (StringUtils.isEmpty(oldCityDistrict) && !StringUtils.isEmpty(newCityDistrict)) {
			return ret;
		} else if (!StringUtils.isEmpty(oldCityDistrict) && !StringUtils.isEmpty(newCityDistrict)) {
			if (!oldCityDistrict.equals(newCityDistrict)) {// 若地和县用户之前填过但是现在修改了
				return ret;
			} else {
				if (!model.isAddressOrCompanyChanged()) {
					return ret;
				}
			}
		}

		JSONObject extractCityObj = model.extractCity();
		String extractCityDistrict = model.getCityDistrictStr(extractCityObj);
		boolean bCityAlert = false;
		boolean bCityChange = false;
		// For example, new "XY" with extracted "XZ" raises a prompt; new "" with extracted "XZ"
		// replaces the city silently; an empty extraction changes nothing.
		if (!StringUtils.isEmpty(newCityDistrict) && !StringUtils.isEmpty(extractCityDistrict)
				&& !newCityDistrict.equals(extractCityDistrict)) {
			bCityAlert = true;
			bCityChange = true;
		} else if (!StringUtils.isEmpty(extractCityDistrict)) {
			bCityChange = true;
		}

		// Both dialog buttons save, and Yes first swaps in the extracted city. Returning false
		// stops the caller from saving a second time.
		if (bCityAlert) {
			int alertType = 34;// 表示用户填写的城市和所输入的地址识别的不相等了。是否保存所识别的地址。
			String showCityDistrictStr = model.getShowCityDistrictStr(extractCityObj);
			String[] vs = { showCityDistrictStr };
			OConfirmFrame confirmFrame = ContactsAlertFactoty.alert(alertType, editor, vs);
			confirmFrame.getBtnYes().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					confirmFrame.close();
					model.replaceCity(extractCityObj);
					saveAndRefresh(thenClose,thenShare,thenInitRecord);
				}
			});
			confirmFrame.getBtnNo().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					confirmFrame.close();
					saveAndRefresh(thenClose,thenShare,thenInitRecord);
				}
			});
			ret = false;
		}else if(bCityChange){
			model.replaceCity(extractCityObj);
		}
		return ret;
	}

	/**
	 * The flags are passed unchanged down to saveAndRefresh, including through the asynchronous
	 * dialog paths.
	 */
	private void doSave(boolean thenClose,boolean thenShare,boolean thenInitRecord) {
		Map<String, Object> result = editArea.getResult();

		// When the result has a goodsname key, it is the required field and name is not checked. A
		// null or empty value shows an alert and aborts.
		if (result.containsKey("goodsname")) {
			if (result.get("goodsname") == null || result.get("goodsname").toString().isEmpty()) {
				ContactsAlertFactoty.alert(6, editor);
				return;
			}
		} else if (result.containsKey("name")) {
			if (result.get("name") == null || result.get("name").toString().isEmpty()) {
				ContactsAlertFactoty.alert(5, editor);
				return;
			}
		}

		// Component-level validation runs only after the required-name checks; a failure aborts
		// silently here.
		if (!editArea.beforeGetResultInputValidate()) {
			return;
		}

		// The model must receive the edited values before hasContactName and handleCity read them.
		model.setEditedKvs(editArea.getResult(), true);

		// When this confirmation applies, the save happens only from its Yes button, and No
		// discards the attempt. The return keeps the automatic path below from also saving.
		if (model.getContact() != null && model.hasContactName()) {
			int alertType = 8;
			if(model.getContact().getType().equals("1025")){
				alertType = 9;// 企业类型使用单独的提示
			}
			String[] vs = { appModel.getContactEnabledType(model.getContact().getType()).getName() };

			OConfirmFrame confirmFrame = ContactsAlertFactoty.alert(alertType, editor, vs);
			confirmFrame.getBtnYes().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					confirmFrame.close();
					if (handleCity(thenClose,thenShare,thenInitRecord)) {
						saveAndRefresh(thenClose,thenShare,thenInitRecord);
					}

				}
			});
			confirmFrame.getBtnNo().addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					confirmFrame.close();
				}
			});

			return;
		}

		// 除了姓名或公司名称会提示用户，其他的如地址和企业信息就完全自动处理。对用户不可见。
		if (model.getVcard() != null || model.getContact() != null ||model.getInitVcard()!=null) {
			if (handleCity(thenClose,thenShare,thenInitRecord)) {
				saveAndRefresh(thenClose,thenShare,thenInitRecord);
			}
		}
	}

	private void doDelete(){
		// The confirmation text depends on whether a stored vcard is being deleted.
		int alertType=31;
		if(model.getVcard()!=null && model.getVcard().getId()!=null ){
			alertType=32;
		}
		OConfirmFrame confirmFrame=ContactsAlertFactoty.alert(alertType, editor);
		// Yes shows the waiting state and deletes on a pool thread, then clears the dirty state on
		// the event thread before closing. Only a stored contact or vcard is deleted; an unsaved
		// one is simply closed.
		confirmFrame.getBtnYes().addActionListener(e->{
			editor.showWaiting(true);
			FixedThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					String oldId=model.getId();
					if(model.getContact()!=null && model.getContact().getId()!=null){
						ContactsProcessor.delById2(oldId, ContactsContact.class, false,false);
					}else if(model.getVcard()!=null && model.getVcard().getId()!=null ){
						ContactsProcessor.delById2(oldId, ContactsVcard.class, false,false);
					}
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							editArea.clearDirty();
							model.setDataChange(false);
							editor.showWaiting(false);
							editor.closeIgnoreEdit();
						}
					});
				}
			});
			// The dialog closes right away while the deletion continues in the background.
			confirmFrame.close();
		});
		confirmFrame.getBtnNo().addActionListener(e->{
			confirmFrame.close();
		});
		// The bottom tip depends on whether the user may use the recycle bin; without that
		// ability, an extra bottom panel is added.
		boolean canAccessRecycleBin = CloudUserManageService.getInstance()
				.isAccessableAbility("003001001");
		confirmFrame.setBottomTipMsg(OISEditorProcessor.getDeleteBottomTip(canAccessRecycleBin));
		if(!canAccessRecycleBin){
			LayoutUtil.createDeleteBottomPanel(confirmFrame.getPanelBottom());
		}
	}

	/**
	 * handleAnotherName runs on the event thread before the worker starts, so pruned aliases are
	 * part of what saveCur stores.
	 */
	private void saveAndRefresh(boolean thenClose,boolean thenShare,boolean thenInitRecord){
		editor.showWaiting(true);
		handleAnotherName();
		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// The id is captured before saveCur because the cache entry is re-keyed under the
				// id the model reports after saving. Making the saved object the new source object
				// means later city checks compare against the stored values.
				String oldId=model.getId();
				boolean isCreate=model.isCreate();
				model.saveCur();
				ContactsCacheManager.getEditors().remove(oldId);
				ContactsCacheManager.setEditor(model.getId(), editor);
				model.setSrcObject(model.getCurObject());
				// Follow-ups run in a fixed order after the refresh: close, share, initial record.
				// A newly created contact saved with no follow-up gets a prompt whose Yes opens
				// the initial record editor.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						editorPanel.refreshData(true);
						editArea.clearDirty();
						if(model.getTitle()!=null && !model.getTitle().isEmpty()){
							editor.setTitle(model.getTitle());
						}
						editor.showWaiting(false);
						if(thenClose){
							editor.setCloseEnabled(true);
							setDoBeforeCloseEnabled(false);
							editor.close();
						}
						if(thenShare){
							shareCur();
						}
						if(thenInitRecord){
							createOrEditInitialRecord();
						}
						if(isCreate && !thenClose && !thenShare && !thenInitRecord && model.getContact()!=null){
							OConfirmFrame confirm =ContactsAlertFactoty.alert(39, editor);
							confirm.getBtnYes().addActionListener(e->{
								createOrEditInitialRecord();
							});
						}
						// This passes the saved contact back to the embedding component after
						// every save that has a callback.
						if(callBack!=null && innerBlock!=null){
							callBackExecute();
						}
					}
				});
			}
		});
	}

	/**
	 * Without internet access an alert is shown. A current object with no id, or one that is
	 * neither a vcard nor a contact, aborts silently.
	 */
	private void shareCur() {
		if (!NetWorkManager.isInternetReachable()) {
			ContactsAlertFactoty.alert(11, editor);
			return;
		}
		String id="";
		if(model.getCurObject() instanceof ContactsVcard){
			id=((ContactsVcard)model.getCurObject()).getId();
		}
		if(model.getCurObject() instanceof ContactsContact){
			id=((ContactsContact)model.getCurObject()).getId();
		}
		if(id==null || id.isEmpty()){
			return;
		}
		// doShare runs the share on a pool thread. It copies the share model's selected ids into
		// the app model, because appModel.share reads them there, and then reports the result to
		// the controller.
		shareController =  new ShareController(){
			@Override
			protected void doShare(final List<OContactItem> listcontact, final String shareNote,final boolean isDordeniaCloudType,final boolean continueShare) {
				FixedThreadPool.getInstance().execute(new Runnable(){
					@Override
					public void run() {
						appModel.setSelectedVcardIds(getModel().getVcardIds());
						appModel.setSelectedContactIds(getModel().getContactIds());
						ShareResult ret=appModel.share(listcontact, shareNote,isDordeniaCloudType);
						shareController.shareComplete(ret);
					}
				});
			}

		};
		// The share model is seeded with exactly one id of the matching kind.
		if(model.getCurObject() instanceof ContactsVcard){
			List<String> vcardIds=new ArrayList<>();
			vcardIds.add(id);
			shareController.getModel().setVcardIds(vcardIds);
		}
		if(model.getCurObject() instanceof ContactsContact){
			List<String> contactIds=new ArrayList<>();
			contactIds.add(id);
			shareController.getModel().setContactIds(contactIds);
		}
		shareController.setLockingFrame(editor);
		shareController.startShare();
	}

	private void createOrEditInitialRecord(){
		// The cast assumes the edit area contains a "firstsocialrecord" field of that editor type.
		OInitialRecordEditor initEditor=(OInitialRecordEditor)editArea.getCompByFieldname("firstsocialrecord");
		initEditor.createOrEditInitialRecord();
	}

	/**
	 * Closing is allowed when the panel is disabled or neither the edit area nor the model reports
	 * changes.
	 */
	public Boolean canClose() {
		if(!editorPanel.isEnabled()){
			return true;
		}
		if(editArea==null){
			editArea=editorPanel.getEditArea();
		}
		if(!editorPanel.isEnabled()){
			return true;
		}
		if(!editArea.isDirtyStrucData() && !model.isDataChange()){
			return true;
		}
		return false;
	}

	/**
	 * An open share frame is closed first. A clean editor closes directly, with this hook disabled
	 * so the close does not re-enter it. A dirty editor blocks closing and asks. Yes saves with
	 * thenClose, which closes after the refresh, and No closes and discards the changes.
	 */
	public void doBeforeClose(){
		if(!editorPanel.isEnabled()){
			return;
		}
		if(shareController !=null
				&& shareController.getShareFrame()!=null && !shareController.getShareFrame().isClosed()){
			shareController.getShareFrame().close();
		}
		if(editArea==null){
			editArea=editorPanel.getEditArea();
		}
		if(!editorPanel.isEnabled()){
			return;
		}
		if( !editArea.isDirtyStrucData() && !model.isDataChange() ){
			editor.setCloseEnabled(true);
			setDoBeforeCloseEnabled(false);
			editor.close();
		}else{
			editor.setCloseEnabled(false);
			OConfirmFrame confirmFrame =
					ContactsAlertFactoty.alert(
							0, editor);
			confirmFrame.getBtnYes().addActionListener(
					new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							confirmFrame.close();
							doSave(true,false,false);
						}
					});
			confirmFrame.getBtnNo().addActionListener(
					new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent e) {
							confirmFrame.close();
							editor.setCloseEnabled(true);
							setDoBeforeCloseEnabled(false);
							editor.close();
						}

					});
		}
	}

	public void doAfterClose() {
		// The listener is always removed. The cache cleanup runs only if this editor is still
		// registered under the model id.
		appModel.removeContactsAppModelListener(this);
		if(!ContactsCacheManager.getEditors().keySet().contains(model.getId())){
			return ;
		}
		ContactsCacheManager.getEditors().remove(model.getId());
		// When no selectors, editors, app frame or app controller remain, the shared app model is
		// shut down and the whole cache is cleared.
		if (ContactsCacheManager.getSelectors().isEmpty()
				&& ContactsCacheManager.getEditors().isEmpty() && ContactsCacheManager.getAppFrame()==null
				&& ContactsCacheManager.getAppController() == null) {
			ContactsCacheManager.getAppModel().doAfterClose();
			ContactsCacheManager.clear();
			System.gc();
		}
	}

	//如果anothernames中存在跟姓名一样的数据。则去掉。相当于当姓名修改成功后，去掉anothernames中多余的数据
	public void handleAnotherName(){
		// Every alias equal to the title is removed through the iterator, which changes the
		// returned list in place and avoids a concurrent modification error.
		List<String> names = model.getAnothernames();
        String title = model.getTitle();
        if(names!=null && !names.isEmpty()){
        	for (Iterator<String> it = names.iterator(); it.hasNext();) {
				String next = it.next();
				if(title!=null && title.equals(next)){
					it.remove();
				}
			}
        }
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if(editArea==null){
			editArea=editorPanel.getEditArea();
		}
		Object source = e.getSource();
		// Only selections from a combo box editor count; deselect events are ignored. When
		// updateByType reports a change, the panel rebuilds its edit area, so the reference is
		// fetched again.
		if(source instanceof ComboBoxEditor){
	    	int stateChange = e.getStateChange();
	    	if(stateChange==ItemEvent.SELECTED){
	    		  if(model.updateByType(e.getItem().toString(), editArea.getResult())){
	    			  editorPanel.updateType();
	    			  editArea=editorPanel.getEditArea();
	    		  }
	    	}
		}
	}

	/**
	 * Only contacts have reloadable types. When reloadContactTypes returns false, the edit area is
	 * rebuilt and fetched again; otherwise the panel refreshes its type list.
	 */
	public void refreshTypes(){
		if(!editorPanel.isEnabled()){
			return;
		}
		if(model.getContact()==null){
			return;
		}
		if(editArea==null){
			editArea=editorPanel.getEditArea();
		}
		boolean reloadContactTypes = model.reloadContactTypes( editArea.getResult());
		if(!reloadContactTypes){
			editorPanel.updateType();
			editArea=editorPanel.getEditArea();
		}else{
			editorPanel.refreshTypes();
		}

	}

	public void setEditor(ContactsEditor editor) {
		this.editor=editor;
	}

	/**
	 * Both values are needed for callBackExecute; passing null for either turns the callback off.
	 */
	public void setCallBack(OContactEditor.CallBack callBack,OContactInnerBlock innerBlock) {
		this.callBack=callBack;
		this.innerBlock=innerBlock;
	}

	/**
	 * Copies the saved contact into the inner block. The block name falls back to the goods name
	 * when the contact name is null or empty.
	 */
	private void callBackExecute() {
		ContactsContact contact=model.getContact();
		innerBlock.setContact(contact);
		innerBlock.setContactId(contact.getId());
		innerBlock.setName(contact.getName()!=null && !contact.getName().isEmpty()?contact.getName():contact.getGoodsName());
		OContactEditorUtil.setAllTypeAccounts(innerBlock, contact);
		
		// A mail channel whose account is no longer among the contact's emails gets the contact's
		// email address instead; the next check does the same for the dordenia id.
		if(innerBlock.getContactChannelType()!=null
				&& innerBlock.getContactChannelType().equals(OContactChannelType.MAIL) 
				&& !contact.getProperties(ContactsProperty.EMAIL).contains(innerBlock.getContactAccount())){
			innerBlock.setContactAccount(new ContactsItem(contact).getEmailAddr());
		}
		if(innerBlock.getContactChannelType()!=null
				&& innerBlock.getContactChannelType().equals(OContactChannelType.CYDOWCLOUD)
				&& !contact.getProperties(ContactsProperty.CYDOWID).contains(innerBlock.getContactAccount())){
			innerBlock.setContactAccount(new ContactsItem(contact).getDordeniaId());
		}
		// The dordenia id is preferred, then the phone. When both are empty, the account is kept.
		if(innerBlock.getContactChannelType()!=null
				&& innerBlock.getContactChannelType().equals(OContactChannelType.CYDOWCLOUD_OR_MOBILE)){
			ContactsItem contactItem = new ContactsItem(contact);
			if(contactItem.getDordeniaId()!=null && !contactItem.getDordeniaId().isEmpty()){
				innerBlock.setContactAccount(contactItem.getDordeniaId());
			}else if(contactItem.getPhone()!=null && !contactItem.getPhone().isEmpty()){
				innerBlock.setContactAccount(contactItem.getPhone());
			}
		}
		// The callback receives the block only after every account adjustment has been applied.
		callBack.updateBlock(innerBlock);
	}

	public void refreshForLoadDordeniaId(){
		if(callBack!=null && innerBlock!=null){
			callBackExecute();
		}
	}

	@Override
	public void appModelChanged(ContactsAppModelEvent event) {
		// Events may arrive off the event thread, so all work, including the lookup by phone, runs
		// through invokeLater.
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run() {
				int eventID=event.getEventID();

				// This event carries a phone number. Its dordenia id is looked up, and a null
				// result becomes an empty string before the comparisons.
				if (eventID==13){
					String phone=(String)event.getData();
					String cydowid=ContactsProcessor.getDordeniaIdByPhone(phone,false);
					if(cydowid==null) cydowid="";
					boolean refresh=false;
					OMultipleEditor multipleEditor=(OMultipleEditor)editor.getEditorPanel
							().getEditArea().getCompByFieldname("phone");
					// Editors without a phone field ignore the event.
					if(multipleEditor==null) {
						return;
					}
					Map<String, Object> kvs=(Map<String, Object>)multipleEditor.getValue();

					List<Map<String, String>> values=(List<Map<String, String>>)kvs.get("values");
					// A refresh is needed when any entry's lazy value matches the dordenia id for the
					// phone, or its value equals the phone.
					for(Map<String,String> value:values){
						// lazy与该电话对应的cydowid相同，或value与该电话相同时需要刷新
						if((value.get("lazy")!=null&&value.get("lazy").equals(cydowid)) || (value.get("value"
						)!=null&&value.get("value").equals(phone))){
							refresh=true;
							break;
						}
					}
					// Setting the value can mark the editor dirty, so its earlier dirty state is
					// restored afterward. This keeps a background id lookup from looking like a
					// user edit that would trigger the unsaved-changes prompt.
					if(refresh){
						ContactsEditorUtil.moveDordeniaIdToPhone(values,false);
						//直接设置多值编辑器的值，并保持原有的dirty状态
						boolean dirty=multipleEditor.isDirty();
						kvs.put("requestfocus",false);
						multipleEditor.setValue(kvs);
						if(!dirty)
							multipleEditor.clearDirty();
						else
							multipleEditor.setDirty(dirty);
						refreshForLoadDordeniaId();
					}

				}
			}
		});
	}

}
