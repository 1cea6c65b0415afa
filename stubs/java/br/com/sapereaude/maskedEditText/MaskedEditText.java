/*
 * A stand-in for br.com.sapereaude:MaskedEditText (no registry serves that library); this is not
 * the real one. It keeps the part the app uses: an EditText shown through a mask, with the typed
 * characters read back by getRawText().
 *
 * XML attributes (app namespace): app:mask, e.g. "+### (##) ###-##-##", where each
 * char_representation character (app:char_representation, default '#') stands for one typed
 * character and every other mask character is shown as typed literal. Both attributes must be
 * declared by the app's resources for aapt:
 *   <declare-styleable name="MaskedEditText">
 *     <attr name="mask" format="string"/>
 *     <attr name="char_representation" format="string"/>
 *   </declare-styleable>
 * Without a mask the field behaves as a plain EditText and getRawText() returns its text.
 */
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MaskedEditText extends AppCompatEditText {
    private String mask;
    private char charRepresentation = '#';
    private boolean formatting;

    public MaskedEditText(Context context) {
        super(context);
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MaskedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs == null) return;
        // Read by name, so the attributes need no styleable constant of this package.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("mask".equals(name)) {
                mask = attributeString(attrs, i);
            } else if ("char_representation".equals(name)) {
                String representation = attributeString(attrs, i);
                if (representation != null && representation.length() > 0) {
                    charRepresentation = representation.charAt(0);
                }
            }
        }
        if (mask != null && mask.length() > 0) {
            addTextChangedListener(new MaskWatcher());
            Editable text = getText();
            if (text != null && text.length() > 0) {
                setText(format(raw(text.toString())));
            }
        }
    }

    private String attributeString(AttributeSet attrs, int index) {
        int resId = attrs.getAttributeResourceValue(index, 0);
        if (resId != 0) {
            return getContext().getString(resId);
        }
        return attrs.getAttributeValue(index);
    }

    /**
     * The typed characters without the mask's literals; the whole text when there is no mask.
     */
    public String getRawText() {
        Editable text = getText();
        String value = text == null ? "" : text.toString();
        if (mask == null || mask.length() == 0) return value;
        return raw(value);
    }

    /**
     * Drops every character the mask shows as a literal and keeps at most as many characters as
     * the mask has places.
     */
    private String raw(String value) {
        int places = 0;
        for (int i = 0; i < mask.length(); i++) {
            if (mask.charAt(i) == charRepresentation) places++;
        }
        StringBuilder raw = new StringBuilder();
        for (int i = 0; i < value.length() && raw.length() < places; i++) {
            char c = value.charAt(i);
            if (!isLiteral(c)) raw.append(c);
        }
        return raw.toString();
    }

    private boolean isLiteral(char c) {
        return c != charRepresentation && mask.indexOf(c) >= 0;
    }

    /**
     * Lays the raw characters into the mask's places; literals are shown up to the last typed
     * character.
     */
    private String format(String raw) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < mask.length() && next < raw.length(); i++) {
            char m = mask.charAt(i);
            if (m == charRepresentation) {
                out.append(raw.charAt(next++));
            } else {
                out.append(m);
            }
        }
        return out.toString();
    }

    private final class MaskWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (formatting) return;
            String formatted = format(raw(s.toString()));
            if (formatted.equals(s.toString())) return;
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
            setSelection(s.length());
        }
    }
}
