/*
 * Shows a showcase section of banners in a ShowcaseSectionLayout, either inside the app's
 * RelativeLayout or inside an AdDialog. init() collects the icon URLs of the showcase sections,
 * choosing HD URLs on screens with density above 1.0, and downloads the ones not already known;
 * requestListener counts finished requests in pendingCount and reports onInit or onInitError when
 * it reaches zero. start() fills the shared sectionLayout and may call expand(), which moves it
 * into a new AdDialog; the layout reports shown banners back through onBannersShown. When the
 * dialog is destroyed, destroyListener detaches the listeners, moves the layout back under
 * parentView and reports onCollapse and onComplete.
 */
package ru.pelraro.android.adman.engines;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.android.adman.AdmanParams;
import ru.pelraro.android.adman.Tracer;
import ru.pelraro.android.adman.dialogs.AdDialog;
import ru.pelraro.android.adman.enums.Sections;
import ru.pelraro.android.adman.models.AdmanDB;
import ru.pelraro.android.adman.models.IconStatus;
import ru.pelraro.android.adman.models.banners.Banner;
import ru.pelraro.android.adman.models.banners.ShowcaseBanner;
import ru.pelraro.android.adman.models.sections.Section;
import ru.pelraro.android.adman.models.sections.ShowcaseSection;
import ru.pelraro.android.adman.net.ImageRequest;
import ru.pelraro.android.adman.net.Request;
import ru.pelraro.android.adman.net.Sender;
import ru.pelraro.android.adman.providers.FingerprintDataProvider;
import ru.pelraro.android.adman.utils.ImageCache;
import ru.pelraro.android.adman.views.ShowcaseBannerView;
import ru.pelraro.android.adman.views.ShowcaseSectionLayout;

public class ShowcaseEngine extends AbstractAdEngine implements ShowcaseSectionLayout.BannerLayoutListener {
    private ShowcaseSectionLayout sectionLayout;
    /**
     * Section now shown; set by start(), cleared by stop(), destroy() and the dialog's destroy
     * callback, and used by onBannersShown to name the section.
     */
    private ShowcaseSection section;
    private ArrayList<String> loadedUrls = new ArrayList();
    private AdDialog adDialog;
    private int pendingCount;

/**
 * Same counting as in init(): success stores the image in ImageCache, failure is retried while the
 * request reports fewer than two failed executions, and a finished request has its listener
 * removed. When pendingCount reaches zero, onInit fires if any URL is in loadedUrls (downloaded or
 * already cached), else onInitError.
 */
private Request.ExecuteListener requestListener = new Request.ExecuteListener() {
    @Override
    public void onExecute(Request request) {
        ImageRequest imageRequest = (ImageRequest) request;
        if (imageRequest.isSuccess()) {
            pendingCount--;
            imageRequest.setExecuteListener(null);
            if(imageRequest.getImage() != null){
                loadedUrls.add(imageRequest.getUrl());
                ImageCache.getCache().put(imageRequest.getUrl(), imageRequest.getImage());
            }
        } else {
            if(imageRequest.getFailExecutions()<2){
                Sender.addRequest(imageRequest, getContext());
            } else {
                pendingCount--;
                imageRequest.setExecuteListener(null);
            }
        }

        if(pendingCount == 0 && listener != null){
            if(loadedUrls.size() > 0){
                listener.onInit(ShowcaseEngine.this);
            } else {
                listener.onInitError(ShowcaseEngine.this);
            }
        }
    }
};

private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        // Only ShowcaseBannerView instances get this listener, through the section layout, so the
        // cast relies on that.
        ShowcaseBannerView bannerView = (ShowcaseBannerView)v;
        if (listener != null) {
            // The banner's notification is removed only when a listener is present to receive the
            // click.
            bannerView.removeNotification();
            listener.onAdClick(bannerView.getBanner().getId(), bannerView.getSection().getName(), ShowcaseEngine.this);
        }
    }
};

