/*
 * Shares one courseware item with a receiver chosen by phone number. start passes the
 * ShareCourseWareParams in the intent. onCreate reads them, loads a cached share history from
 * preferences, asks for a fresh one over the event bus, and fills in the course card. The token
 * input suggests history entries whose phone numbers match the typed prefix, and the address-book
 * button puts a picked contact in place of the current token. Share takes the first token, or
 * turns typed text into one, then normalizes and checks the number, sends SHARE_BY_PHONE, and
 * finishes when the result code is zero.
 */
package com.renvivex.en.activity.share;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.listener.EventListener;
import com.renvivex.en.R;
import com.renvivex.en.activity.BaseActivity;
import com.renvivex.en.dialog.CommonDialog;
import com.renvivex.en.dialog.LoadingDialog;
import com.renvivex.en.event.ShareEvent;
import com.renvivex.en.util.AppUtil;
import com.renvivex.en.util.Analytics;
import com.renvivex.en.util.ErrorHandler;
import com.renvivex.en.util.JsonUtil;
import com.renvivex.en.util.PrefUtils;
import com.renvivex.en.util.ContentFormatter;
import com.renvivex.en.util.ToastUtils;
import com.renvivex.en.model.CourseShareContentInfo;
import com.renvivex.en.model.CourseShareHistoryDataInfo;
import com.renvivex.en.model.CourseShareHistoryInfo;
import com.renvivex.en.model.HttpBaseInfo;
import com.renvivex.en.model.Person;
import com.renvivex.en.model.js.ShareCourseWareParams;
import com.renvivex.en.view.tokenautocomplete.ContactsCompletionView;
import com.renvivex.en.view.tokenautocomplete.TokenCompletionAdapter;
import com.renvivex.en.view.tokenautocomplete.TokenCompleteTextView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhoneShareActivity extends BaseActivity implements View.OnClickListener, TokenCompleteTextView.TokenListener<Person> {
    private static final int REQUEST_CODE_PICK_CONTACT = 100;
    private static final String EXTRA_COURSEWARE_PARAMS = "key_share_couseware_params";
    /**
     * Hours and minutes are separated by a hyphen, not a colon.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH-mm";

    private ContactsCompletionView contactsView;
    private TokenCompletionAdapter<Person> contactsAdapter;
    private TextView shareButton;
    private ShareCourseWareParams coursewareParams;
    private LoadingDialog loadingDialog;
    /**
     * Holds past receivers used for suggestions. It is null until the cached preference or a
     * successful history reply fills it.
     */
    private List<CourseShareHistoryInfo> shareHistory;

    @Override
    public void onTokenAdded(Person p) {

    }

    @Override
    public void onTokenRemoved(Person p) {

    }

    @Override
    public void onTokenClicked(Person p) {

    }

    public static void start(Context context, ShareCourseWareParams param) {
        Intent intent = new Intent(context, PhoneShareActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_COURSEWARE_PARAMS, param);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // History and params are read before setContentView because initViews reads
        // coursewareParams straight away. The activity therefore needs the extra that start puts
        // in.
        loadShareHistory();
        coursewareParams = (ShareCourseWareParams) getIntent().getSerializableExtra(EXTRA_COURSEWARE_PARAMS);

        // The reply replaces the history only if updateHistory accepts it; until then, suggestions
        // use the cached list.
        requestEvent(new Event(ShareEvent.SHARE_HISTORY), new EventListener() {
            @Override
            public void onEvent(Event event, Object... args) {
                CourseShareHistoryDataInfo info = (CourseShareHistoryDataInfo) args[0];
                updateHistory(info);
            }
        });

        setContentView(R.layout.activity_phone_share);
        initViews();

        contactsAdapter = new TokenCompletionAdapter<Person>(this, R.layout.person_item, new Person[1]) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.person_item, parent, false);
                }

                Person p = getItem(position);
                TextView nameView = (TextView) convertView.findViewById(R.id.item_content);
                nameView.setText(p.getPhone() + " " + p.getName());
                return convertView;
            }

            // Each history phone is checked against both the raw prefix and its formatted phone
            // form. With history phones 13800001111 and 13912345678 and prefix 138, only the first
            // matches, and the result is a History header followed by that person. With no match
            // the list is empty and no header is added.
            @Override
            protected ArrayList<Person> filterObjects(String prefix) {
                String input = ContentFormatter.formatPhone(prefix);
                ArrayList<Person> matches = new ArrayList<Person>();
                addHistoryMatches(prefix, input, matches);
                if (!matches.isEmpty()) {
                    // 头部添加历史分割记录
                    matches.add(0, new Person(getString(R.string.history), ""));
                }
                return matches;
            }

            private void addHistoryMatches(String prefix, String input, ArrayList<Person> matches) {
                if (shareHistory != null && !shareHistory.isEmpty()) {
                    for (int i = 0; i < shareHistory.size(); ++i) {
                        CourseShareHistoryInfo info = shareHistory.get(i);
                        if (info.getReceiverPhone().startsWith(prefix) || info.getReceiverPhone().startsWith(input)) {
                            matches.add(new Person(info.getReceiverCnname(), info.getReceiverPhone()));
                        }
                    }
                }
            }
        };

        contactsView.setAdapter(contactsAdapter);
        // 11位手机号
        contactsView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        contactsView.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        contactsView.setDropDownBackgroundResource(R.color.white_f4);
        contactsView.setDropDownVerticalOffset(5);
        contactsView.allowDuplicates(false);
    }

    private void loadShareHistory() {
        // A missing key leaves shareHistory null, which the filter treats as no history.
        String shareHistoryValue = PrefUtils.getString("share_history", null);
        if (shareHistoryValue == null) {
            return;
        }

        CourseShareContentInfo content = JsonUtil.fromJson(shareHistoryValue, CourseShareContentInfo.class);
        shareHistory = content.getContent();
    }

    private void updateHistory(CourseShareHistoryDataInfo info) {
        // A nonzero code or missing data keeps the current list instead of clearing it.
        if (info.getCode() != 0 || info.getData() == null) {
            return;
        }

        shareHistory = info.getData().getContent();
    }

    private void initViews() {
        setTitleText(R.string.phone_share);
        contactsView = (ContactsCompletionView) findViewById(R.id.searchView);
        contactsView.setTokenListener(this);
        contactsView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
        // 数字键盘
        contactsView.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        findViewById(R.id.address_book).setOnClickListener(this);
        shareButton = (TextView) findViewById(R.id.share);
        shareButton.setOnClickListener(this);

        ImageView courseImageView = (ImageView) findViewById(R.id.course_imageView);
        if (coursewareParams.isGroup()) {
            courseImageView.setImageResource(R.drawable.ic_phone_share_course_group);
        } else {
            courseImageView.setImageResource(R.drawable.ic_phone_share_course);
        }

        TextView courseName = (TextView) findViewById(R.id.course_name);
        courseName.setText(coursewareParams.getName());

        TextView courseDate = (TextView) findViewById(R.id.course_date);
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        // getCreate_time is taken as milliseconds since the epoch, which is what Date expects.
        String dateStr = sdf.format(new Date(coursewareParams.getCreate_time()));
        courseDate.setText(dateStr);

        showCourseSize();
    }

    private void showCourseSize() {
        if (coursewareParams.isGroup()) { // 隐藏大小显示
            View divider = findViewById(R.id.divider);
            divider.setVisibility(View.GONE);
        } else {
            TextView courseSize = (TextView) findViewById(R.id.course_size);
            // The pattern prints whole numbers only, and FLOOR rounds down, so a number 12.9 given
            // to this format prints as 12.
            DecimalFormat decimalFormat = new DecimalFormat("###");
            decimalFormat.setRoundingMode(RoundingMode.FLOOR);
            courseSize.setText(ContentFormatter.formatSize(coursewareParams.getSize(), decimalFormat));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the address-book and share views use this listener, so any other id is treated as
        // share.
        if (v.getId() == R.id.address_book) {
            Analytics.trackEvent("cloud_list_share_addlist");
            if (AppUtil.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
                // The pick result comes back in onActivityResult under REQUEST_CODE_PICK_CONTACT.
                Intent contactsIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(contactsIntent, REQUEST_CODE_PICK_CONTACT);
            } else {
                showContactPermissionDialog();
            }
        } else {
            submitShare();
        }
    }

    private void showContactPermissionDialog() {
        CommonDialog permissionDialog = new CommonDialog(this);
        permissionDialog.setTitle(R.string.qr_code_contact_permission_title);
        permissionDialog.setMessage(getString(R.string.qr_code_contact_permission_msg));
        permissionDialog.setConfirmText(getString(R.string.go_to_setting));
        permissionDialog.setCancelText(getString(R.string.cancel));
        permissionDialog.setListener(new CommonDialog.CommonDialogListener() {
            @Override
            public void onConfirm() {
                AppUtil.openAppSettings(PhoneShareActivity.this, getPackageName());
            }

            @Override
            public void onCancel() {

            }
        });
        permissionDialog.setCancelable(false);
        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.show();
    }

    private void submitShare() {
        // Only the first token is ever sent; any others are ignored.
        List<Person> contacts = contactsView.getObjects();
        if (contacts == null || contacts.size() == 0) {
            // 判断直接输入的手机号
            final String input = contactsView.getText().toString();
            if (input.isEmpty()) {
                ToastUtils.show(getString(R.string.phone_share_receiver_phone_empty_tips));
            } else {
                // Typed text becomes a token whose name and phone are the same string. The retry
                // is posted so it runs after the view has handled the new token. It calls
                // submitShare again only if a token now exists, so the typed-text branch runs at
                // most once more.
                final Person p = new Person(contactsView.getText().toString(), contactsView.getText().toString());
                contactsView.addObject(p);
                contactsView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (contactsView.getObjects().size() != 0) {
                            submitShare();
                        }
                    }
                });
            }
            return;
        }

        // The loading dialog is shown before validation, so the invalid branch must dismiss it.
        showLoading();

        final Person p = contacts.get(0);
        String phoneStr = p.getPhone();
        String phoneNumber = normalizePhone(phoneStr);
        // Only 11-digit numbers beginning with 1 are sent; anything else shows an error toast and
        // sends nothing.
        if (phoneNumber.startsWith("1") && phoneNumber.length() == 11) {
            requestEvent(new Event(ShareEvent.SHARE_BY_PHONE), new EventListener() {
                @Override
                public void onEvent(Event event, Object... args) {
                    HttpBaseInfo baseInfo = (HttpBaseInfo) args[0];
                    handleShareResult(baseInfo);
                }
            }, coursewareParams.getId(), phoneNumber, coursewareParams.isGroup());
        } else {
            ToastUtils.show(getString(R.string.phone_share_receiver_phone_error_tips));
            dismissLoading();
        }
    }

    /**
     * Drops everything before the first 1 once blanks are removed. For +8613800001111 the first 1
     * is at index 3, leaving 13800001111, which passes the check. A string with no 1 is returned
     * whole and then fails the check.
     */
    private String normalizePhone(String originPhone) {
        String phoneWithoutBlank = ContentFormatter.removeBlank(originPhone);
        int start = phoneWithoutBlank.indexOf("1");
        if (start < 0) {
            return phoneWithoutBlank;
        }
        return phoneWithoutBlank.substring(start);
    }


    private void handleShareResult(HttpBaseInfo baseInfo) {
        // Loading is dismissed before either branch. Code 0 counts as success and closes the
        // screen; any other code goes to ErrorHandler, and the input stays for another try.
        dismissLoading();
        if (baseInfo.getCode() == 0) {
            Analytics.trackEvent("cloud_list_share_tel");
            String success = getString(R.string.share_success);
            ToastUtils.show(success);
            finish();
        } else {
            ErrorHandler.showError(this, baseInfo.getCode());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without data are ignored.
        if (requestCode == REQUEST_CODE_PICK_CONTACT && resultCode == RESULT_OK && data != null) {
            Uri contactUri = data.getData();

            loadContact(contactUri);
        }
    }

    private void loadContact(Uri contactUri) {
        // QUERY_CONTACT answers with the name in args[0] and the phone in args[1].
        requestEvent(new Event(ShareEvent.QUERY_CONTACT), new EventListener() {
            @Override
            public void onEvent(Event event, Object... args) {
                String name = (String) args[0];
                String phone = (String) args[1];
                addContact(name, phone);
            }
        }, contactUri);
    }

    private void addContact(String name, String phone) {
        // Both values empty is taken to mean the contacts query failed, so the permission dialog
        // is offered again.
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(phone)) {
            showContactPermissionDialog();
        } else {
            Person p = new Person(name, phone);
            List<Person> objects = contactsView.getObjects();
            // The first existing token is removed before adding, so a picked contact replaces the
            // current receiver instead of joining it.
            if (!objects.isEmpty()) {
                Person person = objects.get(0);
                contactsView.removeObject(person);
            }
            contactsView.addObject(p);
        }
    }

    private void showLoading() {
        // Any earlier dialog is dismissed first, so only one loading dialog is on screen.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.phone_share_loading));
        loadingDialog.show();
    }

    private void dismissLoading() {
        // The reference is kept after dismissing; showLoading replaces it next time.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
