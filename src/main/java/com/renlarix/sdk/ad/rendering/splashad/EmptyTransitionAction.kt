/*
 * A no-op callback for places where a () -> Unit transition is required but nothing should happen.
 */
package com.renlarix.sdk.ad.rendering.splashad

internal object EmptyTransitionAction : () -> Unit {
    override fun invoke() {

    }
}
