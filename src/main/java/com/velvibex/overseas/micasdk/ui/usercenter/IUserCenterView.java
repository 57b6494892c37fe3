/*
 * View callback for the user center; a null user means the refresh failed.
 */
package com.velvibex.overseas.micasdk.ui.usercenter;

import com.velvibex.overseas.micasdk.base.IBaseView;
import com.velvibex.overseas.micasdk.repository.bean.User;

public interface IUserCenterView extends IBaseView {
    /**
     * @param user 服务器返回的最新用户信息，失败时为 null
     */
    void onGetUserInfo(User user);
}
