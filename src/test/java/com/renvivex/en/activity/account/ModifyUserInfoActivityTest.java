/*
 * Walks ModifyUserInfoActivity from an empty profile to a saved one. It first logs in the seeded
 * account through LoginActivity, then checks the completion button's toasts for a missing nickname
 * and for a missing stage or subject. Stages and subjects are picked in chooser fragments stacked
 * in fragment_container, with the subject list over the stage list. The test waits for the
 * choosers to close before going on. Choosing another stage and backing out of both lists must
 * clear the earlier subject, and a final save finishes the screen, opens MainActivity and leaves
 * the chosen profile in AccountManager.
 */
package com.renvivex.en.activity.account;

import android.widget.ListView;

import com.renvivex.en.AccountManager;
import com.renvivex.en.R;
import com.renvivex.en.TestCloud;
import com.renvivex.en.activity.MainActivity;
import com.renvivex.en.model.UserInfo;
import com.renvivex.en.view.input.ClearableInputView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModifyUserInfoActivityTest {

    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = TestCloud.start();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void profileIsSavedOnTheCloudAndLocally() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((ClearableInputView) login.findViewById(R.id.account_input_view)).setContent(CloudServer.SEEDED_PHONE);
        ((ClearableInputView) login.findViewById(R.id.password_input_view)).setContent(CloudServer.SEEDED_PASSWORD);
        login.findViewById(R.id.login).performClick();
        // The profile screen is built only once the session is stored.
        TestCloud.waitFor(() -> AccountManager.getInstance().isLoggedIn());

        ModifyUserInfoActivity activity = Robolectric.buildActivity(ModifyUserInfoActivity.class).setup().get();
        activity.findViewById(R.id.complete).performClick();
        // With nothing entered, the nickname is checked before stage and subject.
        assertEquals(activity.getString(R.string.ac_empty_nick_tips), ShadowToast.getTextOfLatestToast());
        ((ClearableInputView) activity.findViewById(R.id.nickname_editText)).setContent("李老师");
        activity.findViewById(R.id.complete).performClick();
        assertEquals(activity.getString(R.string.ac_choose_stage_and_subject), ShadowToast.getTextOfLatestToast());

        chooseStage(activity, 1);
        // The subject at position 3 of the stage at position 1 is the pair the final assertions
        // expect.
        chooser(activity).performItemClick(null, 3, 3);
        // Picking a subject closes both choosers, so the missing list view marks the end.
        TestCloud.waitFor(() -> activity.findViewById(R.id.chooser_list_view) == null);
        // Another stage, left without a subject, drops the subject of the first.
        chooseStage(activity, 0);
        activity.onBackPressed();
        // The first Back pops the subject chooser and the second pops the stage chooser.
        activity.onBackPressed();
        TestCloud.waitFor(() -> activity.findViewById(R.id.chooser_list_view) == null);
        // The same text was toasted earlier, so counting toasts proves that a new one appeared.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.complete).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.ac_choose_stage_and_subject), ShadowToast.getTextOfLatestToast());
        // Stage and subject are chosen again so the save can pass.
        chooseStage(activity, 1);
        chooser(activity).performItemClick(null, 3, 3);
        TestCloud.waitFor(() -> activity.findViewById(R.id.chooser_list_view) == null);
        activity.findViewById(R.id.complete).performClick();
        TestCloud.waitFor(() -> activity.isFinishing());

        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        UserInfo user = AccountManager.getInstance().getUserInfo();
        assertEquals("李老师", user.getNickName());
        assertEquals("初中", user.getStageName());
        assertEquals("204", user.getSubjectId());
        assertEquals("物理", user.getSubjectName());
    }

    /** Opens the stage chooser and picks the stage at position, whose subjects then show. */
    private static void chooseStage(ModifyUserInfoActivity activity, int position) throws Exception {
        activity.findViewById(R.id.choose_stage_textView).performClick();
        // Waits for the stage chooser to appear before clicking the given position.
        TestCloud.waitFor(() -> activity.findViewById(R.id.chooser_list_view) != null);
        chooser(activity).performItemClick(null, position, position);
        // Waits until the top list's first item is that subject name, which shows the subject list
        // now lies over the stage list; both stages used here list it first.
        TestCloud.waitFor(() -> chooser(activity).getAdapter().getItem(0).equals("语文"));
    }

    /** The list of the chooser on top: the subject chooser is added over the stage chooser. */
    private static ListView chooser(ModifyUserInfoActivity activity) {
        // Needs a chooser fragment to be present, so callers first wait for the list view to
        // appear.
        return (ListView) activity.getFragmentManager().findFragmentById(R.id.fragment_container)
                .getView().findViewById(R.id.chooser_list_view);
    }
}
