package com.dordenia.app.timeflow.client.comp.color;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.widget.basic.OColorPane;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.cache.TimeFlowCacheManager;
import com.dordenia.app.timeflow.client.comp.editor.ActionTypeFrame;
import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.client.util.TimeFlowServiceUtils;
import com.dordenia.app.timeflow.client.util.TimeFlowUtils;
import com.dordenia.app.timeflow.client.view.vo.TimeFlowISNode;
import com.dordenia.app.timeflow.constant.TimeFlowConstants;
import com.dordenia.app.timeflow.data.entity.TimeCard;
import com.dordenia.app.timeflow.data.entity.TimeInfo;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.app.timeflow.util.ColorTools;
import com.dordenia.app.timeflow.util.TimeFlowUtil;
import com.dordenia.framework.common.threadmanager.FixedThreadPool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONObject;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.ImageIcon;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.time.DateUtils;

public class SetColorFrame extends ONormalFrame {
	
	/**
	 * The picker; its selected index is read when Yes is pressed.
	 */
	private OColorPane pane;
	/**
	 * Index currently applied to the item. It is updated on each confirmed change and read by
	 * handleColorAction as the color to save.
	 */
	private int selectIndex;
	/**
	 * Item whose color is being changed; doColor and handleColorAction read its ids, category and
	 * type.
	 */
	private TimeFlowISNode node;
	
	public SetColorFrame(TimeFlowISNode node, List<ColorTools.ColorIndex> colorIndexs, int defaultIndex, int selectIndex) {
		super("", "TimeFlowFrame", true, new boolean[] { true, false, true });
		
		setIconifiable(false);
		setMaximizable(false);
		
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		// Base spacing unit; the pane's horizontal gap is twice this value.
		final int space = adapter.getGlobalBaseSize("SPACING");
		
		setTitle(adapter.getLocalString("TimeFlow_Color_BgColor_Title"));
		setFrameIcon(new ImageIcon(adapter.getLocalImage("/timeflow/content/editor/color_frameicon.png")));
		setSize(adapter.getLocalBaseSize("TF_COLOR_FRAME_WIDTH"), adapter.getLocalBaseSize("TF_COLOR_FRAME_HEIGHT"));

		this.node = node;
		this.selectIndex = selectIndex;

		// defaultIndex and selectIndex go straight to the pane, which shows the initial choice.
		pane = new OColorPane(colorIndexs, defaultIndex, selectIndex);
		pane.setHGap(space * 2);
		
		setWorkPane(pane);
		
		getBtnYes().addActionListener(e -> {
			int index = pane.getSelectIndex();
			// The lock frame is read before close(). It is then used as the parent for the scope
			// dialog, the alert and the cursor changes.
			OBaseFrame lockFrame = getLockFrame();
			close();

			// Confirming the index already applied does nothing, and no service call is made.
			if(index != this.selectIndex) {
				// The field must be updated before doColor runs, because handleColorAction reads
				// this.selectIndex rather than a parameter.
				this.selectIndex=index;
				doColor(index, lockFrame);
			}
		});
		
		// Only the close button's label changes here; the button keeps its close action.
		getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
	}
	
