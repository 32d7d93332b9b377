/*
 * A FrameLayout that holds two lazy ViewStubs, for an error page and a loading page, plus an
 * optional data view. The data view's layout and id can come from the ContentFrame styled
 * attributes or from the setDataView methods. The stubs are added first and the data view last, so
 * the data view is drawn above them in the frame.
 */
package ru.lorrevio.client.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import ru.lorrevio.client.R;

public class ContentFrame extends FrameLayout {

    private final LayoutInflater layoutInflater;
    private View dataView;

	private Context context;

    public ContentFrame(Context context) {
        this(context, null, 0);
    }

    public ContentFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		this.context = context;

        // Index 0 of the styled attributes is read as the data layout and index 1 as its id. The
        // array is recycled once both have been read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ContentFrame);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Each stub inflates its layout only when something inflates it, and the resulting view
        // then carries the inflated id, not the stub id.
        ViewStub pageErrorStub = new ViewStub(context);
        pageErrorStub.setId(R.id.page_error_stub);
        pageErrorStub.setInflatedId(R.id.page_error);
        pageErrorStub.setLayoutResource(R.layout.page_error);
        addView(pageErrorStub);

        ViewStub pageLoadingStub = new ViewStub(context);
        pageLoadingStub.setId(R.id.page_progress_stub);
        pageLoadingStub.setInflatedId(R.id.page_progress);
        pageLoadingStub.setLayoutResource(R.layout.page_progress);
        addView(pageLoadingStub);

        // A missing layout gives 0, so no data view is created. A missing id gives View.NO_ID,
        // which fails the id > 0 check, so the inflated view keeps its own id.
        setDataView(typedArray.getResourceId(0, 0), typedArray.getResourceId(1, View.NO_ID));

        typedArray.recycle();
    }

    public void setDataView(int dataViewLayout, int dataLayoutId) {
        setDataView(layoutInflater, dataViewLayout, dataLayoutId);
    }

    /**
     * The view is inflated against this frame for its layout params but not attached, then added
     * explicitly. Each call adds another view and repoints dataView, while the earlier view stays
     * in the frame.
     */
    public void setDataView(LayoutInflater layoutInflater, int dataViewLayout, int dataLayoutId) {
        if (dataViewLayout != 0) {
            dataView = layoutInflater.inflate(dataViewLayout, this, false);
            if (dataLayoutId > 0) {
                dataView.setId(dataLayoutId);
            }
            addView(dataView);
        }
    }

    /**
     * A null view is ignored. As in the inflating variant, a layoutId of 0 or less leaves the
     * view's own id in place.
     */
    public void setDataView(View dataView, int layoutId) {
        if (dataView != null) {
            this.dataView = dataView;
            if (layoutId > 0) {
                this.dataView.setId(layoutId);
            }
            addView(this.dataView);
        }
    }

    public View getDataView() {
        return dataView;
    }
}
