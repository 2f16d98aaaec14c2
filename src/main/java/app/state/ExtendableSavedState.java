/*
 * Saved view state that carries, besides the parent state, a map from string keys to Bundles.
 * Writing stores the parent state, then the entry count, then every key as a string array, then
 * every bundle as a typed array. The private parcel constructor reads them back in that same order
 * and rebuilds the map pair by pair, so the two sides must change together.
 */
package app.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;

import androidx.customview.view.AbsSavedState;

/**
 * Saved state that additionally keeps bundles stored by key.
 */
public class ExtendableSavedState extends AbsSavedState {

    /**
     * Public and final; callers put and read bundles in it directly.
     */
    public final SimpleArrayMap<String, Bundle> states;

    @Override
    public String toString() {
        return "ExtendableSavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " states=" + states + "}";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        final int size = states.size();
        out.writeInt(size);
        String[] keys = new String[size];
        // Keys and values are copied by index into parallel arrays, so keys[i] pairs with
        // states[i]. This local array shadows the field, hence the this.states reads.
        Bundle[] states = new Bundle[size];
        for (int i = 0; i < size; i++) {
            keys[i] = this.states.keyAt(i);
            states[i] = this.states.valueAt(i);
        }
        out.writeStringArray(keys);
        out.writeTypedArray(states, 0);
    }

    public ExtendableSavedState(Parcelable superState) {
        super(superState);
        states = new SimpleArrayMap<>();
    }

    private ExtendableSavedState(Parcel in, ClassLoader loader) {
        super(in, loader);
        final int size = in.readInt();
        // Both arrays are sized from the count that writeToParcel stores ahead of them.
        String[] keys = new String[size];
        in.readStringArray(keys);
        Bundle[] states = new Bundle[size];
        in.readTypedArray(states, Bundle.CREATOR);
        this.states = new SimpleArrayMap<>(size);
        for (int i = 0; i < size; i++) {
            this.states.put(keys[i], states[i]);
        }
    }

    /**
     * The one-argument form passes a null class loader; the loader form forwards its loader to the
     * parent state.
     */
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR =
            new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
                public ExtendableSavedState createFromParcel(Parcel in) {
                    return new ExtendableSavedState(in, null);
                }


                public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
                    return new ExtendableSavedState(in, loader);
                }

                public ExtendableSavedState[] newArray(int size) {
                    return new ExtendableSavedState[size];
                }
            };
}
