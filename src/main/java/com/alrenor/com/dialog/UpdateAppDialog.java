/*
 * Shows an update prompt built from two arguments: a "MESSAGE" string and a serialized
 * AppUpdateInfo under "CheckUpdateApp". Outside touches and the back key can't dismiss the dialog.
 * onViewCreated stores the AppUpdateInfo that onClick later reads, and for a forced update it
 * hides No and relabels Yes as Ok. Yes takes one of two paths. Either DownloadManager fetches the
 * APK into the public Downloads folder, where a one-shot receiver checks the signer and starts the
 * installer only if it matches, or UpdateActivity opens on the install web page.
 */
package com.alrenor.com.dialog;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.alrenor.com.R;
import com.alrenor.com.model.AppUpdateInfo;

import java.io.File;
import java.util.Arrays;

public class UpdateAppDialog extends DialogFragment implements View.OnClickListener {

    private Button yesButton;
    private Button noButton;
    private ProgressBar progressBar;
    /**
     * Set in onViewCreated before any click listener is attached, so onClick always sees it
     * assigned.
     */
    private AppUpdateInfo updateInfo;


    /**
     * DialogFragment needs a public no-argument constructor so the framework can recreate it; all
     * data comes through getArguments.
     */
    public UpdateAppDialog() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Arguments must be set before the dialog is shown; without them, or without a
        // "CheckUpdateApp" entry, this method throws.
        Bundle arguments = getArguments();
        String message = arguments.getString("MESSAGE");
        updateInfo = (AppUpdateInfo) arguments.getSerializable("CheckUpdateApp");


        noButton = view.findViewById(R.id.btnNo);
        yesButton = view.findViewById(R.id.btnYes);

        progressBar = view.findViewById(R.id.progressBarSix);
        TextView messageToShow = view.findViewById(R.id.tvShowMsg);

        messageToShow.setMovementMethod(new ScrollingMovementMethod());
        // Without a message the layout's default text stays.
        if (message != null)
            messageToShow.setText(message);

        // In a forced update No is hidden and never gets a listener, so Yes is the only way out.
        if (updateInfo.getForceUpdate()) {
            noButton.setVisibility(View.GONE);
            yesButton.setText(getString(R.string.Ok));
        } else
            view.findViewById(R.id.btnNo).setOnClickListener(this);

        view.findViewById(R.id.btnYes).setOnClickListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_update_appt, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            // requestFeature must run before the dialog's content is set, which is why it is done
            // while the dialog is being created.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setCanceledOnTouchOutside(false);
        // Back and outside touches no longer cancel, so only the buttons can close the dialog.
        dialog.setCancelable(false);

        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                // consume the release of the back key
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP;
            }
        });
        return dialog;

    }

    @Override
    public void onClick(View view) {
        // Only the two button ids are handled; No simply closes the dialog.
        switch (view.getId()) {
            case R.id.btnNo:
                dismiss();
                break;
            case R.id.btnYes:

                if (!updateInfo.getRedirectToInstallWebPage()) {

                    String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
                    String fileName = getString(R.string.Alrenor) + ".apk";
                    destination += fileName;
                    final Uri uri = Uri.parse("file://" + destination);


                    // FileProvider throws IllegalArgumentException here if this path isn't covered
                    // by the paths configured for that authority.
                    Uri contentUri = FileProvider.getUriForFile(getContext(), "com.alrenor.com.fileprovider",
                            new File(destination));
                    //Delete update file if exists
                    File file = new File(destination);
                    // The receiver checks and installs this exact path, so a leftover file from an
                    // earlier run is removed before downloading.
                    if (file.exists()) {
                        file.delete();
                    }
                    //get url of app on server
                    String url = updateInfo.getFileUrl();

                    //set downloadmanager
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setDescription(getString(R.string.Alrenor));
                    request.setDestinationUri(uri);


                    final DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                    // The returned id is the only link between this request and the completion
                    // broadcast handled below.
                    final long downloadId = downloadManager.enqueue(request);

                    BroadcastReceiver onComplete = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context ctx, Intent intent) {
                            // Completion broadcasts can arrive for other downloads. Those, and any
                            // without an id (default -1), are ignored while the receiver stays
                            // registered.
                            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                                return;
                            }
                            // A failed download also ends here. With no readable APK the check
                            // returns false, so the file is deleted and the receiver removed
                            // without installing.
                            if (!hasSameSigner(ctx, file.getAbsolutePath())) {
                                file.delete();
                                ctx.unregisterReceiver(this);
                                return;
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Intent install = new Intent(Intent.ACTION_VIEW);
                                install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                                install.setDataAndType(contentUri, downloadManager.getMimeTypeForDownloadedFile(downloadId));
                                ctx.startActivity(install);
                                // Unregistering right after starting the installer makes the
                                // receiver handle a single completion.
                                ctx.unregisterReceiver(this);


                            } else {
                                Intent install = new Intent(Intent.ACTION_VIEW);
                                install.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                install.setDataAndType(uri, downloadManager.getMimeTypeForDownloadedFile(downloadId));
                                ctx.startActivity(install);
                                ctx.unregisterReceiver(this);

                            }
                        }
                    };
                    //register receiver for when .apk download is complete; on the application
                    // context, so it outlives this screen (e.g. a rotation) until the download ends
                    getContext().getApplicationContext().registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));


                } else {
                    // UpdateActivity reads these two extras: it loads the page and blocks back
                    // when the update is forced.
                    Intent intent = new Intent(getContext(), UpdateActivity.class);
                    intent.putExtra("url", updateInfo.getAppInstallWebPage());
                    intent.putExtra("ForceUpdate", updateInfo.getForceUpdate());
                    startActivity(intent);
                }


                break;
        }
    }

    /**
     * Returns true only when the APK at apkPath parses, carries signatures, has this app's package
     * name, and has a signature array equal, element by element in order, to the installed
     * package's. Any failed lookup gives false.
     */
    private boolean hasSameSigner(Context ctx, String apkPath) {
        PackageManager pm = ctx.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !ctx.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Callback receiving the AppUpdateInfo for a submit action.
     */
    public interface OnSubmitClick {
        void onAction(AppUpdateInfo updateInfo);
    }
}
