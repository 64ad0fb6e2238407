/*
 * Shows the snippets of one serial or version group as a list the user can reorder, then saves
 * that order in the background and notifies registered ActionListeners. The order lives only in
 * the item list of paneItems' model; the up and down buttons, drag and drop and the reverse link
 * all edit that list in place and then call calItemLocations, repaint and resetScrollbar. The two
 * change blocks in model hold the up and down enable state; stateChanged copies their disabled
 * flags onto btnUp and btnDown. Save writes the id order back to the group named by curinfo and
 * fires "save"; cancel forwards its event unchanged.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.constant.InfoType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.SerialGroup;
import com.dordenia.app.explorer.data.entity.VersionGroup;
import com.dordenia.app.explorer.widget.basic.ODragItemListPane;
import com.dordenia.app.explorer.widget.basic.event.ItemChangeEvent;
import com.dordenia.app.explorer.widget.basic.event.ItemChangeListener;
import com.dordenia.app.explorer.widget.basic.model.ODragItemListPaneModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.model.OInfoListPanelModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.sysplat.common.paint.GeomOperator;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 按条件分组：信息排序面板
 */
public class OInfoListPanel extends JPanel implements ActionListener, ItemChangeListener,
	MouseListener, MouseMotionListener, ChangeListener
{

	private JLabel labelTip, labelQuickSort;
	private OToolBarButton btnUp, btnDown;
	private ODragItemListPane paneItems;
	private JScrollPane paneScroll;
	private OScrollBar scrollbar;
	// 快速排序连接
	private OHref hrefReserve;
	// 保存按钮，取消按钮
	private OButtonEx btnSave, btnCancel;
	// 保存中页面
	private OWaiting waitingPane;

	private UIAdapterUtil adapter;

	private Font fontDesc;
	/**
	 * Base spacing unit read from the global "SPACING" size; layout and painting use multiples of
	 * it for every gap and inset.
	 */
	private int space;

	/**
	 * Snippets in their starting display order; resetMoveBtnState also uses its size to find the
	 * last index.
	 */
	private List<InfoSnippet> infos;
	/**
	 * Must be non-null: its id marks which row starts pressed, and its info type and group ids
	 * decide both the row labels and where saveSort writes.
	 */
	private InfoSnippet curinfo;// 当前信息
	// 监听器
	private List<ActionListener> listeners;

	private Color borderColor;
	/**
	 * Static, so it is shared by all instances, and each init overwrites it with twice the
	 * ROUND_CORNER_SIZE value.
	 */
	public static int CORNERRADIUS = 10;
	private Color backgroundColor;

	/**
	 * Holds the left (up) and right (down) change blocks whose disabled flags drive the move
	 * buttons and the hand cursor.
	 */
	private OInfoListPanelModel model;

	private Area[] changeArea;

	// 主面板高度
	private int mainPanelH;

	/**
	 * Everything is built immediately, so infos and curinfo must be ready and non-null when the
	 * panel is constructed.
	 */
	public OInfoListPanel(List<InfoSnippet> infos, InfoSnippet curinfo)
	{
		this.infos = infos;
		this.curinfo = curinfo;

		init();
	}

	private void init()
	{
		model = new OInfoListPanelModel();
		model.addChangeListener(this);
		addMouseListener(this);
		addMouseMotionListener(this);
		changeArea = new Area[2];

		listeners = new ArrayList<ActionListener>();

		adapter = UIAdapterUtil.getInstance();
		fontDesc = adapter.getGlobalFont("DESCRIPTION_FONT");
		space = adapter.getGlobalBaseSize("SPACING");
		borderColor = adapter.getGlobalColor("TEXTBORDER_DISABLED_DEEP_GRAY");
		// Overwrites the shared static radius, so every instance picks up the value from the most
		// recent init.
		CORNERRADIUS = adapter.getGlobalBaseSize("ROUND_CORNER_SIZE") * 2;
		backgroundColor = adapter.getGlobalColor("WHITE");

		// Must be read before createItemData runs below, which compares the list's requested
		// height against it.
		mainPanelH = adapter.getLocalBaseSize("DIALOG_SORT_GROUPINFO_MAIN_H");

		setLayout(new OInfoListPaneLayout());
		setOpaque(false);

		labelTip = new JLabel(adapter.getLocalString("ISEditor_Sort_Tip_"));
		labelTip.setFont(fontDesc);
		// White text, because the label sits on the filled top band painted by drawTopArea.
		labelTip.setForeground(backgroundColor);
		btnUp = new OToolBarButton();
		btnUp.setButtonIcons(new Image[] { adapter.getLocalImage("/isEditor/sort_up.png"),
				adapter.getLocalImage("/isEditor/sort_up_disabled.png") });
		btnUp.setActionCommand("up");
		btnUp.addActionListener(this);
		btnDown = new OToolBarButton();
		btnDown.setButtonIcons(new Image[] {
				adapter.getLocalImage("/isEditor/sort_down.png"),
				adapter.getLocalImage("/isEditor/sort_down_disabled.png") });
		btnDown.setActionCommand("down");
		btnDown.addActionListener(this);

		paneItems = new ODragItemListPane();
		createItemData();
		paneScroll = new JScrollPane(paneItems);
		paneScroll.setOpaque(false);
		paneScroll.setBorder(null);
		paneScroll.getViewport().setOpaque(false);
		paneScroll
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		paneScroll
				.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// The custom vertical scrollbar is kept in a field because resetScrollbar and
		// resetDragScroll read and set its value directly.
		scrollbar = new OScrollBar(OScrollBar.VERTICAL, adapter
				.getGlobalColor("TEXT_LIGHT_GRAY"));
		paneScroll.setVerticalScrollBar(scrollbar);

		labelQuickSort = new JLabel(adapter.getLocalString("ISEditor_Sort_Tip_QuickSort"));
		labelQuickSort.setFont(fontDesc);

		hrefReserve = new OHref();
		hrefReserve.setFont(fontDesc);
		hrefReserve.getHrefModel().setShowLine(false);
		hrefReserve.setText(adapter.getLocalString("ISEditor_Sort_Tip_Reverse"));
		hrefReserve.setActionCommand("reverse");
		hrefReserve.addActionListener(this);

		btnSave = new OButtonEx(adapter.getGlobalString("Global_Button_Save"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
		btnSave.setActionCommand("save");
		btnSave.addActionListener(this);
		// Stays disabled until a move, drag or reverse changes the order.
		btnSave.setEnabled(false);

		btnCancel = new OButtonEx(adapter.getGlobalString("Global_Button_Cancel"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
		btnCancel.setActionCommand("cancel");
		btnCancel.addActionListener(this);

		waitingPane = new OWaiting(adapter.getLocalString("ISEditor_Sort_Saving"));
		// Not added to the panel here; showWaitingPane adds it only once a save starts, though the
		// layout sizes it from the start.
		waitingPane.setVisible(false);

		add(labelTip);
		add(btnUp);
		add(btnDown);
		add(paneScroll);
		add(labelQuickSort);
		add(hrefReserve);
		add(btnSave);
		add(btnCancel);

		paneItems.addItemChangeListener(this);
	}

	private void createItemData()
	{
		BufferedImage iconImage = null;
		String fileTypeByName = null;
		for (int i = 0; i < infos.size(); i++)
		{
			Object objDformat = infos.get(i).getProperty().get("dformat");
			if (objDformat == null)
			{
				fileTypeByName = OISEditorTool.getFileTypeByName(null);
			}
			else
			{
				fileTypeByName = OISEditorTool.getFileTypeByName(objDformat
						.toString());
			}

			if (infos.get(i).getProperty().get("infocat").toString()
					.contains("[2005]"))
			{
				iconImage = OISEditorTool.createFileTypeSnapshot(
						OISEditorTool.FILE_IMAGE_LIST, "todolist");
			}
			else
			{
				iconImage = OISEditorTool.createFileTypeSnapshot(
						OISEditorTool.FILE_IMAGE_LIST, fileTypeByName);
			}

			boolean press = false;

			if (curinfo.getId().equals(infos.get(i).getId()))
			{
				press = true;
			}
			if (curinfo.getInfoType() == InfoType.GROUP_SERIAL)
			{
				paneItems.getModel().addItemData(iconImage,
						infos.get(i).getLocaltitle(), infos.get(i), press);
			}
			else if (curinfo.getInfoType() == InfoType.GROUP_VERSION)
			{
				paneItems.getModel().addItemData(
						iconImage,
						infos.get(i).getLocaltitle() + "_"
								+ infos.get(i).getVersionName(), infos.get(i),
						press);
			}
		}

		// The list's preferred height is the model's total for all rows, so the scroll pane can
		// scroll when it exceeds mainPanelH.
		int requestHeight = paneItems.getModel().getRequestHeight();
		paneItems.setPreferredSize(new Dimension(adapter.getLocalBaseSize("DIALOG_SORT_GROUPINFO_WIDTH"),
				requestHeight));

		if (requestHeight > mainPanelH)
		{
			paneItems.setHasScrollBar(true);
		}

	}

	public void actionPerformed(final ActionEvent e)
	{
		String command = e.getActionCommand();
		if (command.equals("up"))
		{
			moveUp();
		}
		else if (command.equals("down"))
		{
			moveDown();
		}
		else if (command.equals("reverse"))
		{
			List<ODragItemListPaneModel.ItemData> items = paneItems.getModel()
					.getItems();
			// A one-row list cannot change, so Save stays disabled; an empty list reverses
			// harmlessly.
			if (items.size() == 1)
			{
				return;
			}
			// Reverses the model's own list in place, so row positions must be recomputed before
			// repainting.
			Collections.reverse(items);
			paneItems.getModel().calItemLocations();
			paneItems.repaint();
			resetScrollbar();
			resetMoveBtnState();
			btnSave.setEnabled(true);
		}
		else if (command.equals("save"))
		{
			// saveSort runs off the event thread; the "save" event is then fired from this worker
			// thread, so listeners are called off the event thread, with this panel as the source.
			Thread t = new Thread()
			{
				public void run()
				{
					saveSort();
					fireActionPerformed(new ActionEvent(OInfoListPanel.this, 0, command));
				}
			};
			t.setName("SaveSortThread");
			t.start();

			// Runs on the event thread right after the worker starts, so a second click cannot
			// start another save.
			btnSave.setEnabled(false);
			showWaitingPane();
		}
		else if (command.equals("cancel"))
		{
			fireActionPerformed(e);
		}
	}

	/**
	 * Moves the selected row one place up by removing it and reinserting it, e.g. index 2 goes to
	 * 1. At the top it only disables the up block; with no selection it does nothing.
	 */
	private void moveUp()
	{
		ODragItemListPaneModel.ItemData selectedItem = paneItems.getModel()
				.getSelectedItem();
		if (selectedItem == null)
		{
			return;
		}
		List<ODragItemListPaneModel.ItemData> items = paneItems.getModel()
				.getItems();
		int index = items.indexOf(selectedItem);
		int newIndex = index - 1;
		if (newIndex < 0)
		{
			model.getlChangeBlock().setDisabled(true);
			return;
		}
		items.remove(index);
		items.add(newIndex, selectedItem);
		paneItems.getModel().calItemLocations();
		paneItems.repaint();

		resetScrollbar();

		resetMoveBtnState();
		btnSave.setEnabled(true);
	}

	private void moveDown()
	{
		ODragItemListPaneModel.ItemData selectedItem = paneItems.getModel()
				.getSelectedItem();
		if (selectedItem == null)
		{
			return;
		}
		List<ODragItemListPaneModel.ItemData> items = paneItems.getModel()
				.getItems();
		int index = items.indexOf(selectedItem);
		int newIndex = index + 1;
		// Last row: only the down block is disabled and the list is left unchanged.
		if (newIndex > items.size() - 1)
		{
			model.getrChangeBlock().setDisabled(true);
			return;
		}
		items.remove(index);
		items.add(newIndex, selectedItem);
		paneItems.getModel().calItemLocations();
		paneItems.repaint();

		resetScrollbar();

		resetMoveBtnState();
		btnSave.setEnabled(true);
	}

	// 移动后重置左右移动按钮状态
	private void resetMoveBtnState()
	{
		ODragItemListPaneModel.ItemData selectedItem = paneItems.getModel()
				.getSelectedItem();
		if (selectedItem != null)
		{
			model.getlChangeBlock().setDisabled(false);
			model.getrChangeBlock().setDisabled(false);
			int i = paneItems.getModel().getItems().indexOf(selectedItem);
			if (i == 0)
			{
				model.getlChangeBlock().setDisabled(true);
			}
			if (i == infos.size() - 1)
			{
				model.getrChangeBlock().setDisabled(true);
			}
		}
	}

	// 重置滚动条
	public void resetScrollbar()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				int scrollMax = scrollbar.getMaximum();
				int value = scrollbar.getValue();

				ODragItemListPaneModel.ItemData selectedItem = paneItems.getModel()
						.getSelectedItem();
				int index = paneItems.getModel().getItems().indexOf(selectedItem);
				int needMaxH = paneItems.getModel().getItemHeight() * (index + 1);
				int needMinH = paneItems.getModel().getItemHeight() * (index);
				if (needMaxH > value + paneScroll.getHeight())
				{
					scrollbar.setValue(needMaxH - paneScroll.getHeight());
				}
				else if (needMinH <= value)
				{
					scrollbar.setValue(needMinH);
				}
			}
		});
	}

	/**
	 * Hides the tip, list, quick-sort row and move buttons, then shows the saving pane over the
	 * top and list area; Save and Cancel remain visible.
	 */
	private void showWaitingPane()
	{
		labelTip.setVisible(false);
		paneScroll.setVisible(false);
		labelQuickSort.setVisible(false);
		hrefReserve.setVisible(false);
		btnUp.setVisible(false);
		btnDown.setVisible(false);

		add(waitingPane);
		waitingPane.setVisible(true);

		repaint();
	}

	// 保存排序
	private void saveSort()
	{
		List<ODragItemListPaneModel.ItemData> items = paneItems.getModel().getItems();
		List<String> infoids = new ArrayList<String>();
		InfoSnippet info = null;
		for (int i = 0; i < items.size(); i++)
		{
			info = (InfoSnippet) items.get(i).getData();
			infoids.add(info.getId());
		}

		if (curinfo.getInfoType() == InfoType.GROUP_SERIAL)
		{
			SerialGroup serialGroup = OISEditorProcessor.getSerialGroup(curinfo.getSerialGroupId());
			serialGroup.setInfoids(infoids);
			OISEditorProcessor.updateSerialGroup(serialGroup);
		}
		else if (curinfo.getInfoType() == InfoType.GROUP_VERSION)
		{
			VersionGroup versionGroup = OISEditorProcessor.getVersionGroup(curinfo.getVersionGroupId());
			versionGroup.setInfoids(infoids);
			OISEditorProcessor.updateVersionGroup(versionGroup);
		}
	}

	/**
	 * 添加事件监听
	 * 
	 * @param listener
	 */
	public void addActionListener(ActionListener listener)
	{
		// Null is ignored; a listener added twice is notified twice.
		if (listener != null)
		{
			listeners.add(listener);
		}
	}

	/**
	 * 删除事件监听
	 * 
	 * @param listener
	 */
	public void removeActionListener(ActionListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * 触发事件
	 * 
	 */
	public void fireActionPerformed(ActionEvent e)
	{
		// Listeners are called in the order they were added, on whatever thread fires the event.
		for (int i = 0; i < listeners.size(); i++)
		{
			listeners.get(i).actionPerformed(e);
		}
	}

	// 重设拖动时的滚动条
	private void resetDragScroll(Point point)
	{
		int svalue = scrollbar.getValue();

		if (point.y < svalue + paneItems.getModel().getItemHeight() / 2)
		{
			int value = scrollbar.getValue();
			if (value == 0)
				return;

			value -= paneItems.getModel().getItemHeight();
			if (value <= 0)
			{
				value = 0;
			}
			scrollbar.setValue(value);
		}
		else if (point.y > svalue + paneScroll.getBounds().height
				- paneItems.getModel().getItemHeight() / 2)
		{
			int maxVal = scrollbar.getMaximum();
			int value = scrollbar.getValue();
			if (value == maxVal)
				return;

			value += paneItems.getModel().getItemHeight();
			if (value >= maxVal)
			{
				value = maxVal;
			}
			scrollbar.setValue(value);
		}

		paneItems.resetDragged(point);
	}

	/**
	 * Event type codes from paneItems: 1 while dragging, 2 when a drag ends, 3 when the selection
	 * changes.
	 */
	public void itemChanged(final ItemChangeEvent event)
	{
		int type = event.getType();

		// 3：选中项改变
		if (type == 3)
		{
			resetMoveBtnState();
		}
		// 1：拖动中
		else if (type == 1)
		{
			if (paneItems.isDraging())
			{
				resetDragScroll((Point) event.getData());
			}

		}
		// 2：拖动结束
		else if (type == 2)
		{
			ODragItemListPaneModel.ItemData selectedItem = paneItems.getModel()
					.getSelectedItem();
			if (selectedItem == null)
				return;

			List<ODragItemListPaneModel.ItemData> items = paneItems.getModel()
					.getItems();
			int index = items.indexOf(selectedItem);
			// Drop position as an insertion index in the list before the dragged row is removed.
			int newIndex = paneItems.getModel().getDragIndex();
			ODragItemListPaneModel.ItemData itemDraged = paneItems.getModel()
					.getItemDraged();
			// 如果进入没有数据的区域，认为拖动到头尾
			if (itemDraged == null)
			{
				int svalue = scrollbar.getValue();
				Point point = (Point) event.getData();
				// A drop above the visible top moves the row to the front; any other drop outside
				// a row moves it to the end.
				if (point.y < svalue)
				{
					if (index == 0)
					{
						return;
					}
					items.remove(index);
					items.add(0, selectedItem);
					model.getlChangeBlock().setDisabled(true);
					model.getrChangeBlock().setDisabled(false);
				}
				else
				{
					if (index == items.size() - 1)
					{
						return;
					}
					items.remove(index);
					items.add(selectedItem);
					model.getlChangeBlock().setDisabled(false);
					model.getrChangeBlock().setDisabled(true);
				}
			}
			else
			{
				// Dragging down needs one less, because removing the row shifts later rows up.
				// Example: with A B C D, dragging A (index 0) before D (drag index 3) gives index
				// 2: B C D, then B C A D.
				if (newIndex > index)
				{
					newIndex--;
					if (newIndex < 0)
					{
						newIndex = 0;
					}
					if (index == newIndex)
						return;
					items.remove(index);
					items.add(newIndex, selectedItem);
					if (newIndex == items.size() - 1)
					{
						model.getlChangeBlock().setDisabled(false);
						model.getrChangeBlock().setDisabled(true);
					}
					else
					{
						model.getlChangeBlock().setDisabled(false);
						model.getrChangeBlock().setDisabled(false);
					}
				}
				else
				{
					if (index == newIndex)
						return;
					items.remove(index);
					items.add(newIndex, selectedItem);
					if (newIndex == 0)
					{
						model.getlChangeBlock().setDisabled(true);
						model.getrChangeBlock().setDisabled(false);
					}
					else
					{
						model.getlChangeBlock().setDisabled(false);
						model.getrChangeBlock().setDisabled(false);
					}
				}
			}
			// Shared tail for all moving branches; the early returns above leave the order, the
			// scroll position and Save untouched.
			paneItems.getModel().calItemLocations();

			resetScrollbar();

			btnSave.setEnabled(true);

			paneItems.repaint();
		}

	}

	public Color getBackgroundColor()
	{
		return backgroundColor;
	}

	public void setBackgroundColor(Color backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public Color getBorderColor()
	{
		return borderColor;
	}

	public void setBorderColor(Color borderColor)
	{
		this.borderColor = borderColor;
	}

	public int getSpace()
	{
		return space;
	}

	/**
	 * Absolute layout with a fixed preferred and minimum size of 600 by 500. It stacks a title
	 * band, the list area of height mainPanelH, and a bottom row with the quick-sort link on the
	 * left and Save and Cancel on the right.
	 */
	class OInfoListPaneLayout implements LayoutManager
	{
		public void addLayoutComponent(String name, Component comp)
		{
		}

		public void removeLayoutComponent(Component comp)
		{
		}

		public Dimension preferredLayoutSize(Container parent)
		{
			return new Dimension(600, 500);
		}

		public Dimension minimumLayoutSize(Container parent)
		{
			return preferredLayoutSize(parent);
		}

		public void layoutContainer(Container parent)
		{
			int width = parent.getWidth();
			int height = parent.getHeight();

			// offset
			int offsetx = space;
			int offsety = space;

			int lineH = adapter.getStringH(fontDesc);// 一行高度
			// The title band is one text line plus five spacing units; the tip is centred in it.
			// Example: lineH 16, space 4 gives titleH 36 and a label y of 4 + 10 = 14.
			int titleH = lineH + space * 5;// 标题区域h

			// 左上角
			labelTip.setBounds(offsetx + space * 2, offsety + (titleH - lineH) / 2,
					adapter.getStringW(fontDesc, labelTip.getText()), lineH);

			// 右上角按钮
			model.calLocations(width, height);
			resetMoveBtnState();
			int btnH = btnDown.getButtonIcons()[0].getHeight(null) + space;
			btnDown.setBounds(model.getrChangeBlock().getRect().x, offsety
					+ (titleH - btnH) / 2,
					btnDown.getButtonIcons()[0].getWidth(null) + space, btnH);
			btnUp.setBounds(model.getlChangeBlock().getRect().x, offsety
					+ (titleH - btnH) / 2,
					btnDown.getButtonIcons()[0].getWidth(null) + space, btnH);

			offsety += lineH;
			// The list starts one line plus eight spacing units down, counting the initial offset
			// (e.g. 48 with lineH 16, space 4).
			offsety += space * 7;

			// 列表区域
			paneScroll.setBounds(offsetx, offsety, width - space * 2, mainPanelH);
			offsety += paneScroll.getBounds().height;
			// 保存页面覆盖在主面板上，但是只覆盖了列表区域
			waitingPane.setBounds(0, 0, width - space * 2, offsety);
			offsety += space * 2;

			// 左下角
			labelQuickSort.setBounds(offsetx + space * 2,
					height - space * 2 - lineH,
					adapter.getStringW(fontDesc, labelQuickSort.getText()), lineH);
			hrefReserve.setBounds(
					labelQuickSort.getBounds().x + labelQuickSort.getBounds().width,
					height - space * 2 - lineH,
					adapter.getStringW(fontDesc, hrefReserve.getText()), lineH);

			// 右下角按钮
			int btnW = adapter.getButtonW("function", fontDesc, btnCancel.getText());

			btnCancel.setBounds(width - btnW - space * 3, height - space * 2
					- lineH, btnW, lineH);
			btnSave.setBounds(btnCancel.getBounds().x - space - btnW,
					height - space * 2 - lineH, btnW, lineH);

			// Runs on every layout, so resizing keeps the selected row in view.
			resetScrollbar();

			repaint();
		}
	}

	/**
	 * Fills the rounded band from (space, space) down to one spacing unit above the list, in the
	 * model's selected-row color, e.g. 40 pixels tall when the list starts at y 48 with space 4.
	 */
	protected void drawTopArea(Graphics2D g2d)
	{
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(model.getItemSelectedBackColor());
		g2d.fillRoundRect(space, space, this.getWidth() - space * 2,
				paneScroll.getBounds().y - space * 2, CORNERRADIUS, CORNERRADIUS);
	}

	/**
	 * The panel is not opaque, so this draws its whole background. It fills the rounded bounds
	 * with the border color, then a copy shrunk by 1 with the background color, leaving a 1-pixel
	 * outline. Swing paints the border before the children, so the children draw on top.
	 */
	protected void paintBorder(Graphics g)
	{
		int width = getWidth();
		int height = getHeight();
		RoundRectangle2D r2d = new RoundRectangle2D.Double(0, 0, width,
				(double) height, CORNERRADIUS, CORNERRADIUS);
		Area area = new Area(r2d);

		OriPainter.fillAreaWithSingleColor(g, area, getBorderColor());
		area = GeomOperator.centerFixShrinkCopy(area, 1);
		OriPainter.fillAreaWithSingleColor(g, area, getBackgroundColor());

		Graphics2D g2d = (Graphics2D) g;
		// TOP area
		drawTopArea(g2d);
	}

	public void mouseClicked(MouseEvent e)
	{

	}

	public void mousePressed(MouseEvent e)
	{

	}

	public void mouseReleased(MouseEvent e)
	{

	}

	public void mouseEntered(MouseEvent e)
	{

	}

	public void mouseExited(MouseEvent e)
	{

	}

	public void mouseDragged(MouseEvent e)
	{

	}

	/**
	 * Shows a hand cursor only over a change block that is not disabled; everywhere else it shows
	 * the default cursor.
	 */
	public void mouseMoved(MouseEvent e)
	{
		Point point = e.getPoint();
		if (model.getlChangeBlock().contains(point)
				&& !model.getlChangeBlock().isDisabled())
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			return;
		}
		if (model.getrChangeBlock().contains(point)
				&& !model.getrChangeBlock().isDisabled())
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			return;
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	// 模型状态改变，更新按钮状态后重绘
	public void stateChanged(ChangeEvent e)
	{
		if (model.getlChangeBlock().isDisabled())
		{
			btnUp.setEnabled(false);
		}
		else
		{
			btnUp.setEnabled(true);
		}

		if (model.getrChangeBlock().isDisabled())
		{
			btnDown.setEnabled(false);
		}
		else
		{
			btnDown.setEnabled(true);
		}
		repaint();
	}
}
