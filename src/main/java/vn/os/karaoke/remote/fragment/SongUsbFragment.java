/*
 * Pages a song list from the box over the socket, ten names per request. getData sends request 101
 * with the current list size as offset, and the reply comes back to onReceiverSongs through the
 * static SocketManagerV2.onReceiverUsb hook, which this fragment holds only while its view exists.
 * The reply is split on colons: the second field is the total and the third is the page size, and
 * the names from the fourth field on are added on the main thread.
 */
package vn.os.karaoke.remote.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vn.os.karaoke.remote.R;
import vn.os.karaoke.remote.main.App;
import vn.os.karaoke.remote.manager.SocketManagerV2;
import vn.os.karaoke.remote.model.Song;

public class SongUsbFragment extends BaseSongFragment implements SocketManagerV2.OnReceiverUsb {

	int total = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SocketManagerV2.onReceiverUsb = this;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// A reply that comes after the screen has gone is dropped.
		if (SocketManagerV2.onReceiverUsb == this)
			SocketManagerV2.onReceiverUsb = null;
		super.onDestroyView();
	}

	@Override
	public void getData() {
		// total stays 0 until the first reply, so the first call always sends a request; once the
		// list holds total songs, only the load-more state is closed.
		if (total != 0 && listSongs.size() >= total) {
			listViewSong.onLoadMoreComplete();
		} else {
			// Body is "offset,count"; with 20 songs already shown it becomes "20,10".
			String body = listSongs.size() + ",10";
			SocketManagerV2.getInstance().sendRequestControlBox(getActivity(), (short) 101, body);
		}
	}

	@Override
	public void onReceiverSongs(String body) {
		// For example "0:25:3:A:B:C" gives total 25, page size 3 and the names A, B and C.
		String[] bodySplit = body.split(":");
		Integer.parseInt(bodySplit[0]);
		total = Integer.parseInt(bodySplit[1]);
		int pagesize = Integer.parseInt(bodySplit[2]);
		// An empty result shows the no-data text unless the first-time flag equals 1.
		if (total == 0 && App.getInstance().getIsFirstTimeOpenApp() != 1) {
			setTextStatus(getString(R.string.no_data_usb));
			total = 0;
			// The list is changed on the main thread, right before the adapter is told.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					listSongs.clear();
					songAdapter.notifyDataSetChanged();
				}
			});
		} else {
			setTextStatusInVi();
			if (pagesize > 0) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						for (int i = 3; i < bodySplit.length; i++) {
							Song song = new Song();
							// The id is the 1-based position the song takes in the list.
							song.setId(listSongs.size() + 1);
							song.setName(bodySplit[i]);
							song.setType(3);
							listSongs.add(song);
						}
						songAdapter.notifyDataSetChanged();
						listViewSong.onLoadMoreComplete();
					}
				});
			}
		}
	}

}
