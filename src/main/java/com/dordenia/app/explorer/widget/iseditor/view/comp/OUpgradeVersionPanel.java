/*
 * Previews the name an info will get when upgraded: a tip label above a one-column table with no
 * header. Row 0 holds the new name: the title and serial number of the last same-version entry,
 * plus the largest existing version plus one. The next rows list each existing version under that
 * same title. Rows hold InnerVersion objects that IconRender paints: row 0 bold with a triangle
 * marker, the rest in the plain font.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTable;
import com.dordenia.framework.widget.basic.OTablePane;
import com.dordenia.framework.widget.basic.model.OTableModel;
import com.dordenia.framework.widget.basic.plaf.OTableCellRenderer;
import com.dordenia.framework.widget.basic.plaf.OTableHeaderRenderer;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class OUpgradeVersionPanel extends JPanel{
	
	private InfoSnippet info;
	
	public OUpgradeVersionPanel(InfoSnippet info){
		
		this.info = info;
		
		init();
	}
	
	private void init(){
		
		this.setLayout(new BorderLayout());
		this.setOpaque(false);
		
		String tip = "当前信息将升级为：";
		Font bodyFont = UIAdapterUtil.getInstance().getGlobalFont("BODY_FONT");
		JLabel labelTip = new JLabel(tip);
		labelTip.setFont(bodyFont);
		int textW = UIAdapterUtil.getInstance().getStringW(bodyFont, tip);
		int textH = UIAdapterUtil.getInstance().getGlobalBaseSize("COMP_HEIGHT");
		labelTip.setPreferredSize(new Dimension(textW, textH));
		
		OTablePane tablePane = new OTablePane();
		OTable table = tablePane.getTable();
		table.getColumnModel().setColumnMargin(0);
		table.setRowMargin(0);
		// A header height of 0 hides the single column title.
		table.getTableHeader().setPreferredSize(new Dimension(table.getTableHeader().getWidth(), 0));
		
		table.setModel(new OTableModel(new String[]{"版本编号"}, 0));
		table.getTableHeader().setReorderingAllowed(false);
		OTableHeaderRenderer headerRenderer = new OTableHeaderRenderer();
		OTableCellRenderer cellRenderer = new OTableCellRenderer();
		IconRender icon = new IconRender();
		TableColumn tableColumn = table.getColumnModel().getColumn(0);
		
		tableColumn.setCellRenderer(icon);
		OTableModel tableModel = (OTableModel) table.getModel();		
		List<IsView> sameVersionInfo = OISEditorProcessor.getSameVersionInfo(info);
		// Starting at 1 means an empty list, or versions all at 1 or below, yield 2.0. Example:
		// versions "1.0" and "3" give max 3.0, then 4.0, so the name ends "_V4.0". String.valueOf
		// on a double always adds ".0" for whole numbers.
		double maxver = 1;
		String title = "";
		for(int i = 0; i < sameVersionInfo.size(); i++){
			IsView view = sameVersionInfo.get(i);
			// The title is overwritten on each pass, so the last entry's title and serial name
			// every row. With no entries it stays empty, giving "_V2.0".
			title = (String)view.get("localtitle");
			Object objser =  view.get("serialno");
			if(objser != null){
				title += "_" + objser.toString();
			}
			String version = (String)view.get("version");
			if(version != null){
				// A version string that is not numeric makes Double.valueOf throw
				// NumberFormatException.
				Double temp = Double.valueOf(version);
				if(temp > maxver){
					maxver = temp;
				}
			}
		}
		maxver++;
		tableModel.addRow(new Object[]{new InnerVersion(0, title + "_V"+String.valueOf(maxver))});
		for(int i = 0; i < sameVersionInfo.size(); i++){
			IsView view = sameVersionInfo.get(i);
			String version = (String)view.get("version");
			// Existing rows show the raw version string, and a null version prints as "null".
			// Indexes from 1 upward mark these rows as existing versions.
			tableModel.addRow(new Object[]{new InnerVersion(i+1, title + "_V"+String.valueOf(version))});
		}
		
		add(labelTip, BorderLayout.NORTH);
		add(tablePane, BorderLayout.CENTER);
	}
	
	/**
	 * Cell value for one row. Index 0 marks the proposed new version, and showName is the text
	 * drawn.
	 */
	class InnerVersion{
		
		private String showName;
		
		private int index;
		
		public InnerVersion(int index, String showName){
			
			this.index = index;
			this.showName = showName;
		}
		
		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public String getShowName() {
			return showName;
		}

		public void setShowName(String showName) {
			this.showName = showName;
		}
	}

	class IconRender extends JPanel implements TableCellRenderer{
		
		/**
		 * The renderer is one shared panel, so paintComponent draws whichever value the table set
		 * just before painting that cell.
		 */
		private InnerVersion icon;
		
		public Component getTableCellRendererComponent(JTable table, Object value, 
				boolean isSelected, boolean hasFocus, 
				int row, int column) {
			
			icon = (InnerVersion)value;
			return this;
		}
		
		@Override
		public void paintComponent(Graphics g){
			
			Graphics2D g2d = (Graphics2D)g;
			
			Font bodyFont = UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT");
			Font bodyBold = UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT_BOLD");
			Color color = UIAdapterUtil.getInstance().getGlobalColor("BLACK");
			
			g2d.setColor(color);
			
			if(icon.getIndex() == 0){
				
				// A small right-pointing triangle left of the text. The text is drawn at x 50 with
				// baseline y 15 in both branches.
				int [] xps = {25, 35, 25};
				int [] yps = {5,10, 15};
				
				Polygon polygon = new Polygon(xps, yps, 3);
				g2d.fillPolygon(polygon);
				OriPainter.drawString(g2d, icon.getShowName(), bodyBold, color, 50, 15);
			}else{
				
				OriPainter.drawString(g2d, icon.getShowName(), bodyFont, color, 50, 15);
			}
			
		}
	}
	
}
