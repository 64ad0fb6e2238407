/*
 * Drives a search field and its dropdown menu: with an empty field the menu lists recent keywords
 * and locate targets, and with text it lists matches set up by the model 200 ms after typing
 * pauses. Mouse, Enter key and document events on the field route into showMenu, and menu items
 * report back through actionPerformed, whose command is a numeric item type, optionally followed
 * by _del for delete buttons. Choosing a target moves the explorer to that node and blinks it.
 * Removals and clears change the model on the event thread, while history additions and all
 * OISEditorProcessor persistence calls run on the shared thread pool.
 */
package com.dordenia.app.explorer.percept.locate;

import com.dordenia.app.explorer.data.constant.LocateHistoryType;
import com.dordenia.app.explorer.data.entity.LocateHistory;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.percept.comp.AnimationPane;
import com.dordenia.app.explorer.percept.comp.PerceptElement;
import com.dordenia.app.explorer.percept.comp.TableShowPane;
import com.dordenia.app.explorer.percept.model.ExplorerModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODordeniaMenu;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OTabbedPane;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NodeLocateController implements ActionListener {

	private NodeLocateField field;

	private NodeLocateMenu menu;

	private NodeLocateModel model;

	/**
	 * Debounce timer for match lists; created on first use and restarted by each later keystroke.
	 */
	private Timer matchTimer;

	/**
	 * <p>
	 * Create a new NodeLocateController instance.
	 * </p>
	 * 
	 * @param field
	 */
	public NodeLocateController(NodeLocateField field) {
		this.field = field;
		model = new NodeLocateModel();
		menu = new NodeLocateMenu(model, this);
		requireFieldFunc();
		// The model cache is loaded on the pool so construction does not wait for it.
		FixedThreadPool.getInstance().execute(new Runnable() {
			public void run() {
				model.loadCache();
			}
		});
	}

	private void requireFieldFunc() {
		field.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// A press on the search button records the current text as a keyword; a press
				// anywhere except the clear button opens the menu if it is hidden.
				if (field.getModel().getSearchBtnArea().contains(e.getPoint())) {
					recordKeyNow(getCurKey());
				}
				if (!menu.isVisible() && !field.getModel().getClrButtonArea().contains(e.getPoint())) {
					showMenu();
				}
			}
		});

		field.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// With the menu open, Enter acts on the current selection path, whose first
				// element must be this menu; with it closed, Enter records the key and opens the
				// menu.
				if (menu.isVisible() && e.getKeyCode() == KeyEvent.VK_ENTER) {
					MenuSelectionManager manager = MenuSelectionManager.defaultManager();
					MenuElement[] selectedPath = manager.getSelectedPath();
					if (selectedPath.length <= 0 || !selectedPath[0].equals(menu)) {
						return;
					}
					// Length 2 is a top-level entry: an item is run as if clicked, while the more
					// submenu is opened by extending the path with its popup so a later Enter can
					// reach length 4.
					if (selectedPath.length == 2) {
						if (selectedPath[1] instanceof OMenuItem) {
							OMenuItem locateItem = (OMenuItem) selectedPath[1];
							actionPerformed(
									new ActionEvent(locateItem, ActionEvent.ACTION_PERFORMED, locateItem.getActionCommand()));
						} else if (selectedPath[1] instanceof ODordeniaMenu) {
							ODordeniaMenu moreMenu = (ODordeniaMenu) selectedPath[1];
							MenuElement[] newPath = new MenuElement[3];
							System.arraycopy(selectedPath, 0, newPath, 0, 2);
							newPath[2] = moreMenu.getPopupMenu();
							manager.setSelectedPath(newPath);
						}
					} else if (selectedPath.length == 4) {
						// Length 4 is an item inside the more submenu's popup.
						OMenuItem locateItem = (OMenuItem) selectedPath[3];
						actionPerformed(
								new ActionEvent(locateItem, ActionEvent.ACTION_PERFORMED, locateItem.getActionCommand()));
					} else if (selectedPath.length == 1) {
						// Only the menu itself is selected, so Enter just saves the typed keyword.
						recordKeyNow(getCurKey());
					}
				} else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					recordKeyNow(getCurKey());
					showMenu();
				}
			}
		});

		// Any text change, including setText from a keyword entry, refreshes the menu.
		field.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void removeUpdate(DocumentEvent e) {
				showMenu();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				showMenu();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				showMenu();
			}
		});

	}

	private String getCurKey() {
		return field.getText().trim();
	}

	private void showMenu() {
		String curKey = getCurKey();
		// Text is trimmed, so whitespace-only input shows history rather than matches.
		if (!field.isVisible()) {
			return;
		} else if (curKey.isEmpty()) {
			showHistory();
		} else {
			showLocateList();
		}
	}

	private void recordKeyNow(final String key) {
		if (key == null || key.isEmpty()) {
			return;
		}
		// A keyword already at the head of the history is not added again, which skips the
		// persistence calls.
		if (model.getHistoryKeywords().indexOf(key) == 0) {
			return;
		}
		FixedThreadPool.getInstance().execute(new Runnable() {
			public void run() {
				// addHistory returns entries dropped from the model; they are deleted from storage
				// before the new keyword is stored.
				List<LocateHistory> dels = model.addHistory(key, LocateHistoryType.KEY);
				if (!dels.isEmpty()) {
					for (LocateHistory del : dels) {
						OISEditorProcessor.delLocateHistory(del.getType(), del.getValue());
					}
				}
				OISEditorProcessor.addLocateHistory(LocateHistoryType.KEY, key);
			}
		});
	}

	private void showHistory() {
		// Entries this check drops from the model are deleted from storage on the pool while the
		// menu updates at once.
		final List<LocateHistory> checkNodeDelLocateHistory = model.checkNodeDelLocateHistory();
		if (!checkNodeDelLocateHistory.isEmpty()) {
			FixedThreadPool.getInstance().execute(new Runnable() {
				public void run() {
					if (!checkNodeDelLocateHistory.isEmpty()) {
						for (LocateHistory locateHistory : checkNodeDelLocateHistory) {
							OISEditorProcessor.delLocateHistory(locateHistory.getType(), locateHistory.getValue());
						}
					}
				}
			});
		}
		// With no history left the menu is hidden rather than shown empty.
		if (model.getHistoryies().isEmpty()) {
			if (menu.isVisible()) {
				menu.setVisible(false);
			}
			return;
		}
		menu.refreshHistory();
		// Shown just below the field, aligned to its left edge.
		menu.show(field, 0, field.getHeight());
	}

	/**
	 * Example: three letters typed 100 ms apart create the timer and then restart it twice, so a
	 * single match runs 200 ms after the last letter.
	 */
	private synchronized void showLocateList() {
		if (matchTimer != null) {
			matchTimer.stop();
		}
		if (matchTimer == null) {
			matchTimer = new Timer(200, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The key is read when the timer fires, so matches use the latest text; an
					// empty key leaves the menu as it was.
					String key = getCurKey();
					if (key != null && !key.isEmpty()) {
						model.setKey(key);
						LocateMenuItemFactory.setKey(key);
						menu.refreshLocate();
						menu.show(field, 0, field.getHeight());
					}
					// Swing timers repeat by default, so stopping here makes each start fire once.
					matchTimer.stop();
				}
			});
			matchTimer.start();
		} else {
			matchTimer.restart();
		}
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		final OMenuItem locateItem = (OMenuItem) e.getSource();
		// Delete commands carry the item type before the four-character _del suffix, e.g. 8_del
		// gives 8; a non-numeric prefix throws NumberFormatException.
		if (e.getActionCommand().endsWith("_del")) {
			int itemType = new Integer(e.getActionCommand().substring(0, e.getActionCommand().length() - 4));
			// Types 5 and 6 clear all keyword or all locate history after confirmation; 8 and 9
			// delete the single keyword or locate entry named by the item.
			if (itemType == 5) {
				OConfirmFrame confirmFrame = new OConfirmFrame(UIAdapterUtil.getInstance().getLocalString("Pips_Warn_Topic_DeleteWarn"),
						"OriExplorerFrame", UIAdapterUtil.getInstance().getLocalString("Pips_Locate_Menu_History_ClearKey"),
						OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, false }) {

					@Override
					public void btnOkClick() {
						super.btnNoClick();
						// The model is cleared before showHistory so the menu reflects the emptied
						// list, hiding it if nothing remains.
						model.clearHistory(LocateHistoryType.KEY);
						showHistory();
						FixedThreadPool.getInstance().execute(new Runnable() {
							public void run() {
								OISEditorProcessor.delLocateHistory(LocateHistoryType.KEY, null);
							}
						});
					}

					@Override
					public void btnNoClick() {
						super.btnNoClick();
						// Cancelling reopens the menu for the current text.
						showMenu();
					}

				};
				confirmFrame.open();
				confirmFrame.lockFrame(PerceptFrame.getPerceptFrame());
			} else if (itemType == 6) {
				OConfirmFrame confirmFrame = new OConfirmFrame(UIAdapterUtil.getInstance().getLocalString("Pips_Warn_Topic_DeleteWarn"),
						"OriExplorerFrame", UIAdapterUtil.getInstance().getLocalString("Pips_Locate_Menu_History_ClearLocate"),
						OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, false }) {

					@Override
					public void btnOkClick() {
						super.btnNoClick();
						model.clearHistory(LocateHistoryType.LOCATE);
						showHistory();
						FixedThreadPool.getInstance().execute(new Runnable() {
							public void run() {
								OISEditorProcessor.delLocateHistory(LocateHistoryType.LOCATE, null);
							}
						});
					}

					@Override
					public void btnNoClick() {
						super.btnNoClick();
						showMenu();
					}
				};
				confirmFrame.open();
				confirmFrame.lockFrame(PerceptFrame.getPerceptFrame());
			} else if (itemType == 8) {
				// The item's name is the history value, used both in the model and in storage.
				model.removeHistory(locateItem.getName(), LocateHistoryType.KEY);
				showHistory();
				FixedThreadPool.getInstance().execute(new Runnable() {
					public void run() {
						OISEditorProcessor.delLocateHistory(LocateHistoryType.KEY, locateItem.getName());
					}
				});
			} else if (itemType == 9) {
				model.removeHistory(locateItem.getName(), LocateHistoryType.LOCATE);
				showHistory();
				FixedThreadPool.getInstance().execute(new Runnable() {
					public void run() {
						OISEditorProcessor.delLocateHistory(LocateHistoryType.LOCATE, locateItem.getName());
					}
				});
			}
		} else {
			// Plain commands: 2 is a match, 8 a keyword history entry and 9 a locate history
			// entry.
			int itemType = new Integer(e.getActionCommand());
			// Read here on the event thread, since the pool task runs later and the field text may
			// have changed by then.
			final String curKey = getCurKey();
			if (itemType == 2) {
				if (menu.isVisible()) {
					menu.setVisible(false);
				}
				locate(locateItem.getName());
				FixedThreadPool.getInstance().execute(new Runnable() {
					public void run() {
						List<LocateHistory> dels = model.addHistory(locateItem.getName(), LocateHistoryType.LOCATE);
						if (!dels.isEmpty()) {
							for (LocateHistory del : dels) {
								OISEditorProcessor.delLocateHistory(del.getType(), del.getValue());
							}
						}
						OISEditorProcessor.addLocateHistory(LocateHistoryType.LOCATE, locateItem.getName());
						// After saving the target, the typed key is saved as a keyword too, unless
						// empty or already first.
						if (curKey.isEmpty()) {
							return;
						}
						// 刚好是最近使用的第一条搜索词
						if (model.getHistoryKeywords().indexOf(curKey) == 0) {
							return;
						}
						dels = model.addHistory(curKey, LocateHistoryType.KEY);
						if (!dels.isEmpty()) {
							for (LocateHistory del : dels) {
								OISEditorProcessor.delLocateHistory(del.getType(), del.getValue());
							}
						}
						OISEditorProcessor.addLocateHistory(LocateHistoryType.KEY, curKey);
					}
				});
			} else if (itemType == 8) {
				recordKeyNow(locateItem.getName());
				// setText fires the document listener, which schedules a match list for this
				// keyword.
				field.setText(locateItem.getName());
			} else if (itemType == 9) {
				locate(locateItem.getName());
				FixedThreadPool.getInstance().execute(new Runnable() {
					public void run() {
						List<LocateHistory> dels = model.addHistory(locateItem.getName(), LocateHistoryType.LOCATE);
						if (!dels.isEmpty()) {
							for (LocateHistory del : dels) {
								OISEditorProcessor.delLocateHistory(del.getType(), del.getValue());
							}
						}
						OISEditorProcessor.addLocateHistory(LocateHistoryType.LOCATE, locateItem.getName());
					}
				});
			}
		}
	}

	private void locate(final String path) {
		ExplorerModel explorerModel = PerceptFrame.getPerceptFrame().getModel();
		// Levels up to 3 open the parent and mark the simple path as located; level 4 opens the
		// node itself with no marked child; higher levels change neither but still repaint.
		final int level = PercNodeHelper.getPathLevel(path);
		if (level <= 3) {
			explorerModel.getUimodel().setLocate(true, PercNodeHelper.getSimplePath(path));
			explorerModel.changePath(PercNodeHelper.getParentPath(path));
		} else if (level == 4) {
			explorerModel.getUimodel().setLocate(true, null);
			explorerModel.changePath(path);
		}
		PerceptFrame.getPerceptFrame().getNavigationPane().repaint();
		// Highlighting runs on the pool because it sleeps between steps; level 2 searches the
		// first circle, 3 the second, 4 the data pane's tabs, and other levels do nothing.
		FixedThreadPool.getInstance().execute(new Runnable() {
			public void run() {
				if (level == 2) {
					AnimationPane animationPane = (AnimationPane) PerceptFrame.getPerceptFrame().getNavigationPane();
					List<PerceptElement> showEles = animationPane.getFirstCircle().getSortEles();
					for (PerceptElement perceptElement : showEles) {
						if (perceptElement.getNode() != null && perceptElement.getNode().getPath().equals(path)) {
							lightPerceptElement(perceptElement, animationPane.getFirstCircle());
							break;
						}
					}
				} else if (level == 3) {
					AnimationPane animationPane = (AnimationPane) PerceptFrame.getPerceptFrame().getNavigationPane();
					List<PerceptElement> showEles = animationPane.getSecondCircle().getSortEles();
					for (PerceptElement perceptElement : showEles) {
						if (perceptElement.getNode() != null && perceptElement.getNode().getPath().equals(path)) {
							lightPerceptElement(perceptElement, animationPane.getSecondCircle());
							break;
						}
					}
				} else if (level == 4) {
					TableShowPane tableShowPane = (TableShowPane) PerceptFrame.getPerceptFrame().getDataShowPane();
					final OTabbedPane tabbedpane = tableShowPane.getTabbedpane();
					try {
						// Waits 300 ms before searching, so tabs from the path change can appear.
						Thread.sleep(300);
						OTabbedListModel.TabbedItem selectedItem = null;
						List<OTabbedListModel.TabbedItem> items = tabbedpane.getTablist().getModel().getItems();
						for (OTabbedListModel.TabbedItem tabbedItem : items) {
							String nodeId = (String) tabbedItem.getData();
							// Tabs hold the node id as their data, compared with the id taken from
							// the path; no match ends without a blink.
							if (PercNodeHelper.getNodeidByPath(path).equals(nodeId)) {
								selectedItem = tabbedItem;
								break;
							}
						}
						if (selectedItem == null) {
							return;
						}
						// Two off/on cycles 300 ms apart, ending selected. State changes and
						// repaints are done on the event thread.
						final OTabbedListModel.TabbedItem blinkItem = selectedItem;
						for (int i = 0; i < 2; i++) {
							Thread.sleep(300);
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									blinkItem.setSelected(false);
									blinkItem.setHover(false);
									blinkItem.setPressed(false);
									tabbedpane.repaint();
								}
							});
							Thread.sleep(300);
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									blinkItem.setSelected(true);
									blinkItem.setHover(false);
									blinkItem.setPressed(false);
									tabbedpane.repaint();
								}
							});
						}
					} catch (Exception e) {

					}
				}
			}
		});
	}

	/**
	 * Blinks an element three times, switching every 300 ms between deselected hover and selected
	 * normal, about 1.8 s in all and ending selected. It sleeps, so it must run off the event
	 * thread; each state change is posted back with invokeLater. An interrupt stops the blink
	 * early, possibly leaving the element deselected.
	 */
	private void lightPerceptElement(final PerceptElement perceptElement, final Component component) {
		try {
			for (int i = 0; i < 3; i++) {
				Thread.sleep(300);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						perceptElement.setSelected(false);
						perceptElement.setMouseState(PerceptElement.HOVER);
						component.repaint();
					}
				});
				Thread.sleep(300);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						perceptElement.setSelected(true);
						perceptElement.setMouseState(PerceptElement.NORMAL);
						component.repaint();
					}
				});
			}
		} catch (InterruptedException e) {
		}
	}

}
