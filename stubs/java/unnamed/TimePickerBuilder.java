/* Stand-in for the time-picker library (not served): sets up a TimePickerView (shown fields, range, button texts). */
package unnamed;

import android.content.Context;

import java.util.Calendar;

public class TimePickerBuilder {
    final Context context;
    final OnTimeSelectListener listener;
    /**
     * All six fields are shown by default here, while the picker library shows only year, month
     * and day unless setType is called.
     */
    boolean[] type = {true, true, true, true, true, true};
    Calendar start;
    Calendar end;
    int visibleRows = 3;
    String submitText = "确定";
    String cancelText = "取消";

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Which of year, month, day, hour, minute, second are shown. */
    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    /** The earliest and latest time that can be chosen. */
    public TimePickerBuilder setRangDate(Calendar start, Calendar end) {
        this.start = start;
        this.end = end;
        return this;
    }

    /** Rows each wheel shows; the platform NumberPicker wheels always show three, so it is only kept. */
    public TimePickerBuilder setItemVisibleCount(int rows) {
        visibleRows = rows;
        return this;
    }

    public TimePickerBuilder setSubmitText(String text) {
        submitText = text;
        return this;
    }

    public TimePickerBuilder setCancelText(String text) {
        cancelText = text;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(this);
    }
}
