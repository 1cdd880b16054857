/*
 * Hosts a chat screen. It first finds the conversation to show, either from an id already held on
 * the application object or by asking the server for one. It then hands that conversation to the
 * embedded chat fragment and sets the header title. Optional card data arrives as a JSON string
 * extra and is parsed into a GotoChatBean, which drives an order card and a pickup card, each with
 * its own send button. Pressing a send button turns the bean into an event, posts it on the event
 * bus and hides that card. The json and gotoChatBean fields link setup to the click handler, so
 * the cards appear only if initData has stored the extra before initView reads it.
 */
package com.norbeza.pickup.chatkit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMTemporaryConversation;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.norbeza.pickup.R;
import com.norbeza.pickup.StatisticsManager;
import com.norbeza.pickup.activity.BaseActivity;
import com.norbeza.pickup.activity.GroupDetailActivity;
import com.norbeza.pickup.bean.GotoChatBean;
import com.norbeza.pickup.chatkit.LCChatKit;
import com.norbeza.pickup.chatkit.event.SendOrderMsgEvent;
import com.norbeza.pickup.chatkit.event.SendPickupCardEvent;
import com.norbeza.pickup.chatkit.fragment.AVChatFragment;
import com.norbeza.pickup.chatkit.model.ChatConstants;
import com.norbeza.pickup.chatkit.utils.ConversationUtils;
import com.norbeza.pickup.event.IEvent;
import com.norbeza.pickup.result.ConversationIdResult;
import com.norbeza.pickup.retrofit.PickUpRetrofitClient;
import com.norbeza.pickup.retrofit.ResponseErrorListenerImpl;
import com.norbeza.pickup.utils.StringUtils;

import java.util.HashMap;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

public class AVChatActivity extends BaseActivity implements View.OnClickListener {
    public View backBtn;
    public ImageView moreOptions;
    public TextView title;
    protected AVChatFragment fragment;
    /**
     * Set either in initData from the stored id or in getConversation's success callback; it stays
     * null if neither finds a conversation.
     */
    public AVIMConversation mConversation;
    @BindView(R.id.tv_send_pickup)
    TextView tvSendPickup;
    @BindView(R.id.card_pickup)
    CardView cardPickup;
    @BindView(R.id.tv_send_order)
    TextView tvSendOrder;
    @BindView(R.id.card_order)
    CardView cardOrder;
    @BindView(R.id.tv_order_username)
    TextView tvOrderUsername;
    @BindView(R.id.tv_orderid)
    TextView tvOrderid;
    @BindView(R.id.tv_addr)
    TextView tvAddr;
    @BindView(R.id.tv_flight_num)
    TextView tvFlightNum;
    @BindView(R.id.tv_flight_time)
    TextView tvFlightTime;

    /**
     * Once non-empty, this title is reused by later updateConversation calls instead of being
     * recomputed from the conversation.
     */
    public String group_title;
    /**
     * Raw JSON from the "object" extra; stays null when the extra is absent.
     */
    public String json;
    /**
     * Parsed in initView. When it is null, both cards are hidden and neither send button gets a
     * listener, so onClick never reads it while it is null.
     */
    public GotoChatBean gotoChatBean = null;

