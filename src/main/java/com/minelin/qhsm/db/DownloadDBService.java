/*
 * Keeps cart rows and search-history entries in two SQLite tables through one writable database
 * opened in the constructor. Bean fields are written as text built by string concatenation, so a
 * null field is stored as the text "null". Cursor loops read the text back and parse counts and
 * prices from it. The query methods report to a RespCallback, calling onFinished on success and
 * onError on any exception, and they also return what they built. Several writes run between
 * beginTransaction, setTransactionSuccessful and endTransaction, and every writing method starts a
 * fresh ContentValues in the shared field.
 */
package com.minelin.qhsm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import cn.com.dorbebex.qianhong.bean.CompanyBean;
import cn.com.dorbebex.qianhong.bean.LoginResult;
import cn.com.dorbebex.qianhong.bean.ProductBean;
import cn.com.dorbebex.qianhong.bean.RespGwcBean;

import com.minelin.qhsm.activity.MyApplication;
import com.minelin.qhsm.callback.RespCallback;
import com.minelin.qhsm.model.HistoryAddressBean;
import com.minelin.qhsm.model.MyPackgeBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Reminder 购物车
 */
public class DownloadDBService{
	
	private static final String tag = DownloadDBService.class.getSimpleName();
	
	/**
	 * dbHelper is only used to open the database in the constructor; sqLiteDatabase then serves
	 * every method and is not closed anywhere in this class.
	 */
	private DatabaseHelper dbHelper;
	private SQLiteDatabase sqLiteDatabase;
	/**
	 * Scratch row shared by the write methods. Each one assigns a new ContentValues before use, so
	 * two methods running at once on one instance would overwrite each other's values.
	 */
	private ContentValues values;
	
	/**
	 * Cart table name. The constants from _ID through IMAGE_URL are its column names, and _ID is
	 * passed to insert as the null-column hack.
	 */
	public static final String GW_DOWNLOAD = "gw_download";
	public static final String DOWNLOAD_GW_3 = "download_gwt_3";  //保留3
	public static final String SHOP_DFFE = "download_gw_2";  //出货返点
	public static final String SHOP_AFFE = "shop_affe";  //推广返点
	public static final String _ID = "_id";
	public static final String UESRNAME = "uesrname";  //用户名
	public static final String SHOP_ID= "shop_id";     //厂商id
	public static final String SHOP_NAME= "shop_name"; //厂商名称
	public static final String PRODUCT_NAME = "product_name";   //产品名称
	public static final String PRODUCT_ID = "product_id"; //产品ID
	public static final String PRODUCT_PRICE = "product_price"; //产品价格
    public static final String PRODUCT_COUNT = "product_count"; //加入购物车的产品总数
    public static final String DATE = "date";
    public static final String IMAGE_URL = "image_url";
    
    //Search history
    public static final String SEARCH_HISTORY = "t_search_history";
    /**
     * Columns of the search-history table; S_ID is passed to insert as the null-column hack.
     */
    public static final String HISTORY_1 = "history_1";
    public static final String HISTORY_2 = "history_2";
    public static final String HISTORY_3 = "history_3";
    public static final String S_ID = "s_id";
    public static final String S_UESRNAME = "s_uesrname";
    public static final String S_SEARCHKEY = "s_searchkey";
    public static final String S_LONGITUDE = "s_longitude";
    public static final String S_LATITUDE = "s_latitude";
    public static final String S_CITY = "s_city";
    public static final String S_DATE = "s_date";
	
	/**
	 * getWritableDatabase opens the database here, creating or upgrading it if needed, so
	 * constructing this class does disk work and throws SQLiteException if the file cannot be
	 * opened.
	 */
	public DownloadDBService(Context context) {
		dbHelper = DatabaseHelper.getInstance(context);
		sqLiteDatabase = dbHelper.getWritableDatabase();
	}
	
