/*
 * Inflates the header layout into itself and keeps references to the back button, title, progress
 * bar and button row. Screens then fill the row with image or text buttons at run time and can
 * clear it again. The loading methods and the enable/disable methods share one helper that
 * switches views in a given container on or off. It acts on the listed ids or, when no ids are
 * given, on the container's direct children.
 */
package com.aldano.everywhererun.header;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldano.everywhererun.R;

/**
 * The bar on top of a screen: back button, title, a row of buttons on the right and a loading
 * indicator that also locks the screen's views while it shows.
 */
public class HeaderBasic extends LinearLayout {

    private final View backButton;
    private final TextView titleView;
    private final ProgressBar progressBar;
    private final LinearLayout buttons;

    public HeaderBasic(Context context) {
        this(context, null);
    }

    public HeaderBasic(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(android.view.Gravity.CENTER_VERTICAL);
        // A background given in XML is kept; only a header without one gets the default colour.
        if (getBackground() == null) {
            setBackgroundResource(R.color.common_header_background);
        }
        // Attaching to this view makes the inflated views children of the header, so the
        // findViewById calls below can only run after the inflate.
        LayoutInflater.from(context).inflate(R.layout.header_basic, this, true);
        backButton = findViewById(R.id.headerBackButton);
        titleView = findViewById(R.id.headerTitle);
        progressBar = findViewById(R.id.headerProgress);
        buttons = findViewById(R.id.headerButtons);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setBackButtonListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setBackButtonVisibility(int visibility) {
        backButton.setVisibility(visibility);
    }

    /**
     * Both image button kinds go through addImage and differ only in the dimension resource used
     * for their size.
     */
    public ImageView addImageButton(Context context, int drawableResId, View.OnClickListener listener) {
        return addImage(context, drawableResId, listener, R.dimen.common_header_button_size);
    }

    public ImageView addBigImageButton(Context context, int drawableResId, View.OnClickListener listener) {
        return addImage(context, drawableResId, listener, R.dimen.common_header_big_button_size);
    }

    private ImageView addImage(Context context, int drawableResId, View.OnClickListener listener, int sizeRes) {
        ImageView button = new ImageView(context);
        button.setImageResource(drawableResId);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The button is square, with the same pixel size for width and height, and a left margin
        // separates it from the previous button.
        int size = getResources().getDimensionPixelSize(sizeRes);
        LayoutParams params = new LayoutParams(size, size);
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.common_header_button_margin);
        addButton(button, params, listener);
        return button;
    }

    public Button addTextButton(Context context, String text, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        addButton(button, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT), listener);
        return button;
    }

    /**
     * Buttons are appended at the end of the row, so they appear in the order they were added.
     */
    private void addButton(View button, LayoutParams params, View.OnClickListener listener) {
        button.setClickable(true);
        button.setOnClickListener(listener);
        buttons.addView(button, params);
    }

    /**
     * A null button is ignored.
     */
    public void setButtonImage(ImageView button, int drawableResId) {
        if (button != null) {
            button.setImageResource(drawableResId);
        }
    }

    public void removeImageButton(View button) {
        buttons.removeView(button);
    }

    public void removeAllButtons() {
        buttons.removeAllViews();
    }

    /**
     * Shows the progress indicator and disables the views with the given ids in the container
     * (every child of the container when no id is given).
     */
    public void showLoadingIndicator(Activity activity, ViewGroup container, int... viewIds) {
        progressBar.setVisibility(View.VISIBLE);
        setViewsEnabled(container, false, box(viewIds));
    }

    /**
     * Undoes showLoadingIndicator: it hides the progress bar and enables the views again. Passing
     * the same container and ids as the matching show call re-enables exactly the views that call
     * disabled.
     */
    public void hideLoadingIndicator(Activity activity, ViewGroup container, int... viewIds) {
        progressBar.setVisibility(View.GONE);
        setViewsEnabled(container, true, box(viewIds));
    }

    public void disableViews(Activity activity, ViewGroup container, Integer... viewIds) {
        setViewsEnabled(container, false, viewIds);
    }

    public void enableViews(Activity activity, ViewGroup container, Integer... viewIds) {
        setViewsEnabled(container, true, viewIds);
    }

    /**
     * Turns the int varargs into the Integer array that setViewsEnabled takes. A null array
     * becomes an empty one, which selects all children.
     */
    private static Integer[] box(int[] ids) {
        Integer[] boxed = new Integer[ids == null ? 0 : ids.length];
        for (int i = 0; i < boxed.length; i++) {
            boxed[i] = ids[i];
        }
        return boxed;
    }

    private static void setViewsEnabled(ViewGroup container, boolean enabled, Integer[] viewIds) {
        if (container == null) {
            return;
        }
        // Without ids only direct children change; setEnabled does not reach views nested inside
        // them.
        if (viewIds == null || viewIds.length == 0) {
            for (int i = 0; i < container.getChildCount(); i++) {
                container.getChildAt(i).setEnabled(enabled);
            }
            return;
        }
        for (Integer id : viewIds) {
            // findViewById searches the whole container tree, so listed ids may be nested; null
            // entries and ids that are not found are skipped.
            View view = id == null ? null : container.findViewById(id);
            if (view != null) {
                view.setEnabled(enabled);
            }
        }
    }
}
