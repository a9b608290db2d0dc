// Plain stand-in for the KinApp billing library's purchase record; not the real billing service.
package com.github.stephenvinouze.core.models;

public class KinAppPurchase {
}
