// Stand-in for OptionsPopupWindow of the Android-PickerView library (com.bigkoo.pickerview):
// a bottom popup with one NumberPicker over a list of strings, written from the app's calls.
package com.bigkoo.pickerview;

import android.content.Context;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import java.util.ArrayList;

public class OptionsPopupWindow extends PopupWindow {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final NumberPicker mPicker;
    private OnOptionsSelectListener mListener;

    public OptionsPopupWindow(Context context) {
        super(context);
        mPicker = new NumberPicker(context);
        mPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mPicker.setWrapSelectorWheel(false);
        mPicker.setTag("picker");
        PopupContent.setUp(this, context, mPicker, new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onOptionsSelect(mPicker.getValue(), 0, 0);
                }
            }
        });
    }

    /** The choices, shown in order; the index of the chosen one is reported as options1. */
    public void setPicker(ArrayList<String> optionsItems) {
        mPicker.setDisplayedValues(null);
        mPicker.setMinValue(0);
        if (optionsItems == null || optionsItems.isEmpty()) {
            mPicker.setMaxValue(0);
            return;
        }
        mPicker.setMaxValue(optionsItems.size() - 1);
        mPicker.setDisplayedValues(optionsItems.toArray(new String[0]));
    }

    public void setSelectOptions(int option1) {
        mPicker.setValue(option1);
    }

    /** The lower-case "o" is how the app calls it. */
    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        mListener = listener;
    }
}
