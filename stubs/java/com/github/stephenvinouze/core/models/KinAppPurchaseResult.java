// Plain stand-in for the KinApp billing library's purchase results; not the real billing service.
package com.github.stephenvinouze.core.models;

public enum KinAppPurchaseResult { SUCCESS, ALREADY_OWNED, INVALID_PURCHASE, INVALID_SIGNATURE, CANCEL }
