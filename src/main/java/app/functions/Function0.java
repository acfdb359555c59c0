package app.functions;

import kotlin.Function;

/** A function that takes no arguments. */
public interface Function0 extends Function {
  /** Invokes the function. */
  Object invoke();
}
