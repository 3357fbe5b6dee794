/*
 * Reads the init reply's data object once, at construction, into final fields; absent keys fall
 * back to defaults instead of throwing.
 */
package com.torrora.android.sdk.role;

import org.json.JSONObject;

/**
 * The product's config from the SDK server's init reply.
 */
public class SdkConfig {
    private final GameSetting gameSetting;
    private final String afDevKey;

    public SdkConfig(JSONObject data) {
        JSONObject setting = data.optJSONObject("gameSetting");
        // True only when the gameSetting object exists and its isSinglePlayer reads as true; a
        // missing object or key gives false.
        gameSetting = new GameSetting(setting != null && setting.optBoolean("isSinglePlayer"));
        // optString returns an empty string when the key is absent.
        afDevKey = data.optString("afDevKey");
    }

    public GameSetting getGameSetting() {
        return gameSetting;
    }

    public String getAfDevKey() {
        return afDevKey;
    }

    public static class GameSetting {
        private final boolean singlePlayer;

        GameSetting(boolean singlePlayer) {
            this.singlePlayer = singlePlayer;
        }

        public boolean isSinglePlayer() {
            return singlePlayer;
        }
    }
}
