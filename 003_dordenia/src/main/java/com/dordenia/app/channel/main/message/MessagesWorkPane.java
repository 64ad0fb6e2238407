/*
 * A layered pane that keeps a stack of panes and shows only the top one, in the palette layer; the
 * message editor can sit above it in the modal layer. showComp pushes, moving an existing entry to
 * the top. showPreviousPane pops and re-adds the pane below, and clear empties the stack. Because
 * only the top pane is ever a child, each of these removes just that one component. A background
 * image is painted behind all children.
 */
package com.dordenia.app.channel.main.message;

import com.dordenia.app.channel.component.ChannelLayoutAdapter;
import com.dordenia.app.channel.main.message.edit.CreateMessagePane;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.util.LinkedList;

import javax.swing.JLayeredPane;

/**
 * 用于显示各种页面
 */
public class MessagesWorkPane extends JLayeredPane {

	private MessagesController controller;

	/**
	 * Stack of shown panes; the last element is the only one currently added in the palette layer.
	 */
	private LinkedList<Component> components;

	private Image backgrouImage = UIAdapterUtil.getInstance().getLocalImage("/channel/background/msgsworkbg.jpg");

	public MessagesWorkPane() {
		// The controller is created before the list below is assigned; this works only because
		// MessagesController's constructor calls no methods of this pane.
		controller = new MessagesController(this);

		components = new LinkedList<Component>();

		setLayout(new ChannelLayoutAdapter() {
			@Override
			public void layoutContainer(Container parent) {
				super.layoutContainer(parent);
				Component[] components = getComponents();
				for (int i = 0; i < components.length; i++) {
					Component component = components[i];
					if (component instanceof CreateMessagePane) {
						CreateMessagePane create = (CreateMessagePane) component;
						// An editor with a minimum size set gets only its minimum height, anchored
						// at the top; every other child fills the pane.
						component.setBounds(0, 0, getWidth(), create.isMinimumSizeSet() ? component.getMinimumSize().height
								: getHeight());
					} else {
						component.setBounds(0, 0, getWidth(), getHeight());
					}
				}
			}
		});
	}

	public void showComp(Component component) {
		if (components.size() > 0) {
			// Hides the current top, then drops any earlier entry for the component so it appears
			// once. Example: stack [A, B], showComp(A) removes B from view, the list becomes [B],
			// then [B, A], and A is shown.
			remove(components.getLast());
			components.remove(component);
		}
		components.addLast(component);
		add(component, JLayeredPane.PALETTE_LAYER);
		revalidate();
	}

	public void showCompInTop(Component component) {
		// The editor is added without touching the stack, so getCurComponent never returns it.
		if (getLayer(component) == JLayeredPane.MODAL_LAYER) {
			// 如果已经在最上层，不需要任何变化
			return;
		}
		add(component, JLayeredPane.MODAL_LAYER);
		revalidate();
	}

	public void showPreviousPane() {
		// Pops the top pane, then re-adds the new top. Example: [A, B] becomes [A] and A is shown;
		// from an empty stack, nothing changes.
		if (!components.isEmpty()) {
			remove(components.getLast());
			components.removeLast();
		}
		if (!components.isEmpty()) {
			add(components.getLast(), JLayeredPane.PALETTE_LAYER);
		}
		revalidate();
	}

	/**
	 * 清理所有窗口
	 */
	public void clear() {
		if (components.size() > 0) {
			remove(components.getLast());
			components.clear();
		}
		revalidate();
	}

	/**
	 * 获得当前展示的窗口
	 */
	public Component getCurComponent() {
		if (components.size() > 0) {
			return components.getLast();
		}
		return null;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// The image is drawn after super, stretched to the pane's current size.
		g.drawImage(backgrouImage, 0, 0, getWidth(), getHeight(), this);
	}

}
