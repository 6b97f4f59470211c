/*
 * An int-valued id with equality and hash by value, whose static constants name the executor
 * categories TaskExecutor dispatches on. Every construction increments createdCount; class
 * initialization alone makes 19.
 */
package app.util;

public class ElementId {  
  
  /**
   * Read once by TaskExecutor to set maxExecutors, the number of executor slots it allocates.
   */
  public static int createdCount;
 
  private int value;

  /**
   * null; TaskExecutor.submit sends it to the UI runner and otherwise maps it to slot 0 like
   * DEFAULT_THREAD.
   */
  public static final ElementId UI_THREAD = null;
  

  public static final ElementId CALLING_THREAD = new ElementId(9999);
  public static final ElementId DEFAULT_THREAD = new ElementId(0);
  public static final ElementId LOW_PRIORITY = new ElementId(124);
  public static final ElementId HIGH_PRIORITY = new ElementId(981);
  
  public static final ElementId IO_THREAD = new ElementId(332);
  public static final ElementId NETWORK_THREAD = new ElementId(333);
  public static final ElementId DATABASE_THREAD = new ElementId(334);
  public static final ElementId RENDER_THREAD = new ElementId(335);
  /**
   * Same value as RENDER_THREAD, so the two compare equal and share one executor.
   */
  public static final ElementId SECONDARY_RENDER_THREAD = new ElementId(335);
  public static final ElementId NULL_THREAD = LOW_PRIORITY;
  
  public static final ElementId SEARCH_THREAD = new ElementId(17);
  public static final ElementId IMAGE_THREAD = new ElementId(29);
 
  
  public static final ElementId SCAN_THREAD = new ElementId(18);
  public static final ElementId SYNC_THREAD = new ElementId(19);
  public static final ElementId ARCHIVE_THREAD = new ElementId(3457);
  public static final ElementId SAVE_THREAD = new ElementId(123);
  public static final ElementId SAVE_THREAD_ALT = SAVE_THREAD;
  public static final ElementId SAVE_THREAD_ALIAS = SAVE_THREAD_ALT;
  
  public static final ElementId TEST_THREAD = new ElementId(1111);  
  static {
    // only counted in createdCount, not kept
    new ElementId(1112);
  }
  public static final ElementId WORKER_A = new ElementId(101);  
  public static final ElementId WORKER_B = new ElementId(102);  
  
  
  public ElementId(int value) {
    ElementId.createdCount++;
    this.value = value;
  }
  public int getValue() {
    return value;
  }
  
  /**
   * Compares values only, so distinct objects holding one value are interchangeable as keys.
   */
  public boolean equals(Object other) {
    if (other instanceof ElementId) {
      return getValue() == ((ElementId)other).getValue();
    }
    return false;
  }

  public int hashCode() {
    return getValue();  
  }
  
  public String toString() {    
    return "Id("+value+")";
  }
  }
