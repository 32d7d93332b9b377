/*
 * Shows a fixed grid of smile images and sends the text code of the tapped smile to a listener
 * kept in a static field. newInstance stores that listener before the fragment is created, and
 * onCreateView builds a GridView backed by SmileAdapter, which fills its list once in its
 * constructor. The grid item click and the per-cell ImageButton click both give the listener the
 * smile's code with a leading space, so a change to the inserted text has to be made in both
 * places.
 */
package ru.lorrevio.client.ui.fragment.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;

import java.util.ArrayList;

import ru.lorrevio.client.R;

public class SmileFragment extends Fragment {

    /**
     * Static, so every SmileFragment instance shares it, and each newInstance call replaces it for
     * all of them. newInstance must set it before either click handler can run.
     */
    private static ChatAddSmileFragment.OnClickSmileListener smileListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.smiles_grid, container, false);

        final GridView gridview = (GridView) v.findViewById(R.id.gridview);
        gridview.setAdapter(new SmileAdapter(getActivity()));

        // The cast back to SmileAdapter holds because this grid's adapter is set just above. The
        // position indexes the same list that getView draws.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // Sends the smile code with a leading space, the same as the button listener.
                smileListener.addSmile(" " + ((SmileAdapter) gridview.getAdapter()).getItem(position).getCode());
            }
        });

        return v;
    }

    /**
     * The listener goes into the static field, not into the fragment's arguments, so it is set
     * even before the returned instance is used.
     */
    public static SmileFragment newInstance(ChatAddSmileFragment.OnClickSmileListener listner) {
        SmileFragment f = new SmileFragment();
        smileListener = listner;

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Click handler bound to one Smile. getView makes a new one each time a cell is bound, so a
     * recycled cell always reports the smile at its current position.
     */
    class OnClickItem implements View.OnClickListener {

        Smile smile;

        public OnClickItem(Smile smile) {
            this.smile = smile;
        }

        @Override
        public void onClick(View v) {
            smileListener.addSmile(" " + smile.getCode());
        }
    }

    public class SmileAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<Smile> smiles;
        protected final LayoutInflater mInflater;

        /**
         * The list is built eagerly. loadSmiles runs once for each adapter, so every onCreateView
         * creates the 32 entries again.
         */
        public SmileAdapter(Context context) {
            smiles = new ArrayList<Smile>();
            this.context = context;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            new Smile.Builder().build();

            loadSmiles();
        }

        /**
         * The order of the adds is the grid order: position 0 is the first drawable with code ":)"
         * and position 31 is the last. Some entries call code twice; Smile.Builder decides which
         * value getCode then returns.
         */
        private void loadSmiles() {
            smiles.add(new Smile.Builder().res(R.drawable.smile_max_01).code(":)").build());
            smiles.add(new Smile.Builder().res(R.drawable.smile_max_02).code(":D").build());
            smiles.add(new Smile.Builder().res(R.drawable.smile_max_03).code(":(").code(";(").build());
            smiles.add(new Smile.Builder().res(R.drawable.smile_max_04).code(";)").build());
            smiles.add(new Smile.Builder().res(R.drawable.smile_max_05).code(":P").build());
            smiles.add(new Smile.Builder().res(R.drawable.smile_max_06).code(":O").build());
            smiles.add(new Smile.Builder().res(R.drawable.smile_max_07).code("*cool*").build());
            smiles.add(new Smile.Builder().res(R.drawable.smile_max_08).code(":*").build());
            smiles.add(new Smile.Builder().res(R.drawable.smile_max_09).code(":*)").code(";*)").build());
            smiles.add(new Smile.Builder().res(R.drawable.smile_max_10).code("*love*").build());
            smiles.add(new Smile.Builder().res(R.drawable.smile_max_11).code("*crazy*").build());
            smiles.add(new Smile.Builder().res(R.drawable.smile_max_12).code("|-)").build());
            smiles.add(new Smile.Builder().res(R.drawable.smile_max_13).code("*angry*").build());
            smiles.add(new Smile.Builder().res(R.drawable.smile_max_14).code(":$").build());
            smiles.add(new Smile.Builder().res(R.drawable.smile_max_15).code(":'(").code(";'(").build());
            smiles.add(new Smile.Builder().res(R.drawable.smile_max_16).code("*cat-smile*").build());
            smiles.add(new Smile.Builder().res(R.drawable.smile_max_17).code("*cat-tear*").build());
            smiles.add(new Smile.Builder().res(R.drawable.smile_max_18).code("*cat-inlove*").build());
            smiles.add(new Smile.Builder().res(R.drawable.smile_max_19).code("*cat-kiss*").build());
            smiles.add(new Smile.Builder().res(R.drawable.smile_max_20).code("*kiss*").build());
            smiles.add(new Smile.Builder().res(R.drawable.smile_max_21).code("*devil*").build());
            smiles.add(new Smile.Builder().res(R.drawable.smile_max_22).code("*angel*").build());
            smiles.add(new Smile.Builder().res(R.drawable.smile_max_23).code("*y*").build());
            smiles.add(new Smile.Builder().res(R.drawable.smile_max_24).code("*ok*").build());
            smiles.add(new Smile.Builder().res(R.drawable.smile_max_25).code("*n*").build());
            smiles.add(new Smile.Builder().res(R.drawable.smile_max_26).code("*drink*").build());
            smiles.add(new Smile.Builder().res(R.drawable.smile_max_27).code("*steps*").build());
            smiles.add(new Smile.Builder().res(R.drawable.smile_max_28).code("*eyes*").build());
            smiles.add(new Smile.Builder().res(R.drawable.smile_max_29).code("*telegram*").build());
            smiles.add(new Smile.Builder().res(R.drawable.smile_max_30).code("*lips*").build());
            smiles.add(new Smile.Builder().res(R.drawable.smile_max_31).code("*heart*").build());
            smiles.add(new Smile.Builder().res(R.drawable.smile_max_32).code("*gift*").build());
        }

        public int getCount() {
            return smiles.size();
        }

        public Smile getItem(int position) {
            return smiles.get(position);
        }

        /**
         * Every item reports id 0, so callers must rely on the position, as both click paths here
         * do.
         */
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView when the grid passes one and inflates smile_item only otherwise. The
         * image and listener are set again on every call because a recycled cell still holds the
         * values of its previous position. Example: if the cell that showed position 0 is reused
         * for position 5, its image and its OnClickItem are both replaced with those of entry 5.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                int layoutIdentificator = R.layout.smile_item;
                convertView = mInflater.inflate(layoutIdentificator, parent,
                        false);
            }
            ImageButton imageButton = (ImageButton) convertView.findViewById(R.id.image);
            imageButton.setImageResource(getItem(position).getRes());
            imageButton.setOnClickListener(new OnClickItem(getItem(position)));
            return convertView;
        }
    }
}
