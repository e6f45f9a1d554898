/*
 * Reads an EditText's current contents into an immutable String copy.
 */
package textinput;

import android.widget.EditText;

/** The text typed into an EditText, as a String. */
public final class TextInputUtils {

    public static String readText(EditText editText) {
        return String.valueOf(editText.getText());
    }
}
