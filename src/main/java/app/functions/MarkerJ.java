/*
 * Empty marker interface that adds no members to kotlin.Function.
 */
package app.functions;

import kotlin.Function;

public interface MarkerJ extends Function {}
