/*
 * A function reference that casts its single argument to a String and calls initialOf on the
 * PinyinDictionary stored as its receiver; every mode takes this same path. BackgroundTask passes
 * one to buildDictionary.
 */
package app.calc;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class InitialLookup extends FunctionReferenceImpl implements Function1 {
    public final int mode;

    public InitialLookup(int arity, Object receiver, Class owner, String name, String signature,
                  int flags, int mode) {
        super(arity, receiver, owner, name, signature, flags);
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object value) {
        String pinyin = (String) value;
        switch (mode) {
            default: {
                PinyinDictionary dictionary = (PinyinDictionary) this.receiver;
                return dictionary.initialOf(pinyin);
            }
        }
    }
}
