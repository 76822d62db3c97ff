/*
 * Stand-in for the time-picker library (not served): a dialog with a wheel (NumberPicker) for each
 * shown field of the date and time, kept inside the builder's range; the submit button reports the
 * chosen Date to the listener, the cancel button just closes.
 */
package unnamed;

import android.app.Dialog;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * This stub is a Dialog shown with show(), while the picker library's TimePickerView is its own
 * view type that draws over the activity unless set to dialog mode.
 */
public class TimePickerView extends Dialog {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final TimePickerBuilder options;
    private final Calendar date = Calendar.getInstance();
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    private final TextView titleView;

    TimePickerView(TimePickerBuilder options) {
        super(options.context);
        this.options = options;
        LinearLayout root = new LinearLayout(options.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(24, 24, 24, 24);

        LinearLayout buttons = new LinearLayout(options.context);
        Button cancel = new Button(options.context);
        cancel.setText(options.cancelText);
        cancel.setOnClickListener(v -> dismiss());
        titleView = new TextView(options.context);
        titleView.setGravity(Gravity.CENTER);
        Button submit = new Button(options.context);
        submit.setText(options.submitText);
        submit.setOnClickListener(v -> {
            options.listener.onTimeSelect(date.getTime(), v);
            dismiss();
        });
        buttons.addView(cancel);
        buttons.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(submit);
        root.addView(buttons);

        LinearLayout row = new LinearLayout(options.context);
        for (int i = 0; i < FIELDS.length; i++) {
            final int field = FIELDS[i];
            wheels[i] = new NumberPicker(options.context);
            wheels[i].setVisibility(i < options.type.length && options.type[i] ? NumberPicker.VISIBLE : NumberPicker.GONE);
            wheels[i].setOnValueChangedListener((picker, old, value) -> {
                set(field, field == Calendar.MONTH ? value - 1 : value);
                refresh();
            });
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(row);
        setContentView(root);
        refresh();
    }

    public void setDate(Calendar calendar) {
        date.setTimeInMillis(calendar.getTimeInMillis());
        refresh();
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /** Sets one field, keeping the day inside the (new) month. */
    private void set(int field, int value) {
        int day = date.get(Calendar.DAY_OF_MONTH);
        if (field != Calendar.DAY_OF_MONTH) date.set(Calendar.DAY_OF_MONTH, 1);
        date.set(field, value);
        if (field != Calendar.DAY_OF_MONTH) date.set(Calendar.DAY_OF_MONTH, Math.min(day, date.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    /** Pulls the date into the range and shows it on the wheels. */
    private void refresh() {
        if (options.start != null && date.before(options.start)) date.setTimeInMillis(options.start.getTimeInMillis());
        if (options.end != null && date.after(options.end)) date.setTimeInMillis(options.end.getTimeInMillis());
        // With no start or end, the year wheel here spans 1970 to 2100, while the picker library's
        // default range begins in 1900. The month and day wheels here always span a whole year and
        // month, so a choice beyond the range is pulled back to its edge by the checks above
        // rather than being left off the wheels.
        int[] min = {options.start == null ? 1970 : options.start.get(Calendar.YEAR), 1, 1, 0, 0, 0};
        int[] max = {options.end == null ? 2100 : options.end.get(Calendar.YEAR), 12, date.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59};
        for (int i = 0; i < FIELDS.length; i++) {
            wheels[i].setMinValue(min[i]);
            wheels[i].setMaxValue(max[i]);
            wheels[i].setValue(date.get(FIELDS[i]) + (FIELDS[i] == Calendar.MONTH ? 1 : 0));
        }
    }
}
