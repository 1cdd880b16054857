/*
 * Records analytics events in batches. Each onEvent call reloads the pending list and counter from
 * SPUtils storage and builds one ClickNum record from the event name, a random id, the user id
 * when logged in, timestamps, recognised map entries and device details. It appends the record,
 * and when the counter reaches 20 it hands the whole list as URL-encoded JSON to tongji, then
 * clears it. The static statisticsList and statisticsNum fields are overwritten from storage on
 * every event, so the persisted copies are what carries the batch between calls and app restarts.
 */
package com.norbeza.pickup;

import android.content.Context;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbeza.pickup.bean.ClickNum;
import com.norbeza.pickup.retrofit.PickUpRetrofitClient;
import com.norbeza.pickup.retrofit.ResponseErrorListenerImpl;
import com.norbeza.pickup.utils.DeviceUtil;
import com.norbeza.pickup.utils.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.ErrorHandleSubscriber;

public class StatisticsManager {

    /**
     * Pending records not yet uploaded; replaced by the stored STATISTICS_LIST contents at the
     * start of every event.
     */
    public static List<ClickNum> statisticsList = new ArrayList<>();
    /**
     * Count of events since the last upload, stored as STATISTICS_NUM; an upload is triggered when
     * it reaches the batch size.
     */
    public static int statisticsNum;

    public static void onEvent(Context context, String event_name) {
        norbezaTongji(context, event_name, null);
    }

    /**
     * Values in the map are cast to String when read, so a non-String value for a recognised key
     * throws, and the catch below drops the whole event without storing it.
     */
    public static void onEvent(Context context, String event_name, HashMap map) {
        norbezaTongji(context, event_name, map);
    }

