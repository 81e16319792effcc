/*
 * Acts as the fragment's snapshot callback. It handles storage-path results, downloaded snapshots
 * and history lists, writes them into the fragment's fields, and sends UI work to the activity's
 * UI thread through the small runnable classes. Scene and Wi-Fi events are ignored here.
 */
package app.sensor.ui;

import android.graphics.Bitmap;

import alnenix.com.Main.Defined.WifiInfo;

import java.util.ArrayList;

class ResultHandler implements OnvifFragment.Callback {
    final OnvifFragment fragment;

    ResultHandler(OnvifFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUseSdCard() {
        // The card in use selects card storage, so the picture is read from the DICM folder.
        fragment.useSdCard = true;
        fragment.requestPicture();
    }

    @Override
    public void onLoadPathFail() {
        // Without the card, requestPicture falls back to the snapshot file in the media root.
        fragment.useSdCard = false;
        fragment.requestPicture();
    }

    @Override
    public void onSceneNoSaveDone() {

    }

    @Override
    public void onSceneNoSaveFail() {

    }

    @Override
    public void onJpgDownLoadSuccess(Bitmap bitmap) {
        // The size is stored before the UI work, so adjustImageHeight has a ratio to use.
        fragment.width = bitmap.getWidth();
        fragment.height = bitmap.getHeight();
        fragment.getActivity().runOnUiThread(new BitmapSizeRunnable(this, bitmap));
    }

    @Override
    public void onGetListSuccess(ArrayList<String> list) {
        fragment.data = list;
        fragment.getActivity().runOnUiThread(new RefreshListRunnable(this));
    }

    @Override
    public void onGetSSidListSuccess(ArrayList<WifiInfo> list) {

    }

    @Override
    public void onGetInfoSuccess(String ssid) {

    }
}
