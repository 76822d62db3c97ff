/* Stand-in for the time-picker library (not served): receives the date and time chosen in a TimePickerView. */
package unnamed;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
