/*
 * Drives the help screens under Robolectric, with MallRule supplying the app, a sign-in and the
 * record store. Each call-centre row is checked by the class name of the next activity the
 * application started. The feedback row leads to the login until mall.signIn is called, and after
 * that the same row opens the form. The feedback tests type into the form, submit, and wait for
 * the form to finish before reading the first feedback record in the store. Without a signed-in
 * user the form finishes on creation and stores nothing.
 */
package com.evsalio.lequan.activity;

import android.content.Intent;
import android.widget.TextView;

import com.evsalio.lequan.MallRule;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Help: the call centre's rows (contact, about us, feedback), and feedback sent to feedback/add.html. */
@RunWith(RobolectricTestRunner.class)
public class CallCenterActivityTest {
    @Rule
    public MallRule mall = new MallRule();

    /**
     * Clicks the row and returns the class of the next intent the application started; that queue
     * is consumed, so each call reads the start caused by its own click. A click that starts
     * nothing yields a null intent here and the call throws.
     */
    private String opened(CallCenterActivity center, int row) {
        center.findViewById(row).performClick();
        return shadowOf(mall.app()).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Sets the text directly, as typing would leave it; the view must be a TextView or a subclass
     * such as EditText.
     */
    private static void type(android.app.Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    @Test
    public void eachRowOpensItsScreenAndFeedbackNeedsASignedInUser() {
        CallCenterActivity center = Robolectric.buildActivity(CallCenterActivity.class).setup().get();
        assertEquals(ContactCenterActivity.class.getName(), opened(center, R.id.ll_contact_center));
        assertEquals(AboutUSActivity.class.getName(), opened(center, R.id.ll_abount_us));
        // Signed out, the feedback row goes to the login rather than the form.
        assertEquals(LoginActivity.class.getName(), opened(center, R.id.ll_feedback));
        mall.signIn("13800138000");
        // Once signed in, the same row opens the form.
        assertEquals(FeedBackActivity.class.getName(), opened(center, R.id.ll_feedback));

        AboutUSActivity about = Robolectric.buildActivity(AboutUSActivity.class).setup().get();
        // The header is compared with the resource string itself, not a literal.
        assertEquals(about.getString(R.string.about_us), ((TextView) about.findViewById(R.id.tv_header)).getText().toString());
    }

    @Test
    public void feedbackIsSentAndStored() throws Exception {
        mall.signIn("13800138000");
        final FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // An empty form must only show the prompt toast; nothing is sent.
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals("\u8bf7\u8f93\u5165\u53cd\u9988\u5185\u5bb9", ShadowToast.getTextOfLatestToast());

        type(feedback, R.id.et_content, "希望多上母婴用品");
        type(feedback, R.id.et_name, "张三");
        type(feedback, R.id.et_phone, "13800138000");
        feedback.findViewById(R.id.btn_submit).performClick();
        // The send is asynchronous, and the form finishing marks its answer, so the toast and the
        // store are read only after that.
        mall.idleUntil("sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feedback.isFinishing();
            }
        });
        assertEquals("\u611f\u8c22\u60a8\u7684\u53cd\u9988", ShadowToast.getTextOfLatestToast());
        // Index 0 is expected to be this submission, since the empty tap above sent nothing; 10001
        // is the id the store gives the signed-in user.
        JsonObject sent = mall.store().records("feedback").get(0);
        // The three fields are joined so that one assertion shows all of them on failure.
        assertEquals("10001 希望多上母婴用品 张三", sent.get("userId").getAsString() + " "
                + sent.get("opinion").getAsString() + " " + sent.get("userName").getAsString());
    }

    @Test
    public void feedbackWithoutASignedInUserCloses() {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        assertTrue(feedback.isFinishing());
        assertTrue(mall.store().records("feedback").isEmpty());
    }
}
