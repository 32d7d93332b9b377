/*
 * Shows one fullscreen image banner, either inside the app's RelativeLayout or inside an AdDialog.
 * init() collects each landscape and portrait image URL from the fullscreen sections and downloads
 * the ones not already known; requestListener counts the finished requests in pendingCount and
 * reports onInit or onInitError when the count reaches zero. start() takes the section's first
 * banner, puts its images into the shared fsView and may call expand(), which moves fsView into a
 * new AdDialog. When that dialog is destroyed, destroyListener moves fsView back under parentView,
 * hides it and reports onCollapse and onComplete. stop() and destroy() hide or detach the view and
 * drop the current banner.
 */
package ru.pelraro.android.adman.engines;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ru.pelraro.android.adman.AdmanParams;
import ru.pelraro.android.adman.Tracer;
import ru.pelraro.android.adman.dialogs.AdDialog;
import ru.pelraro.android.adman.models.AdmanDB;
import ru.pelraro.android.adman.models.ImageData;
import ru.pelraro.android.adman.models.banners.Banner;
import ru.pelraro.android.adman.models.banners.FullscreenBanner;
import ru.pelraro.android.adman.models.sections.FullscreenSection;
import ru.pelraro.android.adman.models.sections.Section;
import ru.pelraro.android.adman.net.ImageRequest;
import ru.pelraro.android.adman.net.Request;
import ru.pelraro.android.adman.net.Sender;
import ru.pelraro.android.adman.utils.DiskImageCache;
import ru.pelraro.android.adman.utils.ImageCache;
import ru.pelraro.android.adman.views.FSView;
import ru.pelraro.android.adman.views.controls.AdInfoButton;

public class FullscreenEngine extends AbstractAdEngine {
    /**
     * Banner now on screen; it is set by start() and cleared by stop(), destroy() and the dialog's
     * destroy callback, and stop() uses it to decide whether to report onComplete.
     */
    private FullscreenBanner banner;
    /**
     * URLs whose images are ready, either downloaded here or found in ImageCache during init(); a
     * non-empty list at the end of loading means init succeeded.
     */
    private ArrayList<String> loadedUrls = new ArrayList();
    private AdInfoButton infoButton;
    private AdDialog adDialog;
    private FSView fsView;
    /**
     * Number of queued image requests that have neither succeeded nor given up retrying.
     */
    private int pendingCount;

    /**
     * One listener for both fsView and its close button: a click on fsView itself is an ad click,
     * and any other view (the close button) is a close request.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(listener!=null) {
                if(v == fsView) {
                    listener.onAdClick(banner, FullscreenEngine.this);
                } else {
                    listener.onCloseClick(FullscreenEngine.this);
                }
            }
        }
    };

    /**
     * A successful request is counted as done and its image is put in ImageCache. A failed request
     * is sent again while it reports fewer than two failed executions, and otherwise it is counted
     * as done with nothing stored. The listener is detached once a request is finished so later
     * callbacks from it are not counted twice. Example: three queued URLs, two succeed and one
     * fails for good: pendingCount goes 3→2→1→0 and onInit fires because loadedUrls is not empty.
     */
    private Request.ExecuteListener requestListener = new Request.ExecuteListener() {
        @Override
        public void onExecute(Request sender) {
            ImageRequest request = (ImageRequest) sender;
            if (request.isSuccess()) {
                pendingCount--;
                request.setExecuteListener(null);
                if(request.getImage() != null){
                    loadedUrls.add(request.getUrl());
                    ImageCache.getCache().put(request.getUrl(), request.getImage());
                }
            } else {
                if(request.getFailExecutions()<2){
                    Sender.addRequest(request, getContext());
                } else {
                    pendingCount--;
                    request.setExecuteListener(null);
                }
            }

            // URLs found in the cache during init() are already in loadedUrls, so onInit can fire
            // even when every queued download failed.
            if(pendingCount == 0 && listener != null){
                if(loadedUrls.size() > 0){
                    listener.onInit(FullscreenEngine.this);
                } else {
                    listener.onInitError(FullscreenEngine.this);
                }
            }
        }
    };

    private AdDialog.OnDestroyListener destroyListener = new AdDialog.OnDestroyListener() {
        @Override
        public void onDestroy(AdDialog dialog) {
            Tracer.d("onDestroy AdDialog");
            // A destroy callback from a dialog that has since been replaced or cleared is ignored,
            // so only the dialog now showing can reset the engine.
            if(adDialog == dialog){
                adDialog = null;

                //moving fsView back to the parent layout
                ViewGroup parent = (ViewGroup) fsView.getParent();
                if(parent != null)
                    parent.removeView(fsView);
                // fsView must have no parent before it is added to parentView, which is why it was
                // removed from the dialog's layout first.
                if(parentView!=null)
                    parentView.addView(fsView);

                banner = null;

                fsView.setVisibility(View.INVISIBLE);
                // Passing null bitmaps drops the last banner's images from the view until start()
                // sets new ones.
                fsView.setImages(null, null, false);
                if(listener != null){
                    listener.onCollapse(FullscreenEngine.this);
                    listener.onComplete(FullscreenEngine.this);
                }
            }
        }
    };

