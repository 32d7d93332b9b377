package ru.lorrevio.client.ui.widget;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.SwitchMode;

/**
 * Переключает контент экрана между тремя страницами: данные, загрузка и ошибка с кнопкой повтора.
 * The pages are children of one frame (see {@link ContentFrame}): the data view and two ViewStubs
 * whose inflated ids are the progress and error ids. A stub is inflated the first time its page is
 * shown; the page not shown is GONE.
 */
public class LayoutSwitcher {

    /**
     * Получает нажатие кнопки повтора на странице ошибки.
     */
    public interface RetryButtonListener {
        void onRetry();
    }

    private final ViewGroup root;
    private final int dataViewId;
    private final int progressViewId;
    private final int errorViewId;
    private final RetryButtonListener retryButtonListener;

    /**
     * @param root            frame holding the three pages
     * @param dataViewId      id of the data view
     * @param progressViewId  id of the progress page (the inflated id of its stub)
     * @param errorViewId     id of the error page (the inflated id of its stub)
     * @param listener        gets the retry button clicks, may be null
     * @param defaultMode     page shown right away
     */
    public LayoutSwitcher(ViewGroup root, int dataViewId, int progressViewId, int errorViewId,
                          RetryButtonListener listener, SwitchMode defaultMode) {
        this.root = root;
        this.dataViewId = dataViewId;
        this.progressViewId = progressViewId;
        this.errorViewId = errorViewId;
        this.retryButtonListener = listener;

        switch (defaultMode) {
            case LOADING:
                switchToLoadingMode();
                break;
            case ERROR:
                switchToErrorMode(null);
                break;
            case DATA:
            default:
                switchToDataMode();
                break;
        }
    }

    /**
     * Показать страницу с данными.
     */
    public void switchToDataMode() {
        setVisibility(findPage(dataViewId, false), View.VISIBLE);
        setVisibility(findPage(progressViewId, false), View.GONE);
        setVisibility(findPage(errorViewId, false), View.GONE);
    }

    /**
     * Показать страницу загрузки.
     */
    public void switchToLoadingMode() {
        setVisibility(findPage(progressViewId, true), View.VISIBLE);
        setVisibility(findPage(dataViewId, false), View.GONE);
        setVisibility(findPage(errorViewId, false), View.GONE);
    }

    /**
     * Показать страницу ошибки.
     *
     * @param errorText текст ошибки; an empty text shows the generic network error
     */
    public void switchToErrorMode(String errorText) {
        final View errorView = findPage(errorViewId, true);
        if (errorView != null) {
            final TextView textView = (TextView) errorView.findViewById(R.id.page_error_text);
            if (textView != null) {
                if (TextUtils.isEmpty(errorText)) {
                    textView.setText(R.string.network_error_text);
                } else {
                    textView.setText(errorText);
                }
            }
        }
        setVisibility(errorView, View.VISIBLE);
        setVisibility(findPage(dataViewId, false), View.GONE);
        setVisibility(findPage(progressViewId, false), View.GONE);
    }

    /**
     * Finds the page among the frame's children. A page still in its stub is inflated only when
     * inflate is true; otherwise null is returned for it.
     */
    private View findPage(int pageId, boolean inflate) {
        final int count = root.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewStub) {
                final ViewStub stub = (ViewStub) child;
                if (stub.getInflatedId() == pageId) {
                    return inflate ? onPageInflated(stub.inflate()) : null;
                }
            } else if (child.getId() == pageId) {
                return child;
            }
        }
        // A page nested deeper than the frame's own children.
        return root.findViewById(pageId);
    }

    private View onPageInflated(View page) {
        if (page.getId() == errorViewId) {
            final View retryButton = page.findViewById(R.id.page_error_retry);
            if (retryButton != null) {
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (retryButtonListener != null) {
                            retryButtonListener.onRetry();
                        }
                    }
                });
            }
        }
        return page;
    }

    private static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
