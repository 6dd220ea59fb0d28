/*
 * Pointer-input scope that is also a Density and runs a suspending block inside an
 * AwaitPointerEventScope, returning the block's result.
 */
package androidx.compose.ui.input.pointer;

import androidx.compose.ui.unit.Density;

import kotlin.coroutines.Continuation;

import kotlin.jvm.functions.Function2;

public interface PointerInputScope extends Density {
    <R> Object awaitPointerEventScope(Function2<? super AwaitPointerEventScope, ? super Continuation<? super R>, ? extends Object> block, Continuation<? super R> $completion);
}
