/*
 * Hosts the main screen, swapping one fragment at a time into a single content container as the
 * bottom radio tabs, the back key and fragment callbacks fire. currentItem records which screen is
 * showing and decides every branch in onBackPressed, onCheckedChanged and onResume, so the callers
 * that show a fragment also set it. A file path in the launching intent opens a PDF directly, or
 * unpacks an .apf archive on a worker thread and opens a PDF found inside. Without a path, the
 * stored account picks between the login and join screens. Leaving the reader first pauses and
 * saves it, and leaving the room closes the room's socket.
 */
package com.ixlalor.android.pageshare.reader.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlalor.android.pageshare.reader.R;
import com.ixlalor.android.pageshare.reader.callback.Callback;
import com.ixlalor.android.pageshare.reader.util.AccountPrefs;
import com.ixlalor.android.pageshare.reader.util.FileCache;
import com.ixlalor.android.pageshare.reader.constants.BottomMenuItem;
import com.ixlalor.android.pageshare.reader.fragment.FileChooserFragment;
import com.ixlalor.android.pageshare.reader.fragment.JoinFragment;
import com.ixlalor.android.pageshare.reader.fragment.MuPDFFragment;
import com.ixlalor.android.pageshare.reader.fragment.RoomFragment;
import com.ixlalor.android.pageshare.reader.view.LoginFragment;
import com.ixlalor.android.pageshare.reader.view.MyPageActivity;
import com.ixlalor.android.pageshare.reader.view.UserFragment;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import org.java_websocket.client.WebSocketClient;

public class HomeActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener, Callback {

