package ru.lorrevio.client.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import ru.lorrevio.client.R;
import ru.lorrevio.client.ui.widget.NameWithAgeTextView;

/**
 * UI helper utilities
 */
public final class MambaUiUtils {

    private MambaUiUtils() {
    }

    /**
     * Returns null when the query finds no row. Only the DATA column is read, and the cursor is
     * closed on every path, including exceptions.
     */
    public static String convertImageUriToPath(Uri uri, Context context) {
        String imagePath = null;
        Cursor cursor = null;
        try {
            String[] filePathColumn = {
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.ImageColumns.ORIENTATION
            };

            cursor = context.getContentResolver().query(uri, filePathColumn,
                    null, null, null);
            if (cursor == null) return null;
            // Throws IllegalArgumentException if the provider lacks the DATA column.
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

            if (cursor.moveToFirst()) {
                imagePath = cursor.getString(columnIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return imagePath;
    }

    public static void hideSoftKeyboard(Context ctx, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    public static void showSoftKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftKeyboard(Activity activity) {
        // No-op when nothing in the activity has focus, since there is then no window token.
        View view = activity.getCurrentFocus();
        if (null != view) {
            hideSoftKeyboard(activity, view.getWindowToken());
        }
    }

    /**
     * Open URL in  Google Play.<br>
     * If market app not installed - open URL via browser.
     * @param ctx
     */
    public static void openGooglePlay(Context ctx) {
        // Tries the Play Store app scheme first, then the web URL. A toast appears only if neither
        // can be handled.
        String url = "market://details?id=%s";
        String packageName = ctx.getPackageName();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-activity context start the activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(String.format(url, packageName)));
        if (IntentUtils.isIntentAvailable(ctx, intent)) {
            startActivitySafely(ctx, intent);
        } else {
            intent.setData(Uri.parse(String.format("https://play.google.com/store/apps/details?id=%s",
                    packageName)));
            if (IntentUtils.isIntentAvailable(ctx, intent)) {
                startActivitySafely(ctx, intent);
            } else {
                Toast.makeText(
                        ctx,
                        "Could not open Android market, please install the market app.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Returns false instead of throwing when the start fails. Callers here ignore the result.
     */
    private static boolean startActivitySafely(Context ctx, Intent intent) {
        boolean result = false;
        try {
            ctx.startActivity(intent);
            result = true;
        } catch (ActivityNotFoundException e) {
        } catch (Exception e) {
        }

        return result;
    }


    public static boolean isSW360(Context context) {
        return context.getResources().getBoolean(R.bool.is_sw360_and_more);
    }


    /**
     * Calculate column count for GridLayout,
     * row data is determined by data (How much columns you need and it's size) and size of layout.
     *
     * @param columnWidth Requested width of a column
     * @param defaultSpace Between single item in row
     * @param layoutWidth Full width of layout
     * @return Column count, at least 1
     */
    public static int determineGridColumnCount(int columnWidth, int defaultSpace,
                                               int layoutWidth) {
        // Each column takes width + space; adding one space to the layout accounts for the last
        // column having none. Example: width 100, space 10, layout 320 gives (320+10)/(100+10) =
        // 3. A non-positive width falls back to 2, and a result of 0 becomes 1.
        int columnCount = columnWidth > 0 ? (layoutWidth + (defaultSpace)) / (columnWidth + (defaultSpace)) : 2;
        if (columnCount <= 0) {
            columnCount = 1;
        }
        return columnCount;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.is_tablet);
    }

    /**
     * Runs the runnable once, on the next global layout, when view sizes are known. The listener
     * removes itself first so it never fires twice.
     */
    public static void doAfterLayout(final View view, final Runnable runnable) {
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from API 16; older versions use the
                // deprecated name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                runnable.run();
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    /**
     * Tiles the bitmap horizontally only. Null resources or a null view makes this a no-op.
     * setBackground exists only from API 16.
     */
    public static void setShadowDrawable(Resources resources, View shadow, int iconId) {
        if (resources == null || shadow == null) {
            return;
        }
        BitmapDrawable drawable = new BitmapDrawable(resources, BitmapFactory.decodeResource(resources, iconId));

        drawable.setAntiAlias(true);
        drawable.setTileModeX(Shader.TileMode.REPEAT);

        //Set drawable background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            shadow.setBackgroundDrawable(drawable);
        } else {
            shadow.setBackground(drawable);
        }
    }

    /**
     * Same as above for an already decoded drawable, which must not be null.
     */
    public static void setShadowDrawable(BitmapDrawable drawable, View shadow) {
        if (shadow == null) {
            return;
        }

        drawable.setAntiAlias(true);
        drawable.setTileModeX(Shader.TileMode.REPEAT);

        //Set drawable background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            shadow.setBackgroundDrawable(drawable);
        } else {
            shadow.setBackground(drawable);
        }
    }

    /**
     * Установка заголовка анкеты
     * @param name - имя пользователя
     * @param age - возраст пользователя, показывается только если больше нуля
     */
    public static void showUserNameAtActionBar(AppCompatActivity activity, String name, int age) {
        // Requires the activity to have a support action bar.
        final ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        NameWithAgeTextView nwa = new NameWithAgeTextView(activity);
        nwa.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        nwa.setGravity(Gravity.CENTER_VERTICAL);
        nwa.setTextColor(activity.getResources().getColor(R.color.ActionBarText));
        nwa.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        nwa.setName(name);
        if(age > 0) {
            nwa.setAge(String.valueOf(age));
        }
        actionBar.setCustomView(nwa);
    }


    /**
     * Установка видимости элемента
     * @param parentViewForSearch - parent View
     * @param viewId - id вложения
     * @param visibility - видимость {@link android.view.View}
     */
    public static void setVisibility(View parentViewForSearch, int viewId, int visibility) {
        if (parentViewForSearch != null) {
            View view = parentViewForSearch.findViewById(viewId);
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }


    /**
     * Agreed with Android documentation:
     * Returns true if this activity is in the process of, or has already been destroyed.
     * This method is preferred over <code>
     * isFinishing()</code> in most cases because it takes into account all destruction reasons,
     * not just for finish() being called.
     * You should avoid doing any work that could to startManagingCursor(android.database.Cursor),
     * runOnUiThread(java.lang.Runnable), etc., if this method returns true.
     * @return true if this activity is in the process of, or has already been destroyed.
     */
    public static boolean isActivityFinished(Activity activity) {
        boolean isDestroyed = false;

        // isDestroyed exists only from API 17; older versions rely on isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isDestroyed = activity.isDestroyed();
        }

        final boolean isFinishing = isDestroyed || activity.isFinishing();

        return isFinishing;
    }

    /**
     * Определяет, нужно ли показывать мини фотоленту: только не в ландшафтном режиме
     * и только на экранах от sw360
     * @param context
     * @return true, если мини фотоленту нужно показывать
     */
    public static boolean isMiniPhotolineShown(final Context context) {

        // Returns false in landscape regardless of screen width.
        final boolean isLandscape = context.getResources().getBoolean(R.bool.is_land);
        if(!isLandscape) {
            final boolean isNormalPhone = context.getResources().getBoolean(R.bool.is_sw360_and_more);
            return isNormalPhone;
        } else {
            return false;
        }
    }

}
