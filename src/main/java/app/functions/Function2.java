package app.functions;

import kotlin.Function;

/** A function that takes two arguments. */
public interface Function2 extends Function {
  /**
   * Invokes the function.
   *
   * @param v1 The first argument.
   * @param v2 The second argument.
   */
  Object invoke(Object v1, Object v2);
}
