// Plain stand-in for the Audience Network SDK's Ad interface; not the real SDK.
package com.facebook.ads;

public interface Ad {
}
