/*
 * Persists the user's app language as an index in default SharedPreferences and applies it to
 * resource configurations. Indexes 0 to 7 select English, German, Traditional Chinese, Simplified
 * Chinese, Japanese, French, Italian and Polish, and -1 means nothing saved. initLanguage and
 * setLanguage update configurations in place. AttachLanguage is meant for attachBaseContext: from
 * API 24 it returns a new configured context. If no choice is saved, the index is derived from the
 * current resource locale.
 */
package com.melvinix.vitos.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import com.melvinix.vitos.VitApplication;

import java.util.Locale;

public class ToolLanguage {

    private final static String KEY_LANGUAGE_CHECK = "VIT_LANGUAGE_CHECK";
    public final static String LANGUAGE_CHANGE_ACTION = "vitos_language_change_action";
    public final static String LANGUAGE_CHANGE_CODE = "vitos_language_change_code";

    public static int getLanguageCheck(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns -1 when no choice has been saved.
        return sp.getInt(KEY_LANGUAGE_CHECK, -1);
    }

    /**
     * Applies the language to both contexts first, then stores the index.
     */
    public static void saveLanguageCheckAndSet(Context context, int check) {
        setLanguage(context, check);
        saveLanguageCheck(context, check);
    }

    public static void saveLanguageCheck(Context context, int check) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putInt(KEY_LANGUAGE_CHECK, check).apply();
    }

    /**
     * Applies the index to the given context and to the application context, so resources loaded
     * through either show the same language.
     */
    @SuppressWarnings("deprecation")
    public static void setLanguage(Context context, int check) {
        // 设置当前context的语言环境
        setLanguage2(context, check, false);
        // 设置VitApplication的语言环境
        setLanguage2(VitApplication.getAppContext(), check, false);
    }

    @SuppressWarnings("deprecation")
    private static Context setLanguage2(Context context, int check, boolean isAttachBaseContext) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // 按选项设置语言
        switch (check) {
            case 0:
                configuration.setLocale(Locale.ENGLISH);//英文
                break;
            case 1:
                configuration.setLocale(Locale.GERMAN);//德语
                break;
            case 2:
                configuration.setLocale(Locale.TRADITIONAL_CHINESE);//中文繁体
                break;
            case 3:
                configuration.setLocale(Locale.SIMPLIFIED_CHINESE);//中文简体
                break;
            case 4:
                configuration.setLocale(Locale.JAPANESE);//日语
                break;
            case 5:
                configuration.setLocale(Locale.FRENCH);//法语
                break;
            case 6:
                configuration.setLocale(Locale.ITALIAN);//意大利
                break;
            case 7:
                // Locale has no Polish constant, so the locale is built from the language code
                // "pl".
                configuration.setLocale(new Locale(new Locale("pl").getLanguage()));//波兰
                break;
            default://跟随系统
                // Any index outside 0 to 7, including -1, uses the JVM default locale.
                configuration.setLocale(Locale.getDefault());
                break;
        }
        // Forces a font scale of 1, so the system font-size setting does not apply to these
        // resources.
        configuration.fontScale = 1;
        if (isAttachBaseContext) {
            return context.createConfigurationContext(configuration);
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    /**
     * A saved choice wins. Otherwise the current locale is mapped and, if it is recognised, saved
     * and applied. An unrecognised locale saves nothing, so the next call detects it again.
     */
    public static void initLanguage(Context context) {
        int check = getLanguageCheck(context);
        //默认是跟随系统
        if (-1 != check) {
            setLanguage(context, check);
            return;
        }
        int languageDefaultCheck = getLocaleDefault(context);
        if (-1 != languageDefaultCheck) {
            saveLanguageCheckAndSet(context, languageDefaultCheck);
        }
    }

    public static Context AttachLanguage(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int check = getLanguageCheck(context);
            if (-1 == check) {
                // Stores the detected index, which may be -1 and so leaves the choice effectively
                // unset. The context is returned unmodified.
                saveLanguageCheck(context, getLocaleDefault(context));
                return context;
            }
            return setLanguage2(context, check, true);
        } else {
            initLanguage(context);
            return context;
        }
    }

    private static int getLocaleDefault(Context context) {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the configuration holds a locale list, and only its first entry is used.
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        String language = locale.getLanguage();
        if ("en".equalsIgnoreCase(language)) {
            // 英语
            return 0;
        } else if ("de".equalsIgnoreCase(language)) {
            // 德语
            return 1;
        } else if ("zh".equalsIgnoreCase(language)) {
            // 中文
            String country = locale.getCountry();
            // Chinese for Taiwan, Hong Kong or Macau maps to Traditional (2); any other Chinese,
            // including no country, maps to Simplified (3).
            if ("TW".equalsIgnoreCase(country) || "HK".equalsIgnoreCase(country) || "MO".equalsIgnoreCase(country)) {
                //繁体
                return 2;
            }
            return 3;
        } else if ("ja".equalsIgnoreCase(language)) {
            // 日语
            return 4;
        } else if ("fr".equalsIgnoreCase(language)) {
            // 法语
            return 5;
        } else if ("it".equalsIgnoreCase(language)) {
            // 意大利语
            return 6;
        } else if ("pl".equalsIgnoreCase(language)) {
            // 波兰语
            return 7;
        }
        // Languages outside the eight supported ones give -1.
        return -1;
    }
}
