package core;

import app.callbacks.ApiClient;

import retrofit2.Retrofit;

/**
 * The name the voucher screen uses for the app's one Retrofit.
 */
public final class RetrofitClient {
   public static Retrofit getInstance() {
      return ApiClient.getRetrofit();
   }
}
