/*
 * Serializable bean carrying three string fields, among them a mobile number and an SMS access
 * number, each read and written through a plain getter and setter. No field is checked or
 * defaulted, so any unset value reads back as null.
 */
package cn.com.dorbebex.qianhong.bean;

import java.io.Serializable;

public class ResponseYzmBean implements Serializable {


    private static final long serialVersionUID = -6324380229236313727L;
    private String bs;
    private String mobile;
    private String smsAccessNumber;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getBs() {
        return bs;
    }

    public void setBs(String bs) {
        this.bs = bs;
    }

    public String getSmsAccessNumber() {
        return smsAccessNumber;
    }

    public void setSmsAccessNumber(String smsAccessNumber) {
        this.smsAccessNumber = smsAccessNumber;
    }


}
