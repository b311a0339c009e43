// Stand-in for TimePopupWindow of the Android-PickerView library (com.bigkoo.pickerview):
// a bottom popup with a spinner DatePicker, built in code, written from the app's calls.
package com.bigkoo.pickerview;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import java.util.Calendar;
import java.util.Date;

public class TimePopupWindow extends PopupWindow {

    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final DatePicker mPicker;
    private OnTimeSelectListener mListener;

    public TimePopupWindow(Context context, Type type) {
        super(context);
        if (Build.VERSION.SDK_INT >= 21) {
            mPicker = new DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
        } else {
            mPicker = new DatePicker(context);
        }
        mPicker.setCalendarViewShown(false);
        mPicker.setSpinnersShown(true);
        mPicker.setTag("picker");
        PopupContent.setUp(this, context, mPicker, new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    Calendar c = Calendar.getInstance();
                    c.clear();
                    c.set(mPicker.getYear(), mPicker.getMonth(), mPicker.getDayOfMonth());
                    mListener.onTimeSelect(c.getTime());
                }
            }
        });
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        mListener = listener;
    }

    /** Shows the popup with the picker set to date (today when null). */
    public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
        Calendar c = Calendar.getInstance();
        if (date != null) {
            c.setTime(date);
        }
        mPicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        showAtLocation(parent, gravity, x, y);
    }
}
