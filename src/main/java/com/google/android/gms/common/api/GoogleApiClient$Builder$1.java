/*
 * Deferred task that hands the builder's zzlp.zzb(zzaaL) value and the captured client to
 * access$100, unless the activity is finishing or its fragment manager is destroyed.
 */
package com.google.android.gms.common.api;

import com.google.android.gms.internal.zzlp;

class GoogleApiClient$Builder$1
  implements Runnable
{
  final GoogleApiClient$Builder builder;
  final GoogleApiClient client;
  
  GoogleApiClient$Builder$1(GoogleApiClient$Builder paramBuilder, GoogleApiClient paramGoogleApiClient)
  {
    this.builder = paramBuilder;
    this.client = paramGoogleApiClient;
  }
  
  @Override
  public void run()
  {
    // Skip when the hosting activity is going away
    if ((this.builder.zzaaL.isFinishing()) || (this.builder.zzaaL.getSupportFragmentManager().isDestroyed())) {
      return;
    }
    // zzlp.zzb is evaluated at run time, not when the task is created.
    GoogleApiClient$Builder.access$100(this.builder, zzlp.zzb(this.builder.zzaaL), this.client);
  }
}
