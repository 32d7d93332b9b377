/*
 * Debug screen that builds a fake push message from rows the user adds and shows it as a
 * notification. Each row is a horizontal LinearLayout holding two EditTexts tagged "Name" and
 * "Message". sendPush walks the container's rows and reads those tags to assemble a JSON object.
 * That object is parsed into a PushMessageArray and passed to
 * NotificationUtils.showMessageNotification. lastRow tracks the bottom row so the remove button
 * can drop rows one at a time from the end.
 */
package ru.lorrevio.client.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.model.push.PushMessageArray;
import ru.lorrevio.client.ui.ActionBarHomeAction;
import ru.lorrevio.client.util.LogHelper;
import ru.lorrevio.client.util.NotificationUtils;

@ShowActionBar(hideAppMenu = true, homeAction = ActionBarHomeAction.GO_BACK)
public class PushTestActivity extends MambaActivity implements View.OnClickListener {

    private LinearLayout container;
    /**
     * Points at the bottom row of container and is reassigned by both addRow and removeLastRow.
     */
    private LinearLayout lastRow;
    private Spinner pushTypeSpinner;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_test);

        container = (LinearLayout) findViewById(R.id.push_container);
        pushTypeSpinner = (Spinner) findViewById(R.id.spn_push_types);

        findViewById(R.id.btn_remove_last).setOnClickListener(this);
        findViewById(R.id.btn_add_new).setOnClickListener(this);
        findViewById(R.id.btn_send_push).setOnClickListener(this);
    }

    @Override
    protected IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    public void onResponseReceive(Intent intent) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_new:
                addRow();
                break;
            case R.id.btn_remove_last:
                removeLastRow();
                break;
            case R.id.btn_send_push:
                // A JSONException from building or parsing the message is logged, and the click
                // otherwise has no effect.
                try {
                    sendPush();
                } catch (JSONException e) {
                    LogHelper.e(TAG, "PushTestActivity::onClick()", e);
                }
                break;
            default:
                break;
        }
    }

    private void sendPush() throws JSONException {
        final int childCount = container.getChildCount();
        // With no rows, nothing is built and no notification is shown.
        if (childCount > 0) {

            final JSONObject jsonObject = new JSONObject();
            // The type is the spinner's selected item as text, and String.valueOf yields "null" if
            // nothing is selected.
            jsonObject.put("Type", String.valueOf(pushTypeSpinner.getSelectedItem()));
            // N_new and the header both use the row count, so three rows give N_new 3 and the
            // header "3 new messages".
            jsonObject.put("N_new", childCount);
            jsonObject.put("Header", childCount + " new messages");
            jsonObject.put("Photo", "http://203.0.113.26/photos/example_small.jpg");

            final JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < childCount; i++) {
                final View childView = container.getChildAt(i);

                final JSONObject msgObj = new JSONObject();
                // The row index serves as anketa_id, so ids run 0, 1, 2 and so on in screen order.
                msgObj.put("anketa_id", i);
                // Relies on the tags set in addRow, so renaming either tag there breaks this
                // lookup.
                msgObj.put("sender_name", ((EditText) childView.findViewWithTag("Name")).getText().toString());
                msgObj.put("sender_message", ((EditText) childView.findViewWithTag("Message")).getText().toString());

                jsonArray.put(msgObj);
            }
            jsonObject.put("array", jsonArray);

            final PushMessageArray pushMessageArray = new PushMessageArray();
            pushMessageArray.extract(jsonObject);

            NotificationUtils.showMessageNotification(this, pushMessageArray);
        }
    }

    private void removeLastRow() {
        container.removeView(lastRow);
        // After the removal, lastRow is re-pointed to the new bottom child so the next press
        // removes the row above it.
        lastRow = (LinearLayout) container.getChildAt(container.getChildCount() - 1);
    }

    private void addRow() {
        final LinearLayout newLinearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        newLinearLayout.setLayoutParams(layoutParams);
        // The padding and the 200 name width are raw pixel values, not density-independent units.
        newLinearLayout.setPadding(8, 8, 8, 8);
        newLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        final EditText nameEditText = new EditText(this);
        LinearLayout.LayoutParams nameEditTextParams = new LinearLayout.LayoutParams(200,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        nameEditTextParams.gravity = Gravity.CENTER_VERTICAL;
        nameEditText.setLayoutParams(nameEditTextParams);
        nameEditText.setTag("Name");
        nameEditText.setSingleLine();
        newLinearLayout.addView(nameEditText);

        final EditText messageEditText = new EditText(this);
        LinearLayout.LayoutParams messageEditTextParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        messageEditTextParams.gravity = Gravity.CENTER_VERTICAL;
        messageEditText.setLayoutParams(messageEditTextParams);
        messageEditText.setTag("Message");
        messageEditText.setSingleLine();
        newLinearLayout.addView(messageEditText);

        // lastRow is assigned before the row is added, so it always names the newest row.
        lastRow = newLinearLayout;
        container.addView(lastRow);
    }
}
