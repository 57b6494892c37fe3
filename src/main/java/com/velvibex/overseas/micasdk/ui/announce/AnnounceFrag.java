/*
 * Shows the stored announcement HTML inside a scroll view that is kept in step with a vertical
 * seek bar and a fast-scroll control, along with a "not today" toggle and a confirm button.
 * initViews binds the views, configures the WebView and its client, then loads the announcement
 * from ConfigsHelper and records when it was shown. Tapped http or https links open in an external
 * app, and other links show an error dialog. Confirming can mark the announcement read, then
 * clears fragBackTool and lets InterfaceImpl continue into login or auto-login. onStop and
 * onDestroy release the dialog and the WebView.
 */
package com.velvibex.overseas.micasdk.ui.announce;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.HtmlAdaptU;
import com.velvibex.baselib.utils.LogCatU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.callback.OnceClickListener;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;
import com.velvibex.overseas.micasdk.base.BaseFragment;
import com.velvibex.overseas.micasdk.base.IBaseView;
import com.velvibex.overseas.micasdk.custom.tools.ScrollViewSeekBarFastScrollTool;
import com.velvibex.overseas.micasdk.custom.views.AgreementScrollView;
import com.velvibex.overseas.micasdk.custom.views.FastScrollControllerView;
import com.velvibex.overseas.micasdk.custom.views.seek.OnRangeChangedListener;
import com.velvibex.overseas.micasdk.custom.views.seek.RangeSeekBar;
import com.velvibex.overseas.micasdk.custom.views.seek.VerticalRangeSeekBar;
import com.velvibex.overseas.micasdk.repository.sharedpf.ConfigsHelper;
import com.velvibex.overseas.micasdk.sdk.InterfaceImpl;
import com.velvibex.overseas.micasdk.sdk.InterfaceImplHelper;

import java.nio.charset.StandardCharsets;

public class AnnounceFrag extends BaseFragment implements IBaseView {

    private AgreementScrollView sv_mts_announce;
    private WebView wv_mts_announce_detail;
    private VerticalRangeSeekBar seek_mts_announce;
    private LinearLayout ll_mts_to_click_today_no_notice;
    private ImageView iv_mts_is_today_notice;
    private TextView tv_mts_is_today_notice;
    private Button btn_mts_announce_make_sure;

    /**
     * Flipped by the "today no notice" row and read only when the confirm button is pressed.
     */
    private boolean isCheckTodayNo = false;
    /**
     * Shared between onPageStarted's delayed task and onPageFinished, so the loading dialog
     * appears only if a load lasts past 500 ms; either path sets it to false.
     */
    private boolean isLoadingStillNeed = true;
    private FastScrollControllerView fscv_mts_fast_scroll_for_content;
    /**
     * Kept so that onStop can dismiss the link-error dialog.
     */
    private MsgDialog msgDialog;

    public static AnnounceFrag newInstance(BaseActivity activity) {
        // Reuses a fragment already registered under this class's canonical name if its rootView
        // exists, and otherwise returns a fresh instance.
        AnnounceFrag frag = (AnnounceFrag) activity.getSupportFragmentManager().findFragmentByTag(AnnounceFrag.class.getCanonicalName());
        if (frag != null)
            if (frag.rootView != null)
                return frag;
        return new AnnounceFrag();
    }

    @Override
    protected int layoutRId() {
        return R.layout.mts_announce_frag;
    }

    @Override
    protected void initViews() {
        sv_mts_announce = rootView.findViewById(R.id.sv_mts_announce);
        wv_mts_announce_detail = rootView.findViewById(R.id.wv_mts_announce_detail);
        seek_mts_announce = rootView.findViewById(R.id.seek_mts_announce);
        ll_mts_to_click_today_no_notice = rootView.findViewById(R.id.ll_mts_to_click_today_no_notice);
        iv_mts_is_today_notice = rootView.findViewById(R.id.iv_mts_is_today_notice);
        tv_mts_is_today_notice = rootView.findViewById(R.id.tv_mts_is_today_notice);
        btn_mts_announce_make_sure = rootView.findViewById(R.id.btn_mts_announce_make_sure);
        fscv_mts_fast_scroll_for_content = rootView.findViewById(R.id.fscv_mts_fast_scroll_for_content);

        // The WebView client is set up before setAnnounceDetail calls loadData, so the start and
        // finish callbacks fire for that load.
        initWebView();

        setAnnounceDetail();
    }

