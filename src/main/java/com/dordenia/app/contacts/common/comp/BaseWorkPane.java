/*
 * Base panel for contacts work panes: a fixed-height toolbar with a search field and a hidden back
 * button fills grid row 0, and subclasses put their content in row 1. Text edits and Enter presses
 * in the field end in doSearch, which sends a "dosearch" ActionEvent to actionPerformed, which
 * does nothing in this class and is meant to be overridden. The history menu is filled from the
 * app model's saved records, and record saves and deletes also go through that model, with deletes
 * run on a worker pool. The silent flag lets clearSearchFieldSilently empty the field without
 * searching or showing the history.
 */
package com.dordenia.app.contacts.common.comp;

import com.dordenia.app.contacts.common.ContactsComUtil;
import com.dordenia.app.contacts.data.entity.SearchRecord;
import com.dordenia.app.contacts.main.model.ContactsAppModel;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.os.im.InputMethodUtils;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OHistoryMenu;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.event.HistoryMenuEvent;
import com.dordenia.framework.widget.basic.event.HistoryMenuListener;
import com.dordenia.framework.widget.basic.event.SearchFieldEvent;
import com.dordenia.framework.widget.basic.event.SearchFieldListener;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

public class BaseWorkPane extends JPanel implements ActionListener,
		HistoryMenuListener, SearchFieldListener {

	protected UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	protected int space = adapterUtil.getGlobalBaseSize("SPACING");
	protected int toolbarHeight = adapterUtil
			.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
	protected OToolBar toolBar;
	protected OSearchField searchField;
	private OHistoryMenu historyMenu;
	protected OToolBarButton returnBtn;

	private ContactsAppModel appModel;

	private boolean silent;
	
	public BaseWorkPane() {
		// The grid has one growing column; row 0 holds the toolbar, and row 1 sits directly under
		// it with no gap and takes the remaining height for subclass content placed at "cell 0 1".
		setLayout(new MigLayout("insets 0", "[grow]", "[]0[grow]"));
		
		appModel = ContactsCacheManager.getAppModel();
		silent = false;
		
		// 顶部工具条
		searchField = new OSearchField();
		searchField.setSearchIcon((BufferedImage) adapterUtil
				.getLocalImage("/contacts/widget/search.png"));
		searchField.setLeftStyle(true);
		Color[] clearClr = new Color[3];
		clearClr[0] = adapterUtil.getLocalColor("CONTACTS_MAIN_DEEP");
		clearClr[1] = adapterUtil.getGlobalColor("TEXT_DEEP_GRAY");
		clearClr[2] = adapterUtil.getGlobalColor("BLACK");
		searchField.setClearColor(clearClr);
		searchField.setCaption(adapterUtil
				.getLocalString("Contacts_Contact_Label_SearchCaption"));
		searchField.setCaptionColor(adapterUtil.getGlobalColor("BLACK"));
		searchField.setBorderColor(adapterUtil
				.getLocalColor("CONTACTS_MAIN_DEEP"));
		searchField.setContentColor(adapterUtil.getGlobalColor("BLACK"));
		searchField.setBgColor(adapterUtil.getLocalColor("CONTACTS_MAIN_LIGHT"));
		searchField.addSearchFieldListener(this);

		historyMenu = new OHistoryMenu();
		historyMenu.addHistoryMenuListener(this);

		returnBtn = ContactsComUtil.createToolBarButton(adapterUtil
				.getGlobalString("Global_Button_Back"), adapterUtil
				.getLocalImage("/contacts/widget/return.png"));
		returnBtn.setTextColor(Color.BLACK);
		// actionPerformed here ignores every command, so "cancelsearch" only has an effect where a
		// subclass overrides actionPerformed.
		returnBtn.setActionCommand("cancelsearch");
		returnBtn.addActionListener(this);
		// Toolbar height is the left-menu height plus one spacing minus 2, so values of 40 and 5
		// give 43, and the search field then gets 43 - 15 = 28 px of height.
		int toolBarHeight = adapterUtil
				.getLocalBaseSize("CONTACTS_LEFTMENU_HEIGHT")
				+ space
				- 2;
		toolBar = new OToolBar();
		toolBar.setBackground(adapterUtil
				.getLocalColor("CONTACTS_TOOLBAR_BG"));
		toolBar
				.addItem(searchField, 2, space * 3, "39%",
						toolBarHeight - 3 * space);
		toolBar.addItem(returnBtn, 2, space * 2);
		// The back button starts hidden, so at first only the search field shows in the toolbar.
		returnBtn.setVisible(false);
		// The trailing "!" fixes the row at exactly toolBarHeight, and hidemode 3 lets the row
		// take no space while the toolbar is hidden.
		add(toolBar, "cell 0 0,growx,hidemode 3,h " + toolBarHeight + "!");
	}

	/**
	 * 重写该方法来重新初始化该面板的数据
	 */
	public void initData() {

	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}

	public void refreshData(Object contact) {
	}
	
	/**
	 * 静默的清空搜索框，即不触发相关的事件
	 */
	public void clearSearchFieldSilently() {
		// Setting silent before setText makes textUpdate and showSearchHistory return early if the
		// clear reaches them, so no search or popup follows; the old text is saved as a record
		// first.
		silent = true;
		appModel.saveSearchRecord(searchField.getText());
		searchField.setText("");
		silent = false;
	}

	@Override
	public void historyMenuEventPerformed(HistoryMenuEvent hme) {
		// Id 0 copies the chosen record into the field and saves it again, id 1 removes that one
		// record, and id 2 removes all records; the removals run on the shared thread pool, and
		// other ids are ignored.
		if (hme.getId() == 0) {
			searchField.setText(hme.getRecord());
			appModel.saveSearchRecord(searchField.getText());
		} else if (hme.getId() == 1) {
			// The record is read into a final local while the event is at hand, so the Runnable
			// can use it later.
			final String record = hme.getRecord();
			FixedThreadPool.getInstance().execute(new Runnable() {
				public void run() {
					appModel.delRecordByKeyword(record);
				}
			});
		} else if (hme.getId() == 2) {
			FixedThreadPool.getInstance().execute(new Runnable() {
				public void run() {
					appModel.delAllRecord();
				}
			});
		}
	}

	@Override
	public void searchFieldEventPerformed(SearchFieldEvent event) {
		// Only types 1, 2, 4 and 7 are handled; the casts below depend on type 4 carrying a
		// KeyEvent and type 7 a DocumentEvent as data.
		switch (event.getEventType()) {
		case 2: {
			appModel.saveSearchRecord(searchField.getText());
			break;
		}

		case 4: {
			KeyEvent keyEvent = (KeyEvent) event.getData();
			// 按下回车键，执行搜索动作
			if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
				// 如果当前存在历史记录菜单则选中高亮项
				if (historyMenu.isVisible()) {
					String lightText = historyMenu.getSelectedRecord();
					if (lightText != null) {
						searchField.setText(lightText);
					}
					historyMenu.setVisible(false);
				}
				// Enter on an empty field sends doSearch(1); non-empty text is only saved as a
				// record here, because typing already searched through textUpdate.
				if (searchField.getText().isEmpty()) {
					doSearch(1);
				} else {
					appModel.saveSearchRecord(searchField.getText());
				}
			}
			// 如果按下的是向上/下的方向键
			else if ((KeyEvent.VK_UP == keyEvent.getKeyCode() || KeyEvent.VK_DOWN == keyEvent
					.getKeyCode())
					&& historyMenu != null && historyMenu.isVisible()
					&& !historyMenu.isFocusTraversable()) {
				// Passes true for Down and false for Up, but only while the menu is shown and not
				// focus-traversable.
				historyMenu.selectItem(keyEvent.getKeyCode() == KeyEvent.VK_DOWN);
			}
			break;
		}
		case 7: {
			DocumentEvent de = (DocumentEvent) event.getData();
			textUpdate(de);
			break;
		}
		case 1: {
			// When logged in, the history shows only for an empty field with no menu already open,
			// and focus is then taken back into the field.
			if (!DordeniaUtil.isLogin()) {
				// 将焦点移出搜索框
				searchField.getParent().requestFocus();
				DordeniaUtil.showLoginFrame(FrameUtil
						.getParentFrame(BaseWorkPane.this));
			} else {
				if (StringUtils.isEmpty(searchField.getText())
						&& !historyMenu.isVisible()) {
					showSearchHistory(searchField);
					// 重新获取气泡选中之前的焦点
					searchField.requestFocus();
				}
			}
			break;
		}
		default:
			break;
		}

	}

	private void textUpdate(DocumentEvent de) {
		// Document changes that the input method reports as committing are ignored, so they
		// neither hide the menu nor search.
		if (InputMethodUtils.isFromInputMethod()) {
			if (InputMethodUtils.isCommitting(searchField, de)) {
				return;
			}
		}
		// 说明有更新查询的动作
		if (historyMenu.isVisible()) {
			historyMenu.setVisible(false);
		}
		// An emptied field runs doSearch(0) and reopens the history, and any text runs
		// doSearch(1); a silent clear stops here, after the menu has already been hidden.
		if (searchField.getText().isEmpty()) {
			if (silent) {
				return;
			}
			doSearch(0);
			showSearchHistory(searchField);
		} else {
			doSearch(1);
		}
	}

	/**
	 * 显示搜索历史
	 */
	private void showSearchHistory(OSearchField field) {
		// Checked here too, so the type 1 event path also stays quiet during a silent clear.
		if (silent) {
			return;
		}
		// The menu lists each saved record's content in the order getHistory returns them and
		// opens just below the field.
		List<String> records = new ArrayList<String>();
		for (SearchRecord r : appModel.getHistory()) {
			records.add(r.getContent());
		}
		historyMenu.setRecords(records);
		historyMenu.show(field, 0, field.getHeight());
	}

	private void doSearch(int id) {
		ActionEvent event = new ActionEvent(this, id, "dosearch");
		actionPerformed(event);
	}

}
