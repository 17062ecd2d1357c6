/*
 * Keeps an AutofillId typed as Object; unwrap casts it back and returns the same instance that was
 * wrapped.
 */
package app.autofill;

import android.view.autofill.AutofillId;

public class AutofillIdWrapper {
    public final Object wrapped;

    public AutofillIdWrapper(AutofillId wrapped) {
        this.wrapped = wrapped;
    }

    public static AutofillIdWrapper wrap(AutofillId autofillId) {
        return new AutofillIdWrapper(autofillId);
    }

    public AutofillId unwrap() {
        return (AutofillId) wrapped;
    }
}
