package app.callbacks;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit of the app. Its base address is the system property "waspoint.api.url", by
 * default the server stand-in on this machine's loopback.
 */
public final class ApiClient {
   public static final String DEFAULT_URL = "http://localhost:8080/";
   private static Retrofit retrofit;

   public static synchronized Retrofit getRetrofit() {
      String url = System.getProperty("waspoint.api.url", DEFAULT_URL);
      // Built again only when the setting changed since the last call. Replies are handed to the
      // main thread, as Retrofit does on a device, also where the JVM does not report Android.
      if (retrofit == null || !retrofit.baseUrl().toString().equals(url)) {
         Handler main = new Handler(Looper.getMainLooper());
         retrofit = new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create()).callbackExecutor(main::post).build();
      }
      return retrofit;
   }
}
