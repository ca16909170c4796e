/*
 * Backs the FIDO2 history screen. It exposes the history joined with service data straight from
 * the DAO and loads the stored "Others" service entity on a background thread. It also downloads
 * the website service list through the proxy on the network executor, inserting each site into the
 * service-list DAO. Static helpers keep a registration count in default SharedPreferences under a
 * key shared with Fido2RegisteredCountTask.
 */
package com.lorvalia.main.viewmodel;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.google.gson.Gson;
import com.lorvalia.main.AppExecutors;
import com.lorvalia.main.DataRepository;
import com.lorvalia.main.MainApplication;
import com.lorvalia.main.db.entity.Fido2HistoryJoinEntity;
import com.lorvalia.main.db.entity.Fido2ServiceListEntity;
import com.lorvalia.main.model.GTPkcs11Token;
import com.lorvalia.main.model.Globals;
import com.lorvalia.main.proxy.Command;
import com.lorvalia.main.proxy.ProxyHandler;
import com.lorvalia.main.proxy.Response;
import com.lorvalia.main.proxy.Utils;
import com.lorvalia.utility.log.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fido2HistoryViewModel extends AndroidViewModel {
    final String tag = Fido2HistoryViewModel.class.getSimpleName();

    /**
     * Prefixing the key with the class name keeps it apart from other entries in the default
     * shared preferences.
     */
    private static final String registeredCountPrefKey = Fido2HistoryViewModel.class.getName() + "_PREF_FIDO2_REG_COUNT";

    /**
     * Used both as the appId and name of the fallback entity and as the lookup key for the stored
     * one.
     */
    public static final String UNKNOWN_SERVICE_ID = "Others";

    private MainApplication mainApplication;
    /**
     * Package-private so UnknownServiceIconLoader can reach the DAO.
     */
    DataRepository repository;

    private  LiveData<List<Fido2HistoryJoinEntity>> historyList;
    /**
     * Written by UnknownServiceIconLoader on its own thread and stays null until that load
     * finishes.
     */
    Fido2ServiceListEntity unknownServiceEntity;

    public Fido2HistoryViewModel(Application application) {
        super(application);

        mainApplication = (MainApplication) application;
        repository = mainApplication.getRepository();
        // The loader runs on a separate thread, so getUnknownServiceEntity may be called before it
        // has finished.
        loadUnknownServiceEntity();
        historyList = repository.getFido2HistoryDao().loadHistoryWithService();
    }

    static String getRegisteredCountKey() {
        return registeredCountPrefKey;
    }

    private void loadUnknownServiceEntity() {
        UnknownServiceIconLoader loader = new UnknownServiceIconLoader(this);
        loader.start();
    }

    public static void checkFido2RegisteredCountAsync(Application application) {
        Fido2RegisteredCountTask taskInit = new Fido2RegisteredCountTask(application);
        taskInit.start();
    }

    /**
     * A missing key reads as 0, so false is returned until a count or flag has been stored.
     */
    public static boolean isFido2Registered(Context context) {
        int regCount = PreferenceManager.getDefaultSharedPreferences(context).getInt(registeredCountPrefKey, 0);
        return regCount > 0;
    }

    /**
     * Stores 1 or 0, replacing any real count saved by Fido2RegisteredCountTask. Because
     * isFido2Registered only tests for a value above 0, both forms read the same way.
     */
    public static void setFido2Registered(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt(registeredCountPrefKey, enabled ? 1 : 0).apply();
        Logger.log(Logger.LogLevel.Error, "Fido2HistoryViewModel", "setFido2Registered = " + isFido2Registered(context));
    }

    /**
     * The accountInfo argument becomes the task's appId, and the download runs on the networkIO
     * executor rather than the caller's thread.
     */
    public void downloadServiceList(String accountInfo) {
        ServiceListDownloadTask downloadTask = new ServiceListDownloadTask(accountInfo);
        AppExecutors mAppExecutor = new AppExecutors();
        mAppExecutor.networkIO().execute(downloadTask);
    }

    private class ServiceListDownloadTask implements Runnable {
        private String appId;

        public ServiceListDownloadTask(String appId) {
            this.appId = appId;
        }

        @Override
        public void run() {
            try {
                Logger.log(Logger.LogLevel.Debug, tag, "start DownloadServiceListTask ...");
                String userId = Globals.getPreferenceString(mainApplication,"UserId");
                String uid = Settings.Secure.getString(mainApplication.getContentResolver(), Settings.Secure.ANDROID_ID);

                JSONObject jsonBody = new JSONObject();
                jsonBody.put("userId", userId);
                jsonBody.put("uid", uid);
                // When appId is null the field is left out of the request body entirely.
                if (appId != null)
                    jsonBody.put("appId", appId);

                // The raw key bytes are hex-encoded before being given to ProxyHandler.
                byte[] mailSignKey = GTPkcs11Token.getInstance(mainApplication).getMailSignKey();
                ProxyHandler proxyHandler = new ProxyHandler(mainApplication, Utils.byte2Hex(mailSignKey));
                // A respCode of 0 is the only value that proceeds to parsing; anything else is
                // logged and the response is dropped.
                proxyHandler.doPost(Command.LIST_WEBSITE, jsonBody.toString(), (respCode, responseJson) -> {

                    Logger.log(Logger.LogLevel.Debug, tag, "okhttp respCode: " + respCode);

                    if (respCode != 0) {
                        Logger.log(Logger.LogLevel.Error, tag, "RESTful connection error");
                        return;
                    }

                    try {
                        Gson gson = new Gson();
                        // The body is parsed twice: Gson reads status and errorCode, then org.json
                        // reads the websites array.
                        Response response =  gson.fromJson(responseJson, Response.class);

                        if (!response.status) {
                            Logger.log(Logger.LogLevel.Error, tag, "GTServer return error: " + response.errorCode);
                            return;
                        }

                        JSONObject jsonObject = new JSONObject(responseJson);
                        JSONArray webSites = jsonObject.getJSONArray("websites");

                        Logger.log(Logger.LogLevel.Debug, tag, "WebSite = " + webSites.length());

                        // Each site must have appId, name and icon. A missing field throws, and
                        // the catch below ends the loop while earlier inserts are kept. For
                        // example, with 5 sites where the 3rd lacks icon, 2 are inserted.
                        for (int i = 0; i < webSites.length(); i++) {
                            JSONObject siteObject = webSites.getJSONObject(i);
                            Fido2ServiceListEntity fido2ServiceListEntity = new Fido2ServiceListEntity();
                            fido2ServiceListEntity.setAppId(siteObject.getString("appId"));
                            fido2ServiceListEntity.setName(siteObject.getString("name"));
                            fido2ServiceListEntity.setIcon(siteObject.getString("icon"));
                            repository.getFido2ServiceListDao().insert(fido2ServiceListEntity);
                            Logger.log(Logger.LogLevel.Debug, tag, "Insert {appId:" + fido2ServiceListEntity.getAppId()
                                    + ", name:" + fido2ServiceListEntity.getName());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public LiveData<List<Fido2HistoryJoinEntity>> getHistoryList() {
        return historyList;
    }

    /**
     * Returns the loaded entity once the loader has set it. Until then, each call builds a new
     * fallback entity whose icon is an embedded PNG data URI.
     */
    public Fido2ServiceListEntity getUnknownServiceEntity() {
        if (unknownServiceEntity != null)
            return unknownServiceEntity;
        // fallback while the stored entity has not been loaded yet
        Fido2ServiceListEntity entity = new Fido2ServiceListEntity();
        entity.setAppId(UNKNOWN_SERVICE_ID);
        entity.setName(UNKNOWN_SERVICE_ID);
        entity.setIcon("data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAACwAAAAsCAYAAAAehFoBAAAAAXNSR0IArs4c6QAAAo9JREFUWAntl79rFEEUx797d7u5RPxBEmJARU6TKmKTgIhFTCH2NqL4H4gWooUWgggWWojY2aZIZZFCDJJCkSAErjEnJidGA4K/Yzhj9nK77vomRbw7dnbnDbuBwEx1M/fmvc9+9/tmd62QBrbRyG0j1g1UA5z1HTMKG4XbFDCWaBMk9alROHVJ2xIW2ubsaXU1xKtfAT6uhdiRBy4cKKC/g51GeYOl+y4xuxLgSsXDzHLQUoyYcX5/HneHnEzA2cAC79obD/ff+4h7a9pLKj851oHhPem2CRv4dtXHzXmvRVXZpIvkrowVUeqyZCHsdRaw8OnAdB1/GWVGe3J4fiI9U7Oa7s47jwUrruvFzwBvqTFdusqaF8IhhxzvzkFXc5bCPU9dLKu5oeUe9DrAj8b/paO7LNwYtHF2n2hR3lDuiFUfWrACpxlWzF/XQpwrN/BoiZIyRyLwCil6ec7DoWmXmTo+XJwwIq/IzxmxwF/WyW8v63j4wcf3plvKKRAXu05n5OPPnBYGpMDCAidn6pinhslyzNVaHzxJtaTAtxY8LGQMK+AeLPo4M9tQtob0lOibcjOxgUzBIzstlEeLG8eeLEasRyr8lbybhWfjQCq/Q4x/SvZzJHAjyNa3MvBJhQaMBO4vWnB0H0UyGoX1xbXkBowEtgn2VF/kXwpl9UM688kqSakulWz9ypo7x3qlOJsZpRGnSeGrh1nvRptJdX4IC14sJdeTAoui94ZsXB8sRB8lOlSSPeLTamLEwcHOZEtIz+Hm3EtuiGffApTps6j6J0Bah0iO+IZ3050csCG+UFSGErBKoq2KibXEVkFw6hhgjlo6sUZhHdU4e4zCHLV0Yo3COqpx9hiFOWrpxP4D9zHEITUCefAAAAAASUVORK5CYII=");
        return entity;
    }



}
