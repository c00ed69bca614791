package com.minelin.qhsm.model;

import java.io.Serializable;

/**
 * 购物车中的一行（某店铺的一件商品），来自购物车表。id 是店铺ID。
 */
public class MyPackgeBean implements Serializable {

	private static final long serialVersionUID = -879256201626450366L;
	private String id;// 店铺ID
	private String shopName;// 店铺名称
	private String productId;// 商品ID
	private int porductCount;// 数量
	private String name;// 商品名称
	private double price;// 单价
	private String image;// 图片地址
	private String shopAffe;// 起送价
	private String shopDffe;// 配送费
	private double totalPrice;// 该店铺商品合计
	private boolean checked;// 编辑模式下是否选中

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public int getPorductCount() {
		return porductCount;
	}

	public void setPorductCount(int porductCount) {
		this.porductCount = porductCount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getShopAffe() {
		return shopAffe;
	}

	public void setShopAffe(String shopAffe) {
		this.shopAffe = shopAffe;
	}

	public String getShopDffe() {
		return shopDffe;
	}

	public void setShopDffe(String shopDffe) {
		this.shopDffe = shopDffe;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
