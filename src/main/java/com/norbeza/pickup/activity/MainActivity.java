/*
 * Hosts the app's three main tabs (home, orders, mine) in a pager that is switched by tab-bar
 * clicks and by a "currentposition" intent extra. Setup registers push channels and logs into chat
 * for a logged-in user. It then saves the device installation with the customer id and a language
 * tag, fetches the chat conversation id, and starts an upgrade check. For a logged-out user, the
 * order and mine tabs open the login page instead, and a later LoginSuccessEvent reruns the push
 * and chat setup. A back press finishes the screen only when it repeats within two seconds.
 */
package com.norbeza.pickup.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.tencent.bugly.beta.Beta;
import com.norbeza.pickup.R;
import com.norbeza.pickup.adapter.MyFragmentAdapter;
import com.norbeza.pickup.event.IEvent;
import com.norbeza.pickup.event.LoginSuccessEvent;
import com.norbeza.pickup.fragment.HomeFragment;
import com.norbeza.pickup.fragment.MineFragment;
import com.norbeza.pickup.fragment.OrderFragment;
import com.norbeza.pickup.result.ConversationIdResult;
import com.norbeza.pickup.retrofit.PickUpRetrofitClient;
import com.norbeza.pickup.retrofit.ResponseErrorListenerImpl;
import com.norbeza.pickup.utils.FunctionUtils;
import com.norbeza.pickup.utils.StringUtils;
import com.norbeza.pickup.view.MyViewPager;
import com.norbeza.pickup.weexbase.WXPageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.viewPager)
    MyViewPager viewPager;
    @BindView(R.id.tabHomeLayout)
    LinearLayout tabHomeLayout;
    @BindView(R.id.tabMine)
    LinearLayout tabMine;
    @BindView(R.id.tabOrderLayout)
    LinearLayout tabOrderLayout;
    private HomeFragment fragmentHome;
    private OrderFragment fragmentOrder;
    private MineFragment fragmentMine;
    /**
     * The order in which pages are added fixes the tab indexes: 0 home, 1 orders, 2 mine.
     * switchTabChoosed and onClick depend on that order.
     */
    private List<Fragment> list = new ArrayList<>();
    /**
     * Tab to show. It starts at 0 and changes only through the "currentposition" extra of a new
     * intent.
     */
    private int currentposition = 0;
    private MyFragmentAdapter fragmentAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        initViewPager();
        loginLeanCloud();
        Beta.checkUpgrade();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without the extra the current tab stays. With it, the pager jumps without animation and
        // the tab highlight is updated directly.
        if (intent.hasExtra("currentposition")) {
            currentposition = intent.getIntExtra("currentposition", 0);
            LogUtils.v("跳转首页：" + currentposition);
            viewPager.setCurrentItem(currentposition, false);
            switchTabChoosed(currentposition);
        }
    }

    private void initViewPager() {
        tabHomeLayout.setOnClickListener(this);
        tabOrderLayout.setOnClickListener(this);
        tabMine.setOnClickListener(this);

        fragmentHome = new HomeFragment();
        fragmentOrder = new OrderFragment();
        fragmentMine = new MineFragment();

        list.add(fragmentHome);
        list.add(fragmentOrder);
        list.add(fragmentMine);
        viewPager.setPagingEnabled(false);
        fragmentAdapter = new MyFragmentAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(fragmentAdapter);
        // A limit equal to the page count keeps all three fragments alive once created, instead of
        // destroying pages that are far from the current one.
        viewPager.setOffscreenPageLimit(list.size());
        // The highlight is set here by hand because the page-change listener is only added below,
        // so this first setCurrentItem never reaches it.
        switchTabChoosed(currentposition);
        viewPager.setCurrentItem(currentposition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switchTabChoosed(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Runs from initView and again after every LoginSuccessEvent, so the push subscriptions, chat
     * login and installation save repeat each time. It ends by fetching the conversation id.
     */
    private void loginLeanCloud() {
        PushService.setDefaultPushCallback(this, MainActivity.class);
        PushService.subscribe(this, "public", MainActivity.class);
        PushService.subscribe(this, "private", MainActivity.class);
        PushService.subscribe(this, "protected", MainActivity.class);
        // A failure in chat login is logged so the rest of the setup still runs.
        try {
            if (mApp.isLogin()) {
                FunctionUtils.getInstance().loginChatManager(mApp.mUserInfo.cust_id);
            }
        } catch (Exception e) {
            LogUtils.v(e.toString());
        }
        final AVInstallation currentInstallation = AVInstallation.getCurrentInstallation();
        if (mApp.isLogin()) {
            currentInstallation.put("cust_id", mApp.mUserInfo.cust_id);
        }
        // Maps the system locale to the stored language tag. zh with country CN gives zh-Hans, any
        // other zh (for example zh-TW) gives zh-Hant, and pt gives pt-PT for every country. Every
        // other language is stored as its bare code, for example en.
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String languageCode = null;
        switch (language) {
            case "zh":
                if (TextUtils.equals(locale.getCountry(), "CN")) {
                    languageCode = "zh-Hans";
                } else {
                    languageCode = "zh-Hant";
                }
                break;
            case "pt":
                languageCode = "pt-PT";
                break;
            default:
                languageCode = locale.getLanguage();
                break;
        }
        currentInstallation.put("language", languageCode);

        // The save runs in the background. A failure only prints a line and is not retried.
        currentInstallation.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    String installationId = currentInstallation.getInstallationId();
                } else {
                    System.out.println("failed to save installation.");
                }
            }
        });
        getConversation();
    }

    /**
     * Exactly one tab is selected for positions 0 to 2; any other position clears all three.
     */
    public void switchTabChoosed(int position) {
        tabHomeLayout.setSelected(position == 0);
        tabOrderLayout.setSelected(position == 1);
        tabMine.setSelected(position == 2);
    }

    /**
     * Sends an empty parameter map. A successful result with a non-empty conv_id replaces
     * mApp.conv_id, and an empty id leaves the previous value in place.
     */
    public void getConversation() {
        HashMap<String, String> params = new HashMap<>(10);
        RxErrorHandler rxErrorHandler = RxErrorHandler
                .builder()
                .with(this)
                .responseErrorListener(new ResponseErrorListenerImpl() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        LogUtils.v(t.toString());
                        super.handleResponseError(context, t);
                    }
                })
                .build();
        PickUpRetrofitClient
                .getInstance()
                .getApi()
                .getConversationId(params)
                .compose(compose(bindToLifecycle()))
                .subscribe(new ErrorHandleSubscriber<ConversationIdResult>(rxErrorHandler) {
                    @Override
                    public void onNext(ConversationIdResult backResult) {
                        LogUtils.v("获取conv_id：" + new Gson().toJson(backResult));
                        if (backResult.error_code == 0) {
                            String conv_id = backResult.data.conv_id;
                            if (!StringUtils.isKong(conv_id)) {
                                mApp.conv_id = conv_id;
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        if (view == tabHomeLayout) {
            viewPager.setCurrentItem(0, false);
            switchTabChoosed(0);
        } else if (view == tabOrderLayout) {
            // The order and mine tabs require login. Without it the pager stays where it is and
            // the login page opens instead.
            if (!mApp.isLogin()) {
                toLoginView();
            } else {
                viewPager.setCurrentItem(1, false);
                switchTabChoosed(1);
            }
        } else if (view == tabMine) {
            if (!mApp.isLogin()) {
                toLoginView();
            } else {
                viewPager.setCurrentItem(2, false);
                switchTabChoosed(2);
            }
        }
    }

    @Override
    public void onEventMainThread(IEvent event) {

        // Weex pages receive a global "loginSuccess" event with empty parameters. Push and chat
        // setup then run again, now with the logged-in customer id.
        if (event instanceof LoginSuccessEvent) {

            HashMap<String, Object> params = new HashMap<>();
            mApp.wxsdkInstance.fireGlobalEventCallback("loginSuccess", params);
            loginLeanCloud();
        }
    }


    private void toLoginView() {
        HashMap<String, Object> args = new HashMap<>();
        WXPageActivity.openPage(this, "registeOrLogin", args);
    }


    @Override
    protected int getLayoudId() {
        return R.layout.activity_main;
    }

    @Override
    public String getTitleString() {
        return null;
    }

    /**
     * Static, so the flag is shared by every MainActivity instance. onDestroy resets it so that a
     * new instance starts in the first-press state.
     */
    private static Boolean isQuit = false;
    private Timer timer = new Timer();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer's thread ends with the screen, so a pending reset of the flag is done here.
        timer.cancel();
        isQuit = false;
    }

    //双击回退键退出应用
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first back press sets the flag and shows a hint, and a timer task clears the
            // flag after 2000 ms. Only a second press inside those two seconds finishes the
            // screen. The method returns false for every key, including back.
            if (!isQuit) {
                isQuit = true;
                Toast.makeText(getBaseContext(), getString(R.string.press_another_exit), Toast.LENGTH_LONG).show();
                TimerTask task = null;
                task = new TimerTask() {
                    @Override
                    public void run() {
                        isQuit = false;
                    }
                };
                timer.schedule(task, 2000);
            } else {
                finish();
            }
        }
        return false;
    }
}
