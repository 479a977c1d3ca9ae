/*
 * Base for validators. A subclass implements isValid and may set the inherited errorMessage, which
 * getErrorMessage returns.
 */
package com.rengwuxian.materialedittext.validation;

import androidx.annotation.NonNull;

public abstract class METValidator {

    /**
     * Protected with no initial value. The base class never assigns it, so getErrorMessage returns
     * whatever a subclass put there.
     */
    protected String errorMessage;

    /**
     * Subclasses decide from the text and the isEmpty flag; the base class keeps only errorMessage.
     */
    public abstract boolean isValid(@NonNull CharSequence text, boolean isEmpty);

    @NonNull
    public String getErrorMessage() {
        return errorMessage;
    }
}
