package launcher;

/**
 * 表示主线程调度器，提交的Runnable在主线程执行。
 */
public interface MainScheduler extends Scheduler {

}
