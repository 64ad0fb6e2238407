/*
 * Hosts an editing panel for one time-flow information snippet: a toolbar holding save and share
 * buttons above a scrollable content panel built from the current type's template. The constructor
 * creates the controller, which init() then registers on the buttons and the type combo box.
 * init() builds the view, fills labels and option lists, and loads the snippet's fields.
 * Attachments are loaded on a pool thread and handed to the editors through invokeLater. Edits
 * return to the model through updateModel(), which must run before save(), because save() reads
 * the model's current fields. updateType() can rebuild the content panel when the template changes
 * and sets the switchTemplate flag that isDirty() reports.
 */
package com.dordenia.app.timeflow.client.comp.editor;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.sys.DatadictItem;
import com.dordenia.app.explorer.widget.basic.CycleDatetime;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorParamEngine;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.mainstruct.MainContentPanel;
import com.dordenia.app.explorer.widget.mainstruct.TabelPanelFactory;
import com.dordenia.app.explorer.widget.mainstruct.comp.ComboBoxEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CycleEditEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ImageGroupEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.LabelEditor;
import com.dordenia.app.timeflow.cloud.share.ShareController;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.common.TimeFlowType;
import com.dordenia.app.timeflow.constants.TimeFlowClientConstants;
import com.dordenia.app.timeflow.iseditor.TfExplorerProcessor;
import com.dordenia.app.timeflow.service.core.TimeFlowBusiness;
import com.dordenia.framework.utils.DordeniaDataUtils;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OJImagePane;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tablelayout.model.Td;
import com.dordenia.sysplat.common.thread.DordeniaThreadPoolExecutor;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Adjustable;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * description: 时间流编辑视图
 * 该类为编辑视图整体布局，视图中部显示信息内容和相关操作，
 * 该类除了负责创建和显示编辑视图的界面，还负责向编辑界面刷新数据和显示编辑视图的状态
 */
public class TimeFlowEditorPanel extends JPanel implements PropertyChangeListener {
	//工具类  
    private UIAdapterUtil adapterUtil;
 
    //编辑面板数据模型
    private TimeFlowEditorModel model = null;
    
    //编辑面板控制器
    private TimeFlowEditorController controller = null;
    
    //间距尺寸
	private int space;
	
	//保存按钮
	private OToolBarButton saveBtn;
	
	//分享按钮
	private OToolBarButton shareBtn;
	
	//编辑内容展现面板
	private MainContentPanel editArea;
	
	//编辑视图的滚动面板
	private JScrollPane scrollPane;
	
	//文件路径
	private String filepath;
	
	//模板是否发生变化
	private boolean switchTemplate;
	
	/**
	 * 构造方法，注入数据模型
	 * @param model，编辑面板数据模型
	 */
    public TimeFlowEditorPanel(TimeFlowEditorModel model) {
    	//注入数据模型
    	this.model = model;
    	 //构建控制器对象
        controller = new TimeFlowEditorController(this);
    	 
    	// This must come before init(), which reads colours, images, strings and the SPACING size
    	// through adapterUtil. The controller is created just above for the same kind of reason:
    	// init() adds it as a listener on both buttons and the type combo box.
    	adapterUtil = UIAdapterUtil.getInstance();
    	//获得可拉伸的间距尺寸
    	space = adapterUtil.getGlobalBaseSize("SPACING");
    	//初始化布局
        init();
    }
    
