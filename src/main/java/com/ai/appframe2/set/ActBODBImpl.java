/*
 * A mutable ActBODB whose name and attribute both start as empty strings. clones copies both into
 * a new instance.
 */
package com.ai.appframe2.set;

public class ActBODBImpl implements ActBODB {

    private String m_attr = "";
    private String m_name = "";

    public ActBODBImpl() {

    }

    /**
     * Only constructs an instance and discards it.
     */
    public static void main(String[] arg) {
        new ActBODBImpl();
    }

    public String getName() {
        return m_name;
    }

    public String toString() {
        return this.getName();
    }


    public String getAttr() {
        return m_attr;
    }

    /**
     * 返回该属性的全名，格式为"boName$attr"
     *
     * @return 全名
     */
    public String getAttrFullName() {
        // For example, name "Order" and attribute "id" give "Order$id"; with the defaults the
        // result is just "$".
        return m_name + ACTBO_SPLIT_CHAR + m_attr;
    }

    public void setName(String aName) {
        m_name = aName;
    }

    public void setAttr(String aName) {
        m_attr = aName;
    }

    public ActBODB clones() {
        ActBODBImpl reObj = new ActBODBImpl();
        reObj.setAttr(this.getAttr());
        reObj.setName(this.getName());
        return reObj;
    }
}
