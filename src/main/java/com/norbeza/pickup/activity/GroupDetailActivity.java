/*
 * Shows the members of one group chat in a list and, when opened for an @-mention, lets the user
 * pick a single member to mention. initData reads the conversation id and the mention flag from
 * the launch intent. initView then fills the list from a cached JSON copy of the member info when
 * one exists, or else asks the server through getGroup. Both paths hand a non-empty member list to
 * the adapter's setData, which leaves out the current user in mention mode. In mention mode,
 * tapping a row posts an event carrying the chosen member and closes the screen.
 */
package com.norbeza.pickup.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norbeza.pickup.R;
import com.norbeza.pickup.bean.GroupMemberBean;
import com.norbeza.pickup.chatkit.LCChatKit;
import com.norbeza.pickup.chatkit.event.GroupAtMemeberEvent;
import com.norbeza.pickup.chatkit.model.ChatConstants;
import com.norbeza.pickup.result.GroupMemberInforResult;
import com.norbeza.pickup.retrofit.PickUpRetrofitClient;
import com.norbeza.pickup.retrofit.ResponseErrorListenerImpl;
import com.norbeza.pickup.utils.ImageloaderUtil;
import com.norbeza.pickup.utils.StringUtils;
import com.norbeza.pickup.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

public class GroupDetailActivity extends BaseActivity {

    @BindView(R.id.listView)
    ListView listView;

    private MemberListAdatper adatper;


