/*
 * Turns mouse, keyboard, scroll, focus and menu-selection events on a contact editor view into
 * changes to its model. The model holds an ordered list of inner blocks (one per entered contact),
 * a caret position and scroll offsets. Handlers hit-test the event point in content coordinates
 * and then edit either the block list or the text of the block in EDITING mode. After that they
 * call updatePositions to relayout, place the caret, repaint and fire a typed change event. The
 * controller also receives its own change events: an edit event queries the view's data loaders
 * and shows a suggestion menu, and a pick from that menu comes back through itemValueChanged.
 * Creating, merging and selecting contacts is handed to the contacts application through the app
 * manager, with callbacks that write the result back into a block.
 */
package com.dordenia.app.explorer.widget.basic.controller;

import com.dordenia.app.contacts.data.entity.ContactsContact;
import com.dordenia.app.contacts.event.ContactsEvent;
import com.dordenia.app.contacts.event.ContactsListener;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.basic.OContactEditor;
import com.dordenia.app.explorer.widget.basic.OContactEditorUtil;
import com.dordenia.app.explorer.widget.basic.OItemsShowMenu;
import com.dordenia.app.explorer.widget.basic.contact.ChooseAddContactWayFrame;
import com.dordenia.app.explorer.widget.basic.contact.ChooseMergeContactFrame;
import com.dordenia.app.explorer.widget.basic.contact.SelectorCallBack;
import com.dordenia.app.explorer.widget.basic.event.OContactEditorChangeEvent;
import com.dordenia.app.explorer.widget.basic.event.OContactEditorChangeListener;
import com.dordenia.app.explorer.widget.basic.model.OContactChannelType;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorMode;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorModel;
import com.dordenia.app.explorer.widget.basic.model.OContactEditorScrollType;
import com.dordenia.app.explorer.widget.basic.model.OContactInnerBlock;
import com.dordenia.app.explorer.widget.basic.model.OContactItem;
import com.dordenia.app.explorer.widget.basic.model.OContactType;
import com.dordenia.app.explorer.widget.basic.model.OItemsShowMenuData;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.ItemSelectionEvent;
import com.dordenia.framework.widget.basic.event.ItemSelectionListener;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.StringUtils;

/**
 * Keeps no editing state of its own. The caret, blocks and scroll offsets all live in the shared
 * model, which the view also paints from, so every handler must relayout through the model before
 * reading block rectangles.
 */
