/*
 * Holds layout geometry and selection state for a panel with a flowed row of word blocks on top
 * and a flowed grid of numbered annotation-type blocks beneath. setWordBlocks drives a full
 * layout. It first sets the width to what all type blocks need on one row. calculWordParams then
 * places the words, resets compHeight and sets heightTop. calculAnnoTypeParams then places the
 * types below heightTop and adds their rows to compHeight. Positions are stored on the blocks
 * themselves through setRect. Selection methods flip the selected and pressed flags on blocks and
 * then call the inherited fireStateChanged once the flags are set.
 */
package com.dordenia.app.explorer.widget.anno.model;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.widget.anno.widget.AnnoOperBlock;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OBaseModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SemiAnnoPanelModel extends OBaseModel
{
    /**
     * Shared adapter singleton; every default size, color, font and the default image below are
     * looked up through it when the model is constructed.
     */
    private UIAdapterUtil adapter= UIAdapterUtil.getInstance();
    
    // 填充的基本空隙
    int space = adapter.getGlobalBaseSize("SPACING");
    // 词语之间的空隙
    private int spaceWord;
    // 控件的高度
    private int compHeight;
    // 标注类型块
    private List<AnnoOperBlock> blocks;
    // 标注类型块在页面中的序号和类型映射关系
    private Map<Integer,AnnotationType> mapAnnotypeInView;
    // 词语块
    private List<AnnoOperBlock> wordBlocks;
    // 当前词语
    private AnnoOperBlock curAnnoOperBlock;
    // 空间的宽度
    private int compWidth;
    // 每行的高度
    private int heightLine=adapter.getGlobalBaseSize("COMP_HEIGHT");
    // 词语块和类型块之间的隔离高度，基本值是SPACING
    private int heightTop;
    // 渐变顶部颜色
    Color topColor=adapter.getGlobalColor("WHITE");
    // 渐变底部颜色
    Color bottomColor=adapter.getGlobalColor("SOFT_BLUE");
    // 行之间的分割线颜色
    Color sepColor=adapter.getGlobalColor("TEXTBORDER_DISABLED_DEEP_GRAY");
    // 标注类型  普通文字状态 颜色
    private Color colorTextNormal=adapter.getGlobalColor("BLACK");
    // 标注类型 悬浮状态的文字颜色
    private Color colorTextHover=adapter.getGlobalColor("WHITE");
    // 标注类型 按下状态的文字颜色
    private Color colorTextPress=adapter.getGlobalColor("BLACK");
    // 标注类型 选中状态的文字颜色
    private Color colorTextSelect=adapter.getGlobalColor("WHITE");
    // 标注类型 普通状态 背景色
    private Color colorBgNormal=adapter.getGlobalColor("WHITE");
    // 标注类型 悬浮状态 背景色
    private Color colorBgHover=adapter.getGlobalColor("DEEP_BLUE");
    // 标注类型 选中状态 背景色
    private Color colorBgSelect=adapter.getLocalColor("LIFE_COLOR");
    // 字体
    private Font textFont=adapter.getGlobalFont("DESCRIPTION_FONT");
    // 标注类型数据集
    private List<AnnotationType> types;
    
    // 词语块前的默认图标
    private Image imageDefault = adapter.getLocalImage("/isEditor/anno/none_blue.png");

    
    // 指示当前聚焦是否在标注类型上
    private boolean selectAnnoType;
    
    public SemiAnnoPanelModel(List<AnnotationType> types)
    {
        compHeight=0;
        compWidth=0;
        heightTop=0;
        // An empty list is treated like null: types stays null and layout falls back to
        // AnnotationType codes.
        if(types==null ||types.isEmpty())
        {
            this.types=null;
        } else
        {
            this.types=types;
        }
        // wordBlocks stays null until setWordBlocks, so the word navigation and selection methods
        // need that call first.
        this.blocks=new ArrayList<AnnoOperBlock>();
        this.mapAnnotypeInView=new HashMap<Integer,AnnotationType>();
        this.selectAnnoType=true;
        // Computed once from space, e.g. space 4 gives a gap of 16 between type blocks; a later
        // setSpace does not change it.
        spaceWord=space*4;
    }
    
    /**
     * 获取当前可视化范围内的标注类型块
     */
    private void calculAnnoTypeParams()
    {
        // Clearing first keeps blocks and on-screen numbers from an earlier pass from piling up.
        blocks.clear();
        mapAnnotypeInView.clear();
        int offsetx=space;
        // Type rows start below the word area: heightTop holds its height, plus one space.
        int offsety=heightTop+space;
        // Block height is 1.4 times the font's string height, truncated; a height of 20 gives 28.
        int blockHeight=Float.valueOf(adapter.getStringH(textFont)*1.4f).intValue();
        
        // Adds the first type row and its gap; the caller must already have set compHeight to the
        // word-area height.
        compHeight+=blockHeight;
        compHeight+=space;
        AnnoOperBlock block;
        int xspace=0;
        // With explicit types, position 0 is never shown: the loop reads positions 1 to size-1, so
        // a list of 5 yields 4 blocks. Without types, nine blocks are made from codes starting at
        // 1.
        int typeSize=types==null?9:types.size()-1;
        int i=1;
        int count=1;
        // i walks list positions or codes, while count is the number shown on screen; they drift
        // apart once a code is skipped, e.g. codes 1, 2 and 4 are shown as 1, 2 and 3.
        while(count <= typeSize)
        {
            AnnotationType type;
            if(types == null)
            {
                type = AnnotationType.getTypeByCode(i);
                // continue skips count++, so the skipped code uses up no on-screen number.
                if(type.equals(AnnotationType.DOMAINCAT))
                {
                    i++;
                    continue;
                }
            } else
            {
                type = types.get(i);
            }
            // Keys are the numbers shown on screen, starting at 1. The map is cleared at the start
            // of each layout.
            mapAnnotypeInView.put(Integer.valueOf(count), type);
            // The numbered label is used only to measure width; the block itself is built with the
            // bare show name.
            String sname=String.format("%d %s", new Object[] {
                Integer.valueOf(count), type.getShowName()
            });
            block=new AnnoOperBlock(type, type.getShowName());
            // Block width is the label width plus one space of padding on each side.
            xspace=2*space+adapter.getStringW(textFont, sname);
            // Wraps when the block plus a trailing space would pass compWidth; e.g. space 4,
            // compWidth 200, offsetx 150, xspace 50 gives 204 > 200, so the block moves to x = 4
            // on the next row.
            if(offsetx+xspace+space>compWidth)
            {
                offsetx=space;
                // Rows step down by blockHeight+2, while compHeight grows by blockHeight+space for
                // each extra row.
                offsety+=blockHeight+2;
                compHeight+=blockHeight;
                compHeight+=space;
            }
            block.setRect(offsetx, 
                          offsety, 
                          xspace, 
                          blockHeight);
            offsetx+=xspace;
            // The gap is added after every block but the last.
            if(count!=typeSize)
                offsetx+=spaceWord;
            // New blocks start unselected; setCurAnnoOperBlock applies the flags later.
            block.setSelected(false);
            blocks.add(block);
            i++;
            count++;
        }
        
        
        // Bottom margin under the last type row.
        compHeight+=space;
    }
    
    /**
     * 获取词语块参数
     */
    private void calculWordParams()
    {
        
        // Word rows start at (space, space), at the very top, above the type area.
        int offsetx=space;
        int offsety=space;
        // The icon width is added to every word block; Image.getWidth returns -1 while the width
        // is not yet known.
        int imgW = imageDefault.getWidth(null);
        int blockHeight=Float.valueOf(adapter.getStringH(textFont)*1.4f).intValue();
        String sname;
        AnnoOperBlock block;
        int xspace=0;
        // compHeight restarts from zero here, so this pass must run before calculAnnoTypeParams
        // adds the type rows.
        compHeight=0;
        
        compHeight+=blockHeight;
        compHeight+=space;
        
        // heightTop ends as rows times (blockHeight+space); e.g. 2 rows with blockHeight 28 and
        // space 4 give 64, and the type rows begin at 68.
        heightTop=blockHeight;
        heightTop+=space;
        for(int i=0;i<wordBlocks.size();i++)
        {
            block=wordBlocks.get(i);
            sname=String.format(" %s", block.getSname());
            // Width is the icon, the space-prefixed word text, and one space of padding on each
            // side.
            xspace= imgW + adapter.getStringW(textFont, sname)+space*2;
            // Same wrap rule as the type blocks; each wrap grows both compHeight and heightTop.
            if(offsetx+xspace+space>compWidth)
            {
                offsetx=space;
                offsety+=blockHeight+2;
                compHeight+=blockHeight;
                compHeight+=space;
                
                heightTop+=blockHeight;
                heightTop+=space;
            }
            block.setRect(offsetx, 
                          offsety, 
                          xspace, 
                          blockHeight);
            offsetx+=xspace;
            
            // Words are spaced by half the type gap, i.e. 2*space.
            offsetx+=spaceWord/2;
            // Every word is cleared here, and setWordBlocks does not reselect one afterwards.
            block.setSelected(false);
        }
        
        
    }
    
    /**
     * 获取最小控件的宽度
     */
    private int getMinCompWidth()
    {
        // Sums the width of all type blocks on one row: a leading space, each label plus padding,
        // the gaps, and a trailing space. For example, with space 4 and a 3-item types list whose
        // labels at positions 1 and 2 measure 40 and 60, the result is 4+48+16+68+4 = 140.
        int offsetx=space;
        int typesize=types==null?9:types.size()-1;
        
        String sname;
        int xspace=0;
        
        int i=1;
        int count=1;
        AnnotationType type;
        
        while(count<=typesize)
        {
            if(types==null)
            {
                type=AnnotationType.getTypeByCode(i);
                if(type.equals(AnnotationType.DOMAINCAT))
                {
                    i++;
                    continue;
                }
            }else
            {
                type=types.get(i);
            }
            sname=String.format("%d %s", i, type.getShowName());
            xspace=2*space+adapter.getStringW(textFont, sname);
            offsetx+=xspace;
            if(i!=typesize)
                offsetx+=spaceWord;
            i++;
            count++;
        }
        // The trailing space matches the offsetx+xspace+space wrap test in calculAnnoTypeParams.
        offsetx+=space;
        return offsetx;
    }
    /**
     * 获取这个页面中的标注类型和页面中显示类型索引的映射关系
     * @return  Map集合，key为在界面显示的那个序号，value为对应的标注类型
     */
    public Map<Integer, AnnotationType> getMapAnnotypeInView()
    {
        // Returns the live map, which is cleared and refilled by each type layout, so entries do
        // not survive a relayout.
        return mapAnnotypeInView;
    }
    /**
     * 获取标注类型块儿列表
     * @return  块列表
     */
    public List<AnnoOperBlock> getBlocks()
    {
        // Returns the live list of type blocks that the selection methods update in place.
        return blocks;
    }
    /**
     * 设置标注类型块列表
     * @param blocks    块列表
     */
    public void setBlocks(List<AnnoOperBlock> blocks)
    {
        // Later layout passes clear and refill whichever list is set here.
        this.blocks = blocks;
    }
    
    /**
     * 获取当前词语块
     * @return 当前词语块
     */
    public AnnoOperBlock getCurAnnoOperBlock()
    {
        return curAnnoOperBlock;
    }
    
    /**
     * 设置当前词语块，并更改与之相关联的建议标注类型和默认的选中类型
     * @param curAnnoOperBlock  当前词语块
     */
    public void setCurAnnoOperBlock(AnnoOperBlock curAnnoOperBlock)
    {
        // Null blocks and blocks not in the current word list are ignored; wordBlocks must already
        // be set.
        if(curAnnoOperBlock == null || !wordBlocks.contains(curAnnoOperBlock)) {
            return;
        }
        this.curAnnoOperBlock = curAnnoOperBlock;
        // Exactly the matching word (by equals) ends up selected.
        for(AnnoOperBlock block : wordBlocks)
        {
            if(this.curAnnoOperBlock.equals(block))
            {
                block.setSelected(true);
            } else
            {
                block.setSelected(false);
            }
        }

        // On the type blocks, pressed marks the word's recommended type, and selected marks its
        // own selectType or, if that is null, the recommended type. E.g. recommend A with no
        // selectType makes A pressed and selected; with selectType B, A is only pressed and B is
        // selected.
        AnnotationType recommendType = this.curAnnoOperBlock.getType();
        AnnotationType selectType = this.curAnnoOperBlock.getSelectType();
        for(AnnoOperBlock block : blocks)
        {
            if(selectType != null && selectType.equals(block.getType()))
            {
                block.setSelected(true);
            } else
            {
                block.setSelected(false);
            }
            if(recommendType != null && recommendType.equals(block.getType()))
            {
                block.setPressed(true);
                if(selectType == null)
                {
                    block.setSelected(true);
                }
            } else
            {
                block.setPressed(false);
            }
        }

        // One notification is sent after all word and type flags are updated.
        fireStateChanged();
    }
    
    /**
     * 根据索引选择词语块，并更改相应的建议标注类型和默认的选中类型
     * @param index     词语块的索引
     */
    public void selectWordByIndex(int index)
    {
        // Out-of-range indexes are ignored; with 3 words only 0 to 2 are accepted.
        if(index < 0 || index > wordBlocks.size() - 1)
        {
            return;
        }
        AnnoOperBlock block = wordBlocks.get(index);
        if(block != null)
        {
            setCurAnnoOperBlock(block);
        }
    }
    
    /**
     * 选择下一个类型块，如果当前为最后一个，则选择第一个
     */
    public void selectNextAnnoType()
    {
        // Uses the first selected block; if none is selected, index stays 0 and the increment
        // picks the second block. The last block wraps to the first. At least one type block must
        // exist.
        int index=0;
        for(int i=0;i<blocks.size();i++)
        {
            AnnoOperBlock block = blocks.get(i);
            if(block.getSelected())
            {
                index=i;
                break;
            }
        }
        index++;
        if(index>=blocks.size())
        {
            index=0;
        }
        selectAnnoType(blocks.get(index));
    }
    
    /**
     * 选择类型块，其实就是选择一个词语的标注类型
     * @param selectblock 类型块
     */
    public void selectAnnoType(AnnoOperBlock selectblock)
    {
        // Radio-style: every type block is cleared and then only selectblock is set; only flags
        // change here.
        for(int i=0;i<blocks.size();i++)
        {
            AnnoOperBlock block = blocks.get(i);
            block.setSelected(false);
        }
        selectblock.setSelected(true);
        fireStateChanged();
    }
    
    /**
     * 选择上一个类型块
     */
    public void selectLastAnnoType()
    {
        // If no block is selected, 0 becomes -1 and wraps to the last block.
        int index=0;
        for(int i=0;i<blocks.size();i++)
        {
            AnnoOperBlock block = blocks.get(i);
            if(block.getSelected())
            {
                index=i;
                break;
            }
        }
        index--;
        if(index<0)
        {
            index=blocks.size()-1;
        }
        
        for(int i=0;i<blocks.size();i++)
        {
            AnnoOperBlock block = blocks.get(i);
            block.setSelected(false);
        }
        
        AnnoOperBlock block = blocks.get(index);
        block.setSelected(true);
        fireStateChanged();
    }
    
    /**
     * 选择当前词语的下一个词语，如果当前词语是最后一个，则返回的是第一个词语
     */
    public void selectNextWord()
    {
        // If the current word is not in the list, indexOf gives -1, so the first word is chosen;
        // the last word wraps to the first.
        int index=getWordBlocks().indexOf(getCurAnnoOperBlock());
        
        index++;
        if(index>=wordBlocks.size())
        {
            index=0;
        }
        for(int i=0;i<wordBlocks.size();i++)
        {
            AnnoOperBlock block = wordBlocks.get(i);
            block.setSelected(false);
        }
        
        AnnoOperBlock block = wordBlocks.get(index);
        block.setSelected(true);
        // setCurAnnoOperBlock resets the word flags again, updates the type flags, and fires its
        // own notification.
        setCurAnnoOperBlock(wordBlocks.get(index));
        fireStateChanged();
    }
    
    /**
     * 选择当前词语的上一个词语，如果当前词语是第一个，则返回的是最后一个词语
     */
    public void selectLastWord()
    {
        // If the current word is not found, -1 becomes -2 and wraps to the last word.
        int index=getWordBlocks().indexOf(getCurAnnoOperBlock());
        index--;
        if(index<0)
        {
            index=wordBlocks.size()-1;
        }
        
        for(int i=0;i<wordBlocks.size();i++)
        {
            AnnoOperBlock block = wordBlocks.get(i);
            block.setSelected(false);
        }
        
        AnnoOperBlock block = wordBlocks.get(index);
        block.setSelected(true);
        setCurAnnoOperBlock(wordBlocks.get(index));
        fireStateChanged();
    }
    
    /**
     * 获取当前词语的下一个词语的索引，如果当前词语是最后一个，则返回-1
     */
    public int getNextWordIndex()
    {
        // With 3 words and the current at index 2, 3 becomes -1; if the current word is not found,
        // the result is 0.
        int index=getWordBlocks().indexOf(getCurAnnoOperBlock());
        index++;
        if(index==wordBlocks.size())
        {
            index=-1;
        }
        return index;
    }
    
    /**
     * 获取标注类型列表
     * @return  标注类型列表
     */
    public List<AnnotationType> getTypes()
    {
        return types;
    }
    
    /**
     * 设置标注类型列表
     * @param types 标注类型列表
     */
    public void setTypes(List<AnnotationType> types)
    {
        // Null or empty input is ignored and the old types are kept; unlike the constructor, there
        // is no fallback to codes.
        if(types==null || types.isEmpty()) {
            return;
        }
        this.types = types;
        // Resets compHeight to the word-area height before the type rows are added; the wrap uses
        // the current compWidth, which is not recomputed.
        compHeight=heightTop;
        calculAnnoTypeParams();
        return;
    }
    
    /**
     * 获取当前词语块列表
     * @return 词语块列表
     */
    public List<AnnoOperBlock> getWordBlocks()
    {
        return wordBlocks;
    }
    
    /**
     * 设置当前词语块列表
     * @param wordBlocks    词语块列表
     */
    public void setWordBlocks(List<AnnoOperBlock> wordBlocks)
    {
        // Null or empty input is ignored, leaving the previous words and layout in place.
        if(wordBlocks==null || wordBlocks.isEmpty()) {
            return;
        }
        this.wordBlocks = wordBlocks;
        // The first word becomes current, but its flags are not set, since calculWordParams clears
        // all of them.
        curAnnoOperBlock=this.wordBlocks.get(0);
        // Order matters: width first, then words (sets heightTop and resets compHeight), then
        // types (reads heightTop and adds to compHeight).
        compWidth=getMinCompWidth();
        calculWordParams();
        calculAnnoTypeParams();
    }
    
    /**
     * 获取渐进颜色的底部颜色
     * @return 颜色
     */
    public Color getBottomColor()
    {
        return bottomColor;
    }
    
    /**
     * 设置渐进颜色的底部颜色
     * @param bottomColor   颜色
     */
    public void setBottomColor(Color bottomColor)
    {
        this.bottomColor = bottomColor;
    }
    
    /**
     * 获取按下状态的字体颜色
     * @return  颜色
     */
    public Color getColorTextPress()
    {
        return colorTextPress;
    }
    
    /**
     * 设置按下状态的字体颜色
     * @param colorTextPress  颜色
     */
    public void setColorTextPress(Color colorTextPress)
    {
        this.colorTextPress = colorTextPress;
    }
    
    /**
     * 获取控件整体高度
     */
    public int getCompHeight()
    {
        return compHeight;
    }
    
    /**
     * 设置控件整体高度
     * @param compHeight 整体高度
     */
    public void setCompHeight(int compHeight)
    {
        // Overwritten by the next layout pass.
        this.compHeight = compHeight;
    }
    
    /**
     * 获取控件的宽度
     */
    public int getCompWidth()
    {
        return compWidth;
    }
    
    /**
     * 设置控件的宽度
     * @param compWidth 控件宽度
     */
    public void setCompWidth(int compWidth)
    {
        // Does not relayout; the next setTypes wraps against this value, and setWordBlocks
        // replaces it.
        this.compWidth = compWidth;
    }
    
    /**
     * 获取行之间的间隔距离
     */
    public int getHeightLine()
    {
        return heightLine;
    }
    
    /**
     * 设置行之间的距离
     * @param heightLine 距离
     */
    public void setHeightLine(int heightLine)
    {
        this.heightLine = heightLine;
    }
    
    /**
     * 获取顶部词语块和标注类型之间的距离
     * @return  顶部高度
     */
    public int getHeightTop()
    {
        return heightTop;
    }
    
    /**
     * 设置顶部词语块和标注类型之间的距离
     * @param heightTop     顶部高度
     */
    public void setHeightTop(int heightTop)
    {
        // calculAnnoTypeParams places type rows from this value, and calculWordParams overwrites
        // it.
        this.heightTop = heightTop;
    }
    
    /**
     * 获取分割线颜色
     * @return 颜色
     */
    public Color getSepColor()
    {
        return sepColor;
    }
    
    /**
     * 设置分割线颜色
     * @param sepColor 颜色
     */
    public void setSepColor(Color sepColor)
    {
        this.sepColor = sepColor;
    }
    
    /**
     * 获取基础间隔距离
     * @return 距离
     */
    public int getSpace()
    {
        return space;
    }
    
    /**
     * 设置基础间隔距离
     * @param space 距离
     */
    public void setSpace(int space)
    {
        // Affects later layout passes, but spaceWord keeps the value computed at construction.
        this.space = space;
    }
    
    /**
     * 获取文字显示的字体
     */
    public Font getTextFont()
    {
        return textFont;
    }
    
    /**
     * 设置文字字体
     * @param textFont  字体
     */
    public void setTextFont(Font textFont)
    {
        // Used to measure text on the next layout; rectangles already set on blocks do not change.
        this.textFont = textFont;
    }
    
    /**
     * 获取渐进色的顶部颜色
     * @return 颜色
     */
    public Color getTopColor()
    {
        return topColor;
    }
    
    /**
     * 设置渐进色的顶部颜色
     * @param topColor  颜色
     */
    public void setTopColor(Color topColor)
    {
        this.topColor = topColor;
    }
    
    /**
     * 获取悬浮状态背景颜色
     */
    public Color getColorBgHover()
    {
        return colorBgHover;
    }
    
    /**
     * 设置悬浮状态背景颜色
     * @param colorBgHover 背景颜色
     */
    public void setColorBgHover(Color colorBgHover)
    {
        this.colorBgHover = colorBgHover;
    }
    
    /**
     * 获取普通状态背景颜色
     */
    public Color getColorBgNormal()
    {
        return colorBgNormal;
    }
    
    /**
     * 设置普通状态背景颜色
     * @param colorBgNormal 背景颜色
     */
    public void setColorBgNormal(Color colorBgNormal)
    {
        this.colorBgNormal = colorBgNormal;
    }
    
    /**
     * 获取选中状态的背景颜色
     * @return 背景颜色
     */
    public Color getColorBgSelect()
    {
        return colorBgSelect;
    }
    
    /**
     * 设置选中状态的背景颜色
     * @param colorBgSelect 背景颜色
     */
    public void setColorBgSelect(Color colorBgSelect)
    {
        this.colorBgSelect = colorBgSelect;
    }
    
    /**
     * 获取悬浮状态的字体颜色
     * @return  字体颜色
     */
    public Color getColorTextHover()
    {
        return colorTextHover;
    }
    
    /**
     * 设置悬浮状态的字体颜色
     * @param colorTextHover    字体颜色
     */
    public void setColorTextHover(Color colorTextHover)
    {
        this.colorTextHover = colorTextHover;
    }
    
    /**
     * 获取普通状态的字体颜色
     * @return  字体颜色
     */
    public Color getColorTextNormal()
    {
        return colorTextNormal;
    }
    
    /**
     * 设置普通状态的字体颜色
     * @param colorTextNormal  字体颜色
     */
    public void setColorTextNormal(Color colorTextNormal)
    {
        this.colorTextNormal = colorTextNormal;
    }
    
    /**
     * 获取选中状态的字体颜色
     */
    public Color getColorTextSelect()
    {
        return colorTextSelect;
    }
    
    /**
     * 设置选中状态的字体颜色
     * @param colorTextSelect   字体颜色
     */
    public void setColorTextSelect(Color colorTextSelect)
    {
        this.colorTextSelect = colorTextSelect;
    }
    
    /**
     * 获取聚焦情况是否在标注类型，为true，表示聚焦在标注类型上，否则，表示聚焦在词语上。
     * @return  是否在标注类型
     */
    public boolean isSelectAnnoType()
    {
        return selectAnnoType;
    }
    
    /**
     * 设置聚焦情况是否在标注类型上，为true，表示聚焦在标注类型上，否则，表示聚焦在词语上。
     * @param selectAnnoType 是否在标注类型
     */
    public void setSelectAnnoType(boolean selectAnnoType)
    {
        // A plain flag; no other method here changes it.
        this.selectAnnoType = selectAnnoType;
    }

    /**
     * The same image whose width is added to every word block in calculWordParams.
     */
    public Image getImageDefault() {
        return imageDefault;
    }
}
