/*
 * Binds list entries by position but takes its row count from count, which starts at 0 and changes
 * only through setCount. count must not exceed the size of list, or binding asks list for an index
 * it lacks. setCount does not notify the RecyclerView, so the caller has to.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.radara.location.R;
import com.torteren.location.model.response.ResLocationTimeLine;

import java.util.List;

/**
 * The timeline's rows, one per stay: when it started, how long it lasted and where. Shows as many
 * rows as setCount says.
 */
public class TimeLineAdapter extends RecyclerView.Adapter<TimeLineAdapter.Holder> {

    public List<ResLocationTimeLine> list;
    public int count;

    public TimeLineAdapter(List<ResLocationTimeLine> list) {
        this.list = list;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time_line, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ResLocationTimeLine item = list.get(position);
        // startTime and stayTime are seconds.
        holder.time.setText(AppUtils.formatTime(item.getStartTime() * 1000, "yyyy-MM-dd HH:mm"));
        // Whole minutes, with seconds dropped: 5400 s gives 90 minutes, shown as 1 hour and 30
        // minutes. 3599 s gives 59 minutes, shown in the minutes-only form.
        long minutes = item.getStayTime() / 60;
        holder.stay.setText(minutes >= 60 ? "停留" + minutes / 60 + "小时" + minutes % 60 + "分钟" : "停留" + minutes + "分钟");
        holder.address.setText(item.getAddress());
    }

    @Override
    public int getItemCount() {
        return count;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public TextView time;
        public TextView stay;
        public TextView address;

        public Holder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.tv_time);
            stay = itemView.findViewById(R.id.tv_stay);
            address = itemView.findViewById(R.id.tv_address);
        }
    }
}
