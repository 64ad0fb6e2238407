package com.dordenia.app.contacts.todo;

import com.dordenia.app.contacts.common.ContactPersonUtil;
import com.dordenia.app.contacts.common.comp.BaseContentPane;
import com.dordenia.app.contacts.common.comp.BlankDetailPane;
import com.dordenia.app.contacts.common.comp.fold.PersonListItem;
import com.dordenia.app.contacts.common.comp.fold.PersonMenuListItem;
import com.dordenia.app.contacts.contact.ContactDetailPane;
import com.dordenia.app.contacts.main.model.ContactsAppModelEvent;
import com.dordenia.app.contacts.main.model.ContactsCacheManager;
import com.dordenia.app.contacts.main.model.ContactsProcessor;
import com.dordenia.app.contacts.main.model.entity.ContactsTodoItem;
import com.dordenia.app.contacts.todo.fold.TodoListItem;
import com.dordenia.app.contacts.todo.fold.TodoPane;
import com.dordenia.app.explorer.data.person.ContactPerson;
import com.dordenia.app.timeflow.data.entity.TimeCard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

public class TodoContentPane extends BaseContentPane {
	private Handler handler = new Handler();
	private TodoPane todoPane;

	public TodoContentPane() {
		super();

		todoPane = new TodoPane(sceneMode);
		todoPane.addActionListener(handler);

		// Pads the single column by three spacing units on each side; with space 5 the column spec
		// is 15[grow,center]15.
		MigLayout migLayout = new MigLayout("insets 0", 3 * space
				+ "[grow,center]" + 3 * space, "[grow]");
		listContainer.setLayout(migLayout);
		listContainer.add(todoPane, "cell 0 0,grow");
		
		registerAppModelListener();
	}

	/**
	 * Flips the completed flag at once and treats null as not completed, so null or false becomes
	 * true and true becomes false. The pane repaints before anything is saved.
	 */
	private synchronized void setTodoCompleted(TimeCard card) {
		boolean oldCompleted = (card.getCompleted() != null && card
				.getCompleted()) ? true : false;
		card.setCompleted(!oldCompleted);

		this.revalidate();
		this.repaint();

		// 一秒后再保存完成状态
		javax.swing.Timer timer = new javax.swing.Timer(1000, e -> {
			// Runs on the event thread about one second later and saves the flag as it is at that
			// moment. Toggling twice within that second therefore saves the final state from both
			// timers.
			ContactsProcessor.setTodoCompleted(card.getId(), card.getCompleted());

			((Timer) e.getSource()).stop();

			revalidate();
			repaint();
		});
		// A Swing Timer repeats by default; the handler stops it after its first run, so each
		// toggle is saved once.
		timer.start();
	}

	private void createNewTodoFrame() {
		ContactsProcessor.createTodo(1);
	}
	
	/**
	 * Picks the path by whether the app model holds any contact: an empty contact list creates a
	 * new contact from the person, and any other list adds the person to contacts.
	 */
	private void addPersonToContact(ContactPerson contactPerson) {
		if(!ContactsCacheManager.getAppModel().getContacts().isEmpty()) {
			ContactPersonUtil.addPersonToContact(contactPerson);	
		} else {
			ContactPersonUtil.newContact(contactPerson);	
		}
	}

	@Override
	public void appModelChanged(ContactsAppModelEvent event) {
		// The reload and its component changes run on the Swing event thread, whichever thread
		// delivered the event; IDs not listed here cause no reload.
		SwingUtilities.invokeLater(() -> {		
			if (event.getEventID() == 20
					|| event.getEventID() == 14
					|| event.getEventID() == 1
					|| event.getEventID() == 5
					|| event.getEventID() == 3
					|| event.getEventID() == 18
					|| event.getEventID() == 16
					|| event.getEventID() == 15) {
				loadData();
			}
		});
	}

	public void loadData() {
		// 左侧list
		Map<String, List<ContactsTodoItem>> mapData = appModel
				.getTodoItemsByFuture();
		todoPane.loadDataByFuture(mapData);

		handleBlankDetailPane();

		this.revalidate();
		this.repaint();
	}

	private void handleBlankDetailPane() {
		if (todoPane.getFutureTodoCount() == 0) {
			// 没有任何item时显示
			detailContainer.removeAll();
			blankDetailPane.setText(adapterUtil.getLocalString("Contacts_Todo_Tip_Detail_NoTodo"));
			detailContainer.add(blankDetailPane, "cell 0 0,grow");
		} else if (detailContainer.getComponentCount() > 0
				&& detailContainer.getComponent(0) instanceof BlankDetailPane) {
			// detail的B容器正显示BlankDetailPane，需删除
			detailContainer.removeAll();
		}

	}

