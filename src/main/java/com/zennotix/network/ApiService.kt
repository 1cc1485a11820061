/*
 * Declares the app's HTTP endpoints as a Retrofit interface: each method names a server script
 * relative to the base URL, and Retrofit builds the request from the annotations. Most methods are
 * form-encoded POSTs whose @Field strings become the form keys, so only the annotation text
 * reaches the server and the Kotlin parameter name does not matter. Every call sends UDID and
 * APPID, and calls made for a signed-in member also send LOGINKEY, MEMID, ISOK and the LO/LA
 * coordinate pair. Each method returns a cold RxJava Observable, so nothing is sent until it is
 * subscribed and failures arrive through onError. Typed responses exist for init, login and
 * forget, and the rest return raw Gson JsonObject trees.
 */
package com.zennotix.network

import com.google.gson.JsonObject
import com.zennotix.network.request.LoginRequest
import com.zennotix.network.response.BaseResponse
import com.zennotix.network.response.InitResponse
import com.zennotix.network.response.LoginResponse
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ApiService {

    //初始化
    @POST("init.asp")
    @FormUrlEncoded
    fun init(
        @Field("UDID") udid: String,
        @Field("APPID") appId: String,
        @Field("APPVER") appVer: String,
        @Field("VERSION") version: String,
        @Field("DEVICE") device: String,
        @Field("DXID") dxId: String
    ): Observable<InitResponse>

    //會員註冊
    @POST("join_mobile.asp")
    @FormUrlEncoded
    fun joinMobile(
        @Field("UDID") udid: String,
        @Field("APPID") appId: String,
        @Field("MOBILE") mobile: String,
        @Field("PWD") pwd: String,
        @Field("CTRCODE") ctrCode: String = "886"
    ): Observable<JsonObject>


    //會員註冊驗證
    @POST("join_mobile_code.asp")
    @FormUrlEncoded
    fun joinMobileCode(
        @Field("UDID") udid: String,
        @Field("APPID") appId: String,
        @Field("MOBILE") mobile: String,
        @Field("PWD") pwd: String,
        @Field("CODE") code: String
    ): Observable<JsonObject>

    //會員登入
    @POST("login.asp")
    @FormUrlEncoded
    fun login(
        @Field("UDID") udid: String,
        @Field("APPID") appId: String,
        @Field("MOBILE") mobile: String,
        @Field("PWD") pwd: String,
        @Field("ISOK") isOk: String,
        @Field("LO") lo: String,
        @Field("LA") la: String,
        @Field("CHECKTIME") checkTime: String
    ): Observable<LoginResponse>

    //會員登入
    @POST("login.asp")
    fun loginBoby(
        @Body loginRequest:LoginRequest
    ): Observable<LoginResponse>


    //會員驗證
    @POST("check.asp")
    @FormUrlEncoded
    fun check(
        @Field("UDID") udid: String,
        @Field("APPID") appId: String,
        @Field("LOGINKEY") loginKey: String,
        @Field("MEMID") memId: String,
        @Field("ISOK") isOk: String,
        @Field("CHECKTIME") checkTime: String,
        @Field("LO") lo: String = "0",
        @Field("LA") la: String = "0")
            : Observable<JsonObject>

    //會員資料修改建檔用
    @Multipart
    @POST("mydatasave.asp")
    fun myDataSave(
            @Part("UDID") udid: RequestBody,
            @Part("APPID") appId: RequestBody,
            @Part("LOGINKEY") loginKey: RequestBody,
            @Part("MEMID") memId: RequestBody,
            @Part("ISAUTH") isAuth: RequestBody,
            @Part("ISALBUM") isAlbum: RequestBody,
            @Part("ISMSG") isMsg: RequestBody,
            @Part("EMAIL") email: RequestBody,
            @Part("FIRSTNAME") firstName: RequestBody,
            @Part("CNAME") cname: RequestBody,
            @Part("SEX") sex: RequestBody,
            @Part("HEIGHT") height: RequestBody,
            @Part("BIRTH") birth: RequestBody,
            @Part("EDU") edu: RequestBody,
            @Part("CITY") city: RequestBody,
            @Part("JOB") job: RequestBody,
            @Part("INFO") info: RequestBody
    ): Observable<JsonObject>

    //會員資料修改建檔用
    @Multipart
    @POST("mydatasave.asp")
    fun myDataSavePic(
            @Part("UDID") udid: RequestBody,
            @Part("APPID") appId: RequestBody
    ): Observable<JsonObject>


    //自動上傳
    @POST("IcMember.asp")
    @FormUrlEncoded
    fun icMemberApi(
        @Field("UDID") udid: String,
        @Field("APPID") appId: String,
        @Field("LOGINKEY") loginKey: String,
        @Field("MEMID") memId: String,
        @Field("ISOK") isOk: String,
        @Field("LO") lo: String,
        @Field("LA") la: String
    ): Observable<JsonObject>

    //取得會員資料
    @GET("personal.asp")
    fun personal(

    ): Observable<JsonObject>

    //找回密碼
    @POST("forget.asp")
    @FormUrlEncoded
    fun forget(
            @Field("UDID") udid: String,
            @Field("APPID") appId: String,
            @Field("EMAIL") email: String
    ): Observable<BaseResponse>


    //會員私房照
    @POST("pic_category.asp")
    @FormUrlEncoded
    fun picCategory(
            @Field("UDID") udid: String,
            @Field("APPID") appId: String
    ): Observable<JsonObject>

    //會員私房照列表
    @POST("pic.asp")
    @FormUrlEncoded
    fun pic(
            @Field("UDID") udid: String,
            @Field("APPID") appId: String,
            @Field("CATEGORY_ID") category_id: String
    ): Observable<JsonObject>

    //最新消息
    @POST("faq.asp")
    @FormUrlEncoded
    fun news(
            @Field("UDID") udid: String,
            @Field("APPID") appId: String
    ): Observable<JsonObject>

    //進階搜尋
    @POST("memlist.asp")
    @FormUrlEncoded
    fun search(
            @Field("UDID") udid: String,
            @Field("APPID") appId: String,
            @Field("LOGINKEY") loginKey: String,
            @Field("MEMID") memId: String,
            @Field("ISOK") isOk: String,
            @Field("LO") lo: String,
            @Field("LA") la: String,
            @Field("CLASS1") class1: String,
            @Field("ISAUTH") isAuth: String,
            @Field("PC") pc: String,
            @Field("PN") pn: String,
            @Field("AGE") age: String,
            @Field("HEIGHT") height: String,
            @Field("STAR") star: String,
            @Field("EDU") edu: String,
            @Field("CITY") city: String
    ): Observable<JsonObject>

    //活動
    @POST("Activities.asp")
    @FormUrlEncoded
    fun activityHighlight(
            @Field("UDID") udid: String,
            @Field("APPID") appId: String
    ): Observable<JsonObject>

    //會員搜尋列表
    @POST("memlist.asp")
    @FormUrlEncoded
    fun memlist(
            @Field("UDID") udid: String,
            @Field("APPID") appId: String,
            @Field("LOGINKEY") loginKey: String,
            @Field("MEMID") memId: String,
            @Field("ISOK") isOk: String,
            @Field("LO") lo: String,
            @Field("LA") la: String,
            @Field("CLASS1") class1: String
    ): Observable<JsonObject>

    //會員搜尋列表-顯示下一頁
    @POST("memlist.asp")
    @FormUrlEncoded
    fun memlist(
        @Field("UDID") udid: String,
        @Field("APPID") appId: String,
        @Field("LOGINKEY") loginKey: String,
        @Field("MEMID") memId: String,
        @Field("ISOK") isOk: String,
        @Field("LO") lo: String,
        @Field("LA") la: String,
        @Field("CLASS1") class1: String,
        @Field("ISAUTH") isAuth: String,
        @Field("PC") pc: String,
        @Field("PN") pn: String
    ): Observable<JsonObject>

    //會員搜尋
    @POST("memdetail.asp")
    @FormUrlEncoded
    fun memberDetail(
            @Field("UDID") udid: String,
            @Field("APPID") appId: String,
            @Field("LOGINKEY") loginKey: String,
            @Field("MEMID") memId: String,
            @Field("ISOK") isOk: String,
            @Field("LO") lo: String,
            @Field("LA") la: String,
            @Field("TMEMID") tMemId: String
    ): Observable<JsonObject>

    //好物推薦-通案
    @POST("benefits.asp")
    @FormUrlEncoded
    fun getBenefit(
        @Field("UDID") udid: String,
        @Field("APPID") appId: String,
        @Field("MEMID") memId: String,
        @Field("Para") para: String = "benefits"
    ): Observable<JsonObject>


    //好物推薦-kind
    @POST("benefits_List.asp")
    @FormUrlEncoded
    fun getBenefitList(
        @Field("UDID") udid: String,
        @Field("APPID") appId: String,
        @Field("MEMID") memId: String,
        @Field("Para") para: String
    ): Observable<JsonObject>

    //快速訊號
    @POST("home.asp")
    @FormUrlEncoded
    fun home(
        @Field("UDID") udid: String,
        @Field("APPID") appId: String,
        @Field("LOGINKEY") loginKes: String,
        @Field("MEMID") memId: String,
        @Field("ISOK") isOk: String,
        @Field("LO") lo: String,
        @Field("LA") la: String
    ): Observable<JsonObject>

    //實名制狀態查詢
    @FormUrlEncoded
    @POST("Identification.asp")
    fun identification(
            @Field("UDID") udid: String,
            @Field("APPID") appId: String,
            @Field("MEMID") memId: String,
            @Field("Para") params: String = "Identification"
    ): Observable<JsonObject>

    //檢舉原因
    @POST("Report.asp")
    @FormUrlEncoded
    fun report(
            @Field("UDID") udid: String,
            @Field("APPID") appId: String,
            @Field("MEMID") memId: String,
            @Field("AccountId") accountId: String,
            @Field("Type") type: String,
            @Field("RDate") date: String
    ): Observable<JsonObject>

    //我要認識你
    @POST("NewFriend.asp")
    @FormUrlEncoded
    fun newFriend(
            @Field("UDID") udid: String,
            @Field("APPID") appId: String,
            @Field("LOGINKEY") loginKey: String,
            @Field("MEMID") memId: String,
            @Field("ISOK") isOk: String,
            @Field("LO") longitude: String,
            @Field("LA") la: String,
            @Field("PC") pc: String,
            @Field("PN") pn: String
    ): Observable<JsonObject>

    //誰看過我
    @POST("WhoWatch.asp")
    @FormUrlEncoded
    fun watchMe(
            @Field("UDID") udid: String,
            @Field("APPID") appId: String,
            @Field("LOGINKEY") loginKey: String,
            @Field("MEMID") memId: String,
            @Field("ISOK") isOk: String,
            @Field("LO") lo: String,
            @Field("LA") la: String,
            @Field("PC") pc: String,
            @Field("PN") pn: String
    ): Observable<JsonObject>

    //我要認識你-- 封鎖
    @POST("black.asp")
    @FormUrlEncoded
    fun block(
            @Field("UDID") udid: String,
            @Field("APPID") appId: String,
            @Field("LOGINKEY") loginKey: String,
            @Field("MEMID") memId: String,
            @Field("ISOK") isOk: String,
            @Field("LO") lo: String,
            @Field("LA") la: String,
            @Field("TMEMID") tMemId: String,
            @Field("CLASS1") class1: String
    ): Observable<JsonObject>

    //誰看過我-- 最愛
    @POST("favorite.asp")
    @FormUrlEncoded
    fun favorite(
                @Field("UDID") udid: String,
                @Field("APPID") appId: String,
                @Field("LOGINKEY") loginKey: String,
                @Field("MEMID") memId: String,
                @Field("ISOK") isOk: String,
                @Field("LO") lo: String,
                @Field("LA") la: String,
                @Field("TMEMID") tMemId: String,
                @Field("CLASS1") class1: String
    ): Observable<JsonObject>

    //個人資訊-設定
    @POST("mysettingsave.asp")
    @FormUrlEncoded
    fun setting(
            @Field("UDID") udid: String,
            @Field("APPID") appId: String,
            @Field("LOGINKEY") loginKey: String,
            @Field("MEMID") memId: String,
            @Field("ISOK") isOk: String,
            @Field("ISGPS") isgps: String,
            @Field("ISPUSH") ispush: String
    ): Observable<JsonObject>

    //個人資訊-專屬資料
    @POST("mydata.asp")
    @FormUrlEncoded
    fun myData(
            @Field("UDID") udid: String,
            @Field("APPID") appId: String,
            @Field("LOGINKEY") loginKey: String,
            @Field("MEMID") memId: String,
            @Field("ISOK") isOk: String,
            @Field("LO") lo: String,
            @Field("LA") la: String
    ): Observable<JsonObject>

    //修改密碼
    @FormUrlEncoded
    @POST("mypwdsave.asp")
    fun changePwd(
            @Field("UDID") udid: String,
            @Field("APPID") appId: String,
            @Field("LOGINKEY") loginKey: String,
            @Field("MEMID") memId: String,
            @Field("ISOK") isOk: String,
            @Field("LO") lo: String,
            @Field("LA") la: String,
            @Field("PWD1") pwd1: String,
            @Field("PWD2") pwd2: String
    ): Observable<JsonObject>

    @FormUrlEncoded
    @POST("activedetail.asp")
    fun activedetail(
        @Field("UDID") udid: String,
        @Field("APPID") appId: String,
        @Field("LOGINKEY") loginKes: String,
        @Field("MEMID") memId: String,
        @Field("ISOK") isOk: String,
        @Field("LO") lo: String,
        @Field("LA") la: String,
        @Field("ID") id: String
    ): Observable<JsonObject>

    /**
     * Unlike the session calls, this list sends only UDID, APPID and MEMID plus a Para selector,
     * the same shape used by getBenefit, getBenefitList and identification. Para defaults to
     * Active, so a caller that omits it still posts Para=Active. Passing a different value posts
     * that value instead, under the same key.
     */
    @FormUrlEncoded
    @POST("activelist.asp")
    fun activeList(
        @Field("UDID") udid: String,
        @Field("APPID") appId: String,
        @Field("MEMID") memId: String,
        @Field("Para") para: String = "Active"
    ): Observable<JsonObject>

    /**
     * Posts the session fields plus ID and EMAIL. Every parameter is a String, so two arguments
     * swapped at the call site still compile and are sent under the wrong keys. Named arguments
     * prevent this. benefitContactMe below follows the same pattern, but it sends its tMemId
     * parameter under the BID key, and its EMAIL has a default so callers may leave it out.
     */
    @POST("activesubmit.asp")
    @FormUrlEncoded
    fun activesubmit(
            @Field("UDID") udid: String,
            @Field("APPID") appId: String,
            @Field("LOGINKEY") loginKes: String,
            @Field("MEMID") memId: String,
            @Field("ISOK") isOk: String,
            @Field("LO") lo: String,
            @Field("LA") la: String,
            @Field("ID") id: String,
            @Field("EMAIL") email: String
    ): Observable<JsonObject>

    //好物推薦-contact me
    @POST("benefitssubmit.asp")
    @FormUrlEncoded
    fun benefitContactMe(
        @Field("UDID") udid: String,
        @Field("APPID") appId: String,
        @Field("LOGINKEY") loginKes: String,
        @Field("MEMID") memId: String,
        @Field("ISOK") isOk: String,
        @Field("LO") lo: String,
        @Field("LA") la: String,
        @Field("BID") tMemId: String,
        @Field("ID") id: String,
        @Field("EMAIL") email: String = ""
    ): Observable<JsonObject>
}
