/*
 * Gathers the app's shared constants: ad unit IDs, the language choices offered to the user,
 * preference keys, intent extra keys, call type codes and theme paths.
 */
package dorritra.callscreen.utils;

import java.util.LinkedHashMap;

public class Constant {
    public interface AdsID {

        String ADMOB_FULL_START = "YOUR_ADMOB_FULL_START_UNIT_ID";
        String ADMOB_FULL = "YOUR_ADMOB_FULL_UNIT_ID";
        String ADMOB_NATIVE = "YOUR_ADMOB_NATIVE_UNIT_ID";
        String ADMOB_NATIVE_ASSIT = "YOUR_ADMOB_NATIVE_ASSIST_UNIT_ID";

        String FAN_FULL_START = "YOUR_FAN_FULL_START_PLACEMENT_ID";
        String FAN_FULL = "YOUR_FAN_FULL_PLACEMENT_ID";
        String FAN_NATIVE = "YOUR_FAN_NATIVE_PLACEMENT_ID";
        String FAN_NATIVE_ASSIT = "YOUR_FAN_NATIVE_ASSIST_PLACEMENT_ID";
    }

    /**
     * A LinkedHashMap keeps insertion order, so iterating it lists the languages in the order
     * written here, starting with the Auto entry. Keys are locale codes, and the two Chinese
     * entries carry a region suffix.
     */
    public static LinkedHashMap<String, String> mapLanguage = new LinkedHashMap<String, String>() {
        {
            put("", "Auto");
            put("af", "Afrikaans");
            put("de", "Deutsch");
            put("en", "English");
            put("es", "Español (España)");
            put("fr", "Français");
            put("hi", "हिन्दी");
            put("id", "Bahasa Indonesia");
            put("it", "Italiano");
            put("ja", "日本語");
            put("ko", "한국어");
            put("ms", "Bahasa Melayu");
            put("pt", "Português");
            put("ru", "Pусский");
            put("th", "ไทย");
            put("tr", "Türkçe");
            put("vi", "Tiếng Việt");
            put("zh_CN", "中文(简体)");
            put("zh_TW", "中文 (繁體)");
        }
    };

    /**
     * Keys for values stored through DataUtils; KEY_VIDEO_PATH is the one read by getThemePath.
     */
    public interface DataKey {
        String KEY_IS_RATED = "is_rate";
        String KEY_VIDEO_PATH = "video_path";
        String KEY_IS_CALL_ASSIST = "is_call_assist";
        String KEY_IS_CALL_SCREEN = "is_call_screen";
        String KEY_IS_FLASH_ALERTS = "is_flash_alerts";
        String KEY_LANGUAGE = "language_key";

    }
    public interface EXTRA_KEY {
        String CALL_TIME = "call_time";
        String NUMBER = "number";
        String CALL_TYPE = "call_type";
        String CALL_START = "call_start";

    }

    /**
     * Integer codes 1, 2 and 3 for incoming, outgoing and missed calls.
     */
    public interface CALL_TYPE {
        int CALL_IN = 1;
        int CALL_OUT = 2;
        int CALL_MISS = 3;

    }

    /**
     * Returned by DataUtils.getThemePath when no video path has been saved.
     */
    public static final String DEFAULT_THEME_PATH = "default_theme";
    public static final String FOLDER_PATH = "/ColorScreen";
}
