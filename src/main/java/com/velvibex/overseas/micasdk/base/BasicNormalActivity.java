package com.velvibex.overseas.micasdk.base;

import android.app.Activity;
import android.os.Bundle;

import com.velvibex.overseas.micasdk.custom.tools.LocaleLanguageTool;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;

/**
 * Plain SDK screen without the page template; subclasses set their own content view.
 */
public abstract class BasicNormalActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleLanguageTool.changeLocaleLanguage(this, ConfigsHelper.getInstance().getLanguageCode(this));
    }
}