    //初始化组件布局
    private void init() {
    	setBackground(adapterUtil.getGlobalColor("SOFT_BLUE"));
    	// There is one full-width column and two rows with no gap between them. The first row
    	// sizes to the button bar and the second grows to hold the scroll pane.
    	setLayout(new MigLayout("insets 0", "[100%]", "[]0[grow]"));
    	
    	OJImagePane btnArea = new OJImagePane(adapterUtil.getLocalImage("timeflow/editor/bg.jpg"), "Scaled");
    	btnArea.setOpaque(false);
    	// The insets are half the spacing (for example, space 10 gives insets 5). The single
    	// column is right-aligned, so the buttons sit at the right edge.
    	btnArea.setLayout(new MigLayout("insets "+space/2,"[100%, right]",""));
    	
    	saveBtn = new OToolBarButton();
    	// There are three icon slots: the enabled image, the disabled image, and the enabled image
    	// again in the third slot.
    	Image[] images = new Image[3];
    	images[0] = adapterUtil.getLocalImage("timeflow/editor/save_enabled.png");
    	images[1] = adapterUtil.getLocalImage("timeflow/editor/save_disabled.png");
    	images[2] = adapterUtil.getLocalImage("timeflow/editor/save_enabled.png");
		saveBtn.setButtonIcons(images);
		saveBtn.setText(adapterUtil.getGlobalString("Global_Button_Save"));
		saveBtn.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		saveBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		// The controller receives this command string when the button is pressed. The share button
		// below sends "SHARE" instead.
		saveBtn.setActionCommand("SAVE");
		saveBtn.addActionListener(controller);
		// The button starts disabled. Only updateState(false) enables it, once loading ends, and
		// never in read-only mode.
		saveBtn.setEnabled(false);
		// Both buttons share cell 0 0, so they flow side by side. The gap of twice the spacing
		// separates save from share. The "h N!" constraint fixes the height to COMP_HEIGHT.
		btnArea.add(saveBtn, "cell 0 0, gapright "+space*2+", h "+
				adapterUtil.getGlobalBaseSize("COMP_HEIGHT")+"!");
		
		shareBtn = new OToolBarButton();
		images = new Image[3];
		images[0] = adapterUtil.getLocalImage("timeflow/editor/share_enabled.png");
    	images[1] = adapterUtil.getLocalImage("timeflow/editor/share_disabled.png");
    	images[2] = adapterUtil.getLocalImage("timeflow/editor/share_enabled.png");
		shareBtn.setButtonIcons(images);
		shareBtn.setText(adapterUtil.getLocalString("TimeFlow_Share_Btn_Share"));
		shareBtn.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
		shareBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
		shareBtn.setActionCommand("SHARE");
		shareBtn.addActionListener(controller);
		shareBtn.setEnabled(false);
		btnArea.add(shareBtn, "cell 0 0, h "+adapterUtil.getGlobalBaseSize("COMP_HEIGHT")+"!");
		
		add(btnArea, "span, growx");
		
		// In read-only mode both buttons are hidden. updateState also leaves them untouched there,
		// so they stay disabled as well.
		if(model.getReadOnly()){
			saveBtn.setVisible(false);
			shareBtn.setVisible(false);
		}
	    
    	// Types whose full path list contains "2005" get a panel built from the template path
    	// alone. Every other type gets factory parameters that carry a content format.
    	if(model.getCurrentType().getFullPathList().contains("2005")){
    		//图片	    
    		editArea = TabelPanelFactory.createPanel(model.getTplPath());
    	}else{
    		//创建主视图参数
    		Map<String,Object> map = OISEditorParamEngine.createMainStructParams();
    		// compParams is the nested "component" map inside the params map. Putting the format
    		// into it changes the map that is passed to the factory.
    		Map compParams = (Map)map.get("component");
    		//默认格式为html
    		String format="html";
    		// A null snippet keeps "html". Otherwise the snippet's "dformat" is used, and a null
    		// or blank value (for example "  ") falls back to "html".
    		if(model.getInfoSnippet() != null){
    			format = (String)model.getInfoSnippet().getMainstruct().get("dformat");
    			if(format == null || format.trim().equals("")) format="html";
    		}
    			
    		//指定格式
    		compParams.put("format", format);
    		
    		//用带参数的工厂方法来创建MainContentPanel主视图
    		editArea = TabelPanelFactory.createPanel(model.getTplPath(),map);
    	}
    	
        //初始化编辑区域的标签、类型和提醒时间选项
        requireEditArea();
        //初始化编辑面板数据
        refreshData(true);
    	
    	//创建滚动面板
    	scrollPane = new JScrollPane(editArea);
    	scrollPane.setBorder(null);
    	scrollPane.setOpaque(true);
    	scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    	// Horizontal scrolling is never shown, so the content is laid out to the viewport width.
    	// Only vertical scrolling can appear.
    	scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    	// A custom vertical scroll bar in the system blue colour replaces the default one.
    	OScrollBar scrollBar = new OScrollBar(Adjustable.VERTICAL, adapterUtil.getGlobalColor("SYSTEM_BLUE"));
    	scrollPane.setVerticalScrollBar(scrollBar);
    	add(scrollPane, "span, grow");
    }
    
