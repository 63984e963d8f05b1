/*
 * Runs each task on the calling thread, but a task submitted while another is running is queued
 * rather than run nested. The outermost execute call runs its own task, then drains the queue
 * before it returns, so tasks run one after another in submission order. The running flag and the
 * lazily created queue are the only state that calls share.
 */
package unnamed;

import com.google.common.base.Preconditions;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Executes tasks sequentially on the target, as if they were being executed in a single-threaded
 * environment.
 */
public class SerialExecutor implements Executor {
  public final static Logger logger = Logger.getLogger(SerialExecutor.class.getName());

  public boolean running;
  public ArrayDeque<Runnable> tasks;

  /**
   * Polls until the queue is empty, so tasks that a drained task enqueues are picked up by the
   * same loop. A task that throws is logged, and the loop moves on to the next one.
   */
  public final void drain() {
    Runnable task;
    while ((task = tasks.poll()) != null) {
      try {
        task.run();
      } catch (Throwable t) {
        logger.log(Level.SEVERE, "Exception while executing runnable " + task, t);
      }
    }
  }

  public final void enqueue(Runnable task) {
    // The queue is created on the first re-entrant submission only, with a small initial capacity.
    if (tasks == null) {
      tasks = new ArrayDeque<Runnable>(4);
    }
    tasks.add(task);
  }

  @Override
  public void execute(final Runnable task) {
    Preconditions.checkNotNull(task, "'task' must not be null.");
    // A call made from inside a running task sees running already set, so that task goes to the
    // queue.
    if (!running) {
      running = true;
      try {
        task.run();
      } catch (Throwable t) {
        logger.log(Level.SEVERE, "Exception while executing runnable " + task, t);
      } finally {
        // tasks queued while this one ran are executed before returning
        if (tasks != null) {
          drain();
        }
        running = false;
      }
    } else {
      enqueue(task);
    }
  }
}
