/*
 * An item related to contacts, holding ids, a title, a source type, a sort time, a JSON detail and
 * the people linked to it. mergeInfo folds another item's people into this one, skipping anyone
 * isExistPerson matches by name, and compareTo orders the latest sortTime first.
 */
package com.dordenia.app.explorer.data.person;

import com.dordenia.platform.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 联系人相关实体信息
 */
public class ContactRelationInfo implements Comparable<ContactRelationInfo>
{
    private String infoid;
    private String nodeid;
    private String localtitle;
    private PersonSourceTypeEnum sourceType;
    /**
     * Stays null until addContactPerson, or a mergeInfo with people, creates it.
     */
    private List<ContactPerson> personList;
    private Date sortTime;
    private JSONObject infoDetail;

    public ContactRelationInfo(String infoid, String nodeid, String localtitle,
                               PersonSourceTypeEnum
            sourceType, Date sortTime) {
        this.infoid = infoid;
        this.nodeid = nodeid;
        this.localtitle = localtitle;
        this.sourceType = sourceType;
        this.sortTime = sortTime;
    }

    public void addContactPerson(ContactPerson contactPerson) {
        // Creates the list on first use; unlike mergeInfo, this adds without a duplicate check.
        if (personList == null) {
            personList = new ArrayList<>();
        }

        personList.add(contactPerson);
    }

    public String getInfoid() {
        return infoid;
    }

    public void setInfoid(String infoid) {
        this.infoid = infoid;
    }

    public String getNodeid() {
        return nodeid;
    }

    public void setNodeid(String nodeid) {
        this.nodeid = nodeid;
    }

    public String getLocaltitle() {
        return localtitle;
    }

    public void setLocaltitle(String localtitle) {
        this.localtitle = localtitle;
    }

    public PersonSourceTypeEnum getSourceType() {
        return sourceType;
    }

    public void setSourceType(PersonSourceTypeEnum sourceType) {
        this.sourceType = sourceType;
    }

    public Date getSortTime() {
        return sortTime;
    }

    public void setSortTime(Date sortTime) {
        this.sortTime = sortTime;
    }

    public JSONObject getInfoDetail() {
        return infoDetail;
    }

    public void setInfoDetail(JSONObject infoDetail) {
        this.infoDetail = infoDetail;
    }

    public List<ContactPerson> getPersonList() {
        return personList;
    }

    public void setPersonList(List<ContactPerson> personList) {
        this.personList = personList;
    }

    public boolean isExistPerson(ContactPerson person,
                                 List<ContactPerson> relPersonList) {
        // Matches only through equalsByName, so a person with a blank name never counts as
        // present. relPersonList must be non-null.
        boolean exist = false;
        int size = relPersonList.size();
        for (int i = 0; i < size; i++) {
            if (person.equalsByName(relPersonList.get(i))) {
                exist = true;
                break;
            }
        }

        return exist;
    }

    public void mergeInfo(ContactRelationInfo relInfo) {
        // A null or empty incoming list leaves this item untouched. People are added as the same
        // objects, and the source type, time and detail are not merged.
        List<ContactPerson> relPersonList = relInfo.getPersonList();
        if (relPersonList != null && !relPersonList.isEmpty()) {
            if (personList == null) {
                personList = new ArrayList<>();
            }
            int size = relPersonList.size();
            for (int i = 0; i < size; i++) {
                ContactPerson person = relPersonList.get(i);
                //判断是否相同，如果相同，不加，否则加入
                if (!isExistPerson(person, personList)) {
                    personList.add(person);
                }
            }
        }
    }

    @Override
    public int compareTo(ContactRelationInfo o) {
        // Later times sort first, as in ContactPerson.compareTo; both times must be non-null.
        long thisTime = this.getSortTime().getTime();
        long anotherTime = o.getSortTime().getTime();
        return (thisTime < anotherTime ? 1 :
                (thisTime == anotherTime ? 0 : -1));
    }
}
