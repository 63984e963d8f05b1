/*
 * Protobuf-lite message with a bytes field (number 1) and an int64-to-int64 map field (number 2).
 * dynamicMethod answers the runtime's requests for new instances, builders, merging, freezing,
 * stream parsing and a lazily built parser. getSerializedSize and writeTo emit the data field only
 * when it is not empty, plus one length-delimited entry for each map pair. The shared default
 * instance is frozen when the class loads, and the builder starts from it.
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
import java.util.Map;

public final class MapMessage extends
    GeneratedMessageLite<MapMessage,
    MapMessage.MapMessageBuilder> implements MessageLiteOrBuilder {
  public MapMessage() {
    data_ = ByteString.EMPTY;
  }
  /**
   * Presence bits; a merge visit ORs in the other message's bits, and nothing else in this class
   * sets or reads them.
   */
  public int bitField0;
  /**
   * An empty value means unset, so it is neither written nor counted in the size.
   */
  public ByteString data_;

  public static final class MapMessageBuilder extends
      GeneratedMessageLite.Builder<
        MapMessage, MapMessageBuilder> implements
      MessageLiteOrBuilder {
    public MapMessageBuilder() {
      super(MapMessage.getDefaultInstance());
    }

  }
  @Override
  public final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new MapMessage();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      // Freezes the map so a shared instance such as DEFAULT_INSTANCE cannot change; later parsing
      // copies the map first.
      case MAKE_IMMUTABLE: {
        valueMap.makeImmutable();
        return null;
      }
      case NEW_BUILDER: {
        return new MapMessageBuilder();
      }
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        MapMessage other = (MapMessage) arg1;
        // A bytes field counts as present when it is not the empty value, so a merge keeps this
        // message's data when the other's is empty.
        data_ = visitor.visitByteString(
            data_ != ByteString.EMPTY,
            data_, other.data_ != ByteString.EMPTY,
            other.data_);
        valueMap = visitor.visitMap(
            valueMap, other.getValueMap());
        // Presence bits are combined only for a merge, not for any other visitor.
        if (visitor == MergeFromVisitor
            .INSTANCE) {
          bitField0 |= other.bitField0;
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry =
            (ExtensionRegistryLite) arg1;
        boolean done = false;
        while (!done) {
          try {
            // A tag packs the field number and wire type as (field << 3) | type, so 10 is field 1
            // and 18 is field 2, both length-delimited; 0 means the input is exhausted.
            int tag = input.readTag();
            if (tag != 0) {
              switch (tag) {
                case 10: {

                  data_ = input.readBytes();
                  break;
                }
                case 18: {
                  // Field 2: one map entry, parsed straight into the map
                  if (!valueMap.isMutable()) {
                    // The map may be a frozen one, such as the shared empty field, so it is copied
                    // before an entry is added.
                    valueMap = valueMap.mutableCopy();
                  }
                  MapEntryHolder.defaultEntry.parseInto(valueMap, input, extensionRegistry);
                  break;
                }
                default: {
                  // Unknown fields are skipped and dropped; skipField returns false on an
                  // end-group tag, which ends parsing.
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
          synchronized (MapMessage.class) {
            if (PARSER == null) {
              PARSER = new DefaultInstanceBasedParser<MapMessage>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }

  public static final MapMessage DEFAULT_INSTANCE;
  static {
    // Built and frozen when the class loads; builders start from this instance.
    DEFAULT_INSTANCE = new MapMessage();
    DEFAULT_INSTANCE.makeImmutable();
  }

  public static MapMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static volatile Parser<MapMessage> PARSER;

  public static MapMessage defaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Describes one map entry with an int64 key and an int64 value, both defaulting to 0; parsing,
   * sizing and writing all use it.
   */
  public static final class MapEntryHolder {
    public static final com.google.protobuf.MapEntryLite<
            Long, Long> defaultEntry =
                com.google.protobuf.MapEntryLite
                .newDefaultInstance(
                    com.google.protobuf.WireFormat.FieldType.INT64,
                    0L,
                    com.google.protobuf.WireFormat.FieldType.INT64,
                    0L);
  }
  public com.google.protobuf.MapFieldLite<
      Long, Long> valueMap =
          com.google.protobuf.MapFieldLite.emptyMapField();
  public final com.google.protobuf.MapFieldLite<Long, Long> getValueMap() {
    return valueMap;
  }

  @Override
  public int getSerializedSize() {
    // -1 marks the size as not yet computed; the first result computed is cached.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (!data_.isEmpty()) {
      size += CodedOutputStream
        .computeBytesSize(1, data_);
    }
    for (Map.Entry<Long, Long> entry
         : getValueMap().entrySet()) {
      // Each pair is one field-2 entry. For example, key 1 with value 2 costs a tag byte, a length
      // byte and a 4-byte body, which is 6 bytes in all.
      size += MapEntryHolder.defaultEntry.computeMessageSize(2, 
          entry.getKey(), entry.getValue());
    }
    memoizedSerializedSize = size;
    return size;
  }

  @Override
  public void writeTo(CodedOutputStream output)
      throws IOException {
    if (!data_.isEmpty()) {
      // Same order as the size computation: data first, then the map entries in the map's
      // iteration order.
      output.writeBytes(1,data_);
    }
    for (Map.Entry<Long, Long> entry
         : getValueMap().entrySet()) {
      MapEntryHolder.defaultEntry.serializeTo(output, 
          2, entry.getKey(), entry.getValue());
    }
  }
}
