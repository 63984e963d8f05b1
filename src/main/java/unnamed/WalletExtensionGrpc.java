/*
 * Holds gRPC method descriptors for four unary calls of the protocol.WalletExtension service, plus
 * a stub type bound to a channel. Each descriptor is built on first request behind double-checked
 * locking on the class, and the static block makes all four exist once the class is loaded. All
 * four take TransactionsRequest; the FromThis and ToThis calls answer with TransactionsResponse,
 * and the calls ending in 2 answer with TransactionsResponseV2, all marshalled with protobuf-lite.
 */
package unnamed;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.MethodDescriptor;
import io.grpc.protobuf.lite.ProtoLiteUtils;
import io.grpc.stub.AbstractStub;

public final class WalletExtensionGrpc {

  /**
   * Cached descriptors; volatile so a descriptor stored inside the synchronized block is seen
   * fully built by threads that read it without locking.
   */
  public static volatile MethodDescriptor<TransactionsRequest, TransactionsResponse> getGetTransactionsFromThisMethod;
  public static volatile MethodDescriptor<TransactionsRequest, TransactionsResponseV2> getGetTransactionsFromThis2Method;
  public static volatile MethodDescriptor<TransactionsRequest, TransactionsResponse> getGetTransactionsToThisMethod;
  public static volatile MethodDescriptor<TransactionsRequest, TransactionsResponseV2> getGetTransactionsToThis2Method;

  static {
    // Calling every getter during class initialization builds all descriptors up front, so later
    // calls find them already set.
    getGetTransactionsFromThisMethod();
    getGetTransactionsFromThis2Method();
    getGetTransactionsToThisMethod();
    getGetTransactionsToThis2Method();
  }

