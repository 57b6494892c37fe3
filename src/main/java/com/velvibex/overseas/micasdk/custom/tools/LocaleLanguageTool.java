package com.velvibex.overseas.micasdk.custom.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.OrientationEventListener;

import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Applies the SDK language code (e.g. "en", "ja", "zh-TW") to a context's resources.
 */
public class LocaleLanguageTool {

    public static void changeLocaleLanguage(Context context, String languageCode) {
        if (context == null || StringU.isNullOrEmpty(languageCode)) {
            return;
        }
        Locale locale = Locale.forLanguageTag(languageCode.replace('_', '-'));
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        LogU.d("changeLocaleLanguage " + languageCode);
    }

    /**
     * The device's own language (not the SDK's), as a code changeLocaleLanguage accepts:
     * the language, with the region for Chinese ("zh-TW").
     */
    public static String getAppSystemLocaleLanguageCodeAdapted(Context context) {
        Locale locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        if (locale == null) {
            return "";
        }
        if ("zh".equals(locale.getLanguage()) && StringU.isNotNullOrEmpty(locale.getCountry())) {
            return "zh-" + locale.getCountry();
        }
        return locale.getLanguage();
    }

    /**
     * Re-applies the stored SDK language each time the device turns to another side, since a
     * rotation can reset resources to the system locale.
     */
    public static class MyOrientationDetectorForResetLanguage extends OrientationEventListener {

        private final WeakReference<Activity> wrActivity;
        private int lastQuadrant = -1;

        public MyOrientationDetectorForResetLanguage(Activity activity) {
            super(activity);
            wrActivity = new WeakReference<>(activity);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            Activity activity = wrActivity.get();
            if (activity == null || orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            int quadrant = ((orientation + 45) / 90) % 4;
            if (quadrant == lastQuadrant) {
                return;
            }
            lastQuadrant = quadrant;
            changeLocaleLanguage(activity, ConfigsHelper.getInstance().getLanguageCode(activity));
        }
    }
}