private AdDialog.OnDestroyListener destroyListener = new AdDialog.OnDestroyListener() {
    @Override
    public void onDestroy(AdDialog dialog) {
        Tracer.d("onDestroy AdDialog");
        // Ignores destroy callbacks from a dialog that has already been replaced or cleared.
        if(adDialog == dialog){
            adDialog = null;
            // The layout's listeners are detached before it returns to parentView, so banners
            // shown there no longer reach this engine until the next start().
            sectionLayout.setBannerLayoutListener(null);
            sectionLayout.setBannerClickListener(null);
            //moving sectionLayout back to the parent layout
            ViewGroup parent = (ViewGroup) sectionLayout.getParent();
            if(parent != null)
                parent.removeView(sectionLayout);
            if(parentView!=null)
                parentView.addView(sectionLayout);

            section = null;

            sectionLayout.setVisibility(View.INVISIBLE);
            if(listener != null){
                listener.onCollapse(ShowcaseEngine.this);
                listener.onComplete(ShowcaseEngine.this);
            }
        }
    }
};

public ShowcaseEngine(RelativeLayout parentView) {
    super("showcaseEngine", parentView);
    setupLayout();
}

private void setupLayout() {
    sectionLayout = new ShowcaseSectionLayout(getContext());
    sectionLayout.setVisibility(View.INVISIBLE);

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	params.addRule(RelativeLayout.CENTER_IN_PARENT);
	sectionLayout.setLayoutParams(params);

    parentView.addView(sectionLayout);
}

@Override
public void destroy() {
    // Runs once; afterwards sectionLayout is null and the other methods must not be called.
    if (!isDestroyed()) {
        super.destroy();
        collapse();
        adDialog = null;
        sectionLayout.removeBanners();
        if (sectionLayout.getParent() != null) {
            ((ViewGroup)sectionLayout.getParent()).removeView(sectionLayout);
        }
        sectionLayout = null;
        section = null;
    }
}

@Override
public void init(AdmanParams params, AdmanDB data) {
    super.init(params, data);
    Tracer.d("Init ShowcaseEngine");
    // Screen density picks the icon set: for example 2.0 uses the HD URLs and 1.0 the regular
    // ones.
    float density = FingerprintDataProvider.getInstance().getDeviceParamsDataProvider().getDensity();
    ArrayList<ImageRequest> loadQueue = new ArrayList<ImageRequest>();
    for (Section section:data.getSections()) {
        if(section.getType().equals(Sections.SHOWCASE) && section instanceof ShowcaseSection){
            ShowcaseSection showcaseSection = (ShowcaseSection)section;

            // The bubble icon URL may be null; enqueueImage skips null URLs.
            if(density > 1.0F)
                enqueueImage(showcaseSection.getBubbleIconHDUrl(), loadQueue);
            else
                enqueueImage(showcaseSection.getBubbleIconUrl(), loadQueue);

            for (ShowcaseBanner b : showcaseSection.getBanners()) {
                if(density > 1.0F){
                    if(b.getIconHDUrl()!=null)
                        enqueueImage(b.getIconHDUrl(), loadQueue);
                    if(b.getCoinsIconHDUrl()!=null)
                        enqueueImage(b.getCoinsIconHDUrl(), loadQueue);
                } else {
                    if(b.getIconUrl()!=null)
                        enqueueImage(b.getIconUrl(), loadQueue);
                    if(b.getCoinsIconUrl()!=null)
                        enqueueImage(b.getCoinsIconUrl(), loadQueue);
                }
            }

            for (IconStatus is : showcaseSection.getIconStatuses()) {
                if(density > 1.0F){
                    if(is.getIconHDUrl()!=null)
                        enqueueImage(is.getIconHDUrl(), loadQueue);
                } else {
                    if(is.getIconUrl()!=null)
                        enqueueImage(is.getIconUrl(), loadQueue);
                }
            }
        }
    }

     // With nothing to download, onInit is reported at once; otherwise requestListener reports it.
     pendingCount = loadQueue.size();
    if(pendingCount == 0) {
        if (listener != null) listener.onInit(ShowcaseEngine.this);
    } else {
    for (ImageRequest request : loadQueue) {
        Sender.addRequest(request, getContext());
    }
    }
}