    private void initWebView() {
        // A color of 0 is fully transparent ARGB, so the layout behind the WebView shows through.
        wv_mts_announce_detail.setBackgroundColor(0); // 设置背景色
        WebSettings webSettings = wv_mts_announce_detail.getSettings();
        webSettings.setSupportZoom(false); // 不支持缩放
        webSettings.setDefaultTextEncodingName("UTF-8");//设置编码格式
        webSettings.setJavaScriptEnabled(false);//禁用js
        webSettings.setLoadsImagesAutomatically(true); // 支持自动加载图片
        webSettings.setSupportMultipleWindows(false);   // 不支持多窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);// 不允许JS弹窗
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不开启缓存
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//自适应屏幕
        webSettings.setLoadWithOverviewMode(true);

        // Reset here because elsewhere the flag only goes from true to false, so a later page
        // start after the first show or finish never brings the dialog back.
        isLoadingStillNeed = true;
        wv_mts_announce_detail.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                //延迟500毫秒显示loading
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // For example, if onPageFinished runs at 300 ms, the flag is already false at
                    // 500 ms and no dialog appears; if the page is still loading at 500 ms, the
                    // dialog shows and the flag is cleared.
                    if (isLoadingStillNeed) {
                        isLoadingStillNeed = false;
                        // The activity may have gone during the delay, so the dialog is shown only
                        // on a valid activity.
                        if (!ActivityU.isActivityValid(activity))
                            return;
                        activity.getLoadingDialog().show();
                    }
                }, 500);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Cleared even when the activity is gone, so a pending delayed task will not show
                // the dialog.
                isLoadingStillNeed = false;
                if (!ActivityU.isActivityValid(activity))
                    return;
                activity.getLoadingDialog().dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 点击的超链接交给外部浏览器打开
                WebView.HitTestResult result = view.getHitTestResult();
                // Only taps on a link or an image link are intercepted; other loads, including
                // those with no hit result, fall through to the default handling.
                if (result != null) {
                    int type = result.getType();

                    if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        if (!ActivityU.isActivityValid(activity))
                            return true;
                        if (url.contains("https://") || url.contains("http://")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            activity.startActivity(intent);
                        } else
                            msgDialog = InterfaceImplHelper.getInstance().newMsgDialog(activity).show(getString(R.string.mts_announce_href_is_wrong));
                        // Returning true stops the WebView itself from navigating, whether the
                        // link was opened externally or rejected.
                        return true;
                    }
                }

                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    private void setAnnounceDetail() {
        String newAnnounce = ConfigsHelper.getInstance().getAnnounce();
        // An empty or missing announcement loads nothing and leaves the update time unsaved.
        if (!StringU.isNullOrEmpty(newAnnounce)) {
            String data = HtmlAdaptU.adapt(newAnnounce, null);
            LogCatU.d("AnnounceDetail = " + data);

            // The charset is given in the MIME type so non-ASCII text decodes as UTF-8. The data is
            // base64, so a '#' or '%' in the HTML is not read as a URL fragment or escape.
            wv_mts_announce_detail.loadData(Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "text/html;charset=UTF-8", "base64");

            // The update time is saved right after loadData is called, before the page has
            // finished loading.
            ConfigsHelper.getInstance().saveAnnounceUpdateTime(activity);//只要展示就认为其读过了
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void setViewsEvent() {
        sv_mts_announce.setOnCustomScrollChangeListener(new AgreementScrollView.OnCustomScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Each scroll moves the seek bar to match the scroll view's position.
                ScrollViewSeekBarFastScrollTool.scrollSeekBar(sv_mts_announce, seek_mts_announce);
            }
        });

        seek_mts_announce.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                // In the other direction, the seek bar's min value drives the scroll, with
                // isFromUser passed along.
                ScrollViewSeekBarFastScrollTool.seekBarToScrollScrollView(sv_mts_announce, seek_mts_announce, min, isFromUser);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        fscv_mts_fast_scroll_for_content.setOnMoveCallback(new FastScrollControllerView.OnMoveCallback() {
            @Override
            public void offsetY(int distance) {
                // Vertical drags on the fast-scroll control move both the scroll view and the seek
                // bar by the given distance, and horizontal offsets are ignored.
                ScrollViewSeekBarFastScrollTool.fastToScrollSeekAndScrollView(distance, sv_mts_announce, seek_mts_announce);
            }

            @Override
            public void offsetX(int distance) {

            }
        });

        ll_mts_to_click_today_no_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap flips the flag, and the icon and text color below are updated to match.
                isCheckTodayNo = !isCheckTodayNo;

                //选中还是没选中
                iv_mts_is_today_notice.setImageResource(isCheckTodayNo ? R.drawable.mts_ic_check_sel : R.drawable.mts_ic_check_nor);
                //字的变色
                tv_mts_is_today_notice.setTextColor(getResources().getColor(isCheckTodayNo ? R.color.mts_red_highlight : R.color.mts_white_FFF));
            }
        });

        btn_mts_announce_make_sure.setOnClickListener(new OnceClickListener() {
            @Override
            public void onOnceClick(View v) {//自动登录

                //是否今日内不再显示公告
                if (isCheckTodayNo)
                    ConfigsHelper.getInstance().setAnnounceRead(activity);
                // The back tool is cleared before InterfaceImpl chooses between login and
                // auto-login.
                activity.fragBackTool.clear();//页面重置

                InterfaceImpl.getInstance().startLoginOrAutoLogin(activity);
            }
        });
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, View rootView) {

    }

    @Override
    public void onStop() {
        super.onStop();

        // Dismissing here keeps the error dialog from outliving the visible page.
        if (msgDialog != null && msgDialog.isShowing())
            msgDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        // The WebView is stopped and destroyed before super.onDestroy, and the field is set to
        // null so a repeated call skips this block.
        if (wv_mts_announce_detail != null) {
            wv_mts_announce_detail.stopLoading();
            wv_mts_announce_detail.destroy();
            wv_mts_announce_detail = null;
        }
        super.onDestroy();
    }
}
