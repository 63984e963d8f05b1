/*
 * Unchecked exception that carries a status and optional trailing metadata; its message is
 * formatted from the status, and its cause is the status's cause.
 */
package unnamed;

import io.grpc.Metadata;

public class StatusRuntimeException extends RuntimeException {

  public static final long serialVersionUID = 1950934672280720624L;

  public final Status status;
  public final Metadata trailers;

  public StatusRuntimeException(Status status) {
    // With this constructor the trailers stay null.
    this(status, null);
  }

  public final Status getStatus() {
    return status;
  }

  public final Metadata getTrailers() {
    return trailers;
  }

  public StatusRuntimeException(Status status, Metadata trailers) {
    super(Status.formatThrowableMessage(status), status.getCause());
    this.status = status;
    this.trailers = trailers;
  }
}
