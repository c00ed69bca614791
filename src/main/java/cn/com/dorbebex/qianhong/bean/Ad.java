/*
 * Plain data holder for one advertisement: an image path, a target page URL, a jump flag and a
 * title, all stored as strings with no checks. AboutADActivity receives it as a serializable
 * intent extra and reads its title and url.
 */
package cn.com.dorbebex.qianhong.bean;

import java.io.Serializable;

/**
 * 广告（ShowAd 回复中的一条）
 */
public class Ad implements Serializable {

    /**
     * A fixed serialVersionUID keeps instances readable when they are passed through intent extras
     * as Serializable.
     */
    private static final long serialVersionUID = -7553507098585928485L;
    private String path;// 图片地址
    private String url;// 点击打开的网页地址
    private String jump;// "0" 打开广告页
    private String title;// 标题

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getJump() {
        return jump;
    }

    public void setJump(String jump) {
        this.jump = jump;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
