/*
 * Models one table-layout cell that JAXB reads from and writes to XML. Each XML attribute maps to
 * a string field, and an optional nested tabletpl child maps to a Tabletpl object, so a cell can
 * hold a whole table. The getters and setters only read and assign fields: no parsing, defaults or
 * validation happen here, so code that uses a cell must interpret each string itself. When
 * marshalling, JAXB leaves out an attribute or child whose field is null, so unset values are not
 * written back.
 */
package com.dordenia.sysplat.common.tablelayout.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Binds a <td> cell. FIELD access binds every field directly, the private ones included, so the
 * setters are not used when unmarshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "tabletpl" })
@XmlRootElement(name = "td")
public class Td {

    // Optional nested <tabletpl> child, which lets a cell hold a whole table. It is null when
    // absent.
    protected Tabletpl tabletpl;
    // Every attribute is kept as a raw string. Values such as colspan, width or pad are not parsed
    // or checked here, and an absent attribute stays null.
    @XmlAttribute(name = "colspan")
    @XmlSchemaType(name = "anySimpleType")
    protected String colspan;
    // The expand, expandx and expandy attributes are unrelated fields in this class. Setting one
    // leaves the others null, and the code that reads a cell decides how they combine.
    @XmlAttribute(name = "expand")
    @XmlSchemaType(name = "anySimpleType")
    protected String expand;
    @XmlAttribute(name = "expandx")
    @XmlSchemaType(name = "anySimpleType")
    protected String expandx;
    @XmlAttribute(name = "expandy")
    @XmlSchemaType(name = "anySimpleType")
    protected String expandy;
    // The fill, fillx and filly attributes are likewise independent, so a cell may carry any mix
    // of them without conflict here.
    @XmlAttribute(name = "fill")
    @XmlSchemaType(name = "anySimpleType")
    protected String fill;
    @XmlAttribute(name = "fillx")
    @XmlSchemaType(name = "anySimpleType")
    protected String fillx;
    @XmlAttribute(name = "filly")
    @XmlSchemaType(name = "anySimpleType")
    protected String filly;
    // Height is kept exactly as written. For example "120" and "120px" both arrive unchanged, so
    // comparing or adding heights needs parsing by the caller.
    @XmlAttribute(name = "height")
    @XmlSchemaType(name = "anySimpleType")
    protected String height;
    // This is a string, not a boolean. An attribute written as ignore="false" still gives a
    // non-null value, so a null check alone cannot tell "false" apart from "true".
    @XmlAttribute(name = "ignore")
    @XmlSchemaType(name = "anySimpleType")
    protected String ignore;
    // Nothing here checks that names are unique, so two cells with the same name both bind without
    // complaint.
    @XmlAttribute(name = "name")
    @XmlSchemaType(name = "anySimpleType")
    protected String name;
    // The pad field and the four per-side pad fields are filled separately. Nothing copies pad
    // into padtop and the others, so a side that is not written stays null even when pad is set.
    @XmlAttribute(name = "pad")
    @XmlSchemaType(name = "anySimpleType")
    protected String pad;
    @XmlAttribute(name = "padbottom")
    @XmlSchemaType(name = "anySimpleType")
    protected String padbottom;
    @XmlAttribute(name = "padleft")
    @XmlSchemaType(name = "anySimpleType")
    protected String padleft;
    @XmlAttribute(name = "padright")
    @XmlSchemaType(name = "anySimpleType")
    protected String padright;
    @XmlAttribute(name = "padtop")
    @XmlSchemaType(name = "anySimpleType")
    protected String padtop;
    // The type is not an enumeration, so this binding accepts any text, including values that no
    // reader of the cell recognises.
    @XmlAttribute(name = "type")
    @XmlSchemaType(name = "anySimpleType")
    protected String type;
    @XmlAttribute(name = "width")
    @XmlSchemaType(name = "anySimpleType")
    protected String width;
    // The align attribute and the center, left, right, top and bottom attributes are separate
    // fields. Nothing here stops, for example, both left and right from being set.
    @XmlAttribute(name = "align")
    @XmlSchemaType(name = "anySimpleType")
    protected String align;
    @XmlAttribute(name = "center")
    @XmlSchemaType(name = "anySimpleType")
    protected String center;
    @XmlAttribute(name = "left")
    @XmlSchemaType(name = "anySimpleType")
    protected String left;
    @XmlAttribute(name = "right")
    @XmlSchemaType(name = "anySimpleType")
    protected String right;
    @XmlAttribute(name = "top")
    @XmlSchemaType(name = "anySimpleType")
    protected String top;
    @XmlAttribute(name = "bottom")
    @XmlSchemaType(name = "anySimpleType")
    protected String bottom;
    // The XML names are lower case while the fields are camel case. Renaming the field keeps the
    // XML name; changing the annotation name changes the accepted attribute.
    @XmlAttribute(name = "minheight")
    @XmlSchemaType(name = "anySimpleType")
    protected String minHeight;
    @XmlAttribute(name = "minwidth")
    @XmlSchemaType(name = "anySimpleType")
    protected String minWidth;
    @XmlAttribute(name = "otherfield")
    @XmlSchemaType(name = "anySimpleType")
    protected String otherfield;
    // These fields are private, unlike the rest, but FIELD access still binds them like the
    // others.
    @XmlAttribute(name = "sname")
    @XmlSchemaType(name = "anySimpleType")
    private String sname;
    @XmlAttribute(name = "event")
    @XmlSchemaType(name = "anySimpleType")
    private String event;
    @XmlAttribute(name = "image")
    @XmlSchemaType(name = "anySimpleType")
    private String image;
    // The Java name is camel case while the XML name is all lower case, so only the annotation
    // decides which attribute fills this field.
    @XmlAttribute(name = "datadict")
    @XmlSchemaType(name = "anySimpleType")
    private String dataDict;

