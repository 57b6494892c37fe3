/*
 * Base of SDK page activities: onCreate registers the instance in a static set, applies the stored
 * SDK language, runs initLayout, creates fragBackTool and then runs initViews, so initViews can
 * already use the page stack. The loading and message dialogs are each built on first use and
 * reused. finishAllOpen finishes every registered activity, and onDestroy unregisters it.
 */
package com.velvibex.overseas.micasdk.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.velvibex.baselib.view.notify.LoadingDialog;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.custom.tools.LocaleLanguageTool;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Host of SDK pages. onCreate applies the SDK language, then calls initLayout(), creates
 * fragBackTool, then calls initViews().
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Keys are held weakly, so the set never keeps an activity alive; onDestroy still removes each
     * one explicitly.
     */
    private static final Set<BaseActivity> OPEN_ACTS = Collections.newSetFromMap(new WeakHashMap<>());

    public FragBackTool fragBackTool;
    private LoadingDialog loadingDialog;
    private MsgDialog msgDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OPEN_ACTS.add(this);
        // Applied before initLayout so the inflated layout already uses the SDK language.
        LocaleLanguageTool.changeLocaleLanguage(this, ConfigsHelper.getInstance().getLanguageCode(this));
        initLayout();
        fragBackTool = new FragBackTool(this);
        initViews();
    }

    public abstract void initLayout();

    public abstract void initViews();

    public LoadingDialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, getString(R.string.mts_need_check_net_setting));
        }
        return loadingDialog;
    }

    public MsgDialog getMsgDialog() {
        if (msgDialog == null) {
            msgDialog = new MsgDialog(this);
        }
        return msgDialog;
    }

    public void finishActNormal() {
        finish();
    }

    public void finishActByUser() {
        finish();
    }

    /**
     * Finishes every SDK page activity still open (used by logout).
     */
    public static void finishAllOpen() {
        // Loops over a copy, so the set may change while activities finish without breaking the
        // iteration.
        for (BaseActivity act : new ArrayList<>(OPEN_ACTS)) {
            act.finish();
        }
    }

    @Override
    protected void onDestroy() {
        OPEN_ACTS.remove(this);
        super.onDestroy();
    }
}
