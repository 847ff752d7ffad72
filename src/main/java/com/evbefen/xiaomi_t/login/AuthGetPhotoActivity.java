/*
 * Lets the user take or choose a photo, compresses it and uploads it to an endpoint chosen by the
 * launch request code, then returns the local file path to the caller. onCreate builds the
 * fragment and hands it the launching intent and request code. The fragment's init picks the
 * upload URL, hint text and example image. The buttons start a camera or gallery pick that reports
 * to imagePickObserver, which compresses the file and calls toUploadFile. A successful upload sets
 * RESULT_OK and finishes the activity. Fragment state survives recreation through
 * onSaveInstanceState and init.
 */
package com.evbefen.xiaomi_t.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import com.evbefen.http.HttpClient;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.util.FileUtil;
import com.evbefen.xiaomi.util.ImageUtil;
import com.evbefen.xiaomi_t.R;
import com.evbefen.xiaomi_t.URLAddress;

/**
 * 上传车辆或照片  界面
 */

public class AuthGetPhotoActivity extends ActivityBase {

    public static String TAG = AuthGetPhotoActivity.class.getSimpleName();
    /**
     * Points to the live instance from onCreate until onDestroy clears it, so other code can reach
     * the current screen statically.
     */
    public static AuthGetPhotoActivity authGetPhotoActivity;
    public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
    public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
    AuthGetPhotoFragment fg;
    /**
     * Extra key under which the uploaded file's local path goes back to the caller.
     */
    public static final String KEY_PHOTO_PATH = "photo_path";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authGetPhotoActivity = this;
        // Only a fresh start builds and loads the fragment; after recreation the fragment restores
        // its own fields in init.
        if (savedInstanceState == null) {
            if (fg == null)
                fg = new AuthGetPhotoFragment();
            loadFragment(fg);
            // The launching intent is reused as the result intent, so the caller gets its own
            // extras back plus the photo path.
            fg.lastIntent = getIntent();
            // A missing "requestCode" extra falls back to TO_SELECT_PHOTO_CERT1, the first
            // certificate upload.
            fg.requestCode = getIntent().getIntExtra("requestCode", ReauthActivity.TO_SELECT_PHOTO_CERT1);
        }
        addNavTitle("上传照片");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        authGetPhotoActivity = null;
    }

    public static class AuthGetPhotoFragment extends FragmentBase {
        String picPath;
        String tempfile;
        ImageView get_photo_example;
        TextView take_photo;
        TextView pick_photo;
        TextView get_photo_note;
        TextView cancel;
        int requestCode;
        int roleType;
        String requestURL;
        Intent lastIntent;
        public Uri photoUri;
        ProgressDialog progressDialog;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            setContentView(R.layout.fragment_get_photo);
            init(savedInstanceState);
            return rootView;
        }

        @Override
        protected void init(Bundle savedInstanceState) {
            super.init(savedInstanceState);

            // Keys must match those written in onSaveInstanceState; otherwise a recreated fragment
            // loses its request code and intent.
            if (savedInstanceState != null) {
                picPath = savedInstanceState.getString("picPath");
                tempfile = savedInstanceState.getString("tempfile");
                requestCode = savedInstanceState.getInt("requestCode");
                roleType = savedInstanceState.getInt("roleType");
                lastIntent = savedInstanceState.getParcelable("lastIntent");
                photoUri = savedInstanceState.getParcelable("photoUri");
            }

            get_photo_example = (ImageView)rootView.findViewById(R.id.get_photo_example);
            take_photo = (TextView)rootView.findViewById(R.id.take_photo);
            pick_photo = (TextView)rootView.findViewById(R.id.pick_photo);
            get_photo_note = (TextView)rootView.findViewById(R.id.get_photo_note);
            cancel = (TextView)rootView.findViewById(R.id.cancel);

            take_photo.setOnClickListener(listener);
            pick_photo.setOnClickListener(listener);
            cancel.setOnClickListener(listener);
            // Request codes other than the two certificate ones leave requestURL, the note and the
            // example image unset.
            switch (requestCode){
                case ReauthActivity.TO_SELECT_PHOTO_CERT1:
                    requestURL = URLAddress.onServer("https://api.example/auth/uploadcertimg1");
                    get_photo_note.setText(getResources().getString(R.string.getphoto_note_siji_1));
                    get_photo_example.setImageResource(R.drawable.head_xing);
                    break;
                case ReauthActivity.TO_SELECT_PHOTO_CERT2:
                    requestURL = URLAddress.onServer("https://api.example/auth/uploadcertimg2");
                    get_photo_note.setText(getResources().getString(R.string.getphoto_note_siji_2));
                    get_photo_example.setImageResource(R.drawable.head_car);
                    break;
            }

        }

        ImagePickObserver imagePickObserver = new ImagePickObserver() {
            @Override
            public void onImageOrCameraPickResult(String filename, boolean isNewFile, boolean isCroped) {
                // The picked file is compressed into a new temp jpg, and that copy, not the
                // original, is uploaded and reported back.
                String portraitFileName = FileUtil.getTempFullFileName(null, "jpg");
                ImageUtil.compressImageFile(filename, portraitFileName);
                Bitmap bitmap = ImageUtil.getLoacalBitmap(portraitFileName);

                // Decoding the compressed file keeps unreadable images from being uploaded; the
                // user gets a toast and can pick again.
                if (bitmap == null){
                    showToast("图片无效");
                } else {
                    toUploadFile(portraitFileName);
                }
            }
        };

         /** 及时上传图片 **/

        final void toUploadFile(final String picPath) {

            showLoading();
            // The loading dialog shown just before stays up until onFailure hides it; on success
            // the activity simply finishes.
            HttpClient.postImage(getActivity(), requestURL, picPath, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The response may arrive after the fragment is detached, when getActivity()
                    // returns null, so the result is set only while attached.
                    if (getActivity() != null) {
                        lastIntent.putExtra(KEY_PHOTO_PATH, picPath);
                        getActivity().setResult(Activity.RESULT_OK, lastIntent);
                        getActivity().finish();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    hideLoading();
                    toast("上传失败请检查网络");
                }
            });
        }


        final void takePhoto() {

            // The camera path needs mounted external storage for its temp file; without it the
            // user only gets a toast.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                tempfile = FileUtil.getTempFullFileName(null, "jpg");
                startPickCamera(false, tempfile, 512, 512, imagePickObserver);
            } else {
                toast("内存卡不存在");
            }
        }

        final void pickPhoto() {

            // Unlike takePhoto, the gallery path makes a temp file without checking storage state.
            tempfile = FileUtil.getTempFullFileName(null, "jpg");
            startPickImage(false, tempfile, 512, 512, imagePickObserver);
        }
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

            super.onActivityResult(requestCode, resultCode, data);

            // 231: camera result; hand the unedited file to the observer
            if (requestCode == 231) {
                // The observer gets the raw tempfile here, flagged as new and not cropped, only
                // when the result is OK and _pickImageOrCamera_editedFilename is null.
                if (resultCode == Activity.RESULT_OK && _pickImageOrCamera_editedFilename == null) {
                    imagePickObserver.onImageOrCameraPickResult(tempfile, true, false);
                }
            }
        }
        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // A fresh bundle is filled on each save and merged into outState with the same keys
            // init reads back.
            bundle = new Bundle();
            bundle.putString("picPath", picPath);
            bundle.putString("tempfile", tempfile);
            bundle.putParcelable("photoUri", photoUri);
            bundle.putInt("requestCode", requestCode);
            bundle.putInt("roleType", roleType);
            bundle.putParcelable("lastIntent", lastIntent);
            outState.putAll(bundle);
        }

        Bundle bundle = null;


       /**
        * Sends the three views bound in init to their actions; cancel finishes without setting a
        * result.
        */
       View.OnClickListener listener = new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               switch (v.getId()){
                   case R.id.cancel:
                       getActivity().finish();
                       break;
                   case R.id.take_photo:
                       takePhoto();
                       break;
                   case R.id.pick_photo:
                       pickPhoto();
                       break;
               }
           }
       };

    }
}
