/*
 * Declares the Retrofit calls the screens make against the server. Every method except
 * uploadVoucher posts a JsonObject to the same "api" path. The server reads the body's "action"
 * field, which the caller must set, for example "get_stock" or "login". Each method returns an
 * unstarted Call that the caller enqueues. When the service is created from
 * ApiClient.getRetrofit(), replies are delivered on the main thread.
 */
package app.callbacks;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The server's API. Every request except the upload is a JSON body posted to one endpoint, which
 * switches on its "action" field, and every reply is a JSON object.
 */
public interface ApiService {
   /**
    * Every JSON method shares this path, so the method name only tells the reader which screen
    * uses it. The "action" inside the body is what decides the server's work.
    */
   @POST("api")
   Call<JsonObject> login(@Body JsonObject body);

   @POST("api")
   Call<JsonObject> getVouchers(@Body JsonObject body);

   @POST("api")
   Call<JsonObject> searchVouchers(@Body JsonObject body);

   @POST("api")
   Call<JsonObject> printVoucher(@Body JsonObject body);

   @POST("api")
   Call<JsonObject> getWilayah(@Body JsonObject body);

   @POST("api")
   Call<JsonObject> checkSessionStatus(@Body JsonObject body);

   @POST("api")
   Call<JsonObject> logout(@Body JsonObject body);

   @POST("api")
   Call<JsonObject> getNotifFlash(@Body JsonObject body);

   @POST("api")
   Call<JsonObject> getRegions(@Body JsonObject body);

   @POST("api")
   Call<JsonObject> getMembers(@Body JsonObject body);

   @POST("api")
   Call<JsonObject> addMember(@Body JsonObject body);

   @POST("api")
   Call<JsonObject> editMember(@Body JsonObject body);

   @POST("api")
   Call<JsonObject> deleteMember(@Body JsonObject body);

   @POST("api")
   Call<JsonObject> addRegion(@Body JsonObject body);

   @POST("api")
   Call<JsonObject> updateRegion(@Body JsonObject body);

   @POST("api")
   Call<JsonObject> deleteRegion(@Body JsonObject body);

   @POST("api")
   Call<JsonObject> getVoucherManager(@Body JsonObject body);

   @POST("api")
   Call<JsonObject> deleteVoucherManager(@Body JsonObject body);

   @POST("api")
   Call<JsonObject> getStock(@Body JsonObject body);

   @POST("api")
   Call<JsonObject> getHistory(@Body JsonObject body);

   @POST("api")
   Call<JsonObject> saveProfile(@Body JsonObject body);

   @POST("api")
   Call<JsonObject> getLoginUsers(@Body JsonObject body);

   @Multipart
   @POST("upload")
   Call<JsonObject> uploadVoucher(@Part("username") RequestBody username, @Part("wilayah") RequestBody wilayah, @Part MultipartBody.Part file);
}
