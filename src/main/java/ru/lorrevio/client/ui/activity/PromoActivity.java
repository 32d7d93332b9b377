/*
 * Builds a promo screen from two banner lists already held in the application settings, without
 * making any request of its own. onCreate fills three containers from the layout. One holds
 * PromoMambaBanner rows. The other two hold PromoUnileadBanner rows, split into games and
 * non-games by PromoUtils.isUnileadGame. A null response hides its whole section. Otherwise each
 * banner gets an inflated row with a Glide-loaded icon, text, and a click listener that passes its
 * launchKey and urlClick to IntentUtils.openBanner.
 */
package ru.lorrevio.client.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import ru.lorrevio.client.MambaApplication;
import ru.lorrevio.client.R;
import ru.lorrevio.client.annotation.ShowActionBar;
import ru.lorrevio.client.model.promo.PromoMambaBanner;
import ru.lorrevio.client.model.promo.PromoMambaResponse;
import ru.lorrevio.client.model.promo.PromoUnileadBanner;
import ru.lorrevio.client.model.promo.PromoUnileadResponse;
import ru.lorrevio.client.ui.ActionBarHomeAction;
import ru.lorrevio.client.util.IntentUtils;
import ru.lorrevio.client.util.PromoUtils;

/**
 *  Демонстрация различных баннеров PromoMambaBanner и PromoUnileadBanner, полученных по API
 */
@ShowActionBar(homeAction = ActionBarHomeAction.SHOW_MENU)
public class PromoActivity extends MambaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_promo);

        LayoutInflater inflater = LayoutInflater.from(this);

        /** Секция баннеров PromoMambaBanner */
        ViewGroup mambaContainer = (ViewGroup) findViewById(R.id.promo_container_mamba);
        // A null value means no Mamba promo data is stored, so the section is hidden rather than
        // left empty.
        PromoMambaResponse promoMamba = MambaApplication.getSettings().getPromoMamba();
        if (promoMamba == null) {
            mambaContainer.setVisibility(View.GONE);
        } else {
            List<PromoMambaBanner> mambaBanners = promoMamba.banners;
            for (final PromoMambaBanner mambaBanner : mambaBanners) {
                // Inflated with attachToRoot false so the container's layout params apply, while
                // the row itself is attached by the explicit addView below.
                View view = inflater.inflate(R.layout.item_promo_mamba, mambaContainer, false);
                // Glide is given the application context, so these image loads are tied to the
                // application rather than to this activity's lifecycle.
                Glide.with(getApplicationContext())
                        .load(mambaBanner.urlBanner)
                        .into((ImageView) view.findViewById(R.id.promo_icon));
                ((TextView) view.findViewById(R.id.promo_title)).setText(mambaBanner.title);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mambaBanner is final so each anonymous listener captures the banner of
                        // its own loop iteration.
                        IntentUtils.openBanner(PromoActivity.this, mambaBanner.launchKey, mambaBanner.urlClick);
                    }
                });
                mambaContainer.addView(view);
            }
        }

        /** Секция баннеров PromoUnileadBanner */
        ViewGroup unileadNonGamesContainer = (ViewGroup) findViewById(R.id.promo_container_unilead_non_games);
        ViewGroup unileadGamesContainer = (ViewGroup) findViewById(R.id.promo_container_unilead_games);
        PromoUnileadResponse promoUnilead = MambaApplication.getSettings().getPromoUnilead();
        // Both Unilead containers are hidden together because the one response feeds both of them.
        if (promoUnilead == null) {
            unileadNonGamesContainer.setVisibility(View.GONE);
            unileadGamesContainer.setVisibility(View.GONE);
        } else {
            List<PromoUnileadBanner> unileadBanners = promoUnilead.banners;
            // Index i of this list holds the view id of star i+1, so a rating value can index it
            // directly.
            final List<Integer> starIds = new ArrayList<>(5);
            starIds.add(R.id.promo_star_1);
            starIds.add(R.id.promo_star_2);
            starIds.add(R.id.promo_star_3);
            starIds.add(R.id.promo_star_4);
            starIds.add(R.id.promo_star_5);
            for (final PromoUnileadBanner unileadBanner : unileadBanners) {
                // Each banner goes into exactly one of the two containers, chosen per banner by
                // the game check.
                ViewGroup container = PromoUtils.isUnileadGame(unileadBanner) ? unileadGamesContainer : unileadNonGamesContainer;
                View unileadBannerView = inflater.inflate(R.layout.item_promo_unilead, container, false);
                Glide.with(getApplicationContext())
                        .load(unileadBanner.urlBanner)
                        .into((ImageView) unileadBannerView.findViewById(R.id.promo_icon));
                ((TextView) unileadBannerView.findViewById(R.id.promo_title)).setText(unileadBanner.title);
                ((TextView) unileadBannerView.findViewById(R.id.promo_description)).setText(unileadBanner.description);
                String categoriesString = PromoUtils.getUnileadCategoriesString(unileadBanner, this);
                // A null or empty categories string hides the categories view instead of leaving a
                // blank line.
                if (TextUtils.isEmpty(categoriesString)) {
                    unileadBannerView.findViewById(R.id.promo_categories).setVisibility(View.GONE);
                } else {
                    ((TextView) unileadBannerView.findViewById(R.id.promo_categories)).setText(categoriesString);
                }
                // Stars from index rating onward are dimmed to half opacity: a rating of 3 dims
                // indices 3 and 4 (stars 4 and 5), a rating of 5 dims none, and a rating of 0 dims
                // all five.
                for (int i = unileadBanner.rating; i < 5; ++i) {
                    unileadBannerView.findViewById(starIds.get(i)).setAlpha(0.5f);
                }
                unileadBannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentUtils.openBanner(PromoActivity.this, unileadBanner.launchKey, unileadBanner.urlClick);
                    }
                });
                container.addView(unileadBannerView);
            }
        }
    }

    @Override
    protected IntentFilter getIntentFilter() {
        // No broadcast filter is registered, since the screen reads stored settings and waits for
        // no API response.
        return null;
    }

    @Override
    public void onResponseReceive(Intent intent) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown for this screen.
        return false;
    }
}
