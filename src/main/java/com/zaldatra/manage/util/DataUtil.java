/*
 * Issues the app's server requests and parses their replies. The request methods pack their
 * arguments into a parameter map, pick an endpoint from a string resource, and hand it to getData
 * or uploadFile. Those run the HTTP call on a new background thread and post the ResultInfoBean to
 * the caller's Handler through sendResult, which first marks the AppContext offline and broadcasts
 * a re-login request for codes 400 and 10001. Login and the full product list are chains of nested
 * Handlers, where each result starts the next request on the caller's Looper thread. The static
 * parse methods turn the JSON value strings of those results into beans with Gson or org.json, and
 * a few helpers compute order totals, map reverse-geocode results or prime the WebView cookie
 * store.
 */
package com.zaldatra.manage.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaldatra.manage.AppContext;
import com.zaldatra.manage.R;
import com.zaldatra.manage.bean.ArticleInfoBean;
import com.zaldatra.manage.bean.BusinessInfoBean;
import com.zaldatra.manage.bean.ClerkInfoBean;
import com.zaldatra.manage.bean.CustomInfoBean;
import com.zaldatra.manage.bean.CustomSetInfoBean;
import com.zaldatra.manage.bean.GiftInfoBean;
import com.zaldatra.manage.bean.LocationPointInfoBean;
import com.zaldatra.manage.bean.LoginResultInfoBean;
import com.zaldatra.manage.bean.OrderGetResultInfoBean;
import com.zaldatra.manage.bean.OrderInfoBean;
import com.zaldatra.manage.bean.OrderItemBean;
import com.zaldatra.manage.bean.OrderPaymentInfoBean;
import com.zaldatra.manage.bean.ProductInfoBean;
import com.zaldatra.manage.bean.ReservationInfoBean;
import com.zaldatra.manage.bean.ReserveGetResultInfoBean;
import com.zaldatra.manage.bean.ResultInfoBean;
import com.zaldatra.manage.bean.SearchStoresResultBean;
import com.zaldatra.manage.bean.ServerLocationInfoBean;
import com.zaldatra.manage.bean.StoreAccountInfoBean;
import com.zaldatra.manage.bean.TakeoutInfoBean;
import com.zaldatra.manage.bean.UserInfoBean;
import com.zaldatra.manage.bean.WithdrawRecordBean;
import com.zaldatra.manage.db.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * DataUtil.java
 *
 * 作用: 网络数据的加载与解析工具类
 *
 */
public class DataUtil {

    /**
     * 获取数据
     *
     * @param ac
     * @param url
     */
    private static void getData(final AppContext ac, final Handler handler,
                                final String url, final String requestMethod,
                                final Map<String, Object> parameters) {

        // Each call starts its own thread with no pooling, so concurrent requests run in parallel
        // and their results may reach the handler in any order. Nothing here cancels a request
        // once it has started.
        new Thread() {
            public void run() {
                ResultInfoBean resultInfo;
                // Only the exact lowercase string "post" selects doPost. A null method, "get" or
                // any other spelling such as "POST" falls back to doGet, and a null parameter map
                // is passed through unchanged either way.
                if (requestMethod != null && requestMethod.equals("post")) {
                    resultInfo = MyHttpClient.doPost(ac, url, parameters);
                } else {
                    resultInfo = MyHttpClient.doGet(ac, url, parameters);
                }
                // This still runs on the worker thread; the target handler's Looper decides which
                // thread finally sees the result.
                sendResult(ac, handler, resultInfo);
            }
        }.start();
    }

    /**
     * 上传文件
     *
     * @param ac
     * @param handler
     * @param url
     * @param filePath
     */
    private static void uploadFile(final AppContext ac, final Handler handler,
                                   final String url, final String filePath) {

        // Uses the same threading as getData, but sends the file at filePath through
        // MyHttpClient.uploadFile. The result passes through the same sendResult code handling, so
        // an upload timeout also triggers the auto-login broadcast.
        new Thread() {
            public void run() {
                ResultInfoBean result = MyHttpClient.uploadFile(ac, url, filePath);
                sendResult(ac, handler, result);
            }
        }.start();
    }

    /**
     * Applies the session side effects for special result codes, then posts the result to handler
     * as msg.obj with the default what of 0. Every code, including 400 and 10001, still reaches
     * the caller, so each caller has to inspect the result itself.
     */
    private static void sendResult(final AppContext ac,
                                   final Handler handler, ResultInfoBean result) {

        // Codes other than 400 and 10001 pass through untouched. For 400 the caller receives the
        // bean with its message replaced by the timeout text; for 10001 the message is left as it
        // arrived.
        switch (result.getCode()) {
            case 400:
                // 连接超时,标记离线并自动重新登录
                ac.setOnline(false);
                result.setMessage("连接服务器超时,请稍候");
                UIHelper.sendAutoLoginBroad(ac);
                break;
            case 10001:
                // token被强迫过期,登录信息重复
                ac.setOnline(false);
                UIHelper.sendReLoginBroad(ac);
                break;
        }
        // obtainMessage binds the message to handler, so sendToTarget enqueues it on that
        // handler's Looper thread. setOnline and the broadcasts above have already run on this
        // worker thread by the time the caller sees the message.
        Message msg = handler.obtainMessage();
        msg.obj = result;
        msg.sendToTarget();
    }

