/*
 * Shows a PDF file read-only in a PdfPane, loading it from a path given to setValue and telling
 * registered UnstruEditorListeners the outcome with event code 0 (loaded) or 1 (failed). Each
 * editor that loads shares the EditorPaneCache queue with other editors: when a load reports low
 * memory, this editor polls another editor from the queue, makes it free its memory, and retries.
 * An encrypted file opens a password frame, and a wrong password shows an alert that leads back to
 * the frame. getValue turns the remembered path into UnstruData, and the editor keeps no dirty
 * state, so isDirty is always false.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.iseditor.EditorPaneCache;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.util.FileValidator;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.office.OfficeTipPane;
import com.dordenia.tool.pdf.PasswordInputFrame;
import com.dordenia.tool.pdf.PdfPane;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

	/**
	 * 针对PDF文件正文信息字段编辑器
	 */
	public class PdfEditor extends EditorPane implements CommonEditor, IUnstruEditor {

		// 日志操作
		private static Logger logger = Logger.getLogger(PdfEditor.class);

		// PDF文档内容面板
		private PdfPane editor;

		/**
		 * Last non-empty path passed to setValue; the reload button and getValue also read it.
		 */
		private String filePath;

		// PDF的编辑状态
		private EditorState editorState;

		// PDF的编辑状态监听器列表
		private List<UnstruEditorListener> listeners;

		/**
		 * 构造函数
		 * 
		 * @param state初始化编辑器的状态
		 */
		public PdfEditor(EditorState state) {
			editorState = state;
			editor = new PdfPane();
			// The starting state picks the first view: INIT or END attaches the PDF pane at once,
			// LOADING shows the waiting pane, and any other state adds nothing until completeLoad
			// attaches the pane.
			if (state.equals(EditorState.INIT) || state.equals(EditorState.END)) {
				addUnstrcEditor(editor);
			} else if (state.equals(EditorState.LOADING)) {
				showWaitingPane();
			}

			listeners = new ArrayList<UnstruEditorListener>();
		}

		@Override
		/**
		 * 根据路径创建PDF编辑器
		 * 虽然传入类型为Object。但实际只支持用String类型的路径来构造PDF，不支持输入流的实现。
		 * 
		 * @param data 文件路径；为空时沿用上次的路径
		 */
		public void setValue(Object data) {
			// 判断数据是否为空
			if (data != null && data.toString().length() != 0 && data != JSONObject.NULL) {
				filePath = data.toString();
			}

			// 加载结果码
			int loadPdf = editor.loadPdf(filePath);
			// Result codes: 0 loaded, 1 file missing, 3 handled by freeing memory, 5 encrypted (the
			// password is asked for), any other code treated as a bad PDF. Listeners get 0 on
			// success and 1 on failure.
			if (loadPdf == 0) {
				// 加入队列缓存当中
				if (!EditorPaneCache.getQueueEditorPane().contains(this)) {
					// The contains check keeps this editor in the shared queue at most once, so a
					// low-memory load elsewhere can poll it and free it.
					EditorPaneCache.getQueueEditorPane().add(this);
				}
				// 触发编辑器状态改变事件
				fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 0));
			} else if (loadPdf == 5) {
				// 加密文件
				handleFileEncrypted(filePath, true);
				// The password frame is already open at this point, and the error pane stays
				// behind it; if a later password works, listeners get 0 after this 1.
				showErrorMsgPane(adapter.getLocalString("ISEditor_Error_PdfFileEncrypted"));
				logger.error("PdfEditor LoadUnstruData Failed:file is encrypted！");
				fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 1));
			} else if (loadPdf == 1) {
				// PDF文件不存在
				showErrorMsgPane(adapter.getLocalString("ISEditor_Error_PdfFileNotExist"));
				logger.error("PdfEditor LoadUnstruData Failed:not a PDF file or file is corrupt！");
				// 触发编辑器状态改变事件
				fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 1));
			} else if (loadPdf == 3) {
				// Removing itself first means poll cannot return this editor. Example: queue [A,
				// this] becomes [A], poll returns A, A frees its memory, and setValue runs again
				// with the same data.
				EditorPaneCache.getQueueEditorPane().remove(this);
				Object o = EditorPaneCache.getQueueEditorPane().poll();
				// Each retry takes one editor out of the queue, so the retries stop once a load
				// returns something other than 3 or the queue is empty.
				if (o == null) {
					// 未找到可释放内存的编辑器
					showErrorMsgPane(adapter.getLocalString("ISEditor_Out_Memory_Fail"));
					// 触发编辑器状态改变事件
					fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 1));
				} else {
					EditorPane cacheEditor = (EditorPane) o;
					// 释放内存
					cacheEditor.freeMemory();
					// 重新载入本数据
					setValue(data);
				}
			} else {
				showErrorMsgPane(adapter.getLocalString("ISEditor_Error_PdfFile"));
				logger.error("PdfEditor LoadUnstruData Failed:not a PDF file or file is corrupt！");
				// 触发编辑器状态改变事件
				fireUnstruEditorStateChanged(new UnstruEditorEvent(this, 1));
			}
		}

		@Override
		/**
		 * 获得PDF数据，根据文件路径实现输出
		 * 输出的数据格式：com.dordenia.app.explorer.data.entity.UnstruData
		 */
		public Object getValue() {
			// A new object is built on every call; with no path yet, its format, path and size are
			// left unset.
			UnstruData unstruData = new UnstruData();
			if (filePath != null && !filePath.isEmpty()) {
				// The extension is lower-cased, so PDF is stored as pdf.
				String exname = OFileTool.getExtensionName(filePath).toLowerCase();
				unstruData.setFormat(exname);
				unstruData.setPath(filePath);
				unstruData.setSize(OFileTool.getFileSize(filePath));
			}
			return unstruData;
		}

		@Override
		/**
		 * 获得后缀名过滤器
		 */
		public FileNameExtensionFilter getFileNameExtensionFilter() {
			// FileNameExtensionFilter compares extensions without regard to case, so .PDF files
			// are listed too.
			return new FileNameExtensionFilter(UIAdapterUtil.getInstance().getLocalString("ISEditor_PdfEditor_FileNameExtensionFilter_Desc"), "pdf");
		}

		@Override
		/**
		 * 根据文件路径加载文件
		 */
		public void LoadFile(String path) {
			// When validation fails, setValue is skipped, so the document shown and filePath stay
			// as they were.
			if (FileValidator.isValidatePdf(path)) {
				this.setValue(path);
			} else {
				FileValidator.showErrorDialog(this);
			}
		}

		@Override
		/**
		 * 关闭编辑器
		 */
		public void closeEditor() {
			// The null check makes a second call do nothing.
			if (editor != null) {
				// 关闭编辑器中的PDF
				editor.close();
				// Taking the editor out of the queue stops a later low-memory poll from choosing a
				// closed editor.
				EditorPaneCache.getQueueEditorPane().remove(this);
				editor = null;
			}
		}

		@Override
		/**
		 * 释放编辑器占用内存
		 */
		public void freeMemory() {
			// Runs when another editor polls this one from the cache: the PDF is closed and the
			// reload tip replaces the view.
			editor.close();
			super.freeMemory();
			showReloadMsgPane();
		}

		/**
		 * 显示出重新载入弹出框
		 */
		public void showReloadMsgPane() {
			OfficeTipPane pane = new OfficeTipPane(new ImageIcon(adapter.getGlobalImage("/basic/dialog/information.png")),
					adapter.getLocalString("ISEditor_Tip_UnstrucEditorOom"), adapter.getLocalString("ISEditor_Button_ReloadEditor"));
			// Reload clears the tip, attaches the PDF pane again and loads the remembered path,
			// which puts this editor back in the cache queue on success.
			pane.getbYes().addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					removeAll();
					addUnstrcEditor(editor);
					setValue(filePath);
				}
			});

			loading = false;
			// revalidate and repaint are needed so Swing lays out and redraws the swapped child.
			removeAll();
			add(pane, BorderLayout.CENTER);
			revalidate();
			repaint();
		}

		@Override
		/**
		 * 显示完成加载状态，主要包含完成状态的编辑器视图加载
		 */
		public void completeLoad() {
			// An editor built in LOADING state shows the waiting pane until this call attaches the
			// PDF pane and sets END.
			addUnstrcEditor(editor);
			editorState = EditorState.END;
		}

		@Override
		/**
		 * 获得编辑器状态
		 */
		public EditorState getEditorState() {
			return editorState;
		}

		@Override
		/**
		 * 设置编辑器状态
		 */
		public void setEditorState(EditorState editorState) {
			this.editorState = editorState;
		}

		@Override
		/**
		 * 编辑器尺寸自适应
		 */
		public void reLayout() {
		}

		@Override
		/**
		 * 编辑器是否有脏数据
		 */
		public boolean isDirty() {
			// Nothing can be edited, so this is always false and clearDirty has nothing to reset.
			return false;
		}

		@Override
		/**
		 * 添加编辑器状态监听器
		 */
		public void addLayoutTplListener(Object listener, String eventType) {
			// A listener is kept only if it is an UnstruEditorListener not yet in the list and
			// ReflectUtil.containsMethod accepts eventType for that interface; anything else is
			// dropped silently.
			if (listener != null && listener instanceof UnstruEditorListener && !listeners.contains((UnstruEditorListener) listener)) {
				if (ReflectUtil.containsMethod(UnstruEditorListener.class, eventType)) {
					addUnstruEditorListener((UnstruEditorListener) listener);
				}
			}
		}

		@Override
		/**
		 * 编辑器清除脏数据标志
		 */
		public void clearDirty() {
		}

		@Override
		/**
		 * 获取延迟加载时间
		 */
		public int getDelayTime() {
			return 0;
		}

		/**
		 * 添加相应的监听器
		 */
		public void addUnstruEditorListener(UnstruEditorListener listener) {
			// No duplicate check here, so a listener added twice gets each event twice.
			listeners.add(listener);
		}

		/**
		 * 删除相应的监听器
		 */
		public void removeUnstruEditorListener(UnstruEditorListener listener) {
			listeners.remove(listener);
		}

		/**
		 * 触发数据加载完毕事件， 一共有0-数据加载完毕，1-数据加载失败两种情况
		 */
		public void fireUnstruEditorStateChanged(UnstruEditorEvent e) {
			// Listeners are called in the order they were added, on the caller's thread.
			for (int i = 0; i < listeners.size(); i++) {
				UnstruEditorListener obj = listeners.get(i);
				obj.loadUnstruDataCompleted(e);
			}
		}

		/**
		 * 处理加密文件
		 *
		 * @param filePath 文件路径
		 * @param firstPwd 是否首次输入密码
		 */
		private void handleFileEncrypted(String filePath, boolean firstPwd) {
			// The first attempt opens the password frame at once; later attempts first show an
			// alert and open the frame only after it is confirmed.
			if (firstPwd) {
				showPasswordPane(filePath);
			} else {
				OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
				final OAlertFrame alertframe = showAlertDialog(adapter.getLocalString("ISEditor_ErrorTip_PasswordInput"), parentFrame);
				// invokeLater lets the current button action finish before the alert closes and
				// the new frame opens.
				alertframe.getBtnYes().addActionListener(e -> SwingUtilities.invokeLater(() -> {
					alertframe.close();
					showPasswordPane(filePath);
				}));
			}
		}

		/**
		 * 展示提示弹框，并将其锁在父弹窗上
		 *
		 * @param msg 提示内容
		 * @param parentFrame 父弹窗；为空时提示框不取窗口类，也不锁定
		 */
		public static OAlertFrame showAlertDialog(String msg, OBaseFrame parentFrame) {
			OAlertFrame alertframe = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"), parentFrame != null ? parentFrame.getFrameClass() : null, msg);
			alertframe.open(2);
			if (parentFrame != null) {
				alertframe.lockFrame(parentFrame);
			}
			return alertframe;
		}

		/**
		 * 展示密码输入界面
		 *
		 * @param filePath 文件路径
		 */
		private void showPasswordPane(String filePath) {
			// A new frame is built for each attempt, with its own button listeners.
			final PasswordInputFrame frame = new PasswordInputFrame();
			frame.getBtnYes().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The password is read before close so the value is taken while the frame is
					// still open.
					final String password = frame.getPassword();
					frame.close();
					int result = editor.loadPdf(filePath, password, false);
					if (result == 0) {
						// The encrypted-file message gives way to the pages when completeLoad
						// attaches the PDF pane again.
						removeAll();
						// On success this editor joins the cache queue and reports 0, as setValue
						// does for an unencrypted file.
						if (!EditorPaneCache.getQueueEditorPane().contains(PdfEditor.this)) {
							EditorPaneCache.getQueueEditorPane().add(PdfEditor.this);
						}
						fireUnstruEditorStateChanged(new UnstruEditorEvent(PdfEditor.this, 0));
					} else if (result == 5) {
						// 密码错误，重新输入密码
						handleFileEncrypted(filePath, false);
						logger.error("PdfEditor LoadUnstruData Failed:file is encrypted！");
					} else {
						// Other failures show an error but fire no event; listeners keep the 1
						// sent by setValue.
						showErrorMsgPane(adapter.getLocalString("ISEditor_Error_PdfFile"));
						logger.error("PdfEditor LoadUnstruData Failed:not a PDF file or file is corrupt！");
					}
				}
			});
			frame.getBtnNo().addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Cancel leaves the encrypted-file message in place.
					frame.close();
				}
			});
			// The parent's class and icon are copied before open, and the lock is applied after
			// open.
			OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
			if (parentFrame != null) {
				frame.setFrameClass(parentFrame.getFrameClass());
				frame.setFrameIcon(parentFrame.getFrameIcon());
			}
			frame.open();
			if (parentFrame != null) {
				frame.lockFrame(parentFrame);
			}
		}

    /** The viewer keeps its own focus. */
    public void requestEditorFocus() {
    }
}
