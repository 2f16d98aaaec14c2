/*
 * A GridView that is its own item-click handler and records the tapped position in
 * selectedPosition, which callers can also read or set directly. The variant and the per-position
 * disable map are static, so every list in the process shares them. The selected position, the
 * hide-previous-selection flag and the item list belong to each instance. Click handling branches
 * on two flags, with clickEnabled checked before clickAllowed.
 */
package com.adobe.spectrum.spectrumselectlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import selectlist.SelectItemListener;
import selectlist.LegacySelectListener;
import app.view.SelectListVariant;

public class SpectrumSelectList extends GridView implements AdapterView.OnItemClickListener {
    private List<Object> items;
    private List<String> labels = new ArrayList<>();
    /**
     * Each list keeps its own selected position.
     */
    private int selectedPosition = -1;
    /**
     * Static, so setVariant changes what getVariant returns on every instance; it starts as
     * SELECTLIST.
     */
    private static SelectListVariant variant = SelectListVariant.SELECTLIST;
    /**
     * Shared by all instances and keyed by grid position; getDisablePosition returns this same
     * map, so callers fill it in place.
     */
    private static final HashMap<Integer, Boolean> disablePosition = new HashMap<Integer, Boolean>();
    private boolean clickEnabled = false;
    private boolean clickAllowed = false;

    private final List<Object> selectedItems = new ArrayList<>();

    private int[] selectedPositions = new int[0];
    private boolean hidePreviousSelection = false;

    public SpectrumSelectList(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Deprecated
    public HashMap<Integer, Boolean> getDisablePosition() {
        return disablePosition;
    }
    @Deprecated
    public void setListener(LegacySelectListener selectListener) {
    }
    public void setListener(SelectItemListener selectListener) {
    }

    @Deprecated
    public static void setVariant(SelectListVariant selectListVariant) {
        variant = selectListVariant;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
        long rowId) {
        // In the clickEnabled branch and in the clickAllowed branch, the tapped position is stored
        // before anything else runs.
        if (clickEnabled) {
            this.selectedPosition = position;
            throw null;
        } else {
            if (clickAllowed) {
                this.selectedPosition = position;
                if (!disablePosition.get(position)) {
                    throw null;
                }
            } else {
                throw null;
            }
        }
    }
    
    @Deprecated
    public SelectListVariant getVariant() {
        return variant;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }
    
    public void setSelectedPosition(int pos) {
        this.selectedPosition = pos;
    }

    public boolean getHidePreviousSelection() {
        return this.hidePreviousSelection;
    }

    public void setHidePreviousSelection(boolean value) {
        this.hidePreviousSelection = value;
    }

    public List<Object> getItems(){
        return this.items;
    }

    public SelectItemListener getListener() {
        return null;
    }
}
