/*
 * Lets the user pick male or female and saves the choice at once as "0" or "1" under the
 * genderSplash user preference. genders holds the localized labels, female at index 0 and male at
 * index 1, and that index is the stored code. initViews reads the stored code, shows the matching
 * check mark and listens on both rows. Each tap calls setGender, which updates currentGender, the
 * preference and the check marks. onBack returns the current label to the caller with RESULT_CODE.
 */
package com.pelmelio.sylvanas.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelio.sylvanas.R;
import com.pelmelio.sylvanas.common.baseclass.BaseTitledActivity;
import com.pelmelio.sylvanas.common.utils.NullUtils;
import com.pelmelio.sylvanas.common.utils.SharedPreferencesUtils;

/**
 * <pre>
 * 修改性别Activity
 * </pre>
 *
 */
public class ModifyGenderActivity extends BaseTitledActivity implements
        View.OnClickListener {
    /**
     * The caller compares against this code in onActivityResult before accepting the returned
     * label.
     */
    public static final int RESULT_CODE = 1;

    private String[] genders;

    private String currentGender;
    private boolean isLogin;

    private RelativeLayout rlMale;
    private RelativeLayout rlFemale;
    private ImageView ivMale;
    private ImageView ivFemale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters. getGender maps code "1" to genders[1] and setGender stores the array
        // index, so swapping the entries would swap the meaning of stored codes.
        genders = new String[]{getString(R.string.settings_sex_female),
                getString(R.string.settings_sex_male)};

        initViews();
    }

    private void initViews() {
        rlMale = (RelativeLayout) findViewById(R.id.rlMale);
        rlFemale = (RelativeLayout) findViewById(R.id.rlFemale);
        ivMale = (ImageView) findViewById(R.id.ivMale);
        ivFemale = (ImageView) findViewById(R.id.ivFemale);

        String loginStatus = SharedPreferencesUtils.getUserInfoPreferences(
                this, "login_status");
        if (loginStatus.equals("Y")) {
            isLogin = true;
        } else {
            isLogin = false;
        }

        currentGender = getGender();
        // This also rewrites the preference when the screen opens, so an empty stored value
        // becomes "1".
        setGender(currentGender);

        rlMale.setOnClickListener(this);
        rlFemale.setOnClickListener(this);
    }

    @Override
    protected void updateCenterView(TextView centerView) {
        centerView.setText(R.string.modify_gender);
    }

    @Override
    protected View getContentView() {
        return getLayoutInflater().inflate(R.layout.modify_gender_activity,
                null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlMale:
                setGender(genders[1]);
                break;
            case R.id.rlFemale:
                setGender(genders[0]);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onBack() {
        Intent data = getIntent();
        // The label text goes back under genderSplash, not the "0"/"1" code. The launching intent
        // is reused as the result data.
        data.putExtra("genderSplash", currentGender);

        setResult(RESULT_CODE, data);
    }

    private String getGender() {
        String gender = "";
        // Both branches read the same key, so login status does not change the result.
        if (isLogin) {
            gender = NullUtils.null2String(SharedPreferencesUtils
                    .getUserInfoPreferences(this,
                            "genderSplash"));
        } else {
            gender = NullUtils.null2String(SharedPreferencesUtils
                    .getUserInfoPreferences(this,
                            "genderSplash"));
        }
        if (gender.equals("")) {
            gender = "1";
        }
        // Example: a stored "" becomes "1" and yields the male label, while "0" or any other value
        // yields the female label.
        return gender.equals("1") ? genders[1] : genders[0];
    }

    private void setGender(String gender) {
        // A label matching neither entry leaves the state, the preference and the check marks
        // untouched.
        for (int i = 0; i < genders.length; i++) {
            String temp = genders[i];
            if (temp.equals(gender)) {
                currentGender = temp;

                if (isLogin) {
                    // Stores i as text, so picking the male label at i = 1 writes "1".
                    SharedPreferencesUtils.setUserInfoPreferences(this,
                            "genderSplash", i + "");
                } else {
                    SharedPreferencesUtils.setUserInfoPreferences(this,
                            "genderSplash", i + "");
                }
                if (temp.equals(genders[1])) {
                    ivMale.setVisibility(View.VISIBLE);
                    ivFemale.setVisibility(View.GONE);
                } else {
                    ivMale.setVisibility(View.GONE);
                    ivFemale.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }

}