  public static MethodDescriptor<TransactionsRequest,
      TransactionsResponse> getGetTransactionsFromThisMethod() {
    MethodDescriptor<TransactionsRequest, TransactionsResponse> getGetTransactionsFromThisMethod;
    // First check without the lock; reading into a local means the fast path reads the volatile
    // field only once.
    if ((getGetTransactionsFromThisMethod = WalletExtensionGrpc.getGetTransactionsFromThisMethod) == null) {
      synchronized (WalletExtensionGrpc.class) {
    // Checked again under the lock, because another thread may have built the descriptor between
    // the first check and entering the lock.
    if ((getGetTransactionsFromThisMethod = WalletExtensionGrpc.getGetTransactionsFromThisMethod) == null) {
      // generateFullMethodName joins service and method with a slash, giving
      // "protocol.WalletExtension/GetTransactionsFromThis"; the marshallers use the messages'
      // default instances as prototypes, and calls are marked for local trace sampling.
      WalletExtensionGrpc.getGetTransactionsFromThisMethod = getGetTransactionsFromThisMethod =
          MethodDescriptor.<TransactionsRequest, TransactionsResponse>newBuilder()
              .setType(MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(MethodDescriptor.generateFullMethodName(
                  "protocol.WalletExtension", "GetTransactionsFromThis"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(ProtoLiteUtils.marshaller(
                  TransactionsRequest.getDefaultInstance()))
              .setResponseMarshaller(ProtoLiteUtils.marshaller(
                  TransactionsResponse.getDefaultInstance()))
              .build();
          }
        }
      }
    // Returns the local copy, which is the same object now held in the static field.
    return getGetTransactionsFromThisMethod;
  }

  public static MethodDescriptor<TransactionsRequest,
      TransactionsResponse> getGetTransactionsToThisMethod() {
    MethodDescriptor<TransactionsRequest, TransactionsResponse> getGetTransactionsToThisMethod;
    // Same lazy pattern as above, for GetTransactionsToThis with a TransactionsResponse reply.
    if ((getGetTransactionsToThisMethod = WalletExtensionGrpc.getGetTransactionsToThisMethod) == null) {
      synchronized (WalletExtensionGrpc.class) {
    // Second check under the lock keeps a concurrent caller from building a second descriptor.
    if ((getGetTransactionsToThisMethod = WalletExtensionGrpc.getGetTransactionsToThisMethod) == null) {
      WalletExtensionGrpc.getGetTransactionsToThisMethod = getGetTransactionsToThisMethod =
          MethodDescriptor.<TransactionsRequest, TransactionsResponse>newBuilder()
              .setType(MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(MethodDescriptor.generateFullMethodName(
                  "protocol.WalletExtension", "GetTransactionsToThis"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(ProtoLiteUtils.marshaller(
                  TransactionsRequest.getDefaultInstance()))
              .setResponseMarshaller(ProtoLiteUtils.marshaller(
                  TransactionsResponse.getDefaultInstance()))
              .build();
          }
        }
      }
    return getGetTransactionsToThisMethod;
  }

  public static MethodDescriptor<TransactionsRequest,
      TransactionsResponseV2> getGetTransactionsFromThis2Method() {
    MethodDescriptor<TransactionsRequest, TransactionsResponseV2> getGetTransactionsFromThis2Method;
    // Same lazy pattern, for GetTransactionsFromThis2; the request type is unchanged but replies
    // decode as TransactionsResponseV2.
    if ((getGetTransactionsFromThis2Method = WalletExtensionGrpc.getGetTransactionsFromThis2Method) == null) {
      synchronized (WalletExtensionGrpc.class) {
    if ((getGetTransactionsFromThis2Method = WalletExtensionGrpc.getGetTransactionsFromThis2Method) == null) {
      WalletExtensionGrpc.getGetTransactionsFromThis2Method = getGetTransactionsFromThis2Method =
          MethodDescriptor.<TransactionsRequest, TransactionsResponseV2>newBuilder()
              .setType(MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(MethodDescriptor.generateFullMethodName(
                  "protocol.WalletExtension", "GetTransactionsFromThis2"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(ProtoLiteUtils.marshaller(
                  TransactionsRequest.getDefaultInstance()))
              .setResponseMarshaller(ProtoLiteUtils.marshaller(
                  TransactionsResponseV2.getDefaultInstance()))
              .build();
          }
        }
      }
    return getGetTransactionsFromThis2Method;
  }

  public static MethodDescriptor<TransactionsRequest,
      TransactionsResponseV2> getGetTransactionsToThis2Method() {
    MethodDescriptor<TransactionsRequest, TransactionsResponseV2> getGetTransactionsToThis2Method;
    // Same lazy pattern, for GetTransactionsToThis2 with TransactionsResponseV2 replies.
    if ((getGetTransactionsToThis2Method = WalletExtensionGrpc.getGetTransactionsToThis2Method) == null) {
      synchronized (WalletExtensionGrpc.class) {
    if ((getGetTransactionsToThis2Method = WalletExtensionGrpc.getGetTransactionsToThis2Method) == null) {
      WalletExtensionGrpc.getGetTransactionsToThis2Method = getGetTransactionsToThis2Method =
          MethodDescriptor.<TransactionsRequest, TransactionsResponseV2>newBuilder()
              .setType(MethodDescriptor.MethodType.UNARY)
              .setFullMethodName(MethodDescriptor.generateFullMethodName(
                  "protocol.WalletExtension", "GetTransactionsToThis2"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(ProtoLiteUtils.marshaller(
                  TransactionsRequest.getDefaultInstance()))
              .setResponseMarshaller(ProtoLiteUtils.marshaller(
                  TransactionsResponseV2.getDefaultInstance()))
              .build();
          }
        }
      }
    return getGetTransactionsToThis2Method;
  }

  /**
   * Creates a stub builder bound to the given channel.
   */
  public static StubBuilder newStubBuilder(Channel channel) {
    return new StubBuilder(channel);
  }

  /**
   * Carries only a channel and call options; AbstractStub calls build whenever a copy with changed
   * options, such as a new deadline, is requested.
   */
  public static final class StubBuilder
      extends AbstractStub<StubBuilder> {
    public StubBuilder(Channel channel) {
      super(channel);
    }

    public StubBuilder(Channel channel, CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected StubBuilder build(Channel channel, CallOptions callOptions) {
      // Returning the concrete type keeps copies made by AbstractStub's with-methods typed as
      // StubBuilder.
      return new StubBuilder(channel, callOptions);
    }

  }

}