    private FragmentManager fragmentManager;
    private JoinFragment joinFragment;
    private MuPDFFragment muPdfFragment;
    private FileChooserFragment fileChooserFragment;
    private RoomFragment roomFragment;
    private LoginFragment loginFragment;
    private UserFragment userFragment;
    private RadioGroup bottomGroup;
    private TextView titleView;
    private RelativeLayout topBar;
    RadioButton userButton;
    RadioButton courseButton;
    RadioButton readButton;
    /**
     * Screen now showing; it stays null if the launch intent's path matches neither extension.
     */
    private BottomMenuItem currentItem;
    /**
     * Tab that was active when MyPageActivity was launched, read by onResume to re-check its
     * button.
     */
    private BottomMenuItem previousItem;
    /**
     * getClass() gives the runtime class, so a subclass logs under its own name.
     */
    final String TAG = getClass().getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.android_pageshare_activity_home);
        bottomGroup = findViewById(R.id.android_pageshare_home_bottom);
        titleView = findViewById(R.id.android_pageshare_home_top_title);
        topBar = findViewById(R.id.android_pageshare_home_top);
        // Registered before any setChecked call below, so those calls also run onCheckedChanged.
        bottomGroup.setOnCheckedChangeListener(this);
        userButton = findViewById(R.id.andsroid_pageshare_home_user);
        courseButton = findViewById(R.id.andsroid_pageshare_home_course);
        readButton = findViewById(R.id.andsroid_pageshare_home_read);
        fragmentManager = getSupportFragmentManager();
        Uri urldata = getIntent().getData();// file handed over in the intent data
        if(urldata!=null){
            // Decoding turns escaped characters such as %20 back into the real file name.
            String path = Uri.decode(urldata.getEncodedPath());
            if(path!=null){
                // indexOf(...)>0 matches the extension anywhere after the first character, and the
                // PDF test runs first: "/sdcard/a.apf" opens as apf, while a path matching neither
                // opens nothing and leaves currentItem null.
                if(path.toLowerCase().indexOf(".pdf")>0)
                    openFile(new File(path),"application/pdf");
                else if(path.toLowerCase().indexOf(".apf")>0)
                    openFile(new File(path),"application/apf");
            }
        }
        else {
            // Slot 1 of the stored account must be non-empty to count as logged in.
            String[] account = AccountPrefs.loadAccount(this);
            if (!TextUtils.isEmpty(account[1])) {
                showJoinFragment();
                // currentItem is set before the button is checked, so the resulting
                // onCheckedChanged sees JOIN and does not load the join fragment a second time.
                currentItem =  BottomMenuItem.JOIN;
                courseButton.setChecked(true);
            } else {
                currentItem = BottomMenuItem.LOGIN;
                showLoginFragment();
                // If the button was not already checked, onCheckedChanged sees LOGIN and only
                // relabels currentItem to JOIN, leaving the login fragment on screen.
                courseButton.setChecked(true);
            }
        }
    }

    @Override
    public void onError(String room) {
        // The room id given to this callback becomes the session id handed to RoomFragment.
        showRoomFragment(room);
        currentItem = BottomMenuItem.ROOM;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reached on return from MyPageActivity, since the user tab never swaps a fragment in.
        if(currentItem == BottomMenuItem.USER){
            userButton.setChecked(false);//恢复原来选择状态
            // Re-checking fires onCheckedChanged with currentItem still USER, so the course case
            // reloads the join screen and the read case reloads the file chooser; a reader left
            // for the user tab comes back as the chooser. With ROOM or no previousItem nothing is
            // re-checked and currentItem stays USER.
            if(previousItem == BottomMenuItem.LOGIN || previousItem == BottomMenuItem.JOIN)
                courseButton.setChecked(true);
            else if(previousItem == BottomMenuItem.READ||previousItem == BottomMenuItem.MUPDF)
                readButton.setChecked(true);
        }
    }

    private void stopRoomSocket() {
        if(roomFragment!=null){
            // Only an open socket is closed; the RoomFragment itself is kept for reuse by
            // showRoomFragment.
            WebSocketClient client = roomFragment.getSession().getSocket();
            if(client!=null&&client.isOpen()){
                client.close();
            }
        }
    }
    private void pauseMuPdf(){
        // Does nothing until the reader fragment has been created once.
        if(muPdfFragment!=null){
            muPdfFragment.pauseSync();
            muPdfFragment.stopSyncListener();
        }
    }
    private void saveMuPdfState() {
        if(muPdfFragment!=null){
            muPdfFragment.saveState();
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the room goes to the join screen and shows the top bar again, which
        // showRoomFragment hid.
        if (currentItem == BottomMenuItem.ROOM) {
            stopRoomSocket();
            showJoinFragment();
            topBar.setVisibility(View.VISIBLE);
            currentItem = BottomMenuItem.JOIN;
        }
        else if(currentItem == BottomMenuItem.JOIN) {
            // JOIN, READ and USER close the activity; LOGIN or a null currentItem matches no
            // branch, and since super is not called the key is ignored.
            finish();
        }
        else if(currentItem == BottomMenuItem.READ){
            finish();
        }
        else if(currentItem == BottomMenuItem.USER){
            finish();
        }
        else if(currentItem == BottomMenuItem.MUPDF){
            // The reader is paused and saved before the chooser replaces it, the same order the
            // tab handler uses.
            pauseMuPdf();
            saveMuPdfState();
            showReadFragment();
            currentItem = BottomMenuItem.READ;
        }
    }

    @Override
    public void onJoinWarning() {
        Toast.makeText(this,getString(R.string.android_pageshare_join_warn), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        showReadFragment();
        currentItem = BottomMenuItem.READ;
    }

    private void showJoinFragment() {
        // The text is compared first so an unchanged title is not set again.
        if(!titleView.getText().toString().equals(getString(R.string.android_pageshare_goclass_item)))
            titleView.setText(R.string.android_pageshare_goclass_item);
        // The transaction is begun before the isAdded check; on the early return it is dropped
        // uncommitted and changes nothing.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (joinFragment == null) {
            joinFragment = new JoinFragment();
        }
        if (joinFragment.isAdded())// replacing a fragment with itself removes it
            return;
        transaction.replace(R.id.android_pageshare_home_content, joinFragment, JoinFragment.class.toString());
        transaction.commit();
    }

    private void showLoginFragment() {
        titleView.setText(R.string.android_pageshare_goclass_item);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
        }
        // There is no isAdded guard here, so every call replaces the container with the login
        // fragment.
        transaction.replace(R.id.android_pageshare_home_content, loginFragment, LoginFragment.class.toString());
        transaction.commit();
    }

    private void showRoomFragment(String sessionID) {
        String[] cred = AccountPrefs.loadAccount(this);
        // Without a stored slot-1 credential only a toast appears and the screen stays as it was.
        if(TextUtils.isEmpty(cred[1])){
            Toast.makeText(this, R.string.android_pageshare_login_tip, Toast.LENGTH_SHORT).show();
        }
        else {
            titleView.setText(R.string.android_pageshare_goclass_item);
            if (roomFragment == null) {
                roomFragment = new RoomFragment();
            }
            Bundle args = new Bundle();
            // RoomFragment receives account slots 0 and 1 plus the session id as one three-element
            // array under "userinfo".
            args.putStringArray("userinfo", new String[]{cred[0],cred[1],sessionID});
            roomFragment.setArguments(args);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.android_pageshare_home_content, roomFragment, RoomFragment.class.toString());
            transaction.commit();
            // The top bar is hidden only on this room path; back press and the read tab show it
            // again.
            topBar.setVisibility(View.GONE);
        }
    }

    private void showReadFragment() {
        titleView.setText(R.string.android_pageshare_read_item);
        if(fileChooserFragment==null)
            fileChooserFragment =new FileChooserFragment();
        if (fileChooserFragment.isAdded())// replacing a fragment with itself removes it
            return;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.android_pageshare_home_content, fileChooserFragment, FileChooserFragment.class.toString());
        transaction.commit();
    }

    private void showMuPdfFragment(Intent intent) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Bundle args = new Bundle();
        // The whole intent, whose data is the file URI, goes to the reader as a Parcelable
        // argument.
        args.putParcelable("intent", intent);
        if (muPdfFragment == null) {
            muPdfFragment = new MuPDFFragment();
        }
        muPdfFragment.setArguments(args);
        transaction.replace(R.id.android_pageshare_home_content, muPdfFragment, MuPDFFragment.class.toString());
        transaction.commit();
    }

    @Override
    public void onCancel() {
        String[] account = AccountPrefs.loadAccount(this);
        // Cancelling without a stored credential keeps the current screen and shows a login hint.
        if (TextUtils.isEmpty(account[1]))
            Toast.makeText(this, R.string.android_pageshare_login_tip, Toast.LENGTH_SHORT).show();
        else {
            showJoinFragment();
            currentItem = BottomMenuItem.JOIN;
        }
    }

    @Override
    public void onResult(Intent data) {
        showMuPdfFragment(data);
        // currentItem must become MUPDF so that back and tab changes pause and save the reader.
        currentItem = BottomMenuItem.MUPDF;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int state) {
        // state is the id of the newly checked button; ids matching no case are ignored.
        switch (state) {
            case R.id.andsroid_pageshare_home_course:
                pauseMuPdf();
                saveMuPdfState();
                // From LOGIN the course tab only relabels currentItem; the fragment on screen is
                // not swapped.
                if (currentItem == BottomMenuItem.LOGIN) {
                    currentItem = BottomMenuItem.JOIN;
                }
                else if (currentItem != BottomMenuItem.JOIN && currentItem != BottomMenuItem.LOGIN) {//防止重复加载
                    currentItem = BottomMenuItem.JOIN;
                    showJoinFragment();
                }
                break;
            case R.id.andsroid_pageshare_home_read:
                // The room socket is closed and the top bar restored on every read-tab check, but
                // the chooser is loaded only if READ is not already current.
                stopRoomSocket();
                topBar.setVisibility(View.VISIBLE);
                if(currentItem!=BottomMenuItem.READ){
                    showReadFragment();
                    currentItem = BottomMenuItem.READ;
                }
                break;
            case R.id.andsroid_pageshare_home_user:
                pauseMuPdf();
                saveMuPdfState();
                stopRoomSocket();
                // The user screen is a separate activity; previousItem keeps the tab for onResume
                // to restore, and a repeat while USER is current starts nothing.
                if(currentItem != BottomMenuItem.USER){
                    Intent intent = new Intent(this, MyPageActivity.class);
                    startActivity(intent);
                    previousItem = currentItem;
                    currentItem = BottomMenuItem.USER;
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is forwarded, and only once userFragment has been set.
        if (requestCode == 1 && userFragment != null)
            userFragment.uploadFileCallBack(requestCode, resultCode, data);
    }

    private void extractAndOpen(File file, final String mimeType){
        final FileCache cache = FileCache.getInstance();
        final String path = file.getAbsolutePath();
        // The output folder sits beside the archive and is named by cache.stripExtension of the
        // file name.
        final String targetDir = file.getParent()+File.separator+cache.stripExtension(file.getName());
        final File extractedDir  = new File(targetDir);
        // unpack the archive unless a folder of the same name already exists
        if(!extractedDir.exists()) {
            // The dialog stays up until the worker's finally block dismisses it, whether
            // extraction returned a name, returned null or threw IOException.
            final ProgressDialog diag = ProgressDialog.show(this, null, getString(R.string.android_pageshare_doing_unzip),false);
            new Thread("com.ixlalor.android.pageshare.reader.filechooserfragment"){
                @Override
                public void run() {
                    try {
                        // Extraction runs on its own thread, and results go back through
                        // runOnUiThread because fragment changes and toasts belong on the main
                        // thread.
                        final String resultName = cache.extractZipToDir(path, targetDir);
                        // A null name means the archive could not be used, which is reported as a
                        // bad file.
                        if(resultName!=null){
                            final File resultFile = new File(resultName);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    openFromFolder(resultFile,mimeType);
                                }
                            });
                        }
                        else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), R.string.android_pageshare_bad_file, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } catch (IOException e) {
                        // An IOException is only logged; the dialog closes and nothing opens.
                        Log.d(FileCache.class.getName(),""+e.getMessage());
                    }finally {
                        diag.dismiss();
                    }
                }
            }.start();

        }
        else
            openFromFolder(extractedDir,mimeType);
    }

    private void openFromFolder(File folder,String mimeType){
        // Only files whose extension is pdf, ignoring case, are listed.
        final File[] pdfs = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String filename) {
                FileCache cache = FileCache.getInstance();
                return cache.getFileExtension(filename).equalsIgnoreCase("pdf");
            }
        });
        // listFiles returns null when the folder cannot be read, so both null and empty end
        // quietly with nothing opened.
        if(pdfs==null||pdfs.length==0)
            return;
        // listFiles gives no order, so when there are several PDFs, which one opens is not fixed.
        Uri uri =Uri.fromFile(pdfs[0]);
        Intent intent = new Intent();
        // The caller's mimeType is kept, so a PDF taken from an .apf archive is passed on with the
        // apf type.
        intent.setDataAndType(uri,mimeType);
        intent.setAction(Intent.ACTION_VIEW);
        try {
            onResult(intent);
        }catch (Exception e){
            Log.d(TAG,e.getLocalizedMessage());
        }
    }

    protected boolean openFile(File file, String format) {
        Intent intent;
        // A format containing both "pdf" and "apf" takes the pdf branch.
        if (format.contains("pdf")) {
            intent = new Intent();
        }
        else if (format.contains("apf")) {
            // apf files open asynchronously, so true comes back before anything is shown.
            extractAndOpen(file,format);
            return true;
        }
        else {
            intent = new Intent(Intent.ACTION_VIEW);
        }
        intent.setDataAndType(Uri.fromFile(file), format);
        // setAction makes the pdf branch and the fallback branch end with the same ACTION_VIEW
        // intent.
        intent.setAction(Intent.ACTION_VIEW);
        try {
            onResult(intent);
        }catch (Exception e){
            Log.d(TAG,e.getLocalizedMessage());
        }
        // True is returned in every branch, even when onResult throws.
        return true;
    }
}
