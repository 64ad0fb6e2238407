/*
 * Edits a list of strings as a vertical stack of text-field rows, each with an icon button: the
 * first row's button appends a blank row, and each later row's button deletes its own row.
 * dataList is the shared state. Typing writes the trimmed field text back into it at the row index
 * stored on the field's document. Adding, deleting and setValue change the list and then rebuild
 * every row from it through reLayout. A dirty flag records user edits, and getValue returns the
 * non-blank entries with duplicates removed.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp.frame;

import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.IAutoEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.model.OLinePlusPaneModel;
import com.dordenia.app.explorer.widget.mainstruct.util.MainContConstants;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODatetimeEditor;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import net.miginfocom.swing.MigLayout;

public class AnotherNamePanel extends JPanel implements DocumentListener,CommonEditor, IAutoEditor,FocusListener {
	private OLinePlusPaneModel model;
    private List<String> dataList;
	private boolean focus=false;
	/**
	 * Lowered only while the overridden setText installs non-empty text, so textChange copies
	 * false into dirty for those programmatic writes.
	 */
	private boolean needChangeDirty=true;
	private boolean dirty=false;
	public AnotherNamePanel() {
		init();
	}
	public AnotherNamePanel(List<String> dataList) {
		super();
		this.dataList =dataList;
		this.init();
	}
	private void init() {
		model=new OLinePlusPaneModel();
		model.setCaption(UIAdapterUtil.getInstance().getLocalString("AnotherName_Caption"));
		// A null list is replaced so that later add and remove calls work; initComponents then
		// turns an empty list into one blank row.
		if(dataList==null){
			dataList=new ArrayList<String>();
		}
		// Example: a space of 5 gives an inset of 20 on every side. The column spec makes a
		// growing text column and a button column fixed to the add icon's width, with no gap
		// between them.
		int leftSpace=model.getSpace()*4;
		this.setLayout(new MigLayout(String.format("inset %d %d %d %d", leftSpace,leftSpace,leftSpace,leftSpace),"[grow]0["+this.model.getIamgeAdd().getWidth(null)+"!]", "[]"+this.model.getSpace()+"[]"));
		this.setOpaque(false);
		initComponents();
	}
	private void initComponents(){
		JButton add=null;
		OTextField textfield=null;
		
		int index = 0;
		// A blank entry is added so the single row still has a list slot at index 0 for textChange
		// to overwrite.
		if (dataList.isEmpty()) {
			dataList.add("");
			textfield = this.createTextFiled(index, null,this.model.getCaption());
			add = createCtrlButton(true, 0, null);
			this.add(textfield, "cell 0 " + index + ",growx,h "
					+ this.model.getHeightLine() + "!");
			this.add(add, "cell 1 " + index + ",growx,h "
					+ this.model.getHeightLine() + "!");
			index++;
			
		} else {
			for (int i = 0; i < dataList.size(); i++) {
				String innerData=dataList.get(i);
				textfield = this.createTextFiled(index, null,this.model.getCaption());
				textfield.setText(innerData);
				// Only row 0 gets the add button, and rows 1 and up get delete buttons tied to
				// their list position, so the first row cannot be deleted from here.
				add = createCtrlButton(index==0, i, null);
				int offsety=0;
				if(i==0){
					offsety=0;
				}else{
					offsety=this.model.getSpace();
				}
				this.add(textfield, "cell 0 " + index + ",growx,h "
						+ this.model.getHeightLine() + "!");
				this.add(add, "cell 1 " + index + ",growx,h "
						+ this.model.getHeightLine() + "!");
				if(i==dataList.size()-1){
					textfield.requestFocus();
				}
				index++;
			}
		}
		// Records the number of rows built, which equals dataList's size once this method
		// finishes.
		model.setIndex(index);
	}
	public JButton createCtrlButton(boolean isAdd,int index,Object clazz){
		JButton button=new JButton();
		button.setMargin(new Insets(0,0,0,0));
		
		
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
					// The row index was stored as an autoboxed Integer by createCtrlButton and is
					// unboxed here.
					dynamicOper(true, ((Integer)btn.getClientProperty("ENTITY_INDEX")).intValue(),btn.getClientProperty("ENTITY_CLAZZ"));
				}else if("ENTITY_DEL".equals(btn.getActionCommand())){
					dynamicOper(false, ((Integer)btn.getClientProperty("ENTITY_INDEX")).intValue(),btn.getClientProperty("ENTITY_CLAZZ"));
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
		
		button.putClientProperty("ENTITY_INDEX", index);//记录对应哪个数据
		button.putClientProperty("ENTITY_CLAZZ", clazz);
		return button;
	}
	
	public OTextField createTextFiled(int index,Object clazz,String caption){
		OTextField textField=new OTextField(){
			 @Override
			public void setText(String t) {
				 // Only non-empty text lowers the flag around the write; null or empty text passes
				 // through with the flag still raised.
				 if(t!=null&&!t.isEmpty()){
					 needChangeDirty=false;
					 super.setText(t);
					needChangeDirty=true;
				 }else{
					 super.setText(t);
				 }
			}
		};
		if(caption!=null){
			textField.setCaption(caption);
		}
		textField.setName(getName());
		Document doc  = textField.getDocument();
		doc.addDocumentListener(this);
		// textChange uses this index to find which list entry to overwrite. It stays valid because
		// every add or delete rebuilds all fields with fresh indices.
		doc.putProperty("ENTITY_INDEX", index); 
		doc.putProperty("ENTITY_CLAZZ",  textField);
		textField.addFocusListener(this);
		return textField;
	}
	public ODatetimeEditor createDateEditor(int index,Object clazz){
		 return new ODatetimeEditor();
	}
	public JLabel createLabel(){
		JLabel label=new JLabel();
		label.setHorizontalAlignment(JLabel.RIGHT);
		label.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
		label.setForeground(UIAdapterUtil.getInstance().getGlobalColor("BLACK"));
		return label;
	}
	/**
	 * Adding always appends a blank entry at the end, whatever index is passed, while deleting
	 * removes the entry at index. Example: rows ["a","b","c"] and the delete button of row 1 leave
	 * ["a","c"]. The row count set here is replaced by initComponents during reLayout.
	 */
	public void dynamicOper(boolean isAdd, int index, Object entity) {
		int rows = model.getIndex();
		if (isAdd) {
				dataList.add(dataList.size(), "");
			rows++;
		} else {
			dataList.remove(index);
			rows--;
		}
		model.setIndex(rows);
		reLayout();
		dirty=true;
	}
	public void reLayout() {
		// Clearing first is needed because initComponents adds components by cell without removing
		// the old ones.
		this.removeAll();
		this.revalidate();
		initComponents();
		this.revalidate();
		this.repaint();
	}
	private void textChange(Document doc) {
		// Each document event replaces the entry with the field's whole trimmed text, so typing "
		// Li " stores "Li". Removing and then adding at the same index keeps the list size
		// unchanged.
		int index = ((Integer) doc.getProperty("ENTITY_INDEX")).intValue();
		try {
				String value = doc.getText(0, doc.getLength());
				value=value.trim();
				dataList.remove(index);
				dataList.add(index, value);
		} catch (BadLocationException ex) {
			 OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		} 
		// True after user typing, and false after a guarded programmatic setText.
		dirty=needChangeDirty;
	}
	
	public void changedUpdate(DocumentEvent e) {
		textChange(e.getDocument());
	}

	public void insertUpdate(DocumentEvent e) {
		textChange(e.getDocument());
	}

	public void removeUpdate(DocumentEvent e) {
		textChange(e.getDocument());
	}
	public List<String> getDataList() {
		return dataList;
	}
	@Override
	public List<String> getValue() {
		// Null and blank entries are dropped and repeats are kept once, in first-seen order.
		// Example: ["a","","a","b"] yields ["a","b"]. Duplicates are compared on the stored
		// string, not the trimmed one.
		List<String> ret=new ArrayList<String>();
		for(int i=0;i<dataList.size();i++){
			if(dataList.get(i)!=null){
				String text=dataList.get(i).trim();
				if(!text.isEmpty()&&!ret.contains(dataList.get(i)))
				ret.add(dataList.get(i));
			}
		}
		return ret;
	}
	@Override
	public void setValue(Object data) {
		// The list is cleared, and the rebuild then shows a single blank row.
		if(data==null){
			dataList.clear();
			this.reLayout();
			return ;
		}
		else 
		dataList.clear();
		// A list is copied in as-is. A string is split on commas with blank pieces skipped, so "x,
		// ,y" gives ["x","y"]. Any other type leaves the list empty.
		if(data instanceof List<?>){
			dataList.addAll((List)data);
		}else if(data instanceof String){
			if(!data.toString().isEmpty()){
				String substrs[]=data.toString().split(",");
				int lenth=substrs.length;
				for(int i=0;i<lenth;i++){
					if(!substrs[i].trim().isEmpty())
					dataList.add(substrs[i]);
				}
			}
		}
		this.reLayout();
	}
	@Override
	public void addLayoutTplListener(Object listener, String eventType) {
		
	}
	@Override
	public boolean isDirty() {
		return dirty;
	}


	@Override
	public void focusGained(FocusEvent e) {
		focus=true;
	}
	/**
	 * focus is set when a field gains focus and is reset only by clearDirty.
	 */
	@Override
	public void focusLost(FocusEvent e) {
	}


	@Override
	public void clearDirty() {
		this.dirty=false;
		this.focus=false;
	}
}
