/*
 * Layered panel that holds a five-column table of menu cells, a hidden drag preview and a hidden
 * Save/Cancel bar. init wires InfoCreateModel, InfoCreateTable and InfoCreateController, with the
 * controller listening to model changes, table mouse events and both buttons. Cells flow from the
 * model's flat list into table rows through setDataVector, and back through
 * convertDataVectorToList and getValue. Reordering edits either the table or the flat list and
 * then rebuilds the rows, while the selection indices live in the model. In edit mode the custom
 * layout shows the button bar and shrinks the table area.
 */
package com.dordenia.app.explorer.widget.toolimport.comp;

import com.dordenia.app.explorer.widget.toolimport.controller.InfoCreateController;
import com.dordenia.app.explorer.widget.toolimport.model.InfoCreateCellData;
import com.dordenia.app.explorer.widget.toolimport.model.InfoCreateModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OTablePane;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OTableModel;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * 拖拽式悬浮菜单的显示层,包含一个动态多行的Table
 */
public class InfoCreatePanel extends JLayeredPane {

	private InfoCreateController controller;
	private InfoCreateModel model;
	// table Data
	private DefaultTableModel modelTable;
	// scroll
	private OTablePane tablePanel;
	// table
	protected InfoCreateTable table;
	private UIAdapterUtil adapter;

	/**
	 * Position of the cell last stepped to or dropped on, set by getLastCell, getNextCell and
	 * moveCurCellTo; moveLeft and moveRight read it right after those calls.
	 */
	private int row;
	private int column;

	private DragPanel dragPanel;

	// button
	private JPanel btnPanel;
	private OButtonEx btnOk;
	private OButtonEx btnCancel;

	/**
	 * External listeners called by fireActionPerformed in the order they were added.
	 */
	private List<ActionListener> listeners;

	public InfoCreatePanel() {
		init();
	}

	/**
	 * 初始化InfoCreatePanel的各种参数 初始化拖拽时显示的拖拽面板,设置Renderer 设置controller监听Model
	 * 监听Table的鼠标动作 设置listener监听
	 */
	private void init() {

		adapter = UIAdapterUtil.getInstance();

		model = new InfoCreateModel();
		table = new InfoCreateTable();
		tablePanel = new OTablePane();
		tablePanel.setTable(table);
		tablePanel.getScrollPane().getViewport().setView(table);
		// The table gets the model before the controller is built, so InfoCreateTable and the
		// renderer can reach it from the first event.
		table.setPanelModel(model);

		controller = new InfoCreateController(this, model);
		controller.setTable(table);
		model.addChangeListener(controller);
		table.addMouseListener(controller);
		table.addMouseMotionListener(controller);

		tablePanel.getScrollPane().setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		// table property
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.getColumnModel().setColumnMargin(0);
		table.setRowMargin(0);

		// Five null column names give five columns; that count decides how setDataVector wraps the
		// flat list into rows.
		String[] columns = new String[5];
		table.setModel(new OTableModel(columns, 0));
		table.setTableHeader(null);

		table.setRowHeight(adapter.getLocalBaseSize("TOOLIMPORT_MENU_HEIGHT"));

		// table renderer
		InfoCreateCellRender cellRender = new InfoCreateCellRender();

		// One shared renderer serves all columns; this runs after setModel because that call
		// creates the columns.
		for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
			table.getColumnModel().getColumn(i).setCellRenderer(cellRender);
		}

		// The cast holds because of the setModel call above; the field must be set before
		// setDataVector, which uses it.
		modelTable = (OTableModel) table.getModel();

		setDataVector(model.getTableDataList());

		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.clearSelection();

		setOpaque(false);

		setLayout(new InfoCreatePanelLayout());

		// The table sits on DEFAULT_LAYER, the buttons on MODAL_LAYER above it, and the drag
		// preview on DRAG_LAYER above both.
		add(tablePanel, DEFAULT_LAYER);

		initDragPanel();
		initBtnPanel();
		
