package com.velvibex.overseas.micasdk.repository.http.response;

import com.velvibex.baselib.utils.ActivityU;
import com.velvibex.baselib.utils.LogU;
import com.velvibex.baselib.utils.StringU;
import com.velvibex.overseas.micasdk.R;
import com.velvibex.overseas.micasdk.base.BaseActivity;

import java.lang.ref.WeakReference;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Routes a request's outcome: a parsed reply goes to onResSuccess (code 0, or any code when
 * onlySuccessToResSuccess is false) or onResFail; a transport or parse error goes to onReqError.
 * showLoading shows the activity's loading dialog while the request runs; autoShowErrorMsg shows
 * the reply's msg (or the service error text) in the activity's message dialog before onResFail /
 * onReqError.
 */
public abstract class ObserverImpl<T extends Response<?>> implements Observer<T> {

    private final WeakReference<BaseActivity> wrActivity;
    private final boolean showLoading;
    private final boolean autoShowErrorMsg;
    private final boolean onlySuccessToResSuccess;

    public ObserverImpl(BaseActivity activity, boolean showLoading, boolean autoShowErrorMsg) {
        this(activity, showLoading, autoShowErrorMsg, true);
    }

    public ObserverImpl(BaseActivity activity, boolean showLoading, boolean autoShowErrorMsg, boolean onlySuccessToResSuccess) {
        this.wrActivity = new WeakReference<>(activity);
        this.showLoading = showLoading;
        this.autoShowErrorMsg = autoShowErrorMsg;
        this.onlySuccessToResSuccess = onlySuccessToResSuccess;
    }

    protected abstract void onResSuccess(T t);

    protected abstract void onResFail(T t);

    protected abstract void onReqError(Throwable e);

    @Override
    public void onSubscribe(Disposable d) {
        if (showLoading && ActivityU.isActivityValid(wrActivity.get())) {
            wrActivity.get().getLoadingDialog().show();
        }
    }

    @Override
    public void onNext(T t) {
        dismissLoading();
        if (!onlySuccessToResSuccess || t.isSuccess()) {
            onResSuccess(t);
            return;
        }
        LogU.e("request fail, code:%s msg:%s", t.getCode(), t.getMsg());
        showErrorMsg(t.getMsg());
        onResFail(t);
    }

    @Override
    public void onError(Throwable e) {
        LogU.e("request error: " + e);
        dismissLoading();
        showErrorMsg(null);
        onReqError(e);
    }

    @Override
    public void onComplete() {
    }

    private void dismissLoading() {
        if (showLoading && ActivityU.isActivityValid(wrActivity.get())) {
            wrActivity.get().getLoadingDialog().dismiss();
        }
    }

    private void showErrorMsg(String msg) {
        if (autoShowErrorMsg && ActivityU.isActivityValid(wrActivity.get())) {
            BaseActivity activity = wrActivity.get();
            activity.getMsgDialog().show(StringU.isNullOrEmpty(msg) ? activity.getString(R.string.mts_service_error) : msg);
        }
    }
}
