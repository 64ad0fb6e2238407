/*
 * Collects files for import, by drag-and-drop or through addFiles, and shows one row per accepted
 * file with serial number, name, size, system type description and a cancel link. addFiles checks
 * every file with isFileCanImport against the extensions ToolManager reports. If any file fails,
 * it shows a single warning and adds none of the batch; otherwise it appends rows for the files
 * not already listed. Every model change reaches tableChanged, which shows or hides the drag tip
 * panel and sends the changerow command to registered ActionListeners. The constructor runs init,
 * which builds the model, columns and tip panel that every other method relies on.
 */
package com.dordenia.app.explorer.widget.toolimport.comp;

import com.dordenia.app.explorer.widget.toolimport.ToolImportUtil;
import com.dordenia.app.explorer.widget.toolimport.model.OFileImportTableModel;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.OTableHeader;
import com.dordenia.framework.widget.basic.OTablePane;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.plaf.OTableCellRenderer;
import com.dordenia.framework.widget.basic.plaf.OTableHeaderRenderer;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileSystemView;

import org.apache.log4j.Logger;

/**
 * 快导解析 查询表格组件(非可折叠表格)
 */
public class OFileImportTablePane extends OTablePane implements DropTargetListener, TableModelListener,
        MouseMotionListener {

    /**
     * Action command that tableChanged sends to listeners on every change to the model, whether a
     * row was added or removed.
     */
    public final static String COMMAND_CHANGEROW = "changerow";

    private UIAdapterUtil adapter;

    private OFileImportTableModel model;  // 表格模型
    /**
     * Files rejected by the most recent addFiles call; it is cleared at the start of each call and
     * rebuilt from that batch only.
     */
    private List<File> listErr;
    private static Logger logger = OriLog.getLogger(OFileImportTablePane.class.getName());

    /**
     * Drag hint overlay placed directly on the table; it is visible only while the model's file
     * list is empty.
     */
    private JPanel panelTip;

    /**
     * Listeners registered through addActionListener; fireActionPerformed walks them from last to
     * first.
     */
    protected List<ActionListener> listeners;

    private JLabel label;

    /**
     * 构造函数
     */
    public OFileImportTablePane() {
        init();
    }

    private void init() {
        adapter = UIAdapterUtil.getInstance();
        listeners = new ArrayList<ActionListener>();
        Font smallFont = adapter.getGlobalFont("SMALL_FONT");
        setBorder(BorderFactory.createLineBorder(UIAdapterUtil.getInstance()
                .getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"), 1));
        listErr = new ArrayList<File>();

        // Stores the pane's table in the inherited table field, which every later method uses for
        // layout, the model and cursor changes.
        table = getTable();
        table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);  //  相邻列自动调整
        table.setRowHeight(adapter.getLocalBaseSize("DIALOG_TOOLIMPORT_PERCPATH_LISTITEM_HEIGHT"));  // 默认行高
        // The header gets the same height key as the rows, so the header and each row are drawn at
        // one size.
        table.getTableHeader().setPreferredSize(new Dimension(table.getTableHeader().getWidth(),
                adapter.getLocalBaseSize("DIALOG_TOOLIMPORT_PERCPATH_LISTITEM_HEIGHT")));  // 设置表头尺寸
        ((OTableHeader) table.getTableHeader()).setDefaultHeight(
                adapter.getLocalBaseSize("DIALOG_TOOLIMPORT_PERCPATH_LISTITEM_HEIGHT"));
        setHeaderBgColor(adapter.getGlobalColor("WHITE"));

        // The index order of these five names is the order addRow fills values in, and it is the
        // order the width rules below and the column 4 check in mouseMoved depend on.
        String[] columns = new String[5];
        columns[0] = adapter.getLocalString("QuickImportTable_Cloumn_Sno");
        columns[1] = adapter.getLocalString("QuickImportTable_Cloumn_Name");
        columns[2] = adapter.getLocalString("QuickImportTable_Cloumn_Size");
        columns[3] = adapter.getLocalString("QuickImportTable_Cloumn_Format");
        columns[4] = adapter.getLocalString("QuickImportTable_Cloumn_Operation");

        // The model starts with zero rows; rows come only from addRow.
        model = new OFileImportTableModel(columns, 0);
        table.setModel(model);
        // Registered after setModel, so every change to this model reaches tableChanged.
        table.getModel().addTableModelListener(this);  //  监听表格数据变化
        table.getTableHeader().setReorderingAllowed(false);  // 表头不可拖动
        OTableHeaderRenderer headerRenderer = new OTableHeaderRenderer();
        headerRenderer.setFont(smallFont);
        headerRenderer.setBgColor(adapter.getGlobalColor("WHITE"));
        headerRenderer.setLineColor(adapter.getLocalColor("TOOLIMPORT_SW_TIP"));

        OTableCellRenderer cellRendererFirstC = new OTableCellRenderer();
        cellRendererFirstC.setHorizontalAlignment(JLabel.CENTER);
        cellRendererFirstC.setFont(smallFont);

        OTableCellRenderer cellRenderer = new OTableCellRenderer();
        cellRenderer.setFont(smallFont);

        OTableCellHrefRenderer cellButtonRenderer = new OTableCellHrefRenderer();
        cellButtonRenderer.setFont(smallFont);
        cellButtonRenderer.setShowLine(false);

        OTableCellButtonEditor cellButtonEditor = null;

        // The last-column test comes first, so the operation column always gets the link renderer
        // and button editor.
        for (int i = 0; i < table.getTableHeader().getColumnModel().getColumnCount(); i++) {
            table.getTableHeader().getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
            if (i == columns.length - 1) {   // 设置最后一列数据单元格样式
                table.getColumnModel().getColumn(i).setCellRenderer(cellButtonRenderer);
                OHref button = new OHref();
                button.setFont(smallFont);
                button.setShowLine(false);
                cellButtonEditor = new OTableCellButtonEditor(button);
                table.getColumnModel().getColumn(i).setCellEditor(cellButtonEditor);
            } else if (i == 0) {
                table.getColumnModel().getColumn(i).setCellRenderer(cellRendererFirstC);
            } else {
                table.getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
            }
        }
        // Columns 0 and 4 get the same min, max and preferred width, so they keep a fixed width.
        // Columns 2 and 3 may only stretch within 10 to 120 and 10 to 200 pixels.
        table.getTableHeader().getColumnModel().getColumn(0).setResizable(false);
        table.getTableHeader().getColumnModel().getColumn(0)
                .setMinWidth(adapter.getLocalBaseSize("DIALOG_TOOLIMPORT_FILEPATH_C1_WIDTH"));
        table.getTableHeader().getColumnModel().getColumn(0)
                .setMaxWidth(adapter.getLocalBaseSize("DIALOG_TOOLIMPORT_FILEPATH_C1_WIDTH"));
        table.getTableHeader().getColumnModel().getColumn(0)
                .setPreferredWidth(adapter.getLocalBaseSize("DIALOG_TOOLIMPORT_FILEPATH_C1_WIDTH"));
        table.getTableHeader().getColumnModel().getColumn(4).setResizable(false);
        table.getTableHeader().getColumnModel().getColumn(4)
                .setMinWidth(adapter.getLocalBaseSize("DIALOG_TOOLIMPORT_FILEPATH_C4_WIDTH"));
        table.getTableHeader().getColumnModel().getColumn(4)
                .setMaxWidth(adapter.getLocalBaseSize("DIALOG_TOOLIMPORT_FILEPATH_C4_WIDTH"));
        table.getTableHeader().getColumnModel().getColumn(4)
                .setPreferredWidth(adapter.getLocalBaseSize("DIALOG_TOOLIMPORT_FILEPATH_C4_WIDTH"));

        table.getTableHeader().getColumnModel().getColumn(2)
                .setPreferredWidth(adapter.getLocalBaseSize("DIALOG_TOOLIMPORT_FILEPATH_C2_WIDTH"));
        table.getTableHeader().getColumnModel().getColumn(2).setMinWidth(10);
        table.getTableHeader().getColumnModel().getColumn(2).setMaxWidth(120);
        table.getTableHeader().getColumnModel().getColumn(3)
                .setPreferredWidth(adapter.getLocalBaseSize("DIALOG_TOOLIMPORT_FILEPATH_C3_WIDTH"));
        table.getTableHeader().getColumnModel().getColumn(3).setMinWidth(10);
        table.getTableHeader().getColumnModel().getColumn(3).setMaxWidth(200);

        panelTip = new JPanel();
        panelTip.setLayout(new BorderLayout());
        panelTip.setOpaque(false);
        // The hint label is centred in panelTip, and panelTip is stretched over the table in
        // setBounds.
        label = new JLabel(adapter.getLocalString("QuickImportTable_Tip_Drag"));
        label.setIcon(new ImageIcon(adapter.getLocalImage("/explorer/toolimport/dragfile.png")));
        label.setHorizontalAlignment(JLabel.CENTER);
        label.setVerticalAlignment(JLabel.CENTER);
        label.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
        label.setForeground(adapter.getLocalColor("TOOLIMPORT_SW_TIP"));
        panelTip.add(label, BorderLayout.CENTER);

        // A null layout lets panelTip sit over the rows at the bounds set in setBounds.
        table.setLayout(null);
        table.add(panelTip);

        // Needed so that mouseMoved can switch to a hand cursor over the cancel column.
        table.addMouseMotionListener(this);
        // The model is still empty here, so the drag tip starts out visible.
        showTipPanel();
    }


    /**
     * 添加表格数据变动监听器
     */
    public void addActionListener(ActionListener l) {
        // Duplicates are not filtered, so a listener added twice is called twice per event.
        listeners.add(l);
    }

    /**
     * 移除表格数据变动监听器
     */
    public void removeActionListener(ActionListener l) {
        listeners.remove(l);
    }

    /**
     * 触发表格数据变动事件
     */
    public void fireActionPerformed(ActionEvent event) {
        // Walking backwards means the most recently added listener is called first.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            listeners.get(i).actionPerformed(event);
        }
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        // panelTip gets the pane's full size but is moved up by one text line height of the label
        // font, so the centred hint sits slightly above the middle of the visible area.
        int stringH = adapter.getStringH(label.getFont());
        panelTip.setBounds(0, -stringH, width, height);
    }

    /**
     * 暂无数据时显示面板数据为空时面板
     */
    public void showTipPanel() {
        // Reads the model's file list each time, so it has to run after every change; tableChanged
        // calls it for that reason.
        if (model.getListFile().isEmpty()) {
            panelTip.setVisible(true);
        } else {
            panelTip.setVisible(false);
        }
    }

    /**
     * 校验并添加文件到表格，存在不支持的文件时提示
     */
    public void addFiles(List<File> files) {
        // The rejects from an earlier batch are dropped so that the warning describes only this
        // call's files.
        listErr.clear();
        if (files == null || files.isEmpty()) {
            logger.error("未接收到文件");
        } else {
            // Every file is checked before any row is added, so a batch is added in full or not at
            // all.
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                if (!isFileCanImport(file)) {  // 判断文件是否合法
                    listErr.add(file);
                }
            }
        }
        // The tip state is checked here before any rows exist; adding rows later calls it again
        // through tableChanged.
        showTipPanel();
        // The message is built in a fixed order: the directory label, then the no-extension label,
        // then each unsupported extension in lower case. listExistStr keeps each entry to one
        // mention. For a folder plus x.abc and y.ABC, the text is the directory label, then "abc"
        // followed by the file suffix.
        if (!listErr.isEmpty()) {
            StringBuilder tipstr = new StringBuilder();
            List<String> listExistStr = new ArrayList<String>();
            for (int i = 0; i < listErr.size(); i++) {
                String extensionName = "";
                if (listErr.get(i).isDirectory()) {   //不支持文件夹
                    extensionName = adapter.getLocalString("ToolImportMainFrame_FormatErr_Dir");
                    if (!extensionName.isEmpty() && !listExistStr.contains(extensionName)) {
                        listExistStr.add(extensionName);
                        tipstr.append(extensionName);
                        tipstr.append("，");
                    }
                }
            }
            for (int i = 0; i < listErr.size(); i++) {
                if (!listErr.get(i).isDirectory()) {
                    String extensionName = "";
                    String path = listErr.get(i).getName();
                    if (!path.contains(".")) {   //不支持无后缀名的文件
                        extensionName = adapter.getLocalString("ToolImportMainFrame_FormatErr_NoExtend");
                        if (!extensionName.isEmpty() && !listExistStr.contains(extensionName)) {
                            listExistStr.add(extensionName);
                            tipstr.append(extensionName);
                            tipstr.append(adapter.getLocalString("ToolImportMainFrame_FormatErr_File"));
                            tipstr.append("，");
                        }
                    }
                }
            }
            boolean hasNoSupport = false;
            for (int i = 0; i < listErr.size(); i++) {
                if (!listErr.get(i).isDirectory()) {
                    String extensionName = "";
                    String path = listErr.get(i).getName();
                    if (path.contains(".")) {    // 不支持的类型
                        extensionName = OFileTool.getExtensionName(path).toLowerCase();
                        if (!extensionName.isEmpty() && !listExistStr.contains(extensionName)) {
                            hasNoSupport = true;
                            listExistStr.add(extensionName);
                            tipstr.append(extensionName);
                            tipstr.append("，");
                        }
                    }
                }
            }
            // Only the last full-width comma is dropped, so the list does not end with a
            // separator.
            if (tipstr.toString().endsWith("，")) {
                tipstr.deleteCharAt(tipstr.length() - 1);
            }
            // hasNoSupport is set only when at least one extension was written, and the file label
            // is then added once after the whole list rather than once per extension.
            if (hasNoSupport) {
                tipstr.append(adapter.getLocalString("ToolImportMainFrame_FormatErr_File"));
            }
            // The localized text is a format pattern whose placeholder receives the assembled
            // list, and it is shown as a warning; in this branch no file from the batch reaches
            // the table.
            ToolImportUtil.showToolAlertFrame(
                    String.format(
                            adapter.getLocalString("ToolImportMainFrame_FormatErr_DordeniaNoSupport"),
                            tipstr.toString()), OConfirmFrame.ConfirmType.WARN);
        } else {
            // Files already in the model's list, compared with File.equals, are skipped, so
            // dropping the same file twice does not add a second row.
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                if (!model.getListFile().contains(file)) {
                    addRow(file);
                }
            }
        }
    }

    /**
     * Returns the list the model reports, and addFiles and removeRow read the same list.
     */
    public List<File> getListFile() {
        return model.getListFile();
    }

    /**
     * Rows are removed from the end so the remaining indices stay valid. Each removal fires
     * tableChanged, so listeners get one changerow event per row.
     */
    public void clearFiles() {
        // An empty model returns at once, so no changerow event is sent.
        int rowCount = model.getRowCount();
        if (rowCount < 1) {
            return;
        }
        for (int i = rowCount - 1; i >= 0; i--) {
            model.removeRow(i);
        }
    }

    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
    }

    @Override
    public void drop(DropTargetDropEvent dtde) {
        try {
            // Only file-list drops are accepted. Other drops are neither accepted nor rejected.
            // Any failure while reading the data is logged and reported to the drag source.
            if (dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                // In AWT drag-and-drop the drop has to be accepted before the transfer data is
                // read; otherwise the read fails.
                dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                @SuppressWarnings("unchecked")
                List<File> files = (List<File>) dtde.getTransferable()
                        .getTransferData(DataFlavor.javaFileListFlavor);
                addFiles(files);
                // The drop is reported as complete even when addFiles rejected the files, because
                // a rejection is shown as an alert and not thrown.
                dtde.dropComplete(true);
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            dtde.dropComplete(false);
        }
    }


    /**
     * 判断文件是否合法，默认不允许导入文件夹
     *
     * @param file
     * @return true - 合法
     */
    private boolean isFileCanImport(File file) {
        // The checks run in this order: a directory, an empty supported-extension list, a path
        // with no dot, and finally the extension lookup; each of the first three returns false at
        // once.
        boolean ret = false;

        if (file.isDirectory()) {   // 是否是文件夹
            return ret;
        }

        // The supported extensions are read from ToolManager on every call, so a change in
        // registered tools affects the next drop.
        List<String> supportTypes = ToolManager.getToolManager().getAllExtensions();
        if (supportTypes == null || supportTypes.isEmpty()) {  //暂无支持的格式
            return ret;
        }

        String path = file.getPath();
        // This tests the whole path, not just the name, so a dot in a parent folder name is enough
        // to pass this step.
        if (!path.contains(".")) {  // 文件名无扩展名
            return ret;
        }

        String extensionName = OFileTool.getExtensionName(path);
        // Only the extension is lower-cased, so a list entry written in upper case could never
        // match; with "pdf" in the list, "report.PDF" is accepted.
        if (supportTypes.contains(extensionName.toLowerCase())) {
            ret = true;
        }

        return ret;
    }

    public void addRow(File file) {
        // Re-reads the model from the table so the field matches whatever model the table
        // currently holds.
        model = (OFileImportTableModel) table.getModel();
        // Despite its name, this holds the column count (five), giving one value per column.
        int rowCount = table.getTableHeader().getColumnModel().getColumnCount();
        Object[] rowData = new Object[rowCount];
        // The serial number is taken before the row is added, so the first row gets 1.
        rowData[0] = model.getListFile().size() + 1;
        rowData[1] = file.getName();
        // The byte size from OFileTool is turned into display text by OFileTool before it goes
        // into the size column.
        rowData[2] = OFileTool.longToFileSize(OFileTool.getFileSize(file));
        rowData[3] = getFileFormat(file);
        // Column 4 shows this text through the link renderer and button editor set in init.
        rowData[4] = adapter.getLocalString("QuickImportTable_Button_CancelImport");
        // The File is passed along with the row values; addFiles and removeRow later look rows up
        // through model.getListFile.
        model.addRowData(rowData, file);
    }

    /**
     * Finds the row from the file's position in the model's list, so that list's order has to
     * match the row order; a file not in the list is ignored.
     */
    public void removeRow(File file) {
        if (model.getListFile().contains(file)) {
            int indexOf = model.getListFile().indexOf(file);
            model.removeRow(indexOf);
        }
    }

    /**
     * Static helper that formats a date with the given pattern, or with a default pattern when
     * none is passed.
     */
    public static String dateToString(Date dt, String dateFormatRule) {
        if (dateFormatRule == null) {
            // "kk" gives hours 1 to 24, so midnight shows as 24:mm.
            dateFormatRule = "yyyy/MM/dd kk:mm";
        }
        DateFormat format = new SimpleDateFormat(dateFormatRule);
        return format.format(dt);
    }

    /**
     * 获取文件类型
     *
     * @param file
     * @return
     */
    private String getFileFormat(File file) {
        String ret = "";
        // The type text comes from the platform file system view, so the same file can show a
        // different description on another operating system.
        FileSystemView view = FileSystemView.getFileSystemView();
        ret = view.getSystemTypeDescription(file);
        return ret;
    }

    /**
     * [功能描述] 表格数据变更事件，触发changerow指令
     */
    @Override
    public void tableChanged(TableModelEvent e) {
        // The tip panel is updated before listeners run, so they see a panel state that matches
        // the new row count.
        showTipPanel();
        fireActionPerformed(new ActionEvent(this, 0, COMMAND_CHANGEROW));
    }


    @Override
    public void mouseDragged(MouseEvent e) {
    }

    /**
     * Shows a hand cursor only over the operation column (index 4), where the cancel link sits;
     * any other spot gets the default cursor.
     */
    @Override
    public void mouseMoved(MouseEvent e) {
        // rowAtPoint returns -1 below the last row, so the row test below switches back to the
        // default cursor in the empty area.
        int row = table.rowAtPoint(e.getPoint());
        int column = table.columnAtPoint(e.getPoint());
        if ((column == 4) && (-1 < row) && (row <= table.getRowCount())) {
            table.setCursor(Cursor
                    .getPredefinedCursor(Cursor.HAND_CURSOR));

        } else {
            table.setCursor(Cursor
                    .getPredefinedCursor(Cursor.DEFAULT_CURSOR));

        }
    }
}
