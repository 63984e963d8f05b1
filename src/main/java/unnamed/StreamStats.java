/*
 * Protobuf-lite message with two bytes fields (numbers 1 and 2) and four int64 counters (numbers 3
 * to 6). dynamicMethod answers the runtime's requests for instances, builders, merging and stream
 * parsing; there is nothing to freeze, because every field is an immutable value. Empty bytes and
 * zero counters are treated as unset: a merge keeps the current value when the other's is unset,
 * and sizing and writing skip them. The default instance is built and frozen when the class loads,
 * and parser() returns the parser reached through it.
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

public final class StreamStats extends
    GeneratedMessageLite<StreamStats,
    StreamStats.StreamStatsBuilder> implements MessageLiteOrBuilder {
  public StreamStats() {
    requestId_ = ByteString.EMPTY;
    payload_ = ByteString.EMPTY;
  }
  public ByteString requestId_;

  public ByteString payload_;

  /**
   * The counters are written as varints, and a zero counter is never written.
   */
  public long bytesRead_;

  public long bytesWritten_;

  public long messagesRead_;

  public long messagesWritten_;

  public static final class StreamStatsBuilder extends
      GeneratedMessageLite.Builder<
        StreamStats, StreamStatsBuilder> implements
      MessageLiteOrBuilder {
    public StreamStatsBuilder() {
      super(StreamStats.getDefaultInstance());
    }
  }
  @Override
  public final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new StreamStats();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      // Nothing to freeze: ByteString values are immutable and the other fields are primitives.
      case MAKE_IMMUTABLE: {
        return null;
      }
      case NEW_BUILDER: {
        return new StreamStatsBuilder();
      }
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        StreamStats other = (StreamStats) arg1;
        // Presence is judged by comparing with ByteString.EMPTY, so a merge takes the other
        // message's value only when it differs from that instance.
        requestId_ = visitor.visitByteString(
            requestId_ != ByteString.EMPTY,
            requestId_, other.requestId_ != ByteString.EMPTY,
            other.requestId_);
        payload_ = visitor.visitByteString(
            payload_ != ByteString.EMPTY,
            payload_, other.payload_ != ByteString.EMPTY,
            other.payload_);
        // A zero counter counts as unset, so merging 0 into 7 keeps 7, while merging 5 into 7
        // gives 5.
        bytesRead_ = visitor.visitLong(
            bytesRead_ != 0L, bytesRead_,
            other.bytesRead_ != 0L, other.bytesRead_);
        bytesWritten_ = visitor.visitLong(
            bytesWritten_ != 0L, bytesWritten_,
            other.bytesWritten_ != 0L, other.bytesWritten_);
        messagesRead_ = visitor.visitLong(
            messagesRead_ != 0L, messagesRead_,
            other.messagesRead_ != 0L, other.messagesRead_);
        messagesWritten_ = visitor.visitLong(
            messagesWritten_ != 0L, messagesWritten_,
            other.messagesWritten_ != 0L, other.messagesWritten_);
        MergeFromVisitor mv = MergeFromVisitor.INSTANCE;
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry =
            (ExtensionRegistryLite) arg1;
        boolean done = false;
        while (!done) {
          try {
            // Tags are (field << 3) | wire type: 10 and 18 are fields 1 and 2, length-delimited,
            // and 24 to 48 in steps of 8 are fields 3 to 6, as varints.
            int tag = input.readTag();
            if (tag != 0) {
              switch (tag) {
                case 10: {

                  requestId_ = input.readBytes();
                  break;
                }
                case 18: {

                  payload_ = input.readBytes();
                  break;
                }
                case 24: {

                  // A later record for the same field replaces an earlier one.
                  bytesRead_ = input.readInt64();
                  break;
                }
                case 32: {

                  bytesWritten_ = input.readInt64();
                  break;
                }
                case 40: {

                  messagesRead_ = input.readInt64();
                  break;
                }
                case 48: {

                  messagesWritten_ = input.readInt64();
                  break;
                }
                default: {
                  // Unknown fields are skipped and dropped; an end-group tag ends parsing.
                  if (!input.skipField(tag)) {
                    done = true;
                  }
                  break;
                }
              }
            } else {
              done = true;
            }
          } catch (InvalidProtocolBufferException e) {
            // Parse errors are rethrown unchecked, with this partly filled message attached.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      // MERGE_FROM_STREAM has no return of its own, so after its loop it falls through to here and
      // returns the default instance.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked locking on the volatile field builds the parser at most once across
        // threads.
        if (PARSER == null) {
          synchronized (StreamStats.class) {
            if (PARSER == null) {
              PARSER = new DefaultInstanceBasedParser<StreamStats>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }

  public static final StreamStats DEFAULT_INSTANCE;
  static {
    // Built and frozen when the class loads; builders start from this instance.
    DEFAULT_INSTANCE = new StreamStats();
    DEFAULT_INSTANCE.makeImmutable();
  }

  public static StreamStats getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static volatile Parser<StreamStats> PARSER;

  /**
   * Reaches the lazily created parser through the default instance.
   */
  public static Parser<StreamStats> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  @Override
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    // -1 marks the size as not yet computed; the first result computed is cached.
    if (size != -1) return size;

    size = 0;
    if (!requestId_.isEmpty()) {
      size += CodedOutputStream
        .computeBytesSize(1, requestId_);
    }
    if (!payload_.isEmpty()) {
      size += CodedOutputStream
        .computeBytesSize(2, payload_);
    }
    // For example, bytesRead_ = 300 costs 1 tag byte plus 2 varint bytes, which is 3 bytes; a
    // negative counter takes 10 varint bytes.
    if (bytesRead_ != 0L) {
      size += CodedOutputStream
        .computeInt64Size(3, bytesRead_);
    }
    if (bytesWritten_ != 0L) {
      size += CodedOutputStream
        .computeInt64Size(4, bytesWritten_);
    }
    if (messagesRead_ != 0L) {
      size += CodedOutputStream
        .computeInt64Size(5, messagesRead_);
    }
    if (messagesWritten_ != 0L) {
      size += CodedOutputStream
        .computeInt64Size(6, messagesWritten_);
    }
    memoizedSerializedSize = size;
    return size;
  }

  @Override
  public void writeTo(CodedOutputStream output)
      throws IOException {
    // Writes in field-number order and skips the same unset values as getSerializedSize, so the
    // written length matches the cached size.
    if (!requestId_.isEmpty()) {
      output.writeBytes(1, requestId_);
    }
    if (!payload_.isEmpty()) {
      output.writeBytes(2, payload_);
    }
    if (bytesRead_ != 0L) {
      output.writeInt64(3, bytesRead_);
    }
    if (bytesWritten_ != 0L) {
      output.writeInt64(4, bytesWritten_);
    }
    if (messagesRead_ != 0L) {
      output.writeInt64(5, messagesRead_);
    }
    if (messagesWritten_ != 0L) {
      output.writeInt64(6, messagesWritten_);
    }
  }

}
