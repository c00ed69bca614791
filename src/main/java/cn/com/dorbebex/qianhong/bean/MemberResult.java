/*
 * One type serves both as the member profile returned after login or registration and as the body
 * of login, registration, password-reset and guest-order requests. ForgetPasswordActivity, for
 * example, fills only mobile, yzm and password before it sends UpdatePassword, so the other fields
 * stay null. All values are raw strings, including points and client type.
 */
package cn.com.dorbebex.qianhong.bean;

import java.io.Serializable;

/**
 * 会员信息（登录/注册回复），也用作登录、注册、找回密码与游客下单的请求。
 */
public class MemberResult implements Serializable {

    private static final long serialVersionUID = 1150839691789098209L;
    private String username;// 用户名
    private String password;// 密码
    private String userId;// 会员ID
    private String mobile;// 手机号
    /**
     * Points arrive as a string and must be parsed before any arithmetic.
     */
    private String jf;// 积分
    private String head;// 头像地址
    /**
     * This is separate from userId: member holds what the user typed to log in, and userId holds
     * the member ID.
     */
    private String member;// 登录名（用户名或手机号）
    private String yzm;// 验证码
    private String clentType;// 客户端类型，"0"

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getJf() {
        return jf;
    }

    public void setJf(String jf) {
        this.jf = jf;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
    }

    public String getYzm() {
        return yzm;
    }

    public void setYzm(String yzm) {
        this.yzm = yzm;
    }

    public String getClentType() {
        return clentType;
    }

    public void setClentType(String clentType) {
        this.clentType = clentType;
    }
}
