package com.renvivex.en.view.tokenautocomplete;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.renvivex.en.model.Person;

/**
 * Token field of share recipients. A token shows the person's name, or the phone number when the
 * name is empty.
 */
public class ContactsCompletionView extends TokenCompleteTextView<Person> {

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getTokenText(Person person) {
        return TextUtils.isEmpty(person.getName()) ? person.getPhone() : person.getName();
    }
}