	public void doColor(int index, OBaseFrame parentFrame) {
		String isid = node.getId();
		if (OISEditorCache.getISEditorFromCache(isid) == null &&
				TimeFlowCacheManager.getEditor(isid) == null) {
			
			boolean isCycle = false;
			if(node.getCycleInfo() != null && node.getCycleInfo().getCycleId() != 1) {
				isCycle = true;
			}
			
			if (TimeFlowUtil.isTodo(node.getCategories()) && isCycle) {
				String tipContent = UIAdapterUtil.getInstance().getLocalString("TimeFlow_Color_Save_TipContent");
				ActionTypeFrame actionTypeFrame = new ActionTypeFrame(tipContent);
				actionTypeFrame.setFrameClass(parentFrame.getFrameClass());
				actionTypeFrame.open(2);
				actionTypeFrame.lockFrame(parentFrame);
				actionTypeFrame.getBtnYes().addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// The choice is read before close(). getActionType maps it, and any
						// unrecognised value gives All.
						String type = actionTypeFrame.getSelectItem();
						TimeFlowConstants.ActionType actionType = getActionType(type);
						actionTypeFrame.close();

						// All uses the simple per-id color update, while One and OneAndAfter need
						// the card-level rework in handleColorAction.
						if (actionType != TimeFlowConstants.ActionType.All) {
							 handleColorAction(actionType, parentFrame);
						}
						else {
							changeColorState(node, index, parentFrame);
						}		
					}
				});
			} else {
				changeColorState(node, index, parentFrame);
			}

		} else {
			TimeFlowUtils.showAlertFrame(UIAdapterUtil.getInstance().getLocalString("TimeFlow_Warn_Memo_ColorAlert"), parentFrame);
		}
	}
	
	/**
	 * Sets the color by the node's tfId on a pool thread. A node that is null or not a
	 * TimeFlowISNode saves nothing but still gets its cursor restored. The selectIndex parameter
	 * shadows the field.
	 */
	public void changeColorState(final OTimeAreaINode node, final int selectIndex, final OBaseFrame parentFrame) {
		parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (node != null && node instanceof TimeFlowISNode) {
					TimeFlowISNode isNode = (TimeFlowISNode)node;
					TimeFlowServiceUtils.setColorById(isNode.getTfId(), selectIndex);
				}
				parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
	}
	
	/**
	 * Case-insensitive mapping of the dialog's item. Null or unknown strings keep the default All,
	 * while "MODIFYONE", for example, yields One.
	 */
	public TimeFlowConstants.ActionType getActionType(String type) {
		TimeFlowConstants.ActionType actionType = TimeFlowConstants.ActionType.All;
		
		if("modifyOne".equalsIgnoreCase(type)) {
			actionType = TimeFlowConstants.ActionType.One;
		}
		else if("modifyOneAndAfter".equalsIgnoreCase(type)) {
			actionType = TimeFlowConstants.ActionType.OneAndAfter;
		}
		else if("modifyAll".equalsIgnoreCase(type)) {
			actionType = TimeFlowConstants.ActionType.All;
		}
		
		return actionType;
	}
	
	/**
	 * Applies the color to a single occurrence, or to an occurrence and every later one, of a
	 * cyclic item by rewriting its time cards through TimeFlowServiceUtils on a pool thread. The
	 * finally block restores the default cursor on every exit, including the early returns when no
	 * card matches or a pre-save check fails.
	 */
	public void handleColorAction(final TimeFlowConstants.ActionType actionType, final OBaseFrame parentFrame) {
		parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		FixedThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					String isid = node.getId();
					String id = node.getTfId();
					boolean todo = TimeFlowUtil.isTodo(node.getCategories());

					int type = node.getTfisType();
					// Loads all cards of this item and type sorted by start time ascending, and
					// that order drives the OneAndAfter split below. isid is SQL-escaped because
					// the condition is built as a string.
					List<TimeCard> oldCards = TimeFlowServiceUtils.getTimeCardByCondition(
							"isid = '" + StringEscapeUtils.escapeSql(isid) + "' and type= " + type + " order by starttime asc");

					TimeCard relatedCard = null;
					if (oldCards != null && !oldCards.isEmpty()) {
						// The loop has no break, so if several cards share the id, the last one in
						// start order is used.
						for (TimeCard card : oldCards) {
							if (card.getId().equals(id)) {
								relatedCard = card;
							}
						}
					}
					if (relatedCard == null)
						return;

					InfoSnippet oldInfo = OISEditorProcessor.getInfoSnippet(isid, null, true);

					try {
						// The color goes on the matched card, with color1 and color2 both set to
						// the chosen index. A failure here is swallowed and the save continues
						// without the new color.
						JSONObject color = new JSONObject();
						color.put("color1", selectIndex);
						color.put("color2", selectIndex);
						relatedCard.setColor(color);
					} catch (Exception ex) {
					}

					switch (actionType) {
						case One:
						{
							// Marks only the matched occurrence deleted in the local list before
							// hasCard inspects it.
							for (TimeCard cd : oldCards) {
								if (cd.getId().equals(id)) {
									cd.setDeleted(true);
								}
							}
							// When hasCard reports true for this scope, the occurrence is split
							// off into a new copied snippet; otherwise the existing snippet is
							// updated in place.
							if (TimeFlowUtils.hasCard(oldCards, actionType)) {
								List<?> nodes = TimeFlowUtil.getInfocatNodes(relatedCard.getInfocat());
								String nodeId = (String) nodes.get(nodes.size() - 1);
								// The copy goes under the last element of the infocat node list
								// and takes the matched card's start and end times.
								InfoSnippet newInfo = TfExplorerProcessor.saveasInfoSnippet(oldInfo, nodeId, true);
								
								Date current = new Date();
								// The copy gets fresh created and updated times plus the matched
								// card's start and end with their time types, so it carries that
								// occurrence's own time range.
								newInfo.getMainstruct().put("createdtime", current);
								newInfo.getMainstruct().put("updatedtime", current);
								newInfo.getMainstruct().put("procstarttime", relatedCard.getStart());
								newInfo.getMainstruct().put("procstarttime_datetimetype", relatedCard.getStartTimeType());
								newInfo.getMainstruct().put("procendtime", relatedCard.getEnd());
								newInfo.getMainstruct().put("procendtime_datetimetype", relatedCard.getEndTimeType());
								
								// A false pre-save check aborts the whole action before anything
								// is saved for this scope.
								if (!TfExplorerProcessor.handleInfoSnippetBeforeSave(newInfo)) {
									return;
								}

								// A snippet without a source gets a default InfoSource with a
								// fixed id, a fixed channel and type 0 before saving. The same
								// block recurs in each branch.
								if (newInfo.getSource() == null) {
									InfoSource source = new InfoSource();
									source.setSrcId("a3447940-3682-1350-c354-47e751052");
									source.setSrcChannel("OriTimeFlow");
									source.setSrcType(0);
									newInfo.setSource(source);
								}

								//保存前再次设置新事项的时间参数
								current = new Date();
								newInfo.setCreateDate(current);
								newInfo.getMainstruct().put("createdtime", current);
								newInfo.getMainstruct().put("updatedtime", current);

								TimeInfo timeInfo = new TimeInfo();
								timeInfo.setInfoSnippet(newInfo);
								timeInfo.setAfterTimeLen(relatedCard.getAfterTimeLen());

								timeInfo.setRelateCard(relatedCard);
								timeInfo.setSource(relatedCard.getSource());
								// Saves the copy with the matched card as related card, and that
								// card carries the new color.
								String result = TimeFlowServiceUtils.updateTodoInfo(timeInfo, actionType, timeInfo.getRelateCard(), 
										true, false, false, true);

								if (result != null && !result.trim().isEmpty()) {
									List<String> ids = new ArrayList<String>();
									ids.add(id);
									// The original occurrence's card is deleted on the service
									// side only after a non-blank result, so a blank result skips
									// the deletion.
									TimeFlowServiceUtils.setCardDeleted(relatedCard.getIsid(), relatedCard.getPipsid(), ids);
								}
							}
							else {
								if (!TfExplorerProcessor.handleInfoSnippetBeforeSave(oldInfo)) {
									return;
								}

								if (oldInfo.getSource() == null) {
									InfoSource source = new InfoSource();
									source.setSrcId("a3447940-3682-1350-c354-47e751052");
									source.setSrcChannel("OriTimeFlow");
									source.setSrcType(0);
									oldInfo.setSource(source);
								}

								TimeInfo timeInfo = new TimeInfo();
								timeInfo.setInfoSnippet(oldInfo);
								timeInfo.setAfterTimeLen(relatedCard.getAfterTimeLen());

								timeInfo.setRelateCard(relatedCard);
								// For an in-place update the update flag is set, and
								// updateTodoInfo gets different boolean flags than it does for the
								// copy.
								timeInfo.setUpdate(true);

								Date current = new Date();
								oldInfo.getMainstruct().put("updatedtime", current);

								TimeFlowServiceUtils.updateTodoInfo(timeInfo, actionType, timeInfo.getRelateCard(), 
										false, true, false, true);
							}
						}
						break;

						case OneAndAfter:
						{
							boolean find = false;
							List<String> ids = new ArrayList<String>();

							// Walks the cards in start order, marking the matched card and every
							// later one deleted and collecting their ids. For example, cards A, B,
							// C, D with B matched give B, C, D deleted and ids [B, C, D], while A
							// stays.
							for (TimeCard cd : oldCards) {
								if (!find) {
									if (cd.getId().equals(id)) {
										find = true;
										cd.setDeleted(true);
										ids.add(cd.getId());
									}
								}
								else {
									cd.setDeleted(true);
									ids.add(cd.getId());
								}
							}

							if (TimeFlowUtils.hasCard(oldCards, actionType)) {
								// Start of the matched card, kept so the original series can be
								// ended before it.
								Date oldDeadline = relatedCard.getStart();

								List<?> nodes = TimeFlowUtil.getInfocatNodes(relatedCard.getInfocat());
								String nodeId = (String) nodes.get(nodes.size() - 1);
								InfoSnippet newInfo = TfExplorerProcessor.saveasInfoSnippet(oldInfo, nodeId, true);

								Date current = new Date();
								newInfo.getMainstruct().put("createdtime", current);
								newInfo.getMainstruct().put("updatedtime", current);
								newInfo.getMainstruct().put("procstarttime", relatedCard.getStart());
								newInfo.getMainstruct().put("procstarttime_datetimetype", relatedCard.getStartTimeType());
								newInfo.getMainstruct().put("procendtime", relatedCard.getEnd());
								newInfo.getMainstruct().put("procendtime_datetimetype", relatedCard.getEndTimeType());

								if (!TfExplorerProcessor.handleInfoSnippetBeforeSave(newInfo)) {
									return;
								}

								if (newInfo.getSource() == null) {
									InfoSource source = new InfoSource();
									source.setSrcId("a3447940-3682-1350-c354-47e751052");
									source.setSrcChannel("OriTimeFlow");
									source.setSrcType(0);
									newInfo.setSource(source);
								}

								TimeInfo timeInfo = new TimeInfo();
								timeInfo.setInfoSnippet(newInfo);
								timeInfo.setAfterTimeLen(relatedCard.getAfterTimeLen());

								timeInfo.setRelateCard(relatedCard);
								String result = TimeFlowServiceUtils.updateTodoInfo(timeInfo, actionType, timeInfo.getRelateCard(),
										true, false, false, true);

								if (result != null && !result.trim().isEmpty()) {
									// addDays keeps the time of day and moves back one calendar
									// day, so a split at an occurrence starting 09:00 on day 10
									// makes the source series end 09:00 on day 9.
									Date newDeadline = DateUtils.addDays(oldDeadline, -1);  //前一天作为源事项的截止日期

									TimeInfo oldTimeInfo = new TimeInfo();

									// This is the same object as oldInfo, so the cycle end is
									// written onto the snippet already loaded above.
									InfoSnippet oldInfoSnippet = oldInfo;

									//截止日期
									oldInfoSnippet.getMainstruct().put("cycle_endtime", newDeadline);

									oldTimeInfo.setInfoSnippet(oldInfoSnippet);

									if (!TfExplorerProcessor.handleInfoSnippetBeforeSave(oldInfoSnippet)) {
										return;
									}

									// The original series is saved only after the new series' save
									// has returned a non-blank result.
									TimeFlowServiceUtils.updateTimeInfo(oldTimeInfo, false);
								}
							}
							else {
								if (!TfExplorerProcessor.handleInfoSnippetBeforeSave(oldInfo)) {
									return;
								}

								if (oldInfo.getSource() == null) {
									InfoSource source = new InfoSource();
									source.setSrcId("a3447940-3682-1350-c354-47e751052");
									source.setSrcChannel("OriTimeFlow");
									source.setSrcType(0);
									oldInfo.setSource(source);
								}

								TimeInfo timeInfo = new TimeInfo();
								timeInfo.setInfoSnippet(oldInfo);
								timeInfo.setAfterTimeLen(relatedCard.getAfterTimeLen());

								timeInfo.setRelateCard(relatedCard);
								timeInfo.setUpdate(true);

								Date current = new Date();
								oldInfo.getMainstruct().put("updatedtime", current);

								TimeFlowServiceUtils.updateTodoInfo(timeInfo, actionType, timeInfo.getRelateCard(), 
										false, true, false, true);
							}
						}
						break;

						case All:
						{
							if (!TfExplorerProcessor.handleInfoSnippetBeforeSave(oldInfo)) {
								return;
							}

							if (oldInfo.getSource() == null) {
								InfoSource source = new InfoSource();
								source.setSrcId("a3447940-3682-1350-c354-47e751052");
								source.setSrcChannel("OriTimeFlow");
								source.setSrcType(0);
								oldInfo.setSource(source);
							}

							TimeInfo timeInfo = new TimeInfo();
							timeInfo.setInfoSnippet(oldInfo);
							timeInfo.setAfterTimeLen(relatedCard.getAfterTimeLen());

							timeInfo.setRelateCard(relatedCard);
							timeInfo.setUpdate(true);

							Date current = new Date();
							oldInfo.getMainstruct().put("updatedtime", current);

							String result = null;
							if (todo) {
								result = TimeFlowServiceUtils.updateTodoInfo(timeInfo, actionType, null,
										false, true, false, true);
							}
							else {
								result = TimeFlowServiceUtils.updateTimeInfo(timeInfo, false);
							}
						}
						break;
					}
				}finally {
					parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			}
		});
	}
}
