/*
 * Runs Runnables on background threads grouped by ElementId value, one executor per value held in
 * a fixed static slot table. submit runs CALLING_THREAD work inline, hands UI_THREAD work to the
 * UI runner when set, and otherwise queues it on the executor for its id, which starts a worker
 * thread on demand. Timer tasks go to a per-executor Timer instead. reset must run before the
 * first lookup, since it allocates the slot arrays.
 */
package app.util;

import app.log2.Log2;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class TaskExecutor implements Runnable,app.schedule.TaskExecutor {
  
  private Vector queue = new Vector();
  private Thread worker;   
  private int taskCount;
  private ElementId threadType;

  private Timer timer;
  private int delayMillis;

  /**
   * Applied only when the executor is created; later lookups with another limit return it
   * unchanged.
   */
  private int maxTasks;
  private TaskExecutor(int maxTasks,ElementId threadType) {
    this.maxTasks = maxTasks;
    this.threadType = threadType;
  }
  
  private static Receiver<Runnable> uiRunner;
  
  public static void setUiRunner(Receiver<Runnable> runner) {
    uiRunner = runner;
  }
  
  
  public static boolean  executeDefault(Runnable command) {
    return submit(command,ElementId.DEFAULT_THREAD,0,true,Integer.MAX_VALUE);  
  }
  
  public static boolean  executeOn(Runnable command,ElementId threadType) {
    return submit(command,threadType,0,true,Integer.MAX_VALUE);  
  }
  
  public static boolean executeAfter(Runnable command,ElementId threadType,int delayMillis) {
    return submit(command,threadType,delayMillis,true,Integer.MAX_VALUE);
  }
  
  public static boolean executeWithFlag(Runnable command,ElementId threadType,int delayMillis,boolean executeOnce) {
    return submit(command,threadType,delayMillis,executeOnce,Integer.MAX_VALUE);
  }
  
  /**
   * A UI_THREAD task with no UI runner is logged and then queued on the slot-0 executor.
   */
  public static boolean submit(Runnable command,ElementId threadType,int delayMillis,boolean executeOnce,int maxTasks) {
    if (threadType==ElementId.CALLING_THREAD) {
      command.run();
      return true;
    } 
    if (threadType==ElementId.UI_THREAD) {
      if (uiRunner!=null) {
        uiRunner.accept(command);
        return true;
      } else
        Log2.error("exec on UI Thread, but UI runner is not set! " + command);
    }
    TaskExecutor context = getExecutorFor(threadType,maxTasks);
    return context.enqueue(command,delayMillis,executeOnce);
  }
  
  private boolean enqueue(Runnable command,int delayMillis,boolean executeOnce) {
    boolean ok;    
    // TimerTasks bypass the queue, maxTasks and ThreadAware checks and go to this executor's
    // lazily made Timer.
    if (command instanceof TimerTask) {
      if (timer==null)
        timer = new Timer();
      timer.schedule((TimerTask)command,delayMillis);
      return true;
    }
    if (command instanceof ThreadAware&&!((ThreadAware)command).acceptsThread(threadType))
      return false;
    synchronized(this) {
      // The non-short-circuit & evaluates both sides; a task already queued, compared by equals,
      // is refused only under executeOnce. The delay is kept per executor, so each accepted task's
      // delay replaces the previous one.
      ok = (taskCount < maxTasks)&!(executeOnce&queue.contains(command));
      if (ok) {
        queue.addElement(command);
        taskCount++;
        this.delayMillis = delayMillis;
      }
      // Wakes a worker waiting after a drained queue or inside the delay loop, which then restarts
      // its wait with the new delay.
      notifyAll();
      if ((taskCount!=0)&&!(worker!=null&&worker.isAlive())) {
        worker = new Thread(this,"Executor:" + threadType);
        worker.start();
      }
    }
    return ok;   
  }
  
  public static TaskExecutor getExecutor(ElementId threadType) {
    return getExecutorFor(threadType,Integer.MAX_VALUE);
  }
  public static  TaskExecutor getExecutorFor(ElementId threadType,int maxTasks) {
    TaskExecutor result = findOrCreate(threadType,false,maxTasks);
    if (result!=null)
      return result;
    synchronized(executors) {
      return findOrCreate(threadType,true,maxTasks);
    }
  }
  
  
  
  /**
   * Slot 0 serves id 0, covering null and DEFAULT_THREAD; other ids fill slots from 1 in order, so
   * reaching an empty slot means the id is absent, and it is claimed only when doCreate is set.
   * Once every slot is taken, a new id throws.
   */
  private static TaskExecutor findOrCreate(ElementId threadType,boolean doCreate,int maxTasks) {
    int threadTypeId = threadType==null?0:threadType.getValue();
    if (threadTypeId==0) {
      if (executors[0]==null&&doCreate)
        executors[0] = new TaskExecutor(maxTasks,ElementId.DEFAULT_THREAD);
      return executors[0];
    } 
    for (int c=1;c<slotTypes.length;c++) { 
      if (slotTypes[c]==0) {
        if (!doCreate)
          return null;
        slotTypes[c] = threadTypeId;
        executors[c] = new TaskExecutor(maxTasks,threadType);
      }
      if (slotTypes[c]==threadTypeId)
        return executors[c];          
    }
    if (doCreate) {
      throw new RuntimeException("Max Executors reached!");
    }
    return null;
  }
  
  
  
  static private int[] slotTypes;  
  static private TaskExecutor[] executors;
  /**
   * Taken from ElementId.createdCount when this class initializes; reset reads it to size both
   * arrays.
   */
  public static int maxExecutors = ElementId.createdCount;
 
  /**
   * Cancels timers and clears worker references but leaves running threads and queued tasks alone;
   * a worker whose reference was cleared does not start a successor when it exits.
   */
  public static void reset() {
    if (executors!=null) {
      for (int c=0;c<executors.length;c++) {            
        try {
          if (executors[c]!=null) {
            if (executors[c].worker!=null)
              executors[c].worker = null;
            if (executors[c].timer!=null) {
              executors[c].timer.cancel();
              executors[c].timer = null;
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    int maxExe = maxExecutors;
    slotTypes = new int[maxExe];
    executors = new TaskExecutor[maxExe];
  }

  @Override
  public void execute(Runnable command) {
    enqueue(command,0,false);
  }

  public void clearQueue() {
    synchronized(this) {
      queue.removeAllElements();
    }
  }  
  /**
   * Peeks at the head task and removes it only after it has run, so enqueue's executeOnce check
   * still sees a running task.
   */
  public void run() {
    while (!queue.isEmpty()) { 
      Runnable task = null; 
      try {
        synchronized(this) {
          if (queue.isEmpty())
            continue;
          task = (Runnable)queue.firstElement();
        }
        if (delayMillis>0) {
          synchronized(this) {
            while (delayMillis!=0) {
              try {
                int dm = delayMillis; 
                delayMillis = 0;
                wait(dm);
              }catch(InterruptedException e) {
              }
            }
          }} 
        if (task!=null) {
          // finish runs only when run returned normally; a throw goes to the catch below.
          if (task instanceof FinishableRunnable) {
            FinishableRunnable finishTask = (FinishableRunnable)task;
            finishTask.run();
            finishTask.finish();
          } else {
            task.run();
          }
        }
      } catch (Throwable e) {
        e.printStackTrace();
        Log2.printError("EXEC1: ",e);
      }
      synchronized(this) { 
        queue.removeElement(task);
        taskCount--;
        if (queue.isEmpty()) //queue drained, wait up to 4 seconds for further tasks
        {
          try {
            wait(4000);
          } catch (InterruptedException e) {
          }
        }
      }
    }
    // Decided under the lock so a task queued after the loop check is not left without a worker.
    synchronized(this) {
      // Resynchronizes the count with the queue, which clearQueue can empty without adjusting
      // taskCount.
      taskCount = queue.size();
      if (worker==Thread.currentThread()) {
        worker = null;
        if (taskCount!=0) {
          worker = new Thread(this,"Executor:" + threadType);
          worker.start();
        }
      }
    }
  }
}
