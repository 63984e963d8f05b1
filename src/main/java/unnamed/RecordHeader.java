/*
 * Protobuf-lite message with a payload byte string (field 1), a nested ContractInfo message (field
 * 2) and two int64 times (fields 3 and 4). The bytes and longs are omitted when empty or zero. The
 * nested message counts as present whenever its reference is non-null, and getNested hides a null
 * by returning ContractInfo's default instance. Sizing and writing apply identical tests.
 * dynamicMethod handles creation, merging, parsing and freezing for the lite runtime, with one
 * frozen default instance shared by the builder and the parser.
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

public final class RecordHeader extends GeneratedMessageLite<RecordHeader, RecordHeader.Builder> implements MessageLiteOrBuilder {

  public ByteString payload;

  /**
   * Null means absent. Read it through getNested when a non-null value is needed.
   */
  public ContractInfo nested;

  public long startTime;

  public long endTime;

  public static RecordHeader getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static RecordHeader getInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Built and frozen once in the static block, and shared by both getters, every Builder and the
   * parser.
   */
  public static final RecordHeader DEFAULT_INSTANCE;
  static {
    RecordHeader defaultInstance = new RecordHeader();
    DEFAULT_INSTANCE = defaultInstance;
    DEFAULT_INSTANCE.makeImmutable();
  }

  @Override
  public int getSerializedSize() {
    // -1 until the first call; after that the cached value is returned, so fields must not change
    // once the message has been sized or written.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (!payload.isEmpty()) {
      size += CodedOutputStream
        .computeBytesSize(1, payload);
    }
    // Presence depends on the reference, not the content. A non-null nested that equals the
    // default still costs 2 bytes: tag byte 18 plus length byte 0.
    if (nested != null) {
      size += CodedOutputStream
        .computeMessageSize(2, getNested());
    }
    if (startTime != 0L) {
      size += CodedOutputStream
        .computeInt64Size(3, startTime);
    }
    if (endTime != 0L) {
      size += CodedOutputStream
        .computeInt64Size(4, endTime);
    }
    memoizedSerializedSize = size;
    return size;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    if (!payload.isEmpty()) {
      output.writeBytes(1, payload);
    }
    // Uses the same null test as getSerializedSize, so the bytes written match the computed size.
    if (nested != null) {
      output.writeMessage(2, getNested());
    }
    if (startTime != 0L) {
      output.writeInt64(3, startTime);
    }
    if (endTime != 0L) {
      output.writeInt64(4, endTime);
    }
  }

  @Override
  public final Object dynamicMethod(
    MethodToInvoke method,
    Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new RecordHeader();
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
        RecordHeader other = (RecordHeader) arg1;
        payload = visitor.visitByteString(
            payload != ByteString.EMPTY,
            payload, other.payload != ByteString.EMPTY,
            other.payload);
        // The visitor combines nested messages. For a merge where both are set, they are merged
        // field by field instead of other's replacing this one.
        nested = (ContractInfo) visitor.visitMessage(nested, other.nested);
        startTime = visitor.visitLong(
            startTime != 0L, startTime,
            other.startTime != 0L, other.startTime);
        endTime = visitor.visitLong(
            endTime != 0L, endTime,
            other.endTime != 0L, other.endTime);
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
            int tag = input.readTag();
            // 10 is field 1 (length-delimited), 18 is the nested message (2<<3|2), and 24 and 32
            // are the varint times (fields 3 and 4).
            switch (tag) {
              case 0:
                done = true;
                break;
              case 10: {
                payload = input.readBytes();
                break;
              }
              case 18: {
                ContractInfo.ContractInfoBuilder subBuilder = null;
                // A second field-2 record does not replace the first. The earlier value becomes a
                // builder, the newly read message is merged into it, and the partial build becomes
                // the field.
                if (nested != null) {
                  subBuilder = nested.toBuilder();
                }
                nested = input.readMessage(ContractInfo.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(nested);
                  nested = (ContractInfo) subBuilder.buildPartial();
                }

                break;
              }
              case 24: {
                startTime = input.readInt64();
                break;
              }
              case 32: {
                endTime = input.readInt64();
                break;
              }
              default: {
                // Unknown fields are skipped. An end-group tag makes skipField return false, which
                // ends the loop.
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // Parse failures leave as unchecked exceptions holding this partly filled message. A
            // bare IOException is wrapped first.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(new InvalidProtocolBufferException(
                e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      // The stream-merge case ends without a return, so control falls through to here and yields
      // the default instance.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked lazy creation of the shared parser; the volatile field makes the unlocked
        // read see a complete object.
        if (PARSER == null) {            synchronized (RecordHeader.class) {
              if (PARSER == null) {
                PARSER =
                    new DefaultInstanceBasedParser<RecordHeader>(
                        DEFAULT_INSTANCE);
              }
            }
          }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }
  public static volatile Parser<RecordHeader> PARSER;

  public static final class Builder extends
      GeneratedMessageLite.Builder<
        RecordHeader, Builder> implements
      MessageLiteOrBuilder {
    public Builder() {
      super(RecordHeader.getDefaultInstance());
    }

  }

  /**
   * Only the payload needs a start value. nested stays null (absent) and both times stay zero.
   */
  public RecordHeader() {
    payload = ByteString.EMPTY;
  }

  /**
   * Never returns null, so callers can read fields of an absent nested message and get default
   * values.
   */
  public ContractInfo getNested() {
    return nested == null ? ContractInfo.getDefaultInstance() : nested;
  }
}