    //设置MainContentPanel主视图中标签的文字与样式，以及类型和提醒时间的选项
    private void requireEditArea() {
    	// Each field name in the template's td map is visited. The values are gathered into
    	// initdata and applied to the view in one setResult call at the end.
    	Set<String> keySet = editArea.getConverter().getTdMap().keySet();	
        Map<String,Object> initdata = new HashMap<String,Object>();
        for (String name:keySet) {
        	//如果是标签字段，则进行如下设置
        	if (name.contains("/sname")) {
        		if (model.getCurrentType().getTemplate().equals("20601")) {
        			initdata.put(name, adapterUtil.getLocalString("TimeFlow_Editor_Label_" + name.replaceAll("/sname", "")));
        		} else if (model.getCurrentType().getTemplate().equals("20602")) {
        			initdata.put(name, adapterUtil.getLocalString("TimeFlow_Editor_Label_" + name.replaceAll("/sname", "") + 2));
        		} else if (model.getCurrentType().getTemplate().equals("20401")) {
        			initdata.put(name, adapterUtil.getLocalString("TimeFlow_Editor_Label_" + name.replaceAll("/sname", "") + 3));
        		}
        		
        		//如果标签名包含关键字required，则将其设置为必填项样式
        		if (name.contains("required")) {
        			LabelEditor labelEditor = ((LabelEditor)editArea.getCompByFieldname(name));
        			labelEditor.setHorizontalAlignment(SwingConstants.LEFT);
        			labelEditor.setForeground(adapterUtil.getGlobalColor("RED"));
        			labelEditor.setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
        		}
            } else if (name.equals("type")) {//如果是type字段，需要根据类型数据来组织数据
	        	if (model.getTypes() != null && !model.getTypes().isEmpty()) {
		            Map<String,Object> value = new HashMap<String,Object>();
		            List<String> option = new ArrayList<String>();
		            for (TimeFlowType type : model.getTypes()) {
		            	option.add(type.getNodeName());
		            }
		            value.put("option", option);
	            	initdata.put(name, value);
	            }
	        	((ComboBoxEditor)editArea.getCompByFieldname(name)).addItemListener(controller);
            } else if (name.contains("beforetimelen")) {
	        	// The option list comes from the "before_timelength" data dictionary. It is sorted
	        	// in place below.
	        	List<DatadictItem> items = OISEditorProcessor.lookDatadicts("before_timelength").getDictItems();
	        	
	        	//按编码数值排序，编码为-1的项排在前面
	        	Comparator comparator = new Comparator() {
	    			@Override
	    			public int compare(Object o1, Object o2) {
	    				if (o1 == null || o2 == null) {
	    					return 0;
	    				}
	    				
	    				DatadictItem item1 = (DatadictItem)o1;
	    				DatadictItem item2 = (DatadictItem)o2;
	    				if (item1.getCode().equals("-1")) {
	    					return -1;
	    				}
	    				
	    				Double code1 = Double.parseDouble(item1.getCode());
	    				Double code2 = Double.parseDouble(item2.getCode());
	    				return code1.compareTo(code2);
	    			}
	    		};
	    		Collections.sort(items, comparator);
	        	
	    		ArrayList<String> optVals = new ArrayList<String>();
	    		ArrayList<String> optCodes = new ArrayList<String>();
            	// This builds parallel lists of display values and codes and skips the value
            	// "abandon". A repeated value removes the earlier pair and appends the later one,
            	// so the last code wins and that value moves to the end. Example:
            	// (a,1),(b,2),(a,3) gives values [b,a] and codes [2,3].
            	for(int i=0; i< items.size(); i++){
	        		if(!items.get(i).getValue().equals("abandon") ) {	        			
	        			if(!optVals.contains(items.get(i).getValue())){
	        				 optVals.add(items.get(i).getValue());
	        				 optCodes.add(items.get(i).getCode());
	        			}else{
	        				 int index = optVals.indexOf(items.get(i).getValue());
	        				 optVals.remove(index);
	        				 optCodes.remove(index);
	        				 optVals.add(items.get(i).getValue());
	        				 optCodes.add(items.get(i).getCode());
	        			}
	        		}
            	}            
	        	// "option" holds the display texts and "optioncode" holds the codes at the same
	        	// indexes.
	        	HashMap <String, Object> values = new HashMap<String, Object>();
	        	values.put("option", optVals);
	        	values.put("optioncode", optCodes);
	        	initdata.put(name, values);
	        }
        }
        //设置样式后的主视图的数据
        editArea.setResult(initdata);        
    }
    
