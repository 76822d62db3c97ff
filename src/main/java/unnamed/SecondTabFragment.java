/*
 * Inflates the tab layout and gives each of its two buttons a click that starts one activity. The
 * fragment keeps no state and loads nothing.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.radara.location.R;
import com.torteren.location.ui.SOS.JingdiActivity;
import com.torteren.location.ui.SOS.ShoudianActivity;

/**
 * The SOS tab: one big button opens the siren, the other the strobing flashlight.
 */
public class SecondTabFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_second_tab, container, false);
        view.findViewById(R.id.btn_jingdi).setOnClickListener(v -> startActivity(new Intent(getActivity(), JingdiActivity.class)));
        view.findViewById(R.id.btn_shoudian).setOnClickListener(v -> startActivity(new Intent(getActivity(), ShoudianActivity.class)));
        return view;
    }
}
