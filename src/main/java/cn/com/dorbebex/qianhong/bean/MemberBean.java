/*
 * Request body shared by several member calls. Each call fills only the fields it needs: for
 * example, userid alone for the address or message lists, or userid with the old mobile, new
 * mobile and code for a mobile change. Fields that are not set stay null.
 */
package cn.com.dorbebex.qianhong.bean;

import java.io.Serializable;

/**
 * 会员请求：更换手机号（UpdateMobile）、历史地址（GetAddress）、消息列表（GetMessagelist）
 */
public class MemberBean implements Serializable {

    private static final long serialVersionUID = 5550002303837182850L;
    private String userid;// 会员ID
    private String oldMobile;// 原手机号
    private String newMobile;// 新手机号
    private String yzm;// 验证码

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getOldMobile() {
        return oldMobile;
    }

    public void setOldMobile(String oldMobile) {
        this.oldMobile = oldMobile;
    }

    public String getNewMobile() {
        return newMobile;
    }

    public void setNewMobile(String newMobile) {
        this.newMobile = newMobile;
    }

    public String getYzm() {
        return yzm;
    }

    public void setYzm(String yzm) {
        this.yzm = yzm;
    }
}
