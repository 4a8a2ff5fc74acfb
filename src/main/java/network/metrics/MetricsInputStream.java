/*
 * Wraps an InputStream and records response metrics on a PerfMetricBuilder as data is consumed.
 * Each read and skip adds to a running byte count and writes it to the metric. The first
 * end-of-stream result stamps the end time from timer.c(), and the read methods also call finish.
 * close fills in any end time still missing, writes the byte count and start time, and calls
 * finish again. Any IOException from the delegate stamps an end time, is passed to
 * MetricsUtils.reportError, and is rethrown unchanged.
 */
package network.metrics;

import com.google.firebase.perf.util.i_2;

import java.io.IOException;
import java.io.InputStream;

import perf.PerfMetricBuilder;

/**
 * A delegating input stream reporting the internals of a network activity.
 */
public final class MetricsInputStream extends InputStream {

  private final InputStream delegate;
  private final PerfMetricBuilder metric;
  private final i_2 timer;

  /**
   * Holds -1 as the marker that close checks before writing a byte count; the read and skip
   * methods add to it.
   */
  private long bytesRead = -1;
  /**
   * Seeded from the metric's response start time; reads and skips fill it from timer.c() only
   * while it is -1.
   */
  private long startTime;
  /**
   * Stays -1 until end-of-stream is seen or close runs, so the end time is recorded at most once.
   */
  private long endTime = -1;

  public MetricsInputStream(InputStream delegate, PerfMetricBuilder metric, i_2 timer) {
    this.timer = timer;
    this.delegate = delegate;
    this.metric = metric;

    this.startTime = metric.getResponseStartTime();
  }

  @Override
  public int available() throws IOException {
    try {
      return this.delegate.available();
    } catch (IOException e) {
      metric.setResponseEndTime(this.timer.c());
      MetricsUtils.reportError(metric);
      throw e;
    }
  }

  @Override
  public void close() throws IOException {
    long time = this.timer.c();

    // Keeps an end time already recorded at end-of-stream; only a stream closed early takes the
    // close time.
    if (this.endTime == -1) {
      this.endTime = time;
    }

    try {
      this.delegate.close();

      if (this.bytesRead != -1) {
        metric.setResponseBytes(this.bytesRead);
      }

      if (this.startTime != -1) {
        metric.setResponseStartTime(this.startTime);
      }

      // Set the time we stopped streaming.
      metric.setResponseEndTime(this.endTime);

      // Always reached on a successful close, even if a read already called finish.
      metric.finish();
    } catch (IOException e) {
      metric.setResponseEndTime(this.timer.c());
      MetricsUtils.reportError(metric);
      throw e;
    }
  }

  @Override
  public void mark(int readlimit) {
    this.delegate.mark(readlimit);
  }

  @Override
  public boolean markSupported() {
    return this.delegate.markSupported();
  }

  @Override
  public int read() throws IOException {
    try {
      int read = this.delegate.read();
      long time = this.timer.c();

      if (this.startTime == -1) {
        this.startTime = time;
      }

      // If this is the last read, record the end time.
      if (read == -1 && this.endTime == -1) {
        this.endTime = time;
        metric.setResponseEndTime(time);
        metric.finish();
      } else {
        // The single-byte read adds one to the count.
        this.bytesRead++;
        metric.setResponseBytes(this.bytesRead);
      }

      return read;
    } catch (IOException e) {
      metric.setResponseEndTime(this.timer.c());
      MetricsUtils.reportError(metric);
      throw e;
    }
  }

  /**
   * Only errors are recorded here; the byte count is not rewound to the mark.
   */
  @Override
  public void reset() throws IOException {
    try {
      this.delegate.reset();
    } catch (IOException e) {
      metric.setResponseEndTime(this.timer.c());
      MetricsUtils.reportError(metric);
      throw e;
    }
  }

  @Override
  public long skip(long byteCount) throws IOException {
    try {
      long bytesSkipped = this.delegate.skip(byteCount);
      long time = this.timer.c();

      if (this.startTime == -1) {
        this.startTime = time;
      }

      // Unlike the read methods, this end branch does not call finish; close still does.
      if (bytesSkipped == -1 && this.endTime == -1) {
        this.endTime = time;
        metric.setResponseEndTime(time);
      } else {
        this.bytesRead += bytesSkipped;
        metric.setResponseBytes(this.bytesRead);
      }

      return bytesSkipped;
    } catch (IOException e) {
      metric.setResponseEndTime(this.timer.c());
      MetricsUtils.reportError(metric);
      throw e;
    }
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    try {
      int read = this.delegate.read(b, off, len);

      long time = timer.c();
      if (this.startTime == -1) {
        this.startTime = time;
      }

      if (read == -1 && this.endTime == -1) {
        this.endTime = time;
        metric.setResponseEndTime(time);
        metric.finish();
      } else {
        this.bytesRead += read;
        metric.setResponseBytes(this.bytesRead);
      }

      return read;
    } catch (IOException e) {
      metric.setResponseEndTime(this.timer.c());
      MetricsUtils.reportError(metric);
      throw e;
    }
  }

  @Override
  public int read(byte[] buffer) throws IOException {
    try {
      int read = this.delegate.read(buffer);
      long time = this.timer.c();

      if (this.startTime == -1) {
        this.startTime = time;
      }

      if (read == -1 && this.endTime == -1) {
        this.endTime = time;
        metric.setResponseEndTime(time);
        metric.finish();
      } else {
        this.bytesRead += read;
        metric.setResponseBytes(this.bytesRead);
      }

      return read;
    } catch (IOException e) {
      metric.setResponseEndTime(this.timer.c());
      MetricsUtils.reportError(metric);
      throw e;
    }
  }
}
