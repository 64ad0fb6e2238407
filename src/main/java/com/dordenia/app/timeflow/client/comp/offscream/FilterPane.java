/*
 * Shows a popup card of eight filter cells that can each be switched on or off, and reports
 * changes through action events. The card is a rounded white panel (mainPane) placed on this
 * transparent outer panel. The constructor builds the card, then its title bar with a close icon,
 * then a three-column grid of CheckCell items whose checked state mirrors allFilterMap. Clicking a
 * cell updates its map entry through updateFilter and fires CHANGE; clicking the close icon or
 * anywhere outside the card fires CLOSE. Callers read the unchecked ids back with getFilterState
 * and move the card with setPopLocation.
 */
package com.dordenia.app.timeflow.client.comp.offscream;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class FilterPane extends JPanel {
	/**
	 * Action commands carried by events from fireActionListener: CHANGE after any cell toggles,
	 * CLOSE when the popup should be dismissed.
	 */
	public static final String CHANGE = "action_command_change";
	public static final String CLOSE = "action_command_close";

	private UIAdapterUtil adapter;
	private int space;

	private Point popLocation;
	private JPanel mainPane;
	private JLabel title;
	private JLabel closeButton;

	/**
	 * Maps each filter id to whether that kind is checked; false means it is filtered out.
	 */
	private Map<Integer, Boolean> allFilterMap;

	/**
	 * Number of grid columns; both the separator painter and the cell layout read it, so eight
	 * cells make three rows.
	 */
	private int column = 3;

	private List<ActionListener> listeners;

	public FilterPane(List<Integer> filters) {
		adapter = UIAdapterUtil.getInstance();
		space = adapter.getGlobalBaseSize("SPACING");

		// A null layout keeps mainPane at the absolute bounds set here and by setPopLocation. A
		// non-opaque panel lets whatever lies underneath show around the card.
		this.setLayout(null);
		this.setOpaque(false);
		popLocation = new Point(0, 0);
		mainPane = new JPanel(new BorderLayout()) {
			@Override
			protected void paintComponent(Graphics g) {
				int fieldWeight = getSize().width;
				int fieldHeight = getSize().height;
				((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
				// The corner arc is 4/3 of the spacing unit, so spacing 12 gives 16-pixel corners.
				// Because super is not called, the background color appears only inside the
				// rounded shape.
				RoundRectangle2D rect = new RoundRectangle2D.Float(0, 0, fieldWeight, fieldHeight,
						space * 4 / 3, space * 4 / 3);
				OriPainter.fillAreaWithSingleColor(g, rect, this.getBackground());
			}
		};
		mainPane.setBorder(new EmptyBorder(space, space, space, space));

		mainPane.setOpaque(true);
		mainPane.setBackground(Color.WHITE);
		// start location.
		int contentWidth = adapter.getLocalBaseSize("TF_VIEW_FILTER_WIDTH");
		int contentHeight = adapter.getLocalBaseSize("TF_VIEW_FILTER_HEIGHT");
		// The card starts at (0,0) with a fixed size from the local size table; later only its
		// location changes.
		mainPane.setBounds(popLocation.x, popLocation.y, contentWidth, contentHeight);

		initToolBar();

		initAllFilter(filters);

		// The listener list is created after the cells are built, and fireActionListener checks
		// for null, so an event fired before this point is skipped.
		listeners = new ArrayList<ActionListener>();

		this.add(mainPane);

		// An empty listener still makes mainPane the target of its own mouse events, so presses
		// inside the card never reach the outer handler below and don't close the popup.
		mainPane.addMouseListener(new MouseAdapter() {

		});

		// Any press on the transparent area outside the card asks listeners to close the popup.
		this.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				fireActionListener(new ActionEvent(FilterPane.this, 1,
						FilterPane.CLOSE));
			}
		});

		closeButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				fireActionListener(new ActionEvent(FilterPane.this, 1,
						FilterPane.CLOSE));
			}

			public void mouseEntered(MouseEvent e) {
				FilterPane.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}

			public void mouseExited(MouseEvent e) {
				FilterPane.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
	}

	private void initToolBar() {
		// There are two growing columns, with the title on the left and the close icon pushed to
		// the right. A preferred width of 1 lets BorderLayout stretch the bar, so only its height
		// matters.
		JPanel toolBar = new JPanel(new MigLayout("insets 0", "[grow][grow]", "[grow,center]"));
		toolBar.setBackground(Color.WHITE);

		int toolBarH = adapter.getLocalBaseSize("TF_VIEW_FILTER_TITLE_HEIGHT");
		toolBar.setPreferredSize(new Dimension(1, toolBarH));

		title = new JLabel(adapter.getLocalString("TimeFlow_View_Label_FilterTitle"));
		title.setFont(adapter.getGlobalFont("SMALL_TITLE_FONT"));

		closeButton = new JLabel();
		closeButton.setIcon(new ImageIcon(adapter
				.getLocalImage("/timeflow/content/filter/filter_delete.png")));

		toolBar.add(title, "cell 0 0, gapleft " + space);
		toolBar.add(closeButton, "cell 1 0,right, gapright " + space);
		mainPane.add(toolBar, BorderLayout.NORTH);
	}

	/**
	 * Seeds ids 1–8 as checked, then marks each id in filters as unchecked; a null or empty list
	 * leaves every id checked. Ids outside 1–8 are also added as false entries, which enlarges the
	 * map that the row count and getFilterState read. One CheckCell is then built for each id from
	 * 1 to 8 in order, so the cell for id n sits at grid index n-1.
	 */
	private void initAllFilter(List<Integer> filters) {
		allFilterMap = new HashMap<Integer, Boolean>();
		allFilterMap.put(1, Boolean.TRUE);
		allFilterMap.put(2, Boolean.TRUE);
		allFilterMap.put(3, Boolean.TRUE);
		allFilterMap.put(4, Boolean.TRUE);
		allFilterMap.put(5, Boolean.TRUE);
		allFilterMap.put(6, Boolean.TRUE);
		allFilterMap.put(7, Boolean.TRUE);
		allFilterMap.put(8, Boolean.TRUE);
		if (filters != null && !filters.isEmpty()) {
			for (Integer entry : filters) {
				allFilterMap.put(entry, Boolean.FALSE);
			}
		}

		// Draws separators with the same grid math as the layout below; the two must stay in step
		// or lines will cut through cells.
		JPanel container = new JPanel() {
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				int width = this.getWidth();
				int height = this.getHeight();
				int sum = allFilterMap.size();
				// Rows are sum/column rounded up. divide is forced to at least 1, so row is never
				// zero and the divisions below can't divide by zero. For example, sum 8 and column
				// 3 give divide 2, a remainder of 2 counted as 1, and row 3.
				int divide = sum / column;

				divide = (divide == 0) ? 1 : divide;
				int remaind = sum % column;
				remaind = (remaind != 0) ? 1 : 0;

				int row = divide + remaind;
				// One pixel is reserved per separator: column-1 vertical lines and row horizontal
				// lines. With width 302, each cell gets 100 pixels.
				int realWidth = width - column + 1;
				int realHeight = height - row;
				int cellWidth = realWidth / column;
				int cellHeight = realHeight / row;

				for (int i = 1; i < column; i++) {
					// Vertical line i sits in the pixel just after cell column i-1 ends; with
					// cellWidth 100 the lines fall at x 100 and 201.
					Point start = new Point(i * cellWidth + i - 1, 0);
					Point end = new Point(i * cellWidth + i - 1, height);
					OriPainter.drawLine(g, start, end,
							adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"), 1.5f);
				}
				for (int i = 0; i < row; i++) {
					// Horizontal lines fall at 0, cellHeight+1, 2*cellHeight+2 and so on, each one
					// pixel above a row of cells, because the layout starts cells one pixel lower.
					Point start = new Point(0, i * cellHeight + i);
					Point end = new Point(width, i * cellHeight + i);
					OriPainter.drawLine(g, start, end,
							adapter.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"), 1.5f);
				}

			}
		};
		container.setLayout(new LayoutHandler() {
			public void layoutContainer(Container parent) {
				int width = parent.getWidth();
				int height = parent.getHeight();
				int sum = allFilterMap.size();
				int divide = sum / column;

				divide = (divide == 0) ? 1 : divide;
				int remaind = sum % column;
				remaind = (remaind != 0) ? 1 : 0;

				int row = divide + remaind;

				//including dev lines.
				int realWidth = width - column + 1;
				int realHeight = height - row;

				int cellWidth = realWidth / column;
				int cellHeight = realHeight / row;

				int compCount = container.getComponentCount();
				for (int i = 0; i < compCount; i++) {
					// Cell i goes to column i % column and row i / column, shifted one pixel for
					// each separator passed. With cellWidth 100, i=4 lands at x 101 and y
					// cellHeight+2.
					int x = i % column * cellWidth + i % column;
					int y = i / column * cellHeight + i / column + 1;
					Component comp = container.getComponent(i);
					comp.setBounds(x, y, cellWidth, cellHeight);
				}
			}
		});
		container.setBackground(Color.WHITE);

		ImageIcon selectIcon = new ImageIcon(adapter
				.getLocalImage("/timeflow/content/filter/todo_check.png"));
		ImageIcon unselectIcon = new ImageIcon(adapter
				.getLocalImage("/timeflow/content/filter/todo_uncheck.png"));
		String text = adapter.getLocalString("TimeFlow_View_Label_FilterTodo");
		Integer id = 1;
		CheckCell cell = new CheckCell(id, selectIcon, unselectIcon, text,
				allFilterMap.get(id).booleanValue());
		container.add(cell);

		selectIcon = new ImageIcon(adapter
				.getLocalImage("/timeflow/content/filter/memorial_check.png"));
		unselectIcon = new ImageIcon(adapter
				.getLocalImage("/timeflow/content/filter/memorial_uncheck.png"));
		text = adapter.getLocalString("TimeFlow_View_Label_FilterMemorial");
		id = 2;
		cell = new CheckCell(id, selectIcon, unselectIcon, text,
				allFilterMap.get(id).booleanValue());
		container.add(cell);

		selectIcon = new ImageIcon(adapter
				.getLocalImage("/timeflow/content/filter/birthday_check.png"));
		unselectIcon = new ImageIcon(adapter
				.getLocalImage("/timeflow/content/filter/birthday_uncheck.png"));
		text = adapter.getLocalString("TimeFlow_View_Label_FilterBirthday");
		id = 3;
		cell = new CheckCell(id, selectIcon, unselectIcon, text,
				allFilterMap.get(id).booleanValue());
		container.add(cell);

		selectIcon = new ImageIcon(adapter
				.getLocalImage("/timeflow/content/filter/festivals_check.png"));
		unselectIcon = new ImageIcon(adapter
				.getLocalImage("/timeflow/content/filter/festivals_uncheck.png"));
		text = adapter.getLocalString("TimeFlow_View_Label_FilterFestivals");
		id = 4;
		cell = new CheckCell(id, selectIcon, unselectIcon, text,
				allFilterMap.get(id).booleanValue());
		container.add(cell);

		selectIcon = new ImageIcon(adapter
				.getLocalImage("/timeflow/content/filter/lesson_check.png"));
		unselectIcon = new ImageIcon(adapter
				.getLocalImage("/timeflow/content/filter/lesson_uncheck.png"));
		text = adapter.getLocalString("TimeFlow_View_Label_FilterLesson");
		id = 5;
		cell = new CheckCell(id, selectIcon, unselectIcon, text,
				allFilterMap.get(id).booleanValue());
		container.add(cell);

		selectIcon = new ImageIcon(adapter
				.getLocalImage("/timeflow/content/filter/plan_check.png"));
		unselectIcon = new ImageIcon(adapter
				.getLocalImage("/timeflow/content/filter/plan_uncheck.png"));
		text = adapter.getLocalString("TimeFlow_View_Label_FilterPlan");
		id = 6;
		cell = new CheckCell(id, selectIcon, unselectIcon, text,
				allFilterMap.get(id).booleanValue());
		container.add(cell);

		selectIcon = new ImageIcon(adapter
				.getLocalImage("/timeflow/content/filter/notice_check.png"));
		unselectIcon = new ImageIcon(adapter
				.getLocalImage("/timeflow/content/filter/notice_uncheck.png"));
		text = adapter.getLocalString("TimeFlow_View_Label_FilterNotice");
		id = 7;
		cell = new CheckCell(id, selectIcon, unselectIcon, text,
				allFilterMap.get(id).booleanValue());
		container.add(cell);

		selectIcon = new ImageIcon(adapter
				.getLocalImage("/timeflow/content/filter/account_check.png"));
		unselectIcon = new ImageIcon(adapter
				.getLocalImage("/timeflow/content/filter/account_uncheck.png"));
		text = adapter.getLocalString("TimeFlow_View_Label_FilterAccount");
		id = 8;
		cell = new CheckCell(id, selectIcon, unselectIcon, text,
				allFilterMap.get(id).booleanValue());
		container.add(cell);

		mainPane.add(container, BorderLayout.CENTER);
	}

	public void addActionListener(ActionListener l) {
		listeners.add(l);
	}

	public void removeActionListener(ActionListener l) {
		listeners.remove(l);
	}

	/**
	 * Calls each registered listener in registration order on the calling thread, which for the
	 * mouse handlers here is the event thread.
	 */
	public void fireActionListener(ActionEvent event) {
		if (listeners != null) {
			for (ActionListener l : listeners) {
				l.actionPerformed(event);
			}
		}
	}

	/**
	 * Returns the ids currently unchecked, meaning the kinds to hide, in the map's iteration
	 * order. With nothing unchecked it returns an empty list, not null. Passing this list back to
	 * the constructor restores the same checks.
	 */
	public List<Integer> getFilterState() {
		List<Integer> filters = new ArrayList<Integer>();
		for (Map.Entry<Integer, Boolean> entry : allFilterMap.entrySet()) {
			if (!entry.getValue().booleanValue()) {
				filters.add(entry.getKey());
			}
		}
		return filters;
	}

	/**
	 * Ids not in the map are ignored and fire nothing. Otherwise the new state is stored before
	 * CHANGE fires, so listeners calling getFilterState see it.
	 */
	private void updateFilter(Integer id, boolean state) {
		if (allFilterMap.containsKey(id)) {
			allFilterMap.put(id, state);

			Map<Integer, Boolean> filterMap = new HashMap<Integer, Boolean>();
			for (Map.Entry<Integer, Boolean> entry : allFilterMap.entrySet()) {
				filterMap.put(entry.getKey(), entry.getValue());
			}
			this.fireActionListener(new ActionEvent(this, 1,
					FilterPane.CHANGE));
		}
	}

	/**
	 * Returns the stored Point itself; changing that object does not move the card, so call
	 * setPopLocation instead.
	 */
	public Point getPopLocation() {
		return popLocation;
	}

	public void setPopLocation(Point popLocation) {
		this.popLocation = popLocation;

		// Only the card moves and its size stays the same; popLocation must not be null.
		mainPane.setLocation(popLocation);
	}

	/**
	 * A base layout manager that does nothing and reports zero sizes. The grid and each CheckCell
	 * subclass it and override only layoutContainer, so their size comes from the enclosing layout
	 * rather than from their contents.
	 */
	class LayoutHandler implements LayoutManager {
		public void addLayoutComponent(String name, Component comp) {
		}

		public void removeLayoutComponent(Component comp) {
		}

		public Dimension preferredLayoutSize(Container parent) {
			return new Dimension(0, 0);
		}

		public Dimension minimumLayoutSize(Container parent) {
			return new Dimension(0, 0);
		}

		public void layoutContainer(Container parent) {
		}
	}

	/**
	 * A single filter toggle: a label showing an icon with its caption below, with a small check
	 * box over its top-right corner. The label's icon switches between the selected and unselected
	 * image to match the box, and each user change goes to updateFilter with the cell's code.
	 */
	class CheckCell extends JPanel {
		private int code;
		private OCheckBox checkBox;
		private JLabel label;
		private ImageIcon selectedIcon;
		private ImageIcon unselectedIcon;

		public CheckCell(int id, ImageIcon selectIcon, ImageIcon unselectIcon, String text,
				boolean state) {
			code = id;
			selectedIcon = selectIcon;
			unselectedIcon = unselectIcon;

			// This runs only at layout time, after label and checkBox are assigned below, so both
			// are set by the time it reads them.
			setLayout(new LayoutHandler() {
				public void layoutContainer(Container parent) {
					int width = parent.getWidth();
					int height = parent.getHeight();

					label.setBounds(0, 0, width, height);

					int minWidth = checkBox.getMinimumSize().width;
					int minHeight = checkBox.getMinimumSize().height;

					// The check box sits at the label's right edge, aligned to the top, at its
					// minimum size.
					checkBox.setBounds(label.getWidth() - minWidth, 0, minWidth, minHeight);
				}
			});
			this.setBackground(Color.WHITE);

			checkBox = new OCheckBox();
			checkBox.setSelected(state);
			label = new JLabel();
			if (checkBox.isSelected()) {
				label.setIcon(selectedIcon);
			} else {
				label.setIcon(unselectedIcon);
			}
			label.setText(text);
			label.setHorizontalAlignment(SwingConstants.CENTER);
			label.setHorizontalTextPosition(SwingConstants.CENTER);
			label.setVerticalAlignment(SwingConstants.CENTER);
			label.setVerticalTextPosition(SwingConstants.BOTTOM);
			label.setIconTextGap(space);
			label.setOpaque(true);
			label.setBackground(Color.WHITE);
			label.setFont(adapter.getGlobalFont("SMALL_FONT"));
			// The box becomes a child of the label, so the bounds set by the cell layout are in
			// the label's coordinates.
			label.add(checkBox);

			this.add(label);

			label.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					// Only presses that include the left button toggle the cell; other buttons do
					// nothing.
					if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
						checkBox.setSelected(!checkBox.isSelected());
						if (checkBox.isSelected()) {
							label.setIcon(selectedIcon);
						} else {
							label.setIcon(unselectedIcon);
						}
						updateFilter(code, checkBox.isSelected());
					}
				}

				public void mouseEntered(MouseEvent e) {
					CheckCell.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				}

				public void mouseExited(MouseEvent e) {
					CheckCell.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			});

			// A click on the box itself arrives here rather than at the label handler, and
			// performs the same icon swap and update.
			checkBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (checkBox.isSelected()) {
						label.setIcon(selectedIcon);
					} else {
						label.setIcon(unselectedIcon);
					}
					updateFilter(code, checkBox.isSelected());
				}
			});
		}
	}

}