    /**
	 * 初始化编辑面板数据
	 * @param type，是否需要在后台加载附件数据
	 * */
    public void refreshData(boolean type) {
    	//得到InfoSnippet数据
    	InfoSnippet node = model.getInfoSnippet();
    	//从InfoSnippet中获得Map对象
    	Map<String, Object> result = transferInfoSnippetToResult(node);
    	//将结果数据放入全部数据模型，并显示到编辑面板
    	model.setAllFields(result);
    	// The same result is also kept in the model's full field map. updateType can later copy
    	// those values into a rebuilt template.
    	editArea.setResult(result);
    	
    	//如果是2005类型，初始化周期设置控件的开始日期和截至日期
	    if(model.getCurrentType().getFullPathList().contains("2005")){
	    	//得到开始时间
	    	Object startValue = editArea.getCompByFieldname("procstarttime").getValue();
	    	//得到时间日程编辑器
	    	CycleEditEditor editor = (CycleEditEditor)editArea.getCompByFieldname("cycle_type,cycle_endtime,cycle_unit,cycle_frequency");
    		//得到周期设置对象
    		CycleDatetime deadlineComp = editor.getCycleDeadlineComp();
    		//如果有开始时间，将其转化成日期，并设置周期
    		if (startValue instanceof Date) {
    			// The start time is pushed into the cycle editor and into the deadline component's
    			// model before the default deadline is derived from it.
    			Date start = (Date)startValue;
    			editor.setStartTime(start);
    			deadlineComp.getModel().setStartDate(start);
    			
    			// The default deadline is the start plus one day. Calendar is lenient by default,
    			// so setting the day past the month's end rolls over: for example, Jan 31 becomes
    			// Feb 1.
    			Calendar cal = Calendar.getInstance();
        		cal.setTime(start);
        		cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH)+1);
        		deadlineComp.setDefaultDate(cal.getTime());
        		//从周期设置组件中得到日期
        		String dateString = deadlineComp.getDate();
        		try {
        			//如果截止日期早于开始日期，将截至日期设为空
					if (dateString != null && !dateString.trim().isEmpty()) {
						// The deadline text must match "yyyy-MM-dd HH:mm:ss". Any other text
						// throws ParseException, which is logged, and the deadline is left as it
						// is.
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date deadline = dateFormat.parse(deadlineComp.getDate());
						// Shifting epoch milliseconds by the default zone offset before dividing by
						// 86400000 compares whole local days and ignores the time of day. A deadline
						// earlier on the same day as the start is kept; only a strictly earlier day
						// clears it.
						if (deadline != null && ((deadline.getTime() + TimeZone.getDefault().getOffset(deadline.getTime())) / 86400000l
								< (start.getTime() + TimeZone.getDefault().getOffset(start.getTime())) / 86400000l)) {
							deadlineComp.setDate(null);
	    				}
					}
				} catch (ParseException ex) {
					OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
				}
    		}
		}
	    // When type is true, attachment loading runs on the shared thread pool. The task writes
	    // the filepath field and the model's file path. Swing components are updated only through
	    // invokeLater.
	    if(type){
	    	//新建任务
	    	Runnable task = new Runnable(){
				@Override
				public void run() {
					//如果是2005类型
	    			if(model.getCurrentType().getFullPathList().contains("2005")){
					    //得到InfoSnippet数据模型
					    InfoSnippet info = model.getInfoSnippet();
					    //如果是只读
    		    		if (model.getReadOnly()) {
        		    		//如果有非结构化数据，且拥有路径
    		    			if (info.getUnstruData() != null && info.getUnstruData().getPath() != null && 
    		    					!info.getUnstruData().getPath().trim().equals("")) {
    		    				//将文件路径指定为非结构化数据路径
    		    				filepath = info.getUnstruData().getPath();
    		    				// In read-only mode the stored file is copied into the temp data
    		    				// folder as "open-<millis>.zip", and filepath points at the copy.
    		    				// If the source file is missing or the copy fails, filepath
    		    				// becomes null.
    		    				File tempFile = new File(filepath);
    						    File newTempFile = new File(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA+"open-"+new Date().getTime()+".zip");
    						    //如果临时数据文件夹不存在，创建该文件夹
    						    File tmp = new File(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA);
    						    // mkdirs creates the temp data folder, including any missing
    						    // parents, before the copy writes into it.
    						    if (!tmp.exists()) {
    						    	tmp.mkdirs();
    					    	}
    						    //如果路径存在，则进行拷贝
    						    if(tempFile.exists()){
    						    	//如果发生异常，设置路径为空
    					    		try {
    					    			OFileTool.copyFile(tempFile, newTempFile);
    					    			filepath = newTempFile.getAbsolutePath();
    					    		} catch (IOException ex) {
    					    			filepath = null;
    					    		}
    				    		} else {//如果路径文件不存在，设置为空
    				    			filepath = null;
    				    		}
    		    			}
    		    		//否则不是只读模式
    		    		} else {
    		    			// In edit mode the attachment is downloaded into a fresh temp zip
    		    			// path. If loadUnstruData returns false, the path is set to null.
    		    			filepath = DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA+"open-"+new Date().getTime()+".zip";
    					    //如果临时数据文件夹不存在，创建该文件夹
    		    			File tmp = new File(DordeniaDataUtils.DIR_DORDENIA_TEMP_ISDATA);
    					    if (!tmp.exists()) {
    					    	tmp.mkdirs();
    					    }
    					    //加载非结构化数据到本地路径
    					    boolean flag = OISEditorProcessor.loadUnstruData(info.getId(), filepath, info.getTpid());
    					    //如果非结构化数据不存在，设置文件路径为空
    					    if(!flag) {
    					    	filepath = null;
    					    }
    		    		}
    		    		
    		    		//将文件路径放入数据模型
			    		model.setFilePath(filepath);
    					
    					//得到该组件对象
				        final String finalFilePath = filepath;
				        // The value is captured in a final local because the filepath field can be
				        // rewritten later, for example by updateType. The panel listens on the
				        // editor's main pane for the "loading" events that propertyChange handles.
				        SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
						        ImageGroupEditor editor = (ImageGroupEditor)editArea.getCompByFieldname("addimage");
						        //增加监听事件
						        editor.getMainPane().addPropertyChangeListener(TimeFlowEditorPanel.this);
						    	//图片路径赋值
						        editor.setValue(finalFilePath);
							}
						});
		    		}else if(model.getCurrentType().getFullPathList().contains("2003")) {
		    			//处理非结构化数据
	    				InfoSnippet info = model.getInfoSnippet();
	    				
	    				//得到数据格式
				    	String format = (String)info.getMainstruct().get("dformat");
				    	// With no dformat there is no attachment. Otherwise the download target
				    	// uses the format as its extension: dformat "pdf" gives TIMEFLOW_TEMP +
				    	// "open-<millis>.pdf". An existing unstructured-data path is used first,
				    	// so no download happens in that case.
				    	if(format == null || format.trim().equals("")){
				    		//附件路径为空
    		    			filepath = null;
				    	}else{
				    		//得到附件文件名路径
				    		filepath = TimeFlowClientConstants.TIMEFLOW_TEMP+"open-"+new Date().getTime()+"."+format;
				    		if (info.getUnstruData() != null && info.getUnstruData().getPath() != null && 
				    				!info.getUnstruData().getPath().trim().equals("")) {
				    			filepath =  info.getUnstruData().getPath();
				    		} else {
				    			//加载非结构化数据文件，写入文件路径
				    			boolean flag = OISEditorProcessor.loadUnstruData(info.getId(), filepath, info.getTpid());
				    			if(!flag) {
    					    		filepath = null;
				    			} else {
				    				// After a successful download, a new UnstruData records the
				    				// lowercased extension, the file size and the path, and
				    				// replaces the snippet's own.
				    				UnstruData unstruData = new UnstruData();
									String exname = OFileTool.getExtensionName(filepath).toLowerCase();
									unstruData.setFormat(exname);
									unstruData.setSize(OFileTool.getFileSize(filepath));
									unstruData.setPath(filepath);
									info.setUnstruData(unstruData);
				    			}
				    		}
				    	}
	    				
	    				//如果有非结构化数据段
					    if(editArea.getCompByFieldname("unstrudata") != null) {
					    	String path = null;
					    	if(info.getUnstruData() != null) {
					    		path = info.getUnstruData().getPath();
					    	}
					    	//供内部类使用的path副本
					    	final String finalPath = path;
					    	SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									CommonEditor editor = editArea.getCompByFieldname("unstrudata");
									editor.setValue(finalPath);
								}
							});
					    }
		    		}
				}
			};
			// refreshData returns before the attachment is ready. The editors are filled later, on
			// the event thread.
			DordeniaThreadPoolExecutor.getExecutor().execute(task);
	    }
    }
    
    /**
	 * 刷新状态，加载中或加载完毕后保存按钮和分享按钮的激活状态
	 * @param bLoading 加载状态（true:加载中，false:加载完毕）
	 * */
    public void updateState(boolean bLoading) {
    	// Read-only panels never change button state. Loading disables both buttons and finishing
    	// enables both.
    	if(!model.getReadOnly()) {
    		if (bLoading) {
    			//加载中，分享按钮和保存按钮不激活
    	    	saveBtn.setEnabled(false);
    	    	shareBtn.setEnabled(false);
    	    } else {
    	    	//加载完毕，分享按钮和保存按钮激活
    	    	saveBtn.setEnabled(true);
    	    	shareBtn.setEnabled(true);
    	    }
    	}
    }
    
    //更新模型
    public void updateModel() {
    	//获得主数据视图数据
    	Map<String, Object> result = editArea.getResult();
    	//将主数据视图数据添加到当前数据模型
    	model.setCurrentFields(result);
    	//将主数据视图数据添加到全部数据模型
    	model.setAllFields(result);
    }
    
    /**
	 * 保存编辑面板数据，把当前所有的修改数据保存起来
	 * @param type，能力类型
	 * */
    public void save(String type) {
    	//从当前数据模型中，获得数据
    	Map<String, Object> cacheData = model.getCurrentFields();
    	//从数据模型中得到InfoSnippet
    	InfoSnippet info = model.getInfoSnippet();
    	//从数据模型中得到类型是否改变
    	boolean changeType = model.isChangeType();
    	//如果InfoSnippet的ID不为空
    	if (info.getId() != null && !info.getId().trim().isEmpty()) {
    		//如果类型改变
    		if (changeType) {
    			// For an existing snippet whose type changed, the snippet is moved to the new
    			// type's default node. Its unstructured data is handled before the original is
    			// deleted by id. Work then continues on the moved snippet.
    			InfoSnippet newInfo = OISEditorProcessor.moveInfoSnippet(info.getId(), model.getCurrentType().getDefaultNodeId());
    			OISEditorTool.handleUnstrucData(info, newInfo);
    			//根据InfoSnippet的ID，删除原数据
				OISEditorProcessor.deleteInfoSnippet(info.getId(), "OriTimeFlow", true);
				info = newInfo;
    		}
    		//结构化数据传递
    		info = transferResultToInfoSnippet(cacheData, info);
    		//非结构化数据的赋值
    		UnstruData data = (UnstruData)cacheData.get("addimage");
    		info.setUnstruData(data);
    		// After a type change, a new serial number is computed (useOld false). Otherwise a
    		// positive stored number is reused.
    		if (changeType) {
    			//组织编号，换模板重新创建，需获取编号
        		requireSerialNo(info, false);
    		} else {
    			//组织编号
        		requireSerialNo(info, true);
    		}
    	} else {
    		//新建infoSnippet
    		if (changeType) {
    			// A new snippet whose type changed is re-initialised from the new type's default
    			// node, replacing the model's snippet.
    			info = OISEditorProcessor.initInfoSnippet(model.getCurrentType().getDefaultNodeId());
    		}
    		//结构化数据传递
    		info = transferResultToInfoSnippet(cacheData, info);
    		//非结构化数据的赋值
    		UnstruData data = (UnstruData)cacheData.get("addimage");
    		info.setUnstruData(data);
    		//组织编号
    		requireSerialNo(info, false);
    	}
    	
    	// A snippet without a source gets a default one with the given ability type, the fixed
    	// source id, the "OriTimeFlow" channel and source type 0. An existing source only has its
    	// ability type updated.
    	if (info.getSource() == null) {
    		InfoSource source = new InfoSource();
    		source.setAbilityType(type);
			source.setSrcId("a3447940-3682-1350-c354-47e751052");
			source.setSrcChannel("OriTimeFlow");
			source.setSrcType(0);//载体类型
			info.setSource(source);
		} else {
			//设置能力类型
			info.getSource().setAbilityType(type);
		}
    		
    	//新建信息块走创建，非新建走更新
    	if (info.getId() != null && !changeType) {
    		// Only a snippet that has an id and an unchanged type is updated. Every other case
    		// goes through create, and the returned id is stored on the snippet.
    		OISEditorProcessor.updateInfoSnippet(info);
    	} else {
    		String id = OISEditorProcessor.createInfoSnippet(info);
    		info.setId(id);
    	}
        // Clearing switchTemplate stops isDirty from reporting the template change once the data
        // is saved. The model then holds the saved snippet.
        switchTemplate = false;
    	model.setInfoSnippet(info);
    		
    	// The editor window title follows the saved snippet's "localtitle".
    	controller.getEditor().setTitle((String)info.getMainstruct().get("localtitle"));
	}
    
    //组织编号
    public void requireSerialNo(InfoSnippet info, boolean useOld) {
    	// The fetched list holds the snippets in the same node with the same local title. Serial
    	// numbers tell those entries apart.
    	List<InfoSnippet> infos = TfExplorerProcessor.getInfoSnippets(info.getNodeid(), (String)info.getMainstruct().get("localtitle"));
    	for (int i = 0; i < infos.size(); i++) {
    		// If the snippet finds itself with a positive stored serial number, that number is
    		// reused and the method returns. Otherwise it is removed from the list, so it is not
    		// counted against itself.
    		if (infos.get(i).getId().equals(info.getId())) {
    			//判断编号大于0，直接保存并跳出
    			Object storedNo = infos.get(i).getMainstruct().get("serialno");
    			int serialno = storedNo == null ? 0 : (Integer)storedNo;
	    		if (serialno > 0) {
	    			info.getMainstruct().put("serialno", serialno);
	    			return;
	    		} else {
	    			infos.remove(i);
	    			break;
	    		}
    		}
    	}

    	// With no other snippet sharing the title, no serial number is assigned.
    	if (infos == null || infos.isEmpty()) {
    		return;
    	}
    	
    	// The candidate is the snippet's own positive serial number, or 0 when it has none.
    	int serialNo = 0;
    	if (info.getMainstruct().get("serialno") != null && (Integer)info.getMainstruct().get("serialno") > 0) {
    		serialNo = (Integer)info.getMainstruct().get("serialno");
    	}
    	//判重
    	boolean conflict = false;
    	int maxSerialNo = 1;
    	for (InfoSnippet inf : infos) {
    		Object serialno = inf.getMainstruct().get("serialno");
    		if (serialno != null) {
    			int serial = (Integer)serialno;
	    		if (serial > maxSerialNo) {
	    			maxSerialNo = serial;
	    		}
	    		// There is a conflict when the snippet has no number and any other has one, or
	    		// when another has the same number.
	    		if (serialNo == 0 || serial == serialNo) {
	    			//编号重复，生成较大编号
	    			conflict = true;
	    		}
    		}
    	}
    	if (maxSerialNo == 0) {
    		maxSerialNo = 1;
    	}
    	// Example: others hold 1 and 3 and the snippet holds none, so there is a conflict and the
    	// snippet gets 4. If the others hold 2 and the snippet holds 1 with useOld true, it keeps
    	// 1; with useOld false it gets 3.
    	if (conflict || !useOld) {
    		//编号重复或不沿用旧编号时，取最大编号加一
    		info.getMainstruct().put("serialno", maxSerialNo+1);
    	}
    }
  
    /**
     * 判断信息块数据是否脏
	 * @return 数据是否脏
	 * */
    public boolean isDirty() {
    	// The data is dirty when the view reports changed structured or unstructured data, or when
    	// the template was switched since the last save.
    	if (!editArea.isDirtyStrucData() && !editArea.isDirtyUnstrucData() && !switchTemplate) {
			return false;
		} else {
			return true;
		}
    }
    
    //清除脏数据，主要设置脏数据为false
    public void clearDirty() {
    	// Only the view's dirty flags are reset here. switchTemplate is cleared by save.
    	editArea.clearDirty();
    }
    
    /**
	 * 将CONTENT内业务数据转换为infosnippet对象
	 * @param result，业务数据
	 * @param info，INfoSnippet对象
	 * @return infoSnippet，新的infoSnippet对象
	 * */
    private InfoSnippet transferResultToInfoSnippet(Map<String, Object> result, InfoSnippet info) {
    	// The view result is wrapped under the "content" key and passed, with the snippet's
    	// istemplate flag, to the converter. The converter returns the filled snippet.
    	Map<String, Object> data = new HashMap<String, Object>();
    	data.put("content", result);
    	InfoSnippet tmp_info = OISEditorTool.tranferISData(editArea, info, info.getIstemplate(), data);
    	return tmp_info;
    }
    
    /**
	 * 将InfoSnippet对象转换成MainContentPanel所需的业务数据
	 * @param info，InfoSnippet对象
	 * @return map，业务数据*/
    private Map<String, Object> transferInfoSnippetToResult(InfoSnippet info) {
    	// The field map is first built from the snippet using the view's component and td maps.
    	// Label text and styling are then overlaid the same way requireEditArea does.
    	HashMap<String, JComponent> compMap = editArea.getParser().getCompMap();
    	HashMap<String, Td> tdMap = editArea.getConverter().getTdMap();
    	Map<String, Object> result = OISEditorTool.createMainStructMap(info, compMap, tdMap);
    	
    	Set<String> keySet = editArea.getConverter().getTdMap().keySet();
        for (String name:keySet) {
        	if (name.contains("/sname")) {
        		if (model.getCurrentType().getTemplate().equals("20601")) {
        			result.put(name, adapterUtil.getLocalString("TimeFlow_Editor_Label_" + name.replaceAll("/sname", "")));
        		} else if (model.getCurrentType().getTemplate().equals("20602")) {
        			result.put(name, adapterUtil.getLocalString("TimeFlow_Editor_Label_" + name.replaceAll("/sname", "") + 2));
        		} else if (model.getCurrentType().getTemplate().equals("20401")) {
        			result.put(name, adapterUtil.getLocalString("TimeFlow_Editor_Label_" + name.replaceAll("/sname", "") + 3));
        		}
        		if (name.contains("required")) {
        			LabelEditor labelEditor = ((LabelEditor)editArea.getCompByFieldname(name));
        			labelEditor.setHorizontalAlignment(SwingConstants.LEFT);
        			labelEditor.setForeground(adapterUtil.getGlobalColor("RED"));
        			labelEditor.setFont(adapterUtil.getGlobalFont("SMALL_FONT"));
        		}
            } else if (name.equalsIgnoreCase("type")) {
            	if (model.getTypes() != null && !model.getTypes().isEmpty()) {
		            Map<String,Object> value = new HashMap<String,Object>();
		            List<String> option = new ArrayList<String>();
		            for (TimeFlowType type : model.getTypes()) {
		            	option.add(type.getNodeName());
		            }
		            value.put("option", option);
		            // Unlike requireEditArea, the type entry also carries "input" set to the
		            // current type's name, so the combo box shows that type as selected.
		            value.put("input", model.getCurrentType().getNodeName());
	            	result.put(name, value);
	            }
            }
        }
    	return result;
    }
    
    /**
	 * 执行信息块分享功能
	 * @param id，信息块ID
	 * */
    public void share(String id) {
    	// A new share controller is created for each call, with a one-element list of ids.
    	ShareController shareController = new ShareController();
		List<String> infoIds = new ArrayList<String>();
		infoIds.add(id);
		shareController.getModel().setTimecardIds(infoIds);
		// The time-flow record is looked up by id to get its snippet id. When that snippet is
		// found, its destination contacts prefill the share dialog.
		TimeFlowIS tfis = TimeFlowBusiness.getInstance().getTimeFlowByID(id);
		
		InfoSnippet lookInfosnippets = OISEditorProcessor.getInfoSnippet(tfis.getISID(), null, false);
		if(lookInfosnippets != null){
			shareController.getModel().setListContactItemInit(OISEditorTool.getContactItemOfDestPerson(lookInfosnippets));
		}
		// The editor window is passed as the locking frame before sharing starts.
		shareController.setLockingFrame(controller.getEditor());
		
		shareController.startShare();
    }
    
    /**
	 * 关闭编辑面板，清理临时文件
	 * */
    public void close() {
    	// Temp files are cleared first. Then the file that the snippet's unstructured data points
    	// to is deleted, if it exists. A null or blank path returns without deleting anything.
    	InfoSnippet info = model.getInfoSnippet();
    	clearTempFile();
    	//删除非结构化数据原文件，但不删除结构化数据
		String path = null;
		if(info.getUnstruData()!=null)
			path = info.getUnstruData().getPath();
		if(path == null || path.trim().equals(""))
			return;
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
    }
    
    //刪除临时文件
    public void clearTempFile() {
    	// Templates without an "addimage" field return null here, and nothing is closed.
    	ImageGroupEditor editor = (ImageGroupEditor)editArea.getCompByFieldname("addimage");
    	if (editor != null) {
    		editor.closeEditor();
    	}
    }
    
    //下面一些方法都是标准方法
    public TimeFlowEditorModel getModel() {
    	return model;
    }
    
    public TimeFlowEditorController getController() {
    	return controller;
    }
    
    public Map<String, Object> getResult() {
    	return editArea.getResult();
    }
    
    public void setResult(Map<String, Object> map) {
    	editArea.setResult(map);
    }
    
    public MainContentPanel getEditArea() {
    	return editArea;
    }

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only "loading" events are handled. Their boolean value is applied on the event thread,
		// because the image pane may fire them from another thread.
		if (evt.getPropertyName().equals("loading")) {
			final boolean flag = (Boolean)evt.getNewValue();
		    SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					updateState(flag);
				}
		    });
		}		
	}
	
	//更新类型
	 public void updateType(String type) {
	    // The type is matched by node name, and the first match wins.
	    TimeFlowType newType = null;
	    
	    for (TimeFlowType tp : model.getTypes()) {
	    	if (tp.getNodeName().equals(type)) {
	    		newType = tp;
	    		break;
	    	}
	    }
	    
	    // Selecting the type that is already current changes nothing, not even the title.
	    if(!newType.getNodeId().equals(model.getCurrentType().getNodeId())) {
	    	// A different template rebuilds the content panel. With the same template, only the
	    	// model's current type changes.
	    	if(!newType.getTemplate().equals(model.getCurrentType().getTemplate())) {
	    		switchTemplate = true;
	    		model.setCurrentType(newType);
	    		// The current view values are saved into the full field map before the panel is
	    		// replaced, so they can be copied into the new template.
	    		Map<String, Object> result = editArea.getResult();
	    		model.setAllFields(result);
	    		editArea = TabelPanelFactory.createPanel(model.getTplPath());
	    		requireEditArea();
	    		
	    		//将前后的数据融合
	    		Map<String, Object> newResult = editArea.getResult();
	    		// Only keys that the new template has receive their old values. Example: old
	    		// {title, note} and new {title, place} give a title taken from the old view and
	    		// place left as the new panel set it.
	    		for (Map.Entry<String, Object> entry : newResult.entrySet()) {
					if (model.getAllFields().containsKey(entry.getKey())) {
						entry.setValue(model.getAllFields().get(entry.getKey()));
					}
	    		}
	    		//处理type和beforeTime的结构
	    		Object typeInput = newResult.remove("type");
	    		if (!(typeInput instanceof Map) && (model.getTypes() != null && !model.getTypes().isEmpty())) {
	    			Map<String,Object> value = new HashMap<String,Object>();
		            List<String> option = new ArrayList<String>();
		            for (TimeFlowType tp : model.getTypes()) {
		            	option.add(tp.getNodeName());
		            }
		            value.put("option", option);
		            value.put("input", typeInput);
	            	newResult.put("type", value);
	            }		    		
	    		
	    		// beforetimelen is rebuilt the same way from the data dictionary map, with the
	    		// merged value as "input".
	    		Object beforeTimeInput = newResult.remove("beforetimelen");
	    		if (!(beforeTimeInput instanceof Map)) {
	    			Map<String,Object> beforeTimeMap = TfExplorerProcessor.getBeforeNotifyTimeDataDict();
	    			beforeTimeMap.put("input", beforeTimeInput);
		            newResult.put("beforetimelen", beforeTimeMap);
	    		}
	    		// The attachment is removed before setResult, so it does not go through the result
	    		// map. The task below gives it to the image editor instead.
	    		final UnstruData data = (UnstruData)newResult.remove("addimage");		    		
	    		//记录设置结果
	    		editArea.setResult(newResult);
	    		
	    		// This repeats the start-time and deadline setup that refreshData performs for
	    		// "2005" types.
	    		if(model.getCurrentType().getFullPathList().contains("2005")){
	    	    	//得到开始时间
	    	    	Object startValue = editArea.getCompByFieldname("procstarttime").getValue();
	    	    	//得到时间日程编辑器
	    	    	CycleEditEditor editor = (CycleEditEditor)editArea.getCompByFieldname("cycle_type,cycle_endtime,cycle_unit,cycle_frequency");
	    	    	//得到周期设置对象
		    		CycleDatetime deadlineComp = editor.getCycleDeadlineComp();
	    	    	//如果有开始时间，将其转化成日期，并设置周期
	    	    	if (startValue instanceof Date) {
	    	    		Date start = (Date)startValue;
		        		editor.setStartTime(start);
		        		deadlineComp.getModel().setStartDate(start);
		        		
		        		Calendar cal = Calendar.getInstance();
		        		cal.setTime(start);
		        		cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH)+1);
		        		deadlineComp.setDefaultDate(cal.getTime());
		        		//从周期设置组件中得到日期
		        		String dateString = deadlineComp.getDate();
		        		try {
		        			//如果截止日期早于开始日期，将截至日期设为空
							if (dateString != null && !dateString.trim().isEmpty()) {
								SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								Date deadline = dateFormat.parse(deadlineComp.getDate());
								if (deadline != null && ((deadline.getTime() + TimeZone.getDefault().getOffset(deadline.getTime())) / 86400000l
										< (start.getTime() + TimeZone.getDefault().getOffset(start.getTime())) / 86400000l)) {
									deadlineComp.setDate(null);
			    				}
							}
						} catch (ParseException ex) {
							OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
						}
		        	}
	    	    }
	    		
	    		// Unlike refreshData, this task downloads nothing. It reuses the UnstruData taken
	    		// from the previous view and wires the new image editor to this panel's listener.
	    		Runnable task = new Runnable() {
					@Override
					public void run() {
						if(model.getCurrentType().getFullPathList().contains("2005")) {
							filepath = data == null ? null : data.getPath();
							ImageGroupEditor editor = (ImageGroupEditor)editArea.getCompByFieldname("addimage");	
					        editor.getMainPane().addPropertyChangeListener(TimeFlowEditorPanel.this);
					    	//图片路径赋值
					        editor.setValue(filepath);
						} else if (model.getCurrentType().getFullPathList().contains("2003")) {
			    		}
					}
		    	};
		    	DordeniaThreadPoolExecutor.getExecutor().execute(task);
		    	
	            // The new panel replaces the scroll pane's view. revalidate and repaint then lay
	            // it out and draw it.
	            scrollPane.setViewportView(editArea);
	    		revalidate();
	    		repaint();		    		
	    	} else {
	    		//处理type，更新流布局对象
	    		model.setCurrentType(newType);
	    	}
	    	
	    	//处理标题
	    	if (model.getInfoSnippet().getId() == null) {
	    		// Snippets without an id are retitled with the "new" text followed by the new
	    		// type's name.
	    		controller.getEditor().setTitle(adapterUtil.getLocalString("TimeFlow_View_Toolbar_New") +
	    				" " + model.getCurrentType().getNodeName());
	    	}
	    }
    }
}
