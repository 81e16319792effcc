/*
 * Shows the bitmap stored in Global_Value.currentBitmap in a full-screen, titleless dialog with a
 * transparent window background, using a GestureImageView from an inflated layout. onCreateDialog
 * builds the window and onCreateView inflates the layout and keeps the image view.
 * onActivityCreated runs after both and hands the image view the bitmap.
 */
package app.macro;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bluguard.smarthome.R;

import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.view.GestureImageView;

public class ImageViewerDialog extends DialogFragment {

    public GestureImageView imageView;

    private void setupImage() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The bitmap is read only when the activity is created, so it must already be in
        // Global_Value.currentBitmap when the dialog is shown. imageView is usable here because
        // onCreateView assigned it earlier in the fragment lifecycle.
        imageView.setImageBitmap(Global_Value.currentBitmap);
        setupImage();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        RelativeLayout contentView = new RelativeLayout(getActivity());
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.setContentView(contentView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.layout_onvif_history_dialog, container, false);
        imageView = (GestureImageView) rootView.findViewById(R.id.img);

        return rootView;

    }
}
