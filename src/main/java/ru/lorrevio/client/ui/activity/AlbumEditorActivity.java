/*
 * Runs one form that either creates a new photo album or edits an existing one, choosing an
 * AlbumEditorStrategy from the launching intent's action. onCreate picks the strategy, then
 * setupForm binds the views and lets the strategy prefill them. The OK menu item calls submitForm,
 * which copies the form into the shared album object, and the strategy sends it to DataService as
 * a create or edit request. The answer comes back through onResponseReceive, which returns the
 * album as the activity result and finishes. The nested VisibilityDialog writes its choice back
 * through selectVisibility on the host activity.
 */
package ru.lorrevio.client.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.model.Album;
import ru.lorrevio.client.model.response.CreateAlbumResponse;
import ru.lorrevio.client.service.DataService;
import ru.lorrevio.client.ui.fragment.dialog.MambaDialogFragment;

/**
 * Edits an existing photo album or creates a new one.
 * If you want to open editor in edit mode - pass extra intent "photo.album" with "Album" object
 */
@ShowActionBar
public class AlbumEditorActivity extends MambaActivity {

    public static final int EDIT_ALBUM_REQUEST_ID = 202;
    public static final int CREATE_REQUEST_ID = 201;

    // views
    private EditText titleField;
    private CheckBox commentsCheckBox;
    private TextView visibilityView;
    private TextView commentToggleView;
    private TextView titleHint;
    private View titleContainer;

    /**
     * Chosen once in onCreate from the intent action; setupForm and submitForm delegate prefilling
     * and sending to it.
     */
    private AlbumEditorStrategy strategy;
    /**
     * In edit mode this comes from the intent extra; in create mode it stays null until the first
     * valid submit. The same object is then completed by the response handlers and returned to the
     * caller.
     */
    private Album album;

    // local state
    private Album.VisibilityStatus selectedVisibility;

    /**
     * Separates the two modes: fillForm prefills the bound views, and submit sends the already
     * updated album to DataService.
     */
    interface AlbumEditorStrategy {
        public void fillForm();
        public void submit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_editor);
        Intent intent = this.getIntent();
        // The action is compared without regard to case, so ".Album.Edit.Mode" also selects edit
        // mode.
        if (intent.getAction().equalsIgnoreCase(".album.edit.mode")) {
            strategy = new EditAlbumStrategy();

            // Edit mode reads the album from the "photo.album" extra; the edit strategy's fillForm
            // dereferences it.
            album = intent.getParcelableExtra("photo.album");
        } else if (intent.getAction().equalsIgnoreCase(".album.create.mode")) {
            strategy = new CreateAlbumStrategy();
        }

