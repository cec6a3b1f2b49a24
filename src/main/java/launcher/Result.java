/*
 * Mutable holder for a result value, an error and a status that defaults to 1.
 */
package launcher;

/**
  * 处理结果
 */

public class Result<T> {

  public T value;
  public Exception error;
  public int status = 1;
}
