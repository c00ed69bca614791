/*
 * A pushed message whose type, title and content are strings. type is compared as exact text, so
 * any value other than "1" or "0", including null, matches neither kind.
 */
package cn.com.dorbebex.qianhong.bean;

import java.io.Serializable;

/**
 * 推送消息："1" 订单消息，"0" 普通消息
 */
public class MessBean implements Serializable {

    private static final long serialVersionUID = 3013323058308313736L;
    private String type;
    private String title;// 标题
    private String content;// 内容

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
