/*
 * Immutable value holder for a dialog's button row: the container layout plus its cancel and
 * primary buttons, with equality, hashing and text built from all three.
 */
package app.media;

import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;

import kotlin.jvm.internal.Intrinsics;

public final class DialogActionRow {

    public final LinearLayout container;

    public final MaterialButton cancel;

    public final MaterialButton primary;

    public DialogActionRow(LinearLayout linearLayout, MaterialButton cancel, MaterialButton primary) {
        this.container = linearLayout;
        this.cancel = cancel;
        this.primary = primary;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DialogActionRow)) {
            return false;
        }
        DialogActionRow row = (DialogActionRow) other;
        // Two rows are equal only when all three references match by Kotlin's areEqual, so rows
        // built from different view instances never compare equal.
        return Intrinsics.areEqual(this.container, row.container) && Intrinsics.areEqual(this.cancel, row.cancel) && Intrinsics.areEqual(this.primary, row.primary);
    }

    @Override
    public int hashCode() {
        // Hash combines fields as (container·31 + cancel)·31 + primary, the same order that equals
        // checks.
        return primary.hashCode() + ((cancel.hashCode() + (container.hashCode() * 31)) * 31);
    }

    @Override
    public String toString() {
        return "DialogActionRow(container=" + container + ", cancel=" + cancel + ", primary=" + primary + ")";
    }
}