	class Handler implements ActionListener {
		/**
		 * Dispatches on the command string first and then on the class of the item that fired it;
		 * an unknown command does nothing.
		 */
		public void actionPerformed(ActionEvent e) {
			String cmd = e.getActionCommand();
			if ("createtodo".equals(cmd)) {
				createNewTodoFrame();
			} else if ("clickitem".equals(cmd)) {
				// 更新detail面板数据，并重绘
				if (e.getSource() instanceof PersonListItem) {
					PersonListItem personListItem = (PersonListItem) e
							.getSource();
					// An item that stands for several people opens a menu to pick one instead of
					// showing a detail.
					if (!personListItem.isPersonMultiple()) {
						// 单个联系人、群组

						if (personListItem.isContact()) {
							// 单个联系人，显示联系人的detail
							detailContainer.removeAll();
							handleSingleSelectedListItem(e);

							// 添加联系人详细面板，直接显示“待办”TabbedPane
							ContactDetailPane contactDetailPane = new ContactDetailPane();
							detailContainer.add(contactDetailPane,
									"cell 0 0,grow");

							contactDetailPane.setSelectedIndex(1);
							contactDetailPane.loadData(personListItem
									.getContact());
						} else {
							// A person who is not yet a contact is added to contacts rather than
							// shown.
							addPersonToContact(personListItem
									.getContactPerson());
						}
						
					} else {
						todoPane.showPersonMenu( personListItem );
					}
				
					
				} else if (e.getSource() instanceof PersonMenuListItem) {
					// 下拉条目选中某个联系人
					PersonMenuListItem personMenuListItem = (PersonMenuListItem) e
							.getSource();
					
					if (personMenuListItem.isContact()) {
						detailContainer.removeAll();
						handleSingleSelectedListItem(e);

						// 添加联系人详细面板，直接显示“待办”TabbedPane
						ContactDetailPane contactDetailPane = new ContactDetailPane();
						detailContainer.add(contactDetailPane, "cell 0 0,grow");

						contactDetailPane.setSelectedIndex(1);
						contactDetailPane.loadData(personMenuListItem.getContact());

						detailContainer.revalidate();
						detailContainer.repaint();

					} else {
						addPersonToContact(personMenuListItem
								.getContactPerson());
					}


				} else if (e.getSource() instanceof TodoListItem) {
					// 添加待办明细

					TodoListItem todoListItem = (TodoListItem) e.getSource();
					detailContainer.removeAll();
					handleSingleSelectedListItem(e);

					TodoDetailPane todoDetailPane = new TodoDetailPane();
					detailContainer.add(todoDetailPane, "cell 0 0,grow");

					todoDetailPane.loadData(todoListItem.getTimecard());
				}

				// Every clickitem path ends here, so the replaced detail is laid out and drawn.
				detailContainer.revalidate();
				detailContainer.repaint();

			} else if ("clickcheckrect".equals(cmd)) {
				// 点复选框
				if (e.getSource() instanceof PersonListItem) {
					PersonListItem personListItem = (PersonListItem) e
							.getSource();
					addPersonToContact(personListItem.getContactPerson());

				} else if (e.getSource() instanceof PersonMenuListItem) {

					PersonMenuListItem personMenuListItem = (PersonMenuListItem) e
							.getSource();
					addPersonToContact(personMenuListItem.getContactPerson());

				} else if (e.getSource() instanceof TodoListItem) {
					// 切换待办的完成状态
					TodoListItem todoListItem = (TodoListItem) e.getSource();
					setTodoCompleted(todoListItem.getTimecard());
				}

				detailContainer.revalidate();
				detailContainer.repaint();
			} else if ("refreshitem".equals(cmd)) {
				// 更新detail对应条目的的数据
				if (e.getSource() instanceof PersonListItem) {
					PersonListItem personListItem = (PersonListItem) e
							.getSource();
					// Each refreshitem branch casts the first component of the detail container.
					// The detail on show must therefore already be the pane that matches the item.
					if (!personListItem.isPersonMultiple()) {
						// 单个联系人、群组
						if (personListItem.isContact()) {
							// 刷新单个联系人详细数据
							ContactDetailPane contactDetailPane = (ContactDetailPane) detailContainer
									.getComponent(0);
							contactDetailPane.loadData(personListItem
									.getContact());
						}
					}

				} else if (e.getSource() instanceof PersonMenuListItem) {
					// 下拉条目选中某个联系人
					PersonMenuListItem personMenuListItem = (PersonMenuListItem) e
							.getSource();

					if (personMenuListItem.isContact()) {
						// 刷新单个联系人详细数据
						ContactDetailPane contactDetailPane = (ContactDetailPane) detailContainer
								.getComponent(0);
						contactDetailPane.loadData(personMenuListItem
								.getContact());
					}

				} else if (e.getSource() instanceof TodoListItem) {
					TodoListItem todoListItem = (TodoListItem) e.getSource();
					// 刷新单个待办详细数据
					TodoDetailPane todoDetailPane = (TodoDetailPane) detailContainer
							.getComponent(0);
					todoDetailPane.loadData(todoListItem.getTimecard());
				}

				detailContainer.revalidate();
				detailContainer.repaint();
			} else if ("removedetail".equals(cmd)) {
				// removedetail empties the detail area without putting the blank tip back.
				detailContainer.removeAll();
				detailContainer.revalidate();
				detailContainer.repaint();
			}
		}
	}

}
