/*
 * A dialog with a title and a list whose rows come from a caller-supplied ListAdapter. Tapping a
 * row passes its position to a selection listener and dismisses the dialog. newInstance attaches
 * an empty arguments bundle that the title setters write into. getView later reads the title from
 * that bundle and sets up the adapter, with this fragment as the row click handler.
 */
package ru.lorrevio.client.ui.fragment.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.DialogsManager;

/**
 * Фрагмент диалога для отображения адаптора
 */
public final class AdapterDialogFragment extends MambaDialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Адаптор
     */
    private ListAdapter adapter;
    /**
     * Слушатель выбора
     */
    private DialogsManager.AdapterDialogSelectionListener listener;

    /**
     * Создает экземпляр класса
     * @param listener слушатель выбора
     * @return экземпляр класса
     */
    public static AdapterDialogFragment newInstance (DialogsManager.AdapterDialogSelectionListener listener){
        // The private constructor keeps the listener. The public no-argument one leaves it null,
        // and then onItemClick throws.
        AdapterDialogFragment frag = new AdapterDialogFragment(listener);
        // An empty bundle is enough: both setTitle overloads need non-null arguments to write
        // into.
        Bundle args = new Bundle();

        frag.setArguments(args);
        return frag;
    }

    public void setTitle(int titleResId) {
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalStateException("Fragment does not contain bundled arguments! Create fragment with newInstance method");
        }
        // Removing the string key lets the latest setTitle call win. getView checks the id key
        // first, so with both keys present the resource title would always be shown.
        if (args.containsKey("arg_title_string")) {
            args.remove("arg_title_string");
        }
        args.putInt("arg_title_id", titleResId);
        setArguments(args);
    }

    /**
     * Устанавливает заголовок
     * @param title заголовок сообщения
     */
    public void setTitle (String title){
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalStateException("Fragment does not contain bundled arguments! Create fragment with newInstance method");
        }
        // Mirror of the int overload: clearing the id key lets this string reach the title,
        // because getView prefers the id.
        if (args.containsKey("arg_title_id")) {
            args.remove("arg_title_id");
        }
        args.putString("arg_title_string", title);
        setArguments(args);
    }

    /**
     * Устанавливает адаптор
     * @param adapter адаптор сообщений
     */
    public void setAdapter (ListAdapter adapter){
        this.adapter = adapter;
    }

    public AdapterDialogFragment() {
    }

    private AdapterDialogFragment(DialogsManager.AdapterDialogSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView() {
        Bundle args = getArguments();

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_adapter_view, null);
        TextView titleView = (TextView) view.findViewById(R.id.txt_title);

        // If neither key is set, the title keeps the text from the layout.
        if (args.containsKey("arg_title_id")) {
            titleView.setText(args.getInt("arg_title_id"));
        } else if (args.containsKey("arg_title_string")) {
            titleView.setText(args.getString("arg_title_string"));
        }

        ListView listView = (ListView)view.findViewById(R.id.list_view);
        // The adapter comes from the field set by setAdapter. If setAdapter was never called, the
        // list stays empty.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener == null) {
            throw new IllegalStateException("You must initialize fragment with ChooseListener!");
        }
        // Only the row position is reported, so the listener maps it back to its own data.
        listener.itemSelected(position);
        dismiss();
    }
}