    // Same attribute name as on Tabletpl; each element holds its own value independently.
    @XmlAttribute(name = "display")
    @XmlSchemaType(name = "anySimpleType")
    protected String display;
    // This field, text and addemptyitem have getters but no setters. Unmarshalling still fills
    // them through FIELD access, while code outside this package and its subclasses can only read
    // them.
    @XmlAttribute(name = "maxheight")
    @XmlSchemaType(name = "anySimpleType")
    protected String maxHeight;
    // Caption of a button or folder cell.
    @XmlAttribute(name = "text")
    @XmlSchemaType(name = "anySimpleType")
    protected String text;
    // "true" starts a folder cell folded.
    @XmlAttribute(name = "fold")
    @XmlSchemaType(name = "anySimpleType")
    protected String fold;
    // "true" offers a blank choice (code "0") ahead of a dictionary's items.
    @XmlAttribute(name = "addemptyitem")
    @XmlSchemaType(name = "anySimpleType")
    protected String addEmptyItem;

    // Returns the held object itself, not a copy, so changes made through it show up in this cell
    // and in any later marshalling.
    public Tabletpl getTabletpl() {
        return tabletpl;
    }

    // Passing null removes the nested table, and marshalling then writes no tabletpl child element
    // for this cell.
    public void setTabletpl(Tabletpl value) {
        tabletpl = value;
    }

    // Every attribute getter returns null when the attribute was absent. For example,
    // Integer.parseInt(getColspan()) throws NumberFormatException on a cell that has no colspan,
    // so check for null before parsing.
    public String getColspan() {
        return colspan;
    }

    public void setColspan(String value) {
        colspan = value;
    }

    public String getExpand() {
        return expand;
    }

    public void setExpand(String value) {
        expand = value;
    }

    public String getExpandx() {
        return expandx;
    }

    public void setExpandx(String value) {
        expandx = value;
    }

    public String getExpandy() {
        return expandy;
    }

    public void setExpandy(String value) {
        expandy = value;
    }

    public String getFill() {
        return fill;
    }

    public void setFill(String value) {
        fill = value;
    }

    public String getFillx() {
        return fillx;
    }

    public void setFillx(String value) {
        fillx = value;
    }

    public String getFilly() {
        return filly;
    }

    public void setFilly(String value) {
        filly = value;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String value) {
        height = value;
    }

    public String getIgnore() {
        return ignore;
    }

    public void setIgnore(String value) {
        ignore = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    public String getPad() {
        return pad;
    }

    public void setPad(String value) {
        pad = value;
    }

    public String getPadbottom() {
        return padbottom;
    }

    public void setPadbottom(String value) {
        padbottom = value;
    }

    public String getPadleft() {
        return padleft;
    }

    public void setPadleft(String value) {
        padleft = value;
    }

    public String getPadright() {
        return padright;
    }

    public void setPadright(String value) {
        padright = value;
    }

    public String getPadtop() {
        return padtop;
    }

    public void setPadtop(String value) {
        padtop = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        type = value;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String value) {
        width = value;
    }

    public String getAlign() {
        return align;
    }

    // From here on the setters name their parameter after the field, which is why they need this.
    // Without it, the assignment would set the parameter and leave the field unchanged.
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

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDataDict() {
        return dataDict;
    }

    public void setDataDict(String dataDict) {
        this.dataDict = dataDict;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    // Read-only from outside: the value comes only from the maxheight attribute during
    // unmarshalling, or from direct field access within the package.
    public String getMaxHeight() {
        return maxHeight;
    }

    // Returns null for cells written without a text attribute, so callers that render a caption
    // need their own fallback.
    public String getText() {
        return text;
    }

    // The value is a raw string. A null-safe test such as "true".equals(getAddEmptyItem()) gives
    // false both when the attribute is absent and when it holds any other text.
    public String getAddEmptyItem() {
        return addEmptyItem;
    }

    // Unlike text and addEmptyItem, fold can also be set, so code can change whether a cell starts
    // folded before marshalling it again.
    public String getFold() {
        return fold;
    }

    public void setFold(String fold) {
        this.fold = fold;
    }
}
