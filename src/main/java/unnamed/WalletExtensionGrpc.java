package unnamed;

/**
 * Lazily built descriptors for four unary methods of protocol.WalletExtension. Each getter caches
 * its descriptor in a volatile static field.
 */
public final class WalletExtensionGrpc {

  public static volatile RpcMethod<TransactionsRequest, TransactionsResponse> getGetTransactionsFromThisMethod;
  public static volatile RpcMethod<TransactionsRequest, TransactionsResponseV2> getGetTransactionsFromThis2Method;
  public static volatile RpcMethod<TransactionsRequest, TransactionsResponse> getGetTransactionsToThisMethod;
  public static volatile RpcMethod<TransactionsRequest, TransactionsResponseV2> getGetTransactionsToThis2Method;

  static {
    // All four descriptors are built at class load, so later getter calls only read the cached
    // fields.
    getGetTransactionsFromThisMethod();
    getGetTransactionsFromThis2Method();
    getGetTransactionsToThisMethod();
    getGetTransactionsToThis2Method();
  }

  public static RpcMethod<TransactionsRequest,
      TransactionsResponse> getGetTransactionsFromThisMethod() {
    // The volatile field is read into a local so the fast path does only one volatile read.
    RpcMethod<TransactionsRequest, TransactionsResponse> getGetTransactionsFromThisMethod;
    if ((getGetTransactionsFromThisMethod = WalletExtensionGrpc.getGetTransactionsFromThisMethod) == null) {
      // Double-checked locking: a second check under the class lock keeps two threads from both
      // building the descriptor. The volatile field publishes it fully built.
      synchronized (WalletExtensionGrpc.class) {
    if ((getGetTransactionsFromThisMethod = WalletExtensionGrpc.getGetTransactionsFromThisMethod) == null) {
      // Requests and responses are marshalled through the default instances of their message
      // types.
      WalletExtensionGrpc.getGetTransactionsFromThisMethod = getGetTransactionsFromThisMethod =
          RpcMethod.<TransactionsRequest, TransactionsResponse>newBuilder()
              .setType(RpcMethod.CallType.UNARY)
              .setFullMethodName(RpcMethod.fullMethodName(
                  "protocol.WalletExtension", "GetTransactionsFromThis"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(ProtoMarshallers.marshaller(
                  TransactionsRequest.getDefaultInstance()))
              .setResponseMarshaller(ProtoMarshallers.marshaller(
                  TransactionsResponse.getDefaultInstance()))
              .build();
          }
        }
      }
    return getGetTransactionsFromThisMethod;
  }

  public static RpcMethod<TransactionsRequest,
      TransactionsResponse> getGetTransactionsToThisMethod() {
    // Same pattern as the other getters. Only the method name differs.
    RpcMethod<TransactionsRequest, TransactionsResponse> getGetTransactionsToThisMethod;
    if ((getGetTransactionsToThisMethod = WalletExtensionGrpc.getGetTransactionsToThisMethod) == null) {
      synchronized (WalletExtensionGrpc.class) {
    if ((getGetTransactionsToThisMethod = WalletExtensionGrpc.getGetTransactionsToThisMethod) == null) {
      WalletExtensionGrpc.getGetTransactionsToThisMethod = getGetTransactionsToThisMethod =
          RpcMethod.<TransactionsRequest, TransactionsResponse>newBuilder()
              .setType(RpcMethod.CallType.UNARY)
              .setFullMethodName(RpcMethod.fullMethodName(
                  "protocol.WalletExtension", "GetTransactionsToThis"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(ProtoMarshallers.marshaller(
                  TransactionsRequest.getDefaultInstance()))
              .setResponseMarshaller(ProtoMarshallers.marshaller(
                  TransactionsResponse.getDefaultInstance()))
              .build();
          }
        }
      }
    return getGetTransactionsToThisMethod;
  }

  public static RpcMethod<TransactionsRequest,
      TransactionsResponseV2> getGetTransactionsFromThis2Method() {
    // Same request type as the first version. Only the response type changes, to
    // TransactionsResponseV2.
    RpcMethod<TransactionsRequest, TransactionsResponseV2> getGetTransactionsFromThis2Method;
    if ((getGetTransactionsFromThis2Method = WalletExtensionGrpc.getGetTransactionsFromThis2Method) == null) {
      synchronized (WalletExtensionGrpc.class) {
    if ((getGetTransactionsFromThis2Method = WalletExtensionGrpc.getGetTransactionsFromThis2Method) == null) {
      WalletExtensionGrpc.getGetTransactionsFromThis2Method = getGetTransactionsFromThis2Method =
          RpcMethod.<TransactionsRequest, TransactionsResponseV2>newBuilder()
              .setType(RpcMethod.CallType.UNARY)
              .setFullMethodName(RpcMethod.fullMethodName(
                  "protocol.WalletExtension", "GetTransactionsFromThis2"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(ProtoMarshallers.marshaller(
                  TransactionsRequest.getDefaultInstance()))
              .setResponseMarshaller(ProtoMarshallers.marshaller(
                  TransactionsResponseV2.getDefaultInstance()))
              .build();
          }
        }
      }
    return getGetTransactionsFromThis2Method;
  }

  public static RpcMethod<TransactionsRequest,
      TransactionsResponseV2> getGetTransactionsToThis2Method() {
    // Uses the same lazy, lock-guarded pattern with the V2 response marshaller.
    RpcMethod<TransactionsRequest, TransactionsResponseV2> getGetTransactionsToThis2Method;
    if ((getGetTransactionsToThis2Method = WalletExtensionGrpc.getGetTransactionsToThis2Method) == null) {
      synchronized (WalletExtensionGrpc.class) {
    if ((getGetTransactionsToThis2Method = WalletExtensionGrpc.getGetTransactionsToThis2Method) == null) {
      WalletExtensionGrpc.getGetTransactionsToThis2Method = getGetTransactionsToThis2Method =
          RpcMethod.<TransactionsRequest, TransactionsResponseV2>newBuilder()
              .setType(RpcMethod.CallType.UNARY)
              .setFullMethodName(RpcMethod.fullMethodName(
                  "protocol.WalletExtension", "GetTransactionsToThis2"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(ProtoMarshallers.marshaller(
                  TransactionsRequest.getDefaultInstance()))
              .setResponseMarshaller(ProtoMarshallers.marshaller(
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
  public static StubBuilder newStubBuilder(RpcChannel channel) {
    // Each call returns a new builder bound to the channel. Nothing is cached here.
    return new StubBuilder(channel);
  }

  public static final class StubBuilder
      extends RpcStub<StubBuilder> {
    public StubBuilder(RpcChannel channel) {
      super(channel);
    }

  }

}
