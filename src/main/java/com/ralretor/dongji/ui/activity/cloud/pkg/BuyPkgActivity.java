/*
 * Shows a purchase screen for cloud storage packages, where the user picks a capacity, a duration
 * and a payment method, and then pays through Alipay or WeChat. Opening the screen builds the
 * option lists from cached account state and fetches the server's price lists. The buy button and
 * every option tap stay disabled until that fetch succeeds. Each selection change rebuilds a
 * "capacity_duration_" key that looks up the price, and a duration change also recomputes the new
 * service end time; the price and end time are then sent to create an order. After payment the
 * order id is confirmed with the server, the returned status is cached, and the activity finishes
 * with RESULT_OK.
 */
package com.ralretor.dongji.ui.activity.cloud.pkg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ralretor.CustomApp;
import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.to.respon.userpay.OrderInfoRespon;
import com.ralretor.dongji.model.bean.to.respon.userpay.QueryPkgInfoResp;
import com.ralretor.dongji.model.bean.to.respon.userpay.UserBuyPackageRespon;
import com.ralretor.dongji.model.bean.vo.cloud.CapacityItem;
import com.ralretor.dongji.model.bean.vo.cloud.DurationItem;
import com.ralretor.dongji.model.bean.vo.cloud.PayWay;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.module.LoginStatusMgr;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.RequestParamBuilder;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.pay.ali.AuthResult;
import com.ralretor.dongji.pay.ali.PayResult;
import com.ralretor.dongji.pay.weixin.WeixinCommon;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.activity.cloud.acc.UserPayRecordActivity;
import com.ralretor.dongji.ui.adapter.cloud.CapacityListAdapter;
import com.ralretor.dongji.ui.adapter.cloud.DurationListAdapter;
import com.ralretor.dongji.ui.adapter.cloud.PayWayListAdapter;
import com.ralretor.dongji.ui.view.CustomGridView;
import com.ralretor.dongji.ui.view.ProgressDlg;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.ChkWeChatOrAliPayUtil;
import com.ralretor.dongji.utils.TimeUtil;
import com.ralretor.dongji.net.address.NetInterface;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//购买云服务
public class BuyPkgActivity extends BaseGestureActivity {

    private static final String ENTRANCE_QUERY_PKG_INFO = NetInterface.QUERY_PKG_INFO;
    /**
     * Endpoint that notifyAliBuyPkgSuc posts the Alipay order id to after the SDK reports success.
     */
    private static final String ENTRANCE_USER_BUY_PKG = NetInterface.NOTIFY_ALI_BUY_PKG_SUC;
    private static final String ENTRANCE_CREATE_ALI_PAY_ORDER_INFO = NetInterface.CREATE_ALI_PAY_ORDER;
    private static final String ENTRANCE_CREATE_WEIXIN_PAY_ORDER_INFO = NetInterface.CREATE_WEIXIN_PAY_ORDER;
    private static final String ENTRANCE_NOTIFY_WEIXIN_BUY_PKG_SUC = NetInterface.NOTIFY_WEIXIN_BUY_PKG_SUC;

    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Alias of this activity, so anonymous listeners and HTTP callbacks can pass it as a Context
     * without qualifying BuyPkgActivity.this.
     */
    private Activity activity;

    private ImageButton ibBack;

    private Button btnPayRec;

    private CustomGridView gvCapacities;
    private CustomGridView gvDurations;
    private CustomGridView gvPayWays;

    private Button btnBuy;

    /**
     * Fixed-position option lists: the index of the selected entry is what later turns into a
     * capacity in GB, a month count or a payment channel, so the order of insertion in initData
     * matters.
     */
    private ArrayList<CapacityItem> capacityItems;
    private ArrayList<DurationItem> durationItems;
    private ArrayList<PayWay> payWays;

    private CapacityListAdapter capacityListAdapter;
    private DurationListAdapter durationListAdapter;
    private PayWayListAdapter payWayListAdapter;

    private TextView tvPrice;
    private TextView tvCapacity;
    private TextView tvActiveTime;

    /**
     * Last price computed by resetPriceInfo; createOrderInfo sends this value, so it reflects
     * whatever capacity and duration were selected when the price was last refreshed.
     */
    private double dblPrice;

    /**
     * Price entries from the server, each read as a string that starts with "capacity_duration_"
     * and ends with the price after the last underscore.
     */
    private ArrayList<String> pkgPriceList;
    private ArrayList<String> foreverExpendPriceList;
    /**
     * activeTime is the cached current end of service; newActiveTime is the end time that the
     * selected duration would give and is sent with the order; serverTime comes from the price
     * query and is the base for users outside their active period.
     */
    private String activeTime;
    private String newActiveTime;
    private String serverTime;