	/**
	 * Adds one cart row per entry of rgb's product list in one transaction; the product's getId()
	 * goes into SHOP_ID, and SHOP_NAME and SHOP_AFFE are not set. It returns true whenever rgb is
	 * non-null, even for an empty list. A null product list throws out of the method after
	 * endTransaction rolls back.
	 */
	public boolean insert(RespGwcBean rgb,String uesrname) {
		if (rgb != null) {
			// One ContentValues is reused for every row. Each put overwrites the same keys, so a
			// username put for an earlier row stays in place for the rows after it.
			values = new ContentValues();
			sqLiteDatabase.beginTransaction();
			try {
				
				for (int i = 0; i < rgb.getProductlist().size(); i++) {
					try{
						// A failure while reading the logged-in username is printed and ignored,
						// so the row is still inserted.
						if(MyApplication.getInstance().isLoginSuccess()){
							values.put(UESRNAME, MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUsername() + "");
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
					
					values.put(SHOP_ID,rgb.getProductlist().get(i).getId()+"");
					values.put(PRODUCT_NAME,rgb.getProductlist().get(i).getName()+"");
					values.put(PRODUCT_ID,rgb.getProductlist().get(i).getProductId()+"");
					values.put(PRODUCT_PRICE, rgb.getProductlist().get(i).getPrice()+"");
					values.put(PRODUCT_COUNT, rgb.getProductlist().get(i).getNum()+"");
					values.put(DATE, System.currentTimeMillis()+"");  //添加进货车的时间
					values.put(IMAGE_URL, rgb.getProductlist().get(i).getImage()+"");
					values.put(SHOP_DFFE, "");
					values.put(DOWNLOAD_GW_3, "");
					// insert reports a failed row as -1 instead of throwing; that value is not
					// checked, so the method still returns true.
					sqLiteDatabase.insert(GW_DOWNLOAD, _ID, values);
				}
				
				sqLiteDatabase.setTransactionSuccessful();
			} finally {
				sqLiteDatabase.endTransaction();
		    }
			Log.i(tag, "Have inserted data to TABLE = " + GW_DOWNLOAD);
			return true;
		} else {
			Log.i(tag, "There is no data was inserted.");
		}
		return false;
	}
	/**
	 * Adds one cart row for aProductBean under aCompanyBean's name and rebates. Before the insert,
	 * every existing row whose SHOP_ID equals the company's shop id gets a new DATE, and UESRNAME
	 * too when logged in, so that shop's rows move up together in queryListProductBean's
	 * newest-first order. Returns false on every path.
	 */
	public boolean addAProductBean(CompanyBean aCompanyBean,ProductBean aProductBean) {
		values = new ContentValues();
		
		sqLiteDatabase.beginTransaction();
		
		try {
			try{
				if(MyApplication.getInstance().isLoginSuccess()){
					values.put(UESRNAME, MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUsername() + "");
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			// A failed timestamp update is printed and skipped; the insert below still runs in the
			// same transaction.
			try{
				values.put(DATE, System.currentTimeMillis()+"");
				sqLiteDatabase.update(GW_DOWNLOAD, values, SHOP_ID+"=?", new String[] { String.valueOf(aCompanyBean.getShopId()) });
			}catch(Exception ex){
				ex.printStackTrace();
			}
			// values still holds UESRNAME and DATE from above, so they go into the new row as
			// well. SHOP_ID takes the product's getId(), not the company's shop id.
			values.put(SHOP_ID,aProductBean.getId()+"");
			values.put(SHOP_NAME,aCompanyBean.getName()+"");
			values.put(PRODUCT_NAME, aProductBean.getName()+"");
			values.put(PRODUCT_ID, aProductBean.getProductId()+"");
			values.put(PRODUCT_PRICE, aProductBean.getPrice()+"");
			values.put(PRODUCT_COUNT, aProductBean.getNum()+"");
			values.put(IMAGE_URL, aProductBean.getImage()+"");
			values.put(DATE, System.currentTimeMillis()+"");
			values.put(SHOP_AFFE, aCompanyBean.getAffe()+"");//推广返点
			values.put(SHOP_DFFE, aCompanyBean.getDffe()+"");//出货返点
			values.put(DOWNLOAD_GW_3, "");
			sqLiteDatabase.insert(GW_DOWNLOAD, _ID, values);
			
			sqLiteDatabase.setTransactionSuccessful();
		} finally {
			sqLiteDatabase.endTransaction();
		}
		
		return false;
	}
	/** 
	 * @param respCallback 
	 * @return 数据
	 * @throws SQLException 
	 */
	public RespGwcBean query(final RespCallback respCallback) throws SQLException {
		// Builds a RespGwcBean holding only the product id, count and shop id of each row; the
		// other selected columns are not read. An exception thrown by onFinished is caught as
		// well, so the callback can receive onFinished followed by onError.
		RespGwcBean rgb = new RespGwcBean();
		List<ProductBean> listProductBean;
		Set<CompanyBean> setCompanyBean;
		List<CompanyBean> listCompanyBean;
		CompanyBean aCompanyBean;
		ProductBean aProductBean;
		
		try {
			Cursor cursor = null;
			//查询结果
			cursor = sqLiteDatabase.query(
					GW_DOWNLOAD, 
					new String[]{_ID,UESRNAME,SHOP_ID,SHOP_NAME,PRODUCT_NAME,PRODUCT_ID,PRODUCT_PRICE,PRODUCT_COUNT,SHOP_AFFE,SHOP_DFFE,DOWNLOAD_GW_3,IMAGE_URL}, 
					null, 
					null, 
					null, 
					null, 
					null
				);
			
			int cursorNum = cursor.getCount();
			listCompanyBean = new ArrayList<CompanyBean>();
			listProductBean = new ArrayList<ProductBean>();
			// Whether rows with the same shop id collapse into one company depends on
			// CompanyBean's equals and hashCode. HashSet iteration gives listCompanyBean no fixed
			// order.
			setCompanyBean = new HashSet<CompanyBean>();
			for (int i = 0; i < cursorNum; i++) {
				cursor.moveToPosition(i);
				
				aProductBean = new ProductBean();
				aCompanyBean = new CompanyBean();
				
				aProductBean.setProductId((cursor.getString(cursor.getColumnIndexOrThrow(PRODUCT_ID))));
				aProductBean.setNum((cursor.getString(cursor.getColumnIndexOrThrow(PRODUCT_COUNT))));
				aCompanyBean.setShopId((cursor.getString(cursor.getColumnIndexOrThrow(SHOP_ID))));
				
				listProductBean.add(aProductBean);
				setCompanyBean.add(aCompanyBean);
			}
				
			for (Iterator<CompanyBean> iterator = setCompanyBean.iterator(); iterator.hasNext();) {
				CompanyBean companyBean = iterator.next();
				listCompanyBean.add(companyBean);
			}
			rgb.setCompanylist(listCompanyBean);
			rgb.setProductlist(listProductBean);
			cursor.close();
			respCallback.onFinished(rgb);
		} catch (Exception e) {
			respCallback.onError();
			Log.e(tag, "Error when query TABLE = " + GW_DOWNLOAD , e);
		}
		return rgb;
	}
	public List<MyPackgeBean> queryListProductBean(final RespCallback respCallback) throws SQLException {
		// Rows come newest first by DATE. Count and price are parsed from text: a row with "3" and
		// "2.5" becomes porductCount 3 and price 2.5. A row holding "null" or any other non-number
		// makes the parse throw, so onError is called and the returned list holds only the rows
		// read before it.
		List<MyPackgeBean> listMyPackgeBean = new ArrayList<MyPackgeBean>();
		MyPackgeBean aMyPackgeBean = null;
		Cursor cursor = null;
		try {
			//查询结果
			cursor = sqLiteDatabase.query(
					GW_DOWNLOAD, 
					new String[]{_ID,UESRNAME,SHOP_ID,SHOP_NAME,PRODUCT_NAME,PRODUCT_ID,PRODUCT_PRICE,DATE,PRODUCT_COUNT,SHOP_AFFE,SHOP_DFFE,DOWNLOAD_GW_3,IMAGE_URL},
					null, 
					null, 
					null, 
					null, 
					DATE + " desc"
				);
			
			int cursorNum = cursor.getCount();
			for (int i = 0; i < cursorNum; i++) {
				cursor.moveToPosition(i);
				aMyPackgeBean = new MyPackgeBean();
				
				aMyPackgeBean.setId(cursor.getString(cursor.getColumnIndexOrThrow(SHOP_ID)));
				aMyPackgeBean.setShopName(cursor.getString(cursor.getColumnIndexOrThrow(SHOP_NAME)));
				aMyPackgeBean.setProductId(cursor.getString(cursor.getColumnIndexOrThrow(PRODUCT_ID)));
				aMyPackgeBean.setPorductCount(Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(PRODUCT_COUNT))));
				aMyPackgeBean.setName(cursor.getString(cursor.getColumnIndexOrThrow(PRODUCT_NAME)));
				aMyPackgeBean.setPrice(Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow(PRODUCT_PRICE))));
				aMyPackgeBean.setImage(cursor.getString(cursor.getColumnIndexOrThrow(IMAGE_URL)));
				aMyPackgeBean.setShopAffe(cursor.getString(cursor.getColumnIndexOrThrow(SHOP_AFFE)));
				aMyPackgeBean.setShopDffe(cursor.getString(cursor.getColumnIndexOrThrow(SHOP_DFFE)));
				
				listMyPackgeBean.add(aMyPackgeBean);
			}
			respCallback.onFinished(listMyPackgeBean);
		} catch (Exception e) {
			respCallback.onError();
			Log.e(tag, "Error when query TABLE = " + GW_DOWNLOAD, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return listMyPackgeBean;
	}
	/**
	 * Statistical A Store All products subtotal in the shopping cart
	 * @param aCompanyBean 
	 * @param respCallback 
	 * @return . Returns the total amount and returns 0 if it is empty
	 * @throws SQLException 
	 */
	public double getTotalPriceInCart(CompanyBean aCompanyBean,final RespCallback respCallback) throws SQLException {
		// Adds count × unit price over the rows whose SHOP_ID equals the company's shop id. For
		// example, rows ("3", "2.5") and ("1", "4") give 7.5 + 4.0 = 11.5. On a parse failure
		// onError is called and the sum reached so far is returned.
		double mTotalPrice = 0;
		Cursor cursor = null;
		try {
			//查询结果
			cursor = sqLiteDatabase.query(
					GW_DOWNLOAD, 
					new String[]{_ID,UESRNAME,SHOP_ID,SHOP_NAME,PRODUCT_NAME,PRODUCT_ID,PRODUCT_PRICE,DATE,PRODUCT_COUNT,SHOP_AFFE,SHOP_DFFE,DOWNLOAD_GW_3,IMAGE_URL},
					SHOP_ID + "=?", 
					new String[]{aCompanyBean.getShopId()}, 
					null, 
					null,
					SHOP_ID
				);
			int cursorNum = cursor.getCount();
			int pCount = 0;
			double pPrice = 0;
			for (int i = 0; i < cursorNum; i++) {
				cursor.moveToPosition(i);
				pCount = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow(PRODUCT_COUNT)));//得到数量
				pPrice = Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow(PRODUCT_PRICE)));//得到单价
				mTotalPrice += pCount*pPrice;
			}
			respCallback.onFinished(mTotalPrice);
		} catch (Exception e) {
			respCallback.onError();
			Log.e(tag, "Error when getTotalPriceInCart, TABLE = " + GW_DOWNLOAD, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mTotalPrice;
	}
	/**
	 * Returns the stored PRODUCT_COUNT of the first row with this product id. The
	 * result is 0 when nothing matches or the lookup fails, so 0 also covers "not in cart".
	 */
	public int queryProductCount( ProductBean aProductBean) {
		try {
			// Scans the whole table in cursor order and stops at the first PRODUCT_ID match;
			// getInt leaves it to SQLite to convert the stored text count. A null product id
			// throws inside the try, which is logged and gives 0.
			Cursor cursor = sqLiteDatabase.query(GW_DOWNLOAD,
					new String[] { _ID, UESRNAME, SHOP_ID, SHOP_NAME, PRODUCT_NAME, PRODUCT_ID, PRODUCT_PRICE,
							PRODUCT_COUNT, SHOP_AFFE, SHOP_DFFE, DOWNLOAD_GW_3, IMAGE_URL }, 
					null, null, null, null,
					null);
			int cursorNum = cursor.getCount();
			int productCount = 0;
			for (int i = 0; i < cursorNum; i++) {
				cursor.moveToPosition(i);
				if (aProductBean.getProductId().equals(cursor.getString(cursor.getColumnIndexOrThrow(PRODUCT_ID)))) {
					productCount = cursor.getInt(cursor.getColumnIndexOrThrow(PRODUCT_COUNT));
					break;
				}
			}
			cursor.close();
			return productCount;
		} catch (Exception e) {
			Log.e(tag, "Error when query TABLE = " + GW_DOWNLOAD, e);
		}
		return 0;
	}
	/**
	 * Update product by ID
	 * @param aProductBean product
	 */
	public boolean updateByProductId(ProductBean aProductBean) {
		// Runs two updates. The first, inside a transaction, sets DATE on every row whose SHOP_ID
		// equals the product's getId(). The second, outside the transaction, sets count, price and
		// a new DATE on the rows matching the product's productId. Only the second update decides
		// the result.
		Log.i(tag, "updateById table data...");
		values = new ContentValues();

		sqLiteDatabase.beginTransaction();
		
		try {
			values.put(DATE, System.currentTimeMillis()+"");
			sqLiteDatabase.update(GW_DOWNLOAD, values, SHOP_ID+"=?", new String[] { String.valueOf(aProductBean.getId()) });
			sqLiteDatabase.setTransactionSuccessful();
		} finally {
			sqLiteDatabase.endTransaction();
		}
		
		// values still holds DATE from the first update; the put below replaces it with a new
		// time.
		values.put(PRODUCT_COUNT, aProductBean.getNum()+"");
		values.put(PRODUCT_PRICE, aProductBean.getPrice()+"");
		values.put(DATE, System.currentTimeMillis()+"");
		int result = sqLiteDatabase.update(GW_DOWNLOAD, values, PRODUCT_ID + "=?",
				new String[] { String.valueOf(aProductBean.getProductId()) });
		return result>0;
	}
	/**
	 * Update products by flag: 0 removes, 1 and 2 update price and count
	 * @param listBeans
	 * @return true if the last update changed a row
	 */
	public boolean updateProductList(List<ProductBean> listBeans) {
		Log.i(tag, "updateProductList table data...");
		
		// values is shared by all items, so a price or count put for one item stays in place for
		// later items that skip that put. Because getStock()+"" yields "null" for a null stock,
		// the stock check only skips an empty string, and a null stock is stored as the text
		// "null".
		values = new ContentValues();
		int result = 0;
		sqLiteDatabase.beginTransaction();
		
		try {
			
			if(listBeans!=null && listBeans.size()>0){
				for(ProductBean productBean : listBeans){
					// productId is copied from id because deleteByProductId matches on productId.
					// The delete runs on the same database inside this transaction and does not
					// change result.
					if("0".equals(productBean.getFlag())){//下架
						productBean.setProductId(productBean.getId());
						deleteByProductId(productBean);
					}else if("1".equals(productBean.getFlag())){//商品信息更新
						if(productBean.getPrice()!=null && !TextUtils.isEmpty(productBean.getPrice()+"")){
							values.put(PRODUCT_PRICE, productBean.getPrice()+"");
						}
						if(!TextUtils.isEmpty(productBean.getStock()+"")){
							values.put(PRODUCT_COUNT, productBean.getStock()+"");
						}
						// If neither put has run yet, values is empty and SQLiteDatabase.update
						// throws IllegalArgumentException, which rolls back every change made in
						// this call.
						result = sqLiteDatabase.update(GW_DOWNLOAD, values, PRODUCT_ID + "=?", new String[] { String.valueOf(productBean.getId()) });
					}else if("2".equals(productBean.getFlag())){//修改当前商品数量为0的情况
						if("0".equals(productBean.getStock())){//当商品数量为0时，进行删除操作
							productBean.setProductId(productBean.getId());
							deleteByProductId(productBean);
						}else{
							if(productBean.getPrice()!=null && !TextUtils.isEmpty(productBean.getPrice()+"")){
								values.put(PRODUCT_PRICE, productBean.getPrice()+"");
							}
							if(!TextUtils.isEmpty(productBean.getStock()+"")){
								values.put(PRODUCT_COUNT, productBean.getStock()+"");
							}
							result = sqLiteDatabase.update(GW_DOWNLOAD, values, PRODUCT_ID + "=?", new String[] { String.valueOf(productBean.getId()) });
						}
					}
				}
			}
			sqLiteDatabase.setTransactionSuccessful();
		} finally {
			sqLiteDatabase.endTransaction();
		}
		
		// Only the last update counts. For example, a first item that updates one row followed by
		// one that matches none gives false.
		return result>0;
	}
	/**
	 * Update the shop rebates of the logged-in company
	 * @param loginResult
	 * @return true if a row was updated
	 */
	public boolean updateShopAffeDffe(LoginResult loginResult) {
		// Only a result with a non-empty company id and status "2" is applied, to the rows whose
		// SHOP_ID equals that company id. If both affe and dffe are empty, values has no columns,
		// update throws IllegalArgumentException, and the exception leaves the method after
		// endTransaction rolls back.
		Log.i(tag, "updateShopAffeDffe table data...");

		values = new ContentValues();
		int result = 0;
		sqLiteDatabase.beginTransaction();

		try {

			if(loginResult!=null && !TextUtils.isEmpty(loginResult.getCompanyId()) && "2".equals(loginResult.getStatus())){
				if(!TextUtils.isEmpty(loginResult.getAffe())){
					values.put(SHOP_AFFE, loginResult.getAffe());
				}
				if(!TextUtils.isEmpty(loginResult.getDffe())){
					values.put(SHOP_DFFE, loginResult.getDffe());
				}
				result = sqLiteDatabase.update(GW_DOWNLOAD, values, SHOP_ID + "=?", new String[] { loginResult.getCompanyId() });
			}
			sqLiteDatabase.setTransactionSuccessful();
		} finally {
			sqLiteDatabase.endTransaction();
		}

		return result>0;
	}
	/**
	 * Delete all products of one shop
	 * 
	 * @param shopId shop id
	 */
	public boolean deleteProductListByShopId(final String shopId) {
		// Returns true when at least one row matched. Rows added by insert or addAProductBean
		// carry the product's getId() in SHOP_ID, so this method matches on that stored value.
		int isDelete = sqLiteDatabase.delete(GW_DOWNLOAD,
				SHOP_ID + "=?",
				new String[] { shopId });
		Log.i(tag, "Delete one row data in " + GW_DOWNLOAD + "DOWNLOAD_ID = " + shopId);
		if (isDelete > 0) {
			return true;
		}
		return false;
	}
	/**
	 * Delet onetable data
	 * 
	 * @param aProductBean product id
	 */
	public boolean deleteByProductId(ProductBean aProductBean) {
		// A null or empty productId deletes nothing and returns false. Otherwise every row with
		// that PRODUCT_ID is removed, not just one.
		if (!TextUtils.isEmpty(aProductBean.getProductId())) {
			int isDelete = sqLiteDatabase.delete(GW_DOWNLOAD,
					PRODUCT_ID + "=?",
					new String[] { aProductBean.getProductId() });
			Log.i(tag, "Delete one row data in " + GW_DOWNLOAD + "DOWNLOAD_ID = " + aProductBean.getProductId()
					+ "  is success? " + isDelete);
			if (isDelete > 0) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Delet aproducts
	 * 
	 * @param listProductBeans products
	 */
	public void deleteProducts(List<ProductBean> listProductBeans) {
		// Entries with an empty productId are skipped. Any exception is printed and swallowed, and
		// because setTransactionSuccessful was never reached, endTransaction then rolls back every
		// delete made in this call.
		if(listProductBeans!=null){
			int productSize = listProductBeans.size();
			if(productSize>0){
				sqLiteDatabase.beginTransaction();
				try{
					for(int i=0;i<productSize;i++){
						if (!TextUtils.isEmpty(listProductBeans.get(i).getProductId())) {
							sqLiteDatabase.delete(GW_DOWNLOAD,
									PRODUCT_ID + "=?",
									new String[] { listProductBeans.get(i).getProductId() });
							Log.i(tag, "Delete one row data in " + GW_DOWNLOAD + "DOWNLOAD_ID = " + listProductBeans.get(i).getProductId());
						}
					}
					sqLiteDatabase.setTransactionSuccessful();
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					sqLiteDatabase.endTransaction();
				}
			}
		}
	}

	public boolean deleteAll() {
		// Empties the cart table; returns false when the table was already empty.
		int isDelete = sqLiteDatabase.delete(GW_DOWNLOAD, null, null);
		Log.i(tag, "Delete all data in " + GW_DOWNLOAD);
		if (isDelete > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Inserts one search-history row, writing HISTORY_1 to HISTORY_3 as empty strings. Returns
	 * false on every path.
	 */
	public boolean addHistoryAddress(HistoryAddressBean historyAddressBean) {
		
		values = new ContentValues();
		
		sqLiteDatabase.beginTransaction();
		
		try {
			// The logged-in username put here is replaced by historyAddressBean's username a few
			// lines below, so only the bean's value is stored; a null bean username becomes the
			// text "null".
			try{
				if(MyApplication.getInstance().isLoginSuccess()){
					values.put(S_UESRNAME, MyApplication.getInstance().getCacheBean().getLoginResult().getMemberResult().getUsername() + "");
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			// S_DATE 为调用方给的毫秒时间：按它倒序排列，也按它删除一条
			values.put(S_DATE, historyAddressBean.getDate() + "");
			values.put(S_UESRNAME,historyAddressBean.getUesrname() + "");
			values.put(S_CITY, historyAddressBean.getCity() + "");
			values.put(S_SEARCHKEY, historyAddressBean.getSearchkey() + "");
			values.put(S_LONGITUDE, historyAddressBean.getLongitude()+"");
			values.put(S_LATITUDE, historyAddressBean.getLatitude()+"");
			values.put(HISTORY_1, "");
			values.put(HISTORY_2, "");
			values.put(HISTORY_3, "");
			sqLiteDatabase.insert(SEARCH_HISTORY, S_ID, values);
			
			sqLiteDatabase.setTransactionSuccessful();
		} finally {
			sqLiteDatabase.endTransaction();
		}
		
		return false;
	}
	
	public List<HistoryAddressBean> queryListAddressBean(final RespCallback respCallback) throws SQLException {
		// Returns entries ordered by S_DATE descending; S_ID and the HISTORY columns are selected
		// but not copied into the beans. On an exception onError is called and the list read so
		// far is returned.
		List<HistoryAddressBean> listAddressBean = new ArrayList<HistoryAddressBean>();
		HistoryAddressBean addressBean = null;
		try {
			Cursor cursor = null;
			//查询结果
			cursor = sqLiteDatabase.query(
					SEARCH_HISTORY, 
					new String[]{S_ID,S_UESRNAME,S_DATE,S_CITY,S_SEARCHKEY,S_LONGITUDE,S_LATITUDE,HISTORY_1,HISTORY_2,HISTORY_3},
					null, 
					null, 
					null, 
					null, 
					S_DATE + " desc"
				);
			
			int cursorNum = cursor.getCount();
			for (int i = 0; i < cursorNum; i++) {
				cursor.moveToPosition(i);
				addressBean = new HistoryAddressBean();
				
				addressBean.setUesrname(cursor.getString(cursor.getColumnIndexOrThrow(S_UESRNAME)));
				addressBean.setDate(cursor.getString(cursor.getColumnIndexOrThrow(S_DATE)));
				addressBean.setCity(cursor.getString(cursor.getColumnIndexOrThrow(S_CITY)));
				addressBean.setSearchkey(cursor.getString(cursor.getColumnIndexOrThrow(S_SEARCHKEY)));
				addressBean.setLatitude(cursor.getString(cursor.getColumnIndexOrThrow(S_LATITUDE)));
				addressBean.setLongitude(cursor.getString(cursor.getColumnIndexOrThrow(S_LONGITUDE)));
				
				listAddressBean.add(addressBean);
			}
			cursor.close();
			respCallback.onFinished(listAddressBean);
		} catch (Exception e) {
			respCallback.onError();
			Log.e(tag, "Error when query TABLE = " + SEARCH_HISTORY, e);
		}
		return listAddressBean;
	}
	/**
	 * Delet onetable data
	 * 
	 * @param addressBean history entry, matched by date
	 */
	public boolean deleteAHistoryAddress(HistoryAddressBean addressBean) {
		// Matches on S_DATE alone, so every entry stored with the same date text is removed
		// together.
		if (!TextUtils.isEmpty(addressBean.getDate())) {
			int isDelete = sqLiteDatabase.delete(SEARCH_HISTORY,
					S_DATE + "=?",
					new String[] { addressBean.getDate() });
			Log.i(tag, "Delete one row data in " + SEARCH_HISTORY + "S_DATE = " + addressBean.getDate());
			if (isDelete > 0) {
				return true;
			}
		}
		return false;
	}
	public boolean deleteAllHistoryAddress() {
		// Returns false when there was no history to delete.
		int isDelete = sqLiteDatabase.delete(SEARCH_HISTORY, null, null);
		Log.i(tag, "Delete all data in " + SEARCH_HISTORY);
		if (isDelete > 0) {
			return true;
		}
		return false;
	}
	/**
	 * Returns true when no stored entry has exactly the same search key, compared case-sensitively
	 * with String.equals, and false at the first match. For example, stored keys "park" and "mall"
	 * checked against "Park" give true. Any exception, such as a null search key, is logged and
	 * also gives true.
	 */
	public boolean queryAddress( HistoryAddressBean addressBean) {
		Cursor cursor = null;
		try {
			cursor = sqLiteDatabase.query(
					SEARCH_HISTORY, 
					new String[]{S_ID,S_UESRNAME,S_DATE,S_CITY,S_SEARCHKEY,S_LONGITUDE,S_LATITUDE,HISTORY_1,HISTORY_2,HISTORY_3},
					null,
					null,
					null, 
					null,
					null
				);
			int cursorNum = cursor.getCount();
			boolean flag = true;
			for (int i = 0; i < cursorNum; i++) {
				cursor.moveToPosition(i);
				if (addressBean.getSearchkey().equals(cursor.getString(cursor.getColumnIndexOrThrow(S_SEARCHKEY)))) {
					flag = false;
					break;
				}
			}
			return flag;
		} catch (Exception e) {
			Log.e(tag, "Error when query TABLE = " + SEARCH_HISTORY, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return true;
	}

}
