package com.google.firebase.firestore.obfuscated;

import com.google.firebase.Timestamp;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * A batch of mutations with its id and local write time, as toString shows. equals and hashCode
 * depend on all three fields.
 */
public final class zzdz {

  private final int zza;
  private final Timestamp zzb;
  private final List<zzdy> zzc;

  public zzdz(int batchId, Timestamp localWriteTime, List<zzdy> mutations) {
    this.zza = batchId;
    this.zzb = localWriteTime;
    this.zzc = mutations;
  }

  /**
   * Applies the mutations of this batch whose key matches to the given document, using the
   * results reported by the backend.
   *
   * @param documentKey The key of the document to apply mutations to.
   * @param maybeDoc The document to apply mutations to.
   * @param batchResult The results matching the mutations of this batch.
   */
  @Nullable
  public final zzdq zza(
      zzdl documentKey, @Nullable zzdq maybeDoc, zzea batchResult) {
    if (maybeDoc != null) {
      // A document passed in must belong to documentKey. A null document skips this check.
      zzge.zza(
          maybeDoc.zzd().equals(documentKey),
          "applyToRemoteDocument: key %s doesn't match maybeDoc key %s",
          new Object[]{documentKey, maybeDoc.zzd()});
    }

    int size = zzc.size();
    List<zzeb> mutationResults = batchResult.zzc();

    // Results are matched to mutations by position, so the two lists must be the same length.
    zzge.zza(
        mutationResults.size() == size,
        "Mismatch between mutations length (%d) and results length (%d)",
        new Object[]{Integer.valueOf(size), Integer.valueOf(mutationResults.size())});

    zzdq doc = maybeDoc;
    // Mutations apply in list order. Each one for this key starts from the document left by the
    // one before it.
    for (int i = 0; i < size; i++) {
      zzdy mutation = zzc.get(i);
      if (mutation.zza().equals(documentKey)) {
        doc = mutation.zza(doc, mutationResults.get(i));
      }
    }
    return doc;
  }

  /**
   * Computes the local view of a document given all the mutations in this batch.
   *
   * @param documentKey The key of the document to apply mutations to.
   * @param maybeDoc The document to apply mutations to.
   */
  @Nullable
  public final zzdq zza(
      zzdl documentKey, @Nullable zzdq maybeDoc) {
    if (maybeDoc != null) {
      zzge.zza(
          maybeDoc.zzd().equals(documentKey),
          "applyToRemoteDocument: key %s doesn't match maybeDoc key %s",
          new Object[]{documentKey, maybeDoc.zzd()});
    }

    zzdq baseDoc = maybeDoc;

    for (int i = 0; i < zzc.size(); i++) {
      zzdy mutation = zzc.get(i);
      if (mutation.zza().equals(documentKey)) {
        // Each matching mutation gets the running document, the unchanged maybeDoc and the batch's
        // local write time.
        baseDoc = mutation.zza(baseDoc, maybeDoc, zzb);
      }
    }
    return baseDoc;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    // Exact class comparison, so an object of any other class is never equal.
    if (o == null || getClass() != o.getClass()) return false;

    zzdz that = (zzdz) o;
    return zza == that.zza
        && zzb.equals(that.zzb)
        && zzc.equals(that.zzc);
  }

  @Override
  public final int hashCode() {
    int result = zza;
    result = 31 * result + zzb.hashCode();
    result = 31 * result + zzc.hashCode();
    return result;
  }

  @Override
  public final String toString() {
    return "MutationBatch(batchId="
        + zza
        + ", localWriteTime="
        + zzb
        + ", mutations="
        + zzc
        + ")";
  }

  public final Set<zzdl> zza() {
    // Duplicate keys collapse. A batch with no mutations gives an empty set.
    Set<zzdl> set = new HashSet<>();
    for (zzdy mutation : zzc) {
      set.add(mutation.zza());
    }
    return set;
  }

  public final int zzb() {
    return zza;
  }

  public final Timestamp zzc() {
    return zzb;
  }

  public final boolean zzd() {
    return zzc.isEmpty();
  }

  public final zzdz zze() {
    // Keeps the id and time but has no mutations, so zzd on the result returns true.
    return new zzdz(zza, zzb, Collections.<zzdy>emptyList());
  }

  public final List<zzdy> zzf() {
    return zzc;
  }
}
