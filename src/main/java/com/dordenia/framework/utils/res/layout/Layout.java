/*
 * Binds a named layout made of repeated block elements, and adds a lookup of a block by its name.
 */
package com.dordenia.framework.utils.res.layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "layout", propOrder = {
        "block"
})
public class Layout {
    @XmlElement(required = true)
    protected List<Block> block;
    @XmlAttribute(required = true)
    protected String name;

    public List<Block> getBlock() {
        if (block == null) {
            block = new ArrayList<>();
        }
        return this.block;
    }


    public String getName() {
        return name;
    }


    public void setName(String value) {
        this.name = value;
    }

    // Builds a fresh HashMap from all blocks on every call, so each lookup costs time in
    // proportion to the number of blocks. put overwrites, so the last duplicate wins: with blocks
    // named a, b, a, getBlockByName("a") returns the third block. An unknown name returns null.
    public Block getBlockByName(String blockName) {
        Map<String, Block> map = new HashMap<>();
        for (Block o : getBlock()) {
            map.put(o.getName(), o);
        }

        return map.get(blockName);
    }
}
