/*
 * Collects a written comment to go with a rating handed in through setRating. It sends both,
 * together with device and app details, through ApiFacade, then closes the host activity. The send
 * button is enabled only while the text is at least five characters long. getIntentFilter returns
 * null and onResponseReceive does nothing, so no broadcast results are handled here.
 */
package ru.lorrevio.client.ui.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.api.retrofit.ApiFacade;
import ru.lorrevio.client.api.retrofit.MambaCallback;
import ru.lorrevio.client.model.rate.EvaluationResponse;
import ru.lorrevio.client.model.rate.EvalutionRequest;
import ru.lorrevio.client.ui.widget.holo.ButtonHolo;
import ru.lorrevio.client.ui.widget.holo.EditTextHolo;

public class RateComplaintFragment extends MambaFragment {

    /**
     * Set from outside through setRating; if that does not happen before sending, the request
     * carries 0.
     */
    private int rating;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root =  inflater.
                inflate(R.layout.fragment_rate_complaint, null);

        final EditTextHolo editTextHolo = (EditTextHolo)root.findViewById(R.id.text);
        final ButtonHolo button = (ButtonHolo)root.findViewById(R.id.btn_send);

        editTextHolo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checked on every edit. "good", with four characters, disables the button and
                // gives it the MambaBlack colour; "great", with five, enables it in LightBlue.
                // Until the first edit, the button keeps the state given by the layout.
                if (s.length() >= 5) {
                    button.setEnabled(true);
                    button.setTextColor(getResources().getColor(R.color.LightBlue));
                } else {
                    button.setEnabled(false);
                    button.setTextColor(getResources().getColor(R.color.MambaBlack));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the text as typed, without trimming, so five spaces also pass the length
                // check.
                sendEvaluation(editTextHolo.getText().toString());
            }
        });

        return  root;
    }



    private void sendEvaluation(String message) {

        EvalutionRequest evalution = new EvalutionRequest();
        evalution.message = message;
        evalution.evaluation = rating;

        PackageManager packageManager = getMambaActivity().getBaseContext().getPackageManager();
        if (packageManager != null) {
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(getMambaActivity().getBaseContext().getPackageName(), 0);
                evalution.build = String.valueOf(packageInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                evalution.build = null;
            }
        }

        evalution.deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        evalution.osVersion = Build.VERSION.RELEASE;
        evalution.brandId = 12;
        evalution.build = "2236";//Always 2236
        evalution.version = "3.12";//Always 3.12

        // On success, the server message is shown only when added is true. The toast uses the
        // application context because the activity is finished right after the request is handed
        // off.
        MambaCallback<EvaluationResponse> mambaCallback = new MambaCallback<EvaluationResponse>(this) {
            @Override
            public void success(EvaluationResponse evaluationResponse, Response response) {
                super.success(evaluationResponse, response);
                if(evaluationResponse.added){
                    Toast.makeText(MambaApplication.getContext(),evaluationResponse.message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                super.failure(error);
            }
        };

        ApiFacade apiFacade = ApiFacade.getInstance();
        apiFacade.evaluation(evalution, mambaCallback);
        // The activity closes without waiting for the callback, so the result can only surface as
        // that toast.
        getMambaActivity().finish();
    }

    @Override
    protected IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    public void onResponseReceive(Intent intent) {

    }

    /**
     * Must be called before the send button is pressed for the rating to be included.
     */
    public void setRating(int rating) {
        this.rating = rating;
    }
}
