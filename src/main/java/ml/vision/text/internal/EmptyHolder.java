/*
 * A final class with no fields, methods or declared constructors.
 */
package ml.vision.text.internal;

public final class EmptyHolder {}
