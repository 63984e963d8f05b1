/*
 * Base for serializable Kotlin function objects: it stores a fixed arity and builds its text form
 * through Reflection.renderLambdaToString, throwing if that returns null.
 */
package unnamed;

import kotlin.Function;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public abstract class FunctionBase<R> implements Function<R>, Serializable {
    public final int arity;

    public FunctionBase(int arity) {
        this.arity = arity;
    }

    @Override
    public String toString() {
        String reflectionLambdaToString = Reflection.renderLambdaToString(this);
        Intrinsics.checkNotNullExpressionValue(reflectionLambdaToString, "Reflection.renderLambdaToString(this)");
        return reflectionLambdaToString;
    }
}
