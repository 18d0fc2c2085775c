/*
 * Collects a new delivery address and submits it to the server. Consignee, phone and street come
 * from text fields, while province, city, county and postcode are written into the shared address
 * object when the area selector reports a choice. Saving checks the fields in order and posts them
 * to the address-add path behind a progress dialog. On a success code it returns the server's copy
 * of the address to the caller with result code 1013 and closes. An integer intentCode from the
 * extras or saved state only changes the save button's label.
 */
package com.pelmelio.sylvanas.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.annotation.InjectId;
import com.pelmelio.sylvanas.common.annotation.ParseAnnotationUtils;
import com.pelmelio.sylvanas.common.async.CommonAsyncHttpPostTaskNextSprint;
import com.pelmelio.sylvanas.common.async.WhenAsyncTaskFinishedNextSprint;
import com.pelmelio.sylvanas.common.baseclass.BaseActivity;
import com.pelmelio.sylvanas.common.cache.ActivityStack;
import com.pelmelio.sylvanas.common.ui.areaui.service.AreaSelectorHelper;
import com.pelmelio.sylvanas.common.uiloader.ProgressDialogLoader;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.ToastUtil;
import com.pelmelio.sylvanas.init.helper.TopbarHelper;
import com.pelmelio.sylvanas.order.form.address.Address;
import com.pelmelio.sylvanas.order.form.address.DefaultAddress;

import java.util.HashMap;
import java.util.Map;

