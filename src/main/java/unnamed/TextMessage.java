/*
 * Protocol buffer lite message with two string fields, numbers 1 and 2. The runtime drives it
 * through dynamicMethod, which creates instances and builders, merges fields via a visitor, parses
 * a stream tag by tag and lazily builds one shared parser. getSerializedSize and writeTo emit only
 * non-empty strings, so an empty field is omitted and reads back as the default.
 */
package unnamed;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class TextMessage extends
        GeneratedMessageLite<
                TextMessage, TextMessage.Builder> implements
        MessageLiteOrBuilder {
  /**
   * Volatile so the double-checked creation in GET_PARSER publishes a fully built parser to other
   * threads.
   */
  public static volatile Parser<TextMessage> PARSER;
  /**
   * Shared empty prototype, made immutable in the static block and used as the builder's starting
   * point and the fallback return.
   */
  public static final TextMessage DEFAULT_INSTANCE = new TextMessage();
  public java.lang.String firstString_ = "";
  public java.lang.String secondString_ = "";

  static {
    DEFAULT_INSTANCE.makeImmutable();
  }

  public static TextMessage getDefaultInstanceForBuilder() {
    return DEFAULT_INSTANCE;
  }

  public static TextMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public java.lang.String getFirstString() {
    return firstString_;
  }

  public java.lang.String getSecondString() {
    return secondString_;
  }

  @java.lang.Override
  public final java.lang.Object dynamicMethod(
      GeneratedMessageLite.MethodToInvoke method,
      java.lang.Object arg0, java.lang.Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE:
        return new TextMessage();
      case IS_INITIALIZED:
        return DEFAULT_INSTANCE;
      case MAKE_IMMUTABLE:
        return null;
      case NEW_BUILDER:
        return new Builder();
      case VISIT: {
        GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
        TextMessage other = (TextMessage) arg1;
        // The visitor picks each field from both values, given presence flags where a non-empty
        // string counts as present.
        firstString_ = visitor.visitString(!firstString_.isEmpty(), firstString_, !other.firstString_.isEmpty(), other.firstString_);
        secondString_ = visitor.visitString(!secondString_.isEmpty(), secondString_, !other.secondString_.isEmpty(), other.secondString_);
        GeneratedMessageLite.MergeFromVisitor mergeFromVisitor = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
        boolean done = false;
        while (!done) {
          try {
            try {
              int tag = input.readTag();
              // A tag is field number shifted left 3 bits OR wire type: 1<<3|2 = 10 and 2<<3|2 =
              // 18, with 2 meaning length-delimited. Tag 0 (end of input) or a field skipField
              // refuses ends the loop.
              if (tag != 0) {
                // field 1: first string
                if (tag == 10) {
                  firstString_ = input.readStringRequireUtf8();
                  continue;
                }
                // field 2: second string
                if (tag == 18) {
                  secondString_ = input.readStringRequireUtf8();
                  continue;
                }
                if (input.skipField(tag)) {
                  continue;
                }
              }
              done = true;
            } catch (InvalidProtocolBufferException e) {
              // Failures escape unchecked, carrying this partly filled message; I/O errors are
              // first wrapped as InvalidProtocolBufferException.
              throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
              throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage())
                  .setUnfinishedMessage(this));
            }
          } catch (Throwable e) {
            throw e;
          }
        }
        break;
      }
      // Falls through to the final return of DEFAULT_INSTANCE, as MERGE_FROM_STREAM does after
      // parsing.
      case GET_DEFAULT_INSTANCE:
        break;
      case GET_PARSER:
        if (PARSER == null) {
          synchronized (TextMessage.class) {
            if (PARSER == null) {
              PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      default:
        throw new UnsupportedOperationException();
    }
    return DEFAULT_INSTANCE;
  }

  @java.lang.Override
  public int getSerializedSize() {
    // -1 means not yet computed; later calls return the cached value.
    int size = this.memoizedSerializedSize;
    if (size != -1) {
      return size;
    }
    size = 0;
    if (!firstString_.isEmpty()) {
      // Counts tag, length prefix and UTF-8 bytes; e.g. "abc" in field 1 gives 1 + 1 + 3 = 5.
      size += CodedOutputStream.computeStringSize(1, getFirstString());
    }
    if (!secondString_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(2, getSecondString());
    }
    this.memoizedSerializedSize = size;
    return size;
  }

  @java.lang.Override
  public void writeTo(CodedOutputStream output) throws IOException {
    if (!firstString_.isEmpty()) {
      output.writeString(1, getFirstString());
    }
    if (!secondString_.isEmpty()) {
      output.writeString(2, getSecondString());
    }
  }

  public static final class Builder extends
      GeneratedMessageLite.Builder<
        TextMessage, Builder> implements
      MessageLiteOrBuilder {
    /**
     * Builders start from the shared default instance.
     */
    public Builder() {
      super(TextMessage.getDefaultInstanceForBuilder());
    }
  }
}