        // This binds all form views and runs strategy.fillForm(), so it must
        // follow setContentView and the strategy choice above.
        setupForm();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_ok, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_ok:
                submitForm();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setupForm() {
        titleContainer = findViewById(R.id.view_album_title);
        titleHint = (TextView) findViewById(R.id.txt_title_hint);
        titleField = (EditText) findViewById(R.id.edt_album_title);
        commentsCheckBox = (CheckBox) findViewById(R.id.chb_comments);
        visibilityView = (TextView) findViewById(R.id.spn_visibility);
        commentToggleView = (TextView) findViewById(R.id.txt_value);
        // Runs before the listeners below because the edit strategy may disable views, and the
        // enabled checks that follow depend on what it set.
        strategy.fillForm();
        // Tapping the label next to the checkbox flips it; this is wired only while the checkbox
        // is enabled.
        if (commentsCheckBox.isEnabled()) {
            commentToggleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commentsCheckBox.setChecked(!commentsCheckBox.isChecked());
                }
            });
        }

        // The picker opens the dialog only while the visibility view is enabled, which in edit
        // mode excludes an album whose isCurrent is set.
        if (visibilityView.isEnabled()) {
            View spinnerView = findViewById(R.id.widget_spinner);
            spinnerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VisibilityDialog dialog = new VisibilityDialog();
                    dialog.show(getSupportFragmentManager(), "album-visibility-dialog");
                }
            });
        }

    }

    private void submitForm() {
        // The title is trimmed, so "  Trip  " is saved as "Trip". A blank or whitespace-only title
        // makes the whole submit do nothing, with no message to the user.
        String titleText = titleField.getText().toString().trim();
        if (!TextUtils.isEmpty(titleText)) {

            // Only create mode reaches this with null. Pressing OK again reuses the same album
            // rather than making a new one.
            if (album == null)
                album = new Album();

            album.name = titleText;
            album.visibilityStatus = selectedVisibility;
            album.commentable = commentsCheckBox.isChecked();

            // Must come after the assignments above, because both strategies build their request
            // from album's fields, not from the views.
            strategy.submit();
        }
    }

    // Response handle //
    @Override
    protected IntentFilter getIntentFilter() {
        // Listens for the same action strings the strategies put on their DataService intents.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("api.method.createalbum.post.action");
        intentFilter.addAction("api.method.editalbum.post.action");
        return intentFilter;
    }

    @Override
    public void onResponseReceive(Intent data) {
        // The reply carries its payload under the action name as the extra key. A create reply
        // holds a CreateAlbumResponse with the new id, while an edit reply is recognised by the
        // key alone.
        if (data.hasExtra("api.method.createalbum.post.action")) {
            CreateAlbumResponse response = data.getParcelableExtra("api.method.createalbum.post.action");
            onAlbumCreated(response);
        } else if (data.hasExtra("api.method.editalbum.post.action")){
            onAlbumEdited();
        }
    }

    /**
     * Fills in what the server assigned or what holds for any new album: the returned id, zero
     * photos, and the enabled and deletable flags. It then hands the album back under
     * "album.created".
     */
    private void onAlbumCreated(CreateAlbumResponse response) {
        album.id = response.createdAlbumId;
        album.photosCount = 0;
        album.isEnabled = true;
        album.isCanDeleted = true;

        Intent data = new Intent();
        data.putExtra("album.created", album);

        this.setResult(RESULT_OK, data);
        finish();
    }


    /**
     * The album already holds the submitted values, so it is returned as is under "album.edited".
     */
    private void onAlbumEdited() {
        Intent data = new Intent();
        data.putExtra("album.edited", album);
        this.setResult(RESULT_OK, data);
        finish();
    }

    class EditAlbumStrategy implements AlbumEditorStrategy {

        private EditAlbumStrategy() {}

        @Override
        public void fillForm() {
            titleField.setText(album.name);
            // The title can be edited only when isCanDeleted is set on the album.
            titleField.setEnabled(album.isCanDeleted);
            commentsCheckBox.setChecked(album.commentable);
            visibilityView.setEnabled(!album.isCurrent);

            // Seeds the selection from the album, so a submit made without opening the dialog
            // keeps the current visibility.
            selectedVisibility = album.visibilityStatus;
            showVisibilityLabel();
        }

        @Override
        public void submit() {
            // The album id goes in the "bundle_get" extra and the form fields in "bundle_post".
            // The comment flag is sent as the text "true" or "false", and visibility is sent as
            // the status's tag().
            Bundle get = new Bundle();
            get.putString("id", String.valueOf(album.id));

            Bundle post = new Bundle();
            post.putString("name", album.name);
            post.putString("comment", String.valueOf(album.commentable));
            post.putString("visible", album.visibilityStatus.tag());

            Intent dataService = new Intent(AlbumEditorActivity.this, DataService.class);
            dataService.setAction("api.method.editalbum.post.action");
            dataService.putExtra("bundle_get", get);
            dataService.putExtra("bundle_post", post);

            AlbumEditorActivity.this.startService(dataService);
        }
    }

    class CreateAlbumStrategy implements AlbumEditorStrategy {

        private CreateAlbumStrategy() {}

        @Override
        public void fillForm() {
            // A new album starts as visible to ALL with comments allowed.
            selectedVisibility = Album.VisibilityStatus.ALL;
            showVisibilityLabel();
            commentsCheckBox.setChecked(true);
        }

        @Override
        public void submit() {
            // There is no id yet, so only the post bundle is sent.
            Bundle post = new Bundle();
            post.putString("name", album.name);
            post.putString("comment", String.valueOf(album.commentable));
            post.putString("visible", album.visibilityStatus.tag());

            Intent dataService = new Intent(AlbumEditorActivity.this, DataService.class);
            dataService.setAction("api.method.createalbum.post.action");
            dataService.putExtra("bundle_post", post);

            AlbumEditorActivity.this.startService(dataService);
        }
    }

    /////////////////// Visibility Stuff /////////////////
    private void selectVisibility(Album.VisibilityStatus status) {
        selectedVisibility = status;
        showVisibilityLabel();
    }

    private void showVisibilityLabel() {
        // This is the same view id as visibilityView, looked up again here.
        TextView subject = (TextView) findViewById(R.id.spn_visibility);
        subject.setText(getVisibilityText(selectedVisibility));
    }

    /**
     * Maps a status to its label string. Any status other than the three listed falls back to the
     * "nobody" text.
     */
    private String getVisibilityText(Album.VisibilityStatus status) {
        String visibility;
        switch (status){
            case ALL:
                visibility = getString(R.string.album_visibility_all);
                break;
            case NOBODY:
                visibility = getString(R.string.album_visibility_nobody);
                break;
            case FAVORITES:
                visibility = getString(R.string.album_visibility_favorites);
                break;
            default:
                visibility = getString(R.string.album_visibility_nobody);
        }
        return visibility;
    }

    /**
     * A public static nested fragment with a public no-argument constructor, so the framework can
     * recreate it. It reaches the activity only through getActivity().
     */
    public static class VisibilityDialog extends MambaDialogFragment {

        /**
         * Sets the rows and their order: row 0 is ALL, row 1 is NOBODY, row 2 is FAVORITES.
         */
        private Album.VisibilityStatus[] visibilityOptions = new Album.VisibilityStatus[] {
                Album.VisibilityStatus.ALL, Album.VisibilityStatus.NOBODY, Album.VisibilityStatus.FAVORITES
        };

        public VisibilityDialog() {}

        @Override
        public View getView() {
            View root = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.formbuilder_dialog_choices, null, false);
            TextView textView = (TextView) root.findViewById(R.id.txt_title);
            textView.setText(R.string.album_editor_visibility_hint);

            ListView listView = (ListView) root.findViewById(R.id.list_variants);
            listView.setAdapter(new SingleChoiceDialogAdapter());

            View button = root.findViewById(R.id.btn_ok);
            // The confirm button is hidden because tapping a row both selects a value and closes
            // the dialog.
            button.setVisibility(View.GONE);
            return root;
        }

        class SingleChoiceDialogAdapter extends BaseAdapter {

            private SingleChoiceDialogAdapter() {}

            @Override
            public int getCount() {
                return visibilityOptions.length;
            }

            @Override
            public Object getItem(int position) {
                // Returns the enum constant's name; getView does not use it and builds its label
                // from getVisibilityText instead.
                return visibilityOptions[position].toString();
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Recycled rows reuse the holder stored in the tag, so findViewById runs once per
                // inflated row.
                ViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(
                            getActivity().getApplicationContext()).inflate(R.layout.formbuilder_listitem_singlechoice, null, false);
                    holder = new ViewHolder();
                    holder.titleView = (TextView) convertView.findViewById(R.id.title_view);
                    holder.radioView = (RadioButton) convertView.findViewById(R.id.radio_view);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                Album.VisibilityStatus status = visibilityOptions[position];

                holder.titleView.setText(((AlbumEditorActivity) getActivity()).getVisibilityText(status));
                // The radio button is always hidden, so no row is shown as checked, not even the
                // current selection.
                holder.radioView.setVisibility(View.INVISIBLE);

                // The listener is set again on every bind so that a recycled row captures its new
                // position, e.g. a tap on row 2 selects FAVORITES. Like the label above, it casts
                // the host to AlbumEditorActivity.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((AlbumEditorActivity) getActivity()).selectVisibility(visibilityOptions[position]);
                        dismiss();
                    }
                });
                return convertView;
            }

            class ViewHolder {
                public TextView titleView;
                public RadioButton radioView;

                private ViewHolder() {}
            }
        }
    }
}
