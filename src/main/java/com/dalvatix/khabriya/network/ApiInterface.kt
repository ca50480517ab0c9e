/*
 * Declares the app's HTTP calls as one Retrofit interface shared by several clients, each with its
 * own base prefix, so a method only works on the client its section names. Every method returns a
 * Call that sends nothing until the caller runs execute() or enqueue(). Video-API methods take the
 * {version} segment as an argument, and most of them take the Authorization header per call. Form
 * calls send @Field values as a URL-encoded body, and @Body calls serialize a JsonObject through
 * the client's converter. A profile picture takes three steps: uploadImages to get a target, the
 * raw upload outside this interface, then picUpdate with the stored name.
 */
package com.dalvatix.khabriya.network

import com.dalvatix.khabriya.models.AllVideosResponse
import com.dalvatix.khabriya.models.AvatarResponse
import com.dalvatix.khabriya.models.BaseModel
import com.dalvatix.khabriya.models.ConfigResponse
import com.dalvatix.khabriya.models.EditVideoResponse
import com.dalvatix.khabriya.models.FollowersResponse
import com.dalvatix.khabriya.models.FollowingResponse
import com.dalvatix.khabriya.models.GlobalUserSearchResponse
import com.dalvatix.khabriya.models.LikePostResponse
import com.dalvatix.khabriya.models.LoginResponse
import com.dalvatix.khabriya.models.ModelProfileObj
import com.dalvatix.khabriya.models.NewsAnalyticsResponse
import com.dalvatix.khabriya.models.NotiVidResponse
import com.dalvatix.khabriya.models.ReferralCodeResponse
import com.dalvatix.khabriya.models.ReportVideoResponse
import com.dalvatix.khabriya.models.RewardsResponse
import com.dalvatix.khabriya.models.SavedVideoResponse
import com.dalvatix.khabriya.models.SendOtpResponse
import com.dalvatix.khabriya.models.TransactionResponse
import com.dalvatix.khabriya.models.UserProfileDetailsResponse
import com.dalvatix.khabriya.models.UserProfileVideosResponse
import com.dalvatix.khabriya.models.ViewsVideoResponse
import com.dalvatix.khabriya.models.bankInfo.BankAddedResponse
import com.dalvatix.khabriya.models.bankInfo.BankRemoveResponse
import com.dalvatix.khabriya.models.bankInfo.BankResponse
import com.dalvatix.khabriya.models.news.NewsMainResponse
import com.dalvatix.khabriya.models.news.OnlyImageUploadRes
import com.dalvatix.khabriya.models.tv.ChannelModel
import com.dalvatix.khabriya.models.tv.TvLanguageModel
import com.google.gson.JsonObject
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

// Each path lies under its client's prefix (RetrofitClient).
interface ApiInterface {

    // ---- video API: RetrofitClient.instance_VERSION, <base>api/; {version} = VIDEOS_CURRENT_API_VERSION ----

    @GET("{version}/config")
    fun getConfigs(
        @Path("version") version: String,
        @Query("app_version") appVersion: String,
        @Query("platform") platform: String
    ): Call<ConfigResponse?>

    /**
     * Form-encoded, so phone goes in the request body, not the URL. No token is needed yet;
     * verifyOtp also goes without one and posts the phone again along with the code.
     */
    @FormUrlEncoded
    @POST("{version}/auth/send-otp")
    fun sendOTP(
        @Path("version") version: String,
        @Field("phone") phone: String
    ): Call<SendOtpResponse>

    /**
     * Every parameter is a non-null Kotlin type, so callers must supply every field, including the
     * referral code and the device details. The reply is the same LoginResponse type that
     * verifyNewOtp returns.
     */
    @FormUrlEncoded
    @POST("{version}/auth/verify-otp")
    fun verifyOtp(
        @Path("version") version: String,
        @Field("phone") phone: String,
        @Field("otp") otp: Int,
        @Field("referral_code") referralCode: String,
        @Field("device_id") deviceId: String,
        @Field("app_version") appVersion: String,
        @Field("device_name") deviceName: String
    ): Call<LoginResponse>

    /**
     * The token-bearing call for changing a number. verifyNewOtp, below, posts a phone and a code
     * with a token and gets back a LoginResponse.
     */
    @FormUrlEncoded
    @POST("{version}/auth/change-phone")
    fun changePhone(
        @Path("version") version: String,
        @Header("Authorization") token: String,
        @Field("old_phone") oldPhone: String,
        @Field("new_phone") newPhone: String
    ): Call<ModelProfileObj>

    @FormUrlEncoded
    @POST("{version}/auth/verify-new-phone")
    fun verifyNewOtp(
        @Path("version") version: String,
        @Header("Authorization") token: String,
        @Field("phone") phone: String,
        @Field("otp") otp: String
    ): Call<LoginResponse>

