/*
 * Binds a table-layout cell element named td to and from XML through JAXB field access, so JAXB
 * reads and writes the fields directly, not through the accessors. The one child element is
 * tabletpl; every other field is a string-typed XML attribute. Values are kept exactly as they
 * appear in the document, with no parsing, defaults or range checks in this class. A field is null
 * when its attribute or element is absent. The class binds more attributes than the schema
 * fragment in its Javadoc lists, from align onward.
 */
package com.dordenia.sysplat.common.tablelayout.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>anonymous complex type的 Java 类。
 * 
 * <p>以下模式片段指定包含在此类中的预期内容。
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}tabletpl"/>
 *       &lt;/sequence>
 *       &lt;attribute name="colspan" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="expand" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="expandx" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="expandy" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="fill" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="fillx" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="filly" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="height" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="ignore" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="pad" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="padbottom" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="padleft" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="padright" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="padtop" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="type" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="width" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "tabletpl" })
@XmlRootElement(name = "td")
public class Td {

    // Without @XmlAttribute, this is bound as a child element named after the field, and it is the
    // only entry in propOrder. It stays null when the cell has no nested tabletpl.
    protected Tabletpl tabletpl;  //表格名称
    // Kept as raw text: JAXB does not check that it is numeric, so any value in the document
    // reaches callers unchanged.
    @XmlAttribute(name = "colspan")
    @XmlSchemaType(name = "anySimpleType")
    protected String colspan;  //跨列
    // expand, expandx and expandy are separate attributes; nothing here combines them or decides
    // which one wins when several are set.
    @XmlAttribute(name = "expand")
    @XmlSchemaType(name = "anySimpleType")
    protected String expand;   //水平和垂直都填满表格
    @XmlAttribute(name = "expandx")//属性名称
    @XmlSchemaType(name = "anySimpleType")//类型
    protected String expandx;   //水平填满表格
    @XmlAttribute(name = "expandy")
    @XmlSchemaType(name = "anySimpleType")
    protected String expandy;  //垂直填满表格
    // The fill, fillx and filly attributes are likewise independent strings with no merging
    // between them.
    @XmlAttribute(name = "fill")
    @XmlSchemaType(name = "anySimpleType")
    protected String fill;   //水平和垂直都填满单元格
    @XmlAttribute(name = "fillx")
    @XmlSchemaType(name = "anySimpleType")
    protected String fillx;  //水平填满单元格
    @XmlAttribute(name = "filly")
    @XmlSchemaType(name = "anySimpleType")
    protected String filly;  //垂直填满单元格
    // No unit or number format is enforced, so "100", "50%" or any other text is accepted.
    @XmlAttribute(name = "height")
    @XmlSchemaType(name = "anySimpleType")
    protected String height;  //高度
    @XmlAttribute(name = "ignore")
    @XmlSchemaType(name = "anySimpleType")
    protected String ignore;  //忽略
    @XmlAttribute(name = "name")
    @XmlSchemaType(name = "anySimpleType")
    protected String name;  //名称
    // The pad attribute and the four per-side pad attributes below are stored separately; this
    // class sets no precedence between them.
    @XmlAttribute(name = "pad")
    @XmlSchemaType(name = "anySimpleType")
    protected String pad;    //内边距
    @XmlAttribute(name = "padbottom")
    @XmlSchemaType(name = "anySimpleType")
    protected String padbottom;  //bottom
    @XmlAttribute(name = "padleft")
    @XmlSchemaType(name = "anySimpleType")
    protected String padleft;   //左
    @XmlAttribute(name = "padright")
    @XmlSchemaType(name = "anySimpleType")
    protected String padright;  //右
    @XmlAttribute(name = "padtop")
    @XmlSchemaType(name = "anySimpleType")
    protected String padtop;  //上
    // Free text with no fixed set of allowed values checked here.
    @XmlAttribute(name = "type")
    @XmlSchemaType(name = "anySimpleType")
    protected String type;   //类型
    @XmlAttribute(name = "width")
    @XmlSchemaType(name = "anySimpleType")
    protected String width;  //宽度
    // align and the center, left, right, top and bottom attributes that follow are independent
    // strings; setting one does not clear the others.
    @XmlAttribute(name = "align")
    @XmlSchemaType(name = "anySimpleType")
    protected String align;     //对齐
    @XmlAttribute(name = "center")
    @XmlSchemaType(name = "anySimpleType")
    protected String center;     //中
    @XmlAttribute(name = "left")
    @XmlSchemaType(name = "anySimpleType")
    protected String left;      //左
    @XmlAttribute(name = "right")
    @XmlSchemaType(name = "anySimpleType")
    protected String right;    //右
    @XmlAttribute(name = "top")
    @XmlSchemaType(name = "anySimpleType")
    protected String top;        //上
    @XmlAttribute(name = "bottom")
    @XmlSchemaType(name = "anySimpleType")
    protected String bottom;
    // The Java name is camel-case, but the XML attribute is the lowercase "minheight". Renaming
    // the annotation would stop existing documents from populating this field.
    @XmlAttribute(name = "minheight")
    @XmlSchemaType(name = "anySimpleType")
    protected String minHeight;
    // Bound to the lowercase XML attribute "minwidth", as with minHeight.
    @XmlAttribute(name = "minwidth")
    @XmlSchemaType(name = "anySimpleType")
    protected String minWidth;
    // Bound to the attribute "otherfield"; this class gives it no further meaning.
    @XmlAttribute(name = "otherfield")
    @XmlSchemaType(name = "anySimpleType")
    protected String otherfield;
    // Returns the held object itself, so changes made through it show up in this cell's marshalled
    // output.
    public Tabletpl getTabletpl() {
        return tabletpl;
    }

