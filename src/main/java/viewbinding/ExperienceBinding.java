/*
 * Binds a view tree whose root is a ScrollView, exposing thirteen located children plus the root
 * again as scrollView. inflate builds the tree from R.layout.experience and hands it to bind. bind
 * looks up each child by id in a fixed order and stops at the first one absent. Some fields take
 * ids with other names: title comes from R.id.headline and subtitle from R.id.subheadline. bind
 * returns only once every lookup has succeeded, so every field is non-null.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adobe.aero.view.CustomConstraintLayout;
import com.adobe.spectrum.spectrumbutton.SpectrumButton;
import com.adobe.spectrum.spectrumcircleloader.SpectrumCircleLoader;

import androidx.viewbinding.ViewBindings;

public final class ExperienceBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final View separator;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView caption;

  @NonNull
  public final SpectrumCircleLoader loader;

  @NonNull
  public final TextView label;

  @NonNull
  public final TextView hint;

  @NonNull
  public final CustomConstraintLayout container;

  /**
   * Same object as the root; it is not looked up among the children.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final SpectrumButton actionButton;

  @NonNull
  public final ImageView badge;

  /**
   * Only bind calls this, after every lookup has succeeded.
   */
  private ExperienceBinding(@NonNull ScrollView rootView, @NonNull TextView title,
      @NonNull View divider, @NonNull TextView subtitle, @NonNull View separator,
      @NonNull ImageView icon, @NonNull TextView message, @NonNull TextView caption,
      @NonNull SpectrumCircleLoader loader, @NonNull TextView label, @NonNull TextView hint,
      @NonNull CustomConstraintLayout container, @NonNull ScrollView scrollView,
      @NonNull SpectrumButton actionButton, @NonNull ImageView badge) {
    this.rootView = rootView;
    this.title = title;
    this.divider = divider;
    this.subtitle = subtitle;
    this.separator = separator;
    this.icon = icon;
    this.message = message;
    this.caption = caption;
    this.loader = loader;
    this.label = label;
    this.hint = hint;
    this.container = container;
    this.scrollView = scrollView;
    this.actionButton = actionButton;
    this.badge = badge;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ExperienceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false and added by hand afterwards; the parent must be non-null
    // when attachToParent is true, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.experience, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExperienceBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before its lookup, so on the first null the nested ifs unwind to the
    // break and id still names the missing view.
    missingId: {
      id = R.id.headline;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title != null) {
        id = R.id.divider;
        View divider = ViewBindings.findChildViewById(rootView, id);
        if (divider != null) {
          id = R.id.subheadline;
          TextView subtitle = ViewBindings.findChildViewById(rootView, id);
          if (subtitle != null) {
            id = R.id.separator;
            View separator = ViewBindings.findChildViewById(rootView, id);
            if (separator != null) {
              id = R.id.icon;
              ImageView icon = ViewBindings.findChildViewById(rootView, id);
              if (icon != null) {
                id = R.id.message;
                TextView message = ViewBindings.findChildViewById(rootView, id);
                if (message != null) {
                  id = R.id.caption;
                  TextView caption = ViewBindings.findChildViewById(rootView, id);
                  if (caption != null) {
                    id = R.id.loader;
                    SpectrumCircleLoader loader = ViewBindings.findChildViewById(rootView, id);
                    if (loader != null) {
                      id = R.id.label;
                      TextView label = ViewBindings.findChildViewById(rootView, id);
                      if (label != null) {
                        id = R.id.hint;
                        TextView hint = ViewBindings.findChildViewById(rootView, id);
                        if (hint != null) {
                          id = R.id.container;
                          CustomConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
                          if (container != null) {
                            // The root itself serves as scrollView; this cast throws
                            // ClassCastException if the root is not a ScrollView, before
                            // actionButton and badge are searched.
                            ScrollView scrollView = (ScrollView) rootView;

                            id = R.id.actionButton;
                            SpectrumButton actionButton = ViewBindings.findChildViewById(rootView, id);
                            if (actionButton != null) {
                              id = R.id.badge;
                              ImageView badge = ViewBindings.findChildViewById(rootView, id);
                              if (badge != null) {
                                return new ExperienceBinding((ScrollView) rootView, title, divider,
                                    subtitle, separator, icon, message, caption, loader, label, hint,
                                    container, scrollView, actionButton, badge);
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
      break missingId;
    }
    // getResourceName turns the numeric id into a readable name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