    @Override
    public void initData() {
        // The chat fragment must be declared in the layout under fragment_chat; it is found by id,
        // not created here.
        fragment = (AVChatFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_chat);
        title = (TextView) findViewById(R.id.title);
        backBtn = findViewById(R.id.backBtn);
        moreOptions = (ImageView) findViewById(R.id.more_options);
        Intent intent = getIntent();
        if (intent != null) {
            // Without a chat client no conversation can be looked up, so the screen closes at
            // once.
            if (LCChatKit.getInstance().getClient() != null) {
                if (intent.hasExtra("object")) {
                    json = intent.getStringExtra("object");
                }
                // A non-empty id stored on the application is used first; the server lookup runs
                // only when that id is empty.
                if (!StringUtils.isKong(mApp.conv_id)) {
                    mConversation = LCChatKit.getInstance().getClient().getConversation(mApp.conv_id);
                    mConversation.fetchInfoInBackground(new AVIMConversationCallback() {
                        @Override
                        public void done(AVIMException e) {
                            if (e != null) {
                                LogUtils.v(e.toString());
                            }
                            // This runs whether or not the info fetch failed, so the fragment gets
                            // the conversation object in both cases and the error is only logged.
                            updateConversation(mConversation);
                        }
                    });
                } else {
                    getConversation();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void initView() {
        moreOptions.setImageResource(R.drawable.icon_contacts_group);
        backBtn.setOnClickListener(this);
        moreOptions.setOnClickListener(this);
        //Card信息
        if (!StringUtils.isKong(json)) {
            gotoChatBean = new Gson().fromJson(json, GotoChatBean.class);
            if (gotoChatBean != null) {
                // The order card depends only on order_id and the pickup card only on link, so
                // both cards, one, or neither may show.
                if (!StringUtils.isKong(gotoChatBean.order_id)) {
                    cardOrder.setVisibility(View.VISIBLE);
                    String orderTag = "";
                    // The scene code picks the prefix. "JNT" gives 接机, "SND" gives 送机, and any
                    // other value leaves it empty. For example, scene "SND" with username "A"
                    // shows 送机（A）.
                    if (!StringUtils.isKong(gotoChatBean.scene) && "JNT".equals(gotoChatBean.scene)) {
                        orderTag = "接机";
                    } else if (!StringUtils.isKong(gotoChatBean.scene) && "SND".equals(gotoChatBean.scene)) {
                        orderTag = "送机";
                    }
                    String orderTitle = orderTag + "（" + gotoChatBean.username + "）";
                    tvOrderUsername.setText(orderTitle);
                    tvOrderid.setText("订单号：" + gotoChatBean.order_id);
                    tvSendOrder.setOnClickListener(this);
                } else {
                    cardOrder.setVisibility(View.GONE);
                }

                if (!StringUtils.isKong(gotoChatBean.link)) {
                    cardPickup.setVisibility(View.VISIBLE);
                    String title = "";
                    if (!StringUtils.isKong(gotoChatBean.scene) && "JNT".equals(gotoChatBean.scene)) {
                        title = "接机：";
                    } else if (!StringUtils.isKong(gotoChatBean.scene) && "SND".equals(gotoChatBean.scene)) {
                        title = "送机：";
                    }
                    // The pickup heading uses the same scene rule with a colon, so scene "JNT"
                    // with title "T2" shows 接机：T2.
                    tvAddr.setText(title + gotoChatBean.title);
                    tvFlightNum.setText(gotoChatBean.subTitle);
                    tvFlightTime.setText(gotoChatBean.time);
                    tvSendPickup.setOnClickListener(this);
                } else {
                    cardPickup.setVisibility(View.GONE);
                }
            } else {
                cardPickup.setVisibility(View.GONE);
                cardOrder.setVisibility(View.GONE);
            }

        } else {
            cardPickup.setVisibility(View.GONE);
            cardOrder.setVisibility(View.GONE);
        }
    }

    /**
     * 更新 Conversation 的在 UI 上的表示
     */
    protected void updateConversation(final AVIMConversation conversation) {
        //首先检查一下当前的 conversation 是否有效
        if (!ConversationUtils.isValidConversation(conversation)) {
            // An invalid conversation gets a dialog that cannot be cancelled and whose only button
            // finishes the activity. The code below still runs, so a non-null conversation is
            // passed to the fragment while the dialog is up.
            new MaterialDialog.Builder(mActivity)
                    .content(R.string.invalid_conversation_tip)
                    .positiveText(R.string.confirm)
                    .cancelable(false)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            finish();
                        }
                    }).show();
        }

        if (conversation != null) {
            if (conversation instanceof AVIMTemporaryConversation) {
                // Only temporary conversations carry an expiry flag; it is printed to standard
                // output.
                System.out.println("Conversation expired flag: "
                        + ((AVIMTemporaryConversation) conversation).isExpired());
            }
            fragment.setConversation(conversation);

            if (!StringUtils.isKong(group_title)) {
                title.setText(group_title);
            } else {
                // The title is computed only when none was set earlier, then kept in group_title.
                group_title = ConversationUtils.infoOfGroupConversation(conversation, 1);
                title.setText(group_title);
            }
        }
    }

    /**
     * Requests a conversation id from the server with an empty parameter map. bindToLifecycle ties
     * the request to this activity's lifecycle, and errors pass through RxErrorHandler to
     * ResponseErrorListenerImpl.
     */
    public void getConversation() {
        HashMap<String, String> params = new HashMap<>(10);
        RxErrorHandler rxErrorHandler = RxErrorHandler
                .builder()
                .with(this)
                .responseErrorListener(new ResponseErrorListenerImpl())
                .build();
        PickUpRetrofitClient
                .getInstance()
                .getApi()
                .getConversationId(params)
                .compose(compose(bindToLifecycle()))
                .subscribe(new ErrorHandleSubscriber<ConversationIdResult>(rxErrorHandler) {
                    @Override
                    public void onNext(ConversationIdResult responseBody) {
                        LogUtils.v("获取conv_id：" + new Gson().toJson(responseBody));
                        // Only error_code 0 counts as success. Any other code, or an empty
                        // conv_id, leaves mConversation unset and the screen without a
                        // conversation.
                        if (responseBody.error_code == 0) {
                            // 成功获取
                            String cov_id = responseBody.data.conv_id;
                            if (!StringUtils.isKong(cov_id)) {
                                mConversation = LCChatKit.getInstance().getClient().getConversation(cov_id);
                                updateConversation(mConversation);
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v == backBtn) {
            finish();
        } else if (v == moreOptions && mConversation != null) {
            Intent intent = new Intent(this, GroupDetailActivity.class);
            // Until a conversation is resolved, mConversation is null and the button does nothing.
            intent.putExtra(ChatConstants.CONVERSATION_ID, mConversation.getConversationId());
            startActivity(intent);
        } else if (v == tvSendOrder) {
            // 统计
            StatisticsManager.onEvent(this, "JJ_00036");
            String orderTag = "";
            if (!StringUtils.isKong(gotoChatBean.scene) && "JNT".equals(gotoChatBean.scene)) {
                orderTag = "接机";
            } else if (!StringUtils.isKong(gotoChatBean.scene) && "SND".equals(gotoChatBean.scene)) {
                orderTag = "送机";
            }
            // The sent message puts line breaks where the card shows everything on one line. For
            // example, scene "JNT", username "A" and order_id "100" give 接机（A）, then 订单号：, then
            // 100, each on its own line.
            String orderTitle = orderTag + "（" + gotoChatBean.username + "）" + "\n" + "订单号：" + "\n" + gotoChatBean.order_id;
            SendOrderMsgEvent event = new SendOrderMsgEvent();
            event.content = orderTitle;
            event.orderId = gotoChatBean.order_id;
            // A subscriber on the bus does the actual sending. Hiding the card afterwards removes
            // its button, so it cannot be pressed again on this screen.
            mEventBus.post(event);
            cardOrder.setVisibility(View.GONE);

        } else if (v == tvSendPickup) {
            // 统计
            StatisticsManager.onEvent(this, "JJ_00036");
            // The event copies the bean's fields, and its title gets the same scene prefix as the
            // card heading.
            SendPickupCardEvent event = new SendPickupCardEvent();
            String title = "";
            if (!StringUtils.isKong(gotoChatBean.scene) && "JNT".equals(gotoChatBean.scene)) {
                title = "接机：";
            } else if (!StringUtils.isKong(gotoChatBean.scene) && "SND".equals(gotoChatBean.scene)) {
                title = "送机：";
            }
            event.title = title + gotoChatBean.title;
            event.link = gotoChatBean.link;
            event.subTitle = gotoChatBean.subTitle;
            event.scene = gotoChatBean.scene;
            event.time = gotoChatBean.time;
            mEventBus.post(event);
            cardPickup.setVisibility(View.GONE);
        }
    }

    /**
     * Overrides the base handler with an empty body, so this screen ignores bus events.
     */
    @Override
    public void onEventMainThread(IEvent event) {

    }

    @Override
    protected int getLayoudId() {
        return R.layout.activity_chat;
    }

    @Override
    public String getTitleString() {
        // Returns no title string; the header text is set in updateConversation instead.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
