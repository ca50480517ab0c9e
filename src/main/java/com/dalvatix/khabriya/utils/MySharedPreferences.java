package com.dalvatix.khabriya.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvatix.khabriya.models.LoginResponse;
import com.dalvatix.khabriya.models.preference.ModelHomeTabs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The signed-in user's session (token, profile), the location, and the app config lists.
 * Written in Java because callers use both the property and the getter form (profileToken and
 * getProfileToken(), profileData and getProfileData()). One instance per application: the
 * application context is kept, so getInstance() works after a first getInstance(context).
 */
public class MySharedPreferences {

    private static final String PREFS_NAME = "khabriya_session";
    private static final Type STRING_LIST = new TypeToken<ArrayList<String>>() {}.getType();
    private static final Type TAB_LIST = new TypeToken<ArrayList<ModelHomeTabs>>() {}.getType();

    public enum Key {
        PROFILE_TOKEN,
        PROFILE_DATA,
        LAT,
        LONG,
        CITY,
        LANGUAGES,
        CATEGORIES,
        LANGUAGE_SELECT,
        /** "yes" once the location screen has been passed. */
        LOCATIONALLOW,
        /** JSON array of the chosen news categories: [{"title": …, "category_id": …}, …]. */
        CATEGORIES_CHOSEN
    }

    private static MySharedPreferences instance;

    private final Context appContext;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    private MySharedPreferences(Context appContext) {
        this.appContext = appContext;
        this.prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** A null context returns the existing instance; a new application gets a new instance. */
    public static synchronized MySharedPreferences getInstance(Context context) {
        if (context == null) {
            return getInstance();
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app) {
            instance = new MySharedPreferences(app);
        }
        return instance;
    }

    public static synchronized MySharedPreferences getInstance() {
        if (instance == null) {
            throw new IllegalStateException("MySharedPreferences.getInstance(context) was never called");
        }
        return instance;
    }

    public String getString(Key key) {
        return prefs.getString(key.name(), null);
    }

    public void put(Key key, String value) {
        prefs.edit().putString(key.name(), value).apply();
    }

    /** "Bearer <token>" when signed in, "" when not. */
    public String getProfileToken() {
        String token = getString(Key.PROFILE_TOKEN);
        return token == null ? "" : token;
    }

    public void saveProfileToken(String token) {
        put(Key.PROFILE_TOKEN, token);
    }

    /** The stored profile, or an empty one (data == null) when none is stored. */
    public LoginResponse getProfileData() {
        String json = getString(Key.PROFILE_DATA);
        LoginResponse profile = json == null ? null : gson.fromJson(json, LoginResponse.class);
        return profile == null ? new LoginResponse() : profile;
    }

    public void saveProfileData(LoginResponse profile) {
        put(Key.PROFILE_DATA, gson.toJson(profile));
    }

    public String getLat() {
        return getString(Key.LAT);
    }

    public void saveLat(String lat) {
        put(Key.LAT, lat);
    }

    public String getLong() {
        return getString(Key.LONG);
    }

    public void saveLong(String lng) {
        put(Key.LONG, lng);
    }

    public String getCity() {
        return getString(Key.CITY);
    }

    public void saveCity(String city) {
        put(Key.CITY, city);
    }

    /** The languages of the app config; empty until the config has been stored. */
    public ArrayList<String> getLanguage() {
        return readList(Key.LANGUAGES);
    }

    public void saveLanguage(ArrayList<String> languages) {
        put(Key.LANGUAGES, gson.toJson(languages == null ? new ArrayList<String>() : languages));
    }

    /** The video categories of the app config; empty until the config has been stored. */
    public ArrayList<String> getCategory() {
        return readList(Key.CATEGORIES);
    }

    public void saveCategory(ArrayList<String> categories) {
        put(Key.CATEGORIES, gson.toJson(categories == null ? new ArrayList<String>() : categories));
    }

    /** The language the user picked on the profile, or null. */
    public String getLanguageSelect() {
        return getString(Key.LANGUAGE_SELECT);
    }

    public void saveLanguageSelect(String language) {
        put(Key.LANGUAGE_SELECT, language);
    }

    /** The chosen news categories (CATEGORIES_CHOSEN), one tab each; empty when none is chosen. */
    public ArrayList<ModelHomeTabs> getChosenCategories() {
        String json = getString(Key.CATEGORIES_CHOSEN);
        ArrayList<ModelHomeTabs> tabs = json == null || json.trim().isEmpty() ? null : gson.fromJson(json, TAB_LIST);
        return tabs == null ? new ArrayList<>() : tabs;
    }

    /** Forgets everything stored here (logout). */
    public void clear() {
        prefs.edit().clear().apply();
    }

    private ArrayList<String> readList(Key key) {
        String json = getString(key);
        ArrayList<String> list = json == null ? null : gson.fromJson(json, STRING_LIST);
        return list == null ? new ArrayList<>() : list;
    }
}
