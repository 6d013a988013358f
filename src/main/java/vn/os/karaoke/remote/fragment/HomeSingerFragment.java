/*
 * Hosts a singer list as a child fragment and lets the user filter it by gender. The filter icon
 * asks MainActivity to show its filter chooser. fillSinger then takes the chosen option's view id,
 * sets the child's where clause, clears and reloads the child, and updates the filter label.
 */
package vn.os.karaoke.remote.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.main.MainActivity;

/**
 * A simple {@link Fragment} subclass.
 */
public class HomeSingerFragment extends Fragment implements View.OnClickListener {

    /**
     * Created once and reused, so recreating this fragment's view re-attaches the same child with
     * its current filter.
     */
    SingerFragment singerFragment;
    TextView tvLabelFillSinger;

    public HomeSingerFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_home_singer, container, false);
        findView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after inflation because the replace transaction needs frame_singers to exist in the
        // view.
        setSingerFragment();
    }

    //===== SINGER
    private void setSingerFragment() {
        if (singerFragment == null) {
            singerFragment = new SingerFragment();
        }
        getChildFragmentManager().beginTransaction().replace(R.id.frame_singers, singerFragment).commit();
    }

    void findView(View view) {
        view.findViewById(R.id.iv_filter_singer).setOnClickListener(this);
        tvLabelFillSinger = (TextView) view.findViewById(R.id.tv_lbl_filter_singer);
    }

    //====================================================
    //        SINGERS
    //====================================================

    public void fillSinger(int id) {
        // Needs onViewCreated to have run, so singerFragment and the label exist. For example,
        // rl_fill_men sets "gender = 2", reloads and shows the male label. An unknown id changes
        // nothing.
        switch (id) {
            case R.id.rl_fill_all:
                singerFragment.clearSingers();
                // A null clause means no gender filter, so all singers load.
                singerFragment.where = null;
                singerFragment.getData();
                tvLabelFillSinger.setText(getString(R.string.all));
                break;
            case R.id.rl_fill_band:
                singerFragment.clearSingers();
                singerFragment.where = "gender = 1";
                singerFragment.getData();
                tvLabelFillSinger.setText(R.string.band);
                break;
            case R.id.rl_fill_men:
                singerFragment.clearSingers();
                singerFragment.where = "gender = 2";
                singerFragment.getData();
                tvLabelFillSinger.setText(getString(R.string.male));
                break;
            case R.id.rl_fill_women:
                singerFragment.clearSingers();
                singerFragment.where = "gender = 3";
                singerFragment.getData();
                tvLabelFillSinger.setText(R.string.female);
                break;
            default:
                break;
        }
    }

    //====================================
    //  ON CLICK
    //====================================

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_filter_singer:
                ((MainActivity) getActivity()).showFilterSinger();
                break;
            default:
                break;
        }
    }
}
