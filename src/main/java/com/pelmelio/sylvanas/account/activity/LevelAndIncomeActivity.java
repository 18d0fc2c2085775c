/*
 * Shows the signed-in user's income figures and level title, fetched from the server. onCreate
 * builds the view, initComp injects the annotated views and sets up the top bar, and initData
 * starts queryIncome. queryIncome shows a progress dialog and sends a GET to "/api/profile/income"
 * with the stored user id. The task calls whenAsyncTaskFinished on this activity, which closes the
 * dialog and fills the three text views only when the response succeeds.
 */
package com.pelmelio.sylvanas.account.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.annotation.InjectId;
import com.pelmelio.sylvanas.common.annotation.ParseAnnotationUtils;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpGetTask;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinished;
import com.pelmelio.sylvanas.common.baseclass.BaseActivity;
import com.pelmelio.sylvanas.common.uiloader.ProgressDialogLoader;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;
import com.pelmelio.sylvanas.common.utils.StringUtils;
import com.pelmelio.sylvanas.init.helper.TopbarHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 加载并显示用户当前佣金信息
 */
public class LevelAndIncomeActivity extends BaseActivity implements WhenAsyncTaskFinished {

    ProgressDialog progressDialog;

    @InjectId
    RelativeLayout rlRoot;

    @InjectId
    TextView tvProfit, tvPayable, tvLevel;

    @Override
    protected void onCreate(Bundle savedInstanceData) {
        // The feature is requested before super.onCreate and setContentView because Android
        // rejects feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceData);
        this.setContentView(R.layout.account_lvandpft_activity);
        // initComp runs before initData so the injected TextViews are set before the request that
        // will write into them is started.
        initComp();
        initData(savedInstanceData);
    }

    @Override
    public void initComp() {
        ParseAnnotationUtils.autoInjectFieldsId(this);

        TopbarHelper.init(this, rlRoot, getString(R.string.mine_lvandpft_title), View.VISIBLE, null, null, View.INVISIBLE, null);
    }

    @Override
    public void initData(Bundle saveInstanceData) {
        queryIncome();
    }

    @Override
    public void whenAsyncTaskFinished(Map paramsMap, String url) {
        // The dialog is closed before any check, so every response dismisses it, failures
        // included.
        ProgressDialogLoader.stopProgressDialog();
        Map map = makeData(paramsMap);
        String code = NullUtils.doubleStrToIntStr(map.get("code"));

        // Any other url, a code other than "0", or a missing data map leaves the views as the
        // layout set them.
        if (url.equals("/api/profile/income") && code.equals("0") && map.get("data") != null) {
            Map data = (Map) map.get("data");

            String totalGold = StringUtils.nullStrToEmpty(data.get("total_gold"));
            String payableGold = StringUtils.nullStrToEmpty(data.get("payable_gold"));
            String level_title = StringUtils.nullStrToEmpty(data.get("level_title"));

            tvProfit.setText(totalGold);
            tvPayable.setText(payableGold);
            tvLevel.setText(level_title);
        }
    }


    private void queryIncome() {
        String userId = SharedPreferencesUtils.getUserInfoPreferences(this, "id");

        Map user = new HashMap();
        user.put("user_id", userId);


        //加载进度框
        ProgressDialogLoader.showDefaultProgressDialog(this);
        // The url literal passed here comes back as the url argument and must equal the one
        // checked in whenAsyncTaskFinished.
        CommonAsyncHttpGetTask asyncTask = new CommonAsyncHttpGetTask(user, this, "/api/profile/income", this);
        asyncTask.execute();
    }

    /**
     * Passes the response map through unchanged.
     */
    private Map makeData(Map map) {
        return map;
    }

    @Override
    public void restoreData(Bundle saveInstanceData) {

    }

    @Override
    public Bundle saveData(Bundle saveInstanceData) {
        return null;
    }
}
