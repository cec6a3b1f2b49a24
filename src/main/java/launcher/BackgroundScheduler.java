package launcher;

/**
 * 表示后台线程调度器，提交的Runnable在后台线程执行。
 */
public interface BackgroundScheduler extends Scheduler {

}
