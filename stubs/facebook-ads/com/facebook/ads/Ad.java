// Stand-in for the Facebook Audience Network SDK (an ad service, not served): an ad request.
package com.facebook.ads;

public interface Ad {
}
