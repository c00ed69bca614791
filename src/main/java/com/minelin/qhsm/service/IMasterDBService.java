package com.minelin.qhsm.service;

import java.util.List;

import cn.com.dorbebex.qianhong.bean.CompanyBean;
import cn.com.dorbebex.qianhong.bean.LoginResult;
import cn.com.dorbebex.qianhong.bean.ProductBean;

import com.minelin.qhsm.callback.RespCallback;
import com.minelin.qhsm.model.HistoryAddressBean;
import com.minelin.qhsm.model.MyPackgeBean;

/**
 * 购物车和历史地址的本地数据服务。
 * Callbacks are called before the method returns, on the caller's thread.
 */
public interface IMasterDBService {

	/** 一个商家在购物车中的商品总价，onFinished 收到 Double */
	void getTotalPriceInCart(CompanyBean aCompanyBean, RespCallback respCallback);

	/** 购物车全部商品，新加入的在前，onFinished 收到 List&lt;MyPackgeBean&gt; */
	void queryListProductBean(RespCallback respCallback);

	/** 该商品在购物车中的数量，不在购物车中为 0 */
	int queryProductById(ProductBean aProductBean);

	/** 加入购物车 */
	void insertaProduct(CompanyBean aCompanyBean, ProductBean aProductBean);

	/** 修改购物车中商品的数量和价格 */
	void updateProductById(ProductBean aProductBean);

	/** 删除一个商家的全部商品 */
	void deleteProductList(String shopId);

	/** 更新商家的起送价和配送费 */
	void updateShopAffeDffe(LoginResult loginResult);

	/** 删除多个商品 */
	void deleteProducts(List<ProductBean> listProductBeans);

	/** 按下单返回的标记更新或删除商品 */
	void updateProductList(List<ProductBean> listBeans);

	/** 删除购物车中的一个商品 */
	void deleteProductById(MyPackgeBean aMyPackgeBean);

	/** 全部历史地址，最近的在前，onFinished 收到 List&lt;HistoryAddressBean&gt; */
	void queryAllListAddressBean(RespCallback respCallback);

	/** 删除一条历史地址 */
	void deleteAAddress(HistoryAddressBean addressBean);

	/** 没有同名的历史地址时返回 true */
	boolean queryAddressBySearchkey(HistoryAddressBean addressBean);

	/** 保存一条历史地址 */
	void addAHistoryAddress(HistoryAddressBean addressBean);
}
