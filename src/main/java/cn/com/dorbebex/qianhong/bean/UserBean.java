/*
 * A serializable type that declares no state besides its serialVersionUID.
 */
package cn.com.dorbebex.qianhong.bean;

import java.io.Serializable;

/**
 * 用户登录存放对象
 *
 */
public class UserBean implements Serializable {

    private static final long serialVersionUID = -6324380229236313727L;

}
