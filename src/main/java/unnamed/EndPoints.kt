/*
 * Describes the backend's HTTP API as a Retrofit service interface, covering sign-in and profile,
 * notifications, petty cash, salary advances, balances, departments, app status and image upload.
 * Retrofit builds the implementation at runtime, and each method maps one verb and relative path
 * to a typed response. Every method returns an unstarted Call, so nothing is sent until the caller
 * executes or enqueues it, and each Call object can run only once. Bodies and responses go through
 * whatever converter the Retrofit instance is built with. Paths have no leading slash, so they
 * resolve beneath the base URL's directory.
 */
package unnamed

import com.dev.common.models.admin.BalanceResponse
import com.dev.common.models.advance.SalaryAdvanceAction
import com.dev.common.models.advance.SalaryAdvanceRequest
import com.dev.common.models.advance.SalaryAdvanceRequestResponse
import com.dev.common.models.advance.SalaryAdvanceRequestsResponse
import com.dev.common.models.notifications.Notification
import com.dev.common.models.notifications.NotificationsCountResponse
import com.dev.common.models.notifications.NotificationsResponse
import com.dev.common.models.notifications.ReadNotificationResponse
import com.dev.common.models.oauth.AppVersionResponse
import com.dev.common.models.oauth.DepartmentsResponse
import com.dev.common.models.oauth.ImageUploadResponse
import com.dev.common.models.oauth.Oauth
import com.dev.common.models.oauth.Profile
import com.dev.common.models.pettycash.PettyCashAction
import com.dev.common.models.pettycash.PettyCashCategoriesResponse
import com.dev.common.models.pettycash.PettyCashFilter
import com.dev.common.models.pettycash.PettyCashRequest
import com.dev.common.models.pettycash.PettyCashRequestResponse
import com.dev.common.models.pettycash.PettyCashRequestsResponse
import com.dev.common.models.pettycash.PettyCashSpending
import com.dev.common.models.pettycash.PettyCashSpendingResponse

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface EndPoints {
    /**
     * Profile is the body for sign-in, sign-up, OTP, password, token and profile calls alike, so
     * which of its fields matter depends on the path.
     */
    @POST("aouth/admin_signin.php")
    fun adminSignIn(@Body item: Profile): Call<Oauth>

    @POST("aouth/admin_update.php")
    fun adminUpdateProfile(@Body outh: Profile): Call<Oauth>

    @POST("aouth/admin_updatePassword.php")
    fun adminUpdatePassword(@Body outh: Profile): Call<Oauth>

    @POST("aouth/admin_sendPasswordCode.php")
    fun adminRequestOtp(@Body item: Profile): Call<Oauth>

    @POST("aouth/signin.php")
    fun signIn(@Body item: Profile): Call<Oauth>

    @POST("aouth/signup.php")
    fun createAccount(@Body item: Profile): Call<Oauth>

    @POST("aouth/sendPasswordCode.php")
    fun requestOtp(@Body item: Profile): Call<Oauth>

    /**
     * These GET methods send no parameters or body, so the path alone selects what comes back.
     */
    @GET("notifications/count.php")
    fun notificationsCount(): Call<NotificationsCountResponse>

    @GET("notifications/notifications.php")
    fun notifications(): Call<NotificationsResponse>

    @GET("notifications/adminNotofications.php")
    fun Adminnotifications(): Call<NotificationsResponse>

    @POST("notifications/update.php")
    fun readNotification(@Body notification: Notification): Call<ReadNotificationResponse>

    @GET("pettycash/pettycash.php")
    fun pettyCash(): Call<PettyCashRequestsResponse>

    @POST("pettycash/admin_pettycash.php")
    fun adminPettyCash(@Body filter: PettyCashFilter): Call<PettyCashRequestsResponse>

    @POST("pettycash/pettycash_payments.php")
    fun adminPettyPaymentss(@Body filter: PettyCashFilter): Call<PettyCashRequestsResponse>

    @GET("pettycash/categories.php")
    fun pettyCashCategories(): Call<PettyCashCategoriesResponse>

    /**
     * All four balance lookups share BalanceResponse, so one parsing path serves each of them and
     * only the URL differs.
     */
    @GET("admin/balance.php")
    fun getBalance(): Call<BalanceResponse>

    @GET("admin/daproimBalance.php")
    fun getDaproimBalance(): Call<BalanceResponse>

    @GET("admin/ZaldaBalance.php")
    fun getZaldaBalance(): Call<BalanceResponse>

    @GET("admin/RenlarixBalance.php")
    fun getRenlarixBalance(): Call<BalanceResponse>

    @GET("advance/advance.php")
    fun salaryAdvances(): Call<SalaryAdvanceRequestsResponse>

    /**
     * Salary advance listing reuses PettyCashFilter, so changing that type affects both petty cash
     * and advance queries.
     */
    @POST("advance/admin_advance.php")
    fun adminSalaryAdvances(@Body filter: PettyCashFilter): Call<SalaryAdvanceRequestsResponse>

    @POST("pettycash/create.php")
    fun createPettyCash(@Body pettyCashRequest: PettyCashRequest): Call<PettyCashRequestResponse>

    @POST("spending/create.php")
    fun createPettyCashSpending(@Body pettyCashSpending: PettyCashSpending): Call<PettyCashSpendingResponse>

    @POST("advance/create.php")
    fun createSalaryAdvance(@Body salaryAdvanceRequest: SalaryAdvanceRequest): Call<SalaryAdvanceRequestResponse>


    @POST("pettycash/send_money.php")
    fun sendMoney(@Body pettyCashRequest: PettyCashRequest): Call<PettyCashRequestResponse>

    @POST("pettycash/update.php")
    fun updatePettyCash(@Body pettyCashAction: PettyCashAction): Call<PettyCashRequestResponse>

    @POST("advance/update.php")
    fun updateSalaryAdvance(@Body salaryAdvanceAction: SalaryAdvanceAction): Call<SalaryAdvanceRequestResponse>

    /**
     * View calls post a whole request object rather than putting an id in the path, so the server
     * selects the record from body fields.
     */
    @POST("pettycash/view.php")
    fun viewPettyCash(@Body pettyCashRequest: PettyCashRequest): Call<PettyCashRequestResponse>

    @POST("advance/view.php")
    fun viewAdvanceCash(@Body salaryAdvanceRequest: SalaryAdvanceRequest): Call<SalaryAdvanceRequestResponse>

    @POST("aouth/updatePassword.php")
    fun updatePassword(@Body outh: Profile): Call<Oauth>

    @POST("aouth/updateFirebaseToken.php")
    fun updateFirebaseToken(@Body outh: Profile): Call<Oauth>

    @POST("aouth/admin_updateFirebaseToken.php")
    fun adminupdateFirebaseToken(@Body outh: Profile): Call<Oauth>

    @POST("aouth/update.php")
    fun updateProfile(@Body outh: Profile): Call<Oauth>

    /**
     * The String part goes through the converter, the RequestBody part is sent as given, and the
     * unnamed part must be a MultipartBody.Part carrying its own name and filename. Parts are
     * written in parameter order.
     */
    @Multipart
    @POST("v3.php")
    fun upload(
        @Part("appId") appId: String,
        @Part("image") re: RequestBody,
        @Part file: MultipartBody.Part
    ):
            Call<ImageUploadResponse>

    @GET("aouth/departments.php")
    fun departments(): Call<DepartmentsResponse>

    @GET("aouth/app_status.php")
    fun appStatus(): Call<AppVersionResponse>

    /**
     * This bodiless GET parses into Oauth, the same type the sign-in calls return.
     */
    @GET("aouth/account_status.php")
    fun accountStatus(): Call<Oauth>
}
