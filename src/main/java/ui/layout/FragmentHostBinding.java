/*
 * Typed holder for the activity_main layout: inflate builds the tree and passes it to bind, which
 * finds a FragmentContainerView and a Toolbar by id, checks both exist and wraps them with the
 * ConstraintLayout root. A missing view ends bind with a NullPointerException naming its resource
 * id.
 */
package ui.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import androidx.viewbinding.ViewBindings;

public final class FragmentHostBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView activityMain3;

  @NonNull
  public final Toolbar detailPage53;

  private FragmentHostBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView activityMain3, @NonNull Toolbar detailPage53) {
    this.rootView = rootView;
    this.activityMain3 = activityMain3;
    this.detailPage53 = detailPage53;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the layout root, not parent, is returned; attaching is done by hand,
    // which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHostBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its id.
    int id;
    missingId: {
      id = R.id.activity_main_3;
      FragmentContainerView activityMain3 = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
      if (activityMain3 == null) {
        break missingId;
      }

      // Same toolbar id as in DetailPageBinding; here it must be found under the activity_main
      // root.
      id = R.id.detail_page_53;
      Toolbar detailPage53 = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (detailPage53 == null) {
        break missingId;
      }

      // Root is cast to ConstraintLayout, so the layout's top element must be one.
      return new FragmentHostBinding((ConstraintLayout) rootView, activityMain3, detailPage53);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
