/*
 * Retrofit declaration of the server's REST endpoints; Retrofit generates the implementation, and
 * each method returns an Observable that performs its request only when subscribed. GET methods
 * read lists or single objects, while POST methods send a Gson-serialized body and expect a String
 * reply.
 */
package com.dralefen.blisslock.netoperate;

import com.dralefen.blisslock.model.FeedBackModel;
import com.dralefen.blisslock.model.ProductTypeModel;
import com.dralefen.blisslock.model.RepairCategoryModel;
import com.dralefen.blisslock.model.RepairInfoModel;
import com.dralefen.blisslock.model.UpdateProgramModel;
import com.dralefen.blisslock.model.UserModel;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

public interface IApiService {

    /**
     * Default base URL passed to HttpServiceFactory; the relative paths below resolve against it,
     * so it must keep its trailing slash.
     */
    String ENDPOINT = "https://www.service.example:9002/";

    /**
     * The reply body is parsed into a String through the Gson converter.
     */
    @GET("api/getsystemtime")
    Observable<String> getSystemTime();

    //获取用户分配到的产品系列
    @GET("api/productinfos/getproduct/{yhbs}")
    Observable<List<ProductTypeModel>> getProductType(@Path("yhbs") String yhbs);

    //维修列表获取
    @GET("api/repairinfos")
    Observable<List<RepairInfoModel>> getRepairInfo();

    //根据轮询地址获取维修列表信息
    @GET("api/repairinfos/{lydz}")
    Observable<List<RepairInfoModel>> getRepairInfo(@Path("lydz") String macAddr);

    /**
     * Same path as the repair list GET, told apart only by the POST method.
     */
    @POST("api/repairinfos")
    Observable<String> addRepairInfo(@Body RepairInfoModel repairInfoModel);

    //用户信息获取
    @GET("api/userinfos")
    Observable<List<UserModel>> getUserInfo();

    /**
     * Overloaded with the List form below: a single user posts to api/userinfos, a list posts to
     * api/userinfos/postlist.
     */
    @POST("api/userinfos")
    Observable<String> addUser(@Body UserModel userModel);


    @POST("api/userinfos/postlist")
    Observable<String> addUser(@Body List<UserModel> userModels);

    //获取维修大分类
    @GET("api/repaircategoryinfos")
    Observable<List<RepairCategoryModel>> getRepairCategory();

    //获取反馈记录
    @GET("api/feedbacks")
    Observable<List<FeedBackModel>> getFeedBack();

    //根据轮询地址获取反馈记录
    @GET("api/feedbacks/{lydz}")
    Observable<List<FeedBackModel>> getFeedBack(@Path("lydz") String macAddr);

    @POST("api/feedbacks")
    Observable<String> addFeedBack(@Body FeedBackModel feedBackModel);

    //获取当前程序版本信息api/updateprograminfos
    @GET("api/updateprograminfos")
    Observable<UpdateProgramModel> getCurrentVersion();

}
