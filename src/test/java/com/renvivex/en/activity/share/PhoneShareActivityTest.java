/*
 * Robolectric tests of the phone-share screen, run against a local test cloud that is started and
 * logged in before each test and stopped after it. The screen is always opened through the share
 * dialog from a plain host activity, so it gets the same intent the dialog builds. One test walks
 * the address-book path, first without contacts permission and then with it, picks contact 7 from
 * a fake contacts provider and shares. The other test types phone numbers to check the validation
 * toasts and the cloud's answers, then reopens the screen to check the history suggestions with
 * and without the cloud.
 */
package com.renvivex.en.activity.share;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.widget.ListAdapter;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.event.EventBus;
import com.renvivex.en.R;
import com.renvivex.en.TestCloud;
import com.renvivex.en.dialog.ShareDialog;
import com.renvivex.en.event.ShareEvent;
import com.renvivex.en.model.Person;
import com.renvivex.en.model.js.ShareCourseWareParams;
import com.renvivex.en.view.tokenautocomplete.ContactsCompletionView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneShareActivityTest {

    /**
     * The local cloud for one test; phoneNumberRulesAndHistorySuggestions stops it partway through
     * to reach the offline history.
     */
    private CloudServer cloud;

    /** The address book with one contact, 王老师, whose number is the seeded account's. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(uri.getPath().startsWith("/contacts/") ? new Object[] {"7", "王老师"} : new Object[] {"138 0000 0000"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        cloud = TestCloud.start();
        // Login runs after the cloud is up, on the account the cloud seeds.
        TestCloud.login();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void sharesToAPickedContact() throws Exception {
        PhoneShareActivity activity = open();
        // READ_CONTACTS is not granted yet, so the click shows a dialog instead of the picker, and
        // confirming it starts the app-details settings screen.
        activity.findViewById(R.id.address_book).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // With the permission granted and the fake provider registered under the contacts
        // authority, the same click now goes straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        activity.findViewById(R.id.address_book).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The returned URI ends in contact id 7, which the provider above answers with 王老师.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
        ContactsCompletionView field = (ContactsCompletionView) activity.findViewById(R.id.searchView);
        // The token is added only after the contact lookup, so the test waits until exactly one
        // object is in the field.
        TestCloud.waitFor(() -> field.getObjects().size() == 1);
        // A picked token is rendered as its name followed by ", ".
        assertEquals("王老师, ", field.getText().toString());

        activity.findViewById(R.id.share).performClick();
        // A successful share finishes the screen and then shows the success toast.
        TestCloud.waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneNumberRulesAndHistorySuggestions() throws Exception {
        PhoneShareActivity activity = open();
        // Each case below goes through share(). An empty field fails before any request.
        share(activity, "");
        assertEquals(activity.getString(R.string.phone_share_receiver_phone_empty_tips), ShadowToast.getTextOfLatestToast());
        // Eleven digits but a leading 2 is rejected locally.
        share(activity, "23800000000");
        assertEquals(activity.getString(R.string.phone_share_receiver_phone_error_tips), ShadowToast.getTextOfLatestToast());
        // Ten digits, one short, gets the same error toast.
        share(activity, "1380000000");
        assertEquals(activity.getString(R.string.phone_share_receiver_phone_error_tips), ShadowToast.getTextOfLatestToast());
        // A well-formed number reaches the cloud, which refuses it because no account uses it.
        share(activity, "13912345678");
        TestCloud.waitFor(() -> activity.getString(R.string.error_account_not_registered)
                .equals(ShadowToast.getTextOfLatestToast()));
        // Only the seeded account's number is accepted, and the screen finishes.
        share(activity, CloudServer.SEEDED_PHONE);
        TestCloud.waitFor(activity::isFinishing);

        // The next opening suggests the receiver from the cloud's history, and then, with the
        // cloud gone, from the history kept by the last opening.
        assertSuggests(open());
        cloud.stop();
        assertSuggests(open());
    }

    private static void assertSuggests(PhoneShareActivity activity) throws Exception {
        // The share module answers in turn: once this request is answered, the screen's is too.
        AtomicBoolean answered = new AtomicBoolean();
        // Waiting for this test's own SHARE_HISTORY request to be answered is how the test knows
        // the screen's earlier request has been answered.
        EventBus.getInstance().request(new Event(ShareEvent.SHARE_HISTORY), (event, args) -> answered.set(true));
        TestCloud.waitFor(answered::get);
        ContactsCompletionView field = (ContactsCompletionView) activity.findViewById(R.id.searchView);
        // Typing "138" starts the field's filtering against the loaded history.
        field.getText().append("138");
        ListAdapter suggestions = field.getAdapter();
        // The expected two rows are a header row named with the history string, followed by the
        // seeded receiver.
        TestCloud.waitFor(() -> suggestions.getCount() == 2);
        assertEquals(activity.getString(R.string.history), ((Person) suggestions.getItem(0)).getName());
        assertEquals(CloudServer.SEEDED_PHONE, ((Person) suggestions.getItem(1)).getPhone());
        assertEquals("王老师", ((Person) suggestions.getItem(1)).getName());
    }

    private static void share(PhoneShareActivity activity, String typed) throws Exception {
        ContactsCompletionView field = (ContactsCompletionView) activity.findViewById(R.id.searchView);
        // The field is cleared first so each number replaces the previous one instead of being
        // appended to it.
        field.setText("");
        field.getText().append(typed);
        activity.findViewById(R.id.share).performClick();
        // The condition is already true, so the wait puts no condition on what the click leads to;
        // callers check the toast themselves.
        TestCloud.waitFor(() -> true);
    }

    /** Opens the screen from the share dialog, as the courseware screens do. */
    private static PhoneShareActivity open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ShareCourseWareParams params = new ShareCourseWareParams();
        params.setId("w1");
        params.setName("第一课");
        // 2621440 bytes is 2.5 MiB (2621440 / 1048576).
        params.setSize(2621440);
        new ShareDialog(host, params).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_phone).performClick();
        // The screen is built from the intent the dialog started, so it receives the params extras
        // exactly as the dialog packed them.
        return Robolectric.buildActivity(PhoneShareActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }
}
