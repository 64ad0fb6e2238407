/*
 * Holds one personal record: a number, ids, a list of PersonItem entries, relation id strings and
 * a data sync rule. getNameString joins the names of the entries. getIsid and getFieldName split
 * sceneId at its first and last dot. clone gives the copy its own item list.
 */
package com.dordenia.app.explorer.data.entity;

import com.dordenia.app.explorer.data.constant.PersonDataSyncRule;

import java.util.ArrayList;
import java.util.List;

public class Person implements Cloneable {
    /**
     * int, so it starts at 0 until set.
     */
    private int sno;
    private String id;          //档案id
    private String sceneId;     //档案对应模板id
    /**
     * Starts empty. setData can replace it with null, which getNameString and clone both check
     * before using it.
     */
    private List<PersonItem> data = new ArrayList<PersonItem>(); //档案名称值 pinfo=PINFO.PNAME
    private String relationGroupIds;//关联组id,多id采用分号分割
    private String relationInfoIds;//关联infoic id
    private String relationContactIds;//关联联系方式id
    /**
     * 人员档案回写配置
     */
    private PersonDataSyncRule dataSyncRule;


    public int getSno() {
        return sno;
    }

    public void setSno(int sno) {
        this.sno = sno;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public List<PersonItem> getData() {
        return data;
    }

    public void setData(List<PersonItem> data) {
        this.data = data;
    }

    public String getRelationGroupIds() {
        return relationGroupIds;
    }

    public void setRelationGroupIds(String relationGroupIds) {
        this.relationGroupIds = relationGroupIds;
    }

    public String getRelationInfoIds() {
        return relationInfoIds;
    }

    public void setRelationInfoIds(String relationInfoIds) {
        this.relationInfoIds = relationInfoIds;
    }

    public String getRelationContactIds() {
        return relationContactIds;
    }

    public void setRelationContactIds(String relationContactIds) {
        this.relationContactIds = relationContactIds;
    }

    public PersonDataSyncRule getDataSyncRule() {
        return dataSyncRule;
    }

    public void setDataSyncRule(PersonDataSyncRule dataSyncRule) {
        this.dataSyncRule = dataSyncRule;
    }

    /**
     * 获取当前人员名字(所有人名以逗号连接)
     */
    public String getNameString() {
        // Walks the items in list order and joins their names with commas. For items named A, B
        // and C the result is "A,B,C", and a single item A gives "A". A null or empty list gives
        // "".
        String nameString = "";
        StringBuilder builder = new StringBuilder();
        PersonItem item = null;
        if (data != null && !data.isEmpty()) {
            for (int i = 0; i < data.size(); i++) {
                item = data.get(i);
                builder.append(item.getName());
                // Skips the comma after the last item, so the joined text has no trailing
                // separator.
                if (i != data.size() - 1) {
                    builder.append(",");
                }
            }
            nameString = builder.toString();
        }

        return nameString;
    }

    /**
     * 获取对应的isid(第1个值)
     */
    public String getIsid() {
        // Keeps the text before the first dot, so "x.y.z" gives "x". A null or empty sceneId gives
        // "". A non-empty sceneId without a dot makes indexOf return -1, and substring then throws
        // StringIndexOutOfBoundsException.
        String isid = "";
        if (sceneId != null && !sceneId.isEmpty()) {
            isid = sceneId.substring(0, sceneId.indexOf("."));
        }
        return isid;
    }

    /**
     * 获取字段(第2个值)
     */
    public String getFieldName() {
        String fieldname = "";
        if (sceneId != null && !sceneId.isEmpty()) {
            // Keeps the text after the last dot, so "x.y.z" gives "z". With no dot, lastIndexOf
            // gives -1, the start becomes 0 and the whole sceneId is returned.
            fieldname = sceneId.substring(sceneId.lastIndexOf(".") + 1, sceneId.length());
        }
        return fieldname;
    }

    public Object clone() throws CloneNotSupportedException {

        // super.clone copies field references, so the data list and its items are copied
        // below for the clone.
        Person clone = (Person) super.clone();
        // A null list stays null in the clone. The id strings and dataSyncRule remain shared
        // references.
        if (clone.getData() != null) {
            List<PersonItem> items = new ArrayList<PersonItem>();
            for (int i = 0; i < clone.getData().size(); i++) {
                PersonItem item = clone.getData().get(i);
                // Each item copy comes from PersonItem's own clone, in the original order.
                items.add(item.clone());
            }
            clone.setData(items);
        }

        return clone;
    }
}
