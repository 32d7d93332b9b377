/*
 * Hosts the smile picker as a one-page ViewPager whose tab strip is hidden. The page is a
 * SmileFragment built from the current click listener. The adapter reads the listener field once,
 * when onCreateView runs, so setOnItemClickListener has to be called before the view is created. A
 * listener set later never reaches the page.
 */
package ru.lorrevio.client.ui.fragment.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.widget.PagerSlidingTabStrip;

public class ChatAddSmileFragment extends Fragment {
    private ViewPager pager;
    private PagerSlidingTabStrip tabStrip;

    private OnClickSmileListener listener;


    /**
     * The given bundle becomes the fragment's arguments unchanged; nothing in this class reads it.
     */
    public static ChatAddSmileFragment newInstance(Bundle param) {
        ChatAddSmileFragment f = new ChatAddSmileFragment();
        f.setArguments(param);
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_container_pager, container, false);

        pager = (ViewPager) view.findViewById(R.id.pager);
        // Five offscreen pages are allowed, although the adapter supplies only one.
        pager.setOffscreenPageLimit(5);
        pager.setAnimation(null);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);

        // Pages are child fragments, so they belong to this fragment's lifecycle rather than the
        // activity's.
        pager.setAdapter(new SmilePagerAdapter(getChildFragmentManager()));

        pager.destroyDrawingCache();
        pager.getAdapter().notifyDataSetChanged();
        tabStrip.setViewPager(pager);
        tabStrip.setTabIcon(0, R.drawable.smile_min_01);
        tabStrip.setVisibility(View.GONE);

        return view;
    }

    /**
     * Takes effect only for adapters built after this call, since the page copies the listener
     * when it is created.
     */
    public void setOnItemClickListener(OnClickSmileListener listener) {
        this.listener = listener;
    }

    /**
     * Callback received when a smile has been clicked.
     */
    public interface OnClickSmileListener {

        public void addSmile(String code);

    }

    /**
     * Builds its single page in the constructor and serves it by index. getCount is therefore 1,
     * and getTitle returns an empty string for every position, so the hidden tabs have no text.
     */
    class SmilePagerAdapter extends FragmentPagerAdapter {

        private LinkedList<Fragment> pages;

        @Override
        public CharSequence getPageTitle(int i) {
            return getTitle(i);
        }

        public SmilePagerAdapter(FragmentManager fm) {
            super(fm);
            pages = new LinkedList<>();
            pages.add(SmileFragment.newInstance(listener));
        }

        @Override
        public Fragment getItem(int i) {
            return pages.get(i);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        public String getTitle(int position) {
            return "";
        }
    }

}
