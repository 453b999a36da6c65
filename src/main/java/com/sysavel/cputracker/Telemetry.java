package com.sysavel.cputracker;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Measures CPU use and keeps what is measured: each series as a text file in the app's private
 * storage (one "t x y z" line a point), the latest values in shared preferences, and log files on
 * external storage.
 */
public class Telemetry {
    static String TAG = "choti";

    public static class DataPoint {
        public long t ;
        public float x, y ;

        public DataPoint(long t, float x) {
            this.t = t ;
            this.x = x ;
        }
    }

    public static class DataSeries {
        public List<DataPoint> activePoints = new ArrayList<>() ;
    }

    /**
     * The share of time the CPUs were busy between two reads of /proc/stat's first line, 0 to 1.
     */
    public static float readCPUUsage() {
        try {
            long[] first = readCPUTicks() ;
            Thread.sleep(360);
            long[] second = readCPUTicks() ;
            long idle = second[0] - first[0], total = second[1] - first[1] ;
            return 1 - (float) idle / total ;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Idle ticks (idle and iowait) and all ticks (user to steal) since boot.
     */
    private static long[] readCPUTicks() throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"))) {
            String[] fields = reader.readLine().trim().split("\\s+") ;
            long total = 0 ;
            for (int i = 1; i < Math.min(fields.length, 9); i++)
                total += Long.parseLong(fields[i]) ;
            return new long[]{Long.parseLong(fields[4]) + Long.parseLong(fields[5]), total} ;
        }
    }

    private static File seriesFile(Context ctx, int key) {
        return new File(ctx.getFilesDir(), "series_" + key + ".txt") ;
    }

    public static void addDataPoint(Context ctx, int key, long t, float x, float y, float z) {
        try (FileWriter writer = new FileWriter(seriesFile(ctx, key), true)) {
            writer.write(t + " " + x + " " + y + " " + z + "\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Every stored point of the series, oldest first; empty when none is stored.
     */
    public static DataSeries getDataSeries(Context ctx, int key) {
        DataSeries series = new DataSeries() ;
        File file = seriesFile(ctx, key) ;
        if (!file.exists())
            return series ;

        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line ;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split(" ") ;
                DataPoint point = new DataPoint(Long.parseLong(fields[0]), Float.parseFloat(fields[1])) ;
                point.y = Float.parseFloat(fields[2]) ;
                series.activePoints.add(point) ;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return series ;
    }

    public static void writeLogsToFile(String text, String name) {
        try (FileWriter writer = new FileWriter(new File(Environment.getExternalStorageDirectory(), name + ".log"), true)) {
            writer.write(text);
        } catch (IOException e) {
            Log.i(TAG, exceptionStacktraceToString(e));
        }
    }

    public static String getCurrentTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) ;
    }

    public static void saveLatest(Context ctx, String name, float value) {
        ctx.getSharedPreferences("latest", Context.MODE_PRIVATE).edit().putFloat(name, value).apply();
    }

    /**
     * The value last saved under the name, 0 when none is.
     */
    public static float getLatest(Context ctx, String name) {
        return ctx.getSharedPreferences("latest", Context.MODE_PRIVATE).getFloat(name, 0) ;
    }

    public static String exceptionStacktraceToString(Exception e) {
        return Log.getStackTraceString(e) ;
    }
}
