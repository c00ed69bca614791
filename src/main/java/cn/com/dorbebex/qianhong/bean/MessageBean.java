/*
 * One entry in a message-list reply: title, content, date and type, all stored as strings exactly
 * as received. The date is not parsed here, so the caller sorts or formats it, and type is
 * compared as text.
 */
package cn.com.dorbebex.qianhong.bean;

import java.io.Serializable;

/**
 * 消息列表中的一条（GetMessagelist 回复）
 */
public class MessageBean implements Serializable {

    private static final long serialVersionUID = -2765670983550582840L;
    private String title;// 标题
    private String content;// 内容
    private String date;// 时间
    private String type;// 类型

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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
