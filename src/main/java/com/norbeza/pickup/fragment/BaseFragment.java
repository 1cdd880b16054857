/*
 * Base fragment that registers each subclass with the default EventBus between attach and detach,
 * fills shared helpers such as the inflater, Gson and a loading dialog in onAttach, and reports
 * page start and end to Umeng on resume and pause. Subclasses override one of the empty onEvent
 * hooks to receive posted IEvents, and use compose() to run Rx work off the main thread. Fields
 * stay null until onAttach runs, so the helpers must not be used before it.
 */
package com.norbeza.pickup.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.components.support.RxFragment;
import com.norbeza.pickup.PickupApplication;
import com.norbeza.pickup.dialog.LoadingDialog;
import com.norbeza.pickup.event.EventBusIp;
import com.norbeza.pickup.event.IEvent;
import com.norbeza.pickup.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public abstract class BaseFragment extends RxFragment implements EventBusIp {


    public LayoutInflater mInflater;
    public EventBus mEventBus;
    public PickupApplication mApp;
    public Resources mResources;
    public TextView title;
    public Gson mGson;
    /**
     * 上下文对象
     */
    public Context mContext;

    /**
     * 上下文对象
     */
    public Activity mActivity;

    /**
     * 加载对话框
     */
    public LoadingDialog progressDialog;
    public String tagName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        // Registered here and unregistered in onDetach, so each attach and detach cycle registers
        // the fragment exactly once; EventBus 2 finds the handler methods by their onEvent name
        // prefix.
        mEventBus = EventBus.getDefault();
        mEventBus.register(this);//绑定当前实现了EventBusIp方法的事件
        mActivity = getActivity();
        mContext = mActivity.getApplicationContext();
        mApp = (PickupApplication) getActivity().getApplication();
        mInflater = LayoutInflater.from(getActivity().getApplicationContext());
        mResources = getResources();
        mGson = new Gson();
        // Fully qualified class name, used as the Umeng page name in onResume and onPause.
        tagName = getClass().getName();
        progressDialog = new LoadingDialog(mActivity);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mEventBus.unregister(this);

    }

    /**
     * 显示 progress dialog
     */
    public void showDialog() {
        try {
            // Any dialog already showing is dismissed before show() is called again; every
            // exception is printed and ignored.
            cancelDialog();
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消 progress dialog
     */
    public void cancelDialog() {
        try {
            // The null check makes this a no-op before onAttach has created the dialog.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Closes a dialog left open by unfinished work once the fragment stops.
        cancelDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Searches the whole activity view tree, not only this fragment's view, and needs mActivity
     * set by onAttach.
     */
    public View findViewById(int id) {
        return mActivity.findViewById(id);
    }

    public <T> ObservableTransformer<T, T> compose(final LifecycleTransformer<T> lifecycle) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // Upstream work runs on the io scheduler, results arrive on the main thread, and
                // the caller's lifecycle transformer then ends the stream at its lifecycle event.
                return upstream.subscribeOn(Schedulers.io())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(lifecycle);
            }
        };
    }

    public boolean isEquals(String str1, String str2) {
        try {
            // Any exception thrown by StringUtils turns into false.
            return StringUtils.isEquals(str1, str2);
        }catch (Exception e){
            return false;
        }

    }

    public void gone(final View... v) {
        // A null array, an empty array and null entries are all skipped.
        if (v != null && v.length > 0) {
            for (View gv : v) {
                if (gv != null) {
                    gv.setVisibility(View.GONE);
                }
            }
        }
    }

    public void visible(final View... v) {
        if (v != null && v.length > 0) {
            for (View gv : v) {
                if (gv != null) {
                    gv.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same tagName, so each visit is both started
        // and ended.
        MobclickAgent.onPageStart(tagName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(tagName);
    }

    /**
     * Empty defaults, so a subclass overrides only the delivery modes it needs; EventBus calls
     * each registered one for every posted IEvent.
     */
    @Override
    public void onEvent(IEvent event) {

    }

    @Override
    public void onEventBackgroundThread(IEvent event) {

    }

    @Override
    public void onEventMainThread(IEvent event) {

    }

    @Override
    public void onEventAsync(IEvent event) {

    }
}