    /**
     * Chooses the base for the new end time: true extends from activeTime, false starts from
     * serverTime.
     */
    private boolean isInActiveTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_buy_pkg);
        activity = this;

        // initView must run first, because initData writes into the views and adapters that
        // findView looks up.
        initView();
        initData();
    }

    private void initView() {

        immersionBar.titleBar(R.id.toolbar).init();

        findView();

        setListener();

        // Placeholders stay until the price query fills in real values.
        tvCapacity.setText("--");
        tvActiveTime.setText("--");

        tvPrice.setText("--");

        // Disabled until queryPkgPriceInfo succeeds; the grid listeners also read this flag, so it
        // doubles as a "price data loaded" gate.
        btnBuy.setEnabled(false);
    }

    private void findView() {

        ibBack = (ImageButton)findViewById(R.id.ib_back);

        btnPayRec = (Button)findViewById(R.id.btn_pay_rec);

        gvCapacities = (CustomGridView)findViewById(R.id.gv_capacities);
        gvDurations = (CustomGridView)findViewById(R.id.gv_durations);
        gvPayWays = (CustomGridView)findViewById(R.id.gv_pay_way);

        btnBuy = (Button)findViewById(R.id.btn_go_pay);

        tvPrice = (TextView)findViewById(R.id.tv_price);
        tvCapacity = (TextView)findViewById(R.id.tv_capacity);
        tvActiveTime = (TextView)findViewById(R.id.tv_active_time);
    }

    private void setListener() {

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                back();
            }
        });

        btnPayRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //打开付款记录界面
                Intent intent = new Intent(activity, UserPayRecordActivity.class);
                startActivity(intent);
            }
        });

        //容量选项卡
        gvCapacities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Ignoring taps before prices load keeps resetPriceInfo from running while
                // pkgPriceList is still null.
                if (!btnBuy.isEnabled()) {
                    return;
                }

                resetCapacityItem(position);
            }
        });

        //期限选项卡
        gvDurations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (!btnBuy.isEnabled()) {
                    return;
                }

                resetDurationItem(position);
            }
        });


        //支付方式
        gvPayWays.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (!btnBuy.isEnabled()) {
                    return;
                }

                resetPayWayItem(position);
            }
        });

        //购买请求
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                createOrderInfo();
            }
        });
    }

    /**
     * Gesture-driven back goes through the same cleanup in back() as the back button and the back
     * key.
     */
    protected void onBackPreviousGesture() {
        back();
    }

    //容量选择
    private void resetCapacityItem(int position) {

        // Disabled capacities cannot be chosen, so a tap on a tier below the current limit or
        // usage is silently ignored.
        if (!capacityItems.get(position).isEnable()) {
            return;
        }

        // Only one entry is selected at a time; this branch assumes the list holds exactly four
        // capacity items, as initData builds it.
        if (position == 0) {

            capacityItems.get(0).setSel(true);
            capacityItems.get(1).setSel(false);
            capacityItems.get(2).setSel(false);
            capacityItems.get(3).setSel(false);

        } else if (position == 1) {

            capacityItems.get(0).setSel(false);
            capacityItems.get(1).setSel(true);
            capacityItems.get(2).setSel(false);
            capacityItems.get(3).setSel(false);

        } else if (position == 2) {

            capacityItems.get(0).setSel(false);
            capacityItems.get(1).setSel(false);
            capacityItems.get(2).setSel(true);
            capacityItems.get(3).setSel(false);

        } else if (position == 3) {

            capacityItems.get(0).setSel(false);
            capacityItems.get(1).setSel(false);
            capacityItems.get(2).setSel(false);
            capacityItems.get(3).setSel(true);
        }

        capacityListAdapter.notifyDataSetChanged();

        // Updates the capacity label before the price, since both read the same selection flags.
        // The end time is not touched, because it depends only on the duration.
        resetCapacityInfo();

        //更新价格
        resetPriceInfo();
    }

    //期限选择
    private void resetDurationItem(int position) {

        // Each position maps to a month count (0→1, 1→6, 2→12, 3→24, 4→36); position 5 leaves
        // month at 0.
        int month = 0;

        int size = durationItems.size();

        if (position == 0) {

            durationItems.get(0).setSel(true);
            durationItems.get(1).setSel(false);
            durationItems.get(2).setSel(false);
            durationItems.get(3).setSel(false);
            durationItems.get(4).setSel(false);
            // The list built in initData has five entries, so the sixth item is only touched when
            // a list of six is present.
            if (size == 6) {
                durationItems.get(5).setSel(false);
            }

            month = 1;

        } else if (position == 1) {

            durationItems.get(0).setSel(false);
            durationItems.get(1).setSel(true);
            durationItems.get(2).setSel(false);
            durationItems.get(3).setSel(false);
            durationItems.get(4).setSel(false);
            if (size == 6) {
                durationItems.get(5).setSel(false);
            }

            month = 6;

        } else if (position == 2) {

            durationItems.get(0).setSel(false);
            durationItems.get(1).setSel(false);
            durationItems.get(2).setSel(true);
            durationItems.get(3).setSel(false);
            durationItems.get(4).setSel(false);
            if (size == 6) {
                durationItems.get(5).setSel(false);
            }

            month = 12;

        } else if (position == 3) {

            durationItems.get(0).setSel(false);
            durationItems.get(1).setSel(false);
            durationItems.get(2).setSel(false);
            durationItems.get(3).setSel(true);
            durationItems.get(4).setSel(false);
            if (size == 6) {
                durationItems.get(5).setSel(false);
            }

            month = 24;

        } else if (position == 4) {

            durationItems.get(0).setSel(false);
            durationItems.get(1).setSel(false);
            durationItems.get(2).setSel(false);
            durationItems.get(3).setSel(false);
            durationItems.get(4).setSel(true);
            if (size == 6) {
                durationItems.get(5).setSel(false);
            }

            month = 36;

        } else if (position == 5) {

            durationItems.get(0).setSel(false);
            durationItems.get(1).setSel(false);
            durationItems.get(2).setSel(false);
            durationItems.get(3).setSel(false);
            durationItems.get(4).setSel(false);
            if (size == 6) {
                durationItems.get(5).setSel(true);
            }
        }

        durationListAdapter.notifyDataSetChanged();

        //更新价格
        resetPriceInfo();

        // Example: with a tapped position 1 (6 months), an active user's end time is moved 6
        // months from activeTime, while a lapsed user's is counted from serverTime.
        if (isInActiveTime) {
            newActiveTime = TimeUtil.afterMonthTime(activeTime, month);
        } else {
            newActiveTime = TimeUtil.afterMonthTime(serverTime, month);
        }

        // Shows the computed end time with a "至：" prefix, passed through TimeUtil.formatDate.
        tvActiveTime.setText("至：" + TimeUtil.formatDate(newActiveTime));
    }

    private void resetPriceInfo() {

        // Both lookups return null when no matching selection exists, and null then becomes part
        // of the key text.
        String capacity = findSelCapacity();
        String duration = findSelDuration();

        // Example: capacity "100" and duration "12" give key "100_12_". The trailing underscore
        // stops key "30_1_" from matching an entry that begins with "30_12_".
        StringBuilder key = new StringBuilder();
        key.append(capacity);
        key.append("_");
        key.append(duration);
        key.append("_");

        dblPrice = queryPrice(key.toString());

        // The double is appended with Java's default formatting, so a price of 99 shows as
        // "99.0元".
        tvPrice.setText(dblPrice + "元");
    }

    private String findSelCapacity() {
        // Requires both enabled and selected, because a disabled item can still carry the selected
        // flag from initData's defaults.
        for (CapacityItem capacityItem : capacityItems) {
            if (capacityItem.isEnable() && capacityItem.isSel()) {
                return capacityItem.getCapacity();
            }
        }

        return null;
    }

    private String findSelDuration() {

        String duration = null;

        // The first selected entry wins; -1 is kept when nothing is selected.
        int selPosition = -1;
        DurationItem durationItem;
        for (int i = 0; i < durationItems.size(); i++) {
            durationItem = durationItems.get(i);
            if (durationItem.isSel()) {
                selPosition = i;
                break;
            }
        }

        // The month strings match the price-key format and the month counts used in
        // resetDurationItem; any other position leaves duration null.
        switch (selPosition) {
            case 0:
                duration = "1";
                break;
            case 1:
                duration = "6";
                break;
            case 2:
                duration = "12";
                break;
            case 3:
                duration = "24";
                break;
            case 4:
                duration = "36";
                break;
        }

        return duration;
    }

    //根据key值，从“_永不释放”的定价列表中，取价格
    private double queryPriceFromForeverPkg(String key) {
        // Uses the same prefix-and-last-underscore lookup as queryPrice, but reads
        // foreverExpendPriceList instead of pkgPriceList.
        double price;

        int index;
        String itemPkgInfo = null;
        for (String s : foreverExpendPriceList) {
            index = s.indexOf(key);
            if (index == 0) {
                itemPkgInfo = s;
            }
        }

        int index2 = itemPkgInfo.lastIndexOf("_");
        String priceStr = itemPkgInfo.substring(index2 + 1);

        price = Double.parseDouble(priceStr);

        return price;
    }

    /**
     * Scans every entry whose text starts with key, so if several match, the last one wins. The
     * price is the text after the last underscore; for example, entry "100_12_99.0" yields 99.0.
     */
    private double queryPrice(String key) {

        double price;
        int index;
        String itemPkgInfo = null;
        // indexOf(key) == 0 is a prefix test; an entry that contains the key somewhere later does
        // not match.
        for (String s : pkgPriceList) {
            index = s.indexOf(key);
            if (index == 0) {
                itemPkgInfo = s;
            }
        }

        // Parsing the text after the last underscore means the price itself must not contain an
        // underscore.
        int index2 = itemPkgInfo.lastIndexOf("_");
        String priceStr = itemPkgInfo.substring(index2 + 1);

        price = Double.parseDouble(priceStr);

        return price;
    }

    /**
     * Index 0 is Alipay and index 1 is WeChat, matching the order in initData and the routing in
     * createOrderInfo.
     */
    private void resetPayWayItem(int position) {

        if (position == 0) {

            payWays.get(0).setSel(true);
            payWays.get(1).setSel(false);

        } else if (position == 1) {
            payWays.get(0).setSel(false);
            payWays.get(1).setSel(true);
        }

        payWayListAdapter.notifyDataSetChanged();
    }

    //数据初始化
    private boolean isExpendCapacity = false;  //是否是单纯的扩容，不延期
    /**
     * Builds the three option lists and then starts the price query. The capacity list is limited
     * either by the current limit (active users) or by total usage (everyone else).
     */
    private void initData() {

        Intent intent = getIntent();
        if (intent.hasExtra("is_expend_capacity")) {
            isExpendCapacity = intent.getBooleanExtra("is_expend_capacity", false);
        }

        //从缓存中获取
        activeTime = CacheInfoTool.pickActiveTime();

        // Decides which branch below limits the capacity options, and is also read later to pick
        // the base time.
        isInActiveTime = LoginStatusMgr.getInstance().isInActiveTime();

        //已使用的存储容量总和
        long totalUsed =
                CustomApp.getInstance().getPicUsedCapacity() +
                        CustomApp.getInstance().getVideoUsedCapacity() +
                        CustomApp.getInstance().getDocUsedCapacity() +
                        CustomApp.getInstance().getAudioUsedCapacity();


        //容量列表项初始化
        capacityItems = new ArrayList<>();

        // Every capacity starts disabled with the 30G entry selected; the branches below enable
        // the allowed tiers. If no branch matches, everything stays disabled.
        CapacityItem item1 = new CapacityItem();
        item1.setCapacity("30");
        item1.setSub("G");
        item1.setDesc("可存储约一万五千张照片");
        item1.setSel(true);
        item1.setEnable(false);
        capacityItems.add(item1);

        CapacityItem item2 = new CapacityItem();
        item2.setCapacity("100");
        item2.setSub("G");
        item2.setDesc("可存储约五万张照片");
        item2.setSel(false);
        item2.setEnable(false);
        capacityItems.add(item2);

        CapacityItem item3 = new CapacityItem();
        item3.setCapacity("300");
        item3.setSub("G");
        item3.setDesc("可存储约十五万张照片");
        item3.setSel(false);
        item3.setEnable(false);
        capacityItems.add(item3);

        CapacityItem item4 = new CapacityItem();
        item4.setCapacity("1024");
        item4.setSub("G");
        item4.setDesc("1T容量，海量空间任你存");
        item4.setSel(false);
        item4.setEnable(false);
        capacityItems.add(item4);

        //当前容量上限，单位G
        int capacityOrig = (int) (CustomApp.getInstance().getCloudDiskLimitCapacity() / 1073741824L);

        // capacityOrig is the limit in bytes divided by 2^30, truncated to whole GB. An active
        // user can only keep or raise the current tier. For example, a 100G limit disables 30G and
        // preselects 100G. A limit that is not exactly 30, 100, 300 or 1024 matches no case and
        // leaves all items disabled.
        if (isInActiveTime) {
            switch (capacityOrig) {
                case 30:
                    item1.setSel(true);
                    item1.setEnable(true);

                    item2.setSel(false);
                    item2.setEnable(true);

                    item3.setSel(false);
                    item3.setEnable(true);

                    item4.setSel(false);
                    item4.setEnable(true);
                    break;
                case 100:
                    item1.setSel(false);
                    item1.setEnable(false);

                    item2.setSel(true);
                    item2.setEnable(true);

                    item3.setSel(false);
                    item3.setEnable(true);

                    item4.setSel(false);
                    item4.setEnable(true);
                    break;
                case 300:
                    item1.setSel(false);
                    item1.setEnable(false);

                    item2.setSel(false);
                    item2.setEnable(false);

                    item3.setSel(true);
                    item3.setEnable(true);

                    item4.setSel(false);
                    item4.setEnable(true);
                    break;
                case 1024:
                    item1.setSel(false);
                    item1.setEnable(false);

                    item2.setSel(false);
                    item2.setEnable(false);

                    item3.setSel(false);
                    item3.setEnable(false);

                    item4.setSel(true);
                    item4.setEnable(true);
                    break;
            }

        } else {

            //按已使用容量（30G、100G、300G、1T）限定可选项
            if (totalUsed < 32212254720L) {
                // Usage below 30 × 2^30 bytes (32212254720) allows every tier. For example, 50G
                // used (53687091200 bytes) falls in the next band, disables 30G and preselects
                // 100G; usage of 1T or more matches no band.
                item1.setSel(true);
                item1.setEnable(true);

                item2.setSel(false);
                item2.setEnable(true);

                item3.setSel(false);
                item3.setEnable(true);

                item4.setSel(false);
                item4.setEnable(true);

            } else if (totalUsed < 107374182400L) {
                item1.setSel(false);
                item1.setEnable(false);

                item2.setSel(true);
                item2.setEnable(true);

                item3.setSel(false);
                item3.setEnable(true);

                item4.setSel(false);
                item4.setEnable(true);

            } else if (totalUsed < 322122547200L) {
                item1.setSel(false);
                item1.setEnable(false);

                item2.setSel(false);
                item2.setEnable(false);

                item3.setSel(true);
                item3.setEnable(true);

                item4.setSel(false);
                item4.setEnable(true);

            } else if (totalUsed < 1099511627776L) {
                item1.setSel(false);
                item1.setEnable(false);

                item2.setSel(false);
                item2.setEnable(false);

                item3.setSel(false);
                item3.setEnable(false);

                item4.setSel(true);
                item4.setEnable(true);
            }

            // Prefers the user's current limit as the preselection, but only when usage still
            // allows that tier. For example, a 30G limit with 50G used keeps 100G selected,
            // because 30G is disabled.
            switch (capacityOrig) {
                case 30:
                    if (item1.isEnable()) {
                        item1.setSel(true);

                        item2.setSel(false);

                        item3.setSel(false);

                        item4.setSel(false);
                    }
                    break;
                case 100:
                    if (item2.isEnable()) {
                        item1.setSel(false);

                        item2.setSel(true);

                        item3.setSel(false);

                        item4.setSel(false);
                    }
                    break;
                case 300:
                    if (item3.isEnable()) {
                        item1.setSel(false);

                        item2.setSel(false);

                        item3.setSel(true);

                        item4.setSel(false);
                    }
                    break;
                case 1024:
                    if (item4.isEnable()) {
                        item1.setSel(false);

                        item2.setSel(false);

                        item3.setSel(false);

                        item4.setSel(true);
                    }
                    break;
            }
        }

        // Writes the capacity label from the preselection before the adapter is attached.
        resetCapacityInfo();

        capacityListAdapter = new CapacityListAdapter(BuyPkgActivity.this, capacityItems);
        gvCapacities.setAdapter(capacityListAdapter);

        //期限列表项初始化
        durationItems = new ArrayList<>();
        // Five durations with "1年" preselected; this matches the 12-month default that
        // queryPkgPriceInfo uses for the first end time.
        DurationItem durationItem1 = new DurationItem();
        durationItem1.setSel(false);
        durationItem1.setDuration("1个月");
        durationItem1.setRecommend(false);
        durationItems.add(durationItem1);

        DurationItem durationItem2 = new DurationItem();
        durationItem2.setSel(false);
        durationItem2.setDuration("6个月");
        durationItem2.setRecommend(false);
        durationItems.add(durationItem2);

        DurationItem durationItem3 = new DurationItem();
        durationItem3.setSel(true);
        durationItem3.setDuration("1年");
        durationItem3.setRecommend(true);
        durationItems.add(durationItem3);

        DurationItem durationItem4 = new DurationItem();
        durationItem4.setSel(false);
        durationItem4.setDuration("2年");
        durationItem4.setRecommend(false);
        durationItems.add(durationItem4);

        DurationItem durationItem5 = new DurationItem();
        durationItem5.setSel(false);
        durationItem5.setDuration("3年");
        durationItem5.setRecommend(false);
        durationItems.add(durationItem5);

        durationListAdapter = new DurationListAdapter(activity, durationItems);
        gvDurations.setAdapter(durationListAdapter);

        //支付方式
        payWays = new ArrayList<>();
        // Alipay is preselected, and the second entry is WeChat.
        PayWay pw1 = new PayWay();
        pw1.setSel(true);
        pw1.setImgResId(R.drawable.pay_zhifubao);
        payWays.add(pw1);

        PayWay pw2 = new PayWay();
        pw2.setSel(false);
        pw2.setImgResId(R.drawable.pay_weixin);
        payWays.add(pw2);

        payWayListAdapter = new PayWayListAdapter(BuyPkgActivity.this, payWays);

        gvPayWays.setAdapter(payWayListAdapter);

        //同步服务端的价格信息
        if (serverTime == null) {

            // serverTime is only assigned by a successful price query, so on a fresh instance it
            // is null here and the query always starts, with a blocking progress dialog.
            ProgressDlg.getInstance().show(BuyPkgActivity.this, "正在同步服务信息...", true);
            queryPkgPriceInfo();
        } else {

            //有数据后，按钮可点击
            btnBuy.setEnabled(true);
        }
    }

    private void resetCapacityInfo() {

        CapacityItem capacityItem;
        int selPosition = -1;
        for (int i = 0; i < capacityItems.size(); i++) {
            capacityItem = capacityItems.get(i);
            if (capacityItem.isEnable() && capacityItem.isSel()) {
                selPosition = i;
                break;
            }
        }

        switch (selPosition) {
            case 0:
                tvCapacity.setText("30G");
                break;
            case 1:
                tvCapacity.setText("100G");
                break;
            case 2:
                tvCapacity.setText("300G");
                break;
            case 3:
                tvCapacity.setText("1024G");
                break;
        }

        tvCapacity.setVisibility(View.VISIBLE);
    }

    private boolean isReqAgain = false;  //是否已经重新请求过
    /**
     * Fetches server time and price lists. A failure is retried once, because isReqAgain is never
     * cleared; a second failure leaves the buy button disabled.
     */
    private void queryPkgPriceInfo() {

        String params = RequestParamBuilder.buildQueryPkgInfoParams();

        RequestHttpClient.post(activity, ENTRANCE_QUERY_PKG_INFO, params, new HttpResponseCallback() {
            @Override
            public void onSuccess(String jsonStr) {

                // An empty body returns before the dismiss call at the end of this method.
                if (jsonStr == null) return;

                QueryPkgInfoResp queryPkgInfoResp = ResponseParser.parseQueryPkgInfoResp(jsonStr);

                int retCode = queryPkgInfoResp.getRetCode();
                // retCode 0 is the only success path; any other code shows the server's message
                // and keeps purchasing disabled.
                if (retCode == 0) {
                    //有数据后，按钮可点击
                    btnBuy.setEnabled(true);

                    serverTime = queryPkgInfoResp.getServerTime();
                    pkgPriceList = queryPkgInfoResp.getPkgPriceList();
                    foreverExpendPriceList = queryPkgInfoResp.getForeverExpendPriceList();

                    //间隔的月数
                    int month;
                    // Both branches use 12 months, because "1年" is the preselected duration; only
                    // the base time differs.
                    if (isInActiveTime) {

                        month = 12;

                        newActiveTime = TimeUtil.afterMonthTime(activeTime, month);

                        queryPkgInfoResp.getNewestPayTime();
                        queryPkgInfoResp.getNewestPayMoney();

                    } else {

                        month = 12;

                        newActiveTime = TimeUtil.afterMonthTime(serverTime, month);
                    }

                    tvActiveTime.setText("至：" + TimeUtil.formatDate(newActiveTime));

                    // The price can only be computed now, because pkgPriceList has just been
                    // filled.
                    resetPriceInfo();

                } else {

                    String retMsg = queryPkgInfoResp.getRetMsg();
                    Toaster.show(activity, retMsg);

                    //有问题，按钮不能点击
                    btnBuy.setEnabled(false);
                }

                // The dialog is closed here rather than in onFinish, which is empty.
                ProgressDlg.getInstance().dismiss();
            }

            @Override
            public void onFailure(String errMsg) {

                // The second failure ends the attempt; the first one sets the flag and re-sends
                // the same request.
                if (isReqAgain) {

                    Toaster.show(activity, errMsg);

                    //有问题，按钮不能点击
                    btnBuy.setEnabled(false);

                    ProgressDlg.getInstance().dismiss();

                } else {

                    isReqAgain = true;

                    queryPkgPriceInfo();
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    //处理返回事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returns true for every key, so all key events are consumed here and only the back key
        // leads to back().
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:  //返回
                back();
                break;
        }

        return true;
    }

    /**
     * Shared exit path for the back button, the back key and the back gesture.
     */
    private void back() {

        // Cleared so that a pending WeChat result is not handled by onResume while the activity is
        // finishing.
        isReqWeixinPay = false;

        //移除所有的消息，Runnable和Object
        mHandler.removeCallbacksAndMessages(null);

        finish();
    }

    /**
     * Message codes for mHandler; startAliPay sends SDK_PAY_FLAG with the result map as obj and
     * the order id in the data bundle.
     */
    private final int SDK_PAY_FLAG = 1;
    private final int SDK_AUTH_FLAG = 2;
    /**
     * Created with the no-argument constructor during activity construction, so messages are
     * handled on the thread that built the activity, where toasts and new requests can run.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {

                        // The order id travels in the message's data bundle because obj already
                        // holds the SDK result map.
                        String orderId = msg.getData().getString("orderId");

                        notifyAliBuyPkgSuc(orderId);

                    } else {
                        Toaster.show(activity, "未支付");
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toaster.show(activity, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()));

                    } else {
                        // 其他状态值则为授权失败
                        Toaster.show(activity, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()));

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Confirms an Alipay payment with the server; on success it refreshes cached account state and
     * closes the screen.
     */
    private void notifyAliBuyPkgSuc(String orderId) {

        final ProgressDlg progressDlg = ProgressDlg.getInstance();
        progressDlg.show(BuyPkgActivity.this, "正在同步支付信息...", true);

        String params = RequestParamBuilder.buildNotifyAliBuyPkgSucParams(orderId);

        RequestHttpClient.post(activity, ENTRANCE_USER_BUY_PKG, params, new HttpResponseCallback() {
            @Override
            public void onSuccess(String jsonStr) {

                if (jsonStr == null) return;

                UserBuyPackageRespon userBuyPackageRespon = ResponseParser.parseUserBuyPackageRespon(jsonStr);

                int retCode = userBuyPackageRespon.getRetCode();
                if (retCode == 0) {

                    Toaster.show(activity, "服务购买成功");

                    //获取返回的服务包类型参数，并初始化到应用中去
                    String activeTime = userBuyPackageRespon.getActiveTime();
                    int isPayUser = userBuyPackageRespon.getIsPayUser();
                    int isInActiveTime = userBuyPackageRespon.getIsInActiveTime();
                    // capacity is in GB and is multiplied by 2^30 below to store the limit in
                    // bytes.
                    int capacity = userBuyPackageRespon.getCapacity();

                    //保存至缓存
                    CacheInfoTool.saveActiveTime(activeTime);

                    // Persists the new payment status so later screens and the next visit to this
                    // one read updated values.
                    CacheInfoTool.saveIsPayUser(isPayUser);
                    CacheInfoTool.saveIsInActiveTime(isInActiveTime);

                    //缓存到内存当中
                    CustomApp.getInstance().setCloudDiskLimitCapacity(capacity * 1073741824L);

                    // RESULT_OK tells the calling activity that the purchase went through;
                    // finish() follows only on success.
                    setResult(Activity.RESULT_OK);
                    finish();

                } else {

                    String retMsg = userBuyPackageRespon.getRetMsg();
                    Toaster.show(activity, retMsg);
                }
            }

            @Override
            public void onFailure(String errMsg) {
                Toaster.show(activity, errMsg);
            }

            @Override
            public void onFinish() {
                // onFinish closes the dialog whether the request succeeded or failed.
                progressDlg.dismiss();
            }
        });
    }

    //创建订单信息
    private void createOrderInfo() {

        // Only the selected flag is checked here, with no check of isEnable.
        int selCapacityPosition = -1;
        for (int i = 0; i < capacityItems.size(); i++) {
            if (capacityItems.get(i).isSel()) {
                selCapacityPosition = i;
                break;
            }
        }

        // With no capacity selected, nothing is sent.
        if (selCapacityPosition == -1) return;

        int cloudDiskCapacity;
        // Position maps to GB in the same order as the capacity items in initData: 30, 100, 300
        // and 1024.
        switch (selCapacityPosition) {
            case 0:
                cloudDiskCapacity = 30;
                break;
            case 1:
                cloudDiskCapacity = 100;
                break;
            case 2:
                cloudDiskCapacity = 300;
                break;
            case 3:
                cloudDiskCapacity = 1024;
                break;
            default:
                cloudDiskCapacity = 0;
                break;
        }

        // payWay stays -1 when no method is selected, and then neither branch below runs.
        int payWay = -1;
        for (int i = 0; i < payWays.size(); i++) {
            if (payWays.get(i).isSel()) {
                payWay = i;
                break;
            }
        }

        // The same parameter string feeds both channels; it carries the capacity, the end time
        // from the last duration change and the last computed price.
        String params = RequestParamBuilder.buildCreateOrderParams(cloudDiskCapacity, newActiveTime, dblPrice);

        if (payWay == 0) {  //支付宝

            // Checks that the payment app is installed before any order is created, so no server
            // order exists when the app is missing.
            if (ChkWeChatOrAliPayUtil.checkAliPayInstalled(activity)) {
                createAliPayOrderInfo(params);
            } else {
                Toaster.show(activity, "手机未安装支付宝");
            }

        } else if (payWay == 1) {  //微信

            if (ChkWeChatOrAliPayUtil.checkWeixinInstalled(activity)) {
                createWeixinPayOrderInfo(params);
            } else {
                Toaster.show(activity, "手机未安装微信");
            }
        }
    }

    //创建支付宝订单信息
    private void createAliPayOrderInfo(String params) {

        // Asks the server for a signed Alipay order string and its order id, then hands both to
        // startAliPay.
        ProgressDlg.getInstance().show(BuyPkgActivity.this, "正在启动支付宝支付...", true);

        //创建订单信息
        RequestHttpClient.post(this, ENTRANCE_CREATE_ALI_PAY_ORDER_INFO, params, new HttpResponseCallback() {
            @Override
            public void onSuccess(String jsonStr) {

                if (jsonStr == null) return;

                OrderInfoRespon orderInfoRespon = ResponseParser.parseAliPayOrderInfoRespon(jsonStr);

                int retCode = orderInfoRespon.getRetCode();
                if (retCode == 0) {

                    String orderInfo = orderInfoRespon.getOrderInfo();
                    String orderId = orderInfoRespon.getOrderId();

                    // The order id is kept together with the order string, so that the result
                    // handler can confirm that exact order.
                    startAliPay(orderInfo, orderId);

                } else {
                    String retMsg = orderInfoRespon.getRetMsg();
                    Toaster.show(activity, retMsg);
                }
            }

            @Override
            public void onFailure(String errMsg) {
                Toaster.show(activity, errMsg);
            }

            @Override
            public void onFinish() {
                ProgressDlg.getInstance().dismiss();
            }
        });
    }

    /**
     * Runs the Alipay SDK off the calling thread and posts the result map back through mHandler.
     */
    private void startAliPay(final String orderInfo, final String orderId) {

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {

                // payV2 receives the server-built order string, and its second argument is true.
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;

                Bundle bundle = new Bundle();
                bundle.putString("orderId", orderId);
                msg.setData(bundle);

                // The Message carries the SDK result as obj and the order id in its bundle;
                // handleMessage reads both.
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Set only after WeChat accepts the request, so onResume reads the payment result only after a
     * payment was actually launched.
     */
    private boolean isReqWeixinPay = false;
    /**
     * Kept in a field because the WeChat result arrives later in onResume, not in this callback.
     */
    private String weixinOrderId;
    //创建微信订单信息
    private void createWeixinPayOrderInfo(String params) {

        // Creates a WeChat order on the server and stores its id. The response is parsed with the
        // same parser as the Alipay one, and orderInfo is expected to hold a JSON object of WeChat
        // payment fields.
        ProgressDlg.getInstance().show(BuyPkgActivity.this, "正在启动微信支付...", true);

        //创建订单信息
        RequestHttpClient.post(this, ENTRANCE_CREATE_WEIXIN_PAY_ORDER_INFO, params, new HttpResponseCallback() {
            @Override
            public void onSuccess(String jsonStr) {

                if (jsonStr == null) return;

                OrderInfoRespon orderInfoRespon = ResponseParser.parseAliPayOrderInfoRespon(jsonStr);

                int retCode = orderInfoRespon.getRetCode();
                if (retCode == 0) {

                    String orderInfo = orderInfoRespon.getOrderInfo();
                    String orderId = orderInfoRespon.getOrderId();

                    weixinOrderId = orderId;

                    //提交微信请求
                    dealWeixinOrderInfo(orderInfo);

                } else {
                    String retMsg = orderInfoRespon.getRetMsg();
                    Toaster.show(activity, retMsg);
                }
            }

            @Override
            public void onFailure(String errMsg) {
                Toaster.show(activity, errMsg);
            }

            @Override
            public void onFinish() {
                ProgressDlg.getInstance().dismiss();
            }
        });
    }

    /**
     * Turns the server's JSON into a WeChat PayReq and sends it through the WeChat SDK.
     */
    private void dealWeixinOrderInfo(String orderInfo) {

        try {
            //微信支付参数字符串
            JSONObject jsonObject2 = new JSONObject(orderInfo);

            // getString throws JSONException for any missing key, so every one of the seven fields
            // must be present for a request to be sent.
            String appId = jsonObject2.getString("appid");
            String partnerid = jsonObject2.getString("partnerid");
            String prepayid = jsonObject2.getString("prepayid");
            String packageValue = jsonObject2.getString("package");
            String noncestr = jsonObject2.getString("noncestr");
            String timestamp = jsonObject2.getString("timestamp");
            String sign = jsonObject2.getString("sign");

            PayReq request = new PayReq();
            request.appId = appId;
            request.partnerId = partnerid;
            request.prepayId = prepayid;
            request.packageValue = packageValue;
            request.nonceStr = noncestr;
            request.timeStamp = timestamp;
            request.sign = sign;

            // The API object is created and registered with WECHAT_APP_ID, separately from the
            // appid read from the order JSON.
            IWXAPI api = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID);
            api.registerApp(WECHAT_APP_ID);

            boolean isSendReqSuc = api.sendReq(request);
            // sendReq returning false means the WeChat app was not launched, so the flag stays
            // false and onResume will ignore the result code.
            if (isSendReqSuc) {

                //请求成功
                isReqWeixinPay = true;

            } else {
                Toaster.show(activity, "微信支付无法调用，请更换支付方式");
            }

        } catch (JSONException e) {
            // A malformed order only prints a stack trace; the user sees no message and
            // isReqWeixinPay stays false.
            e.printStackTrace();
        }
    }

    //处理微信支付结果
    protected void onResume() {
        super.onResume();
        // onResume also runs when returning from WeChat, and the flag limits result handling to
        // the resume after a launched payment.
        if (isReqWeixinPay) {

            //重置，微信支付提示
            isReqWeixinPay = false;

            // Reads the shared static WeixinCommon.payResultCode: 0 shows success and confirms the
            // order, 2 shows failure, 1 shows not paid, and any other value does nothing.
            switch (WeixinCommon.payResultCode) {
                case 0:
                    //提交微信支付结果的成功回执
                    Toaster.show(activity, "支付成功");
                    notifyWeixinBuyPkgSuc(weixinOrderId);
                    break;
                case 2:
                    Toaster.show(activity, "支付失败");
                    break;
                case 1:
                    Toaster.show(activity, "未支付");
                    break;
            }
        }
    }

    /**
     * Confirms a WeChat payment using the order id stored in createWeixinPayOrderInfo; the steps
     * after success are the same as in notifyAliBuyPkgSuc.
     */
    private void notifyWeixinBuyPkgSuc(String orderId) {

        final ProgressDlg progressDlg = ProgressDlg.getInstance();
        progressDlg.show(BuyPkgActivity.this, "正在同步支付信息...", true);

        String params = RequestParamBuilder.buildNotifyWeixinBuyPkgSucParams(orderId);

        RequestHttpClient.post(activity, ENTRANCE_NOTIFY_WEIXIN_BUY_PKG_SUC, params, new HttpResponseCallback() {
            @Override
            public void onSuccess(String jsonStr) {

                if (jsonStr == null) return;

                UserBuyPackageRespon userBuyPackageRespon = ResponseParser.parseUserBuyPackageRespon(jsonStr);

                int retCode = userBuyPackageRespon.getRetCode();
                if (retCode == 0) {

                    Toaster.show(activity, "服务购买成功");

                    //获取返回的服务包类型参数，并初始化到应用中去
                    String activeTime = userBuyPackageRespon.getActiveTime();
                    int isPayUser = userBuyPackageRespon.getIsPayUser();
                    int isInActiveTime = userBuyPackageRespon.getIsInActiveTime();
                    int capacity = userBuyPackageRespon.getCapacity();

                    //保存至缓存
                    CacheInfoTool.saveActiveTime(activeTime);

                    // Updates the cached status exactly as the Alipay confirmation does, so both
                    // channels leave the app in the same state.
                    CacheInfoTool.saveIsPayUser(isPayUser);
                    CacheInfoTool.saveIsInActiveTime(isInActiveTime);

                    //缓存到内存当中
                    CustomApp.getInstance().setCloudDiskLimitCapacity(capacity * 1073741824L);

                    // Finishes only on success; on a server error the screen stays open with the
                    // message shown.
                    setResult(Activity.RESULT_OK);
                    finish();

                } else {

                    String retMsg = userBuyPackageRespon.getRetMsg();
                    Toaster.show(activity, retMsg);
                }
            }

            @Override
            public void onFailure(String errMsg) {
                Toaster.show(activity, errMsg);
            }

            @Override
            public void onFinish() {
                progressDlg.dismiss();
            }
        });
    }

}
