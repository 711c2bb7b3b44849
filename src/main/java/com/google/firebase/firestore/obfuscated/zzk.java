package com.google.firebase.firestore.obfuscated;

import io.grpc.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class zzk implements zzak.zzb {

  private final zzak zza_3;
  private final Map<zzag, zza> zzb;

  static final class zza {
    private final List<zzah> zza = new ArrayList<>();
    private zzba zzb;
    private int zzc;
  }

  private zzae zzc = zzae.UNKNOWN;

  public zzk(zzak watchStream) {
    this.zza_3 = watchStream;
    this.zzb = new HashMap<>();
    watchStream.zza(this);
  }

  /**
   * Adds a listener. The latest known change, if any, is delivered to it right away; the
   * first listener for a key also registers that key with the stream.
   *
   * @return the id kept for the listener's key.
   */
  public final int zza(zzah queryListener) {
    zzag query = queryListener.zza();
    zza queryState = zzb.get(query);
    boolean firstListen = queryState == null;

    if (firstListen) {
      queryState = new zza();
      zzb.put(query, queryState);
    }

    queryState.zza.add(queryListener);
    queryListener.zza(zzc);

    if (queryState.zzb != null) {
      queryListener.zza(queryState.zzb);
    }

    if (firstListen) {
      queryState.zzc = zza_3.zza(query);
    }

    return queryState.zzc;
  }

  /**
   * Removes a previously added listener. It's a no-op if the listener is not found.
   *
   * @return whether a listener has been removed
   */
  public final boolean zzb(zzah queryListener) {
    boolean lastListen = false;
    boolean removed = false;

    zzag query = queryListener.zza();
    zza queryState = zzb.get(query);

    if (queryState != null) {
      removed = queryState.zza.remove(queryListener);
      lastListen = queryState.zza.isEmpty();
    }

    if (lastListen) {
      zzb.remove(query);
      zza_3.zzb(query);
    }

    return removed;
  }

  @Override
  public final void zza(List<zzba> watchChanges) {
    for (zzba watchChange : watchChanges) {
      zzag query = watchChange.zza();
      zza queryState = zzb.get(query);
      if (queryState != null) {
        for (zzah listener : queryState.zza) {
          listener.zza(watchChange);
        }
        queryState.zzb = watchChange;
      }
    }
  }

  @Override
  public final void zza(zzag query, Status error) {
    zza queryState = zzb.get(query);
    if (queryState != null) {
      // Send the error to every listener registered for the key.
      for (zzah listener : queryState.zza) {
        listener.zza(zzhc.zza(error));
      }
    }
    zzb.remove(query);
  }

  public final void zza(zzae onlineState) {
    this.zzc = onlineState;
    for (zza queryState : zzb.values()) {
      for (zzah queryListener : queryState.zza) {
        queryListener.zza(onlineState);
      }
    }
  }
}
