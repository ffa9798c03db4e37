/*
 * Fetches four kinds of game SDK configuration inside tasks handed to native_.do__3 and stores the
 * results in GameDataHolder, also writing the JSON to a file in a directory from char_.do__3. Game
 * info and classify tabs are requested with app_id, ver and uid and parsed into typed responses.
 * They replace the held data only when the remote object serialises to different JSON than the
 * local one, and then announce the change by a local broadcast. Ad config and the quit
 * recommendation list come from a URL chosen by isInternal and are applied whenever the body is
 * non-empty, with no broadcast. Each task logs and swallows its own exceptions.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cmcm.cmgame.gamedata.bean.CmGameAdConfig;
import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabsInfo;
import com.cmcm.cmgame.gamedata.bean.CmGameSdkInfo;
import com.cmcm.cmgame.gamedata.bean.CmQuitRecommendInfo;
import com.cmcm.cmgame.utils.char_;
import com.cmcm.cmgame.utils.final_;
import com.cmcm.cmgame.utils.finally_;
import com.cmcm.cmgame.utils.native_;
import com.cmcm.cmgame.utils.switch_;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameDataLoader {
    /**
     * Built once when the class loads. If the prefix makes a URL that starts with neither http:
     * nor https:, the matching fetch method logs and returns without scheduling anything.
     */
    private static final String GAME_INFO_URL = final_.byte__3() + "/xyx_sdk/config/get_game_info";
    private static final String CLASSIFY_TABS_URL = final_.byte__3() + "/xyx_sdk/config/get_classify_tabs";
    private static final String TAG = "gamesdk_GameData";

    /**
     * Decides whether anything changed by comparing the Gson serialisations of local and remote
     * data, not by equals.
     */
    public static void fetchGameInfo() {
        if (TextUtils.isEmpty(GAME_INFO_URL) ||
                (!GAME_INFO_URL.startsWith("http:") && !GAME_INFO_URL.startsWith("https:"))) {
            Log.i(TAG, "getGameData error and url: " + GAME_INFO_URL);
            return;
        }
        // This method only builds the task and hands it over; the request, storage and broadcast
        // all happen inside run.
        native_.do__3(new native_.do_() {
            @Override
            public void run() {
                try {
                    // ver is always sent as 0, and uid as the decimal string of the long returned
                    // by final_.new__2.
                    Map<String, Object> params = new HashMap<>(3);
                    params.put("app_id", final_.try__2());
                    params.put("ver", 0);
                    params.put("uid", Long.toString(final_.new__2()));
                    GameInfoResponse resp = switch_.do__6(GAME_INFO_URL, params, GameInfoResponse.class);
                    if (resp != null) {
                        if (resp.isSuccess()) {
                            CmGameSdkInfo localInfo = GameDataHolder.getGameInfo();
                            CmGameSdkInfo remoteInfo = resp.getData();
                            String localInfoStr = new Gson().toJson(localInfo);
                            String remoteInfoStr = new Gson().toJson(remoteInfo);
                            // TextUtils.equals treats equal strings as a match. If both sides are
                            // null, each serialises to "null" and nothing changes; if only the
                            // local side is null, the data counts as different.
                            if (!TextUtils.equals(localInfoStr, remoteInfoStr)) {
                                Log.i(TAG,
                                        "getGameData success and net data is not equal to local data");
                                // The flag is set before the object is stored and serialised, so
                                // both the holder and the file write see it marked as remote.
                                remoteInfo.setFromRemote(true);
                                GameDataHolder.setGameInfo(remoteInfo);
                                // When no directory is returned, the file write is skipped, but
                                // the holder is already updated and the broadcast still goes out.
                                File f = char_.do__3(final_.do__4());
                                if (f != null) {
                                    char_.do__4(finally_.do__3(f.getPath()) + "cmgamenetinfo.json",
                                            new Gson().toJson(remoteInfo));
                                }
                                // action_game_info_update is sent only in this branch; an
                                // unchanged result broadcasts nothing.
                                LocalBroadcastManager.getInstance(final_.do__4()).sendBroadcast(
                                        new Intent("action_game_info_update"));
                            }
                            else {
                                Log.i(TAG,
                                        "getGameData success and net data is equal to local data");
                            }
                        }
                        else {
                            // A non-success response only logs its ret value; no retry follows.
                            Log.e(TAG, "Request " + GAME_INFO_URL + " error and ret:"
                                    + resp.getResult().getRet());
                        }
                    }
                    else {
                        Log.e(TAG, "Request " + GAME_INFO_URL + " error");
                    }
                }
                catch (Exception e) {
                    // An exception anywhere in the request, parsing or write ends the task. Held
                    // data stays unchanged if the exception came before setGameInfo.
                    Log.e(TAG, "GetGameData error", e);
                }
            }

            @Override
            public String do__3() {
                return "getGameData";
            }
        });
    }

    /**
     * Follows the same flow as fetchGameInfo for classify tabs, with its own URL, holder slot,
     * file name and broadcast action.
     */
    public static void fetchClassifyTabs() {
        if (TextUtils.isEmpty(CLASSIFY_TABS_URL) ||
                (!CLASSIFY_TABS_URL.startsWith("http:") && !CLASSIFY_TABS_URL.startsWith("https:"))) {
            Log.i(TAG, "getGameClassifyData error and url: " + CLASSIFY_TABS_URL);
            return;
        }
        native_.do__3(new native_.do_() {
            @Override
            public void run() {
                try {
                    Map<String, Object> params = new HashMap<>(3);
                    params.put("app_id", final_.try__2());
                    params.put("ver", 0);
                    params.put("uid", Long.toString(final_.new__2()));
                    ClassifyTabsResponse resp =
                            switch_.do__6(CLASSIFY_TABS_URL, params, ClassifyTabsResponse.class);
                    if (resp != null) {
                        if (resp.isSuccess()) {
                            CmGameClassifyTabsInfo localInfo = GameDataHolder.getClassifyTabsInfo();
                            CmGameClassifyTabsInfo remoteInfo = resp.getData();
                            String localInfoStr = new Gson().toJson(localInfo);
                            String remoteInfoStr = new Gson().toJson(remoteInfo);
                            if (!TextUtils.equals(localInfoStr, remoteInfoStr)) {
                                Log.i(TAG,
                                        "getGameClassifyData success and net data is not equal "
                                                + "to local data");
                                remoteInfo.setFromRemote(true);
                                GameDataHolder.setClassifyTabsInfo(remoteInfo);
                                File f = char_.do__3(final_.do__4());
                                if (f != null) {
                                    char_.do__4(finally_.do__3(f.getPath())
                                                    + "cmgamenet_classify_info.json",
                                            new Gson().toJson(remoteInfo));
                                }
                                LocalBroadcastManager.getInstance(final_.do__4()).sendBroadcast(
                                        new Intent("action_game_classify_tabs_info_update"));
                            }
                            else {
                                Log.i(TAG,
                                        "getGameClassifyData success and net data is equal to "
                                                + "local data");
                            }
                        }
                        else {
                            Log.e(TAG, "Request " + CLASSIFY_TABS_URL + " error and ret:"
                                    + resp.getResult().getRet());
                        }
                    }
                    else {
                        Log.e(TAG, "Request " + CLASSIFY_TABS_URL + " error");
                    }
                }
                catch (Exception e) {
                    Log.e(TAG, "GetGameClassifyData error", e);
                }
            }

            @Override
            public String do__3() {
                return "getGameClassifyData";
            }
        });
    }

    ///////////////////////// CmGameAdConfig //////////////////////////////////////////////////
    public static void fetchAdConfig(String appId, boolean isInternal) {
        // isInternal picks the shared default path; otherwise appId is placed as a path segment,
        // so a null appId becomes the literal text null.
        String url;
        if (isInternal) {
            url =
                    "https://sdk-config.example/gamesdk/default/cmgamesdk_ad_config.json";
        }
        else {
            url =
                    "https://sdk-config.example/gamesdk/" + appId
                            + "/cmgamesdk_ad_config.json";
        }
        native_.do__3(new native_.do_() {
            @Override
            public void run() {
                try {
                    // Both extra arguments are null here, and the response body is used exactly as
                    // returned.
                    String strGameInfo = switch_.do__3(url, null, null);
                    Log.i(TAG, "getGameAdConfigData got response:" + strGameInfo.length());
                    if (!TextUtils.isEmpty(strGameInfo)) {
                        // There is no comparison with local data: every non-empty body replaces
                        // the held config, and no broadcast is sent.
                        CmGameAdConfig adConfig =
                                new Gson().fromJson(strGameInfo, CmGameAdConfig.class);
                        adConfig.setFromRemote(true);
                        GameDataHolder.setAdConfig(adConfig);
                        File f = char_.do__3(final_.do__4());
                        if (f != null) {
                            // The raw response text is saved, not a re-serialisation of adConfig.
                            char_.do__4(finally_.do__3(f.getPath()) + "cmgamenet_ad_config.json",
                                    strGameInfo);
                        }
                    }
                }
                catch (Exception e) {
                    Log.e(TAG, "GetGameAdConfigData error", e);
                }
            }

            @Override
            public String do__3() {
                return "getGameAdConfigData";
            }
        });
    }

    /**
     * Fetches the quit recommendation list for appId, or the default list when isInternal is true,
     * and stores it inside a new CmQuitRecommendInfo.
     */
    public static void fetchQuitRecommendInfo(String appId, boolean isInternal) {
        String url;
        if (isInternal) {
            url =
                    "https://sdk-config.example/gamesdk/default"
                            + "/cmgamesdk_quit_recommend_info.json";
        }
        else {
            url =
                    "https://sdk-config.example/gamesdk/" + appId
                            + "/cmgamesdk_quit_recommend_info.json";
        }
        native_.do__3(new native_.do_() {
            @Override
            public void run() {
                try {
                    String strGameInfo = switch_.do__3(url, null, null);
                    Log.i(TAG,
                            "getQuitRecommendInfoData got response:" + strGameInfo.length());
                    if (!TextUtils.isEmpty(strGameInfo)) {
                        // The body is a bare JSON array of items, so a TypeToken supplies the
                        // generic list type that Gson needs for the elements.
                        List<CmQuitRecommendInfo.QuitRecommendItemBean> recommendItemBeans =
                                new Gson().fromJson(strGameInfo,
                                        new TypeToken<List<CmQuitRecommendInfo.QuitRecommendItemBean>>() {
                                        }.getType());
                        // A fresh wrapper is built on each fetch, so fields of a previously held
                        // CmQuitRecommendInfo are not carried over.
                        CmQuitRecommendInfo recommendInfo = new CmQuitRecommendInfo();
                        recommendInfo.setFromRemote(true);
                        recommendInfo.setQuitGameList(recommendItemBeans);
                        GameDataHolder.setQuitRecommendInfo(recommendInfo);
                        File f = char_.do__3(final_.do__4());
                        if (f != null) {
                            char_.do__4(finally_.do__3(f.getPath())
                                    + "cmgamenet_quit_recommend_info.json", strGameInfo);
                        }
                    }
                }
                catch (Exception e) {
                    Log.e(TAG, "GetQuitRecommendInfoData error", e);
                }
            }

            @Override
            public String do__3() {
                return "getQuitRecommendInfoData";
            }
        });
    }
}
