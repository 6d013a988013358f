package vn.os.karaoke.remote.fragment;

import android.support.v4.app.Fragment;

/**
 * Empty stand-in for the song option panel. The hosts replace SongOptionFragment with it to close
 * the panel, so the panel leaves with its exit animation. It has no view, so nothing covers the
 * list below and every touch reaches it.
 */
public class TransparentFragment extends Fragment {
}
