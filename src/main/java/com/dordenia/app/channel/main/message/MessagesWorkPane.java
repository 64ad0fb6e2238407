/*
 * Hosts the message area as a JLayeredPane. Main views sit on a stack in the palette layer, with
 * only the top view attached, while the message editor goes in the modal layer above them.
 * MessagesController, created by the constructor, drives the stack. Every child fills the pane
 * except a create-message pane with a minimum size set.
 */
package com.dordenia.app.channel.main.message;

import com.dordenia.app.channel.component.ChannelLayoutAdapter;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.util.LinkedList;

import javax.swing.JLayeredPane;

public class MessagesWorkPane extends JLayeredPane{

	private MessagesController controller;
	/**
	 * 显示模式，最后的控件将显示在最上面
	 */
	private LinkedList<Component> components;
	
	private Image backgrouImage = UIAdapterUtil.getInstance().getLocalImage("/channel/background/msgsworkbg.jpg");
	
	public MessagesWorkPane() {
		controller = new MessagesController(this);
		
		components = new LinkedList<>();
		setLayout(new ChannelLayoutAdapter(){
			@Override
			public void layoutContainer(Container parent) {
				super.layoutContainer(parent);
				Component[] components = getComponents();
				for(int i = 0 ;i<components.length ;i++){
					Component component = components[i];
					//编辑框布局
					if(component instanceof CreateMessagePane){
						CreateMessagePane create = (CreateMessagePane)component;
						// A create-message pane with a minimum size set keeps only its minimum
						// height at the top; otherwise it covers the whole pane like the other
						// views.
						component.setBounds(0, 0, getWidth(),create.isMinimumSizeSet()?component.getMinimumSize().height:getHeight());
					}else {
						component.setBounds(0,0, getWidth(),getHeight());
					}
				}
			}
		});
	}
	
	/**
	 * 在主体内容显示控件
	 * @param component
	 */
	public void showComp(Component component) {
		// Detaches the current top, removes any earlier entry of the component from the stack,
		// then pushes it. For stack [A, B], showComp(A) leaves [B, A] with only A attached.
		if(components.size()>0){
			remove(components.getLast());
			components.remove(component);
		}
		components.addLast(component);
		add(component, JLayeredPane.PALETTE_LAYER);
		revalidate();
	}
	
	/**
	 * 在上层显示控件
	 * @param component
	 */
	public void showCompInTop(Component component) {
		int layer = getLayer(component);
		// getLayer reports the modal layer only when the component was already added there, so a
		// repeated call does not add it twice.
		if(layer == JLayeredPane.MODAL_LAYER.intValue()){//已经在上面显示了
			return;
		}
		add(component, JLayeredPane.MODAL_LAYER);
		revalidate();
	}
	
	/**
	 * 清除上面显示的所有组件
	 */
	public void clearTop() {
		Component[] topComponents = getComponentsInLayer(JLayeredPane.MODAL_LAYER.intValue());
		if(topComponents.length > 0){
			for(Component component : topComponents){
				remove(component);
			}
			revalidate();
		}
	}

	/**
	 * 显示上一层的 组件
	 */
	public void showPreviousPane() {
		if(components.size()>0){
			// Pops the top and re-attaches the new top; on a one-item stack the pane ends empty
			// and getCurComponent() returns null.
			remove(components.getLast());
			components.removeLast();
		}
		if(components.size()>0){
			add(components.getLast(), JLayeredPane.PALETTE_LAYER);
		}
		revalidate();
	}
	
	/**
	 * 清除界面
	 */
	public void clear() {
		if(components.size()>0){
			// Only the top view is attached, so removing it detaches every stack view; the modal
			// layer is not touched.
			remove(components.getLast());
			components.clear();
		}
		revalidate();
	}
	
	public Component getCurComponent() {
		if(components.size() > 0){
			return components.getLast();
		}
		return null;
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.drawImage(backgrouImage, 0,0 , getWidth(), getHeight(), this);
	}
}
