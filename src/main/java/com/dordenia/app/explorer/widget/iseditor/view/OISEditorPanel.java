/*
 * Base panel for info-snippet editors. It holds a layered pane containing a waiting panel, keeps a
 * list of editor listeners, and offers no-op hooks for subclasses to override. Its layout manager
 * resizes the layered pane, the error label and the waiting panel to fill the panel on each layout
 * pass, and copies the size into the shared panel model. It then calls calParameters, so a
 * subclass positions its own children from the model's width and height.
 */
package com.dordenia.app.explorer.widget.iseditor.view;

import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorListener;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeListener;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.paint.OPaintTool;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * InfoSnippet编辑器面板
 *
 */
@SuppressWarnings("serial")
public class OISEditorPanel extends BasePanel implements ISEditorModelChangeListener {
	
	Logger log = OriLog.getLogger(this.getClass());
	
	OISEditorPanelModel parentModel;
	List<ISEditorListener> editorListeners;
	
	/**
	 * Fills the whole panel. The waiting panel sits on layer 300 and the error label on layer 299.
	 */
	JLayeredPane layeredPane;
	OWaiting waitingPanel;
	JLabel label;
	UIAdapterUtil adapter;
	
	public OISEditorPanel(OISEditorPanelModel parentmodel) {
		this.parentModel = parentmodel;
		this.init();
	}
	
	private void init() {
		adapter = UIAdapterUtil.getInstance();
		editorListeners = new ArrayList<ISEditorListener>();
		// Sizing is done entirely by LayoutHandler, which depends on layeredPane and waitingPanel.
		// Both are assigned right below.
		setLayout(new LayoutHandler());
		setOpaque(false);
		setBackground(adapter.getGlobalColor("WHITE"));
		//layeredPane
		layeredPane = new JLayeredPane();
		layeredPane.setLayout(null);
		layeredPane.setVisible(true);
		layeredPane.setOpaque(false);
		
		//waitingpanel
		waitingPanel = new OWaiting("");
		waitingPanel.setVisible(true);
		layeredPane.add(waitingPanel, new Integer(300));
		add(layeredPane);
	}
	
	public void addISEditorListener(ISEditorListener viewListener) {
		// Duplicate registrations, judged by equals, are ignored, so each listener is notified at
		// most once per event.
		if (editorListeners.contains(viewListener)) {
			return;
		}
		editorListeners.add(viewListener);
	}

	public void removeISEditorListener(ISEditorListener viewListener) {
		editorListeners.remove(viewListener);
	}
	
	public void fireISEditorChanged(ISEditorEvent event) {
		// Listeners are notified in reverse order of registration. Walking backward also lets a
		// listener remove itself during dispatch without skipping the next one.
		for (int i = editorListeners.size() - 1; i >= 0; i--) {
			editorListeners.get(i).fireISEditorChanged(event);
		}
	}
	
	public List<ISEditorListener> getEditorListeners() {
		return editorListeners;
	}
	
	/**
	 * Subclass hooks. calParameters is also called from LayoutHandler on every layout pass.
	 */
	public void initComponents() {}
	public void calParameters() {}
	public void addComponents() {}
	public void relayout() {}
	public void doBeforeClosed() {}//关闭之前操作
	public void doAfterClosed() {}//关闭之后操作
	public boolean canClose() { return true; }//能否关闭（有未保存的修改时可拒绝）
	public void setCommuRoomUnReadState(String infoid, boolean show) {}//讨论室未读标记
	/**
	 * 最大化所在的窗体（非结构化编辑器最大化时）
	 */
	public void maxParentFrame() {
		OBaseFrame parentFrame = FrameUtil.getParentFrame(this);
		// Maximizes only a frame that allows it and is not already maximized. A vetoed change is
		// logged and otherwise ignored.
		if (parentFrame != null && parentFrame.isMaximizable() && !parentFrame.isMaximum()) {
			try {
				parentFrame.setMaximum(true);
			} catch (java.beans.PropertyVetoException ex) {
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			}
		}
	}

	public OISEditorPanelModel getParentModel() {
		return parentModel;
	}

	public void setParentModel(OISEditorPanelModel parentModel) {
		this.parentModel = parentModel;
	}

	/**
	 * 响应ISEditorModel改变事件
	 * @param modelChangeEvent
	 */
	public void fireISEditorModelChanged(ISEditorModelChangeEvent modelChangeEvent) {
		
	}

	public OWaiting getWaitingPanel() {
		return waitingPanel;
	}
	/**
	 * 显示等待面板
	 */
	public void showWaitingPane() {
		// The tip text is replaced only when the model has a non-empty message. Otherwise the
		// waiting panel keeps its previous tip.
		if (parentModel.getReturnmsg() != null && !parentModel.getReturnmsg().isEmpty()) {
			String showmsg = OPaintTool.fetchReadStringInArea(parentModel.getReturnmsg(), 
					(parentModel.getWidthWorkPanel() - 30 * parentModel.getSpace()), 
					waitingPanel.getFontMetrics(waitingPanel.getFont()));
			waitingPanel.getModel().setTips(showmsg);
			waitingPanel.repaint();
		}
		waitingPanel.setVisible(true);
	}
	
	//关闭等待面板
	public void closeWaitingPane() {
		waitingPanel.setVisible(false);
	}
	
	public void showErrorLabel(String msg) {
		if (label != null) {
			layeredPane.remove(label);
		}
		label = new JLabel(msg);
		label.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/dialog/error.png")));
		label.setFont(UIAdapterUtil.getInstance().getGlobalFont("SUBJECT_FONT"));
		label.setHorizontalAlignment(SwingConstants.CENTER);
		// Layer 299 is just below the waiting panel, so the waiting panel is hidden to let the
		// label show. A label from an earlier call is removed first.
		layeredPane.add(label, new Integer(299));
		waitingPanel.setVisible(false);
		revalidate();
		repaint();
	}

	public JLayeredPane getLayeredPane() {
		return layeredPane;
	}

	/**
	 * Lays out only the fixed children and ignores component constraints.
	 */
	public class LayoutHandler implements LayoutManager {
		
		@Override
		public void addLayoutComponent(String name, Component comp) {}
		
		@Override
		public void removeLayoutComponent(Component comp) {}
		
		@Override
		public Dimension preferredLayoutSize(Container parent) {
			return minimumLayoutSize(parent);
		}
		
		@Override
		public Dimension minimumLayoutSize(Container parent) {
			// Returns null for both the minimum and the preferred size, so this panel supplies no
			// size of its own to an enclosing layout.
			return null;
		}
		
		@Override
		public void layoutContainer(Container parent) {
			layeredPane.setBounds(0, 0, parent.getWidth(), parent.getHeight());
			if (label != null) {
				label.setBounds(0, 0, parent.getWidth(), parent.getHeight());
			}
			// Writes the actual size into the model before calParameters runs, because subclass
			// layout math reads the width and height back from the model.
			parentModel.setWidthWorkPanel(parent.getWidth());
			parentModel.setHeightWorkPanel(parent.getHeight());
			waitingPanel.setBounds(0, 0, parentModel.getWidthWorkPanel(), parentModel.getHeightWorkPanel());
			calParameters();
			revalidate();
			repaint();
		}
		
		
	}
}
