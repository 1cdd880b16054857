/*
 * Declares the rental API's two image upload endpoints, used through RentRetrofitClient. Both add
 * a request header named urlname with the value rent.
 */
package com.norbeza.pickup.retrofit;

import com.norbeza.pickup.result.UpdateCertificationResult;
import com.norbeza.pickup.result.UpdatePicResult;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface RentApiService {

    @Headers({"urlname:rent"})
    @POST("api/upload/image")
    @FormUrlEncoded
    Observable<UpdatePicResult> updatePic(@FieldMap Map<String,String> map);


    @Headers({"urlname:rent"})
    @Multipart
    @POST("api/Rent/upload_certification")
    Observable<UpdateCertificationResult> updateCertification(@Part MultipartBody.Part part);

}
