/*
 * Routes verbose calls to Logger.verbose, which discards them, and always reports itself disabled.
 */
package launcher;

class VerboseLoggerAdapter implements VerboseLogger {

    @Override
    public void verbose(String tag, String msg, Object... args) {
        Logger.verbose(tag, msg, args);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

}
