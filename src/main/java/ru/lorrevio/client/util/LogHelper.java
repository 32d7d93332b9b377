/*
 * Wraps android.util.Log so that every level writes only when MambaApplication.IS_DEBUG is true;
 * outside debug builds all messages, errors included, are dropped. LogCatFetcher runs the logcat
 * command and returns this process's recent log lines as one string.
 */
package ru.lorrevio.client.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import ru.lorrevio.client.MambaApplication;

public final class LogHelper {

    private LogHelper() {}

    /**
     * Отправка отладочной информации в лог
     */
    public static void v(String tag, String msg) {
        // Callers still build the message string when nothing is logged, since Java evaluates the
        // arguments before this check.
        if (MambaApplication.IS_DEBUG) {
            Log.v(tag, msg);
        }
    }

    /**
     * Отправка отладочной информации в лог
     */
    public static void v(String tag, String msg, Throwable tr) {
        if (MambaApplication.IS_DEBUG) {
            Log.v(tag, msg, tr);
        }
    }

    /**
     * Отправка отладочной информации в лог
     */
    public static void d(String tag, String msg) {
        if (MambaApplication.IS_DEBUG) {
            Log.d(tag, msg);
        }
    }

    /**
     * Отправка отладочной информации в лог
     */
    public static void d(String tag, String msg, Throwable tr) {
        if (MambaApplication.IS_DEBUG) {
            Log.d(tag, msg, tr);
        }
    }

    /**
     * Отправка информации в лог
     */
    public static void i(String tag, String msg) {
        if (MambaApplication.IS_DEBUG) {
            Log.i(tag, msg);
        }
    }

    /**
     * Отправка информации в лог
     */
    public static void i(String tag, String msg, Throwable tr) {
        if (MambaApplication.IS_DEBUG) {
            Log.i(tag, msg, tr);
        }
    }

    /**
     * Отправка сообщения об критической ошибке в лог
     */
    public static void e(String tag, String msg) {
        // Errors are suppressed outside debug builds just like the other levels.
        if (MambaApplication.IS_DEBUG) {
            Log.e(tag, msg);
        }
    }

    /**
     * Отправка сообщения об критической ошибке в лог
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (MambaApplication.IS_DEBUG) {
            Log.e(tag, msg, tr);
        }
    }

    /**
     * Отправка предупреждения в лог
     */
    public static void w(String tag, String msg) {
        if (MambaApplication.IS_DEBUG) {
            Log.w(tag, msg);
        }
    }

    /**
     * Отправка предупреждения в лог
     */
    public static void w(String tag, String msg, Throwable tr) {
        if (MambaApplication.IS_DEBUG) {
            Log.w(tag, msg, tr);
        }
    }

    /**
     * Отправка предупреждения в лог
     */
    public static void w(String tag, Throwable tr) {
        if (MambaApplication.IS_DEBUG) {
            Log.w(tag, tr);
        }
    }

    /**
     * Хелпер для взятия текущего logcat'а
     */
    public static class LogCatFetcher {

        public static String fetch() {
            // Runs logcat -t 400 -v time: the last 400 lines, each with a timestamp, read through
            // a 32 KB buffer; with -t logcat prints them and exits, so readLine reaches the end of
            // the stream.
            int pid = android.os.Process.myPid();
            String pidStr = null;
            // In the time format each line's tag ends with the pid in parentheses and a colon;
            // e.g. pid 1234 gives the filter text "1234):". A non-positive pid leaves the filter
            // null, so every line is kept.
            if (pid > 0) {
                pidStr = Integer.toString(pid) + "):";
            }
            List<String> args = new ArrayList<>();
            args.add("logcat");
            args.add("-t");
            args.add(String.valueOf(400));
            args.add("-v");
            args.add("time");
            // 400 is only the starting capacity in characters, not the line count; the builder
            // grows as needed.
            StringBuilder log = new StringBuilder(400);
            try {
                Process process = Runtime.getRuntime().exec(args.toArray(new String[args.size()]));
                BufferedReader bufferedReader =
                        new BufferedReader(new InputStreamReader(process.getInputStream()), 32 * 1024);
                String line;
                LogHelper.d("ru.lorrevio.client", "Retrieving logcat output...");
                while ((line = bufferedReader.readLine()) != null) {
                    // только строки текущего процесса
                    if ((pidStr != null) && !line.contains(pidStr)) {
                        continue;
                    }
                    log.append(line).append("\n");
                }
            } catch (IOException e) {
                // On failure the lines read so far are returned, possibly an empty string, and the
                // error is logged only in debug builds.
                LogHelper.e("ru.lorrevio.client",
                        "LogCatFetcher.fetch() could not retrieve data.", e);
            }
            return log.toString();
        }
    }
}
