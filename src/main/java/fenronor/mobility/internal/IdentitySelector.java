/*
 * ValueReducer that ignores the collection and returns the passed current object unchanged from
 * both methods.
 */
package fenronor.mobility.internal;

import android.support.annotation.NonNull;

import java.util.Collection;

public final class IdentitySelector implements ValueReducer {

    @Override public final Value minIncluding(@NonNull Collection<Value> values, @NonNull Value current) {
        return current;
    }

    @Override public final Value minExcluding(@NonNull Collection<Value> values, @NonNull Value current) {
        return current;
    }

}
