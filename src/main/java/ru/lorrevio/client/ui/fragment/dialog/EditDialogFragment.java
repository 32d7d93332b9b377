/*
 * Shows an editable text field with an optional title, prefilled message, hint and layout options,
 * and passes the typed text to a listener when OK is pressed. newInstance keeps the listener in a
 * field and attaches an empty arguments bundle. Each setter writes its option into that same
 * bundle and throws IllegalStateException if no bundle exists, so the fragment must be created
 * through newInstance. onCreateView reads the bundle, applies each option it finds and uses
 * defaults for the rest. Cancel closes the dialog without calling the listener.
 */
package ru.lorrevio.client.ui.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.DialogsManager;

public final class EditDialogFragment extends MambaDialogFragment {
    /**
     * Held only in this field, not in the arguments bundle.
     */
    private DialogsManager.EditDialogPositiveListener listener;

    public EditDialogFragment() {
    }

    public static EditDialogFragment newInstance(DialogsManager.EditDialogPositiveListener listener) {
        EditDialogFragment frag = new EditDialogFragment();
        frag.listener = listener;

        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    public void setTitle(int title) {
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalStateException("Fragment does not contain bundled arguments! Create fragment with newInstance method");
        }
        // The title is stored either as a resource id or as a string, never both: each setTitle
        // removes the other form, so the last call wins.
        if (args.containsKey("arg_title_string")) {
            args.remove("arg_title_string");
        }

        args.putInt("arg_title_id", title);
        // The bundle was already changed in place; this call hands the fragment the same object
        // again.
        setArguments(args);
    }

    public void setTitle(String title) {
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalStateException("Fragment does not contain bundled arguments! Create fragment with newInstance method");
        }
        if (args.containsKey("arg_title_id")) {
            args.remove("arg_title_id");
        }
        args.putString("arg_title_string", title);
        setArguments(args);
    }

    public void setMessage(int message) {
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalStateException("Fragment does not contain bundled arguments! Create fragment with newInstance method");
        }
        // Follows the same either-or rule as the title, choosing between a message resource and a
        // message string.
        if (args.containsKey("arg_message_string")) {
            args.remove("arg_message_string");
        }

        args.putInt("arg_message_id", message);
        setArguments(args);
    }

    public void setMessage(String message) {
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalStateException("Fragment does not contain bundled arguments! Create fragment with newInstance method");
        }
        if (args.containsKey("arg_message_id")) {
            args.remove("arg_message_id");
        }
        args.putString("arg_message_string", message);
        setArguments(args);
    }

    /**
     * If this is never called, the field is single-line.
     */
    public void setSingleLine(boolean isSingleLine) {
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalStateException("Fragment does not contain bundled arguments! Create fragment with newInstance method");
        }

        args.putBoolean("arg_single_line", isSingleLine);
        setArguments(args);
    }

    /**
     * If this is never called, the field shows one line; for a multi-line box, combine
     * setSingleLine(false) with, for example, setLinesCount(4).
     */
    public void setLinesCount(int lines) {
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalStateException("Fragment does not contain bundled arguments! Create fragment with newInstance method");
        }

        args.putInt("arg_lines_count", lines);
        setArguments(args);
    }

    public void setGravity(int gravity) {
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalStateException("Fragment does not contain bundled arguments! Create fragment with newInstance method");
        }

        args.putInt("arg_gravity", gravity);
        setArguments(args);
    }

    /**
     * The string hint and the resource hint do not clear each other; when both are set,
     * onCreateView uses the string.
     */
    public void setHint(CharSequence hintString) {
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalStateException("Fragment does not contain bundled arguments! Create fragment with newInstance method");
        }

        args.putCharSequence("arg_hint_string", hintString);
        setArguments(args);
    }

    public void setHint(int hintId) {
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalStateException("Fragment does not contain bundled arguments! Create fragment with newInstance method");
        }

        args.putInt("arg_hint_id", hintId);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        if (args == null) {
            throw new IllegalStateException("Fragment does not contain bundled arguments! Create fragment with newInstance method");
        }
        View view = inflater.inflate(R.layout.dialog_edit_view, container, false);

        TextView title = (TextView) view.findViewById(R.id.txt_title);
        // The id form is checked first, although the setters leave at most one of the two keys.
        if (args.containsKey("arg_title_id")) {
            title.setText(args.getInt("arg_title_id"));
        } else if (args.containsKey("arg_title_string")) {
            title.setText(args.getString("arg_title_string"));
        }

        final EditText editText = (EditText) view.findViewById(R.id.edt_message);

        // Defaults when unset: single-line mode and one visible line; gravity keeps whatever the
        // layout defines.
        if (args.containsKey("arg_single_line")) {
            editText.setSingleLine(args.getBoolean("arg_single_line"));
        } else {
            editText.setSingleLine();
        }

        if (args.containsKey("arg_lines_count")) {
            editText.setLines(args.getInt("arg_lines_count"));
        } else {
            editText.setLines(1);
        }

        if (args.containsKey("arg_gravity")) {
            editText.setGravity(args.getInt("arg_gravity"));
        }

        if (args.containsKey("arg_hint_string")) {
            editText.setHint(args.getCharSequence("arg_hint_string"));
        } else if (args.containsKey("arg_hint_id")) {
            editText.setHint(args.getInt("arg_hint_id"));
        }

        // The prefilled text is fully selected, so typing replaces it instead of adding to it.
        if (args.containsKey("arg_message_string")) {
            editText.setText(args.getString("arg_message_string"));
            editText.selectAll();
        } else if (args.containsKey("arg_message_id")) {
            editText.setText(args.getInt("arg_message_id"));
            editText.selectAll();
        }

        Button btnOk = (Button) view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a listener is present, the text is passed on as typed, including an empty
                // string, and the dialog closes afterwards.
                if (listener != null) {
                    listener.complete(editText.getText().toString());
                }
                dismiss();
            }
        });
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
