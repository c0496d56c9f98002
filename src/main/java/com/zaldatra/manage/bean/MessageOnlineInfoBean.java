/*
 * Pairs an int type code with a string value. The class defines the codes 1001, 1002 and 1003 but
 * accepts any int.
 */
package com.zaldatra.manage.bean;

public class MessageOnlineInfoBean {

    public static final int ONLINE_MSG_TYPE_OUTSELL = 1001;
    public static final int ONLINE_MSG_TYPE_RESERVAT = 1002;
    public static final int ONLINE_MSG_TYPE_VIP = 1003;

    private int infoType;
    private String strValue;

    /**
     * There is no no-arg constructor, so every instance starts with both values supplied, although
     * strValue may still be null.
     */
    public MessageOnlineInfoBean(int infoType, String strValue){
        this.infoType = infoType;
        this.strValue = strValue;
    }

    public int getInfoType() {
        return infoType;
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    public String getStrValue() {
        return strValue;
    }

    public void setStrValue(String strValue) {
        this.strValue = strValue;
    }
}
