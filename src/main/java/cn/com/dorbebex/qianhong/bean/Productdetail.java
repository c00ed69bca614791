/*
 * Holds the detail view of one product from a GetProductdetails reply: origin flag, brand,
 * specification, producer, description text and a large image address, all stored as strings
 * without checks.
 */
package cn.com.dorbebex.qianhong.bean;

import java.io.Serializable;

/**
 * 商品详情（GetProductdetails 回复）
 */
public class Productdetail implements Serializable {

    private static final long serialVersionUID = -6318204861421624996L;
    /**
     * Only the exact string "1" means imported; null, an empty string or any other value falls
     * into the domestic case, so a missing field reads as domestic.
     */
    private String domi;// "1" 进口，其他 国产
    private String brand;// 品牌
    private String weight;// 规格
    private String publisher;// 出品商
    private String content;// 商品详情
    private String bigimg;// 大图地址

    public String getDomi() {
        return domi;
    }

    public void setDomi(String domi) {
        this.domi = domi;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBigimg() {
        return bigimg;
    }

    public void setBigimg(String bigimg) {
        this.bigimg = bigimg;
    }
}
