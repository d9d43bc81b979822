/*
 * Shows the currently bound phone number and lets the user start changing it. The number comes
 * from the extra_phone_num extra. When that extra is absent, the number is fetched from AccountApi
 * and shown only if the account has a phone bound. Tapping the change link opens
 * AccountVerificationActivity in mode 3 with the number and closes this screen.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ErrorDialogHelper;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.account.AccountVerificationActivity;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountApi;
import com.sollenex.gear.account.model.AccountInfo2;
import com.sollenex.temp.AppBaseActivity;

public class BindingPhoneNumActivity extends AppBaseActivity {

    private String phoneNum;
    private TextView currentPhoneTv;
    private TextView changePhoneTv;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_binding_phone_num);

        phoneNum = getIntent().getStringExtra("extra_phone_num");
        Logger.INSTANCE.d("onCreate mPhoneNum = " + phoneNum);
        setTitle(this.getResources().getString(R.string.bind_phone_number));

        // Must run before either branch below, because both write currentPhoneTv.
        initCustomTitle();
        if (phoneNum == null){
            loadAccountPhone();
        }else{
            currentPhoneTv.setText("当前手机号："+phoneNum);
        }
    }

    private void initCustomTitle() {

        currentPhoneTv = (TextView) findViewById(R.id.tv_current_phone);
        changePhoneTv = (TextView) findViewById(R.id.tv_change_phone_num);
        changePhoneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(BindingPhoneNumActivity.this, AccountVerificationActivity.class);
                intent.putExtra("extra_init_mode", 3);
                // phoneNum is still null here if the fetch has not returned or the account has no
                // bound phone.
                intent.putExtra("extra_account", phoneNum);
                startActivity(intent);
                // Closes this screen, so returning from verification skips it.
                finish();
            }
        });
    }

    private void loadAccountPhone() {
        AccountApi.getInstance().fetchAccountInfo(new ClientCallback<AccountInfo2>(this) {
            @Override
            public void onError(SNBFClientException paramSNBFClientException) {
                ErrorDialogHelper.showError(paramSNBFClientException, BindingPhoneNumActivity.this);
            }

            @Override
            public void onSuccess(AccountInfo2 paramAccountInfo) {
                // Without a bound phone, the label is left as it is and phoneNum stays null.
                if(paramAccountInfo.isPhoneBound()) {
                    phoneNum = paramAccountInfo.getPhone();
                    currentPhoneTv.setText("当前手机号："+phoneNum);
                }
            }
        });
    }

}
