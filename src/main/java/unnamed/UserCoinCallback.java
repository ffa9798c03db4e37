/*
 * Receives a coin-add result: either the updated user bean or an error message.
 */
package unnamed;

import com.xmiles.sceneadsdk.base.common.account.UserInfoBean;

/**
 * @Description:用户获取金币后的数据返回回调
 */
public interface UserCoinCallback {

    void onSuccess(UserInfoBean userInfoBean);

    void onError(String errMsg);
}
