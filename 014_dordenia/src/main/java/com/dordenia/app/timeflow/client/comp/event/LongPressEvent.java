/*
 * Carries a long press's MouseEventRef type, its target (any object) and an optional position;
 * values are set only by the constructors and read back through the getters.
 */
package com.dordenia.app.timeflow.client.comp.event;

//鼠标点击事件，包含鼠标点击类型（鼠标左键，右键），鼠标点击目标对象（可以是任何组件，TreeNode等）
public class LongPressEvent {

	private MouseEventRef type;//鼠标点击类型
	private Object target;//鼠标点击目标对象
	private Object pt;//鼠标点击位置
	
	/**
	 * Leaves pt null, so getPt returns null for events built without a position.
	 */
	public LongPressEvent(MouseEventRef type,Object target){
		this.type=type;
		this.target=target;
	}
	public LongPressEvent(MouseEventRef type,Object target,Object pt){
		this.type=type;
		this.target=target;
		this.pt=pt;
	}
	public MouseEventRef getType() {
		return type;
	}
	public Object getTarget() {
		return target;
	}
	
	public Object getPt() {
		return pt;
	}
	@Override
	public String toString() {
		return "MassElementEvent [type=" + type + ", target=" + target + "]";
	}
	
}
