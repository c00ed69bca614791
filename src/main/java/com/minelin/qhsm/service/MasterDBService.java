package com.minelin.qhsm.service;

import java.util.List;

import android.content.Context;
import android.util.Log;

import cn.com.dorbebex.qianhong.bean.CompanyBean;
import cn.com.dorbebex.qianhong.bean.LoginResult;
import cn.com.dorbebex.qianhong.bean.ProductBean;

import com.minelin.qhsm.callback.RespCallback;
import com.minelin.qhsm.db.DownloadDBService;
import com.minelin.qhsm.model.HistoryAddressBean;
import com.minelin.qhsm.model.MyPackgeBean;

/**
 * IMasterDBService over DownloadDBService. Every call runs directly on the caller's thread, so the
 * callbacks reach the screens on the main thread.
 */
public class MasterDBService implements IMasterDBService {

	private static final String tag = MasterDBService.class.getSimpleName();

	private DownloadDBService downloadDBService;

	public MasterDBService(Context context) {
		downloadDBService = new DownloadDBService(context);
	}

	@Override
	public void getTotalPriceInCart(CompanyBean aCompanyBean, RespCallback respCallback) {
		downloadDBService.getTotalPriceInCart(aCompanyBean, respCallback);
	}

	@Override
	public void queryListProductBean(RespCallback respCallback) {
		downloadDBService.queryListProductBean(respCallback);
	}

	@Override
	public int queryProductById(ProductBean aProductBean) {
		return downloadDBService.queryProductCount(aProductBean);
	}

	@Override
	public void insertaProduct(CompanyBean aCompanyBean, ProductBean aProductBean) {
		downloadDBService.addAProductBean(aCompanyBean, aProductBean);
	}

	@Override
	public void updateProductById(ProductBean aProductBean) {
		downloadDBService.updateByProductId(aProductBean);
	}

	@Override
	public void deleteProductList(String shopId) {
		downloadDBService.deleteProductListByShopId(shopId);
	}

	@Override
	public void updateShopAffeDffe(LoginResult loginResult) {
		downloadDBService.updateShopAffeDffe(loginResult);
	}

	@Override
	public void deleteProducts(List<ProductBean> listProductBeans) {
		downloadDBService.deleteProducts(listProductBeans);
	}

	@Override
	public void updateProductList(List<ProductBean> listBeans) {
		downloadDBService.updateProductList(listBeans);
	}

	/**
	 * The cart row is removed by its product id; the shop id goes along in getId.
	 */
	@Override
	public void deleteProductById(MyPackgeBean aMyPackgeBean) {
		if (aMyPackgeBean == null) {
			Log.i(tag, "deleteProductById: no bean");
			return;
		}
		ProductBean aProductBean = new ProductBean();
		aProductBean.setProductId(aMyPackgeBean.getProductId());
		aProductBean.setId(aMyPackgeBean.getId());
		downloadDBService.deleteByProductId(aProductBean);
	}

	@Override
	public void queryAllListAddressBean(RespCallback respCallback) {
		downloadDBService.queryListAddressBean(respCallback);
	}

	@Override
	public void deleteAAddress(HistoryAddressBean addressBean) {
		downloadDBService.deleteAHistoryAddress(addressBean);
	}

	@Override
	public boolean queryAddressBySearchkey(HistoryAddressBean addressBean) {
		return downloadDBService.queryAddress(addressBean);
	}

	@Override
	public void addAHistoryAddress(HistoryAddressBean addressBean) {
		downloadDBService.addHistoryAddress(addressBean);
	}
}
