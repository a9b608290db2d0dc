// Plain stand-in for Firebase's instance id result; not the real push service.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
