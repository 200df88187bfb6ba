// Stand-in for play-services-base's internal per-API client of GoogleApiManager (decompiled name q_2),
// which FeatureApiCall only names as a parameter type.
package com.google.android.gms.common.api.internal;

public class q_2 {
}
