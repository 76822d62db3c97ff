/*
 * Shows a settings list with four fixed entries and handles taps on them. The agreement and
 * privacy entries open web pages, and the logoff entry asks for confirmation before calling the
 * logout endpoint. The server call is followed by forceLogout whether it succeeds or fails, while
 * the exit entry calls forceLogout directly. The version label shows the app version name, and
 * five taps within 1000 ms append a build tag. onCreate calls refreshMenu, which fills menuData
 * from the cached getMenuItems list and then creates or refreshes the adapter.
 */
package com.torteren.location.ui.UserCenter;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.torteren.location.base.BaseActivity;
import com.torteren.location.model.UserCenter;
import com.torteren.location.util.ApiClient;
import com.radara.location.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AnalyticsParams;
import unnamed.ConfirmDialog;
import unnamed.DialogUtil;
import unnamed.HttpCallback;
import unnamed.UserCenterAdapter;

public class SettingsActivity extends BaseActivity {

    //记录时间的数组，每次点击都记录，大小为5，用于检测连续5次点击
    public long[] mHits = new long[5];
    //------------页面视图零件定义-----------------
    public RecyclerView rcv;
    //------------页面数据定义---------------------
    public UserCenterAdapter rcvAdapter;
    /**
     * This list backs the adapter. refreshMenu clears and refills this same instance, so
     * notifyDataSetChanged sees the new contents.
     */
    public List<UserCenter> menuData = new ArrayList<>();
    /**
     * Built lazily on the first getMenuItems call and reused after that.
     */
    public List<UserCenter> menuList = null;

    /**
     * 获取界面菜单清单对象
     */
    public final List<UserCenter> getMenuItems() {
        if (menuList == null) {
            menuList = new ArrayList<UserCenter>();
            // The ids 7 to 10 are the cases matched in the click switch in setupAdapter, so the
            // two places must change together.
            menuList.add(new UserCenter(7, false, R.drawable.agreement, R.string.settings_agreement));
            menuList.add(new UserCenter(8, false, R.drawable.privacy, R.string.settings_privacy));
            menuList.add(new UserCenter(9, false, R.drawable.logoff, R.string.settings_logoff));
            menuList.add(new UserCenter(10, false, R.drawable.exit, R.string.settings_exit));
        }
        return menuList;
    }
    /**
     * 刷新当前界面菜单数据
     */
    public final void refreshMenu(Context context) {
        menuData.clear();
        menuData.addAll(getMenuItems());
        // On the first call this creates the adapter; on later calls it only notifies the existing
        // one.
        setupAdapter(context);

    }


