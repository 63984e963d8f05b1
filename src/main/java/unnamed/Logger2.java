package unnamed;

import java.util.logging.Level;

/**
 * Receives log messages together with their level.
 */
public interface Logger2 {

  /**
   * Logs the given message.
   *
   * @param level Level of severity
   * @param text  A message to be outputted.
   */
  void log(Level level, String text);

  /**
   * Logs the given message with throwable.
   *
   * @param level Level of severity
   * @param text  A message to be outputted.
   * @param throwable  Throwable whose stack trace is outputted.
   */
  void logWithThrowable(Level level, String text, Throwable throwable);

  /**
   * 打印日志到控制台的实现.
   */
  public static class ConsoleLogger implements Logger2 {

    @Override
    public void log(Level level, String text) {
      // Goes to standard output, not standard error, for every level.
      System.out.println("[" + level + "] " + text);
    }

    @Override
    public void logWithThrowable(Level level, String text, Throwable throwable) {
      System.out.println("[" + level + "] " + text);
      throwable.printStackTrace(System.out);
    }
  }

  /**
   * 打印日志到logcat的实现.
   */
  public static class AndroidLogger implements Logger2 {

    /**
     * Checked once at class load, so the logger also works off Android, for example in JVM tests.
     */
    public static final boolean enabled = isAndroidLogAvailable();

    private static boolean isAndroidLogAvailable() {
      try {
        return Class.forName("android.util.Log") != null;
      } catch (ClassNotFoundException e) {
        return false;
      }
    }

    /**
     * Returns true if {@code android.util.Log} is available.
     */
    public static boolean isAvailable() {
      return enabled;
    }

    public final String tag;

    public AndroidLogger(String tag) {
      this.tag = tag;
    }

    @Override
    public void log(Level level, String msg) {
      // Level.OFF means the message is dropped.
      if (level == Level.OFF) return;
      android.util.Log.println(toAndroidPriority(level), tag, msg);
    }

    @Override
    public void logWithThrowable(Level level, String text, Throwable throwable) {
      if (level == Level.OFF) return;
      android.util.Log.println(
              toAndroidPriority(level), tag, text + '\n' + android.util.Log.getStackTraceString(throwable));
    }

    /**
     * Maps java.util.logging levels to Android priorities: below FINE is VERBOSE, FINE to below
     * INFO is DEBUG, INFO is INFO, WARNING is WARN, and SEVERE or higher is ERROR.
     */
    public int toAndroidPriority(Level level) {
      final int levelInt = level.intValue();
      if (levelInt < Level.INFO.intValue()) {
        if (levelInt < Level.FINE.intValue()) {
          return android.util.Log.VERBOSE;
        }
        return android.util.Log.DEBUG;
      } else if (levelInt < Level.WARNING.intValue()) {
        return android.util.Log.INFO;
      } else if (levelInt < Level.SEVERE.intValue()) {
        return android.util.Log.WARN;
      }
      return android.util.Log.ERROR;
    }
  }
}
