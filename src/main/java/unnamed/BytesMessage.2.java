package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;

import java.io.IOException;

/**
 * Lite protobuf message with a single bytes field, payload_, written as field 1.
 */
public final class BytesMessage extends GeneratedMessageLite<BytesMessage, BytesMessage.Builder>
    implements MessageLiteOrBuilder {
  public BytesMessage() {
    // Starts at the shared empty ByteString so the reference comparisons in VISIT treat a new
    // message as unset.
    payload_ = ByteString.EMPTY;
  }
  public ByteString payload_;

  /**
   * Dispatches the lifecycle operations that the GeneratedMessageLite base class requests by
   * MethodToInvoke.
   */
  public final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new BytesMessage();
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
        BytesMessage other = (BytesMessage) arg1;
        // Presence is judged by identity with ByteString.EMPTY, not by length, so a non-shared
        // empty ByteString counts as set.
        payload_ = visitor.visitByteString(payload_ != ByteString.EMPTY,
            payload_, other.payload_ != ByteString.EMPTY, other.payload_);
        if (visitor == MergeFromVisitor
            .INSTANCE) {
          
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
        boolean done = false;
        // Reads tags until end of input (tag 0) or until skipField reports an end-group tag.
        while (!done) {
          try {
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                if (!input.skipField(tag)) {
                  
                  done = true;
                }
                break;
              }
              // Tag 10 is field 1 with wire type 2 (1 << 3 | 2 = 10), the length-delimited
              // payload. A repeated field 1 overwrites the earlier value.
              case 10: {
                
                payload_ = input.readBytes();
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // The partly filled message is attached to the exception before it is rethrown
            // unchecked.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          } finally {
            
          }
        }
      }
      // The stream case has no return of its own, so after the loop ends control falls into this
      // case and returns DEFAULT_INSTANCE.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked creation of one shared parser. parserCache is volatile so other threads
        // see the fully built parser.
        com.google.protobuf.Parser<BytesMessage> PARSER = parserCache;
        if (PARSER == null) {
          synchronized (BytesMessage.class) {
            PARSER = parserCache;
            if (PARSER == null) {
            
              PARSER = new DefaultInstanceBasedParser<BytesMessage>(
                  DEFAULT_INSTANCE);
              parserCache = PARSER;
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }

  @Override
  public int getSerializedSize() {
    // A cached value of -1 means not yet computed. The result is stored after the first call.
    int size = memoizedSerializedSize;
    if (size != -1) {
      return size;
    }

    size = 0;
    // An empty payload is omitted from both the size and the output, matching writeTo, so both
    // must change together.
    if (!payload_.isEmpty()) {
      size += CodedOutputStream.computeBytesSize(1, payload_);
    }
    memoizedSerializedSize = size;
    return size;
  }

  @Override
  public void writeTo(CodedOutputStream output) throws IOException {
    if (!payload_.isEmpty()) {
      output.writeBytes(1, payload_);
    }
  }


  public static final BytesMessage DEFAULT_INSTANCE;
  static {
    // makeImmutable freezes the shared default, which builders and parsers start from.
    DEFAULT_INSTANCE = new BytesMessage();
    DEFAULT_INSTANCE.makeImmutable();
  }

  public static BytesMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static volatile com.google.protobuf.Parser<BytesMessage> parserCache;

  public static com.google.protobuf.Parser<BytesMessage> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        BytesMessage, Builder> implements
      MessageLiteOrBuilder {
    public Builder() {
      super(DEFAULT_INSTANCE);
    }
  }

  /**
   * @return The default instance of the BytesMessage class.
   */
  public static BytesMessage getDefault() {
    return DEFAULT_INSTANCE;
  }
}
