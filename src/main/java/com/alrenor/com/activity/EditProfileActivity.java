/*
 * Edits the user's name, email and profile photo. Start-up fills the fields from the launching
 * intent's "name" and "email" extras and from a photo file named by "image" in app storage. It
 * asks the server for the profile when a field is empty or no photo could be read. Save checks the
 * email, uploads a newly picked photo first when there is one, then sends the profile, with the
 * loader, uploader and editor reporting back through the listener methods below. On a successful
 * edit, the name and email go into preferences and the photo into "bitmap2.png", and these are
 * returned to the caller through setResult before the screen closes.
 */
package com.alrenor.com.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.material.snackbar.Snackbar;
import com.alrenor.com.R;
import com.alrenor.com.model.StatusCodeResponse;
import com.alrenor.com.model.UserProfile2;
import com.alrenor.com.profile.PhotoUploader;
import com.alrenor.com.profile.ProfileEditor;
import com.alrenor.com.profile.ProfileLoader;
import com.alrenor.com.responses.MainResponse;
import com.alrenor.com.responses.ResponseEditProfile;
import com.alrenor.com.responses.ResponseLoadProfile;
import com.alrenor.com.responses.ResponseUploadProfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class EditProfileActivity extends BaseActivity implements MainResponse, ResponseEditProfile, ResponseLoadProfile, ResponseUploadProfile {
    /**
     * These hold the values passed in by the launching intent; either may end up null when its
     * extra is missing.
     */
    String name = "", email = "";
    /**
     * Stays null until a picture is picked; its presence is what makes save upload the photo
     * before the profile.
     */
    private MultipartBody.Part imagePart = null;
    private ImageView profileImage;
    private EditText nameField, emailField;
    private Button saveButton;
    private TextView changePasswordButton;
    private ConstraintLayout parentLayout, profileImageLayout;
    /**
     * This is what updateProfile sends; it is either built from the intent values or filled in by
     * the server load.
     */
    private UserProfile2 profile;
    /**
     * Holds the image shown and later written to "bitmap2.png"; it is replaced by the stored file,
     * a picked file or the downloaded photo as each arrives.
     */
    private Bitmap bitmap;
    private RequestBody namePart;
    private ProgressBar progressBar;
    private final String[] allowedExtensions = {"jpg", "png", "jpeg"};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);


        parentLayout = findViewById(R.id.parent_layout);
        nameField = findViewById(R.id.evName);
        emailField = findViewById(R.id.evEmil);
        profileImage = findViewById(R.id.profile_image);
        profileImageLayout = findViewById(R.id.profile_image_layout);
        saveButton = findViewById(R.id.save_btn);
        changePasswordButton = findViewById(R.id.change_password);
        progressBar = findViewById(R.id.marker_progress);
        // This is the default photo; it stays if opening the stored file below throws.
        bitmap  = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.avatar);

        Crashlytics.log(0, "findView", "done");


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emailField.getText().toString().toLowerCase().endsWith("@facebook.com")) {
                    Snackbar.make(parentLayout, R.string.FacebookEmailNotAllowed, Snackbar.LENGTH_LONG).show();
                    logScreenEvent("Response-FailedRegistration-Client");
                } else if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()) {
                    Snackbar.make(parentLayout, R.string.InvalidEmailFormat, Snackbar.LENGTH_LONG).show();
                } else {
                    // imagePart is set only after a successful pick, so without a new picture only
                    // the profile is sent; with one, onSuccessfulUploadPhoto chains into
                    // updateProfile.
                    if (bitmap == null || imagePart == null) {
                        updateProfile();
                    } else {
                        uploadPhoto();
                    }
                    Crashlytics.log(0, "onClick", "saveButton");
                }
            }
        });

        profileImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without read permission, the answer to the request arrives in
                // onRequestPermissionsResult under code 200, which is the code that method checks
                // for.
                if (androidx.core.content.ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestStoragePermission(200);
                } else {
                    ImagePicker.Companion.with(EditProfileActivity.this)
                            .compress(1024)
                            .galleryOnly()
                            .start();
                }
                Crashlytics.log(0, "onClick", "profile_image_layout");

            }
        });

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ChangePasswordActivity.class);
                startActivity(intent);
                Crashlytics.log(0, "onClick", "changeYourPassword");
            }
        });

        // Holds the name of a file in app-private storage, which is read with openFileInput rather
        // than as a path.
        final String photo = getIntent().getStringExtra("image");
        Context context = getApplicationContext();
        // Any failure here, including a missing file, is only logged, and bitmap then keeps the
        // avatar.
        try {
            FileInputStream fis = context.openFileInput(photo);
             bitmap = BitmapFactory.decodeStream(fis);
           fis.close();

           if(bitmap != null) {
               profileImage.setImageBitmap(bitmap);
           }

        } catch (Exception e) {
            Crashlytics.log(0, "Exception", e.getMessage());
            e.printStackTrace();
            Crashlytics.log(0, "onGlobalLayout", "" + e.getMessage());
        }

            name = getIntent().getStringExtra("name");
        Crashlytics.log(0, "profileName", name);
         email = getIntent().getStringExtra("email");
        Crashlytics.log(0, "profileEmail", email);
        nameField.setText(name);
        emailField.setText(email);


        // Objects.equals(null, "") is false, so a missing extra alone does not trigger the server
        // load; a null bitmap, from a stream that could not be decoded, does.
        if (java.util.Objects.equals(name, "")  || java.util.Objects.equals(email, "") || bitmap == null)
        {
            // This empty profile is a placeholder until onSuccessfulLoadProfile replaces it; if
            // the load fails, it is what save sends, with only the name and email set.
            profile = new UserProfile2();
            Crashlytics.log(0, "profileName empty", name);
            loadProfile();
        }
        else
        {
            profile = new UserProfile2(name, email, true,true,true,true, true, true);
        }

    }

    private void loadProfile()
    {
        final SharedPreferences sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
        String TOKEN = sharedPreferences.getString("USER_TOKEN", "");
        // Starts the server load with the stored token ("" if absent), with this activity as the
        // listener for the ResponseLoadProfile callbacks.
        ProfileLoader profileLoader = new ProfileLoader(TOKEN, this);
        profileLoader.listener = this;
        profileLoader.loadProfile();
    }

    private void uploadPhoto()
    {
        final SharedPreferences sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
        String TOKEN = sharedPreferences.getString("USER_TOKEN", "");
        // Sends the picked file part together with its name as text; both were built in
        // onActivityResult.
        PhotoUploader photoUploader = new PhotoUploader(TOKEN, this, namePart, imagePart);
        photoUploader.listener = this;
        photoUploader.uploadPhoto();
    }

    /**
     * Called directly from save or after a successful upload. Both trimmed fields must be
     * non-empty, and the untrimmed text is what gets stored.
     */
    private void updateProfile()
    {
        if (!nameField.getText().toString().trim().isEmpty() && !emailField.getText().toString().trim().isEmpty())
        {
            progressBar.setVisibility(View.VISIBLE);
            profile.setName(nameField.getText().toString());
            profile.setEmail(emailField.getText().toString());
            final SharedPreferences sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE);
            String TOKEN = sharedPreferences.getString("USER_TOKEN", "");
            ProfileEditor profileEditor = new ProfileEditor(TOKEN, this, profile);
            profileEditor.listener = this;
            profileEditor.editProfile();
        }
        else
        {
            Snackbar.make(parentLayout, R.string.NameRequired, Snackbar.LENGTH_LONG).show();
            progressBar.setVisibility(View.GONE);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens ImagePicker as the click does, so its result, with the picked file, arrives in
        // onActivityResult.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ImagePicker.Companion.with(EditProfileActivity.this)
                    .compress(1024)
                    .galleryOnly()
                    .start();
        }
    }

    /**
     * Every result other than RESULT_OK with a file, including cancel and RESULT_ERROR, shows the
     * same invalid-picture message and leaves any earlier pick in place.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (data.getData() != null) {
                File file = ImagePicker.Companion.getFile(data);
                if (file != null) {
                    // The multipart field "file" carries the picked file under its own name, and
                    // namePart repeats that name as plain text.
                    RequestBody requestFile = RequestBody.create(MediaType.parse("image/png"), file);
                    imagePart = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
                    namePart = RequestBody.create(MediaType.parse("text/plain"), file.getName());
                    // The file is decoded again so that the preview and the file saved on finish
                    // match the upload.
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    profileImage.setImageBitmap(bitmap);
                } else {
                    Snackbar.make(parentLayout, R.string.InvalidPicture, Snackbar.LENGTH_LONG).show();
                }

            } else {
                Snackbar.make(parentLayout, R.string.InvalidPicture, Snackbar.LENGTH_LONG).show();
            }
        } else if (resultCode == ImagePicker.RESULT_ERROR) {
            Snackbar.make(parentLayout, R.string.InvalidPicture, Snackbar.LENGTH_LONG).show();
        } else {
            Snackbar.make(parentLayout, R.string.InvalidPicture, Snackbar.LENGTH_LONG).show();
        }
    }



    /**
     * Asks for READ_EXTERNAL_STORAGE; the code passed in comes back to onRequestPermissionsResult.
     */
    private void requestStoragePermission(int requestCode) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);

    }

    /**
     * Hands the result back to the caller: the image under the fixed name "bitmap2.png" (passed as
     * a file name, the same way onCreate reads "image"), plus the name and email when they are
     * non-empty.
     */
    public void saveImageAndFinish() {
        try {
            // Write the bitmap to internal storage
            FileOutputStream fos = this.openFileOutput("bitmap2.png", Context.MODE_PRIVATE);

            if (bitmap != null) {
                // Written at quality 100. With no bitmap, the file is still created but left
                // empty, and no "image" extra is added.
                bitmap.compress(Bitmap.CompressFormat.JPEG,100,fos);
            }
            fos.close();
            Intent output = new Intent();
            if (bitmap != null) {
                output.putExtra("image", "bitmap2.png");
            }
            if (!nameField.getText().toString().isEmpty()) {
                output.putExtra("name", nameField.getText().toString());
            }
            if (!emailField.getText().toString().isEmpty()) {
                output.putExtra("email", emailField.getText().toString());
            }
            setResult(RESULT_OK, output);
            finish();

        } catch (Exception e) {
            Crashlytics.log(0, "moveToProfile", ""+e.getMessage());
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onSuccessfulLoadProfile(UserProfile2 profile) {
        // A null profile is ignored, which also leaves the progress bar as it was.
        if (profile != null) {
            this.profile = profile;
            nameField.setText(profile.getName());
            emailField.setText(profile.getEmail());
            Crashlytics.log(0, "Glide.with", "Glide.with10");

            // Loads asynchronously; the fields are already filled, so the photo may appear later.
            Glide.with(getApplicationContext())
                    .load(profile.getPhotoUrl())
                    .asBitmap()
                    .placeholder(R.drawable.avatar)
                    .centerCrop()
                    .override(500, 700)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            profileImage.setImageBitmap(resource);
                            // Keeping the downloaded image in bitmap means a later save writes it
                            // to "bitmap2.png" even when no new picture was picked.
                            bitmap = resource;
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            // Only the view shows the avatar; bitmap keeps its previous value.
                            profileImage.setImageResource(R.drawable.avatar);

                        }
                    });
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailureLoadProfile() {
        Toast.makeText(EditProfileActivity.this, R.string.Error, Toast.LENGTH_SHORT).show();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Stores the edited name and email in the shared "pref" file before returning them to the
     * caller.
     */
    @Override
    public void onSuccessful() {
        progressBar.setVisibility(View.GONE);
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("NAME_KEY",nameField.getText().toString());
        editor.putString("email_key",emailField.getText().toString());
        editor.apply();
        editor.commit();
        saveImageAndFinish();
    }

    @Override
    public void onFailure() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(getApplicationContext(), R.string.Error, Toast.LENGTH_SHORT).show();

    }


    @Override
    public void onSuccessfulUploadPhoto() {
        progressBar.setVisibility(View.GONE);
        // Without a bitmap, the flow ends here and the profile is not sent.
        if (bitmap != null)
        {
            profileImage.setImageBitmap(bitmap);
            updateProfile();
        }
    }

    @Override
    public void onFailureUploadPhoto() {
        // A failed upload stops the save; the profile itself is not sent.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSuccessfulEditProfile(StatusCodeResponse response) {
        // Status 0 is success. Statuses 1 and 2 both show the email-taken message, and 3 shows the
        // email-not-allowed message. Any other value leaves the bar visible and the screen
        // unchanged.
        if (response.getStatus() == 0)
        {
            progressBar.setVisibility(View.GONE);
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString("NAME_KEY",nameField.getText().toString());
            editor.putString("email_key",emailField.getText().toString());
            editor.apply();
            editor.commit();
            saveImageAndFinish();

        }
        else
        if (response.getStatus() == 1)
        {
            Toast.makeText(EditProfileActivity.this, R.string.EmailTaken, Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
        }
        else
        if (response.getStatus() == 2)
        {
            Toast.makeText(EditProfileActivity.this, R.string.EmailTaken, Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
        }
        else
        if (response.getStatus() == 3)
        {
            Toast.makeText(EditProfileActivity.this, R.string.EmailNotAllowed, Toast.LENGTH_SHORT).show();
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailureEditProfile() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(getApplicationContext(), R.string.Error, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases Glide's hold on profileImage each time the activity pauses.
        Glide.clear(profileImage);
    }

}
