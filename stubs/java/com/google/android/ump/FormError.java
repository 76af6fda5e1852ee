package com.google.android.ump;

/** Stand-in for the consent SDK's FormError (the consent service can't be had here). */
public final class FormError
{
}