    // Replaces the child element; with null, JAXB writes no tabletpl element for this cell.
    public void setTabletpl(Tabletpl value) {
        this.tabletpl = value;
    }

    // This accessor and those below only read or write their field. A null from a getter means the
    // attribute was absent, and setting null makes JAXB omit the attribute when writing.
    public String getColspan() {
        return colspan;
    }

    public void setColspan(String value) {
        this.colspan = value;
    }

    public String getExpand() {
        return expand;
    }

    public void setExpand(String value) {
        this.expand = value;
    }

    public String getExpandx() {
        return expandx;
    }

    public void setExpandx(String value) {
        this.expandx = value;
    }

    public String getExpandy() {
        return expandy;
    }

    public void setExpandy(String value) {
        this.expandy = value;
    }

    public String getFill() {
        return fill;
    }

    public void setFill(String value) {
        this.fill = value;
    }

    public String getFillx() {
        return fillx;
    }

    public void setFillx(String value) {
        this.fillx = value;
    }

    public String getFilly() {
        return filly;
    }

    public void setFilly(String value) {
        this.filly = value;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String value) {
        this.height = value;
    }

    public String getIgnore() {
        return ignore;
    }

    public void setIgnore(String value) {
        this.ignore = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getPad() {
        return pad;
    }

    public void setPad(String value) {
        this.pad = value;
    }

    public String getPadbottom() {
        return padbottom;
    }

    public void setPadbottom(String value) {
        this.padbottom = value;
    }

    public String getPadleft() {
        return padleft;
    }

    public void setPadleft(String value) {
        this.padleft = value;
    }

    public String getPadright() {
        return padright;
    }

    public void setPadright(String value) {
        this.padright = value;
    }

    public String getPadtop() {
        return padtop;
    }

    public void setPadtop(String value) {
        this.padtop = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String value) {
        this.width = value;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public String getBottom() {
        return bottom;
    }

    public void setBottom(String bottom) {
        this.bottom = bottom;
    }

    public String getCenter() {
        return center;
    }

    public void setCenter(String center) {
        this.center = center;
    }

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public String getMinHeight() {
        return minHeight;
    }

    public void setMinHeight(String minHeight) {
        this.minHeight = minHeight;
    }

    public String getMinWidth() {
        return minWidth;
    }

    public void setMinWidth(String minWidth) {
        this.minWidth = minWidth;
    }

    public String getOtherfield() {
        return otherfield;
    }

    public void setOtherfield(String otherfield) {
        this.otherfield = otherfield;
    }

    /**
	 * 单元格对应的字段名称
	 */
	@XmlAttribute(name = "sname")
	@XmlSchemaType(name = "anySimpleType")
    private String sname;
	// sname is private, but field access still binds it, so it is read and written as the
	// attribute "sname".
	public String getSname() {
		return sname;
	}
	public void setSname(String sname) {
		this.sname = sname;
	} 
	
	//绑定事件，eventName
	@XmlAttribute(name = "event")
	@XmlSchemaType(name = "anySimpleType")
	private String event;
	// Holds only the event name taken from the "event" attribute; nothing in this class attaches
	// or fires a handler.
	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}
	
	
	//绑定图片url
	@XmlAttribute(name = "image")
	@XmlSchemaType(name = "anySimpleType")
	private String image;
	// Holds the text of the "image" attribute as given, with no URL check.
	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
	//绑定数据字典dataDict
	@XmlAttribute(name = "datadict")
	@XmlSchemaType(name = "anySimpleType")
	private String dataDict;
	// The Java field is camel-case, while the XML attribute is the lowercase "datadict".
	public String getDataDict() {
		return dataDict;
	}

	public void setDataDict(String dataDict) {
		this.dataDict = dataDict;
	}
	
}
