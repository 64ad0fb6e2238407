/*
 * Base for the parts drawn inside the ball widget. Each element keeps its offset within the
 * parent, a clickable Area, a tooltip, a command and animation values, and subclasses supply the
 * drawing and the animation step. paint shifts the graphics to the element's location before
 * calling paintContant, and proceMouseEvent shifts mouse points the opposite way, so both the
 * drawing and validArea use element-local coordinates. setStartValue passes the start value
 * straight into setTransform.
 */
package com.dordenia.app.explorer.widget.ball.element;

import com.dordenia.app.explorer.widget.ball.model.PerceptBallModel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;

/**
 * 所有球中组件接口
 */
public abstract class AbstractBallElement {

    private String actionCommand;// 响应的command
    private String tip;// 提示信息
    /**
     * Default of 1.0 is what getStartValue returns until setStartValue is called;
     * SubjectBallElement's constructor passes it to setTransform.
     */
    private Double startValue = 1.0;// 动效的开始角度
    private Point location = new Point(0, 0);// 起始位置
    private Dimension size;// 区域大小
    private Area validArea;// 有效点击区域
    private Container parent;// 父容器
    /**
     * ShellBallElement reads this once to build its rotation, and AffineTransform.rotate treats it
     * as radians.
     */
    private Double ang;// 相对初始角度
    private PerceptBallModel.ElementState state;
    /**
     * ShellBallElement stores half of its normalised transform value here.
     */
    private Double trans;

    public String getActionCommand() {
	return actionCommand;
    }

    public void setActionCommand(String actionCommand) {
	this.actionCommand = actionCommand;
    }

    public Double getAng() {
	return ang;
    }

    public void setAng(Double ang) {
	this.ang = ang;
    }

    public Point getLocation() {
	return location;
    }

    public void setLocation(Point location) {
	this.location = location;
    }

    public Container getParent() {
	return parent;
    }

    public void setParent(Container parent) {
	this.parent = parent;
    }

    public Dimension getSize() {
	return size;
    }

    public void setSize(Dimension size) {
	this.size = size;
    }

    public String getTip() {
	return tip;
    }

    public void setTip(String tip) {
	this.tip = tip;
    }

    public Area getValidArea() {
	return validArea;
    }

    public void setValidArea(Area validArea) {
	this.validArea = validArea;
    }

    /**
     * 鼠标点击事件处理,返回true标识事件处理了
     * 
     * @param event
     *            鼠标事件
     * @return Boolean
     */
    public Boolean procMouseClick(MouseEvent event) {
	// Default: the click is not handled; subclasses override this to consume clicks.
	return false;
    }

    /**
     * 鼠标移动事件处理,返回true标识事件处理了
     * 
     * @param event
     *            鼠标事件
     * @return Boolean
     */
    public Boolean procMouseMove(MouseEvent event) {
	return false;
    }

    /**
     * 鼠标事件过滤,判断鼠标事件触发位置是否在有效域范围内
     * 
     * @param e
     *            鼠标事件
     * @return Boolean
     */
    public Boolean proceMouseEvent(MouseEvent e) {
	// Works on a copy and subtracts location, so the point lands in the same local space as
	// validArea; a click at (50,40) on an element at (30,10) is tested as (20,30). A null
	// validArea rejects every event.
	Point p = (Point) e.getPoint().clone();
	p.translate(-location.x, -location.y);
	if ((getValidArea() == null) || !getValidArea().contains(p)) {
	    return false;
	}
	return true;
    }

    /**
     * 刷新中间球动态效果方法
     * 
     */
    public abstract void setTransform(Double s);

    /**
     * 绘制 刷新中间区域
     * 
     * @param g
     */
    public void paint(Graphics2D g) {
	g.translate(location.x, location.y);
	// Antialiasing is switched on for the subclass drawing and then set to off, not back to
	// whatever g had before.
	g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	paintContant(g);
	g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
	// Undoing the shift leaves g's origin where the caller had it for whatever it paints next.
	g.translate(-location.x, -location.y);
    }

    /**
     * 
     * 绘制中间球内容
     * 
     * @param g
     */
    public abstract void paintContant(Graphics2D g);

    /**
     * 
     * 中间球起始转动位置
     * 
     */
    public Double getStartValue() {
	return startValue;
    }

    public void setStartValue(Double startValue) {
	this.startValue = startValue;
	// Dynamic dispatch means a subclass's setTransform runs here, and it already sees the new
	// start value.
	this.setTransform(this.startValue);

    }

    public PerceptBallModel.ElementState getState() {
	return this.state;
    }

    public void setState(PerceptBallModel.ElementState state) {
	this.state = state;
    }

    public Double getTrans() {
	return trans;
    }

    public void setTrans(Double trans) {
	this.trans = trans;
    }

}
