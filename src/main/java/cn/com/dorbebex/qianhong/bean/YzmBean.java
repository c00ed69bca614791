/*
 * Asks the server to text a verification code to a mobile number. ForgetPasswordActivity sets only
 * mobile, so type stays null in that request.
 */
package cn.com.dorbebex.qianhong.bean;

import java.io.Serializable;

/**
 * ResYzm 请求：给手机号发送验证码。type "0" 注册。
 */
public class YzmBean implements Serializable {

    private static final long serialVersionUID = -1393478119729560025L;
    private String mobile;// 手机号
    private String type;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
