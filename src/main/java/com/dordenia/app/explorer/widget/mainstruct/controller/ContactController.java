/*
 * Handles events for a contact detail layout. The layout hands over its name-keyed component, cell
 * and Td maps through setView, which must run before any handler because the handlers read compMap
 * or tdMap. Block-selection, property-change and action events are passed, with their source and
 * tdMap, to ReflectUtil.invokeMethod. The public methods that take those event types do three
 * jobs: they keep the end time after the start time, manage lazy ids on phone entries, and open
 * the head photo editor.
 */
package com.dordenia.app.explorer.widget.mainstruct.controller;

import com.dordenia.app.contacts.util.ContactsDataUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.mainstruct.comp.DateTimeDelEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.HeadPhotoEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OMultipleEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OPhoneCydowidEditor;
import com.dordenia.app.explorer.widget.mainstruct.event.ILayoutTplListener;
import com.dordenia.app.explorer.widget.mainstruct.model.MainContentModel;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;
import com.dordenia.sysplat.common.tablelayout.Cell;
import com.dordenia.sysplat.common.tablelayout.Table;
import com.dordenia.sysplat.common.tablelayout.model.Tabletpl;
import com.dordenia.sysplat.common.tablelayout.model.Td;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * 联系人详情布局控制器
 *
 */
public class ContactController implements ILayoutTplListener, BlockSelectionListener, PropertyChangeListener,ActionListener {

	/**
	 * Stored by reference in setView and keyed by component name, such as "starttime", "endtime"
	 * and "personphoto"; later changes by the caller are visible here.
	 */
	private HashMap<String, JComponent> compMap;
	private HashMap<String, Cell> cellMap;
	private HashMap<String, Td> tdMap;
	private Table table;
	
	/**
	 * 设置初始化控件
	 * @param tbltpl             表格布局配置对象
	 * @param table              表格布局对象
	 * @param tdMap              布局单元信息数组
	 * @param cellMap            布局单元控件信息数组
	 * @param compMap            控件map
	 */
	@Override
	public void setView(Tabletpl tbltpl, Table table,
			HashMap<String, Td> tdMap, HashMap<String, Cell> cellMap,
			HashMap<String, JComponent> compMap) {
		this.table = table;
		this.tdMap = tdMap;
		this.cellMap = cellMap;
		this.compMap = compMap;
	}

	/**
	 * 设置Model数据对象
	 * @param model
	 */
	@Override
	public void setModel(MainContentModel model) {
		
	}
	
	/**
	 * 设置控件属性
	 */
	@Override
	public void initCompProperties() {
		
	}
	
	/**
	 * 表头信息切换事件
	 * @param bse
	 */
	public void blockSelectChange(BlockSelectionEvent bse) {
		// The event, its source component and tdMap go to ReflectUtil.invokeMethod together with
		// the name of this listener method.
		ReflectUtil.invokeMethod(this, BlockSelectionEvent.class, bse, (JComponent)bse.getSource(), tdMap, "blockSelectChange");
	}
	
	/**
	 * 验证开始时间和结束时间
	 * @param bse
	 */
	public void checkStartAndEndTime(BlockSelectionEvent bse) {
		JComponent startComp = compMap.get("starttime");
		JComponent endComp = compMap.get("endtime");
		
		if (startComp != null && endComp != null) {
			// The components stored under these keys must be DateTimeDelEditor instances holding
			// Date values, or these casts throw ClassCastException.
			DateTimeDelEditor startEditor = (DateTimeDelEditor)(Object)startComp;
			DateTimeDelEditor endEditor = (DateTimeDelEditor)(Object)endComp;
			Object startDate = startEditor.getValue();
			Object endDate = endEditor.getValue();
			
			if (startDate != null && endDate != null) {
				Date stime = (Date)startDate;
				Date etime = (Date)endDate;
				
				// When OriDate.dateDiff in mode 5 reports less than 1 between start and end, the
				// end is replaced by dateAdd(start, 1, 10). Only the end editor changes; the start
				// is kept.
				long diff = OriDate.dateDiff(stime, etime, 5);
				//开始时间晚于结束时间
				if (diff < 1L) {
					etime = OriDate.dateAdd(stime, 1, 10);
					endEditor.setValue(etime);
				}
			}
		}
	}
	
	/**
	 * 控件属性变更事件
	 * @param evt
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		
		// Only "textChange" events are forwarded; every other property change stops here.
		if(!evt.getPropertyName().equals("textChange")) return;
		ReflectUtil.invokeMethod(this, PropertyChangeEvent.class, evt, (JComponent)evt.getSource(), tdMap, "propertyChange");
	}
	
	/**
	 * 文本变更时触发懒加载
	 * @param evt
	 */
	public void loadLazy(PropertyChangeEvent evt) {
		// The event's new value is used as an index into the editor's "values" list. Each entry is
		// a map holding the raw text under "value", plus optional "lazy" and "lazyLabel" keys. An
		// index outside the list throws IndexOutOfBoundsException.
		if (evt.getPropertyName().equals("textChange") && evt.getSource() instanceof OMultipleEditor){
			OPhoneCydowidEditor multipleEditor = (OPhoneCydowidEditor)evt.getSource();
			//值
			@SuppressWarnings("unchecked")
			Map<String, Object> kvs = (Map<String, Object>)multipleEditor.getOriValue();
			@SuppressWarnings("unchecked")
			List<Map<String, String>> values = (List<Map<String,String>>)kvs.get("values");
			Map<String, String> value = values.get((Integer)evt.getNewValue());
			
			//必须是手机号才会懒加载
			if (ContactsDataUtil.isMobileNum(value.get("value"))) {
				//已存在cydowid
				String cydowid = OISEditorProcessor.getDordeniaIdByPhone(value.get("value"), false);
				
				if (cydowid != null && !cydowid.isEmpty()) {
					// The local id is written into the entry under "lazy", and the same kvs map is
					// then set back on the editor.
					value.put("lazy", cydowid);
					multipleEditor.setOriValue(kvs);
				//不存在则尝试从服务端获取
				} else {
					// Nothing is stored on this path; the cloud lookup's return value is not used.
					OISEditorProcessor.getDordeniaIdFromCloud(value.get("value"));
				}
			//从手机号改成非手机号
			} else if (value.get("lazy") != null) {
				// The lazy keys are removed only when a "lazy" id exists. A plain non-phone edit
				// leaves the map untouched and skips setOriValue.
				value.remove("lazy");
				value.remove("lazyLabel");
				multipleEditor.setOriValue(kvs);
			}
		}
	}
	
	/**
	 * 多选框文字长度改变
	 * @param evt
	 */
	public void autoResize(PropertyChangeEvent evt) {
	}
	
	/**
	 * 编辑头像按钮
	 * @param e
	 */
	public void updateHeadportrait(ActionEvent e) {
		// Requires a HeadPhotoEditor under "personphoto" whose current image is a BufferedImage.
		// The editor passes itself as the last argument to chooseHeadIcon.
		HeadPhotoEditor headEditor = (HeadPhotoEditor)compMap.get("personphoto");
		String title = UIAdapterUtil.getInstance().getGlobalString("Global_HeadCut_Dialog_Title");
		//调用弹窗
		headEditor.chooseHeadIcon(title, (BufferedImage)headEditor.getImage(), headEditor);
	}
	
	/**
	 * 按钮点击触发
	 * @param e
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Forwarded the same way as the other listener methods, with "actionPerformed" as the
		// name.
		ReflectUtil.invokeMethod(this, ActionEvent.class, e, (JComponent)e.getSource(), tdMap, "actionPerformed");
	}
}
