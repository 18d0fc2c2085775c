/*
 * Shows the user's gender and phone from stored user info and opens further screens from the
 * profile rows. The gender row starts ModifyGenderActivity for a result. When that screen returns
 * a label different from the one shown, a GENDER_CHANGE message with code "0" or "1" is posted on
 * the default EventBus and the label is updated. The address row opens AddressListActivity with an
 * intentCode extra of 1024. Clicks on the phone and password rows reach onClick but match no case.
 */
package com.pelmelio.sylvanas.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.baseclass.BaseTitledActivity;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;
import com.pelmelio.sylvanas.order.activity.AddressListActivity;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.EActivity;

@EActivity
public class PersonalProfileActivity extends BaseTitledActivity implements
        View.OnClickListener {
    /**
     * Request code sent with the gender screen and matched in onActivityResult.
     */
    private static final int MODIFT_GENDER_REQUEST = 1;

    /**
     * The label currently shown. It is compared with the returned label to decide whether a change
     * message is sent.
     */
    private String currentGender;

    private RelativeLayout rlGender;
    private RelativeLayout rlPhone;
    private RelativeLayout rlPassword;
    private RelativeLayout rlAddressManager;
    private TextView tvGender;
    private TextView tvPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        rlGender = (RelativeLayout) findViewById(R.id.rlSexContainer);
        tvGender = (TextView) findViewById(R.id.tvSex);

        rlPhone = (RelativeLayout) findViewById(R.id.rlPhone);
        tvPhone = (TextView) findViewById(R.id.tvPhone);

        rlPassword = (RelativeLayout) findViewById(R.id.rlPassword);
        rlAddressManager = (RelativeLayout) findViewById(R.id.rlAddressManager);

        // Both values are read from user info preferences once, when the activity is created.
        setGender();
        setPhone();


        rlGender.setOnClickListener(this);
        rlPhone.setOnClickListener(this);
        rlPassword.setOnClickListener(this);
        rlAddressManager.setOnClickListener(this);

    }

    @Override
    protected void updateCenterView(TextView centerView) {
        centerView.setText(R.string.personal_profile);
    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.personal_profile_activity,
                null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlSexContainer:
                startModifyGender();
                break;

            case R.id.rlAddressManager:
                startAddressManager();
                break;

            default:
                break;
        }
    }

    private void setPhone() {
        String phone = NullUtils.null2String(SharedPreferencesUtils
                .getUserInfoPreferences(this,
                        "phone"));
        tvPhone.setText(phone);
    }

    /**
     * Reads the stored code. The overload below instead takes a label from the gender screen and
     * does not touch preferences, because that screen writes them itself.
     */
    private void setGender() {
        currentGender = getGender();
        tvGender.setText(currentGender);
    }

    private void setGender(String gender) {
        currentGender = gender;
        tvGender.setText(currentGender);
    }

    private String getGender() {
        String gender = NullUtils.null2String(SharedPreferencesUtils
                .getUserInfoPreferences(this,
                        "genderSplash"));
        if (gender.equals("")) {
            gender = "1";
        }
        // Uses the same mapping as ModifyGenderActivity: an empty value becomes "1" and shows the
        // male label, while "0" or any other value shows the female one.
        return gender.equals("1") ? getString(R.string.settings_sex_male)
                : getString(R.string.settings_sex_female);
    }

    private void startModifyGender() {
        Intent intent = new Intent(this, ModifyGenderActivity.class);
        startActivityForResult(intent, MODIFT_GENDER_REQUEST);
    }

    private void startAddressManager() {
        Intent intent = new Intent(this, AddressListActivity.class);
        intent.putExtra("intentCode", 1024);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case MODIFT_GENDER_REQUEST:
                // Any other result code is ignored.
                if (resultCode == ModifyGenderActivity.RESULT_CODE) {
                    String gender = data.getStringExtra("genderSplash");
                    // No message is sent when the label is unchanged or none was shown yet. A
                    // label matching neither string is posted without a genderSplash entry.
                    if (!TextUtils.isEmpty(currentGender)
                            && !currentGender.equals(gender)) {
                        Map messageData = new HashMap();
                        messageData.put("messageId", "GENDER_CHANGE");
                        if (gender.equals(getString(R.string.settings_sex_female))) {
                            messageData.put("genderSplash", "0");
                        } else if (gender
                                .equals(getString(R.string.settings_sex_male))) {
                            messageData.put("genderSplash", "1");
                        }
                        //发送性别变更消息
                        EventBus.getDefault().post(messageData);
                        // Updates only the shown label. The preference was already written by the
                        // gender screen.
                        setGender(gender);
                    }
                }

                break;
            default:
                break;
        }
    }
}
