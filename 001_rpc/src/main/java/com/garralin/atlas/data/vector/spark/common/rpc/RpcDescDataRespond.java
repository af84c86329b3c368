/*
 * Holds a response message made of an ordered list of RpcFieldInfo entries (field 1) and a
 * string-to-string map (field 2), and converts it to and from the protobuf wire format. Bytes
 * enter through PARSER, which runs the private stream constructor; values enter through Builder,
 * which fills its own list and map and hands them to a new message in buildPartial. Once built, a
 * message's fields do not change, so its serialized size and hash code are cached on first use.
 * Builder keeps its list either as a plain java.util.List or, once a nested builder is requested,
 * inside a RepeatedFieldBuilderV3. From then on, every list method goes through that object
 * instead.
 */
package com.garralin.atlas.data.vector.spark.common.rpc;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MapField;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.util.List;

/**
 * Immutable message type; it is read through the RpcDescDataRespondOrBuilder accessors and created
 * only through Builder or PARSER.
 */
public final class RpcDescDataRespond extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:rpc.RpcDescDataRespond)
    RpcDescDataRespondOrBuilder {
  private static final long serialVersionUID = 0L;
  // Use RpcDescDataRespond.newBuilder() to construct.
  private RpcDescDataRespond(
      GeneratedMessageV3.Builder<?> builder) {
    // The base class copies the builder's unknown fields; fieldInfo_ and dataDesc_ are assigned
    // afterwards by Builder.buildPartial, which calls this constructor.
    super(builder);
  }
  private RpcDescDataRespond() {
    // Starts field 1 as a shared empty list so list accessors never see null; dataDesc_ stays
    // null, and internalGetDataDesc turns that null into an empty map.
    fieldInfo_ = java.util.Collections.emptyList();
  }

  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    // Lets the protobuf runtime create a blank instance reflectively; the result has the same
    // empty state as DEFAULT_INSTANCE.
    return new RpcDescDataRespond();
  }

  @Override
  public final UnknownFieldSet
  getUnknownFields() {
    return this.unknownFields;
  }
  private RpcDescDataRespond(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    // Runs the default constructor first, so a message whose input holds no field-1 entries keeps
    // the shared empty list rather than null.
    this();
    if (extensionRegistry == null) {
      throw new NullPointerException();
    }
    // Bit 0x1 records that fieldInfo_ has been replaced by a private ArrayList, and bit 0x2
    // records that dataDesc_ has been created; each is set once, on the first entry of its field.
    int mutable_bitField0_ = 0;
    UnknownFieldSet.Builder unknownFields =
        UnknownFieldSet.newBuilder();
    try {
      boolean done = false;
      while (!done) {
        // A tag packs the field number and wire type as (number << 3) | type; readTag returns 0 at
        // the end of the input, which ends the loop.
        int tag = input.readTag();
        switch (tag) {
          case 0:
            done = true;
            break;
          // Tag 10 is field 1 with wire type 2 (length-delimited): 1 << 3 = 8, plus 2 gives 10.
          // Each occurrence appends one nested RpcFieldInfo, so the list keeps wire order.
          case 10: {
            if (!((mutable_bitField0_ & 0x00000001) != 0)) {
              fieldInfo_ = new java.util.ArrayList<com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfo>();
              mutable_bitField0_ |= 0x00000001;
            }
            fieldInfo_.add(
                input.readMessage(com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfo.parser(), extensionRegistry));
            break;
          }
          // Tag 18 is field 2, length-delimited: 2 << 3 = 16, plus 2 gives 18. On the wire, each
          // map entry arrives as its own small message.
          case 18: {
            if (!((mutable_bitField0_ & 0x00000002) != 0)) {
              dataDesc_ = com.google.protobuf.MapField.newMapField(
                      DataDescDefaultEntryHolder.defaultEntry);
              mutable_bitField0_ |= 0x00000002;
            }
            // Each entry is decoded as a key/value pair and put into the map. If a key repeats in
            // the input, the later value replaces the earlier one.
            com.google.protobuf.MapEntry<java.lang.String, java.lang.String>
                dataDesc__ = input.readMessage(
                DataDescDefaultEntryHolder.defaultEntry.getParserForType(), extensionRegistry);
            dataDesc_.getMutableMap().put(
                dataDesc__.getKey(), dataDesc__.getValue());
            break;
          }
          default: {
            // Fields this type does not declare are kept in unknownFields, so writeTo emits them
            // again; a false return, which marks an end-group tag, stops parsing.
            if (!parseUnknownField(
                input, unknownFields, extensionRegistry, tag)) {
              done = true;
            }
            break;
          }
        }
      }
    } catch (InvalidProtocolBufferException e) {
      // Attaches the partly filled message to the exception, so Builder.mergeFrom can still merge
      // whatever was read before the failure.
      throw e.setUnfinishedMessage(this);
    } catch (com.google.protobuf.UninitializedMessageException e) {
      // A nested message that fails its initialization check is reported as a protocol error,
      // again carrying the partial message.
      throw e.asInvalidProtocolBufferException().setUnfinishedMessage(this);
    } catch (IOException e) {
      throw new InvalidProtocolBufferException(
          e).setUnfinishedMessage(this);
    } finally {
      // Runs on success and on failure alike, so even a partial message exposes its list
      // read-only; only a list created here needs wrapping, because the empty list from this()
      // already cannot be changed.
      if (((mutable_bitField0_ & 0x00000001) != 0)) {
        fieldInfo_ = java.util.Collections.unmodifiableList(fieldInfo_);
      }
      this.unknownFields = unknownFields.build();
      makeExtensionsImmutable();
    }
  }
  /**
   * Returns the schema descriptor held by SparkVectorRpcProto; reflection, hashCode and
   * Builder.getDescriptor all use it.
   */
  public static final com.google.protobuf.Descriptors.Descriptor
  getDescriptor() {
    return SparkVectorRpcProto.internal_static_rpc_RpcDescDataRespond_descriptor;
  }

  /**
   * The runtime calls this for reflective map access; field 2 is the only map field, so any other
   * number is treated as a misuse and throws.
   */
  @SuppressWarnings({"rawtypes"})
  @Override
  protected MapField internalGetMapField(
      int number) {
    switch (number) {
      case 2:
        return internalGetDataDesc();
      default:
        throw new RuntimeException(
            "Invalid map field number: " + number);
    }
  }
  @Override
  protected FieldAccessorTable
  internalGetFieldAccessorTable() {
    // Binds the descriptor's reflective accessors to this class and its Builder the first time
    // they are needed, then reuses them.
    return SparkVectorRpcProto.internal_static_rpc_RpcDescDataRespond_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond.class, com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond.Builder.class);
  }

  public static final int FIELD_INFO_FIELD_NUMBER = 1;
  /**
   * Never null in a constructed message. It is either the shared empty list or a list that cannot
   * be changed through this message.
   */
  private List<com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfo> fieldInfo_;
  /**
   * <code>repeated .rpc.RpcFieldInfo fieldInfo = 1;</code>
   */
  @Override
  public List<com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfo> getFieldInfoList() {
    // Returns the stored list itself, with no copy; callers get the same read-only list that
    // writeTo, equals and hashCode use.
    return fieldInfo_;
  }
  /**
   * <code>repeated .rpc.RpcFieldInfo fieldInfo = 1;</code>
   */
  @Override
  public List<? extends com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfoOrBuilder>
      getFieldInfoOrBuilderList() {
    return fieldInfo_;
  }
  /**
   * <code>repeated .rpc.RpcFieldInfo fieldInfo = 1;</code>
   */
  @Override
  public int getFieldInfoCount() {
    return fieldInfo_.size();
  }
  /**
   * <code>repeated .rpc.RpcFieldInfo fieldInfo = 1;</code>
   */
  @Override
  public com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfo getFieldInfo(int index) {
    // An index outside 0..getFieldInfoCount()-1 makes the list throw IndexOutOfBoundsException.
    return fieldInfo_.get(index);
  }
  /**
   * <code>repeated .rpc.RpcFieldInfo fieldInfo = 1;</code>
   */
  @Override
  public com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfoOrBuilder getFieldInfoOrBuilder(
      int index) {
    return fieldInfo_.get(index);
  }

  public static final int DATA_DESC_FIELD_NUMBER = 2;
  /**
   * Nested holder class, so the entry prototype is created only when the map field is first used.
   * The prototype fixes both key and value as STRING and supplies the parser and builder for
   * single entries.
   */
  private static final class DataDescDefaultEntryHolder {
    static final com.google.protobuf.MapEntry<
        java.lang.String, java.lang.String> defaultEntry =
            com.google.protobuf.MapEntry
            .<java.lang.String, java.lang.String>newDefaultInstance(
                SparkVectorRpcProto.internal_static_rpc_RpcDescDataRespond_DataDescEntry_descriptor,
                com.google.protobuf.WireFormat.FieldType.STRING,
                "",
                com.google.protobuf.WireFormat.FieldType.STRING,
                "");
  }
  @SuppressWarnings("serial")
  private com.google.protobuf.MapField<
      java.lang.String, java.lang.String> dataDesc_;
  /**
   * A message that never received a map entry has dataDesc_ == null; this returns an empty
   * MapField instead, so every caller can treat the map as present.
   */
  private com.google.protobuf.MapField<java.lang.String, java.lang.String>
  internalGetDataDesc() {
    if (dataDesc_ == null) {
      return com.google.protobuf.MapField.emptyMapField(
          DataDescDefaultEntryHolder.defaultEntry);
    }
    return dataDesc_;
  }

  /**
   * Counts distinct keys; duplicate keys in the input have already been collapsed during parsing.
   */
  public int getDataDescCount() {
    return internalGetDataDesc().getMap().size();
  }
  /**
   * <pre>
   * 数据分布描述 
   * </pre>
   *
   * <code>map&lt;string, string&gt; dataDesc = 2;</code>
   */

  @Override
  public boolean containsDataDesc(
      java.lang.String key) {
    // Null keys are rejected with NullPointerException("map key") rather than answered with false.
    if (key == null) { throw new NullPointerException("map key"); }
    return internalGetDataDesc().getMap().containsKey(key);
  }
  /**
   * Use {@link #getDataDescMap()} instead.
   */
  @Override
  @Deprecated
  public java.util.Map<java.lang.String, java.lang.String> getDataDesc() {
    return getDataDescMap();
  }
  /**
   * <pre>
   * 数据分布描述 
   * </pre>
   *
   * <code>map&lt;string, string&gt; dataDesc = 2;</code>
   */
  @Override

  public java.util.Map<java.lang.String, java.lang.String> getDataDescMap() {
    return internalGetDataDesc().getMap();
  }
  /**
   * <pre>
   * 数据分布描述 
   * </pre>
   *
   * <code>map&lt;string, string&gt; dataDesc = 2;</code>
   */
  @Override

  public java.lang.String getDataDescOrDefault(
      java.lang.String key,
      java.lang.String defaultValue) {
    if (key == null) { throw new NullPointerException("map key"); }
    java.util.Map<java.lang.String, java.lang.String> map =
        internalGetDataDesc().getMap();
    // Checks containsKey before get, so a missing key yields defaultValue even when the caller
    // passes null as that default.
    return map.containsKey(key) ? map.get(key) : defaultValue;
  }
  /**
   * <pre>
   * 数据分布描述 
   * </pre>
   *
   * <code>map&lt;string, string&gt; dataDesc = 2;</code>
   */
  @Override

  public java.lang.String getDataDescOrThrow(
      java.lang.String key) {
    if (key == null) { throw new NullPointerException("map key"); }
    java.util.Map<java.lang.String, java.lang.String> map =
        internalGetDataDesc().getMap();
    if (!map.containsKey(key)) {
      // Tells an absent key apart from a present one by throwing IllegalArgumentException, which
      // carries no message.
      throw new IllegalArgumentException();
    }
    return map.get(key);
  }

  /**
   * Caches the result of isInitialized: -1 not yet checked, 1 initialized, 0 not initialized.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    // This type declares no required fields, so the first call stores 1 and the branch for 0 is
    // never taken.
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
      throws IOException {
    // Writes field 1 entries in list order, then the map entries, then the preserved unknown
    // fields; getSerializedSize adds up the same parts, so the two must stay in step.
    for (int i = 0; i < fieldInfo_.size(); i++) {
      output.writeMessage(1, fieldInfo_.get(i));
    }
    // Writes each map pair as a nested message under field number 2, in the same layout the stream
    // constructor reads.
    GeneratedMessageV3
      .serializeStringMapTo(
        output,
        internalGetDataDesc(),
        DataDescDefaultEntryHolder.defaultEntry,
        2);
    unknownFields.writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize is -1 until the first call; caching is sound because no field changes after
    // construction.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    for (int i = 0; i < fieldInfo_.size(); i++) {
      size += CodedOutputStream
        .computeMessageSize(1, fieldInfo_.get(i));
    }
    for (java.util.Map.Entry<java.lang.String, java.lang.String> entry
         : internalGetDataDesc().getMap().entrySet()) {
      // Builds a temporary entry message for each map pair only to measure its encoded length; the
      // cache means this runs once per message.
      com.google.protobuf.MapEntry<java.lang.String, java.lang.String>
      dataDesc__ = DataDescDefaultEntryHolder.defaultEntry.newBuilderForType()
          .setKey(entry.getKey())
          .setValue(entry.getValue())
          .build();
      // Each entry costs its tag, a varint length and its body. For example, a 10-byte entry adds
      // 1 byte of tag (field 2), 1 byte of length and 10 bytes of body, 12 in total.
      size += CodedOutputStream.computeMessageSize(2, dataDesc__);
    }
    size += unknownFields.getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond)) {
      // For anything that is not this type, the check falls back to the base class's reflective
      // comparison.
      return super.equals(obj);
    }
    com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond other = (com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond) obj;

    // Lists compare element by element in order, so the same entries in a different order are not
    // equal.
    if (!getFieldInfoList()
        .equals(other.getFieldInfoList())) return false;
    // Compares the two maps by content; key order does not matter, and a null dataDesc_ compares
    // as an empty map.
    if (!internalGetDataDesc().equals(
        other.internalGetDataDesc())) return false;
    if (!unknownFields.equals(other.unknownFields)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // A stored 0 means the hash has not been computed yet; a hash that comes out as 0 is therefore
    // recomputed on every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    // A field enters the hash only when it is non-empty, so a message without list entries hashes
    // the same whether its list was parsed or defaulted; this matches equals, where empty lists
    // are equal.
    if (getFieldInfoCount() > 0) {
      hash = (37 * hash) + FIELD_INFO_FIELD_NUMBER;
      hash = (53 * hash) + getFieldInfoList().hashCode();
    }
    // The field number is mixed in before each field's value, so equal contents stored in
    // different fields give different hashes.
    if (!internalGetDataDesc().getMap().isEmpty()) {
      hash = (37 * hash) + DATA_DESC_FIELD_NUMBER;
      hash = (53 * hash) + internalGetDataDesc().hashCode();
    }
    hash = (29 * hash) + unknownFields.hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Parses a whole buffer through PARSER. Malformed input throws InvalidProtocolBufferException,
   * and no partial message is returned to the caller.
   */
  public static com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond parseFrom(java.io.InputStream input)
      throws IOException {
    // Stream variants go through parseWithIOException, which passes plain I/O failures through as
    // IOException instead of wrapping them.
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix first, then parses exactly that many bytes, so several messages
   * can follow one another on one stream.
   */
  public static com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond parseDelimitedFrom(java.io.InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads from an already open CodedInputStream; parsing stops at tag 0 or at the end of the
   * current limit.
   */
  public static com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // The default instance is empty, so its builder starts with no list entries and no map.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond prototype) {
    // Merges the prototype into a fresh builder; see mergeFrom(RpcDescDataRespond) for how the
    // list and map are combined.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so it gets a bare Builder and skips the merge.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // The parent is notified through onChanged when this builder is nested inside another
    // message's builder.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code rpc.RpcDescDataRespond}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:rpc.RpcDescDataRespond)
      com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespondOrBuilder {
    /**
     * Bit 0x1 set means fieldInfo_ is an ArrayList this builder owns and may change in place. When
     * clear, the list may be shared (the empty list or another message's list) and must be copied
     * before any write.
     */
    private int bitField0_;

    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return SparkVectorRpcProto.internal_static_rpc_RpcDescDataRespond_descriptor;
    }

    @SuppressWarnings({"rawtypes"})
    protected MapField internalGetMapField(
        int number) {
      switch (number) {
        case 2:
          return internalGetDataDesc();
        default:
          throw new RuntimeException(
              "Invalid map field number: " + number);
      }
    }
    @SuppressWarnings({"rawtypes"})
    protected MapField internalGetMutableMapField(
        int number) {
      switch (number) {
        case 2:
          return internalGetMutableDataDesc();
        default:
          throw new RuntimeException(
              "Invalid map field number: " + number);
      }
    }
    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return SparkVectorRpcProto.internal_static_rpc_RpcDescDataRespond_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond.class, com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond.Builder.class);
    }

    // Construct using com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond.newBuilder()
    private Builder() {
      maybeForceBuilderInitialization();
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
      maybeForceBuilderInitialization();
    }
    private void maybeForceBuilderInitialization() {
      // When the runtime flag alwaysUseFieldBuilders is set, list storage switches to the
      // nested-builder form right away instead of on first demand.
      if (com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond.alwaysUseFieldBuilders) {
        getFieldInfoFieldBuilder();
      }
    }
    @Override
    public Builder clear() {
      super.clear();
      // The plain-list path drops the list and clears the ownership bit; in nested-builder form,
      // the field builder clears itself instead.
      if (fieldInfoBuilder_ == null) {
        fieldInfo_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);
      } else {
        fieldInfoBuilder_.clear();
      }
      // Obtains a writable map before clearing it, so a map already handed to a built message is
      // copied rather than emptied under that message.
      internalGetMutableDataDesc().clear();
      return this;
    }

    @Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return SparkVectorRpcProto.internal_static_rpc_RpcDescDataRespond_descriptor;
    }

    @Override
    public com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond getDefaultInstanceForType() {
      return com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond.getDefaultInstance();
    }

    @Override
    public com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond build() {
      com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond result = buildPartial();
      if (!result.isInitialized()) {
        // No field is required, so isInitialized is always true here and build returns the same
        // result as buildPartial.
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond buildPartial() {
      com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond result = new com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond(this);
      int from_bitField0_ = bitField0_;
      if (fieldInfoBuilder_ == null) {
        if (((bitField0_ & 0x00000001) != 0)) {
          // Hands the list over as read-only and clears the ownership bit. The next builder write
          // then copies it, leaving the built message's list unchanged.
          fieldInfo_ = java.util.Collections.unmodifiableList(fieldInfo_);
          bitField0_ = (bitField0_ & ~0x00000001);
        }
        result.fieldInfo_ = fieldInfo_;
      } else {
        // In nested-builder form, the field builder produces the list of built RpcFieldInfo
        // messages.
        result.fieldInfo_ = fieldInfoBuilder_.build();
      }
      // The message and the builder now share one MapField, which is frozen;
      // internalGetMutableDataDesc copies it before the builder writes again.
      result.dataDesc_ = internalGetDataDesc();
      result.dataDesc_.makeImmutable();
      // Tells the base class the builder has been built, so later changes notify the parent again.
      onBuilt();
      return result;
    }

    @Override
    public Builder clone() {
      return super.clone();
    }
    @Override
    public Builder setField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        Object value) {
      return super.setField(field, value);
    }
    @Override
    public Builder clearField(
        com.google.protobuf.Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @Override
    public Builder clearOneof(
        com.google.protobuf.Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @Override
    public Builder setRepeatedField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @Override
    public Builder addRepeatedField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        Object value) {
      return super.addRepeatedField(field, value);
    }
    @Override
    public Builder mergeFrom(com.google.protobuf.Message other) {
      // A message of this exact type takes the field-by-field merge below; any other message goes
      // through the base class's reflective merge.
      if (other instanceof com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond) {
        return mergeFrom((com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond other) {
      // Merging the default instance would add nothing, so it returns early.
      if (other == com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond.getDefaultInstance()) return this;
      if (fieldInfoBuilder_ == null) {
        if (!other.fieldInfo_.isEmpty()) {
          // When this builder's list is empty, it adopts the other message's read-only list
          // without copying and clears the ownership bit; the first later write makes a private
          // copy.
          if (fieldInfo_.isEmpty()) {
            fieldInfo_ = other.fieldInfo_;
            bitField0_ = (bitField0_ & ~0x00000001);
          } else {
            // Otherwise it takes ownership of its list and appends the other entries after its
            // own, keeping their order.
            ensureFieldInfoIsMutable();
            fieldInfo_.addAll(other.fieldInfo_);
          }
          onChanged();
        }
      } else {
        if (!other.fieldInfo_.isEmpty()) {
          // An empty field builder is discarded so the other list can be adopted directly; it is
          // recreated only if the runtime flag requires nested builders.
          if (fieldInfoBuilder_.isEmpty()) {
            fieldInfoBuilder_.dispose();
            fieldInfoBuilder_ = null;
            fieldInfo_ = other.fieldInfo_;
            bitField0_ = (bitField0_ & ~0x00000001);
            fieldInfoBuilder_ = 
              com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getFieldInfoFieldBuilder() : null;
          } else {
            fieldInfoBuilder_.addAllMessages(other.fieldInfo_);
          }
        }
      }
      // Copies every pair from the other map into this one; for a key present in both, the other
      // message's value wins.
      internalGetMutableDataDesc().mergeFrom(
          other.internalGetDataDesc());
      // Unknown fields from both sides are combined, so they still appear when the result is
      // written out.
      this.mergeUnknownFields(other.unknownFields);
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // No field is required, so a builder is always considered complete.
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond parsedMessage = null;
      try {
        // Parses a full message first, then merges it. On failure, the partial message taken from
        // the exception is merged in the finally block before the IOException is rethrown.
        parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        parsedMessage = (com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond) e.getUnfinishedMessage();
        throw e.unwrapIOException();
      } finally {
        if (parsedMessage != null) {
          mergeFrom(parsedMessage);
        }
      }
      return this;
    }

    private List<com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfo> fieldInfo_ =
      java.util.Collections.emptyList();
    /**
     * Copies the list into a new ArrayList the first time a write happens while the list is
     * shared, then marks it owned so later writes change it in place.
     */
    private void ensureFieldInfoIsMutable() {
      if (!((bitField0_ & 0x00000001) != 0)) {
        fieldInfo_ = new java.util.ArrayList<com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfo>(fieldInfo_);
        bitField0_ |= 0x00000001;
       }
    }

    /**
     * Once non-null, this object holds the list entries and fieldInfo_ is set to null; each list
     * method checks it first to pick the storage in use.
     */
    private com.google.protobuf.RepeatedFieldBuilderV3<
        com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfo, com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfo.Builder, com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfoOrBuilder> fieldInfoBuilder_;

    /**
     * <code>repeated .rpc.RpcFieldInfo fieldInfo = 1;</code>
     */
    public List<com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfo> getFieldInfoList() {
      if (fieldInfoBuilder_ == null) {
        // Returns a read-only view, not a copy, so later builder edits show through a list
        // obtained earlier.
        return java.util.Collections.unmodifiableList(fieldInfo_);
      } else {
        return fieldInfoBuilder_.getMessageList();
      }
    }
    /**
     * <code>repeated .rpc.RpcFieldInfo fieldInfo = 1;</code>
     */
    public int getFieldInfoCount() {
      if (fieldInfoBuilder_ == null) {
        return fieldInfo_.size();
      } else {
        return fieldInfoBuilder_.getCount();
      }
    }
    /**
     * <code>repeated .rpc.RpcFieldInfo fieldInfo = 1;</code>
     */
    public com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfo getFieldInfo(int index) {
      if (fieldInfoBuilder_ == null) {
        return fieldInfo_.get(index);
      } else {
        return fieldInfoBuilder_.getMessage(index);
      }
    }
    /**
     * <code>repeated .rpc.RpcFieldInfo fieldInfo = 1;</code>
     */
    public Builder setFieldInfo(
        int index, com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfo value) {
      if (fieldInfoBuilder_ == null) {
        // The null check is only written out on the plain-list path; in nested-builder form the
        // value goes straight to RepeatedFieldBuilderV3.setMessage.
        if (value == null) {
          throw new NullPointerException();
        }
        ensureFieldInfoIsMutable();
        fieldInfo_.set(index, value);
        onChanged();
      } else {
        fieldInfoBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .rpc.RpcFieldInfo fieldInfo = 1;</code>
     */
    public Builder setFieldInfo(
        int index, com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfo.Builder builderForValue) {
      if (fieldInfoBuilder_ == null) {
        ensureFieldInfoIsMutable();
        // Builds the nested value right away and stores the result, so later edits to
        // builderForValue do not reach this list.
        fieldInfo_.set(index, builderForValue.build());
        onChanged();
      } else {
        fieldInfoBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .rpc.RpcFieldInfo fieldInfo = 1;</code>
     */
    public Builder addFieldInfo(com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfo value) {
      if (fieldInfoBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureFieldInfoIsMutable();
        // Appends at the end; the indexed overload below inserts and shifts later entries one
        // place right.
        fieldInfo_.add(value);
        onChanged();
      } else {
        fieldInfoBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <code>repeated .rpc.RpcFieldInfo fieldInfo = 1;</code>
     */
    public Builder addFieldInfo(
        int index, com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfo value) {
      if (fieldInfoBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureFieldInfoIsMutable();
        fieldInfo_.add(index, value);
        onChanged();
      } else {
        fieldInfoBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .rpc.RpcFieldInfo fieldInfo = 1;</code>
     */
    public Builder addFieldInfo(
        com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfo.Builder builderForValue) {
      if (fieldInfoBuilder_ == null) {
        ensureFieldInfoIsMutable();
        fieldInfo_.add(builderForValue.build());
        onChanged();
      } else {
        fieldInfoBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .rpc.RpcFieldInfo fieldInfo = 1;</code>
     */
    public Builder addFieldInfo(
        int index, com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfo.Builder builderForValue) {
      if (fieldInfoBuilder_ == null) {
        ensureFieldInfoIsMutable();
        fieldInfo_.add(index, builderForValue.build());
        onChanged();
      } else {
        fieldInfoBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .rpc.RpcFieldInfo fieldInfo = 1;</code>
     */
    public Builder addAllFieldInfo(
        Iterable<? extends com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfo> values) {
      if (fieldInfoBuilder_ == null) {
        ensureFieldInfoIsMutable();
        // Takes ownership of the list first, then appends the values in iteration order through
        // the protobuf helper.
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, fieldInfo_);
        onChanged();
      } else {
        fieldInfoBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <code>repeated .rpc.RpcFieldInfo fieldInfo = 1;</code>
     */
    public Builder clearFieldInfo() {
      if (fieldInfoBuilder_ == null) {
        // Replaces the list with the shared empty list instead of clearing it in place, since the
        // old list may be owned by a built message.
        fieldInfo_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000001);
        onChanged();
      } else {
        fieldInfoBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>repeated .rpc.RpcFieldInfo fieldInfo = 1;</code>
     */
    public Builder removeFieldInfo(int index) {
      if (fieldInfoBuilder_ == null) {
        ensureFieldInfoIsMutable();
        // Removing an entry shifts every later index down by one.
        fieldInfo_.remove(index);
        onChanged();
      } else {
        fieldInfoBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <code>repeated .rpc.RpcFieldInfo fieldInfo = 1;</code>
     */
    public com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfo.Builder getFieldInfoBuilder(
        int index) {
      // Calling this switches the builder permanently to nested-builder form, even for a read of
      // one entry.
      return getFieldInfoFieldBuilder().getBuilder(index);
    }
    /**
     * <code>repeated .rpc.RpcFieldInfo fieldInfo = 1;</code>
     */
    public com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfoOrBuilder getFieldInfoOrBuilder(
        int index) {
      if (fieldInfoBuilder_ == null) {
        return fieldInfo_.get(index);  } else {
        return fieldInfoBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <code>repeated .rpc.RpcFieldInfo fieldInfo = 1;</code>
     */
    public List<? extends com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfoOrBuilder>
         getFieldInfoOrBuilderList() {
      if (fieldInfoBuilder_ != null) {
        return fieldInfoBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(fieldInfo_);
      }
    }
    /**
     * <code>repeated .rpc.RpcFieldInfo fieldInfo = 1;</code>
     */
    public com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfo.Builder addFieldInfoBuilder() {
      // Appends an empty RpcFieldInfo and returns its builder; the caller's edits to that builder
      // change the entry in place.
      return getFieldInfoFieldBuilder().addBuilder(
          com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfo.getDefaultInstance());
    }
    /**
     * <code>repeated .rpc.RpcFieldInfo fieldInfo = 1;</code>
     */
    public com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfo.Builder addFieldInfoBuilder(
        int index) {
      return getFieldInfoFieldBuilder().addBuilder(
          index, com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfo.getDefaultInstance());
    }
    /**
     * <code>repeated .rpc.RpcFieldInfo fieldInfo = 1;</code>
     */
    public List<com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfo.Builder>
         getFieldInfoBuilderList() {
      return getFieldInfoFieldBuilder().getBuilderList();
    }
    private com.google.protobuf.RepeatedFieldBuilderV3<
        com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfo, com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfo.Builder, com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfoOrBuilder>
        getFieldInfoFieldBuilder() {
      if (fieldInfoBuilder_ == null) {
        // Hands the current list to the new field builder, together with whether this builder owns
        // it, so a shared list is copied before its first change.
        fieldInfoBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
            com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfo, com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfo.Builder, com.garralin.atlas.data.vector.spark.common.rpc.RpcFieldInfoOrBuilder>(
                fieldInfo_,
                ((bitField0_ & 0x00000001) != 0),
                getParentForChildren(),
                isClean());
        // Makes every later access go through fieldInfoBuilder_; only clear and mergeFrom reset
        // the field builder, and mergeFrom may also drop it back to plain-list form.
        fieldInfo_ = null;
      }
      return fieldInfoBuilder_;
    }

    private com.google.protobuf.MapField<
        java.lang.String, java.lang.String> dataDesc_;
    private com.google.protobuf.MapField<java.lang.String, java.lang.String>
    internalGetDataDesc() {
      // Reads never create a map. A builder with no map entries returns an empty, shared MapField.
      if (dataDesc_ == null) {
        return com.google.protobuf.MapField.emptyMapField(
            DataDescDefaultEntryHolder.defaultEntry);
      }
      return dataDesc_;
    }
    private com.google.protobuf.MapField<java.lang.String, java.lang.String>
    internalGetMutableDataDesc() {
      // Marks the builder changed before any write is known to happen, so even a clear of an empty
      // map notifies the parent.
      onChanged();;
      if (dataDesc_ == null) {
        // The MapField is created on the first write.
        dataDesc_ = com.google.protobuf.MapField.newMapField(
            DataDescDefaultEntryHolder.defaultEntry);
      }
      // A map already frozen by buildPartial is copied here, so writes never reach a message that
      // has been built.
      if (!dataDesc_.isMutable()) {
        dataDesc_ = dataDesc_.copy();
      }
      return dataDesc_;
    }

    /**
     * Reads without creating or copying the map.
     */
    public int getDataDescCount() {
      return internalGetDataDesc().getMap().size();
    }
    /**
     * <pre>
     * 数据分布描述 
     * </pre>
     *
     * <code>map&lt;string, string&gt; dataDesc = 2;</code>
     */

    @Override
    public boolean containsDataDesc(
        java.lang.String key) {
      if (key == null) { throw new NullPointerException("map key"); }
      return internalGetDataDesc().getMap().containsKey(key);
    }
    /**
     * Use {@link #getDataDescMap()} instead.
     */
    @Override
    @Deprecated
    public java.util.Map<java.lang.String, java.lang.String> getDataDesc() {
      // Same read-only view as getDataDescMap.
      return getDataDescMap();
    }
    /**
     * <pre>
     * 数据分布描述 
     * </pre>
     *
     * <code>map&lt;string, string&gt; dataDesc = 2;</code>
     */
    @Override

    public java.util.Map<java.lang.String, java.lang.String> getDataDescMap() {
      return internalGetDataDesc().getMap();
    }
    /**
     * <pre>
     * 数据分布描述 
     * </pre>
     *
     * <code>map&lt;string, string&gt; dataDesc = 2;</code>
     */
    @Override

    public java.lang.String getDataDescOrDefault(
        java.lang.String key,
        java.lang.String defaultValue) {
      if (key == null) { throw new NullPointerException("map key"); }
      java.util.Map<java.lang.String, java.lang.String> map =
          internalGetDataDesc().getMap();
      // Returns defaultValue only when the key is absent from the builder's current map.
      return map.containsKey(key) ? map.get(key) : defaultValue;
    }
    /**
     * <pre>
     * 数据分布描述 
     * </pre>
     *
     * <code>map&lt;string, string&gt; dataDesc = 2;</code>
     */
    @Override

    public java.lang.String getDataDescOrThrow(
        java.lang.String key) {
      if (key == null) { throw new NullPointerException("map key"); }
      java.util.Map<java.lang.String, java.lang.String> map =
          internalGetDataDesc().getMap();
      if (!map.containsKey(key)) {
        // An absent key throws IllegalArgumentException with no message.
        throw new IllegalArgumentException();
      }
      return map.get(key);
    }

    public Builder clearDataDesc() {
      // Gets a writable copy first, so a map shared with a built message is left intact.
      internalGetMutableDataDesc().getMutableMap()
          .clear();
      return this;
    }
    /**
     * <pre>
     * 数据分布描述 
     * </pre>
     *
     * <code>map&lt;string, string&gt; dataDesc = 2;</code>
     */

    public Builder removeDataDesc(
        java.lang.String key) {
      if (key == null) { throw new NullPointerException("map key"); }
      // Removing a key that is not present leaves the map unchanged, but still marks the builder
      // changed.
      internalGetMutableDataDesc().getMutableMap()
          .remove(key);
      return this;
    }
    /**
     * Use alternate mutation accessors instead.
     */
    @Deprecated
    public java.util.Map<java.lang.String, java.lang.String>
    getMutableDataDesc() {
      // Returns the builder's own writable map; direct writes to it bypass the null checks in
      // putDataDesc.
      return internalGetMutableDataDesc().getMutableMap();
    }
    /**
     * <pre>
     * 数据分布描述 
     * </pre>
     *
     * <code>map&lt;string, string&gt; dataDesc = 2;</code>
     */
    public Builder putDataDesc(
        java.lang.String key,
        java.lang.String value) {
      // Both key and value are checked for null before the map is touched, so a failed call leaves
      // the map unchanged.
      if (key == null) { throw new NullPointerException("map key"); }
      if (value == null) { throw new NullPointerException("map value"); }
      // Replaces any value already stored under the same key.
      internalGetMutableDataDesc().getMutableMap()
          .put(key, value);
      return this;
    }
    /**
     * <pre>
     * 数据分布描述 
     * </pre>
     *
     * <code>map&lt;string, string&gt; dataDesc = 2;</code>
     */

    public Builder putAllDataDesc(
        java.util.Map<java.lang.String, java.lang.String> values) {
      // Copies all pairs in one call; keys already present take the values from the given map.
      internalGetMutableDataDesc().getMutableMap()
          .putAll(values);
      return this;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:rpc.RpcDescDataRespond)
  }

  // @@protoc_insertion_point(class_scope:rpc.RpcDescDataRespond)
  private static final com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond DEFAULT_INSTANCE;
  static {
    // Created with the no-argument constructor: no list entries and no map. Builders compare
    // against it by identity to skip work.
    DEFAULT_INSTANCE = new com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond();
  }

  public static com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * The single parser for this type: each call decodes a fresh message through the stream
   * constructor.
   */
  private static final com.google.protobuf.Parser<RpcDescDataRespond>
      PARSER = new com.google.protobuf.AbstractParser<RpcDescDataRespond>() {
    @Override
    public RpcDescDataRespond parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Parse errors surface as InvalidProtocolBufferException carrying the partial message, which
      // the parseFrom helpers and Builder.mergeFrom then handle.
      return new RpcDescDataRespond(input, extensionRegistry);
    }
  };

  /**
   * Lets other messages parse this type as a nested field through the same PARSER instance.
   */
  public static com.google.protobuf.Parser<RpcDescDataRespond> parser() {
    return PARSER;
  }

  @Override
  public com.google.protobuf.Parser<RpcDescDataRespond> getParserForType() {
    return PARSER;
  }

  @Override
  public com.garralin.atlas.data.vector.spark.common.rpc.RpcDescDataRespond getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
