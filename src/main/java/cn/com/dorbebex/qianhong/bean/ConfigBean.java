/*
 * A serializable type with no fields; only its serialVersionUID is fixed.
 */
package cn.com.dorbebex.qianhong.bean;

import java.io.Serializable;

/**
 * GetConfig 回复中的一项（暂无页面读取其内容）
 */
public class ConfigBean implements Serializable {

    private static final long serialVersionUID = -460589307238722493L;
}
