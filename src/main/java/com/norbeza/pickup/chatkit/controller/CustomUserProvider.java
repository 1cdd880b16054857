/*
 * Looks up chat users' names and avatars through one backend request and keeps every user it has
 * seen in a shared map keyed by user id. fetchProfiles joins the ids into a single "ids"
 * parameter, runs the request on an IO thread and handles the answer on the main thread, where
 * each returned entry becomes a user that is both stored and passed to the callback. getAllUsers
 * returns a copy of what has been stored so far. Every read and write of the map locks on the map
 * itself.
 */
package com.norbeza.pickup.chatkit.controller;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.norbeza.pickup.PickupApplication;
import com.norbeza.pickup.bean.ImUserInforResult;
import com.norbeza.pickup.chatkit.LCChatKitUser;
import com.norbeza.pickup.chatkit.LCChatProfileProvider;
import com.norbeza.pickup.chatkit.LCChatProfilesCallBack;
import com.norbeza.pickup.retrofit.PickUpRetrofitClient;
import com.norbeza.pickup.retrofit.ResponseErrorListenerImpl;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

/**
 * 聊天用户信息: profiles fetched from the backend (ImConversation/m) by chat id, and kept.
 */
public class CustomUserProvider implements LCChatProfileProvider {
    /**
     * Created when the class loads; getInstance always returns this object, so all callers share
     * the same stored users.
     */
    private static final CustomUserProvider INSTANCE = new CustomUserProvider();
    /**
     * Keeps users in first-insertion order; putting an id again replaces the user but keeps its
     * place, so each id is listed once.
     */
    private final Map<String, LCChatKitUser> users = new LinkedHashMap<>();

    public static CustomUserProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public void fetchProfiles(List<String> userIdList, final LCChatProfilesCallBack callback) {
        // The ids are comma-joined, e.g. ["a", "b"] becomes "a,b"; an empty list sends an empty
        // string.
        Map<String, String> params = new HashMap<>(10);
        params.put("ids", TextUtils.join(",", userIdList));
        RxErrorHandler rxErrorHandler = RxErrorHandler
                .builder()
                .with(PickupApplication.getInstance())
                .responseErrorListener(new ResponseErrorListenerImpl())
                .build();
        PickUpRetrofitClient.getInstance().getApi()
                .getUserInfor(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorHandleSubscriber<ImUserInforResult>(rxErrorHandler) {
                    @Override
                    public void onNext(ImUserInforResult result) {
                        List<LCChatKitUser> list = new ArrayList<>();
                        // A nonzero error_code or missing data still ends in done with an empty
                        // list and a null error, the same as a request that matched no one.
                        if (result.error_code == 0 && result.data != null) {
                            for (ImUserInforResult.DataEntity entity : result.data) {
                                LCChatKitUser user = new LCChatKitUser(entity.id, entity.nickname, entity.avatar);
                                synchronized (users) {
                                    users.put(user.userId, user);
                                }
                                list.add(user);
                            }
                        }
                        callback.done(list, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LogUtils.v("获取用户信息失败：" + e);
                        // done takes an Exception, so a Throwable that is not one is wrapped; on
                        // failure the list is null rather than empty.
                        callback.done(null, e instanceof Exception ? (Exception) e : new Exception(e));
                    }
                });
    }

    @Override
    public List<LCChatKitUser> getAllUsers() {
        synchronized (users) {
            // The copy is made under the lock, so the caller can iterate or change it without
            // touching the stored map.
            return new ArrayList<>(users.values());
        }
    }
}
