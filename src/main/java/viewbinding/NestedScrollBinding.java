/*
 * Binds a view tree rooted in a LinearLayout to six required children: app bar, nested scroll
 * view, title, subtitle, recycler view and toolbar. inflate builds the tree from
 * R.layout.nested_scroll and passes it to bind. bind searches for each child by id in order and
 * throws on the first one missing, so a returned binding never holds null fields.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import androidx.viewbinding.ViewBindings;

public final class NestedScrollBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final NestedScrollView nestedScroll;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Toolbar toolbar;

  private NestedScrollBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull NestedScrollView nestedScroll, @NonNull TextView title, @NonNull TextView subtitle,
      @NonNull RecyclerView recyclerView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.nestedScroll = nestedScroll;
    this.title = title;
    this.subtitle = subtitle;
    this.recyclerView = recyclerView;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NestedScrollBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NestedScrollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView after inflation, so a null parent with attachToParent true
    // throws there.
    View root = inflater.inflate(R.layout.nested_scroll, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NestedScrollBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before each lookup, so when a lookup returns null and control falls out to
    // the break, id is the one to report.
    missingId: {
      id = R.id.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar != null) {
        id = R.id.nestedScroll;
        NestedScrollView nestedScroll = ViewBindings.findChildViewById(rootView, id);
        if (nestedScroll != null) {
          id = R.id.title;
          TextView title = ViewBindings.findChildViewById(rootView, id);
          if (title != null) {
            id = R.id.subtitle;
            TextView subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle != null) {
              id = R.id.recyclerView;
              RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
              if (recyclerView != null) {
                id = R.id.toolbar;
                Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                if (toolbar != null) {
                  // A root of any type other than LinearLayout throws ClassCastException here.
                  return new NestedScrollBinding((LinearLayout) rootView, appBar, nestedScroll,
                      title, subtitle, recyclerView, toolbar);
                }
              }
            }
          }
        }
      }
      break missingId;
    }
    // getResourceName turns the id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