    /**
     * Filled from the intent's "isAt" extra. setData filters by it and getView attaches click
     * handlers by it, so it must hold its final value before the adapter receives data.
     */
    public boolean isAt = false;
    /**
     * 会话ID
     */
    private String mConversationId;

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(ChatConstants.CONVERSATION_ID)) {
                mConversationId = intent.getStringExtra(ChatConstants.CONVERSATION_ID);
            }
            if (intent.hasExtra("isAt")) {
                isAt = intent.getBooleanExtra("isAt", false);
            }
        }
    }

    @Override
    public void initView() {
        adatper = new MemberListAdatper(this);
        listView.setAdapter(adatper);
        // A non-empty cached string always skips the request. If the cache holds a nonzero
        // error_code or no members, the list stays empty and no request is made.
        String groupStr = SPUtils.getInstance().getString("group_member_info", "");
        if (!StringUtils.isKong(groupStr)) {
            GroupMemberInforResult backResult = new Gson().fromJson(groupStr, GroupMemberInforResult.class);
            if (backResult != null) {
                if (backResult.error_code == 0) {
                    GroupMemberInforResult.DataBean data = backResult.data;
                    if (data != null) {
                        List<GroupMemberInforResult.DataBean.MembersBean> members = data.members;
                        if (members != null && members.size() > 0) {
                            adatper.setData(members);
                            adatper.notifyDataSetChanged();
                        }
                    }
                }
            }
        } else {
            getGroup();
        }
    }

    public void getGroup() {
        // conv_id stays null when the launch intent carried no conversation id.
        Map<String, String> params = new HashMap<>(10);
        params.put("member_id", LCChatKit.getInstance().getCurrentUserId());
        params.put("conv_id", mConversationId);
        RxErrorHandler rxErrorHandler = RxErrorHandler
                .builder()
                .with(mActivity)
                .responseErrorListener(new ResponseErrorListenerImpl())
                .build();
        PickUpRetrofitClient
                .getInstance()
                .getApi()
                .getGroupInfor(params)
                .compose(mActivity.compose(bindToLifecycle()))
                .subscribe(new ErrorHandleSubscriber<GroupMemberInforResult>(rxErrorHandler) {
                    @Override
                    public void onNext(GroupMemberInforResult backResult) {
                        if (backResult != null) {
                            if (backResult.error_code == 0) {
                                GroupMemberInforResult.DataBean data = backResult.data;
                                if (data != null) {
                                    List<GroupMemberInforResult.DataBean.MembersBean> members = data.members;
                                    if (members != null && members.size() > 0) {
                                        adatper.setData(members);
                                        adatper.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                        // The whole response is logged, failed ones included, after any list
                        // update.
                        LogUtils.v("群成员信息：" + new Gson().toJson(backResult));
                    }
                });

    }

    @Override
    protected int getLayoudId() {
        return R.layout.activity_group_detail;
    }

    @Override
    public String getTitleString() {
        return "群聊成员";
    }

    /**
     * Keeps the displayed members and builds one row per member. A row's ViewHolder is stored in
     * the view tag so that recycled rows skip the view lookups.
     */
    class MemberListAdatper extends BaseAdapter {

        public Context mContext;
        public LayoutInflater mInflater;
        private List<GroupMemberInforResult.DataBean.MembersBean> list = new ArrayList<>();

        public MemberListAdatper(Context context) {
            this.mContext = context;
            this.mInflater = LayoutInflater.from(mContext);
        }

        /**
         * Replaces rather than appends. In mention mode every member whose id equals the current
         * chat user id is dropped, so a group of 5 that includes the user shows 4 rows. A member
         * with a null id throws here, because equals is called on that id.
         */
        private void setData(List<GroupMemberInforResult.DataBean.MembersBean> data) {
            this.list.clear();
            if (isAt) {
                for (int i = 0; i < data.size(); i++) {
                    GroupMemberInforResult.DataBean.MembersBean membersBean = data.get(i);
                    if (!membersBean.id.equals(LCChatKit.getInstance().getCurrentUserId())) {
                        this.list.add(membersBean);
                    }
                }
            } else {
                this.list.addAll(data);
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so the same member can get a different id after setData.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            ViewHolder holder;
            // Only a fresh row is inflated and bound. A recycled row reuses the holder it was
            // tagged with, which is why every branch below must overwrite the previous member's
            // values.
            if (view == null) {
                view = mInflater.inflate(R.layout.ite_new_group_member_list, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final GroupMemberInforResult.DataBean.MembersBean bean = list.get(position);

            ImageLoader.getInstance().displayImage(bean.avatar, holder.groupMenberIcon, ImageloaderUtil.options_head);

            // An empty nickname clears the recycled view's previous text.
            if (!StringUtils.isKong(bean.nickname)) {
                holder.groupMenberName.setText(bean.nickname);
            } else {
                holder.groupMenberName.setText("");
            }

            // A non-empty status label shows the dot and sets the text. Color.parseColor accepts
            // strings such as "#FF0000" and throws on anything it cannot read. When the color
            // string is empty, the dot keeps whatever background the recycled row had.
            if (!StringUtils.isKong(bean.staff_status_formated)) {
                holder.point.setVisibility(View.VISIBLE);
                holder.groupMenberStatus.setText(bean.staff_status_formated);
                if (!StringUtils.isKong(bean.staff_status_color)) {
                    holder.point.setBackgroundColor(Color.parseColor(bean.staff_status_color));
                }
            } else {
                holder.point.setVisibility(View.GONE);
            }

            // A server-formatted identity label wins; identity_flag is only consulted when that
            // label is empty.
            if (!StringUtils.isKong(bean.identity_formated)) {
                holder.groupMenberTip.setText(bean.identity_formated);
            } else {
                // Only flags 1, 2, 4 and 5 have labels; any other flag clears the recycled tip
                // text.
                switch (bean.identity_flag) {
                    case 1:
                        holder.groupMenberTip.setText(R.string.customer_service);
                        break;
                    case 2:
                        holder.groupMenberTip.setText(R.string.consultant);
                        break;
                    case 4:
                        holder.groupMenberTip.setText(R.string.reservation_specialist);
                        break;
                    case 5:
                        holder.groupMenberTip.setText(R.string.uhouzzer);
                        break;
                    default:
                        holder.groupMenberTip.setText("");
                        break;
                }
            }
            // The listener is replaced on every getView call and captures this row's bean, so a
            // tap always selects the member currently shown in that row.
            if (isAt) {
                holder.item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GroupMemberBean bean1 = new GroupMemberBean();
                        // The mention text is "@" plus nickname plus a space, for example nickname
                        // Ann gives "@Ann ". A null nickname gives "@null ".
                        bean1.setMemberName("@" + bean.nickname + " ");
                        bean1.setMemberId(bean.id);
                        GroupAtMemeberEvent atMemeberEvent = new GroupAtMemeberEvent();
                        List<GroupMemberBean> groupMemberBeans = new ArrayList<>();
                        groupMemberBeans.add(bean1);
                        atMemeberEvent.groupMemberBeanList = groupMemberBeans;
                        atMemeberEvent.bean = bean1;
                        // The one-item list and the single bean field carry the same member.
                        // Finishing right after posting means one tap selects exactly one member.
                        mEventBus.post(atMemeberEvent);
                        finish();
                    }
                });
            }
            return view;
        }

        /**
         * Holds one row's views, bound once when the row is inflated.
         */
        class ViewHolder {

            @BindView(R.id.group_menber_icon)
            RoundImageView groupMenberIcon;
            @BindView(R.id.group_menber_name)
            TextView groupMenberName;
            @BindView(R.id.group_menber_tip)
            TextView groupMenberTip;
            @BindView(R.id.group_menber_status)
            TextView groupMenberStatus;
            @BindView(R.id.point)
            TextView point;
            @BindView(R.id.item)
            LinearLayout item;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
