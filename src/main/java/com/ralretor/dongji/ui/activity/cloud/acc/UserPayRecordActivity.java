/*
 * Shows the user's payment records in a pull-to-refresh list. initData binds an empty list to
 * PayRecListAdapter and fetches from USER_PAY_REC at start only when LoginStatusMgr reports a
 * paying user, while a pull always fetches. Each successful response clears the list. When the
 * response holds records, the pay-user flag, the active-time flag and the active time are stored
 * through CacheInfoTool and the list is rebuilt from the records. The spinner is turned on before
 * each request and turned off in onFinish.
 */
package com.ralretor.dongji.ui.activity.cloud.acc;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralretor.dongji.R;
import com.ralretor.dongji.model.bean.to.respon.userpay.UserPay;
import com.ralretor.dongji.model.bean.to.respon.userpay.UserPayRecRespon;
import com.ralretor.dongji.model.bean.vo.cloud.PayRec;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.module.LoginStatusMgr;
import com.ralretor.dongji.net.RequestHttpClient;
import com.ralretor.dongji.net.RequestParamBuilder;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.http.HttpResponseCallback;
import com.ralretor.dongji.ui.activity.base.BaseGestureActivity;
import com.ralretor.dongji.ui.adapter.PayRecListAdapter;
import com.ralretor.dongji.ui.view.toast.Toaster;
import com.ralretor.dongji.utils.TimeUtil;
import com.ralretor.dongji.net.address.NetInterface;

import java.util.ArrayList;
import java.util.List;

public class UserPayRecordActivity extends BaseGestureActivity {
    /**
     * Holds this activity so callbacks can pass it as a Context for toasts.
     */
    private Activity activity;
    private ImageButton ibBack;
    private ListView lvRecs;
    private SwipeRefreshLayout swipeRefreshLayout;

    // ----数据----
    private ArrayList<PayRec> payRecs;
    /**
     * Wraps payRecs; the list is changed in place and the adapter notified, so payRecs must stay
     * the same object for the adapter to see changes.
     */
    private PayRecListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_user_pay_record);
        activity = this;
        initView();
        initData();
    }

    private void initView() {
        immersionBar.titleBar(R.id.toolbar).init();
        findView();
        setListener();
        //刷新控件样式，转圈颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.blue);
    }

    private void findView() {
        ibBack = (ImageButton) findViewById(R.id.ib_back);
        lvRecs = (ListView) findViewById(R.id.lv_recs);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);


    }

    private void setListener() {

        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        //为刷新控件设置监听器
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshPayRecData();
            }
        });
    }

    private void initData() {
        payRecs = new ArrayList<>();
        adapter = new PayRecListAdapter(this, payRecs);
        lvRecs.setAdapter(adapter);
        // Non-paying users see an empty list at start, but a manual pull still sends the request.
        if (LoginStatusMgr.getInstance().isPayUser()) {
            refreshPayRecData();
        }

    }

    private void refreshPayRecData() {
        // Turns the spinner on by hand, since a call from initData does not come from a pull.
        swipeRefreshLayout.setRefreshing(true);
        RequestHttpClient.post(this, NetInterface.USER_PAY_REC,
                RequestParamBuilder.buildUserPayRecParams(), new HttpResponseCallback() {
                    @Override
                    public void onSuccess(String respon) {
                        if (UserPayRecordActivity.this.isFinishing()) {
                            return;
                        }
                        if (respon == null) {
                            return;
                        }
                        // The list is emptied before parsing, so a non-zero retCode or an empty
                        // record list leaves the screen blank rather than showing old entries.
                        payRecs.clear();
                        adapter.notifyDataSetChanged();
                        UserPayRecRespon resp = ResponseParser.parseUserPayRecRespon(respon);
                        if (resp.getRetCode() == 0) {
                            List<UserPay> userPays = resp.getUserPays();
                            // Cached values are updated only when at least one record comes back;
                            // an empty list only shows the no-records toast and leaves the cache
                            // as it was.
                            if (userPays != null && userPays.size() > 0) {
                                int isPayUser = resp.getIsPayUser();
                                int isInActiveTime = resp.getIsInActiveTime();
                                String activeTime = resp.getActiveTime();
                                CacheInfoTool.saveIsPayUser(isPayUser);
                                CacheInfoTool.saveIsInActiveTime(isInActiveTime);
                                CacheInfoTool.saveActiveTime(activeTime);
                                TimeUtil.formatDate(activeTime);

                                for (UserPay userPay : userPays) {
                                    PayRec payRec = new PayRec();
                                    // String concatenation turns the paid amount into its text
                                    // form.
                                    payRec.setMoney(userPay.getPaidMoney() + "");

                                    payRec.setPayTime(userPay.getPaidTime());
                                    // Inserting at index 0 reverses the server's order: records A,
                                    // B, C arrive and the list shows C, B, A.
                                    payRecs.add(0, payRec);


                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                Toaster.show(activity, "暂无付款记录");
                            }

                        } else {
                            // A non-zero retCode shows the server's retMsg over the now empty
                            // list.
                            Toaster.show(UserPayRecordActivity.this.activity, resp.getRetMsg());
                        }

                    }

                    @Override
                    public void onFailure(String respon) {
                        if (UserPayRecordActivity.this.isFinishing()) {
                            return;
                        }
                        // The failure text is shown as it is; the list keeps whatever it held
                        // before the request.
                        Toaster.show(UserPayRecordActivity.this.activity, respon);
                    }

                    @Override
                    public void onFinish() {
                        if (UserPayRecordActivity.this.isFinishing()) {
                            return;
                        }
                        // Turns off the spinner that was turned on at the top of
                        // refreshPayRecData.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key code, so every key press is reported as handled; only Back
        // closes the screen.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
        }
        return true;
    }

    private void back() {
        finish();
    }

    @Override
    protected void onBackPreviousGesture() {
        back();
    }
}
