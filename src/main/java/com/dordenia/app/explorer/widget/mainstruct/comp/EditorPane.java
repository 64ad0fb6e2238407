/*
 * Base Swing panel for editor components. It builds an import button and a maximize/restore button
 * on two toolbars, and switches its BorderLayout center between the editor, a waiting pane and an
 * error label. The constructor pulls spacing, colors, fonts and images from the UIAdapterUtil
 * singleton, then runs initComponents, calParameters and addComponents in that order. Both buttons
 * report to actionPerformed through their action commands, which either calls
 * createFileChooseDialog or flips the max flag and its icon. showWaitingPane sets the loading
 * flag, and addUnstrcEditor and showErrorMsgPane clear it.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.iseditor.event.CustomChangeSupport;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.ODialogGlassPane;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.OWaiting;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * 自定义编辑组件的父类面板，提供工具栏、等待面板和错误信息展示。
 * 
 */
@SuppressWarnings("serial")
public class EditorPane extends BasePanel implements ActionListener{
    
    /**
     * 编辑面板的四种状态：初始、开始、加载、结束
     */
    public enum EditorState {INIT, START, LOADING, END };

    private OToolBar leftToolBar;//左工具栏
    private OToolBarButton importBtn;//加载按钮
    private OToolBar rightToolBar;//右工具栏
    private OToolBarButton maxAndMinBtn;//最大最小化按钮
    private boolean editable = true;//编辑面板是否可编辑
    /**
     * Set in the constructor to TITLEBAR_HEIGHT plus 10 pixels; calParameters sizes the buttons
     * from it.
     */
    private int toolBarHeight;//编辑面板工具栏高度
    private boolean max = false;//标记当前编辑窗口是否已最大化
    /**
     * Used as the horizontal FlowLayout gap and, doubled, as the margin taken off toolBarHeight to
     * get the button size.
     */
    private int space;//加载全局间隔大小
    
    UIAdapterUtil adapter;//获取国际化及自定义资源工具类
    
    /**
     * Each icon array holds the same image three times and is passed whole to setButtonIcons;
     * sizeChanged swaps fullIcon and smallIcon on maxAndMinBtn.
     */
    Image[] fullIcon;//保存最大化图片数据
    Image[] smallIcon;//保存最小化图片数据
    Image[] importIcon;//保存导入图片数据
    
    
    /**
     * Index 0 is importBtn's command and index 1 is maxAndMinBtn's; actionPerformed compares
     * against the same entries, so the two stay in step.
     */
    private String[] commands ={"open","maxandmin"}; //打开命令和最大最小化按钮的command保存
    
    private ODialogGlassPane glassPane ; //保存ODialogGlassPane组件
    private ODialogGlassPane alertPane ; //保存ODialogGlassPane组件
    
    protected OWaiting waitingpane;//等待组件
    private JLabel error;//错误信息展示标签
    
    /**
     * True from showWaitingPane until addUnstrcEditor or showErrorMsgPane runs.
     */
    protected Boolean loading = false;

    protected CustomChangeSupport customSupport = new CustomChangeSupport();
    
    /**
     * initComponents must run before calParameters and addComponents, which size and place the
     * buttons it creates. Because these are public and called from here, any override runs before
     * the subclass's own field initializers.
     */
    public EditorPane (){
        adapter = UIAdapterUtil.getInstance();
        space = adapter.getGlobalBaseSize("SPACING");
        toolBarHeight = adapter.getGlobalBaseSize("TITLEBAR_HEIGHT") + 10;
        setLayout(new BorderLayout());
        setBackground(adapter.getGlobalColor("WHITE"));
        initComponents();
        calParameters();
        addComponents();
    }
    
    /**
     * 初始化需要使用的组件，工具栏，按钮等都需要先进行初始化，再计算参数
     */
    public void initComponents(){
        
        
        fullIcon = new Image[]{adapter.getGlobalImage("/basic/editor/fullscreen_enabled.png"),
                adapter.getGlobalImage("/basic/editor/fullscreen_enabled.png"),adapter.getGlobalImage("/basic/editor/fullscreen_enabled.png")};
        smallIcon = new Image[]{adapter.getGlobalImage("/basic/editor/autoscreen_enabled.png"),
                adapter.getGlobalImage("/basic/editor/autoscreen_enabled.png"), adapter.getGlobalImage("/basic/editor/autoscreen_enabled.png")};
        importIcon = new Image[]{adapter.getGlobalImage("/basic/editor/import_enabled.png"),
                adapter.getGlobalImage("/basic/editor/import_enabled.png"),adapter.getGlobalImage("/basic/editor/import_enabled.png")};
        
        waitingpane = new OWaiting(adapter.getLocalString("CompositeEditor_EditorPane_LoadWaiting"));
        
        error = new JLabel();
        error.setHorizontalAlignment(SwingConstants.CENTER);
        error.setIconTextGap(10);
        error.setFont(adapter.getGlobalFont("SUBJECT_FONT"));
        error.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/dialog/error.png")));
        
        leftToolBar = new OToolBar();
        rightToolBar = new OToolBar();
        
        
        importBtn = new OToolBarButton();
        importBtn.setActionCommand(commands[0]);
        importBtn.addActionListener(this);
        importBtn.setButtonIcons(importIcon);
        
        maxAndMinBtn = new OToolBarButton();
        maxAndMinBtn.setActionCommand(commands[1]);
        maxAndMinBtn.addActionListener(this);
        maxAndMinBtn.setButtonIcons(fullIcon);
        
    }
    
