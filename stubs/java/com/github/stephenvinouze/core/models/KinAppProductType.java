// Plain stand-in for the KinApp billing library's product type; not the real billing service.
package com.github.stephenvinouze.core.models;

public enum KinAppProductType { INAPP }
