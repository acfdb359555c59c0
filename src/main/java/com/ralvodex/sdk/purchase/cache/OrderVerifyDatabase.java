/*
 * Keeps a local SQLite record of Google Play purchases awaiting server verification, in the
 * verorder_table that PurchaseDbHelper creates. One shared instance reference-counts a single
 * writable database. Each query or write calls openDatabase, does its work, then calls
 * closeDatabase, and the connection is closed only when the count returns to zero. Orders are
 * inserted with verify status 0 and moved to status 1 by updateVerifyStatus, and the oldest
 * status-0 row can be fetched. Each row also stores the whole purchase as a JSON string built by
 * toJson, and getInstance must first be called with a non-null Context so the helper is set.
 */
package com.ralvodex.sdk.purchase.cache;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvodex.sdk.purchase.GooglePurchase;
import com.ralvodex.sdk.purchase.util.Logger2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderVerifyDatabase {

    /**
     * Static and reassigned on every getInstance call with a non-null context;
     * PurchaseDbHelper.getInstance returns its single holder instance, so repeated calls keep the
     * same helper.
     */
    private static SQLiteOpenHelper dbHelper;
    /**
     * Number of current openDatabase holders: reaching 1 on open fetches the writable database,
     * and reaching 0 on close closes it.
     */
    private AtomicInteger openCount = new AtomicInteger();

    /**
     * Connection shared by all callers; it is usable only while openCount is above zero, because
     * closeDatabase closes it when the count drops to zero.
     */
    public SQLiteDatabase database;

    /**
     * Holder idiom: the JVM builds the instance once, on first access to InstanceHolder, without
     * explicit locking.
     */
    static class InstanceHolder {
        private static final OrderVerifyDatabase instance = new OrderVerifyDatabase();
    }

    /**
     * A null context skips the helper assignment, so such a call works only after an earlier call
     * has supplied a context.
     */
    public static OrderVerifyDatabase getInstance(Context context) {
        if (context != null) {
            dbHelper = PurchaseDbHelper.getInstance(context);
        }
        return InstanceHolder.instance;
    }

    private OrderVerifyDatabase() {

    }

    /**
     * Serializes the purchase into the string stored in the __purchase column. With org.json,
     * putting a null value removes the key, so null getters leave their keys out. If a put throws
     * JSONException, the keys added before it are still returned.
     */
    private String toJson(GooglePurchase googlePurchase){
        JSONObject purchase = new JSONObject();

            try {
                purchase.put("ProductId",googlePurchase.getProductId());
                purchase.put("PurchaseState",googlePurchase.getPurchaseState());
                purchase.put("PurchaseTime",googlePurchase.getPurchaseTime());
                purchase.put("PurchaseToken",googlePurchase.getPurchaseToken());
                purchase.put("PurchaseType",googlePurchase.getPurchaseType()); //内购
                purchase.put("OrderId",googlePurchase.getOrderId());
                purchase.put("ExpiryTimeMillis",googlePurchase.getExpiryTimeMillis()); //订阅的物品到期时间
                purchase.put("SubPaymentState",googlePurchase.getSubPaymentState()); //支付状态
                purchase.put("ServerTimeMillis",googlePurchase.getServerTimeMillis());
                purchase.put("StartTimeMillis",googlePurchase.getStartTimeMillis());
                purchase.put("PriceCurrencyCode",googlePurchase.getPriceCurrencyCode());
                purchase.put("Price",googlePurchase.getPrice());
                purchase.put("ConsumptionState",googlePurchase.getConsumptionState());
                purchase.put("State",googlePurchase.getState());
                purchase.put("BillingResponse",googlePurchase.getBillingResponse());
                purchase.put("SkuType",googlePurchase.getSkuType());//商品类型 "inapp" "subs"
                purchase.put("PackageName",googlePurchase.getPackageName());
                purchase.put("LocalTime",googlePurchase.getLocalTime());
                purchase.put("Notes",googlePurchase.getNotes());
                purchase.put("PriceAmountMicros",googlePurchase.getPriceAmountMicros());
                purchase.put("RequestToken",googlePurchase.getRequestToken());
                purchase.put("ResultTime",googlePurchase.getResultTime());
                purchase.put("AutoRenewing",googlePurchase.isAutoRenewing());
                purchase.put("MmpCondition",googlePurchase.getMmpCondition());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return purchase.toString();
    }

    private void  logDebug(String s){
        Logger2.debug("SDK_YiFans_DBAdapter",s);
    }
    private void logError(String s){
        Logger2.error("SDK_YiFans_DBAdapter",s);
    }
    /**
     * Builds a short label for listOrders from ProductId followed by PriceAmountMicros. It returns
     * null if the JSON cannot be parsed or lacks ProductId, and only the id if PriceAmountMicros
     * is missing.
     */
    private String describeOrder(String orderJson){
            logDebug(orderJson);
            String desc = null;
            try {
                JSONObject jsonObject = new JSONObject(orderJson);
                desc = jsonObject.getString("ProductId");
                desc = desc + " 当前单位：" + jsonObject.getString("PriceAmountMicros");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return desc;
    }

    /**
     * Each call must match exactly one earlier openDatabase, and the decrement to zero closes the
     * shared connection. Being synchronized with openDatabase keeps a close from interleaving with
     * an open, and any exception here is swallowed.
     */
    public synchronized void closeDatabase() {
        try {
            if(openCount.decrementAndGet()==0){
                database.close();
                logDebug("真的进行了 close");
            }else{
                logDebug("atomicInteger!=0 close 没有处理");
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Returns true when at least one row has this __orderid, bound as a query parameter. A null
     * orderid becomes the text "null" through String.valueOf, and any exception during the open or
     * the query yields false.
     */
    @SuppressLint("Range")
    public boolean hasOrder(String orderid ) {
        logDebug("查询本地数据库是否存在订单-开始");
        try {
            SQLiteDatabase database = openDatabase();
            String whereClause = "__orderid=?";
            logDebug("selectOneStartPucrchase whereClause:"+whereClause);
            Cursor cursor = database.query(
                    "verorder_table",
                    new String[]{
                            "__orderid",
                    },
                    whereClause, // The columns for the WHERE clause
                    new String[]{String.valueOf(orderid)}, // The values for the WHERE clause
                    null, // don't group the rows
                    null, // don't filter by row groups
                    null
            );
            boolean hasOrder = false;
            if(cursor!=null&&cursor.getCount() > 0){
                while (cursor.moveToNext()) {
                    String orderId = cursor.getString(cursor.getColumnIndex("__orderid"));
                    logDebug("查询本地数据库存在订单 orderid:"+orderId );
                    hasOrder = true;
                }
            }else {
                hasOrder = false;
            }
            if(cursor!=null){
                try {
                    cursor.close();
                } catch (Exception e) {
                    logDebug("cursor.close error:"+e.getLocalizedMessage());
                }
            }
            // Runs only after the cursor is released, balancing the openDatabase call above.
            closeDatabase();
            logDebug("查询本地数据库是否存在订单-结束");
            return hasOrder;
        } catch (Exception e) {
            logDebug("select error:"+e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * Adds a row with __ver_status 0 and the given creation time, which findEarliestFailedOrder
     * sorts on and listOrders formats as milliseconds. No duplicate check is made and __orderid
     * has no unique constraint, so inserting one order twice leaves two rows; hasOrder can be used
     * first. It returns false only when an exception is thrown.
     */
    public boolean insertOrder(String orderId, long create_time, GooglePurchase googlePurchase) {
        logDebug("插入一条待验证订单-开始");
        try {
            SQLiteDatabase database = openDatabase();
            String purchasetoken = googlePurchase.getPurchaseToken();
            String purchase = toJson(googlePurchase);
            int state = googlePurchase.getState();
            int purchaseState = googlePurchase.getPurchaseState();

            logDebug("saveVerifyData insert orderid:"+orderId+" create_time:"+create_time+" state:"+state+" purchaseState:"+purchaseState+"purchase:"+purchase);
            ContentValues initialValues = new ContentValues();
            initialValues.put("__creattime", create_time);
            initialValues.put("__orderid", orderId);
            initialValues.put("__purchasetoken", purchasetoken);
            initialValues.put("__ver_status", 0);//验证状态
            initialValues.put("__state", state);// 验证结果
            initialValues.put("__skutype", googlePurchase.getSkuType()); //inapp subs
            initialValues.put("__purchaseState", purchaseState);// 内购状态
            initialValues.put("__purchase", purchase);
            database.insert("verorder_table", null, initialValues);
            closeDatabase();
            logDebug("插入一条待验证订单-完成");
            return true;
        } catch (Exception e) {
            logError("saveVerifyData insert error:" + e.getMessage());
            return false;
        }
    }

    /**
     * Marks every row with this order id as verified (__ver_status 1) and refreshes its token,
     * state, purchase state and JSON, while __creattime and __skutype stay as inserted. The count
     * of updated rows is not consulted, so true is also returned for an order id with no row.
     */
    public boolean updateVerifyStatus(String orderId, GooglePurchase googlePurchase) {
        logDebug("更新订单验证状态-开始");
        try {
            String purchasetoken = googlePurchase.getPurchaseToken();
            String purchase = toJson(googlePurchase);
            int state  = googlePurchase.getState();
            int purchaseState = googlePurchase.getPurchaseState();
            logDebug("updateVerStatus orderid:"+orderId+" state:"+state+" purchaseState:"+purchaseState+"purchase:"+purchase);
            SQLiteDatabase database = openDatabase();
            ContentValues initialValues = new ContentValues();
            initialValues.put("__ver_status", 1);
            initialValues.put("__state", state);
            initialValues.put("__purchasetoken", purchasetoken);
            initialValues.put("__purchaseState", purchaseState);
            initialValues.put("__purchase", purchase);
            String filer = "__orderid=?";
            logDebug("updateVerStatus whereClause:" + filer);
            database.update("verorder_table", initialValues, filer, new String[]{String.valueOf(orderId)});
            closeDatabase();
            logDebug("更新订单验证状态-结束");
            return true;
        } catch (Exception e) {
            logError("updateVerStatus error:" + e.getMessage());
            return false;
        }
    }

    /**
     * Turns a millisecond timestamp string into "yyyy-MM-dd HH:mm:ss" in the default time zone;
     * for example "0" gives "1970-01-01 00:00:00" under UTC. A non-numeric string throws
     * NumberFormatException to the caller. The parse-and-reformat step gives back the same text,
     * and null comes back only if that parse fails.
     */
    public static String   formatTime(String str){
        Long aLong = Long.parseLong(str);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String format = simpleDateFormat.format(aLong);
        try {
            Date parse = simpleDateFormat.parse(format);
            String format1 = simpleDateFormat.format(parse);
            return format1;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The first caller (count 1) obtains the writable database from the helper. Later callers
     * reuse that object until closeDatabase brings the count back to zero.
     */
    public synchronized SQLiteDatabase openDatabase() {
        if(openCount.incrementAndGet()==1){
            database = dbHelper.getWritableDatabase();
            logDebug("atomicInteger==1 获取写入对象");
        }else {
            logDebug("atomicInteger！=1 直接返回对象");
        }

        return database;
    }

    /**
     * 列出本地数据库中的所有订单
     */
    @SuppressLint("Range")
    public ArrayList<String> listOrders() {
        // Collects one readable line per row, in whatever order SQLite returns them since no
        // ordering is given. An empty list means there are no rows or the query failed.
        ArrayList<String> arrayList = new ArrayList<>();
        try {
                Cursor cursor = openDatabase().query(
                        "verorder_table",
                        null,
                        null, // The columns for the WHERE clause
                        null, // The values for the WHERE clause
                        null, // don't group the rows
                        null, // don't filter by row groups
                        null
                );
            if(cursor!=null&&cursor.getCount() > 0){
                while (cursor.moveToNext()) {
                    int  id = cursor.getInt(cursor.getColumnIndex("__id"));
                    int verStatus = cursor.getInt(cursor.getColumnIndex("__ver_status"));
                    int state = cursor.getInt(cursor.getColumnIndex("__state"));
                    int purchaseState = cursor.getInt(cursor.getColumnIndex("__purchaseState"));
                    String orderid = cursor.getString(cursor.getColumnIndex("__orderid"));
                    String purchase = cursor.getString(cursor.getColumnIndex("__purchase"));
                    // __creattime is an INTEGER column read here as text, and formatTime parses it
                    // back to a long. A value that fails to parse jumps to the outer catch, and
                    // the lines built so far are returned.
                    String creattime = cursor.getString(cursor.getColumnIndex("__creattime"));
                    String skutype = cursor.getString(cursor.getColumnIndex("__skutype"));
                    String desc = "";
                    if(purchase != null){
                        desc = describeOrder(purchase);
                    }
                    String log = "编号:"+id +"创建时间："+formatTime(creattime)+" sku:"+desc+" 订单:"+orderid +" 类型:"+skutype+" 验证状态 1【已验证】："+verStatus +" 验证结果："+state +" 内购结果："+purchaseState;
                    logDebug(log);
                    arrayList.add(log);
                }
            }

            if(cursor!=null){
                try {
                    cursor.close();
                } catch (Exception e) {
                    logDebug("cursor.close error:"+e.getLocalizedMessage());
                }
            }
            closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            logDebug("select error:"+e.getLocalizedMessage());
        }
        return arrayList;
    }

    /**
     * Picks the single oldest row still at __ver_status 0, meaning inserted but never passed to
     * updateVerifyStatus, using __creattime ascending with a limit of 1. It returns a JSONObject
     * holding __creattime as text, __orderid and the __purchase JSON string, or null when no such
     * row exists or the query fails.
     */
    @SuppressLint("Range")
    public JSONObject findEarliestFailedOrder() {
        logDebug("查询最早验证失败订单-开始");
        try {
            SQLiteDatabase database = openDatabase();
            // The text literal '0' is compared with an INTEGER-affinity column, so SQLite converts
            // it to the number 0 and it matches rows inserted with status 0.
            String whereClause = "__ver_status='0'";
            logDebug("selectOneStartPucrchase whereClause:"+whereClause);
            String orderBy = "__creattime asc";
            logDebug("selectOneStartPucrchase orderBy:"+orderBy);
            Cursor cursor = database.query(
                    "verorder_table",
                    new String[]{
                            "__orderid",
                            "__purchase",
                            "__creattime"
                    },
                    whereClause, // The columns for the WHERE clause
                    null, // The values for the WHERE clause
                    null, // don't group the rows
                    null, // don't filter by row groups
                    orderBy,
                    String.valueOf(1)
            );
            JSONObject jsonObject = null;
            if(cursor!=null&&cursor.getCount() > 0){
                // Because of the limit of 1, this loop runs at most once.
                while (cursor.moveToNext()) {
                    String orderid = cursor.getString(cursor.getColumnIndex("__orderid"));
                    String purchase =  cursor.getString(cursor.getColumnIndex("__purchase"));
                    String creattime =  cursor.getString(cursor.getColumnIndex("__creattime"));
                    try {
                        jsonObject = new JSONObject();
                        jsonObject.putOpt("__creattime",creattime);
                        jsonObject.putOpt("__orderid",orderid);
                        jsonObject.putOpt("__purchase",purchase);
                        logDebug("当前查询最早验证失败订单,创建时间："+creattime +" 订单id:"+orderid+" 谷歌信息："+purchase);
                        logDebug("当前查询最早验证失败订单 json:"+jsonObject.toString());
                    } catch (Exception ie) {
                        logDebug("cursor error:"+ie.getLocalizedMessage());
                    }
                }
            }
            if(cursor!=null){
                try {
                    cursor.close();
                } catch (Exception e) {
                    logDebug("cursor.close error:"+e.getLocalizedMessage());
                }
            }
            closeDatabase();
            logDebug("查询最早验证失败订单-结束");
            return jsonObject;
        } catch (Exception e) {
            logDebug("select error:"+e.getLocalizedMessage());
        }
        return null;
    }
}