    public FullscreenEngine(RelativeLayout parentView) {
        super("fullscreenEngine", parentView);
        setupViews();
    }

    /**
     * The full-size view is added hidden to the parent at construction and stays there until
     * expand() moves it into a dialog.
     */
    private void setupViews() {
        fsView = new FSView(getContext());
        fsView.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		fsView.setLayoutParams(params);

        parentView.addView(fsView);

        fsView.setOnClickListener(clickListener);
        fsView.getCloseButton().setOnClickListener(clickListener);
    }

    @Override
    public void destroy() {
        // The isDestroyed() guard lets destroy() run only once; after it, fsView is null and the
        // other methods must not be called.
        if (!isDestroyed()) {
            super.destroy();
            // Dismissing the dialog comes before adDialog is cleared so that a destroy callback
            // arriving during dismiss still matches it.
            collapse();
            adDialog = null;
            if(fsView != null){
                fsView.setOnClickListener(null);
                if(fsView.getCloseButton() != null){
                    fsView.getCloseButton().setOnClickListener(null);
                }
                if (fsView.getParent() != null) {
                    ((ViewGroup)fsView.getParent()).removeView(fsView);
                }
                fsView = null;
            }
            banner = null;
        }
    }

    @Override
    public void init(AdmanParams params, AdmanDB data) {
        super.init(params, data);

        ArrayList<ImageRequest> loadQueue = new ArrayList<ImageRequest>();

        for (Section section : data.getSections()) {
            // Only sections that both report the "fullscreen" type and are FullscreenSection
            // instances are scanned.
            if (section.getType().equals("fullscreen") && section instanceof FullscreenSection) {
                ArrayList<FullscreenBanner> bannerList = ((FullscreenSection) section).getBanners();
                for (FullscreenBanner b : bannerList) {
                    ImageData image = b.getLandscapeImage();
                    if (image != null && image.getUrl() != null) {
                        enqueueImage(image.getUrl(), loadQueue);
                    }
                    image = b.getPortraitImage();
                    if (image != null && image.getUrl() != null) {
                        enqueueImage(image.getUrl(), loadQueue);
                    }
                }
            }
        }

        // With nothing to download, onInit is reported right away; otherwise it is reported by
        // requestListener once pendingCount reaches zero.
        pendingCount = loadQueue.size();
        if(pendingCount == 0) {
            if(listener!=null) listener.onInit(FullscreenEngine.this);
        } else {
            for (ImageRequest request : loadQueue) {
                Sender.addRequest(request, getContext());
            }
        }
    }

    @Override
    public void start(Section section, Banner[] banners) {
        if(section instanceof  FullscreenSection){
            ArrayList<FullscreenBanner> bannerList = ((FullscreenSection)section).getBanners();
            if(bannerList.size()>0){
                // Only the first banner of the section is shown.
                FullscreenBanner fsb = bannerList.get(0);
                String landscapeUrl = null, portraitUrl = null;
                if(fsb.getLandscapeImage()!=null)
                    landscapeUrl = fsb.getLandscapeImage().getUrl();
                if(fsb.getPortraitImage()!=null)
                    portraitUrl = fsb.getPortraitImage().getUrl();

                if(landscapeUrl == null && portraitUrl == null){
                    if(listener!=null) listener.onNoAd(FullscreenEngine.this);
                } else {
                    this.banner = fsb;
                    loadImages(landscapeUrl, portraitUrl);
                    // An info button is added only when the section has an info URL; otherwise any
                    // earlier one is removed.
                    updateInfoButton(section);

                    fsView.setVisibility(View.VISIBLE);
                    if(listener!=null) listener.onAdStart(fsb, section, this);
                }

                // The dialog opens here only when the banner has an image and the app layout is not used.
                if(!params.isUseAppLayout() && (landscapeUrl != null || portraitUrl != null)){
                    expand(0,0);
                }
            } else {
                if(listener!=null) listener.onNoAd(FullscreenEngine.this);
            }
        } else {
            if(listener!=null) listener.onNoAd(FullscreenEngine.this);
        }
    }

