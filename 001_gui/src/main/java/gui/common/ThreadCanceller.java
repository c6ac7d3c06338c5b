package gui.common;

import org.apache.log4j.Logger;

/**
 * Diese Klasse versucht einen Thread (repräsentiert durch ein Objekt der
 * Klasse RunAndCancelable) vorsichtig zum Beenden zu bringen.
 *
 */
public class ThreadCanceller implements Runnable
{
  private RunAndCancelable victim;
  private Thread thread;
  private Logger logger = Logger.getLogger(ThreadCanceller.class);
  private long timeout;

  /**
   * Default wait of 300 ms before the task's thread is interrupted.
   */
  public ThreadCanceller(RunAndCancelable victim)
  {
    this(victim, 300);
  }

  /**
   * The cancelling thread starts inside the constructor, so creating the object already begins the
   * cancellation and no further call is needed.
   */
  public ThreadCanceller(RunAndCancelable victim, long timeout)
  {
    this.victim = victim;
    this.timeout = timeout;
    this.thread = new Thread(this);
    this.thread.setName("ThreadCanceller");
    this.thread.start();
  }

  /**
   * Two stages. First a polite invokeCancellation(), only when the task is running and has a
   * thread. Then, after the timeout, an interrupt if that thread is still alive, whether or not
   * isRunning() is still true.
   */
  public void cancelVictim()
  {
    // zuerst allgemeigültige Shutdown-Methode des Objekts aufrufen
    if(this.victim != null && this.victim.isRunning() && this.victim.getThread() != null)
    {
      this.logger.debug("invokeCancellation...");
      victim.invokeCancellation();
    }
    /* kurz warten
     * wenn Thread zu diesem Zeitpunkt immer noch nicht beendet, wird er durch
     * einen Interrupt zum Beenden forciert.
     * 
     * Man beachte, dass Thread-Blöcke über Monitore mit synchronized
     * über einen Interrupt nicht beendet werden können.
     */
    try
    {
      // If this thread is itself interrupted while sleeping, the exception is swallowed and the
      // task is never interrupted.
      Thread.sleep(this.timeout);
      if(this.victim != null && this.victim.getThread() != null && this.victim.getThread().isAlive())
      {
        System.out.println("interrupt after timeout ...");
        this.victim.getThread().interrupt();
        System.out.println("interrupt after timeout done");
      }
    }
    catch(InterruptedException ie) { }
  }

  @Override
  public void run()
  {
    this.cancelVictim();
  }
}
