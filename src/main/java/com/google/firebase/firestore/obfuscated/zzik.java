/*
 * Protocol-buffer lite message holding a change-type enum (field 1), a repeated int32 list (field
 * 2), a Status (field 3), a byte string (field 4) and a Timestamp (field 6). writeTo and
 * getSerializedSize leave out fields that hold their default values. Parsing happens in the
 * MERGE_FROM_STREAM branch of dynamicMethod. A single immutable instance built in the static block
 * serves as the default value, the builder's starting point and the base for the lazily created
 * parser.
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
import com.google.rpc.Status;

import java.io.IOException;
import java.util.List;

public  final class zzik extends
    GeneratedMessageLite<
        zzik, zzik.zza>
    implements zzey {
  /**
   * The list and bytes start as empty values rather than null, so zzb(), zzc() and zze() never see
   * null.
   */
  private zzik() {
    zzc = emptyIntList();
    zze = ByteString.EMPTY;
  }

  /**
   * Wire numbers for the change type. UNRECOGNIZED (-1) stands for any number not listed and has
   * no case in zza(int).
   */
  public enum zzb
      implements Internal.EnumLite {
    NO_CHANGE(0),
    ADD(1),
    REMOVE(2),
    CURRENT(3),
    RESET(4),
    UNRECOGNIZED(-1),
    ;

    static {
      new Internal.EnumLiteMap<zzb>() {
        @Override
        public zzb findValueByNumber(int number) {
          return zzb.zza(number);
        }
      };
    }

    @Override
    public final int getNumber() {
      return zzg;
    }

    /**
     * Returns null for numbers other than 0 to 4; the instance accessor zza() turns that null into
     * UNRECOGNIZED.
     */
    public static zzb zza(int value) {
      switch (value) {
        case 0: return NO_CHANGE;
        case 1: return ADD;
        case 2: return REMOVE;
        case 3: return CURRENT;
        case 4: return RESET;
        default: return null;
      }
    }

    public static zzb[] zza() {
      return (zzb[]) values().clone();
    }

    private final int zzg;

    private zzb(int value) {
      this.zzg = value;
    }
  }

  /** Returns the change type, or {@code UNRECOGNIZED} for an unknown number. */
  public final zzik.zzb zza() {
    zzik.zzb result = zzik.zzb.zza(zzb_3);
    return result == null ? zzik.zzb.UNRECOGNIZED : result;
  }

  public final List<Integer> zzb() {
    return zzc;
  }

  public final int zzc() {
    return zzc.size();
  }

  /**
   * An unset Status reads as the default instance, so this getter cannot tell "absent" from
   * "empty"; zzd itself stays null until parsed or merged.
   */
  public final Status zzd() {
    return zzd == null ? Status.getDefaultInstance() : zzd;
  }

  public final ByteString zze() {
    return zze;
  }

  public final Timestamp zzf() {
    return zzf == null ? Timestamp.getDefaultInstance() : zzf;
  }

  @Override
  public final void writeTo(CodedOutputStream output)
                      throws IOException {
    // Called first so the size is computed and cached in memoizedSerializedSize before anything is
    // written.
    getSerializedSize();
    // NO_CHANGE is number 0, the default, so it is never written; a reader gets 0 back when the
    // field is absent.
    if (zzb_3 != zzik.zzb.NO_CHANGE.getNumber()) {
      output.writeEnum(1, zzb_3);
    }
    // Each element is written with its own field-2 tag rather than as one packed block, although
    // the parser accepts both forms.
    for (int i = 0; i < zzc.size(); i++) {
      output.writeInt32(2, zzc.getInt(i));
    }
    if (zzd != null) {
      output.writeMessage(3, zzd());
    }
    if (!zze.isEmpty()) {
      output.writeBytes(4, zze);
    }
    if (zzf != null) {
      output.writeMessage(6, zzf());
    }
  }

  @Override
  public final int getSerializedSize() {
    int size = memoizedSerializedSize;
    // -1 means the size has not been computed yet; any other value is the cached result.
    if (size != -1) return size;

    size = 0;
    if (zzb_3 != zzik.zzb.NO_CHANGE.getNumber()) {
      size += CodedOutputStream
        .computeEnumSize(1, zzb_3);
    }
    {
      int dataSize = 0;
      for (int i = 0; i < zzc.size(); i++) {
        dataSize += CodedOutputStream
          .computeInt32SizeNoTag(zzc.getInt(i));
      }
      size += dataSize;
      // Each unpacked element needs a one-byte tag (16). For example, the list [5, 300] costs 1 +
      // 2 varint bytes plus 2 tag bytes, 5 bytes in all.
      size += 1 * zzc.size();
    }
    if (zzd != null) {
      size += CodedOutputStream
        .computeMessageSize(3, zzd());
    }
    if (!zze.isEmpty()) {
      size += CodedOutputStream
        .computeBytesSize(4, zze);
    }
    if (zzf != null) {
      size += CodedOutputStream
        .computeMessageSize(6, zzf());
    }
    memoizedSerializedSize = size;
    return size;
  }

  /**
   * Protobuf-lite hook that handles construction, merging, parsing and parser lookup for this
   * type, chosen by the requested method.
   */
  @Override
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new zzik();
      }
      case IS_INITIALIZED: {
        // Returns the non-null shared instance rather than null, since no field of this message is
        // required.
        return zzg;
      }
      case MAKE_IMMUTABLE: {
        zzc.makeImmutable();
        return null;
      }
      case NEW_BUILDER: {
        return new zzik.zza();
      }
      case VISIT: {
        Visitor visitor = (Visitor) arg0;
        zzik other = (zzik) arg1;
        // A field counts as set when it is non-zero, so merging an enum of 0 from another message
        // does not overwrite a non-zero value here.
        zzb_3 = visitor.visitInt(zzb_3 != 0, zzb_3,
            other.zzb_3 != 0, other.zzb_3);
        zzc = visitor.visitIntList(zzc, other.zzc);
        zzd = visitor.visitMessage(zzd, other.zzd);
        zze = visitor.visitByteString(
            zze != ByteString.EMPTY,
            zze,
            other.zze != ByteString.EMPTY,
            other.zze);
        zzf = visitor.visitMessage(zzf, other.zzf);
        if (visitor == GeneratedMessageLite.MergeFromVisitor
            .INSTANCE) {
          // The int field zza is combined by OR only when merging from another message, not for
          // other visitors.
          zza |= other.zza;
        }
        return this;
      }
      case MERGE_FROM_STREAM: {
        CodedInputStream input =
            (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry =
            (ExtensionRegistryLite) arg1;
        try {
          boolean done = false;
          while (!done) {
            // A tag is the field number shifted left by 3 OR'd with the wire type. For example, 50
            // = 6 << 3 | 2 is field 6, length-delimited.
            int tag = input.readTag();
            switch (tag) {
              case 0:
                done = true;
                break;
              default: {
                // skipField returns false at an end-group tag, which ends this message just like
                // tag 0 (end of input).
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
              }
              case 8: {
                int rawValue = input.readEnum();

                // The raw number is kept without checking it, so an unknown enum value survives a
                // re-serialize; zza() reports it as UNRECOGNIZED.
                zzb_3 = rawValue;
                break;
              }
              case 16: {
                // The list may be the shared immutable empty list or a list from another instance,
                // so it is copied before the first add.
                if (!zzc.isModifiable()) {
                  zzc =
                      GeneratedMessageLite.mutableCopy(zzc);
                }
                zzc.addInt(input.readInt32());
                break;
              }
              case 18: {
                // Packed encoding of the repeated int32 field.
                int length = input.readRawVarint32();
                // pushLimit keeps the reads inside the packed block's declared length; popLimit
                // restores the outer limit afterwards.
                int limit = input.pushLimit(length);
                if (!zzc.isModifiable() && input.getBytesUntilLimit() > 0) {
                  zzc =
                      GeneratedMessageLite.mutableCopy(zzc);
                }
                while (input.getBytesUntilLimit() > 0) {
                  zzc.addInt(input.readInt32());
                }
                input.popLimit(limit);
                break;
              }
              case 26: {
                Status.Builder subBuilder = null;
                // If the field appears more than once in the stream, the new Status is merged into
                // the earlier one instead of replacing it. Field 6 below works the same way.
                if (zzd != null) {
                  subBuilder = zzd.toBuilder();
                }
                zzd = input.readMessage(Status.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(zzd);
                  zzd = subBuilder.buildPartial();
                }

                break;
              }
              case 34: {

                zze = input.readBytes();
                break;
              }
              case 50: {
                Timestamp.Builder subBuilder = null;
                if (zzf != null) {
                  subBuilder = zzf.toBuilder();
                }
                zzf = input.readMessage(Timestamp.parser(), extensionRegistry);
                if (subBuilder != null) {
                  subBuilder.mergeFrom(zzf);
                  zzf = subBuilder.buildPartial();
                }

                break;
              }
            }
          }
        } catch (InvalidProtocolBufferException e) {
          // Parse failures are rethrown unchecked, carrying this partly filled message.
          throw new RuntimeException(e.setUnfinishedMessage(this));
        } catch (IOException e) {
          throw new RuntimeException(
              new InvalidProtocolBufferException(
                  e.getMessage()).setUnfinishedMessage(this));
        }
      }
      // MERGE_FROM_STREAM has no return of its own and falls through to here, so parsing also
      // returns the default instance.
      case GET_DEFAULT_INSTANCE: {
        return zzg;
      }
      case GET_PARSER: {
        // Double-checked locking on the volatile field builds the parser once, even if several
        // threads ask for it at the same time.
        if (zzh == null) {
          synchronized (zzik.class) {
            if (zzh == null) {
              zzh =
                  new DefaultInstanceBasedParser<zzik>(
                      zzg);
            }
          }
        }
        return zzh;
      }
    }
    // Reached for any method value with no case above.
    throw new UnsupportedOperationException();
  }

public static zzik zzg() {
    return zzg;
  }

  public static Parser<zzik> zzh() {
    return zzg.getParserForType();
  }

      /**
       * The builder starts from the shared default instance.
       */
      public static final class zza extends
        GeneratedMessageLite.Builder<
          zzik, zza> implements
      zzey {
        private zza() {
          super(zzik.zzg);
        }
      }
private static final zzik zzg;
  static {
    // Made immutable when the class loads, so the shared instance can never change.
    zzg = new zzik();
    zzg.makeImmutable();
  }
  private ByteString zze;
  private Timestamp zzf;
  private Status zzd;
  private int zzb_3;
  private static volatile Parser<zzik> zzh;
  private Internal.IntList zzc;
  /**
   * In the code shown, this int is only combined by OR during a merge.
   */
  private int zza;
}