    /**
     * Decides whether the images can be set at once from ImageCache or must be looked up in the
     * background. Example: both URLs given, landscape cached and portrait not → needToLoad is
     * true; only a landscape URL, and it is cached → the first two tests fail, the third has no
     * portrait URL, so needToLoad is false and the bitmap is set at once.
     */
    private void loadImages(String landscapeUrl, String portraitUrl){
        Bitmap landscapeBitmap = null, portraitBitmap = null;
        if(landscapeUrl!=null)
            landscapeBitmap = ImageCache.getCache().get(landscapeUrl);
        if(portraitUrl!=null)
            portraitBitmap = ImageCache.getCache().get(portraitUrl);

        boolean needToLoad;
        if(landscapeUrl != null && portraitUrl != null){
            needToLoad = !(landscapeBitmap!=null && portraitBitmap!=null);
        }else if(landscapeUrl != null && landscapeBitmap == null){
            needToLoad = true;
        }else if(portraitUrl != null && portraitBitmap == null){
            needToLoad = true;
        }else{
            needToLoad = false;
        }

        if (needToLoad) {
            // The view is cleared before the task starts so the previous banner's images are not
            // shown while it works.
            fsView.setImages(null, null, false);
            BitmapWorkerTask task = new BitmapWorkerTask(fsView, banner.isAllowClose());
            task.execute(landscapeUrl, portraitUrl);
        } else {
            fsView.setImages(landscapeBitmap, portraitBitmap, banner.isAllowClose());
        }
    }

    /**
     * The button is created once, added inside fsView so it moves with it into the dialog, and
     * reused with the new URL on later starts.
     */
    private void updateInfoButton(Section section) {
        if(section == null || section.getInfoUrl() == null){
            if(infoButton != null){
                ViewGroup parent = (ViewGroup) infoButton.getParent();
                if(parent != null){
                    parent.removeView(infoButton);
                }
                infoButton = null;
            }
            return;
        }

        if(infoButton==null){
            infoButton = new AdInfoButton(getContext());
            fsView.addView(infoButton, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }

        infoButton.setUrl(section.getInfoUrl());
    }

    @Override
    public void updateData(AdmanDB data) {}

    @Override
    public void stop() {
        // Hiding and clearing the view happens even when no banner is active, so stop() can be
        // called in any state.
        fsView.setVisibility(View.INVISIBLE);
        fsView.setImages(null, null, false);
        collapse();
        // Clearing adDialog after dismissing means a destroy callback that arrives later no longer
        // matches and is ignored, so onComplete comes from here, and only when a banner was
        // active.
        adDialog = null;

        if(banner != null){
            banner = null;

            if(listener != null){
                listener.onComplete(FullscreenEngine.this);
            }
        }
    }

    @Override
    public void expand(int parallax, int animDuration) {
        // Any dialog already open is dismissed first so that fsView is shown by one dialog at a
        // time.
        if(adDialog != null){
            collapse();
        }

        Tracer.d("expand ad");
        // An Android view can have only one parent, so fsView is detached from its current layout
        // before the dialog takes it.
        if(fsView.getParent()!=null)
            ((ViewGroup)fsView.getParent()).removeView(fsView);

        adDialog = new AdDialog(fsView);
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
     * Skips URLs already marked loaded, marks URLs found in ImageCache as loaded without a
     * request, and adds one request per remaining URL. Example: a banner using the same URL for
     * landscape and portrait yields one request, because the second call finds it in the queue.
     */
    private void enqueueImage(String url, ArrayList<ImageRequest> queue){
        if(!loadedUrls.contains(url)){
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

    /**
     * Looks up the banner's images off the main thread, checking the memory cache before the disk
     * cache and copying disk hits into memory, then sets them on the view on the main thread.
     */
    class BitmapWorkerTask extends AsyncTask<String, Void, Void> {
        private Bitmap landscapeBitmap, portraitBitmap;
        /**
         * Held weakly so a pending task does not keep a removed view alive; if the view is gone by
         * the end, the result is dropped.
         */
        private WeakReference<FSView> viewRef;
        private boolean allowClose;

        public BitmapWorkerTask(FSView view, boolean allowClose) {
            viewRef = new WeakReference<FSView>(view);
            this.allowClose = allowClose;
        }

        @Override
        protected Void doInBackground(String... data) {
         try {
            String landscapeUrl = data[0], portraitUrl = data[1];

            if(landscapeUrl!=null){
                landscapeBitmap = ImageCache.getCache().get(landscapeUrl);
                if(landscapeBitmap == null){
                    landscapeBitmap = DiskImageCache.getCache().get(landscapeUrl);
                    if(landscapeBitmap != null){
                        ImageCache.getCache().put(landscapeUrl, landscapeBitmap);
                    }
                }
            }

            if(portraitUrl!=null){
                portraitBitmap = ImageCache.getCache().get(portraitUrl);
                if(portraitBitmap == null){
                    portraitBitmap = DiskImageCache.getCache().get(portraitUrl);
                    if(portraitBitmap != null){
                        ImageCache.getCache().put(portraitUrl, portraitBitmap);
                    }
                }
            }
         }
         catch (Throwable e) {
            Tracer.d(e.getMessage());
         }
            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {
            FSView view = viewRef.get();
            if (view != null) {
                // setAlpha and animate() need API level 11 (Honeycomb), so older devices get the
                // images without the fade-in.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                    view.setAlpha(0);
                    view.animate().alpha(1).setDuration(300);
                }
                view.setImages(landscapeBitmap, portraitBitmap, allowClose);
            }

            // The task lets go of its bitmaps once they are handed to the view.
            landscapeBitmap = null;
            portraitBitmap = null;
        }
    }
}
