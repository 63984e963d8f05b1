/*
 * Protocol buffer lite message holding an optional nested Details record in field 1 and a byte
 * payload in field 2, where Details carries three 64-bit numbers, one 32-bit number and four byte
 * strings. Each class routes the runtime's generic operations through dynamicMethod: creating
 * instances and builders, merging field by field through a visitor, parsing tags from a
 * CodedInputStream, and handing out a lazily built parser. Serialization runs in
 * getSerializedSize, which caches its total, and writeTo, which emits the same fields in ascending
 * field-number order. Each class keeps one immutable default instance, built in a static block,
 * that its builders start from.
 */
package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;

import java.io.IOException;

public final class WrapperMessage extends GeneratedMessageLite<WrapperMessage,
    WrapperMessage.Builder> implements MessageLiteOrBuilder {
  /**
   * data_ starts as ByteString.EMPTY, so a fresh message serializes with field 2 omitted.
   */
  public WrapperMessage() {
    data_ = ByteString.EMPTY;
  }

  /**
   * Nested record whose fields use numbers 1, 2, 3 and 7 through 11; numbers 4 to 6 have no field
   * here, so their tags reach the parser's default branch and are skipped.
   */
  public static final class Details extends GeneratedMessageLite<Details, Details.Builder>
      implements MessageLiteOrBuilder {
    /**
     * All byte fields start as ByteString.EMPTY and all numbers as 0, so a fresh Details
     * serializes to zero bytes.
     */
    public Details() {
      token_ = ByteString.EMPTY;
      signature_ = ByteString.EMPTY;
      hash_ = ByteString.EMPTY;
      extra_ = ByteString.EMPTY;
    }
    public long timestamp_;
    public ByteString token_;
    public ByteString signature_;
    public long expiresAt_;
    public long updatedAt_;
    public ByteString hash_;
    public int version_;
    public ByteString extra_;

    public final Object dynamicMethod(
        MethodToInvoke method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new Details();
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
        // For each field the visitor receives, for this and the other message, whether the value
        // differs from its default and the value itself, and the field is overwritten with
        // whatever the visitor returns; byte strings are tested by reference against
        // ByteString.EMPTY.
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          Details other = (Details) arg1;
          timestamp_ = visitor.visitLong(timestamp_ != 0L,
              timestamp_, other.timestamp_ != 0L, other.timestamp_);
          token_ = visitor.visitByteString(token_ != ByteString.EMPTY,
              token_, other.token_ != ByteString.EMPTY, other.token_);
          signature_ = visitor.visitByteString(signature_ != ByteString.EMPTY,
              signature_, other.signature_ != ByteString.EMPTY, other.signature_);
          expiresAt_ = visitor.visitLong(expiresAt_ != 0L,
              expiresAt_, other.expiresAt_ != 0L, other.expiresAt_);
          updatedAt_ = visitor.visitLong(updatedAt_ != 0L,
              updatedAt_, other.updatedAt_ != 0L, other.updatedAt_);
          hash_ = visitor.visitByteString(hash_ != ByteString.EMPTY,
              hash_, other.hash_ != ByteString.EMPTY, other.hash_);
          version_ = visitor.visitInt(version_ != 0,
              version_, other.version_ != 0, other.version_);
          extra_ = visitor.visitByteString(extra_ != ByteString.EMPTY,
              extra_, other.extra_ != ByteString.EMPTY, other.extra_);
          if (visitor == MergeFromVisitor
              .INSTANCE) {
            
          }
          return this;
        }
        // Reads tags until the stream reports tag 0 at its end; each tag packs the field number
        // shifted left by three with the wire type, so 8 is field 1 as a varint and 18 is field 2
        // as length-delimited bytes.
        case MERGE_FROM_STREAM: {
          CodedInputStream input = (CodedInputStream) arg0;
          ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
          boolean done = false;
          while (!done) {
            try {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  // skipField returns false on an end-group tag, which ends this message's loop
                  // instead of skipping further.
                  if (!input.skipField(tag)) {
                    
                    done = true;
                  }
                  break;
                }
                // A later occurrence of the same scalar field overwrites the earlier one, so the
                // last value in the stream wins.
                case 8: {
                  
                  timestamp_ = input.readInt64();
                  break;
                }
                case 18: {
                  
                  token_ = input.readBytes();
                  break;
                }
                case 26: {
                  
                  signature_ = input.readBytes();
                  break;
                }
                // 56 and 64 are fields 7 and 8 as varints, matching the numbers writeTo uses.
                case 56: {
                  
                  expiresAt_ = input.readInt64();
                  break;
                }
                case 64: {
                  
                  updatedAt_ = input.readInt64();
                  break;
                }
                // 74 and 90 are fields 9 and 11 as length-delimited bytes, and 80 is field 10 as a
                // varint.
                case 74: {
                  
                  hash_ = input.readBytes();
                  break;
                }
                case 80: {
                  
                  version_ = input.readInt32();
                  break;
                }
                case 90: {
                  
                  extra_ = input.readBytes();
                  break;
                }
              }
            } catch (InvalidProtocolBufferException e) {
              // Parsing errors are rethrown unchecked with this partly filled message attached, so
              // callers can see the fields read before the failure.
              throw new RuntimeException(e.setUnfinishedMessage(this));
            } catch (IOException e) {
              // Plain I/O errors are first turned into an InvalidProtocolBufferException carrying
              // the original message text.
              throw new RuntimeException(
                  new InvalidProtocolBufferException(
                      e.getMessage()).setUnfinishedMessage(this));
            } finally {
              
            }
          }
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // The volatile cache is read once without the lock and rechecked under the class lock,
          // so only one parser is installed even when threads race on the first request.
          com.google.protobuf.Parser<Details> PARSER = parserCache;
          if (PARSER == null) {
            synchronized (Details.class) {
              PARSER = parserCache;
              if (PARSER == null) {
              
                PARSER = new DefaultInstanceBasedParser<Details>(
                    DEFAULT_INSTANCE);
                parserCache = PARSER;
              }
            }
          }
          return PARSER;
        }
      }
      // Any operation without a branch here is rejected with UnsupportedOperationException.
      throw new UnsupportedOperationException();
    }

    @Override
    public int getSerializedSize() {
      // memoizedSerializedSize holds -1 until the first computation; later calls return the cached
      // total without re-reading the fields.
      int size = memoizedSerializedSize;
      if (size != -1) {
        return size;
      }

      size = 0;
      // Fields equal to their defaults add nothing; for example timestamp_ = 300 adds 3 bytes, one
      // for tag 8 and two for the varint 300, while timestamp_ = 0 adds none.
      if (timestamp_ != 0L) {
        size += CodedOutputStream.computeInt64Size(1, timestamp_);
      }
      if (!token_.isEmpty()) {
        size += CodedOutputStream.computeBytesSize(2, token_);
      }
      if (!signature_.isEmpty()) {
        size += CodedOutputStream.computeBytesSize(3, signature_);
      }
      if (expiresAt_ != 0L) {
        size += CodedOutputStream.computeInt64Size(7, expiresAt_);
      }
      if (updatedAt_ != 0L) {
        size += CodedOutputStream.computeInt64Size(8, updatedAt_);
      }
      if (!hash_.isEmpty()) {
        size += CodedOutputStream.computeBytesSize(9, hash_);
      }
      if (version_ != 0) {
        size += CodedOutputStream.computeInt32Size(10, version_);
      }
      if (!extra_.isEmpty()) {
        size += CodedOutputStream.computeBytesSize(11, extra_);
      }
      memoizedSerializedSize = size;
      return size;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
      // Writes fields in the same order and under the same default checks as getSerializedSize, so
      // the bytes written match the computed size.
      if (timestamp_ != 0L) {
        output.writeInt64(1, timestamp_);
      }
      if (!token_.isEmpty()) {
        output.writeBytes(2, token_);
      }
      if (!signature_.isEmpty()) {
        output.writeBytes(3, signature_);
      }
      if (expiresAt_ != 0L) {
        output.writeInt64(7, expiresAt_);
      }
      if (updatedAt_ != 0L) {
        output.writeInt64(8, updatedAt_);
      }
      if (!hash_.isEmpty()) {
        output.writeBytes(9, hash_);
      }
      if (version_ != 0) {
        output.writeInt32(10, version_);
      }
      if (!extra_.isEmpty()) {
        output.writeBytes(11, extra_);
      }
    }


    /**
     * Shared empty instance made immutable once at class load; builders start from it and
     * GET_DEFAULT_INSTANCE returns it.
     */
    public static final Details DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new Details();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static Details getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Stays null until the first GET_PARSER request fills it; later requests reuse that parser.
     */
    public static volatile com.google.protobuf.Parser<Details> parserCache;

    /**
     * getParserForType routes to the GET_PARSER branch of dynamicMethod, so this shares the cached
     * parser.
     */
    public static com.google.protobuf.Parser<Details> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }

    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          Details, Builder> implements
        MessageLiteOrBuilder {
      public Builder() {
        super(DEFAULT_INSTANCE);
      }
    }

    /**
     * @return The default instance of the Details class.
     */
    public static Details getDefault() {
      return DEFAULT_INSTANCE;
    }
  }

  /**
   * Null means field 1 is unset; readers use getInfo, which substitutes the default Details.
   */
  public Details info_;
  /**
   * @return The info, or the default instance if unset.
   */
  public Details getInfo() {
    // Never returns null, so callers can read nested fields without a null check.
    return info_ == null ? Details.getDefault() : info_;
  }

  public ByteString data_;

  public final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new WrapperMessage();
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
        WrapperMessage other = (WrapperMessage) arg1;
        // visitMessage receives both nested messages as they are, nulls included, and its result
        // replaces info_.
        info_ = visitor.visitMessage(info_, other.info_);
        data_ = visitor.visitByteString(data_ != ByteString.EMPTY,
            data_, other.data_ != ByteString.EMPTY, other.data_);
        if (visitor == MergeFromVisitor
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
              // Tag 10 is field 1 as length-delimited bytes. When info_ already holds a value, the
              // newly read Details is merged onto a builder of the old one, so two occurrences of
              // field 1 combine field by field instead of the second replacing the first; on the
              // first occurrence subBuilder stays null and the read value is kept as is.
              case 10: {
                Details.Builder subBuilder = null;
                if (info_ != null) {
                  subBuilder = info_.toBuilder();
                }
                info_ = input.readMessage(Details.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(info_);
                  info_ = subBuilder.buildPartial();
                }

                break;
              }
              // Tag 18 is field 2; a repeated occurrence replaces data_ rather than appending to
              // it.
              case 18: {
                
                data_ = input.readBytes();
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          } finally {
            
          }
        }
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<WrapperMessage> PARSER = parserCache;
        if (PARSER == null) {
          synchronized (WrapperMessage.class) {
            PARSER = parserCache;
            if (PARSER == null) {
            
              PARSER = new DefaultInstanceBasedParser<WrapperMessage>(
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
    int size = memoizedSerializedSize;
    if (size != -1) {
      return size;
    }

    size = 0;
    // Presence of field 1 depends on info_ being non-null, not on its content: an info_ equal to
    // the default Details still adds 2 bytes, one for the tag and one for a zero length.
    if (info_ != null) {
      size += CodedOutputStream.computeMessageSize(1, getInfo());
    }
    if (!data_.isEmpty()) {
      size += CodedOutputStream.computeBytesSize(2, data_);
    }
    memoizedSerializedSize = size;
    return size;
  }

  @Override
  public void writeTo(CodedOutputStream output) throws IOException {
    // Same presence rules and order as getSerializedSize, so the output length agrees with the
    // cached size.
    if (info_ != null) {
      output.writeMessage(1, getInfo());
    }
    if (!data_.isEmpty()) {
      output.writeBytes(2, data_);
    }
  }


  /**
   * Each Builder's constructor passes this instance to its superclass, so it has to be built
   * before any Builder is created.
   */
  public static final WrapperMessage DEFAULT_INSTANCE;
  static {
    DEFAULT_INSTANCE = new WrapperMessage();
    DEFAULT_INSTANCE.makeImmutable();
  }

  public static WrapperMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static volatile com.google.protobuf.Parser<WrapperMessage> parserCache;

  public static com.google.protobuf.Parser<WrapperMessage> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        WrapperMessage, Builder> implements
      MessageLiteOrBuilder {
    /**
     * Starts from the shared default instance rather than an empty new message.
     */
    public Builder() {
      super(DEFAULT_INSTANCE);
    }
  }

  /**
   * @return The default instance of the WrapperMessage class.
   */
  public static WrapperMessage getDefault() {
    return DEFAULT_INSTANCE;
  }
}