		listeners = new ArrayList<ActionListener>();

	}

	/**
	 * 拖拽面板初始化 设置其可见为false,其必须是不可见的 背景不透明 其Layout已预先被指定为
	 * InfoCreatePanelLayout 其位置在drag_layer
	 */
	private void initDragPanel() {

		dragPanel = new DragPanel();
		dragPanel.setVisible(false);

		add(dragPanel, DRAG_LAYER);

	}

	/**
	 * 初始化管理区域的按钮
	 */
	private void initBtnPanel() {

		btnPanel = new JPanel();
		btnPanel.setOpaque(false);
		// Right-aligned flow with a horizontal gap of twice the model spacing and a vertical gap
		// of one spacing.
		btnPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, model.getSpace() * 2,
				model.getSpace()));
		btnPanel.setVisible(false);

		add(btnPanel, MODAL_LAYER);

		btnOk = new OButtonEx(adapter.getGlobalString("Global_Button_Save"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnOk.setActionCommand("ok");
		btnOk.addActionListener(controller);

		btnCancel = new OButtonEx(adapter
				.getGlobalString("Global_Button_Cancel"),
				OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnCancel.setActionCommand("cancel");
		btnCancel.addActionListener(controller);

		btnOk.setPreferredSize(btnOk.getDefaultSize());
		// Both buttons take btnOk's default size so they match.
		btnCancel.setPreferredSize(btnOk.getDefaultSize());

		// btnPanel
		btnPanel.add(btnOk);
		btnPanel.add(btnCancel);

	}

	/**
	 * Shows the dragged cell's icon and title; the preview's position and size come from the model
	 * in layoutContainer, hence the revalidate.
	 */
	public void showDragPanel(InfoCreateCellData cellData) {
		dragPanel.setImage(cellData.getImage());
		dragPanel.setText(cellData.getTitle());

		dragPanel.setVisible(true);
		revalidate();
		repaint();
	}

	public void hideDragPanel() {
		dragPanel.setVisible(false);
	}

	public InfoCreateTable getTable() {
		return table;
	}

	public void addActionListener(ActionListener l) {
		listeners.add(l);
	}

	public void removeActionListener(ActionListener l) {
		listeners.remove(l);
	}

	public void fireActionPerformed(ActionEvent e) {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).actionPerformed(e);
		}
	}

    public void saveAndExitEdit() {

        // Outside edit mode nothing is saved; otherwise the table order is copied into the model,
        // persisted, and the bar is hidden.
        if (!model.isEdit()) {
            return;
        }

        getValue();

        model.save();

        setEdit(false);
    }

	/**
	 * 将List中的数据放入Table DataVector
	 * 
	 * @param tableVector the table vector
	 */
	public void setDataVector(List<InfoCreateCellData> tableVector) {

		// Old rows are cleared first, so the table holds only the rows built from this list.
		modelTable.getDataVector().removeAllElements();

		int size = tableVector.size();
		int columnSize = table.getColumnCount();
		int count = 0;
		int row = 0;
		Vector v = new Vector();
		
		InfoCreateCellData cellData = null;
		for (int i = 0; i < size; i++) {

			cellData = tableVector.get(i);

			// Null entries are skipped and later cells shift back to fill the gap.
			if(cellData == null){
				// 预留数据
				continue;
			}
			
			// Records where the selected cell lands in the grid. Example: with 5 columns and no
			// nulls, list index 7 gives row 1, column 2.
			if(cellData.isSelect()){
				// prepare to select
				model.setSelectRowIndex(row);
				model.setSelectColumnIndex(count);
			}
			
			v.addElement(cellData);

			// 每行数据填满后 开始下一行
			count++;
			if (count == columnSize) {
				row++;
				modelTable.addRow(v);
				count = 0;
				v = new Vector();
			}
		}

		// 最后一行数据 补齐
		if (count > 0) {
			modelTable.addRow(v);
			model.setLastRowColumnIndex(count-1);
		} else {
			// 最后一行正好满列
			model.setLastRowColumnIndex(columnSize - 1);
		}

	}

	/**
	 * 将数据转换为List格式
	 * 
	 * @param tableVector the table vector
	 * @return the list
	 */
	public List<InfoCreateCellData> convertDataVectorToList(Vector tableVector) {

		// Flattens rows in row order and keeps any null cells a row holds, such as the nulls
		// DefaultTableModel pads added rows with; setDataVector later drops them.
		List<InfoCreateCellData> ret = new ArrayList<InfoCreateCellData>();

		for (int i = 0; i < tableVector.size(); i++) {
			Vector v = (Vector) tableVector.elementAt(i);
			ret.addAll(v.subList(0, v.size()));
		}

		return ret;
	}

	/**
	 * 显示在界面上的数据 倒序放置
	 */
	public void sortReserve(){
		List<InfoCreateCellData> viewList = convertDataVectorToList(modelTable.getDataVector());

		// The reversed list, including any null padding, is stored in the model, which is why the
		// reset methods below skip nulls.
		Collections.reverse(viewList);

		model.setTableDataList(viewList);

		setDataVector(viewList);
	}

	/**
	 * 将界面上的数据写回Model
	 */
	public void getValue() {

		List<InfoCreateCellData> convertDataVectorToList = convertDataVectorToList(modelTable
				.getDataVector());
		model.setTableDataList(convertDataVectorToList);
	}

	/**
	 * 清除所有CellData的hover反馈
	 */
	public void resetAllCellData() {

		// Clears drag hover marks on the model's list, not on the table rows.
		List<InfoCreateCellData> convertDataVectorToList = model.getTableDataList();

		int size = convertDataVectorToList.size();

		for (int i = 0; i < size; i++) {
			if (convertDataVectorToList.get(i) == null)
				continue;
			convertDataVectorToList.get(i).setDragHoverL(false);
			convertDataVectorToList.get(i).setDragHoverR(false);
		}

	}

	/**
	 * Like resetAllCellData, this skips null entries in the model list.
	 */
	public void resetAllCellDataSelect() {

		List<InfoCreateCellData> convertDataVectorToList = model.getTableDataList();

		int size = convertDataVectorToList.size();

		for (int i = 0; i < size; i++) {
			if(convertDataVectorToList.get(i) != null)
				convertDataVectorToList.get(i).setSelect(false);
		}

	}

	/**
	 * 取得前一个单元格
	 * 
	 * <p>已是第一个时 将第一个元素移到末尾 并返回null
	 * 
	 * @param row the row
	 * @param column the column
	 * @return the last cell
	 */
	public Object getLastCell(int row, int column) {

		// At (0,0) the first cell is moved to the end and the list rebuilt; then row and column
		// point at its new spot and null is returned. Otherwise it steps one cell left, wrapping
		// to the previous row's last column. Example: (2,0) with 5 columns gives (1,4).
		int columnCount = table.getColumnCount();
		int rowCount = table.getRowCount();

		if (column - 1 < 0) {

			if (row - 1 < 0) {

				// 已经是第一行第一列
				// 格子移到最后
				List<InfoCreateCellData> viewList = 
						convertDataVectorToList(modelTable.getDataVector());
				
				InfoCreateCellData menu = viewList.get(0);

				viewList.remove(0);
				// Appending after any trailing null padding still makes the cell last, because
				// setDataVector drops the nulls.
				viewList.add(menu);
				
				setDataVector(viewList);

				// The number of cells is unchanged, so the moved cell is in the last row at
				// lastRowColumnIndex.
				this.row = rowCount - 1;
				this.column = model.getLastRowColumnIndex();

				return null;
			} else {
				row--;
				column = columnCount - 1;
			}
		} else {
			column--;
		}

		this.row = row;
		this.column = column;
		return table.getValueAt(row, column);
	}

	/**
	 * 取得后一个单元格
	 * 
	 * <p>已在最后一行最后一列时 将最后一个元素移到开头 并返回null
	 * 
	 * @param row the row
	 * @param column the column
	 * @return the next cell
	 */
	public Object getNextCell(int row, int column) {

		int columnCount = table.getColumnCount();
		int rowCount = table.getRowCount();

		// From the last column it wraps to the next row; if it is already the last row, the last
		// cell is moved to the front instead, and the new position is (0,0) with a null result.
		if (column + 1 >= columnCount) {
			if(row == rowCount-1){

				// 已经是最后一行最后一列
				// 格子移到第一行

				List<InfoCreateCellData> viewList = 
						convertDataVectorToList(modelTable.getDataVector());
				
				InfoCreateCellData menu = viewList.get(viewList.size() - 1);

				viewList.remove(viewList.size() - 1);
				viewList.add(0, menu);
				
				setDataVector(viewList);

				this.row = 0;
				this.column = 0;

				return null;
			} else {
				row++;
				column = 0;
			}
		} else if(row == rowCount-1){
			if(column + 1 > model.getLastRowColumnIndex()){
				row = 0;
				column = 0;
			} else {
				column++;
			}
		} else {
			column++;
		}

		this.row = row;
		this.column = column;
		return table.getValueAt(row, column);
	}

	/**
	 * Checks for select cell.
	 * 
	 * @param row the row
	 * @param column the column
	 * @return true, if successful
	 */
	public boolean hasSelectCell(int row, int column) {
		// -1 in either index means no selection.
		if(row == -1 || column == -1){
			return false;
		}
		
		return true;
	}
	
	/**
	 * 展示全部 Or 展示成添加模式
	 * 
	 * @param showAll the show all
	 */
	public void setShowAll(boolean showAll){
		model.setShowAll(showAll);
	}
	
	public void showAll(){
		
		model.setShowAll(model.isShowAll());
		
	}

	/**
	 * 左移
	 */
	public void moveLeft() {

		// Swaps the selected cell with the previous one, which getLastCell leaves in row and
		// column, and moves the selection there. At the first cell the list was already rotated
		// and the selection follows the cell to the last position.
		int selectRow = model.getSelectRowIndex();
		int selectColumn = model.getSelectColumnIndex();

		if (!hasSelectCell(selectRow, selectColumn)) {
			return;
		}

		Object valueAt = table.getValueAt(selectRow, selectColumn);
		Object lastCell = getLastCell(selectRow, selectColumn);

		// 边界已为第一个元素
		if (lastCell == null) {
			changeSelection(row, column);
			return;
		}

		table.setValueAt(lastCell, selectRow, selectColumn);
		table.setValueAt(valueAt, row, column);

		changeSelection(row, column);

	}

	/**
	 * 右移
	 */
	public void moveRight() {

		int selectRow = model.getSelectRowIndex();
		int selectColumn = model.getSelectColumnIndex();

		if (!hasSelectCell(selectRow, selectColumn)) {
			return;
		}

		Object valueAt = table.getValueAt(selectRow, selectColumn);
		Object lastCell = getNextCell(selectRow, selectColumn);

		// 边界为最后一个元素
		if (lastCell == null) {
			changeSelection(row, column);
			return;
		}

		table.setValueAt(lastCell, selectRow, selectColumn);
		table.setValueAt(valueAt, row, column);

		changeSelection(row, column);
	}

	/**
	 * 拖拽动作结束 在Mouse Released事件中
	 * 移动当前选中项到指定位置
	 * 
	 * @param selectRow the select row
	 * @param selectColumn the select column
	 * @param row the row
	 * @param column the column
	 */
	public void moveCurCellTo(int selectRow, int selectColumn, int row, int column) {

		// 未选中元素 或 选中元素移到自身时 不操作后续内容
		if (!hasSelectCell(selectRow, selectColumn)) {
			return;
		}
		
		if(selectRow == row && selectColumn == column){
			return;
		}
		
		// 目标位置无效时 不操作
		if(-1 == row || -1 == column){
			return;
		}

		// 停留位置的单元格
		this.row = row;
		this.column = column;

		InfoCreateCellData select = (InfoCreateCellData) table.getValueAt(selectRow, selectColumn);
		if(select == null)
			return;
		
		// 从之前的位置移除
		// 减少一个元素后 坐标index大于之前所选 需注意
		List<InfoCreateCellData> viewList = convertDataVectorToList(modelTable.getDataVector());
		InfoCreateCellData replace = (InfoCreateCellData) table.getValueAt(row, column);
		if(replace == null)
			return;
		// Removing the dragged cell shifts every later flat index down by one, which the column
		// adjustments below account for.
		viewList.remove(select);

		// 行数增加了 不会影响目标位置row 列数影响column
		if(selectRow < row) {
			// 只需判定是否停留在插入单元格左侧 影响column
			if(replace.isDragHoverL()){
				// When the dragged cell came earlier, the target's index already fell by one; with
				// a left hover, t - 1 inserts before the target, otherwise t inserts after it.
				// Example: 5 columns, drag index 1 onto (1,2) with a left hover inserts at 6, just
				// before the target. A result of -1 still gives a valid flat index, the end of the
				// previous row.
				this.column = column - 1;
			}
		}else if(selectRow > row) {
			// 只需判定是否停留在插入单元格右侧 影响column
			if(replace.isDragHoverR()){
				// When the dragged cell came later, indices don't shift; a right hover inserts at
				// t + 1, just after the target, otherwise at t, just before it.
				this.column = column + 1;
			}
		} else {

			// same row
			if(selectColumn <= column) {
				// selectColumn < column 只需判定是否停留在插入单元格左侧 影响column
				// selectColumn == column 无法拖拽自身 不过滤同列判定 归并与>
				if(replace.isDragHoverL()){
					this.column = column - 1;
				}
			}else if(selectColumn > column) {
				// selectColumn > column 只需判定是否停留在插入单元格右侧 影响column
				if(replace.isDragHoverR()){
					this.column = column + 1;
				}
			}

		}

		// insert to view
		viewList.add(this.row * table.getColumnCount() + this.column, select);
		// The rebuild also resets the selection indices from each cell's select flag.
		setDataVector(viewList);
	}

	public void changeSelection(int row, int column) {
		// 为SelectionModel索引赋值
		model.setSelectRowIndex(row);
		model.setSelectColumnIndex(column);
	}
	
	/**
	 * 设置当前管理按钮栏显示
	 * 
	 * @param edit the new edit
	 */
	public void setEdit(boolean edit){
		// Shows or hides the bar, clears every select flag, and only then switches the model's
		// edit mode, which the layout uses to reserve the bar's height.
		btnPanel.setVisible(edit);
		
		resetAllCellDataSelect();
		
		model.setEdit(edit);
	}

	// Layout Class
	class InfoCreatePanelLayout implements LayoutManager {

		@Override
		public void addLayoutComponent(String name, Component comp) {
		}

		@Override
		public void removeLayoutComponent(Component comp) {
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			// Fixed 600 by 800 whatever the children; minimumLayoutSize returns the same.
			return new Dimension(600, 800);
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return preferredLayoutSize(parent);
		}

		@Override
		public void layoutContainer(Container parent) {

			int w = parent.getWidth();
			int h = parent.getHeight();

			int offsetx = model.getSpace();
			int offsety = model.getSpace();

            // The table is inset by one spacing on each side. Example: height 500, spacing 8, bar
            // 60 in edit mode give a table 424 high at y 8.
            int tableH = h;

            // 管理区域
            if(model.isEdit())
                tableH -= model.getPanelToolH();

			// scroll
			tablePanel.setBounds(offsetx, offsety, w - model.getSpace()
					* 2, tableH - model.getSpace() * 2);

			// The bar starts where the table area ends and is placed even when hidden; the drag
			// preview gets the model's location and cell size.
			offsety = tableH;
			
			// dragFree
			dragPanel.setBounds(model.getLocationDragPanel().x, model.getLocationDragPanel().y, model.getDimensionCell().width,
                    model.getDimensionCell().height);
			
			// btnPanel
			btnPanel.setBounds(0, offsety, w, model.getPanelToolH());
		}

	}

	/**
	 * 拖拽的面板
	 */
	class DragPanel extends JPanel {
		
		private String text;
		private Image image;
		private Color bgColor;
		private Color textColor;
		
		/**
		 * Colors are read from the model when built, so the model must exist before initDragPanel
		 * runs, as init ensures.
		 */
		public DragPanel() {

			bgColor = model.getItemPressBkColor();
			textColor = model.getItemColor();
			
		}

		public Image getImage() {
			return image;
		}

		public void setImage(Image image) {
			this.image = image;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		@Override
		public void paint(Graphics g) {
			
			Graphics2D g2d = (Graphics2D) g;
			
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

			g2d.setColor(bgColor);
			// The rounded background is filled and outlined at 15% opacity, then the icon and text
			// are drawn at 90%.
			g2d.setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER, 0.15f));

			Rectangle rect = new Rectangle(0, 0, getWidth(), getHeight());

			// mark
			RoundRectangle2D r2dMark = new RoundRectangle2D.Double(rect.x,
					rect.y, rect.width, rect.height, model.getRoundCorner(), model.getRoundCorner());
			Area areaMark = new Area(r2dMark);

			OriPainter.fillAreaWithSingleColor(g2d, areaMark, bgColor);
			OriPainter.drawAreaBorderWithSingleColor(g2d, areaMark, bgColor, 1.0f);

			areaMark = null;
			r2dMark = null;

			g2d.setComposite(AlphaComposite.getInstance(
					AlphaComposite.SRC_OVER, 0.9f));
			
			// Without an image only the translucent shape is drawn, with no text.
			if(image == null)
				return;
			
            int offsetx = (rect.width - model.getItemBgImage().getWidth(null)) / 2;
            int offsety = model.getSpace() * 2;
			g2d.drawImage(model.getItemBgImage(), offsetx, offsety, null);
			g2d.drawImage(image, offsetx, offsety, null);

			// Unlike the renderer, the title is placed below the cell's own icon height, not below
			// the background image's height.
			offsety += model.getSpace();
			offsety += image.getHeight(null);

			// paint Font
			g2d.setColor(textColor);
			
			g2d.setFont(model.getFontTip());
			offsety += g2d.getFontMetrics().getAscent();
            offsetx = (rect.width - g2d.getFontMetrics().stringWidth(text)) / 2;

			// A title wider than the preview starts at x = 0.
			if (offsetx < 0) {
				offsetx = 0;
			}

			OriPainter.drawString(g2d, text, offsetx, offsety);
		}
	}

}
