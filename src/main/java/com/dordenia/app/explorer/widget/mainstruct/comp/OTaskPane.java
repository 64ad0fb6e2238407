/*
 * Swing panel that edits an ordered list of sub-task records (TaskData), one row per task: an
 * index label, a form panel and a delete button, with an add button below the last row. Every
 * structural change (add, delete, setListTask, setValue) rebuilds all components from listTask via
 * reLayout, and setBounds derives the panel height from the row count kept in the model. Each
 * editor carries a string key made of a field prefix plus the row position, such as "title0" or
 * "start2", and the listener callbacks parse that key to write edits straight back into the
 * matching TaskData. mapComps keeps the date editors and pre-task combos by key, so a start change
 * can move the end date and losing focus on a title can refresh every pre-task list.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.widget.mainstruct.comp.model.OTaskPaneModel;
import com.dordenia.app.explorer.widget.mainstruct.comp.model.TaskData;
import com.dordenia.app.explorer.widget.mainstruct.util.MainContConstants;
import com.dordenia.app.explorer.widget.mainstruct.util.TableLayoutManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OComboBoxNoBorder;
import com.dordenia.framework.widget.basic.ODatetimeEditor;
import com.dordenia.framework.widget.basic.OTextArea;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.event.BlockSelectionEvent;
import com.dordenia.framework.widget.basic.event.BlockSelectionListener;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import net.miginfocom.swing.MigLayout;

/**
 * The panel is its own listener for text, date, combo and focus events, so each callback must
 * dispatch on the editor key and not on which listener was called.
 */
public class OTaskPane extends JPanel implements DocumentListener,BlockSelectionListener,ItemListener,FocusListener,CommonEditor {
	
	//数据
	private List<TaskData> listTask;
	//模型
	private OTaskPaneModel model;
	//编辑器MAP
	private Map<String, JComponent> mapComps;
	
	public OTaskPane() {
		init();
	}

	private void init() {
		model=new OTaskPaneModel();
		// At construction the field is still null, so this always creates the empty list that
		// initComponents reads; with no tasks only the add button is shown.
		if(listTask==null){
			listTask=new ArrayList<TaskData>();
		}
		mapComps=new HashMap<String, JComponent>();
		// Three columns: index label, task form and delete button, sized about 5/90/5 percent.
		setLayout(new MigLayout("inset 0","[grow,5%][grow,90%][grow,5%]",
				"[grow][grow]"));		
		initComponents();
	}

