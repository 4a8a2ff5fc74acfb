/*
 * Wraps an Apache HttpClient ResponseHandler. When a response arrives, it passes timer.c() as the
 * response end time and records the status code, plus the content length and type when
 * MetricsUtils finds them. It then finishes the metric and hands the response to the wrapped
 * handler.
 */
package network.metrics;

import com.google.firebase.perf.util.i_2;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

import perf.PerfMetricBuilder;

/**
 * Delegating response handler that records the response on the metric.
 */
public class MetricsResponseHandler<T> implements ResponseHandler<T> {

  private final ResponseHandler<? extends T> delegateHandler;
  private final i_2 timer;
  private final PerfMetricBuilder metric;

  public MetricsResponseHandler(
      final ResponseHandler<? extends T> delegateHandler,
      final i_2 timer,
      final PerfMetricBuilder metric) {
    this.delegateHandler = delegateHandler;
    this.timer = timer;
    this.metric = metric;
  }

  @Override
  public T handleResponse(HttpResponse httpResponse) throws IOException {
    metric.setResponseEndTime(timer.c());
    metric.setStatusCode(httpResponse.getStatusLine().getStatusCode());

    Long contentLength = MetricsUtils.getContentLength(httpResponse);
    if (contentLength != null) {
      metric.setResponseBytes(contentLength);
    }

    String contentType = MetricsUtils.getContentType(httpResponse);
    if (contentType != null) {
      metric.setContentType(contentType);
    }

    // Finished before the delegate runs, so the delegate's processing time and any exception it
    // throws are not recorded on this metric.
    metric.finish();
    return delegateHandler.handleResponse(httpResponse);
  }
}
