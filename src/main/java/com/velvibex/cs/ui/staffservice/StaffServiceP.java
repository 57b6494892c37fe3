/*
 * Runs a customer-service chat screen for a view implementing IStaffServiceView. It pages message
 * history, sends typed messages, uploads an image and then sends its remote path as an image
 * message, submits a star score and closes a problem. Most requests go through ApiClient with the
 * problem id read from SharedPfCS. Most handlers check that the weakly held activity is still
 * valid, parse the body as Response<JsonElement>, and route blank or non-JSON bodies, server error
 * codes and parse exceptions to a MsgDialog. load() must run before any other method, because it
 * creates the shared loading dialog and the weak activity reference that every other method
 * dereferences.
 */
package com.velvibex.cs.ui.staffservice;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velvibex.baselib.httptools.OnResponse;
import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.NetU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.baselib.view.notify.LoadingDialog;
import com.velvibex.baselib.view.notify.MsgDialog;
import com.velvibex.cs.R;
import com.velvibex.cs.base.BasePresenter;
import com.velvibex.cs.repository.http.ApiClient;
import com.velvibex.cs.repository.http.Response;
import com.velvibex.cs.repository.modle.PMessage;
import com.velvibex.cs.repository.sharedpf.SharedPfCS;
import com.velvibex.cs.repository.upload.OnInitCallback;
import com.velvibex.cs.repository.upload.UpCallback;
import com.velvibex.cs.repository.upload.UpLoadPicU;
import com.velvibex.cs.repository.upload.UpProgress;
import com.velvibex.cs.repository.upload.UpResult;
import com.velvibex.cs.sdk.CSLib;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Only load() reads getActivity() to set up state. Later async callbacks reach the activity
 * through wrActivity, so a destroyed screen is skipped rather than drawn on.
 */
public class StaffServiceP extends BasePresenter<IStaffServiceView> {

    @Override
    public void load() {
        // The text given here is replaced by setLoadingText before every show in upload, send and
        // score, so it is never the text the user sees on those paths.
        loadingDialog = new LoadingDialog(getActivity(), getActivity().getString(R.string.mts_cs_need_check_net_setting));
        wrActivity = new WeakReference<>(getActivity());
        // Starts upload SDK initialisation early. upLoadAndSendImgMsg still checks isInitSuccess
        // and repeats the init itself if this attempt has not succeeded.
        UpLoadPicU.init(getActivity());

        // get first msg
        getPreviousMsgList(0L);
    }

    private LoadingDialog loadingDialog;
    private WeakReference<Activity> wrActivity;
    /**
     * Set to true once a send request has finished, on success or failure. The 500 ms delayed show
     * in sendMsg reads it so that a fast reply never pops the loading dialog up after the fact.
     */
    private AtomicBoolean isSendMsgRequestCompletedNoNeedLoading = new AtomicBoolean(false);