    /**
     * 计算各个组件的尺寸及工具栏布局函数，需要对各个布局组件和显示组件进行细微调整时，修改该函数
     */
    public void calParameters(){
        // With a toolbar height of 40 and spacing of 5, the buttons get 30 by 30. vOffset then
        // always equals space, since the height minus the button width is exactly 2*space.
        int btnWidth = toolBarHeight - 2*space;
        importBtn.setPreferredSize(new Dimension(btnWidth ,btnWidth));
        maxAndMinBtn.setPreferredSize(new Dimension(btnWidth ,btnWidth));
        importBtn.setSize(new Dimension(btnWidth ,btnWidth));
        maxAndMinBtn.setSize(new Dimension(btnWidth ,btnWidth));
        int vOffset = (toolBarHeight - btnWidth)/2;      
        leftToolBar.setLayout(new FlowLayout(FlowLayout.LEFT, space, vOffset));
        rightToolBar.setLayout(new FlowLayout(FlowLayout.RIGHT,space, vOffset));
        
    }
    
    /**
     * 向各个工具栏容器中添加具体的按钮组件
     */
    public void addComponents(){
        leftToolBar.add(importBtn);
        rightToolBar.add(maxAndMinBtn);
    }
    
    public boolean isFocusTraversable(){
        return true;
    }
    
    public void setEditable(boolean editable){
        this.editable = editable;
    }
    
    /**
     * A null or already parented component is ignored, and in that case loading and the waiting
     * pane stay as they were. The waiting pane and the error label are removed so they do not stay
     * children next to the editor.
     */
    public void addUnstrcEditor(Component comp){
        if(comp == null ){
            return;
        }
        if( comp.getParent() != null){
            return;
        }
        this.loading = false;
        remove(waitingpane);
        remove(error);
        add(comp, BorderLayout.CENTER);
        this.revalidate();
        this.repaint();
    }
    
    /**
     * Sets loading false and removes the waiting pane but keeps any editor child. BorderLayout
     * lays out only the last component added to CENTER, so the error label takes the center while
     * the editor stays attached.
     */
    public void showErrorMsgPane(String msg){
        this.loading = false;
        remove(waitingpane);
        error.setText(msg);
        add(error,BorderLayout.CENTER );
        this.revalidate();
        this.repaint();
    }
    
    public void showWaitingPane(){
        this.loading = true;
        // The current center child is not removed; the waiting pane becomes the laid-out CENTER
        // component until addUnstrcEditor or showErrorMsgPane removes it.
        add(waitingpane,BorderLayout.CENTER );
        this.revalidate();
        this.repaint();
    }
    
    /**
     * Returns the first child in add order that is not an OToolBar, or null when there is none.
     * That child can be the waiting pane or the error label if either is attached.
     */
    public Component getUnstrcEditor(){
    	int count=this.getComponentCount();
    	
    	for(int i=0;i<count;i++){
    		Component component=this.getComponent(i);
    		if(!(component instanceof OToolBar)){
    			return this.getComponent(i);
    		}
    	}
    	return null;
    }
    
    public boolean isEditable(){
        return editable;
    }
    
    /**
     * 获取对应的工具栏的高度
     * @return  对应的工具栏的高度
     */
    public int getToolBarHeight(){
        return toolBarHeight;
    }
    
    /**
     * 
     * 编辑面板的尺寸状态（最大/小化）发生变化时，调用该方法来灵活展示相关信息
     * @param max 编辑面板最大/小化状态
     */
    public void sizeChanged(boolean max){
        // Only the icon changes here; the max flag is updated separately through setMax.
        if(max){
            maxAndMinBtn.setButtonIcons(smallIcon);
        }else{
            maxAndMinBtn.setButtonIcons(fullIcon);
        }
        
    }
    
    public OToolBarButton getMaxAndMinBtn() {
        return maxAndMinBtn;
    }

    public void setMaxAndMinBtn(OToolBarButton maxAndMinBtn) {
        this.maxAndMinBtn = maxAndMinBtn;
    }

    public OToolBarButton getImportBtn() {
        return importBtn;
    }

    public void setImportBtn(OToolBarButton importBtn) {
        this.importBtn = importBtn;
    }

    public boolean isMax() {
        return max;
    }

    public void setMax(boolean max) {
        this.max = max;
    }

    public void actionPerformed(ActionEvent e) {
        if(e.getActionCommand().equals(commands[0])){
            createFileChooseDialog();
        }else if (e.getActionCommand().equals(commands[1])){
            // The icon is switched to match the new state before the flag is flipped: with max
            // false, sizeChanged(true) shows smallIcon and then max becomes true.
            sizeChanged(!isMax());
            setMax(!isMax());
        }
    }
    
    public void createFileChooseDialog() {
        
    }
    
    private void createFileChooser(){}
    
    public void LoadFile(String path){}
    
    public FileNameExtensionFilter getFileNameExtensionFilter(){return null;}
    
    public CustomChangeSupport getCustomSupport() {
        return customSupport;
    }
    
    /**
     * Only asks the JVM for a garbage collection; no references are released here.
     */
    public void freeMemory(){
        System.gc();
    }
    
}
