/*
 * Wraps a Material Snackbar, hides its stock text and replaces its content with an inflated layout
 * holding an icon, a message, a close button and an action button. bindViews finds those views,
 * routes their clicks to the optional listener, reapplies the remembered action visibility,
 * message, variant and action text, then swaps the layout into the snackbar. It must run after
 * every inflation. Setters store their value in a field before touching views, so a later
 * re-inflation can restore it. show measures the message before drawing and switches to the
 * multiline layout when the text wraps.
 */
package app.snackbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.adobe.spectrum.spectrumbutton.SpectrumButton;
import com.adobe.spectrum.spectrumtoast.SpectrumClearButton;
import com.google.android.material.snackbar.Snackbar;

import com.google.android.material.R;

import toast.ColorRes;
import toast.DrawableRes;
import toast.IdRes;
import toast.LayoutRes;
import toast.StyleRes;

/**
 * Custom snackbar in spectrum style.
 */
public class CustomSnackbar {
    private final Snackbar snackbar;
    private final Snackbar.SnackbarLayout snackbarLayout;
    private Context context;

    private String message;
    private String actionText;

    private View contentView;
    private final LayoutInflater inflater;

    private LinearLayout container;
    private ImageView icon;
    private TextView messageView;
    private SpectrumClearButton closeButton;
    private SpectrumButton actionButton;

    private SnackbarListener listener;
    /**
     * Starts as NEUTRAL; bindViews replays it after each inflation.
     */
    private SnackbarVariant variant = SnackbarVariant.NEUTRAL;
    private final int neutralStyle = StyleRes.neutral;
    private final int positiveStyle = StyleRes.positive;
    private final int negativeStyle = StyleRes.negative;
    private final int infoStyle = StyleRes.info;


    /**
     * Starts true, so the action button stays gone until setActionHidden(false) is called.
     */
    private boolean actionHidden = true;
    /**
     * Records whether the last show switched to the long layout, so the next show first returns to
     * the short one.
     */
    private boolean multiline = false;


    public CustomSnackbar(View view, Context context, String message) {
        this.context = context;
        this.message = message;
        // The indefinite length is only a starting value; show replaces it with the duration it is
        // given.
        snackbar = Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE);
        snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();

        // Reassigning the current layout params requests another layout pass. The listener then
        // removes itself, so this happens only on the first layout.
        snackbarLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewGroup.LayoutParams layoutParams = snackbarLayout.getLayoutParams();
                        snackbarLayout.setLayoutParams(layoutParams);
                        snackbarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

        ((TextView) snackbarLayout.findViewById(R.id.snackbar_text)).setVisibility(View.INVISIBLE);

        this.context = context;
        inflater = LayoutInflater.from(context);
        // Clears the stock background so only the styled background of the inflated container
        // shows.
        snackbar.getView().setBackgroundColor(Color.TRANSPARENT);
        // Inflated with no parent; bindViews attaches it to the snackbar layout.
        contentView = inflater.inflate(LayoutRes.snackbar, null);
        bindViews();
    }

    private void bindViews() {
        container = contentView.findViewById(IdRes.container);
        icon = contentView.findViewById(IdRes.icon);
        closeButton = contentView.findViewById(IdRes.closeButton);
        messageView = contentView.findViewById(IdRes.message);
        actionButton = contentView.findViewById(IdRes.actionButton);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAction();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        // Runs after every view is found, because setVariant and applyStyle use the icon,
        // container, message and close views.
        setActionHidden(actionHidden);
        messageView.setText(message);
        setVariant(variant);
        setActionText(actionText);

        // Removing all children drops the stock content and any earlier inflated layout, so only
        // one content view remains, at index 0.
        snackbarLayout.removeAllViews();
        snackbarLayout.addView(contentView, 0);
    }

    private void useShortLayout() {
        contentView = inflater.inflate(LayoutRes.snackbar, null);
        bindViews();
    }

    private void useLongLayout() {
        contentView = inflater.inflate(LayoutRes.snackbarMultiline, null);
        bindViews();
    }

    /**
     * Reads the style's background and fontFamily at indexes 0 and 1, in the order the attribute
     * array lists them. They are applied only when the style defines at least one of these
     * attributes. The TypedArray is recycled in both cases.
     */
    private void applyStyle(int style) {
        TypedArray a = context.obtainStyledAttributes(style, new int[] {android.R.attr.background,
                android.R.attr.fontFamily});
        if (a.getIndexCount() > 0) {
            Drawable background = a.getDrawable(0);
            container.setBackground(background);
            Typeface tf = ResourcesCompat.getFont(context, a.getResourceId(1, -1));
            messageView.setTypeface(tf);
        }
        a.recycle();
    }

    /**
     * To dismiss snackbar
     */
    public void dismiss() {
        snackbar.dismiss();
    }

    /**
     * Stores the flag first so that bindViews can reapply it after a layout swap.
     */
    public void setActionHidden(boolean actionHidden) {
        this.actionHidden = actionHidden;
        if (actionHidden) {
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setVisibility(View.VISIBLE);
        }
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
        actionButton.setText(actionText);
    }

    public void setListener(SnackbarListener snackbarListener) {
        listener = snackbarListener;
    }

    /**
     * POSITIVE, NEGATIVE and INFO each set their own icon, tinted with the same color, show the
     * icon and the close button, and apply their own style. NEUTRAL, handled by default, hides the
     * icon and leaves the close button as the layout defines it.
     */
    public void setVariant(SnackbarVariant variant) {
        this.variant = variant;

        switch (variant) {
            case POSITIVE:
                icon.setImageResource(DrawableRes.positiveIcon);
                icon.setVisibility(View.VISIBLE);
                icon.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(
                        ColorRes.iconTint)));
                closeButton.setVisibility(View.VISIBLE);
                applyStyle(positiveStyle);
                break;
            case NEGATIVE:
                icon.setImageResource(DrawableRes.negativeIcon);
                icon.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(
                        ColorRes.iconTint)));
                icon.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                applyStyle(negativeStyle);
                break;
            case INFO:
                icon.setImageResource(DrawableRes.infoIcon);
                icon.setImageTintList(ColorStateList.valueOf(context.getResources().getColor(
                        ColorRes.iconTint)));
                icon.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                applyStyle(infoStyle);
                break;
            default:
                icon.setVisibility(View.GONE);
                applyStyle(neutralStyle);
                break;
        }
    }

    /**
     * Snackbar for showing custom styled Snackbar.
     * @param duration : define duration of Snackbar on screen
     * <p>
     * the text of the layout will be checked and if it takes more than one line the layout
     * will be changed to the long version of the layout.
     */
    public void show(int duration) {
        snackbar.setDuration(duration);
        snackbar.show();
        // If an earlier show switched to the long layout, the short one is restored so the line
        // count is measured in the short layout again.
        if (multiline) {
            useShortLayout();
        }

        // Registered on the message view that is current right now, which after the step above is
        // the short layout's view.
        messageView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        try {
                            // Removed before any layout swap, so the swap cannot trigger this
                            // listener again.
                            messageView.getViewTreeObserver().removeOnPreDrawListener(this);

                            // For example, a message that wraps to 2 lines gives a count of 2, so
                            // the long layout is inflated and bound, and multiline becomes true. A
                            // count of 1 keeps the short layout.
                            if (messageView.getLineCount() > 1) {
                                useLongLayout();
                                multiline = true;
                            }

                            // show is called again whether or not the layout was swapped.
                            snackbar.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Returning true lets the current draw go ahead.
                        return true;
                    }
                });
    }
}