    private static void norbezaTongji(Context context, String event_name, HashMap map) {

        try {

            // An upload fires only when the counter equals this value exactly, so each request
            // carries the events counted since the last reset.
            final int nums = 20;//批量上传限制大小
            statisticsNum = SPUtils.getInstance().getInt("STATISTICS_NUM", 0);
            String statisticsListStr = SPUtils.getInstance().getString("STATISTICS_LIST", "");

            // A stored list is deserialised; otherwise the in-memory list is cleared so records
            // from an earlier batch are not sent again.
            if (!StringUtils.isKong(statisticsListStr)) {
                statisticsList = new Gson().fromJson(statisticsListStr, new TypeToken<List<ClickNum>>() {
                }.getType());
            } else {
                statisticsList.clear();
            }

            statisticsNum++;
            ClickNum clickNum = new ClickNum();
            clickNum.event_name = event_name;
            clickNum.event_id = DeviceUtil.getRandomUUID();

            if (PickupApplication.getInstance().isLogin() && !StringUtils.isKong(PickupApplication.getInstance().getUserInfo().cust_id)) {
                clickNum.user_id = PickupApplication.getInstance().getUserInfo().cust_id;
            }

            // Builds ts from one clock read as whole seconds, a dot, then the three-digit millisecond
            // remainder followed by "000"; for example 5005 ms gives "5" + "." + "005000" = "5.005000".
            long now = System.currentTimeMillis();
            String timestramp = String.valueOf(now / 1000);
            String timesmill = String.format("%03d", now % 1000) + "000";

            clickNum.ts = timestramp + "." + timesmill;

            // event_data is created only when a map is given, and only the keys tested below are
            // copied; any other key is ignored.
            if (map != null) {
                //遍历map
                //然后我们可以提取里面的key和values
                //entrySet获得key和value
                Set set = map.entrySet();
                Iterator iterator = set.iterator();
                clickNum.event_data = new ClickNum.EventDataEntity();

                while (iterator.hasNext()) {
                    Map.Entry mapEntry = (Map.Entry) iterator.next();
                    String key = (String) mapEntry.getKey();

                    if (StringUtils.isEquals(key, "banner_id")) {
                        String valus = (String) mapEntry.getValue();
                        clickNum.event_data.banner_id = valus;
                    } else if (StringUtils.isEquals(key, "house_id")) {
                        String valus = (String) mapEntry.getValue();
                        clickNum.event_data.house_id = valus;
                    } else if (StringUtils.isEquals(key, "go_id")) {
                        String valus = (String) mapEntry.getValue();
                        clickNum.event_data.go_id = valus;
                    } else if (StringUtils.isEquals(key, "video_id")) {
                        String valus = (String) mapEntry.getValue();
                        clickNum.event_data.video_id = valus;
                    } else if (StringUtils.isEquals(key, "service_id")) {
                        String valus = (String) mapEntry.getValue();
                        clickNum.event_data.service_id = valus;
                    } else if (StringUtils.isEquals(key, "service_index")) {
                        String valus = (String) mapEntry.getValue();
                        clickNum.event_data.service_index = valus;
                    } else if (StringUtils.isEquals(key, "qid")) {
                        String valus = (String) mapEntry.getValue();
                        clickNum.event_data.qid = valus;
                    } else if (StringUtils.isEquals(key, "start_timestamp")) {
                        // The caller's start time becomes ts and the current time becomes ts_end,
                        // so the record spans from start to now.
                        String valus = (String) mapEntry.getValue();
                        //退出时长
                        String timestramp_end = String.valueOf(System.currentTimeMillis() / 1000);
                        String timesmill_end = (System.currentTimeMillis() % 1000) + "000";
                        clickNum.ts_end = timestramp_end + "." + timesmill_end;
                        clickNum.ts = valus;

                    } else if (StringUtils.isEquals(key, "hid")) {
                        String valus = (String) mapEntry.getValue();
                        clickNum.event_data.hid = valus;
                    } else if (StringUtils.isEquals(key, "ad_id")) {
                        String valus = (String) mapEntry.getValue();
                        clickNum.event_data.ad_id = valus;
                    } else if (StringUtils.isEquals(key, "ads_type")) {
                        String valus = (String) mapEntry.getValue();
                        clickNum.event_data.ads_type = valus;
                    } else if (StringUtils.isEquals(key, "country_id")) {
                        String valus = (String) mapEntry.getValue();
                        clickNum.event_data.country_id = valus;
                    } else if (StringUtils.isEquals(key, "adId")) {
                        String valus = (String) mapEntry.getValue();
                        clickNum.event_data.adId = valus;
                    }
                }
            }

            // lat and lng are always sent as empty strings.
            clickNum.device_info = new ClickNum.DeviceInfoEntity();
            clickNum.device_info.lat = "";
            clickNum.device_info.lng = "";

            // Brand and model are concatenated without a separator; when both are empty "0" is
            // sent instead.
            if (StringUtils.isKong(DeviceUtil.getPhoneBrand() + DeviceUtil.getPhoneModel())) {
                clickNum.device_info.device_type = "0";
            } else {
                clickNum.device_info.device_type = DeviceUtil.getPhoneBrand() + DeviceUtil.getPhoneModel();
            }

            // Spaces are stripped from each device string before it is stored.
            clickNum.device_info.app_ver = DeviceUtil.getAppVersionName(context).replace(" ", "");
            clickNum.device_info.os_lang = DeviceUtil.getLanguage(context).replace(" ", "");
            clickNum.device_info.os_ver = DeviceUtil.getOsVersion(context).replace(" ", "");

            if (StringUtils.isKong(DeviceUtil.getProvidersName(context).replace(" ", ""))) {
                clickNum.device_info.carrier = "0";
            } else {
                clickNum.device_info.carrier = DeviceUtil.getProvidersName(context).replace(" ", "");
            }

            if (StringUtils.isKong(DeviceUtil.getCurrentNetType(context).replace(" ", ""))) {
                clickNum.device_info.network_type = "";
            } else {
                clickNum.device_info.network_type = DeviceUtil.getCurrentNetType(context).replace(" ", "");
            }

            // Resolution is filled only when the array is returned; its first two entries are
            // joined by "x", so {1080, 1920} becomes "1080x1920".
            int[] sizeScreen = DeviceUtil.getScreensize(context);

            if (sizeScreen != null) {
                clickNum.device_info.resolution = sizeScreen[0] + "x" + sizeScreen[1];
            }
            if (StringUtils.isKong(DeviceUtil.getDeviceUuid(context).replace(" ", ""))) {
                clickNum.device_info.device_id = "0";
            } else {
                clickNum.device_info.device_id = DeviceUtil.getDeviceUuid(context).replace(" ", "");
            }


            statisticsList.add(clickNum);

            // The request runs asynchronously, so the list is cleared and stored empty straight
            // away, whatever the outcome of the upload.
            if (statisticsNum == nums) {
                tongji(URLEncoder.encode(new Gson().toJson(statisticsList)));
                statisticsNum = 0;
                statisticsList.clear();

            }
            // Both values are saved after every event so the pending batch survives process
            // restarts.
            SPUtils.getInstance().put("STATISTICS_NUM", statisticsNum);
            SPUtils.getInstance().put("STATISTICS_LIST", new Gson().toJson(statisticsList));

        } catch (Exception e) {

        }
    }

    /**
     * Posts one batch as a form map of source, encoded json, version and app_id. The call runs on
     * the io scheduler with results observed on the main thread; successful responses are ignored
     * in onNext and errors go to RxErrorHandler with ResponseErrorListenerImpl.
     */
    public static void tongji(String tongji_json) {

        Map<String, String> daojiObject = new HashMap<>(10);
        daojiObject.put("source", "android");
        daojiObject.put("json", tongji_json);
        daojiObject.put("version", "3");
        daojiObject.put("app_id", "YOUR_APP_ID");

        RxErrorHandler mErrorHandler = RxErrorHandler
                .builder() // 构建
                .with(PickupApplication.getInstance())             // 传入Application
                .responseErrorListener(new ResponseErrorListenerImpl())  // 从框架获取默认的错误处理信息
                .build();

        PickUpRetrofitClient.getInstance().getApi().statistics(System.getProperty("stats.url", "https://track.stats-host.example/track/log"), daojiObject).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ErrorHandleSubscriber<Object>(mErrorHandler) {

            @Override
            public void onNext(Object t) {

            }
        });
    }
}