public class OContactEditorController implements AdjustmentListener, ChangeListener, MouseListener, KeyListener,
		MouseMotionListener, MouseWheelListener, ActionListener, FocusListener, ItemSelectionListener,
		OContactEditorChangeListener, ContactsListener {
	private OContactEditorModel model;
	private OContactEditor view;
	/**
	 * Static, so it is shared by every controller instance. It is keyed by "group" or by a channel
	 * type's type string, filled on first use in contactEditorChanged, and never cleared.
	 */
	private static Map<String, Image> imageCache = new HashMap<String, Image>();

	public OContactEditorController(OContactEditor view, OContactEditorModel model) {
		this.view = view;
		this.model = model;
		// Font metrics go into the model first because every width and caret calculation below
		// measures text with model.getFm(). Caret blinking is started only for editable editors.
		this.model.setFm(this.view.getFontMetrics(this.model.getFont()));
		if (model.isCanEdit())
			view.getUI().startDrawCaretThread();
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		// The single scrollbar drives either the horizontal or the vertical offset, depending on
		// the editor's scroll type.
		if (model.getContactEditorScrollType() == OContactEditorScrollType.SCROLL_X)
			model.setScrollX(e.getValue());
		else
			model.setScrollY(e.getValue());
		view.repaint();
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// The scrollbar range is rebuilt from the model before repainting, so it matches the
		// current content size.
		view.resetScrollBar();
		view.repaint();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// A disabled editor ignores presses. Taking focus first makes the following key events go
		// to the view.
		if (!view.isEnabled())
			return;
		view.requestFocus();
		procMousePressed(e);
		view.repaint();
	}

	/**
	 * 处理鼠标点击相关行为
	 * 
	 * @param e
	 *            鼠标事件
	 */
	public void procMousePressed(MouseEvent e) {
		// Converts the view point to content coordinates by adding the horizontal view offset and
		// the vertical scroll. Every guess* hit test below takes content coordinates, and anything
		// shown back in the view subtracts the same offsets.
		Point pt = e.getPoint();
		pt.translate(model.getMviewX(), model.getScrollY());
		int x = pt.x;
		int y = pt.y;
		// Hit tests run in a fixed order: plus icon, then account-switch image, then caret
		// placement. The first two come before the edit check, so a read-only editor can still
		// open contact dialogs and switch accounts.
		OContactInnerBlock clickPlusObj = model.guessSuitableCaretPosPlus(x, y);
		if (clickPlusObj != null) {
			// For a block already tied to a contact, the contacts editor gets a clone, so the live
			// block changes only through the callback. The callback applies the edited block only
			// while the editor is editable.
			if (clickPlusObj.isRelationContact()) {
				OContactEditor.CallBack callback = new OContactEditor.CallBack() {

					@Override
					public void updateBlock(OContactInnerBlock block) {
						if (model.isCanEdit()) {
							view.updateContactInnerBlock(block);
						}
					}

					@Override
					public void addItems(List<OContactItem> items) {
					}

				};
				Map<String, Object> obj = new HashMap<String, Object>();
				obj.put("data", clickPlusObj.clone());
				obj.put("callback", callback);
				obj.put("showInApp", false);
				obj.put("showInWindow", FrameUtil.getParentFrame(view).isShowInWindow());
				OAppManager.getInstance().execAction("OriContacts", "openContactsEditor", new Object[] { obj }, false);
			} else {
				// For an untied block, offers ways to create a contact from its trimmed text. The
				// merge option is enabled only when some existing contact matches that text by
				// name or by another name.
				OBaseFrame parentFrame = FrameUtil.getParentFrame(view);
				String editText = model.getEditText(clickPlusObj).trim();
				List<ContactsContact> lookContacts = OISEditorProcessor.getContactsByNameOrAnotherName(editText);
				boolean hasMerge = true;
				if (lookContacts == null || lookContacts.isEmpty()) {
					hasMerge = false;
				}
				ChooseAddContactWayFrame chooseFrame = new ChooseAddContactWayFrame(parentFrame.getFrameClass(),
						hasMerge);
				// Dispatches on the command string of the chosen option, and an unknown command
				// only closes the dialog. The trimmed text and lookup list are captured from
				// before the dialog opened.
				chooseFrame.getBtnYes().addActionListener(ace -> {
					chooseFrame.close();
					String command = chooseFrame.getSelectedData().toString();
					if (command.equals("newContact")) {
						addContact(clickPlusObj.clone());
					} else if (command.equals("mergeSameNameContact")) {
						mergeSameNameContact(editText, clickPlusObj, lookContacts);
					} else if (command.equals("addToExistContact")) {
						addToExistContact(editText, clickPlusObj, parentFrame);
					}
				});
				chooseFrame.getBtnNo().addActionListener(ace -> {
					chooseFrame.close();
				});
				// The dialog follows the parent frame's window mode and locks the parent frame
				// while it is open.
				if (parentFrame.isShowInWindow()) {
					chooseFrame.setShowInWindow(true);
				}
				chooseFrame.open();
				chooseFrame.lockFrame(parentFrame);
			}
			return;
		}
		OContactInnerBlock guessSwitchAccountImg = model.guessSwitchAccountImg(x, y);
		if (guessSwitchAccountImg != null) {
			OItemsShowMenu menuSwitch = view.getMenuSwitch();
			OContactChannelType contactChannelType = guessSwitchAccountImg.getContactChannelType();
			// A block without a channel type falls back to mail when the model shows email by
			// default. In any other case the accounts map is looked up with the block's channel
			// type as it is.
			if (contactChannelType == null && model.isEmailDefalutShow()) {
				contactChannelType = OContactChannelType.MAIL;
			}
			List<String> accounts = guessSwitchAccountImg.getAccounts().get(contactChannelType);
			List<OItemsShowMenuData> showDatas = new ArrayList<OItemsShowMenuData>();
			OItemsShowMenuData curData = null;
			// Builds one menu entry per account of that channel, each with the channel icon and
			// display text, and keeps the raw account as real text. The entry equal to the block's
			// current account becomes the current item; if none matches, no item is current.
			for (int i = 0; i < accounts.size(); i++) {
				String account = accounts.get(i);
				Image imageByChannelType = null;
				if (guessSwitchAccountImg.getContactChannelType() != null) {
					imageByChannelType = OContactEditorUtil.getImageByChannelType(guessSwitchAccountImg
							.getContactChannelType());
				} else if (model.isEmailDefalutShow()) {
					imageByChannelType = OContactEditorUtil.getImageByChannelType(OContactChannelType.MAIL);
				}
				OItemsShowMenuData data = new OItemsShowMenuData(guessSwitchAccountImg, imageByChannelType,
						model.getSwitchMenuShowText(guessSwitchAccountImg, account));
				data.setRealText(account);
				showDatas.add(data);
				if (account.equals(guessSwitchAccountImg.getContactAccount())) {
					curData = data;
				}
			}
			menuSwitch.setDataList(showDatas);
			menuSwitch.setCurItem(curData);
			// The position goes back to view coordinates by subtracting mviewX and scrollY, and
			// sits just below the block's bottom edge.
			menuSwitch
					.show(view, x - model.getMviewX() - guessSwitchAccountImg.getBlockRect().width
							+ model.getImageEditContact().getWidth(null) + 10, guessSwitchAccountImg.getBlockRect().y
							+ guessSwitchAccountImg.getBlockRect().height - model.getScrollY());
			return;
		}
		// Everything after this point only moves the caret, and only in editable mode.
		if (!model.isCanEdit())
			return;
		// A click on a block's image leaves the caret where it was.
		OContactInnerBlock clickImgObj = model.guessSuitableCaretPosImg(x, y);
		if (clickImgObj == null) {
			int cpos = -1;
			// The x field of the result is the candidate caret x. A value of -2 leaves the caret
			// unchanged, and -1 falls back to the block before the click point.
			Point guessMcpos = model.guessSuitableCaretPos(x, y);
			cpos = guessMcpos.x;
			if (cpos == -2)
				return;
			if (cpos == -1) {
				int ind = -1;
				ind = model.guessPreviousInnerObjByCaretPos(x, y);
				// With no earlier block, the caret goes to the line start, cellPadding - 3, the
				// same x that moveMcposToHome uses.
				if (ind == -1)
					model.setMcpos(model.getCellPadding() - 3, guessMcpos.y);
				else {
					OContactInnerBlock obj = model.getContactInnerBlock().get(ind);
					// After a committed block the caret sits 3 past its right edge. In an EDITING
					// block it sits 3 before the right edge, the offset procMouseDoubleClick also
					// uses when it opens a block for editing.
					if (obj.getContactItemMode() != OContactInnerBlock.OContactItemEditMode.EDITING)
						model.setMcpos(obj.getBlockRect().x + obj.getBlockRect().width + 3,
								obj.getBlockRect().y);
					else
						model.setMcpos(obj.getBlockRect().x + obj.getBlockRect().width - 3,
								obj.getBlockRect().y);
				}
			} else
				model.setMcpos(cpos, guessMcpos.y);
		}
	}

	/**
	 * 添加联系人
	 * 
	 * @param clickPlusObj
	 */
	private void addContact(OContactInnerBlock clickPlusObj) {
		// The caller passes a clone, so the contacts editor never holds the live block. lockFrame
		// keeps the parent frame blocked while the editor is open. The saved block is written back
		// only while editable, and addItems is ignored.
		OContactEditor.CallBack callback = new OContactEditor.CallBack() {
			@Override
			public void updateBlock(OContactInnerBlock block) {
				if (model.isCanEdit()) {
					view.updateContactInnerBlock(block);
				}
			}

			@Override
			public void addItems(List<OContactItem> items) {
			}
		};
		Map<String, Object> obj = new HashMap<String, Object>();
		obj.put("data", clickPlusObj);
		obj.put("callback", callback);
		obj.put("lockFrame", FrameUtil.getParentFrame(view));
		obj.put("showInApp", false);
		OAppManager.getInstance().execAction("OriContacts", "openContactsEditor", new Object[] { obj }, false);
	}

	/**
	 * 关联联系人到block
	 * 
	 * @param clickPlusObj
	 * @param selectContact
	 */
	private void makeRelationContactToBlock(OContactInnerBlock clickPlusObj, ContactsContact selectContact) {
		// Builds a clone carrying the chosen contact's id, show name and all its accounts, then
		// picks the default account for the block's channel. The clone is handed to the view to
		// update the block, so the block in the list is not mutated here.
		OContactInnerBlock clone = clickPlusObj.clone();
		clone.setContactId(selectContact.getId());
		clone.setName(selectContact.getShowName());
		OContactEditorUtil.setAllTypeAccounts(clone, selectContact);
		clone.setContactAccount(model.getDefaultContactAccount(clone.getContactChannelType(), clone.getAccounts()));
		view.updateContactInnerBlock(clone);
	}

	/**
	 * 合并联系人
	 * 
	 * @param editName
	 * @param clickPlusObj
	 * @param lookContacts
	 */
	private void mergeSameNameContact(String editName, OContactInnerBlock clickPlusObj,
			List<ContactsContact> lookContacts) {
		// Lets the user pick one of the same-name contacts found earlier. Yes links the block to
		// the selected contact, and No only closes the dialog.
		OBaseFrame parentFrame = FrameUtil.getParentFrame(view);
		ChooseMergeContactFrame chooseFrame = new ChooseMergeContactFrame(parentFrame.getFrameClass(), lookContacts,
				editName);
		chooseFrame.getBtnYes().addActionListener(ace -> {
			chooseFrame.close();
			ContactsContact selectContact = (ContactsContact) chooseFrame.getSelectedData();
			makeRelationContactToBlock(clickPlusObj, selectContact);
		});
		chooseFrame.getBtnNo().addActionListener(ace -> {
			chooseFrame.close();
		});
		if (parentFrame.isShowInWindow()) {
			chooseFrame.setShowInWindow(true);
		}
		chooseFrame.open();
		chooseFrame.lockFrame(parentFrame);
	}

	/**
	 * 添加别名到联系人的另一个名称
	 * 
	 * @param editName
	 * @param clickPlusObj
	 * @param selectContact
	 */
	private boolean addNameToContactAnotherName(String editName, OContactInnerBlock clickPlusObj,
			ContactsContact selectContact) {
		// Returns false when the contact's info snippet cannot be loaded, and the caller then
		// skips linking the block. A name equal to the contact's show name needs no alias, so the
		// method returns true without saving anything.
		InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(selectContact.getInfoId(), "", false);
		if (infoSnippet == null) {
			return false;
		}
		if (editName.equals(selectContact.getShowName())) {
			return true;
		}
		// Merges the block's CYDOWCLOUD accounts into the snippet's "cydowid" field, adding only
		// ids that are not already listed and writing the list back joined with ",". For example,
		// a stored list [a, b] and block accounts [b, c] give "a,b,c".
		List<String> accountList = clickPlusObj.getAccounts().get(OContactChannelType.CYDOWCLOUD);
		if (accountList != null && !accountList.isEmpty()) {
			String cydowid = (String) infoSnippet.getMainstruct().get("cydowid");
			List<String> cydowidList = null;
			if (cydowid == null || cydowid.trim().isEmpty()) {
				cydowidList = new ArrayList<String>();
			} else {
				cydowidList = Utils.changeStringToList(cydowid);
			}
			for (String acount : accountList) {
				if (!cydowidList.contains(acount)) {
					cydowidList.add(acount);
				}
			}
			if (!cydowidList.isEmpty()) {
				cydowid = Utils.changeListToString(cydowidList, "", ",");
				infoSnippet.getMainstruct().put("cydowid", cydowid);
			}
		}
		// If the snippet has no alias list, one is created and stored in the main struct, so the
		// add below always has a list to write to.
		List<String> anotherNameList = (List<String>) infoSnippet.getMainstruct().get("anothernames");
		if (anotherNameList == null) {
			anotherNameList = new ArrayList<String>();
			infoSnippet.getMainstruct().put("anothernames", anotherNameList);
		}
		// The snippet is saved also when the name is already an alias, so merged account ids are kept.
		if (!anotherNameList.contains(editName)) {
			anotherNameList.add(editName);
		}
		OISEditorProcessor.updateInfoSnippet(infoSnippet);
		return true;
	}

	/**
	 * 添加到已有联系人
	 * 
	 * @param clickPlusObj
	 * @param parentFrame
	 */
	private void addToExistContact(String editName, OContactInnerBlock clickPlusObj, OBaseFrame parentFrame) {
		// Mode 4 with closeAfterCallBack false keeps the selector open after a pick, so the
		// callback must close it itself through source.close().
		Map<String, Object> obj = new HashMap<String, Object>();
		obj.put("mode", 4);
		obj.put("closeAfterCallBack", false);
		SelectorCallBack callBack = new SelectorCallBack() {
			@Override
			public void getSelectedData(OBaseFrame source, Object data) {
				ContactsContact selectContact = (ContactsContact) data;
				if (selectContact != null) {
					// If the picked contact has the typed name, the block is linked at once.
					// Otherwise a confirm dialog names both the typed name and the contact's name.
					// On OK, the typed name is first saved as an alias, and the block is linked
					// only if that succeeded. The selector is closed after OK in both cases.
					if (editName.equals(selectContact.getShowName())) {
						makeRelationContactToBlock(clickPlusObj, selectContact);
						source.close();
					} else {
						String confirmTip = String.format(UIAdapterUtil.getInstance().getLocalString(
								"OContactEditor_Choose_AddContact_AddToExist_Confirm"), editName,
								selectContact.getShowName());
						OConfirmFrame confirm = new OConfirmFrame(UIAdapterUtil.getInstance().getGlobalString(
								"Global_Title_Alert"), parentFrame.getFrameClass(), confirmTip,
								OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, false }) {
							@Override
							public void btnOkClick() {
								super.btnOkClick();
								boolean add = addNameToContactAnotherName(editName, clickPlusObj, selectContact);
								if (add) {
									makeRelationContactToBlock(clickPlusObj, selectContact);
								}
								source.close();
							}
						};
						confirm.open();
						confirm.lockFrame(source);
					}
				}
			}
		};
		obj.put("callback", callBack);
		obj.put("lockFrame", parentFrame);
		obj.put("showInApp", false);
		OAppManager.getInstance().execAction("OriContacts", "openContactsSelector", new Object[] { obj }, false);
	}

	/**
	 * 打开联系人选择器
	 */
	private void openContactsSelector() {
		// The contact is read only from items that have a non-empty contact id. The contacts
		// already linked in the editor are passed to the mode 1 selector as "data".
		Map<String, Object> obj = new HashMap<String, Object>();
		List<OContactItem> itemList = model.getContactItems();
		List<ContactsContact> contactList = new ArrayList<ContactsContact>();
		itemList.forEach(item -> {
			if (!StringUtils.isEmpty(item.getContactId())) {
				contactList.add(item.getContact());
			}
		});
		obj.put("mode", 1);
		obj.put("data", contactList);
		SelectorCallBack callBack = new SelectorCallBack() {
			@Override
			public void getSelectedData(OBaseFrame source, Object data) {
				// Each returned contact becomes a new item with its id, show name and all
				// accounts, appended through view.addValue. The caret then moves after the last
				// block. An empty result leaves the editor unchanged.
				List<ContactsContact> contactList = (List<ContactsContact>) data;
				if (!contactList.isEmpty()) {
					List<OContactItem> items = new ArrayList<OContactItem>();
					for (ContactsContact contact : contactList) {
						OContactItem item = new OContactItem();
						item.setContact(contact);
						item.setContactId(contact.getId());
						item.setName(contact.getShowName());
						OContactEditorUtil.setAllTypeAccounts(item, contact);
						items.add(item);
					}
					view.addValue(items);
					view.requestFocus();
					moveMcposToEnd();
				}
			}
		};
		obj.put("callback", callBack);
		obj.put("lockFrame", FrameUtil.getParentFrame(view));
		obj.put("showInApp", false);
		OAppManager.getInstance().execAction("OriContacts", "openContactsSelector", new Object[] { obj }, false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// The whole release handler is edit-only. The select-contact rectangle is tested against
		// the raw view point, unlike the block hit tests, which use scrolled content coordinates.
		// Double clicks are handled on release, not on press.
		if (!model.isCanEdit())
			return;
		if (model.getRectSelectContact().contains(e.getPoint())) {
			openContactsSelector();
		} else if (e.getClickCount() == 2) {
			view.requestFocus();
			procMouseDoubleClick(e);
			view.repaint();
		}
	}

	/**
	 * 处理双击相关行为
	 * 
	 * @param e
	 *            鼠标事件
	 */
	public void procMouseDoubleClick(MouseEvent e) {
		Point pt = e.getPoint();
		pt.translate(model.getMviewX(), model.getScrollY());
		int x = pt.x;
		int y = pt.y;
		// Reopens a committed block for editing by setting EDITING mode and the format-check flag.
		// The layout is recomputed before the caret is read from the new rectangle. A type-3 event
		// on a clone then triggers the suggestion query in contactEditorChanged. A double click on
		// the block's own image does nothing.
		OContactInnerBlock obj = model.guessInnerObj2Response(x, y);
		OContactInnerBlock clickImgObj = model.guessSuitableCaretPosImg(x, y);
		if (obj != null && obj.getContactItemMode() != OContactInnerBlock.OContactItemEditMode.EDITING) {
			if (clickImgObj != null && clickImgObj == obj)
				return;
			obj.setContactItemMode(OContactInnerBlock.OContactItemEditMode.EDITING);
			obj.setFormatCheck(true);
			model.updatePositions();
			model.setMcpos(obj.getBlockRect().x + obj.getBlockRect().width - 3,
					obj.getBlockRect().y);
			model.fireOContactEditorChanged(obj.clone(), 3);
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Arrow keys and Up/Down are handled before the edit check, so caret movement and
		// suggestion-menu navigation also work in read-only mode. Up/Down go to the query menu
		// only while it is showing.
		if (e.getKeyCode() == KeyEvent.VK_LEFT) {
			leftMove();
		} else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
			rightMove();
		} else if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN) {
			if (view.getMenuQuery() != null && view.getMenuQuery().isShowing()) {
				view.getMenuQuery().keyPressed(e);
			}
		} else if (!model.isCanEdit()) {
			return;
		} else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
			procBackwardDelete();
		} else if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
			procForwardDelete();
		} else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			procKeyTyped(e, view.getGraphics());
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (model.isCanEdit())
			procKeyReleased(e);
	}

	/**
	 * 处理键盘相关行为
	 * 
	 * @param e
	 *            键盘事件
	 */
	public void procKeyReleased(KeyEvent e) {
		// Home and End act on key release, not on key press.
		if (e.getKeyCode() == KeyEvent.VK_HOME) {
			moveMcposToHome();
		} else if (e.getKeyCode() == KeyEvent.VK_END) {
			moveMcposToEnd();
		}
	}

	public void moveMcposToHome() {
		// The home position is cellPadding - 3 on the model's default y offset.
		model.setMcpos(model.getCellPadding() - 3, model.getDefaultOffsety());
		view.repaint();
	}

	public void moveMcposToEnd() {
		// The end position is computed in a Runnable that runs at once on the Swing event thread
		// and is queued to that thread otherwise. This matters because selector callbacks call it
		// right after view.addValue. With no blocks it falls back to home; otherwise the caret
		// goes 3 past the last block's right edge.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				if (model.getContactInnerBlock().size() <= 0) {
					moveMcposToHome();
					return;
				}
				OContactInnerBlock obj = model.getContactInnerBlock().get(model.getContactInnerBlock().size() - 1);
				model.setMcpos(
						obj.getBlockRect().x + obj.getBlockRect().width + 3,
						obj.getBlockRect().y);
				view.repaint();
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		} else {
			SwingUtilities.invokeLater(runnable);
		}
	}

	// 执行Delete键用户操作
	private void procBackwardDelete() {
		// With the caret outside every block, the whole block after the caret is removed and the
		// caret stays put. A result of -1 means no block follows, so the key is ignored.
		OContactInnerBlock obj = model.guessInnerObj2Response(model.getMcpos().x, model.getMcpos().y);
		// 光标位置不在方框内
		if (obj == null) {
			int ind = model.guessNextInnerObjByCaretPos(model.getMcpos().x, model.getMcpos().y);
			if (ind == -1)
				return;
			OContactInnerBlock removedBlock = model.getContactInnerBlock().get(ind);
			model.getContactInnerBlock().remove(removedBlock);
			model.updatePositions();
			model.fireOContactEditorChanged(removedBlock.clone(), 2);
		} else {
			// Converts the caret's x offset inside the block into a character index; -1 is treated
			// as index 0 below.
			int charPos = model.calcPotentialPos(obj, model.getMcpos().x - obj.getBlockRect().x, 1);
			// An empty block is removed. ind is taken before the removal, so it still points at
			// the preceding block afterwards, and the caret goes 3 past that block's edge. If the
			// removed block was first, the caret goes to the line start on its row.
			if (model.getEditText(obj).isEmpty()) {
				int ind = model.getContactInnerBlock().indexOf(obj) - 1;
				model.getContactInnerBlock().remove(obj);
				model.updatePositions();
				model.fireOContactEditorChanged(obj.clone(), 2);
				if (ind >= 0) {
					obj = model.getContactInnerBlock().get(ind);
					model.setMcpos(obj.getBlockRect().x + obj.getBlockRect().width + 3,
							obj.getBlockRect().y);
				} else
					model.setMcpos(model.getCellPadding() - 3, obj.getBlockRect().y);
			} else {
				// With the caret at the end of the text there is nothing after it to delete.
				// Otherwise the character at charPos is removed: "abc" with charPos 1 becomes
				// "ac", and the caret x is kept.
				if (charPos == model.getEditText(obj).length()) {
					return;
				} else {
					StringBuilder buf = new StringBuilder(model.getEditText(obj));
					if (buf.length() == 0) {
						return;
					} else {
						if (charPos == -1)
							charPos = 0;
						buf.deleteCharAt(charPos);
						obj.setBlockWidth(model.getBlockW(obj));
						model.setEditText(buf.toString(), obj);
						model.updatePositions();
						model.fireOContactEditorChanged(obj.clone(), 3);
					}
				}
			}
		}
	}

	// 执行BackSpace键用户操作
	private void procForwardDelete() {
		// Outside blocks, the block before the caret is removed. After the removal, index ind - 1
		// holds the block before it, and the caret goes after that block, or home when the first
		// block was removed.
		OContactInnerBlock obj = model.guessInnerObj2Response(model.getMcpos().x, model.getMcpos().y);
		if (obj == null) {
			int ind = model.guessPreviousInnerObjByCaretPos(model.getMcpos().x, model.getMcpos().y);
			if (ind == -1)
				return;
			OContactInnerBlock removedBlock = model.getContactInnerBlock().get(ind);
			model.getContactInnerBlock().remove(removedBlock);
			model.updatePositions();
			model.fireOContactEditorChanged(removedBlock.clone(), 2);
			if (ind > 0) {
				obj = model.getContactInnerBlock().get(ind - 1);
				model.setMcpos(obj.getBlockRect().x + obj.getBlockRect().width + 3,
						obj.getBlockRect().y);
			} else {
				model.setMcpos(model.getCellPadding() - 3, model.getDefaultOffsety());
			}
		} else {
			int charPos = model.calcPotentialPos(obj, model.getMcpos().x - obj.getBlockRect().x, 1);
			// An empty block is removed, and its index minus one then names the preceding block,
			// which gets the caret.
			if (model.getEditText(obj).isEmpty()) {
				int ind = model.getContactInnerBlock().indexOf(obj);
				model.getContactInnerBlock().remove(obj);
				model.updatePositions();
				model.fireOContactEditorChanged(obj.clone(), 2);
				ind--;
				if (ind >= 0) {
					obj = model.getContactInnerBlock().get(ind);
					model.setMcpos(obj.getBlockRect().x + obj.getBlockRect().width + 3,
							obj.getBlockRect().y);
				} else
					model.setMcpos(model.getCellPadding() - 3, model.getDefaultOffsety());
			} else
				break_delete: do {
					// The loop body runs once, and break lets charPos -1 (caret before the first
					// character) skip the deletion. Otherwise the character before the caret is
					// removed, or the first character when charPos is 0. The caret's offset from
					// the block's left edge survives updatePositions and shrinks by the removed
					// width. For example, "abc" with charPos 3 loses 'c', and the caret moves left
					// by the width of 'c'.
					if (charPos == -1)
						break;
					StringBuilder buf = new StringBuilder(model.getEditText(obj));
					char ch = buf.charAt(charPos != 0 ? charPos - 1 : charPos);
					if (charPos != 0)
						buf.deleteCharAt(charPos - 1);
					else
						buf.deleteCharAt(charPos);
					model.setEditText(buf.toString(), obj);
					int offsetMcpos = model.getMcpos().x - obj.getBlockRect().x;
					model.updatePositions();
					model.setMcpos(obj.getBlockRect().x + offsetMcpos - model.getFm().charWidth(ch),
							obj.getBlockRect().y);
					model.fireOContactEditorChanged(obj.clone(), 3);
					break break_delete;
				} while (true);
		}
	}

	// 执行左移用户操作
	private void leftMove() {
		// Outside a block, the caret jumps to the preceding block. For an EDITING block it lands
		// at the right edge, at the end of its text. For a committed block it lands 4 left of the
		// block, passing over it whole. With no preceding block the caret goes home.
		OContactInnerBlock obj = model.guessInnerObj2Response(model.getMcpos().x, model.getMcpos().y);
		if (obj == null) {
			int ind = model.guessPreviousInnerObjByCaretPos(model.getMcpos().x, model.getMcpos().y);
			if (ind == -1) {
				model.setMcpos(model.getCellPadding() - 3, model.getDefaultOffsety());
				return;
			}
			obj = model.getContactInnerBlock().get(ind);
			if (obj.getContactItemMode().equals(OContactInnerBlock.OContactItemEditMode.EDITING))
				model.setMcpos(obj.getBlockRect().x + obj.getBlockRect().width, obj.getBlockRect().y);
			else
				model.setMcpos(obj.getBlockRect().x - 4, obj.getBlockRect().y);
		} else {
			// charPos -1 (before the first character) leaves the block: the caret goes to the
			// previous block's right side, or to the line start for the first block. Otherwise the
			// caret x becomes the width of the first charPos - 1 characters, so "abc" with charPos
			// 2 puts the caret after "a".
			int charPos = model.calcPotentialPos(obj, model.getMcpos().x - obj.getBlockRect().x, 1);
			if (charPos == -1) {
				int ind = model.getContactInnerBlock().indexOf(obj);
				if (ind == 0) {
					model.setMcpos(model.getCellPadding() - 3, obj.getBlockRect().y);
				} else {
					obj = model.getContactInnerBlock().get(ind - 1);
					model.setMcpos(obj.getBlockRect().x + obj.getBlockRect().width + 3,
							obj.getBlockRect().y);
				}
			} else
				model.setMcpos(
						obj.getBlockRect().x
								+ model.getFm().stringWidth(model.getEditText(obj).substring(0, charPos - 1)),
						obj.getBlockRect().y);
		}
		view.repaint();
	}

	// 执行右移用户操作
	private void rightMove() {
		// Outside a block, the caret jumps to the next block, where -1 means there is none. An
		// EDITING block takes the caret at its left edge, and a committed block puts it 3 past the
		// right edge.
		OContactInnerBlock obj = model.guessInnerObj2Response(model.getMcpos().x, model.getMcpos().y);
		if (obj == null) {
			int ind = model.guessNextInnerObjByCaretPos(model.getMcpos().x, model.getMcpos().y);
			if (ind == -1)
				return;
			if (model.getContactInnerBlock().size() > 0) {
				obj = model.getContactInnerBlock().get(ind);
				if (obj.getContactItemMode().equals(OContactInnerBlock.OContactItemEditMode.EDITING))
					model.setMcpos(obj.getBlockRect().x, obj.getBlockRect().y);
				else
					model.setMcpos(obj.getBlockRect().x + obj.getBlockRect().width + 3,
							obj.getBlockRect().y);
			}
		} else {
			int charPos = model.calcPotentialPos(obj, model.getMcpos().x - obj.getBlockRect().x, 1);
			// At the end of the text, the last block keeps the caret 3 past its own edge. Any
			// other block hands the caret to 3 before the next block's left edge.
			if (charPos == model.getEditText(obj).length()) {
				int ind = model.getContactInnerBlock().indexOf(obj);
				if (ind == model.getContactInnerBlock().size() - 1)
					model.setMcpos(obj.getBlockRect().x + obj.getBlockRect().width + 3,
							obj.getBlockRect().y);
				else {
					obj = model.getContactInnerBlock().get(ind + 1);
					model.setMcpos(obj.getBlockRect().x - 3, obj.getBlockRect().y);
				}
			} else {
				// Before the first character, an empty block lets the caret step out to its right,
				// and otherwise the caret moves after the first character. In all other cases it
				// moves after charPos + 1 characters, so "abc" with charPos 1 puts it after "ab".
				if (charPos == -1) {
					if (model.getEditText(obj).isEmpty()) {
						model.setMcpos(obj.getBlockRect().x + obj.getBlockRect().width + 3,
								obj.getBlockRect().y);
						return;
					}
					model.setMcpos(obj.getBlockRect().x + model.getFm().stringWidth(model.getEditText(obj).substring(0, 1)),
							obj.getBlockRect().y);
				} else {
					model.setMcpos(
							obj.getBlockRect().x
									+ model.getFm().stringWidth(model.getEditText(obj).substring(0, charPos + 1)),
							obj.getBlockRect().y);
				}
			}
		}
		view.repaint();
	}

	// 判断是否有效回车符号
	public boolean isSubmmitChar(KeyEvent e) {
		char c = e.getKeyChar();
		int keycode = e.getKeyCode();
		// Submission is triggered by an ASCII comma, a full-width comma, or the Enter key code.
		if (c == ',' || c == '，' || (keycode == KeyEvent.VK_ENTER))
			return true;
		return false;
	}

	@Override
	public void keyTyped(KeyEvent e) {
		if (model.isCanEdit()) {
			char c = e.getKeyChar();
			// Undefined and control characters are dropped here, so Backspace, Delete and Enter
			// reach the model only through keyPressed.
			if (!Character.isDefined(c) || Character.getType(c) == Character.CONTROL)
				return;
			procKeyTyped(e, view.getGraphics());
			view.repaint();
		}
	}

	/**
	 * 处理输入事件
	 * 
	 * @param e
	 *            键盘事件
	 * @param g
	 *            渲染对象
	 */
	public void procKeyTyped(KeyEvent e, Graphics g) {
		// Input goes to the block under the caret; when there is none, keyInput creates a new one.
		OContactInnerBlock obj = model.guessInnerObj2Response(model.getMcpos().x, model.getMcpos().y);
		keyInput(e, obj);
	}

	/**
	 * 执行提交内容操作
	 * 
	 * @param obj
	 *            条目内容
	 * @param text
	 *            提交的文本
	 */
	private void submitContact(OContactInnerBlock obj, String text) {
		// A missing block or empty text is ignored. A block that repeats an existing entry, per
		// isInputRepeat, is removed instead of committed. Otherwise the format is checked, the
		// text stored, the mode set to EDITED, the caret placed 3 past the block and a type-1
		// event fired. The query menu is hidden either way.
		if (obj == null || text.isEmpty())
			return;
		boolean status = false;
		status = model.isInputRepeat(obj);
		if (!status) {
			model.checkFormat(obj);
			model.setEditText(text, obj);
			obj.setContactItemMode(OContactInnerBlock.OContactItemEditMode.EDITED);
			model.updatePositions();
			model.setMcpos(obj.getBlockRect().x + obj.getBlockRect().width + 3,
					obj.getBlockRect().y);
			model.fireOContactEditorChanged(obj, 1);
		} else {
			deleteInnerBlock(obj);
			model.fireOContactEditorChanged(obj, 3);
		}
		view.getMenuQuery().setVisible(false);
	}

	/**
	 * 执行更新微联系人操作
	 * 
	 * @param obj
	 *            条目内容
	 */
	public void updateContact(OContactInnerBlock obj) {
		if (obj == null)
			return;
		// Commits a block's current text as a plain entry. Blank text removes the block with a
		// type-2 event. The contact id and accounts are cleared before the repeat check, so the
		// committed block no longer points to a contact. Repeats are removed with type 2.
		String text = model.getEditText(obj).trim();
		if (text.isEmpty()) {
			deleteInnerBlock(obj);
			model.fireOContactEditorChanged(obj, 2);
		} else {
			// 修改为汇编时候，如果再次编辑的文字相同，应该将汇编的方框删除.
			obj.setContactId(null);
			obj.setAccounts(null);
			boolean status = false;
			status = model.isInputRepeat(obj);
			if (!status) {
				model.checkFormat(obj);
				obj.setContactItemMode(OContactInnerBlock.OContactItemEditMode.EDITED);
				model.setEditText(text, obj);
				model.updatePositions();
				model.setMcpos(obj.getBlockRect().x + obj.getBlockRect().width + 3,
						obj.getBlockRect().y);
				view.repaint();
				model.fireOContactEditorChanged(obj, 1);
			} else {
				deleteInnerBlock(obj);
				model.fireOContactEditorChanged(obj, 2);
			}
			view.getMenuQuery().setVisible(false);
		}
	}

	/**
	 * 删除一个方框
	 * 
	 * @param obj
	 *            条目内容
	 */
	public void deleteInnerBlock(OContactInnerBlock obj) {
		// The caret is placed 3 before the block's left edge before the removal, while the
		// rectangle still holds the old position. No event is fired here; each caller fires its
		// own.
		model.setMcpos(obj.getBlockRect().x - 3, obj.getBlockRect().y);
		model.getContactInnerBlock().remove(obj);
		model.updatePositions();
		view.repaint();
	}

	private void keyInput(KeyEvent e, OContactInnerBlock obj) {
		char c = e.getKeyChar();
		if (obj == null) {
			// With no block under the caret, a new empty EDITING block is inserted right after the
			// block preceding the caret, or at index 0. The caret moves to its left edge, so the
			// typed character lands in it.
			StringBuilder buffer = new StringBuilder(1024);
			obj = model.createNewInnerBlock(buffer.toString(), OContactInnerBlock.OContactItemEditMode.EDITING);
			int index = model.guessPreviousInnerObjByCaretPos(model.getMcpos().x, model.getMcpos().y);
			if (index == -1)
				model.getContactInnerBlock().add(0, obj);
			else
				model.getContactInnerBlock().add(index + 1, obj);
			model.updatePositions();
			model.setMcpos(obj.getBlockRect().x, obj.getBlockRect().y);
		}
		int charOffset = model.calcPotentialPos(obj, model.getMcpos().x - obj.getBlockRect().x, 1);
		String editText = model.getEditText(obj).trim();
		// With non-empty text and a submit character, a showing query menu fires its listeners for
		// the current suggestion. Otherwise the typed text is committed as a plain entry with no
		// contact id.
		if (!editText.isEmpty() && isSubmmitChar(e)) { // 提交
			if (view.getMenuQuery() != null && view.getMenuQuery().isShowing())
				view.getMenuQuery().fireListeners();
			else {
				obj.setContactId(null);
				submitContact(obj, model.getEditText(obj).trim());
			}
		} else {
			// An empty block followed by a submit character or a space is discarded, and the caret
			// goes after the previous block or to the line start. A space therefore cannot start
			// an entry.
			if (editText.isEmpty() && (isSubmmitChar(e) || c == ' ')) { // 删除条目
				int rid = model.getContactInnerBlock().indexOf(obj);
				model.getContactInnerBlock().remove(obj);
				model.updatePositions();
				int newrid = rid - 1;
				if (newrid < 0) {
					model.setMcpos(model.getCellPadding() - 3, obj.getBlockRect().y);
					return;
				}
				obj = model.getContactInnerBlock().get(newrid);
				if (obj != null)
					model.setMcpos(obj.getBlockRect().x + obj.getBlockRect().width + 3,
							obj.getBlockRect().y);
				return;
			}
			// buffer and addBuffer are the same builder, so the insert below already changes
			// buffer, and a rejected character makes the code rebuild the text from the model. The
			// caret moves by the change in text width. For example, "ab" with the caret after b
			// plus 'c' of width 7 gives "abc" and moves the caret 7 right, while a rejected '#'
			// gives a change of 0.
			int strOldWidth = model.getFm().stringWidth(model.getEditText(obj));
			StringBuilder buffer = new StringBuilder(model.getEditText(obj));
			boolean ret = true;
			String keyword = "" + c;
			ret = checkSpecialInput(keyword);
			StringBuilder addBuffer = buffer;
			if (charOffset != -1)
				addBuffer.insert(charOffset, c);
			else
				addBuffer.insert(0, c);
			// For '.', the dot rule's result replaces the special-character result.
			if (c == '.') {
				ret = checkDotInput(addBuffer, c, charOffset);
			}
			if (ret)
				buffer = addBuffer;
			else
				buffer = new StringBuilder(model.getEditText(obj));
			model.setEditText(buffer.toString(), obj);
			int strNewWidth = model.getFm().stringWidth(model.getEditText(obj));
			obj.setBlockWidth(model.getBlockW(obj));
			int offsetMcpos = model.getMcpos().x - obj.getBlockRect().x;
			model.updatePositions();
			model.setMcpos(strNewWidth - strOldWidth + obj.getBlockRect().x + offsetMcpos, obj.getBlockRect().y);
			view.repaint();
			model.fireOContactEditorChanged(obj, 3);
		}
	}

	/**
	 * 检查用户录入的特殊字符
	 * 
	 * @param keyword
	 *            关键字
	 * 
	 * @return true或false
	 */
	private boolean checkSpecialInput(String keyword) {
		// Returns false when the single typed character is in any of three lists of ASCII
		// punctuation, full-width punctuation or escape characters. Characters such as letters,
		// digits, '@', '.', '-', '_' and space are not listed and pass.
		boolean ret = true;
		if (keyword.equals("\"") || keyword.equals("\\") || keyword.equals("/") || keyword.equals("\b")
				|| keyword.equals("\f") || keyword.equals("\n") || keyword.equals("\r") || keyword.equals("\t")) {
			ret = false;
		}
		if (keyword.equals("`") || keyword.equals("!") || keyword.equals("#") || keyword.equals("$")
				|| keyword.equals("%") || keyword.equals("^") || keyword.equals("&") || keyword.equals("*")
				|| keyword.equals("=") || keyword.equals("+") || keyword.equals("——") || keyword.equals("?")
				|| keyword.equals("|") || keyword.equals("(") || keyword.equals(")") || keyword.equals("[")
				|| keyword.equals("]") || keyword.equals("{") || keyword.equals("}") || keyword.equals("~")
				|| keyword.equals(":") || keyword.equals(";") || keyword.equals("'")) {
			ret = false;
		}
		if (keyword.equals("·") || keyword.equals("！") || keyword.equals("#") || keyword.equals("￥")
				|| keyword.equals("%") || keyword.equals("……") || keyword.equals("&") || keyword.equals("*")
				|| keyword.equals("=") || keyword.equals("+") || keyword.equals("——") || keyword.equals("？")
				|| keyword.equals("|") || keyword.equals("、") || keyword.equals("。") || keyword.equals("‘")
				|| keyword.equals("’") || keyword.equals("（") || keyword.equals("）") || keyword.equals("【")
				|| keyword.equals("】") || keyword.equals("{") || keyword.equals("}") || keyword.equals("~")
				|| keyword.equals("：") || keyword.equals("；") || keyword.equals("“") || keyword.equals("”")) {
			ret = false;
		}
		return ret;
	}

	/**
	 * 检查点符号输入是否合法
	 * 
	 * @param addBuffer
	 *            缓存队列
	 * @param c
	 *            字符
	 * @param charOffset
	 *            字符位置
	 */
	private boolean checkDotInput(StringBuilder addBuffer, char c, int charOffset) {
		boolean ret = true;
		int index = addBuffer.indexOf("@");
		if (c == '.') {
			if (index < 1) {
				if (charOffset < 1)
					ret = false;
				else if (charOffset > 0 && addBuffer.charAt(charOffset - 1) == '.')
					ret = false;
				else if ((charOffset > 0) && (charOffset != addBuffer.length() - 1) && (addBuffer.charAt(charOffset + 1) == '.'))
					ret = false;
			} else {
				if (charOffset <= index + 1) {
					if (charOffset < 1 || charOffset == index || charOffset == index + 1)
						ret = false;
					else if (charOffset > 0 && addBuffer.charAt(charOffset - 1) == '.')
						ret = false;
					else if (charOffset > 0 && addBuffer.charAt(charOffset + 1) == '.')
						ret = false;
				} else {
					if (charOffset > index + 1) {
						if (addBuffer.charAt(charOffset - 1) == '.')
							ret = false;
					}
					if (charOffset != (addBuffer.length() - 1)) {
						if (charOffset > index + 1) {
							if (addBuffer.charAt(charOffset + 1) == '.')
								ret = false;
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * 执行点击微联系人备选框后用户操作
	 * 
	 * @param item
	 *            微联系人内容对象
	 */
	public void procMenuClick(OContactItem item) {
		// Applies only while the caret is inside an EDITING block.
		OContactInnerBlock obj = model.guessInnerObj2Response(model.getMcpos().x, model.getMcpos().y);
		if (obj != null && obj.getContactItemMode().equals(OContactInnerBlock.OContactItemEditMode.EDITING)) {
			if (item.getContactType().equals(OContactType.GROUP)) {
				final int maxSelectContact = 500;
				// Groups with more than 500 contacts are refused with an alert, and empty groups
				// only hide the menu.
				if (item.getGroupContactCount() > maxSelectContact) {
					// 选择群组时不能超过500个联系人！
					OISEditorTool.showAlertFrame(
							view,
							String.format(
									UIAdapterUtil.getInstance().getLocalString(
											"Contacts_Alert_Msg_Select_Group_NoMoreThan"), maxSelectContact),
							OConfirmFrame.ConfirmType.INFORMATION);
					return;
				} else {
					List<ContactsContact> groupContacts = OISEditorProcessor.getGroupContacts(item.getContactId());
					if (groupContacts == null || groupContacts.isEmpty()) {
						view.getMenuQuery().setVisible(false);
						return;
					}
					// The typed block is replaced by the group's members, each converted to an
					// item for the editor mode and added with view.addValue. listContactString is
					// shared across all members and is not reset for each one. Outside NAME mode,
					// each item takes the default account for its channel.
					deleteInnerBlock(obj);
					model.fireOContactEditorChanged(obj, 3);
					ContactsContact info = null;
					OContactItem contact = null;
					List<OContactItem> items = new ArrayList<OContactItem>();
					List<String> listContactString = new ArrayList<String>();
					for (int i = 0; i < groupContacts.size(); i++) {
						info = groupContacts.get(i);
						Map<String, String> mapCydowidToPhone = new HashMap<String, String>();
						OContactEditorUtil.getAccounts(info, model.getContactEditorMode(), listContactString,
								mapCydowidToPhone);
						contact = OContactEditorUtil.convertToContactItem(info, model.getContactEditorMode(),
								listContactString, mapCydowidToPhone);
						if (!model.getContactEditorMode().equals(OContactEditorMode.NAME)) {
							contact.setContactAccount(contact.getDefaultContactAccount(contact.getContactChannelType()));
						}
						items.add(contact);
					}
					view.addValue(items);
					view.requestFocus();
					moveMcposToEnd();
				}
			} else {
				// A single contact's identity, accounts and channel are copied into the editing
				// block, and its text is not set here. The commit then follows the repeat rule
				// used in submitContact: a repeat is removed with a type-3 event, and anything
				// else becomes EDITED with a type-1 event.
				obj.setContactId(item.getContactId());
				obj.setName(item.getName());
				obj.setContactAccount(item.getContactAccount());
				obj.setAccounts(item.getAccounts());
				obj.setMapCydowidMobile(item.getMapCydowidMobile());
				obj.setContact(item.getContact());
				obj.setContactChannelType(item.getContactChannelType());
				boolean status = false;
				status = model.isInputRepeat(obj);
				if (!status) {
					model.checkFormat(obj);
					obj.setContactItemMode(OContactInnerBlock.OContactItemEditMode.EDITED);
					model.updatePositions();
					model.setMcpos(obj.getBlockRect().x + obj.getBlockRect().width + 3,
							obj.getBlockRect().y);
					model.fireOContactEditorChanged(obj, 1);
				} else {
					deleteInnerBlock(obj);
					model.fireOContactEditorChanged(obj, 3);
				}
			}
			view.getMenuQuery().setVisible(false);
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		Point pt = e.getPoint();
		// Over the select-contact button (tested in view coordinates), the pointer shows a hand
		// cursor and the button's tool tip and nothing else. Elsewhere, a committed block under
		// the pointer shows its text as the tool tip, and the plus and switch icons show a hand
		// cursor.
		if (model.isCanEdit() && model.getRectSelectContact().contains(e.getPoint())) {
			view.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
			view.setToolTipText(model.getSelectContactToolTip());
			return;
		} else {
			view.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
			view.setToolTipText("");
		}
		pt.translate(model.getMviewX(), model.getScrollY());
		int x = pt.x;
		int y = pt.y;
		OContactInnerBlock obj = model.guessInnerObj2Response(x, y);
		if (obj != null && !obj.getContactItemMode().equals(OContactInnerBlock.OContactItemEditMode.EDITING))
			view.setToolTipText(model.getEditText(obj));
		else
			view.setToolTipText("");
		OContactInnerBlock clickPlusObj = model.guessSuitableCaretPosPlus(x, y);
		OContactInnerBlock clickSwitchObj = model.guessSwitchAccountImg(x, y);
		if (clickPlusObj == null && clickSwitchObj == null) {
			view.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
		} else {
			view.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
		}
	}

	@Override
	public void focusGained(FocusEvent e) {
		view.repaint();
	}

	@Override
	public void focusLost(FocusEvent e) {
		view.repaint();
	}

	public void submitEditingBlock() {
		// Iterates from the end because updateContact may remove the block, and removing index i
		// keeps every lower index valid.
		for (int i = model.getContactInnerBlock().size() - 1; i >= 0; i--) {
			OContactInnerBlock obj = model.getContactInnerBlock().get(i);
			if (obj.getContactItemMode().equals(OContactInnerBlock.OContactItemEditMode.EDITING)) {
				updateContact(obj);
			}
		}
	}

	@Override
	public void itemValueChanged(ItemSelectionEvent ise) {
		// Both menus report here and are told apart by the event source. A query-menu pick applies
		// the suggested contact to the editing block. A switch-menu entry carries the block itself
		// as its source object and sets its account. The caret goes after the block if the model
		// still holds that same object, and before its rectangle otherwise.
		OItemsShowMenuData itemdata = (OItemsShowMenuData) ise.getData();
		if (view.getMenuQuery() != null && ise.getSource().equals(view.getMenuQuery())) {
			OContactItem item = (OContactItem) itemdata.getSourceObj();
			procMenuClick(item);
		} else if (view.getMenuSwitch() != null && ise.getSource().equals(view.getMenuSwitch())) {
			OContactInnerBlock obj = (OContactInnerBlock) itemdata.getSourceObj();
			obj.setContactAccount(itemdata.getRealText());
			view.updateContactInnerBlock(obj);
			if (model.getContactInnerBlock().contains(obj)) {
				model.setMcpos(obj.getBlockRect().x + obj.getBlockRect().width + 3,
						obj.getBlockRect().y);
			} else {
				model.setMcpos(obj.getBlockRect().x - 3, obj.getBlockRect().y);
			}
		}
	}

	private boolean isMatchKeyword(List<OContactItem> contactItemss, String text) {
		for (Iterator<OContactItem> it = contactItemss.iterator(); it.hasNext();) {
			OContactItem contactItem = it.next();
			String chlanchor = contactItem.getContactAccount();
			String name = contactItem.getName();
			if ((chlanchor != null && !chlanchor.equals("") && chlanchor.toLowerCase().contains(text.toLowerCase()))
					|| (name != null && !name.equals("") && name.toLowerCase().contains(text.toLowerCase()))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		// In horizontal mode each wheel event moves the caret one step, whatever the rotation
		// amount, and a positive rotation moves it right. In vertical mode the scrollbar moves 10
		// per notch, so a rotation of -2 subtracts 20. When the vertical bar is hidden the wheel
		// does nothing.
		if (model.getContactEditorScrollType() == OContactEditorScrollType.SCROLL_X) {
			if (e.getWheelRotation() > 0)
				rightMove();
			else
				leftMove();
		} else {
			if(model.isShowScrollBarY()){
				int totalScrollAmount = (e.getWheelRotation()) * 10;
				view.getScrollbar().setValue(view.getScrollbar().getValue() + totalScrollAmount);
			}
		}
	}

	@Override
	public void changed(ContactsEvent ce) {
		// Contact changes from the contacts application go to the view's handler when one is set.
		// Exceptions are logged so they do not propagate to the event's sender.
		if(view.getRelationContactChangeHandler() == null)
			return;
		try {
			view.getRelationContactChangeHandler().contactChanged(ce, view);
		} catch (Exception e) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(e));
		}
	}

	@Override
	public void contactEditorChanged(OContactEditorChangeEvent e) {
		// Every editor change hides the suggestion menu, and only type-3 events with non-empty
		// text reopen it.
		OItemsShowMenu listMenu = view.getMenuQuery();
		if (listMenu != null) {
			listMenu.setVisible(false);
		}
		int type = e.getType();
		List<OContactItem> contactItems = null;
		// 仅编辑中的方框触发查询
		if (type != 3)
			return;
		// 触发文本查询
		OContactInnerBlock dataEvent = e.getData();
		if (dataEvent == null)
			return;
		// 获取当前联系人输入阶段的文本
		String text = model.getEditText(dataEvent);
		if(text == null || "".equals(text)){
			return;
		}
		text = text.trim();
		listMenu.setKeyword(text);
		// Default-loader results come first, then attach-loader results. If both are empty, the
		// menu stays hidden.
		contactItems = new ArrayList<OContactItem>();
		if (view.getDataLoaderDefault() != null) {
			List<OContactItem> contactItemsDefault = view.getDataLoaderDefault().queryDatas(text);
			if (contactItemsDefault != null && !contactItemsDefault.isEmpty()) {
				contactItems.addAll(contactItemsDefault);
			}
		}
		if (view.getDataLoaderAttach() != null) {
			List<OContactItem> contactItemsAttach = view.getDataLoaderAttach().queryDatas(text);
			if (contactItemsAttach != null && !contactItemsAttach.isEmpty()) {
				contactItems.addAll(contactItemsAttach);
			}
		}
		if (contactItems == null || contactItems.isEmpty()) {
			return;
		}
		// 显示联系人菜单
		// 准备列表的数据
		List<OItemsShowMenuData> datalist = new ArrayList<OItemsShowMenuData>();
		Image image = null;

		// This name cache lives for one menu build and is shared by every getQueryMenuShowText
		// call in it.
		Map<String,String> nodeNameCache = new HashMap<>();
		for (int i = 0; i < contactItems.size(); i++) {
			OContactItem item = contactItems.get(i);
			String showText = model.getQueryMenuShowText(item,nodeNameCache);
			// Groups share one group icon, and contacts use their channel's icon or none. Both are
			// looked up in the static image cache before being loaded.
			if (item.getContactType().equals(OContactType.GROUP)) {
				image = imageCache.get("group");
				if (image == null) {
					image = UIAdapterUtil.getInstance().getLocalImage("/channel/contactgroup.png");
					imageCache.put("group", image);
				}
				OItemsShowMenuData data = new OItemsShowMenuData(item, image, showText);
				datalist.add(data);
			} else {
				image = null;
				if (item.getContactChannelType() != null) {
					image = imageCache.get(item.getContactChannelType().getTypeString());
					if(image == null){
						image = OContactEditorUtil.getImageByChannelType(item.getContactChannelType());
						imageCache.put(item.getContactChannelType().getTypeString(), image);
					}
				}
				OItemsShowMenuData data = new OItemsShowMenuData(item, image, showText);
				datalist.add(data);
			}
		}
		listMenu.setDataList(datalist);
		// The menu is placed under the edited block in view coordinates, and focus goes back to
		// the view so key events keep reaching the editor while the menu shows.
		listMenu.show(view, dataEvent.getBlockRect().x - model.getMviewX(),
				dataEvent.getBlockRect().y + dataEvent.getBlockRect().height - model.getScrollY());
		view.requestFocus();
	}

}
