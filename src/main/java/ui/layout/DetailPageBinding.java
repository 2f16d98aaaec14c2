/*
 * Typed holder for the detail_page layout: inflate builds the view tree from R.layout.detail_page
 * and hands it to bind, which looks up 26 required child views by id in a fixed order, casts each
 * to its widget class and stores them in public final fields. The root must be a FrameLayout,
 * exposed through getRoot. No field can be null once a binding exists, because bind throws a
 * NullPointerException naming the first id it could not find instead of constructing a partial
 * binding.
 */
package ui.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.adobe.spectrum.spectrumtoggleswitch.SpectrumToggleSwitch;
import com.google.android.material.appbar.AppBarLayout;

import androidx.viewbinding.ViewBindings;

public final class DetailPageBinding {
  /**
   * Root of the inflated layout; kept private, returned by getRoot, and cast to FrameLayout in
   * bind.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public field below is final and set once by the constructor from the view bind found
   * under the R.id with the matching detail_page number, so callers can use it without null
   * checks.
   */
  @NonNull
  public final TextView detailPage28;

  @NonNull
  public final TextView detailPage29;

  @NonNull
  public final TextView detailPage30;

  /**
   * Typed as plain View, so bind stores whatever view carries this id without a narrower cast.
   */
  @NonNull
  public final View detailPage31;

  @NonNull
  public final TextView detailPage32;

  @NonNull
  public final LinearLayoutCompat detailPage33;

  @NonNull
  public final AppCompatImageView detailPage34;

  @NonNull
  public final TextView detailPage35;

  @NonNull
  public final LinearLayoutCompat detailPage36;

  @NonNull
  public final AppCompatImageView detailPage37;

  @NonNull
  public final TextView detailPage38;

  @NonNull
  public final TextView detailPage39;

  /**
   * Typed as NestedScrollView; bind's cast fails with ClassCastException if the layout puts
   * another view class under this id.
   */
  @NonNull
  public final NestedScrollView detailPage40;

  @NonNull
  public final TextView detailPage41;

  @NonNull
  public final LinearLayoutCompat detailPage42;

  @NonNull
  public final AppCompatImageView detailPage43;

  @NonNull
  public final TextView detailPage44;

  @NonNull
  public final TextView detailPage45;

  @NonNull
  public final TextView detailPage46;

  @NonNull
  public final ImageView detailPage47;

  @NonNull
  public final AppBarLayout detailPage48;

  @NonNull
  public final TextView detailPage49;

  /**
   * Both toggle-switch fields rely on the layout declaring SpectrumToggleSwitch at these ids,
   * since bind casts to that class.
   */
  @NonNull
  public final SpectrumToggleSwitch detailPage50;

  @NonNull
  public final SpectrumToggleSwitch detailPage51;

  @NonNull
  public final TextView detailPage52;

  @NonNull
  public final Toolbar detailPage53;

  /**
   * Private so that only bind, after every lookup has succeeded, can build a binding; arguments
   * map one-to-one onto fields in the same order bind finds them.
   */
  private DetailPageBinding(@NonNull FrameLayout rootView, @NonNull TextView detailPage28,
      @NonNull TextView detailPage29, @NonNull TextView detailPage30, @NonNull View detailPage31,
      @NonNull TextView detailPage32, @NonNull LinearLayoutCompat detailPage33,
      @NonNull AppCompatImageView detailPage34, @NonNull TextView detailPage35,
      @NonNull LinearLayoutCompat detailPage36, @NonNull AppCompatImageView detailPage37,
      @NonNull TextView detailPage38, @NonNull TextView detailPage39,
      @NonNull NestedScrollView detailPage40, @NonNull TextView detailPage41,
      @NonNull LinearLayoutCompat detailPage42, @NonNull AppCompatImageView detailPage43,
      @NonNull TextView detailPage44, @NonNull TextView detailPage45, @NonNull TextView detailPage46,
      @NonNull ImageView detailPage47, @NonNull AppBarLayout detailPage48,
      @NonNull TextView detailPage49, @NonNull SpectrumToggleSwitch detailPage50,
      @NonNull SpectrumToggleSwitch detailPage51, @NonNull TextView detailPage52,
      @NonNull Toolbar detailPage53) {
    this.rootView = rootView;
    this.detailPage28 = detailPage28;
    this.detailPage29 = detailPage29;
    this.detailPage30 = detailPage30;
    this.detailPage31 = detailPage31;
    this.detailPage32 = detailPage32;
    this.detailPage33 = detailPage33;
    this.detailPage34 = detailPage34;
    this.detailPage35 = detailPage35;
    this.detailPage36 = detailPage36;
    this.detailPage37 = detailPage37;
    this.detailPage38 = detailPage38;
    this.detailPage39 = detailPage39;
    this.detailPage40 = detailPage40;
    this.detailPage41 = detailPage41;
    this.detailPage42 = detailPage42;
    this.detailPage43 = detailPage43;
    this.detailPage44 = detailPage44;
    this.detailPage45 = detailPage45;
    this.detailPage46 = detailPage46;
    this.detailPage47 = detailPage47;
    this.detailPage48 = detailPage48;
    this.detailPage49 = detailPage49;
    this.detailPage50 = detailPage50;
    this.detailPage51 = detailPage51;
    this.detailPage52 = detailPage52;
    this.detailPage53 = detailPage53;
  }

