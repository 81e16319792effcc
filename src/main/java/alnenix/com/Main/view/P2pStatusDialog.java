/*
 * Shows a "P2P Status" popup with three status lines and a cancel button, and lets callers on any
 * thread mark each line as failed. The constructor inflates the layout and prepares an AlertDialog
 * builder. show() turns that builder into the dialog that appears, and dismiss() closes it, so the
 * inherited Dialog window is not what gets shown.
 */
package alnenix.com.Main.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bluguard.smarthome.R;

public class P2pStatusDialog extends Dialog {

    TextView tutkText, zenvivioText, zenvivioLanText;
    AlertDialog.Builder builder;
    /**
     * Created only in show(), so dismiss() must follow a show() call or this is still null.
     */
    AlertDialog dialog;
    /**
     * Must be an Activity, because every setXFailed method casts it to post its update to the UI
     * thread.
     */
    Context context;

    public P2pStatusDialog(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_p2p_status, null);

        tutkText = view.findViewById(R.id.tutk);
        zenvivioText = view.findViewById(R.id.zenvivio);
        zenvivioLanText = view.findViewById(R.id.zenvivio_lan);

        builder = new AlertDialog.Builder(context);
        builder.setTitle("P2P Status");
        builder.setView(view);
        // A null listener still closes the dialog when the button is pressed.
        builder.setNegativeButton(R.string.string_button_cancel, null);
    }

    /**
     * Posts to the UI thread so it can be called from any thread, and skips the update if the view
     * was not found in the layout.
     */
    public void setZenvivioFailed() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (zenvivioText != null) {
                    zenvivioText.setText("zenvivio:fail");
                }
            }
        });
    }

    public void setZenvivioLanFailed() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (zenvivioLanText != null) {
                    zenvivioLanText.setText("zenvivio lan:fail");
                }
            }
        });
    }

    public void setTutkFailed() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tutkText != null) {
                    tutkText.setText("tutk:fail");
                }
            }
        });
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public void show() {
        dialog = builder.create();
        dialog.show();
    }
}
