/*
 * Wraps an OutputStream and records request metrics on a PerfMetricBuilder. Each successful write
 * adds its length to a byte count and sends the total to the metric. close writes the final count
 * and passes timer.c() as the request end time, then closes the delegate. An IOException from any
 * delegate call passes timer.c() as the response end time, goes to MetricsUtils.reportError, and
 * is rethrown.
 */
package network.metrics;

import com.google.firebase.perf.util.i_2;

import java.io.IOException;
import java.io.OutputStream;

import perf.PerfMetricBuilder;

/**
 * A delegating output stream reporting the internals of a network activity.
 */
public final class MetricsOutputStream extends OutputStream {

  private final OutputStream delegate;
  PerfMetricBuilder metric;
  private final i_2 timer;
  /**
   * Package-private like metric; starts at -1 and grows by each successful write.
   */
  long bytesWritten = -1;

  public MetricsOutputStream(OutputStream delegate, PerfMetricBuilder metric, i_2 timer) {
    this.delegate = delegate;
    this.metric = metric;
    this.timer = timer;
  }

  @Override
  public void close() throws IOException {
    // Only report a byte count if something was written.
    if (bytesWritten != -1) {
      metric.setRequestBytes(bytesWritten);
    }

    // Stamped before the delegate is closed, so the request end time is set even when that close
    // fails.
    metric.setRequestEndTime(timer.c());

    try {
      this.delegate.close();
    } catch (IOException e) {
      metric.setResponseEndTime(timer.c());
      MetricsUtils.reportError(metric);
      throw e;
    }
  }

  @Override
  public void flush() throws IOException {
    try {
      this.delegate.flush();
    } catch (IOException e) {
      metric.setResponseEndTime(timer.c());
      MetricsUtils.reportError(metric);
      throw e;
    }
  }

  @Override
  public void write(int oneByte) throws IOException {
    try {
      this.delegate.write(oneByte);
      // Counted only after the delegate call returns, so a failed write adds nothing.
      bytesWritten += 1;
      metric.setRequestBytes(bytesWritten);
    } catch (IOException e) {
      metric.setResponseEndTime(timer.c());
      MetricsUtils.reportError(metric);
      throw e;
    }
  }

  @Override
  public void write(byte[] buffer) throws IOException {
    try {
      this.delegate.write(buffer);
      bytesWritten += buffer.length;
      metric.setRequestBytes(bytesWritten);
    } catch (IOException e) {
      metric.setResponseEndTime(timer.c());
      MetricsUtils.reportError(metric);
      throw e;
    }
  }

  @Override
  public void write(byte[] buffer, int offset, int length) throws IOException {
    try {
      this.delegate.write(buffer, offset, length);
      bytesWritten += length;
      metric.setRequestBytes(bytesWritten);
    } catch (IOException e) {
      metric.setResponseEndTime(timer.c());
      MetricsUtils.reportError(metric);
      throw e;
    }
  }
}
