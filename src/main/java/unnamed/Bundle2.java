/*
 * Protobuf-lite message with nine fields numbered 1 to 9. Fields 1-4 and 8 are byte strings (name,
 * description, tag, value, extra), fields 5 and 9 are int64 (timestamp, duration), and fields 6
 * and 7 are repeated BundleItem and BundleEntry messages. Empty byte strings and zero longs count
 * as absent and are omitted, while each list element is written as its own record.
 * getSerializedSize and writeTo walk the fields in the same order with the same tests, so the size
 * matches the output. dynamicMethod serves the lite runtime for creation, merging, parsing and
 * freezing, with one frozen default instance shared by the builder and the parser.
 */
package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class Bundle2 extends GeneratedMessageLite<Bundle2, Bundle2.Builder> implements MessageLiteOrBuilder {

  /**
   * Read and written only in VISIT, where a merge ORs in the other message's bits.
   */
  public int bitField;
  @Override
  public int getSerializedSize() {
    // -1 means the size is not yet computed. Once set, the total is reused, so all fields must be
    // settled before the first size or write.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (!name.isEmpty()) {
      size += CodedOutputStream
        .computeBytesSize(1, name);
    }
    if (!description.isEmpty()) {
      size += CodedOutputStream
        .computeBytesSize(2, description);
    }
    if (!tag.isEmpty()) {
      size += CodedOutputStream
        .computeBytesSize(3, tag);
    }
    if (!value.isEmpty()) {
      size += CodedOutputStream
        .computeBytesSize(4, value);
    }
    if (timestamp != 0L) {
      size += CodedOutputStream
        .computeInt64Size(5, timestamp);
    }
    // Each element adds its own tag, length prefix and body. An empty list adds nothing.
    for (int i = 0; i < items.size(); i++) {
      size += CodedOutputStream.computeMessageSize(6, items.get(i));
    }
    for (int i = 0; i < entries.size(); i++) {
      size += CodedOutputStream.computeMessageSize(7, entries.get(i));
    }
    if (!extra.isEmpty()) {
      size += CodedOutputStream
        .computeBytesSize(8, extra);
    }
    if (duration != 0L) {
      size += CodedOutputStream
        .computeInt64Size(9, duration);
    }
    memoizedSerializedSize = size;
    return size;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    if (!name.isEmpty()) {
      output.writeBytes(1, name);
    }
    if (!description.isEmpty()) {
      output.writeBytes(2, description);
    }
    if (!tag.isEmpty()) {
      output.writeBytes(3, tag);
    }
    if (!value.isEmpty()) {
      output.writeBytes(4, value);
    }
    if (timestamp != 0L) {
      output.writeInt64(5, timestamp);
    }
    // Elements are written in list order, which is the same order parsing appended them.
    for (int i = 0; i < items.size(); i++) {
      output.writeMessage(6, items.get(i));
    }
    for (int i = 0; i < entries.size(); i++) {
      output.writeMessage(7, entries.get(i));
    }
    if (!extra.isEmpty()) {
      output.writeBytes(8, extra);
    }
    if (duration != 0L) {
      output.writeInt64(9, duration);
    }
  }

  /**
   * This and the other ByteString fields start as ByteString.EMPTY. The presence tests compare
   * against that value.
   */
  public ByteString name;

  public ByteString description;

  public ByteString tag;

  public ByteString value;

  public long timestamp;

  /**
   * Starts as the shared empty list, which is not modifiable. Parsing copies it before the first
   * add.
   */
  public Internal.ProtobufList<BundleItem> items;

  public Internal.ProtobufList<BundleEntry> entries;

  public ByteString extra;

  public long duration;

  public static Bundle2 getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static Bundle2 getInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Frozen in the static block, which also makes its two lists immutable through MAKE_IMMUTABLE.
   */
  public static final Bundle2 DEFAULT_INSTANCE;
  static {
    Bundle2 defaultInstance = new Bundle2();
    DEFAULT_INSTANCE = defaultInstance;
    DEFAULT_INSTANCE.makeImmutable();
  }

  @Override
  public final Object dynamicMethod(
    MethodToInvoke method,
    Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new Bundle2();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // After this, a frozen message's lists can no longer be changed in place. Any later stream
        // merge into this instance must copy them first.
        items.makeImmutable();
        entries.makeImmutable();
        return null;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        Bundle2 other = (Bundle2) arg1;
        // Presence of each bytes field is judged by reference against ByteString.EMPTY, and
        // presence of each long by non-zero. The visitor chooses between the two values using
        // those flags.
        name = visitor.visitByteString(
            name != ByteString.EMPTY,
            name, other.name != ByteString.EMPTY,
            other.name);
        description = visitor.visitByteString(
            description != ByteString.EMPTY,
            description, other.description != ByteString.EMPTY,
            other.description);
        tag = visitor.visitByteString(
            tag != ByteString.EMPTY,
            tag, other.tag != ByteString.EMPTY,
            other.tag);
        value = visitor.visitByteString(
            value != ByteString.EMPTY,
            value, other.value != ByteString.EMPTY,
            other.value);
        timestamp = visitor.visitLong(
            timestamp != 0L, timestamp,
            other.timestamp != 0L, other.timestamp);
        // Lists are not chosen by presence; the visitor combines them. For a merge, other's
        // elements are added after this message's elements.
        items= visitor.visitList(items,
            other.items);
        entries = visitor.visitList(entries,
            other.entries);
        extra = visitor.visitByteString(
            extra != ByteString.EMPTY,
            extra, other.extra != ByteString.EMPTY,
            other.extra);
        duration = visitor.visitLong(
            duration != 0L, duration,
            other.duration != 0L, other.duration);
        if (visitor == GeneratedMessageLite
            .MergeFromVisitor
            .INSTANCE) {
           bitField |= other.bitField;
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
        boolean done = false;
        while (!done) {
          try {
            // 10, 18, 26, 34 and 66 are length-delimited fields 1-4 and 8, and 40 and 72 are
            // varint fields 5 and 9. 50 and 58 are the repeated messages 6 and 7, each computed as
            // (field << 3) | wireType, for example (6<<3)|2 = 50.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              case 10: {
                name = input.readBytes();
                break;
              }
              case 18: {
                description = input.readBytes();
                break;
              }
              case 26: {
                // The prefix this. is needed because the local int tag hides the field of the same
                // name.
                this.tag = input.readBytes();
                break;
              }
              case 34: {
                value = input.readBytes();
                break;
              }
              case 40: {
                timestamp = input.readInt64();
                break;
              }
              case 50: {
                // Example: a freshly constructed message holds the shared empty list, so
                // isModifiable is false. A mutable copy is made, and this record and each later
                // field-6 record are appended to it.
                if (!items.isModifiable()) {
                  items = GeneratedMessageLite.mutableCopy(items);
                }
                items.add(
                 input.readMessage(BundleItem.parser(), extensionRegistry));
                break;
              }
              case 58: {
                // Same copy-before-add rule as the items list, applied to field 7.
                if (!entries.isModifiable()) {
                  entries = GeneratedMessageLite.mutableCopy(entries);
                }
                entries.add(
                 input.readMessage(BundleEntry.parser(), extensionRegistry));
                break;
              }
              case 66: {
                extra = input.readBytes();
                break;
              }
              case 72: {
                duration = input.readInt64();
                break;
              }
              default: {
                // Unknown fields are skipped, and an end-group tag, for which skipField returns
                // false, stops the loop.
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // Errors become unchecked exceptions carrying this partly parsed message. A bare
            // IOException is wrapped as InvalidProtocolBufferException first.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(new InvalidProtocolBufferException(
                e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      // The stream-merge case has no return, so it falls through to here and returns the default
      // instance.
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        // Double-checked creation. PARSER is volatile so unlocked readers see the finished object.
        if (PARSER == null) {            synchronized (Bundle2.class) {
              if (PARSER == null) {
                PARSER =
                    new DefaultInstanceBasedParser<Bundle2>(
                        DEFAULT_INSTANCE);
              }
            }
          }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }
  public static volatile Parser<Bundle2> PARSER;

  public static final class Builder extends
      GeneratedMessageLite.Builder<
        Bundle2, Builder> implements
      MessageLiteOrBuilder {
    public Builder() {
      super(Bundle2.getDefaultInstance());
    }

  }

  /**
   * The longs keep their zero default, which the presence tests treat as absent.
   */
  public Bundle2() {
    name = ByteString.EMPTY;
    description = ByteString.EMPTY;
    tag = ByteString.EMPTY;
    value = ByteString.EMPTY;
    items = GeneratedMessageLite.emptyProtobufList();
    entries = GeneratedMessageLite.emptyProtobufList();
    extra = ByteString.EMPTY;
  }
}
