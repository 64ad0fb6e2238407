/*
 * Lists leftover unsaved files from one folder in a table, newest first, and lets the user view or
 * delete them. FindUnsavedUtils scans the folder, getData turns the files into name, time and
 * status rows, and updateData reloads after each action, switching between the table and an
 * empty-state panel. Mouse presses and releases on the table set the Select state. That state
 * enables the view button only for a single row and enables delete for one or more rows. Viewing
 * marks a file with the CHECK marker and opens it in a tool pane inside a child frame. Deleting
 * first asks through a confirm frame whose yes button routes back into this frame's
 * actionPerformed.
 */
package com.dordenia.app.setting.view.comp.findunsaved;

import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.tool.toolmanager.OBaseToolPane;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OTable;
import com.dordenia.framework.widget.basic.OTablePane;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.plaf.OTableHeaderRenderer;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class FindUnsavedFrame extends ONormalFrame implements MouseListener,
		MouseMotionListener, ActionListener {

	private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	
	private OTablePane tablePane;
	/**
	 * Header texts are resolved once, when the class loads, through the static adapter. That
	 * adapter must stay declared above this array so it is set first.
	 */
	private static String[] columnNames = { adapter.getLocalString("FindCrashFile_Dialog_Column_Name"),
			adapter.getLocalString("FindCrashFile_Dialog_Column_ModifyTime"),
			adapter.getLocalString("FindCrashFile_Dialog_Column_Status") };

	/**
	 * Folder that is scanned; actionPerformed also rebuilds the selected files from it plus each
	 * row's name.
	 */
	private String path = null;
	
	private static DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	
	/**
	 * 选中的状态
	 */
	enum Select {
		/**
		 * 没有选中
		 */
		Null, 
		/**
		 * 单选
		 */
		Single, 
		/**
		 * 多选
		 */
		Multiple
	}
	
	/**
	 * Starts as null so that the first setSelect call always applies its button states.
	 */
	private Select select = null;
	
	/**
	 * Viewer frame from the latest view action; it is replaced each time a file is viewed.
	 */
	private ONormalFrame frame;
	
	/**
	 * Pending delete confirmation; showConfirmFrame sets it and the delete_yes branch clears it.
	 */
	private OConfirmFrame confirmFrame;

	/**
	 * Builds the content and opens itself, so constructing the frame is enough to show it. Both
	 * buttons start disabled through setSelect(Null).
	 */
	public FindUnsavedFrame(String path) {
		super(adapter.getLocalString("FindCrashFile_Dialog_Title"), "OriSetting", true, new boolean[] { true, true,
				true });
		this.setFrameIcon(new ImageIcon(adapter
				.getLocalImage("/setting/content/setting.png")));
		this.setMaximizable(false);
		this.setIconifiable(false);
		
		// Yes and No are used as the view ("check") and delete buttons; both route to
		// actionPerformed.
		this.getBtnYes().setActionCommand("check");
		this.getBtnYes().addActionListener(this);
		this.getBtnYes().setText(adapter.getLocalString("FindCrashFile_Button_Check"));
		
		this.getBtnNo().setActionCommand("delete");
		this.getBtnNo().addActionListener(this);
		this.getBtnNo().setText(adapter.getGlobalString("Global_Button_Del"));
		
		this.setSize(adapter.getLocalBaseSize("FINDCRASH_LIST_WIDTH"),
				adapter.getLocalBaseSize("FINDCRASH_LIST_HEIGHT"));

		this.path = path;
		
		setSelect(Select.Null);
		
		init(this.path);

		this.open();
	}

	private void init(String path) {

		List<File> datas = FindUnsavedUtils.getUnsavedFiles(path);
		
		tablePane = this.createTable(datas, columnNames);

		// createTable returns null when there are no files, which selects the empty-state panel
		// instead.
		if (tablePane != null) {
			getWorkpane().removeAll();
			this.setWorkPane(tablePane);
		} else {
			getWorkpane().removeAll();
			setWorkPane(createNullContentPanel());
		}
	}

	/**
	 * Returns null when there is nothing to list. Otherwise it builds a multi-select table from
	 * getData, with the shared cell renderer on every column and a title renderer replacing it on
	 * column 0.
	 */
	private OTablePane createTable(List<File> files, String[] columnNames) {
		if (files == null || files.isEmpty()) {
			return null;
		}
		OTablePane tablepane = new OTablePane();

		OTable table = tablepane.getTable();
		Object[][] datas = getData(files);

		table.setModel(new FindUnsavedTableModel(datas, columnNames));

		OTableHeaderRenderer headerRenderer = new OTableHeaderRenderer();

		FindUnsavedSelectionRenderer cellRenderer = new FindUnsavedSelectionRenderer();

		table.getTableHeader().setReorderingAllowed(false);

		for (int i = 0; i < table.getTableHeader().getColumnModel()
				.getColumnCount(); i++) {
			table.getTableHeader().getColumnModel().getColumn(i)
					.setHeaderRenderer(headerRenderer);
			table.getTableHeader().getColumnModel().getColumn(i)
					.setCellRenderer(cellRenderer);
		}
		
		table.getColumnModel().getColumn(0)
			.setCellRenderer(new FindUnsavedTitleColumnRenderer());

		// Button states follow mouse press and release on the table, not the selection model.
		table.addMouseListener(this);

		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		return tablepane;
	}
	
	/**
	 * Scans the folder again after an action. An empty result switches to the empty panel, and the
	 * next non-empty result builds a new table. Otherwise the existing model's data is replaced
	 * and the selection cleared, so the buttons stay disabled until the next click.
	 */
	public void updateData() {
		List<File> files = FindUnsavedUtils.getUnsavedFiles(path);
		
		if (files == null || files.isEmpty()) {
			tablePane = null;
			getWorkpane().removeAll();
			setWorkPane(createNullContentPanel());
			setSelect(Select.Null);
			this.revalidate();
			this.repaint();
			return;
		}
		if (tablePane == null) {
			tablePane = createTable(files, columnNames);

			getWorkpane().removeAll();
			setWorkPane(tablePane);
		} else {
			Object[][] datas = getData(files);
			
			if(tablePane.getTable().getModel() instanceof FindUnsavedTableModel) {
				((FindUnsavedTableModel)tablePane.getTable().getModel()).updateData(datas);
			}
			tablePane.getTable().clearSelection();
			setSelect(Select.Null);
		}
		tablePane.getTable().revalidate();
		tablePane.getTable().repaint();
	}

	private Object[][] getData(List<File> files) {
		// Sorts the caller's list in place by last-modified time, newest first, so row i matches
		// files.get(i).
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				return Long.compare(f2.lastModified(), f1.lastModified());
			}
		});
		Object[][] obj = new Object[files.size()][3];
		for (int i = 0; i < files.size(); i++) {
			String name = files.get(i).getName();
			String modifydate = format.format(files.get(i).lastModified());
			// Status comes only from the file name: a name containing the CHECK marker counts as
			// already viewed.
			boolean flag = name.contains(FindUnsavedUtils.CHECK);
			String status = (flag ? adapter.getLocalString("FindCrashFile_Dialog_Column_Status_True") : 
													adapter.getLocalString("FindCrashFile_Dialog_Column_Status_False"));
			obj[i][0] = name;
			obj[i][1] = modifydate;
			obj[i][2] = status;
		}
		return obj;
	}
	
	/**
	 * 创建空页面
	 * 
	 * @return
	 */
	private JPanel createNullContentPanel() {

		// Shown in place of the table when the folder holds no unsaved files.
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		ImageIcon icon = new ImageIcon(
				adapter.getGlobalImage("/basic/dialog/information.png"));
		JLabel lbl = new JLabel(adapter.getLocalString("FindCrashFile_Dialog_NullContent"),
				icon, SwingConstants.CENTER);
		
		lbl.setBackground(Color.WHITE);
		Font font = adapter.getGlobalFont("BODY_FONT");
		
		lbl.setFont(font);

		panel.add(lbl, BorderLayout.CENTER);

		return panel;
	}
	
	/**
	 * Names are expected to contain '-'; one without '.' has no extension. For "report-1.doc",
	 * the file looked for is "report.doc" two folders up. If it exists, the unsaved file is
	 * renamed with the DELETE marker before ".doc". Otherwise the unsaved file is removed.
	 */
	public void delete(List<File> files) {
		if (files == null || files.isEmpty())
			return;
		String name = null;
		String ext = null; 
		File tmpFile = null;
		for(File f : files) {
			int index = f.getName().lastIndexOf(".");
			if (index < 0) index = f.getName().length();
			name = f.getName().substring(0, f.getName().indexOf("-"));
			ext = f.getName().substring(index);
			tmpFile = new File(f.getParentFile().getParent() + File.separator + name + ext);
			if(tmpFile.exists() && tmpFile.isFile()) {
				String txt = f.getName().substring(0, index) + FindUnsavedUtils.DELETE + f.getName().substring(index);
				f.renameTo(new File(f.getParent() + File.separator + txt));
			} else {
				if(f.exists()) {
					f.delete();
				}
			}
		}
	}
	
	/**
	 * Adds the CHECK marker before the extension unless the stem already ends with it, so viewing
	 * twice does not add it twice. For example, "notes-2.txt" becomes "notes-2" + CHECK + ".txt",
	 * and the viewer opens the renamed file. A file that no longer exists does nothing.
	 */
	public void check(File file) {
		if(file.exists()) {
			String name = file.getName();
			File checkedFile = file;
			int index = name.lastIndexOf(".");
			if (index < 0) index = name.length();
			String pre = name.substring(0, index);
			if(!pre.endsWith(FindUnsavedUtils.CHECK)) {
				String type = name.substring(index);
				
				checkedFile = new File(checkedFile.getParent()+File.separator+ pre + FindUnsavedUtils.CHECK + type);
				file.renameTo(checkedFile);
			}
			createOpenFrame(checkedFile);
		}
	}

	/**
	 * Passes the file's absolute path to the OriExplorer app's restoreInfo action without waiting
	 * on a result here.
	 */
	public void editor(File file) {
		String filepath = file.getAbsolutePath();
		OAppManager.getInstance().execAction("OriExplorer", "restoreInfo",
				new Object[] { filepath }, false);
	}
	
	/**
	 * A repeat of the current state is ignored. Single enables both buttons, Multiple enables only
	 * delete, and Null enables neither.
	 */
	private void setSelect(Select select) {
		if (this.select != null && select.equals(this.select)) {
			return;
		}
		this.select = select;
		
		if(this.select.equals(Select.Single)) {
			this.getBtnYes().setEnabled(true);
			this.getBtnNo().setEnabled(true);
		} else if(this.select.equals(Select.Null)) {
			this.getBtnYes().setEnabled(false);
			this.getBtnNo().setEnabled(false);
		} else if(this.select.equals(Select.Multiple)) {
			this.getBtnYes().setEnabled(false);
			this.getBtnNo().setEnabled(true);
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Press and release both recompute the state from the table's selected row count, so it
		// matches after a click or a drag.
		int count = tablePane.getTable().getSelectedRowCount();
		if (count == 1) {
			setSelect(Select.Single);
		} else if(count > 1){
			setSelect(Select.Multiple);
		} else {
			setSelect(Select.Null);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		mousePressed(e);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		List<File> files = new ArrayList<File>();
		File file = null;

		// Files are built for every selected row before the command is read. For check, file is
		// the last one built, which is the only one when the single selection that enables the
		// button is in place.
		int rows[] = tablePane.getTable().getSelectedRows();
		for (int row : rows) {
			String name = (String) tablePane.getTable().getModel()
					.getValueAt(row, 0);
			file = new File(path + File.separator + name);
			files.add(file);
		}
		
		// delete only opens the confirmation. Files are removed when its yes button sends
		// delete_yes back here, using the rows selected at that moment.
		if("delete".equals(cmd)) {
			showConfirmFrame(this);
		} else if("delete_yes".equals(cmd)) {
			// The confirm frame is closed and cleared before deleting, so the next delete builds a
			// fresh one.
			confirmFrame.close();
			confirmFrame=null;
			delete(files);
			updateData();
		} else if("delete_no".equals(cmd)) {
			
		} else if("check".equals(cmd)) {
			check(file);
			updateData();
		}
	}

	private void createOpenFrame(File file) {
		String extensionName = OFileTool.getExtensionName(file.getName());
		ToolManager mgr = ToolManager.getToolManager();
		// Opens the file in a tool pane only when ToolManager lists its extension; otherwise an
		// alert says the file is unsupported.
		if (mgr.getAllExtensions().contains(extensionName.trim())) {
			JPanel panel = new JPanel(new BorderLayout());
			OButtonEx btn = new OButtonEx();
			btn.setActionCommand("editor");
			// bound to the viewed file: viewing renamed it and reloaded the list, whose selected row may hold another
			btn.addActionListener(e -> editor(file));
			btn.setText(adapter.getLocalString("FindCrashFile_Dialog_Editor"));
			btn.setPreferredSize(new Dimension(btn.getDefaultSize()));
			
			JPanel functionpane = new JPanel(new FlowLayout(FlowLayout.LEFT));
			functionpane.add(btn);
			panel.add(functionpane,"North");
			
			try {
				OBaseToolPane toolpane = mgr.getToolPane(file
						.getAbsolutePath());
				toolpane.setSupportFullPage(false);
				if (toolpane != null) {
					toolpane.openTool(file.getAbsolutePath());
				}
				String name = file.getName();
				// Builds the title: for "report-1.doc" the stem "report" goes through
				// getDateFormat and is rejoined with ".doc". A name with no '-' keeps its full
				// name.
				int index = name.indexOf("-");
				if(index >= 0) {
					String pre = name.substring(0, index);
					pre = FindUnsavedUtils.getDateFormat(pre);
					name = pre + name.substring(name.lastIndexOf("."));
				}
				name=FindUnsavedUtils.UNSAVED_INFO +name+adapter.getLocalString("FindCrashFile_Dialog_Open_Status");
				frame = new ONormalFrame(name, "OriSetting", false, new boolean[] { false,
						false, false });
				frame.setFrameIcon(new ImageIcon(adapter
						.getLocalImage("/setting/content/setting.png")));
				frame.setMaximizable(false);
				frame.setSize(
						adapter.getGlobalBaseSize("TOOLMANAGER_DIALOG_IS_WIDTH"),
						adapter.getGlobalBaseSize("TOOLMANAGER_DIALOG_IS_HEIGHT"));
				panel.add(toolpane, "Center");
				frame.setWorkPane(panel);
				
				// Closing the viewer closes the tool first, through doBeforeClose.
				OBaseFrameExecuter executer = new OBaseFrameExecuter() {
					
					@Override
					public void doBeforeClose() {
						toolpane.closeTool();
					}
					
					@Override
					public void doAfterClose() {
						
					}
				};
				frame.setFrameExecuter(executer);
				
				frame.open();	
				// The viewer is locked to this frame while it is open.
				frame.lockFrame(this);
			} catch (InstantiationException ex) {
				Logger.getLogger(FindUnsavedFrame.class.getName()).log(
						Level.SEVERE, null, ex);
			} catch (IllegalAccessException ex) {
				Logger.getLogger(FindUnsavedFrame.class.getName()).log(
						Level.SEVERE, null, ex);
			}
			return;
		}
		showAlertFrame(this, adapter.getLocalString("FindCrashFile_Dialog_Open_UnsupportFile"));
	}
	
	/**
	 * 显示通知消息
	 * 
	 * @param page
	 * @param msg
	 */
	public static void showAlertFrame(JComponent page, String msg) {

		// Uses the frame that contains page for the alert's class and icon, and locks the alert to
		// that frame.
		OBaseFrame frame = FrameUtil.getParentFrame(page);

		OAlertFrame alertFrame = new OAlertFrame(UIAdapterUtil.getInstance()
				.getGlobalString("Global_Title_Alert"),
				frame.getFrameClass(),
				msg);

		alertFrame.setFrameIcon(frame.getFrameIcon());
		alertFrame.open();
		alertFrame.lockFrame(frame);
	}
	
	/**
	 * 显示确认对话框
	 * 
	 * @param page
	 */
	public void showConfirmFrame(OBaseFrame page){
		
		// 创建确认窗体
		confirmFrame = new OConfirmFrame(adapter
				.getGlobalString("Global_Title_Alert"), "OriSetting",
				adapter.getLocalString("FindCrashFile_Dialog_Delete_Text"), OConfirmFrame.ConfirmType.WARN,
				new boolean[] { true, false, true }, false, true);
		confirmFrame.setFrameIcon(new ImageIcon(adapter
				.getLocalImage("/setting/content/setting.png")));
		confirmFrame.setBottomTipMsg("<html>"+adapter.getLocalString("FindCrashFile_Dialog_Delete_Description")+"</html>");
		confirmFrame.getBtnYes().setText(adapter.getGlobalString("Global_Button_Del"));
		// Only the yes button is wired back to this frame. Cancelling just closes the confirm
		// frame, and confirmFrame stays set until the next delete.
		confirmFrame.getBtnYes().setActionCommand("delete_yes");
		confirmFrame.getBtnYes().addActionListener(this);
		
		confirmFrame.getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
		
		confirmFrame.open();
		confirmFrame.lockFrame(page);
	}

}
