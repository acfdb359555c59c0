package app.functions;

import kotlin.Function;

/** A function that takes six arguments. */
public interface Function6 extends Function {
  /**
   * Invokes the function.
   *
   * @param v1 The first argument.
   * @param v2 The second argument.
   * @param v3 The third argument.
   * @param v4 The fourth argument.
   * @param v5 The fifth argument.
   * @param v6 The sixth argument.
   */
  Object invoke(Object v1, Object v2, Object v3, Object v4, Object v5, Object v6);
}
