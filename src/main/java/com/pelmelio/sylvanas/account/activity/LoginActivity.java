/*
 * Signs a user in and stores the session the server returns. onCreate registers the activity in
 * ActivityStack, wires the login button, and after 500 ms asks the input method to show the
 * keyboard for the username field. A tap runs login, which checks the password, hashes it with MD5
 * and posts it with the device id to "/api/account/login". The response arrives in
 * whenAsyncTaskFinished. On success it saves the token, auth token and user map, may open the
 * index screen on its MINE page, sets the push alias and closes every activity in the stack.
 */
package com.pelmelio.sylvanas.account.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.annotation.InjectId;
import com.pelmelio.sylvanas.common.annotation.ParseAnnotationUtils;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpPostTask;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinished;
import com.pelmelio.sylvanas.common.baseclass.BaseActivity;
import com.pelmelio.sylvanas.common.cache.ActivityStack;
import com.pelmelio.sylvanas.common.uiloader.ProgressDialogLoader;
import com.pelmelio.sylvanas.common.utils.EncryptUtil;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.PhoneUtils;
import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;
import com.pelmelio.sylvanas.common.utils.StringUtils;
import com.pelmelio.sylvanas.common.utils.ToastUtil;
import com.pelmelio.sylvanas.init.activity.IndexActivity_;
import com.pelmelio.sylvanas.init.helper.TopbarHelper;
import com.pelmelio.sylvanas.push.JpushUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity implements WhenAsyncTaskFinished {

    private static final String TAG = "LoginActivity";

    @InjectId
    RelativeLayout rlRoot;

    @InjectId
    EditText etUsername, etPass;

    @InjectId
    Button bnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceData) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceData);
        this.setContentView(R.layout.account_login_activity);

        // Because this activity is registered here, the closeAll call after a successful login
        // also finishes this screen.
        ActivityStack.getInstance().addActivity(this);

        initComp();
        initData(savedInstanceData);

        // The keyboard request is deferred by 500 ms rather than made during onCreate. The
        // TimerTask runs on the Timer's own thread, not the UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) etUsername.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(etUsername, 0);
            }
        }, 500);
    }

    @Override
    public void whenAsyncTaskFinished(Map paramsMap, String url) {
        // Closed before any check, so every response, failed or not, dismisses the dialog.
        ProgressDialogLoader.stopProgressDialog();

        Map map = makeData(paramsMap);

        String code = NullUtils.doubleStrToIntStr(map.get("code"));
        String message = StringUtils.nullStrToEmpty(map.get("message"));

        if (url.equals("/api/account/login")) {
            // A code of "0" with no data map does nothing further. Any other code shows the
            // server's message as a toast.
            if (code.equals("0")) {
                if (map.get("data") != null) {
                    Map data = (Map) map.get("data");

                    String token = NullUtils.doubleStrToIntStr(data.get("token"));
                    String itpAuthToken = NullUtils.doubleStrToIntStr(data.get("itp_auth_token"));

                    if (data.get("user") != null) {
                        Map user = (Map) data.get("user");
                        // Token, itp_auth_token and the user map are stored together, before the
                        // redirect and alias registration below run.
                        SharedPreferencesUtils.saveUserInfoPreferences(this, token, user, itpAuthToken);

                        String source = SharedPreferencesUtils.getCachePreferences(this, "wxSource");
                        Log.d(TAG, "登录成功,请求来源source=[" + source + "]");
                        // IndexActivity_ is started only when the cached "wxSource" value is
                        // "indexLogin". It gets pageFlag "MINE" and FLAG_ACTIVITY_CLEAR_TOP, so
                        // activities above an existing instance are removed.
                        if (source.equals("indexLogin")) {
                            Intent intent = new Intent(this, IndexActivity_.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("pageFlag", "MINE");
                            intent.putExtras(bundle);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            this.startActivity(intent);
                        }

                        //执行别名注册
                        JpushUtils.setAlias(this);

                        // Runs on every successful login whatever the source. It finishes every
                        // activity added to the stack, this one included.
                        ActivityStack.getInstance().closeAll();

                    } else {
                        // 只记录字段名, 避免令牌写入日志
                        Log.e(TAG, "服务器返回数据异常,无 user 相关信息。body=[" + data.keySet() + "]");
                    }
                }

            } else {
                ToastUtil.makeToast(this, message);
            }
        }
    }

    @Override
    public void initComp() {
        ParseAnnotationUtils.autoInjectFieldsId(this);

        TopbarHelper.init(this, rlRoot, getString(R.string.mine_login_title), View.VISIBLE, null, null, View.INVISIBLE, null);

        bnLogin.setOnClickListener(new BnSubmitClickListener());
    }

    @Override
    public void initData(Bundle saveInstanceData) {
        if (getIntent() != null && getIntent().getExtras() != null) {
        }
    }

    @Override
    public void restoreData(Bundle saveInstanceData) {

    }

    @Override
    public Bundle saveData(Bundle saveInstanceData) {
        return null;
    }

    /**
     * Every tap calls login(), which validates the password before sending anything.
     */
    private class BnSubmitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            login();
        }
    }

    private void login() {
        String username = StringUtils.nullStrToEmpty(etUsername.getText());
        String password = StringUtils.nullStrToEmpty(etPass.getText());
        String deviceId = PhoneUtils.getDeviceId(this);

        // Passwords shorter than six characters stop here with a toast. For example, "abc12"
        // (length 5) is rejected and "abc123" is sent. The username is not checked.
        if (StringUtils.isEmpty(password) || password.length() < 6) {
            ToastUtil.makeToast(this, R.string.signup_no_pass);
            return;
        }

        //构建请求数据
        Map user = new HashMap();
        user.put("username", username);
        // The request map holds the MD5 value from EncryptUtil, not the typed password.
        user.put("password", EncryptUtil.getMd5Value(password));
        user.put("device_id", deviceId);

        //发送请求
        ProgressDialogLoader.showDefaultProgressDialog(this);
        // The url passed here is the one whenAsyncTaskFinished compares against.
        CommonAsyncHttpPostTask asyncTask = new CommonAsyncHttpPostTask(user, this, "/api/account/login", this);
        asyncTask.execute();
    }

    /**
     * Returns the response map unchanged.
     */
    private Map makeData(Map map) {
        return map;
    }

}
