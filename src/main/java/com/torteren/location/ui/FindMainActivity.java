/*
 * Hosts the app's five bottom tabs, switching between fragments it finds by class-name tag or
 * creates, and ties the screen to the background location service. onCreate binds the tab views,
 * picks the starting tab from the launching intent or the saved state, registers a receiver for
 * the service's location broadcasts and starts a keep-alive worker that launches LocationService.
 * Each broadcast is parsed into the static coordinates of LocationSearch that other screens read.
 * While the activity is resumed, a timer polls the server every minute for unread counts and
 * toggles the red dot on tab 3; onStart also checks for an app update.
 */
package com.torteren.location.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.amap.api.services.core.LatLonPoint;
import com.fanjun.keeplive.KeepLive;
import com.fanjun.keeplive.config.ForegroundNotification;
import com.torteren.location.CheckPermissionsActivity;
import com.torteren.location.MainApplication;
import com.torteren.location.model.response.ResCheckver;
import com.torteren.location.model.response.ResRedPoint;
import com.torteren.location.server.LocationService;
import com.torteren.location.util.ApiClient;
import com.radara.location.R;

import org.greenrobot.eventbus.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.AnalyticsParams;
import unnamed.HttpCallback;
import unnamed.KeepLiveCallback;
import unnamed.LocationSearch;
import unnamed.MapFragment;
import unnamed.MessageFragment;
import unnamed.MyCarePeopleFragment;
import unnamed.NotificationClickCallback;
import unnamed.SecondTabFragment;
import unnamed.SessionManager;
import unnamed.UserCenterFragment;

import update.UpdateAppUtils;

public class FindMainActivity extends CheckPermissionsActivity implements View.OnClickListener {

    public ImageView tab0Icon;
    public ImageView tab1Icon;
    public ImageView tab2Icon;
    public ImageView tab3Icon;
    public ImageView tab4Icon;

    /**
     * Tab index maps to fragment as 0 care list, 1 second tab, 2 map, 3 messages and 4 user
     * center, so the field names do not follow the index: thirdFragment belongs to index 3 and
     * mapFragment to index 2.
     */
    public MyCarePeopleFragment firstFragment;
    public SecondTabFragment secondFragment;
    public MapFragment mapFragment;
    public MessageFragment thirdFragment;
    public UserCenterFragment fourthFragment;

    public LinearLayout tab0Layout;
    public LinearLayout tab1Layout;
    public LinearLayout tab2Layout;
    public LinearLayout tab3Layout;
    public LinearLayout tab4Layout;

    /**
     * Created on resume, then cancelled and cleared on pause; a cancelled Timer cannot be
     * scheduled again, which is why it is also set to null.
     */
    public Timer refreshTimer;
    /**
     * Sub-tab for the message fragment, where -1 means none, consumed and reset to -1 the first
     * time tab 3 is shown. onCreate and onNewIntent default the extra to 0, not -1, so a launch
     * without subIndex still opens sub-tab 0 once.
     */
    public int pendingSubIndex = -1;
    /**
     * Also saved in onSaveInstanceState so a recreated activity restores the same tab.
     */
    public int currentTab = 0;