    /**
     * The JsonObject is written as the raw JSON body by the Retrofit converter, so its keys are
     * exactly the ones the caller put in it.
     */
    @POST("{version}/profile")
    fun saveProfile(
        @Path("version") version: String,
        @Header("Authorization") token: String,
        @Body body: JsonObject
    ): Call<LoginResponse>

    /**
     * Returns only where to send the image and with which token; the image bytes do not go through
     * this interface. picUpdate then records the stored file name.
     */
    @GET("{version}/profile/upload-url")
    fun uploadImages(
        @Path("version") version: String,
        @Header("Authorization") token: String
    ): Call<OnlyImageUploadRes>

    @FormUrlEncoded
    @POST("{version}/profile/avatar")
    fun picUpdate(
        @Path("version") version: String,
        @Header("Authorization") token: String,
        @Field("avatar") fileName: String?
    ): Call<AvatarResponse>

    /**
     * userId is a String path value, which Retrofit URL-encodes before placing it in the path.
     */
    @GET("{version}/users/{userId}")
    fun userProfileData(
        @Path("version") version: String,
        @Header("Authorization") token: String,
        @Path("userId") userId: String
    ): Call<UserProfileDetailsResponse>

    /**
     * published goes into the query as true or false. page is a plain Int, and nothing here checks
     * its range.
     */
    @GET("{version}/users/{userId}/videos")
    fun userProfileVideosData(
        @Path("version") version: String,
        @Header("Authorization") token: String,
        @Path("userId") userId: String,
        @Query("published") published: Boolean,
        @Query("page") page: Int
    ): Call<UserProfileVideosResponse>

    /**
     * Same endpoint and query as userProfileVideosData. The request is identical; only the reply
     * is parsed into SavedVideoResponse instead.
     */
    @GET("{version}/users/{userId}/videos")
    fun userProfileVideosDataResponse(
        @Path("version") version: String,
        @Header("Authorization") token: String,
        @Path("userId") userId: String,
        @Query("published") published: Boolean,
        @Query("page") page: Int
    ): Call<SavedVideoResponse>

    /**
     * Takes no page query, unlike the video lists.
     */
    @GET("{version}/users/{userId}/followers")
    fun getFollowersList(
        @Path("version") version: String,
        @Header("Authorization") token: String,
        @Path("userId") userId: String
    ): Call<FollowersResponse>

    /**
     * Same path shape as getFollowersList, but ending in following, with the reply parsed into
     * FollowingResponse.
     */
    @GET("{version}/users/{userId}/following")
    fun getFollowingList(
        @Path("version") version: String,
        @Header("Authorization") token: String,
        @Path("userId") userId: String
    ): Call<FollowingResponse>

    /**
     * Body {"follower_id": <user id, number or string>, "follow": <boolean>}. The callers pass no
     * version, so the path has none; the token comes from RetrofitClient.
     */
    @POST("follow")
    fun changeFollowingStatus(@Body body: JsonObject): Call<BaseModel>

    @GET("{version}/videos/guest")
    fun getVideoFeed(
        @Path("version") version: String,
        @Query("lat") lat: String?,
        @Query("lng") lng: String?,
        @Query("type") type: String,
        @Query("page") page: Int
    ): Call<AllVideosResponse>

    /**
     * Same query as getVideoFeed plus the token. A null lat or lng is likewise left out of the
     * URL.
     */
    @GET("{version}/videos")
    fun getAllVideos(
        @Path("version") version: String,
        @Header("Authorization") token: String,
        @Query("lat") lat: String?,
        @Query("lng") lng: String?,
        @Query("type") type: String,
        @Query("page") page: Int
    ): Call<AllVideosResponse>

    @Multipart
    @POST("{version}/videos")
    fun uploadVideo(
        @Path("version") version: String,
        @Header("Authorization") token: String,
        @Part video: MultipartBody.Part,
        @Part("title") title: RequestBody,
        @Part("description") description: RequestBody,
        @Part("language") language: RequestBody,
        @Part("category") category: RequestBody,
        @Part("published") published: RequestBody
    ): Call<EditVideoResponse>

    /**
     * Posted without a token; device_id is the only form field.
     */
    @FormUrlEncoded
    @POST("{version}/videos/{videoId}/view")
    fun getViews(
        @Path("version") version: String,
        @Path("videoId") videoId: String,
        @Field("device_id") deviceId: String
    ): Call<ViewsVideoResponse>

    /**
     * like is sent as a String form field, not a Boolean.
     */
    @FormUrlEncoded
    @POST("{version}/videos/{videoId}/like")
    fun likePost(
        @Path("version") version: String,
        @Header("Authorization") token: String,
        @Path("videoId") videoId: String,
        @Field("like") like: String
    ): Call<LikePostResponse>

    /**
     * reason is a free String form field, sent together with the token.
     */
    @FormUrlEncoded
    @POST("{version}/videos/{videoId}/report")
    fun reportVideo(
        @Path("version") version: String,
        @Header("Authorization") token: String,
        @Path("videoId") videoId: String,
        @Field("reason") reason: String
    ): Call<ReportVideoResponse>

