package com.dordenia.framework.desktop.msgcenter.comp;

import com.dordenia.framework.desktop.msgcenter.model.MessageListModel;
import com.dordenia.framework.desktop.msgcenter.model.MessageView;
import com.dordenia.framework.msgcenter.entity.Message;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 消息中心列表窗口中一个分组（模块）的消息列表：按日期分段，新消息在前
 */
public class MessageList extends JPanel implements ChangeListener {

	private static final long serialVersionUID = 1L;

	private UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

	private ActionListener listener;

	private MessageListModel model = new MessageListModel();

	private JPanel listPane;

	/**
	 * @param groupId 分组编号（消息由调用者按分组载入）
	 * @param groupName 分组名称
	 * @param listener 消息打开、删除事件的接收者
	 */
	public MessageList(int groupId, String groupName, ActionListener listener) {
		this.listener = listener;
		setOpaque(false);
		setLayout(new BorderLayout());
		listPane = new RowsPane();
		JScrollPane scrollPane = new JScrollPane(listPane);
		scrollPane.setOpaque(false);
		scrollPane.getViewport().setOpaque(false);
		scrollPane.setBorder(null);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		add(scrollPane, BorderLayout.CENTER);
		model.addChangeListener(this);
	}

	public void loadData(List<Message> messages) {
		model.loadMessages(messages);
		rebuild();
	}

	public void addMessage(Message message) {
		model.addMessages(Collections.singletonList(message));
	}

	public void checkedMessage(String messageId) {
		model.checkedMessage(messageId);
	}

	public void deleteMessage(String messageId) {
		model.deleteMessage(messageId);
	}

	public void clearMessage() {
		model.clearMessage();
	}

	public void close() {
		model.removeChangeListener();
		listPane.removeAll();
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		if (SwingUtilities.isEventDispatchThread()) {
			rebuild();
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					rebuild();
				}
			});
		}
	}

	/**
	 * 按日期（新的在前）重建列表
	 */
	private void rebuild() {
		listPane.removeAll();
		int space = adapterUtil.getGlobalBaseSize("SPACING");
		Map<String, List<MessageView>> groups = model.getGroupMap();
		List<String> dates = new ArrayList<String>(groups.keySet());
		Collections.sort(dates, Collections.reverseOrder());
		for (String date : dates) {
			JLabel dateLabel = new JLabel(date);
			dateLabel.setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
			dateLabel.setForeground(adapterUtil.getGlobalColor("TEXT_LIGHT_GRAY"));
			dateLabel.setBorder(BorderFactory.createEmptyBorder(space, 2 * space, space, 2 * space));
			dateLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
			listPane.add(dateLabel);
			for (MessageView view : groups.get(date)) {
				MessageComp comp = new MessageComp(view.getMessage(), view.getParam());
				comp.addActionListener(listener);
				comp.setAlignmentX(Component.LEFT_ALIGNMENT);
				listPane.add(comp);
			}
		}
		if (dates.isEmpty()) {
			JLabel empty = new JLabel(adapterUtil.getGlobalString("Desktop_MessageCenter_No_Message"));
			empty.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
			empty.setForeground(adapterUtil.getGlobalColor("TEXT_LIGHT_GRAY"));
			empty.setBorder(BorderFactory.createEmptyBorder(4 * space, 4 * space, 0, 0));
			listPane.add(empty);
		}
		revalidate();
		repaint();
	}

	/**
	 * 各行占满视口宽度，列表按各行所需的高度变高，超出视口时滚动
	 */
	private static class RowsPane extends JPanel implements Scrollable {

		private static final long serialVersionUID = 1L;

		RowsPane() {
			setOpaque(false);
			setLayout(new RowsLayout());
		}

		@Override
		public Dimension getPreferredScrollableViewportSize() {
			return getPreferredSize();
		}

		@Override
		public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
			return orientation == SwingConstants.VERTICAL ? visibleRect.height / 10 : visibleRect.width / 10;
		}

		@Override
		public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
			return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
		}

		@Override
		public boolean getScrollableTracksViewportWidth() {
			return true;
		}

		@Override
		public boolean getScrollableTracksViewportHeight() {
			return false;
		}
	}

	/**
	 * 自上而下排列各行；MessageComp 的布局按它的宽度算出所需高度（calculateHeight），故先给它列表的宽度再取高度
	 */
	private static class RowsLayout implements LayoutManager {

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			// 视口先取首选大小再定列表宽度，故按视口宽度计算
			int width = parent.getParent() instanceof JViewport ? parent.getParent().getWidth() : parent.getWidth();
			int height = 0;
			for (Component row : parent.getComponents()) {
				height += rowHeight(row, width);
			}
			return new Dimension(width, height);
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return preferredLayoutSize(parent);
		}

		@Override
		public void layoutContainer(Container parent) {
			int width = parent.getWidth();
			int y = 0;
			for (Component row : parent.getComponents()) {
				int height = rowHeight(row, width);
				row.setBounds(0, y, width, height);
				y += height;
			}
			// 宽度变了（如出现滚动条）时各行高度随之变化，列表再按新高度布局一次
			if (y != parent.getHeight()) {
				final JComponent list = (JComponent) parent;
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						list.revalidate();
					}
				});
			}
		}

		private int rowHeight(Component row, int width) {
			if (row instanceof MessageComp) {
				MessageComp comp = (MessageComp) row;
				comp.setSize(width, comp.getHeight());
				comp.doLayout();
				return comp.getLayout().preferredLayoutSize(comp).height;
			}
			return row.getPreferredSize().height;
		}

		@Override
		public void addLayoutComponent(String name, Component comp) {
		}

		@Override
		public void removeLayoutComponent(Component comp) {
		}
	}
}
