/*
 * Three buttons share one click listener. The listener tells them apart by comparing the clicked
 * view, forwards the matching choice to the IOnAppReviewChoice held by InterfaceImpl, and then
 * finishes the activity. newInstance reuses a fragment already registered under its canonical
 * class name, but only while that fragment still has its root view.
 */
package com.velvibex.overseas.micasdk.ui.appreview;

import android.view.View;
import android.widget.Button;

import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseFragment;
import com.velvibex.overseas.micasdk.base.IBaseView;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;

/**
 * 应用评价: close, go to the review, or customer service. The choice goes back through
 * InterfaceImpl's IOnAppReviewChoice, and the page closes.
 */
public class AppReviewFrag extends BaseFragment implements IBaseView {

    private Button btn_mts_review_go;
    private Button btn_mts_review_cs;
    private Button btn_mts_review_close;

    public static AppReviewFrag newInstance(BaseActivity activity) {
        AppReviewFrag frag = (AppReviewFrag) activity.getSupportFragmentManager().findFragmentByTag(AppReviewFrag.class.getCanonicalName());
        if (frag == null || frag.rootView == null)
            frag = new AppReviewFrag();
        return frag;
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_app_review_frag;
    }

    @Override
    protected void initViews() {
        btn_mts_review_go = rootView.findViewById(R.id.btn_mts_review_go);
        btn_mts_review_cs = rootView.findViewById(R.id.btn_mts_review_cs);
        btn_mts_review_close = rootView.findViewById(R.id.btn_mts_review_close);
    }

    @Override
    protected void setViewsEvent() {
        OnceClickListener onChoice = new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {
                // The choice handler is read from InterfaceImpl at click time, not when the page
                // opens, so it is whatever InterfaceImpl holds at that moment.
                IOnAppReviewChoice choice = InterfaceImpl.getInstance().getmOnAppReviewChoice();
                // Identity comparison against the fields, so the fields must be filled by
                // initViews before any click can arrive.
                if (v == btn_mts_review_go)
                    choice.onToGoogleReviewApi();
                else if (v == btn_mts_review_cs)
                    choice.onChoiceCustomServer();
                else
                    choice.onClose();
                // Runs after every choice, close included, so each path reports exactly one choice
                // and then ends the page.
                activity.finishActNormal();
            }
        };
        btn_mts_review_go.setOnClickListener(onChoice);
        btn_mts_review_cs.setOnClickListener(onChoice);
        btn_mts_review_close.setOnClickListener(onChoice);
    }

    @Override
    protected void loadData() {

    }
}
