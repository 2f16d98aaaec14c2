/*
 * Binds a RelativeLayout-rooted view tree to seven required children: three SpectrumTextField
 * inputs, an app bar, a CoordinatorLayout, a button and a toolbar. inflate creates the tree from
 * R.layout.relative_layout and passes it to bind. bind finds each child by id in a fixed order. It
 * either returns a binding with every field set or throws, naming the first id it could not find.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.adobe.spectrum.spectrumtextfield.SpectrumTextField;
import com.google.android.material.appbar.AppBarLayout;

import androidx.viewbinding.ViewBindings;

public final class RelativeLayoutBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final SpectrumTextField primaryField;

  @NonNull
  public final CoordinatorLayout coordinator;

  @NonNull
  public final SpectrumTextField secondaryField;

  @NonNull
  public final SpectrumTextField tertiaryField;

  @NonNull
  public final Button button;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so instances come only from bind.
   */
  private RelativeLayoutBinding(@NonNull RelativeLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull SpectrumTextField primaryField, @NonNull CoordinatorLayout coordinator,
      @NonNull SpectrumTextField secondaryField, @NonNull SpectrumTextField tertiaryField,
      @NonNull Button button, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.primaryField = primaryField;
    this.coordinator = coordinator;
    this.secondaryField = secondaryField;
    this.tertiaryField = tertiaryField;
    this.button = button;
    this.toolbar = toolbar;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RelativeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RelativeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets attachToParent false and addView is called separately, so attachToParent
    // true with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.relative_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RelativeLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups nest so each runs only if the previous one succeeded; id tracks the current lookup,
    // so after the break it names the first absent view.
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar != null) {
        id = R.id.primaryField;
        SpectrumTextField primaryField = ViewBindings.findChildViewById(rootView, id);
        if (primaryField != null) {
          id = R.id.coordinator;
          CoordinatorLayout coordinator = ViewBindings.findChildViewById(rootView, id);
          if (coordinator != null) {
            id = R.id.secondaryField;
            SpectrumTextField secondaryField = ViewBindings.findChildViewById(rootView, id);
            if (secondaryField != null) {
              id = R.id.tertiaryField;
              SpectrumTextField tertiaryField = ViewBindings.findChildViewById(rootView, id);
              if (tertiaryField != null) {
                id = R.id.button;
                Button button = ViewBindings.findChildViewById(rootView, id);
                if (button != null) {
                  id = R.id.toolbar;
                  Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                  if (toolbar != null) {
                    // The cast requires the root to be a RelativeLayout; any other type throws
                    // ClassCastException.
                    return new RelativeLayoutBinding((RelativeLayout) rootView, appBar,
                        primaryField, coordinator, secondaryField, tertiaryField, button, toolbar);
                  }
                }
              }
            }
          }
        }
      }
      break missingId;
    }
    // The failure is reported as a NullPointerException carrying the resource name of the missing
    // id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