    /**
     * 配置菜单项单击事件和菜单状态
     */
    public final void setupAdapter(Context context) {
        try {
            // The adapter, layout manager and click listener are attached only once, and later
            // refreshes reuse them.
            if (rcvAdapter == null) {
                rcvAdapter = new UserCenterAdapter(context, R.layout.item_user_center, menuData);
                rcv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                rcv.setNestedScrollingEnabled(false);
                rcv.setAdapter(rcvAdapter);

                rcvAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // The item's id, not its position, selects the action, so reordering the
                        // menu does not change behaviour.
                        UserCenter item = (UserCenter) adapter.getItem(position);
                        switch (item.getItemId()) {
                            case 7: //用户服务协议
                                startWebActivity(context, "https://service.example/html/user_protocal.html", getString(R.string.settings_agreement), 180);
                                break;
                            case 8://隐私协议协议
                                startWebActivity(context, "https://service.example/html/privacy_agreement.html", getString(R.string.settings_privacy), 180);
                                break;
                            case 9:
                                MobclickAgent.onEventObject(context,"ad_settings_logoff", AnalyticsParams.forEvent("ad_settings_logoff"));
                                showLogoffDialog(context);
                                break;
                            case 10: //退出登录
                                // Exit skips the server logout call and goes straight to the local
                                // forced logout.
                                ApiClient.forceLogout(context);
                                break;
                            default:
                                break;
                        }
                    }
                });
            } else {
                rcvAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            Log.e("initAdapter异常了", "initAdapter异常了");
            e.printStackTrace();
        }
    }

    /**
     * 注销账号
     */
    public final void requestLogout(Context context){
        //1 请求登出
        Map<String, String> params = new HashMap<String, String>();
        //2 显示加载进度窗
        loadingDialog = DialogUtil.showLoading(context, context.getString(R.string.loading));
        String url="https://service.example/api/v3/center/logout";
        // A GET request with empty parameters.
        ApiClient.getRequest(context, url, params, new HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String body) {
                // The dialog is dismissed before forceLogout, which may leave this screen.
                DialogUtil.dismiss(loadingDialog);
                Log.d("~~~:", "" + body);
                //4 强制登出
                ApiClient.forceLogout(context);
            }

            @Override
            public void onFailure(int statusCode, String error_msg, String response) {
                //3 隐藏加载进度窗
                DialogUtil.dismiss(loadingDialog);
                // Failure also forces logout, so the user ends up logged out locally even when the
                // server call fails.
                Log.e("~~~:", "" + statusCode);
                //失败时同样执行强制退出
                ApiClient.forceLogout(context);

            }
        });
    }
    /**
     * 显示注销提示框
     */
    public final void showLogoffDialog(final Context context){
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitle(getString(R.string.settings_logoff));
        dialog.setMessage(getString(R.string.logoff_tips));
        dialog.setCancelButton(getString(R.string.logoff_cancel), new ConfirmDialog.OnCancelListener() {
            @Override
            public void onCancel(ConfirmDialog dialog) {
                //点击取消不做处理
            }
        });
        dialog.setConfirmButton(getString(R.string.logoff_confirm), new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm(ConfirmDialog dialog) {
                //1 注销
                requestLogout(context);
            }
        });
        // Only the confirm button triggers requestLogout; cancel just closes the dialog.
        dialog.show();

    }














    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置布局文件，此语句在前，findviewbyid后面
        setContentView(R.layout.activity_settings);

        ///获取布局文件控件
        ImageButton back=findViewById(R.id.imgBtn_back);
        ///返回按钮点击事件监听
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.finish();
            }
        });

        ///初始化菜单列表
        rcv = findViewById(R.id.recyclerView);
        TextView tvver=findViewById(R.id.tv_ver);
        //显示当前版本
        final String ver=String.format(getString(R.string.settings_ver), AnalyticsParams.getVersionName(this));
        tvver.setText(ver);
        tvver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shifts the window left by one, dropping the oldest tap so the last slot can take
                // the new one.
                System.arraycopy(mHits, 1, mHits, 0, mHits.length-1);
                //实现左移，然后最后一个位置更新距离开机的时间，如果最后一个时间和最开始时间相差不超过1000毫秒，即连续5次点击
                mHits[mHits.length-1] = SystemClock.uptimeMillis();
                Log.e("mHits", "onClick: "+mHits[0]);
                // The check compares the newest tap with the one four taps earlier. Taps at 0,
                // 200, 400, 600 and 800 ms give 800 ≤ 1000, so it fires. Early taps compare
                // against the initial zeros, and uptime is normally far above 1000, so those don't
                // fire.
                if (mHits[mHits.length-1]-mHits[0]<=1000){

                    // Clearing the window means the next trigger needs five fresh taps.
                    mHits = new long[5];//重新初始化数组
                    // Appends a fixed build tag to the displayed version text.
                    tvver.setText(ver+"_android222_0(2021/09/13 18:05:36)");
                    Log.e("mHits", ""+tvver.getText());
                }

            }
        });
        // Fills menuData and creates the adapter; rcv must already be found above, or setupAdapter
        // would fail on a null view.
        this.refreshMenu(this);
        this.getMenuItems();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("onDestroy: ", this.getClass().getSimpleName()+"销毁了");
    }
}
