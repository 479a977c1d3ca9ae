/*
 * Drives WriteNewAnswerActivity against the test backend. A question is given directly or loaded
 * by id, an answer is typed and sent, and the answers stored on the backend's first question are
 * checked. Each test logs in first so that requests carry a token, and the helpers open the screen
 * with a fixed profile whose user id is u1. await and settle from AppTest pump the main looper
 * until the HTTP answers have been handled.
 */
package com.alrenor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alrenor.com.activity.WriteNewAnswerActivity;
import com.alrenor.com.model.QuestionModel;
import com.alrenor.com.model.UserProfile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class AnswerJobsTest extends AppTest {
    private static final String QUESTION = "What is the best advice you ever got?";

    /**
     * Every screen gets the same profile with user id u1, which the first test expects as the
     * answer's userId.
     */
    private static WriteNewAnswerActivity open(Intent extras) {
        Intent i = new Intent(context(), WriteNewAnswerActivity.class).putExtras(extras)
                .putExtra("profile", new UserProfile(null, "Sara Haddad", "u1", "sara", true));
        return Robolectric.buildActivity(WriteNewAnswerActivity.class, i).setup().get();
    }

    private static String question(WriteNewAnswerActivity a) {
        return ((TextView) a.findViewById(R.id.tvQuestion)).getText().toString();
    }

    private static List<Map<String, Object>> answers() {
        // Answers stored on the backend's first question; the tests take it to be the one they
        // answer.
        return backend.store.questions.get(0).answers;
    }

    private static void answer(WriteNewAnswerActivity a, String text) {
        ((EditText) a.findViewById(R.id.edAnswer)).setText(text);
        // performClick runs the send handler synchronously; its request finishes only when the
        // looper is pumped.
        a.findViewById(R.id.btnSend).performClick();
    }

    @Test
    public void answerIsPostedAndTheScreenCloses() throws Exception {
        logIn("sara");
        // With a QuestionModel extra the text shows at once, with no request, so the assertion
        // needs no await.
        WriteNewAnswerActivity a = open(new Intent().putExtra("questionModel", new QuestionModel(1, new Date(), QUESTION, "")));
        assertEquals(QUESTION, question(a));
        answer(a, "Be patient");
        await(a::isFinishing);
        assertEquals("Be patient", answers().get(0).get("answer"));
        assertEquals("u1", answers().get(0).get("userId"));
    }

    @Test
    public void questionLoadedByIdEmptyAnswerAndUnknownQuestion() throws Exception {
        logIn("sara");
        WriteNewAnswerActivity a = open(new Intent().putExtra("questionId", 1));
        await(() -> question(a).equals(QUESTION));
        // An empty answer must neither be posted nor close the screen. settle gives any stray
        // request time to land before the checks.
        answer(a, "");
        settle();
        assertTrue(answers().isEmpty());
        assertFalse(a.isFinishing());

        // An unknown id makes the load fail, which disables send and shows the InternetIssue
        // toast.
        WriteNewAnswerActivity b = open(new Intent().putExtra("questionId", 99));
        await(() -> !b.findViewById(R.id.btnSend).isEnabled());
        assertEquals(b.getString(R.string.InternetIssue), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendBeforeTheQuestionLoadedIsIgnored() throws Exception {
        logIn("sara");
        WriteNewAnswerActivity a;
        // the server is slow with the question while the user already taps send
        synchronized (backend.store) {
            a = open(new Intent().putExtra("questionId", 1));
            answer(a, "Too early");
        }
        await(() -> question(a).equals(QUESTION));
        answer(a, "Be patient");
        await(a::isFinishing);
        assertEquals(1, answers().size());
    }
}
