package ru.lorrevio.client.ui.fragment.chat;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ru.lorrevio.client.R;
import ru.lorrevio.client.model.message.Sticker;
import ru.lorrevio.client.ui.widget.PagerSlidingTabStrip;

/**
 * Hosts the sticker picker as a one-page ViewPager with a hidden tab strip. The sticker list
 * travels in the fragment arguments under KEY_STICKERS. The adapter reads the list back when the
 * view is created and passes it, together with the current click listener, to a single
 * StickerFragment. Because the listener is copied at that moment, setOnItemClickListener must be
 * called before onCreateView.
 */
public class ChatAddStickerFragment extends Fragment {
    private static final String KEY_STICKERS = "KEY_STICKERS";
    private ViewPager pager;
    private PagerSlidingTabStrip tabStrip;

    private OnClickStickerListener listener;

    /**
     * The cast means the list passed in must really be an ArrayList of Parcelable stickers; any
     * other List implementation throws ClassCastException here.
     */
    public static ChatAddStickerFragment newInstance(List<Sticker> stickers) {
        ChatAddStickerFragment f = new ChatAddStickerFragment();
        Bundle param = new Bundle();
        param.putParcelableArrayList(KEY_STICKERS, (ArrayList<? extends Parcelable>) stickers);
        f.setArguments(param);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_container_pager, container, false);

        pager = (ViewPager) view.findViewById(R.id.pager);
        // With only one page, an offscreen limit of 1 keeps that page alive without preloading
        // anything else.
        pager.setOffscreenPageLimit(1);
        pager.setAnimation(null);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);

        pager.setAdapter(new StickerPagerAdapter(getChildFragmentManager()));
        tabStrip.setViewPager(pager);
        tabStrip.setTabIcon(0, R.drawable.ic_chat_sticker);
        tabStrip.setVisibility(View.GONE);

        return view;
    }

    public void setOnItemClickListener(OnClickStickerListener listener) {
        this.listener = listener;
    }

    /**
     * Callback received when a sticker has been clicked.
     */
    public interface OnClickStickerListener {

        public void addSticker(int stickerId);

    }

    class StickerPagerAdapter extends FragmentPagerAdapter {

        private LinkedList<Fragment> pages;

        @Override
        public CharSequence getPageTitle(int i) {
            return getTitle(i);
        }

        /**
         * getArguments must hold KEY_STICKERS, which is true only when the fragment came from
         * newInstance. The listener passed to the page is whatever value the field holds at this
         * moment.
         */
        public StickerPagerAdapter(FragmentManager fm) {
            super(fm);
            pages = new LinkedList<>();
            pages.add(StickerFragment.newInstance(listener, getArguments().<Sticker>getParcelableArrayList(KEY_STICKERS)));
        }

        @Override
        public Fragment getItem(int i) {
            return pages.get(i);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        /**
         * Every position gets an empty title, matching the hidden icon-only tab strip.
         */
        public String getTitle(int position) {
            return "";
        }
    }

}
