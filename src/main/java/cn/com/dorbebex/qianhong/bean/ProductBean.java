/*
 * One product as used in listings, the cart and order lines, and as the element type of the
 * product list in ReqOrderBean. price is a boxed Double that may be null, while quantity, stock
 * and sales are strings. A line total such as price 2.5 times num "4" = 10.0 therefore requires
 * parsing num first.
 */
package cn.com.dorbebex.qianhong.bean;

import java.io.Serializable;

/**
 * 商品（商品列表、购物车、订单明细）。id 是商品所属店铺的ID。
 * flag（AddOrder 状态 3 回复）："0" 已下架，"1" 价格变动，"2" 库存变动。
 */
public class ProductBean implements Serializable {

    private static final long serialVersionUID = -7546942363919820996L;
    private String productId;// 商品ID
    private String name;// 名称
    private Double price;// 价格
    /**
     * num and stock are strings; parse them before comparing, because as text "10" sorts before
     * "9".
     */
    private String num;// 数量
    private String stock;// 库存
    private String sales;// 累计销售
    private String image;// 图片地址
    private String id;// 店铺ID
    private String flag;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getSales() {
        return sales;
    }

    public void setSales(String sales) {
        this.sales = sales;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
