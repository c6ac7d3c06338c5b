/*
 * A Runnable that also exposes its thread, cancellation and running state.
 */
package gui.common;

public interface RunAndCancelable extends Runnable
{
  Thread getThread();
  void invokeCancellation();
  long getSleepingTime();
  boolean isRunning();
}
