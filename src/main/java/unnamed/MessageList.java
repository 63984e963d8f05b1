/*
 * Protobuf-lite message holding a repeated embedded-message field (number 1) of MessageItem
 * values. dynamicMethod answers the runtime's requests for instances, builders, merge visits,
 * freezing and stream parsing, and parsing appends one item for each field-1 record. Sizing and
 * writing walk the list in order and emit each item as a length-delimited field. The shared
 * default instance is frozen when the class loads, and the builder starts from it.
 */
package unnamed;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class MessageList extends
    GeneratedMessageLite<MessageList,
    MessageList.MessageListBuilder> implements MessageLiteOrBuilder {
  public MessageList() { }
  /**
   * Starts as the shared empty list, which cannot be modified; parsing copies it before adding
   * items.
   */
  public Internal.ProtobufList<MessageItem> items_ =
      emptyProtobufList();

  public static final class MessageListBuilder extends
      GeneratedMessageLite.Builder<
        MessageList, MessageListBuilder> implements
      MessageLiteOrBuilder {
    public MessageListBuilder() {
      super(MessageList.getDefaultInstance());
    }
  }
  @Override
  public final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new MessageList();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      case MAKE_IMMUTABLE: {
        // Freezes the list so the instance can be shared without being changed.
        items_.makeImmutable();
        return null;
      }
      case NEW_BUILDER: {
        return new MessageListBuilder();
      }
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        MessageList other = (MessageList) arg1;
        // For a merge, the visitor places the other message's items after this message's own
        // items.
        items_ = visitor.visitList(items_, other.items_);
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
            // Tag 10 is (1 << 3) | 2, meaning field 1, length-delimited; tag 0 means the input is
            // exhausted.
            int tag = input.readTag();
            if (tag != 0) {
              switch (tag) {
                case 10: {
                  // Field 1: a repeated embedded message
                  if (!items_.isModifiable()) {
                    items_ =
                        GeneratedMessageLite.mutableCopy(items_);
                  }
                  // Each record holds one item, so a list of three items arrives as three separate
                  // tag-10 records.
                  items_.add(
                      input.readMessage(MessageItem.parser(), extensionRegistry));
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
          synchronized (MessageList.class) {
            if (PARSER == null) {
              PARSER = new DefaultInstanceBasedParser<MessageList>(DEFAULT_INSTANCE);
            }
          }
        }
        return PARSER;
      }
    }
    throw new UnsupportedOperationException();
  }

  public static final MessageList DEFAULT_INSTANCE;
  static {
    // Built and frozen when the class loads; builders start from this instance.
    DEFAULT_INSTANCE = new MessageList();
    DEFAULT_INSTANCE.makeImmutable();
  }

  public static MessageList getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static volatile Parser<MessageList> PARSER;

  public static MessageList defaultInstance() {
    return DEFAULT_INSTANCE;
  }

  @Override
  public int getSerializedSize() {
    int size = memoizedSerializedSize;
    // -1 marks the size as not yet computed; the first result computed is cached.
    if (size != -1) return size;

    size = 0;
    for (int i = 0; i < items_.size(); i++) {
      // Each item costs a tag byte, a varint length prefix and its own serialized size.
      size += CodedOutputStream.computeMessageSize(1, items_.get(i));
    }
    memoizedSerializedSize = size;
    return size;
  }

  @Override
  public void writeTo(CodedOutputStream output)
      throws IOException {
    for (int i = 0; i < items_.size(); i++) {
      output.writeMessage(1, items_.get(i));
    }
  }
}
