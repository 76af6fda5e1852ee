package com.google.android.gms.common.api;

import com.google.android.gms.internal.zzlp;

/**
 * Deferred step for a builder and its client; it may run after its activity has started closing,
 * so it rechecks first.
 */
class GoogleApiClient$Builder$1
  implements Runnable
{
  final GoogleApiClient$Builder zzaaU;
  final GoogleApiClient zzWT;
  
  GoogleApiClient$Builder$1(GoogleApiClient$Builder paramBuilder, GoogleApiClient paramGoogleApiClient)
  {
    this.zzaaU = paramBuilder;
    this.zzWT = paramGoogleApiClient;
  }
  
  @Override
  public void run()
  {
    // Skip when the hosting activity is going away
    if ((this.zzaaU.zzaaL.isFinishing()) || (this.zzaaU.zzaaL.getSupportFragmentManager().isDestroyed())) {
      return;
    }
    GoogleApiClient$Builder.access$100(this.zzaaU, zzlp.zzb(this.zzaaU.zzaaL), this.zzWT);
  }
}
