// Stand-in for the Google Mobile Ads SDK's MediaContent: the media asset of a native ad (nothing
// is rendered here, so it carries no data).
package com.google.android.gms.ads;

public class MediaContent {
}
