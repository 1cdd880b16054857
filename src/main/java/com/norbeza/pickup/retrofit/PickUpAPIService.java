/*
 * Declares the pickup endpoints used through PickUpRetrofitClient. Each returns an RxJava
 * Observable and takes its parameters as a string map, which is sent as the query string for GET
 * and as a form body for POST.
 */
package com.norbeza.pickup.retrofit;

import com.norbeza.pickup.bean.ImUserInforResult;
import com.norbeza.pickup.result.ConversationIdResult;
import com.norbeza.pickup.result.GroupMemberInforResult;
import com.norbeza.pickup.result.PayResult;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface PickUpAPIService {

    @GET("ImConversation/m")
    Observable<ImUserInforResult> getUserInfor(@QueryMap Map<String, String> map);


    @GET("ImConversation/reuqestServiceConversation")
    Observable<ConversationIdResult> getConversationId(@QueryMap Map<String, String> map);


    @GET("ImConversation/info")
    Observable<GroupMemberInforResult> getGroupInfor(@QueryMap Map<String,String> map);


    @FormUrlEncoded
    @POST("")
    Observable<Object> statistics(@Url String url, @FieldMap Map<String,String> map);


    @FormUrlEncoded
    @POST("pay")
    Observable<PayResult> payRequest(@FieldMap Map<String,String> map);






}
