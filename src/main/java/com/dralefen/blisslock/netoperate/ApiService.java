/*
 * Static wrappers that each build a Retrofit proxy for IApiService, start one request and deliver
 * its outcome to the caller's Subscriber. Every method except getSystemTime first asks
 * BaseNetHandle.check whether the device is offline; if so the subscriber has already received
 * onError and the method returns without subscribing. Requests run on the RxJava io scheduler and
 * callbacks arrive on the Android main thread, so subscribers may update views. Nothing is
 * returned; the caller learns the result only through onNext, onCompleted or onError.
 */
package com.dralefen.blisslock.netoperate;

import android.content.Context;

import com.dralefen.blisslock.model.FeedBackModel;
import com.dralefen.blisslock.model.ProductTypeModel;
import com.dralefen.blisslock.model.RepairCategoryModel;
import com.dralefen.blisslock.model.RepairInfoModel;
import com.dralefen.blisslock.model.UpdateProgramModel;
import com.dralefen.blisslock.model.UserModel;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ApiService {
    /**
     * Has no connectivity check, so when offline the failure comes from the network call itself
     * through onError rather than the prepared not-connected message.
     */
    public static void getSystemTime(Context context, Subscriber<String> subscriber) {
        // A new Retrofit proxy is built through HttpServiceFactory on each call; nothing here
        // keeps it between requests.
        IApiService service = HttpServiceFactory.createServiceFrom(context,
                IApiService.class, IApiService.ENDPOINT);
        // subscribeOn moves the request to the io thread pool and observeOn hands each callback to
        // the main thread; Retrofit's Rx observable sends nothing until it is subscribed.
        Observable<String> sourceObservable = service.getSystemTime()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        // Subscribing starts the request; in RxJava the subscriber's onStart runs first, on the
        // calling thread.
        sourceObservable.subscribe(subscriber);
    }

    /**
     * yhbs fills the {yhbs} path segment of api/productinfos/getproduct/, and the reply is parsed
     * as a list of ProductTypeModel.
     */
    public static void getProductType(Context context, Subscriber<List<ProductTypeModel>> subscriber, String yhbs) {
        IApiService service = HttpServiceFactory.createServiceFrom(context,
                IApiService.class, IApiService.ENDPOINT);
        // True means the device is offline and onError was already delivered, so returning here
        // avoids sending the request; with a null context or subscriber check returns false and
        // the call goes ahead.
        if (BaseNetHandle.check(context, subscriber)) {
            return;
        }
        Observable<List<ProductTypeModel>> sourceObservable = service.getProductType(yhbs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        sourceObservable.subscribe(subscriber);
    }

    /**
     * Fetches the whole user list from api/userinfos.
     */
    public static void getUserInfo(Context context, Subscriber<List<UserModel>> subscriber) {
        IApiService service = HttpServiceFactory.createServiceFrom(context,
                IApiService.class, IApiService.ENDPOINT);
        if (BaseNetHandle.check(context, subscriber)) {
            return;
        }
        Observable<List<UserModel>> sourceObservable = service.getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        sourceObservable.subscribe(subscriber);
    }

    /**
     * Posts one UserModel, serialized by Gson as the JSON body; the server's reply reaches onNext
     * as a String.
     */
    public static void addUserInfo(Context context, Subscriber<String> subscriber, UserModel userModel) {
        IApiService service = HttpServiceFactory.createServiceFrom(context,
                IApiService.class, IApiService.ENDPOINT);
        if (BaseNetHandle.check(context, subscriber)) {
            return;
        }
        Observable<String> sourceObservable = service.addUser(userModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        sourceObservable.subscribe(subscriber);
    }

    /**
     * Resolves to the List overload of addUser, which posts to api/userinfos/postlist; an empty
     * list is still sent, as an empty JSON array.
     */
    public static void addUserInfos(Context context, Subscriber<String> subscriber, List<UserModel> userModels) {
        IApiService service = HttpServiceFactory.createServiceFrom(context,
                IApiService.class, IApiService.ENDPOINT);
        if (BaseNetHandle.check(context, subscriber)) {
            return;
        }
        Observable<String> sourceObservable = service.addUser(userModels)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        sourceObservable.subscribe(subscriber);
    }

    /**
     * Fetches repair categories with the same offline guard and threading as the other calls.
     */
    public static void getRepairCategory(Context context, Subscriber<List<RepairCategoryModel>> subscriber) {
        IApiService service = HttpServiceFactory.createServiceFrom(context,
                IApiService.class, IApiService.ENDPOINT);
        if (BaseNetHandle.check(context, subscriber)) {
            return;
        }
        Observable<List<RepairCategoryModel>> sourceObservable = service.getRepairCategory()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        sourceObservable.subscribe(subscriber);
    }

    /**
     * Without an address this fetches every feedback record from api/feedbacks.
     */
    public static void getFeedBack(Context context, Subscriber<List<FeedBackModel>> subscriber) {
        IApiService service = HttpServiceFactory.createServiceFrom(context,
                IApiService.class, IApiService.ENDPOINT);
        if (BaseNetHandle.check(context, subscriber)) {
            return;
        }
        Observable<List<FeedBackModel>> sourceObservable = service.getFeedBack()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        sourceObservable.subscribe(subscriber);
    }

    /**
     * Chosen by the extra String argument; macAddr fills the {lydz} segment, so only records for
     * that address are requested.
     */
    public static void getFeedBack(Context context, Subscriber<List<FeedBackModel>> subscriber, String macAddr) {
        IApiService service = HttpServiceFactory.createServiceFrom(context,
                IApiService.class, IApiService.ENDPOINT);
        if (BaseNetHandle.check(context, subscriber)) {
            return;
        }
        Observable<List<FeedBackModel>> sourceObservable = service.getFeedBack(macAddr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        sourceObservable.subscribe(subscriber);
    }

    /**
     * Posts one FeedBackModel whose fields become JSON keys named exactly as the fields.
     */
    public static void addFeedBack(Context context, Subscriber<String> subscriber, FeedBackModel feedBackModel) {
        IApiService service = HttpServiceFactory.createServiceFrom(context,
                IApiService.class, IApiService.ENDPOINT);
        if (BaseNetHandle.check(context, subscriber)) {
            return;
        }
        Observable<String> sourceObservable = service.addFeedBack(feedBackModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        sourceObservable.subscribe(subscriber);
    }

    /**
     * Unfiltered repair list from api/repairinfos.
     */
    public static void getRepairInfo(Context context, Subscriber<List<RepairInfoModel>> subscriber) {
        IApiService service = HttpServiceFactory.createServiceFrom(context,
                IApiService.class, IApiService.ENDPOINT);
        if (BaseNetHandle.check(context, subscriber)) {
            return;
        }
        Observable<List<RepairInfoModel>> sourceObservable = service.getRepairInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        sourceObservable.subscribe(subscriber);
    }

    /**
     * Repair list filtered by macAddr through the {lydz} path segment.
     */
    public static void getRepairInfo(Context context, Subscriber<List<RepairInfoModel>> subscriber, String macAddr) {
        IApiService service = HttpServiceFactory.createServiceFrom(context,
                IApiService.class, IApiService.ENDPOINT);
        if (BaseNetHandle.check(context, subscriber)) {
            return;
        }
        Observable<List<RepairInfoModel>> sourceObservable = service.getRepairInfo(macAddr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        sourceObservable.subscribe(subscriber);
    }

    /**
     * Posts one RepairInfoModel as the JSON body; the reply reaches onNext as a String.
     */
    public static void addRepairInfo(Context context, Subscriber<String> subscriber, RepairInfoModel repairInfoModel) {
        IApiService service = HttpServiceFactory.createServiceFrom(context,
                IApiService.class, IApiService.ENDPOINT);
        if (BaseNetHandle.check(context, subscriber)) {
            return;
        }
        Observable<String> sourceObservable = service.addRepairInfo(repairInfoModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        sourceObservable.subscribe(subscriber);
    }

    /**
     * Emits a single UpdateProgramModel rather than a list, matching the declared return type of
     * the endpoint.
     */
    public static void getCurrentVersion(Context context, Subscriber<UpdateProgramModel> subscriber) {
        IApiService service = HttpServiceFactory.createServiceFrom(context,
                IApiService.class, IApiService.ENDPOINT);
        if (BaseNetHandle.check(context, subscriber)) {
            return;
        }
        Observable<UpdateProgramModel> sourceObservable = service.getCurrentVersion()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        sourceObservable.subscribe(subscriber);
    }
}
