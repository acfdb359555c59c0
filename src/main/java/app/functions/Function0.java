package app.functions;

import app.lang.Function;

/** A function that takes no arguments. */
public interface Function0 extends Function {
  /** Invokes the function. */
  Object invoke();
}
