/*
 * Orders PerceptElement values by a field of the node each one wraps: name, updated time or
 * element count, chosen by sortName, in the direction chosen by sortType. compare takes both
 * nodes, passes them to one private comparison, and negates the result for descending order, so
 * every placement flips with it, including where null nodes land. Both settings are mutable fields
 * that default to NAME ascending, and changing them while a sort runs would give that sort
 * inconsistent answers.
 */
package com.dordenia.app.explorer.percept.apputil;

import com.dordenia.app.explorer.percept.comp.PerceptElement;
import com.dordenia.app.explorer.percept.element.DordeniaPercNode;

import java.text.Collator;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class ElementComparator implements Comparator<PerceptElement>{
    
    /**
     * Selects which node field compare uses; each constant maps to one private comparison method.
     */
    public enum SortName {
        NAME,
        UPDATEDTIME,
        ELEMENTCOUNT
    }
    
    public enum SortType {
        ASC,
        DESC
    }
    
    private SortName sortName = SortName.NAME;
    private SortType sortType = SortType.ASC;
    
    @Override
    public int compare(PerceptElement o1, PerceptElement o2) {
                        
        DordeniaPercNode node1 = o1.getNode();
        DordeniaPercNode node2 = o2.getNode();   
        
        int result = 0;
        
        if(this.sortName.equals(SortName.NAME)) {
            result = compareName(node1,node2);
        }
        else if(this.sortName.equals(SortName.UPDATEDTIME)) {
            result = compareUpdatedTime(node1, node2);
        }
        else if(this.sortName.equals(SortName.ELEMENTCOUNT)) {
            result = compareElementCount(node1,node2);
        }
        
        // Negating for DESC reverses the whole order, including null placement: in DESC, null
        // nodes come first for name and last for time and count.
        if(this.sortType.equals(SortType.ASC))
            return result;
        
        return -result;
    }
    
    /**
     * Null nodes sort before any other node, then nodes with a null updated time; two dated nodes
     * compare chronologically through Date.compareTo.
     */
    private int compareUpdatedTime(DordeniaPercNode node1,DordeniaPercNode node2) {
        
        if(node1 == null)
            return node2 == null ? 0 : -1;
        
        if(node1 != null && node2 == null)
            return 1;
        
        Date node1UpdatedTime = node1.getUpdatedtime();
        Date node2UpdatedTime = node2.getUpdatedtime();              
        
        if(node1UpdatedTime == null)
            return node2UpdatedTime == null ? 0 : -1;
        
        if(node1UpdatedTime != null && node2UpdatedTime == null)
            return 1;
        
        return node1UpdatedTime.compareTo(node2UpdatedTime);
    }
    
    /**
     * A null node sorts before any non-null one; otherwise the sign of the difference of the two
     * getIscount values decides, e.g. 3 against 7 gives -4, so the smaller count comes first.
     */
    private int compareElementCount(DordeniaPercNode node1,DordeniaPercNode node2) {
        
        if(node1 == null)
            return node2 == null ? 0 : -1;
        
        if(node1 != null && node2 == null)
            return 1;
        
        int isCount1 = node1.getIscount();
        int isCount2 = node2.getIscount();              
        return isCount1-isCount2;
    }
    
    /**
     * Unlike the other two comparisons, a null node here sorts after any non-null node.
     */
    private int compareName(DordeniaPercNode node1,DordeniaPercNode node2) {
        
        if(node1 == null)
            return node2 == null ? 0 : 1;
        
        if(node1 != null && node2 == null)
            return -1;
        
        String name1 = node1.getName();
        String name2 = node2.getName();
           
        char[] chars1 = name1.toCharArray();
        char[] chars2 = name2.toCharArray();
        
        // len is the shorter length; bfor is true when name1 is not longer than name2, which sets
        // the sign when one name is a prefix of the other.
        int len = chars1.length;
        boolean bfor = true;
        if (chars1.length > chars2.length) {
            len = chars2.length;
            bfor = false;
        }
        int result = 0;
        for (int i = 0; i < len; i++) {
            String c1 = Character.toString(chars1[i]);
            String c2 = Character.toString(chars2[i]);
            // Each pair of characters is compared on its own with a Chinese-locale Collator, so
            // the first differing position decides rather than a collation of the whole strings.
            result = Collator.getInstance(Locale.CHINESE).compare(c1, c2);         
            if (result != 0) {
                return result;
            }
            // At the last shared position with no difference, 'ab' against 'abc' gives len 2 and
            // bfor true and returns -1, so the prefix sorts first; equal lengths return 0.
            if (result == 0 && i == len - 1) {
                if (chars1.length == chars2.length)
                    return 0;
                if (bfor)
                    return -1;
                else
                    return 1;
            }
        }
        // Reached only when the shorter name is empty; the shorter name sorts first.
        return chars1.length - chars2.length;
    }

    public SortName getSortName() {
        return sortName;
    }

    public void setSortName(SortName sortname) {
        this.sortName = sortname;
    }

    public SortType getSortType() {
        return sortType;
    }

    public void setSortType(SortType sorttype) {
        this.sortType = sorttype;
    }
}
