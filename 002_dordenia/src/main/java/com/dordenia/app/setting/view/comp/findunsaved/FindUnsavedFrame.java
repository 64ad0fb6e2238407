/*
 * Lists the files that FindUnsavedUtils.getUnsavedFiles reports under one directory in a table,
 * newest first, and lets the user preview one of them or delete several. The constructor builds
 * the table through init, and updateData rebuilds or refills it after each check or delete so the
 * view follows the directory. Mouse presses and releases on the table set the selection state, and
 * that state decides which of the two buttons are enabled. Deleting goes through a confirmation
 * frame whose yes button calls back into actionPerformed. Checking renames the file with the CHECK
 * marker and then opens a preview frame that hosts a tool pane.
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

public class FindUnsavedFrame extends ONormalFrame implements MouseListener, MouseMotionListener, ActionListener {

    /**
     * Declared before columnNames because static fields initialize in textual order, and the
     * column titles are looked up through this adapter.
     */
    private static UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    private OTablePane tablePane;
    /**
     * Column order must match the three values getData puts in each row: name, modification time,
     * status.
     */
    private static String[] columnNames = {
            adapter.getLocalString("FindCrashFile_Dialog_Column_Name"),
            adapter.getLocalString("FindCrashFile_Dialog_Column_ModifyTime"),
            adapter.getLocalString("FindCrashFile_Dialog_Column_Status"),};//参数名、修改时间、状态
    /**
     * Directory that is scanned for unsaved files; actionPerformed also resolves the bare row
     * names against it.
     */
    private String path = null;
    /**
     * Shared formatter for the time column; it shows minutes and drops seconds.
     */
    private static DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    /**
     * How many table rows are selected; setSelect maps each value to an enabled state for the two
     * buttons.
     */
    enum Select {

        Null, Single, Multiple;
    }
    /**
     * Starts as null so the first setSelect call always applies button states, even for
     * Select.Null.
     */
    private Select select = null;
    /**
     * Preview frame built by createOpenFrame; it is replaced on each preview.
     */
    private ONormalFrame frame;
    /**
     * Kept so that the delete_yes branch can close the prompt it belongs to.
     */
    private OConfirmFrame confirmFrame;/*确认提示框*/
    /**
     * File currently shown in the preview; the editor command hands it on.
     */
    private File previewFile;

    /**
     * The Yes button is turned into "check" and the No button into "delete", and both report to
     * actionPerformed with those commands. setSelect(Null) runs before init, so both buttons stay
     * disabled until the user selects a row.
     */
    public FindUnsavedFrame(String path) {
        super(adapter.getLocalString("FindCrashFile_Dialog_Title"), "OriSetting", true, new boolean[]{true, true, true});
        setFrameIcon(new ImageIcon(adapter.getLocalImage("/setting/content/setting.png")));
        setMaximizable(false);
        setIconifiable(false);
        getBtnYes().setActionCommand("check");
        getBtnYes().addActionListener(this);
        getBtnYes().setText(adapter.getLocalString("FindCrashFile_Button_Check"));
        getBtnNo().setActionCommand("delete");
        getBtnNo().addActionListener(this);
        getBtnNo().setText(adapter.getGlobalString("Global_Button_Del"));
        setSize(adapter.getLocalBaseSize("FINDCRASH_LIST_WIDTH"), adapter.getLocalBaseSize("FINDCRASH_LIST_HEIGHT"));
        this.path = path;
        setSelect(Select.Null);
        init(this.path);
        open();
    }

    /**
     * Shows the table when createTable returns one and otherwise the empty-state panel; the old
     * work pane content is removed first in both cases.
     */
    private void init(String path) {
        List<File> datas = FindUnsavedUtils.getUnsavedFiles(path);
        tablePane = createTable(datas, columnNames);
        if (tablePane != null) {
            getWorkpane().removeAll();
            setWorkPane(tablePane);
        } else {
            getWorkpane().removeAll();
            setWorkPane(createNullContentPanel());
        }
    }

    /**
     * Returns null for a null or empty list, which init and updateData treat as the signal to show
     * the empty-state panel.
     */
    private OTablePane createTable(List<File> files, String[] columnNames) {
        if (files != null && !files.isEmpty()) {
            OTablePane tablepane = new OTablePane();
            OTable table = tablepane.getTable();
            Object[][] datas = getData(files);
            table.setModel(new FindUnsavedTableModel(datas, columnNames));
            OTableHeaderRenderer headerRenderer = new OTableHeaderRenderer();
            FindUnsavedSelectionRenderer cellRenderer = new FindUnsavedSelectionRenderer();

            table.getTableHeader().setReorderingAllowed(false);//固定列位置。
            for (int i = 0; i < table.getTableHeader().getColumnModel().getColumnCount(); i++) {
                table.getTableHeader().getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
                table.getTableHeader().getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
            }
            // Runs after the loop so the title renderer replaces the shared cell renderer on
            // column 0 only.
            table.getColumnModel().getColumn(0).setCellRenderer(new FindUnsavedTitleColumnRenderer());
            // Only mouse events feed the selection state behind the buttons.
            table.addMouseListener(this);
            table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            return tablepane;
        }
        return null;
    }

    /**
     * Covers three cases. If files exist and there is no table, the table is built. If files exist
     * and the table is already there, its model is refilled. If no files remain, tablePane is
     * dropped and the empty panel is shown.
     */
    public void updateData() {
        List<File> files = FindUnsavedUtils.getUnsavedFiles(path);
        if (files != null && !files.isEmpty()) {
            if (tablePane == null) {
                tablePane = createTable(files, columnNames);
                getWorkpane().removeAll();
                setWorkPane(tablePane);
            } else {
                Object[][] datas = getData(files);
                if (tablePane.getTable().getModel() instanceof FindUnsavedTableModel) {
                    ((FindUnsavedTableModel) tablePane.getTable().getModel()).updateData(datas);
                }
                // Rows can shift after a refill, so the selection is cleared and the state is
                // reset to Null, which disables both buttons again.
                tablePane.getTable().clearSelection();
                setSelect(Select.Null);
            }
            tablePane.getTable().revalidate();
            tablePane.getTable().repaint();
        } else {
            // Setting tablePane to null makes a later updateData build a fresh table instead of
            // refilling a model that is gone.
            tablePane = null;
            getWorkpane().removeAll();
            setWorkPane(createNullContentPanel());
            setSelect(Select.Null);
            revalidate();
            repaint();
        }
    }

    /**
     * Sorts the caller's list in place, newest first. For example, files modified at 200 ms and
     * 100 ms come out in that order. It then builds one row of name, formatted time and status per
     * file.
     */
    private Object[][] getData(List<File> files) {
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
            // A name that contains the CHECK marker shows the "true" status text; check() inserts
            // that marker.
            boolean flag = name.contains(FindUnsavedUtils.CHECK);
            String status = flag ? adapter.getLocalString("FindCrashFile_Dialog_Column_Status_True") : adapter.getLocalString("FindCrashFile_Dialog_Column_Status_False");
            obj[i][0] = name;
            obj[i][1] = modifydate;
            obj[i][2] = status;
        }
        return obj;
    }

    /**
     * Shown instead of the table when the directory holds no unsaved files.
     */
    private JPanel createNullContentPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        ImageIcon icon = new ImageIcon(adapter.getGlobalImage("/basic/dialog/information.png"));
        JLabel lbl = new JLabel(adapter.getLocalString("FindCrashFile_Dialog_NullContent"), icon, JLabel.CENTER);
        lbl.setBackground(Color.WHITE);
        Font font = adapter.getGlobalFont("BODY_FONT");
        lbl.setFont(font);
        panel.add(lbl, BorderLayout.CENTER);
        return panel;
    }

    /**
     * For each file, the original document is looked for two levels up. The part of the name
     * before the first "-" is joined with the extension from the last ".". If that original still
     * exists, the unsaved copy is only renamed with the DELETE marker; otherwise the copy is
     * deleted.
     */
    public void delete(List<File> files) {
        if (files != null && !files.isEmpty()) {
            String name = null;
            String ext = null;
            File tmpFile = null;
            for (File f : files) {
                // For example, "report-x.txt" in dir/sub gives the base name "report", and the
                // code then looks for dir/report.txt.
                name = f.getName().substring(0, f.getName().indexOf("-"));//去除时间处理
                ext = f.getName().substring(f.getName().lastIndexOf("."));//取类型
                tmpFile = new File(f.getParentFile().getParent() + File.separator + name + ext);
                if (tmpFile.exists() && tmpFile.isFile()) {
                    //如果源文件仍存在，则该文件表示以恢复 仅修改文件名称
                    int index = f.getName().lastIndexOf(".");
                    // Inserts the DELETE marker before the extension, so "report-x.txt" becomes
                    // "report-x" + DELETE + ".txt".
                    String txt = f.getName().substring(0, index) + FindUnsavedUtils.DELETE + f.getName().substring(index);
                    f.renameTo(new File(f.getParent() + File.separator + txt));
                } else {
                    if (f.exists()) {
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * Does nothing if the file is gone. If the name without its extension does not already end
     * with CHECK, the marker is inserted before the extension and the file is renamed. The preview
     * then opens on the new File, so an already checked file is previewed unchanged.
     */
    public void check(File file) {
        if (file.exists()) {
            String name = file.getName();
            File f = file;
            int index = name.lastIndexOf(".");
            String pre = name.substring(0, index);
            if (!pre.endsWith(FindUnsavedUtils.CHECK)) {
                String type = name.substring(index);
                f = new File(f.getParent() + File.separator + pre + FindUnsavedUtils.CHECK + type);
                file.renameTo(f);
            }
            createOpenFrame(f);
        }
    }

    /**
     * Passes the absolute path as the only argument of the "restoreInfo" action of the
     * "OriExplorer" app.
     */
    public void editor(File file) {
        String filepath = file.getAbsolutePath();
        OAppManager.getInstance().execAction("OriExplorer", "restoreInfo", new Object[]{filepath}, false);
    }

    /**
     * Does nothing when the state is unchanged. Single enables both buttons, Null disables both,
     * and Multiple enables only delete, because check works on a single file.
     */
    private void setSelect(Select select) {
        if (this.select == null || !select.equals(this.select)) {
            this.select = select;
            if (this.select.equals(Select.Single)) {
                getBtnYes().setEnabled(true);
                getBtnNo().setEnabled(true);
            } else if (this.select.equals(Select.Null)) {
                getBtnYes().setEnabled(false);
                getBtnNo().setEnabled(false);
            } else if (this.select.equals(Select.Multiple)) {
                getBtnYes().setEnabled(false);
                getBtnNo().setEnabled(true);
            }
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Maps the table's selected row count to a state: 1 gives Single, more than 1 gives Multiple,
     * and 0 gives Null.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        int count = tablePane.getTable().getSelectedRowCount();
        if (count == 1) {
            setSelect(Select.Single);
        } else if (count > 1) {
            setSelect(Select.Multiple);
        } else {
            setSelect(Select.Null);
        }
    }

    /**
     * Reads the selection again on release, since a drag or shift-click selection is complete only
     * then.
     */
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

    /**
     * Builds a File for every selected row from its column 0 name, resolved against path. "check"
     * uses only the last selected row, and "editor" uses the file shown in the preview. "delete"
     * only asks for confirmation. The files
     * are removed when "delete_yes" arrives, and the selection is read again at that point. Each
     * change is followed by updateData so the list matches the directory.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        List<File> files = new ArrayList<>();
        File file = null;
        // The file variable ends up holding the last row in getSelectedRows order, and that is the
        // file check() uses.
        int[] rows = tablePane.getTable().getSelectedRows();
        for (int row : rows) {
            String name = (String) tablePane.getTable().getModel().getValueAt(row, 0);
            // Rows hold bare names, so each file is resolved against the scanned directory.
            file = new File(path + File.separator + name);
            files.add(file);
        }
        if ("delete".equals(cmd)) {//删除时提示
            showConfirmFrame(this);
        } else if ("delete_yes".equals(cmd)) {
            // The prompt is closed and dropped before deleting, so the next delete builds a new
            // one.
            confirmFrame.close();
            confirmFrame = null;
            delete(files);
            updateData();
        } else if ("delete_no".equals(cmd)) {
        } else if ("check".equals(cmd)) {
            // The check button is enabled only with exactly one selected row, so file is that row
            // here.
            check(file);
            updateData();
        } else if ("editor".equals(cmd)) {
            editor(previewFile);
        }
    }

    /**
     * 预览
     */
    private void createOpenFrame(File file) {
        // The extension is upper-cased and trimmed before it is compared with the tool manager's
        // supported types. An unsupported type only shows an alert and returns, so previewFile
        // keeps its earlier value.
        String extensionName = OFileTool.getExtensionName(file.getName());
        /*没有对应的工具时*/
        ToolManager mgr = ToolManager.getToolManager();
        if (!mgr.getSupportTypes().contains(extensionName.toUpperCase().trim())) {
            showAlertFrame(this, adapter.getLocalString("FindCrashFile_Dialog_Open_UnsupportFile"));
            return;
        }
        previewFile = file;
        JPanel panel = new JPanel(new BorderLayout());
        OButtonEx btn = new OButtonEx();
        btn.setActionCommand("editor");
        btn.addActionListener(this);
        btn.setText(adapter.getLocalString("FindCrashFile_Dialog_Editor"));
        // Fixed 80x30 size for the editor button in the strip above the tool pane.
        btn.setPreferredSize(new Dimension(80, 30));
        JPanel functionpane = new JPanel(new FlowLayout(FlowLayout.LEFT));
        functionpane.add(btn);
        panel.add(functionpane, BorderLayout.NORTH);
        try {
            // getToolPane can throw InstantiationException or IllegalAccessException; both are
            // logged at SEVERE, and in that case no preview frame is shown.
            final OBaseToolPane toolpane = mgr.getToolPane(file.getAbsolutePath());
            if (toolpane != null) {
                toolpane.openTool(file.getAbsolutePath());
            }
            String name = file.getName();
            // The title is built from the date text that getDateFormat makes of the part before
            // the first "-", plus the extension. For example, "abc-def.txt" becomes
            // getDateFormat("abc") + ".txt", and it is then wrapped with UNSAVED_INFO and the
            // localized status suffix.
            int index = name.indexOf("-");
            if (index >= 0) {
                String pre = name.substring(0, index);
                pre = FindUnsavedUtils.getDateFormat(pre);
                name = pre + name.substring(name.lastIndexOf("."));
            }
            name = FindUnsavedUtils.UNSAVED_INFO + name + adapter.getLocalString("FindCrashFile_Dialog_Open_Status");
            frame = new ONormalFrame(name, "OriSetting", false, new boolean[]{false, false, false});
            frame.setFrameIcon(new ImageIcon(adapter.getLocalImage("/setting/content/setting.png")));
            frame.setMaximizable(false);
            frame.setSize(adapter.getGlobalBaseSize("TOOLMANAGER_DIALOG_IS_WIDTH"), adapter.getGlobalBaseSize("TOOLMANAGER_DIALOG_IS_HEIGHT"));
            panel.add(toolpane, BorderLayout.CENTER);
            frame.setWorkPane(panel);
            // Closes the tool pane just before the preview frame closes.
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
            // Ties the preview to this list frame, the same way the alert and confirm frames are
            // tied to their owners.
            frame.lockFrame(this);
        } catch (InstantiationException ex) {
            Logger.getLogger(FindUnsavedFrame.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(FindUnsavedFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * 显示提示框
     */
    public static void showAlertFrame(JComponent page, String msg) {
        // The alert takes its frame class and icon from the frame that contains page.
        OBaseFrame frame = FrameUtil.getParentFrame(page);
        OAlertFrame alertFrame = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), frame.getFrameClass(), msg);
        alertFrame.setFrameIcon(frame.getFrameIcon());
        alertFrame.open();
        alertFrame.lockFrame(frame);
    }

    /**
     * The message is two lines of HTML: the main text at size 6, then a grey description at size
     * 5. Only the Yes button is wired to this frame, so Cancel closes the prompt and deletes
     * nothing.
     */
    public void showConfirmFrame(OBaseFrame page) {
        StringBuilder content = new StringBuilder();
        content.append("<html><font size='6'>");
        content.append(adapter.getLocalString("FindCrashFile_Dialog_Delete_Text"));
        content.append("</font><br><font color='#C0C0C0' size='5'>");
        content.append(adapter.getLocalString("FindCrashFile_Dialog_Delete_Description"));
        content.append("</font></html>");
        confirmFrame = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"), "OriSetting", content.toString(),
                OConfirmFrame.ConfirmType.WARN, new boolean[]{true, false, true}, true);
        confirmFrame.setFrameIcon(new ImageIcon(adapter.getLocalImage("/setting/content/setting.png")));
        confirmFrame.getBtnYes().setText(adapter.getGlobalString("Global_Button_Del"));
        // This command brings actionPerformed back with the selection read again, and that is when
        // the files are deleted.
        confirmFrame.getBtnYes().setActionCommand("delete_yes");
        confirmFrame.getBtnYes().addActionListener(this);
        confirmFrame.getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
        confirmFrame.open();
        confirmFrame.lockFrame(page);
    }
}
