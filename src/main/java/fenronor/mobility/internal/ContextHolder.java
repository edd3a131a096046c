/*
 * Wraps one Android ContextWrapper given at construction and holds four static char constants.
 */
package fenronor.mobility.internal;

import android.content.ContextWrapper;

public final class ContextHolder {
    ContextWrapper context;

    static char keyD = '\uc8f7';
    static char keyA = '\u0519';
    static char keyE = '\u4a45';
    static char keyB = '\u377a';

    public ContextHolder(ContextWrapper context) {
        this.context = context;
    }
}
