package app.callbacks;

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
      // Built again only when the setting changed since the last call.
      if (retrofit == null || !retrofit.baseUrl().toString().equals(url)) {
         retrofit = new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create()).build();
      }
      return retrofit;
   }
}