public class NewAddressActivity extends BaseActivity implements
        WhenAsyncTaskFinishedNextSprint, AreaSelectorHelper.OnSelectDone {
    private static final String TAG = NewAddressActivity.class.getSimpleName();
    @InjectId
    RelativeLayout rlRoot;
    @InjectId
    TextView bnSave;
    @InjectId
    EditText tvConsignee;
    @InjectId
    EditText tvPhone;
    @InjectId
    RelativeLayout rlArea;
    @InjectId
    TextView tvArea;
    @InjectId
    EditText tvAddress;

    /**
     * Created in initComp with this activity as the OnSelectDone listener, so onSelectDone
     * receives the chosen area.
     */
    AreaSelectorHelper areaSelectorHelper;

    /**
     * Filled in two stages: area parts by onSelectDone, text parts by newAddress just before the
     * request; replaced by the server's object on success.
     */
    Address address = new Address();

    /**
     * Bundle.getInt gives 0 when the key is absent, so the label change in initComp happens only
     * when 1024 is passed explicitly.
     */
    int intentCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this must
        // come ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_new_activity);
        ActivityStack.getInstance().addActivity(this);

        // Launch extras take priority; the saved bundle is read here only when the intent carries
        // no extras, though onRestoreInstanceState reads it again later.
        if (getIntent() != null && getIntent().getExtras() != null) {
            initData(getIntent().getExtras());
        } else {
            restoreData(savedInstanceState);
        }

        initComp();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveData(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreData(savedInstanceState);
    }

    @Override
    public void initComp() {
        // Every view field used below stays null until this call fills the @InjectId fields, so it
        // has to run first.
        ParseAnnotationUtils.autoInjectFieldsId(this);
        TopbarHelper.initUpAndNoRight(this, rlRoot,
                getString(R.string.new_address_title), null);
        if (intentCode == 1024) {
            bnSave.setText(getResources().getString(R.string.address_save));
        }

        areaSelectorHelper = new AreaSelectorHelper(this, this);

        rlArea.setOnClickListener(new ModifyAreaOnclickListener());
        bnSave.setOnClickListener(new NewAddressOnclickListener());
    }

    @Override
    public void initData(Bundle bundle) {
        if (bundle != null) {
            intentCode = bundle.getInt("intentCode");
        }
    }

    @Override
    public void restoreData(Bundle bundle) {
        if (bundle != null) {
            intentCode = bundle.getInt("intentCode");
        }
    }

    @Override
    public Bundle saveData(Bundle bundle) {
        // Only intentCode is stored for recreation; the area held in address is not kept here.
        bundle.putInt("intentCode", intentCode);
        return bundle;
    }

    @Override
    public void whenAsyncTaskFinished(Object obj, String url) {
        // The progress dialog is closed for every callback, before the path is checked.
        ProgressDialogLoader.stopProgressDialog();
        if (url.equals("/api/address/add")) {
            if (obj != null) {
                DefaultAddress response = (DefaultAddress) obj;
                // The code is compared as a string here; any other code, a null result or another
                // path leaves the screen open with no message.
                if (response.getCode().equals("0")) { // 成功
                    address = response.getData();

                    // The launching intent is reused as the result, so its original extras travel
                    // back along with the serialized address.
                    Intent intent = getIntent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("address", address);
                    intent.putExtras(bundle);

                    setResult(1013, intent);

                    Log.i(TAG, "新增地址成功 address = [" + address + "]");

                    finish();
                }
            }
        }
    }

    @Override
    public void onSelectDone(String provinceName, String cityName,
                             String districtName, String zipCode) {
        address.setProvince(provinceName);
        address.setCity(cityName);
        address.setCounty(districtName);
        address.setPost_code(zipCode);
        // With parts A, B and C the label reads "A B C"; because the two spaces are always added,
        // the text is never empty after a selection.
        tvArea.setText(NullUtils.null2String(address.getProvince()) + " "
                + NullUtils.null2String(address.getCity()) + " "
                + NullUtils.null2String(address.getCounty()));
    }

    /*------------------------------------内部class---------------------------------------------------*/


    /**
     * 选择省市区
     */
    private class ModifyAreaOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The selector is shown against the root layout and reports back through onSelectDone.
            areaSelectorHelper.showSelector(rlRoot);
        }

    }

    /**
     * 新增地址事件监听
     */
    private class NewAddressOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            newAddress();
        }
    }

    /**
     * 新增地址方法
     */
    private void newAddress() {
        // Fields are checked in the order consignee, phone, street, area; only the first empty one
        // gets a toast, and the area gets no focus call because it is filled by the selector.
        if (NullUtils.null2String(tvConsignee.getText()).equals("")) {
            ToastUtil.makeToast(this,
                    getResources().getString(R.string.consignee_empty));
            tvConsignee.requestFocus();
        } else if (NullUtils.null2String(tvPhone.getText()).equals("")) {
            ToastUtil.makeToast(this,
                    getResources().getString(R.string.mobilephone_empty));
            tvPhone.requestFocus();
        } else if (NullUtils.null2String(tvAddress.getText()).equals("")) {
            ToastUtil.makeToast(this,
                    getResources().getString(R.string.address_empty));
            tvAddress.requestFocus();
        } else if (NullUtils.null2String(tvArea.getText()).equals("")) {
            ToastUtil.makeToast(this,
                    getResources().getString(R.string.ares_empty));
        } else {
            // 地址实体赋值
            address.setReal_name(NullUtils.null2String(tvConsignee.getText()));
            // Province, city, county and postcode are not read from the screen; they are whatever
            // the last selection stored in address.
            address.setPhone(NullUtils.null2String(tvPhone.getText()));
            address.setAddress(NullUtils.null2String(tvAddress.getText()));
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("real_name", address.getReal_name());
            map.put("phone", address.getPhone());
            map.put("address", address.getAddress());
            map.put("province", address.getProvince());
            map.put("city", address.getCity());
            map.put("county", address.getCounty());
            map.put("post_code", address.getPost_code());

            // The dialog opened here is closed at the top of whenAsyncTaskFinished.
            ProgressDialogLoader.showDefaultProgressDialog(this);
            CommonAsyncHttpPostTaskNextSprint task = new CommonAsyncHttpPostTaskNextSprint(
                    map, this, "/api/address/add", this, DefaultAddress.class);
            task.execute();
        }
    }

}
