/*
 * Lets the user write an answer to one question. The question comes from the intent's serialized
 * "questionModel" or, when that is absent, is fetched by "questionId" through QuestionLoader with
 * this activity as the listener. bindViews runs once a question is available. Send hands the text
 * to AnswerSender, whose callbacks finish the screen or show an error. If the question cannot be
 * loaded, the input and button stay disabled.
 */
package com.alrenor.com.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.alrenor.com.R;
import com.alrenor.com.model.Question;
import com.alrenor.com.model.QuestionModel;
import com.alrenor.com.model.UserProfile;
import com.alrenor.com.questions.AnswerSender;
import com.alrenor.com.questions.QuestionLoader;
import com.alrenor.com.responses.ResponseGetQuestionById;
import com.alrenor.com.responses.ResponseSendNewAnswer;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rmiri.skeleton.SkeletonGroup;

import java.util.Date;

public class WriteNewAnswerActivity extends BaseActivity implements ResponseGetQuestionById, ResponseSendNewAnswer {

    EditText answerBox;
    Button sendButton;
    UserProfile profile;
    CircleImageView profileImage;
    SkeletonGroup skeletonGroup;
    TextView questionView;
    TextView usernameView;
    /**
     * Null until it arrives from the intent or the loader; the send click checks it before doing
     * anything.
     */
    QuestionModel question;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_new_answer);
        profileImage = findViewById(R.id.profile_image);
        questionView = findViewById(R.id.tvQuestion);
        usernameView = findViewById(R.id.username);
        skeletonGroup = findViewById(R.id.skeletonGroup);
        answerBox = findViewById(R.id.edAnswer);
        sendButton = findViewById(R.id.btnSend);
        progressBar = findViewById(R.id.progressBar);

        question = (QuestionModel) getIntent().getSerializableExtra("questionModel");
        if (question == null) {
            // The progress bar stays visible until one of the loader callbacks hides it.
            progressBar.setVisibility(View.VISIBLE);
            SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
            String UserToken = pref.getString("USER_TOKEN", "");
            // A missing "questionId" extra falls back to 0, and that id is still requested.
            QuestionLoader questionLoader = new QuestionLoader(UserToken, getIntent().getIntExtra("questionId", 0));
            questionLoader.listener = this;
            questionLoader.loadQuestionById();
        } else {
            bindViews();
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty answers, and taps before the question has loaded, are ignored without any
                // feedback.
                if (question != null && !answerBox.getText().toString().isEmpty()) {
                    logScreenEvent("Action-Clicked-PostOpinion");
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    View view = getCurrentFocus();
                    if (view == null) {
                        view = new View(WriteNewAnswerActivity.this);
                    }
                    // The keyboard is hidden before the request so the progress bar and result are
                    // visible.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    progressBar.setVisibility(View.VISIBLE);
                    SharedPreferences pref = getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String UserToken = pref.getString("USER_TOKEN", "");
                    // A new sender is built for each tap with the current token, the question id
                    // and the raw text. Its result arrives through the ResponseSendNewAnswer
                    // methods below.
                    AnswerSender answerSender = new AnswerSender(UserToken,
                            question.getId(), answerBox.getText().toString());
                    answerSender.listener = WriteNewAnswerActivity.this;
                    answerSender.sendNewAnswer();
                }
            }
        });
    }

    /**
     * Requires question to be set. The profile comes from the intent. The question text is used
     * both as the label and as the answer box's hint. The skeleton is hidden once the avatar loads
     * or fails, or at once when there is no image URL.
     */
    void bindViews() {
        if (getIntent().getSerializableExtra("profile") != null)
            profile = (UserProfile) getIntent().getSerializableExtra("profile");

        questionView.setText(question.getText());
        answerBox.setHint(question.getText());
        usernameView.setText(profile.getUsername());
        if (profile.getImageUrl() != null && !profile.getImageUrl().isEmpty()) {
            Crashlytics.log(0, "Glide.with", "Glide.with19");
            Glide.with(this)
                    .load(profile.getImageUrl())
                    .asBitmap()
                    .placeholder(R.drawable.avatar)
                    .centerCrop()
                    .override(500, 700)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            profileImage.setImageResource(R.drawable.avatar);
                            skeletonGroup.setShowSkeleton(false);
                            skeletonGroup.finishAnimation();
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            profileImage.setImageBitmap(resource);
                            skeletonGroup.setShowSkeleton(false);
                            skeletonGroup.finishAnimation();
                        }
                    });
        } else {
            skeletonGroup.setShowSkeleton(false);
            skeletonGroup.finishAnimation();
        }

    }

    @Override
    public void onSuccessfulSendNewAnswer(String answer, int questionId) {
        logScreenEvent("Action-Clicked-Send-Answer");
        progressBar.setVisibility(View.GONE);
        answerBox.setText("");
        finish();
    }

    @Override
    public void onFailureSendNewAnswer() {
        // The typed answer is kept, so the user can tap send again.
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, R.string.Error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccessfulGetQuestionById(Question question) {

        if (question == null) {
            sendButton.setEnabled(false);
            answerBox.setEnabled(false);
            progressBar.setVisibility(View.GONE);
            return;
        }

        // The loaded Question is turned into a QuestionModel that carries the current time as its
        // date, along with the id, text and extra.
        this.question = new QuestionModel(question.getId(), new Date(), question.getText(), question.getExtra());
        bindViews();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFailGetQuestionById() {

        // Unlike the null case above, a failed load tells the user about a connection problem
        // before disabling the input.
        Toast.makeText(this, R.string.InternetIssue, Toast.LENGTH_SHORT).show();
        sendButton.setEnabled(false);
        answerBox.setEnabled(false);
        progressBar.setVisibility(View.GONE);
    }
}
