/*
 * Lets subclasses show and hide one shared non-cancelable loading dialog, created lazily on the
 * first showLoadingView call and reused afterwards.
 */
package com.telmetra.android;

import android.app.Activity;

import com.telmetra.android.widget.LoadingView;

public class BaseActivity extends Activity {

    private LoadingView loadingView;// 加载框

    // 运行中显示加载框
    protected void showLoadingView() {
        if (loadingView == null)
            loadingView = new LoadingView(this, R.style.CustomToastDialog);
        // Showing an already visible dialog is skipped, so repeated calls stack nothing.
        if (!loadingView.isShowing()) {
            loadingView.setCancelable(false);
            loadingView.show();
        }
    }

    // 关闭加载框
    protected void dismissLoadingView() {
        if (loadingView != null) {
            loadingView.dismiss();
        }
    }

}