	private void initComponents() {
		// Counts the rows built and ends equal to listTask.size(); it becomes the add button's row
		// and the model row count that setBounds uses.
		int index=0;
		if(listTask.isEmpty()){
			OButtonEx btnAdd=new OButtonEx("添加子任务", OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
			btnAdd.setPreferredSize(btnAdd.getDefaultSize());
			btnAdd.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Appends an empty task at the end and tells TableLayoutManager that this pane
					// grew by 400, under the property name "<name>_height".
					dynamicOper(true, 0, null);
					TableLayoutManager.firePropertyChangeEvent(new PropertyChangeEvent(OTaskPane.this, getName()+"_"+"height", 0, 400));
				}
			});
			add(btnAdd, "spanx,center");
		}else{
			for(int i=0;i<listTask.size();i++){				
				TaskData taskData=listTask.get(i);
				//序号标签
				JLabel labelIndex= createLabel();
				labelIndex.setText(""+(index+1));
				JPanel panelMain=createTaskPanel(index, taskData);
				// Task rows get only delete buttons; the stored index tells the handler which row
				// to remove.
				JButton add = createCtrlButton(false, index, taskData);
				add(labelIndex,"cell 0 "+index+",growx,top");
				add(panelMain,"cell 1 "+index+",growx,growy");
				add(add,"cell 2 "+index+",growx,top");
				index++;
			}
			OButtonEx btnAdd=new OButtonEx("添加子任务", OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
			btnAdd.setPreferredSize(btnAdd.getDefaultSize());
			btnAdd.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					dynamicOper(true, 0, null);
					TableLayoutManager.firePropertyChangeEvent(new PropertyChangeEvent(OTaskPane.this, getName()+"_"+"height", 0, 400));
				}
			});
			// Placed in the row after the last task, spanning all three columns.
			add(btnAdd, "cell 0 "+index+",spanx,center");
		}
		model.setIndex(index);
	}

	/**
	 * Builds a four-column label/editor form for one task and fills in missing values: start now,
	 * end one day later, pre-task 无, state 进行中. The defaults are written into taskData itself, so
	 * getValue returns them even if the user never touches the fields.
	 */
	private JPanel createTaskPanel(int index, TaskData taskData) {
		JPanel panelTask=new JPanel(new MigLayout("inset 0","[grow,10%][grow,40%][grow,10%][grow,40%]",
				"[grow][grow][grow][grow][grow]"));
		panelTask.setBackground(Color.YELLOW);
		
		//子任务
		JLabel labelTitle= createLabel();
		labelTitle.setText("子任务：");
		OTextField textfieldTitle=createTextFiled("title"+index, taskData, "子任务名称");
		textfieldTitle.setText(taskData.getTaskTitle());
		// Only the title field listens for focus: renaming a task changes the names shown in other
		// rows' pre-task lists, which focusLost rebuilds.
		textfieldTitle.addFocusListener(this);
		
		//计划开始
		JLabel labelStart= createLabel();
		labelStart.setText("开始时间：");
		ODatetimeEditor timeStart=createDateEditor("start"+index, taskData);
		if(taskData.getStartTime()==null){
			taskData.setStartTime(new Date());
		}
		timeStart.setDate(OriDate.formatDate(taskData.getStartTime(), "yyyy-MM-dd HH:mm:ss"));
		
		//计划结束
		JLabel labelEnd= createLabel();
		labelEnd.setText("完成时间：");
		ODatetimeEditor timeEnd=createDateEditor("end"+index, taskData);
		
		if(taskData.getEndTime()==null){
			taskData.setEndTime(addDateOneDay(new Date()));
		}
		
		// Registered so blockSelectChange can find this row's end editor when its start changes.
		mapComps.put("start"+index, timeStart);
		mapComps.put("end"+index, timeEnd);
		
		timeEnd.setDate(OriDate.formatDate(taskData.getEndTime(), "yyyy-MM-dd HH:mm:ss"));
		
		//负责人
		JLabel labelPerson= createLabel();
		labelPerson.setText("负责人：");
		OTextField textfieldPerson=createTextFiled("person"+index, taskData, "负责人");
		textfieldPerson.setText(taskData.getHeadPerson());
		
		//前置任务
		JLabel labelPretask= createLabel();
		labelPretask.setText("前置任务：");
		OComboBoxNoBorder textfieldPretask=createPreTaskOcomboBox("pretask"+index, taskData);
		if(taskData.getPreTask()==null){
			taskData.setPreTask("无");
		}
		textfieldPretask.setSelectedItem(taskData.getPreTask());
		
		//任务状态
		JLabel labelState= createLabel();
		labelState.setText("状态：");
		OComboBoxNoBorder comboState=createTaskStateOcomboBox("taskstate"+index, taskData);
		if(taskData.getTaskState()==null){
			taskData.setTaskState("进行中");
		}
		comboState.setSelectedItem(taskData.getTaskState());
		
		//备注
		JLabel labelRemark= createLabel();
		labelRemark.setText("备注：");
		OTextArea textareaRemark=createTextArea("remark"+index, taskData, "备注内容");
		textareaRemark.setText(taskData.getRemark());
		
		// Every row is h high except the remark area, which spans the remaining columns at three
		// times h.
		int h=model.getHeightLine();
		//增加控件		
		panelTask.add(labelTitle, "growx,h "+h);
		panelTask.add(textfieldTitle, "growx,spanx 3,wrap,h "+h);
		panelTask.add(labelStart, "growx,h "+h);
		panelTask.add(timeStart, "growx,h "+h);
		panelTask.add(labelEnd, "growx,h "+h);
		panelTask.add(timeEnd, "growx,wrap,h "+h);
		panelTask.add(labelPerson, "growx,h "+h);
		panelTask.add(textfieldPerson, "growx,h "+h);
		panelTask.add(labelPretask, "growx,h "+h);
		panelTask.add(textfieldPretask, "growx,wrap,h "+h);
		panelTask.add(labelState, "growx,h "+h);
		panelTask.add(comboState, "growx,wrap,h "+h);
		panelTask.add(labelRemark, "growx,h "+h);
		panelTask.add(textareaRemark, "growx,span,h "+h*3);
		return panelTask;
	}
	
	/**
	 * Ignores the requested height and computes it from the row count: heightLine plus (space +
	 * 300) per task. With, say, heightLine 30, space 10 and two tasks, the height is 30 + 310 * 2
	 * = 650.
	 */
	public void setBounds(int x, int y, int width, int height) {
		int rowH=model.getSpace()+300;
		height=model.getHeightLine()+rowH*model.getIndex();
		super.setBounds(x, y, width, height);
	}
	
	/**
	 * The 0 height is a placeholder because setBounds replaces it; this re-applies the computed
	 * height after the row count changes.
	 */
	private void updateLayout(){
		Rectangle bounds = this.getBounds();
		setBounds(bounds.x, bounds.y, bounds.width, 0);
	}
	
	/**
	 * The action command picks add or delete, and index and clazz travel as client properties so
	 * one listener body serves every row. A delete also reports a 400 drop in height.
	 */
	public JButton createCtrlButton(boolean isAdd, int index,Object clazz){
		//控制按钮
		JButton button = new  JButton();
		button.setMargin(new Insets(0, 0, 0, 0));
		if(isAdd){
			button.setActionCommand("ENTITY_ADD");
		}else{
			button.setActionCommand("ENTITY_DEL");
		}
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				JButton btn=(JButton)e.getSource();
				if("ENTITY_ADD".equals(btn.getActionCommand())){
					// The add path appends at the end; dynamicOper does not use the index when
					// adding.
					dynamicOper(true,(Integer)btn.getClientProperty("ENTITY_INDEX"), btn.getClientProperty("ENTITY_CLAZZ"));
				}else if("ENTITY_DEL".equals(btn.getActionCommand())){
					// ENTITY_INDEX was stored as an autoboxed int, so this Integer cast holds; the
					// row at that position is removed.
					dynamicOper(false,(Integer)btn.getClientProperty("ENTITY_INDEX"), btn.getClientProperty("ENTITY_CLAZZ"));
					TableLayoutManager.firePropertyChangeEvent(new PropertyChangeEvent(OTaskPane.this, getName()+"_"+"height", 0, -400));
				}
			}
		});
		if(isAdd){
			button.setIcon(new ImageIcon(model.getIamgeAdd()));
		}else{
			button.setIcon(new ImageIcon(model.getIamgeMove()));
		}
		button.setBorderPainted(false);
		button.setFocusPainted(false);
		button.setContentAreaFilled(false);
		button.setFocusable(true);
		button.setCursor(MainContConstants.HAND_CURSOR);
		button.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
		button.setForeground(UIAdapterUtil.getInstance().getGlobalColor("BLACK"));
		button.putClientProperty("ENTITY_INDEX", index);
		button.putClientProperty("ENTITY_CLAZZ", clazz);
		return button;
	}
	
	/**
	 * The key goes on the Document rather than the field because a DocumentEvent only exposes the
	 * document; textChange reads it back from there.
	 */
	public OTextField createTextFiled(String  index, Object clazz, String caption){
		//文本框
		OTextField textField=new OTextField();
		if(caption!=null){
			textField.setCaption(caption);
		}
		Document doc = textField.getDocument();
		doc.addDocumentListener(OTaskPane.this);
		doc.putProperty("ENTITY_INDEX", index);
		doc.putProperty("ENTITY_CLAZZ", clazz);
		return textField;
	}
	
	/**
	 * Listens on the inner text area's document, so the key must be put on that same document.
	 */
	public OTextArea createTextArea(String  index, Object clazz, String caption){
		//文本域
		OTextArea textArea=new OTextArea();
		if(caption!=null){
			textArea.setCaption(caption);
		}
		Document doc = textArea.getTextArea().getDocument();
		doc.addDocumentListener(OTaskPane.this);
		doc.putProperty("ENTITY_INDEX", index);
		doc.putProperty("ENTITY_CLAZZ", clazz);
		return textArea;
	}
	
	
	public JLabel createLabel(){		
		//标签
		JLabel label=new JLabel();
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
		label.setForeground(UIAdapterUtil.getInstance().getGlobalColor("BLACK"));
		return label;
	}
	
	/**
	 * Date picks arrive in blockSelectChange, which reads the key from the editor's client
	 * property.
	 */
	public ODatetimeEditor createDateEditor(String index, Object clazz){		
		//日期编辑器
		ODatetimeEditor timeEditor=new ODatetimeEditor();
		timeEditor.addDateTimeSelectListener( OTaskPane.this);
		timeEditor.putClientProperty("ENTITY_INDEX", index);
		timeEditor.putClientProperty("ENTITY_CLAZZ", clazz);
		return timeEditor;
	}
	
	/**
	 * The state values are fixed; the item listener is attached after they are added, so filling
	 * the list cannot reach itemStateChanged.
	 */
	private  OComboBoxNoBorder createTaskStateOcomboBox(String index, Object clazz){
		//创建下拉框
		OComboBoxNoBorder combo = new OComboBoxNoBorder();
		Insets is = combo.getInsets();
		combo.setBorder(new EmptyBorder(is.top, model.getSpace(), is.bottom, is.right));
		combo.addItem("未开始"); 
        combo.addItem("进行中");
        combo.addItem("已结束");
        combo.addItemListener(this);
		combo.putClientProperty("ENTITY_INDEX", index);
		combo.putClientProperty("ENTITY_CLAZZ", clazz);
		return combo;
	}
	
	@SuppressWarnings("unchecked")
	private  OComboBoxNoBorder createPreTaskOcomboBox(String index, Object clazz){
		TaskData entity=(TaskData)clazz;
		//创建下拉框
		OComboBoxNoBorder combo = new OComboBoxNoBorder();
		mapComps.put(index, combo);
		Insets is = combo.getInsets();
		combo.setBorder(new EmptyBorder(is.top, model.getSpace(), is.bottom, is.right));
		combo.addItem("无");
		
		List<String> preTaskData=getPreTaskData();
		// Strips the prefix to recover the row number; remove(int) then drops the entry at that
		// position, which getPreTaskData built for this same row.
		String num=index.replaceAll("pretask", "");
        //前置任务不能是自身
        preTaskData.remove(Integer.valueOf(num).intValue());
        for (String item : preTaskData) {
            combo.addItem(item);
        }
		combo.addItemListener(this);
		combo.putClientProperty("ENTITY_INDEX", index);
		combo.putClientProperty("ENTITY_CLAZZ", clazz);
		return combo;
	}
	
	
	/**
	 * Changes listTask and then rebuilds everything. mapComps is cleared first because its keys
	 * are positions, and a deletion shifts every later row down by one.
	 */
	public void dynamicOper(boolean isAdd, int index, Object entity) {
		mapComps.clear();
		int rows=model.getIndex();
		if(isAdd){//添加
			TaskData taskData=new TaskData();
			listTask.add(listTask.size(), taskData);
			rows++;
		}else{//减少
			listTask.remove(index);
			rows--;
		}
		model.setIndex(rows);
		reLayout();
	}
	
	/**
	 * Order matters: initComponents resets the model row count, updateLayout turns it into a new
	 * height, and then validate lays out the new children.
	 */
	public void reLayout() {
		this.removeAll();
		initComponents();
		updateLayout();		
		validate();
		repaint();			
	}
	
	/**
	 * Runs on every insert and remove, so the task field always holds the document's full current
	 * text. The key prefix picks the field and the remaining digits pick the row; for example
	 * "remark2" updates listTask.get(2).
	 */
	private void textChange(Document doc){
		String index=(String)doc.getProperty("ENTITY_INDEX");
		doc.getProperty("ENTITY_CLAZZ");
		try {
			String value=doc.getText(0, doc.getLength());
			if(index.startsWith("title")){
				String num=index.replaceAll("title", "");
				listTask.get(Integer.valueOf(num)).setTaskTitle(value);
			}else if(index.startsWith("person")){
				String num=index.replaceAll("person", "");
				listTask.get(Integer.valueOf(num)).setHeadPerson(value);
			}else if(index.startsWith("pretask")){
				String num=index.replaceAll("pretask", "");
				listTask.get(Integer.valueOf(num)).setPreTask(value);
			}else if(index.startsWith("remark")){
				String num=index.replaceAll("remark", "");
				listTask.get(Integer.valueOf(num)).setRemark(value);
			}
		} catch (BadLocationException ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
	}
	
	@Override
	public void changedUpdate(DocumentEvent e) {
		textChange(e.getDocument());
	}
	
	@Override
	public void insertUpdate(DocumentEvent e) {
		textChange(e.getDocument());
	}
	
	@Override
	public void removeUpdate(DocumentEvent e) {
		textChange(e.getDocument());
	}
	
	/**
	 * Display names are the 1-based position, a space, then the title if there is one, so an
	 * untitled task gives "3 " with a trailing space. focusLost relies on the number before the
	 * first space to find the task again.
	 */
	private List<String> getPreTaskData(){
		List<String> listPre=new ArrayList<String>();
		for(int i=0;i<listTask.size();i++){
			TaskData data=listTask.get(i);
			StringBuilder showName=new StringBuilder();
			showName.append(i+1).append(" ");
			if(data.getTaskTitle()!=null&&!data.getTaskTitle().isEmpty()){
				showName.append(data.getTaskTitle());
			}
			listPre.add(showName.toString());
		}
		return listPre;
	}

	/**
	 * A start pick also sets the end to exactly one day later, both in the end editor and in the
	 * task, so a start at 09:00 gives an end at 09:00 the next day. An end pick only updates the
	 * end.
	 */
	@Override
	public void blockSelectChange(BlockSelectionEvent e) {
		Calendar calendar;
		//计划开始
		if(e.getSource() instanceof ODatetimeEditor){
			ODatetimeEditor timeEditor=(ODatetimeEditor)e.getSource();
			String index=(String)timeEditor.getClientProperty("ENTITY_INDEX");
			
			if(index.startsWith("start")){
				String num=index.replaceAll("start", "");
				listTask.get(Integer.valueOf(num)).setStartTime(e.getDt());
				calendar= Calendar.getInstance();
				calendar.add(Calendar.DATE, 1);
				// 修改结束时间
				String key="end"+num;
				// The end editor may be missing from mapComps, hence the null check; the task's
				// end time is updated either way.
				ODatetimeEditor endTime=(ODatetimeEditor)mapComps.get(key);
				Date time=addDateOneDay(e.getDt());
				if(endTime!=null){
					endTime.setDate(OriDate.formatDate(time, "yyyy-MM-dd HH:mm:ss"));
				}
				listTask.get(Integer.valueOf(num)).setEndTime(time);
			}else if(index.startsWith("end")){
				String num=index.replaceAll("end", "");
				listTask.get(Integer.valueOf(num)).setEndTime(e.getDt());
			}
		}
	}

	/**
	 * Only SELECTED events are handled, so the DESELECTED event a change also produces is ignored;
	 * the chosen string is stored as is, such as pre-task "2 B".
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		if(e.getStateChange()==ItemEvent.SELECTED){
			OComboBoxNoBorder combo=(OComboBoxNoBorder)e.getSource();
			String index=(String)combo.getClientProperty("ENTITY_INDEX");
			if(index.startsWith("taskstate")){
				String num=index.replaceAll("taskstate", "");
				listTask.get(Integer.valueOf(num)).setTaskState((String)e.getItem());
			}else if(index.startsWith("pretask")){
				String num=index.replaceAll("pretask", "");
				listTask.get(Integer.valueOf(num)).setPreTask((String)e.getItem());
			}
		}		
	}

	/**
	 * Returns the live list, so a caller's changes reach the tasks without a rebuild.
	 */
	public List<TaskData> getListTask() {
		return listTask;
	}

	/**
	 * The list must be non-null, since the rebuild calls isEmpty on it; the pane then edits the
	 * caller's list in place.
	 */
	public void setListTask(List<TaskData> listTask) {
		this.listTask = listTask;
		reLayout();
	}
	
	/**
	 * Adds one calendar day and lets Calendar roll the month and year, so the last day of a month
	 * becomes the first of the next; the time of day is kept.
	 */
	public Date addDateOneDay(Date date){
		Calendar calendar = Calendar.getInstance();
	    calendar.setTime(date);
	    calendar.add(Calendar.DATE, 1);
	    date = calendar.getTime();
	    return date;
	}

	@Override
	public void focusGained(FocusEvent e) {
		
	}

	/**
	 * Runs when any title field loses focus and rebuilds every pre-task combo from the current
	 * titles. The item listener is removed during the rebuild so that clearing, refilling and
	 * reselecting do not overwrite the task's stored pre-task.
	 */
	@Override
	public void focusLost(FocusEvent e) {
		Set<Map.Entry<String, JComponent>> entrySet = mapComps.entrySet();
		for (Map.Entry<String, JComponent> entry : entrySet) {
			if (entry.getKey().startsWith("pretask")) {
				OComboBoxNoBorder combo=(OComboBoxNoBorder)entry.getValue();
				combo.removeItemListener(this);
				combo.removeAllItems();
				combo.addItem("无");
				List<String> preTaskData=getPreTaskData();
				String num=entry.getKey().replaceAll("pretask", "");
		        //前置任务不能是自身
		        preTaskData.remove(Integer.valueOf(num).intValue());
		        for (String item : preTaskData) {
		            combo.addItem(item);
		        }
		        
		        //标题更改后，同步前置任务的显示名称
		        TaskData taskData=listTask.get(Integer.valueOf(num));
		        String preTask=taskData.getPreTask();
		        // A stored value like "2 Old" keeps its number and takes the current title of the
		        // task at position 1, becoming "2 New"; if the number is past the end of the list,
		        // only "2 " is kept.
		        if(!preTask.startsWith("无")){
		        	StringBuilder item=new StringBuilder();
		        	item.append(preTask.split(" ")[0]);
		        	item.append(" ");
		        	int preIndex=Integer.valueOf(preTask.split(" ")[0])-1;
		        	if(preIndex<listTask.size()&&listTask.get(preIndex).getTaskTitle()!=null){
		        		item.append(listTask.get(preIndex).getTaskTitle());
		        	}
		        	taskData.setPreTask(item.toString());
		        	combo.setSelectedItem(item.toString());
		        	
		        }else{
		        	combo.setSelectedIndex(0);
		        }
		        combo.addItemListener(this);
			}
		}      
	}
	
	/**
	 * Expects a List of MainStruct; each entry becomes one TaskData, the new list replaces
	 * listTask, and the rebuild fills in the default dates, pre-task and state where values are
	 * missing.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setValue(Object data) {
		List<MainStruct> listCont=(List<MainStruct>)data;
		List<TaskData> listData=new ArrayList<TaskData>();
		for(MainStruct cont:listCont){
			TaskData innerData=new TaskData();
			innerData.setTaskTitle((String)cont.get(""));
			
			innerData.setStartTime((Date)cont.get(""));
			innerData.setEndTime((Date)cont.get(""));
			
			innerData.setTaskState((String)cont.get(""));
			
			innerData.setHeadPerson((String)cont.get(""));
			innerData.setPreTask((String)cont.get(""));
			innerData.setRemark((String)cont.get(""));
			listData.add(innerData);
		}
		listTask=listData;
		reLayout();
	}
	/**
	 * Builds a new MainStruct for each task in list order, copying each TaskData field, including
	 * any defaults that createTaskPanel filled in.
	 */
	@Override
	public Object getValue() {
		List<MainStruct> mainContent=new ArrayList<MainStruct>();
		for(TaskData data:listTask){
			MainStruct cont=new MainStruct();
			cont.put("", data.getTaskTitle());
			
			cont.put("", data.getStartTime());
			cont.put("", data.getEndTime());
			
			cont.put("", data.getTaskState());
			
			cont.put("", data.getHeadPerson());
			cont.put("", data.getPreTask());
			cont.put("", data.getRemark());
			mainContent.add(cont);
		}
		return mainContent;
	}
	
	@Override
	public boolean isDirty() {
		return false;
	}
	@Override
	public void clearDirty() {
		
	}

	@Override
	public void addLayoutTplListener(Object listener, String eventType) {
		
	}
}
