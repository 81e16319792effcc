/*
 * Shows a full-screen dialog whose view is a WebView that loads a URL with HTTP Basic credentials
 * taken from the fragment arguments. onCreateDialog reads the url, account and password arguments
 * and the screen size into fields. onCreateView then builds the layout in code, copies those
 * fields into three edit fields, and calls loadPage. loadPage reads the edit fields back,
 * configures the WebView and loads the page. The edit row is built hidden; its Refresh button
 * reruns loadPage with whatever the fields hold. File choosers opened by the page are passed to
 * the hosting activity through FileChooserClient.
 */
package app.macro;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.bluguard.smarthome.R;

import alnenix.com.Main.MainProgram.MainActivity;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class WebDialogFragment extends DialogFragment {

    /**
     * Target URL and credentials. They are set first from the arguments, then overwritten by
     * loadPage from the edit fields. The auth callback reads account and password when a challenge
     * arrives, so it uses the values from the latest load.
     */
    String url = "";
    String account = "";
    String password = "";

    /**
     * Stamps taken at the start of loadPage and in onPageFinished.
     */
    Date startTime;
    Date endTime;

    /**
     * Display size in pixels. It is 0 until onCreateDialog fills it, and onCreateView uses it as
     * the root layout size.
     */
    int screenWidth = 0;
    int screenHeight = 0;
    /**
     * Sizes in dp, converted with dpToPx. They set the gap above and below each row control, the
     * height of the button row, and a width unit: the address field gets twice this width and the
     * button once.
     */
    int margin = 3;
    int buttonHeight = 50;
    int baseWidth = 100;

    /**
     * Views created in onCreateView; loadPage reads them, so it must not run before that.
     */
    WebView webView;
    EditText ipEdit;
    EditText accountEdit;
    EditText passwordEdit;

    /**
     * Scales a dp value by the screen's horizontal physical dpi over the 160-dpi baseline,
     * rounding to the nearest pixel. The argument holds the dp value. Example: at xdpi 320 the
     * factor is 2, so buttonHeight 50 becomes 100 px.
     */
    private int dpToPx(final int px) {
        return Math.round(px * ((float) getActivity().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    private void loadPage() {
        // Taken first, so onPageFinished can subtract it from its own stamp.
        startTime = Calendar.getInstance().getTime();

        // 讀取輸入的 ip, account, password
        url = ipEdit.getText().toString();
        account = accountEdit.getText().toString();
        password = passwordEdit.getText().toString();

        // The host is computed once per load and captured by the callback below. A URL without a
        // host yields null, and then every auth challenge is cancelled.
        final String authHost = Uri.parse(url).getHost();

        // 底下的設定會影響webview的畫面
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                endTime = Calendar.getInstance().getTime();
                long diff = endTime.getTime() - startTime.getTime();

            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // Credentials go only to a challenge from the same host as the loaded URL,
                // compared case-insensitively. A redirect to another host gets no credentials, and
                // its challenge is cancelled.
                if (authHost != null && authHost.equalsIgnoreCase(host)) {
                    handler.proceed(account, password);
                } else {
                    handler.cancel();
                }
            }
        });

        // webView的settings
        WebSettings websetting = webView.getSettings();
        // JavaScript is on, and overview mode zooms the page out to fit the WebView width.
        websetting.setJavaScriptEnabled(true);
        websetting.setLoadWithOverviewMode(true);

        // enable JavaScript alert and file upload
        attachChromeClient(getActivity(), webView);

        // Drops back history, saved form data and the WebView cache, including disk files, so each
        // load starts fresh. LOAD_NO_CACHE below keeps it that way by always fetching from the
        // network.
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);

        // never use the cache
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Uses a hardware layer from API 19 up and a software layer below it.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        //clear cache folder immediately

        File clearDir=getActivity().getCacheDir();
        // Deletes the files one level inside each subdirectory of the app cache directory. The
        // subdirectories themselves and files lying directly in the cache directory are kept. Any
        // exception, such as listFiles returning null for an entry that is a plain file, ends the
        // walk and is only logged.
        if(clearDir!=null && clearDir.isDirectory()){
            try{
                File[] cacheDirs=clearDir.listFiles(); //0 length if no subDir
                if(cacheDirs.length>0){
                    for(int i=0;i<cacheDirs.length;i++){
                        File[] files=cacheDirs[i].listFiles();//0 length if no files
                        for(int j=0;j<files.length;j++){
                            files[j].delete(); //finally delete files on 'cache'/subDirs
                        }
                    }
                }
            }catch(Exception e){
                Log.e("Cache","failed cache clean");
            }
        }


        // Sends the credentials up front as a Basic Authorization header, in addition to the
        // challenge handling above. The bytes come from the platform default charset, and NO_WRAP
        // keeps the header on one line. Example: account a and password b encode a:b to Basic
        // YTpi.
        String auth = "Basic " + Base64.encodeToString((account + ":" + password).getBytes(),
                Base64.NO_WRAP);
        HashMap<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Authorization", auth);

        webView.loadUrl(url, extraHeaders);

    }

    /**
     * The context must be an Activity, because the client casts it to start the chooser.
     */
    private void attachChromeClient(Context context, WebView webView) {
        webView.setWebChromeClient(new FileChooserClient(context));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Full-size empty root, given to the dialog as its initial content.
        RelativeLayout dialogLayout = new RelativeLayout(getActivity());
        dialogLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Dialog dialog = new Dialog(getActivity());

        // Shows no title bar, and the keyboard stays hidden when the dialog opens even though it
        // holds edit fields. requestWindowFeature must come before setContentView, or it throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // 設定dialog view
        dialog.setContentView(dialogLayout);

        // 透明背景
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Together with the transparent background, this lets the dialog span the whole window
        // instead of the default dialog width.
        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // 接收由呼叫的類別所傳來的資料：url, account, password
        Bundle bundle = getArguments();
        // Arguments are required: if getArguments returned null, this line would throw. url has no
        // default, so a missing key leaves it null, which setText later shows as empty. account
        // and password default to empty.
        url = bundle.getString("url");
        account = bundle.getString("account", "");
        password = bundle.getString("password", "");

        // 計算螢幕長寬以設定自訂義view的長寬
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // The fragment creates its dialog before calling onCreateView, so these sizes are ready
        // when the root layout is sized there.
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The whole view tree is built in code. Each child gets a resource id because
        // ConstraintSet refers to views by id.
        ConstraintLayout constraintLayout = new ConstraintLayout(getActivity());
        // Root sized to the screen size in pixels measured in onCreateDialog.
        constraintLayout.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenHeight));

        webView = new WebView(getActivity());
        webView.setId(R.id.web_view);
        constraintLayout.addView(webView);

        ConstraintLayout buttonView = new ConstraintLayout(getActivity());
        buttonView.setId(R.id.button_view);
        buttonView.setBackgroundColor(Color.WHITE);
        constraintLayout.addView(buttonView);

        ipEdit = new EditText(getActivity());
        ipEdit.setId(R.id.ip_edit_text);
        // The edit fields start with the argument values, so the loadPage call at the end reads
        // back the same url and credentials.
        ipEdit.setText(url);
        buttonView.addView(ipEdit);

        accountEdit = new EditText(getActivity());
        accountEdit.setId(R.id.account_edit_text);
        accountEdit.setText(account);
        buttonView.addView(accountEdit);

        passwordEdit = new EditText(getActivity());
        passwordEdit.setId(R.id.password_edit_text);
        passwordEdit.setText(password);
        buttonView.addView(passwordEdit);

        Button refreshButton = new Button(getActivity());
        refreshButton.setId(R.id.refresh_button);
        refreshButton.setBackgroundColor(Color.rgb(213, 213, 213));
        refreshButton.setText("Refresh");
        // Refresh reloads using whatever is currently typed in the three fields.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadPage();
            }
        });
        buttonView.addView(refreshButton);

        ConstraintSet constraintSet = new ConstraintSet();
        // The WebView is pinned to all four parent edges. The button row's top is attached to the
        // WebView's bottom, with a fixed height of buttonHeight dp (100 px at factor 2).
        constraintSet.connect(webView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(webView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(webView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(webView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        constraintSet.connect(buttonView.getId(), ConstraintSet.TOP, webView.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.connect(buttonView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(buttonView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.constrainHeight(buttonView.getId(), dpToPx(buttonHeight));
        constraintSet.applyTo(constraintLayout);

        constraintSet = new ConstraintSet();
        // Button row: the address field is 2 × baseWidth dp wide at the left, and the button is
        // baseWidth dp wide at the right. The account and password fields sit between them in a
        // chain, each linked to its neighbours. Every control has margin dp above and below.
        constraintSet.connect(ipEdit.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPx(margin));
        constraintSet.connect(ipEdit.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.constrainWidth(ipEdit.getId(), dpToPx(baseWidth * 2));
        constraintSet.connect(ipEdit.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPx(margin));
        constraintSet.connect(accountEdit.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPx(margin));
        constraintSet.connect(accountEdit.getId(), ConstraintSet.LEFT, ipEdit.getId(), ConstraintSet.RIGHT, 0);
        constraintSet.connect(accountEdit.getId(), ConstraintSet.RIGHT, passwordEdit.getId(), ConstraintSet.LEFT, 0);
        constraintSet.connect(accountEdit.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPx(margin));
        constraintSet.connect(passwordEdit.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPx(margin));
        constraintSet.connect(passwordEdit.getId(), ConstraintSet.LEFT, accountEdit.getId(), ConstraintSet.RIGHT, 0);
        constraintSet.connect(passwordEdit.getId(), ConstraintSet.RIGHT, refreshButton.getId(), ConstraintSet.LEFT, 0);
        constraintSet.connect(passwordEdit.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPx(margin));
        constraintSet.connect(refreshButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPx(margin));
        constraintSet.connect(refreshButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(refreshButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPx(margin));
        constraintSet.constrainWidth(refreshButton.getId(), dpToPx(baseWidth));
        constraintSet.applyTo(buttonView);

        // The row is hidden, so only the WebView shows. The first load starts right away with the
        // argument values.
        buttonView.setVisibility(View.GONE);
        loadPage();

        return constraintLayout;
    }

    /**
     * Chrome client that passes the page's file chooser requests to the hosting activity.
     */
    public class FileChooserClient extends WebChromeClient {

        /**
         * Must be an Activity; it is cast to one to start the chooser.
         */
        private Context context;
        public FileChooserClient(Context context) {
            this.context = context;
        }

        // For Android 5.0 以上 才有作用
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            Log.e("trace","onShowFileChooser");

            try {
                // The callback is kept in a static MainActivity field so it outlives this call.
                // The chooser result comes back through the activity's result for request code
                // 800, and returning true tells the WebView the request is being handled. If no
                // app can handle the intent, false is returned.
                MainActivity.fileChooserCallback = filePathCallback;

                Intent intent = fileChooserParams.createIntent();
                ((Activity) context).startActivityForResult(intent, 800);
            } catch (ActivityNotFoundException e) {
                return false;
            }
            return true;
        }

    }

}