    /**
     * Reads the envelope fields from a raw response body. For
     * {"code":200,"value":"v","message":"ok"} all three fields are set; for
     * {"code":500,"message":"x"} value is never read. Malformed input is not thrown to the caller:
     * the bean comes back with whatever was set before the exception, for example only the code
     * when "message" is missing, or nothing at all when the text is not JSON.
     */
    public static ResultInfoBean parseResultInfo(String jsonResult) {
        ResultInfoBean res = new ResultInfoBean();
        try {
            JSONObject obj = new JSONObject(jsonResult);
            res.setCode(obj.getInt("code"));
            if (res.getCode() == 200) {
                // Only success responses must carry "value"; a 200 response without it throws
                // here, which also skips reading the message below.
                res.setValue(obj.getString("value"));
            }
            res.setMessage(obj.getString("message"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return res;
    }

    // 登陆验证步骤(走不同的服务器地址)
    public static void verifyLogin(final AppContext ac, final Handler handler,
                                   final String bizId, final String username, final String password) {
        // 1 从数据库中提取服务器地址
        // 2 没有就从默认服务器获取
        // 3 根据步骤2获取的服务器登录
        // 4 登录失败,服务器地址可能已更新:重复步骤2,3
        DBHelper dbHelper = new DBHelper(ac);
        // The cached server address is looked up by business id before any network call. The
        // helper is closed right away because this single read is all that is needed from it.
        final ServerLocationInfoBean serverInfo = dbHelper.getBizServerInfo(bizId);
        dbHelper.close();
        // Created with the default constructor, so it binds to the calling thread's Looper.
        // verifyLogin must therefore be called on a thread that has one, and the callbacks below
        // run on that same thread.
        Handler loginServerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A failure against the cached server triggers exactly one fresh server lookup and
                // login. The handler used for that second attempt forwards its result whatever it
                // is, so the chain cannot loop.
                ResultInfoBean resultInfo = (ResultInfoBean) msg.obj;
                if (resultInfo.isSuccess()) {// 登录成功则转发结果,否则一切重来
                    Message message = Message.obtain();
                    // The incoming message is still being dispatched and cannot be enqueued again,
                    // so its fields (what, obj and the rest) are copied into a fresh message for
                    // the outer handler.
                    message.copyFrom(msg);
                    handler.sendMessage(message);
                } else {
                    // 4 登录失败,服务器地址可能已更新:重复步骤2
                    loginWithServerInfoUpdate(ac, handler, bizId, username, password);
                }
            }
        };
        // The cached address is installed in the AppContext before loginServer builds its request,
        // the same order the update path keeps.
        if (serverInfo != null) {
            // 3 查询到说明以前已经登录过和获取过地址信息,直接根据步骤2获取的服务器登录
            ac.setServerInfo(serverInfo);
            loginServer(ac, loginServerHandler, bizId, username, password);
        } else {
            // With no cached address the outer handler is passed straight in, since this path has
            // no earlier attempt to fall back from.
            loginWithServerInfoUpdate(ac, handler, bizId, username, password);
        }

    }

    /**
     * Second half of the login chain. It requests the server location, stores it in memory and in
     * the database tagged with bizId, then logs in against it. A failed lookup is forwarded to
     * handler unchanged, and a successful one is always followed by exactly one login attempt
     * whose result is forwarded as is.
     */
    private static void loginWithServerInfoUpdate(final AppContext ac,
                                                  final Handler handler, final String bizId, final String username,
                                                  final String password) {
        // Forwards the login result without inspecting it; this is what ends the single retry
        // started by verifyLogin.
        Handler loginServerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Message message = Message.obtain();
                message.copyFrom(msg);
                handler.sendMessage(message);
            }
        };
        Handler serverLocationHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResultInfoBean result = (ResultInfoBean) msg.obj;
                if (result.isSuccess()) {
                    // The location response's value is a JSON object mapped directly onto
                    // ServerLocationInfoBean.
                    ServerLocationInfoBean server = new Gson().fromJson(
                            result.getValue(), ServerLocationInfoBean.class);
                    // Tags the bean with the business id it was fetched for before it is kept and
                    // stored, matching the bizId that verifyLogin passes to getBizServerInfo.
                    server.setLoginId(bizId);
                    ac.setServerInfo(server);// 记录当前账号登录的服务器地址
                    DBHelper dbHelper = new DBHelper(ac);
                    dbHelper.insertOrUpdateServerInfo(server);
                    dbHelper.close();
                    // 3 获取完服务器地址后,直接开始真正的登录操作
                    loginServer(ac, loginServerHandler, bizId, username,
                            password);
                } else {
                    // 获取服务器地址信息失败
                    Message message = Message.obtain();
                    // A failed location lookup ends the chain here, and loginServer is not
                    // attempted.
                    message.copyFrom(msg);
                    handler.sendMessage(message);
                }
            }
        };
        // 获取服务器地址信息
        obtainServerLocation(ac, serverLocationHandler, bizId, username,
                password);
    }

    // 获取服务器信息
    private static void obtainServerLocation(AppContext ac, Handler handler,
                                             String bizId, String username, String password) {
        // The location request carries the same three credentials as the later login. It is built
        // with getCommonUrl, while loginServer uses getUrl.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("bizId", bizId);
        param.put("username", username);
        param.put("password", password);
        getData(ac, handler,
                StringUtils.getCommonUrl(ac, R.string.url_obtain_server_location),
                "post", param);
    }

    // 服务器登录验证
    private static void loginServer(AppContext ac, Handler handler,
                                    String bizId, String username, String password) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("bizId", bizId);
        param.put("username", username);
        param.put("password", password);
        // Both login paths call setServerInfo on the AppContext before they reach this request.
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_login),
                "post", param);
    }

    /**
     * The returned UserInfoBean is the clerk object from the parsed login response, with the
     * business info and store list from the same response attached to it.
     */
    public static UserInfoBean parseLoginInfo(String str) {
        Gson g = new Gson();
        LoginResultInfoBean lrf = g.fromJson(str, LoginResultInfoBean.class);
        UserInfoBean user = lrf.getClerk();
        user.setBib(lrf.getBusinessinfo());
        user.setStoreList(lrf.getStores());
        return user;
    }

    // 保存当前所选门店
    public static void setStore(AppContext ac, Handler handler, int storeId) {
        // Only the chosen store id is sent, as a GET parameter in the map.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("storeId", storeId);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_setStore),
                "get", param);
    }

    // 加载产品种类信息
    public static void loadProductCategoryInfo(AppContext ac,
                                               Handler handler) {
        // Requests without arguments pass null instead of an empty map, and getData hands either
        // one to doGet as is.
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_category_all),
                "get", null);
    }

    // 加载所有的库房
    public static void loadStoreRoomInfo(AppContext ac,
                                         Handler handler) {
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_storeRoom_all),
                "get", null);
    }

    // load all product info
    public static void loadProductInfoAll(AppContext ac,
                                          Handler handler) {
        Map<String, Object> param = new HashMap<String, Object>();
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_product_all),
                "get", param);
    }

    // find packageSub product info
    public static void findPackageSubProduce(AppContext ac,
                                             Handler handler) {
        Map<String, Object> param = new HashMap<String, Object>();
        getData(ac, handler,
                StringUtils.getUrl(ac, R.string.url_product_package_sub), "get",
                param);
    }

    /**
     * Loads the whole product catalogue in pages: first the total count, then batches of 100
     * starting at the number of products already received. The caller gets one message with what
     * 200 and obj holding the List<ProductInfoBean>. On failure it gets the failing message copied
     * unchanged, with what 0 and obj a ResultInfoBean, so handlers must check what before casting
     * obj.
     */
    public static void loadProductInfo(AppContext ac, Handler handler) {
        // Accumulates every page across callbacks. Both handlers run on the caller's Looper
        // thread, so the list is only touched from that thread.
        final List<ProductInfoBean> products = new ArrayList<ProductInfoBean>();
        // A one-element array, so the count fetched in the first callback can be written from
        // inside the anonymous handler and read later by the batch handler.
        final int productCount[] = new int[1];
        final Handler productBatchHandler = new Handler() {
            public void handleMessage(Message msg) {
                ResultInfoBean result = (ResultInfoBean) msg.obj;
                if (result.isSuccess()) {
                    List<ProductInfoBean> dt = new Gson().fromJson(
                            result.getValue(),
                            new TypeToken<List<ProductInfoBean>>() {
                            }.getType());
                    products.addAll(dt);
                    synchronized (productCount) {
                        // Stops when the collected size reaches the reported count or a page comes
                        // back short. With a count of 250, requests go out at start 0, 100 and
                        // 200; the third returns 50 items, 50 < 100, so 250 products are
                        // delivered. With a count of 200, the second page brings the size to 200
                        // and ends the loop before a third request.
                        if (products.size() == productCount[0] || dt.size() < 100) {
                            Message message = new Message();
                            // what is set to 200 so that this list message differs from the copied
                            // failure messages, whose what stays 0 from sendResult.
                            message.what = 200;
                            message.obj = products;
                            handler.sendMessage(message);
                        } else {
                            // this is the batch handler itself, so the next page comes back into
                            // this same method with start equal to the number of products gathered
                            // so far.
                            loadProductByBatch(ac, this, products.size());
                        }
                    }
                } else {
                    // A failed page discards the products gathered so far and forwards only the
                    // error result.
                    Message message = new Message();
                    message.copyFrom(msg);
                    handler.sendMessage(message);
                }
            }
        };
        final Handler productCountHandler = new Handler() {
            public void handleMessage(Message msg) {
                ResultInfoBean result = (ResultInfoBean) msg.obj;
                if (result.isSuccess()) {
                    // The count response's value is read as a decimal integer string.
                    productCount[0] = Integer.parseInt(result.getValue());
                    loadProductByBatch(ac, productBatchHandler,
                            products.size());
                } else {
                    Message message = new Message();
                    message.copyFrom(msg);
                    handler.sendMessage(message);
                }
            }
        };

        // Everything starts with the count request; no page is requested until it succeeds.
        loadProduceCount(ac, productCountHandler);
    }

    private static void loadProduceCount(AppContext ac, Handler handler) {
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_product_count),
                "get", null);
    }

    /**
     * Pages are fixed at 100 items, the same 100 that the stop test in loadProductInfo compares
     * against.
     */
    private static void loadProductByBatch(AppContext ac,
                                           Handler handler, int start) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("start", start);
        param.put("limit", 100);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_product_batch),
                "get", param);
    }

    public static void loadAllOrder(AppContext ac, Handler handler,
                                    String filter) {
        // filter is put into the map as given, null included.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("filter", filter);
        getData(ac, handler,
                StringUtils.getUrl(ac, R.string.url_order_all),
                "get", param);
    }

    public static void loadOrderNumber(AppContext ac, final Handler handler) {
        // Uses an empty map rather than null for a request without arguments.
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_order_number),
                "get", new HashMap<String, Object>());
    }

    /**
     * Input that StringUtils.isEmpty accepts yields a fresh default bean instead of null. Other
     * text is mapped by Gson with no catch, so a parse error reaches the caller.
     */
    public static OrderGetResultInfoBean parseOrderGetResultInfo(AppContext ac,
                                                                 String str) {
        OrderGetResultInfoBean result = new OrderGetResultInfoBean();
        if (!StringUtils.isEmpty(str)) {
            Gson g = new Gson();
            result = g.fromJson(str, OrderGetResultInfoBean.class);
        }
        return result;
    }

    public static void loadOrderInfoByid(AppContext ac, Handler handler,
                                         int orderid) {
        // Order detail lookup sends the id under the key "orderId".
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("orderId", orderid);
        getData(ac, handler,
                StringUtils.getUrl(ac, R.string.url_orderItem),
                "get", param);
    }

    /**
     * There is no guard or catch here, so malformed JSON raises Gson's exception in the caller.
     */
    public static OrderInfoBean parseOrderInfo(String str) {
        OrderInfoBean oib = null;
        Gson g = new Gson();
        oib = g.fromJson(str, OrderInfoBean.class);
        return oib;
    }

    public static void addCategory(AppContext ac, final Handler handler,
                                   String name, int num) {
        Map<String, Object> param = new HashMap<String, Object>();
        Map<String, Object> data = new HashMap<String, Object>();
        // Only the name and ordering number come from the caller; the business id is read from the
        // logged-in user, so user info must already be loaded. The three fields are serialized
        // into one JSON string and sent as the "data" parameter.
        data.put("businessId", ac.getUserinfo().getBusinessId());
        data.put("name", name);
        data.put("order", num);

        param.put("data", new Gson().toJson(data));
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_add_category),
                "post", param);
    }

    public static void loadUnitInfo(AppContext ac, Handler handler) {
        getData(ac, handler,
                StringUtils.getUrl(ac, R.string.url_product_unit), "get", null);
    }

    // 检测更新接口
    public static void checkVersion(AppContext ac, Handler handler,
                                    int curVersionCode) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("version", curVersionCode);
        getData(ac, handler,
                StringUtils.getCommonUrl(ac, R.string.url_check_update),
                "get", param);
    }

    // 上传文件接口
    public static void uploadImgFile(AppContext ac, Handler handler,
                                     String imgPath) {
        uploadFile(ac, handler,
                StringUtils.getCommonUrl(ac, R.string.url_img_upload),
                imgPath);
    }

    public static void newProductSubmit(AppContext ac, Handler handler,
                                        String produce, boolean b) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("produce", produce);
        int urlRes;
        // b selects the endpoint: true posts to the multim product URL and false to the normal
        // one. The product JSON in produce is sent unchanged either way.
        if (b)
            urlRes = R.string.url_add_product_multim;
        else
            urlRes = R.string.url_add_product_normal;
        getData(ac, handler, StringUtils.getUrl(ac, urlRes), "post", param);
    }

    // add operation unit
    public static void addUnit(AppContext ac, final Handler handler, String data) {
        Map<String, Object> param = new HashMap<String, Object>();
        // The unit description arrives already serialized and is posted as "data".
        param.put("data", data);
        getData(ac, handler,
                StringUtils.getUrl(ac, R.string.url_product_unit_add),
                "post", param);
    }

    public static void updateBizCharacterInfo(AppContext ac,
                                              final Handler handler, String data) {
        Map<String, Object> param = new HashMap<String, Object>();
        // The business JSON is posted under the key "business", unlike most update calls here,
        // which use "data".
        param.put("business", data);
        getData(ac, handler,
                StringUtils.getUrl(ac, R.string.url_update_character),
                "post", param);
    }

    public static void deleteCategory(AppContext ac, final Handler handler,
                                      int id) {
        // Deleting a category sends only its id.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", id);
        getData(ac, handler,
                StringUtils.getUrl(ac, R.string.url_delete_category),
                "post", param);
    }

    public static void updateCategory(AppContext ac, final Handler handler,
                                      String data) {
        // Unlike addCategory, the caller supplies the finished JSON string for the update.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("data", data);
        getData(ac, handler,
                StringUtils.getUrl(ac, R.string.url_update_category),
                "post", param);
    }

    // 上架产品
    public static void shelfProduct(AppContext ac, final Handler handler, int id) {
        // The keys differ between the shelf calls: this one sends the id as "produceId", while
        // offshelfProduct sends it as "id".
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("produceId", id);
        getData(ac, handler,
                StringUtils.getUrl(ac, R.string.url_product_shelf),
                "post", param);
    }

    // 下架货产品
    public static void offshelfProduct(AppContext ac,
                                       final Handler handler, int id) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", id);
        getData(ac, handler,
                StringUtils.getUrl(ac, R.string.url_product_offshelf),
                "post", param);
    }

    // 修改产品状态
    public static void updateProStatus(AppContext ac, final Handler handler,
                                       final int id, final int i) {
        // The id and the status code i are posted together as a general status change.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", id);
        param.put("status", i);
        getData(ac, handler,
                StringUtils.getUrl(ac, R.string.url_product_updateStatus),
                "post", param);
    }

    // 售罄和非售罄
    public static void emptyProduce(AppContext ac, final Handler handler,
                                    final int id, final int i) {
        // The sold-out toggle is keyed by produceId, with the status i sent as given.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("produceId", id);
        param.put("status", i);
        getData(ac, handler,
                StringUtils.getUrl(ac, R.string.url_product_emptyProduce),
                "post", param);
    }

    /**
     * Never returns null. Empty input, text not wrapped in braces (a JSON array, for example) and
     * a Gson failure all give an empty TakeoutInfoBean, so callers cannot tell a failed parse from
     * an empty record.
     */
    public static TakeoutInfoBean parseTakeoutInfoBean(String str) {
        TakeoutInfoBean tib;
        // The brace test is only a pre-filter; text such as "{oops}" still passes it and is
        // handled by the catch below.
        if (StringUtils.isEmpty(str) || !str.startsWith("{")
                || !str.endsWith("}")) {
            tib = new TakeoutInfoBean();
        } else {
            try {
                Gson g = new Gson();
                tib = g.fromJson(str, TakeoutInfoBean.class);
            } catch (Exception e) {
                tib = new TakeoutInfoBean();
                e.printStackTrace();
            }
        }
        return tib;
    }

    public static void orderCheckOut(AppContext ac, final Handler handler,
                                     int orderId, int activityId) {
        // Checkout keys use underscores (order_id, activity_id), unlike the camelCase keys of the
        // other order calls.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("order_id", orderId);
        param.put("activity_id", activityId);
        getData(ac, handler,
                StringUtils.getUrl(ac, R.string.url_order_checkout),
                "post", param);
    }

    public static void findDeliveryMarkis(AppContext ac,
                                          final Handler handler) {
        // An empty map is sent, so no filter is applied to the delivery staff lookup.
        Map<String, Object> param = new HashMap<String, Object>();
        getData(ac, handler,
                StringUtils.getUrl(ac, R.string.url_order_find_markis),
                "get", param);
    }

    public static void saveTakeoutDelivery(AppContext ac, Handler handler,
                                           int orderid, ClerkInfoBean clerk) {
        Map<String, Object> param = new HashMap<String, Object>();
        // Assigns a delivery clerk. The id, name and phone are copied from the bean, so clerk must
        // not be null.
        param.put("orderId", orderid);
        param.put("clerkId", clerk.getId());
        param.put("clerkName", clerk.getName());
        param.put("clerkPhone", clerk.getPhone());
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_order_delivery_order), "post", param);
    }

    /**
     * Expects an object whose "data" member holds the clerk array; org.json's getString returns
     * that array as JSON text, which Gson then maps. Any failure, whether in reading the wrapper
     * or in mapping, returns null rather than an empty list.
     */
    public static List<ClerkInfoBean> parseClerkInfoBean(String str){
        Gson g;
        List<ClerkInfoBean> list = null;
        g = new Gson();
        try {
            JSONObject jobj = new JSONObject(str);
            list = g.fromJson(jobj.getString("data"), new TypeToken<List<ClerkInfoBean>>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Uses the same "data" wrapper format and null-on-failure rule as parseClerkInfoBean, mapped
     * to CustomInfoBean.
     */
    public static List<CustomInfoBean> parseCustomInfo(String str){
        Gson g;
        List<CustomInfoBean> list = null;
        g = new Gson();
        try {
            JSONObject jobj = new JSONObject(str);
            list = g.fromJson(jobj.getString("data"), new TypeToken<List<CustomInfoBean>>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Unlike the clerk and customer parsers, the input here is the bare JSON array with no "data"
     * wrapper. Any failure returns null.
     */
    public static List<GiftInfoBean> parseGiftInfo(String str){
        Gson g;
        List<GiftInfoBean> list = null;
        g = new Gson();
        try {
            list = g.fromJson(str, new TypeToken<List<GiftInfoBean>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void cancelOrderByIDReason(AppContext ac,
                                             final Handler handler, int id, String describe) {
        // Order cancellation posts the id together with the free-text reason.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", id);
        param.put("reason", describe);
        getData(ac, handler,
                StringUtils.getUrl(ac, R.string.url_cancel_order),
                "post", param);
    }

    public static void cancelVipOrderByIDReason(AppContext ac,
                                                final Handler handler, int id, String describe) {
        // VIP counterpart of cancelOrderByIDReason, using the same keys but the VIP cancel
        // endpoint.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", id);
        param.put("reason", describe);
        getData(ac, handler,
                StringUtils.getUrl(ac, R.string.url_vip_cancel),
                "post", param);
    }

    public static void VIPOrderDinnerById(AppContext ac, Handler handler,
                                          int id) {
        // VIP calls that take only an order id use the key "orderId", while the ones that also
        // carry a reason use "id".
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("orderId", id);
        getData(ac, handler,
                StringUtils.getUrl(ac, R.string.url_vip_dinner), "post", param);
    }

    public static void VIPOrderRejectByIDReason(AppContext ac, Handler handler,
                                                int id, String reason) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", id);
        param.put("reason", reason);
        getData(ac, handler,
                StringUtils.getUrl(ac, R.string.url_vip_refuse), "post", param);
    }

    public static void VIPOrderRefundByIDReason(AppContext ac, Handler handler,
                                                int id, String reason) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", id);
        param.put("reason", reason);
        getData(ac, handler,
                StringUtils.getUrl(ac, R.string.url_vip_apply_refund), "post",
                param);
    }

    public static void VIPOrderAcceptById(AppContext ac, Handler handler,
                                          int id) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("orderId", id);
        getData(ac, handler,
                StringUtils.getUrl(ac, R.string.url_vip_accept), "post", param);

    }

    public static void takeOutFinishById(AppContext ac, Handler handler,
                                         int id) {
        // Takeout finish uses "orderId", while takeOutAcceptById and tackOutRejectById use "id".
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("orderId", id);
        getData(
                ac,
                handler,
                StringUtils.getUrl(ac, R.string.url_order_outsell_finish),
                "post", param);

    }

    public static void takeOutAcceptById(AppContext ac, Handler handler, int id) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", id);
        getData(ac, handler,
                StringUtils.getUrl(ac, R.string.url_order_accept), "post", param);

    }

    // 外卖拒绝订单接口
    public static void tackOutRejectById(AppContext ac, Handler handler,
                                         int id, String reject_str) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", id);
        param.put("reason", reject_str);
        getData(ac, handler,
                StringUtils.getUrl(ac, R.string.url_order_refuse),
                "post", param);
    }

    // 预约接受
    public static void reserveAcceptById(AppContext ac, Handler handler,
                                         int reserveId) {
        Map<String, Object> param = new HashMap<String, Object>();
        // Reservation accept and refuse send the id as "id", while loadReserveInfoById,
        // reservationResumById and reserveCancelById use "reserveId".
        param.put("id", reserveId);
        getData(ac, handler,
                StringUtils.getUrl(ac, R.string.url_reserve_accept), "post", param);
    }

    // 预约拒绝
    public static void reserveRejectById(AppContext ac, final Handler handler,
                                         int reserveId, String reson) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", reserveId);
        param.put("reason", reson);
        getData(
                ac,
                handler,
                StringUtils.getUrl(ac, R.string.url_reserve_refuse),
                "post", param);
    }

    // 加载所有预约记录信息
    public static void loadAllReservation(AppContext ac, Handler handler,
                                          int start, int limit, String filter) {
        // Paged reservation list: start is the offset already loaded and limit the page size, with
        // filter passed unchanged.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("start", start);
        param.put("limit", limit);
        param.put("filter", filter);
        getData(ac, handler,
                StringUtils.getUrl(ac, R.string.url_reserve_all), "get", param);
    }

    /**
     * 解析所有并返回
     *
     * @param str
     * @return
     */
    public static List<ReservationInfoBean> parseReservationAllInfo(String str) {
        // Empty input gives an empty list. Otherwise the result is whatever the data field of the
        // parsed ReserveGetResultInfoBean holds, with no null check and no catch around Gson.
        List<ReservationInfoBean> list;
        if (StringUtils.isEmpty(str)) {
            list = new ArrayList<>();
        } else {
            ReserveGetResultInfoBean result = new Gson().fromJson(str, ReserveGetResultInfoBean.class);
            list = result.getData();
        }
        return list;
    }

    /**
     * 解析一条信息并返回
     *
     * @param str
     * @return
     */
    public static ReservationInfoBean parseReservationInfo(String str) {
        // The text is first parsed by org.json and re-serialized, so only a JSON object reaches
        // Gson; anything else is caught and null is returned. A Gson mapping error after that
        // point is not caught.
        ReservationInfoBean rib = null;
        Gson g = new Gson();
        try {
            JSONObject jobj = new JSONObject(str);
            rib = g.fromJson(jobj.toString(),
                    ReservationInfoBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rib;
    }

    public static void loadReserveInfoById(AppContext ac, Handler handler,
                                           int reserveId) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("reserveId", reserveId);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_reserveItem),
                "get", param);
    }

    public static void reservationResumById(AppContext ac, Handler handler,
                                            int reserveId) {
        Map<String, Object> param = new HashMap<String, Object>();
        // Resume, like cancel, identifies the reservation by reserveId.
        param.put("reserveId", reserveId);
        getData(ac, handler,
                StringUtils.getUrl(ac, R.string.url_reserve_resume),
                "post", param);
    }

    public static void reserveCancelById(AppContext ac, Handler handler,
                                         int id, String resons) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("reserveId", id);
        param.put("reason", resons);
        getData(ac, handler,
                StringUtils.getUrl(ac, R.string.url_reserve_cancel),
                "post", param);
    }

    /**
     * Sums price × quantity as a float, skipping gift lines and lines with status 2. Items (12.5,
     * 2), (3.0, 1, gift) and (8.0, 1, status 2) give 12.5 × 2 = 25.0. An empty list gives 0, and
     * the list itself must not be null.
     */
    public static float getTotalMoney(List<OrderItemBean> data) {
        float money = 0;
        for (OrderItemBean oib : data) {
            if (oib.isGift() || oib.getStatus() == 2)
                continue;
            money += oib.getPrice() * oib.getNum();
        }
        return money;
    }

    /**
     * Counts order lines, not quantities: a line counts when it has a product whose getShowType()
     * is false. A line with num 3 counts once, and lines with no product or with showType true
     * count zero.
     */
    public static int getTotalProNum(List<OrderItemBean> data) {
        int i = 0;
        for (OrderItemBean oib : data) {
            if (oib.getProduct() != null && !oib.getProduct().getShowType()) {
                i++;
            }
        }
        return i;
    }

    /**
     * The feedback text is assembled on the device: app version, OS release and model, then
     * identity fields of the logged-in user, one per line, and the suggestion last.
     * ac.getUserinfo() and the package info must therefore be available. Only the phone is sent as
     * a separate parameter.
     */
    public static void commitSuggest(AppContext ac, Handler handler,
                                     String tel, String content) {
        Map<String, Object> params = new HashMap<String, Object>();
        PackageInfo pinfo = ac.getPackageInfo();
        // A versionName of 2.1 with versionCode 21 yields the line "Version: 2.1(21)".
        String s = "Version: " + pinfo.versionName + "(" + pinfo.versionCode
                + ")\n";
        String s1 = "Android: " + Build.VERSION.RELEASE + "("
                + Build.MODEL + ")\n";
        String s2 = "Bid: " + ac.getUserinfo().getBusinessId() + "\n";
        String s3 = "StoreId: " + ac.getUserinfo().getId() + "\n";
        String s4 = "StoreName: " + ac.getUserinfo().getName() + "\n";
        String s5 = "UserLoginName: " + ac.getUserinfo().getLoginName() + "\n";
        String s6 = "UserName: " + ac.getUserinfo().getName() + "\n";
        String s7 = "UserPhone: " + ac.getUserinfo().getPhone() + "\n";
        String s8 = "Suggest: " + content;

        params.put("phone", tel);
        params.put("data", s + s1 + s2 + s3 + s4 + s5 + s6 + s7 + s8);
        getData(ac, handler,
                StringUtils.getCommonUrl(ac, R.string.url_more_suggest_submit),
                "post", params);
    }

    public static void modifyBusinessInfo(AppContext ac, Handler handler,
                                          String busInfo, String passInfo) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The business data and the password data travel together in one request, under
        // businessinfoData and userData respectively.
        params.put("businessinfoData", busInfo);
        params.put("userData", passInfo);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_businessInfo_update), "post", params);
    }

    public static void loadProvinceInfo(AppContext ac, Handler handler) {
        // Region and industry lists are requested from getCommonUrl endpoints without parameters;
        // the district lookup below adds a cityId.
        getData(ac, handler,
                StringUtils.getCommonUrl(ac, R.string.url_getProvinces), "get", null);
    }

    public static void loadIndustryInfo(AppContext ac, Handler handler) {
        getData(ac, handler,
                StringUtils.getCommonUrl(ac, R.string.url_getIndustrys), "get", null);
    }

    public static void loadDistrictInfo(AppContext ac, Handler handler,
                                        int cityId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cityId", cityId);
        getData(ac, handler,
                StringUtils.getCommonUrl(ac, R.string.url_getDistrictByCity), "get", params);
    }

    /**
     * The result goes to a plain Handler whose handleMessage does nothing. sendResult still runs,
     * though, so a timeout (400) or forced expiry (10001) still flips the online flag and sends
     * the re-login broadcasts.
     */
    public static void keepAlive(AppContext ac) {
        // new Handler() binds to the calling thread's Looper, so keepAlive must be called on a
        // thread that has one.
        getData(ac, new Handler(), StringUtils.getUrl(ac, R.string.url_keep_alive), "get", null);
    }

    public static void addStoreInfo(AppContext ac, Handler handler,
                                    String storeInfo) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Store creation posts the caller's serialized store string as "data"; updateStoreInfo and
        // updateStoreSetItem use the same key.
        params.put("data", storeInfo);
        getData(ac, handler,
                StringUtils.getUrl(ac, R.string.url_add_store),
                "post", params);
    }

    /**
     * Update counterpart of newProductSubmit, with the same b switch between the multim and normal
     * endpoints.
     */
    public static void updateProductSubmit(AppContext ac, Handler handler,
                                           String produce, boolean b) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("produce", produce);
        int urlRes;
        if (b)
            urlRes = R.string.url_update_product_multim;
        else
            urlRes = R.string.url_update_product_normal;
        getData(ac, handler, StringUtils.getUrl(ac, urlRes),
                "post", param);
    }

    public static void updateStoreInfo(AppContext ac, Handler handler,
                                       String storeInfo) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("data", storeInfo);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_update_store),
                "post", params);
    }

    public static void delStoreInfo(AppContext ac, Handler handler) {
        // No store id is sent; the request is a POST with a null parameter map.
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_del_store),
                "post", null);
    }

    public static void updateStoreSetItem(AppContext ac, Handler handler,
                                          String storeInfo) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("data", storeInfo);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_update_store_setItem_), "post", params);
    }

    public static void addBusinessInfo(AppContext ac, Handler handler,
                                       String busInfo, String password, String phone, String checkCode) {
        // Registration posts to a getCommonUrl endpoint, with the password, phone and check code
        // alongside the business data.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("businessData", busInfo);
        params.put("storeData", busInfo);
        params.put("password", password);
        params.put("phone", phone);
        params.put("checkCode", checkCode);
        getData(ac, handler, StringUtils.getCommonUrl(ac, R.string.url_register),
                "post", params);
    }

    public static void updatePrintCode(AppContext ac, Handler handler,
                                       String printCode, int spViporderCount, int spOutsellCount, int spReserveCount) {
        // Binds a print code and posts the three count values exactly as given.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("printCode", printCode);
        params.put("spViporderCount", spViporderCount);
        params.put("spOutsellCount", spOutsellCount);
        params.put("spReserveCount", spReserveCount);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_update_print_code), "post", params);
    }

    public static void removePrintCode(AppContext ac, Handler handler) {
        // Unbinding sends a POST with no parameters.
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_unbind_print_code), "post", null);
    }

    public static void loadVipOrderReportData(AppContext ac, Handler handler,
                                              String[] reportDate) {
        Map<String, Object> params = new HashMap<String, Object>();
        // reportDate needs at least two entries: index 0 is sent as starDate and index 1 as
        // endDate.
        params.put("starDate", reportDate[0]);
        params.put("endDate", reportDate[1]);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_vipOrder_report),
                "get", params);
    }

    public static void loadOutSellReportData(AppContext ac, Handler handler,
                                             String[] reportDate) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("starDate", reportDate[0]);
        params.put("endDate", reportDate[1]);
        getData(ac, handler,
                StringUtils.getUrl(ac, R.string.url_outSell_report), "get", params);
    }

    /**
     * Turns a Baidu reverse-geocode result into location beans. An empty list comes back when the
     * result, its address detail or its POI list is missing, or the list is empty.
     */
    public static List<LocationPointInfoBean> getPointInfo(ReverseGeoCodeResult result) {
        List<LocationPointInfoBean> listInfo = new ArrayList<>();
        if (result == null || result.getAddressDetail() == null ||
                result.getPoiList() == null || result.getPoiList().size() <= 0) return listInfo;
        // Every POI gets the same street text, made by joining district and street with no
        // separator (district "A" and street "B" give "AB").
        String street = result.getAddressDetail().district + result.getAddressDetail().street;
        for (PoiInfo poiInfo : result.getPoiList()) {
            // Each POI keeps its own name and latitude/longitude next to the shared street text.
            listInfo.add(new LocationPointInfoBean(street, poiInfo.name, poiInfo.location.latitude, poiInfo.location.longitude));
        }
        return listInfo;
    }

    public static void loadStoreInfoById(AppContext ac, Handler handler,
                                         int sid) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", sid);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_getStore_info), "get", params);
    }

    public static void loadBusinessInfoById(AppContext ac, Handler handler,
                                            int bId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", bId);
        getData(ac, handler, StringUtils.getCommonUrl(ac, R.string.url_search_business_by_id), "get", params);
    }

    public static void searchStoreList(AppContext ac, Handler handler,
                                       Map params) {
        // The caller's raw map goes through unchanged as the search parameters.
        getData(ac, handler,
                StringUtils.getCommonUrl(ac, R.string.url_search_storeInfo_list), "get", params);
    }

    public static void getBusinessResetPwdByPhone(AppContext ac,
                                                  Handler handler, int businessId, String phone) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("businessId", businessId);
        params.put("phone", phone);
        // Posts the business id and phone to the reset endpoint; businessSubmitResetPwd posts the
        // same pair plus check code and new password to its submit endpoint.
        getData(ac, handler, StringUtils.getCommonUrl(ac, R.string.url_business_reset_pwd_by_phone), "post", params);
    }

    /**
     * Same empty-input rule as parseOrderGetResultInfo: empty text yields a default bean, and
     * other text is mapped without a catch.
     */
    public static SearchStoresResultBean parseStroesGetResultInfo(AppContext ac,
                                                                  String str) {
        SearchStoresResultBean result = new SearchStoresResultBean();
        if (!StringUtils.isEmpty(str)) {
            Gson g = new Gson();
            result = g.fromJson(str, SearchStoresResultBean.class);
        }
        return result;
    }


    public static void businessSubmitResetPwd(AppContext ac, Handler handler,
                                              int businessId, String phone, String checkCode, String password) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("businessId", businessId);
        params.put("phone", phone);
        params.put("checkCode", checkCode);
        params.put("password", password);
        getData(ac, handler, StringUtils.getCommonUrl(ac, R.string.url_business_reset_pwd_submit), "post", params);
    }

    public static void modifyPassword(AppContext ac, Handler handler,
                                      String oldPass, String newPass) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The old password goes under "password" and the new one under "newPassword".
        params.put("password", oldPass);
        params.put("newPassword", newPass);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_modify_password), "post", params);
    }

    public static void submitSuggest(AppContext ac, Handler handler,
                                     String content, String phone) {
        // Unlike commitSuggest, only the raw text and phone are posted, with no device or user
        // details, and through getUrl rather than getCommonUrl.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("suggestion", content);
        params.put("phone", phone);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_suggest_submit), "post", params);
    }


    public static void loadDealInfo(AppContext ac, Handler handler) {
        // Fetches the deal info with no parameters.
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_get_deal_info), "get", null);
    }

    // 创建新套餐细分
    public static void newSubpackageSubmit(AppContext ac, Handler handler,
                                           String produce) {
        // Subpackage create and update post the same "produce" key to different endpoints.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("produce", produce);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_add_subpackage),
                "post", param);
    }

    // 修改套餐细分信息
    public static void updateSubpackageSubmit(AppContext ac, Handler handler,
                                              String produce) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("produce", produce);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_update_subpackage),
                "post", param);
    }

    //设置ＶＩＰ是否开启
    public static void supportVipOrder(AppContext ac, final Handler handler,
                                       final int id, final int i) {
        // The VIP and takeout availability toggles share emptyProduce's shape: produceId plus
        // status i.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("produceId", id);
        param.put("status", i);
        getData(ac, handler,
                StringUtils.getUrl(ac, R.string.url_product_produceVipSet),
                "post", param);
    }

    //配置外卖是否开启
    public static void supportOutSell(AppContext ac, final Handler handler,
                                      final int id, final int i) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("produceId", id);
        param.put("status", i);
        getData(ac, handler,
                StringUtils.getUrl(ac, R.string.url_product_produceOutsellSet),
                "post", param);
    }

    //微信导入
    public static void weChatImport(AppContext ac, final Handler handler, String data) {
        // The import payload string is posted unchanged under "data".
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("data", data);
        getData(ac, handler,
                StringUtils.getUrl(ac, R.string.url_weChat_import),
                "post", param);
    }

    //获取微信导入信息
    public static void getWeChatImportInfo(AppContext ac, final Handler handler) {
        getData(ac, handler,
                StringUtils.getUrl(ac, R.string.url_getWeChat_import_info),
                "get", null);
    }

    /**
     * 获取验证码
     *
     * @param ac
     * @param phone 手机号
     */
    public static void getCheckCode(AppContext ac, Handler handler, String phone) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("phone", phone);
        // type is the string "0" here, whereas the withdrawal check-code calls put the integers 1
        // and 0 into the map.
        param.put("type", "0");
        getData(ac, handler, StringUtils.getCommonUrl(ac, R.string.url_get_checkCode), "post", param);
    }

    public static void getAllArea(AppContext ac, Handler handler) {
        // Lists all areas with no parameters.
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_get_all_areas), "get", null);
    }

    public static void getSeatByCategoryId(AppContext ac, Handler handler, int categoryId) {
        Map<String, Object> param = new HashMap<String, Object>();
        // Seat and area reads take a categoryId or an id. Creates and updates post a caller-built
        // JSON string as "data", deletes post only the id, and newSeatBatch uses its own batch
        // endpoint with the same "data" key.
        param.put("categoryId", categoryId);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_get_seat_by_categoryId), "get", param);
    }

    public static void getSeatById(AppContext ac, Handler handler, int id) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", id);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_get_seat), "get", param);
    }

    public static void newSeat(AppContext ac, Handler handler, String data) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("data", data);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_new_seat), "post", param);
    }

    public static void newSeatBatch(AppContext ac, Handler handler, String data) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("data", data);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_new_seat_batch), "post", param);
    }

    public static void updateSeat(AppContext ac, Handler handler, String data) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("data", data);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_update_seat), "post", param);
    }

    public static void delSeat(AppContext ac, Handler handler, int id) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", id);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_del_seat), "post", param);
    }

    public static void newArea(AppContext ac, Handler handler, String data) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("data", data);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_new_area), "post", param);
    }

    public static void updateArea(AppContext ac, Handler handler, String data) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("data", data);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_update_area), "post", param);
    }

    public static void delArea(AppContext ac, Handler handler, int id) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", id);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_del_area), "post", param);
    }

    //#########################用户操作接口##########################################
    public static void getCustomers(AppContext ac, Handler handler, Map<String, Object> param) {
        // Filtering and paging for customers are left entirely to the caller's map.
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_get_customers), "get", param);
    }

    public static void addCustomer(AppContext ac, Handler handler, CustomInfoBean data) {
        Map<String, Object> param = new HashMap<String, Object>();
        // Add and update both serialize the whole CustomInfoBean with Gson into "data".
        param.put("data", new Gson().toJson(data));
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_add_customer), "post", param);
    }

    public static void updateCustomer(AppContext ac, Handler handler, CustomInfoBean data) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("data", new Gson().toJson(data));
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_update_customer), "post", param);
    }

    //通过ＩＤ获取用户信息
    public static void findCustomer(AppContext ac, Handler handler, int id) {
        Map<String, Object> param = new HashMap<String, Object>();
        // The customer lookup uses the key "customerId".
        param.put("customerId", id);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_get_customer_by_id), "get", param);
    }

    //获取自动编号的车牌号
    public static void getAutoCustomerNumberCar(AppContext ac, Handler handler) {
        // This request is a POST with no parameters at all.
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_get_customer_auto_number_car), "post", null);
    }

    //提交客户变更
    public static void customerChange(AppContext ac, Handler handler, Map<String, String> param) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The string map is serialized into one JSON object and posted under "params".
        params.put("params", new Gson().toJson(param));
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_customer_change), "post", params);
    }

    //查找用户设置
    public static void getCustomerSetting(AppContext ac, Handler handler) {
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_get_customer_setting), "get", null);
    }

    //更新客户设置
    public static void updateCustomerSetting(AppContext ac, Handler handler, CustomSetInfoBean customerSet) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The setting bean is serialized with Gson and sent under "customerSet".
        params.put("customerSet", new Gson().toJson(customerSet));
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_update_customer_setting), "post", params);
    }

    //#################################积分转礼物礼物操作####################################################
    //获取礼物信息
    public static void getCustomGifts(AppContext ac, Handler handler, Map<String, Object> params) {
        // Gift filtering and paging come entirely from the caller's map.
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_get_gifts), "get", params);
    }

    //添加礼物
    public static void addCustomGift(AppContext ac, Handler handler, GiftInfoBean gift) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Gift add and update both serialize the GiftInfoBean under "gift".
        params.put("gift", new Gson().toJson(gift));
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_add_gift), "post", params);
    }

    //更新礼物
    public static void updateCustomGift(AppContext ac, Handler handler, GiftInfoBean gift) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("gift", new Gson().toJson(gift));
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_update_gift), "post", params);
    }

    //获取礼物详情
    public static void findCustomGift(AppContext ac, Handler handler, int giftId) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The id also goes through Gson, so 42 is sent as the String "42" rather than as an
        // Integer.
        params.put("giftId", new Gson().toJson(giftId));
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_find_gift), "get", params);
    }


    //添加订单消耗
    public static void addOrderPay(AppContext ac, Handler handler, int customerId, int orderId) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Posts the customer id together with the order whose payment is recorded.
        params.put("customerId", customerId);
        params.put("orderId", orderId);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_custom_add_order_pay), "post", params);
    }

    //添加消费
    public static void addPay(AppContext ac, Handler handler, int customerId, float money, String remark) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("customerId", customerId);
        // money is a float posted under "payment", together with the customer id and remark.
        params.put("payment", money);
        params.put("remark", remark);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_custom_add_pay), "post", params);
    }

    //添加礼物兑换
    public static void addFGift(AppContext ac, Handler handler, Map<String, Object> param) {
        // Gift exchange and point conversion both take the caller's map unchanged.
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_custom_add_gift_exchange), "post", param);
    }

    //添加积分转余额
    public static void addFMoney(AppContext ac, Handler handler, Map<String, Object> param) {
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_custom_add_point_convert), "post", param);
    }

    //审核
    public static void checkConfirm(AppContext ac, Handler handler, int customerId, String id) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The record id is a String here, while customerId is an int.
        params.put("customerId", customerId);
        params.put("id", id);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_custom_check_confirm), "post", params);
    }

    //获取用户统计数据
    public static void loadCustomReportData(AppContext ac, Handler handler,
                                            String[] reportDate) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("starDate", reportDate[0]);
        params.put("endDate", reportDate[1]);
        // Paging is fixed at start 0 and limit 1000 instead of coming from the caller.
        params.put("start", 0);
        params.put("limit", 1000);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_load_custom_report), "get", params);
    }
    //#############################网店#############################################

    //网店配置查询
    public static void findTinySiteInfo(AppContext ac, Handler handler) {
        // Reads the site configuration with no parameters.
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_web_set_find_tiny_siteInfo), "get", null);
    }

    //网店配置修改
    public static void updateTinySiteConfig(AppContext ac, Handler handler, BusinessInfoBean binfo) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The whole BusinessInfoBean is serialized under "binfo".
        params.put("binfo", new Gson().toJson(binfo));
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_web_set_update_tiny_siteInfo), "post", params);
    }

    //获取网文列表
    public static void getArticles(AppContext ac, Handler handler, int start, int limit) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Article list paging uses start and limit as given.
        params.put("start", start);
        params.put("limit", limit);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_web_set_get_articles), "get", params);
    }

    //通过ＩＤ查找网文
    public static void findArticle(AppContext ac, Handler handler, int id) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_web_set_find_article), "get", params);
    }

    //新增网文
    public static void addArticle(AppContext ac, Handler handler, ArticleInfoBean article) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Articles and panic-buying items share ArticleInfoBean and the "article" key; only the
        // endpoints differ, and the update calls below follow the same pattern.
        params.put("article", new Gson().toJson(article));
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_web_set_add_article), "post", params);
    }

    //新增秒杀
    public static void addPanicBuying(AppContext ac, Handler handler, ArticleInfoBean article) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("article", new Gson().toJson(article));
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_web_set_add_panic_buying), "post", params);
    }

    //修改网文
    public static void updateArticle(AppContext ac, Handler handler, ArticleInfoBean article) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("article", new Gson().toJson(article));
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_web_set_update_article), "post", params);
    }

    //修改秒杀
    public static void updatePanicBuying(AppContext ac, Handler handler, ArticleInfoBean article) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("article", new Gson().toJson(article));
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_web_set_update_panic_buying), "post", params);
    }

    //删除网文
    public static void deleteArticle(AppContext ac, Handler handler, int articleId) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Delete and push-top send the article id as "id", while follow reply and auto reply send
        // it as "articleId".
        params.put("id", articleId);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_web_set_delete_article), "post", params);
    }

    //网文置顶
    public static void pushTopArticle(AppContext ac, Handler handler, int articleId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", articleId);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_web_set_article_push_top), "post", params);
    }

    //订阅回复
    public static void followReplyArticle(AppContext ac, Handler handler, int articleId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("articleId", articleId);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_web_set_article_follow_reply), "post", params);
    }

    //自动回复
    public static void autoReplyArticle(AppContext ac, Handler handler, int articleId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("articleId", articleId);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_web_set_article_auto_reply), "post", params);
    }

    //############################提现####################################
    //新增银行帐号
    public static void withdrawalsNewAccount(AppContext ac, Handler handler, StoreAccountInfoBean data, String checkCode) {
        Map<String, Object> params = new HashMap<String, Object>();
        // A new account posts the serialized StoreAccountInfoBean with a check code; the update
        // call sends the bean without one.
        params.put("data", new Gson().toJson(data));
        params.put("checkCode", checkCode);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_withdrawals_new_account), "post", params);
    }

    //更新银行帐号
    public static void withdrawalsUpdateAccount(AppContext ac, Handler handler, StoreAccountInfoBean data) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("data", new Gson().toJson(data));
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_withdrawals_update_account), "post", params);
    }

    //获取拨款账户信息
    public static void getWithdrawalsAccount(AppContext ac, Handler handler, int id) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The account info, password check, forgot-password and account check calls identify the
        // account as "id".
        params.put("id", id);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_withdrawals_get_account_info), "get", params);
    }

    //检查帐号是否匹配密码
    public static void getAccountCheckPassword(AppContext ac, Handler handler, int id, String password) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        params.put("password", password);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_withdrawals_account_check_pwd), "post", params);
    }

    //获取帐号应缴提佣
    public static void getAccountPaymentMoney(AppContext ac, Handler handler, int storeAccountId) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Uses storeAccountId, as do checkWithdraw and addWithdrawalsRecordInfo.
        params.put("storeAccountId", storeAccountId);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_withdrawals_payment_money), "get", params);
    }

    //发送手机验证码
    public static void sendAccountPhoneCheckCode(AppContext ac, Handler handler, String phone) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        // Same endpoint as sendAccountMSGCheckCode; only type differs, 1 here and 0 there.
        params.put("type", 1);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_withdrawals_get_phone_check_code), "post", params);
    }

    //发送短信验证码
    public static void sendAccountMSGCheckCode(AppContext ac, Handler handler, String phone) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("type", 0);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_withdrawals_get_phone_check_code), "post", params);
    }

    //忘记密码
    public static void accountForgotPassword(AppContext ac, Handler handler, int id, String password, String checkCode) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        params.put("password", password);
        // The forgot-password request posts the account id, the new password and the check code
        // together.
        params.put("checkCode", checkCode);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_withdrawals_forgot_password), "post", params);
    }

    //新增提现记录
    public static void addWithdrawalsRecordInfo(AppContext ac, Handler handler, WithdrawRecordBean data, int storeAccountId, String password) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The record bean is serialized to JSON, while the account id and password travel as
        // separate parameters.
        params.put("data", new Gson().toJson(data));
        params.put("storeAccountId", storeAccountId);
        params.put("password", password);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_add_withdrawals_record), "post", params);
    }

    //获取提现记录详情
    public static void getWithdrawalsRecordInfo(AppContext ac, Handler handler, int withdrawId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("withdrawId", withdrawId);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_get_withdrawals_record), "get", params);
    }

    //获取提现记录列表
    public static void getWithdrawalsRecordList(AppContext ac, Handler handler, int start, int limit) {
        Map<String, Object> param = new HashMap<String, Object>();
        // Withdrawal record paging uses start and limit; the order and payment lists below take
        // the caller's map instead.
        param.put("start", start);
        param.put("limit", limit);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_get_all_withdrawals_record), "get", param);
    }

    public static void getWithdrawalsRecordOrderList(AppContext ac, Handler handler, Map<String, Object> param) {
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_get_all_withdrawals_record_order), "get", param);
    }

    public static void getPaymentOrders(AppContext ac, Handler handler, Map<String, Object> param) {
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_get_all_withdrawals_payment_order), "get", param);
    }

    public static void checkWithdraw(AppContext ac, Handler handler, int storeAccountId) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("storeAccountId", storeAccountId);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_check_apply_withdrawals), "get", param);
    }

    //检测提现帐号
    public static void checkStoreAccount(AppContext ac, Handler handler, int storeAccountId) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", storeAccountId);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_withdrawals_account_check), "get", param);
    }

    //###########################扫码接单###########################################
    public static void refreshOrderQRcode(AppContext ac, Handler handler, int type) {
        Map<String, Object> param = new HashMap<String, Object>();
        // type is posted as given to regenerate the order QR code.
        param.put("type", type);
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_create_order_qrcode), "post", param);
    }

    //############################用户服务###########################################
    //获取用户回访内容
    public static void getStoreDailySuggestion(AppContext ac, Handler handler, int businessId, int storedId) {
        Map<String, Object> param = new HashMap<String, Object>();
        // Both ids are converted to strings (7 becomes "7") before being sent, unlike the other
        // calls, which put Integers in the map.
        param.put("businessId", businessId + "");
        param.put("storeId", storedId + "");
        getData(ac, handler, StringUtils.getCommonUrl(ac, R.string.url_u_get_store_daily_suggest), "get", param);
    }

    //检查是否具有用户服务权限
    public static void checkStoreService(AppContext ac, Handler handler) {
        // The service permission check sends no parameters.
        getData(ac, handler, StringUtils.getUrl(ac, R.string.url_web_store_checkStoreService), "get", null);
    }

    /**
     * Takes a bare JSON array and returns null on any failure, the same shape as parseWdrRecord.
     */
    public static List<OrderPaymentInfoBean> parseOrderPaymentInfoBean(String str) {
        Gson g;
        List<OrderPaymentInfoBean> list = null;
        g = new Gson();
        try {
            list = g.fromJson(str, new TypeToken<List<OrderPaymentInfoBean>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static List<WithdrawRecordBean> parseWdrRecord(String str) {
        Gson g;
        List<WithdrawRecordBean> list = null;
        g = new Gson();
        try {
            list = g.fromJson(str, new TypeToken<List<WithdrawRecordBean>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void initCookieSyncManager(Context context) {
        // CookieSyncManager.getInstance at the end throws unless an instance has been created
        // first, so this call has to come before it.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Existing WebView cookies are dropped first, so afterwards the store holds only what the
        // HTTP client currently has for its host.
        cookieManager.removeAllCookie();
        // Copies the cookies held by MyHttpClient into the WebView store under the client's host,
        // so pages loaded from that host send the same cookies.
        cookieManager.setCookie(MyHttpClient.getHost(context), MyHttpClient.getHttpCookies());
        // Flushes the cookie changes through the sync manager created above.
        CookieSyncManager.getInstance().sync();
    }

}
