package com.valdanex.selrarex.sdk.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks the classes and members that the SDK offers to the app. */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface PublicApi {
}
