package app.functions;

import kotlin.Function;

/** A function that takes four arguments. */
public interface Function4 extends Function {
  /**
   * Invokes the function.
   *
   * @param v1 The first argument.
   * @param v2 The second argument.
   * @param v3 The third argument.
   * @param v4 The fourth argument.
   */
  Object invoke(Object v1, Object v2, Object v3, Object v4);
}
