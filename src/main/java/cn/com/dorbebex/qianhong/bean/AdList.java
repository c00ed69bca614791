/*
 * Holds a ShowAd reply: a status string and the list of Ad entries. Status is compared as text,
 * and listAd stays null until it is set.
 */
package cn.com.dorbebex.qianhong.bean;

import java.io.Serializable;
import java.util.List;

/**
 * ShowAd 回复："1" 有广告，"0" 无广告
 */
public class AdList implements Serializable {

    private static final long serialVersionUID = 7459671235719589202L;
    private String status;
    private List<Ad> listAd;// 广告列表

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<Ad> getListAd() {
        return listAd;
    }

    public void setListAd(List<Ad> listAd) {
        this.listAd = listAd;
    }
}
