/*
 * Protobuf-lite message holding a byte-string token (field 1) and an int32 code (field 2), in
 * proto3 style. An empty token and a zero code count as absent and are never written. One frozen
 * default instance serves the builder, the parser and the default-instance queries. dynamicMethod
 * is the single entry the lite runtime calls to create, merge, parse and freeze instances.
 * getSerializedSize and writeTo use the same presence tests, so the computed size matches the
 * bytes written.
 */
package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class AuthToken extends GeneratedMessageLite<AuthToken, AuthToken.Builder> implements MessageLiteOrBuilder {

  /**
   * The constructor sets this to ByteString.EMPTY, so it is not null on a fresh instance. The
   * presence checks below compare against that shared empty value.
   */
  public ByteString token;

  public int code;

  public static AuthToken getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static AuthToken getInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Built once in the static block and frozen there. It is shared by both static getters, every
   * Builder and the parser, so it must not be modified.
   */
  public static final AuthToken DEFAULT_INSTANCE;
  static {
    AuthToken defaultInstance = new AuthToken();
    DEFAULT_INSTANCE = defaultInstance;
    DEFAULT_INSTANCE.makeImmutable();
  }

  @Override
  public int getSerializedSize() {
    // memoizedSerializedSize holds -1 until the first call, and the cached total is returned after
    // that. Field values must therefore be settled before a message is sized or written.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (!token.isEmpty()) {
      size += CodedOutputStream
        .computeBytesSize(1, token);
    }
    if (code != 0) {
      size += CodedOutputStream
        .computeInt32Size(2, code);
    }
    memoizedSerializedSize = size;
    return size;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    if (!token.isEmpty()) {
      output.writeBytes(1, token);
    }
    if (code != 0) {
      output.writeInt32(2, code);
    }
  }

  @Override
  public final Object dynamicMethod(
    MethodToInvoke method,
    Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new AuthToken();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        return null;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        AuthToken other = (AuthToken) arg1;
        // For the bytes field, presence is judged by reference against the shared EMPTY instance.
        // For the int, presence means non-zero. The visitor picks between this value and other's
        // value from those flags.
        token = visitor.visitByteString(
            token != ByteString.EMPTY,
            token, other.token != ByteString.EMPTY,
            other.token);
        code = visitor.visitInt(
            code != 0, code,
            other.code != 0, other.code);
        if (visitor == GeneratedMessageLite
            .MergeFromVisitor
            .INSTANCE) {

        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
        boolean done = false;
        while (!done) {
          try {
            // A tag is (fieldNumber << 3) | wireType. 10 = (1<<3)|2 is the length-delimited token,
            // 16 = (2<<3)|0 is the varint code, and 0 means the input has ended.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              case 10: {
                token = input.readBytes();
                break;
              }
              case 16: {
                code = input.readInt32();
                break;
              }
              default: {
                // Unknown fields are skipped. skipField returns false on an end-group tag, which
                // also ends the loop.
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // Parse errors leave as unchecked exceptions that carry this partly filled message. A
            // plain IOException is first wrapped in an InvalidProtocolBufferException.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(new InvalidProtocolBufferException(
                e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      // MERGE_FROM_STREAM has no return of its own. After its loop, control falls through to here
      // and returns the default instance.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked lazy creation. Because PARSER is volatile, a thread that skips the lock
        // still sees a fully built parser.
        if (PARSER == null) {            synchronized (AuthToken.class) {
              if (PARSER == null) {
                PARSER =
                    new DefaultInstanceBasedParser<AuthToken>(
                        DEFAULT_INSTANCE);
              }
            }
          }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }
  public static volatile Parser<AuthToken> PARSER;

  public static final class Builder extends
      GeneratedMessageLite.Builder<
        AuthToken, Builder> implements
      MessageLiteOrBuilder {
    public Builder() {
      super(AuthToken.getDefaultInstance());
    }

  }

  /**
   * Only the token needs an explicit start value; code defaults to zero, which also counts as
   * absent.
   */
  public AuthToken() {
    token = ByteString.EMPTY;
  }
}
