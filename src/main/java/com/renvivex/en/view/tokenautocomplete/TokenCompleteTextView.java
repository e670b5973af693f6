package com.renvivex.en.view.tokenautocomplete;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.MultiAutoCompleteTextView;

import com.renvivex.en.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An auto-complete field holding a list of objects as tokens. The object list is the truth; the
 * text shows each object as a highlighted "text, " chunk, all chunks first, and whatever is typed
 * after the last chunk is the prefix the adapter filters on. Picking a suggestion, or addObject,
 * turns the typed text into a token; deleting any part of a token's chunk removes the whole token.
 */
@SuppressLint("AppCompatCustomView")
public abstract class TokenCompleteTextView<T> extends MultiAutoCompleteTextView {

    private static final String TOKEN_SEPARATOR = ", ";

    private final List<T> objects = new ArrayList<>();
    private TokenListener<T> tokenListener;
    private TokenClickStyle tokenClickStyle = TokenClickStyle.None;
    private boolean allowDuplicates = true;
    /**
     * The suggestion picked from the drop-down, held from convertSelectionToString until
     * replaceText.
     */
    private T pickedObject;
    /**
     * Set while this class edits the text itself, so the watcher leaves those edits alone.
     */
    private boolean editingTokens;
    /**
     * Tokens whose text the user is deleting or overwriting; they are removed once the edit is
     * done.
     */
    private final List<TokenSpan> brokenTokens = new ArrayList<>();
    private int tokenBackgroundColor;
    private int selectedTokenBackgroundColor;
    private int selectedTokenTextColor;

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tokenBackgroundColor = getResources().getColor(R.color.view_token_background);
        selectedTokenBackgroundColor = getResources().getColor(R.color.view_accent);
        selectedTokenTextColor = getResources().getColor(R.color.view_background);
        setTokenizer(new TypedTextTokenizer());
        addTextChangedListener(new TokenWatcher());
    }

    /**
     * The text a token shows for object.
     */
    protected abstract String getTokenText(T object);

    public void setTokenListener(TokenListener<T> listener) {
        tokenListener = listener;
    }

    public void setTokenClickStyle(TokenClickStyle style) {
        tokenClickStyle = style;
    }

    /**
     * With false, addObject ignores an object equal to one already held.
     */
    public void allowDuplicates(boolean allow) {
        allowDuplicates = allow;
    }

    /**
     * A copy of the held objects, in token order.
     */
    public List<T> getObjects() {
        return new ArrayList<>(objects);
    }

    /**
     * Adds object as a token after the existing ones, in place of the typed text.
     */
    public void addObject(T object) {
        if (!allowDuplicates && objects.contains(object)) {
            return;
        }
        Editable text = getText();
        int start = getTokensEnd(text);
        SpannableString chunk = new SpannableString(getTokenText(object) + TOKEN_SEPARATOR);
        chunk.setSpan(new TokenSpan(object), 0, chunk.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Filters (such as a length limit) are meant for typing, so they are lifted while the
        // token goes in.
        InputFilter[] filters = text.getFilters();
        text.setFilters(new InputFilter[0]);
        editingTokens = true;
        text.replace(start, text.length(), chunk);
        editingTokens = false;
        text.setFilters(filters);
        objects.add(object);
        setSelection(text.length());
        if (tokenListener != null) {
            tokenListener.onTokenAdded(object);
        }
    }

    /**
     * Removes the token of an object equal to object, with its text.
     */
    public void removeObject(T object) {
        Editable text = getText();
        for (TokenSpan span : getTokenSpans(text, 0, text.length())) {
            if (span.object.equals(object)) {
                removeToken(span);
                return;
            }
        }
    }

    private void removeToken(TokenSpan span) {
        Editable text = getText();
        int start = text.getSpanStart(span);
        int end = text.getSpanEnd(span);
        editingTokens = true;
        text.removeSpan(span);
        text.delete(start, end);
        editingTokens = false;
        tokenRemoved(span);
    }

    private void tokenRemoved(TokenSpan span) {
        objects.remove(span.object);
        if (tokenListener != null) {
            tokenListener.onTokenRemoved(span.object);
        }
    }

    /**
     * Where the typed text begins: the end of the last token, or 0 without tokens.
     */
    private int getTokensEnd(CharSequence text) {
        int end = 0;
        if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            for (TokenSpan span : getTokenSpans(spanned, 0, spanned.length())) {
                end = Math.max(end, spanned.getSpanEnd(span));
            }
        }
        return end;
    }

    @SuppressWarnings("unchecked")
    private TokenSpan[] getTokenSpans(Spanned text, int start, int end) {
        return text.getSpans(start, end, TokenSpan.class);
    }

    private TokenSpan findTokenAt(int offset) {
        Editable text = getText();
        for (TokenSpan span : getTokenSpans(text, offset, offset)) {
            if (text.getSpanStart(span) <= offset && offset < text.getSpanEnd(span)) {
                return span;
            }
        }
        return null;
    }

    /**
     * Remembers the picked suggestion for replaceText, which makes it a token.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        pickedObject = (T) selectedItem;
        return getTokenText(pickedObject);
    }

    @Override
    protected void replaceText(CharSequence text) {
        T object = pickedObject;
        pickedObject = null;
        addObject(object);
    }

    /**
     * Keeps a plain cursor out of tokens, and shows a token as selected while the text selection
     * covers it.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        Editable text = getText();
        if (selStart == selEnd) {
            for (TokenSpan span : getTokenSpans(text, selStart, selEnd)) {
                int end = text.getSpanEnd(span);
                if (text.getSpanStart(span) < selStart && selStart < end) {
                    setSelection(end);
                    return;
                }
            }
        }
        for (TokenSpan span : getTokenSpans(text, 0, text.length())) {
            span.selected = selStart != selEnd
                    && selStart <= text.getSpanStart(span) && text.getSpanEnd(span) <= selEnd;
        }
        invalidate();
        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            TokenSpan span = findTokenAt(getOffsetForPosition(event.getX(), event.getY()));
            if (span != null) {
                // Read before the base handling moves the cursor, which unselects the token.
                boolean wasSelected = span.selected;
                super.onTouchEvent(event);
                onTokenTapped(span, wasSelected);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private void onTokenTapped(TokenSpan span, boolean wasSelected) {
        if (tokenListener != null) {
            tokenListener.onTokenClicked(span.object);
        }
        Editable text = getText();
        switch (tokenClickStyle) {
            case Select:
                // A selected token is removed by the next delete key or typed character.
                if (wasSelected) {
                    setSelection(text.length());
                } else {
                    setSelection(text.getSpanStart(span), text.getSpanEnd(span));
                }
                break;
            case None:
            default:
                break;
        }
    }

    public interface TokenListener<T> {
        void onTokenAdded(T token);

        void onTokenRemoved(T token);

        void onTokenClicked(T token);
    }

    /**
     * What tapping a token does besides telling the listener: nothing, or select it.
     */
    public enum TokenClickStyle {
        None,
        Select
    }

    /**
     * Marks a token's chunk of text and draws it highlighted.
     */
    private class TokenSpan extends CharacterStyle implements UpdateAppearance {
        private final T object;
        private boolean selected;

        TokenSpan(T object) {
            this.object = object;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            if (selected) {
                paint.bgColor = selectedTokenBackgroundColor;
                paint.setColor(selectedTokenTextColor);
            } else {
                paint.bgColor = tokenBackgroundColor;
            }
        }
    }

    /**
     * The typed text after the last token is the one completion token.
     */
    private class TypedTextTokenizer implements Tokenizer {
        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int start = Math.min(getTokensEnd(text), cursor);
            while (start < cursor && text.charAt(start) == ' ') {
                start++;
            }
            return start;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            return text.length();
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            return text;
        }
    }

    /**
     * Removes a token whose chunk the user deletes or overwrites, even in part, with the rest of
     * its chunk.
     */
    private class TokenWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (editingTokens || count == 0) {
                return;
            }
            Spanned text = (Spanned) s;
            int end = start + count;
            for (TokenSpan span : getTokenSpans(text, start, end)) {
                if (text.getSpanStart(span) < end && text.getSpanEnd(span) > start) {
                    brokenTokens.add(span);
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (editingTokens || brokenTokens.isEmpty()) {
                return;
            }
            List<TokenSpan> spans = new ArrayList<>(brokenTokens);
            brokenTokens.clear();
            editingTokens = true;
            for (TokenSpan span : spans) {
                int start = s.getSpanStart(span);
                if (start >= 0) {
                    int end = s.getSpanEnd(span);
                    s.removeSpan(span);
                    s.delete(start, end);
                }
            }
            editingTokens = false;
            for (TokenSpan span : spans) {
                tokenRemoved(span);
            }
        }
    }
}
