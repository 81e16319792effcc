/*
 * Hides the shared main page layout while this fragment is alive and shows it again when the
 * fragment is destroyed. It sends an update broadcast under DeviceFragment.actionName with code
 * 102 on entry and 101 on exit.
 */
package app.macro;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Util.HomeUtils;

public class FullScreenFragment extends Fragment {
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MainFragment.mainPageLayout.setVisibility(View.INVISIBLE);
		HomeUtils.sendUpdateBroadcast(getActivity(), 102,
				DeviceFragment.actionName);
	}

	@Override
	public void onDestroy() {
		MainFragment.mainPageLayout.setVisibility(View.VISIBLE);
		// 全屏模式返回
		Global_Value.backFromFullScreenFragment = true;
		if (DeviceFragment.openedFragment != null) {
			DeviceFragment.openedFragment = null;
		}
		// Clearing openedFragment comes before this broadcast, so receivers see it already null.
		HomeUtils.sendUpdateBroadcast(getActivity(), 101,
				DeviceFragment.actionName);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		Global_Value.backFromFullScreenFragment = false;
	}
}