    /**
     * getPreviousMsgList
     * @param queryAfterMessageId 从哪个消息ID拉取之前的数据，为 0 时表示从最新开始拉取
     */
    public void getPreviousMsgList( final long queryAfterMessageId){
        // When offline this returns after the dialog without calling the view, so the list gets
        // neither a page nor a final-top signal.
        if (!NetU.isNetOK(getActivity())) {
            new MsgDialog(getActivity()).show(getActivity().getString(R.string.mts_cs_need_check_net_setting));
            return;
        }

        // The page size 15 appears twice, here and in the onGetPreviousMsgList call below. Change
        // both together so the view is told the size that was actually requested.
        ApiClient.getInstance().problemsMessageHistory(
                wrActivity.get(),
                SharedPfCS.getInstance().getProblemId(wrActivity.get()),
                queryAfterMessageId,
                15,
                new OnResponse.OnResponseString(wrActivity.get()) {
                    // 网络不可用、服务器没响应、等原因时触发：
                    @Override
                    public void onFailure(int code, String errorMessage) {
                        LogU.e("getPreviousMsgList request fail, code = " + code + " ; msg = " + errorMessage);
                        // If the activity is gone, the failure is only logged and no dialog is
                        // built.
                        if (!ActivityU.isActivityValid(wrActivity)) {
                            return;
                        }
                        //请求失败
                        new MsgDialog(wrActivity.get()).show(wrActivity.get().getString(R.string.mts_cs_service_error));
                    }
                    // 请求成功，有服务器返回的 json 返回：
                    @Override
                    public void onResponse(String rs) {
                        if (!ActivityU.isActivityValid(wrActivity)) {
                            return;
                        }
                        // 当请求返回的数据异常时，按请求失败处理之
                        if(StringU.isNullOrEmpty(rs) || !StringU.isJson(rs)){
                            dataFailNotify();
                            return;
                        }
                        try {
                            //声明Type
                            Type type = new TypeToken<Response<JsonElement>>() {}.getType();
                            Response<JsonElement> response = CSLib.GSON.fromJson(rs, type);
                            if (response == null) {
                                dataFailNotify();
                                return;
                            }
                            // A well-formed reply with a non-success code shows the server's own
                            // msg text, not the generic data-fail string.
                            if (!response.isSuccess()) {
                                LogU.e("getPreviousMsgList request fail, code = " + response.getCode() + " ; msg = " + response.getMsg());
                                //当服务器那边返回了异常码，数据无法显示，提示信息
                                dataFailNotify(response.getMsg());
                                return;
                            }
                            // Null or non-array data means there is nothing older to load, not an
                            // error. An empty array is still an array: for data "[]" the view gets
                            // onGetPreviousMsgList(id, 15, []) instead.
                            if(response.getData().isJsonNull() || !response.getData().isJsonArray()){
                                //数据已经取完到达了头部
                                getView().onMsgListIsFinalTop();
                                return;
                            }
                            List<PMessage> list = CSLib.GSON.fromJson(response.getData(),
                                    new TypeToken<List<PMessage>>() {
                                    }.getType());

                            getView().onGetPreviousMsgList(queryAfterMessageId, 15, list);

                        } catch (Exception e) {
                            dataFailNotify();
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Dereferences wrActivity.get() directly. Callers reach it after their own activity-validity
     * check, because it has none of its own.
     */
    private void dataFailNotify(String msg){
        //当服务器那边返回了异常码，数据无法显示，提示信息
        new MsgDialog(wrActivity.get()).show(msg);
    }

    /**
     * Generic data-failure path for history requests. The log text names getPreviousMsgList
     * whichever caller triggered it.
     */
    private void dataFailNotify(){
        LogU.e("getPreviousMsgList request fail, data is null");
        //当请求返回的数据异常时，按请求失败处理之
        dataFailNotify(wrActivity.get().getString(R.string.mts_cs_problem_msg_data_fail));
    }

    // ------------------------------------------------------------------------------------


    /**
     * UpLoadAndSendImgMsg
     * @param pictureFile pictureFile
     */
    public void upLoadAndSendImgMsg( final File pictureFile){
        // 无网络时提示用户
        if (!NetU.isNetOK(getActivity())) {
            new MsgDialog(getActivity()).show(getActivity().getString(R.string.mts_cs_need_check_net_setting));
            return;
        }

        // 若上传图片 SDK 未初始化，重试之
        if(!UpLoadPicU.isInitSuccess()){
            // The callback re-enters upLoadAndSendImgMsg with the same file on init success. By
            // then isInitSuccess passes, so the second pass goes straight to the upload. On
            // failure only a dialog is shown, and the file is not retried.
            UpLoadPicU.setOnInitCallback(new OnInitCallback() {
                @Override
                public void onSuccess() {
                    if (!ActivityU.isActivityValid(wrActivity.get())) {
                        return;
                    }
                    upLoadAndSendImgMsg(pictureFile);
                }
                @Override
                public void onFail() {
                    if (!ActivityU.isActivityValid(wrActivity.get())) {
                        return;
                    }
                    new MsgDialog(wrActivity.get()).show(getActivity().getString(R.string.mts_cs_problem_create_upload_pic_init_fail));
                }
            });
            UpLoadPicU.init(wrActivity.get());
            return;
        }

        // The dialog opens at 0% and stays open through the upload and into sendMsg. It is
        // dismissed only on upload failure, on the offline check in sendMsg, or by the send
        // response handler.
        loadingDialog.setLoadingText("0%");
        loadingDialog.show();
        UpLoadPicU.setUpCallback(new UpCallback() {
            @Override
            public void onTotalPlusProgress(int percent) {
                if (!ActivityU.isActivityValid(wrActivity)) {
                    return;
                }
                // Progress is posted to the UI thread before it touches the dialog, so the
                // callback itself may arrive on any thread.
                wrActivity.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.setLoadingText(percent + "%");
                    }
                });
            }

            @Override
            public void onOneProgress(Map<String, UpProgress> progressMap) {
                //一张图片进度回调
            }

            @Override
            public void onFinalResult(Map<String, UpResult> resultMap) {
                if (!ActivityU.isActivityValid(wrActivity)) {
                    return;
                }
                wrActivity.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //最终结果回调。-- 根据 resultMap里的key 对应上传的地址和 上传结果。
                        String url = "";
                        // url ends up as the remote path of the last successful result in the
                        // map's iteration order. With the single file queued below, that is either
                        // its path or "". For example, a failed upload leaves url as "", so the
                        // dialog closes and the upload-fail message is shown.
                        for (UpResult upResult : resultMap.values()) {
                            if (upResult != null && upResult.isSuccess()) {
                                url = upResult.getSuccessInfo().getRemotePath();
                            }
                        }

                        if(StringU.isNullOrEmpty(url)){
                            loadingDialog.dismiss();
                            LogU.e("upload pic fail");
                            uploadPicFailNotify();
                            return;
                        }

                        // The dialog is still showing here, so sendMsg skips its delayed show and
                        // only relabels the dialog to "Loading...".
                        sendMsg(PMessage.TYPE_IMAGE, url);
                    }
                });
            }
        });

