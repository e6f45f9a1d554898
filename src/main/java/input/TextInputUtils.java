package input;

import android.widget.EditText;

/** The text typed into an EditText, as a String. */
public final class TextInputUtils {

    public static String getText(EditText editText) {
        return textinput.TextInputUtils.readText(editText);
    }
}
