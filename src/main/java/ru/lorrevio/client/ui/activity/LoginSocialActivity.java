/*
 * Hosts LoginSocialFragment for one social vendor. The vendor url arrives in the "social_vendor"
 * extra, which LoginActivity.onClickSocialButton sets from the fetched vendor list. When the extra
 * is missing, finish is requested. The fragment's sign-in result is not handled here.
 */
package ru.lorrevio.client.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.ui.ActionBarHomeAction;
import ru.lorrevio.client.ui.fragment.LoginSocialFragment;

@ShowActionBar(hideAppMenu = true, homeAction = ActionBarHomeAction.GO_BACK)
public class LoginSocialActivity extends MambaActivity {

    @Override
    protected IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_social);

        // LoginActivity puts null here when the vendor name is not in vendorsResponse, or when no
        // vendor case matched the button.
        String url = getIntent().getStringExtra("social_vendor");
        if (url == null){
            finish();
        }
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace swaps out any fragment already in R.id.content for a new one built from the url.
        ft.replace(R.id.content, LoginSocialFragment.newInstance(url)).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResponseReceive(Intent intent) {
        // Any response received closes the progress dialog.
        dismissProgressDialog();
    }
}