@Override
public void start(Section section, Banner[] banners) {
    // A section with no banners, or of another type, is reported as no ad.
    if (section instanceof ShowcaseSection && section.getBannersCount() > 0) {
        this.section = (ShowcaseSection)section;
        sectionLayout.setSection(section, banners);
        sectionLayout.setBannerClickListener(clickListener);
        // The listeners are set on each start because the dialog's destroy callback removes them.
        sectionLayout.setBannerLayoutListener(this);

        sectionLayout.setVisibility(View.VISIBLE);
        if(!params.isUseAppLayout()){
            expand(0,0);
        }
    } else {
        if (listener != null) listener.onNoAd(ShowcaseEngine.this);
    }
}

@Override
public void updateData(AdmanDB data) {}

@Override
public void stop() {
    sectionLayout.setVisibility(View.INVISIBLE);
    sectionLayout.removeBanners();
    collapse();
    // adDialog is cleared after dismissing so a later destroy callback is ignored, and onComplete
    // is reported here only when a section was active.
    adDialog = null;
    if(section != null){
        section = null;

        if(listener != null){
            listener.onComplete(ShowcaseEngine.this);
        }
    }
}

@Override
public void expand(int parallax, int animDuration) {
    if(adDialog != null){
        collapse();
    }

    Tracer.d("expand ad");
    // The layout must lose its current parent before the dialog can hold it.
    if(sectionLayout.getParent()!=null)
        ((ViewGroup)sectionLayout.getParent()).removeView(sectionLayout);

    adDialog = new AdDialog(sectionLayout);
    adDialog.setOnDestroyListener(destroyListener);
    adDialog.show();

    if(listener!=null){
        listener.onExpand(parallax, animDuration, this);
    }
}

@Override
public void collapse() {
    if(adDialog != null){
        Tracer.d("collapse ad");
        adDialog.dismiss();
    }
}

@Override
public void pause() {
}

@Override
public void resume() {
}

/**
 * One shown banner is reported with its Banner object and section; several are reported as an
 * array of their ids with the section name. Example: three banners → a String[3] of ids. An empty
 * list reports nothing.
 */
@Override
public void onBannersShown(List<Banner> bannersId) {
    if(listener!=null && bannersId.size()!=0){
        if(bannersId.size()==1){
            listener.onAdStart(bannersId.get(0), section, ShowcaseEngine.this);
            Tracer.d("Counting banner "+bannersId.get(0));
        }else{
            List<String> ids = new ArrayList<String>();
            for(Banner banner:bannersId)
                ids.add(banner.getId());

            Tracer.d("Counting banners "+ids);
            String[] result=ids.toArray(new String[bannersId.size()]);
            listener.onAdStart(result, section.getName(), ShowcaseEngine.this);
        }
    }
 }

/**
 * Unlike the fullscreen engine this also skips null URLs. URLs found in ImageCache are marked
 * loaded without a request, and a URL already queued is not queued twice.
 */
private void enqueueImage(String url, ArrayList<ImageRequest> queue){
    if(url!=null && !loadedUrls.contains(url)){
        if(ImageCache.getCache().get(url) == null){
            boolean hasRequest = false;

            for (ImageRequest imageRequest : queue) {
                if (imageRequest.getUrl().equals(url)) {
                    hasRequest = true;
                    break;
                }
            }

            if (!hasRequest) {
                ImageRequest request = new ImageRequest(url);
                request.setExecuteListener(requestListener);
                queue.add(request);
            }
        } else {
            loadedUrls.add(url);
        }
    }
}
}
