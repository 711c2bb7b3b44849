/*
 * Protocol-buffer lite message with a string field 1, a repeated string field 2, a message field
 * 3, and a oneof holding bytes in field 4, a message in field 5 or a Timestamp in field 7. The
 * oneof lives in two fields, the set field number and an Object value, and writeTo,
 * getSerializedSize, merging and parsing all switch on that number. Instances start from an
 * immutable default instance. The builder copies on write and sets fields 1 and 2 through the
 * static access methods. dynamicMethod answers the runtime's requests for new instances, merging,
 * stream parsing and the parser.
 */
package com.google.firebase.firestore.obfuscated;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.google.protobuf.Timestamp;

import java.io.IOException;

public final class zzhf extends
    GeneratedMessageLite<
        zzhf, zzhf.zza>
    implements
    zzey {
  /**
   * Defaults match absent fields: an empty string and the shared empty list, which must be copied
   * before adding to it.
   */
  private zzhf() {
    zzd = "";
    zze = emptyProtobufList();
  }
  /**
   * Which field of the consistency selector oneof is set.
   */
  public enum zzb
      implements Internal.EnumLite {
    /**
     * Each constant carries the oneof's field number, and 0 means no value is set.
     */
    TRANSACTION(4),
    NEW_TRANSACTION(5),
    READ_TIME(7),
    CONSISTENCYSELECTOR_NOT_SET(0);
    private final int zze;
    private zzb(int value) {
      this.zze = value;
    }

    /**
     * Returns a copy of the constants in declaration order.
     */
    public static zzb[] zza() {
      return (zzb[]) values().clone();
    }

    /**
     * @return The number of this enum constant.
     */
    @Override
    public final int getNumber() {
      return this.zze;
    }

    /**
     * @param value The number of the enum constant to return.
     * @return The enum associated with the given number.
     */
    public static zzb zza(int value) {
      // Unknown numbers give null rather than an exception.
      switch (value) {
        case 4: return TRANSACTION;
        case 5: return NEW_TRANSACTION;
        case 7: return READ_TIME;
        case 0: return CONSISTENCYSELECTOR_NOT_SET;
        default: return null;
      }
    }
  }

  // Field number of the consistency selector that is set, 0 if none.
  private int zzb_3 = 0;
  // Value of the consistency selector that is set.
  private Object zzc;

  /**
   * Bit flags; a merge ORs in the other message's flags.
   */
  private int zza;
  private String zzd;

  /**
   * Sets field 1; null is rejected with NullPointerException instead of being stored.
   */
  static void access$5200(zzhf message, String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    message.zzd = value;
  }

  private Internal.ProtobufList<String> zze;

  static void access$5300(zzhf message, String value) {
    if (value == null) {
      throw new NullPointerException();
    }
    // A list frozen by MAKE_IMMUTABLE or shared from the default instance is replaced by a mutable
    // copy before the append.
    if (!message.zze.isModifiable()) {
      message.zze =
          GeneratedMessageLite.mutableCopy(message.zze);
    }
    message.zze.add(value);
  }

  private zzhr zzf;

  /**
   * Never returns null: falls back to zzhr.zzc() when field 3 is unset.
   */
  private zzhr zzd() {
    return zzf == null ? zzhr.zzc() : zzf;
  }

  @Override
  public final void writeTo(CodedOutputStream output)
                      throws IOException {
    // Fields are written in field-number order. An empty string is skipped because it equals the
    // default, and fields 4, 5 or 7 are written only when the oneof holds that case.
    if (!zzd.isEmpty()) {
      output.writeString(1, zzd);
    }
    for (int i = 0; i < zze.size(); i++) {
      output.writeString(2, zze.get(i));
    }
    if (zzf != null) {
      output.writeMessage(3, zzd());
    }
    if (zzb_3 == 4) {
      output.writeBytes(
          4, (ByteString) zzc);
    }
    if (zzb_3 == 5) {
      output.writeMessage(5, (zzil) zzc);
    }
    if (zzb_3 == 7) {
      output.writeMessage(7, (Timestamp) zzc);
    }
  }

  @Override
  public final int getSerializedSize() {
    // -1 marks a size not yet computed; once computed, the value is cached and reused on later
    // calls.
    int size = memoizedSerializedSize;
    if (size != -1) return size;

    size = 0;
    if (!zzd.isEmpty()) {
      size += CodedOutputStream
        .computeStringSize(1, zzd);
    }
    {
      int dataSize = 0;
      for (int i = 0; i < zze.size(); i++) {
        dataSize += CodedOutputStream
            .computeStringSizeNoTag(zze.get(i));
      }
      size += dataSize;
      // Each element adds one tag byte, because tag 18 (field 2, length-delimited) fits in a
      // single varint byte. For example, elements "ab" and "c" cost (1+2)+(1+1)+2 = 7 bytes.
      size += 1 * zze.size();
    }
    if (zzf != null) {
      size += CodedOutputStream
        .computeMessageSize(3, zzd());
    }
    if (zzb_3 == 4) {
      size += CodedOutputStream
        .computeBytesSize(
            4, (ByteString) zzc);
    }
    if (zzb_3 == 5) {
      size += CodedOutputStream
        .computeMessageSize(5, (zzil) zzc);
    }
    if (zzb_3 == 7) {
      size += CodedOutputStream
          .computeMessageSize(7, (Timestamp) zzc);
    }
    memoizedSerializedSize = size;
    return size;
  }

  /**
   * Builders start from the immutable default instance and copy it on their first change.
   */
  public static zza zza() {
    return zzg.toBuilder();
  }

  public static final class zza extends
      GeneratedMessageLite.Builder<
        zzhf, zza>
      implements
      zzey {
    /**
     * The byte parameter only selects this constructor for NEW_BUILDER.
     */
    zza(byte b) {
      this();
    }

    private zza() {
      super(zzg);
    }

    public final zza zza(
        String value) {
      // copyOnWrite runs first, so the change lands on the builder's own copy and not on a message
      // already handed out.
      copyOnWrite();
      zzhf.access$5200(instance, value);
      return this;
    }

    public final zza zzb(
        String value) {
      copyOnWrite();
      zzhf.access$5300(instance, value);
      return this;
    }
  }
  @Override
  @SuppressWarnings("unchecked")
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new zzhf();
      }
      // A non-null result signals that the message is initialized.
      case IS_INITIALIZED: {
        return zzg;
      }
      case MAKE_IMMUTABLE: {
        // Only the repeated list needs freezing; after this, any append goes through a mutable
        // copy.
        zze.makeImmutable();
        return null;
      }
      case NEW_BUILDER: {
        return new zza((byte) 0);
      }
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        zzhf other = (zzhf) arg1;
        // Each value is passed with a flag for whether it is set (here, non-empty), so the visitor
        // can choose between or compare the two values.
        zzd = visitor.visitString(
            !zzd.isEmpty(), zzd,
            !other.zzd.isEmpty(), other.zzd);
        zze= visitor.visitList(zze, other.zze);
        zzf = visitor.visitMessage(zzf, other.zzf);
        // The branch follows the other message's case, and the visitor is told whether this
        // instance already holds that same case.
        switch (zzb.zza(other.zzb_3)) {
          case TRANSACTION: {
            zzc = visitor.visitOneofByteString(
                zzb_3 == 4, zzc, other.zzc);
            break;
          }
          case NEW_TRANSACTION: {
            zzc = visitor.visitOneofMessage(
                zzb_3 == 5, zzc, other.zzc);
            break;
          }
          case READ_TIME: {
            zzc = visitor.visitOneofMessage(
                zzb_3 == 7, zzc, other.zzc);
            break;
          }
          case CONSISTENCYSELECTOR_NOT_SET: {
            visitor.visitOneofNotSet(zzb_3 != 0);
            break;
          }
        }
        // Only a merge copies the case number and flags. If the other message has a case set it
        // replaces this one; if not, this one is kept.
        if (visitor == MergeFromVisitor
            .INSTANCE) {
          if (other.zzb_3 != 0) {
            this.zzb_3 = other.zzb_3;
          }
          zza |= other.zza;
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
        boolean done = false;
        // Reads tags until end of input (tag 0) or until skipField reports an end-group tag;
        // unknown fields are skipped.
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
              // Each tag is field number times 8 plus wire type 2; for example, 10 = 1×8+2 and 58
              // = 7×8+2.
              case 10: {
                String s = input.readStringRequireUtf8();

                zzd = s;
                break;
              }
              case 18: {
                String s = input.readStringRequireUtf8();
                if (!zze.isModifiable()) {
                  zze =
                      GeneratedMessageLite.mutableCopy(zze);
                }
                zze.add(s);
                break;
              }
              case 26: {
                zzhr.zza subBuilder = null;
                if (zzf != null) {
                  subBuilder = zzf.toBuilder();
                }
                // A repeated occurrence of field 3 merges into the earlier value instead of
                // replacing it.
                zzf = input.readMessage(zzhr.zzd(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(zzf);
                  zzf = subBuilder.buildPartial();
                }

                break;
              }
              case 34: {
                // Reading field 4 switches the oneof to it and drops any earlier value of another
                // case.
                zzb_3 = 4;
                zzc = input.readBytes();
                break;
              }
              case 42: {
                zzil.zza subBuilder = null;
                // Merges only when the oneof already holds field 5; a value from another case is
                // replaced.
                if (zzb_3 == 5) {
                  subBuilder = ((zzil) zzc).toBuilder();
                }
                zzc =
                    input.readMessage(zzil.zzb(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom((zzil) zzc);
                  zzc = subBuilder.buildPartial();
                }
                zzb_3 = 5;
                break;
              }
              case 58: {
                Timestamp.Builder subBuilder = null;
                if (zzb_3 == 7) {
                  subBuilder = ((Timestamp) zzc).toBuilder();
                }
                zzc =
                    input.readMessage(Timestamp.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom((Timestamp) zzc);
                  zzc = subBuilder.buildPartial();
                }
                zzb_3 = 7;
                break;
              }
            }
          } catch (InvalidProtocolBufferException e) {
            // Parse errors surface as a RuntimeException wrapping the protobuf exception, with the
            // partly read message attached; plain IOExceptions are converted to that form first.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
      }
      // Merging from a stream falls through and returns the default instance.
      case GET_DEFAULT_INSTANCE: {
        return zzg;
      }
      case GET_PARSER: {
        // Double-checked locking on the volatile zzh creates the parser once, even when several
        // threads make the first call at the same time.
        if (zzh == null) {         synchronized (zzhf.class) {
            if (zzh == null) {
              zzh = new DefaultInstanceBasedParser(zzg);
            }
          }
        }
        return zzh;
      }
    }
    // Reached for any method constant that has no case above.
    throw new UnsupportedOperationException();
  }

  private static final zzhf zzg;
  static {
    // The default instance is frozen once here and then shared by builders, parsing and
    // GET_DEFAULT_INSTANCE.
    zzg = new zzhf();
    zzg.makeImmutable();
  }

  public static zzhf zzb() {
    return zzg;
  }

  private static volatile Parser<zzhf> zzh;
}
