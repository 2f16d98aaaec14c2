/*
 * Inflates or wraps a view tree and holds typed references to eight required child views plus the
 * CoordinatorLayout root. inflate builds the tree from R.layout.coordinator_layout and passes it
 * to bind. bind looks up each child by id in a fixed order. Any missing child makes bind throw
 * instead of returning a partial binding, so every public field is non-null once an instance
 * exists.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import androidx.viewbinding.ViewBindings;

public final class CoordinatorLayoutBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final SurfaceView surface;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ImageView imageOverlay;

  @NonNull
  public final ConstraintLayout controlsLayout;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Reached only from bind, after every lookup has succeeded.
   */
  private CoordinatorLayoutBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull SurfaceView surface, @NonNull ImageView image,
      @NonNull ConstraintLayout contentLayout, @NonNull FrameLayout frameLayout,
      @NonNull ImageView imageOverlay, @NonNull ConstraintLayout controlsLayout,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.surface = surface;
    this.image = image;
    this.contentLayout = contentLayout;
    this.frameLayout = frameLayout;
    this.imageOverlay = imageOverlay;
    this.controlsLayout = controlsLayout;
    this.toolbar = toolbar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CoordinatorLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoordinatorLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout parameters, but attaching is done separately, so a null
    // parent with attachToParent true fails at addView with NullPointerException.
    View root = inflater.inflate(R.layout.coordinator_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoordinatorLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id of the most recent lookup, so when one returns null the nested ifs
    // fall through to the break and id names the missing view.
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar != null) {
        id = R.id.surface;
        SurfaceView surface = ViewBindings.findChildViewById(rootView, id);
        if (surface != null) {
          id = R.id.image;
          ImageView image = ViewBindings.findChildViewById(rootView, id);
          if (image != null) {
            id = R.id.contentLayout;
            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout != null) {
              id = R.id.frameLayout;
              FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
              if (frameLayout != null) {
                id = R.id.imageOverlay;
                ImageView imageOverlay = ViewBindings.findChildViewById(rootView, id);
                if (imageOverlay != null) {
                  id = R.id.controlsLayout;
                  ConstraintLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
                  if (controlsLayout != null) {
                    id = R.id.toolbar;
                    Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                    if (toolbar != null) {
                      // The root is cast to CoordinatorLayout, so a root of another type throws
                      // ClassCastException.
                      return new CoordinatorLayoutBinding((CoordinatorLayout) rootView, appBar,
                          surface, image, contentLayout, frameLayout, imageOverlay, controlsLayout,
                          toolbar);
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
    // The resource name makes the missing id readable in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
