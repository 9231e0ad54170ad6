/*
 * One click handler whose action depends on kind. Kind 0 shows a MediaController, kind 2 clears a
 * TextInputLayout's text, and kind 3 opens an AutoCompleteTextView's dropdown. Every other kind, 1
 * included, toggles password masking on a TextInputLayout's field. The target must be the type its
 * kind expects, or the cast throws ClassCastException.
 */
package app.media;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.MediaController;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

public final class ClickListener2 implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickListener2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ((MediaController) this.target).show();
                return;
            case 2:
                {
                    TextInputLayout inputLayout = (TextInputLayout) this.target;
                    EditText editText = inputLayout.getEditText();
                    // With no EditText, nothing is cleared and the end icon is not refreshed.
                    if (editText != null) {
                        Editable text = editText.getText();
                        if (text != null) {
                            text.clear();
                        }
                        inputLayout.refreshEndIconDrawableState();
                    }
                    return;
                }
            case 3:
                ((android.widget.AutoCompleteTextView) this.target).showDropDown();
                return;
            default:
                {
                    // Each click swaps between PasswordTransformationMethod and none, so one click
                    // hides the text and the next reveals it.
                    TextInputLayout inputLayout = (TextInputLayout) this.target;
                    TextView field = inputLayout.getEditText();
                    if (field != null) {
                        // The cursor is saved first because replacing the transformation method
                        // can move it. For example, a cursor at 5 is put back at 5.
                        // getSelectionEnd returns -1 when there is no selection, and that skips
                        // the restore.
                        int selectionEnd = field.getSelectionEnd();
                        TextView current = inputLayout.getEditText();
                        if (current != null && current.getTransformationMethod() instanceof PasswordTransformationMethod) {
                            field.setTransformationMethod(null);
                        } else {
                            field.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                        if (selectionEnd >= 0) {
                            inputLayout.getEditText().setSelection(selectionEnd);
                        }
                        // Refreshing lets the end icon follow the new masked or shown state.
                        inputLayout.refreshEndIconDrawableState();
                    }
                    return;
                }
        }
    }
}