        List<String> filePathList = new ArrayList<>();
        filePathList.add(pictureFile.getAbsolutePath());
        // The prefix joins the game uid and the problem id with an underscore. For example, uid
        // "u1" and problem 42 give "u1_42".
        String safePrefix = CSLib.getInstance().getGameUId(wrActivity.get()) + "_" + SharedPfCS.getInstance().getProblemId(wrActivity.get());
        UpLoadPicU.upIts(wrActivity, safePrefix, filePathList);

    }

    /**
     * Reached only after an upload that produced no remote path. The dialog is already dismissed
     * by then.
     */
    private void uploadPicFailNotify(){
        //当请求返回的数据异常时，按请求失败处理之
        dataFailNotify(wrActivity.get().getString(R.string.mts_cs_problem_create_upload_pic_fail));
    }

    //----------------------------------------------------------------
    /**
     * sendMsg
     * @param type type 2：图片，content 为图片地址。
     * @param content content
     */
    public void sendMsg( final int type,  final String content){
        // Uses the weak reference rather than getActivity(), because the upload path calls this
        // from a UI-thread runnable after the upload.
        if (!NetU.isNetOK(wrActivity.get())) {
            // An image upload reaches here with its loading dialog still open.
            loadingDialog.dismiss();
            new MsgDialog(wrActivity.get()).show(wrActivity.get().getString(R.string.mts_cs_need_check_net_setting));
            return;
        }
        loadingDialog.setLoadingText("Loading...");

        // A plain send arrives with the dialog hidden, so showing it is deferred 500 ms. If the
        // reply lands at 200 ms, the flag is true by 500 ms and nothing appears. If it lands at
        // 800 ms, the dialog shows at 500 ms and the handler dismisses it at 800 ms.
        if(!loadingDialog.isShowing()){
            // The flag is reset before scheduling so that a finished earlier send cannot suppress
            // this send's delayed show.
            isSendMsgRequestCompletedNoNeedLoading.set(false);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if(!isSendMsgRequestCompletedNoNeedLoading.get()) {
                    isSendMsgRequestCompletedNoNeedLoading.compareAndSet(true, false);
                    if (ActivityU.isActivityValid(wrActivity)) {
                        loadingDialog.show();
                    }
                }
            }, 500);
        }

        // The payload is a compact JSON object with keys t and m. For example, type 2 with content
        // "a.png" gives {"t":2,"m":"a.png"}, and the whole string is sent as the message body.
        JsonObject messageContent = new JsonObject();
        messageContent.addProperty("t", type);
        messageContent.addProperty("m", content);
        String msgStr = messageContent.toString();

        ApiClient.getInstance().problemsMessageSend(
                wrActivity.get(),
                SharedPfCS.getInstance().getProblemId(wrActivity.get()),
                msgStr,
                new OnResponse.OnResponseString(wrActivity.get()) {
                    // 网络不可用、服务器没响应、等原因时触发：
                    @Override
                    public void onFailure(int code, String errorMessage) {
                        // Set before the validity check so a pending delayed show is suppressed
                        // even when the activity has gone.
                        isSendMsgRequestCompletedNoNeedLoading.compareAndSet(false, true);
                        LogU.e("sendMsg request fail, code = " + code + " ; msg = " + errorMessage);
                        if (!ActivityU.isActivityValid(wrActivity)) {
                            return;
                        }
                        if(loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                        //请求失败
                        new MsgDialog(wrActivity.get()).show(wrActivity.get().getString(R.string.mts_cs_service_error));
                    }
                    // 请求成功，有服务器返回的 json 返回：
                    @Override
                    public void onResponse(String rs) {
                        isSendMsgRequestCompletedNoNeedLoading.compareAndSet(false, true);
                        if (!ActivityU.isActivityValid(wrActivity)) {
                            return;
                        }
                        // The dialog is dismissed before parsing, so every outcome below leaves it
                        // closed. That includes the upload path, which opened it earlier.
                        if(loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                        // 当请求返回的数据异常时，按请求失败处理之
                        if(StringU.isNullOrEmpty(rs) || !StringU.isJson(rs)){
                            dataFailNotifySend();
                            return;
                        }
                        try {
                            Type type = new TypeToken<Response<JsonElement>>() {}.getType();
                            Response<JsonElement> response = CSLib.GSON.fromJson(rs, type);
                            if (response == null) {
                                dataFailNotifySend();
                                return;
                            }
                            if (!response.isSuccess()) {
                                LogU.e("sendMsg request fail, code = " + response.getCode() + " ; msg = " + response.getMsg());
                                //当服务器那边返回了异常码，数据无法显示，提示信息
                                dataFailNotify(response.getMsg());
                                return;
                            }
                            // A successful send must return the stored message as an object. It is
                            // bound to PMessage so the view can show the server's version of what
                            // was sent.
                            if(response.getData().isJsonNull() || !response.getData().isJsonObject()){
                                dataFailNotifySend();
                                return;
                            }
                            JsonObject messageObj = response.getData().getAsJsonObject();
                            PMessage pMessage = CSLib.GSON.fromJson(messageObj, PMessage.class);

                            getView().onSendMsgSuccess(pMessage);

                        } catch (Exception e) {
                            dataFailNotifySend();
                            e.printStackTrace();
                        }
                    }
                });
    }

    //---------------------------------------------------------------------------------

    /**
     * SubmitScore
     * @param stars stars
     */
    public void submitScore(final int stars){
        if (!NetU.isNetOK(wrActivity.get())) {
            new MsgDialog(wrActivity.get()).show(wrActivity.get().getString(R.string.mts_cs_need_check_net_setting));
            return;
        }
        loadingDialog.setLoadingText("Loading...");
        // Unlike sendMsg, the score request shows the dialog immediately, with no 500 ms delay.
        loadingDialog.show();

        ApiClient.getInstance().problemsScore(
                wrActivity.get(),
                SharedPfCS.getInstance().getProblemId(wrActivity.get()),
                stars,
                new OnResponse.OnResponseString(wrActivity.get()) {
                    // 网络不可用、服务器没响应、等原因时触发：
                    @Override
                    public void onFailure(int code, String errorMessage) {
                        LogU.e("problemsScore request fail, code = " + code + " ; msg = " + errorMessage);
                        if (!ActivityU.isActivityValid(wrActivity)) {
                            return;
                        }
                        if(loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                        //请求失败
                        new MsgDialog(wrActivity.get()).show(wrActivity.get().getString(R.string.mts_cs_service_error));
                    }
                    // 请求成功，有服务器返回的 json 返回：
                    @Override
                    public void onResponse(String rs) {
                        if (!ActivityU.isActivityValid(wrActivity)) {
                            return;
                        }
                        if(loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                        // 当请求返回的数据异常时，按请求失败处理之
                        if(StringU.isNullOrEmpty(rs) || !StringU.isJson(rs)){
                            dataFailNotifyScore();
                            return;
                        }
                        try {
                            //声明Type
                            Type type = new TypeToken<Response<JsonElement>>() {}.getType();
                            Response<JsonElement> response = CSLib.GSON.fromJson(rs, type);
                            if (response == null) {
                                dataFailNotifyScore();
                                return;
                            }
                            if (!response.isSuccess()) {
                                // A well-formed reply with a non-success code shows the server's
                                // msg rather than the send-fail string.
                                LogU.e("problemsScore request fail, code = " + response.getCode() + " ; msg = " + response.getMsg());
                                //当服务器那边返回了异常码，数据无法显示，提示信息
                                dataFailNotify(response.getMsg());
                                return;
                            }

                            // Any data in the reply is ignored. The view gets back the stars value
                            // that was submitted.
                            getView().onScoreSuccess(stars);
                        } catch (Exception e) {
                            dataFailNotifyScore();
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * closeProblem
     * @param problemId problemId
     */
    public void closeProblem(final long problemId){
        // Offline, this returns silently with no dialog, unlike the other requests. It also takes
        // the problem id as an argument instead of reading SharedPfCS.
        if (!NetU.isNetOK(wrActivity.get())) {
            return;
        }
        ApiClient.getInstance().problemsClose(wrActivity.get(), problemId, new OnResponse.OnResponseString(wrActivity.get()) {
            @Override
            public void onFailure(int code, String errorMessage) {
                //请求失败
                LogU.e("problemsClose fail, code = " + code + " ; errorMessage = " + errorMessage);
            }
            @Override
            public void onResponse(String response) {
                // The body goes straight to Gson with no blank or JSON check. A parse exception is
                // caught and only logged, so the user sees nothing.
                try {
                    Type type = new TypeToken<Response<JsonElement>>() {}.getType();
                    Response<JsonElement> lastProblemResponse = CSLib.GSON.fromJson(response, type);
                    if(lastProblemResponse == null){
                        LogU.e("problemsClose fail, response is null");
                        return;
                    }
                    if (!lastProblemResponse.isSuccess()) {
                        LogU.e("problemsClose request fail, code = " + lastProblemResponse.getCode() + " ; msg = " + lastProblemResponse.getMsg());
                        //当服务器那边返回了异常码，数据无法显示，提示信息
                        dataFailNotify(lastProblemResponse.getMsg());
                        return;
                    }

                    LogU.d("problemsClose success");
                } catch (Exception e) {
                    LogU.e("problemsClose fail, json analysis error");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Score failures reuse the send-fail string. Only the log text tells them apart from send
     * failures.
     */
    private void dataFailNotifyScore(){
        LogU.e("problemsScore request fail, data is null");
        dataFailNotify(wrActivity.get().getString(R.string.mts_cs_send_msg_fail));

    }

    /**
     * The fallback for send replies that are blank, non-JSON, null, non-object or unparseable.
     */
    private void dataFailNotifySend(){
        LogU.e("sendMsg request fail, data is null");
        dataFailNotify(wrActivity.get().getString(R.string.mts_cs_send_msg_fail));
    }


    /**
     * Delegates to UpLoadPicU.release(). Nothing in this presenter calls it, so the owning view
     * has to call it when it is done with uploads.
     */
    public void releaseUpLoad(){
        UpLoadPicU.release();
    }
}