    /**
     * Fetches one video by its code without a token. The reply type is the same one deleteVideo
     * returns.
     */
    @GET("{version}/videos/code/{code}")
    fun notificationVideo(
        @Path("version") version: String,
        @Path("code") code: String
    ): Call<NotiVidResponse>

    /**
     * A PUT with form fields. Retrofit binds each parameter by its annotation, so placing the
     * token after code in the list changes nothing in the request. published is sent as true or
     * false.
     */
    @FormUrlEncoded
    @PUT("{version}/videos/code/{code}")
    fun publishedVideo(
        @Path("version") version: String,
        @Path("code") code: String,
        @Header("Authorization") token: String,
        @Field("title") title: String,
        @Field("description") description: String,
        @Field("tags") tags: String,
        @Field("category") category: String,
        @Field("language") language: String,
        @Field("published") published: Boolean
    ): Call<EditVideoResponse>

    /**
     * Takes the token before version, unlike its neighbours. Both are Strings, so arguments passed
     * in the other order still compile and send the token as the path segment.
     */
    @DELETE("{version}/videos/code/{code}")
    fun deleteVideo(
        @Header("Authorization") token: String,
        @Path("version") version: String,
        @Path("code") code: String
    ): Call<NotiVidResponse>

    /**
     * The three rewards calls share one shape: the version path plus a token header, each parsed
     * into its own response type.
     */
    @GET("{version}/rewards")
    fun getRewards(
        @Path("version") version: String,
        @Header("Authorization") token: String
    ): Call<RewardsResponse>

    @GET("{version}/rewards/transactions")
    fun getTransaction(
        @Path("version") version: String,
        @Header("Authorization") token: String
    ): Call<TransactionResponse>

    @GET("{version}/rewards/analytics")
    fun getNewsAnalytics(
        @Path("version") version: String,
        @Header("Authorization") token: String
    ): Call<NewsAnalyticsResponse>

    /** Body {"name","email","phone","bank_account","ifsc","address1","city","state","pincode"}. */
    @POST("{version}/beneficiary")
    fun addBeneficiary(
        @Path("version") version: String,
        @Header("Authorization") token: String,
        @Body body: JsonObject
    ): Call<BankAddedResponse>

    /** Body {"bene_id"}. */
    @POST("{version}/beneficiary/remove")
    fun removeBeneficiary(
        @Path("version") version: String,
        @Header("Authorization") token: String,
        @Body body: JsonObject
    ): Call<BankRemoveResponse>

    /** Body {"bene_id", "withdraw_amount", "withdraw_points"}. */
    @POST("{version}/withdraw")
    fun payment(
        @Path("version") version: String,
        @Header("Authorization") token: String,
        @Body body: JsonObject
    ): Call<BankRemoveResponse>

    // ---- payment API: RetrofitClient.instance_payment, <base>payment/ ----

    @GET("referral-code")
    fun getReferralCode(@Header("Authorization") token: String): Call<ReferralCodeResponse>

    /**
     * Runs on the payment client. flagValue in the reply says whether data holds a saved
     * beneficiary, whose bene_id the remove and withdraw bodies need.
     */
    @GET("beneficiary")
    fun getListBeneficiary(@Header("Authorization") token: String): Call<BankResponse>

    /**
     * The query comes before the token here. Retrofit URL-encodes q, and the reply type allows a
     * null body.
     */
    @GET("users/search")
    fun getUsersSearch(
        @Query("q") query: String,
        @Header("Authorization") token: String
    ): Call<GlobalUserSearchResponse?>

    // ---- news API: RetrofitClient.instance, <base>news/; RetrofitClient.instanceStats, <base>stats/ ----

    @GET("articles")
    fun getAllNews(@Query("page") page: String): Call<NewsMainResponse>

    /**
     * page and category_id are both Strings; category_id takes ModelHomeTabs.categoryID, the tab's
     * filter.
     */
    @GET("articles")
    fun getNewsData(
        @Query("page") page: String,
        @Query("category_id") categoryId: String
    ): Call<NewsMainResponse>

    /** News search (SearchActivity), on RetrofitClient.instance: articles whose title or content holds q; page 1-based. */
    @GET("search")
    fun searchNews(@Query("q") query: String, @Query("page") page: String): Call<NewsMainResponse>

    // ---- TV API: RetrofitClient.instanceTV, <base>tv/ ----

    @GET("languages")
    fun getTvLanguageList(): Call<ArrayList<TvLanguageModel>>

    /**
     * Retrofit omits a null language from the URL, so the request then carries no language filter.
     */
    @GET("channels")
    fun getChannelList(@Query("language") language: String?): Call<ArrayList<ChannelModel>>

    /** authorization is ConstantsUrl.TV_Authorization. */
    @FormUrlEncoded
    @POST("stats")
    fun sendTvStats(
        @Header("Authorization") authorization: String,
        @Field("channel_id") channelId: Int
    ): Call<JsonObject>
}
