package com.dalvatix.khabriya.network;

import android.os.Handler;
import android.os.Looper;

import com.dalvatix.khabriya.utils.MySharedPreferences;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The API clients and the server values from the app config. Written in Java because callers use
 * both the field and the getter form (instance_VERSION and getInstance_VERSION(), REASON and
 * getREASON(), ...). Every client talks to EnvironmentConfig's base URL under its own prefix:
 * instance news/, instanceStats stats/, instance_VERSION api/, instance_payment payment/,
 * instanceTV tv/. They are built when this class loads and rebuilt when the environment changes.
 */
public class RetrofitClient {

    /** Version path segment of the video API; replaced by the config's version. */
    public static String VIDEOS_CURRENT_API_VERSION = "v1";

    /** Base of video files and media, ending with "/"; replaced by the config's URLs. */
    public static String VIDEOS_PLAYING_URL = EnvironmentConfig.getBaseUrl() + "media/";
    public static String MEDIA_URL = EnvironmentConfig.getBaseUrl() + "media/";

    /** Report reasons from the config. */
    public static ArrayList<String> REASON = new ArrayList<>();

    /** Video categories; the config's categories are kept in MySharedPreferences instead. */
    public static ArrayList<String> CATEGORY = new ArrayList<>();

    /** The signed-in user's token, used when MySharedPreferences is not set up yet. */
    public static String API_TOKEN_HEADER = "";

    public static ApiInterface instance;
    public static ApiInterface instanceStats;
    public static ApiInterface instance_VERSION;
    public static ApiInterface instance_payment;
    public static ApiInterface instanceTV;

    private static String builtOn;

    static {
        rebuild();
    }

    /** Builds the clients on the current base URL, unless they already use it. */
    public static synchronized void rebuild() {
        String base = EnvironmentConfig.getBaseUrl();
        if (base.equals(builtOn)) {
            return;
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    String token = currentToken();
                    if (request.header("Authorization") == null && !token.isEmpty()) {
                        request = request.newBuilder().header("Authorization", token).build();
                    }
                    return chain.proceed(request);
                })
                .build();
        instance = create(base + "news/", client);
        instanceStats = create(base + "stats/", client);
        instance_VERSION = create(base + "api/", client);
        instance_payment = create(base + "payment/", client);
        instanceTV = create(base + "tv/", client);
        builtOn = base;
    }

    /** The stored profile token ("Bearer …"), "" when signed out. */
    private static String currentToken() {
        String token;
        try {
            token = MySharedPreferences.getInstance().getProfileToken();
        } catch (IllegalStateException notSetUp) {
            token = API_TOKEN_HEADER;
        }
        return token == null ? "" : token;
    }

    /** Callbacks run on the main thread, whichever VM runs the app. */
    private static ApiInterface create(String baseUrl, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiInterface.class);
    }

    public static ApiInterface getInstance() {
        return instance;
    }

    public static ApiInterface getInstanceStats() {
        return instanceStats;
    }

    public static ApiInterface getInstance_VERSION() {
        return instance_VERSION;
    }

    public static ApiInterface getInstance_payment() {
        return instance_payment;
    }

    public static ApiInterface getInstanceTV() {
        return instanceTV;
    }

    public static ArrayList<String> getREASON() {
        return REASON;
    }
}