  /**
   * Returns the same FrameLayout that was passed to bind, which is the top of the inflated layout.
   */
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToParent false so LayoutInflater returns the layout's own root rather than
   * the parent, while a non-null parent still supplies layout parameters; attaching is then done
   * by hand with addView.
   */
  @NonNull
  public static DetailPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.detail_page, parent, false);
    // parent must be non-null when attachToParent is true, as addView is called on it without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view still throws even though the root was already
    // added to parent.
    return bind(root);
  }

  /**
   * Each lookup writes the id it is about to search into id before searching, so a break out of
   * the labelled block leaves id holding the view that was not found. Order decides only which
   * missing id gets reported: if detail_page_28 and detail_page_40 were both absent, only
   * detail_page_28 would appear in the message.
   */
  @NonNull
  public static DetailPageBinding bind(@NonNull View rootView) {
    // Stops at the first required child view that is missing and reports its id.
    int id;
    // Breaking out of this block skips the return and falls through to the error path below;
    // reaching the return means all 26 views were found.
    missingId: {
      id = R.id.detail_page_28;
      // The cast runs before the null check; a null result casts without error, but a view of
      // another class throws ClassCastException here rather than the missing-view
      // NullPointerException.
      TextView detailPage28 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (detailPage28 == null) {
        break missingId;
      }

      id = R.id.detail_page_29;
      TextView detailPage29 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (detailPage29 == null) {
        break missingId;
      }

      id = R.id.detail_page_30;
      TextView detailPage30 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (detailPage30 == null) {
        break missingId;
      }

      id = R.id.detail_page_31;
      // No cast is needed, since the field is declared as View.
      View detailPage31 = ViewBindings.findChildViewById(rootView, id);
      if (detailPage31 == null) {
        break missingId;
      }

      id = R.id.detail_page_32;
      TextView detailPage32 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (detailPage32 == null) {
        break missingId;
      }

      id = R.id.detail_page_33;
      LinearLayoutCompat detailPage33 = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
      if (detailPage33 == null) {
        break missingId;
      }

      id = R.id.detail_page_34;
      AppCompatImageView detailPage34 = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (detailPage34 == null) {
        break missingId;
      }

      id = R.id.detail_page_35;
      TextView detailPage35 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (detailPage35 == null) {
        break missingId;
      }

      id = R.id.detail_page_36;
      LinearLayoutCompat detailPage36 = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
      if (detailPage36 == null) {
        break missingId;
      }

      id = R.id.detail_page_37;
      AppCompatImageView detailPage37 = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (detailPage37 == null) {
        break missingId;
      }

      id = R.id.detail_page_38;
      TextView detailPage38 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (detailPage38 == null) {
        break missingId;
      }

      id = R.id.detail_page_39;
      TextView detailPage39 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (detailPage39 == null) {
        break missingId;
      }

      id = R.id.detail_page_40;
      NestedScrollView detailPage40 = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (detailPage40 == null) {
        break missingId;
      }

      id = R.id.detail_page_41;
      TextView detailPage41 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (detailPage41 == null) {
        break missingId;
      }

      id = R.id.detail_page_42;
      LinearLayoutCompat detailPage42 = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
      if (detailPage42 == null) {
        break missingId;
      }

      id = R.id.detail_page_43;
      AppCompatImageView detailPage43 = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (detailPage43 == null) {
        break missingId;
      }

      id = R.id.detail_page_44;
      TextView detailPage44 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (detailPage44 == null) {
        break missingId;
      }

      id = R.id.detail_page_45;
      TextView detailPage45 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (detailPage45 == null) {
        break missingId;
      }

      id = R.id.detail_page_46;
      TextView detailPage46 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (detailPage46 == null) {
        break missingId;
      }

      id = R.id.detail_page_47;
      ImageView detailPage47 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (detailPage47 == null) {
        break missingId;
      }

      id = R.id.detail_page_48;
      AppBarLayout detailPage48 = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (detailPage48 == null) {
        break missingId;
      }

      id = R.id.detail_page_49;
      TextView detailPage49 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (detailPage49 == null) {
        break missingId;
      }

      id = R.id.detail_page_50;
      SpectrumToggleSwitch detailPage50 = (SpectrumToggleSwitch) ViewBindings.findChildViewById(rootView, id);
      if (detailPage50 == null) {
        break missingId;
      }

      id = R.id.detail_page_51;
      SpectrumToggleSwitch detailPage51 = (SpectrumToggleSwitch) ViewBindings.findChildViewById(rootView, id);
      if (detailPage51 == null) {
        break missingId;
      }

      id = R.id.detail_page_52;
      TextView detailPage52 = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (detailPage52 == null) {
        break missingId;
      }

      id = R.id.detail_page_53;
      // Last lookup; the same id is also bound by FragmentHostBinding for the activity_main
      // layout.
      Toolbar detailPage53 = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (detailPage53 == null) {
        break missingId;
      }

      // Casting rootView to FrameLayout assumes the layout's top-level element is a FrameLayout;
      // the found views are passed in field order.
      return new DetailPageBinding((FrameLayout) rootView, detailPage28, detailPage29, detailPage30,
          detailPage31, detailPage32, detailPage33, detailPage34, detailPage35, detailPage36,
          detailPage37, detailPage38, detailPage39, detailPage40, detailPage41, detailPage42,
          detailPage43, detailPage44, detailPage45, detailPage46, detailPage47, detailPage48,
          detailPage49, detailPage50, detailPage51, detailPage52, detailPage53);
    }
    // Reached only after a break. getResourceName gives the full package:type/entry form, so a
    // missing detail_page_30 is reported as its package followed by :id/detail_page_30, and it
    // throws Resources.NotFoundException if the id is unknown to the resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here gives callers a failure on the first missing view instead of a binding with
    // null fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
