/*
 * DownloadIntentHelper calls proceed only after canProceed has returned true.
 */
package launcher;

public interface DownloadCondition {
    boolean canProceed();

    void proceed();
}
