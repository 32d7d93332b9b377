/*
 * Event search screen: a toolbar SearchView, always expanded, filters the list in
 * EventsSearchFragment on every keystroke. A separate text view stays visible only while the query
 * is empty, and the OK item finishes with RESULT_OK.
 */
package ru.lorrevio.client.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.ui.ActionBarHomeAction;
import ru.lorrevio.client.ui.fragment.EventsSearchFragment;

@ShowActionBar(homeAction = ActionBarHomeAction.GO_BACK)
public class EventsSearchActivity extends MambaActivity {

    private EventsSearchFragment eventsFragment;
    private SearchView searchView;
    private EditText queryText;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_events);

        eventsFragment = (EventsSearchFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_events_list);
        queryText = (EditText) findViewById(R.id.text);
        // Upper-cases the label's layout text once, at creation.
        queryText.setText(queryText.getText().toString().toUpperCase());

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        setupSearchView();

    }

    /**
     * Returning false tells Android not to display the options menu; super is not called here.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.removeItem(100611);
        return false;
    }

    @Override
    protected IntentFilter getIntentFilter() {
        return null;
    }

    @Override
    public void onResponseReceive(final Intent intent) {

    }

    private void setupSearchView() {

        searchView = (SearchView) findViewById(R.id.action_search);
        // Not iconified and expanded at once, so the search field opens ready for input.
        searchView.setIconifiedByDefault(false);
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering runs on each change, including the empty string when the field is
                // cleared.
                eventsFragment.filter(newText.toString());

                // Example: typing "a" hides the label, and deleting it back to "" shows the label
                // again.
                if(newText.length() > 0){
                    queryText.setVisibility(View.GONE);
                } else{
                    queryText.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean isHandled = false;
        if(menuItem.getItemId() == R.id.action_ok) {
            finishWithResultOk();
            isHandled = true;
        } else {
            isHandled = super.onOptionsItemSelected(menuItem);
        }
        return isHandled;
    }

    private void finishWithResultOk(){
        // RESULT_OK tells the caller to act on the search, with no data attached.
        setResult(RESULT_OK);
        finish();
    }

}
