package com.rengwuxian.materialedittext.a;

import androidx.annotation.NonNull;

public abstract class b {

    protected String a;

    /**
     * Subclasses decide from the text and the isEmpty flag; the base class keeps only a.
     */
    public abstract boolean a(@NonNull CharSequence text, boolean isEmpty);

    @NonNull
    public String a() {
        return a;
    }
}