    public BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action string must match the one LocationService broadcasts.
            if (intent.getAction().equals("my_location_change_action")) {
                String lastLocation = intent.getStringExtra("last_location");
                Log.i("Server-Broadcast", lastLocation);
                saveLastLocation(lastLocation);
            }
        }
    };

    /**
     * Parses "lng,lat#time" by taking the part before '#' and splitting it on ',';
     * "121.47,31.23#t" sets longitude 121.47 and latitude 31.23 and ignores the time. If the
     * latitude part is missing, longitude is already assigned when the exception is thrown, while
     * latitude and point keep their old values.
     */
    public final void saveLastLocation(String lastLocation) {
        try {
            String locationInfo = lastLocation.split("#")[0];
            String[] arr = locationInfo.split(",");
            LocationSearch.longitude = Double.parseDouble(arr[0]);
            LocationSearch.latitude = Double.parseDouble(arr[1]);
            // LatLonPoint takes latitude first, the reverse of the broadcast order.
            LocationSearch.point = new LatLonPoint(LocationSearch.latitude, LocationSearch.longitude);
            Log.d("updateUserLatLon ", LocationSearch.latitude + "," + LocationSearch.longitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // currentTab is set before selectTab, so a later onSaveInstanceState records the tab that
        // was clicked.
        switch (v.getId()) {
            case R.id.main_tab_0:
                currentTab = 0;
                selectTab(0);
                break;
            case R.id.main_tab_1:
                currentTab = 1;
                selectTab(1);
                break;
            case R.id.main_tab_2:
                currentTab = 2;
                selectTab(2);
                break;
            case R.id.main_tab_3:
                currentTab = 3;
                selectTab(3);
                break;
            case R.id.main_tab_4:
                currentTab = 4;
                selectTab(4);
                break;
            default:
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);// 制定布局
        setContentView(R.layout.activity_find_main);// 初始化控件
        // Views must be bound before selectTab below, which sets each icon's selected state.
        initTabs();
        // 获取传递过来的下标
        Intent intent = getIntent();
        currentTab = intent.getIntExtra("index", currentTab);
        pendingSubIndex = intent.getIntExtra("subIndex", 0);
        // 缓存重影判断
        if (savedInstanceState != null) {
            // 重置当前要显示的页面
            currentTab = savedInstanceState.getInt("showTabIndex");
        }
        // Without saved state or an index extra currentTab is 0, so the first tab is shown on a
        // fresh start.
        selectTab(currentTab);

        IntentFilter locationFilter = new IntentFilter();
        locationFilter.addAction("my_location_change_action");
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action. Registered here and
        // unregistered in onDestroy, so the receiver spans the activity's whole life.
        registerReceiver(locationReceiver, locationFilter, Context.RECEIVER_NOT_EXPORTED);

        UpdateAppUtils.init(this);
        // Keep-alive is what launches LocationService, from its onWorking callback.
        startKeepAlive();
    }

    /**
     * 初始化控件
     */
    public final void initTabs() {
        tab0Icon = findViewById(R.id.tab_0_iv);
        tab1Icon = findViewById(R.id.tab_1_iv);
        tab2Icon = findViewById(R.id.tab_2_iv);
        tab3Icon = findViewById(R.id.tab_3_iv);
        tab4Icon = findViewById(R.id.tab_4_iv);
        tab0Layout = findViewById(R.id.main_tab_0);
        tab1Layout = findViewById(R.id.main_tab_1);
        tab2Layout = findViewById(R.id.main_tab_2);
        tab3Layout = findViewById(R.id.main_tab_3);
        tab4Layout = findViewById(R.id.main_tab_4);// 绑定选择事件
        tab0Layout.setOnClickListener(this);
        tab1Layout.setOnClickListener(this);
        tab2Layout.setOnClickListener(this);
        tab3Layout.setOnClickListener(this);
        tab4Layout.setOnClickListener(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent without an index opens tab 2, the map, whereas onCreate falls back to tab
        // 0.
        int index = intent.getIntExtra("index", 2);
        pendingSubIndex = intent.getIntExtra("subIndex", 0);
        currentTab = index;
        selectTab(index);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);// 直接存储当前要显示的页面
        // Read back in onCreate, where it overrides the intent's index.
        outState.putInt("showTabIndex", currentTab);
    }

    /**
     * 点击事件
     *
     * @param i：页面下标
     */
    public void selectTab(int i) {
        super.onResume();
        // 开启事务
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // 隐藏所有fragment
        hideAllFragments(transaction);
        // 重制图标
        tab0Icon.setSelected(i == 0);
        tab1Icon.setSelected(i == 1);
        tab2Icon.setSelected(i == 2);
        tab3Icon.setSelected(i == 3);
        tab4Icon.setSelected(i == 4);
        // 切换页面地图需要暂停
        if (i != 2 && mapFragment != null) {
            Log.e("MapFragment", "select:stopTimerTask ");
            // Leaving the map stops its refresh timer; it is restarted only when tab 2 is shown
            // again with an existing fragment.
            mapFragment.stopTimerTask();
            // 列表展开时收起
            if (mapFragment.recyclerView.getVisibility() == View.VISIBLE) {
                mapFragment.firstLoad = true;
                mapFragment.recyclerView.setVisibility(View.GONE);
            }
        }

        //尚无定位时，延迟5秒后刷新
        if (LocationSearch.latitude == 0) {
            // LocationSearch.latitude stays 0 until the first broadcast is parsed, so each tab
            // switch before then marks location ready and schedules another care-list reload 5 s
            // later.
            LocationSearch.setLocationReady(true);
            // The delayed reload does nothing if the care-list fragment has never been created.
            new Handler().postDelayed(() -> {
                refreshFirstFragment();
            }, 5000);
        }

        // 根据下标显示页面
        switch (i) {
            case 0:
                // 页面存在显示，不存在创建
                firstFragment = (MyCarePeopleFragment) getSupportFragmentManager().findFragmentByTag(MyCarePeopleFragment.class.getSimpleName());
                // Looking up by class-name tag first means fragments restored by the fragment
                // manager after recreation are reused instead of being added a second time.
                if (firstFragment != null) {
                    transaction.show(firstFragment);
                    // An existing care list is reloaded each time its tab is shown.
                    firstFragment.loadCareList(this, false);
                } else {
                    firstFragment = new MyCarePeopleFragment();
                    transaction.add(R.id.id_framelayout, firstFragment, MyCarePeopleFragment.class.getSimpleName());
                }
                // 提交
                transaction.commit();
                break;
            case 1:
                secondFragment = (SecondTabFragment) getSupportFragmentManager().findFragmentByTag(SecondTabFragment.class.getSimpleName());
                // 页面存在显示，不存在创建
                if (secondFragment != null) {
                    transaction.show(secondFragment);
                } else {
                    secondFragment = new SecondTabFragment();
                    transaction.add(R.id.id_framelayout, secondFragment, SecondTabFragment.class.getSimpleName());
                }
                // 提交
                transaction.commit();
                break;
            case 2:
                mapFragment = (MapFragment) getSupportFragmentManager().findFragmentByTag(MapFragment.class.getSimpleName());
                // 页面存在显示，不存在创建
                if (mapFragment != null) {
                    transaction.show(mapFragment);
                    // Only a map fragment that already exists is re-centred, reloaded and has its
                    // timer restarted; a newly added one skips these calls here.
                    mapFragment.moveToLocation();
                    mapFragment.loadFriends();
                    Log.e("MapFragment", "select:startTimerTask ");
                    mapFragment.startTimerTask();
                } else {
                    mapFragment = new MapFragment();
                    transaction.add(R.id.id_framelayout, mapFragment, MapFragment.class.getSimpleName());
                }
                // Runs for both the found and the newly created map fragment.
                mapFragment.setContext(this);
                // 提交
                transaction.commit();
                break;
            case 3:
                thirdFragment = (MessageFragment) getSupportFragmentManager().findFragmentByTag(MessageFragment.class.getSimpleName());
                // 页面存在显示，不存在创建
                if (thirdFragment != null) {
                    transaction.show(thirdFragment);
                    // A pending sub-tab takes priority over a plain data refresh.
                    if (pendingSubIndex != -1) {
                        thirdFragment.switchSubTab(pendingSubIndex);
                        pendingSubIndex = -1;
                    } else {
                        thirdFragment.refreshData();
                    }
                } else {
                    thirdFragment = new MessageFragment();
                    // A new fragment receives the sub-tab as the "subindex" argument instead of
                    // through switchSubTab.
                    if (pendingSubIndex != -1) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("subindex", pendingSubIndex);
                        thirdFragment.setArguments(bundle);
                        pendingSubIndex = -1;
                    }
                    transaction.add(R.id.id_framelayout, thirdFragment, MessageFragment.class.getSimpleName());
                }
                // 提交
                transaction.commit();
                // Opening the message tab hides the dot right away, until a later poll finds a
                // count that differs from its stored value.
                showRedDot(false);
                break;
            case 4:
                fourthFragment = (UserCenterFragment) getSupportFragmentManager().findFragmentByTag(UserCenterFragment.class.getSimpleName());
                // 页面存在显示，不存在创建
                if (fourthFragment != null) {
                    transaction.show(fourthFragment);
                } else {
                    fourthFragment = new UserCenterFragment();
                    transaction.add(R.id.id_framelayout, fourthFragment, UserCenterFragment.class.getSimpleName());
                }
                // 提交
                transaction.commit();
                break;
        }
    }

    private void refreshFirstFragment() {
        if (firstFragment != null) {
            firstFragment.loadData(this, false);
        }
    }

    /**
     * 隐藏上一个fragment
     *
     * @param transaction：当前事务
     */
    public void hideAllFragments(FragmentTransaction transaction) {// 判空：如果上次开启，就隐藏
        // 隐藏所有的fragment
        if (firstFragment != null) {
            // Hides only fragments this activity has already assigned; the selected one is shown
            // again later in the same transaction, so it ends up visible.
            transaction.hide(firstFragment);
        }
        if (secondFragment != null) {
            transaction.hide(secondFragment);
        }
        if (mapFragment != null) {
            transaction.hide(mapFragment);
        }
        if (thirdFragment != null) {
            transaction.hide(thirdFragment);
        }
        if (fourthFragment != null) {
            transaction.hide(fourthFragment);
        }
    }

    public final void startKeepAlive() {
        //定义前台服务的默认样式。即标题、描述和图标
        ForegroundNotification foregroundNotification = new ForegroundNotification("正在保护你的安全", "关闭会导致位置丢失，请谨慎操作", this.getApplicationInfo().icon, new NotificationClickCallback() {
            @Override
            public void onNotificationClick(Context context, Intent intent) {
                //设置点击跳转
                intent.setClass(MainApplication.getContext(), FindMainActivity.class);
                // NEW_TASK is added because the activity is started from the notification callback
                // rather than from an open screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // Each onWorking call starts LocationService; a running service just gets onStartCommand
        // again, which restarts location on the same client.
        KeepLive.startWork(
                MainApplication.getInstance(),
                KeepLive.RunMode.ENERGY,
                foregroundNotification, // 定义前台服务的通知栏
                new KeepLiveCallback() {
                    @Override
                    public void onWorking() {
                        // 拉起定位服务
                        Log.d("keeplive", "KeepLive=======onWorking======");
                        Intent intent = new Intent(FindMainActivity.this.getApplicationContext(), LocationService.class);
                        FindMainActivity.this.startService(intent);
                    }

                    @Override
                    public void onStop() {
                        Log.d("keeplive", "KeepLive=======onStop======");
                    }
                }
        );
    }

    /**
     * 获取小红点状态
     */
    public final void fetchRedPoint() {
        final Context context = getBaseContext();
        ApiClient.getRequest(context, "https://api.tracker.example/api/v3/center/red_point", null, new HttpCallback() {
            @Override
            public void onSuccess(int code, String body) {
                try {
                    ResRedPoint resRedPoint = JSON.parseObject(body, ResRedPoint.class);
                    // The parsed counts are copied into the shared ResRedPoint instance, and the
                    // comparisons below read that instance.
                    ResRedPoint.getInstance().setRedPointFromResRedPoint(resRedPoint);

                    // Each count from the server is compared as a string with the value stored under
                    // its own name (defaulting to "0"). Any mismatch shows the dot.
                    if (!("" + ResRedPoint.getInstance().getFapply()).equals(SessionManager.getInstance().getString("fapply", "0"))) {
                        // For example, a server fapply of 3 against a stored "2" shows the dot,
                        // while three equal pairs hide it.
                        showRedDot(true);
                    } else if (!("" + ResRedPoint.getInstance().getGeo_msg()).equals(SessionManager.getInstance().getString("geo_msg", "0"))) {
                        showRedDot(true);

                    } else if (!("" + ResRedPoint.getInstance().getSys_msg()).equals(SessionManager.getInstance().getString("sys_msg", "0"))) {
                        showRedDot(true);
                    } else {
                        showRedDot(false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("小红点: ", e.getMessage());
                }
            }

            @Override
            public void onFailure(int code, String msg, String body) {
                Log.e("小红点异常", body + "");
                // Each failed poll shows a toast, so while resumed a lasting failure toasts once a
                // minute.
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 红点 Dot
     */
    public final void showRedDot(boolean isShow) {
        // tips 红点
        ImageView tipsDot = tab3Layout.findViewById(R.id.iv_redDot);
        // The dot view is looked up inside the tab 3 layout on every call.
        tipsDot.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    // 开启循环计时器
    public void startRefreshTimer() {

        // In this class only onResume calls this, and onPause cancels and clears the timer, so
        // each resume schedules on a new Timer.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.e("FindMainActivity: ", "startTimerTask");
                // The task runs on the timer's own thread, not the UI thread; the first run is
                // immediate and later runs come every 60 seconds.
                refreshRedPoint(FindMainActivity.this);
            }
        }, 0, 60000); //立即执行,每60秒执行一次

    }

    // 停止循环计时器
    public void stopRefreshTimer() {
        if (refreshTimer != null) {
            Log.e("FindMainActivity: ", "stopTimerTask");
            // Nulling after cancel lets the next start create a fresh Timer.
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Static helpers like this one forward to the instance method on the given activity.
     */
    public static void updateLastLocation(FindMainActivity mainActivity, String lastLocation) {
        mainActivity.saveLastLocation(lastLocation);
    }

    public static void refreshRedPoint(FindMainActivity mainActivity) {
        mainActivity.fetchRedPoint();
    }

    public static void setRedDot(FindMainActivity mainActivity, boolean isShow) {
        mainActivity.showRedDot(isShow);
    }

    /**
     * 重载权限方法
     *
     * @param requestCode  请求权限码
     * @param permissions  权限
     * @param grantResults 权限许可
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        final Context context = getBaseContext();
        // Reloads the care list 2 s after a result for the base activity's request code, but only
        // if that fragment exists; the result is always passed to super afterwards.
        if (firstFragment != null && requestCode == PERMISSION_REQUEST_CODE) {
            LocationSearch.setLocationReady(true);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    firstFragment.loadData(context, false);
                }
            }, 2000);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        startRefreshTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRefreshTimer();
    }

    @Override
    public void onDestroy() {
        if (locationReceiver != null) {
            // locationReceiver is assigned when the activity is constructed and never cleared, so
            // this check always passes and unregistration pairs with onCreate's registration.
            unregisterReceiver(locationReceiver);
        }
        super.onDestroy();
        Log.e("onDestroy: ", "FindMainActivity销毁了");
        // 取消EventBus注册
        if (EventBus.getDefault().isRegistered(this)) {
            Log.e("FindMainActivity: ", "onDestroy:EventBus_注销了");
            EventBus.getDefault().unregister(this);
        }

    }

    @Override
    public void onStart() {
        // Runs on every start, including a return from another activity, so the version check
        // repeats each time.
        super.onStart();
        //获取到服务器最新的apk包
        ApiClient.checkVersion(this, new HttpCallback() {
            @Override
            public void onSuccess(int code, String body) {
                try {
                    ResCheckver resCheckver = JSON.parseObject(body, ResCheckver.class);
                    // A hasnew value of 1 shows the update prompt; any other value, or a parse
                    // failure, does nothing.
                    if (resCheckver.getHasnew() == 1) {
                        AnalyticsParams.showUpdate(FindMainActivity.this, resCheckver);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg, String body) {
                Log.e("postFormDataAvatar:", body + "");
                // A failed version check shows the server message as a toast.
                Toast.makeText(FindMainActivity.this, msg, Toast.LENGTH_SHORT).show();

            }
        });
    }

}
